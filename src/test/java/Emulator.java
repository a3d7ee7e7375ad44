import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts a MIDlet of the suite in MicroEmulator's headless host and talks to it as the host does:
 * keys to the current Canvas, commands to the current screen's listener, the MIDlet's life cycle.
 */
public class Emulator
{
	public static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6;

	public static MIDlet start(String midletClass, String rms)
	{
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", midletClass});
		return MIDletBridge.getCurrentMIDlet();
	}

	public static MIDlet start(String midletClass)
	{
		return start(midletClass, "memory");
	}

	public static Displayable current(MIDlet midlet)
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	public static GameCanvas game()
	{
		return (GameCanvas) current(MIDletBridge.getCurrentMIDlet());
	}

	public static void key(int keyCode)
	{
		game().keyPressed(keyCode);
	}

	/** Waits up to 60 s for the condition; fails the test if it does not come. */
	public static void await(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	public static void awaitGameCanvas(MIDlet midlet) throws Exception
	{
		await("the game canvas", () -> current(midlet) instanceof GameCanvas);
	}

	/** Waits for the MIDlet to end: the host then runs its launcher instead. */
	public static void awaitEnd(MIDlet midlet) throws Exception
	{
		await("the end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	public static void awaitState(int state) throws Exception
	{
		await("gameState " + state, () -> DarkLight.gameState == state);
	}

	/** Starts DarkLight, waits out the splash and answers the sound prompt with No. */
	public static MIDlet startToMenu(String rms) throws Exception
	{
		MIDlet midlet = start("DarkLight", rms);
		awaitState(17);
		key('#');
		awaitState(1);
		return midlet;
	}

	public static MIDlet startToMenu() throws Exception
	{
		return startToMenu("memory");
	}

	/** From the menu: Start Game, one player, and the banner cleared. */
	public static void startSinglePlayer() throws Exception
	{
		select(0);
		key(FIRE);
		assertEquals(2, DarkLight.gameState);
		key('1');
		assertEquals(3, DarkLight.gameState);
		key('5');
	}

	/** Moves the menu cursor down to the entry. */
	public static void select(int entry)
	{
		while (game().menuSelection != entry)
			key(DOWN);
	}

	/** A private field of the object. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object target, String name) throws Exception
	{
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(target);
	}

	/** Chooses the screen's command with this label, as the host does: through its listener. */
	public static void command(Displayable screen, String label) throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(screen))
		{
			if (((Command) c).getLabel().equals(label))
			{
				((javax.microedition.lcdui.CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/**
	 * Plays until the condition holds: every beam shown is switched to the colour of the lowest
	 * ball falling on it (hit) or to the other colour (miss), and a level banner is cleared.
	 */
	public static void play(boolean hit, Callable<Boolean> until) throws Exception
	{
		GameCanvas game = game();
		int[] active = field(game, "ballActive"), y = field(game, "ballY"), beam = field(game, "ballBeam"),
				color = field(game, "ballColor"), state = field(game, "beamState"), pressed = field(game, "beamPressed");
		long end = System.currentTimeMillis() + 120000;
		while (!until.call())
		{
			assertTrue("timed out playing", System.currentTimeMillis() < end);
			if (DarkLight.gameState == 3 && (Boolean) field(game, "showLevelBanner"))
				game.keyPressed('5');
			int level = field(game, "level");
			for (int b = 0; b < level; b++)
			{
				int lowest = -1;
				for (int i = 0; i < active.length; i++)
					if (active[i] == 1 && beam[i] == b && (lowest < 0 || y[i] > y[lowest]))
						lowest = i;
				if (lowest >= 0 && pressed[b] == 0 && DarkLight.gameState == 3 && (state[b] == color[lowest]) != hit)
					game.keyPressed('1' + b);
			}
			Thread.sleep(5);
		}
	}

	/** Plays the rest of the game into the game-over screen and waits until its keys act. */
	public static void loseGame() throws Exception
	{
		play(false, () -> DarkLight.gameState == 4);
		await("the game-over delay", () -> (Integer) field(game(), "gameOverTimer") >= 30);
	}
}
