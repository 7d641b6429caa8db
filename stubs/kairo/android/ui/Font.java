// Stand-in for the maker's in-house framework class kairo.android.ui.Font (no registry serves it).
package kairo.android.ui;

import java.awt.FontMetrics;

/** A font of one pixel size, measured with Java2D. */
public final class Font {
	final java.awt.Font font;
	final FontMetrics metrics;
	/** The size Graphics.setFont sets; setSize changes it. */
	private int size;

	Font(java.awt.Font font, FontMetrics metrics) {
		this.font = font;
		this.metrics = metrics;
		size = font.getSize();
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int stringWidth(String s) {
		return metrics.stringWidth(s);
	}
}
