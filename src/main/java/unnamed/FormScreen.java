package unnamed;

import com.projectgoth.Roshan.Main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Item types used in this screen:
 * 0 = text field, 1 = password field, 2 = label, 4 = divider, 5 = button, 6 = option item
 */
public class FormScreen {

	// gradient end color of the buttons
	private final int colorR = 188;
	private final int colorG = 212;
	private final int colorB = 246;
	
	public static int contentTop; // top of the item content area
	public static int itemHeight; // height of a button
	public static int dividerHeight = 3; // vertical gap between items
	public static int labelLineHeight;
	public static int fieldHeight;
	public static int textLineHeight;
	public static int indent = 4; // starting x location of each item
	
	private int textWidth; // length of a line of label or option text
	private int fieldWidth;
	
	private Vector items; // containing items of the screen
	public String title; // screen title
	public int screenType;
	public int previousScreen; // the screen that was showing when this form opened help (screen 18)
	private int selectedIndex; // currently selected item
	private int scrollOffset; // the item index where scrolling starts
	private int visibleEnd; // the index of the last visible item
	private int bottomUp; // boolean (1/0) representing whether paintItemsUp is used instead of paintItemsDown
	
	/**
	 * Builds the item list for screenType, then measures the visible range from the top and picks
	 * the initial selection. Screens 12, 18, 22, 35 and 36 call methods on info, so they need it
	 * non-null.
	 */
	public FormScreen(String title, int screenType, String info /* used for putting in any dynamic info */) {
		
		// With a 176-pixel screen, textWidth is 170 and fieldWidth 150.
		textWidth = MainCanvas.screenWidth-6;
		fieldWidth = textWidth-2*10;
		items = new Vector();
		selectedIndex = 0;
		scrollOffset = 0;
		visibleEnd = 0;
		
		bottomUp = 0; // default direction is paintItemsDown()
		
		this.title = title;
		this.screenType = screenType;
		
		// Row heights come from the measuring font. A 12-pixel font gives 14 for text, field and
		// label rows and for contentTop, and 16 for buttons.
		textLineHeight = MainCanvas.measureGraphics.getFont().getHeight() + 2;
		fieldHeight = textLineHeight;
		labelLineHeight = textLineHeight;
		contentTop = textLineHeight; // default position of textbox and each content item will be one item lower
		itemHeight = MainCanvas.measureGraphics.getFont().getHeight()+4;
		
		int i;
		
		switch (this.screenType) {
		case 1:
			addWrappedText("Ver: " + Main.version);
			addWrappedText("Web: www.mig33.com");
			addWrappedText("Wap: wap.mig33.com");
			items.addElement(new FormItem(false, null, 4, null));
			addWrappedText("جميع الحقوق محفوظة لـ . examplegroup & mig33 design by designer@mail.example");
			break;
		case 3:
			addWrappedText("Type of Contact:");
			items.addElement(new FormItem(false, null, 5, "mig33"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Mobile Number"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "MSN"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Yahoo!"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Google Talk"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "AIM"));
			break;
		case 4:
			addField("mig33 Username", info);
			addWrappedOptionText("انشر رقمي .", false, "انشر رقمك .");
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Continue"));
			break;
		case 8:
			addWrappedText(info+" has added you to his/her contact list.");
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Allow"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Reject"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, info, 5, "View User"));
			items.addElement(new FormItem(false, null, 4, null));
			addWrappedOptionText("اضف."+info+" to my contact list", true, "اضفه الى قائمة اتصالك.");
			addWrappedOptionText("انشر رقمي مع"+info, false, "انشر رقمك .");
			break;
		case 9:
			addField("Display Name", null);
			addField("mig33 Username", null);
			addField("Mobile Number", null);
			addField("MSN Username", null);
			addField("Yahoo! ID", null);
			addField("Gtalk Username", null);
			addField("AIM Username", null);
			items.addElement(new FormItem(false, null, 5, "Update"));
			break;
		case 11:
			addField("اسم غرفة جديد", null);
			items.addElement(new FormItem(false, null, 5, "Create"));
			items.addElement(new FormItem(false, null, 5, "المساعده؟"));
			break;
		case 12:
		case 18:
		case 35:
		case 36:
			i=0;
			// Splits info on '\n'. Each non-empty line is wrapped into labels and an empty line
			// becomes a divider: "a\n\nb" gives label a, divider, label b. A trailing newline adds
			// nothing.
			while (i < info.length()) {
			
				//splitting info into seperate items 
				int pos = info.indexOf("\n", i);
				if (pos == -1) {
					addWrappedText(info.substring(i, info.length()));
					break;
				}else {
					if (info.substring(i, pos)!=null && info.substring(i, pos).length()!=0)
						addWrappedText(info.substring(i, pos));
					else
						items.addElement(new FormItem(false, null, 4, null));
				}
				i=pos+1;
				
			}
			break;
		case 13:
			addField("Server", ServerConfig.host);
			addField("Port", ServerConfig.port);
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Connect"));
			break;
		case 14:
			addWrappedText("كلمة السر واسمك سوف تصل اليك بعد قليل الرجاء ادخل رقم هاتفك لتصلك الرسالة . ");
			items.addElement(new FormItem(false, null, 4, null)); 
			addField("Mobile Number", MainCanvas.originNumber);
			items.addElement(new FormItem(false, null, 5, "Continue"));
			break;
		case 15:
			addField("Username", null);
			items.addElement(new FormItem(false, null, 2, "Password"));
			items.addElement(new FormItem(false, null, 1, "Password"));
			addWrappedOptionText("اخزن كلمة السر", (MainCanvas.readSetting(1)==1), "اخزن كلمة السر");
			addWrappedOptionText("سجل الدخول المخفي", (MainCanvas.readSetting(13)==1), "سجل الدخول المخفي");
			items.addElement(new FormItem(false, null, 4, null)); 
			items.addElement(new FormItem(false, null, 5, "Login"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "التسجيل"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "لأسترجاع المعلومات"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Connection Type"));
			items.addElement(new FormItem(false, null, 4, null));
			addWrappedText("Connect to:");
			addWrappedOptionText("MSN", (MainCanvas.readSetting(4)==1), "MSN");
			addWrappedOptionText("Yahoo!", (MainCanvas.readSetting(5)==1), "Yahoo!");
			addWrappedOptionText("Google Talk", (MainCanvas.readSetting(3)==1), "Google Talk");
			addWrappedOptionText("AIM", (MainCanvas.readSetting(7)==1), "AIM");
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 4, null));
			addWrappedOptionText("اعرض قائمة الغير متواجدين.", (MainCanvas.readSetting(6)==1), "اعرض قائمة الغير متواجدين.");
			break;
		case 17:
			addField("Destination Number", null);
			addField("Origin Number", null);
			items.addElement(new FormItem(false, null, 5, "اتصل الان."));
			items.addElement(new FormItem(false, null, 5, "المساعده؟"));
			break;
		case 22:
			items.addElement(new FormItem(false, null, 2, "Username"));
			if (info.equals("MSN")) {
				addWrappedText("(e.g. user@mail.com)");
			}
			items.addElement(new FormItem(false, null, 0, "Username"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 2, "Password"));
			items.addElement(new FormItem(false, null, 1, "Password"));
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Save"));
			break;
		case 23:
			addWrappedText("ادعو صديقك الى البرنامج لتربح كارت شحن بقيمة بسيطة ادعو وتمتع الان.");
			items.addElement(new FormItem(false, null, 4, null)); 
			addField("Mobile Number", null);
			addField("Your name", UserDefaults.profile[0]);
			items.addElement(new FormItem(false, null, 5, "ادعو صديقك"));
			break;
		case 30:
			addField("Username", null);
			addField("Password", null);
			items.addElement(new FormItem(false, null, 2, "Mobile Number"));
			items.addElement(new FormItem(false, null, 2, "(Inc. Country Code)"));
			items.addElement(new FormItem(false, null, 0, "Mobile Number"));
			items.addElement(new FormItem(false, null, 4, null));
			addWrappedOptionText("انا أوافق على شروط  ال mig33 مشاهدة الشروط www.mig33.com", true, "TC");
			items.addElement(new FormItem(false, null, 4, null));
			items.addElement(new FormItem(false, null, 5, "Submit"));
			items.addElement(new FormItem(false, null, 5, "المساعده؟"));
			break;
		case 34:
			addField("اسم الغرفة.", info);
			items.addElement(new FormItem(false, null, 5, "ابحث."));
			items.addElement(new FormItem(false, null, 5, "المساعده؟"));
			break;
		case 40:
			addWrappedText("This is your mobile number. Please change it if it is incorrect.");
			items.addElement(new FormItem(false, null, 4, null));
			addField("Mobile Number", MainCanvas.originNumber);
			items.addElement(new FormItem(false, null, 5, "Continue"));
			break;
		case 41:
			addWrappedText("Enter your authentication code to make calls, send SMS and receive your free credit!");
			items.addElement(new FormItem(false, null, 4, null)); 
			items.addElement(new FormItem(false, null, 5, "Enter Code"));
			items.addElement(new FormItem(false, null, 4, null)); 
			items.addElement(new FormItem(false, null, 5, "Resend Code"));
			items.addElement(new FormItem(false, null, 4, null)); 
			items.addElement(new FormItem(false, null, 5, "Remind me later"));	
			break;
		case 42:
			addWrappedText("برجاء قم بأختيار الاتصال المفضل في حالة عدم المعرفة اختار الاتصال الاول . design by designer@mail.example");
			items.addElement(new FormItem(false, null, 5, "TCP"));
			items.addElement(new FormItem(false, null, 4, null)); 
			items.addElement(new FormItem(false, null, 5, "HTTP"));
			items.addElement(new FormItem(false, null, 4, null)); 
			items.addElement(new FormItem(false, null, 5, "اللائحة"));
			break;
		case 43:
			String modeName = "HTTP";
			if (Main.connectionMode == Main.tcpMode) {
				modeName = "TCP"; 
			}
			addWrappedText("Connection test using "+modeName+" is successful. Please select:");
			items.addElement(new FormItem(false, null, 5, "Login"));
			addWrappedText("Or");
			items.addElement(new FormItem(false, null, 5, "Registration"));
			items.addElement(new FormItem(false, null, 4, null)); 
			break;
		case 49:
			addWrappedText("لضمان الاتصال الجيد يجب علينا ان نقوم بتجربة خدمة الانترنت من مزود الخدمة لديك وافق على الطلب بضغط كلمة استمرار . . .   design by designer@mail.example");
			break;
		default:
			break;
		}
		scrollOffset = 0;
		// screenHeight serves as the bottom edge of the content area throughout this class, so every
		// space calculation starts from screenHeight - contentTop.
		int availableHeight = MainCanvas.screenHeight - contentTop; //the available space between transbar and menubar
		for (i=0; i<items.size(); i++) {
			availableHeight = remainingSpaceAfter(i, availableHeight);
			if (availableHeight < 0) {
				break;
			}
		}
		// defining the last visible item
		visibleEnd = availableHeight < 0 ? i : i-1;
		
		// selecting the first selectable item in the list
		int index = 0;
		switch (this.screenType) {
		case 1:
		case 12:
		case 18:
		case 35:
		case 36:
		case 49:
		{
			// informational screens start at the first visible item
			index = scrollOffset;
			break;
		}
		case 15:
		case 40:
		{
			// first button
			while (getItemType(index) != 5) {
				index++;
			}
			break;
		}
		default: {
			// first button or text field
			while (getItemType(index) != 5 && getItemType(index) != 0 && getItemType(index) != 1 && index < items.size()) {
				index++;
			}
			break;
		}
		
		}
		setSelectedIndex(index);
		
	}
	
