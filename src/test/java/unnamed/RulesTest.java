/*
 * Starts one emulated phone for the whole class and then works on the game's canvas and its
 * TurnManager directly, with no keys pressed. Before each test the board is reset to two players,
 * Ann at index 0 and Bob at index 1, with no dialogs and a fresh turn state. The turn tests go
 * through shot(), which records the pocketed pieces and then plays the turn, and then check
 * points, fouls, whose turn it is and the type of the topmost dialog. The collision and wall tests
 * build standalone sprites off the canvas, and the save test writes the canvas's cached pieces and
 * players, then reads them back.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a single game rests on: TurnManager's scoring, turns and queen,
 * PhysicsSprite's collisions and walls, and SaveGameStore's round trip.
 */
public class RulesTest {

	/**
	 * Shared by every test; the tests read and set its fields as they stand rather than through
	 * the game's screens.
	 */
	private static CaromCanvas canvas;

	private static TurnManager turns;

	// piece indices on the board: 0 the queen, then whites and blacks
	private static final int QUEEN = 0, WHITE = 1, BLACK = 2;

	/**
	 * WHITES[0] is WHITE itself, which is why the loop in the board test starts at 1.
	 */
	private static final int[] WHITES = { 1, 6, 9, 11, 12, 14, 15, 16, 18 };

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start("target/carrom.jad");
		canvas = GameConfig.midlet.playCanvas;
		turns = canvas.session;
	}

	@Before
	public void twoPlayersOnAFreshBoard() {
		turns.transmissionType = 3;
		// Zeroing the count lets the two calls below start over, so the tests can read the players
		// as players[0] and players[1].
		canvas.playerCount = 0;
		canvas.addPlayer("Ann", 0, true); // white
		canvas.addPlayer("Bob", 1, true); // black
		canvas.currentTurn = 0;
		// dialog() reads the top of this stack, so a dialog left over from an earlier test would
		// otherwise count as this test's.
		canvas.dialogStack.removeAllElements();
		canvas.restoreLayers();
		turns.reset();
	}

	/**
	 * All the events of one turn are recorded first, with the striker last, and only then played,
	 * so the turn manager scores them together.
	 */
	private static void shot(int[] pieces, boolean striker) {
		for (int i = 0; i < pieces.length; i++) {
			turns.recordEvent(canvas.balls[pieces[i]]);
		}
		if (striker) {
			turns.recordEvent(canvas.cueBall);
		}
		turns.playTurn();
	}

	/**
	 * Returns -1 when no dialog shows, so asserting a type also asserts that some dialog is
	 * showing.
	 */
	private static int dialog() {
		return canvas.dialogStack.isEmpty() ? -1 : ((DialogScreen) canvas.dialogStack.peek()).type;
	}

	@Test
	public void ownPiecesScoreAndKeepTheTurnFoulsCostAndPassIt() {
		shot(new int[] { WHITE }, false);
		assertEquals(1000, canvas.players[0].points);
		assertEquals(0, canvas.currentTurn);

		// Worked: 1000 from the first shot, plus 1000 for piece 6, minus 500 for the striker,
		// gives 1500.
		shot(new int[] { 6 }, true); // with the striker: 1000 - 500
		assertEquals(1500, canvas.players[0].points);
		assertEquals(1, canvas.players[0].foulCount);
		assertEquals(0, canvas.currentTurn);

		// Pocketing BLACK costs 500, takes the points back to 1000, adds a second foul and passes
		// the turn.
		shot(new int[] { BLACK }, false); // the opponent's piece
		assertEquals(1000, canvas.players[0].points);
		assertEquals(2, canvas.players[0].foulCount);
		assertEquals(1, canvas.currentTurn);

		shot(new int[0], false); // nothing pocketed
		assertEquals(0, canvas.currentTurn);
	}

	@Test
	public void theQueenGoesBackUnlessCoveredInTheSameTurn() {
		shot(new int[] { QUEEN }, false); // before any own piece: back on the board
		assertFalse(canvas.balls[QUEEN].stopped);
		assertEquals(0, canvas.players[0].points);
		assertEquals(1, canvas.currentTurn);

		// Set by hand because the shot above passed the turn to player 1.
		canvas.currentTurn = 0;
		shot(new int[] { WHITE }, false);
		// A queen that follows an own piece keeps the turn, sets active, and shows a dialog of
		// type 8.
		shot(new int[] { QUEEN }, false);
		assertTrue(canvas.players[0].active);
		assertEquals(0, canvas.currentTurn);
		assertEquals(8, dialog());

		// Worked: 1000 for WHITE, 3000 for the queen and 1000 for piece 6 make 5000.
		shot(new int[] { 6 }, false); // covered
		assertFalse(canvas.players[0].active);
		assertEquals(1000 + 3000 + 1000, canvas.players[0].points);
		assertTrue(canvas.balls[QUEEN].stopped);
		assertEquals(9, dialog());

		canvas.restoreLayers();
		shot(new int[] { WHITE }, false);
		shot(new int[] { QUEEN }, false);
		shot(new int[0], false); // not covered: back on the board
		assertFalse(canvas.players[0].active);
		assertFalse(canvas.balls[QUEEN].stopped);
		assertEquals(1, canvas.currentTurn);
	}

	@Test
	public void theLastPieceWinsTheBoardOnlyOnceTheQueenIsGone() {
		// This hides the other eight whites, so WHITE is the only white piece left on the board.
		for (int i = 1; i < WHITES.length; i++) {
			canvas.balls[WHITES[i]].hide();
		}
		shot(new int[] { WHITE }, false); // the queen is still on the board: the piece comes back
		assertFalse(canvas.balls[WHITE].stopped);
		assertEquals(0, canvas.players[0].strikes);

		canvas.currentTurn = 0;
		canvas.balls[QUEEN].hide();
		shot(new int[] { WHITE }, false);
		assertEquals(1, canvas.players[0].strikes);
		assertEquals(1000 + 1000 + 9 * 1000, canvas.players[0].points);
		assertEquals(6, dialog());
		assertFalse(canvas.balls[WHITE].stopped); // a new board is laid out

		// Preset so that the next white pocketed ends the game, with player 0 recorded as the
		// winner.
		canvas.players[0].points = 20500;
		shot(new int[] { WHITE }, false);
		assertTrue(turns.gameOver);
		assertEquals(0, turns.winnerIndex);
	}

	/**
	 * Makes a 10 by 10 sprite at (x, y) with the given speed and angle; the wall checks below
	 * expect 20 and 200 as its limits.
	 */
	private static PhysicsSprite piece(float x, float y, float speed, float angle) {
		return new PhysicsSprite(Image.createImage(10, 10), 10, 10, x, y, 5, speed, angle, 2, 20, 20, 200, 200, (byte) 0);
	}

	@Test
	public void piecesCollideKeepingMomentumAndBounceOffTheWalls() {
		PhysicsSprite a = piece(50, 50, 4, 360);
		// The pieces start 9 apart, one less than the 10 that the push-apart check expects.
		PhysicsSprite b = piece(59, 50, 0, 90);
		a.collideWith(b);
		assertTrue(b.position.x - a.position.x >= 9.99f); // pushed apart
		// Momentum is kept: a keeps 4(1 - restitution)/2, so b gets the rest, 4(1 +
		// restitution)/2.
		assertEquals(4.0f, a.velocity.x + b.velocity.x, 0.001f);
		assertEquals(4.0f * (1 - GameUtil.restitution) / 2, a.velocity.x, 0.001f);

		b.collideWith(a); // moving apart: no new push
		assertEquals(4.0f * (1 + GameUtil.restitution) / 2, b.velocity.x, 0.001f);

		// 50 pixels away there is no contact, so its speed stays at zero.
		PhysicsSprite far = piece(100, 100, 0, 90);
		a.collideWith(far);
		assertEquals(0, far.velocity.x, 0);

		// From 199, a step of 3 passes 200; the position is clamped to 200 and the x velocity is
		// reversed.
		PhysicsSprite wall = piece(199, 100, 3, 360);
		wall.bounceOffWalls(); // steps past the right wall and turns back
		assertTrue(wall.velocity.x < 0);
		assertEquals(200, wall.position.x, 0);
		PhysicsSprite top = piece(100, 21, 3, 90);
		top.bounceOffWalls();
		assertTrue(top.velocity.y > 0);
		assertEquals(20, top.position.y, 0);

		// One move takes exactly one friction step off the speed.
		float speed = top.velocity.length();
		top.move();
		assertEquals(speed - GameUtil.friction, top.velocity.length(), 0.001f);
	}

	@Test
	public void aSavedBoardComesBackAsItWasAndOnlyOnce() {
		canvas.players[0].points = 3000;
		canvas.players[1].foulCount = 2;
		canvas.currentTurn = 1;
		for (int i = 0; i < canvas.balls.length; i++) {
			// Piece i is cached at (100 + i, 120 + i), so piece 7 is at (107, 127), which the
			// checks below expect; only piece 4 is marked pocketed.
			canvas.cachedPositions[i].set(100 + i, 120 + i);
			canvas.cachedPocketed[i] = i == 4;
		}
		SaveGameStore store = new SaveGameStore();
		store.saveGame();
		assertTrue(store.hasSavedGame());

		// Reset first, so every value checked after the load must come from the save.
		twoPlayersOnAFreshBoard();
		assertTrue(store.loadGame());
		assertEquals(3000, canvas.players[0].points);
		assertEquals(2, canvas.players[1].foulCount);
		assertEquals(1, canvas.currentTurn);
		assertTrue(canvas.balls[4].stopped);
		assertFalse(canvas.balls[5].stopped);
		assertEquals(107, canvas.balls[7].getRefPixelX());
		assertEquals(127, (int) canvas.balls[7].position.y);
		// A load uses up the save, so a second load returns false.
		assertFalse(store.hasSavedGame());
		assertFalse(store.loadGame());
	}
}
