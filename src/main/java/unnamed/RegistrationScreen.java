/*
 * Builds a five-field sign-up form plus a register button, draws it in a scrollable band between a
 * header and a bottom bar, and submits the trimmed values once every check passes. Keys and
 * pointer events share selectedIndex over the items array, whose last slot is the register button.
 * paint records each field's position with moveTo, and hit-testing and key scrolling read those
 * positions, so they reflect the last paint. While the message box is visible, the next key or
 * pointer release only dismisses it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Registration screen with scrollable form, help button and register button.
 */
public final class RegistrationScreen extends MenuScreen implements ActionListener, Refreshable {
	public MainMenu frame;
	
	public LabeledSprite registerButton;
	public HelpButton helpButton;
		
	public String title = "Registration Screen";
	public String [] labels = {"Username", "Email Address", "Password", "Confirm Password", "Cell Number"};
	/**
	 * Indexes 0 to 4 match labels: username, email, password, confirm password, cell number; the
	 * validation methods address fields by these fixed indexes.
	 */
	public TextInputSprite [] fields = new TextInputSprite[labels.length];
	
	public DialogScreen messageBox;
	public String[] titleLines = null;
	public BitmapFont font;

	public int drawX = 0;
	public int drawY = 0;
	public int fieldX = 0;

	public int headerBottom;
	public int scrollY;
	public int viewHeight;

	/** Pointer Y coordinate of the last press */
	public int pressY;
		
	public RegistrationScreen(MainMenu frame) {
		
		this.frame = frame;
		font = GameUtil.fontBold;

		this.helpButton = new HelpButton("Help", font, 1, GameConfig.backButton.width, GameConfig.backButton.height);
		this.registerButton = new LabeledSprite(GameConfig.buttonImage, GameConfig.buttonRImage, "Register", font, 1, false);

		// One slot more than the fields, so the last item is the register button and activateField
		// treats any index past the fields as submit.
		this.items = new MenuItem[labels.length+1];
		for(int i = 0; i < labels.length; i++) {
			this.fields[i] = new TextInputSprite(labels[i], "", font, 0, 15, 
					(i == 2 || i == 3) ? TextField.PASSWORD : TextField.ANY, GameConfig.fieldBgImage, 
					GameConfig.fieldBgRImage, 0, 0, false, this);
			
			this.items[i] = fields[i];
		}
		
		this.items[items.length - 1] = registerButton;
		
		this.fields[0].setMaxLength(10); 					// Usernames
		this.fields[2].setConstraints(TextField.PASSWORD); 	// Passwords
		this.fields[3].setConstraints(TextField.PASSWORD);	// Passwords
		this.fields[4].setConstraints(TextField.PHONENUMBER); 	// Cell number field
		this.fields[1].setMaxLength(80); 					// Email address field
		
		this.fieldX = (canvasWidth() - fields[0].getWidth())/ 2;		
		this.titleLines = GameUtil.wrapTextMetrics(title, font, canvasWidth() - GameConfig.buttonSpacing * 3);
		
		this.selectedIndex = 0;
		items[selectedIndex].focus();
		
		// Create the MessageBox
		this.messageBox = new DialogScreen(0, canvasWidth(), canvasHeight(), this);		
		layout();
	}
	
	
	/**
	 * Bring the registration screen to front, or repaint it if it is already shown.
	 */
	public final void refresh() {
		
		if(!(GameConfig.midlet.display.getCurrent() instanceof ScreenManager))
			GameConfig.showScreen(GameConfig.navigator);
		
		if(!(GameConfig.navigator.currentScreen instanceof RegistrationScreen)) {
			GameConfig.navigator.pushScreen(this);
		}
		else
			GameConfig.navigator.repaint();
	}
	
    public final void clearFields() {

        for (int i=0; i< fields.length; i++) {
        		fields[i].setText("");
        }
    }
    
    private void layout() {
        // Same height that paint fills for the header, so the scroll band starts right below it.
        headerBottom = font.cellHeight + GameConfig.buttonSpacing*8;
        scrollY = headerBottom;
        // getBackButtonY is also the height of the bottom bar filled in paint, so viewHeight is
        // the band between header and bar.
        viewHeight = canvasHeight() - GameConfig.getBackButtonY() - headerBottom;
        pressY = 0; // no press yet
    }
    
