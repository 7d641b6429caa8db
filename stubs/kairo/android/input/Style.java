// Stand-in for the maker's in-house framework class kairo.android.input.Style (no registry serves it).
package kairo.android.input;

/** Style of a touch area: its kind, extra margins and the alpha of its highlight. */
public final class Style {
	public int kind;
	public int alpha = 255;
	public int[] margins = new int[4];

	/** A new default style. */
	public static Style get() {
		return new Style();
	}

	public static Style of(int kind) {
		Style s = new Style();
		s.kind = kind;
		return s;
	}

	public Style withAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	/** Widens the touch area by these margins. */
	public Style expand(int left, int top, int right, int bottom) {
		margins[0] = left;
		margins[1] = top;
		margins[2] = right;
		margins[3] = bottom;
		return this;
	}
}