	/**
	 * Adds a caption label, an input field carrying the same label, and a trailing divider.
	 * setCredentials finds fields by that label.
	 */
	private void addField(String label, String value) {
		items.addElement(new FormItem(false, null, 2, label));
		items.addElement(new FormItem(false, value, 0, label));
		items.addElement(new FormItem(false, null, 4, null));
	}
	
	public void scrollDown() {
		synchronized (this) {
			// Scrolling happens only when the item count times labelLineHeight+1 exceeds the
			// content height, which treats every item as one label row tall. At the last item,
			// only the bottom-anchored painting flag is set.
			if (visibleEnd <= getItemCount()-1 &&
					MainCanvas.screenHeight-contentTop-getItemCount()*(labelLineHeight+1) < 0 /* true when not everything fits on the screen */) {
				if (visibleEnd != getItemCount()-1) {
					visibleEnd++;
					scrollOffset++;
				}
				// turn on the flag to paint items from the bottom rather than from the top
				bottomUp = 1;
			}
		}
	}
	
	public void selectNext() {
		synchronized (this) {
			if (getSelectedIndex() < getItemCount()-1) {  
				// variable to hold index of the next selectable item
				int i = getSelectedIndex()+1;				
				
				while (i <= getItemCount()-1 && getItemType(i) != 0 && getItemType(i) != 1 && getItemType(i) != 5 /* item is not selectable */ && (getItemType(i) != 6 || getItemType(i) == 6 && !isItemSelectable(i))) {					
					i++;
				}
				if (i > getItemCount()-1 /* no other selectable item is found */) return;
				if (i >= visibleEnd /* the selected item has passed the last visible item */) {
					setSelectedIndex(i);
					if (getItemType(i) == 6) {
						// select the whole group of option items but only if it starts from another option item
						while (i+1 <= getItemCount()-1 && getItemType(i+1) == 6 && !isItemSelectable(i+1)) {
							i++;
						}
					}
					
					// redefine where the last visible item should be
					visibleEnd = i;
									
					// redefine where the first visible item should be
					int availableHeight = MainCanvas.screenHeight-contentTop;
					int top = visibleEnd; 
					while (top >= 0) {
						availableHeight = remainingSpaceAfter(top, availableHeight);
						if (availableHeight < 0) break;
						top--;
					}
					// If everything up to the selection fits, the backward walk ends with top
					// at -1 and space to spare, so the list is painted from item 0 downward.
					// Otherwise top is the item that no longer fits; it becomes scrollOffset
					// and painting is anchored at the bottom so the selection stays in view. A
					// remainder of exactly 0 takes the bottom-anchored branch.
					if (availableHeight > 0) {
						// paint down then
						scrollOffset = top+1;
						// turn off the up paint flag
						bottomUp = 0;
					}else {
						// paint up
						scrollOffset = top;
						bottomUp = 1;
					}
					
				} else {
					setSelectedIndex(i);
				}
			}
		}
	}
	
