package model;

/** A quest's definition. */
public final class Resident implements java.io.Serializable {
	public int id;
	public String name;
	/** 0 a free quest, 1 a guild (boss) quest. */
	public int kind;
	public int cost;
	/** Bit 2: a boss raid; bit 4: a boss visit. */
	public int flags;
	public int guildIndex;
	public String labelText;
	public int level;
	public int grade;
	public int duration;
	/** The facilities (board ids) a free quest is held for, and the species (guild ids) a guild quest meets. */
	public int[] facilityIds = new int[0];
	public int[] monsterIds = new int[0];
	/** Monsters its party must drive off, and the town's popularity it gives when cleared. */
	public int monsterCount;
	public int popularity;

	public String getName() {
		return name;
	}

	public int getMonsterCount() {
		return monsterCount;
	}

	/** Its name; full adds its grade, shown from 1. */
	public String getTitle(boolean full) {
		return full ? name + " Lv" + (grade + 1) : name;
	}

	/** Weeks the quest lasts. */
	public int getDuration() {
		return duration;
	}
}
