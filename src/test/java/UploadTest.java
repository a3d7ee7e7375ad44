import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G13: a score that does not place goes straight to the upload form; Ok uploads it, then the menu. */
public class UploadTest
{
	@Test
	public void scoreThatDoesNotPlaceIsUploaded() throws Exception
	{
		MIDlet midlet = Emulator.startToMenu();
		Emulator.startSinglePlayer();
		Emulator.play(true, () -> DarkLight.lastScore == 10);
		Emulator.loseGame();
		Emulator.key(Emulator.FIRE);
		Emulator.await("the upload form", () -> Emulator.current(midlet) instanceof Form);
		Form form = (Form) Emulator.current(midlet);
		assertEquals("10", ((StringItem) form.get(0)).getText());
		((TextField) form.get(1)).setString("Zed");

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream service = new PrintStream(printed, true);
		System.setOut(service);
		try
		{
			// holding the stream keeps the service from answering while the screen is looked at
			synchronized (service)
			{
				Emulator.command(form, "Ok");
				assertEquals(14, DarkLight.gameState);
				Thread.sleep(200);
				assertEquals(14, DarkLight.gameState);
			}
			Emulator.awaitState(1);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("name=Zed score=10"));
		Emulator.awaitGameCanvas(midlet);
	}
}
