package com.projectgoth.Roshan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet: shows the main canvas, which loads everything else from its own thread. The
 * connection mode is one of tcpMode and httpMode; setting 10 stores it.
 */
public class Main extends MIDlet {

    public static String version = "1.0";
    public static int tcpMode = 0;
    public static int httpMode = 1;
    public static int connectionMode = tcpMode;

    private MainCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            connectionMode = MainCanvas.readSetting(10) == httpMode ? httpMode : tcpMode;
            MainCanvas.deviceModel = System.getProperty("microedition.platform");
            canvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
