/*
 * Shows an accept/reject dialog when another player asks to join a game, then acts on the choice.
 * Accepting grants the join, switches the game state, resumes the network game and returns to the
 * play canvas. Rejecting closes the dialog and reports the refusal along with the requester's
 * connection.
 */
package unnamed;

public final class JoinRequest implements ActionListener {
	public TwoButtonDialog dialog;
	private ConnectionReader connection;
	private String gameId, playerName;

	public JoinRequest(String gameId, String playerName, ConnectionReader connection) {
		this.gameId = gameId;
		this.playerName = playerName;
		this.connection = connection;
		dialog = new TwoButtonDialog(this, "Another player " + playerName
				+ " wants to join game", "Accept", "Reject");
	}

	public final void showDialog() {
		GameConfig.navigator.pushScreen(dialog);
	}

	public final void onAction(Object container, String action) {
		// The match ignores case, and any other action is treated as a rejection.
		if (action.equalsIgnoreCase("Accept")) {
			GameConfig.midlet.mainFrame.allowJoin(gameId, playerName);
			GameConfig.setState(2);

			GameConfig.midlet.playCanvas.resumeNetworkGame();

			// Pops the dialog and every screen above the multiplayer menu, so the play canvas
			// replaces them.
			while (!(GameConfig.navigator.currentScreen instanceof MultiPlayerMenu)) {
				GameConfig.navigator.popScreen();
			}
			GameConfig.showScreen(GameConfig.midlet.playCanvas);

		} else {
			// close the dialog
			GameConfig.navigator.popScreen();

			GameConfig.midlet.mainFrame.onJoinRejected(gameId, playerName,
					connection);
		}
	}
}
