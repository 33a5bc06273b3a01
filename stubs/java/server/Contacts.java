// Stand-in (part of the chat server): contacts and private chats. Per account it keeps the
// groups (a new account starts with one), the contacts in them, the contact requests waiting,
// the presence, who may see that presence and mobile number, and the block list; each change is
// pushed to the signed-in users it concerns. It relays chat lines (request 500) between
// signed-in users of this network (imType 1); the IM networks put their own relay in `relays`.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import unnamed.ChatRoom;
import unnamed.ProfileField;

public class Contacts implements ChatServer.Handler {

    static class Group {
        final int id;
        String name;

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A contact: its display name and its ids on this network (username), by phone and on the IM networks. */
    static class Entry {
        int id, group;
        String name, username, mobile, msn, yahoo, aim, gtalk;
    }

    static class Book {
        final List<Group> groups = new ArrayList<>();
        final List<Entry> entries = new ArrayList<>();
        /** Users who asked to add this one and wait for the answer. */
        final Set<String> requests = new LinkedHashSet<>();
        /** Users who may see this one's presence, and mobile number. */
        final Set<String> allowed = new HashSet<>(), published = new HashSet<>();
        final Set<String> blocked = new TreeSet<>();
        int presence = 1;
    }

    private final ChatServer server;
    private final Map<String, Book> books = new HashMap<>();
    private int lastId;
    /** Chat lines (request 500) by imType: 1 is this network's relay; the IM networks put theirs. */
    public final Map<Integer, BiConsumer<Session, ChatRoom>> relays = new HashMap<>();

    Contacts(ChatServer server) {
        this.server = server;
        server.signIn.onLogin.add(this::signedIn);
        server.signIn.onLogout.add(s -> presenceChanged(s.user.username));
        server.networks.onChange.add(s -> imChanged());
        relays.put(1, this::relay);
    }

    private Book book(String user) {
        return books.computeIfAbsent(user, u -> {
            Book b = new Book();
            b.groups.add(new Group(++lastId, "Friends"));
            return b;
        });
    }

    /** The usernames in this user's contact list (the friends page). */
    public synchronized List<String> friends(String user) {
        List<String> l = new ArrayList<>();
        for (Entry e : book(user).entries)
            if (e.username != null)
                l.add(e.username);
        return l;
    }

    /** The display name of this user's contact with this id, or null. */
    public synchronized String name(String user, int id) {
        for (Entry e : book(user).entries)
            if (e.id == id)
                return e.name;
        return null;
    }

    public synchronized boolean handle(Session s, ChatRoom p) {
        if (p.type < 401 || p.type > 500 || p.type > 414 && p.type < 500)
            return false;
        if (!s.signedIn(p))
            return true;
        try {
            return handle(s, p, s.user.username, p.getField((short) 1));
        } catch (IllegalArgumentException e) {
            // a request the state refuses
            s.error(p.type, e.getMessage());
            return true;
        }
    }

