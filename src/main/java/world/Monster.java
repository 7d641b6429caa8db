package world;

import core.GameState;

import java.util.Vector;

import model.Board;

/** A facility placed on the map. */
public final class Monster implements java.io.Serializable {
	public int boardIndex;
	public int status;
	public int workerIndex = -1;
	public int cooldown;
	public int facing;
	/** Anchor tile. */
	public int[] tile = new int[2];
	/** [0] months, [1] weeks since it was built. */
	public int[] ages = new int[2];
	/** What items added to its price, quality and appeal (Board.apply). */
	public int[] boosts = new int[3];
	/** The facilities that give it a bonus, each {board index, number} (Board.linkBonuses). */
	public Vector entries = new Vector();
	/** [0] items used on it since its quota last filled (Town.isQuotaReached). */
	public int[] counters = new int[1];
	/** Which of its board's facilities it is, from 0 (shown as その1). */
	public int number;
	/** Gold it has earned the town since it was built (GameState.nextWeek). */
	public int profit;
	/** True once an adventurer visited it (the first visit shows mode 82). */
	public boolean visited;

	public void setState(int state) {
		status = state;
	}

	public Board getBoard() {
		return GameState.current().boards[boardIndex];
	}

	/** People a free quest of rank draws to its facility: 40, and 30 more each rank. */
	public static int countFor(int rank) {
		return 40 + rank * 30;
	}

	/** What it has earned the town (the facility list's profit column). */
	public int getProfit() {
		return profit;
	}

	/** Map point of the anchor tile's centre. */
	public int[] getPosition() {
		return MapData.tileCenters[tile[1]][tile[0]];
	}

	/** Each frame in build mode. */
	public void update() {
		if (cooldown > 0)
			cooldown--;
	}

	/** Monthly. */
	public void refresh() {
		ages[0]++;
	}
}
