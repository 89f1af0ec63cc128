/*
 * Runs a repeating 100 ms task that scrolls the selected help button's label on a menu screen:
 * each tick, textOffset grows by one while overflow is positive and wraps to 0 once it passes
 * overflow, then the navigator repaints. The screen and button being scrolled are kept in static
 * fields.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class AnimationTimer {
	public static Timer timer = new Timer();
	public static MenuScreen currentScreen;
	public static HelpButton currentButton;
	
	public static void start() {
		
		timer.cancel(); // one marquee timer at a time
		// A cancelled java.util.Timer cannot be scheduled again, so a fresh one is created on
		// every start.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {						
			public final void run() {	
							
				// Check if the Menu is being shown
				if(GameConfig.navigator.currentScreen instanceof MenuScreen) {
					
					currentScreen = (MenuScreen) GameConfig.navigator.currentScreen;
					if(currentScreen.items != null
						&& currentScreen.items.length > currentScreen.selectedIndex 
						&& currentScreen.items[currentScreen.selectedIndex] instanceof HelpButton) {
					currentButton = (HelpButton) currentScreen.items[currentScreen.selectedIndex];
					
					if (currentButton.overflow > 0)
						currentButton.textOffset ++;											
								
					// With overflow 3 the offset runs 1, 2, 3, then 4 exceeds it and resets to 0.
					if(currentButton.textOffset > currentButton.overflow)
						currentButton.textOffset = 0;
					
					GameConfig.navigator.repaint();					
		}
			}
		}}, 100L, 100L);
	}

	public static void stop() {
		timer.cancel();
	}

}
