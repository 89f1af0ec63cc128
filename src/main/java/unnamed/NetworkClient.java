/*
 * Queues request bodies for a game server and posts them one at a time over HTTP from one
 * background thread, routing each reply through handleResponse to whichever ServerCallbacks was
 * stored last. Each send method builds a body of a command name, '=', and fields joined by the
 * configured separator, then appends its bytes to pendingQueue, which serves as both the FIFO and
 * the lock the send thread waits on. Replies are split on the separator and dispatched by their
 * first token. A reply containing '####' holds several replies, handled in turn. Saving takes two
 * round trips: the SAVEGAME reply triggers a PROCESSGAMESAVE upload of the board, whose reply
 * reports completion. With transmissionType 5, a timer posts CHECKINBOX every ten seconds,
 * carrying the index last read from a reply's lastCommandIndex header.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Asynchronous network client for communicating with the game server.
 * Implements a singleton pattern and uses a background thread to process
 * outgoing HTTP requests from a queue. Responses are dispatched to the
 * registered ServerCallbacks.
 *
 * Also handles periodic inbox polling when the transmissionType is 5.
 */
public final class NetworkClient {

    /**
     * Created lazily by getInstance and cleared by release only when transmissionType is 5. The
     * constructor starts a send thread, so each new instance brings its own thread.
     */
    private static NetworkClient instance;
    /**
     * Read from GameConfig.dispatchServletUrl once at construction; every request posts to this
     * one URL.
     */
    private String serverUrl;
    /**
     * Single receiver for all replies. Each send method that takes a callback overwrites it, so a
     * reply reaches the callback of the most recent such call, not necessarily the one whose
     * request produced it. sendLogout and sendCheckInbox leave it unchanged.
     */
    public ServerCallbacks callback;
    /**
     * Used both to join outgoing fields and to split incoming replies, copied from GameConfig at
     * construction.
     */
    private char separator;

    // Tick counter for polling (transmissionType 5)
    private static int tickCount = 0;

    /**
     * Holds byte[] request bodies in send order. It is also the monitor that enqueue, shutdown and
     * the send thread synchronize and wait/notify on.
     */
    private Vector pendingQueue;
    /**
     * Set only by shutdown under the queue lock. Once true, enqueue refuses new bodies and the
     * send thread leaves its loop.
     */
    private boolean stopped;
    /**
     * Body most recently taken off the queue by the send thread. If sending it throws, it is put
     * back at the head of the queue and this field is cleared.
     */
    private byte[] currentRequest;
    /**
     * Loop index of sendPostMoves, kept as an instance field; it equals len when that method
     * finishes.
     */
    private int position;

    /**
     * Non-null while polling is active; startPolling checks it so a second timer is not scheduled.
     */
    private TimerTask pollTask;
    private Timer pollTimer;

    /**
     * Reads the separator and URL from GameConfig, so those must be set before the first
     * getInstance call. The send thread starts last, after the queue exists, so it never waits on
     * a null monitor.
     */
    private NetworkClient() {
        this.separator = GameConfig.separatorChar;
        this.pendingQueue = new Vector();
        this.stopped = false;
        this.pollTask = null;
        this.pollTimer = null;
        this.serverUrl = GameConfig.dispatchServletUrl;
        startSendThread();
    }

    // ---- Public send methods ----

    public final void sendLogout(String userId, String sessionId) {
        // LOGOUT body: the encoded user id, then the session id appended without encoding. Because
        // enqueue sits outside the try, any exception is swallowed and whatever was built so far
        // is still queued.
        StringBuffer data = new StringBuffer();
        try {
            data.append("LOGOUT=");
            data.append(UrlEncoder.encode(userId, "utf-8"));
            data.append(this.separator);
            data.append(sessionId);
        } catch (Exception e) {
        }
        enqueue(data.toString().getBytes());
    }

