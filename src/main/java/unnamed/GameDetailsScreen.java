/*
 * Shows one game's details from a GameEntry and, depending on its status and owner, offers a
 * single Resume Game or Join Game button. loadDetails flattens the entry into a vector of strings,
 * and paint walks that vector by position. Choosing the button sends the matching request, pops
 * back to the multiplayer menu and shows a wait dialog. When that dialog reports back through
 * onAction, the join is cancelled and refresh brings this screen back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameDetailsScreen extends MenuScreen implements ActionListener, Refreshable {
	private String title;
	private GameEntry game;
	private Vector details;
	public LabeledSprite joinButton;
	public BitmapFont font;
	
	public int drawY = 0;
	
	/**
	 * The button appears for status 3 only when the owner matches the current player's name,
	 * ignoring case, and otherwise for status 1 or 4. With no button, items is empty and nothing
	 * can be selected.
	 */
	public GameDetailsScreen(GameEntry game) {
		this.title = "Game Description";
		this.game = game;

		font =  GameUtil.fontBold;
			
		loadDetails(this.game);
		
		if (game.status == 3
				&& game.ownerName
						.equalsIgnoreCase(TurnManager.getPlayerName())) {
			joinButton = new LabeledSprite(GameConfig.menuItemImage,
					GameConfig.menuItemHighlightImage, "Resume Game",
					font, 1, true);
		} else if (game.status == 1
				|| game.status == 4) {
			joinButton = new LabeledSprite(GameConfig.menuItemImage,
					GameConfig.menuItemHighlightImage, "Join Game",
					font, 1, true);
		}
		
		if (joinButton == null) {
			items = new MenuItem[0];
		} else {
			items = new MenuItem[1];
			items[0] = joinButton;
			selectedIndex = 0;
			items[selectedIndex].focus();
		}
	}

	/**
	 * Key -7 acts as back and pops every stacked details screen. Any other key goes to the menu
	 * focus logic, and the focused item is activated when moveFocus reports a selection.
	 */
	public final void handleKey(int keyCode) {
		if (keyCode == -7) {
			// soft key: back
			while (GameConfig.navigator.currentScreen instanceof GameDetailsScreen) {
				GameConfig.navigator.popScreen();
			}
		} else if (moveFocus(keyCode)) {
			activateItem(selectedIndex);
		}
	}

	public final void onPointerPressed(int x, int y) {
		focusAt(x, y);
		GameConfig.navigator.repaint();
	}

	public final void onDrag(int y) {
	}

	public final void onPointerReleased(int x, int y) {
		if (GameConfig.backButton.contains(x, y)) {
			while (GameConfig.navigator.currentScreen instanceof GameDetailsScreen) {
				GameConfig.navigator.popScreen();
			}
		} else if (hitTest(x, y)) {
			activateItem(selectedIndex);
		}
	}

	/**
	 * Vector layout: 0 name, 1 owner, 2 created date, then for status 5 a repeated date at 3 and
	 * the winner's color name at 4, then a name and color pair for each player. paint reads
	 * entries by these positions, so both methods must change together.
	 */
	private void loadDetails(GameEntry game) {
		this.game = game;
		details = new Vector();
		
		details.addElement(game.gameName); // 0
		details.addElement(game.ownerName); // 1
		
		details.addElement(game.createdDate); // 2
		
		if(game.status == 5){
			details.addElement(game.createdDate); // 3
			// winnerColor must hold decimal digits; otherwise parseInt throws and the screen is
			// not built.
			int winner = Integer.parseInt(game.winnerColor);
			details.addElement(Player2.colorName(winner)); // 4 winning color name
		}
		
		for (int i = 0; i < game.players.length; i++) {

			details.addElement(game.players[i].name);

			details.addElement(Player2.colorName(game.players[i].colorId));
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, 20);
		GameConfig.drawHeader(g, canvasWidth(), title);
		g.setColor(797220);

		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());

		GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing,
		                            canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);

		// Game Details render.

		drawY = GameConfig.getHeaderHeight() + 4 * GameConfig.buttonSpacing;
		String label = null;
		String buffer = null;
		int padding = GameConfig.buttonSpacing;
		font.rowOffset = 1;
		label = "Game Name: ";
		font.drawText(label, padding, drawY, g);
		buffer = (String) details.elementAt(0);
		font.drawText(buffer, padding + font.measureWidth(label), drawY, g);
		
		drawY += font.cellHeight + 3 * GameConfig.buttonSpacing;
		label = "Owner: ";
		font.drawText(label, padding, drawY, g);
		buffer = (String) details.elementAt(1);
		font.drawText(buffer, padding + font.measureWidth(label), drawY, g);
		drawY += font.cellHeight + 3 * GameConfig.buttonSpacing;
		
		label = "Start Date: ";
		font.drawText(label, padding, drawY, g);
		buffer = (String) details.elementAt(2);
		font.drawText(buffer, padding + font.measureWidth(label), drawY, g);
		drawY += font.cellHeight + 3 * GameConfig.buttonSpacing;

		int playerCount = game.players.length;
		label = "Total Players: ";
		font.drawText(label, padding, drawY, g);
		buffer = playerCount + "";
		font.drawText(buffer, padding + font.measureWidth(label), drawY, g);
		drawY += font.cellHeight + 3 * GameConfig.buttonSpacing;
		// Starts at the created-date slot so that each pre-increment below lands on the next
		// entry. With status 1 and two players, it reads 3, 4, 5 and 6. With status 5, it jumps to
		// 4 for the winner and the players use 5 through 8.
		int index = 2;
		
		if(game.status == 5){
			// closed games hold an extra date entry before the winner's color
			label = "Winner: ";
			font.drawText(label, padding, drawY, g);
			index += 2;
			buffer = (String) details.elementAt(index);
			font.drawText(buffer, padding + font.measureWidth(label), drawY, g);
			drawY += font.cellHeight + 3 * GameConfig.buttonSpacing;
			
		}

		for (int j = 0; j < playerCount; j++) {
			
			label = "Player Name: ";
			font.drawText(label, padding, drawY, g);
			buffer = (String) details.elementAt(++index);
			font.drawText(buffer, padding + font.measureWidth(label), drawY, g);
			drawY += font.cellHeight + 3 * GameConfig.buttonSpacing;

			label = "Color: ";
			font.drawText(label, padding, drawY, g);
			buffer = (String) details.elementAt(++index);
			font.drawText(buffer, padding + font.measureWidth(label), drawY, g);
			drawY += font.cellHeight + 3 * GameConfig.buttonSpacing;
		}
		
		if (joinButton != null) {
			// The button sits below the last player row, so its position depends on how many
			// players were drawn.
			drawY += font.cellHeight + 6 * GameConfig.buttonSpacing;
			joinButton.render(g, canvasWidth() / 2, drawY);
		}
	}

	/**
	 * Index 0 is the only item. Resume, for status 3 and owner only, asks the server to reload the
	 * game. Join, for status 1, asks to join and waits for the owner. Status 4 sends a status
	 * update naming the owner. Each branch pops back to MultiPlayerMenu and shows a cancellable
	 * wait dialog.
	 */
	private void activateItem(int selectedItem) {
		String key;
		switch (selectedItem) {
		case 0: // join/resume
			if (game.status == 3
					&& game.ownerName
							.equalsIgnoreCase(TurnManager.getPlayerName())) {
				key = TurnManager.getPlayerName();

				NetworkClient.getInstance().sendJoinResumedGame(game.gameId,key,GameConfig.midlet.getMainFrame());
				
				while (!(GameConfig.navigator.currentScreen instanceof MultiPlayerMenu)) {
					GameConfig.navigator.popScreen();
				}

				GameSessionHandler.showWaitDialog(
						GameConfig.midlet.mainMenu.multiPlayerMenu,
						"WAIT!!! Game board is being loaded or you can discard this game.",
						true); 
			} else if (game.status == 1) {
				// send join request to server
				while (!(GameConfig.navigator.currentScreen instanceof MultiPlayerMenu)) {
					GameConfig.navigator.popScreen();
				}

				GameSessionHandler.showWaitDialog(
						GameConfig.midlet.mainMenu.multiPlayerMenu,
						"You should now wait for the permission of the game owner. Or you can join some one else's game",
						true);

				GameConfig.midlet.getMainFrame().joinGame(game.gameId);
			} else if (game.status == 4) {
				// send status update to server: game id, new status, game owner
				NetworkClient.getInstance().sendUpdateGameStatus(game.gameId,"4",game.ownerName,GameConfig.midlet.getMainFrame());
				
				// wait for server response....till then display a box saying WAIT
				// FOR OTHERS...
				while (!(GameConfig.navigator.currentScreen instanceof MultiPlayerMenu)) {
					GameConfig.navigator.popScreen();
				}

				GameSessionHandler.showWaitDialog(
						GameConfig.midlet.mainMenu.multiPlayerMenu,
						"WAIT!!! Other players to join the game. Or you can discard this game.",
						true);

			}

			break;
		}
	}

	/**
	 * Only a callback from the wait dialog is handled: it cancels the join for this game, closes
	 * the dialog and shows this screen again.
	 */
	public final void onAction(Object container, String action) {
		if (container instanceof SplashScreen) {

			GameConfig.midlet.getMainFrame().cancelJoin(game.gameId);

			GameSessionHandler.dismissWaitDialog();

			refresh();
		}
	}

	// Refreshable
		public final void refresh() {
			// Brings the screen navigator back onto the display first, so that the push or repaint
			// that follows is visible.
			if (!(GameConfig.midlet.display.getCurrent() instanceof ScreenManager)) {
				GameConfig.showScreen(GameConfig.navigator);
			}
			if (!(GameConfig.navigator.currentScreen instanceof GameListScreen)) {
				GameConfig.navigator.pushScreen(this);
			} else {
				GameConfig.navigator.repaint();
			}
		}
}
