package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The MIDlet on MicroEmulator's headless device, in this JVM, and a user's hands on it. */
public class Phone {

    static MainCanvas canvas;
    static MIDlet midlet;

    static MainCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "com.projectgoth.Roshan.Main" });
            long end = System.currentTimeMillis() + 20000;
            while (canvas == null && System.currentTimeMillis() < end) {
                midlet = MIDletBridge.getCurrentMIDlet();
                if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof MainCanvas)
                    canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
                Thread.sleep(50);
            }
        }
        return canvas;
    }

    static Object get(String field) throws Exception {
        Field f = MainCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(canvas);
    }

    static void set(String field, Object value) throws Exception {
        Field f = MainCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(canvas, value);
    }

    /** Presses the soft key of the named command on whatever is showing. */
    static void command(String name) throws Exception {
        Displayable d = Display.getDisplay(midlet).getCurrent();
        canvas.commandAction((Command) get(name), d);
        paint();
    }

    static void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        paint();
    }

    static void gameKey(int gameAction) throws Exception {
        key(canvas.getKeyCode(gameAction));
    }

    /** Paints the canvas as the device would, so paint's own state changes run. */
    static void paint() {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        canvas.paint(img.getGraphics());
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
}
