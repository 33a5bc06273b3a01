// Stand-in: the chat server the MIDlet talks to, which can't be had. A small working server on
// this machine's loopback that speaks the client's packets (unnamed.ChatRoom) over TCP and HTTP
// on one port, keeps its state in memory and answers each request from it. The outside services
// it would use (the SMS gateway, mail, the telephone exchange) print what they would send on the
// console.
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ChatRoom;

public class ChatServer {

    /** One part of the server: answers the requests it knows and returns true. */
    public interface Handler {
        boolean handle(Session s, ChatRoom p) throws Exception;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The signed-in users' sessions, by username. */
    public final Map<String, Session> online = new ConcurrentHashMap<>();
    private final Map<String, Session> httpSessions = new ConcurrentHashMap<>();
    public final List<Handler> handlers = new ArrayList<>();
    /** The announcement shown after sign-in (the stand-in's setting "announcement"). */
    public String announcement = System.getProperty("announcement");
    private ServerSocket listener;
    /** Signing up and in; other parts hook onto sign-in through it. */
    public final Accounts signIn = new Accounts(this);
    /** Pages, pictures and received files; the chats and mail hook onto it (fileSent, mail). */
    public final Pages pages = new Pages(this);
    /** The other IM networks and the emoticons; answers before signIn, to tell a signing-in client its networks. */
    public final Networks networks = new Networks(this);
    /** Contacts, presence, blocking and chat lines (the relays by imType). */
    public final Contacts contacts = new Contacts(this);
    /** The rooms and group chats; the pages read the rooms. */
    public Rooms rooms;

    public ChatServer() {
        handlers.add(signIn);
        handlers.add(pages);
        handlers.add(0, networks);
        for (int imType : Networks.IM_TYPE)
            contacts.relays.put(imType, networks::relay);
        handlers.add(new Services(this));
        handlers.add(rooms = new Rooms(this));
        handlers.add(contacts);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "9119"));
        ChatServer server = start(port);
        System.out.println("Chat server stand-in listening on 127.0.0.1:" + server.port());
    }

    /** Listens on the loopback address; port 0 takes a free one. */
    public static ChatServer start(int port) throws IOException {
        ChatServer server = new ChatServer();
        server.listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(server::accept, "chat-server");
        t.setDaemon(port == 0);
        t.start();
        return server;
    }

    public int port() {
        return listener.getLocalPort();
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = listener.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A connection that starts with an HTTP method is HTTP; any other is a packet stream. */
    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(4);
            byte[] head = new byte[4];
            int n = in.read(head);
            in.reset();
            if (n == 4 && (new String(head, StandardCharsets.US_ASCII).equals("POST") || new String(head, StandardCharsets.US_ASCII).equals("GET ")))
                serveHttp(socket, in);
            else
                serveTcp(socket, in);
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private void serveTcp(Socket socket, InputStream in) throws IOException {
        Session s = new Session(this, new DataOutputStream(socket.getOutputStream()));
        DataInputStream din = new DataInputStream(in);
        try {
            while (true)
                dispatch(s, ChatRoom.read(din));
        } catch (EOFException e) {
            // closed
        } finally {
            s.ended();
        }
    }

    private void serveHttp(Socket socket, InputStream in) throws IOException {
        String line = readLine(in);
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h; !(h = readLine(in)).isEmpty();) {
            int i = h.indexOf(':');
            if (i > 0)
                headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
        }
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        new DataInputStream(in).readFully(body);
        String id = headers.get("session");
        Session s = id == null ? null : httpSessions.get(id);
        if (s == null) {
            s = new Session(this, null);
            httpSessions.put(s.id, s);
        }
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(body));
        while (din.available() > 0)
            dispatch(s, ChatRoom.read(din));
        byte[] answer = s.drain();
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nsession: " + s.id + "\r\nContent-Length: "
                + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
        if (line.isEmpty())
            throw new IOException("no request line");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n';) {
            if (c < 0)
                throw new EOFException();
            if (c != '\r')
                b.write(c);
        }
        return b.toString("ISO-8859-1");
    }

    void dispatch(Session s, ChatRoom p) {
        try {
            for (Handler h : handlers)
                if (h.handle(s, p))
                    return;
            s.error(p.type, "Unknown request " + p.type + ".");
        } catch (Exception e) {
            s.error(p.type, "Server error: " + e);
        }
    }

    /** What an outside service would send or dial, printed where the user of this machine reads it. */
    public static void outside(String service, String text) {
        System.out.println("[" + service + "] " + text);
        System.out.flush();
    }

    public void stop() throws IOException {
        listener.close();
    }
}