	public void scrollUp() {
		synchronized (this) {
			if (scrollOffset >= 0) {
				int availableHeight = MainCanvas.screenHeight-contentTop;
				int i = 0;
				while (i < getItemCount()) {
					availableHeight = remainingSpaceAfter(i, availableHeight);
					if (availableHeight < 0) break;
					i++;
				}
				// Acts only when the whole list, measured from item 0, does not fit. At offset 0
				// it still switches back to top-down painting.
				if (availableHeight < 0 /* only if scrolling up is needed */) {
					if (scrollOffset > 0) {
						visibleEnd--;
						scrollOffset--;
					}
					// turn off the flag to paint items from the bottom rather than from the top
					bottomUp = 0;
				}
			}
		}
	}
	
	public void selectPrevious() {
		synchronized (this) {
			if (getSelectedIndex() > 0) {
				int i = getSelectedIndex()-1;
				// Skips dividers, labels and option continuation lines. Index 0 is never selected
				// by this method.
				while (i > 0 && (getItemType(i) == 4
								|| getItemType(i) == 2 
								|| getItemType(i) == 6 && !isItemSelectable(i))) {
					i--;	
				}
				if (i > 0) {
					setSelectedIndex(i);
					// Labels and dividers just above the new selection are pulled into view with
					// it, so a field's caption scrolls in together with the field.
					while (i-1 >= 0 && 
							(getItemType(i-1) == 4 || getItemType(i-1) == 2)) {
						i--;
					}
					// if need to scroll
					if (i <= scrollOffset) {
						scrollOffset = i;
						
						int availableHeight = MainCanvas.screenHeight-contentTop;
						int bottom = scrollOffset;
						while (bottom < getItemCount()) {
							availableHeight = remainingSpaceAfter(bottom, availableHeight);
							if (availableHeight < 0) break;
							bottom++;
						}
						visibleEnd = bottom;
						// turn off the flag to paint items from the bottom rather than from the top
						bottomUp = 0;
					}
				}
			}
		}
	}

