// Stand-in for the maker's in-house framework class kairo.android.input.Style (no registry serves it).
package kairo.android.input;

/** Style of a touch area: its kind, extra margins and the alpha of its highlight. */
public final class Style {
	public int kind;
	public int alpha = 255;
	public int[] margins = new int[4];
	/** The key of the row this area belongs to (or the key it also presses), 0 none. */
	public int link;
	/** A gauge: its left edge and width on the screen, and the value steps it spans. */
	public int x;
	public int y;
	public int width;
	public int steps;

	/** A new default style. */
	public static Style get() {
		return new Style();
	}

	public static Style of(int kind) {
		Style s = new Style();
		s.kind = kind;
		return s;
	}

	/** A gauge area whose left edge is at screen (x, y) and that is width px wide. */
	public static Style create(int x, int y, int width) {
		Style s = new Style();
		s.x = x;
		s.y = y;
		s.width = width;
		return s;
	}

	public Style link(int key) {
		link = key;
		return this;
	}

	public Style step(int steps) {
		this.steps = steps;
		return this;
	}

	public Style withAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	/** Widens the touch area by these margins. */
	public Style expand(int left, int right, int top, int bottom) {
		margins[0] = left;
		margins[1] = top;
		margins[2] = right;
		margins[3] = bottom;
		return this;
	}
}
