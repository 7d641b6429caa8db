package world;

import core.GameState;

import game.BaseForm;
import game.DialogForm;
import game.Screen;

import java.util.Vector;

import kairo.android.ui.Graphics;
import kairo.android.util.Bits;

import model.Adventurer;
import model.Board;
import model.Event;
import model.GaugeRenderer;
import model.Guild;
import model.Item;
import model.Relic;
import model.Resident;

/** The player's town: its facilities, quests, visitors and what it draws over the map. */
public final class Town implements java.io.Serializable {
	public static Party dispatcher;
	/** The season's start restores the hosts left (eventsLeft) to baseInterval + 3. */
	public static int baseInterval;
	public static int followFrames;
	public static int frameWait;
	public static int[] heroCapacity = { 2, 3, 4, 5, 6 };
	/**
	 * Marks of the menu rows that no state of the town shows by itself: an adventurer who wants a
	 * present (warning), an event newly ready to host, a new adventurer on the roster. Nothing
	 * sets these flags yet, so those marks never show.
	 */
	public static boolean warning;
	public static boolean itemNotice;
	public static boolean recordNotice;
	/** Scores from which a present delights, pleases, or is liked; below the last, not much. */
	private static final int[] reactionScores = { 80, 50, 20 };
	private static final String[] reactionTexts = { "大喜び!", "喜んでいる", "まあまあ", "いまひとつ…" };
	/** By reaction: how much every base stat and the effort rise. */
	private static final int[][] reactionGains = { { 2, 3 }, { 1, 2 }, { 0, 1 }, { 0, 0 } };
	/** Notice words; [13] is where new quests arrive (the <1> of events 13 and 14). */
	public static String[] labelTable = new String[14];
	/** The figure drawCharacter draws: type, look, pose, base frame, tick. */
	private static int[] figure = new int[5];
	private static final int[] point = new int[2];
	/** What prepareSprite set up for drawMonster: sprite id, walk step, base frame, tick. */
	private static int[] monsterFrame = new int[4];

	/** A species figure: its kind and sprite id (kind * 30 + variant). */
	public static final class Figure {
		public int kind;
		public int spriteId;
	}

	/** The species figure the dialogs draw. */
	public static Figure monsterSprite = new Figure();
	/** The icon drawn over an adventurer after a job change (mode 63), set when it opens. */
	public static int iconId;
	/** The icons a job change may show; mode 63 picks one at random as it opens. */
	public static int[] heightEnds = { 0, 1, 2 };
	/** Not 0: the rank-up counts every condition as met. */
	public static int testMode;
	/** What the first change to a job gives, and a medal: {every base stat, effort}. */
	public static final int[] JOB_STAT_BONUS = { 3, 2 };
	public static final int[] MEDAL_STAT_BONUS = { 2, 3 };
	/** Items a facility takes before its quota is full (isQuotaReached). */
	private static final int itemQuota = 3;
	/** Names of the four magic materials (Town.stats[3] to [6]). */
	public static final String[] materialNames = { "火の魔石", "水の魔石", "風の魔石", "土の魔石" };
	/** Rows of the ledger (mode 36): gold tags 0 to 4 book into the row of that number, the shop's 5 into row 1. */
	public static final String[] INCOME_CATEGORIES = { "建設", "施設・お店", "冒険者", "イベント", "クエスト" };
	/** Conditions a party can be in (modes 28 and 33). */
	public static final String[] CONDITION_NAMES = { "ふつう", "好調", "絶好調", "不調" };
	/** Balloons of the adventurers who answer a call for recruits (mode 24). */
	public static final String[] balloons = { "まかせて!", "行きます!", "よろしく!" };
	/** How many items the magic pot takes (stats[1]), by its level (stats[11]). */
	public static final int[] itemLimits = { 10, 20, 30, 50, 80 };
	/** [2] the materials the last item dropped into the magic pot gave, by kind (modes 44 and 45). */
	public static int[][] counts = new int[3][5];
	/** The order the pot's report (mode 45) goes through the kinds of counts[2]. */
	public static final int[] order = { 0, 1, 2, 3, 4 };
	/** The build list's tabs (mode 21) that hold a facility not picked yet. */
	public static boolean[] newFlags = new boolean[3];
	/** The final score's six parts (mode 17): the heading, and the unit of what it counts (countAwards). */
	public static final String[][] awardTexts = { { "冒険者の数", "人" }, { "施設の数", "軒" },
		{ "街のポイント", "pt" }, { "クリアしたクエスト", "回" }, { "開催したイベント", "回" }, { "所持金", "G" } };
	/** Points each part gives for awardUnits of what it counts: an adventurer, a facility, a town point, a quest, an event, 10 gold. */
	private static final int[] awardRates = { 1000, 1000, 10, 3000, 2000, 1 };
	private static final int[] awardUnits = { 1, 1, 1, 1, 1, 10 };

	static {
		labelTable[13] = "街の掲示板";
	}

	public Vector monsters = new Vector();
	public Hero selectedHero;
	/** Integer indexes into GameState.adventurers of the party on the quest. */
	public Vector selectedHeroIds = new Vector();
	public int turns;
	public int townLevel;
	public int eventInterval;
	public int daysSinceSelect;
	public int threat;
	public int flags;
	public int shakeTimer;
	public long gold;
	/** Medals left to award at the ceremony. */
	public int medals;
	/** Nothing sets it; the alert (mode 97) clears it. */
	public boolean alert;
	/** False once the town's dialogs hand the player back to the map (mode 80). */
	public boolean active = true;
	/**
	 * The town's counts: [1] items put into the magic pot this month, [2] at its last report (45),
	 * [3] to [6] the magic materials, [11] the pot's level.
	 */
	public int[] stats = new int[12];
	/** Gold earned [0] and spent [1] by month (0-11) and ledger row (INCOME_CATEGORIES). */
	public int[][][] ledger = new int[12][5][2];
	/** Quests cleared, and town events hosted (mode 34). */
	public int questsCleared;
	public int eventCount;
	/** Town events it can still host. */
	public int eventsLeft = 3;
	/**
	 * world.Party: visitors and enemies (a guild, no adventurer). GameState.parties holds the
	 * adventurers' parties only.
	 */
	public Vector visitors = new Vector();
	/** Integer ids of the items the town owns. */
	public Vector itemIds = new Vector();
	/** The final score's six parts: [i][0] what was counted, [i][1] the points it gives. */
	public int[][] awardPoints = new int[6][2];
	/** Tips shown once: bit 64 laying roads, bit 128 placing a facility. */
	public int tutorialFlags;
	/** Only ever set back to 0, as a party sets out on a quest and as a quest is cleared; nothing reads it. */
	public int progress;
	/** [1] how many items the town can keep. */
	public int[] capacity = { 0, 30 };
	/** Steps since the last visitor came. */
	private int arrivalTimer;
	/** Steps between visitors. */
	private static final int arrivalSteps = 480;
	/** Visitors who reached a facility this month. */
	private int monthVisits;

