import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** G3, G7-G11: the main menu and the screens it opens. Every test starts and ends on the menu. */
public class MenuTest
{
	@BeforeClass
	public static void toMenu() throws Exception
	{
		Emulator.startToMenu();
	}

	private static void key(int keyCode)
	{
		Emulator.key(keyCode);
	}

	private static int selection()
	{
		return Emulator.game().menuSelection;
	}

	@Test
	public void cursorMovesAndWrapsWithAndWithoutContinue() throws Exception
	{
		Emulator.select(0);
		key(Emulator.UP);
		assertEquals(6, selection());
		key(Emulator.DOWN);
		assertEquals(0, selection());
		key('8');
		assertEquals(1, selection());
		// the bar eases to the width of "Help" in the 8x8 font, plus 10
		Emulator.await("the cursor width", () -> (Integer) Emulator.field(Emulator.game(), "highlightWidth") == 42);
		key('2');
		assertEquals(0, selection());

		// a paused game adds Continue above the first entry
		key(Emulator.FIRE);
		key('1');
		assertEquals(3, DarkLight.gameState);
		key('#');
		assertEquals(1, DarkLight.gameState);
		assertEquals(-1, selection());
		key(Emulator.UP);
		assertEquals(6, selection());
		key(Emulator.DOWN);
		assertEquals(-1, selection());
	}

	@Test
	public void helpTurnsSixPagesAndHashBacksOut() throws Exception
	{
		Emulator.select(1);
		key(Emulator.FIRE);
		for (int page = 0; page < 6; page++)
		{
			assertEquals(11, DarkLight.gameState);
			assertEquals(page, (int) (Integer) Emulator.field(Emulator.game(), "helpPage"));
			key('5');
		}
		assertEquals(1, DarkLight.gameState);

		key(Emulator.FIRE);
		key(Emulator.FIRE);
		key('#');
		assertEquals(1, DarkLight.gameState);
	}

	@Test
	public void topScoresAndCreditsReturnOnFire() throws Exception
	{
		Emulator.select(2);
		key(Emulator.FIRE);
		assertEquals(10, DarkLight.gameState);
		key(Emulator.FIRE);
		assertEquals(1, DarkLight.gameState);

		Emulator.select(3);
		key(Emulator.FIRE);
		assertEquals(12, DarkLight.gameState);
		key(Emulator.FIRE);
		assertEquals(1, DarkLight.gameState);
	}

	/** Fire on the entry flips its flag and label, twice. */
	private static void assertEntryFlips(int entry, String label, Callable<Boolean> flag) throws Exception
	{
		String[] items = Emulator.field(Emulator.game(), "menuItems");
		Emulator.select(entry);
		for (int i = 0; i < 2; i++)
		{
			boolean before = flag.call();
			assertEquals(label + (before ? "On" : "Off"), items[entry]);
			key(Emulator.FIRE);
			assertEquals(!before, flag.call());
		}
		assertEquals(label + (flag.call() ? "On" : "Off"), items[entry]);
		assertEquals(1, DarkLight.gameState);
	}

	@Test
	public void soundEntryFlipsSound() throws Exception
	{
		// '#' on the sound prompt left it off
		assertFalse(DarkLight.soundOn);
		assertEntryFlips(4, "Sound: ", () -> DarkLight.soundOn);
	}

	@Test
	public void vibrateEntryFlipsVibration() throws Exception
	{
		assertEntryFlips(5, "Vibrate: ", () -> DarkLight.vibrateEnabled);
	}
}
