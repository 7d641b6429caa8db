package world;

import core.GameState;

import model.Resident;

/** A quest standing on the map. */
public final class Hero {
	/** What the quest's party is doing: frame 1 while it stays at the quest, 0 otherwise. */
	public static final class Status {
		public int frame;
	}

	private final Status status = new Status();
	/** Index of its definition in GameState.residents. */
	public int id;
	/** The tile it stands on (GameForm pans to tileCenters[position[1]][position[0]]). */
	public int[] position = new int[2];
	public int[] tile = new int[2];
	public int level;
	public Party partner;
	/** Weeks on the map. */
	public int age;
	/** The party sent to it while it walks there. */
	public Party target;
	/** True once a party set out for it. */
	public boolean sent;

	public Resident getResident() {
		return GameState.current().residents[id];
	}

	public Status getStatus() {
		status.frame = target != null && target.state == 1 ? 1 : 0;
		return status;
	}

	/** The party sent to this quest, or null. */
	public Party getTarget() {
		return target;
	}
}
