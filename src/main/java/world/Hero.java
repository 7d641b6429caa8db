package world;

import model.Resident;

/** A quest standing on the map. */
public final class Hero {
	public int id;
	public int[] position = new int[2];
	public int[] tile = new int[2];
	public int level;
	public Party partner;

	public Resident getResident() { throw new UnsupportedOperationException("TODO"); }
	/** The party sent to this quest, or null. */
	public Party getTarget() { throw new UnsupportedOperationException("TODO"); }
}
