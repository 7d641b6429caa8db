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

	/** Draws the typed part of the page, wrapping lines at the width. */
	public void draw(Graphics g, int x, int y) {
		FontMetrics m = g.getFont().metrics;
		int lineHeight = m.getHeight();
		int maxWidth = width - padding * 2;
		int maxLines = Math.max(1, (height - padding * 2) / lineHeight);
		g.setColor(color);
		int start = pageStart;
		for (int line = 0; line < maxLines && start < chars.length(); line++) {
			int end = start;
			int w = 0;
			while (end < chars.length() && chars.charAt(end) != '\n') {
				w += m.charWidth(chars.charAt(end));
				if (w > maxWidth && end > start)
					break;
				end++;
			}
			if (start < typed)
				g.drawString(chars.substring(start, Math.min(end, typed)), x + padding, y + padding + line * lineHeight);
			start = end < chars.length() && chars.charAt(end) == '\n' ? end + 1 : end;
		}
		pageEnd = start;
		if (typed > pageEnd)
			typed = pageEnd;
	}
}
