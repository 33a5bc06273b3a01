package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The camera screen 45: the viewfinder on the camera form, then the picture taken.
 */
public class DialogScreen {

    public int state;
    public int mode;
    public byte[] imageData;

    private MainCanvas canvas;

    public DialogScreen(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public void start() {
    }

    public void close() {
    }

    public void paint(Graphics g) {
    }
}
