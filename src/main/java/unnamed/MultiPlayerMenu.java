/*
 * Provides the multiplayer hub with a header icon, a column of menu buttons, and Help and Back
 * buttons. The transmission type picks the menu: two items for Bluetooth (type 4) or four server
 * items, so an item index means different actions in the two modes. Choices start a Bluetooth
 * device search, open the new-game screen, or send a server request and show a wait dialog. Back
 * tears down the Bluetooth session or logs out of the server before returning to the main menu.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MultiPlayerMenu extends MenuScreen implements
		ActionListener, Refreshable {
	/**
	 * Bluetooth menu; index 0 here is New Game, while in menuLabels index 0 is My Games.
	 */
	private static final String shortMenuLabels[] = { "NEW GAME", "AVAILABLE GAMES" };
	private static final String menuLabels[] = { "MY GAMES", "NEW GAME", "AVAILABLE GAMES", "CLOSED GAMES" };
	public Image multiplayerIcon;
	public HelpButton helpButton;
	public LabeledSprite menuItems[];
	public BitmapFont font;
	public int itemX = 0, drawY = 0;

	public MultiPlayerMenu() {
		font = GameUtil.fontBold;
		helpButton = new HelpButton("Help",font, 1,GameConfig.backButton.width,GameConfig.backButton.height);
		
		try {
			multiplayerIcon = Image.createImage("/multi_player.png");
		} catch (IOException iOException) {
			iOException.printStackTrace();
		}
		
		//transmissionType 4 means that user selects bluetooth as TransmissionType in the initial settings
		if(TurnManager.getInstance().transmissionType == 4){
			menuItems = new LabeledSprite[shortMenuLabels.length];

			for (int i = 0; i < shortMenuLabels.length; i++) {
				menuItems[i] = new LabeledSprite(GameConfig.menuItemImage,
						GameConfig.menuItemHighlightImage, shortMenuLabels[i],
						GameUtil.fontNormal, 1, true);
			}
			
		} else {
			
			menuItems = new LabeledSprite[menuLabels.length];

			for (int i = 0; i < menuLabels.length; i++) {
				menuItems[i] = new LabeledSprite(GameConfig.menuItemImage,
						GameConfig.menuItemHighlightImage, menuLabels[i],
						GameUtil.fontNormal, 1, true);
			}
		}

		items = new MenuItem[menuItems.length];

		for (int i = 0; i < menuItems.length; i++) {
			items[i] = menuItems[i];
		}

		focusFirst();
		itemX = canvasWidth() / 2;
	}

	/**
	 * Soft key -7 goes through the same BACK path as the on-screen button; soft key -6 opens help.
	 */
	public final void handleKey(int action) {
		if (action == -7) {
			// soft key: back
			onAction(this, "BACK");
			return;
		} else if (action == -6) {
			// soft key: help
			HelpScreen.show(this);
			return;
		}

		if (moveFocus(action)) {
			activateItem(selectedIndex);
		}
	}

	public final void onPointerPressed(int x, int y) {
		unfocusAll();
		focusAt(x, y);
		GameConfig.navigator.repaint();
	}

	public final void onDrag(int x) {
	}

	/**
	 * Focus is cleared on release before hit-testing; Back and Help are checked before the menu
	 * items.
	 */
	public final void onPointerReleased(int x, int y) {
		unfocusAll();
		GameConfig.navigator.repaint();
		if (GameConfig.backButton.contains(x, y)) {
			onAction(this, "BACK");
			return;
		}
		if (helpButton.contains(x, y)) {
			HelpScreen.show(this);
			return;
		}
		if (hitTest(x, y)) {
			activateItem(selectedIndex);
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		GameConfig.drawHeader(g, canvasWidth(), null);

		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(),
				canvasWidth(), GameConfig.getBackButtonY());

		//help button at left corner
		helpButton.draw(g, GameConfig.buttonSpacing, 
				canvasHeight() - helpButton.height - GameConfig.buttonSpacing);
		// Draw back button below.
		GameConfig.backButton.draw(g, canvasWidth()
				- GameConfig.backButton.width - GameConfig.buttonSpacing,
				canvasHeight() - GameConfig.backButton.height
						- GameConfig.buttonSpacing);

		// Layout flows downward: the icon under the header, then each button separated by
		// buttonSpacing.
		drawY = GameConfig.getHeaderHeight() + GameConfig.buttonSpacing * 2;

		// draw multiplayer icon
		g.drawImage(multiplayerIcon, itemX, drawY, Graphics.HCENTER
				| Graphics.TOP);

		drawY += multiplayerIcon.getHeight() + GameConfig.buttonSpacing;

		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i].render(g, itemX, drawY);
			drawY += menuItems[i].getHeight() + GameConfig.buttonSpacing;
		}
	}

	/* ******************** Game operations ***************************** */
	private void activateItem(int selecteditem) {
		//transmissionType 4 represents BLUETOOTH as TransmissionType
		 if(TurnManager.getInstance().transmissionType == 4){
			
			switch (selecteditem) {
			case 0:
				if (GameConfig.midlet.mainMenu.newGameScreen == null) {
					GameConfig.midlet.mainMenu.newGameScreen = new NewGameScreen();
				}
				GameConfig.midlet.mainMenu.newGameScreen.clearName();
				GameConfig.navigator.pushScreen(GameConfig.midlet.mainMenu.newGameScreen);
				break;

			case 1:
				// Before a new inquiry starts, the previous link, the chosen device and the old
				// results are dropped, so the device list is built fresh. A new
				// BluetoothDevicesScreen is set as the listener to receive the services found.
				BluetoothConnector.getInstance().disconnect();
				BluetoothConnector.getInstance().currentDevice = null;
				BluetoothConnector.getInstance().discoveredDevices.removeAllElements();
				BluetoothConnector.getInstance().startInquiry();

				BluetoothConnector.getInstance().serviceListener = new BluetoothDevicesScreen();
				GameSessionHandler.showWaitDialog(this,"WAIT!!! Searching near by devices. " +
						"Make sure that bluetooth is on, devices are" +
						" visible and in range",true);
				break;
			}
			 
		} else if(TurnManager.getInstance().transmissionType == 5){
		
			// Server mode: My Games, Available Games and Closed Games each send a request naming
			// the current player and show a wait dialog until the reply arrives. Any transmission
			// type other than 4 or 5 makes every item do nothing.
			switch (selecteditem) {
			case 0: // MyGames
				
				//request the player's games from server
				NetworkClient.getInstance().sendMyGames(TurnManager.getPlayerName(),GameConfig.midlet.getMainFrame());
				//wait for server response
				GameSessionHandler.showWaitDialog(this,"Please Wait...",true);
				break;
			case 1: // NewGame
				if (GameConfig.midlet.mainMenu.newGameScreen == null) {
					GameConfig.midlet.mainMenu.newGameScreen = new NewGameScreen();
				}
				GameConfig.midlet.mainMenu.newGameScreen.clearName();
				GameConfig.navigator.pushScreen(GameConfig.midlet.mainMenu.newGameScreen);
				break;
			case 2: // AvailableGames
				//show wait message till you get response from the server
				GameSessionHandler.showWaitDialog(this,"Please Wait...",true);
				
				// request available games from server
				NetworkClient.getInstance().sendGetAvailableGames(TurnManager.getPlayerName()
						,GameConfig.midlet.getMainFrame());
				break;
			case 3:
				NetworkClient.getInstance().sendMyClosedGames(TurnManager.getPlayerName(),GameConfig.midlet.getMainFrame()) ;
				//wait for server response
				GameSessionHandler.showWaitDialog(this,"Please Wait...",true);
				break;
			}
		}
	}

	/**
	 * A callback from the wait dialog closes it and pops back to this menu. Any other call,
	 * whether BACK or not, pops to MainMenu. For BACK, it first ends the Bluetooth search, link
	 * and server, or logs out of the game server.
	 */
	public final void onAction(Object container, String action) {
		if (container instanceof SplashScreen) {
			GameSessionHandler.dismissWaitDialog();

			// display MultiPlayerMenu
			while (!(GameConfig.navigator.currentScreen instanceof MultiPlayerMenu)) {
				GameConfig.navigator.popScreen();
			}
			
		} else {
			if(action.equalsIgnoreCase("BACK")){
				if(TurnManager.getInstance().transmissionType == 4){
					BluetoothConnector.getInstance().cancelInquiry();
					BluetoothConnector.getInstance().disconnect();
					// stops server
					BluetoothServer.getInstance().stopServer();
				} else {
					NetworkClient.getInstance().sendLogout(TurnManager.getPlayerName(),"");
					// sets loggedIn to false
					GameConfig.loggedIn = false;
					// Pauses for one second after the logout request, before the network client is
					// shut down and released.
					GameSessionHandler.sleepMillis(1 * 1000);
					// release connection to server
					NetworkClient.shutdown();
					NetworkClient.release();
				}
			}
		
			while (!(GameConfig.navigator.currentScreen instanceof MainMenu)) {
				GameConfig.navigator.popScreen();
			}
		}

	}

	/**
	 * Shows the navigator if another displayable is current, then either pushes this menu or, if
	 * it is already on top, just repaints.
	 */
	public final void refresh() {
		if (!(GameConfig.midlet.display.getCurrent() instanceof ScreenManager)) {
			GameConfig.showScreen(GameConfig.navigator);
		}
		if (!(GameConfig.navigator.currentScreen instanceof MultiPlayerMenu)) {
			GameConfig.navigator.pushScreen(this);
		} else {
			GameConfig.navigator.repaint();
		}
	}
}
