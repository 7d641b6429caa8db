/*
 * Checks the ledger, hiring, recruits, facility numbering and profit, and quest stages on a fresh
 * newGame with the town from Town.create. The ledger is indexed by month, then category, then 0
 * for earnings and 1 for spending, and gs.stats.ints[2] picks the month that addMoney and
 * spendGold book into.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import world.Hero;
import world.Monster;
import world.Town;

/** Hiring, quests and their stage, the facility list's numbers and earnings, the town's ledger. */
class QuestLedgerTest {
	GameState gs;
	Town town;

	@BeforeEach
	void start() {
		GameState.setCurrent(new GameState());
		gs = GameState.current();
		gs.newGame();
		town = Town.create();
	}

	@Test
	void goldEarnedAndSpentIsBookedInThisMonthsLedgerRowTheShopWithTheFacilities() {
		gs.stats.ints[2] = 3;
		// Categories 1 and 5 both land in row 1, so 100 + 30 = 130 is earned there, while spending
		// 40 under category 4 lands in row 4's spending column.
		gs.addMoney(100, 1);
		gs.addMoney(30, 5);
		gs.spendGold(40, 4);
		assertEquals(130, town.ledger[3][1][0]);
		assertEquals(40, town.ledger[3][4][1]);
		assertEquals(0, town.ledger[2][1][0]);
	}

	@Test
	void aMonthsLedgerIsEmptiedAsItStartsAgainSoTheYearIsTheLastTwelveMonths() {
		town.ledger[4][0][1] = 99;
		town.ledger[3][0][1] = 50;
		// With ints[2] and ints[3] both at 3, nextWeek(true) empties row 4, the month after, and
		// row 3 keeps its 50.
		gs.stats.ints[2] = 3;
		gs.stats.ints[3] = 3;
		gs.nextWeek(true);
		assertEquals(0, town.ledger[4][0][1]);
		assertEquals(50, town.ledger[3][0][1]);
	}

	@Test
	void theHiringFeeIsFiftyPlusThirtyALevelDoubledForAJobOfKind7() {
		Adventurer a = gs.adventurers[0];
		// Level 3 costs 50 + 30 x 3 = 140; job index 3, the kind-7 job, doubles it to 280.
		a.level = 3;
		a.refreshCost();
		assertEquals(140, a.fee);
		a.jobIndex = 3;
		a.refreshCost();
		assertEquals(280, a.fee);
	}

	@Test
	void aRecruitJoinsTheRosterMarkedNewAndItsPowerAddsUpItsStatsWithGear() {
		Adventurer a = gs.adventurers[5];
		// recruit sets active to 1 and isNew; the power of stats {1, 2, 3, 4} with piece 1 in slot
		// 0 is the stat sum 10 plus 12 and 2 from the gear.
		a.recruit();
		assertEquals(1, a.active);
		assertTrue(a.isNew);
		a.stats = new int[] { 1, 2, 3, 4 };
		a.equipment = new int[] { 1, -1, -1, -1 };
		assertEquals(10 + 12 + 2, a.getPower());
	}

	@Test
	void aFacilityIsNumberedAmongThoseOfItsBoardAndKeepsWhatItEarns() {
		// Two type-5 buildings get numbers 0 and 1 in placement order, and after two nextWeek
		// calls the second has kept twice buildings[5].income.
		Monster first = Board.placeBuilding(new int[] { 5, 5 }, 5, 0, false, false);
		Monster second = Board.placeBuilding(new int[] { 8, 8 }, 5, 0, false, false);
		assertEquals(0, first.number);
		assertEquals(1, second.number);
		gs.nextWeek(false);
		gs.nextWeek(false);
		assertEquals(2 * gs.buildings[5].income, second.getProfit());
	}

	@Test
	void aQuestsStageRankFollowsItsGradeAndSetsThePeopleAFreeQuestDraws() {
		// The hero's stage rank is its resident's grade plus 1, the title adds " Lv" and that rank
		// to the name, and countFor gives 70 for 1 and 130 for 3.
		Hero h = town.findHero(0);
		Resident r = h.getResident();
		assertEquals(r.grade + 1, h.base.rank);
		assertEquals(70, Monster.countFor(1));
		assertEquals(130, Monster.countFor(3));
		assertEquals(r.name + " Lv" + (r.grade + 1), r.getTitle(true));
	}
}