    private boolean handle(Session s, ChatRoom p, String me, String f1) {
        Book b = book(me);
        switch (p.type) {
        case 401:
            add(s, b, p);
            break;
        case 402: {
            String r = Accounts.lower(f1);
            if (!b.requests.remove(r))
                throw new IllegalArgumentException("No contact request from " + r + " waits.");
            b.allowed.add(r);
            if ("1".equals(p.getField((short) 3)))
                b.published.add(r);
            if ("1".equals(p.getField((short) 2)) && find(b, r) == null) {
                Entry e = new Entry();
                e.name = e.username = r;
                e.group = group(b, num(p, 4)).id;
                put(s, b, e);
            }
            pushEntries(r, me);
            s.reply(402);
            break;
        }
        case 403: {
            Entry e = entry(b, num(p, 8)), changed = fields(new Entry(), p);
            if (changed.username != null && !changed.username.equals(e.username) && account(changed.username) == null)
                throw new IllegalArgumentException("There is no user " + changed.username + ".");
            changed.id = e.id;
            changed.group = e.group;
            changed.name = changed.name == null ? e.name : changed.name;
            b.entries.set(b.entries.indexOf(e), changed);
            s.send(entry(me, changed));
            s.reply(403);
            break;
        }
        case 404: {
            Entry e = entry(b, num(p, 1));
            e.group = group(b, num(p, 2)).id;
            s.send(entry(me, e));
            s.reply(404);
            break;
        }
        case 405: {
            String name = f1 == null ? "" : f1.trim();
            for (Group g : b.groups)
                if (g.name.equalsIgnoreCase(name))
                    throw new IllegalArgumentException("You already have the group " + name + ".");
            Group g = new Group(++lastId, name);
            b.groups.add(g);
            s.reply(420, 1, g.id, 2, g.name);
            s.reply(405);
            break;
        }
        case 406: {
            Entry e = entry(b, num(p, 1));
            b.entries.remove(e);
            s.reply(422, 1, e.id, 2, 1);
            s.reply(406);
            break;
        }
        case 407: {
            Group g = group(b, num(p, 2));
            g.name = f1.trim();
            s.reply(420, 1, g.id, 2, g.name);
            s.reply(407);
            break;
        }
        case 408:
            b.presence = num(p, 1);
            presenceChanged(me);
            s.reply(408);
            break;
        case 409: {
            Group g = group(b, num(p, 1));
            if (b.groups.size() == 1)
                throw new IllegalArgumentException("You must have at least one group.");
            if (b.entries.stream().anyMatch(e -> e.group == g.id))
                throw new IllegalArgumentException("The group " + g.name + " still has contacts.");
            b.groups.remove(g);
            s.reply(422, 1, g.id, 2, 0);
            s.reply(409);
            break;
        }
        case 411:
        case 412: {
            ChatRoom r = Session.packet(p.type, 1, Accounts.lower(f1), 2, p.getField((short) 2));
            if (p.type == 411 && "1".equals(p.getField((short) 2))) {
                if (account(Accounts.lower(f1)) == null)
                    throw new IllegalArgumentException("There is no user " + Accounts.lower(f1) + ".");
                b.blocked.add(Accounts.lower(f1));
            } else if (p.type == 411) {
                b.blocked.remove(Accounts.lower(f1));
            }
            for (String u : b.blocked)
                r.addField(new ProfileField((short) 3, u));
            s.send(r);
            break;
        }
        case 414:
            b.requests.remove(Accounts.lower(f1));
            s.reply(414);
            break;
        case 500: {
            BiConsumer<Session, ChatRoom> relay = relays.get(p.getValue((short) 1));
            if (relay == null)
                s.error(p.type, "You are not signed in to that network.");
            else
                relay.accept(s, p);
            break;
        }
        default:
            return false;
        }
        return true;
    }

    /** Request 401: by username (a contact request goes to that user), mobile number or IM id. */
    private void add(Session s, Book b, ChatRoom p) {
        String me = s.user.username;
        Entry e = fields(new Entry(), p);
        if (e.username != null) {
            if (account(e.username) == null)
                throw new IllegalArgumentException("There is no user " + e.username + ".");
            if (e.username.equals(me))
                throw new IllegalArgumentException("You can't add yourself.");
            if (find(b, e.username) != null)
                throw new IllegalArgumentException(e.username + " is already in your contact list.");
        }
        String[] names = { e.name, e.username, e.msn, e.yahoo, e.gtalk, e.aim, e.mobile };
        for (int i = 0; i < names.length && e.name == null; i++)
            e.name = names[i];
        if (e.name == null)
            throw new IllegalArgumentException("Give the contact's username, number or IM id.");
        e.group = (num(p, 8) == -1 ? b.groups.get(0) : group(b, num(p, 8))).id;
        put(s, b, e);
        String text = e.name + " is now in your contact list.";
        if (e.username != null) {
            b.allowed.add(e.username);
            if ("1".equals(p.getField((short) 9)))
                b.published.add(e.username);
            Book other = book(e.username);
            if (!other.allowed.contains(me) && other.requests.add(me)) {
                push(e.username, request(me));
                text += " A contact request was sent to " + e.username + ".";
            }
            pushEntries(e.username, me);
        }
        s.reply(401, 1, text);
    }

    private void put(Session s, Book b, Entry e) {
        e.id = ++lastId;
        b.entries.add(e);
        s.send(entry(s.user.username, e));
    }

    private static Entry fields(Entry e, ChatRoom p) {
        e.name = p.getField((short) 1);
        e.mobile = p.getField((short) 2);
        e.username = p.getField((short) 3) == null ? null : Accounts.lower(p.getField((short) 3));
        e.msn = p.getField((short) 4);
        e.yahoo = p.getField((short) 5);
        e.aim = p.getField((short) 6);
        e.gtalk = p.getField((short) 7);
        return e;
    }

    private static int num(ChatRoom p, int id) {
        String v = p.getField((short) id);
        return v == null ? -1 : Integer.parseInt(v.trim());
    }

