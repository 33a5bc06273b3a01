/*
 * Drives the phone through the non-native IM networks, using an MSN login for bob set up by his
 * own Peer connection. Test a works the MSN account menu end to end: it adds a login, signs in,
 * sends one line over MSN to bob, signs out and removes the login, and checks each step through
 * the canvas state and MainCanvas's static flags. Test b signs out to the login screen with MSN
 * and Yahoo! both ticked while only a Yahoo! login exists, and checks that the chain stops at
 * MSN's login screen and clears MSN's option once Back is pressed. Test c checks that an offline
 * MSN contact is listed only while the show-offline option is ticked. The tests run in name order
 * and depend on the settings each one leaves behind.
 */
package unnamed;

import static org.junit.Assert.*;


import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The other IM networks: an MSN login added, signed in, chatted on, signed out and removed; the sign-in chain. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImNetworksTest {

    /**
     * Stays signed in for the whole class, so the MSN line sent in test a lands in his received
     * queue.
     */
    static Peer bob;

    /** alice (the phone) has bob as a contact, with his MSN id; bob is signed in on MSN. */
    @BeforeClass
    public static void signIn() throws Exception {
        Phone.start();
        Phone.account("alice", "pw", "+15550901", true);
        Phone.account("bob", "pw", "+15550902", true);
        Peer alice = new Peer("alice", "pw");
        // A second connection as alice asks for bob (401), giving field 4 as his MSN id; bob's 402
        // below is the acceptance, the same pair that Peer.contactOf uses.
        alice.send(401, 3, "bob", 4, "bob@msn");
        alice.expect(401);
        // The helper connection is closed before the phone itself signs in as alice.
        alice.close();
        bob = new Peer("bob", "pw");
        bob.send(402, 1, "alice");
        bob.expect(402);
        // Fields 15 and 16 carry an MSN login, as they do for alice in test c.
        bob.send(906, 15, "bob@msn", 16, "x");
        bob.expect(906);
        bob.send(206, 1, "2");
        bob.expect(206);
        Phone.signIn("alice", "pw");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 10 && Phone.canvas.contactList.findUser("bob") != null);
    }
    /** From the contact list: Other IM, then the network's account menu (state 24). */
    static void accountMenu(String network) throws Exception {
        Phone.command("menuCommand");
        Phone.pick("Other IM");
        // State 27 is the list of other networks, and picking one must land in the account menu.
        assertEquals(27, Phone.canvas.getState());
        Phone.pick(network);
        assertEquals(24, Phone.canvas.getState());
    }

    /** Picks an item of the account menu and takes the result's information window. */
    static void pickAccountItem(String item) throws Exception {
        Phone.pick(item);
        // State 20 is the information window (Phone.window reads announcementForm in that state);
        // Continue dismisses it and returns to the account menu.
        Phone.waitFor(() -> Phone.canvas.getState() == 20);
        Phone.command("continueCommand");
        assertEquals(24, Phone.canvas.getState());
    }

    static void leaveMenus() throws Exception {
        while (Phone.canvas.getState() != 0)
            Phone.command("backCommand");
    }

    @Test
    public void a_addSignInChatSignOutAndRemoveAnMsnLogin() throws Exception {
        accountMenu("MSN");
        // Item 4 of the account menu is Remove IM, and it stays disabled until a login is stored.
        assertTrue("Remove IM is off without a login", Phone.canvas.currentMenu.isDisabled(4));
        Phone.pick("Add/Edit IM");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 22 && Phone.canvas.getState() == 0);
        assertNotNull("the stored logins were asked for (905)", Phone.canvas.imLogins);
        Phone.type("Username", "alice@msn");
        Phone.type("Password", "secret");
        Phone.press("Save");
        Phone.waitFor(() -> Phone.canvas.getState() == 20);
        assertTrue(MainCanvas.msnLoginStored);
        Phone.command("continueCommand");
        // Once a login is stored, Remove IM is enabled.
        assertFalse(Phone.canvas.currentMenu.isDisabled(4));

        pickAccountItem("Sign In");
        assertTrue(MainCanvas.msnEnabled);
        leaveMenus();
        // Keeps bob's id, so the DOWN loop below matches list entries by id.
        Contact c = Phone.canvas.contactList.findUser("bob");
        Phone.waitFor(() -> Phone.canvas.contactList.findUser("bob").msnStatus != 99);
        while (Phone.canvas.contactList.getItem(Phone.canvas.contactList.getSelectedIndex()).id != c.id)
            Phone.gameKey(Canvas.DOWN);
        Phone.command("menuCommand");
        Phone.pick("\u0645\u062d\u0627\u062f\u062b\u0629");
        assertEquals("the protocol menu offers MSN", 25, Phone.canvas.getState());
        Phone.pick("MSN chat");
        // The tab's IM type is 4, the same value that bob's 501 packet carries in field 1.
        assertEquals(4, Phone.canvas.chats.getChat(Phone.canvas.chats.getSelectedIndex()).getImType());
        Phone.command("writeCommand");
        Phone.waitFor(() -> Phone.current() == Phone.get("inputBox"));
        ((TextBox) Phone.current()).setString("over msn");
        Phone.command("sendCommand");
        // Bob's Peer skips other packets until the 501 arrives; field 2 is the sender's MSN id and
        // field 4 the text.
        ChatRoom line = bob.expect(501);
        assertEquals(4, line.getValue((short) 1));
        assertEquals("alice@msn", line.getField((short) 2));
        assertEquals("over msn", line.getField((short) 4));

        // LEFT moves from the chat tab back to the contact list, which is where the menu offers
        // Other IM.
        Phone.gameKey(Canvas.LEFT);
        accountMenu("MSN");
        pickAccountItem("Sign Out");
        assertFalse(MainCanvas.msnEnabled);
        Phone.pick("Remove IM");
        // Remove IM opens state 22, and Continue there goes ahead with the removal.
        assertEquals(22, Phone.canvas.getState());
        Phone.command("continueCommand");
        Phone.waitFor(() -> Phone.canvas.getState() == 20);
        assertFalse(MainCanvas.msnLoginStored);
        Phone.command("continueCommand");
        // With the login gone, Remove IM is disabled again, as it was at the start.
        assertTrue(Phone.canvas.currentMenu.isDisabled(4));
        leaveMenus();
    }

    @Test
    public void b_signInChainSkipsTheNetworkWithoutLogins() throws Exception {
        // Exit returns to the login screen (15), where the networks to sign in to are options on
        // the form.
        Phone.command("exitCommand");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 15 && Phone.canvas.getState() == 0);
        Peer alice = new Peer("alice", "pw");
        // Fields 18 and 19 give alice a Yahoo! login; her MSN login was removed in test a, so MSN
        // now has none.
        alice.send(906, 18, "alice@yahoo", 19, "y");
        alice.expect(906);
        alice.close();
        Phone.paint();
        for (String network : new String[] { "MSN", "Yahoo!" }) {
            // The edit command on an option ticks it (see Phone.toggle), so both MSN and Yahoo!
            // are ticked for this sign-in.
            Phone.form().setSelectedIndex(Phone.find(network));
            Phone.command("addEditCommand");
        }
        Phone.type("Username", "alice");
        Phone.type("Password", "pw");
        Phone.form().setSelectedIndex(Phone.find("Login"));
        // no painting from this thread while the login steps change the screen on the connection's
        Phone.canvas.commandAction((Command) Phone.get("continueCommand"), Phone.current());
        // Polls for up to 200 × 50 ms, about 10 s, without painting, and does not fail by itself;
        // the asserts that follow report any timeout.
        for (int i = 0; i < 200 && !(MainCanvas.currentScreenId == 22 && Phone.canvas.getState() == 0); i++)
            Thread.sleep(50);
        assertEquals(22, MainCanvas.currentScreenId);
        assertEquals("MSN has no login", 85, Phone.canvas.networkType);
        Phone.command("backCommand");
        // Back skips MSN, and the chain goes on to sign in to Yahoo!.
        Phone.waitFor(() -> MainCanvas.currentScreenId == 10 && Phone.canvas.getState() == 0 && MainCanvas.yahooEnabled);
        // Setting 4 is cleared while setting 5 stays at 1, so only the network that was skipped
        // loses its option.
        assertEquals("the skipped network's option is cleared", 0, MainCanvas.readSetting(4));
        assertEquals(1, MainCanvas.readSetting(5));
        assertFalse(MainCanvas.msnEnabled);
    }

    /** Signed in to MSN from the login screen: carol, offline there, is shown only with the show-offline option. */
    @Test
    public void c_msnSignInSendsItsOfflineContactsOnlyWithTheOption() throws Exception {
        // Carol is given an account but never signs in, so she stays offline on MSN.
        Phone.account("carol", "pw", "+15550903", true);
        Phone.command("exitCommand");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 15 && Phone.canvas.getState() == 0);
        Peer alice = new Peer("alice", "pw");
        alice.send(906, 15, "alice@msn", 16, "x");
        alice.expect(906);
        // Alice's MSN login is stored again and carol is added with an MSN id.
        alice.send(401, 3, "carol", 4, "carol@msn");
        alice.expect(401);
        alice.close();
        // Test b left MSN cleared and Yahoo! ticked; these two toggles reverse that, so only MSN
        // signs in.
        Phone.toggle("MSN");
        Phone.toggle("Yahoo!");
        for (boolean shown : new boolean[] { true, false }) {
            // Each pass flips the option once, so the expected values true then false hold only if
            // the option starts the loop cleared.
            Phone.toggle("\u0627\u0639\u0631\u0636 \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u063a\u064a\u0631 \u0645\u062a\u0648\u0627\u062c\u062f\u064a\u0646.");
            Phone.signIn("alice", "pw");
            Phone.waitFor(() -> MainCanvas.currentScreenId == 10 && Phone.canvas.getState() == 0 && MainCanvas.msnEnabled);
            assertNotNull(Phone.canvas.contactList.findUser("bob"));
            assertEquals(shown, Phone.canvas.contactList.findUser("carol") != null);
            // Back to the login screen, so the next pass can flip the option and sign in again.
            Phone.command("exitCommand");
            Phone.waitFor(() -> MainCanvas.currentScreenId == 15 && Phone.canvas.getState() == 0);
        }
    }
}