	/**
	 * Subtracts from space the height an item of the given type takes. A type with no case
	 * returns 0 regardless of space.
	 */
	private int remainingSpaceAfter(int itemIndex, int space) {
		switch (getItemType(itemIndex)) {
		case 0:
		case 1:
			return space - (fieldHeight + 2/* gap with box above */);
		case 4: 
			return space - dividerHeight;
		case 5: 
			return space - (itemHeight + 2/* gap with box above */);
		case 6:
			return space - (textLineHeight + 2/* as paintOptionItem returns */);
		case 2:
			return space - (labelLineHeight + 1);
		}
		return 0;
	}
	
	/**
	 * Replaces every Username or Password field, matched by label, with a new item holding the
	 * given value. Username always becomes a plain field (type 0) and Password a masked one (type
	 * 1), so the Password field of screen 30, built by addField as type 0, becomes masked here. An
	 * empty field gets the selection, with an empty Username taking precedence over an empty
	 * Password. The selection is applied only when a button follows the field; with no later
	 * button, the current selection stays.
	 */
	public synchronized void setCredentials(String username, String password) {
		int emptyFieldIndex = -1;
		for (int i=0; i<getItemCount(); i++) {
			if (getItemType(i) == 0 || getItemType(i) == 1) {
				if (getItemLabel(i).equals("Username")) {
					items.setElementAt(new FormItem(false, username, 0, "Username"), i);
					if (username == null || username.length() == 0) {
						emptyFieldIndex = i;
					}
				}else if (getItemLabel(i).equals("Password")) {
					items.setElementAt(new FormItem(false, password, 1, "Password"), i);
					if (password == null || password.length() == 0) {						
						emptyFieldIndex = emptyFieldIndex == -1 ? i : emptyFieldIndex;
					}
				}
			}else if (getItemType(i) == 5 && emptyFieldIndex != -1) {
				setSelectedIndex(emptyFieldIndex);
			}
		}
	}
	
