/*
 * Stand-in for the online high-score service's client: the service can't be reached here.
 * upload() hands the submitted entry to a local stand-in service on its own thread, which prints
 * it as one line, and then sets uploadDone.
 */
public class ScoreStore
{
	private static int gameId;
	private static String playerId;
	private static int level;

	private static String name;
	private static int score;
	private static String scoreText;

	public volatile boolean uploadDone;

	public static void setGameId(int id)
	{
		gameId = id;
	}

	public static void setPlayerId(String id)
	{
		playerId = id;
	}

	public static void setLevel(int value)
	{
		level = value;
	}

	public static void submit(String entryName, int entryScore, String entryScoreText)
	{
		name = entryName;
		score = entryScore;
		scoreText = entryScoreText;
	}

	public void upload()
	{
		uploadDone = false;
		final String entry = "score service: name=" + name + " score=" + score + " (" + scoreText + ") game=" + gameId
				+ " player=" + playerId + " level=" + level;
		new Thread()
		{
			public void run()
			{
				System.out.println(entry);
				uploadDone = true;
			}
		}.start();
	}
}
