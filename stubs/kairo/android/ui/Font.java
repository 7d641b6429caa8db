// Stand-in for the maker's in-house framework class kairo.android.ui.Font (no registry serves it).
package kairo.android.ui;

import java.awt.FontMetrics;

/** A font of one pixel size, measured with Java2D. */
public final class Font {
	final java.awt.Font font;
	final FontMetrics metrics;

	Font(java.awt.Font font, FontMetrics metrics) {
		this.font = font;
		this.metrics = metrics;
	}

	public int stringWidth(String s) {
		return metrics.stringWidth(s);
	}
}
