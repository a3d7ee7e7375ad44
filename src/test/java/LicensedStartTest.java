import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** L1: WRAPPER runs the refused licence check first; only restartGame() behind it starts the game. */
public class LicensedStartTest
{
	@Test
	public void refusedCheckShowsTheLicenceMenuAndRestartGameStartsTheGame() throws Exception
	{
		MIDlet midlet = Emulator.start("WRAPPER");
		Emulator.await("the licence menu", () -> Emulator.current(midlet) instanceof MenuCanvas);
		Thread.sleep(500);
		assertEquals(0, DarkLight.gameState);
		assertNull(DarkLight.textRenderer);

		// a start that comes while the check runs is ignored
		((WRAPPER) midlet).startApp();
		assertTrue(Emulator.current(midlet) instanceof MenuCanvas);
		assertEquals(0, DarkLight.gameState);

		((WRAPPER) midlet).restartGame();
		assertEquals(9, DarkLight.gameState);
		Emulator.awaitGameCanvas(midlet);
		Emulator.awaitState(17);
	}
}
