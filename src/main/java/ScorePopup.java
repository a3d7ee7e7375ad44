/**
 * The rising score shown where a ball lands. GameCanvas sets it up, moves it and draws it.
 */
public class ScorePopup
{
	public int x, y, dx, dy;
	public int duration, age, frame;
	public int value;
	public int kind;
	public TextRenderer renderer;
	public boolean active;
}
