// Stand-in for the maker's in-house framework class kairo.android.ui.Graphics (no registry serves it).
package kairo.android.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.Vector;

/** Draws into an Image with Java2D. Colours are ARGB ints. */
public final class Graphics {
	private final Graphics2D g;
	private int fontSize;
	private Font font;
	/** Clips and composites saved by save(). */
	private final Vector saved = new Vector();

	Graphics(Graphics2D g) {
		this.g = g;
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		setFontSize(12);
	}

	public static int rgb(int r, int g, int b) {
		return argb(255, r, g, b);
	}

	public static int argb(int a, int r, int g, int b) {
		return (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
	}

	public void setColor(int argb) {
		g.setColor(new Color(argb, true));
	}

	public void setRgb(int r, int g, int b) {
		setColor(rgb(r, g, b));
	}

	public Font getFont() {
		return font;
	}

	/** Sets the font size in pixels. */
	public void setFontSize(int size) {
		fontSize = size;
		java.awt.Font f = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, size);
		g.setFont(f);
		font = new Font(f, g.getFontMetrics(f));
	}

	public int getFontSize() {
		return fontSize;
	}

	/** Sets the font's size (see Font.setSize). */
	public void setFont(Font f) {
		setFontSize(f.getSize());
	}

	/** Moves the origin to screen point (x, y). */
	public void setOrigin(int x, int y) {
		g.translate(x - getTranslateX(), y - getTranslateY());
	}

	/** The origin's offset from the top left of the image. */
	public int getTranslateX() {
		return (int) g.getTransform().getTranslateX();
	}

	public int getTranslateY() {
		return (int) g.getTransform().getTranslateY();
	}

	public void fillRect(float x, float y, float w, float h) {
		g.fillRect((int) x, (int) y, (int) w, (int) h);
	}

	public void drawRect(float x, float y, float w, float h) {
		g.drawRect((int) x, (int) y, (int) w, (int) h);
	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
	}

	public void drawImage(Image img, float x, float y) {
		g.drawImage(img.image, (int) x, (int) y, null);
	}

	/** Draws the w x h region at (sx, sy) of img at (x, y). */
	public void drawRegion(Image img, float x, float y, int sx, int sy, int w, int h) {
		drawScaled(img, (int) x, (int) y, w, h, sx, sy, w, h);
	}

	/** Draws the source rectangle (sx, sy, sw, sh) of img scaled into (dx, dy, dw, dh). */
	public void drawScaled(Image img, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh) {
		g.drawImage(img.image, dx, dy, dx + dw, dy + dh, sx, sy, sx + sw, sy + sh, null);
	}

	public void drawString(String s, float x, float y) {
		g.drawString(s, x, y + font.metrics.getAscent());
	}

	public void drawNumber(long value, float x, float y) {
		drawString(Long.toString(value), x, y);
	}

	/** anchor: 0 or 1 left, 2 centre, 4 right (of x); y is the top of the text. */
	public void drawStringAligned(String s, float x, float y, int anchor) {
		int w = font.stringWidth(s);
		if (anchor == 4)
			x -= w;
		else if (anchor == 2)
			x -= w / 2;
		drawString(s, x, y);
	}

	public void drawRichString(String s, float x, float y) {
		drawRichString(s, x, y, 0);
	}

	/** drawStringAligned for text whose <co=RRGGBB>...</co> parts take that colour. */
	public void drawRichString(String s, float x, float y, int anchor) {
		int w = font.stringWidth(s.replaceAll("<co=[0-9A-Fa-f]{6}>|</co>", ""));
		if (anchor == 4)
			x -= w;
		else if (anchor == 2)
			x -= w / 2;
		Color base = g.getColor();
		int i = 0;
		while (i < s.length()) {
			if (s.startsWith("<co=", i) && s.indexOf('>', i) == i + 10) {
				g.setColor(new Color(Integer.parseInt(s.substring(i + 4, i + 10), 16)));
				i += 11;
			} else if (s.startsWith("</co>", i)) {
				g.setColor(base);
				i += 5;
			} else {
				int end = s.indexOf('<', i + 1);
				String part = s.substring(i, end < 0 ? s.length() : end);
				drawString(part, x, y);
				x += font.stringWidth(part);
				i += part.length();
			}
		}
		g.setColor(base);
	}

	public void setClip(float x, float y, float w, float h) {
		g.setClip((int) x, (int) y, (int) w, (int) h);
	}

	public void clipRect(float x, float y, float w, float h) {
		g.clipRect((int) x, (int) y, (int) w, (int) h);
	}

	/** Saves the clip and narrows it to the rectangle; popClip() brings it back. */
	public void pushClip(float x, float y, float w, float h) {
		save();
		clipRect(x, y, w, h);
	}

	public void popClip() {
		restore();
	}

	public void clearClip() {
		g.setClip(null);
	}

	/** Moves the pixels of the area by (dx, dy). */
	public void scrollArea(int x, int y, int w, int h, int dx, int dy) {
		Shape clip = g.getClip();
		g.clipRect(x, y, w, h);
		g.copyArea(x, y, w, h, dx, dy);
		g.setClip(clip);
	}

	/** mode 1: alpha blending with the given alpha (0..255). */
	public void setBlend(int mode, int alpha) {
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
	}

	/** Clears the clip and the blend. */
	public void reset() {
		clearClip();
		resetBlend();
	}

	public void resetBlend() {
		g.setComposite(AlphaComposite.SrcOver);
	}

	/** Saves the clip and the blend; restore() brings them back. */
	public void save() {
		saved.addElement(g.getClip());
		saved.addElement(g.getComposite());
	}

	public void restore() {
		if (saved.isEmpty())
			return;
		g.setComposite((Composite) saved.remove(saved.size() - 1));
		g.setClip((Shape) saved.remove(saved.size() - 1));
	}

	public void flush() { }

	public void dispose() {
		g.dispose();
	}
}
