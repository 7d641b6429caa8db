package world;

/** A named area of the map around a centre tile. */
public final class Region {
	public int kind;
	public int[] center = new int[2];
}
