import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The bitmap font that every screen's text is drawn with. */
public class TextRendererTest
{
	private static int[] draw(String text, boolean shadow)
	{
		Image image = Image.createImage(40, 10);
		Graphics g = image.getGraphics();
		g.setColor(0x808080);
		g.fillRect(0, 0, 40, 10);
		DarkLight.textRenderer.shadow = shadow;
		DarkLight.textRenderer.drawText(text, 20, 0, g);
		assertEquals(DarkLight.screenWidth, g.getClipWidth());
		int[] pixels = new int[400];
		image.getRGB(pixels, 0, 40, 0, 0, 40, 10);
		return pixels;
	}

	@Test
	public void lowerCaseAndMissingCharactersAndShadow() throws Exception
	{
		Emulator.start("DarkLight");
		// lower case is drawn from the upper-case cells; a character the font lacks keeps its place
		int[] plain = draw("A B", false);
		assertArrayEquals(plain, draw("a%b", false));
		assertFalse(Arrays.equals(plain, draw("", false)));

		// with shadow, x is the centre: "AB" spans 12 to 27, its shadow one pixel further
		int[] pixels = draw("AB", true);
		boolean dark = false;
		for (int i = 0; i < pixels.length; i++)
		{
			int x = i % 40;
			if (x < 12 || x > 28)
				assertEquals(0x808080, pixels[i] & 0xffffff);
			dark |= (pixels[i] & 0xffffff) == 0x202020;
		}
		assertTrue(dark);
	}
}
