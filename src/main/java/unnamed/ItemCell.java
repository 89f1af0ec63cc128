package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemCell extends Sprite implements MenuItem
{
   
  public Image image;
  private boolean highlighted = false;

  public ItemCell(Image paramImage)
  {
	super(paramImage);
    defineReferencePixel(paramImage.getWidth() / 2, paramImage.getHeight() / 2);
    this.image = paramImage;
   
  }
  
  public final void draw(Graphics paramGraphics, int xPos, int yPos)
  {
    setPosition(xPos, yPos);
    paramGraphics.drawImage(this.image, xPos, yPos,0);
    if (this.highlighted)
    {
      paramGraphics.setColor(16777215);
      paramGraphics.drawRect(xPos, yPos, this.image.getWidth(), this.image.getHeight());
    }
  }
  
  public final boolean contains(int paramInt1, int paramInt2)
  {
	 
    if ((paramInt1 > getX()) && (paramInt1 < getX() + getWidth()) && (paramInt2 > getY()) && (paramInt2 < getY() + getHeight())) {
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
