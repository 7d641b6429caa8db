package game;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import world.Hero;
import world.Town;

/** Each job run from the start as a player would, through the frame loop, with one harmless mistake. */
class ReachTest extends Frames {
	GameForm form;
	Town town;

	/** Starts as the program does (the title), then a new game on the map. */
	@BeforeEach
	void map() throws Exception {
		form = startMap();
		town = gs.town;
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
		// Allen is one quest short of mastering his job.
		model.Adventurer allen = gs.adventurers[0];
		allen.jobLevels[allen.jobIndex] = 9;
		allen.exp = model.Adventurer.calcMax(9, allen.getJob()) - 1;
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
		// The whole roster answered: the party is full (9), and no one more is taken (event 63).
		for (int i = 0; i < roster; i++)
			key(DOWN);
		key(CONFIRM);
		assertEquals(0, topMode());
		while (topMode() == 0)
			key(CONFIRM);
		waitFor(25, 5);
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
		// Allen masters his job, and the town's fame draws a newcomer.
		waitFor(70, 5);
		assertSame(allen, top().adventurer);
		assertEquals(10, allen.getLevel());
		dismiss(70);
		while (topMode() == 0 || topMode() == 61)
			key(topMode() == 0 ? CONFIRM : RIGHT_SOFT);
		waitFor(59, 5);
		assertEquals(1, gs.adventurers[5].active);
	}

