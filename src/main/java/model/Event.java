package model;

/** A town event that can be hosted. */
public final class Event implements java.io.Serializable {
	public int id;
	public String name;
	/** What its amount raises, by type: see cost below. */
	public int type;
	/** Id of the event text posted when it fires: <0> its name, <1> the amount. */
	public int textId;
	/** 1 once it can be hosted. */
	public int state;
	/** Bit 2: hosted once only; bit 4: hosted this season (not listed until the next starts). */
	public int flags;
	/** Times it was hosted. */
	public int count;
	/** Icon (icon kind 13). */
	public int iconId;
	/**
	 * Hosting it (modes 51 to 54) costs cost town points and raises, by type: 0 the adventurers'
	 * satisfaction, 1 their skill statIndex, 2 the town's popularity by amount. (GameForm's
	 * scheduled events read type as 0 town points, 1 gold: see triggerEvent.)
	 */
	public int cost;
	public int amount;
	public int statIndex;
	/** The line under its picture when asked to host it, and what its effect says in the list. */
	public String message = "";
	public String description = "";
	/** Shown with the "new" mark in the list. */
	public boolean isNew;
	/** The town level at which it can be hosted (a rank-up unlocks it); 0 none. */
	public int rank;

	/**
	 * Hosting it raises adventurer a's satisfaction (type 0) or skill statIndex (type 1) by amount;
	 * startValue keeps the value before, for the summary.
	 */
	public void apply(Adventurer a) {
		if (type == 0) {
			a.startValue = a.satisfaction;
			a.satisfaction += amount;
		} else if (type == 1) {
			a.startValue = a.skills[statIndex];
			a.skills[statIndex] += amount;
		}
	}

	/** A reward: it can be hosted. */
	public void unlock() {
		state = 1;
	}
}
