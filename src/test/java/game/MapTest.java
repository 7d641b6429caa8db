/*
 * Drives the town map through the frame loop inherited from Frames and checks the game's state
 * after each input. Each test starts a new game on the map with every one-time event marked seen,
 * then feeds keys, taps, drags and wheel moves, steps frames, and asserts on GameState, the static
 * camera in ViewState, Board's build statics and the forms stack. The hover and build helpers set
 * the camera and build mode directly rather than by input, so a test can start on a chosen tile.
 * Tests that set a calendar counter just short of its limit cross a week, month or year in a
 * single frame.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import java.util.Arrays;

import model.Board;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import world.Hero;
import world.MapData;
import world.Monster;
import world.Town;
import world.ViewState;

/** The town map's jobs, run through the start's frame loop with the host's mouse and keys. */
class MapTest extends Frames {
	GameForm form;
	Town town;

	@BeforeEach
	void map() throws Exception {
		// town is read only after startMap, which runs newGame.
		form = startMap();
		town = gs.town;
	}

	/** Puts the build cursor (and the camera) on tile (tx, ty). */
	void hover(int tx, int ty) throws Exception {
		ViewState.cameraTarget.x = MapData.tileCenters[ty][tx][0];
		ViewState.cameraTarget.y = MapData.tileCenters[ty][tx][1];
		// With camera equal to its target the quarter-step easing moves nothing, and the frame's
		// update sets hoverTile from the target's tile; the assert checks that rounding a tile's
		// centre gives the tile back.
		ViewState.camera.copyFrom(ViewState.cameraTarget);
		step(1);
		assertArrayEquals(new int[] { tx, ty }, ViewState.hoverTile);
	}

	/** Enters build mode as the build list does. */
	void build(int action, int board) {
		Board.setPlaceMode(action);
		Board.selectedBuildingIndex = board;
		// state 1 is build mode; the tests below expect state 0 once build mode ends.
		form.setState(1);
	}

	@Test
	void headerShowsYearMonthWeekAndGold() throws Exception {
		// Counters are zero-based and the cached header values one more: year 1, month 4 and week
		// 2 show as 2, 5 and 3.
		gs.stats.ints[1] = 1;
		gs.stats.ints[2] = 4;
		gs.stats.ints[3] = 2;
		gs.stats.longs[0] = 1234;
		step(1);
		assertEquals(2, gs.cachedYear);
		assertEquals(5, gs.cachedMonth);
		assertEquals(3, gs.cachedWeek);
		assertEquals(1234, gs.cachedGold);
		// Gold gets a thousands separator and the given unit.
		assertEquals("1,234Ｇ", DialogForm.formatGold("Ｇ", gs.cachedGold));
	}

	@Test
	void dragScrollsTheMap() throws Exception {
		float x0 = ViewState.camera.x;
		float y0 = ViewState.camera.y;
		app.mousePress(120, 200);
		for (int x = 125; x <= 170; x += 5) {
			// Ten moves of 5 px right and 2 or 3 px up; at x = 170 the pointer is at y = 200 − 25
			// = 175.
			app.mouseDrag(x, 200 - (x - 120) / 2);
			step(1);
		}
		app.mouseRelease(170, 175);
		step(1);
		// The 50 px right and 25 px up drag moves the camera by −50 in x and −25 in y, within 1.
		assertEquals(x0 - 50, ViewState.camera.x, 1);
		assertEquals(y0 - 25, ViewState.camera.y, 1);
	}

	@Test
	void wheelZoomsWithinItsLimits() throws Exception {
		// Negative wheel steps zoom in; a large turn stops at the ceiling of 200 and a large
		// positive one at the floor of 60.
		app.mouseWheel(120, 200, -3);
		step(1);
		assertTrue(form.zoomScale > 100);
		app.mouseWheel(120, 200, -30);
		step(1);
		assertEquals(200, form.zoomScale);
		app.mouseWheel(120, 200, 60);
		step(1);
		assertEquals(60, form.zoomScale);
	}

