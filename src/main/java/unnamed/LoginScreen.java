/*
 * Manages the emoticon set. load resets the selection, fills the pictures table from the record
 * store and returns the names still lacking so they can be requested. store adds one picture to
 * both the table and the store. format splits a chat line into strings and Images by matching
 * emoticonTexts, where entry k pairs with entry k of emoticonNames. The grid methods share index
 * and top and work out columns and rows from the screen size on every call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The emoticon screen 7: the emoticons in a grid. emoticonTexts and emoticonNames are the two word
 * lists of MainCanvas.splitWords: the emoticons' texts and their names. The pictures the server
 * sends are kept in a record store as a cache, one record each (the name, then the PNG bytes).
 */
public class LoginScreen {

    /**
     * Parallel lists: entry k of the texts belongs with entry k of the names; picture and paint
     * also handle a names list shorter than the texts.
     */
    public static Vector emoticonTexts = new Vector();
    public static Vector emoticonNames = new Vector();
    public String selection;
    public String sessionStatus;

    private static final String CACHE = "Emoticon pictures";
    /** The cached pictures by name. */
    private static Hashtable pictures = new Hashtable();
    /**
     * The selected emoticon's position in the set.
     */
    private int index;
    /**
     * The first visible grid row, counted in rows rather than items.
     */
    private int top;

    public LoginScreen(MainCanvas canvas) {
    }

    /** Empties the emoticon cache. */
    public static void clearCache() {
        // The table empties too, so paint falls back to text until pictures are stored again.
        pictures.clear();
        try {
            // Any failure, such as the store not existing, is ignored.
            RecordStore.deleteRecordStore(CACHE);
        } catch (Exception e) {
        }
    }

