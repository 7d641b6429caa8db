// Stand-in for the maker's in-house framework class kairo.android.util.Strings (no registry serves it).
package kairo.android.util;

public final class Strings {
	/** Replaces each <n> in text with the n-th tab-separated field of param. */
	public static String format(String text, String param) { throw new UnsupportedOperationException("TODO"); }

	/** Splits s at each sep; trim trims each part, skipEmpty drops empty parts. */
	public static String[] split(String s, String sep, boolean trim, boolean skipEmpty) { throw new UnsupportedOperationException("TODO"); }
}