	/**
	 * Handle key navigation and text input.
	 */
	public final void handleKey(int keyCode) {
		
		if(messageBox.visible) {
			messageBox.hide();
			GameConfig.navigator.repaint();
			return;
		}
		
		if(keyCode == -7) {
			// Pop this screen off the navigator
			while(GameConfig.navigator.currentScreen instanceof RegistrationScreen) {
				GameConfig.navigator.popScreen();
			}
			return;
		}
		else if(keyCode == -6) {
			// Show help screen
			HelpScreen.show(this);
			return;
		}
		else {
			unfocusOnKey(keyCode);
			GameConfig.navigator.repaint();
			
			try {
				switch(toGameAction(keyCode)) {
					case Canvas.UP:
					case Canvas.LEFT:
						if(selectedIndex > 0) {
							selectedIndex--;
					// Fields are repositioned in each paint; if the newly selected item's top is
					// above the band, scrollY grows by the gap, e.g. headerBottom 60 and top 40
					// give +20.
					if(items[selectedIndex].getY() < headerBottom)
							scrollY += headerBottom - items[selectedIndex].getY();
						}
						
						// Back at the first item, scrolling resets so the title shows again.
						if(selectedIndex == 0)
						scrollY = headerBottom;
						items[selectedIndex].focus();
			
						GameConfig.navigator.repaint();
						return;
						
					case Canvas.DOWN:
					case Canvas.RIGHT:
						if(selectedIndex < items.length - 1) {
							selectedIndex++;
							
					// If the item's bottom passes the band's bottom, scrollY shrinks by the
					// excess: headerBottom 60, viewHeight 200, top 240 and height 30 give 270 -
					// 260 = 10.
					if(items[selectedIndex].getY() + items[selectedIndex].getHeight() > headerBottom + viewHeight)
							scrollY -= items[selectedIndex].getY() + items[selectedIndex].getHeight() - (headerBottom + viewHeight);
							}
						
						items[selectedIndex].focus();
						GameConfig.navigator.repaint();
						return;
								
					case Canvas.FIRE:
					if(selectedIndex != -1) {
							// Scroll resets before the editor opens; on the last item
							// activateField submits instead.
							scrollY = headerBottom;	
							GameConfig.navigator.repaint();
							activateField(selectedIndex);
						return;
				}
				break;
					// Any other key opens the selected text field
					default:
						// Other keys open only text fields, never the register button.
						if(selectedIndex != -1 && items[selectedIndex] instanceof TextInputSprite) {
							scrollY = headerBottom;	
							GameConfig.navigator.repaint();
							activateField(selectedIndex);
				}
				break;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public final void onPointerPressed(int x, int y) {
		if(messageBox.visible)
			return;
		
		focusAt(x, y);
		// Kept so the release handler can require press and release to land in the same field.
		pressY = y;
		GameConfig.navigator.repaint();
	}

	public final void onDrag(int y) {
	}
	public final void onPointerReleased(int x, int y) {

		if(messageBox.visible) {
			messageBox.hide();
			GameConfig.navigator.repaint();
			return;
		}
		
		unfocusAll();
		GameConfig.navigator.repaint();
		
		if(GameConfig.backButton.contains(x, y)) {
			while(GameConfig.navigator.currentScreen instanceof RegistrationScreen)
				GameConfig.navigator.popScreen();
		}
		else if(helpButton.contains(x, y)) {
			// Show help screen
			HelpScreen.show(this);
		}
		else if(registerButton.contains(x, y)) {
			activateField(items.length-1);
		}
		else {
			for(int i=0; i<fields.length; i++) {
				// Both checks use the release x, but the press and release y must both fall inside
				// field i, so a drag across fields opens nothing.
				if(fields[i].contains(x, y) && fields[i].contains(x, pressY)) {
					activateField(i);
				break;
			}
			}
		}
		pressY = 0;
	}
	
	private void showMessage(String message) {
		messageBox.showMessage(message);
		GameConfig.navigator.repaint();
	}
	
	private void showTwoLineMessage(String line1, String line2) {
		messageBox.showTwoLines(line1, line2);
		GameConfig.navigator.repaint();
	}
	
	/*
	 * Draw the registration screen
	 */	
	public final void paint(Graphics g) {

		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		drawY = font.cellHeight + GameConfig.buttonSpacing*8;
		
		// Draw header
		g.setColor(797220);
		g.fillRect(0, 0, canvasWidth(), drawY);		
		font.rowOffset = 1;
		font.drawText("CARROM", GameConfig.buttonSpacing*4, GameConfig.buttonSpacing*4, g);
		
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(),
				canvasWidth(), GameConfig.getBackButtonY());
		
		helpButton.draw(g, GameConfig.buttonSpacing,
				canvasHeight()	- helpButton.height - GameConfig.buttonSpacing);	
		
		GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing,
				canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);
		
		// Clipping to the band keeps scrolled content off the header and bottom bar; only scrollY
		// moves the content.
		g.setClip(0, headerBottom, canvasWidth(), viewHeight);
		drawY = scrollY;
		drawY += GameConfig.buttonSpacing*2;
		for(int i=0; i<titleLines.length; i++) {
			font.drawText(titleLines[i], GameConfig.buttonSpacing, drawY, g);
			drawY += font.cellHeight + 2;
		}
	
		font.rowOffset = 1;
		drawX = fieldX;
		
		int spacing;
		// screenMode 1 spaces fields a full field height apart, any other mode half of it.
		if(GameConfig.screenMode == 1)
			spacing = fields[0].getHeight();
		else
			spacing = fields[0].getHeight()/2;
		
		drawY += spacing;
																					
		for(int i=0; i < fields.length; i++) {
			
			// draw the label
			font.rowOffset = 1;
			font.drawText(labels[i], drawX, drawY, g);
			drawY += font.cellHeight + GameConfig.buttonSpacing;
			
			// draw the text field
			fields[i].moveTo(drawX, drawY);
			fields[i].draw(g);
					
			drawY += fields[i].getHeight() + spacing;																	
		}													
		registerButton.render(g, (canvasWidth() - registerButton.getWidth()) / 2, drawY);
				
		// The full clip is restored so the message box can draw over the whole screen.
		g.setClip(0, 0, canvasWidth(), canvasHeight());
		if(messageBox.visible) {
			messageBox.paintDialog(g);
		}
	}
	
	
	private void activateField(int index) {
				if(index < fields.length)
			fields[index].showEditor();
		else {
						
			// Checks run in order and stop at the first failure, each showing its own message, so
			// only one problem is reported at a time.
			if(hasEmptyField() || !passwordsMatch() || !isValidEmail() ||  hasSpaces() || !isValidPhone()) {
				return;
			}
						
			TurnManager.defaultName = fields[0].getText().trim();
			TurnManager.password = fields[2].getText().trim();
			
			// Trimmed values are passed in the order username, password, cell number, email.
			GameConfig.midlet.mainFrame.submitNewGame(fields[0].getText().trim(), fields[2].getText().trim(),
					fields[4].getText().trim(), fields[1].getText().trim(), frame);
	}
	}
	
	private boolean hasEmptyField() {
		for(int i=0; i<fields.length; i++) {
			// Confirm password (index 3) is skipped here; an empty one is caught by passwordsMatch
			// instead, since the password itself must be non-empty.
			if (i != 3 && fields[i].getText().trim().length() < 1) {
				showMessage("Please enter " + labels[i] +"!");
				return true;
			}
		}
		return false;
	}

	private boolean passwordsMatch() {
		if(!fields[2].getText().equals(fields[3].getText())) {
			showMessage("Passwords do not match!");
			return false;
		}
		return true;
	}
	
	private boolean hasSpaces() {
		for(int i=0; i<fields.length; i++) {
			if(fields[i].getText().indexOf(" ") >= 0) {
				showTwoLineMessage("Spaces not Allowed", "in " + labels[i] +" field");
				return true;
			}
		}
		return false;
	}
	
	private boolean isValidEmail() {
		if(fields[1].getText().indexOf("@") == -1 ||
		fields[1].getText().substring(fields[1].getText().indexOf("@")).indexOf(".") < 2){
			showMessage("invalid email address!");
			return false;
		}
		return true;
	}
	
	private boolean isValidPhone() {
		// At least 7 characters after trimming are required, and the untrimmed text must not start
		// with "0000".
		if(fields[4].getText().trim().length() < 7 ||
				fields[4].getText().startsWith("0000")){
			showMessage("invalid Phone No.!");
			return false;
		}
		return true;
	}
		
	public final void onAction(Object source, String value) {
		// Only the BACK action is handled: one screen is popped and the wait dialog dismissed.
		if(value.equals("BACK")) {
			GameConfig.navigator.popScreen();
	            GameSessionHandler.dismissWaitDialog();
			GameConfig.navigator.repaint();
		}
	}
}
