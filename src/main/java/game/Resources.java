package game;

/** Startup loader: the sprite sets the screens draw with. */
public final class Resources {
	public static void load() { throw new UnsupportedOperationException("TODO"); }
}
