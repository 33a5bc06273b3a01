package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The camera (screen 45, the stand-in camera of stubs/) and its setup in the settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraTest {

    static Peer bob;

    /** alice (the phone) has bob as a contact; bob is signed in. */
    @BeforeClass
    public static void signIn() throws Exception {
        Phone.start();
        Phone.account("alice", "pw", "+15550401", true);
        Phone.account("bob", "pw", "+15550402", true);
        bob = Peer.contactOf("alice", "bob");
        Phone.signIn("alice", "pw");
        Phone.waitFor(() -> MainCanvas.currentScreenId == 10 && Phone.canvas.contactList.findUser("bob") != null);
    }

    /** The text right of a menu item: "*" marks the chosen size. */
    static Object mark(MenuForm m, int i) throws Exception {
        return ((Object[]) ((Vector<?>) Phone.field(m, "items")).get(i))[3];
    }
    /** The contact list's selection on bob: its menu is the main menu. */
    static void toBob() throws Exception {
        for (int i = 0; i < 20 && !"bob".equals(Phone.canvas.contactList.getItem(Phone.canvas.contactList.getSelectedIndex()).username); i++)
            Phone.gameKey(Canvas.DOWN);
    }

    /** The chat with bob, its options, send picture, and one of its sources. */
    static void sendPictureFrom(String source) throws Exception {
        toBob();
        Phone.gameKey(Canvas.FIRE);
        Phone.waitFor(() -> MainCanvas.currentScreenId == 6);
        Phone.command("menuCommand");
        Phone.pick("\u0627\u0631\u0633\u0644 \u0635\u0648\u0631\u0629");
        Phone.pick(source);
    }

    /** bob gets the line and the received-file notice, and the server has these bytes. */
    static void bobGetsPicture(byte[] picture) throws Exception {
        assertEquals(2, bob.expect(501).getValue((short) 6));
        assertArrayEquals(picture, stored(bob.expect(803).getField((short) 5).replace("page:file:", "page:img:")));
    }

    /** A picture's bytes on the server. */
    static byte[] stored(String link) throws Exception {
        bob.send(801, 1, link);
        return bob.expect(801).find((short) 2).data;
    }

    @Test
    public void a_setupTriesTheSizesAndTheMenuStoresTheChoice() throws Exception {
        String setup = "\u0636\u0628\u0637 \u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627";
        toBob();
        Phone.command("menuCommand");
        Phone.pick("\u0627\u0644\u0636\u0628\u0637");
        Phone.pick(setup);
        // the first pictures take a while on a busy machine (ImageIO starting)
        for (long end = System.currentTimeMillis() + 30000; Phone.canvas.getState() != 36; Thread.sleep(50))
            assertTrue("the setup ends", System.currentTimeMillis() < end);
        // the stand-in's sensor is 640x480: every size but 480x640 worked
        MenuForm m = Phone.panel();
        for (int i = 1; i <= 8; i++)
            assertEquals(m.getLabel(i), i == 4, m.isDisabled(i));
        assertEquals("*", mark(m, 0));
        Phone.pick("320x240");
        assertEquals(6, MainCanvas.readSetting(8));
        assertEquals(3, Phone.canvas.getState());
        Phone.pick(setup);
        assertEquals("the setup ran once", 36, Phone.canvas.getState());
        assertEquals("*", mark(Phone.panel(), 6));
        Phone.command("backCommand");
        // retest, and Back while the run loop is still trying the sizes
        Phone.pick("\u0625\u0639\u0627\u062f\u0629 \u0625\u062e\u062a\u0628\u0627\u0631 \u0622\u0644\u0629 \u062a\u0635\u0648\u064a\u0631");
        assertEquals(40, Phone.canvas.getState());
        assertTrue(Phone.field(Phone.panel(), "lines").toString().endsWith("%]"));
        Phone.command("backCommand");
        Thread.sleep(500);
        assertEquals(3, Phone.canvas.getState());
        assertEquals(0, MainCanvas.readSetting(9));
        Phone.command("backCommand");
        Phone.command("backCommand");
    }

    @Test
    public void b_cameraPictureIntoAChat() throws Exception {
        sendPictureFrom("\u0645\u0646 \u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627");
        Phone.waitFor(() -> Phone.current() == Phone.canvas.cameraForm);
        assertEquals(1, Phone.canvas.cameraForm.size());
        Phone.command("captureCommand");
        DialogScreen camera = (DialogScreen) Phone.get("cameraCanvas");
        Phone.waitFor(() -> camera.state == 2);
        assertEquals(320, ImageIO.read(new ByteArrayInputStream(camera.imageData)).getWidth());
        Phone.command("continueCommand");
        assertEquals(6, MainCanvas.currentScreenId);
        bobGetsPicture(camera.imageData);
    }
}
