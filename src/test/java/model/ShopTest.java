/*
 * Checks shop buying and selling, item use on a facility Board, and facility levelling and unlocks
 * on a fresh newGame. Each test gets one Item priced 125 with 1 in reserve, 1 held and effects
 * {200, 10, 0}, listed in a Vector, and a Board with stats {300, 4, 3, 40} and a default Monster.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import core.GameState;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import world.Monster;
import world.Town;

/** The shop and the facility upgrades: buying, selling, using items, levels, unlocks. */
class ShopTest {
	GameState gs;
	Item item = new Item();
	Vector list = new Vector();
	Board board = new Board();
	Monster monster = new Monster();

	@BeforeEach
	void start() {
		GameState.setCurrent(new GameState());
		gs = GameState.current();
		gs.newGame();
		Town.create();
		item.price = 125;
		item.reserve = 1;
		item.count = 1;
		item.effects = new int[] { 200, 10, 0 };
		list.addElement(item);
		board.stats = new int[] { 300, 4, 3, 40 };
	}

	@Test
	void buyingSpendsThePriceAndMovesOneFromTheShopToTheTown() {
		long gold = gs.stats.longs[0];
		// Buying takes 125 from the gold in stats.longs[0], moves one from reserve to count, and
		// the item leaves the list.
		Town.buyItem(item, list);
		assertEquals(gold - 125, gs.stats.longs[0]);
		assertEquals(0, item.reserve);
		assertEquals(2, item.count);
		assertFalse(list.contains(item));
	}

	@Test
	void sellingEarnsHalfThePriceRoundedDown() {
		long gold = gs.stats.longs[0];
		// Half of 125 rounded down is 62; selling the one held item leaves count 0 and the item
		// leaves the list.
		Town.sellItem(item, list);
		assertEquals(gold + 62, gs.stats.longs[0]);
		assertEquals(0, item.count);
		assertFalse(list.contains(item));
	}

	@Test
	void anItemRaisesTheStatsUpToWhatTheLevelAllowsAndCountsAsExp() {
		// After useItem spends the item, apply raises stat 0 to 300 + 200 = 500 while stat 1 stops
		// at 8, the value in statTable[0][1], and exp gains the 125 price.
		Town.useItem(item, list);
		Board.apply(board, item, monster);
		assertEquals(0, item.count);
		assertEquals(500, board.getStat(0, monster));
		assertEquals(8, board.getStat(1, monster));
		assertEquals(4, Board.statTable[1][1]);
		assertEquals(8, Board.statTable[0][1]);
		assertEquals(125, board.exp);
	}

	@Test
	void aFacilityRisesWhileItsExpReachesTheNextLevelAndItsUpkeepWithIt() {
		// 2010 exp is spent as 500 and then 1500 on two level steps, leaving 10 at level 3 with
		// upkeep stat 3 at 120; a huge exp stops at level 5.
		board.exp = 500 + 1500 + 10;
		Board.apply(board, monster);
		assertEquals(3, board.level);
		assertEquals(10, board.exp);
		assertEquals(120, board.getStat(3, monster));
		board.exp = 1000000;
		Board.apply(board, monster);
		assertEquals(5, board.level);
	}

	@Test
	void theShopSellsFacilitiesFromTheirTownLevelUntilARewardUnlocksThem() {
		Board[] boards = gs.boards;
		// Every board is set to status 2 so only board 7 counts: with unlockLevel 1 it shows as
		// new only once townLevel reaches 1, and Board.unlock(7) takes it off.
		for (int i = 0; i < boards.length; i++)
			boards[i].status = 2;
		boards[7].status = 0;
		boards[7].unlockLevel = 1;
		assertFalse(gs.town.hasNewFacilities());
		gs.town.townLevel = 1;
		assertTrue(gs.town.hasNewFacilities());
		Board.unlock(7);
		assertFalse(gs.town.hasNewFacilities());
	}
}
