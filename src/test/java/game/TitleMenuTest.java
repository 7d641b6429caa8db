package game;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import model.Board;

import org.junit.jupiter.api.Test;

import world.Hero;

/** The jobs from the start: the title, a new game, the menus and the dialogs, run as a new user would. */
class TitleMenuTest extends Frames {
	/** A tap on the title's menu or its question: the title acts on the answer two frames later. */
	void tapTitle(int x, int y) throws Exception {
		tap(x, y);
		step(2);
	}

	/** Taps a menu's row: the first tap may only move the cursor there, the next one picks it. */
	void tapRow(int x, int y) throws Exception {
		BaseForm menu = Forms.current();
		tap(x, y);
		if (Forms.current() == menu)
			tap(x, y);
	}

	DialogForm top() {
		return (DialogForm) Forms.current();
	}

	@Test
	void theTitleOffersANewGameAndWithASaveContinueAndDelete() throws Exception {
		start();
		assertEquals(20, top().mode);
		// No save: the only row is a new game, which asks first.
		tap(120, 174);
		assertEquals(1, top().mode);
		tapTitle(84, 210);
		assertEquals(91, top().mode);
		gs.saveGame();
		start();
		// Continue, new game, delete: delete asks, then the save is gone.
		tapRow(120, 230);
		assertEquals(1, top().mode);
		tapTitle(84, 210);
		assertEquals(20, top().mode);
		assertFalse(GameState.hasSave());
	}

	/** The pixels of the new-game setup's town name. */
	int[] townNameShown() {
		return app.getFrame().image.getRGB(117, 174, 92, 14, null, 0, 92);
	}

	@Test
	void theNewGameTakesTheNamesTypedEvenAnEmptyOne() throws Exception {
		start();
		tap(120, 174);
		tapTitle(84, 210);
		assertEquals(91, top().mode);
		int[] before = townNameShown();
		app.typeText("うみの街");
		key(CONFIRM);
		assertFalse(java.util.Arrays.equals(before, townNameShown()));
		key(DOWN);
		app.typeText("");
		key(CONFIRM);
		// A tap on the middle of the start button, under the gender arrows' widened areas.
		tapRow(120, 254);
		assertSame(gs.townView, Forms.current());
		assertEquals("うみの街", gs.stats.strings[0]);
		assertEquals("", gs.adventurers[0].getName());
		step(5);
	}

	@Test
	void backingOutOfTheNewGameSetupReturnsToTheTitle() throws Exception {
		start();
		tap(120, 174);
		tapTitle(84, 210);
		assertEquals(91, top().mode);
		key(RIGHT_SOFT);
		step(2);
		assertEquals(20, top().mode);
		step(2);
	}

	@Test
	void theMainMenuOpensEachSubmenu() throws Exception {
		startMap();
		tap(120, 10);
		DialogForm menu = top();
		assertEquals(3, menu.mode);
		// Rows 1, 2, 5 and 6 open submenus 4, 7, 9 and 10; back closes them.
		int[][] rows = { { 1, 4 }, { 2, 7 }, { 5, 9 }, { 6, 10 } };
		for (int i = 0; i < rows.length; i++) {
			tapRow(31, 39 + 28 * rows[i][0]);
			assertEquals(rows[i][1], top().mode);
			key(RIGHT_SOFT);
			assertSame(menu, Forms.current());
		}
		// 5 and 8 open from no menu row: 5's only row is the magic pot, 8's acts on nothing.
		key(RIGHT_SOFT);
		gs.townView.openForm(new DialogForm(5, 68, 53));
		step(1);
		tapRow(110, 67);
		assertEquals(41, top().mode);
		key(RIGHT_SOFT);
		key(RIGHT_SOFT);
		gs.townView.openForm(new DialogForm(8, 68, 53));
		step(1);
		tapRow(110, 67);
		assertEquals(8, top().mode);
		key(RIGHT_SOFT);
		assertSame(gs.townView, Forms.current());
	}

	@Test
	void theBuildListLeadsToBuildModeAndBack() throws Exception {
		startMap();
		tap(120, 10);
		tapRow(31, 39);
		assertEquals(21, top().mode);
		step(3);
		key(RIGHT);
		assertEquals(1, top().mode2);
		key(0x10000);
		// The first entry of the first tab is the road.
		key(CONFIRM);
		// The first road shows a tip over the map.
		GameForm map = gs.townView;
		for (int i = 0; i < 8 && Forms.current() != map; i++)
			tap(120, 160);
		assertSame(map, Forms.current());
		assertEquals(1, map.state);
		assertEquals(1, Board.pendingAction);
		key(RIGHT_SOFT);
		assertEquals(0, map.state);
		assertSame(map, Forms.current());
	}

