/*
 * One WRAPPER start is shared by the class. The first test works the MenuCanvas that the refused
 * check shows, down to the end of the MIDlet. The second test builds its own MenuCanvas from a
 * hand-made descriptor, records what its listener gets, and drives it by key codes alone.
 */
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** L2: the licence menu that the refused check shows, and the rules of its descriptor and keys. */
public class LicenceMenuTest
{
	/**
	 * Set once in startWrapper. Only the first test uses it, and that test ends the MIDlet.
	 */
	private static MIDlet midlet;

	@BeforeClass
	public static void startWrapper() throws Exception
	{
		midlet = Emulator.start("WRAPPER");
		Emulator.await("the licence menu", () -> Emulator.current(midlet) instanceof MenuCanvas);
	}

	private static MenuCanvas menu()
	{
		return (MenuCanvas) Emulator.current(midlet);
	}

	private static String label(MenuCanvas menu, int index) throws Exception
	{
		// Reads the private command Vector, whose order is the order the menu shows after loading.
		return ((Command) ((Vector<?>) Emulator.field(menu, "commands")).elementAt(index)).getLabel();
	}

	@Test
	public void retryIsRefusedAgainAndExitEndsTheMidlet() throws Exception
	{
		MenuCanvas menu = menu();
		assertEquals("No valid licence", Emulator.field(menu, "title"));
		assertEquals("Retry", label(menu, 0));
		assertEquals("Exit", label(menu, 1));
		assertNotNull(Emulator.field(menu, "backgroundImage"));

		// entries act only while the list is open; any other key opens it
		menu.keyPressed('1');
		// With the list closed, '1' chooses nothing, so the same menu stays shown.
		assertTrue(Emulator.current(midlet) == menu);
		menu.keyPressed('*');
		assertTrue((Boolean) Emulator.field(menu, "menuOpen"));
		// FIRE chooses the highlighted entry, Retry at index 0, and closes the list.
		menu.keyPressed(Emulator.FIRE);
		assertFalse((Boolean) Emulator.field(menu, "menuOpen"));
		// Retry runs the check again, and it shows a new MenuCanvas. The game is still never
		// started.
		Emulator.await("the refusal again", () -> Emulator.current(midlet) != menu);
		assertEquals(0, DarkLight.gameState);

		MenuCanvas again = menu();
		// LEFT_SOFT opens the list and '2' chooses the second entry, Exit.
		again.keyPressed(Emulator.LEFT_SOFT);
		again.keyPressed('2');
		Emulator.awaitEnd(midlet);
	}

	@Test
	public void descriptorAndKeyRules() throws Exception
	{
		Hashtable<String, String> descriptor = new Hashtable<>();
		descriptor.put("Title", "T");
		descriptor.put("Text0", "B");
		descriptor.put("Uri0", "b");
		descriptor.put("Priority0", "2");
		descriptor.put("Text1", "A");
		descriptor.put("Uri1", "a");
		descriptor.put("Priority1", "1");
		descriptor.put("Type1", "99");
		descriptor.put("Text2", "C");
		descriptor.put("Uri2", "c");
		descriptor.put("Priority2", "2");
		descriptor.put("Type2", String.valueOf(Command.BACK));
		descriptor.put("Text3", "no uri");
		descriptor.put("Text4", "D");
		descriptor.put("Uri4", "d");

		MenuCanvas menu = new MenuCanvas(null);
		// The first call, with text/plain, 0 and no stream, leaves the title unset. The second,
		// with image/png, 3 and bytes that are no image, sets the title but no background image.
		menu.loadFromDescriptor(descriptor, "text/plain", 0, null);
		assertNull(Emulator.field(menu, "title"));
		menu.loadFromDescriptor(descriptor, "image/png", 3, new ByteArrayInputStream("bad".getBytes()));
		assertEquals("T", Emulator.field(menu, "title"));
		assertNull(Emulator.field(menu, "backgroundImage"));
		// sorted by priority, equal ones in their order; the list ends at the entry without a uri
		Vector<?> commands = Emulator.field(menu, "commands");
		// Entries 0 to 2 have uris, entry 3 lacks Uri3, so the list stops there and D never loads.
		// A, with priority 1, comes before B and C, which keep their descriptor order. Type 99 and
		// the missing Type0 both end up as ITEM, while BACK is kept.
		assertEquals(3, commands.size());
		assertEquals("A", label(menu, 0));
		assertEquals("B", label(menu, 1));
		assertEquals("C", label(menu, 2));
		assertEquals(Command.ITEM, ((Command) commands.elementAt(0)).getCommandType());
		assertEquals(Command.ITEM, ((Command) commands.elementAt(1)).getCommandType());
		assertEquals(Command.BACK, ((Command) commands.elementAt(2)).getCommandType());

		Vector<Command> chosen = new Vector<>();
		menu.setCommandListener((Command c, Displayable d) -> chosen.addElement(c));
		// Here '0' does not open the list, and '#' closes a list that LEFT_SOFT opened.
		menu.keyPressed('0');
		assertFalse((Boolean) Emulator.field(menu, "menuOpen"));
		menu.keyPressed(Emulator.LEFT_SOFT);
		menu.keyPressed('#');
		assertFalse((Boolean) Emulator.field(menu, "menuOpen"));
		menu.keyPressed(Emulator.LEFT_SOFT);
		// UP on the first entry stays at 0, and five DOWNs stop at the last index, 2: the cursor
		// does not wrap.
		menu.keyPressed(Emulator.UP);
		assertEquals(0, (int) (Integer) Emulator.field(menu, "selectedIndex"));
		for (int i = 0; i < 5; i++)
			menu.keyPressed(Emulator.DOWN);
		assertEquals(2, (int) (Integer) Emulator.field(menu, "selectedIndex"));
		// '9' names no entry in a list of three, so the listener gets nothing.
		menu.keyPressed('9');
		assertTrue(chosen.isEmpty());
		menu.keyPressed(Emulator.FIRE);
		assertEquals("C", chosen.elementAt(0).getLabel());
		// FIRE closed the list, so '2' only chooses again after LEFT_SOFT reopens it. Digits count
		// from 1, so '2' is B.
		menu.keyPressed('2');
		assertEquals(1, chosen.size());
		menu.keyPressed(Emulator.LEFT_SOFT);
		menu.keyPressed('2');
		assertEquals("B", chosen.elementAt(1).getLabel());
	}
}
