/*
 * Signs in, opens the settings menu from the main menu and checks that each of three toggles flips
 * both its stored setting and the ON/OFF text on its row, twice each. It also checks that row 3
 * shows TCP and that the about screen shows the version and closes back to the settings menu.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;


import org.junit.Test;

import com.projectgoth.Roshan.Main;

/** The settings menu (state 3): its toggles keep their setting; Current Conn.; About and back. */
public class SettingsMenuTest {

    static MenuForm settings() throws Exception {
        return Phone.canvas.settingsMenu;
    }

    /** The text on the right of the settings item. */
    static String right(int index) throws Exception {
        // Reads the private items vector by reflection; each item is an Object array whose element
        // 3 holds the text on the right.
        return (String) ((Object[]) ((Vector<?>) Phone.field(settings(), "items")).elementAt(index))[3];
    }

    @Test
    public void togglesCurrentConnectionAndAbout() throws Exception {
        Phone.start();
        Phone.account("sam", "pw", "+15550401", true);
        Phone.signIn("sam", "pw");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 10);
        Phone.command("menuCommand");
        Phone.pick("\u0627\u0644\u0636\u0628\u0637");
        assertEquals(3, Phone.canvas.getState());
        assertEquals("TCP", right(3));
        String[] labels = { "\u062e\u0632\u0646 \u0627\u0644\u0628\u0627\u0633\u0648\u0648\u0631\u062f", "\u0627\u0644\u0635\u0648\u062a", "\u0627\u0644\u0627\u0628\u062a\u0633\u0627\u0645\u0627\u062a" };
        // The arrays line up by index as label to pick, row in the menu and setting number for
        // readSetting; the first pick is expected to give 0, so each setting starts at 1.
        int[] items = { 0, 1, 4 }, settings = { 1, 2, 11 };
        for (int i = 0; i < 3; i++)
            for (int on : new int[] { 0, 1 }) {
                Phone.pick(labels[i]);
                assertEquals(3, Phone.canvas.getState());
                assertEquals(labels[i], on, MainCanvas.readSetting(settings[i]));
                assertEquals(on == 1 ? "ON" : "OFF", right(items[i]));
                // The third toggle also has the field emoticonSetting, which must follow its
                // stored setting.
                if (i == 2)
                    assertEquals(on, MainCanvas.emoticonSetting);
            }
        Phone.pick("\u0639\u0646 \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c");
        assertEquals(1, MainCanvas.currentScreenId);
        assertEquals("Ver: " + Main.version, Phone.form().getItemLabel(0));
        Phone.command("closeCommand");
        assertEquals(3, Phone.canvas.getState());
    }
}
