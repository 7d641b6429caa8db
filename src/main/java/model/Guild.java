package model;

/** A monster species, and the boss group it leads. */
public final class Guild implements java.io.Serializable {
	public int id;
	public int index;
	public String title;
	public int strength;
	public int visits;
	/** Its kind (look and pace) and variant of that look: sprite kind * 30 + variant. */
	public int kind;
	public int variant;
	/** Size of its shadow (frame of the shadow sheet). */
	public int shadow;
	/** Bit 4: a boss. */
	public int flags;
	/** Town points for driving one off. */
	public int reward;
	public String description = "";
	/** Ones driven off, and the people they defeated. */
	public int kills;
	public int defeats;

	public int getLevel() {
		return strength + 1;
	}

	/** Gold one carries: 50 a level. */
	public int getGold() {
		return getLevel() * 50;
	}
}