	/** A new town, which becomes GameState.current().town. */
	public static Town create() {
		Town t = new Town();
		GameState.current().town = t;
		return t;
	}

	/** Each step: the markets keep nothing that changes by the step. */
	public static void refreshMarkets() {
	}

	public static void resetDispatch() {
		dispatcher = null;
		GameState.current().partyPool.removeAllElements();
	}

	/** Dispatch starts: the dispatcher stands at the guild hall and the enemies become targets. */
	public static void prepare() {
		GameState gs = GameState.current();
		dispatcher = new Party(gs.town.centre());
		gs.partyPool.removeAllElements();
		gs.town.fillPool();
	}

	/** Every enemy on the map into the pool; a wandering monster comes when there is none. */
	private void fillPool() {
		GameState gs = GameState.current();
		if (visitors.size() == 0)
			arrive(gs.guilds[Rng.nextInt(gs.guilds.length)], true);
		for (int i = 0; i < visitors.size(); i++) {
			if (!gs.partyPool.contains(visitors.elementAt(i)))
				gs.partyPool.addElement(visitors.elementAt(i));
		}
	}

	/** Shows the dispatcher's route: build highlight (tile bit 1) on its tiles, blinking. */
	public static void drawDispatch(int frame) {
		Tile[][] tiles = GameState.current().tiles;
		for (int y = 0; y < tiles.length; y++) {
			for (int x = 0; x < tiles[y].length; x++) {
				tiles[y][x].flags = Bits.clear(tiles[y][x].flags, 1);
			}
		}
		if (frame % 20 >= 10)
			return;
		for (int i = 0; i < dispatcher.route.size(); i++) {
			int[] t = (int[]) dispatcher.route.elementAt(i);
			tiles[t[1]][t[0]].flags = Bits.set(tiles[t[1]][t[0]].flags, 1);
		}
	}

	/** Sets up the figure that drawCharacter draws: type, look, pose, base frame, tick. */
	public static void prepareCharacter(int type, int look, int pose, int base, int tick) {
		figure[0] = type;
		figure[1] = look;
		figure[2] = pose;
		figure[3] = base;
		figure[4] = tick;
	}

	/** A plain figure standing at (x, y), coloured by its type and look; it bobs as tick runs. */
	public static void drawCharacter(Graphics g, int x, int y) {
		int[] colors = { Graphics.rgb(40, 90, 220), Graphics.rgb(220, 50, 40),
			Graphics.rgb(60, 160, 60), Graphics.rgb(240, 160, 30), Graphics.rgb(150, 60, 180) };
		int bob = figure[4] / 8 % 2;
		g.setColor(colors[Math.abs(figure[0] + figure[1]) % colors.length]);
		g.fillRect(x - 4, y - 13 - bob, 8, 9);
		g.setColor(Graphics.rgb(250, 210, 170));
		g.fillRect(x - 3, y - 19 - bob, 6, 6);
		g.setColor(Graphics.rgb(33, 36, 51));
		g.drawRect(x - 4, y - 13 - bob, 8, 9);
	}

	/** The figure set up, at walk step, holding a weapon of sprite weapon (-1 none). */
	public static void drawCharacter(Graphics g, int x, int y, int weapon, int step) {
		figure[2] = step;
		drawCharacter(g, x, y);
		if (weapon >= 0)
			g.drawLine(x + 5, y - 6, x + 9, y - 16);
	}

	/** Sets up the species figure drawMonster draws: sprite id, walk step, base frame, tick. */
	public static void prepareSprite(int spriteId, int step, int base, int tick) {
		monsterFrame[0] = spriteId;
		monsterFrame[1] = step;
		monsterFrame[2] = base;
		monsterFrame[3] = tick;
	}

	/** A plain monster standing at (x, y), coloured by its kind; it hops with the walk step. */
	public static void drawMonster(Graphics g, int x, int y) {
		int[] colors = { Graphics.rgb(90, 200, 120), Graphics.rgb(160, 120, 60),
			Graphics.rgb(200, 60, 60), Graphics.rgb(120, 90, 200) };
		int hop = monsterFrame[1] % 2 * 2;
		g.setColor(colors[monsterFrame[0] / 30 % colors.length]);
		g.fillRect(x - 10, y - 16 - hop, 20, 16);
		g.setColor(Graphics.rgb(33, 36, 51));
		g.drawRect(x - 10, y - 16 - hop, 20, 16);
		g.fillRect(x - 5, y - 12 - hop, 2, 3);
		g.fillRect(x + 3, y - 12 - hop, 2, 3);
	}

	/** A boss of species guild in the dialogs' picture area, stepping as frame runs. */
	public static void drawBoss(Graphics g, Guild guild, int frame) {
		monsterSprite.kind = guild.kind;
		monsterSprite.spriteId = guild.kind * 30 + guild.variant;
		prepareSprite(monsterSprite.spriteId, frame % 16 / 4, 2, frame);
		drawMonster(g, 120, 132);
	}

	/**
	 * The dialogs' picture area (30, 66 to 209, 147) with b's picture, which hops in as frame runs
	 * from 0 (-1 draws it still); result adds the stats before and after the last upgrade.
	 */
	public static void drawFacility(Graphics g, Board b, int frame, boolean result) {
		g.setColor(Graphics.rgb(200, 230, 250));
		g.fillRect(30, 66, 180, 82);
		int lift = frame < 0 ? 0 : (int) Rng.jumpHeight(10, 20, Math.min(frame, 20));
		GaugeRenderer.draw(g, 120, 113 - lift, b.slot);
		if (!result)
			return;
		g.setColor(Graphics.rgb(92, 51, 31));
		for (int i = 0; i < Board.statNames.length; i++) {
			g.drawString(Board.statNames[i] + "  " + Board.statTable[1][i] + " → "
				+ Board.statTable[0][i], 48, 146 + i * 17);
		}
	}

	/**
	 * A visit to facility b (mode 82): the adventurers of list walk up to it as frame runs; page 0
	 * says who came, page 1 that the town's fame rose.
	 */
	public static void drawFacilityList(Graphics g, Board b, Vector list, int frame, int tick,
		int page) {
		GameState gs = GameState.current();
		gs.drawWindow(g, 222, 170, b.name);
		GameState.drawPanel(g, 15, 139, 224, 202);
		drawFacility(g, b, -1, false);
		for (int i = 0; i < list.size(); i++) {
			Adventurer a = (Adventurer) list.elementAt(i);
			prepareCharacter(0, a.getJob().getSpriteId(a), tick % 16 / 4, 2, tick);
			drawCharacter(g, Math.max(150 + i * 20, 220 - frame * 2), 144);
		}
		g.setColor(Graphics.rgb(92, 51, 31));
		if (page == 0) {
			g.drawStringAligned("「" + b.name + "」に", 120, 158, 2);
			g.drawStringAligned("冒険者が訪れました!", 120, 180, 2);
		} else {
			g.drawStringAligned("街の名声が上がりました!", 120, 170, 2);
		}
	}

