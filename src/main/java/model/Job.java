package model;

/** A job an adventurer can have. */
public final class Job {
	public int id;
	public String name;
	/** 0, 1: its bonus raises the shops' or the eateries' prices (the job list names it); 7: paid 60% in wages. */
	public int kind;
	/** The job the new game's hero takes (mode 91). */
	public static Job selected;
	/** Its look for each gender (Adventurer.gender). */
	public int[] sprites = new int[2];
	/** 1 once adventurers can change to it. */
	public int status;
	/** The town points a change to it takes, and the adventurer's level it needs. */
	public int cost;
	public int requiredLevel;
	/** The class it is open to (Adventurer.classId); -1 every class. */
	public int classId = -1;
	/** Its place in the job list, lower first; equal places keep table order. */
	public int order;
	/** The monthly wage at job level 1 and at 10 (the job list scales between them). */
	public int[] wageRange = new int[2];
	/** What its job bonus does. */
	public String description = "";
	/** Shown with the "new" mark until the job list is left. */
	public boolean isNew;
	/**
	 * Its master bonus (mode 70): below 10, skill masterBonus of Adventurer.skills rises by
	 * masterBonusAmount; from 10 on, spell masterBonus % 10 is learnt.
	 */
	public int masterBonus;
	public int masterBonusAmount;

	/** The job's own look (its first). */
	public int getSpriteId() {
		return sprites[0];
	}

	/** The look of adventurer a in this job. */
	public int getSpriteId(Adventurer a) {
		return sprites[a.gender];
	}

	/** A reward: adventurers can change to this job. */
	public void unlock() {
		status = 1;
	}
}
