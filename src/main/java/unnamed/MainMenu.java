/*
 * Builds the main menu: a vertically scrolling column of labeled buttons grouped under three
 * heading images, plus sound and vibration toggles and an exit button in a fixed bottom bar.
 * buildMenu fills items with or without the saved-game entry, and activate maps the chosen index
 * to an action, shifting it by one when there is no saved game so both layouts share one switch.
 * scrollOffset is the y where the column starts; it equals menuTop when unscrolled and drops as
 * the list scrolls up, limited by maxScroll, which paint measures. While the exit dialog is
 * visible it receives the key and pointer input.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends MenuScreen implements ActionListener, Refreshable 
{    		
	public int centerX = 0;
	public int drawY = 0;
	
	// Section heading images drawn between the menu entries
	public Image singlePlayerImage;
	public Image multiPlayerImage;
	public Image optionsImage;

	public TwoStateSprite exitButton;
	
	public LabeledSprite savedGameButton;
	public LabeledSprite newGameButton;
	public LabeledSprite newPlayerButton;
	public LabeledSprite accountButton;
	public LabeledSprite bluetoothButton;
	public LabeledSprite downloadsButton;
	public LabeledSprite helpButton;
	public LabeledSprite aboutButton;
	public MultiPlayerMenu multiPlayerMenu;
	public LoginScreen loginForm;
	public RegistrationScreen registrationScreen;
	public NewGameScreen newGameScreen;
	
	public ToggleSprite soundToggle;
	public ToggleSprite vibrationToggle;

	// Visual cues for scrolling
	public Image[] arrowImages;
	
	public DialogScreen dialog;

	public int itemIndex;
	
	public int menuTop;
	public int scrollOffset;
	public int visibleHeight;
	public int maxScroll;
	
	public int lastPointerY;
	public boolean ignoreNextPointer;

	public MainMenu() 
	{
		singlePlayerImage = GameConfig.loadImage("/single_player.png");
		multiPlayerImage = GameConfig.loadImage("/multi_player.png");
		optionsImage = GameConfig.loadImage("/options.png");

		arrowImages = new Image[3];
		arrowImages[0] = GameConfig.loadImage("/down_a.png");
		arrowImages[1] = GameConfig.loadImage("/up_down_a.png");
		arrowImages[2] = GameConfig.loadImage("/up_a.png");

		// The exit button is placed from the bottom-right corner, inset by buttonSpacing.
		exitButton = new TwoStateSprite(GameConfig.exitImage, null,
		GameConfig.screenWidth - GameConfig.buttonSpacing,
		GameConfig.screenHeight - GameConfig.buttonSpacing);

		savedGameButton = new LabeledSprite(GameConfig.menuItemImage,
		GameConfig.menuItemHighlightImage, "SAVED GAME",
		GameUtil.fontNormal, 1, true);

		newGameButton = new LabeledSprite(GameConfig.menuItemImage,
		GameConfig.menuItemHighlightImage, "NEW GAME", GameUtil.fontNormal, 1,
		true);

		newPlayerButton = new LabeledSprite(GameConfig.menuItemImage,
		GameConfig.menuItemHighlightImage, "I AM A NEW PLAYER",
		GameUtil.fontNormal, 1, true);

		accountButton = new LabeledSprite(GameConfig.menuItemImage,
		GameConfig.menuItemHighlightImage, "I HAVE AN ACCOUNT",
		GameUtil.fontNormal, 1, true);

		bluetoothButton = new LabeledSprite(GameConfig.menuItemImage,
		GameConfig.menuItemHighlightImage, "BLUETOOTH GAME",
		GameUtil.fontNormal, 1, true);

		downloadsButton = new LabeledSprite(GameConfig.menuItemImage,
		GameConfig.menuItemHighlightImage, "DOWNLOADS", GameUtil.fontNormal, 1,
		true);

		helpButton = new LabeledSprite(GameConfig.menuItemImage,
		GameConfig.menuItemHighlightImage, "HELP", GameUtil.fontNormal, 1,
		true);

		downloadsButton = new LabeledSprite(GameConfig.menuItemImage,
		GameConfig.menuItemHighlightImage, "DOWNLOADS", GameUtil.fontNormal, 1,
		true);

		aboutButton = new LabeledSprite(GameConfig.menuItemImage,
		GameConfig.menuItemHighlightImage, "ABOUT", GameUtil.fontNormal, 1,
		true);

		soundToggle = new ToggleSprite(GameConfig.soundOffImage,
		GameConfig.soundOffHighlightImage, GameConfig.soundOnImage,
		GameConfig.soundOnHighlightImage,
		GameConfig.soundOffImage.getWidth() / 2,
		GameConfig.screenHeight - GameConfig.buttonSpacing);

		vibrationToggle = new ToggleSprite(GameConfig.vibOffImage,
		GameConfig.vibOffHighlightImage, GameConfig.vibOnImage,
		GameConfig.vibOnHighlightImage,
		GameConfig.soundOffImage.getWidth() * 2,
		GameConfig.screenHeight - GameConfig.buttonSpacing);

		buildMenu();

		this.centerX = GameConfig.screenWidth / 2;

		menuTop = GameConfig.getHeaderHeight();
		// scrollOffset equal to menuTop means the list is not scrolled.
		scrollOffset = menuTop;
		// The visible list area is the screen minus the header and the bottom bar, which is the
		// exit button height plus two spacings.
		visibleHeight = GameConfig.screenHeight
		- (exitButton.getHeight() + 2 * GameConfig.buttonSpacing) - menuTop;

		// The toggles start in their default state and are flipped only when that differs from the
		// stored setting.
		if (GameConfig.soundEnabled != soundToggle.selected)
		soundToggle.toggleSelected();

		if (GameConfig.vibrationEnabled != vibrationToggle.selected)
		vibrationToggle.toggleSelected();

		dialog = new DialogScreen(2, GameConfig.screenWidth,
		GameConfig.screenHeight, this);

		// Zero means not yet measured; paint computes the real value on its first draw.
		maxScroll = 0;
	}
	
	/**
	 * Item order matches the drawing order in paint, with the two toggles always last, which the
	 * scroll logic in handleKey and paint relies on.
	 */
	public final void buildMenu() {
		if (GameConfig.getSaveGameStore().hasSavedGame()) {
			items = new MenuItem[10];

			items[0] = savedGameButton;
			items[1] = newGameButton;
			items[2] = newPlayerButton;
			items[3] = accountButton;
			items[4] = bluetoothButton;
			items[5] = downloadsButton;
			items[6] = helpButton;
			items[7] = aboutButton;

			items[8] = soundToggle;
			items[9] = vibrationToggle;
		} else {
			// Without a saved game there are nine entries, so index 0 is NEW GAME and activate
			// adds one to reach case 1.
			items = new MenuItem[9];

			items[0] = newGameButton;
			items[1] = newPlayerButton;
			items[2] = accountButton;
			items[3] = bluetoothButton;
			items[4] = downloadsButton;
			items[5] = helpButton;
			items[6] = aboutButton;

			items[7] = soundToggle;
			items[8] = vibrationToggle;
		}

		for (itemIndex = 0; itemIndex < items.length; itemIndex++) 
			items[itemIndex].unfocus();

		selectedIndex = 0;
		items[selectedIndex].focus();
		// Resets the measured overflow so paint recomputes it, because the list length may have
		// changed.
		maxScroll = 0;
	}

	public final void handleKey(int keyCode) {
		if (dialog.visible == true) {
			dialog.handleSoftKey(keyCode);
		} else {
			// A key code of -7 opens the exit dialog instead of navigating.
			if (keyCode == -7) 
			{
				dialog.show();
				GameConfig.navigator.repaint();
				return;
			} else 
				unfocusOnKey(keyCode);

			GameConfig.navigator.repaint();
			
			try {
				switch (toGameAction(keyCode)) {
					case Canvas.UP:
						if (selectedIndex > 0) {
							selectedIndex--;

							// Scrolls down by exactly the hidden part: with menuTop 40 and the new
							// item's top at 25, scrollOffset grows by 15.
							if (items[selectedIndex].getY() < menuTop) 
								scrollOffset += menuTop - items[selectedIndex].getY();
						}

						// Returning to the first entry snaps fully to the top so the heading above
						// it shows again.
						if (selectedIndex == 0)
							scrollOffset = menuTop;

						items[selectedIndex].focus();
						GameConfig.navigator.repaint();

						break;

					case Canvas.DOWN:
						if (selectedIndex < items.length - 1) {
							selectedIndex++;

							// Scrolls up by the overhang: with menuTop 40, visibleHeight 200 and
							// an item from 220 to 250, scrollOffset drops by 10. The last two
							// entries are the toggles in the fixed bottom bar, so selecting them
							// never scrolls.
							if (items[selectedIndex].getY() + items[selectedIndex].getHeight() > menuTop + visibleHeight
							&& selectedIndex < items.length - 2)
								scrollOffset -= (items[selectedIndex].getY() + items[selectedIndex].getHeight())
								- (menuTop + visibleHeight);
						}

						items[selectedIndex].focus();
						GameConfig.navigator.repaint();

						break;

					case Canvas.FIRE:
						if (selectedIndex != -1) 
						{
							GameConfig.navigator.repaint();
							activate(selectedIndex);
						}

						break;
				}
			} catch (Exception e) {
				// toGameAction declares IllegalArgumentException; any exception here is only
				// printed and the key is dropped.
				e.printStackTrace();
			}
		}
	}

	public final void onDrag(int y) {
		if (dialog.visible == true) return;

		// lastPointerY is set only on press, so direction is judged against the press point. Each
		// event moves 10 pixels, toward the top while scrollOffset is below menuTop, toward the
		// end while the scrolled distance is under maxScroll.
		if (lastPointerY < y){
			if (scrollOffset < menuTop)
				scrollOffset += 10;
		}
		else if (lastPointerY > y) {
			if (menuTop - scrollOffset < maxScroll)
				scrollOffset -= 10;
		}
		
		// A drag must not count as a tap when the pointer is released
		ignoreNextPointer = true;
		// Clears focus so the item under the initial press does not stay highlighted while
		// scrolling.
		unfocusAll();
		GameConfig.navigator.repaint();
	}

	public final void onPointerPressed(int x, int y) {
		// Presses are ignored while the dialog is open; it takes its input on release.
		if (dialog.visible == true) {
		}
		else {
			unfocusAll();
			focusAt(x, y);
			lastPointerY = y;
			GameConfig.navigator.repaint();
		}
	}

	public final void onPointerReleased(int x, int y) {
		// Checked before the dialog, so the release that ends a drag is always swallowed.
		if (ignoreNextPointer) {
			ignoreNextPointer = false;
			return;
		}
		
		if (dialog.visible == true) {
			dialog.handlePointer(x, y);
		}
		else {
			unfocusAll();
			GameConfig.navigator.repaint();

			// The exit button is tested before the list entries.
			if (exitButton.isNear(x, y)) {
				dialog.show();
				GameConfig.navigator.repaint();
			}
			else if (hitTest(x, y)) {
				activate(selectedIndex);
			}
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, canvasWidth(), canvasHeight());
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.LEFT
		| Graphics.TOP);
		GameConfig.drawHeader(g, canvasWidth(), null);
		
		drawY = GameConfig.getHeaderHeight();

		// Clipping keeps scrolled entries from drawing over the header or the bottom bar.
		g.setClip(0, menuTop, canvasWidth(), visibleHeight);
		drawY = scrollOffset;
		drawY += GameConfig.buttonSpacing * 2;

		g.drawImage(singlePlayerImage, centerX, drawY, Graphics.TOP
		| Graphics.HCENTER);
		drawY += singlePlayerImage.getHeight() + GameConfig.buttonSpacing;

		// The saved-game button is drawn only when a save exists, matching buildMenu.
		if (GameConfig.getSaveGameStore().hasSavedGame()) {
			savedGameButton.render(g, centerX, drawY);
			drawY += savedGameButton.getHeight() + GameConfig.buttonSpacing;
		}

		newGameButton.render(g, centerX, drawY);
		drawY += newGameButton.getHeight() + GameConfig.buttonSpacing;
		g.drawImage(multiPlayerImage, centerX, drawY, Graphics.TOP
		| Graphics.HCENTER);
		drawY += multiPlayerImage.getHeight() + GameConfig.buttonSpacing;

		newPlayerButton.render(g, centerX, drawY);
		drawY += newPlayerButton.getHeight() + GameConfig.buttonSpacing;
		accountButton.render(g, centerX, drawY);
		drawY += accountButton.getHeight() + GameConfig.buttonSpacing;
		bluetoothButton.render(g, centerX, drawY);
		drawY += bluetoothButton.getHeight() + GameConfig.buttonSpacing;
		g.drawImage(optionsImage, centerX, drawY, Graphics.TOP
		| Graphics.HCENTER);
		drawY += optionsImage.getHeight() + GameConfig.buttonSpacing;
		downloadsButton.render(g, centerX, drawY);
		drawY += downloadsButton.getHeight() + GameConfig.buttonSpacing;
		helpButton.render(g, centerX, drawY);
		drawY += helpButton.getHeight() + GameConfig.buttonSpacing;
		aboutButton.render(g, centerX, drawY);

		// drawY is the top of the about button here, so adding a button height gives the column's
		// bottom. Subtracting menuTop and visibleHeight leaves the overflow, e.g. bottom 500,
		// menuTop 40, visible 300 gives 160.
		if (maxScroll == 0)
			maxScroll = (drawY + downloadsButton.getHeight()) - menuTop
			- visibleHeight;

		// Clipping is reset so the dialog and the bottom bar can draw anywhere.
		g.setClip(0, 0, canvasWidth(), canvasHeight());

		// With the dialog open, it is painted over the list in place of the bottom bar and arrows.
		if (dialog.visible == true) {
			dialog.paintDialog(g);
			return;
		}

		// The bar covers the same height that was left out of visibleHeight.
		g.fillRect(0, canvasHeight()
		- (exitButton.getHeight() + GameConfig.buttonSpacing * 2),
		canvasWidth(), exitButton.getHeight() + GameConfig.buttonSpacing * 2);

		soundToggle.paint(g);
		vibrationToggle.paint(g);
		exitButton.paint(g);

		// Arrows appear only when the content overflows: down at the top, up-and-down while the
		// about button still extends below the area, and up once it is fully shown.
		if (maxScroll > 0) {
			if (scrollOffset == menuTop) {
				g.drawImage(
				arrowImages[0],
				canvasWidth() / 2,
				canvasHeight()
				- (GameConfig.getBackButtonY() - arrowImages[0]
				.getHeight()) / 2,
				Graphics.BOTTOM | Graphics.HCENTER);
			} else if ((items[items.length - 3].getY() + items[items.length - 3].getHeight()) > menuTop + visibleHeight) {
				g.drawImage(arrowImages[1], canvasWidth() / 2, canvasHeight()- (GameConfig.getBackButtonY() - arrowImages[0].getHeight()) / 2, Graphics.BOTTOM | Graphics.HCENTER);
			} else
				g.drawImage(arrowImages[2], canvasWidth() / 2,
				canvasHeight()
				- (GameConfig.getBackButtonY() - arrowImages[0]
				.getHeight()) / 2,
				Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	
	/**
	 * After the shift, 0 is saved game, 1 new game, 2 new player, 3 account, 4 bluetooth, 5
	 * downloads, 6 help, 7 about, 8 sound and 9 vibration, e.g. sound is index 7 without a save
	 * and becomes 8.
	 */
	private void activate(int index) {
		// Without the saved game entry every index is shifted by one
		if (GameConfig.getSaveGameStore().hasSavedGame() == false)
			index++;

		switch (index) {
			case 0:
				GameConfig.midlet.playCanvas.session.transmissionType = 3;
				GameConfig.midlet.playCanvas.session.selectedIndex = 0;
				GameConfig.midlet.playCanvas.startGame();
				GameConfig.showScreen(GameConfig.midlet.playCanvas);
				break;

			case 1:
				GameConfig.midlet.playCanvas.session.transmissionType = 3;
				GameConfig.midlet.playCanvas.session.selectedIndex = 0;
				GameConfig.navigator.pushScreen(new SetupScreen(this));
				break;

			case 2:
				GameConfig.midlet.playCanvas.session.transmissionType = 5;
				// The registration screen is created once and reused, with its fields cleared on
				// each visit.
				if (registrationScreen == null)
					registrationScreen = new RegistrationScreen(this);
				
				registrationScreen.clearFields();
				registrationScreen.refresh();
				break;

			case 3:
				GameConfig.midlet.playCanvas.session.transmissionType = 5;
				if (GameConfig.loggedIn) {
					// A new MultiPlayerMenu is built on each visit, and this path also starts
					// polling.
					multiPlayerMenu = new MultiPlayerMenu();
					NetworkClient.getInstance().startPolling();
					GameConfig.navigator.pushScreen(multiPlayerMenu);
				}
				else {
					if (loginForm == null)
						loginForm = new LoginScreen(this);
					
					loginForm.refresh();
				}

				break;

			case 4:
				GameConfig.midlet.playCanvas.session.transmissionType = 4;

				if (GameConfig.loggedIn) {
					multiPlayerMenu = new MultiPlayerMenu();
					GameConfig.navigator.pushScreen(multiPlayerMenu);
				}
				else {
					if (loginForm == null)
						loginForm = new LoginScreen(this);
					
					loginForm.refresh();
				}

				break;

			case 5:
				new CategoryScreen(CategoryScreen.MODE_SUBCATEGORY).loadCategory(null);
				break;

			case 6:
				HelpScreen.show(this);
				break;

			case 7:
				GameConfig.navigator.pushScreen(new AboutScreen());
				break;

			case 8:
				// The toggle flips, the setting is copied and saved, and focus is restored because
				// a pointer release has just unfocused everything.
				soundToggle.toggleSelected();
				GameConfig.soundEnabled = soundToggle.selected;
				GameConfig.playScreenCache.saveSettings();
				soundToggle.focus();
				GameConfig.navigator.repaint();
				break;

			case 9:
				vibrationToggle.toggleSelected();
				GameConfig.vibrationEnabled = vibrationToggle.selected;
				GameConfig.playScreenCache.saveSettings();
				vibrationToggle.focus();
				GameConfig.navigator.repaint();
				break;

			default:
				break;
		}
	}

	public final void onAction(Object src, String key) {
		// Any key other than YesExit closes the dialog and shows the menu again.
		if (key.equalsIgnoreCase("YesExit"))
			GameConfig.midlet.exit();
		else {
			dialog.hide();
			refresh();
		}
	}
	
	/**
	 * Displays the navigator if needed, then pushes the menu only when it is not already on top,
	 * otherwise just repaints.
	 */
	public final void refresh() {
		if (GameConfig.midlet.display.getCurrent() instanceof ScreenManager == false)
			GameConfig.showScreen(GameConfig.navigator);
		
		if (GameConfig.navigator.currentScreen instanceof MainMenu == false)
			GameConfig.navigator.pushScreen(this);
		else
			GameConfig.navigator.repaint();
	}
}
