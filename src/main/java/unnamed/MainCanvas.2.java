package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas: paint draws whichever screen currentScreenId selects and rebuilds the soft-key
 * commands every time. The static helpers keep settings in RecordStores.
 */
public class MainCanvas extends Canvas implements CommandListener, Runnable
{

    public static int screenWidth;
    public static int screenHeight;
    public static int headerHeight;
    public static int bandHeight;

    public Vector pendingRequests = new Vector();
    public MenuController menuController = null;
    public HintView contacts2 = null;
    private DialogScreen cameraCanvas = null;
    private ChatController chatController = null;
    private ListController listController = null;
    public Form cameraForm = new Form("\u0627\u0644\u0643\u0627\u0645\u064A\u0631\u0627");

    public static int currentScreenId2 = 1;
    public FormScreen currentChat = null;
    public FormScreen secondaryScreen = null;
    public LoginScreen loginScreen = null;
    public Contact lastContact;
    private Vector receivedFiles = new Vector();

    public static int retryCount = 0;
    public static int errorCode = 0;

    public static boolean blinkEnabled = false;

    public static boolean autoReconnect = true;
    public static int menuLevel = 1;
    public int networkType = 1;
    public static boolean hideOffline = false;
    public static boolean sortByName = false;
    public static boolean aimConnected = false;
    public static boolean debugMode = false;
    public static String passwordText = null;
    public static byte alertType = 1;
    public static boolean busy = false;
    private static boolean imagesDrawn = false;
    public static int chatState = 0;
    private int commandState = 0;

    private TextBox inputBox;
    public Display display;
    public static int currentScreenId;
    public static boolean connectionTypeSet = false;
    public static RecordStore recordStore = null;
    public static int imageHeight = 0;
    public static int iconCount = 0;

    private Command backCommand;
    private Command cmdBack;
    private Command cmdCancel;
    private Command backCommand2;
    private Command selectCommand;
    private Command cmdSelect;
    private Command addEditCommand;
    private Command cmdAdd;
    private Command cmdHelp;
    private Command defaultCommand;
    private Command cmdRetry;
    private Command cmdRemove;
    private Command blankCommand;
    private Command cmdAccept;
    private Command cmdDecline;
    private Command cmdRefresh;
    public MenuForm currentMenu;

