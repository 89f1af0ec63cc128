/*
 * Scores each shot of a two-sided board game whose pieces and players live in gameState, through
 * the single instance that getInstance returns. While a shot runs, recordEvent collects the type
 * of every ball taken off the board. playTurn then reads that list to add or deduct points, update
 * per-player counters and put pieces back. It also decides whether the same seat shoots again, the
 * turn passes, a board is won or the game ends, and then clears the list. The opponent is always
 * the seat after currentTurn, modulo playerCount.
 */
package unnamed;

public final class TurnManager {
    public static String defaultName = "";
    public static String password = "";
    public static String gameName = "";
    public int selectedIndex;
    public int transmissionType;
    private static String playerName;
    private static String gameId;
    private static byte[] gameIdBytes;
    private static byte[] playerNameBytes;
    /**
     * Types of the balls recorded during the current shot, of which only the first eventCount
     * entries count; with 19 slots, a shot can record at most 19 before playTurn sets eventCount
     * back to zero.
     */
    private int[] eventTypes = new int[19];
    private int eventCount = 0;
    /**
     * Tells playTurn whether to pass play to the next seat; the scoring branches set it, it is
     * cleared right after the turn advances, and reset sets it true.
     */
    private boolean advanceTurn = true;
    public boolean gameOver = false;
    public boolean ready = false;
    private static TurnManager instance = null;
    public CaromCanvas gameState;
    /**
     * Seat index of the winner once gameOver is set, or -1 for a draw; it is also -1 after a turn
     * passes or a board is won without ending the game.
     */
    public int winnerIndex;

    public static TurnManager getInstance() {
        if (instance == null) {
            instance = new TurnManager();
        }
        return instance;
    }

    public final Player2[] getPlayers() {
        return this.gameState.players;
    }

    public final int getSeatCount() {
        return this.gameState.playerCount;
    }

    /**
     * Matches names case-insensitively over the first playerCount seats, skipping empty slots, and
     * returns the first match or null.
     */
    public final Player2 findPlayer(String name) {
        for (int i = 0; i < this.gameState.playerCount; i++) {
            if (this.gameState.players[i] != null && this.gameState.players[i].name.equalsIgnoreCase(name)) {
                return this.gameState.players[i];
            }
        }
        return null;
    }

    /**
     * Scans four seats regardless of playerCount and returns the colorId of the first human
     * player, or -1 if there is none.
     */
    public final int getActivePlayerValue() {
        for (int i = 0; i < 4; i++) {
            if (this.gameState.players[i] != null && this.gameState.players[i].isHuman) {
                return this.gameState.players[i].colorId;
            }
        }
        return -1;
    }

    /**
     * Caches the name's bytes in the platform default encoding; a null name fails on getBytes.
     */
    public static void setPlayerName(String name) {
        TurnManager.playerName = name;
        TurnManager.playerNameBytes = name.getBytes();
    }

    public static String getPlayerName() {
        return TurnManager.playerName;
    }

    public static byte[] getPlayerNameBytes() {
        return TurnManager.playerNameBytes;
    }

    public static void setGameId(String id) {
        TurnManager.gameId = id;
        TurnManager.gameIdBytes = id.getBytes();
    }

    public static String getGameId() {
        return TurnManager.gameId;
    }

    public static byte[] getGameIdBytes() {
        return TurnManager.gameIdBytes;
    }

    public static int countSeats() {
        return GameConfig.midlet.playCanvas.playerCount;
    }

    public final void reset() {
        this.advanceTurn = true;
        this.gameOver = false;
        this.ready = true;
    }

    /**
     * Reads the seats from the midlet's playCanvas rather than from gameState, and returns the
     * first human's name or an empty string.
     */
    public static String getActivePlayerName() {
        for (int p = 0; p < GameConfig.midlet.playCanvas.playerCount; p++) {
            if ((GameConfig.midlet.playCanvas.players[p]).isHuman) {
                return (GameConfig.midlet.playCanvas.players[p]).name;
            }
        }
        return "";
    }

    /**
     * Appends the ball's type to the shot's event list and hides the ball; only playTurn reads and
     * clears the list.
     */
    public final void recordEvent(PhysicsSprite ball) {
        this.eventTypes[this.eventCount++] = ball.type;
        ball.hide();
    }

