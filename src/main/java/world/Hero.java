package world;

import core.GameState;

import model.Resident;

/** A quest standing on the map. */
public final class Hero implements java.io.Serializable {
	/** What the quest's party is doing: frame 1 while it stays at the quest, 0 otherwise. */
	public static final class Status implements java.io.Serializable {
		public int frame;
	}

	/** A quest's stage: its rank (from 1) sets how many people a free quest draws (Monster.countFor). */
	public static final class Stage implements java.io.Serializable {
		public int rank;
	}

	/** A fight at the quest: the fights fought in all, and those the party lost (Town.fight). */
	public static final class Battle implements java.io.Serializable {
		public int total;
		public int defeated;
	}

	private final Status status = new Status();
	public Stage base = new Stage();
	/** The fight its party is in, or null. */
	public Battle battle;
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
	/** Marked as new in the quest list (mode 22) until the list was seen. */
	public boolean isNew = true;

	public Resident getResident() {
		return GameState.current().residents[id];
	}

	/** The facility on the quest's tile, or null. */
	public Monster getMonster() {
		return GameState.current().tiles[tile[1]][tile[0]].monster;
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
