/*
 * Exercises registration on screen 30, its help screen 36 and the forgotten-details screen 14
 * against the test server. Each test restarts the phone and reaches its screen by setting the
 * screen id and painting. Tests run in name order: a_ creates the account whose name b_ then finds
 * taken and whose number d_ finds registered.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Account;

/** Registration (screen 30), its help (36) and forgotten details (screen 14). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignUpTest {

    /**
     * Fills the three text fields only; tests that change the TC toggle do it after this call.
     */
    private static void registrationForm(String username) throws Exception {
        MainCanvas.currentScreenId = 30;
        Phone.paint();
        Phone.type("Username", username);
        Phone.type("Password", "secret");
        Phone.type("Mobile Number", "+15550100");
    }

    /**
     * Waits until the state has left 23, so the result window is shown before callers read it.
     */
    private static void submit() throws Exception {
        Phone.press("Submit");
        Phone.waitFor(() -> Phone.canvas.getState() != 23);
    }

    @Test
    public void a_registrationCreatesTheAccountAndLeadsToLogin() throws Exception {
        Phone.start();
        registrationForm("alice");
        submit();
        assertEquals(20, Phone.canvas.getState());
        Account a = Phone.server.accounts.get("alice");
        assertEquals("+15550100", a.mobile);
        // The new account starts unactivated but already has a code on the server.
        assertFalse(a.activated);
        assertNotNull(a.code);
        Phone.command("continueCommand");
        assertEquals(15, MainCanvas.currentScreenId);
    }

    @Test
    public void b_registrationMistakes() throws Exception {
        Phone.start();
        registrationForm("bob");
        // With TC turned off, submit shows the terms window, and no account is created, as the
        // null check below confirms.
        Phone.toggle("TC");
        submit();
        assertEquals("You must agree to the terms and conditions.", Phone.window());
        Phone.command("backCommand");
        registrationForm("alice");
        // TC is still off from the first attempt, so this toggle turns it on again and the submit
        // reaches the server, which refuses the taken name with state 21.
        Phone.toggle("TC");
        submit();
        assertEquals(21, Phone.canvas.getState());
        assertTrue(Phone.window(), Phone.window().contains("already taken"));
        assertNull(Phone.server.accounts.get("bob"));
        Phone.command("backCommand");
    }

    @Test
    public void c_helpShowsTheServersHelpAndBackReturns() throws Exception {
        Phone.start();
        MainCanvas.currentScreenId = 30;
        Phone.paint();
        Phone.press("\u0627\u0644\u0645\u0633\u0627\u0639\u062f\u0647\u061f");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 36);
        assertTrue(Phone.form().getItemLabel(0).length() > 0);
        Phone.command("closeCommand");
        assertEquals(30, MainCanvas.currentScreenId);
    }

    @Test
    public void d_forgottenDetailsBySms() throws Exception {
        Phone.start();
        // The first number belongs to no account and gives the error state 21; the second is the
        // one registered in a_ and gives the success window 20. Each round leaves its window with
        // the matching command.
        for (String number : new String[] { "+15550199", "+15550100" }) {
            MainCanvas.currentScreenId = 14;
            Phone.paint();
            Phone.type("Mobile Number", number);
            Phone.press("Continue");
            Phone.waitFor(() -> Phone.canvas.getState() != 23);
            assertEquals(number.endsWith("99") ? 21 : 20, Phone.canvas.getState());
            Phone.command(number.endsWith("99") ? "backCommand" : "continueCommand");
        }
    }
}
