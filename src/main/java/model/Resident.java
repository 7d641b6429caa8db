package model;

/** A quest's definition. */
public final class Resident {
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

	public String getName() {
		return name;
	}

	/** Weeks the quest lasts. */
	public int getDuration() {
		return duration;
	}
}
