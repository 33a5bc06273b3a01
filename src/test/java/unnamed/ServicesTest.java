/*
 * Drives the signed-in phone through the actions on contact list entries: sending an SMS and an
 * email, placing a call with its help and confirmation screens, inviting a friend, and the prompt
 * an unactivated account gets instead. signIn runs once before all the tests. It creates three
 * accounts, adds the second as a contact of the first over a separate peer connection, and signs
 * the first one in. The tests then share that session and run in name order, and the first four
 * each end back on screen 10 so the next one can start there. Everything written to System.out is
 * also captured in printed, which the tests search for the text the server side produced.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** SMS, email, calls and invitations from the main menu; ann (the phone) has bob, who is offline. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesTest {

    /** What the stand-in's outside services printed. */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void signIn() throws Exception {
        // The console stream is kept so that output still reaches it while every byte is also
        // copied into printed; the true argument turns on autoflush so that println output is
        // pushed through at once.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
        // The third account is created with its last flag false, and e_ relies on that account to
        // reach the activation screen 41.
        Phone.start();
        Phone.account("ann", "pw", "+15550001", true);
        Phone.account("bob", "pw", "+15550002", true);
        Phone.account("una", "pw", "+15550003", false);
        // A separate peer signed in as the first account sends a 401 message with three keyed
        // fields for the contact and blocks until a 401 comes back, so the contact is stored on
        // the server before the phone signs in and loads its list.
        Peer ann = new Peer("ann", "pw");
        ann.send(401, 1, "Bob", 2, "+15550002", 3, "bob");
        ann.expect(401);
        ann.close();
        Phone.signIn("ann", "pw");
        // Both conditions are needed because screen 10 can show before the contact list holds the
        // contact, and select() would then find nothing to select.
        Phone.waitFor(() -> MainCanvas.currentScreenId == 10 && Phone.canvas.contactList.findUser("bob") != null);
    }

    /** Key 1 (the first entry), then DOWN until the entry is selected. */
    static void select(Predicate<Contact> p) throws Exception {
        // Key 1 jumps to the first entry; at most 20 DOWN presses follow, so a predicate that
        // matches nothing ends the loop on whatever entry is then selected instead of hanging.
        Phone.key(Canvas.KEY_NUM1);
        for (int i = 0; i < 20 && !p.test(Phone.canvas.contactList.getItem(Phone.canvas.contactList.getSelectedIndex())); i++)
            Phone.gameKey(Canvas.DOWN);
    }

    /** Opens the entry's menu, presses DOWN until this item is selected, then Select. */
    static void menu(String label) throws Exception {
        Phone.command("menuCommand");
        Phone.pick(label);
    }

    /**
     * Blocks until the shared input box is the displayed screen, so callers set or read its text
     * only after the phone has switched to it for the current step.
     */
    static TextBox box() throws Exception {
        Phone.waitFor(() -> Phone.current() == Phone.get("inputBox"));
        return (TextBox) Phone.get("inputBox");
    }

    /** Waits for the reply's window, checks its text and leaves it with OK. */
    static void done(String text) throws Exception {
        // State 20 is the window with the server's reply; done() also checks the phone is back on
        // screen 10, which the next test starts from.
        Phone.waitFor(() -> Phone.canvas.getState() == 20);
        assertEquals(text, Phone.window());
        Phone.command("continueCommand");
        assertEquals(10, MainCanvas.currentScreenId);
    }

    /**
     * Reads the value of the item with this label on the form currently shown.
     */
    static String value(String label) throws Exception {
        return Phone.form().getItemValue(Phone.find(label));
    }

    @Test
    public void a_smsToAContact() throws Exception {
        select(c -> "bob".equals(c.username));
        menu("\u0627\u0631\u0633\u0644 SMS");
        // The message text comes first, and continue then opens the same box prefilled with the
        // contact's number.
        box().setString("Hello Bob");
        Phone.command("continueCommand");
        assertEquals("the number box starts with the contact's number", "+15550002", box().getString());
        // Back returns to the message step with its text kept.
        Phone.command("backCommand");
        assertEquals("Hello Bob", box().getString());
        Phone.command("continueCommand");
        // Going forward again shows the number box once more; box() only waits for it before the
        // next continue sends the message.
        box();
        Phone.command("continueCommand");
        done("Your SMS was sent to +15550002.");
        // printed is never cleared, so it also holds the output of every earlier test; the
        // expected text includes the number and the message.
        assertTrue(printed.toString().contains("[SMS to +15550002] ann: Hello Bob"));
    }

    @Test
    public void b_emailToAnOfflineContactAndOpenEmail() throws Exception {
        select(c -> "bob".equals(c.username));
        menu("\u0627\u0631\u0633\u0644 \u0627\u064a\u0645\u064a\u0644");
        box().setString("See you at noon");
        Phone.command("continueCommand");
        done("Your email was sent to bob's mailbox.");
        assertTrue(printed.toString().contains("[Mail to bob] From ann (ann): See you at noon"));
        // The list entry of type 4 is selected and opened as a page on screen 48, whose key must
        // be the encoded page text; pageState 3 is awaited before the page is closed.
        select(c -> c.type == 4);
        menu("\u0627\u0641\u062a\u062d \u0627\u0644\u0627\u064a\u0645\u064a\u0644");
        assertEquals(48, MainCanvas.currentScreenId);
        assertEquals(DrawUtil.encodeText("page:mail:ann"), ChatController.pageKey);
        Phone.waitFor(() -> MainCanvas.pageState == 3);
        Phone.command("closeCommand");
        assertEquals(10, MainCanvas.currentScreenId);
    }

    @Test
    public void c_callWithHelpAndConfirmation() throws Exception {
        select(c -> "bob".equals(c.username));
        menu("\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646");
        // Screen 17 is the call form, prefilled with the contact's number as destination and the
        // signed-in account's number as origin.
        assertEquals(17, MainCanvas.currentScreenId);
        assertEquals("+15550002", value("Destination Number"));
        assertEquals("+15550001", value("Origin Number"));
        // The help screen 18 opens from the form, and closing it returns to 17.
        Phone.press("\u0627\u0644\u0645\u0633\u0627\u0639\u062f\u0647\u061f");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 18);
        Phone.command("closeCommand");
        assertEquals(17, MainCanvas.currentScreenId);
        // An empty destination is refused with a window, and back returns to the form.
        Phone.type("Destination Number", "");
        Phone.press("\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646.");
        assertEquals("Destination Number is required.", Phone.window());
        Phone.command("backCommand");
        Phone.type("Destination Number", "+441234567");
        Phone.press("\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646.");
        // State 22 is the confirmation step, and nothing is dialled until continue is given there.
        Phone.waitFor(() -> Phone.canvas.getState() == 22);
        assertFalse("nothing is dialled before the confirmation", printed.toString().contains("dialling"));
        Phone.command("continueCommand");
        // The reply names both numbers: the account's own number is called first and the typed
        // destination is connected second.
        done("Calling +15550001 now. Answer to be connected to +441234567.");
        assertTrue(printed.toString().contains("[Telephone exchange] dialling +15550001 for ann, then +441234567"));
    }

    @Test
    public void d_inviteAFriend() throws Exception {
        menu("\u0623\u062f\u0639\u0648 \u0635\u062f\u064a\u0642\u0627");
        // The invitation form is prefilled with the signed-in user's name.
        assertEquals("ann", value("Your name"));
        Phone.type("Mobile Number", "+447700900123");
        Phone.press("\u0627\u062f\u0639\u0648 \u0635\u062f\u064a\u0642\u0643");
        done("Your invitation was sent to +447700900123.");
        assertTrue(printed.toString().contains("[SMS to +447700900123] ann (user ann) invites you"));
    }

    @Test
    public void e_unactivatedAccountGetsTheActivationPrompt() throws Exception {
        // This menu item signs out, so the test waits for the sign-in form (screen type 15) before
        // the unactivated account signs in and lands on the activation screen 41.
        menu("\u062e\u0631\u0648\u0648\u062c");
        Phone.waitFor(() -> Phone.form().screenType == 15);
        Phone.signIn("una", "pw");
        Phone.waitFor(() -> Phone.form().screenType == 41);
        // Each round goes on to screen 10 with Remind me later, tries one service, gets state 22
        // instead, and continue goes back to screen 41, which the next round starts from.
        for (String item : new String[] { "\u0627\u0631\u0633\u0644 SMS", "\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646" }) {
            Phone.press("Remind me later");
            assertEquals(10, MainCanvas.currentScreenId);
            menu(item);
            assertEquals(22, Phone.canvas.getState());
            Phone.command("continueCommand");
            assertEquals(41, MainCanvas.currentScreenId);
        }
    }
}
