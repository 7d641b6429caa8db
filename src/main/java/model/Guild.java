package model;

/** A monster species, and the boss group it leads. */
public final class Guild {
	public int id;
	public int index;
	public String title;
	public int strength;
	public int visits;
}