	/** True while the shop has an item in stock that its list has not shown yet. */
	public static boolean hasNewItems() {
		Item[] items = GameState.current().items;
		for (int i = 0; i < items.length; i++) {
			if (items[i].reserve > 0 && !items[i].checked)
				return true;
		}
		return false;
	}

	/**
	 * Buys one of item: its price is spent (tag 5, the shop), the shop has one less and the town
	 * one more. It leaves list once sold out.
	 */
	public static void buyItem(Item item, Vector list) {
		GameState.current().spendGold(item.price, 5);
		item.reserve--;
		item.count++;
		if (item.reserve <= 0)
			list.removeElement(item);
	}

	/** Sells one of item for half its price, rounded down (tag 5); it leaves list when none is left. */
	public static void sellItem(Item item, Vector list) {
		GameState.current().addMoney(item.price / 2, 5);
		item.count--;
		if (item.count <= 0)
			list.removeElement(item);
	}

	/** Uses up one of item on an upgrade; it leaves list when none is left. */
	public static void useItem(Item item, Vector list) {
		item.count--;
		if (item.count <= 0)
			list.removeElement(item);
	}

	/** The guild hall's door, or the middle of the map when there is none. */
	public int[] centre() {
		for (int i = 0; i < monsters.size(); i++) {
			Monster m = (Monster) monsters.elementAt(i);
			if (m.getBoard().type == 13)
				return m.tile;
		}
		Tile[][] tiles = GameState.current().tiles;
		return new int[] { tiles[0].length / 2, tiles.length / 2 };
	}

	/** A random ground tile of the town with no quest on it, or null. */
	private int[] freeTile() {
		GameState gs = GameState.current();
		Vector free = new Vector();
		for (int ty = 0; ty < gs.tiles.length; ty++) {
			for (int tx = 0; tx < gs.tiles[ty].length; tx++) {
				if (gs.tiles[ty][tx].kind != 0 || !MapData.isStreet(tx, ty))
					continue;
				boolean taken = false;
				for (int i = 0; i < gs.heroes.size(); i++) {
					Hero h = (Hero) gs.heroes.elementAt(i);
					if (h.tile[0] == tx && h.tile[1] == ty)
						taken = true;
				}
				if (!taken)
					free.addElement(new int[] { tx, ty });
			}
		}
		return free.size() == 0 ? null : (int[]) free.elementAt(Rng.nextInt(free.size()));
	}

	/** A random tile on the map's edge, a road one when there is one; visitors come in there. */
	private int[] edgeTile() {
		Tile[][] tiles = GameState.current().tiles;
		int h = tiles.length;
		int w = tiles[0].length;
		Vector roads = new Vector();
		Vector open = new Vector();
		for (int ty = 0; ty < h; ty++) {
			for (int tx = 0; tx < w; tx++) {
				if (tx != 0 && ty != 0 && tx != w - 1 && ty != h - 1 || tiles[ty][tx].kind == 10)
					continue;
				open.addElement(new int[] { tx, ty });
				if (tiles[ty][tx].kind == 3)
					roads.addElement(open.lastElement());
			}
		}
		Vector v = roads.size() > 0 ? roads : open;
		return (int[]) v.elementAt(Rng.nextInt(v.size()));
	}

	/**
	 * A visitor of guild g comes in from the edge: it walks to a facility, stays a while and
	 * leaves; a wandering one (or one in a town without facilities) stays on a free tile.
	 */
	private Party arrive(Guild g, boolean wander) {
		GameState gs = GameState.current();
		int[] edge = edgeTile();
		Party p = new Party(edge);
		p.guild = g;
		int[] goal;
		if (wander || monsters.size() == 0) {
			goal = freeTile();
			if (goal == null)
				goal = centre();
			p.stay = -1;
		} else {
			goal = ((Monster) monsters.elementAt(Rng.nextInt(monsters.size()))).tile;
			p.stay = 90;
		}
		p.route = Party.route(edge, goal);
		visitors.addElement(p);
		g.visits++;
		if (!gs.hasFlag(170)) {
			GameState.pushForm(new DialogForm(56));
			gs.postEvent(170, g.title, null);
		}
		if (!gs.hasFlag(g.index + 139)) {
			DialogForm f = new DialogForm(89);
			f.payload = g;
			GameState.pushForm(f);
			gs.postEvent(g.index + 139, null, null);
		}
		return p;
	}

	/**
	 * Adventurer a reaches facility m (null: none there): a spends its price (stats[0]) there, which
	 * the month's income (98) collects; the first visit to a facility shows who came (82).
	 */
	private void visit(Adventurer a, Monster m) {
		if (m == null)
			return;
		a.points[2] += m.getBoard().stats[0];
		if (m.visited)
			return;
		m.visited = true;
		DialogForm f = new DialogForm(82);
		f.board = m.getBoard();
		GameState.pushForm(f);
	}

	/**
	 * Each step: the quest's party sets out, visitors come now and then (one every arrivalSteps
	 * steps while the town has facilities, up to four more than its facilities), and every unit
	 * walks a step.
	 */
	public void updateUnits() {
		GameState gs = GameState.current();
		if (shakeTimer > 0)
			shakeTimer--;
		if (selectedHero != null && !selectedHero.sent && selectedHeroIds.size() > 0) {
			selectedHero.sent = true;
			int[] from = centre();
			Party p = new Party(from);
			p.adventurer = gs.adventurers[((Integer) selectedHeroIds.elementAt(0)).intValue()];
			p.route = Party.route(from, selectedHero.tile);
			selectedHero.target = p;
			gs.parties.addElement(p);
			GameState.pushForm(new DialogForm(57));
		}
		if (monsters.size() > 0 && ++arrivalTimer >= arrivalSteps) {
			arrivalTimer = 0;
			if (visitors.size() < 4 + monsters.size())
				arrive(gs.guilds[Rng.nextInt(gs.guilds.length)], false);
		}
		walk(gs.parties);
		walk(visitors);
	}

	/**
	 * A step of each party of v: at its goal it stays its time and walks back out, and it is gone
	 * once out. The quest's party goes on its quest as it arrives.
	 */
	private void walk(Vector v) {
		for (int i = v.size() - 1; i >= 0; i--) {
			Party p = (Party) v.elementAt(i);
			p.update();
			if (p.route.size() > 0)
				continue;
			if (selectedHero != null && p == selectedHero.target) {
				selectedHero.target = null;
				v.removeElementAt(i);
				selectedHero.battle = new Hero.Battle();
				DialogForm f = new DialogForm(29);
				f.hero = selectedHero;
				GameState.pushForm(f);
			} else if (p.state == 0) {
				p.state = 1;
				if (p.guild != null && p.stay > 0)
					monthVisits++;
				if (p.adventurer != null)
					visit(p.adventurer, GameState.current().tiles[p.tile[1]][p.tile[0]].monster);
			} else if (p.state == 1 && p.stay > 0) {
				p.stay--;
			} else if (p.state == 1 && p.stay == 0) {
				p.state = 2;
				p.route = Party.route(p.tile, p.home);
			} else if (p.state == 2) {
				v.removeElementAt(i);
			}
		}
	}

