/*
 * Builds the full list of symmetry operations of a space group on fractional coordinates, in one
 * of two ways. From an International Tables number and setting choice, it looks up a Hall symbol
 * in a table, and expandHall turns the symbol into generators using the matrix, translation and
 * centring tables. It then closes these generators under multiplication and applies any change of
 * origin. From CIF strings such as "-x+1/2, y, z", each string is parsed by parseXYZ. Pmodel uses
 * apply, multiply and the comparison helpers to place atoms. Every translation and image passes
 * through wrap, so operations and positions compare modulo lattice translations.
 */
package ciss.phase_viewer.atomcoord.pmodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A space group as the list of all its operations on fractional coordinates. Each operation is a
 * double[4][3]: rows 0 to 2 are the rotation matrix, row 3 the translation, kept in [0,1).
 */
public class SpaceGroup {
    private static Logger logger = Logger.getLogger(SpaceGroup.class.getName());

    /**
     * Hall symbols of every setting of the 230 space groups in the order of International Tables
     * Vol. B, Table A1.4.2.7 (origin choices, hexagonal and rhombohedral axes, monoclinic unique
     * axes and cell choices); row n-1 holds the settings of group n.
     */
    static final String[][] HALL_SYMBOLS = {
        /* 1 */ {"P 1"},
        /* 2 */ {"-P 1"},
        /* 3 */ {"P 2y", "P 2", "P 2x"},
        /* 4 */ {"P 2yb", "P 2c", "P 2xa"},
        /* 5 */ {"C 2y", "A 2y", "I 2y", "A 2", "B 2", "I 2", "B 2x", "C 2x", "I 2x"},
        /* 6 */ {"P -2y", "P -2", "P -2x"},
        /* 7 */ {"P -2yc", "P -2yac", "P -2ya", "P -2a", "P -2ab", "P -2b", "P -2xb", "P -2xbc",
            "P -2xc"},
        /* 8 */ {"C -2y", "A -2y", "I -2y", "A -2", "B -2", "I -2", "B -2x", "C -2x", "I -2x"},
        /* 9 */ {"C -2yc", "A -2yac", "I -2ya", "A -2ya", "C -2ybc", "I -2yc", "A -2a", "B -2bc",
            "I -2b", "B -2b", "A -2ac", "I -2a", "B -2xb", "C -2xbc", "I -2xc", "C -2xc", "B -2xbc",
            "I -2xb"},
        /* 10 */ {"-P 2y", "-P 2", "-P 2x"},
        /* 11 */ {"-P 2yb", "-P 2c", "-P 2xa"},
        /* 12 */ {"-C 2y", "-A 2y", "-I 2y", "-A 2", "-B 2", "-I 2", "-B 2x", "-C 2x", "-I 2x"},
        /* 13 */ {"-P 2yc", "-P 2yac", "-P 2ya", "-P 2a", "-P 2ab", "-P 2b", "-P 2xb", "-P 2xbc",
            "-P 2xc"},
        /* 14 */ {"-P 2ybc", "-P 2yn", "-P 2yab", "-P 2ac", "-P 2n", "-P 2bc", "-P 2xab", "-P 2xn",
            "-P 2xac"},
        /* 15 */ {"-C 2yc", "-A 2yac", "-I 2ya", "-A 2ya", "-C 2ybc", "-I 2yc", "-A 2a", "-B 2bc",
            "-I 2b", "-B 2b", "-A 2ac", "-I 2a", "-B 2xb", "-C 2xbc", "-I 2xc", "-C 2xc", "-B 2xbc",
            "-I 2xb"},
        /* 16 */ {"P 2 2"},
        /* 17 */ {"P 2c 2", "P 2a 2a", "P 2 2b"},
        /* 18 */ {"P 2 2ab", "P 2bc 2", "P 2ac 2ac"},
        /* 19 */ {"P 2ac 2ab"},
        /* 20 */ {"C 2c 2", "A 2a 2a", "B 2 2b"},
        /* 21 */ {"C 2 2", "A 2 2", "B 2 2"},
        /* 22 */ {"F 2 2"},
        /* 23 */ {"I 2 2"},
        /* 24 */ {"I 2b 2c"},
        /* 25 */ {"P 2 -2", "P -2 2", "P -2 -2"},
        /* 26 */ {"P 2c -2", "P 2c -2c", "P -2a 2a", "P -2 2a", "P -2 -2b", "P -2b -2"},
        /* 27 */ {"P 2 -2c", "P -2a 2", "P -2b -2b"},
        /* 28 */ {"P 2 -2a", "P 2 -2b", "P -2b 2", "P -2c 2", "P -2c -2c", "P -2a -2a"},
        /* 29 */ {"P 2c -2ac", "P 2c -2b", "P -2b 2a", "P -2ac 2a", "P -2bc -2c", "P -2a -2ab"},
        /* 30 */ {"P 2 -2bc", "P 2 -2ac", "P -2ac 2", "P -2ab 2", "P -2ab -2ab", "P -2bc -2bc"},
        /* 31 */ {"P 2ac -2", "P 2bc -2bc", "P -2ab 2ab", "P -2 2ac", "P -2 -2bc", "P -2ab -2"},
        /* 32 */ {"P 2 -2ab", "P -2bc 2", "P -2ac -2ac"},
        /* 33 */ {"P 2c -2n", "P 2c -2ab", "P -2bc 2a", "P -2n 2a", "P -2n -2ac", "P -2ac -2n"},
        /* 34 */ {"P 2 -2n", "P -2n 2", "P -2n -2n"},
        /* 35 */ {"C 2 -2", "A -2 2", "B -2 -2"},
        /* 36 */ {"C 2c -2", "C 2c -2c", "A -2a 2a", "A -2 2a", "B -2 -2b", "B -2b -2"},
        /* 37 */ {"C 2 -2c", "A -2a 2", "B -2b -2b"},
        /* 38 */ {"A 2 -2", "B 2 -2", "B -2 2", "C -2 2", "C -2 -2", "A -2 -2"},
        /* 39 */ {"A 2 -2c", "B 2 -2c", "B -2c 2", "C -2b 2", "C -2b -2b", "A -2c -2c"},
        /* 40 */ {"A 2 -2a", "B 2 -2b", "B -2b 2", "C -2c 2", "C -2c -2c", "A -2a -2a"},
        /* 41 */ {"A 2 -2ac", "B 2 -2bc", "B -2bc 2", "C -2bc 2", "C -2bc -2bc", "A -2ac -2ac"},
        /* 42 */ {"F 2 -2", "F -2 2", "F -2 -2"},
        /* 43 */ {"F 2 -2d", "F -2d 2", "F -2d -2d"},
        /* 44 */ {"I 2 -2", "I -2 2", "I -2 -2"},
        /* 45 */ {"I 2 -2c", "I -2a 2", "I -2b -2b"},
        /* 46 */ {"I 2 -2a", "I 2 -2b", "I -2b 2", "I -2c 2", "I -2c -2c", "I -2a -2a"},
        /* 47 */ {"-P 2 2"},
        /* 48 */ {"P 2 2 -1n", "-P 2ab 2bc"},
        /* 49 */ {"-P 2 2c", "-P 2a 2", "-P 2b 2b"},
        /* 50 */ {"P 2 2 -1ab", "-P 2ab 2b", "P 2 2 -1bc", "-P 2b 2bc", "P 2 2 -1ac", "-P 2a 2c"},
        /* 51 */ {"-P 2a 2a", "-P 2b 2", "-P 2 2b", "-P 2c 2c", "-P 2c 2", "-P 2 2a"},
        /* 52 */ {"-P 2a 2bc", "-P 2b 2n", "-P 2n 2b", "-P 2ab 2c", "-P 2ab 2n", "-P 2n 2bc"},
        /* 53 */ {"-P 2ac 2", "-P 2bc 2bc", "-P 2ab 2ab", "-P 2 2ac", "-P 2 2bc", "-P 2ab 2"},
        /* 54 */ {"-P 2a 2ac", "-P 2b 2c", "-P 2a 2b", "-P 2ac 2c", "-P 2bc 2b", "-P 2b 2ab"},
        /* 55 */ {"-P 2 2ab", "-P 2bc 2", "-P 2ac 2ac"},
        /* 56 */ {"-P 2ab 2ac", "-P 2ac 2bc", "-P 2bc 2ab"},
        /* 57 */ {"-P 2c 2b", "-P 2c 2ac", "-P 2ac 2a", "-P 2b 2a", "-P 2a 2ab", "-P 2bc 2c"},
        /* 58 */ {"-P 2 2n", "-P 2n 2", "-P 2n 2n"},
        /* 59 */ {"P 2 2ab -1ab", "-P 2ab 2a", "P 2bc 2 -1bc", "-P 2c 2bc", "P 2ac 2ac -1ac",
            "-P 2c 2a"},
        /* 60 */ {"-P 2n 2ab", "-P 2n 2c", "-P 2a 2n", "-P 2bc 2n", "-P 2ac 2b", "-P 2b 2ac"},
        /* 61 */ {"-P 2ac 2ab", "-P 2bc 2ac"},
        /* 62 */ {"-P 2ac 2n", "-P 2bc 2a", "-P 2c 2ab", "-P 2n 2ac", "-P 2n 2a", "-P 2c 2n"},
        /* 63 */ {"-C 2c 2", "-C 2c 2c", "-A 2a 2a", "-A 2 2a", "-B 2 2b", "-B 2b 2"},
        /* 64 */ {"-C 2bc 2", "-C 2bc 2bc", "-A 2ac 2ac", "-A 2 2ac", "-B 2 2bc", "-B 2bc 2"},
        /* 65 */ {"-C 2 2", "-A 2 2", "-B 2 2"},
        /* 66 */ {"-C 2 2c", "-A 2a 2", "-B 2b 2b"},
        /* 67 */ {"-C 2b 2", "-C 2b 2b", "-A 2c 2c", "-A 2 2c", "-B 2 2c", "-B 2c 2"},
        /* 68 */ {"C 2 2 -1bc", "-C 2b 2bc", "C 2 2 -1bc", "-C 2b 2c", "A 2 2 -1ac", "-A 2a 2c",
            "A 2 2 -1ac", "-A 2ac 2c", "B 2 2 -1bc", "-B 2bc 2b", "B 2 2 -1bc", "-B 2b 2bc"},
        /* 69 */ {"-F 2 2"},
        /* 70 */ {"F 2 2 -1d", "-F 2uv 2vw"},
        /* 71 */ {"-I 2 2"},
        /* 72 */ {"-I 2 2c", "-I 2a 2", "-I 2b 2b"},
        /* 73 */ {"-I 2b 2c", "-I 2a 2b"},
        /* 74 */ {"-I 2b 2", "-I 2a 2a", "-I 2c 2c", "-I 2 2b", "-I 2 2a", "-I 2c 2"},
        /* 75 */ {"P 4"},
        /* 76 */ {"P 4w"},
        /* 77 */ {"P 4c"},
        /* 78 */ {"P 4cw"},
        /* 79 */ {"I 4"},
        /* 80 */ {"I 4bw"},
        /* 81 */ {"P -4"},
        /* 82 */ {"I -4"},
        /* 83 */ {"-P 4"},
        /* 84 */ {"-P 4c"},
        /* 85 */ {"P 4ab -1ab", "-P 4a"},
        /* 86 */ {"P 4n -1n", "-P 4bc"},
        /* 87 */ {"-I 4"},
        /* 88 */ {"I 4bw -1bw", "-I 4ad"},
        /* 89 */ {"P 4 2"},
        /* 90 */ {"P 4ab 2ab"},
        /* 91 */ {"P 4w 2c"},
        /* 92 */ {"P 4abw 2nw"},
        /* 93 */ {"P 4c 2"},
        /* 94 */ {"P 4n 2n"},
        /* 95 */ {"P 4cw 2c"},
        /* 96 */ {"P 4nw 2abw"},
        /* 97 */ {"I 4 2"},
        /* 98 */ {"I 4bw 2bw"},
        /* 99 */ {"P 4 -2"},
        /* 100 */ {"P 4 -2ab"},
        /* 101 */ {"P 4c -2c"},
        /* 102 */ {"P 4n -2n"},
        /* 103 */ {"P 4 -2c"},
        /* 104 */ {"P 4 -2n"},
        /* 105 */ {"P 4c -2"},
        /* 106 */ {"P 4c -2ab"},
        /* 107 */ {"I 4 -2"},
        /* 108 */ {"I 4 -2c"},
        /* 109 */ {"I 4bw -2"},
        /* 110 */ {"I 4bw -2c"},
        /* 111 */ {"P -4 2"},
        /* 112 */ {"P -4 2c"},
        /* 113 */ {"P -4 2ab"},
        /* 114 */ {"P -4 2n"},
        /* 115 */ {"P -4 -2"},
        /* 116 */ {"P -4 -2c"},
        /* 117 */ {"P -4 -2ab"},
        /* 118 */ {"P -4 -2n"},
        /* 119 */ {"I -4 -2"},
        /* 120 */ {"I -4 -2c"},
        /* 121 */ {"I -4 2"},
        /* 122 */ {"I -4 2bw"},
        /* 123 */ {"-P 4 2"},
        /* 124 */ {"-P 4 2c"},
        /* 125 */ {"P 4 2 -1ab", "-P 4a 2b"},
        /* 126 */ {"P 4 2 -1n", "-P 4a 2bc"},
        /* 127 */ {"-P 4 2ab"},
        /* 128 */ {"-P 4 2n"},
        /* 129 */ {"P 4ab 2ab -1ab", "-P 4a 2a"},
        /* 130 */ {"P 4ab 2n -1ab", "-P 4a 2ac"},
        /* 131 */ {"-P 4c 2"},
        /* 132 */ {"-P 4c 2c"},
        /* 133 */ {"P 4n 2c -1n", "-P 4ac 2b"},
        /* 134 */ {"P 4n 2 -1n", "-P 4ac 2bc"},
        /* 135 */ {"-P 4c 2ab"},
        /* 136 */ {"-P 4n 2n"},
        /* 137 */ {"P 4n 2n -1n", "-P 4ac 2a"},
        /* 138 */ {"P 4n 2ab -1n", "-P 4ac 2ac"},
        /* 139 */ {"-I 4 2"},
        /* 140 */ {"-I 4 2c"},
        /* 141 */ {"I 4bw 2bw -1bw", "-I 4bd 2"},
        /* 142 */ {"I 4bw 2aw -1bw", "-I 4bd 2c"},
        /* 143 */ {"P 3"},
        /* 144 */ {"P 31"},
        /* 145 */ {"P 32"},
        /* 146 */ {"R 3", "P 3*"},
        /* 147 */ {"-P 3"},
        /* 148 */ {"-R 3", "-P 3*"},
        /* 149 */ {"P 3 2"},
        /* 150 */ {"P 3 2\""},
        /* 151 */ {"P 31 2c (0 0 1)"},
        /* 152 */ {"P 31 2\""},
        /* 153 */ {"P 32 2c (0 0 -1)"},
        /* 154 */ {"P 32 2\""},
        /* 155 */ {"R 3 2\"", "P 3* 2"},
        /* 156 */ {"P 3 -2\""},
        /* 157 */ {"P 3 -2"},
        /* 158 */ {"P 3 -2\"c"},
        /* 159 */ {"P 3 -2c"},
        /* 160 */ {"R 3 -2\"", "P 3* -2"},
        /* 161 */ {"R 3 -2\"c", "P 3* -2n"},
        /* 162 */ {"-P 3 2"},
        /* 163 */ {"-P 3 2c"},
        /* 164 */ {"-P 3 2\""},
        /* 165 */ {"-P 3 2\"c"},
        /* 166 */ {"-R 3 2\"", "-P 3* 2"},
        /* 167 */ {"-R 3 2\"c", "-P 3* 2n"},
        /* 168 */ {"P 6"},
        /* 169 */ {"P 61"},
        /* 170 */ {"P 65"},
        /* 171 */ {"P 62"},
        /* 172 */ {"P 64"},
        /* 173 */ {"P 6c"},
        /* 174 */ {"P -6"},
        /* 175 */ {"-P 6"},
        /* 176 */ {"-P 6c"},
        /* 177 */ {"P 6 2"},
        /* 178 */ {"P 61 2 (0 0 -1)"},
        /* 179 */ {"P 65 2 (0 0 1)"},
        /* 180 */ {"P 62 2c (0 0 1)"},
        /* 181 */ {"P 64 2c (0 0 -1)"},
        /* 182 */ {"P 6c 2c"},
        /* 183 */ {"P 6 -2"},
        /* 184 */ {"P 6 -2c"},
        /* 185 */ {"P 6c -2"},
        /* 186 */ {"P 6c -2c"},
        /* 187 */ {"P -6 2"},
        /* 188 */ {"P -6c 2"},
        /* 189 */ {"P -6 -2"},
        /* 190 */ {"P -6c -2c"},
        /* 191 */ {"-P 6 2"},
        /* 192 */ {"-P 6 2c"},
        /* 193 */ {"-P 6c 2"},
        /* 194 */ {"-P 6c 2c"},
        /* 195 */ {"P 2 2 3"},
        /* 196 */ {"F 2 2 3"},
        /* 197 */ {"I 2 2 3"},
        /* 198 */ {"P 2ac 2ab 3"},
        /* 199 */ {"I 2b 2c 3"},
        /* 200 */ {"-P 2 2 3"},
        /* 201 */ {"P 2 2 3 -1n", "-P 2ab 2bc 3"},
        /* 202 */ {"-F 2 2 3"},
        /* 203 */ {"F 2 2 3 -1d", "-F 2uv 2vw 3"},
        /* 204 */ {"-I 2 2 3"},
        /* 205 */ {"-P 2ac 2ab 3"},
        /* 206 */ {"-I 2b 2c 3"},
        /* 207 */ {"P 4 2 3"},
        /* 208 */ {"P 4n 2 3"},
        /* 209 */ {"F 4 2 3"},
        /* 210 */ {"F 4d 2 3"},
        /* 211 */ {"I 4 2 3"},
        /* 212 */ {"P 4acd 2ab 3"},
        /* 213 */ {"P 4bd 2ab 3"},
        /* 214 */ {"I 4bd 2c 3"},
        /* 215 */ {"P -4 2 3"},
        /* 216 */ {"F -4 2 3"},
        /* 217 */ {"I -4 2 3"},
        /* 218 */ {"P -4n 2 3"},
        /* 219 */ {"F -4c 2 3"},
        /* 220 */ {"I -4bd 2c 3"},
        /* 221 */ {"-P 4 2 3"},
        /* 222 */ {"P 4 2 3 -1n", "-P 4a 2bc 3"},
        /* 223 */ {"-P 4n 2 3"},
        /* 224 */ {"P 4n 2 3 -1n", "-P 4bc 2bc 3"},
        /* 225 */ {"-F 4 2 3"},
        /* 226 */ {"-F 4c 2 3"},
        /* 227 */ {"F 4d 2 3 -1d", "-F 4vw 2vw 3"},
        /* 228 */ {"F 4d 2 3 -1cd", "-F 4cvw 2vw 3"},
        /* 229 */ {"-I 4 2 3"},
        /* 230 */ {"-I 4bd 2c 3"},
    };

