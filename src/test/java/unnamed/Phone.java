package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.Account;
import server.ChatServer;

/**
 * The MIDlet on MicroEmulator's headless device, in this JVM, pointed by the "server" setting
 * at a chat server stand-in of its own, and a user's hands on it.
 */
public class Phone {

    static MainCanvas canvas;
    static MIDlet midlet;
    static ChatServer server;

    static MainCanvas start() throws Exception {
        if (canvas == null) {
            server = ChatServer.start(0);
            System.setProperty("server", "localhost:" + server.port());
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
                    "com.projectgoth.Roshan.Main" });
            long end = System.currentTimeMillis() + 20000;
            while (canvas == null && System.currentTimeMillis() < end) {
                midlet = MIDletBridge.getCurrentMIDlet();
                if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof MainCanvas)
                    canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
                Thread.sleep(50);
            }
            // wakes the thread that builds the screens, as the splash's paint does
            while (MainCanvas.currentScreenId == 0 || canvas.emoticonScreen == null) {
                synchronized (canvas) {
                    canvas.notify();
                }
                Thread.sleep(50);
            }
        }
        return canvas;
    }

    static Object get(String field) throws Exception {
        return field(canvas, field);
    }

    /** A field of an object, private ones too. */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses the soft key of the named command on whatever is showing. */
    static void command(String name) throws Exception {
        Command c = (Command) get(name);
        Displayable d = current();
        onDevice(() -> canvas.commandAction(c, d));
        paint();
    }

    static void key(int keyCode) throws Exception {
        onDevice(() -> canvas.keyPressed(keyCode));
        paint();
    }

    static void gameKey(int gameAction) throws Exception {
        key(canvas.getKeyCode(gameAction));
    }

    /** Paints the canvas as the device would, so paint's own state changes run. */
    static javax.microedition.lcdui.Image paint() throws Exception {
        // taller than the screen: MicroEmulator's drawRGB throws where a phone clips
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight * 2);
        onDevice(() -> canvas.paint(img.getGraphics()));
        return img;
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs on the device's event thread, where it delivers keys, commands and paints one at a time. */
    static void onDevice(Action action) throws Exception {
        Throwable[] failure = new Throwable[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        if (!done.await(30, java.util.concurrent.TimeUnit.SECONDS))
            throw new AssertionError("the device's event thread is stuck");
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        if (failure[0] != null)
            throw (Error) failure[0];
    }

    /** The form showing: the screen's own form, or the secondary one of screens 1, 8, 12, 18, 35, 36 and 49. */
    static FormScreen form() throws Exception {
        paint();
        int id = MainCanvas.currentScreenId;
        return id == 1 || id == 8 || id == 12 || id == 18 || id == 35 || id == 36 || id == 49 ? canvas.secondaryScreen : canvas.currentForm;
    }

    static int find(String label) throws Exception {
        FormScreen f = form();
        for (int i = 0; i < f.getItemCount(); i++)
            if (label.equals(f.getItemLabel(i)) && f.getItemType(i) != 2)
                return i;
        throw new AssertionError("no item " + label + " on screen " + MainCanvas.currentScreenId);
    }

    /** Types a value into the field with this label, through the edit key and its text box. */
    static void type(String label, String value) throws Exception {
        form().setSelectedIndex(find(label));
        command("addEditCommand");
        TextBox box = (TextBox) get("inputBox");
        waitFor(() -> current() == box);
        box.setString(value);
        command("continueCommand");
        waitFor(() -> current() == canvas);
    }

    /** Selects the button (or option) with this label and presses FIRE's command on it. */
    static void press(String label) throws Exception {
        form().setSelectedIndex(find(label));
        paint();
        command("continueCommand");
    }

    /** The open overlay, the one the canvas gives the keys to. */
    static MenuForm panel() throws Exception {
        java.lang.reflect.Method m = MainCanvas.class.getDeclaredMethod("currentPanel");
        m.setAccessible(true);
        return (MenuForm) m.invoke(canvas);
    }

    /** DOWN in the open overlay until this item is selected, then the named command. */
    static void pick(String label, String command) throws Exception {
        for (int i = 0; i < 30 && !label.equals(panel().getLabel(panel().getSelectedIndex())); i++)
            gameKey(javax.microedition.lcdui.Canvas.DOWN);
        org.junit.Assert.assertEquals(label, panel().getLabel(panel().getSelectedIndex()));
        command(command);
    }

    static void pick(String label) throws Exception {
        pick(label, "selectCommand");
    }

    /** Ticks or clears the option whose key is this, as the edit key does. */
    static void toggle(String key) throws Exception {
        FormScreen f = form();
        for (int i = 0; i < f.getItemCount(); i++)
            if (key.equals(f.getItemValue(i)) && f.getItemType(i) == 6 && f.isItemSelectable(i)) {
                f.setSelectedIndex(i);
                command("addEditCommand");
                return;
            }
        throw new AssertionError("no option " + key);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
            paint();
        }
    }

    /** The text of the overlay showing (error, information or progress window). */
    static String window() throws Exception {
        MenuForm m = canvas.getState() == 21 ? canvas.errorAlert : canvas.getState() == 20 ? canvas.announcementForm : canvas.progressWindow;
        StringBuilder sb = new StringBuilder();
        for (Object line : (java.util.Vector<?>) field(m, "lines"))
            sb.append(sb.length() > 0 ? " " : "").append(line);
        return sb.toString();
    }

    /** An account on the server, activated or not. */
    static Account account(String username, String password, String mobile, boolean activated) {
        Account a = new Account(username, password, mobile);
        a.activated = activated;
        synchronized (server.accounts) {
            server.accounts.put(username, a);
        }
        return a;
    }

    /** Signs in through the login screen, from screen 49 or 15, and waits for the reply. */
    static void signIn(String username, String password) throws Exception {
        if (MainCanvas.currentScreenId == 49)
            command("continueCommand");
        if (MainCanvas.currentScreenId == 42 || MainCanvas.currentScreenId == 43) {
            MainCanvas.currentScreenId = 15;
            paint();
        }
        type("Username", username);
        type("Password", password);
        press("Login");
        waitFor(() -> canvas.getState() != 23);
    }
}
