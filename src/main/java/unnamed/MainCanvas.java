/*
 * Draws every screen of the client and takes every key and command for it. paint draws the screen
 * chosen by currentScreenId, lays the overlay panel from currentPanel over it and works out the
 * soft keys. commandAction and keyPressed change currentScreenId, commandState and inputFlow and
 * send requests through the UserDefaults connection. The worker thread started by the constructor
 * waits for the first paint and builds the controls in initControls; after that it runs the camera
 * test, cache clearing and header blink, and sleeps until notify wakes it. Settings, the
 * background, camera size results, server values and recent room names are kept in RecordStores
 * through static helpers that share one recordStore field. Most UI state is static and shared, so
 * a flow must set inputFlow and commandState before it shows a panel or text box whose later OK
 * depends on them.
 */
package unnamed;

import com.projectgoth.Roshan.Main;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas of the client: paint draws whichever screen currentScreenId selects and sets its
 * soft-key commands, and the canvas serves as the command listener for every screen and text box.
 * It routes key presses by currentScreenId and by the overlay state from getState(), keeps a stack
 * of received files, and as a Runnable drives the startup wait, the camera test, the emoticon
 * cache clearing and the cursor blink. Most UI state lives in static fields shared across screens, and the static
 * helpers keep settings in RecordStores.
 */
public class MainCanvas extends Canvas implements CommandListener, Runnable
{


	/**
	 * Only measures and loads here; the menus, commands and connection are built later by
	 * initControls on the worker thread. The small proportional font is measured on an offscreen
	 * 1x1 Graphics, because no real paint has happened yet. The header is sized from that font,
	 * and the band below it is what the lists, chats and centred popups use.
	 */
	public MainCanvas(Main mainMidlet) {

		mainApp = mainMidlet;
		// The thread starts before display and the screen sizes are set, but run waits for the
		// first paint, or up to ten seconds, before it builds anything that reads them.
		thread = new Thread(this);
		thread.start();
		display = Display.getDisplay(mainApp);
		// screenWidth and screenHeight are static, so every class that reads them sees the size
		// taken once here.
		MainCanvas.screenWidth = getWidth();
		MainCanvas.screenHeight = getHeight();
		MainCanvas.measureGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// fontHeight is the baseline unless that is 4 or less. With baseline 11 and height 14,
		// fontHeight is 11 and headerHeight 15, so a 160-pixel-high screen leaves a bandHeight of
		// 145.
		fontHeight = measureFontHeight(MainCanvas.measureGraphics);
		headerHeight = fontHeight + 4;
		bandHeight = MainCanvas.screenHeight - headerHeight;
		// lineHeight prefers the full font height. A reported height of 5 or less falls back to
		// the baseline plus 3, so a font giving height 4 and baseline 3 ends with a lineHeight of
		// 6.
		if (MainCanvas.measureGraphics.getFont().getHeight() > 5)
			lineHeight = MainCanvas.measureGraphics.getFont().getHeight();
		else
			lineHeight = MainCanvas.measureGraphics.getFont().getBaselinePosition() + 3;
		// On first run store 12 is empty, so readSetting writes and returns 12, the same edge
		// length as the icon tiles cut by getIconPixels.
		emoticonSize = readSetting(12);
		// Fills icon slot 42 now so the splash in paint, which runs while startupPending is still
		// true, has background pixels and a size to centre.
		MainCanvas.loadBackgroundPixels();
	}

	/**
	 * Used for the header height. A baseline of 4 or less falls back to the full font height, so a
	 * font that reports a tiny baseline still gets a usable header.
	 */
	public static int measureFontHeight(Graphics g) {

		if (g.getFont().getBaselinePosition() <= 4)
			return g.getFont().getHeight();
		else
			return g.getFont().getBaselinePosition();
	}

	// Stores the pixels of the background image (stored or bundled) in icon slot 42
	public static void loadBackgroundPixels() {

		// Stays null when the Background store has no record, which picks the bundled image below.
		byte[] data = null;
		try {
			Image image;
			// A background saved through saveBackground wins over the bundled resource. If
			// decoding either image throws, the catch leaves the cache and the size fields as they
			// were.
			if ((data = loadBackground()) != null)
				image = Image.createImage(data, 0, data.length);
			else
				image = Image.createImage("/k.png");
			// The pixel array below uses the width as its scanline length.
			backgroundWidth = image.getWidth();
			// backgroundWidth doubles as the scanline length of the pixel array, and paint centres
			// the splash with backgroundWidth and backgroundHeight.
			backgroundHeight = image.getHeight();
			// One int per pixel, row by row, so a 100x80 image needs 8000 entries.
			int[] pixels = new int[backgroundWidth * backgroundHeight];
			image.getRGB(pixels, 0, backgroundWidth, 0, 0, backgroundWidth, backgroundHeight);
			// Replacing slot 42 means the next splash draws the new pixels without a restart.
			iconCache.remove(new Integer(42));
			iconCache.put(new Integer(42), pixels);
		} catch (Exception ex) {
		}

	}

	// Icons are 12x12 tiles in a sheet four tiles high; loaded lazily and cached
	public static int[] getIconPixels(int i) {

		// Valid indexes are 0 to 42, and anything else returns null. Slot 42 is never cut from the
		// sheet here. It is only returned from the cache, and stays null until loadBackgroundPixels has
		// stored it.
		if (i < 0 || i > 42)
			return null;
		// A cache miss reloads the whole sheet, cuts one tile and drops the sheet again, so
		// between calls memory holds only the tiles already cut.
		if (i != 42 && iconCache.get(new Integer(i)) == null) {
			try {
				MainCanvas.iconSheet = Image.createImage("/j.png");
			} catch (Exception ex) {
			}
			// Each tile gets a new 144-int array (12x12), because the cache keeps a reference to
			// the array stored in it.
			iconPixels = new int[144];
			// Tile i is read from column i/4 and row i%4, each 12 pixels, with scanline 12. Index
			// 9 is read from x 24, y 12, and index 3 from x 0, y 36.
			MainCanvas.iconSheet.getRGB(iconPixels, 0, 12, i / 4 * 12,
					i % 4 * 12, 12, 12);
			iconCache.put(new Integer(i), iconPixels);
			// Drops the sheet image right after the cut, so only the small per-tile arrays stay
			// reachable.
			MainCanvas.iconSheet = null;
		}
		// Returns the cached array itself. A caller that writes into it changes that icon for
		// every later caller.
		return (int[]) iconCache.get(new Integer(i));
	}


