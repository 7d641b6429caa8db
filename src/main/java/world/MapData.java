package world;

/** Tile geometry, and which part of the map is drawn. */
public final class MapData {
	/** Map point of each tile's centre: [ty][tx][x, y]. */
	public static int[][][] tileCenters;

	public static boolean isInside(int tx, int ty) { throw new UnsupportedOperationException("TODO"); }
	/** True inside the town's streets, where building is allowed. */
	public static boolean isStreet(int tx, int ty) { throw new UnsupportedOperationException("TODO"); }
	public static boolean isOccupied(int tx, int ty) { throw new UnsupportedOperationException("TODO"); }

	public void invalidate() { throw new UnsupportedOperationException("TODO"); }
	/** bands: the exposed widths [top, right, bottom, left] after a scroll. */
	public void scroll(int[] bands) { throw new UnsupportedOperationException("TODO"); }
	public boolean containsTile(int[] tile) { throw new UnsupportedOperationException("TODO"); }
	public boolean containsCell(int tx, int ty) { throw new UnsupportedOperationException("TODO"); }
}
