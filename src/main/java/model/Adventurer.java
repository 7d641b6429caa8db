package model;

import core.GameState;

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
	/** Set while this adventurer is marked by a tap; resetAll clears it. */
	public boolean marked;

	/** Clears the per-tap marks of every adventurer. */
	public static void resetAll() {
		Adventurer[] all = GameState.current().adventurers;
		for (int i = 0; i < all.length; i++) {
			all[i].marked = false;
		}
	}

	public String getName() {
		return name;
	}

	public Job getJob() {
		return GameState.current().jobs[jobIndex];
	}

	/** Monthly refresh: rested again, and the cost follows the level. */
	public void refresh() {
		recovery = 0;
		refreshCost();
	}

	/**
	 * Recomputes goldValue, what this adventurer costs a quest: 50 plus 30 a level, doubled for a
	 * job of kind 7.
	 */
	public void refreshCost() {
		goldValue = 50 + level * 30;
		if (getJob().kind == 7)
			goldValue *= 2;
	}
}