    /**
     * Rotations keyed by HALL_MATRIX_KEYS, as matrix rows: orders 1, 2, 3, 4 and 6 about z, 2'
     * along a-b and 2" along a+b (seen from z), 3* along a+b+c.
     */
    private static final String HALL_MATRIX_KEYS = "12346'\"*";
    /**
     * Each row is a 3x3 matrix flattened row by row, so element (i, j) sits at index 3i+j. Row 0
     * is the identity, which the code also uses times -1 for inversion, with a translation for
     * centring, and as the first element of the closure.
     */
    private static final int[][] HALL_MATRICES = {
        {1, 0, 0, 0, 1, 0, 0, 0, 1},
        {-1, 0, 0, 0, -1, 0, 0, 0, 1},
        {0, -1, 0, 1, -1, 0, 0, 0, 1},
        {0, -1, 0, 1, 0, 0, 0, 0, 1},
        {1, -1, 0, 1, 0, 0, 0, 0, 1},
        {0, -1, 0, -1, 0, 0, 0, 0, -1},
        {0, 1, 0, 1, 0, 0, 0, 0, -1},
        {0, 0, 1, 1, 0, 0, 0, 1, 0}};
    /**
     * A translation letter adds its row: a, b and c add a half along one axis, n a half along all
     * three, u, v and w a quarter along one, and d a quarter along all three. Several letters add
     * up, so "ab" gives (1/2, 1/2, 0).
     */
    private static final String HALL_TRANSLATION_KEYS = "abcnuvwd";
    private static final double[][] HALL_TRANSLATIONS = {
        {0.5, 0, 0}, {0, 0.5, 0}, {0, 0, 0.5}, {0.5, 0.5, 0.5},
        {0.25, 0, 0}, {0, 0.25, 0}, {0, 0, 0.25}, {0.25, 0.25, 0.25}};
    /**
     * LATTICE_KEYS.indexOf of the lattice letter picks the row of CENTRING_TRANSLATIONS, and P has
     * no vectors. Each listed vector becomes a pure translation generator, so combinations of the
     * centrings come out of the closure.
     */
    private static final String LATTICE_KEYS = "PABCIRF";
    private static final double[][][] CENTRING_TRANSLATIONS = {
        {},
        {{0, 0.5, 0.5}},
        {{0.5, 0, 0.5}},
        {{0.5, 0.5, 0}},
        {{0.5, 0.5, 0.5}},
        {{2.0 / 3, 1.0 / 3, 1.0 / 3}, {1.0 / 3, 2.0 / 3, 2.0 / 3}},
        {{0, 0.5, 0.5}, {0.5, 0, 0.5}, {0.5, 0.5, 0}}};
    /**
     * Tolerance used by wrap and sameOperation; Pmodel passes its own, looser tolerance to
     * sameModuloLattice for atom positions.
     */
    private static final double EPS = 1e-6;

