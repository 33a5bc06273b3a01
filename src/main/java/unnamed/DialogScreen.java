package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The camera screen 45. Made when the user picks the camera, it puts the viewfinder on the
 * camera form (state 0). Capture sets mode 1 and start() takes the picture (state 1) at the size
 * of the camera settings (setting 8: 0 the camera's own, 1-8 the sizes of showCameraSettings);
 * the screen then shows it (state 2) and Select sends imageData.
 */
public class DialogScreen implements Runnable {

    /** Width and height of the sizes 1-8 of the camera settings. */
    private static final int[] SIZES = { 120, 160, 240, 320, 288, 352, 480, 640, 160, 120, 320, 240, 352, 288, 640, 480 };

    public int state;
    public int mode;
    public byte[] imageData;

    private MainCanvas canvas;
    private Player player;
    private VideoControl video;
    private Image image;
    private String status;

    public DialogScreen(MainCanvas canvas) throws Exception {
        this.canvas = canvas;
        player = Manager.createPlayer("capture://video");
        player.realize();
        video = (VideoControl) player.getControl("VideoControl");
        canvas.cameraForm.append((Item) video.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
        player.start();
    }

    /** In mode 1, takes the picture off the event thread. */
    public void start() {
        if (mode == 1 && state == 0) {
            state = 1;
            status = "\u0628\u0631\u062c\u0627\u0621 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631 . . .";
            new Thread(this).start();
        }
    }

    public void run() {
        int size = MainCanvas.readSetting(8);
        String encoding = "encoding=jpeg";
        if (size >= 1 && size <= 8)
            encoding = encoding + "&width=" + SIZES[size * 2 - 2] + "&height=" + SIZES[size * 2 - 1];
        try {
            byte[] data = video.getSnapshot(encoding);
            Image full = Image.createImage(data, 0, data.length);
            status = full.getWidth() + "x" + full.getHeight() + ", " + (data.length + 1023) / 1024 + " KB";
            image = fit(full);
            imageData = data;
            state = 2;
        } catch (Exception e) {
            status = e.toString();
        }
        close();
        canvas.repaint();
    }

    public void close() {
        if (player != null)
            player.close();
        player = null;
    }

    public void paint(Graphics g) {
        frame(g, canvas.cameraForm.getTitle(), status);
        if (image != null)
            g.drawImage(image, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** A picture screen's white page with its title bar above and its status bar below. */
    static void frame(Graphics g, String title, String status) {
        int w = MainCanvas.screenWidth, h = MainCanvas.screenHeight, bar = MainCanvas.headerHeight;
        g.setClip(0, 0, w, h);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, w, h);
        DrawUtil.drawTitle(g, title, bar, true);
        g.setColor(51, 85, 153);
        g.fillRect(0, h - bar, w, bar);
        g.setColor(255, 255, 255);
        g.setFont(MainCanvas.smallFont);
        if (status != null)
            g.drawString(MainCanvas.truncateToWidth(status, w - 4, g), 2, h - bar + 2, Graphics.LEFT | Graphics.TOP);
    }

    /** The picture, scaled down to fit between the bars if it is larger. */
    static Image fit(Image full) {
        int w = full.getWidth(), h = full.getHeight();
        int tw = MainCanvas.screenWidth - 4, th = MainCanvas.screenHeight - 2 * MainCanvas.headerHeight - 4;
        if (w <= tw && h <= th)
            return full;
        if (h * tw / w <= th)
            th = h * tw / w;
        else
            tw = w * th / h;
        int[] row = new int[w];
        int[] out = new int[tw * th];
        for (int y = 0; y < th; y++) {
            full.getRGB(row, 0, w, 0, y * h / th, w, 1);
            for (int x = 0; x < tw; x++)
                out[y * tw + x] = row[x * w / tw];
        }
        return Image.createRGBImage(out, tw, th, false);
    }
}
