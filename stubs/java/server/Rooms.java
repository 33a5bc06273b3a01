// Stand-in (part of the chat server): chat rooms and group chats. It keeps the rooms (name,
// owner, capacity, members) and the group chats (an id and members), lists, searches and creates
// rooms, joins, leaves, kicks and invites, and relays their lines (request 500 with chat type 2
// or 3) to every other member. A user who signs out leaves them all.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ChatRoom;

public class Rooms implements ChatServer.Handler {

    static final int PAGE = 5, CAPACITY = 25;

    /** A room (kind 3: its name is its id) or a group chat (kind 2: a number). */
    static class Chat {
        final int kind;
        final String id, title, owner;
        final Set<String> members = new LinkedHashSet<>();

        Chat(int kind, String id, String title, String owner) {
            this.kind = kind;
            this.id = id;
            this.title = title;
            this.owner = owner;
        }
    }

    private final ChatServer server;
    /** The rooms by lowercased name, and the group chats by id. */
    private final Map<String, Chat> rooms = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
    private int lastGroupId;

    Rooms(ChatServer server) {
        this.server = server;
        server.signIn.onLogout.add(s -> leaveAll(s.user.username));
    }

    public synchronized boolean handle(Session s, ChatRoom p) {
        int chatType = p.getValue((short) 7);
        if (p.type != 700 && (p.type < 703 || p.type > 708) && p.type != 753 && p.type != 754 && !(p.type == 500 && (chatType == 2 || chatType == 3)))
            return false;
        if (!s.signedIn(p))
            return true;
        String me = s.user.username, f1 = p.getField((short) 1);
        try {
            switch (p.type) {
            case 700:
                list(s, f1, p.getField((short) 2), p.getField((short) 3));
                break;
            case 703: {
                Chat c = chat(3, f1);
                if (!c.members.contains(me) && c.members.size() >= CAPACITY)
                    throw new IllegalArgumentException("The room " + c.title + " is full (" + CAPACITY + " members).");
                join(s, c, 703);
                break;
            }
            case 704:
            case 753: {
                Chat c = member(me, p.type == 704 ? 3 : 2, f1);
                leave(c, me, me + " has left.");
                s.reply(p.type, 7, c.kind, 9, c.id);
                break;
            }
            case 705: {
                String name = f1 == null ? "" : f1.trim();
                if (!name.matches("[\\p{L}\\p{N} ._-]{3,20}"))
                    throw new IllegalArgumentException("A room's name has 3 to 20 letters, digits, spaces, dots, dashes or underscores.");
                if (rooms.containsKey(name.toLowerCase()))
                    throw new IllegalArgumentException("There is already a room " + rooms.get(name.toLowerCase()).title + ".");
                Chat c = new Chat(3, name, name, me);
                rooms.put(name.toLowerCase(), c);
                join(s, c, 705);
                break;
            }
            case 706: {
                Chat c = member(me, 3, p.getField((short) 2));
                String who = Accounts.lower(f1);
                if (!me.equals(c.owner))
                    throw new IllegalArgumentException("Only the room's owner, " + c.owner + ", can kick its members.");
                if (who.equals(me) || !c.members.contains(who))
                    throw new IllegalArgumentException(who + " is not another member of " + c.title + ".");
                leave(c, who, who + " was kicked out by " + me + ".");
                push(who, Session.packet(751, 4, me + " kicked you out of the room " + c.title + ".", 7, 3, 9, c.id));
                s.reply(706);
                break;
            }
            case 707:
            case 754: {
                Chat c = member(me, p.type == 707 ? 3 : 2, f1);
                ChatRoom r = Session.packet(p.type, 8, c.title, 9, c.id);
                for (String m : c.members)
                    if (!m.equals(me))
                        r.addField(new unnamed.ProfileField((short) 1, m));
                if (r.getField((short) 1) == null)
                    throw new IllegalArgumentException("You are the only member of " + c.title + ".");
                s.send(r);
                break;
            }
            case 708:
                invite(s, p, Accounts.lower(p.getField((short) 2)));
                break;
            default:
                line(s, p, member(me, chatType, p.getField((short) 2)));
            }
        } catch (IllegalArgumentException e) {
            s.error(p.type, e.getMessage());
        }
        return true;
    }

    /**
     * Reply 700 after one push 701 (1 name, 3 capacity, 4 members) per room listed. With the
     * recent rooms ("a;b;") it is the first listing: those rooms, then the fullest others, one
     * page in all (field 3 is 1). Otherwise a page of all rooms, or of those whose names hold
     * the search, with the next (field 4) and previous (5) page items.
     */
    private void list(Session s, String search, String pageField, String recent) {
        List<Chat> found = new ArrayList<>();
        if (recent != null) {
            for (String r : recent.split(";"))
                if (rooms.containsKey(r.toLowerCase()) && !found.contains(rooms.get(r.toLowerCase())))
                    found.add(rooms.get(r.toLowerCase()));
            rooms.values().stream().filter(c -> !found.contains(c)).sorted((a, b) -> b.members.size() - a.members.size())
                    .limit(Math.max(0, PAGE - found.size())).forEach(found::add);
        } else {
            for (Chat c : rooms.values())
                if (search == null || c.title.toLowerCase().contains(search.trim().toLowerCase()))
                    found.add(c);
            if (found.isEmpty())
                throw new IllegalArgumentException(search == null ? "There are no rooms yet: create one." : "No room's name holds \"" + search + "\".");
        }
        int page = recent != null ? 1 : Math.max(1, Math.min(Integer.parseInt(pageField), (found.size() + PAGE - 1) / PAGE));
        for (Chat c : found.subList((page - 1) * PAGE, Math.min(found.size(), page * PAGE)))
            s.reply(701, 1, c.title, 3, CAPACITY, 4, c.members.size());
        s.reply(700, 3, recent != null ? 1 : 0, 4, recent == null && page * PAGE < found.size() ? "Next page >>" : null,
                5, page > 1 ? "<< Previous page" : null);
    }

