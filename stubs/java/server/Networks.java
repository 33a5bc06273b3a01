// Stand-in (part of the chat server): the other IM networks (MSN, Yahoo!, Google Talk, AIM), which
// are outside sign-in services, and the emoticons. It keeps each account's logins for those
// networks (requests 905/906), signs a user into a network whose login is stored (206, out with
// 302; without 206's field 3 "1" that network's offline contacts are not sent), and lets users
// signed in on a network reach each other by that network's id. It also
// serves the emoticon set, whose pictures it draws itself, and keeps each user's session status
// (913).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import unnamed.ChatRoom;

public class Networks implements ChatServer.Handler {

    /** By network: its name, its service code in 206/302, its chat imType in 500, its first login field in 905/906. */
    static final String[] NAMES = { "MSN", "Yahoo!", "Google Talk", "AIM" };
    static final int[] SERVICE = { 2, 4, 6, 3 }, IM_TYPE = { 4, 6, 8, 5 }, FIELD = { 15, 18, 24, 21 };
    /** The emoticons: their texts and their names. */
    static final String[] FACES = { ":)", ":(", ";)", ":D", ":P", ":O", ":|", "B)", ":*", ":@", ":$", ":'(" };
    static final String[] FACE_NAMES = { "smile", "sad", "wink", "grin", "tongue", "surprised", "straight", "cool", "kiss", "angry", "blush", "cry" };

    private final ChatServer server;
    /** Each account's logins: username -> by network {id, password}, null when none is stored. */
    private final Map<String, String[][]> logins = new ConcurrentHashMap<>();
    /** The networks each session is signed in on. */
    private final Map<Session, boolean[]> on = new ConcurrentHashMap<>();
    /** By user: the networks last signed in to without their offline contacts (206's field 3 not "1"). */
    private final Map<String, boolean[]> hidden = new ConcurrentHashMap<>();
    /** Each user's session status (913). */
    public final Map<String, String> status = new ConcurrentHashMap<>();
    /** How many emoticon pictures were sent. */
    public int picturesSent;
    /** Run after a session signs in or out of a network, so its contacts can see the change. */
    public final List<Consumer<Session>> onChange = new ArrayList<>();

    Networks(ChatServer server) {
        this.server = server;
        server.signIn.onLogin.add(s -> s.reply(910, 1, String.join(" ", FACES), 2, String.join(" ", FACE_NAMES)));
        // leaving the chat server signs the user out of the networks too
        server.signIn.onLogout.add(s -> {
            if (on.remove(s) != null)
                onChange.forEach(c -> c.accept(s));
        });
    }

    public boolean handle(Session s, ChatRoom p) throws Exception {
        if (p.type == 200) {
            // before the sign-in's reply: which networks have logins, for the client's login steps
            Account a;
            synchronized (server.accounts) {
                a = server.accounts.get(Accounts.lower(p.getField((short) 1)));
            }
            if (a != null && a.password.equals(p.getField((short) 2))) {
                on.put(s, new boolean[4]);
                s.send(states(907, a.username, s));
            }
            return false;
        }
        if (p.type != 206 && p.type != 302 && (p.type < 900 || p.type > 999))
            return false;
        if (!s.signedIn(p))
            return true;
        String[][] mine = logins.computeIfAbsent(s.user.username, u -> new String[4][]);
        String message = "Your IM logins are saved.";
        switch (p.type) {
        case 206:
        case 302:
            int n = 0;
            while (n < 3 && !String.valueOf(SERVICE[n]).equals(p.getField((short) 1)))
                n++;
            if (mine[n] == null) {
                s.error(p.type, "No " + NAMES[n] + " login is stored: add it under Other IM.");
                return true;
            }
            message = mine[n][0] + (p.type == 206 ? " is signed in to " : " is signed out of ") + NAMES[n] + ".";
            ChatServer.outside(NAMES[n], message);
            hidden.computeIfAbsent(s.user.username, u -> new boolean[4])[n] = !"1".equals(p.getField((short) 3));
            signIn(s, n, p.type == 206);
            break;
        case 906:
            for (int i = 0; i < 4; i++) {
                List<?> id = p.getFields((short) FIELD[i]), password = p.getFields((short) (FIELD[i] + 1));
                if (id.isEmpty())
                    continue;
                // the client adds each edit's fields after the earlier ones: the last are the newest
                String last = (String) id.get(id.size() - 1);
                mine[i] = last.isEmpty() ? null : new String[] { last, (String) password.get(password.size() - 1) };
                if (mine[i] == null) {
                    signIn(s, i, false);
                    message = "Your " + NAMES[i] + " login is removed.";
                }
            }
            break;
        case 911:
            int k = List.of(FACE_NAMES).indexOf(p.getField((short) 1));
            if (k < 0) {
                s.error(p.type, "There is no emoticon " + p.getField((short) 1) + ".");
                return true;
            }
            picturesSent++;
            s.reply(911, 1, FACE_NAMES[k], 2, picture(k, Math.max(8, Math.min(64, Integer.parseInt(p.getField((short) 2))))));
            return true;
        case 913:
            status.put(s.user.username, p.getField((short) 1));
            s.reply(913);
            return true;
        default:
            if (p.type != 905)
                return false;
        }
        s.send(states(p.type, s.user.username, s, 1, p.getField((short) 1), 2, message));
        return true;
    }

    private void signIn(Session s, int n, boolean in) {
        on.computeIfAbsent(s, x -> new boolean[4])[n] = in;
        onChange.forEach(c -> c.accept(s));
    }