    /**
     * Points and strikes are appended as given, without encoding. If encoding throws, nothing is
     * queued and the callback stays as it was, since the assignment comes after the encode calls.
     */
    public final void sendPlayerWon(String gameId, String winnerName, String points, String strikes, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("PLAYERWON=");
            data.append(UrlEncoder.encode(gameId, "utf-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(winnerName, "utf-8"));
            data.append(this.separator);
            data.append(points);
            data.append(this.separator);
            data.append(strikes);
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the first len bytes of moveData and replaces the characters that carry meaning in a
     * form-urlencoded body: '&' becomes '~', '%' becomes '}', and '+' becomes 'z'. The first two
     * '|' bytes are kept and every later one becomes '{'; for example, A|B|C|D is sent as A|B|C{D.
     * No command prefix is added here, so moveData must already hold one.
     */
    public final void sendPostMoves(byte[] moveData, int len, ServerCallbacks cb) {
        try {
            // len must not exceed moveData.length; otherwise the copy throws, the exception is
            // caught below, and nothing is sent.
            byte[] encoded = new byte[len];
            int pipeCount = 0;
            this.position = 0;
            while (this.position < len) {
                encoded[this.position] = moveData[this.position];
                if (encoded[this.position] == '&') {
                    encoded[this.position] = '~';
                } else if (encoded[this.position] == '%') {
                    encoded[this.position] = '}';
                } else if (encoded[this.position] == '+') {
                    encoded[this.position] = 'z';
                } else if (encoded[this.position] == '|' && ++pipeCount > 2) {
                    encoded[this.position] = '{';
                }
                this.position++;
            }
            this.callback = cb;
            enqueue(encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of a save. The server's SAVEGAME reply makes handleResponse call sendGameSave
     * with the current callback, and the later PROCESSGAMESAVE reply calls onGameSaved.
     */
    public final void sendSaveGame(String gameId, String playerName, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("SAVEGAME=");
            data.append(UrlEncoder.encode(gameId, "utf-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(playerName, "utf-8"));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds PROCESSGAMESAVE from live game state. It writes the game id, active player name and
     * seat count, then seven separator-terminated fields per player (name, color, points, strikes,
     * pocketed, hits, fouls), then the board as '~'-terminated numbers. With two seats, the player
     * section holds fourteen fields.
     */
    private void sendGameSave(ServerCallbacks cb) {
        try {
            TurnManager tm = TurnManager.getInstance();
            int numPlayers = TurnManager.countSeats();
            StringBuffer data = new StringBuffer();
            data.append("PROCESSGAMESAVE=");
            data.append(UrlEncoder.encode(TurnManager.getGameId(), "utf-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(TurnManager.getActivePlayerName(), "utf-8"));
            data.append(this.separator);
            data.append(numPlayers);
            data.append(this.separator);

            Player2 p = null;
            for (int i = 0; i < numPlayers; i++) {
                // Reads the first numPlayers entries of getPlayers(), so countSeats() must not
                // exceed that array's length, or the loop throws and nothing is sent.
                p = tm.getPlayers()[i];
                data.append(UrlEncoder.encode(p.name, "utf-8"));
                data.append(this.separator);
                data.append(p.colorId);
                data.append(this.separator);
                data.append(p.points);
                data.append(this.separator);
                data.append(p.strikes);
                data.append(this.separator);
                data.append(p.pocketedCount);
                data.append(this.separator);
                data.append(p.hitCount);
                data.append(this.separator);
                data.append(p.foulCount);
                data.append(this.separator);
            }

            // Board section: the current turn and the first-hit flag as 1 or 0, then the cue
            // ball's id, stopped flag, column and row.
            CaromCanvas pc = GameConfig.midlet.playCanvas;
            data.append(pc.currentTurn);
            data.append('~');
            data.append(pc.firstHitSynced ? 1 : 0);
            data.append('~');
            AimPointer ap = pc.cueBall;
            data.append(ap.id);
            data.append('~');
            data.append(((PhysicsSprite) ap).stopped ? 1 : 0);
            data.append('~');
            data.append(ap.getColumn());
            data.append('~');
            data.append(ap.getRow());
            data.append('~');

            // Each ball adds its id, a pocketed flag and its x and y, read from the cached arrays
            // with the same index i as balls. The int cast truncates positions, so 123.9 is sent
            // as 123.
            PhysicsSprite[] sprites = pc.balls;
            for (int i = 0; i < sprites.length; i++) {
                data.append(sprites[i].id);
                data.append('~');
                data.append(pc.cachedPocketed[i] ? 1 : 0);
                data.append('~');
                data.append((int) pc.cachedPositions[i].x);
                data.append('~');
                data.append((int) pc.cachedPositions[i].y);
                data.append('~');
            }

            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone number is sent without URL encoding, unlike the other three fields. Exceptions are
     * swallowed with no trace, and nothing is queued if one occurs before enqueue.
     */
    public final void sendRegisterUser(String userName, String password, String phone, String email, ServerCallbacks cb) {
        StringBuffer data = new StringBuffer();
        try {
            data.append("REGISTERUSER=");
            data.append(UrlEncoder.encode(userName, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(password, "UTF-8"));
            data.append(this.separator);
            data.append(phone);
            data.append(this.separator);
            data.append(UrlEncoder.encode(email, "UTF-8"));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (Exception e) {
        }
    }

    /**
     * gm is written in decimal; sn and gt are URL-encoded.
     */
    public final void sendRequestNewGame(String sn, String gt, int gm, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("REQUESTNEWGAME=");
            data.append(UrlEncoder.encode(sn, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(gt, "UTF-8"));
            data.append(this.separator);
            data.append(String.valueOf(gm));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The matching reply has its command token removed and the remaining tokens passed to
     * onGameList.
     */
    public final void sendGetAvailableGames(String sn, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("GETAVAILABLEGAMES=");
            data.append(UrlEncoder.encode(sn, "UTF-8"));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The MYGAMES reply's tokens, minus the command, go to onSavedGames.
     */
    public final void sendMyGames(String sn, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("MYGAMES=");
            data.append(UrlEncoder.encode(sn, "UTF-8"));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The MYCLOSEDGAMES reply's tokens, minus the command, go to onClosedGames.
     */
    public final void sendMyClosedGames(String sn, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("MYCLOSEDGAMES=");
            data.append(UrlEncoder.encode(sn, "UTF-8"));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Field order differs from parameter order: game id, owner name, then the unencoded status,
     * followed by a trailing separator.
     */
    public final void sendUpdateGameStatus(String gameId, String status, String ownerName, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("UPDATEGAMESTATUS=");
            data.append(UrlEncoder.encode(gameId, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(ownerName, "UTF-8"));
            data.append(this.separator);
            data.append(status);
            data.append(this.separator);
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The command is spelled JOINARESUMEDGAME here and in handleResponse. Both must match for the
     * reply to reach onResumedGame.
     */
    public final void sendJoinResumedGame(String gameId, String userName, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("JOINARESUMEDGAME=");
            data.append(UrlEncoder.encode(gameId, "utf-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(userName, "utf-8"));
            data.append(this.separator);
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A JOINGAME reply goes to onJoinRequest with its two following fields.
     */
    public final void sendJoinGame(String gameId, String userName, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("JOINGAME=");
            data.append(UrlEncoder.encode(gameId, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(userName, "UTF-8"));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final void sendCancelJoinRequest(String gameId, String sn, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("CANCEL_JOIN_REQUEST=");
            data.append(UrlEncoder.encode(gameId, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(sn, "UTF-8"));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors are written as decimal numbers between the encoded names.
     */
    public final void sendGameAllowed(String gameId, String hostName, int hostColor, String playerName, int playerColor, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("GAMEALLOWED=");
            data.append(UrlEncoder.encode(gameId, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(hostName, "UTF-8"));
            data.append(this.separator);
            data.append(String.valueOf(hostColor));
            data.append(this.separator);
            data.append(UrlEncoder.encode(playerName, "UTF-8"));
            data.append(this.separator);
            data.append(String.valueOf(playerColor));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final void sendGameNotAllowed(String gameId, String hostName, String playerName, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("GAMENOTALLOWED=");
            data.append(UrlEncoder.encode(gameId, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(hostName, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(playerName, "UTF-8"));
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The password is URL-encoded and followed by a trailing separator. A LOGINPLAYER body is
     * never requeued after a send exception, so a failed login is reported once through
     * onConnectionFailed and not retried.
     */
    public final void sendLoginPlayer(String userName, String pw, ServerCallbacks cb) {
        StringBuffer data = new StringBuffer();
        try {
            data.append("LOGINPLAYER=");
            data.append(UrlEncoder.encode(userName, "utf-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(pw, "utf-8"));
            data.append(this.separator);
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (Exception e) {
        }
    }

    /**
     * The user name comes before the game id, followed by a trailing separator.
     */
    public final void sendGameClosed(String userName, String gameId, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("GAMECLOSED=");
            data.append(UrlEncoder.encode(userName, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(gameId, "UTF-8"));
            data.append(this.separator);
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as GAMECLOSED: the encoded user name, then the game id, each followed by the
     * separator.
     */
    public final void sendUserLeft(String userName, String gameId, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("USERLEFT=");
            data.append(UrlEncoder.encode(userName, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(gameId, "UTF-8"));
            data.append(this.separator);
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls only when no request is waiting, so timer ticks do not pile CHECKINBOX bodies onto a
     * busy queue. It appends GameConfig.pendingSelection, the index the send thread last took from
     * a lastCommandIndex header, and leaves the callback unchanged.
     */
    public final void sendCheckInbox(String sn) {
        if (this.pendingQueue.size() < 1) {
            try {
                StringBuffer data = new StringBuffer();
                data.append("CHECKINBOX=");
                data.append(UrlEncoder.encode(sn, "UTF-8"));
                data.append(this.separator).append(GameConfig.pendingSelection);
                enqueue(data.toString().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reply comes back as KICKOUTRESPONSE, whose third token goes to onKickOutResponse.
     */
    public final void sendKickOut(String gameId, String playerName, ServerCallbacks cb) {
        try {
            StringBuffer data = new StringBuffer();
            data.append("KICKOUT=");
            data.append(UrlEncoder.encode(gameId, "UTF-8"));
            data.append(this.separator);
            data.append(UrlEncoder.encode(playerName, "UTF-8"));
            data.append(this.separator);
            this.callback = cb;
            enqueue(data.toString().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // ---- Response handling ----

    public final void handleResponse(String response) {
        // A body containing '####' is treated as a batch. Each part is dispatched by recursion,
        // and the combined body itself is never tokenized.
        if (response.indexOf("####") != -1) {
            handleBatchedResponses(response);
            return;
        }

        // Token 0 is the command, and the fields follow in order. Nothing here catches exceptions,
        // so a reply with too few fields or a bad number throws out to the caller, which on the
        // send thread is run().
        Vector tokens = GameUtil.splitByDelimiter(response, String.valueOf(this.separator), false);
        String command = (String) tokens.elementAt(0);

        // If the command is in the callback's cancelled list, the whole list is cleared, the wait
        // dialog is dismissed and the reply is dropped, even when the list also held other
        // commands.
        if (this.callback != null && this.callback.getCancelledRequests() != null &&
                this.callback.getCancelledRequests().size() > 0 && this.callback.getCancelledRequests().contains(command)) {
            this.callback.getCancelledRequests().removeAllElements();
            GameSessionHandler.dismissWaitDialog();
            return;
        }

        // Without a callback, replies are discarded, including SAVEGAME, so the second save step
        // needs a callback set.
        if (this.callback == null) {
            return;
        }

        // Any command starting with 500 counts as a failure, whatever follows.
        if (command.startsWith("500")) {
            this.callback.onConnectionFailed();
        } else if (command.equalsIgnoreCase("APP_UPDATE")) {
            this.callback.onAppUpdate((String) tokens.elementAt(1));
        } else if (command.equalsIgnoreCase("POSTMOVES")) {
            // Passes the whole reply with an offset past the command and one separator; for
            // POSTMOVES the offset is 9 + 1 = 10.
            this.callback.receiveData(response.getBytes(), command.length() + 1, 0);
        } else if (command.equalsIgnoreCase("PLAYERWON")) {
            tokens.removeElementAt(0);
            // Calls whose results are discarded still throw ArrayIndexOutOfBoundsException when
            // the reply has too few fields, so a short reply never reaches onPlayerWon. After the
            // removal above, index 1 is the second field after the command.
            tokens.elementAt(0);
            String winner = (String) tokens.elementAt(1);
            tokens.elementAt(2);
            tokens.elementAt(3);
            this.callback.onPlayerWon(winner);
        } else if (command.equalsIgnoreCase("NEWGAMESTARTED")) {
            String status = (String) tokens.elementAt(1);
            tokens.elementAt(2);
            // Throws NumberFormatException unless the fourth token is a decimal integer; in that
            // case onGameCreated is not called.
            Integer.parseInt((String) tokens.elementAt(3));
            this.callback.onGameCreated(status);
        } else if (command.equalsIgnoreCase("GETAVAILABLEGAMES")) {
            tokens.removeElementAt(0);
            this.callback.onGameList(tokens);
        } else if (command.equalsIgnoreCase("GAMEALLOWED")) {
            // Unlike the list handlers, this one keeps the command at index 0 of the tokens it
            // hands over.
            this.callback.onGameAllowed(tokens);
        } else if (command.equalsIgnoreCase("GAMENOTALLOWED")) {
            tokens.elementAt(1);
            tokens.elementAt(2);
            tokens.elementAt(3);
            this.callback.onGameNotAllowed();
        } else if (command.equalsIgnoreCase("LOGINRESPONSE")) {
            // Only the exact string 1 counts as success, and the third token then goes to
            // onLoggedIn. Both branches require a third token to exist.
            if (((String) tokens.elementAt(1)).equals("1")) {
                this.callback.onLoggedIn((String) tokens.elementAt(2));
            } else {
                tokens.elementAt(2);
                this.callback.onLoginFailed();
            }
        } else if (command.equalsIgnoreCase("JOINGAME")) {
            // The third argument is null on this path.
            this.callback.onJoinRequest((String) tokens.elementAt(1), (String) tokens.elementAt(2), null);
        } else if (command.equalsIgnoreCase("KICKOUTRESPONSE")) {
            tokens.elementAt(1).toString();
            this.callback.onKickOutResponse(tokens.elementAt(2).toString());
        } else if (command.equalsIgnoreCase("ALREADYKICKEDOUT")) {
            tokens.elementAt(1).toString();
        } else if (command.equalsIgnoreCase("GAMECLOSED")) {
            this.callback.onGameClosed(tokens.elementAt(1).toString());
        } else if (command.equalsIgnoreCase("USERLEFT")) {
            if (!tokens.elementAt(2).toString().equals(null)) {
                this.callback.onPlayerLeft(tokens.elementAt(1).toString(), tokens.elementAt(2).toString());
            }
        } else if (command.equalsIgnoreCase("REGISTERATIONRESPONSE")) {
            tokens.removeElementAt(0);
            this.callback.onRegistrationResult(tokens);
        } else if (command.equalsIgnoreCase("PARTICIPENT_LEFT")) {
            this.callback.onParticipantLeft(tokens.elementAt(1).toString());
        } else if (command.equalsIgnoreCase("LOGGED_ELSE_WHERE")) {
        } else if (command.equalsIgnoreCase("SAVEGAME")) {
            // This reply starts the second step of a save. Instead of calling the callback, it
            // uploads the board state with the current callback attached.
            sendGameSave(this.callback);
        } else if (command.equalsIgnoreCase("PROCESSGAMESAVE")) {
            this.callback.onGameSaved();
        } else if (command.equalsIgnoreCase("GAMEPAUSED")) {
            this.callback.onGamePaused();
        } else if (command.equalsIgnoreCase("MYGAMES")) {
            tokens.removeElementAt(0);
            this.callback.onSavedGames(tokens);
        } else if (command.equalsIgnoreCase("MYCLOSEDGAMES")) {
            tokens.removeElementAt(0);
            this.callback.onClosedGames(tokens);
        } else if (command.equalsIgnoreCase("UPDATEGAMESTATUS")) {
            tokens.removeElementAt(0);
        } else if (command.equalsIgnoreCase("JOINARESUMEDGAME")) {
            tokens.removeElementAt(0);
            this.callback.onResumedGame(tokens);
        } else if (command.equalsIgnoreCase("SESSIONEXPIRE")) {
            this.callback.onSessionExpired();
        }
    }

    private void handleBatchedResponses(String batch) {
        // Each part goes through the full handleResponse, so the cancelled-list check and the
        // null-callback check apply per part.
        Vector responses = GameUtil.splitByDelimiter(batch, "####", false);
        for (int i = 0; i < responses.size(); i++) {
            handleResponse((String) responses.elementAt(i));
        }
    }

    // ---- Background send thread ----

    private void startSendThread() {
        // The sole consumer of pendingQueue. It takes one body, posts it and dispatches the reply
        // before taking the next, so requests go out strictly in queue order.
        Thread sendThread = new Thread() {
            // Set after a non-200 status or a send exception. It triggers onConnectionFailed for
            // the current request and makes the next pass sleep for 10 seconds before taking
            // another body.
            public boolean backoff = false;

            public final void run() {
                while (!NetworkClient.this.stopped) {
                    byte[] payload = null;

                    if (this.backoff) { // not while holding the queue, which the screens add to
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        this.backoff = false;
                    }
                    synchronized (NetworkClient.this.pendingQueue) {
                        // Loops rather than waiting once, so a wake-up with an empty queue waits
                        // again. Shutdown's notify ends the loop because stopped is then true.
                        while (NetworkClient.this.pendingQueue.size() < 1 && !NetworkClient.this.stopped) {
                            try {
                                NetworkClient.this.pendingQueue.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // If shutdown comes while bodies are still queued, one more is taken and
                        // sent before the outer loop sees stopped and exits. With an empty queue,
                        // payload stays null and nothing is sent.
                        if (NetworkClient.this.pendingQueue.size() > 0) {
                            payload = (byte[]) NetworkClient.this.pendingQueue.elementAt(0);
                            NetworkClient.this.currentRequest = payload;
                            NetworkClient.this.pendingQueue.removeElementAt(0);
                        }
                    }

                    if (payload != null) {
                        HttpConnection conn = null;
                        InputStream in = null;
                        OutputStream out = null;
                        StringBuffer responseBody = null;
                        try {
                            // A new connection is opened for every request, and the Connection:
                            // close header asks the server not to keep it open.
                            conn = (HttpConnection) Connector.open(NetworkClient.this.serverUrl, Connector.READ_WRITE, true);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("User-Agent", "TcmCarrom/MIDP 2.0");
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            // The byte count of the body exactly as produced by getBytes in the
                            // send method.
                            conn.setRequestProperty("Content-Length", String.valueOf(payload.length));
                            conn.setRequestProperty("Cache-Control", "no-transform");
                            conn.setRequestProperty("Content-Language", "en-US");
                            conn.setRequestProperty("Accept", "application/octet-stream");
                            conn.setRequestProperty("Connection", "close");
                            conn.setRequestProperty("ver", GameConfig.getAppVersion());

                            out = conn.openOutputStream();
                            out.write(payload);
                            // The whole body is written before getResponseCode, which moves the
                            // connection to the connected state and returns the status.
                            int responseCode = conn.getResponseCode();

                            try {
                                // Updates GameConfig.pendingSelection for the next CHECKINBOX; a
                                // value of -1 leaves it unchanged. A missing or non-numeric header
                                // makes parseInt throw NumberFormatException, which is ignored.
                                String cmd = conn.getHeaderField("lastCommandIndex");
                                int idx = Integer.parseInt(cmd);
                                if (idx != -1) {
                                    GameConfig.pendingSelection = idx;
                                }
                            } catch (Exception e) {
                            }

                            // A non-200 status only sets backoff. The request is not requeued and
                            // the body is not read.
                            if (responseCode != HttpConnection.HTTP_OK) {
                                this.backoff = true;
                            } else {
                                in = conn.openInputStream();
                                responseBody = new StringBuffer();
                                int ch;
                                // Reads one byte at a time and turns each into the char of the
                                // same value, so a multibyte UTF-8 sequence arrives as several
                                // chars.
                                while ((ch = in.read()) != -1) {
                                    responseBody.append((char) ch);
                                }
                            }
                        } catch (Exception e) {
                            // Requeue the failed request unless it was a login or registration
                            if (NetworkClient.this.currentRequest != null &&
                                    !NetworkClient.this.currentRequest.equals("") &&
                                    !new String(NetworkClient.this.currentRequest).startsWith("LOGINPLAYER") &&
                                    !new String(NetworkClient.this.currentRequest).startsWith("REGISTERUSER")) {
                                // Puts the request back at the head so it is retried first after
                                // the backoff. LOGINPLAYER and REGISTERUSER bodies are excluded
                                // and are attempted only once.
                                NetworkClient.this.pendingQueue.insertElementAt(NetworkClient.this.currentRequest, 0);
                                NetworkClient.this.currentRequest = null;
                            }
                            this.backoff = true;
                        } finally {
                            // Failures while closing do not set backoff; they only dismiss the
                            // wait dialog.
                            if (conn != null) {
                                try { conn.close(); } catch (Exception e) {
                                    GameSessionHandler.dismissWaitDialog();
                                }
                            }
                            if (in != null) {
                                try { in.close(); } catch (Exception e) {
                                    GameSessionHandler.dismissWaitDialog();
                                }
                            }
                            if (out != null) {
                                try { out.close(); } catch (Exception e) {
                                    GameSessionHandler.dismissWaitDialog();
                                }
                            }
                        }

                        // onConnectionFailed runs for both a non-200 status and an exception,
                        // after all resources are closed.
                        if (this.backoff) {
                            NetworkClient.this.callback.onConnectionFailed();
                        } else if (responseBody.toString().length() >= 10) {
                            NetworkClient.this.handleResponse(responseBody.toString());
                        }
                    }
                }
            }
        };
        sendThread.start();
    }

    // ---- Inbox polling (transmissionType 5) ----

    public final void startPolling() {
        // Starts only when transmissionType is 5 and no task exists yet, so repeated calls do not
        // stack timers.
        if (TurnManager.getInstance().transmissionType == 5 && this.pollTask == null) {
            this.pollTimer = new Timer();
            this.pollTask = new TimerTask() {
                public final void run() {
                    // sendCheckInbox does nothing while requests are queued, so ticks during busy
                    // periods send no poll but still count.
                    NetworkClient.getInstance().sendCheckInbox(TurnManager.getInstance().getPlayerName());
                    NetworkClient.incrementTickCount();
                    // tickCount is read after the increment, so gc runs on ticks 20, 40 and so on,
                    // about every 200 seconds at the 10-second period.
                    if (NetworkClient.getTickCount() % 20 == 0) {
                        System.gc();
                    }
                }
            };
            // The first run is immediate (delay 0), then one runs every 10000 ms on the Timer's
            // own thread.
            this.pollTimer.schedule(this.pollTask, 0L, 10000L);
        }
    }

    // ---- Singleton accessors ----

    public static NetworkClient getInstance() {
        // The first call constructs the client, which also starts its send thread.
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            // Only with transmissionType 5 are the queue cleared, the timer cancelled and the
            // instance dropped; otherwise only garbage collection is requested. release never sets
            // stopped, so stopping the send thread is left to shutdown.
            if (TurnManager.getInstance().transmissionType == 5) {
                instance.pendingQueue.removeAllElements();
                if (instance.pollTimer != null) {
                    instance.pollTimer.cancel();
                    instance.pollTimer = null;
                    instance.pollTask = null;
                    instance = null;
                }
                instance = null;
            }
            System.gc();
        }
    }

    /**
     * Returns false once stopped is set. The send methods ignore the result, so bodies queued
     * after shutdown are discarded without notice. notify wakes the single send thread if it is
     * waiting.
     */
    private boolean enqueue(Object request) {
        boolean enqueued;
        synchronized (this.pendingQueue) {
            if (this.stopped) {
                enqueued = false;
            } else {
                this.pendingQueue.addElement(request);
                this.pendingQueue.notify();
                enqueued = true;
            }
        }
        return enqueued;
    }

    /**
     * Sets stopped under the queue lock and notifies, so a send thread blocked in wait wakes and
     * exits. The instance itself is left in place.
     */
    public static void shutdown() {
        if (instance != null) {
            synchronized (instance.pendingQueue) {
                instance.stopped = true;
                instance.pendingQueue.notify();
            }
        }
    }

    /**
     * These static accessors expose a given client's private state. getPendingQueue returns the
     * live Vector, so a caller that changes it should hold its lock as enqueue does.
     */
    public static boolean isStopped(NetworkClient client) {
        return client.stopped;
    }

    public static Vector getPendingQueue(NetworkClient client) {
        return client.pendingQueue;
    }

    /**
     * Stores the request as the in-flight body and returns the same array.
     */
    public static byte[] setCurrentRequest(NetworkClient client, byte[] request) {
        client.currentRequest = request;
        return request;
    }

    public static String getServerUrl(NetworkClient client) {
        return client.serverUrl;
    }

    public static byte[] getCurrentRequest(NetworkClient client) {
        return client.currentRequest;
    }

    /**
     * Returns the count before the increment: 0 on the first call, leaving tickCount at 1.
     */
    public static int incrementTickCount() {
        return tickCount++;
    }

    public static int getTickCount() {
        return tickCount;
    }
}
