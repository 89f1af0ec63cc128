package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the given captions as a list of full-width buttons under a
 * "Kick Out Menu" heading. Selecting one acts on the chosen entry.
 */
public final class KickOutMenu extends MenuScreen {

	// The entries displayed as selectable buttons.
	public Vector buttons;

	// The currently focused button, used when routing from soft key selection.
	private HelpButton currentItem;

	// Heading drawn above the kick-out list.
	private String title = "Kick Out Menu";

	// The title split into display lines at screen width.
	public String[] titleLines = null;

	// Bold font for the title and all buttons.
	public BitmapFont font;

	// The current vertical drawing position
	public int titleY = 0;
	// Loop index shared by the constructor and paint
	public int index = 0;

	/**
	 * Constructs the kick-out Menu.
	 *
	 * @param captions the label to display on each button.
	 */
	public KickOutMenu(String[] captions) {
		font = GameUtil.fontBold;
		// Wrap width leaves room for the buttonSpacing left margin used when the title lines are
		// drawn in paint.
		titleLines = GameUtil.wrapTextMetrics(title, font, canvasWidth() - GameConfig.buttonSpacing * 3);
		buttons = new Vector(captions.length);
		// items and buttons hold the same objects at the same index, so selectedIndex from the
		// focus logic also indexes buttons.
		items = new MenuItem[captions.length]; // Mirror buttons as MenuItem array for focus navigation.

		// Create one full-width button per caption, stacked below the title.
		for (index = 0; index < captions.length; index++) {

			// Each button spans the canvas width and is cellHeight + 4 * buttonSpacing tall.
			currentItem = new HelpButton(captions[index], font, 1, canvasWidth(),
					(font.cellHeight + GameConfig.buttonSpacing * 4));
			buttons.addElement(currentItem);
			items[index] = currentItem;
		}
		focusFirst();
	}

	public final void handleKey(int keyCode) {
		if (keyCode == -7) {
			GameConfig.navigator.popScreen();
			GameConfig.showScreen(GameConfig.midlet.playCanvas);
			return;
		}

		if (moveFocus(keyCode)) {
			currentItem = (HelpButton) buttons.elementAt(selectedIndex);
			kickOut(currentItem.text);
		}
	}

	public final void onPointerPressed(int x, int y) {
		focusAt(x, y);
		GameConfig.navigator.repaint();
	}

	public final void onDrag(int y) {
	}

	public final void onPointerReleased(int x, int y) {
		// Focus is cleared on every release, even one outside all buttons, so no pressed highlight
		// lingers.
		unfocusAll();
		GameConfig.navigator.repaint();
		// The back button is tested before the list, so a release near it never kicks anyone out.
		if (GameConfig.backButton.isNear(x, y)) {
			GameConfig.navigator.popScreen();
			GameConfig.showScreen(GameConfig.midlet.playCanvas);
			return;
		}
		if (hitTest(x, y)) {
			currentItem = (HelpButton) buttons.elementAt(selectedIndex);
			kickOut(currentItem.text);
		}
	}

	/**
	 * Rewinds navigation back to the {@link MultiPlayerMenu} screen, then acts on the
	 * selected entry. When the transmissionType is 4 a kick-out response is sent directly;
	 * otherwise a "Please Wait..." dialog is shown and a listener is registered with
	 * the play canvas.
	 *
	 * @param label the caption of the selected entry.
	 */
	private void kickOut(String label) {

		// Rewind navigation history to the most recent menu
		while (!(GameConfig.navigator.currentScreen instanceof MultiPlayerMenu)) {
			GameConfig.navigator.popScreen();
		}
		if (TurnManager.getInstance().transmissionType == 4) {
			GameProtocol protocol = GameProtocol.getInstance();
			TurnManager.getInstance();
			// The listener is set before sending so the response is routed to the play canvas.
			protocol.listener = GameConfig.midlet.playCanvas;
			// Sends currentItem.text; both callers set currentItem to the selected button first,
			// so it equals label.
			protocol.sendKickOutResponse(TurnManager.getGameId(), currentItem.text);
			return;
		}
		GameSessionHandler.showWaitDialog(GameConfig.midlet.mainMenu, "Please Wait...", true);
		GameConfig.midlet.getMainFrame();
		GameSessionHandler.kickOut(label, GameConfig.midlet.playCanvas);
	}

	// Renders the header, title text, and the stacked buttons.
	public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		GameConfig.drawHeader(g, canvasWidth(), title);
		// titleY is rebuilt from the header height on every paint, so repeated paints never drift.
		titleY = GameConfig.getHeaderHeight() + (GameConfig.buttonSpacing * 2);

		for (index = 0; index < titleLines.length; index++) {
			font.drawText(titleLines[index], GameConfig.buttonSpacing, titleY, g);
			titleY = titleY + font.cellHeight + 2;
		}

		g.setColor(0x0C2A24);
		// The bottom strip is filled before the back button is drawn so the button sits on top of
		// it.
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());

		GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing,
				canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);

		// Buttons start 2 * buttonSpacing below the last title line, each followed by one
		// buttonSpacing gap.
		titleY += GameConfig.buttonSpacing * 2;
		for (index = 0; index < buttons.size(); index++) {
			currentItem = (HelpButton) buttons.elementAt(index);
			currentItem.draw(g, 0, titleY);
			titleY += currentItem.height + GameConfig.buttonSpacing;
		}
	}
}
