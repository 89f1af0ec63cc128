/*
 * A menu row for one game listing. Each paint fills the row and writes the game name, owner and
 * created date; a focused row also gets a border and the game's status name. The painted position
 * is stored, so contains() and getY() report where the row was last drawn, which is (0,0) before
 * any paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LobbyEntry
  implements MenuItem
{
  public GameEntry info;
  private boolean selected = false;

  private BitmapFont font;

  private int rowOffset;

  private int x;

  public int y;
  private int width;

  public LobbyEntry(GameEntry info, BitmapFont font, int rowOffset, int width)
  {
    this.info = info;
    this.font = font;
    this.rowOffset = rowOffset;
    this.width = width;
  }

  public final void paint(Graphics g, int posX, int posY)
  {
    // Recorded before drawing so that later pointer hit-tests match this frame's rectangle.
    setPosition(posX, posY);

    if (this.selected)
    {
      g.setColor(538921);
      g.fillRect(this.x, this.y, this.width, getHeight());
      g.setColor(16777215);
      g.drawRect(posX + 1, posY + 1, this.width - 2, getHeight() - 2);

      // Reset before every drawText call so each piece of text starts from the same row offset.
      this.font.rowOffset = this.rowOffset;
      this.font.drawText(GameConfig.stateName(this.info.status), posX + this.width / 2, posY + GameConfig.buttonSpacing * 2, g);
    }
    else
    {
      g.setColor(538921);
      g.fillRect(posX, posY, this.width, getHeight());
    }

    this.font.rowOffset = this.rowOffset;
    this.font.drawText(this.info.gameName, posX + 5, posY + GameConfig.buttonSpacing * 2, g);

    this.font.rowOffset = this.rowOffset;

    this.font.drawText("Owner: " + this.info.ownerName, posX + 5, posY + this.font.cellHeight + GameConfig.buttonSpacing * 4, g);

    this.font.rowOffset = this.rowOffset;

    this.font.drawText(this.info.createdDate, posX + this.width / 2, posY + this.font.cellHeight + GameConfig.buttonSpacing * 4, g);
  }

  public final int getY()
  {
    return this.y;
  }

  public final int getHeight() {
		// The height is two text rows plus six spacings; text sits at spacing*2 and at one cell
		// plus spacing*4.
		return this.font.cellHeight * 2 + GameConfig.buttonSpacing * 6;
	}

  public final void focus() {
		this.selected = true;
	}

  public final void unfocus() {
		this.selected = false;
	}

  public final boolean isOwnedByUser() {
		// True only when the owner name matches the current player, ignoring case, and the status
		// is 3.
		return (this.info.ownerName.equalsIgnoreCase(TurnManager.getInstance().getPlayerName()))
				&& (this.info.status == 3);
	}

  public final boolean isResumed() {
		return this.info.status == 4;
	}

  private void setPosition(int posX, int posY) {
		this.x = posX;
		this.y = posY;
	}

  public final boolean contains(int pointX, int pointY) {
		return (pointX > this.x) && (pointX < this.x + this.width) && (pointY > this.y)
				&& (pointY < this.y + getHeight());
	}
}