    /** The user enters: the room opens on the user's client (reply 703 or 705, or push 750) with its first line. */
    private void join(Session s, Chat c, int type) {
        String me = s.user.username;
        boolean alreadyIn = !c.members.add(me);
        s.reply(type, 7, c.kind, 8, c.title, 9, c.id, 4, "Welcome to " + c.title + " (owner " + c.owner + "). In the room: " + String.join(", ", c.members) + ".");
        if (!alreadyIn)
            notice(c, me, me + " has entered.");
    }

    /** A room's name, owner and members, or null when there is no such room. */
    public synchronized String[] about(String name) {
        Chat c = rooms.get(Accounts.lower(name));
        return c == null ? null : new String[] { c.title, c.owner, String.join(", ", c.members) };
    }

    private void leave(Chat c, String user, String text) {
        c.members.remove(user);
        notice(c, null, text);
        if (c.kind == 2 && c.members.isEmpty())
            groups.remove(c.id);
    }

    /**
     * Request 708: 1 the private chat's user (none from a room or group chat), 2 the contact
     * invited, 3 the room or group chat, 4 its chat type. From a room or group chat the contact
     * is put into it; from a private chat, a group chat of the three starts.
     */
    private void invite(Session s, ChatRoom p, String who) {
        String me = s.user.username, with = p.getField((short) 1) == null ? null : Accounts.lower(p.getField((short) 1));
        if (!server.online.containsKey(who))
            throw new IllegalArgumentException(who + " is not signed in.");
        Chat c;
        if (with == null) {
            c = member(me, "3".equals(p.getField((short) 4)) ? 3 : 2, p.getField((short) 3));
            if (c.kind == 3 && c.members.size() >= CAPACITY)
                throw new IllegalArgumentException("The room " + c.title + " is full (" + CAPACITY + " members).");
            if (!c.members.add(who))
                throw new IllegalArgumentException(who + " is already in " + c.title + ".");
            notice(c, who, me + " invited " + who + ".");
            push(who, Session.packet(750, 7, c.kind, 8, c.title, 9, c.id, 4, me + " invited you. In " + c.title + ": " + String.join(", ", c.members) + "."));
        } else {
            if (!server.online.containsKey(with))
                throw new IllegalArgumentException(with + " is not signed in.");
            if (who.equals(with) || who.equals(me))
                throw new IllegalArgumentException(who + " is already in this chat.");
            String id = String.valueOf(++lastGroupId);
            c = new Chat(2, id, "Group chat " + id, me);
            c.members.addAll(List.of(me, with, who));
            groups.put(id, c);
            for (String m : List.of(with, who))
                push(m, Session.packet(750, 7, 2, 8, c.title, 9, id, 4, me + " started a group chat with " + with + " and " + who + "."));
        }
        s.reply(708, 7, c.kind, 8, c.title, 9, c.id, 4, with == null ? null : "You started a group chat with " + with + " and " + who + ".");
    }

    /** A line (request 500) to the other members: push 702 (2 sender, 4 text, 6 message type, 7 chat type, 8 tab, 9 id). */
    private void line(Session s, ChatRoom p, Chat c) {
        String me = s.user.username;
        int type = p.getValue((short) 6);
        for (String m : c.members)
            if (!m.equals(me)) {
                push(m, Session.packet(702, 2, me, 4, p.getField((short) 4), 6, type, 7, c.kind, 8, c.title, 9, c.id));
                // a picture (type 2) or its link (type 5) also comes as a received file
                if (type == 2 || type == 5)
                    server.pages.fileSent(me, m, p.find((short) 5) == null ? null : p.find((short) 5).data, type == 5 ? p.getField((short) 4) : null);
            }
        s.reply(500, 1, p.getValue((short) 1));
    }

    /** A line from the room itself to its members but one. */
    private void notice(Chat c, String except, String text) {
        for (String m : c.members)
            if (!m.equals(except))
                push(m, Session.packet(702, 2, c.title, 4, text, 6, 1, 7, c.kind, 8, c.title, 9, c.id));
    }

    private Chat chat(int kind, String id) {
        Chat c = (kind == 3 ? rooms : groups).get(kind == 3 ? Accounts.lower(id) : id);
        if (c == null)
            throw new IllegalArgumentException(kind == 3 ? "There is no room " + id + "." : "That group chat has ended.");
        return c;
    }

    private Chat member(String user, int kind, String id) {
        Chat c = chat(kind, id);
        if (!c.members.contains(user))
            throw new IllegalArgumentException("You are not in " + c.title + ".");
        return c;
    }

    private void push(String user, ChatRoom p) {
        Session t = server.online.get(user);
        if (t != null)
            t.send(p);
    }

    private synchronized void leaveAll(String user) {
        for (Chat c : new ArrayList<>(rooms.values()))
            if (c.members.contains(user))
                leave(c, user, user + " has left.");
        for (Chat c : new ArrayList<>(groups.values()))
            if (c.members.contains(user))
                leave(c, user, user + " has left.");
    }
}
