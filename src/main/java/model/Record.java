package model;

/** What is kept across games: flags, the final score's rank and the best scores. */
public final class Record {
	/** [9] is not 0 once the game has been cleared. */
	public int[] flags = new int[16];
	/** [10] the rank of the last best final score, 1 to 4. */
	public int[] ranks = new int[16];
	/** [0] the best final score. */
	public long[] scores = new long[4];
	/** [0] the progress value saved with the best score. */
	public long[] values = new long[4];
	/** [10] what failed saves said (mode 14), the last 1024 characters; not written to the file. */
	public String[] texts = { "", "", "", "", "", "", "", "", "", "", "", "" };
}