	/**
	 * Each step of dispatch: the camera stays where the player put it (its target), and the
	 * dispatcher at the end of its route drives its quarry off.
	 */
	public void updateDispatch() {
		GameState gs = GameState.current();
		ViewState.camera.x = ViewState.cameraTarget.x;
		ViewState.camera.y = ViewState.cameraTarget.y;
		gs.viewState.updateCamera();
		Party t = dispatcher.target;
		if (t == null || dispatcher.route.size() > 0)
			return;
		dispatcher.target = null;
		t.state = 7;
		visitors.removeElement(t);
		gs.partyPool.removeElement(t);
		adjustThreat(-20, false, 1);
		Notifier.announce(1, dispatcher, t);
		fillPool();
	}

	/** The magic pot of level at (x, y): a plain pot, bubbling as frame runs; kind 1 fuller bubbles. */
	public static void drawPot(Graphics g, int x, int y, int level, int frame, int kind) {
		g.setColor(Graphics.rgb(70, 60, 80));
		g.fillRect(x + 14, y + 22, 60, 40);
		g.fillRect(x + 8, y + 16, 72, 8);
		g.setColor(Graphics.rgb(120 + level * 20, 60, 160));
		g.fillRect(x + 12, y + 16, 64, 4);
		for (int i = 0; i <= kind; i++) {
			int step = (frame + i * 7) % 14;
			g.fillRect(x + 30 + i * 20, y + 12 - step, 4, 4);
		}
	}

	/** Bubbles rising in the magic pot's right-hand panel while it brews. */
	public static void drawBrewing(Graphics g, int frame) {
		g.setColor(Graphics.rgb(150, 90, 190));
		for (int i = 0; i < 5; i++) {
			int y = 150 - (frame * 2 + i * 15) % 66;
			g.fillRect(126 + i * 18, y, 6, 6);
		}
	}

	/**
	 * The pot's report on item just dropped in (mode 44): its name, and the magic materials it
	 * gave, one more every 6 frames.
	 */
	public void drawItemInfo(Graphics g, Item item, int frame, int tick) {
		GameState gs = GameState.current();
		gs.drawWindow(g, 220, 168, "マジックポット");
		GameState.drawPanel(g, 17, 74, 219, 184);
		drawPot(g, 21, 88, stats[11], tick, 1);
		g.setColor(Graphics.rgb(92, 51, 31));
		for (int k = 0; k < 4 && k <= frame / 6; k++) {
			g.drawString(materialNames[k] + " +" + item.attributes[k], 122, 92 + k * 18);
		}
		g.drawStringAligned(item.name + "を投下しました", 120, 164, 2);
	}

	/** Books amount under gold tag in month's ledger row: side 0 earned, 1 spent. */
	public void record(int month, int tag, long amount, int side) {
		ledger[month][tag == 5 ? 1 : tag][side] += (int) amount;
	}

	/** Empties month's ledger rows as it starts again, so the year's sum covers the last 12 months. */
	public void clearMonth(int month) {
		ledger[month] = new int[5][2];
	}

	/** True when the town holds the magic materials relic takes. */
	public boolean canUse(Relic relic) {
		for (int i = 0; i < 4; i++) {
			if (stats[3 + i] < relic.materials[i])
				return false;
		}
		return true;
	}

	/**
	 * The rank-up celebration (mode 50) in three phases: the new rank, then the adventurers of list
	 * ({id, x, y, ...}) cheering, hopping as tick runs.
	 */
	public void drawScreen(Graphics g, int frame, int tick, int phase, Vector list) {
		GameState gs = GameState.current();
		gs.drawWindow(g, 220, 168, "街のﾗﾝｸｱｯﾌﾟ");
		GameState.drawPanel(g, 17, 74, 219, 184);
		g.setColor(Graphics.rgb(92, 51, 31));
		g.drawStringAligned(gs.stats.strings[0] + "が", 120, 100, 2);
		g.drawStringAligned("ランク" + townLevel + "になりました!", 120, 120, 2);
		if (phase == 0)
			return;
		for (int i = 0; i < list.size(); i++) {
			int[] e = (int[]) list.elementAt(i);
			Adventurer a = gs.adventurers[e[0]];
			prepareCharacter(0, a.getJob().getSpriteId(a), 0, 1, tick);
			drawCharacter(g, e[1] - 150, e[2] + 30 - (tick + i * 4) % 16 / 8 * 3);
		}
	}

	/** The two adventurers (ids a and b) who come to the hosted events, in the list's bottom corners (mode 51). */
	public void drawStatus(Graphics g, int a, int b) {
		Adventurer[] all = GameState.current().adventurers;
		prepareCharacter(0, all[a].getJob().getSpriteId(all[a]), 0, 1, 0);
		drawCharacter(g, 34, 226);
		prepareCharacter(0, all[b].getJob().getSpriteId(all[b]), 0, 2, 0);
		drawCharacter(g, 206, 226);
	}

	/** True when the town has n points to spend. */
	public boolean canPay(long n) {
		return gold >= n;
	}

	/** Spends n of the town's points. */
	public void pay(long n) {
		gold -= n;
	}

	/** True while the shop sells a facility (from the town's level) that its list has not shown yet. */
	public boolean hasNewFacilities() {
		Board[] boards = GameState.current().boards;
		for (int i = 0; i < boards.length; i++) {
			Board b = boards[i];
			if (b.status != 2 && b.unlockLevel != -1 && b.unlockLevel <= townLevel && !b.checked)
				return true;
		}
		return false;
	}

	/** A ceremony's message under its picture, after page 0: adventurer a is congratulated. */
	public void drawCeremony(Graphics g, int page, int frame, Adventurer a) {
		if (page == 0)
			return;
		g.setColor(Graphics.rgb(92, 51, 31));
		g.drawStringAligned(a.getName() + "さん", 120, 158, 2);
		g.drawStringAligned("おめでとうございます!", 120, 180, 2);
	}

	/** A boss's visit (mode 100) opens: nothing to set, drawBossBattle draws from the frame alone. */
	public static void reset() {
	}

	/** A boss's visit (mode 100): its window, its figure and why it came. */
	public void drawBossBattle(Graphics g, Guild guild, int frame) {
		GameState.current().drawWindow(g, 222, 170, guild.title);
		GameState.drawPanel(g, 15, 139, 224, 202);
		g.setColor(Graphics.rgb(200, 230, 250));
		g.fillRect(30, 66, 180, 82);
		drawBoss(g, guild, frame);
		g.setColor(Graphics.rgb(92, 51, 31));
		g.drawStringAligned(guild.title + "が", 120, 158, 2);
		g.drawStringAligned("街の様子を見に来ました。", 120, 180, 2);
	}

	/** How much a present of item worth value pleases one whose liking for its type is aptitude (0-10): 0 to 100. */
	public int scoreItem(int aptitude, int value) {
		return Math.min(100, aptitude * value / 10);
	}

