/*
 * Builds the main window: a Desk content pane, a File menu whose item opens a new MainPanel, four
 * fifths of the screen in size, centred. A splash window shows first; a one-shot Swing timer
 * disposes of it and reveals the main window after the splash's sleep time.
 */
package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Main window: the Desk with a menu that opens atom-coordinate viewers. It shows itself after the
 * splash screen has been shown for its sleep time.
 */
public class ChaseGUI extends JFrame {

    private static Logger logger = Logger.getLogger(ChaseGUI.class.getName());

    public ChaseGUI() {
        super("Atomic structures");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setContentPane(new Desk());
        JMenuItem viewer = new JMenuItem("New viewer");
        viewer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new MainPanel();
            }
        });
        JMenu file = new JMenu("File");
        file.add(viewer);
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        setJMenuBar(bar);
        // Integer arithmetic: a 1920 by 1080 screen gives a 1536 by 864 window.
        setSize(getScreenWidth() * 4 / 5, getScreenHeight() * 4 / 5);
        // Null centres the window on the screen; this comes after sizing so the centring uses the
        // final size.
        setLocationRelativeTo(null);

        final ChaseLogoWindow logo = new ChaseLogoWindow(this);
        logo.setVisible(true);
        Timer timer = new Timer(logo.getDefaultSleepTime(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logo.dispose();
                setVisible(true);
            }
        });
        // Otherwise the timer would keep firing, disposing the splash and showing the frame again
        // at every interval.
        timer.setRepeats(false);
        timer.start();
    }

    public static int getScreenWidth() {
        return Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    public static int getScreenHeight() {
        return Toolkit.getDefaultToolkit().getScreenSize().height;
    }
}
