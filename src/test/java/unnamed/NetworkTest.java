package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Network games through the game server's stand-in (stubs/CarromServer.java): the phone is one
 * player, plain requests to the stand-in are the other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {

	/**
	 * Started once on a free port with the shared data folder, and destroyed after all tests.
	 */
	static Process server;
	/**
	 * The MIDlet's board canvas; every game in these tests is played on this same object.
	 */
	static CaromCanvas canvas;

	@BeforeClass
	public static void startPhone() throws Exception {
		server = ContentTest.standIn(ContentTest.freePort(), "stubs/data");
		Phone.startAtMainMenu(Phone.jadWith("Carrom-Server: http://localhost:" + ContentTest.port));
		canvas = GameConfig.midlet.playCanvas;
		ask("REGISTERUSER=bob|secret|5551234|bob%40example.com");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void a_registersAfterEachWrongFieldIsNamed() throws Exception {
		ContentTest.mainMenu(1); // I AM A NEW PLAYER
		RegistrationScreen form = (RegistrationScreen) ContentTest.awaitScreen(RegistrationScreen.class);
		// Each call fills all five fields and sends the form. The message names the check that
		// failed, and null means the form was accepted.
		assertEquals("Please enter Username!", register(form, "", "ann@example.com", "pw", "pw", "5551234"));
		assertEquals("Passwords do not match!", register(form, "ann", "ann@example.com", "pw", "px", "5551234"));
		assertEquals("invalid email address!", register(form, "ann", "ann.example@com", "pw", "pw", "5551234"));
		assertEquals("Spaces not Allowed in Username field", register(form, "an n", "ann@example.com", "pw", "pw", "5551234"));
		assertEquals("invalid Phone No.!", register(form, "ann", "ann@example.com", "pw", "pw", "0000123"));
		assertNull(register(form, "ann", "ann@example.com", "pw", "pw", "5551234"));
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		logout();

		ContentTest.mainMenu(1);
		ContentTest.awaitScreen(RegistrationScreen.class);
		// bob already exists, so the server refuses this registration and the splash says so; b_
		// starts on that splash.
		register(form, "bob", "bob@example.com", "pw", "pw", "5551234");
		Phone.await(() -> splashText().startsWith("User name already exists"));
	}

	@Test
	public void b_logsInWithTheRightPasswordOnlyAndBackLogsOut() throws Exception {
		Phone.key(Phone.RIGHT_SOFT); // back to the form
		ContentTest.awaitScreen(RegistrationScreen.class);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.screen() instanceof MainMenu);
		assertEquals("LOGINRESPONSE|1|ann|", ask("LOGINPLAYER=ann|pw|")); // the other's login does not end the phone's
		login("ann", "wrong");
		LoginScreen form = (LoginScreen) Phone.screen();
		Phone.await(() -> form.messageBox.visible);
		assertEquals("Login failed! Please check your user name and password.", Phone.text(form.messageBox));
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT_SOFT);
		login("bob", "secret");
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		assertEquals("", ask("CHECKINBOX=bob|0"));
		logout();
		Phone.await(() -> ask("CHECKINBOX=bob|0").equals("SESSIONEXPIRE"));
		ask("LOGINPLAYER=bob|secret|");
	}

	@Test
	public void c_aNewGameIsJoinedAfterARejectAndMovesGoBothWays() throws Exception {
		login("ann", "pw");
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		String id = newGame("g1");
		// The new game shows in the list with its id, its name and ann as its owner.
		assertTrue(ask("GETAVAILABLEGAMES=bob").contains("|" + id + "|g1|ann|1|"));
		ask("JOINGAME=" + id + "|bob");
		TwoButtonDialog request = (TwoButtonDialog) ContentTest.awaitScreen(TwoButtonDialog.class);
		assertEquals("Another player bob wants to join game", String.join(" ", request.lines).trim());
		Phone.key(Phone.RIGHT_SOFT); // Reject
		// Every message to bob ends with ####, which separates the messages in a reply.
		assertEquals("GAMENOTALLOWED|" + id + "|ann|bob|####", awaitInbox("bob"));
		ask("JOINGAME=" + id + "|bob");
		ContentTest.awaitScreen(TwoButtonDialog.class);
		Phone.key(Phone.LEFT_SOFT); // Accept
		assertEquals("GAMEALLOWED|" + id + "|0|2|ann|3|bob|####", awaitInbox("bob"));
		awaitBoard();
		assertEquals("bob", canvas.players[1].name);
		assertEquals(0, canvas.currentTurn); // the owner breaks

		// The strike can start only once the cue piece shows frame 1 or a dialog such as "Your
		// turn" is up, which FIRE then dismisses.
		Phone.await(() -> canvas.cueBall.getFrame() == 1 || !canvas.dialogStack.isEmpty());
		if (!canvas.dialogStack.isEmpty()) {
			Phone.key(Phone.FIRE); // "Your turn"
		}
		Phone.hold(Phone.LEFT, 400); // aim away from the pieces
		Phone.hold(Phone.FIRE, 100);
		// lastTurn skips bob's messages until it meets a POSTMOVES from ann for this game.
		byte[] turn = lastTurn(id, "bob");
		assertEquals(1, turn[1]); // bob's turn
		assertEquals(1, canvas.currentTurn);
		// The turn record holds points divided by 500, so ann's points must be exactly 500 times
		// that byte.
		assertEquals(canvas.players[0].points, turn[2] * 500);

		// bob moves piece 3 to the middle and passes the turn back with 1000 points for him, while Exit asks
		boardMenu(4); // Exit
		// In the layout lastTurn reads, this is a moves record for piece 3, not pocketed, at
		// column 50 and row 50, closed by 127. It is followed by a turn record that gives the turn
		// to player 0, copies ann's points byte back unchanged and sets bob's byte to 2, which is
		// 2 × 500 = 1000 points.
		byte[] moves = { 77, 3, 0, 50, 50, 127, 84, 0, turn[2], 0, 0, 0, 0, 2, 0, 0, 0, 0, 127 };
		ask("POSTMOVES=" + id + "|bob|" + new String(moves, "ISO-8859-1"));
		Phone.await(() -> canvas.dialogStack.size() == 2); // "Your turn" waits below the question
		assertEquals(7, ((DialogScreen) canvas.dialogStack.elementAt(0)).type);
		assertEquals(2, ((DialogScreen) canvas.dialogStack.peek()).type);
		Phone.key(Phone.RIGHT_SOFT); // No
		assertEquals(0, canvas.currentTurn);
		assertEquals(1000, canvas.players[1].points);
		// Column and row 50 put piece 3 at the middle: the board's left edge, plus one cell width,
		// plus half the table image's width, within 1 pixel.
		assertEquals(canvas.boardLeft + canvas.board.getCellWidth() + canvas.tableImage.getWidth() / 2, canvas.balls[3].getRefPixelX(), 1);
	}

	@Test
	public void d_aSavedGameIsResumedByItsOwnerAndJoinedAgain() throws Exception {
		// The game still on the board from c_.
		String id = TurnManager.getGameId();
		boardMenu(1); // Save Game
		Phone.await(() -> splashText().startsWith("This game has been saved at the server."));
		// bob gets the pause first and then the save, in that order.
		assertEquals("GAMEPAUSED|" + id + "|####", awaitInbox("bob"));
		assertEquals("PROCESSGAMESAVE|" + id + "|####", awaitInbox("bob"));
		Phone.key(Phone.RIGHT_SOFT);
		ContentTest.awaitScreen(MultiPlayerMenu.class);

		choose(0); // MY GAMES
		GameListScreen games = (GameListScreen) ContentTest.awaitScreen(GameListScreen.class);
		assertEquals(GameListScreen.myGamesTitle(), games.title);
		// The saved game is listed first, with status 3.
		assertEquals(3, ((LobbyEntry) games.items[0]).info.status);
		Phone.key(Phone.FIRE);
		GameDetailsScreen details = (GameDetailsScreen) ContentTest.awaitScreen(GameDetailsScreen.class);
		assertEquals("Resume Game", details.joinButton.text);
		// The points are cleared before resuming, so the 1000 afterwards can only come from the
		// game saved at the server.
		canvas.players[1].points = 0;
		Phone.key(Phone.FIRE);
		awaitBoard();
		assertEquals(1000, canvas.players[1].points);
		assertEquals(0, canvas.currentTurn);

		assertTrue(ask("MYGAMES=bob").startsWith("MYGAMES|1|-|ann|" + id + "|g1|4|"));
		assertTrue(ask("UPDATEGAMESTATUS=" + id + "|ann|4|").startsWith("JOINARESUMEDGAME|" + id + "|ann|2|ann|2|Y|0|"));
		ask("GAMECLOSED=bob|" + id + "|"); // late, from bob's board that took the save for the game's end
		Phone.await(() -> canvas.cueBall.getFrame() == 1 || !canvas.dialogStack.isEmpty());
		if (!canvas.dialogStack.isEmpty()) {
			Phone.key(Phone.FIRE); // "Your turn"
		}
		Phone.hold(Phone.LEFT, 400);
		Phone.hold(Phone.FIRE, 100);
		byte[] turn = lastTurn(id, "bob");
		assertEquals(1, turn[1]);
		byte[] moves = { 77, 3, 0, 50, 50, 127, 84, 0, turn[2], 0, 0, 0, 0, 2, 0, 0, 0, 0, 127 };
		ask("POSTMOVES=" + id + "|bob|" + new String(moves, "ISO-8859-1"));
		// bob's move, sent after the late GAMECLOSED, still hands the turn back, so that close did
		// not end the game.
		Phone.await(() -> canvas.currentTurn == 0); // after the GAMECLOSED, the game goes on
		assertTrue(canvas.running);
	}

	@Test
	public void e_theOwnerKicksTheOtherOut() throws Exception {
		String id = TurnManager.getGameId();
		boardMenu(2); // Kickout
		KickOutMenu kick = (KickOutMenu) ContentTest.awaitScreen(KickOutMenu.class);
		// bob is the only other player and is listed first; FIRE kicks him out and the phone
		// leaves the board.
		assertEquals("bob", ((HelpButton) kick.items[0]).text);
		Phone.key(Phone.FIRE);
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		assertFalse(canvas.running);
		// One inbox reply can hold several messages, so only its end is checked.
		assertTrue(awaitInbox("bob").endsWith("KICKOUTRESPONSE|" + id + "|bob|####"));
	}

	@Test
	public void f_aGameDrawnOnTheStrikeEndsOnBothBoards() throws Exception {
		String id = hostGameWithBob("gd");
		Phone.await(() -> canvas.cueBall.getFrame() == 1 || !canvas.dialogStack.isEmpty());
		if (!canvas.dialogStack.isEmpty()) {
			Phone.key(Phone.FIRE); // "Your turn"
		}
		canvas.players[0].points = 25000; // both past 21000 after ann's strike
		canvas.players[1].points = 21000;
		Phone.hold(Phone.LEFT, 400);
		Phone.hold(Phone.FIRE, 100);
		Phone.await(() -> splashText().equals("The game is drawn"));
		assertFalse(canvas.running);
		String message;
		// The moves from ann's strike come first; the loop skips every POSTMOVES and keeps the
		// first other message.
		while ((message = awaitInbox("bob")).startsWith("POSTMOVES")) {
		}
		assertEquals("GAMECLOSED|" + id + "|####", message); // which tells bob's board the game is over
		Phone.key(Phone.RIGHT_SOFT);
	}

	@Test
	public void f_theOwnerTerminatesAndIsToldWhenTheOtherLeaves() throws Exception {
		// Two games in turn: in g2 the owner ends the game, and in g3 bob leaves, after which the
		// owner's board closes it.
		String id = hostGameWithBob("g2");
		boardMenu(3); // Terminate
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		assertTrue(awaitInbox("bob").endsWith("GAMECLOSED|" + id + "|####"));

		id = hostGameWithBob("g3");
		ask("USERLEFT=bob|" + id + "|");
		Phone.await(() -> splashText().equals("bob has left the game."));
		assertFalse(canvas.running);
		assertTrue(awaitInbox("bob").endsWith("GAMECLOSED|" + id + "|####")); // the owner's board closes the game
		Phone.key(Phone.RIGHT_SOFT);
	}

	@Test
	public void g_joinsFromTheAvailableGamesAfterARejectThenLeaves() throws Exception {
		// bob opens this game himself, and its id is the second field of the reply.
		String id = ask("REQUESTNEWGAME=bob|g4|3").split("\\|")[1];
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		choose(2); // AVAILABLE GAMES
		AvailableGamesScreen list = (AvailableGamesScreen) ContentTest.awaitScreen(AvailableGamesScreen.class);
		Phone.key(Phone.UP); // the newest, last
		// The entry shows the id, the name and 1 of 2 players.
		assertEquals(id + "-g4 (1/2)", ((HelpButton) list.items[list.selectedIndex]).text);
		Phone.key(Phone.FIRE);
		GameDetailsScreen details = (GameDetailsScreen) ContentTest.awaitScreen(GameDetailsScreen.class);
		assertEquals("Join Game", details.joinButton.text);
		Phone.key(Phone.FIRE);
		Phone.await(() -> splashText().startsWith("You should now wait for the permission"));
		assertEquals("JOINGAME|" + id + "|ann|####", awaitInbox("bob"));
		// bob first refuses ann; joinBobsGame then lets her in.
		ask("GAMENOTALLOWED=" + id + "|bob|ann");
		Phone.await(() -> splashText().startsWith("OOPS!!! You can not join this game"));
		Phone.key(Phone.RIGHT_SOFT);

		joinBobsGame(id);
		assertEquals(0, canvas.currentTurn); // bob's, the owner's
		// ann is player 1 in bob's game, so the first turn, 0, belongs to bob.
		assertEquals(1, canvas.localPlayerIndex());
		boardMenu(1); // Leave
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		assertEquals("USERLEFT|ann|" + id + "|####", awaitInbox("bob"));
	}

	@Test
	public void h_aMoveMadeBeforeTheJoinersFirstPollReachesIt() throws Exception {
		String id = ask("REQUESTNEWGAME=bob|g5|3").split("\\|")[1];
		byte[] moves = { 77, 3, 0, 50, 50, 127, 84, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 127 }; // bob breaks: ann's turn
		// The POSTMOVES is sent right after GAMEALLOWED and before the phone shows the board, so
		// the phone has to pick it up on its first poll.
		joinBobsGame(id, "POSTMOVES=" + id + "|bob|" + new String(moves, "ISO-8859-1"));
		Phone.await(() -> canvas.currentTurn == 1);
		// bob's points byte 2 gives 2 × 500 = 1000.
		assertEquals(1000, canvas.players[0].points);
		boardMenu(1); // Leave
		assertEquals("USERLEFT|ann|" + id + "|####", awaitInbox("bob"));
	}

	@Test
	public void h_anotherGamesEndDoesNotEndTheWaitForPlayers() throws Exception {
		String left = TurnManager.getGameId(); // the game ann left, which bob's board closes only now
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		String id = newGame("g9");
		ask("GAMECLOSED=bob|" + left + "|");
		ask("JOINGAME=" + id + "|bob");
		ContentTest.awaitScreen(TwoButtonDialog.class); // after the other game's end, as the inbox is read in order
		// The wait screen still asks the player to wait after the other game's GAMECLOSED, so that
		// close did not end this wait.
		assertTrue(String.join(" ", (String[]) ContentTest.field(SplashScreen.getInstance(), "lines")).trim().startsWith("You should now wait"));
		Phone.key(Phone.LEFT_SOFT); // Accept
		// Takes bob's GAMEALLOWED out of the inbox so that the later check starts after it.
		awaitInbox("bob");
		awaitBoard();
		boardMenu(3); // Terminate
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		assertTrue(awaitInbox("bob").endsWith("GAMECLOSED|" + id + "|####"));
	}

	@Test
	public void h_isKickedOutOrToldOfTheEndByTheOwner() throws Exception {
		String id = ask("REQUESTNEWGAME=bob|g5|3").split("\\|")[1];
		joinBobsGame(id);
		// Two games: bob kicks ann out of g5, then closes g6, and each time the phone leaves the
		// board and says why.
		ask("KICKOUT=" + id + "|ann|");
		Phone.await(() -> splashText().equals("You have been kicked out by the owner of the game."));
		assertFalse(canvas.running);
		Phone.key(Phone.RIGHT_SOFT);

		id = ask("REQUESTNEWGAME=bob|g6|3").split("\\|")[1];
		joinBobsGame(id);
		ask("GAMECLOSED=bob|" + id + "|");
		Phone.await(() -> splashText().equals("This game has been terminated."));
		assertFalse(canvas.running);
		Phone.key(Phone.RIGHT_SOFT);
	}

	@Test
	public void i_aGameWonIsListedWithItsWinnerAmongTheClosedGames() throws Exception {
		String other = ask("REQUESTNEWGAME=bob|g7|3").split("\\|")[1]; // a game of others, listed too
		ask("REGISTERUSER=cy|pw|5551234|cy%40example.com");
		// cy is let into bob's g7 and bob wins it, so the closed list holds that game as well as
		// g8.
		ask("GAMEALLOWED=" + other + "|bob|3|cy|2");
		ask("PLAYERWON=" + other + "|bob|4000|1");
		String id = ask("REQUESTNEWGAME=bob|g8|3").split("\\|")[1];
		joinBobsGame(id);
		ask("PLAYERWON=" + id + "|bob|4000|1");
		Phone.await(() -> splashText().startsWith("bob has won the game!"));
		Phone.key(Phone.RIGHT_SOFT);
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		choose(3); // CLOSED GAMES
		GameListScreen games = (GameListScreen) ContentTest.awaitScreen(GameListScreen.class);
		assertEquals(GameListScreen.closedGamesTitle(), games.title);
		assertEquals(2, games.items.length);
		Phone.key(Phone.FIRE);
		GameDetailsScreen details = (GameDetailsScreen) ContentTest.awaitScreen(GameDetailsScreen.class);
		// The fifth detail is expected to read WHITE, and a closed game offers no join button.
		assertEquals("WHITE", ((java.util.Vector) ContentTest.field(details, "details")).elementAt(4));
		assertNull(details.joinButton);
		Phone.key(Phone.RIGHT_SOFT);
	}

	@Test
	public void j_aSessionTheServerEndedAsksToLogInAgain() throws Exception {
		ContentTest.awaitScreen(GameListScreen.class);
		ask("LOGOUT=ann|");
		Phone.await(() -> splashText().equals("Your session has expired, please login again."));
		assertFalse(GameConfig.loggedIn);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.screen() instanceof MainMenu);
	}

	@Test
	public void k_withTheServerStoppedARequestSaysTheConnectionFailed() throws Exception {
		login("ann", "pw");
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		// waitFor makes sure the port is closed before the phone's next request.
		server.destroy();
		server.waitFor();
		choose(0); // MY GAMES: a request shorter than the names its retry compares it with
		Phone.await(() -> splashText().startsWith("Connection could not be established."));
		// A failed connection also logs the phone out.
		assertFalse(GameConfig.loggedIn);
	}

	// ---- the other player: plain requests to the stand-in ----

	static int[] inboxIndex = new int[1];

	/**
	 * The body goes out as ISO-8859-1, so each char below 256 becomes one byte, including the raw
	 * move bytes.
	 */
	static String ask(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + ContentTest.port + "/game/servlet/DispatchServlet").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("ISO-8859-1"));
		// Reading a header sends the request. A lastCommandIndex in the reply moves the index from
		// which the next CHECKINBOX reads.
		String index = c.getHeaderField("lastCommandIndex");
		if (index != null) {
			inboxIndex[0] = Integer.parseInt(index);
		}
		return new String(c.getInputStream().readAllBytes(), "ISO-8859-1");
	}

	/** The user's next message. */
	static String awaitInbox(String user) throws Exception {
		String[] got = new String[1];
		// An empty reply makes the condition false only after a 200 ms pause, so the inbox is
		// polled about five times a second until something arrives.
		Phone.await(() -> (got[0] = ask("CHECKINBOX=" + user + "|" + inboxIndex[0])).length() > 0 || !pause(200));
		return got[0];
	}

	/** The last turn message (T) in the moves the player's inbox gets from the game, after its tag. */
	static byte[] lastTurn(String game, String user) throws Exception {
		byte[] turn = null;
		while (turn == null) {
			// Only the first message of the reply, before ####, is looked at; the rest of that
			// reply is not read.
			String message = awaitInbox(user).split("####")[0];
			if (!message.startsWith("POSTMOVES|" + game + "|ann|")) {
				continue;
			}
			byte[] b = message.getBytes("ISO-8859-1");
			for (int i = 0; i < b.length; i++) { // as CaromCanvas.receiveData
				// Reverses the substitution used for &, %, | and + before the records are read.
				b[i] = (byte) (b[i] == '~' ? '&' : b[i] == '}' ? '%' : b[i] == '{' ? '|' : b[i] == 'z' ? '+' : b[i]);
			}
			// Records start right after the tag. A moves record is 77, then four bytes per moved
			// piece, then 127; a turn record starts with 84 and takes 14 bytes; any other record
			// takes 15.
			for (int i = ("POSTMOVES|" + game + "|ann|").length(); i < b.length;) {
				if (b[i] == 77) { // moves: id, pocketed, column, row of each piece that moved
					for (i++; b[i] != 127; i += 4) {
					}
					i++;
				} else {
					if (b[i] == 84) { // turn, then points/500, boards, fouls, white, black of each player
						// The 13 bytes kept begin with the 84 tag, so turn[1] says whose turn it
						// is and turn[2] holds ann's points divided by 500.
						turn = java.util.Arrays.copyOfRange(b, i, i + 13);
					}
					i += b[i] == 84 ? 14 : 15; // 'B': a board's end, with its winner
				}
			}
		}
		return turn;
	}

	/**
	 * Always true, so !pause(…) inside a condition only adds a delay.
	 */
	static boolean pause(long millis) throws Exception {
		Thread.sleep(millis);
		return true;
	}

	// ---- the phone ----

	static String register(RegistrationScreen form, String... values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			form.fields[i].setText(values[i]);
		}
		// Five UP presses before five DOWN make the focus end on the same entry whatever was
		// focused before; FIRE there sends the form.
		for (int i = 0; i < 5; i++) {
			Phone.key(Phone.UP);
		}
		for (int i = 0; i < 5; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE); // Register
		// No message box after FIRE means the form passed its checks. Otherwise the text is
		// returned and the box is dismissed.
		if (!form.messageBox.visible) {
			return null;
		}
		String text = Phone.text(form.messageBox);
		Phone.key(Phone.FIRE);
		return text;
	}

	static void login(String name, String password) throws Exception {
		ContentTest.mainMenu(2); // I HAVE AN ACCOUNT
		LoginScreen form = (LoginScreen) ContentTest.awaitScreen(LoginScreen.class);
		form.fields[0].setText(name);
		form.fields[1].setText(password);
		// Two DOWN presses move past the two fields.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // Login
	}

	static void logout() throws Exception {
		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.screen() instanceof MainMenu);
		assertFalse(GameConfig.loggedIn);
	}

	/** NEW GAME, black pieces: the game's id once the phone waits for players. */
	static String newGame(String name) throws Exception {
		choose(1); // NEW GAME
		NewGameScreen form = (NewGameScreen) ContentTest.awaitScreen(NewGameScreen.class);
		form.nameField.setText(name);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // black
		Phone.key(Phone.FIRE); // Play
		// The wait screen appears once the server has created the game, and TurnManager then holds
		// its id.
		Phone.await(() -> splashText().startsWith("You should now wait"));
		return TurnManager.getGameId();
	}

	/** NEW GAME, and bob's join accepted: the game's id once the board shows. */
	static String hostGameWithBob(String name) throws Exception {
		String id = newGame(name);
		ask("JOINGAME=" + id + "|bob");
		ContentTest.awaitScreen(TwoButtonDialog.class);
		Phone.key(Phone.LEFT_SOFT); // Accept
		// Takes bob's GAMEALLOWED out of his inbox, so later checks see only what follows it.
		awaitInbox("bob");
		awaitBoard();
		return id;
	}

	/** Joins bob's new game from AVAILABLE GAMES, and bob accepts, then sends what follows at once. */
	static void joinBobsGame(String id, String... next) throws Exception {
		ContentTest.awaitScreen(MultiPlayerMenu.class);
		choose(2); // AVAILABLE GAMES
		ContentTest.awaitScreen(AvailableGamesScreen.class);
		Phone.key(Phone.UP); // the newest, last
		Phone.key(Phone.FIRE);
		ContentTest.awaitScreen(GameDetailsScreen.class);
		Phone.key(Phone.FIRE); // Join Game
		// bob must see ann's join request before he allows it.
		assertEquals("JOINGAME|" + id + "|ann|####", awaitInbox("bob"));
		ask("GAMEALLOWED=" + id + "|bob|3|ann|2");
		for (String request : next) {
			ask(request);
		}
		awaitBoard();
	}

	/** Chooses an entry of the shown menu screen by keys. */
	static void choose(int index) throws Exception {
		for (int i = Phone.screen().selectedIndex; i != index; i += i < index ? 1 : -1) {
			Phone.key(i < index ? Phone.DOWN : Phone.UP);
		}
		Phone.key(Phone.FIRE);
	}

	/** Chooses an entry of the board's menu. */
	static void boardMenu(int index) throws Exception {
		// Open dialogs are closed first, so LEFT_SOFT opens the board's menu instead of answering
		// a dialog; index counts the DOWN presses from the first entry.
		while (!canvas.dialogStack.isEmpty()) {
			Phone.key(Phone.RIGHT_SOFT);
		}
		Phone.key(Phone.LEFT_SOFT);
		for (int i = 0; i < index; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
	}

	static void awaitBoard() throws Exception {
		// The board must be the shown displayable and running, and settle lets pending events
		// finish.
		Phone.await(() -> Phone.display().getCurrent() == canvas && canvas.running);
		Phone.settle();
	}

	static String splashText() throws Exception {
		// Returns an empty string when no splash is shown, so startsWith and equals checks just
		// keep waiting.
		if (!(Phone.screen() instanceof SplashScreen)) {
			return "";
		}
		return String.join(" ", (String[]) ContentTest.field(Phone.screen(), "lines")).trim();
	}
}
