// Stand-in for the maker's in-house framework class kairo.android.ui.SpriteSet (no registry serves it).
package kairo.android.ui;

import kairo.android.res.Archive;

/** Images and frame sheets loaded from an archive; the art is a blank placeholder. */
public final class SpriteSet {
	public Image[] images;
	public SpriteFrame[] sheets;

	/** Makes 200 blank 240 x 32 images and 100 sheets of 16 x 16 frames (60 x 30 tiles in sheets 4 and 35). */
	public void load(Archive archive) {
		images = new Image[200];
		for (int i = 0; i < images.length; i++)
			images[i] = Image.create(240, 32);
		// Image 26 of the common set is the header's strip, drawn again under each header field that
		// changes: blank, but opaque in the header's colour.
		if (archive.group == 0 && archive.index == 0) {
			Graphics g = images[26].getGraphics();
			g.setRgb(128, 210, 255);
			g.fillRect(0, 0, 240, 32);
		}
		sheets = new SpriteFrame[100];
		for (int i = 0; i < sheets.length; i++) {
			sheets[i] = new SpriteFrame();
			sheets[i].image = i;
			if (i == 4 || i == 35) {
				sheets[i].width = 60;
				sheets[i].height = 30;
			}
		}
	}

	public void release() { }

	/** Draws cell of sheet. */
	public void drawCell(Graphics g, int x, int y, int sheet, int cell) {
		sheets[sheet].drawIndexed(g, x, y, images, cell);
	}
}
