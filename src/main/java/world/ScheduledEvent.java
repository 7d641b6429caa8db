package world;

/** A town event that fires when its countdown of steps reaches zero. */
public final class ScheduledEvent implements java.io.Serializable {
	public int remaining;
	public int amount;
	public int kind;
	public String arg1;
	public String arg2;
	public int x;
}
