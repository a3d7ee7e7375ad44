/*
 * Plays only hits until a second beam appears, then checks the score, that the first beam was
 * moved, and that the spawn interval and ball limit have changed. It then plays past 1000 points
 * to reach the next rating.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** G4: eleven hits in a row add a beam, difficulty rises with time, and the rating follows the score. */
public class LevelUpTest
{
	@Test
	public void levelUpDifficultyAndRating() throws Exception
	{
		Emulator.startToMenu();
		Emulator.startSinglePlayer();
		GameCanvas game = Emulator.game();
		// The second beam makes the first one move, so its starting x is kept here.
		int firstBeamX = ((int[]) Emulator.field(game, "beamX"))[0];

		Emulator.play(true, () -> (Integer) Emulator.field(game, "level") == 2);
		// 10 + 20 + ... + 110
		assertEquals(660, DarkLight.lastScore);
		assertNotEquals(firstBeamX, ((int[]) Emulator.field(game, "beamX"))[0]);
		assertEquals(0, (int) (Integer) Emulator.field(game, "ratingIndex"));
		assertTrue((Integer) Emulator.field(game, "spawnInterval") < 30);
		assertTrue((Integer) Emulator.field(game, "activeBallLimit") > 5);

		Emulator.play(true, () -> DarkLight.lastScore > 1000);
		// The rating changes on a later tick than the score, so the test waits for it instead of
		// asserting at once.
		Emulator.await("the next rating", () -> (Integer) Emulator.field(game, "ratingIndex") == 1);
		assertEquals(1050, DarkLight.lastScore);
	}
}
