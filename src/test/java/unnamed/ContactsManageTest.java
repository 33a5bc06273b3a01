/*
 * Manages dan's contacts and groups on the phone while eve, fay and gus act as peers, the tests
 * running in name order and each building on what the last left behind: the Work group, the
 * contacts eve, Mum and fay, and fay's block. It reuses ChatTest's select and enter. menu selects
 * an entry and picks a menu item by its label, done waits until the canvas leaves state 23, and
 * sees reads a peer's 421 messages until one reports dan with a given presence.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChatTest.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Managing contacts and groups, requests, presence and blocking: dan on the phone, the others as peers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsManageTest {

    /**
     * eve and fay stay signed in for the whole class, so the messages the phone sends them can be
     * read.
     */
    static HintView list;
    static Peer eve, fay;

    @BeforeClass
    public static void setUp() throws Exception {
        Phone.start();
        // Each number is 5 followed by the username length, for example 53 for dan.
        for (String u : new String[] { "dan", "eve", "fay", "gus" })
            Phone.account(u, "pw", "5" + u.length(), true);
        eve = new Peer("eve", "pw");
        fay = new Peer("fay", "pw");
        Phone.signIn("dan", "pw");
        list = Phone.canvas.contactList;
        // Sign-in is done once the list holds its one group, the one the tests select as Friends.
        Phone.waitFor(() -> list.getGroups().size() == 1);
    }

    static void menu(String entry, String item) throws Exception {
        select(entry);
        Phone.command("menuCommand");
        Phone.pick(item);
    }

    /**
     * Returns null when no group has this name, which lets waitFor poll until a rename arrives.
     */
    static Contact group(String name) {
        for (Object g : list.getGroups())
            if (name.equals(((Contact) g).displayName))
                return (Contact) g;
        return null;
    }

    /** Waits for the peer's contact dan to show this presence. */
    static void sees(Peer peer, int presence) throws Exception {
        // 421 messages about other contacts or with another presence are skipped; expect blocks
        // until the matching one comes.
        ChatRoom p = peer.expect(421);
        while (p.getValue((short) 10) != presence || !"dan".equals(p.getField((short) 4)))
            p = peer.expect(421);
    }

    static void done() throws Exception {
        Phone.waitFor(() -> Phone.canvas.getState() != 23);
    }

    @Test
    public void a_groupsAddRenameDelete() throws Exception {
        // Work and Tmp are added; Tmp is then renamed Old and deleted, which leaves two groups,
        // Friends and Work.
        for (String name : new String[] { "Work", "Tmp" }) {
            menu("Friends", "أضف مجموعة");
            enter(name, "continueCommand");
            done();
        }
        menu("Tmp", "أعد تسمية المجموعة");
        enter("Old", "continueCommand");
        Phone.waitFor(() -> group("Old") != null);
        menu("Old", "حذف المجموعة");
        Phone.command("continueCommand");
        Phone.waitFor(() -> list.getGroups().size() == 2);
    }

    @Test
    public void ab_fireOnAnEmptyGroupRunsNothing() throws Exception {
        // Work has no contacts yet, so FIRE on it runs nothing and leaves the group menu (state 2)
        // open on screen 10.
        select("Work");
        Phone.gameKey(Canvas.FIRE);
        assertEquals("the group menu stays open", 2, Phone.canvas.getState());
        assertEquals(10, MainCanvas.currentScreenId);
        Phone.command("backCommand");
    }

    @Test
    public void b_addContactByUsernameNumberAndImId() throws Exception {
        menu("Friends", "أضف اتصال");
        // Continue with an empty username gives the required message; Back returns to the form so
        // eve can be typed.
        Phone.press("mig33");
        Phone.press("Continue");
        assertEquals("mig33 Username is required.", Phone.window());
        Phone.command("backCommand");
        Phone.type("mig33 Username", "eve");
        Phone.press("Continue");
        // Picking Work and finishing adds eve there, and eve receives a 425 whose field 2 points
        // to dan's profile.
        Phone.pick("Work", "finishCommand");
        done();
        assertTrue(Phone.window().startsWith("eve is now in your contact list."));
        assertEquals("page:profile:dan", eve.expect(425).getField((short) 2));
        Phone.command("continueCommand");
        assertEquals(group("Work").id, select("eve").groupId);
        menu("Friends", "أضف اتصال");
        // A contact by number takes the number, then a display name, each typed into the shared
        // text box.
        Phone.press("Mobile Number");
        enter("0123", "continueCommand");
        enter("Mum", "continueCommand");
        Phone.command("finishCommand");
        done();
        Phone.command("continueCommand");
        assertEquals("0123", select("Mum").mobileNumber);
        menu("Friends", "أضف اتصال");
        // For an IM id the entry's display name is the id itself.
        Phone.press("MSN");
        enter("zed@msn", "continueCommand");
        done();
        Phone.command("continueCommand");
        assertEquals("zed@msn", select("zed@msn").msnUsername);
    }

    @Test
    public void c_requestsAllowedOrRejected() throws Exception {
        // fay's 401 request reaches dan as request screen 8; after Allow into Work, fay shows as
        // online and fay receives dan's presence 1.
        fay.send(401, 3, "dan", 8, "-1");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 8);
        Phone.press("Allow");
        Phone.pick("Work", "finishCommand");
        done();
        assertEquals(group("Work").id, select("fay").groupId);
        assertEquals(1, select("fay").presence);
        sees(fay, 1);
        Peer gus = new Peer("gus", "pw");
        gus.send(401, 3, "dan", 8, "-1");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 8);
        // Reject adds no contact, returns to the list and leaves no pending request.
        Phone.press("Reject");
        done();
        assertEquals(10, MainCanvas.currentScreenId);
        assertTrue(Phone.canvas.pendingRequests.isEmpty());
        gus.close();
    }

    @Test
    public void d_detailsUpdateTheDisplayName() throws Exception {
        menu("eve", "اعرض التفاصيل");
        assertEquals("eve", Phone.form().getItemValue(Phone.find("mig33 Username")));
        // Only the display name changes; select finds the entry by its new name, and its username
        // is still eve.
        Phone.type("Display Name", "Eve E");
        Phone.press("Update");
        done();
        assertEquals("eve", select("Eve E").username);
    }

    @Test
    public void e_moveAndDeleteContact() throws Exception {
        menu("Mum", "انقلة الى المجموعة");
        Phone.pick("Work", "finishCommand");
        done();
        assertEquals(group("Work").id, select("Mum").groupId);
        // Work now holds Mum, so deleting it fails with error state 21; two Backs close the
        // message and the menu.
        menu("Work", "حذف المجموعة");
        assertEquals("a group with contacts stays", 21, Phone.canvas.getState());
        Phone.command("backCommand");
        Phone.command("backCommand");
        menu("Mum", "حذف الاتصال");
        Phone.command("continueCommand");
        done();
        assertNull(list.findUser("Mum"));
        assertNotEquals("Mum", select("Eve E").displayName);
    }

    @Test
    public void f_presenceReachesContacts() throws Exception {
        // The presence picked in the settings reaches fay as presence 4 in a 421 message about
        // dan.
        menu("Friends", "الحضور العام");
        Phone.pick("بعيدا");
        done();
        sees(fay, 4);
    }

    @Test
    public void g_blockAndUnblock() throws Exception {
        select("fay");
        // The block is set from fay's chat, opened with FIRE; after it, fay's next line gets a
        // type 1 reply whose field 1 says dan refuses it.
        Phone.gameKey(Canvas.FIRE);
        Phone.command("menuCommand");
        Phone.pick("امنعه من المحادثة معك");
        Phone.command("continueCommand");
        done();
        Phone.command("continueCommand");
        fay.send(500, 1, 1, 2, "dan", 3, -1, 4, "hi", 6, 1, 7, 1);
        assertEquals("dan does not accept your messages.", fay.expect(1).getField((short) 1));
        // LEFT leaves the chat so the list menu, with its settings, can be used.
        Phone.gameKey(Canvas.LEFT);
        menu("Friends", "الضبط");
        Phone.pick("قائمة الممنوعين");
        done();
        // The block list opens as state 34 with fay first; unblocking leaves it empty, and
        // Continue returns to state 3.
        assertEquals(34, Phone.canvas.getState());
        assertEquals("fay", Phone.panel().getLabel(0));
        Phone.command("unblockCommand");
        done();
        assertEquals("Your block list is empty.", Phone.window());
        Phone.command("continueCommand");
        assertEquals(3, Phone.canvas.getState());
    }
}
