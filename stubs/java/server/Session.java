// Stand-in (part of the chat server): one client, over a TCP socket or a series of HTTP posts.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import unnamed.ChatRoom;
import unnamed.ProfileField;

public class Session {

    public final String id = UUID.randomUUID().toString();
    private final ChatServer server;
    /** The socket's stream, or null over HTTP, where packets wait for the next post. */
    private final DataOutputStream out;
    private final ByteArrayOutputStream waiting = new ByteArrayOutputStream();
    public Account user;
    public boolean invisible;

    Session(ChatServer server, DataOutputStream out) {
        this.server = server;
        this.out = out;
    }

    public synchronized void send(ChatRoom p) {
        try {
            if (out != null) {
                p.write(out);
                out.flush();
            } else {
                p.write(new DataOutputStream(waiting));
            }
        } catch (IOException e) {
            // the client went away; ended() cleans up
        }
    }

    synchronized byte[] drain() {
        byte[] b = waiting.toByteArray();
        waiting.reset();
        return b;
    }

    /** A packet of this type with fields given as id, value pairs (String, Integer or Byte). */
    public static ChatRoom packet(int type, Object... fields) {
        ChatRoom p = new ChatRoom((short) type);
        for (int i = 0; i < fields.length; i += 2) {
            Object v = fields[i + 1];
            short id = ((Number) fields[i]).shortValue();
            if (v instanceof String)
                p.addField(new ProfileField(id, (String) v));
            else if (v instanceof Byte)
                p.addField(new ProfileField(id, ((Byte) v).byteValue()));
            else if (v instanceof Integer)
                p.addField(new ProfileField(id, ((Integer) v).intValue()));
            else if (v instanceof byte[])
                p.addField(new ProfileField(id, (byte[]) v));
        }
        return p;
    }

    public void reply(int type, Object... fields) {
        send(packet(type, fields));
    }

    public void error(int requestType, String message) {
        send(packet(1, 1, message, 2, requestType));
    }

    /** The signed-in user, or an error to the request that needs one. */
    public boolean signedIn(ChatRoom p) {
        if (user == null)
            error(p.type, "Please sign in first.");
        return user != null;
    }

    void ended() {
        if (user != null && server.online.get(user.username) == this) {
            server.online.remove(user.username);
            for (java.util.function.Consumer<Session> c : server.signIn.onLogout)
                c.accept(this);
        }
    }
}
