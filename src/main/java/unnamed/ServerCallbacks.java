package unnamed;

import java.util.Vector;

/**
 * Receives the decoded answers of the game's server (NetworkClient) and of the
 * Bluetooth peers (GameProtocol).
 */
public abstract interface ServerCallbacks
{
  public abstract void reset();

  public abstract void removeItem(String message);

  public abstract void receiveData(byte[] data, int offset, int length);

  public abstract void showInfo(String winner);

  public abstract void setStatus(String gameId);

  public abstract void setEntries(Vector games);

  public abstract void addEntries(Vector game);

  public abstract void refresh2();

  public abstract void showError(String key);

  public abstract void clearStatus();

  public abstract void connect(String gameId, String playerName, ConnectionReader reader);

  public abstract void select(String playerName);

  public abstract void deleteItem(String gameId);

  public abstract void rename(String playerName, String gameId);

  public abstract void removeEntries(Vector response);

  public abstract void open(String playerName);

  public abstract void stop();

  public abstract void close();

  public abstract void updateEntries(Vector games);

  public abstract void sortEntries(Vector games);

  public abstract void filterEntries(Vector game);

  public abstract void start2();

  public abstract Vector getEntries();
}
