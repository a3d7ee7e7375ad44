import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

/** L3: the host's destroyApp on a WRAPPER saves, then the refused verify() ends the MIDlet. */
public class LicensedExitTest
{
	@Test
	public void destroyGoesThroughTheRefusedVerify() throws Exception
	{
		MIDlet midlet = Emulator.start("WRAPPER");
		Emulator.await("the licence menu", () -> Emulator.current(midlet) instanceof MenuCanvas);
		// tests begin behind the check
		((WRAPPER) midlet).restartGame();
		Emulator.awaitState(17);

		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		Emulator.awaitEnd(midlet);
		assertEquals(73, RecordStore.openRecordStore("DarkLight", false).getRecordSize(1));
	}
}
