/*
 * Holds a popup that is either a menu or a text window. Items are Object arrays of icon, label,
 * type, right text, value and link, addressed by position; lines holds the wrapped text rows.
 * Adding items or text calls refresh, which resizes the box and resets the selection, while
 * setItem only resizes. With no items the arrow keys scroll the text; with items they move the
 * selection round, skipping separators and disabled entries. paint draws any text above the items
 * and scrolls the items so the selection shows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An overlay of setState: a menu of items (an icon tile or -1, a label, type 1 enabled or 2
 * disabled, a text on the right, a value and a link) or a message window (setText, addText).
 * A null label is a separator line. The canvas centres it in the band and paints it last.
 */
public class MenuForm {

    /**
     * Set by measure and used by paint to centre the box.
     */
    public int width;
    public int height;
    /**
     * The state given to the constructor; parentState is only handed back through getParentState.
     */
    public int state;
    private MainCanvas canvas;
    private String title;
    private int parentState;
    private Vector items = new Vector();
    private Vector lines = new Vector();
    /**
     * An item index.
     */
    private int selected;
    /**
     * The first shown item, or in a text window the first shown line.
     */
    private int top;

    public MenuForm(MainCanvas canvas, int state, String title, int parentState) {
        this.canvas = canvas;
        this.state = state;
        this.title = title;
        this.parentState = parentState;
        // With nothing added yet this sizes the box to one title row.
        refresh();
    }

    public void addItem(int icon, String label, byte type, String right, int value) {
        addDataItem(icon, label, null, type, right, value);
    }

    public void addDataItem(int icon, String label, String link, byte type, int value) {
        addDataItem(icon, label, link, type, null, value);
    }

    private void addDataItem(int icon, String label, String link, byte type, String right, int value) {
        // Slot order matters: icon at 0, label 1, type 2, right text 3, value 4, link 5, as the
        // getters and paint read them.
        items.addElement(new Object[] { new Integer(icon), label, new Byte(type), right, new Integer(value), link });
        refresh();
    }

    public void setItem(int index, int icon, String label, byte type, String right, int value, String link) {
        // Indexes past the end are ignored.
        if (index >= items.size())
            return;
        items.setElementAt(new Object[] { new Integer(icon), label, new Byte(type), right, new Integer(value), link }, index);
        // measure rather than refresh, so replacing an item keeps the selection and scroll.
        measure();
    }