	/**
	 * How much new gear pleases, 0 to 100: its power gain over the piece it replaces, against the
	 * max HP, plus 10 a grade.
	 */
	public int scoreEquipment(int oldPower, int newPower, int hpMax, int rank) {
		return Math.min(100, Math.max(0, (newPower - oldPower) * 100 / Math.max(1, hpMax)) + rank * 10);
	}

	/** 0 delighted, 1 pleased, 2 liked, 3 not much. */
	private static int reaction(int score) {
		int r = 0;
		while (r < reactionScores.length && score < reactionScores[r])
			r++;
		return r;
	}

	/** The unit on the map that adventurer a walks as, or null. */
	public static Party findUnit(Adventurer a) {
		Vector parties = GameState.current().parties;
		for (int i = 0; i < parties.size(); i++) {
			Party p = (Party) parties.elementAt(i);
			if (p.adventurer == a)
				return p;
		}
		return null;
	}

	/** True while the town owns an item that gives HP back. */
	public static boolean hasRecoveryItem() {
		Item[] items = GameState.current().items;
		for (int i = 0; i < items.length; i++) {
			if (items[i].recovery > 0 && items[i].count > 0)
				return true;
		}
		return false;
	}

	/** Adventurer a walking in the info's picture (mode 60), with its weapon; unit is its unit on the map, or null. */
	public static void drawUnit(Graphics g, Party unit, Adventurer a, int frame) {
		prepareCharacter(0, a.getJob().getSpriteId(a), 0, 1, frame);
		model.Character weapon = a.getCharacter();
		drawCharacter(g, 75, 121, weapon == null ? -1 : weapon.iconId, frame / 8 % 4);
	}

	/** The reaction (0 best to 3) to a present of this score, which picks the figure's pose (mode 66). */
	public static int slotOf(int score) {
		return reaction(score);
	}

	/**
	 * The stat rows of Adventurer.STAT_ANIMATION[kind] (0 a present's bonus, 1 new gear, 2 an item):
	 * each value before and, once its row's turn comes (every 6 frames from frame 2), after; changed
	 * ones in blue.
	 */
	public static void drawStats(Graphics g, int frame, int kind) {
		int[][] rows = Adventurer.STAT_ANIMATION[kind];
		for (int k = 0; k < 4; k++) {
			int y = 96 + k * 24;
			DialogForm.drawIcon(g, 44, y, 8, k);
			g.setColor(Graphics.rgb(92, 51, 31));
			g.drawString(Adventurer.statNames[k], 64, y + 2);
			g.drawStringAligned("" + rows[0][k], 140, y + 2, 4);
			g.drawString("→", 149, y + 2);
			if (frame >= 2 + k * 6) {
				if (rows[2][k] != 0)
					g.setColor(Graphics.rgb(0, 100, 255));
				g.drawStringAligned("" + rows[1][k], 200, y + 2, 4);
			}
		}
	}

	/** The stats an item of kind raised (Adventurer.STAT_ANIMATION[2]; mode 69): kind 0-3 one stat, 5 all, 4 max HP. */
	public static void drawBonus(Graphics g, int frame, int kind) {
		drawStats(g, frame, 2);
		if (kind == 4) {
			g.setColor(Graphics.rgb(0, 100, 255));
			g.drawStringAligned("最大HPが上がりました", 120, 176, 2);
		}
	}

	/**
	 * The present list (mode 64): tab tab of lists (0 weapons, 1 and 2 armours, 3 accessories, 4
	 * items), five rows from top, row cursor highlighted; a is who gets the present.
	 */
	public static void drawSelection(Graphics g, int cursor, int tab, Adventurer a, Vector[] lists, int top, DialogForm form) {
		GameState gs = GameState.current();
		gs.drawWindow(g, 220, 168, a.getName() + "へプレゼント");
		GameState.drawPanel(g, 17, 74, 219, 184);
		Vector list = lists[tab];
		for (int i = top; i < list.size() && i < top + 5; i++) {
			int y = 97 + (i - top) * 19;
			Object o = list.elementAt(i);
			if (i == cursor) {
				g.setColor(Graphics.rgb(255, 153, 55));
				g.fillRect(23, y - 2, 191, 16);
			}
			String name = o instanceof Item ? ((Item) o).name : o instanceof model.Character ? ((model.Character) o).name
				: o instanceof model.Accessory2 ? ((model.Accessory2) o).name : ((model.Accessory) o).name;
			g.setColor(Graphics.rgb(92, 51, 31));
			g.drawString(name, 50, y);
			if (o instanceof Item)
				g.drawStringAligned("" + ((Item) o).count, 210, y, 4);
		}
		GameState.drawScrollBar(g, 221, 85, 110, list.size() - 1, 5);
	}

	/** The sparkle of a recovery item over the figure at (x, y), rising as frame runs; unit is its unit on the map, or null. */
	public static void drawItemEffect(Graphics g, int x, int y, Item item, Party unit, boolean rising, int frame) {
		g.setColor(Graphics.rgb(120, 230, 120));
		for (int i = 0; i < 3; i++) {
			int dy = rising ? (frame + i * 7) % 20 : 0;
			g.fillRect(x - 8 + i * 8, y - 10 - dy, 3, 3);
		}
	}

	/** What changed for a, under the picture: part 0 (10 frames) a pause, then part 1 its job and level. */
	public void drawResult(Graphics g, int part, int frame, Adventurer a) {
		if (part == 0)
			return;
		g.setColor(Graphics.rgb(92, 51, 31));
		g.drawStringAligned(a.getName() + "さん", 120, 166, 2);
		g.drawStringAligned(a.getJob().name + " Lv" + a.level, 120, 186, 2);
	}

	/** What a present of this score gives: {base stat gain, effort gain}. */
	public int[] toReaction(int score) {
		return new int[] { reactionGains[reaction(score)][0], reactionGains[reaction(score)][1] };
	}

	public String getReactionText(int score) {
		return reactionTexts[reaction(score)];
	}

	/** A job change's bonus (mode 62): as createReactionForm, for the current town. */
	public static DialogForm createStatUp(Adventurer a, int statGain, int effortGain) {
		return GameState.current().town.createReactionForm(a, statGain, effortGain);
	}

	/** A medal's bonus (mode 87): counted on a's medals when count, then as createStatUp. */
	public static DialogForm createMedalStatUp(Adventurer a, int statGain, int effortGain, boolean count) {
		if (count)
			a.medals++;
		return createStatUp(a, statGain, effortGain);
	}

	/** True while a quest is under way. */
	public static boolean isBattleActive() {
		return GameState.current().town.hasSelectedHero();
	}

	/** After a purchase or a use: the items keep their own counts, so nothing is kept to refresh. */
	public static void refreshStatus() {
	}

	/** A shop's goods list closes: its goods (shop kind 1 weapons, 4 armour, 5 accessories) lose their mark. */
	public static void closeShopList(int kind) {
		GameState gs = GameState.current();
		for (int i = 0; kind == 1 && i < gs.characters.length; i++)
			gs.characters[i].marked = false;
		for (int i = 0; kind == 4 && i < gs.accessories2.length; i++)
			gs.accessories2[i].marked = false;
		for (int i = 0; kind == 5 && i < gs.accessories.length; i++)
			gs.accessories[i].marked = false;
	}

