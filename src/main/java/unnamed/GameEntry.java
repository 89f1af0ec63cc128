/*
 * Plain record of one listed game, filled by `GameSessionHandler`'s list parsers.
 */
package unnamed;

public final class GameEntry {

	public String ownerName;

	public String gameId;

	public String gameName;


	public String createdDate;

	public String winnerColor;

	public int status;
	public Player2 [] players;


}
