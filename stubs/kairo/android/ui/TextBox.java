// Stand-in for the maker's in-house framework class kairo.android.ui.TextBox (no registry serves it).
package kairo.android.ui;

import java.awt.FontMetrics;

/**
 * A box that lays out and pages its text. <br> breaks a line, other tags are not shown. With the
 * typewriter on, update() types the characters of a page over the wait time.
 */
public final class TextBox {
	private final boolean typewriter;
	private int width;
	private int height;
	private int padding;
	private int color = 0xff000000;
	private int wait;
	/** The characters to show; '\n' breaks a line. */
	private String chars = "";
	/** Characters typed so far, and the page shown: from pageStart to pageEnd. */
	private int typed;
	private int pageStart;
	private int pageEnd;
	private int time;
	/** Extra px between lines, and the height of the whole text as layout() found it. */
	private int spacing;
	private int textHeight;

	public TextBox(boolean typewriter) {
		this.typewriter = typewriter;
	}

	public void setSize(float w, float h) {
		width = (int) w;
		height = (int) h;
	}

	/** Time in ms to type one page. */
	public void setWaitTime(int millis) {
		wait = millis;
	}

	public void setLineSpacing(int px) {
		spacing = px;
	}

	/** Lays the whole text out in lines of the width, at the default 12 px font, for getHeight. */
	public void layout() {
		java.awt.image.BufferedImage scratch = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g2 = scratch.createGraphics();
		FontMetrics m = g2.getFontMetrics(new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12));
		g2.dispose();
		int lines = 0;
		int start = 0;
		while (start < chars.length()) {
			int end = lineEnd(m, start);
			lines++;
			start = end < chars.length() && chars.charAt(end) == '\n' ? end + 1 : end;
		}
		textHeight = lines == 0 ? 0 : lines * (m.getHeight() + spacing) - spacing;
	}

	/** The text's height in px after layout(). */
	public int getHeight() {
		return textHeight;
	}

	/** Where the line that starts at start ends: at a line break or past the width. */
	private int lineEnd(FontMetrics m, int start) {
		int maxWidth = width - padding * 2;
		int end = start;
		int w = 0;
		while (end < chars.length() && chars.charAt(end) != '\n') {
			w += m.charWidth(chars.charAt(end));
			if (w > maxWidth && end > start)
				break;
			end++;
		}
		return end;
	}

	public void setTextColor(int argb) {
		color = argb;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setText(String text) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			int end = text.indexOf('>', i);
			if (text.startsWith("<br>", i)) {
				sb.append('\n');
				i += 4;
			} else if (text.charAt(i) == '<' && end > i) {
				i = end + 1;
			} else {
				sb.append(text.charAt(i));
				i++;
			}
		}
		chars = sb.toString();
		pageStart = 0;
		showPage();
	}

	/** Starts typing the page at pageStart; its end is known after the next draw. */
	private void showPage() {
		pageEnd = chars.length();
		time = 0;
		typed = typewriter ? pageStart : pageEnd;
	}

	/** Types the characters due after one more frame (33 ms). */
	public void update() {
		if (typed >= pageEnd)
			return;
		time += 33;
		if (wait <= 0)
			typed = pageEnd;
		else
			typed = Math.min(pageEnd, pageStart + 1 + (pageEnd - pageStart) * time / wait);
	}

	/** True when the last page is shown in full. */
	public boolean isFinished() {
		return typed >= chars.length();
	}

	/** Shows the rest of the page, or turns to the next page. */
	public void skip() {
		if (typed < pageEnd) {
			typed = pageEnd;
		} else if (pageEnd < chars.length()) {
			pageStart = pageEnd;
			showPage();
		}
	}

	public void draw(Graphics g, float x, float y) {
		draw(g, (int) x, (int) y);
	}

	/** Draws the whole text (no typing) from offset px down, the lines that fit the box's height. */
	public void drawFrom(Graphics g, float x, float y, int offset) {
		FontMetrics m = g.getFont().metrics;
		int lineHeight = m.getHeight() + spacing;
		g.setColor(color);
		int start = 0;
		for (int line = 0; start < chars.length(); line++) {
			int end = lineEnd(m, start);
			int top = line * lineHeight - offset;
			if (top >= 0 && top + lineHeight <= height)
				g.drawString(chars.substring(start, end), x + padding, y + padding + top);
			start = end < chars.length() && chars.charAt(end) == '\n' ? end + 1 : end;
		}
	}

	/** Draws text wrapped in a w x h box at (x, y) in color; flags (its alignment) are not used. */
	public static void drawText(Graphics g, String text, float x, float y, float w, float h, int color, int flags) {
		TextBox box = new TextBox(false);
		box.setSize(w, h);
		box.setTextColor(color);
		box.setText(text);
		box.draw(g, (int) x, (int) y);
	}

	/** Draws the typed part of the page, wrapping lines at the width. */
	public void draw(Graphics g, int x, int y) {
		FontMetrics m = g.getFont().metrics;
		int lineHeight = m.getHeight() + spacing;
		int maxLines = Math.max(1, (height - padding * 2 + spacing) / lineHeight);
		g.setColor(color);
		int start = pageStart;
		for (int line = 0; line < maxLines && start < chars.length(); line++) {
			int end = lineEnd(m, start);
			if (start < typed)
				g.drawString(chars.substring(start, Math.min(end, typed)), x + padding, y + padding + line * lineHeight);
			start = end < chars.length() && chars.charAt(end) == '\n' ? end + 1 : end;
		}
		pageEnd = start;
		if (typed > pageEnd)
			typed = pageEnd;
	}
}