	@Test
	void theQuestListShowsTheQuestsAndOpensOne() throws Exception {
		startMap();
		Hero h = gs.town.findHero(0);
		tap(120, 10);
		tapRow(31, 67);
		tapRow(110, 67);
		DialogForm list = top();
		assertEquals(22, list.mode);
		assertTrue(list.itemList.contains(h));
		key(CONFIRM);
		assertEquals(23, top().mode);
		assertSame(list.itemList.elementAt(0), top().hero);
	}

	@Test
	void aSavedGameContinuesFromTheTitle() throws Exception {
		startMap();
		gs.stats.longs[0] = 4321;
		Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, false);
		key(LEFT_SOFT);
		assertEquals(14, top().mode);
		step(2);
		assertTrue(GameState.hasSave());
		key(CONFIRM);
		start();
		tapTitle(120, 174);
		assertSame(gs.townView, Forms.current());
		assertEquals(4321, gs.stats.longs[0]);
		assertEquals(1, gs.town.monsters.size());
		assertNotNull(gs.tiles[8][8].monster);
	}

	@Test
	void aChangedSettingIsKept() throws Exception {
		startMap();
		tap(120, 10);
		tapRow(31, 207);
		// The system menu is pulled up to fit the screen: its rows start at y 147.
		tapRow(110, 189);
		assertEquals(12, top().mode);
		key(DOWN);
		key(DOWN);
		key(RIGHT);
		assertEquals(1, gs.settings[8]);
		key(RIGHT_SOFT);
		assertNotEquals(12, top().mode);
		start();
		assertEquals(1, gs.settings[8]);
	}

	@Test
	void howToPlayPagesThroughItsTexts() throws Exception {
		startMap();
		tap(120, 10);
		tapRow(31, 207);
		tapRow(110, 217);
		DialogForm help = top();
		assertEquals(13, help.mode);
		key(RIGHT);
		assertEquals(1, help.mode2);
		key(RIGHT_SOFT);
		assertEquals(10, top().mode);
	}

	@Test
	void messagesChoicesAndPagedText() throws Exception {
		startMap();
		// A message of two pages: a tap shows a page in full, the next turns it.
		gs.postEvent(41, null, null);
		step(1);
		assertEquals(0, top().mode);
		for (int i = 0; i < 8 && Forms.current() != gs.townView; i++)
			tap(120, 160);
		assertSame(gs.townView, Forms.current());
		// Choices: a tap moves to the nearest, the next picks it; mode 2 is picked by keys.
		DialogForm ask = DialogForm.askForm("どうしますか", "はい\tいいえ");
		gs.townView.openForm(ask);
		step(1);
		tapRow(156, 210);
		assertEquals(1, ask.choice);
		DialogForm keys = DialogForm.askForm("", "はい\tいいえ");
		keys.mode = 2;
		gs.townView.openForm(keys);
		step(1);
		key(RIGHT);
		key(CONFIRM);
		assertEquals(1, keys.choice);
		// Paged text: confirm turns the pages and closes after the last.
		DialogForm paged = DialogForm.createPagedText(0, null);
		gs.townView.openForm(paged);
		step(1);
		key(CONFIRM);
		assertEquals(1, paged.mode2);
		for (int i = 0; i < 8 && Forms.current() == paged; i++)
			key(CONFIRM);
		assertSame(gs.townView, Forms.current());
	}

	@Test
	void aLinkChoicePrintsTheFullVersionsAddress() throws Exception {
		startMap();
		DialogForm link = DialogForm.askForm("製品版のページを開きますか", "はい\tいいえ");
		link.mode = 19;
		gs.townView.openForm(link);
		step(1);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			key(CONFIRM);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains(GameState.LINK));
	}

	@Test
	void theFinalScoreCountsTheTownAndKeepsTheBest() throws Exception {
		startMap();
		gs.town.questsCleared = 2;
		gs.stats.longs[0] = 10000;
		DialogForm score = new DialogForm(17);
		gs.townView.openForm(score);
		step(1);
		long total = 0;
		for (int i = 0; i < 6; i++)
			total += gs.town.awardPoints[i][1];
		assertEquals(2, gs.town.awardPoints[3][0]);
		for (int i = 0; i < 1000 && Forms.stack.contains(score); i++)
			key(CONFIRM);
		assertFalse(Forms.stack.contains(score));
		assertEquals(total, gs.records.scores[0]);
		assertEquals(total, score.pointsCurrent);
	}
}
