package model;

import core.GameState;

import world.Town;

/**
 * What a town needs to rise above a level (GameState.rankConditions[level]), and how the town
 * stands against the conditions of the level apply looked at last.
 */
public final class Condition {
	/** Caption (<0>: a facility's name) and unit of each type: 0 gold, 1 adventurers, 2 town points, 3 a facility, 4 facilities. */
	public static final String[][] labels = { { "所持金", "" }, { "冒険者数", "人" }, { "人気", "" },
		{ "<0>を建設", "" }, { "施設数", "" } };
	/** Number styles of the town's value and of the target, by type. */
	public static final int[][] numberStyles = { { 15, 15 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 } };
	/** The town's value for each condition, and whether it is met. */
	public static int[] currentValues = new int[0];
	public static boolean[] cleared = new boolean[0];

	/** Each condition's type and target; a facility's target (type 3) is its board index. */
	public int[] types;
	public int[] values;
	/** The text that explains each condition (event 154 + id): the text of its type. */
	public int[] eventIds;

	/** Measures the town against the conditions to rise above level. */
	public static void apply(int level) {
		Condition c = GameState.current().rankConditions[level];
		currentValues = new int[c.types.length];
		cleared = new boolean[c.types.length];
		for (int i = 0; i < c.types.length; i++) {
			currentValues[i] = valueOf(c.types[i], c.values[i]);
			cleared[i] = c.types[i] == 3 ? currentValues[i] > 0 : currentValues[i] >= c.values[i];
		}
	}

	/** The town rises a level; the conditions are measured again for the next one. */
	public static void reset() {
		Town town = GameState.current().town;
		town.townLevel++;
		currentValues = new int[0];
		cleared = new boolean[0];
	}

	/** The town's value for a condition of type (for type 3 the built count of board value). */
	private static int valueOf(int type, int value) {
		GameState gs = GameState.current();
		if (type == 0)
			return (int) gs.stats.longs[0];
		if (type == 1) {
			int n = 0;
			for (int i = 0; i < gs.adventurers.length; i++) {
				if (gs.adventurers[i].active != 0)
					n++;
			}
			return n;
		}
		if (type == 2)
			return (int) gs.town.gold;
		if (type == 3)
			return gs.buildings[value].built;
		return gs.countFacilities();
	}
}