	public synchronized int getItemCount() {
		return items.size();
	}
	
	public synchronized int getSelectedIndex() {
		return selectedIndex;
	}

	public synchronized int getItemType(int index) {
		return ((FormItem)items.elementAt(index)).type;
	}
	
	public synchronized boolean isItemSelectable(int index) {
		return ((FormItem)items.elementAt(index)).selectable;
	}

	public synchronized boolean isItemChecked(int index) {
		return ((FormItem)items.elementAt(index)).checked;
	}

	public synchronized void setItemChecked(int index, boolean checked) {
		((FormItem)items.elementAt(index)).checked = checked;
	}
	
	public synchronized void setItemValue(int index, String value) {
		((FormItem)items.elementAt(index)).value = value;		
	}

	public synchronized String getItemValue(int index) {
		return ((FormItem)items.elementAt(index)).value;
	}

	public synchronized String getItemLabel(int index) {
		return ((FormItem)items.elementAt(index)).label;
	} 

	public synchronized void paint(Graphics g) {		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		if (screenType == 42) {
			// The screen-42 image is centred over the text width and within the content area.
			g.drawRGB(MainCanvas.getIconPixels(42), 0, MainCanvas.backgroundWidth, textWidth/2-MainCanvas.backgroundWidth/2, contentTop+((MainCanvas.screenHeight-contentTop)/2)-MainCanvas.backgroundHeight/2, MainCanvas.backgroundWidth, MainCanvas.backgroundHeight, true);
		} 
		
		if (bottomUp == 0) {
			paintItemsDown(g);
		}else {
			paintItemsUp(g);
		}
}
	
