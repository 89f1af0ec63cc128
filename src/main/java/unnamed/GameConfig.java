/*
 * Holds the app-wide static settings, shared images, server endpoint URLs and the game-state
 * number that the rest of the game reads and writes. `initialize` must run after `midlet` is set.
 * It re-points the endpoints from a descriptor property, fixes the logical screen at 320x240,
 * loads fonts and images, sizes `buttonSpacing` and the back button, and then loads stored
 * settings. `drawHeader`, `getHeaderHeight` and `getBackButtonY` rely on the fonts and spacing
 * that `initialize` sets. The two stores are created lazily on first request, and `state` holds
 * the 1–6 codes that `stateName` labels.
 */
package unnamed;

import com.rennevan.jme.carom.game.MainMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameConfig {

    /**
     * String form of state code 6, the code `stateName` labels "<Terminated>".
     */
    public static String TERMINATED_STATUS = "6";
    /**
     * Starts at 1, which `stateName` labels "<Initiated>"; `GameSessionHandler` changes it through
     * `setState` as play moves on.
     */
    private static int state = 1;
    public static char separatorChar = '|';
    public static MainMidlet midlet;
    public static int screenMode;
    public static boolean loggedIn;
    public static SaveGameStore saveGameStore = null;
    public static SettingsStore playScreenCache = null;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean helpEnabled = true;
    public static boolean initialized;
    public static int retryCount = 0;
    public static HelpButton backButton;
    /**
     * Fetched once when the class is first loaded, so every screen change in the app goes through
     * this single navigator.
     */
    public static ScreenManager navigator = ScreenManager.getInstance();
    public static int buttonSpacing;
    public static Image backgroundImage;
    public static Image alertImage;
    public static Image exitImage;

    public static Image soundOnImage;
    public static Image soundOffImage;

    public static Image vibOnImage;
    public static Image vibOffImage;

    public static Image soundOnHighlightImage;
    public static Image soundOffHighlightImage;

    public static Image vibOnHighlightImage;
    public static Image vibOffHighlightImage;
    public static Image menuItemImage;
    public static Image menuItemHighlightImage;
    public static Image fieldBgImage;
    public static Image fieldBgRImage;
    public static Image strikerImage;
    public static Image buttonImage;
    public static Image buttonRImage;
    /**
     * The six endpoints below all contain "/game/"; `onServer` depends on that when `initialize`
     * swaps their host part.
     */
    public static String documentCategoryUrl = "http://code.boardgame.example/game/servlet/documentCategory";
    public static String documentCategoryDataUrl = "http://code.boardgame.example/game/servlet/documentCategoryData";
    public static String downloaderUrl = "http://code.boardgame.example/game/servlet/downloader";
    public static String dispatchServletUrl = "http://code.boardgame.example/game/servlet/DispatchServlet";
    public static String languageListUrl = "http://code.boardgame.example/game/servlet/languageList";
    public static String helpContentProviderUrl = "http://code.boardgame.example/game/servlet/helpContentProvider";
    public static int pendingSelection;
    public static String lastMessage = "";
    public static int playerRole = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static Displayable currentDisplayable;

    /**
     * Reads the version attribute from the application descriptor, so `midlet` must already be
     * assigned.
     */
    public static String getAppVersion() {
        return midlet.getAppProperty("MIDlet-Version");
    }

    /**
     * Probes for the in-app payment API by loading its class by name; if loading throws an
     * exception, the method returns false.
     */
    public static boolean hasPaymentManager() {
        try {
            Class.forName("com.nokia.mid.payment.IAPClientPaymentManager");
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * The width and height passed in are stored and then overwritten, so all layout uses the fixed
     * 320x240 size.
     */
    public static void initialize(int width, int height) {
        // the JAD attribute Carrom-Server points the game at another server
        String server = midlet.getAppProperty("Carrom-Server");
        if (server != null) {
            documentCategoryUrl = onServer(server, documentCategoryUrl);
            documentCategoryDataUrl = onServer(server, documentCategoryDataUrl);
            downloaderUrl = onServer(server, downloaderUrl);
            dispatchServletUrl = onServer(server, dispatchServletUrl);
            languageListUrl = onServer(server, languageListUrl);
            helpContentProviderUrl = onServer(server, helpContentProviderUrl);
        }

        // Cleared before settings are loaded, so the retry branch below runs only if something
        // called after this line, such as `loadSettings`, sets it to true.
        initialized = false;
        screenWidth = width;
        screenHeight = height;
        // the layout is always laid out for 320x240
        screenWidth = 320;
        screenHeight = 240;

        GameUtil.fontNormal = BitmapFont.getHeadingFont();
        GameUtil.fontBold = BitmapFont.getHeadingFont();
        GameUtil.fontSmall = BitmapFont.getSmallFont();
        try {
            // Only the background is scaled to the logical screen; every other image is used at
            // its packaged size.
            backgroundImage = GameUtil.scaleImage(Image.createImage("/background.jpg"), 320, 240);

            // If one `createImage` fails, the catch skips the rest, and those images stay null.
            // `exitImage` is read just below to size the back button.
            alertImage = Image.createImage("/alert.png");
            menuItemImage = Image.createImage("/menu_item.png");
            menuItemHighlightImage = Image.createImage("/menu_item_h.png");
            exitImage = Image.createImage("/exit.png");
            fieldBgImage = Image.createImage("/field_bg.png");
            fieldBgRImage = Image.createImage("/field_bg_r.png");
            strikerImage = Image.createImage("/striker_a.png");

            soundOnImage = Image.createImage("/sound_on.png");
            soundOffImage = Image.createImage("/sound_off.png");

            vibOnImage = Image.createImage("/vib_on.png");
            vibOffImage = Image.createImage("/vib_off.png");

            soundOnHighlightImage = Image.createImage("/sound_on_h.png");
            soundOffHighlightImage = Image.createImage("/sound_off_h.png");

            vibOnHighlightImage = Image.createImage("/vib_on_h.png");
            vibOffHighlightImage = Image.createImage("/vib_off_h.png");
            buttonImage = Image.createImage("/btn.png");
            buttonRImage = Image.createImage("/btn_r.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        screenMode = 3;

        // 240 / 640 = 0.375, so `buttonSpacing` = (int)(5 × 0.375) = (int)1.875 = 1 pixel.
        GameUtil.gravityScale = ((float) (240)) / 640.0f;
        buttonSpacing = (int) (5.0f * GameUtil.gravityScale);
        // The back button is as wide as the bold "BACK" text plus 4 × spacing (4 px at spacing 1)
        // and as tall as the exit image.
        backButton = new HelpButton("BACK", GameUtil.fontBold, 1,
                GameUtil.fontBold.measureWidth("BACK") + 4 * buttonSpacing, exitImage.getHeight());

        // Settings load only when a stored copy exists; if loading left `initialized` set, the
        // retry counter is increased and written straight back.
        if (getPlayScreen().hasSettings()) {
            getPlayScreen().loadSettings();
            if (initialized) {
                GameConfig.retryCount++;
                getPlayScreen().saveSettings();
            }
        }
    }

    /**
     * Keeps the path from "/game/" onward and puts the given server prefix in front, so a server
     * value S yields S + "/game/servlet/downloader". The prefix is joined as given, so a trailing
     * slash in it doubles the slash. A URL without "/game/" makes `indexOf` return -1 and
     * `substring` throw.
     */
    private static String onServer(String server, String url) {
        return server + url.substring(url.indexOf("/game/"));
    }

    /**
     * Null text falls back to "CARROM". The band is filled to `getHeaderHeight`, and the text is
     * drawn 4 × spacing in from the top-left corner.
     */
    public static void drawHeader(Graphics g, int width, String text) {
        if (text == null) {
            text = "CARROM";
        }

        g.setColor(0x0c2a24);
        g.fillRect(0, 0, width, getHeaderHeight());

        // This changes the shared font object, so the row offset stays 1 for any later text drawn
        // with `fontNormal`.
        GameUtil.fontNormal.rowOffset = 1;
        GameUtil.fontNormal.drawText(text, 4 * buttonSpacing, 4 * buttonSpacing, g);
    }

    /**
     * Font cell height plus 8 × spacing; at spacing 1 that is `cellHeight` + 8 pixels.
     */
    public static int getHeaderHeight() {
        return GameUtil.fontNormal.cellHeight + 8 * buttonSpacing;
    }

    /**
     * Back button height plus 2 × spacing; it needs `backButton` built by `initialize`.
     */
    public static int getBackButtonY() {
        return backButton.height + 2 * buttonSpacing;
    }

    /**
     * Lazily creates the single `SettingsStore` on first use; there is no locking, so it expects
     * calls from one thread.
     */
    private static SettingsStore getPlayScreen() {
        if (playScreenCache == null) {
            playScreenCache = new SettingsStore();
        }
        return playScreenCache;
    }

    /**
     * Same lazy single-instance pattern for the saved-game store.
     */
    public static SaveGameStore getSaveGameStore() {
        if (saveGameStore == null) {
            saveGameStore = new SaveGameStore();
        }
        return saveGameStore;
    }

    /**
     * Returns null when the resource can't be read, so callers must check the result before
     * drawing it.
     */
    public static Image loadImage(String filename) {

        try {
            return Image.createImage(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    public static void showScreen(Displayable displayable) {
        midlet.display.setCurrent(displayable);
    }

    public static int getState() {
        return state;
    }

    public static void setState(int state) {
        GameConfig.state = state;
    }

    /**
     * Maps the state codes 1 to 6 to display labels; any other value gives an empty string.
     */
    public static String stateName(int s) {
        String text = "";
        switch (s) {
            case 1:
                text = "<Initiated>";
                break;
            case 2:
                text = "<Inprogress>";
                break;
            case 3:
                text = "<Saved>";
                break;
            case 4:
                text = "<Resumed>";
                break;
            case 5:
                text = "<Completed>";
                break;
            case 6:
                text = "<Terminated>";
                break;
        }
        return text;
    }
}
