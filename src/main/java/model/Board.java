package model;

import kairo.android.ui.Graphics;

import world.Monster;

/**
 * A facility definition, and build mode: what is being placed, where and how.
 * pendingAction: 0 place, 1 road start, 2 road end, 3 remove, 4 removing, 5 road removal,
 * 6 move pick, 7 move drop.
 */
public final class Board {
	public static int selectedBuildingIndex;
	public static int facing;
	public static int pendingAction;
	/** [shape][facing][i] = {dx, dy} of each footprint tile. */
	public static int[][][][] shapeOffsets;
	public static int[] anchorTile = new int[2];
	public static int[] touchScreen = new int[2];
	/** Build mode's prompt. */
	public static String message = "";

	public int id;
	public String name;
	/** 2, 3 homes, 12 a workplace, 13 a guild hall. */
	public int type;
	public int category;
	/** Shops: 1, 4, 5; 6 takes tenants. */
	public int subtype;
	/** Bit 4: placed one by one; bit 32: can be rotated. */
	public int flags;
	public int shapeIndex;
	/** Placements left. */
	public int remaining;
	/** Picture id. */
	public int slot;
	public int built;
	public int cost;
	public boolean interactive;

	public static void setPlaceMode(int action) { throw new UnsupportedOperationException("TODO"); }
	public static void setAction(int action) { throw new UnsupportedOperationException("TODO"); }
	public static void updatePreview() { throw new UnsupportedOperationException("TODO"); }
	public static void showMessage(String text) { throw new UnsupportedOperationException("TODO"); }
	/** Places board boardIndex with its anchor at tile; returns the facility. */
	public static Monster placeBuilding(int[] tile, int boardIndex, int facing, boolean mark, boolean pay) { throw new UnsupportedOperationException("TODO"); }
	public static void selectBuilding(int id) { throw new UnsupportedOperationException("TODO"); }
	public static void assignWorker(Monster m, Adventurer a) { throw new UnsupportedOperationException("TODO"); }
	public static void detachWorker(Monster m) { throw new UnsupportedOperationException("TODO"); }
	public static void removeBuilding(Monster m) { throw new UnsupportedOperationException("TODO"); }
	/** Clears the footprint of the facility at tile. */
	public static void markFootprint(int[] tile, boolean redraw) { throw new UnsupportedOperationException("TODO"); }
	public static void startRemoval(int[] tile) { throw new UnsupportedOperationException("TODO"); }
	/** Removes the road from the removal's start to tile; returns the tiles removed. */
	public static int removeRoadAt(int[] tile) { throw new UnsupportedOperationException("TODO"); }
	public static void finishAction(boolean done) { throw new UnsupportedOperationException("TODO"); }
	public static void selectTile(int[] tile) { throw new UnsupportedOperationException("TODO"); }
	public static void attachMonster(Monster m) { throw new UnsupportedOperationException("TODO"); }
	public static void releaseMonster(Monster m) { throw new UnsupportedOperationException("TODO"); }
	public static void previewAt(int[] tile) { throw new UnsupportedOperationException("TODO"); }
	/** Lays road from the anchor tile to tile; returns the tiles laid. */
	public static int layRoad(int[] tile, int boardIndex) { throw new UnsupportedOperationException("TODO"); }
	public static void advanceDay() { throw new UnsupportedOperationException("TODO"); }
	public static void drawSelection(Graphics g, int[] tile) { throw new UnsupportedOperationException("TODO"); }

	public int getCost() { throw new UnsupportedOperationException("TODO"); }
}