	private void paintItemsDown(Graphics g) {
		int nextY = contentTop;
		int i = scrollOffset;
		while (nextY <= MainCanvas.screenHeight /* only render items that will be above the menu box */
				&& i <= getItemCount()-1) {
			g.setStrokeStyle(Graphics.SOLID);
			switch (((FormItem)items.elementAt(i)).type) {
			case 0:
				nextY += paintTextField(g, ((FormItem)items.elementAt(i)).value, nextY, i==getSelectedIndex() /* selected */, false /* not masked */);
				break;
			case 1:
				nextY += paintTextField(g, ((FormItem)items.elementAt(i)).value, nextY, i==getSelectedIndex() /* selected */, true /* masked */);
				break;
			case 2:
				nextY += paintLabel(g, ((FormItem)items.elementAt(i)).label, nextY);
				break;
			case 4:
				nextY += dividerHeight;
				break;
			case 5:
				nextY += paintButton(g, ((FormItem)items.elementAt(i)).label, indent+2, nextY, i==getSelectedIndex() /* selected */);
				break;
			case 6:
				nextY += paintOptionItem(g, ((FormItem)items.elementAt(i)).label, indent+2, nextY, i==getSelectedIndex() /* selected */, ((FormItem)items.elementAt(i)).selectable, ((FormItem)items.elementAt(i)).checked);
				break;
			}
			i++;
		}
		
		DrawUtil.drawTitle(g, title, contentTop, false);
		if (scrollOffset > 0 /* meaning there's some invisible item above the first visible item */) {
			MainCanvas.drawArrowUp(g, MainCanvas.screenWidth-8, contentTop+4 /* distance from the screen edge */);	
		}
		if (nextY > MainCanvas.screenHeight /* meaning there's hidden item below the last visible item */) {
			MainCanvas.drawArrowDown(g, MainCanvas.screenWidth-8, MainCanvas.screenHeight-7 /* distance above the menu*/);
		}
	}
	
	private void paintItemsUp(Graphics g) {
		// The visibleEnd item starts itemHeight+4 above screenHeight, so a button there ends 2 pixels
		// above it. Each item is drawn downward from nextY, then nextY moves up by that item's
		// height, so earlier items stack above it until nextY goes negative.
		int nextY = MainCanvas.screenHeight-itemHeight-4;
		int i = visibleEnd;
		while (nextY >= 0 && i >= 0) {
			switch (((FormItem)items.elementAt(i)).type) {
			case 0:
				nextY = nextY - paintTextField(g, ((FormItem)items.elementAt(i)).value, nextY, i==getSelectedIndex() /* selected */, false /* not masked */);
				break;
			case 1:
				nextY = nextY - paintTextField(g, ((FormItem)items.elementAt(i)).value, nextY, i==getSelectedIndex() /* selected */, true /* masked */);
				break;
			case 2:
				nextY = nextY - paintLabel(g, ((FormItem)items.elementAt(i)).label, nextY);
				break;
			case 4:
				nextY -= dividerHeight;
				break;
			case 5:
				nextY = nextY - paintButton(g, ((FormItem)items.elementAt(i)).label, indent+2, nextY, i==getSelectedIndex() /* selected */);
				break;
			case 6:
				nextY = nextY - paintOptionItem(g, ((FormItem)items.elementAt(i)).label, indent+2, nextY, i==getSelectedIndex() /* selected */, ((FormItem)items.elementAt(i)).selectable, ((FormItem)items.elementAt(i)).checked);
				break;
			}
			i--;
		}

		DrawUtil.drawTitle(g, title, contentTop, false);
		// scrolling arrows are drawn only if the items overflow the top of the screen
		if (nextY < 0) {
			if (scrollOffset >= 0 /* there's a chance that there is invisible item hidden above the first visible item */) {
				MainCanvas.drawArrowUp(g, MainCanvas.screenWidth-8, contentTop+4 /* distance from the screen edge */);
			}
			if (visibleEnd != getItemCount()-1 /* there's invisible item hidden below the last visible item */) {
				MainCanvas.drawArrowDown(g, MainCanvas.screenWidth-8, MainCanvas.screenHeight-7 /* distance above the menu*/);
			}
		}
	}
	
