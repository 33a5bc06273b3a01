package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The emoticon screen 7: the emoticons in a grid. firstWords and secondWords are the two word
 * lists of MainCanvas.splitWords; the pictures are kept in a record store as a cache.
 */
public class LoginScreen {

    public static Vector firstWords = new Vector();
    public static Vector secondWords = new Vector();
    public String selection;
    public String sessionStatus;

    private MainCanvas canvas;

    public LoginScreen(MainCanvas canvas) {
        this.canvas = canvas;
    }

    /** Empties the emoticon cache. */
    public static void completeLogin() {
    }

    public String getSelectedText() {
        return selection;
    }

    /** The line's parts: text, and emoticons as pictures while the setting is on. */
    public Vector format(String text) {
        Vector parts = new Vector();
        parts.addElement(text);
        return parts;
    }

    public boolean selectNext() {
        return false;
    }

    public boolean selectPrevious() {
        return false;
    }

    public boolean moveLeft() {
        return false;
    }

    public boolean moveRight() {
        return false;
    }

    public boolean onKey3() {
        return false;
    }

    public boolean onKey9() {
        return false;
    }

    public void paint(Graphics g) {
    }
}
