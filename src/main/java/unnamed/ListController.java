package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The file browser screen 47 over JSR-75: roots, folders and picture files.
 */
public class ListController {

    public int state;
    public int mode;
    public int level;
    public String selected;
    public String status;
    public byte[] fileData;

    private MainCanvas canvas;

    public ListController(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public void start() {
    }

    public void openSelected() {
    }

    public void selectNext() {
    }

    public void selectPrevious() {
    }

    public boolean moveLeft() {
        return false;
    }

    public boolean moveRight() {
        return false;
    }

    public void paint(Graphics g) {
    }
}
