package model;

import core.GameState;

import java.util.Vector;

import kairo.android.ui.Graphics;
import kairo.android.util.Bits;

import world.MapData;
import world.Monster;
import world.Tile;
import world.ViewState;

/**
 * A facility definition, and build mode: what is being placed, where and how.
 * pendingAction: 0 place, 1 road start, 2 road end, 3 remove, 4 removing, 5 road removal,
 * 6 move pick, 7 move drop.
 */
public final class Board implements java.io.Serializable {
	public static int selectedBuildingIndex;
	/** The step of the placement going on; 0 as the build list starts one. */
	public static int placingStep;
	public static int facing;
	public static int pendingAction;
	/** [shape][facing][i] = {dx, dy} of each footprint tile. */
	public static int[][][][] shapeOffsets = {
		{ { { 0, 0 } }, { { 0, 0 } } },
		{ { { 0, 0 }, { 1, 0 } }, { { 0, 0 }, { 0, 1 } } },
		{ { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } }, { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } } } };
	public static int[] anchorTile = new int[2];
	public static int[] touchScreen = new int[2];
	/** Build mode's prompt. */
	public static String message = "どこに建てますか";
	/** The prompt each action starts with. */
	private static final String[] prompts = { "どこに建てますか", "道の始点を選んでください",
		"道の終点を選んでください", "撤去するものを選んでください", "撤去するものを選んでください",
		"撤去する道の終点を選んでください", "移動するものを選んでください", "移動先を選んでください" };
	/** Where a road removal started. */
	private static int[] removalStart = new int[2];
	/** The facility being moved, which placeBuilding puts down again. */
	private static Monster held;
	private static final int[] single = { 0, 0 };
	/** Names of the stats an item upgrades (getStat 0-2). */
	public static final String[] statNames = { "価格", "品質", "魅力" };
	/** The last upgrade (apply): [0] the stats after it, [1] before. */
	public static int[][] statTable = new int[2][3];
	/** Exp (gold) a facility needs to rise above levels 1 to 4; 5 is the top. */
	private static final int[] expNeeded = { 500, 1500, 4000, 10000 };
	/** The residences (type 12) a tenant can move into; collect fills it. */
	public static Vector boards = new Vector();

	public int id;
	public String name;
	/** 2 a park, 3 homes, 9 shops, 12 an adventurer's residence, 13 a guild hall. */
	public int type;
	public int category;
	/** Shops: 1, 4, 5; 6 takes tenants. */
	public int subtype;
	/** Bit 4: placed by touch (every facility but the road); bit 32: can be rotated. */
	public int flags;
	public int shapeIndex;
	/** Placements left. */
	public int remaining;
	/** Picture id. */
	public int slot;
	public int built;
	public int cost;
	public boolean interactive;
	/** A level-up is pending: set as its exp reaches the next level, until its screen (mode 81) closes. */
	public boolean highlighted;
	/** 1 to 5 (the top); exp is what it gathered toward the next level. */
	public int level = 1;
	public int exp;
	/** Icon (icon kind 9). */
	public int iconId;
	/** Base price, quality, appeal and weekly upkeep (getBaseStat). */
	public int[] stats = new int[4];
	/** What it adds to its neighbours: price and quality for a park (category 2), else appeal. */
	public int[] bonus = new int[2];
	/** Icons (icon kind 7) and levels of its traits. */
	public int[] traitIcons = new int[0];
	public int[] traitLevels = new int[0];
	/** 2 once it can be built; the shop sells it from town level unlockLevel on (-1 never). */
	public int status = 2;
	public int unlockLevel = -1;
	/** True once the shop's list showed it (no "new" mark). */
	public boolean checked;

	/** Starts build mode with action (what the build list chose). */
	public static void setPlaceMode(int action) {
		held = null;
		removalStart[0] = -1;
		anchorTile[0] = -1;
		setAction(action);
	}

	public static void setAction(int action) {
		pendingAction = action;
		message = prompts[action];
	}

	/** Sets tile bit 1 on the tiles the current action would cover and clears it elsewhere. */
	public static void updatePreview() {
		GameState gs = GameState.current();
		int[] h = ViewState.hoverTile;
		for (int y = 0; y < gs.tiles.length; y++) {
			for (int x = 0; x < gs.tiles[y].length; x++) {
				gs.tiles[y][x].flags = Bits.clear(gs.tiles[y][x].flags, 1);
			}
		}
		if (pendingAction == 2 || pendingAction == 5) {
			int[] from = pendingAction == 2 ? anchorTile : removalStart;
			int n = line(from, h, null);
			int[][] tiles = new int[n][];
			line(from, h, tiles);
			for (int i = 0; i < n; i++) {
				gs.tiles[tiles[i][1]][tiles[i][0]].flags = Bits.set(gs.tiles[tiles[i][1]][tiles[i][0]].flags, 1);
			}
			return;
		}
		int[][] shape = footprint();
		for (int i = 0; i < shape.length; i++) {
			int tx = h[0] + shape[i][0];
			int ty = h[1] + shape[i][1];
			if (MapData.isInside(tx, ty))
				gs.tiles[ty][tx].flags = Bits.set(gs.tiles[ty][tx].flags, 1);
		}
	}

	/** The offsets the current action covers: the facility's footprint when placing it. */
	private static int[][] footprint() {
		if ((pendingAction == 0 || pendingAction == 7) && selectedBuildingIndex >= 0) {
			Board b = GameState.current().boards[selectedBuildingIndex];
			return shapeOffsets[b.shapeIndex][facing];
		}
		return new int[][] { single };
	}

	/**
	 * The tiles inside the map from a to b along the longer axis (ties vertical), into out when
	 * it is not null; returns how many.
	 */
	private static int line(int[] a, int[] b, int[][] out) {
		if (a[0] < 0)
			return 0;
		boolean vertical = Math.abs(a[1] - b[1]) >= Math.abs(a[0] - b[0]);
		int from = vertical ? Math.min(a[1], b[1]) : Math.min(a[0], b[0]);
		int to = vertical ? Math.max(a[1], b[1]) : Math.max(a[0], b[0]);
		int n = 0;
		for (int i = from; i <= to; i++) {
			int tx = vertical ? a[0] : i;
			int ty = vertical ? i : a[1];
			if (!MapData.isInside(tx, ty))
				continue;
			if (out != null)
				out[n] = new int[] { tx, ty };
			n++;
		}
		return n;
	}

	public static void showMessage(String text) {
		message = text;
	}

	/**
	 * Places board boardIndex with its anchor at tile, or puts down the facility held for a move;
	 * returns the facility. A new one is counted as built and uses up one placement.
	 */
	public static Monster placeBuilding(int[] tile, int boardIndex, int facing, boolean mark, boolean pay) {
		GameState gs = GameState.current();
		Board b = gs.boards[boardIndex];
		Monster m = held;
		if (m == null) {
			m = new Monster();
			m.boardIndex = boardIndex;
			m.status = 1;
			for (int i = 0; i < gs.town.monsters.size(); i++) {
				if (((Monster) gs.town.monsters.elementAt(i)).boardIndex == boardIndex)
					m.number++;
			}
			gs.town.monsters.addElement(m);
			gs.buildings[boardIndex].built++;
			b.built++;
			b.remaining--;
		}
		m.facing = facing;
		m.tile[0] = tile[0];
		m.tile[1] = tile[1];
		int[][] shape = shapeOffsets[b.shapeIndex][facing];
		for (int i = 0; i < shape.length; i++) {
			Tile t = gs.tiles[tile[1] + shape[i][1]][tile[0] + shape[i][0]];
			t.kind = i == 0 ? 2 : 1;
			t.monster = m;
		}
		linkBonuses();
		return m;
	}

	/** Fills each facility's entries with the facilities beside it that add a bonus (bonus0, bonus1). */
	public static void linkBonuses() {
		Vector all = GameState.current().town.monsters;
		for (int i = 0; i < all.size(); i++) {
			Monster m = (Monster) all.elementAt(i);
			m.entries.removeAllElements();
			for (int j = 0; j < all.size(); j++) {
				Monster n = (Monster) all.elementAt(j);
				if (n != m && (n.getBoard().bonus[0] != 0 || n.getBoard().bonus[1] != 0) && touches(m, n))
					m.entries.addElement(new int[] { n.boardIndex, n.number });
			}
		}
	}

	/** True when a tile of m's footprint is beside a tile of n's. */
	private static boolean touches(Monster m, Monster n) {
		int[][] a = shapeOffsets[m.getBoard().shapeIndex][m.facing];
		int[][] b = shapeOffsets[n.getBoard().shapeIndex][n.facing];
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (Math.abs(m.tile[0] + a[i][0] - n.tile[0] - b[j][0]) + Math.abs(m.tile[1] + a[i][1] - n.tile[1] - b[j][1]) == 1)
					return true;
			}
		}
		return false;
	}

	/**
	 * The tenants a facility that takes them (subtype 6) can choose from into list: the adventurers
	 * on the roster waiting for a residence; and the residences they can move into into boards.
	 */
	public static void collect(Vector list) {
		GameState gs = GameState.current();
		for (int i = 0; i < gs.adventurers.length; i++) {
			if (gs.adventurers[i].active != 0 && gs.adventurers[i].attributes[2] == 2)
				list.addElement(gs.adventurers[i]);
		}
		boards.removeAllElements();
		for (int i = 0; i < gs.boards.length; i++) {
			if (gs.boards[i].type == 12)
				boards.addElement(gs.boards[i]);
		}
	}

	public static void selectBuilding(int id) {
		selectedBuildingIndex = id;
	}

	/** Makes adventurer a the resident of m; a becomes a home owner. */
	public static void assignWorker(Monster m, Adventurer a) {
		Adventurer[] all = GameState.current().adventurers;
		for (int i = 0; i < all.length; i++) {
			if (all[i] == a)
				m.workerIndex = i;
		}
		a.attributes[2] = 1;
	}

	/** Sends m's resident back to waiting for a residence. */
	public static void detachWorker(Monster m) {
		if (m.workerIndex != -1)
			GameState.current().adventurers[m.workerIndex].attributes[2] = 2;
		m.workerIndex = -1;
	}

	/** Takes m out of the town and out of the counts; its tiles stay until markFootprint. */
	public static void removeBuilding(Monster m) {
		GameState gs = GameState.current();
		Board b = m.getBoard();
		gs.town.monsters.removeElement(m);
		gs.buildings[b.id].built--;
		b.built--;
		linkBonuses();
	}

	/** Takes the facility at tile out of the town and clears its footprint. */
	public static void clearArea(int[] tile, boolean redraw) {
		Monster m = GameState.current().tiles[tile[1]][tile[0]].monster;
		if (m != null)
			removeBuilding(m);
		markFootprint(tile, redraw);
	}

	/** After a job change: a facility's stats are read as they are asked for, so nothing is kept to refresh. */
	public static void refreshAll() {
	}

	/** Clears the footprint of the facility at tile back to ground. */
	public static void markFootprint(int[] tile, boolean redraw) {
		GameState gs = GameState.current();
		Monster m = gs.tiles[tile[1]][tile[0]].monster;
		if (m == null)
			return;
		for (int y = 0; y < gs.tiles.length; y++) {
			for (int x = 0; x < gs.tiles[y].length; x++) {
				Tile t = gs.tiles[y][x];
				if (t.monster == m) {
					t.monster = null;
					t.kind = 0;
				}
			}
		}
	}

	public static void startRemoval(int[] tile) {
		removalStart[0] = tile[0];
		removalStart[1] = tile[1];
	}

	/** Removes the road from the removal's start to tile; returns the tiles removed. */
	public static int removeRoadAt(int[] tile) {
		GameState gs = GameState.current();
		int n = line(removalStart, tile, null);
		int[][] tiles = new int[n][];
		line(removalStart, tile, tiles);
		int removed = 0;
		for (int i = 0; i < n; i++) {
			Tile t = gs.tiles[tiles[i][1]][tiles[i][0]];
			if (t.kind == 3) {
				t.kind = 0;
				removed++;
			}
		}
		return removed;
	}

	/** Ends a road or removal drag. */
	public static void finishAction(boolean done) {
		removalStart[0] = -1;
		anchorTile[0] = -1;
		updatePreview();
	}

	/** The tile of the facility picked for a move. */
	public static void selectTile(int[] tile) {
		anchorTile[0] = tile[0];
		anchorTile[1] = tile[1];
	}

	public static void attachMonster(Monster m) {
		held = m;
	}

	public static void releaseMonster(Monster m) {
		held = null;
	}

	/** The road's start. */
	public static void previewAt(int[] tile) {
		anchorTile[0] = tile[0];
		anchorTile[1] = tile[1];
	}

	/** Lays road from the anchor tile to tile; returns the tiles laid. */
	public static int layRoad(int[] tile, int boardIndex) {
		GameState gs = GameState.current();
		int n = line(anchorTile, tile, null);
		int[][] tiles = new int[n][];
		line(anchorTile, tile, tiles);
		int laid = 0;
		for (int i = 0; i < n; i++) {
			Tile t = gs.tiles[tiles[i][1]][tiles[i][0]];
			if (t.kind == 1 || t.kind == 2 || t.kind == 3 || t.kind == 10
				|| !MapData.isStreet(tiles[i][0], tiles[i][1]))
				continue;
			t.kind = 3;
			laid++;
		}
		return laid;
	}

	/** Weekly: facilities have no step of their own. */
	public static void advanceDay() {
	}

	/** Outlines the road tiles a removal from its start to tile would take. */
	public static void drawSelection(Graphics g, int[] tile) {
		GameState gs = GameState.current();
		int n = line(removalStart, tile, null);
		int[][] tiles = new int[n][];
		line(removalStart, tile, tiles);
		int[] p = new int[2];
		g.setColor(Graphics.rgb(255, 64, 64));
		for (int i = 0; i < n; i++) {
			if (gs.tiles[tiles[i][1]][tiles[i][0]].kind != 3)
				continue;
			ViewState.tileToScreen(MapData.tileCenters[tiles[i][1]][tiles[i][0]], p);
			Marker.outline(g, p[0], p[1]);
		}
	}

	public int getCost() {
		return cost;
	}

	public int getBaseStat(int i) {
		return stats[i];
	}

	/** The most stat i (0-2) can reach: its base once more for each level. */
	public int getMaxStat(int i) {
		return stats[i] * (level + 1);
	}

	/**
	 * Stat i of facility m: 0-2 its base plus what items added, up to getMaxStat; 3 its weekly
	 * upkeep, which grows with the level.
	 */
	public int getStat(int i, Monster m) {
		if (i == 3)
			return stats[3] * level;
		return Math.min(stats[i] + m.boosts[i], getMaxStat(i));
	}

	/** Exp this level needs (levels 1 to 4). */
	public int getNextExp() {
		return expNeeded[level - 1];
	}

	/**
	 * Upgrades facility m of b with item (used up by the caller): the item's effects add to
	 * stats 0-2, up to what b's level allows, and its price counts as exp; once that reaches the
	 * next level, a level-up is pending. statTable keeps the stats after [0] and before [1].
	 */
	public static void apply(Board b, Item item, Monster m) {
		for (int i = 0; i < 3; i++) {
			statTable[1][i] = b.getStat(i, m);
			m.boosts[i] = Math.min(m.boosts[i] + item.effects[i], b.getMaxStat(i) - b.stats[i]);
			statTable[0][i] = b.getStat(i, m);
		}
		b.exp += item.price;
		if (b.level < 5 && b.exp >= b.getNextExp())
			b.highlighted = true;
	}

	/** The level-up: b rises while its exp reaches the next level's, up to level 5. */
	public static void apply(Board b, Monster m) {
		while (b.level < 5 && b.exp >= b.getNextExp()) {
			b.exp -= b.getNextExp();
			b.level++;
		}
	}

	/** A reward or a purchase: board i can be built. */
	public static void unlock(int i) {
		GameState.current().boards[i].status = 2;
	}
}
