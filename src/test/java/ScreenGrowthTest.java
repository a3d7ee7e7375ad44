import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** G16: the canvas grows when it goes full screen after start; the back buffer follows it. */
public class ScreenGrowthTest
{
	@Test
	public void backBufferIsRebuiltWhenTheCanvasGrows() throws Exception
	{
		MIDlet midlet = Emulator.start("DarkLight");
		Emulator.awaitGameCanvas(midlet);
		GameCanvas game = Emulator.game();
		// made before full-screen mode: the normal canvas of 176 x 176
		assertEquals(176, game.backBuffer.getHeight());
		Emulator.awaitState(17);
		Emulator.await("the larger back buffer", () -> game.backBuffer.getHeight() == 220);
		assertEquals(220, DarkLight.screenHeight);
		assertEquals(176, game.backBuffer.getWidth());
	}
}