    public void paint(Graphics graphics)
    {
        MenuForm menuForm;

        if(autoReconnect)
        {
            // Splash screen while loading; wakes up the thread waiting for the first paint
            graphics.drawRGB(getIconPixels(42), 0, imageHeight, screenWidth / 2 - imageHeight / 2, screenHeight / 2 - iconCount / 2, imageHeight, iconCount, true);
            graphics.drawString("\u062C\u0627\u0631\u064A \u0627\u0644\u062A\u062D\u0645\u064A\u0644 . . .",screenWidth / 2 , screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            // notify needs the monitor of this, hence the synchronized block. The early return
            // leaves the commands untouched while the splash shows.
            synchronized(this)
            {
                try
                {
                    notify();
                    return;
                }
                catch (Exception Exception)
                {
                    return;
                }
            }
        }
        // Requests are shown only on screens 10 and 6. firstElement leaves the request in the
        // vector. Switching currentScreenId to 8 keeps this branch from firing again on the next
        // paint. Each element must be a String[] whose index 0 is passed to the request screen.
        if((!pendingRequests.isEmpty()) && (currentScreenId == 10 || currentScreenId == 6))
        {
            synchronized(pendingRequests)
            {
                String vec[] = (String[])pendingRequests.firstElement();
                secondaryScreen = new FormScreen("\u0637\u0644\u0628 \u0627\u0644\u0627\u062a\u0635\u0627\u0644", 8, vec[0]);
                currentScreenId = 8;
                setState(0);
            }
        }
        else if(passwordText != null  && (display.getCurrent() != inputBox))
        {
            if (alertType != 1)
            {
                startLogin(passwordText, null, 48);
                passwordText = null;
                return;
            }
            showMessageForm(passwordText, 43, "\u0645\u0639\u0644\u0648\u0645\u0627\u062A", 0, currentScreenId, 20);
            passwordText = null;
        }
        if((currentScreenId == 10) || (currentScreenId == 6))
        {
            menuController.paint(graphics);
            graphics.setColor(142, 179, 231);
            graphics.fillRect(0, headerHeight, screenWidth, screenHeight - headerHeight);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(2, headerHeight + 2, screenWidth - 4, bandHeight - 4);
            // Limits the panel's drawing to the white band, 2 px in from each edge.
            graphics.setClip(2, headerHeight + 2, screenWidth - 4, bandHeight - 4);
            // An index of -1 means no menu entry is selected, so contacts2 fills the band.
            if(menuController.selectedIndex() == -1)
            {
                contacts2.paint(graphics);
            }
            else
            {
                menuController.panelAt(menuController.selectedIndex()).paint(graphics);
            }
            // A non-empty receivedFiles raises a popup whose message is field 4 of peekScreen().
            if(!receivedFiles.isEmpty())
            {
                synchronized(receivedFiles)
                {
                    ChatRoom chatroom = peekScreen();
                    currentMenu = new MenuForm(this, 37, "File Received", 0);
                    currentMenu.setMessage(chatroom.getField((short)4));
                    setState(37);
                }
            }
            graphics.setColor(51, 85, 153);
            graphics.drawLine(2, headerHeight + bandHeight - 2, 2, headerHeight + 2);
            graphics.drawLine(2, headerHeight + 2, screenWidth - 2, headerHeight + 2);
            graphics.setColor(136, 170, 221);
            graphics.drawLine(screenWidth - 2, headerHeight + 2, screenWidth - 2, headerHeight + bandHeight - 2);
            graphics.drawLine(screenWidth - 2, headerHeight + bandHeight - 2, 2, headerHeight + bandHeight - 2);
        }
        else if((currentScreenId == 44) || (currentScreenId == 48) || (currentScreenId == 46))
        {
            // chatState steps 0, 1, 2, 3 on screens 44, 46 and 48. Nothing in this block moves
            // state 0 on; it only sets the status text.
            if(chatState == 0)
            {
                ChatController.statusText = "\u062C\u0627\u0631\u064A \u0627\u0644\u062A\u062D\u0645\u064A\u0644 . . .";
            }
            else if(chatState == 1)
            {
                // State 1 does nothing until loadedData is set.
                if(ChatController.loadedData != null)
                {
                    try
                    {
                        chatController.paint(graphics);
                        // A positive retryCount sends loading on to the progress state 2;
                        // otherwise it ends at state 3. A paint that throws also ends at state 3,
                        // with the error status.
                        if(retryCount > 0)
                        {
                            ChatController.statusText = "Loading Images " + errorCode + "/" + retryCount;
                            chatState = 2;
                        }
                        else
                        {
                            chatState = 3;
                        }
                    }
                    catch(Exception _ex)
                    {
                        chatState = 3;
                        ChatController.statusText = "\u062a\u062d\u0645\u064a\u0644 \u062e\u0627\u0637\u0623";
                    }
                }
            }
            else if(chatState == 2)
            {
                // State 2 ends only once errorCode passes retryCount. With retryCount 5 the text
                // runs up to "Loading Images 5/5", and the state moves on when errorCode reaches
                // 6.
                if(errorCode > retryCount)
                {
                    ChatController.statusText = "\u0644\u0642\u062F \u0627\u0646\u062A\u0647\u0649 \u0627\u0644\u062A\u062D\u0645\u064A\u0644";
                    chatState = 3;
                }
                else
                {
                    ChatController.statusText = "Loading Images " + errorCode + "/" + retryCount;
                }
            }
            // This is a plain if, not else-if, so a state that just became 3 in this same paint
            // finishes loading at once.
            if(chatState == 3)
            {
                chatController.finishLoading();
            }
            imagesDrawn = chatController.paintImages(graphics);
        }
        else if(currentScreenId == 45)
        {
            // The camera screen stays blank until its state reaches 1.
            if(cameraCanvas.state >= 1)
            {
                cameraCanvas.paint(graphics);
            }
        }
        else if(currentScreenId == 47)
        {
            listController.paint(graphics);
        }
        else if(currentScreenId == 7)
        {
            loginScreen.paint(graphics);
        }
        else
        {
            // The form is rebuilt only when the screen id changes, so values typed into its fields
            // survive repaints.
            if((currentChat == null) || (currentChat.screenId != currentScreenId))
            {
                switch(currentScreenId)
                {
                    case 23:
                        currentChat = new FormScreen("\u0623\u062f\u0639\u0648 \u0635\u062f\u064a\u0642\u0627", currentScreenId, null);
                        break;

                    case 3:
                        currentChat = new FormScreen("\u0623\u0636\u0641 \u0627\u062a\u0635\u0627\u0644", currentScreenId, null);
                        break;

                    case 17:
                        currentChat = new FormScreen("\u0627\u062a\u0635\u0644 \u0627\u0644\u0627\u0646", currentScreenId, null);
                        break;

                    case 9:
                        currentChat = new FormScreen("\u062a\u0641\u0627\u0635\u064a\u0644 \u0627\u0644\u0627\u062a\u0635\u0627\u0644", currentScreenId, null);
                        break;

                    case 11:
                        currentChat = new FormScreen("\u0627\u0635\u0646\u0639 \u063a\u0631\u0641\u0629", currentScreenId, null);
                        break;

                    case 34:
                        currentChat = new FormScreen("\u0623\u0628\u062d\u062b \u0639\u0646 \u063a\u0631\u0641\u0629", currentScreenId, null);
                        break;

                    case 30:
                        currentChat = new FormScreen("Registration", currentScreenId, null);
                        break;

                    case 22:
                        // Only networkType 85, 86 and 88 have their own titles; any other value
                        // gets the last one.
                        currentChat = new FormScreen(networkType == 85 ? "MSN Setup"
                                : networkType == 86 ? "Yahoo! Setup" : networkType == 88 ? "AIM Setup" : "Gtalk Setup", currentScreenId, getServiceName());
                        break;

                    case 40:
                        currentChat = new FormScreen("Resend Code", currentScreenId, null);
                        break;

                    case 41:
                        currentChat = new FormScreen("Authenticate Account", currentScreenId, null);
                        break;

                    case 15:
                        currentChat = new FormScreen("Login", currentScreenId, null);
                        UserDefaults.load();
                        // The stored password, values[1], is filled in only when setting 1 reads
                        // as 1. The first value always is.
                        currentChat.setValues(UserDefaults.values[0], readFlag(1) == 1 ? UserDefaults.values[1] : null);
                        break;

                    case 42:
                        // This title is compared again when the commands are picked, so the two
                        // texts must stay the same.
                        currentChat = new FormScreen(connectionTypeSet ? "Connection Type" : "mig33", currentScreenId, null);
                        break;

                    case 13:
                        currentChat = new FormScreen("Connection Type", currentScreenId, null);
                        break;

                    case 4:
                        currentChat = new FormScreen("Add mig33 contact", currentScreenId, null);
                        break;
                        
                    case 43:
                        currentChat = new FormScreen("\u0627\u0647\u0644\u0627 \u0648\u0633\u0647\u0644\u0627 \u0628\u0643 \u0641\u064a \u0627\u0644\u0645\u064a\u063a \u0627\u0644\u0639\u0631\u0628\u064a . . . design by sample_user@mail.example", currentScreenId, null);
                        break;

                    case 14:
                        currentChat = new FormScreen("Forgot Details", currentScreenId, null);
                        break;

                    case 12:
                    case 18:
                    case 35:
                    case 36:
                    case 49:
                    // These ids build no currentChat; they are painted from secondaryScreen below.
                    default:
                        break;
                }
            }
            // Ids 8, 1 and 49 get a new secondaryScreen when it is missing or belongs to another
            // screen. Every other id keeps whatever it already holds.
            if(secondaryScreen == null || secondaryScreen.screenId != currentScreenId)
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
                    currentChat.paint(graphics);
                    break;
            }
        }
        // The popup is painted last so it lies over the screen, with a grey shadow 3 px right and
        // down. For example, screenWidth 176 and width 150 put the popup at x 13 and the shadow at
        // x 16. The clip keeps the popup's drawing inside its bounds and stays set afterwards.
        if((menuForm = currentPanel()) != null)
        {
            // Popup panel with a drop shadow, centred in the content band
            graphics.setColor(160, 160, 160);
            graphics.fillRect((screenWidth - menuForm.width) / 2 + 3, (bandHeight - menuForm.height) / 2 + headerHeight + 3, menuForm.width, menuForm.height);
            graphics.setClip((screenWidth - menuForm.width) / 2, (bandHeight - menuForm.height) / 2 + headerHeight, menuForm.width, menuForm.height);
            menuForm.paint(graphics);
        }
        // Every paint removes all soft-key commands and adds back only the set for the current
        // state, so only one set shows at a time. In MIDP, removing a command that was never added
        // has no effect.
        removeCommand(selectCommand);
        removeCommand(cmdBack);
        removeCommand(cmdCancel);
        removeCommand(backCommand);
        removeCommand(cmdAdd);
        removeCommand(addEditCommand);
        removeCommand(cmdSelect);
        removeCommand(cmdHelp);
        removeCommand(backCommand2);
        removeCommand(cmdRetry);
        removeCommand(blankCommand);
        removeCommand(cmdRemove);
        removeCommand(cmdAccept);
        removeCommand(cmdDecline);
        removeCommand(cmdRefresh);
        // A positive commandState overrides the per-screen commands below. States 40, 21, 23, 37
        // and 20 return early and so skip the backCommand2 added after the switch. State 37 leaves
        // defaultCommand as it was.
        if(commandState > 0)
        {
            switch(commandState)
            {
                default:
                    addCommand(selectCommand);
                    defaultCommand = selectCommand;
                    break;

                case 8:
                    addCommand(cmdAdd);
                    defaultCommand = cmdAdd;
                    break;

                case 22:
                    addCommand(cmdSelect);
                    defaultCommand = cmdSelect;
                    break;

                case 34:
                    addCommand(cmdRetry);
                    defaultCommand = cmdRetry;
                    break;

                case 40:
                case 21:
                case 23:
                    addCommand(blankCommand);
                    addCommand(backCommand2);
                    defaultCommand = backCommand2;
                    return;

                case 37:
                    addCommand(cmdAccept);
                    addCommand(cmdDecline);
                    return;

                case 20:
                    addCommand(cmdSelect);
                    defaultCommand = cmdSelect;
                    return;
            }
            addCommand(backCommand2);
        }
        else
        {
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
                    // Item type 5 on the focused item takes cmdSelect; any other type takes
                    // addEditCommand.
                    if(currentChat.itemType(currentChat.focusedItem()) == 5)
                    {
                        addCommand(cmdSelect);
                        defaultCommand = cmdSelect;
                    }
                    else
                    {
                        addCommand(addEditCommand);
                        defaultCommand = addEditCommand;
                    }
                    // Screens 41, 15 and 42 get no back command here. Screen 42 gets one below
                    // only under the "Connection Type" title.
                    if((currentScreenId != 41) && (currentScreenId != 15) && (currentScreenId != 42))
                    {
                        addCommand(backCommand2);
                    }
                    if((currentScreenId == 15) || ((currentScreenId == 42) && (currentChat.title.equals("mig33"))))
                    {
                        addCommand(cmdHelp);
                    }
                    else if((currentScreenId == 42) && (currentChat.title.equals("Connection Type")))
                    {
                        addCommand(backCommand2);
                    }
                    break;

                case 1:
                case 12:
                case 18:
                case 35:
                case 36:
                    addCommand(blankCommand);
                    addCommand(backCommand);
                    defaultCommand = backCommand;
                    break;

                case 44:
                case 46:
                case 48:
                    if(busy)
                    {
                        addCommand(selectCommand);
                        defaultCommand = selectCommand;
                        addCommand(backCommand2);
                    }
                    else
                    {
                        addCommand(cmdBack);
                        defaultCommand = cmdBack;
                        addCommand(backCommand);
                    }
                    break;

                case 10:
                    addCommand(cmdBack);
                    defaultCommand = cmdBack;
                    break;

                case 8:
                    if(secondaryScreen.itemType(secondaryScreen.focusedItem()) == 5)
                    {
                        addCommand(cmdSelect);
                        defaultCommand = cmdSelect;
                    }
                    else
                    {
                        addCommand(addEditCommand);
                        defaultCommand = addEditCommand;
                    }
                    break;

                case 6:
                    addCommand(cmdBack);
                    addCommand(cmdCancel);
                    defaultCommand = cmdCancel;
                    break;

                case 49:
                    defaultCommand=cmdSelect;
                    addCommand(cmdSelect);
                    addCommand(cmdHelp);
                    break;

                case 45:
                    if(cameraCanvas.state == 2)
                    {
                        addCommand(cmdSelect);
                        defaultCommand = cmdSelect;
                    }
                    addCommand(backCommand);
                    break;

                case 47:
                    if(listController.state == 0)
                    {
                        addCommand(cmdSelect);
                        addCommand(backCommand);
                        defaultCommand = cmdSelect;
                    }
                    else
                    {
                        if(listController.selected != null)
                        {
                            addCommand(cmdSelect);
                            defaultCommand = cmdSelect;
                        }
                        else
                        {
                            addCommand(blankCommand);
                            // Without a selection no select is offered. backCommand2, added just
                            // after, becomes the default.
                            defaultCommand = backCommand2;
                        }
                        addCommand(backCommand2);
                    }
                    break;

                case 7:
                    defaultCommand = cmdRefresh;
                    addCommand(cmdRefresh);
                    addCommand(backCommand);
                    break;
            }
        }
        return;
    }

    public void clearLoginSelection()
    {
        loginScreen.selection = null;
    }

    // Splits each text at spaces into the login screen's two word lists
    public void splitWords(String firstText, String secondText)
    {
        // Each list is cleared and refilled under its own lock, so no reader sees a half-built
        // list. A reader may still see the first list updated before the second.
        Vector vector = LoginScreen.firstWords;
        synchronized(vector)
        {
            LoginScreen.firstWords.removeAllElements();
            if(firstText != null)
            {
                String s1 = firstText.trim();
                // Spaces inside the trimmed text split it, and consecutive spaces give empty
                // words: "a  b" gives "a", "", "b". A null or blank text leaves the list empty.
                for(int i = 0; i < s1.length();)
                {
                    int j;
                    if((j = s1.indexOf(" ", i)) == -1)
                    {
                        j = s1.length();
                    }
                    LoginScreen.firstWords.addElement(s1.substring(i, j));
                    i = j + 1;
                }
            }
        }
        vector = LoginScreen.secondWords;
        synchronized(vector)
        {
            LoginScreen.secondWords.removeAllElements();
            if(secondText != null)
            {
                String s4 = secondText.trim();
                for(int l = 0; l < s4.length();)
                {
                    int k;
                    if((k = s4.indexOf(" ", l)) == -1)
                    {
                        k = s4.length();
                    }
                    LoginScreen.secondWords.addElement(s4.substring(l, k));
                    l = k + 1;
                }
            }
        }
    }

    // Reads a numeric setting; an empty store gets its default written first
    public static int readFlag(int storeIndex)
    {
        // Reset first so the finally block never closes a store left over from an earlier call.
        recordStore = null;
        // Returned on any failure, including an index with no store, where recordStore stays null.
        int flag = 1;
        try
        {
            switch (storeIndex)
            {
                // These index-to-name pairs must match saveFlag exactly, or a value is written to
                // one store and read from another.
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

            // Defaults for a new store: 3, 4, 5 and 7 copy the current static flags; 6, 8, 9, 13
            // and 14 start at 0, 12 at 12, and the rest at 1.
            if (recordStore.getNumRecords() == 0)
            {

                if (storeIndex == 3)
                {
                    flag = debugMode ? 1 : 0;
                }
                else if (storeIndex == 4)
                {
                    flag = hideOffline ? 1 : 0;
                }
                else if (storeIndex == 5)
                {
                    flag = sortByName ? 1 : 0;
                }
                else if (storeIndex == 6 || storeIndex == 8 || storeIndex == 9 || storeIndex == 13 || storeIndex == 14)
                {
                    flag = 0;
                }
                else if (storeIndex == 7)
                {
                    flag = aimConnected ? 1 : 0;
                }
                else if (storeIndex == 10)
                {
                    // Store 10 is left empty and -1 returned, so it reads as unset until saveFlag
                    // writes it.
                    return -1;
                }
                else if (storeIndex == 12)
                {
                    flag = 12;
                }
                bytes = ("" + flag).getBytes();
                recordStore.addRecord(bytes, 0, bytes.length);
                return flag;
            }
            else
            {
                // Values are kept as decimal text in record 1. Text that does not parse makes the
                // method return 1.
                String dataString = new String(recordStore.getRecord(1));
                flag = Integer.parseInt(dataString);
                return flag;
            }
        }
        catch (Exception exception)
        {
            return flag;
        }
        finally
        {
            closeStore(recordStore);
        }
    }
    
    /**
     * Returns record 1 of the Background store, or null when the store is empty or cannot be read.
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
     * The first save adds record 1 and later saves overwrite it. Any failure, a null array
     * included, is ignored and nothing is saved.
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
     * Stores part as decimal text in record 1 of the store chosen by rs, using the same
     * index-to-name pairs as readFlag.
     */
    public static void saveFlag(int rs, int part)
    {
        recordStore = null;
        try
        {
            switch (rs)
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
            String dataString = ("" + part);

            byte[] bytes = dataString.getBytes();
            // Only store 10 may be written while empty. Every other store must already hold record
            // 1, which readFlag creates on first read. Otherwise setRecord throws and the value is
            // dropped without notice.
            if ((rs == 10) && (recordStore.getNumRecords() == 0))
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
}
