package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SingleGameTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start("target/carrom.jad");
	}

	@Test
	public void playsAgainstTheComputer() throws Exception {
		assertTrue(Phone.screen() instanceof RulesScreen);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.await(new Phone.Condition() { public boolean holds() { return Phone.screen() instanceof MainMenu; } });
		Phone.key(Phone.FIRE); // NEW GAME
		Phone.await(new Phone.Condition() { public boolean holds() { return Phone.screen() instanceof SetupScreen; } });
		SetupScreen setup = (SetupScreen) Phone.screen();
		setup.nameField.setText("Ann");
		Phone.key(Phone.DOWN); Phone.key(Phone.DOWN); Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.await(new Phone.Condition() { public boolean holds() { return Phone.screen() instanceof RulesScreen; } });
		Phone.key(Phone.RIGHT_SOFT);
		final CaromCanvas canvas = GameConfig.midlet.playCanvas;
		Phone.await(new Phone.Condition() { public boolean holds() { return Phone.display().getCurrent() == canvas; } });
		for (int i = 0; i < 400; i++) {
			Thread.sleep(100);
			if (!canvas.dialogStack.isEmpty()) { System.out.println("dialog " + ((DialogScreen) canvas.dialogStack.peek()).type); Phone.key(Phone.FIRE); continue; }
			if (canvas.currentTurn == 0 && !canvas.animating && canvas.cueBall.getFrame() == 1) { Phone.display().keyPressed(Phone.FIRE); Thread.sleep(60); Phone.display().keyReleased(Phone.FIRE); }
			if (i % 40 == 5) Shot.save("board" + i); if (i % 10 == 0) System.out.println("turn " + canvas.currentTurn + " p0 " + canvas.players[0].points + " p1 " + canvas.players[1].points + " anim " + canvas.animating + " angle " + canvas.cueBall.angle + " x " + canvas.cueBall.getRefPixelX() + " tokens w " + canvas.session.countTokens(3) + " b " + canvas.session.countTokens(2));
		}
	}
}