    /**
     * Called once per finished shot; it picks a branch from the recorded events and the on-board
     * counts and builds a point delta for the shooting seat. It then settles board wins, the end
     * of the game or the next turn. The active flag and any pieces put back carry into later
     * shots.
     */
    public final void playTurn() {
        int points = 0;
        int resultCode = 0;
        boolean queenToCover = false;
        int queenCovered = 0;
        // Nothing was recorded, so the turn passes; an active shooter loses that state and the
        // type 1 piece is put back.
        if (this.eventCount == 0) {
            // No events
            this.advanceTurn = true;
            if (this.gameState.players[this.gameState.currentTurn].active) {
                placeToken(1);
                this.gameState.players[this.gameState.currentTurn].active = false;
            }
        } else {
            // Fouls add one for any type 0 event plus one per opponent-colour event; pocketedCount
            // and hitCount tally types 3 and 2 whatever the shooter's colour.
            this.gameState.players[this.gameState.currentTurn].foulCount +=
                    (hasEvent(0) ? 1 : 0) + countEvents(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId);
            this.gameState.players[this.gameState.currentTurn].pocketedCount += countEvents(3);
            this.gameState.players[this.gameState.currentTurn].hitCount += countEvents(2);
            // At least one colour has no counted tokens left, so the board may be decided here.
            if (countTokens(2) == 0 || countTokens(3) == 0) {
                if (hasEvent(0)) {
                    points -= 500;
                }
                // balls[0] is the piece that placeToken uses for type 1; while it still counts as
                // on the board, no board is won, any emptied colour gets a token back and the turn
                // passes.
                if (!this.gameState.balls[0].stopped) {
                    points += countEvents(this.gameState.players[this.gameState.currentTurn].colorId) * 1000;
                    points -= countEvents(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId) * 500;
                    if (countTokens(2) == 0) {
                        placeToken(2);
                    }
                    if (countTokens(3) == 0) {
                        placeToken(3);
                    }
                    this.gameState.players[this.gameState.currentTurn].active = false;
                    this.advanceTurn = true;
                } else if (countTokens(this.gameState.players[this.gameState.currentTurn].colorId) == 0) {
                    resultCode = 1;
                    // Example with colour 2 shooting, two colour-2 events, no type 1 event, not
                    // active and three colour-3 tokens left: 2000 here plus 3000 below gives 5000;
                    // a type 1 event or the active state replaces the event terms with a flat
                    // 3000.
                    if (!hasEvent(1) && !this.gameState.players[this.gameState.currentTurn].active) {
                        points += countEvents(this.gameState.players[this.gameState.currentTurn].colorId) * 1000;
                        points -= countEvents(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId) * 1000;
                    } else {
                        points += 3000;
                    }
                    points += countTokens(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId) * 1000;
                } else if (hasEvent(1) || this.gameState.players[this.gameState.currentTurn].active) {
                    points -= countEvents(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId) * 500;
                    placeToken(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId);
                    placeToken(1);
                    this.gameState.players[this.gameState.currentTurn].active = false;
                    this.advanceTurn = true;
                } else {
                    resultCode = 2;
                    points -= countEvents(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId) * 500;
                }
            } else {
                // The shooter pocketed its own colour, so the same seat shoots again; if the type
                // 1 piece was pocketed or pending, active is cleared, 3000 is added and
                // queenCovered is set. Example without type 1, two own events, one opponent event
                // and a type 0 event: 2000 - 500 - 500 = 1000.
                if ((hasEvent(2)
                        && this.gameState.players[this.gameState.currentTurn].colorId == 2)
                        || (hasEvent(3)
                        && this.gameState.players[this.gameState.currentTurn].colorId == 3)) {
                    if (hasEvent(1) || this.gameState.players[this.gameState.currentTurn].active) {
                        this.gameState.players[this.gameState.currentTurn].active = false;
                        points += 3000;
                        queenCovered = 1;
                    }
                    points += countEvents(this.gameState.players[this.gameState.currentTurn].colorId) * 1000;
                    points -= countEvents(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId) * 500;
                    if (hasEvent(0)) {
                        points -= 500;
                    }
                    this.advanceTurn = false;
                } else if (hasEvent(1) && !hasEvent(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId)) {
                    if (countTokens(this.gameState.players[this.gameState.currentTurn].colorId) == 9) {
                        placeToken(1);
                        this.gameState.players[this.gameState.currentTurn].active = false;
                        this.advanceTurn = true;
                    } else {
                        this.gameState.players[this.gameState.currentTurn].active = true;
                        queenToCover = true;
                        this.advanceTurn = false;
                    }
                    if (hasEvent(0)) {
                        points -= 500;
                    }
                } else {
                    // pass
                    if (hasEvent(1) || this.gameState.players[this.gameState.currentTurn].active) {
                        this.gameState.players[this.gameState.currentTurn].active = false;
                        placeToken(1);
                    }
                    points -= countEvents(this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount].colorId) * 500;
                    if (hasEvent(0)) {
                        points -= 500;
                    }
                    this.advanceTurn = true;
                }
            }
        }
        // The delta is applied before the win checks below read points.
        this.gameState.players[this.gameState.currentTurn].addPoints(points);
        this.eventCount = 0;
        // A board win adds a strike to the winner, and 8 strikes or 21000 points end the game;
        // otherwise onBoardWon and restoreLayers run and currentTurn stays the same.
        if (resultCode == 1) {
            (this.gameState.players[this.gameState.currentTurn]).strikes++;
            if ((this.gameState.players[this.gameState.currentTurn]).strikes >= 8 || (this.gameState.players[this.gameState.currentTurn]).points >= 21000) {
                this.gameOver = true;
                this.winnerIndex = this.gameState.currentTurn;
                return;
            }
            this.gameState.onBoardWon(this.gameState.currentTurn);
            this.gameState.restoreLayers();
            this.winnerIndex = -1;
            return;
        }
        // Same as above for the opponent, except that play then moves to the opponent's seat.
        if (resultCode == 2) {
            (this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount]).strikes++;
            if ((this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount]).strikes >= 8 || (this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount]).points >= 21000) {
                this.gameOver = true;
                this.winnerIndex = (this.gameState.currentTurn + 1) % this.gameState.playerCount;
                return;
            }
            this.gameState.onBoardWon((this.gameState.currentTurn + 1) % this.gameState.playerCount);
            this.gameState.restoreLayers();
            this.gameState.currentTurn++;
            this.gameState.currentTurn %= this.gameState.playerCount;
            this.winnerIndex = -1;
            return;
        }
        // Both seats at 21000 or more ends the game with winnerIndex -1.
        if ((this.gameState.players[this.gameState.currentTurn]).points >= 21000 && (this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount]).points >= 21000) {
            this.gameOver = true;
            this.winnerIndex = -1;
            return;
        }
        if ((this.gameState.players[this.gameState.currentTurn]).points >= 21000) {
            this.gameOver = true;
            this.winnerIndex = this.gameState.currentTurn;
            return;
        }
        if ((this.gameState.players[(this.gameState.currentTurn + 1) % this.gameState.playerCount]).points >= 21000) {
            this.gameOver = true;
            this.winnerIndex = (this.gameState.currentTurn + 1) % this.gameState.playerCount;
        } else {
            if (this.advanceTurn) {
                this.gameState.currentTurn++;
                this.gameState.currentTurn %= this.gameState.playerCount;
                this.advanceTurn = false;
                this.winnerIndex = -1;
                // No message is shown for transmissionType 3; a seat named You gets "You" plus "r
                // turn", which reads "Your turn".
                if (getInstance().transmissionType != 3) {
                    if (this.gameState.players[this.gameState.currentTurn].name.equals("You")) {
                        this.gameState.showMessage(this.gameState.players[this.gameState.currentTurn].name + "r turn");
                    } else {
                        this.gameState.showMessage(this.gameState.players[this.gameState.currentTurn].name + "'s turn");
                    }
                }
                GameSessionHandler.sleepMillis(1000);
                return;
            }
            // These dialogs are reached only when the same seat shoots again, and only for the
            // local player: dialog 8 after the seat became active, dialog 9 after its own colour
            // cleared that state.
            if (this.gameState.currentTurn == this.gameState.localPlayerIndex()) {
                if (queenToCover) {
                    this.gameState.showDialog(8);
                } else if (queenCovered != 0) {
                    this.gameState.showDialog(9);
                }
            }
        }
    }

    /**
     * Type 1 uses balls[0], type 2 uses balls[2] and type 3 uses balls[1]; any other type falls
     * back to balls[0].
     */
    private void placeToken(int type) {
        int index = 0;
        switch (type) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 1;
                break;
        }
        this.gameState.balls[index].reset();
        float x = this.gameState.balls[index].position.x;
        // Starting from the x that reset leaves, the piece moves one pixel right per try until
        // nothing collides or x passes boardLeft plus the board and table image widths; the last
        // position tried is kept either way.
        boolean placed;
        // Slide the piece to the right until it no longer overlaps another piece
        do {
            placed = true;
            this.gameState.balls[index].position.x = x;
            this.gameState.balls[index].setRefPixelPosition((int) x, (int) this.gameState.balls[index].position.y);
            for (int i = 0; i < this.gameState.balls.length; i++) {
                if (i != index && this.gameState.balls[i].collidesWith(this.gameState.balls[index], true)) {
                    placed = false;
                    ++x;
                    break;
                }
            }
        } while (!placed && this.gameState.balls[index].position.x < this.gameState.boardLeft + this.gameState.board.getWidth() + this.gameState.tableImage.getWidth());
        this.gameState.layers.append(this.gameState.balls[index]);
    }

    /**
     * Counts balls of the type whose stopped flag is false, which playTurn treats as pieces still
     * on the board.
     */
    public final int countTokens(int type) {
        int n = 0;
        for (int i = 0; i < this.gameState.balls.length; i++) {
            if (!this.gameState.balls[i].stopped
                    && this.gameState.balls[i].type == type) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Only the first eventCount entries are read, so types left from earlier shots are ignored.
     */
    private boolean hasEvent(int type) {
        for (int i = 0; i < this.eventCount; i++) {
            if (this.eventTypes[i] == type) {
                return true;
            }
        }
        return false;
    }

    private int countEvents(int type) {
        int n = 0;
        for (int i = 0; i < this.eventCount; i++) {
            if (this.eventTypes[i] == type) {
                n++;
            }
        }
        return n;
    }
}
