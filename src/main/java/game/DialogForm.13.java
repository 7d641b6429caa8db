package game;

import data.Accessory;
import data.Accessory2;
import data.Adventurer2;
import data.Board;
import data.Character;
import data.Entry;
import data.GaugeRenderer;
import data.Item;
import data.Job;

import engine.BattleUnit;
import engine.Monster;
import engine.Rng;
import engine.Town;
import core.GameState;
import screen.SpriteDrawer;
import java.util.Vector;
import kairo.android.input.TouchStyle;
import kairo.android.text.LocaleInfo;
import kairo.android.ui.Graphics;

/**
 * Form whose drawDetail draws the facility screens by mode: 74 info, 75 item choice for 施設強化, 76
 * its animation, 77 the facility with the character beside it, 79 the sales list, 80 tenant
 * selection. Any other mode goes to drawScreen2.
 */
public final class DialogForm extends BaseForm {
    public static int sharedIndex;
    public static int sharedValue;
    protected static final String[] labels = {"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "画面回転"};
    protected static final String[][] optionNames = {{"描画優先", "速度優先"}, {"高速", "普通"}, new String[0], new String[0], {"自動", "固定"}};
    /**
     * labels, optionNames and altOptionKeys each hold five entries, one per option label, so they
     * must grow together. optionNames entries 2 and 3 are empty, so BGM and 効果音 have no named
     * choices.
     */
    protected static final int[] altOptionKeys = {393216, 458752, 524288, 589824, 720896};
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorBlue = Graphics.rgb(0, 100, 255);
    public static final int colorOrange = Graphics.rgb(255, 153, 55);
    public static final int[] defaultCosts = {3000, 500, (int)0, 30, (int)0, (int)0, (int)0, (int)0, (int)0, (int)0, (int)0, (int)0};
    // Frame thresholds of the upgrade animation
    public static final int[] columnOffsets = {0, 0, 15, 29, 39, 39, 49};
    public static final int[] cellSizes = {75, 75, 45, 45, 65, 45, 65, 9999};
    public static String sharedText = "";
    public int choice = -1;
    public Job currentJob;
    public Entry entryData;
    public Board selectedBoard;
    public Adventurer2 adventurer;
    public Monster resident;
    public Vector listItems;
    public Vector bonusList;
    public Item targetItem;
    public int buttonMode = 0;
    public int mode;
    public int subMode;
    public int frame;
    public int mode2;
    public int cursor2;
    private int scrollTop;
    public int cost = 0;
    public boolean active;
    private Town town;
    public String[] textLines;
    public int count;
    public int index;
    public int result;
    public int step;
    public int timer;

    // Draws the facility info, upgrade, shop and tenant screens depending on the mode
    private void drawDetail(Graphics canvas) {
        canvas.reset();
        if (this.mode == 74) {
            Monster entry = this.resident;
            Board board = this.selectedBoard;
            int imageIndex = 0;
            // The tests run in this order, so kind 12 wins over any shopType, and shopType wins
            // over kind 2. imageIndex then picks the layout: 0 residence, 1 seller (shopType 1, 4,
            // 5), 2 tenant applicants (shopType 6), 4 kind 2 bonus facility, 3 everything else,
            // which shows price, quality, appeal and level.
            if (board.kind == 12) {
                imageIndex = 0;
            } else if (board.shopType == 1 || board.shopType == 4 || board.shopType == 5) {
                imageIndex = 1;
            } else if (board.shopType == 6) {
                imageIndex = 2;
            } else if (board.kind == 2) {
                imageIndex = 4;
            } else {
                imageIndex = 3;
            }
            // Only layout 3 in subMode 0 has a second page. Only it gets the "<0>/2" counter and
            // the page cursor; for example, mode2 0 shows 1/2.
            if (imageIndex == 3 && this.subMode == 0) {
                this.gameState.drawWindow(canvas, 220, 168, formatText("施設情報 <0>/2", this.mode2 + (int)1));
                this.gameState.drawPanel(canvas, 17, 74, 219, 184);
                drawCursor(canvas, 220, 168);
            } else {
                this.gameState.drawWindow(canvas, 220, 168, "施設情報");
                this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            }
            if (this.mode2 == 0) {
                drawFrame(canvas, 21, 66, (int)9, board.iconId);
                canvas.setColor(colorBrown);
                if (LocaleInfo.usesDefaultLayout()) {
                    canvas.drawStringAligned(board.name, 41.0f, 69.0f, (int)1);
                } else {
                    // Outside the default layout, each applyFontSize is followed by drawTitleBar
                    // once the smaller text is drawn. Keep that pairing when adding text here.
                    applyFontSize(canvas, (int)11);
                    canvas.drawStringAligned(board.name, 41.0f, 69.0f, (int)1);
                    drawTitleBar(canvas);
                }
                if (imageIndex == 3) {
                    canvas.setColor(colorBlue);
                    if (LocaleInfo.usesDefaultLayout()) {
                        canvas.drawString("価格", 136.0f, 69.0f);
                    } else {
                        applyFontSize(canvas, (int)10);
                        canvas.drawString("価格", 133.0f, 70.0f);
                        drawTitleBar(canvas);
                    }
                    int priceValue = 0;
                    int priceMax = 0;
                    // SubMode 0 shows the live value through the resident and marks it once it
                    // reaches getMaxStat. SubMode 1 shows the base value with no mark. The quality
                    // and appeal rows below follow the same rule.
                    if (this.subMode == 0) {
                        priceValue = board.getStat((int)0, entry);
                        priceMax = board.getMaxStat((int)0);
                        if (priceValue >= priceMax) {
                            canvas.drawImage(this.gameState.commonAssets.images[129], 160.0f, 72.0f);
                        }
                    } else {
                        priceValue = board.getBaseStat((int)0);
                    }
                    this.gameState.drawMoney(canvas, 223, 70, (long)priceValue, (int)15);
                } else if (imageIndex == 1) {
                    canvas.setColor(colorBlue);
                    canvas.drawString("種類", 140.0f, 69.0f);
                    this.gameState.drawNumber(canvas, 15, this.listItems.size(), 214, 70, (int)0, (int)4);
                }
            } else if (this.mode2 == 1) {
                canvas.setColor(colorBrown);
                canvas.drawStringAligned("施設ボーナス", 27.0f, 69.0f, (int)1);
                canvas.setColor(colorBlue);
                canvas.drawString("維持費", 132.0f, 69.0f);
                // Page 2 shows the maintenance cost, which is getStat index 3 with the resident.
                int maintainInstance = board.getStat((int)3, entry);
                this.gameState.drawMoney(canvas, 214, 70, (long)maintainInstance, (int)15);
            }
            if (this.mode2 == 0) {
                // The box is 97 px wide. It starts at x 23 for layout 3, leaving the right side to
                // the stat boxes, and at 71 otherwise. Adding 49 gives the gauge center; for
                // example, 71 + 49 = 120, the same x the text lines below are centered on.
                int barStartX = 23;
                if (imageIndex == 0 || imageIndex == 1 || imageIndex == 2 || imageIndex == 4 || imageIndex == 5) {
                    barStartX = 71;
                }
                canvas.setColor(Graphics.rgb(181, 219, 166));
                canvas.drawRect(barStartX, 88.0f, 97.0f, 74.0f);
                canvas.setColor(Graphics.rgb(219, 249, 207));
                canvas.fillRect(barStartX + 1, 89.0f, 96.0f, 73.0f);
                // The clip is one pixel larger than the outline, so the gauge art stays inside the
                // box. It is cleared right after the gauge so later drawing is not cut.
                canvas.setClip(barStartX, 88.0f, 98.0f, 75.0f);
                barStartX += 49;
                GaugeRenderer.draw(canvas, barStartX, (int)125, board.graphicId);
                canvas.clearClip();
                if (imageIndex == 3) {
                    canvas.drawImage(this.gameState.commonAssets.images[38], 25.0f, 151.0f);
                    if (LocaleInfo.usesDefaultLayout()) {
                        // Level 5 is the top level. Image 129, the same one used for maxed stats,
                        // replaces the number, and the footer below skips the remaining exp.
                        if (board.level == 5) {
                            canvas.drawImage(this.gameState.commonAssets.images[129], 44.0f, 154.0f);
                        } else {
                            this.gameState.drawNumber(canvas, (int)12, board.level, (int)53, (int)151, (int)0, (int)4);
                        }
                    } else if (board.level == 5) {
                        canvas.drawImage(this.gameState.commonAssets.images[129], 46.0f, 154.0f);
                    } else {
                        this.gameState.drawNumber(canvas, (int)12, board.level, (int)55, (int)151, (int)0, (int)4);
                    }
                }
                if (imageIndex == 0) {
                    // Residence boards need a resident. Its adventurerIndex picks the adventurer
                    // whose sprite and name are shown.
                    Adventurer2 adventurer2 = this.gameState.adventurers[entry.adventurerIndex];
                    // h cycles 0 to 3, changing every 4 frames; for example, frame 13 gives 3.
                    // Both character calls get the same h so they stay on one step.
                    int h = (this.frame % (int)16) / 4;
                    Town.prepareCharacter((int)0, adventurer2.getJob().getSpriteId(adventurer2), h, (int)1, this.frame);
                    Town.drawCharacter(canvas, 145, 155, adventurer2.getLook().spriteId, h);
                }
                if (imageIndex == 3) {
                    canvas.setColor(Graphics.rgb(255, 207, 99));
                    canvas.drawRect(123.0f, 88.0f, 90.0f, 34.0f);
                    canvas.setColor(Graphics.rgb(255, 250, 213));
                    canvas.fillRect(124.0f, 89.0f, 89.0f, 33.0f);
                    canvas.setColor(Graphics.rgb(255, 207, 99));
                    canvas.drawRect(123.0f, 124.0f, 90.0f, 38.0f);
                    canvas.setColor(Graphics.rgb(255, 250, 213));
                    canvas.fillRect(124.0f, 125.0f, 89.0f, 37.0f);
                    String[] statLabels = {"品質", "魅力"};
                    for (int s = 0; s < statLabels.length; s++) {
                        int scoreY = (s * 15) + 93;
                        canvas.setColor(colorBlue);
                        if (LocaleInfo.usesDefaultLayout()) {
                            canvas.drawString(statLabels[s], 136.0f, scoreY);
                        } else {
                            applyFontSize(canvas, (int)8);
                            canvas.drawString(statLabels[s], 130.0f, (float)(scoreY + 2));
                            drawTitleBar(canvas);
                        }
                        int scoreVal = 0;
                        if (this.subMode == 0) {
                            if (s == 0) {
                                scoreVal = board.getStat((int)1, entry);
                            } else if (s == 1) {
                                scoreVal = board.getStat((int)2, entry);
                            }
                        } else if (this.subMode == 1) {
                            if (s == 0) {
                                scoreVal = board.getBaseStat((int)1);
                            } else if (s == 1) {
                                scoreVal = board.getBaseStat((int)2);
                            }
                        }
                        if (this.subMode == 0) {
                            int scoreMax = 0;
                            if (s == 0) {
                                scoreMax = board.getMaxStat((int)1);
                            } else if (s == 1) {
                                scoreMax = board.getMaxStat((int)2);
                            }
                            if (scoreVal >= scoreMax) {
                                canvas.drawImage(this.gameState.commonAssets.images[129], 160.0f, (float)(scoreY + 3));
                            }
                        }
                        if (LocaleInfo.usesDefaultLayout()) {
                            this.gameState.drawNumber(canvas, (int)15, scoreVal, (int)205, scoreY, (int)0, (int)4);
                        } else {
                            this.gameState.drawNumber(canvas, (int)15, scoreVal, (int)207, scoreY, (int)0, (int)4);
                        }
                    }
                    // Trait rows are 17 px apart, starting at y 127. traitLevels is read at the
                    // same index as traitIcons, so it must be at least as long. Pips run leftward
                    // 8 px apart from x 192; for example, level 3 draws at 192, 184 and 176.
                    for (int s2 = 0; s2 < board.traitIcons.length; s2++) {
                        int facilityY = (s2 * 17) + 127;
                        drawFrame(canvas, 136, facilityY, (int)7, board.traitIcons[s2]);
                        for (int inner = 0; inner < board.traitLevels[s2]; inner++) {
                            this.gameState.commonAssets.sprites[15].drawPart(canvas, (200 - (inner * (int)8)) - 8, facilityY + 3, this.gameState.commonAssets.images, (int)14);
                        }
                    }
                }
                if (imageIndex == 0) {
                    Adventurer2 adventurer2 = this.gameState.adventurers[entry.adventurerIndex];
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned(formatMessage("<0>さんの住居です", adventurer2.getName()), 120.0f, 172.0f, (int)2);
                } else if (imageIndex == 5) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("冒険者の休憩場所です", 120.0f, 172.0f, (int)2);
                } else if (imageIndex == 1) {
                    String typeLabel = "";
                    if (board.shopType == 1) {
                        typeLabel = LocaleInfo.translate("武器");
                    } else if (board.shopType == 4) {
                        typeLabel = LocaleInfo.translate("防具");
                    } else if (board.shopType == 5) {
                        typeLabel = LocaleInfo.translate("ｱｸｾｻﾘｰ");
                    }
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned(formatMessage("<0>を販売しています", typeLabel), 120.0f, 172.0f, (int)2);
                } else if (imageIndex == 2) {
                    canvas.setColor(colorBrown);
                    // An empty applicant list gets its own message instead of a count of 0.
                    if (this.listItems.size() == 0) {
                        canvas.drawStringAligned("現在入居希望者はいません", 120.0f, 172.0f, (int)2);
                    } else {
                        canvas.drawStringAligned(formatText("現在<0>名の入居希望者がいます", this.listItems.size()), 120.0f, 172.0f, (int)2);
                    }
                } else if (imageIndex == 4) {
                    if (LocaleInfo.usesDefaultLayout()) {
                        applyFontSize(canvas, (int)11);
                        canvas.setColor(colorBlue);
                        canvas.drawString("価格", 54.0f, 172.0f);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("+" + formatAmount("G", (long)board.bonus[0]), 118.0f, 172.0f, (int)4);
                        canvas.setColor(colorBlue);
                        canvas.drawString("品質", 134.0f, 172.0f);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("+" + board.bonus[1], 187.0f, 172.0f, (int)4);
                        drawTitleBar(canvas);
                    } else {
                        applyFontSize(canvas, (int)10);
                        canvas.setColor(colorBlue);
                        canvas.drawString("価格", 58.0f, 173.0f);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("+" + formatAmount("G", (long)board.bonus[0]), 108.0f, 173.0f, (int)4);
                        canvas.setColor(colorBlue);
                        canvas.drawString("品質", 128.0f, 173.0f);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("+" + board.bonus[1], 181.0f, 173.0f, (int)4);
                        drawTitleBar(canvas);
                    }
                } else if (imageIndex == 3) {
                    int levelDiff = 0;
                    if (board.level == 5) {
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("最高レベルに達しています", 45.0f, 172.0f, (int)1);
                    } else {
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("次のレベルまであと", 45.0f, 172.0f, (int)1);
                        // The exp still needed is getNextExp() minus the current exp.
                        levelDiff = board.getNextExp() - board.exp;
                        this.gameState.drawNumber(canvas, (int)16, levelDiff, (int)188, (int)172, (int)0, (int)4);
                        GameState gameState = this.gameState;
                        GameState.drawSprite(canvas, 189, 175, this.gameState.commonAssets.sprites[12], this.gameState.commonAssets.images[103], (int)18);
                        if (LocaleInfo.showsMarker()) {
                            canvas.drawImage(this.gameState.commonAssets.images[178], 191.0f, 174.0f);
                        }
                    }
                }
            } else if (this.mode2 == 1) {
                if (this.bonusList.size() == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("ボーナスはありません", 120.0f, 97.0f, (int)2);
                }
                // At most five rows of 19 px show, starting at scrollTop (y 97, 116, ...). Each
                // entry is an int[]: a board index, and a number shown one-based after that
                // board's name.
                for (int j = this.scrollTop; j < this.bonusList.size(); j++) {
                    int row = j - this.scrollTop;
                    if (row >= 5) {
                        break;
                    }
                    int[] bonusEntry = (int[])this.bonusList.elementAt(j);
                    Board bonusBoard = this.gameState.boards[bonusEntry[0]];
                    int rowY = (row * 19) + 97;
                    if (j == this.cursor2) {
                        this.gameState.commonAssets.sprites[21].draw(canvas, 17.0f, (float)(rowY + 8), this.gameState.commonAssets.images);
                    }
                    // Touch ids are 131072 | j. 131072 is 1 << 17, so a row index below 131072
                    // stays in the low bits; for example, row 3 gives 131075. The lists in modes
                    // 75, 79 and 80 use the same scheme.
                    SpriteDrawer.registerArea(canvas, (int)11, -1, rowY - 2, (int)231, (int)18, (int)131072 | j);
                    drawFrame(canvas, 26, rowY - 2, (int)9, bonusBoard.iconId);
                    canvas.setColor(colorBrown);
                    if (LocaleInfo.usesDefaultLayout()) {
                        canvas.drawString(bonusBoard.name + (int)(bonusEntry[1] + 1), 44.0f, (float)rowY);
                    } else {
                        applyFontSize(canvas, (int)10);
                        canvas.drawString(bonusBoard.name + (int)(bonusEntry[1] + 1), 44.0f, (float)(rowY + 1));
                        drawTitleBar(canvas);
                    }
                    canvas.setColor(colorBrown);
                    if (LocaleInfo.usesDefaultLayout()) {
                        // Kind 2 boards add price and quality (bonus[0] and bonus[1]). Any other
                        // kind adds appeal from bonus[0].
                        if (bonusBoard.kind == 2) {
                            canvas.drawRichText("<co=0065FF>" + LocaleInfo.translate("価格") + "</co>+" + bonusBoard.bonus[0], 121.0f, (float)rowY);
                            canvas.drawRichText("<co=0065FF>" + LocaleInfo.translate("品質") + "</co>+" + bonusBoard.bonus[1], 171.0f, (float)rowY);
                        } else {
                            canvas.drawRichText("<co=0065FF>" + LocaleInfo.translate("魅力") + "</co>+" + bonusBoard.bonus[0], 147.0f, (float)rowY);
                        }
                    } else {
                        applyFontSize(canvas, (int)9);
                        if (bonusBoard.kind == 2) {
                            canvas.drawRichText("<co=0065FF>" + LocaleInfo.translate("価格") + "</co>+" + bonusBoard.bonus[0], 130.0f, (float)(rowY + 2));
                            canvas.drawRichText("<co=0065FF>" + LocaleInfo.translate("品質") + "</co>+" + bonusBoard.bonus[1], 168.0f, (float)(rowY + 2));
                        } else {
                            canvas.drawRichText("<co=0065FF>" + LocaleInfo.translate("魅力") + "</co>+" + bonusBoard.bonus[0], 151.0f, (float)(rowY + 2));
                        }
                        drawTitleBar(canvas);
                    }
                }
                GameState gameState2 = this.gameState;
                int top = this.scrollTop;
                GameState.drawScrollBar(canvas, 221, 85, 110, this.bonusList.size() - 1, (int)5);
            }
            // The bottom action only appears in subMode 0, and its icon is hidden on page 2. On
            // page 2, layout 3 shows the neighbour bonus label instead of the item action. The
            // residence shows nothing here, and layout 4 shows fixed text.
            if ((this.mode2 == 0 || this.mode2 == 1) && this.subMode == 0) {
                boolean showIcon = true;
                if (this.mode2 == 1) {
                    showIcon = false;
                }
                if (imageIndex != 0 && imageIndex != 5) {
                    if (imageIndex == 1) {
                        drawCenteredTitle(canvas, "売り物を見る", 197, true, showIcon);
                    } else if (imageIndex == 2) {
                        drawCenteredTitle(canvas, "入居希望者", 197, true, showIcon);
                    } else if (imageIndex == 4) {
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("周囲に好影響を与えます", 120.0f, 199.0f, (int)2);
                    } else if (imageIndex == 3) {
                        if (this.mode2 == 0) {
                            drawCenteredTitle(canvas, "ｱｲﾃﾑを使用する", 197, true, showIcon);
                        } else if (this.mode2 == 1) {
                            drawCenteredTitle(canvas, "周囲の施設からのボーナス", 197, false, false);
                        }
                    }
                }
            }
            if (this.subMode == 1) {
                SpriteDrawer.applyStyle(TouchStyle.of((int)2));
            }
        } else if (this.mode == 75) {
            this.gameState.drawWindow(canvas, 220, 168, "施設強化");
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString("名前", 30.0f, 69.0f);
            canvas.drawString("残り", 185.0f, 69.0f);
            for (int k = this.scrollTop; k < this.listItems.size(); k++) {
                int row2 = k - this.scrollTop;
                if (row2 >= 5) {
                    break;
                }
                Item item = (Item)this.listItems.elementAt(k);
                int rowY2 = (row2 * 19) + 97;
                if (k == this.cursor2) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0f, (float)(rowY2 - 2), 191.0f, 16.0f);
                }
                SpriteDrawer.registerStyledArea(canvas, (int)11, 23, rowY2 - 2, (int)191, (int)16, (int)131072 | k, TouchStyle.of((int)16).withArea((int)29, (int)29, (int)0, (int)0));
                if (k == this.cursor2) {
                    this.gameState.commonAssets.sprites[21].draw(canvas, 21.0f, (float)(rowY2 + 8), this.gameState.commonAssets.images);
                }
                drawFrame(canvas, 30, rowY2 - 2, (int)1, item.iconId);
                canvas.setColor(colorBrown);
                canvas.drawString(item.name, 50.0f, (float)rowY2);
                int remaining = item.remaining;
                this.gameState.drawNumber(canvas, (int)12, remaining, (int)210, rowY2 + (int)1, (int)0, (int)4);
            }
            GameState gameState3 = this.gameState;
            int top = this.scrollTop;
            GameState.drawScrollBar(canvas, 221, 85, 110, this.listItems.size() - 1, (int)5);
            // The footer reads the item at cursor2, so this mode needs a non-empty listItems with
            // cursor2 inside it. Otherwise Vector.elementAt throws ArrayIndexOutOfBoundsException.
            Item item2 = (Item)this.listItems.elementAt(this.cursor2);
            if (LocaleInfo.usesDefaultLayout()) {
                canvas.setColor(colorBrown);
                canvas.drawString("価格", 30.0f, 199.0f);
                int priceRank = 0;
                // Price rank: effects[0] of 0 gives 0, below 50 gives 1, below 100 gives 2, else
                // 3; for example, 75 gives rank 2. A negative value also lands in rank 1. Quality
                // and appeal below use 0, below 3, below 6, else; for example, 4 gives rank 2. The
                // other locale branch repeats the same thresholds and only moves x.
                if (item2.effects[0] == 0) {
                    priceRank = 0;
                } else if (item2.effects[0] < 50) {
                    priceRank = 1;
                } else if (item2.effects[0] < 100) {
                    priceRank = 2;
                } else {
                    priceRank = 3;
                }
                this.gameState.drawRank(canvas, 56, priceRank);
                canvas.setColor(colorBrown);
                canvas.drawString("品質", 94.0f, 199.0f);
                int qualRank = 0;
                if (item2.effects[1] == 0) {
                    qualRank = 0;
                } else if (item2.effects[1] < 3) {
                    qualRank = 1;
                } else if (item2.effects[1] < 6) {
                    qualRank = 2;
                } else {
                    qualRank = 3;
                }
                this.gameState.drawRank(canvas, 120, qualRank);
                canvas.setColor(colorBrown);
                canvas.drawString("魅力", 158.0f, 199.0f);
                int attRank = 0;
                if (item2.effects[2] == 0) {
                    attRank = 0;
                } else if (item2.effects[2] < 3) {
                    attRank = 1;
                } else if (item2.effects[2] < 6) {
                    attRank = 2;
                } else {
                    attRank = 3;
                }
                this.gameState.drawRank(canvas, 184, attRank);
            } else {
                canvas.setColor(colorBrown);
                applyFontSize(canvas, (int)8);
                canvas.drawString("価格", 30.0f, 201.0f);
                int big = 0;
                if (item2.effects[0] == 0) {
                    big = 0;
                } else if (item2.effects[0] < 50) {
                    big = 1;
                } else if (item2.effects[0] < 100) {
                    big = 2;
                } else {
                    big = 3;
                }
                this.gameState.drawRank(canvas, 60, big);
                canvas.setColor(colorBrown);
                canvas.drawString("品質", 94.0f, 201.0f);
                int bqR = 0;
                if (item2.effects[1] == 0) {
                    bqR = 0;
                } else if (item2.effects[1] < 3) {
                    bqR = 1;
                } else if (item2.effects[1] < 6) {
                    bqR = 2;
                } else {
                    bqR = 3;
                }
                this.gameState.drawRank(canvas, 124, bqR);
                canvas.setColor(colorBrown);
                canvas.drawString("魅力", 158.0f, 201.0f);
                int attRank2 = 0;
                if (item2.effects[2] == 0) {
                    attRank2 = 0;
                } else if (item2.effects[2] < 3) {
                    attRank2 = 1;
                } else if (item2.effects[2] < 6) {
                    attRank2 = 2;
                } else {
                    attRank2 = 3;
                }
                this.gameState.drawRank(canvas, 188, attRank2);
                drawTitleBar(canvas);
            }
            // In buttonMode 0 both areas are registered under the same id, 786632.
            if (this.buttonMode == 0) {
                TouchStyle markerSprite = TouchStyle.of((int)2);
                TouchStyle warnSprite = TouchStyle.of((int)2);
                SpriteDrawer.registerStyledArea(canvas, 2, (int)90, (int)48, (int)70, 30, (int)786632, markerSprite);
                SpriteDrawer.registerStyledArea(canvas, 2, (int)90, (int)223, (int)70, 30, (int)786632, warnSprite);
            } else {
                TouchStyle markerSprite = TouchStyle.of((int)2);
                TouchStyle warnSprite = TouchStyle.of((int)2);
                SpriteDrawer.registerSpriteArea(canvas, (int)23, (int)120, (int)85, this.gameState.commonAssets.sprites[3], (int)0, (int)17, markerSprite.withArea((int)40, (int)40, (int)45, (int)0));
                SpriteDrawer.registerSpriteArea(canvas, (int)23, (int)120, (int)200, this.gameState.commonAssets.sprites[3], (int)1, (int)19, warnSprite.withArea((int)40, (int)40, (int)-15, (int)60));
            }
        } else if (this.mode == 76) {
            this.gameState.drawWindow(canvas, 222, 170, "施設強化");
            this.gameState.drawPanel(canvas, 15, 139, 224, 202);
            Board slot = this.selectedBoard;
            Item equipItem = this.targetItem;
            canvas.drawImage(this.gameState.facilityAssets.images[14], 30.0f, 68.0f);
            canvas.drawImage(this.gameState.facilityAssets.images[16], 77.0f, 71.0f);
            canvas.setClip(80.0f, 74.0f, 80.0f, 64.0f);
            GaugeRenderer.draw(canvas, (int)120, (int)105, slot.graphicId);
            canvas.clearClip();
            // The adventurer at index 0 performs the animation here and is the one shown in mode
            // 77.
            Adventurer2 adventurer2 = this.gameState.adventurers[0];
            Job job = adventurer2.getJob();
            int sX = 0;
            int offY = 0;
            int actionBase;
            int pose;
            int x;
            // Pose and x follow columnOffsets {0, 0, 15, 29, 39, 39, 49}. Frames 0 to 14 stand at
            // x 198 with pose 8, frames 15 to 28 use pose 10, and from frame 29 on pose 0.
            // Changing a threshold also moves the item path and the sound below, which read the
            // same table.
            if (this.frame < columnOffsets[0]) {
                actionBase = 0;
                pose = 8;
                x = 240;
            } else if (this.frame < columnOffsets[1]) {
                actionBase = (this.frame % (int)16) / 4;
                x = Rng.interpolate((int)this.frame, columnOffsets[0], columnOffsets[1], (int)240, (int)198, (boolean)true);
                pose = 8;
            } else if (this.frame < columnOffsets[2]) {
                actionBase = 0;
                pose = 8;
                x = 198;
            } else if (this.frame < columnOffsets[3]) {
                actionBase = 0;
                pose = 10;
                x = 198;
            } else if (this.frame < columnOffsets[4]) {
                actionBase = 0;
                pose = 0;
                x = 198;
            } else if (this.frame < columnOffsets[5]) {
                actionBase = (this.frame % (int)12) / 3;
                x = 198;
                pose = 0;
            } else {
                int currentFrame = this.frame;
                int[] thresholds = columnOffsets;
                actionBase = 0;
                pose = 0;
                x = 198;
            }
            // Before frame 15 the item rides with the character at its x, bouncing above y 144.
            // From frame 15 to 48 it follows its own path, with animT = frame - 15.
            if (this.frame < columnOffsets[2]) {
                sX = x;
                offY = BattleUnit.bounceOffset(actionBase) + 144;
            } else if (this.frame < columnOffsets[6]) {
                int animT = this.frame - columnOffsets[2];
                // Only animT 0 to 20 (frames 15 to 35) moves the item. The interpolation runs over
                // 26 frames from x 198 toward 90, so the item stops short of 90, and after animT
                // 20 the icon leaves the clip.
                if (animT >= 0 && animT <= 20) {
                    sX = Rng.interpolate((int)animT, (int)0, (int)26, (int)198, (int)90, (boolean)true);
                    offY = 128 - (int)Rng.jumpHeight((float)28.0f, (int)26, (int)animT);
                }
                // AnimT 23 to 33 (frames 38 to 48) draw the effect at the point the path reaches
                // at animT 20. That point is computed with end x 96 and base y 126 instead of 90
                // and 128. effectFrame steps 0, 1, 2, changing every four frames.
                if (animT >= 23 && animT < 35) {
                    int effectFrame = ((animT - 23) % (int)12) / 4;
                    int toX = Rng.interpolate((int)20, (int)0, (int)26, (int)198, (int)96, (boolean)true);
                    int toY = 126 - (int)Rng.jumpHeight((float)28.0f, (int)26, (int)20);
                    GameState gameState4 = this.gameState;
                    GameState.drawSprite(canvas, toX, toY, this.gameState.effectAssets.sprites[6], this.gameState.effectAssets.images[6], effectFrame);
                    // The sound is tied to the single value animT 23 (frame 38), so it starts once
                    // per pass, on the draw where frame is 38.
                    if (animT == 23) {
                        this.gameState.playEffect((int)8);
                    }
                }
            }
            // The clip spans x 30 to 210. It hides the character while it stands at x 240. It also
            // hides the item whenever sX and offY are still 0, because the shift below then puts
            // the icon at (-8, -16). That happens from animT 21 on and from frame 49 on.
            canvas.setClip(30.0f, 0.0f, 180.0f, 240.0f);
            Town.prepareCharacter(pose, job.getSpriteId(adventurer2), actionBase, (int)2, this.frame);
            Town.drawCharacter(canvas, x, 144, -1, actionBase);
            sX -= 8;
            offY -= 16;
            drawFrame(canvas, sX, offY, (int)1, equipItem.iconId);
            canvas.clearClip();
            // Stat rows are 18 px apart, starting at y 158. Values come from row 0 of
            // Board.statTable, and the max mark compares each one with slot.getMaxStat. Stat 0 is
            // drawn as money; the rest are drawn as plain numbers.
            for (int i2 = 0; i2 < Board.statNames.length; i2++) {
                int statY = (i2 * 18) + 158;
                canvas.setColor(colorBlue);
                if (LocaleInfo.usesDefaultLayout()) {
                    canvas.drawString(Board.statNames[i2], 48.0f, (float)statY);
                } else {
                    applyFontSize(canvas, (int)9);
                    canvas.drawString(Board.statNames[i2], 39.0f, (float)(statY + 1));
                    drawTitleBar(canvas);
                }
                int statVal = Board.statTable[0][i2];
                int statMax = slot.getMaxStat(i2);
                if (statVal >= statMax) {
                    canvas.drawImage(this.gameState.commonAssets.images[129], 72.0f, (float)(statY + 3));
                }
                if (i2 == 0) {
                    this.gameState.drawMoney(canvas, (int)134, statY, (long)statVal, (int)15);
                } else {
                    this.gameState.drawNumber(canvas, 15, statVal, (int)134, statY, (int)0, (int)4);
                }
            }
            SpriteDrawer.applyStyle(TouchStyle.of((int)2));
        } else if (this.mode == 77) {
            this.gameState.drawWindow(canvas, 222, 170, "施設強化");
            this.gameState.drawPanel(canvas, 15, 139, 224, 202);
            Board slot = this.selectedBoard;
            Town theTown = this.town;
            Town.drawFacility(canvas, slot, this.frame, true);
            Adventurer2 adventurer3 = this.gameState.adventurers[0];
            Job job = adventurer3.getJob();
            Town.prepareCharacter((int)0, job.getSpriteId(adventurer3), (int)0, (int)2, this.frame);
            Town.drawCharacter(canvas, 198, 144, -1, (int)0);
            SpriteDrawer.applyStyle(TouchStyle.of((int)2));
        } else if (this.mode == 79) {
            if (this.subMode == 1) {
                this.gameState.drawWindow(canvas, 220, 168, formatText("売り物 <0>/2", this.mode2 + (int)1));
            } else if (this.subMode == 4) {
                this.gameState.drawWindow(canvas, 220, 168, formatText("売り物 <0>/2", this.mode2 + (int)1));
            } else if (this.subMode == 5) {
                this.gameState.drawWindow(canvas, 220, 168, formatText("売り物 <0>/2", this.mode2 + (int)1));
            }
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            drawCursor(canvas, 220, 168);
            canvas.setColor(colorBrown);
            canvas.drawString("名前", 30.0f, 69.0f);
            if (this.mode2 == 0) {
                canvas.drawStringAligned("価格", 193.0f, 69.0f, (int)2);
            } else if (this.mode2 == 1) {
                if (this.subMode == 1) {
                    drawFrame(canvas, (int)134, (int)67, (int)8, (int)1);
                    drawFrame(canvas, (int)181, (int)67, (int)8, (int)3);
                } else if (this.subMode == 4) {
                    drawFrame(canvas, (int)134, (int)67, (int)8, (int)0);
                    drawFrame(canvas, (int)181, (int)67, (int)8, (int)2);
                } else if (this.subMode == 5) {
                    drawFrame(canvas, (int)134, (int)67, (int)8, (int)0);
                    drawFrame(canvas, (int)181, (int)67, (int)8, (int)2);
                }
            }
            // subMode picks the element type: 1 reads Character, 4 Accessory2, 5 Accessory.
            // listItems must hold only that type. subMode must also be one of these three, since
            // the row code dereferences the matching variable.
            Character itemC = null;
            Accessory2 itemA2 = null;
            Accessory itemA3 = null;
            // Four rows of 24 px show, starting at scrollTop. The scroll bar below is given 4 as
            // the visible count to match.
            for (int j = this.scrollTop; j < this.listItems.size(); j++) {
                int row = j - this.scrollTop;
                if (row >= 4) {
                    break;
                }
                if (this.subMode == 1) {
                    itemC = (Character)this.listItems.elementAt(j);
                } else if (this.subMode == 4) {
                    itemA2 = (Accessory2)this.listItems.elementAt(j);
                } else if (this.subMode == 5) {
                    itemA3 = (Accessory)this.listItems.elementAt(j);
                }
                int rowY = (row * 24) + 98;
                if (j == this.cursor2) {
                    canvas.setColor(colorOrange);
                }
                SpriteDrawer.registerArea(canvas, (int)11, (int)1, rowY - 2, (int)233, (int)16, (int)131072 | j);
                if (this.subMode == 1) {
                    if (itemC.marked) {
                        canvas.drawImage(this.gameState.commonAssets.images[148], 10.0f, (float)(rowY + 2));
                    }
                    drawFrame(canvas, 30, rowY - 3, 2, itemC.iconId);
                } else if (this.subMode == 4) {
                    if (itemA2.marked) {
                        canvas.drawImage(this.gameState.commonAssets.images[148], 10.0f, (float)(rowY + 2));
                    }
                    drawFrame(canvas, 30, rowY - 3, (int)3, itemA2.iconId);
                } else if (this.subMode == 5) {
                    if (itemA3.marked) {
                        canvas.drawImage(this.gameState.commonAssets.images[148], 10.0f, (float)(rowY + 2));
                    }
                    drawFrame(canvas, 30, rowY - 3, (int)4, itemA3.iconId);
                }
                if (j == this.cursor2) {
                    this.gameState.commonAssets.sprites[21].draw(canvas, 19.0f, (float)(rowY + 8), this.gameState.commonAssets.images);
                }
                canvas.setColor(colorBrown);
                if (LocaleInfo.usesDefaultLayout()) {
                    if (this.subMode == 1) {
                        canvas.drawString(itemC.name, 50.0f, (float)rowY);
                    } else if (this.subMode == 4) {
                        canvas.drawString(itemA2.name, 50.0f, (float)rowY);
                    } else if (this.subMode == 5) {
                        canvas.drawString(itemA3.name, 50.0f, (float)rowY);
                    }
                } else {
                    applyFontSize(canvas, (int)10);
                    if (this.subMode == 1) {
                        canvas.drawString(itemC.name, 50.0f, (float)(rowY + 1));
                    } else if (this.subMode == 4) {
                        canvas.drawString(itemA2.name, 50.0f, (float)(rowY + 1));
                    } else if (this.subMode == 5) {
                        canvas.drawString(itemA3.name, 50.0f, (float)(rowY + 1));
                    }
                    drawTitleBar(canvas);
                }
                if (this.mode2 == 0) {
                    int itemCost = 0;
                    if (this.subMode == 1) {
                        itemCost = itemC.price;
                    } else if (this.subMode == 4) {
                        itemCost = itemA2.price;
                    } else if (this.subMode == 5) {
                        itemCost = itemA3.price;
                    }
                    this.gameState.drawMoney(canvas, 211, rowY + 1, (long)itemCost, (int)15);
                } else if (this.mode2 == 1) {
                    int leftBonus = 0;
                    int rightBonus = 0;
                    if (this.subMode == 1) {
                        // Weapons take their two bonus columns from stats[1] and stats[3]; armor
                        // and accessories take them from stats[0] and stats[2]. The column icons
                        // above differ the same way. A value of zero or below leaves the cell
                        // blank.
                        leftBonus = itemC.stats[1];
                        rightBonus = itemC.stats[3];
                    } else if (this.subMode == 4) {
                        leftBonus = itemA2.stats[0];
                        rightBonus = itemA2.stats[2];
                    } else if (this.subMode == 5) {
                        leftBonus = itemA3.stats[0];
                        rightBonus = itemA3.stats[2];
                    }
                    if (leftBonus > 0) {
                        this.gameState.drawBonusValue(canvas, 160, rowY + 1, (long)leftBonus, (int)12);
                    }
                    if (rightBonus > 0) {
                        this.gameState.drawBonusValue(canvas, 206, rowY + 1, (long)rightBonus, (int)12);
                    }
                }
            }
            GameState gameState5 = this.gameState;
            int top = this.scrollTop;
            GameState.drawScrollBar(canvas, 221, 85, 111, this.listItems.size() - 1, (int)4);
            String typeName = "";
            if (this.subMode == 1) {
                typeName = LocaleInfo.translate("武器");
            } else if (this.subMode == 4) {
                typeName = LocaleInfo.translate("防具");
            } else if (this.subMode == 5) {
                typeName = LocaleInfo.translate("ｱｸｾｻﾘｰ");
            }
            drawCenteredTitle(canvas, formatMessage("<0>種類の<1>を販売中", this.listItems.size() + "\t" + typeName), 197, false, false);
        } else if (this.mode == 80) {
            this.gameState.drawWindow(canvas, 220, 168, "入居者選択");
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString("名前", 30.0f, 69.0f);
            canvas.drawStringAligned("費用", 192.0f, 69.0f, (int)2);
            for (int j = this.scrollTop; j < this.listItems.size(); j++) {
                int row = j - this.scrollTop;
                if (row >= 5) {
                    break;
                }
                Adventurer2 entry = (Adventurer2)this.listItems.elementAt(j);
                Job job2 = this.gameState.jobs[entry.jobIndex];
                int rowY = (row * 19) + 97;
                if (j == this.cursor2) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0f, (float)(rowY - 2), 191.0f, 16.0f);
                }
                SpriteDrawer.registerStyledArea(canvas, (int)11, (int)23, rowY - 2, (int)191, (int)16, (int)131072 | j, TouchStyle.of((int)16).withArea((int)29, (int)29, (int)0, (int)0));
                drawIcon(canvas, 29, rowY - 2);
                drawJobIcon(canvas, 29, rowY - 1, job2.getSpriteId(entry));
                if (j == this.cursor2) {
                    this.gameState.commonAssets.sprites[21].draw(canvas, 21.0f, (float)(rowY + 8), this.gameState.commonAssets.images);
                }
                canvas.setColor(colorBrown);
                canvas.drawString(entry.getName(), 48.0f, (float)rowY);
                // The fee is drawn in color 15 when canAfford holds and in color 19 otherwise.
                if (this.gameState.canAfford(entry.fee)) {
                    this.gameState.drawMoney(canvas, 212, rowY + 1, (long)entry.fee, (int)15);
                } else {
                    this.gameState.drawMoney(canvas, 212, rowY + 1, (long)entry.fee, (int)19);
                }
            }
            GameState gameState6 = this.gameState;
            int top = this.scrollTop;
            GameState.drawScrollBar(canvas, 221, 85, 111, this.listItems.size() - 1, (int)5);
            canvas.setColor(colorBrown);
            drawCenteredTitle(canvas, "入居希望者を選択してください", 197, false, false);
        } else {
            drawScreen2(canvas);
        }
    }

}
