// Stand-in for the maker's in-house framework class kairo.android.ui.SpriteSet (no registry serves it).
package kairo.android.ui;

import kairo.android.res.Archive;

/** Images and frame sheets loaded from an archive; the art is a blank placeholder. */
public final class SpriteSet {
	public Image[] images;
	public SpriteFrame[] sheets;

	public void load(Archive archive) { throw new UnsupportedOperationException("TODO"); }
	public void release() { }
	/** Draws cell of sheet. */
	public void drawCell(Graphics g, int x, int y, int sheet, int cell) { throw new UnsupportedOperationException("TODO"); }
}
