import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** G15: Exit in the menu ends the MIDlet through destroyApp, which saves the records. */
public class ExitTest
{
	@Test
	public void exitEntryEndsTheMidletAndSaves() throws Exception
	{
		MIDlet midlet = Emulator.startToMenu();
		Emulator.select(6);
		Emulator.key(Emulator.FIRE);
		Emulator.awaitEnd(midlet);
		assertEquals(73, RecordStore.openRecordStore("DarkLight", false).getRecordSize(1));
	}
}
