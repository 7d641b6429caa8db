package model;

/** An accessory. */
public final class Accessory implements java.io.Serializable {
	public int id;
	public String name;
	/** Icon (icon kinds 2, 3, 4). */
	public int iconId;
	public int price;
	/** 1 once the shops sell it. */
	public int status;
	/** Shown with a mark in the shops' lists. */
	public boolean marked;
	/** Bonuses by stat. */
	public int[] stats = new int[4];
	/** What its bonuses add up to, and its grade (a better grade pleases more as a present). */
	public int power;
	public int rank;
	/** Its place in the lists, lower first; equal keys keep table order. */
	public int sortKey;
	/** How many the town has in store; a present of one in store costs nothing. */
	public int count;

	/** What a present of it costs: its price, or -1 while the town has one in store. */
	public int getPrice() {
		return count > 0 ? -1 : price;
	}

	/** A reward: the shops sell it. */
	public void unlock() {
		status = 1;
	}
}
