package world;

import java.util.Random;

/** Random numbers and interpolation. */
public final class Rng {
	public static final int[][] NEIGHBOR_OFFSETS = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

	private static final Random random = new Random();

	public static int nextInt(int n) {
		return random.nextInt(n);
	}

	/** v mapped from a..b onto c..d, clamped to c..d when clamp. */
	public static int scale(int v, int a, int b, int c, int d, boolean clamp) {
		if (a == b)
			return c;
		int r = (int) (c + (long) (v - a) * (d - c) / (b - a));
		if (clamp)
			r = Math.max(Math.min(c, d), Math.min(Math.max(c, d), r));
		return r;
	}

	/** Height at step t of a jump h high that lasts dur steps: 0 at both ends, h in the middle. */
	public static float jumpHeight(float h, int dur, int t) {
		return 4 * h * t * (dur - t) / ((float) dur * dur);
	}

	public static float mapRange(float v, float a, float b, float c, float d, boolean clamp) {
		if (a == b)
			return c;
		float r = c + (v - a) * (d - c) / (b - a);
		if (clamp)
			r = Math.max(Math.min(c, d), Math.min(Math.max(c, d), r));
		return r;
	}
}
