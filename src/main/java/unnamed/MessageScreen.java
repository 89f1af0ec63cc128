/*
 * A full-screen notice. The message is wrapped once in the constructor to the canvas width minus
 * three margins. Each paint then draws a title bar, the wrapped lines and a bottom bar. Every
 * input handler is empty, so the screen stays until other code pops it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends MenuScreen
{
  private String title = "Carrom";

  public String[] lines = null;

  public BitmapFont titleFont;

  public Font font;

  public int cursorY = 0;

  public int margin = 0;

  public MessageScreen(String message)
  {
    this.titleFont = GameUtil.fontBold;
    this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The margin scales with gravityScale: a scale of 2.0 gives (int)10.0, which is 10.
    this.margin = ((int)(5.0F * GameUtil.gravityScale));
    this.lines = GameUtil.wrapTextFont(message, this.font, canvasWidth() - this.margin * 3);
  }

  public final void handleKey(int keyCode)
  {
  }

  public final void onPointerPressed(int x, int y)
  {
  }

  public final void onDrag(int y)
  {
  }

  public final void onPointerReleased(int x, int y)
  {
  }

  public final void paint(Graphics g) {
		g.setColor(1400646);
		g.fillRect(0, 0, canvasWidth(), canvasHeight());
		// Recomputed from the top on every paint so that repeated repaints don't push the text
		// downward.
		this.cursorY = (this.titleFont.cellHeight + this.margin * 8);
		g.setColor(797220);
		g.fillRect(0, 0, canvasWidth(), this.cursorY);

		this.titleFont.rowOffset = 1;
		this.titleFont.drawText(this.title, this.margin * 4, this.margin * 4, g);

		this.cursorY += this.margin * 2;

		for (int i = 0; i < this.lines.length; ++i) {
			g.setColor(16777215);
			g.setFont(this.font);
			g.drawString(this.lines[i], this.margin, this.cursorY, 0);
			this.cursorY += this.font.getHeight() + 2;
		}

		g.setColor(797220);
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(),
				GameConfig.getBackButtonY());
	}
}
