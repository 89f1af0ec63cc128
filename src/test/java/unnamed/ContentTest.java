package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Downloads and the help in other languages, from the content server's stand-in (stubs/CarromServer.java, which also stands in for the game server). */
public class ContentTest {

	static Process server;
	static String handedToPhone;

	@BeforeClass
	public static void startPhone() throws Exception {
		// The server is started before the phone, so the Carrom-Server URL in the JAD already
		// points at a listening port.
		server = standIn(freePort(), "stubs/data");
		Phone.startAtMainMenu(Phone.jadWith("Carrom-Server: http://localhost:" + port));
		// Captures the URL from MicroEmulator's message text, because a download is handed to the
		// phone rather than fetched by the MIDlet.
		Message.addListener(new MessageListener() { // MicroEmulator reports the URL a MIDlet hands the phone
			public void showMessage(int level, String title, String text, Throwable t) {
				if (text.startsWith("MIDlet requests that the device handle the following URL: ")) {
					// Cuts off the fixed prefix and keeps everything from "http" to the end of the
					// text.
					handedToPhone = text.substring(text.indexOf("http"));
				}
			}
		});
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void downloadsFromTheCategories() throws Exception {
		mainMenu(4); // DOWNLOADS
		CategoryScreen top = (CategoryScreen) awaitScreen(CategoryScreen.class);
		assertEquals(3, top.entries.length);
		assertEquals("Board Themes", top.entries[0].name);

		Phone.key(Phone.FIRE); // a list
		CategoryScreen list = (CategoryScreen) awaitScreen(CategoryScreen.class, top);
		assertEquals("Classic Wood", list.entries[0].name);
		Phone.key(Phone.LEFT_SOFT); // its only action: Download
		// The listener is called from MicroEmulator, so the test waits for the URL instead of
		// reading it at once.
		Phone.await(() -> handedToPhone != null);
		assertEquals(GameConfig.downloaderUrl + "?fid=11&uid=", handedToPhone);
		// The bytes behind the handed URL must equal the theme file, so this fid must map to
		// stubs/data/theme.png on the server.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/theme.png")), new URL(handedToPhone).openStream().readAllBytes());
		Phone.key(Phone.RIGHT_SOFT);
		// Compared by identity: going back must show the same category screen object, not a new
		// one.
		Phone.await(() -> Phone.screen() == top);

		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // a gallery of 6 wallpapers, 3 a page
		// Passing top excludes the screen still shown, so the wait ends only once the new list has
		// replaced it.
		CategoryScreen gallery = (CategoryScreen) awaitScreen(CategoryScreen.class, top);
		assertEquals(CategoryScreen.MODE_GALLERY, gallery.mode);
		assertEquals(3, gallery.entries.length);
		assertEquals(6, gallery.pageCount);
		assertEquals(80, gallery.entries[0].image.getWidth());
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.UP); // Next, above Download
		Phone.key(Phone.FIRE);
		// Pages count from 1; Next takes the gallery from page 1 to page 2.
		Phone.await(() -> gallery.page == 2 && Phone.screen() == gallery);
		assertEquals(3, gallery.entries.length);
		assertEquals("Pockets", gallery.entries[0].name);
		// Read by reflection from the menu's item vector: on the last page the menu has no Next
		// entry.
		assertFalse(((java.util.Vector) field(field(gallery, "menu"), "items")).contains("Next")); // the last page
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.UP); // Previous
		Phone.key(Phone.FIRE);
		Phone.await(() -> gallery.page == 1 && Phone.screen() == gallery);
		assertEquals("Break Shot", gallery.entries[0].name);

		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.screen() == top);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.screen() instanceof MainMenu);
	}

	@Test
	public void showsTheHelpInAnotherLanguage() throws Exception {
		mainMenu(5); // HELP
		HelpScreen help = (HelpScreen) awaitScreen(HelpScreen.class);
		Phone.key(Phone.LEFT_SOFT); // Other Languages
		Phone.await(() -> Phone.screen() == help && help.languages != null);
		assertEquals("Urdu", help.languages[0].name);
		assertEquals("Arabic", help.languages[1].name);

		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // Arabic: its help image of the main menu is 260 high, Urdu's 300
		// helpImage is static, so it stays set after each language is shown.
		Phone.await(() -> Phone.screen() == help && HelpScreen.helpImage != null);
		assertEquals(260, HelpScreen.helpImage.getHeight());
		Phone.key(Phone.RIGHT_SOFT); // back to the list
		// Waiting for the list to return before UP keeps the key from reaching the image view.
		Phone.await(() -> field(help, "showingImage").equals(Boolean.FALSE));
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		// The height check is needed because helpImage is still Arabic's 260-high image when Urdu
		// is chosen.
		Phone.await(() -> Phone.screen() == help && HelpScreen.helpImage != null && HelpScreen.helpImage.getHeight() == 300);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.LEFT_SOFT); // English
		Phone.await(() -> field(help, "mode").equals(1));
		// A tap where the Urdu entry used to be must neither open an image nor leave the help
		// screen.
		Phone.tap(10, ((HelpButton) help.items[0]).y + 2); // on the text, where Urdu was listed
		assertEquals(Boolean.FALSE, field(help, "showingImage"));
		assertSame(help, Phone.screen());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.screen() instanceof MainMenu);
	}

	static int port;

	static int freePort() throws Exception {
		// Binding port 0 lets the system pick a free port; it is closed again so the server
		// process can bind it.
		ServerSocket free = new ServerSocket(0);
		// Kept in a static field because NetworkTest builds its requests from the same port.
		port = free.getLocalPort();
		free.close();
		return port;
	}

	/** Starts the stand-in of the game and content server on the loopback port and waits until it listens. */
	static Process standIn(int port, String data) throws Exception {
		// Runs the server source file with the launcher of the JVM running the tests; inheritIO
		// puts its output in the test log.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CarromServer.java", "" + port, data)
				.inheritIO().start();
		// Connects every 50 ms until one succeeds; after about 400 tries (roughly 20 s) the last
		// failure is rethrown.
		for (int i = 0; ; i++) {
			try {
				new Socket("localhost", port).close();
				return p;
			} catch (Exception e) {
				if (i > 400) throw e;
				Thread.sleep(50);
			}
		}
	}

	/** Chooses an entry of the main menu by keys. */
	static void mainMenu(int index) throws Exception {
		assertTrue(Phone.screen() instanceof MainMenu);
		// Steps one entry at a time from the current selection towards index, using DOWN or UP as
		// needed.
		for (int i = Phone.screen().selectedIndex; i != index; i += i < index ? 1 : -1) {
			Phone.key(i < index ? Phone.DOWN : Phone.UP);
		}
		Phone.key(Phone.FIRE);
	}

	/** Waits until a screen of the class other than those given is shown, the wait screen gone. */
	static MenuScreen awaitScreen(Class type, MenuScreen... not) throws Exception {
		// Screens in not are excluded, so a screen of the same class that is still shown is not
		// taken for the new one.
		Phone.await(() -> type.isInstance(Phone.screen()) && !java.util.Arrays.asList(not).contains(Phone.screen()));
		return Phone.screen();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass is not found.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
