/*
 * Base for menu screens: subclasses fill items and share selectedIndex, which stays -1 until
 * something is selected, and use these helpers to move focus by key or pointer. Canvas size and
 * key mapping come from the navigator.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen {

	public static int canvasWidth() {
		return GameConfig.navigator.getWidth();
	}

	public static int canvasHeight() {
		return GameConfig.navigator.getHeight();
	}

	public static int toGameAction(int keyCode)
			throws IllegalArgumentException {
		return GameConfig.navigator.mapKey(keyCode);
	}

	public MenuItem[] items;

	public int selectedIndex = -1;

	public abstract void handleKey(int keyCode);

	public abstract void onPointerPressed(int x, int y);

	public abstract void onDrag(int y);

	public abstract void onPointerReleased(int x, int y);

	public abstract void paint(Graphics g);

	/**
	 * items must be non-null here, whereas focusFirst, unfocusOnKey and moveFocus return early on
	 * a null or empty array.
	 */
	public final void unfocusAll() {
		for (int index = 0; index < items.length; index++)
			items[index].unfocus();
	}

	public final void focusFirst() {
		if (items != null && items.length > 0) {
			items[0].focus();
			selectedIndex = 0;
		}
	}

	public final void unfocusOnKey(int keyCode) {
		if (items == null || items.length == 0)
			return;

		try {
			switch (toGameAction(keyCode)) {
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
			case Canvas.FIRE:
				unfocusAll();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Focuses only the first item containing the point and does not unfocus the others itself.
	 */
	public final void focusAt(int x, int y) {
		for (int index = 0; index < items.length; index++) {
			if (items[index].contains(x, y)) {
				items[index].focus();
				selectedIndex = index;
				return;
			}
		}
	}

	/**
	 * Up/left and down/right wrap around: with three items, up from 0 goes to 2 and down from 2
	 * goes to 0. FIRE returns true only with a selection and leaves all items unfocused, since
	 * unfocusOnKey has cleared them.
	 */
	public final boolean moveFocus(int keyCode) {
		if (items == null || items.length == 0)
			return false;

		unfocusOnKey(keyCode);

		try {
			switch (toGameAction(keyCode)) {
			case Canvas.UP:
			case Canvas.LEFT:
				selectedIndex--;

				if (selectedIndex < 0)
					selectedIndex = items.length - 1;

				items[selectedIndex].focus();

				GameConfig.navigator.repaint();
				break;

			case Canvas.RIGHT:
			case Canvas.DOWN:
				selectedIndex++;

				if (selectedIndex > items.length - 1)
					selectedIndex = 0;

				items[selectedIndex].focus();

				GameConfig.navigator.repaint();
				break;

			case Canvas.FIRE:
				if (selectedIndex != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Same search as focusAt, but it selects without focusing and reports whether any item was
	 * hit.
	 */
	public final boolean hitTest(int x, int y) {
		for (int index = 0; index < items.length; index++) {
			if (items[index].contains(x, y)) {
				selectedIndex = index;
				return true;
			}
		}

		return false;
	}
}