    /** After a new set: selects its first emoticon, reads the cache, and gives the names it lacks. */
    public Vector load() {
        index = top = 0;
        selection = emoticonTexts.isEmpty() ? null : (String) emoticonTexts.elementAt(0);
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(CACHE, true);
            // Walks record ids 1 through getNumRecords, the ids addRecord hands out; a failing
            // record ends the loop and keeps what was read before it.
            for (int i = 1; i <= rs.getNumRecords(); i++)
                put(rs.getRecord(i));
        } catch (Exception e) {
        } finally {
            MainCanvas.closeStore(rs);
        }
        // Only names with no picture in the table are returned, whether it came from the store or
        // from store.
        Vector missing = new Vector();
        for (int i = 0; i < emoticonNames.size(); i++)
            if (!pictures.containsKey(emoticonNames.elementAt(i)))
                missing.addElement(emoticonNames.elementAt(i));
        return missing;
    }

    /** Keeps a picture the server sent, in the cache too. */
    public void store(String name, byte[] png) {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Record layout: writeUTF's two-byte length and the name, then the PNG bytes with no
            // length, so put takes every remaining byte as the image.
            out.writeUTF(name);
            out.write(png);
            byte[] record = bytes.toByteArray();
            // Decoding first means bad PNG bytes throw before anything is written to the store.
            put(record);
            rs = RecordStore.openRecordStore(CACHE, true);
            // Storing a name again appends another record; on the next load the later record
            // replaces the earlier one in the table.
            rs.addRecord(record, 0, record.length);
        } catch (Exception e) {
        } finally {
            MainCanvas.closeStore(rs);
        }
    }

    private static void put(byte[] record) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        String name = in.readUTF();
        // On a ByteArrayInputStream available is the count of unread bytes, so the image starts at
        // record.length minus that: a 3-letter name and 100 PNG bytes make 105 bytes, image offset
        // 5.
        int length = in.available();
        pictures.put(name, Image.createImage(record, record.length - length, length));
    }

    private static Image picture(int i) {
        // Null when the set has no name at i or its picture is not cached.
        return i < emoticonNames.size() ? (Image) pictures.get(emoticonNames.elementAt(i)) : null;
    }

    public String getSelectedText() {
        return selection;
    }

    /** The line's parts: text, and emoticons as pictures while the setting is on. */
    public Vector format(String text) {
        Vector parts = new Vector();
        int start = 0;
        // With the setting off the loop never runs and the whole text becomes one part.
        for (int i = 0; MainCanvas.emoticonSetting == 1 && i < text.length(); i++)
            for (int k = 0; k < emoticonTexts.size(); k++) {
                String word = (String) emoticonTexts.elementAt(k);
                // At each position the texts are tried in list order and the first match with a
                // cached picture wins.
                if (word.length() > 0 && picture(k) != null && text.startsWith(word, i)) {
                    if (i > start)
                        parts.addElement(text.substring(start, i));
                    parts.addElement(picture(k));
                    // Skips past the matched text, the loop's i++ supplying the last step; start
                    // marks where plain text resumes.
                    i += word.length() - 1;
                    start = i + 1;
                    break;
                }
            }
        // Adds the trailing text; an empty input still yields one empty string, so the result
        // always has a part.
        if (start < text.length() || parts.isEmpty())
            parts.addElement(text.substring(start));
        return parts;
    }

    private int cellSize() {
        // Cells are square: the larger of picture size and line height, plus 8 pixels.
        return Math.max(MainCanvas.emoticonSize, MainCanvas.lineHeight) + 8;
    }

    private int columns() {
        return Math.max(1, (MainCanvas.screenWidth - 4) / cellSize());
    }

    private int rows() {
        // Three bar heights are left out: the title, the caption drawn two bars above the bottom,
        // and the bar below it.
        return Math.max(1, (MainCanvas.screenHeight - 3 * (MainCanvas.lineHeight + 4)) / cellSize());
    }

    /** Moves the selection to emoticon i (kept within the set); false when it stays. */
    private boolean select(int i) {
        // On an empty set the clamp gives 0, which equals index, so nothing changes and selection
        // stays as load left it.
        i = Math.max(0, Math.min(emoticonTexts.size() - 1, i));
        if (i == index)
            return false;
        index = i;
        selection = (String) emoticonTexts.elementAt(i);
        return true;
    }

    /** DOWN: the next row's emoticon below, or its last one. */
    public boolean selectNext() {
        // Moves only when a later row exists; select clamps, so with 4 columns and 10 emoticons,
        // index 6 goes to 10, clamped to 9.
        return index / columns() < (emoticonTexts.size() - 1) / columns() && select(index + columns());
    }

    public boolean selectPrevious() {
        // On the first row this returns false without calling select.
        return index >= columns() && select(index - columns());
    }

    public boolean moveLeft() {
        return select(index - 1);
    }

    public boolean moveRight() {
        return select(index + 1);
    }

    public boolean onKey3() {
        // Keys 3 and 9 jump a screenful of cells, clamped to the ends of the set.
        return select(index - columns() * rows());
    }

    public boolean onKey9() {
        return select(index + columns() * rows());
    }

    public void paint(Graphics g) {
        int w = MainCanvas.screenWidth, bar = MainCanvas.lineHeight + 4, size = cellSize(), columns = columns();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, w, MainCanvas.screenHeight);
        DrawUtil.drawTitle(g, "\u0627\u0644\u0627\u0628\u062a\u0633\u0627\u0645\u0627\u062a", bar, true);
        g.setFont(MainCanvas.smallFont);
        // the rows scroll so the selected one shows
        int row = index / columns;
        if (row < top)
            top = row;
        if (row >= top + rows())
            top = row - rows() + 1;
        // Centres the grid, splitting the leftover width on both sides.
        int x0 = (w - columns * size) / 2;
        for (int i = top * columns; i < emoticonTexts.size() && i < (top + rows()) * columns; i++) {
            // Item i sits in column i % columns, on row i / columns counted from top.
            int x = x0 + i % columns * size, y = bar + 4 + (i / columns - top) * size;
            if (i == index)
                DrawUtil.drawFocusBorder(g, x, x + size - 1, y, y + size - 1);
            Image image = picture(i);
            g.setColor(0, 0, 0);
            // Without a cached picture the emoticon's text is drawn in its cell.
            if (image != null)
                g.drawImage(image, x + size / 2, y + size / 2, Graphics.HCENTER | Graphics.VCENTER);
            else
                g.drawString((String) emoticonTexts.elementAt(i), x + size / 2, y + (size - MainCanvas.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        }
        if (selection != null) {
            g.setColor(0, 0, 0);
            // The caption shows the selected text and, when the set has one, its name.
            g.drawString(selection + "  " + (index < emoticonNames.size() ? emoticonNames.elementAt(index) : ""), w / 2,
                    MainCanvas.screenHeight - 2 * bar, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
