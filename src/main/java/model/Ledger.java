package model;

import core.GameState;

/** The town's accounts and rank conditions. */
public final class Ledger {
	/** Facilities (roads not counted) the town needs to rise above each level. */
	public static final int[] facilitiesNeeded = { 4, 8, 14, 20 };
	/** Gold the town needs to rise above each level. */
	public static final long[] goldNeeded = { 3000, 8000, 20000, 50000 };

	/**
	 * True when the town meets the conditions to rise above level: at least facilitiesNeeded[level]
	 * facilities other than roads, and at least goldNeeded[level] gold. Level 4 is the top.
	 */
	public static boolean checkLevel(int level) {
		GameState gs = GameState.current();
		if (level >= facilitiesNeeded.length)
			return false;
		return gs.countFacilities() >= facilitiesNeeded[level] && gs.stats.longs[0] >= goldNeeded[level];
	}
}
