package model;

import core.GameState;

/** The town's accounts and rank conditions. */
public final class Ledger {
	/**
	 * True when the town meets every condition to rise above level (GameState.rankConditions, as
	 * the rank-up screen 48 measures them). Level 5 is the top.
	 */
	public static boolean checkLevel(int level) {
		if (level >= GameState.current().rankConditions.length)
			return false;
		Condition.apply(level);
		for (int i = 0; i < Condition.cleared.length; i++) {
			if (!Condition.cleared[i])
				return false;
		}
		return true;
	}
}
