package model;

/** A recipe. */
public final class Relic implements java.io.Serializable {
	public int id;
	public String name;
	/** What it makes: 0 an item, 1 a weapon, 2 an armour, 3 an accessory, 4 a facility; index in that table. */
	public int category;
	public int index;
	/** The four magic materials it takes (Town.stats[3] to [6]). */
	public int[] materials = new int[4];
	/** 1 once it is known: the recipe list shows its name. */
	public int status;

	/** The recipe is learnt (mode 46): the list shows it. */
	public void use() {
		status = 1;
	}
}
