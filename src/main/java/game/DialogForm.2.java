package game;

import core.GameState;
import model.Adventurer2;
import model.Board;
import model.Candidate;
import model.Entry;
import model.Job;

import unit.BattleUnit;
import unit.Monster;
import unit.Rng;
import unit.Town;
import java.util.Vector;

import kairo.android.app.Panel;
import kairo.android.input.TouchListener;
import kairo.android.ui.Graphics;
import kairo.android.ui.SpriteFrame;
import kairo.android.ui.TextBox;
import kairo.android.util.Screen;
import kairo.android.util.TextUtil;
import view.SpriteDrawer;

public final class DialogForm extends BaseForm {
	/** Countdown for the shared message; set to 20 by showMessage and to 0 by showQuestion. */
	public static int messageTimer;
	public static int messageExtra;
	/**
	 * tabOptions is indexed in step with tabNames, and an empty array means that tab has no fixed
	 * choices.
	 */
	protected static final String[] tabNames = {"画面", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM", "効果音", "画面回転"};
	protected static final String[][] tabOptions = {new String[]{"描画優先", "速度優先"}, new String[]{"高速", "普通"}, new String[0], new String[0], new String[]{"自動", "固定"}};
	/** Palette color: brown (92, 51, 31). */
	public static final int colorBrown = Graphics.rgb(92, 51, 31);
	/** Palette color: dark (68, 58, 21). */
	public static final int COLOR_DARK = Graphics.rgb(68, 58, 21);
	/** Palette color: orange (255, 153, 55). */
	public static final int colorOrange = Graphics.rgb(255, 153, 55);
	/** Item name prefixes: none, copper, silver, gold and a golden special item. */
	public static final String[] currencyPrefixes = new String[]{"", "銅の", "銀の", "金の", "金の\uff8e\uff9f\uff99\uff9d"};
	/**
	 * Each entry is {dx, dy, dw, dh} added to a label box, growing it by 20 px on every side.
	 */
	public static final int[][] hitBoxes = {{-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40},
		{-20, -20, 40, 40}, {-20, -20, 40, 40}};
	/**
	 * layoutOffsets below reads this value while the class initializes, so it must stay declared
	 * first. Moved below, it would still be 0 there and the wide widths would drop from 91 to 63.
	 */
	private static int layoutGap = 28;
	private static int[][] layoutOffsets = {{63, 84, 42}, {63 + layoutGap, 90, 42}};
	private static int[] presetBuffer = new int[3];
	/** Shared message text; set by showMessage and showQuestion. */
	public static String emptyText = "";
	public static final String[] questionTexts = {"何を買いますか", "何を売りますか"};
	public Vector[] itemLists;
	private Town player;
	private String title;
	private TextBox itemView;
	/** Menu rows, each {entry id, 1}. */
	private int[][] grid;
	private String detailText;
	private int pageCount;
	public long elapsedTime;
	/** Animation frame counter; rows are drawn once it reaches 3. */
	public int frame;
	public int changedValue;
	public int tick;
	public String[] textLines;
	public int mode2;
	public int step;
	public BattleUnit creature;
	public Monster entryList;
	public Job resources;
	public Board anchor;
	public Entry currentQuest;
	public int rowCount;
	public int columnCount;
	public int selectedRow;
	public int selectedColumn;
	public String label;
	public boolean confirmed;
	public int result = 0;
	private final int selectedColor = Graphics.rgb(76, 58, 50);
	private final int highlightColor = Graphics.rgb(255, 242, 220);
	public int scrollOffset = 0;
	public int mode;
	/** Index of the selected row. */
	public int cursor2;
	private int baseX;
	private int baseY;

	private static void drawCenteredLabel(Graphics g, String text, int scroll) {
		drawIconLabel(g, text, scroll, true, true);
	}

	private static void drawCenteredTitle(Graphics g, String text, int scroll, int y, boolean showValue, boolean needClip) {
		int textWidth = g.getFont().stringWidth(text);
		GameState gameState = GameState.getInstance();

		if (showValue) {
			g.setColor(colorOrange);
			// The pill is the text width plus 16, centred on scroll. A 40 px text gives 56 px
			// starting at scroll - 28.
			g.fillRect(scroll - (textWidth + 16) / 2, y, textWidth + 16, 16.0F);
		}

		g.setColor(colorBrown);
		g.drawString(text, scroll, y + 2, 2);
		if (needClip) {
			SpriteFrame sprite = gameState.sprites.frames[21];
			textWidth += 16;
			sprite.draw(g, scroll - textWidth / 2 - 4, y + 9, gameState.sprites.palette);
		}
	}

	private static void drawFramedLabel(Graphics g, String text, int scroll, int y, boolean showValue, boolean needClip, int boxIndex) {
		drawIndexedLabel(g, text, scroll, y, showValue, needClip, boxIndex, null);
	}

	private static void drawIndexedLabel(Graphics g, String text, int scroll, int y, boolean showValue, boolean needClip, int boxIndex, TouchListener hit) {
		int textWidth = g.getFont().stringWidth(text);
		GameState gameState = GameState.getInstance();

		if (showValue) {
			g.setColor(colorOrange);
			g.fillRect(scroll - (textWidth + 16) / 2, y, textWidth + 16, 16.0F);
		}

		int buttonRect1 = scroll - (textWidth + 16) / 2;
		// The hit area is the pill grown by hitBoxes[boxIndex], so boxIndex must be 0 to 5. A 40
		// px text gives a 56 px pill, and a 96 px hit area starting 20 px further left.
		SpriteDrawer.addButton(g, 3, hitBoxes[boxIndex][0] + buttonRect1, y + hitBoxes[boxIndex][1], hitBoxes[boxIndex][2] + (textWidth + 16), hitBoxes[boxIndex][3] + 16, 0x20000 | boxIndex, hit);
		g.setColor(colorBrown);
		g.drawString(text, scroll, y + 2, 2);
		if (needClip)
			gameState.sprites.frames[21].draw(g, scroll - (textWidth + 16) / 2 - 4, y + 9, gameState.sprites.palette);
	}

	private static void drawIconLabel(Graphics g, String text, int y, boolean showValue, boolean needClip) {
		int textWidth = g.getFont().stringWidth(text);
		GameState gameState = GameState.getInstance();

		if (showValue) {
			g.setColor(colorOrange);
			g.fillRect(120 - (textWidth + 16) / 2, y, textWidth + 16, 16.0F);
			int buttonRect1 = 120 - (textWidth + 16) / 2;
			// The label is centred on x 120 and becomes a button with id 20 only when the pill is
			// drawn.
			SpriteDrawer.addButton(g, 4, hitBoxes[0][0] + buttonRect1, y + hitBoxes[0][1], hitBoxes[0][2] + (textWidth + 16), hitBoxes[0][3] + 16, 20);
		}

		g.setColor(colorBrown);
		g.drawString(text, 120.0F, y + 2, 2);
		if (needClip)
			gameState.sprites.frames[21].draw(g, 120 - (textWidth + 16) / 2 - 4, y + 9, gameState.sprites.palette);
	}

	/**
	 * Creates a text dialog showing the description of the given item.
	 */
	public static DialogForm createItemMenu(int itemValue, String description) {
		GameState gameState = GameState.getInstance();
		// A null description becomes the first default name before being formatted into the item's
		// text.
		description = description == null ? gameState.defaultNames.names[0] : description;
		description = TextUtil.format(gameState.itemNames[itemValue], description);
		DialogForm dialog = new DialogForm();
		dialog.mode = 15;
		dialog.baseX = 0;
		dialog.baseY = 0;
		dialog.cursor2 = 0;
		dialog.title = gameState.titles[itemValue];
		dialog.detailText = description;
		dialog.itemView = new TextBox(false);
		dialog.itemView.setSize(159.0F, 106.0F);
		dialog.itemView.setTextColor(Graphics.rgb(37, 35, 54));
		dialog.itemView.setLineSpacing(6);
		dialog.itemView.setText(description);
		dialog.itemView.layout();
		dialog.mode2 = 0;
		// The text is counted in 18 px lines (the line spacing of 6 included) and grouped six to a
		// page, rounding up. Height 102 gives (108 / 18 + 5) / 6 = 1 page, and height 210 gives 2.
		// A height of 0 gives 0 pages.
		dialog.pageCount = ((dialog.itemView.getHeight() + 6) / 18 + 5) / 6;
		return dialog;
	}

	public static DialogForm createMessage(String text) {
		return createMessage(text, "");
	}

	/**
	 * The array grows by one row per call, so each call copies all rows added before it.
	 */
	private void addEntry(int category) {
		if (this.grid == null)
			this.grid = new int[0][];

		int[][] newItems = new int[this.grid.length + 1][];
		if (this.grid.length > 0)
			System.arraycopy(this.grid, 0, newItems, 0, this.grid.length);
		newItems[newItems.length - 1] = new int[]{category, 1};
		this.grid = newItems;
	}

	private static void showMessage(String text, int extra) {
		emptyText = text;
		messageTimer = 20;
		messageExtra = extra;
	}

	private void drawIcons(Graphics g, int layout) {
		// This is the menu height in pixels, at 28 px per row plus 5. Four rows give 117, which is
		// used to pull the menu up when it would run past the bottom.
		int gridWidth = grid.length * 28 + 5;

		// The row is copied into a shared static buffer, so layout must be 0 to 2. The narrow row
		// gives layout 0 a width of 63 and the wide row gives 91.
		if (Screen.isNarrow()) {
			for (int idx = 0; idx < presetBuffer.length; idx++)
				presetBuffer[idx] = layoutOffsets[0][idx];
		} else {
			for (int idx = 0; idx < presetBuffer.length; idx++)
				presetBuffer[idx] = layoutOffsets[1][idx];
		}

		int[] checkSpriteFrames = new int[]{20, 6, 0};
		int frameWidth = presetBuffer[layout];
		Screen.isNarrow();
		SpriteDrawer display = SpriteDrawer.getInstance();
		int containerOffsetX;
		int containerOffsetY;
		// Keep the menu inside the visible area
		if (g.getTranslateX() + frameWidth > display.getWidth())
			containerOffsetX = display.getWidth() - frameWidth - g.getTranslateX();
		else
			containerOffsetX = 0;
		if (g.getTranslateY() + gridWidth > display.getHeight())
			containerOffsetY = display.getHeight() - gridWidth - g.getTranslateY();
		else
			containerOffsetY = 0;
		Panel game = Game.getCurrentForm();
		// The cast assumes that a current form of kind 4 is a DialogForm.
		boolean isCheckMode = game.getKind() == 4 && ((DialogForm)game).mode == 3;

		for (int i = 0; i < grid.length; i++) {
			int type = this.grid[i][0];
			// The animation progress is in thousandths and reaches 1000 at frame 3, so frame 1
			// gives 333.
			int spriteFrames = this.frame * 1000 / 3;
			// Each layout uses an odd frame, and the row under the cursor uses the even frame
			// below it. For example, layout 1 draws frame 3, and frame 2 when that row is
			// selected.
			int side = (layout * 2) + 1;

			if (i == this.cursor2)
				side--;

			if (Screen.isNarrow())
				GameState.drawAnimation(g, containerOffsetX + 1, i * 28 + (containerOffsetY + 1), this.gameState.sprites.frames[0], this.gameState.sprites.palette, side, spriteFrames, spriteFrames);
			else
				GameState.drawAnimation(g, containerOffsetX + 1, i * 28 + (containerOffsetY + 1), this.gameState.sprites.frames[0], this.gameState.sprites.palette, side, spriteFrames, spriteFrames);

			// Types 0 to 3, 5 and 6 map to the icon frame of the same number. Any other type, such
			// as 4, falls back to frame 0.
			if (this.mode == 3) {
				int frameIndex = 0;
				if (type == 0)
					frameIndex = 0;
				if (type == 1)
					frameIndex = 1;
				if (type == 2)
					frameIndex = 2;
				if (type == 3)
					frameIndex = 3;
				if (type == 5)
					frameIndex = 5;
				if (type == 6)
					frameIndex = 6;

				GameState.drawAnimation(g, containerOffsetX + 6 - 2, containerOffsetY + 5 + i * 28 - 1 + 2, this.gameState.sprites.frames[7], this.gameState.sprites.palette, frameIndex, spriteFrames, spriteFrames);
			}

			// In mode 3, rows become touch buttons only while the current form is itself in mode
			// 3. Every other mode registers them as kind 9. The id carries the row index in its
			// low bits.
			if (this.mode == 3 && isCheckMode)
				SpriteDrawer.addButton(g, 8, containerOffsetX, containerOffsetY + i * 28, frameWidth, 28, 0x20000 | i);
			else if (this.mode != 3)
				SpriteDrawer.addButton(g, 9, containerOffsetX, containerOffsetY + i * 28, frameWidth, 28, 0x20000 | i);

			int frameX = containerOffsetX + 10;
			if (layout == 0)
				frameX += 10;
			int frameY = containerOffsetY + 7 + i * 28;
			int frameDrawX = frameX;
			if (this.mode == 3) {
				frameDrawX += 8;
				if (Screen.isWide())
					frameDrawX -= 2;
			} else {
				frameDrawX -= 3;
			}

			if (i == this.cursor2)
				g.setColor(this.selectedColor);
			else
				g.setColor(this.highlightColor);

				if (frame >= 3) {
					int labelWidth = g.getFont().stringWidth(menuLabels[type]);
					// Only layout 1 shrinks a label, and only when it is wider than the frame less
					// 10 px.
					boolean label = layout == 1 && labelWidth > frameWidth - 10;
					if (label)
						applyFontSize(g, 11);

					g.drawString(menuLabels[type], frameDrawX, frameY + 2);
					if (label)
						drawTitleBar(g);
				}

				if (frame >= 3) {
					if (mode == 3) {
						if (type == 0 && Town.hasMenuNotice())
							g.drawImage(this.gameState.sprites.palette[147], frameX + 27 + (Screen.isWide() ? layoutGap : 0), frameY + 7 + 2);

						// The member notice is hidden while exploring. In that case, or when there
						// is no notice, the warning icon can show instead.
						if (type == 1 && Town.hasMemberNotice() && !this.player.isExploring()) {
							g.drawImage(this.gameState.sprites.palette[147], frameX + 27 + (Screen.isWide() ? layoutGap : 0), frameY + 7 + 2);
						} else if (type == 1 && Town.hasWarning()) {
							int iconShift = Screen.isWide() ? layoutGap : 0;
							if (Screen.isNarrow())
								g.drawImage(this.gameState.sprites.palette[148], frameX + 27 + iconShift, frameY + 7 + 2);
							else
								g.drawImage(this.gameState.sprites.palette[148], frameX + 27 + iconShift - 3, frameY + 7 + 2);
						}

						if (type == 2 && this.player.hasFlag(16) && (Town.hasEventNotice() || this.player.isEventRunning()))
							g.drawImage(this.gameState.sprites.palette[147], frameX + 27 + (Screen.isWide() ? layoutGap : 0), frameY + 7 + 2);
						else if (type == 2 && Town.hasItemNotice())
							g.drawImage(this.gameState.sprites.palette[147], frameX + 27 + (Screen.isWide() ? layoutGap : 0), frameY + 7 + 2);

						if (type == 5 && Town.hasRecordNotice())
							g.drawImage(this.gameState.sprites.palette[147], frameX + 27 + (Screen.isWide() ? layoutGap : 0), frameY + 7 + 2);

						if (type == 3 && this.player.hasFlag(2))
							g.drawImage(this.gameState.sprites.palette[147], frameX + 27 + (Screen.isWide() ? layoutGap : 0), frameY + 7 + 2);
					} else if (mode == 4) {
						if (type == 7 && Town.hasMemberNotice() && !this.player.isExploring())
							g.drawImage(this.gameState.sprites.palette[147], frameX + 58 + (Screen.isWide() ? 6 : 0), frameY + 7 + 2);

						if (type == 9 && Town.hasWarning()) {
							int iconShift = Screen.isWide() ? 6 : 0;
							if (Screen.isNarrow())
								g.drawImage(this.gameState.sprites.palette[148], frameX + 58 + iconShift, frameY + 7 + 2);
							else
								g.drawImage(this.gameState.sprites.palette[148], frameX + 58 + iconShift - 3, frameY + 7 + 2);
						}
					} else if (mode == 7) {
						if (type == 11 && (Town.hasEventNotice() || this.player.isEventRunning()))
							g.drawImage(this.gameState.sprites.palette[147], frameX + 58 + (Screen.isWide() ? 6 : 0), frameY + 7 + 2);

						if (type == 12 && Town.hasItemNotice())
							g.drawImage(this.gameState.sprites.palette[147], frameX + 58 + (Screen.isWide() ? 6 : 0), frameY + 7 + 2);
					} else if (mode == 9) {
						if (type == 15 && Town.hasRecordNotice())
							g.drawImage(this.gameState.sprites.palette[147], frameX + 58 + (Screen.isWide() ? 6 : 0), frameY + 7 + 2);
					}

					if (mode == 3) {
						int category = grid[i][0];
						int stock = player.getStock();
						// The stock and capacity[1] figures appear only on the category 3 row, and
						// only while stock is positive.
						if (stock > 0 && category == 3) {
							int shift = Screen.isWide() ? layoutGap : 0;
							g.drawImage(gameState.icons.palette[0], frameX + 49 + shift, (frameY - 5) + 2);
							gameState.drawNumber(g, 15, stock, frameX + 49 + 35 + shift, frameY + 1 + 2, 0, 2);
							GameState.drawSprite(g, frameX + 49 + 43 + shift, frameY + 1 + 2,
								gameState.sprites.frames[76], gameState.sprites.palette[85], 5);
							gameState.drawNumber(g, 15, player.capacity[1], frameX + 49 + 59 + shift, frameY + 1 + 2, 0, 2);
						}
					}

					if (i == cursor2 && GameState.isFocused(this)) {
						// The arrow shift is 7 for layout 2, 0 for layout 3 and 4 otherwise.
						int arrowShift = 0;
						if (layout == 2)
							arrowShift = 3;
						if (layout != 3)
							arrowShift += 4;

							// A menu left of x 120 gets the arrow on its right side. Otherwise the
							// arrow is drawn at its left edge.
							if (containerOffsetX < 120)
								gameState.sprites.frames[22].draw(g, arrowShift + (containerOffsetX + frameWidth) + 2, containerOffsetY + 5 + i * 28 + 8, gameState.sprites.palette);
							else
								gameState.sprites.frames[21].draw(g, containerOffsetX - 2, containerOffsetY + 5 + i * 28 + 8, gameState.sprites.palette);
						}
				}
			}

		// The HUD is drawn in every mode except 20.
		if (mode != 20) {
			gameState.hud.draw(g, GameCanvas.screenWidth - g.getTranslateX(), GameCanvas.screenHeight - g.getTranslateY());
		}

		// Status panel that slides in from the right edge
		int topRows = Rng.interpolate(frame, 0, 3, GameCanvas.screenWidth, GameCanvas.screenWidth - 58, true);
		int bottomRows = 18;
		// The rows are 18 px tall and start one row lower while the hero status frame is 1.
		if (player.isExploring() && player.hero.getStatus().frame == 1)
			bottomRows = 18 + 18;

		// The panel rows are only drawn while exploring.
		for (int r = 0; r < 4; r++) {
			if (player.isExploring()) {
				int loop = bottomRows + r * 18;
				g.drawRegion(gameState.sprites.palette[86], topRows, loop, 0, 0, 58, 18);
				if (this.frame >= 3) {
					if (r == 0) {
						int leaderId = 0;
						int digits = 0;
						// With an empty party, the leader falls back to adventurer 0 and the shown
						// count is 0.
						if (this.gameState.party.size() > 0) {
							leaderId = ((BattleUnit)this.gameState.party.elementAt(0)).getData().adventurerIndex;
							digits = this.gameState.party.size();
						}
						Adventurer2 adventurer = this.gameState.adventurers[leaderId];
						drawIcon(g, topRows + 7 - 1, loop + 3 - 2);
						drawBadge(g, topRows + 7 - 1, loop + 3 - 1, adventurer.getType().getBadge(adventurer));
						this.gameState.drawPartySize(g, topRows + 58 - 3, loop + 5, digits);
					} else if (r == 1) {
						GameState.drawSprite(g, topRows + 7 - 1, loop + 1, this.gameState.sprites.frames[44], this.gameState.sprites.palette[31], 3);
						this.gameState.drawInventorySize(g, topRows + 58 - 3, loop + 5, this.gameState.inventory.size());
					} else if (r == 2) {
						drawStatusIcon(g, topRows + 7 - 1, loop + 1, 9, 5);
						int count = 0;

						for (int k = 0; k < this.player.monsters.size(); ++k) {
							// Only monsters whose info kind is 12 are counted.
							count = ((Monster)this.player.monsters.elementAt(k)).getInfo().kind == 12 ? count + 1 : count;
						}

						this.gameState.drawNumber(g, 12, count, topRows + 58 - 3, loop + 5, 0, 4);
					} else if (r == 3) {
						int iconX = topRows + 7 - 1;
						int iconY = loop + 1;
						drawStatusIcon(g, iconX, iconY, 16, 1 - this.player.hero.getStatus().frame);
						this.gameState.drawNumber(g, 12, 12 - this.player.rank, iconX + 38, iconY + 3, 0, 4);
						g.drawImage(this.gameState.sprites.palette[151], iconX + 38, iconY + 2);
					}
				}
			}
		}
	}

	/**
	 * Draws a town portrait clipped to a small box at the given position.
	 *
	 * @param g Graphics surface
	 * @param x Screen X position
	 * @param y Screen Y position
	 * @param tabIndex Index passed on to the portrait setup
	 */
	public static void drawTab(Graphics g, int x, int y, int tabIndex) {
		// The clip is set before the portrait is drawn and reset afterwards, so only a 15 by 14
		// box of it shows.
		g.setClip(x, y - 1, 15.0F, 14.0F);
		Town.setupPortrait(0, tabIndex, 0, 1, 0);
		Town.drawPortrait(g, x + 8, y + 21);
		g.resetClip();
	}

	public static void drawItemIcon(Graphics g, int x, int y, int tokenType, int palette) {
		GameState gameState = GameState.getInstance();
		Candidate candidate = gameState.candidates[tokenType];
		// Each candidate frame owns 4 images and 30 palettes. Frame 2 with palette 1 uses image 9,
		// and with variant 4 uses palette 64.
		int imageIdx = candidate.frame * 4 + 0 + palette;
		int srcY = candidate.frame * 30;
		int srcY2 = candidate.variant + srcY;
		GameState.drawSprite(g, x, y, gameState.effects.frames[imageIdx], gameState.effects.palette[srcY2], 0);
	}

	public static DialogForm createMessage(String label, String detail) {
		DialogForm dialog = new DialogForm();
		dialog.mode = 1;
		dialog.initMessage(label, detail);
		return dialog;
	}

	/**
	 * Clearing the timer means a pending message countdown stops. index must be 0 or 1.
	 */
	private static void showQuestion(int index) {
		emptyText = questionTexts[index];
		messageTimer = 0;
	}
}
