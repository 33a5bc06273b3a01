package unnamed;

import com.projectgoth.Roshan.Main;

/**
 * The stored login and the connection to the server: a thread that sends the requests the
 * canvas makes and turns each reply into what the screens show.
 */
public class UserDefaults extends Thread {

    /** The stored username and password. */
    public static String[] credentials = new String[2];
    /** account[0]: the signed-in username. */
    public static String[] account = new String[1];
    /** profile[0]: the user's name. */
    public static String[] profile = new String[1];

    private MainCanvas canvas;
    private Main midlet;
    private HintView contacts;
    private MenuController chats;

    public UserDefaults(MainCanvas canvas, Main midlet, HintView contacts, MenuController chats) {
        this.canvas = canvas;
        this.midlet = midlet;
        this.contacts = contacts;
        this.chats = chats;
    }

    public static void load() {
    }

    public static boolean hasCredentials() {
        load();
        return credentials[0] != null;
    }

    public void run() {
    }

    public void cancelRequest() {
    }

    public void sendCommand(short type) {
    }

    public void sendCommand(short type, int service, int value, boolean invisible) {
    }

    public void sendRequest(short type, String text) {
    }

    public void sendIdRequest(short type, int id) {
    }

    public void sendPacket(short type, String link, String post) {
    }

    public void login(String username, String password) {
    }

    public void register(String username, String password, String mobileNumber) {
    }

    public void requestForgotDetails(String mobileNumber) {
    }

    public void requestHelp(int topic) {
    }

    public void requestPage(byte kind, String name) {
    }

    public void requestBlockList() {
    }

    public void requestChatRooms(String search, int page, String recent) {
    }

    public void setBlocked(String username, boolean blocked) {
    }

    public void setPresence(int presence) {
    }

    public void addGroup(String name) {
    }

    public void renameGroup(String name, int groupId) {
    }

    public void moveContact(int contactId, int groupId) {
    }

    public void addContact(String username, String mobileNumber, String displayName, String msnId, String yahooId, String gtalkId, String aimId, int groupId, boolean publishNumber) {
    }

    public void acceptContact(String username, boolean addBack, boolean publishNumber, int groupId) {
    }

    public void updateContact(String displayName, String mobileNumber, String username, String msnId, String yahooId, String aimId, String gtalkId, int contactId, int groupId) {
    }

    public void sendMessage(short imType, String to, int contactId, String text, byte[] picture, short messageType) {
    }

    public void sendRoomMessage(short imType, String room, String text, int chatType, byte[] picture, short messageType) {
    }

    public void kickUser(String username, String room) {
    }

    public void inviteToRoom(String chatWith, String username, String room) {
    }

    public void inviteFriend(String mobileNumber, String displayName) {
    }

    public void placeCall(String origin, String destination, int confirm) {
    }

    public void saveImSettings() {
    }

    public void uploadPhoto(short kind, byte[] picture, short service) {
    }
}
