package core;

import game.DialogForm;

import java.util.Vector;

import kairo.android.ui.Graphics;
import kairo.android.ui.Image;
import kairo.android.ui.SpriteFrame;
import kairo.android.ui.SpriteSet;

import model.Adventurer;
import model.Board;
import model.Building;
import model.Event;
import model.Guild;
import model.Shop;

import world.MapData;
import world.Tile;
import world.Town;
import world.ViewState;

/**
 * The hub of the game's state: tables, calendar and gold, events, the map and its caches.
 */
public final class GameState {
	/** Soft-key command id of each index (GameForm.actionSounds holds indexes). */
	public static final int[] soundIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	/** Time units one update step advances; a week is 10800. */
	public static int timeStep = 12;
	/** Dialog texts by event id, tab separated: name, x, y, speaker, then one field a page. */
	public static String[] dialogDefs;

	/** Numbers and texts of a game: see GameState.stats and progress. */
	public static final class Counters {
		public long[] longs = new long[4];
		public int[] ints = new int[16];
		public String[] strings = new String[4];
	}

	/** An event that fires once when its condition holds. */
	public static final class Trigger {
		public int id;
		/** {kind, value}: see checkTrigger. */
		public int[] condition;
	}

	/** The blinking tile cursor. */
	public static final class Cursor {
		public int frame;

		public void draw(Graphics g, int tx, int ty) { throw new UnsupportedOperationException("TODO"); }
	}

	/**
	 * stats: longs[0] gold; ints[1] year, ints[2] month (0-11), ints[3] week (0-3), ints[4] time in
	 * the week (0-10800), ints[5] its value before the step, ints[9] an event amount, ints[13] 1 at
	 * double speed, ints[14] 1 once the final score was shown; strings[0] the town's name,
	 * strings[1] the hero's name.
	 */
	public Counters stats = new Counters();
	public Counters progress = new Counters();
	public ViewState viewState;
	/** The town that GameForm made with Town.create(). */
	public Town town;
	public MapData mapCache;
	public Cursor cursor = new Cursor();
	public Tile[][] tiles;
	public Vector regions = new Vector();
	public Board[] boards;
	public Building[] buildings;
	public Adventurer[] adventurers;
	public Guild[] guilds;
	public Shop[] shops;
	/** Town event definitions. */
	public Event[] adventurerList;
	/** world.Hero: quests on the map. */
	public Vector heroes = new Vector();
	/** world.Party: units walking the map. */
	public Vector parties = new Vector();
	/** world.Party: enemies that the dispatcher can be sent to. */
	public Vector partyPool = new Vector();
	public Vector scheduledEvents = new Vector();
	public Trigger[] triggers;
	public SpriteSet sprites;
	public SpriteSet markers;
	public SpriteSet overlayUi;
	public Image topSurface;
	public Graphics topGraphics;
	public int cachedPhase;
	public int cachedMonth;
	public int cachedWeek;
	public int cachedTime;
	public int cachedHeaderI;
	public int cachedHeaderJ;
	public long cachedGold;

	public static GameState current() { throw new UnsupportedOperationException("TODO"); }
	public static int clamp(int v, int lo, int hi) { throw new UnsupportedOperationException("TODO"); }
	public static int max(int a, int b) { throw new UnsupportedOperationException("TODO"); }
	public static int min(int a, int b) { throw new UnsupportedOperationException("TODO"); }
	/** True when soft command cmd was pressed this frame. */
	public static boolean isPressed(int cmd) { throw new UnsupportedOperationException("TODO"); }
	/** 1234567 as "1,234,567". */
	public static String formatNumber(long v) { throw new UnsupportedOperationException("TODO"); }
	/** Queues f to show after the forms already opened. */
	public static void pushForm(DialogForm f) { throw new UnsupportedOperationException("TODO"); }
	public static void drawSprite(Graphics g, int x, int y, SpriteFrame sheet, Image image, int frame) { throw new UnsupportedOperationException("TODO"); }
	/** Draws cell of sheet stretched to w x h; -1 keeps that side's own size. */
	public static void drawFrame(Graphics g, int x, int y, SpriteFrame sheet, int cell, int w, int h) { throw new UnsupportedOperationException("TODO"); }
	public static void drawPanel(Graphics g, int x1, int y1, int x2, int y2) { throw new UnsupportedOperationException("TODO"); }

	/** Starts a new game: the tables, the map, gold and the calendar. */
	public void newGame() { throw new UnsupportedOperationException("TODO"); }
	/** Resets what the map screen keeps between frames: caches, view and cursor. */
	public void reset() { throw new UnsupportedOperationException("TODO"); }
	public boolean hasFlag(int id) { throw new UnsupportedOperationException("TODO"); }
	public void setFlag(int id) { throw new UnsupportedOperationException("TODO"); }
	/** Shows the text of event id with <0> = a and <1> = b; the event counts as seen. */
	public DialogForm postEvent(int id, String a, String b) { throw new UnsupportedOperationException("TODO"); }
	public void pushEvent(int id, String a) { throw new UnsupportedOperationException("TODO"); }
	public boolean checkTrigger(int[] condition) { throw new UnsupportedOperationException("TODO"); }
	public Event findEvent(int kind) { throw new UnsupportedOperationException("TODO"); }
	public void triggerEvent(Event event, String arg1, String arg2, int x) { throw new UnsupportedOperationException("TODO"); }
	/** A boss group's attack: {guildIndex}. */
	public void launchEvent(int[] args) { throw new UnsupportedOperationException("TODO"); }
	/** Spends amount, booked under tag. */
	public void addGold(long amount, int tag) { throw new UnsupportedOperationException("TODO"); }
	/** Earns amount, booked under tag. */
	public void addMoney(long amount, int tag) { throw new UnsupportedOperationException("TODO"); }
	public boolean canAfford(long amount) { throw new UnsupportedOperationException("TODO"); }
	public void playFeedback(int id) { throw new UnsupportedOperationException("TODO"); }
	public void playSound(int id) { throw new UnsupportedOperationException("TODO"); }
	/** Once a frame, before the form's step. */
	public void tick() { throw new UnsupportedOperationException("TODO"); }
	/** Once a step, after the form's step. */
	public void update() { throw new UnsupportedOperationException("TODO"); }
	/** A day passes (called as the time counter wraps). */
	public void nextDay(boolean advance) { throw new UnsupportedOperationException("TODO"); }
	public void prepareMap() { throw new UnsupportedOperationException("TODO"); }
	public void drawMap(Graphics g) { throw new UnsupportedOperationException("TODO"); }
	public void drawUnits(Graphics g) { throw new UnsupportedOperationException("TODO"); }
	public void drawRank(Graphics g, int value) { throw new UnsupportedOperationException("TODO"); }
	public void drawPrompt(Graphics g, String text, int y) { throw new UnsupportedOperationException("TODO"); }
	public void drawNumber(Graphics g, int style, String prefix, long value, String suffix, int x, int y, int digits, int anchor) { throw new UnsupportedOperationException("TODO"); }
	public void drawDigits(Graphics g, int style, long value, int x, int y, int digits, int anchor) { throw new UnsupportedOperationException("TODO"); }
	public void drawPrice(Graphics g, int x, int y, long value, int style) { throw new UnsupportedOperationException("TODO"); }
	public void drawCount(Graphics g, int style, long value, int x, int y) { throw new UnsupportedOperationException("TODO"); }
}
