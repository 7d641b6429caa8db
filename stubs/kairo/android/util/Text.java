// Stand-in for the maker's in-house framework class kairo.android.util.Text (no registry serves it).
package kairo.android.util;

/** Locale helpers, answering for the Japanese locale. */
public final class Text {
	public static boolean isJapanese() {
		return true;
	}

	/** Other languages than Japanese (their own layouts); never in this locale. */
	public static boolean isForeign() {
		return !isJapanese();
	}

	/** Wide labels (other languages) take the wide menu layout; Japanese ones are narrow. */
	public static boolean isWide() {
		return false;
	}

	public static boolean isNarrow() {
		return true;
	}

	/** The stand-in's fonts scale (Java2D), as on large screens, so dialogs may change the font size. */
	public static boolean isLarge() {
		return true;
	}

	public static boolean isFontScalable() {
		return true;
	}

	/** Whether an exp amount is followed by its unit mark; the Japanese layout has none. */
	public static boolean showsMarker() {
		return false;
	}

	/** Fonts whose text sits 1 px higher (some other languages); not the Japanese one. */
	public static boolean isAltFont() {
		return false;
	}

	/** Layouts that shift the list cursor 3 px left (some other languages); not the Japanese one. */
	public static boolean isAltLayout() {
		return false;
	}

	/** Translates a UI literal; in the Japanese locale it returns its input. */
	public static String format(String s) {
		return s;
	}
}
