package model;

/** A town event that can be hosted. */
public final class Event {
	public int id;
	public String name;
}
