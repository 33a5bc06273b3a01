package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The page view of screens 44, 46 and 48: a page asked for with request 998 through
 * MainCanvas.startLogin and fed by MainCanvas.dispatchData.
 */
public class ChatController {

    public static String sessionKey;
    public static String statusText;
    public static byte[] loadedData;

    private MainCanvas canvas;
    private UserDefaults connection;

    public ChatController(MainCanvas canvas, UserDefaults connection) {
        this.canvas = canvas;
        this.connection = connection;
    }

    public void open() {
    }

    public void close() {
    }

    public void handleData(byte[] data, int offset, int length) {
    }

    public void finishLoading() {
    }

    public void paint(Graphics g) {
    }

    public boolean paintImages(Graphics g) {
        return true;
    }

    /** The selected action: its kind, its link and its post data. */
    public String[] getSelectedAction() {
        return null;
    }

    public void cancelSelection() {
    }

    public void submitText(String text) {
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

    public void onKey3() {
    }

    public void onKey9() {
    }
}
