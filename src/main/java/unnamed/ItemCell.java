/*
 * A menu item drawn from one image, using Sprite for its position and size. draw moves the sprite
 * to where the image is painted, so contains tests taps against the last drawn position. focus
 * adds an outline around the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemCell extends Sprite implements MenuItem
{
   
  public Image image;
  private boolean highlighted = false;

  public ItemCell(Image image)
  {
	super(image);
    // The reference pixel is centred, but draw places the sprite by its top-left corner through
    // setPosition.
    defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
    this.image = image;
   
  }
  
  public final void draw(Graphics g, int xPos, int yPos)
  {
    setPosition(xPos, yPos);
    g.drawImage(this.image, xPos, yPos,0);
    if (this.highlighted)
    {
      g.setColor(16777215);
      g.drawRect(xPos, yPos, this.image.getWidth(), this.image.getHeight());
    }
  }
  
  public final boolean contains(int pointX, int pointY)
  {
	 
    // Uses the Sprite position set by the last draw, with strict bounds, so border pixels are
    // outside.
    if ((pointX > getX()) && (pointX < getX() + getWidth()) && (pointY > getY()) && (pointY < getY() + getHeight())) {
      return true;
    }
    return false;
  }
  
  public final void focus()
  {
    this.highlighted = true;
  }
  
  public final void unfocus()
  {
    this.highlighted = false;
  }
}
