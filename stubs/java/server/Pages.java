// Stand-in (part of the chat server): the pages the client shows on screens 44, 46 and 48
// (profiles, the user's account, friends, files and mail), the pictures users upload or send,
// the received-file notice, and the server's own items in the room list and the chat options.
// Every page is made from the server's state when asked.
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatRoom;

/**
 * Requests: 800 a page's link (1 kind, 2 name), 801 a picture's bytes (1 link), 802 an upload
 * (2 bytes), 998 a page (1 link, 2 post data). Pushes: 803 a received file (4 text, 5 its page),
 * 920 the server's own items.
 * Links are "page:NAME:ARG" with an optional "?query"; a page is lines of tab-separated items
 * (see unnamed.ChatController).
 */
public class Pages implements ChatServer.Handler {

    /** A picture on the server: uploaded to its owner's files, or sent into a chat. */
    static class Picture {
        final int id;
        final String owner;
        final byte[] bytes;
        final boolean upload;
        final Date time = new Date();

        Picture(int id, String owner, byte[] bytes, boolean upload) {
            this.id = id;
            this.owner = owner;
            this.bytes = bytes;
            this.upload = upload;
        }
    }

    private final ChatServer server;
    private final List<Picture> pictures = new ArrayList<>();
    private final Map<String, List<String>> mail = new HashMap<>();

    Pages(ChatServer server) {
        this.server = server;
        server.signIn.onLogin.add(this::items);
    }

    /**
     * Push 920 after sign-in: the server's own items, each a page's link (1 its list: 0 the room
     * list, 3 a room's options, else the imType of a private chat's options; 2 label, 3 link, 4 value).
     */
    private void items(Session s) {
        List<Object> fields = new ArrayList<>();
        for (int list : new int[] { 0, 3, 1, 4, 5, 6, 8 })
            fields.addAll(Arrays.asList(1, String.valueOf(list), 2, list == 0 ? "Recent rooms" : list == 3 ? "About this room" : "About this chat",
                    3, list == 0 ? "page:rooms:?" : "page:chat:?", 4, "0"));
        s.send(Session.packet(920, fields.toArray()));
    }

    public boolean handle(Session s, ChatRoom p) {
        if (p.type != 800 && p.type != 801 && p.type != 802 && p.type != 998)
            return false;
        if (!s.signedIn(p))
            return true;
        if (p.type == 800) {
            int kind = p.getValue((short) 1);
            String name = Accounts.lower(p.getField((short) 2));
            if (kind < 1 || kind > 6)
                s.error(p.type, "There is no page of kind " + kind + ".");
            else if (kind == 2 && account(name) == null)
                s.error(p.type, "There is no user " + name + ".");
            else
                s.reply(800, 1, kind, 2, "page:" + new String[] { "files", "profile", "me", "account", "friends", "send" }[kind - 1] + ":" + (kind == 2 ? name : ""));
        } else if (p.type == 801) {
            Picture pic = picture(p.getField((short) 1).replace("page:img:", ""));
            if (pic == null)
                s.error(p.type, "That picture is gone.");
            else
                s.reply(801, 1, p.getField((short) 1), 2, pic.bytes);
        } else if (p.type == 802) {
            byte[] bytes = p.find((short) 2) == null ? new byte[0] : p.find((short) 2).data;
            if (bytes.length == 0) {
                s.error(p.type, "There is no picture to upload.");
                return true;
            }
            keep(s.user.username, bytes, true);
            s.reply(802, 1, "page:files:");
        } else {
            String page = page(s.user, p.getField((short) 1), params(p.getField((short) 1), p.getField((short) 2)));
            if (page == null)
                s.error(p.type, "There is no page " + p.getField((short) 1) + ".");
            else
                s.reply(998, 1, page, 2, p.getField((short) 1));
        }
        return true;
    }

