/*
 * Lists the games in a GameList as full-width buttons, so the player can open one in a
 * GameDetailsScreen, with help and back buttons in the footer. populateGames builds one button per
 * entry and stores it both in gameButtons, for painting, and in the inherited items array, for
 * focus and hit testing. Index i therefore means the same game in both arrays and in the GameList.
 * Key presses and taps either pop the screen, show help, or open the entry at selectedIndex.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AvailableGamesScreen extends MenuScreen implements Refreshable
{
  /**
   * Painted in this order; entries line up one-to-one with items and with the GameList indices.
   */
  public Vector gameButtons = new Vector(1);
  private GameList gameList;
  /**
   * A scratch reference reused while building and painting rows; it holds no state of its own
   * between calls.
   */
  private HelpButton itemButton;
  private HelpButton helpButton;
  private String title = "Available Games";
  public BitmapFont font;
  public int itemY = 0;
  
  public AvailableGamesScreen(GameList list)
  {
    this.font = GameUtil.fontBold;
    this.helpButton = new HelpButton("Help", this.font, 1, GameConfig.backButton.width, GameConfig.backButton.height);
    populateGames(list);
  }
  
  private void populateGames(GameList gameList)
  {
    this.gameList = gameList;
    String dash = "-";
    // Clearing first lets the method be called again without keeping buttons from an older list.
    this.gameButtons.removeAllElements();
    this.items = new MenuItem[gameList.count];
    for (int i = 0; i < gameList.count; i++)
    {
      GameEntry gameEntry = (GameEntry)gameList.get(i);
      // For id 7 and name "Alpha", gameInfo becomes "7-Alpha".
      String gameInfo = gameEntry.gameId + dash + gameEntry.gameName;
      String text;
      // The status is turned into a string and compared without case against the terminated
      // marker. A closed game shows as "7-Alpha < Game Closed >", and an open one with one player
      // as "7-Alpha (1/2)".
      if(String.valueOf(gameEntry.status).equalsIgnoreCase(GameConfig.TERMINATED_STATUS))
      {
    	  text = gameInfo + " < " + "Game" + " Closed" + " >";
      }
      else
      {
    	  text = gameInfo + " (" + gameEntry.players.length + "/" + "2" + ")";
      }
      
      
      // Each row spans the canvas and is one font cell plus four spacings tall. With cellHeight 12
      // and spacing 3, that gives 24 pixels.
      this.itemButton = new HelpButton(text, this.font, 1, canvasWidth(), this.font.cellHeight + GameConfig.buttonSpacing * 4);
      
      
      this.gameButtons.addElement(this.itemButton);
      this.items[i] = this.itemButton;
    }
    // Focus starts on the first row, so a confirm key right away opens game 0.
    focusFirst();
  }
  
  public final void refresh()
  {
    // Brings the navigator back onto the display if another Displayable replaced it, then either
    // pushes this screen or just repaints it if it is already on top.
    if (!(GameConfig.midlet.display.getCurrent() instanceof ScreenManager)) {
      GameConfig.showScreen(GameConfig.navigator);
    }
    if (!(GameConfig.navigator.currentScreen instanceof AvailableGamesScreen)) {
      GameConfig.navigator.pushScreen(this);
    } else {
      GameConfig.navigator.repaint();
    }
  }
  
  public final void handleKey(int keyCode)
  {
    // Key code -7 goes back and -6 opens help. Any other key goes to moveFocus, and a true result
    // opens the focused game.
    if (keyCode == -7)
    {
      GameConfig.navigator.popScreen();
    }
    else if (keyCode == -6)
    {
      HelpScreen.show(this);
    }
    else if (moveFocus(keyCode))
    {
      openSelectedGame();
    }
  }
  
  public final void onPointerPressed(int x, int y)
  {
    focusAt(x, y);
    GameConfig.navigator.repaint();
  }
  
  public final void onDrag(int y)
  {
    
  }
  
  public final void onPointerReleased(int x, int y)
  {
    // Focus set on press is cleared on release before the hit tests. Back and help take priority
    // over list rows.
    unfocusAll();
    GameConfig.navigator.repaint();
    if (GameConfig.backButton.isNear(x, y))
    {
      GameConfig.navigator.popScreen();
      return;
    }
    if (this.helpButton.isNear(x, y))
    {
      HelpScreen.show(this);
      return;
    }
    // When hitTest reports a row, openSelectedGame uses the selectedIndex that row set.
    if (hitTest(x, y)) {
      openSelectedGame();
    }
  }
  
  public final void paint(Graphics g)
  {
    g.drawImage(GameConfig.backgroundImage, 0, 0,20);
    GameConfig.drawHeader(g, canvasWidth(), this.title);
    // Rows start one pixel below the header and are separated by one-pixel gaps. Each draw call
    // records the row's position, which later taps are tested against.
    this.itemY = (GameConfig.getHeaderHeight() + 1);
    g.setColor(797220);
    g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(), GameConfig.getBackButtonY());
    this.helpButton.draw(g, GameConfig.buttonSpacing, canvasHeight() - this.helpButton.height - GameConfig.buttonSpacing);
    GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width - GameConfig.buttonSpacing, canvasHeight() - GameConfig.backButton.height - GameConfig.buttonSpacing);
    for (int i = 0; i < this.gameButtons.size(); i++) {
      
      this.itemButton = ((HelpButton)this.gameButtons.elementAt(i));
      this.itemButton.draw(g, 0, this.itemY);
      this.itemY = (this.itemY + this.itemButton.height + 1);
    }
  }
  
  private void openSelectedGame()
  {
    // selectedIndex indexes the GameList directly, which holds because rows were built in GameList
    // order.
    GameConfig.navigator.pushScreen(new GameDetailsScreen((GameEntry)this.gameList.get(this.selectedIndex)));
  }
}
