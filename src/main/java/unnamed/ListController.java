/*
 * Browses the device file system with a background job. open records the URL in target, marks busy
 * and starts run, which lists the roots, lists a folder's subfolders and picture files, or reads
 * one picture into memory. On success run swaps in the new entries and folder together, resets the
 * cursor and clears status. On failure status holds the exception text and the previous listing
 * stays. move keeps index inside entries with top chasing it, and paint draws either the listing
 * or the fitted picture.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The file browser screen 47 over JSR-75: state 0 lists the roots, state 1 a folder's folders
 * and pictures. At level 0 Select opens the selected entry: a folder is listed, a picture is
 * read into fileData and shown, and level becomes 1, where Select sends it. Listing and reading
 * run off the event thread while status says so. Back (in MainCanvas) sets level 0 and that
 * status, and the roots are listed again.
 */
public class ListController implements Runnable {

    /**
     * Shown in the header while a job runs; paint also compares status against it to spot a
     * pending root listing.
     */
    private static final String WAIT = "\u062c\u0627\u0631\u064a \u0627\u0644\u0637\u0644\u0628. .  .";

    /**
     * 0 when entries are roots, 1 when they are the contents of folder; run sets it only after a
     * listing succeeds.
     */
    public int state;
    public int mode;
    /**
     * 0 while browsing, 1 while a picture is shown; move ignores keys at 1.
     */
    public int level;
    public String selected;
    public String status;
    /**
     * The raw bytes of the last picture read, kept beside the fitted image that paint draws.
     */
    public byte[] fileData;

    private MainCanvas canvas;
    /** The folder listed ("file:///c/pictures/"), null for the roots; target is what the job opens. */
    private String folder, target;
    /**
     * True from open until run finishes, whether it succeeds or fails; openSelected and move do
     * nothing meanwhile, so jobs do not overlap.
     */
    private boolean busy;
    private Vector entries = new Vector();
    /**
     * top is the first shown entry; rows is how many lines the last paint fitted, starting at 1 so
     * moves work before any paint.
     */
    private int index, top, rows = 1;
    private Image image;

    public ListController(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public void start() {
        open(null);
    }

    public void openSelected() {
        if (!busy && selected != null)
            open(state == 0 ? "file:///" + selected : folder + selected);
    }

    private void open(String url) {
        busy = true;
        target = url;
        status = WAIT;
        // File access may block, so it runs on a new thread rather than the event thread.
        new Thread(this).start();
    }

    /**
     * Works from target, which open set just before starting the thread.
     */
    public void run() {
        Vector list = new Vector();
        try {
            if (target == null) {
                for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();)
                    list.addElement(e.nextElement());
            } else {
                FileConnection fc = (FileConnection) Connector.open(target, Connector.READ);
                try {
                    if (!fc.isDirectory()) {
                        // The whole file is read into one array sized from fileSize.
                        byte[] data = new byte[(int) fc.fileSize()];
                        DataInputStream in = fc.openDataInputStream();
                        in.readFully(data);
                        in.close();
                        // Decoding comes before fileData and level change, so a file that is not a
                        // picture throws here and leaves them as they were, with status showing
                        // the error.
                        image = DialogScreen.fit(Image.createImage(data, 0, data.length));
                        fileData = data;
                        level = 1;
                        // null tells the step below to keep the current entries, folder and
                        // cursor.
                        list = null;
                    } else {
                        for (Enumeration e = fc.list(); e.hasMoreElements();) {
                            String name = (String) e.nextElement();
                            String lower = name.toLowerCase();
                            // Only folders (names ending in a slash) and the four picture
                            // extensions pass, compared in lower case, so "Photo.JPG" is listed.
                            if (lower.endsWith("/") || lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif"))
                                list.addElement(name);
                        }
                    }
                } finally {
                    // Closed on every path, including read and decode failures.
                    fc.close();
                }
            }
            if (list != null) {
                // All listing state changes together after success, so a failed open keeps the old
                // list and selection.
                entries = list;
                folder = target;
                state = target == null ? 0 : 1;
                index = top = 0;
                // An empty folder leaves selected null, which openSelected treats as nothing to
                // open.
                selected = list.isEmpty() ? null : (String) list.elementAt(0);
            }
            status = null;
        } catch (Exception e) {
            status = e.toString();
        }
        // Cleared after success and failure alike, then a repaint shows the result or the error.
        busy = false;
        canvas.repaint();
    }

    public void selectNext() {
        move(1);
    }

    public void selectPrevious() {
        move(-1);
    }

    public boolean moveLeft() {
        return move(-rows);
    }

    public boolean moveRight() {
        return move(rows);
    }

    private boolean move(int by) {
        // Clamped to the list; on an empty list size() - 1 is -1, max gives 0, which equals index,
        // so nothing moves.
        int i = Math.max(0, Math.min(entries.size() - 1, index + by));
        if (busy || level != 0 || i == index)
            return false;
        index = i;
        selected = (String) entries.elementAt(i);
        // Scrolls just enough to keep index visible: with rows 5 and top 0, moving to 7 gives top
        // 7 - 5 + 1 = 3.
        if (index < top)
            top = index;
        if (index >= top + rows)
            top = index - rows + 1;
        canvas.repaint();
        return true;
    }

    public void paint(Graphics g) {
        // With level 0, the waiting status and no job running, a root listing is due; this paint
        // starts it, and busy keeps later paints from starting another.
        if (!busy && level == 0 && WAIT.equals(status))
            open(null);
        int w = MainCanvas.screenWidth, bar = MainCanvas.headerHeight, line = MainCanvas.smallFont.getHeight() + 2;
        DialogScreen.frame(g, level == 1 ? selected : folder == null ? "/" : folder.substring(7), status);
        if (level == 1) {
            if (image != null)
                g.drawImage(image, w / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        rows = Math.max(1, (MainCanvas.screenHeight - 2 * bar) / line);
        for (int i = top; i < entries.size() && i < top + rows; i++) {
            int y = bar + (i - top) * line;
            if (i == index) {
                g.setColor(188, 212, 246);
                g.fillRect(0, y, w, line);
            }
            g.setColor(0);
            g.drawString((String) entries.elementAt(i), 4, y + 1, Graphics.LEFT | Graphics.TOP);
        }
    }
}
