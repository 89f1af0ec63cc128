package unnamed;

import static org.junit.Assert.*;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A Bluetooth game hosted by this phone on BlueCove's emulated radio; the other phone is a plain L2CAP device
 * (Radio) that joins it: the name form, the dashboard, NEW GAME, a join request, moves both ways, Kickout,
 * Terminate and Back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothHostTest {

	static CaromCanvas canvas;
	/**
	 * Found in c_ and reused by d_ to join the same waiting game again.
	 */
	static String url;

	@BeforeClass
	public static void startPhone() throws Exception {
		Radio.start();
		Phone.startAtMainMenu("target/carrom.jad");
		canvas = GameConfig.midlet.playCanvas;
	}

	@AfterClass
	public static void stopRadio() {
		Radio.server.destroy();
	}

	/** BLUETOOTH GAME from the main menu, then the name typed and Login pressed. */
	static LoginScreen bluetoothGame(String name) throws Exception {
		MainMenu menu = (MainMenu) Phone.screen();
		while (menu.items[menu.selectedIndex] != menu.bluetoothButton) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		return login(name);
	}

	static LoginScreen login(String name) throws Exception {
		Phone.awaitScreen(LoginScreen.class);
		LoginScreen login = (LoginScreen) Phone.screen();
		login.fields[0].setText(name);
		// Moves focus to the last item, the Login button.
		while (login.selectedIndex != login.items.length - 1) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE); // Login
		return login;
	}

	static String help() throws Exception {
		Phone.key(Phone.LEFT_SOFT);
		Phone.awaitScreen(HelpScreen.class);
		// Reads the help screen's private static helpLines by reflection.
		String text = String.join(" ", (String[]) Radio.field(HelpScreen.class, null, "helpLines"));
		Phone.key(Phone.RIGHT_SOFT);
		return text;
	}

	/** NEW GAME on the dashboard: the game's name, Play; the phone then waits for players. */
	static void newGame(String name) throws Exception {
		Phone.key(Phone.FIRE); // NEW GAME, the first entry
		Phone.awaitScreen(NewGameScreen.class);
		NewGameScreen form = (NewGameScreen) Phone.screen();
		form.nameField.setText(name);
		// Tapped 5 pixels inside the button's top-left corner.
		Phone.tap(form.playButton.getX() + 5, form.playButton.getY() + 5);
	}

	/** The other phone connects, asks for the games, and asks to join; this phone asks its player. */
	static String joinRequest(String url) throws Exception {
		Radio.join(url);
		Radio.send("GETAVAILABLEGAMES=Bob");
		String games = Radio.receive("GETAVAILABLEGAMES");
		Radio.send("JOINGAME=0|Bob|");
		Phone.awaitScreen(TwoButtonDialog.class);
		assertEquals("Another player Bob wants to join game", String.join(" ", ((TwoButtonDialog) Phone.screen()).lines).trim());
		return games;
	}

	/** A new game, found by the other phone, which asks to join it, and accepted. */
	static void acceptedGame() throws Exception {
		newGame("Duel");
		Radio.splash();
		joinRequest(Radio.search());
		Phone.key(Phone.LEFT_SOFT); // Accept
		awaitBoard();
	}

	static void awaitBoard() throws Exception {
		Phone.await(() -> Phone.display().getCurrent() == canvas && canvas.running);
		Phone.settle();
	}

	@Test
	public void a_theNameIsAskedForThenTheDashboardAndItsHelp() throws Exception {
		LoginScreen login = bluetoothGame("");
		assertEquals("Please enter Username!", Phone.text(login.messageBox));
		Phone.key(Phone.FIRE);
		assertTrue(help().contains("Please provide a user name for playing a Bluetooth game."));
		login("Ann");
		Phone.awaitScreen(MultiPlayerMenu.class);
		MultiPlayerMenu dashboard = (MultiPlayerMenu) Phone.screen();
		assertEquals(2, dashboard.menuItems.length);
		assertEquals("NEW GAME", dashboard.menuItems[0].text);
		assertEquals("AVAILABLE GAMES", dashboard.menuItems[1].text);
		String text = help();
		assertTrue(text.contains("New Bluetooth Game:"));
		assertTrue(text.contains("Available Games:"));
		Phone.awaitScreen(MultiPlayerMenu.class);
	}

	@Test
	public void b_newGameChecksTheNameWaitsAndBackStopsListening() throws Exception {
		newGame("");
		NewGameScreen form = (NewGameScreen) Phone.screen();
		assertEquals("Please enter game name!", Phone.text(form.popup));
		Phone.key(Phone.FIRE);
		form.nameField.setText("Du el");
		Phone.tap(form.playButton.getX() + 5, form.playButton.getY() + 5);
		assertEquals("spaces are not allowed!", Phone.text(form.popup));
		Phone.key(Phone.FIRE);

		form.nameField.setText("Duel");
		Phone.tap(form.playButton.getX() + 5, form.playButton.getY() + 5);
		assertTrue(Radio.splash().startsWith("You should now wait for some other players to join the game."));
		// Back must take the phone out of discovery, so a later search finds nothing.
		Phone.await(() -> LocalDevice.getLocalDevice().getDiscoverable() == DiscoveryAgent.GIAC);
		Phone.key(Phone.RIGHT_SOFT); // Back
		Phone.awaitScreen(NewGameScreen.class);
		assertEquals(DiscoveryAgent.NOT_DISCOVERABLE, LocalDevice.getLocalDevice().getDiscoverable());
		assertNull(Radio.search());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MultiPlayerMenu.class);
	}

	@Test
	public void c_theGameIsListedAndARejectedPlayerIsToldSo() throws Exception {
		newGame("Duel");
		Radio.splash();
		url = Radio.search();
		String games = joinRequest(url);
		// The pattern accepts any creation time, because the game's date changes on every run.
		assertTrue(games, games.matches("GETAVAILABLEGAMES 1 0 Duel Ann 1 \\w{3}\\.\\w{3}\\.\\d\\d\\.[\\d:]{8}\\.\\S+\\.\\d{4}\\. 1 Ann 3 Y "));
		Phone.key(Phone.RIGHT_SOFT); // Reject
		assertEquals("GAMENOTALLOWED 0|Ann|Bob|", Radio.receive("GAMENOTALLOWED"));
		assertTrue(Radio.splash().startsWith("You should now wait"));
	}

	@Test
	public void d_acceptedBothPlayMovesTurnsAndScoresPass() throws Exception {
		// After the refusal the game still waits, so the same url is joined again.
		joinRequest(url);
		Phone.key(Phone.LEFT_SOFT); // Accept
		assertEquals("GAMEALLOWED 0|0|3|Ann|2|Bob|", Radio.receive("GAMEALLOWED"));
		awaitBoard();
		assertEquals("Bob", canvas.players[1].name);
		assertEquals(0, canvas.currentTurn);
		// this phone's base line is at the bottom of the board
		assertTrue(canvas.cueBall.getRefPixelY() > canvas.boardTop + canvas.tableImage.getHeight() * 3 / 4);

		Phone.hold(Phone.UP, 300);
		Phone.hold(Phone.FIRE, 100);
		// The first message carries the move; its length only shows that it has content.
		assertTrue(Radio.receive("POSTMOVES 0|Ann|M").length() > 20);
		String turn;
		// Moves may come in several messages; reading goes on until one holds the turn record.
		do {
			turn = Radio.receive("POSTMOVES 0|Ann|");
		} while (turn.indexOf(Radio.END + "T") < 0);
		// The character after END and "T" is the index of whoever plays next.
		assertEquals(1, turn.charAt(turn.indexOf(Radio.END + "T") + 2)); // Bob's turn
		Phone.await(() -> canvas.currentTurn == 1);

		// Bob moves piece 1 to (30, 20) of his board, scores 2000 and hands the turn back
		Radio.send("POSTMOVES=0|Bob|M" + (char) 1 + (char) 0 + (char) 30 + (char) 20 + Radio.END
				+ "T" + (char) 0 + (char) 0 + (char) 0 + (char) 0 + (char) 0 + (char) 0 + (char) 4 + (char) 0 + (char) 0
				+ (char) 1 + (char) 0 + Radio.END);
		Phone.await(() -> canvas.currentTurn == 0 && canvas.players[1].points == 2000);
		// The received (30, 20) shows as (70, 80): 100 - 30 = 70 and 100 - 20 = 80.
		assertEquals(70, canvas.balls[1].getColumn()); // seen from the other side of the board
		assertEquals(80, canvas.balls[1].getRow());
		assertEquals("Your turn", Phone.text((DialogScreen) canvas.dialogStack.peek()));
	}

	@Test
	public void e_kickoutEndsTheGameOnBoth() throws Exception {
		// Dismisses the "Your turn" message first.
		Phone.key(Phone.FIRE); // the turn's message
		kickBob();
	}

	/** Kickout from the board's menu, Bob chosen: the game and its link end on both phones. */
	static void kickBob() throws Exception {
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // Kickout
		Phone.awaitScreen(KickOutMenu.class);
		Phone.key(Phone.FIRE); // Bob
		assertEquals("KICKOUTRESPONSE 0|Bob|", Radio.receive("KICKOUTRESPONSE"));
		Phone.awaitScreen(MultiPlayerMenu.class);
		assertFalse(canvas.running);
		assertEquals(0, BluetoothServer.connections.size()); // the ended game's link is no longer read
	}

	@Test
	public void f_backFromTheDashboardStopsTheServer() throws Exception {
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MainMenu.class);
		assertEquals(DiscoveryAgent.NOT_DISCOVERABLE, LocalDevice.getLocalDevice().getDiscoverable());
		assertEquals(0, BluetoothServer.connections.size());
		// With the server stopped, a search finds no game.
		assertNull(Radio.search());
	}

	@Test
	public void g_terminateEndsTheGameOnBoth() throws Exception {
		bluetoothGame("Ann");
		Phone.awaitScreen(MultiPlayerMenu.class);
		acceptedGame();
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // Terminate
		assertEquals("GAMECLOSED Ann|0|", Radio.receive("GAMECLOSED"));
		Phone.awaitScreen(MultiPlayerMenu.class);
		assertFalse(canvas.running);
	}

	@Test
	public void h_aKickoutBeforeAnyMoveEndsTheGameToo() throws Exception {
		acceptedGame();
		kickBob();
	}
}
