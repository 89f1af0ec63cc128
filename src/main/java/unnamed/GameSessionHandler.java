/*
 * Reacts to server and Bluetooth callbacks during multiplayer play and drives the UI through the
 * `SplashScreen` wait dialog, the `ScreenManager` navigator and the play canvas. It shares state
 * with `GameConfig`'s state code and with `TurnManager`'s game id, player name and
 * `transmissionType`. Outgoing messages use `NetworkClient` when that type is 5 and `GameProtocol`
 * or `BluetoothConnector` when it is 4. Join requests that arrive while a two-button dialog is
 * showing are queued; later they are either offered one at a time or all refused once two seats
 * are taken. Server replies come as flat Vectors of strings that are parsed by position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 *	<p><b>Description:</b></p><br>
 *	<p>This is an object of {@link ServerCallbacks} which handles the
 *	server callbacks while online game playing is in progress and
 *	informs the UI about the current status of the game play.</p>
 */
public final class GameSessionHandler implements ServerCallbacks, ActionListener {

    /**
     * FIFO of `PendingJoin` entries waiting for the host's answer; `flushPendingRequests` takes
     * them from the front, and duplicates from one player are possible.
     */
    public Vector pendingRequests = new Vector(2);

    public GameSessionHandler(Display display) {
    }

    public final void clearPendingRequests() {
        pendingRequests.removeAllElements();
    }

    /**
     * Saves the local game before leaving, then removes any wait dialog and rebuilds the main
     * menu.
     */
    public static void showMainMenu() {
        GameConfig.getSaveGameStore().saveGame();
        dismissWaitDialog();
        GameConfig.midlet.mainMenu.buildMenu();
    }

    /**
     * Configures the single `SplashScreen` through chained setters: `callback` receives the
     * dialog's action and `b` turns the spinner on or off.
     */
    public static void showWaitDialog(ActionListener callback, String msg, boolean b) {
        SplashScreen.getInstance().setListener(callback).
                setText(msg).setSpinning(b);
    }

    /**
     * Stops the splash first, then pops only when the splash is the top screen, so calling this
     * with no dialog shown leaves navigation untouched.
     */
    public static void dismissWaitDialog() {
        SplashScreen.getInstance().running = false;
        if (GameConfig.navigator.currentScreen instanceof SplashScreen)
            GameConfig.navigator.popScreen();
    }

    /**
     * Stops the splash without popping it, so the same dialog stays on screen to be reused for a
     * new message.
     */
    private static void resetWaitState() {
        SplashScreen.getInstance().running = false;
    }

    public final void onPlayerWon(String message) {
    }

    public final void onGameSaved() {
    }

    public final Vector getCancelledRequests() {
        return null;
    }

    public final void receiveData(byte[] data, int offset, int length) {
    }

    public final void onGamePaused() {
    }

    /**
     * Replaces any current dialog with the update message; its action goes to the main menu.
     */
    public final void onAppUpdate(String message) {
        dismissWaitDialog();
        showWaitDialog(GameConfig.midlet.mainMenu, message, false);
    }

    /**
     * Acts only on the host side: the local player must be the active player and the state must be
     * 1 (Initiated) or 4 (Resumed). It then closes an open two-button dialog, drops the leaving
     * player's first queued request and flushes the queue so the next request can be shown.
     */
    public final void onParticipantLeft(String playerId) {
        if ((!TurnManager.getInstance().getPlayerName().equalsIgnoreCase(TurnManager.getInstance().getActivePlayerName())) ||
                (GameConfig.getState() != 1 && GameConfig.getState() != 4))
            return;

        if (GameConfig.navigator.currentScreen instanceof TwoButtonDialog)
            GameConfig.navigator.popScreen();
        if (hasPendingRequest(playerId)) {
            for (int i = 0; i < pendingRequests.size(); i++) {
                PendingJoin p = (PendingJoin) pendingRequests.elementAt(i);
                if (p.playerName.equalsIgnoreCase(playerId)) {
                    pendingRequests.removeElementAt(i);
                    break;
                }
            }
        }
        flushPendingRequests();
    }

