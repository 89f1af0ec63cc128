/*
 * Shows a scrollable help page chosen by the type of the screen that opened it, plus an
 * alternative view that fetches help in other languages over HTTP. show builds the English text
 * with inline markup, wraps it into lines, works out the scroll range and pushes the single shared
 * instance onto the navigator. The mode field switches between the text page and a language view,
 * and showingImage picks between the language list and a downloaded help image. Keys, taps and
 * drags all feed onAction. onAction starts requests whose answers arrive in onAccept or onCancel.
 * BACK walks back from image to list, then pops the screen and refreshes the caller.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends MenuScreen implements ActionListener, TextCallback {
	private static HelpScreen instance;

 	private static Refreshable returnScreen;

	private static HelpButton otherLanguagesButton;

	private static Font bodyFont;
	private static Font titleFont;
	private static BitmapFont buttonFont;
	private static Image separatorImage;

	public static Image helpImage;

	/**
	 * Reused across calls; show clears it before building the page for the new caller.
	 */
	private static StringBuffer helpText = new StringBuffer();

	private static String[] helpLines = null;

	// 1 = text help, 0 = other languages (language list or help image)
	private int mode = 1;
	/**
	 * Name sent as imageName when a language is picked. It stays null for the Bluetooth variants
	 * of the login and multiplayer pages, which makes LANG_REQUEST skip the request.
	 */
	private static String helpKey;
	
	private HttpRequest request;
	
	public LanguageEntry languages[];
	public String languageCode = null;
	public byte requestBody[];

	public  HelpButton languageButtons[];

 	private static int textY;
	private static int visibleLines;
	/**
	 * Two meanings: in the text page it is the index of the first visible line (0..maxScroll); in
	 * the image view it is a pixel offset of 0 or less, stepped by 20.
	 */
	private static int scrollOffset;
	/**
	 * Never negative, because computeVisibleLines caps the visible count at the number of lines.
	 */
	private static int maxScroll;

	/**
	 * Set only on pointer press, so each drag event is compared with the press point, not the
	 * previous drag position.
	 */
	private static int lastPointerY;
	/**
	 * True once a language was chosen. It then selects the image view inside mode 0, even before
	 * the image has arrived.
	 */
	private boolean showingImage = false;
	
	private HelpScreen() {
		bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		buttonFont = GameUtil.fontBold;

		// The button is sized to fit its initial label plus padding; later label changes keep this
		// width.
		otherLanguagesButton = new HelpButton("Other Languages", buttonFont, 1, buttonFont.measureWidth("Other Languages") + 4 * GameConfig.buttonSpacing, GameConfig.backButton.height);

		separatorImage = GameConfig.loadImage("/listing_sep.png");
	}
	
	public static void show(Refreshable screen) {

		if(instance == null) {
			instance = new HelpScreen();
		}
		// Each opening starts on the English text page, even if the language view was open last
		// time.
		instance.mode = 1;
		otherLanguagesButton.setText("Other Languages");

		helpKey = null;
		
		helpImage = null;

		helpText.setLength(0);
		
		if (screen instanceof MainMenu) {
			helpText.append("There is no blinking to the fact that Carrom has been our childhood’s most popular indoor game. Now you get the opportunity to play this popular game directly on your phone. You can play against the system in a single player mode or with your friends and family with the multiplayer option using Bluetooth, internet and Wi-Fi. In every screen, there is a help option, which can be used, in case of any confusion.");
			// Lines of exactly SI become separator images and segments starting with 111 become
			// headings; paint drives both from the wrapped lines.
			helpText.append(" \\n SI");
			helpText.append(" \\n 111Terms & Conditions:");
			helpText.append(" \\n SI");
			helpText.append(" \\n 1) Game starts when the first player’s turn comes and he will break.");
			helpText.append(" \\n SI");
			helpText.append(" \\n 2) The turn of a single player continues until he pockets the carrom coins or Queen.  Otherwise it will pass on to the opponent.");
			helpText.append(" \\n SI");
			helpText.append(" \\n 3) The player’s defeat or victory will be decided after the completion of eight boards or if a player reaches to the total of 21000 points (whichever comes first). If after playing the eight boards, total numbers of points of both players are equal then there will be a decisive board to play.");
			helpText.append(" \\n SI");
			helpText.append(" \\n 4) Which player will put all of his/her carrom coins in the pocket first will be declare as a winner, the winner also gets the points of the carrom coins of second player which are still on the board.");
			helpText.append(" \\n SI");
			helpText.append(" \\n 5) Player gets different points on different carrom coins.");
			helpText.append(" \\n    a. Carrom Coin  1000");
			helpText.append(" \\n    b. Queen        3000");
			helpText.append(" \\n    c. Penalty      500");
			helpText.append(" \\n SI");
			helpText.append(" \\n 6) If a player pockets his/her striker or any carrom coin of other player  then turn changes and 500 points will be deducted from a player total score.");
			helpText.append(" \\n SI");
			helpText.append(" \\n 7) If a player pockets the striker with his carrom coin and the carrom coin of his opponent, the total points he gets are calculated by adding the penalty points and carrom coin points. ");
			helpText.append(" \\n SI");
			helpText.append(" \\n 8) If a player pockets the Queen, he would be able to cover it by potting one of his carrom coin in the same shot or else queen will be placed back on the board and the player loses his turn.");
			
			helpKey = "help_mainview";

		} else if (screen instanceof RegistrationScreen) {
			helpText.append("You need to register with the system to play a network game or multiplayer game. Please provide your user name, email in correct format, password, and cell number and press the register button.");
			
			helpKey = "newPlayer";

		} else if (screen instanceof LoginScreen) {
			// Transmission type 5 selects the network-account wording; any other type gets the
			// Bluetooth wording, with no helpKey.
			if(TurnManager.getInstance().transmissionType == 5) {
				helpText.append("Please provide user name and password to log in the system. After the login you can see your game Dash board which has menu items my games, new network game, available network games, closed games.");
				
				helpKey = "haveAccount";
				
			} else {
				helpText.append("111Player information: \\n \\n Please provide a user name for playing a Bluetooth game.");
			}

		} else if (screen instanceof MultiPlayerMenu) {
			if(TurnManager.getInstance().transmissionType == 5) {
				helpText.append("111My Games: \\n This screen is showing the last ten games of the player, that were saved or terminated or left by the user. If user was the owner of a game he can resume it otherwise he can only see the details of the game.");
				helpText.append(" \\n \\n 111Details: ");
				helpText.append(" \\n \\n User can click on details to see its details that enlist the game name, game owner name, start date/time, total participants along with their coin colors.");
				helpText.append(" \\n SI");
				helpText.append(" \\n 111Resume: ");
				helpText.append(" \\n \\n The owner of the game can resume a saved game. After he resumes the game the game status would be resumed and other participants who were in game can see its status and can join the game. The user who was not part of the game can not join the resumed game.");
				helpText.append(" \\n SI");
				helpText.append(" \\n 111New Network game: \\n You can create a new network game by providing game name. After creating game you should wait for one more player to join.");
				helpText.append(" \\n SI");
				helpText.append(" \\n 111Available Games: \\n \\n You can see the list of available games created by other users and you can join them, you can see the game name and number of participants in the game. Once you join the game admin of the game will approve or reject your join request.");
				helpText.append(" \\n \\n 111Details: \\n \\n User can click on details to see its details that enlist the game name, game owner name, start date/time, total participants along with their coin colors.");
				helpText.append(" \\n SI");
				helpText.append(" \\n 111Closed Games: \\n \\n You can see the last 10 closed games played by you or other users.  You can see the details of any game that includes the game name, game owner name, start date/time, total participants along with their coin colors.");
				
				helpKey = "network";
				
			} else {
				helpText.append("111New Bluetooth Game: \\n \\n You can create a new Bluetooth game by providing game name. After creating game you should wait for one more player to join.");
				helpText.append(" \\n SI");
				helpText.append(" \\n 111Available Games: \\n \\n You can see the list of available games created by other users and you can join them, you can see the game name and number of participants in the game. Once you join the game admin of the game will approve or reject your join request.");
			
			}

		} else if (screen instanceof GameListScreen) {
			// Both lists share the class, so the title tells the my-games list from the
			// closed-games list.
			if(((GameListScreen) screen).title.equals(GameListScreen.myGamesTitle())) {
				helpText.append("In this section user can view the previous games in which he/she was involved (e. g any saved game, or any left game).");
				helpText.append(" \\n SI");
				helpText.append(" \\n User can resume the saved game if user is the creator of that particular game.");
				helpText.append(" \\n SI");
				helpText.append(" \\n Details of any game are derived from this option which includes game name, owner of the game, date of the game etc.");
				
				helpKey = "myGames";

			} else {
				helpText.append("  \\n 111Closed Games: \\n \\n With this option user can view the last ten games played.");
				
				helpKey = "closedGames";
			}
			
		} else if (screen instanceof SetupScreen) {
			helpText.append("111Create: \\n \\n Provide your name and choose a color to start the single player game.");
			
			helpKey = "newGame";
			
		} else if (screen instanceof NewGameScreen) {
			helpText.append("111Create: \\n \\n You can create a new network game by providing game name and choosing a Color. After creating game you should wait for one more player to join.");
			
			helpKey = "newGame2";
			
		} else if (screen instanceof AvailableGamesScreen) {
			helpText.append("111Available Games: \\n \\n You can see the list of available games created by other users and you can join them, you can see the game name and number of participants in the game. Once you join the game admin of the game will approve or reject your join request.");
			
			helpKey = "help_bluetooth_available_games.png";

		} else if (screen instanceof BluetoothDevicesScreen) {
			helpText.append("This screen shows a list of devices that have turned their bluetooth on and want to play the game. You can select one of them in order to play a bluetooth game. Game initiated by that player appears on the screen which you can join. The other user is the owner of this game and would start the game.");

			helpKey = "help_bluetooth_available_games";
			
		} else if(screen instanceof CaromCanvas) {
			helpText.append("111How to Play:");
			helpText.append(" \\n SI");
			helpText.append(" \\n User can set the striker on the line by triggering the up or down button. After that by clicking the left or right button user can position his/her target.");
			helpText.append(" \\n SI");
			helpText.append(" \\n On the touch devices, user can place the striker on the line with the help of his/her finger. After that user can put his/her finger downward from where he/she sets the target.");
			helpText.append(" \\n SI");
			helpText.append(" \\n You can see the power meter on the screen, on which striker power changes from low to high and vice versa continuously. User can hit the striker on the desired power by triggering the fire button.");
			helpText.append(" \\n SI");
			helpText.append(" \\n Score of each player can be viewed on the front of user name. The Match is decided on the basis of a maximum of eight boards or 21000 points.");
			helpText.append(" \\n SI");
			helpText.append(" \\n After the user takes his/her turn, system automatically takes its turn.");
			
			helpKey = "help_game_board_singlePlayer";
		}

		// The wrap width leaves room for the scrollbar at the right edge. titleFont is used for
		// measuring, and paint's line step of font height plus 2 assumes the same height for body
		// lines.
		helpLines = GameUtil.wrapTextFont(helpText.toString().trim(), titleFont, canvasWidth() - (3 * GameConfig.buttonSpacing) - 8);

		scrollOffset = 0;

		visibleLines = instance.computeVisibleLines(titleFont.getHeight());
		// Example: 30 wrapped lines with 12 visible give maxScroll 18. A page that fits gives 0,
		// and then no scrollbar is drawn.
		maxScroll = helpLines.length - visibleLines;

	 	returnScreen = screen;

		GameConfig.navigator.pushScreen(instance);
		// When opened from the game canvas, the navigator is also made the current display; BACK
		// does the reverse by showing the canvas again.
		if(returnScreen instanceof CaromCanvas) {
			GameConfig.showScreen(GameConfig.navigator);
		}
	}
	
	public void paint(Graphics g) {
		// The text page and the image view get a plain white backdrop; only the language list
		// draws the shared background image.
		if((mode == 1) || (helpImage != null) && showingImage == true) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, canvasWidth(), canvasHeight());
		} else {
			g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		GameConfig.drawHeader(g, canvasWidth(), null);

		// textY is recomputed on every paint and advanced per drawn row, so rows stack from the
		// header downward.
		textY = GameConfig.getHeaderHeight() + 2 * GameConfig.buttonSpacing; 

		if(mode == 1) {
			g.setColor(0xefefef);
			g.fillRect(0, getTextTop() - 2 * GameConfig.buttonSpacing, canvasWidth(), canvasHeight() - getTextTop() - GameConfig.getBackButtonY() + 2 * GameConfig.buttonSpacing);

			if(maxScroll > 0) {
				drawScrollbar(g);
			}

			// Assumes scrollOffset + visibleLines never exceeds the line count, which the clamps
			// in handleKey and onDrag keep.
			for(int i = scrollOffset; i < scrollOffset + visibleLines; i++) {
				// "SI" lines become separator images, "111" lines are headings
				if(helpLines[i].equals("SI ")) {
					g.drawImage(separatorImage, canvasWidth() - separatorImage.getWidth(), textY, 0);
					textY += separatorImage.getHeight() + 2;
				} else if(helpLines[i].startsWith("111")) {
					g.setFont(titleFont);
					g.setColor(0x1f6d55);
					g.drawString(helpLines[i].substring(3, helpLines[i].length()), 2, textY, 0);
					textY += g.getFont().getHeight() + 2;
				} else {
					g.setFont(bodyFont);
					g.setColor(0x000000);
					g.drawString(helpLines[i], 2, textY, 0);
					textY += g.getFont().getHeight() + 2;
				}
			}
		} else {

			// The clip keeps the image and the button list from drawing over the header or the
			// footer bar.
			g.setClip(0, getTextTop(), canvasWidth(), canvasHeight() - getTextTop() - GameConfig.getBackButtonY());

			if((helpImage != null) && showingImage == true) {
				// scrollOffset is 0 or negative here, so the image slides up as the user scrolls
				// down.
				g.drawImage(helpImage, 0, getTextTop() + scrollOffset, 0);
			} else if(languages != null && languages.length > 0){				
				for(int i = 0; i < languageButtons.length; i++) {
					languageButtons[i].draw(g, 0, textY);

					textY += languageButtons[i].height + 1;
				}
			}

			g.setClip(0, 0, canvasWidth(), canvasHeight());
		}

		g.setColor(0x0c2a24);
		// The footer bar is painted last, so the buttons on it always sit on top of any content.
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());

		otherLanguagesButton.draw(g, GameConfig.buttonSpacing, canvasHeight() - otherLanguagesButton.height - GameConfig.buttonSpacing);

		GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing, canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);
	}
	
	private static int getTextTop() {
		// Top of the scrolling area, derived from the button font height plus ten spacing units.
		return buttonFont.cellHeight + 10 * GameConfig.buttonSpacing;
	}

	private int computeVisibleLines(int fontHeight) {
		// The height between the text top and the footer. Each row takes fontHeight + 2, so 200 px
		// with a 14 px font gives 12 rows.
		int heightDisplayable = canvasHeight() - getTextTop() - GameConfig.getBackButtonY();
		int visibleLines = heightDisplayable / (fontHeight + 2);

		if(visibleLines >= helpLines.length) {
			visibleLines = helpLines.length;
		}

		return visibleLines;
	}
	
	private void drawScrollbar(Graphics g) {
		int heightDisplayable = canvasHeight() - getTextTop() - GameConfig.getBackButtonY();
		// Integer division, so each line maps to a whole number of pixels. Example: 200 px and 30
		// lines gives 6 px per line, a 72 px thumb for 12 visible lines, and a thumb starting 108
		// px down at offset 18.
		int itemHeight = heightDisplayable / helpLines.length;
		int scrollbarY = getTextTop();

		g.setColor(255, 255, 255);
		g.fillRect(canvasWidth() - 5, scrollbarY,  4, scrollOffset * itemHeight);

		scrollbarY = scrollbarY + scrollOffset * itemHeight;

		g.setColor(166, 154, 89);
		g.fillRect(canvasWidth() - 6, scrollbarY,  5, visibleLines * itemHeight);

		scrollbarY = scrollbarY + visibleLines * itemHeight;

		g.setColor(255, 255, 255);
		g.fillRect(canvasWidth() - 5, scrollbarY,  4, (helpLines.length - scrollOffset - visibleLines) * itemHeight);

		// At the bottom, the thumb is stretched to the end of the track to cover the pixels lost
		// to rounding in itemHeight.
		if(scrollOffset == maxScroll) {
			g.setColor(166, 154, 89);
			g.fillRect(canvasWidth() - 6, scrollbarY,  5, getTextTop() + heightDisplayable - 5 - scrollbarY);
		}

		g.setColor(166, 154, 89);
		g.drawLine(canvasWidth() - 6, getTextTop(), canvasWidth() - 6, getTextTop() + heightDisplayable - 7);
		g.drawLine(canvasWidth() - 1, getTextTop(), canvasWidth() - 1, getTextTop() + heightDisplayable - 7);

		// Arrow heads at the top and bottom of the track, both in the thumb colour.
		g.fillTriangle(canvasWidth() - 3, getTextTop() - 3, canvasWidth() - 6, getTextTop(), canvasWidth() - 1, getTextTop());
		g.fillTriangle(canvasWidth() - 6, getTextTop() + heightDisplayable - 7, canvasWidth() - 1, getTextTop() + heightDisplayable - 7, canvasWidth() - 3, getTextTop() + heightDisplayable - 1);
	
	}

	public void handleKey(int keyCode) {
		// The soft keys mirror the on-screen buttons: right is BACK and left toggles the language
		// view (CM).
		if(keyCode == -7) { // right soft key
			onAction(this, "BACK");
		} else if(keyCode == -6) { // left soft key
			onAction(this, "CM");
		} else {
			if(mode == 1) {
				// One line per key press, kept within 0..maxScroll, and a repaint only when the
				// offset actually changed.
				switch(toGameAction(keyCode)) {
					case Canvas.UP:
					case Canvas.LEFT:
						if(scrollOffset > 0) {
							scrollOffset--;
							GameConfig.navigator.repaint();
						}
					break;
					case Canvas.DOWN:
					case Canvas.RIGHT:
						if(scrollOffset < maxScroll) {
							scrollOffset++;
							GameConfig.navigator.repaint();
						}
					break;
				}
			} else {
				if(helpImage == null || !showingImage) {
					// Focus is cleared first so that only the item selected below ends up focused.
					// The catch also covers items still being null before the list exists.
					try {
						switch(toGameAction(keyCode)) {
							case Canvas.UP:
							case Canvas.LEFT:
							case Canvas.DOWN:
							case Canvas.RIGHT:
							case Canvas.FIRE:								
								for(int i = 0; i < items.length; i++) {
									items[i].unfocus();
								}
								GameConfig.navigator.repaint();
							break;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}

					try {
						switch(toGameAction(keyCode)) { 
							case Canvas.UP:
							case Canvas.LEFT:
								if (selectedIndex > 0) {
									selectedIndex--;
								}
								// The selection stops at both ends rather than wrapping, and the
								// clamped item is refocused even when the index did not move.
								items[selectedIndex].focus();
								GameConfig.navigator.repaint();
							break;
							case Canvas.DOWN:
							case Canvas.RIGHT:
								if (selectedIndex < items.length - 1) {
									selectedIndex++;
								}
								items[selectedIndex].focus();
								GameConfig.navigator.repaint();
							break;
							case Canvas.FIRE:
								// FIRE takes the code of the highlighted language and goes through
								// the same path as a tap.
								if (selectedIndex != -1) {
									languageCode = languages[selectedIndex].code;
									onAction(this, "LANG_REQUEST");
								}
							break;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					switch(toGameAction(keyCode)) {
						case Canvas.UP:
						case Canvas.LEFT:
							// Up is allowed only while the image is shifted up, moving it back 20
							// px toward offset 0.
							if(scrollOffset < 0) {
								scrollOffset = scrollOffset + 20;
								GameConfig.navigator.repaint();
							}
						break;
						case Canvas.DOWN:
						case Canvas.RIGHT:
							// Down is allowed while the image's bottom edge still lies below the
							// visible area. Example: a 500 px image with a 200 px area scrolls
							// down to offset -300 in 20 px steps.
							if(helpImage.getHeight() + scrollOffset > canvasHeight() - getTextTop() - GameConfig.getBackButtonY()) {
								scrollOffset = scrollOffset - 20;
								GameConfig.navigator.repaint();
							}
						break;
					}
				}
			}
		}
	}

	public void onDrag(int y) {
		if(mode == 1) {
			// A finger moving down past the press point shows earlier lines; moving up shows later
			// ones. Each drag event moves one line, because lastPointerY is not updated while
			// dragging.
			if (lastPointerY < y) {
				if(scrollOffset > 0) {
					scrollOffset--;
					GameConfig.navigator.repaint();
				}
			} else if (lastPointerY > y) {
				if(scrollOffset < maxScroll) {
					scrollOffset++;
					GameConfig.navigator.repaint();
				}
			}
		} else {	
			if (lastPointerY < y) {
				if(scrollOffset < 0) {
					scrollOffset = scrollOffset + 20;
					GameConfig.navigator.repaint();
				}
			} else if (lastPointerY > y) {
				// The null check here also guards drags over the language list, where no image
				// exists.
				if(helpImage != null && helpImage.getHeight() + scrollOffset > canvasHeight() - getTextTop() - GameConfig.getBackButtonY()) {
					scrollOffset = scrollOffset - 20;
					GameConfig.navigator.repaint();
				}
			}
		}
	}
	
	public void onPointerPressed(int x, int y) {
		// Focus moves to whichever item lies under the press. A press outside every item leaves
		// all items unfocused and the previous selectedIndex unchanged.
		for(int i = 0; (items != null) && (i < items.length); i++) { 
			items[i].unfocus();
		}

		for(int i = 0; (items != null) && (i < items.length); i++) {
			if (items[i].contains(x, y)) {
				selectedIndex = i;
				
				items[selectedIndex].focus();
				GameConfig.navigator.repaint();
				break;
			}
		}

		lastPointerY = y;
	}
	
	public void onPointerReleased(int x, int y) {
		if(GameConfig.backButton.contains(x, y)) {
			onAction(this, "BACK");

		} else if(otherLanguagesButton.contains(x, y)) {
			onAction(this, "CM");

		}
		// the language buttons answer only while their list is shown
		for(int i = 0; (mode != 1) && (helpImage == null || !showingImage) && (items != null) && (i < items.length); i++) {
			// A language fires only when the release lands on the same item the press selected, so
			// a drag that ends on another button does nothing.
			if ((items[i].contains(x, y)) && (selectedIndex == i)) {
				languageCode = languages[selectedIndex].code;
				onAction(this, "LANG_REQUEST");
			}
		}
	}

	public void onAction(Object src, String cmd) {
		if(cmd.equalsIgnoreCase("BACK")) {
			// BACK from the wait dialog aborts the pending HTTP request rather than leaving the
			// screen.
			if(src instanceof SplashScreen) {
				request.cancel();
				
				GameSessionHandler.dismissWaitDialog();

			} else {
				// Inside the language view, BACK first returns from an image to the list; only a
				// second BACK pops the screen.
				if((showingImage == true) && (mode!= 1)) {
					scrollOffset = 0;
					showingImage = false;

					GameConfig.navigator.repaint();
				} else {
					GameConfig.navigator.popScreen();
					if(returnScreen instanceof CaromCanvas) {
						GameConfig.showScreen((Displayable) returnScreen);
					} 
					// The caller is refreshed after it is back in view, because the help screen
					// may have been shown over it.
					returnScreen.refresh();
				}

			}

		} else if(cmd.equalsIgnoreCase("CM")) {
			if(mode == 1) {
				// The language list is fetched only once. Later toggles reuse languages and just
				// switch modes locally.
				if(languages == null) {
					languageCode = null;
					// The body for the language-list request; onAccept tells the two replies apart
					// by languageCode being null.
					requestBody = "user".getBytes();
					GameSessionHandler.showWaitDialog(this, "Please Wait...", true);
					request = new HttpRequest(this);
				} else {
					mode = 0;
					otherLanguagesButton.setText("English");
					scrollOffset = 0;
					showingImage = false;

					GameConfig.navigator.repaint();
				}
			} else {
				mode = 1;
				otherLanguagesButton.setText("Other Languages");
				scrollOffset = 0;

				GameConfig.navigator.repaint();
			}
			
		} else if(cmd.equalsIgnoreCase("LANG_REQUEST")) {
			// The flag is set before the reply arrives, so onAccept treats the reply as an image
			// answer and not as a new list.
			showingImage = true;
			
			helpImage = null;
			
			if(helpKey == null) {
				// With no helpKey, no request is sent. onAccept then finds helpImage null and
				// shows the no-help message.
				onAccept("1");
			} else {

				StringBuffer sb = new StringBuffer();
				// Example body: resolution=240x320&languageCode=xx&imageName=network&, ending with
				// a trailing '&'.
				sb.append("resolution=").append(canvasWidth()).append("x").append(canvasHeight());

				sb.append("&");
				sb.append("languageCode=").append(languageCode);

				sb.append("&");
				sb.append("imageName=").append(helpKey);

				sb.append("&");

				requestBody = sb.toString().getBytes();
				
				GameSessionHandler.showWaitDialog(this, "Please Wait...", true);
				request = new HttpRequest(this);
			}
		}
	}
	
	public void onAccept(String response) {
		// The response text is not read. The outcome is judged entirely from languages,
		// languageCode, showingImage and helpImage.
		if ((languages == null) || (languages.length == 0)) {
			GameSessionHandler.showWaitDialog(this, "No Other Languages Available! Please try again Later!", false);

		} else {
			if((languageCode != null) && (showingImage == true)) {
				if(helpImage == null) {
					GameSessionHandler.showWaitDialog(this, "No Help Available! Please try again Later!", false);
					// The early return leaves the message dialog up and skips the dismiss and
					// repaint below.
					return;
				}

			} else {
				// The buttons are also installed as the MenuScreen items, so focus handling and
				// pointer hit tests work on them.
				languageButtons = new HelpButton[languages.length];
				
				items = new MenuItem[languageButtons.length];

				selectedIndex = 0;

				for(int i = 0; i < languages.length; i++) {
					languageButtons[i] = new HelpButton(languages[i].name, buttonFont, 1, canvasWidth(), buttonFont.cellHeight + 4 * GameConfig.buttonSpacing, 0x000000);
					items[i] = languageButtons[i];
				}

				// Switches straight into the list view with the first language selected.
				mode = 0;
				otherLanguagesButton.setText("English");
	
 				scrollOffset = 0;
			}

			GameSessionHandler.dismissWaitDialog();
			GameConfig.navigator.repaint();
		}
	}
	
	public void onCancel(String message) {
		// Any failed request ends with this message in the dialog and leaves the current mode as
		// it was.
		GameSessionHandler.showWaitDialog(this, "Connection could not be established. Please check your GPRS settings if problem persists", false);
	}
}