	@Test
	void clockRunsWeeksAndTwiceAsFastAtDoubleSpeed() throws Exception {
		// ints[4] is the week's time, advancing timeStep a frame, and twice that while ints[13] is
		// 1: 10 + 2 × 10 = 30 steps in all.
		int t = gs.stats.ints[4];
		step(10);
		assertEquals(t + 10 * GameState.timeStep, gs.stats.ints[4]);
		gs.stats.ints[13] = 1;
		step(10);
		assertEquals(t + 30 * GameState.timeStep, gs.stats.ints[4]);
		gs.stats.ints[13] = 0;
		// One frame short of 10800 ends the week: week 0 becomes 1 and the time starts again at 0.
		gs.stats.ints[4] = 10800 - GameState.timeStep;
		step(1);
		assertEquals(1, gs.stats.ints[3]);
		assertEquals(0, gs.stats.ints[4]);
	}

	@Test
	void aQuestsNewsReadsItsOwnTableApartFromTheDialogsEvents() throws Exception {
		// A name given with the event fills the quest news text; without one, the same event
		// number reads the dialogs' own text.
		gs.pushEvent(15, "薬草あつめ");
		Forms.flush();
		assertEquals("「薬草あつめ」に向けて出発しました！", ((DialogForm) Forms.current()).pages[0]);
		gs.postEvent(15, null, null);
		Forms.flush();
		assertEquals("持っているアイテムがありません。", ((DialogForm) Forms.current()).pages[0]);
	}

	@Test
	void calendarCarriesWeekIntoMonthAndMonthIntoYear() throws Exception {
		// Month 11, week 3 is the year's last week: the next frame gives year 1, month 0, week 0.
		gs.stats.ints[2] = 11;
		gs.stats.ints[3] = 3;
		gs.stats.ints[4] = 10800 - GameState.timeStep;
		step(1);
		assertEquals(1, gs.stats.ints[1]);
		assertEquals(0, gs.stats.ints[2]);
		assertEquals(0, gs.stats.ints[3]);
	}

	@Test
	void visitorsArriveAndWalk() throws Exception {
		Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		// Up to 2000 frames are allowed for the first visitor to arrive.
		for (int i = 0; i < 2000 && town.visitors.isEmpty(); i++)
			step(1);
		assertFalse(town.visitors.isEmpty());
		world.Party v = (world.Party) town.visitors.elementAt(0);
		int[] before = v.position.clone();
		step(10);
		assertFalse(Arrays.equals(before, v.position));
	}

	@Test
	void tappingAFacilityOpensItsInfo() throws Exception {
		Monster m = Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		hover(8, 8);
		// With the facility's tile under the camera, a tap at (120, 160) lands on it.
		tap(120, 160);
		step(1);
		DialogForm df = (DialogForm) Forms.current();
		assertEquals(74, df.mode);
		assertSame(m, df.monster);
		// The dialog closes with back (the right soft key) and the map is on top again.
		key(RIGHT_SOFT);
		assertSame(form, Forms.current());
	}

	@Test
	void placingAFacilitySpendsItsCost() throws Exception {
		build(0, 1);
		hover(8, 8);
		key(CONFIRM);
		// Kind 2 marks a facility's tile; kind 0 is an empty one.
		assertEquals(2, gs.tiles[8][8].kind);
		assertEquals(1, town.monsters.size());
		assertEquals(GameState.startGold - gs.boards[1].getCost(), gs.stats.longs[0]);
	}

	@Test
	void aResidenceHousesTheWaitingAdventurerAndOpensItsInfo() throws Exception {
		int waiting = -1;
		// When more than one adventurer waits for a home, the last one found is kept.
		for (int i = 0; i < gs.adventurers.length; i++)
			if (gs.adventurers[i].active != 0 && gs.adventurers[i].attributes[2] == 2)
				waiting = i;
		build(0, 3);
		hover(8, 8);
		key(CONFIRM);
		Monster m = gs.tiles[8][8].getMonster();
		assertEquals(waiting, m.workerIndex);
		assertEquals(1, gs.adventurers[waiting].attributes[2]);
		// The last residence was placed, so build mode ends.
		assertEquals(0, form.state);
		// The resident's new home is shown first (mode 96).
		assertEquals(96, ((DialogForm) Forms.current()).mode);
		// Steps and taps through the messages queued before the map is on top again, at most ten
		// of them.
		for (int i = 0; i < 10 && Forms.current() != form; i++) {
			step(80);
			tap(120, 160);
		}
		tap(120, 160);
		step(1);
		DialogForm df = (DialogForm) Forms.current();
		assertEquals(60, df.mode);
		assertSame(gs.adventurers[waiting], df.adventurer);
		assertEquals(1, df.canDismiss);
	}

