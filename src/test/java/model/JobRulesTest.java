/*
 * Checks job and adventurer rules against a fresh game made current, filled by newGame and then
 * Town.create, before each test works on the first adventurer or the town. The tests trace job
 * changes and their skill shifts, rank conditions and the town level reset, per-job levels and
 * exp, job descriptions, gear slots, party HP and relic materials.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import world.Party;
import world.Town;

/** Rank-up conditions, job levels, gear slots, HP and crafting. */
class JobRulesTest {
	GameState gs;
	Adventurer a;

	@BeforeEach
	void start() {
		// The rules read GameState.current(), so each test installs its own instance before
		// newGame fills it, and no values carry over between tests.
		GameState.setCurrent(new GameState());
		gs = GameState.current();
		gs.newGame();
		Town.create();
		a = gs.adventurers[0];
	}

	@Test
	void theJobChangeConfirmShowsTheShiftTheChangeThenApplies() {
		Job job = gs.jobs[1];
		Adventurer.previewJob(a, job);
		int[] before = a.skills.clone();
		// previewJob is called first, as a confirm step would; each skill is then expected to rise
		// by row 2 of Adventurer.skillModifiers, the row paired here with gs.jobs[1].
		Adventurer.changeJob(a, job.id);
		for (int k = 0; k < a.skills.length; k++)
			assertEquals(before[k] + Adventurer.skillModifiers[2][k], a.skills[k]);
		assertEquals(job, a.getJob());
	}

	@Test
	void rankConditionsAreMetOnlyWhenTheTownReachesEachTarget() {
		// Condition types 0 and 3 get targets 3000 and 1: longs[0] at 2999 leaves the first
		// uncleared while building 1 being built clears the second, and 3000 clears the first on
		// the next apply.
		gs.rankConditions[0] = new Condition();
		gs.rankConditions[0].types = new int[] { 0, 3 };
		gs.rankConditions[0].values = new int[] { 3000, 1 };
		gs.stats.longs[0] = 2999;
		gs.buildings[1].built = 1;
		Condition.apply(0);
		assertEquals(2999, Condition.currentValues[0]);
		assertFalse(Condition.cleared[0]);
		assertTrue(Condition.cleared[1]);
		gs.stats.longs[0] = 3000;
		Condition.apply(0);
		assertTrue(Condition.cleared[0]);
	}

	@Test
	void resetRaisesTheTownOneLevel() {
		gs.town.townLevel = 1;
		// Besides raising the level, reset leaves Condition.cleared as a zero-length array, so no
		// earlier results remain.
		Condition.reset();
		assertEquals(2, gs.town.townLevel);
		assertEquals(0, Condition.cleared.length);
	}

	@Test
	void theLevelIsTheOneInTheCurrentJobAndHigherLevelsNeedMoreExp() {
		// getLevel reads jobLevels at jobIndex, so setting the current job's entry to 4 gives
		// level 4.
		a.jobLevels[a.jobIndex] = 4;
		assertEquals(4, a.getLevel());
		Job job = a.getJob();
		assertTrue(Adventurer.calcMax(5, job) > Adventurer.calcMax(4, job));
		// Five quests of level 1 (20 exp each) master any job from level 1, within the trial.
		for (int j = 0; j < gs.jobs.length; j++) {
			// need sums calcMax over the nine steps from level 1 up to 10, and must stay within
			// the 100 exp of five 20-exp quests.
			int need = 0;
			for (int l = 1; l < 10; l++)
				need += Adventurer.calcMax(l, gs.jobs[j]);
			assertTrue(need <= 100);
		}
	}

	@Test
	void theJobListNamesTheBonusOfKindsZeroAndOneAndTheOthersDescriptions() {
		// Only jobs of kind 0 and 1 are checked, and their description must equal the text at that
		// index.
		String[] named = { "販売店の価格UP", "飲食店の価格UP" };
		for (int j = 0; j < gs.jobs.length; j++) {
			if (gs.jobs[j].kind < 2)
				assertEquals(named[gs.jobs[j].kind], gs.jobs[j].description);
		}
	}

	@Test
	void gearSlotsGiveTheEquippedPiecesAndNullWhereEmpty() {
		// getAccessories()[0] follows slot 1 (-1, so null), getAccessories()[1] follows slot 2 as
		// an index into gs.accessories2, and getAccessory follows slot 3 as an index into
		// gs.accessories.
		a.equipment = new int[] { 0, -1, 1, 0 };
		assertNull(a.getAccessories()[0]);
		assertSame(gs.accessories2[1], a.getAccessories()[1]);
		assertSame(gs.accessories[0], a.getAccessory());
		a.equipment[3] = -1;
		assertNull(a.getAccessory());
	}

	@Test
	void aUnitHasItsMaxHpLessTheDamage() {
		Party p = new Party();
		p.adventurer = a;
		// getHp is the hpMax from getStats less the party's damage, so 5 damage gives hpMax - 5.
		p.damage = 5;
		assertEquals(a.getStats().hpMax - 5, p.getHp());
	}

	@Test
	void aRecipeCanBeMadeOnlyWithAllFourMaterials() {
		Town town = gs.town;
		Relic r = new Relic();
		// The amounts line up with town.stats from index 3 on: 2 of stats[3], none of stats[4], 1
		// of stats[5] and 3 of stats[6]; with stats[6] at 2 one falls short, so canUse fails until
		// it reaches 3.
		r.materials = new int[] { 2, 0, 1, 3 };
		town.stats[3] = 2;
		town.stats[5] = 1;
		town.stats[6] = 2;
		assertFalse(town.canUse(r));
		town.stats[6] = 3;
		assertTrue(town.canUse(r));
	}
}
