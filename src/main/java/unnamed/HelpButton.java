package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpButton implements MenuItem
{
  private int scrollMode = 1;
  public String text = "";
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
  
  public HelpButton(String paramString, BitmapFont paramBitmapFont, int paramInt1, int w, int h)
  {
    init(paramString, paramBitmapFont, paramInt1, w, h);
  }
  
  public HelpButton(String paramString, BitmapFont paramBitmapFont, int paramInt1, int w, int h, int paramInt2)
  {
    this.scrollMode = paramInt2;
    init(paramString, paramBitmapFont, paramInt1, w, h);
  }
  
  public HelpButton(String paramString, BitmapFont paramBitmapFont, int paramInt1, int w, int h, boolean paramBoolean)
  {
    this.inverted = paramBoolean;
    init(paramString, paramBitmapFont, paramInt1, w, h);
  }
  
  private void init(String paramString, BitmapFont paramBitmapFont, int paramInt, int w, int h)
  {
    this.font = paramBitmapFont;
    this.textColor = paramInt;
    this.width = w;
    this.height = h;
    setText(paramString);
  }
  
  public final void setText(String paramString)
  {
    this.text = paramString;
    if (this.font.measureWidth(paramString) > this.width - 2)
    {
      this.textOffset = 0;
      this.overflow = (this.font.measureWidth(paramString) - (this.width - 2));
    }
  }
  
  public final void draw(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    setPosition(paramInt1, paramInt2);
    if (this.focused)
    {
      if (!this.inverted)
      {
        paramGraphics.setColor(538921);
        paramGraphics.fillRect(this.x, this.y, this.width, this.height);
        paramGraphics.setColor(16777215);
        paramGraphics.drawRect(paramInt1 + 1, paramInt2 + 1, this.width - 2, this.height - 2);
      }
      else
      {
        paramGraphics.setColor(0);
        paramGraphics.drawRect(paramInt1 + 1, paramInt2 + 1, this.width - 2, this.height - 2);
      }
    }
    else if (!this.inverted)
    {
      paramGraphics.setColor(538921);
      paramGraphics.fillRect(paramInt1, paramInt2, this.width, this.height);
    }
    this.font.rowOffset = this.textColor;
    if (this.scrollMode == 0)
    {
      this.savedClipX = paramGraphics.getClipX();
      this.savedClipY = paramGraphics.getClipY();
      this.savedClipWidth = paramGraphics.getClipWidth();
      this.savedClipHeight = paramGraphics.getClipHeight();
      paramGraphics.setClip(paramInt1, paramInt2, this.width - 2, this.height);
      this.font.drawText(this.text, paramInt1 - this.textOffset + 2, paramInt2 + (this.height - this.font.cellHeight) / 2, paramGraphics);
      paramGraphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }
    else
    {
      this.font.drawText(this.text, paramInt1 + (this.width - this.font.measureWidth(this.text)) / 2, paramInt2 + (this.height - this.font.cellHeight) / 2, paramGraphics);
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
  
  public final boolean contains(int paramInt1, int paramInt2)
  {
    if ((paramInt1 > this.x) && (paramInt1 < this.x + this.width) && (paramInt2 > this.y) && (paramInt2 < this.y + this.height)) {
      return true;
    }
    return false;
  }
  
  public final boolean isNear(int paramInt1, int paramInt2)
  {
    if ((paramInt1 > this.x - this.width) && (paramInt1 < this.x + this.width * 2) && (paramInt2 > this.y - 5) && (paramInt2 < this.y + this.height + 5)) {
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
