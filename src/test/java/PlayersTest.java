/*
 * Starts a two-player game from the menu. Player 1 scores 10 and loses, player 2 only misses, and
 * player 1 wins. '0' then restarts with the same two players. Both score 0 this time, and the tie
 * goes to player 2.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** G5: two players take turns; the higher score wins, a tie goes to the later player; 0 restarts. */
public class PlayersTest
{
	/**
	 * Reads a private int field of the current game canvas.
	 */
	private static int field(String name) throws Exception
	{
		return Emulator.field(Emulator.game(), name);
	}

	@Test
	public void playersTakeTurnsAndTheBestWins() throws Exception
	{
		Emulator.startToMenu();
		// After startToMenu the cursor is on Start Game, so FIRE opens the player-count choice.
		Emulator.key(Emulator.FIRE);
		Emulator.key('2');
		Emulator.key('5');
		assertEquals(2, field("playerCount"));

		Emulator.play(true, () -> DarkLight.lastScore == 10);
		Emulator.loseGame();
		// the game-over screen names player 2 next
		assertEquals(2, field("currentPlayer"));
		Emulator.key(Emulator.FIRE);
		assertEquals(3, DarkLight.gameState);
		assertEquals(0, DarkLight.lastScore);
		Emulator.key('5');
		Emulator.loseGame();
		// After the last player, currentPlayer moves one past them, to 3.
		assertEquals(3, field("currentPlayer"));
		assertEquals(1, field("winnerIndex"));
		// Four score slots; the ones no player uses stay 0.
		assertArrayEquals(new int[] {10, 0, 0, 0}, (int[]) Emulator.field(Emulator.game(), "playerScores"));

		Emulator.key('0');
		assertEquals(3, DarkLight.gameState);
		assertEquals(1, field("currentPlayer"));
		assertEquals(2, field("playerCount"));
		Emulator.key('5');
		Emulator.loseGame();
		Emulator.key(Emulator.FIRE);
		Emulator.key('5');
		Emulator.loseGame();
		// The second round ends 0 to 0, so the later player, 2, wins.
		assertEquals(2, field("winnerIndex"));
	}
}
