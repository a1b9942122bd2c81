package game;

/** What the race belongs to: 0 single race, 1 time trial, 2 championship. */
public final class GameSession {
	public static int mode;
}
