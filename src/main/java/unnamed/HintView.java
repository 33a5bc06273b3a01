/*
 * Keeps the groups and contacts pushed by the server and flattens them into the rows shown on
 * screen. Every change to the groups, the contacts or a group's expanded flag calls refresh, which
 * rebuilds entries, recounts each group and re-clamps the selection and scroll offset. Navigation
 * keys move the selection only through select, which keeps it in range and inside the visible
 * page. The methods that change the lists, and paint, are synchronized on the view, so paint never
 * walks the entries while they are being rebuilt.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The contact list (screen 10): the chat-rooms entry, the email entry, then the groups, each
 * followed by its contacts while it is expanded. The server's pushes fill it.
 */
public class HintView {

    private Vector groups = new Vector();
    private Vector contacts = new Vector();
    /**
     * The flattened rows that getItem, size and paint index into; groups and contacts hold the
     * data they are built from.
     */
    private Vector entries = new Vector();
    /**
     * The two fixed entries are the same objects on every rebuild, so refresh finds them again by
     * identity.
     */
    private Contact rooms = new Contact("\u063a\u0631\u0641 \u0627\u0644\u062f\u0631\u062f\u0634\u0629", 3, 99, -1);
    private Contact email = new Contact("\u0627\u0644\u0627\u064a\u0645\u064a\u0644", 4, 99, -1);
    private int selected;
    /**
     * Index of the first visible entry.
     */
    private int top;

    public HintView(MainCanvas canvas) {
        // Builds the first entries, which hold only the two fixed ones.
        refresh(false);
    }

    public Vector getGroups() {
        return groups;
    }

    public Contact getItem(int index) {
        return index < 0 || index >= entries.size() ? null : (Contact) entries.elementAt(index);
    }

    public int getSelectedIndex() {
        return selected;
    }

    public int size() {
        return entries.size();
    }

    /** Empties the list (a new list follows). */
    public synchronized void clear() {
        groups.removeAllElements();
        contacts.removeAllElements();
        refresh(false);
    }

    /** Adds or renames a group. */
    public synchronized void putGroup(int id, String name) {
        Contact group = find(groups, id);
        if (group == null) {
            group = new Contact(name, 0, 99, id);
            group.groupId = id;
            groups.addElement(group);
        }
        // Both names are set because refresh copies groupName onto each of the group's contacts.
        group.displayName = group.groupName = name;
        refresh(true);
    }

    /** Adds a contact or replaces the one with its id. */
    public synchronized void putContact(Contact c) {
        Contact old = find(contacts, c.id);
        // The new object takes the old one's place, keeping list order; refresh later finds it by
        // type and id, since identity no longer matches.
        if (old != null)
            contacts.setElementAt(c, contacts.indexOf(old));
        else
            contacts.addElement(c);
        refresh(true);
    }

    /** Removes the contact (type 1) or group (type 0) with this id. */
    public synchronized void remove(int type, int id) {
        Vector v = type == 0 ? groups : contacts;
        // An unknown id gives null, which Vector.removeElement does not find, so the lists stay as
        // they were.
        v.removeElement(find(v, id));
        refresh(true);
    }

    /** The contact with this username on this network, or null. */
    public synchronized Contact findUser(String username) {
        for (int i = 0; i < contacts.size(); i++) {
            Contact c = (Contact) contacts.elementAt(i);
            if (c.username != null && c.username.equals(username))
                return c;
        }
        return null;
    }

    private static Contact find(Vector v, int id) {
        for (int i = 0; i < v.size(); i++)
            if (((Contact) v.elementAt(i)).id == id)
                return (Contact) v.elementAt(i);
        return null;
    }

    public synchronized void setCollapsed(boolean collapsed, int index) {
        Contact group = getItem(index);
        if (group != null && group.type == 0) {
            group.expanded = !collapsed;
            refresh(true);
        }
    }

