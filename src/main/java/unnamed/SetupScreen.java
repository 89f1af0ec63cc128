/*
 * Pre-game setup where the player enters a name, picks white or black, and presses Play. The four
 * items sit in a fixed order: name field, white, black, Play. Both key navigation and pointer
 * release route to activateItem by that index. Play validates the name and stores the trimmed name
 * and the colour role in GameConfig. It then shows the rules screen when help is enabled, or
 * resumes the network game. A DialogScreen shows validation errors and consumes the next input to
 * close.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SetupScreen extends MenuScreen
  implements ActionListener, Refreshable
{
  public LabeledSprite playButton;
  public ToggleSprite blackPiece;
  public ToggleSprite whitePiece;
  public String nameLabel = "Enter Name:";

  public String colorLabel = "Choose Color:";

  private String hint = "Please Enter Your Name";

  public String[] hintLines = null;

  public TextInputSprite nameField;

  public HelpButton helpButton;

  public DialogScreen dialog;

  public BitmapFont textPainter;

  public int labelX = 0;

  public int cursorY = 0;

  public int fieldX = 0;

  public SetupScreen(MainMenu mainMenu) {
		this.textPainter = GameUtil.fontBold;
		this.blackPiece = new ToggleSprite(GameConfig.loadImage("/black_n.png"),
				GameConfig.loadImage("/black_f.png"),
				GameConfig.loadImage("/black_s.png"),
				GameConfig.loadImage("/black_sf.png"), 0, 0);
		this.whitePiece = new ToggleSprite(GameConfig.loadImage("/white_n.png"),
				GameConfig.loadImage("/white_f.png"),
				GameConfig.loadImage("/white_s.png"),
				GameConfig.loadImage("/white_sf.png"), 0, 0);
		this.playButton = new LabeledSprite(GameConfig.buttonImage,
				GameConfig.buttonRImage, "Play", this.textPainter, 1, false);
		// Prefilled with the last stored name, or empty when there is none.
		this.nameField = new TextInputSprite("Enter Name",
				GameConfig.lastMessage != null ? GameConfig.lastMessage : "",
				this.textPainter, 0, 12, 0, GameConfig.fieldBgImage,
				GameConfig.fieldBgRImage, 0, 0, false, this);
		this.helpButton = new HelpButton("Help", this.textPainter, 1,
				GameConfig.backButton.width, GameConfig.backButton.height);
		// This order must match the indices used in activateItem and onPointerReleased.
		this.items = new MenuItem[] { this.nameField, this.whitePiece,
				this.blackPiece, this.playButton };
		this.selectedIndex = 0;
		this.items[this.selectedIndex].focus();
		this.dialog = new DialogScreen(0, canvasWidth(), canvasHeight(), this);
		this.fieldX = ((canvasWidth() - this.nameField.getWidth()) / 2);
		// White starts selected, so Play has a colour to record from the start.
		this.whitePiece.toggleSelected();
		this.hintLines = GameUtil.wrapTextMetrics(this.hint, this.textPainter,
				canvasWidth() - GameConfig.buttonSpacing * 3);
	}

  public final void refresh() {
		GameConfig.showScreen(GameConfig.navigator);
		GameConfig.navigator.repaint();
	}

  public final void handleKey(int keyCode) {
		// While the dialog is open, any key just closes it.
		if (this.dialog.visible) {
			this.dialog.hide();
			GameConfig.navigator.repaint();
			return;
		}

		// The raw codes -7 and -6 are checked before game-action mapping: -7 goes back and -6
		// opens help.
		if (keyCode == -7) {
			GameConfig.navigator.popScreen();
		} else if (keyCode == -6) {
			HelpScreen.show(this);
		} else {
			unfocusOnKey(keyCode);
			GameConfig.navigator.repaint();

			try {
				switch (toGameAction(keyCode)) {
				case Canvas.UP:
				case Canvas.LEFT:
					// Navigation wraps: up from item 0 lands on Play at index 3, and down from 3
					// returns to 0.
					--this.selectedIndex;

					if (this.selectedIndex < 0) {
						this.selectedIndex = (this.items.length - 1);
					}

					this.items[this.selectedIndex].focus();
					GameConfig.navigator.repaint();

					break;
				case Canvas.RIGHT:
				case Canvas.DOWN:
					++this.selectedIndex;

					if (this.selectedIndex > this.items.length - 1) {
						this.selectedIndex = 0;
					}

					this.items[this.selectedIndex].focus();
					GameConfig.navigator.repaint();

					break;
				case Canvas.FIRE:
					if (this.selectedIndex != -1) {
						GameConfig.navigator.repaint();
						activateItem(this.selectedIndex);
					}

					break;
				default:
					// Any other key on the name field opens its editor, so typing starts editing
					// directly.
					if ((this.selectedIndex != -1)
							&& ((this.items[this.selectedIndex] instanceof TextInputSprite))) {
						GameConfig.navigator.repaint();
						activateItem(this.selectedIndex);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

  public final void onPointerPressed(int x, int y) {
		if (this.dialog.visible) {
			return;
		}

		// A press only moves focus; actions run on release.
		focusAt(x, y);
		GameConfig.navigator.repaint();
	}

  public final void onDrag(int y) {
	}

  public final void onPointerReleased(int x, int y) {
		if (this.dialog.visible) {
			this.dialog.hide();
			GameConfig.navigator.repaint();

			return;
		}

		// Hit-tests run in order (back, help, then each item), and the first match wins.
		unfocusAll();
		GameConfig.navigator.repaint();

		if (GameConfig.backButton.isNear(x, y)) {
			GameConfig.navigator.popScreen();
		} else if (this.helpButton.isNear(x, y)) {
			HelpScreen.show(this);
		} else if (this.nameField.contains(x, y)) {
			activateItem(0);
		} else if (this.whitePiece.contains(x, y)) {
			activateItem(1);
		} else if (this.blackPiece.contains(x, y)) {
			activateItem(2);
		} else if (this.playButton.contains(x, y)) {
			activateItem(3);
		}
	}

  private void showMessage(String message) {
		this.dialog.showMessage(message);
		GameConfig.navigator.repaint();
	}

  /**
   * The layout is rebuilt top-down through cursorY on each paint. Item positions are set here, so
   * pointer hit-tests use the last painted layout.
   */
  public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		GameConfig.drawHeader(g, canvasWidth(), null);
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(), canvasWidth(),
				GameConfig.getBackButtonY());
		this.cursorY = (GameConfig.getHeaderHeight() + GameConfig.buttonSpacing * 2);

		for (int i = 0; i < this.hintLines.length; ++i) {
			this.textPainter.drawText(this.hintLines[i], 5,
					this.cursorY, g);
			this.cursorY += this.textPainter.cellHeight + 2;
		}

		this.helpButton.draw(g, GameConfig.buttonSpacing, canvasHeight()
				- this.helpButton.height - GameConfig.buttonSpacing);

		GameConfig.backButton.draw(g, canvasWidth() - GameConfig.backButton.width
				- GameConfig.buttonSpacing, canvasHeight() - GameConfig.backButton.height
				- GameConfig.buttonSpacing);

		this.textPainter.rowOffset = 1;
		this.labelX = this.fieldX;

		// Screen mode 1 puts two field heights above the name label; other modes put half a field
		// height.
		if (GameConfig.screenMode == 1) {
			this.cursorY += this.nameField.getHeight() * 2;
			this.textPainter.drawText(this.nameLabel, this.labelX,
					this.cursorY, g);
			this.cursorY += this.textPainter.cellHeight + GameConfig.buttonSpacing;
		} else {
			this.cursorY += this.nameField.getHeight() / 2;
			this.textPainter.drawText(this.nameLabel, this.labelX,
					this.cursorY, g);
			this.cursorY += this.textPainter.cellHeight + GameConfig.buttonSpacing;
		}

		this.nameField.moveTo(this.labelX, this.cursorY);
		this.nameField.draw(g);
		this.cursorY += this.nameField.getHeight() * 2;
		this.textPainter.rowOffset = 1;
		this.textPainter.drawText(this.colorLabel, this.labelX,
				this.cursorY, g);
		this.cursorY += this.nameField.getHeight() + this.whitePiece.getHeight()
				+ GameConfig.buttonSpacing;

		// White's right edge is placed one width past labelX, so its left edge sits at labelX;
		// black is right-aligned to the name field's right edge.
		this.whitePiece.setBottomRightPosition(this.labelX
				+ this.whitePiece.getWidth(), this.cursorY);
		this.whitePiece.paint(g);

		this.blackPiece.setBottomRightPosition(this.labelX
				+ this.nameField.getWidth(), this.cursorY);
		this.blackPiece.paint(g);
		this.cursorY += GameConfig.buttonSpacing * 2;

		this.playButton.render(g, (canvasWidth() - this.playButton.getWidth()) / 2,
				this.cursorY);

		// Drawn last so the dialog covers the form.
		if (this.dialog.visible) {
			this.dialog.paintDialog(g);
		}
	}

  private void activateItem(int index) {
		switch (index) {
		case 0:
			this.nameField.showEditor();

			break;
		case 1:
			if (!this.whitePiece.selected) {
				this.whitePiece.toggleSelected();
			}

			if (this.blackPiece.selected) {
				this.blackPiece.toggleSelected();
			}

			for (int i = 0; i < this.items.length; ++i) {
				this.items[i].unfocus();
			}

			this.items[this.selectedIndex].focus();
			GameConfig.navigator.repaint();

			break;
		case 2:
			if (this.whitePiece.selected) {
				this.whitePiece.toggleSelected();
			}

			if (!this.blackPiece.selected) {
				this.blackPiece.toggleSelected();
			}

			// Choosing black moves focus to Play, whereas choosing white keeps the current item
			// focused.
			this.selectedIndex = 3;

			for (int i = 0; i < this.items.length; ++i) {
				this.items[i].unfocus();
			}

			this.items[this.selectedIndex].focus();
			GameConfig.navigator.repaint();

			break;
		case 3:
			// Emptiness is checked on the trimmed text first, but the space check uses the raw
			// text. So " Ann" passes the first check and then fails with "spaces are not
			// allowed!".
			if (!isNameEmpty() && !hasInvalidName()) {
				GameConfig.lastMessage = this.nameField.getText().trim();
				// Role 3 means white and 2 means black; Player2.colorName(3) likewise reads WHITE.
				GameConfig.playerRole = (
						this.whitePiece.selected ? 3 : 2);
				if (GameConfig.helpEnabled) {
					// The rules screen takes this screen's place on the stack.
					GameConfig.navigator.replaceScreen(new RulesScreen(1, "Show Next Time"));

					return;
				}

				// Setup is popped from the menu stack before the game canvas is shown.
				GameConfig.navigator.popScreen();
				GameConfig.midlet.playCanvas.resumeNetworkGame();
				GameConfig.showScreen(GameConfig.midlet.playCanvas);
			}
		}
	}

  private boolean isNameEmpty()
  {
    String name = this.nameField.getText().trim();

    if (name.length() < 1) {
      showMessage("Please enter name!");
      return true;
    }
    return false;
  }

  private boolean hasInvalidName() {
		String name = this.nameField.getText();

		// Character code 32 is the space.
		if (name.indexOf(32) >= 0) {
			showMessage("spaces are not allowed!");

			return true;
		}

		if (name.indexOf('&') >= 0) {
			showMessage("& sign is not allowed!");

			return true;
		}

		return false;
	}

  public final void onAction(Object source, String command) {
		// Only the BACK command is handled; other commands are ignored.
		if (command.equals("BACK"))
			GameConfig.navigator.popScreen();
	}
}
