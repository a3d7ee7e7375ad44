/**
 * One dot of the burst where a wrong ball lands. GameCanvas moves and draws it.
 */
public class Particle
{
	public int x, y, dx, dy;
	public int life;
	public int color;

	public void spawn(int x, int y, int color)
	{
		this.x = x;
		this.y = y;
		this.color = color;
		// a random sideways drift, a random upward throw and a life of 8 to 10 ticks
		dx = (DarkLight.random.nextInt() & 255) % 7 - 3;
		dy = -4 - (DarkLight.random.nextInt() & 255) % 6;
		life = 8 + (DarkLight.random.nextInt() & 255) % 3;
	}
}
