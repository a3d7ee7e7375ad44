import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G4 with G10's clips: hits score 10 x streak and add health, misses cost 10 health, 0 ends the game. */
public class PlayTest
{
	private static int health() throws Exception
	{
		return Emulator.field(Emulator.game(), "health");
	}

	@Test
	public void hitsScoreMissesCostHealthAndTheGameEnds() throws Exception
	{
		Emulator.start("DarkLight");
		Emulator.awaitState(17);
		Emulator.key('*');
		Emulator.startSinglePlayer();
		assertEquals(11, health());

		Emulator.play(true, () -> DarkLight.lastScore > 0);
		assertEquals(10, DarkLight.lastScore);
		Emulator.play(true, () -> DarkLight.lastScore > 10);
		assertEquals(30, DarkLight.lastScore);
		assertEquals(13, health());

		Emulator.play(false, () -> health() < 13);
		assertEquals(3, health());
		assertEquals(30, DarkLight.lastScore);
		assertTrue((Integer) Emulator.field(Emulator.game(), "particleCount") > 0);
		// the streak began again: the next hit scores 10
		Emulator.play(true, () -> DarkLight.lastScore > 30);
		assertEquals(40, DarkLight.lastScore);

		Emulator.play(false, () -> DarkLight.gameState == 4);
		assertTrue(health() <= 0);
		// the loop goes on past the clips, which played through the host's player
		Emulator.await("the game-over ticks", () -> (Integer) Emulator.field(Emulator.game(), "gameOverTimer") > 5);
		Player player = Emulator.field(Emulator.game(), "player");
		assertEquals("audio/midi", player.getContentType());
	}
}
