package core;

import game.BaseForm;
import game.DialogForm;
import game.Forms;
import game.GameForm;
import game.Keys;
import game.Screen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import kairo.android.ui.IApplication;
import kairo.android.ui.Graphics;
import kairo.android.ui.Image;
import kairo.android.ui.SpriteFrame;
import kairo.android.ui.SpriteSet;
import kairo.android.util.Bits;

import model.Adventurer;
import model.Board;
import model.Building;
import model.Condition;
import model.Event;
import model.Guild;
import model.Item;
import model.Job;
import model.Record;
import model.Resident;
import model.Shop;

import world.MapData;
import world.Monster;
import world.Party;
import world.Region;
import world.Tile;
import world.Town;
import world.ViewState;

/**
 * The hub of the game's state: tables, calendar and gold, events, the map and its caches.
 */
public final class GameState {
	/** Soft-key labels of the build list (mode 21): [0] build, [7] for homes and the guild hall, [2] back. */
	public static final String[] STATUS_LABELS = { "建設", "決定", "戻る", "メニュー", "保存", "閉じる", "一覧", "設置" };
	/** Soft-key command id of each index (GameForm.stateSoftKeys holds indexes). */
	public static final int[] softKeyIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	/** Time units one update step advances; a week is 10800. */
	public static int timeStep = 12;
	/** Dialog texts by event id, tab separated: name, x, y, speaker, then one field a page. */
	public static String[] dialogDefs;
	/** Where pushEvent's table starts in dialogDefs. */
	public static final int pushedEvents = 224;
	/** The file save() writes: in the user's home folder. */
	public static String saveFile = System.getProperty("user.home") + "/.town-records.txt";
	/** The file saveGame writes and loadGame reads (the game of mode 14): in the user's home folder. */
	public static String saveName = System.getProperty("user.home") + "/.town-save.dat";
	/** The full version's page, which the links of modes 10 and 19 open. */
	public static final String LINK = "market://details?id=jp.game.town";
	/** Scripts a message (mode 0) goes on to: unused, the next one's index, then its pages; none yet. */
	public static String[] SCRIPTS = {};
	/** Starting gold of a new game. */
	public static final long startGold = 5000;
	/** The present tabs' list areas (mode 64): [0] the item tab's left, [7] the gear tabs' left, [2] their width. */
	public static final int[] LAYOUT = { 23, 0, 191, 0, 0, 0, 0, 48 };
	/** The shop's cues; sound is silent. */
	public static final int[] CUE_IDS = { 0 };

	private static GameState instance;
	/** Data tables already read, by file name: String[][] of tab-separated fields. */
	private static final Hashtable tables = new Hashtable();
	/** Scratch screen point for drawing. */
	private static final int[] point = new int[2];

	/** Numbers and texts of a game: see GameState.stats and progress. */
	public static final class Counters implements java.io.Serializable {
		public long[] longs = new long[4];
		public int[] ints = new int[16];
		public String[] strings = new String[4];
	}

	/** What the new game (mode 91) sets up before it starts: the town's name, and the settings. */
	public static final class Profile {
		public String townName = "みどりの街";
		public int settings;

		/** Asks the player for a text of at most max characters, old to start from; null keeps old. */
		public String inputText(String prompt, String old, int max) {
			return IApplication.getApplication().inputText(prompt, old, max);
		}
	}

	/** A town level the town is told about. */
	public static final class Milestone {
		public int level;

		public Milestone(int level) {
			this.level = level;
		}
	}

	/** An event that fires once when its condition holds. */
	public static final class Trigger {
		public int id;
		/** {kind, value}: see checkTrigger. */
		public int[] condition;
	}

	/** The gold, in a box at the bottom right corner. */
	public static final class Hud {
		/** right, bottom: the screen's corner in the caller's coordinates. */
		public void draw(Graphics g, int right, int bottom) {
			String s = formatNumber(current().stats.longs[0]) + "G";
			int w = g.getFont().stringWidth(s) + 8;
			g.setColor(Graphics.argb(170, 0, 0, 0));
			g.fillRect(right - w, bottom - 18, w, 18);
			g.setColor(Graphics.rgb(255, 255, 255));
			g.drawStringAligned(s, right - 4, bottom - 16, 4);
		}
	}

	/** The blinking tile cursor. */
	public static final class Cursor {
		public int frame;

		/** A yellow diamond around tile (tx, ty), shown 14 frames in 20. */
		public void draw(Graphics g, int tx, int ty) {
			if (frame % 20 >= 14)
				return;
			ViewState.tileToScreen(MapData.tileCenters[ty][tx], point);
			int x = point[0];
			int y = point[1];
			g.setColor(Graphics.rgb(255, 255, 0));
			g.drawLine(x - 30, y, x, y - 15);
			g.drawLine(x, y - 15, x + 30, y);
			g.drawLine(x + 30, y, x, y + 15);
			g.drawLine(x, y + 15, x - 30, y);
		}
	}

