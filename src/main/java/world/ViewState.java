package world;

import kairo.android.math.vec.Vector3;
import kairo.android.ui.Graphics;

/** The camera over the map, the tile under the cursor, and what a touch picked. */
public final class ViewState {
	/** Map point at the centre of the view; map y grows upward. */
	public static Vector3 camera = new Vector3();
	public static Vector3 cameraTarget = new Vector3();
	public static Vector3 prevCamera = new Vector3();
	public static int[] hoverTile = new int[2];
	public static int[] markerScreen = new int[2];
	public static int[] pressPos = new int[2];
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;

	public Party selectedParty;
	public Party hoveredParty;
	public Party lastParty;
	public Party lastHoveredParty;
	public Monster selectedMonster;
	public Monster lastMonster;
	public Hero hoveredHero;
	public Hero lastHero;
	/** 0 follows a tapped adventurer, otherwise a tap opens its info at once. */
	public int selectMode;
	public int cursorMode;
	public Vector3 moveVector = new Vector3();
	public boolean moveRequested;
	public int moveSpeed;

	public static void setViewport(int x, int y, int w, int h) { throw new UnsupportedOperationException("TODO"); }
	/** Map point to a point in the current viewport. */
	public static void tileToScreen(int[] mapPoint, int[] out) { throw new UnsupportedOperationException("TODO"); }
	/** Map point to the tile whose centre is nearest. */
	public static void screenToTile(int[] mapPoint, int[] outTile) { throw new UnsupportedOperationException("TODO"); }

	public void setCursorMode(int mode) { throw new UnsupportedOperationException("TODO"); }
	public void update() { throw new UnsupportedOperationException("TODO"); }
	public void updateCamera() { throw new UnsupportedOperationException("TODO"); }
	/** Picks what lies at map point (x, y): a party, a facility or a quest. */
	public void pick(int x, int y) { throw new UnsupportedOperationException("TODO"); }
	public void draw(Graphics g) { throw new UnsupportedOperationException("TODO"); }
	public void drawOverlay(Graphics g) { throw new UnsupportedOperationException("TODO"); }
}
