/*
 * Covers chat rooms and group chats, with bob and carol as live Peer connections that see what the
 * phone sends and send lines back. Setup makes them alice's contacts through one alice connection,
 * has bob create six rooms, and signs the phone in. The tests run in name order, and later ones
 * depend on earlier state. Room 6 joined in a and Kitchen made in b are the recent rooms in f.
 * Bob's private chat from c is the one d invites carol into, and e uses the resulting group chat.
 * The helpers read the open overlay's items through Phone.panel and a tab's lines through
 * reflection on its lines field.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chat rooms and group chats: the room list, search and create, a room's members, invites, group chats. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomsTest {

    /**
     * Both stay signed in for the whole class, so room lines, invites and kicks reach their
     * queues.
     */
    static Peer bob, carol;
    /**
     * The chat tabs; chat() reads the selected one.
     */
    static MenuController tabs;

    /** alice (the phone) has bob and carol as contacts; bob, signed in, made the rooms "Room 1" to "Room 6". */
    @BeforeClass
    public static void signIn() throws Exception {
        Phone.start();
        Phone.account("alice", "pw", "+15550701", true);
        Phone.account("bob", "pw", "+15550702", true);
        Phone.account("carol", "pw", "+15550703", true);
        Peer alice = new Peer("alice", "pw");
        bob = new Peer("bob", "pw");
        carol = new Peer("carol", "pw");
        for (Peer p : new Peer[] { bob, carol }) {
            // The same request (401) and acceptance (402) as Peer.contactOf, made over one alice
            // connection for both contacts.
            alice.send(401, 3, p == bob ? "bob" : "carol");
            alice.expect(401);
            p.send(402, 1, "alice");
            p.expect(402);
        }
        alice.close();
        // Six rooms need two pages at five rooms per page, as test a shows.
        for (int i = 1; i <= 6; i++) {
            bob.send(705, 1, "Room " + i);
            bob.expect(705);
        }
        Phone.signIn("alice", "pw");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 10 && Phone.canvas.contactList.findUser("carol") != null
                && Phone.canvas.contactList.findUser("carol").status != 99);
        tabs = Phone.canvas.chats;
    }

    /**
     * Labels joined with '|' and no trailing separator; an item without a label shows as "null".
     */
    static String items() throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < Phone.panel().getItemCount(); i++)
            b.append(Phone.panel().getLabel(i)).append(i + 1 < Phone.panel().getItemCount() ? "|" : "");
        return b.toString();
    }

    /** The members/capacity shown at the right of an item. */
    static String count(int i) throws Exception {
        // Element 3 of an item's Object[] is its member count over capacity, such as "(1/25)".
        return (String) ((Object[]) ((Vector<?>) Phone.field(Phone.panel(), "items")).elementAt(i))[3];
    }
    static void waitState(int state) throws Exception {
        Phone.waitFor(() -> Phone.canvas.getState() == state);
    }

    /** The chat options (state 29) of the open tab, and one of them. */
    static void option(String label) throws Exception {
        Phone.command("menuCommand");
        Phone.pick(label);
    }

    static SettingsStore chat() {
        return tabs.getChat(tabs.getSelectedIndex());
    }

    static String lines(SettingsStore c) throws Exception {
        StringBuilder b = new StringBuilder();
        // Each line is an Object[] with the sender at index 1 and a Vector of text at index 2;
        // only the first piece is used, giving "bob: hi alice".
        for (Object o : (Vector<?>) Phone.field(c, "lines")) {
            Object[] line = (Object[]) o;
            b.append(line[1]).append(": ").append(((Vector<?>) line[2]).elementAt(0)).append('\n');
        }
        return b.toString();
    }

    /** The room list from the contact list's chat-rooms entry. */
    static void openRoomList() throws Exception {
        // Up to 9 LEFT presses, until no tab is selected (index -1), which means the contact list.
        for (int i = 0; i < 9 && tabs.getSelectedIndex() != -1; i++)
            Phone.gameKey(Canvas.LEFT);
        Phone.key(Canvas.KEY_NUM1);
        Phone.command("menuCommand");
        Phone.pick("\u0627\u0641\u062a\u062d \u063a\u0631\u0641 \u0627\u0644\u0645\u062d\u0627\u062f\u062b\u0629");
        // State 7 is the room list overlay.
        waitState(7);
    }

    /** The write command's text box, with this text. */
    static void write(String text) throws Exception {
        // Leaves the box open with the text set; the caller decides which command sends or uses
        // it.
        Phone.command("writeCommand");
        Phone.waitFor(() -> Phone.current() == Phone.get("inputBox"));
        ((TextBox) Phone.get("inputBox")).setString(text);
    }

    static void profileOf(String user) throws Exception {
        // State 33 is the member list; picking a member opens their profile page, and closing it
        // returns to the chat screen.
        waitState(33);
        Phone.pick(user);
        Phone.waitFor(() -> MainCanvas.currentScreenId == 48 && Phone.canvas.getState() == 0);
        Phone.command("closeCommand");
        assertEquals(6, MainCanvas.currentScreenId);
    }

    @Test
    public void a_roomListPagesAndRecentRooms() throws Exception {
        openRoomList();
        // The first listing shows five rooms, then an item with no label, then the list's action
        // items.
        assertEquals("Room 1|Room 2|Room 3|Room 4|Room 5|null|\u063a\u0631\u0641 \u0627\u062e\u0631\u0649|\u0623\u0628\u062d\u062b|\u0627\u0635\u0646\u0639 \u063a\u0631\u0641\u0629|Recent rooms", items());
        Phone.pick("\u063a\u0631\u0641 \u0627\u062e\u0631\u0649");
        waitState(7);
        assertEquals("Room 1|Room 2|Room 3|Room 4|Room 5|Next page >>", items());
        Phone.pick("Next page >>");
        Phone.waitFor(() -> items().equals("Room 6|<< Previous page"));
        // The second page holds Room 6 with the previous-page item after it.
        assertEquals(5, Phone.panel().getValue(1));
        // Bob alone is in Room 6 here; after alice joins, the count in the next listing reads
        // "(2/25)".
        assertEquals("(1/25)", count(0));
        Phone.pick("Room 6");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 6 && Phone.canvas.getState() == 0);
        // Type 3 is a room tab, the same value later passed to tabs.openRoom for Room 6.
        assertEquals(3, chat().getChatType());
        assertEquals("Room 6", chat().title);
        // the room joined comes first in the next listing
        openRoomList();
        assertTrue(items(), items().startsWith("Room 6|Room 1|"));
        assertEquals("(2/25)", count(0));
        Phone.command("backCommand");
        // The first Back returns to state 10, and the second leaves the menus.
        assertEquals(10, Phone.canvas.getState());
        Phone.command("backCommand");
    }

    @Test
    public void b_searchAndCreateWithHelp() throws Exception {
        openRoomList();
        Phone.pick("\u0623\u0628\u062d\u062b");
        assertEquals(34, MainCanvas.currentScreenId);
        Phone.press("\u0627\u0628\u062d\u062b.");
        // Searching with an empty name gives the error window (state 21), which names the required
        // field.
        assertEquals(21, Phone.canvas.getState());
        assertEquals("\u0627\u0633\u0645 \u0627\u0644\u063a\u0631\u0641\u0629. is required.", Phone.window());
        Phone.command("backCommand");
        Phone.press("\u0627\u0644\u0645\u0633\u0627\u0639\u062f\u0647\u061f");
        // Help opens screen 35, and closing it returns to the search form (34).
        Phone.waitFor(() -> MainCanvas.currentScreenId == 35);
        Phone.command("closeCommand");
        assertEquals(34, MainCanvas.currentScreenId);
        Phone.type("\u0627\u0633\u0645 \u0627\u0644\u063a\u0631\u0641\u0629.", "OM 6");
        Phone.press("\u0627\u0628\u062d\u062b.");
        waitState(7);
        // The assert expects "OM 6" to find Room 6 alone, so the search matches part of a name
        // regardless of case.
        assertEquals("Room 6", items());
        Phone.command("backCommand");
        Phone.pick("\u0627\u0635\u0646\u0639 \u063a\u0631\u0641\u0629");
        assertEquals(11, MainCanvas.currentScreenId);
        Phone.press("\u0627\u0644\u0645\u0633\u0627\u0639\u062f\u0647\u061f");
        // Help on the create form (11) opens screen 12.
        Phone.waitFor(() -> MainCanvas.currentScreenId == 12);
        Phone.command("closeCommand");
        Phone.type("\u0627\u0633\u0645 \u063a\u0631\u0641\u0629 \u062c\u062f\u064a\u062f", "Kitchen");
        Phone.press("Create");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 6 && Phone.canvas.getState() == 0);
        assertEquals("Kitchen", chat().getRoomName());
        // The new room's first lines include its owner.
        assertTrue(lines(chat()).contains("(owner alice)"));
    }

    @Test
    public void c_roomLinesMembersKickAndLeave() throws Exception {
        // Bob joins with "kitchen" in lower case, and the room still announces him under
        // "Kitchen".
        bob.send(703, 1, "kitchen");
        bob.expect(703);
        Phone.waitFor(() -> lines(chat()).contains("Kitchen: bob has entered."));
        write("hello");
        Phone.command("sendCommand");
        Phone.waitFor(() -> Phone.current() == Phone.canvas);
        assertEquals("hello", bob.expect(702).getField((short) 4));
        // Field 7 is 3 here and 2 in test d's group line, the same values that getChatType returns
        // for a room and a group chat.
        bob.send(500, 1, 1, 2, "Kitchen", 3, -1, 4, "hi alice", 6, 1, 7, 3);
        Phone.waitFor(() -> lines(chat()).contains("bob: hi alice"));
        // the room's text box puts a member's name into the message
        write("hey");
        Phone.command("enterNameCommand");
        // The name command opens the member list over the room, and the picked name is appended to
        // the box's text with a space.
        waitState(33);
        Phone.pick("bob");
        Phone.waitFor(() -> Phone.current() == Phone.get("inputBox"));
        assertEquals("hey bob", ((TextBox) Phone.get("inputBox")).getString());
        // Back drops the text box without sending it.
        Phone.command("backCommand");
        Phone.waitFor(() -> Phone.current() == Phone.canvas);
        option("View User's Profile");
        profileOf("bob");
        option("\u0627\u0644\u062f\u0631\u062f\u0634\u0629 \u0627\u0644\u062e\u0627\u0635\u0629");
        waitState(31);
        // The private-chat list offers typing a name first, then the room's members.
        assertEquals("Enter Username|bob", items());
        Phone.pick("bob");
        assertEquals("bob", chat().getRecipient());
        // LEFT goes from the new private tab back to Kitchen.
        Phone.gameKey(Canvas.LEFT);
        option("\u0623\u0637\u0631\u062f \u0634\u062e\u0635\u0627");
        waitState(30);
        Phone.pick("bob");
        // Bob receives the kick as 751, with the room's name in field 9.
        assertEquals("Kitchen", bob.expect(751).getField((short) 9));
        Phone.waitFor(() -> lines(chat()).contains("bob was kicked out by alice."));
        // after Leave, the room's lines no longer come: bob's in Kitchen is not seen, his next one in Room 6 is
        bob.send(703, 1, "Kitchen");
        bob.expect(703);
        option("\u063a\u0627\u062f\u0631 \u0627\u0644\u063a\u0631\u0641\u0629");
        // Leaving closes the tab, and the selection moves to another one.
        Phone.waitFor(() -> Phone.canvas.getState() == 0 && !"Kitchen".equals(chat().title));
        bob.send(500, 1, 1, 2, "Kitchen", 3, -1, 4, "anyone?", 6, 1, 7, 3);
        bob.send(500, 1, 1, 2, "Room 6", 3, -1, 4, "still here", 6, 1, 7, 3);
        // Looks up the still-open Room 6 tab, a room of type 3, and waits for bob's second line to
        // appear there.
        Phone.waitFor(() -> lines(tabs.openRoom(3, "Room 6", null, false)).contains("bob: still here"));
        // Scans tabs until getChat returns null, and none may still be Kitchen.
        for (int i = 0; tabs.getChat(i) != null; i++)
            assertNotEquals("Kitchen", tabs.getChat(i).getRoomName());
    }

    @Test
    public void d_inviteTurnsAPrivateChatIntoAGroupChat() throws Exception {
        // Up to 9 RIGHT presses, until the private chat with bob from test c is selected.
        for (int i = 0; i < 9 && (chat() == null || !"bob".equals(chat().getRecipient())); i++)
            Phone.gameKey(Canvas.RIGHT);
        option("\u0627\u062f\u0639\u0648 \u0634\u062e\u0635\u0627");
        waitState(32);
        // State 32 lists the contacts who can be invited.
        assertEquals("bob|carol", items());
        Phone.pick("carol");
        // Inviting turns the tab into a group chat (type 2), and its room name becomes the group's
        // id.
        Phone.waitFor(() -> chat().getChatType() == 2 && Phone.canvas.getState() == 0);
        String id = chat().getRoomName();
        // Both the original partner and the invitee receive 750 with the group id in field 9.
        assertEquals(id, bob.expect(750).getField((short) 9));
        assertEquals(id, carol.expect(750).getField((short) 9));
        carol.send(500, 1, 1, 2, id, 3, -1, 4, "hi both", 6, 1, 7, 2);
        // A line carol sends to the group id also reaches bob, the other member.
        assertEquals("hi both", bob.expect(702).getField((short) 4));
        Phone.waitFor(() -> lines(chat()).contains("carol: hi both"));
    }

    @Test
    public void e_groupChatMembersAddContactAndClose() throws Exception {
        // Starts on the group chat that test d left selected.
        option("View User's Profile");
        profileOf("carol");
        option("\u0623\u0636\u0641\u0647 \u0627\u0644\u0649 \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u0627\u062a\u0635\u0627\u0644");
        // State 35 lists the group's members; picking one opens the add-contact form (screen 4)
        // with their username filled in.
        waitState(35);
        assertEquals("bob|carol", items());
        Phone.pick("carol");
        assertEquals(4, MainCanvas.currentScreenId);
        assertEquals("carol", Phone.form().getItemValue(Phone.find("mig33 Username")));
        Phone.command("backCommand");
        assertEquals(6, MainCanvas.currentScreenId);
        option("\u063a\u0644\u0642 \u0627\u0644\u0645\u062d\u0627\u062f\u062b\u0629");
        Phone.waitFor(() -> Phone.canvas.getState() == 0 && chat().getChatType() != 2);
        // Closing the group chat sends the remaining member a line announcing that alice has left.
        assertEquals("alice has left.", carol.expect(702).getField((short) 4));
    }

    @Test
    public void f_roomListItemGetsTheRecentRooms() throws Exception {
        // Room 6 (joined in a) and Kitchen (made in b) are the recent rooms
        openRoomList();
        // This item opens a page instead of a list, so PagesTest's helpers read it.
        Phone.pick("Recent rooms");
        PagesTest.waitPage();
        assertTrue(PagesTest.page(), PagesTest.page().contains("t|Room 6\n") && PagesTest.page().contains("t|Kitchen\n"));
        Phone.command("closeCommand");
    }

    @Test
    public void g_roomOptionsItemGetsTheRoom() throws Exception {
        // Up to 9 RIGHT presses, until the Room 6 tab from test a is selected.
        for (int i = 0; i < 9 && (chat() == null || !"Room 6".equals(chat().title)); i++)
            Phone.gameKey(Canvas.RIGHT);
        option("About this room");
        PagesTest.waitPage();
        // The whole page is compared: bob is the owner, and the members are listed bob first, then
        // alice, the order in which they entered.
        assertEquals("t|Owner: bob\nt|Members: bob, alice\n", PagesTest.page());
    }
}
