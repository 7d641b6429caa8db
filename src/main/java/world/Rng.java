package world;

/** Random numbers and interpolation. */
public final class Rng {
	public static final int[][] NEIGHBOR_OFFSETS = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

	public static int nextInt(int n) { throw new UnsupportedOperationException("TODO"); }
	/** v mapped from a..b onto c..d, clamped to c..d when clamp. */
	public static int scale(int v, int a, int b, int c, int d, boolean clamp) { throw new UnsupportedOperationException("TODO"); }
	public static float mapRange(float v, float a, float b, float c, float d, boolean clamp) { throw new UnsupportedOperationException("TODO"); }
}
