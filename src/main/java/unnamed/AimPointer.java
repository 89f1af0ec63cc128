/*
 * A steerable, launchable pointer sprite. Its angle is clamped to 0–180, and a shot launches it
 * along that angle at the given speed. setCursorX and setCursorY keep the physics position and the
 * drawn reference pixel in step. Frame 1 is shown after resetAim and frame 0 once a shot fires.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AimPointer extends PhysicsSprite
{
  public boolean isAiming = false;

  public boolean isLocked = false;
  public int pullOffset;

  public AimPointer(Image image, int frameWidth, int frameHeight, float x, float y, float radius, float speed, float angle, float minX, float minY, float maxX, float maxY)
  {
    super(image, frameWidth, frameHeight, x, y, radius, speed, angle, 0, minX, minY, maxX, maxY, (byte)20);
    this.pullOffset = (getHeight() / 5);
  }

  /**
   * Clamps rather than wraps: an angle of 175 plus 10 gives 180, and 5 minus 10 gives 0.
   */
  public final void adjustAngle(int delta)
  {
    this.angle += delta;

    if (this.angle < 0.0F)
    {
      this.angle = 0.0F;
      return;
    }
    if (this.angle > 180.0F) this.angle = 180.0F;
  }

  public final boolean isNear(int x, int y) {
		// The bounds are strict and widened by a 40-pixel margin, so a point exactly 40 pixels
		// outside does not count as near.
		if ((x > getX() - 40) && (x < getX() + getWidth() + 40) && (y > getY() - 40) && (y < getY() + getHeight() + 40)) {
			return true;
		}

		return false;
	}

  public final void resetAim()
  {
    this.angle = 90.0F;
    setFrame(1);
  }

  public final void handleKey(int direction) {
		switch (direction) {
		case -1:
			setCursorX((int) position.x - 1);

			break;

		case 1:
			setCursorX((int) position.x + 1);

			break;

		case -2:
			setCursorY((int) position.y - 1);

			break;

		case 2:
			setCursorY((int) position.y + 1);
		}
	}

  public final void updateAim(float speed, int player)
  {
    // A shot fires only from rest, so calls made while the sprite is still moving change nothing.
    if (!isMoving())
    {
      if (GameConfig.soundEnabled) {
        SoundPlayer.getInstance().playShot();
      }

      setFrame(0);
      setVelocityPolar(speed, this.angle);
      // In transmission type 3, player 1's shot has its vertical velocity mirrored.
      if ((TurnManager.getInstance().transmissionType == 3) && (player == 1)) velocity.set(velocity.x, -velocity.y);
    }
  }

  public final void setCursorY(int y) {
		position.y = y;
		setRefPixelPosition(getRefPixelX(), y);
	}

	public final void setCursorX(int x) {
		position.x = x;
		setRefPixelPosition(x, getRefPixelY());
	}

}
