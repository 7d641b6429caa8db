package model;

import core.GameState;

import world.Party;

/** A person on the town's roster. */
public final class Adventurer implements java.io.Serializable {
	public int id;
	public String name;
	public int jobIndex;
	/** 0 when not on the roster. */
	public int active;
	/** [2]: 1 lives in a residence in town (a home owner), 2 waiting for a residence. */
	public int[] attributes = new int[4];
	public int recovery;
	public int idleDays;
	public int[] cooldowns = new int[4];
	public int wage;
	public int baseWage;
	public int goldValue;
	public int level;
	/** Bit 2: in the party of the quest taken. */
	public int flags;
	/** Its condition on a quest (Town.CONDITION_NAMES); 0 as a quest starts. */
	public int condition;
	/** Set while this adventurer is marked by a tap; resetAll clears it. */
	public boolean marked;
	/** 0 male, 1 female (genders). */
	public int gender;
	public static final String[] genders = { "男", "女" };
	/** The new game's hero is called by its gender's name until the player types one (mode 91). */
	public static final String[] DEFAULT_NAMES = { "ユウ", "ユイ" };
	/**
	 * The medal ceremony's columns: contribution (the town points its quests brought), effort, points
	 * [1] those earned and [2] the gold spent since the month's income (98), medals.
	 */
	public int contribution;
	public int effort;
	public int[] points = new int[3];
	public int medals;
	/** What hiring it costs, for a quest's party (mode 27) or as a tenant (mode 80); refreshCost sets it. */
	public int fee;
	/** Base stats, which presents raise; gear adds its bonuses on top (getStats). */
	public int[] stats = new int[4];
	/** Max HP before stat 0 is added; items of kind 4 raise it. */
	public int hp = 20;
	/** How much each type of present (Item.typeIndex) pleases, 0 to 100. */
	public int[] aptitudes = new int[4];
	/** Gear ids: [0] a weapon, [1] and [2] armours, [3] an accessory; -1 empty. */
	public int[] equipment = { -1, -1, -1, -1 };
	/** Level in each job (by job id), 1 to 10; exp is the experience toward the next one in the current job. */
	public int[] jobLevels;
	public int exp;
	/** Changes to each job so far, by job id; the first ones give the biggest bonus (mode 62). */
	public int[] jobChanges;
	/** The current job's master gauge; a job change empties it. */
	public int jobGauge;
	/** How content the adventurer is (town events raise it). */
	public int satisfaction;
	/** The satisfaction or skill before a hosted event, for its summary (mode 54). */
	public int startValue;
	/** Its class: jobs open to another class (Job.classId) are not offered to it. */
	public int classId;
	/** Its place at the medal ceremony (refreshRanks). */
	public int rank;
	/** What it wishes for (a recipe's category: 0 an item, 1 a weapon); a facility's visit (mode 82) asks for it. */
	public Relic wish = new Relic();
	/** Shown with a new mark in the adventurer lists until one of them is left. */
	public boolean isNew;
	/** Times it went down, and monsters it drove off, on its quests. */
	public int downCount;
	public int defeatCount;
	/** Frames (sheet 88) of the town info's four counts: items, armour of slot type 2, other armour, jobs. */
	public static final int[] CATEGORY_ICONS = { 0, 1, 2, 3 };
	/** Titles of the equipment list's pages (mode 38): weapons, the two armour slots, accessories, items. */
	public static final String[] categoryTitles = { "武器", "鎧", "盾", "ｱｸｾｻﾘｰ", "ｱｲﾃﾑ" };
	/** Labels of the gear slots, and what the magic tab says by the number of spells learnt. */
	public static final String[] equipLabels = { "武器", "防具", "防具", "ｱｸｾｻﾘｰ" };
	public static final String[] spellMessages = { "習得した魔法はありません", "魔法を1つ習得", "魔法を2つ習得",
		"魔法を3つ習得", "魔法を4つ習得", "魔法を5つ習得" };
	/** How a job change shifts each skill, by job id. */
	public static final int[][] jobSkills = { { 2, 1, 0, 0, -1, 0 }, { -1, 0, 0, 1, 2, 0 },
		{ 0, 0, 1, 0, 1, 1 }, { 0, 1, 0, 2, 0, 0 }, { 0, 0, 1, 1, 0, 1 } };
	/** What the job-change confirm (mode 62) draws: [2] is how the highlighted job shifts each skill. */
	public static final int[][] skillModifiers = new int[3][6];
	/** Skills (icon kind 7), which town events and master bonuses raise. */
	public int[] skills = new int[6];
	/**
	 * Names of the stats (icon kind 8), the skills (icon kind 7) and the spells (icon kind 14), four
	 * as the magic tab's grid holds.
	 */
	public static final String[] statNames = { "守備", "攻撃", "魔防", "魔力" };
	public static final String[] skillNames = { "体力", "腕力", "素早さ", "器用さ", "知力", "運" };
	public static final String[] spellNames = { "ヒール", "ファイア", "ガード", "ワープ" };
	/** Spells learnt (spellNames): from items of kind 9 (Item.flagIndex) and from a job's master bonus. */
	public boolean[] itemFlags = new boolean[16];
	/**
	 * The stats of the last change, for its screen: [0] a present's bonus (mode 67), [1] new gear
	 * (mode 68), [2] an item given (mode 69); each holds the values before [0] and after [1], and [2]
	 * 1 where they differ.
	 */
	public static final int[][][] STAT_ANIMATION = new int[3][3][4];

