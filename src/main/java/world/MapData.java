package world;

import core.GameState;

/** Tile geometry, and which part of the map is drawn. */
public final class MapData {
	/** Tiles on each side of the map. */
	public static final int SIZE = 20;
	/** Map point of each tile's centre: [ty][tx][x, y]. */
	public static int[][][] tileCenters = new int[SIZE][SIZE][];
	/** [ty][tx]: inside the town's area (set by GameState.newGame from the map file). */
	public static boolean[][] streets = new boolean[SIZE][SIZE];

	static {
		// Diamond tiles 60 x 30; map y grows upward, so rows further from the origin go up.
		for (int ty = 0; ty < SIZE; ty++) {
			for (int tx = 0; tx < SIZE; tx++) {
				tileCenters[ty][tx] = new int[] { (tx - ty) * 30, -(tx + ty) * 15 };
			}
		}
	}

	public static boolean isInside(int tx, int ty) {
		return tx >= 0 && ty >= 0 && tx < SIZE && ty < SIZE;
	}

	/** True inside the town's streets, where building is allowed. */
	public static boolean isStreet(int tx, int ty) {
		return isInside(tx, ty) && streets[ty][tx];
	}

	/** True where a facility or rock stands. */
	public static boolean isOccupied(int tx, int ty) {
		int kind = GameState.current().tiles[ty][tx].kind;
		return kind == 1 || kind == 2 || kind == 10;
	}

	/** The whole map is drawn again each time, so there is nothing to forget. */
	public void invalidate() {
	}

	/** bands: the exposed widths [top, right, bottom, left] after a scroll; drawMap covers them. */
	public void scroll(int[] bands) {
	}

	public boolean containsTile(int[] tile) {
		return isInside(tile[0], tile[1]);
	}

	public boolean containsCell(int tx, int ty) {
		return isInside(tx, ty);
	}
}
