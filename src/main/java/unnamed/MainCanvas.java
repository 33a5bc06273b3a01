package unnamed;

import com.projectgoth.Roshan.Main;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends Canvas implements CommandListener, Runnable
{

	public MainCanvas(Main mainMidlet) {

		mainApp = mainMidlet;
		thread = new Thread(this);
		thread.start();
		display = Display.getDisplay(mainApp);
		// Fields assigned after thread.start() may still hold their defaults when the new thread
		// first runs, because nothing here orders them against it.
		MainCanvas.screenWidth = getWidth();
		MainCanvas.screenHeight = getHeight();
		// Proportional, plain, small (64, 0, 8), the same font as smallFont. Every height below is
		// measured from it.
		MainCanvas.measureGraphics.setFont(Font.getFont(64, 0, 8));
		fontHeight = measureFontHeight(MainCanvas.measureGraphics);
		// The header adds 4 pixels to the font height, and the band below gets the rest of the
		// screen. With a 320-pixel screen and fontHeight 11, the header is 15 and the band is 305.
		headerHeight = fontHeight + 4;
		bandHeight = MainCanvas.screenHeight - headerHeight;
		// A font height of 5 or less is treated as too small, so the baseline plus 3 is used
		// instead.
		if (MainCanvas.measureGraphics.getFont().getHeight() > 5)
			lineHeight = MainCanvas.measureGraphics.getFont().getHeight();
		else
			lineHeight = MainCanvas.measureGraphics.getFont().getBaselinePosition() + 3;
		// This replaces the field default of 12 with the stored setting.
		itemPadding = readSetting(12);
		MainCanvas.loadIconImage();
	}

	/**
	 * Returns the baseline position, which is the ascent, and falls back to the full height only
	 * when the baseline is 4 or less. For a font with baseline 11 and height 14, the result is 11.
	 */
	public static int measureFontHeight(Graphics g) {

		if (g.getFont().getBaselinePosition() <= 4)
			return g.getFont().getHeight();
		else
			return g.getFont().getBaselinePosition();
	}

	// Stores the pixels of the background image (stored or bundled) in icon slot 42
	public static void loadIconImage() {

		Object obj = null;
		byte[] data = null;
		try {
			Image image;
			// Stored bytes take precedence, and the bundled resource is used only when none are
			// stored.
			if ((data = loadBackground()) != null)
				image = Image.createImage(data, 0, data.length);
			else
				image = Image.createImage("/k.png");
			// The width goes into imageHeight and the height into iconCount. The pixel array below
			// uses width as its scanline length.
			imageHeight = image.getWidth();
			iconCount = image.getHeight();
			int[] pixels = new int[imageHeight * iconCount];
			image.getRGB(pixels, 0, imageHeight, 0, 0, imageHeight, iconCount);
			// If anything fails before the put, the earlier slot-42 pixels stay in the cache, and
			// the exception is dropped.
			iconCache.remove(new Integer(42));
			iconCache.put(new Integer(42), pixels);
		} catch (Exception ex) {
		}

	}

	// Icons are 12x12 tiles in a sheet four tiles high; loaded lazily and cached
	public static int[] getIconPixels(int i) {

		// Valid indexes are 0 to 42, and anything else returns null. Slot 42 is never cut from the
		// sheet here. It is only returned from the cache, and stays null until loadIconImage has
		// stored it.
		if (i < 0 || i > 42)
			return null;
		if (i != 42 && iconCache.get(new Integer(i)) == null) {
			tempImage = null;
			try {
				MainCanvas.tempImage = Image.createImage("/j.png");
			} catch (Exception ex) {
			}
			// A fresh array per tile is needed because each one is kept in the cache.
			iconPixels = new int[144];
			// Tiles run down a column of four and then move right. For index 9, x = 9/4*12 = 24
			// and y = 9%4*12 = 12.
			MainCanvas.tempImage.getRGB(iconPixels, 0, 12, i / 4 * 12,
					i % 4 * 12, 12, 12);
			iconCache.put(new Integer(i), iconPixels);
			// The whole sheet is reloaded on every miss and released after the copy, so only the
			// 144-int tiles stay in memory.
			MainCanvas.tempImage = null;
		}
		return (int[]) iconCache.get(new Integer(i));
	}


	/**
	 * Counts nested units of work. blinkEnabled is static and shared by every instance, while
	 * workCount belongs to this one.
	 */
	public void beginWork() {

		synchronized (this) {
			workCount++;
			// notify() runs only on the change from off to on, waking a thread that waits on this
			// canvas's monitor. The monitor is held here, as notify requires.
			if (!blinkEnabled) {
				blinkEnabled = true;
				try {
					notify();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Calls should pair with beginWork. After two begins and one end the count is 1 and blinking
	 * stays on. Extra ends drive the count negative.
	 */
	public void endWork() {

		synchronized (this) {
			workCount--;
			if (workCount <= 0)
				blinkEnabled = false;
		}
	}

	/**
	 * Clears the count whatever work is still outstanding, so later endWork calls make it
	 * negative.
	 */
	public void resetWork() {

		synchronized (this) {
			workCount = 0;
			blinkEnabled = false;
		}
	}

	/**
	 * Data that arrives before startLogin has created a controller is discarded.
	 */
	public void dispatchData(byte[] data, int offset, int length) {

		if (chatController != null)
			chatController.handleData(data, offset, length);
	}

	public void setState(int state) {

		commandState = state;
	}

	public int getState() {

		return commandState;
	}

	/**
	 * Needs initControls to have run first, because the controller is built on the connection
	 * created there. Each call replaces the previous controller, and dispatchData then feeds the
	 * new one.
	 */
	public void startLogin(String username, String password, int screenId) {

		MainCanvas.chatState = 0;
		chatController = new ChatController(this, connection);
		ChatController.sessionKey = DrawUtil.encodeText(username);
		MainCanvas.currentScreenId = screenId;
		commandState = 0;
		// The login packet goes out before the controller is opened.
		connection.sendPacket((short) 998, username, password);
		chatController.open();
		repaint();
	}

	/**
	 * Only codes 85 to 88 have names. The default networkType of 1, or any other value, gives
	 * null.
	 */
	public String getServiceName() {

		if (networkType == 85)
			return "MSN";
		if (networkType == 86)
			return "Yahoo!";
		if (networkType == 87)
			return "Google Talk";
		if (networkType == 88)
			return "AIM";
		else
			return null;
	}

	/**
	 * The order matters here. hintView must exist before menuController, and both before the
	 * connection that receives them. captureCommand and closeCommand must exist before they are
	 * added to cameraForm.
	 */
	private void initControls() {

		hintView = new HintView(this);
		menuController = new MenuController(this, hintView);
		// Type 4 is Command.SCREEN and type 2 is Command.BACK. All commands use priority 1.
		sendCommand = new Command("\u0627\u0631\u0633\u0644", 4, 1);
		menuCommand = new Command("\u0627\u0644\u0642\u0627\u0626\u0645\u0629", 4, 1);
		selectCommand = new Command("\u0627\u062e\u062a\u0631", 4, 1);
		addEditCommand = new Command("\u0627\u0636\u0627\u0641\u0629 \u062a\u0639\u062f\u064a\u0644", 4, 1);
		continueCommand = new Command("\u062a\u0627\u0628\u0639", 4, 1);
		finishCommand = new Command("Finish", 4, 1);
		unblockCommand = new Command("\u0641\u062a\u062d \u0627\u0644\u0628\u0644\u0648\u0643", 4, 1);
		blankCommand = new Command(" ", 4, 1);
		captureCommand = new Command("\u0623\u0644\u062a\u0642\u0637", 4, 1);
		writeCommand = new Command("\u0627\u0643\u062a\u0628 \u0631\u0633\u0627\u0644\u062a\u0643", 2, 1);
		closeCommand = new Command("\u063a\u0644\u0642", 2, 1);
		backCommand = new Command("\u0631\u062c\u0648\u0639", 2, 1);
		exitCommand = new Command("\u062e\u0631\u0648\u0648\u062c", 2, 1);
		okCommand = new Command("Ok", 4, 1);
		noCommand = new Command("No", 2, 1);
		insertCommand = new Command("\u0623\u062f\u062e\u0644", 4, 1);
		insertEmoticonCommand = new Command("\u0623\u062f\u062e\u0644 \u0627\u0644\u0627\u0628\u062a\u0633\u0627\u0645\u0627\u062a", 4, 1);
		enterNameCommand = new Command("\u0627\u062f\u062e\u0644 \u0627\u0633\u0645", 4, 1);
		setCommandListener(this);
		buildMenus();
		cameraForm.addCommand(captureCommand);
		cameraForm.addCommand(closeCommand);
		cameraForm.setCommandListener(this);
		connection = new UserDefaults(this, mainApp, hintView, menuController);
		connection.start();
		emoticonSetting = readSetting(11);
		// With stored credentials the start screen is 15. The stored password is passed only when
		// setting 1 is non-zero, and otherwise null is passed. Without credentials the start
		// screen is 49.
		if (UserDefaults.hasCredentials()) {
			currentChat = new FormScreen("mig33", 15, null);
			currentChat.setLogin(UserDefaults.credentials[0],
					readSetting(1) == 0 ? null : UserDefaults.credentials[1]);
			currentScreenId = 15;
		} else {
			secondaryScreen = new FormScreen("mig33", 49, null);
			currentScreenId = 49;
		}
		loginScreen = new LoginScreen(this);
	}

	/**
	 * Each call builds new menu objects and replaces the references held in the fields.
	 */
	public void buildMenus() {

		mainMenu = new MenuForm(this, 1, "\u0627\u0644\u0642\u0627\u0626\u0645\u0629", 0);
		mainMenu.addItem(-1, "\u0645\u062d\u0627\u062f\u062b\u0629", (byte) 1, null, -1);
		mainMenu.addItem(-1, null, (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0627\u0631\u0633\u0644 SMS", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0623\u062f\u0639\u0648 \u0635\u062f\u064a\u0642\u0627", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0645\u0644\u0641\u0627\u062a\u064a \u0627\u0644\u0645\u0631\u0641\u0648\u0639\u0629", (byte) 1,
				null, -1);
		mainMenu.addItem(-1, "\u0627\u0644\u062d\u0636\u0648\u0631 \u0627\u0644\u0639\u0627\u0645", (byte) 1, null, -1);
		mainMenu.addItem(-1, null, (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0627\u0639\u0631\u0636 \u0627\u0644\u0628\u0631\u0648\u0641\u0627\u064a\u0644", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0627\u0639\u0631\u0636 \u0627\u0644\u062a\u0641\u0627\u0635\u064a\u0644", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0627\u0635\u062f\u0642\u0627\u0621 \u0627\u0644\u0645\u064a\u063a33", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0623\u0636\u0641 \u0627\u062a\u0635\u0627\u0644", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0623\u0636\u0641 \u0645\u062c\u0645\u0648\u0639\u0629", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u062d\u0630\u0641 \u0627\u0644\u0627\u062a\u0635\u0627\u0644", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0627\u0646\u0642\u0644\u0629 \u0627\u0644\u0649 \u0627\u0644\u0645\u062c\u0645\u0648\u0639\u0629",
				(byte) 1, null, -1);
		mainMenu.addItem(-1, null, (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0628\u0631\u0648\u0641\u0627\u064a\u0644\u064a \u0627\u0644\u0634\u062e\u0635\u064a", (byte) 1,
				null, -1);
		mainMenu.addItem(-1, "\u062d\u0633\u0627\u0628\u064a \u0627\u0644\u0634\u062e\u0635\u064a", (byte) 1, null, -1);
		mainMenu.addItem(-1, "Other IM", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u0627\u0644\u0636\u0628\u0637", (byte) 1, null, -1);
		mainMenu.addItem(-1, "\u062e\u0631\u0648\u0648\u062c", (byte) 1, null, -1);
		groupMenu = new MenuForm(this, 2, "\u0627\u0644\u0642\u0627\u0626\u0645\u0629", 0);
		groupMenu.addItem(-1, "\u062a\u0642\u0644\u064a\u0635", (byte) 1, null, -1);
		groupMenu.addItem(-1, null, (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646", (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0627\u0631\u0633\u0644 SMS", (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0623\u062f\u0639\u0648 \u0635\u062f\u064a\u0642\u0627", (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0645\u0644\u0641\u0627\u062a\u064a \u0627\u0644\u0645\u0631\u0641\u0648\u0639\u0629", (byte) 1,
				null, -1);
		groupMenu.addItem(-1, "\u0627\u0644\u062d\u0636\u0648\u0631 \u0627\u0644\u0639\u0627\u0645", (byte) 1, null, -1);
		groupMenu.addItem(-1, null, (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0627\u0635\u062f\u0642\u0627\u0621 \u0627\u0644\u0645\u064a\u063a33", (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0623\u0636\u0641 \u0627\u062a\u0635\u0627\u0644", (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0623\u0636\u0641 \u0645\u062c\u0645\u0648\u0639\u0629", (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0623\u0639\u062f \u062a\u0633\u0645\u064a\u0629 \u0627\u0644\u0645\u062c\u0645\u0648\u0639\u0629",
				(byte) 1, null, -1);
		groupMenu.addItem(-1, "\u062d\u0630\u0641 \u0627\u0644\u0645\u062c\u0645\u0648\u0639\u0629", (byte) 1, null, -1);
		groupMenu.addItem(-1, null, (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0628\u0631\u0648\u0641\u0627\u064a\u0644\u064a \u0627\u0644\u0634\u062e\u0635\u064a", (byte) 1,
				null, -1);
		groupMenu.addItem(-1, "\u062d\u0633\u0627\u0628\u064a \u0627\u0644\u0634\u062e\u0635\u064a", (byte) 1, null, -1);
		groupMenu.addItem(-1, "Other IM", (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u0627\u0644\u0636\u0628\u0637", (byte) 1, null, -1);
		groupMenu.addItem(-1, "\u062e\u0631\u0648\u0648\u062c", (byte) 1, null, -1);
		chatRoomsMenu = new MenuForm(this, 10, "\u0627\u0644\u0642\u0627\u0626\u0645\u0629", 0);
		chatRoomsMenu.addItem(-1, "\u0627\u0641\u062a\u062d \u063a\u0631\u0641 \u0627\u0644\u0645\u062d\u0627\u062f\u062b\u0629",
				(byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, null, (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u0627\u0631\u0633\u0644 SMS", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u0623\u062f\u0639\u0648 \u0635\u062f\u064a\u0642\u0627", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u0645\u0644\u0641\u0627\u062a\u064a \u0627\u0644\u0645\u0631\u0641\u0648\u0639\u0629", (byte) 1,
				null, -1);
		chatRoomsMenu.addItem(-1, "\u0627\u0644\u062d\u0636\u0648\u0631 \u0627\u0644\u0639\u0627\u0645", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, null, (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u0627\u0635\u062f\u0642\u0627\u0621 \u0627\u0644\u0645\u064a\u063a33", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u0623\u0636\u0641 \u0627\u062a\u0635\u0627\u0644", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u0623\u0636\u0641 \u0645\u062c\u0645\u0648\u0639\u0629", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, null, (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u0628\u0631\u0648\u0641\u0627\u064a\u0644\u064a \u0627\u0644\u0634\u062e\u0635\u064a", (byte) 1,
				null, -1);
		chatRoomsMenu.addItem(-1, "\u062d\u0633\u0627\u0628\u064a \u0627\u0644\u0634\u062e\u0635\u064a", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "Other IM", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u0627\u0644\u0636\u0628\u0637", (byte) 1, null, -1);
		chatRoomsMenu.addItem(-1, "\u062e\u0631\u0648\u0648\u062c", (byte) 1, null, -1);
		emailMenu = new MenuForm(this, 39, "\u0627\u0644\u0642\u0627\u0626\u0645\u0629", 0);
		emailMenu.addItem(-1, "\u0627\u0641\u062a\u062d \u0627\u0644\u0627\u064a\u0645\u064a\u0644", (byte) 1, null, -1);
		emailMenu.addItem(-1, null, (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646", (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u0627\u0631\u0633\u0644 SMS", (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u0623\u0636\u0641 \u0627\u062a\u0635\u0627\u0644", (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u0623\u062f\u0639\u0648 \u0635\u062f\u064a\u0642\u0627", (byte) 1, null, -1);
		emailMenu.addItem(-1, null, (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u062d\u0633\u0627\u0628\u064a \u0627\u0644\u0634\u062e\u0635\u064a", (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u0645\u0644\u0641\u0627\u062a\u064a \u0627\u0644\u0645\u0631\u0641\u0648\u0639\u0629", (byte) 1,
				null, -1);
		emailMenu.addItem(-1, "\u0627\u0635\u062f\u0642\u0627\u0621 \u0627\u0644\u0645\u064a\u063a33", (byte) 1, null, -1);
		emailMenu.addItem(-1, "Other IM", (byte) 1, null, -1);
		emailMenu.addItem(-1, null, (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u0623\u0636\u0641 \u0645\u062c\u0645\u0648\u0639\u0629", (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u0627\u0644\u062d\u0636\u0648\u0631 \u0627\u0644\u0639\u0627\u0645", (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u0627\u0644\u0636\u0628\u0637", (byte) 1, null, -1);
		emailMenu.addItem(-1, "\u062e\u0631\u0648\u0648\u062c", (byte) 1, null, -1);
		settingsMenu = new MenuForm(this, 3, "\u0627\u0644\u0636\u0628\u0637", 0);
		// The first settings entry always shows ON. The next two ON/OFF values are read from
		// settings 2 and 11 only once, when the menu is built.
		settingsMenu.addItem(-1, "\u062e\u0632\u0646 \u0627\u0644\u0628\u0627\u0633\u0648\u0648\u0631\u062f", (byte) 1, "ON", -1);
		settingsMenu.addItem(-1, "\u0627\u0644\u0635\u0648\u062a", (byte) 1, readSetting(2) == 1 ? "ON" : "OFF", -1);
		settingsMenu.addItem(-1, "\u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u0645\u0645\u0646\u0648\u0639\u064a\u0646", (byte) 1,
				null, -1);
		settingsMenu.addItem(-1, "Current Conn.", (byte) 2, "HTTP", -1);
		settingsMenu.addItem(-1, "\u0627\u0644\u0627\u0628\u062a\u0633\u0627\u0645\u0627\u062a", (byte) 1,
				readSetting(11) == 1 ? "ON" : "OFF", -1);
		settingsMenu.addItem(-1, "\u0627\u0644\u0630\u0627\u0643\u0631\u0629 \u0627\u0644\u0648\u0633\u064a\u0637\u0629", (byte) 1,
				null, -1);
		// Both camera entries get type 2, the same as "Current Conn.", when the device reports no
		// camera support.
		settingsMenu.addItem(-1, "\u0636\u0628\u0637 \u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627",
				DrawUtil.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
		settingsMenu.addItem(-1, "\u0625\u0639\u0627\u062f\u0629 \u0625\u062e\u062a\u0628\u0627\u0631 \u0622\u0644\u0629 \u062a\u0635\u0648\u064a\u0631",
				DrawUtil.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
		settingsMenu.addItem(-1, "\u0639\u0646 \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c", (byte) 1, null, -1);
	}

	public static int screenWidth;
	public static int screenHeight;
	public static int headerHeight;
	public static int bandHeight;
	public Vector pendingRequests = new Vector();
	private Main mainApp;
	public MenuController menuController = null;
	public HintView hintView = null;
	private DialogScreen cameraCanvas = null;
	private UserDefaults connection = null;
	private ChatController chatController = null;
	private ListController listController = null;
	public Form cameraForm = new Form("\u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627");
	public static int emoticonSetting = 1;
	public FormScreen currentChat = null;
	public FormScreen secondaryScreen = null;
	public LoginScreen loginScreen = null;
	public Contact leftPanel;
	public Contact lastContact;
	public Vector chatRooms = new Vector();
	private Vector receivedFiles = new Vector();
	public int workCount = 0;
	public static int retryCount = 0;
	public static int errorCode = 0;
	public static boolean blinkEnabled = false;
	public static boolean autoReconnect = true;
	public static boolean busy2 = false;
	public static boolean loggedIn = false;
	public static int menuLevel = 1;
	public static int loadingStep = 1;
	public int networkType = 1;
	public static String originNumber;
	public static boolean accountActivated;
	public static boolean msnEnabled = false;
	public static boolean vibrateOn = false;
	public static boolean aimEnabled = false;
	public static boolean gtalkEnabled = false;
	public static boolean hideOffline = false;
	public static boolean sortByName = false;
	public static boolean aimConnected = false;
	public static boolean debugMode = false;
	public static boolean secureMode = false;
	public static int loginStep = 1;
	public static String deviceModel = null;
	public static int cameraSizeMode = 0;
	public static String announcementText = null;
	public static byte announcementFormat = 1;
	public static String passwordText = null;
	public static byte alertType = 1;
	public static String secondaryHost = null;
	public static String serverHost = null;
	public static boolean ready = false;
	private String chatText;
	public int connectPhase = 0;
	public static boolean busy = false;
	private static boolean followEnabled = false;
	public static int chatState = 0;
	public static Vector contacts = new Vector();
	public static Vector chatRoomItems = new Vector();
	public static Vector onlineContacts = new Vector();
	public static Vector awayContacts = new Vector();
	public static Vector buddies = new Vector();
	public static Vector busyContacts = new Vector();
	public static Vector blockedUsers = new Vector();
	public static Vector history = new Vector();
	/**
	 * Keys are Integer 0 to 42. Entries 0 to 41 hold 144-int tiles, and entry 42 holds the full
	 * background pixels.
	 */
	public static Hashtable iconCache = new Hashtable();
	public boolean cursorVisible = false;
	private Thread thread;
	private int commandState = 0;
	public static int counter = 0;
	private TextBox inputBox;
	public Display display;
	public static String tempText = "";
	public static String lastMessage = "";
	private static boolean alertShown = false;
	private static boolean hasIcon = false;
	public static int currentScreenId;
	public static String loginToken = "";
	public ChatRoom chatWindow2 = null;
	public static boolean connectionTypeSet = false;
	public static String nickname = null;
	public static String email = null;
	public static String avatarUrl = null;
	public static String statusText = null;
	public static String groupName = null;
	public static String contactName = null;
	public static String currentUserName = null;
	public static int lastMessageIndex = 0;
	public static Image tempImage = null;
	private static int[] iconPixels;
	public static RecordStore recordStore = null;
	public static String messageText = null;
	public static int imageWidth = 0;
	public static int imageHeight = 0;
	public static int iconCount = 0;
	private static SettingsStore currentItem = null;
	private static Contact cachedItem = null;
	private static String[] keyNames = null;
	private static String[] acceptedRequest = null;
	private static RecordEnumeration recordEnum = null;
	private static boolean flagP = true;
	private static boolean flagQ = false;
	private static String loginUsername = null;
	private static String password = null;
	private static String hintText = null;
	private static String destinationNumber = null;
	private static String okText = null;
	private static String cancelText = null;
	private static String mig33User = null;
	private static String displayName = null;
	private static String emptyText = null;
	private static String aimUser = null;
	private static String infoText = null;
	private static String gtalkUser = null;
	private static String helpText = null;
	private static String aboutText = null;
	private static String fieldName = null;
	private static String copyrightText = null;
	private static boolean fieldFilled = false;
	private Command closeCommand;
	private Command menuCommand;
	private Command writeCommand;
	private Command backCommand;
	private Command selectCommand;
	private Command continueCommand;
	private Command sendCommand;
	private Command addEditCommand;
	private Command finishCommand;
	private Command exitCommand;
	private Command cmdDefault;
	private Command unblockCommand;
	private Command captureCommand;
	private Command blankCommand;
	private Command okCommand;
	private Command noCommand;
	private Command insertCommand;
	private Command insertEmoticonCommand;
	private Command enterNameCommand;
	public MenuForm mainMenu;
	public MenuForm groupMenu;
	public MenuForm settingsMenu;
	public MenuForm contactMenu;
	public MenuForm chatRoomsMenu;
	public MenuForm emailMenu;
	public MenuForm confirmDialog;
	public MenuForm currentMenu;
	public MenuForm chatWindow = null;
	public MenuForm errorAlert = null;
	public MenuForm announcementForm = null;
	public static String amountLabel = "Amount (AUD$)";
	/**
	 * A 1x1 off-screen image gives a Graphics that is used only for font measurement. It is
	 * created when the class loads, before any canvas exists.
	 */
	public static Graphics measureGraphics = Image.createImage(1, 1).getGraphics();
	/**
	 * Face 64 is proportional and style 0 is plain. Sizes 8, 0 and 16 are small, medium and large.
	 */
	public static final Font smallFont = Font.getFont(64, 0, 8);
	public static final Font mediumFont = Font.getFont(64, 0, 0);
	public static final Font largeFont = Font.getFont(64, 0, 16);
	public int fontHeight = 0;
	public static int lineHeight = 0;
	public static int itemPadding = 12;
}