    /** A packet of the stored logins (15-26), the services with logins (30) and those signed in (31). */
    private ChatRoom states(int type, String username, Session s, Object... first) {
        List<Object> fields = new ArrayList<>(Arrays.asList(first));
        String[][] mine = logins.getOrDefault(username, new String[4][]);
        boolean[] in = on.getOrDefault(s, new boolean[4]);
        for (int i = 0; i < 4; i++) {
            if (mine[i] != null)
                fields.addAll(List.of(FIELD[i], mine[i][0], FIELD[i] + 1, mine[i][1], 30, String.valueOf(SERVICE[i])));
            if (in[i])
                fields.addAll(List.of(31, String.valueOf(SERVICE[i])));
        }
        return Session.packet(type, fields.toArray());
    }

    /** The signed-in session of the user whose login on this network (chat imType 4, 6, 8 or 5) has this id. */
    public Session session(int imType, String id) {
        for (Session s : server.online.values())
            if (id != null && id.equalsIgnoreCase(id(s, imType)))
                return s;
        return null;
    }

    /** This session's id on the network of chat imType, or null while it is not signed in there. */
    public String id(Session s, int imType) {
        int n = 0;
        while (n < 4 && IM_TYPE[n] != imType)
            n++;
        String[][] mine = s.user == null ? null : logins.get(s.user.username);
        return n < 4 && mine != null && mine[n] != null && on.getOrDefault(s, new boolean[4])[n] ? mine[n][0] : null;
    }

    /** A chat line (request 500) on a network: to the user signed in there under the recipient's id, from the sender's id there. */
    void relay(Session s, ChatRoom p) {
        int imType = p.getValue((short) 1), n = 0;
        while (IM_TYPE[n] != imType)
            n++;
        String from = id(s, imType), to = p.getField((short) 2);
        Session t = session(imType, to);
        if (from == null) {
            s.error(p.type, "You are not signed in to " + NAMES[n] + ".");
        } else if (t == null) {
            s.error(p.type, to + " is not signed in to " + NAMES[n] + ".");
        } else {
            t.send(Session.packet(501, 1, imType, 2, from, 3, -1, 4, p.getField((short) 4), 6, p.getValue((short) 6), 7, 1, 8, from));
            s.reply(500);
        }
    }

    /** Whether this contact (push 421) is not sent to the session: offline (99) on the chat server (10) and on a network (11-14) it signed in to without offline contacts. */
    public boolean hides(Session s, ChatRoom contact) {
        boolean[] in = on.getOrDefault(s, new boolean[4]), hide = hidden.getOrDefault(s.user.username, new boolean[4]);
        for (int i = 0; i < 4; i++)
            if (in[i] && hide[i] && contact.getValue((short) (11 + i)) == 99 && contact.getValue((short) 10) == 99)
                return true;
        return false;
    }

    /** A contact's presence on a network: 1 while a user with that id is signed in there, else 99. */
    public int presence(int imType, String id) {
        return session(imType, id) != null ? 1 : 99;
    }

    /** Emoticon k drawn size pixels wide, as PNG bytes. */
    private static byte[] picture(int k, int size) throws Exception {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float u = size / 12f;
        g.setColor(k == 7 ? new Color(255, 170, 0) : k == 9 ? new Color(240, 80, 60) : Color.YELLOW);
        g.fillOval(0, 0, size - 1, size - 1);
        g.setColor(Color.BLACK);
        g.drawOval(0, 0, size - 1, size - 1);
        if (k == 7) {
            g.fillRect(Math.round(2 * u), Math.round(3 * u), Math.round(8 * u), Math.round(2 * u));
        } else {
            g.fillOval(Math.round(3 * u), Math.round(3 * u), Math.round(2 * u), Math.round(2 * u));
            if (k == 2)
                g.drawLine(Math.round(7 * u), Math.round(4 * u), Math.round(9 * u), Math.round(4 * u));
            else
                g.fillOval(Math.round(7 * u), Math.round(3 * u), Math.round(2 * u), Math.round(2 * u));
        }
        int x = Math.round(3 * u), y = Math.round(6 * u), w = Math.round(6 * u), h = Math.round(3 * u);
        switch (k) {
        case 1:
        case 9:
        case 11:
            g.drawArc(x, y + h / 2, w, h, 0, 180);
            if (k == 11) {
                g.setColor(Color.BLUE);
                g.fillOval(Math.round(2 * u), Math.round(5 * u), Math.round(2 * u), Math.round(3 * u));
            }
            break;
        case 3:
            g.fillArc(x, y - h / 2, w, h * 2, 180, 180);
            break;
        case 4:
            g.drawLine(x, y + h / 2, x + w, y + h / 2);
            g.setColor(Color.RED);
            g.fillOval(x + w / 2, y + h / 2, w / 2, h);
            break;
        case 5:
        case 8:
            g.setColor(k == 8 ? Color.MAGENTA : Color.BLACK);
            g.drawOval(x + w / 4, y, w / 2, h);
            break;
        case 6:
            g.drawLine(x, y + h / 2, x + w, y + h / 2);
            break;
        default:
            g.drawArc(x, y - h / 2, w, h, 180, 180);
            if (k == 10) {
                g.setColor(Color.PINK);
                g.fillOval(Math.round(u), Math.round(6 * u), Math.round(2 * u), Math.round(2 * u));
                g.fillOval(Math.round(9 * u), Math.round(6 * u), Math.round(2 * u), Math.round(2 * u));
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
