import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * G14: the table and the vibrate settings go to record store "DarkLight" and are read back at the
 * next start. The host keeps its record stores in files, so they outlive the MIDlet.
 */
public class RecordsTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void tableAndSettingsAreReadBackAtTheNextStart() throws Exception
	{
		System.setProperty("user.home", home.getRoot().getPath());
		MIDlet first = Emulator.startToMenu("file");
		Emulator.select(5);
		Emulator.key(Emulator.FIRE);
		assertFalse(DarkLight.vibrateEnabled);

		Emulator.startSinglePlayer();
		Emulator.play(true, () -> DarkLight.lastScore >= 210);
		Emulator.loseGame();
		Emulator.key(Emulator.FIRE);
		Emulator.await("the Top Score form", () -> Emulator.current(first) instanceof Form);
		Form form = (Form) Emulator.current(first);
		((TextField) form.get(2)).setString("");
		((ChoiceGroup) form.get(3)).setSelectedIndex(0, false);
		Emulator.command(form, "Ok");
		assertEquals(1, DarkLight.gameState);
		// an empty name takes the slot as ten spaces
		assertEquals("          ", DarkLight.highScoreNames[4]);
		int[] scores = DarkLight.highScores.clone();
		String[] names = DarkLight.highScoreNames.clone();

		Emulator.awaitGameCanvas(first);
		Emulator.key('#');
		Emulator.awaitEnd(first);

		// a new start begins with the built-in table and settings
		DarkLight.highScores = new int[] {1000, 800, 600, 400, 200};
		DarkLight.highScoreNames = new String[] {"Ace       ", "Challenger", "Challenger", "Challenger", "Challenger"};
		DarkLight.vibrateEnabled = true;
		Emulator.start("DarkLight", "file");
		Emulator.await("the saved table", () -> DarkLight.highScores[4] == 210);
		assertArrayEquals(scores, DarkLight.highScores);
		assertArrayEquals(names, DarkLight.highScoreNames);
		assertFalse(DarkLight.vibrateEnabled);
	}
}
