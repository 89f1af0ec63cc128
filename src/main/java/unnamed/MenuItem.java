/*
 * Contract for a focusable menu entry with vertical position, height and point hit-testing.
 */
package unnamed;

public interface MenuItem {

	void focus();

	void unfocus();

	int getY();

	int getHeight();

	boolean contains(int x, int y);

}
