package game;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;


import world.Monster;
import world.Town;

/** The rules of the dialogs, a call for recruits (24) and those from mode 48 on: what a dialog refuses to open for, and its choices. */
class DialogRulesTest {
	GameState gs;
	Town town;

	@BeforeEach
	void start() {
		Forms.exit();
		Forms.exited = false;
		Keys.clear();
		GameState.setCurrent(new GameState());
		gs = GameState.current();
		gs.newGame();
		town = Town.create();
	}

	/** Opens f as the frame loop does; true when it stays open. */
	boolean open(DialogForm f) {
		Forms.push(f);
		return Forms.stack.contains(f);
	}

	/** The event of the message f queued as it was refused. */
	void assertRefusedWith(int event, DialogForm f) {
		assertFalse(open(f));
		assertTrue(gs.hasFlag(event));
		assertEquals(1, Forms.queue.size());
	}

	/** Presses confirm for one update of f. */
	void confirm(DialogForm f) {
		Keys.press(0x100000);
		f.updateLogic();
		Keys.clear();
	}

	@Test
	void aCallForRecruitsTakesNineAtMost() {
		gs.adventurers[5].active = 1;
		DialogForm f = new DialogForm(24);
		assertTrue(open(f));
		assertEquals(9, f.itemList.size());
	}

	@Test
	void theRankUpDoesNotOpenAtTheTopRank() {
		town.townLevel = 5;
		assertRefusedWith(48, new DialogForm(48));
		town.townLevel = 4;
		assertTrue(open(new DialogForm(48)));
	}

	@Test
	void hostingDoesNotOpenWithoutAnEventToHost() {
		assertRefusedWith(49, new DialogForm(51));
		gs.events[1].unlock();
		DialogForm f = new DialogForm(51);
		assertTrue(open(f));
		assertEquals(1, f.itemList.size());
	}

	@Test
	void theJobListOffersOnlyOpenJobsOfTheAdventurersClass() {
		DialogForm f = new DialogForm(61);
		f.adventurer = gs.adventurers[0];
		gs.jobs[1].classId = 1;
		gs.jobs[2].order = -1;
		assertTrue(open(f));
		// Job 4 is not open yet, job 1 is for another class, and job 2 comes first.
		assertEquals(3, f.itemList.size());
		assertSame(gs.jobs[2], f.itemList.elementAt(0));
		assertFalse(f.itemList.contains(gs.jobs[1]));
	}

	@Test
	void theShopDoesNotOpenWithNothingToSell() {
		for (int i = 0; i < gs.items.length; i++)
			gs.items[i].count = 0;
		DialogForm sell = new DialogForm(84);
		sell.subMode = 1;
		assertRefusedWith(15, sell);
	}

	@Test
	void theTownRisesOnlyWhenEveryConditionIsMet() {
		for (int i = 0; i < 4; i++) {
			Monster m = new Monster();
			m.boardIndex = 1;
			town.monsters.addElement(m);
		}
		gs.buildings[1].built = 4;
		gs.stats.longs[0] = 2999;
		DialogForm f = new DialogForm(48);
		open(f);
		confirm(f);
		// Three of the four conditions met: the town is told it is close, and stays where it is.
		assertEquals(0, town.townLevel);
		assertTrue(gs.hasFlag(39));
		assertTrue(Forms.stack.contains(f));
		gs.stats.longs[0] = 3000;
		f = new DialogForm(48);
		open(f);
		confirm(f);
		assertEquals(1, town.townLevel);
		assertTrue(gs.hasFlag(53));
		// The town's first event can be hosted from rank 1 on.
		assertEquals(1, gs.events[0].state);
		assertEquals(0, gs.events[1].state);
		assertFalse(Forms.stack.contains(f));
	}

	/** The shop's page (0 buy, 1 sell), opened. */
	DialogForm shop(int page) {
		DialogForm f = new DialogForm(84);
		f.subMode = page;
		open(f);
		return f;
	}

	@Test
	void buyingNeedsThePriceInGold() {
		gs.stats.longs[0] = 99;
		confirm(shop(0));
		assertTrue(gs.hasFlag(11));
		assertEquals(1, gs.items[0].count);
		assertEquals(5, gs.items[0].reserve);
		gs.stats.longs[0] = 100;
		confirm(shop(0));
		assertEquals(0, gs.stats.longs[0]);
		assertEquals(2, gs.items[0].count);
		assertEquals(4, gs.items[0].reserve);
	}

	@Test
	void sellingPaysHalfThePriceAndTheItemLeavesTheList() {
		long gold = gs.stats.longs[0];
		DialogForm f = shop(1);
		confirm(f);
		assertEquals(gold + 50, gs.stats.longs[0]);
		assertEquals(0, gs.items[0].count);
		assertFalse(f.itemList.contains(gs.items[0]));
		assertEquals(50, DialogForm.pendingMessageAmount);
	}

	/** The job-change confirm for adventurer a, on job j. */
	DialogForm jobChange(int a, int j) {
		DialogForm f = new DialogForm(62);
		f.adventurer = gs.adventurers[a];
		f.job = gs.jobs[j];
		open(f);
		return f;
	}

	@Test
	void aJobChangeNeedsTheLevelAnotherJobAndThePoints() {
		// Hans is level 1; the wizard's job needs level 2.
		confirm(jobChange(3, 1));
		assertTrue(gs.hasFlag(27));
		confirm(jobChange(3, 3));
		assertTrue(gs.hasFlag(20));
		town.gold = 59;
		confirm(jobChange(0, 3));
		assertTrue(gs.hasFlag(12));
		assertEquals(0, gs.adventurers[0].jobIndex);
		town.gold = 60;
		Forms.queue.removeAllElements();
		DialogForm f = jobChange(0, 3);
		confirm(f);
		assertEquals(0, town.gold);
		assertEquals(1, gs.adventurers[0].jobChanges[3]);
		assertEquals(0, f.choice);
		assertFalse(Forms.stack.contains(f));
		// The change itself plays in the next form, which opens first.
		assertEquals(63, ((DialogForm) Forms.queue.elementAt(0)).mode);
	}
}
