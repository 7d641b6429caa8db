package world;

import java.util.Vector;

import model.Adventurer;
import model.Guild;

/** A unit walking the map: an adventurer, a visitor or an enemy. */
public final class Party {
	public int id;
	public int slot;
	public int groupId;
	public int state;
	/** Map point. */
	public int[] position = new int[2];
	public int[] tile = new int[2];
	public Vector route;

	public static Vector findRoute(Party from, Party to) { throw new UnsupportedOperationException("TODO"); }

	public Adventurer getAdventurer() { throw new UnsupportedOperationException("TODO"); }
	/** The species an enemy belongs to. */
	public Guild getSummary() { throw new UnsupportedOperationException("TODO"); }
	public void update() { throw new UnsupportedOperationException("TODO"); }
	public Party findTarget() { throw new UnsupportedOperationException("TODO"); }
}
