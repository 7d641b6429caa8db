package model;

import kairo.android.ui.Graphics;

/** An item. */
public final class Item implements java.io.Serializable {
	/** Frame (in the 18 px frame strip) of each item category; the last one frames gear. */
	public static final int[] categoryIcon = { 0, 1, 2, 3, 4 };
	/** Category of each item icon (icon kind 1); the placeholder art gives every icon category 0. */
	public static final int[] itemCategory = new int[150];

	public int id;
	public String name;
	public String description = "";
	/** Icon (icon kind 1). */
	public int iconId;
	public int price;
	/** How many the town owns, and how many the shop has left to sell. */
	public int count;
	public int reserve;
	/** True once the shop's list showed it (no "new" mark). */
	public boolean checked;
	/** Shown with a mark in the town's item list (mode 37). */
	public boolean marked;
	/** The magic materials it gives when dropped into the magic pot (Town.stats[3] to [6]). */
	public int[] attributes = new int[4];
	/**
	 * As a present: kind 0-3 raises that stat, 4 max HP, 5 every stat, by value; kind 9 teaches
	 * spell flagIndex. typeIndex is its type, which each adventurer likes to its own degree.
	 */
	public int kind;
	public int value;
	public int typeIndex;
	public int flagIndex;
	/** HP it gives back to a wounded or downed adventurer's unit. */
	public int recovery;
	/** What it adds to a facility's price, quality and appeal (Board.apply). */
	public int[] effects = new int[3];

	/** The shop's footer: the description of item. */
	public static void drawDescription(Graphics g, Item item) {
		g.setColor(Graphics.rgb(92, 51, 31));
		g.drawStringAligned(item.description, 120, 199, 2);
	}

	/** One is used up (dropped into the magic pot). */
	public void use() {
		count--;
	}

	/** A reward: the town gets one, marked as new in its list. */
	public void unlock() {
		count++;
		marked = true;
	}
}
