/*
 * Builds one LobbyEntry row for each GameList entry, in the same order, so selectedIndex picks the
 * matching entry when a game is opened into a GameDetailsScreen. Keys and pointer releases share
 * the same three outcomes: back pops the screen, help opens HelpScreen, and choosing a row opens
 * its details. refresh brings the navigator to the display and puts this list on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lists the player's games or the closed games; choosing one shows its details.
 */
public final class GameListScreen extends MenuScreen implements Refreshable {
	public String title;
	private GameList gameList;
	private HelpButton helpButton;
	public BitmapFont font;
	public int itemY = 0;

	public static String myGamesTitle() {
		return "My Games";
	}

	public static String closedGamesTitle() {
		return "Closed Games";
	}

	public GameListScreen(GameList list, String title) {
		this.title = title;
		this.gameList = list;
		this.font = GameUtil.fontBold;
		this.helpButton = new HelpButton("Help", this.font, 1, GameConfig.backButton.width, GameConfig.backButton.height);
		this.items = new MenuItem[list.count];
		for (int i = 0; i < list.count; i++) {
			this.items[i] = new LobbyEntry((GameEntry) list.get(i), this.font, 1, canvasWidth());
		}
		focusFirst();
	}

	public final void refresh() {
		if (!(GameConfig.midlet.display.getCurrent() instanceof ScreenManager)) {
			GameConfig.showScreen(GameConfig.navigator);
		}
		// If a GameListScreen is already current, the screen on top is only repainted and this one
		// is not pushed.
		if (!(GameConfig.navigator.currentScreen instanceof GameListScreen)) {
			GameConfig.navigator.pushScreen(this);
		} else {
			GameConfig.navigator.repaint();
		}
	}

	public final void handleKey(int keyCode) {
		// -7 goes back and -6 opens help; any other key moves the focus, and the game opens when
		// moveFocus reports a choice.
		if (keyCode == -7) {
			GameConfig.navigator.popScreen();
		} else if (keyCode == -6) {
			HelpScreen.show(this);
		} else if (moveFocus(keyCode)) {
			openSelectedGame();
		}
	}

	public final void onPointerPressed(int x, int y) {
		focusAt(x, y);
		GameConfig.navigator.repaint();
	}

	public final void onDrag(int y) {
	}

	public final void onPointerReleased(int x, int y) {
		unfocusAll();
		GameConfig.navigator.repaint();
		if (GameConfig.backButton.isNear(x, y)) {
			GameConfig.navigator.popScreen();
		} else if (this.helpButton.isNear(x, y)) {
			HelpScreen.show(this);
		} else if (hitTest(x, y)) {
			openSelectedGame();
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		GameConfig.drawHeader(g, canvasWidth(), this.title);
		this.itemY = GameConfig.getHeaderHeight() + 1;

		// rows scroll so that the selected one stays in sight
		int rows = (canvasHeight() - GameConfig.getBackButtonY() - this.itemY) / (this.items[0].getHeight() + 1);
		// With room for 5 rows and selectedIndex 7, drawing starts at row 3, so row 7 is the last
		// one in sight; later rows are drawn below the visible area.
		for (int i = Math.max(0, this.selectedIndex - rows + 1); i < this.items.length; i++) {
			((LobbyEntry) this.items[i]).paint(g, 0, this.itemY);
			this.itemY += this.items[i].getHeight() + 1;
		}

		// Filled after the rows, so it covers any row drawn down into the button bar.
		g.setColor(0x0C2A24);
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());
		this.helpButton.draw(g, GameConfig.buttonSpacing, canvasHeight() - this.helpButton.height - GameConfig.buttonSpacing);
		GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing,
				canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);
	}

	private void openSelectedGame() {
		GameConfig.navigator.pushScreen(new GameDetailsScreen((GameEntry) this.gameList.get(this.selectedIndex)));
	}
}
