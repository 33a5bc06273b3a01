package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.Session;

/** The other user: a second connection of the test's own to the server stand-in. */
public class Peer {

    private final Socket socket;
    private final DataOutputStream out;
    final BlockingQueue<ChatRoom> received = new LinkedBlockingQueue<>();

    Peer(String username, String password) throws Exception {
        socket = new Socket("localhost", Phone.server.port());
        out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread t = new Thread(() -> {
            try {
                while (true)
                    received.add(ChatRoom.read(in));
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
        send(200, 1, username, 2, password);
        expect(200);
    }

    /** other, signed in, in user's contacts: user asked for it and other allowed it. */
    static Peer contactOf(String user, String other) throws Exception {
        Peer u = new Peer(user, "pw");
        u.send(401, 3, other);
        u.expect(401);
        u.close();
        Peer o = new Peer(other, "pw");
        o.send(402, 1, user);
        o.expect(402);
        return o;
    }

    void send(int type, Object... fields) throws Exception {
        synchronized (out) {
            Session.packet(type, fields).write(out);
            out.flush();
        }
    }

    /** The next packet of this type, skipping others; fails after 10 seconds. */
    ChatRoom expect(int type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ChatRoom p = received.poll(100, TimeUnit.MILLISECONDS);
            if (p != null && p.type == type)
                return p;
        }
        throw new AssertionError("no packet " + type);
    }

    void close() throws Exception {
        socket.close();
    }
}
