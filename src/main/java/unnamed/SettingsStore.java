/*
 * Keeps one conversation's lines and draws them. addMessage appends each line as its kind, sender
 * and parts. paint lays out every line again into rows of x positions and parts, then draws one
 * page of rows from top. The layout sets rows and page, which scrollTo uses to clamp top, so
 * scrolling works with the sizes from the last paint. Scrolling away from the bottom stops follow,
 * and coming back to the last page starts it again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One open chat: type 1 private, 2 group chat, 3 chat room. Each line is its sender and its
 * parts (texts and emoticon pictures, from LoginScreen.format); the lines are wrapped to the
 * band when painted and scroll by rows, following the newest line until the user scrolls up.
 */
public class SettingsStore {

    private int chatType;
    private int imType;
    private int contactId;
    private String recipient;
    private String username;
    private String roomName;
    private Vector lines = new Vector();
    /** The tab's name. */
    public String title;
    /** A line came while another tab was showing. */
    public boolean unread;
    private int top;
    private int rows;
    /**
     * rows is the number of laid-out rows and page the rows per screen, both from the last paint;
     * before any paint rows is 0, so every scroll clamps to 0.
     */
    private int page = 1;
    /**
     * While true, paint puts top on the last page.
     */
    private boolean follow = true;

    public SettingsStore(int chatType, int imType, int contactId, String recipient, String username, String roomName) {
        this.chatType = chatType;
        this.imType = imType;
        this.contactId = contactId;
        this.recipient = recipient;
        this.username = username;
        this.roomName = roomName;
        // A room's name, else the recipient, names the tab until a caller sets title.
        title = roomName != null ? roomName : recipient;
    }

    public int getChatType() {
        return chatType;
    }

    public int getImType() {
        return imType;
    }

    public int getContactId() {
        return contactId;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getUsername() {
        return username;
    }

    public String getRoomName() {
        return roomName;
    }

    /** kind 0 is the user's own line, 1 a received one; formatted null shows the text. */
    public synchronized void addMessage(int kind, String sender, String text, Vector formatted, short type) {
        if (formatted == null) {
            // Without formatted parts the raw text becomes the only part; a null text shows as
            // empty.
            formatted = new Vector();
            formatted.addElement(text == null ? "" : text);
        }
        lines.addElement(new Object[] { new Integer(kind), sender, formatted });
    }

    public synchronized boolean moveUp() {
        return scrollTo(top - 1);
    }

    public synchronized boolean moveDown() {
        return scrollTo(top + 1);
    }

    /** Keys 3 and 9: a band's height up or down. */
    public synchronized boolean movePage(boolean down) {
        return scrollTo(down ? top + page : top - page);
    }

    private boolean scrollTo(int row) {
        int was = top;
        // Clamped between 0 and the last page: with 30 rows and a 10-row page top stays within
        // 0..20; when everything fits, rows - page is negative and top is 0.
        top = Math.max(0, Math.min(row, rows - page));
        // Reaching the last page turns following back on; any position above it turns it off.
        follow = top >= rows - page;
        return top != was;
    }

    public synchronized void paint(Graphics g) {
        Font f = MainCanvas.smallFont;
        g.setFont(f);
        int width = MainCanvas.screenWidth - 10;
        // Row height fits the taller of a text line and an emoticon picture, plus one pixel.
        int lineH = Math.max(f.getHeight(), MainCanvas.emoticonSize) + 1;
        // each row: its colour (the sender's on a line's first row, else 0), then x, part, ...
        laid = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            Object[] line = (Object[]) lines.elementAt(i);
            // Each line starts a new row, blue for the user's own and red for received ones; the
            // colour applies only to the row's first part, the sender.
            newRow(((Integer) line[0]).intValue() == 0 ? 0x335599 : 0xb03020);
            placeText(line[1] + ": ", f, width);
            Vector parts = (Vector) line[2];
            for (int j = 0; j < parts.size(); j++) {
                if (parts.elementAt(j) instanceof Image) {
                    Image img = (Image) parts.elementAt(j);
                    // A picture that would cross the right edge starts a new row, unless the row
                    // is empty, so a picture wider than the band still gets a row of its own.
                    if (rowX + img.getWidth() > width && rowX > 0)
                        newRow(0);
                    place(img, img.getWidth());
                } else
                    placeText((String) parts.elementAt(j), f, width);
            }
        }
        rows = laid.size();
        // The rows that fit in the band less 6 pixels of margin, at least 1.
        page = Math.max(1, (MainCanvas.bandHeight - 6) / lineH);
        if (follow)
            top = Math.max(0, rows - page);
        int y = MainCanvas.headerHeight + 3;
        for (int r = top; r < rows && r < top + page; r++, y += lineH) {
            Vector row = (Vector) laid.elementAt(r);
            for (int k = 1; k + 1 < row.size(); k += 2) {
                // After the colour slot a row holds x and part pairs, drawn 5 pixels in from the
                // left.
                int px = 5 + ((Integer) row.elementAt(k)).intValue();
                Object part = row.elementAt(k + 1);
                if (part instanceof Image) {
                    g.drawImage((Image) part, px, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.setColor(k == 1 ? ((Integer) row.elementAt(0)).intValue() : 0);
                    g.drawString((String) part, px, y, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        // The scratch layout is dropped until the next paint.
        laid = null;
        // Arrows show when rows are hidden above or below the page.
        if (top > 0)
            MainCanvas.drawArrowUp(g, MainCanvas.screenWidth - 10, MainCanvas.headerHeight + 5);
        if (top + page < rows)
            MainCanvas.drawArrowDown(g, MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 5);
    }

    private Vector laid;
    private Vector row;
    private int rowX;

    private void newRow(int colour) {
        row = new Vector();
        row.addElement(new Integer(colour));
        laid.addElement(row);
        rowX = 0;
    }

    private void place(Object part, int w) {
        row.addElement(new Integer(rowX));
        row.addElement(part);
        rowX += w;
    }

    /** Places text from rowX on, breaking at spaces (or anywhere in a long word) onto new rows. */
    private void placeText(String s, Font f, int width) {
        int start = 0;
        while (start < s.length()) {
            int end = s.length();
            // While the text from start would pass the width at rowX, end moves back to the last
            // space after start, or one character when there is none.
            while (end > start && rowX + f.substringWidth(s, start, end - start) > width) {
                int sp = s.lastIndexOf(' ', end - 1);
                end = sp > start ? sp : end - 1;
            }
            // Nothing fits in what is left of the row: a partly filled row is ended and the text
            // retried on a fresh one, while on an empty row one character is placed anyway so the
            // loop always advances.
            if (end <= start) {
                if (rowX > 0) {
                    newRow(0);
                    continue;
                }
                end = start + 1;
            }
            place(s.substring(start, end), f.substringWidth(s, start, end - start));
            start = end;
            // More text remains, so it goes on a new row, without the space it was broken at.
            if (start < s.length()) {
                newRow(0);
                if (s.charAt(start) == ' ')
                    start++;
            }
        }
    }
}
