// Stand-in for the maker's in-house framework class kairo.android.ui.TextBox (no registry serves it).
package kairo.android.ui;

/** A box that lays out and pages its text. */
public final class TextBox {
	public TextBox(boolean typewriter) { }
	public void setSize(float w, float h) { throw new UnsupportedOperationException("TODO"); }
	public void setWaitTime(int millis) { throw new UnsupportedOperationException("TODO"); }
	public void setTextColor(int argb) { throw new UnsupportedOperationException("TODO"); }
	public void setPadding(int padding) { throw new UnsupportedOperationException("TODO"); }
	public void setText(String text) { throw new UnsupportedOperationException("TODO"); }
}
