package world;

import core.GameState;

import java.util.Vector;

import model.Adventurer;
import model.Guild;

/**
 * A unit walking the map: an adventurer, a visitor or an enemy. state: 0 walking to its goal,
 * 1 staying there, 2 walking back out, 7 down.
 */
public final class Party implements java.io.Serializable {
	private static int nextId;
	/** Frames each step of a species' 4-step animation lasts, by Guild.kind. */
	public static final int[] frameDelays = { 5, 4, 6, 8 };
	/** Lift of what a walking figure carries, by walk step 0-3. */
	private static final int[] carryLift = { 0, -1, -2, -1 };

	public int id;
	public int slot;
	public int groupId;
	public int state;
	/** Map point. */
	public int[] position = new int[2];
	public int[] tile = new int[2];
	public Vector route;
	/** The adventurer walking, or null for a visitor or an enemy. */
	public Adventurer adventurer;
	/** The species of a visitor or an enemy. */
	public Guild guild;
	/** The weapon its adventurer carries (Adventurer.equipment[0]). */
	public int weaponId = -1;
	/** The tile it came from and leaves by. */
	public int[] home = new int[2];
	/** Steps it stays at its goal; -1 stays until taken away. */
	public int stay;
	/** The dispatcher's quarry. */
	public Party target;
	/** HP its adventurer has lost. */
	public int damage;

	public Party() {
		id = nextId++;
		groupId = id;
		route = new Vector();
	}

	/** A unit standing at tile. */
	public Party(int[] tile) {
		this();
		this.tile[0] = home[0] = tile[0];
		this.tile[1] = home[1] = tile[1];
		position[0] = MapData.tileCenters[tile[1]][tile[0]][0];
		position[1] = MapData.tileCenters[tile[1]][tile[0]][1];
	}

	public static Vector findRoute(Party from, Party to) {
		return route(from.tile, to.tile);
	}

	/**
	 * The tiles from a (left out) to b, preferring roads: a step onto road costs 1 and onto other
	 * open ground 3; rock and facility tiles (but their doors) are closed. A straight walk when
	 * nothing is open.
	 */
	public static Vector route(int[] a, int[] b) {
		GameState gs = GameState.current();
		int h = gs.tiles.length;
		int w = gs.tiles[0].length;
		int[] cost = new int[w * h];
		int[] from = new int[w * h];
		boolean[] done = new boolean[w * h];
		for (int i = 0; i < cost.length; i++)
			cost[i] = Integer.MAX_VALUE;
		int goal = b[1] * w + b[0];
		cost[a[1] * w + a[0]] = 0;
		from[a[1] * w + a[0]] = -1;
		while (true) {
			int cur = -1;
			for (int i = 0; i < cost.length; i++) {
				if (!done[i] && cost[i] != Integer.MAX_VALUE && (cur == -1 || cost[i] < cost[cur]))
					cur = i;
			}
			if (cur == -1 || cur == goal)
				break;
			done[cur] = true;
			for (int d = 0; d < Rng.NEIGHBOR_OFFSETS.length; d++) {
				int tx = cur % w + Rng.NEIGHBOR_OFFSETS[d][0];
				int ty = cur / w + Rng.NEIGHBOR_OFFSETS[d][1];
				if (tx < 0 || ty < 0 || tx >= w || ty >= h)
					continue;
				int kind = gs.tiles[ty][tx].kind;
				int next = ty * w + tx;
				if (next != goal && (kind == 1 || kind == 10))
					continue;
				int c = cost[cur] + (kind == 3 ? 1 : 3);
				if (c < cost[next]) {
					cost[next] = c;
					from[next] = cur;
				}
			}
		}
		Vector path = new Vector();
		if (cost[goal] == Integer.MAX_VALUE) {
			int x = a[0];
			int y = a[1];
			while (x != b[0] || y != b[1]) {
				if (x != b[0])
					x += x < b[0] ? 1 : -1;
				else
					y += y < b[1] ? 1 : -1;
				path.addElement(new int[] { x, y });
			}
			return path;
		}
		for (int i = goal; from[i] != -1; i = from[i]) {
			path.insertElementAt(new int[] { i % w, i / w }, 0);
		}
		return path;
	}

	/** A species' rank, 1 a 3 of strength, kept within lo..hi. */
	public static int rank(Guild g, int lo, int hi) {
		return GameState.clamp(g.strength / 3 + 1, lo, hi);
	}

	/** A boss's rank: one above its species' rank, kept within lo..hi. */
	public static int bossRank(Guild g, int lo, int hi) {
		return GameState.clamp(g.strength / 3 + 2, lo, hi);
	}

	/** The y offset of what a figure carries at walk step 0-3. */
	public static int bounceOffset(int step) {
		return carryLift[step];
	}

	/** Where the low-HP mark sits over a unit's figure. */
	public static final int[][] HP_ICON_OFFSET = { { 6, -32 } };

	/** Gets n HP back, up to its max. */
	public void heal(int n) {
		damage = Math.max(0, damage - n);
	}

	/** Takes up action a (its state: 0 on its way). */
	public void setAction(int a) {
		state = a;
	}

	/** Stops where it stands: no route and no target. */
	public void reset() {
		route = new Vector();
		target = null;
	}

	/** HP left: the max less the damage. */
	public int getHp() {
		return getMaxHp() - damage;
	}

	/** Its adventurer's max HP with gear. */
	public int getMaxHp() {
		return adventurer.getStats().hpMax;
	}

	public Adventurer getAdventurer() {
		return adventurer;
	}

	/** The species an enemy belongs to. */
	public Guild getSummary() {
		return guild;
	}

	/** One step along the route toward the centre of its next tile. */
	public void update() {
		if (route.size() == 0)
			return;
		int[] next = (int[]) route.elementAt(0);
		int[] c = MapData.tileCenters[next[1]][next[0]];
		position[0] += GameState.clamp(c[0] - position[0], -2, 2);
		position[1] += GameState.clamp(c[1] - position[1], -1, 1);
		if (position[0] == c[0] && position[1] == c[1]) {
			tile[0] = next[0];
			tile[1] = next[1];
			route.removeElementAt(0);
		}
	}

	/** The enemy nearest the camera centre, within 20 px, or null. */
	public Party findTarget() {
		Vector v = GameState.current().town.visitors;
		Party best = null;
		int bestD = 20 * 20 + 1;
		for (int i = 0; i < v.size(); i++) {
			Party p = (Party) v.elementAt(i);
			int dx = p.position[0] - (int) ViewState.camera.x;
			int dy = p.position[1] - (int) ViewState.camera.y;
			if (dx * dx + dy * dy < bestD) {
				bestD = dx * dx + dy * dy;
				best = p;
			}
		}
		return best;
	}
}
