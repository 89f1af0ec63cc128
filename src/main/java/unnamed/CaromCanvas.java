/*
 * Runs a two-player board game on a full-screen GameCanvas, with a striker sprite, 19 pieces, four
 * corner pockets, score bars, a power bar and a dropdown menu, all laid out from the screen size
 * and GameConfig.screenMode in the constructor. run() loops on its own thread: it reads input,
 * steps physics and turn logic, applies queued remote messages and paints, and the order depends
 * on whose turn it is. A non-empty dialogStack pauses play, and the top entry takes input.
 * Outgoing moves collect in outBuffer behind a header from resetOutBuffer and leave through
 * flushOutput. Incoming bytes are queued by receiveData and applied by processIncoming on the loop
 * thread. Callers must set up players and state (setupMenu, resetRound or loadGameState) before
 * running is set and the thread starts.
 */
package unnamed;

import com.rennevan.jme.carom.game.MainMidlet;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.midlet.MIDletStateChangeException;

public final class CaromCanvas extends GameCanvas implements Runnable, ServerCallbacks, ActionListener, Refreshable{

	public int lastWinner;
	public boolean running = false;
	public boolean animating = false;
	public boolean keyAiming = false;
	public boolean keyHeld = false;
	public int gameAction = 0;
	public int boardLeft = 0;
	public int boardTop = 0;
	public int margin = 0;
	/**
	 * Target milliseconds per loop pass; with 42 the loop runs at about 24 passes per second (1000
	 * / 42 ≈ 23.8).
	 */
	public long framePeriod = 42;
	/**
	 * Start of the current one-second window in which frameCount counts loop passes; run() zeroes
	 * frameCount when the window expires.
	 */
	public long fpsWindowStart = 0;
	public long frameCount = 0;
	/**
	 * Touch coordinates use -1 as the "no touch" sentinel. touchX/touchY hold the newest point and
	 * lastTouchX/lastTouchY the one before; handleInput treats a return to -1 as the finger
	 * lifting.
	 */
	public int touchX = -1;
	public int touchY = -1;
	public int lastTouchX = -1;
	public int lastTouchY = -1;
	public int pad = 5;
	/**
	 * Stack of DialogScreen; only the top one is painted and gets input. Types 2, 3 and 5 stay
	 * pinned on top: the show* methods insert new dialogs beneath them.
	 */
	public Stack dialogStack = new Stack();
	public DialogScreen currentDialog;
	public BorderLayer board;
	public CornerSprite[] pockets;
	public PhysicsSprite[] balls;
	public AimPointer cueBall;
	public LayerManager layers;
	public Image tableImage;
	public TwoStateSprite exitButton;
	public DropdownMenu menu;
	public Image cueZoomImage;
	public Image cueImage;
	/**
	 * Fixed room for four players; addPlayer throws ArrayIndexOutOfBoundsException on a fifth.
	 */
	public Player2[] players = new Player2[4];
	public int playerCount = 0;
	public ScoreBar[] playerPanels;
	public ProgressBar powerBar;
	public int currentTurn = 0;
	public boolean readyToShoot = true;
	public boolean firstHit = true;
	public TurnManager session;
	public Vector2 aimVector = new Vector2();
	public int aimStartX;
	public int aimStartY;
	public int aimEndX;
	public int aimEndY;
	private BitmapFont font = GameUtil.fontBold;
	private MainMidlet midlet;
	/**
	 * Outgoing byte stream: the header written by resetOutBuffer, then any number of move and
	 * state records, sent together by flushOutput.
	 */
	private byte[] outBuffer = new byte[3096];
	/**
	 * Scratch space for one move record. At most 1 tag byte, 20 sprites × 4 bytes and 1 end byte =
	 * 82 bytes, well under 400.
	 */
	private byte[] moveBuffer = new byte[400];
	private final byte[] postMovesTag = "POSTMOVES=".getBytes();
	private int outLength;
	private int moveLength;
	/**
	 * Last sent column/row per sprite: slot 0 is the striker and slot i+1 is balls[i].
	 * sendShotMove uses it to leave unchanged pieces out.
	 */
	public Vector2[] lastPositions;
	/**
	 * Snapshot taken at rest after each turn, indexed directly by ball (slot i is balls[i]). It
	 * holds byte column/row in network games and pixel positions in local games, plus each ball's
	 * stopped flag.
	 */
	public Vector2[] cachedPositions;
	public boolean[] cachedPocketed;
	public boolean firstHitSynced = true;
	public int parseEnd;
	public int parsePos;
	public int loopIndex;
	public int outIndex;
	public String opponentName = "";
	public Image queenImage;
	public Image blackImage;
	public Image whiteImage;
	public Image borderImage;
	public Image pocketImage;
	private int ballIndex;
	private int tempIndex2;
	private Graphics canvasGraphics;
	/**
	 * Set when the striker or pieces moved since the last send; the local-turn branch of run()
	 * sends a move record when it is true.
	 */
	private boolean sendPending = true;
	/**
	 * True at the start of a remote turn, so the loop shows the turn banner and separates
	 * overlapping pieces once before applying remote data.
	 */
	private boolean turnStartPending = true;
	/**
	 * Queue of IncomingMessage filled by receiveData and drained from the head by processIncoming;
	 * java.util.Vector methods are synchronized.
	 */
	private Vector incomingMessages = new Vector();
	private Thread loopThread;
	/**
	 * Set by onPlayerWon; in network games updateGame resets the round once no dialog is showing.
	 */
	private boolean gameOverPending = false;
	/**
	 * While purchasing or suspended, run() only repaints and skips input, physics and messages.
	 */
	private boolean purchasing = false;
	public boolean suspended = false;
	public boolean orientationWarning = false;
    

