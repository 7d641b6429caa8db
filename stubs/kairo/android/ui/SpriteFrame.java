// Stand-in for the maker's in-house framework class kairo.android.ui.SpriteFrame (no registry serves it).
package kairo.android.ui;

/** A sheet of frames cut from the images of a SpriteSet. */
public final class SpriteFrame {
	/** Current animation frame, advanced by animate(). */
	public int frame;
	/** Index of the image the frames are cut from, and the size of each frame. */
	public int image;
	public int width = 16;
	public int height = 16;

	/** {sx, sy, ox, oy, w, h} of cell's frame (part 0). */
	public int[] frameRect(int cell, int part) {
		return new int[] { 0, 0, 0, 0, width, height };
	}

	public void drawIndexed(Graphics g, float x, float y, Image[] images, int cell) {
		int[] r = frameRect(cell, 0);
		g.drawRegion(images[image], x + r[2], y + r[3], r[0], r[1], r[4], r[5]);
	}

	/** Draws the current animation frame. */
	public void draw(Graphics g, float x, float y, Image[] images) {
		drawIndexed(g, x, y, images, frame);
	}

	public void animate() {
		frame++;
	}
}