	@Test
	void placingIsRefusedWithTooLittleGold() throws Exception {
		// One gold short of the cost.
		gs.stats.longs[0] = gs.boards[1].getCost() - 1;
		build(0, 1);
		hover(8, 8);
		key(CONFIRM);
		assertEquals(0, town.monsters.size());
		assertEquals(0, gs.tiles[8][8].kind);
		// Event 11 tells the player that gold is short.
		assertNotSame(form, Forms.current());
	}

	@Test
	void placingIsRefusedOffTheStreetsAndOnAFacility() throws Exception {
		// Tile (1, 1) lies outside the streets; (9, 8) is still free beside the facility on (8,
		// 8).
		assertFalse(form.canActOnTile(new int[] { 1, 1 }, 0, true));
		assertEquals("街内を選択してください", Board.message);
		Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		assertFalse(form.canActOnTile(new int[] { 8, 8 }, 0, true));
		assertEquals("建設物があります", Board.message);
		assertTrue(form.canActOnTile(new int[] { 9, 8 }, 0, false));
	}

	@Test
	void layingARoadCostsEachTile() throws Exception {
		build(1, 0);
		hover(5, 6);
		// The road's first end is chosen (pending action 2); the second confirm lays tiles 5 to 8
		// of row 6, which is 4 tiles at board 0's cost, and returns to pending action 1.
		key(CONFIRM);
		assertEquals(2, Board.pendingAction);
		hover(8, 6);
		key(CONFIRM);
		for (int x = 5; x <= 8; x++)
			assertEquals(3, gs.tiles[6][x].kind);
		assertEquals(GameState.startGold - 4 * gs.boards[0].getCost(), gs.stats.longs[0]);
		assertEquals(1, Board.pendingAction);
	}

	@Test
	void removingAFacilityClearsItsTiles() throws Exception {
		Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		build(3, 1);
		hover(8, 8);
		key(CONFIRM);
		assertEquals(0, town.monsters.size());
		assertEquals(0, gs.tiles[8][8].kind);
		// A facility placed directly and then removed leaves the gold at its starting amount.
		assertEquals(GameState.startGold, gs.stats.longs[0]);
	}

	@Test
	void movingAFacilityCosts300() throws Exception {
		Monster m = Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		build(6, 1);
		hover(8, 8);
		key(CONFIRM);
		// Pending action 7: the facility is picked up and waits for its new tile.
		assertEquals(7, Board.pendingAction);
		hover(12, 12);
		key(CONFIRM);
		assertSame(m, gs.tiles[12][12].getMonster());
		assertEquals(0, gs.tiles[8][8].kind);
		assertEquals(GameState.startGold - 300, gs.stats.longs[0]);
	}

	@Test
	void rotatingAndCancellingUseTheSoftKeys() throws Exception {
		// Board 2 can be rotated, so build mode puts rotate (9) on the left soft key.
		build(0, 2);
		int facing = Board.facing;
		key(LEFT_SOFT);
		// Facing takes the values 0 and 1, so one rotation turns it to 1 − facing.
		assertEquals(1 - facing, Board.facing);
		key(RIGHT_SOFT);
		assertEquals(0, form.state);
	}

	@Test
	void questBrowserStepsThroughEntriesAndChecksTheCost() throws Exception {
		// Two calls make two quests, so the browser has a second entry to step to.
		Hero a = town.findHero(0);
		Hero b = town.findHero(0);
		assertNotNull(b);
		form.selectUnit(0);
		for (int i = 0; i < 100 && form.state != 4; i++)
			step(1);
		assertEquals(4, form.state);
		key(RIGHT);
		for (int i = 0; i < 100 && form.state != 4; i++)
			step(1);
		assertEquals(1, form.selectedIndex);
		gs.stats.longs[0] = 0;
		key(CONFIRM);
		// With no gold the choice is refused with a message, which the two taps close.
		assertNotSame(form, Forms.current());
		tap(120, 160);
		tap(120, 160);
		gs.stats.longs[0] = 100000;
		key(CONFIRM);
		DialogForm df = (DialogForm) Forms.current();
		assertEquals(23, df.mode);
		assertSame(gs.heroes.elementAt(1), df.hero);
		assertNotSame(a, df.hero);
	}

