package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One open chat: type 1 private, 2 group chat, 3 chat room.
 */
public class SettingsStore {

    private int chatType;
    private int imType;
    private int contactId;
    private String recipient;
    private String username;
    private String roomName;
    private Vector lines = new Vector();

    public SettingsStore(int chatType, int imType, int contactId, String recipient, String username, String roomName) {
        this.chatType = chatType;
        this.imType = imType;
        this.contactId = contactId;
        this.recipient = recipient;
        this.username = username;
        this.roomName = roomName;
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

    public void addMessage(int kind, String sender, String text, Vector formatted, short type) {
    }

    public boolean moveUp() {
        return false;
    }

    public boolean moveDown() {
        return false;
    }

    public void paint(Graphics g) {
    }
}
