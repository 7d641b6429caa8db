package world;

import core.GameState;

import game.Screen;

import java.util.Vector;

import kairo.android.math.vec.Vector3;
import kairo.android.ui.Graphics;

import model.Marker;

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
	/** setCursorMode: 0 a tapped adventurer is followed, 1 its info opens, 2 the cursor moves to pressPos. */
	public int selectMode;
	public Vector3 moveVector = new Vector3();
	public boolean moveRequested;
	public int moveSpeed;

	public static void setViewport(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
		viewWidth = w;
		viewHeight = h;
	}

	/** Map point to a point in the current viewport; the camera lands at the screen's centre, as for a touch. */
	public static void tileToScreen(int[] mapPoint, int[] out) {
		out[0] = viewX + viewWidth / 2 + (int) (mapPoint[0] - camera.x);
		out[1] = viewY + (Screen.height() / 2 - viewY) * viewHeight / (Screen.height() - viewY)
			- (int) (mapPoint[1] - camera.y);
	}

	/** Map point to the tile whose centre is nearest. */
	public static void screenToTile(int[] mapPoint, int[] outTile) {
		float a = mapPoint[0] / 30.0F;
		float b = -mapPoint[1] / 15.0F;
		outTile[0] = Math.round((a + b) / 2);
		outTile[1] = Math.round((b - a) / 2);
	}

	/** The tile under map point (x, y), kept inside the map. */
	private static void clampedTile(float x, float y, int[] out) {
		int[][][] t = MapData.tileCenters;
		screenToTile(new int[] { (int) x, (int) y }, out);
		out[0] = GameState.clamp(out[0], 0, t[0].length - 1);
		out[1] = GameState.clamp(out[1], 0, t.length - 1);
	}

	public void setCursorMode(int mode) {
		selectMode = mode;
	}

	/** Each frame of the map and of build mode: the camera eases to its target. */
	public void update() {
		if (selectMode == 2) {
			selectMode = 0;
			clampedTile(pressPos[0], pressPos[1], hoverTile);
			cameraTarget.x = MapData.tileCenters[hoverTile[1]][hoverTile[0]][0];
			cameraTarget.y = MapData.tileCenters[hoverTile[1]][hoverTile[0]][1];
		}
		updateCamera();
		camera.x += (cameraTarget.x - camera.x) / 4;
		camera.y += (cameraTarget.y - camera.y) / 4;
		if (Math.abs(cameraTarget.x - camera.x) < 1 && Math.abs(cameraTarget.y - camera.y) < 1) {
			camera.x = cameraTarget.x;
			camera.y = cameraTarget.y;
		}
		clampedTile(cameraTarget.x, cameraTarget.y, hoverTile);
	}

	/** Keeps the camera and its target over the map. */
	public void updateCamera() {
		int[][][] t = MapData.tileCenters;
		int h = t.length - 1;
		int w = t[0].length - 1;
		cameraTarget.x = Math.max(t[h][0][0], Math.min(t[0][w][0], cameraTarget.x));
		cameraTarget.y = Math.max(t[h][w][1], Math.min(t[0][0][1], cameraTarget.y));
		camera.x = Math.max(t[h][0][0], Math.min(t[0][w][0], camera.x));
		camera.y = Math.max(t[h][w][1], Math.min(t[0][0][1], camera.y));
	}

	/** Picks what lies at map point (x, y): a party, a facility or a quest. */
	public void pick(int x, int y) {
		GameState gs = GameState.current();
		Party p = nearest(gs.parties, x, y, nearest(gs.town.visitors, x, y, null));
		if (p != null) {
			if (p.getAdventurer() != null)
				selectedParty = p;
			else
				hoveredParty = p;
			return;
		}
		int[] t = new int[2];
		screenToTile(new int[] { x, y }, t);
		if (!MapData.isInside(t[0], t[1]))
			return;
		if (gs.tiles[t[1]][t[0]].getMonster() != null) {
			selectedMonster = gs.tiles[t[1]][t[0]].getMonster();
			return;
		}
		for (int i = 0; i < gs.heroes.size(); i++) {
			Hero h = (Hero) gs.heroes.elementAt(i);
			if (h.tile[0] == t[0] && h.tile[1] == t[1])
				hoveredHero = h;
		}
	}

	/** The party of v whose figure (10 px above its feet) is within 15 px of (x, y) and nearer than best. */
	private static Party nearest(Vector v, int x, int y, Party best) {
		int bestD = best == null ? 15 * 15 + 1 : distance(best, x, y);
		for (int i = 0; i < v.size(); i++) {
			Party p = (Party) v.elementAt(i);
			if (distance(p, x, y) < bestD) {
				bestD = distance(p, x, y);
				best = p;
			}
		}
		return best;
	}

	private static int distance(Party p, int x, int y) {
		int dx = p.position[0] - x;
		int dy = p.position[1] + 10 - y;
		return dx * dx + dy * dy;
	}

	/** The cursor on hoverTile. */
	public void draw(Graphics g) {
		int[] p = new int[2];
		tileToScreen(MapData.tileCenters[hoverTile[1]][hoverTile[0]], p);
		g.setColor(Graphics.rgb(255, 255, 0));
		Marker.outline(g, p[0], p[1]);
	}

	/** The name of what is picked, at the top centre of the view. */
	public void drawOverlay(Graphics g) {
		String name = null;
		if (selectedParty != null)
			name = selectedParty.getAdventurer().getName();
		else if (hoveredParty != null)
			name = hoveredParty.getSummary().title;
		else if (selectedMonster != null)
			name = selectedMonster.getBoard().name;
		else if (hoveredHero != null)
			name = hoveredHero.getResident().getName();
		if (name == null)
			return;
		int w = g.getFont().stringWidth(name) + 8;
		int x = viewX + viewWidth / 2;
		g.setColor(Graphics.argb(160, 0, 0, 0));
		g.fillRect(x - w / 2, viewY + 2, w, 16);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawStringAligned(name, x, viewY + 3, 2);
	}
}