	@Test
	void theTownInfoListsAndTheJumpToAFacility() throws Exception {
		world.Monster m = model.Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		int[] modes = { 34, 35, 36, 37, 38 };
		for (int r = 0; r < modes.length; r++) {
			menu(5, r);
			waitFor(modes[r], 5);
			key(RIGHT);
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
		// Within what a trial's play earns (478 points at its peak).
		assertTrue(b.cost <= 478);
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

	/** The month ends on the map. */
	void monthEnd() throws Exception {
		gs.stats.ints[3] = 3;
		week();
	}

	/** Steps past the top dialog's opening and confirms until it is no longer of mode m. */
	void dismiss(int m) throws Exception {
		for (int i = 0; i < 20 && topMode() == m; i++) {
			step(45);
			key(CONFIRM);
		}
		assertTrue(topMode() != m);
	}

	@Test
	void theMagicPotTakesItemsLearnsRecipesAtTheMonthsEndAndMakesThem() throws Exception {
		menu(3, -1);
		waitFor(41, 5);
		key(CONFIRM);
		waitFor(42, 5);
		model.Item it = (model.Item) top().itemList.elementAt(0);
		int count = it.count;
		key(CONFIRM);
		waitFor(44, 5);
		assertEquals(count - 1, it.count);
		dismiss(44);
		while (top() != null)
			key(topMode() == 0 ? CONFIRM : RIGHT_SOFT);
		// The month's end: the pot's report, then the recipe its materials make is learnt.
		for (int k = 0; k < 4; k++)
			town.stats[3 + k] = 10;
		monthEnd();
		waitFor(45, 5);
		dismiss(45);
		waitFor(46, 5);
		model.Relic r = top().relic;
		dismiss(46);
		assertEquals(1, r.status);
		while (top() != null)
			key(CONFIRM);
		menu(3, -1);
		waitFor(41, 5);
		key(RIGHT);
		key(CONFIRM);
		waitFor(43, 5);
		assertSame(gs.relics[0], top().itemList.elementAt(0));
		for (int i = 0; i < gs.relics.length && top().itemList.elementAt(top().cursor) != r; i++)
			key(DOWN);
		key(CONFIRM);
		waitFor(47, 5);
		step(10);
		key(CONFIRM);
		assertEquals(10 - r.materials[0], town.stats[3]);
		// An empty item list does not stay open.
		while (top() != null)
			key(topMode() == 0 || topMode() == 93 ? CONFIRM : RIGHT_SOFT);
		for (int i = 0; i < gs.items.length; i++)
			gs.items[i].count = 0;
		menu(3, 0);
		step(2);
		assertEquals(41, topMode());
	}

	@Test
	void thePotsLastItemUsedUpClosesItsList() throws Exception {
		for (int i = 1; i < gs.items.length; i++)
			gs.items[i].count = 0;
		gs.items[0].count = 1;
		menu(3, -1);
		waitFor(41, 5);
		key(CONFIRM);
		waitFor(42, 5);
		key(CONFIRM);
		waitFor(44, 5);
		assertEquals(0, gs.items[0].count);
		dismiss(44);
		assertTrue(topMode() != 42);
	}

	@Test
	void visitorsBringANewSpeciesAndAdventurersVisitFacilitiesAndSpend() throws Exception {
		world.Monster m = model.Board.placeBuilding(new int[] { 8, 8 }, 5, 0, true, true);
		gs.flags[170] = false;
		gs.flags[139] = false;
		gs.flags[140] = false;
		gs.flags[141] = false;
		for (int i = 0; i < 2000 && town.visitors.isEmpty(); i++)
			step(1);
		// The camera goes to the first visitor, and a species seen for the first time is shown.
		assertEquals(56, topMode());
		waitFor(0, 100);
		key(CONFIRM);
		key(CONFIRM);
		waitFor(89, 5);
		dismiss(89);
		while (top() != null)
			key(CONFIRM);
		world.Party p = new world.Party(m.tile.clone());
		p.adventurer = gs.adventurers[0];
		p.stay = 10;
		gs.parties.addElement(p);
		step(2);
		waitFor(82, 5);
		assertSame(m.getBoard(), top().board);
		dismiss(82);
		while (top() != null)
			key(CONFIRM);
		long gold = gs.stats.longs[0];
		monthEnd();
		while (top() != null)
			key(CONFIRM);
		assertTrue(gs.stats.longs[0] >= gold + m.getBoard().stats[0]);
		assertEquals(0, gs.adventurers[0].points[2]);
	}

	@Test
	void aResidenceBuiltForTheAdventurerWaitingIsItsHome() throws Exception {
		model.Board.setPlaceMode(0);
		model.Board.selectedBuildingIndex = 3;
		form.setState(1);
		world.ViewState.cameraTarget.x = world.MapData.tileCenters[8][8][0];
		world.ViewState.cameraTarget.y = world.MapData.tileCenters[8][8][1];
		world.ViewState.camera.copyFrom(world.ViewState.cameraTarget);
		step(1);
		key(CONFIRM);
		waitFor(96, 5);
		assertSame(gs.adventurers[3], top().adventurer);
		assertEquals(1, gs.adventurers[3].attributes[2]);
	}

	@Test
	void aPresentIsChosenConfirmedAndGivenAndTheGearChanges() throws Exception {
		menu(1, 2);
		waitFor(40, 5);
		model.Adventurer a = (model.Adventurer) top().itemList.elementAt(0);
		key(CONFIRM);
		waitFor(64, 5);
		// A weapon the adventurer does not hold yet.
		DialogForm list = top();
		while (((model.Character) list.categoryLists[0].elementAt(list.cursor)).id == a.equipment[0])
			key(DOWN);
		model.Character w = (model.Character) list.categoryLists[0].elementAt(list.cursor);
		gs.stats.longs[0] = w.getPrice() - 1;
		key(CONFIRM);
		// Too little gold: event 11, and nothing is given.
		assertEquals(0, topMode());
		while (topMode() == 0)
			key(CONFIRM);
		gs.stats.longs[0] = 100000;
		key(CONFIRM);
		waitFor(65, 5);
		key(CONFIRM);
		for (int i = 0; i < 400 && top() != list; i++) {
			step(40);
			key(CONFIRM);
		}
		assertSame(list, top());
		assertEquals(w.id, a.equipment[0]);
		assertEquals(100000 - w.getPrice(), gs.stats.longs[0]);
	}

	@Test
	void aJobChangeFromTheAdventurersInfo() throws Exception {
		menu(5, 1);
		waitFor(35, 5);
		model.Adventurer a = (model.Adventurer) top().itemList.elementAt(0);
		key(CONFIRM);
		waitFor(60, 5);
		key(DOWN);
		key(CONFIRM);
		while (topMode() == 0)
			key(CONFIRM);
		waitFor(61, 5);
		DialogForm jobs = top();
		while (((model.Job) jobs.itemList.elementAt(jobs.cursor)).id == a.jobIndex)
			key(DOWN);
		model.Job j = (model.Job) jobs.itemList.elementAt(jobs.cursor);
		// Too few of the town's points: event 12.
		town.gold = j.cost - 1;
		key(CONFIRM);
		assertEquals(0, topMode());
		while (topMode() == 0)
			key(CONFIRM);
		town.gold = j.cost;
		key(CONFIRM);
		waitFor(62, 5);
		a.level = Math.max(a.level, j.requiredLevel);
		key(CONFIRM);
		waitFor(63, 5);
		for (int i = 0; i < 20 && topMode() != 60; i++) {
			step(60);
			key(CONFIRM);
		}
		assertEquals(j.id, a.jobIndex);
		assertEquals(0, town.gold);
	}

	@Test
	void theTownRanksUpOnceItsConditionsAreMet() throws Exception {
		menu(2, 0);
		waitFor(48, 5);
		// Not met yet: the application is refused with a message.
		key(CONFIRM);
		assertEquals(0, topMode());
		while (top() != null)
			key(topMode() == 0 ? CONFIRM : RIGHT_SOFT);
		int[] boards = { 1, 2, 3, 5 };
		for (int i = 0; i < boards.length; i++)
			model.Board.placeBuilding(new int[] { 6 + 3 * i, 9 }, boards[i], 0, true, true);
		menu(2, 0);
		waitFor(48, 5);
		key(CONFIRM);
		assertEquals(1, town.townLevel);
		for (int i = 0; i < 60 && topMode() != 50; i++)
			key(CONFIRM);
		waitFor(50, 5);
		dismiss(50);
		// The next rank's conditions are shown.
		while (topMode() == 0)
			key(CONFIRM);
		waitFor(49, 5);
		key(CONFIRM);
		assertEquals(7, topMode());
	}

	@Test
	void anEventIsHosted() throws Exception {
		menu(2, 2);
		step(2);
		// No event can be hosted yet: event 49 says so.
		assertEquals(0, topMode());
		while (top() != null)
			key(topMode() == 0 ? CONFIRM : RIGHT_SOFT);
		gs.events[0].unlock();
		menu(2, 2);
		waitFor(51, 5);
		model.Event e = (model.Event) top().itemList.elementAt(0);
		town.gold = e.cost;
		key(CONFIRM);
		waitFor(52, 5);
		key(CONFIRM);
		waitFor(53, 5);
		assertEquals(0, town.gold);
		step(130);
		key(CONFIRM);
		waitFor(54, 5);
		assertEquals(2, town.eventsLeft);
		while (top() != null)
			key(topMode() == 0 ? CONFIRM : RIGHT_SOFT);
		// Hosted this season: it is not listed again (event 49).
		menu(2, 2);
		step(2);
		assertEquals(0, topMode());
		while (top() != null)
			key(topMode() == 0 ? CONFIRM : RIGHT_SOFT);
		// The next season's start: it can be hosted again, and the hosts left are restored.
		gs.stats.ints[2] = 1;
		monthEnd();
		assertEquals(3, town.eventsLeft);
		while (top() != null)
			key(topMode() == 0 ? CONFIRM : RIGHT_SOFT);
		menu(2, 2);
		waitFor(51, 5);
		assertSame(e, top().itemList.elementAt(0));
	}

	/** Taps facility m on the map; its dialog (and any message before it) opens. */
	void tapFacility(world.Monster m) throws Exception {
		world.ViewState.cameraTarget.x = world.MapData.tileCenters[m.tile[1]][m.tile[0]][0];
		world.ViewState.cameraTarget.y = world.MapData.tileCenters[m.tile[1]][m.tile[0]][1];
		world.ViewState.camera.copyFrom(world.ViewState.cameraTarget);
		step(1);
		app.mousePress(120, 160);
		app.mouseRelease(120, 160);
		step(2);
	}

	void backToTheMap() throws Exception {
		for (int i = 0; i < 40 && top() != null; i++) {
			step(60);
			key(topMode() == 74 || topMode() == 75 || topMode() == 79 || topMode() == 80 ? RIGHT_SOFT : CONFIRM);
		}
		assertNull(top());
	}

	@Test
	void aFacilitysInfoUpgradeGoodsTenantAndLevelUp() throws Exception {
		world.Monster home = model.Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		world.Monster shop = model.Board.placeBuilding(new int[] { 12, 8 }, 5, 0, true, true);
		world.Monster vacant = model.Board.placeBuilding(new int[] { 8, 12 }, 10, 0, true, true);
		// An upgrade with an item: with none, the item list does not open (event 15).
		int[] counts = new int[gs.items.length];
		for (int i = 0; i < gs.items.length; i++) {
			counts[i] = gs.items[i].count;
			gs.items[i].count = 0;
		}
		tapFacility(home);
		waitFor(74, 5);
		assertSame(home, top().monster);
		key(CONFIRM);
		assertEquals(0, topMode());
		backToTheMap();
		for (int i = 0; i < gs.items.length; i++)
			gs.items[i].count = counts[i];
		home.getBoard().exp = home.getBoard().getNextExp() - 1;
		tapFacility(home);
		waitFor(74, 5);
		key(CONFIRM);
		waitFor(75, 5);
		model.Item it = (model.Item) top().itemList.elementAt(0);
		int count = it.count;
		key(CONFIRM);
		for (int i = 0; i < 60 && topMode() != 77; i++)
			step(1);
		waitFor(77, 5);
		assertEquals(count - 1, it.count);
		backToTheMap();
		// Its exp reached the next level: it levels up as it is opened.
		tapFacility(home);
		waitFor(81, 5);
		assertEquals(2, home.getBoard().level);
		backToTheMap();
		// A shop's goods.
		tapFacility(shop);
		waitFor(74, 5);
		key(CONFIRM);
		waitFor(79, 5);
		assertTrue(top().itemList.size() > 0);
		backToTheMap();
		// A tenant for the vacant house: too little gold first.
		tapFacility(vacant);
		waitFor(74, 5);
		key(CONFIRM);
		waitFor(80, 5);
		model.Adventurer tenant = (model.Adventurer) top().itemList.elementAt(0);
		gs.stats.longs[0] = tenant.fee - 1;
		key(CONFIRM);
		assertEquals(0, topMode());
		while (topMode() == 0)
			key(CONFIRM);
		gs.stats.longs[0] = tenant.fee;
		key(CONFIRM);
		step(2);
		assertEquals(12, gs.tiles[12][8].getMonster().getBoard().type);
		assertEquals(1, tenant.attributes[2]);
		backToTheMap();
	}

	@Test
	void medalsAreAwardedAsANewYearBegins() throws Exception {
		town.medals = 1;
		gs.stats.ints[2] = 11;
		monthEnd();
		for (int i = 0; i < 20 && topMode() != 87; i++)
			key(CONFIRM);
		waitFor(87, 5);
		model.Adventurer a = (model.Adventurer) top().itemList.elementAt(0);
		step(2);
		key(CONFIRM);
		waitFor(1, 5);
		// Declined: no medal is given.
		key(RIGHT);
		key(CONFIRM);
		assertEquals(1, town.medals);
		key(CONFIRM);
		waitFor(1, 5);
		key(CONFIRM);
		assertEquals(0, town.medals);
		waitFor(88, 5);
		assertSame(a, top().adventurer);
		backToTheMap();
	}

	@Test
	void aRaidingBossAppearsWithItsQuest() throws Exception {
		for (int i = 0; i < gs.residents.length; i++)
			gs.residents[i].kind = i == 3 ? 1 : 0;
		gs.stats.ints[1] = 1;
		gs.stats.ints[3] = 0;
		week();
		for (int i = 0; i < 20 && topMode() != 99; i++)
			key(CONFIRM);
		waitFor(99, 5);
		assertSame(gs.guilds[gs.residents[3].guildIndex], top().payload);
		dismiss(99);
	}

	@Test
	void aVisitingBossAppearsWithItsQuest() throws Exception {
		for (int i = 0; i < gs.residents.length; i++)
			gs.residents[i].kind = i == 4 ? 1 : 0;
		gs.stats.ints[1] = 1;
		gs.stats.ints[3] = 0;
		week();
		for (int i = 0; i < 20 && topMode() != 100; i++)
			key(CONFIRM);
		waitFor(100, 5);
		assertSame(gs.guilds[gs.residents[4].guildIndex], top().payload);
		dismiss(100);
	}

	@Test
	void aVisitorsInfoAndTheTaxList() throws Exception {
		world.Party v = new world.Party(new int[] { 8, 8 });
		v.guild = gs.guilds[0];
		v.stay = -1;
		town.visitors.addElement(v);
		world.ViewState.cameraTarget.x = world.MapData.tileCenters[8][8][0];
		world.ViewState.cameraTarget.y = world.MapData.tileCenters[8][8][1];
		world.ViewState.camera.copyFrom(world.ViewState.cameraTarget);
		step(1);
		app.mousePress(120, 150);
		app.mouseRelease(120, 150);
		step(2);
		waitFor(92, 5);
		key(CONFIRM);
		assertNull(top());
		// The tax list is opened by the map in April from the second year, past the trial's end:
		// here it is opened as the map does.
		form.openForm(new DialogForm(90));
		waitFor(90, 5);
		assertSame(gs.adventurers[4], top().itemList.elementAt(0));
	}

	@Test
	void aGuildQuestClearedEarnsAMedal() throws Exception {
		for (int i = 0; i < gs.residents.length; i++)
			gs.residents[i].kind = i == 5 ? 1 : 0;
		questUnderWay();
		gs.adventurers[0].level = 1000;
		week();
		for (int i = 0; i < 40 && topMode() != 95; i++) {
			step(45);
			key(CONFIRM);
		}
		waitFor(95, 5);
		dismiss(95);
		assertEquals(1, town.medals);
	}

	@Test
	void theBuildListPicksAFacilityToPlace() throws Exception {
		menu(0, -1);
		waitFor(21, 5);
		step(3);
		key(DOWN);
		int id = ((Integer) top().pageLists[0].elementAt(1)).intValue();
		// Too little gold: event 11, and the list stays.
		gs.stats.longs[0] = gs.boards[id].getCost() - 1;
		key(CONFIRM);
		assertEquals(0, topMode());
		while (topMode() == 0)
			key(CONFIRM);
		gs.stats.longs[0] = 100000;
		key(CONFIRM);
		step(2);
		while (topMode() == 0)
			key(CONFIRM);
		assertNull(top());
		assertEquals(1, form.state);
		assertEquals(id, model.Board.selectedBuildingIndex);
	}

	/** A quest under way, its fight begun: adventurer 0 on quest h. */
	Hero questUnderWay() {
		Hero h = town.findHero(1);
		town.selectedHeroIds.addElement(Integer.valueOf(0));
		town.startQuest(h);
		h.sent = true;
		h.battle = new Hero.Battle();
		return h;
	}

	/** Weeks pass, the dialogs they bring dismissed, until the long quest's question (33). */
	void weeksUntilAskedToGoOn() throws Exception {
		for (int i = 0; i < 20 && topMode() != 33; i++) {
			week();
			for (int j = 0; j < 20 && top() != null && topMode() != 33; j++) {
				step(45);
				key(CONFIRM);
			}
		}
		waitFor(33, 5);
	}

	@Test
	void aLongQuestAsksToPayToGoOnOrToStop() throws Exception {
		// One adventurer against the dragons' nest (6 of them): weeks of fights mostly lost.
		for (int i = 0; i < gs.residents.length; i++)
			gs.residents[i].kind = i == 6 ? 1 : 0;
		Hero h = questUnderWay();
		weeksUntilAskedToGoOn();
		// A fight a week: the card's monsters left are the quest's less the fights won, those driven off.
		assertEquals(12, h.battle.total);
		assertEquals(gs.adventurers[0].defeatCount, h.battle.total - h.battle.defeated);
		int price = top().subMode;
		// Too little gold to go on: event 11, and the question stays.
		gs.stats.longs[0] = price - 1;
		key(CONFIRM);
		assertEquals(0, topMode());
		while (topMode() == 0)
			key(CONFIRM);
		gs.stats.longs[0] = price;
		key(CONFIRM);
		// The map pays (or stops the quest) as it is on top again; its message follows.
		for (int i = 0; i < 100 && topMode() != 0; i++)
			step(1);
		while (topMode() == 0)
			key(CONFIRM);
		assertSame(h, town.selectedHero);
		assertEquals(0, gs.stats.longs[0]);
		assertEquals(0, town.daysSinceSelect);
		// Asked again, the quest is stopped.
		weeksUntilAskedToGoOn();
		key(RIGHT);
		key(CONFIRM);
		// The map pays (or stops the quest) as it is on top again; its message follows.
		for (int i = 0; i < 100 && topMode() != 0; i++)
			step(1);
		while (topMode() == 0)
			key(CONFIRM);
		assertNull(town.selectedHero);
		assertFalse(gs.heroes.contains(h));
	}

	@Test
	void theQuestMenuWithNoQuestThenWithOneUnderWay() throws Exception {
		// No quest on the map: the quest list does not open.
		menu(1, 0);
		step(2);
		assertEquals(4, topMode());
		while (top() != null)
			key(RIGHT_SOFT);
		Hero h = questUnderWay();
		// A quest under way: the camera goes to it, and its party is shown.
		menu(1, 0);
		for (int i = 0; i < 100 && topMode() != 26; i++)
			key(CONFIRM);
		waitFor(26, 5);
		assertEquals(Integer.valueOf(0), top().itemList.elementAt(0));
		key(RIGHT_SOFT);
		// Stopped from the menu: declined first, then confirmed.
		top().cursor = 0;
		pick(1);
		waitFor(1, 5);
		key(RIGHT);
		key(CONFIRM);
		assertSame(h, town.selectedHero);
		pick(0);
		waitFor(1, 5);
		key(CONFIRM);
		assertNull(town.selectedHero);
		assertFalse(gs.heroes.contains(h));
	}

	@Test
	void aFacilityPickedAfterTheRoadToolIsPlaced() throws Exception {
		menu(0, -1);
		waitFor(21, 5);
		step(3);
		key(CONFIRM);
		while (top() != null)
			key(CONFIRM);
		assertEquals(1, model.Board.pendingAction);
		// Back from the road tool to the map; then the build list's house.
		key(RIGHT_SOFT);
		menu(0, -1);
		waitFor(21, 5);
		step(3);
		pick(1);
		while (top() != null)
			key(CONFIRM);
		world.ViewState.cameraTarget.x = world.MapData.tileCenters[8][8][0];
		world.ViewState.cameraTarget.y = world.MapData.tileCenters[8][8][1];
		step(30);
		key(CONFIRM);
		assertEquals(1, gs.boards[1].built);
	}

	@Test
	void theLastRowsItemUsedInTheUpgradeListLeavesTheCursorInside() throws Exception {
		world.Monster home = model.Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		for (int i = 0; i < gs.items.length; i++)
			gs.items[i].count = 1;
		tapFacility(home);
		waitFor(74, 5);
		key(CONFIRM);
		waitFor(75, 5);
		DialogForm list = top();
		key(UP);
		assertEquals(gs.items.length - 1, list.cursor);
		key(CONFIRM);
		// The list is drawn under the upgrade with one item less.
		for (int i = 0; i < 60 && topMode() != 77; i++)
			step(1);
		waitFor(77, 5);
		assertEquals(gs.items.length - 2, list.cursor);
		backToTheMap();
	}

	@Test
	void theMagicPotIsFullOnlyByWhatWentInThisMonth() throws Exception {
		// Twelve items held, none put in: the pot takes them.
		gs.items[0].count = 12;
		menu(3, -1);
		waitFor(41, 5);
		key(CONFIRM);
		waitFor(42, 5);
		key(CONFIRM);
		waitFor(44, 5);
		dismiss(44);
		while (top() != null)
			key(topMode() == 0 ? CONFIRM : RIGHT_SOFT);
		// The month's report counts the one put in, and the count starts again.
		monthEnd();
		waitFor(45, 5);
		assertEquals(1, town.stats[2]);
		assertEquals(0, town.stats[1]);
		backToTheMap();
		// Full once ten went in: the pot refuses (event 19).
		town.stats[1] = Town.itemLimits[0];
		menu(3, -1);
		waitFor(41, 5);
		key(CONFIRM);
		assertEquals(0, topMode());
	}

	/** True while a dialog of mode m is open. */
	boolean opened(int m) {
		for (int i = 0; i < Forms.size(); i++) {
			if (Forms.getForm(i) instanceof DialogForm && ((DialogForm) Forms.getForm(i)).mode == m)
				return true;
		}
		return false;
	}

	@Test
	void theMonthsRankUpNewsComesOnlyWithEveryConditionMet() throws Exception {
		// Four facilities and the gold, but no 民家: no news.
		int[] boards = { 2, 3, 5, 6 };
		for (int i = 0; i < boards.length; i++)
			model.Board.placeBuilding(new int[] { 6 + 3 * i, 9 }, boards[i], 0, true, true);
		monthEnd();
		step(2);
		assertFalse(opened(48));
		backToTheMap();
		model.Board.placeBuilding(new int[] { 8, 12 }, 1, 0, true, true);
		monthEnd();
		step(2);
		assertTrue(opened(48));
	}

	/** Quest row r of the list is taken up to its party (25): the roster answers the call. */
	void callForQuest(int r) throws Exception {
		gs.stats.longs[0] = 100000;
		menu(1, 0);
		waitFor(22, 5);
		pick(r);
		waitFor(23, 5);
		key(CONFIRM);
		waitFor(24, 5);
		for (int i = 0; i < 400 && topMode() == 24; i++)
			step(1);
		while (topMode() == 0)
			key(CONFIRM);
		waitFor(25, 5);
	}

	@Test
	void aHireFromTheListPaysItsFee() throws Exception {
		town.findHero(0);
		// One left the roster: the call forms a party of 8, and the add row opens the hire list.
		gs.adventurers[9].active = 0;
		callForQuest(0);
		assertEquals(8, town.selectedHeroIds.size());
		for (int i = 0; i < 8; i++)
			key(DOWN);
		key(CONFIRM);
		waitFor(27, 5);
		// Those not on the roster: Rio, and the one who left.
		assertEquals(java.util.Arrays.asList(5, 9), top().itemList);
		model.Adventurer rio = gs.adventurers[5];
		// Too little gold: event 11, and the list stays.
		gs.stats.longs[0] = rio.fee - 1;
		key(CONFIRM);
		assertEquals(0, topMode());
		while (topMode() == 0)
			key(CONFIRM);
		waitFor(27, 5);
		gs.stats.longs[0] = rio.fee;
		key(CONFIRM);
		while (topMode() == 0)
			key(CONFIRM);
		waitFor(25, 5);
		assertEquals(0, gs.stats.longs[0]);
		assertEquals(1, rio.active);
		assertEquals(Integer.valueOf(5), town.selectedHeroIds.lastElement());
	}

	@Test
	void theCameraFollowsThePartyOfTheSecondQuestOnTheBoard() throws Exception {
		town.findHero(0);
		Hero h = town.findHero(0);
		callForQuest(1);
		key(RIGHT_SOFT);
		waitFor(28, 5);
		key(CONFIRM);
		step(60);
		key(CONFIRM);
		for (int i = 0; i < 200 && top() != null; i++)
			step(1);
		assertSame(h, town.selectedHero);
		// The party sets out, and the camera follows it until it is on the party.
		while (topMode() == 0)
			key(CONFIRM);
		waitFor(57, 5);
		for (int i = 0; i < 200 && topMode() == 57; i++)
			step(1);
		assertEquals(h.getTarget().position[0], world.ViewState.camera.x, 0.5);
		assertEquals(h.getTarget().position[1], world.ViewState.camera.y, 0.5);
	}

	@Test
	void armourSortsIntoItsCategories() throws Exception {
		gs.accessories2[2].status = 1;
		menu(5, 4);
		waitFor(38, 5);
		// Page 2 the armour (皮の服, 鉄の鎧), page 3 the shield.
		assertEquals(2, top().categoryLists[1].size());
		assertSame(gs.accessories2[2], top().categoryLists[2].elementAt(0));
	}

	@Test
	void theTownInfoCountsTheFacilitiesBuilt() throws Exception {
		int[] boards = { 1, 2, 5, 6, 10, 8 };
		for (int i = 0; i < boards.length; i++)
			model.Board.placeBuilding(new int[] { 6 + 3 * (i % 3), 6 + 3 * (i / 3) }, boards[i], 0, true, true);
		// Homes and shops, not the park: the row of 施設数 shows 5, as the row of quests cleared below it.
		town.questsCleared = 5;
		menu(5, 0);
		waitFor(34, 5);
		step(1);
		java.awt.image.BufferedImage shot = app.getFrame().image;
		for (int x = 80; x < 112; x++) {
			for (int y = 0; y < 18; y++)
				assertEquals(shot.getRGB(x, 174 + y), shot.getRGB(x, 194 + y));
		}
	}

	@Test
	void theBonusPageListsWhatTheNeighboursAdd() throws Exception {
		world.Monster home = model.Board.placeBuilding(new int[] { 8, 8 }, 1, 0, true, true);
		model.Board.placeBuilding(new int[] { 9, 8 }, 8, 0, true, true);
		model.Board.placeBuilding(new int[] { 12, 12 }, 8, 0, true, true);
		tapFacility(home);
		waitFor(74, 5);
		// The park beside it (the first of board 8), not the one further off.
		assertEquals(1, top().candidateList.size());
		assertArrayEquals(new int[] { 8, 0 }, (int[]) top().candidateList.elementAt(0));
	}

	@Test
	void anItemGivenAsAPresentRaisesItsStat() throws Exception {
		menu(1, 2);
		waitFor(40, 5);
		model.Adventurer a = (model.Adventurer) top().itemList.elementAt(0);
		key(CONFIRM);
		waitFor(64, 5);
		DialogForm list = top();
		key(0x10000);
		model.Item paint = (model.Item) list.categoryLists[4].elementAt(0);
		int before = a.stats[paint.kind];
		key(CONFIRM);
		// The adventurer likes its type: it pleases, and the effort rises.
		waitFor(66, 5);
		assertTrue(a.effort > 0);
		dismiss(66);
		waitFor(69, 5);
		assertEquals(before + paint.value, a.stats[paint.kind]);
		assertEquals(before, model.Adventurer.STAT_ANIMATION[2][0][paint.kind]);
		assertEquals(before + paint.value, model.Adventurer.STAT_ANIMATION[2][1][paint.kind]);
	}

	@Test
	void aMasteredJobTeachesTheSpellItsCardNames() throws Exception {
		// Mina, a wizard, is two job levels short of mastering her job: one quest's exp covers both.
		model.Adventurer mina = gs.adventurers[1];
		mina.jobLevels[mina.jobIndex] = 8;
		mina.exp = model.Adventurer.calcMax(8, mina.getJob()) + model.Adventurer.calcMax(9, mina.getJob()) - 1;
		Hero h = questUnderWay();
		gs.adventurers[0].level = 1000;
		town.selectedHeroIds.addElement(Integer.valueOf(1));
		week();
		// The clear counts the quest's popularity for each member.
		assertEquals(h.getResident().popularity, mina.contribution);
		assertEquals(h.getResident().popularity, mina.points[1]);
		for (int i = 0; i < 40 && topMode() != 70; i++) {
			step(45);
			key(CONFIRM);
		}
		waitFor(70, 5);
		assertSame(mina, top().adventurer);
		for (int i = 0; i < 2; i++) {
			step(45);
			key(CONFIRM);
		}
		// Keeps her job.
		key(RIGHT);
		step(45);
		key(CONFIRM);
		assertTrue(topMode() != 70);
		assertTrue(mina.itemFlags[mina.getJob().masterBonus % 10]);
	}
}
