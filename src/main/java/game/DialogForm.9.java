package game;

import java.util.Vector;

import core.GameState;
import kairo.android.system.Device;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import model.Accessory;
import model.Accessory2;
import model.Adventurer2;
import model.Job;
import town.BattleUnit;
import town.Rng;
import town.Town;
import view.SpriteDrawer;

/**
* ダイアログのフォーム
*/
public final class DialogForm extends BaseForm {

	//色
	public static final int colorBrown = Graphics.rgb(92, 51, 31);
	public static final int colorBlue = Graphics.rgb(0, 100, 255);
	public static final int colorOrange = Graphics.rgb(255, 153, 55);


	//モード
	public int mode;  //60:冒険者情報, 61:職業一覧, 62:転職

	/**
	* フレーム
	*/
	public int frame;

	/**
	* ページ
	* モード60: 0:状態, 1:スキル, 2:装備, 3:魔法
	* モード61: 一覧のページ, モード62: 選択中の職業
	*/
	public int mode2;

	/**
	* 冒険者
	*/
	public Adventurer2 character;

	/**
	* 職業リスト
	*/
	public Vector items;  //モード:61,62で使用。Job
	
	private Town player;

	//一覧の先頭行
	private int scrollOffset;

	//一覧のカーソル位置
	public int cursor2;



