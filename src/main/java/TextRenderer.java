import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font. Glyph i of the loaded characters is cell i of the sheet, counted left to right and
 * then row by row. With shadow on, x is the centre of the text, which is drawn over a dark copy one
 * pixel down and right; with it off, x is the left edge.
 */
public class TextRenderer
{
	public int charCount;
	public int lastIndex;
	public boolean shadow;
	public int charWidth;

	private String chars;
	private Image sheet;
	private Image shadowSheet;
	private int charHeight;
	private boolean upperCaseOnly;

	public void loadFont(String chars, Image sheet, int charWidth, int charHeight, boolean upperCaseOnly)
	{
		this.chars = chars;
		this.sheet = sheet;
		this.charWidth = charWidth;
		this.charHeight = charHeight;
		this.upperCaseOnly = upperCaseOnly;
		charCount = chars.length();

		// The shadow sheet is the same sheet with every visible pixel made dark.
		int width = sheet.getWidth();
		int height = sheet.getHeight();
		int[] pixels = new int[width * height];
		sheet.getRGB(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++)
		{
			if ((pixels[i] >>> 24) != 0)
				pixels[i] = (pixels[i] & 0xff000000) | 0x202020;
		}
		shadowSheet = Image.createRGBImage(pixels, width, height, true);
	}

	public void drawText(String text, int x, int y, Graphics g)
	{
		// The sheets hold upper case only, so lower case is mapped onto it.
		if (upperCaseOnly)
			text = text.toUpperCase();
		if (shadow)
		{
			x -= (text.length() * charWidth) >> 1;
			drawGlyphs(text, x + 1, y + 1, shadowSheet, g);
		}
		drawGlyphs(text, x, y, sheet, g);
		g.setClip(0, 0, DarkLight.screenWidth, DarkLight.screenHeight);
	}

	private void drawGlyphs(String text, int x, int y, Image image, Graphics g)
	{
		int columns = image.getWidth() / charWidth;
		for (int i = 0; i < text.length(); i++, x += charWidth)
		{
			// characters the font lacks are skipped, but keep their place
			int index = chars.indexOf(text.charAt(i));
			if (index < 0)
				continue;
			g.setClip(x, y, charWidth, charHeight);
			g.drawImage(image, x - (index % columns) * charWidth, y - (index / columns) * charHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
}
