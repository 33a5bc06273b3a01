// Stand-in (part of the chat server): the connection test, accounts, signing up and in,
// activation, forgotten details, help and signing out.
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.ChatRoom;

/**
 * Answers the account requests by packet type and returns false for any other type, so the
 * dispatcher moves on to the next handler. Sign-in looks up the trimmed, lower-cased username,
 * checks the password, records the session under that username in the online map, replies with the
 * profile and then runs each onLogin hook. Sign-up, activation and resending share a four-digit
 * code (1000 + nextInt(9000), so 1000 to 9999) printed through outside. Every read and write of
 * the accounts map holds its lock.
 */
public class Accounts implements ChatServer.Handler {

    private final ChatServer server;
    private final SecureRandom random = new SecureRandom();
    /** What other parts send a user right after signing in (the contact list, ...). */
    public final List<Consumer<Session>> onLogin = new ArrayList<>();
    /** What other parts do when a signed-in user leaves (presence, ...). */
    public final List<Consumer<Session>> onLogout = new ArrayList<>();

    Accounts(ChatServer server) {
        this.server = server;
    }

    public boolean handle(Session s, ChatRoom p) {
        switch (p.type) {
        case 2:
            s.reply(2);
            return true;
        case 200:
            login(s, p);
            return true;
        case 201:
            register(s, p);
            return true;
        case 202:
            forgot(s, p);
            return true;
        case 203:
            s.reply(203, 1, help(p.getField((short) 2)), 2, Integer.parseInt(p.getField((short) 2)));
            return true;
        case 204:
            activate(s, p);
            return true;
        case 205:
            resend(s, p);
            return true;
        case 300:
            s.ended();
            s.user = null;
            s.reply(300);
            return true;
        default:
            return false;
        }
    }

    private void login(Session s, ChatRoom p) {
        Account a;
        synchronized (server.accounts) {
            a = server.accounts.get(lower(p.getField((short) 1)));
        }
        if (a == null || !a.password.equals(p.getField((short) 2))) {
            s.error(p.type, "Invalid username or password.");
            return;
        }
        s.user = a;
        s.invisible = p.getValue((short) 3) == 1;
        server.online.put(a.username, s);
        s.reply(200, 1, a.username, 2, a.name, 3, (byte) (a.activated ? 1 : 0), 4, a.mobile, 5, server.announcement,
                6, "page:mail:" + a.username);
        for (Consumer<Session> c : onLogin)
            c.accept(s);
    }

    private void register(Session s, ChatRoom p) {
        String username = lower(p.getField((short) 1));
        String mobile = p.getField((short) 3);
        if (!username.matches("[a-z0-9._]{3,20}")) {
            s.error(p.type, "A username has 3 to 20 letters, digits, dots or underscores.");
            return;
        }
        Account a = new Account(username, p.getField((short) 2), mobile);
        synchronized (server.accounts) {
            if (server.accounts.containsKey(username)) {
                s.error(p.type, "The username " + username + " is already taken.");
                return;
            }
            server.accounts.put(username, a);
        }
        sendCode(a);
        s.reply(201, 1, "Welcome " + username + "! Your account is ready, and the activation code was sent by SMS to " + mobile + ".");
    }

    private void sendCode(Account a) {
        a.code = String.valueOf(1000 + random.nextInt(9000));
        ChatServer.outside("SMS to " + a.mobile, "Your activation code for " + a.username + " is " + a.code);
    }

    private void forgot(Session s, ChatRoom p) {
        String mobile = p.getField((short) 1);
        synchronized (server.accounts) {
            for (Account a : server.accounts.values())
                if (a.mobile != null && a.mobile.equals(mobile)) {
                    ChatServer.outside("SMS to " + mobile, "Your username is " + a.username + " and your password is " + a.password);
                    s.reply(202, 1, "Your username and password were sent by SMS to " + mobile + ".");
                    return;
                }
        }
        s.error(p.type, "No account has the mobile number " + mobile + ".");
    }

    private void activate(Session s, ChatRoom p) {
        if (!s.signedIn(p))
            return;
        if (s.user.activated) {
            s.error(p.type, "Your account is already activated.");
        } else if (s.user.code == null || !s.user.code.equals(p.getField((short) 1))) {
            s.error(p.type, "The code " + p.getField((short) 1) + " is not the one sent to " + s.user.mobile + ".");
        } else {
            s.user.activated = true;
            s.reply(204, 1, "Your account " + s.user.username + " is activated.");
        }
    }

    private void resend(Session s, ChatRoom p) {
        if (!s.signedIn(p))
            return;
        String mobile = p.getField((short) 1);
        if (mobile != null && mobile.length() > 0)
            s.user.mobile = mobile;
        sendCode(s.user);
        s.reply(205, 1, "A new activation code was sent by SMS to " + s.user.mobile + ".", 2, s.user.mobile);
    }

    /** Help on topic 1 room search, 2 room creation, 4 calls, 5 registration. */
    private String help(String topic) {
        switch (topic) {
        case "1":
            return "Type a part of a room's name; the rooms whose names contain it are listed, with their members and capacity.";
        case "2":
            return "Give your new room a name no other room has. You own it: you can kick its members.";
        case "4":
            return "Enter the number to call with its country code. The server calls your number first, then connects you.";
        default:
            int users;
            synchronized (server.accounts) {
                users = server.accounts.size();
            }
            return "Choose a username of 3 to 20 letters, digits, dots or underscores, a password, and your mobile number with its country code: "
                    + "the activation code is sent there by SMS. " + users + " users have signed up so far.";
        }
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }
}
