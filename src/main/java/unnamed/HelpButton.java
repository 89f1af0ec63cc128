/*
 * A rectangular text button used as a menu item, with focus highlighting and either centred text
 * or left-aligned, clipped text. Constructors pick the scroll mode or inverted style and then
 * share init. setText measures the text to record how far it overflows. draw records the position
 * that contains and isNear later test taps against, so hit tests reflect the last painted
 * position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpButton implements MenuItem
{
  /**
   * Mode 0 draws left-aligned text clipped to the button and shifted by textOffset; any other
   * value centres the text.
   */
  private int scrollMode = 1;
  public String text = "";
  /**
   * Inverted buttons draw no fill, and only an outline when focused.
   */
  private boolean inverted = false;
  private boolean focused = false;
  private BitmapFont font;
  private int textColor;
  private int x;
  public int y;
  public int width;
  public int height;
  public int textOffset;
  public int overflow;
  private int savedClipX;
  private int savedClipY;
  private int savedClipHeight;
  private int savedClipWidth;
  
  public HelpButton(String text, BitmapFont font, int textColor, int w, int h)
  {
    init(text, font, textColor, w, h);
  }
  
  public HelpButton(String text, BitmapFont font, int textColor, int w, int h, int scrollMode)
  {
    this.scrollMode = scrollMode;
    init(text, font, textColor, w, h);
  }
  
  public HelpButton(String text, BitmapFont font, int textColor, int w, int h, boolean inverted)
  {
    this.inverted = inverted;
    init(text, font, textColor, w, h);
  }
  
  private void init(String text, BitmapFont font, int textColor, int w, int h)
  {
    this.font = font;
    this.textColor = textColor;
    this.width = w;
    this.height = h;
    setText(text);
  }
  
  public final void setText(String text)
  {
    this.text = text;
    // overflow is updated only when the text is wider than the button minus 2 pixels. With width
    // 100 and text 130 pixels wide, overflow becomes 32 and textOffset goes back to 0.
    if (this.font.measureWidth(text) > this.width - 2)
    {
      this.textOffset = 0;
      this.overflow = (this.font.measureWidth(text) - (this.width - 2));
    }
  }
  
  public final void draw(Graphics g, int xPos, int yPos)
  {
    setPosition(xPos, yPos);
    // A focused plain button is filled and given an outline inset by one pixel, and a focused
    // inverted one only gets the outline. An unfocused plain button is just filled, and an
    // unfocused inverted one draws nothing behind the text.
    if (this.focused)
    {
      if (!this.inverted)
      {
        g.setColor(538921);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(16777215);
        g.drawRect(xPos + 1, yPos + 1, this.width - 2, this.height - 2);
      }
      else
      {
        g.setColor(0);
        g.drawRect(xPos + 1, yPos + 1, this.width - 2, this.height - 2);
      }
    }
    else if (!this.inverted)
    {
      g.setColor(538921);
      g.fillRect(xPos, yPos, this.width, this.height);
    }
    // One BitmapFont can be passed to many buttons, as AvailableGamesScreen does, so this button's
    // value is set on it before every text draw.
    this.font.rowOffset = this.textColor;
    if (this.scrollMode == 0)
    {
      // The caller's clip is saved and restored so that clipping to this button does not affect
      // later drawing.
      this.savedClipX = g.getClipX();
      this.savedClipY = g.getClipY();
      this.savedClipWidth = g.getClipWidth();
      this.savedClipHeight = g.getClipHeight();
      g.setClip(xPos, yPos, this.width - 2, this.height);
      // Text starts 2 pixels in and shifts left by textOffset. It is centred vertically: with
      // height 30 and cellHeight 10, it is drawn 10 pixels below yPos.
      this.font.drawText(this.text, xPos - this.textOffset + 2, yPos + (this.height - this.font.cellHeight) / 2, g);
      g.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }
    else
    {
      // Centred horizontally: a 60-pixel text in a 100-pixel button starts 20 pixels in.
      this.font.drawText(this.text, xPos + (this.width - this.font.measureWidth(this.text)) / 2, yPos + (this.height - this.font.cellHeight) / 2, g);
    }
  }
  
  public final int getY()
  {
    return this.y;
  }
  
  public final int getHeight()
  {
    return this.height;
  }
  
  private void setPosition(int xPos, int yPos)
  {
    this.x = xPos;
    this.y = yPos;
  }
  
  public final boolean contains(int pointX, int pointY)
  {
    // The bounds are strict, so points on the border do not count as inside.
    if ((pointX > this.x) && (pointX < this.x + this.width) && (pointY > this.y) && (pointY < this.y + this.height)) {
      return true;
    }
    return false;
  }
  
  public final boolean isNear(int pointX, int pointY)
  {
    // A deliberately loose hit area: with x 100 and width 60, any pointX from 41 to 219 matches,
    // along with 5 extra pixels above and below.
    if ((pointX > this.x - this.width) && (pointX < this.x + this.width * 2) && (pointY > this.y - 5) && (pointY < this.y + this.height + 5)) {
      return true;
    }
    return false;
  }
  
  public final void focus()
  {
    this.focused = true;
  }
  
  public final void unfocus()
  {
    this.focused = false;
  }
}
