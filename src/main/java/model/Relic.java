package model;

/** A recipe. */
public final class Relic {
	public int id;
	public String name;
}
