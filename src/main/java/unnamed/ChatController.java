package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The page view of screens 44, 46 and 48: a page asked for with request 998 through
 * MainCanvas.openPage and fed by MainCanvas.dispatchData.
 *
 * A page is UTF-8 text, one item a line, its parts split by tabs: "h title", "t text",
 * "i link" (a picture whose bytes are asked with request 801), "a kind link post label" (an
 * action, see getSelectedAction) and "f name label value" (a text field, whose value goes with
 * the page's kind "1" actions).
 */
public class ChatController {

    public static String pageKey;
    public static String statusText;
    public static byte[] loadedData;
    /** The page that loads pictures. */
    private static ChatController current;

    private MainCanvas canvas;
    private UserDefaults connection;
    private String title = "";
    /** The items (String[]: code and parts), without the title. */
    private Vector items = new Vector();
    /** The pictures' links and, once loaded, the pictures, in page order. */
    private Vector links = new Vector();
    private Image[] images;
    /** Each item's top in the page as last laid out; the last entry is the page's height. */
    private int[] ys;
    private int selected = -1;
    /** The scroll offset, and the height of the view between the title and the status bars. */
    private int top;
    private int view;
    /** The selection moved: the next paint scrolls it into view. */
    private boolean reveal;

    public ChatController(MainCanvas canvas, UserDefaults connection) {
        this.canvas = canvas;
        this.connection = connection;
        loadedData = null;
        MainCanvas.imageCount = 0;
        MainCanvas.imageNumber = 0;
    }

    public void open() {
        current = this;
    }

    public void close() {
        if (current == this)
            current = null;
    }

    public void handleData(byte[] data, int offset, int length) {
        byte[] page = new byte[length];
        System.arraycopy(data, offset, page, 0, length);
        loadedData = page;
        MainCanvas.pageState = 1;
        canvas.repaint();
    }

    /** Reads the page and asks for its first picture. */
    public void paint(Graphics g) {
        String text;
        try {
            text = new String(loadedData, "UTF-8");
        } catch (Exception e) {
            text = new String(loadedData);
        }
        for (int start = 0; start < text.length();) {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            Vector parts = new Vector();
            for (int i = start; i <= end;) {
                int tab = text.indexOf('\t', i);
                if (tab < 0 || tab > end)
                    tab = end;
                parts.addElement(text.substring(i, tab));
                i = tab + 1;
            }
            String[] item = new String[parts.size()];
            parts.copyInto(item);
            if (item[0].equals("h"))
                title = item[1];
            else if (item[0].length() > 0) {
                if (item[0].equals("i"))
                    links.addElement(item[1]);
                items.addElement(item);
            }
            start = end + 1;
        }
        images = new Image[links.size()];
        ys = new int[items.size() + 1];
        MainCanvas.imageCount = images.length;
        MainCanvas.imageNumber = 1;
        statusText = null;
        if (images.length > 0)
            connection.sendPacket((short) 801, (String) links.elementAt(0), null);
        for (int i = 0; i < items.size() && selected < 0; i++)
            if (selectable(i))
                selected = i;
        reveal = true;
    }

    /** A picture's bytes (reply 801) for the page that asked for them. */
    public static void imageLoaded(String link, byte[] data) {
        ChatController c = current;
        int i = MainCanvas.imageNumber - 1;
        if (c == null || c.images == null || i < 0 || i >= c.images.length || !link.equals(c.links.elementAt(i)))
            return;
        try {
            c.images[i] = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        }
        // the picture's height moves the items below it: the selection is kept in view
        c.reveal = true;
        MainCanvas.imageNumber++;
        if (i + 1 < c.images.length)
            c.connection.sendPacket((short) 801, (String) c.links.elementAt(i + 1), null);
    }

    /** The page is read and its pictures are in: its text is no longer needed. */
    public void finishLoading() {
        loadedData = null;
    }

    /** Draws the page; true when the selected item has something to do. */
    public boolean paintPage(Graphics g) {
        int w = MainCanvas.screenWidth, h = MainCanvas.screenHeight;
        int bar = MainCanvas.headerHeight;
        Font f = MainCanvas.smallFont;
        int line = f.getHeight() + 2;
        g.setClip(0, 0, w, h);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, w, h);
        DrawUtil.drawTitle(g, title, bar, true);
        view = h - 2 * bar;
        g.setFont(f);
        if (ys != null) {
            int y = 0, image = 0;
            for (int i = 0; i < items.size(); i++) {
                ys[i] = y;
                String[] it = item(i);
                Vector rows = new Vector();
                int height;
                if (it[0].equals("i")) {
                    Image img = images[image++];
                    height = (img == null ? 32 : img.getHeight()) + 4;
                } else {
                    wrap(f, it[0].equals("a") ? it[4] : it[0].equals("f") ? it[2] : it[1], w - 8, rows);
                    height = rows.size() * line + (it[0].equals("f") ? line + 4 : 0);
                }
                ys[i + 1] = y + height;
                y += height;
            }
            if (reveal && selected >= 0) {
                if (ys[selected + 1] - top > view)
                    top = ys[selected + 1] - view;
                if (ys[selected] < top)
                    top = ys[selected];
                reveal = false;
            }
            g.setClip(0, bar, w, view);
            image = 0;
            for (int i = 0; i < items.size(); i++) {
                String[] it = item(i);
                int iy = bar + ys[i] - top;
                Image img = it[0].equals("i") ? images[image++] : null;
                if (iy > bar + view || iy + ys[i + 1] - ys[i] < bar)
                    continue;
                if (i == selected) {
                    g.setColor(188, 212, 246);
                    g.fillRect(0, iy, w, ys[i + 1] - ys[i]);
                }
                if (it[0].equals("i")) {
                    if (img != null)
                        g.drawImage(img, w / 2, iy + 2, Graphics.HCENTER | Graphics.TOP);
                    else {
                        g.setColor(200, 200, 200);
                        g.drawRect(w / 2 - 16, iy + 2, 32, 30);
                    }
                    continue;
                }
                Vector rows = new Vector();
                wrap(f, it[0].equals("a") ? it[4] : it[0].equals("f") ? it[2] : it[1], w - 8, rows);
                g.setColor(it[0].equals("a") ? 0x0033cc : 0);
                for (int r = 0; r < rows.size(); r++, iy += line) {
                    String s = (String) rows.elementAt(r);
                    g.drawString(s, 4, iy + 1, Graphics.LEFT | Graphics.TOP);
                    if (it[0].equals("a"))
                        g.drawLine(4, iy + line - 2, 4 + f.stringWidth(s), iy + line - 2);
                }
                if (it[0].equals("f")) {
                    DrawUtil.drawBox(g, 4, w - 4, iy, iy + line + 2);
                    g.setColor(0);
                    g.drawString(MainCanvas.truncateToWidth(it[3], w - 12, g), 7, iy + 2, Graphics.LEFT | Graphics.TOP);
                    if (i == selected)
                        DrawUtil.drawFocusBorder(g, 4, w - 4, iy, iy + line + 2);
                }
            }
        }
        g.setClip(0, 0, w, h);
        g.setColor(51, 85, 153);
        g.fillRect(0, h - bar, w, bar);
        g.setColor(255, 255, 255);
        if (statusText != null)
            g.drawString(MainCanvas.truncateToWidth(statusText, w - 4, g), 2, h - bar + 2, Graphics.LEFT | Graphics.TOP);
        return selected >= 0;
    }

    private static void wrap(Font f, String text, int max, Vector rows) {
        int start = 0;
        do {
            int cut = text.length();
            while (cut > start + 1 && f.substringWidth(text, start, cut - start) > max) {
                int sp = text.lastIndexOf(' ', cut - 1);
                cut = sp > start ? sp : cut - 1;
            }
            rows.addElement(text.substring(start, cut));
            start = cut < text.length() && text.charAt(cut) == ' ' ? cut + 1 : cut;
        } while (start < text.length());
    }

    private String[] item(int i) {
        return (String[]) items.elementAt(i);
    }

    private boolean selectable(int i) {
        return item(i)[0].equals("a") || item(i)[0].equals("f");
    }

    /**
     * The selected action: its kind, its link and its post data (with the page's text fields
     * for kind "1"). A text field opens the text box instead (inputFlow 47) and gives null.
     */
    public String[] getSelectedAction() {
        if (selected < 0)
            return null;
        String[] it = item(selected);
        if (it[0].equals("f")) {
            canvas.showTextBox(it[2], it[3], 100, TextField.ANY, 47);
            return null;
        }
        String post = it[3].length() > 0 ? it[3] : null;
        if (it[1].equals("1"))
            for (int i = 0; i < items.size(); i++)
                if (item(i)[0].equals("f"))
                    post = (post == null ? "" : post + "&") + item(i)[1] + "=" + DrawUtil.encodeText(item(i)[3]);
        return new String[] { it[1], it[2], post };
    }

    public void cancelSelection() {
    }

    public void submitText(String text) {
        item(selected)[3] = text;
    }

    public void selectNext() {
        step(1);
    }

    public void selectPrevious() {
        step(-1);
    }

    /**
     * Selects the next item that does something while it starts within a line of the view;
     * otherwise scrolls a line.
     */
    private boolean step(int d) {
        int line = MainCanvas.smallFont.getHeight() + 2;
        int i = selected + d;
        while (i >= 0 && i < items.size() && !selectable(i))
            i += d;
        boolean moved = i >= 0 && i < items.size() && (d > 0 ? ys[i] < top + view + line : ys[i + 1] > top - line);
        if (moved) {
            selected = i;
            reveal = true;
        } else
            scroll(d * line);
        canvas.repaint();
        return moved;
    }

    /** Scrolls and selects the first item that does something in view, if the selection left it. */
    private void scroll(int by) {
        if (ys == null)
            return;
        top = Math.max(0, Math.min(top + by, ys[items.size()] - view));
        if (selected >= 0 && ys[selected] >= top && ys[selected + 1] <= top + view)
            return;
        for (int i = 0; i < items.size(); i++)
            if (selectable(i) && ys[i] >= top && ys[i + 1] <= top + view) {
                selected = i;
                return;
            }
    }

    public boolean moveLeft() {
        return step(-1);
    }

    public boolean moveRight() {
        return step(1);
    }

    public void onKey3() {
        scroll(-view);
        canvas.repaint();
    }

    public void onKey9() {
        scroll(view);
        canvas.repaint();
    }
}
