package gfx;

import core.GameState;

import game.Forms;
import game.Screen;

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
		/** The form that registered the area. */
		public Object owner;
	}

	public static final Vector areas = new Vector();
	public static int shakeFrames;
	/** The form being drawn: it owns the areas registered now. */
	public static Object owner;
	private static final SpriteDrawer instance = new SpriteDrawer();
	private static final int[] NO_MARGINS = new int[4];

	public static SpriteDrawer getInstance() {
		return instance;
	}

	public int getWidth() {
		return Screen.width();
	}

	public int getHeight() {
		return Screen.height();
	}

	/** Forgets the areas of the last frame. */
	public static void reset() {
		areas.removeAllElements();
	}

	/**
	 * The topmost area of the top form under (x, y), or null. An area whose own rectangle holds the
	 * point goes before one whose widened margin only does; areas of its kind that overlap it there
	 * (a dialog's choices) go to the one whose centre is nearest.
	 */
	public static Area hit(int x, int y) {
		Area hit = null;
		boolean hitInside = false;
		for (int i = areas.size() - 1; i >= 0; i--) {
			Area a = (Area) areas.elementAt(i);
			int[] m = a.style != null ? a.style.margins : NO_MARGINS;
			boolean inside = x >= a.x && y >= a.y && x < a.x + a.w && y < a.y + a.h;
			if (a.owner == Forms.current() && x >= a.x - m[0] && y >= a.y - m[1]
				&& x < a.x + a.w + m[2] && y < a.y + a.h + m[3]
				&& (hit == null || inside && !hitInside
				|| inside == hitInside && a.kind == hit.kind && Math.abs(2 * x - 2 * a.x - a.w) < Math.abs(2 * x - 2 * hit.x - hit.w))) {
				hit = a;
				hitInside = inside;
			}
		}
		return hit;
	}

	/** Registers an invisible touch layer. */
	public static void addArea(Graphics g, int kind, int x, int y, int w, int h, int id, Style style) {
		Area a = new Area();
		a.kind = kind;
		// Areas are kept in screen points: g's origin is added (a dialog may draw from another origin).
		a.x = x + (g != null ? g.getTranslateX() : 0);
		a.y = y + (g != null ? g.getTranslateY() : 0);
		a.w = w;
		a.h = h;
		a.id = id;
		a.style = style;
		a.owner = owner;
		areas.addElement(a);
	}

	public static void addArea(Graphics g, int kind, int x, int y, int w, int h, int id) {
		addArea(g, kind, x, y, w, h, id, null);
	}

	/** The whole screen as an area of style's kind that presses confirm (id 20), under all others. */
	public static void addScreenArea(Style style) {
		addArea(null, style.kind, 0, 0, Screen.width(), Screen.height(), 20, style);
		areas.insertElementAt(areas.remove(areas.size() - 1), 0);
	}

	/** The whole screen as an area of kind that presses id, under all others. */
	public static void setSoftkeys(int kind, int id, Style style) {
		addArea(null, kind, 0, 0, Screen.width(), Screen.height(), id, style);
		areas.insertElementAt(areas.remove(areas.size() - 1), 0);
	}

	/** Messages and event pictures (modes 0 and 11) take a tap anywhere as confirm: they register no soft-key area, so there is none to clear. */
	public static void clearSoftkeys() {
	}

	/** The screen drawn into; the frame loop draws every frame, so it needs no repaint request. */
	public static SpriteDrawer getCanvas() {
		return instance;
	}

	/** A repaint request: nothing to do (see getCanvas). */
	public void invalidate() {
	}

	/** Draws frame of sheet at (x, y) and registers it as an area of kind with id and style. */
	public static void addSpriteArea(Graphics g, int kind, int x, int y, SpriteFrame sheet, int frame,
		int id, Style style) {
		sheet.drawIndexed(g, x, y, GameState.current().sprites.images, frame);
		addArea(g, kind, x, y, sheet.width, sheet.height, id, style);
	}

	/** Draws frame of sheet at (x, y) and registers it as an arrow with key id. */
	public static void drawArrow(Graphics g, int x, int y, SpriteFrame sheet, int frame, int id) {
		sheet.drawIndexed(g, x, y, GameState.current().sprites.images, frame);
		addArea(g, 4, x, y, 16, 16, id, null);
	}

	/** Shakes the screen for a few frames. */
	public static void shake() {
		shakeFrames = 8;
	}
}
