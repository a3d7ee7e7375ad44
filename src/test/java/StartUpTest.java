import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** G1: the splash images in turn, then the sound prompt, with the 8x8 font and the images loaded. */
public class StartUpTest
{
	@Test
	public void splashThenSoundPromptWithTheLargeFont() throws Exception
	{
		long started = System.currentTimeMillis();
		MIDlet midlet = Emulator.start("DarkLight");
		assertEquals(9, DarkLight.gameState);
		Emulator.awaitGameCanvas(midlet);

		Emulator.awaitState(17);
		// two splash images of 30 ticks each, every tick at least 10 ms
		assertTrue(System.currentTimeMillis() - started >= 600);
		assertEquals(2, DarkLight.splashCount);
		assertEquals(176, DarkLight.screenWidth);
		assertEquals(8, DarkLight.textRenderer.charWidth);
		assertNotNull(DarkLight.titleImage);
		assertNotNull(DarkLight.asterImage);
	}
}
