/*
 * Covers signing in, activation, the announcement and signing out against the test server. Tests
 * run in name order and share what the server and stored settings keep between them: a_ creates
 * the unactivated account that b_ activates, and c_ creates the account that e_ signs in with.
 * Each test calls Phone.start, and the accounts made earlier are still found afterwards, which the
 * later tests depend on. toLogin reaches the sign-in screen directly, without any navigation.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Account;

/** Sign-in (screen 15), activation (41, 40), the announcement and sign-out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {

    /**
     * Setting the screen id and painting is enough to show screen 15.
     */
    private static void toLogin() throws Exception {
        MainCanvas.currentScreenId = 15;
        Phone.paint();
    }

    private static void enterCode(String code) throws Exception {
        // The shared input box is fetched before it is shown so the wait can compare against it.
        Phone.press("Enter Code");
        TextBox box = (TextBox) Phone.get("inputBox");
        Phone.waitFor(() -> Phone.current() == box);
        box.setString(code);
        Phone.command("continueCommand");
        // The wait needs both that the state has left 23 and that the canvas is shown again, so
        // the result can be read right after this returns.
        Phone.waitFor(() -> Phone.canvas.getState() != 23 && Phone.current() == Phone.canvas);
    }

    @Test
    public void a_wrongPasswordThenSignInStoresTheUsername() throws Exception {
        Phone.start();
        Phone.account("carol", "pw1", "+15550101", false);
        Phone.signIn("carol", "nope");
        // State 21 is the error window for the wrong password, and back leaves it.
        assertEquals(21, Phone.canvas.getState());
        Phone.command("backCommand");
        toLogin();
        Phone.toggle("\u0627\u062e\u0632\u0646 \u0643\u0644\u0645\u0629 \u0627\u0644\u0633\u0631"); // save password: off
        Phone.signIn("carol", "pw1");
        // After a successful sign-in the username is stored in UserDefaults.account[0], and this
        // unactivated account goes to the activation screen 41.
        assertEquals("carol", UserDefaults.account[0]);
        assertEquals(41, MainCanvas.currentScreenId);
        // Clearing currentForm makes the next paint build the sign-in form anew from stored
        // values, so the checks below see what was stored and not what was typed.
        Phone.canvas.currentForm = null;
        toLogin();
        assertEquals("carol", Phone.form().getItemValue(Phone.find("Username")));
        assertNull("the password is kept only with save password on", Phone.form().getItemValue(Phone.find("Password")));
    }

    @Test
    public void b_activationWithTheCodeFromTheSms() throws Exception {
        Phone.start();
        Account carol = Phone.server.accounts.get("carol");
        // The account from a_ is still unactivated, so the phone is put straight on the activation
        // screen.
        MainCanvas.currentScreenId = 41;
        Phone.paint();
        // This code does not match, which gives the error state 21.
        enterCode("0000");
        assertEquals(21, Phone.canvas.getState());
        Phone.command("backCommand");
        // The current code is kept to show that Resend Code, through the number form on screen 40,
        // makes the server issue a new one.
        String old = carol.code;
        Phone.press("Resend Code");
        assertEquals(40, MainCanvas.currentScreenId);
        assertEquals("+15550101", Phone.form().getItemValue(Phone.find("Mobile Number")));
        Phone.press("Continue");
        Phone.waitFor(() -> Phone.canvas.getState() == 20);
        assertNotEquals(old, carol.code);
        Phone.command("continueCommand");
        assertEquals(41, MainCanvas.currentScreenId);
        // The new code is read straight from the server's account.
        enterCode(carol.code);
        assertTrue(carol.activated);
        Phone.command("continueCommand");
        assertEquals(10, MainCanvas.currentScreenId);
    }

    @Test
    public void c_announcementThenContactListAndSignOut() throws Exception {
        Phone.start();
        // The phone's cached announcement is cleared so the sign-in shows the server's text as a
        // state-20 window before the contact list.
        Phone.server.announcement = "Maintenance at noon";
        Phone.account("dave", "pw2", "+15550102", true);
        MainCanvas.announcementText = null;
        toLogin();
        Phone.signIn("dave", "pw2");
        assertEquals(20, Phone.canvas.getState());
        assertEquals("Maintenance at noon", Phone.window());
        Phone.command("continueCommand");
        assertEquals(10, MainCanvas.currentScreenId);
        signOut();
        // After signing out, the server no longer lists the account as online.
        assertFalse(Phone.server.online.containsKey("dave"));
    }

    /** The main menu's last item. */
    private static void signOut() throws Exception {
        // One UP from where the main menu opens selects its last item.
        Phone.command("menuCommand");
        Phone.gameKey(Canvas.UP);
        Phone.command("selectCommand");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 15);
    }

    @Test
    public void d_remindMeLaterGoesOnWithoutActivating() throws Exception {
        Phone.start();
        // Cleared so that no announcement window comes between sign-in and screen 41.
        Phone.server.announcement = null;
        Phone.account("erin", "pw3", "+15550103", false);
        toLogin();
        Phone.signIn("erin", "pw3");
        assertEquals(41, MainCanvas.currentScreenId);
        Phone.press("Remind me later");
        assertEquals(10, MainCanvas.currentScreenId);
        // Remind me later leaves the account unactivated on the server.
        assertFalse(Phone.server.accounts.get("erin").activated);
    }

    @Test
    public void e_savePasswordOffForgetsTheStoredPassword() throws Exception {
        Phone.start();
        String save = "\u0627\u062e\u0632\u0646 \u0643\u0644\u0645\u0629 \u0627\u0644\u0633\u0631";
        signOut();
        Phone.toggle(save); // on: pw2 is stored
        Phone.signIn("dave", "pw2");
        signOut();
        Phone.toggle(save); // off
        Phone.signIn("dave", "pw2");
        Phone.command("menuCommand");
        Phone.pick("\u0627\u0644\u0636\u0628\u0637");
        Phone.pick("\u062e\u0632\u0646 \u0627\u0644\u0628\u0627\u0633\u0648\u0648\u0631\u062f"); // on again
        ImNetworksTest.leaveMenus();
        signOut();
        Phone.canvas.currentForm = null; // the login screen built anew
        // Even after the setting is turned on again, the rebuilt form has no password, so turning
        // it off dropped the stored password and did not only hide it.
        assertNull(Phone.form().getItemValue(Phone.find("Password")));
    }
}
