package model;

/** The town's accounts and rank conditions. */
public final class Ledger {
	/** True when the town meets the conditions to rise above level. */
	public static boolean checkLevel(int level) { throw new UnsupportedOperationException("TODO"); }
}
