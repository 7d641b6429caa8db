package world;

/** A named area of the map around a centre tile. */
public final class Region implements java.io.Serializable {
	public int kind;
	public int[] center = new int[2];
}