    /**
     * Every operation of the group as a double[4][3]. Pmodel.makeLattice reads this list directly
     * and applies each entry to each atom site.
     */
    List<double[][]> operations = new ArrayList<>();

    /**
     * The group of setting choice (0 for the first) of International Tables number.
     */
    SpaceGroup(int number, int choice) throws PmodelException {
        // Both the number (1 to HALL_SYMBOLS.length) and the choice index are checked, so a bad
        // pair gives PmodelException rather than an array index error; number 3, for example,
        // allows choices 0 to 2.
        if (number < 1 || number > HALL_SYMBOLS.length || choice < 0
                || choice >= HALL_SYMBOLS[number - 1].length) {
            throw new PmodelException("no setting " + choice + " of space group " + number);
        }
        operations = expandHall(HALL_SYMBOLS[number - 1][choice]);
        logger.debug("space group " + number + " setting " + HALL_SYMBOLS[number - 1][choice]
                + ": " + operations.size() + " operations");
    }

    /**
     * The group of the operations as written in a CIF, such as "-x+1/2, y, z".
     */
    SpaceGroup(List<String> xyz) throws PmodelException {
        // Each string is parsed on its own and kept in file order. No closure is applied, so the
        // file's list is used as the whole group exactly as given, and one malformed entry aborts
        // the constructor with PmodelException.
        for (String operation : xyz) {
            operations.add(parseXYZ(operation));
        }
    }

