package unnamed;

import java.util.Vector;

/**
 * The games of a server or peer answer, in the order they came.
 */
public final class GameList {
	private Vector games = new Vector();

	public int count = 0;

	public final void add(Object game) {
		games.addElement(game);
		count = games.size();
	}

	public final Object get(int index) {
		return games.elementAt(index);
	}
}