    /** The page at this link for this user, or null. */
    private String page(Account me, String link, Map<String, String> q) {
        String[] parts = (link == null ? "" : link.split("\\?")[0]).split(":", 3);
        if (parts.length < 2 || !parts[0].equals("page"))
            return null;
        String arg = parts.length > 2 ? parts[2] : "";
        StringBuilder b = new StringBuilder();
        switch (parts[1]) {
        case "profile": {
            Account a = account(arg);
            if (a == null)
                return null;
            b.append("h\t").append(a.name).append('\n');
            profile(b, a);
            if (a != me)
                action(b, 0, "page:friends:" + a.username, "", a.username + "'s friends");
            break;
        }
        case "me":
            if (q.containsKey("name") && !q.get("name").trim().isEmpty())
                me.name = q.get("name").trim();
            b.append("h\tMy profile\n");
            profile(b, me);
            b.append("f\tname\tYour name\t").append(me.name).append('\n');
            action(b, 1, "page:me:", "save=1", "Save");
            break;
        case "account": {
            int n = 0, size = 0;
            for (Picture pic : pictures(me.username)) {
                n++;
                size += pic.bytes.length;
            }
            b.append("h\tMy account\n");
            text(b, "Username: " + me.username);
            text(b, "Mobile number: " + me.mobile);
            text(b, "Account " + (me.activated ? "activated" : "not activated yet"));
            text(b, "Files: " + n + " pictures, " + (size + 1023) / 1024 + " KB");
            action(b, 0, "page:me:", "", "My profile");
            action(b, 0, "page:friends:", "", "Friends");
            action(b, 0, "page:files:", "", "My files");
            break;
        }
        case "friends": {
            Account a = arg.isEmpty() ? me : account(arg);
            if (a == null)
                return null;
            b.append("h\t").append(a == me ? "My friends" : a.username + "'s friends").append('\n');
            List<String> friends = friends(a.username);
            if (friends.isEmpty())
                text(b, "No friends in the contact list yet.");
            for (String f : friends)
                action(b, 0, "page:profile:" + f, "", f + (server.online.containsKey(f) ? " (online)" : " (offline)"));
            break;
        }
        case "files":
        case "send": {
            boolean send = parts[1].equals("send");
            b.append(send ? "h\tSend a picture\n" : "h\tMy files\n");
            if (!send)
                action(b, 3, "page:files:", "", "Upload a picture");
            List<Picture> mine = pictures(me.username);
            if (mine.isEmpty())
                text(b, "No pictures uploaded yet.");
            for (Picture pic : mine) {
                b.append("i\tpage:img:").append(pic.id).append('\n');
                action(b, send ? 2 : 0, "page:file:" + pic.id, "", (send ? "Send picture " : "Picture ") + pic.id + ", " + date(pic));
            }
            break;
        }
        case "file": {
            Picture pic = picture(arg);
            if (pic == null)
                return null;
            b.append("h\tPicture ").append(pic.id).append('\n');
            b.append("i\tpage:img:").append(pic.id).append('\n');
            text(b, "From " + pic.owner + ", " + date(pic) + ", " + pic.bytes.length + " bytes");
            action(b, 0, "page:profile:" + pic.owner, "", pic.owner + "'s profile");
            break;
        }
        case "rooms":
            // the room list's item: the recent rooms the phone appends (f1, f2, ...)
            b.append("h\tRecent rooms\n");
            for (int i = 1; q.containsKey("f" + i); i++)
                text(b, q.get("f" + i));
            break;
        case "chat":
            // a chat's options item: a room (roomName), or a private chat (imType and contact id cid)
            if (q.containsKey("roomName")) {
                String[] room = server.rooms.about(q.get("roomName"));
                if (room == null)
                    return null;
                b.append("h\t").append(room[0]).append('\n');
                text(b, "Owner: " + room[1]);
                text(b, "Members: " + room[2]);
            } else {
                int imType = Integer.parseInt(q.get("imType")), n = 0;
                while (n < 4 && Networks.IM_TYPE[n] != imType)
                    n++;
                String name = server.contacts.name(me.username, Integer.parseInt(q.get("cid")));
                b.append("h\tPrivate chat").append(n < 4 ? " on " + Networks.NAMES[n] : "").append('\n');
                text(b, name == null ? "Not in your contact list" : "Contact: " + name);
            }
            break;
        case "mail": {
            b.append("h\tMail\n");
            List<String> box;
            synchronized (mail) {
                box = new ArrayList<>(mail.getOrDefault(me.username, List.of()));
            }
            if (box.isEmpty())
                text(b, "No mail for " + me.username + " yet.");
            for (String m : box)
                text(b, m);
            break;
        }
        default:
            return null;
        }
        return b.toString();
    }

