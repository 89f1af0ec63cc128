package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A single game against the computer: the name form, the board, the game's
 * menu with its help, saving and resuming, and leaving.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SinglePlayerTest {

	private static CaromCanvas canvas;

	/**
	 * Presses RIGHT_SOFT without checking, so it expects the rules screen to be showing at start.
	 */
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start("target/carrom.jad");
		Phone.key(Phone.RIGHT_SOFT); // past the rules
		Phone.awaitScreen(MainMenu.class);
		canvas = GameConfig.midlet.playCanvas;
	}

	/**
	 * The board counts as showing when the canvas is the current displayable, is running and is
	 * not suspended.
	 */
	private static void awaitBoard() throws Exception {
		Phone.await(new Phone.Condition() {
			public boolean holds() {
				return Phone.display().getCurrent() == canvas && canvas.running && !canvas.suspended;
			}
		});
		Phone.settle();
	}

	/**
	 * A turn is ready when currentTurn matches, no animation runs, and the striker shows frame 1.
	 */
	private static void awaitTurn(final int turn) throws Exception {
		Phone.await(new Phone.Condition() {
			public boolean holds() {
				return canvas.currentTurn == turn && !canvas.animating && canvas.cueBall.getFrame() == 1;
			}
		});
	}

	private static void play(SetupScreen setup, String name) throws Exception {
		setup.nameField.setText(name);
		// Taps 5 pixels inside the top-left corner of the play button.
		Phone.tap(setup.playButton.getX() + 5, setup.playButton.getY() + 5);
	}

	@Test
	public void a_theNameFormRefusesBadNamesThenShowsTheRulesAndTheBoard() throws Exception {
		Phone.key(Phone.FIRE); // NEW GAME
		Phone.awaitScreen(SetupScreen.class);
		SetupScreen setup = (SetupScreen) Phone.screen();
		// An empty name, a lone space, an inner space and an ampersand each get their own message;
		// FIRE closes each dialog before the next try.
		play(setup, "");
		assertEquals("Please enter name!", Phone.text(setup.dialog));
		Phone.key(Phone.FIRE);
		assertFalse(setup.dialog.visible);
		play(setup, " ");
		assertEquals("Please enter name!", Phone.text(setup.dialog));
		Phone.key(Phone.FIRE);
		play(setup, "An n");
		assertEquals("spaces are not allowed!", Phone.text(setup.dialog));
		Phone.key(Phone.FIRE);
		play(setup, "An&n");
		assertEquals("& sign is not allowed!", Phone.text(setup.dialog));
		Phone.key(Phone.FIRE);

		play(setup, "Ann");
		Phone.awaitScreen(RulesScreen.class);
		Phone.key(Phone.FIRE); // OK
		awaitBoard();
		assertEquals("Ann", canvas.players[0].name);
		assertTrue(canvas.players[1] instanceof ComputerPlayer);
	}

	@Test
	public void b_theStrikerMovesAimsAndStrikesThenTheComputerPlays() throws Exception {
		awaitTurn(0);
		int x = canvas.cueBall.getRefPixelX();
		// Holding UP for 400 ms should move the striker towards larger x.
		Phone.hold(Phone.UP, 400);
		assertTrue(canvas.cueBall.getRefPixelX() > x);
		x = canvas.cueBall.getRefPixelX();
		// A press held for 300 ms and released 15 pixels to the right drags the striker there, to
		// within 1 pixel.
		Phone.display().pointerPressed(x + 15, canvas.cueBall.getRefPixelY());
		Thread.sleep(300);
		Phone.display().pointerReleased(x + 15, canvas.cueBall.getRefPixelY());
		Phone.settle();
		assertEquals(x + 15, canvas.cueBall.getRefPixelX(), 1);
		Phone.hold(Phone.LEFT, 400); // aim away from the pieces
		assertTrue(canvas.cueBall.angle > 90);
		assertTrue(canvas.keyAiming);

		float[] before = new float[canvas.balls.length];
		for (int i = 0; i < before.length; i++) {
			// Packs each piece's x and y into one number, so a single comparison per piece shows
			// whether it moved.
			before[i] = canvas.balls[i].position.x + 1000 * canvas.balls[i].position.y;
		}
		// A short FIRE hold strikes, which clears readyToShoot.
		Phone.hold(Phone.FIRE, 100);
		assertFalse(canvas.readyToShoot);

		// the computer's turn: it places the striker, aims and strikes
		awaitTurn(1);
		final ComputerPlayer computer = (ComputerPlayer) canvas.players[1];
		Phone.await(new Phone.Condition() {
			public boolean holds() {
				return !computer.turnActive && canvas.cueBall.isMoving();
			}
		});
		// The computer either aimed away from 90 or placed the striker away from its startX.
		assertTrue(canvas.cueBall.angle != 90 || canvas.cueBall.getRefPixelX() != (int) computer.startX);
		awaitTurn(0);
		int moved = 0;
		for (int i = 0; i < before.length; i++) {
			if (before[i] != canvas.balls[i].position.x + 1000 * canvas.balls[i].position.y) {
				moved++;
			}
		}
		assertTrue(moved > 0);
	}

	@Test
	public void c_helpFromTheGameMenuReturnsToTheRunningBoard() throws Exception {
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.FIRE); // Help
		Phone.awaitScreen(HelpScreen.class);
		Phone.key(Phone.RIGHT_SOFT);
		awaitBoard();
	}

	@Test
	public void c_theComputersTurnCompletesWithAPieceTouchingItsStriker() throws Exception {
		awaitTurn(0);
		Phone.hold(Phone.LEFT, 400);
		Phone.hold(Phone.FIRE, 100);
		awaitTurn(1);
		// Sets the piece's centre one pixel closer to the striker than their two sizes added
		// together; the test passes if the turn still comes back to player 0 in time.
		PhysicsSprite piece = canvas.balls[0]; // on the computer's base line, beside its striker
		piece.position.set(canvas.cueBall.getRefPixelX() + canvas.cueBall.size + piece.size - 1, canvas.cueBall.getRefPixelY());
		piece.setRefPixelPosition((int) piece.position.x, (int) piece.position.y);
		awaitTurn(0);
	}

	@Test
	public void d_aSavedGameIsResumedWithItsScoresAndPieces() throws Exception {
		awaitTurn(0);
		// These changes exist only on the board, so seeing them again after the resume shows they
		// went through the save.
		canvas.players[1].points = 2500;
		canvas.balls[5].hide();
		canvas.cachedPocketed[5] = true;
		int x = (int) canvas.cachedPositions[3].x;
		int y = (int) canvas.cachedPositions[3].y;
		Phone.key(Phone.LEFT_SOFT);
		// One DOWN from the first item of the game menu selects Save Game.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // Save Game
		Phone.awaitScreen(MainMenu.class);
		MainMenu menu = (MainMenu) Phone.screen();
		assertSame(menu.savedGameButton, menu.items[0]);

		// Zeroed, so the 2500 seen after the resume can only come from the save.
		canvas.players[1].points = 0;
		Phone.key(Phone.FIRE); // SAVED GAME
		awaitBoard();
		assertEquals(2500, canvas.players[1].points);
		assertEquals("Ann", canvas.players[0].name);
		assertTrue(canvas.balls[5].stopped);
		assertEquals(x, canvas.balls[3].getRefPixelX());
		assertEquals(y, canvas.balls[3].getRefPixelY());
		// Resuming uses up the save, so the saved-game button is no longer the first item.
		assertNotSame(menu.savedGameButton, menu.items[0]);
	}

	@Test
	public void e_exitAsksThenOffersToSave() throws Exception {
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // Exit
		// Exit first shows a dialog of type 2; answering Yes replaces it with one of type 3.
		assertEquals(2, ((DialogScreen) canvas.dialogStack.peek()).type);
		Phone.key(Phone.LEFT_SOFT); // Yes
		assertEquals(3, ((DialogScreen) canvas.dialogStack.peek()).type);
		Phone.key(Phone.RIGHT_SOFT); // don't save
		Phone.awaitScreen(MainMenu.class);
		assertFalse(canvas.running);
		// Declining to save leaves no save, since the one from the d_ test was already used up.
		assertFalse(GameConfig.getSaveGameStore().hasSavedGame());
	}
}
