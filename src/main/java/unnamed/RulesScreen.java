/*
 * Wraps the fixed rules text once and paints it under a header, with a check button and an OK
 * button in a bottom bar. The check button flips a saved GameConfig flag, musicEnabled for type 0
 * and helpEnabled otherwise, and a tick is painted while that flag is set. OK leaves the screen:
 * type 0 swaps in the main menu, and any other type pops this screen and resumes the play canvas.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the rules of play with a check box that decides whether they are shown
 * again: type 0 at start-up, type 1 before a new single game.
 */
public final class RulesScreen extends MenuScreen {

	private static final String rules = "Pocket all nine pieces of your colour before your opponent does. "
			+ "A piece scores 1000 points, the Queen 3000 once you cover it with one of your pieces in the same turn. "
			+ "Pocketing the striker or a piece of your opponent costs 500 points and your turn. "
			+ "The game is won after eight boards or at 21000 points.";

	private int type;

	private HelpButton checkBox;

	private HelpButton okButton;

	private String[] lines;

	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public RulesScreen(int type, String label) {
		this.type = type;
		BitmapFont buttonFont = GameUtil.fontBold;
		int height = GameConfig.backButton.height;
		// Wide enough for the label, a square as tall as the button for the tick box, and spacing
		// around them.
		checkBox = new HelpButton(label, buttonFont, 1, buttonFont.measureWidth(label) + height + GameConfig.buttonSpacing * 6, height);
		okButton = new HelpButton("OK", buttonFont, 1, GameConfig.backButton.width, height);
		items = new MenuItem[] { checkBox, okButton };
		// This makes OK the focused item at the start.
		selectedIndex = 1;
		okButton.focus();
		// The wrap width leaves 3 spacings on each side, matching the left margin that paint uses.
		lines = GameUtil.wrapTextFont(rules, font, canvasWidth() - GameConfig.buttonSpacing * 6);
	}

	private boolean isChecked() {
		return type == 0 ? GameConfig.musicEnabled : GameConfig.helpEnabled;
	}

	private void toggle() {
		if (type == 0) {
			GameConfig.musicEnabled = !GameConfig.musicEnabled;
		} else {
			GameConfig.helpEnabled = !GameConfig.helpEnabled;
		}
		// Saved on each toggle, not on leaving the screen.
		GameConfig.playScreenCache.saveSettings();
		GameConfig.navigator.repaint();
	}

	private void proceed() {
		if (type == 0) {
			GameConfig.navigator.replaceScreen(GameConfig.midlet.mainMenu);
		} else {
			GameConfig.navigator.popScreen();
			GameConfig.midlet.playCanvas.resumeNetworkGame();
			GameConfig.showScreen(GameConfig.midlet.playCanvas);
		}
	}

	public final void handleKey(int keyCode) {
		// -6 toggles and -7 proceeds whatever is focused; for other keys, a chosen item acts by
		// its index, 0 for the check button and 1 for OK.
		if (keyCode == -6) {
			toggle();
		} else if (keyCode == -7) {
			proceed();
		} else if (moveFocus(keyCode)) {
			if (selectedIndex == 0) {
				toggle();
			} else {
				proceed();
			}
		}
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onDrag(int y) {
	}

	public final void onPointerReleased(int x, int y) {
		if (checkBox.contains(x, y)) {
			toggle();
		} else if (okButton.contains(x, y)) {
			proceed();
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		GameConfig.drawHeader(g, canvasWidth(), "Rules of Play");

		int y = GameConfig.getHeaderHeight() + GameConfig.buttonSpacing * 4;
		g.setFont(font);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], GameConfig.buttonSpacing * 3, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight() + 2;
		}

		g.setColor(0x0C2A24);
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());
		int buttonY = canvasHeight() - okButton.height - GameConfig.buttonSpacing;
		checkBox.draw(g, GameConfig.buttonSpacing, buttonY);
		okButton.draw(g, canvasWidth() - okButton.width - GameConfig.buttonSpacing, buttonY);

		// the box itself, ticked while the rules are to be shown again
		int box = checkBox.height - GameConfig.buttonSpacing * 4;
		int boxX = GameConfig.buttonSpacing * 3;
		// The square sits 2 spacings below the button's top and its side is the button height less
		// 4 spacings, so it is centred vertically: with height 24 and spacing 2 it is 16 pixels.
		int boxY = buttonY + GameConfig.buttonSpacing * 2;
		g.setColor(0xFFFFFF);
		g.drawRect(boxX, boxY, box, box);
		if (isChecked()) {
			// Two strokes form the tick: in a 16-pixel box, from (2,8) down to (8,14), then up to
			// (14,2), relative to the box.
			g.drawLine(boxX + 2, boxY + box / 2, boxX + box / 2, boxY + box - 2);
			g.drawLine(boxX + box / 2, boxY + box - 2, boxX + box - 2, boxY + 2);
		}
	}
}