	private int paintOptionItem(Graphics g, String label, int beginX, int startY, boolean selected, boolean selectable, boolean checked) {
		g.setColor(0,0,0);
		// Only the first line of an option gets a 12x12 icon. Its index is 0 or 1 for unchecked or
		// checked, plus 2 when the row is selected. Text on every line is shifted by the checkbox
		// width so continuation lines align with the first.
		if (selectable) {
			if (selected) {
				g.drawRGB(MainCanvas.getIconPixels(checked ? 3 : 2), 0, 12, beginX, startY+2, 12, 12, true);
			}else {
				g.drawRGB(MainCanvas.getIconPixels(checked ? 1 : 0), 0, 12, beginX, startY+2, 12, 12, true);
			}
		}
		g.drawString(label, beginX+indent+12 /* the first 12 pixels are for drawing the checkboxes */, startY + textLineHeight/2 - MainCanvas.measureFontHeight(g)/2, Graphics.LEFT | Graphics.TOP);		
		return textLineHeight+2;
	}
	
	private int paintLabel(Graphics g, String label, int startY) {
		g.setColor(0,0,0);
		g.drawString(label, indent, startY + labelLineHeight/2 - MainCanvas.measureFontHeight(g)/2, Graphics.LEFT | Graphics.TOP);
		return labelLineHeight+1;
	}
	
	private int paintTextField(Graphics g, String content, int startY, boolean selected, boolean isMasked) {
		DrawUtil.drawBox(g, indent, indent+fieldWidth, startY, startY+fieldHeight);
		if (selected) {
			DrawUtil.drawFocusBorder(g, indent, indent+fieldWidth, startY, startY+fieldHeight);
		}
		if (content != null && content.length() > 0) {
			if (isMasked) {
				// One '*' per character, so only the length of the value shows.
				StringBuffer sb = new StringBuffer();
				for (int m=0; m<content.length(); m++) {
					sb.append('*');
				}
				content = sb.toString();				
			}
			g.setColor(0, 0, 0);
			// Text longer than fieldWidth-6 is cut to fit inside the box.
			g.drawString(MainCanvas.truncateToWidth(content, fieldWidth-6 /* gap with box's left-right boundary */, g), indent+4 /* place the text in just right after the left side of the textfield */, startY + fieldHeight/2 - MainCanvas.measureFontHeight(g)/2, Graphics.LEFT | Graphics.TOP);
		}
		return fieldHeight+2;
	}
	