	/**
	 * stats: longs[0] gold; ints[1] year, ints[2] month (0-11), ints[3] week (0-3), ints[4] time in
	 * the week (0-10800), ints[5] its value before the step, ints[9] an event amount, ints[13] 1 at
	 * double speed, ints[14] 1 once the final score was shown; strings[0] the town's name,
	 * strings[1] the hero's name.
	 */
	public Counters stats = new Counters();
	public Counters progress = new Counters();
	/** What is kept across games. */
	public Record records = new Record();
	public ViewState viewState;
	/** The player's town: Town.create() makes it and sets it here. */
	public Town town;
	public MapData mapCache;
	public Cursor cursor = new Cursor();
	public Job[] jobs;
	/** Quest definitions (data/quests.txt); residents[i].id == i. */
	public Resident[] residents;
	/** Events seen (postEvent) or set by setFlag, by id. */
	public boolean[] flags = new boolean[256];
	/**
	 * Gold earned (addMoney) and spent (spendGold) this month, by tag: 0 building, 1 facility
	 * income, 3 town events, 4 quest payments, 5 the shop. nextWeek moves them into
	 * lastIncome/lastExpenses as a month ends.
	 */
	public long[] income = new long[8];
	public long[] expenses = new long[8];
	public long[] lastIncome = new long[8];
	public long[] lastExpenses = new long[8];
	/** 0 while drawMap draws the ground, 1 while it draws the marks over it: see prepareMap. */
	public int mapPass = 1;
	public Tile[][] tiles;
	public Vector regions = new Vector();
	public Board[] boards;
	public Building[] buildings;
	public Adventurer[] adventurers;
	/** Item definitions (data/items.txt); items[i].id == i. */
	public Item[] items;
	/** Weapons, armours and accessories (data/weapons.txt, armours.txt, accessories.txt). */
	public model.Character[] characters;
	public model.Accessory2[] accessories2;
	public model.Accessory[] accessories;
	/** Recipes (data/recipes.txt): what the magic pot's materials make (mode 43). */
	public model.Relic[] relics;
	/** What the town needs to rise above each level (data/ranks.txt). */
	public Condition[] rankConditions;
	public Guild[] guilds;
	public Shop[] shops;
	/** Town event definitions. */
	public Event[] events;
	/** world.Hero: quests on the map. */
	public Vector heroes = new Vector();
	/** world.Party: units walking the map. */
	public Vector parties = new Vector();
	/** world.Party: enemies that the dispatcher can be sent to. */
	public Vector partyPool = new Vector();
	public Vector scheduledEvents = new Vector();
	public Trigger[] triggers;
	/** The map (GameForm sets itself here as it is made). */
	public GameForm townView;
	/** The title screen (the start makes it). */
	public BaseForm menuView;
	/** How to play (mode 13): a text a page (data/help.txt). */
	public String[] helpPages;
	/** Setting values by key (the setting's id >> 16: 6 to 11, see DialogForm.settingIds); saveSettings keeps them. */
	public int[] settings = new int[16];
	/** The pictures of the event (mode 11) and final score (mode 17) screens. */
	public SpriteSet eventImages;
	/** The new game's setup (mode 91). */
	public Profile profile = new Profile();
	/** Ranks the town is told about as it reaches them (news 18). */
	public Milestone[] milestones = { new Milestone(3), new Milestone(5) };
	/** The shop's cue (CUE_IDS). */
	public int cueIndex;
	public SpriteSet sprites;
	public SpriteSet markers;
	public SpriteSet overlayUi;
	/** The call for recruits' banner (modes 23 and 24). */
	public SpriteSet bannerPack;
	/** Portraits of the species (Guild.kind, Guild.variant). */
	public SpriteSet portraits;
	/** The gold box the menus show. */
	public Hud hud = new Hud();
	/** model.Item: what the party on a quest has found. */
	public Vector inventory = new Vector();
	/** Window titles and texts (<0> a name) of the paged texts (mode 15), by id. */
	public String[] titles;
	public String[] newsTexts;
	/** The dialogs' pictures and icons, and their effects and frames. */
	public SpriteSet icons;
	public SpriteSet frames;
	public Image topSurface;
	public Graphics topGraphics;
	public int cachedPhase;
	public int cachedYear;
	public int cachedMonth;
	public int cachedWeek;
	public int cachedHeaderI;
	public int cachedHeaderJ;
	public long cachedGold;

	public static GameState current() {
		if (instance == null)
			instance = new GameState();
		return instance;
	}

	/** Makes gs the current state (tests start from a fresh one). */
	public static void setCurrent(GameState gs) {
		instance = gs;
	}

	public static int clamp(int v, int lo, int hi) {
		return v < lo ? lo : v > hi ? hi : v;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	/** True when soft command cmd was pressed this frame: the command the key was bound to then. */
	public static boolean isPressed(int cmd) {
		BaseForm f = Forms.current();
		if (cmd == 0 || f == null)
			return false;
		return Keys.leftCommand == cmd && Keys.isPressed(1 << 21)
			|| Keys.rightCommand == cmd && Keys.isPressed(1 << 22);
	}

	/** True when soft command cmd or a key of mask was pressed this frame. */
	public static boolean isPressed(int cmd, int mask) {
		return isPressed(cmd) || Keys.isPressed(mask);
	}

	/** Whether form f draws now: only the top form does (menus also draw under menus, see DialogForm.paint). */
	public static boolean canDraw(BaseForm f) {
		return Forms.current() == f;
	}

	/** 1234567 as "1,234,567". */
	public static String formatNumber(long v) {
		String digits = Long.toString(v);
		String sign = "";
		if (v < 0) {
			sign = "-";
			digits = digits.substring(1);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0)
				sb.append(',');
			sb.append(digits.charAt(i));
		}
		return sign + sb.toString();
	}

	/** True while form is the top form, the one that gets the input. */
	public static boolean isFocused(BaseForm form) {
		return Forms.current() == form;
	}

	/** Draws cell of sheet at (x, y), grown from its centre to sx and sy thousandths of its size. */
	public static void drawAnimation(Graphics g, int x, int y, SpriteFrame sheet, Image[] images, int cell, int sx, int sy) {
		int[] r = sheet.frameRect(cell, 0);
		int w = r[4] * sx / 1000;
		int h = r[5] * sy / 1000;
		g.drawScaled(images[sheet.image], x + r[2] + (r[4] - w) / 2, y + r[3] + (r[5] - h) / 2, w, h, r[0], r[1], r[4], r[5]);
	}

	/** Queues f to show after the forms already opened. */
	public static void pushForm(DialogForm f) {
		Forms.open(f);
	}

	public static void drawSprite(Graphics g, int x, int y, SpriteFrame sheet, Image image, int frame) {
		int[] r = sheet.frameRect(frame, 0);
		g.drawRegion(image, x + r[2], y + r[3], r[0], r[1], r[4], r[5]);
	}

	/** Draws cell of sheet stretched to w x h; -1 keeps that side's own size. */
	public static void drawFrame(Graphics g, int x, int y, SpriteFrame sheet, int cell, int w, int h) {
		int[] r = sheet.frameRect(cell, 0);
		Image[] images = imagesOf(sheet);
		if (images == null)
			return;
		g.drawScaled(images[sheet.image], x + r[2], y + r[3], w < 0 ? r[4] : w, h < 0 ? r[5] : h,
			r[0], r[1], r[4], r[5]);
	}

