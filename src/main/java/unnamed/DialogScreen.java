/*
 * Holds one box's text and buttons, and paints it centred over whatever lies below. A show method
 * fills lines, either by wrapping fixed text or from the strings given, and sets visible.
 * handleSoftKey and handlePointer act only for the question types 2 to 5. For those types they
 * turn the answer into a single onAction call whose command joins the answer to the question, such
 * as "YesSave".
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box drawn over a screen or the board. Types 2, 3, 4 and 5 ask yes or no
 * (exit, save, buy, continue) and tell the listener; 0 is a form's message,
 * 6 a board's or game's result, 7 a short prompt, 8 and 9 the queen's news.
 */
public final class DialogScreen {

	/**
	 * Indexed by type minus 2, so it covers exactly the question types 2 to 5.
	 */
	private static final String[] questions = { "Exit", "Save", "Buy", "Continue" };

	public int type;

	public boolean visible = false;

	private int width;

	private int height;

	private ActionListener listener;

	/**
	 * Starts empty, so paintDialog draws a box with no text rows if nothing has been shown yet.
	 */
	private String[] lines = new String[0];

	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private HelpButton yesButton;

	private HelpButton noButton;

	public DialogScreen(int type, int width, int height, ActionListener listener) {
		this.type = type;
		this.width = width;
		this.height = height;
		this.listener = listener;
		yesButton = new HelpButton("Yes", GameUtil.fontBold, 1, GameConfig.backButton.width, GameConfig.backButton.height);
		noButton = new HelpButton("No", GameUtil.fontBold, 1, GameConfig.backButton.width, GameConfig.backButton.height);
	}

	/**
	 * A type with no case here keeps whatever lines an earlier call set.
	 */
	public final DialogScreen show() {
		switch (type) {
		case 2:
			setText("Do you want to exit?");
			break;
		case 3:
			setText("Do you want to save the game?");
			break;
		case 5:
			setText("Do you want to continue the game?");
			break;
		case 8:
			setText("Queen pocketed! Cover it with one of your pieces in this turn.");
			break;
		case 9:
			setText("Queen covered!");
			break;
		}
		visible = true;
		return this;
	}

	public final DialogScreen showPrompt(String message) {
		setText(message);
		visible = true;
		return this;
	}

	public final DialogScreen showScore(String title, int points, int boards, String message) {
		return showFourLines(title, "Points: " + points, "Boards: " + boards, message);
	}

	public final DialogScreen showFourLines(String line1, String line2, String line3, String line4) {
		lines = new String[] { line1, line2, line3, line4 };
		visible = true;
		return this;
	}

	public final void showMessage(String message) {
		showPrompt(message);
	}

	public final void showTwoLines(String line1, String line2) {
		lines = new String[] { line1, line2 };
		visible = true;
	}

	public final void hide() {
		visible = false;
	}

	private void setText(String text) {
		// Wraps to the box width less pad on both sides: with width 240 and buttonSpacing 2 the
		// box is 192 wide and the text wraps at 176.
		lines = GameUtil.wrapTextFont(text, font, width * 4 / 5 - GameConfig.buttonSpacing * 8);
	}

	private boolean asks() {
		return type >= 2 && type <= 5;
	}

	private void answer(boolean yes) {
		// Type 3 answered yes sends "YesSave", and type 5 answered no sends "NoContinue".
		listener.onAction(this, (yes ? "Yes" : "No") + questions[type - 2]);
	}

	public final void handleSoftKey(int keyCode) {
		// -6 answers yes and -7 answers no; other keys, and all keys for types that do not ask,
		// are ignored.
		if (asks() && (keyCode == -6 || keyCode == -7)) {
			answer(keyCode == -6);
		}
	}

	public final void handlePointer(int x, int y) {
		if (!asks()) {
			return;
		}
		if (yesButton.contains(x, y)) {
			answer(true);
		} else if (noButton.contains(x, y)) {
			answer(false);
		}
	}

	public final void paintDialog(Graphics g) {
		int pad = GameConfig.buttonSpacing * 4;
		int boxWidth = width * 4 / 5;
		// Each row takes the font height plus 2 pixels, with pad above and below the text; a
		// question adds a button row and one more pad.
		int boxHeight = lines.length * (font.getHeight() + 2) + pad * 2;
		if (asks()) {
			boxHeight += yesButton.height + pad;
		}
		int boxX = (width - boxWidth) / 2;
		int boxY = (height - boxHeight) / 2;

		g.setColor(0x0C2A24);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		g.setColor(0xFFFFFF);
		g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);

		g.setFont(font);
		int y = boxY + pad;
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], width / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += font.getHeight() + 2;
		}

		if (asks()) {
			y += pad;
			yesButton.draw(g, boxX + pad, y);
			noButton.draw(g, boxX + boxWidth - pad - noButton.width, y);
		}
	}
}