	public CaromCanvas(MainMidlet midlet) {
		super(false);
		setFullScreenMode(true);
		this.midlet = midlet;
		// Padding scales with GameUtil.gravityScale, so a scale of 2.0 gives 10 px.
		this.pad = (int) (5.0F * GameUtil.gravityScale);
		// Integer division comes first: a width of 240 gives 240 / 100 * 5 = 10, and so does 259,
		// because 259 / 100 is 2.
		this.margin = GameConfig.screenWidth / 100 * 5;
		this.playerPanels = new ScoreBar[2];
		// Mode 2 splits the top row between the two score bars. Mode 1 stacks both full width at
		// the top, and panel 0 is moved below the board later. Mode 3 replaces both after the
		// board is sized.
		if (GameConfig.screenMode == 2) {
			this.playerPanels[0] = new ScoreBar(867118, 540206, 1, this.font,
					0, 0, GameConfig.screenWidth / 2, 2);
			this.playerPanels[1] = new ScoreBar(867118, 540206, 1, this.font,
					GameConfig.screenWidth / 2, 0, GameConfig.screenWidth / 2, 3);
		} else if (GameConfig.screenMode == 1) {
			this.playerPanels[0] = new ScoreBar(867118, 540206, 1, this.font,
					0, 0, GameConfig.screenWidth, 1);
			this.playerPanels[1] = new ScoreBar(867118, 540206, 1, this.font,
					0, 0, GameConfig.screenWidth, 1);
		}
		// boardTop grows as rows are stacked above the board: score bars, then (in modes 1 and 2)
		// the power bar.
		if (GameConfig.screenMode == 1) {
			this.boardTop += this.playerPanels[0].height + this.margin;
		} else if (GameConfig.screenMode == 2) {
			this.boardTop += this.playerPanels[0].height + this.margin / 2;
		} else if (GameConfig.screenWidth <= 320) {
			this.boardTop += 5;
		} else {
			this.boardTop += 10;
		}
		try {
			this.cueImage = Image.createImage("/striker.png");
			this.cueZoomImage = Image.createImage("/striker_zoom.png");
			this.queenImage = Image.createImage("/queen.png");
			this.whiteImage = Image.createImage("/white.png");
			this.blackImage = Image.createImage("/black.png");
			this.borderImage = Image.createImage("/border.png");
			this.pocketImage = Image.createImage("/pocket.png");
			this.exitButton = new TwoStateSprite(GameConfig.exitImage, null,
					GameConfig.screenWidth - this.pad, GameConfig.screenHeight - this.pad);
			int borderSize = this.borderImage.getHeight();
			int powerWidth = GameConfig.screenWidth / 100 * 80;
			int powerHeight = GameConfig.screenHeight / 100 * 5;
			int powerX = (GameConfig.screenWidth - powerWidth) / 2;
			int powerY = this.boardTop;
			if (GameConfig.screenMode == 1) {
				this.powerBar = new ProgressBar(powerX, powerY, powerWidth,
						powerHeight);
				this.boardTop += powerHeight + this.margin;
			} else if (GameConfig.screenMode == 2) {
				this.powerBar = new ProgressBar(powerX, powerY, powerWidth,
						powerHeight);
				this.boardTop += powerHeight + this.margin / 2;
			}
			// The board is square, so its side is the smaller of the free width and the free
			// height, after reserving the lower score bar (mode 1) and the menu row (modes 1 and
			// 2).
			int maxAreaSize = 0;
			this.menu = new DropdownMenu("Menu", this.font, 1,
					(GameConfig.exitImage.getHeight() - this.font.cellHeight) / 2,
					GameConfig.exitImage.getHeight(), this);
			if (GameConfig.screenMode != 3) {
				this.menu.setPosition(this.pad, GameConfig.screenHeight
						- this.menu.itemHeight - this.pad);
			}
			if (GameConfig.screenMode == 1) {
				maxAreaSize = Math.min(
						GameConfig.screenWidth - this.boardLeft * 2,
						GameConfig.screenHeight
								- this.boardTop
								- this.playerPanels[1].height
								- this.margin
								- (this.menu.itemHeight + 2 * this.pad));
			} else if (GameConfig.screenMode == 2) {
				maxAreaSize = Math.min(
						GameConfig.screenWidth - this.boardLeft * 2,
						GameConfig.screenHeight
								- this.boardTop
								- (this.menu.itemHeight + 2 * this.pad));
			} else {
				maxAreaSize = Math.min(GameConfig.screenWidth - this.boardLeft * 2,
						GameConfig.screenHeight - this.boardTop * 2);
			}
			// The side is rounded down to whole border tiles, for example 230 with 16 px tiles
			// becomes 224 (14 tiles). Two of those tiles form the frame, leaving a 12-tile (192
			// px) playing surface that the table image is scaled to.
			maxAreaSize -= maxAreaSize % borderSize;
			// In mode 3 the board is pushed to the right edge, and the strip to its left holds the
			// menu, both score bars and a vertical power bar.
			if (GameConfig.screenMode != 3) {
				this.boardLeft = (GameConfig.screenWidth - maxAreaSize) / 2;
			} else {
				this.boardLeft = GameConfig.screenWidth - maxAreaSize;
			}
			int innerWidthCount = maxAreaSize / borderSize - 2;
			int innerHeightCount = innerWidthCount;
			this.tableImage = GameUtil.scaleImage(
					Image.createImage("/board.jpg"), borderSize
							* innerWidthCount, borderSize * innerHeightCount);
			if (GameConfig.screenMode == 3) {
				this.menu.setPosition(
						(this.boardLeft - this.menu.getBoxWidth()) / 2,
						GameConfig.screenHeight - this.menu.itemHeight - this.pad);
				this.playerPanels[1] = new ScoreBar(867118, 540206, 1,
						this.font, 0, this.menu.itemHeight / 2, this.boardLeft,
						4);
				this.playerPanels[0] = new ScoreBar(867118, 540206, 1,
						this.font, 0, GameConfig.screenHeight
								- this.playerPanels[1].height
								- this.menu.itemHeight - this.menu.itemHeight
								/ 2, this.boardLeft, 4);
				powerWidth = GameConfig.screenHeight / 100 * 5;
				powerHeight = GameConfig.screenHeight - this.playerPanels[1].height
						* 2 - this.menu.itemHeight * 3;
				powerX = (this.boardLeft - powerWidth) / 2;
				powerY = this.playerPanels[0].height + this.menu.itemHeight;
				this.powerBar = new ProgressBar(powerX, powerY, powerWidth,
						powerHeight);
			}
			int queenSize = this.queenImage.getHeight();
			int cueSize = this.cueImage.getHeight();
			int pocketSize = this.pocketImage.getHeight();
			this.board = new BorderLayer(innerWidthCount + 2,
					innerHeightCount + 2, this.borderImage, borderSize,
					borderSize, this.boardLeft, this.boardTop);
			this.pockets = new CornerSprite[4];
			this.pockets[0] = new CornerSprite(this.pocketImage, pocketSize,
					pocketSize, 0, this);
			this.pockets[1] = new CornerSprite(this.pocketImage, pocketSize,
					pocketSize, 1, this);
			this.pockets[2] = new CornerSprite(this.pocketImage, pocketSize,
					pocketSize, 2, this);
			this.pockets[3] = new CornerSprite(this.pocketImage, pocketSize,
					pocketSize, 3, this);
			this.session = TurnManager.getInstance();
			this.session.gameState = this;
			this.powerBar.scale(this.tableImage.getWidth());
			if (GameConfig.screenMode == 1) {
				this.playerPanels[0].setPosition(0, this.boardTop
						+ maxAreaSize + this.margin);
			}
			// Striker centre limits keep the whole striker inside the playing surface: one frame
			// cell plus half the striker size in from each edge.
			float minX = this.boardLeft + this.board.getCellWidth() + cueSize
					/ 2;
			float minY = this.boardTop + this.board.getCellHeight() + cueSize
					/ 2;
			float maxX = this.boardLeft + this.board.getCellWidth()
					+ this.tableImage.getWidth() - cueSize / 2;
			float maxY = this.boardTop + this.board.getCellHeight()
					+ this.tableImage.getHeight() - cueSize / 2;
			this.cueBall = new AimPointer(this.cueImage, cueSize, cueSize, 0.0F,
					0.0F, cueSize / 2, 0.0F, 60.0F, minX, minY, maxX, maxY); 
			// Start spots for the two seats, a quarter of the table in from the left. Vertically
			// they sit at 86% (bottom) and 13% (top) of the table, measured with the width because
			// the table is square.
			Player2.spots[0] = new Vector2(this.boardLeft
					+ this.tableImage.getWidth() / 4 + 5, this.boardTop
					+ this.cueBall.getHeight() / 2
					+ (int) (this.tableImage.getWidth() / 100.0F * 86.0F));
			Player2.spots[1] = new Vector2(this.boardLeft
					+ this.tableImage.getWidth() / 4 + 5, this.boardTop
					+ this.cueBall.getHeight() / 2
					+ (int) (this.tableImage.getWidth() / 100.0F * 13.0F));
			// The same inset limits are recomputed with the queen image size and passed to every
			// piece created by createSegments around the board centre.
			minX = this.boardLeft + this.board.getCellWidth() + queenSize / 2;
			minY = this.boardTop + this.board.getCellHeight() + queenSize / 2;
			maxX = this.boardLeft + this.board.getCellWidth()
					+ this.tableImage.getWidth() - queenSize / 2;
			maxY = this.boardTop + this.board.getCellHeight()
					+ this.tableImage.getHeight() - queenSize / 2;
			this.balls = new PhysicsSprite[19];
			GameUtil.createSegments(this.balls, this.boardLeft + maxAreaSize
					/ 2, this.boardTop + maxAreaSize / 2, queenSize, minX,
					minY, maxX, maxY, this);
			// One slot more than balls, so slot 0 can hold the striker in lastPositions.
			this.lastPositions = new Vector2[this.balls.length + 1];
			this.cachedPositions = new Vector2[this.balls.length + 1];
			this.cachedPocketed = new boolean[this.balls.length + 1];
			for (int i = 0; i < this.cachedPositions.length; ++i) {
				this.lastPositions[i] = new Vector2();
				this.cachedPositions[i] = new Vector2();
				this.cachedPocketed[i] = false;
			}
			// LayerManager paints index 0 on top, so the striker is appended first to draw above
			// the frame, pieces and pockets. The table image is drawn separately, underneath.
			this.layers = new LayerManager();
			this.layers.append(this.cueBall);
			this.layers.append(this.board);
			for (int i = 0; i < this.balls.length; ++i) {
				this.layers.append(this.balls[i]);
			}
			for (int i = 0; i < this.pockets.length; ++i) {
				this.layers.append(this.pockets[i]);
			}
			// The first FPS window starts 100 ms in the future.
			this.fpsWindowStart = System.currentTimeMillis() + 100L;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the menu and, for a local game (transmissionType 3), the players. Network games
	 * must already have players, because localPlayerIndex indexes players here.
	 */
	private void setupMenu() {
		TurnManager.getInstance().ready = false;
		this.session.gameState = this;
		this.dialogStack.removeAllElements();
		this.suspended = false;
		this.menu.clear();
		this.menu.addItem("Help");
		// Local game: seat 0 is the device user. selectedIndex 1 adds a second human named "2",
		// and selectedIndex 0 adds a computer opponent.
		if (this.session.transmissionType == 3) {
			this.playerCount = 0;
			this.addPlayer(GameConfig.lastMessage, 0, true);
			if (this.session.selectedIndex == 1) {
				this.addPlayer("2", 1, false);
			} else if (this.session.selectedIndex == 0) {
				this.addComputerPlayer(this.boardLeft + this.tableImage.getWidth() / 4 + 5,
						this.boardTop + this.cueBall.getHeight() / 2
								+ (int) (this.tableImage.getWidth() / 100.0F * 13.0F), 1,
						1, this);
			}
			// A configured role overrides the alternating colours from addPlayer: seat 0 takes the
			// role, and seat 1 takes 2 when the role is 3, otherwise 3.
			if (GameConfig.playerRole != 0) {
				this.players[0].colorId = GameConfig.playerRole;
				this.players[1].colorId = GameConfig.playerRole == 3 ? 2
						: 3;
			}
			this.playerPanels[0].update(this.players[0].name,
					this.players[0].points);
			this.playerPanels[1].update(this.players[1].name,
					this.players[1].points);
			this.placeCueAtStart();
			this.menu.addItem("Save Game");
		} else if (this.players[this.localPlayerIndex()].isHuman) {
			if (this.session.transmissionType == 5) {
				this.menu.addItem("Save Game");
			}
			this.menu.addItem("Kickout");
			this.menu.addItem("Terminate");
		} else {
			this.menu.addItem("Leave");
		}
		if (GameConfig.screenMode == 3) {
			this.menu.addItem("Exit");
		}
	}

	/**
	 * Appends a player and gives colour 3 to even slots and 2 to odd ones, so a two-player game
	 * always has one of each.
	 */
	public final Player2 addPlayer(String name, int seat, boolean isLocal) {
		this.players[this.playerCount] = new Player2(name, seat, isLocal);
		if (this.playerCount % 2 == 0) {
			this.players[this.playerCount].colorId = 3;
		} else {
			this.players[this.playerCount].colorId = 2;
		}
		++this.playerCount;
		return this.players[this.playerCount - 1];
	}

	private void addComputerPlayer(float startX, float startY, int difficultyLevel,
			int id, CaromCanvas arena) {
		this.players[this.playerCount++] = new ComputerPlayer(id, arena);
	}

	/**
	 * Game loop; it ends within one pass after running becomes false. Each pass counts a frame,
	 * does the work for the current mode and turn, then sleeps out the rest of framePeriod.
	 */
	public final void run() {
		this.canvasGraphics = this.getGraphics();
		this.loopThread = Thread.currentThread();
		this.incomingMessages.setSize(0);
		// The local game never sends, so only network games need the outgoing header.
		if (this.session.transmissionType != 3) {
			this.resetOutBuffer();
		}
		while (this.running) {
			try {
				long tickStart;
				if ((tickStart = System.currentTimeMillis()) > this.fpsWindowStart + 1000L) {
					this.frameCount = 0L;
					this.fpsWindowStart = tickStart;
				}
				++this.frameCount;
				if (this.purchasing || this.suspended) {
					this.paintGame(this.canvasGraphics);
				} else {
					this.handleInput();
					// Local game: both seats play on this device, so it simulates whenever no
					// dialog is open.
					if (this.session.transmissionType == 3) {
						if (this.dialogStack.isEmpty()) {
							this.simulatePhysics();
							this.updateGame();
						}
					} else if (this.currentTurn == this.localPlayerIndex()) {
						if (this.incomingMessages.size() > 0) {
							this.processIncoming();
						} else if (this.dialogStack.isEmpty()) {
							this.simulatePhysics();
							this.updateGame();
							if (this.sendPending) {
								this.sendShotMove(true);
								this.sendPending = false;
							}
						}
					} else {
						if (this.turnStartPending) {
							this.turnStartPending = false;
							// The banner is skipped when a type 7 message dialog is already on
							// top, so two turn banners do not stack.
							if (this.dialogStack.isEmpty()
									|| ((DialogScreen) this.dialogStack.peek()).type != 7) {
								if (this.localPlayerIndex() == this.currentTurn) {
									this.showMessage("Your turn");
								} else {
									this.showMessage(this.players[this.currentTurn].name
											+ "\'s turn");
								}
							}
							// One pass over all 171 piece pairs (19 pieces) pushes apart any
							// pieces left overlapping before remote positions arrive.
							for (int i = 0; i < this.balls.length; ++i) {
								for (int j = i + 1; j < this.balls.length; ++j) {
									if (this.balls[i].collidesWith(
											this.balls[j], true)) {
										this.balls[i].collideWith(this.balls[j]);
									}
								}
							}
						}
						this.processIncoming();
					}
					this.paintGame(this.canvasGraphics);
				}
				int elapsed;
				// Example: a pass that took 30 ms sleeps 12 ms. Passes slower than framePeriod do
				// not sleep at all.
				if ((elapsed = (int) (System.currentTimeMillis() - tickStart)) < this.framePeriod) {
					try {
						Thread.sleep(this.framePeriod - elapsed);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupted sleep ends the game and returns to the navigator.
						this.leaveGame(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// After a local game stops, the loop thread itself returns to the navigator screen.
		if (this.session.transmissionType == 3) {
			GameConfig.showScreen(GameConfig.navigator);
			GameConfig.navigator.repaint();
		}
	}

	/**
	 * Appends a board-result record and sends it: tag 66, turn, five bytes per player (points /
	 * 500, strikes, fouls, pocketed, hits), the board winner and the end marker. processIncoming
	 * reads the same layout.
	 */
	private void sendBoardResult() {
		this.outBuffer[this.outLength++] = 66;
		this.outBuffer[this.outLength++] = (byte) this.currentTurn;
		// Points travel in units of 500 within a signed byte: 1250 arrives as 1000, and 64000
		// wraps to -128.
		this.outBuffer[this.outLength++] = (byte) (this.players[0].points / 500);
		this.outBuffer[this.outLength++] = (byte) this.players[0].strikes;
		this.outBuffer[this.outLength++] = (byte) this.players[0].foulCount;
		this.outBuffer[this.outLength++] = (byte) this.players[0].pocketedCount;
		this.outBuffer[this.outLength++] = (byte) this.players[0].hitCount;
		this.outBuffer[this.outLength++] = (byte) (this.players[1].points / 500);
		this.outBuffer[this.outLength++] = (byte) this.players[1].strikes;
		this.outBuffer[this.outLength++] = (byte) this.players[1].foulCount;
		this.outBuffer[this.outLength++] = (byte) this.players[1].pocketedCount;
		this.outBuffer[this.outLength++] = (byte) this.players[1].hitCount;
		this.outBuffer[this.outLength++] = (byte) this.lastWinner;
		this.outBuffer[this.outLength++] = GameUtil.messageEnd;
		this.flushOutput();
	}

	/**
	 * Same layout as sendBoardResult but tagged 84 and with no winner byte. The receiver applies
	 * the scores, hands the turn over and places its striker.
	 */
	private void sendTurnState() {
		this.outBuffer[this.outLength++] = 84;
		this.outBuffer[this.outLength++] = (byte) this.currentTurn;
		this.outBuffer[this.outLength++] = (byte) (this.players[0].points / 500);
		this.outBuffer[this.outLength++] = (byte) this.players[0].strikes;
		this.outBuffer[this.outLength++] = (byte) this.players[0].foulCount;
		this.outBuffer[this.outLength++] = (byte) this.players[0].pocketedCount;
		this.outBuffer[this.outLength++] = (byte) this.players[0].hitCount;
		this.outBuffer[this.outLength++] = (byte) (this.players[1].points / 500);
		this.outBuffer[this.outLength++] = (byte) this.players[1].strikes;
		this.outBuffer[this.outLength++] = (byte) this.players[1].foulCount;
		this.outBuffer[this.outLength++] = (byte) this.players[1].pocketedCount;
		this.outBuffer[this.outLength++] = (byte) this.players[1].hitCount;
		this.outBuffer[this.outLength++] = GameUtil.messageEnd;
		this.flushOutput();
	}

	/**
	 * Flushes queued moves first so the win report follows them. Type 4 reports through
	 * GameProtocol and type 5 through NetworkClient.
	 */
	private void reportGameResult() {
		this.flushOutput();
		if (this.session.transmissionType == 4) {
			GameProtocol.getInstance().sendPlayerWon(TurnManager.getGameId(),
					this.players[this.session.winnerIndex].name,
					this.players[this.session.winnerIndex].points + "",
					this.players[this.session.winnerIndex].strikes + "", this);
		} else if (this.session.transmissionType == 5) {
			NetworkClient.getInstance().sendPlayerWon(TurnManager.getGameId(),
					this.players[this.session.winnerIndex].name,
					this.players[this.session.winnerIndex].points + "",
					this.players[this.session.winnerIndex].strikes + "", this);
		}
	}

	/**
	 * Builds one move record: tag 77, then four bytes per included sprite (id, stopped flag 1/0,
	 * column, row), then the end marker. balls[0] is always included. The striker and other pieces
	 * are included only if their column/row changed since the last send or they are stopped. The
	 * receiver treats column/row as percentages of the table and mirrors them.
	 */
	private void sendShotMove(boolean flush) {
		this.moveLength = 0;
		this.moveBuffer[this.moveLength++] = 77;
		if (this.lastPositions[0].x != this.cueBall.getColumn()
				|| this.lastPositions[0].y != this.cueBall.getRow()
				|| this.cueBall.stopped) {
			this.lastPositions[0].set(0.0F, 0.0F);
			this.lastPositions[0].set(this.cueBall.getColumn(), this.cueBall.getRow());
			this.moveBuffer[this.moveLength++] = this.cueBall.id;
			this.moveBuffer[this.moveLength++] = this.cueBall.stopped ? (byte) 1
					: (byte) 0;
			this.moveBuffer[this.moveLength++] = this.cueBall.getColumn();
			this.moveBuffer[this.moveLength++] = this.cueBall.getRow();
		}
		this.lastPositions[1].set(0.0F, 0.0F);
		this.lastPositions[1].set(this.balls[0].getColumn(),
				this.balls[0].getRow());
		this.moveBuffer[this.moveLength++] = this.balls[0].id;
		this.moveBuffer[this.moveLength++] = this.balls[0].stopped ? (byte) 1
				: (byte) 0;
		this.moveBuffer[this.moveLength++] = this.balls[0].getColumn();
		this.moveBuffer[this.moveLength++] = this.balls[0].getRow();
		for (this.loopIndex = 1; this.loopIndex < this.balls.length; ++this.loopIndex) {
			if (this.lastPositions[this.loopIndex + 1].x != this.balls[this.loopIndex]
					.getColumn()
					|| this.lastPositions[this.loopIndex + 1].y != this.balls[this.loopIndex]
							.getRow()
					|| this.balls[this.loopIndex].stopped) {
				this.lastPositions[this.loopIndex + 1].set(0.0F, 0.0F);
				this.lastPositions[this.loopIndex + 1].set(
						this.balls[this.loopIndex].getColumn(),
						this.balls[this.loopIndex].getRow());
				this.moveBuffer[this.moveLength++] = this.balls[this.loopIndex].id;
				this.moveBuffer[this.moveLength++] = this.balls[this.loopIndex].stopped ? (byte) 1
						: (byte) 0;
				this.moveBuffer[this.moveLength++] = this.balls[this.loopIndex].getColumn();
				this.moveBuffer[this.moveLength++] = this.balls[this.loopIndex].getRow();
			}
		}
		this.moveBuffer[this.moveLength++] = GameUtil.messageEnd;
		this.sendPending = false;
		// If the record would not fit after the queued bytes, the queue is sent first and the
		// record starts a fresh buffer.
		if (this.moveLength + this.outLength >= this.outBuffer.length - 1) {
			this.flushOutput();
		}
		for (this.loopIndex = 0; this.loopIndex < this.moveLength; ++this.loopIndex) {
			this.outBuffer[this.outLength++] = this.moveBuffer[this.loopIndex];
		}
		// Only type 4 sends at once on request. Type 5 keeps records queued until a state record
		// or result triggers flushOutput.
		if (this.session.transmissionType == 4 && flush) {
			this.flushOutput();
		}
	}

	/**
	 * Sends outLength bytes through the current transport, then starts a new buffer with the
	 * header. The local game sends nothing but is still reset.
	 */
	private void flushOutput() {
		if (this.session.transmissionType == 4) {
			GameProtocol.getInstance().forwardBytes(this.outBuffer,
					this.outLength, this);
		} else if (this.session.transmissionType == 5) {
			NetworkClient.getInstance().sendPostMoves(this.outBuffer,
					this.outLength, this);
		}
		this.resetOutBuffer();
	}

	/**
	 * Writes the header: the fixed tag text, the game id, a separator, this player's name and
	 * another separator. receiveData on the other side skips the first field and reads the name
	 * from the second.
	 */
	private void resetOutBuffer() {
		this.sendPending = false;
		for (this.outIndex = 0; this.outIndex < this.postMovesTag.length; ++this.outIndex) {
			this.outBuffer[this.outIndex] = this.postMovesTag[this.outIndex];
		}
		byte[] gameIdBytes = TurnManager.getGameIdBytes();
		for (this.loopIndex = 0; this.loopIndex < gameIdBytes.length; ++this.loopIndex) {
			this.outBuffer[this.outIndex++] = gameIdBytes[this.loopIndex];
		}
		this.outBuffer[this.outIndex++] = (byte) GameProtocol.separator;
		byte[] playerNameBytes = TurnManager.getPlayerNameBytes();
		for (this.loopIndex = 0; this.loopIndex < playerNameBytes.length; ++this.loopIndex) {
			this.outBuffer[this.outIndex++] = playerNameBytes[this.loopIndex];
		}
		this.outBuffer[this.outIndex++] = (byte) GameProtocol.separator;
		this.outLength = this.outIndex;
	}

	/**
	 * One physics step, in this order: striker against pieces (not while aiming), piece against
	 * piece, striker pocketing, then pieces against walls and pockets, and last the striker
	 * against walls.
	 */
	private void simulatePhysics() {
		if (!this.cueBall.isAiming) {
			for (int i = 0; i < this.balls.length; ++i) {
				if (this.balls[i].collidesWith(this.cueBall, true)) {
					// firstHit marks the break: the break sound plays only on the first striker
					// contact after restoreLayers or resetRound sets it again.
					if (this.firstHit) {
						this.firstHit = false;
						if (GameConfig.soundEnabled) {
							SoundPlayer.getInstance().playBreak();
						}
					}
					this.cueBall.collideWith(this.balls[i]);
				}
			}
		}
		for (int i = 0; i < this.balls.length; ++i) {
			for (int j = i + 1; j < this.balls.length; ++j) {
				if (this.balls[i].collidesWith(this.balls[j], true)) {
					this.balls[i].collideWith(this.balls[j]);
				}
			}
		}
		for (int i = 0; i < this.pockets.length; ++i) {
			// A striker that is already stopped is not tested against pockets again, so it is
			// pocketed only once.
			if (this.cueBall.stopped) {
				break;
			}
			if (this.cueBall.collidesWith(this.pockets[i], true)
					&& this.pockets[i].isTouching(this.cueBall)) {
				this.session.recordEvent(this.cueBall);
				if (GameConfig.vibrationEnabled) {
					this.midlet.display.vibrate(50);
				}
				if (GameConfig.soundEnabled) {
					SoundPlayer.getInstance().playFall();
				}
			}
		}
		for (int i = 0; i < this.balls.length; ++i) {
			this.balls[i].bounceOffWalls();
			for (int j = 0; j < this.pockets.length; ++j) {
				if (this.balls[i].collidesWith(this.pockets[j], true)
						&& this.pockets[j].isTouching(this.balls[i])) {
					// Each pocketed piece is reported to the session and removed from the layers.
					// The vibration is short (20 ms) when its type matches the current player's
					// colour and 50 ms otherwise.
					this.session.recordEvent(this.balls[i]);
					if (this.balls[i].type == this.players[this.currentTurn].colorId) {
						if (GameConfig.vibrationEnabled) {
							this.midlet.display.vibrate(20);
						}
					} else if (GameConfig.vibrationEnabled) {
						this.midlet.display.vibrate(50);
					}
					if (GameConfig.soundEnabled) {
						SoundPlayer.getInstance().playFall();
					}
					this.layers.remove(this.balls[i]);
				}
			}
		}
		if (!this.cueBall.isAiming) {
			this.cueBall.bounceOffWalls();
		}
	}

	/**
	 * Ignored while a dialog is open. The exit button is acted on at release instead, and a tap on
	 * the menu header toggles the menu. A touch starts aiming only on this device's human turn,
	 * when no shot is running and no remote data is waiting.
	 */
	public final void pointerPressed(int x, int y) {
		if (!this.dialogStack.isEmpty()) {
			return;
		}
		if (this.exitButton.isNear(x, y)) {
			return;
		}
		if (this.menu.isNear(x, y)) {
			this.menu.toggle();
			return;
		}
		if (this.menu.expanded) {
			this.menu.pointerPressed(x, y);
			return;
		}
		if (!this.animating
				&& !(this.players[this.currentTurn] instanceof ComputerPlayer)
				&& this.incomingMessages.isEmpty()) {
			if (this.currentTurn != this.localPlayerIndex()) {
				return;
			}
			this.touchX = x;
			this.lastTouchX = x;
			this.touchY = y;
			this.lastTouchY = y;
		}
	}

	/**
	 * Aim drag. While the striker is locked, movement over 2 px either unlocks it (drag starting
	 * on the striker) or rotates it by the horizontal change. Example: lastTouchX 100 and touchX
	 * 106 give adjustAngle(6). The test uses the two previous points before the new one is stored.
	 */
	public final void pointerDragged(int x, int y) {
		if (this.currentTurn != this.localPlayerIndex()) {
			return;
		}
		if (!this.dialogStack.isEmpty()) {
			return;
		}
		if (this.touchX != -1 && this.touchY != -1) {
			if (this.cueBall.isLocked
					&& (Math.abs(this.lastTouchX - this.touchX) > 2 || Math
							.abs(this.lastTouchY - this.touchY) > 2)) {
				if (this.cueBall.isNear(this.touchX, this.touchY)) {
					this.cueBall.isLocked = false;
				} else {
					this.cueBall.adjustAngle(this.touchX - this.lastTouchX);
				}
			}
			this.lastTouchX = this.touchX;
			this.lastTouchY = this.touchY;
			this.touchX = x;
			this.touchY = y;
		} else {
			return;
		}
	}

	/**
	 * Dialog types 2, 3, 4 and 5 take the tap themselves, and any other dialog is dismissed by it.
	 * Clearing the touch to -1 is what handleInput reads as release, firing a locked striker on
	 * the next frame.
	 */
	public final void pointerReleased(int x, int y) {
		if (!this.dialogStack.isEmpty()) {
			DialogScreen dialog;
			if ((dialog = (DialogScreen) this.dialogStack.peek()).type == 5
					|| dialog.type == 2 || dialog.type == 3
					|| dialog.type == 4) {
				dialog.handlePointer(x, y);
			} else {
				this.dialogStack.pop();
			}
		} else if (this.exitButton.isNear(x, y)) {
			this.onAction(this, "Exit");
		} else if (this.currentTurn != this.localPlayerIndex()) {
			this.touchX = -1;
			this.lastTouchX = -1;
			this.touchY = -1;
			this.lastTouchY = -1;
		} else {
			this.touchX = -1;
			this.lastTouchX = -1;
			this.touchY = -1;
			this.lastTouchY = -1;
			if (this.cueBall.isAiming) {
				this.cueBall.isAiming = false;
				this.cueBall.setImage(this.cueImage, this.cueImage.getHeight(),
						this.cueImage.getHeight());
			}
		}
	}

	/**
	 * Dialog types 2, 3 and 5 stay after handling the key, and any other top dialog is closed by
	 * the key press. Key code -7 means Exit except in mode 3, where Exit is a menu item, and -6
	 * toggles the menu.
	 */
	public final void keyPressed(int keyCode) {
		if (!this.dialogStack.isEmpty()) {
			DialogScreen dialog;
			(dialog = (DialogScreen) this.dialogStack.peek())
					.handleSoftKey(keyCode);
			if (dialog.type == 5 || dialog.type == 2 || dialog.type == 3) {
				return;
			}
		}
		if (!this.dialogStack.isEmpty()) {
			this.keyHeld = false;
			this.dialogStack.pop();
			super.keyPressed(keyCode);
			return;
		}
		if (keyCode == -7 && GameConfig.screenMode != 3) {
			this.onAction(this, "Exit");
			return;
		}
		if (keyCode == -6) {
			this.menu.toggle();
			return;
		}
		if (this.menu.expanded) {
			try {
				this.menu.keyPressed(this.getGameAction(keyCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// In network games, keys are ignored on the opponent's turn.
		if (this.session.transmissionType != 3
				&& this.currentTurn != this.localPlayerIndex()) {
			this.keyHeld = false;
			super.keyPressed(keyCode);
			return;
		}
		try {
			if ((this.gameAction = this.getGameAction(keyCode)) != 0) {
				this.keyHeld = true;
			} else {
				this.keyHeld = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
		this.keyHeld = false;
		super.keyReleased(keyCode);
	}

	/**
	 * Turns touch and key state into striker actions once per frame. Nothing happens during a shot
	 * or a computer turn. Each held key does at most one action per frame.
	 */
	private void handleInput() {
		if (this.animating
				|| this.players[this.currentTurn] instanceof ComputerPlayer) {
			return;
		}
		if (this.touchX != -1 && this.touchY != -1) {
			if (!this.cueBall.isLocked) {
				if (this.cueBall.isNear(this.touchX, this.touchY)
						|| this.cueBall.isAiming) {
					// Dragging more than 20 px below the striker's bottom edge locks the aim and
					// restores the normal image. Lifting the finger after that fires the shot.
					if (this.touchY > this.cueBall.getY()
							+ this.cueBall.getHeight() + 20) {
						this.cueBall.isAiming = false;
						this.cueBall.isLocked = true;
						this.cueBall.setImage(this.cueImage,
								this.cueImage.getHeight(),
								this.cueImage.getHeight());
					} else {
						this.cueBall.isAiming = true;
						this.cueBall.setImage(this.cueZoomImage,
								this.cueZoomImage.getHeight(),
								this.cueZoomImage.getHeight());
						// The striker slides one step at a time toward the finger's x. A step
						// returns false at the baseline end or where no free spot exists, which
						// ends the loop.
						for (boolean fitted = true; this.touchX > this.cueBall.getRefPixelX()
								&& fitted; fitted = this.moveCueHorizontally(1,
								true)) {
							;
						}
						for (boolean fitted = true; this.touchX < this.cueBall.getRefPixelX()
								&& fitted; fitted = this.moveCueHorizontally(-1,
								true)) {
							;
						}
						this.sendPending = true;
					}
				}
			}
		} else if (this.cueBall.isLocked) {
			this.cueBall.isLocked = false;
			this.sendPending = true;
			this.cueBall.updateAim(this.powerBar.getValue(), this.currentTurn);
			this.readyToShoot = false;
			this.animating = true;
			this.keyAiming = false;
		}
		// FIRE shoots only when the striker frame is not 0, the frame updateGame resets between
		// turns.
		if (this.keyHeld && this.gameAction == Canvas.FIRE
				&& this.cueBall.getFrame() != 0) {
			this.keyHeld = false;
			this.keyAiming = false;
			this.cueBall.updateAim(this.powerBar.getValue(), this.currentTurn);
			this.readyToShoot = false;
			this.animating = true;
			this.keyAiming = false;
			return;
		}
		// LEFT and RIGHT turn the aim one unit; DOWN and UP slide the striker along its baseline
		// and mark the position for sending.
		if (this.keyHeld && this.gameAction == Canvas.LEFT) {
			this.keyAiming = true;
			this.cueBall.adjustAngle(1);
			return;
		}
		if (this.keyHeld && this.gameAction == Canvas.RIGHT) {
			this.keyAiming = true;
			this.cueBall.adjustAngle(-1);
			return;
		}
		if (this.keyHeld && this.gameAction == Canvas.DOWN) {
			this.keyAiming = true;
			this.moveCueHorizontally(-1, false);
			this.sendPending = true;
			return;
		}
		if (this.keyHeld && this.gameAction == Canvas.UP) {
			this.keyAiming = true;
			this.moveCueHorizontally(1, false);
			this.sendPending = true;
			return;
		}
	}

	/**
	 * Pushes a dialog of the given type. If the top dialog is pinned (type 2, 3 or 5), the new one
	 * goes just beneath it: [A, pinned] becomes [A, new, pinned].
	 */
	public final void showDialog(int dialogType) {
		DialogScreen previous = null;
		if (!this.dialogStack.isEmpty()) {
			previous = (DialogScreen) this.dialogStack.peek();
		}
		if (previous != null
				&& (previous.type == 5 || previous.type == 2 || previous.type == 3)) {
			this.dialogStack
					.insertElementAt(new DialogScreen(dialogType,
							this.getWidth(), this.getHeight(), this).show(),
							this.dialogStack.size() - 1);
		} else {
			this.dialogStack.push(new DialogScreen(dialogType, this.getWidth(),
					this.getHeight(), this).show());
		}
	}

	/**
	 * Queues a type 7 message dialog with the same pinning rule as showDialog.
	 */
	public final void showMessage(String message) {
		DialogScreen previous = null;
		if (!this.dialogStack.isEmpty()) {
			previous = (DialogScreen) this.dialogStack.peek();
		}
		if (previous != null
				&& (previous.type == 5 || previous.type == 2 || previous.type == 3)) {
			this.dialogStack.insertElementAt(
					new DialogScreen(7, this.getWidth(), this.getHeight(), this)
					.showPrompt(message),
					this.dialogStack.size() - 1);
		} else {
			this.dialogStack.push(new DialogScreen(7, this.getWidth(),
					this.getHeight(), this).showPrompt(message));
		}
	}

	/**
	 * Chooses the result wording from the local view: the local winner, the user losing to the
	 * computer, or another player winning. It records lastWinner, which sendBoardResult transmits.
	 */
	public final void onBoardWon(int winnerIndex) {
		if (winnerIndex == this.localPlayerIndex()) {
			this.showResultDialog(
					"You won this board" ,
					this.players[winnerIndex].points, this.players[winnerIndex].strikes,
					"You get the next Break");
		} else if (this.session.transmissionType == 3 && this.session.selectedIndex == 0) {
			this.showResultDialog("You lost this board", this.players[this.localPlayerIndex()].points,
					this.players[this.localPlayerIndex()].strikes,
					this.players[winnerIndex].name + " gets the next Break");
		} else {
			this.showResultDialog(this.players[winnerIndex].name+ " won this board",
					this.players[winnerIndex].points, this.players[winnerIndex].strikes,
					this.players[winnerIndex].name + " gets the next Break");
		}
		this.lastWinner = winnerIndex;
	}

	/**
	 * Queues a type 6 score dialog. updateGame checks for type 6 on top to decide whether a
	 * board-result record goes out.
	 */
	private void showResultDialog(String title, int points, int strikes, String message) {
		DialogScreen previous = null;
		if (!this.dialogStack.isEmpty()) {
			previous = (DialogScreen) this.dialogStack.peek();
		}
		if (previous != null
				&& (previous.type == 5 || previous.type == 2 || previous.type == 3)) {
			this.dialogStack.insertElementAt(
					new DialogScreen(6, this.getWidth(), this.getHeight(), this)
							.showScore(title, points, strikes, message),
							this.dialogStack.size() - 1);
		} else {
			this.dialogStack.push(new DialogScreen(6, this.getWidth(),
					this.getHeight(), this).showScore(title, points, strikes, message));
		}
	}

	/**
	 * Queues the type 4 four-line dialog offering the full version. Its answers come back to
	 * onAction as YesBuy or NoBuy.
	 */
	private void showFreeLimitDialog() {
		DialogScreen previous = null;
		String line1 = "You have Exceeded the Max No.";
		String line2 = "of Free Games. To Continue,";
		String line3 = "Please Buy the Full Version";
		String line4 = "";
		if (!this.dialogStack.isEmpty()) {
			previous = (DialogScreen) this.dialogStack.peek();
		}

		if (previous != null
				&& (previous.type == 5 || previous.type == 2 || previous.type == 3)) {
			this.dialogStack.insertElementAt(
					new DialogScreen(4, this.getWidth(), this.getHeight(), this)
							.showFourLines(line1, line2, line3, line4),
							this.dialogStack.size() - 1);
		} else {
			this.dialogStack.push(new DialogScreen(4, this.getWidth(),
					this.getHeight(), this).showFourLines(line1, line2, line3, line4));
		}
	}

	/**
	 * States 5 and 6 mark a game already ended, so the closing notice is sent at most once.
	 * Players whose isHuman flag is set close the whole game, and others announce only their own
	 * leaving. The loop is stopped by flag, so it may run one more pass.
	 */
	public final void leaveGame(boolean navigate) {
		if (GameConfig.getState() != 5 && GameConfig.getState() != 6) {
			GameConfig.setState(6);
			if (this.session.transmissionType == 4) {
				if (this.players[this.localPlayerIndex()].isHuman) {
					GameProtocol.getInstance().sendGameClosed(
							TurnManager.getPlayerName(), TurnManager.getGameId(), this);
				} else {
					GameProtocol.getInstance().sendUserLeft(
							TurnManager.getPlayerName(), TurnManager.getGameId(), this);
				}
			} else if (this.session.transmissionType == 5) {
				if (this.players[this.localPlayerIndex()].isHuman) {
					NetworkClient.getInstance().sendGameClosed(
							TurnManager.getPlayerName(), TurnManager.getGameId(), this);
				} else {
					NetworkClient.getInstance().sendUserLeft(
							TurnManager.getPlayerName(), TurnManager.getGameId(), this);
				}
			}
		}
		// The Bluetooth link is torn down for type 4 even when the closing notice was already
		// sent.
		if (this.session.transmissionType == 4) {
			BluetoothConnector.getInstance().disconnect();
			BluetoothServer.getInstance().stopServer();
		}
		this.session.ready = false;
		this.stopThread();
		this.playerCount = 0;
		this.dialogStack.removeAllElements();
		if (navigate) {
			GameConfig.showScreen(GameConfig.navigator);
			GameConfig.navigator.repaint();
		}
		System.gc();
	}

	/**
	 * Advances the game one frame. During a shot it moves every sprite and keeps animating while
	 * any is moving. At rest it handles a pending reset, the end of a game, turn hand-over and
	 * computer moves.
	 */
	private void updateGame() {
		// Each animated frame marks sendPending so a network turn streams positions. The striker's
		// motion is read before update(), so the loop continues for one more frame after it stops.
		if (this.animating) {
			this.animating = false;
			this.sendPending = true;
			if (this.cueBall.isMoving()
					&& !this.cueBall.stopped) {
				this.animating = true;
			}
			this.cueBall.update();
			for (int i = 0; i < this.balls.length; ++i) {
				if (this.balls[i].isMoving()) {
					this.animating = true;
				}
				this.balls[i].update();
			}
		} else {
			// A network game ended by onPlayerWon is reset only after the user has closed every
			// dialog.
			if (this.gameOverPending && this.session.transmissionType != 3) {
				if (!this.dialogStack.isEmpty()) {
					return;
				}
				this.resetRound();
			} else if (this.session.gameOver) {
				if (this.session.transmissionType != 3 && !this.dialogStack.isEmpty()) {
					return;
				}
				if (this.session.winnerIndex != -1) {
					if (this.localPlayerIndex() == this.session.winnerIndex) {
						this.showResultDialog("Hurray! You won the Game", this.players[this
								.localPlayerIndex()].points,this.players[this
								.localPlayerIndex()].strikes, "Game will be restarted Now");
					} else {
						this.showResultDialog("You lost the Game", this.players[this
								.localPlayerIndex()].points,this.players[this
								.localPlayerIndex()].strikes, "Game will be restarted Now");
					}
				} else {
					this.showResultDialog("The game is drawn", this.players[this.localPlayerIndex()].points,this.players[this
							.localPlayerIndex()].strikes, "Game will be restarted Now");
				}
				// Network game with a winner: the final positions are sent, the win is reported,
				// and onPlayerWon shows the result and leaves. A local game restarts in place.
				if (this.session.transmissionType != 3 && this.session.winnerIndex == -1) {
					// a drawn game has no winner to report: closing it ends it on the other phone too
					this.sendShotMove(true);
					this.leaveGame(false);
					GameSessionHandler.showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu, "The game is drawn", false);
				} else if (this.session.transmissionType != 3) {
					this.sendShotMove(true);
					this.reportGameResult();
					this.onPlayerWon(this.players[this.session.winnerIndex].name);
				} else {
					this.resetRound();
					this.playerPanels[0].update(this.players[0].name,
							this.players[0].points);
					this.playerPanels[1].update(this.players[1].name,
							this.players[1].points);
				}
			} else {
				// Frame 0 means the striker is at rest between shots. readyToShoot false means a
				// shot has just ended, so the session scores it and passes the turn once.
				if (this.cueBall.getFrame() == 0) {
					if (!this.readyToShoot) {
						this.session.playTurn();
						if (this.session.transmissionType != 3) {
							// When scoring left a type 6 result dialog on top without ending the
							// game, a board result goes out. Otherwise the final positions and the
							// turn state go out, and the state record's flush sends both together.
							if (!this.dialogStack.isEmpty()
									&& ((DialogScreen) this.dialogStack.peek()).type == 6
									&& !this.session.gameOver) {
								this.sendBoardResult();
							} else {
								this.sendShotMove(false);
								this.sendTurnState();
							}
						}
					}
					this.cueBall.resetAim();
					if (this.cueBall.stopped) {
						this.cueBall.show();
					}
					this.placeCueAtStart();
					if (this.session.transmissionType != 3) {
						this.tempIndex2 = this.localPlayerIndex();
						this.playerPanels[0].update(this.players[this.tempIndex2].name,
								this.players[this.tempIndex2].points);
						this.playerPanels[1].update(
								this.players[(this.tempIndex2 + 1) % this.playerCount].name,
										this.players[(this.tempIndex2 + 1) % this.playerCount].points);
						// The rest snapshot uses byte column/row in network games and pixel
						// reference positions in local games.
						this.firstHitSynced = this.firstHit;
						for (int i = 0; i < this.balls.length; ++i) {
							this.cachedPositions[i].x = this.balls[i].getColumn();
							this.cachedPositions[i].y = this.balls[i].getRow();
							this.cachedPocketed[i] = this.balls[i].stopped;
						}
					} else {
						this.playerPanels[0].update(this.players[0].name,
								this.players[0].points);
						this.playerPanels[1].update(this.players[1].name,
								this.players[1].points);
						for (int i = 0; i < this.balls.length; ++i) {
							this.cachedPositions[i].x = this.balls[i]
									.getRefPixelX();
							this.cachedPositions[i].y = this.balls[i]
									.getRefPixelY();
							this.cachedPocketed[i] = this.balls[i].stopped;
						}
					}
					// A computer opponent's turn starts here, and it then feeds one move per frame
					// below once isReadyToMove allows.
					if (this.players[this.currentTurn] instanceof ComputerPlayer
							&& !this.session.gameOver) {
						((ComputerPlayer) this.players[this.currentTurn]).turnActive = true;
						((ComputerPlayer) this.players[this.currentTurn])
						.startAiTurn();
					}
				}
				this.cueBall.update();
				for (int i = 0; i < this.balls.length; ++i) {
					this.balls[i].update();
				}
				this.powerBar.step();
				if (this.players[this.currentTurn] instanceof ComputerPlayer
						&& ((ComputerPlayer) this.players[this.currentTurn]).turnActive
						&& this.dialogStack.isEmpty()
						&& ((ComputerPlayer) this.players[this.currentTurn])
						.isReadyToMove()) {
					Move aiMove;
					// Move kinds: -2 and 2 turn the aim one degree per frame and return, so a turn
					// of 15 takes 15 frames. -1 and 1 slide the striker all steps in one frame. 0
					// ends the turn. 3 shoots with amount as power.
					switch ((aiMove = ((ComputerPlayer) this.players[this.currentTurn])
							.nextMove()).kind) {
					case -2:
						if (aiMove.amount > 0.0F) {
							this.cueBall.angle += 1.0F;
							aiMove.amount -= 1.0F;
						}
						return;
					case -1:
						while (aiMove.amount > 0.0F) {
							this.moveCueHorizontally(-1, false);
							aiMove.amount -= 1.0F;
						}
						break;
					case 0:
						((ComputerPlayer) this.players[this.currentTurn]).endTurn();
						return;
					case 1:
						while (aiMove.amount > 0.0F) {
							this.moveCueHorizontally(1, false);
							aiMove.amount -= 1.0F;
						}
						break;
					case 2:
						if (aiMove.amount > 0.0F) {
							this.cueBall.angle -= 1.0F;
							aiMove.amount -= 1.0F;
						}
						return;
					case 3:
						this.cueBall.updateAim(aiMove.amount, this.currentTurn);
						this.readyToShoot = false;
						this.animating = true;
						this.keyAiming = false;
						((ComputerPlayer) this.players[this.currentTurn]).endTurn();
						break;
					}
				}
			}
		}
	}

	/**
	 * Draws one frame: background, table, the aim guide when aiming, the layers, score bars,
	 * current-player statistics or the power bar, the top dialog, and the exit bar and menu only
	 * when no dialog is open.
	 */
	private void paintGame(Graphics graphics) {
		this.setFullScreenMode(true);
		graphics.drawImage(GameConfig.backgroundImage, 0, 0, 20);
		graphics.drawImage(this.tableImage, this.boardLeft
				+ this.board.getCellWidth(), this.boardTop
				+ this.board.getCellHeight(), 20);
		// The guide shows only when no shot is running and the striker is locked, key-aimed or
		// driven by an active computer turn, and only for this device's turn or in a local game.
		if (!this.animating
				&& (this.cueBall.isLocked
						|| this.keyAiming || this.players[this.currentTurn] instanceof ComputerPlayer
						&& ((ComputerPlayer) this.players[this.currentTurn]).turnActive)
						&& (this.currentTurn == this.localPlayerIndex() || this.session.transmissionType == 3)) {
			graphics.setColor(0);
			// A computer in seat 1 shoots from the top, so its half-circle and centre line face
			// upward and its aim y is mirrored.
			if (this.currentTurn == 1
					&& this.players[this.currentTurn] instanceof ComputerPlayer) {
				graphics.drawArc(this.cueBall.getX()
						- this.cueBall.getWidth() / 2, this.cueBall.getY()
						- this.cueBall.getHeight() / 2,
						this.cueBall.getWidth() * 2, this.cueBall.getHeight()
						* 2, 0, 180);
				graphics.drawLine(this.cueBall.getRefPixelX(),
						this.cueBall.getRefPixelY() - this.cueBall.getHeight(),
						this.cueBall.getRefPixelX(),
						this.cueBall.getY() + this.cueBall.getHeight());
			} else {
				graphics.drawArc(this.cueBall.getX()
						- this.cueBall.getWidth() / 2, this.cueBall.getY()
						- this.cueBall.getHeight() / 2,
						this.cueBall.getWidth() * 2, this.cueBall.getHeight()
						* 2, 180, 180);
				graphics.drawLine(this.cueBall.getRefPixelX(),
						this.cueBall.getY() + this.cueBall.getHeight(),
						this.cueBall.getRefPixelX(),
						this.cueBall.getRefPixelY() + this.cueBall.getHeight());
			}
			graphics.setColor(4488808);
			// The guide runs at most 400 px along the aim direction. It is walked in 1% steps (99
			// of them), stopping early at the striker's bounds or when it comes within hit
			// distance of an unpocketed piece.
			this.cueBall.computeDisplacement(this.aimVector, 400.0F);
			this.aimStartX = this.cueBall.getX();
			this.aimStartY = this.cueBall.getY();
			this.aimEndX = (int) (this.cueBall.getX() + this.aimVector.x);
			if (this.currentTurn == 1
					&& this.players[this.currentTurn] instanceof ComputerPlayer) {
				this.aimEndY = (int) (this.cueBall.getY() - this.aimVector.y)
						- this.pad;
			} else {
				this.aimEndY = (int) (this.cueBall.getY() + this.aimVector.y);
			}
			Vector2 testPoint = new Vector2();
			// Squared contact distance, so no square root is needed. Example: radiusSum values of
			// 10 and 8 give 18² = 324.
			int hitDistanceSquared = (int) ((this.cueBall.radiusSum + this.balls[0].radiusSum) * (this.cueBall.radiusSum + this.balls[0].radiusSum));
			for (float step = 0.0F; step < 0.99F; step = (float) (step + 0.01)) {
				this.aimVector.x = this.aimStartX + (this.aimEndX - this.aimStartX)
				* step;
				this.aimVector.y = this.aimStartY + (this.aimEndY - this.aimStartY)
				* step;
				if ((int) this.aimVector.x + this.cueBall.radiusSum < (int) this.cueBall.minX
						|| (int) this.aimVector.x + this.cueBall.radiusSum > (int) this.cueBall.maxX
						|| (int) this.aimVector.y + this.cueBall.radiusSum < (int) this.cueBall.minY
						|| (int) this.aimVector.y + this.cueBall.radiusSum > (int) this.cueBall.maxY) {
					break;
				}
				testPoint.set((this.aimVector.x * 2.0F + this.cueBall
						.getWidth()) / 2.0F,
						(this.aimVector.y * 2.0F + this.cueBall.getHeight())
						/ 2.0F);
				int i;
				for (i = 0; i < this.balls.length; ++i) {
					int dx = (int) testPoint.x - this.balls[i].getRefPixelX();
					int dy = (int) testPoint.y * -1 - this.balls[i].getRefPixelY() * -1;
					if (dx * dx + dy * dy <= hitDistanceSquared
							&& ((int) testPoint.x != this.cueBall.getRefPixelX() || (int) testPoint.y != this.cueBall
									.getRefPixelY()) && !this.balls[i].stopped) {
						break;
					}
				}
				if (i < this.balls.length) {
					break;
				}
			}
			graphics.drawLine(this.cueBall.getRefPixelX(),
					this.cueBall.getRefPixelY(), (int) this.aimVector.x
					+ this.cueBall.getWidth() / 2, (int) this.aimVector.y
					+ this.cueBall.getHeight() / 2);
			// A striker image is drawn where the guide stopped, showing where the contact would
			// happen.
			graphics.drawImage(GameConfig.strikerImage, (int) this.aimVector.x,
					(int) this.aimVector.y, 0);
		}
		this.layers.paint(graphics, 0, 0);
		// The colour icon marks whose turn it is: on panel 0 (the local player) with the local
		// colour, or on panel 1 with the other colour.
		if (this.currentTurn == this.localPlayerIndex()) {
			this.playerPanels[0].paint(graphics,
					this.players[this.localPlayerIndex()].colorId == 3 ? this.whiteImage
							: this.blackImage);
			this.playerPanels[1].paint(graphics, null);
		} else {
			this.playerPanels[0].paint(graphics, null);
			this.playerPanels[1]
			                   .paint(graphics,
			                		   this.players[this.localPlayerIndex()].colorId == 3 ? this.blackImage
			                				   : this.whiteImage);
		}
		// Without aiming (or on a computer turn) the current player's counts are shown. While a
		// human aims, the power bar is shown in their place.
		if (!this.keyAiming && !this.cueBall.isLocked
				|| this.players[this.currentTurn] instanceof ComputerPlayer) {
			int top = this.playerPanels[1].y + this.playerPanels[1].height;
			if (GameConfig.screenMode != 3) {
				int x = this.margin;
				int y = top
						+ (this.board.getY() - top - this.blackImage.getHeight())
						/ 2;
				String fouls = "Due: " + this.players[this.currentTurn].foulCount;
				graphics.drawImage(this.whiteImage, x, y, 0);
				x += this.whiteImage.getWidth();
				this.font.drawText(
						" " + this.players[this.currentTurn].pocketedCount, x, y,
						graphics);
				// The space is measured as " 10", so each count takes the width of two digits.
				x += this.font.measureWidth(" 10") + this.pad;
				graphics.drawImage(this.blackImage, x, y, 0);
				x += this.blackImage.getWidth();
				this.font.drawText(
						" " + this.players[this.currentTurn].hitCount, x, y,
						graphics);
				x = this.getWidth() - this.font.measureWidth(fouls)
				- this.margin;
				this.font.drawText(fouls, x, y, graphics);
			} else {
				String text = "Due:";
				int y = this.getHeight() / 2 - this.whiteImage.getHeight() * 4;
				graphics.drawImage(this.whiteImage, this.pad, y, 0);
				this.font.drawText(
						"" + this.players[this.currentTurn].pocketedCount,
						this.board.getX() - this.font.measureWidth(" 10")
						- this.pad, y, graphics);
				y += this.whiteImage.getHeight() + this.margin;
				graphics.drawImage(this.blackImage, this.pad, y, 0);
				this.font.drawText(
						"" + this.players[this.currentTurn].hitCount,
						this.board.getX() - this.font.measureWidth(" 10")
						- this.pad, y, graphics);
				y = this.getHeight() / 2 + this.whiteImage.getHeight()
				+ this.pad;
				this.font.drawText(text, this.pad, y, graphics);
				this.font.drawText("" + this.players[this.currentTurn].foulCount,
						this.board.getX() - this.font.measureWidth(" 10")
						- this.pad, y, graphics);
			}
		} else {
			this.powerBar.paint(graphics);
		}
		this.currentDialog = null;
		if (!this.dialogStack.isEmpty()) {
			this.currentDialog = (DialogScreen) this.dialogStack.peek();
			this.currentDialog.paintDialog(graphics);
		}
		// The exit bar (outside mode 3) and the menu are hidden while any dialog is showing.
		if (this.currentDialog == null) {
			if (GameConfig.screenMode != 3) {
				graphics.setColor(797220);
				graphics.fillRect(0, this.getHeight() - GameConfig.getBackButtonY(),
						this.getWidth(), GameConfig.getBackButtonY());
				this.exitButton.paint(graphics);
			}
			this.menu.paint(graphics);
		}
		this.flushGraphics();
	}

	/**
	 * Finds this device's player by a case-insensitive name match with TurnManager's player name.
	 * Returns 0 when no name matches, as in a local game with other names.
	 */
	public final int localPlayerIndex() {
		for (int i = 0; i < this.playerCount; ++i) {
			if (this.players[i].name
					.equalsIgnoreCase(TurnManager.getPlayerName())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Resets pieces and striker for a new board while keeping players' scores. Pieces are
	 * re-appended so pocketed ones appear again, and the pockets are appended after them.
	 */
	public final void restoreLayers() {
		this.layers.remove(this.cueBall);
		this.layers.append(this.cueBall);
		for (int i = 0; i < this.balls.length; ++i) {
			this.layers.remove(this.balls[i]);
			this.balls[i].reset();
		}
		for (int i = 0; i < this.balls.length; ++i) {
			this.layers.append(this.balls[i]);
		}
		for (int i = 0; i < this.pockets.length; ++i) {
			this.layers.remove(this.pockets[i]);
		}
		for (int i = 0; i < this.pockets.length; ++i) {
			this.layers.append(this.pockets[i]);
		}
		this.cueBall.reset();
		// placeCueAtStart needs a player in the current seat.
		if (this.playerCount > 1) {
			this.placeCueAtStart();
		}
		for (int i = 0; i < this.playerCount; ++i) {
			this.players[i].active = false;
		}
		this.firstHit = true;
		this.firstHitSynced = true;
	}

	/**
	 * Full restart: player stats, pieces, striker and session are reset, seat 0 moves first, and
	 * all turn flags return to their start values. With no players, the panel update is skipped.
	 */
	private void resetRound() {
		for (int i = 0; i < this.playerCount; ++i) {
			this.players[i].reset();
			this.players[i].active = false;
		}
		for (int i = 0; i < this.balls.length; ++i) {
			this.layers.remove(this.balls[i]);
			this.balls[i].reset();
		}
		for (int i = 0; i < this.balls.length; ++i) {
			this.layers.append(this.balls[i]);
		}
		for (int i = 0; i < this.pockets.length; ++i) {
			this.layers.remove(this.pockets[i]);
		}
		for (int i = 0; i < this.pockets.length; ++i) {
			this.layers.append(this.pockets[i]);
		}
		this.currentTurn = 0;
		this.purchasing = false;
		this.turnStartPending = true;
		this.readyToShoot = true;
		this.firstHit = true;
		this.firstHitSynced = true;
		this.cueBall.reset();
		this.session.reset();
		this.gameOverPending = false;
		if (this.session.transmissionType != 3 && this.playerCount != 0) {
			int localIndex = this.localPlayerIndex();
			this.playerPanels[0].update(this.players[localIndex].name,
					this.players[localIndex].points);
			this.playerPanels[1].update(
					this.players[(localIndex + 1) % this.playerCount].name,
					this.players[(localIndex + 1) % this.playerCount].points);
		}
	}

	/**
	 * Puts the striker on the current player's start spot and moves it right one pixel at a time
	 * until it overlaps no piece. Example: start x 60 with a piece covering up to 71 ends at the
	 * first clear x.
	 */
	private void placeCueAtStart() {
		float placeX = this.players[this.currentTurn].startX;
		boolean placed;
		do {
			placed = true;
			this.cueBall.setCursorX((int) placeX);
			this.cueBall.setCursorY((int) this.players[this.currentTurn].startY);
			for (int i = 0; i < this.balls.length; ++i) {
				if (this.balls[i].collidesWith(this.cueBall, true)) {
					++placeX;
					placed = false;
					break;
				}
			}
		} while (!placed);
	}

	/**
	 * Slides the striker one handleKey step at a time along the baseline until it sits where no
	 * piece overlaps it. At each blocked step it first probes with handleKey(-2), then from the
	 * start row with handleKey(2), each up to pullOffset times. Reaching the baseline end always
	 * undoes all seekCount steps and returns false. Returns true when a free spot is found.
	 */
	public final boolean moveCueHorizontally(int direction, boolean zoomImage) {
		// Overlap is tested with the normal striker image, and the zoomed image is put back at the
		// end.
		if (zoomImage) {
			this.cueBall.setImage(this.cueImage, this.cueImage.getHeight(),
					this.cueImage.getHeight());
		}
		boolean collided = false;
		boolean moved = false;
		int seekCount = 0;
		int originalY = this.cueBall.getRefPixelY();
		switch (direction) {
		case -1:
			collided = true;
			while (collided) {
				this.cueBall.handleKey(-1);
				++seekCount;
				if (this.cueBall.getRefPixelX() <= this.players[this.currentTurn].startX) {
					this.cueBall.setCursorY(originalY);
					break;
				}
				this.cueBall.setCursorY((int) this.players[this.currentTurn].startY);
				collided = false;
				for (int i = 0; i < this.balls.length; ++i) {
					if (this.balls[i].collidesWith(this.cueBall, true)) {
						collided = true;
						break;
					}
				}
				if (collided) {
					int probeCount = 0;
					while (collided
							&& probeCount < this.cueBall.pullOffset) {
						this.cueBall.handleKey(-2);
						collided = false;
						for (int i = 0; i < this.balls.length; ++i) {
							if (this.balls[i].collidesWith(this.cueBall,
									true)) {
								collided = true;
								break;
							}
						}
						++probeCount;
					}
				}
				if (collided) {
					this.cueBall.setCursorY((int) this.players[this.currentTurn].startY);
					int probeCount = 0;
					while (collided
							&& probeCount < this.cueBall.pullOffset) {
						this.cueBall.handleKey(2);
						collided = false;
						for (int i = 0; i < this.balls.length; ++i) {
							if (this.balls[i].collidesWith(this.cueBall,
									true)) {
								collided = true;
								break;
							}
						}
						++probeCount;
					}
				}
			}
			if (collided) {
				while (seekCount > 0) {
					this.cueBall.handleKey(1);
					--seekCount;
				}
				moved = false;
				break;
			}
			moved = true;
			break;
		case 1:
			collided = true;
			while (collided) {
				this.cueBall.handleKey(1);
				++seekCount;
				// The right end mirrors startX about the table centre. Example: boardLeft 8, cell
				// 16, table 192 and startX 77 give 16 + 32 + 192 - 77 = 163. The centre is 120, so
				// 77 and 163 are both 43 from it.
				if (this.cueBall.getRefPixelX() >= 2 * this.boardLeft
						+ this.board.getCellWidth() * 2
						+ this.tableImage.getWidth()
						- this.players[this.currentTurn].startX) {
					this.cueBall.setCursorY(originalY);
					break;
				}
				this.cueBall.setCursorY((int) this.players[this.currentTurn].startY);
				collided = false;
				for (int i = 0; i < this.balls.length; ++i) {
					if (this.balls[i].collidesWith(this.cueBall, true)) {
						collided = true;
						break;
					}
				}
				if (collided) {
					int probeCount = 0;
					while (collided
							&& probeCount < this.cueBall.pullOffset) {
						this.cueBall.handleKey(-2);
						collided = false;
						for (int i = 0; i < this.balls.length; ++i) {
							if (this.balls[i].collidesWith(this.cueBall,
									true)) {
								collided = true;
								break;
							}
						}
						++probeCount;
					}
				}
				if (collided) {
					this.cueBall.setCursorY((int) this.players[this.currentTurn].startY);
					int probeCount = 0;
					while (collided
							&& probeCount < this.cueBall.pullOffset) {
						this.cueBall.handleKey(2);
						collided = false;
						for (int i = 0; i < this.balls.length; ++i) {
							if (this.balls[i].collidesWith(this.cueBall,
									true)) {
								collided = true;
								break;
							}
						}
						++probeCount;
					}
				}
			}
			if (collided) {
				while (seekCount > 0) {
					this.cueBall.handleKey(-1);
					--seekCount;
				}
				moved = false;
			} else {
				moved = true;
			}
			break;
		}
		if (zoomImage) {
			this.cueBall.setImage(this.cueZoomImage,
					this.cueZoomImage.getHeight(), this.cueZoomImage.getHeight());
		}
		return moved;
	}

	/**
	 * Starts a saved local game. Nothing starts unless loadGame succeeds. A second loop thread is
	 * not started if one is already running.
	 */
	public final void startGame() {
		this.setupMenu();
		this.resetRound();
		if (GameConfig.getSaveGameStore().loadGame()) {
			this.session.ready = true;
			this.placeCueAtStart();
			GameConfig.midlet.mainMenu.buildMenu();
			if (!this.running) {
				this.running = true;
				new Thread(this).start();
			}
		}
	}

	/**
	 * Starts a network game with the players already set up. The free-limit dialog appears over
	 * the board only when more than 15 retries are counted with a payment manager present.
	 */
	public final void resumeNetworkGame() {
		this.setupMenu();
		this.resetRound();
		this.session.ready = true;
		if (!this.running) {
			this.running = true;
			new Thread(this).start();
		}
		if (GameConfig.initialized && GameConfig.hasPaymentManager() && GameConfig.retryCount > 15) {
			this.showFreeLimitDialog();
		}
	}

	/**
	 * Only clears the flag; run() exits at its next loop check.
	 */
	private void stopThread() {
		this.running = false;
	}

	/**
	 * Applies one record from the head message per call and removes the message once its offset
	 * reaches the end. Non-pinned dialogs are cleared first. Any exception is only printed.
	 */
	private void processIncoming() {
		try {
			if (this.incomingMessages.isEmpty()) {
				return;
			}
			this.removeStaleDialogs();
			IncomingMessage msg;
			this.parsePos = (msg = (IncomingMessage) this.incomingMessages
					.elementAt(0)).offset;
			if (msg.data[this.parsePos] == 77) {
				++this.parsePos;
				// Reads four-byte groups until the end marker or the last two bytes. Ids outside
				// the piece range skip their remaining three bytes, and ids matching the striker
				// id move the striker.
				while (this.parsePos < msg.length - 2
						&& msg.data[this.parsePos] != GameUtil.messageEnd) {
					this.tempIndex2 = msg.data[this.parsePos++];
					if (this.tempIndex2 == this.cueBall.id) {
						if (msg.data[this.parsePos++] == 1) {
							if (!this.cueBall.stopped) {
								this.layers.remove(this.cueBall);
								this.cueBall.hide();
							}
						} else if (this.cueBall.stopped) {
							this.layers.append(this.cueBall);
							this.cueBall.show();
						}
						// Positions are mirrored percentages: with a 192 px table, byte 25 lands
						// at (100 - 25) / 100 × 192 = 144 px from the table's left edge. Each
						// player sees their own side at the bottom.
						this.cueBall
						.setRefPixelPosition(
								(int) (this.boardLeft
										+ this.board
										.getCellWidth() + (100 - msg.data[this.parsePos++])
										/ 100.0F
										* this.tableImage
										.getWidth()), (int) (this.boardTop
												+ this.board
												.getCellHeight() + (100 - msg.data[this.parsePos++])
												/ 100.0F
												* this.tableImage
												.getHeight()));
					} else if (this.tempIndex2 < 0
							|| this.tempIndex2 >= this.balls.length) {
						this.parsePos += 3;
					} else {
						if (msg.data[this.parsePos++] == 1) {
							if (!this.balls[this.tempIndex2].stopped) {
								this.layers.remove(this.balls[this.tempIndex2]);
								this.balls[this.tempIndex2].hide();
							}
						} else if (this.balls[this.tempIndex2].stopped) {
							this.layers.append(this.balls[this.tempIndex2]);
							this.balls[this.tempIndex2].show();
						}
						this.balls[this.tempIndex2]
								.setRefPixelPosition(
										(int) (this.boardLeft
												+ this.board
												.getCellWidth() + (100 - msg.data[this.parsePos++])
												/ 100.0F
												* this.tableImage
												.getWidth()), (int) (this.boardTop
														+ this.board
														.getCellHeight() + (100 - msg.data[this.parsePos++])
														/ 100.0F
														* this.tableImage
														.getHeight()));
					}
				}
				// The offset moves past the end marker, so a message holding several records is
				// applied one record per loop pass.
				msg.offset = this.parsePos + 1;
				this.gameOverPending = false;
			} else if (msg.data[this.parsePos] == 84 || msg.data[this.parsePos] == 66) {
				char messageType = (char) msg.data[this.parsePos];
				++this.parsePos;
				int turn = msg.data[this.parsePos++];
				// A turn index outside the player list drops the whole message.
				if (turn < 0 || turn >= this.playerCount) {
					this.incomingMessages.removeElementAt(0);
					return;
				}
				this.currentTurn = turn;
				this.players[0].points = msg.data[this.parsePos++] * 500;
				this.players[0].strikes = msg.data[this.parsePos++];
				this.players[0].foulCount = msg.data[this.parsePos++];
				this.players[0].pocketedCount = msg.data[this.parsePos++];
				this.players[0].hitCount = msg.data[this.parsePos++];
				this.players[1].points = msg.data[this.parsePos++] * 500;
				this.players[1].strikes = msg.data[this.parsePos++];
				this.players[1].foulCount = msg.data[this.parsePos++];
				this.players[1].pocketedCount = msg.data[this.parsePos++];
				this.players[1].hitCount = msg.data[this.parsePos++];
				this.tempIndex2 = this.localPlayerIndex();
				this.playerPanels[0].update(this.players[this.tempIndex2].name,
						this.players[this.tempIndex2].points);
				this.playerPanels[1].update(this.players[(this.tempIndex2 + 1)
				                                                        % this.playerCount].name, this.players[(this.tempIndex2 + 1)
				                                                                                                % this.playerCount].points);
				// A board result (tag 66) also shows the board winner and resets the pieces. A
				// turn record (tag 84) shows the turn banner and places the striker.
				if (messageType == 'B') {
					int winner = msg.data[this.parsePos++];
					if (winner >= 0 && winner < this.playerCount) {
						this.onBoardWon(winner);
					}
					this.restoreLayers();
				} else {
					if (this.localPlayerIndex() == this.currentTurn) {
						this.showMessage("Your turn");
					} else {
						this.showMessage(this.players[this.currentTurn].name
								+ "\'s turn");
					}
					this.placeCueAtStart();
				}
				this.ballIndex = 0;
				// Each piece's physics position is synced to its drawn position so the next local
				// simulation starts where the remote side left it.
				while (this.ballIndex < this.balls.length) {
					this.balls[this.ballIndex].position.set(this.balls[this.ballIndex]
					                                                   .getRefPixelX(), this.balls[this.ballIndex]
					                                                                              .getRefPixelY());
					++this.ballIndex;
				}
				msg.offset = this.parsePos + 1;
				if (this.cueBall.stopped) {
					this.layers.append(this.cueBall);
					this.cueBall.show();
				}
				this.cueBall.setFrame(0);
				this.readyToShoot = true;
			}
			if (msg.offset >= msg.length - 1) {
				this.incomingMessages.removeElementAt(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Queues one received message. It skips the first field, reads the sender name from the second
	 * (an empty field keeps the previous name) and drops messages sent under this player's own
	 * name. messageLength is an exclusive end index, and 0 means the whole array.
	 */
	public final void receiveData(byte[] data, int offset, int messageLength) {
		if (messageLength == 0) {
			messageLength = data.length;
		}
		for (this.parseEnd = offset; this.parseEnd < messageLength
		&& data[this.parseEnd] != GameProtocol.separator; ++this.parseEnd) {
			;
		}
		++this.parseEnd;
		this.tempIndex2 = this.parseEnd;
		while (this.parseEnd < messageLength
				&& data[this.parseEnd] != GameProtocol.separator) {
			++this.parseEnd;
		}
		if (this.parseEnd != this.tempIndex2) {
			this.opponentName = new String(data, this.tempIndex2, this.parseEnd
					- this.tempIndex2);
		}
		if (this.opponentName.equalsIgnoreCase(TurnManager.getPlayerName())) {
			return;
		}
		++this.parseEnd;
		// For type 5 the payload bytes are rewritten in place, in the caller's array: 126→38,
		// 125→37, 123→124, 122→43.
		if (this.session.transmissionType == 5) {
			for (int i = this.parseEnd; i < messageLength; ++i) {
				if (data[i] == 126) {
					data[i] = 38;
				} else if (data[i] == 125) {
					data[i] = 37;
				} else if (data[i] == 123) {
					data[i] = 124;
				} else if (data[i] == 122) {
					data[i] = 43;
				}
			}
		}
		// Any remote message counts as the break having happened, so the break sound does not play
		// for later contacts.
		this.firstHit = false;
		this.incomingMessages.addElement(new IncomingMessage(this, data, this.parseEnd,
				messageLength));
	}

	/**
	 * Removes every dialog except pinned types 2, 3 and 5. The index steps back after each removal
	 * so the element that moves into its place is checked too.
	 */
	private void removeStaleDialogs() {
		for (int i = 0; i < this.dialogStack.size(); ++i) {
			DialogScreen dialog;
			if ((dialog = (DialogScreen) this.dialogStack.elementAt(i)).type != 5
					&& dialog.type != 2 && dialog.type != 3) {
				this.dialogStack.removeElementAt(i);
				--i;
			}
		}
	}

	/**
	 * Restores a saved network game from parsed fields: element 2 is the player count. Each player
	 * then takes eight fields from index 3 (name, colour, Y/N local, points, strikes, pocketed,
	 * hits, fouls), so with two players the "~"-separated state string sits at index 19.
	 */
	public final void loadGameState(Vector params) {
		this.resetRound();
		this.suspended = false;
		this.dialogStack.removeAllElements();
		this.playerCount = 0;
		int playerCount;
		int i = 0;
		int startIndex = 3;
		for (playerCount = Integer.parseInt((String) params.elementAt(2)); i < playerCount; ++i) {
			String name = (String) params.elementAt(startIndex++);
			int role = Integer.parseInt((String) params.elementAt(startIndex++));
			boolean isLocal = ((String) params.elementAt(startIndex++))
			.equalsIgnoreCase("Y");
			int points = Integer.parseInt((String) params
					.elementAt(startIndex++));
			int strikes = Integer.parseInt((String) params
					.elementAt(startIndex++));
			int pocketed = Integer.parseInt((String) params
					.elementAt(startIndex++));
			int hits = Integer.parseInt((String) params.elementAt(startIndex++));
			int fouls = Integer.parseInt((String) params.elementAt(startIndex++));
			this.addPlayer(name, isLocal ? 0 : 1, isLocal);
			this.players[i].colorId = role;
			this.players[i].points = points;
			this.players[i].strikes = strikes;
			this.players[i].pocketedCount = pocketed;
			this.players[i].hitCount = hits;
			this.players[i].foulCount = fouls;
		}
		// State parts: 0 is the turn, 1 the break flag, and 2–5 are skipped. Piece j uses parts
		// 6+4j to 9+4j: the first is skipped, then the stopped flag, x percent and y percent.
		Vector parts = GameUtil.splitByDelimiter((String) params.elementAt(startIndex),
				"~", false);
		int partIndex = 0;
		++partIndex;
		this.currentTurn = Integer.parseInt((String) parts.elementAt(0));
		++partIndex;
		this.firstHitSynced = ((String) parts.elementAt(1)).equalsIgnoreCase("1");
		this.firstHit = this.firstHitSynced;
		++partIndex;
		++partIndex;
		++partIndex;
		++partIndex;
		if (this.currentTurn == this.localPlayerIndex()) {
			this.placeCueAtStart();
		}
		int j = 0;
		// Piece positions are restored only once the break has happened; before it, the reset
		// layout stays.
		while (j < this.balls.length && !this.firstHitSynced) {
			++partIndex;
			if (((String) parts.elementAt(partIndex++))
					.equalsIgnoreCase("1")) {
				if (!this.balls[j].stopped) {
					this.layers.remove(this.balls[j]);
					this.balls[j].hide();
				}
			} else if (this.balls[j].stopped) {
				this.layers.append(this.balls[j]);
				this.balls[j].show();
			}
			// Saved percentages are from the active player's side, so they are used as they are
			// for that player and mirrored (100 - value) for everyone else.
			if (TurnManager.getActivePlayerName().equals(TurnManager.getPlayerName())) {
				this.balls[j]
						.setRefPixelPosition(
								(int) (this.boardLeft
										+ this.board.getCellWidth() + Integer
										.parseInt((String) parts
												.elementAt(partIndex++))
												/ 100.0F * this.tableImage.getWidth()), (int) (this.boardTop
														+ this.board.getCellHeight() + Integer
														.parseInt((String) parts
																.elementAt(partIndex++))
																/ 100.0F * this.tableImage.getHeight()));
			} else {
				this.balls[j]
						.setRefPixelPosition(
								(int) (this.boardLeft
										+ this.board.getCellWidth() + (100 - Integer
												.parseInt((String) parts
														.elementAt(partIndex++)))
														/ 100.0F * this.tableImage.getWidth()), (int) (this.boardTop
																+ this.board.getCellHeight() + (100 - Integer
																		.parseInt((String) parts
																				.elementAt(partIndex++)))
																				/ 100.0F * this.tableImage.getHeight()));
			}
			this.balls[j].position.set(this.balls[j].getRefPixelX(),
					this.balls[j].getRefPixelY());
			++j;
		}
		if (this.localPlayerIndex() == this.currentTurn) {
			this.showMessage("Your turn");
		} else {
			this.showMessage(this.players[this.currentTurn].name
					+ "\'s turn");
		}
		this.cueBall.setFrame(0);
		this.turnStartPending = true;
		this.readyToShoot = true;
		GameConfig.setState(2);
		// The transport's callback is pointed at this canvas so results reach it for the restored
		// game.
		if (TurnManager.getInstance().transmissionType == 4) {
			GameProtocol.getInstance().listener = this;
		} else if (TurnManager.getInstance().transmissionType == 5) {
			NetworkClient.getInstance().callback = this;
		}
		this.menu.clear();
		this.menu.addItem("Help");
		if (this.players[this.localPlayerIndex()].isHuman) {
			if (this.session.transmissionType == 5) {
				this.menu.addItem("Save Game");
			}
			this.menu.addItem("Kickout");
			this.menu.addItem("Terminate");
		} else {
			this.menu.addItem("Leave");
		}
		if (GameConfig.screenMode == 3) {
			this.menu.addItem("Exit");
		}
		i = this.localPlayerIndex();
		this.playerPanels[0].update(this.players[i].name, this.players[i].points);
		this.playerPanels[1].update(
				this.players[(i + 1) % this.playerCount].name,
				this.players[(i + 1) % this.playerCount].points);
		this.session.ready = true;
		this.running = true;
		new Thread(this).start();
		GameConfig.showScreen(this);
	}

	/**
	 * The following interface callbacks do nothing while a game is on screen.
	 */
	public final void onGameList(Vector entries) {
	}

	public final void onGameAllowed(Vector entries) {
	}

	public final void onGameNotAllowed() {
	}

	public final void onLoggedIn(String playerName) {
	}

	public final void onLoginFailed() {
	}

	public final void onGameCreated(String gameId) {
	}

	public final void onRegistrationResult(Vector entries) {
	}

	public final void onParticipantLeft(String playerName)
	{
		
	}
	
	public final void onSavedGames(Vector entries) {
	}

	public final void onClosedGames(Vector entries) {
	}

	public final void onResumedGame(Vector game) {
	}

	/**
	 * No cancelled requests are kept here, so callers get null.
	 */
	public final Vector getCancelledRequests()
	{
		return null;
	}
	
	public final void onAppUpdate(String message) {
		GameConfig.midlet.getMainFrame().onAppUpdate(message);
	}

	/**
	 * For type 4, the game ends and the user is told to check the other device. Otherwise this
	 * player logs out, waits a second, and the network client is shut down and released before the
	 * game is left.
	 */
	public final void onConnectionFailed() {
		if (this.session.transmissionType == 4) {
			GameConfig.setState(6);
			this.leaveGame(false);
			GameSessionHandler.showWaitDialog(GameConfig.midlet.mainMenu,
					"Connection could not be established. Please make sure, the other device is switched on and in range.",
					false);
		} else {
			NetworkClient.getInstance()
			.sendLogout(TurnManager.getInstance().getPlayerName(), "");
			GameConfig.loggedIn = false;
			GameSessionHandler.sleepMillis(1000);
			NetworkClient.shutdown();
			NetworkClient.release();
			GameConfig.setState(6);
			this.leaveGame(false);
			GameSessionHandler
			.showWaitDialog(
					GameConfig.midlet.mainMenu,
					"Connection could not be established. Please check your GPRS settings if problem persists",
					false);
		}
	}

	/**
	 * Join requests during a running game are always refused, through whichever transport is
	 * active.
	 */
	public final void onJoinRequest(String gameId, String playerName, ConnectionReader reader) {
		if (TurnManager.getInstance().transmissionType == 5) {
			NetworkClient.getInstance().sendGameNotAllowed(gameId,
					TurnManager.getPlayerName(), playerName, this);
		} else {
			GameProtocol.getInstance().sendGameNotAllowed(gameId,
					TurnManager.getPlayerName(), playerName, this, reader);
		}
	}

	/**
	 * Only a close for this game id, while the game is still running, ends it here. States 5 and 6
	 * mean it has already ended.
	 */
	public final void onGameClosed(String gameId) {
		if (gameId.equals(TurnManager.getGameId()) && GameConfig.getState() != 6
				&& GameConfig.getState() != 5) {
			GameConfig.setState(6);
			GameSessionHandler.showWaitDialog(
					GameConfig.midlet.mainMenu.multiPlayerMenu,
					"This game has been terminated.", false);
			this.leaveGame(false);
		}
	}

	/**
	 * Kicked-out player: leave with a notice. With two or fewer players the game cannot go on, so
	 * leave and return to the navigator. Otherwise players whose isHuman flag is false see who was
	 * removed.
	 */
	public final void onKickOutResponse(String playerName) {
		GameConfig.setState(6);
		TurnManager.getInstance();
		if (playerName.equalsIgnoreCase(TurnManager.getPlayerName())) {
			GameSessionHandler.showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu,
					"You have been kicked out by the owner of the game.", false);
			this.leaveGame(false);
		} else if (this.playerCount <= 2) {
			GameSessionHandler.dismissWaitDialog();
			this.leaveGame(true);
		} else if (!this.players[this.localPlayerIndex()].isHuman) {
			GameSessionHandler.showWaitDialog(this,
					playerName + " has been kicked out by the owner of the game.",
					false);
		}
	}

	public final void onPlayerLeft(String playerName, String gameId) {
		TurnManager.getInstance();
		if (gameId.equals(TurnManager.getGameId()) && GameConfig.getState() != 6
				&& GameConfig.getState() != 5) {
			this.leaveGame(false);
			GameConfig.showScreen(GameConfig.navigator);
			GameSessionHandler.showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu,
					playerName + " has left the game.", false);
		}
	}

	/**
	 * Ends the game with a summary, at most once (state 5 blocks repeats). The local winner's own
	 * totals are shown. Otherwise the winner's totals come from the session once all queued remote
	 * moves have been applied.
	 */
	public final void onPlayerWon(String winner) {
		String info;
		if (GameConfig.getState() == 5) {
			return;
		}
		if (winner.equalsIgnoreCase(this.players[this.localPlayerIndex()].name)) {
			info = "Hurray! You won the game! You scored "
				+ this.players[this.localPlayerIndex()].points + " points" + " and won "
				+ this.players[this.localPlayerIndex()].strikes + " boards";
		} else {
			// wait until all pending moves have been applied (the game loop applies them: it does not wait for itself)
			for (; this.incomingMessages.size() > 0 && Thread.currentThread() != this.loopThread; GameSessionHandler
					.sleepMillis(1000)) {
				;
			}
			info = winner + " has won the game! He scored "
			+ this.session.findPlayer(winner).points + " points"
			+ " and won " + this.session.findPlayer(winner).strikes
			+ " boards";
		}
		GameConfig.showScreen(GameConfig.navigator);
		GameSessionHandler.showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu,
				info, false);
		// The game-over flags are set before leaving, so updateGame resets the round if the canvas
		// runs again.
		GameConfig.setState(5);
		this.currentTurn = 0;
		this.gameOverPending = true;
		this.leaveGame(false);
	}

	public final void refresh() {
	}

	/**
	 * Stops the loop and drops players while the owner saves. The game is later restored through
	 * loadGameState.
	 */
	public final void onGamePaused() {
		this.session.ready = false;
		this.stopThread();
		this.dialogStack.removeAllElements();
		this.playerCount = 0;
		GameSessionHandler
		.showWaitDialog(GameConfig.midlet.mainMenu.multiPlayerMenu,
				"Please wait, The game is being Saved by the Owner...",
				false);
	}

	public final void onGameSaved() {
		this.leaveGame(true);
		GameSessionHandler
		.showWaitDialog(
				GameConfig.midlet.mainMenu.multiPlayerMenu,
				"This game has been saved at the server. You can play it some other time.",
				false);
	}

	public final void onSessionExpired() {
		if (this.session.transmissionType == 4) {
			GameConfig.setState(6);
			this.leaveGame(false);
			GameSessionHandler.showWaitDialog(GameConfig.midlet.mainMenu,
					"Your session has expired, please login again.", false);
		} else {
			GameConfig.loggedIn = false;
			NetworkClient.shutdown();
			NetworkClient.release();
			GameConfig.setState(6);
			this.leaveGame(false);
			GameSessionHandler.showWaitDialog(GameConfig.midlet.mainMenu,
					"Your session has expired, please login again.", false);
		}
	}

	/**
	 * Handles dialog answers and menu or canvas commands. Each dialog answer first pops the dialog
	 * that produced it.
	 */
	public final void onAction(Object sender, String action) {
		if (sender instanceof DialogScreen) {
			if (action.equalsIgnoreCase("YesExit")) {
				if (!this.dialogStack.isEmpty()) {
					this.dialogStack.pop();
				}
				// The save prompt (dialog 3) is offered only outside type 4: in local games, or to
				// a player whose isHuman flag is set. Everyone else leaves at once.
				if (this.session.transmissionType != 4 && (this.session.transmissionType == 3 || this.players[this
				                                                                                  .localPlayerIndex()].isHuman)) {
					this.dialogStack.push(new DialogScreen(3, this.getWidth(),
							this.getHeight(), this).show());
				} else {
					this.leaveGame(true);
				}
			} else if (action.equalsIgnoreCase("NoExit")) {
				if (!this.dialogStack.isEmpty()) {
					this.dialogStack.pop();
				}
			} else if (action.equalsIgnoreCase("YesSave")) {
				if (!this.dialogStack.isEmpty()) {
					this.dialogStack.pop();
				}
				this.onAction(this, "Save Game");
			} else if (action.equalsIgnoreCase("NoSave")) {
				if (!this.dialogStack.isEmpty()) {
					this.dialogStack.pop();
				}
				this.leaveGame(true);
			} else if (action.equalsIgnoreCase("YesBuy")) {
				if (!this.dialogStack.isEmpty()) {
					this.dialogStack.pop();
				}
				// While purchasing, run() only repaints until resetRound clears the flag.
				new StateHolder(this);
				this.purchasing = true;
			} else if (action.equalsIgnoreCase("NoBuy")) {
				if (!this.dialogStack.isEmpty()) {
					this.dialogStack.pop();
				}
				this.leaveGame(true);
			} else if (action.equalsIgnoreCase("YesContinue")) {
				if (!this.dialogStack.isEmpty()) {
					this.dialogStack.pop();
				}
				this.suspended = false;
			} else if (action.equalsIgnoreCase("NoContinue")) {
				this.onAction(sender, "YesExit");
			}
		} else if (sender instanceof DropdownMenu
				|| sender instanceof CaromCanvas) {
			if (action.equalsIgnoreCase("Exit")) {
				this.dialogStack.push(new DialogScreen(2, this.getWidth(),
						this.getHeight(), this).show());
			} else if (action.equalsIgnoreCase("Terminate")
					|| action.equalsIgnoreCase("Leave")) {
				this.leaveGame(true);
			} else if (action.equalsIgnoreCase("Kickout")) {
				// Candidates for kicking out are every player except seat 0.
				String[] playerNames = new String[this.playerCount - 1];
				for (int i = 1; i < this.playerCount; ++i) {
					playerNames[i - 1] = this.players[i].name;
				}
				GameConfig.showScreen(GameConfig.navigator);
				GameConfig.navigator.pushScreen(new KickOutMenu(playerNames));
			} else if (action.equalsIgnoreCase("Save Game")) {
				// Type 5 stops the loop and has the session handler save on the server. Type 3
				// saves locally and leaves without navigating, since the main menu is shown
				// instead.
				if (this.session.transmissionType == 5) {
					this.stopThread();
					GameSessionHandler.showWaitDialog(
							GameConfig.midlet.mainMenu.multiPlayerMenu,
							"Please wait Saving Network Game.", true);
					GameConfig.midlet.getMainFrame();
					GameSessionHandler.refreshGameState();
				} else if (this.session.transmissionType == 3) {
					GameSessionHandler.showWaitDialog(
							GameConfig.midlet.mainMenu.multiPlayerMenu,
							"Please wait Saving Your Game.", true);
					GameConfig.midlet.getMainFrame();
					GameSessionHandler.showMainMenu();
					this.leaveGame(false);
				}
			} else if (action.equalsIgnoreCase("Help")) {
				HelpScreen.show(this);
			}
		}
	}

	/**
	 * Pauses the application when the canvas is hidden. The remembered displayable is kept only
	 * during an orientation warning, so sizeChanged can return to it.
	 */
	public final void hideNotify() {
		GameConfig.midlet.pauseApp();
		if (!this.orientationWarning) {
			GameConfig.currentDisplayable = null;
		}
		super.hideNotify();
	}

	/**
	 * The application restarts only if it had been suspended.
	 */
	public final void showNotify() {
		try {
			if (this.suspended) {
				GameConfig.midlet.startApp();
			}
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
		super.showNotify();
	}

	/**
	 * A width change while the canvas is current means the screen rotated. A message screen asks
	 * the user to rotate back, and a 640 px configured width flips which view counts as supported.
	 * When the width matches again, all such messages are popped and the saved screen is shown
	 * again. Any exception is ignored.
	 */
	public final void sizeChanged(int width, int height) {
		try {
			boolean widthChanged = false;
			if (width != GameConfig.screenWidth) {
				widthChanged = true;
			}
			String unsupportedView = "Landscape";
			String supportedView = "Portrait";
			if (GameConfig.screenWidth == 640) {
				unsupportedView = "Portrait";
				supportedView = "Landscape";
			}
			if (widthChanged && GameConfig.midlet.display.getCurrent() instanceof CaromCanvas) {
				this.orientationWarning = true;
				GameConfig.currentDisplayable = this;
				GameConfig.navigator
				.pushScreen(new MessageScreen(
						(unsupportedView + " view is not supported. Please switch back to ")
						+ supportedView + " view"));
				GameConfig.showScreen(GameConfig.navigator);
				return;
			}
			if (!widthChanged) {
				if (GameConfig.navigator.currentScreen instanceof MessageScreen) {
					while (GameConfig.navigator.currentScreen instanceof MessageScreen) {
						GameConfig.navigator.popScreen();
					}
				}
				if (this.orientationWarning) {
					this.orientationWarning = false;
					if (GameConfig.currentDisplayable != null) {
						GameConfig.showScreen(GameConfig.currentDisplayable);
					}
				}
			}
			return;
		} catch (Exception exception) {
		}
	}

	public final void startPlay() {
		GameConfig.showScreen(this);
	}
}
