package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The contact list (screen 10): groups with their contacts, the chat-rooms entry and the email
 * entry.
 */
public class HintView {

    private MainCanvas canvas;
    private Vector groups = new Vector();
    private Vector entries = new Vector();
    private int selected;

    public HintView(MainCanvas canvas) {
        this.canvas = canvas;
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

    public void setCollapsed(boolean collapsed, int index) {
    }

    public void refresh(boolean keepSelection) {
    }

    public void selectNext() {
    }

    public void selectPrevious() {
    }

    public void onKey1() {
    }

    public void onKey3() {
    }

    public void onKey7() {
    }

    public void onKey9() {
    }

    public void paint(Graphics g) {
    }
}
