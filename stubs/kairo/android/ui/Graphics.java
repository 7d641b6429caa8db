// Stand-in for the maker's in-house framework class kairo.android.ui.Graphics (no registry serves it).
package kairo.android.ui;

public final class Graphics {
	public static int rgb(int r, int g, int b) {
		return argb(255, r, g, b);
	}

	public static int argb(int a, int r, int g, int b) {
		return (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
	}

	public void setColor(int argb) { throw new UnsupportedOperationException("TODO"); }
	public void setRgb(int r, int g, int b) { throw new UnsupportedOperationException("TODO"); }
	public Font getFont() { throw new UnsupportedOperationException("TODO"); }
	/** Sets the font size in pixels. */
	public void setFontSize(int size) { throw new UnsupportedOperationException("TODO"); }
	public int getFontSize() { throw new UnsupportedOperationException("TODO"); }
	public void fillRect(float x, float y, float w, float h) { throw new UnsupportedOperationException("TODO"); }
	public void drawRect(float x, float y, float w, float h) { throw new UnsupportedOperationException("TODO"); }
	public void drawLine(float x1, float y1, float x2, float y2) { throw new UnsupportedOperationException("TODO"); }
	public void drawImage(Image img, float x, float y) { throw new UnsupportedOperationException("TODO"); }
	/** Draws the w x h region at (sx, sy) of img at (x, y). */
	public void drawRegion(Image img, float x, float y, int sx, int sy, int w, int h) { throw new UnsupportedOperationException("TODO"); }
	/** Draws the source rectangle (sx, sy, sw, sh) of img scaled into (dx, dy, dw, dh). */
	public void drawScaled(Image img, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh) { throw new UnsupportedOperationException("TODO"); }
	public void drawString(String s, float x, float y) { throw new UnsupportedOperationException("TODO"); }
	/** anchor: 0 left, 1 right, 2 centre (of x); y is the top of the text. */
	public void drawStringAligned(String s, float x, float y, int anchor) { throw new UnsupportedOperationException("TODO"); }
	public void setClip(float x, float y, float w, float h) { throw new UnsupportedOperationException("TODO"); }
	public void clipRect(float x, float y, float w, float h) { throw new UnsupportedOperationException("TODO"); }
	public void clearClip() { throw new UnsupportedOperationException("TODO"); }
	/** Moves the pixels of the area by (dx, dy). */
	public void scrollArea(int x, int y, int w, int h, int dx, int dy) { throw new UnsupportedOperationException("TODO"); }
	/** mode 1: alpha blending with the given alpha (0..255). */
	public void setBlend(int mode, int alpha) { throw new UnsupportedOperationException("TODO"); }
	public void resetBlend() { throw new UnsupportedOperationException("TODO"); }
	public void flush() { }
	public void dispose() { }
}