	private int paintButton(Graphics g, String label, int startX, int startY, boolean selected) {
		// The button is as wide as its label plus 5 pixels of padding on each side.
		int endX = startX+g.getFont().stringWidth(label)+5*2;
		int endY = startY+itemHeight;
		// button base
		DrawUtil.drawBox(g, startX, endX, startY, endY);
		// gradation / highlight
		for (int i=startY+1; i<=endY-1;i++) {
			// Each inner row blends from white at startY+1 to colorR/G/B at endY-1, giving a
			// vertical gradient.
			int[] interColor = ColorUtil.interpolateColor(255, 255, 255, colorR, colorG, colorB, i, startY+1, endY-1);
			g.setColor(interColor[0], interColor[1], interColor[2]);
			g.drawLine(startX+1, i, endX-1, i);
		}
		if (selected) {
			// draw border around
			DrawUtil.drawFocusBorder(g, startX, endX, startY, endY);
		}
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		g.setColor(0,0,0);
		g.drawString(label, startX+6, startY + (endY-startY-MainCanvas.measureFontHeight(g))/2, Graphics.LEFT | Graphics.TOP);
		return itemHeight+2;
	}
	
	
	public synchronized void setSelectedIndex(int index) {
		
		// Moving past the last visible item shifts the window by only one item, while visibleEnd
		// jumps to the new index. Moving above the first visible item makes it the first.
		// selectNext recomputes both offsets itself after calling this.
		if (index > visibleEnd /* increase the backscroll */) {
			scrollOffset++;
			visibleEnd = index;
		}else if (index < scrollOffset) {
			scrollOffset = index;
			visibleEnd--;
		}
		
		selectedIndex = index;
	}
	
	public synchronized void addWrappedText(String content) {
		// count the words in the content
		int words = 0;
		int i = 0;		
		String word = "";
		String line = "";
		if (content.length() > 0) {
			// Counts words as spaces plus one. indexOf returns -1 after the last space, and the
			// pre-increment turns that into 0, which ends the loop. "a b c" gives 3, and two
			// adjacent spaces yield an empty word between them. Empty content counts 0 words and
			// adds no item.
			do {
				i = content.indexOf(" ", i);
				words++;
			}while (++i > 0);
		}
		int offset = 0;
		// Greedy wrap. A word joins the current line while the measured width stays within
		// textWidth; otherwise the line is emitted as a label and the word starts the next one.
		// The last word always flushes the line in progress.
		for (i=0; i<words; i++) {
			if (i < words - 1) {
				word = content.substring(offset, content.indexOf(" ", offset));
				offset = content.indexOf(" ", offset) + 1;
			}else {
				word = content.substring(offset, content.length());
			}
		
				
			if (line.length() > 0 && MainCanvas.measureGraphics.getFont().stringWidth(line + " " + word) <= textWidth) {
				line = line + " " + word;
			}else if (line.length() == 0 && MainCanvas.measureGraphics.getFont().stringWidth(word) <= textWidth) {
				line = line + word;	
			}else {
				items.addElement(new FormItem(false, null, 2, line));
				line = word;
			}
			if (i+1 == words) {
				items.addElement(new FormItem(false, null, 2, line));
			}
		}
	}
	
	/**
	 * Works like addWrappedText but emits option items (type 6). Lines wrap to textWidth-19-indent
	 * to leave room for the 12-pixel checkbox; with a 176-pixel screen that is 170-19-4 = 147.
	 * Every line carries the same checked state and key.
	 */
	public synchronized void addWrappedOptionText(String content, boolean isChecked, String key) {
		int words = 0;
		int i = 0;		
		String word = "";
		String line = "";
		boolean selectable = true;
		if (content.length() > 0) {
			do {
				i = content.indexOf(" ", i);
				words++;
			}while (++i > 0);
		}
		int offset = 0;
		for (i=0; i<words; i++) {
			if (i < words - 1) {
				word = content.substring(offset, content.indexOf(" ", offset));
				offset = content.indexOf(" ", offset) + 1;
			}else {
				word = content.substring(offset, content.length());
			}
		
				
			// leave room for the checkbox on the left
			if (line.length() > 0 && MainCanvas.measureGraphics.getFont().stringWidth(line + " " + word) <= textWidth-19-indent) {
				line = line + " " + word;
			}else if (line.length() == 0 && MainCanvas.measureGraphics.getFont().stringWidth(word) <= textWidth-19-indent) {
				line = line + word;	
			}else {
				// only the first line of the option is selectable
				items.addElement(new FormItem(selectable, isChecked, key, 6, line));
				selectable = false;
				line = word;
			}
			if (i+1 == words) {
				items.addElement(new FormItem(selectable, isChecked, key, 6, line));
				selectable = false;
			}
		}
	}

}
