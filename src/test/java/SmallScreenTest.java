import org.junit.Test;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;

/** G1 on a screen of 128 px: the 6x8 font, and the menu laid out by its width. */
public class SmallScreenTest
{
	@Test
	public void smallScreenGetsTheSmallFont() throws Exception
	{
		Headless.main(new String[] {"--device", "devices/small.xml", "--rms", "memory", "--appclassloader", "system", "DarkLight"});
		Emulator.awaitState(17);
		assertEquals(128, DarkLight.screenHeight);
		assertEquals(6, DarkLight.textRenderer.charWidth);
		// "Start Game" at 6 px a character, plus 6
		assertEquals(66, Emulator.game().menuWidths[0]);
	}
}
