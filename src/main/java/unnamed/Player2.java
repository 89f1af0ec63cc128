/*
 * Holds a player's name, score and foul and pocket counters, plus a start spot and pocket offset
 * chosen by seat. The static spots table must be filled before any construction. Only transmission
 * type 3 gives each seat its own spot; otherwise every player uses spot 0.
 */
package unnamed;

public class Player2
{
  public String name;
  public int points;
  public int colorId = 3;

  public int strikes;

  public static Vector2[] spots = new Vector2[4];

  public int pocketedCount = 0;

  public int hitCount = 0;

  public int foulCount = 0;
  public static final int[] pocketOffsets = { 0, 8, 12, 4 };

  public boolean isHuman;

  public int pocketOffset;

  public float startX;

  public float startY;

  public boolean active = false;

  public Player2(String name, int seat, boolean isHuman) {
		this.isHuman = isHuman;
		this.name = name;

		int index = 0;

		// A seat outside 0–3 falls through with index 0.
		switch (seat) {
		case 0:
			index = 0;
			break;

		case 1:
			index = 1;
			break;

		case 2:
			index = 2;
			break;

		case 3:
			index = 3;
		}

		if (TurnManager.getInstance().transmissionType == 3) {
			this.startX = spots[index].x;
			this.startY = spots[index].y;
			this.pocketOffset = pocketOffsets[index];
		} else {
			this.startX = spots[0].x;
			this.startY = spots[0].y;
			this.pocketOffset = pocketOffsets[0];
		}
	}

  public final void reset()
  {
    this.points = 0;
    this.strikes = 0;
    this.foulCount = 0;
    this.pocketedCount = 0;
    this.hitCount = 0;
  }

  public final void addPoints(int amount) {
		this.points += amount;
	}

  public static String colorName(int color) {
		// A value of 3 maps to WHITE, matching the colorId default; any other value is BLACK.
		if (color == 3) {
			return "WHITE";
		}

		return "BLACK";
	}
}
