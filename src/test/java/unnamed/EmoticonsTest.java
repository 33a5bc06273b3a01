/*
 * Tests the emoticon picker (screen 7), the emoticon setting (setting 11) and the picture cache,
 * with alice on the phone chatting with her contact bob. Sign-in waits until the server's count of
 * pictures sent reaches an expected total and ":)" formats as an Image, so no test starts before
 * the pictures are loaded. The tests run in name order, and each starts in the chat with bob that
 * the one before left open.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Emoticons: screen 7 into a chat line, the setting off and on, the picture cache cleared. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EmoticonsTest {

    /**
     * bob stays signed in, so the lines alice sends him can be read with expect(501).
     */
    static Peer bob;

    /** alice (the phone), with the emoticon pictures fetched, chats with her contact bob. */
    @BeforeClass
    public static void signIn() throws Exception {
        Phone.start();
        Phone.account("alice", "pw", "+15550701", true);
        Phone.account("bob", "pw", "+15550702", true);
        bob = Peer.contactOf("alice", "bob");
        signInWithPictures(12);
        // Entries without a username are skipped until the selection rests on a contact.
        while (Phone.canvas.contactList.getItem(Phone.canvas.contactList.getSelectedIndex()).username == null)
            Phone.gameKey(Canvas.DOWN);
        Phone.command("menuCommand");
        Phone.pick("\u0645\u062d\u0627\u062f\u062b\u0629");
        assertEquals(6, MainCanvas.currentScreenId);
    }

    static void signInAgainWithPictures(int fetched) throws Exception {
        // Exit must reach sign-in screen 15 in state 0 before signing in again.
        Phone.command("exitCommand");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 15 && Phone.canvas.getState() == 0);
        signInWithPictures(fetched);
    }

    /**
     * fetched is the server's running total: 12 after the first sign-in, still 12 after signing in
     * again with the cache kept, and 24 once the cleared cache is fetched again.
     */
    static void signInWithPictures(int fetched) throws Exception {
        Phone.signIn("alice", "pw");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 10 && Phone.canvas.contactList.findUser("bob") != null
                && Phone.server.networks.picturesSent == fetched && shown(":)") instanceof Image);
    }

    /** The first part of a line as the chat view shows it. */
    static Object shown(String text) {
        // format splits text into parts, strings and Images, so element 0 is an Image when ":)" is
        // drawn as a picture and the string ":)" when it is not.
        return Phone.canvas.emoticonScreen.format(text).elementAt(0);
    }

    /** Writes a line in the open chat, the way to screen 7 left open when emoticon is not null. */
    static void write(String text, boolean emoticons) throws Exception {
        Phone.command("writeCommand");
        Phone.waitFor(() -> Phone.current() == Phone.get("inputBox"));
        ((TextBox) Phone.current()).setString(text);
        // With emoticons the box is left open on screen 7, and the caller picks an emoticon and
        // sends the line itself.
        if (emoticons) {
            Phone.command("insertEmoticonCommand");
            assertEquals(7, MainCanvas.currentScreenId);
            return;
        }
        Phone.command("sendCommand");
        assertEquals(text, bob.expect(501).getField((short) 4));
    }

    /** The parts of the open chat's last line. */
    static Vector<?> lastLine() throws Exception {
        SettingsStore chat = Phone.canvas.chats.getChat(Phone.canvas.chats.getSelectedIndex());
        Vector<?> lines = (Vector<?>) Phone.field(chat, "lines");
        // Each line is an Object[] whose element 2 is the Vector of its parts.
        return (Vector<?>) ((Object[]) lines.lastElement())[2];
    }

    static void settings(String item) throws Exception {
        Phone.gameKey(Canvas.LEFT);
        Phone.command("menuCommand");
        Phone.pick("\u0627\u0644\u0636\u0628\u0637");
        Phone.pick(item);
    }

    @Test
    public void a_insertAnEmoticonAndSeeItInTheChat() throws Exception {
        write("hi", true);
        LoginScreen grid = Phone.canvas.emoticonScreen;
        assertEquals(":)", grid.getSelectedText());
        // RIGHT and LEFT move one cell in the grid, and key 9 then key 3 move from ":)" to ":'("
        // and back.
        Phone.gameKey(Canvas.RIGHT);
        assertEquals(":(", grid.getSelectedText());
        Phone.gameKey(Canvas.LEFT);
        Phone.key(Canvas.KEY_NUM9);
        assertEquals(":'(", grid.getSelectedText());
        Phone.key(Canvas.KEY_NUM3);
        assertEquals(":)", grid.getSelectedText());
        Phone.gameKey(Canvas.DOWN);
        assertNotEquals(":)", grid.getSelectedText());
        Phone.gameKey(Canvas.UP);
        Phone.gameKey(Canvas.RIGHT);
        Phone.command("insertCommand");
        Phone.waitFor(() -> Phone.current() == Phone.get("inputBox"));
        // The chosen ":(" is appended with a trailing space, but the line bob receives is "hi:(",
        // and the chat shows it as the text "hi" and an Image.
        assertEquals("hi:( ", ((TextBox) Phone.current()).getString());
        Phone.command("sendCommand");
        assertEquals("hi:(", bob.expect(501).getField((short) 4));
        assertEquals("hi", lastLine().elementAt(0));
        assertTrue(lastLine().elementAt(1) instanceof Image);
    }

    @Test
    public void b_emoticonsOffShowText() throws Exception {
        // Each pick of this settings item toggles setting 11: first to 0, so ":)" stays one text
        // part, then back to 1, so it is drawn as an Image.
        settings("\u0627\u0644\u0627\u0628\u062a\u0633\u0627\u0645\u0627\u062a");
        assertEquals(0, MainCanvas.readSetting(11));
        ImNetworksTest.leaveMenus();
        // RIGHT from the contact list returns to the chat tab.
        Phone.gameKey(Canvas.RIGHT);
        write("ok :)", false);
        assertEquals(1, lastLine().size());
        assertEquals("ok :)", lastLine().elementAt(0));
        settings("\u0627\u0644\u0627\u0628\u062a\u0633\u0627\u0645\u0627\u062a");
        assertEquals(1, MainCanvas.readSetting(11));
        ImNetworksTest.leaveMenus();
        Phone.gameKey(Canvas.RIGHT);
        write(":)", false);
        assertTrue(lastLine().elementAt(0) instanceof Image);
    }

    @Test
    public void c_aClearedCacheIsFetchedAtTheNextSignIn() throws Exception {
        // The server kept, as alice's status, the platform property the phone sent.
        assertEquals("the session status was kept", System.getProperty("microedition.platform"), Phone.server.networks.status.get("alice"));
        signInAgainWithPictures(12);
        settings("\u0627\u0644\u0630\u0627\u0643\u0631\u0629 \u0627\u0644\u0648\u0633\u064a\u0637\u0629");
        // the canvas's own thread is woken from its idle wait (30 seconds) to clear it at once
        for (int i = 0; i < 40 && Phone.canvas.getState() != 3; i++)
            Thread.sleep(50);
        // Clearing the cache takes the canvas back to state 3, and ":)" then formats as plain text
        // until the pictures are fetched again at the next sign-in.
        assertEquals(3, Phone.canvas.getState());
        assertEquals(":)", shown(":)"));
        ImNetworksTest.leaveMenus();
        signInAgainWithPictures(24);
    }
}
