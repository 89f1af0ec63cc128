/*
 * Declares the callbacks through which decoded answers and events from the game's server or a
 * Bluetooth peer reach the game; the implementer decides how the screens react.
 */
package unnamed;

import java.util.Vector;

/**
 * Receives the decoded answers of the game's server (NetworkClient) and of the
 * Bluetooth peers (GameProtocol).
 */
public abstract interface ServerCallbacks
{
  public abstract void onConnectionFailed();

  public abstract void onAppUpdate(String message);

  /**
   * Hands over raw bytes as a slice: length bytes of data, starting at offset.
   */
  public abstract void receiveData(byte[] data, int offset, int length);

  public abstract void onPlayerWon(String winner);

  public abstract void onGameCreated(String gameId);

  public abstract void onGameList(Vector games);

  public abstract void onGameAllowed(Vector game);

  public abstract void onGameNotAllowed();

  public abstract void onLoggedIn(String playerName);

  public abstract void onLoginFailed();

  /**
   * The ConnectionReader for the asking player comes with the request.
   */
  public abstract void onJoinRequest(String gameId, String playerName, ConnectionReader reader);

  public abstract void onKickOutResponse(String playerName);

  public abstract void onGameClosed(String gameId);

  public abstract void onPlayerLeft(String playerName, String gameId);

  public abstract void onRegistrationResult(Vector response);

  public abstract void onParticipantLeft(String playerName);

  public abstract void onGameSaved();

  public abstract void onGamePaused();

  public abstract void onSavedGames(Vector games);

  public abstract void onClosedGames(Vector games);

  public abstract void onResumedGame(Vector game);

  public abstract void onSessionExpired();

  /**
   * The only method here that returns a value, handing a Vector back to the caller.
   */
  public abstract Vector getCancelledRequests();
}
