import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts a MIDlet of the suite in MicroEmulator's headless host and talks to it as the host does:
 * keys to the current Canvas, the current screen, the MIDlet's life cycle.
 */
public class Emulator
{
	public static MIDlet start(String midletClass)
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
		return MIDletBridge.getCurrentMIDlet();
	}

	public static Displayable current(MIDlet midlet)
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	public static GameCanvas game()
	{
		return (GameCanvas) current(MIDletBridge.getCurrentMIDlet());
	}

	public static void key(Canvas canvas, int keyCode)
	{
		if (canvas instanceof GameCanvas)
			((GameCanvas) canvas).keyPressed(keyCode);
		else
			((MenuCanvas) canvas).keyPressed(keyCode);
	}

	public static void key(int keyCode)
	{
		key(game(), keyCode);
	}

	public static int fire()
	{
		return game().getKeyCode(Canvas.FIRE);
	}

	/** Waits up to 20 s for the condition; fails the test if it does not come. */
	public static void await(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static void awaitState(int state) throws Exception
	{
		await("gameState " + state, () -> DarkLight.gameState == state);
	}

	/** Starts DarkLight, waits out the splash and answers the sound prompt with No. */
	public static MIDlet startToMenu() throws Exception
	{
		MIDlet midlet = start("DarkLight");
		awaitState(17);
		key('#');
		awaitState(1);
		return midlet;
	}
}