    /** Rebuilds the entries; keepSelection keeps the selected entry selected. */
    public synchronized void refresh(boolean keepSelection) {
        Contact was = keepSelection ? getItem(selected) : null;
        entries.removeAllElements();
        entries.addElement(rooms);
        entries.addElement(email);
        for (int i = 0; i < groups.size(); i++) {
            Contact group = (Contact) groups.elementAt(i);
            entries.addElement(group);
            group.contactCount = 0;
            // From here presence counts the group's contacts who are not offline (presence other
            // than 99), not a presence code.
            group.presence = 0;
            for (int j = 0; j < contacts.size(); j++) {
                Contact c = (Contact) contacts.elementAt(j);
                if (c.groupId != group.id)
                    continue;
                c.groupName = group.groupName;
                group.contactCount++;
                if (c.presence != 99)
                    group.presence++;
                // Contacts of a collapsed group are still counted; they only get no row.
                if (group.expanded)
                    entries.addElement(c);
            }
        }
        int i = entries.indexOf(was);
        // The entry may be a new object with the same type and id, as after putContact.
        for (int j = 0; i < 0 && was != null && j < entries.size(); j++)
            if (getItem(j).type == was.type && getItem(j).id == was.id)
                i = j;
        // When the old entry is gone, the old index is kept and clamped by select.
        select(i < 0 ? selected : i);
    }

    private int pageSize() {
        // For example, with lineHeight 14 a row is 17 pixels high, and a bandHeight of 160 gives
        // (160 - 6) / 17 = 9 rows.
        return Math.max(1, (MainCanvas.bandHeight - 6) / rowHeight());
    }

    private static int rowHeight() {
        return Math.max(MainCanvas.lineHeight, 12) + 3;
    }

    private void select(int index) {
        // entries always holds the two fixed rows, so the upper bound is never below 0.
        selected = Math.max(0, Math.min(entries.size() - 1, index));
        if (selected < top)
            top = selected;
        if (selected >= top + pageSize())
            top = selected - pageSize() + 1;
        // With 12 entries and 9 rows a page, top stays within 0..3; with fewer entries than a
        // page, the max with 0 keeps it at 0.
        top = Math.max(0, Math.min(top, entries.size() - pageSize()));
    }

    public synchronized void selectNext() {
        select(selected + 1);
    }

    public synchronized void selectPrevious() {
        select(selected - 1);
    }

    public synchronized void onKey1() {
        select(0);
    }

    public synchronized void onKey3() {
        select(selected - pageSize());
    }

    public synchronized void onKey7() {
        select(entries.size() - 1);
    }

    public synchronized void onKey9() {
        select(selected + pageSize());
    }

    public synchronized void paint(Graphics g) {
        int h = rowHeight();
        int y = MainCanvas.headerHeight + 3;
        int w = MainCanvas.screenWidth;
        g.setFont(MainCanvas.smallFont);
        // Draws at most one page of rows, from top, starting just under the title bar.
        for (int i = top; i < entries.size() && i < top + pageSize(); i++, y += h) {
            Contact c = (Contact) entries.elementAt(i);
            if (i == selected) {
                g.setColor(188, 212, 246);
                g.fillRect(3, y, w - 6, h);
            }
            int x = c.type == 1 ? 18 : 6;
            String text = c.displayName;
            if (c.type == 0)
                text = (c.expanded ? "- " : "+ ") + text + " (" + c.presence + "/" + c.contactCount + ")";
            else if (c.type == 1)
                paintPresence(g, c.presence, 5, y + (h - 12) / 2);
            // Group rows are blue, offline contacts grey, and everything else black.
            g.setColor(c.type == 0 ? 0x335599 : c.presence == 99 && c.type == 1 ? 0x888888 : 0);
            g.drawString(MainCanvas.truncateToWidth(text, w - x - 6, g), x, y + 1, Graphics.LEFT | Graphics.TOP);
        }
        if (top > 0)
            MainCanvas.drawArrowUp(g, w - 10, MainCanvas.headerHeight + 5);
        if (top + pageSize() < entries.size())
            MainCanvas.drawArrowDown(g, w - 10, MainCanvas.screenHeight - 5);
    }

    /** A presence dot: green online, yellow away, red busy, grey offline. */
    static void paintPresence(Graphics g, int presence, int x, int y) {
        g.setColor(presence == 99 ? 0xaaaaaa : presence == 4 ? 0xe0b000 : presence == 3 ? 0xd02020 : 0x20a020);
        // The 8-pixel dot sits centred in a 12-pixel box, which paint centres vertically in the
        // row.
        g.fillArc(x + 2, y + 2, 8, 8, 0, 360);
    }
}
