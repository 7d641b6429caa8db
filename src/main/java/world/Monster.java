package world;

import model.Board;

/** A facility placed on the map. */
public final class Monster {
	public int boardIndex;
	public int status;
	public int workerIndex = -1;
	public int cooldown;
	public int facing;
	/** Anchor tile. */
	public int[] tile = new int[2];
	/** [0] months, [1] weeks since it was built. */
	public int[] ages = new int[2];

	public Board getBoard() { throw new UnsupportedOperationException("TODO"); }
	public int[] getPosition() { throw new UnsupportedOperationException("TODO"); }
	public void update() { throw new UnsupportedOperationException("TODO"); }
	public void refresh() { throw new UnsupportedOperationException("TODO"); }
}
