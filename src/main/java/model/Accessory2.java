package model;

/** An armour. */
public final class Accessory2 {
	public int id;
	public String name;
}
