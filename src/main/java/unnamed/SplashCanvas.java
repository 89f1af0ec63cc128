/*
 * Shows a full-screen splash image scaled to the canvas, after the constructor has initialized
 * GameConfig with the canvas size and called the midlet's initGame. A background thread, started
 * last in the constructor, waits three seconds and then replaces this screen with either a
 * RulesScreen or the main menu. Key and pointer input is ignored while the splash is up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends MenuScreen implements Runnable {

    public Image splashImage;
    public int screenWidth = canvasWidth();
    public int screenHeight = canvasHeight();

    public SplashCanvas() {
        GameConfig.initialize(this.screenWidth, this.screenHeight);
        splashImage = GameConfig.loadImage("/splash.jpg");
        splashImage = GameUtil.scaleImage(splashImage, screenWidth, screenHeight);
        GameConfig.midlet.initGame();
        new Thread(this).start();
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, canvasWidth(), canvasHeight());
        if (splashImage != null) {
            g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void run() {
        try {
            Thread.sleep(3000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (GameConfig.musicEnabled && GameConfig.screenMode != 1) {
            GameConfig.navigator.replaceScreen(new RulesScreen(0, "Show on Startup"));
        } else {
            GameConfig.navigator.replaceScreen(GameConfig.midlet.mainMenu);
        }
        // Compares against the width that GameConfig recorded at construction, so a size change
        // during the wait is passed on unless a MessageScreen is now current.
        if (canvasWidth() != GameConfig.screenWidth && !(GameConfig.navigator.currentScreen instanceof MessageScreen)) {
            GameConfig.navigator.sizeChanged(canvasWidth(), canvasHeight());
        }
    }

    public final void handleKey(int keyCode) {
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onDrag(int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }
}