	/** The images of the loaded sprite set that holds sheet, or null. */
	private static Image[] imagesOf(SpriteFrame sheet) {
		GameState gs = current();
		SpriteSet[] sets = { gs.sprites, gs.markers, gs.overlayUi };
		for (int i = 0; i < sets.length; i++) {
			if (sets[i] == null || sets[i].sheets == null)
				continue;
			for (int j = 0; j < sets[i].sheets.length; j++) {
				if (sets[i].sheets[j] == sheet)
					return sets[i].images;
			}
		}
		return null;
	}

	/** A plain window: paper inside a brown double frame. */
	public static void drawPanel(Graphics g, int x1, int y1, int x2, int y2) {
		g.setColor(Graphics.rgb(255, 242, 220));
		g.fillRect(x1, y1, x2 - x1, y2 - y1);
		g.setColor(Graphics.rgb(92, 51, 31));
		g.drawRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
		g.drawRect(x1 + 2, y1 + 2, x2 - x1 - 5, y2 - y1 - 5);
	}

	/** {left, right} of column j when a..b is split into two equal columns. */
	public int[] columnBounds(int a, int b, int j) {
		return new int[] { a + (b - a) * j / 2, a + (b - a) * (j + 1) / 2 };
	}

	/** Writes what is kept across games (records, settings) to saveFile: one line of tab-separated numbers per array. */
	public void save() throws IOException {
		try (java.io.PrintWriter out = new java.io.PrintWriter(saveFile, "UTF-8")) {
			long[][] lines = { toLongs(records.flags), toLongs(records.ranks), records.scores, records.values,
				toLongs(settings) };
			for (int i = 0; i < lines.length; i++) {
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < lines[i].length; j++)
					sb.append(j == 0 ? "" : "\t").append(lines[i][j]);
				out.println(sb);
			}
		}
	}

	private static long[] toLongs(int[] a) {
		long[] l = new long[a.length];
		for (int i = 0; i < a.length; i++)
			l[i] = a[i];
		return l;
	}

	/** Reads back what save() wrote, when saveFile exists. */
	public void load() throws IOException {
		if (!new File(saveFile).exists())
			return;
		Object[] arrays = { records.flags, records.ranks, records.scores, records.values, settings };
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(saveFile), StandardCharsets.UTF_8))) {
			String line;
			for (int i = 0; i < arrays.length && (line = in.readLine()) != null; i++) {
				String[] f = line.split("\t");
				for (int j = 0; j < f.length; j++) {
					if (arrays[i] instanceof int[])
						((int[]) arrays[i])[j] = Integer.parseInt(f[j]);
					else
						((long[]) arrays[i])[j] = Long.parseLong(f[j]);
				}
			}
		}
	}

	/** Keeps the settings (mode 12), with the records (save). */
	public void saveSettings() throws IOException {
		save();
	}

	/** The game's own state, in the order saveGame writes it and loadGame reads it back. */
	private Object[] gameData() {
		return new Object[] { stats, progress, flags, income, expenses, lastIncome, lastExpenses, tiles, regions,
			boards, buildings, adventurers, items, characters, accessories2, accessories, residents, guilds, shops,
			events, heroes, parties, partyPool, scheduledEvents, town, inventory,
			new float[] { ViewState.camera.x, ViewState.camera.y } };
	}

	/** Writes the game (mode 14) to saveName. */
	public void saveGame() throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saveName))) {
			out.writeObject(gameData());
		}
	}

	/** True when there is a saved game to continue. */
	public static boolean hasSave() {
		return new File(saveName).exists();
	}

	/** Deletes the saved game. */
	public static void deleteGame() {
		new File(saveName).delete();
	}

	/** Continues the saved game: the tables and map of a new game, then what saveGame wrote. */
	public void loadGame() throws IOException, ClassNotFoundException {
		newGame();
		Object[] d;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saveName))) {
			d = (Object[]) in.readObject();
		}
		int i = 0;
		stats = (Counters) d[i++];
		progress = (Counters) d[i++];
		flags = (boolean[]) d[i++];
		income = (long[]) d[i++];
		expenses = (long[]) d[i++];
		lastIncome = (long[]) d[i++];
		lastExpenses = (long[]) d[i++];
		tiles = (Tile[][]) d[i++];
		regions = (Vector) d[i++];
		boards = (Board[]) d[i++];
		buildings = (Building[]) d[i++];
		adventurers = (Adventurer[]) d[i++];
		items = (Item[]) d[i++];
		characters = (model.Character[]) d[i++];
		accessories2 = (model.Accessory2[]) d[i++];
		accessories = (model.Accessory[]) d[i++];
		residents = (Resident[]) d[i++];
		guilds = (Guild[]) d[i++];
		shops = (Shop[]) d[i++];
		events = (Event[]) d[i++];
		heroes = (Vector) d[i++];
		parties = (Vector) d[i++];
		partyPool = (Vector) d[i++];
		scheduledEvents = (Vector) d[i++];
		town = (Town) d[i++];
		inventory = (Vector) d[i++];
		float[] camera = (float[]) d[i++];
		ViewState.camera.set(camera[0], camera[1], 0);
		ViewState.cameraTarget.copyFrom(ViewState.camera);
		ViewState.prevCamera.copyFrom(ViewState.camera);
	}

	/** The non-comment lines of data file name (/data/name.txt). */
	private static Vector readLines(String name) {
		Vector lines = new Vector();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
			GameState.class.getResourceAsStream("/data/" + name + ".txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0 && !line.startsWith("#"))
					lines.addElement(line);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return lines;
	}

	/** The rows of data file name split at tabs; each file is read once. */
	private static String[][] table(String name) {
		String[][] rows = (String[][]) tables.get(name);
		if (rows == null) {
			Vector lines = readLines(name);
			rows = new String[lines.size()][];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = ((String) lines.elementAt(i)).split("\t", -1);
			}
			tables.put(name, rows);
		}
		return rows;
	}

	private static int num(String s) {
		return Integer.parseInt(s.trim());
	}

	/** A comma-separated list of numbers; "-" is none. */
	private static int[] nums(String s) {
		if (s.trim().equals("-"))
			return new int[0];
		String[] parts = s.split(",");
		int[] a = new int[parts.length];
		for (int i = 0; i < a.length; i++)
			a[i] = num(parts[i]);
		return a;
	}

	/**
	 * Starts a new game: the tables (read once from src/main/resources/data), the map, gold and
	 * the calendar. The camera looks at the centre of the town's area.
	 */
	public void newGame() {
		if (dialogDefs == null) {
			Vector lines = readLines("texts");
			String[] defs = new String[256];
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				int tab = line.indexOf('\t');
				defs[num(line.substring(0, tab))] = line.substring(tab + 1);
			}
			dialogDefs = defs;
		}
		Vector help = readLines("help");
		helpPages = new String[help.size()];
		help.copyInto(helpPages);
		String[][] news = table("news");
		titles = new String[news.length];
		newsTexts = new String[news.length];
		for (int i = 0; i < news.length; i++) {
			titles[i] = news[i][1];
			newsTexts[i] = news[i][2];
		}
		String[][] t = table("jobs");
		jobs = new Job[t.length];
		for (int i = 0; i < t.length; i++) {
			Job j = new Job();
			j.id = num(t[i][0]);
			j.name = t[i][1];
			j.kind = num(t[i][2]);
			j.sprites[0] = num(t[i][3]);
			j.sprites[1] = num(t[i][4]);
			j.status = num(t[i][5]);
			j.cost = num(t[i][6]);
			j.requiredLevel = num(t[i][7]);
			j.wageRange[0] = num(t[i][8]);
			j.wageRange[1] = num(t[i][9]);
			j.masterBonus = num(t[i][10]);
			j.masterBonusAmount = num(t[i][11]);
			j.description = t[i][12];
			jobs[i] = j;
		}
		t = table("boards");
		boards = new Board[t.length];
		buildings = new Building[t.length];
		shops = new Shop[t.length];
		for (int i = 0; i < t.length; i++) {
			Board b = new Board();
			b.id = num(t[i][0]);
			b.name = t[i][1];
			b.type = num(t[i][2]);
			b.category = num(t[i][3]);
			b.subtype = num(t[i][4]);
			b.flags = num(t[i][5]);
			b.shapeIndex = num(t[i][6]);
			b.remaining = num(t[i][7]);
			b.slot = num(t[i][8]);
			b.cost = num(t[i][9]);
			b.interactive = num(t[i][10]) != 0;
			boards[i] = b;
			buildings[i] = new Building();
			buildings[i].capacity = num(t[i][11]);
			buildings[i].income = num(t[i][12]);
			b.iconId = num(t[i][13]);
			for (int k = 0; k < 4; k++)
				b.stats[k] = num(t[i][14 + k]);
			b.bonus[0] = num(t[i][18]);
			b.bonus[1] = num(t[i][19]);
			b.status = num(t[i][20]);
			b.unlockLevel = num(t[i][21]);
			shops[i] = new Shop();
		}
		t = table("adventurers");
		adventurers = new Adventurer[t.length];
		for (int i = 0; i < t.length; i++) {
			Adventurer a = new Adventurer();
			a.id = num(t[i][0]);
			a.name = t[i][1];
			a.jobIndex = num(t[i][2]);
			a.active = num(t[i][3]);
			a.attributes[2] = num(t[i][4]);
			a.level = num(t[i][5]);
			a.baseWage = num(t[i][6]);
			a.equipment[0] = num(t[i][7]);
			a.aptitudes = nums(t[i][8]);
			a.jobLevels = new int[jobs.length];
			java.util.Arrays.fill(a.jobLevels, 1);
			a.jobChanges = new int[jobs.length];
			adventurers[i] = a;
		}
		t = table("guilds");
		guilds = new Guild[t.length];
		for (int i = 0; i < t.length; i++) {
			Guild g = new Guild();
			g.id = num(t[i][0]);
			g.index = num(t[i][1]);
			g.title = t[i][2];
			g.strength = num(t[i][3]);
			g.kind = num(t[i][4]);
			g.variant = num(t[i][5]);
			g.shadow = num(t[i][6]);
			g.flags = num(t[i][7]);
			g.reward = num(t[i][8]);
			g.description = t[i][9];
			guilds[i] = g;
		}
		t = table("quests");
		residents = new Resident[t.length];
		for (int i = 0; i < t.length; i++) {
			Resident r = new Resident();
			r.id = num(t[i][0]);
			r.name = t[i][1];
			r.kind = num(t[i][2]);
			r.cost = num(t[i][3]);
			r.flags = num(t[i][4]);
			r.guildIndex = num(t[i][5]);
			r.labelText = t[i][6];
			r.level = num(t[i][7]);
			r.grade = num(t[i][8]);
			r.duration = num(t[i][9]);
			r.monsterIds = nums(t[i][10]);
			r.monsterCount = num(t[i][11]);
			r.facilityIds = nums(t[i][12]);
			r.popularity = num(t[i][13]);
			residents[i] = r;
		}
		t = table("ranks");
		rankConditions = new Condition[num(t[t.length - 1][0]) + 1];
		for (int l = 0; l < rankConditions.length; l++) {
			int n = 0;
			for (int i = 0; i < t.length; i++) {
				if (num(t[i][0]) == l)
					n++;
			}
			Condition c = new Condition();
			c.types = new int[n];
			c.values = new int[n];
			n = 0;
			for (int i = 0; i < t.length; i++) {
				if (num(t[i][0]) == l) {
					c.types[n] = num(t[i][1]);
					c.values[n++] = num(t[i][2]);
				}
			}
			c.eventIds = c.types;
			rankConditions[l] = c;
		}
		t = table("events");
		events = new Event[t.length];
		for (int i = 0; i < t.length; i++) {
			Event e = new Event();
			e.id = num(t[i][0]);
			e.name = t[i][1];
			e.type = num(t[i][2]);
			e.textId = num(t[i][3]);
			e.cost = num(t[i][4]);
			e.amount = num(t[i][5]);
			e.statIndex = num(t[i][6]);
			e.message = t[i][7];
			e.description = t[i][8];
			e.rank = num(t[i][9]);
			events[i] = e;
		}
		t = table("items");
		items = new Item[t.length];
		for (int i = 0; i < t.length; i++) {
			Item it = new Item();
			it.id = num(t[i][0]);
			it.name = t[i][1];
			it.iconId = num(t[i][2]);
			it.price = num(t[i][3]);
			it.count = num(t[i][4]);
			it.reserve = num(t[i][5]);
			for (int k = 0; k < 3; k++)
				it.effects[k] = num(t[i][6 + k]);
			it.description = t[i][9];
			it.recovery = num(t[i][10]);
			for (int k = 0; k < 4; k++)
				it.attributes[k] = num(t[i][11 + k]);
			it.kind = num(t[i][15]);
			it.value = num(t[i][16]);
			it.typeIndex = num(t[i][17]);
			items[i] = it;
		}
		t = table("weapons");
		characters = new model.Character[t.length];
		for (int i = 0; i < t.length; i++) {
			characters[i] = new model.Character();
			characters[i].id = num(t[i][0]);
			characters[i].name = t[i][1];
			characters[i].iconId = num(t[i][2]);
			characters[i].price = num(t[i][3]);
			characters[i].status = num(t[i][4]);
			for (int k = 0; k < 4; k++)
				characters[i].stats[k] = num(t[i][5 + k]);
			characters[i].power = characters[i].stats[0] + characters[i].stats[1] + characters[i].stats[2] + characters[i].stats[3];
		}
		t = table("armours");
		accessories2 = new model.Accessory2[t.length];
		for (int i = 0; i < t.length; i++) {
			accessories2[i] = new model.Accessory2();
			accessories2[i].id = num(t[i][0]);
			accessories2[i].name = t[i][1];
			accessories2[i].iconId = num(t[i][2]);
			accessories2[i].price = num(t[i][3]);
			accessories2[i].status = num(t[i][4]);
			for (int k = 0; k < 4; k++)
				accessories2[i].stats[k] = num(t[i][5 + k]);
			accessories2[i].slotType = num(t[i][9]);
			accessories2[i].power = accessories2[i].stats[0] + accessories2[i].stats[1] + accessories2[i].stats[2] + accessories2[i].stats[3];
		}
		t = table("accessories");
		accessories = new model.Accessory[t.length];
		for (int i = 0; i < t.length; i++) {
			accessories[i] = new model.Accessory();
			accessories[i].id = num(t[i][0]);
			accessories[i].name = t[i][1];
			accessories[i].iconId = num(t[i][2]);
			accessories[i].price = num(t[i][3]);
			accessories[i].status = num(t[i][4]);
			for (int k = 0; k < 4; k++)
				accessories[i].stats[k] = num(t[i][5 + k]);
			accessories[i].power = accessories[i].stats[0] + accessories[i].stats[1] + accessories[i].stats[2] + accessories[i].stats[3];
		}
		t = table("recipes");
		relics = new model.Relic[t.length];
		for (int i = 0; i < t.length; i++) {
			relics[i] = new model.Relic();
			relics[i].id = num(t[i][0]);
			relics[i].name = t[i][1];
			relics[i].category = num(t[i][2]);
			relics[i].index = num(t[i][3]);
			for (int k = 0; k < 4; k++)
				relics[i].materials[k] = num(t[i][4 + k]);
		}
		t = table("triggers");
		triggers = new Trigger[t.length];
		for (int i = 0; i < t.length; i++) {
			Trigger tr = new Trigger();
			tr.id = num(t[i][0]);
			tr.condition = new int[] { num(t[i][1]), num(t[i][2]) };
			triggers[i] = tr;
		}
		buildMap();
		for (int i = 0; i < adventurers.length; i++) {
			adventurers[i].refreshCost();
		}
		stats = new Counters();
		progress = new Counters();
		stats.longs[0] = startGold;
		stats.strings[0] = "みどりの街";
		flags = new boolean[256];
		income = new long[8];
		expenses = new long[8];
		lastIncome = new long[8];
		lastExpenses = new long[8];
		heroes.removeAllElements();
		parties.removeAllElements();
		partyPool.removeAllElements();
		scheduledEvents.removeAllElements();
		viewState = new ViewState();
		mapCache = new MapData();
		// The new game's town; the map keeps it as it enters, and the title's menu draws over it.
		town = Town.create();
	}

	/**
	 * Builds tiles, MapData.streets and regions from data/map.txt (the file says what each
	 * character means) and puts the camera on the centre of the town's area.
	 */
	private void buildMap() {
		Vector rows = readLines("map");
		tiles = new Tile[rows.size()][];
		regions.removeAllElements();
		int sumX = 0;
		int sumY = 0;
		int count = 0;
		for (int ty = 0; ty < tiles.length; ty++) {
			String row = (String) rows.elementAt(ty);
			tiles[ty] = new Tile[row.length()];
			for (int tx = 0; tx < row.length(); tx++) {
				char c = row.charAt(tx);
				Tile tile = new Tile();
				tile.kind = c == '^' ? 10 : c == '-' || c == '=' || Character.isDigit(c) ? 3 : 0;
				tiles[ty][tx] = tile;
				boolean street = c == ',' || c == '=' || Character.isDigit(c);
				MapData.streets[ty][tx] = street;
				if (Character.isDigit(c)) {
					Region r = new Region();
					r.kind = c - '0';
					r.center[0] = tx;
					r.center[1] = ty;
					regions.addElement(r);
				}
				if (street) {
					sumX += MapData.tileCenters[ty][tx][0];
					sumY += MapData.tileCenters[ty][tx][1];
					count++;
				}
			}
		}
		ViewState.camera.set(sumX / count, sumY / count, 0);
		ViewState.cameraTarget.copyFrom(ViewState.camera);
		ViewState.prevCamera.copyFrom(ViewState.camera);
	}

	/** Resets what the map screen keeps between frames: caches, view and cursor. */
	public void reset() {
		cachedPhase = -1;
		cachedYear = -1;
		cachedMonth = -1;
		cachedWeek = -1;
		cachedHeaderI = -1;
		cachedHeaderJ = -1;
		cachedGold = Integer.MIN_VALUE;
		viewState.selectedParty = null;
		viewState.hoveredParty = null;
		viewState.lastParty = null;
		viewState.lastHoveredParty = null;
		viewState.selectedMonster = null;
		viewState.lastMonster = null;
		viewState.hoveredHero = null;
		viewState.lastHero = null;
		cursor.frame = 0;
		mapCache.invalidate();
		mapPass = 1;
	}

	public boolean hasFlag(int id) {
		return flags[id];
	}

	public void setFlag(int id) {
		flags[id] = true;
	}

	/** Shows the text of event id with <0> = a and <1> = b; the event counts as seen. */
	public DialogForm postEvent(int id, String a, String b) {
		DialogForm f = DialogForm.build(id, b == null ? a : a + "\t" + b);
		setFlag(id);
		pushForm(f);
		return f;
	}

	/**
	 * A quest's news (departure, fee paid, deadline, cancel): its own table, kept in dialogDefs from
	 * pushedEvents on, since postEvent gives the same ids other meanings.
	 */
	public void pushEvent(int id, String a) {
		postEvent(pushedEvents + id, a, null);
	}

	/** Facilities on the map, roads not counted. */
	public int countFacilities() {
		int count = 0;
		for (int i = 0; i < town.monsters.size(); i++) {
			Monster m = (Monster) town.monsters.elementAt(i);
			if (boards[m.boardIndex].type != 6)
				count++;
		}
		return count;
	}

	/**
	 * condition {kind, n}: kind 0 gold >= n; 1 facilities (roads not counted) >= n; 2 months since
	 * the start (year * 12 + month) >= n.
	 */
	public boolean checkTrigger(int[] condition) {
		int n = condition[1];
		if (condition[0] == 0)
			return stats.longs[0] >= n;
		if (condition[0] == 1)
			return countFacilities() >= n;
		if (condition[0] == 2)
			return stats.ints[1] * 12 + stats.ints[2] >= n;
		return false;
	}

	/** The town event of kind: kind is its index (and id) in events. */
	public Event findEvent(int kind) {
		return events[kind];
	}

	/**
	 * Applies event with the amount in stats.ints[9]: type 0 raises the town's points, type 1 earns
	 * gold. Then posts its text with <0> = arg1 (default its name), <1> = arg2 (default the amount).
	 * x is not used.
	 */
	public void triggerEvent(Event event, String arg1, String arg2, int x) {
		int amount = stats.ints[9];
		if (event.type == 0)
			town.gold += amount;
		else
			addMoney(amount, 3);
		postEvent(event.textId, arg1 != null ? arg1 : event.name,
			arg2 != null ? arg2 : formatNumber(amount));
	}

	/**
	 * A boss group's attack: {guildIndex}. The town loses (strength + 1) * 10 points (not below 0)
	 * and event 150 names the group and the loss.
	 */
	public void launchEvent(int[] args) {
		Guild g = guilds[args[0]];
		long loss = Math.max(0, Math.min(town.gold, (g.strength + 1) * 10));
		town.gold -= loss;
		g.visits++;
		postEvent(150, g.title, formatNumber(loss));
	}

	/** Spends amount, booked under tag (and in the town's ledger for this month). */
	public void spendGold(long amount, int tag) {
		stats.longs[0] -= amount;
		expenses[tag] += amount;
		if (town != null)
			town.record(stats.ints[2], tag, amount, 1);
	}

	/** Earns amount, booked under tag (and in the town's ledger for this month). */
	public void addMoney(long amount, int tag) {
		stats.longs[0] += amount;
		income[tag] += amount;
		if (town != null)
			town.record(stats.ints[2], tag, amount, 0);
	}

	public boolean canAfford(long amount) {
		return stats.longs[0] >= amount;
	}

	/** Sound is silent. */
	public void playFeedback(int id) {
	}

	/** Sound is silent. */
	public void playSound(int id) {
	}

	/** Sound is silent. */
	public void playMusicCue(int id) {
	}

	public void resumeMusic() {
	}

	public void playCue(int id) {
	}

	/** A piece of news (6: an event can be hosted, 18: a milestone, 28: income): its text is shown. */
	public void addNews(int id, String arg) {
		postEvent(id, arg, null);
	}

	/**
	 * Starts the game set up in the new game (mode 91) on a new map: the town takes townName and the
	 * hero (adventurers[0]) keeps the name and gender chosen. settings are not kept yet.
	 */
	public void startNewGame(int settings, String townName) {
		stats.strings[0] = townName;
		stats.strings[1] = adventurers[0].name;
		new GameForm();
	}

	/** Once a frame, before the form's step. */
	public void tick() {
		cursor.frame++;
	}

	/** Once a step, after the form's step: units and scheduled events move in GameForm and Town. */
	public void update() {
	}

	/**
	 * A week passes (called as the time counter wraps, before the calendar carries): every facility
	 * on the map earns its Building.income (tag 1). When advance and this is the month's last
	 * week, the month's ledger moves into lastIncome/lastExpenses.
	 */
	public void nextWeek(boolean advance) {
		for (int i = 0; i < town.monsters.size(); i++) {
			Monster m = (Monster) town.monsters.elementAt(i);
			int earned = buildings[m.boardIndex].income;
			if (earned > 0) {
				addMoney(earned, 1);
				m.profit += earned;
			}
		}
		if (advance && stats.ints[3] == 3) {
			town.clearMonth((stats.ints[2] + 1) % 12);
			System.arraycopy(income, 0, lastIncome, 0, income.length);
			System.arraycopy(expenses, 0, lastExpenses, 0, expenses.length);
			for (int i = 0; i < income.length; i++) {
				income[i] = 0;
				expenses[i] = 0;
			}
		}
	}
	/**
	 * GameForm calls prepareMap before each of its two drawMap calls a frame: the first draws the
	 * ground into the map buffer (mapPass 0), the second the build marks over the facilities (1).
	 */
	public void prepareMap() {
		mapPass = 1 - mapPass;
	}

	/**
	 * Draws the visible tiles as plain diamonds: pass 0 the ground by kind (ground green, the
	 * town's area a lighter green, road grey, rock blue, facilities brown), pass 1 a light veil on
	 * tiles with flag bit 1 (the build highlight).
	 */
	public void drawMap(Graphics g) {
		for (int ty = 0; ty < tiles.length; ty++) {
			for (int tx = 0; tx < tiles[ty].length; tx++) {
				ViewState.tileToScreen(MapData.tileCenters[ty][tx], point);
				int x = point[0];
				int y = point[1];
				if (x < ViewState.viewX - 30 || x > ViewState.viewX + ViewState.viewWidth + 30
					|| y < ViewState.viewY - 15 || y > ViewState.viewY + ViewState.viewHeight + 15)
					continue;
				Tile t = tiles[ty][tx];
				if (mapPass == 0) {
					int color;
					if (t.kind == 3)
						color = Graphics.rgb(176, 172, 160);
					else if (t.kind == 10)
						color = Graphics.rgb(90, 110, 170);
					else if (t.kind == 1 || t.kind == 2)
						color = Graphics.rgb(170, 130, 90);
					else if (MapData.isStreet(tx, ty))
						color = Graphics.rgb(136, 196, 96);
					else
						color = Graphics.rgb(100, 160, 72);
					g.setColor(color);
					fillDiamond(g, x, y);
					g.setColor(Graphics.argb(60, 0, 0, 0));
					g.drawLine(x - 30, y, x, y - 15);
					g.drawLine(x, y - 15, x + 30, y);
				} else if (Bits.has(t.flags, 1)) {
					g.setColor(Graphics.argb(110, 255, 255, 255));
					fillDiamond(g, x, y);
				}
			}
		}
	}

	/** A 60 x 30 diamond centred on (x, y), in bands 2 px high. */
	private static void fillDiamond(Graphics g, int x, int y) {
		for (int dy = -15; dy < 15; dy += 2) {
			int half = 30 * (15 - Math.abs(dy + 1)) / 15;
			g.fillRect(x - half, y + dy, half * 2, 2);
		}
	}

	/** Draws each party as a small figure at its map position, coloured by its group. */
	public void drawUnits(Graphics g) {
		int[] colors = { Graphics.rgb(40, 90, 220), Graphics.rgb(220, 50, 40),
			Graphics.rgb(240, 160, 30), Graphics.rgb(150, 60, 180) };
		for (int i = 0; i < parties.size(); i++) {
			Party p = (Party) parties.elementAt(i);
			ViewState.tileToScreen(p.position, point);
			g.setColor(colors[p.groupId & 3]);
			g.fillRect(point[0] - 3, point[1] - 12, 6, 12);
			g.setColor(Graphics.rgb(33, 36, 51));
			g.drawRect(point[0] - 3, point[1] - 12, 6, 12);
		}
	}

	/** The town's rank value, small, in the top left corner of the map view. */
	public void drawRank(Graphics g, int value) {
		BaseForm.applyFontSize(g, 10);
		g.setColor(Graphics.argb(140, 0, 0, 0));
		g.fillRect(2, 25, 50, 14);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawString("ランク " + value, 5, 26);
		BaseForm.restoreFont(g);
	}

	/** A dark bar 22 px high across the screen at y, text centred in white. */
	public void drawPrompt(Graphics g, String text, int y) {
		g.setColor(Graphics.argb(170, 0, 0, 0));
		g.fillRect(0, y, Screen.width(), 22);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawStringAligned(text, Screen.width() / 2, y + 4, 2);
	}

	/**
	 * Draws prefix, value (with commas, zero-padded to digits) and suffix as text: anchor 4
	 * right-aligned at x, 2 centred, 0 or 1 left. Style 19 is red (unaffordable), others brown.
	 */
	public void drawNumber(Graphics g, int style, String prefix, long value, String suffix, int x, int y, int digits, int anchor) {
		String text = formatNumber(value);
		while (text.length() < digits)
			text = "0" + text;
		g.setColor(style == 19 ? Graphics.rgb(255, 14, 1) : Graphics.rgb(92, 51, 31));
		g.drawStringAligned(prefix + text + suffix, x, y, anchor);
	}

	public void drawDigits(Graphics g, int style, long value, int x, int y, int digits, int anchor) {
		drawNumber(g, style, "", value, "", x, y, digits, anchor);
	}

	/** The members of the party on a quest, right-aligned at x. */
	public void drawPartySize(Graphics g, int x, int y, int n) {
		drawNumber(g, 12, "", n, "人", x, y, 0, 4);
	}

	/** The items the party found, right-aligned at x. */
	public void drawInventorySize(Graphics g, int x, int y, int n) {
		drawNumber(g, 12, "", n, "個", x, y, 0, 4);
	}

	/** A price in gold, right-aligned at x. */
	public void drawPrice(Graphics g, int x, int y, long value, int style) {
		drawNumber(g, style, "", value, "G", x, y, 0, 4);
	}

	/** A facility's level (the build list, mode 21), small, right-aligned at x above y. */
	public void drawLevel(Graphics g, int x, int y, int level) {
		BaseForm.applyFontSize(g, 9);
		g.setColor(Graphics.rgb(92, 51, 31));
		g.drawStringAligned("Lv" + level, x, y - 9, 4);
		BaseForm.restoreFont(g);
	}

	/** A count, right-aligned at x. */
	public void drawCount(Graphics g, int style, long value, int x, int y) {
		drawNumber(g, style, "", value, "", x, y, 0, 4);
	}

	public void drawCount(Graphics g, int x, int y, int n) {
		drawNumber(g, 15, "", n, "", x, y, 0, 4);
	}

	/** An amount paid, as "-n", right-aligned at x. */
	public void drawGold(Graphics g, int x, int y, int n) {
		drawNumber(g, 19, "-", n, "", x, y, 0, 4);
	}

	/** An amount with its sign ("+n" when not negative), right-aligned at x. */
	public void drawSignedMoney(Graphics g, int x, int y, long v, int style) {
		drawNumber(g, style, v < 0 ? "" : "+", v, "", x, y, 0, 4);
	}

	public void drawBonusValue(Graphics g, int x, int y, long v, int style) {
		drawNumber(g, style, "+", v, "", x, y, 0, 4);
	}

	/** Medals won, right-aligned at the end of the column that starts at x. */
	public void drawMedals(Graphics g, int x, int y, int n) {
		drawNumber(g, 15, "", n, "個", x + 32, y + 1, 0, 4);
	}

	/** Monsters defeated, right-aligned at x. */
	public void drawKills(Graphics g, int x, int y, int n) {
		drawNumber(g, 12, "", n, "匹", x, y, 0, 4);
	}

	/** Times an adventurer went down, right-aligned at x. */
	public void drawDownCount(Graphics g, int x, int y, int n) {
		drawNumber(g, 12, "", n, "回", x, y, 0, 4);
	}

	/** The power of the adventurer shown in a detail area, right-aligned at the level's column. */
	public void drawDetail(Graphics g, int power) {
		drawNumber(g, 12, "", power, "", 105, 190, 0, 4);
	}

	/** People a monster defeated, right-aligned at x. */
	public void drawDefeats(Graphics g, int x, int y, int n) {
		drawNumber(g, 12, "", n, "人", x, y, 0, 4);
	}

	/** A rank 0 to 3 in the footer line, from x: a dash or that many stars. */
	public void drawRank(Graphics g, int x, int rank) {
		String s = rank == 0 ? "-" : "";
		for (int i = 0; i < rank; i++)
			s += "★";
		g.setColor(Graphics.rgb(255, 153, 55));
		g.drawStringAligned(s, x, 199, 0);
	}

	/** A w x h window centred at (120, 128), its title on a 12 px bar along its top. */
	public void drawWindow(Graphics g, int w, int h, String title) {
		int x = 120 - w / 2;
		int y = 128 - h / 2;
		drawPanel(g, x, y, x + w, y + h);
		g.setColor(Graphics.rgb(92, 51, 31));
		g.fillRect(x + 3, y + 3, w - 6, 12);
		g.setColor(Graphics.rgb(255, 255, 255));
		BaseForm.applyFontSize(g, 10);
		g.drawStringAligned(title, 120, y + 3, 2);
		BaseForm.restoreFont(g);
	}

	/** The season of the month: 0 spring to 3 winter. */
	public int getSeason() {
		return stats.ints[2] / 3;
	}

	/** The town's rank as a badge beside its name in the rank-up window. */
	public static void drawRankBadge(Graphics g, int rank) {
		g.setColor(Graphics.rgb(255, 153, 55));
		g.fillRect(168, 66, 44, 14);
		g.setColor(Graphics.rgb(92, 51, 31));
		g.drawStringAligned("ランク" + rank, 190, 67, 2);
	}

	/** -v, right-aligned at x, in red (a job change's skill loss). */
	public void drawLoss(Graphics g, int x, int y, int v) {
		g.setColor(Graphics.rgb(255, 14, 1));
		g.drawStringAligned("-" + v, x, y, 4);
	}

	/** The level a job needs, in blue when the adventurer has it, else red (mode 62). */
	public void drawRequirement(Graphics g, int level, boolean met) {
		g.setColor(met ? Graphics.rgb(0, 100, 255) : Graphics.rgb(255, 14, 1));
		g.drawStringAligned("必要レベル " + level, 120, 90, 2);
	}

	/** Icon id (a cell of the reaction sheet) centred at (x, y). */
	public void drawIconAt(Graphics g, int id, int x, int y) {
		drawSprite(g, x - 8, y - 8, sprites.sheets[29], sprites.images[11], id);
	}

	/** A count in the small font, right-aligned at x. */
	public void drawCountCompact(Graphics g, int x, int y, int n) {
		BaseForm.applyFontSize(g, 10);
		drawNumber(g, 15, "", n, "", x, y + 1, 0, 4);
		BaseForm.restoreFont(g);
	}

	/** Frame 0 of sheet as a name plate at (x, y) with text on it, in the colour set. */
	public void drawLabelPlate(Graphics g, int x, int y, SpriteFrame sheet, Image image, String text) {
		drawSprite(g, x, y, sheet, image, 0);
		g.drawString(text, x + 6, y + 1);
	}

	/** The pot's items against its limit, "have/max", right-aligned at 120 on the header line. */
	public void drawMaterialRatio(Graphics g, long have, long max) {
		drawNumber(g, 12, "", have, "/" + formatNumber(max), 120, 71, 0, 4);
	}

	/** The magic pot's right-hand panel, where its four materials are listed. */
	public void drawSubPanel(Graphics g) {
		drawPanel(g, 117, 88, 215, 170);
	}

	/** A speech balloon saying text, centred at x, its bottom at y. */
	public void drawBalloon(Graphics g, String text, int x, int y) {
		int w = g.getFont().stringWidth(text) + 10;
		g.setColor(Graphics.rgb(255, 255, 255));
		g.fillRect(x - w / 2, y - 20, w, 16);
		g.setColor(Graphics.rgb(92, 51, 31));
		g.drawRect(x - w / 2, y - 20, w, 16);
		g.fillRect(x - 1, y - 4, 3, 4);
		g.drawStringAligned(text, x, y - 18, 2);
	}

	/**
	 * The scroll mark of a list at x from y, h high, whose last index is last with visible rows
	 * shown at a time: a bar with an arrow at each end, drawn only when the list scrolls.
	 */
	public static void drawScrollBar(Graphics g, int x, int y, int h, int last, int visible) {
		if (last + 1 <= visible)
			return;
		g.setColor(Graphics.rgb(156, 155, 155));
		g.fillRect(x, y, 3, h);
		g.setColor(Graphics.rgb(92, 51, 31));
		for (int i = 0; i < 4; i++) {
			g.drawLine(x + 1 - i, y + i, x + 1 + i, y + i);
			g.drawLine(x + 1 - i, y + h - 1 - i, x + 1 + i, y + h - 1 - i);
		}
	}
}
