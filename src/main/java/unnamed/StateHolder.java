package unnamed;

/**
 * Stand-in for the store's in-app purchase of the full version, which is not
 * rebuilt here: it always answers unpaid, and the board is left as on "NoBuy".
 */
public final class StateHolder {

	public StateHolder(CaromCanvas canvas) {
		canvas.leaveGame(true);
	}
}
