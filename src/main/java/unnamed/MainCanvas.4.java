package unnamed;

import com.projectgoth.Roshan.Main;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

/**
 * Main canvas of the client; it also serves as the command listener for every screen and text box.
 * Most UI state lives in static fields shared across screens.
 */
public class MainCanvas
    extends
        Canvas
    implements
        CommandListener,
        Runnable
{

    public static int screenWidth;
    public static int fontWidth;
    public static int headerHeight;
    public static int bandHeight;

    /**
     * Field 0 of each entry is the value sent when answering, and field 1 is a link to the
     * requester's page; entries are handled oldest first.
     */
    public Vector pendingRequests = new Vector();   // pending contact requests, each a String[]

    private Main mainApp;                           // the main application class
    public ChatManager menuController = null;       // open chats
    public HintView contacts2 = null;               // contact list
    private DialogScreen cameraCanvas = null;       // takes pictures with the camera
    private UserDefaults connection = null;         // sends requests to the server
    private ChatController chatController = null;
    private ListController listController = null;   // browses files stored on the device
    public Form cameraForm = new Form("الكاميرا");
    public static int currentScreenId2 = 1;         // emoticons on (1) or off (0)
    public FormScreen currentChat = null;
    public FormScreen secondaryScreen = null;
    public LoginScreen loginScreen = null;
    public Contact leftPanel;                       // last selected group
    public Contact lastContact;                     // last selected contact
    public Vector chatRooms = new Vector();
    public int scrollOffset = 0;
    public static int retryCount = 0;
    public static int errorCode = 0;
    public static boolean blinkEnabled = false;
    public static boolean autoReconnect = true;
    public static boolean busy2 = false;
    public static boolean loggedIn = false;
    public static int menuLevel = 1;
    public static int loadingStep = 1;
    public int networkType = 1;                     // selected IM service
    public static String originNumber;
    public static boolean accountActivated;
    public static boolean msnEnabled = false;
    public static boolean vibrateOn = false;        // Yahoo! enabled/disabled status
    public static boolean aimEnabled = false;
    public static boolean gtalkEnabled = false;
    public static boolean secureMode = false;
    /**
     * Also serves as the chat room list page number while paging.
     */
    public static int loginStep = 1;
    public static String announcementText = null;
    private String chatText;
    public int connectPhase = 0;
    public static boolean busy = false;
    private static boolean followEnabled = false;
    public static int chatState = 0;
    /**
     * Above 0, an overlay menu of that state number is showing and takes all commands. -1 sends
     * Back straight to the login screen.
     */
    private int commandState = 0;
    /**
     * Tags which flow the shared text box or confirmation belongs to. The same text box is reused
     * everywhere, so this value alone decides what OK and Back do with its contents.
     */
    public static int counter = 0;
    private TextBox inputBox;                       // text box for user input
    public Display display;
    /**
     * Its meaning changes with the flow: SMS text in the SMS flow, mobile number while adding by
     * number, and username while adding a contact from a form. Each flow must read it before
     * another flow overwrites it.
     */
    public static String tempText = "";             // used to store temporary strings
    public static String lastMessage = "";
    private static boolean alertShown = false;
    private static boolean hasIcon = false;
    public static int currentScreenId;
    public ChatRoom chatWindow2 = null;
    public static boolean connectionTypeSet = false;
    public static String nickname = null;
    public static String avatarUrl = null;
    public static String statusText = null;
    public static String groupName = null;
    public static String contactName = null;
    public static String currentUserName = null;
    public static String messageText = null;
    private static SettingsStore currentItem = null;
    private static Contact cachedItem = null;
    private static String[] keyNames = null;
    /**
     * The request taken from the front of the queue when it is accepted without a group picker.
     */
    private static String[] acceptedRequest = null;
    private static boolean validationComplete = true;
    private static boolean newsFeedEnabled = false;
    private static String loginUsername = null;
    private static String password = null;
    private static String mobileNumber = null;
    private static String destinationNumber = null;
    private static String okText = null;
    private static String roomName = null;
    private static String username = null;
    private static String displayName = null;
    private static String msnUser = null;
    private static String aimUser = null;
    private static String yahooUser = null;
    private static String gtalkUser = null;
    private static String serverHost = null;
    private static String serverPort = null;
    private static String fieldName = null;
    private static String fieldValue = null;
    private static boolean fieldFilled = false;
    private Command backCommand;
    private Command cmdBack;
    private Command cmdCancel;
    private Command backCommand2;
    private Command selectCommand;
    private Command cmdSelect;
    private Command cancelCommand;
    private Command addEditCommand;
    private Command cmdAdd;
    private Command cmdHelp;
    private Command cmdDefault;
    private Command cmdRetry;
    private Command cmdRemove;
    private Command blankCommand;
    private Command cmdAccept;
    private Command cmdDecline;
    private Command cmdRefresh;
    private Command cmdExit;
    private Command cmdClose;
    public MenuForm contactOptionsMenu;
    public MenuForm groupOptionsMenu;
    public MenuForm settingsMenu;
    public MenuForm contactMenu;
    public MenuForm offlineAlert;
    public MenuForm callerAlert;
    public MenuForm confirmDialog;
    public MenuForm currentMenu;
    public MenuForm chatWindow = null;
    public MenuForm errorAlert = null;
    public MenuForm announcementForm = null;

    /**
     * Single handler for every command of the canvas, the text box and the forms. It picks a
     * branch by command, then by commandState (an overlay menu is up when it is above 0), then by
     * whether the text box is showing, and last by currentScreenId. These checks are in priority
     * order, so an overlay always wins over the screen underneath.
     */
    public void commandAction (Command command, Displayable displayable) {
        if (command == blankCommand)                             // ignore default action
            return;
        if (command == cmdExit) {
            currentScreenId = 7;
            display.setCurrent(this);
            this.repaint();
        } else if (command == cmdClose) {
            currentScreenId = 6;
            // currentItem is a shared scratch field. It is cleared at the end so no stale chat is
            // kept after this command.
            currentItem = menuController.getChat(menuController.getSelectedIndex());
            if (currentItem.getChatType() == 3 || currentItem.getChatType() == 2) {
                // Counter 44 makes the member list pick a name for the message being typed. Case
                // 33 then appends the chosen name to the text box, and Back returns to the text
                // box instead of the options.
                counter = 44;
                this.showChatWindow("View User's Profile", 0, "قائمة غرفك المفضلة");
                if (currentItem.getChatType() == 3)
                    this.connection.sendRequest((short) 707, currentItem.getRoomName());
                else
                    this.connection.sendRequest((short) 754, currentItem.getRoomName());
            }
            currentItem = null;
        } else if (command == cmdRefresh) {
            // The selected text plus a space is appended to what is already typed, for example
            // "hi" and ":)" give "hi:) ". An empty box gets the selection alone.
            messageText = this.inputBox.getString();
            if (hasInputText())
                messageText = messageText.concat(new StringBuffer(String.valueOf(this.loginScreen.getSelectedText())).append(" ").toString());
            else
                messageText = new StringBuffer(String.valueOf(this.loginScreen.getSelectedText())).append(" ").toString();
            this.inputBox.setString(messageText);
            this.display.setCurrent(this.inputBox);
        } else if (command == cmdAccept) {
            chatState = 0;
            this.chatController = new ChatController(this, this.connection);
            currentScreenId = 48;
            commandState = 0;
            // Field 5 is read from the top screen before popScreen removes it.
            this.connection.sendRequest((short) 998, this.peekScreen().getField((short) 5));
            this.popScreen();
            this.chatController.open();
            this.repaint();
        } else if (command == cmdDecline) {
            this.setState(0);
            this.popScreen();
            this.repaint();
        } else if (command == cmdRemove) {
            cameraCanvas.mode = 1;
            display.setCurrent(this);
            cameraCanvas.start();
            this.repaint();
        } else if (command == backCommand) {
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
                    // Screen 18 returns to whatever screen the current form recorded on entry.
                    currentScreenId = currentChat.previousScreen;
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
                    // The pending request is cancelled before the controller closes. Counter 14
                    // means a login step was interrupted, so it resumes at step 3; otherwise the
                    // user returns to the contacts (no chat selected, index -1) or to the chat.
                    this.connection.cancelRequest();
                    this.chatController.close();
                    if (counter == 14) {
                        counter = 0;
                        this.handleLoginStep(3);
                    } else if (menuController.getSelectedIndex() == -1)
                        currentScreenId = 10;
                    else
                        currentScreenId = 6;
                    chatController = null;
                    break;
                case 45:
                    if (this.chatController != null)
                        currentScreenId = 48;
                    else if (menuController.getSelectedIndex() == -1)
                        currentScreenId = 10;
                    else
                        currentScreenId = 6;
                    // The canvas is shown before the camera closes, and the camera screen is
                    // dropped so the next picture creates a new one.
                    display.setCurrent(this);
                    cameraCanvas.close();
                    cameraCanvas = null;
                    break;
                case 47:
                    if (this.chatController != null)
                        currentScreenId = 48;
                    else if (menuController.getSelectedIndex() == -1)
                        currentScreenId = 10;
                    else
                        currentScreenId = 6;
                    // The file browser is dropped so the next picture from storage starts a new
                    // browser.
                    listController = null;
                    break;
                default:
                    break;
            }
            this.repaint();
        } else if (command == cmdBack) {                        // open the options menu
            if (currentScreenId == 6)
                this.showContactOptions();
            else if (currentScreenId == 10) {
                Contact contact = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                if (contact.type == 3) {
                    setState(10);
                    offlineAlert.refresh();
                }
                else if (contact.type == 4) {
                    setState(39);
                    callerAlert.refresh();
                }
                else if (contact.type == 0) {
                    // An empty group shows its first item in style 2, the style used for
                    // unsupported picture sources. A group with contacts shows a label chosen by
                    // whether it is expanded.
                    if (contact.contactCount == 0)
                        groupOptionsMenu.setItem(0, -1, "تحرير", (byte) 2, null, -1, null);
                    else
                        groupOptionsMenu.setItem(0, -1, contact.expanded ? "تحرير" : "تقليص", (byte) 1, null, -1, null);
                    setState(2);
                    groupOptionsMenu.refresh();
                }
                else if (contact.type == 1) {
                    // 99 is the value the presence menu gives to Appear Offline. An offline
                    // contact gets the email item if both usernames are known; otherwise the chat
                    // item is shown in style 2.
                    if (contact.presence != 99)
                        contactOptionsMenu.setItem(0, -1, "محادثة", (byte) 1, null, -1, null);
                    else if (currentUserName != null && contact.username != null)
                        contactOptionsMenu.setItem(0, -1, "ارسل ايميل", (byte) 1, null, -1, null);
                    else
                        contactOptionsMenu.setItem(0, -1, "محادثة", (byte) 2, null, -1, null);
                    setState(1);
                    contactOptionsMenu.refresh();
                }
            }
            else if (currentScreenId == 48 || currentScreenId == 44 || currentScreenId == 46) {
                currentMenu = new MenuForm(this, 38, "القائمة", this.getState());
                if (followEnabled)
                    currentMenu.addItem(-1, "تابع", (byte) 0, null, -1);
                currentMenu.addItem(-1, "أغلق النافذة", (byte) 0, null, -1);
                setState(38);
            }
            this.repaint();
        } else if (command == cmdRetry) {                       // unblock the selected user
            this.showChatWindow("قائمة الممنوعين", this.getState(), new StringBuffer("جاري فتح البلوك").append(currentMenu.getLabel(currentMenu.getSelectedIndex())).toString());
            this.connection.setBlocked(currentMenu.getLabel(currentMenu.getSelectedIndex()), false);
        } else if (command == backCommand2) {                   // backward screen traversal
            if (this.commandState > 0) {
                switch (this.commandState) {
                    case 1:
                    case 2:
                    case 10:
                    case 29:
                        this.setState(0);
                        break;
                    case 3:
                    case 9:
                    case 25:
                    case 27:
                        this.handleContactAction();
                        break;
                    case 7:
                        // Compares the value of the room list's last item: 4 and 5 are the next
                        // and previous page entries. A list ending with a page entry is rebuilt on
                        // back; a list ending with a lower value returns to state 10.
                        if (this.currentMenu.getValue(this.currentMenu.size() - 1) <= 3 && this.currentMenu.getValue(this.currentMenu.size() - 1) != -1)
                            this.setState(10);
                        else
                            this.showChatRoomList();
                        break;
                    case 8:
                        // A parent state of -1 means none, so the main screen (state 0) is used.
                        this.setState(this.contactMenu.getParentState() == -1 ? 0 : this.contactMenu.getParentState());
                        break;
                    case 21:
                        // An error with no parent returns to the login screen and closes every
                        // open chat.
                        if (this.errorAlert.getParentState() == -1) {
                            currentScreenId = 15;
                            this.menuController.closeAll();
                            this.setState(0);
                        } else {
                            this.setState(this.errorAlert.getParentState());
                            if (this.errorAlert.getParentState() == 7)
                                this.showChatRoomList();
                            else if (this.errorAlert.getParentState() == 29)
                                this.showContactOptions();
                            // This runs after the error alert has already restored its parent
                            // state, so a retry starts from the screen the user came from.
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
                        // A confirmation opened from the IM account menu (24) rebuilds that menu
                        // instead of only restoring the state.
                        if (this.confirmDialog.getParentState() == 24)
                            showAccountMenu();
                        else
                            setState(this.confirmDialog.getParentState());
                        break;
                    case 23:
                        // Leaving a progress window cancels its request and clears its text, so a
                        // late reply is not shown.
                        this.setState(this.chatWindow.getParentState());
                        this.connection.cancelRequest();
                        this.chatWindow.clear();
                        break;
                    case 24:
                        this.connectPhase = 2;
                        this.showProtocolMenu();
                        break;
                    case 28:
                        if (this.chatController != null) {
                            currentScreenId = 48;
                            this.setState(0);
                        } else {
                            this.setState(29);
                            this.showContactOptions();
                        }
                        break;
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 35:
                        // When the list was opened for counter 44, back returns to the message
                        // being typed with counter 7.
                        if (counter != 44)
                            this.showContactOptions();
                        else {     // return to the chat text box
                            this.commandState = 0;
                            counter = 7;
                            this.display.setCurrent(this.inputBox);
                        }
                        break;
                    case 34:
                        this.setState(3);
                        break;
                    case 40:
                        // Leaving the camera setup forces loadingStep to 9 and clears busy2, the
                        // flag set when the setup started.
                        loadingStep = 9;
                        busy2 = false;
                        this.setState(3);
                        break;
                    default:
                        this.setState(this.currentPanel().getParentState());
                        break;
                }
            } else if (this.display.getCurrent() == this.inputBox) {
                // Back from the text box goes one step back in its flow. The SMS number step
                // reopens the SMS text from tempText, and the display name step reopens the
                // number; both return so the canvas does not replace the new box.
                switch (counter) {
                    case 0:
                    case 1:
                        this.handleContactAction();
                        break;
                    case 2:
                        this.showTextBox("الرسالة القصيرة", tempText != null ? tempText : "", 160, 0, 1);
                        return;
                    case 4:
                        currentScreenId = 3;
                        break;
                    case 5:
                        this.showTextBox("Mobile Number", "", 320, 3, 4);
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
                        this.showContactOptions();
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
                        if (this.menuController.getSelectedIndex() == -1)
                            currentScreenId = 3;
                        else
                            currentScreenId = 6;
                        break;
                    case 9:
                        if (this.menuController.getSelectedIndex() != -1) {
                            this.showContactOptions();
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
                        // Back from IM details during login clears that service's flag and
                        // continues with login step 3. From the account menu (connectPhase 2) it
                        // returns to the account menu.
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
                    case 44:
                    case 48:
                        busy = false;
                        break;
                    // Back in the file browser returns to its top level and drops any loaded file
                    // data.
                    case 47:                                                // display the previous directory
                        this.listController.level = 0;
                        this.listController.fileData = null;
                        this.listController.status = "جاري الطلب. .  .";
                        break;
                    default:
                        break;
                }
            } else {
                currentScreenId = 15;
                this.setState(0);
            }
            this.repaint();
        } else if (command == this.selectCommand) {
            MenuForm menu = this.currentPanel();
            // Select is ignored on disabled items. With no overlay menu or while busy, it cancels
            // the chat window's pending selection and clears busy.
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
                                // The link text is used as a prefix with nothing inserted between
                                // it and the added parameters. With contact id 12 and presence 1
                                // it becomes link + "cid=12&pres=1", so the link must already end
                                // in its separator.
                                String value = menu.getLink(menu.getSelectedIndex());
                                if (value != null) {
                                    if (this.commandState == 1) {
                                        this.lastContact = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                                        this.startLogin(new StringBuffer(String.valueOf(value)).append("cid=").append(this.lastContact.id).append("&pres=").append(this.lastContact.presence).toString(), null, 48);
                                    } else if (this.commandState == 2) {
                                        this.leftPanel = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                                        this.startLogin(new StringBuffer(String.valueOf(value)).append("gid=").append(this.leftPanel.groupId).toString(), null, 48);
                                    }
                                    else
                                        this.startLogin(value, null, 48);
                                    return;
                                }
                                break;
                            }
                        // The selected room list item's link gets the recent entries appended as
                        // numbered fields. Each entry must end with ";" because the loop cuts at
                        // each semicolon; for example "a;b;" becomes "f1=a&f2=b".
                        case 7:                                                 // chat room list
                            if (currentMenu.getLink(currentMenu.getSelectedIndex()) != null) {
                                String entries = this.loadRecentEntries();
                                String query = "";
                                int start = 0;
                                int unusedCount = 0;
                                int fieldNumber = 1;
                                while (entries != null && start < entries.length()) {
                                    int index = entries.indexOf(";", start);
                                    // The first field has no leading "&" so the query can be
                                    // appended straight to a link that already ends in its own
                                    // separator.
                                    if (query.length() == 0)
                                        query = new StringBuffer(String.valueOf(query)).append("f").append(fieldNumber).append("=").append(entries.substring(start, index)).toString();
                                    else
                                        query = new StringBuffer(String.valueOf(query)).append("&f").append(fieldNumber).append("=").append(entries.substring(start, index)).toString();
                                    start = index + 1;
                                    fieldNumber++;
                                }
                                this.startLogin(new StringBuffer(String.valueOf(currentMenu.getLink(currentMenu.getSelectedIndex()))).append(query).toString(), null, 48);
                                return;
                            }
                            // Item value -1 marks a plain room entry, which is joined. Values 1 to
                            // 5 are list actions: refresh, search screen, create screen, next page
                            // and previous page.
                            if (currentMenu.getValue(currentMenu.getSelectedIndex()) != -1) {
                                if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 1) {
                                    this.chatText = null;
                                    this.showChatWindow("غرف الدردشة", 0, "Retrieving...");
                                    this.connection.requestChatRooms(null, -1, null);
                                }
                                else if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 2) {
                                    currentScreenId = 34;
                                    this.setState(0);
                                }
                                else if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 3) {
                                    this.chatText = null;
                                    currentScreenId = 11;
                                    this.setState(0);
                                }
                                else if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 4) {   // next page of chat rooms
                                    this.showChatWindow("غرف الدردشة", 0, "Retrieving...");
                                    // loginStep doubles as the room list page number. It is
                                    // changed before the request, so the request always asks for
                                    // the neighbouring page. chatText keeps a search term set at
                                    // screen 34, so paging stays inside the search results.
                                    this.connection.requestChatRooms(this.chatText != null ? this.chatText : null, ++loginStep, null);
                                }
                                else if (currentMenu.getValue(currentMenu.getSelectedIndex()) == 5) {   // previous page of chat rooms
                                    this.showChatWindow("غرف الدردشة", 0, "Retrieving...");
                                    this.connection.requestChatRooms(this.chatText != null ? this.chatText : null, --loginStep, null);
                                }
                                this.repaint();
                            }
                            else { // join chat room
                                // The room is stored in the recent entries before the join
                                // request, so it is offered on the next listing.
                                this.addRecentEntry(currentMenu.getLabel(currentMenu.getSelectedIndex()));
                                this.showChatWindow("غرف الدردشة", 7, "جاري الدخول الى الغرفة ... design by designer@mail.example");
                                this.connection.sendRequest((short) 703, currentMenu.getLabel(currentMenu.getSelectedIndex()));
                            }
                            return;
                        case 9:                                                 // user's presence
                            this.showChatWindow("حالة التواجد", 0, "الحضور المتغير");
                            this.connection.setPresence(currentMenu.getValue(currentMenu.getSelectedIndex()));
                            return;
                        case 25:
                            // The item value here is the protocol number given when the chat menu
                            // was built: 1, 4, 6, 8 or 5.
                            this.menuController.openChat(this.lastContact, currentMenu.getValue(currentMenu.getSelectedIndex()), 1);
                            this.repaint();
                            return;
                        case 27:
                            this.networkType = currentMenu.getValue(currentMenu.getSelectedIndex());
                            this.showAccountMenu();
                            this.repaint();
                            return;
                        case 28:
                            // These labels must match the texts added when the picture menus are
                            // built, or the choice silently does nothing.
                            if (currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("من الكاميرا")) {
                                try {
                                    currentScreenId = 45;
                                    this.commandState = 0;
                                    this.cameraForm.deleteAll();
                                    // Creating the camera screen is inside the try, so a failure
                                    // shows an error. The user returns to the chat window (48)
                                    // when the upload flow is active, otherwise to the chat (6).
                                    cameraCanvas = new DialogScreen(this);
                                    this.display.setCurrent(this.cameraForm);
                                } catch (Exception exception) {
                                    this.display.setCurrent(this);
                                    if (counter == 26)
                                        currentScreenId = 48;
                                    else
                                        currentScreenId = 6;
                                    this.showMessageForm(new StringBuffer("Ooops. Unfortunately we detected that your mobile phone does not support taking pictures from the application. Please contact mig33 support to confirm. ").append(exception.getMessage()).toString(), counter, "خطأ", 0, 6, 21);
                                    this.repaint();
                                }
                            } else if (currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("من الذاكرة")) {
                                currentScreenId = 47;
                                this.commandState = 0;
                                listController = new ListController(this);
                                listController.mode = 0;
                                listController.start();
                                this.repaint();
                            } else if (currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("من ملفاتك المرفوعة")) {
                                // contactName, nickname, statusText, avatarUrl and groupName cache
                                // page links. While one is null the page is requested from the
                                // server; once set it is opened directly.
                                if (contactName == null) {
                                    this.showChatWindow("ارسل صورة", this.getState(), "Retrieving Info...");
                                    this.connection.requestPage((byte) 6, null);
                                } else {
                                    this.startLogin(contactName, null, 48);
                                    this.repaint();
                                }
                            }
                            return;
                        case 29:                                                // chat options
                            {
                                String selected = currentMenu.getLabel(currentMenu.getSelectedIndex());
                                if (currentMenu.getLink(currentMenu.getSelectedIndex()) != null) {
                                    currentItem = this.menuController.getChat(this.menuController.getSelectedIndex());
                                    String extra = "";
                                    String param;
                                    // Item parameters depend on the chat type: type 3 gives
                                    // "roomName=" plus the room, type 2 gives "gcid=" plus the
                                    // room, and any other type gives, say, "imType=1&cid=42".
                                    if (currentItem.getChatType() == 3) {
                                        param = new StringBuffer("roomName=").append(currentItem.getRoomName()).toString();
                                    } else if (currentItem.getChatType() == 2) {
                                        param = new StringBuffer("gcid=").append(currentItem.getRoomName()).toString();
                                    } else {
                                        param = new StringBuffer("imType=").append(currentItem.getImType()).append("&cid=").append(currentItem.getContactId()).toString();
                                    }
                                    this.startLogin(new StringBuffer(String.valueOf(currentMenu.getLink(currentMenu.getSelectedIndex()))).append(param).toString(), null, 48);
                                    return;
                                }
                                if (selected.equals("View User's Profile")) {
                                    currentItem = this.menuController.getChat(this.menuController.getSelectedIndex());
                                    if (currentItem.getChatType() == 3) {
                                        counter = 40;
                                        this.showChatWindow("View User's Profile", this.getState(), "قائمة غرفك المفضلة");
                                        this.connection.sendRequest((short) 707, currentItem.getRoomName());
                                    }
                                    else if (currentItem.getChatType() == 2) {
                                        counter = 40;
                                        this.showChatWindow("مجموعة المحادثة", 0, "Retrieving Info...");
                                        this.connection.sendRequest((short) 754, currentItem.getRoomName());
                                    }
                                    else if (currentItem.getUsername() != null) {
                                        this.showChatWindow("اعرض البروفايل", this.getState(), "Retrieving Info...");
                                        this.connection.requestPage((byte) 2, currentItem.getUsername());  // request user's profile
                                    }
                                    currentItem = null;
                                } else if (selected.equals("ادعو شخصا")) {
                                    this.currentMenu = new MenuForm(this, 32, "ادعو شخصا", 0);
                                    // The list is locked while it is scanned so the count stays
                                    // valid. Only contacts with a username, a status other than 99
                                    // and a name other than the signed-in account are offered.
                                    synchronized (this.contacts2) {
                                        int count = this.contacts2.size();
                                        for (int i = 0; i < count; i++)
                                            if (this.contacts2.getItem(i).type == 1 && this.contacts2.getItem(i).username != null && this.contacts2.getItem(i).status != 99 && !this.contacts2.getItem(i).username.equals(UserDefaults.account[0]))
                                                currentMenu.addItem(-1, this.contacts2.getItem(i).username, (byte) 1, null, -1);
                                    }
                                    // No eligible contact means a warning instead of an empty
                                    // menu.
                                    if (currentMenu.size() == 0)
                                        this.showMessageForm("None of your contacts are online.", counter, "Warning", 29, currentScreenId, 21);
                                    else {
                                        this.setState(32);
                                    }
                                } else if (selected.equals("الدردشة الخاصة")) {
                                    // Several options send the same request 707 for the current
                                    // room. Only counter differs (44, 40, 41, 39), so counter must
                                    // be set before the request goes out.
                                    counter = 41;
                                    this.showChatWindow("الدردشة الخاصة", 29, "Retrieving...");
                                    this.connection.sendRequest((short) 707, this.menuController.getChat(this.menuController.getSelectedIndex()).getRoomName());
                                } else if (selected.equals("أطرد شخصا")) {
                                    counter = 39;
                                    this.showChatWindow("أطرد شخصا", 29, "Retrieving...");
                                    this.connection.sendRequest((short) 707, this.menuController.getChat(this.menuController.getSelectedIndex()).getRoomName());
                                } else if (selected.equals("غادر الغرفة")) {
                                    this.showChatWindow("غادر الغرفة", 0, "جاري الطلب. .  .");
                                    this.connection.sendRequest((short) 704, this.menuController.getChat(this.menuController.getSelectedIndex()).getRoomName());
                                } else if (selected.equals("أضفه الى قائمة الاتصال")) {
                                    if (this.menuController.getChat(this.menuController.getSelectedIndex()).getUsername() != null) {
                                        this.currentChat = new FormScreen("Add mig33 contact", 4, this.menuController.getChat(this.menuController.getSelectedIndex()).getUsername());
                                        currentScreenId = 4;
                                        this.setState(0);
                                    } else {
                                        // A chat without a username asks for the member list with
                                        // counter 42. Case 35 then turns the picked name into an
                                        // add-contact form.
                                        counter = 42;
                                        this.showChatWindow("مجموعة المحادثة", 0, "Retrieving Info...");
                                        this.connection.sendRequest((short) 754, this.menuController.getChat(this.menuController.getSelectedIndex()).getRoomName());
                                    }
                                } else if (selected.equals("امنعه من المحادثة معك")) {
                                    // Counter 35 ties the confirmation to the block action in the
                                    // overlay branch, which blocks the chat's username.
                                    counter = 35;
                                    this.confirmDialog = new MenuForm(this, 22, "امنعه من المحادثة معك", this.getState());
                                    this.confirmDialog.setText(new StringBuffer("هل انت متأكد من منع هذا الشخص من المحادثة معك ؟").append(this.menuController.getChat(this.menuController.getSelectedIndex()).getUsername()).append(" ?").toString());
                                    this.setState(22);
                                } else if (selected.equals("غلق المحادثة")) {
                                    if (this.menuController.getChat(this.menuController.getSelectedIndex()).getChatType() == 2) {
                                        this.showChatWindow("غادر الغرفة", 0, "مغادره مجموعة المحادثة");
                                        this.connection.sendRequest((short) 753, this.menuController.getChat(this.menuController.getSelectedIndex()).getRoomName());
                                    } else {
                                        this.menuController.closeSelected();
                                        this.setState(0);
                                    }
                                } else if (selected.equals("ارسل صورة")) {
                                    this.currentMenu = new MenuForm(this, 28, "ارسل صورة", this.getState());
                                    // Counter -1 marks a picture sent into the current chat.
                                    // Counter 26, set by the chat window's post picture action,
                                    // marks an upload instead; the photo branch at screens 45 and
                                    // 47 checks which one is set.
                                    counter = -1;
                                    this.currentMenu.addItem(-1, "من الكاميرا", DrawUtil.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
                                    this.currentMenu.addItem(-1, "من الذاكرة", DrawUtil.isFileAccessSupported() ? (byte) 1 : (byte) 2, null, -1);
                                    this.currentMenu.addItem(-1, "من ملفاتك المرفوعة", (byte) 1, null, -1);
                                    this.setState(28);
                                }
                                this.repaint();
                                return;
                            }
                        case 30:                                                // kick user
                            this.showChatWindow("أطرد شخصا", 0, "جاري تنفيذ عملية الطرد . . . design by designer@mail.example");
                            this.connection.kickUser(currentMenu.getLabel(currentMenu.getSelectedIndex()), this.menuController.getChat(this.menuController.getSelectedIndex()).getRoomName());
                            return;
                        case 31:                                                // new chat entry
                            if (currentMenu.getSelectedIndex() == 0)
                                this.showTextBox("Enter Username", "", 320, 0, 38);
                            else {
                                cachedItem = new Contact(currentMenu.getLabel(currentMenu.getSelectedIndex()), 1, 1, 0);
                                cachedItem.setProperty(57, currentMenu.getLabel(currentMenu.getSelectedIndex()));
                                this.menuController.openChat(cachedItem, 1, 1);
                                this.setState(0);
                                this.repaint();
                            }
                            return;
                        case 32:                                                // invite user
                            this.showChatWindow("ادعو شخصا", this.getState(), "جاري طلب الاستدعاء...");
                            // Room chats send a null username and pass the room. Other chats pass
                            // the username, whose room name is null.
                            this.connection.inviteToRoom(this.menuController.getChat(this.menuController.getSelectedIndex()).getRoomName() != null ? null : this.menuController.getChat(this.menuController.getSelectedIndex()).getUsername(), currentMenu.getLabel(currentMenu.getSelectedIndex()), this.menuController.getChat(this.menuController.getSelectedIndex()).getRoomName());
                            return;
                        case 33:
                            // The picked name is appended after a single space to the trimmed
                            // message, and typing resumes in the same text box.
                            if (counter == 44) {  // insert username into the chat text
                                tempText = this.inputBox.getString().trim();
                                this.inputBox.setString(new StringBuffer(String.valueOf(tempText)).append(" ").append(currentMenu.getLabel(currentMenu.getSelectedIndex())).toString());
                                this.commandState = 0;
                                counter = 7;
                                this.display.setCurrent(this.inputBox);
                            }
                            else {
                                this.showChatWindow("اعرض البروفايل", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 2, currentMenu.getLabel(currentMenu.getSelectedIndex()));      // request user's profile
                            }
                            return;
                        case 35:
                            if (counter == 42) {
                                this.currentChat = new FormScreen("Add mig33 contact", 4, currentMenu.getLabel(currentMenu.getSelectedIndex()));
                                currentScreenId = 4;
                                this.setState(0);
                            }
                            this.repaint();
                            return;
                        case 36:
                            // Flag 8 stores the index of the chosen item, not its value.
                            this.saveFlag(8, currentMenu.getSelectedIndex());
                            this.setState(currentMenu.getParentState());
                            this.repaint();
                            return;
                        case 38:                                                // chat window menu
                            // Both close labels drop the chat controller and return to the contact
                            // list. "Continue" re-enters this handler with cmdSelect so the chat
                            // window's selected action runs.
                            if (!currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("غلق المحادثة") && !currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("أغلق النافذة")) {
                                if (currentMenu.getLabel(currentMenu.getSelectedIndex()).equals("تابع")) {
                                    this.setState(0);
                                    this.commandAction(this.cmdSelect, this);
                                }
                            } else {
                                currentScreenId = 10;
                                this.setState(0);
                                this.chatController = null;
                            }
                            this.repaint();
                            return;
                        default:
                            break;
                    }
                    if (label.compareTo("محادثة") == 0) {
                        // select from a list of IM protocols
                        int protocol = 1;
                        this.lastContact = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                        this.currentMenu = new MenuForm(this, 25, "محادثة", this.getState());
                        if (this.lastContact.username != null && this.lastContact.status != 99) {
                            this.currentMenu.addItem(-1, "mig33 chat", (byte) 1, null, 1);
                        }
                        if (msnEnabled && this.lastContact.msnUsername != null && this.lastContact.msnStatus != 99) {
                            this.currentMenu.addItem(-1, "MSN chat", (byte) 1, null, 4);
                            protocol = 4;
                        }
                        if (vibrateOn && this.lastContact.yahooId != null && this.lastContact.yahooStatus != 99) {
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
                        if (this.currentMenu.size() > 1)
                            this.setState(25);
                        else
                            this.menuController.openChat(this.lastContact, protocol, 1);
                        this.repaint();
                    } else if (label.compareTo("ارسل ايميل") == 0) {
                        this.lastContact = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                        this.showTextBox("كتابة الرسالة", null, 320, 0, 8);
                        this.commandState = 0;
                    }
                    else if (label.compareTo("اعرض البروفايل") == 0) {
                        String name = this.contacts2.getItem(this.contacts2.getSelectedIndex()).username;
                        if (name == null)
                            return;
                        this.showChatWindow("اعرض البروفايل", this.getState(), "Retrieving Info...");
                        this.connection.requestPage((byte) 2, name);  // request user's profile
                    }
                    else {
                        if (label.compareTo("اعرض التفاصيل") == 0) {
                            this.lastContact = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                            this.currentChat = new FormScreen("تفاصيل الاتصال", 9, null);
                            for (int i = 0; i < this.currentChat.size(); i++)
                                if (this.currentChat.getFieldType(i) == 0) {
                                    if (this.currentChat.getLabel(i).compareTo("Display Name") == 0)
                                        this.currentChat.setValue(i, this.lastContact.displayName);
                                    else if (this.currentChat.getLabel(i).compareTo("mig33 Username") == 0 && this.lastContact.username != null)
                                        this.currentChat.setValue(i, this.lastContact.username);
                                    else if (this.currentChat.getLabel(i).compareTo("Mobile Number") == 0)
                                        this.currentChat.setValue(i, this.lastContact.mobileNumber);
                                    else if (this.currentChat.getLabel(i).compareTo("MSN Username") == 0)
                                        this.currentChat.setValue(i, this.lastContact.msnUsername);
                                    else if (this.currentChat.getLabel(i).compareTo("Yahoo! ID") == 0)
                                        this.currentChat.setValue(i, this.lastContact.yahooId);
                                    else if (this.currentChat.getLabel(i).compareTo("AIM Username") == 0)
                                        this.currentChat.setValue(i, this.lastContact.aimUsername);
                                    else if (this.currentChat.getLabel(i).compareTo("Gtalk Username") == 0)
                                        this.currentChat.setValue(i, this.lastContact.gtalkUsername);
                                }
                            currentScreenId = 9;
                            this.setState(0);
                            this.repaint();
                            return;
                        }
                        if (label.compareTo("Sign In") == 0) {
                            this.showChatWindow("اتصل", this.getState(), new StringBuffer("اتصل الى").append(this.getServiceName()).toString());
                            // Service codes for the sign-in request: MSN (85) gives 2, Yahoo! (86)
                            // gives 4, AIM (88) gives 3, and anything else gives 6. Sign out at
                            // 848 uses the same mapping.
                            this.connection.setImSignIn((short) 206, networkType == 85 ? 2 : networkType == 86 ? 4 : networkType == 88 ? 3 : 6, 1, secureMode);
                        }
                        else if (label.compareTo("Sign Out") == 0) {
                            this.showChatWindow("اقطع الاتصال", this.getState(), new StringBuffer("اقطع الاتصال من").append(this.getServiceName()).toString());
                            this.connection.setImSignIn((short) 302, networkType == 85 ? 2 : networkType == 86 ? 4 : networkType == 88 ? 3 : 6, -1, false);
                        }
                        else if (label.compareTo("Add/Edit IM") == 0) {
                            this.connectPhase = 2;
                            if (this.chatWindow2 == null) {
                                this.showChatWindow("IM Details", this.getState(), "Retrieving Info...");
                                this.connection.sendCommand((short) 905);
                            } else {
                                if (networkType == 85) {
                                    this.currentChat = new FormScreen("MSN Setup", 22, "MSN");
                                    this.currentChat.setCredentials(this.chatWindow2.getField((short) 15) != null ? this.chatWindow2.getField((short) 15) : "", this.chatWindow2.getField((short) 16) != null ? this.chatWindow2.getField((short) 16) : "");
                                }
                                else if (networkType == 86) {
                                    this.currentChat = new FormScreen("Yahoo! Setup", 22, "Yahoo!");
                                    this.currentChat.setCredentials(this.chatWindow2.getField((short) 18) != null ? this.chatWindow2.getField((short) 18) : "", this.chatWindow2.getField((short) 19) != null ? this.chatWindow2.getField((short) 19) : "");
                                }
                                else if (networkType == 87) {
                                    this.currentChat = new FormScreen("Gtalk Setup", 22, "Google Talk");
                                    this.currentChat.setCredentials(this.chatWindow2.getField((short) 24) != null ? this.chatWindow2.getField((short) 24) : "", this.chatWindow2.getField((short) 25) != null ? this.chatWindow2.getField((short) 25) : "");
                                }
                                else if (networkType == 88) {
                                    this.currentChat = new FormScreen("AIM Setup", 22, "AIM");
                                    this.currentChat.setCredentials(this.chatWindow2.getField((short) 21) != null ? this.chatWindow2.getField((short) 21) : "", this.chatWindow2.getField((short) 22) != null ? this.chatWindow2.getField((short) 22) : "");
                                }
                                currentScreenId = 22;
                                this.setState(0);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("افتح غرف المحادثة") == 0) {
                            this.chatText = null;
                            this.chatRooms.removeAllElements();
                            this.showChatWindow("غرف الدردشة", 0, "Retrieving...");
                            this.connection.requestChatRooms(null, -1, this.loadRecentEntries());
                        }
                        else if (label.compareTo("افتح الايميل") == 0) {
                            this.startLogin(currentUserName, null, 48);
                            this.repaint();
                        }
                        else if (label.compareTo("تحرير") == 0) {
                            synchronized (this.contacts2) {
                                this.contacts2.setCollapsed(false, contacts2.getSelectedIndex());
                            }
                            this.setState(0);
                            this.repaint();
                        }
                        else if (label.compareTo("تقليص") == 0) {
                            this.contacts2.setCollapsed(true, contacts2.getSelectedIndex());
                            this.contacts2.refresh(true);
                            this.setState(0);
                            this.repaint();
                        }
                        else if (label.compareTo("حذف الاتصال") == 0) {   // delete contact
                            counter = 21;
                            this.lastContact = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                            this.confirmDialog = new MenuForm(this, 22, "حذف الاتصال", this.getState());
                            this.confirmDialog.setText(new StringBuffer("You are about to delete \"").append(this.lastContact.displayName).append("\" from your contact list.").append(this.lastContact.msnUsername == null && this.lastContact.yahooId == null && this.lastContact.aimUsername == null && this.lastContact.gtalkUsername == null ? "" : "This will also delete this contact from your desktop IM.").toString());
                            this.setState(22);
                            this.repaint();
                        }
                        else if (label.compareTo("حذف المجموعة") == 0) {   // delete group
                            this.leftPanel = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                            if (this.leftPanel.contactCount == 0) {
                                if (this.contacts2.getGroups().size() > 1) {
                                    counter = 22;
                                    this.confirmDialog = new MenuForm(this, 22, "حذف المجموعة", this.getState());
                                    this.confirmDialog.setText(new StringBuffer("You are about to delete the group \"").append(this.leftPanel.groupName).append("\" from your contact list.").toString());
                                    this.setState(22);
                                } else
                                    this.showMessageForm("You must have at least one group.", counter, "Warning", 2, currentScreenId, 21);
                            } else
                                this.showMessageForm("المجموعة يجب أن تكون فارغة ولا يجب أن تحتوي إتصالات مخفية.", counter, "Warning", 2, currentScreenId, 21);
                            this.repaint();
                        }
                        else if (label.compareTo("خرووج") == 0) {   // logout
                            this.showChatWindow("Logout", 0, "Logging Out...");
                            this.connection.sendCommand((short) 300);
                        }
                        else if (label.compareTo("عن البرنامج") == 0) {
                            currentScreenId = 1;
                            this.setState(0);
                            this.repaint();
                        }
                        else if (label.compareTo("اتصل الان") == 0) { // open telephony screen
                            if (accountActivated) {
                                // This relies on Destination Number coming before Origin Number in
                                // the form. Only then is destinationNumberSet already known when
                                // the origin is filled.
                                boolean destinationNumberSet = false;
                                currentScreenId = 17;
                                this.setState(0);
                                this.currentChat = new FormScreen("اتصل الان", 17, null);
                                Contact tempItem = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                                for (int i = 0; i < this.currentChat.size(); i++)
                                    if (this.currentChat.getFieldType(i) == 0) {
                                        if (this.currentChat.getLabel(i) != null && this.currentChat.getLabel(i).equals("Destination Number")) {
                                            if (tempItem.type == 1 && tempItem.mobileNumber != null) {
                                                this.currentChat.setValue(i, tempItem.mobileNumber);
                                                destinationNumberSet = true;
                                            }
                                        } else if (this.currentChat.getLabel(i) != null && this.currentChat.getLabel(i).equals("Origin Number")) {
                                            this.currentChat.setValue(i, originNumber);
                                            // With both numbers already filled, selection skips
                                            // forward to the first field of type 5, so the user
                                            // can act without moving down.
                                            if (destinationNumberSet) {
                                                while (this.currentChat.getFieldType(i) != 5)
                                                    i++;
                                                this.currentChat.setSelectedIndex(i);
                                            }
                                        }
                                    }
                            } else {
                                // Here alertShown marks the activation prompt. Counter 23 makes
                                // its confirmation open screen 41.
                                alertShown = true;
                                this.confirmDialog = new MenuForm(this, 22, "معلومات", this.getState());
                                this.confirmDialog.setText("You need to activate your account first.");
                                this.setState(22);
                                counter = 23;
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
                            if (nickname == null) {
                                this.showChatWindow("ملفاتي المرفوعة", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 1, null);
                            } else {
                                this.startLogin(nickname, null, 48);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("اصدقاء الميغ33") == 0) {
                            if (statusText == null) {
                                this.showChatWindow("اصدقاء الميغ33", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 5, null);
                            } else {
                                this.startLogin(statusText, null, 48);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("أضف مجموعة") == 0 || label.compareTo("أعد تسمية المجموعة") == 0) {    // add/rename group
                            // Counter 0 (add) or 10 (rename) tells the text box's OK handler which
                            // group request to send.
                            if (label.compareTo("أضف مجموعة") == 0) {
                                counter = 0;
                            }
                            else if (label.compareTo("أعد تسمية المجموعة") == 0) {
                                counter = 10;
                                this.leftPanel = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                            }
                            this.setState(0);
                            this.showTextBox(label.equals("أضف مجموعة") ? "اسم المجموعة" : "اسم مجموعة جديد", "", 320, 0, counter);
                        }
                        else if (label.compareTo("ارسل SMS") == 0) {
                            // lastContact is set only for a contact (type 1). Other items leave it
                            // null, so the number box starts empty.
                            if (accountActivated) {
                                counter = 1;
                                this.lastContact = null;
                                this.leftPanel = null;
                                if (this.contacts2.getItem(this.contacts2.getSelectedIndex()).type == 1)
                                    this.lastContact = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                                this.setState(0);
                                this.showTextBox("الرسالة القصيرة", "", 160, 0, 1);
                            } else {
                                alertShown = true;
                                counter = 23;
                                this.confirmDialog = new MenuForm(this, 22, "معلومات", this.getState());
                                this.confirmDialog.setText("You need to activate your account first.");
                                this.setState(22);
                                this.repaint();
                            }
                        } else if (label.compareTo("الضبط") == 0) {
                            this.setState(3);
                            this.settingsMenu.refresh();
                            // Item 3 of the settings menu shows the connection mode now in use.
                            this.settingsMenu.setItem(3, -1, "Current Conn.", (byte) 2, Main.connectionMode == Main.httpMode ? "HTTP" : "TCP", -1, null);
                            this.repaint();
                        }
                        else if (label.compareTo("انقلة الى المجموعة") == 0) {
                            this.lastContact = this.contacts2.getItem(this.contacts2.getSelectedIndex());
                            this.showContactPicker("Add to Group", this.getState());  // move to group
                            this.setState(8);
                            this.repaint();
                        }
                        else if (label.compareTo("الحضور العام") == 0) {
                            this.currentMenu = new MenuForm(this, 9, "حالة التواجد", 0);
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
                            // The toggle reads the stored flag, flips it, then reads it back for
                            // the displayed value. The emoticon setting below does the same with
                            // flag 11.
                            this.saveFlag(1, this.readFlag(1) == 1 ? 0 : 1);
                            this.settingsMenu.setItem(0, -1, "خزن الباسوورد", (byte) 1, this.readFlag(1) == 1 ? "ON" : "OFF", -1, null);
                            this.setState(3);
                            this.repaint();
                        }
                        else if (label.compareTo("الصوت") == 0) {
                            this.saveFlag(2, this.readFlag(2) == 1 ? 0 : 1);
                            this.settingsMenu.setItem(1, -1, "الصوت", (byte) 1, this.readFlag(2) == 1 ? "ON" : "OFF", -1, null);
                            this.setState(3);
                            this.repaint();
                        }
                        else if (label.compareTo("الابتسامات") == 0) {
                            currentScreenId2 = currentScreenId2 == 1 ? 0 : 1;
                            this.saveFlag(11, currentScreenId2);
                            this.settingsMenu.setItem(4, -1, "الابتسامات", (byte) 1, currentScreenId2 == 1 ? "ON" : "OFF", -1, null);
                            this.setState(3);
                            this.repaint();
                        }
                        else if (label.compareTo("الذاكرة الوسيطة") == 0) {
                            this.showChatWindow("الذاكرة الوسيطة", this.getState(), "جاري الطلب. .  .");
                            loggedIn = true;
                            this.repaint();
                        }
                        else if (label.compareTo("حسابي الشخصي") == 0) {
                            if (avatarUrl == null) {
                                this.showChatWindow("حسابي الشخصي", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 4, null);
                            } else {
                                this.startLogin(avatarUrl, null, 48);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("بروفايلي الشخصي") == 0) {
                            if (groupName == null) {
                                this.showChatWindow("بروفايلي الشخصي", this.getState(), "Retrieving Info...");
                                this.connection.requestPage((byte) 3, null);
                            } else {
                                this.startLogin(groupName, null, 48);
                                this.repaint();
                            }
                        }
                        else if (label.compareTo("Remove IM") == 0) {
                            counter = 30;
                            this.confirmDialog = new MenuForm(this, 22, "Remove IM", 24);
                            this.confirmDialog.setText(new StringBuffer("Removing ").append(this.getServiceName()).append(" IM will remove all ").append(this.getServiceName()).append(" contacts as well as your login details for that messenger.").toString());
                            this.setState(22);
                            this.repaint();
                        }
                        else if (label.compareTo("قائمة الممنوعين") == 0) {
                            this.showChatWindow("قائمة الممنوعين", this.getState(), "Retrieving...");
                            this.connection.requestBlockList();
                        }
                        else if (label.compareTo("ضبط الكاميرا") == 0 || label.compareTo("إعادة إختبار آلة تصوير") == 0) {
                            // The retest option clears flag 9 so the camera setup always runs
                            // again. When flag 9 is 0, the setup progress starts at loadingStep 1,
                            // shown as "10%".
                            if (label.compareTo("إعادة إختبار آلة تصوير") == 0)
                                this.saveFlag(9, 0);
                            loadingStep = 1;
                            if (this.readFlag(9) == 0) {
                                busy2 = true;
                                this.currentMenu = new MenuForm(this, 40, "ضبط الكاميرا", 3);
                                this.currentMenu.setText(new StringBuffer("برجاء الانتظار . . .").append(loadingStep * 10).append("%").toString());
                                this.setState(40);
                                // Wakes any thread waiting on this canvas's monitor so it picks up
                                // the camera setup. The lock is required by notify.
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
                this.chatController.cancelSelection();
                busy = false;
                this.repaint();
            }
        } else if (command == cmdCancel) {                      // open the chat text box
            counter = 7;
            this.setState(0);
            // A new text box is built each time, so no command or text from another flow carries
            // over. The room close command is added only for chat types 2 and 3.
            this.inputBox = new TextBox("", "", 320, 0);
            this.inputBox.addCommand(this.cancelCommand);
            this.inputBox.addCommand(this.backCommand2);
            this.inputBox.addCommand(this.cmdExit);
            if (this.menuController.getChat(this.menuController.getSelectedIndex()).getChatType() == 2 || this.menuController.getChat(this.menuController.getSelectedIndex()).getChatType() == 3)
                this.inputBox.addCommand(this.cmdClose);
            this.inputBox.setCommandListener(this);
            this.inputBox.setTitle("كتابة الرسالة");
            this.display.setCurrent(this.inputBox);
            this.cmdDefault = cancelCommand;
        } else if (command != cmdSelect && command != this.cancelCommand) {
            if (command == cmdAdd) {
                if (currentScreenId == 3) {
                    // Finishes adding by mobile number after the group picker. The display name is
                    // still in the text box and the number is in tempText.
                    if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Mobile Number")) {
                        this.showChatWindow("أضف اتصال", 8, "جاري الطلب. .  .");
                        this.connection.addContact(this.inputBox.getString(), tempText, null, null, null, null, null, this.contactMenu.getValue(this.contactMenu.getSelectedIndex()), false);
                    }
                } else if (currentScreenId == 10) {
                    this.showChatWindow("انقلة الى المجموعة", 8, "جاري الطلب. .  .");
                    this.connection.moveContact(this.lastContact.id, this.contactMenu.getValue(this.contactMenu.getSelectedIndex()));
                } else if (currentScreenId == 4) {
                    this.showChatWindow("أضف اتصال", 0, "جاري الطلب. .  .");
                    // Finishes adding the contact after the group picker, using the username and
                    // publish choice stashed in tempText and alertShown.
                    this.connection.addContact(null, null, tempText, null, null, null, null, this.contactMenu.getValue(this.contactMenu.getSelectedIndex()), alertShown);
                } else if (currentScreenId == 8) {
                    // Finishes accepting the pending request after the group picker, using the
                    // options stashed when the request form was confirmed.
                    String[] request = (String[]) this.pendingRequests.firstElement();
                    this.showChatWindow("Accept Contact", 0, "جاري الطلب. .  .");
                    this.connection.acceptContact(request[0], alertShown, hasIcon, this.contactMenu.getValue(this.contactMenu.getSelectedIndex()));
                }
            } else if (command == addEditCommand) {
                // counter 50 is the default for fields edited from a form. The screen checks below
                // replace it where a screen needs its own OK handling.
                counter = 50;
                switch (currentScreenId) {
                    case 4:
                    case 9:
                    case 15:
                    case 22:
                    case 30:
                        // Only text (type 0) and password (type 1) fields open the text box.
                        // Checkboxes (type 6) toggle in place, and any other type does nothing.
                        if (this.currentChat.getFieldType(this.currentChat.getSelectedIndex()) != 0 && this.currentChat.getFieldType(this.currentChat.getSelectedIndex()) != 1) {
                            if (this.currentChat.getFieldType(this.currentChat.getSelectedIndex()) == 6) {
                                this.currentChat.setChecked(this.currentChat.getSelectedIndex(), !this.currentChat.isChecked(this.currentChat.getSelectedIndex()));
                                this.repaint();
                            }
                            break;
                        }
                        if (currentScreenId == 9) {
                            counter = 11;
                        } else if (currentScreenId == 15) {
                            counter = 9;
                        } else if (currentScreenId == 22) {
                            counter = 25;
                        }
                        // 65536: password input constraint
                        this.showTextBox(this.currentChat.getLabel(this.currentChat.getSelectedIndex()), this.currentChat.getValue(this.currentChat.getSelectedIndex()) != null ? this.currentChat.getValue(this.currentChat.getSelectedIndex()) : "", 320,
                                this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Mobile Number") ? 3
                                : this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Password") && currentScreenId != 30 ? 65536 : 0, counter);
                        break;
                    case 8:
                        this.secondaryScreen.setChecked(this.secondaryScreen.getSelectedIndex(), !this.secondaryScreen.isChecked(this.secondaryScreen.getSelectedIndex()));
                        this.repaint();
                        break;
                    default:
                        {
                            counter = 27;
                            // Numeric-only input (2) applies to the Port field of screen 13. The
                            // phone constraint (3) applies to the number screens 17, 40 and 14,
                            // and to the Mobile Number field of screen 23.
                            int constraints = 0;
                            if (currentScreenId == 23) {
                                if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Mobile Number")) {
                                    constraints = 3;
                                }
                            } else if (currentScreenId == 17) {
                                counter = 6;
                                constraints = 3;
                            } else if (currentScreenId == 40) {
                                counter = 15;
                                constraints = 3;
                            } else if (currentScreenId == 14) {
                                counter = 24;
                                constraints = 3;
                            } else if (currentScreenId == 13 && this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Port")) {
                                constraints = 2;
                            }
                            this.showTextBox(this.currentChat.getLabel(this.currentChat.getSelectedIndex()), this.currentChat.getValue(this.currentChat.getSelectedIndex()) != null ? this.currentChat.getValue(this.currentChat.getSelectedIndex()) : "", 320, constraints, counter);
                            break;
                        }
                }
            } else if (command == cmdHelp) {
                // Screens 15, 42 and 49 quit the app directly. Every other screen first sends
                // logout command 300.
                if (currentScreenId != 15 && currentScreenId != 42 && currentScreenId != 49) {
                    this.showChatWindow("Logout", 0, "Logging Out...");
                    this.connection.sendCommand((short) 300);
                } else {
                    this.mainApp.quit();
                }
            }
        } else if (this.commandState > 0) {
            // OK on a confirmation is routed by the counter set when it was opened.
            switch (counter) {
                case 12:
                case 16:
                    this.setState(0);
                    if (counter == 12)
                        currentScreenId = 15;
                    break;
                case 14:
                    announcementText = null;
                    this.setState(0);
                    counter = 0;
                    this.handleLoginStep(3);
                    break;
                case 15:
                    if (hasInputText()) {
                        this.trimInputBox();
                        this.showChatWindow("Resend Code", 0, "Requesting Authentication Code...");
                        this.connection.sendRequest((short) 205, this.inputBox.getString());
                    }
                    return;
                case 18:
                    // alertShown decides whether the login sequence continues or the activation
                    // prompt is simply dismissed to the contact list.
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
                    this.showChatWindow("حذف الاتصال", 0, "جاري الطلب. .  .");
                    // Delete contact and delete group return without repainting, leaving the
                    // progress window that was just shown.
                    this.connection.sendIdRequest((short) 406, this.lastContact.id);
                    return;
                case 22:                                                // delete group
                    this.showChatWindow("حذف المجموعة", 0, "جاري الطلب. .  .");
                    this.connection.sendIdRequest((short) 409, this.leftPanel.groupId);
                    return;
                case 23:
                    currentScreenId = 41;
                    this.setState(0);
                    break;
                case 29:
                    this.showChatWindow("اتصل الان", 0, "جاري تنفيذ الأمر المطلوب . . .");
                    this.connection.placeCall(tempText, lastMessage, 0);
                    break;
                case 30:                                                // remove IM account
                    // Removing an IM sends the same username and password field ids as setup, but
                    // with empty strings. connectPhase 3 tells the response side this is a
                    // removal.
                    this.connectPhase = 3;
                    if (this.chatWindow2 == null) {
                        // The settings holder is created once and reused, so setup and removal add
                        // their fields to the same object.
                        this.chatWindow2 = new ChatRoom((short) 906);
                    }
                    if (this.networkType == 85) {
                        this.showChatWindow("Remove IM", this.getState(), "Remove MSN...");
                        this.chatWindow2.addField(new ProfileField((short) 15, ""));
                        this.chatWindow2.addField(new ProfileField((short) 16, ""));
                    } else if (this.networkType == 86) {
                        this.showChatWindow("Remove IM", this.getState(), "Remove YAHOO...");
                        this.chatWindow2.addField(new ProfileField((short) 18, ""));
                        this.chatWindow2.addField(new ProfileField((short) 19, ""));
                    } else if (this.networkType == 88) {
                        this.showChatWindow("Remove IM", this.getState(), "Remove AIM...");
                        this.chatWindow2.addField(new ProfileField((short) 21, ""));
                        this.chatWindow2.addField(new ProfileField((short) 22, ""));
                    } else if (this.networkType == 87) {
                        this.showChatWindow("Remove IM", this.getState(), "Remove GTalk...");
                        this.chatWindow2.addField(new ProfileField((short) 24, ""));
                        this.chatWindow2.addField(new ProfileField((short) 25, ""));
                    }
                    this.connection.saveImSettings();
                    break;
                case 35:                                                // block user from chatting
                    this.showChatWindow("امنعه من المحادثة معك", 29, "جاري الطلب. .  .");
                    this.connection.setBlocked(this.menuController.getChat(this.menuController.getSelectedIndex()).getUsername(), true);
                    break;
                case 38:
                    if (hasInputText()) {
                        // A username typed for a new chat is lowercased and opened as a temporary
                        // contact with protocol 1.
                        cachedItem = new Contact(this.inputBox.getString().toLowerCase(), 1, 1, 0);
                        cachedItem.setProperty(57, this.inputBox.getString().toLowerCase());
                        this.menuController.openChat(cachedItem, 1, 1);
                        this.display.setCurrent(this);
                    }
                    break;
                case 43:
                    this.setState(this.announcementForm.getParentState());
                    break;
                case 46:
                    this.setState(0);
                    // The overlay is closed first, then this handler runs again with cmdSelect so
                    // the screen below handles the selection.
                    this.commandAction(this.cmdSelect, this);
                    break;
                default:
                    break;
            }
            this.repaint();
        } else if (this.display.getCurrent() == this.inputBox) {
            switch (counter) {
                case 0:
                case 8:
                case 10:
                    if (hasInputText()) {
                        if (counter == 0) {
                            this.showChatWindow("أضف مجموعة", 0, "جاري الطلب. .  .");
                            this.connection.addGroup(this.inputBox.getString());
                        } else if (counter == 10) {
                            this.showChatWindow("Update", 0, "جاري الطلب. .  .");
                            this.connection.renameGroup(this.inputBox.getString(), this.leftPanel.groupId);
                        } else if (counter == 8) {
                            this.showChatWindow("ارسل ايميل", 0, "جاري الطلب. .  .");
                            this.connection.sendMessage((short) 9, this.lastContact.username, this.lastContact.id, this.inputBox.getString(), null, (short) 1);
                        }
                    }
                    return;
                case 1:
                    // The SMS text is kept in tempText while the same text box asks for the
                    // number. The number box is prefilled with the contact's mobile number when
                    // one is known.
                    tempText = this.inputBox.getString();     // store the SMS text
                    this.showTextBox("Mobile Number", this.lastContact != null && this.lastContact.mobileNumber != null ? this.lastContact.mobileNumber : "", 320, 3, 2);
                    return;
                case 2:
                    if (hasInputText()) {
                        this.trimInputBox();
                        this.showChatWindow("SMS", 0, "جاري ارسال الرسالة القصيرة . . . ");
                        // The typed number becomes the recipient and the stored SMS text becomes
                        // the body.
                        this.connection.sendMessage((short) 2, this.inputBox.getString(), -1, tempText, null, (short) 1);      // send sms
                    }
                    return;
                case 4:
                    if (hasInputText()) {
                        this.trimInputBox();
                        // The mobile number is kept in tempText while the display name is asked
                        // next, under counter 5.
                        tempText = this.inputBox.getString();
                        this.showTextBox("Display Name", "", 320, 0, 5);
                    }
                    return;
                case 5:
                    // A picker is shown only for more than one group. With a single group the
                    // contact is added at once, using the display name just typed and the mobile
                    // number kept in tempText.
                    if (this.showContactPicker("Add to Group", this.getState()) > 1) {
                        this.setState(8);
                        break;
                    }
                    this.showChatWindow("أضف اتصال", 0, "جاري الطلب. .  .");
                    this.connection.addContact(this.inputBox.getString(), tempText, null, null, null, null, null, this.contactMenu.getValue(0), false);
                    return;
                case 6:
                case 9:
                case 11:
                case 15:
                case 24:
                case 25:
                case 27:
                    // Username fields are lowercased but not trimmed, and all other fields are
                    // trimmed. A field titled "Username" must keep that exact title for this rule
                    // to apply.
                    if (this.inputBox.getTitle().equals("Username")) {
                        this.currentChat.setValue(this.currentChat.getSelectedIndex(), this.inputBox.getString().toLowerCase());
                        break;
                    }
                    this.trimInputBox();
                    this.currentChat.setValue(this.currentChat.getSelectedIndex(), this.inputBox.getString());
                    break;
                case 7:                                                 // send chat message
                    {
                        // A message that is empty after trimming is ignored, and the return keeps
                        // the text box showing.
                        String input = this.inputBox.getString().trim();
                        if (input.length() > 0) {
                            synchronized (menuController) {
                                currentItem = menuController.getChat(this.menuController.getSelectedIndex());
                                // Lines starting with "/" are sent but not added to the local
                                // history.
                                if (!input.startsWith("/")) { // commands are not echoed
                                    currentItem.addMessage(0, UserDefaults.account[0], input, this.loginScreen.format(input), (short) 1);
                                }
                                // Routing priority: room name first, then contact id, and only
                                // then the bare username. A chat matching none of them is not
                                // sent, but screen 6 is still shown.
                                if (currentItem.getRoomName() != null) {
                                    this.connection.sendRoomMessage((short) currentItem.getImType(), currentItem.getRoomName(), input, currentItem.getChatType(), null, (short) 1);
                                } else if (currentItem.getContactId() != -1) {
                                    this.connection.sendMessage((short) currentItem.getImType(), currentItem.getRecipient(), currentItem.getContactId(), input, null, (short) 1);
                                } else if (currentItem.getUsername() != null) {
                                    this.connection.sendMessage((short) currentItem.getImType(), currentItem.getUsername(), -1, input, null, (short) 1);
                                }
                            }
                            currentScreenId = 6;
                            break;
                        }
                        return;
                    }
                case 13:
                    if (hasInputText()) {
                        this.showChatWindow("Authenticate Account", 0, "جاري الطلب. .  .");
                        this.connection.sendRequest((short) 204, this.inputBox.getString());
                    }
                    break;
                case 31:
                    if (hasInputText()) {
                        this.showChatWindow("أضف اتصال", 0, "جاري الطلب. .  .");
                        if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("MSN"))
                            this.connection.addContact(null, null, null, null, this.inputBox.getString().trim(), null, null, -1, false);
                        else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Yahoo!"))
                            this.connection.addContact(null, null, null, null, null, this.inputBox.getString().trim(), null, -1, false);
                        else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Google Talk"))
                            this.connection.addContact(null, null, null, null, null, null, this.inputBox.getString().trim(), -1, false);
                        else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("AIM"))
                            this.connection.addContact(null, null, null, this.inputBox.getString().trim(), null, null, null, -1, false);
                    }
                    return;
                case 47:
                    this.chatController.submitText(this.inputBox.getString());
                    break;
                case 50:
                    // The two username fields are stored lowercased, and every other field as
                    // typed. No field is trimmed here.
                    if (!currentChat.getLabel(currentChat.getSelectedIndex()).equals("mig33 Username") && !currentChat.getLabel(currentChat.getSelectedIndex()).equals("Recipient username")) {
                        this.currentChat.setValue(this.currentChat.getSelectedIndex(), this.inputBox.getString());
                        break;
                    }
                    this.currentChat.setValue(this.currentChat.getSelectedIndex(), this.inputBox.getString().toLowerCase());
                    break;
                default:
                    break;
            }
            this.display.setCurrent(this);
            this.repaint();
        } else {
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
                    // A fresh error alert collects the validation message for this press. State 21
                    // shows it when validation fails.
                    this.errorAlert = new MenuForm(this, 21, "خطأ", 0);
                    if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).compareTo("مساعده؟") == 0) {
                        if (currentScreenId == 17) {
                            this.showChatWindow("اتصل الان", 0, "Retrieving help...");
                            this.connection.requestHelp(4);
                        } else if (currentScreenId == 30) {
                            this.showChatWindow("Registration", 0, "Retrieving help...");
                            this.connection.requestHelp(5);
                        } else if (currentScreenId == 11) {
                            this.showChatWindow("اصنع غرفة", 0, "Retrieving help...");
                            this.connection.requestHelp(2);
                        } else if (currentScreenId == 34) {
                            this.showChatWindow("أبحث عن غرفة", 0, "Retrieving help...");
                            this.connection.requestHelp(1);
                        }
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("mig33")) {
                        currentScreenId = 4;
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Mobile Number") && this.currentChat.getFieldType(this.currentChat.getSelectedIndex()) == 5) {
                        this.showTextBox("Mobile Number", "", 320, 3, 4);
                        return;
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("MSN")) {
                        this.showTextBox("MSN Username", "", 320, 0, 31);
                        return;
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("AIM")) {
                        this.showTextBox("AIM Username", "", 320, 0, 31);
                        return;
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Google Talk")) {
                        this.showTextBox("Gtalk Username", "", 320, 0, 31);
                        return;
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Yahoo!") && currentScreenId == 3) {
                        this.showTextBox("Yahoo! ID", "", 320, 0, 31);
                        return;
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Connection Type")) {
                        connectionTypeSet = true;
                        currentScreenId = 42;
                        this.repaint();
                        return;
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Enter Code")) {
                        this.showTextBox("Enter Code", "", 320, 2, 13);
                        return;
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Resend Code")) {
                        currentScreenId = 40;
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Remind me later")) {
                        // Same rule as the confirmation: without the activation prompt, the login
                        // sequence moves to step 2.
                        if (!alertShown) {
                            this.handleLoginStep(2);
                        } else {
                            alertShown = false;
                            currentScreenId = 10;
                        }
                    } else if (this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("Forgot Details")) {
                        currentScreenId = 14;
                    } else if (!this.currentChat.getLabel(this.currentChat.getSelectedIndex()).equals("التسجيل")) {
                        // validate the form fields
                        validationComplete = true;
                        newsFeedEnabled = false;
                        int fieldIndex = 0;
                        // Every collected value is reset before the loop, so a field missing from
                        // this form never carries over a value from an earlier one.
                        loginUsername = password = mobileNumber = destinationNumber = okText = roomName = username = displayName = msnUser = aimUser = yahooUser = gtalkUser = serverHost = serverPort = fieldName = fieldValue = null;
                        fieldFilled = false;
                        // Validation stops at the first required field that is empty. The error
                        // alert therefore holds one message, and the values after that field stay
                        // null.
                        for (int i = 0; i < this.currentChat.size(); i++) {
                            fieldName = this.currentChat.getLabel(i);
                            fieldValue = this.currentChat.getValue(i);
                            fieldFilled = fieldValue != null && fieldValue.length() > 0;
                            if (this.currentChat.getFieldType(i) == 0) {     // text input field
                                if (fieldName.equals("Username") || fieldName.equals("Recipient username")) {
                                    if (!fieldFilled) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                    loginUsername = this.currentChat.getValue(i);
                                    if (currentScreenId == 15)
                                        username = fieldValue;
                                } else if (fieldName.equals("Display Name") || fieldName.equals("Your name")) {
                                    if (!fieldFilled) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                    displayName = fieldValue;
                                } else if (fieldName.equals("mig33 Username")) {
                                    // The username and Mobile Number fields are required
                                    // everywhere except screen 9, where they may be left empty.
                                    if (fieldFilled)
                                        username = fieldValue;
                                    else if (currentScreenId != 9) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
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
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                    password = fieldValue;
                                } else if (fieldName.equals("Mobile Number")) {
                                    if (fieldFilled)
                                        mobileNumber = fieldValue;
                                    else if (currentScreenId != 9) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                } else if (fieldName.equals("Destination Number")) {
                                    if (!fieldFilled) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                    destinationNumber = fieldValue;
                                } else if (fieldName.equals("Origin Number")) {
                                    if (!fieldFilled) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                    okText = fieldValue;
                                } else if (fieldName.equals("اسم الغرفة") || fieldName.equals("اسم غرفة جديدة")) {
                                    if (!fieldFilled) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                    roomName = fieldValue;
                                } else if (fieldName.equals("Server")) {
                                    if (!fieldFilled) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                    serverHost = fieldValue;
                                } else if (fieldName.equals("Port")) {
                                    if (!fieldFilled) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                    serverPort = fieldValue;
                                }
                            } else if (this.currentChat.getFieldType(i) == 1) {     // password field
                                if (fieldName.equals("Password")) {
                                    if (!fieldFilled) {
                                        validationComplete = false;
                                        errorAlert.addText(new StringBuffer(String.valueOf(fieldName)).append(" is required.").toString());
                                        break;
                                    }
                                    password = fieldValue;
                                    if (currentScreenId == 15)
                                        password = fieldValue.toString();
                                }
                            } else if (this.currentChat.getFieldType(i) == 6) {    // check box
                                int unusedFlag = 0;
                                // The terms checkbox is found by its value "TC" and blocks
                                // submission when unchecked. The other checkboxes are saved as
                                // flags at once, even if validation later fails.
                                if (this.currentChat.getValue(i).equals("TC")) { // terms and conditions
                                    if (!this.currentChat.isChecked(i)) {
                                        validationComplete = false;
                                        this.errorAlert.addText("You must agree to the terms and conditions.");
                                        break;
                                    }
                                } else if (this.currentChat.getValue(i).equals("أنشر رقمك"))
                                    newsFeedEnabled = this.currentChat.isChecked(i);
                                else if (this.currentChat.getValue(i).equals("خزن الباسوورد")) {
                                    this.saveFlag(1, this.currentChat.isChecked(i) ? 1 : 0);
                                    this.settingsMenu.setItem(0, -1, "خزن الباسوورد", (byte) 1, this.readFlag(1) == 1 ? "ON" : "OFF", -1, null);
                                } else if (this.currentChat.getValue(i).equals("Sign in as Invisible"))
                                    this.saveFlag(13, this.currentChat.isChecked(i) ? 1 : 0);
                                else {
                                    // Service checkboxes map to flags by label: MSN 4, Yahoo! 5,
                                    // AIM 7, Google Talk 3. Any other label uses flag 6, and the
                                    // offline list checkbox also sets secureMode.
                                    int index;
                                    if (this.currentChat.getLabel(i).equals("MSN"))
                                        index = 4;
                                    else if (this.currentChat.getLabel(i).equals("Yahoo!"))
                                        index = 5;
                                    else if (this.currentChat.getLabel(i).equals("AIM"))
                                        index = 7;
                                    else if (this.currentChat.getLabel(i).equals("Google Talk"))
                                        index = 3;
                                    else
                                        index = 6;
                                    this.saveFlag(index, this.currentChat.isChecked(i) ? 1 : 0);
                                    if (this.currentChat.getLabel(i).equals("أعرض قائمة الغير متصلين"))
                                        secureMode = this.currentChat.isChecked(i);
                                }
                            }
                        }
                        if (validationComplete) { // all checks passed
                            switch (currentScreenId) {
                                case 4:                                     // add contact
                                    // The username and the publish checkbox are stashed in
                                    // tempText and alertShown. cmdAdd on screen 4 can then finish
                                    // the request after the group picker.
                                    tempText = username;
                                    alertShown = newsFeedEnabled;
                                    // A group picker is shown only when there is more than one
                                    // group. Otherwise the contact goes straight into the only
                                    // group, value 0 of the picker.
                                    if (this.showContactPicker("Add to Group", this.getState()) > 1) {
                                        this.setState(8);
                                        this.repaint();
                                        break;
                                    }
                                    this.showChatWindow("أضف اتصال", 0, "جاري الطلب. .  .");
                                    this.connection.addContact(null, null, username, null, null, null, null, this.contactMenu.getValue(0), newsFeedEnabled);
                                    break;
                                case 9:                                     // edit details
                                    this.showChatWindow("تحديث التفاصيل", 0, "جاري الطلب. .  .");
                                    this.connection.updateContact(displayName, mobileNumber, username, msnUser, yahooUser, aimUser, gtalkUser, this.lastContact.id, this.lastContact.groupId);
                                    break;
                                case 11:                                    // create chat room
                                    this.showChatWindow("اصنع غرفة", 0, "جاري الطلب. .  .");
                                    this.connection.sendRequest((short) 705, roomName);
                                    break;
                                case 13:                                    // custom server
                                    // A custom server always switches to TCP before the ping
                                    // (command 2), and the new host and port take effect
                                    // immediately.
                                    Main.connectionMode = Main.tcpMode;
                                    ServerConfig.host = serverHost;
                                    ServerConfig.port = serverPort;
                                    this.showChatWindow("Ping", 0, "الاتصال الاختباري جاري التنفيذ . . . ");
                                    this.connection.sendCommand((short) 2);
                                    break;
                                case 14:                                    // forgot details
                                    this.showChatWindow("Forgot Details", 0, "Requesting Info...");
                                    this.connection.requestForgotDetails(mobileNumber);
                                    break;
                                case 15:                                    // login
                                    this.showChatWindow("Login", 0, "جاري الاتصال . . .");
                                    this.connection.login(username, password);
                                    break;
                                case 17:                                    // telephony call
                                    this.showChatWindow("اتصل الان", 0, "Retrieving Info...");
                                    this.connection.placeCall(okText, destinationNumber, 1);
                                    break;
                                case 22:                                    // IM details
                                    if (chatWindow2 == null) {
                                        this.chatWindow2 = new ChatRoom((short) 906);
                                    }
                                    // Each service's setup uses three consecutive field ids:
                                    // username, password and a zero byte. MSN uses 15 to 17,
                                    // Yahoo! 18 to 20, AIM 21 to 23 and Google Talk 24 to 26;
                                    // removal at case 30 clears the first two.
                                    if (networkType == 85) {
                                        this.showChatWindow("MSN Setup", this.getState(), "جاري الطلب. .  .");
                                        this.chatWindow2.addField(new ProfileField((short) 15, loginUsername));
                                        this.chatWindow2.addField(new ProfileField((short) 16, password));
                                        this.chatWindow2.addField(new ProfileField((short) 17, (byte) 0));
                                    } else if (networkType == 86) {
                                        this.showChatWindow("Yahoo! Setup", this.getState(), "جاري الطلب. .  .");
                                        this.chatWindow2.addField(new ProfileField((short) 18, loginUsername));
                                        this.chatWindow2.addField(new ProfileField((short) 19, password));
                                        this.chatWindow2.addField(new ProfileField((short) 20, (byte) 0));
                                    } else if (networkType == 87) {
                                        this.showChatWindow("Gtalk Setup", this.getState(), "جاري الطلب. .  .");
                                        this.chatWindow2.addField(new ProfileField((short) 24, loginUsername));
                                        this.chatWindow2.addField(new ProfileField((short) 25, password));
                                        this.chatWindow2.addField(new ProfileField((short) 26, (byte) 0));
                                    } else if (networkType == 88) {
                                        this.showChatWindow("AIM Setup", this.getState(), "جاري الطلب. .  .");
                                        this.chatWindow2.addField(new ProfileField((short) 21, loginUsername));
                                        this.chatWindow2.addField(new ProfileField((short) 22, password));
                                        this.chatWindow2.addField(new ProfileField((short) 23, (byte) 0));
                                    }
                                    this.connection.saveImSettings();
                                    break;
                                case 23:                                    // invite friend
                                    this.showChatWindow("أدعو صديقا", 0, "جاري الطلب. .  .");
                                    this.connection.inviteFriend(mobileNumber, displayName);
                                    break;
                                case 30:                                    // registration
                                    this.showChatWindow("Registration", 0, "Registering User...");
                                    this.connection.register(loginUsername, password, mobileNumber);
                                    break;
                                case 34:                                    // search chat rooms
                                    this.currentMenu = null;
                                    this.chatText = roomName;
                                    this.showChatWindow("أبحث عن غرفة", 0, "Retrieving Info...");
                                    this.connection.requestChatRooms(roomName, -1, null);
                                    break;
                                case 40:                                    // resend code
                                    this.showChatWindow("Resend Code", 0, "جاري الطلب. .  .");
                                    this.connection.sendRequest((short) 205, mobileNumber);
                                    break;
                                default:
                                    break;
                            }
                        } else
                            this.setState(21);
                    } else {
                        currentScreenId = 30;
                    }
                    this.repaint();
                    break;
                case 8:                                                 // contact request
                    // Both accept options start as true, and each checkbox left unchecked turns
                    // its option off. The values are stashed in alertShown and hasIcon so cmdAdd
                    // on screen 8 can finish after the group picker.
                    if (secondaryScreen.getLabel(secondaryScreen.getSelectedIndex()).equals("Allow")) {
                        int unusedIndex = 0;
                        alertShown = true;
                        hasIcon = true;
                        for (int i = 0; i < this.secondaryScreen.size(); i++)
                            if (this.secondaryScreen.getFieldType(i) == 6) {
                                if (this.secondaryScreen.getValue(i).equals("أضفه الى قائمة الاتصال")) {
                                    if (!this.secondaryScreen.isChecked(i))
                                        alertShown = false;
                                } else if (this.secondaryScreen.getValue(i).equals("أنشر رقمك") && !this.secondaryScreen.isChecked(i)) {
                                    hasIcon = false;
                                }
                            }
                        if (this.showContactPicker("Add to Group", this.getState()) > 1) {
                            this.setState(8);
                            this.display.setCurrent(this);
                            this.repaint();
                        } else {
                            this.showChatWindow("Accept Contact", 0, "جاري الطلب. .  .");
                            synchronized (this.pendingRequests) {
                                // Requests are answered oldest first: element 0 of pendingRequests
                                // is always the one on screen, and field 0 is the value sent with
                                // the answer.
                                acceptedRequest = (String[]) this.pendingRequests.firstElement();
                                this.connection.acceptContact(acceptedRequest[0], alertShown, hasIcon, this.contactMenu.getValue(0));
                            }
                        }
                    } else if (secondaryScreen.getLabel(secondaryScreen.getSelectedIndex()).equals("Reject")) {
                        this.showChatWindow("طلب الاتصال", 0, "جاري الطلب. .  .");
                        synchronized (this.pendingRequests) {
                            String[] request = (String[]) this.pendingRequests.firstElement();
                            this.connection.sendRequest((short) 414, request[0]);
                        }
                    }
                    else if (secondaryScreen.getLabel(secondaryScreen.getSelectedIndex()).equals("View User")) {
                        synchronized (this.pendingRequests) {
                            // Field 1 of a pending request is a link that opens the requesting
                            // user's page.
                            this.startLogin(((String[]) pendingRequests.firstElement())[1], null, 48);
                        }
                        this.repaint();
                    }
                    break;
                case 42:                                                // connection settings
                    // The connection settings screen saves only the HTTP choice to flag 10.
                    // Choosing TCP changes the mode for this run without storing it.
                    if (currentChat.getLabel(currentChat.getSelectedIndex()).equals("اللائحة")) {
                        currentScreenId = 13;
                        this.repaint();
                        return;
                    }
                    if (currentChat.getLabel(currentChat.getSelectedIndex()).equals("HTTP")) {
                        Main.connectionMode = Main.httpMode;
                        this.saveFlag(10, Main.connectionMode);
                    } else
                        Main.connectionMode = Main.tcpMode;
                    this.showChatWindow("Connection", 0, "جاري الاتصال . . .");
                    this.connection.sendCommand((short) 2);
                    break;
                case 43:
                    if (currentChat.getLabel(currentChat.getSelectedIndex()).equals("Login")) {
                        currentScreenId = 15;
                    } else if (currentChat.getLabel(currentChat.getSelectedIndex()).equals("Registration")) {
                        currentScreenId = 30;
                    }
                    this.repaint();
                    break;
                case 44:
                case 46:
                case 48:                                                // chat window
                    // The chat window's selected action is an array whose first element is its
                    // kind. "0" and "1" open the link in element 1 (with element 2), "2" sends
                    // element 1 as message type 5, "4" hands element 1 to the platform, and any
                    // other kind offers a photo upload.
                    keyNames = this.chatController.getSelectedAction();
                    if (keyNames != null) {
                        if (keyNames[0].equals("2")) {
                            synchronized (this.menuController) {
                                currentItem = this.menuController.getChat(this.menuController.getSelectedIndex());
                                currentItem.addMessage(0, UserDefaults.account[0], "جاري ارسال الصورة . . . ", null, (short) 1);
                                if (currentItem.getContactId() != -1) {
                                    this.connection.sendMessage((short) currentItem.getImType(), currentItem.getRecipient(), currentItem.getContactId(), keyNames[1], null, (short) 5);
                                } else if (currentItem.getRoomName() != null) {
                                    this.connection.sendRoomMessage((short) currentItem.getImType(), currentItem.getRoomName(), keyNames[1], currentItem.getChatType(), null, (short) 5);
                                }
                            }
                            currentScreenId = 6;
                        } else if (!keyNames[0].equals("0") && !keyNames[0].equals("1")) {
                            if (keyNames[0].equals("4")) {
                                try {
                                    // The app quits right after handing the address to the
                                    // platform. If the handoff throws, an error is shown and the
                                    // app keeps running.
                                    this.mainApp.platformRequest(keyNames[1]);         // launch native browser
                                    this.mainApp.quit();
                                } catch (Exception exception) {
                                    this.showMessageForm(new StringBuffer("Unable to invoke native browser: ").append(exception.getMessage()).toString(), counter, "خطأ", 0, currentScreenId, 21);
                                }
                            } else {    // post picture
                                this.currentMenu = new MenuForm(this, 28, "Upload Photos", this.getState());
                                counter = 26;
                                this.currentMenu.addItem(-1, "من الكاميرا", DrawUtil.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
                                this.currentMenu.addItem(-1, "من الذاكرة", DrawUtil.isFileAccessSupported() ? (byte) 1 : (byte) 2, null, -1);
                                this.setState(28);
                            }
                        } else {
                            this.startLogin(keyNames[1], keyNames[2], 48);
                        }
                    }
                    this.repaint();
                    break;
                case 45:                                                // photo taken or chosen
                case 47:
                    // At the browser's top level, select opens the highlighted entry instead of
                    // sending.
                    if (currentScreenId == 47 && this.listController.level == 0) {
                        this.listController.openSelected();
                        break;
                    }
                    // A photo bound for the chat is sent as message type 2 with the camera image
                    // or the file data, depending on which screen produced it. It goes by contact
                    // id when the chat has one, otherwise by room name.
                    if (counter == -1) {
                        synchronized (this.menuController) {
                            currentItem = this.menuController.getChat(this.menuController.getSelectedIndex());
                            currentItem.addMessage(0, UserDefaults.account[0], "جاري ارسال الصورة . . . ", null, (short) 1);
                            if (currentItem.getContactId() != -1) {
                                this.connection.sendMessage((short) currentItem.getImType(), currentItem.getRecipient(), currentItem.getContactId(), "جاري ارسال الصورة . . . ", currentScreenId == 45 ? cameraCanvas.imageData : this.listController.fileData, (short) 2);
                            } else if (currentItem.getRoomName() != null) {
                                this.connection.sendRoomMessage((short) currentItem.getImType(), currentItem.getRoomName(), null, currentItem.getChatType(), currentScreenId == 45 ? cameraCanvas.imageData : this.listController.fileData, (short) 2);
                            }
                        }
                        currentScreenId = 6;
                    }
                    else if (counter == 26) {
                        // For an upload, the service is taken from the chat window's selected
                        // action, with "3" folded into 1: "3" gives 1 and "5" gives 5. Without a
                        // chat controller it stays 1. A null selection returns without uploading.
                        short service = 1;
                        if (this.chatController != null) { // service selected previously
                            String[] keys = this.chatController.getSelectedAction();
                            if (keys == null)
                                return;
                            // keys[0] must be a number here; a kind that is not a number would
                            // throw.
                            service = Short.parseShort(keys[0]);
                            if (service == 3)
                                service = 1;
                        }
                        this.showChatWindow("Upload Photos", 0, "جاري الطلب. .  .");
                        this.connection.uploadPhoto((short) 1, currentScreenId == 45 ? cameraCanvas.imageData : this.listController.fileData, service);
                        currentScreenId = 48;
                        // After the upload request, counter goes back to -1, so a later photo from
                        // these screens is sent into the chat unless the upload path sets 26
                        // again.
                        counter = -1;
                    }
                    this.repaint();
                    break;
                case 49:
                    this.currentChat = new FormScreen("mig33", 42, null);
                    currentScreenId = 42;
                    this.repaint();
                    break;
                default:
                    break;
            }
        }
    }
}
