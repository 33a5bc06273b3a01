package unnamed;

/**
 * One entry of the contact list. type: 0 group, 1 contact, 3 the chat-rooms entry, 4 the email
 * entry. status is the presence on this network, the others on the IM networks, presence the
 * best of them; 99 is offline. A group's id is its groupId and its displayName its groupName.
 */
public class Contact {

    public int id;
    public int type;
    public String displayName;
    public String username;
    public String mobileNumber;
    public int groupId;
    public String groupName;
    public int presence = 99;
    public int status = 99;
    public String msnUsername;
    public int msnStatus = 99;
    public String yahooId;
    public int yahooStatus = 99;
    public String gtalkUsername;
    public int gtalkStatus = 99;
    public String aimUsername;
    public int aimStatus = 99;
    public int contactCount;
    public boolean expanded = true;

    public Contact(String displayName, int type, int status, int id) {
        this.displayName = displayName;
        this.type = type;
        this.status = status;
        this.presence = status;
        this.id = id;
    }

    /** Property 57 is the username. */
    public void setProperty(int property, String value) {
        if (property == 57)
            username = value;
    }

    /** A contact without a username on this network. */
    public boolean isExternal() {
        return username == null;
    }

    /** The overall presence: this network's, else the first IM network the contact is on. */
    void updatePresence() {
        int[] all = { status, msnStatus, yahooStatus, gtalkStatus, aimStatus };
        presence = 99;
        for (int i = 0; i < all.length && presence == 99; i++)
            presence = all[i];
    }
}
