/*
 * Drives the phone's contact list and chat tabs while peers sign in through the server as the
 * other users. setUp builds ann's list from her own requests before the phone signs in as ann, and
 * the tests count the list entries from there. select, box, enter and write move through the
 * screens only by keys and commands, and ContactsManageTest uses them too. The tests run in name
 * order and depend on what earlier ones leave behind, such as the open chat with bob, cat's tab,
 * the chat to nobody and cat being signed out.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The contact list, tabs and private chats: ann on the phone, bob and cat as peers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

    /**
     * bob stays signed in for the whole class, so the lines ann sends him can be read with
     * expect(501).
     */
    static Peer bob;
    static HintView list;
    static MenuController tabs;

    @BeforeClass
    public static void setUp() throws Exception {
        Phone.start();
        for (String u : new String[] { "ann", "bob", "cat" })
            Phone.account(u, "pw", "1", true);
        // ann's list, made by her own requests: bob and cat in Friends, and enough groups to scroll
        Peer ann = new Peer("ann", "pw");
        // Each of these twelve requests carries a different name in field 1, so no group name
        // repeats.
        for (int i = 0; i < 12; i++)
            ann.send(405, 1, "group" + i);
        // Each 401 request waits for its 401 reply before the next is sent, so bob and cat are
        // both in Friends before ann's peer session closes.
        for (String u : new String[] { "bob", "cat" }) {
            ann.send(401, 3, u, 8, "-1");
            ann.expect(401);
        }
        // The peer session must end before the phone signs in as the same user.
        ann.close();
        bob = new Peer("bob", "pw");
        // Only bob answers ann's request with 402, so cat stays unaccepted and shows presence 99
        // in test a.
        bob.send(402, 1, "ann", 2, "0", 3, "0", 4, "-1");
        bob.expect(402);
        Phone.signIn("ann", "pw");
        list = Phone.canvas.contactList;
        tabs = Phone.canvas.chats;
        // Collapsing Friends later drops bob and cat and takes this count of 17 down to 15.
        Phone.waitFor(() -> list.size() == 17);
    }
    /** Selects the list entry with this name with key 1 and DOWN. */
    static Contact select(String name) throws Exception {
        // The list is read from the canvas at each call rather than from the static field, so
        // select also works from ContactsManageTest, where ChatTest's setUp never ran.
        HintView list = Phone.canvas.contactList;
        // Key 1 moves the selection to the first entry (test a checks that top is then 0), so the
        // search always walks down from the top.
        Phone.key('1');
        while (!name.equals(list.getItem(list.getSelectedIndex()).displayName)) {
            int was = list.getSelectedIndex();
            Phone.gameKey(Canvas.DOWN);
            // When DOWN leaves the index unchanged, the end of the list was reached without a
            // match, so the test fails here instead of looping forever.
            assertNotEquals(name + " is not in the list", was, list.getSelectedIndex());
        }
        return list.getItem(list.getSelectedIndex());
    }

    /**
     * Reads the scroll offset field by reflection; both the list and a chat view have a field
     * named top.
     */
    static int top(Object o) throws Exception {
        return (Integer) Phone.field(o, "top");
    }

    /** Types into the text box that the command opens and presses the other command. */
    static void box(String open, String text, String ok) throws Exception {
        Phone.command(open);
        enter(text, ok);
    }

    static void enter(String text, String ok) throws Exception {
        // The inputBox is a single shared TextBox, and waiting until it is current makes sure the
        // opening command took effect before the text is set.
        TextBox box = (TextBox) Phone.get("inputBox");
        Phone.waitFor(() -> Phone.current() == box);
        box.setString(text);
        Phone.command(ok);
    }

    static void write(String text) throws Exception {
        box("writeCommand", text, "sendCommand");
    }

    @Test
    public void a_listShowsGroupsContactsPresenceAndScrolls() throws Exception {
        assertEquals(10, MainCanvas.currentScreenId);
        assertEquals(3, list.getItem(0).type);
        assertEquals(4, list.getItem(1).type);
        assertEquals(0, select("Friends").type);
        assertEquals(1, select("bob").presence);
        assertEquals("cat has not accepted", 99, select("cat").presence);
        // Key 7 jumps to the last entry and scrolls the list, key 3 pages up by more than one row
        // (page > 1), and key 9 returns to the last entry.
        Phone.key('7');
        assertEquals(list.size() - 1, list.getSelectedIndex());
        assertTrue("the list scrolled down", top(list) > 0);
        Phone.key('3');
        int page = list.size() - 1 - list.getSelectedIndex();
        assertTrue(page > 1);
        Phone.key('9');
        assertEquals(list.size() - 1, list.getSelectedIndex());
        Phone.key('1');
        assertEquals(0, top(list));
        // DOWN followed by UP must come back to index 0.
        Phone.gameKey(Canvas.DOWN);
        Phone.gameKey(Canvas.UP);
        assertEquals(0, list.getSelectedIndex());
    }

    @Test
    public void b_fireOnGroupCollapsesAndOnContactChats() throws Exception {
        select("Friends");
        // FIRE on a group toggles it: the first press hides bob and cat (17 to 15), the second
        // shows them again.
        Phone.gameKey(Canvas.FIRE);
        assertEquals(15, list.size());
        Phone.gameKey(Canvas.FIRE);
        assertEquals(17, list.size());
        select("bob");
        // The contact menu opens as state 1, and Back closes it so the next FIRE opens bob's chat
        // (screen 6) rather than a menu item.
        Phone.command("menuCommand");
        assertEquals(1, Phone.canvas.getState());
        Phone.command("backCommand");
        Phone.gameKey(Canvas.FIRE);
        assertEquals(6, MainCanvas.currentScreenId);
        assertEquals("bob", tabs.getChat(tabs.getSelectedIndex()).title);
    }

    @Test
    public void c_linesGoBothWaysInTabs() throws Exception {
        write("hello bob");
        assertEquals("hello bob", bob.expect(501).getField((short) 4));
        // A line of only spaces is not sent and the text box stays current; Back leaves it before
        // bob's lines arrive.
        write("   ");
        assertTrue("an empty line is not sent", Phone.current() instanceof TextBox);
        Phone.command("backCommand");
        // Thirty lines from bob plus "hello bob" give 31 lines in tab 0, bob's tab.
        for (int i = 0; i < 30; i++)
            bob.send(500, 1, 1, 2, "ann", 3, -1, 4, "line " + i, 6, 1, 7, 1);
        SettingsStore chat = tabs.getChat(0);
        Phone.waitFor(() -> ((java.util.Vector<?>) Phone.field(chat, "lines")).size() == 31);
        // The chat is painted so that top holds its scrolled-to-the-end offset before it is read
        // as the bottom position.
        Phone.paint();
        int bottom = top(chat);
        // UP scrolls by one line (bottom to bottom - 1), key 3 pages up further, and key 9 with
        // DOWN brings top back to bottom.
        Phone.gameKey(Canvas.UP);
        assertEquals(bottom - 1, top(chat));
        Phone.key('3');
        assertTrue(top(chat) < bottom - 2);
        Phone.key('9');
        Phone.gameKey(Canvas.DOWN);
        assertEquals(bottom, top(chat));
        Peer cat = new Peer("cat", "pw");
        // A line from a user without a tab opens a new tab at index 1, marked unread because bob's
        // tab stays selected.
        cat.send(500, 1, 1, 2, "ann", 3, -1, 4, "from cat", 6, 1, 7, 1);
        Phone.waitFor(() -> tabs.getChat(1) != null);
        assertTrue("a new tab, unread", tabs.getChat(1).unread);
        Phone.gameKey(Canvas.RIGHT);
        assertEquals(1, tabs.getSelectedIndex());
        // RIGHT from the last tab leaves the tabs for the contact list (screen 10), and LEFT from
        // there returns to the last tab, cat's.
        Phone.gameKey(Canvas.RIGHT);
        assertEquals(10, MainCanvas.currentScreenId);
        Phone.gameKey(Canvas.LEFT);
        assertEquals("cat", tabs.getChat(tabs.getSelectedIndex()).title);
        cat.close();
        // Test e needs cat offline, so this waits until the server no longer lists cat as online.
        Phone.waitFor(() -> !Phone.server.online.containsKey("cat"));
    }

    @Test
    public void ca_backFromTheEmulatorsMenuLeavesTheTextBox() throws Exception {
        Phone.command("writeCommand");
        TextBox box = (TextBox) Phone.get("inputBox");
        Phone.waitFor(() -> Phone.current() == box);
        // with three commands, Back is picked from MicroEmulator's own menu, a List of its own
        Phone.onDevice(() -> Display.getDisplay(Phone.midlet).setCurrent(new List("Menu", List.IMPLICIT)));
        Command back = (Command) Phone.get("backCommand");
        Phone.onDevice(() -> Phone.canvas.commandAction(back, box));
        Phone.waitFor(() -> Phone.current() == Phone.canvas);
        assertEquals(6, MainCanvas.currentScreenId);
    }

    @Test
    public void d_typedUsernameOpensChat() throws Exception {
        // the new-chat list of a room's private chat (state 31), as the rooms' 707 reply makes it
        Phone.canvas.currentMenu = new MenuForm(Phone.canvas, 31, "", 29);
        Phone.canvas.currentMenu.addItem(-1, "Enter Username", (byte) 1, null, -1);
        Phone.canvas.setState(31);
        // The typed NoBody comes back as the recipient nobody, and the contact id is -1 because
        // that user is not on ann's list.
        box("selectCommand", "NoBody", "continueCommand");
        SettingsStore chat = tabs.getChat(tabs.getSelectedIndex());
        assertEquals(6, MainCanvas.currentScreenId);
        assertEquals("nobody", chat.getRecipient());
        assertEquals(-1, chat.getContactId());
    }

    @Test
    public void e_messageToUnknownOrOfflineUserGivesError() throws Exception {
        // The chat to nobody from test d is still selected; the server's reply puts the canvas in
        // error state 21 with its text.
        write("anyone?");
        Phone.waitFor(() -> Phone.canvas.getState() == 21);
        assertEquals("There is no user nobody.", Phone.window());
        Phone.command("backCommand");
        // LEFT moves from nobody's tab at index 2 to cat's at index 1, and cat has been offline
        // since test c.
        Phone.gameKey(Canvas.LEFT);
        write("still there?");
        Phone.waitFor(() -> Phone.canvas.getState() == 21);
        assertEquals("cat is not signed in.", Phone.window());
        Phone.command("backCommand");
    }

    @Test
    public void f_closeChatAndSignOutCloseTabs() throws Exception {
        Phone.command("menuCommand");
        // Closing cat's tab shifts nobody's tab down to index 1, so three tabs become two and
        // index 2 is empty; the selection moves to index 0.
        Phone.pick("\u063a\u0644\u0642 \u0627\u0644\u0645\u062d\u0627\u062f\u062b\u0629");
        assertNull("cat's tab closed", tabs.getChat(2));
        assertEquals(0, tabs.getSelectedIndex());
        // LEFT from the first tab goes back to the list, key 1 selects its top entry, and the
        // picked menu item signs out to screen 15, which leaves no tab open.
        Phone.gameKey(Canvas.LEFT);
        Phone.key('1');
        Phone.command("menuCommand");
        Phone.pick("\u062e\u0631\u0648\u0648\u062c");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 15);
        assertNull(tabs.getChat(0));
    }
}
