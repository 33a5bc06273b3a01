/*
 * Exercises the page screen (48): pages are lists of items, rendered as kind|fields lines by
 * page(), and are opened from the contact menu, the main menu and links inside pages. Setup gives
 * alice three uploaded pictures through a Peer connection and a signed-in bob to exchange pictures
 * with. The tests run in name order on one phone. Test b leaves stored links in MainCanvas, c
 * edits alice's name on the server, d sends a file link that bob receives, and e answers bob's
 * incoming picture both ways. Every test closes its page so the next one starts from the contact
 * list.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pages (screen 48): profiles, the main menu's pages, moving in a page, pictures sent and received. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PagesTest {

    /**
     * Stays signed in for the whole class: he receives the file link in test d and sends the
     * picture in test e.
     */
    static Peer bob;

    /**
     * A blank RGB PNG of the given size, encoded in memory, for uploads and incoming pictures.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", b);
        return b.toByteArray();
    }

    /** alice (the phone) has bob as a contact and three uploaded pictures, the last a tall one; bob is signed in. */
    @BeforeClass
    public static void signIn() throws Exception {
        Phone.start();
        Phone.account("alice", "pw", "+15550301", true);
        Phone.account("bob", "pw", "+15550302", true);
        Peer alice = new Peer("alice", "pw");
        alice.send(401, 3, "bob");
        alice.expect(401);
        for (int i = 0; i < 3; i++) {
            // The first two uploads are 60×60 and the third is 320×240, the large picture that
            // test c expects above the name field.
            alice.send(802, 1, 1, 2, i < 2 ? png(60, 60) : png(320, 240), 3, 1);
            alice.expect(802);
        }
        alice.close();
        bob = new Peer("bob", "pw");
        bob.send(402, 1, "alice");
        bob.expect(402);
        Phone.signIn("alice", "pw");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 10 && Phone.canvas.contactList.findUser("bob") != null);
    }

    static void waitPage() throws Exception {
        Phone.waitFor(() -> MainCanvas.currentScreenId == 48 && MainCanvas.pageState == 3 && Phone.canvas.getState() == 0);
    }

    /** The open page's items, one a line. */
    static String page() throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object it : (Vector<?>) Phone.field(Phone.get("pageView"), "items"))
            b.append(String.join("|", (String[]) it)).append('\n');
        return b.toString();
    }

    /**
     * The index of the page's selected item, which is also its line number in page().
     */
    static int selected() throws Exception {
        return (Integer) Phone.field(Phone.get("pageView"), "selected");
    }

    /** The main menu's item from the contact bob. */
    static void fromMenu(String label) throws Exception {
        // Moves down until bob is selected, so the contact menu's items act on bob.
        while (!"bob".equals(Phone.canvas.contactList.getItem(Phone.canvas.contactList.getSelectedIndex()).username))
            Phone.gameKey(Canvas.DOWN);
        Phone.command("menuCommand");
        Phone.pick(label);
    }

    @Test
    public void a_userProfileFromTheContactMenu() throws Exception {
        fromMenu("\u0627\u0639\u0631\u0636 \u0627\u0644\u0628\u0631\u0648\u0641\u0627\u064a\u0644");
        waitPage();
        // Lines starting with "t|" are the page's text items.
        assertTrue(page(), page().contains("t|Username: bob") && page().contains("t|Online now"));
        Phone.command("closeCommand");
        assertEquals(10, MainCanvas.currentScreenId);
    }

    @Test
    public void b_myPagesFromTheMainMenuThenTheStoredLink() throws Exception {
        // Each pair is a main-menu label and a line that its page must contain. For example, the
        // three uploads give the files page the item "i|page:img:3" and the account page "Files: 3
        // pictures".
        String[][] pages = { { "\u0628\u0631\u0648\u0641\u0627\u064a\u0644\u064a \u0627\u0644\u0634\u062e\u0635\u064a", "f|name|Your name|alice" },
                { "\u062d\u0633\u0627\u0628\u064a \u0627\u0644\u0634\u062e\u0635\u064a", "t|Files: 3 pictures" },
                { "\u0627\u0635\u062f\u0642\u0627\u0621 \u0627\u0644\u0645\u064a\u063a33", "a|0|page:profile:bob||bob (online)" },
                { "\u0645\u0644\u0641\u0627\u062a\u064a \u0627\u0644\u0645\u0631\u0641\u0648\u0639\u0629", "i|page:img:3" } };
        for (String[] p : pages) {
            fromMenu(p[0]);
            waitPage();
            assertTrue(page(), page().contains(p[1]));
            Phone.command("closeCommand");
        }
        // Visiting the files page stores its link for later openings.
        assertEquals("page:files:", MainCanvas.myFilesLink);
        fromMenu(pages[0][0]);
        assertEquals("the stored link opens at once", 48, MainCanvas.currentScreenId);
        waitPage();
        Phone.command("closeCommand");
    }

    @Test
    public void c_movingInAPageItsLinksMenuAndForm() throws Exception {
        fromMenu("\u0645\u0644\u0641\u0627\u062a\u064a \u0627\u0644\u0645\u0631\u0641\u0648\u0639\u0629");
        waitPage();
        assertEquals(0, selected());
        // The asserts show that 9 scrolls the view down (top grows) and 3 brings it back to 0.
        Phone.key(Canvas.KEY_NUM9);
        assertTrue((Integer) Phone.field(Phone.get("pageView"), "top") > 0);
        Phone.key(Canvas.KEY_NUM3);
        assertEquals(0, Phone.field(Phone.get("pageView"), "top"));
        Phone.gameKey(Canvas.DOWN);
        Phone.gameKey(Canvas.DOWN);
        Phone.gameKey(Canvas.UP);
        // Down, down, up leaves the selection on the first "a" link item, which points to
        // page:file:1.
        assertTrue(page().split("\n")[selected()].startsWith("a|0|page:file:1|"));
        Phone.command("menuCommand");
        // The page's menu is state 38; the assert checks the label of its last item.
        assertEquals(38, Phone.canvas.getState());
        MenuForm m = Phone.canvas.currentMenu;
        assertEquals("\u0623\u063a\u0644\u0642 \u0627\u0644\u0646\u0627\u0641\u0630\u0629", m.getLabel(m.getItemCount() - 1));
        Phone.command("backCommand");
        // FIRE follows the selected link, and the page it opens begins with that file's picture.
        Phone.gameKey(Canvas.FIRE);
        waitPage();
        assertTrue(page(), page().startsWith("i|page:img:1"));
        // my profile: the name field's value goes with Save
        Phone.command("closeCommand");
        fromMenu("\u0628\u0631\u0648\u0641\u0627\u064a\u0644\u064a \u0627\u0644\u0634\u062e\u0635\u064a");
        waitPage();
        // the tall picture loaded above the name field, which stays in view
        int[] ys = (int[]) Phone.field(Phone.get("pageView"), "ys");
        int top = (Integer) Phone.field(Phone.get("pageView"), "top"), view = (Integer) Phone.field(Phone.get("pageView"), "view");
        // The selected item spans ys[s] to ys[s+1] and must lie within top to top+view. For
        // example, ys 250 to 270 with top 100 and view 200 passes, because 250 ≥ 100 and 270 ≤
        // 300.
        assertTrue(ys[selected()] >= top && ys[selected() + 1] <= top + view);
        // FIRE on a form field opens the shared input box with that field's value.
        Phone.gameKey(Canvas.FIRE);
        TextBox box = (TextBox) Phone.get("inputBox");
        Phone.waitFor(() -> Phone.current() == box);
        box.setString("Alice Liddell");
        Phone.command("continueCommand");
        Phone.waitFor(() -> Phone.current() == Phone.canvas);
        // DOWN moves from the name field to Save, and FIRE submits the form, which reloads the
        // page.
        Phone.gameKey(Canvas.DOWN);
        Phone.gameKey(Canvas.FIRE);
        waitPage();
        // The new name reaches the server's account record and also shows in the reloaded page.
        assertEquals("Alice Liddell", Phone.server.accounts.get("alice").name);
        assertTrue(page().contains("t|Name: Alice Liddell"));
        Phone.command("closeCommand");
        assertEquals(10, MainCanvas.currentScreenId);
    }

    @Test
    public void d_sendAPictureFromUploadedFiles() throws Exception {
        fromMenu("\u0645\u062d\u0627\u062f\u062b\u0629");
        // The chat item opens bob's chat tab on screen 6, where the chat menu offers sending a
        // picture.
        Phone.waitFor(() -> MainCanvas.currentScreenId == 6);
        Phone.command("menuCommand");
        Phone.pick("\u0627\u0631\u0633\u0644 \u0635\u0648\u0631\u0629");
        Phone.pick("\u0645\u0646 \u0645\u0644\u0641\u0627\u062a\u0643 \u0627\u0644\u0645\u0631\u0641\u0648\u0639\u0629");
        waitPage();
        // Opening the uploaded files from the chat stores their link.
        assertEquals("page:send:", MainCanvas.sendFromFilesLink);
        // The first file link here has 2 in its second field, where the same link on the files
        // page had 0; FIRE on it sends the file instead of opening it.
        assertTrue(page().split("\n")[selected()].startsWith("a|2|page:file:1|"));
        Phone.gameKey(Canvas.FIRE);
        assertEquals(6, MainCanvas.currentScreenId);
        ChatRoom line = bob.expect(501);
        // Bob receives the link itself as the message text in field 4.
        assertEquals("page:file:1", line.getField((short) 4));
        assertEquals(5, line.getValue((short) 6));
    }

    @Test
    public void e_receivedFileNoDropsItOkOpensItsPage() throws Exception {
        // Bob's 500 carries the picture in field 5, and the phone answers it with the question
        // window (state 37).
        bob.send(500, 1, 1, 2, "alice", 3, -1, 5, png(60, 60), 6, 2, 7, 1);
        Phone.waitFor(() -> Phone.canvas.getState() == 37);
        // read on the device's thread, where paint makes the window anew and then sets its text
        Phone.onDevice(() -> assertEquals("bob sent you a picture. Open it?", String.join(" ", (Vector<String>) Phone.field(Phone.canvas.currentMenu, "lines"))));
        Phone.command("noCommand");
        // No discards the picture: no screen is waiting and the canvas is back to state 0.
        assertNull(Phone.canvas.peekScreen());
        assertEquals(0, Phone.canvas.getState());
        bob.send(500, 1, 1, 2, "alice", 3, -1, 5, png(60, 60), 6, 2, 7, 1);
        Phone.waitFor(() -> Phone.canvas.getState() == 37);
        Phone.command("okCommand");
        waitPage();
        // Ok opens a page with the received picture as its first item, followed by a line naming
        // the sender.
        assertTrue(page(), page().startsWith("i|page:img:5\nt|From bob"));
        assertEquals(2, MainCanvas.imageNumber);
        // The first picture slot is already filled, so the page holds the image itself and not
        // only its link.
        assertNotNull(((Object[]) Phone.field(Phone.get("pageView"), "images"))[0]);
        Phone.command("closeCommand");
    }
}
