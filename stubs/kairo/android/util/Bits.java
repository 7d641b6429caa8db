// Stand-in for the maker's in-house framework class kairo.android.util.Bits (no registry serves it).
package kairo.android.util;

public final class Bits {
	public static boolean has(int flags, int mask) {
		return (flags & mask) != 0;
	}

	public static int set(int flags, int mask) {
		return flags | mask;
	}

	public static int clear(int flags, int mask) {
		return flags & ~mask;
	}
}
