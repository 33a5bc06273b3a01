/*
 * Checks the first screens after start (49, the connection choice 42 and the settings list 13),
 * repaint behaviour, form scrolling and exit. Tests run in name order. ab_ adds a repaint listener
 * to the device's display that increments paints and is never removed in this class, and c_ reads
 * that counter, so c_ relies on ab_ having run first. Each test calls Phone.start and drives
 * screens through presses and commands or by setting the screen id.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/** The start: screens 49, 42 and 13, a harmless mistake, form navigation. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /** The paints the device has made, once ab_ counts them. */
    static int[] paints = new int[1];

    @Test
    public void a_firstRunScreenContinuesToConnectionChoice() throws Exception {
        Phone.start();
        assertEquals(49, MainCanvas.currentScreenId);
        Phone.command("continueCommand");
        assertEquals(42, MainCanvas.currentScreenId);
        Phone.find("TCP");
        Phone.find("HTTP");
    }

    @Test
    public void ab_aSettledScreenKeepsItsSoftKeysAndAsksForNoNewPaint() throws Exception {
        Phone.start();
        ((EmulatorContext) Phone.field(DeviceFactory.getDevice().getDeviceDisplay(), "context")).getDisplayComponent().addDisplayRepaintListener(image -> paints[0]++);
        // The first paint and the sleep let pending repaints finish; the counter is then zeroed so
        // that only the repaints caused by the second, unchanged paint are counted.
        Phone.paint();
        Thread.sleep(500);
        paints[0] = 0;
        Phone.paint();
        Thread.sleep(500);
        assertEquals("paints the device made after a paint that changed nothing", 0, paints[0]);
        // The soft buttons must still carry the exit and default commands after those paints.
        Vector<Object> softKeys = new Vector<>();
        for (Object button : DeviceFactory.getDevice().getSoftButtons())
            softKeys.add(((SoftButton) button).getCommand());
        assertTrue(softKeys.contains(Phone.get("exitCommand")));
        assertTrue(softKeys.contains(Phone.get("defaultCommand")));
    }

    @Test
    public void b_settingsListEditsServerAndPort() throws Exception {
        Phone.start();
        Phone.press("\u0627\u0644\u0644\u0627\u0626\u062d\u0629");
        assertEquals(13, MainCanvas.currentScreenId);
        // The settings list is prefilled with localhost and the test server's port.
        assertEquals("localhost", Phone.form().getItemValue(Phone.find("Server")));
        assertEquals(String.valueOf(Phone.server.port()), Phone.form().getItemValue(Phone.find("Port")));
        // Selecting Port and choosing edit opens the shared input box; the constraint mask strips
        // the flag bits before it is compared with NUMERIC.
        Phone.form().setSelectedIndex(Phone.find("Port"));
        Phone.command("addEditCommand");
        TextBox box = (TextBox) Phone.get("inputBox");
        Phone.waitFor(() -> Phone.current() == box);
        assertEquals(TextField.NUMERIC, box.getConstraints() & TextField.CONSTRAINT_MASK);
        box.setString("9");
        Phone.command("continueCommand");
        Phone.waitFor(() -> Phone.current() == Phone.canvas);
        // The edited value is written back into the form item.
        assertEquals("9", Phone.form().getItemValue(Phone.find("Port")));
        Phone.command("backCommand");
        assertEquals(42, MainCanvas.currentScreenId);
    }

    @Test
    public void c_connectWithoutServerShowsErrorAndBackReturns() throws Exception {
        Phone.start();
        Phone.press("\u0627\u0644\u0644\u0627\u0626\u062d\u0629");
        // An empty server is refused with the error window, state 21, before any connection is
        // tried.
        Phone.type("Server", "");
        Phone.press("Connect");
        assertEquals(21, Phone.canvas.getState());
        assertEquals("Server is required.", Phone.window());
        // The sleeps let repaints settle on both sides, so the count reflects only the DOWN key
        // pressed in the window.
        Thread.sleep(500);
        paints[0] = 0;
        Phone.gameKey(Canvas.DOWN);
        Thread.sleep(500);
        assertTrue("a key in a window asks for the paint that shows it", paints[0] > 0);
        Phone.command("backCommand");
        // Back closes the window, returning to state 0 on screen 13.
        assertEquals(0, Phone.canvas.getState());
        assertEquals(13, MainCanvas.currentScreenId);
        Phone.command("backCommand");
    }

    @Test
    public void d_tallFormScrollsWithSelection() throws Exception {
        Phone.start();
        // The sign-in form is used because the test needs it to be taller than the screen, so
        // moving down must scroll.
        MainCanvas.currentScreenId = 15;
        Phone.paint();
        FormScreen form = Phone.form();
        int last = -1;
        // One DOWN per item: the selection never lands on types 2 or 4 and never moves back up, so
        // it cannot wrap to the top.
        for (int i = 0; i < form.getItemCount(); i++) {
            Phone.gameKey(Canvas.DOWN);
            int type = form.getItemType(form.getSelectedIndex());
            assertTrue("labels and dividers are skipped", type != 2 && type != 4);
            assertTrue(form.getSelectedIndex() >= last);
            last = form.getSelectedIndex();
        }
        assertTrue("the form scrolled down with the selection", (Integer) Phone.field(form, "scrollOffset") > 0);
        // up to where the form is painted from the top again, down over the option rows, and up
        // to the top, each selected button painted whole between the title and the screen's foot
        while (((Integer) Phone.field(form, "bottomUp")) == 1)
            Phone.gameKey(Canvas.UP);
        // The first getItemCount presses go down and the remaining, twice as many, go up, which is
        // enough to return to the top.
        for (int i = 0; i < 3 * form.getItemCount(); i++) {
            Phone.gameKey(i < form.getItemCount() ? Canvas.DOWN : Canvas.UP);
            if (form.getItemType(form.getSelectedIndex()) != 5)
                continue;
            // For each selected item of type 5, the column two pixels right of the indent is
            // scanned from contentTop to the foot of the screen, counting pixels of the border
            // colour. The count must be exactly itemHeight + 1, for example 21 with an itemHeight
            // of 20; a button partly hidden under the title would give fewer.
            Image shown = Phone.paint();
            int[] pixel = new int[1];
            int border = 0;
            for (int y = FormScreen.contentTop; y < MainCanvas.screenHeight; y++) {
                shown.getRGB(pixel, 0, 1, FormScreen.indent + 2, y, 1, 1);
                border += (pixel[0] & 0xffffff) == 0x335599 ? 1 : 0;
            }
            assertEquals("the selected " + form.getItemLabel(form.getSelectedIndex()) + "'s border, row by row", FormScreen.itemHeight + 1, border);
        }
        // Back at the top, the form is no longer scrolled.
        assertEquals(0, Phone.field(form, "scrollOffset"));
        // Leaves the phone on screen 42.
        MainCanvas.currentScreenId = 42;
        Phone.paint();
    }

    @Test
    public void e_exitQuitsTheMidlet() throws Exception {
        Phone.start();
        // The exit command is passed to the canvas's own command handler directly.
        Phone.canvas.commandAction((Command) Phone.get("exitCommand"), Phone.canvas);
        // the MIDlet's context is gone once it has told the device it is destroyed
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
    }
}
