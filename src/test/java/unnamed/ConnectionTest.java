/*
 * Checks the connection choice of screen 42 over TCP and HTTP, each test starting the phone anew.
 * chooseConnection presses a button and waits until the canvas leaves state 23, after which the
 * result screen 43 and the stored settings are checked. Test c first points the phone at a port
 * with no listener and then at a second server, to show that a failed connect returns to the
 * settings list and a working one keeps its host and port.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.projectgoth.Roshan.Main;

import server.ChatServer;

/** The connection test of screens 42, 13 and 43, over TCP and HTTP. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionTest {

    private static void chooseConnection(String button) throws Exception {
        // The screen id is set directly and the canvas repainted, so screen 42's buttons exist
        // before one is pressed.
        MainCanvas.currentScreenId = 42;
        Phone.paint();
        Phone.press(button);
        Phone.waitFor(() -> Phone.canvas.getState() != 23);
    }

    @Test
    public void a_tcpPingReachesTheServer() throws Exception {
        Phone.start();
        Phone.command("continueCommand");
        chooseConnection("TCP");
        assertEquals(43, MainCanvas.currentScreenId);
        assertTrue(Phone.form().getItemLabel(0), Phone.form().getItemLabel(0).startsWith("Connection test using TCP is"));
    }

    @Test
    public void b_httpPingIsStoredAsSetting10() throws Exception {
        Phone.start();
        chooseConnection("HTTP");
        assertEquals(43, MainCanvas.currentScreenId);
        assertTrue(Phone.form().getItemLabel(0).startsWith("Connection test using HTTP is"));
        assertEquals(Main.httpMode, MainCanvas.readSetting(10));
    }

    @Test
    public void c_customServerIsUsedAndKept() throws Exception {
        Phone.start();
        int closed;
        // The socket binds a free port and is closed at once, so nothing should be listening on
        // closed.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ChatServer other = ChatServer.start(0);
        for (int port : new int[] { closed, other.port() }) {
            chooseConnection("\u0627\u0644\u0644\u0627\u0626\u062d\u0629"); // the settings list: no ping yet
            Phone.type("Port", String.valueOf(port));
            Phone.press("Connect");
            Phone.waitFor(() -> Phone.canvas.getState() != 23);
            // The closed port ends in error state 21, and Back must return to the settings list
            // (13); the next round then starts again from screen 42.
            if (port == closed) {
                assertEquals(21, Phone.canvas.getState());
                Phone.command("backCommand");
                assertEquals("back to the settings list, not to sign-in", 13, MainCanvas.currentScreenId);
            }
        }
        assertEquals(43, MainCanvas.currentScreenId);
        // Only the port that connected is stored, with localhost as the host.
        assertEquals(String.valueOf(other.port()), MainCanvas.loadServerSetting(2));
        assertEquals("localhost", MainCanvas.loadServerSetting(1));
    }
}
