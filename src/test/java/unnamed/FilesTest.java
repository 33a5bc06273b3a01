/*
 * Sets up a folder in MicroEmulator's file system holding one PNG and one text file, then drives
 * the phone's file browser (screen 47) to reach that PNG from two places: the user's files page
 * and a chat's send-picture menu. Both paths end in a byte comparison against the PNG as written,
 * one through the server's stored copy and one through the contact who receives it. The tests run
 * in name order on one shared phone, so b starts wherever a left the phone after closing the page.
 * The folder name carries the process id, so runs in separate JVMs never share a folder.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Picture files (screen 47) from MicroEmulator's file system, into a chat and up to the user's files. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FilesTest {

    /** A folder of the root c: of the headless file system, with a picture and a text file. */
    static File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/filestest" + ProcessHandle.current().pid());
    /**
     * The exact bytes on disk, read back after writing; the upload and the received picture are
     * both compared against these.
     */
    static byte[] picture;

    @BeforeClass
    public static void signIn() throws Exception {
        // The folder has to exist before ImageIO and Files.write can create files inside it.
        folder.mkdirs();
        File png = new File(folder, "pic.png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        picture = Files.readAllBytes(png.toPath());
        // A file that is not a picture: its presence is what makes the single-entry assert in
        // openTestPicture show that the browser lists only pictures.
        Files.write(new File(folder, "notes.txt").toPath(), "not a picture".getBytes());
        CameraTest.signIn();
    }

    @AfterClass
    public static void removeFolder() {
        // File.delete fails on a folder that still has files in it, so the files go first; only
        // the top level is emptied, which is all signIn creates.
        for (File f : folder.listFiles())
            f.delete();
        folder.delete();
    }

    static void waitPage() throws Exception {
        // Ready means the page screen has finished loading and no overlay is open on the canvas.
        Phone.waitFor(() -> MainCanvas.currentScreenId == 48 && MainCanvas.pageState == 3 && Phone.canvas.getState() == 0);
    }

    /** The open page's items, one a line. */
    static String page() throws Exception {
        StringBuilder b = new StringBuilder();
        // Each item is a String[] joined with '|', giving lines such as "i|page:img:1" that the
        // asserts search for.
        for (Object it : (Vector<?>) Phone.field(Phone.get("pageView"), "items"))
            b.append(String.join("|", (String[]) it)).append('\n');
        return b.toString();
    }

    static ListController browser() throws Exception {
        ListController files = (ListController) Phone.get("fileBrowser");
        // The browser sets status while a listing is in progress, so selected, entries and level
        // are read only once it has cleared.
        Phone.waitFor(() -> files.status == null);
        return files;
    }

    /** DOWN to this entry, then Select. */
    static void open(String name) throws Exception {
        // Stops after 50 presses even when the name never comes up, and then selects whatever is
        // highlighted, so a missing entry shows up as a failed assert rather than a hang.
        for (int i = 0; i < 50 && !name.equals(browser().selected); i++)
            Phone.gameKey(Canvas.DOWN);
        Phone.command("continueCommand");
        browser();
    }

    /** From the roots to the test folder's picture, which shows (level 1). */
    static void openTestPicture() throws Exception {
        assertEquals(47, MainCanvas.currentScreenId);
        assertEquals(0, browser().state);
        open("c/");
        open(folder.getName() + "/");
        // Only pic.png is listed, even though notes.txt sits in the same folder.
        assertEquals(Arrays.asList("pic.png"), Phone.field(browser(), "entries"));
        open("pic.png");
        assertEquals(1, browser().level);
        // Level 1 is the picture's preview, and its fileData must be the file's bytes unchanged.
        assertArrayEquals(picture, browser().fileData);
    }

    @Test
    public void a_uploadFromMyFilesPage() throws Exception {
        CameraTest.toBob();
        Phone.command("menuCommand");
        Phone.pick("\u0645\u0644\u0641\u0627\u062a\u064a \u0627\u0644\u0645\u0631\u0641\u0648\u0639\u0629");
        waitPage();
        // The page has no picture item before the upload.
        assertFalse(page().contains("i|page:img:"));
        Phone.gameKey(Canvas.FIRE);
        Phone.pick("\u0645\u0646 \u0627\u0644\u0630\u0627\u0643\u0631\u0629");
        openTestPicture();
        Phone.command("continueCommand");
        waitPage();
        // The uploaded picture becomes the page's first picture item; passing page() as the
        // message prints the whole page if the assert fails.
        assertTrue(page(), page().contains("i|page:img:1\n"));
        assertArrayEquals(picture, CameraTest.stored("page:img:1"));
        Phone.command("closeCommand");
    }

    @Test
    public void b_pictureFileIntoAChat() throws Exception {
        CameraTest.sendPictureFrom("\u0645\u0646 \u0627\u0644\u0630\u0627\u0643\u0631\u0629");
        open("c/");
        // Back goes up to the top level
        Phone.command("backCommand");
        // State 0 is the roots level, the same state that openTestPicture requires at its start.
        assertEquals(0, browser().state);
        openTestPicture();
        Phone.command("continueCommand");
        // Continue on the preview sends the picture and returns to the chat screen.
        assertEquals(6, MainCanvas.currentScreenId);
        CameraTest.bobGetsPicture(picture);
    }
}
