package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends MenuScreen implements ActionListener
{
  private String title = "About Carrom";
  private String versionText = "Carrom Version " + GameConfig.getAppVersion();
  private String copyrightText = "Copyright 2012 Example Studio Inc.";
  private String rightsText = "All rights reserved.";
  private String websiteText = "www.boardgame.example";
  public String[] copyrightLines = null;
  public Font font;
  public int textY = 0;
  
  public AboutScreen()
  {
    // The MIDP constants select a proportional face, plain style and small size. The wrap width
    // below uses this same font, so it must be set first.
    this.font = Font.getFont(64, 0, 8);
    // Wrapping to the canvas width minus three spacings leaves one spacing of left margin, where
    // paint draws at x = buttonSpacing, and two on the right.
    this.copyrightLines = GameUtil.wrapTextFont(this.copyrightText, this.font, canvasWidth() - GameConfig.buttonSpacing * 3);
  }
  
  public final void handleKey(int keyCode)
  {
    // Key code -7 triggers the same BACK action as tapping the back button.
    if (keyCode == -7) {
      onAction(this, "BACK");
    }
  }
  
  public final void onPointerPressed(int x, int y) {}
  
  public final void onDrag(int y) {}
  
  public final void onPointerReleased(int x, int y)
  {
    // isNear works from the position recorded when paint last drew the back button, so taps only
    // match after a paint.
    if (GameConfig.backButton.isNear(x, y)) {
      onAction(this, "BACK");
    }
  }
  
  public final void paint(Graphics g)
  {
    g.drawImage(GameConfig.backgroundImage, 0, 0,20);
    GameConfig.drawHeader(g, canvasWidth(), this.title);
    // textY is reset from the header height on every paint, so repeated repaints do not drift
    // downward.
    this.textY = (GameConfig.getHeaderHeight() + GameConfig.buttonSpacing * 2);
    g.setColor(16777215);
    g.setFont(this.font);
    g.drawString(this.versionText, GameConfig.buttonSpacing, this.textY, 0);
    this.textY += this.font.getHeight() * 2;
    for (int i = 0; i < this.copyrightLines.length; i++)
    {
      g.drawString(this.copyrightLines[i], GameConfig.buttonSpacing, this.textY, 0);
      this.textY += this.font.getHeight() + 2;
    }
    this.textY +=this.font.getHeight();
    g.drawString(this.rightsText, GameConfig.buttonSpacing, this.textY, 0);
    this.textY += this.font.getHeight() * 2;
    g.drawString(this.websiteText, GameConfig.buttonSpacing, this.textY, 0);
    g.setColor(797220);
    g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());
    GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing, canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);
  }
  
  public final void onAction(Object source, String command)
  {
    if (command.equalsIgnoreCase("BACK")) {
      // Pops until a MainMenu is on top. This relies on a MainMenu being somewhere below on the
      // navigator stack, because the loop has no other exit.
      while (!(GameConfig.navigator.currentScreen instanceof MainMenu)) {
        GameConfig.navigator.popScreen();
      }
    }
  }
}
