package game;

import core.App;
import data.Accessory;
import data.Accessory2;
import data.Adventurer2;
import data.Character;
import data.Item;
import data.Job;
import fx.Screen;
import java.util.Vector;
import kairo.android.sys.Config;
import kairo.android.text.Lang;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import world.BattleUnit;
import world.Rng;
import world.Town;

/**
 * Form that draws the dialog screens picked by mode: 63 job change, 64 selection list, 65 present
 * comparison, 66 present animation, 67 bonus, 68 equip change, 69 item boost, 70 job master, 71 to
 * 73 equipment info, anything else the detail view.
 */
public final class DialogForm extends BaseForm {
	public int mode;

	public int mode2;

	public int frame;

	public int tick;

	private Town player;

	public BattleUnit creature;

	public Job resources;

	public Vector items;

	public String caption;

	public int cursor2;

	public int count;

	private int scrollOffset;

	public Vector[] itemLists2;

	public int subMode;

	public int changedValue;

	public boolean active;

	public Adventurer2 character;

	public Item selectedItem;

	public Character palette;

	public Accessory2 armor;

	public Accessory accessory;

	// プレゼント演出の区切りフレーム
	public static final int[] heightsA = new int[] { 10, 40, 75 };

	/**
	 * With heightsA ending at 75 this is {75, 85, 85 + last rowHeights}: the message ends, result
	 * part 0 runs for 10 frames, then result part 1 begins.
	 */
	public static final int[] heightEnds = new int[] {
			heightsA[heightsA.length - 1],
			heightsA[heightsA.length - 1] + 10,
			heightsA[heightsA.length - 1] + 10
					+ rowHeights[rowHeights.length - 1], };

	protected static final String[] labels = new String[] { "画面", "ｽﾋﾟｰﾄﾞ",
			"BGM", "効果音", "画面回転" };

	// 色
	public static final int colorBrown = Graphics.rgb(92, 51, 31);

	public static final int colorBlue = Graphics.rgb(0, 100, 255);

	// 転職演出の区切りフレーム
	public static final int[] heightsB = new int[] { 26, 30, 80, 84, 110 };

	/**
	 * With heightsB ending at 110 this is {110, 120, 120 + last rowHeights}, in the same pattern
	 * as heightEnds.
	 */
	public static final int[] heightEndsB = new int[] {
			heightsB[heightsB.length - 1], heightsB[heightsB.length - 1] + 10,
			heightsB[heightsB.length - 1] + 10
					+ rowHeights[rowHeights.length - 1], };

