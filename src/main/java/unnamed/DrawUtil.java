package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * Drawing helpers of the forms, URL text, and what the platform offers.
 */
public class DrawUtil {

    /** The title bar across the top, height tall, with the title centred. */
    public static void drawTitle(Graphics g, String title, int height, boolean bold) {
        g.setColor(51, 85, 153);
        g.fillRect(0, 0, MainCanvas.screenWidth, height);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(MainCanvas.truncateToWidth(title, MainCanvas.screenWidth - 4, g), MainCanvas.screenWidth / 2,
                (height - MainCanvas.measureFontHeight(g)) / 2, Graphics.HCENTER | Graphics.TOP);
    }

    /** A white box from x1 to x2 and y1 to y2 with a grey border. */
    public static void drawBox(Graphics g, int x1, int x2, int y1, int y2) {
        g.setColor(255, 255, 255);
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
        g.setColor(160, 160, 160);
        g.drawRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** The focus border of a box from x1 to x2 and y1 to y2. */
    public static void drawFocusBorder(Graphics g, int x1, int x2, int y1, int y2) {
        g.setColor(51, 85, 153);
        g.drawRect(x1, y1, x2 - x1, y2 - y1);
        g.drawRect(x1 + 1, y1 + 1, x2 - x1 - 2, y2 - y1 - 2);
    }

    /** The text URL-encoded as UTF-8, for a link's query. */
    public static String encodeText(String text) {
        if (text == null)
            return "";
        StringBuffer sb = new StringBuffer();
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*')
                sb.append((char) c);
            else if (c == ' ')
                sb.append('+');
            else
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
        }
        return sb.toString();
    }

    /** A camera: the platform's media API takes pictures from "capture". */
    public static boolean isCameraSupported() {
        String[] protocols = Manager.getSupportedProtocols(null);
        for (int i = 0; i < protocols.length; i++)
            if (protocols[i].equals("capture"))
                return true;
        return false;
    }

    public static boolean isFileAccessSupported() {
        return System.getProperty("microedition.io.file.FileConnection.version") != null;
    }
}