    private Group group(Book b, int id) {
        for (Group g : b.groups)
            if (g.id == id)
                return g;
        throw new IllegalArgumentException("You have no such group.");
    }

    private Entry entry(Book b, int id) {
        for (Entry e : b.entries)
            if (e.id == id)
                return e;
        throw new IllegalArgumentException("You have no such contact.");
    }

    private static Entry find(Book b, String username) {
        for (Entry e : b.entries)
            if (username.equals(e.username))
                return e;
        return null;
    }

    private Account account(String username) {
        synchronized (server.accounts) {
            return server.accounts.get(username);
        }
    }

    /** Push 421: one contact as its owner sees it. */
    ChatRoom entry(String owner, Entry e) {
        String mobile = e.mobile;
        int presence = 99;
        if (e.username != null) {
            Book other = book(e.username);
            if (mobile == null && other.published.contains(owner))
                mobile = account(e.username).mobile;
            if (server.online.containsKey(e.username) && other.allowed.contains(owner))
                presence = other.presence;
        }
        Networks n = server.networks;
        return Session.packet(421, 1, e.id, 2, e.group, 3, e.name, 4, e.username, 5, mobile, 6, e.msn, 7, e.yahoo, 8, e.gtalk, 9, e.aim, 10, presence,
                11, e.msn == null ? null : n.presence(4, e.msn), 12, e.yahoo == null ? null : n.presence(6, e.yahoo),
                13, e.gtalk == null ? null : n.presence(8, e.gtalk), 14, e.aim == null ? null : n.presence(5, e.aim));
    }

    /** Someone signed in or out of an IM network: the contacts with IM ids again. */
    private synchronized void imChanged() {
        for (String owner : books.keySet())
            for (Entry e : book(owner).entries)
                if (e.msn != null || e.yahoo != null || e.gtalk != null || e.aim != null)
                    push(owner, entry(owner, e));
    }

    private static ChatRoom request(String from) {
        return Session.packet(425, 1, from, 2, "page:profile:" + from);
    }

    /** Sends p to the user if signed in; a contact the user's IM sign-ins leave out goes as removed (422). */
    private void push(String user, ChatRoom p) {
        Session t = server.online.get(user);
        if (t != null)
            t.send(p.type == 421 && server.networks.hides(t, p) ? Session.packet(422, 1, p.getValue((short) 1), 2, 1) : p);
    }

    /** Sends the signed-in owner its contacts that are this user again. */
    private void pushEntries(String owner, String user) {
        for (Entry e : book(owner).entries)
            if (user.equals(e.username))
                push(owner, entry(owner, e));
    }

    private synchronized void presenceChanged(String user) {
        for (String owner : books.keySet())
            if (server.online.containsKey(owner))
                pushEntries(owner, user);
    }

    /** After sign-in: the list, the requests waiting, and the user's presence to the others. */
    private synchronized void signedIn(Session s) {
        String me = s.user.username;
        Book b = book(me);
        b.presence = s.invisible ? 99 : 1;
        s.reply(419);
        for (Group g : b.groups)
            s.reply(420, 1, g.id, 2, g.name);
        for (Entry e : b.entries)
            s.send(entry(me, e));
        for (String r : b.requests)
            s.send(request(r));
        presenceChanged(me);
    }

    /** A line to a signed-in user of this network: push 501 to the recipient, reply 500 to the sender. */
    private void relay(Session s, ChatRoom p) {
        String me = s.user.username, to = Accounts.lower(p.getField((short) 2));
        if (account(to) == null) {
            s.error(p.type, "There is no user " + to + ".");
        } else if (to.equals(me)) {
            s.error(p.type, "You can't send a message to yourself.");
        } else if (!server.online.containsKey(to)) {
            s.error(p.type, to + " is not signed in.");
        } else if (book(to).blocked.contains(me)) {
            s.error(p.type, to + " does not accept your messages.");
        } else {
            Entry e = find(book(to), me);
            int type = p.getValue((short) 6);
            push(to, Session.packet(501, 1, 1, 2, me, 3, e == null ? -1 : e.id, 4, p.getField((short) 4), 6, type, 7, 1, 8, e == null ? me : e.name));
            // a picture (type 2) or a picture's link (type 5) also comes as a received file
            if (type == 2 || type == 5)
                server.pages.fileSent(me, to, p.find((short) 5) == null ? null : p.find((short) 5).data, type == 5 ? p.getField((short) 4) : null);
            s.reply(500);
        }
    }
}
