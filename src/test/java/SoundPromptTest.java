import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G2: '*' on the sound prompt turns sound on, with the clips preloaded by the host's player. */
public class SoundPromptTest
{
	@Test
	public void starTurnsSoundOnAndGoesToTheMenu() throws Exception
	{
		Emulator.start("DarkLight");
		Emulator.awaitState(17);
		Emulator.key('*');
		assertEquals(1, DarkLight.gameState);
		assertTrue(DarkLight.soundOn);
		String[] items = Emulator.field(Emulator.game(), "menuItems");
		assertEquals("Sound: On", items[4]);
		assertEquals("Vibrate: On", items[5]);
		Player player = Emulator.field(Emulator.game(), "player");
		assertEquals("audio/midi", player.getContentType());
	}
}
