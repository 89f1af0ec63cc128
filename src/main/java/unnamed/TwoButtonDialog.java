package unnamed;

import javax.microedition.lcdui.Graphics;

// Full-screen dialog with a title and two buttons laid out side by side
// at the bottom of the screen. Used as a yes/no or ok/cancel prompt.
public final class TwoButtonDialog extends MenuScreen {

	// Receives the action fired when either button is tapped.
	public ActionListener owner;

	// The two buttons: first anchored to the left, second to the right.
	private HelpButton firstButton;
	private HelpButton secondButton;

	// The prompt text split into display lines at screen width.
	public String[] lines = null;

	// Bold font shared by the title, body text, and button labels.
	public BitmapFont font;
	public int buttonX = 0;      // x position of the button being drawn
	public int currentY = 0;     // vertical drawing position of text and buttons
	public int padding = 0;


	// Sets up both buttons using the same bold font at the same size,
	// then wraps the prompt text to the available screen width.
	public TwoButtonDialog(ActionListener callback, String text, String firstLabel, String secondLabel) {
		owner = callback;
		font = GameUtil.fontBold;
		// Padding scales with gravityScale, e.g. 5 * 2.0 = 10 px. Both buttons are label width + 4
		// * padding wide and cellHeight + 2 * padding tall.
		padding = (int) (5 * GameUtil.gravityScale);

		firstButton = new HelpButton(firstLabel, font, 1,
				font.measureWidth(firstLabel) + padding * 4, font.cellHeight + padding * 2);

		secondButton = new HelpButton(secondLabel, font, 1,
				font.measureWidth(secondLabel) + padding * 4, font.cellHeight + padding * 2);

		// Wrap width leaves room for the padding left margin used when the lines are drawn.
		lines = GameUtil.wrapTextMetrics(text, font, canvasWidth() - padding * 3);
	}

	// --- Event Handlers ---

	// Soft keys map directly to their respective buttons.
	public final void handleKey(int keyCode) {
		if (keyCode == -6) { // Left soft key
			owner.onAction(this, firstButton.text);
		} else if (keyCode == -7) { // Right soft key
			owner.onAction(this, secondButton.text);
		}
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onDrag(int y) {
	}

	public final void onPointerReleased(int x, int y) {
		// The repaint is requested before dispatch because onAction may replace this screen.
		GameConfig.navigator.repaint();
		if (firstButton.isNear(x, y)) {
			owner.onAction(this, firstButton.text);
		} else if (secondButton.isNear(x, y)) {
			owner.onAction(this, secondButton.text);
		}
	}

	// Draws the title bar, the wrapped text and the two buttons pinned
	// to the bottom corners.
	public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// The header bar is cellHeight + 8 * padding tall, e.g. 12 + 40 = 52 px with padding 5.
		currentY = font.cellHeight + padding * 8;

		g.setColor(0x0C2A24);
		g.fillRect(0, 0, canvasWidth(), currentY);

		// rowOffset is not reset, so the body text below is drawn with it as well.
		font.rowOffset = 1;
		font.drawText("CARROM", padding * 4, padding * 4, g);
		currentY += padding * 2;

		for (int i = 0; i < lines.length; i++) {
			font.drawText(lines[i], padding, currentY, g);
			currentY = currentY + font.cellHeight + 2;
		}

		g.setColor(0x0C2A24);
		// The strip is sized from firstButton only. Both buttons share cellHeight + 2 * padding,
		// so it fits the second one too.
		g.fillRect(0, canvasHeight() - (firstButton.height + padding * 2), canvasWidth(),
				firstButton.height + padding * 2);

		buttonX = padding;
		currentY = canvasHeight() - firstButton.height - padding;
		firstButton.draw(g, buttonX, currentY);

		// The right button keeps the same padding margin from the right edge as the left one has
		// from the left.
		buttonX = canvasWidth() - secondButton.width - padding;
		currentY = canvasHeight() - secondButton.height - padding;
		secondButton.draw(g, buttonX, currentY);
	}
}
