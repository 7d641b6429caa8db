package game;

import model.Accessory;
import model.Accessory2;
import model.Adventurer2;
import model.Board;
import model.Character;
import model.Condition;
import model.Item;
import model.Job;
import core.Monster;
import core.Rng;
import core.Town;
import java.util.Vector;
import kairo.android.util.Values;

/**
 * Dialog form whose prepare step fills items, choices or itemLists2 according to mode. It also
 * sets cursor fields such as mode2, columnIndex and cursorY2.
 */
public final class DialogForm extends BaseForm {

	public Vector items;

	public Vector choices;

	public Vector[] itemLists2;

	public Item selectedItem;

	public int columnIndex;

	public int cursorY2;

	private Town player;

	public int subMode;

	public int changedValue;

	public int mode2;

	public Adventurer2 character;

	public Monster entryList;

	public Board anchor;

	public Job resources;

	public boolean active;

	public int cost = 0;

	public int mode;

	// Builds the lists the current mode works on; returns false when the stage is aborted.
	private boolean prepare() {
		Vector list;
		int[] slot;
		int i;
		Adventurer2 adventurer;
		Job job;
		Item item;
		Character chara;
		Accessory2 accessory2;
		Accessory accessory;
		Accessory2[] accessories2;
		Board board;

		switch (mode) {
		case 48:
		case 49:
			// Level 5 or higher refuses modes 48 and 49 with message 48, so Condition.apply only
			// ever sees levels below 5.
			if (player.level >= 5) {
				BattleData.showMessage(48, null, null);
				return abortStage();
			}
			Condition.apply(player.level);
			break;
		case 50:
			list = new Vector();
			for (i = 0; i < BattleData.adventurers.length; i++) {
				adventurer = BattleData.adventurers[i];
				if (adventurer.status == 1) {
					list.addElement(adventurer);
				}
			}
			// shuffle the candidates
			for (i = 0; i < list.size(); i++) {
				adventurer = (Adventurer2) list.elementAt(i);
				int idx = Rng.nextInt(list.size());
				if (idx != i) {
					list.setElementAt(list.elementAt(idx), i);
					list.setElementAt(adventurer, idx);
				}
			}
			items = new Vector();
			for (i = 0; i < list.size(); i++) {
				adventurer = (Adventurer2) list.elementAt(i);
				// layout entry whose position column matches this index
				slot = null;
				// slotTable needs a row whose column 2 equals every index reached. Without one,
				// slot stays null and building the entry throws.
				for (int j = 0; j < slotTable.length; j++) {
					if (slotTable[j][2] == i) {
						slot = slotTable[j];
						break;
					}
				}
				// Each entry is {id, column 0 + 150, column 1, column 3, column 4} of the matching
				// layout row. For example, a row starting with 10 gives an x of 160.
				items.addElement(new int[] {
					adventurer.id,
					slot[0]+150,
					slot[1],
					slot[3],
					slot[4]
				});
				// Caps the entries at slotTable.length. With 3 candidates and 2 layout rows, only
				// the first 2 shuffled adventurers get entries.
				if (items.size() >= slotTable.length) {
					break;
				}
			}
			break;
		case 51:
			filterItems();
			if (items.size() == 0) {
				BattleData.showMessage(49, null, null);
				return abortStage();
			}
			if (!BattleData.isFlagSet(100)) {
				BattleData.showMessage(100, null, null);
			}
			columnIndex = 0;
			cursorY2 = 0;
			choices = new Vector();
			for (i = 0; i < BattleData.adventurers.length; i++) {
				adventurer = BattleData.adventurers[i];
				if (adventurer.status != 0) {
					choices.addElement(adventurer);
				}
			}
			if (choices.size() > 0) {
				// The two ids are drawn independently, so both can name the same adventurer. With
				// no active adventurers, both stay 0.
				i = Rng.nextInt(choices.size());
				columnIndex = ((Adventurer2) choices.elementAt(i)).id;
				i = Rng.nextInt(choices.size());
				cursorY2 = ((Adventurer2) choices.elementAt(i)).id;
			}
			break;
		case 54:
			items = new Vector();
			for (i = 0; i < BattleData.adventurers.length; i++) {
				adventurer = BattleData.adventurers[i];
				if (adventurer.status != 0) {
					items.addElement(adventurer);
				}
			}
			break;
		case 59:
			items = new Vector();
			// subMode is used directly as an adventurers index here.
			items.addElement(BattleData.adventurers[subMode]);
			break;
		case 60:
			if (!BattleData.isFlagSet(111)) {
				BattleData.showMessage(111, null, null);
			}
			// State is reapplied from the game flags only while cost is 0.
			if (cost == 0) {
				applyState(data.GameState.flags[0], data.GameState.flags[2]);
			}
			if (character != null) {
				character.update();
			}
			break;
		case 61:
			adventurer = character;
			items = new Vector();
			for (i = 0; i < BattleData.jobs.length; i++) {
				job = BattleData.jobs[i];
				if (job.status == 0) {
				  continue;
				}
				// A jobType of -1 makes the job open to every class. Otherwise it must match the
				// adventurer's classId.
				if (job.jobType == -1 || job.jobType == adventurer.classId) {
					items.addElement(job);
				}
			}
			if (items.size() == 0) {
				show(createWithTitle("職業がありません"));
				return abortStage();
			}
			// Exchange sort by ascending order: after pass i, position i holds the smallest
			// remaining key. Equal keys are never swapped.
			for (i = 0; i < items.size()-1; i++) {
				for (int j = items.size()-1; j > i; j--) {
					Job obj = (Job) items.elementAt(i);
					Job klass = (Job) items.elementAt(j);
					if (klass.order < obj.order) {
						items.setElementAt(klass, i);
						items.setElementAt(obj, j);
					}
				}
			}
			break;
		case 62:
			adventurer = character;
			items = new Vector();
			for (i = 0; i < BattleData.jobs.length; i++) {
				job = BattleData.jobs[i];
				if (job.status == 0) {
				  continue;
				}
				if (job.jobType == -1 || job.jobType == adventurer.classId) {
					items.addElement(job);
				}
			}
			if (items.size() == 0) {
				show(createWithTitle("職業がありません"));
				return abortStage();
			}
			for (i = 0; i < items.size()-1; i++) {
				for (int j = items.size()-1; j > i; j--) {
					Job obj = (Job) items.elementAt(i);
					Job klass = (Job) items.elementAt(j);
					if (klass.order < obj.order) {
						items.setElementAt(klass, i);
						items.setElementAt(obj, j);
					}
				}
			}
			// indexOf gives -1 when resources is not among the listed jobs. The assignment below
			// runs either way.
			mode2 = items.indexOf(resources);
			Adventurer2.assignJob(adventurer, resources);
			break;
		case 63:
			Town.widthsB = Values.convert(Town.heightEnds[Rng.nextInt(Town.heightEnds.length)]);
			break;
		case 64:
			if (!BattleData.isFlagSet(99)) {
				BattleData.showMessage(99, null, null);
			}
			// Lists 0 to 3 hold characters, type-2 accessories2, other accessories2 and
			// accessories. List 4 holds items in stock and keeps table order, since only lists 0
			// to 3 are sorted.
			itemLists2 = new Vector[5];
			for (i = 0; i < itemLists2.length; i++) {
				itemLists2[i] = new Vector();
				if (i == 4) {
					for (int j = 0; j < BattleData.items.length; j++) {
						item = BattleData.items[j];
						if (item.stock > 0) {
							itemLists2[i].addElement(item);
						}
					}
				} else if (i == 0) {
					for (int j = 0; j < BattleData.characters.length; j++) {
						chara = BattleData.characters[j];
						if (chara.status != 0) {
							itemLists2[i].addElement(chara);
						}
					}
				} else if (i == 1) {
					for (int j = 0; j < BattleData.accessories2.length; j++) {
						accessory2 = BattleData.accessories2[j];
						if (accessory2.status != 0 && accessory2.type == 2) {
							itemLists2[i].addElement(accessory2);
						}
					}
				} else if (i == 2) {
					for (int j = 0; j < BattleData.accessories2.length; j++) {
						accessory2 = BattleData.accessories2[j];
						if (accessory2.status != 0 && accessory2.type != 2) {
							itemLists2[i].addElement(accessory2);
						}
					}
				} else if (i == 3) {
					for (int j = 0; j < BattleData.accessories.length; j++) {
						accessory = BattleData.accessories[j];
						if (accessory.status != 0) {
							itemLists2[i].addElement(accessory);
						}
					}
				}
			}
			for (i = 0; i < itemLists2[0].size()-1; i++) {
				for (int j = itemLists2[0].size()-1; j > i; j--) {
					Character obj = (Character) itemLists2[0].elementAt(i);
					Character klass = (Character) itemLists2[0].elementAt(j);
					if (klass.sortKey < obj.sortKey) {
						itemLists2[0].setElementAt(klass, i);
						itemLists2[0].setElementAt(obj, j);
					}
				}
			}
			for (i = 0; i < itemLists2[1].size()-1; i++) {
				for (int j = itemLists2[1].size()-1; j > i; j--) {
					Accessory2 obj = (Accessory2) itemLists2[1].elementAt(i);
					Accessory2 klass = (Accessory2) itemLists2[1].elementAt(j);
					if (klass.sortKey < obj.sortKey) {
						itemLists2[1].setElementAt(klass, i);
						itemLists2[1].setElementAt(obj, j);
					}
				}
			}
			for (i = 0; i < itemLists2[2].size()-1; i++) {
				for (int j = itemLists2[2].size()-1; j > i; j--) {
					Accessory2 obj = (Accessory2) itemLists2[2].elementAt(i);
					Accessory2 klass = (Accessory2) itemLists2[2].elementAt(j);
					if (klass.sortKey < obj.sortKey) {
						itemLists2[2].setElementAt(klass, i);
						itemLists2[2].setElementAt(obj, j);
					}
				}
			}
			for (i = 0; i < itemLists2[3].size()-1; i++) {
				for (int j = itemLists2[3].size()-1; j > i; j--) {
					Accessory obj = (Accessory) itemLists2[3].elementAt(i);
					Accessory klass = (Accessory) itemLists2[3].elementAt(j);
					if (klass.sortKey < obj.sortKey) {
						itemLists2[3].setElementAt(klass, i);
						itemLists2[3].setElementAt(obj, j);
					}
				}
			}
			break;
		case 71:
			items = new Vector();
			adventurer = character;
			chara = adventurer.getCharacter();
			accessories2 = adventurer.getAccessories();
			accessory = adventurer.getAccessory();
			// Entries are {slot kind, id}, with kind 0 for the character, 1 and 2 for the two
			// accessories2 slots, and 3 for the accessory. Empty slots add nothing.
			if (chara != null) {
				items.addElement(new int[] {
					0,
					chara.id
				});
			}
			if (accessories2[0] != null) {
				items.addElement(new int[] {
					1,
					accessories2[0].id
				});
			}
			if (accessories2[1] != null) {
				items.addElement(new int[] {
					2,
					accessories2[1].id
				});
			}
			if (accessory != null) {
				items.addElement(new int[] {
					3,
					accessory.id
				});
			}
			// mode2 moves to the entry whose kind equals subMode. If that slot is empty, mode2
			// keeps its previous value.
			for (i = 0; i < items.size(); i++) {
				if (((int[]) items.elementAt(i))[0] != subMode) {
					continue;
				}
				mode2 = i;
				break;
			}
			return true;
		case 72:
		case 73:
			// Entries are {subMode, table index}, not ids. Mode 72 lists every owned accessories2
			// for subMode 1 and 2. Mode 73 gives type 2 to subMode 1 and the rest to subMode 2.
			items = new Vector();
			if (subMode == 0) {
				for (i = 0; i < BattleData.characters.length; i++) {
					if (BattleData.characters[i].status != 0) {
						items.addElement(new int[] {
							subMode,
							i
						});
					}
				}
			} else if (subMode == 1 || subMode == 2) {
				if (mode == 72) {
					for (i = 0; i < BattleData.accessories2.length; i++) {
						if (BattleData.accessories2[i].status != 0) {
							items.addElement(new int[] {
								subMode,
								i
							});
						}
					}
				} else {
					for (i = 0; i < BattleData.accessories2.length; i++) {
						accessory2 = BattleData.accessories2[i];
						if (accessory2.status != 0) {
							if (subMode == 1) {
								if (accessory2.type == 2) {
									items.addElement(new int[] {
										subMode,
										i
									});
								}
							} else {
								if (accessory2.type != 2) {
									items.addElement(new int[] {
										subMode,
										i
									});
								}
							}
						}
					}
				}
			} else {
				// Only subMode 3 reads the accessories table. A subMode above 3 leaves the list
				// empty.
				if (subMode != 3) {
				} else {
					for (i = 0; i < BattleData.accessories.length; i++) {
						if (BattleData.accessories[i].status != 0) {
							items.addElement(new int[] {
								subMode,
								i
							});
						}
					}
				}
			}
			if (subMode == 0) {
				for (i = 0; i < items.size()-1; i++) {
					for (int j = items.size()-1; j > i; j--) {
						slot = (int[]) items.elementAt(i);
						int[] info = (int[]) items.elementAt(j);
						int value_ = BattleData.characters[slot[1]].sortKey;
						int worth = BattleData.characters[info[1]].sortKey;
						if (worth < value_) {
							items.setElementAt(info, i);
							items.setElementAt(slot, j);
						}
					}
				}
			} else if (subMode == 1 || subMode == 2) {
				for (i = 0; i < items.size()-1; i++) {
					for (int j = items.size()-1; j > i; j--) {
						slot = (int[]) items.elementAt(i);
						int[] info = (int[]) items.elementAt(j);
						int value_ = BattleData.accessories2[slot[1]].sortKey;
						int worth = BattleData.accessories2[info[1]].sortKey;
						if (worth < value_) {
							items.setElementAt(info, i);
							items.setElementAt(slot, j);
						}
					}
				}
			} else if (subMode == 3) {
				for (i = 0; i < items.size()-1; i++) {
					for (int j = items.size()-1; j > i; j--) {
						slot = (int[]) items.elementAt(i);
						int[] info = (int[]) items.elementAt(j);
						int value_ = BattleData.accessories[slot[1]].sortKey;
						int worth = BattleData.accessories[info[1]].sortKey;
						if (worth < value_) {
							items.setElementAt(info, i);
							items.setElementAt(slot, j);
						}
					}
				}
			}
			// cursor on the entry holding the current value, first entry otherwise
			mode2 = 0;
			for (int j = 0; j < items.size(); j++) {
				// The comparison is against the table index in column 1, so changedValue must be
				// an index into the table chosen by subMode.
				if (((int[]) items.elementAt(j))[1] == changedValue) {
					mode2 = j;
					break;
				}
			}
			return true;
		case 74:
			items = new Vector();
			board = anchor;
			// Types 1, 4 and 5 list characters, accessories2 and accessories. Type 6 collects
			// through Board. Any other type leaves items empty without aborting.
			if (board.type == 1 || board.type == 4 || board.type == 5) {
				if (board.type == 1) {
					for (i = 0; i < BattleData.characters.length; i++) {
						if (BattleData.characters[i].status != 0) {
							items.addElement(BattleData.characters[i]);
						}
					}
				} else if (board.type == 4) {
					for (i = 0; i < BattleData.accessories2.length; i++) {
						if (BattleData.accessories2[i].status != 0) {
							items.addElement(BattleData.accessories2[i]);
						}
					}
				} else if (board.type == 5) {
					for (i = 0; i < BattleData.accessories.length; i++) {
						if (BattleData.accessories[i].status != 0) {
							items.addElement(BattleData.accessories[i]);
						}
					}
				}
			} else if (board.type == 6) {
				Board.collect(items);
			}
			// When entryList is null, choices keeps whatever an earlier mode left in it.
			if (entryList != null) {
				choices = new Vector();
				for (i = 0; i < entryList.entries.size(); i++) {
					slot = (int[]) entryList.entries.elementAt(i);
					choices.addElement(slot);
				}
			}
			break;
		case 75:
			items = new Vector();
			for (i = 0; i < BattleData.items.length; i++) {
				item = BattleData.items[i];
				if (item.stock > 0) {
					items.addElement(item);
				}
			}
			if (items.size() == 0) {
				BattleData.showMessage(15, null, null);
				return abortStage();
			}
			break;
		case 76:
			Board.apply(anchor, selectedItem, entryList);
			break;
		case 79:
			items = new Vector();
			// subMode uses the same numbering as board types: 1, 4 and 5. Any other value yields
			// an empty, unsorted list.
			if (subMode == 1) {
				for (i = 0; i < BattleData.characters.length; i++) {
					if (BattleData.characters[i].status != 0) {
						items.addElement(BattleData.characters[i]);
					}
				}
			} else if (subMode == 4) {
				for (i = 0; i < BattleData.accessories2.length; i++) {
					if (BattleData.accessories2[i].status != 0) {
						items.addElement(BattleData.accessories2[i]);
					}
				}
			} else if (subMode == 5) {
				for (i = 0; i < BattleData.accessories.length; i++) {
					if (BattleData.accessories[i].status != 0) {
						items.addElement(BattleData.accessories[i]);
					}
				}
			}
			if (subMode == 1) {
				for (i = 0; i < items.size()-1; i++) {
					for (int j = items.size()-1; j > i; j--) {
						Character obj = (Character) items.elementAt(i);
						Character klass = (Character) items.elementAt(j);
						if (klass.sortKey < obj.sortKey) {
							items.setElementAt(klass, i);
							items.setElementAt(obj, j);
						}
					}
				}
			} else if (subMode == 4) {
				for (i = 0; i < items.size()-1; i++) {
					for (int j = items.size()-1; j > i; j--) {
						Accessory2 obj = (Accessory2) items.elementAt(i);
						Accessory2 klass = (Accessory2) items.elementAt(j);
						if (klass.sortKey < obj.sortKey) {
							items.setElementAt(klass, i);
							items.setElementAt(obj, j);
						}
					}
				}
			} else if (subMode == 5) {
				for (i = 0; i < items.size()-1; i++) {
					for (int j = items.size()-1; j > i; j--) {
						Accessory obj = (Accessory) items.elementAt(i);
						Accessory klass = (Accessory) items.elementAt(j);
						if (klass.sortKey < obj.sortKey) {
							items.setElementAt(klass, i);
							items.setElementAt(obj, j);
						}
					}
				}
			}
			break;
		case 80:
			items = new Vector();
			Board.collect(items);
			if (items.size() == 0) {
				BattleData.showMessage(16, null, null);
				return abortStage();
			}
			break;
		case 81:
			Board.apply(anchor, entryList);
			break;
		case 82:
			items = new Vector();
			if (subMode == 0) {
				for (i = 0; i < BattleData.adventurers.length; i++) {
					adventurer = BattleData.adventurers[i];
					if (adventurer.status != 0) {
						// getRelic must not return null for an active adventurer. The cap is
						// checked after each active one, so at most 3 are listed.
						if (adventurer.getRelic().kind == 1) {
							items.addElement(adventurer);
						}
						if (items.size() >= 3) {
							break;
						}
					}
				}
				// Falls back to the first adventurer whatever its status. That means the abort
				// below is reached only for a subMode other than 0 and 1.
				if (items.size() == 0) {
					items.addElement(BattleData.adventurers[0]);
				}
			} else if (subMode == 1) {
				for (i = 0; i < BattleData.adventurers.length; i++) {
					adventurer = BattleData.adventurers[i];
					if (adventurer.status != 0) {
						if (adventurer.getRelic().kind == 0) {
							items.addElement(adventurer);
						}
						if (items.size() >= 3) {
							break;
						}
					}
				}
				if (items.size() == 0) {
					items.addElement(BattleData.adventurers[0]);
				}
			}
			if (items.size() == 0) {
				return abortStage();
			}
			break;
		case 84:
			items = new Vector();
			if (subMode == 0) {
				for (i = 0; i < BattleData.items.length; i++) {
					item = BattleData.items[i];
					if (item.reserve > 0) {
						items.addElement(item);
					}
				}
			} else if (subMode == 1) {
				for (i = 0; i < BattleData.items.length; i++) {
					item = BattleData.items[i];
					if (item.stock > 0) {
						items.addElement(item);
					}
				}
			}
			// A subMode other than 0 and 1 aborts with no message. showQuestion runs only when the
			// list is non-empty.
			if (items.size() == 0) {
				if (subMode == 0) {
					BattleData.showMessage(13, null, null);
				} else if (subMode == 1) {
					BattleData.showMessage(15, null, null);
				}
				return abortStage();
			}
			showQuestion(subMode);
			break;
		case 85:
			items = new Vector();
			for (i = 0; i < BattleData.boards.length; i++) {
				board = BattleData.boards[i];
				if (board.status != 2) {
					// A board is listed only if its status is not 2 and its unlock level is
					// neither -1 nor above the player level. At level 3, a board unlocking at 3 is
					// shown and one at 4 is skipped.
					if (board.unlockLevel == -1 || board.unlockLevel > player.level) {
					  continue;
					}
					items.addElement(board);
				}
			}
			if (items.size() == 0) {
				BattleData.showMessage(13, null, null);
				return abortStage();
			}
			break;
		case 87:
			items = new Vector();
			for (i = 0; i < BattleData.adventurers.length; i++) {
				adventurer = BattleData.adventurers[i];
				if (adventurer.status != 0) {
					items.addElement(adventurer);
				}
			}
			// The turn count advances and refresh runs before sorting, so the sort reads rank
			// values after refresh.
			player.turns++;
			Adventurer2.refresh();
			// highest rank first
			for (i = 0; i < items.size()-1; i++) {
				for (int j = items.size()-1; j > i; j--) {
					Adventurer2 obj = (Adventurer2) items.elementAt(i);
					Adventurer2 klass = (Adventurer2) items.elementAt(j);
					if (klass.rank > obj.rank) {
						items.setElementAt(klass, i);
						items.setElementAt(obj, j);
					}
				}
			}
			active = false;
			break;
		case 90:
			items = new Vector();
			for (i = 0; i < BattleData.adventurers.length; i++) {
				adventurer = BattleData.adventurers[i];
				// Only active adventurers with flags[2] equal to 1 are listed. An empty list does
				// not abort.
				if (adventurer.status != 0 && adventurer.flags[2] == 1) {
					items.addElement(adventurer);
				}
			}
			break;
		case 100:
			Town.reset();
			break;
		default:
			break;
		}
		// Every mode not aborted above, including unknown ones, reports success.
		return true;
	}
}
