package world;

/** One map tile: kind 0 ground, 1 a facility, 2 a facility's door, 3 road, 10 rock. */
public final class Tile implements java.io.Serializable {
	public int kind;
	/** Bit 1: build highlight; bit 2: free neighbour of a region. */
	public int flags;
	public Monster monster;

	public Monster getMonster() {
		return monster;
	}
}
