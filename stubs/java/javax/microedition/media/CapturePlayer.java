// Stand-in: the phone's camera, which this machine lacks. Manager.createPlayer("capture://...")
// returns it; its VideoControl shows a viewfinder and takes pictures, a scene it draws itself.
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.VideoControl;

/**
 * A camera with a 640x480 sensor: a snapshot ("encoding=jpeg&width=W&height=H", PNG and 320x240
 * by default) is drawn at the asked size, and a size larger than the sensor fails.
 */
class CapturePlayer implements Player, VideoControl {

    private int state = UNREALIZED;
    private int width = 160, height = 120;
    private ImageItem viewfinder;

    public Object initDisplayMode(int mode, Object arg) {
        if (mode != USE_GUI_PRIMITIVE)
            throw new IllegalArgumentException("The camera has only USE_GUI_PRIMITIVE");
        // A repeated call returns the same viewfinder here, whereas JSR-135 throws
        // IllegalStateException once initDisplayMode has succeeded.
        if (viewfinder == null)
            viewfinder = new ImageItem(null, frame(), Item.LAYOUT_CENTER, "camera");
        return viewfinder;
    }

    public void setDisplaySize(int width, int height) throws MediaException {
        this.width = width;
        this.height = height;
        if (viewfinder != null)
            viewfinder.setImage(frame());
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state == UNREALIZED || state == CLOSED)
            throw new IllegalStateException("The camera is not realized");
        String encoding = "png";
        int w = 320, h = 240;
        for (String part : (imageType == null ? "" : imageType).split("&")) {
            String[] kv = part.split("=", 2);
            if (kv[0].equals("encoding"))
                encoding = kv[1];
            else if (kv[0].equals("width"))
                w = Integer.parseInt(kv[1]);
            else if (kv[0].equals("height"))
                h = Integer.parseInt(kv[1]);
        }
        if (w < 1 || h < 1 || w > 640 || h > 480)
            throw new MediaException("The camera can't take " + w + "x" + h + " pictures");
        if (!encoding.equals("png") && !encoding.equals("jpeg"))
            throw new MediaException("The camera can't encode " + encoding);
        return picture(w, h, encoding);
    }

    private Image frame() {
        byte[] b = picture(width, height, "png");
        return Image.createImage(b, 0, b.length);
    }

    /** Sky, sun, a hill and a house, at this size. */
    private static byte[] picture(int w, int h, String encoding) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(70, 130, 220), 0, h, new Color(210, 230, 250)));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 210, 60));
        g.fillOval(w * 3 / 4 - h / 10, h / 8, h / 5, h / 5);
        g.setColor(new Color(70, 150, 60));
        g.fillOval(-w / 2, h * 2 / 3, w * 2, h);
        g.setColor(new Color(200, 80, 60));
        g.fillRect(w / 5, h / 2, w / 5, h / 4);
        g.fillPolygon(new int[] { w / 6, w * 3 / 10, w * 13 / 30 }, new int[] { h / 2, h * 3 / 8, h / 2 }, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, encoding, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    public Control getControl(String type) {
        return type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public void realize() {
        if (state == CLOSED)
            throw new IllegalStateException("The camera is closed");
        if (state == UNREALIZED)
            state = REALIZED;
    }

    public void prefetch() {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public void start() {
        prefetch();
        state = STARTED;
    }

    /**
     * A closed camera stops silently here, but JSR-135's stop throws IllegalStateException in the
     * CLOSED state.
     */
    public void stop() {
        if (state == STARTED)
            state = PREFETCHED;
    }

    public void deallocate() {
        if (state == PREFETCHED)
            state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "image/png";
    }

    /**
     * Any count is ignored here, whereas JSR-135 throws IllegalArgumentException for 0 and
     * IllegalStateException when started or closed.
     */
    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped here, so no player events ever arrive, unlike JSR-135, which delivers
     * them to each added listener.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
