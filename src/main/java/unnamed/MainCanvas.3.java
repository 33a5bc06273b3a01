package unnamed;

import com.projectgoth.Roshan.Main;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends Canvas implements CommandListener, Runnable {

    public static int screenWidth, fontWidth, headerHeight, bandHeight;
    
    public Vector pendingRequests = new Vector();
    
    public MenuController menuController = null;
    public HintView contacts2 = null;
    
    private UserDefaults connection = null;
    public FormScreen currentChat = null;
    public FormScreen secondaryScreen = null;
    public LoginScreen loginScreen = null;
    
    public Contact leftPanel;
    public Contact lastContact;
    public Vector chatRooms = new Vector();
    
    public static boolean blinkEnabled = false;
    public static boolean autoReconnect = true;
    public static boolean busy2 = false;
    public static int menuLevel = 1;
    public int networkType = 1;
    public static String originNumber;
    public static boolean accountActivated = false;
    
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
    
    public int connectPhase = 0;
    
    public static Vector contacts = new Vector();
    public static Vector chatRoomItems = new Vector();
    public static Vector onlineContacts = new Vector();
    public static Vector awayContacts = new Vector();
    public static Vector buddies = new Vector();
    public static Vector busyContacts = new Vector();
    public static Vector blockedUsers = new Vector();
    public static int counter = 0;
    
    private TextBox inputBox;
    public Display display;
    private static boolean alertShown = false;
    public static int currentScreenId;
    public static String email = null;
    
    public static RecordStore recordStore = null;
    private static SettingsStore currentItem = null;
    private static RecordEnumeration recordEnum = null;
    
    // Menus
    public MenuForm contactMenu;
    public MenuForm currentMenu;
    public MenuForm chatWindow = null;
    public MenuForm errorAlert = null;
    public MenuForm announcementForm = null;
    
    // Save/Load camera settings
    public static void saveSnapshotFlag(int mode, int value) {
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
            byte[] data = new StringBuffer().append(value).toString().getBytes();
            // The first save adds the record, which becomes record 1 in a fresh store; later saves
            // overwrite record 1.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) { }
        finally { closeStore(recordStore); }
    }
    
    /**
     * Returns the stored flag, or 0 if the store is empty, the mode is out of range or the text
     * does not parse. An empty store is seeded with "0", so a size never tried reads as 0.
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
            byte[] data = (byte[]) null;
            if (recordStore.getNumRecords() == 0) {
                data = new StringBuffer().append(value).toString().getBytes();
                recordStore.addRecord(data, 0, data.length);
            } else {
                data = recordStore.getRecord(1);
                value = Integer.parseInt(new String(data));
            }
        } catch (Exception e) { }
        finally { closeStore(recordStore); }
        return value;
    }
    
    // Camera capture
    public boolean captureSnapshot(int mode) {
        Player player = null;
        String url = null;
        try {
            // The three listed models open the image locator; every other model opens the video
            // locator.
            if (deviceModel.indexOf("Nokia5300") == -1 && 
                deviceModel.indexOf("Nokia6233") == -1 && 
                deviceModel.indexOf("Nokia6085") == -1) {
                player = Manager.createPlayer("capture://video");
            } else {
                player = Manager.createPlayer("capture://image");
            }
            player.realize();
            
            VideoControl vc = (VideoControl)((Controllable)player).getControl("VideoControl");
            // Mode 0 is VideoControl.USE_GUI_PRIMITIVE.
            vc.initDisplayMode(0, (Object)null);
            
            // The display size is set only in camera size mode 1, and one listed model uses
            // 116x108.
            if (cameraSizeMode == 1) {
                if (deviceModel.indexOf("EricssonW300c") >= 0) {
                    vc.setDisplaySize(116, 108);
                } else {
                    vc.setDisplaySize(120, 160);
                }
            }
            
            player.start();
            
            switch (mode) {
                case 1: url = "&width=120&height=160"; break;
                case 2: url = "&width=240&height=320"; break;
                case 3: url = "&width=288&height=352"; break;
                case 4: url = "&width=480&height=640"; break;
                case 5: url = "&width=160&height=120"; break;
                case 6: url = "&width=320&height=240"; break;
                case 7: url = "&width=352&height=288"; break;
                case 8: url = "&width=640&height=480"; break;
            }
            
            try {
                if (url != null) {
                    // Mode 2 gives "encoding=jpeg&width=240&height=320".
                    vc.getSnapshot(new StringBuffer("encoding=jpeg").append(url).toString());
                    saveSnapshotFlag(mode, 1);
                }
            } catch (Exception e) {
                saveSnapshotFlag(mode, 0);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (player != null) {
                try { player.stop(); } catch (Exception e) { }
                player.close();
            }
            player = null;
        }
    }
    
    // Server settings
    public static String loadServerSetting(int type) {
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
     * A null value or an unknown type throws inside the try, and nothing is saved.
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
     * Accepts null, and errors on close are ignored.
     */
    public static void closeStore(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) { }
    }
    
    // Recent entries
    public void addRecentEntry(String entry) {
        recordStore = null;
        recordEnum = null;
        try {
            recordStore = RecordStore.openRecordStore("frms", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                if (entry.compareTo(new String(recordEnum.nextRecord())) == 0) return;
            }
            recordEnum.reset();
            recordStore.addRecord(entry.getBytes(), 0, entry.getBytes().length);
            if (recordStore.getNumRecords() >= 5) {
                int lastId = 0;
                // The enumeration was built before addRecord and is not kept updated, so this
                // walks only the older records. Which one is last depends on the enumeration's
                // unspecified order, since no comparator is given.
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
     * Each entry is prefixed with ';', so "a" and "b" give ";a;b". Returns an empty string when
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
                result = new StringBuffer(String.valueOf(result)).append(";").append(new String(recordEnum.nextRecord())).toString();
            }
        } catch (Exception e) { }
        finally {
            closeStore(recordStore);
            if (recordEnum != null) recordEnum.destroy();
        }
        return result;
    }
    
    // Form display
    public void showMessageForm(String text, int counterVal, String title, int opt1, int screenId, int formType) {
        counter = counterVal;
        currentScreenId = screenId;
        if (formType == 20) {
            announcementForm = new MenuForm(this, formType, title, opt1);
            announcementForm.setText(text);
        } else {
            errorAlert = new MenuForm(this, formType, title, opt1);
            errorAlert.setText(text);
        }
        setState(formType);
    }
    
    public synchronized void showChatWindow(String title, int opt, String text) {
        setState(23);
        chatWindow = new MenuForm(this, 23, title, opt);
        chatWindow.setText(text);
        display.setCurrent(this);
        chatWindow.activate();
    }
    
    // Account menu
    public synchronized void showAccountMenu() {
        int selectedIndex = 0;
        
        if (networkType == 85) {
            if (hideOffline) selectedIndex = 1;
        } else if (networkType == 86) {
            if (sortByName) selectedIndex = 1;
        } else if (networkType == 87) {
            if (debugMode) selectedIndex = 1;
        } else if (networkType == 88) {
            if (aimConnected) selectedIndex = 1;
        }
        
        currentMenu = new MenuForm(this, 24, this.getServiceName(), this.getState());
        currentMenu.addItem(-1, "Sign In", (byte)1, null, -1);
        currentMenu.addItem(-1, "Sign Out", (byte)1, null, -1);
        currentMenu.addItem(-1, null, (byte)1, null, -1);
        currentMenu.addItem(-1, "Add/Edit IM", (byte)1, null, -1);
        currentMenu.addItem(-1, "Remove IM", selectedIndex != 0 ? (byte)1 : (byte)2, null, -1);
        setState(24);
    }
    
    /**
     * Item values 85..88 are the networkType codes used by the login and connect code.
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
        int currentSetting = this.readFlag(8);
        currentMenu = new MenuForm(this, 36, "ضبط الكاميرا", 3);
        currentMenu.addItem(-1, "تقصير آلة تصوير", (byte)1, (currentSetting == 0) ? "*" : null, 0);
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
        if (step == 0 && readFlag(10) == Main.tcpConnection && Main.connectionType == Main.httpConnection) {
            showMessageForm("Your current connection is connected through HTTP instead of TCP.", 20, "معلومات", 0, currentScreenId, 20);
        } else if (step <= 1 && !accountActivated) {
            currentScreenId = 41;
            alertShown = false;
        } else if (step <= 2 && (announcementText != null || email != null)) {
            if (announcementFormat == 1) {
                showMessageForm(announcementText, 14, "Announcement", 0, currentScreenId, 20);
            } else {
                // A non-1 format skips the form and starts a login with email instead.
                counter = 14;
                startLogin(email, null, 48);
            }
        } else if (step <= 3) {
            // Networks are checked in the order 85, 86, 87, 88. The first one whose flag is 1 and
            // whose state flag is still false goes to screen 22. If none qualifies, connecting
            // starts from 85.
            networkType = 85;
            connectPhase = 0;
            setState(0);
            if (readFlag(4) == 1 && !hideOffline) {
                currentScreenId = 22;
                currentChat = null;
                networkType = 85;
            } else if (readFlag(5) == 1 && !sortByName) {
                currentScreenId = 22;
                currentChat = null;
                networkType = 86;
            } else if (readFlag(3) == 1 && !debugMode) {
                currentScreenId = 22;
                currentChat = null;
                networkType = 87;
            } else if (readFlag(7) == 1 && !aimConnected) {
                currentScreenId = 22;
                currentChat = null;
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
     * Each branch also admits every smaller networkType, so a call starting at 86 skips MSN (which
     * needs exactly 85) and tries Yahoo!, Google Talk and AIM in that order. Flags 4, 5, 3 and 7
     * enable networks 85, 86, 87 and 88. With none enabled, the code sets connectPhase to 4 and
     * shows screen 10.
     */
    public synchronized void connectToService() {
        if (readFlag(4) == 1 && networkType == 85) {
            showChatWindow("اتصل", 0, "Connecting to MSN");
            connection.sendCommand((short)206, 2, 1, secureMode);
        } else if (readFlag(5) == 1 && networkType <= 86) {
            showChatWindow("اتصل", 0, "Connecting to Yahoo!");
            connection.sendCommand((short)206, 4, 1, secureMode);
        } else if (readFlag(3) == 1 && networkType <= 87) {
            showChatWindow("اتصل", 0, "Connecting to Google Talk");
            connection.sendCommand((short)206, 6, 1, secureMode);
        } else if (readFlag(7) == 1 && networkType <= 88) {
            showChatWindow("اتصل", 0, "Connecting to AIM");
            connection.sendCommand((short)206, 3, 1, secureMode);
        } else {
            connectPhase = 4;
            currentScreenId = 10;
            setState(0);
        }
    }
    
    /**
     * Returns text unchanged when it fits. Otherwise it keeps the prefix up to the first one
     * reaching maxWidth minus the width of "...", then adds "...". At least one character is
     * always kept.
     */
    public static final String truncateToWidth(String text, int maxWidth, Graphics g) {
        if (g.getFont().stringWidth(text) <= maxWidth) return text;
        int i;
        for (i = 1; i < text.length() && g.getFont().stringWidth(text.substring(0, i)) < 
            maxWidth - g.getFont().stringWidth("..."); i++) { }
        return text.substring(0, i).concat("...");
    }
    
    public void updateChatView(int x, int y) {
        menuController.update(x, y);
    }
    
    // Drops a trailing '\0' from phone number input
    private void trimInputBox() {
        if (inputBox.getConstraints() == 3 && inputBox.getString().length() > 0 && 
            inputBox.getString().charAt(inputBox.getString().length() - 1) == '\0') {
            inputBox.setString(inputBox.getString().substring(0, inputBox.getString().length() - 1));
        }
    }
    
    // Chat room list
    public void showChatRoomList() {
        loginStep = 1;
        currentMenu = new MenuForm(this, 7, "غرف الدردشة", 0);
        
        for (int i = 0; i < chatRooms.size(); i++) {
            ChatRoom chatRoom = (ChatRoom)chatRooms.elementAt(i);
            String count = "(" + chatRoom.getValue((short)4) + "/" + chatRoom.getValue((short)3) + ")";
            currentMenu.addItem(40, chatRoom.getText((short)1), (byte)1, count, -1);
        }
        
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
    
    // Contact selection
    private int showContactPicker(String title, int opt) {
        contactMenu = new MenuForm(this, 8, title, opt);
        Vector contactList = contacts2.getContacts();
        for (int i = 0; i < contactList.size(); i++) {
            contactMenu.addItem(-1, ((Contact)contactList.elementAt(i)).displayName, (byte)1, null, ((Contact)contactList.elementAt(i)).id);
        }
        return contactMenu.getItemCount();
    }
    
    // Contact menu
    private void showContactOptions() {
        Vector lastList = null;
        currentItem = menuController.getItem(menuController.getSelectedIndex());
        
        setState(29);
        currentMenu = new MenuForm(this, 29, "القائمة", 0);
        currentMenu.addItem(-1, "View User's Profile", (byte)1, null, -1);
        
        if (currentItem.getType() == 3) {
            currentMenu.addItem(-1, "الدردشة الخاصة", (byte)1, null, -1);
            currentMenu.addItem(-1, "أطرد شخصا", (byte)1, null, -1);
            currentMenu.addItem(-1, "غادر الغرفة", (byte)1, null, -1);
            lastList = contacts;
        } else if (currentItem.getType() == 2) {
            currentMenu.addItem(-1, "أضفه الى قائمة الاتصال", (byte)1, null, -1);
            currentMenu.addItem(-1, "ادعو شخصا", (byte)1, null, -1);
            currentMenu.addItem(-1, "ارسل صورة", (byte)1, null, -1);
            currentMenu.addItem(-1, "غلق المحادثة", (byte)1, null, -1);
        } else {
            if (currentItem.getContactId() == -1) currentMenu.addItem(-1, "أضفه الى قائمة الاتصال", (byte)1, null, -1);
            if (currentItem.getUserName() != null) {
                currentMenu.addItem(-1, "ادعو شخصا", (byte)1, null, -1);
                currentMenu.addItem(-1, "امنعه من المحادثة معك", (byte)1, null, -1);
            }
            currentMenu.addItem(-1, "ارسل صورة", (byte)1, null, -1);
            currentMenu.addItem(-1, "غلق المحادثة", (byte)1, null, -1);
            
            switch (currentItem.getNetwork()) {
                case 1: lastList = onlineContacts; break;
                case 4: lastList = awayContacts; break;
                case 5: lastList = busyContacts; break;
                case 6: lastList = buddies; break;
                case 8: lastList = blockedUsers; break;
            }
        }
        
        if (lastList != null) {
            for (int i = 0; i < lastList.size(); i++) {
                ListItem item = (ListItem)lastList.elementAt(i);
                currentMenu.addDataItem(-1, item.label, item.data, (byte)1, item.value);
            }
        }
        
        // Cleared so the selected item is held only while this menu is built.
        currentItem = null;
        display.setCurrent(this);
    }
    
    // Contact action handler
    private void handleContactAction() {
        // Kinds 0, 1, 3 and 4 switch to states 2, 1, 10 and 39; any other kind does nothing.
        switch (contacts2.getEntry(contacts2.getSelection()).kind) {
            case 0: setState(2); break;
            case 1: setState(1); break;
            case 3: setState(10); break;
            case 4: setState(39); break;
        }
    }
    
    /**
     * Only the first status is stored and sent; later calls are ignored while sessionStatus is
     * non-null.
     */
    public synchronized void setSessionStatus(String status) {
        if (loginScreen.sessionStatus == null) {
            loginScreen.sessionStatus = status;
            connection.sendText((short)913, status);
        }
    }
    
    public boolean hasInputText() {
        if (inputBox.getString() != null && inputBox.getString().length() > 0) {
            return true;
        }
        return false;
    }
}
