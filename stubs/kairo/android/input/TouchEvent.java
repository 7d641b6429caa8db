// Stand-in for the maker's in-house framework class kairo.android.input.TouchEvent (no registry serves it).
package kairo.android.input;

/** One touch event: action 0 down, 1 up, 5 tap, 8 move, 12 pinch. */
public final class TouchEvent {
	public InputSource source = new InputSource();
	public int action;
	public int x;
	public int y;
	/** Movement since the previous event, in screen pixels. */
	public float dx;
	public float dy;
	/** Pinch step (positive zooms in). */
	public int zoom;
}
