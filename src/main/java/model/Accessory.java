package model;

/** An accessory. */
public final class Accessory {
	public int id;
	public String name;
}