    private void profile(StringBuilder b, Account a) {
        List<Picture> mine = pictures(a.username);
        if (!mine.isEmpty())
            b.append("i\tpage:img:").append(mine.get(mine.size() - 1).id).append('\n');
        text(b, "Username: " + a.username);
        text(b, "Name: " + a.name);
        text(b, server.online.containsKey(a.username) ? "Online now" : "Offline");
        text(b, "Friends: " + friends(a.username).size() + ", pictures: " + mine.size());
    }

    private static void text(StringBuilder b, String t) {
        b.append("t\t").append(t.replace('\t', ' ').replace('\n', ' ')).append('\n');
    }

    private static void action(StringBuilder b, int kind, String link, String post, String label) {
        b.append("a\t").append(kind).append('\t').append(link).append('\t').append(post).append('\t').append(label).append('\n');
    }

    private static Map<String, String> params(String link, String post) {
        Map<String, String> q = new LinkedHashMap<>();
        String query = (link != null && link.contains("?") ? link.substring(link.indexOf('?') + 1) : "") + "&" + (post == null ? "" : post);
        for (String kv : query.split("&"))
            if (kv.contains("="))
                q.put(kv.substring(0, kv.indexOf('=')), java.net.URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
        return q;
    }

    private static String date(Picture pic) {
        return new SimpleDateFormat("d MMM HH:mm").format(pic.time);
    }

    private Account account(String name) {
        synchronized (server.accounts) {
            return server.accounts.get(Accounts.lower(name));
        }
    }

    /** The usernames in this user's contact list. */
    private List<String> friends(String username) {
        return server.contacts.friends(username);
    }

    private List<Picture> pictures(String owner) {
        List<Picture> l = new ArrayList<>();
        synchronized (pictures) {
            for (Picture pic : pictures)
                if (pic.upload && pic.owner.equals(owner))
                    l.add(pic);
        }
        return l;
    }

    private Picture picture(String id) {
        synchronized (pictures) {
            for (Picture pic : pictures)
                if (String.valueOf(pic.id).equals(id))
                    return pic;
        }
        return null;
    }

    private Picture keep(String owner, byte[] bytes, boolean upload) {
        synchronized (pictures) {
            Picture pic = new Picture(pictures.size() + 1, owner, bytes, upload);
            pictures.add(pic);
            return pic;
        }
    }

    /**
     * A picture sent into a chat (request 500 with picture bytes), or the link of one: the
     * recipient, when signed in, gets the received-file notice (803) that opens its page.
     */
    public void fileSent(String from, String to, byte[] bytes, String link) {
        if (bytes != null && bytes.length > 0)
            link = "page:file:" + keep(from, bytes, false).id;
        Session s = server.online.get(Accounts.lower(to));
        if (s != null)
            s.reply(803, 4, from + " sent you a picture. Open it?", 5, link);
    }

    /** An email to this user (request 500 with imType 9): it shows on the user's mail page. */
    public void mail(String to, String from, String text) {
        synchronized (mail) {
            mail.computeIfAbsent(Accounts.lower(to), k -> new ArrayList<>()).add("From " + from + ": " + text);
        }
    }
}