	@Test
	void tappingAnAdventurerFollowsItThenOpensItsInfo() throws Exception {
		world.Party p = new world.Party(new int[] { 8, 8 });
		p.adventurer = gs.adventurers[0];
		p.stay = -1;
		gs.parties.addElement(p);
		// Tapped at its feet, where they are drawn: the camera follows it; once there, tapped again.
		int[] at = new int[2];
		for (int i = 0; i < 2; i++) {
			// The screen point is taken again on each pass because the first tap moves the camera
			// onto the party.
			ViewState.tileToScreen(p.position, at);
			tap(at[0], at[1]);
			assertSame(p, gs.viewState.selectedParty);
			step(30);
		}
		DialogForm df = (DialogForm) Forms.current();
		assertEquals(60, df.mode);
		assertSame(gs.adventurers[0], df.adventurer);
		assertEquals(1, df.canDismiss);
	}

	@Test
	void tappingAQuestOpensTheQuestBrowserAndItsLabelFollowsTheQuestShown() throws Exception {
		Hero h = town.findHero(0);
		assertNotNull(town.findHero(0));
		hover(h.position[0], h.position[1]);
		tap(120, 160);
		for (int i = 0; i < 100 && form.state != 4; i++)
			step(1);
		assertEquals(4, form.state);
		assertSame(h, form.visibleEntries.elementAt(form.selectedIndex));
		key(RIGHT);
		for (int i = 0; i < 100 && form.state != 4; i++)
			step(1);
		assertNotSame(h, form.visibleEntries.elementAt(form.selectedIndex));
		assertSame(form.visibleEntries.elementAt(form.selectedIndex), gs.viewState.hoveredHero);
	}

	@Test
	void trialEndsAtYear2Month4AfterFiveMessages() throws Exception {
		// Year 1, month 2, week 3: this week's end is where the trial stops.
		gs.stats.ints[1] = 1;
		gs.stats.ints[2] = 2;
		gs.stats.ints[3] = 3;
		gs.stats.ints[4] = 10800 - GameState.timeStep;
		step(1);
		// The map and five messages above it.
		assertEquals(6, Forms.size());
		// A tap shows a message's whole page, the next one turns the page or closes it: at least
		// two taps a message.
		int taps = 0;
		while (!Forms.exited && taps < 40) {
			tap(120, 160);
			taps++;
		}
		assertTrue(taps >= 10);
		step(1);
		assertTrue(Forms.exited);
		assertEquals(0, Forms.size());
	}

	@Test
	void dialogsDimTheMapButMenusDoNot() throws Exception {
		// The pixel at (120, 200) is compared before and after each form opens.
		int before = app.getFrame().image.getRGB(120, 200);
		// A facility's info opens with its facility (its list setup reads it).
		DialogForm info = new DialogForm(74);
		info.board = gs.boards[1];
		info.monster = Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		form.openForm(info);
		step(1);
		assertNotEquals(before, app.getFrame().image.getRGB(120, 200));
		key(RIGHT_SOFT);
		form.openForm(new DialogForm(3));
		step(1);
		assertEquals(before, app.getFrame().image.getRGB(120, 200));
	}

	@Test
	void headerOpensTheMenuAndTheLeftSoftKeySaves() throws Exception {
		// A tap on the header at y = 10 opens the main menu, mode 3.
		tap(120, 10);
		step(1);
		assertEquals(3, ((DialogForm) Forms.current()).mode);
		// Back (the right soft key) closes the menu.
		key(RIGHT_SOFT);
		key(LEFT_SOFT);
		step(1);
		// The left soft key on the map opens mode 14.
		assertEquals(14, ((DialogForm) Forms.current()).mode);
	}
}
