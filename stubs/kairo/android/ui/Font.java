// Stand-in for the maker's in-house framework class kairo.android.ui.Font (no registry serves it).
package kairo.android.ui;

public final class Font {
	public int stringWidth(String s) {
		throw new UnsupportedOperationException("TODO");
	}
}
