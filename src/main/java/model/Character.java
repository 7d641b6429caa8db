package model;

/** A weapon. */
public final class Character {
	public int id;
	public String name;
}