    /**
     * returns the number of settings of International Tables number n.
     */
    public static int getMaxChoice(int n) {
        // The result is the length of the row for n, so valid choices run from 0 to this value
        // minus 1. n is not range-checked here and has to lie from 1 to 230.
        return HALL_SYMBOLS[n - 1].length;
    }

    /**
     * Expands a Hall symbol such as "-P 2ybc" or "P 31 2c (0 0 1)" to the whole group: centring
     * and inversion from the lattice symbol, one generator per matrix symbol, the closure of
     * those, then the change of origin given in twelfths.
     */
    static List<double[][]> expandHall(String hall) {
        // Anything after "(" is the change of origin: for "P 31 2c (0 0 1)", parts[1] is "0 0 1)"
        // and parts[0] holds the symbols.
        String[] parts = hall.split("\\(");
        String[] symbols = parts[0].trim().split(" +");
        List<double[][]> generators = new ArrayList<>();
        // The first symbol is the lattice letter. A leading '-' marks a centre of symmetry, which
        // becomes the identity times -1 with no translation.
        String lattice = symbols[0];
        if (lattice.startsWith("-")) {
            generators.add(operation(HALL_MATRICES[0], -1, 0, new double[3]));
        }
        // With the '-' removed, the letter selects the centring row; a letter missing from
        // LATTICE_KEYS gives -1 and an array index error.
        int latticeKey = LATTICE_KEYS.indexOf(lattice.replace("-", ""));
        for (double[] centring : CENTRING_TRANSLATIONS[latticeKey]) {
            generators.add(operation(HALL_MATRICES[0], 1, 0, centring));
        }
        // The order and axis of the preceding matrix symbol decide the default axis of the next
        // one, and the axis that ' and " are perpendicular to.
        int previousOrder = 0;
        char previousAxis = 'z';
        for (int i = 1; i < symbols.length; i++) {
            // A leading '-' makes the operation improper (its matrix times -1), and the first
            // digit is the order, so "-2yc" gives sign -1 and order 2.
            int sign = symbols[i].startsWith("-") ? -1 : 1;
            String symbol = symbols[i].substring(sign < 0 ? 1 : 0);
            int order = symbol.charAt(0) - '0';
            // Default axes: c for the first symbol; for a 2 in second place a after a 2 or 4 and
            // a-b after a 3 or 6; the body diagonal for a 3 in third place.
            char axis = 'z';
            // For "P 4 2" the 2 follows a 4 and lies along x. For "P 3 2" it follows a 3 and
            // becomes ', so its matrix is the 2' entry.
            if (i == 2 && order == 2) {
                axis = previousOrder == 2 || previousOrder == 4 ? 'x' : '\'';
            } else if (i == 3 && order == 3) {
                axis = '*';
            }
            int screw = 0;
            double[] translation = new double[3];
            // After the order, x, y, z, ', " or * set the axis explicitly, a digit is the screw
            // number and any other letter adds a translation; "4bw" gives (0, 1/2, 1/4).
            for (char c : symbol.substring(1).toCharArray()) {
                if ("xyz'\"*".indexOf(c) >= 0) {
                    axis = c;
                } else if (Character.isDigit(c)) {
                    screw = c - '0';
                } else {
                    for (int j = 0; j < 3; j++) {
                        translation[j] += HALL_TRANSLATIONS[HALL_TRANSLATION_KEYS.indexOf(c)][j];
                    }
                }
            }
            // A screw n on an order-m rotation adds n/m along its own axis: "61" adds 1/6 to z and
            // "31" adds 1/3.
            if (screw > 0) {
                translation["xyz".indexOf(axis)] += (double) screw / order;
            }
            // ' and " lie perpendicular to the preceding axis (z after 3*); the matrices are
            // written for z and turned to x or y by relabelling the coordinates.
            boolean perpendicular = axis == '\'' || axis == '"';
            // The matrix is the ', " or * entry when the axis is one of those, otherwise the entry
            // of the order digit. For "-2x" that is the 2-fold about z, which the shift then turns
            // to x.
            int key = HALL_MATRIX_KEYS.indexOf(perpendicular || axis == '*' ? axis : symbol.charAt(0));
            // The shift is 0 for z, 1 for y and 2 for x. ', " and * are not in "zyx", and the max
            // keeps them at 0, so * and perpendiculars after 3* use their matrices as written.
            int shift = Math.max(0, "zyx".indexOf(perpendicular ? previousAxis : axis));
            generators.add(operation(HALL_MATRICES[key], sign, shift, translation));
            previousOrder = order;
            previousAxis = axis;
        }
        // The closure starts from the identity and multiplies every generator onto every element
        // found so far. The loop bound reads group.size() on each pass, so new elements are
        // processed too, and the loop stops once no product is new.
        List<double[][]> group = new ArrayList<>();
        group.add(operation(HALL_MATRICES[0], 1, 0, new double[3]));
        for (int k = 0; k < group.size(); k++) {
            for (double[][] generator : generators) {
                double[][] product = multiply(generator, group.get(k));
                // sameOperation compares translations modulo 1, so a product that differs from a
                // listed operation only by a whole cell translation is not added again.
                if (group.stream().noneMatch(o -> sameOperation(o, product))) {
                    group.add(product);
                }
            }
        }
        // The origin shift (sx sy sz) is in twelfths of a cell: each translation t becomes t + (I
        // - R)s, wrapped. For "(0 0 1)", an operation with R_zz = -1 gains 2/12 along z, and the
        // identity is unchanged.
        if (parts.length > 1) {
            String[] originShift = parts[1].replace(")", "").trim().split(" +");
            for (double[][] o : group) {
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        o[3][i] += ((i == j ? 1 : 0) - o[i][j]) * Double.parseDouble(originShift[j]) / 12;
                    }
                    o[3][i] = wrap(o[3][i]);
                }
            }
        }
        return group;
    }

    /**
     * Makes an operation from a matrix of HALL_MATRICES times sign, with its coordinates relabelled
     * by shift (0 keeps z, 1 turns z into y, 2 turns z into x).
     */
    private static double[][] operation(int[] matrix, int sign, int shift, double[] translation) {
        // Rows 0 to 2 take sign times the relabelled matrix. With shift 2 the z row of a
        // z-rotation moves to x, so the 2-fold with diagonal (-1, -1, 1) becomes (1, -1, -1), a
        // 2-fold about x. The translation is wrapped into [0,1).
        double[][] operation = new double[4][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                operation[i][j] = sign * matrix[3 * ((i + shift) % 3) + (j + shift) % 3];
            }
            operation[3][i] = wrap(translation[i]);
        }
        return operation;
    }

    /**
     * Reads an operation such as "-x+1/2, y-x, 0.25+z".
     */
    static double[][] parseXYZ(String xyz) throws PmodelException {
        // White space is removed and case is lowered before splitting on commas; anything other
        // than three parts is rejected.
        String[] rows = xyz.toLowerCase().replaceAll("\\s", "").split(",");
        if (rows.length != 3) {
            throw new PmodelException("not a symmetry operation: " + xyz);
        }
        double[][] operation = new double[4][3];
        try {
            for (int i = 0; i < 3; i++) {
                // Splitting before each + or - keeps the sign with its term: "-x+1/2" gives "-x"
                // and "+1/2", and "y-x" gives "y" and "-x".
                for (String term : rows[i].split("(?=[+-])")) {
                    // A term ending in x, y or z adds ±1 to that column. Any other term is a
                    // number or fraction added to the translation, so "+1/2" adds 0.5 and "0.25"
                    // adds 0.25.
                    int variable = "xyz".indexOf(term.charAt(term.length() - 1));
                    if (variable >= 0) {
                        operation[i][variable] += term.startsWith("-") ? -1 : 1;
                    } else {
                        String[] fraction = term.split("/");
                        operation[3][i] += Double.parseDouble(fraction[0])
                                / (fraction.length > 1 ? Double.parseDouble(fraction[1]) : 1);
                    }
                }
                operation[3][i] = wrap(operation[3][i]);
            }
        } catch (RuntimeException e) {
            // Any parse failure, such as a bad number or an empty term, surfaces as
            // PmodelException naming the whole string.
            throw new PmodelException("not a symmetry operation: " + xyz);
        }
        return operation;
    }

    /**
     * returns a after b: x goes to Ra (Rb x + tb) + ta.
     */
    static double[][] multiply(double[][] a, double[][] b) {
        // The rotation parts are multiplied as matrices. The translation is a's image of b's
        // translation, Ra tb + ta, wrapped by apply, so the product's translation is already in
        // [0,1).
        double[][] product = new double[4][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    product[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        product[3] = apply(a, b[3]);
        return product;
    }

    /**
     * returns the image of fractional position x, wrapped into the unit cell.
     */
    static double[] apply(double[][] operation, double[] x) {
        // Each coordinate is the matrix row times x plus the translation, then wrapped. For
        // -x+1/2, x = 0.1 gives 0.4, while x = 0.7 gives -0.2, which wraps to 0.8.
        double[] image = new double[3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                image[i] += operation[i][j] * x[j];
            }
            image[i] = wrap(image[i] + operation[3][i]);
        }
        return image;
    }

    /**
     * Two operations match when every matrix entry agrees within EPS and their translations agree
     * modulo whole cells, so translations 0 and 0.9999999 count as the same.
     */
    static boolean sameOperation(double[][] a, double[][] b) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (Math.abs(a[i][j] - b[i][j]) > EPS) {
                    return false;
                }
            }
        }
        return sameModuloLattice(a[3], b[3], EPS);
    }

    /**
     * returns true when fractional vectors a and b differ by a lattice translation, within tolerance.
     */
    static boolean sameModuloLattice(double[] a, double[] b, double tolerance) {
        // Each difference is compared with its nearest integer. For a = 0.9995 and b = 0, the
        // difference 0.9995 lies 0.0005 from 1, within Pmodel's 1e-3, so the two positions match
        // across the cell edge.
        for (int i = 0; i < 3; i++) {
            double d = a[i] - b[i];
            if (Math.abs(d - Math.rint(d)) > tolerance) {
                return false;
            }
        }
        return true;
    }

    /**
     * returns v modulo 1 in [0,1); values within EPS below an integer give about 0.
     */
    private static double wrap(double v) {
        // Adding EPS before floor sends values just under an integer to about 0 rather than about
        // 1: 0.9999999 gives -1e-7, 1.25 gives 0.25 and -0.5 gives 0.5.
        return v - Math.floor(v + EPS);
    }
}