    /**
     * Ignored once the state is 6 (Terminated) or 5 (Completed), when no game id is set, or when
     * the closed game is not the current one.
     */
    public final void onGameClosed(String gameId) {
        if (GameConfig.getState() != 6 && GameConfig.getState() != 5) {
            if (TurnManager.getInstance().getGameId() != null) {
                if (gameId.equals(TurnManager.getInstance().getGameId())) { // another game's end is not this one's
                    showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu, "This game has been terminated.", false);
                    GameConfig.midlet.playCanvas.leaveGame(false);
                }
            }
        }
    }

    /**
     * Same guard as `onGameClosed`, but the game is left before the message is shown, so the
     * dialog appears over the multiplayer menu.
     */
    public final void onPlayerLeft(String playerName, String gameId) {
        if (gameId.equals(TurnManager.getInstance().getGameId()) && GameConfig.getState() != 6 && GameConfig.getState() != 5) {
            GameConfig.midlet.playCanvas.leaveGame(false);
            showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu, new StringBuffer().append(playerName).append(" has left the game.").toString(), false);
        }
    }

    /**
     * Resets the pending selection and asks the server for a game, passing the player role as the
     * owner's colour.
     */
    public final void onGameCreateRequested(String key, String gameType) {
        GameConfig.pendingSelection = 0;
        NetworkClient.getInstance().sendRequestNewGame(key, gameType, GameConfig.playerRole, this);
    }

    /*
     * Sleeps for the given time; an interruption simply ends the sleep
     * without an error.
     */
    public static void sleepMillis(int timeInMillis) {
        try {
            Thread.sleep(timeInMillis);
        } catch (Exception e) {
        }
    }


    /**
     * Element 0 is the game count. Each game then takes id, name, owner, status, date, player
     * count n and n triples of (name, colour id, "Y"/other flag). `pos` is pre-incremented, so
     * reading starts at index 1. Example: one game with two players fills indices 1–5 with fields,
     * 6 with the count, 7–9 with the first player and 10–12 with the second.
     */
    private static void parseGameList(Vector entries) {
        int cnt, count = Integer.parseInt(String.valueOf(entries.elementAt(0)));
        if (count < 1) {
            // no active games
            resetWaitState();
            // Reuses whatever listener the splash already has, so the message returns control to
            // the screen that started the list request.
            showWaitDialog(SplashScreen.getInstance().listener,
                    "Currently no active game available, you can create a new game", false);
            return;
        } else {
            GameList result = new GameList();
            GameEntry list = null;
            Player2[] info;
            int pos = 0;
            for (int i = 0; i < count; i++) {
                try {
                    list = new GameEntry();
                    list.gameId = String.valueOf(entries.elementAt(++pos));
                    list.gameName = String.valueOf(entries.elementAt(++pos));
                    list.ownerName = String.valueOf(entries.elementAt(++pos));
                    list.status = Integer.parseInt(String.valueOf(entries.elementAt(++pos)));
                    list.createdDate = String.valueOf(entries.elementAt(++pos));
                    info = new Player2[(cnt = Integer.parseInt(String.valueOf(entries.elementAt(++pos))))];
                    for (int j = 0; j < cnt; j++) {
                        String player_name = String.valueOf(entries.elementAt(++pos));
                        int colorId = Integer.parseInt(String.valueOf(entries.elementAt(++pos)));
                        Player2 temp = new Player2(player_name, 0, String.valueOf(entries.elementAt(++pos)).equalsIgnoreCase("Y"));
                        temp.colorId = colorId;
                        info[j] = temp;
                    }
                    list.players = info;
                    result.add(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Replaces the top screen (normally the wait dialog) instead of pushing, so going back
            // skips the dialog.
            GameConfig.navigator.replaceScreen(new AvailableGamesScreen(result));
        }
    }

    /**
     * On the network path the join is sent and polling starts so replies can arrive; any other
     * type sends over `GameProtocol`.
     */
    public final void joinGame(String id) {
        if (TurnManager.getInstance().transmissionType == 5) {
            NetworkClient.getInstance().sendJoinGame(id, TurnManager.getInstance().getPlayerName(), this);
            NetworkClient.getInstance().startPolling();
        } else
            GameProtocol.getInstance().sendJoinGame(id, TurnManager.getInstance().getPlayerName(), this);
    }

    /**
     * Only the network path tells the server; the session's selected index is reset in every case.
     */
    public final void cancelJoin(String id) {
        if (TurnManager.getInstance().transmissionType == 5)
            NetworkClient.getInstance().sendCancelJoinRequest(id, TurnManager.getInstance().getPlayerName(), this);
        GameConfig.midlet.playCanvas.session.selectedIndex = 0;
    }

    public final void onGameList(Vector response) {
        parseGameList(response);
    }

    /**
     * Host accepts a player. The newcomer is seated with colour 2 when `playerRole` is 3, and 3
     * otherwise. On the network path the message carries both the host's colour and the newcomer's
     * colour from `findPlayer`; on type 4 it carries only the host's colour. Afterwards the
     * newcomer's first queued request is dropped and the queue is flushed.
     */
    public final void allowJoin(String gameId, String playerId) {
        String gameKey;
        gameKey = TurnManager.getInstance().getPlayerName();
        int hostColor = TurnManager.getInstance().getActivePlayerValue();
        //sending acknowledgement to the server
        if (TurnManager.getInstance().transmissionType == 5) {
            GameConfig.midlet.playCanvas.addPlayer(playerId, 1, false).colorId = GameConfig.playerRole == 3 ? 2 : 3;
            NetworkClient.getInstance().sendGameAllowed(gameId, gameKey, hostColor, playerId, TurnManager.getInstance().findPlayer(playerId).colorId, this);
        } else if (TurnManager.getInstance().transmissionType == 4) {
            GameConfig.midlet.playCanvas.addPlayer(playerId, 1, false).colorId = GameConfig.playerRole == 3 ? 2 : 3;
            TurnManager.getInstance().findPlayer(playerId);
            GameProtocol.getInstance().sendGameAllowed(gameId, gameKey, hostColor, this);

        }
        for (int i = 0; i < pendingRequests.size(); ++i) {
            PendingJoin p = (PendingJoin) pendingRequests.elementAt(i);
            if (p.playerName.equalsIgnoreCase(playerId)) {
                pendingRequests.removeElementAt(i);
                break;
            }
        }
        flushPendingRequests();
    }

    /**
     * Sends the refusal over the current transport; type 4 needs the requester's reader to answer
     * on its connection. The flush then shows or refuses the next queued request.
     */
    public final void onJoinRejected(String gameId, String playerName, ConnectionReader reader) {
        String gameKey = TurnManager.getInstance().getPlayerName();
        if (TurnManager.getInstance().transmissionType == 5)
            NetworkClient.getInstance().sendGameNotAllowed(gameId, gameKey, playerName, this);
        else if (TurnManager.getInstance().transmissionType == 4)
            GameProtocol.getInstance().sendGameNotAllowed(gameId, gameKey, playerName, this, reader);
        flushPendingRequests();
    }

    /**
     * Joiner side. After the network path's leading element is removed, index 0 holds the game id,
     * index 2 the host colour, index 3 the host name, and from index 4 on come (colour, name)
     * pairs. Example: [id, x, 1, "h", 3, "p"] seats h with colour 1 and p with colour 3. Index 1
     * is not read.
     */
    public final void onGameAllowed(Vector gs) {
        dismissWaitDialog();
        if (TurnManager.getInstance().transmissionType == 5)
            gs.removeElementAt(0);
        TurnManager.getInstance().setGameId(String.valueOf(gs.elementAt(0)));
        GameConfig.midlet.playCanvas.session.selectedIndex = 0;
        GameConfig.midlet.playCanvas.playerCount = 0; // the joined game's seats only, not those of a game this phone waited with

        GameConfig.midlet.playCanvas.addPlayer(gs.elementAt(3).toString(), 0, true).colorId = Integer.parseInt(gs.elementAt(2).toString());
        for (int i = 4; i < gs.size(); i += 2)
            GameConfig.midlet.playCanvas.addPlayer(gs.elementAt(i + 1).toString(), 0, false).colorId = Integer.parseInt(gs.elementAt(i).toString());
        // State 2 (Inprogress); from here on the transport delivers its callbacks to the play
        // canvas instead of this handler.
        GameConfig.setState(2);
        if (TurnManager.getInstance().transmissionType == 4) {
            GameProtocol.getInstance().listener = GameConfig.midlet.playCanvas;
        } else if (TurnManager.getInstance().transmissionType == 5) {
            NetworkClient.getInstance().callback = GameConfig.midlet.playCanvas;
        }
        // Pops until a `MultiPlayerMenu` is on top, so one must already be on the navigator stack.
        while (!(GameConfig.navigator.currentScreen instanceof MultiPlayerMenu))
            GameConfig.navigator.popScreen();
        GameConfig.midlet.playCanvas.resumeNetworkGame();
        GameConfig.showScreen(GameConfig.midlet.playCanvas);
    }

    /**
     * On Bluetooth the link is closed first; the multiplayer menu is pushed so the refusal dialog
     * returns to it.
     */
    public final void onGameNotAllowed() {
        // close the bluetooth connection
        if (TurnManager.getInstance().transmissionType == 4)
            BluetoothConnector.getInstance().disconnect();
        GameConfig.navigator.pushScreen(GameConfig.midlet.mainMenu.multiPlayerMenu);
        showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu, "OOPS!!! You can not join this game, try other game or create a new one.", false);
    }

    /**
     * Fires "1" on the splash so its listener continues after a successful login; `onLoginFailed`
     * fires "0" instead.
     */
    public final void onLoggedIn(String playerName) {
        dismissWaitDialog();
        TurnManager.getInstance().setPlayerName(playerName);
        SplashScreen.getInstance().fireAction("1");
    }

    public final void onLoginFailed() {
        dismissWaitDialog();
        SplashScreen.getInstance().fireAction("0");
    }

    /**
     * The server's key becomes the current game id before the splash listener is told the creation
     * succeeded.
     */
    public final void onGameCreated(String key) {
        dismissWaitDialog();
        TurnManager.getInstance().setGameId(key);
        SplashScreen.getInstance().fireAction("1");
    }

    /**
     * Always goes through `NetworkClient`, whatever the current transmission type.
     */
    public static void kickOut(String playerName, ServerCallbacks cb) {
        NetworkClient.getInstance().sendKickOut(TurnManager.getInstance().getGameId(), playerName, cb);
    }

    /**
     * Element 0 is the result: "1" means success with the player name at index 1, "2" means the
     * name is taken, and anything else is a generic failure. On success polling starts, a fresh
     * multiplayer menu is built, the stack is popped back to `MainMenu` and the new menu is pushed
     * on top.
     */
    public final void onRegistrationResult(Vector response) {
        String parsedValue = (String) response.elementAt(0);
        if (parsedValue.equalsIgnoreCase("1")) {
            TurnManager.getInstance().setPlayerName((String) response.elementAt(1));
            NetworkClient.getInstance().startPolling();
            GameConfig.midlet.mainMenu.multiPlayerMenu = new MultiPlayerMenu();
            GameConfig.loggedIn = true;
            while (!(GameConfig.navigator.currentScreen instanceof MainMenu))
                GameConfig.navigator.popScreen();
            if (GameConfig.midlet.mainMenu.multiPlayerMenu == null)
                GameConfig.midlet.mainMenu.multiPlayerMenu = new MultiPlayerMenu();
            GameConfig.navigator.pushScreen(GameConfig.midlet.mainMenu.multiPlayerMenu);
            return;
        } else if (parsedValue.equalsIgnoreCase("2")) {
            showWaitDialog(GameConfig.midlet.mainMenu.registrationScreen, "User name already exists, please try with some different id", false);
        } else {
            showWaitDialog(GameConfig.midlet.mainMenu.registrationScreen, "There is some problem with the registration, please try again", false);

        }
    }

    /**
     * Bluetooth only ends the game. The network path sends the logout while the client still
     * exists, pauses 1 s, then shuts the client down and releases it before ending the game.
     */
    public final void onConnectionFailed() {
        if (TurnManager.getInstance().transmissionType == 4) {
            GameConfig.setState(6);
            GameConfig.midlet.playCanvas.leaveGame(false);
            showWaitDialog(GameConfig.midlet.mainMenu, "Connection could not be established. Please make sure, the other device is switched on and in range.", false);
        } else {
            NetworkClient.getInstance().sendLogout(TurnManager.getInstance().getPlayerName(), "");
            GameConfig.loggedIn = false;
            sleepMillis(1000);
            NetworkClient.shutdown();
            NetworkClient.release();
            GameConfig.setState(6);
            GameConfig.midlet.playCanvas.leaveGame(false);
            showWaitDialog(GameConfig.midlet.mainMenu, "Connection could not be established. Please check your GPRS settings if problem persists", false);
        }
    }

    /**
     * Sends a new-game request; the server's reply arrives through `onGameCreated`.
     */
    public final void startGameSession(String userName, String gameName, int ownerColor) {
        NetworkClient.getInstance().sendRequestNewGame(userName, gameName, ownerColor, this);
    }

    /**
     * Despite its name, this registers a user: it shows a spinning wait dialog and sends the
     * registration, whose answer arrives in `onRegistrationResult`.
     */
    public final void submitNewGame(String userName, String password, String phone, String email, ActionListener listener) {
        showWaitDialog(listener, "Please Wait...", true);
        GameConfig.pendingSelection = 0;
        NetworkClient.getInstance().sendRegisterUser(userName, password, phone, email, this);
    }

    /**
     * A request is refused when four or more seats are taken, the sender is already seated, or the
     * state is 2 (Inprogress). Otherwise it is shown at once, or queued if a two-button dialog is
     * already open.
     */
    public final void onJoinRequest(String gameId, String sender, ConnectionReader reader) {
        TurnManager.getInstance();
        TurnManager.getInstance().findPlayer(sender);
        if (TurnManager.getInstance().getSeatCount() >= 4 || TurnManager.getInstance().findPlayer(sender) != null
                || GameConfig.getState() == 2) {
            String gameKey = TurnManager.getInstance().getPlayerName();
            if (TurnManager.getInstance().transmissionType == 5)
                NetworkClient.getInstance().sendGameNotAllowed(gameId, gameKey, sender, this);
            else
                GameProtocol.getInstance().sendGameNotAllowed(gameId, gameKey, sender, this, reader);
        } else {
            if (!(GameConfig.navigator.currentScreen instanceof TwoButtonDialog))
                new JoinRequest(gameId, sender, reader).showDialog();
            else
                pendingRequests.addElement(new PendingJoin(sender, gameId, reader));
        }


    }

    /**
     * Keeps the requester's reader so a later Bluetooth refusal can reply on that connection.
     */
    private class PendingJoin {
        String playerName;
        String gameId;
        ConnectionReader reader;

        PendingJoin(String playerName, String gameId, ConnectionReader reader) {
            this.playerName = playerName;
            this.gameId = gameId;
            this.reader = reader;
        }
    }

    /**
     * With two or more seats taken, every queued request is refused and the queue is cleared.
     * Otherwise only the oldest request is removed and shown, and the rest wait for the next
     * flush.
     */
    private void flushPendingRequests() {
        if (pendingRequests.size() > 0) {
            if (TurnManager.getInstance().getSeatCount() >= 2) {
                for (int i = 0; i < pendingRequests.size(); ++i) {
                    PendingJoin p = (PendingJoin) pendingRequests.elementAt(i);
                    if (TurnManager.getInstance().transmissionType == 5)
                        NetworkClient.getInstance().sendGameNotAllowed(p.gameId, TurnManager.getInstance().getPlayerName(), p.playerName, this);
                    else if (TurnManager.getInstance().transmissionType == 4)
                        GameProtocol.getInstance().sendGameNotAllowed(p.gameId, TurnManager.getInstance().getPlayerName(), p.playerName, this, p.reader);
                }
                pendingRequests.removeAllElements();
            } else {
                PendingJoin first = (PendingJoin) pendingRequests.firstElement();
                pendingRequests.removeElementAt(0);
                new JoinRequest(first.gameId, first.playerName, first.reader).showDialog();
            }
        }
    }

    /**
     * Matches player names without regard to case, the same comparison used when removing entries.
     */
    private boolean hasPendingRequest(String playerName) {
        for (int i = 0; i < pendingRequests.size(); ++i) {
            PendingJoin p = (PendingJoin) pendingRequests.elementAt(i);
            if (p.playerName.equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server to save the current game under the active player's name; the reply goes to
     * the play canvas.
     */
    public static void refreshGameState() {
        NetworkClient.getInstance().sendSaveGame(TurnManager.getInstance().getGameId(), TurnManager.getInstance().getActivePlayerName(), GameConfig.midlet.playCanvas);
    }

    /**
     * Element 0 is the count: zero shows a message that returns to the multiplayer menu; otherwise
     * the parsed list is pushed as a new screen.
     */
    public final void onSavedGames(Vector response) {
        int cnt;
        if ((cnt = Integer.parseInt(String.valueOf(response.elementAt(0)))) < 1) {
            showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu, "OOPS!!! No saved games available.", false);
        } else {
            dismissWaitDialog();
            GameConfig.navigator.pushScreen(new GameListScreen(parseSavedGame(response, cnt), GameListScreen.myGamesTitle()));
        }
    }

    public final void onClosedGames(Vector response) {
        int cnt;
        if ((cnt = Integer.parseInt(String.valueOf(response.elementAt(0)))) < 1) {
            showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu, "Currently no Closed games available,you can create a new game", false);
        } else {
            dismissWaitDialog();
            GameConfig.navigator.pushScreen(new GameListScreen(parseSavedGame(response, cnt), GameListScreen.closedGamesTitle()));
        }
    }

    /**
     * Element 0 is the resumed game's id; the whole Vector, including that id, is handed to the
     * canvas to rebuild the board.
     */
    public final void onResumedGame(Vector load) {
        TurnManager.getInstance().setGameId((String) load.elementAt(0));
        dismissWaitDialog();
        GameConfig.midlet.playCanvas.loadGameState(load);
    }

    /**
     * Unlike `onConnectionFailed`, the network path sends no logout here; it only drops the login
     * flag and shuts the client down.
     */
    public final void onSessionExpired() {
        if (TurnManager.getInstance().transmissionType == 4) {
            GameConfig.setState(6);
            GameConfig.midlet.playCanvas.leaveGame(false);
            showWaitDialog(GameConfig.midlet.mainMenu, "Your session has expired, please login again.", false);
        } else {
            GameConfig.loggedIn = false;
            NetworkClient.shutdown();
            NetworkClient.release();

            GameConfig.setState(6);
            GameConfig.midlet.playCanvas.leaveGame(false);
            showWaitDialog(GameConfig.midlet.mainMenu, "Your session has expired, please login again.", false);
        }

    }

    /**
     * Handles only actions from the splash dialog on the Bluetooth path: it tears down the client
     * link and the server and makes sure the navigator is displayed. It then pops one screen.
     * `toconfirm` is not read.
     */
    public final void onAction(Object result, String toconfirm) {
        if (result instanceof SplashScreen) {
            if (TurnManager.getInstance().transmissionType == 4) {
                BluetoothConnector.getInstance().disconnect();
                BluetoothConnector.getInstance().stop();
                BluetoothServer.getInstance().stopServer();
                if (!(GameConfig.midlet.display.getCurrent() instanceof ScreenManager)) {
                    GameConfig.showScreen(GameConfig.navigator);
                }
                GameConfig.navigator.popScreen();

            } else {
                TurnManager.getInstance();
            }
        }
    }

    public final void onKickOutResponse(String playerName) {
    }

    /**
     * Index 1 is skipped, so reading starts at index 2. Each game holds owner, id, name, status,
     * date and one skipped element. Status 5 (Completed) adds two more: one discarded, then
     * `winnerColor`. Next come the player count and four elements per player (id, colour, flag,
     * score), with the score discarded, and one skipped element ends each game. Example: an
     * unfinished one-player game uses indices 2–13, and the next begins at 14.
     */
    private static GameList parseSavedGame(Vector response, int cnt) {
        /*
         this method will generate the List of saved games */
        GameList result = new GameList();
        GameEntry list = null;
        Player2[] info;
        String value;
        String color;
        int pos = 1;
        for (int i = 0; i < cnt; i++) {
            list = new GameEntry();
            list.ownerName = String.valueOf(response.elementAt(++pos));
            //gameId
            list.gameId = String.valueOf(response.elementAt(++pos));
            list.gameName = String.valueOf(response.elementAt(++pos));
            list.status = Integer.parseInt(String.valueOf(response.elementAt(++pos)));
            list.createdDate = String.valueOf(response.elementAt(++pos));
            pos++;
            if (list.status == 5) {
                value = String.valueOf(response.elementAt(++pos));
                list.winnerColor = String.valueOf(response.elementAt(++pos));
            }
            info = new Player2[Integer.parseInt(String.valueOf(response.elementAt(++pos)))];
            for (int j = 0; j < info.length; j++) {
                String user_id = String.valueOf(response.elementAt(++pos));
                color = String.valueOf(response.elementAt(++pos));
                value = String.valueOf(response.elementAt(++pos));
                Player2 temp = new Player2(user_id, 0, value.equalsIgnoreCase("Y"));
                temp.colorId = Integer.parseInt(color);
                String score = String.valueOf(response.elementAt(++pos));
                info[j] = temp;
            }
            list.players = info;
            result.add(list);
            pos++;
        }
        return result;
    }
}
