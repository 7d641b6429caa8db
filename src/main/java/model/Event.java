package model;

/** A town event that can be hosted. */
public final class Event {
	public int id;
	public String name;
	/** What its amount raises: 0 the town's points (Town.gold), 1 gold. */
	public int type;
	/** Id of the event text posted when it fires: <0> its name, <1> the amount. */
	public int textId;
}
