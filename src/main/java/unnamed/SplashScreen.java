/*
 * One shared screen, made on first use, shows wrapped message text and, while running, a ring of
 * dots that a background thread advances every 150 ms. setSpinning pushes the screen onto the
 * navigator if it is not already on top, and starts a spinner thread only when running changes
 * from false to true. A back key or a tap near the back button passes "BACK" to the listener that
 * was set last.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The "Please wait" and message screen. While running it shows a busy sign;
 * the back soft key or the back button hands "BACK" to its listener.
 */
public final class SplashScreen extends MenuScreen implements Runnable {

	private static SplashScreen instance;

	public ActionListener listener;

	public volatile boolean running = false;

	private volatile Thread spinner;

	private String[] lines = new String[0];

	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private int frame = 0;

	public static SplashScreen getInstance() {
		if (instance == null) {
			instance = new SplashScreen();
		}
		return instance;
	}

	public final SplashScreen setListener(ActionListener listener) {
		this.listener = listener;
		return this;
	}

	public final SplashScreen setText(String text) {
		// Wrapping to three spacings less than the width, with text drawn two spacings from the
		// left, leaves one spacing free on the right.
		lines = GameUtil.wrapTextFont(text, font, canvasWidth() - GameConfig.buttonSpacing * 3);
		return this;
	}

	public final void setSpinning(boolean spinning) {
		boolean spinningBefore = running;
		running = spinning;
		if (!(GameConfig.navigator.currentScreen instanceof SplashScreen)) {
			GameConfig.navigator.pushScreen(this);
		} else {
			GameConfig.navigator.repaint();
		}
		GameConfig.showScreen(GameConfig.navigator);
		if (spinning && !spinningBefore) {
			(spinner = new Thread(this)).start();
		}
	}

	public final void fireAction(String action) {
		listener.onAction(this, action);
	}

	public final void run() {
		// Clearing running, or starting a newer spinner, ends this loop at its next check after
		// the sleep.
		while (running && spinner == Thread.currentThread()) { // a newer spinner takes over
			frame++;
			GameConfig.navigator.repaint();
			GameSessionHandler.sleepMillis(150);
		}
	}

	public final void handleKey(int keyCode) {
		if (keyCode == -7) {
			fireAction("BACK");
		}
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onDrag(int y) {
	}

	public final void onPointerReleased(int x, int y) {
		if (GameConfig.backButton.isNear(x, y)) {
			fireAction("BACK");
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		GameConfig.drawHeader(g, canvasWidth(), null);

		int y = GameConfig.getHeaderHeight() + GameConfig.buttonSpacing * 4;
		g.setFont(font);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], GameConfig.buttonSpacing * 2, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight() + 2;
		}

		if (running) {
			// eight dots in a ring, the lit one going round
			int centerX = canvasWidth() / 2;
			int centerY = y + 30;
			for (int i = 0; i < 8; i++) {
				// The eight dots sit 45 degrees apart on a circle of radius 18; with frame at 10,
				// dot 2 is lit, straight below the centre because y grows downward.
				double angle = Math.PI * i / 4;
				g.setColor(i == frame % 8 ? 0xFFFFFF : 0x3F6B60);
				// Each dot's box starts 3 pixels left of and above its point on the circle and is
				// 7 pixels wide, so that point is its centre.
				g.fillArc(centerX + (int) (18 * Math.cos(angle)) - 3, centerY + (int) (18 * Math.sin(angle)) - 3, 7, 7, 0, 360);
			}
		}

		g.setColor(0x0C2A24);
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());
		GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing,
				canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);
	}
}