    private Object[] item(int index) {
        return (Object[]) items.elementAt(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public String getLabel(int index) {
        // Out-of-range indexes give null, the same as a separator.
        return index < 0 || index >= items.size() ? null : (String) item(index)[1];
    }

    public int getValue(int index) {
        return index < 0 || index >= items.size() ? -1 : ((Integer) item(index)[4]).intValue();
    }

    public String getLink(int index) {
        return index < 0 || index >= items.size() ? null : (String) item(index)[5];
    }

    public boolean isDisabled(int index) {
        // Separators, type-2 items and out-of-range indexes all count as disabled, which is what
        // move skips.
        return index < 0 || index >= items.size() || item(index)[1] == null || ((Byte) item(index)[2]).byteValue() == 2;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public int getParentState() {
        return parentState;
    }

    /** Replaces the window's text, wrapped to its width. */
    public void setText(String text) {
        lines.removeAllElements();
        addText(text);
    }

    public void addText(String text) {
        if (text != null)
            wrap(text);
        refresh();
    }

    public void clear() {
        lines.removeAllElements();
        refresh();
    }

    /** Sizes the overlay to its content and selects its first item that is not a separator. */
    public void refresh() {
        measure();
        selected = 0;
        top = 0;
        // Stops at the last item even if it is a separator; with no items, selected stays 0.
        while (selected < items.size() - 1 && getLabel(selected) == null)
            selected++;
    }

    private void measure() {
        int line = MainCanvas.measureGraphics.getFont().getHeight() + 2;
        width = MainCanvas.screenWidth * 7 / 8;
        // One row per item and per text line, plus the title row: 5 items, no text and 14-pixel
        // rows give 6 * 14 + 6 = 90, capped at the band height less 8.
        int rows = items.size() + lines.size() + 1;
        height = Math.min(rows * line + 6, MainCanvas.bandHeight - 8);
    }

    public void selectNext() {
        move(1);
    }

    public void selectPrevious() {
        move(-1);
    }

    private void move(int step) {
        if (items.isEmpty()) {
            // a message window scrolls its lines
            top = Math.max(0, Math.min(lines.size() - 1, top + step));
            return;
        }
        int i = selected;
        do {
            // Adding items.size() keeps the index non-negative, so from 0 with step -1 and 4 items
            // it wraps to 3; if every other item is disabled the loop comes back to selected and
            // nothing moves.
            i = (i + step + items.size()) % items.size();
        } while (i != selected && isDisabled(i));
        selected = i;
    }

    private void wrap(String text) {
        Font f = MainCanvas.measureGraphics.getFont();
        // The box is 7/8 of the screen wide; 10 pixels are left for padding.
        int max = MainCanvas.screenWidth * 7 / 8 - 10;
        int start = 0;
        while (start < text.length()) {
            // Each pass makes one row from start up to the next newline or the end of the text.
            int nl = text.indexOf('\n', start);
            int end = nl < 0 ? text.length() : nl;
            int cut = end;
            // While the piece is too wide, cut moves back to the last space after start, or one
            // character when there is none; at least one character always stays.
            while (cut > start + 1 && f.substringWidth(text, start, cut - start) > max) {
                int sp = text.lastIndexOf(' ', cut - 1);
                cut = sp > start ? sp : cut - 1;
            }
            lines.addElement(text.substring(start, cut));
            // A space the row broke at is dropped, and a newline is stepped over; a blank line
            // gives an empty row, but a trailing newline adds none.
            start = cut < end ? (text.charAt(cut) == ' ' ? cut + 1 : cut) : end + 1;
        }
    }

    public void paint(Graphics g) {
        Font f = MainCanvas.measureGraphics.getFont();
        int line = f.getHeight() + 2;
        int x = (MainCanvas.screenWidth - width) / 2;
        // Centred in the band, which starts below the header.
        int y = (MainCanvas.bandHeight - height) / 2 + MainCanvas.headerHeight;
        g.setFont(f);
        g.setColor(255, 255, 255);
        g.fillRect(x, y, width, height);
        g.setColor(51, 85, 153);
        g.fillRect(x, y, width, line);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(255, 255, 255);
        if (title != null)
            g.drawString(MainCanvas.truncateToWidth(title, width - 6, g), x + width / 2, y + 1, Graphics.HCENTER | Graphics.TOP);
        int rowY = y + line + 2;
        // The rows that fit under the title row, less a 4-pixel margin.
        int visible = (height - line - 4) / line;
        if (items.isEmpty()) {
            g.setColor(0, 0, 0);
            for (int i = top; i < lines.size() && i < top + visible; i++, rowY += line)
                g.drawString((String) lines.elementAt(i), x + 4, rowY, Graphics.LEFT | Graphics.TOP);
            return;
        }
        // In a menu the text lines are drawn in full above the items, without scrolling, and take
        // rows from the items' share.
        for (int i = 0; i < lines.size(); i++, rowY += line) {
            g.setColor(0, 0, 0);
            g.drawString((String) lines.elementAt(i), x + 4, rowY, Graphics.LEFT | Graphics.TOP);
        }
        visible -= lines.size();
        if (selected < top)
            top = selected;
        // Scrolls only while at least one row is left; the loop below still draws at least one
        // item.
        if (visible > 0 && selected >= top + visible)
            top = selected - visible + 1;
        for (int i = top; i < items.size() && i < top + Math.max(visible, 1); i++, rowY += line) {
            Object[] it = item(i);
            // A null label draws as a grey rule and is never highlighted.
            if (it[1] == null) {
                g.setColor(160, 160, 160);
                g.drawLine(x + 4, rowY + line / 2, x + width - 5, rowY + line / 2);
                continue;
            }
            if (i == selected) {
                g.setColor(188, 212, 246);
                g.fillRect(x + 2, rowY - 1, width - 4, line);
            }
            int tx = x + 4;
            int icon = ((Integer) it[0]).intValue();
            if (icon >= 0 && MainCanvas.getIconPixels(icon) != null) {
                // Icons are 12 by 12 ARGB pixel arrays drawn with alpha; the label moves 14 pixels
                // right when one is drawn.
                g.drawRGB(MainCanvas.getIconPixels(icon), 0, 12, tx, rowY, 12, 12, true);
                tx += 14;
            }
            // Disabled items are grey; the right-hand text takes the same colour and is aligned to
            // the right edge.
            g.setColor(isDisabled(i) ? 0x999999 : 0);
            g.drawString((String) it[1], tx, rowY, Graphics.LEFT | Graphics.TOP);
            if (it[3] != null)
                g.drawString((String) it[3], x + width - 4, rowY, Graphics.RIGHT | Graphics.TOP);
        }
    }
}