	/** True once m has taken itemQuota items since its quota last filled. */
	public static boolean isQuotaReached(Monster m) {
		return m.counters[0] >= itemQuota;
	}

	/** The income notice (mode 98): what the adventurers spent in town (points[2]). */
	public static int collectIncome() {
		Adventurer[] all = GameState.current().adventurers;
		int n = 0;
		for (int i = 0; i < all.length; i++)
			n += all[i].points[2];
		return n;
	}

	/** Each frame of a boss's visit (mode 100): drawBossBattle draws from the frame alone. */
	public static void updateDaily() {
	}

	/**
	 * a's effort rises by effortGain and every base stat by statGain; then the bonus form (mode 67:
	 * the stats' total before in subMode, after in changedValue), or null when no stat rose.
	 */
	public DialogForm createReactionForm(Adventurer a, int statGain, int effortGain) {
		a.effort += effortGain;
		if (statGain == 0)
			return null;
		int[] before = new int[4];
		int total = 0;
		for (int k = 0; k < 4; k++) {
			before[k] = a.stats[k];
			total += a.stats[k];
			a.stats[k] += statGain;
		}
		Adventurer.keepChange(0, before, a.stats);
		DialogForm f = new DialogForm(67);
		f.adventurer = a;
		f.subMode = total;
		f.changedValue = total + statGain * 4;
		return f;
	}

	/** The build row's mark: the shop sells a facility its list has not shown yet. */
	public static boolean hasMenuNotice() {
		return GameState.current().town.hasNewFacilities();
	}

	/** The quest row's mark: a quest came this week and no party was sent to it. */
	public static boolean hasMemberNotice() {
		Vector heroes = GameState.current().heroes;
		for (int i = 0; i < heroes.size(); i++) {
			Hero h = (Hero) heroes.elementAt(i);
			if (h.age == 0 && !h.sent)
				return true;
		}
		return false;
	}

	public static boolean hasWarning() {
		return warning;
	}

	/** The shop row's mark: an item in stock that the shop's list has not shown yet. */
	public static boolean hasEventNotice() {
		return hasNewItems();
	}

	public static boolean hasItemNotice() {
		return itemNotice;
	}

	public static boolean hasRecordNotice() {
		return recordNotice;
	}

	/** True once a town event was hosted this season (its flag bit 4). */
	public boolean isEventRunning() {
		Event[] events = GameState.current().events;
		for (int i = 0; i < events.length; i++) {
			if (Bits.has(events[i].flags, 4))
				return true;
		}
		return false;
	}

	/** How many items the town keeps. */
	public int getStock() {
		return itemIds.size();
	}

	/** Fills awardPoints for the final score (mode 17): [i][0] what part i counts, [i][1] its points. */
	public void countAwards() {
		GameState gs = GameState.current();
		int roster = 0;
		for (int i = 0; i < gs.adventurers.length; i++) {
			if (gs.adventurers[i].active == 1)
				roster++;
		}
		long[] counted = { roster, gs.countFacilities(), gold, questsCleared, eventCount, Math.max(0, gs.stats.longs[0]) };
		for (int i = 0; i < 6; i++) {
			awardPoints[i][0] = (int) counted[i];
			awardPoints[i][1] = (int) (counted[i] / awardUnits[i] * awardRates[i]);
		}
	}

	/** The quest hero is taken (mode 28): its party (selectedHeroIds) sets out on the next step. */
	public void startQuest(Hero hero) {
		selectedHero = hero;
		hero.sent = false;
		daysSinceSelect = 0;
	}

	/** The items the town keeps as itemIds: an id for each one it owns (the magic pot's menu). */
	public void refreshItems() {
		Item[] items = GameState.current().items;
		itemIds.removeAllElements();
		for (int i = 0; i < items.length; i++) {
			for (int n = 0; n < items[i].count; n++)
				itemIds.addElement(new Integer(items[i].id));
		}
	}

	/** As refreshStatus. */
	public void refreshStock() {
		refreshStatus();
	}

	/** A facility is picked in the build list: the map's selection is let go for build mode. */
	public void beginPlacement() {
		GameState.current().viewState.selectedMonster = null;
		GameState.current().viewState.selectedParty = null;
	}

	/** The quest list (mode 22) closes: the quest the map showed for it is let go, and every quest was seen. */
	public static void resetSelection() {
		GameState.current().viewState.hoveredHero = null;
		Vector heroes = GameState.current().heroes;
		for (int i = 0; i < heroes.size(); i++)
			((Hero) heroes.elementAt(i)).isNew = false;
	}

	/** The item list (mode 37) closes: no item keeps its mark. */
	public static void resetMarks() {
		Item[] items = GameState.current().items;
		for (int i = 0; i < items.length; i++)
			items[i].marked = false;
	}

	/** An item dropped into the magic pot (mode 42): its materials join the town's (stats[3] to [6]). */
	public static void useItem(Item item) {
		Town t = GameState.current().town;
		for (int k = 0; k < 4; k++) {
			counts[2][k] = item.attributes[k];
			t.stats[3 + k] += item.attributes[k];
		}
		t.stats[1]++;
	}

	/** A recipe is made (mode 47): it takes its materials. */
	public void useRelic(Relic relic) {
		for (int i = 0; i < 4; i++)
			stats[3 + i] -= relic.materials[i];
	}

	public boolean hasSelectedHero() {
		return selectedHero != null;
	}

	/** The quest taken ends unfinished: it leaves the map with the party sent to it. */
	public void cancelTarget() {
		GameState gs = GameState.current();
		if (selectedHero != null) {
			gs.heroes.removeElement(selectedHero);
			gs.parties.removeElement(selectedHero.target);
		}
		selectedHero = null;
		selectedHeroIds.removeAllElements();
		daysSinceSelect = 0;
	}

	/** The town's fame (its points) rises by n; notify and reason show nothing here. */
	public void addFame(int n, boolean notify, int reason) {
		gold += n;
	}

	/** A reward of kind 1: n town points. */
	public void unlock(int n) {
		gold += n;
	}

	/** Adventurer a leaves the roster (mode 60, opened from a list). */
	public void dismiss(Adventurer a) {
		a.active = 0;
	}

	public void setActive(boolean on) {
		active = on;
	}

	/** A hosted event of type 3: the town can keep 10 more items. */
	public void upgrade() {
		capacity[1] += 10;
	}

	/** Changes the town's reputation by n; it never drops below 0. */
	public void applyCost(int n) {
		gold = Math.max(0, gold + n);
	}

	/** Each facility earns the town a point. */
	public void onMonthChange() {
		gold += monsters.size();
	}

