package world;

import java.util.Vector;

import kairo.android.ui.Graphics;

/** The player's town: its facilities, quests, visitors and what it draws over the map. */
public final class Town {
	public static Party dispatcher;
	public static int baseInterval = 8;
	public static int followFrames;
	public static int frameWait;
	public static int[] heroCapacity = { 2, 3, 4, 5, 6 };
	public static String[] labelTable;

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

	public static Town create() { throw new UnsupportedOperationException("TODO"); }
	public static void refreshMarkets() { throw new UnsupportedOperationException("TODO"); }
	public static void resetDispatch() { throw new UnsupportedOperationException("TODO"); }
	public static void prepare() { throw new UnsupportedOperationException("TODO"); }
	public static void drawDispatch(int frame) { throw new UnsupportedOperationException("TODO"); }
	/** Sets up the figure that drawCharacter draws: type, look, pose, base frame, tick. */
	public static void prepareCharacter(int type, int look, int pose, int base, int tick) { throw new UnsupportedOperationException("TODO"); }
	public static void drawCharacter(Graphics g, int x, int y) { throw new UnsupportedOperationException("TODO"); }

	public void updateUnits() { throw new UnsupportedOperationException("TODO"); }
	public void updateDispatch() { throw new UnsupportedOperationException("TODO"); }
	public boolean hasSelectedHero() { throw new UnsupportedOperationException("TODO"); }
	public void cancelTarget() { throw new UnsupportedOperationException("TODO"); }
	/** Changes the town's reputation by n. */
	public void applyCost(int n) { throw new UnsupportedOperationException("TODO"); }
	public void onMonthChange() { throw new UnsupportedOperationException("TODO"); }
	public void refreshTiles() { throw new UnsupportedOperationException("TODO"); }
	public boolean hasFlag(int mask) { throw new UnsupportedOperationException("TODO"); }
	public void setFlag(int mask) { throw new UnsupportedOperationException("TODO"); }
	public void rebuildDeals() { throw new UnsupportedOperationException("TODO"); }
	public void endDay() { throw new UnsupportedOperationException("TODO"); }
	public void updateHeroes(boolean advance) { throw new UnsupportedOperationException("TODO"); }
	public void adjustThreat(int n, boolean notify, int reason) { throw new UnsupportedOperationException("TODO"); }
	/** A free quest of kind (0 free, 1 guild), or null. */
	public Hero findHero(int kind) { throw new UnsupportedOperationException("TODO"); }
	public int getRank(int kind) { throw new UnsupportedOperationException("TODO"); }
	public void drawMap(Graphics g) { throw new UnsupportedOperationException("TODO"); }
	public void drawMarkers(Graphics g) { throw new UnsupportedOperationException("TODO"); }
	public void drawFooter(Graphics g) { throw new UnsupportedOperationException("TODO"); }
	public void drawHeroPanel(Graphics g) { throw new UnsupportedOperationException("TODO"); }
	public void drawDialogs(Graphics g) { throw new UnsupportedOperationException("TODO"); }
	public void drawEffects(Graphics g) { throw new UnsupportedOperationException("TODO"); }
}
