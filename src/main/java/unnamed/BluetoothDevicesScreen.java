/*
 * Shows a list of BluetoothPeer names as full-width buttons under a header, with help and back
 * buttons drawn in a bottom bar. setDevices rebuilds the buttons from a peer vector and brings the
 * screen up, or shows a message dialog when the vector is empty. Keys and pointer events go
 * through the focus helpers inherited from MenuScreen. Choosing an entry shows a wait dialog and
 * connects to the peer at the selected index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BluetoothDevicesScreen extends MenuScreen implements
		Refreshable, ActionListener {

	public Vector devices;
	public Vector deviceItems = new Vector(3);

	private HelpButton currentItem;
	private HelpButton helpButton;
	private String title = "Discovered Devices";

	public BitmapFont titleFont;
	public int listY = 0;
	public int itemIndex = 0;

	public BluetoothDevicesScreen() {
		titleFont = GameUtil.fontBold;
		helpButton = new HelpButton("Help", titleFont, 1,
				GameConfig.backButton.width, GameConfig.backButton.height);
	}

	/**
	 * Displays the navigator if it is not current, then pushes this screen only when it is not
	 * already on top; otherwise it just repaints, so repeated calls never stack copies.
	 */
	public final void refresh() {
		if (GameConfig.midlet.display.getCurrent() instanceof ScreenManager == false)
			GameConfig.showScreen(GameConfig.navigator);

		if (GameConfig.navigator.currentScreen instanceof BluetoothDevicesScreen == false)
			GameConfig.navigator.pushScreen(this);
		else
			GameConfig.navigator.repaint();
	}

	public final void handleKey(int keyCode) {
		if (keyCode == -7)
			GameConfig.navigator.popScreen();
		else if (keyCode == -6) {
			HelpScreen.show(this);
		} else {
			// moveFocus returns true only for FIRE with a selection, so other mapped keys just
			// move the focus.
			if (moveFocus(keyCode))
				connectSelected();
		}
	}

	public final void onPointerPressed(int x, int y) {
		focusAt(x, y);
		GameConfig.navigator.repaint();
	}

	public final void onDrag(int y) {
	}

	/**
	 * Back and help are tested before the list, so they win where they overlap an entry; hitTest
	 * sets selectedIndex for connectSelected.
	 */
	public final void onPointerReleased(int x, int y) {
		unfocusAll();
		GameConfig.navigator.repaint();

		if (GameConfig.backButton.isNear(x, y))
			GameConfig.navigator.popScreen();
		else if (helpButton.isNear(x, y))
			HelpScreen.show(this);
		else if (hitTest(x, y))
			connectSelected();
	}

	public final void paint(Graphics g) {
		g.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.LEFT
				| Graphics.TOP);
		GameConfig.drawHeader(g, canvasWidth(), title);

		// listY restarts below the header on each paint and advances by each button's height plus
		// one pixel, e.g. 30-pixel buttons land at header, header+31, header+62.
		listY = GameConfig.getHeaderHeight();

		g.setColor(0x0C2A24);
		g.fillRect(0, canvasHeight() - GameConfig.getBackButtonY(),
				canvasWidth(), GameConfig.getBackButtonY());

		helpButton.draw(g, GameConfig.buttonSpacing, canvasHeight()
				- helpButton.height - GameConfig.buttonSpacing);
		GameConfig.backButton.draw(g, canvasWidth()
				- GameConfig.backButton.width - GameConfig.buttonSpacing,
				canvasHeight() - GameConfig.backButton.height
						- GameConfig.buttonSpacing);

		for (itemIndex = 0; itemIndex < deviceItems.size(); itemIndex++) {
			currentItem = (HelpButton) deviceItems.elementAt(itemIndex);
			currentItem.draw(g, 0, listY);
			listY += currentItem.height + 1;
		}
	}

	public final void setDevices(Vector devices) {
		this.devices = devices;
		GameSessionHandler.dismissWaitDialog();

		if (this.devices.size() > 0) {
			items = new MenuItem[this.devices.size()];
			deviceItems.removeAllElements();

			for (itemIndex = 0; itemIndex < devices.size(); itemIndex++) {
				currentItem = new HelpButton(
						((BluetoothPeer) devices.elementAt(itemIndex)).name,
						titleFont, 1, canvasWidth(), titleFont.cellHeight
								+ GameConfig.buttonSpacing * 4);

				deviceItems.addElement(currentItem);
				// items and deviceItems hold the same buttons in the same order as devices, so
				// selectedIndex indexes devices directly.
				items[itemIndex] = currentItem;
			}

			focusFirst();
			refresh();
		} else {
			items = new MenuItem[0];
			deviceItems.removeAllElements();
			GameSessionHandler
					.showWaitDialog(
							GameConfig.midlet.mainMenu.multiPlayerMenu,
							"Currently no active game available, you can create a new game",
							false);
		}
	}

	public final void startDiscovery() {
		GameProtocol.getInstance().requestAvailableGames(
				TurnManager.defaultName, GameConfig.midlet.mainFrame);
	}

	/**
	 * Only a BACK from a SplashScreen closes the wait dialog and shows this list again; other
	 * sources and keys are ignored.
	 */
	public final void onAction(Object src, String key) {
		if (src instanceof SplashScreen && key.equalsIgnoreCase("BACK")) {
			GameSessionHandler.dismissWaitDialog();
			refresh();
		}
	}

	/**
	 * selectedIndex comes from the items array that setDevices built from this same vector.
	 */
	private void connectSelected() {
		GameSessionHandler.showWaitDialog(this, "Please Wait...", true);
		BluetoothConnector.getInstance().connect(
				(BluetoothPeer) devices.elementAt(selectedIndex));
	}
}
