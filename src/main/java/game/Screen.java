package game;

import java.util.Vector;

/** Screen metrics, the pointer, and the short effects drawn over the map. */
public final class Screen {
	public static int pointerX;
	public static int pointerY;
	/** Kind of the touch area the pointer went down on; -1 while it is up or on no area. */
	public static int touchKind = -1;
	/** Effects still running, drawn by Town.drawEffects. */
	public static final Vector effects = new Vector();
	private static int width = 240;
	private static int height = 320;

	/** A short effect: kind 2 marks a unit, kind 3 a building just placed. */
	public static final class Effect {
		public int kind;
		public int x;
		public int y;
		public int life;
		public int frame;
		public Object data;
	}

	public static int width() {
		return width;
	}

	public static int height() {
		return height;
	}

	/** The screen's rotation in quarter turns; the window never turns. */
	public int getRotation() {
		return 0;
	}

	public static void setSize(int width, int height) {
		Screen.width = width;
		Screen.height = height;
	}

	/** True while the pointer is held down on the touch area of kind. */
	public static boolean isTouchDown(int kind) {
		return touchKind == kind;
	}

	/** life -1: the effect's own length, 30 frames. */
	public static Effect addEffect(int kind, int x, int y, int life, Object data) {
		Effect e = new Effect();
		e.kind = kind;
		e.x = x;
		e.y = y;
		e.life = life == -1 ? 30 : life;
		e.data = data;
		effects.addElement(e);
		return e;
	}
}
