package model;

/** An item. */
public final class Item {
	public int id;
	public String name;
}
