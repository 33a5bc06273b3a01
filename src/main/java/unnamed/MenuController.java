package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The open chats as tabs over screens 10 and 6; index -1 is the contact list.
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

    public void openChat(Contact contact, int imType, int chatType) {
    }

    public void closeSelected() {
    }

    public void closeAll() {
        chats.removeAllElements();
        selected = -1;
    }

    public void switchPage(int step) {
    }

    public void update(int x, int y) {
    }

    public void paint(Graphics g) {
    }
}
