// Stand-in for the maker's in-house framework class kairo.android.input.Style (no registry serves it).
package kairo.android.input;

/** Style of a touch area: its kind, extra margins and the alpha of its highlight. */
public final class Style {
	public int kind;
	public int alpha = 255;
	public int[] margins = new int[4];

	public static Style get() {
		throw new UnsupportedOperationException("TODO");
	}

	public static Style of(int kind) {
		throw new UnsupportedOperationException("TODO");
	}

	public Style withAlpha(int alpha) {
		throw new UnsupportedOperationException("TODO");
	}

	public Style expand(int left, int top, int right, int bottom) {
		throw new UnsupportedOperationException("TODO");
	}
}
