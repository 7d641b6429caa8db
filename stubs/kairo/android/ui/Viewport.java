// Stand-in for the maker's in-house framework class kairo.android.ui.Viewport (no registry serves it).
package kairo.android.ui;

/** The area that the map is being drawn into, between begin and end; the whole frame otherwise. */
public final class Viewport {
	public static int left;
	public static int top;
	public static int right;
	public static int bottom;

	public static void begin(int x, int y, int w, int h) {
		left = x;
		top = y;
		right = x + w;
		bottom = y + h;
	}

	public static void end() {
		Image frame = IApplication.getApplication().getFrame();
		begin(0, 0, frame.getWidth(), frame.getHeight());
	}
}
