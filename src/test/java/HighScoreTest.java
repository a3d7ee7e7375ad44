/*
 * Drives one player's game through the emulator to exactly 780 points, loses it and checks that
 * the Top Score form offers the third place. It then types a name, chooses Ok through the form's
 * own listener, and checks both the static table and record 1 of the store. Last, it follows the
 * upload form that the ticked choice opens and leaves it by Exit.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G12: a score that beats an entry opens the Top Score form; Ok shifts the table and saves it. */
public class HighScoreTest
{
	@Test
	public void placedScoreShiftsTheTableAndIsSaved() throws Exception
	{
		MIDlet midlet = Emulator.startToMenu();
		Emulator.startSinglePlayer();
		// The loop stops once the score reaches 780, and the next line checks that it did not pass
		// it. Against the built-in table 1000, 800, 600, 400, 200, that score ranks third.
		Emulator.play(true, () -> DarkLight.lastScore >= 780);
		assertEquals(780, DarkLight.lastScore);
		Emulator.loseGame();
		// loseGame has already waited out the game-over delay, so this key is acted on and leads
		// to the form.
		Emulator.key('5');
		Emulator.await("the Top Score form", () -> Emulator.current(midlet) instanceof Form);
		Form form = (Form) Emulator.current(midlet);
		assertEquals("Top Score", form.getTitle());
		assertEquals("Position 3: ", ((StringItem) form.get(1)).getLabel());
		assertEquals("780", ((StringItem) form.get(1)).getText());
		assertTrue(((ChoiceGroup) form.get(3)).isSelected(0));

		((TextField) form.get(2)).setString("Bob");
		Emulator.command(form, "Ok");
		// The new score goes into slot index 2, 600 and 400 move down one place, and 200 drops
		// out.
		assertArrayEquals(new int[] {1000, 800, 780, 600, 400}, DarkLight.highScores);
		assertEquals("Bob       ", DarkLight.highScoreNames[2]);
		assertEquals("Challenger", DarkLight.highScoreNames[3]);
		byte[] record = RecordStore.openRecordStore("DarkLight", false).getRecord(1);
		assertEquals(73, record.length);
		// In the record, the scores are four-byte ints from byte 0, so index 2 sits at byte 8. The
		// ten-byte names follow the five scores from byte 20, so index 2 sits at byte 40.
		assertEquals(780, new DataInputStream(new ByteArrayInputStream(record, 8, 4)).readInt());
		assertEquals("Bob       ", new String(record, 40, 10));

		// upload was ticked: the upload form follows, and its Exit goes to the menu at once
		Form topScore = form;
		// The lambda needs a variable that is never reassigned, and form is reassigned below.
		Emulator.await("the upload form", () -> Emulator.current(midlet) != topScore);
		form = (Form) Emulator.current(midlet);
		assertEquals("780", ((StringItem) form.get(0)).getText());
		Emulator.command(form, "Exit");
		// This is checked at once, without await, because Exit changes the state inside
		// commandAction.
		assertEquals(1, DarkLight.gameState);
	}
}
