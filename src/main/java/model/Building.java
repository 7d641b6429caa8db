package model;

/** How many of a facility type are built, and the people they hold. */
public final class Building {
	public int built;
	public int capacity;
}
