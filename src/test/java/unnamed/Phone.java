package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator, headless, inside the test JVM, and
 * hands it keys and taps as the phone would.
 */
public final class Phone {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Runs headless MicroEmulator with record stores kept in memory, so saves last only while this
	 * JVM runs. It returns once the navigator shows either of the first two screens, or throws
	 * after 20 s.
	 */
	public static void start(String jad) throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
				"--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "320", "240",
				"com.rennevan.jme.carom.game.MainMidlet", "--propertiesjad", jad });
		await(new Condition() {
			public boolean holds() {
				return GameConfig.navigator.currentScreen instanceof MainMenu
						|| GameConfig.navigator.currentScreen instanceof RulesScreen;
			}
		});
	}

	/** Starts the MIDlet and passes the rules screen, if it shows, to the main menu. */
	public static void startAtMainMenu(String jad) throws Exception {
		start(jad);
		if (screen() instanceof RulesScreen) {
			key(RIGHT_SOFT);
		}
		awaitScreen(MainMenu.class);
	}

	/** A copy of the built JAD with more attributes, e.g. "Carrom-Server: http://localhost:8080". */
	public static String jadWith(String attributes) throws Exception {
		// deleteOnExit removes the copy when the test JVM ends.
		java.io.File jad = java.io.File.createTempFile("carrom", ".jad");
		jad.deleteOnExit();
		java.io.FileOutputStream out = new java.io.FileOutputStream(jad);
		// The JAD comes from target/carrom.jad, so the package must be built first. The attributes
		// are appended after its last byte, so that file must end with a line break.
		out.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/carrom.jad")));
		// Characters outside ISO-8859-1 are written as '?'.
		out.write((attributes + "\n").getBytes("ISO-8859-1"));
		out.close();
		return jad.getPath();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameConfig.midlet).getDisplayAccess();
	}

	public static void key(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		settle();
	}

	/** Holds a key down for the given time, as the board reads keys while they are held. */
	public static void hold(int keyCode, long millis) throws Exception {
		display().keyPressed(keyCode);
		Thread.sleep(millis);
		display().keyReleased(keyCode);
		settle();
	}

	public static void tap(int x, int y) throws Exception {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		settle();
	}

	/** Lets the events and the repaint they ask for go through. */
	public static void settle() throws Exception {
		Thread.sleep(100);
	}

	public static void awaitScreen(final Class type) throws Exception {
		await(new Condition() {
			public boolean holds() {
				// The screen field can change before the display switches, so both checks must
				// hold.
				return type.isInstance(screen()) && display().getCurrent() == GameConfig.navigator;
			}
		});
		// A fixed wait, not a condition: keys sent sooner may reach the screen that is going away.
		Thread.sleep(300); // the display takes the screen over
	}

	public static void await(Condition condition) throws Exception {
		// The limit is 20 s, checked every 20 ms. The AssertionError makes JUnit report a failure,
		// and an exception from the condition goes straight through.
		long end = System.currentTimeMillis() + 20000L;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The text a dialog shows, its lines joined by spaces. */
	public static String text(DialogScreen dialog) throws Exception {
		// Reads the private field "lines" by name. Renaming it in DialogScreen makes this throw
		// NoSuchFieldException.
		java.lang.reflect.Field field = DialogScreen.class.getDeclaredField("lines");
		field.setAccessible(true);
		String[] lines = (String[]) field.get(dialog);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// Each line is trimmed and joined by one space, so "a ", " b" gives "a b".
			text.append(i > 0 ? " " : "").append(lines[i].trim());
		}
		return text.toString();
	}

	public static MenuScreen screen() {
		return GameConfig.navigator.currentScreen;
	}
}
