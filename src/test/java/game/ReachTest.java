package game;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import java.util.Arrays;

import kairo.android.ui.IApplication;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import world.Hero;
import world.Town;

/** Each job run from the start as a player would, through the frame loop, with one harmless mistake. */
class ReachTest {
	static final int CONFIRM = 0x100000;
	static final int UP = 0x20000;
	static final int DOWN = 0x80000;
	static final int RIGHT_SOFT = 1 << 22;

	GameState gs;
	GameForm form;
	Town town;
	IApplication app = IApplication.getApplication();

	@BeforeEach
	void start() throws Exception {
		Forms.exit();
		Forms.exited = false;
		while (app.poll() != null) {
		}
		Keys.clear();
		GameState.setCurrent(new GameState());
		gs = GameState.current();
		gs.newGame();
		Resources.load();
		form = new GameForm();
		Forms.push(form);
		town = gs.town;
		// Every one-time event counts as seen, so only the messages a job posts cover the map.
		Arrays.fill(gs.flags, true);
		step(1);
	}

	void step(int frames) throws Exception {
		for (int i = 0; i < frames; i++)
			Main.step();
	}

	void key(int mask) throws Exception {
		app.key(mask, true);
		step(1);
		app.key(mask, false);
		step(1);
	}

	/** The dialog on top, or null when the map is. */
	DialogForm top() {
		return Forms.current() instanceof DialogForm ? (DialogForm) Forms.current() : null;
	}

	int topMode() {
		return top() == null ? -1 : top().mode;
	}

	/** Steps until the top dialog is of mode m (at most n frames). */
	void waitFor(int m, int n) throws Exception {
		for (int i = 0; i < n && topMode() != m; i++)
			step(1);
		assertEquals(m, topMode());
	}

	/** Picks row r of the menu on top. */
	void pick(int r) throws Exception {
		for (int i = 0; i < r; i++)
			key(DOWN);
		key(CONFIRM);
	}

	/** Opens the main menu from the map's header and picks row r, then row s of its submenu. */
	void menu(int r, int s) throws Exception {
		app.mousePress(120, 10);
		app.mouseRelease(120, 10);
		step(2);
		assertEquals(3, topMode());
		// The main menu is the map's own and keeps its cursor: start from its first row.
		top().cursor = 0;
		pick(r);
		if (s >= 0)
			pick(s);
	}

	/** A week passes on the map. */
	void week() throws Exception {
		gs.stats.ints[4] = 10800 - GameState.timeStep;
		step(1);
	}

	@Test
	void aQuestFromTheListThroughItsResults() throws Exception {
		Hero h = town.findHero(0);
		gs.stats.longs[0] = h.getResident().cost - 1;
		menu(1, 0);
		waitFor(22, 5);
		assertSame(h, top().itemList.elementAt(0));
		key(CONFIRM);
		waitFor(23, 5);
		// Too little gold: the recruiting does not start.
		key(CONFIRM);
		assertTrue(topMode() != 24);
		while (topMode() == 0)
			key(CONFIRM);
		gs.stats.longs[0] = 100000;
		waitFor(23, 5);
		key(CONFIRM);
		waitFor(24, 5);
		// The roster answers the call and forms the party.
		for (int i = 0; i < 400 && topMode() == 24; i++)
			step(1);
		while (topMode() == 0)
			key(CONFIRM);
		waitFor(25, 5);
		int roster = 0;
		for (int i = 0; i < gs.adventurers.length; i++)
			roster += gs.adventurers[i].active == 1 ? 1 : 0;
		assertEquals(roster, town.selectedHeroIds.size());
		// The party's rows and the row that hires one more.
		assertEquals(roster + 1, top().itemList.size());
		key(RIGHT_SOFT);
		waitFor(28, 5);
		key(CONFIRM);
		step(60);
		key(CONFIRM);
		for (int i = 0; i < 200 && top() != null; i++)
			step(1);
		assertSame(h, town.selectedHero);
		// The party walks out, pans the camera, and is briefed as it reaches the quest.
		for (int i = 0; i < 3000 && h.battle == null; i++) {
			if (top() != null && top().mode == 0)
				key(CONFIRM);
			step(1);
		}
		assertEquals(29, topMode());
		key(CONFIRM);
		for (int i = 0; i < 10 && town.selectedHero != null; i++) {
			week();
			while (topMode() == 0)
				key(CONFIRM);
		}
		assertNull(town.selectedHero);
		assertEquals(1, town.questsCleared);
		waitFor(30, 5);
		assertSame(h, top().hero);
		step(45);
		key(CONFIRM);
		key(CONFIRM);
		step(45);
		key(CONFIRM);
		waitFor(31, 5);
		assertEquals(roster, top().itemList.size());
		key(CONFIRM);
		waitFor(32, 5);
		int[] found = (int[]) top().itemList.elementAt(0);
		assertTrue(gs.items[found[1]].count > 0);
		key(CONFIRM);
		assertFalse(gs.heroes.contains(h));
	}

	@Test
	void theTownInfoListsAndTheJumpToAFacility() throws Exception {
		world.Monster m = model.Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		int[] modes = { 34, 35, 36, 37, 38 };
		for (int r = 0; r < modes.length; r++) {
			menu(5, r);
			waitFor(modes[r], 5);
			key(0x40000);
			step(2);
			while (top() != null)
				key(RIGHT_SOFT);
		}
		// The town info leads to the facility list, whose pick takes the map to the facility.
		menu(5, 0);
		waitFor(34, 5);
		key(CONFIRM);
		waitFor(39, 5);
		assertSame(m, top().itemList.elementAt(0));
		key(CONFIRM);
		for (int i = 0; i < 200 && form.state != 0; i++)
			step(1);
		assertEquals(m.getPosition()[0], world.ViewState.camera.x, 1);
		assertEquals(m.getPosition()[1], world.ViewState.camera.y, 1);
	}

	@Test
	void theShopBuysSellsAndSellsAFacilityPlan() throws Exception {
		menu(4, -1);
		waitFor(83, 5);
		key(CONFIRM);
		waitFor(84, 5);
		model.Item it = (model.Item) top().itemList.elementAt(0);
		int count = it.count;
		// Too little gold: nothing is bought.
		gs.stats.longs[0] = it.price - 1;
		key(CONFIRM);
		assertEquals(count, it.count);
		while (topMode() == 0)
			key(CONFIRM);
		gs.stats.longs[0] = 100000;
		key(CONFIRM);
		assertEquals(count + 1, it.count);
		assertEquals(100000 - it.price, gs.stats.longs[0]);
		while (topMode() != 83)
			key(topMode() == 84 ? RIGHT_SOFT : CONFIRM);
		pick(1);
		waitFor(84, 5);
		long gold = gs.stats.longs[0];
		it = (model.Item) top().itemList.elementAt(0);
		count = it.count;
		key(CONFIRM);
		assertEquals(count - 1, it.count);
		assertEquals(gold + it.price / 2, gs.stats.longs[0]);
		while (topMode() != 83)
			key(topMode() == 84 ? RIGHT_SOFT : CONFIRM);
		key(DOWN);
		key(CONFIRM);
		waitFor(85, 5);
		model.Board b = (model.Board) top().itemList.elementAt(0);
		// A plan is bought with the town's points: too few, and event 12 says so.
		town.gold = b.cost - 1;
		key(CONFIRM);
		assertEquals(0, topMode());
		while (topMode() == 0)
			key(CONFIRM);
		town.gold = b.cost;
		key(CONFIRM);
		waitFor(93, 5);
		step(45);
		key(CONFIRM);
		assertEquals(2, b.status);
	}
}
