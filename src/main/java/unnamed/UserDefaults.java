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
import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Manager;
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

    // request and reply types
    public static final short ERROR = 1, PING = 2, LOGIN = 200, REGISTER = 201, FORGOT = 202, HELP = 203, LOGOUT = 300;

    /** The stored username and password. */
    public static String[] credentials = new String[2];
    /** account[0]: the signed-in username. */
    public static String[] account = new String[1];
    /** profile[0]: the user's name. */
    public static String[] profile = new String[1];

    private MainCanvas canvas;
    private HintView contacts;
    private MenuController chats;

    private Vector queue = new Vector();
    private StreamConnection socket;
    private String socketAddress;
    private DataOutputStream out;
    private String session;
    private short cancelled = -1;
    private boolean signedIn;
    private String password;

    public UserDefaults(MainCanvas canvas, Main midlet, HintView contacts, MenuController chats) {
        this.canvas = canvas;
        this.contacts = contacts;
        this.chats = chats;
    }

    /** Reads the stored username and password (record store "Login"). */
    public static void load() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Login", true);
            for (int i = 0; i < 2; i++)
                credentials[i] = rs.getNumRecords() > i && rs.getRecord(i + 1) != null ? new String(rs.getRecord(i + 1), "UTF-8") : null;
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
        String address = "socket://" + ServerConfig.host + ":" + ServerConfig.port;
        // another server chosen on screen 13 gets a socket of its own
        if (socket != null && !address.equals(socketAddress))
            close();
        if (socket == null) {
            socket = (StreamConnection) Connector.open(address);
            socketAddress = address;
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
        // signed out, Back returns to the screen the user was on
        showError("Could not reach the server " + ServerConfig.host + ":" + ServerConfig.port + " (" + e.getMessage() + ")", signedIn ? -1 : 0);
        signedIn = false;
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
            parent = canvas.progressWindow != null && canvas.getState() == 23 ? canvas.progressWindow.getParentState() : canvas.getState();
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
    /** The rooms (pushes 701) of the room list that comes next. */
    private Vector rooms = new Vector();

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
            MainCanvas.emailLink = p.getField((short) 6);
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
            if (canvas.currentForm != null)
                canvas.currentForm.previousScreen = MainCanvas.currentScreenId;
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
        case 419:
            // the contact list follows, and the requests still waiting
            contacts.clear();
            canvas.pendingRequests.removeAllElements();
            break;
        case 420:
            contacts.putGroup(p.getValue((short) 1), p.getField((short) 2));
            break;
        case 421:
            contacts.putContact(contact(p));
            break;
        case 422:
            // field 2: 1 a contact, 0 a group
            contacts.remove(p.getValue((short) 2), p.getValue((short) 1));
            break;
        case 425:
            // a contact request; paint opens screen 8 over the list or a chat
            canvas.pendingRequests.addElement(new String[] { p.getField((short) 1), p.getField((short) 2) });
            break;
        case 702:
            // a room's or group chat's line (7 its chat type, 9 its id, 8 its tab's name)
        case 501: {
            // a chat line: its tab opens, or the line joins the open one
            SettingsStore chat = p.type == 702 ? chats.openRoom(p.getValue((short) 7), p.getField((short) 9), p.getField((short) 8), false)
                    : chats.findOrAddChat(p.getValue((short) 1), p.getField((short) 2), p.getValue((short) 3), p.getField((short) 8));
            String text = p.getField((short) 4) == null ? "" : p.getField((short) 4);
            chat.addMessage(1, p.getField((short) 2), text, canvas.emoticonScreen.format(text), (short) p.getValue((short) 6));
            chat.unread = chat != chats.getChat(chats.getSelectedIndex()) || MainCanvas.currentScreenId != 6;
            if (MainCanvas.readSetting(2) == 1) {
                try {
                    Manager.playTone(76, 150, 80);
                } catch (Exception e) {
                    AlertType.INFO.playSound(canvas.display);
                }
            }
            break;
        }
        case 401:
            canvas.showMessageForm(p.getField((short) 1), 16, "\u0623\u0636\u0641 \u0627\u062a\u0635\u0627\u0644", 0, chats.getSelectedIndex() == -1 ? 10 : 6, 20);
            break;
        case 402:
        case 414:
            // the request on screen 8 is answered
            if (!canvas.pendingRequests.isEmpty())
                canvas.pendingRequests.removeElementAt(0);
        case 706:
        case 403:
        case 404:
        case 405:
        case 406:
        case 407:
        case 408:
        case 409:
            MainCanvas.currentScreenId = chats.getSelectedIndex() == -1 ? 10 : 6;
            canvas.setState(0);
            break;
        case 411:
            if ("1".equals(p.getField((short) 2))) {
                canvas.showMessageForm(p.getField((short) 1) + " can no longer send you messages.", 16, "\u0627\u0645\u0646\u0639\u0647 \u0645\u0646 \u0627\u0644\u0645\u062d\u0627\u062f\u062b\u0629 \u0645\u0639\u0643", 0, MainCanvas.currentScreenId, 20);
                break;
            }
        case 412: {
            // the block list (state 34), again after an unblock
            Vector users = p.getFields((short) 3);
            String title = "\u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u0645\u0645\u0646\u0648\u0639\u064a\u0646";
            if (users.isEmpty()) {
                canvas.showMessageForm("Your block list is empty.", 19, title, 0, MainCanvas.currentScreenId, 20);
                break;
            }
            canvas.currentMenu = new MenuForm(canvas, 34, title, 3);
            for (int i = 0; i < users.size(); i++)
                canvas.currentMenu.addItem(-1, (String) users.elementAt(i), (byte) 1, null, -1);
            canvas.setState(34);
            break;
        }
        case 907:
        case 206:
        case 302:
        case 906:
            imStates(p);
            // 907 comes before the sign-in's reply: the networks with stored logins, for the login steps
            if (p.type == 907)
                break;
            if (p.type == 906 && canvas.connectPhase == 0) {
                canvas.handleLoginStep(3);
            } else if (p.type == 206 && canvas.connectPhase == 1) {
                // the login steps go on with the next network
                canvas.networkType++;
                canvas.connectToService();
            } else {
                if (p.type == 906)
                    MainCanvas.currentScreenId = 10;
                canvas.showAccountMenu();
                canvas.showMessageForm(p.getField((short) 2), 43, canvas.getServiceName(), 24, MainCanvas.currentScreenId, 20);
            }
            break;
        case 905: {
            // the stored logins fill screen 22 of the network chosen
            imStates(p);
            int n = canvas.networkType;
            short id = (short) (n == 85 ? 15 : n == 86 ? 18 : n == 88 ? 21 : 24);
            canvas.currentForm = new FormScreen(n == 85 ? "MSN Setup" : n == 86 ? "Yahoo! Setup" : n == 88 ? "AIM Setup" : "Gtalk Setup", 22, canvas.getServiceName());
            canvas.currentForm.setCredentials(p.getField(id), p.getField((short) (id + 1)));
            MainCanvas.currentScreenId = 22;
            canvas.setState(0);
            break;
        }
        case 910: {
            // the emoticon set: pictures missing from the cache are fetched
            canvas.splitWords(p.getField((short) 1), p.getField((short) 2));
            Vector missing = canvas.emoticonScreen.load();
            for (int i = 0; i < missing.size(); i++)
                request((short) 911, new short[] { 1, 2 }, new String[] { (String) missing.elementAt(i), String.valueOf(MainCanvas.emoticonSize) });
            canvas.setSessionStatus(System.getProperty("microedition.platform"));
            break;
        }
        case 911:
            canvas.emoticonScreen.store(p.getField((short) 1), p.find((short) 2).data);
            break;
        case 920: {
            // the server's own items, after sign-in: each item's 1 list (0 the room list, 3 a room's
            // options, else the imType of a private chat's options), 2 label, 3 link and 4 value
            Vector[] lists = { MainCanvas.chatRoomItems, MainCanvas.privateChatItems, new Vector(), MainCanvas.roomChatItems, MainCanvas.msnChatItems,
                    MainCanvas.aimChatItems, MainCanvas.yahooChatItems, new Vector(), MainCanvas.gtalkChatItems };
            Vector listIndexes = p.getFields((short) 1), labels = p.getFields((short) 2), links = p.getFields((short) 3), values = p.getFields((short) 4);
            for (int i = 0; i < lists.length; i++)
                lists[i].removeAllElements();
            for (int i = 0; i < listIndexes.size(); i++)
                lists[Integer.parseInt((String) listIndexes.elementAt(i))].addElement(new ListItem((String) labels.elementAt(i), (String) links.elementAt(i),
                        Integer.parseInt((String) values.elementAt(i))));
            break;
        }
        case 800: {
            // a page's link, kept in the static its menu item checks before asking again
            String link = p.getField((short) 2);
            int kind = p.getValue((short) 1);
            if (kind == 1)
                MainCanvas.myFilesLink = link;
            else if (kind == 3)
                MainCanvas.profileLink = link;
            else if (kind == 4)
                MainCanvas.accountLink = link;
            else if (kind == 5)
                MainCanvas.friendsLink = link;
            else if (kind == 6)
                MainCanvas.sendFromFilesLink = link;
            canvas.openPage(link, null, 48);
            break;
        }
        case 801:
            ChatController.imageLoaded(p.getField((short) 1), p.find((short) 2).data);
            break;
        case 802:
            // the upload is in: the user's files page shows it
            canvas.openPage(p.getField((short) 1), null, 48);
            break;
        case 803:
            // a received file: field 4 its text, field 5 its page
            canvas.pushScreen(p);
            break;
        case 998: {
            byte[] page = p.find((short) 1).data;
            canvas.dispatchData(page, 0, page.length);
            break;
        }
        case 500:
            // the SMS (imType 2) or email (9) went out
            if (p.getValue((short) 1) == 2 || p.getValue((short) 1) == 9)
                canvas.showMessageForm(p.getField((short) 4), 16, p.getValue((short) 1) == 2 ? "SMS" : "Email", 0, MainCanvas.currentScreenId, 20);
            break;
        case 600:
            if (p.getValue((short) 4) == 1) {
                // what the call will do; its confirmation (inputFlow 29) places it
                MainCanvas.tempText = p.getField((short) 2);
                MainCanvas.lastMessage = p.getField((short) 3);
                canvas.confirmDialog = new MenuForm(canvas, 22, "\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646", 0);
                canvas.confirmDialog.setText(p.getField((short) 1));
                MainCanvas.inputFlow = 29;
                canvas.setState(22);
            } else
                canvas.showMessageForm(p.getField((short) 1), 16, "\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646", 0, 10, 20);
            break;
        case 601:
            canvas.showMessageForm(p.getField((short) 1), 16, "\u0623\u062f\u0639\u0648 \u0635\u062f\u064a\u0642\u0627", 0, 10, 20);
            break;
        case 701:
            // a room of the list that follows: 1 name, 3 capacity, 4 members
            rooms.addElement(p);
            break;
        case 700:
            MainCanvas.currentScreenId = 10;
            if (p.getValue((short) 3) == 1) {
                // the first listing, the recent rooms first, is kept for showChatRoomList
                canvas.chatRooms = rooms;
                canvas.showChatRoomList();
                break;
            }
            // a page of all rooms or of a search, with the server's next (4) and previous (5) page items
            canvas.currentMenu = new MenuForm(canvas, 7, "\u063a\u0631\u0641 \u0627\u0644\u062f\u0631\u062f\u0634\u0629", 0);
            for (int i = 0; i < rooms.size(); i++) {
                ChatRoom r = (ChatRoom) rooms.elementAt(i);
                canvas.currentMenu.addItem(40, r.getField((short) 1), (byte) 1, "(" + r.getValue((short) 4) + "/" + r.getValue((short) 3) + ")", -1);
            }
            for (short id = 4; id <= 5; id++)
                if (p.getField(id) != null)
                    canvas.currentMenu.addItem(-1, p.getField(id), (byte) 1, null, id);
            canvas.setState(7);
            break;
        case 703:
        case 705:
        case 708:
        case 750: {
            // a room (chat type 3) or group chat (2) opens as a tab, shown when the user asked
            // for it (a push 750 opens it in the background); field 4 is its first line
            SettingsStore chat = chats.openRoom(p.getValue((short) 7), p.getField((short) 9), p.getField((short) 8), p.type != 750);
            if (p.getField((short) 4) != null)
                chat.addMessage(1, chat.title, p.getField((short) 4), null, (short) 1);
            chat.unread = p.type == 750;
            if (p.type == 705)
                canvas.addRecentEntry(chat.getRoomName());
            if (p.type != 750)
                canvas.setState(0);
            break;
        }
        case 704:
        case 751:
        case 753:
            // the user left the room or group chat, or was kicked out of it (751): its tab closes
            chats.close(p.getValue((short) 7), p.getField((short) 9));
            if (p.type == 751)
                canvas.showMessageForm(p.getField((short) 4), 16, p.getField((short) 9), 0, MainCanvas.currentScreenId, 20);
            else
                canvas.setState(0);
            break;
        case 707:
        case 754: {
            // the other members, as the menu the inputFlow asks for: 39 kick (30), 41 private chat
            // (31), 42 add as contact (35), 40 view profile and 44 a name for the message (33)
            int c = MainCanvas.inputFlow, state = c == 39 ? 30 : c == 41 ? 31 : c == 42 ? 35 : 33;
            Vector members = p.getFields((short) 1);
            canvas.currentMenu = new MenuForm(canvas, state, p.getField((short) 8), 29);
            if (state == 31)
                canvas.currentMenu.addItem(-1, "Enter Username", (byte) 1, null, -1);
            for (int i = 0; i < members.size(); i++)
                canvas.currentMenu.addItem(-1, (String) members.elementAt(i), (byte) 1, null, -1);
            canvas.setState(state);
            break;
        }
        default:
            break;
        }
    }

    /** A contact of push 421: 1 id, 2 group, 3 display name, 4-9 username, mobile, MSN, Yahoo!, Gtalk, AIM ids, 10-14 their presences. */
    private static Contact contact(ChatRoom p) {
        Contact c = new Contact(p.getField((short) 3), 1, status(p, 10), p.getValue((short) 1));
        c.groupId = p.getValue((short) 2);
        c.username = p.getField((short) 4);
        c.mobileNumber = p.getField((short) 5);
        c.msnUsername = p.getField((short) 6);
        c.yahooId = p.getField((short) 7);
        c.gtalkUsername = p.getField((short) 8);
        c.aimUsername = p.getField((short) 9);
        c.msnStatus = status(p, 11);
        c.yahooStatus = status(p, 12);
        c.gtalkStatus = status(p, 13);
        c.aimStatus = status(p, 14);
        c.updatePresence();
        return c;
    }

    private static int status(ChatRoom p, int id) {
        int v = p.getValue((short) id);
        return v == -1 ? 99 : v;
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

    /** IM sign-in (206) or sign-out (302): 1 the network's service code (MSN 2, Yahoo! 4, Google Talk 6, AIM 3), 2 the value, 3 the show-offline flag. */
    public void sendCommand(short type, int service, int value, boolean showOffline) {
        // the network tried, which the login steps go on from (85-88)
        canvas.networkType = 85 + "2463".indexOf(String.valueOf(service));
        request(type, new short[] { 1, 2, 3 }, new String[] { String.valueOf(service), String.valueOf(value), showOffline ? "1" : "0" });
    }

    /** The IM states in a reply: field 30 the services with stored logins, 31 those signed in. */
    private void imStates(ChatRoom p) {
        Vector stored = p.getFields((short) 30), on = p.getFields((short) 31);
        MainCanvas.msnLoginStored = stored.contains("2");
        MainCanvas.yahooLoginStored = stored.contains("4");
        MainCanvas.gtalkLoginStored = stored.contains("6");
        MainCanvas.aimLoginStored = stored.contains("3");
        MainCanvas.msnEnabled = on.contains("2");
        MainCanvas.yahooEnabled = on.contains("4");
        MainCanvas.gtalkEnabled = on.contains("6");
        MainCanvas.aimEnabled = on.contains("3");
        // the stored logins (15-26) are kept, except at sign-in, where Add/Edit IM asks for them (905)
        canvas.imLogins = p.type == 907 ? null : p;
    }

    public void sendRequest(short type, String text) {
        request(type, new short[] { 1 }, new String[] { text });
    }

    public void sendIdRequest(short type, int id) {
        request(type, new short[] { 1 }, new String[] { String.valueOf(id) });
    }

    /** A page (998) or a page's picture (801): field 1 the link, 2 the post data. */
    public void sendPacket(short type, String link, String post) {
        request(type, new short[] { 1, 2 }, new String[] { link, post });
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

    /** The link of a page: 1 my files, 2 a user's profile, 3 my profile, 4 my account, 5 friends, 6 files to send. */
    public void requestPage(byte kind, String name) {
        ChatRoom p = new ChatRoom((short) 800);
        p.addField(new ProfileField((short) 1, kind));
        if (name != null)
            p.addField(new ProfileField((short) 2, name));
        send(p);
    }

    public void requestBlockList() {
        sendCommand((short) 412);
    }

    /** Request 700: 1 the search, 2 the page (-1 the first), 3 the recent rooms ("a;b;"), for the first listing. */
    public void requestChatRooms(String search, int page, String recent) {
        rooms = new Vector();
        request((short) 700, new short[] { 1, 2, 3 }, new String[] { search, String.valueOf(page), recent });
    }

    public void setBlocked(String username, boolean blocked) {
        request((short) 411, new short[] { 1, 2 }, new String[] { username, blocked ? "1" : "0" });
    }

    public void setPresence(int presence) {
        sendIdRequest((short) 408, presence);
    }

    public void addGroup(String name) {
        sendRequest((short) 405, name);
    }

    public void renameGroup(String name, int groupId) {
        request((short) 407, new short[] { 1, 2 }, new String[] { name, String.valueOf(groupId) });
    }

    public void moveContact(int contactId, int groupId) {
        request((short) 404, new short[] { 1, 2 }, new String[] { String.valueOf(contactId), String.valueOf(groupId) });
    }

    // fields 1-7 of requests 401 and 403: display name, mobile number, username, MSN, Yahoo!, AIM, Gtalk
    private static final short[] CONTACT_FIELDS = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    public void addContact(String displayName, String mobileNumber, String username, String aimId, String msnId, String yahooId, String gtalkId, int groupId, boolean publishNumber) {
        request((short) 401, CONTACT_FIELDS, new String[] { displayName, mobileNumber, username, msnId, yahooId, aimId, gtalkId, String.valueOf(groupId), publishNumber ? "1" : "0" });
    }

    public void acceptContact(String username, boolean addBack, boolean publishNumber, int groupId) {
        request((short) 402, new short[] { 1, 2, 3, 4 }, new String[] { username, addBack ? "1" : "0", publishNumber ? "1" : "0", String.valueOf(groupId) });
    }

    public void updateContact(String displayName, String mobileNumber, String username, String msnId, String yahooId, String aimId, String gtalkId, int contactId, int groupId) {
        request((short) 403, CONTACT_FIELDS, new String[] { displayName, mobileNumber, username, msnId, yahooId, aimId, gtalkId, String.valueOf(contactId), String.valueOf(groupId) });
    }

    public void sendMessage(short imType, String to, int contactId, String text, byte[] picture, short messageType) {
        message(imType, to, contactId, text, picture, messageType, 1);
    }

    /** Request 500: a line or picture to a user, number, address or room; the server routes it by imType. */
    void message(short imType, String to, int contactId, String text, byte[] picture, short messageType, int chatType) {
        ChatRoom p = new ChatRoom((short) 500);
        p.addField(new ProfileField((short) 1, imType));
        if (to != null)
            p.addField(new ProfileField((short) 2, to));
        p.addField(new ProfileField((short) 3, contactId));
        if (text != null)
            p.addField(new ProfileField((short) 4, text));
        if (picture != null)
            p.addField(new ProfileField((short) 5, picture));
        p.addField(new ProfileField((short) 6, messageType));
        p.addField(new ProfileField((short) 7, chatType));
        send(p);
    }

    public void sendRoomMessage(short imType, String room, String text, int chatType, byte[] picture, short messageType) {
        message(imType, room, -1, text, picture, messageType, chatType);
    }

    public void kickUser(String username, String room) {
        request((short) 706, new short[] { 1, 2 }, new String[] { username, room });
    }

    /** Request 708: from a private chat with chatWith, or into the room; field 4 is the open chat's type. */
    public void inviteToRoom(String chatWith, String username, String room) {
        request((short) 708, new short[] { 1, 2, 3, 4 }, new String[] { chatWith, username, room, String.valueOf(chats.getChat(chats.getSelectedIndex()).getChatType()) });
    }

    public void inviteFriend(String mobileNumber, String displayName) {
        request((short) 601, new short[] { 1, 2 }, new String[] { mobileNumber, displayName });
    }

    /** confirm 1 asks what the call will do, 0 places it. */
    public void placeCall(String origin, String destination, int confirm) {
        ChatRoom p = new ChatRoom((short) 600);
        p.addField(new ProfileField((short) 1, origin));
        p.addField(new ProfileField((short) 2, destination));
        p.addField(new ProfileField((short) 3, confirm));
        send(p);
    }

    /** Sends the IM logins held in imLogins (fields 15-26; an edit's fields follow the earlier ones). */
    public void saveImSettings() {
        canvas.imLogins.type = 906;
        send(canvas.imLogins);
    }

    public void uploadPhoto(short kind, byte[] picture, short service) {
        ChatRoom p = new ChatRoom((short) 802);
        p.addField(new ProfileField((short) 1, kind));
        p.addField(new ProfileField((short) 2, picture));
        p.addField(new ProfileField((short) 3, service));
        send(p);
    }
}