	/**
	 * Draws one frame of the current mode; frame and tick are the animation counters that the
	 * staged effects below are timed against.
	 */
	private void drawMode(Graphics g) {
		Font font = g.getFont();
		if (mode == 63) {
			app.drawTitle(g, 222, 170, "職業変更");
			app.drawFrame(g, 15, 139, 224, 202);
			Adventurer2 f = character;
			Job r3 = f.job();
			Job r5 = resources;
			g.drawImage(app.frames.images[13], 30.0F, 67.0F);
			App.drawFrameSprite(g, 120, 139,
					app.sprites.frameB[77], app.sprites.frameA[89], 0);
			// The look switches from the old job to the new one halfway through the text phase, at
			// frame 55.
			if (frame < heightEndsB[0] / 2) {
				Town.prepareCharacter(4, r3.statsFor(f), 0, 2, frame);
			} else {
				Town.prepareCharacter(4, r5.statsFor(f), 0, 2, frame);
			}
			Town.drawCharacter(g, 120, 139, -1, 0);
			int f2 = -1;
			// Overlay timing from heightsB: none before 26, frame 1 for 26 to 29, frame 2 for 30
			// to 79, frame 1 again for 80 to 83, and none from 84 on.
			if (frame >= heightsB[0]) {
				if (frame < heightsB[1]) {
					f2 = 1;
				} else if (frame < heightsB[2]) {
					// From frame 40 to 69 the overlay alternates between frames 3 and 4 every 6
					// frames; f4 % 12 / 6 is 0 or 1.
					int f4 = frame - (heightsB[1] + 10);
					if (0 <= f4 && frame < heightsB[2] - 10) {
						f2 = f4 % 12 / 6 + 3;
					} else {
						f2 = 2;
					}
				} else if (frame < heightsB[3]) {
					f2 = 1;
				}
			}
			if (f2 != -1) {
				App.drawFrameSprite(g, 120, 139,
						app.sprites.frameB[77], app.sprites.frameA[89], f2);
			}
			if (frame >= heightEndsB[0]) {
				app.drawIconAt(g, Town.iconId, 120, 92);
			}

			// Phases in order: message text until 110, result part 0 until 120, then result part
			// 1; each part gets a frame count that starts at 0.
			if (frame < heightEndsB[0]) {
				g.setColor(colorBrown);
				// The two lines swap for non-Japanese text so that the localized verb comes first.
				if (Lang.isJapanese()) {
					g.drawString(format("<0>に", r5.name),
							120.0F, 166.0F, 2);
					g.drawString(Lang.localize("転職します"), 120.0F, 186.0F, 2);
				} else {
					g.drawString(Lang.localize("転職します"), 120.0F, 166.0F, 2);
					g.drawString(format("<0>に",
							r5.name), 120.0F, 186.0F, 2);
				}
			} else if (frame < heightEndsB[1]) {
				player.drawResult(g, 0, frame - heightEndsB[0], character);
			} else {
				player.drawResult(g, 1, frame - heightEndsB[1], character);
			}

			Screen.update(Config.get(2));

		} else if (mode == 64) {
			Town.drawSelection(g, cursor2, mode2, character, itemLists2,
					scrollOffset, this);

		} else if (mode == 65) {
			app.drawTitle(g, 220, 136, "プレゼント");
			app.drawFrame(g, 17, 90, 219, 168);
			// subMode picks the slot: 0 weapon, 1 and 2 the two sub-equipment slots, 3 accessory;
			// changedValue indexes the matching app table for the new item.
			int idx = subMode;
			Adventurer2 f = character;
			Character oldWeapon = f.weapon();
			Accessory2[] oldSubs = f.subEquipment();
			Accessory oldArmor = f.accessory();

			g.setColor(colorBrown);
			g.drawString("プレゼントで装備変更", 120.0F, 85.0F, 2);
			String s = "装備なし";
			int type = 0;
			int[] stats = null;
			int index = -1;

			String s2 = "";
			int type2 = 0;
			int[] elementAt = null;
			int index2 = -1;

			if (idx == 0) {
				if (oldWeapon != null) {
					s = oldWeapon.name;
					type = 2;
					index = oldWeapon.level;
					stats = oldWeapon.slots;
				}

				Character w = app.characters[changedValue];
				s2 = w.name;
				type2 = 2;
				index2 = w.level;
				elementAt = w.slots;

			} else if (idx == 1) {
				if (oldSubs[0] != null) {
					s = oldSubs[0].name;
					type = 3;
					index = oldSubs[0].level;
					stats = oldSubs[0].stats;
				}

				Accessory2 w = app.accessories2[changedValue];
				s2 = w.name;
				type2 = 3;
				index2 = w.level;
				elementAt = w.stats;

			} else if (idx == 2) {
				if (oldSubs[1] != null) {
					s = oldSubs[1].name;
					type = 3;
					index = oldSubs[1].level;
					stats = oldSubs[1].stats;
				}

				Accessory2 w = app.accessories2[changedValue];
				s2 = w.name;
				type2 = 3;
				index2 = w.level;
				elementAt = w.stats;

			} else if (idx == 3) {
				if (oldArmor != null) {
					s = oldArmor.name;
					type = 4;
					index = oldArmor.level;
					stats = oldArmor.stats;
				}

				Accessory w = app.accessories[changedValue];
				s2 = w.name;
				type2 = 4;
				index2 = w.level;
				elementAt = w.stats;
			}

			applyFontSize(g, 10);
			int dy = Lang.isAltFont() ? 1 : 0;
			// Each label is centred on x 65 (current) or x 169 (new); the extra 20 px is the icon
			// in front of the text.
			int width1 = font.stringWidth(s) + 20;
			int x1 = 65 - width1 / 2;
			// index stays -1 when the slot is empty, so the placeholder icon is shown beside
			// "装備なし".
			if (index == -1) {
				drawIcon(g, x1, 108, 5, 7);
				g.setColor(colorBrown);
				g.drawText(s, x1 + 20,
						dy + 111);
			} else {
				drawIcon(g, x1, 108,
						type, index);
				g.setColor(colorBrown);
				g.drawText(s, x1 + 20,
						dy + 111);
			}
			int width2 = font.stringWidth(s2) + 20;
			int x2 = 169 - width2 / 2;
			if (index2 == -1) {
				drawIcon(g, x2, 108, 5, 7);
			} else {
				drawIcon(g, x2, 108,
						type2, index2);
				g.setColor(colorBrown);
				g.drawText(s2, x2 + 20,
						dy + 111);
			}
			drawTitleBar(g);

			// Weapons compare stat rows 1 and 3; every other slot compares rows 0 and 2.
			int[][] src = new int[][] { new int[] { 1, 3 }, new int[] { 0, 2 }, };
			for (int i = 0; i < 2; i++) {
				int dy2 = 137 + i * 20;
				int type3 = 0;
				if (idx == 0) {
					type3 = src[0][i];
				} else {
					type3 = src[1][i];
				}
				drawIcon(g, 34, dy2, 8, type3);
				drawIcon(g, 138, dy2, 8, type3);

				int a0 = 0;
				if (stats != null) {
					a0 = stats[type3];
				}
				app.drawGauge(g, 15, a0, 96, dy2 + 3, 0, 4);
				if (elementAt != null) {
					// The new gauge's colour shows the change from the current value: 12 if it
					// rises, 19 if it falls, 15 if unchanged.
					int b0 = 15;
					if (a0 < elementAt[type3]) {
						b0 = 12;
					} else if (a0 > elementAt[type3]) {
						b0 = 19;
					}
					app.drawGauge(g, b0, elementAt[type3], 200, dy2 + 3, 0, 4);
				}
			}

			// Cycles 0, 1, 2 every 16 frames (48-frame period) to light one of the three arrow
			// dots in turn.
			int f2 = frame % 48 / 16;
			for (int i = 0; i < 3; i++) {
				int dx = 109 + i * 7;
				if (f2 == i) {
					app.sprites.frameB[3].draw(g, dx, 153.0F, app.sprites.frameA, 3);
				} else {
					app.sprites.frameB[3].draw(g, dx, 153.0F, app.sprites.frameA, 1);
				}
			}
			drawCenteredTitle(g, "プレゼントする", 181, true, true);

		} else if (mode == 66) {
			app.drawTitle(g, 222, 170, "プレゼント");
			app.drawFrame(g, 15, 139, 224, 202);
			g.drawImage(app.frames.images[13], 30.0F, 67.0F);
			// Only when mode2 is 0: the giver uses sprite frame 3 during frames 10 to 19, and the
			// character takes pose 10 during frames 25 to 34.
			drawSprite(g, 134, 139, 2, mode2 == 0 ? frame >= heightsA[0]
					&& frame < heightsA[0] + 10 ? 3 : 0 : 0, 1, frame);
			Adventurer2 f11 = character;
			Town.prepareCharacter(mode2 == 0 ? frame >= heightsA[0] + 15
					&& frame < heightsA[0] + 15 + 10 ? 10 : 0 : 0, f11.job()
					.statsFor(f11), 0, 1, frame);
			Town.drawCharacter(g, 106, 139, -1, 0);
			// Recovery items play their effect for 40 frames from frame 75 (75 to 114), then show
			// the HP message.
			if (selectedItem != null && selectedItem.hpRecovery > 0) {
				if (frame >= heightEnds[0]
						&& frame < heightEnds[0] + 40) {
					BattleUnit u = null;
					// Looks up the battle unit with the same character id; u stays null if there
					// is none.
					for (int i = 0; i < app.battleUnits.size(); i++) {
						BattleUnit t = (BattleUnit) app.battleUnits
								.elementAt(i);
						Adventurer2 f12 = t.character();
						if (f12.id == f11.id) {
							u = t;
							break;
						}
					}
					Town.drawItemEffect(g, 106, 139,
							selectedItem, u, true, frame);
				} else {
					if (frame >= heightEnds[0] + 40) {
						app.drawMessage(g, "HP回復!", 108, 90);
					}
				}
			} else {
				if (frame >= heightEnds[0]) {
					if (selectedItem != null
							&& selectedItem.type == 9) {
						app.drawMessage(g, format("<0>習得",
								Lang.localize(Item.skillNames[selectedItem.nameIndex])),
								108, 90);
					} else {
						app.drawMessage(g, caption, 108, 90);
					}
				}
			}
			// f4 counts from frame 13: for 20 frames the giver slides from x 126 to 114 while
			// doing a 6 px hop, then stays at 114.
			int f4 = frame - (heightsA[0] + 3);
			int b9 = -1;
			int b0 = -1;
			if (f4 < 0) {
				b9 = 126;
				b0 = 137;
			} else if (f4 < 20) {
				b9 = Rng.interpolate(f4, 0, 20,
						126, 114, true);
				b0 = 137 - (int) Rng.jumpHeight(6.0F, 20, f4);
			} else {
				b9 = 114;
				b0 = 137;
			}
			int b1 = frame >= heightsA[1] + 5 ? 1 : 0;
			App.drawFrameSprite(g, b9, b0,
					app.sprites.frameB[73], app.sprites.frameA[82], b1);
			// The gift rises from y 117 to 92 over frames 45 to 60 and stays visible until frame
			// 75.
			if (frame >= heightsA[1] + 5
					&& frame < heightEnds[0]) {
				int b2 = Rng.interpolate(frame,
						heightsA[1] + 5, heightsA[1] + 20, 117, 92, true);
				if (selectedItem != null) {
					drawIcon(g, 106, b2, 1,
							selectedItem.icon);
				}
				if (palette != null) {
					drawIcon(g, 105, b2, 2, palette.level);
				}
				if (armor != null) {
					drawIcon(g, 105, b2, 3, armor.level);
				}
				if (accessory != null) {
					drawIcon(g, 105, b2, 4, accessory.level);
				}
				// The sparkle shows frames 0 to 2 for three frames each, covering frames 45 to 53.
				int b3 = (frame - (heightsA[1] + 5)) / 3;
				if (b3 <= 2) {
					App.drawFrameSprite(g, 114, b2,
							app.icons.frameB[6], app.icons.frameA[6], b3);
				}
				// The sound plays only on the exact frame 45, so once per pass.
				if (frame == heightsA[1] + 5) {
					app.playSound(8);
				}
			}
			// All four names are drawn at the same spot, so if more than one is set they overlap.
			if (frame < heightEnds[0]) {
				g.setColor(colorBrown);
				if (selectedItem != null) {
					g.drawString(format("<0>を",
							selectedItem.name), 120.0F, 166.0F, 2);
				}
				if (palette != null) {
					g.drawString(format("<0>を", palette.name), 120.0F, 166.0F, 2);
				}
				if (armor != null) {
					g.drawString(format("<0>を", armor.name), 120.0F, 166.0F, 2);
				}
				if (accessory != null) {
					g.drawString(format("<0>を",
							accessory.name), 120.0F, 166.0F, 2);
				}
				if (Lang.isJapanese()) {
					g.drawString("プレゼント", 120.0F, 186.0F, 2);
				} else {
					g.drawString(Lang.localize("given as a present!")
							, 120.0F, 186.0F, 2);
				}
			} else if (frame < heightEnds[1]) {
				player.drawResult(g, 0, frame - heightEnds[0],
						character);
			} else {
				player.drawResult(g, 1, frame - heightEnds[1],
						character);
			}
			if (frame >= heightEnds[0]) {
				// Slot 0 faces direction 1, slot 1 direction 0, the others direction 2; slots 1
				// and 2 also bob up 1 px every 4 frames.
				int col = Town.slotOf(count);
				int dir = col == 0 ? 1 : col == 1 ? 0 : 2;
				int y = col == 1 || col == 2 ? frame % 8 / 4 * -1 : 0;
				App.drawFrameSprite(g, 63, 157 + y,
						app.sprites.frameB[29], app.sprites.frameA[11], dir);
			}

			Screen.update(Config.get(2));
		} else if (mode == 67) {
			app.drawTitle(g, 220, 168, "がんばりボーナス");
			app.drawFrame(g, 17, 74, 219, 184);
			Adventurer2 f = character;
			drawBadgeBase(g, 30, 67);
			drawBadge(g, 30, 68, f.job().statsFor(f));
			g.setColor(colorBrown);
			g.drawText(format("<0>の能力アップ", f.name()), 50.0F, 70.0F);
			Town.drawStats(g, frame, 0);

			g.setColor(colorBrown);
			if (Lang.isJapanese()) {
				g.drawText("基礎能力", 33.0F, 199.0F);
			} else {
				applyFontSize(g, 9);
				g.drawText("基礎能力", 27.0F, 200.0F);
				drawTitleBar(g);

			}
			g.setColor(colorBrown);
			// The gauge shows the value rounded down to a multiple of 10 plus 100; for example, 37
			// shows as 130. subMode holds the old value and changedValue the new one.
			app.drawGauge(g, 12, (subMode / 10) * 10 + 100, 126, 200, 0, 4);
			App.drawFrameSprite(g, 127, 200,
					app.sprites.frameB[76], app.sprites.frameA[85], 0);
			g.setColor(colorBrown);
			g.drawText("→", 149.0F, 199.0F);

			g.setColor(colorBrown);
			app.drawGauge(g, 12, (changedValue / 10) * 10 + 100, 190,
					200, 0, 4);
			App.drawFrameSprite(g, 191, 200,
					app.sprites.frameB[76], app.sprites.frameA[85], 0);
			Screen.update(Config.get(2));
		} else if (mode == 68) {
			app.drawTitle(g, 220, 168, "装備変更");
			app.drawFrame(g, 17, 74, 219, 184);
			int level = 0;
			int iconType = 0;
			String name = "";
			int idx = changedValue;
			if (subMode == 0) {
				Character w = app.characters[idx];
				level = w.level;
				iconType = 10;
				name = w.name;
			} else if (subMode == 1) {
				Accessory2 w = app.accessories2[idx];
				level = w.level;
				iconType = 11;
				name = w.name;
			} else if (subMode == 2) {
				Accessory2 w = app.accessories2[idx];
				level = w.level;
				iconType = 11;
				name = w.name;
			} else if (subMode == 3) {
				Accessory w = app.accessories[idx];
				level = w.level;
				iconType = 12;
				name = w.name;
			}
			if (Lang.isJapanese()) {
				// The Japanese layout reserves a fixed 36 px for "を装備"; the other branch measures
				// it at font size 11. The 20 px and 6 px cover the icon and a gap.
				int w0 = font.stringWidth(name) + 20 + 6 + 36;
				drawIcon(g, 120 - w0 / 2, 67, iconType, level);
				g.setColor(colorBrown);
				g.drawText(name, 120 - w0 / 2 + 18 + 2, 70.0F);
				g.drawText("を装備", w0 / 2 + 120 - 36, 70.0F);
			} else {
				applyFontSize(g, 11);
				int w0 = font.stringWidth(name) + 20 + 6 + font.stringWidth("を装備");
				drawIcon(g, 120 - w0 / 2, 67, iconType, level);
				g.setColor(colorBrown);
				g.drawText(name, 120 - w0 / 2 + 18 + 2, 70.0F);
				g.drawString("を装備", w0 / 2 + 120, 70.0F, 4);
				drawTitleBar(g);
			}

			Town.drawStats(g, frame, 1);

			g.setColor(colorBrown);
			g.drawString("装備の変更で能力上昇", 120.0F, 198.0F, 2);
			Screen.update(Config.get(2));
		} else if (mode == 69) {
			app.drawTitle(g, 220, 168, "能力上昇");
			app.drawFrame(g, 17, 74, 219, 184);
			Item item = selectedItem;
			String name = item.name;
			int w0 = font.stringWidth(name) + 18 + 6 + font.stringWidth("をプレゼント");
			drawIcon(g, 120 - w0 / 2, 67, 1,
					item.icon);
			g.setColor(colorBrown);
			g.drawText(name, 120 - w0 / 2 + 18 + 2, 70.0F);
			g.drawString("をプレゼント", w0 / 2 + 120, 70.0F, 4);
			Town.drawBonus(g, frame, item.type);
			g.setColor(colorBrown);
			g.drawString("アイテムで能力上昇", 120.0F, 198.0F, 2);
			Screen.update(Config.get(2));
		} else if (mode == 70) {
			app.drawTitle(g, 222, 170, "職業マスター");
			app.drawFrame(g, 15, 139, 224, 202);
			Adventurer2 f11 = character;
			Job r3 = f11.job();
			g.drawImage(app.frames.images[13], 30.0F, 67.0F);
			drawSprite(g, 120 + 44, 139, 2,
					1, 1, frame);
			drawSprite(g, 120 - 44, 139, 1,
					1, 0, frame);
			App.drawFrameSprite(g, 120, 139,
					app.sprites.frameB[25], app.sprites.frameA[3], 0);
			// A 26-tick loop: pose 0 for 10 ticks, then pose 6 with an 8 px jump over 16 ticks.
			int b9 = tick % 26;
			int b0 = 0;
			int b6 = -1;
			if (b9 < 10) {
				b6 = 0;
			} else {
				b6 = 6;
				b0 = -(int) Rng.jumpHeight(8.0F, 16,
						b9 - 10);
			}
			Town.prepareCharacter(b6, f11.job()
					.statsFor(f11), 0, 1, tick);

			b0 += 139;
			Town.drawCharacterAt(g, 120, b0);
			if (mode2 == 0 || mode2 == 1) {
				// The text strip below y 158 is revealed by growing the clip height from 0 to 48
				// over frames 5 to 40; the clip is restored before the blink icon is drawn.
				g.clipRect(0.0F, 158.0F, 240.0F, Rng.interpolate(frame,
						5, 40, 0, 48, true));
				if (mode2 == 0) {
					g.setColor(colorBrown);
					g.drawString(format("<0>が", f11.name()), 120.0F, 165.0F, 2);
					g.drawString(format("<0>をマスターしました!", r3.name), 120.0F, 187.0F, 2);
				} else if (Lang.isJapanese()) {
					g.setColor(colorBrown);
					g.drawString("マスターボーナスで", 120.0F, 158.0F, 2);
					// Ranks below 10 raise a stat by rankPoints; from rank 10 on the character
					// learns a master skill. Both use rank % 10 as the index.
					if (r3.rank < 10) {
						int w = r3.rank % 10;
						int oldValue = r3.rankPoints;
						int r1 = font.stringWidth(Adventurer2.statNames[w]) + 18 + 2 + 12;
						drawIcon(g, 120 - r1 / 2, 174, 7, w);
						g.setColor(colorBlue);
						g.drawText(Adventurer2.statNames[w], 120 - r1 / 2 + 16 + 2, 176.0F);
						g.setColor(colorBrown);
						int x = 120 - r1 / 2 + 16 + 2;
						g.drawText("が", font.stringWidth(Adventurer2.statNames[w]) + x + 2,
								176.0F);
						int r2 = font.stringWidth("" + oldValue) / 6 * 10 + 2
								+ font.stringWidth("上昇しました!");
						app.drawGauge(g, 16, oldValue, 120 - r2 / 2, 193, 0, 1);
						g.drawString("上昇しました!", r2 / 2 + 120, 194.0F, 4);
					} else {
						int w = r3.rank % 10;
						// Master skill 3 uses icon 4.
						int icon = w == 3 ? 4 : w;
						int r1 = font.stringWidth(Adventurer2.masterNames[w]) + 18 + 2 + 12;
						drawIcon(g, 120 - r1 / 2, 174, 14, icon);
						g.setColor(colorBlue);
						g.drawText(Adventurer2.masterNames[w], 120 - r1 / 2 + 16 + 2, 176.0F);
						g.setColor(colorBrown);
						int x = 120 - r1 / 2 + 16 + 2;
						g.drawText("を", font.stringWidth(Adventurer2.masterNames[w]) + x + 2,
								176.0F);
						g.drawString("習得しました!", 120.0F, 194.0F, 2);
					}
				} else {
					if (r3.rank < 10) {
						g.setColor(colorBrown);
						g.drawString("マスターボーナスで", 120.0F, 166.0F, 2);
						int w = r3.rank % 10;
						int r1 = r3.rankPoints;
						int r2 = font.stringWidth(Adventurer2.statNames[w]) + 18 + 4
								+ font.stringWidth("" + r1) * 10 / 6 + 2
								+ font.stringWidth("上昇しました!");
						drawIcon(g, 120 - r2 / 2, 182, 7, w);
						g.setColor(colorBlue);
						g.drawText(Adventurer2.statNames[w], 120 - r2 / 2 + 16 + 2, 184.0F);
						int x = 120 - r2 / 2 + 16 + 2;
						app.drawGauge(g, 16, r1, font.stringWidth(Adventurer2.statNames[w])
								+ x + 4, 183, 0, 1);
						g.drawString("上昇しました!", r2 / 2 + 120, 184.0F, 4);
					} else {
						g.setColor(colorBrown);
						g.drawString("マスターボーナスで", 120.0F, 158.0F, 2);
						int w = r3.rank % 10;
						int icon = w == 3 ? 4 : w;
						int r1 = font.stringWidth(Adventurer2.masterNames[w]) + 18 + 2 + 12;
						drawIcon(g, 120 - r1 / 2, 174, 14, icon);
						g.setColor(colorBlue);
						g.drawText(Adventurer2.masterNames[w], 120 - r1 / 2 + 16 + 2, 176.0F);
						g.setColor(colorBrown);
						int x = 120 - r1 / 2 + 16 + 2;
						g.drawText("を", font.stringWidth(Adventurer2.masterNames[w]) + x + 2,
								176.0F);
						g.drawString("習得しました!", 120.0F, 194.0F, 2);
					}
				}

				g.restoreClip();
				if (frame >= 40) {
					drawBlinkIcon(g);
				}
				Screen.update(Config.get(2));
			} else if (mode2 == 2) {
				boolean b = true;
				boolean d = true;
				// cursor2 1 highlights "このまま"; any other value highlights "転職する".
				if (cursor2 == 1) {
					d = false;
					b = false;
				}
				drawIndexedLabel(g, "転職する", 80, 174, d, b, 0);
				drawIndexedLabel(g, "このまま", 160, 174, !d, !b, 1);
			}
		} else if (mode == 71 || mode == 72 || mode == 73) {
			// Modes 71 and 73 show the page counter and cursor only when there is more than one
			// item; mode 72 always shows them.
			if (mode == 71 || mode == 73) {
				if (items.size() == 1) {
					app.drawTitle(g, 170, 125, "装備情報");
					app.drawFrame(g, 42, 95, 197, 177);
				} else {
					// Both format arguments go in one string, separated by a tab.
					app.drawTitle(g, 170, 125, format("装備情報 <0>/<1>",
							"" + (mode2 + 1) + "\t" + items.size()));
					app.drawFrame(g, 42, 95, 197, 177);
					drawCursor(g, 170, 125);
				}
			} else {
				app.drawTitle(g, 170, 125, format("装備情報 <0>/<1>", "" + (mode2 + 1)
						+ "\t" + items.size()));
				app.drawFrame(g, 42, 95, 197, 177);
				drawCursor(g, 170, 125);
			}

			// Each entry is {type, index}: type 0 indexes characters, 1 or 2 accessories2, 3
			// accessories.
			int[] f = (int[]) items.elementAt(mode2);
			int type = f[0];
			int index = f[1];

			int[] stats = null;
			int price = 0;

			g.setColor(colorBrown);
			if (type == 0) {
				Character r = app.characters[index];
				drawIcon(g, 49, 88, 2, r.level);
				g.drawText(r.name, 69.0F, 91.0F);
				stats = r.slots;
				price = r.price;
			} else if (type == 1 || type == 2) {
				Accessory2 r = app.accessories2[index];
				drawIcon(g, 49, 88, 3, r.level);
				g.drawText(r.name, 69.0F, 91.0F);
				stats = r.stats;
				price = r.price;
			} else if (type == 3) {
				Accessory r = app.accessories[index];
				drawIcon(g, 49, 88, 4, r.level);
				g.drawText(r.name, 69.0F, 91.0F);
				stats = r.stats;
				price = r.price;
			}
			app.drawNumber(g, 189, 92, (long) price, 15);

			for (int r = 0; r < Adventurer2.rowNames.length; r++) {
				int dy = 88 + 24 + r * 18;
				drawIcon(g, 49 + 4, dy, 8, r);
				// Only positive stats get a number; zero or negative rows show just the icon.
				if (stats[r] > 0) {
					app.drawValue(g, 189 - 5, dy + 3, (long) stats[r], 15);
				}
			}

			Screen.update(Config.get(2));
		} else {
			drawDetail(g);
		}
	}
}
