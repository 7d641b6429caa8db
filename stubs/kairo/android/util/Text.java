// Stand-in for the maker's in-house framework class kairo.android.util.Text (no registry serves it).
package kairo.android.util;

/** Locale helpers, answering for the Japanese locale. */
public final class Text {
	public static boolean isJapanese() {
		return true;
	}

	/** Translates a UI literal; in the Japanese locale it returns its input. */
	public static String format(String s) {
		return s;
	}
}
