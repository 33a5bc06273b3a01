package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The open chats as tabs over screens 10 and 6; index -1 is the contact list. It paints the
 * header: the tabs, and the network-activity blink at the right.
 */
public class MenuController {

    private MainCanvas canvas;
    private HintView contacts;
    private Vector chats = new Vector();
    private int selected = -1;

    public MenuController(MainCanvas canvas, HintView contacts) {
        this.canvas = canvas;
        this.contacts = contacts;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public SettingsStore getChat(int index) {
        return index < 0 || index >= chats.size() ? null : (SettingsStore) chats.elementAt(index);
    }

    /** Opens the chat with this contact on this network (or shows the open one) on screen 6. */
    public void openChat(Contact contact, int imType, int chatType) {
        String to = imType == 4 ? contact.msnUsername : imType == 6 ? contact.yahooId : imType == 8 ? contact.gtalkUsername
                : imType == 5 ? contact.aimUsername : contact.username;
        // a contact made up from a typed name is the listed one when the list has it
        Contact listed = contact.id > 0 ? contact : contacts.findUser(contact.username);
        if (to == null)
            return;
        show(chats.indexOf(findOrAddChat(imType, to, listed == null ? -1 : listed.id, listed == null ? to : listed.displayName)));
        canvas.setState(0);
    }

    /** The private chat with this user on this network; a new tab when there is none. */
    public synchronized SettingsStore findOrAddChat(int imType, String user, int contactId, String title) {
        for (int i = 0; i < chats.size(); i++) {
            SettingsStore c = (SettingsStore) chats.elementAt(i);
            if (c.getChatType() == 1 && c.getImType() == imType && user.equals(c.getRecipient()))
                return c;
        }
        SettingsStore c = new SettingsStore(1, imType, contactId, user, imType == 1 ? user : null, null);
        c.title = title;
        chats.addElement(c);
        return c;
    }

    /** The room (chat type 3) or group chat (2) with this id; a new tab named title when there is none. */
    public synchronized SettingsStore openRoom(int chatType, String room, String title, boolean show) {
        SettingsStore c = null;
        for (int i = 0; i < chats.size() && c == null; i++)
            if (getChat(i).getChatType() == chatType && room.equals(getChat(i).getRoomName()))
                c = getChat(i);
        if (c == null) {
            c = new SettingsStore(chatType, 1, -1, null, null, room);
            if (title != null)
                c.title = title;
            chats.addElement(c);
        }
        if (show)
            show(chats.indexOf(c));
        return c;
    }

    /** Closes the tab of this room or group chat; the tab before it shows when it was showing. */
    public synchronized void close(int chatType, String room) {
        int i = chats.indexOf(openRoom(chatType, room, null, false));
        chats.removeElementAt(i);
        if (selected == i)
            show(i - 1);
        else if (selected > i)
            selected--;
    }

    private void show(int index) {
        selected = index;
        if (getChat(index) != null)
            getChat(index).unread = false;
        MainCanvas.currentScreenId = index == -1 ? 10 : 6;
        canvas.repaint();
    }

    public synchronized void closeSelected() {
        chats.removeElementAt(selected);
        show(selected - 1);
    }

    public synchronized void closeAll() {
        chats.removeAllElements();
        selected = -1;
    }

    /** LEFT (1) and RIGHT (2): the previous or next tab, round from the last to the list. */
    public synchronized void switchPage(int direction) {
        int n = chats.size() + 1;
        show((selected + 1 + (direction == 1 ? n - 1 : 1)) % n - 1);
    }

    public void update(int x, int y) {
    }

    public synchronized void paint(Graphics g) {
        int w = MainCanvas.screenWidth, h = MainCanvas.headerHeight;
        g.setFont(MainCanvas.smallFont);
        g.setColor(51, 85, 153);
        g.fillRect(0, 0, w, h);
        // the tabs from the first one that lets the selected one show
        int from = -1;
        while (from < selected && tabsWidth(from, selected, g) > w - 12)
            from++;
        int x = 1;
        for (int i = from; i < chats.size() && x < w - 12; i++) {
            String name = i == -1 ? "\u0627\u0644\u0627\u062a\u0635\u0627\u0644\u0627\u062a" : getChat(i).title;
            int tw = g.getFont().stringWidth(name) + 6;
            if (i == selected) {
                g.setColor(255, 255, 255);
                g.fillRect(x, 1, tw, h - 1);
            }
            g.setColor(i == selected ? 0x335599 : i >= 0 && getChat(i).unread ? 0xffc040 : 0xffffff);
            g.drawString(name, x + 3, 1, Graphics.LEFT | Graphics.TOP);
            x += tw + 1;
        }
        // the network-activity blink
        g.setColor(MainCanvas.blinkEnabled && canvas.cursorVisible ? 0x40ff40 : 0x335599);
        g.fillRect(w - 9, h / 2 - 3, 6, 6);
    }

    private int tabsWidth(int from, int to, Graphics g) {
        int sum = 0;
        for (int i = from; i <= to; i++)
            sum += g.getFont().stringWidth(i == -1 ? "\u0627\u0644\u0627\u062a\u0635\u0627\u0644\u0627\u062a" : getChat(i).title) + 7;
        return sum;
    }
}
