package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * Main canvas: routes key presses by currentScreenId and by the overlay state from getState(),
 * keeps a stack of screen layers, and as a Runnable drives reconnect, loading progress, cursor
 * blink and post-login refresh.
 */
public class MainCanvas extends Canvas implements CommandListener, Runnable
{
    public static int screenWidth;
    public static int screenHeight;
    public static int headerHeight;
    public static int screenMetric;
    public Vector pendingRequests = new Vector();
    public MenuController menuController = null;
    public HintView contacts2 = null;  // contact list view
    private ChatController chatController = null;
    private ListController listController = null;
    public static int APP_VERSION = 1;
    public FormScreen currentChat = null;
    public FormScreen secondaryScreen = null;
    public LoginScreen loginScreen = null;
    public Contact lastContact;
    public Vector chatRooms = new Vector();
    private Vector receivedFiles = new Vector();     // screen navigation stack
    public int scrollOffset = 0;
    public static int retryCount = 0;
    public static int errorCode = 0;
    public static boolean blinkEnabled = false;  // cursor blink enabled flag
    public static boolean autoReconnect = true;
    public static boolean busy2 = false;
    public static boolean loggedIn = false;
    public static int menuLevel = 1;
    public static int loadingStep = 1;
    public static String originNumber;
    public static boolean busy = false;
    public static int chatState = 0;
    public boolean cursorVisible = false;
    private int commandState = 0;
    public static int counter = 0;
    private TextBox inputBox;
    public Display display;
    public static int currentScreenId;
    public static String currentUserName = null;
    public static int imageWidth = 0;
    private Command cmdBack;
    private Command backCommand2;
    private Command selectCommand;
    private Command cmdSelect;
    private Command cancelCommand;
    private Command addEditCommand;
    private Command cmdAdd;
    private Command cmdDefault;
    private Command cmdExit;
    private Command cmdClose;
    public MenuForm dialogPanel;
    public MenuForm chatMenu;
    public MenuForm settingsMenu;
    public MenuForm contactMenu;
    public MenuForm offlineAlert;
    public MenuForm callerAlert;
    public MenuForm confirmDialog;
    public MenuForm currentMenu;
    public MenuForm chatWindow = null;
    public MenuForm errorAlert = null;
    public MenuForm announcementForm = null;

    public void showTextBox(String p_title, String p_text, int p_choices, int urlLength, int p_counter)
    {
        // TextBox takes (title, text, maxSize, constraints), so p_choices is the maximum length
        // and urlLength the input constraints. MIDP throws IllegalArgumentException if maxSize is
        // not positive, the text is longer than it, or the constraints are invalid.
        this.inputBox = new TextBox(p_title, p_text, p_choices, urlLength);
        this.inputBox.setCommandListener(this);
        // Only Select and Back are shown on the text box. Other commands are removed first in case
        // they were attached.
        this.inputBox.removeCommand(this.addEditCommand);
        this.inputBox.removeCommand(this.cmdAdd);
        this.inputBox.removeCommand(this.cancelCommand);
        this.inputBox.removeCommand(this.cmdExit);
        this.inputBox.removeCommand(this.cmdClose);
        this.inputBox.addCommand(this.cmdSelect);
        this.inputBox.addCommand(this.backCommand2);
        counter = p_counter;
        this.display.setCurrent(this.inputBox);
        // Later FIRE handling that falls through to cmdDefault now triggers Select.
        this.cmdDefault = this.cmdSelect;
    }

