package model;

/** A person on the town's roster. */
public final class Adventurer {
	public int id;
	public String name;
	public int jobIndex;
	/** 0 when not on the roster. */
	public int active;
	/** [2]: 1 an employee who lives in town, 2 a worker waiting for a workplace. */
	public int[] attributes = new int[4];
	public int recovery;
	public int idleDays;
	public int[] cooldowns = new int[4];
	public int wage;
	public int baseWage;
	public int goldValue;
	public int level;

	/** Clears the per-tap marks of every adventurer. */
	public static void resetAll() { throw new UnsupportedOperationException("TODO"); }

	public String getName() { throw new UnsupportedOperationException("TODO"); }
	public Job getJob() { throw new UnsupportedOperationException("TODO"); }
	/** Monthly refresh. */
	public void refresh() { throw new UnsupportedOperationException("TODO"); }
	/** Recomputes goldValue, what this adventurer costs a quest. */
	public void refreshCost() { throw new UnsupportedOperationException("TODO"); }
}