	/** Clears the build highlight (tile bit 1) left on the map. */
	public void refreshTiles() {
		Tile[][] tiles = GameState.current().tiles;
		for (int y = 0; y < tiles.length; y++) {
			for (int x = 0; x < tiles[y].length; x++) {
				tiles[y][x].flags = Bits.clear(tiles[y][x].flags, 1);
			}
		}
	}

	public boolean hasFlag(int mask) {
		return Bits.has(flags, mask);
	}

	public void setFlag(int mask) {
		flags = Bits.set(flags, mask);
	}

	/** The town keeps no deals of its own. */
	public void rebuildDeals() {
	}

	/**
	 * The month's end: each visitor who reached a facility earned the town a point; the magic pot
	 * reports the items put into it this month (45), which it counts again from 0, and the recipes
	 * its materials now make are learnt (46); what the adventurers spent in town comes in (98); as a
	 * new year begins the medals are awarded (87).
	 */
	public void endDay() {
		GameState gs = GameState.current();
		gold += monthVisits;
		monthVisits = 0;
		if (stats[1] > 0) {
			stats[2] = stats[1];
			stats[1] = 0;
			GameState.pushForm(new DialogForm(45));
			for (int i = 0; i < gs.relics.length; i++) {
				if (gs.relics[i].status == 0 && canUse(gs.relics[i])) {
					DialogForm f = new DialogForm(46);
					f.relic = gs.relics[i];
					GameState.pushForm(f);
				}
			}
		}
		if (collectIncome() > 0)
			GameState.pushForm(new DialogForm(98));
		if (medals > 0 && gs.stats.ints[2] == 0)
			GameState.pushForm(new DialogForm(87));
	}

	/**
	 * Weekly: quests age and those past their duration leave (not the one taken), the threat
	 * grows, and idle adventurers may stroll from home to a facility and back.
	 */
	public void updateHeroes(boolean advance) {
		GameState gs = GameState.current();
		if (selectedHero != null && selectedHero.battle != null)
			fight();
		for (int i = gs.heroes.size() - 1; i >= 0; i--) {
			Hero h = (Hero) gs.heroes.elementAt(i);
			if (h == selectedHero)
				continue;
			if (advance)
				h.age++;
			if (h.age >= h.getResident().getDuration())
				gs.heroes.removeElementAt(i);
		}
		adjustThreat(10, false, 0);
		if (monsters.size() == 0)
			return;
		for (int ai = 0; ai < gs.adventurers.length; ai++) {
			Adventurer a = gs.adventurers[ai];
			boolean out = a.active == 0 || selectedHeroIds.contains(Integer.valueOf(ai));
			for (int pi = 0; pi < gs.parties.size(); pi++) {
				if (((Party) gs.parties.elementAt(pi)).getAdventurer() == a)
					out = true;
			}
			if (out || Rng.nextInt(4) != 0)
				continue;
			int[] home = centre();
			for (int mi = 0; mi < monsters.size(); mi++) {
				Monster m = (Monster) monsters.elementAt(mi);
				if (m.getBoard().type == 3)
					home = m.tile;
			}
			Party p = new Party(home);
			p.adventurer = a;
			p.stay = 60;
			p.route = Party.route(home,
				((Monster) monsters.elementAt(Rng.nextInt(monsters.size()))).tile);
			gs.parties.addElement(p);
		}
	}

	/**
	 * A week of the quest's fight: the party fights a monster for every 5 levels it has (at least
	 * one) and wins against the quest's guild by chance, its levels against ten times the guild's
	 * level; a fight won drives a monster off, its members in turn. Battle.total counts the fights
	 * and Battle.defeated the ones lost. The party finds an item; with every monster (at least
	 * one) driven off the quest is cleared.
	 */
	private void fight() {
		GameState gs = GameState.current();
		Hero.Battle b = selectedHero.battle;
		Resident r = selectedHero.getResident();
		int levels = 0;
		for (int i = 0; i < selectedHeroIds.size(); i++)
			levels += gs.adventurers[((Integer) selectedHeroIds.elementAt(i)).intValue()].level;
		int count = Math.max(1, r.getMonsterCount());
		for (int k = 0; k < Math.max(1, levels / 5) && b.total - b.defeated < count; k++) {
			if (Rng.nextInt(levels + gs.guilds[r.guildIndex].getLevel() * 10) < levels) {
				int id = ((Integer) selectedHeroIds.elementAt((b.total - b.defeated) % selectedHeroIds.size())).intValue();
				gs.adventurers[id].defeatCount++;
			} else {
				b.defeated++;
			}
			b.total++;
		}
		gs.inventory.addElement(gs.items[Rng.nextInt(gs.items.length)]);
		if (b.total - b.defeated >= count)
			clearQuest();
	}

	/**
	 * The quest is cleared: the victory (30), the members' results (31) and the treasure found (32)
	 * show in turn; the found items become the town's. Each member gains job exp, (level + 1) * 10
	 * of the quest's, and a job level each time it reaches calcMax, the rest kept; the tenth masters
	 * the job (70). The quest's popularity counts in each member's contribution and the town points
	 * it earned. The town's fame draws the first adventurer not on the roster yet (59), a guild quest
	 * earns a medal (95), the town's popularity rises and the quest leaves the map. The party stays
	 * in selectedHeroIds until the next recruiting forms a new one.
	 */
	private void clearQuest() {
		GameState gs = GameState.current();
		Hero h = selectedHero;
		int first = ((Integer) selectedHeroIds.firstElement()).intValue();
		int last = ((Integer) selectedHeroIds.lastElement()).intValue();
		DialogForm f = new DialogForm(30);
		f.hero = h;
		f.quest = h.getResident();
		f.subMode = h.battle.total - h.battle.defeated;
		GameState.pushForm(f);
		f = new DialogForm(31);
		f.quest = h.getResident();
		f.itemList = (Vector) selectedHeroIds.clone();
		f.subMode = first;
		f.changedValue = last;
		GameState.pushForm(f);
		f = new DialogForm(32);
		f.hero = h;
		f.quest = h.getResident();
		f.itemList = new Vector();
		f.subMode = first;
		f.changedValue = last;
		for (int i = 0; i < gs.inventory.size(); i++) {
			Item it = (Item) gs.inventory.elementAt(i);
			it.count++;
			f.itemList.addElement(new int[] { 0, it.id });
		}
		GameState.pushForm(f);
		gs.inventory.removeAllElements();
		for (int i = 0; i < selectedHeroIds.size(); i++) {
			Adventurer a = gs.adventurers[((Integer) selectedHeroIds.elementAt(i)).intValue()];
			a.exp += (h.getResident().level + 1) * 10;
			a.contribution += h.getResident().popularity;
			a.points[1] += h.getResident().popularity;
			while (a.getLevel() < 10 && a.exp >= Adventurer.calcMax(a.getLevel(), a.getJob())) {
				a.exp -= Adventurer.calcMax(a.getLevel(), a.getJob());
				a.jobLevels[a.jobIndex]++;
				if (a.getLevel() == 10) {
					f = new DialogForm(70);
					f.adventurer = a;
					GameState.pushForm(f);
				}
			}
		}
		for (int i = 0; i < gs.adventurers.length; i++) {
			if (gs.adventurers[i].active == 0) {
				gs.adventurers[i].recruit();
				f = new DialogForm(59);
				f.subMode = i;
				GameState.pushForm(f);
				break;
			}
		}
		if (h.getResident().kind == 1) {
			// A guild quest earns a medal: the mascot hands it over (reward kind 10).
			f = new DialogForm(95);
			f.actionKind = 10;
			GameState.pushForm(f);
		}
		gold += h.getResident().popularity;
		questsCleared++;
		gs.heroes.removeElement(h);
		selectedHero = null;
		daysSinceSelect = 0;
		progress = 0;
	}

