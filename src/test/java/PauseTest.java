/*
 * Plays to the first hit, then stops play three ways: the '#' key, the host's pauseApp followed by
 * startApp, and another screen shown over the canvas. After each, one helper checks the menu, the
 * frozen balls and the resume. The score of 10 has to survive all three.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** G6: '#' in play, the host's pause and a hidden canvas each stop play; Continue resumes it. */
public class PauseTest
{
	/**
	 * Waits for the menu, checks that Continue is offered and selected (-1), and then checks that
	 * ball positions stay the same for 300 ms. FIRE must restore play with the score kept, and the
	 * balls must move again.
	 */
	private static void assertPausedThenContinue(GameCanvas game) throws Exception
	{
		Emulator.awaitState(1);
		assertTrue(game.menuHasContinue);
		assertEquals(-1, game.menuSelection);
		// A copy is needed because the field is the live array that the game loop writes.
		int[] ballY = ((int[]) Emulator.field(game, "ballY")).clone();
		Thread.sleep(300);
		assertArrayEquals(ballY, (int[]) Emulator.field(game, "ballY"));

		game.keyPressed(Emulator.FIRE);
		assertEquals(3, DarkLight.gameState);
		assertEquals(10, DarkLight.lastScore);
		Emulator.await("the balls to move on", () -> !java.util.Arrays.equals(ballY, (int[]) Emulator.field(game, "ballY")));
	}

	@Test
	public void pausesReturnToTheMenuAndContinueResumes() throws Exception
	{
		MIDlet midlet = Emulator.startToMenu();
		Emulator.startSinglePlayer();
		Emulator.play(true, () -> DarkLight.lastScore == 10);
		GameCanvas game = Emulator.game();

		Emulator.key('#');
		assertPausedThenContinue(game);

		MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
		// The loop thread is taken before the pause, so the test can check that this thread ends
		// once play resumes.
		Thread loop = Emulator.field(midlet, "loopThread");
		host.pauseApp();
		// pauseApp sets state 16 directly, and the following startApp leads on to the menu.
		assertEquals(16, DarkLight.gameState);
		host.startApp();
		assertPausedThenContinue(game);
		// the quick resume leaves one game loop: the old one ends after its pass
		loop.join(1000);
		assertFalse(loop.isAlive());

		Display.getDisplay(midlet).setCurrent(new Form("Incoming call"));
		// Hiding the canvas reaches state 16 on another thread, hence the wait.
		Emulator.awaitState(16);
		Display.getDisplay(midlet).setCurrent(game);
		assertPausedThenContinue(game);
	}
}