	//冒険者情報・職業一覧・転職画面の描画
	private void drawJob(Graphics canvas) {
		Font font = canvas.getFont();

		if (mode == 60) {  //冒険者情報
			this.battle.drawHeader(canvas, 220, 175, "冒険者情報");
			this.battle.drawBox(canvas, 17, 52, 219, 190);  //枠

			Adventurer2 adventurer = this.character;
			Job job = this.battle.jobs[adventurer.jobIndex];
			model.Character profile = adventurer.getCharacter();
			Accessory2[] accessories = adventurer.getAccessories();
			Accessory accessory = adventurer.getAccessory();
			BattleUnit unit = Town.unitOf(adventurer);

			canvas.setColor(colorBrown);
			canvas.drawString(adventurer.getPortrait(), 124, 71, 1);

			//職業名
			canvas.setColor(Graphics.rgb(215, 249, 214));
			canvas.fillRect(119, 84, 91, 25);

			//職業レベル
			canvas.setColor(Graphics.rgb(172, 235, 169));
			canvas.fillRect(119, 109, 91, 13);

			canvas.setColor(colorBrown);
			if (Device.usesFixedFont()) {
				canvas.drawString(job.name, 123, 87);
			} else {
				int titleSize = 1;
				int fontSize = 9;
				// Long job names get a smaller font and drop one extra pixel (titleSize 2) so they
				// stay inside the 91 px name box.
				if (font.stringWidth(job.name) >= 53) {
					fontSize = 8;
					titleSize = 2;
					if (font.stringWidth(job.name) >= 53) {
						fontSize = 7;
					}
				}
				applyFontSize(canvas, fontSize);
				canvas.drawString(job.name, 123, 87 + titleSize);
				drawTitleBar(canvas);
			}

			//Lv
			int level = adventurer.getLevel();
			if (Device.usesFixedFont()) {
				canvas.drawImage(this.battle.resources.images[38], 172, 88); //Lv
				// Level 10 is the cap, so the MAX image replaces the number.
				if (level == 10)
					canvas.drawImage(this.battle.resources.images[129], 191, 90); //MAX
				else
					this.battle.drawNumber(canvas, 12, adventurer.getLevel(), 206, 88, 0, 4);
			} else {
				canvas.drawImage(this.battle.resources.images[38], 177, 88); //Lv
				if (level == 10)
					canvas.drawImage(this.battle.resources.images[129], 195, 90); //MAX
				else
					this.battle.drawNumber(canvas, 12, adventurer.getLevel(), 208, 88, 0, 4);
			}

			//経験値ゲージ
			canvas.drawRegion(this.battle.resources.images[87], 123, 102, 1, 0, 81, 5);

			int max = Adventurer2.calcMax(adventurer.getLevel(), adventurer.getJob());
			int barWidth = Rng.roll(adventurer.exp, 0, max, 0, 79, true);
			// At the level cap the bar is forced full, whatever exp holds. The fill starts at x
			// 124, so 79 px ends at 202, just inside the 81 px frame drawn from 123.
			int gaugeWidth = level == 10 ? 79 : barWidth;
			canvas.drawRegion(this.battle.resources.images[87], 124, 103, 2, 5, gaugeWidth, 3);

			GameState.drawSpriteFrame(canvas, 130, 112, this.battle.resources.sprites[60], this.battle.resources.images[50], 0);

			if (Device.usesFixedFont()) {
				canvas.drawImage(this.battle.resources.images[88], 148, 112);
			} else {
				canvas.drawImage(this.battle.resources.images[88], 149, 113);
			}

			// The exp still needed (max - exp) is shown only below the cap.
			if (level != 10)
				this.battle.drawNumber(canvas, 15, max - adventurer.exp, 201, 110, 0, 4);

			//顔グラの枠
			canvas.drawRegion(this.battle.resources.images[39], 25, 69, 0, 5, 90, 57);
			canvas.setColor(Graphics.rgb(148, 148, 148));
			canvas.drawRect(25, 69, 89, 56);

			if (adventurer.flags[2] == 1)
				canvas.drawImage(this.battle.resources.images[94], 27, 82);

			this.battle.drawInt(canvas, 83, 70, adventurer.mp);

			// Kind 7 is the down state. It is only checked when a battle unit exists for this
			// adventurer.
			if (unit != null && unit.kind == 7) {  //ダウン中
				Town.setSprite(7, job.valueFor(adventurer), 0, 1, 0);
				Town.drawSprite(canvas, 75, 121);
				this.battle.drawTitle(canvas, "ﾀﾞｳﾝ中", 75, 79);
			} else {
				Town.drawUnit(canvas, unit, adventurer, frame);
			}

			if (mode2 == 0) {  //状態
				canvas.setColor(Graphics.rgb(193, 238, 247));
				canvas.fillRect(25, 153, 89, 36);
				canvas.setColor(colorBrown);
				canvas.drawString("満足", 30, 157);
				if (Device.usesFixedFont()) {
					GameState.drawSpriteFrame(canvas, 68, 169, this.battle.resources.sprites[84], this.battle.resources.images[115], 0);
				} else {
					GameState.drawSpriteFrame(canvas, 60, 169, this.battle.resources.sprites[84], this.battle.resources.images[115], 0);
				}
				this.battle.drawNumber(canvas, 12, adventurer.satisfaction, 108, 158, 0, 4);
				canvas.setColor(colorBrown);
				canvas.drawString("がんばり", 30, 175);
				this.battle.drawNumber(canvas, 12, adventurer.effort, 108, 176, 0, 4);

				//装備アイコン
				for (int i = 0; i < 4; i++) {
					int iconX = i * 18 + 32;
					if (i == 0) {
						drawIcon(canvas, iconX, 129, 2, profile.icon);
					} else if (i != 1 && i != 2) {
						if (accessory == null) {
							drawIcon(canvas, iconX, 129, 5, 7);
						} else {
							drawIcon(canvas, iconX, 129, 4, accessory.icon);
						}
					} else {
						// accessories must hold at least two entries.
						Accessory2 item = accessories[i - 1];
						if (item == null) {
							drawIcon(canvas, iconX, 129, 5, 7);
						} else {
							drawIcon(canvas, iconX, 129, 3, item.icon);
						}
					}
				}

				for (int i = 0; i < Adventurer2.statLabels.length; i++) {
					int rowY = i * 18 + 125;
					canvas.setColor(Graphics.rgb(173, 209, 221));
					canvas.drawRect(119, rowY - 2, 47, 18);
					canvas.drawRect(166, rowY - 2, 40, 18);
					drawIcon(canvas, 128, rowY, 8, i);
					this.battle.drawNumber(canvas, 15, adventurer.stats[i], 203, rowY + 3, 0, 4);
				}
			} else if (mode2 == 1) {  //スキル
				for (int i = 0; i < Adventurer2.skillNames.length; i++) {
					// Grid of 3 rows per column, 92 px apart. Example: i = 4 gives column 1, row
					// 1, so x = 121 and y = 153.
					int cellX = i / 3 * 92 + 29;
					int cellY = i % 3 * 19 + 134;
					canvas.setColor(Graphics.rgb(208, 242, 249));
					canvas.fillRect(cellX - 4, cellY - 2, 93, 20);
					canvas.setColor(Graphics.rgb(149, 206, 217));
					canvas.drawRect(cellX - 4, cellY - 2, 92, 19);
					drawIcon(canvas, cellX, cellY, 7, i);
					canvas.setColor(colorBlue);
					canvas.drawString(Adventurer2.skillNames[i], cellX + 18, cellY + 2);
					this.battle.drawNumber(canvas, 15, adventurer.skills[i], cellX + 83, cellY + 3, 0, 4);
				}
			} else if (mode2 == 2) {  //装備
				for (int i = 0; i < 4; i++) {
					int rowY = i * 17 + 128;
					canvas.setColor(Graphics.rgb(208, 242, 249));
					canvas.fillRect(25, rowY, 185, 18);
					canvas.setColor(Graphics.rgb(149, 206, 217));
					canvas.drawRect(25, rowY, 184, 17);
					SpriteDrawer.drawSlot(canvas, 10, 5, rowY, 225, 18, 0x20000 | i);
					canvas.setColor(colorBlue);
					if (Device.usesFixedFont()) {
						canvas.drawString(Adventurer2.equipLabels[i], 37, rowY + 3);
					} else {
						applyFontSize(canvas, 10);
						canvas.drawString(Adventurer2.equipLabels[i], 29, rowY + 4);
						drawTitleBar(canvas);
					}
					if (i == 0) {
						drawIcon(canvas, 79, rowY, 2, profile.icon);
						canvas.setColor(colorBrown);
						canvas.drawString(profile.name, 112, rowY + 3);
					} else if (i != 1 && i != 2) {
						if (accessory == null) {
							drawIcon(canvas, 79, rowY, 5, 7);
							canvas.setColor(colorBrown);
							canvas.drawString("装備なし", 112, rowY + 3);
						} else {
							drawIcon(canvas, 79, rowY, 4, accessory.icon);
							canvas.setColor(colorBrown);
							canvas.drawString(accessory.name, 112, rowY + 3);
						}
					} else {
						Accessory2 item = accessories[i - 1];
						if (item == null) {
							drawIcon(canvas, 79, rowY, 5, 7);
							canvas.setColor(colorBrown);
							canvas.drawString("装備なし", 112, rowY + 3);
						} else {
							drawIcon(canvas, 79, rowY, 3, item.icon);
							canvas.setColor(colorBrown);
							canvas.drawString(item.name, 112, rowY + 3);
						}
					}
				}
			} else if (mode2 == 3) {  //魔法
				canvas.setColor(colorBrown);
				canvas.drawString("習得魔法", 120, 134, 2);
				for (int i = 0; i < Adventurer2.spellNames.length; i++) {
					// Grid of 2 rows per column. Example: i = 3 gives x = 121 and y = 172. Spells
					// not yet learned leave their cell empty.
					int cellX = i / 2 * 92 + 29;
					int cellY = i % 2 * 19 + 153;
					canvas.setColor(Graphics.rgb(208, 242, 249));
					canvas.fillRect(cellX - 4, cellY - 2, 93, 20);
					canvas.setColor(Graphics.rgb(149, 206, 217));
					canvas.drawRect(cellX - 4, cellY - 2, 92, 19);
					if (adventurer.learnedSpells[i]) {
						drawIcon(canvas, cellX, cellY, 14, i == 3 ? 4 : i);
						canvas.setColor(colorBlue);
						if (Device.usesFixedFont()) {
							canvas.drawString(Adventurer2.spellNames[i], cellX + 18, cellY + 2);
						} else {
							applyFontSize(canvas, 9);
							canvas.drawString(Adventurer2.spellNames[i], cellX + 18, cellY + 3);
							drawTitleBar(canvas);
						}
					}
				}
			}

			//下部の表示
			if (mode2 != 0 && mode2 != 1 && mode2 != 3) {
				if (mode2 == 2) {
					int cursorX = Device.isAltLayout() ? 21 : 24;
					// Follows the 17 px row spacing of the equip rows, drawn 10 px below each
					// row's top.
					int cursorY = this.cursor2 * 17 + 138;
					this.battle.resources.sprites[21].draw(canvas, cursorX, cursorY, this.battle.resources.images);
					int bonus1 = 0;
					int bonus2;
					// For the character slot the bonuses come from values[1] and [3]. For the item
					// slots they come from values[0] and [2].
					if (this.cursor2 == 0) {
						drawIcon(canvas, 31, 202, 8, 1);
						drawIcon(canvas, 132, 202, 8, 3);
						model.Character current = adventurer.getCharacter();
						bonus1 = current.values[1];
						bonus2 = current.values[3];
					} else if (this.cursor2 != 1 && this.cursor2 != 2) {
						if (this.cursor2 == 3) {
							Accessory equipped = adventurer.getAccessory();
							if (equipped != null) {
								drawIcon(canvas, 31, 202, 8, 0);
								drawIcon(canvas, 132, 202, 8, 2);
								bonus1 = equipped.values[0];
								bonus2 = equipped.values[2];
							} else {
								// -1 in both marks an empty slot.
								bonus1 = -1;
								bonus2 = -1;
							}
						} else {
							bonus2 = 0;
						}
					} else {
						Accessory2[] equippedItems = adventurer.getAccessories();
						Accessory2 item;
						if (this.cursor2 == 1) {
							item = equippedItems[0];
						} else {
							item = equippedItems[1];
						}
						if (item != null) {
							drawIcon(canvas, 31, 202, 8, 0);
							drawIcon(canvas, 132, 202, 8, 2);
							bonus1 = item.values[0];
							bonus2 = item.values[2];
						} else {
							bonus1 = -1;
							bonus2 = -1;
						}
					}
					// An empty slot shows the present prompt instead of numbers. Otherwise only
					// positive bonuses are drawn.
					if (bonus1 == -1 && bonus2 == -1) {
						drawCenteredTitle(canvas, "タッチでプレゼントできます", 202, false, false);
					} else {
						if (bonus1 > 0) {
							this.battle.drawGain(canvas, 108, 205, (long) bonus1, 12);
						}
						if (bonus2 > 0) {
							this.battle.drawGain(canvas, 209, 205, (long) bonus2, 12);
						}
					}
				}
			} else if (mode2 == 0) {
				if (unit != null) {
					// The recovery-item prompt appears only if such an item is held and the unit
					// is below half HP (integer halving: max 15 means HP 6 or less) or is down.
					if (Town.hasRecoveryItem() && (unit.getHp() < unit.getMaxHp() / 2 || unit.kind == 7)) {
						drawCenteredTitle(canvas, "回復ｱｲﾃﾑをﾌﾟﾚｾﾞﾝﾄ", 202, true, true);
					} else {
						drawCenteredTitle(canvas, "プレゼント", 202, true, true);
					}
				} else {
					drawCenteredTitle(canvas, "プレゼント", 202, true, true);
				}
			} else if (mode2 == 1) {
				drawCenteredTitle(canvas, "転職する", 202, true, true);
			} else if (mode2 == 3) {
				// spellMessages is indexed by the learned count, so it needs an entry for every
				// count from 0 to learnedSpells.length. Entry 0 is the centered "none" text.
				int learned = 0;
				for (int i = 0; i < adventurer.learnedSpells.length; i++) {
					if (adventurer.learnedSpells[i]) {
						learned++;
					}
				}
				if (learned == 0) {
					drawCenteredTitle(canvas, Adventurer2.spellMessages[0], 202, false, false);
				} else {
					canvas.setColor(colorBrown);
					canvas.drawString(Adventurer2.spellMessages[learned], 120, 204, 2);
				}
			}

			GameState.drawScrollBar(canvas, 221, 69, 127, 3, 1);
		} else if (mode == 61) {  //職業一覧
			// Page number is one-based: mode2 0 shows "1/2".
			this.battle.drawHeader(canvas, 220, 168, formatLabel("職業一覧 <0>/2", mode2 + 1));
			this.battle.drawBox(canvas, 17, 74, 219, 184);  //枠

			Adventurer2 adventurer = this.character;

			//ヘッダー
			canvas.setColor(colorBrown);
			drawIconFrame(canvas, 29, 67);
			drawTab(canvas, 29, 69, adventurer.getJob().valueFor(adventurer));
			canvas.setColor(colorBrown);
			canvas.drawString(adventurer.getJob().name, 50, 69);

			if (mode2 == 0) {  //Lv・費用
				canvas.drawImage(this.battle.resources.images[38], 137, 70); //Lv
				canvas.setColor(colorBrown);
				canvas.drawString("費用", 167, 69);
				GameState.drawSpriteFrame(canvas, 195, 67, this.battle.resources.sprites[44], this.battle.resources.images[31], 4);
			} else if (mode2 == 1) {  //人数・給料/月
				canvas.setColor(colorBrown);
				if (Device.usesFixedFont()) {
					canvas.drawString("人数", 153, 69, 4);
					canvas.drawString("給料/月", 213, 69, 4);
				} else {
					applyFontSize(canvas, 10);
					canvas.drawString("人数", 153, 70, 4);
					drawTitleBar(canvas);
					applyFontSize(canvas, 9);
					canvas.drawString("給料/月", 217, 71, 4);
					drawTitleBar(canvas);
				}
			}

			drawCursor(canvas, 220, 168);
			// At most 5 rows are shown, starting at scrollOffset. Row 4 sits at y = 173.
			for (int i = scrollOffset; i < items.size(); i++) {
				int row = i - scrollOffset;
				if (row >= 5) {
					break;
				}
				Job entry = (Job) items.elementAt(i);

				int rowY = row * 19 + 97;

				// cursor2 is an index into items, not a screen row, so the highlight appears only
				// while that entry is scrolled into view.
				if (i == cursor2) {  //カーソル行
					canvas.setColor(colorOrange);
					canvas.fillRect(23, rowY - 2, 191, 16);
				}
				SpriteDrawer.drawSlot(canvas, 11, 3, rowY - 2, 231, 18, 0x20000 | i);

				//選択アイコン
				if (entry.selected) {
					canvas.drawImage(this.battle.resources.images[147], 10, rowY + 2);
				}

				//カーソル
				if (i == cursor2) {
					this.battle.resources.sprites[21].draw(canvas, 21, rowY + 8, this.battle.resources.images);
				}

				//アイコン
				drawIconFrame(canvas, 29, rowY - 2);
				drawTab(canvas, 29, rowY, entry.valueFor(adventurer));
				canvas.setColor(colorBrown);

				if (Device.usesFixedFont()) {
					canvas.drawString(entry.name, 48, rowY);
				} else {
					applyFontSize(canvas, 11);
					canvas.drawString(entry.name, 48, rowY);
					drawTitleBar(canvas);
				}

				if (mode2 == 0) {
					//レベル
					if (adventurer.jobLevels[entry.jobId] == 10)
						canvas.drawImage(this.battle.resources.images[129], 138, rowY + 2); //MAX
					else
						this.battle.drawNumber(canvas, 11, adventurer.jobLevels[entry.jobId], 153, rowY, 0, 4);

					//費用
					if (this.player.isUnlocked(entry.cost))
						this.battle.drawNumber(canvas, 20, entry.cost, 212, rowY + 1, 0, 4);
					else
						this.battle.drawNumber(canvas, 19, entry.cost, 212, rowY + 1, 0, 4);
				} else if (mode2 == 1) {
					//人数
					int count = 0;
					for (int j = 0; j < this.battle.party.length; j++) {
						Adventurer2 member = this.battle.party[j];
						// Counts party members with a non-zero inParty whose current job matches.
						// Every party entry must be non-null.
						if (member.inParty != 0 && member.getJob().jobId == entry.jobId)
							count++;
					}
					this.battle.drawCount(canvas, 153, rowY + 1, count);

					//給料/月
					int salary = Rng.roll(adventurer.jobLevels[entry.jobId], 1, 10, entry.levelRange[0], entry.levelRange[1], true);
					this.battle.drawMoney(canvas, 212, rowY + 1, (long) salary, 15);
				}
			}
			GameState.drawScrollBar(canvas, 221, 85, 110, items.size() - 1, 5);

			//職業ボーナス
			Job cursorJob = (Job) items.elementAt(cursor2);
			if (Device.usesFixedFont()) {
				canvas.setColor(colorBlue);
				canvas.drawString("職業ﾎﾞｰﾅｽ", 24, 199);

				// Kinds 0 and 1 get fixed shop-price text with an icon. Every other kind shows its
				// own description.
				if (cursorJob.kind == 0 || cursorJob.kind == 1) {
					if (cursorJob.kind == 0) {
						drawIcon(canvas, 87, 197, 9, 3);
						canvas.setColor(colorBrown);
						canvas.drawString("販売店の価格UP", 105, 199, 1);
					} else if (cursorJob.kind == 1) {
						drawIcon(canvas, 87, 197, 9, 2);
						canvas.setColor(colorBrown);
						canvas.drawString("飲食店の価格UP", 105, 199, 1);
					}
				} else {
					canvas.setColor(colorBrown);
					canvas.drawString(cursorJob.description, 87, 199, 1);
				}
			} else {
				applyFontSize(canvas, 10);
				canvas.setColor(colorBlue);
				canvas.drawString("職業ﾎﾞｰﾅｽ", 24, 200);

				if (cursorJob.kind == 0 || cursorJob.kind == 1) {
					if (cursorJob.kind == 0) {
						drawIcon(canvas, 84, 197, 9, 3);
						canvas.setColor(colorBrown);
						canvas.drawString("販売店の価格UP", 102, 200, 1);
					} else if (cursorJob.kind == 1) {
						drawIcon(canvas, 84, 197, 9, 2);
						canvas.setColor(colorBrown);
						canvas.drawString("飲食店の価格UP", 102, 200, 1);
					}
				} else {
					canvas.setColor(colorBrown);
					canvas.drawString(cursorJob.description, 84, 200, 1);
				}
				drawTitleBar(canvas);
			}
		} else if (mode == 62) {  //転職確認
			// Both values go in one tab-separated string. Example: mode2 2 with 5 jobs passes
			// "3\t5".
			this.battle.drawHeader(canvas, 220, 168, formatTitle("職業一覧 <0>/<1>", mode2 + 1 + "\t" + items.size()));
			this.battle.drawBox(canvas, 17, 74, 219, 184);  //枠

			drawCursor(canvas, 220, 168);
			Adventurer2 adventurer = this.character;
			Job oldJob = adventurer.getJob();

			// mode2 must be a valid index into items.
			Job newJob = (Job) items.elementAt(mode2);

			drawIconFrame(canvas, 38, 67);
			drawValueLabel(canvas, 38, 68, oldJob.valueFor(adventurer));
			canvas.setColor(colorBrown);
			if (Device.usesFixedFont()) {
				canvas.drawString(oldJob.name, 59, 70, 1);
			} else {
				applyFontSize(canvas, 9);
				canvas.drawString(oldJob.name, 59, 71, 1);
				drawTitleBar(canvas);
			}

			drawIconFrame(canvas, 139, 67);
			drawValueLabel(canvas, 139, 68, newJob.valueFor(adventurer));
			canvas.setColor(colorBrown);
			if (Device.usesFixedFont()) {
				canvas.drawString(newJob.name, 160, 70, 1);
			} else {
				applyFontSize(canvas, 9);
				canvas.drawString(newJob.name, 160, 71, 1);
				drawTitleBar(canvas);
			}

			Town.setSprite(0, oldJob.valueFor(adventurer), 0, 1, frame);
			Town.drawSpriteAt(canvas, 67, 115, -1, 0);  //歩くアニメーション
			canvas.drawImage(this.battle.resources.images[38], 51, 116); //Lv
			if (adventurer.getLevel() == 10)
				canvas.drawImage(this.battle.resources.images[129], 70, 118); //MAX
			else
				this.battle.drawNumber(canvas, 12, adventurer.getLevel(), 85, 116, 0, 4);

			// setSprite is called again before the second draw so the new job's value is used. The
			// first call set the old job's.
			Town.setSprite(0, newJob.valueFor(adventurer), 0, 1, frame);
			Town.drawSpriteAt(canvas, 168, 115, -1, 0);  //歩くアニメーション
			canvas.drawImage(this.battle.resources.images[38], 152, 116); //Lv
			// The right side shows the adventurer's level in the new job, while the left side
			// shows the current level.
			if (adventurer.jobLevels[newJob.jobId] == 10)
				canvas.drawImage(this.battle.resources.images[129], 171, 118); //MAX
			else
				this.battle.drawNumber(canvas, 12, adventurer.jobLevels[newJob.jobId], 186, 116, 0, 4);

			//矢印
			int arrowFrame = frame % 48 / 16;
			for (int i = 0; i < 3; i++) {
				int arrowX = i * 7 + 109;
				if (arrowFrame == i)
					this.battle.resources.sprites[3].draw(canvas, arrowX, 109, this.battle.resources.images, 3);
				else
					this.battle.resources.sprites[3].draw(canvas, arrowX, 109, this.battle.resources.images, 1);
			}

			for (int i = 0; i < Adventurer2.skillNames.length; i++) {
				int cellX = i / 3 * 92 + 29;
				int cellY = i % 3 * 19 + 134;

				canvas.setColor(Graphics.rgb(208, 242, 249));
				canvas.fillRect(cellX - 4, cellY - 2, 93, 20);
				canvas.setColor(Graphics.rgb(149, 206, 217));
				canvas.drawRect(cellX - 4, cellY - 2, 92, 19);

				//アイコン
				drawIcon(canvas, cellX, cellY, 7, i);

				//スキル名
				canvas.setColor(colorBlue);
				canvas.drawString(Adventurer2.skillNames[i], cellX + 18, cellY + 2);

				//増減値
				int modifier = Adventurer2.skillModifiers[2][i];
				// Negative modifiers are drawn as a loss of their magnitude.
				if (modifier >= 0)
					this.battle.drawGain(canvas, cellX + 83, cellY + 3, (long) modifier, 12);
				else
					this.battle.drawLoss(canvas, cellX + 83, cellY + 3, -modifier);
			}

			// The requirement counts as met when mp is at least the value.
			if (adventurer.mp >= newJob.requirement)
				this.battle.drawRequirement(canvas, newJob.requirement, true);
			else
				this.battle.drawRequirement(canvas, newJob.requirement, false);

			Job target = (Job) items.elementAt(mode2);
			// Checks run in order: current job first, then whether the cost is unlocked, and only
			// then the change prompt.
			if (adventurer.getJob().jobId == target.jobId) {
				drawCenteredTitle(canvas, "現在の職業です", 197, false, false);
			} else if (!this.player.isUnlocked(target.cost)) {
				int offset = Device.isAltLayout() ? 2 : 0;
				// The +18 makes room for the icon. The icon starts at 120 - width/2 and the text
				// is placed from 120 + width/2, centering the pair on x 120. Example: a width of
				// 150 puts the icon at 45 and the text at 195.
				int messageWidth = font.stringWidth("街ポイントが足りません") + 18;
				GameState.drawSpriteFrame(canvas, 120 - messageWidth / 2, offset + 195, this.battle.resources.sprites[44], this.battle.resources.images[31], 4);
				canvas.setColor(colorBrown);
				canvas.drawString("街ポイントが足りません", messageWidth / 2 + 120, offset + 197, 4);
			} else {
				drawCenteredTitle(canvas, "転職する", 197, true, true);
			}
		} else {
			drawMode(canvas);
		}
	}
}
