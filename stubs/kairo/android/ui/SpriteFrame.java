// Stand-in for the maker's in-house framework class kairo.android.ui.SpriteFrame (no registry serves it).
package kairo.android.ui;

/** A sheet of frames cut from the images of a SpriteSet. */
public final class SpriteFrame {
	/** Current animation frame, advanced by animate(). */
	public int frame;

	/** {sx, sy, ox, oy, w, h} of cell's frame (part 0). */
	public int[] frameRect(int cell, int part) { throw new UnsupportedOperationException("TODO"); }
	public void drawIndexed(Graphics g, float x, float y, Image[] images, int cell) { throw new UnsupportedOperationException("TODO"); }
	/** Draws the current animation frame. */
	public void draw(Graphics g, float x, float y, Image[] images) { throw new UnsupportedOperationException("TODO"); }
	public void animate() { throw new UnsupportedOperationException("TODO"); }
}
