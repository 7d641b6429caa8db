// Stand-in for the maker's in-house framework class kairo.android.ui.Image (no registry serves it).
package kairo.android.ui;

public final class Image {
	public static Image create(int width, int height) {
		throw new UnsupportedOperationException("TODO");
	}

	/** An off-screen buffer to draw into. */
	public static Image createBuffer(int width, int height) {
		throw new UnsupportedOperationException("TODO");
	}

	public int getWidth() {
		throw new UnsupportedOperationException("TODO");
	}

	public int getHeight() {
		throw new UnsupportedOperationException("TODO");
	}

	public Graphics getGraphics() {
		throw new UnsupportedOperationException("TODO");
	}

	public void dispose() {
	}
}