    public void keyPressed(int keyCode)
    {
        switch (getGameAction(keyCode))
        {
        case Canvas.UP:
            // UP tests commandState while DOWN tests getState(). Both are gates for routing the
            // key to the open overlay from currentPanel().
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
                        if (loginScreen.selectPrevious())
                        {
                            repaint();
                        }
                        break;
                    case 6:
                        if (menuController.getPage(menuController.getSelectedIndex()).moveUp())
                        {
                            // Only the area below the header is redrawn, so the header and its
                            // blink region keep their pixels.
                            repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        }
                        break;
                    case 10:
                        contacts2.selectPrevious();
                        repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        break;
                    case 48:
                    case 44:
                        // Chat screens ignore vertical keys until chatState passes 1.
                        if (chatState > 1)
                        {
                            chatController.selectPrevious();
                            repaint();
                        }
                        break;
                    case 47:
                        listController.selectPrevious();
                        break;
                    default:
                        (currentScreenId == 8 ? secondaryScreen : currentChat).selectPrevious();
                        repaint();
                        break;
                    }

                }
                break;
            case Canvas.LEFT:
                // With no overlay open, LEFT and RIGHT on screens 10 and 6 switch menu pages 1 and
                // 2. Other screens move within their own controller.
                if ((getState() == 0) && ((currentScreenId == 10 || currentScreenId == 6)))
                {
                    menuController.switchPage(1);
                }
                else if ((currentScreenId == 48) || (currentScreenId == 44))
                {
                    if (chatState > 1 && chatController.moveLeft())
                    {
                        repaint();
                    }
                }
                else if (currentScreenId == 47)
                {
                    if (listController.moveLeft())
                    {
                        repaint();
                    }
                }
                else if (currentScreenId == 7 && loginScreen.moveLeft())
                {
                    repaint();
                }
                break;
            case Canvas.RIGHT:
                if ((getState() == 0) && ((currentScreenId == 10 || currentScreenId == 6)))
                {
                    menuController.switchPage(2);
                }
                else if ((currentScreenId == 48) || (currentScreenId == 44))
                {
                    if (chatState > 1 && chatController.moveRight())
                    {
                        repaint();
                    }
                }
                else if (currentScreenId == 47)
                {
                    if (listController.moveRight())
                    {
                        repaint();
                    }
                }
                else if (currentScreenId == 7 && loginScreen.moveRight())
                {
                    repaint();
                }
                break;
            case Canvas.DOWN:
                if (getState() > 0)
                {
                    // Unlike UP, this branch calls no repaint.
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
                        if (loginScreen.selectNext())
                        {
                            repaint();
                        }
                        break;
                    case 6:
                        if (menuController.getPage(menuController.getSelectedIndex()).moveDown())
                        {
                            repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        }
                        break;
                    case 10:
                        contacts2.selectNext();
                        repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        break;
                    case 48:
                    case 44:
                        if (chatState > 1)
                        {
                            chatController.selectNext();
                        }
                        break;
                    case 47:
                        listController.selectNext();
                        break;
                    default:
                        (currentScreenId == 8 ? secondaryScreen : currentChat).selectNext();
                        repaint();
                        break;
                    }

                }
                break;
            case Canvas.FIRE:
                if ((currentScreenId == 10) && (getState() == 0))
                {
                    Contact currentContact = contacts2.getContact(contacts2.getSelectedIndex());
                    // Contact status selects an overlay state that currentPanel() maps back to a
                    // panel: 3 gives state 10 (offlineAlert), 4 gives 39 (callerAlert), 1 gives 1
                    // (dialogPanel), 0 gives 2 (chatMenu). Other statuses open no overlay.
                    if (currentContact.status == 3)
                    {
                        setState(10);
                        offlineAlert.show();
                    }
                    else if (currentContact.status == 4)
                    {
                        setState(39);
                        callerAlert.show();
                    }
                    else if (currentContact.status == 1)
                    {
                        setState(1);
                        int submenuType = 1;
                        if (currentContact.isExternal())
                        {
                            int contactFile = currentContact.category;
                            // Only external contacts in category 99 switch the first dialog item
                            // to its alternate form.
                            if (contactFile == 99)
                            {
                                submenuType = 0;
                            }
                        }
                        if (currentUserName != null)
                        {
                            if (submenuType != 0)
                            {
                                dialogPanel.setItem(0, -1, "\u0645\u062d\u0627\u062f\u062b\u0629", (byte) 1, null, -1, null);
                            }
                            else if (currentContact.email != null)
                            {
                                dialogPanel.setItem(0, -1, "\u0627\u0631\u0633\u0644 \u0627\u064a\u0645\u064a\u0644", (byte) 1, null, -1, null);
                            }
                            else
                            {
                                dialogPanel.setItem(0, -1, "\u0645\u062d\u0627\u062f\u062b\u0629", (byte) 2, null, -1, null);
                            }
                        }
                        else
                        {
                            dialogPanel.setItem(0, -1, "\u0645\u062d\u0627\u062f\u062b\u0629", (submenuType != 0 ? (byte) 1 : (byte) 2), null, -1, null);
                        }
                        dialogPanel.show();
                    }
                    else if (currentContact.status == 0)
                    {
                        setState(2);
                        chatMenu.show();
                    }
                    // These two commands run for every status branch, including one that opened no
                    // overlay.
                    commandAction(cmdBack, this);
                    commandAction(selectCommand, this);
                }
                else if ((currentScreenId == 48) || (currentScreenId == 44) || (currentScreenId == 46))
                {
                    // On chat screens FIRE runs the Select command while busy. Otherwise it runs
                    // cmdDefault, but only when an overlay is open and a default is set.
                    if (busy)
                    {
                        commandAction(selectCommand, this);
                    }
                    else if (cmdDefault != null && getState() != 0)
                    {
                        commandAction(cmdDefault, this);
                    }
                    else
                    {
                        commandAction(cmdBack, this);
                        commandAction(selectCommand, this);
                    }
                }
                else if (cmdDefault != null)
                {
                    commandAction(cmdDefault, this);
                }
                break;
            default :
                // keypad digits: 49 = '1', 51 = '3', 55 = '7', 57 = '9'
                if ((getState() == 0))
                {
                    if (currentScreenId == 10)
                    {
                        if (keyCode == 51)
                        {
                            contacts2.onKey3();
                        }
                        else if (keyCode == 57)
                        {
                            contacts2.onKey9();
                        }
                        else if (keyCode == 49)
                        {
                            contacts2.onKey1();
                        }
                        else if (keyCode == 55)
                        {
                            contacts2.onKey7();
                        }
                    }
                    else if ((currentScreenId == 48) || (currentScreenId == 46) || (currentScreenId == 44))
                    {
                        if (keyCode == 57)
                        {
                            chatController.onKey9();
                        }
                        else if (keyCode == 51)
                        {
                            chatController.onKey3();
                        }
                    }
                    else if (currentScreenId == 7)
                    {
                        if (keyCode == 57)
                        {
                            if (loginScreen.onKey9())
                            {
                                repaint();
                            }
                        }
                        else if (keyCode == 51 && loginScreen.onKey3())
                        {
                            repaint();
                        }
                    }
                }
            }
        }

        private MenuForm currentPanel()
    {
            // Maps overlay state to the panel that owns key focus. State 0 means no overlay and
            // returns null, so callers must check getState() > 0 first. Any unlisted nonzero state
            // falls back to currentMenu.
            switch (getState())
            {
            case 1:
                return dialogPanel;
            case 22:
                return confirmDialog;
            case 23:
                return chatWindow;
            case 10:
                return offlineAlert;
            case 39:
                return callerAlert;
            case 20:
                return announcementForm;
            case 2:
                return chatMenu;
            case 21:
                return errorAlert;
            case 3:
                return settingsMenu;
            case 8:
                return contactMenu;
            case 0:
                return null;
            }
            return currentMenu;
        }

        public static void drawArrowUp(Graphics painter, int x, int y)
    {
            // The shared static imageWidth holds the caller's color so it can be restored after
            // the arrow is drawn in black.
            imageWidth = painter.getColor();
            painter.setColor(0, 0, 0);
            // Four rows, each one pixel lower, starting one pixel further left and two pixels
            // wider: 2, 4, 6 and 8 pixels. For x=10, y=5 the rows span 10..11, 9..12, 8..13 and
            // 7..14, centered on x+0.5, narrowest at y.
            for (int row = 0; row < 4; row++)
            {
                painter.drawLine(x, y, x + 1 + 2 * row, y);
                x--;
                y++;
            }
            painter.setColor(imageWidth);
        }

        public static void drawArrowDown(Graphics painter, int x, int y)
    {
            imageWidth = painter.getColor();
            painter.setColor(0, 0, 0);
            // Starts one row above y and stacks rows upward, so the same 2-to-8-pixel shape has
            // its narrowest row at y-1 and its widest row above it.
            y--;
            for (int row = 0; row < 4; row++)
            {
                painter.drawLine(x, y, x + 1 + 2 * row, y);
                x--;
                y--;
            }
            painter.setColor(imageWidth);
        }

        public static void drawArrowRight(Graphics painter, int x, int y)
    {
            imageWidth = painter.getColor();
            painter.setColor(0, 0, 0);
            // Four vertical columns of 2, 4, 6 and 8 pixels. Each column sits one pixel right of
            // the last and starts one pixel higher, so the narrowest column is at x and the widest
            // at x+3.
            for (int row = 0; row < 4; row++)
            {
                painter.drawLine(x, y, x, y + 2 * row + 1);
                x++;
                y--;
            }
            painter.setColor(imageWidth);
        }

        public static void drawArrowLeft(Graphics painter, int x, int y)
    {
            imageWidth = painter.getColor();
            painter.setColor(0, 0, 0);
            // Columns are placed from x-1 leftward, so the narrowest column is at x-1 and the
            // widest at x-4.
            x--;
            for (int row = 0; row < 4; row++)
            {
                painter.drawLine(x, y, x, y + 2 * row + 1);
                x--;
                y--;
            }
            painter.setColor(imageWidth);
        }

        /**
         * Layers form a stack: the last pushed is the one peekScreen() returns.
         */
        public void pushScreen(ScreenLayer p_layer)
    {
            synchronized (this)
            {
                this.receivedFiles.addElement(p_layer);
            }
        }

        public void popScreen()
    {
            synchronized (this)
            {
                // The stack must be non-empty. With no layers the index is -1 and Vector throws
                // ArrayIndexOutOfBoundsException.
                this.receivedFiles.removeElementAt(this.receivedFiles.size() - 1);
            }
        }

        public ScreenLayer peekScreen()
    {
            synchronized (this.receivedFiles)
            {
                // An empty stack yields null rather than throwing.
                if (this.receivedFiles.size() > 0)
                {
                    return ((ScreenLayer) this.receivedFiles.elementAt(this.receivedFiles.size() - 1));
                }
            }
            return null;
        }

        public void run()
    {
            while(true)
            {
                // Each pass handles only the first pending job in this order: reconnect, loading,
                // login completion, blink, then idle wait.
                if (autoReconnect)
                {
                    synchronized (this)
                    {
                        try
                        {
                            // Waits up to 10 seconds, or less if notified, then initializes once;
                            // clearing the flag keeps the wait from repeating.
                            wait(10000);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    autoReconnect = false;
                    initControls();
                    repaint();
                }
                else if (busy2)
                {
                    // loading progress advances by 10% per step
                    if (loadingStep <= 8)
                    {
                        captureSnapshot(loadingStep);
                        loadingStep++;
                        currentMenu.setMessage(new StringBuffer().append("\u0628\u0631\u062c\u0627\u0621 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631 . . .").append(String.valueOf(loadingStep * 10)).append("%").toString());
                    }
                    else
                    {
                        // The pass after step 8 ends loading, stores flag 9 as 1 and opens camera
                        // settings.
                        busy2 = false;
                        saveFlag(9, 1);
                        showCameraSettings();
                    }
                    repaint();
                }
                else
                {
                    if (loggedIn)
                    {
                        LoginScreen.completeLogin();
                        // Cleared right after completing, so the login completes once. continue
                        // skips the idle wait so the next job runs at once.
                        loggedIn = false;
                        chatWindow.refresh();
                        setState(3);
                        repaint();
                        continue;
                    }
                    if (blinkEnabled)
                    {
                        // Toggles every 750 ms and redraws only the header strip, where the cursor
                        // lives.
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
                            // Idle: sleeps up to 30 seconds unless notify() wakes it to pick up a
                            // newly set flag. Interrupts are swallowed and the loop never exits.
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
