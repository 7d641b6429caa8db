// Stand-in for the maker's in-house framework class kairo.android.ui.Image (no registry serves it).
package kairo.android.ui;

import java.awt.image.BufferedImage;

/** An ARGB picture; it starts fully transparent. */
public final class Image {
	public final BufferedImage image;

	private Image(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public static Image create(int width, int height) {
		return new Image(width, height);
	}

	/** An off-screen buffer to draw into. */
	public static Image createBuffer(int width, int height) {
		return new Image(width, height);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public Graphics getGraphics() {
		return new Graphics(image.createGraphics());
	}

	public void dispose() {
	}
}
