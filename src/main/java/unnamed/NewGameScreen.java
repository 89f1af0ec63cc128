/*
 * Runs the "Create New Game" form: a name field, white and black colour choices, a Play button,
 * and Help and back buttons drawn in the footer. items holds the four focusable controls in a
 * fixed order, and handleAction uses the same indices, so keys and taps both end in handleAction.
 * Play checks the name, records the chosen colour and the game name, then either starts a local
 * Bluetooth host or asks the main frame to start a network session, showing a wait dialog in both
 * cases. onAction handles the wait dialog's result, tearing the session down or going back. A
 * popup message takes the next key or tap only to close itself.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NewGameScreen extends MenuScreen implements ActionListener, Refreshable {

    public LabeledSprite playButton;
    public ToggleSprite blackSwatch;
    public ToggleSprite whiteSwatch;
    public HelpButton helpButton;
    public String nameLabel = "Game Name:";
    public String colorLabel = "Choose Color:";
    private String title = "Create New Game";
    
    /**
     * Rebuilt on each Play from the current date text; static, so it is visible outside this
     * screen.
     */
    public static String sessionTag = "";
    
    public String[] titleLines = null;
    public DialogScreen popup;
    public TextInputSprite nameField;
    public BitmapFont font;
    public int labelX = 0;
    public int cursorY = 0;
    public int fieldX = 0;

    /**
     * White starts selected and black cleared, so exactly one colour is chosen from the start.
     */
    public NewGameScreen() {
        font = GameUtil.fontBold;
        blackSwatch = new ToggleSprite(GameConfig.loadImage("/black_n.png"),
                GameConfig.loadImage("/black_f.png"),
                GameConfig.loadImage("/black_s.png"),
                GameConfig.loadImage("/black_sf.png"),
                0, 0);
        whiteSwatch = new ToggleSprite(GameConfig.loadImage("/white_n.png"),
                GameConfig.loadImage("/white_f.png"),
                GameConfig.loadImage("/white_s.png"),
                GameConfig.loadImage("/white_sf.png"),
                0, 0);

        playButton = new LabeledSprite(GameConfig.buttonImage,
                GameConfig.buttonRImage, "Play",
                font, 1, false);

        helpButton = new HelpButton("Help", font, 1,
                GameConfig.backButton.width, GameConfig.backButton.height);

        nameField = new TextInputSprite("Enter Name", "", font,
                0,
                15, 0,
                GameConfig.fieldBgImage,
                GameConfig.fieldBgRImage,
                0, 0,
                false, this);

        // Full-screen dialog used only for validation messages; paint draws it last so it covers
        // the form.
        popup = new DialogScreen(0, canvasWidth(), canvasHeight(), this);

        if (!whiteSwatch.selected) {
            whiteSwatch.toggleSelected();
        }
        if (blackSwatch.selected) {
            blackSwatch.toggleSelected();
        }
        // The order here matches the handleAction cases: 0 name, 1 white, 2 black, 3 Play.
        items = new MenuItem[4];
        items[0] = nameField;
        items[1] = whiteSwatch;
        items[2] = blackSwatch;
        items[3] = playButton;
        selectedIndex = 0;
        items[selectedIndex].focus();
        fieldX = (canvasWidth() - nameField.getWidth()) / 2;
        // Title wrapped once, to the screen width less three spacings.
        titleLines = GameUtil.wrapTextMetrics(title, font,
                canvasWidth() - GameConfig.buttonSpacing * 3);
    }

    /**
     * Brings the navigator back to the display if another displayable is showing, then pushes this
     * form unless a NewGameScreen is already on top.
     */
    public final void refresh() {
        if (!(GameConfig.midlet.display.getCurrent() instanceof ScreenManager)) {
            GameConfig.showScreen(GameConfig.navigator);
        }
        if (!(GameConfig.navigator.currentScreen instanceof NewGameScreen)) {
            GameConfig.navigator.pushScreen(this);
        } else {
            GameConfig.navigator.repaint();
        }
    }

    /**
     * Clears the name and resets the index without moving the focus highlight.
     */
    public final void clearName() {
        nameField.setText("");
        selectedIndex = 0;
    }

    public final void handleKey(int keyCode) {
        // While the popup is up, any key only closes it.
        if (popup.visible) {
            popup.hide();
            GameConfig.navigator.repaint();
            return;
        }
        if (keyCode == -7) {
            GameConfig.navigator.popScreen();
            return;
        }
        if (keyCode == -6) {
            HelpScreen.show(this);
            return;
        }
        unfocusOnKey(keyCode);
        GameConfig.navigator.repaint();
        try {
            switch (toGameAction(keyCode)) {
                case Canvas.UP:
                case Canvas.LEFT:
                    // Wraps around: UP on the name field goes to Play, DOWN on Play goes back to
                    // the name field.
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = items.length - 1;
                    }
                    items[selectedIndex].focus();
                    GameConfig.navigator.repaint();
                    return;
                case Canvas.DOWN:
                case Canvas.RIGHT:
                    selectedIndex++;
                    if (selectedIndex > items.length - 1) {
                        selectedIndex = 0;
                    }
                    items[selectedIndex].focus();
                    GameConfig.navigator.repaint();
                    return;
                case Canvas.FIRE:
                    if (selectedIndex != -1) {
                        GameConfig.navigator.repaint();
                        handleAction(selectedIndex);
                    }
                    return;

                // Any other key while the name field is selected opens its editor, so typing
                // starts text entry.
                default:
                    if (selectedIndex != -1) {
                        if (items[selectedIndex] instanceof TextInputSprite) {
                            GameConfig.navigator.repaint();
                            handleAction(selectedIndex);
                        }
                    }
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (popup.visible) {
            return;
        }
        focusAt(x, y);
        GameConfig.navigator.repaint();
    }

    public final void onDrag(int y) {
    }

    /**
     * Same early exit as keys: a tap with the popup showing only closes it. Taps are tested
     * against each control in turn and reuse the key indices.
     */
    public final void onPointerReleased(int x, int y) {
        if (popup.visible) {
            popup.hide();
            GameConfig.navigator.repaint();
            return;
        }
        unfocusAll();
        GameConfig.navigator.repaint();
        if (GameConfig.backButton.contains(x, y)) {
            GameConfig.navigator.popScreen();
            return;
        }
        if (helpButton.contains(x, y)) {
            HelpScreen.show(this);
            return;
        }
        if (nameField.contains(x, y)) {
            handleAction(0);
            return;
        }
        if (whiteSwatch.contains(x, y)) {
            handleAction(1);
            return;
        }
        if (blackSwatch.contains(x, y)) {
            handleAction(2);
            return;
        }
        if (playButton.contains(x, y)) {
            handleAction(3);
        }
    }

    private void showPopup(String msg) {
        popup.showMessage(msg);
        GameConfig.navigator.repaint();
    }

    public final void paint(Graphics g) {
        g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        GameConfig.drawHeader(g, canvasWidth(), null);

        // draw the footer background
        g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());
        // cursorY walks down the form; each block below advances it, so moving one control shifts
        // everything after it.
        cursorY = GameConfig.getHeaderHeight() + GameConfig.buttonSpacing * 2;
        for (int i = 0; i < titleLines.length; i++) {
            font.drawText(titleLines[i], 5, cursorY, g);
            cursorY += font.cellHeight + 2;
        }
        helpButton.draw(g,
                GameConfig.buttonSpacing,
                canvasHeight() - helpButton.height - GameConfig.buttonSpacing);
        GameConfig.backButton.draw(g,
                canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing,
                canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);

        font.rowOffset = 1;
        labelX = fieldX;
        // screenMode 1 leaves two field heights above the name label; other modes leave half a
        // field height.
        if (GameConfig.screenMode == 1) {
            cursorY += nameField.getHeight() * 2;
            font.drawText(nameLabel, labelX, cursorY, g);
            cursorY += font.cellHeight + GameConfig.buttonSpacing;
        } else {
            cursorY += nameField.getHeight() / 2;
            font.drawText(nameLabel, labelX, cursorY, g);
            cursorY += font.cellHeight + GameConfig.buttonSpacing;
        }
        nameField.moveTo(labelX, cursorY);
        nameField.draw(g);

        cursorY += nameField.getHeight() * 2;
        font.rowOffset = 1;
        font.drawText(colorLabel, labelX, cursorY, g);

        cursorY += nameField.getHeight() + whiteSwatch.getHeight() + GameConfig.buttonSpacing;
        // Positioned by bottom-right corner: white's left edge lines up with the label, black's
        // right edge with the name field's right edge.
        whiteSwatch.setBottomRightPosition(labelX + whiteSwatch.getWidth(), cursorY);
        whiteSwatch.paint(g);
        blackSwatch.setBottomRightPosition(labelX + nameField.getWidth(), cursorY);
        blackSwatch.paint(g);

        cursorY += GameConfig.buttonSpacing * 2;
        playButton.render(g, (canvasWidth() - playButton.getWidth()) / 2, cursorY);

        if (popup.visible) {
            popup.paintDialog(g);
        }
    }

    /**
     * Shared by keys and taps; index is a position in items, not a key code.
     */
    private void handleAction(int index) {
        switch (index) {
            case 0:
                nameField.showEditor();
                return;

            case 1:
                // Selecting white clears black and keeps focus on the current item.
                if (!whiteSwatch.selected) {
                    whiteSwatch.toggleSelected();
                }
                if (blackSwatch.selected) {
                    blackSwatch.toggleSelected();
                }
                for (int i = 0; i < items.length; i++) {
                    items[i].unfocus();
                }
                items[selectedIndex].focus();
                GameConfig.navigator.repaint();
                return;

            case 2:
                if (whiteSwatch.selected) {
                    whiteSwatch.toggleSelected();
                }
                if (!blackSwatch.selected) {
                    blackSwatch.toggleSelected();
                }
                // Choosing black also moves focus to Play, the next step in the form.
                selectedIndex = 3;
                for (int i = 0; i < items.length; i++) {
                    items[i].unfocus();
                }
                items[selectedIndex].focus();
                GameConfig.navigator.repaint();
                return;

            case 3:
                // Both checks show their own popup and stop Play; empty or whitespace-only names
                // fail first.
                if (nameIsEmpty() || hasInvalidChars()) {
                    return;
                }
                // 3 means white and 2 black; the same value becomes the first player's colorId
                // below.
                GameConfig.playerRole = whiteSwatch.selected ? 3 : 2;
                //construct the sessionTag here
                Date date = new Date();
                sessionTag = date.toString() + " ";

                // Each piece of the date text is followed by a dot, so pieces A and B give "A.B.";
                // the trailing space added above makes the split end on a delimiter.
                Vector dateParts = GameUtil.splitByDelimiter(sessionTag, " ", false);
                sessionTag = "";
                for(int i = 0; i < dateParts.size(); i ++) {
                    sessionTag += dateParts.elementAt(i).toString() + ".";
                }

                TurnManager.gameName = nameField.getText();
                // Pending requests are cleared before the new session starts in either branch.
                GameConfig.midlet.getMainFrame().clearPendingRequests();
                // Transmission type 4 hosts locally over Bluetooth: the player is added as player
                // 0, protocol events go to the main frame and the server starts listening.
                // Otherwise the main frame starts a network session.
                if (TurnManager.getInstance().transmissionType == 4) {
                    TurnManager.getInstance().selectedIndex = 1;
                    TurnManager.getInstance().setPlayerName(TurnManager.defaultName);
                    TurnManager.getInstance().setGameId("0");
                    GameConfig.setState(1);
                    BluetoothServer.getInstance().playerName = nameField.getText();
                    GameConfig.midlet.playCanvas.playerCount = 0;
                    GameConfig.midlet.playCanvas.addPlayer(TurnManager.getInstance().getPlayerName(), 0, true).colorId = GameConfig.playerRole;
                    GameProtocol.getInstance().listener = GameConfig.midlet.mainFrame;
                    BluetoothServer.getInstance().startListening();
                    GameSessionHandler.showWaitDialog(this,"You should now wait for some other players to join the game. Or you can join some one else's game", true);
                } else {
                    TurnManager.getInstance().selectedIndex = 1;
                    TurnManager.getInstance().setPlayerName(TurnManager.defaultName);
                    TurnManager.getInstance().setGameId("0");
                    GameConfig.setState(1);
                    GameConfig.midlet.playCanvas.playerCount = 0;
                    GameConfig.midlet.playCanvas.addPlayer(TurnManager.getInstance().getPlayerName(), 0, true).colorId = GameConfig.playerRole;
                    GameConfig.midlet.getMainFrame().startGameSession(TurnManager.getInstance().getPlayerName(), TurnManager.gameName, GameConfig.playerRole);
                    GameSessionHandler.showWaitDialog(this,"Please Wait...", true);
                }
                return;

            default:
                return;
        }
    }

    /**
     * Shows the popup as a side effect when it returns true.
     */
    private boolean nameIsEmpty() {
        String text = nameField.getText();
        if (text.trim().length() < 1) {
            showPopup("Please enter game name!");
            return true;
        }
        return false;
    }

    /**
     * Rejects spaces and the ampersand; the ampersand test runs only when there are no spaces.
     */
    private boolean hasInvalidChars() {
        if(nameField.getText().indexOf(" ") >= 0) {
            showPopup("spaces are not allowed!");
            return true;
        }
        if(nameField.getText().indexOf("&") >= 0) {
            showPopup("& sign is not allowed!");
            return true;
        }
        return false;
    }

    /**
     * With transmission type 4, any action stops the Bluetooth connector and server and leaves the
     * form. Otherwise "1" shows the waiting message and "BACK" tells the server the game is
     * closed, sets state 6 and pops.
     */
    public final void onAction(Object source, String command) {
        if (TurnManager.getInstance().transmissionType == 4) {
            BluetoothConnector.getInstance().disconnect();
            BluetoothConnector.getInstance().stop();
            BluetoothServer.getInstance().stopServer();
            GameConfig.navigator.popScreen();
            return;
        }

        if (command.equals("1")) {
            GameSessionHandler.showWaitDialog(this,"You should now wait for some other players to join the game. Or you can join some one else's game", true);
        } else if (command.equals("BACK")) {
            NetworkClient.getInstance().sendGameClosed(TurnManager.getInstance().getActivePlayerName(), TurnManager.getInstance().getGameId(), GameConfig.midlet.getMainFrame());
            GameConfig.setState(6);
            GameConfig.navigator.popScreen();
        }
    }
}