	/** Stats with gear: each stat, and the max HP they give. */
	public static final class Stats implements java.io.Serializable {
		public int hpMax;
		public int[] values = new int[4];
		public int[] aptitudes;
	}

	/** Clears the per-tap marks of every adventurer. */
	public static void resetAll() {
		Adventurer[] all = GameState.current().adventurers;
		for (int i = 0; i < all.length; i++) {
			all[i].marked = false;
		}
	}

	/** Joins the town's roster (recruited or hired). */
	public void join() {
		active = 1;
	}

	public String getName() {
		return name;
	}

	/** A reward: joins the town's roster. */
	public void recruit() {
		active = 1;
		isNew = true;
	}

	/** Its overall strength: its stats with gear, added up. */
	public int getPower() {
		int[] v = getStats().values;
		return v[0] + v[1] + v[2] + v[3];
	}

	public Job getJob() {
		return GameState.current().jobs[jobIndex];
	}

	/** The level in the current job. */
	public int getLevel() {
		return jobLevels[jobIndex];
	}

	/** The exp job level needs to rise in job: 1 a level, and 2 more for each level the job needs. */
	public static int calcMax(int level, Job job) {
		return level + job.requiredLevel * 2;
	}

	/** The weapon in hand (slot 0), or null. */
	public Character getCharacter() {
		return equipment[0] == -1 ? null : GameState.current().characters[equipment[0]];
	}

	/** The armours in slots 1 and 2; null where empty. */
	public Accessory2[] getAccessories() {
		GameState gs = GameState.current();
		Accessory2[] a = new Accessory2[2];
		for (int j = 0; j < 2; j++) {
			if (equipment[j + 1] != -1)
				a[j] = gs.accessories2[equipment[j + 1]];
		}
		return a;
	}

	/** The accessory (slot 3), or null. */
	public Accessory getAccessory() {
		return equipment[3] == -1 ? null : GameState.current().accessories[equipment[3]];
	}

	public Stats getStats() {
		return statsWith(equipment);
	}

	/** The stats with gear slots: base stats plus the bonuses of each piece; max HP is hp plus stat 0. */
	private Stats statsWith(int[] slots) {
		GameState gs = GameState.current();
		Stats s = new Stats();
		s.aptitudes = aptitudes;
		for (int k = 0; k < 4; k++) {
			s.values[k] = stats[k];
			if (slots[0] != -1)
				s.values[k] += gs.characters[slots[0]].stats[k];
			for (int j = 1; j <= 2; j++) {
				if (slots[j] != -1)
					s.values[k] += gs.accessories2[slots[j]].stats[k];
			}
			if (slots[3] != -1)
				s.values[k] += gs.accessories[slots[3]].stats[k];
		}
		s.hpMax = hp + s.values[0];
		return s;
	}

