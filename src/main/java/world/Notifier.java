package world;

/** Tells the player about a dispatch. */
public final class Notifier {
	public static void announce(int kind, Party from, Party to) { throw new UnsupportedOperationException("TODO"); }
}
