package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.rms.RecordStore;

import com.projectgoth.Roshan.Main;

/**
 * The stored login and the connection to the server: a thread that sends the requests the
 * canvas makes, in TCP (one socket, read by a second thread) or HTTP (each request a POST whose
 * answer holds the replies and whatever the server has queued; polled while signed in), as
 * Main.connectionMode says, and turns each reply into what the screens show.
 *
 * Every request is answered by one packet of its own type, or by an error (type 1: field 1 the
 * message, field 2 the request's type). Pushes from the server have types of their own.
 */
public class UserDefaults extends Thread {

    // request types that the canvas's code does not fix
    public static final short ERROR = 1, PING = 2, LOGIN = 200, REGISTER = 201, FORGOT = 202, HELP = 203, LOGOUT = 300;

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

    private Vector queue = new Vector();
    private StreamConnection socket;
    private DataOutputStream out;
    private String session;
    private short cancelled = -1;
    private boolean signedIn;
    private String password;

    public UserDefaults(MainCanvas canvas, Main midlet, HintView contacts, MenuController chats) {
        this.canvas = canvas;
        this.midlet = midlet;
        this.contacts = contacts;
        this.chats = chats;
    }

    /** Reads the stored username and password (record store "Login"). */
    public static void load() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Login", true);
            for (int i = 0; i < 2; i++)
                credentials[i] = rs.getNumRecords() > i ? new String(rs.getRecord(i + 1), "UTF-8") : null;
            if (credentials[1] != null && credentials[1].length() == 0)
                credentials[1] = null;
        } catch (Exception e) {
        } finally {
            MainCanvas.closeStore(rs);
        }
    }

    private static void store(String username, String password) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Login", true);
            String[] values = { username, password == null ? "" : password };
            for (int i = 0; i < 2; i++) {
                byte[] b = values[i].getBytes("UTF-8");
                if (rs.getNumRecords() > i)
                    rs.setRecord(i + 1, b, 0, b.length);
                else
                    rs.addRecord(b, 0, b.length);
            }
        } catch (Exception e) {
        } finally {
            MainCanvas.closeStore(rs);
        }
        load();
    }

    public static boolean hasCredentials() {
        load();
        return credentials[0] != null;
    }

    // ---------------------------------------------------------------- sending

    /** Queues a request; the header blinks until its reply comes. */
    private void send(ChatRoom p) {
        canvas.beginWork();
        synchronized (queue) {
            if (p.type == cancelled)
                cancelled = -1;
            lastType = p.type;
            pending.addElement(new Short(p.type));
            queue.addElement(p);
            queue.notify();
        }
    }

    private void send(short type, short[] ids, String[] values) {
        ChatRoom p = new ChatRoom(type);
        for (int i = 0; i < ids.length; i++)
            if (values[i] != null)
                p.addField(new ProfileField(ids[i], values[i]));
        send(p);
    }

    /** The writer: sends what is queued; over HTTP it also polls while signed in. */
    public void run() {
        while (true) {
            ChatRoom p = null;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try {
                        queue.wait(signedIn && Main.connectionMode == Main.httpMode ? 1500 : 0);
                    } catch (InterruptedException e) {
                    }
                }
                if (!queue.isEmpty()) {
                    p = (ChatRoom) queue.elementAt(0);
                    queue.removeElementAt(0);
                }
            }
            if (p == null && !(signedIn && Main.connectionMode == Main.httpMode))
                continue;
            try {
                if (Main.connectionMode == Main.httpMode)
                    post(p);
                else
                    write(p);
            } catch (Exception e) {
                failed(p, e);
            }
        }
    }

    private void write(ChatRoom p) throws IOException {
        if (socket == null) {
            socket = (StreamConnection) Connector.open("socket://" + ServerConfig.host + ":" + ServerConfig.port);
            out = socket.openDataOutputStream();
            final DataInputStream in = socket.openDataInputStream();
            final StreamConnection mine = socket;
            new Thread() {
                public void run() {
                    try {
                        while (true)
                            receive(ChatRoom.read(in));
                    } catch (Exception e) {
                        if (socket == mine)
                            lost();
                    }
                }
            }.start();
        }
        p.write(out);
        out.flush();
    }

    private void post(ChatRoom p) throws IOException {
        HttpConnection c = (HttpConnection) Connector.open("http://" + ServerConfig.host + ":" + ServerConfig.port + "/");
        try {
            c.setRequestMethod(HttpConnection.POST);
            if (session != null)
                c.setRequestProperty("session", session);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (p != null)
                p.write(new DataOutputStream(body));
            c.setRequestProperty("Content-Length", String.valueOf(body.size()));
            DataOutputStream o = c.openDataOutputStream();
            o.write(body.toByteArray());
            o.close();
            if (c.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException("HTTP " + c.getResponseCode());
            if (c.getHeaderField("session") != null)
                session = c.getHeaderField("session");
            InputStream is = c.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = is.read(buf)) > 0;)
                answer.write(buf, 0, n);
            is.close();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(answer.toByteArray()));
            while (in.available() > 0)
                receive(ChatRoom.read(in));
        } finally {
            c.close();
        }
    }

    /** A request that could not reach the server ends in the error window. */
    private void failed(ChatRoom p, Exception e) {
        close();
        pending.removeAllElements();
        canvas.resetWork();
        if (p != null && p.type == LOGOUT) {
            loggedOut();
            return;
        }
        signedIn = false;
        showError("Could not reach the server " + ServerConfig.host + ":" + ServerConfig.port + " (" + e.getMessage() + ")", -1);
    }

    /** The socket closed under a signed-in user: back to the login screen. */
    private void lost() {
        close();
        pending.removeAllElements();
        canvas.resetWork();
        if (signedIn) {
            signedIn = false;
            showError("The connection to the server was lost.", -1);
        }
    }

    private void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
        socket = null;
        session = null;
    }

    /** The error window over the screen that made the request; parent -1 returns to login. */
    private void showError(String text, int parent) {
        if (parent != -1)
            parent = canvas.chatWindow != null && canvas.getState() == 23 ? canvas.chatWindow.getParentState() : canvas.getState();
        if (parent == 21 || parent == 23)
            parent = 0;
        canvas.showMessageForm(text, 0, "\u062e\u0637\u0623", parent, MainCanvas.currentScreenId, 21);
        canvas.repaint();
    }

    /** Leaving the progress window drops the reply it waits for. */
    public void cancelRequest() {
        synchronized (queue) {
            cancelled = lastType;
            pending.removeElement(new Short(lastType));
        }
        canvas.resetWork();
    }

    private short lastType = -1;
    private Vector pending = new Vector();

    // ---------------------------------------------------------------- replies

    private void receive(ChatRoom p) {
        short type = p.type == ERROR ? (short) p.getValue((short) 2) : p.type;
        if (pending.removeElement(new Short(type)))
            canvas.endWork();
        if (cancelled != -1 && type == cancelled) {
            cancelled = -1;
            return;
        }
        if (p.type == ERROR) {
            if (type == LOGIN)
                signedIn = false;
            showError(p.getField((short) 1), 0);
            return;
        }
        handle(p);
        canvas.repaint();
    }

    /** What each reply or push does on screen. */
    private void handle(ChatRoom p) {
        switch (p.type) {
        case PING:
            // a custom server that answered is kept for the next start
            if (MainCanvas.currentScreenId == 13) {
                MainCanvas.saveServerSetting(1, ServerConfig.host);
                MainCanvas.saveServerSetting(2, ServerConfig.port);
            }
            MainCanvas.currentScreenId = 43;
            canvas.setState(0);
            break;
        case LOGIN:
            signedIn = true;
            account[0] = p.getField((short) 1);
            profile[0] = p.getField((short) 2);
            MainCanvas.accountActivated = p.getValue((short) 3) == 1;
            MainCanvas.originNumber = p.getField((short) 4);
            MainCanvas.announcementText = p.getField((short) 5);
            MainCanvas.currentUserName = p.getField((short) 6);
            store(account[0], MainCanvas.readSetting(1) == 1 ? password : null);
            canvas.setState(0);
            canvas.handleLoginStep(0);
            break;
        case REGISTER:
            canvas.showMessageForm(p.getField((short) 1), 12, "Registration", 0, MainCanvas.currentScreenId, 20);
            break;
        case FORGOT:
            canvas.showMessageForm(p.getField((short) 1), 16, "Forgot Details", 0, MainCanvas.currentScreenId, 20);
            break;
        case HELP: {
            int topic = p.getValue((short) 2);
            int screen = topic == 4 ? 18 : topic == 5 ? 36 : topic == 2 ? 12 : 35;
            if (canvas.currentChat != null)
                canvas.currentChat.previousScreen = MainCanvas.currentScreenId;
            canvas.secondaryScreen = new FormScreen("Help", screen, p.getField((short) 1));
            MainCanvas.currentScreenId = screen;
            canvas.setState(0);
            break;
        }
        case 204:
            MainCanvas.accountActivated = true;
            canvas.showMessageForm(p.getField((short) 1), 18, "Authenticate Account", 0, MainCanvas.currentScreenId, 20);
            break;
        case 205:
            MainCanvas.originNumber = p.getField((short) 2);
            canvas.showMessageForm(p.getField((short) 1), 16, "Resend Code", 0, 41, 20);
            break;
        case LOGOUT:
            loggedOut();
            break;
        default:
            break;
        }
    }

    private void loggedOut() {
        signedIn = false;
        close();
        chats.closeAll();
        account[0] = null;
        MainCanvas.currentScreenId = 15;
        canvas.setState(0);
        canvas.repaint();
    }

    // ---------------------------------------------------------------- requests

    private void request(short type, short[] ids, String[] values) {
        send(type, ids, values);
    }

    public void sendCommand(short type) {
        request(type, new short[0], new String[0]);
    }

    public void sendCommand(short type, int service, int value, boolean invisible) {
    }

    public void sendRequest(short type, String text) {
        request(type, new short[] { 1 }, new String[] { text });
    }

    public void sendIdRequest(short type, int id) {
        request(type, new short[] { 1 }, new String[] { String.valueOf(id) });
    }

    public void sendPacket(short type, String link, String post) {
    }

    public void login(String username, String password) {
        this.password = password;
        ChatRoom p = new ChatRoom(LOGIN);
        p.addField(new ProfileField((short) 1, username));
        p.addField(new ProfileField((short) 2, password));
        p.addField(new ProfileField((short) 3, (byte) MainCanvas.readSetting(13)));
        send(p);
    }

    public void register(String username, String password, String mobileNumber) {
        request(REGISTER, new short[] { 1, 2, 3 }, new String[] { username, password, mobileNumber });
    }

    public void requestForgotDetails(String mobileNumber) {
        request(FORGOT, new short[] { 1 }, new String[] { mobileNumber });
    }

    public void requestHelp(int topic) {
        request(HELP, new short[] { 2 }, new String[] { String.valueOf(topic) });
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
