package game;

import model.Adventurer;
import model.Board;
import model.Condition;
import model.Equipment;
import model.Event;
import model.Item;
import model.Job;
import model.Prefix;
import model.Relic;
import model.Suffix;

import app.GameState;
import logic.Enemy;
import logic.Town;
import logic.Tween;
import java.util.Vector;
import kairo.android.effect.Effect;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.util.Bits;
import kairo.android.util.Lang;
import kairo.android.util.Strings;
import view.SpriteDrawer;

public final class DialogForm extends BaseForm {
    protected static final String[] labels = {"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "画面回転"};
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorRed = Graphics.rgb(255, 14, 1);
    public static final int colorBlue = Graphics.rgb(0, 100, 255);
    public static final int colorOrange = Graphics.rgb(255, 153, 55);
    /**
     * Frame thresholds for mode 59. Index 0 ends the slide-in and shows the balloon, and the last
     * entry shows the blink icon.
     */
    public static final int[] confirmSteps = {60, 70};
    /**
     * Frame thresholds for mode 53. Index 0 ends the progress fill, 1 swaps to the result, 2 ends
     * the text reveal, and the last entry shows the blink icon. Keep them ascending.
     */
    public static final int[] executeSteps = {60, 70, 110, 120};
    public Vector items;
    public Event selectedEvent;
    public Relic recipe;
    public int columnIndex;
    public int cursorY2;
    private Town player;
    private int scrollOffset;
    public int frame;
    public int tick;
    public int leftAdventurer;
    public int rightAdventurer;
    public int mode2;
    public Enemy creature;
    public int buttonMode = 0;
    public int mode;
    public int cursor2;

    // Draws the dialog of the current mode: recipes, town rank-up and events.
    private void drawPage2(Graphics canvas) {
        Font font = canvas.getFont();
        // Mode 46 announces a newly craftable recipe, and mode 47 asks to craft it.
        if (this.mode == 46 || this.mode == 47) {
            int modeValue = this.mode;
            this.gameState.drawWindow(canvas, 220, 135, "レシピ作成");
            this.gameState.drawFrame(canvas, 17, 73, 219, 169);
            Relic recipe = this.recipe;
            canvas.setColor(colorBrown);
            int kind = recipe.kind;
            int slot = recipe.index;
            int iconKind = 0;
            int iconId = 0;
            String name = "";
            if (kind == 0) {
                Item item = this.gameState.items[slot];
                iconKind = 1;
                iconId = item.icon;
                name = item.name;
            } else if (kind == 1) {
                Equipment equipment = this.gameState.equipments[slot];
                iconKind = 10;
                iconId = equipment.icon;
                name = equipment.name;
            } else if (kind == 2) {
                Suffix suffix = this.gameState.suffixes[slot];
                iconKind = 11;
                iconId = suffix.icon;
                name = suffix.name;
            } else if (kind == 3) {
                Prefix prefix = this.gameState.prefixes[slot];
                iconKind = 12;
                iconId = prefix.icon;
                name = prefix.name;
            } else if (kind == 4) {
                Board board = this.gameState.boards[slot];
                iconKind = 9;
                iconId = board.icon;
                name = board.name;
            }
            boolean canCraft = true;
            if (this.mode == 47) {
                // Affordability only matters when asking to craft. Mode 46 just announces the
                // recipe, so it keeps canCraft true.
                canCraft = this.player.canCraft(recipe);
            }
            // Block width is the 20 px icon-plus-gap, the name, 2 px, and 12 px for the particle.
            // A 60 px name gives 94, so the icon sits at x 73, the name at 93 and the particle at
            // 155.
            int totalWidth = font.stringWidth(name) + 20 + 2 + 12;
            if (!canCraft) {
                // No particle is drawn when crafting is impossible, so its space is dropped to
                // keep the block centred.
                totalWidth -= 14;
            }
            drawIcon(canvas, 120 - (totalWidth / 2), 90, iconKind, iconId);
            canvas.drawString(name, (120 - (totalWidth / 2)) + 18 + 2, 93.0f);
            canvas.setColor(colorBrown);
            if (this.mode == 46) {
                canvas.drawString("が", (totalWidth / 2) + 120 + (-12), 93.0f);
            } else if (this.mode == 47 && this.player.canCraft(recipe)) {
                canvas.drawString("を", (totalWidth / 2) + 120 + (-12), 93.0f);
            }
            canvas.setColor(colorBrown);
            if (this.mode == 46) {
                canvas.drawString("作成可能になりました!", 120.0f, 113.0f, 2);
            } else if (this.mode == 47) {
                if (canCraft) {
                    canvas.drawString("作成しますか", 120.0f, 113.0f, 2);
                } else {
                    canvas.drawString("魔法ﾎﾟｲﾝﾄがたりません", 120.0f, 113.0f, 2);
                }
            }
            for (int i = 0; i < 4; i++) {
                // 2x2 grid of materials: x is 42 or 139, y is 139 or 157.
                int x = 42 + ((i % 2) * 97);
                int y = 139 + ((i / 2) * 18);
                drawIcon(canvas, x - 8, y - 4, 14, i);
                canvas.setColor(colorBlue);
                canvas.drawString(Town.materialNames[i], (x - 8) + 18, y - 2);
                if (this.mode == 46) {
                    if (recipe.costs[i] > 0) {
                        // The four recipe materials are held in player material slots 3 to 6.
                        // Style 15 means the stock covers the cost, style 19 means it falls short,
                        // and zero costs are not drawn.
                        if (this.player.materials[i + 3] >= recipe.costs[i]) {
                            GameState state = this.gameState;
                            long count = recipe.costs[i];
                            int valueY = y - 1;
                            state.drawNumber(canvas, 15, count, x + 60, valueY, 0, 4);
                        } else {
                            GameState state = this.gameState;
                            long count = recipe.costs[i];
                            int valueY = y - 1;
                            state.drawNumber(canvas, 19, count, x + 60, valueY, 0, 4);
                        }
                    }
                } else if (this.mode == 47 && recipe.costs[i] > 0) {
                    if (this.player.materials[i + 3] >= recipe.costs[i]) {
                        GameState state = this.gameState;
                        long count = recipe.costs[i];
                        int valueY = y - 1;
                        state.drawNumber(canvas, 15, count, x + 60, valueY, 0, 4);
                    } else {
                        GameState state = this.gameState;
                        long count = recipe.costs[i];
                        int valueY = y - 1;
                        state.drawNumber(canvas, 19, count, x + 60, valueY, 0, 4);
                    }
                }
            }
            // The button only acknowledges when announcing or when crafting is impossible.
            if (this.mode == 46 || (this.mode == 47 && !canCraft)) {
                drawCenteredTitle(canvas, "了解", 181, true, true);
            } else if (this.mode == 47) {
                drawCenteredTitle(canvas, "作成する!", 181, true, true);
            }
        } else if (this.mode == 48 || this.mode == 49) {
            this.gameState.drawWindow(canvas, 220, 168, "街のﾗﾝｸｱｯﾌﾟ");
            this.gameState.drawFrame(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString(this.gameState.profile.names[0], 30.0f, 69.0f);
            GameState rankState = this.gameState;
            GameState.drawRankBadge(canvas, this.player.rank);
            // The title block is the badge, the next rank number at +13, and the text ending at
            // the block's right edge, centred on x 120.
            int titleWidth = font.stringWidth("のランクアップ条件") + 24 + 3;
            GameState titleState = this.gameState;
            GameState.drawSpriteImage(canvas, 120 - (titleWidth / 2), 95, this.gameState.resources.sprites[33], this.gameState.resources.images[13], 0);
            // Shows the rank being applied for, one above the current rank.
            this.gameState.drawNumber(canvas, 11, this.player.rank + 1, (120 - (titleWidth / 2)) + 13, 95, 0, 1);
            canvas.setColor(colorBrown);
            canvas.drawString("のランクアップ条件", (titleWidth / 2) + 120, 95.0f, 4);
            // Conditions for the next rank are looked up by the current rank, so the rank must
            // stay below the length of rankConditions.
            Condition condition = this.gameState.rankConditions[this.player.rank];
            for (int row = 0; row < condition.types.length; row++) {
                int rowY = 116 + (row * 19);
                // cursor2 is 1-based for condition rows, because 0 selects the button below them.
                if (row + 1 == this.cursor2) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(22.0f, rowY - 2, 192.0f, 16.0f);
                }
                if (this.mode == 48) {
                    // Hit areas exist only in mode 48. The tag is the 1-based row ORed with
                    // 0x20000.
                    SpriteDrawer.addArea(canvas, 11, 2, rowY - 2, 232, 16, (row + 1) | 0x20000);
                }
                // Condition.currentValues and Condition.met are read by row in step with
                // condition.types.
                int base = Condition.currentValues[row];
                int type = condition.types[row];
                int amount = condition.values[row];
                String label = "";
                // Type 3 stores a board index in its value. The board name goes into the caption,
                // and no count or slash is shown.
                if (type == 3) {
                    label = "" + this.gameState.boards[amount].name;
                }
                String caption = Strings.format(Lang.text(Condition.labels[type][0]), label);
                String valueText = GameState.formatNumber((long) amount) + Condition.labels[type][1];
                // Type 0 is an amount in Ｇ, drawn with drawDigits instead of the plain number
                // styles.
                if (type == 0) {
                    valueText = formatAmount("Ｇ", (long) amount);
                } else if (type == 3) {
                    valueText = "";
                }
                canvas.setColor(colorBlue);
                applyFontSize(canvas, 11);
                canvas.drawString(caption, 26.0f, rowY, 1);
                restoreFontSize(canvas);
                if (type == 2) {
                    if (Lang.isDefault()) {
                        drawIcon(canvas, 64, rowY - 2, 9, 5);
                    } else {
                        drawIcon(canvas, 67, rowY - 2, 9, 5);
                    }
                }
                if (row + 1 == this.cursor2) {
                    this.gameState.resources.sprites[21].draw(canvas, 20.0f, rowY + 8, this.gameState.resources.images);
                }
                if (type == 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawString(valueText, 196.0f, rowY, 4);
                } else if (type == 0) {
                    this.gameState.drawDigits(canvas, 133, rowY + 1, (long) base, Condition.numberStyles[type][0]);
                    this.gameState.drawDigits(canvas, 197, rowY + 1, (long) amount, Condition.numberStyles[type][1]);
                } else if (type == 5) {
                    this.gameState.drawNumber(canvas, Condition.numberStyles[type][0], base, 132, rowY + 1, 0, 4);
                    this.gameState.drawNumber(canvas, Condition.numberStyles[type][1], amount, 196, rowY + 1, 0, 4);
                } else {
                    this.gameState.drawValue(canvas, Condition.numberStyles[type][0], (long) base, 132, rowY + 1);
                    this.gameState.drawValue(canvas, Condition.numberStyles[type][1], (long) amount, 196, rowY + 1);
                }
                if (type != 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("/", 136.0f, rowY);
                }
                if (Condition.met[row]) {
                    canvas.setColor(colorBlue);
                    canvas.drawString("○", 208.0f, rowY, 2);
                } else {
                    canvas.setColor(colorRed);
                    canvas.drawString("×", 208.0f, rowY, 2);
                }
            }
            boolean canRankUp = true;
            // A nonzero skipRankCheck bypasses the check. Otherwise every entry of met must be
            // true, and an empty met array also allows rank-up.
            if (Town.skipRankCheck == 0) {
                int index = 0;
                while (true) {
                    if (index >= Condition.met.length) {
                        break;
                    } else if (Condition.met[index]) {
                        index++;
                    } else {
                        canRankUp = false;
                        break;
                    }
                }
            }
            boolean selected = this.cursor2 == 0;
            // Mode 48 offers rank-up or application depending on the check. Mode 49 only shows an
            // acknowledgement.
            if (canRankUp) {
                if (this.mode == 48) {
                    drawIconLabel(canvas, "ランクアップする!", 120, 197, selected, selected, 0, Effect.create().offset(0, 0, -20, 0));
                } else if (this.mode == 49) {
                    drawCenteredTitle(canvas, "了解", 197, selected, selected);
                }
            } else if (this.mode == 48) {
                drawIconLabel(canvas, "申請する", 120, 197, selected, selected, 0, Effect.create().offset(0, 0, -10, 0));
            } else if (this.mode == 49) {
                drawCenteredTitle(canvas, "了解", 197, selected, selected);
            }
        } else if (this.mode == 50) {
            this.player.drawScreen(canvas, this.frame, this.tick, this.mode2, this.items);
            SpriteDrawer.finish(Effect.create(2));
        } else if (this.mode == 51) {
            this.gameState.drawWindow(canvas, 220, 168, "イベント開催");
            this.gameState.drawFrame(canvas, 17, 74, 219, 184);
            // Seasons 0 to 3 map to spring through winter. Any other value leaves the name empty.
            int season = this.gameState.getSeason();
            GameState seasonState = this.gameState;
            GameState.drawSpriteImage(canvas, 45, 65, this.gameState.resources.sprites[24], this.gameState.resources.images[95], season);
            canvas.setColor(colorBrown);
            String seasonName = "";
            if (season == 0) {
                seasonName = "春";
            } else if (season == 1) {
                seasonName = "夏";
            } else if (season == 2) {
                seasonName = "秋";
            } else if (season == 3) {
                seasonName = "冬";
            }
            canvas.drawString(seasonName, 66.0f, 69.0f);
            // The layout differs by language. The non-default layout omits the count suffix.
            if (Lang.isDefault()) {
                canvas.drawString("あと", 79.0f, 69.0f);
                this.gameState.drawNumber(canvas, 16, this.player.eventsLeft, 105, 68, 0, 1);
                canvas.drawString("回", 118.0f, 69.0f);
                canvas.drawString("価格", 162.0f, 69.0f);
                GameState priceState = this.gameState;
                GameState.drawSpriteImage(canvas, 190, 67, this.gameState.resources.sprites[44], this.gameState.resources.images[31], 4);
            } else {
                canvas.drawString("あと", 114.0f, 69.0f);
                this.gameState.drawNumber(canvas, 16, this.player.eventsLeft, 100, 68, 0, 1);
                canvas.drawString("価格", 158.0f, 69.0f);
                GameState priceState = this.gameState;
                GameState.drawSpriteImage(canvas, 190, 67, this.gameState.resources.sprites[44], this.gameState.resources.images[31], 4);
            }
            // At most 5 rows are drawn, starting at scrollOffset, 19 px apart from y 97.
            for (int index = this.scrollOffset; index < this.items.size(); index++) {
                int rowIndex = index - this.scrollOffset;
                if (rowIndex >= 5) {
                    break;
                }
                Event event = (Event) this.items.elementAt(index);
                int rowY = 97 + (rowIndex * 19);
                if (index == this.cursor2) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0f, rowY - 2, 191.0f, 16.0f);
                }
                // The tag carries the absolute list index, not the visible row, so it still
                // identifies the event after scrolling.
                SpriteDrawer.addArea(canvas, 11, 3, rowY - 2, 231, 16, 0x20000 | index);
                if (event.isNew) {
                    canvas.drawImage(this.gameState.resources.images[147], 10.0f, rowY + 2);
                }
                drawIcon(canvas, 30, rowY - 2, 15, event.icon);
                canvas.setColor(colorBrown);
                if (index == this.cursor2) {
                    this.gameState.resources.sprites[21].draw(canvas, 21.0f, rowY + 8, this.gameState.resources.images);
                }
                canvas.setColor(colorBrown);
                canvas.drawString(event.name, 50.0f, rowY);
                // Price style 20 when affordable, 19 otherwise.
                if (this.player.canAfford(event.price)) {
                    this.gameState.drawNumber(canvas, 20, event.price, 210, rowY, 0, 4);
                } else {
                    this.gameState.drawNumber(canvas, 19, event.price, 210, rowY, 0, 4);
                }
            }
            GameState scrollState = this.gameState;
            int firstRow = this.scrollOffset;
            GameState.drawScrollBar(canvas, 221, 85, 111, this.items.size() - 1, 5);
            // Reads the event under cursor2 with no bounds check, so items must be non-empty and
            // cursor2 a valid index.
            Event current = (Event) this.items.elementAt(this.cursor2);
            if (current.effectType == 0 || current.effectType == 1 || current.effectType == 2) {
                canvas.setColor(colorBrown);
                applyFontSize(canvas, 11);
                if (current.effectType == 0) {
                    canvas.drawRichString("冒険者の<co=0065FF>満足</co>が上昇します", 120.0f, 199.0f, 2);
                } else if (current.effectType == 2) {
                    canvas.drawRichString("街の<co=0065FF>人気</co>が上昇します", 120.0f, 199.0f, 2);
                } else if (current.effectType == 1) {
                    int widthA = font.stringWidth("冒険者の");
                    // Width is the prefix, 2 px, the 16 px stat icon, 2 px, the stat name, 2 px,
                    // and the suffix. The suffix is anchored at the right edge of that centred
                    // span.
                    int totalWidth = widthA + 2 + 16 + 2 + font.stringWidth(Adventurer.statNames[current.statIndex]) + 2 + font.stringWidth("が上昇します");
                    canvas.drawString("冒険者の", 120 - (totalWidth / 2), 199.0f);
                    drawIcon(canvas, (120 - (totalWidth / 2)) + widthA + 2, 197, 7, current.statIndex);
                    canvas.drawRichString(fillTemplate("<co=0065FF><0></co>", Adventurer.statNames[current.statIndex]), (120 - (totalWidth / 2)) + widthA + 2 + 16 + 2, 199.0f, 1);
                    canvas.setColor(colorBrown);
                    canvas.drawString("が上昇します", (totalWidth / 2) + 120, 199.0f, 4);
                }
                restoreFontSize(canvas);
            } else {
                canvas.setColor(colorBrown);
                canvas.drawString(current.description, 120.0f, 199.0f, 2);
            }
            this.player.drawStatus(canvas, this.columnIndex, this.cursorY2);
            // buttonMode picks which pair of touch areas is registered for this screen.
            if (this.buttonMode == 0) {
                Effect shade1 = Effect.create(2);
                Effect shade2 = Effect.create(2);
                SpriteDrawer.addEffectArea(canvas, 2, 90, 48, 70, 30, 786632, shade1);
                SpriteDrawer.addEffectArea(canvas, 2, 90, 223, 70, 30, 786632, shade2);
            } else {
                Effect shade1 = Effect.create(2);
                Effect shade2 = Effect.create(2);
                SpriteDrawer.addSpriteArea(canvas, 23, 120, 85, this.gameState.resources.sprites[3], 0, 17, shade1.offset(40, 40, 45, 0));
                SpriteDrawer.addSpriteArea(canvas, 23, 120, 200, this.gameState.resources.sprites[3], 1, 19, shade2.offset(40, 40, -15, 60));
            }
        } else if (this.mode == 52) {
            Event target = this.selectedEvent;
            this.gameState.drawWindow(canvas, 222, 170, target.name);
            this.gameState.drawFrame(canvas, 15, 139, 224, 202);
            canvas.drawImage(this.gameState.resources.images[135], 78.0f, 66.0f);
            drawIcon(canvas, 98, 79, 13, target.picture);
            GameState leftState = this.gameState;
            GameState.drawSpriteImage(canvas, 48, 140, this.gameState.resources.sprites[80], this.gameState.resources.images[93], 0);
            drawSprite(canvas, 48, 140, 5, 0, 0, 0);
            GameState rightState = this.gameState;
            GameState.drawSpriteImage(canvas, 192, 140, this.gameState.resources.sprites[80], this.gameState.resources.images[93], 0);
            drawSprite(canvas, 192, 140, 6, 0, 0, 0);
            drawCenteredTitle(canvas, target.message, 162, false, false);
            boolean leftOn = true;
            boolean rightOn = true;
            // cursor2 1 highlights the right button; any other value highlights the left.
            if (this.cursor2 == 1) {
                leftOn = false;
                rightOn = false;
            }
            // Only the wording changes with flag 8, from hold to execute. Button indices stay 0
            // and 1.
            if (!Bits.test(target.flags, 8)) {
                drawIndexedLabel(canvas, "開催する", 80, 186, leftOn, rightOn, 0);
                drawIndexedLabel(canvas, "開催しない", 160, 186, !leftOn, !rightOn, 1);
            } else {
                drawIndexedLabel(canvas, "実行する", 80, 186, leftOn, rightOn, 0);
                drawIndexedLabel(canvas, "実行しない", 160, 186, !leftOn, !rightOn, 1);
            }
        } else if (this.mode == 53) {
            Event event = this.selectedEvent;
            this.gameState.drawWindow(canvas, 222, 170, event.name);
            this.gameState.drawFrame(canvas, 15, 139, 224, 202);
            // Frame timeline: the bar fills 0 to 96 px over frames 0 to 60 and stays full until
            // frame 70, when it is replaced by the result. The blink icon appears from frame 120,
            // the last entry of executeSteps.
            if (this.frame < executeSteps[1]) {
                canvas.setColor(Graphics.rgb(46, 145, 26));
                canvas.drawRect(70.0f, 165.0f, 99.0f, 13.0f);
                canvas.setColor(Graphics.rgb(30, 75, 22));
                canvas.drawRect(71.0f, 166.0f, 97.0f, 11.0f);
                canvas.setColor(Graphics.rgb(38, 45, 30));
                canvas.fillRect(72.0f, 167.0f, 96.0f, 10.0f);
                int barWidth = Tween.interpolate(this.frame, 0, executeSteps[0], 0, 96, true);
                canvas.setColor(Graphics.rgb(76, 233, 68));
                canvas.fillRect(72.0f, 167.0f, barWidth, 10.0f);
                canvas.setColor(colorBrown);
                canvas.drawString(fillTemplate("<0>を実行中", event.name), 120.0f, 190.0f, 2);
            } else {
                // The clip height grows from 0 to 48 px between frames 70 and 110, so the result
                // text is revealed top-down from y 158, covering both lines at 164 and 188.
                canvas.pushClip(0.0f, 158.0f, 240.0f, Tween.interpolate(this.frame, executeSteps[1], executeSteps[2], 0, 48, true));
                if (event.effectType == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("冒険者達の満足が", 120.0f, 164.0f, 2);
                    canvas.drawString("上昇しました！", 120.0f, 188.0f, 2);
                } else if (event.effectType == 1) {
                    if (Lang.isDefault()) {
                        canvas.setColor(colorBrown);
                        int totalWidth = font.stringWidth("冒険者たちの") + 2 + 16 + 2 + font.stringWidth(Adventurer.statNames[event.statIndex]) + 2 + 12;
                        canvas.drawString("冒険者たちの", 120 - (totalWidth / 2), 164.0f, 1);
                        drawIcon(canvas, (120 - (totalWidth / 2)) + font.stringWidth("冒険者たちの") + 2, 162, 7, event.statIndex);
                        canvas.drawString(Adventurer.statNames[event.statIndex], (120 - (totalWidth / 2)) + font.stringWidth("冒険者たちの") + 2 + 16 + 2, 164.0f);
                        canvas.drawString("が", (totalWidth / 2) + 120 - 12, 164.0f);
                        canvas.drawString("上昇しました", 120.0f, 188.0f, 2);
                    } else {
                        canvas.setColor(colorBrown);
                        int totalWidth = font.stringWidth("冒険者たちの") + 2 + 16 + 2 + font.stringWidth(Adventurer.statNames[event.statIndex]) + 2 + font.stringWidth("が") + (-2);
                        canvas.drawString("冒険者たちの", 120 - (totalWidth / 2), 164.0f, 1);
                        drawIcon(canvas, (120 - (totalWidth / 2)) + font.stringWidth("冒険者たちの") + 2, 162, 7, event.statIndex);
                        canvas.drawString(Adventurer.statNames[event.statIndex], (120 - (totalWidth / 2)) + font.stringWidth("冒険者たちの") + 2 + 16 + 2, 164.0f);
                        canvas.drawString("が", (totalWidth / 2) + 120 - 12, 164.0f);
                        canvas.drawString("上昇しました", 120.0f, 188.0f, 2);
                    }
                } else if (event.effectType == 2) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("街の人気が", 120.0f, 164.0f, 2);
                    // Converts the font width of the number to the drawn digit width at 10 px per
                    // 6 px, dividing first. A font width of 12 gives 20, and so does 13. The sum
                    // is then centred together with the text.
                    int totalWidth = (font.stringWidth("" + event.popularity) / 6 * 10) + 2 + font.stringWidth("上昇しました!");
                    this.gameState.drawNumber(canvas, 16, event.popularity, 120 - (totalWidth / 2), 188, 0, 1);
                    canvas.drawString("上昇しました!", (120 - (totalWidth / 2)) + ((font.stringWidth("" + event.popularity) / 6) * 10) + 2, 188.0f, 1);
                } else if (event.effectType == 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("街の拡張が完了しました!", 120.0f, 176.0f, 2);
                } else if (event.effectType != 4) {
                    if (event.effectType == 5) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("ﾏｼﾞｯｸﾎﾟｯﾄの拡張が", 120.0f, 164.0f, 2);
                        canvas.drawString("完了しました!", 120.0f, 188.0f, 2);
                    } else if (event.effectType == 6) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("ﾏｼﾞｯｸﾎﾟｯﾄの導入が", 120.0f, 164.0f, 2);
                        canvas.drawString("完了しました!", 120.0f, 188.0f, 2);
                    }
                }
                canvas.popClip();
                if (this.frame >= executeSteps[executeSteps.length - 1]) {
                    drawBlinkIcon(canvas);
                }
            }
            canvas.drawImage(this.gameState.resources.images[135], 78.0f, 66.0f);
            drawIcon(canvas, 98, 79, 13, event.picture);
            int highlight = 0;
            int iconFrame = 0;
            int offsetY = 0;
            // both figures hop for 20 of every 30 frames once the result is shown
            if (this.frame >= executeSteps[1]) {
                int phase = (this.frame - executeSteps[1]) % 30;
                if (phase < 20) {
                    offsetY = (int) Tween.bounce(6.0f, 20, phase);
                    highlight = 1;
                    iconFrame = 1;
                }
            }
            GameState leftState = this.gameState;
            GameState.drawSpriteImage(canvas, 48, 140, this.gameState.resources.sprites[80], this.gameState.resources.images[93], iconFrame);
            // The bounce offset is subtracted from y, so a positive value lifts the figure.
            drawSprite(canvas, 48, 140 - offsetY, 5, highlight, 0, 0);
            GameState rightState = this.gameState;
            GameState.drawSpriteImage(canvas, 192, 140, this.gameState.resources.sprites[80], this.gameState.resources.images[93], iconFrame);
            drawSprite(canvas, 192, 140 - offsetY, 6, highlight, 0, 0);
            SpriteDrawer.finish(Effect.create(2));
        } else if (this.mode == 54) {
            this.gameState.drawWindow(canvas, 220, 168, "イベント開催終わり");
            this.gameState.drawFrame(canvas, 17, 74, 219, 184);
            Event event = this.selectedEvent;
            // mode2 0 adds the header row and member names. Other values show only faces and
            // numbers.
            if (this.mode2 == 0) {
                if (Lang.isDefault()) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("名前", 30.0f, 69.0f);
                    canvas.setColor(colorBrown);
                    canvas.drawString("上昇", 139.0f, 69.0f);
                    if (event.effectType == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("満足", 186.0f, 69.0f);
                    } else if (event.effectType == 1) {
                        drawIcon(canvas, 172, 67, 7, event.statIndex);
                        canvas.drawString(Adventurer.statNames[event.statIndex], 190.0f, 69.0f);
                    }
                } else {
                    applyFontSize(canvas, 10);
                    canvas.setColor(colorBrown);
                    canvas.drawString("名前", 30.0f, 70.0f);
                    canvas.setColor(colorBrown);
                    canvas.drawString("上昇", 129.0f, 70.0f);
                    if (event.effectType == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("満足", 194.0f, 70.0f);
                    } else if (event.effectType == 1) {
                        drawIcon(canvas, 182, 67, 7, event.statIndex);
                        canvas.drawString(Adventurer.statNames[event.statIndex], 200.0f, 70.0f);
                    }
                    restoreFontSize(canvas);
                }
            }
            // Same 5-row window as the event list, with absolute indices in the hit tags.
            for (int index = this.scrollOffset; index < this.items.size(); index++) {
                int rowIndex = index - this.scrollOffset;
                if (rowIndex >= 5) {
                    break;
                }
                Adventurer member = (Adventurer) this.items.elementAt(index);
                Job cls = member.getJob();
                int rowY = 97 + (rowIndex * 19);
                if (index == this.cursor2) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0f, rowY - 3, 191.0f, 18.0f);
                }
                SpriteDrawer.addArea(canvas, 11, 3, rowY - 3, 231, 18, 0x20000 | index);
                canvas.setColor(Graphics.rgb(196, 236, 169));
                canvas.fillRect(29.0f, rowY - 2, 16.0f, 16.0f);
                canvas.setColor(Graphics.rgb(204, 204, 204));
                canvas.drawRect(29.0f, rowY - 2, 15.0f, 15.0f);
                // The 15 px clip crops the character drawn 21 px lower, so only a small portrait
                // shows in the square.
                canvas.pushClip(29.0f, rowY - 2, 15.0f, 15.0f);
                // The character must be set up before each drawCharacter call, because the draw
                // uses the last setup.
                Town.setupCharacter(0, cls.spriteFor(member), 0, 1, 0);
                Town.drawCharacter(canvas, 37, rowY + 20 + 1);
                canvas.popClip();
                if (index == this.cursor2) {
                    this.gameState.resources.sprites[21].draw(canvas, 21.0f, rowY + 8, this.gameState.resources.images);
                }
                if (this.mode2 == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawString(member.getName(), 48.0f, rowY);
                }
                if (event.effectType == 0) {
                    // The gain shown is the current value minus startValue, so startValue must be
                    // recorded before the event is applied.
                    this.gameState.drawGain(canvas, 161, rowY + 1, (long) (member.satisfaction - member.startValue), 12);
                    this.gameState.drawNumber(canvas, 12, member.satisfaction, 208, rowY + 1, 0, 4);
                } else if (event.effectType == 1) {
                    this.gameState.drawGain(canvas, 161, rowY + 1, (long) (member.stats[event.statIndex] - member.startValue), 12);
                    this.gameState.drawNumber(canvas, 12, member.stats[event.statIndex], 208, rowY + 1, 0, 4);
                }
            }
            GameState scrollState = this.gameState;
            int firstRow = this.scrollOffset;
            GameState.drawScrollBar(canvas, 221, 85, 111, this.items.size() - 1, 5);
            canvas.setColor(colorBrown);
            canvas.drawString("おつかれさまでした", 120.0f, 200.0f, 2);
            // leftAdventurer and rightAdventurer are indices into gameState.adventurers, not into
            // items.
            Adventurer left = this.gameState.adventurers[this.leftAdventurer];
            Adventurer right = this.gameState.adventurers[this.rightAdventurer];
            canvas.pushClip(34.0f, 197.0f, 15.0f, 15.0f);
            Town.setupCharacter(0, left.getJob().spriteFor(left), 0, 1, 0);
            Town.drawCharacter(canvas, 42, 220);
            canvas.popClip();
            canvas.pushClip(188.0f, 197.0f, 15.0f, 15.0f);
            Town.setupCharacter(0, right.getJob().spriteFor(right), 0, 2, 0);
            Town.drawCharacter(canvas, 196, 220);
            canvas.popClip();
            SpriteDrawer.finish(Effect.create(2));
        } else if (this.mode == 59) {
            this.gameState.drawWindow(canvas, 222, 170, "イベント");
            this.gameState.drawFrame(canvas, 15, 139, 224, 202);
            canvas.drawImage(this.gameState.eventResources.images[9], 30.0f, 67.0f);
            canvas.pushClip(30.0f, 67.0f, 180.0f, 80.0f);
            for (int index = 0; index < this.items.size(); index++) {
                // Each member slides from x 220 to 120 over frames 0 to 60, spaced 16 px apart.
                // The clip hides them outside the picture.
                int iconX = (index * 16) + Tween.interpolate(this.frame, 0, confirmSteps[0], 220, 120, true);
                Adventurer member = (Adventurer) this.items.elementAt(index);
                Job job = this.gameState.jobs[member.jobIndex];
                // Walk pose cycles through 0 to 3, changing every 4 frames.
                int pose = (this.frame % 16) / 4;
                Town.setupCharacter(0, job.spriteFor(member), pose, 2, this.frame);
                Town.drawCharacterPose(canvas, iconX, 144, member.getAppearance().pattern, pose);
            }
            canvas.popClip();
            if (this.frame >= confirmSteps[0]) {
                this.gameState.drawBalloon(canvas, "よろしく", 120, 104);
            }
            // The first member names the job and visitor, so items must hold at least one
            // Adventurer.
            Adventurer first = (Adventurer) this.items.elementAt(0);
            // The three text lines are revealed from frame 5 to frame 40 as the clip grows to 48
            // px.
            canvas.pushClip(0.0f, 158.0f, 240.0f, Tween.interpolate(this.frame, 5, 40, 0, 48, true));
            canvas.setColor(colorBrown);
            canvas.drawString(fillTemplate("<0>の", first.getJob().name), 120.0f, 158.0f, 2);
            canvas.drawString(fillTemplate("<0>さんが", first.getName()), 120.0f, 176.0f, 2);
            canvas.drawString("訪れるようになりました!", 120.0f, 194.0f, 2);
            canvas.popClip();
            if (this.frame >= confirmSteps[confirmSteps.length - 1]) {
                drawBlinkIcon(canvas);
            }
            SpriteDrawer.finish(Effect.create(2));
        } else {
            drawPanel(canvas);
        }
    }

}
