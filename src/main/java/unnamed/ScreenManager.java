/*
 * A singleton full-screen canvas that keeps a stack of menu screens. The top screen is
 * currentScreen and receives every key, pointer and paint call. Push, pop and replace each update
 * the stack, try to focus the new screen's selected item, and repaint. sizeChanged pushes an
 * orientation notice when the width departs from the configured width, and pops those notices when
 * it matches again.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class ScreenManager extends Canvas
{
  private Stack screenStack = new Stack();

  private static ScreenManager instance = null;

  public MenuScreen currentScreen;

  public static ScreenManager getInstance()
  {
    if (instance == null) {
      instance = new ScreenManager();
    }
    return instance;
  }

  private ScreenManager() {
		setFullScreenMode(true);
	}

  public final ScreenManager pushScreen(MenuScreen screen) {
		this.screenStack.push(screen);
		this.currentScreen = screen;

		try {
			// A screen with no items, or with an out-of-range index, simply gets no focus because
			// the exception is swallowed.
			this.currentScreen.items[this.currentScreen.selectedIndex].focus();
		} catch (Exception e) {
			
		}

		repaint();

		return this;
	}

  public final ScreenManager popScreen() {
		// The bottom screen is never removed, so popping a one-screen stack just refocuses and
		// repaints it.
		if (this.screenStack.size() > 1) {
			this.screenStack.pop();
		}

		this.currentScreen = (MenuScreen) this.screenStack.peek();

		try {
			this.currentScreen.items[this.currentScreen.selectedIndex].focus();
		} catch (Exception e) {
			
		}

		repaint();

		return this;
	}

  public final ScreenManager replaceScreen(MenuScreen screen) {
		// With only one screen on the stack, this pushes on top instead of replacing the root.
		if (this.screenStack.size() > 1) {
			this.screenStack.pop();
		}

		this.screenStack.push(screen);
		this.currentScreen = screen;

		try {
			this.currentScreen.items[this.currentScreen.selectedIndex].focus();
		} catch (Exception e) {
			
		}

		repaint();

		return this;
	}

  public final void hideNotify()
  {
    super.hideNotify();
  }

  public final void showNotify()
  {
    super.showNotify();
  }

  public final void keyPressed(int keyCode)
  {
    this.currentScreen.handleKey(keyCode);
  }

  public final void keyReleased(int keyCode)
  {
  }

  public final void pointerPressed(int x, int y)
  {
    this.currentScreen.onPointerPressed(x, y);
  }

  public final void pointerDragged(int x, int y)
  {
    this.currentScreen.onDrag(y);
  }

  public final void pointerReleased(int x, int y)
  {
    this.currentScreen.onPointerReleased(x, y);
  }

  public final void paint(Graphics g) {
		// Full-screen mode is set again on every paint.
		setFullScreenMode(true);
		this.currentScreen.paint(g);
	}

  public final int mapKey(int keyCode)
    throws IllegalArgumentException
  {
    return getGameAction(keyCode);
  }

  public final void sizeChanged(int width, int height)
  {
    try
    {
      if ((!GameConfig.midlet.playCanvas.orientationWarning) && (!(GameConfig.midlet.display.getCurrent() instanceof CaromCanvas)))
      {
        boolean widthChanged = false;
        if (width != GameConfig.screenWidth) {
        	widthChanged = true;
        }

    	  String curMode = "Landscape";
          String otherMode = "Portrait";

          // A configured width of 640 is treated as portrait, so a changed width then reads
          // "Portrait view is not supported. Please switch back to Landscape view".
          if (GameConfig.screenWidth == 640) {
            curMode = "Portrait";
            otherMode = "Landscape";
          }

        // When the width matches again, every MessageScreen on top is popped, and the saved
        // displayable is reshown if this canvas is current.
        if ((!widthChanged) || ((GameConfig.midlet.display.getCurrent() instanceof CaromCanvas)))
        {
          while ((this.currentScreen instanceof MessageScreen)) popScreen();

          if ((GameConfig.currentDisplayable != null) && ((GameConfig.midlet.display.getCurrent() instanceof ScreenManager)))
          {
            GameConfig.showScreen(GameConfig.currentDisplayable);
          }
        } else {
        	if ((GameConfig.midlet.display.getCurrent() instanceof TextBox)) {
				GameConfig.showScreen(this);
			}

			// Keeps a second notice from stacking on top of an existing one.
			if ((this.currentScreen instanceof MessageScreen)) {
				return;
			}

			String message = curMode + " view is not supported. Please switch back to " + otherMode + " view";

			pushScreen(new MessageScreen(message));
			GameConfig.currentDisplayable = this;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
