package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * This phone joins a Bluetooth game on BlueCove's emulated radio; the other phone is a plain L2CAP device (Radio)
 * that hosts it: AVAILABLE GAMES, the devices, the games and their details, Join, moves both ways, and the ends
 * of a game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothJoinTest {

	/**
	 * A canned list with a fixed date, so GameDetailsScreen's text can be compared exactly.
	 */
	static final String GAMES = "GETAVAILABLEGAMES 1 0 Duel Ann 1 Thu.Jan.01.12:00:00.UTC.2026. 1 Ann 3 Y ";
	/** Ann moves piece 1 to (30, 20) of her board, scores 1000 and hands the turn over. */
	static final String ANN_MOVES = "POSTMOVES 0|Ann|M" + (char) 1 + (char) 0 + (char) 30 + (char) 20 + Radio.END
			+ "T" + (char) 1 + (char) 2 + (char) 0 + (char) 0 + (char) 0 + (char) 0 + (char) 0 + (char) 0 + (char) 0
			+ (char) 0 + (char) 0 + Radio.END;
	static CaromCanvas canvas;

	@BeforeClass
	public static void startPhone() throws Exception {
		Radio.start();
		Phone.startAtMainMenu("target/carrom.jad");
		canvas = GameConfig.midlet.playCanvas;
		// Logs in as Bob once; every test starts and ends on the dashboard.
		BluetoothHostTest.bluetoothGame("Bob");
		Phone.awaitScreen(MultiPlayerMenu.class);
	}

	@AfterClass
	public static void stopRadio() {
		Radio.server.destroy();
	}

	/** AVAILABLE GAMES on the dashboard: the phone searches for devices. */
	static void availableGames() throws Exception {
		MultiPlayerMenu dashboard = (MultiPlayerMenu) Phone.screen();
		// Entry 1 is AVAILABLE GAMES.
		while (dashboard.selectedIndex != 1) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
	}

	/** Searches, chooses the other phone, gets its game and asks to join it; the other phone is asked. */
	static void join() throws Exception {
		availableGames();
		Phone.awaitScreen(BluetoothDevicesScreen.class);
		// Chooses the first device found.
		Phone.key(Phone.FIRE);
		assertEquals("GETAVAILABLEGAMES=Bob", Radio.receive("GETAVAILABLEGAMES"));
		Radio.sendFramed(GAMES);
		Phone.awaitScreen(AvailableGamesScreen.class);
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(GameDetailsScreen.class);
		Phone.key(Phone.FIRE); // Join Game
		assertEquals("JOINGAME=0|Bob|", Radio.receive("JOINGAME"));
	}

	static void accepted() throws Exception {
		join();
		Radio.sendFramed("GAMEALLOWED 0|0|3|Ann|2|Bob|");
		Phone.await(() -> Phone.display().getCurrent() == canvas && canvas.running);
		Phone.settle();
	}

	@Test
	public void a_withNoGameNearTheSearchSaysSo() throws Exception {
		availableGames();
		assertTrue(Radio.splash().startsWith("WAIT!!! Searching near by devices."));
		Phone.await(() -> Radio.splash().startsWith("Currently no active game available"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MultiPlayerMenu.class);
	}

	@Test
	public void b_theOtherPhoneItsGameAndDetailsAreListedAndARefusalIsShown() throws Exception {
		Radio.host();
		availableGames();
		Phone.awaitScreen(BluetoothDevicesScreen.class);
		BluetoothDevicesScreen devices = (BluetoothDevicesScreen) Phone.screen();
		// The name is asked for on the radio's side, where the emulated other phone runs.
		String peerName = (String) Radio.peer(() -> javax.bluetooth.LocalDevice.getLocalDevice().getFriendlyName());
		assertEquals(peerName, ((HelpButton) devices.deviceItems.elementAt(0)).text);
		Phone.key(Phone.FIRE);
		assertEquals("GETAVAILABLEGAMES=Bob", Radio.receive("GETAVAILABLEGAMES"));
		Radio.sendFramed(GAMES);
		Phone.awaitScreen(AvailableGamesScreen.class);
		// The entry reads game id, name, and players present out of the maximum.
		assertEquals("0-Duel (1/2)", ((HelpButton) ((AvailableGamesScreen) Phone.screen()).gameButtons.elementAt(0)).text);
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(GameDetailsScreen.class);
		assertEquals("[Duel, Ann, Thu.Jan.01.12:00:00.UTC.2026., Ann, WHITE]",
				Radio.field(GameDetailsScreen.class, Phone.screen(), "details").toString());
		Phone.key(Phone.FIRE); // Join Game
		assertTrue(Radio.splash().startsWith("You should now wait for the permission of the game owner."));
		assertEquals("JOINGAME=0|Bob|", Radio.receive("JOINGAME"));

		Radio.sendFramed("GAMENOTALLOWED 0|Ann|Bob|");
		Phone.await(() -> Radio.splash().startsWith("OOPS!!! You can not join this game"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MultiPlayerMenu.class);
	}

	@Test
	public void c_acceptedMovesTurnsAndScoresPassAndAKickIsShown() throws Exception {
		accepted();
		assertEquals("Ann", canvas.players[0].name);
		assertEquals(1, canvas.localPlayerIndex());
		Radio.sendFramed(ANN_MOVES);
		Phone.await(() -> canvas.currentTurn == 1 && canvas.players[0].points == 1000);
		// The received (30, 20) shows as (70, 80): 100 - 30 = 70 and 100 - 20 = 80.
		assertEquals(70, canvas.balls[1].getColumn()); // seen from the other side of the board
		assertEquals(80, canvas.balls[1].getRow());
		assertEquals("Your turn", Phone.text((DialogScreen) canvas.dialogStack.peek()));
		// this phone's base line is at the bottom of the board
		assertTrue(canvas.cueBall.getRefPixelY() > canvas.boardTop + canvas.tableImage.getHeight() * 3 / 4);

		Phone.key(Phone.FIRE);
		Phone.hold(Phone.UP, 300);
		Phone.hold(Phone.FIRE, 100);
		assertTrue(Radio.receive("POSTMOVES=0|Bob|M").length() > 20);
		String turn;
		do {
			turn = Radio.receive("POSTMOVES=0|Bob|");
		} while (turn.indexOf(Radio.END + "T") < 0);
		int t = turn.indexOf(Radio.END + "T") + 2;
		assertEquals(0, turn.charAt(t)); // Ann's turn
		assertEquals(2, turn.charAt(t + 1)); // her 1000 points
		Phone.await(() -> canvas.currentTurn == 0);

		Radio.sendFramed("KICKOUTRESPONSE 0|Bob|");
		endedWith("You have been kicked out by the owner of the game.");
	}

	/** The game has ended with this message; Back returns to the dashboard. */
	static void endedWith(String message) throws Exception {
		assertEquals(message, Radio.splash());
		assertFalse(canvas.running);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MultiPlayerMenu.class);
	}

	@Test
	public void c_thenASecondGameIsListedAndJoined() throws Exception {
		Radio.sent = 0; // the host numbers the messages of a new game's link anew
		accepted();
	}

	@Test
	public void c_thenAfterOneMoveEachTerminateIsShownThoughTheLinkCloses() throws Exception {
		Radio.sendFramed(ANN_MOVES);
		Phone.await(() -> canvas.currentTurn == 1);
		Phone.key(Phone.FIRE);
		Phone.hold(Phone.UP, 300);
		Phone.hold(Phone.FIRE, 100);
		Phone.await(() -> canvas.currentTurn == 0);
		Radio.sendFramed("GAMECLOSED Ann|0|");
		Phone.await(() -> Radio.splash().equals("This game has been terminated."));
		// The link closes only after the game has ended; the terminated message must stay.
		linkClosed();
		endedWith("This game has been terminated.");
	}

	/** The other phone's end of the link closes, as when it is switched off; an ended game does not report it. */
	static void linkClosed() throws Exception {
		Radio.link.close();
		// Gives the phone time to notice the closed link.
		Thread.sleep(3000);
	}

	@Test
	public void d_aTerminatedGameEndsWithItsMessage() throws Exception {
		accepted();
		Radio.sendFramed("GAMECLOSED Ann|0|");
		endedWith("This game has been terminated.");
	}

	@Test
	public void e_leaveEndsTheGameOnBoth() throws Exception {
		accepted();
		Phone.await(() -> !canvas.dialogStack.isEmpty());
		assertEquals("Ann's turn", Phone.text((DialogScreen) canvas.dialogStack.peek()));
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // Leave
		assertEquals("USERLEFT=Bob|0|", Radio.receive("USERLEFT"));
		Phone.awaitScreen(MultiPlayerMenu.class);
		assertFalse(canvas.running);
	}

	@Test
	public void e_thenTheClosedLinkIsNotReported() throws Exception {
		linkClosed();
		assertTrue(Phone.screen() instanceof MultiPlayerMenu);
	}

	@Test
	public void e_thenWaitsWithAGameOfItsOwnAndJoinsAgainAndItsMoveGoesOut() throws Exception {
		// Back to NEW GAME, entry 0.
		while (Phone.screen().selectedIndex != 0) {
			Phone.key(Phone.UP);
		}
		BluetoothHostTest.newGame("Duel"); // this phone hosts a game for a while
		Radio.splash();
		Phone.key(Phone.RIGHT_SOFT); // Back
		Phone.awaitScreen(NewGameScreen.class);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MultiPlayerMenu.class);
		Radio.sent = 0;
		accepted();
		Radio.sendFramed(ANN_MOVES);
		Phone.await(() -> canvas.currentTurn == 1);
		Phone.key(Phone.FIRE);
		Phone.hold(Phone.UP, 300);
		Phone.hold(Phone.FIRE, 100);
		assertTrue(Radio.receive("POSTMOVES=0|Bob|M").length() > 20);
		Radio.sendFramed("GAMECLOSED Ann|0|");
		endedWith("This game has been terminated.");
	}

	@Test
	public void f_backFromTheDashboardStopsTheLink() throws Exception {
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MainMenu.class);
		// Back must stop the search and drop the current device's link.
		assertTrue(BluetoothConnector.getInstance().stopped);
		assertNull(BluetoothConnector.getInstance().currentDevice.connection);
	}
}