	/** Changes the threat of monsters by n (never below 0); notify and reason show nothing here. */
	public void adjustThreat(int n, boolean notify, int reason) {
		threat = Math.max(0, threat + n);
	}

	/**
	 * A free quest of kind (0 free, 1 guild), or null: a definition of that kind not on the map
	 * yet, put on a free tile of the town and added to GameState.heroes.
	 */
	public Hero findHero(int kind) {
		GameState gs = GameState.current();
		Vector free = new Vector();
		for (int i = 0; i < gs.residents.length; i++) {
			boolean shown = false;
			for (int hi = 0; hi < gs.heroes.size(); hi++) {
				if (((Hero) gs.heroes.elementAt(hi)).id == i)
					shown = true;
			}
			if (gs.residents[i].kind == kind && !shown)
				free.addElement(Integer.valueOf(i));
		}
		int[] tile = freeTile();
		if (free.size() == 0 || tile == null)
			return null;
		Hero h = new Hero();
		h.id = ((Integer) free.elementAt(Rng.nextInt(free.size()))).intValue();
		h.tile = tile;
		h.position[0] = tile[0];
		h.position[1] = tile[1];
		h.level = gs.residents[h.id].level + 1;
		h.base.rank = gs.residents[h.id].grade + 1;
		gs.heroes.addElement(h);
		return h;
	}

	/** The town's rank: kind 0 its level, 1 its facilities, 2 its reputation (a rank a 100 points, from 1). */
	public int getRank(int kind) {
		if (kind == 0)
			return townLevel;
		if (kind == 1)
			return monsters.size();
		return (int) (gold / 100) + 1;
	}

	/** Each facility as a coloured block over its footprint, with its board's name. */
	public void drawMap(Graphics g) {
		BaseForm.applyFontSize(g, 10);
		for (int i = 0; i < monsters.size(); i++) {
			Monster m = (Monster) monsters.elementAt(i);
			Board b = m.getBoard();
			int[][] shape = Board.shapeOffsets[b.shapeIndex][m.facing];
			int x1 = Integer.MAX_VALUE;
			int y1 = Integer.MAX_VALUE;
			int x2 = Integer.MIN_VALUE;
			int y2 = Integer.MIN_VALUE;
			for (int si = 0; si < shape.length; si++) {
				ViewState.tileToScreen(
					MapData.tileCenters[m.tile[1] + shape[si][1]][m.tile[0] + shape[si][0]], point);
				x1 = Math.min(x1, point[0] - 20);
				y1 = Math.min(y1, point[1] - 22);
				x2 = Math.max(x2, point[0] + 20);
				y2 = Math.max(y2, point[1] + 8);
			}
			if (b.type == 3)
				g.setColor(Graphics.rgb(120, 170, 220));
			else if (b.type == 12)
				g.setColor(Graphics.rgb(200, 150, 80));
			else if (b.type == 13)
				g.setColor(Graphics.rgb(150, 100, 200));
			else
				g.setColor(Graphics.rgb(230, 120, 100));
			g.fillRect(x1, y1, x2 - x1, y2 - y1);
			g.setColor(Graphics.rgb(33, 36, 51));
			g.drawRect(x1, y1, x2 - x1, y2 - y1);
			g.drawStringAligned(b.name, (x1 + x2) / 2, y1 + 2, 2);
		}
		BaseForm.restoreFont(g);
	}

	/** The quests on the map as flags (red for a guild quest, white for the one taken), and the visitors. */
	public void drawMarkers(Graphics g) {
		GameState gs = GameState.current();
		for (int i = 0; i < gs.heroes.size(); i++) {
			Hero h = (Hero) gs.heroes.elementAt(i);
			ViewState.tileToScreen(MapData.tileCenters[h.tile[1]][h.tile[0]], point);
			g.setColor(Graphics.rgb(33, 36, 51));
			g.drawLine(point[0], point[1], point[0], point[1] - 24);
			if (h == selectedHero)
				g.setColor(Graphics.rgb(255, 255, 255));
			else if (h.getResident().kind == 1)
				g.setColor(Graphics.rgb(220, 40, 40));
			else
				g.setColor(Graphics.rgb(255, 220, 0));
			g.fillRect(point[0] + 1, point[1] - 24, 10, 7);
		}
		for (int i = 0; i < visitors.size(); i++) {
			Party p = (Party) visitors.elementAt(i);
			ViewState.tileToScreen(p.position, point);
			prepareCharacter(1, p.getSummary().index, 0, 0, gs.cursor.frame);
			drawCharacter(g, point[0], point[1]);
		}
		if (dispatcher != null) {
			ViewState.tileToScreen(dispatcher.position, point);
			prepareCharacter(0, 0, 0, 0, gs.cursor.frame);
			drawCharacter(g, point[0], point[1]);
		}
	}

	/** Nothing: the map's footer is GameForm's own. */
	public void drawFooter(Graphics g) {
	}

	/** Nothing: GameForm's HUD shows the quest taken. */
	public void drawHeroPanel(Graphics g) {
	}

	/** Nothing: the town's dialogs are forms of their own. */
	public void drawDialogs(Graphics g) {
	}

	/**
	 * Draws game.Screen.effects (kind 2: a ring on a unit, data the Party; kind 3: a flash on a
	 * facility just placed, data {tx, ty, id}), ages them and drops those past their life.
	 */
	public void drawEffects(Graphics g) {
		for (int i = Screen.effects.size() - 1; i >= 0; i--) {
			Screen.Effect e = (Screen.Effect) Screen.effects.elementAt(i);
			int alpha = 255 * (e.life - e.frame) / e.life;
			if (e.kind == 2) {
				ViewState.tileToScreen(((Party) e.data).position, point);
				int r = 8 + e.frame / 2;
				g.setColor(Graphics.argb(alpha, 255, 255, 255));
				g.drawRect(point[0] - r, point[1] - 8 - r / 2, r * 2, r);
			} else if (e.kind == 3) {
				int[] d = (int[]) e.data;
				ViewState.tileToScreen(MapData.tileCenters[d[1]][d[0]], point);
				g.setColor(Graphics.argb(alpha * 3 / 4, 255, 255, 200));
				g.fillRect(point[0] - 30, point[1] - 30, 60, 45);
			}
			e.frame++;
			if (e.frame >= e.life)
				Screen.effects.removeElementAt(i);
		}
	}
}