	/** Gear id goes into slot of a (0 weapon, 1 and 2 armour, 3 accessory). */
	public static void equip(Adventurer a, int slot, int id) {
		a.equipment[slot] = id;
	}

	/** Weapon id goes into a's slot 0; party, a's unit on the map (or null), carries it too. */
	public static void equipWeapon(Party party, Adventurer a, int id) {
		equip(a, 0, id);
		if (party != null)
			party.weaponId = id;
	}

	/** Keeps a's stats with the gear slots before and after a change for its screen (mode 68). */
	public static void applyEquipmentChange(Adventurer a, int[] before, int[] after) {
		keepChange(1, a.statsWith(before).values, a.statsWith(after).values);
	}

	/** STAT_ANIMATION[which]: the values before and after, and where they differ. */
	public static void keepChange(int which, int[] before, int[] after) {
		for (int k = 0; k < 4; k++) {
			STAT_ANIMATION[which][0][k] = before[k];
			STAT_ANIMATION[which][1][k] = after[k];
			STAT_ANIMATION[which][2][k] = before[k] != after[k] ? 1 : 0;
		}
	}

	/**
	 * A present of item raises a's values by item.value: kind 0-3 that stat, 4 max HP, 5 every stat;
	 * STAT_ANIMATION[2] keeps the change for its screen (mode 69).
	 */
	public static void useItem(Adventurer a, Item item) {
		int[] before = a.stats.clone();
		if (item.kind < 4) {
			a.stats[item.kind] += item.value;
		} else if (item.kind == 4) {
			a.hp += item.value;
		} else if (item.kind == 5) {
			for (int k = 0; k < 4; k++)
				a.stats[k] += item.value;
		}
		keepChange(2, before, a.stats);
	}

	public Relic getRelic() {
		return wish;
	}

	/** Brings its cost up to date before its info shows (mode 60). */
	public void update() {
		refreshCost();
	}

	/** The job list opens on a's job (mode 61): the confirm's shifts are that job's. */
	public static void assignJob(Adventurer a, Job job) {
		previewJob(a, job);
	}

	/** The confirm highlights job: skillModifiers[2] becomes how it would shift a's skills. */
	public static void previewJob(Adventurer a, Job job) {
		if (job != null)
			System.arraycopy(jobSkills[job.id], 0, skillModifiers[2], 0, skillModifiers[2].length);
	}

	/** a takes job jobId (mode 63): its skills shift as that job shifts them (jobSkills). */
	public static void changeJob(Adventurer a, int jobId) {
		a.jobIndex = jobId;
		for (int k = 0; k < a.skills.length; k++)
			a.skills[k] += jobSkills[jobId][k];
	}

	/** After a job change: its costs follow the new job. */
	public void recalc() {
		refreshCost();
	}

	/** A job's master bonus: skill id rises by amount. */
	public void learnSkill(int id, int amount) {
		skills[id] += amount;
	}

	public void setName(String s) {
		name = s;
	}

	/** Every adventurer's place at the medal ceremony: its contribution plus its effort. */
	public static void refreshRanks() {
		Adventurer[] all = GameState.current().adventurers;
		for (int i = 0; i < all.length; i++) {
			all[i].rank = all[i].contribution + all[i].effort;
		}
	}

	/** Monthly refresh: rested again, and the cost follows the level. */
	public void refresh() {
		recovery = 0;
		refreshCost();
	}

	/**
	 * Recomputes goldValue, what this adventurer costs a quest: 50 plus 30 a level, doubled for a
	 * job of kind 7. Its fee, what hiring it for a party (or as a tenant) costs, is the same.
	 */
	public void refreshCost() {
		goldValue = 50 + level * 30;
		if (getJob().kind == 7)
			goldValue *= 2;
		fee = goldValue;
	}
}
