package data;

/** A medal the town can receive. */
public final class Medal {
	public int id;
	public String name;
}
