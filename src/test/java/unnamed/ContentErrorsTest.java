package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the downloads and the help in other languages say when the content server has nothing, or is down. */
public class ContentErrorsTest {

	static Process server;
	/**
	 * Kept so that the restart serves the same folder.
	 */
	static String data;

	@BeforeClass
	public static void startPhone() throws Exception {
		File folder = Files.createTempDirectory("content").toFile(); // one category without entries, no languages
		Files.write(new File(folder, "index.txt").toPath(), "category 3 0 1 - Ringtones\n".getBytes());
		data = folder.getPath();
		// freePort also stores the port in ContentTest.port, which both the JAD line and the
		// restart read.
		server = ContentTest.standIn(ContentTest.freePort(), data);
		Phone.startAtMainMenu(Phone.jadWith("Carrom-Server: http://localhost:" + ContentTest.port));
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void saysWhenThereIsNothing() throws Exception {
		ContentTest.mainMenu(4); // DOWNLOADS
		CategoryScreen top = (CategoryScreen) ContentTest.awaitScreen(CategoryScreen.class);
		Phone.key(Phone.FIRE);
		assertEquals("No Data Available! Please try again later.", awaitMessage());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.screen() == top);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.screen() instanceof MainMenu);

		ContentTest.mainMenu(5); // HELP
		ContentTest.awaitScreen(HelpScreen.class);
		Phone.key(Phone.LEFT_SOFT); // Other Languages
		assertEquals("No Other Languages Available! Please try again Later!", awaitMessage());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.screen() instanceof MainMenu);
	}

	@Test
	public void saysWhenTheServerIsDown() throws Exception {
		server.destroy();
		// waitFor makes sure the old process has exited, so nothing is listening when the phone
		// connects.
		server.waitFor();
		try {
			ContentTest.mainMenu(4); // DOWNLOADS
			assertEquals("Connection could not be established. Please check your GPRS settings if problem persists", awaitMessage());
			Phone.key(Phone.RIGHT_SOFT);
			Phone.await(() -> Phone.screen() instanceof MainMenu);

			ContentTest.mainMenu(5); // HELP
			ContentTest.awaitScreen(HelpScreen.class);
			Phone.key(Phone.LEFT_SOFT); // Other Languages
			assertEquals("Connection could not be established. Please check your GPRS settings if problem persists", awaitMessage());
			Phone.key(Phone.RIGHT_SOFT);
			Phone.await(() -> Phone.screen() instanceof HelpScreen);
			Phone.key(Phone.RIGHT_SOFT);
			Phone.await(() -> Phone.screen() instanceof MainMenu);
		} finally {
			server = ContentTest.standIn(ContentTest.port, data);
		}
	}

	/** The message of the wait screen, once it stops waiting. */
	static String awaitMessage() throws Exception {
		// The splash is shown while the request is still under way, so the wait lasts until it
		// stops running.
		Phone.await(() -> Phone.screen() instanceof SplashScreen && !((SplashScreen) Phone.screen()).running);
		return String.join("", (String[]) ContentTest.field(Phone.screen(), "lines")).trim();
	}
}
