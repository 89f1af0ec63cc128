/*
 * Drives the game from start-up through the main menu on an emulated phone that is started once
 * for the class. Tests run in name order, and each one starts on the screen the previous one left.
 * So a_ must end on the main menu, and f_, which quits the MIDlet, must stay last. The settings
 * checks change the flags through the screens, then reload them from the record store. That proves
 * the values were saved and not only changed in memory.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Start-up and the main menu: the rules at start, moving about the menu, the
 * settings, ABOUT, HELP and leaving the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		// Starts from the built JAD without skipping the start-up rules, which a_ expects to see
		// first.
		Phone.start("target/carrom.jad");
	}

	/**
	 * Looks the field up on the given class rather than on the owner's class, so a static field
	 * can be read with a null owner, as e_ does.
	 */
	private static Object field(Class type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Reads the settings back from the record store, as the next start does. */
	private static void reloadSettings() {
		// All three flags are set to true first, so a false after loading can only come from what
		// was stored.
		GameConfig.soundEnabled = GameConfig.vibrationEnabled = GameConfig.musicEnabled = true;
		new SettingsStore().loadSettings();
	}

	@Test
	public void a_startShowsTheRulesWithTheirBoxThenTheMenu() throws Exception {
		assertTrue(Phone.screen() instanceof RulesScreen);
		Phone.key(Phone.LEFT_SOFT); // untick "Show on Startup"
		// Unticking the box clears GameConfig.musicEnabled, and the flag is still false after the
		// reload.
		assertFalse(GameConfig.musicEnabled);
		reloadSettings();
		assertFalse(GameConfig.musicEnabled);

		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MainMenu.class);
	}

	@Test
	public void b_keysAndDragMoveTheFocusAndScroll() throws Exception {
		MainMenu menu = (MainMenu) Phone.screen();
		for (int i = 0; i < 6; i++) {
			Phone.key(Phone.DOWN);
		}
		assertEquals(6, menu.selectedIndex);
		// Six steps down scroll the list up, so the offset drops below menuTop; six steps back
		// restore it exactly.
		assertTrue(menu.scrollOffset < menu.menuTop);
		for (int i = 0; i < 6; i++) {
			Phone.key(Phone.UP);
		}
		assertEquals(0, menu.selectedIndex);
		assertEquals(menu.menuTop, menu.scrollOffset);

		// A drag of 30 pixels upwards is expected to leave the list 10 pixels above its top.
		Phone.display().pointerPressed(160, 150);
		Phone.display().pointerDragged(160, 120);
		Phone.display().pointerReleased(160, 120);
		Phone.settle();
		assertEquals(menu.menuTop - 10, menu.scrollOffset);
		// The tap lands 5 pixels inside the second item, which both selects it and opens its
		// screen.
		Phone.tap(160, menu.items[1].getY() + 5);
		assertEquals(1, menu.selectedIndex);
		Phone.awaitScreen(RegistrationScreen.class);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MainMenu.class);
	}

	@Test
	public void c_soundAndVibrationAreToggledAndRemembered() throws Exception {
		MainMenu menu = (MainMenu) Phone.screen();
		Phone.tap(menu.soundToggle.getX() + 5, menu.soundToggle.getY() + 5);
		assertFalse(GameConfig.soundEnabled);
		// Firing the last item toggles vibration, as the next check shows.
		while (menu.selectedIndex != menu.items.length - 1) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		assertFalse(GameConfig.vibrationEnabled);
		reloadSettings();
		assertFalse(GameConfig.soundEnabled);
		assertFalse(GameConfig.vibrationEnabled);
		assertFalse(menu.soundToggle.selected);
	}

	@Test
	public void d_aboutShowsTheVersionOfTheJad() throws Exception {
		MainMenu menu = (MainMenu) Phone.screen();
		while (menu.items[menu.selectedIndex] != menu.aboutButton) {
			Phone.key(Phone.UP);
		}
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(AboutScreen.class);
		// The About screen's text is read from its private field.
		assertEquals("Carrom Version 1.0.0", field(AboutScreen.class, Phone.screen(), "versionText"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MainMenu.class);
	}

	@Test
	public void e_helpShowsTheMenuHelpAndScrolls() throws Exception {
		MainMenu menu = (MainMenu) Phone.screen();
		while (menu.items[menu.selectedIndex] != menu.helpButton) {
			Phone.key(Phone.UP);
		}
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(HelpScreen.class);
		String[] lines = (String[]) field(HelpScreen.class, null, "helpLines");
		assertTrue(lines[0].startsWith("There is no blinking"));
		// the lines between the header and the footer are shown
		assertTrue(((Integer) field(HelpScreen.class, null, "visibleLines")).intValue() > 5);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		// Each DOWN moves the static scroll offset by one line, so two presses give 2.
		assertEquals(new Integer(2), field(HelpScreen.class, null, "scrollOffset"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(MainMenu.class);
	}

	@Test
	public void f_exitAsksNoStaysYesQuits() throws Exception {
		MainMenu menu = (MainMenu) Phone.screen();
		Phone.key(Phone.RIGHT_SOFT);
		assertTrue(menu.dialog.visible);
		Phone.key(Phone.RIGHT_SOFT); // No
		assertFalse(menu.dialog.visible);
		assertSame(menu, Phone.screen());

		Phone.key(Phone.RIGHT_SOFT);
		// Yes is sent straight to the display. The wait then holds once the MIDlet's context is
		// gone, that is, once the game has quit.
		Phone.display().keyPressed(Phone.LEFT_SOFT); // Yes
		Phone.await(new Phone.Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext(GameConfig.midlet) == null;
			}
		});
	}
}
