package game;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import world.Town;

/** The rules of the dialogs from mode 48 on: what a dialog refuses to open for, and its choices. */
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
		gs.adventurerList[1].unlock();
		DialogForm f = new DialogForm(51);
		assertTrue(open(f));
		assertEquals(1, f.itemList.size());
	}

	@Test
	void theJobListOffersOnlyOpenJobsOfTheAdventurersClass() {
		DialogForm f = new DialogForm(61);
		f.adventurer = gs.adventurers[0];
		gs.jobs[1].jobType = 1;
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
}
