// Stand-in (part of the chat server): the services that leave the chat network. An SMS or an
// email (request 500 with imType 2 or 9), a phone call through the exchange (600) and an SMS
// invitation (601) are checked against the accounts, then printed as the SMS gateway, the mail
// system or the telephone exchange would send or dial them.
package server;

import unnamed.ChatRoom;

public class Services implements ChatServer.Handler {

    private final ChatServer server;

    Services(ChatServer server) {
        this.server = server;
    }

    public boolean handle(Session s, ChatRoom p) {
        int imType = p.getValue((short) 1);
        if (p.type == 500 && (imType == 2 || imType == 9) || p.type == 600 || p.type == 601) {
            if (!s.signedIn(p))
                return true;
            if (p.type == 601)
                invite(s, p);
            else if (!s.user.activated && imType != 9)
                s.error(p.type, "You need to activate your account first.");
            else if (p.type == 600)
                call(s, p);
            else if (imType == 2)
                sms(s, p);
            else
                email(s, p);
            return true;
        }
        return false;
    }

    private void sms(Session s, ChatRoom p) {
        String number = number(p.getField((short) 2));
        if (number == null) {
            s.error(p.type, "\"" + p.getField((short) 2) + "\" is not a mobile number.");
            return;
        }
        ChatServer.outside("SMS to " + number, s.user.username + ": " + p.getField((short) 4));
        s.reply(500, 1, 2, 4, "Your SMS was sent to " + number + ".");
    }

    private void email(Session s, ChatRoom p) {
        String to = Accounts.lower(p.getField((short) 2));
        Account a;
        synchronized (server.accounts) {
            a = server.accounts.get(to);
        }
        if (a == null) {
            s.error(p.type, "There is no user " + to + ".");
            return;
        }
        ChatServer.outside("Mail to " + a.username, "From " + s.user.username + " (" + s.user.name + "): " + p.getField((short) 4));
        server.pages.mail(a.username, s.user.username, p.getField((short) 4));
        s.reply(500, 1, 9, 4, "Your email was sent to " + a.username + "'s mailbox.");
    }

    /** confirm 1 tells what the call will do; 0 places it. */
    private void call(Session s, ChatRoom p) {
        String origin = number(p.getField((short) 1)), destination = number(p.getField((short) 2));
        if (origin == null || destination == null) {
            s.error(p.type, "\"" + p.getField((short) (origin == null ? 1 : 2)) + "\" is not a phone number.");
            return;
        }
        int confirm = p.getValue((short) 3);
        String text;
        if (confirm == 1) {
            text = "The exchange will call your phone " + origin + " first; answer it to be connected to " + destination + ". Place the call?";
        } else {
            ChatServer.outside("Telephone exchange", "dialling " + origin + " for " + s.user.username + ", then " + destination);
            text = "Calling " + origin + " now. Answer to be connected to " + destination + ".";
        }
        s.reply(600, 1, text, 2, origin, 3, destination, 4, confirm);
    }

    private void invite(Session s, ChatRoom p) {
        String number = number(p.getField((short) 1));
        if (number == null) {
            s.error(p.type, "\"" + p.getField((short) 1) + "\" is not a mobile number.");
            return;
        }
        ChatServer.outside("SMS to " + number, p.getField((short) 2) + " (user " + s.user.username
                + ") invites you to chat on your phone. Sign up with your mobile number " + number + ".");
        s.reply(601, 1, "Your invitation was sent to " + number + ".");
    }

    /** The number without spaces, or null when it is not one. */
    private static String number(String n) {
        n = n == null ? "" : n.replace(" ", "");
        return n.matches("\\+?[0-9]{3,15}") ? n : null;
    }
}
