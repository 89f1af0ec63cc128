/*
 * MIDlet lifecycle entry point. The first startApp gets the Display, registers this MIDlet in
 * GameConfig, pushes a SplashCanvas onto the shared navigator and shows it, builds the session
 * handler and touches the SoundPlayer singleton. Later startApp calls only clear the play canvas's
 * suspended flag. pauseApp expects initGame to have already set playCanvas.
 */
package com.rennevan.jme.carom.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.CaromCanvas;
import unnamed.GameConfig;
import unnamed.GameSessionHandler;
import unnamed.MainMenu;
import unnamed.SoundPlayer;
import unnamed.SplashCanvas;

public class MainMidlet extends MIDlet {
	public CaromCanvas playCanvas;

	public MainMenu mainMenu;

	public GameSessionHandler mainFrame;

	public Display display;

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
	}

	public void exit() {
		try {
			destroyApp(false);

			this.notifyDestroyed();
		} catch (MIDletStateChangeException e) {
			
			e.printStackTrace();
		}
	}

	public void pauseApp() {
		this.playCanvas.suspended = true;
		SoundPlayer.getInstance().stopAll();
	}

	public void startApp() throws MIDletStateChangeException {
		// A null playCanvas means initGame has not run yet, so this is treated as the first start
		// rather than a resume after pauseApp.
		if (this.playCanvas == null) {
			this.display = Display.getDisplay(this);

			GameConfig.midlet = this;
			GameConfig.navigator.pushScreen(new SplashCanvas());
			this.display.setCurrent(GameConfig.navigator);

			if (this.mainFrame == null) {
				this.mainFrame = getMainFrame();
			}

			// Called only to obtain the singleton early; the result is discarded.
			SoundPlayer.getInstance();
		} else {
			this.playCanvas.suspended = false;
		}
	}

	/**
	 * Returns the cached handler, or builds a new one on the current display without storing it;
	 * startApp does the storing.
	 */
	public GameSessionHandler getMainFrame() {
		if (this.mainFrame == null) {
			return new GameSessionHandler(this.display);
		}

		return this.mainFrame;
	}

	public void initGame() {
		this.playCanvas = new CaromCanvas(this);
		this.mainMenu = new MainMenu();
	}
}
