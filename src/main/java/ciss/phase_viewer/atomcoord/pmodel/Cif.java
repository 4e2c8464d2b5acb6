package ciss.phase_viewer.atomcoord.pmodel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * The data items of a CIF: tags, loop_ columns, quoted values, ';' text fields and '#' comments.
 */
public class Cif {
    private static Logger logger = Logger.getLogger(Cif.class.getName());

    /**
     * A quoted value ends at its quote followed by white space; any other run of non-space
     * characters is one word.
     */
    private static final Pattern TOKEN = Pattern.compile("'(.*?)'(?=\\s|$)|\"(.*?)\"(?=\\s|$)|(\\S+)");

    private List<String> titles = new ArrayList<>();
    /**
     * Values of each tag (in lower case) per data block; block 0 holds what precedes the first
     * data_ line.
     */
    private List<Map<String, List<String>>> blocks = new ArrayList<>();
    private List<String> loopTags;
    private int loopValues;
    private String pendingTag;

    Cif(String fileName) throws PmodelException {
        blocks.add(new HashMap<>());
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new PmodelException("cannot read " + fileName + ": " + e);
        }
        StringBuilder text = null;
        for (String line : lines) {
            if (line.startsWith(";")) {
                if (text == null) {
                    text = new StringBuilder(line.substring(1));
                } else {
                    value(text.toString());
                    text = null;
                }
            } else if (text != null) {
                text.append('\n').append(line);
            } else {
                Matcher m = TOKEN.matcher(line);
                while (m.find()) {
                    if (m.group(3) == null) {
                        value(m.group(1) != null ? m.group(1) : m.group(2));
                    } else if (m.group(3).startsWith("#")) {
                        break;
                    } else {
                        word(m.group(3));
                    }
                }
            }
        }
        logger.debug(fileName + ": data blocks " + titles);
    }

    /**
     * returns the names of the data_ blocks of the file.
     */
    public static String[] getDataBlockTitle(String fileName) throws PmodelException {
        return new Cif(fileName).titles.toArray(new String[0]);
    }

    /**
     * returns the items of data block (1 for the first, 0 for what precedes it).
     */
    Map<String, List<String>> getBlock(int block) throws PmodelException {
        if (block < 0 || block >= blocks.size()) {
            throw new PmodelException("no data block " + block);
        }
        return blocks.get(block);
    }

    private void word(String word) {
        String lower = word.toLowerCase();
        if (lower.startsWith("data_")) {
            titles.add(word.substring(5));
            blocks.add(new HashMap<>());
            loopTags = null;
            pendingTag = null;
        } else if (lower.equals("loop_")) {
            loopTags = new ArrayList<>();
            loopValues = 0;
        } else if (lower.startsWith("_")) {
            // A tag after a loop's values ends the loop.
            if (loopTags == null || loopValues > 0) {
                loopTags = null;
                pendingTag = lower;
            } else {
                loopTags.add(lower);
            }
            blocks.get(blocks.size() - 1).put(lower, new ArrayList<>());
        } else {
            value(word);
        }
    }

    private void value(String value) {
        Map<String, List<String>> block = blocks.get(blocks.size() - 1);
        if (pendingTag != null) {
            block.get(pendingTag).add(value);
            pendingTag = null;
        } else if (loopTags != null && !loopTags.isEmpty()) {
            block.get(loopTags.get(loopValues++ % loopTags.size())).add(value);
        }
    }
}
