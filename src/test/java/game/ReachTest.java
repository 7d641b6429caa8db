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
}
