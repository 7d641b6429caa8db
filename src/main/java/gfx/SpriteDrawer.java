package gfx;

import java.util.Vector;

import kairo.android.input.Style;
import kairo.android.ui.Graphics;
import kairo.android.ui.SpriteFrame;

/**
 * Registers the touch areas that the screens draw each frame: kind (17 the map, 4 buttons),
 * rectangle and id. A tap on an area reaches its form through handleInput or onTouchEvent.
 */
public final class SpriteDrawer {
	public static final class Area {
		public int kind;
		public int x;
		public int y;
		public int w;
		public int h;
		public int id;
		public Style style;
	}

	public static final Vector areas = new Vector();
	public static int shakeFrames;

	public static SpriteDrawer getInstance() { throw new UnsupportedOperationException("TODO"); }
	public int getWidth() { throw new UnsupportedOperationException("TODO"); }
	/** Forgets the areas of the last frame. */
	public static void reset() { throw new UnsupportedOperationException("TODO"); }
	/** The topmost area under (x, y), or null. */
	public static Area hit(int x, int y) { throw new UnsupportedOperationException("TODO"); }
	public static void drawLayer(Graphics g, int kind, int x, int y, int w, int h, int id, Style style) { throw new UnsupportedOperationException("TODO"); }
	public static void drawFrame(Graphics g, int kind, int x, int y, int w, int h, int id) { throw new UnsupportedOperationException("TODO"); }
	/** Draws frame of sheet at (x, y) and registers it as an arrow with key id. */
	public static void drawArrow(Graphics g, int x, int y, SpriteFrame sheet, int frame, int id) { throw new UnsupportedOperationException("TODO"); }
	/** Shakes the screen for a few frames. */
	public static void shake() { throw new UnsupportedOperationException("TODO"); }
}
