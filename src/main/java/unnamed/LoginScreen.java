/*
 * Builds the log-in form each time it is pushed; the password field is included only when the
 * transmission type is 5, which is what isNetwork tests. Keys and taps move the focus or open a
 * field's editor, and the last item, always the login button, checks the inputs. A Bluetooth name
 * goes straight to a new dashboard, while a network log-in shows a wait dialog and finishes in
 * onAction when the answer arrives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Log-in form: user name and password for a network game, a player name only
 * for a Bluetooth game.
 */
public final class LoginScreen extends MenuScreen implements ActionListener, Refreshable {
	public MainMenu frame;

	public LabeledSprite loginButton;
	public HelpButton helpButton;

	/**
	 * These texts are the labels drawn above the fields and also part of the "Please enter ...!"
	 * messages.
	 */
	public String[] labels = { "Username", "Password" };
	public TextInputSprite[] fields = new TextInputSprite[labels.length];

	public DialogScreen messageBox;
	public BitmapFont font;

	public int drawY = 0;
	public int fieldX = 0;

	public LoginScreen(MainMenu frame) {
		this.frame = frame;
		font = GameUtil.fontBold;

		helpButton = new HelpButton("Help", font, 1, GameConfig.backButton.width, GameConfig.backButton.height);
		loginButton = new LabeledSprite(GameConfig.buttonImage, GameConfig.buttonRImage, "Login", font, 1, false);

		fields[0] = new TextInputSprite(labels[0], "", font, 0, 10, TextField.ANY, GameConfig.fieldBgImage,
				GameConfig.fieldBgRImage, 0, 0, false, this);
		fields[1] = new TextInputSprite(labels[1], "", font, 0, 15, TextField.PASSWORD, GameConfig.fieldBgImage,
				GameConfig.fieldBgRImage, 0, 0, true, this);

		// This left edge, taken from the first field's width, is used for every label and field.
		fieldX = (canvasWidth() - fields[0].getWidth()) / 2;
		messageBox = new DialogScreen(0, canvasWidth(), canvasHeight(), this);
	}

	private boolean isNetwork() {
		return TurnManager.getInstance().transmissionType == 5;
	}

	public final void refresh() {
		if (!(GameConfig.midlet.display.getCurrent() instanceof ScreenManager)) {
			GameConfig.showScreen(GameConfig.navigator);
		}
		// The item list is built only when the form is not already on top, so a refresh while it
		// is showing does not reset the focus or push the screen twice.
		if (!(GameConfig.navigator.currentScreen instanceof LoginScreen)) {
			// the form asks for a password only before a network game
			if (isNetwork()) {
				items = new MenuItem[] { fields[0], fields[1], loginButton };
			} else {
				items = new MenuItem[] { fields[0], loginButton };
			}
			unfocusAll();
			selectedIndex = 0;
			items[0].focus();
			GameConfig.navigator.pushScreen(this);
		} else {
			GameConfig.navigator.repaint();
		}
	}

	public final void handleKey(int keyCode) {
		// While a message is shown, any key only dismisses it.
		if (messageBox.visible) {
			messageBox.hide();
			GameConfig.navigator.repaint();
			return;
		}
		if (keyCode == -7) {
			GameConfig.navigator.popScreen();
		} else if (keyCode == -6) {
			HelpScreen.show(this);
		} else if (moveFocus(keyCode)) {
			activate(selectedIndex);
		}
	}

	public final void onPointerPressed(int x, int y) {
		if (!messageBox.visible) {
			focusAt(x, y);
			GameConfig.navigator.repaint();
		}
	}

	public final void onDrag(int y) {
	}

	public final void onPointerReleased(int x, int y) {
		if (messageBox.visible) {
			messageBox.hide();
			GameConfig.navigator.repaint();
			return;
		}
		unfocusAll();
		GameConfig.navigator.repaint();
		if (GameConfig.backButton.contains(x, y)) {
			GameConfig.navigator.popScreen();
		} else if (helpButton.contains(x, y)) {
			HelpScreen.show(this);
		} else if (hitTest(x, y)) {
			activate(selectedIndex);
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		GameConfig.drawHeader(g, canvasWidth(), isNetwork() ? "Login" : "Player Name");

		g.setColor(0x0C2A24);
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());
		helpButton.draw(g, GameConfig.buttonSpacing, canvasHeight() - helpButton.height - GameConfig.buttonSpacing);
		GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing,
				canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);

		drawY = GameConfig.getHeaderHeight() + fields[0].getHeight() / 2;
		// Only items.length - 1 rows are drawn, so the password row appears exactly when the
		// password field is among the items. Example: with a header 40 high and fields 20 high,
		// the first label is drawn at y 50; each row adds the font's cell height plus one spacing
		// before its field and 30 after it, and the button goes where the last row ends.
		for (int i = 0; i < items.length - 1; i++) {
			font.rowOffset = 1;
			font.drawText(labels[i], fieldX, drawY, g);
			drawY += font.cellHeight + GameConfig.buttonSpacing;
			fields[i].moveTo(fieldX, drawY);
			fields[i].draw(g);
			drawY += fields[i].getHeight() * 3 / 2;
		}
		loginButton.render(g, (canvasWidth() - loginButton.getWidth()) / 2, drawY);

		if (messageBox.visible) {
			messageBox.paintDialog(g);
		}
	}

	private void activate(int index) {
		// Every index before the last is a field, because refresh puts the fields first and in the
		// same order as this array.
		if (index < items.length - 1) {
			fields[index].showEditor();
			return;
		}
		// The name is trimmed before the check, so a name of only spaces counts as empty; the
		// password is taken as typed.
		String name = fields[0].getText().trim();
		if (name.length() < 1) {
			messageBox.showMessage("Please enter " + labels[0] + "!");
		} else if (!isNetwork()) {
			TurnManager.defaultName = name;
			showDashboard();
		} else if (fields[1].getText().length() < 1) {
			messageBox.showMessage("Please enter " + labels[1] + "!");
		} else {
			TurnManager.defaultName = name; // NewGameScreen takes the player's key from it
			GameSessionHandler.showWaitDialog(this, "Please Wait...", true);
			// The outcome comes back through onAction, which dismisses the wait dialog.
			NetworkClient.getInstance().sendLoginPlayer(name, fields[1].getText(), GameConfig.midlet.getMainFrame());
		}
		GameConfig.navigator.repaint();
	}

	private void showDashboard() {
		// Pops every screen above the main menu, this form included, so Back from the dashboard
		// returns to the main menu.
		while (!(GameConfig.navigator.currentScreen instanceof MainMenu)) {
			GameConfig.navigator.popScreen();
		}
		frame.multiPlayerMenu = new MultiPlayerMenu();
		GameConfig.navigator.pushScreen(frame.multiPlayerMenu);
	}

	public final void onAction(Object source, String action) {
		GameSessionHandler.dismissWaitDialog();
		// "1" means the log-in succeeded and "0" that it failed; any other action only closes the
		// wait dialog and repaints.
		if (action.equals("1")) {
			GameConfig.loggedIn = true;
			NetworkClient.getInstance().startPolling();
			showDashboard();
		} else if (action.equals("0")) {
			messageBox.showMessage("Login failed! Please check your user name and password.");
		}
		GameConfig.navigator.repaint();
	}
}