	/**
	 * Counts work in progress. The first call after blinking stopped turns blinking on and wakes
	 * run from its idle wait, so the header starts blinking at once instead of after up to 30
	 * seconds. Each beginWork needs a matching endWork before blinking stops.
	 */
	public void beginWork() {

		synchronized (this) {
			workCount++;
			if (!blinkEnabled) {
				blinkEnabled = true;
				try {
					// notify is called while holding the canvas monitor, as Object.notify
					// requires, and run waits on this same object.
					notify();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Blinking stops once the count reaches zero or below, and run sees the change after its
	 * current 750 ms sleep. Two beginWork calls and one endWork leave the count at 1 with blinking
	 * still on.
	 */
	public void endWork() {

		synchronized (this) {
			workCount--;
			if (workCount <= 0)
				blinkEnabled = false;
		}
	}

	/**
	 * Sets the count to zero however many beginWork calls are unmatched. A later unmatched endWork
	 * makes the count negative, but the next beginWork still turns blinking on, because it tests
	 * the flag and not the count.
	 */
	public void resetWork() {

		synchronized (this) {
			workCount = 0;
			blinkEnabled = false;
		}
	}

	/**
	 * Data that arrives before openPage has created a controller is discarded.
	 */
	public void dispatchData(byte[] data, int offset, int length) {

		// The buffer and range go unchanged to the current page controller, and each openPage
		// replaces that controller.
		if (pageView != null)
			pageView.handleData(data, offset, length);
	}

	/**
	 * commandState picks the overlay panel through currentPanel and the soft keys in paint. Zero
	 * means no overlay, so the screen itself takes keys and commands.
	 */
	public void setState(int state) {

		commandState = state;
	}

	public int getState() {

		return commandState;
	}

	/**
	 * Starts a fresh page view. The old controller is replaced, loading restarts at page state 0
	 * and any overlay is closed. The encoded link is placed in the static ChatController.pageKey
	 * before the request goes out, and the new controller is opened after it.
	 */
	public void openPage(String link, String postData, int screenId) {

		// Restarts the loading steps that paint drives, so the status line starts over at the
		// loading text.
		MainCanvas.pageState = 0;
		pageView = new ChatController(this, connection);
		ChatController.pageKey = DrawUtil.encodeText(link);
		MainCanvas.currentScreenId = screenId;
		// Clears any overlay, so the page screen gets its own soft keys on the next paint.
		commandState = 0;
		// The page request goes out before the controller is opened.
		connection.sendPacket((short) 998, link, postData);
		// Opening after sendPacket means the request is already out when the controller starts.
		pageView.open();
		repaint();
	}

	/**
	 * Maps networkType codes 85 to 88 to display names. Any other value, including the starting 1,
	 * gives null.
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
	 * The order matters here. contactList must exist before chats, and both before the
	 * connection that receives them. captureCommand and closeCommand must exist before they are
	 * added to cameraForm.
	 */
	private void initControls() {

		// contactList is handed to the chat controller here and to the connection below, so all
		// three work on one contact model.
		contactList = new HintView(this);
		chats = new MenuController(this, contactList);
		// All commands use priority 1.
		sendCommand = new Command("\u0627\u0631\u0633\u0644", Command.OK, 1);
		menuCommand = new Command("\u0627\u0644\u0642\u0627\u0626\u0645\u0629", Command.OK, 1);
		selectCommand = new Command("\u0627\u062e\u062a\u0631", Command.OK, 1);
		addEditCommand = new Command("\u0627\u0636\u0627\u0641\u0629 \u062a\u0639\u062f\u064a\u0644", Command.OK, 1);
		continueCommand = new Command("\u062a\u0627\u0628\u0639", Command.OK, 1);
		// finishCommand is what paint offers in state 8, the group picker, where it completes add,
		// move or accept.
		finishCommand = new Command("Finish", Command.OK, 1);
		unblockCommand = new Command("\u0641\u062a\u062d \u0627\u0644\u0628\u0644\u0648\u0643", Command.OK, 1);
		// blankCommand has a single-space label. commandAction returns at once for it, so it only
		// fills a soft-key slot where nothing should happen.
		blankCommand = new Command(" ", Command.OK, 1);
		captureCommand = new Command("\u0623\u0644\u062a\u0642\u0637", Command.OK, 1);
		// writeCommand is typed BACK, so the device may put it on a different soft key from the
		// OK-type commands.
		writeCommand = new Command("\u0627\u0643\u062a\u0628 \u0631\u0633\u0627\u0644\u062a\u0643", Command.BACK, 1);
		closeCommand = new Command("\u063a\u0644\u0642", Command.BACK, 1);
		backCommand = new Command("\u0631\u062c\u0648\u0639", Command.BACK, 1);
		exitCommand = new Command("\u062e\u0631\u0648\u0648\u062c", Command.BACK, 1);
		okCommand = new Command("Ok", Command.OK, 1);
		noCommand = new Command("No", Command.BACK, 1);
		insertCommand = new Command("\u0623\u062f\u062e\u0644", Command.OK, 1);
		insertEmoticonCommand = new Command("\u0623\u062f\u062e\u0644 \u0627\u0644\u0627\u0628\u062a\u0633\u0627\u0645\u0627\u062a", Command.OK, 1);
		enterNameCommand = new Command("\u0627\u062f\u062e\u0644 \u0627\u0633\u0645", Command.OK, 1);
		// The canvas handles its own commands; text boxes and cameraForm are given the same
		// listener one by one.
		setCommandListener(this);
		// Menus are built before the connection starts, so anything the connection triggers finds
		// mainMenu, the settings menu and the others already set.
		buildMenus();
		cameraForm.addCommand(captureCommand);
		cameraForm.addCommand(closeCommand);
		cameraForm.setCommandListener(this);
		// The connection gets the canvas, the MIDlet, the contact list and the chat controller,
		// and is started at once.
		connection = new UserDefaults(this, mainApp, contactList, chats);
		connection.start();
		// On first run store 11 is empty, so emoticons start on (1).
		emoticonSetting = readSetting(11);
		// With stored credentials the first screen is the login form (15), filled in. Without them
		// it is screen 49, which paint draws from secondaryScreen.
		if (UserDefaults.hasCredentials()) {
			currentForm = new FormScreen("mig33", 15, null);
			// The stored password is filled in only while setting 1 is non-zero; otherwise the
			// password field is passed null.
			currentForm.setCredentials(UserDefaults.credentials[0],
					readSetting(1) == 0 ? null : UserDefaults.credentials[1]);
			currentScreenId = 15;
		} else {
			secondaryScreen = new FormScreen("mig33", 49, null);
			currentScreenId = 49;
		}
		// Built last, but still before run's startup repaint, so screen 7 and the emoticon
		// commands can rely on it.
		emoticonScreen = new LoginScreen(this);
	}

	/**
	 * Builds the four menus for contact entries and the settings menu. The type numbers given here
	 * (1, 2, 10, 39 and 3) equal the commandState values at which currentPanel returns each menu.
	 * Items added with a null label sit between groups of entries.
	 */
	public void buildMenus() {

		mainMenu = new MenuForm(this, 1, "\u0627\u0644\u0642\u0627\u0626\u0645\u0629", 0);
		// Item 0 of this menu is rewritten for each contact by the menu command and by FIRE before
		// the menu shows, so its text here is only the first value.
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
		// Item 0 of the group menu is rewritten by the menu command, with its style taken from the
		// group's contact count and expanded state.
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
		// Item positions matter. commandAction rewrites settings items 0, 1, 3 and 4 by index, so
		// adding an item above them moves those updates onto the wrong rows.
		settingsMenu.addItem(-1, "\u062e\u0632\u0646 \u0627\u0644\u0628\u0627\u0633\u0648\u0648\u0631\u062f", (byte) 1, "ON", -1);
		// The sound item shows ON only when setting 2 reads 1. An empty store is first written
		// with 1, so sound starts on.
		settingsMenu.addItem(-1, "\u0627\u0644\u0635\u0648\u062a", (byte) 1, readSetting(2) == 1 ? "ON" : "OFF", -1);
		settingsMenu.addItem(-1, "\u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u0645\u0645\u0646\u0648\u0639\u064a\u0646", (byte) 1,
				null, -1);
		// Added in style 2, the same style the camera items get without camera support. The
		// settings action replaces its text with HTTP or TCP from Main.connectionMode each time
		// the menu opens.
		settingsMenu.addItem(-1, "Current Conn.", (byte) 2, "HTTP", -1);
		settingsMenu.addItem(-1, "\u0627\u0644\u0627\u0628\u062a\u0633\u0627\u0645\u0627\u062a", (byte) 1,
				readSetting(11) == 1 ? "ON" : "OFF", -1);
		settingsMenu.addItem(-1, "\u0627\u0644\u0630\u0627\u0643\u0631\u0629 \u0627\u0644\u0648\u0633\u064a\u0637\u0629", (byte) 1,
				null, -1);
		// Both camera items depend on DrawUtil.isCameraSupported, read once when the menus are
		// built.
		settingsMenu.addItem(-1, "\u0636\u0628\u0637 \u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627",
				DrawUtil.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
		settingsMenu.addItem(-1, "\u0625\u0639\u0627\u062f\u0629 \u0625\u062e\u062a\u0628\u0627\u0631 \u0622\u0644\u0629 \u062a\u0635\u0648\u064a\u0631",
				DrawUtil.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
		settingsMenu.addItem(-1, "\u0639\u0646 \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c", (byte) 1, null, -1);
	}

	/**
	 * Set once by the constructor. bandHeight is the height below the header in which paint
	 * centres popups and draws the contact list and chats.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int headerHeight;
	public static int bandHeight;
	/**
     * Field 0 of each entry is the value sent when answering, and field 1 is a link to the
     * requester's page; entries are handled oldest first.
     */
	// pending contact requests, each a String[]
	public Vector pendingRequests = new Vector();
	// the main application class
	private Main mainApp;
	// open chats
	public MenuController chats = null;
	// contact list
	public HintView contactList = null;
	// takes pictures with the camera
	private DialogScreen cameraCanvas = null;
	// sends requests to the server
	private UserDefaults connection = null;
	/**
	 * Controller for the page screens 44, 46 and 48. Each openPage and each OK on the file prompt
	 * replace it, and closing a page view sets it to null.
	 */
	private ChatController pageView = null;
	// browses files stored on the device
	private ListController fileBrowser = null;
	/**
	 * Native form made current while the camera is active. initControls adds captureCommand and
	 * closeCommand to it.
	 */
	public Form cameraForm = new Form("\u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627");
	// emoticons on (1) or off (0)
	public static int emoticonSetting = 1;
	/**
	 * Form drawn for most screen ids. paint builds a new one whenever its screenType differs from
	 * currentScreenId.
	 */
	public FormScreen currentForm = null;
	/**
	 * Form drawn for screens 1, 8, 12, 18, 35, 36 and 49, checked and rebuilt by paint the same
	 * way as currentForm.
	 */
	public FormScreen secondaryScreen = null;
	/**
	 * Draws screen 7 and holds the emoticon selection and the session status, which
	 * setSessionStatus sets only once.
	 */
	public LoginScreen emoticonScreen = null;
	// last selected group
	public Contact selectedGroup;
	// last selected contact
	public Contact lastContact;
	/**
	 * Rooms listed by showChatRoomList. Field 1 gives each item's label, and values 4 and 3 give
	 * the count text, such as (5/20).
	 */
	public Vector chatRooms = new Vector();
	// received-file notices, a stack
	private Vector receivedFiles = new Vector();
	/**
	 * Read and written only inside synchronized blocks on the canvas.
	 */
	public int workCount = 0;
	/**
	 * This class only reads these two counters, to build the image loading status in page state 2.
	 */
	public static int imageCount = 0;
	public static int imageNumber = 0;
	// cursor blink enabled flag
	public static boolean blinkEnabled = false;
	/**
	 * True until run ends its startup wait. While it is true, paint draws only the splash and
	 * returns.
	 */
	public static boolean startupPending = true;
	/**
	 * Camera test and cache clearing are jobs for the run thread. The handlers set these flags and
	 * then notify.
	 */
	public static boolean cameraTestRunning = false;
	public static boolean cacheClearPending = false;
	public static int menuLevel = 1;
	/**
	 * Size mode, 1 to 8, that the camera test tries next. Back from the setup sets it to 9, and
	 * the setup option resets it to 1.
	 */
	public static int cameraTestStep = 1;
	// selected IM service
	public int networkType = 1;
	/**
	 * Filled into the Origin Number field when the call form is built.
	 */
	public static String originNumber;
	/**
	 * Guards calling and SMS, and makes login step 1 send the user to the authentication screen
	 * (41).
	 */
	public static boolean accountActivated;
	/**
	 * The enabled flags decide which chat protocols the chat choice offers. The LoginStored flags
	 * give the first-run value of each service's store, and whether handleLoginStep asks for that
	 * service's setup.
	 */
	public static boolean msnEnabled = false;
	// Yahoo! enabled/disabled status
	public static boolean yahooEnabled = false;
	public static boolean aimEnabled = false;
	public static boolean gtalkEnabled = false;
	public static boolean msnLoginStored = false;
	public static boolean yahooLoginStored = false;
	public static boolean aimLoginStored = false;
	public static boolean gtalkLoginStored = false;
	/**
	 * Sent with every service sign-in request and set from the offline-list checkbox during form
	 * validation.
	 */
	public static boolean showOfflineContacts = false;
	/**
     * The chat room list page number while paging.
     */
	public static int roomListPage = 1;
	/**
	 * Read by captureSnapshot through indexOf, so it must be set before the camera test runs.
	 */
	public static String deviceModel = null;
	/**
	 * When 1, captureSnapshot sets the viewfinder size before starting the player.
	 */
	public static int cameraSizeMode = 0;
	/**
	 * Login step 2 shows announcementText as a form when announcementFormat is 1, and otherwise
	 * opens email as a page.
	 */
	public static String announcementText = null;
	public static byte announcementFormat = 1;
	/**
	 * Notice text that paint takes over. Once no text box is showing it becomes an info form, or a
	 * page when alertType is not 1, and is then cleared so it shows once.
	 */
	public static String passwordText = null;
	public static byte alertType = 1;
	public static String secondaryHost = null;
	/**
	 * Also set to null at the start of each form validation, and set from the Server field before
	 * the custom-server ping.
	 */
	public static String serverHost = null;
	public static boolean ready = false;
	/**
	 * Search text kept for room list paging; null pages the full list.
	 */
	private String roomSearchTerm;
	/**
	 * Login walk stage. 0 is the first walk through the services, 1 is signing in to them, 2 is
	 * editing IM details, 3 is removing an IM, and 4 is set when the walk or the IM editing ends.
	 */
	public int connectPhase = 0;
	/**
	 * While true, select cancels the page view's pending selection and FIRE on the page screens
	 * runs Select. Back on screens 44 and 48 clears it.
	 */
	public static boolean busy = false;
	/**
	 * Result of the last paintPage. The page menu offers its continue item only while it is true.
	 */
	private static boolean canContinue = false;
	public static int pageState = 0;
	public static Vector roomChatItems = new Vector();
	public static Vector chatRoomItems = new Vector();
	public static Vector privateChatItems = new Vector();
	public static Vector msnChatItems = new Vector();
	public static Vector yahooChatItems = new Vector();
	public static Vector aimChatItems = new Vector();
	public static Vector gtalkChatItems = new Vector();
	public static Vector history = new Vector();
	/**
	 * Integer keys 0 to 41 hold icon tiles and key 42 holds the background pixels; each value is
	 * an int[] of ARGB pixels.
	 */
	public static Hashtable iconCache = new Hashtable();
	/**
	 * Toggled by run every 750 ms while blinking is on.
	 */
	public boolean cursorVisible = false;
	private Thread thread;
	/**
	 * Overlay state, read through getState by paint, keyPressed and currentPanel.
	 */
	private int commandState = 0;
	/**
	 * Tells the OK and Back handlers which flow an open text box or confirmation belongs to.
	 * showTextBox, showMessageForm and many menu actions set it.
	 */
	public static int inputFlow = 0;
	// text box for user input
	private TextBox inputBox;
	public Display display;
	/**
     * Its meaning changes with the flow: SMS text in the SMS flow, mobile number while adding by
     * number, and username while adding a contact from a form. Each flow must read it before
     * another flow overwrites it.
     */
	// used to store temporary strings
	public static String tempText = "";
	public static String lastMessage = "";
	private static boolean alertShown = false;
	private static boolean publishNumberOnAccept = false;
	/**
	 * Picks what paint draws and how keys and commands are routed. It is static, so any class can
	 * switch the screen by writing it and asking for a repaint.
	 */
	public static int currentScreenId;
	public static String loginToken = "";
	public ChatRoom imLogins = null;
	/**
	 * Once the Connection Type item has been chosen, the connection form on screen 42 carries that
	 * title instead of the startup title, which changes its soft keys.
	 */
	public static boolean connectionTypeSet = false;
	public static String myFilesLink = null;
	public static String email = null;
	public static String accountLink = null;
	public static String friendsLink = null;
	public static String profileLink = null;
	public static String sendFromFilesLink = null;
	public static String emailLink = null;
	public static int lastMessageIndex = 0;
	/**
	 * Held only while getIconPixels cuts a tile, then set back to null.
	 */
	public static Image iconSheet = null;
	private static int[] iconPixels;
	/**
	 * One static handle shared by every store helper. Each helper nulls it, opens its store into
	 * it and closes it in its finally block.
	 */
	public static RecordStore recordStore = null;
	/**
	 * Size of the background in slot 42. The width is also the scanline length used by both getRGB
	 * and drawRGB.
	 */
	public static int backgroundWidth = 0;
	public static int backgroundHeight = 0;
	/**
	 * Scratch reference to a chat, taken at the start of a step and set back to null at its end in
	 * most handlers.
	 */
	private static SettingsStore selectedChat = null;
	private static RecordEnumeration recordEnum = null;
	/**
	 * Values gathered by the form validation in commandAction. All of them are reset to null
	 * before each pass.
	 */
	private static String loginUsername = null;
	private static String password = null;
	private static String hintText = null;
	private static String destinationNumber = null;
	private static String callOriginNumber = null;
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
	/**
	 * Command that FIRE runs when no screen-specific FIRE handling applies. paint sets it with the
	 * soft keys, and showTextBox and the write command set it too.
	 */
	private Command defaultCommand;
	private Command unblockCommand;
	private Command captureCommand;
	private Command blankCommand;
	private Command okCommand;
	private Command noCommand;
	private Command insertCommand;
	private Command insertEmoticonCommand;
	private Command enterNameCommand;
	// The soft-key commands paint wants, and those the canvas holds
	private Vector wantedCommands = new Vector();
	private Vector shownCommands = new Vector();
	public MenuForm mainMenu;
	public MenuForm groupMenu;
	public MenuForm settingsMenu;
	// Menus
	public MenuForm groupPicker;
	public MenuForm chatRoomsMenu;
	public MenuForm emailMenu;
	/**
	 * Yes/no panel for state 22. Its parent state decides where Back returns.
	 */
	public MenuForm confirmDialog;
	/**
	 * Panel returned by currentPanel for every state that has no fixed panel of its own.
	 */
	public MenuForm currentMenu;
	/**
	 * Panel for state 23, built by showProgress and refreshed by run after cache clearing.
	 */
	public MenuForm progressWindow = null;
	public MenuForm errorAlert = null;
	public MenuForm announcementForm = null;
	public static String amountLabel = "Amount (AUD$)";
	/**
	 * Graphics of an offscreen 1x1 image, so text can be measured before any paint and outside
	 * paint.
	 */
	public static Graphics measureGraphics = Image.createImage(1, 1).getGraphics();
	public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public int fontHeight = 0;
	public static int lineHeight = 0;
	public static int emoticonSize = 12;

    /**
     * Draws one frame: the splash during startup, otherwise the screen for currentScreenId, then
     * the overlay panel for commandState, then the soft-key set. It also turns pending events into
     * UI. A queued contact request takes over the contact or chat screen, a pending notice becomes
     * a form or page, and a received file opens a prompt. These appear only when something asks
     * for a repaint.
     */
    public void paint(Graphics graphics)
    {
        // Overlay panel for the current commandState, or null when none is open.
        MenuForm menuForm;

        // Until run clears startupPending, initControls has not run, so nothing past this block
        // may be drawn.
        if(startupPending)
        {
            // Splash screen while loading; wakes up the thread waiting for the first paint
            graphics.drawRGB(getIconPixels(42), 0, backgroundWidth, screenWidth / 2 - backgroundWidth / 2, screenHeight / 2 - backgroundHeight / 2, backgroundWidth, backgroundHeight, true);
            // The text is anchored at its top on the centre line, so it runs over the lower half
            // of a background taller than the text.
            graphics.drawString("\u062C\u0627\u0631\u064A \u0627\u0644\u062A\u062D\u0645\u064A\u0644 . . .",screenWidth / 2 , screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            synchronized(this)
            {
                try
                {
                    // Wakes run from its startup wait, so initControls runs as soon as the splash
                    // has been drawn once.
                    notify();
                }
                catch (Exception ex)
                {
                }
            }
            return;
        }
        // A queued request takes over only from the contact list (10) or a chat (6), oldest first.
        // Once the screen is 8 this stops, until the request is answered and the user is back on
        // 10 or 6.
        if((!pendingRequests.isEmpty()) && (currentScreenId == 10 || currentScreenId == 6))
        {
            synchronized(pendingRequests)
            {
                // The oldest request's field 0 becomes the form's text. The lock keeps the Vector
                // from changing between the isEmpty check and firstElement.
                secondaryScreen = new FormScreen("\u0637\u0644\u0628 \u0627\u0644\u0627\u062a\u0635\u0627\u0644", 8, ((String[])pendingRequests.firstElement())[0]);
                currentScreenId = 8;
                setState(0);
            }
        }
        else if(passwordText != null  && (display.getCurrent() != inputBox))
        {
            // This waits while the text box is on screen, so the notice appears after the box is
            // left.
            if (alertType != 1)
            {
                openPage(passwordText, null, 48);
                passwordText = null;
                return;
            }
            // Shown as an info panel in state 20 with flow 43 over the current screen. OK under
            // flow 43 returns to parent state 0.
            showMessageForm(passwordText, 43, "\u0645\u0639\u0644\u0648\u0645\u0627\u062A", 0, currentScreenId, 20);
            // Cleared after use so the same notice shows once.
            passwordText = null;
        }
        // Contact list and chats share this layout. chats.paint runs first, then the area below
        // headerHeight is filled and the list or the chosen chat is drawn inside a 2-pixel frame.
        if((currentScreenId == 10) || (currentScreenId == 6))
        {
            chats.paint(graphics);
            graphics.setColor(142, 179, 231);
            // Light blue fills the whole area below the header, then a white rectangle is inset by
            // 2 pixels on each side. On a 128-wide screen the white part is 124 wide.
            graphics.fillRect(0, headerHeight, screenWidth, screenHeight - headerHeight);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(2, headerHeight + 2, screenWidth - 4, bandHeight - 4);
            // Clips to the white area so long lines in the list or chat cannot spill onto the
            // frame.
            graphics.setClip(2, headerHeight + 2, screenWidth - 4, bandHeight - 4);
            // An index of -1 means no menu entry is selected, so contactList fills the band.
            if(chats.getSelectedIndex() == -1)
            {
                contactList.paint(graphics);
            }
            else
            {
                // getSelectedIndex returns the menu entry selected in the chat controller, and
                // getChat turns it into the chat to draw.
                chats.getChat(chats.getSelectedIndex()).paint(graphics);
            }
            // While the notice stack is non-empty, each paint rebuilds the File Received prompt
            // (state 37) from the newest notice's field 4. Ok or No then pops that notice.
            if(!receivedFiles.isEmpty())
            {
                synchronized(receivedFiles)
                {
                    currentMenu = new MenuForm(this, 37, "File Received", 0);
                    currentMenu.setText(peekScreen().getField((short)4));
                    setState(37);
                }
            }
            // The right and bottom border lines lie just outside the band's clip, so it is lifted first.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // Top and left lines are dark, right and bottom lines light, drawn over the inset so
            // the band looks sunken.
            graphics.setColor(51, 85, 153);
            graphics.drawLine(2, headerHeight + bandHeight - 2, 2, headerHeight + 2);
            graphics.drawLine(2, headerHeight + 2, screenWidth - 2, headerHeight + 2);
            graphics.setColor(136, 170, 221);
            graphics.drawLine(screenWidth - 2, headerHeight + 2, screenWidth - 2, headerHeight + bandHeight - 2);
            graphics.drawLine(screenWidth - 2, headerHeight + bandHeight - 2, 2, headerHeight + bandHeight - 2);
        }
        else if((currentScreenId == 44) || (currentScreenId == 48) || (currentScreenId == 46))
        {
            // pageState steps 0, 1, 2, 3 on screens 44, 46 and 48. Nothing in this block moves
            // state 0 on; it only sets the status text.
            if(pageState == 0)
            {
                ChatController.statusText = "\u062C\u0627\u0631\u064A \u0627\u0644\u062A\u062D\u0645\u064A\u0644 . . .";
            }
            else if(pageState == 1)
            {
                // State 1 waits until the controller has loaded data; until then the status text
                // is left as it was.
                if(ChatController.loadedData != null)
                {
                    try
                    {
                        pageView.paint(graphics);
                        // A positive imageCount sends loading on to the progress state 2;
                        // otherwise it ends at state 3. A paint that throws also ends at state 3,
                        // with the error status.
                        if(imageCount > 0)
                        {
                            ChatController.statusText = "Loading Images " + imageNumber + "/" + imageCount;
                            pageState = 2;
                        }
                        else
                        {
                            pageState = 3;
                        }
                    }
                    catch(Exception _ex)
                    {
                        pageState = 3;
                        ChatController.statusText = "\u062a\u062d\u0645\u064a\u0644 \u062e\u0627\u0637\u0623";
                    }
                }
            }
            else if(pageState == 2)
            {
                // State 2 ends only once imageNumber passes imageCount. With imageCount 5 the text
                // runs up to "Loading Images 5/5", and the state moves on when imageNumber reaches
                // 6.
                if(imageNumber > imageCount)
                {
                    ChatController.statusText = "\u0644\u0642\u062F \u0627\u0646\u062A\u0647\u0649 \u0627\u0644\u062A\u062D\u0645\u064A\u0644";
                    pageState = 3;
                }
                else
                {
                    ChatController.statusText = "Loading Images " + imageNumber + "/" + imageCount;
                }
            }
            if(pageState == 3)
            {
                // finishLoading is called on every paint that reaches state 3.
                pageView.finishLoading();
            }
            // paintPage draws the page and status, and its result sets canContinue, which the page
            // menu reads.
            canContinue = pageView.paintPage(graphics);
        }
        else if(currentScreenId == 45)
        {
            // The camera screen draws only once the camera dialog's state is 1 or more.
            if(cameraCanvas.state >= 1)
            {
                cameraCanvas.paint(graphics);
            }
        }
        else if(currentScreenId == 47)
        {
            fileBrowser.paint(graphics);
        }
        else if(currentScreenId == 7)
        {
            emoticonScreen.paint(graphics);
        }
        else
        {
            // A form is reused while its screenType equals currentScreenId. Setting currentForm to
            // null, or changing screen, builds a new form and drops any values typed into the old
            // one.
            if((currentForm == null) || (currentForm.screenType != currentScreenId))
            {
                switch(currentScreenId)
                {
                    case 23:
                        currentForm = new FormScreen("\u0623\u062f\u0639\u0648 \u0635\u062f\u064a\u0642\u0627", currentScreenId, null);
                        break;

                    case 3:
                        currentForm = new FormScreen("\u0623\u0636\u0641 \u0627\u062a\u0635\u0627\u0644", currentScreenId, null);
                        break;

                    case 17:
                        currentForm = new FormScreen("\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646", currentScreenId, null);
                        break;

                    case 9:
                        currentForm = new FormScreen("\u062a\u0641\u0627\u0635\u064a\u0644 \u0627\u0644\u0627\u062a\u0635\u0627\u0644", currentScreenId, null);
                        break;

                    case 11:
                        currentForm = new FormScreen("\u0627\u0635\u0646\u0639 \u063a\u0631\u0641\u0629", currentScreenId, null);
                        break;

                    case 34:
                        currentForm = new FormScreen("\u0623\u0628\u062d\u062b \u0639\u0646 \u063a\u0631\u0641\u0629", currentScreenId, null);
                        break;

                    case 30:
                        currentForm = new FormScreen("Registration", currentScreenId, null);
                        break;

                    case 22:
                        // The title follows networkType, and getServiceName is passed as the
                        // form's third argument.
                        currentForm = new FormScreen(networkType == 85 ? "MSN Setup"
                                : networkType == 86 ? "Yahoo! Setup" : networkType == 88 ? "AIM Setup" : "Gtalk Setup", currentScreenId, getServiceName());
                        break;

                    case 40:
                        currentForm = new FormScreen("Resend Code", currentScreenId, null);
                        break;

                    case 41:
                        currentForm = new FormScreen("Authenticate Account", currentScreenId, null);
                        break;

                    case 15:
                        currentForm = new FormScreen("Login", currentScreenId, null);
                        // The login form reloads the saved credentials. The password is filled in
                        // only when setting 1 reads exactly 1.
                        UserDefaults.load();
                        currentForm.setCredentials(UserDefaults.credentials[0], readSetting(1) == 1 ? UserDefaults.credentials[1] : null);
                        break;

                    case 42:
                        // The title chosen here decides the soft keys paint adds for screen 42:
                        // Exit with the startup title, Back with Connection Type.
                        currentForm = new FormScreen(connectionTypeSet ? "Connection Type" : "mig33", currentScreenId, null);
                        break;

                    case 13:
                        currentForm = new FormScreen("Connection Type", currentScreenId, null);
                        break;

                    case 4:
                        currentForm = new FormScreen("Add mig33 contact", currentScreenId, null);
                        break;
                        
                    case 43:
                        currentForm = new FormScreen("\u0627\u0647\u0644\u0627 \u0648\u0633\u0647\u0644\u0627 \u0628\u0643 \u0641\u064a \u0627\u0644\u0645\u064a\u063a \u0627\u0644\u0639\u0631\u0628\u064a . . . design by sample_user@mail.example", currentScreenId, null);
                        break;

                    case 14:
                        currentForm = new FormScreen("Forgot Details", currentScreenId, null);
                        break;

                    case 12:
                    case 18:
                    case 35:
                    case 36:
                    case 49:
                    // These ids build no currentForm; they are painted from secondaryScreen below.
                    default:
                        break;
                }
            }
            // secondaryScreen is rebuilt the same way for screens 8, 1 and 49. For 8 the rebuilt
            // form gets a single space as text, unlike the request text set at the top of paint.
            if(secondaryScreen == null || secondaryScreen.screenType != currentScreenId)
            {
                if(currentScreenId == 8)
                {
                    secondaryScreen = new FormScreen("\u0637\u0644\u0628 \u0627\u0644\u0627\u062a\u0635\u0627\u0644", currentScreenId, " ");
                }
                else if(currentScreenId == 1)
                {
                    secondaryScreen = new FormScreen("\u0639\u0646 \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c", currentScreenId, null);
                }
                else if(currentScreenId == 49)
                {
                    secondaryScreen = new FormScreen("mig33", currentScreenId, null);
                }
            }
            switch(currentScreenId)
            {
                case 1:
                case 8:
                case 12:
                case 18:
                case 35:
                case 36:
                case 49:
                    secondaryScreen.paint(graphics);
                    break;

                default:
                    currentForm.paint(graphics);
                    break;
            }
        }
        // currentPanel returns null for state 0, so the shadow and panel are drawn only while an
        // overlay is open.
        if((menuForm = currentPanel()) != null)
        {
            // Popup panel with a drop shadow, centred in the content band
            graphics.setColor(160, 160, 160);
            // The shadow is a grey rectangle 3 pixels right and down of the panel, which is
            // centred in the band. A 100x60 panel on a 128-wide screen, with band 145 and header
            // 15, sits at x 14, y 57, and its shadow at 17, 60.
            graphics.fillRect((screenWidth - menuForm.width) / 2 + 3, (bandHeight - menuForm.height) / 2 + headerHeight + 3, menuForm.width, menuForm.height);
            // The clip is limited to the panel's rectangle, so the panel cannot draw over the
            // shadow or the screen around it.
            graphics.setClip((screenWidth - menuForm.width) / 2, (bandHeight - menuForm.height) / 2 + headerHeight, menuForm.width, menuForm.height);
            menuForm.paint(graphics);
        }
        // Every paint removes all soft-key commands and adds back only the set for the current
        // state, so only one set shows at a time. These calls only note the set; showCommands, at
        // each return below, hands the canvas the commands that differ, as a changed command
        // makes the device paint again. Removing a command that was never added has no effect.
        removeCommand(selectCommand);
        removeCommand(menuCommand);
        removeCommand(writeCommand);
        removeCommand(closeCommand);
        removeCommand(finishCommand);
        removeCommand(addEditCommand);
        removeCommand(continueCommand);
        removeCommand(exitCommand);
        removeCommand(backCommand);
        removeCommand(unblockCommand);
        removeCommand(blankCommand);
        removeCommand(captureCommand);
        removeCommand(okCommand);
        removeCommand(noCommand);
        removeCommand(insertCommand);
        // A positive commandState overrides the per-screen commands below. States 40, 21, 23, 37
        // and 20 return early and so skip the backCommand added after the switch. State 37 leaves
        // defaultCommand as it was.
        if(commandState > 0)
        {
            // With an overlay open, the soft keys come from the overlay state; the screen's own
            // keys are not added.
            switch(commandState)
            {
                // Any state not listed, such as the menus 1, 2, 3, 10 and 39, gets Select plus the
                // Back added after the switch.
                default:
                    addCommand(selectCommand);
                    defaultCommand = selectCommand;
                    break;

                // The group picker (8) finishes with Finish, a confirmation (22) continues, and
                // the block list (34) offers Unblock.
                case 8:
                    addCommand(finishCommand);
                    defaultCommand = finishCommand;
                    break;

                case 22:
                    addCommand(continueCommand);
                    defaultCommand = continueCommand;
                    break;

                case 34:
                    addCommand(unblockCommand);
                    defaultCommand = unblockCommand;
                    break;

                // Progress (23), error (21) and camera-test (40) panels get a blank key and Back
                // as default, so FIRE acts as Back.
                case 40:
                case 21:
                case 23:
                    addCommand(blankCommand);
                    addCommand(backCommand);
                    defaultCommand = backCommand;
                    showCommands();
                    return;

                case 37:
                    addCommand(okCommand);
                    addCommand(noCommand);
                    showCommands();
                    return;

                // The announcement panel (20) offers only Continue, with no Back.
                case 20:
                    addCommand(continueCommand);
                    defaultCommand = continueCommand;
                    showCommands();
                    return;
            }
            // Reached only by the states that break out of the switch, so each of them gets Back
            // as its second key.
            addCommand(backCommand);
        }
        else
        {
            // With no overlay, the soft keys come from the screen.
            switch(currentScreenId)
            {
                default:
                    break;

                case 34:
                case 3:
                case 22:
                case 30:
                case 11:
                case 4:
                case 9:
                case 23:
                case 42:
                case 41:
                case 40:
                case 15:
                case 14:
                case 13:
                case 17:
                case 43: 
                    // Item type 5 on the focused item takes continueCommand; any other type takes
                    // addEditCommand.
                    if(currentForm.getItemType(currentForm.getSelectedIndex()) == 5)
                    {
                        addCommand(continueCommand);
                        defaultCommand = continueCommand;
                    }
                    else
                    {
                        addCommand(addEditCommand);
                        defaultCommand = addEditCommand;
                    }
                    // Screens 41, 15 and 42 get no Back here. The login screen, and screen 42 with
                    // its startup title, get Exit instead.
                    if((currentScreenId != 41) && (currentScreenId != 15) && (currentScreenId != 42))
                    {
                        addCommand(backCommand);
                    }
                    // Screen 42 with the Connection Type title gets Back after all, because the
                    // check above skipped it.
                    if((currentScreenId == 15) || ((currentScreenId == 42) && (currentForm.title.equals("mig33"))))
                    {
                        addCommand(exitCommand);
                    }
                    else if((currentScreenId == 42) && (currentForm.title.equals("Connection Type")))
                    {
                        addCommand(backCommand);
                    }
                    break;

                // Information screens (1, 12, 18, 35 and 36) show a blank key and Close, so FIRE
                // closes them.
                case 1:
                case 12:
                case 18:
                case 35:
                case 36:
                    addCommand(blankCommand);
                    addCommand(closeCommand);
                    defaultCommand = closeCommand;
                    break;

                // While busy, the page screens offer Select and Back; otherwise Menu and Close.
                case 44:
                case 46:
                case 48:
                    if(busy)
                    {
                        addCommand(selectCommand);
                        defaultCommand = selectCommand;
                        addCommand(backCommand);
                    }
                    else
                    {
                        addCommand(menuCommand);
                        defaultCommand = menuCommand;
                        addCommand(closeCommand);
                    }
                    break;

                case 10:
                    addCommand(menuCommand);
                    defaultCommand = menuCommand;
                    break;

                // The contact request form (8) chooses its key from the focused item's type, as
                // the forms above do.
                case 8:
                    if(secondaryScreen.getItemType(secondaryScreen.getSelectedIndex()) == 5)
                    {
                        addCommand(continueCommand);
                        defaultCommand = continueCommand;
                    }
                    else
                    {
                        addCommand(addEditCommand);
                        defaultCommand = addEditCommand;
                    }
                    break;

                // In a chat the default is Write, so FIRE opens the text box, and Menu opens the
                // chat options.
                case 6:
                    addCommand(menuCommand);
                    addCommand(writeCommand);
                    defaultCommand = writeCommand;
                    break;

                // Screen 49 either continues to the connection form or exits the application.
                case 49:
                    defaultCommand=continueCommand;
                    addCommand(continueCommand);
                    addCommand(exitCommand);
                    break;

                // Continue appears only when the camera dialog reports state 2; Close is always
                // offered.
                case 45:
                    if(cameraCanvas.state == 2)
                    {
                        addCommand(continueCommand);
                        defaultCommand = continueCommand;
                    }
                    addCommand(closeCommand);
                    break;

                // fileBrowser state 0 offers Continue and Close. In other states Continue appears
                // only with a selected entry.
                case 47:
                    if(fileBrowser.state == 0)
                    {
                        addCommand(continueCommand);
                        addCommand(closeCommand);
                        defaultCommand = continueCommand;
                    }
                    else
                    {
                        if(fileBrowser.selected != null)
                        {
                            addCommand(continueCommand);
                            defaultCommand = continueCommand;
                        }
                        else
                        {
                            addCommand(blankCommand);
                            // Without a selection no select is offered. backCommand, added just
                            // after, becomes the default.
                            defaultCommand = backCommand;
                        }
                        addCommand(backCommand);
                    }
                    break;

                // Insert is the default on the emoticon grid, so FIRE inserts the selected
                // emoticon.
                case 7:
                    defaultCommand = insertCommand;
                    addCommand(insertCommand);
                    addCommand(closeCommand);
                    break;
            }
        }
        showCommands();
    }

    /**
     * Overrides Canvas.addCommand so it only records what paint wants. Adding the same command
     * twice keeps one entry.
     */
    public void addCommand(Command command)
    {
        if(!wantedCommands.contains(command))
        {
            wantedCommands.addElement(command);
        }
    }

    /**
     * Only edits the wanted list; the command stays on the canvas until showCommands runs.
     */
    public void removeCommand(Command command)
    {
        wantedCommands.removeElement(command);
    }

    // Removes from the canvas the commands paint no longer wants, then adds the new ones
    private void showCommands()
    {
        // Walks backwards so that removing an element does not skip the one after it.
        for(int i = shownCommands.size() - 1; i >= 0; i--)
        {
            if(!wantedCommands.contains(shownCommands.elementAt(i)))
            {
                // Calls the Canvas method directly, because the override above only edits
                // wantedCommands.
                super.removeCommand((Command)shownCommands.elementAt(i));
                shownCommands.removeElementAt(i);
            }
        }
        // Adds in the order paint asked for them, which is the order the device receives them; the
        // device still decides where each one goes.
        for(int i = 0; i < wantedCommands.size(); i++)
        {
            if(!shownCommands.contains(wantedCommands.elementAt(i)))
            {
                super.addCommand((Command)wantedCommands.elementAt(i));
                shownCommands.addElement(wantedCommands.elementAt(i));
            }
        }
    }

    public void clearEmoticonSelection()
    {
        emoticonScreen.selection = null;
    }

    // Splits each text at spaces into the emoticon screen's two word lists
    public void splitWords(String texts, String names)
    {
        // Each list is cleared and refilled under its own lock, so a reader that locks the same
        // Vector never sees it half built.
        synchronized(LoginScreen.emoticonTexts)
        {
            LoginScreen.emoticonTexts.removeAllElements();
            if(texts != null)
            {
                String trimmed = texts.trim();
                // Splits at single spaces after trimming the ends, so two spaces in a row give an
                // empty entry. "a b  c" gives a, b, an empty string and c.
                for(int i = 0; i < trimmed.length();)
                {
                    int j;
                    if((j = trimmed.indexOf(" ", i)) == -1)
                    {
                        j = trimmed.length();
                    }
                    LoginScreen.emoticonTexts.addElement(trimmed.substring(i, j));
                    i = j + 1;
                }
            }
        }
        synchronized(LoginScreen.emoticonNames)
        {
            LoginScreen.emoticonNames.removeAllElements();
            if(names != null)
            {
                // The names list follows the same splitting rule; a null string leaves it empty.
                String trimmed = names.trim();
                for(int i = 0; i < trimmed.length();)
                {
                    int j;
                    if((j = trimmed.indexOf(" ", i)) == -1)
                    {
                        j = trimmed.length();
                    }
                    LoginScreen.emoticonNames.addElement(trimmed.substring(i, j));
                    i = j + 1;
                }
            }
        }
    }

    // Reads a numeric setting; an empty store gets its default written first
    public static int readSetting(int storeIndex)
    {
        // The shared field is nulled first, so the finally block closes only a store this call
        // opened.
        recordStore = null;
        // flag is both the default written into an empty store and the value returned if anything
        // throws.
        int flag = 1;
        try
        {
            // Each index names its own store, and saveFlag uses the same pairs. Renaming a store
            // here loses the value saved under the old name.
            switch (storeIndex)
            {
                case 1:
                    recordStore = RecordStore.openRecordStore("\u062E\u0632\u0646 \u0627\u0644\u0628\u0627\u0633\u0648\u0648\u0631\u062F", true);
                    break;

                case 2:
                    recordStore = RecordStore.openRecordStore("\u0627\u0644\u0635\u0648\u062A", true);
                    break;

                case 3:
                    recordStore = RecordStore.openRecordStore("Google Talk", true);
                    break;

                case 4:
                    recordStore = RecordStore.openRecordStore("MSN", true);
                    break;

                case 5:
                    recordStore = RecordStore.openRecordStore("Yahoo!", true);
                    break;

                case 6:
                    recordStore = RecordStore.openRecordStore("\u0623\u0639\u0631\u0636 \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u063A\u064A\u0631 \u0645\u062A\u0635\u0644\u064A\u0646", true);
                    break;

                case 7:
                    recordStore = RecordStore.openRecordStore("AIM", true);
                    break;

                case 8:
                    recordStore = RecordStore.openRecordStore("\u0636\u0628\u0637 \u0627\u0644\u0643\u0627\u0645\u064A\u0631\u0627", true);
                    break;

                case 10:
                    recordStore = RecordStore.openRecordStore("TCP", true);
                    break;

                case 9:
                    recordStore = RecordStore.openRecordStore("\u062A\u062D\u062F\u064A\u062F \u0622\u0644\u0629 \u062A\u0635\u0648\u064A\u0631", true);
                    break;
                case 11:
                    recordStore = RecordStore.openRecordStore("\u0627\u0644\u0627\u0628\u062A\u0633\u0627\u0645\u0627\u062A", true);
                    break;
                case 12:
                    recordStore = RecordStore.openRecordStore("\u062D\u062C\u0645 \u0627\u0644\u0627\u0628\u062A\u0633\u0627\u0645\u0627\u062A", true);
                    break;
                case 13:
                    recordStore = RecordStore.openRecordStore("Sign in as Invisible", true);
                    break;
                case 14:
                    recordStore = RecordStore.openRecordStore("Wallpaper", true);
                    break;
            }
            byte[] bytes = null;

            // An empty store gets its default as record 1, so later saveFlag calls can overwrite
            // it with setRecord.
            if (recordStore.getNumRecords() == 0)
            {

                // Defaults: stores 3, 4, 5 and 7 follow whether that service's login is stored; 6,
                // 8, 9, 13 and 14 start at 0; 12 starts at 12; store 10 stays empty and returns
                // -1; the rest start at 1.
                if (storeIndex == 3)
                {
                    flag = gtalkLoginStored ? 1 : 0;
                }
                else if (storeIndex == 4)
                {
                    flag = msnLoginStored ? 1 : 0;
                }
                else if (storeIndex == 5)
                {
                    flag = yahooLoginStored ? 1 : 0;
                }
                else if (storeIndex == 6 || storeIndex == 8 || storeIndex == 9 || storeIndex == 13 || storeIndex == 14)
                {
                    flag = 0;
                }
                else if (storeIndex == 7)
                {
                    flag = aimLoginStored ? 1 : 0;
                }
                else if (storeIndex == 10)
                {
                    // Returning here leaves store 10 empty, so it keeps reporting -1 until
                    // saveFlag adds a record. That is how handleLoginStep tells that no connection
                    // type was saved.
                    return -1;
                }
                else if (storeIndex == 12)
                {
                    flag = 12;
                }
                // Stored as decimal text, so 12 takes two bytes and 0 one byte.
                bytes = ("" + flag).getBytes();
                recordStore.addRecord(bytes, 0, bytes.length);
                return flag;
            }
            else
            {
                // Only record 1 is read. Text that does not parse as an int lands in the catch,
                // which returns flag, still 1 at that point.
                return Integer.parseInt(new String(recordStore.getRecord(1)));
            }
        }
        catch (Exception exception)
        {
            return flag;
        }
        finally
        {
            // Runs on every path, including the returns inside try, so no store is left open.
            closeStore(recordStore);
        }
    }
    
    /**
     * Returns record 1 of the Background store, or null when it is empty or cannot be read.
     * loadBackgroundPixels then falls back to the bundled image.
     */
    public static byte[] loadBackground()
    {
        recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore("Background", true);
            if (recordStore.getNumRecords() == 0)
            {
                return null;
            }
            else
            {
                return recordStore.getRecord(1);
            }
        }
        catch (Exception exception)
        {
            return null;
        }
        finally
        {
            closeStore(recordStore);
        }
    }
    
    /**
     * Adds record 1 on the first save and overwrites it afterwards. Any exception is swallowed,
     * and loadBackgroundPixels must run afterwards for the new image to reach the cache.
     */
    public static void saveBackground(byte[]bytes)
    {
        recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore("Background", true);
            if (recordStore.getNumRecords() == 0)
            {
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            else
            {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }
        }
        catch (Exception exception)
        {
        }
        finally
        {
            closeStore(recordStore);
        }
    }

    /**
     * Stores value as decimal text in record 1 of the store chosen by storeIndex, using the same
     * index-to-name pairs as readSetting.
     */
    public static void saveFlag(int storeIndex, int value)
    {
        recordStore = null;
        try
        {
            switch (storeIndex)
            {
                case 1:
                    recordStore = RecordStore.openRecordStore("\u062E\u0632\u0646 \u0627\u0644\u0628\u0627\u0633\u0648\u0648\u0631\u062F", true);
                    break;

                case 2:
                    recordStore = RecordStore.openRecordStore("\u0627\u0644\u0635\u0648\u062A", true);
                    break;

                case 3:
                    recordStore = RecordStore.openRecordStore("Google Talk", true);
                    break;

                case 4:
                    recordStore = RecordStore.openRecordStore("MSN", true);
                    break;

                case 5:
                    recordStore = RecordStore.openRecordStore("Yahoo!", true);
                    break;

                case 6:
                    recordStore = RecordStore.openRecordStore("\u0623\u0639\u0631\u0636 \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u063A\u064A\u0631 \u0645\u062A\u0635\u0644\u064A\u0646", true);
                    break;

                case 7:
                    recordStore = RecordStore.openRecordStore("AIM", true);
                    break;

                case 8:
                    recordStore = RecordStore.openRecordStore("\u0636\u0628\u0637 \u0627\u0644\u0643\u0627\u0645\u064A\u0631\u0627", true);
                    break;

                case 10:
                    recordStore = RecordStore.openRecordStore("TCP", true);
                    break;

                case 9:
                    recordStore = RecordStore.openRecordStore("\u062A\u062D\u062F\u064A\u062F \u0622\u0644\u0629 \u062A\u0635\u0648\u064A\u0631", true);
                    break;
                case 11:
                    recordStore = RecordStore.openRecordStore("\u0627\u0644\u0627\u0628\u062A\u0633\u0627\u0645\u0627\u062A", true);
                    break;
                case 12:
                    recordStore = RecordStore.openRecordStore("\u062D\u062C\u0645 \u0627\u0644\u0627\u0628\u062A\u0633\u0627\u0645\u0627\u062A", true);
                    break;
                case 13:
                    recordStore = RecordStore.openRecordStore("Sign in as Invisible", true);
                    break;
                case 14:
                    recordStore = RecordStore.openRecordStore("Wallpaper", true);
                    break;
            }
            // Value 0 is written as the single byte for the character 0, which readSetting parses
            // back to 0.
            byte[] bytes = ("" + value).getBytes();
            // Only store 10 may be written while empty. Every other store must already hold record
            // 1, which readSetting creates on first read. Otherwise setRecord throws and the value is
            // dropped without notice.
            if ((storeIndex == 10) && (recordStore.getNumRecords() == 0))
            {
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            else
            {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }
        }
        catch (Exception exception)
        {
        }
        finally
        {
            closeStore(recordStore);
        }
    }
    
    // Save/Load camera settings
    public static void saveSnapshotFlag(int mode, int value) {
        // Each camera size mode has its own store, named by the same size parameters
        // captureSnapshot appends to the encoding. Value 1 records a snapshot that worked at that
        // size and 0 one that failed.
        recordStore = null;
        try {
            switch (mode) {
                case 1: recordStore = RecordStore.openRecordStore("&width=120&height=160", true); break;
                case 2: recordStore = RecordStore.openRecordStore("&width=240&height=320", true); break;
                case 3: recordStore = RecordStore.openRecordStore("&width=288&height=352", true); break;
                case 4: recordStore = RecordStore.openRecordStore("&width=480&height=640", true); break;
                case 5: recordStore = RecordStore.openRecordStore("&width=160&height=120", true); break;
                case 6: recordStore = RecordStore.openRecordStore("&width=320&height=240", true); break;
                case 7: recordStore = RecordStore.openRecordStore("&width=352&height=288", true); break;
                case 8: recordStore = RecordStore.openRecordStore("&width=640&height=480", true); break;
            }
            byte[] data = String.valueOf(value).getBytes();
            // Record 1 is created on first use and overwritten afterwards, so each mode keeps one
            // value.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) { }
        finally { closeStore(recordStore); }
    }
    
    /**
     * Returns 0 for a mode never tested and writes that 0 into the new store. showCameraSettings
     * shows a size in style 2 when this returns 0.
     */
    public static int loadSnapshotFlag(int mode) {
        recordStore = null;
        int value = 0;
        try {
            switch (mode) {
                case 1: recordStore = RecordStore.openRecordStore("&width=120&height=160", true); break;
                case 2: recordStore = RecordStore.openRecordStore("&width=240&height=320", true); break;
                case 3: recordStore = RecordStore.openRecordStore("&width=288&height=352", true); break;
                case 4: recordStore = RecordStore.openRecordStore("&width=480&height=640", true); break;
                case 5: recordStore = RecordStore.openRecordStore("&width=160&height=120", true); break;
                case 6: recordStore = RecordStore.openRecordStore("&width=320&height=240", true); break;
                case 7: recordStore = RecordStore.openRecordStore("&width=352&height=288", true); break;
                case 8: recordStore = RecordStore.openRecordStore("&width=640&height=480", true); break;
            }
            byte[] data = null;
            if (recordStore.getNumRecords() == 0) {
                data = String.valueOf(value).getBytes();
                recordStore.addRecord(data, 0, data.length);
            } else {
                data = recordStore.getRecord(1);
                // A record that does not parse leaves value at 0, the untested result.
                value = Integer.parseInt(new String(data));
            }
        } catch (Exception e) { }
        finally { closeStore(recordStore); }
        return value;
    }
    
    // Camera capture
    public boolean captureSnapshot(int mode) {
        // Opens the camera, starts the viewfinder and tries one JPEG snapshot at the size for
        // mode, saving the result with saveSnapshotFlag. Returns true when the camera opened, even
        // if the snapshot failed, and false when opening or starting it threw.
        Player player = null;
        String sizeParams = null;
        try {
            // The three listed device models use the image capture locator; all others use the
            // video locator.
            if (deviceModel.indexOf("Nokia5300") == -1 && 
                deviceModel.indexOf("Nokia6233") == -1 && 
                deviceModel.indexOf("Nokia6085") == -1) {
                player = Manager.createPlayer("capture://video");
            } else {
                player = Manager.createPlayer("capture://image");
            }
            // getControl throws on an unrealized player, so realize must come first.
            player.realize();
            
            VideoControl vc = (VideoControl)player.getControl("VideoControl");
            // setDisplaySize throws IllegalStateException until initDisplayMode has been called,
            // so the display mode is set first.
            vc.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
            
            // With cameraSizeMode 1 the viewfinder is sized to 120x160, except on one listed model
            // that gets 116x108.
            if (cameraSizeMode == 1) {
                if (deviceModel.indexOf("EricssonW300c") >= 0) {
                    vc.setDisplaySize(116, 108);
                } else {
                    vc.setDisplaySize(120, 160);
                }
            }
            
            player.start();
            
            // Modes outside 1 to 8 leave sizeParams null, so no snapshot is tried and nothing is
            // saved, but the method still returns true.
            switch (mode) {
                case 1: sizeParams = "&width=120&height=160"; break;
                case 2: sizeParams = "&width=240&height=320"; break;
                case 3: sizeParams = "&width=288&height=352"; break;
                case 4: sizeParams = "&width=480&height=640"; break;
                case 5: sizeParams = "&width=160&height=120"; break;
                case 6: sizeParams = "&width=320&height=240"; break;
                case 7: sizeParams = "&width=352&height=288"; break;
                case 8: sizeParams = "&width=640&height=480"; break;
            }
            
            try {
                if (sizeParams != null) {
                    // The image bytes are not kept; only whether getSnapshot throws matters for
                    // the saved flag.
                    vc.getSnapshot("encoding=jpeg" + sizeParams);
                    saveSnapshotFlag(mode, 1);
                }
            } catch (Exception e) {
                saveSnapshotFlag(mode, 0);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // stop may throw on a player that never started, so it is wrapped and close still
            // runs.
            if (player != null) {
                try { player.stop(); } catch (Exception e) { }
                player.close();
            }
        }
    }
    
    // Server settings
    public static String loadServerSetting(int type) {
        // Type 1 reads the Server store and type 2 the Port store. Returns the stored text, or
        // null when the store is empty or cannot be read.
        recordStore = null;
        try {
            switch (type) {
                case 1: recordStore = RecordStore.openRecordStore("Server", true); break;
                case 2: recordStore = RecordStore.openRecordStore("Port", true); break;
            }
            if (recordStore.getNumRecords() == 0) {
                return null;
            } else {
                return new String(recordStore.getRecord(1));
            }
        } catch (Exception e) { return null; }
        finally { closeStore(recordStore); }
    }
    
    /**
     * Writes value as record 1, creating it on first save. A null value throws inside the try, and
     * nothing is saved.
     */
    public static void saveServerSetting(int type, String value) {
        recordStore = null;
        try {
            switch (type) {
                case 1: recordStore = RecordStore.openRecordStore("Server", true); break;
                case 2: recordStore = RecordStore.openRecordStore("Port", true); break;
            }
            byte[] data = value.getBytes();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) { }
        finally { closeStore(recordStore); }
    }
    
    /**
     * Accepts null and drops closing errors, so the finally blocks that call it cannot throw.
     */
    public static void closeStore(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) { }
    }
    
    // Recent entries
    public void addRecentEntry(String entry) {
        // Keeps recent room names in the store frms. An exact duplicate returns without change.
        // Otherwise the name is added, and when the store then holds 5 or more, the record the
        // enumeration yields last is deleted, so 4 stored names plus a new one leave 4.
        recordStore = null;
        recordEnum = null;
        try {
            recordStore = RecordStore.openRecordStore("frms", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            // Compares against every stored name before adding; the count from getNumRecords makes
            // the loop visit each record once.
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                if (entry.compareTo(new String(recordEnum.nextRecord())) == 0) return;
            }
            recordEnum.reset();
            recordStore.addRecord(entry.getBytes(), 0, entry.getBytes().length);
            // The enumeration was built before the add, so the deleted record is one of the older
            // names, never the one just added.
            if (recordStore.getNumRecords() >= 5) {
                int lastId = 0;
                while (recordEnum.hasNextElement()) {
                    lastId = recordEnum.nextRecordId();
                }
                recordStore.deleteRecord(lastId);
            }
        } catch (Exception e) { }
        finally {
            closeStore(recordStore);
            if (recordEnum != null) recordEnum.destroy();
        }
    }
    
    /**
     * Each entry is followed by ';', so "a" and "b" give "a;b;". Returns an empty string when
     * "frms" does not exist, since it is opened without creating it, or when it is empty.
     */
    private String loadRecentEntries() {
        String result = "";
        recordStore = null;
        recordEnum = null;
        try {
            recordStore = RecordStore.openRecordStore("frms", false);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            while (recordEnum.hasNextElement()) {
                result = result + new String(recordEnum.nextRecord()) + ";";
            }
        } catch (Exception e) { }
        finally {
            closeStore(recordStore);
            if (recordEnum != null) recordEnum.destroy();
        }
        return result;
    }
    
    // Form display
    public void showMessageForm(String text, int flow, String title, int parentState, int screenId, int formType) {
        // Type 20 builds the announcement panel and any other type the error panel. Setting
        // commandState to formType makes currentPanel return that panel, since states 20 and 21
        // map to them. flow becomes inputFlow for the OK handler, and parentState is kept on the
        // panel for Back.
        inputFlow = flow;
        currentScreenId = screenId;
        if (formType == 20) {
            announcementForm = new MenuForm(this, formType, title, parentState);
            announcementForm.setText(text);
        } else {
            errorAlert = new MenuForm(this, formType, title, parentState);
            errorAlert.setText(text);
        }
        setState(formType);
    }
    
    /**
     * Shows the progress panel (state 23) and brings the canvas forward, so it also works while a
     * text box is showing. parentState is where Back returns after cancelling the pending request.
     */
    public synchronized void showProgress(String title, int parentState, String text) {
        setState(23);
        progressWindow = new MenuForm(this, 23, title, parentState);
        progressWindow.setText(text);
        display.setCurrent(this);
        // Draws the panel at once, without waiting for a paint of the canvas.
        progressWindow.refresh();
    }
    
    // Account menu
    public synchronized void showAccountMenu() {
        // Builds the service menu for networkType. Its parent is the current state, so Back from
        // it can return there.
        int storedLogin = 0;
        
        if (networkType == 85) {
            if (msnLoginStored) storedLogin = 1;
        } else if (networkType == 86) {
            if (yahooLoginStored) storedLogin = 1;
        } else if (networkType == 87) {
            if (gtalkLoginStored) storedLogin = 1;
        } else if (networkType == 88) {
            if (aimLoginStored) storedLogin = 1;
        }
        
        currentMenu = new MenuForm(this, 24, this.getServiceName(), this.getState());
        currentMenu.addItem(-1, "Sign In", (byte)1, null, -1);
        currentMenu.addItem(-1, "Sign Out", (byte)1, null, -1);
        currentMenu.addItem(-1, null, (byte)1, null, -1);
        currentMenu.addItem(-1, "Add/Edit IM", (byte)1, null, -1);
        // Remove IM gets style 1 only when that service's login is stored, and style 2 otherwise.
        currentMenu.addItem(-1, "Remove IM", storedLogin != 0 ? (byte)1 : (byte)2, null, -1);
        setState(24);
    }
    
    /**
     * Each item's value is a networkType code from 85 to 88. Choosing one in state 27 stores it in
     * networkType and opens showAccountMenu.
     */
    public void showProtocolMenu() {
        currentMenu = new MenuForm(this, 27, "IMs", 0);
        currentMenu.addItem(-1, "MSN", (byte)1, null, 85);
        currentMenu.addItem(-1, "Yahoo!", (byte)1, null, 86);
        currentMenu.addItem(-1, "Google Talk", (byte)1, null, 87);
        currentMenu.addItem(-1, "AIM", (byte)1, null, 88);
        setState(27);
    }
    
    // Camera settings
    public void showCameraSettings() {
        // Row 0 is the default choice and rows 1 to 8 the sizes in mode order, so state 36 saves
        // the selected row index directly as setting 8. The stored choice is marked with an
        // asterisk.
        int currentSetting = this.readSetting(8);
        currentMenu = new MenuForm(this, 36, "ضبط الكاميرا", 3);
        currentMenu.addItem(-1, "تقصير آلة تصوير", (byte)1, (currentSetting == 0) ? "*" : null, 0);
        // A size whose test failed or never ran is added in style 2; a tested size in style 1.
        currentMenu.addItem(-1, "120x160", (loadSnapshotFlag(1) == 0) ? (byte)2 : (byte)1, (currentSetting == 1) ? "*" : null, 1);
        currentMenu.addItem(-1, "240x320", (loadSnapshotFlag(2) == 0) ? (byte)2 : (byte)1, (currentSetting == 2) ? "*" : null, 2);
        currentMenu.addItem(-1, "288x352", (loadSnapshotFlag(3) == 0) ? (byte)2 : (byte)1, (currentSetting == 3) ? "*" : null, 3);
        currentMenu.addItem(-1, "480x640", (loadSnapshotFlag(4) == 0) ? (byte)2 : (byte)1, (currentSetting == 4) ? "*" : null, 4);
        currentMenu.addItem(-1, "160x120", (loadSnapshotFlag(5) == 0) ? (byte)2 : (byte)1, (currentSetting == 5) ? "*" : null, 5);
        currentMenu.addItem(-1, "320x240", (loadSnapshotFlag(6) == 0) ? (byte)2 : (byte)1, (currentSetting == 6) ? "*" : null, 6);
        currentMenu.addItem(-1, "352x288", (loadSnapshotFlag(7) == 0) ? (byte)2 : (byte)1, (currentSetting == 7) ? "*" : null, 7);
        currentMenu.addItem(-1, "640x480", (loadSnapshotFlag(8) == 0) ? (byte)2 : (byte)1, (currentSetting == 8) ? "*" : null, 8);
        setState(36);
    }
    
    // Login handling
    public synchronized void handleLoginStep(int step) {
        // Steps are checked in order, and a step that does not match falls through to the later
        // checks. Step 0 warns when TCP was saved but HTTP is in use; step 1 sends an unactivated
        // account to screen 41; step 2 shows a pending announcement; step 3 walks the enabled
        // services. Step 1 with an activated account and no announcement runs the step-3 branch.
        if (step == 0 && readSetting(10) == Main.tcpMode && Main.connectionMode == Main.httpMode) {
            // The warning uses flow 20, whose OK calls handleLoginStep(1) and so carries on with
            // the walk.
            showMessageForm("Your current connection is connected through HTTP instead of TCP.", 20, "معلومات", 0, currentScreenId, 20);
        } else if (step <= 1 && !accountActivated) {
            currentScreenId = 41;
            // With alertShown false, Remind me later on the authentication screen continues at
            // step 2 instead of going to the contact list.
            alertShown = false;
        } else if (step <= 2 && (announcementText != null || email != null)) {
            if (announcementFormat == 1) {
                showMessageForm(announcementText, 14, "Announcement", 0, currentScreenId, 20);
            } else {
                // A non-1 format skips the form and opens email as a page instead.
                inputFlow = 14;
                openPage(email, null, 48);
            }
        } else if (step <= 3) {
            // Services are checked in the order MSN, Yahoo!, Google Talk, AIM. The first enabled
            // one without a stored login opens its setup form on screen 22; when none needs setup,
            // sign-in starts from MSN.
            networkType = 85;
            connectPhase = 0;
            setState(0);
            if (readSetting(4) == 1 && !msnLoginStored) {
                currentScreenId = 22;
                // Nulling currentForm makes paint build the setup form for the networkType chosen
                // here.
                currentForm = null;
                networkType = 85;
            } else if (readSetting(5) == 1 && !yahooLoginStored) {
                currentScreenId = 22;
                currentForm = null;
                networkType = 86;
            } else if (readSetting(3) == 1 && !gtalkLoginStored) {
                currentScreenId = 22;
                currentForm = null;
                networkType = 87;
            } else if (readSetting(7) == 1 && !aimLoginStored) {
                currentScreenId = 22;
                currentForm = null;
                networkType = 88;
            } else {
                connectPhase = 1;
                currentScreenId = 10;
                networkType = 85;
                connectToService();
            }
        }
    }
    
    /**
     * Signs in to the first enabled service at or after networkType, in the order 85, 86, 87, 88,
     * by sending command 206 with that service's code: MSN 2, Yahoo! 4, Google Talk 6, AIM 3. When
     * none is left, the walk ends on the contact list with connectPhase 4. Callers move
     * networkType on and call again to try the next service.
     */
    public synchronized void connectToService() {
        if (readSetting(4) == 1 && networkType == 85) {
            showProgress("اتصل", 0, "Connecting to MSN");
            connection.sendCommand((short)206, 2, 1, showOfflineContacts);
        } else if (readSetting(5) == 1 && networkType <= 86) {
            showProgress("اتصل", 0, "Connecting to Yahoo!");
            connection.sendCommand((short)206, 4, 1, showOfflineContacts);
        } else if (readSetting(3) == 1 && networkType <= 87) {
            showProgress("اتصل", 0, "Connecting to Google Talk");
            connection.sendCommand((short)206, 6, 1, showOfflineContacts);
        } else if (readSetting(7) == 1 && networkType <= 88) {
            showProgress("اتصل", 0, "Connecting to AIM");
            connection.sendCommand((short)206, 3, 1, showOfflineContacts);
        } else {
            connectPhase = 4;
            currentScreenId = 10;
            setState(0);
        }
    }
    
    /**
     * Returns text unchanged when it fits. Otherwise it grows a prefix one character at a time,
     * stops at the first length whose width is not below maxWidth minus the width of the three
     * dots, and appends the dots; at least one character is kept.
     */
    public static final String truncateToWidth(String text, int maxWidth, Graphics g) {
        if (g.getFont().stringWidth(text) <= maxWidth) return text;
        int i;
        for (i = 1; i < text.length() && g.getFont().stringWidth(text.substring(0, i)) < 
            maxWidth - g.getFont().stringWidth("..."); i++) { }
        return text.substring(0, i).concat("...");
    }
    
    public void updateChatView(int x, int y) {
        chats.update(x, y);
    }
    
    // Drops a trailing '\0' from phone number input
    private void trimInputBox() {
        // Only phone-number boxes are changed; other boxes keep their text as typed.
        if (inputBox.getConstraints() == TextField.PHONENUMBER && inputBox.getString().length() > 0 && 
            inputBox.getString().charAt(inputBox.getString().length() - 1) == '\0') {
            inputBox.setString(inputBox.getString().substring(0, inputBox.getString().length() - 1));
        }
    }
    
    // Chat room list
    public void showChatRoomList() {
        // Builds the room menu (state 7) from chatRooms. Room items carry value -1, the three
        // fixed actions carry 1, 2 and 3, and server extras carry their own values. In state 7, -1
        // joins the room named by the label. The page number goes back to 1 each time the list is
        // rebuilt.
        roomListPage = 1;
        currentMenu = new MenuForm(this, 7, "غرف الدردشة", 0);
        
        for (int i = 0; i < chatRooms.size(); i++) {
            ChatRoom chatRoom = (ChatRoom)chatRooms.elementAt(i);
            String count = "(" + chatRoom.getValue((short)4) + "/" + chatRoom.getValue((short)3) + ")";
            currentMenu.addItem(40, chatRoom.getField((short)1), (byte)1, count, -1);
        }
        
        // A null-label item separates the rooms from the fixed actions.
        currentMenu.addItem(-1, null, (byte)1, null, -1);
        currentMenu.addItem(-1, "غرف اخرى", (byte)1, null, 1);
        currentMenu.addItem(-1, "أبحث", (byte)1, null, 2);
        currentMenu.addItem(-1, "اصنع غرفة", (byte)1, null, 3);
        
        if (chatRoomItems.size() > 0) {
            for (int i = 0; i < chatRoomItems.size(); i++) {
                ListItem item = (ListItem)chatRoomItems.elementAt(i);
                currentMenu.addDataItem(-1, item.label, item.data, (byte)1, item.value);
            }
        }
        
        currentScreenId = 10;
        setState(7);
    }
    
    // Group selection
    private int showGroupPicker(String title, int parentState) {
        // Each group's value is its id, which finishCommand passes to the add, move or accept
        // request. The add and accept flows open the picker only with more than one group, and
        // otherwise take item 0 directly.
        groupPicker = new MenuForm(this, 8, title, parentState);
        Vector groups = contactList.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            groupPicker.addItem(-1, ((Contact)groups.elementAt(i)).displayName, (byte)1, null, ((Contact)groups.elementAt(i)).id);
        }
        return groupPicker.getItemCount();
    }
    
    // Chat menu
    private void showChatOptions() {
        // Builds the chat's option menu (state 29) by chat type: type 3 gets room actions, type 2
        // group-chat actions, and others one-to-one actions that depend on the contact id and
        // username. Server extras come from the room's vector or from the chat's IM type; type 2
        // chats, and IM types outside 1, 4, 5, 6 and 8, get none. The canvas is made current, so
        // this can be called while a text box shows.
        Vector serverItems = null;
        selectedChat = chats.getChat(chats.getSelectedIndex());
        
        setState(29);
        currentMenu = new MenuForm(this, 29, "القائمة", 0);
        currentMenu.addItem(-1, "View User's Profile", (byte)1, null, -1);
        
        if (selectedChat.getChatType() == 3) {
            currentMenu.addItem(-1, "الدردشة الخاصة", (byte)1, null, -1);
            currentMenu.addItem(-1, "أطرد شخصا", (byte)1, null, -1);
            currentMenu.addItem(-1, "غادر الغرفة", (byte)1, null, -1);
            serverItems = roomChatItems;
        } else if (selectedChat.getChatType() == 2) {
            currentMenu.addItem(-1, "أضفه الى قائمة الاتصال", (byte)1, null, -1);
            currentMenu.addItem(-1, "ادعو شخصا", (byte)1, null, -1);
            currentMenu.addItem(-1, "ارسل صورة", (byte)1, null, -1);
            currentMenu.addItem(-1, "غلق المحادثة", (byte)1, null, -1);
        } else {
            // Add to contacts is offered only when the chat has no contact id (-1).
            if (selectedChat.getContactId() == -1) currentMenu.addItem(-1, "أضفه الى قائمة الاتصال", (byte)1, null, -1);
            if (selectedChat.getUsername() != null) {
                currentMenu.addItem(-1, "ادعو شخصا", (byte)1, null, -1);
                currentMenu.addItem(-1, "امنعه من المحادثة معك", (byte)1, null, -1);
            }
            currentMenu.addItem(-1, "ارسل صورة", (byte)1, null, -1);
            currentMenu.addItem(-1, "غلق المحادثة", (byte)1, null, -1);
            
            // The IM type picks which server-supplied item list is appended below the fixed
            // options.
            switch (selectedChat.getImType()) {
                case 1: serverItems = privateChatItems; break;
                case 4: serverItems = msnChatItems; break;
                case 5: serverItems = aimChatItems; break;
                case 6: serverItems = yahooChatItems; break;
                case 8: serverItems = gtalkChatItems; break;
            }
        }
        
        if (serverItems != null) {
            for (int i = 0; i < serverItems.size(); i++) {
                ListItem item = (ListItem)serverItems.elementAt(i);
                currentMenu.addDataItem(-1, item.label, item.data, (byte)1, item.value);
            }
        }
        
        selectedChat = null;
        display.setCurrent(this);
    }
    
    // Contact action handler
    private void handleContactAction() {
        // Reopens the overlay for the selected entry's kind: 0 gives the group menu (2), 1 the
        // contact menu (1), 3 the room menu (10) and 4 the email menu (39). Any other kind leaves
        // the state unchanged.
        switch (contactList.getItem(contactList.getSelectedIndex()).type) {
            case 0: setState(2); break;
            case 1: setState(1); break;
            case 3: setState(10); break;
            case 4: setState(39); break;
        }
    }
    
    public synchronized void setSessionStatus(String status) {
        // Only the first status is kept and sent as request 913; later calls do nothing while
        // sessionStatus is set.
        if (emoticonScreen.sessionStatus == null) {
            emoticonScreen.sessionStatus = status;
            connection.sendRequest((short)913, status);
        }
    }
    
    /**
     * Needs a text box to have been created; before the first one, inputBox is null.
     */
    public boolean hasInputText() {
        return inputBox.getString() != null && inputBox.getString().length() > 0;
    }
    /**
     * Results of the last form validation, cleared at the start of each pass.
     */
    private static boolean formValid = true;
    private static boolean publishNumber = false;
    private static String mobileNumber = null;
    private static String roomName = null;
    private static String username = null;
    private static String msnUser = null;
    private static String yahooUser = null;
    private static String serverPort = null;
    private static String fieldValue = null;

    /**
     * Handles every command from the canvas, the text boxes and cameraForm. Commands are tested in
     * a fixed order. continueCommand and sendCommand share the last branches, which route first by
     * an open overlay and inputFlow, then by a showing text box and its inputFlow, and lastly by
     * currentScreenId. Many branches only change currentScreenId, commandState or inputFlow and
     * rely on a repaint to show the result.
     */
    public void commandAction (Command command, Displayable displayable) {
        if (command == blankCommand)                             // ignore default action
            return;
        // As with keys, a command asks for the paint that shows what it changed.
        repaint();
        // Switches to the emoticon grid on screen 7 and brings the canvas back. The typed text
        // stays in inputBox for insertCommand.
        if (command == insertEmoticonCommand) {
            currentScreenId = 7;
            display.setCurrent(this);
            this.repaint();
        } else if (command == enterNameCommand) {
            currentScreenId = 6;
            // selectedChat is a shared scratch field. It is cleared at the end so no stale chat is
            // kept after this command.
            selectedChat = chats.getChat(chats.getSelectedIndex());
            if (selectedChat.getChatType() == 3 || selectedChat.getChatType() == 2) {
                // inputFlow 44 makes the member list pick a name for the message being typed. Case
                // 33 then appends the chosen name to the text box, and Back returns to the text
                // box instead of the options.
                inputFlow = 44;
                this.showProgress("View User's Profile", 0, "قائمة غرفك المفضلة");
                if (selectedChat.getChatType() == 3)
                    this.connection.sendRequest((short) 707, selectedChat.getRoomName());
                else
                    this.connection.sendRequest((short) 754, selectedChat.getRoomName());
            }
            selectedChat = null;
        } else if (command == insertCommand) {
            // The chosen emoticon text and a trailing space are appended to what was typed; an
            // empty box gets only the emoticon.
            String messageText = this.inputBox.getString();
            if (hasInputText())
                messageText = messageText.concat(this.emoticonScreen.getSelectedText() + " ");
            else
                messageText = this.emoticonScreen.getSelectedText() + " ";
            this.inputBox.setString(messageText);
            this.display.setCurrent(this.inputBox);
        } else if (command == okCommand) {
            // Ok on the File Received prompt opens the newest notice's field 5 as a page. It then
            // pops that notice, so the next paint shows the one below it, if any.
            pageState = 0;
            this.pageView = new ChatController(this, this.connection);
            currentScreenId = 48;
            commandState = 0;
            this.connection.sendRequest((short) 998, this.peekScreen().getField((short) 5));
            this.popScreen();
            this.pageView.open();
            this.repaint();
        } else if (command == noCommand) {
            this.setState(0);
            this.popScreen();
            this.repaint();
        } else if (command == captureCommand) {
            cameraCanvas.mode = 1;
            display.setCurrent(this);
            cameraCanvas.start();
            this.repaint();
        } else if (command == closeCommand) {
            // Close returns each screen to where it was opened from: about (1) to settings, the
            // emoticon grid (7) to the chat text box, help screens 12, 35 and 36 to their forms,
            // and 18 to the form's previousScreen.
            switch (currentScreenId) {
                case 1:
                    currentScreenId = 10;
                    setState(3);
                    break;
                case 7:
                    currentScreenId = 6;
                    display.setCurrent(inputBox);
                    break;
                case 12:
                    currentScreenId = 11;
                    break;
                case 18:
                    currentScreenId = currentForm.previousScreen;
                    break;
                case 35:
                    currentScreenId = 34;
                    break;
                case 36:
                    currentScreenId = 30;
                    break;
                case 44:
                case 46:
                case 48:
                    // The pending request is cancelled before the controller closes. inputFlow 14
                    // means a login step was interrupted, so it resumes at step 3; otherwise the
                    // user returns to the contacts (no chat selected, index -1) or to the chat.
                    this.connection.cancelRequest();
                    this.pageView.close();
                    if (inputFlow == 14) {
                        inputFlow = 0;
                        this.handleLoginStep(3);
                    } else if (chats.getSelectedIndex() == -1)
                        currentScreenId = 10;
                    else
                        currentScreenId = 6;
                    pageView = null;
                    break;
                // Closing the camera returns to the page view when one exists, else to the contact
                // list or the chat. The camera dialog is closed and dropped, so the next capture
                // builds a new one.
                case 45:
                    if (this.pageView != null)
                        currentScreenId = 48;
                    else if (chats.getSelectedIndex() == -1)
                        currentScreenId = 10;
                    else
                        currentScreenId = 6;
                    display.setCurrent(this);
                    cameraCanvas.close();
                    cameraCanvas = null;
                    break;
                // The file browser returns the same way and is dropped, so the next pick starts
                // fresh.
                case 47:
                    if (this.pageView != null)
                        currentScreenId = 48;
                    else if (chats.getSelectedIndex() == -1)
                        currentScreenId = 10;
                    else
                        currentScreenId = 6;
                    fileBrowser = null;
                    break;
                default:
                    break;
            }
            this.repaint();
        } else if (command == menuCommand) {                        // open the options menu
            if (currentScreenId == 6)
                this.showChatOptions();
            else if (currentScreenId == 10) {
                // Menu on the contact list opens the overlay for the selected entry's kind, as
                // FIRE does, but picks the first item of each menu from the entry.
                Contact contact = this.contactList.getItem(this.contactList.getSelectedIndex());
                if (contact.type == 3) {
                    setState(10);
                    chatRoomsMenu.refresh();
                }
                else if (contact.type == 4) {
                    setState(39);
                    emailMenu.refresh();
                }
                else if (contact.type == 0) {
                    // An empty group shows its first item in style 2, the style used for
                    // unsupported picture sources. A group with contacts offers to collapse it
                    // while it is expanded, and to expand it while it is collapsed.
                    if (contact.contactCount == 0)
                        groupMenu.setItem(0, -1, "تحرير", (byte) 2, null, -1, null);
                    else
                        groupMenu.setItem(0, -1, contact.expanded ? "تقليص" : "تحرير", (byte) 1, null, -1, null);
                    setState(2);
                    groupMenu.refresh();
                }
                else if (contact.type == 1) {
                    // 99 is the value the presence menu gives to Appear Offline. An offline
                    // contact gets the email item if the email link and its username are known; otherwise the chat
                    // item is shown in style 2.
                    if (contact.presence != 99)
                        mainMenu.setItem(0, -1, "محادثة", (byte) 1, null, -1, null);
                    else if (emailLink != null && contact.username != null)
                        mainMenu.setItem(0, -1, "ارسل ايميل", (byte) 1, null, -1, null);
                    else
                        mainMenu.setItem(0, -1, "محادثة", (byte) 2, null, -1, null);
                    setState(1);
                    mainMenu.refresh();
                }
            }
            else if (currentScreenId == 48 || currentScreenId == 44 || currentScreenId == 46) {
                // The page menu (state 38) keeps the current state as parent and offers continue
                // only while canContinue is true.
                currentMenu = new MenuForm(this, 38, "القائمة", this.getState());
                if (canContinue)
                    currentMenu.addItem(-1, "تابع", (byte) 0, null, -1);
                currentMenu.addItem(-1, "أغلق النافذة", (byte) 0, null, -1);
                setState(38);
            }
            this.repaint();
        } else if (command == unblockCommand) {                       // unblock the selected user
            // The selected label in the block list is the username to unblock; cancelling the
            // progress returns to the block list state.
            this.showProgress("قائمة الممنوعين", this.getState(), "جاري فتح البلوك" + currentMenu.getLabel(currentMenu.getSelectedIndex()));
            this.connection.setBlocked(currentMenu.getLabel(currentMenu.getSelectedIndex()), false);
        } else if (command == backCommand) {                   // backward screen traversal
            // Back with an overlay open unwinds by state; most cases restore a parent state that
            // the panel recorded when it was built.
            if (this.commandState > 0) {
                switch (this.commandState) {
                    case 1:
                    case 2:
                    case 10:
                    case 29:
                        this.setState(0);
                        break;
                    // Settings, presence, protocol choice and the IM list go back to the menu of
                    // the selected contact entry.
                    case 3:
                    case 9:
                    case 25:
                    case 27:
                        this.handleContactAction();
                        break;
                    // The last item's value decides. A value of at most 3, but not -1, goes back
                    // to the room menu (10); anything else rebuilds the first page with
                    // showChatRoomList.
                    case 7:
                        if (this.currentMenu.getValue(this.currentMenu.getItemCount() - 1) <= 3 && this.currentMenu.getValue(this.currentMenu.getItemCount() - 1) != -1)
                            this.setState(10);
                        else
                            this.showChatRoomList();
                        break;
                    case 8:
                        // A picker opened with parent -1 closes to state 0.
                        this.setState(this.groupPicker.getParentState() == -1 ? 0 : this.groupPicker.getParentState());
                        break;
                    case 21:
                        // An error with parent -1 returns to the login form (15) and closes every
                        // chat.
                        if (this.errorAlert.getParentState() == -1) {
                            currentScreenId = 15;
                            this.chats.closeAll();
                            this.setState(0);
                        } else {
                            this.setState(this.errorAlert.getParentState());
                            if (this.errorAlert.getParentState() == 7)
                                this.showChatRoomList();
                            else if (this.errorAlert.getParentState() == 29)
                                this.showChatOptions();
                            // During sign-in an error moves to the next service and saves the
                            // failed one's setting as 0: MSN goes to Yahoo!, Yahoo! goes to
                            // networkType 88, and any other service ends the walk on the contact
                            // list.
                            if (this.connectPhase == 1) {                           // connecting to IM
                                if (this.networkType == 85) {
                                    this.networkType = 86;
                                    this.saveFlag(4, 0);
                                    this.connectToService();
                                } else if (this.networkType == 86) {
                                    this.networkType = 88;
                                    this.saveFlag(5, 0);
                                    this.connectToService();
                                } else {
                                    this.saveFlag(7, 0);
                                    currentScreenId = 10;
                                    this.setState(0);
                                }
                            }
                        }
                        break;
                    case 22:
                        // A confirmation opened from the account menu (parent 24) rebuilds that
                        // menu; others restore their parent state.
                        if (this.confirmDialog.getParentState() == 24)
                            showAccountMenu();
                        else
                            setState(this.confirmDialog.getParentState());
                        break;
                    // Back on progress restores the parent, cancels the pending request and clears
                    // the progress panel.
                    case 23:
                        this.setState(this.progressWindow.getParentState());
                        this.connection.cancelRequest();
                        this.progressWindow.clear();
                        break;
                    // Back from the account menu goes to the IM list with connectPhase 2.
                    case 24:
                        this.connectPhase = 2;
                        this.showProtocolMenu();
                        break;
                    case 28:
                        // Back from the photo source menu goes to the page view when one exists,
                        // otherwise to the chat options.
                        if (this.pageView != null) {
                            currentScreenId = 48;
                            this.setState(0);
                        } else {
                            this.setState(29);
                            this.showChatOptions();
                        }
                        break;
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 35:
                        // When the list was opened for inputFlow 44, back returns to the message
                        // being typed with inputFlow 7.
                        if (inputFlow != 44)
                            this.showChatOptions();
                        else {     // return to the chat text box
                            this.commandState = 0;
                            inputFlow = 7;
                            this.display.setCurrent(this.inputBox);
                        }
                        break;
                    // Back from the block list returns to settings (3).
                    case 34:
                        this.setState(3);
                        break;
                    case 40:
                        // Leaving the camera setup forces cameraTestStep to 9 and clears cameraTestRunning, the
                        // flag set when the setup started.
                        cameraTestStep = 9;
                        cameraTestRunning = false;
                        this.setState(3);
                        break;
                    // Any other state returns to the parent recorded on its panel, so currentPanel
                    // must give a panel for that state.
                    default:
                        this.setState(this.currentPanel().getParentState());
                        break;
                }
            } else if (this.display.getCurrent() == this.inputBox || displayable == this.inputBox) {
                // Back from a text box steps back through its flow. Flow 2 reopens the SMS text
                // with tempText and flow 5 the mobile number; other flows return to a screen or a
                // menu, and the canvas is then shown again.
                switch (inputFlow) {
                    case 0:
                    case 1:
                        this.handleContactAction();
                        break;
                    case 2:
                        // Returns before the setCurrent below, because showTextBox has already put
                        // up the new box.
                        this.showTextBox("الرسالة القصيرة", tempText != null ? tempText : "", 160, TextField.ANY, 1);
                        return;
                    case 4:
                        currentScreenId = 3;
                        break;
                    case 5:
                        this.showTextBox("Mobile Number", "", 320, TextField.PHONENUMBER, 4);
                        return;
                    case 6:
                        currentScreenId = 17;
                        break;
                    case 10:
                        setState(2);
                        break;
                    case 13:
                        currentScreenId = 41;
                        break;
                    case 15:
                        currentScreenId = 40;
                        break;
                    case 38:
                        this.showChatOptions();
                        break;
                    default:
                        break;
                }
                this.display.setCurrent(this);
            } else if (this.commandState != -1 && currentScreenId != 14 && currentScreenId != 42 && currentScreenId != 30) {
                switch (currentScreenId) {
                    case 3:
                    case 17:
                    case 23:
                        this.handleContactAction();
                        currentScreenId = 10;
                        break;
                    case 4:
                        if (this.chats.getSelectedIndex() == -1)
                            currentScreenId = 3;
                        else
                            currentScreenId = 6;
                        break;
                    case 9:
                        if (this.chats.getSelectedIndex() != -1) {
                            this.showChatOptions();
                            break;
                        }
                        this.handleContactAction();
                        currentScreenId = 10;
                        break;
                    case 11:
                    case 34:
                        this.showChatRoomList();
                        break;
                    case 13:
                        currentScreenId = 42;
                        break;
                    case 22:
                        // During the first walk (phase 0), leaving a service's setup saves that
                        // service's setting as 0 and carries on at step 3. During IM editing
                        // (phase 2) it returns to the account menu.
                        if (this.connectPhase == 0) {
                            switch (networkType) {
                                case 85:
                                    this.saveFlag(4, 0);
                                    break;
                                case 86:
                                    this.saveFlag(5, 0);
                                    break;
                                case 87:
                                    this.saveFlag(3, 0);
                                    break;
                                case 88:
                                    this.saveFlag(7, 0);
                                    break;
                                default:
                                    break;
                            }
                            this.handleLoginStep(3);
                        } else if (this.connectPhase == 2) {
                            this.connectPhase = 4;
                            currentScreenId = 10;
                            this.showAccountMenu();
                        }
                        break;
                    case 40:
                        currentScreenId = 41;
                        break;
                    // Back on the page screens only clears busy and leaves the screen as it is.
                    case 44:
                    case 48:
                        busy = false;
                        break;
                    case 47:                                                // display the previous directory
                        this.fileBrowser.level = 0;
                        this.fileBrowser.fileData = null;
                        this.fileBrowser.status = "جاري الطلب. .  .";
                        break;
                    default:
                        break;
                }
            } else {
                // Screens 14, 42 and 30 return to the login form with no overlay.
                currentScreenId = 15;
                this.setState(0);
            }
            this.repaint();
        } else if (command == this.selectCommand) {
            // The panel currently shown; null when no overlay is open.
            MenuForm menu = this.currentPanel();
            // Select is ignored on disabled items. With no overlay menu or while busy, it cancels
            // the page view's pending selection and clears busy.
            if (menu != null && !busy) {
                if (!menu.isDisabled(menu.getSelectedIndex())) {
                    String label = menu.getLabel(menu.getSelectedIndex());
                    switch (this.commandState) {
                        case 1:
                        case 2:
                        case 3:
                        case 10:
                        case 39:
                            {
                                // Server-supplied items carry a link. A contact's id and presence,
                                // or a group's id, are appended to it. A link L with contact id 12
                                // and presence 1 opens L followed by cid=12&pres=1.
                                String link = menu.getLink(menu.getSelectedIndex());
                                if (link != null) {
                                    if (this.commandState == 1) {
                                        this.lastContact = this.contactList.getItem(this.contactList.getSelectedIndex());
                                        this.openPage(link + "cid=" + this.lastContact.id + "&pres=" + this.lastContact.presence, null, 48);
                                    } else if (this.commandState == 2) {
                                        this.selectedGroup = this.contactList.getItem(this.contactList.getSelectedIndex());
                                        this.openPage(link + "gid=" + this.selectedGroup.groupId, null, 48);
                                    }
                                    else
                                        this.openPage(link, null, 48);
                                    return;
                                }
                                break;
                            }
                        case 7:                                                 // chat room list
                            if (currentMenu.getLink(currentMenu.getSelectedIndex()) != null) {
                                String entries = this.loadRecentEntries();
                                String query = "";
                                int start = 0;
                                int fieldNumber = 1;
                                // Recent room names from frms become numbered parameters, so
                                // stored entries a and b give f1=a&f2=b.
                                while (entries != null && start < entries.length()) {
                                    int index = entries.indexOf(";", start);
                                    if (query.length() == 0)
                                        query = query + "f" + fieldNumber + "=" + entries.substring(start, index);
                                    else
                                        query = query + "&f" + fieldNumber + "=" + entries.substring(start, index);
                                    start = index + 1;
                                    fieldNumber++;
                                }
                                this.openPage(currentMenu.getLink(currentMenu.getSelectedIndex()) + query, null, 48);
                                return;
                            }
                            // Items with values 1 to 5 are actions: 1 lists all rooms, 2 opens the
                            // search form, 3 the create form, and 4 and 5 page forward and back.
                            if (currentMenu.getValue(currentMenu.getSelectedIndex()) != -1) {
                                if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 1) {
                                    this.roomSearchTerm = null;
                                    // Page -1 and a null search term ask for the first page of all
                                    // rooms.
                                    this.showProgress("غرف الدردشة", 0, "Retrieving...");
                                    this.connection.requestChatRooms(null, -1, null);
                                }
                                else if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 2) {
                                    currentScreenId = 34;
                                    this.setState(0);
                                }
                                else if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 3) {
                                    this.roomSearchTerm = null;
                                    currentScreenId = 11;
                                    this.setState(0);
                                }
                                else if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 4) {   // next page of chat rooms
                                    this.showProgress("غرف الدردشة", 0, "Retrieving...");
                                    // roomListPage is the room list page number. It is
                                    // changed before the request, so the request always asks for
                                    // the neighbouring page. roomSearchTerm keeps a search term set at
                                    // screen 34, so paging stays inside the search results.
                                    this.connection.requestChatRooms(this.roomSearchTerm, ++roomListPage, null);
                                }
                                else if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 5) {   // previous page of chat rooms
                                    this.showProgress("غرف الدردشة", 0, "Retrieving...");
                                    this.connection.requestChatRooms(this.roomSearchTerm, --roomListPage, null);
                                }
                                this.repaint();
                            }
                            else { // join chat room
                                // A room item is saved to the recent names first, then joined by
                                // its label with request 703. Cancelling the progress returns to
                                // the room list (7).
                                this.addRecentEntry(currentMenu.getLabel(currentMenu.getSelectedIndex()));
                                this.showProgress("غرف الدردشة", 7, "جاري الدخول الى الغرفة ... design by designer@mail.example");
                                this.connection.sendRequest((short) 703, currentMenu.getLabel(currentMenu.getSelectedIndex()));
                            }
                            return;
                        case 9:                                                 // user's presence
                            // The selected value is the presence code given by the presence menu:
                            // 1, 4, 3 or 99.
                            this.showProgress("حالة التواجد", 0, "الحضور المتغير");
                            this.connection.setPresence(currentMenu.getValue(currentMenu.getSelectedIndex()));
                            return;
                        case 25:
                            // The selected value is the IM type code that openChat uses for this
                            // contact.
                            this.chats.openChat(this.lastContact, currentMenu.getValue(currentMenu.getSelectedIndex()), 1);
                            this.repaint();
                            return;
                        case 27:
                            // Stores the chosen service code, so the account menu and its actions
                            // work on that service.
                            this.networkType = currentMenu.getValue(currentMenu.getSelectedIndex());
                            this.showAccountMenu();
                            this.repaint();
                            return;
                        case 28:
                            // Each photo source is matched by its exact label, the same text used
                            // when the menu was built.
                            if (currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("من الكاميرا")) {
                                try {
                                    currentScreenId = 45;
                                    this.commandState = 0;
                                    this.cameraForm.deleteAll();
                                    // Creating the camera screen is inside the try, so a failure
                                    // shows an error. The user returns to the page view (48)
                                    // when the upload flow is active, otherwise to the chat (6).
                                    cameraCanvas = new DialogScreen(this);
                                    this.display.setCurrent(this.cameraForm);
                                } catch (Exception exception) {
                                    this.display.setCurrent(this);
                                    if (inputFlow == 26)
                                        currentScreenId = 48;
                                    else
                                        currentScreenId = 6;
                                    this.showMessageForm("Ooops. Unfortunately we detected that your mobile phone does not support taking pictures from the application. Please contact mig33 support to confirm. " + exception.getMessage(), inputFlow, "خطأ", 0, 6, 21);
                                    this.repaint();
                                }
                            } else if (currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("من الذاكرة")) {
                                currentScreenId = 47;
                                this.commandState = 0;
                                fileBrowser = new ListController(this);
                                fileBrowser.mode = 0;
                                fileBrowser.start();
                                this.repaint();
                            } else if (currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("من ملفاتك المرفوعة")) {
                                // sendFromFilesLink, myFilesLink, friendsLink, accountLink and profileLink cache
                                // page links. While one is null the page is requested from the
                                // server; once set it is opened directly.
                                if (sendFromFilesLink == null) {
                                    this.showProgress("ارسل صورة", this.getState(), "Retrieving Info...");
                                    this.connection.requestPage((byte) 6, null);
                                } else {
                                    this.openPage(sendFromFilesLink, null, 48);
                                    this.repaint();
                                }
                            }
                            return;
                        case 29:                                                // chat options
                            {
                                String selected = currentMenu.getLabel(currentMenu.getSelectedIndex());
                                if (currentMenu.getLink(currentMenu.getSelectedIndex()) != null) {
                                    selectedChat = this.chats.getChat(this.chats.getSelectedIndex());
                                    String param;
                                    // The parameter depends on the chat type: roomName for rooms,
                                    // gcid for group chats, and imType with cid otherwise. An
                                    // IM-type 4 chat with contact 7 appends imType=4&cid=7.
                                    if (selectedChat.getChatType() == 3) {
                                        param = "roomName=" + selectedChat.getRoomName();
                                    } else if (selectedChat.getChatType() == 2) {
                                        param = "gcid=" + selectedChat.getRoomName();
                                    } else {
                                        param = "imType=" + selectedChat.getImType() + "&cid=" + selectedChat.getContactId();
                                    }
                                    this.openPage(currentMenu.getLink(currentMenu.getSelectedIndex()) + param, null, 48);
                                    return;
                                }
                                // For rooms and group chats this asks for the member list under
                                // flow 40; for a one-to-one chat it opens the user's profile, when
                                // the username is known.
                                if (selected.equals("View User's Profile")) {
                                    selectedChat = this.chats.getChat(this.chats.getSelectedIndex());
                                    if (selectedChat.getChatType() == 3) {
                                        inputFlow = 40;
                                        this.showProgress("View User's Profile", this.getState(), "قائمة غرفك المفضلة");
                                        this.connection.sendRequest((short) 707, selectedChat.getRoomName());
                                    }
                                    else if (selectedChat.getChatType() == 2) {
                                        inputFlow = 40;
                                        this.showProgress("مجموعة المحادثة", 0, "Retrieving Info...");
                                        this.connection.sendRequest((short) 754, selectedChat.getRoomName());
                                    }
                                    else if (selectedChat.getUsername() != null) {
                                        this.showProgress("اعرض البروفايل", this.getState(), "Retrieving Info...");
                                        this.connection.requestPage((byte) 2, selectedChat.getUsername());  // request user's profile
                                    }
                                    selectedChat = null;
                                } else if (selected.equals("ادعو شخصا")) {
                                    // Lists contacts of kind 1 that have a username, a status
                                    // other than 99, and a name that is not the user's own
                                    // account. With none, a warning with parent 29 is shown.
                                    this.currentMenu = new MenuForm(this, 32, "ادعو شخصا", 0);
                                    synchronized (this.contactList) {
                                        int count = this.contactList.size();
                                        for (int i = 0; i < count; i++)
                                            if (this.contactList.getItem(i).type == 1 && this.contactList.getItem(i).username != null && this.contactList.getItem(i).status != 99 && !this.contactList.getItem(i).username.equals(UserDefaults.account[0]))
                                                currentMenu.addItem(-1, this.contactList.getItem(i).username, (byte) 1, null, -1);
                                    }
                                    if (currentMenu.getItemCount() == 0)
                                        this.showMessageForm("None of your contacts are online.", inputFlow, "Warning", 29, currentScreenId, 21);
                                    else {
                                        this.setState(32);
                                    }
                                } else if (selected.equals("الدردشة الخاصة")) {
                                    // Several options send the same request 707 for the current
                                    // room. Only inputFlow differs (44, 40, 41, 39), so inputFlow must
                                    // be set before the request goes out.
                                    inputFlow = 41;
                                    this.showProgress("الدردشة الخاصة", 29, "Retrieving...");
                                    this.connection.sendRequest((short) 707, this.chats.getChat(this.chats.getSelectedIndex()).getRoomName());
                                } else if (selected.equals("أطرد شخصا")) {
                                    inputFlow = 39;
                                    this.showProgress("أطرد شخصا", 29, "Retrieving...");
                                    this.connection.sendRequest((short) 707, this.chats.getChat(this.chats.getSelectedIndex()).getRoomName());
                                } else if (selected.equals("غادر الغرفة")) {
                                    this.showProgress("غادر الغرفة", 0, "جاري الطلب. .  .");
                                    this.connection.sendRequest((short) 704, this.chats.getChat(this.chats.getSelectedIndex()).getRoomName());
                                } else if (selected.equals("أضفه الى قائمة الاتصال")) {
                                    if (this.chats.getChat(this.chats.getSelectedIndex()).getUsername() != null) {
                                        this.currentForm = new FormScreen("Add mig33 contact", 4, this.chats.getChat(this.chats.getSelectedIndex()).getUsername());
                                        currentScreenId = 4;
                                        this.setState(0);
                                    } else {
                                        // A chat without a username asks for the member list with
                                        // inputFlow 42. Case 35 then turns the picked name into an
                                        // add-contact form.
                                        inputFlow = 42;
                                        this.showProgress("مجموعة المحادثة", 0, "Retrieving Info...");
                                        this.connection.sendRequest((short) 754, this.chats.getChat(this.chats.getSelectedIndex()).getRoomName());
                                    }
                                } else if (selected.equals("امنعه من المحادثة معك")) {
                                    // inputFlow 35 ties the confirmation to the block action in the
                                    // overlay branch, which blocks the chat's username.
                                    inputFlow = 35;
                                    this.confirmDialog = new MenuForm(this, 22, "امنعه من المحادثة معك", this.getState());
                                    this.confirmDialog.setText("هل انت متأكد من منع هذا الشخص من المحادثة معك ؟" + this.chats.getChat(this.chats.getSelectedIndex()).getUsername() + " ?");
                                    this.setState(22);
                                } else if (selected.equals("غلق المحادثة")) {
                                    // Group chats (type 2) are left through request 753; other
                                    // chats close locally and the overlay goes away.
                                    if (this.chats.getChat(this.chats.getSelectedIndex()).getChatType() == 2) {
                                        this.showProgress("غادر الغرفة", 0, "مغادره مجموعة المحادثة");
                                        this.connection.sendRequest((short) 753, this.chats.getChat(this.chats.getSelectedIndex()).getRoomName());
                                    } else {
                                        this.chats.closeSelected();
                                        this.setState(0);
                                    }
                                } else if (selected.equals("ارسل صورة")) {
                                    this.currentMenu = new MenuForm(this, 28, "ارسل صورة", this.getState());
                                    // inputFlow -1 marks a picture sent into the current chat.
                                    // inputFlow 26, set by the page view's post picture action,
                                    // marks an upload instead; the photo branch at screens 45 and
                                    // 47 checks which one is set.
                                    inputFlow = -1;
                                    this.currentMenu.addItem(-1, "من الكاميرا", DrawUtil.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
                                    this.currentMenu.addItem(-1, "من الذاكرة", DrawUtil.isFileAccessSupported() ? (byte) 1 : (byte) 2, null, -1);
                                    this.currentMenu.addItem(-1, "من ملفاتك المرفوعة", (byte) 1, null, -1);
                                    this.setState(28);
                                }
                                this.repaint();
                                return;
                            }
                        case 30:                                                // kick user
                            this.showProgress("أطرد شخصا", 0, "جاري تنفيذ عملية الطرد . . . design by designer@mail.example");
                            this.connection.kickUser(currentMenu.getLabel(currentMenu.getSelectedIndex()), this.chats.getChat(this.chats.getSelectedIndex()).getRoomName());
                            return;
                        case 31:                                                // new chat entry
                            // Item 0 asks for a username in a text box (flow 38); any other item
                            // opens a chat with its label as the contact's name.
                            if (currentMenu.getSelectedIndex() == 0)
                                this.showTextBox("Enter Username", "", 320, TextField.ANY, 38);
                            else {
                                // Property 57 is set to the same label before openChat.
                                Contact newChatContact = new Contact(currentMenu.getLabel(currentMenu.getSelectedIndex()), 1, 1, 0);
                                newChatContact.setProperty(57, currentMenu.getLabel(currentMenu.getSelectedIndex()));
                                this.chats.openChat(newChatContact, 1, 1);
                                this.setState(0);
                                this.repaint();
                            }
                            return;
                        case 32:                                                // invite user
                            this.showProgress("ادعو شخصا", this.getState(), "جاري طلب الاستدعاء...");
                            // For a chat with a room name the username argument is null; for a
                            // one-to-one chat it is the chat's username.
                            this.connection.inviteToRoom(this.chats.getChat(this.chats.getSelectedIndex()).getRoomName() != null ? null : this.chats.getChat(this.chats.getSelectedIndex()).getUsername(), currentMenu.getLabel(currentMenu.getSelectedIndex()), this.chats.getChat(this.chats.getSelectedIndex()).getRoomName());
                            return;
                        case 33:
                            if (inputFlow == 44) {  // insert username into the chat text
                                tempText = this.inputBox.getString().trim();
                                this.inputBox.setString(tempText + " " + currentMenu.getLabel(currentMenu.getSelectedIndex()));
                                this.commandState = 0;
                                inputFlow = 7;
                                this.display.setCurrent(this.inputBox);
                            }
                            else {
                                this.showProgress("اعرض البروفايل", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 2, currentMenu.getLabel(currentMenu.getSelectedIndex()));      // request user's profile
                            }
                            return;
                        case 35:
                            if (inputFlow == 42) {
                                this.currentForm = new FormScreen("Add mig33 contact", 4, currentMenu.getLabel(currentMenu.getSelectedIndex()));
                                currentScreenId = 4;
                                this.setState(0);
                            }
                            this.repaint();
                            return;
                        case 36:
                            // Saves the selected row as setting 8: row 0 is the default choice,
                            // rows 1 to 8 the size modes.
                            this.saveFlag(8, currentMenu.getSelectedIndex());
                            this.setState(currentMenu.getParentState());
                            this.repaint();
                            return;
                        case 38:                                                // page view menu
                            // Both close labels drop the page view and return to the contact
                            // list. "Continue" re-enters this handler with continueCommand so the chat
                            // window's selected action runs.
                            if (!currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("غلق المحادثة") && !currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("أغلق النافذة")) {
                                if (currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("تابع")) {
                                    this.setState(0);
                                    this.commandAction(this.continueCommand, this);
                                }
                            } else {
                                currentScreenId = 10;
                                this.setState(0);
                                this.pageView = null;
                            }
                            this.repaint();
                            return;
                        default:
                            break;
                    }
                    // Items that break out of the state switch reach these label checks. Labels
                    // are compared exactly, so a changed menu label must be changed here too.
                    if (label.compareTo("محادثة") == 0) {
                        // select from a list of IM protocols
                        int protocol = 1;
                        // lastContact keeps the contact, so state 25 can open the chat after the
                        // protocol is chosen.
                        this.lastContact = this.contactList.getItem(this.contactList.getSelectedIndex());
                        this.currentMenu = new MenuForm(this, 25, "محادثة", this.getState());
                        if (this.lastContact.username != null && this.lastContact.status != 99) {
                            this.currentMenu.addItem(-1, "mig33 chat", (byte) 1, null, 1);
                        }
                        if (msnEnabled && this.lastContact.msnUsername != null && this.lastContact.msnStatus != 99) {
                            this.currentMenu.addItem(-1, "MSN chat", (byte) 1, null, 4);
                            protocol = 4;
                        }
                        if (yahooEnabled && this.lastContact.yahooId != null && this.lastContact.yahooStatus != 99) {
                            this.currentMenu.addItem(-1, "Yahoo! chat", (byte) 1, null, 6);
                            protocol = 6;
                        }
                        if (gtalkEnabled && this.lastContact.gtalkUsername != null && this.lastContact.gtalkStatus != 99) {
                            this.currentMenu.addItem(-1, "Gtalk chat", (byte) 1, null, 8);
                            protocol = 8;
                        }
                        if (aimEnabled && this.lastContact.aimUsername != null && this.lastContact.aimStatus != 99) {
                            this.currentMenu.addItem(-1, "AIM chat", (byte) 1, null, 5);
                            protocol = 5;
                        }
                        // With two or more choices the protocol menu (25) opens. With one or none
                        // the chat opens at once, using the last protocol added, or 1 when none
                        // was added.
                        if (this.currentMenu.getItemCount() > 1)
                            this.setState(25);
                        else
                            this.chats.openChat(this.lastContact, protocol, 1);
                        this.repaint();
                    } else if (label.compareTo("ارسل ايميل") == 0) {
                        // Flow 8 sends the typed text as message type 9 to lastContact's username.
                        this.lastContact = this.contactList.getItem(this.contactList.getSelectedIndex());
                        this.showTextBox("كتابة الرسالة", null, 320, TextField.ANY, 8);
                        this.commandState = 0;
                    }
                    else if (label.compareTo("اعرض البروفايل") == 0) {
                        String name = this.contactList.getItem(this.contactList.getSelectedIndex()).username;
                        if (name == null)
                            return;
                        this.showProgress("اعرض البروفايل", this.getState(), "Retrieving Info...");
                        this.connection.requestPage((byte) 2, name);  // request user's profile
                    }
                    else {
                        if (label.compareTo("اعرض التفاصيل") == 0) {
                            // Fills each text item of the details form by its label from
                            // lastContact; items with other labels keep their defaults.
                            this.lastContact = this.contactList.getItem(this.contactList.getSelectedIndex());
                            this.currentForm = new FormScreen("تفاصيل الاتصال", 9, null);
                            for (int i = 0; i < this.currentForm.getItemCount(); i++)
                                if (this.currentForm.getItemType(i) == 0) {
                                    if (this.currentForm.getItemLabel(i).compareTo("Display Name") == 0)
                                        this.currentForm.setItemValue(i, this.lastContact.displayName);
                                    else if (this.currentForm.getItemLabel(i).compareTo("mig33 Username") == 0 && this.lastContact.username != null)
                                        this.currentForm.setItemValue(i, this.lastContact.username);
                                    else if (this.currentForm.getItemLabel(i).compareTo("Mobile Number") == 0)
                                        this.currentForm.setItemValue(i, this.lastContact.mobileNumber);
                                    else if (this.currentForm.getItemLabel(i).compareTo("MSN Username") == 0)
                                        this.currentForm.setItemValue(i, this.lastContact.msnUsername);
                                    else if (this.currentForm.getItemLabel(i).compareTo("Yahoo! ID") == 0)
                                        this.currentForm.setItemValue(i, this.lastContact.yahooId);
                                    else if (this.currentForm.getItemLabel(i).compareTo("AIM Username") == 0)
                                        this.currentForm.setItemValue(i, this.lastContact.aimUsername);
                                    else if (this.currentForm.getItemLabel(i).compareTo("Gtalk Username") == 0)
                                        this.currentForm.setItemValue(i, this.lastContact.gtalkUsername);
                                }
                            currentScreenId = 9;
                            this.setState(0);
                            this.repaint();
                            return;
                        }
                        if (label.compareTo("Sign In") == 0) {
                            this.showProgress("اتصل", this.getState(), "اتصل الى" + this.getServiceName());
                            // Service codes for the sign-in request: MSN (85) gives 2, Yahoo! (86)
                            // gives 4, AIM (88) gives 3, and anything else gives 6. Sign Out below
                            // uses the same mapping.
                            this.connection.sendCommand((short) 206, networkType == 85 ? 2 : networkType == 86 ? 4 : networkType == 88 ? 3 : 6, 1, showOfflineContacts);
                        }
                        else if (label.compareTo("Sign Out") == 0) {
                            this.showProgress("اقطع الاتصال", this.getState(), "اقطع الاتصال من" + this.getServiceName());
                            this.connection.sendCommand((short) 302, networkType == 85 ? 2 : networkType == 86 ? 4 : networkType == 88 ? 3 : 6, -1, false);
                        }
                        else if (label.compareTo("Add/Edit IM") == 0) {
                            // Needs the IM logins from the server first, and command 905 fetches
                            // them while imLogins is null. Otherwise the setup form is filled with
                            // the stored field pair for networkType: 15 and 16 for MSN, 18 and 19
                            // for Yahoo!, 24 and 25 for Google Talk, 21 and 22 for AIM.
                            this.connectPhase = 2;
                            if (this.imLogins == null) {
                                this.showProgress("IM Details", this.getState(), "Retrieving Info...");
                                this.connection.sendCommand((short) 905);
                            } else {
                                if (networkType == 85) {
                                    this.currentForm = new FormScreen("MSN Setup", 22, "MSN");
                                    this.currentForm.setCredentials(this.imLogins.getField((short) 15) != null ? this.imLogins.getField((short) 15) : "", this.imLogins.getField((short) 16) != null ? this.imLogins.getField((short) 16) : "");
                                }
                                else if (networkType == 86) {
                                    this.currentForm = new FormScreen("Yahoo! Setup", 22, "Yahoo!");
                                    this.currentForm.setCredentials(this.imLogins.getField((short) 18) != null ? this.imLogins.getField((short) 18) : "", this.imLogins.getField((short) 19) != null ? this.imLogins.getField((short) 19) : "");
                                }
                                else if (networkType == 87) {
                                    this.currentForm = new FormScreen("Gtalk Setup", 22, "Google Talk");
                                    this.currentForm.setCredentials(this.imLogins.getField((short) 24) != null ? this.imLogins.getField((short) 24) : "", this.imLogins.getField((short) 25) != null ? this.imLogins.getField((short) 25) : "");
                                }
                                else if (networkType == 88) {
                                    this.currentForm = new FormScreen("AIM Setup", 22, "AIM");
                                    this.currentForm.setCredentials(this.imLogins.getField((short) 21) != null ? this.imLogins.getField((short) 21) : "", this.imLogins.getField((short) 22) != null ? this.imLogins.getField((short) 22) : "");
                                }
                                currentScreenId = 22;
                                this.setState(0);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("افتح غرف المحادثة") == 0) {
                            // Opens the room list from a fresh first page and passes the recent
                            // names with the request.
                            this.roomSearchTerm = null;
                            this.chatRooms.removeAllElements();
                            this.showProgress("غرف الدردشة", 0, "Retrieving...");
                            this.connection.requestChatRooms(null, -1, this.loadRecentEntries());
                        }
                        else if (label.compareTo("افتح الايميل") == 0) {
                            this.openPage(emailLink, null, 48);
                            this.repaint();
                        }
                        else if (label.compareTo("تحرير") == 0) {
                            // Expands the selected group, holding the contact list lock while it
                            // changes.
                            synchronized (this.contactList) {
                                this.contactList.setCollapsed(false, contactList.getSelectedIndex());
                            }
                            this.setState(0);
                            this.repaint();
                        }
                        else if (label.compareTo("تقليص") == 0) {
                            this.contactList.setCollapsed(true, contactList.getSelectedIndex());
                            this.contactList.refresh(true);
                            this.setState(0);
                            this.repaint();
                        }
                        else if (label.compareTo("حذف الاتصال") == 0) {   // delete contact
                            // Flow 21 makes the confirmation's OK send request 406 with
                            // lastContact's id.
                            inputFlow = 21;
                            this.lastContact = this.contactList.getItem(this.contactList.getSelectedIndex());
                            this.confirmDialog = new MenuForm(this, 22, "حذف الاتصال", this.getState());
                            this.confirmDialog.setText("You are about to delete \"" + this.lastContact.displayName + "\" from your contact list." + (this.lastContact.msnUsername == null && this.lastContact.yahooId == null && this.lastContact.aimUsername == null && this.lastContact.gtalkUsername == null ? "" : "This will also delete this contact from your desktop IM."));
                            this.setState(22);
                            this.repaint();
                        }
                        else if (label.compareTo("حذف المجموعة") == 0) {   // delete group
                            // A group can be deleted only when its contact count is 0 and it is
                            // not the last group. The confirmation under flow 22 sends request 409
                            // with the group id.
                            this.selectedGroup = this.contactList.getItem(this.contactList.getSelectedIndex());
                            if (this.selectedGroup.contactCount == 0) {
                                if (this.contactList.getGroups().size() > 1) {
                                    inputFlow = 22;
                                    this.confirmDialog = new MenuForm(this, 22, "حذف المجموعة", this.getState());
                                    this.confirmDialog.setText("You are about to delete the group \"" + this.selectedGroup.groupName + "\" from your contact list.");
                                    this.setState(22);
                                } else
                                    this.showMessageForm("You must have at least one group.", inputFlow, "Warning", 2, currentScreenId, 21);
                            } else
                                this.showMessageForm("المجموعة يجب أن تكون فارغة ولا يجب أن تحتوي إتصالات مخفية.", inputFlow, "Warning", 2, currentScreenId, 21);
                            this.repaint();
                        }
                        else if (label.compareTo("خرووج") == 0) {   // logout
                            // Logout goes out as a command; progress stays until a reply changes
                            // the state.
                            this.showProgress("Logout", 0, "Logging Out...");
                            this.connection.sendCommand(UserDefaults.LOGOUT);
                        }
                        else if (label.compareTo("عن البرنامج") == 0) {
                            currentScreenId = 1;
                            this.setState(0);
                            this.repaint();
                        }
                        else if (label.compareTo("اتصل الان") == 0) { // open telephony screen
                            if (accountActivated) {
                                // With an activated account the call form (17) is built and filled
                                // in: the destination from a contact's mobile number, the origin
                                // from originNumber. When a destination was filled, selection
                                // moves to the first item of type 5 after the origin field.
                                boolean destinationNumberSet = false;
                                currentScreenId = 17;
                                this.setState(0);
                                this.currentForm = new FormScreen("اتصل الان", 17, null);
                                Contact selectedContact = this.contactList.getItem(this.contactList.getSelectedIndex());
                                for (int i = 0; i < this.currentForm.getItemCount(); i++)
                                    if (this.currentForm.getItemType(i) == 0) {
                                        if (this.currentForm.getItemLabel(i) != null && this.currentForm.getItemLabel(i).equals("Destination Number")) {
                                            if (selectedContact.type == 1 && selectedContact.mobileNumber != null) {
                                                this.currentForm.setItemValue(i, selectedContact.mobileNumber);
                                                destinationNumberSet = true;
                                            }
                                        } else if (this.currentForm.getItemLabel(i) != null && this.currentForm.getItemLabel(i).equals("Origin Number")) {
                                            this.currentForm.setItemValue(i, originNumber);
                                            if (destinationNumberSet) {
                                                while (this.currentForm.getItemType(i) != 5)
                                                    i++;
                                                this.currentForm.setSelectedIndex(i);
                                            }
                                        }
                                    }
                            } else {
                                // Here alertShown marks the activation prompt. inputFlow 23 makes
                                // its confirmation open screen 41.
                                alertShown = true;
                                this.confirmDialog = new MenuForm(this, 22, "معلومات", this.getState());
                                this.confirmDialog.setText("You need to activate your account first.");
                                this.setState(22);
                                inputFlow = 23;
                            }
                            this.repaint();
                        }
                        else if (label.compareTo("أضف اتصال") == 0) { // add contact screen
                            currentScreenId = 3;
                            this.setState(0);
                            this.repaint();
                        }
                        else if (label.compareTo("أدعو صديقا") == 0) {    // invite a friend
                            currentScreenId = 23;
                            this.setState(0);
                            this.repaint();
                        }
                        else if (label.compareTo("ملفاتي المرفوعة") == 0) {
                            if (myFilesLink == null) {
                                this.showProgress("ملفاتي المرفوعة", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 1, null);
                            } else {
                                this.openPage(myFilesLink, null, 48);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("اصدقاء الميغ33") == 0) {
                            if (friendsLink == null) {
                                this.showProgress("اصدقاء الميغ33", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 5, null);
                            } else {
                                this.openPage(friendsLink, null, 48);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("أضف مجموعة") == 0 || label.compareTo("أعد تسمية المجموعة") == 0) {    // add/rename group
                            // inputFlow 0 (add) or 10 (rename) tells the text box's OK handler which
                            // group request to send.
                            if (label.compareTo("أضف مجموعة") == 0) {
                                inputFlow = 0;
                            }
                            else if (label.compareTo("أعد تسمية المجموعة") == 0) {
                                inputFlow = 10;
                                this.selectedGroup = this.contactList.getItem(this.contactList.getSelectedIndex());
                            }
                            this.setState(0);
                            this.showTextBox(label.equals("أضف مجموعة") ? "اسم المجموعة" : "اسم مجموعة جديد", "", 320, TextField.ANY, inputFlow);
                        }
                        else if (label.compareTo("ارسل SMS") == 0) {
                            // Flow 1 collects up to 160 characters of text, then asks for the
                            // number. lastContact is kept only for a contact entry, so its mobile
                            // number fills the second box.
                            if (accountActivated) {
                                inputFlow = 1;
                                this.lastContact = null;
                                this.selectedGroup = null;
                                if (this.contactList.getItem(this.contactList.getSelectedIndex()).type == 1)
                                    this.lastContact = this.contactList.getItem(this.contactList.getSelectedIndex());
                                this.setState(0);
                                this.showTextBox("الرسالة القصيرة", "", 160, TextField.ANY, 1);
                            } else {
                                alertShown = true;
                                inputFlow = 23;
                                this.confirmDialog = new MenuForm(this, 22, "معلومات", this.getState());
                                this.confirmDialog.setText("You need to activate your account first.");
                                this.setState(22);
                                this.repaint();
                            }
                        } else if (label.compareTo("الضبط") == 0) {
                            // Opening settings refreshes the menu and sets item 3 to the
                            // connection in use.
                            this.setState(3);
                            this.settingsMenu.refresh();
                            this.settingsMenu.setItem(3, -1, "Current Conn.", (byte) 2, Main.connectionMode == Main.httpMode ? "HTTP" : "TCP", -1, null);
                            this.repaint();
                        }
                        else if (label.compareTo("انقلة الى المجموعة") == 0) {
                            // The picker opens in state 8 even with one group; Finish on the
                            // contact list (10) moves lastContact to the chosen group.
                            this.lastContact = this.contactList.getItem(this.contactList.getSelectedIndex());
                            this.showGroupPicker("Add to Group", this.getState());  // move to group
                            this.setState(8);
                            this.repaint();
                        }
                        else if (label.compareTo("الحضور العام") == 0) {
                            this.currentMenu = new MenuForm(this, 9, "حالة التواجد", 0);
                            // Values 1, 4, 3 and 99 are the presence codes that state 9 sends.
                            this.currentMenu.addItem(8, "متصل الآن", (byte) 1, null, 1);
                            this.currentMenu.addItem(9, "بعيدا", (byte) 1, null, 4);
                            this.currentMenu.addItem(10, "مشغول", (byte) 1, null, 3);
                            this.currentMenu.addItem(11, "Appear Offline", (byte) 1, null, 99);
                            this.setState(9);
                            this.repaint();
                        }
                        else if (label.compareTo("Other IM") == 0) {
                            this.showProtocolMenu();
                            this.repaint();
                        }
                        else if (label.compareTo("خزن الباسوورد") == 0) {
                            // Toggles by reading the stored value and writing the opposite, then
                            // reads it again for the ON or OFF text.
                            this.saveFlag(1, this.readSetting(1) == 1 ? 0 : 1);
                            this.settingsMenu.setItem(0, -1, "خزن الباسوورد", (byte) 1, this.readSetting(1) == 1 ? "ON" : "OFF", -1, null);
                            this.setState(3);
                            this.repaint();
                        }
                        else if (label.compareTo("الصوت") == 0) {
                            this.saveFlag(2, this.readSetting(2) == 1 ? 0 : 1);
                            this.settingsMenu.setItem(1, -1, "الصوت", (byte) 1, this.readSetting(2) == 1 ? "ON" : "OFF", -1, null);
                            this.setState(3);
                            this.repaint();
                        }
                        else if (label.compareTo("الابتسامات") == 0) {
                            // Emoticons toggle the static field first, so screens that read it
                            // change at once, then save it as setting 11.
                            emoticonSetting = emoticonSetting == 1 ? 0 : 1;
                            this.saveFlag(11, emoticonSetting);
                            this.settingsMenu.setItem(4, -1, "الابتسامات", (byte) 1, emoticonSetting == 1 ? "ON" : "OFF", -1, null);
                            this.setState(3);
                            this.repaint();
                        }
                        else if (label.compareTo("الذاكرة الوسيطة") == 0) {
                            // The run thread clears the cache, refreshes this progress panel and
                            // returns to settings (3).
                            this.showProgress("الذاكرة الوسيطة", this.getState(), "جاري الطلب. .  .");
                            cacheClearPending = true;
                            // wakes run() from its idle wait to clear the cache
                            synchronized (this) {
                                notify();
                            }
                            this.repaint();
                        }
                        else if (label.compareTo("حسابي الشخصي") == 0) {
                            if (accountLink == null) {
                                this.showProgress("حسابي الشخصي", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 4, null);
                            } else {
                                this.openPage(accountLink, null, 48);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("بروفايلي الشخصي") == 0) {
                            if (profileLink == null) {
                                this.showProgress("بروفايلي الشخصي", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 3, null);
                            } else {
                                this.openPage(profileLink, null, 48);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("Remove IM") == 0) {
                            // The confirmation's parent is 24, so Back from it rebuilds the
                            // account menu.
                            inputFlow = 30;
                            this.confirmDialog = new MenuForm(this, 22, "Remove IM", 24);
                            this.confirmDialog.setText("Removing " + this.getServiceName() + " IM will remove all " + this.getServiceName() + " contacts as well as your login details for that messenger.");
                            this.setState(22);
                            this.repaint();
                        }
                        else if (label.compareTo("قائمة الممنوعين") == 0) {
                            // The block list arrives from the server and is shown in state 34.
                            this.showProgress("قائمة الممنوعين", this.getState(), "Retrieving...");
                            this.connection.requestBlockList();
                        }
                        else if (label.compareTo("ضبط الكاميرا") == 0 || label.compareTo("إعادة إختبار آلة تصوير") == 0) {
                            // The retest option clears flag 9 so the camera setup always runs
                            // again. When flag 9 is 0, the setup progress starts at cameraTestStep 1,
                            // shown as "10%".
                            if (label.compareTo("إعادة إختبار آلة تصوير") == 0)
                                this.saveFlag(9, 0);
                            // The setup always starts at size mode 1.
                            cameraTestStep = 1;
                            if (this.readSetting(9) == 0) {
                                cameraTestRunning = true;
                                this.currentMenu = new MenuForm(this, 40, "ضبط الكاميرا", 3);
                                this.currentMenu.setText("برجاء الانتظار . . ." + cameraTestStep * 10 + "%");
                                this.setState(40);
                                synchronized (this) {
                                    try {
                                        notify();
                                    } catch (Exception exception) {
                                    }
                                }
                            } else {
                                this.showCameraSettings();
                                this.repaint();
                            }
                        }
                    }
                }
            } else {
                this.pageView.cancelSelection();
                busy = false;
                this.repaint();
            }
        } else if (command == writeCommand) {                      // open the chat text box
            // Each Write builds a new text box with Send, Back and Emoticon commands, plus the
            // name picker for room and group chats. Send becomes the default command for FIRE.
            inputFlow = 7;
            this.setState(0);
            // A new box for each message, so earlier text is not carried over.
            this.inputBox = new TextBox("", "", 320, TextField.ANY);
            this.inputBox.addCommand(this.sendCommand);
            this.inputBox.addCommand(this.backCommand);
            this.inputBox.addCommand(this.insertEmoticonCommand);
            if (this.chats.getChat(this.chats.getSelectedIndex()).getChatType() == 2 || this.chats.getChat(this.chats.getSelectedIndex()).getChatType() == 3)
                this.inputBox.addCommand(this.enterNameCommand);
            this.inputBox.setCommandListener(this);
            this.inputBox.setTitle("كتابة الرسالة");
            this.display.setCurrent(this.inputBox);
            this.defaultCommand = sendCommand;
        } else if (command != continueCommand && command != this.sendCommand) {
            // Finish completes the flow that opened the group picker, using the chosen group's
            // value. The screen says which flow: 3 adds by mobile number, 10 moves lastContact, 4
            // adds by username with the saved publish flag, and 8 accepts the oldest request.
            if (command == finishCommand) {
                if (currentScreenId == 3) {
                    // On screen 3 the text box still holds the display name and tempText the
                    // mobile number, both from the add-by-number boxes.
                    if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Mobile Number")) {
                        this.showProgress("أضف اتصال", 8, "جاري الطلب. .  .");
                        this.connection.addContact(this.inputBox.getString(), tempText, null, null, null, null, null, this.groupPicker.getValue(this.groupPicker.getSelectedIndex()), false);
                    }
                } else if (currentScreenId == 10) {
                    this.showProgress("انقلة الى المجموعة", 8, "جاري الطلب. .  .");
                    this.connection.moveContact(this.lastContact.id, this.groupPicker.getValue(this.groupPicker.getSelectedIndex()));
                } else if (currentScreenId == 4) {
                    this.showProgress("أضف اتصال", 0, "جاري الطلب. .  .");
                    this.connection.addContact(null, null, tempText, null, null, null, null, this.groupPicker.getValue(this.groupPicker.getSelectedIndex()), alertShown);
                } else if (currentScreenId == 8) {
                    String[] request = (String[]) this.pendingRequests.firstElement();
                    this.showProgress("Accept Contact", 0, "جاري الطلب. .  .");
                    this.connection.acceptContact(request[0], alertShown, publishNumberOnAccept, this.groupPicker.getValue(this.groupPicker.getSelectedIndex()));
                }
            } else if (command == addEditCommand) {
                // inputFlow 50 is the default for fields edited from a form. The screen checks below
                // replace it where a screen needs its own OK handling.
                inputFlow = 50;
                switch (currentScreenId) {
                    case 4:
                    case 9:
                    case 15:
                    case 22:
                    case 30:
                        // On these screens only text (0) and password (1) items open a text box.
                        // Checkbox items (6) are toggled in place, and other types do nothing.
                        if (this.currentForm.getItemType(this.currentForm.getSelectedIndex()) != 0 && this.currentForm.getItemType(this.currentForm.getSelectedIndex()) != 1) {
                            if (this.currentForm.getItemType(this.currentForm.getSelectedIndex()) == 6) {
                                this.currentForm.setItemChecked(this.currentForm.getSelectedIndex(), !this.currentForm.isItemChecked(this.currentForm.getSelectedIndex()));
                                this.repaint();
                            }
                            break;
                        }
                        // Screen 9 uses flow 11, login 15 flow 9, and IM setup 22 flow 25; screens
                        // 4 and 30 keep flow 50.
                        if (currentScreenId == 9) {
                            inputFlow = 11;
                        } else if (currentScreenId == 15) {
                            inputFlow = 9;
                        } else if (currentScreenId == 22) {
                            inputFlow = 25;
                        }
                        // Mobile Number gets phone input, and Password gets masked input except on
                        // registration (30); anything else is free text.
                        this.showTextBox(this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()), this.currentForm.getItemValue(this.currentForm.getSelectedIndex()) != null ? this.currentForm.getItemValue(this.currentForm.getSelectedIndex()) : "", 320,
                                this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Mobile Number") ? TextField.PHONENUMBER
                                : this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Password") && currentScreenId != 30 ? TextField.PASSWORD : TextField.ANY, inputFlow);
                        break;
                    // On the contact request form, Add/Edit only toggles the focused checkbox.
                    case 8:
                        this.secondaryScreen.setItemChecked(this.secondaryScreen.getSelectedIndex(), !this.secondaryScreen.isItemChecked(this.secondaryScreen.getSelectedIndex()));
                        this.repaint();
                        break;
                    default:
                        {
                            inputFlow = 27;
                            // Numeric-only input applies to the Port field of screen 13. The
                            // phone constraint applies to the number screens 17, 40 and 14,
                            // and to the Mobile Number field of screen 23.
                            int constraints = TextField.ANY;
                            if (currentScreenId == 23) {
                                if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Mobile Number")) {
                                    constraints = TextField.PHONENUMBER;
                                }
                            } else if (currentScreenId == 17) {
                                inputFlow = 6;
                                constraints = TextField.PHONENUMBER;
                            } else if (currentScreenId == 40) {
                                inputFlow = 15;
                                constraints = TextField.PHONENUMBER;
                            } else if (currentScreenId == 14) {
                                inputFlow = 24;
                                constraints = TextField.PHONENUMBER;
                            } else if (currentScreenId == 13 && this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Port")) {
                                constraints = TextField.NUMERIC;
                            }
                            this.showTextBox(this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()), this.currentForm.getItemValue(this.currentForm.getSelectedIndex()) != null ? this.currentForm.getItemValue(this.currentForm.getSelectedIndex()) : "", 320, constraints, inputFlow);
                            break;
                        }
                }
            } else if (command == exitCommand) {
                // Exit logs out from inside the session, and quits the application from the login,
                // connection and welcome screens.
                if (currentScreenId != 15 && currentScreenId != 42 && currentScreenId != 49) {
                    this.showProgress("Logout", 0, "Logging Out...");
                    this.connection.sendCommand(UserDefaults.LOGOUT);
                } else {
                    this.mainApp.quit();
                }
            }
        } else if (this.commandState > 0) {
            // OK on a confirmation is routed by the inputFlow set when it was opened.
            switch (inputFlow) {
                // Flows 12 and 16 only close the panel; 12 also returns to the login form.
                case 12:
                case 16:
                    this.setState(0);
                    if (inputFlow == 12)
                        currentScreenId = 15;
                    break;
                // Dismissing the announcement clears it and carries on with the login walk at step
                // 3.
                case 14:
                    announcementText = null;
                    this.setState(0);
                    inputFlow = 0;
                    this.handleLoginStep(3);
                    break;
                case 15:
                    if (hasInputText()) {
                        this.trimInputBox();
                        this.showProgress("Resend Code", 0, "Requesting Authentication Code...");
                        this.connection.sendRequest((short) 205, this.inputBox.getString());
                    }
                    return;
                // Without the activation prompt flag the login walk resumes at step 1; with it,
                // the flag is cleared and the contact list shown.
                case 18:
                    if (!alertShown) {
                        this.handleLoginStep(1);
                        break;
                    }
                    alertShown = false;
                    currentScreenId = 10;
                    this.setState(0);
                    break;
                case 19:
                    this.setState(3);
                    break;
                case 20:
                    this.handleLoginStep(1);
                    break;
                case 21:                                                // delete contact
                    this.showProgress("حذف الاتصال", 0, "جاري الطلب. .  .");
                    this.connection.sendIdRequest((short) 406, this.lastContact.id);
                    return;
                case 22:                                                // delete group
                    this.showProgress("حذف المجموعة", 0, "جاري الطلب. .  .");
                    this.connection.sendIdRequest((short) 409, this.selectedGroup.groupId);
                    return;
                // Under flow 23 the activation prompt opens the authentication screen (41).
                case 23:
                    currentScreenId = 41;
                    this.setState(0);
                    break;
                // Flow 29 places a call with tempText and lastMessage, in mode 0.
                case 29:
                    this.showProgress("اتصل الان", 0, "جاري تنفيذ الأمر المطلوب . . .");
                    this.connection.placeCall(tempText, lastMessage, 0);
                    break;
                case 30:                                                // remove IM account
                    // Removing an IM sends empty login fields for that service, in the same field
                    // pairs as setup, through saveImSettings; connectPhase 3 marks this flow.
                    this.connectPhase = 3;
                    if (this.imLogins == null) {
                        this.imLogins = new ChatRoom((short) 906);
                    }
                    if (this.networkType == 85) {
                        this.showProgress("Remove IM", this.getState(), "Remove MSN...");
                        this.imLogins.addField(new ProfileField((short) 15, ""));
                        this.imLogins.addField(new ProfileField((short) 16, ""));
                    } else if (this.networkType == 86) {
                        this.showProgress("Remove IM", this.getState(), "Remove YAHOO...");
                        this.imLogins.addField(new ProfileField((short) 18, ""));
                        this.imLogins.addField(new ProfileField((short) 19, ""));
                    } else if (this.networkType == 88) {
                        this.showProgress("Remove IM", this.getState(), "Remove AIM...");
                        this.imLogins.addField(new ProfileField((short) 21, ""));
                        this.imLogins.addField(new ProfileField((short) 22, ""));
                    } else if (this.networkType == 87) {
                        this.showProgress("Remove IM", this.getState(), "Remove GTalk...");
                        this.imLogins.addField(new ProfileField((short) 24, ""));
                        this.imLogins.addField(new ProfileField((short) 25, ""));
                    }
                    this.connection.saveImSettings();
                    break;
                case 35:                                                // block user from chatting
                    this.showProgress("امنعه من المحادثة معك", 29, "جاري الطلب. .  .");
                    this.connection.setBlocked(this.chats.getChat(this.chats.getSelectedIndex()).getUsername(), true);
                    break;
                case 38:
                    if (hasInputText()) {
                        // The typed username is lowercased before it opens a one-to-one chat.
                        Contact newChatContact = new Contact(this.inputBox.getString().toLowerCase(), 1, 1, 0);
                        newChatContact.setProperty(57, this.inputBox.getString().toLowerCase());
                        this.chats.openChat(newChatContact, 1, 1);
                        this.display.setCurrent(this);
                    }
                    break;
                case 43:
                    // The announcement panel returns to the parent state it was built with.
                    this.setState(this.announcementForm.getParentState());
                    break;
                case 46:
                    this.setState(0);
                    // The overlay is closed first, then this handler runs again with continueCommand so
                    // the screen below handles the selection.
                    this.commandAction(this.continueCommand, this);
                    break;
                default:
                    break;
            }
            this.repaint();
        } else if (this.display.getCurrent() == this.inputBox) {
            // OK in a text box runs the step for inputFlow. Cases that return leave the box, or a
            // newly shown panel, in front; cases that break go back to the canvas below.
            switch (inputFlow) {
                // Flows 0, 10 and 8 send a group add, a group rename or an email. With no text
                // nothing is sent, and the box stays up.
                case 0:
                case 8:
                case 10:
                    if (hasInputText()) {
                        if (inputFlow == 0) {
                            this.showProgress("أضف مجموعة", 0, "جاري الطلب. .  .");
                            this.connection.addGroup(this.inputBox.getString());
                        } else if (inputFlow == 10) {
                            this.showProgress("Update", 0, "جاري الطلب. .  .");
                            this.connection.renameGroup(this.inputBox.getString(), this.selectedGroup.groupId);
                        } else if (inputFlow == 8) {
                            this.showProgress("ارسل ايميل", 0, "جاري الطلب. .  .");
                            this.connection.sendMessage((short) 9, this.lastContact.username, this.lastContact.id, this.inputBox.getString(), null, (short) 1);
                        }
                    }
                    return;
                // The SMS text is kept in tempText, then the number box opens with flow 2, filled
                // from lastContact's mobile number when known.
                case 1:
                    tempText = this.inputBox.getString();     // store the SMS text
                    this.showTextBox("Mobile Number", this.lastContact != null && this.lastContact.mobileNumber != null ? this.lastContact.mobileNumber : "", 320, TextField.PHONENUMBER, 2);
                    return;
                case 2:
                    if (hasInputText()) {
                        this.trimInputBox();
                        this.showProgress("SMS", 0, "جاري ارسال الرسالة القصيرة . . . ");
                        // Sent as message type 2, with the typed number as recipient and tempText
                        // as the body.
                        this.connection.sendMessage((short) 2, this.inputBox.getString(), -1, tempText, null, (short) 1);      // send sms
                    }
                    return;
                case 4:
                    if (hasInputText()) {
                        this.trimInputBox();
                        // The mobile number is kept in tempText while the display name is asked
                        // next, under inputFlow 5.
                        tempText = this.inputBox.getString();
                        this.showTextBox("Display Name", "", 320, TextField.ANY, 5);
                    }
                    return;
                case 5:
                    // With more than one group the picker opens in state 8 and Finish completes
                    // the add; with one group the add goes out at once.
                    if (this.showGroupPicker("Add to Group", this.getState()) > 1) {
                        this.setState(8);
                        break;
                    }
                    this.showProgress("أضف اتصال", 0, "جاري الطلب. .  .");
                    this.connection.addContact(this.inputBox.getString(), tempText, null, null, null, null, null, this.groupPicker.getValue(0), false);
                    return;
                // Field edits are written back into the selected form item. A box titled Username
                // is lowercased; other boxes first lose a trailing null character.
                case 6:
                case 9:
                case 11:
                case 15:
                case 24:
                case 25:
                case 27:
                    if (this.inputBox.getTitle().equals("Username")) {
                        this.currentForm.setItemValue(this.currentForm.getSelectedIndex(), this.inputBox.getString().toLowerCase());
                        break;
                    }
                    this.trimInputBox();
                    this.currentForm.setItemValue(this.currentForm.getSelectedIndex(), this.inputBox.getString());
                    break;
                case 7:                                                 // send chat message
                    {
                        String input = this.inputBox.getString().trim();
                        if (input.length() > 0) {
                            synchronized (chats) {
                                selectedChat = chats.getChat(this.chats.getSelectedIndex());
                                if (!input.startsWith("/")) { // commands are not echoed
                                    selectedChat.addMessage(0, UserDefaults.account[0], input, this.emoticonScreen.format(input), (short) 1);
                                }
                                // Routing order: room name first, for room and group chats, then a
                                // known contact id, then a bare username.
                                if (selectedChat.getRoomName() != null) {
                                    this.connection.sendRoomMessage((short) selectedChat.getImType(), selectedChat.getRoomName(), input, selectedChat.getChatType(), null, (short) 1);
                                } else if (selectedChat.getContactId() != -1) {
                                    this.connection.sendMessage((short) selectedChat.getImType(), selectedChat.getRecipient(), selectedChat.getContactId(), input, null, (short) 1);
                                } else if (selectedChat.getUsername() != null) {
                                    this.connection.sendMessage((short) selectedChat.getImType(), selectedChat.getUsername(), -1, input, null, (short) 1);
                                }
                            }
                            currentScreenId = 6;
                            break;
                        }
                        // Empty or blank input returns and leaves the text box showing.
                        return;
                    }
                case 13:
                    if (hasInputText()) {
                        this.showProgress("Authenticate Account", 0, "جاري الطلب. .  .");
                        this.connection.sendRequest((short) 204, this.inputBox.getString());
                    }
                    break;
                // The selected form label picks which IM argument carries the trimmed username,
                // and the group argument is -1.
                case 31:
                    if (hasInputText()) {
                        this.showProgress("أضف اتصال", 0, "جاري الطلب. .  .");
                        if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("MSN"))
                            this.connection.addContact(null, null, null, null, this.inputBox.getString().trim(), null, null, -1, false);
                        else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Yahoo!"))
                            this.connection.addContact(null, null, null, null, null, this.inputBox.getString().trim(), null, -1, false);
                        else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Google Talk"))
                            this.connection.addContact(null, null, null, null, null, null, this.inputBox.getString().trim(), -1, false);
                        else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("AIM"))
                            this.connection.addContact(null, null, null, this.inputBox.getString().trim(), null, null, null, -1, false);
                    }
                    return;
                case 47:
                    this.pageView.submitText(this.inputBox.getString());
                    break;
                // Username fields are lowercased before they are stored; other fields keep their
                // case.
                case 50:
                    if (!currentForm.getItemLabel(currentForm.getSelectedIndex()).equals("mig33 Username") && !currentForm.getItemLabel(currentForm.getSelectedIndex()).equals("Recipient username")) {
                        this.currentForm.setItemValue(this.currentForm.getSelectedIndex(), this.inputBox.getString());
                        break;
                    }
                    this.currentForm.setItemValue(this.currentForm.getSelectedIndex(), this.inputBox.getString().toLowerCase());
                    break;
                default:
                    break;
            }
            this.display.setCurrent(this);
            this.repaint();
        } else {
            // OK on a plain form. Action items such as help, links to other screens and IM add
            // boxes are handled by the selected label first; any other label except registration
            // runs the full validation and then the screen's request.
            switch (currentScreenId) {
                case 3:
                case 4:
                case 9:
                case 11:
                case 13:
                case 14:
                case 15:
                case 17:
                case 22:
                case 23:
                case 30:
                case 34:
                case 40:
                case 41:
                    // A new error panel is built on each OK, so messages from an earlier attempt
                    // do not pile up.
                    this.errorAlert = new MenuForm(this, 21, "خطأ", 0);
                    // Help requests use code 4 for the call form, 5 for registration, 2 for
                    // creating a room and 1 for the room search.
                    if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).compareTo("المساعده؟") == 0) {
                        if (currentScreenId == 17) {
                            this.showProgress("اتصل الان", 0, "Retrieving help...");
                            this.connection.requestHelp(4);
                        } else if (currentScreenId == 30) {
                            this.showProgress("Registration", 0, "Retrieving help...");
                            this.connection.requestHelp(5);
                        } else if (currentScreenId == 11) {
                            this.showProgress("اصنع غرفة", 0, "Retrieving help...");
                            this.connection.requestHelp(2);
                        } else if (currentScreenId == 34) {
                            this.showProgress("أبحث عن غرفة", 0, "Retrieving help...");
                            this.connection.requestHelp(1);
                        }
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("mig33")) {
                        currentScreenId = 4;
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Mobile Number") && this.currentForm.getItemType(this.currentForm.getSelectedIndex()) == 5) {
                        this.showTextBox("Mobile Number", "", 320, TextField.PHONENUMBER, 4);
                        return;
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("MSN")) {
                        this.showTextBox("MSN Username", "", 320, TextField.ANY, 31);
                        return;
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("AIM")) {
                        this.showTextBox("AIM Username", "", 320, TextField.ANY, 31);
                        return;
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Google Talk")) {
                        this.showTextBox("Gtalk Username", "", 320, TextField.ANY, 31);
                        return;
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Yahoo!") && currentScreenId == 3) {
                        this.showTextBox("Yahoo! ID", "", 320, TextField.ANY, 31);
                        return;
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Connection Type")) {
                        // The flag changes screen 42's title, and with it its soft keys.
                        connectionTypeSet = true;
                        currentScreenId = 42;
                        this.repaint();
                        return;
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Enter Code")) {
                        this.showTextBox("Enter Code", "", 320, TextField.NUMERIC, 13);
                        return;
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Resend Code")) {
                        currentScreenId = 40;
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("Remind me later")) {
                        // Without the activation prompt flag, Remind me later continues the login
                        // walk at step 2; with it, the flag is cleared and the contact list shown.
                        if (!alertShown) {
                            this.handleLoginStep(2);
                        } else {
                            alertShown = false;
                            currentScreenId = 10;
                        }
                    } else if (this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("لأسترجاع المعلومات")) {
                        currentScreenId = 14;
                    } else if (!this.currentForm.getItemLabel(this.currentForm.getSelectedIndex()).equals("التسجيل")) {
                        // validate the form fields
                        formValid = true;
                        publishNumber = false;
                        int fieldIndex = 0;
                        // Every output is reset, including the public serverHost, so values from
                        // an earlier form never carry into this one.
                        loginUsername = password = mobileNumber = destinationNumber = callOriginNumber = roomName = username = displayName = msnUser = aimUser = yahooUser = gtalkUser = serverHost = serverPort = fieldName = fieldValue = null;
                        fieldFilled = false;
                        for (int i = 0; i < this.currentForm.getItemCount(); i++) {
                            fieldName = this.currentForm.getItemLabel(i);
                            fieldValue = this.currentForm.getItemValue(i);
                            // A field counts as filled when its value is non-null and not empty; a
                            // value of only spaces counts.
                            fieldFilled = fieldValue != null && fieldValue.length() > 0;
                            if (this.currentForm.getItemType(i) == 0) {     // text input field
                                if (fieldName.equals("Username") || fieldName.equals("Recipient username")) {
                                    if (!fieldFilled) {
                                        // The first empty required field stops the scan, so the
                                        // error names only that field.
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                    loginUsername = this.currentForm.getItemValue(i);
                                    // On the login screen the value also goes to username, which
                                    // login sends.
                                    if (currentScreenId == 15)
                                        username = fieldValue;
                                } else if (fieldName.equals("Display Name") || fieldName.equals("Your name")) {
                                    if (!fieldFilled) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                    displayName = fieldValue;
                                } else if (fieldName.equals("mig33 Username")) {
                                    // On the details screen (9) an empty username or mobile number
                                    // is allowed; on other screens they are required.
                                    if (fieldFilled)
                                        username = fieldValue;
                                    else if (currentScreenId != 9) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                } else if (fieldName.equals("MSN Username")) {
                                    if (fieldFilled)
                                        msnUser = fieldValue;
                                } else if (fieldName.equals("AIM Username")) {
                                    if (fieldFilled)
                                        aimUser = fieldValue;
                                } else if (fieldName.equals("Gtalk Username")) {
                                    if (fieldFilled)
                                        gtalkUser = fieldValue;
                                } else if (fieldName.equals("Yahoo! ID")) {
                                    if (fieldFilled)
                                        yahooUser = fieldValue;
                                } else if (fieldName.equals("Password")) {
                                    if (!fieldFilled) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                    password = fieldValue;
                                } else if (fieldName.equals("Mobile Number")) {
                                    if (fieldFilled)
                                        mobileNumber = fieldValue;
                                    else if (currentScreenId != 9) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                } else if (fieldName.equals("Destination Number")) {
                                    if (!fieldFilled) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                    destinationNumber = fieldValue;
                                } else if (fieldName.equals("Origin Number")) {
                                    if (!fieldFilled) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                    callOriginNumber = fieldValue;
                                } else if (fieldName.equals("اسم الغرفة.") || fieldName.equals("اسم غرفة جديد")) {
                                    if (!fieldFilled) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                    roomName = fieldValue;
                                } else if (fieldName.equals("Server")) {
                                    if (!fieldFilled) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                    serverHost = fieldValue;
                                } else if (fieldName.equals("Port")) {
                                    if (!fieldFilled) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                    serverPort = fieldValue;
                                }
                            } else if (this.currentForm.getItemType(i) == 1) {     // password field
                                if (fieldName.equals("Password")) {
                                    if (!fieldFilled) {
                                        formValid = false;
                                        errorAlert.addText(fieldName + " is required.");
                                        break;
                                    }
                                    password = fieldValue;
                                }
                            } else if (this.currentForm.getItemType(i) == 6) {    // check box
                                // Checkbox items are told apart by their value text. The terms
                                // item must be checked; the others save a setting as soon as the
                                // scan reaches them, even if a later field then fails.
                                if (this.currentForm.getItemValue(i).equals("TC")) { // terms and conditions
                                    if (!this.currentForm.isItemChecked(i)) {
                                        formValid = false;
                                        this.errorAlert.addText("You must agree to the terms and conditions.");
                                        break;
                                    }
                                } else if (this.currentForm.getItemValue(i).equals("انشر رقمك ."))
                                    publishNumber = this.currentForm.isItemChecked(i);
                                else if (this.currentForm.getItemValue(i).equals("اخزن كلمة السر")) {
                                    this.saveFlag(1, this.currentForm.isItemChecked(i) ? 1 : 0);
                                    this.settingsMenu.setItem(0, -1, "خزن الباسوورد", (byte) 1, this.readSetting(1) == 1 ? "ON" : "OFF", -1, null);
                                } else if (this.currentForm.getItemValue(i).equals("سجل الدخول المخفي"))
                                    this.saveFlag(13, this.currentForm.isItemChecked(i) ? 1 : 0);
                                else {
                                    // Service checkboxes map to flags by label: MSN 4, Yahoo! 5,
                                    // AIM 7, Google Talk 3. Any other label uses flag 6, and the
                                    // offline list checkbox also sets showOfflineContacts.
                                    int flagIndex;
                                    // Label picks the store for a service checkbox, as the comment
                                    // above gives.
                                    if (this.currentForm.getItemLabel(i).equals("MSN"))
                                        flagIndex = 4;
                                    else if (this.currentForm.getItemLabel(i).equals("Yahoo!"))
                                        flagIndex = 5;
                                    else if (this.currentForm.getItemLabel(i).equals("AIM"))
                                        flagIndex = 7;
                                    else if (this.currentForm.getItemLabel(i).equals("Google Talk"))
                                        flagIndex = 3;
                                    else
                                        flagIndex = 6;
                                    this.saveFlag(flagIndex, this.currentForm.isItemChecked(i) ? 1 : 0);
                                    if (this.currentForm.getItemValue(i).equals("اعرض قائمة الغير متواجدين."))
                                        showOfflineContacts = this.currentForm.isItemChecked(i);
                                }
                            }
                        }
                        // Validation passed: the screen's request goes out under a progress panel.
                        // On failure the error panel (21) shows the collected message.
                        if (formValid) { // all checks passed
                            switch (currentScreenId) {
                                case 4:                                     // add contact
                                    // The username and the publish checkbox are stashed in
                                    // tempText and alertShown. finishCommand on screen 4 can then finish
                                    // the request after the group picker.
                                    tempText = username;
                                    alertShown = publishNumber;
                                    if (this.showGroupPicker("Add to Group", this.getState()) > 1) {
                                        this.setState(8);
                                        this.repaint();
                                        break;
                                    }
                                    this.showProgress("أضف اتصال", 0, "جاري الطلب. .  .");
                                    this.connection.addContact(null, null, username, null, null, null, null, this.groupPicker.getValue(0), publishNumber);
                                    break;
                                case 9:                                     // edit details
                                    this.showProgress("تحديث التفاصيل", 0, "جاري الطلب. .  .");
                                    // Uses lastContact, set when the details screen was opened,
                                    // for the contact and group ids.
                                    this.connection.updateContact(displayName, mobileNumber, username, msnUser, yahooUser, aimUser, gtalkUser, this.lastContact.id, this.lastContact.groupId);
                                    break;
                                case 11:                                    // create chat room
                                    this.showProgress("اصنع غرفة", 0, "جاري الطلب. .  .");
                                    this.connection.sendRequest((short) 705, roomName);
                                    break;
                                case 13:                                    // custom server
                                    // A custom server switches to TCP and sets ServerConfig before
                                    // the ping; the port is passed as text.
                                    Main.connectionMode = Main.tcpMode;
                                    ServerConfig.host = serverHost;
                                    ServerConfig.port = serverPort;
                                    this.showProgress("Ping", 0, "الاتصال الاختباري جاري التنفيذ . . . ");
                                    this.connection.sendCommand(UserDefaults.PING);
                                    break;
                                case 14:                                    // forgot details
                                    this.showProgress("Forgot Details", 0, "Requesting Info...");
                                    this.connection.requestForgotDetails(mobileNumber);
                                    break;
                                case 15:                                    // login
                                    this.showProgress("Login", 0, "جاري الاتصال . . .");
                                    this.connection.login(username, password);
                                    break;
                                case 17:                                    // telephony call
                                    this.showProgress("اتصل الان", 0, "Retrieving Info...");
                                    this.connection.placeCall(callOriginNumber, destinationNumber, 1);
                                    break;
                                case 22:                                    // IM details
                                    // The IM settings object is created once and kept. Fields for
                                    // the chosen service are added to it, then the whole object is
                                    // sent.
                                    if (imLogins == null) {
                                        this.imLogins = new ChatRoom((short) 906);
                                    }
                                    if (networkType == 85) {
                                        this.showProgress("MSN Setup", this.getState(), "جاري الطلب. .  .");
                                        this.imLogins.addField(new ProfileField((short) 15, loginUsername));
                                        this.imLogins.addField(new ProfileField((short) 16, password));
                                        // The third field of each service group is added as byte
                                        // 0.
                                        this.imLogins.addField(new ProfileField((short) 17, (byte) 0));
                                    } else if (networkType == 86) {
                                        this.showProgress("Yahoo! Setup", this.getState(), "جاري الطلب. .  .");
                                        this.imLogins.addField(new ProfileField((short) 18, loginUsername));
                                        this.imLogins.addField(new ProfileField((short) 19, password));
                                        this.imLogins.addField(new ProfileField((short) 20, (byte) 0));
                                    } else if (networkType == 87) {
                                        this.showProgress("Gtalk Setup", this.getState(), "جاري الطلب. .  .");
                                        this.imLogins.addField(new ProfileField((short) 24, loginUsername));
                                        this.imLogins.addField(new ProfileField((short) 25, password));
                                        this.imLogins.addField(new ProfileField((short) 26, (byte) 0));
                                    } else if (networkType == 88) {
                                        this.showProgress("AIM Setup", this.getState(), "جاري الطلب. .  .");
                                        this.imLogins.addField(new ProfileField((short) 21, loginUsername));
                                        this.imLogins.addField(new ProfileField((short) 22, password));
                                        this.imLogins.addField(new ProfileField((short) 23, (byte) 0));
                                    }
                                    this.connection.saveImSettings();
                                    break;
                                case 23:                                    // invite friend
                                    this.showProgress("أدعو صديقا", 0, "جاري الطلب. .  .");
                                    this.connection.inviteFriend(mobileNumber, displayName);
                                    break;
                                case 30:                                    // registration
                                    this.showProgress("Registration", 0, "Registering User...");
                                    this.connection.register(loginUsername, password, mobileNumber);
                                    break;
                                case 34:                                    // search chat rooms
                                    this.currentMenu = null;
                                    this.roomSearchTerm = roomName;
                                    this.showProgress("أبحث عن غرفة", 0, "Retrieving Info...");
                                    this.connection.requestChatRooms(roomName, -1, null);
                                    break;
                                case 40:                                    // resend code
                                    this.showProgress("Resend Code", 0, "جاري الطلب. .  .");
                                    this.connection.sendRequest((short) 205, mobileNumber);
                                    break;
                                default:
                                    break;
                            }
                        } else
                            this.setState(21);
                    } else {
                        // The registration item opens the registration screen (30).
                        currentScreenId = 30;
                    }
                    this.repaint();
                    break;
                case 8:                                                 // contact request
                    // Both accept options start as true, and each checkbox left unchecked turns
                    // its option off. The values are stashed in alertShown and publishNumberOnAccept so finishCommand
                    // on screen 8 can finish after the group picker.
                    if (secondaryScreen.getItemLabel(secondaryScreen.getSelectedIndex()).equals("Allow")) {
                        alertShown = true;
                        publishNumberOnAccept = true;
                        for (int i = 0; i < this.secondaryScreen.getItemCount(); i++)
                            if (this.secondaryScreen.getItemType(i) == 6) {
                                if (this.secondaryScreen.getItemValue(i).equals("اضفه الى قائمة اتصالك.")) {
                                    if (!this.secondaryScreen.isItemChecked(i))
                                        alertShown = false;
                                } else if (this.secondaryScreen.getItemValue(i).equals("انشر رقمك .") && !this.secondaryScreen.isItemChecked(i)) {
                                    publishNumberOnAccept = false;
                                }
                            }
                        if (this.showGroupPicker("Add to Group", this.getState()) > 1) {
                            this.setState(8);
                            this.display.setCurrent(this);
                            this.repaint();
                        } else {
                            this.showProgress("Accept Contact", 0, "جاري الطلب. .  .");
                            // Holds the request list while its oldest entry is read, so another
                            // thread cannot remove it between the check and the read.
                            synchronized (this.pendingRequests) {
                                this.connection.acceptContact(((String[]) this.pendingRequests.firstElement())[0], alertShown, publishNumberOnAccept, this.groupPicker.getValue(0));
                            }
                        }
                    } else if (secondaryScreen.getItemLabel(secondaryScreen.getSelectedIndex()).equals("Reject")) {
                        this.showProgress("طلب الاتصال", 0, "جاري الطلب. .  .");
                        synchronized (this.pendingRequests) {
                            this.connection.sendRequest((short) 414, ((String[]) this.pendingRequests.firstElement())[0]);
                        }
                    }
                    else if (secondaryScreen.getItemLabel(secondaryScreen.getSelectedIndex()).equals("View User")) {
                        synchronized (this.pendingRequests) {
                            this.openPage(((String[]) pendingRequests.firstElement())[1], null, 48);
                        }
                        this.repaint();
                    }
                    break;
                case 42:                                                // connection settings
                    // One item opens the custom server form (13). HTTP is chosen and saved as
                    // setting 10; any other item picks TCP without saving it; both then ping the
                    // server.
                    if (currentForm.getItemLabel(currentForm.getSelectedIndex()).equals("اللائحة")) {
                        currentScreenId = 13;
                        this.repaint();
                        return;
                    }
                    if (currentForm.getItemLabel(currentForm.getSelectedIndex()).equals("HTTP")) {
                        Main.connectionMode = Main.httpMode;
                        this.saveFlag(10, Main.connectionMode);
                    } else
                        Main.connectionMode = Main.tcpMode;
                    this.showProgress("Connection", 0, "جاري الاتصال . . .");
                    this.connection.sendCommand(UserDefaults.PING);
                    break;
                case 43:
                    // On the screen with the Login and Registration items, each opens its form.
                    if (currentForm.getItemLabel(currentForm.getSelectedIndex()).equals("Login")) {
                        currentScreenId = 15;
                    } else if (currentForm.getItemLabel(currentForm.getSelectedIndex()).equals("Registration")) {
                        currentScreenId = 30;
                    }
                    this.repaint();
                    break;
                case 44:
                case 46:
                case 48:                                                // page view
                    // The page view's selected action is an array whose first element is its
                    // kind. "0" and "1" open the link in element 1 (with element 2), "2" sends
                    // element 1 as message type 5, "4" hands element 1 to the platform, and any
                    // other kind offers a photo upload.
                    String[] selectedAction = this.pageView.getSelectedAction();
                    // With no selected action, OK only repaints.
                    if (selectedAction != null) {
                        if (selectedAction[0].equals("2")) {
                            synchronized (this.chats) {
                                selectedChat = this.chats.getChat(this.chats.getSelectedIndex());
                                selectedChat.addMessage(0, UserDefaults.account[0], "جاري ارسال الصورة . . . ", null, (short) 1);
                                if (selectedChat.getContactId() != -1) {
                                    this.connection.sendMessage((short) selectedChat.getImType(), selectedChat.getRecipient(), selectedChat.getContactId(), selectedAction[1], null, (short) 5);
                                } else if (selectedChat.getRoomName() != null) {
                                    this.connection.sendRoomMessage((short) selectedChat.getImType(), selectedChat.getRoomName(), selectedAction[1], selectedChat.getChatType(), null, (short) 5);
                                }
                            }
                            currentScreenId = 6;
                        } else if (!selectedAction[0].equals("0") && !selectedAction[0].equals("1")) {
                            if (selectedAction[0].equals("4")) {
                                try {
                                    this.mainApp.platformRequest(selectedAction[1]);         // launch native browser
                                    this.mainApp.quit();
                                } catch (Exception exception) {
                                    this.showMessageForm("Unable to invoke native browser: " + exception.getMessage(), inputFlow, "خطأ", 0, currentScreenId, 21);
                                }
                            } else {    // post picture
                                this.currentMenu = new MenuForm(this, 28, "Upload Photos", this.getState());
                                inputFlow = 26;
                                this.currentMenu.addItem(-1, "من الكاميرا", DrawUtil.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
                                this.currentMenu.addItem(-1, "من الذاكرة", DrawUtil.isFileAccessSupported() ? (byte) 1 : (byte) 2, null, -1);
                                this.setState(28);
                            }
                        } else {
                            this.openPage(selectedAction[1], selectedAction[2], 48);
                        }
                    }
                    this.repaint();
                    break;
                case 45:                                                // photo taken or chosen
                case 47:
                    // At browser level 0, continue calls openSelected and sends nothing.
                    if (currentScreenId == 47 && this.fileBrowser.level == 0) {
                        this.fileBrowser.openSelected();
                        break;
                    }
                    // Under inputFlow -1 the camera image or file bytes go into the selected chat
                    // as message type 2.
                    if (inputFlow == -1) {
                        synchronized (this.chats) {
                            selectedChat = this.chats.getChat(this.chats.getSelectedIndex());
                            selectedChat.addMessage(0, UserDefaults.account[0], "جاري ارسال الصورة . . . ", null, (short) 1);
                            if (selectedChat.getContactId() != -1) {
                                this.connection.sendMessage((short) selectedChat.getImType(), selectedChat.getRecipient(), selectedChat.getContactId(), "جاري ارسال الصورة . . . ", currentScreenId == 45 ? cameraCanvas.imageData : this.fileBrowser.fileData, (short) 2);
                            } else if (selectedChat.getRoomName() != null) {
                                this.connection.sendRoomMessage((short) selectedChat.getImType(), selectedChat.getRoomName(), null, selectedChat.getChatType(), currentScreenId == 45 ? cameraCanvas.imageData : this.fileBrowser.fileData, (short) 2);
                            }
                        }
                        currentScreenId = 6;
                    }
                    else if (inputFlow == 26) {
                        // For an upload, the service is taken from the page view's selected
                        // action, with "3" folded into 1: "3" gives 1 and "5" gives 5. Without a
                        // page view it stays 1. A null selection returns without uploading.
                        short service = 1;
                        if (this.pageView != null) { // service selected previously
                            String[] keys = this.pageView.getSelectedAction();
                            if (keys == null)
                                return;
                            service = Short.parseShort(keys[0]);
                            if (service == 3)
                                service = 1;
                        }
                        this.showProgress("Upload Photos", 0, "جاري الطلب. .  .");
                        this.connection.uploadPhoto((short) 1, currentScreenId == 45 ? cameraCanvas.imageData : this.fileBrowser.fileData, service);
                        currentScreenId = 48;
                        // After the upload request, inputFlow goes back to -1, so a later photo from
                        // these screens is sent into the chat unless the upload path sets 26
                        // again.
                        inputFlow = -1;
                    }
                    this.repaint();
                    break;
                // From the welcome screen, continue opens the connection form on screen 42 with
                // its startup title, which gives it an Exit key.
                case 49:
                    this.currentForm = new FormScreen("mig33", 42, null);
                    currentScreenId = 42;
                    this.repaint();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces inputBox with a new box carrying Continue and Back, stores flow as inputFlow and
     * shows it. OK on the box is handled by the text-box branch of commandAction for that flow.
     */
    public void showTextBox(String title, String text, int maxSize, int constraints, int flow)
    {
        // MIDP throws IllegalArgumentException if maxSize is not positive, the text is longer
        // than it, or the constraints are invalid.
        this.inputBox = new TextBox(title, text, maxSize, constraints);
        this.inputBox.setCommandListener(this);
        this.inputBox.removeCommand(this.addEditCommand);
        this.inputBox.removeCommand(this.finishCommand);
        this.inputBox.removeCommand(this.sendCommand);
        this.inputBox.removeCommand(this.insertEmoticonCommand);
        this.inputBox.removeCommand(this.enterNameCommand);
        this.inputBox.addCommand(this.continueCommand);
        this.inputBox.addCommand(this.backCommand);
        inputFlow = flow;
        this.display.setCurrent(this.inputBox);
        // Later FIRE handling that falls through to defaultCommand now triggers Select.
        this.defaultCommand = this.continueCommand;
    }

    /**
     * Routes keys by game action. With an overlay open, up and down move its selection; otherwise
     * they move within the current screen. Left and right switch pages on the contact list and
     * chats, or move within pages, the file browser and the emoticon grid. FIRE runs commands, and
     * number keys 1, 3, 7 and 9 act as shortcuts on some screens.
     */
    public void keyPressed(int keyCode)
    {
        // A key asks for a paint to show what it changed.
        repaint();
        switch (getGameAction(keyCode))
        {
        case Canvas.UP:
            if (commandState > 0)
                {
                    currentPanel().selectPrevious();
                    repaint();
                }
                else
                {
                    switch (currentScreenId)
                    {
                    case 1:
                    case 49:
                    case 35:
                    case 18:
                    case 12:
                    case 36:
                        secondaryScreen.scrollUp();
                        repaint();
                        break;
                    case 7:
                        if (emoticonScreen.selectPrevious())
                        {
                            repaint();
                        }
                        break;
                    case 6:
                        // Only the band below the header is repainted when the chat scrolls.
                        if (chats.getChat(chats.getSelectedIndex()).moveUp())
                        {
                            repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        }
                        break;
                    case 10:
                        contactList.selectPrevious();
                        repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        break;
                    case 48:
                    case 44:
                        // Page screens ignore vertical keys until pageState passes 1.
                        if (pageState > 1)
                        {
                            pageView.selectPrevious();
                            repaint();
                        }
                        break;
                    case 47:
                        fileBrowser.selectPrevious();
                        break;
                    // The contact request form (8) moves in secondaryScreen; every other screen
                    // moves in currentForm.
                    default:
                        (currentScreenId == 8 ? secondaryScreen : currentForm).selectPrevious();
                        repaint();
                        break;
                    }

                }
                break;
            case Canvas.LEFT:
                // Left asks switchPage for page 1 and right for page 2, on the contact list or a
                // chat with no overlay.
                if ((getState() == 0) && ((currentScreenId == 10 || currentScreenId == 6)))
                {
                    chats.switchPage(1);
                }
                else if ((currentScreenId == 48) || (currentScreenId == 44))
                {
                    // Screens 48 and 44 take left and right only after loading reaches state 2;
                    // screen 46 does not take them here.
                    if (pageState > 1 && pageView.moveLeft())
                    {
                        repaint();
                    }
                }
                else if (currentScreenId == 47)
                {
                    if (fileBrowser.moveLeft())
                    {
                        repaint();
                    }
                }
                else if (currentScreenId == 7 && emoticonScreen.moveLeft())
                {
                    repaint();
                }
                break;
            case Canvas.RIGHT:
                if ((getState() == 0) && ((currentScreenId == 10 || currentScreenId == 6)))
                {
                    chats.switchPage(2);
                }
                else if ((currentScreenId == 48) || (currentScreenId == 44))
                {
                    if (pageState > 1 && pageView.moveRight())
                    {
                        repaint();
                    }
                }
                else if (currentScreenId == 47)
                {
                    if (fileBrowser.moveRight())
                    {
                        repaint();
                    }
                }
                else if (currentScreenId == 7 && emoticonScreen.moveRight())
                {
                    repaint();
                }
                break;
            case Canvas.DOWN:
                if (getState() > 0)
                {
                    // Unlike UP, this branch calls no repaint of its own; the one keyPressed asks for first
                    // shows the move.
                    currentPanel().selectNext();
                }
                else
                {
                    switch (currentScreenId)
                    {
                    case 1:
                    case 49:
                    case 35:
                    case 18:
                    case 12:
                    case 36:
                        secondaryScreen.scrollDown();
                        repaint();
                        break;
                    case 7:
                        if (emoticonScreen.selectNext())
                        {
                            repaint();
                        }
                        break;
                    case 6:
                        if (chats.getChat(chats.getSelectedIndex()).moveDown())
                        {
                            repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        }
                        break;
                    case 10:
                        contactList.selectNext();
                        repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        break;
                    case 48:
                    case 44:
                        if (pageState > 1)
                        {
                            pageView.selectNext();
                        }
                        break;
                    case 47:
                        fileBrowser.selectNext();
                        break;
                    default:
                        (currentScreenId == 8 ? secondaryScreen : currentForm).selectNext();
                        repaint();
                        break;
                    }

                }
                break;
            case Canvas.FIRE:
                if ((currentScreenId == 10) && (getState() == 0))
                {
                    // FIRE on the contact list opens the overlay for the selected entry.
                    Contact currentContact = contactList.getItem(contactList.getSelectedIndex());
                    // The entry kind (type) selects an overlay state that currentPanel() maps back to a
                    // panel: 3 gives state 10 (chatRoomsMenu), 4 gives 39 (emailMenu), 1 gives 1
                    // (mainMenu), 0 gives 2 (groupMenu). Other kinds open no overlay.
                    if (currentContact.type == 3)
                    {
                        setState(10);
                        chatRoomsMenu.refresh();
                    }
                    else if (currentContact.type == 4)
                    {
                        setState(39);
                        emailMenu.refresh();
                    }
                    else if (currentContact.type == 1)
                    {
                        setState(1);
                        int chatEnabled = 1;
                        if (currentContact.isExternal())
                        {
                            // Only external contacts with presence 99 switch the first dialog item
                            // to its alternate form.
                            if (currentContact.presence == 99)
                            {
                                chatEnabled = 0;
                            }
                        }
                        // With an email link, an offline external contact with a username is
                        // offered email instead of chat, and one without a username gets the chat
                        // item in style 2. Without an email link only the style changes.
                        if (emailLink != null)
                        {
                            if (chatEnabled != 0)
                            {
                                mainMenu.setItem(0, -1, "\u0645\u062d\u0627\u062f\u062b\u0629", (byte) 1, null, -1, null);
                            }
                            else if (currentContact.username != null)
                            {
                                mainMenu.setItem(0, -1, "\u0627\u0631\u0633\u0644 \u0627\u064a\u0645\u064a\u0644", (byte) 1, null, -1, null);
                            }
                            else
                            {
                                mainMenu.setItem(0, -1, "\u0645\u062d\u0627\u062f\u062b\u0629", (byte) 2, null, -1, null);
                            }
                        }
                        else
                        {
                            mainMenu.setItem(0, -1, "\u0645\u062d\u0627\u062f\u062b\u0629", (chatEnabled != 0 ? (byte) 1 : (byte) 2), null, -1, null);
                        }
                        mainMenu.refresh();
                    }
                    else if (currentContact.type == 0)
                    {
                        setState(2);
                        groupMenu.refresh();
                    }
                    // These two commands run for every kind branch, including one that opened no
                    // overlay.
                    commandAction(menuCommand, this);
                    commandAction(selectCommand, this);
                }
                else if ((currentScreenId == 48) || (currentScreenId == 44) || (currentScreenId == 46))
                {
                    // On chat screens FIRE runs the Select command while busy. Otherwise it runs
                    // defaultCommand, but only when an overlay is open and a default is set.
                    if (busy)
                    {
                        commandAction(selectCommand, this);
                    }
                    else if (defaultCommand != null && getState() != 0)
                    {
                        commandAction(defaultCommand, this);
                    }
                    else
                    {
                        commandAction(menuCommand, this);
                        commandAction(selectCommand, this);
                    }
                }
                else if (defaultCommand != null)
                {
                    // On other screens FIRE repeats the default soft key that paint last chose.
                    commandAction(defaultCommand, this);
                }
                break;
            default :
                // Number-key shortcuts apply only with no overlay open.
                if ((getState() == 0))
                {
                    if (currentScreenId == 10)
                    {
                        if (keyCode == KEY_NUM3)
                        {
                            contactList.onKey3();
                        }
                        else if (keyCode == KEY_NUM9)
                        {
                            contactList.onKey9();
                        }
                        else if (keyCode == KEY_NUM1)
                        {
                            contactList.onKey1();
                        }
                        else if (keyCode == KEY_NUM7)
                        {
                            contactList.onKey7();
                        }
                    }
                    else if (currentScreenId == 6 && (keyCode == KEY_NUM3 || keyCode == KEY_NUM9))
                    {
                        // keys 3 and 9 scroll the open chat's lines a page up or down
                        if (chats.getChat(chats.getSelectedIndex()).movePage(keyCode == KEY_NUM9))
                        {
                            repaint();
                        }
                    }
                    else if ((currentScreenId == 48) || (currentScreenId == 46) || (currentScreenId == 44))
                    {
                        if (keyCode == KEY_NUM9)
                        {
                            pageView.onKey9();
                        }
                        else if (keyCode == KEY_NUM3)
                        {
                            pageView.onKey3();
                        }
                    }
                    else if (currentScreenId == 7)
                    {
                        if (keyCode == KEY_NUM9)
                        {
                            if (emoticonScreen.onKey9())
                            {
                                repaint();
                            }
                        }
                        else if (keyCode == KEY_NUM3 && emoticonScreen.onKey3())
                        {
                            repaint();
                        }
                    }
                }
            }
        }

        /**
         * Maps commandState to the panel that paint draws and keys drive. 0 gives none, the listed
         * states give their fixed menus and dialogs, and every other state gives currentMenu, so a
         * flow that builds currentMenu must set a state not in this list.
         */
        private MenuForm currentPanel()
    {
            switch (getState())
            {
            case 1:
                return mainMenu;
            case 22:
                return confirmDialog;
            case 23:
                return progressWindow;
            case 10:
                return chatRoomsMenu;
            case 39:
                return emailMenu;
            case 20:
                return announcementForm;
            case 2:
                return groupMenu;
            case 21:
                return errorAlert;
            case 3:
                return settingsMenu;
            case 8:
                return groupPicker;
            case 0:
                return null;
            }
            return currentMenu;
        }

        /**
         * Draws four rows in black: row r covers 2r+2 pixels (2, 4, 6, 8), and each row starts one
         * pixel further left and one lower. The narrow end is the pair at (x, y) and (x+1, y).
         */
        public static void drawArrowUp(Graphics painter, int x, int y)
    {
            // The caller's color is restored after the arrow is drawn in black.
            int savedColor = painter.getColor();
            painter.setColor(0, 0, 0);
            for (int row = 0; row < 4; row++)
            {
                painter.drawLine(x, y, x + 1 + 2 * row, y);
                x--;
                y++;
            }
            painter.setColor(savedColor);
        }

        /**
         * Same rows as drawArrowUp, but from y-1 upwards: the narrow pair is at y-1, and the
         * widest row, one pixel lower each step back, is at y-4.
         */
        public static void drawArrowDown(Graphics painter, int x, int y)
    {
            int savedColor = painter.getColor();
            painter.setColor(0, 0, 0);
            y--;
            for (int row = 0; row < 4; row++)
            {
                painter.drawLine(x, y, x + 1 + 2 * row, y);
                x--;
                y--;
            }
            painter.setColor(savedColor);
        }

        /**
         * Draws vertical strokes of 2, 4, 6 and 8 pixels at x to x+3, each one pixel higher at the
         * top. The narrow end is at x and the shape widens towards x+3.
         */
        public static void drawArrowRight(Graphics painter, int x, int y)
    {
            int savedColor = painter.getColor();
            painter.setColor(0, 0, 0);
            for (int row = 0; row < 4; row++)
            {
                painter.drawLine(x, y, x, y + 2 * row + 1);
                x++;
                y--;
            }
            painter.setColor(savedColor);
        }

        /**
         * Mirror of drawArrowRight: strokes at x-1 down to x-4, with the narrow end at x-1 and the
         * shape widening to the left.
         */
        public static void drawArrowLeft(Graphics painter, int x, int y)
    {
            int savedColor = painter.getColor();
            painter.setColor(0, 0, 0);
            x--;
            for (int row = 0; row < 4; row++)
            {
                painter.drawLine(x, y, x, y + 2 * row + 1);
                x--;
                y--;
            }
            painter.setColor(savedColor);
        }

        /**
         * Received-file notices form a stack: the last pushed is the one peekScreen() returns.
         */
        public void pushScreen(ChatRoom notice)
    {
            synchronized (this)
            {
                this.receivedFiles.addElement(notice);
            }
        }

        public void popScreen()
    {
            synchronized (this)
            {
                // The stack must be non-empty. With no notices the index is -1 and Vector throws
                // ArrayIndexOutOfBoundsException.
                this.receivedFiles.removeElementAt(this.receivedFiles.size() - 1);
            }
        }

        /**
         * Returns the newest notice without removing it, or null when the stack is empty.
         */
        public ChatRoom peekScreen()
    {
            synchronized (this.receivedFiles)
            {
                if (this.receivedFiles.size() > 0)
                {
                    return ((ChatRoom) this.receivedFiles.elementAt(this.receivedFiles.size() - 1));
                }
            }
            return null;
        }

        /**
         * Body of the worker thread started by the constructor; it loops until the application
         * ends.
         */
        public void run()
    {
            while(true)
            {
                // Each pass handles only the first pending job in this order: startup, camera test,
                // cache clearing, blink, then idle wait.
                if (startupPending)
                {
                    synchronized (this)
                    {
                        try
                        {
                            // Waits up to 10 seconds for the splash paint's notify; initControls
                            // runs either way.
                            wait(10000);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    startupPending = false;
                    // initControls runs on this thread, and the repaint that follows replaces the
                    // splash.
                    initControls();
                    repaint();
                }
                else if (cameraTestRunning)
                {
                    // loading progress advances by 10% per step
                    if (cameraTestStep <= 8)
                    {
                        // Steps 1 to 8 each try one snapshot size and raise the shown percentage
                        // by 10, so after step 3 the text shows 40%.
                        captureSnapshot(cameraTestStep);
                        cameraTestStep++;
                        currentMenu.setText("\u0628\u0631\u062c\u0627\u0621 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631 . . ." + cameraTestStep * 10 + "%");
                    }
                    else
                    {
                        // After mode 8, setting 9 is saved as 1, so later camera setups open the
                        // size list without testing again.
                        cameraTestRunning = false;
                        saveFlag(9, 1);
                        showCameraSettings();
                    }
                    repaint();
                }
                else
                {
                    if (cacheClearPending)
                    {
                        LoginScreen.clearCache();
                        // Cleared right after clearing, so the cache is cleared once. continue
                        // skips the idle wait so the next job runs at once.
                        cacheClearPending = false;
                        progressWindow.refresh();
                        setState(3);
                        repaint();
                        continue;
                    }
                    // Blinking repaints only the header strip every 750 ms, until endWork or
                    // resetWork clears the flag.
                    if (blinkEnabled)
                    {
                        cursorVisible = !cursorVisible;
                        repaint(0, 0, screenWidth, headerHeight);
                        try
                        {
                            Thread.sleep(750);
                        }
                        catch (Exception ex)
                        {
                        }
                        continue;
                    }
                    synchronized (this)
                    {
                        try
                        {
                            // Idle wait of up to 30 seconds. beginWork and the cache-clear and
                            // camera-setup handlers notify to end it early.
                            this.wait(30000);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            }
        }
}
