/*
 * Checks present rules on a hand-built GameState with no newGame: two characters, one accessories2
 * piece and one accessory with set stat arrays, and an adventurer whose stats start at {4, 3, 2,
 * 1}. The tests trace how items and gear raise stats and max HP, what a gear change records for
 * its animation, how the town scores an item or gear gift, which reaction a score gives and what a
 * good reaction does.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import game.DialogForm;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import world.Town;

/** How a present (an item or gear) raises an adventurer's values, and how much it pleases. */
class PresentTest {
	GameState gs;
	Adventurer a;
	Town town = new Town();

	@BeforeEach
	void start() {
		gs = new GameState();
		GameState.setCurrent(gs);
		// These arrays are the gear the tests equip: characters[1] adds {0, 12, 0, 2} and
		// accessories2[0] adds {10, 0, 2, 0} to the base stats.
		gs.characters = new Character[] { new Character(), new Character() };
		gs.characters[0].stats = new int[] { 0, 5, 0, 0 };
		gs.characters[1].stats = new int[] { 0, 12, 0, 2 };
		gs.accessories2 = new Accessory2[] { new Accessory2() };
		gs.accessories2[0].stats = new int[] { 10, 0, 2, 0 };
		gs.accessories = new Accessory[] { new Accessory() };
		a = new Adventurer();
		a.stats = new int[] { 4, 3, 2, 1 };
	}

	Item item(int kind, int value) {
		Item it = new Item();
		it.kind = kind;
		it.value = value;
		return it;
	}

	@Test
	void anItemRaisesTheStatOfItsKindMaxHpOrEveryStat() {
		// Kind 2 adds the value to stat 2 (2 + 5 = 7), kind 4 with value 6 leaves hp at 26, and
		// kind 5 adds the value to all four stats ({4, 3, 7, 1} to {5, 4, 8, 2}).
		Adventurer.useItem(a, item(2, 5));
		assertArrayEquals(new int[] { 4, 3, 7, 1 }, a.stats);
		Adventurer.useItem(a, item(4, 6));
		assertEquals(26, a.hp);
		Adventurer.useItem(a, item(5, 1));
		assertArrayEquals(new int[] { 5, 4, 8, 2 }, a.stats);
	}

	@Test
	void gearAddsItsBonusesAndStatZeroAddsToMaxHp() {
		// Slot 0 takes characters[1] and slot 2 takes accessories2[0]; summed onto {4, 3, 2, 1}
		// they give {14, 15, 4, 3}, and stat 0's 14 is added to a max HP of 20.
		Adventurer.equip(a, 0, 1);
		Adventurer.equip(a, 2, 0);
		Adventurer.Stats s = a.getStats();
		assertArrayEquals(new int[] { 14, 15, 4, 3 }, s.values);
		assertEquals(20 + 14, s.hpMax);
	}

	@Test
	void aGearChangeKeepsTheStatsBeforeAndAfterAndWhichChanged() {
		int[] before = { 0, -1, -1, -1 };
		int[] after = { 1, -1, -1, -1 };
		// Only slot 0 changes, from piece 0 to 1: STAT_ANIMATION[1] holds the stats with
		// characters[0] ({4, 8, 2, 1}), with characters[1] ({4, 15, 2, 3}), and a 1 on stats 1 and
		// 3, the ones that differ.
		Adventurer.applyEquipmentChange(a, before, after);
		assertArrayEquals(new int[] { 4, 8, 2, 1 }, Adventurer.STAT_ANIMATION[1][0]);
		assertArrayEquals(new int[] { 4, 15, 2, 3 }, Adventurer.STAT_ANIMATION[1][1]);
		assertArrayEquals(new int[] { 0, 1, 0, 1 }, Adventurer.STAT_ANIMATION[1][2]);
	}

	@Test
	void anItemPleasesByItsWorthAndTheLikingForItsType() {
		// Two worked points: worth 60 with liking 5 scores 30, and worth 100 with liking 20 scores
		// 100.
		assertEquals(30, town.scoreItem(60, 5));
		assertEquals(100, town.scoreItem(100, 20));
	}

	@Test
	void gearPleasesByItsGainOverTheOldPieceAgainstMaxHpPlusItsGrade() {
		// A rise from 5 to 15 against max HP 20 with grade 2 scores 50 + 20, a drop from 15 to 5
		// with grade 1 scores 10, and a rise from 0 to 50 with grade 3 scores 100.
		assertEquals(50 + 20, town.scoreEquipment(5, 15, 20, 2));
		assertEquals(10, town.scoreEquipment(15, 5, 20, 1));
		assertEquals(100, town.scoreEquipment(0, 50, 20, 3));
	}

	@Test
	void theScoreDecidesTheReactionAndItsGains() {
		// The edges of the bands: 80 gives {2, 3} and its text, 79 gives {1, 2}, 20 gives {0, 1}
		// and 19 gives {0, 0}.
		assertEquals("大喜び!", town.getReactionText(80));
		assertArrayEquals(new int[] { 2, 3 }, town.toReaction(80));
		assertArrayEquals(new int[] { 1, 2 }, town.toReaction(79));
		assertArrayEquals(new int[] { 0, 1 }, town.toReaction(20));
		assertArrayEquals(new int[] { 0, 0 }, town.toReaction(19));
	}

	@Test
	void aGoodReactionRaisesEveryBaseStatAndOpensTheBonusScreen() {
		// Reaction 2 raises each base stat by 2 ({4, 3, 2, 1} to {6, 5, 4, 3}) and adds 3 effort;
		// the form's changedValue 18 is the new stat total. Reaction 0 returns no form yet still
		// adds its 1 effort, making 4.
		DialogForm f = town.createReactionForm(a, 2, 3);
		assertArrayEquals(new int[] { 6, 5, 4, 3 }, a.stats);
		assertEquals(3, a.effort);
		assertEquals(67, f.mode);
		assertEquals(10, f.subMode);
		assertEquals(18, f.changedValue);
		assertNull(town.createReactionForm(a, 0, 1));
		assertEquals(4, a.effort);
	}
}
