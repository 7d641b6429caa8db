package game;

import java.util.Vector;

/** Screen metrics, the pointer, and the short effects drawn over the map. */
public final class Screen {
	public static int pointerX;
	public static int pointerY;
	/** Effects still running, drawn by Town.drawEffects. */
	public static final Vector effects = new Vector();

	/** A short effect: kind 2 marks a unit, kind 3 a building just placed. */
	public static final class Effect {
		public int kind;
		public int x;
		public int y;
		public int life;
		public int frame;
		public Object data;
	}

	public static int width() { throw new UnsupportedOperationException("TODO"); }
	public static int height() { throw new UnsupportedOperationException("TODO"); }
	public static void setSize(int width, int height) { throw new UnsupportedOperationException("TODO"); }
	/** True while the pointer is held down on the touch area of kind. */
	public static boolean isKeyDown(int kind) { throw new UnsupportedOperationException("TODO"); }
	/** life -1: the effect's own length. */
	public static Effect addEffect(int kind, int x, int y, int life, Object data) { throw new UnsupportedOperationException("TODO"); }
}
