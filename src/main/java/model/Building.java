package model;

/** How many of a facility type are built, and the people they hold; one per board. */
public final class Building implements java.io.Serializable {
	public int built;
	public int capacity;
	/** Gold each facility of this type earns a week (GameState.nextWeek). */
	public int income;
}
