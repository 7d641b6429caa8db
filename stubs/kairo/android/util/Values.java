// Stand-in for the maker's in-house framework class kairo.android.util.Values (no registry serves it).
package kairo.android.util;

public final class Values {
	/** The value as the framework keeps it; the stand-in keeps it as it is. */
	public static int convert(int v) {
		return v;
	}
}
