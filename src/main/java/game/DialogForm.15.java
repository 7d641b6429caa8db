package game;

import model.Accessory;
import model.Accessory2;
import model.Adventurer;
import model.Adventurer2;
import model.Board;
import model.Candidate;
import model.Character;
import model.Entry;
import model.GaugeRenderer;
import model.Item;
import model.Job;
import logic.BattleUnit;
import logic.Rng;
import logic.Town;
import core.GameState;
import input.SpriteDrawer;
import java.util.Vector;
import kairo.android.touch.TouchArea;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.util.Flags;
import kairo.android.util.Strings;

/**
 * Form that draws the dialog screen chosen by mode. mode2, subMode, cursor2 and scrollOffset
 * select the page, the list and the highlighted row.
 */
public final class DialogForm extends BaseForm {
    /**
     * When positive, the shop list footer shows emptyText and the frameTickB amount in place of
     * the selected item's description.
     */
    public static int bestValue;
    /**
     * Amount drawn in the shop footer when bestValue is positive. On the sell list it is shown as
     * signed money.
     */
    public static int frameTickB;
    protected static final String[] labels = new String[]{"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "画面回転"};
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorRed = Graphics.rgb(255, 14, 1);
    public static final int colorBlue = Graphics.rgb(0, 100, 255);
    public static final int colorOrange = Graphics.rgb(255, 153, 55);
    /**
     * Frame thresholds for the ceremony screen, tested in order by if-chains, so they must stay
     * ascending. The last entry is also the length of one ceremony page.
     */
    public static final int[] layoutOffsetsC = new int[]{30, 60, 75, 95, 135};
    /**
     * Index 1 is the frame at which the level-up screen shows its tap prompt.
     */
    public static final int[] introSteps = new int[]{40, 50};
    /**
     * Only the last entry is read. It is the frame at which the home-complete screen shows its tap
     * prompt.
     */
    public static final int[] effectSteps = new int[]{40, 50};
    public static String emptyText = "";
    public Vector items;
    public Item selectedItem;
    public Candidate inputHandler;
    private Town player;
    private int scrollOffset;
    public int frame;
    public int tick;
    public int subMode;
    public int mode2;
    public int cursor3;
    public BattleUnit creature;
    public Adventurer2 character;
    public Board anchor;
    public Entry currentQuest;
    public int actionKind;
    public int actionIndex;
    public int category;
    public int mode;
    public int cursor2;

    // Draws the dialog screen that belongs to the current mode.
    private void drawScreen2(Graphics g) {
        Font font = g.getFont();
        if(this.mode == 81) {
            this.state.drawTitle(g, 222, 170, "レベルアップ");
            this.state.drawPanel(g, 15, 139, 224, 202);
            Board facility = this.anchor;
            if(this.mode2 == 0) {
                // Text is clipped to a band starting at y = 158, with a height taken from
                // Rng.tween of the frame. The clip must be reset before the facility and mascots
                // are drawn.
                g.setClip(0.0F, 158.0F, 240.0F, Rng.tween(this.frame, 5, 40, 0, 48, true));
                if(this.isCompact()) {
                    g.setColor(colorBrown);
                    g.drawString(this.formatText("<0>が", facility.name), 120.0F, 158.0F, 2);
                    g.drawString("レベル", 85.0F, 176.0F, 1);
                    this.state.drawNumber(g, 16, facility.level, 130, 175, 0, 2);
                    g.drawString("に", 141.0F, 176.0F, 1);
                    g.drawString("ﾚﾍﾞﾙｱｯﾌﾟしました!", 120.0F, 194.0F, 2);
                } else {
                    g.setColor(colorBrown);
                    g.drawString(this.formatText("<0>", facility.name), 120.0F, 166.0F, 2);
                    String levelLabel = this.translate("レベル");
                    String mark = this.translate("!");
                    // The number's width is estimated as the font width of its digits scaled by
                    // 10/6, so a 12 px string counts as 20. The whole line is 7 px of gaps plus
                    // label, number and mark, centred on x = 120.
                    int numberWidth = font.stringWidth("" + facility.level) * 10 / 6;
                    int labelWidth = 4 + font.stringWidth(levelLabel);
                    int width = 3 + labelWidth;
                    width += numberWidth;
                    width += font.stringWidth(mark);
                    g.drawString(levelLabel, 120 - width / 2, 184.0F, 1);
                    // The number starts right after the label, including its 4 px gap. The mark is
                    // anchored at the right end of the centred width.
                    this.state.drawNumber(g, 16, facility.level, 120 - width / 2 + labelWidth, 183, 0, 1);
                    g.drawString(mark, width / 2 + 120, 184.0F, 4);
                }

                g.resetClip();
                // The tap prompt appears only once the frame reaches introSteps[1] = 50.
                if(this.frame >= introSteps[1]) {
                    this.drawTapPrompt(g);
                }

                Town.drawFacility(g, facility, -1, false);
            } else if(this.mode2 == 1) {
                Town.drawFacility(g, facility, this.frame, false);
            }

            int bounce = 0;
            int shadow = 0;
            // This is a 30-tick cycle. For the first 20 ticks the mascots rise by Rng.wave and get
            // bounce and shadow 1. For the last 10 ticks they rest at lift 0.
            int phase = this.tick % 30;
            int lift;
            if(phase < 20) {
                lift = (int) Rng.wave(6.0F, 20, phase);
                bounce = 1;
                shadow = 1;
            } else {
                lift = 0;
            }

            // The shadow stays at the base y of 144 while only the mascot is raised by lift.
            GameState.drawSprite(g, 52, 144, this.state.sprites.cells[80], this.state.sprites.images[93], shadow);
            drawMascot(g, 52, 144 - lift, 5, bounce, 0, 0);
            GameState.drawSprite(g, 188, 144, this.state.sprites.cells[80], this.state.sprites.images[93], shadow);
            drawMascot(g, 188, 144 - lift, 6, bounce, 0, 0);
            SpriteDrawer.addScreenArea(TouchArea.of(2));
        } else if(this.mode == 82) {
            Town.drawFacilityList(g, this.anchor, this.items, this.frame, this.tick, this.mode2);
            SpriteDrawer.addScreenArea(TouchArea.of(2));
        } else if(this.mode == 83) {
            this.state.drawTitle(g, 220, 168, "ﾊﾟﾝﾌﾟｷﾝ商会");
            this.state.drawPanel(g, 17, 74, 219, 184);
            g.drawImage(this.state.sprites.images[38], 181.0F, 71.0F);
            // The displayed level is one above player.level.
            this.state.drawNumber(g, 10, this.player.level + 1, 202, 69, 0, 1);
            g.setColor(colorBrown);
            g.drawString("いらっしゃいませ", 45.0F, 70.0F, 1);
            this.drawHintIcon(g, 21, 66);
            String[] menu = new String[]{"ｱｲﾃﾑの購入", "ｱｲﾃﾑの売却", "施設の購入"};

            for(int index = 0; index < menu.length; ++index) {
                int y = index * 26 + 101;
                if(index == this.cursor2) {
                    g.drawRegion(this.state.sprites.images[19], 53.0F, y, 0, 0, 134, 26);
                } else {
                    g.drawRegion(this.state.sprites.images[19], 53.0F, y, 0, 26, 134, 26);
                }

                // Each touch id is the row index ORed into 131072 (1 << 17). Ids stay distinct
                // only while the index is below 131072.
                SpriteDrawer.addArea(g, 11, 33, y, 174, 26, 131072 | index);
                if(this.isCompact()) {
                    g.setColor(colorBrown);
                    g.drawString(menu[index], 127.0F, y + 7, 2);
                    // && binds tighter than ||, so the new-marker shows on row 0 when Town has new
                    // items, or on row 2 when the player has new facilities.
                    if(index == 0 && Town.hasNewItems() || index == 2 && this.player.hasNewFacilities()) {
                        g.drawImage(this.state.sprites.images[147], 164.0F, y + 14);
                    }

                    GameState.drawSprite(g, 77, y + 4, this.state.frames.cells[1], this.state.frames.images[2], index);
                    if(index == this.cursor2) {
                        this.state.sprites.cells[21].draw(g, 68.0F, y + 13, this.state.sprites.images);
                    }
                } else {
                    this.setFontSize(g, 11);
                    g.setColor(colorBrown);
                    g.drawString(menu[index], 129.0F, y + 7, 2);
                    resetFontSize(g);
                    if(index == 0 && Town.hasNewItems() || index == 2 && this.player.hasNewFacilities()) {
                        g.drawImage(this.state.sprites.images[147], 164.0F, y + 14);
                    }

                    GameState.drawSprite(g, 75, y + 4, this.state.frames.cells[1], this.state.frames.images[2], index);
                    if(index == this.cursor2) {
                        this.state.sprites.cells[21].draw(g, 66.0F, y + 13, this.state.sprites.images);
                    }
                }
            }

            g.setColor(colorBrown);
            if(this.cursor2 == 0) {
                g.drawString("アイテムを購入します", 120.0F, 198.0F, 2);
            } else if(this.cursor2 == 1) {
                g.drawString("アイテムを売却します", 120.0F, 198.0F, 2);
            } else if(this.cursor2 == 2) {
                g.drawString("施設を購入します", 120.0F, 198.0F, 2);
            }
        } else if(this.mode == 84) {
            if(this.subMode == 0) {
                // The buy list has two pages, shown as <mode2+1>/2. The sell list has no page
                // arrows.
                this.state.drawTitle(g, 220, 168, this.translateFormat("ﾊﾟﾝﾌﾟｷﾝ商会 <0>/2", this.mode2 + 1));
            } else {
                this.state.drawTitle(g, 220, 168, "ﾊﾟﾝﾌﾟｷﾝ商会");
            }

            this.state.drawPanel(g, 17, 74, 219, 184);
            if(this.subMode == 0) {
                this.drawPageArrows(g, 220, 168);
            }

            g.setColor(colorBrown);
            g.drawText("名前", 30.0F, 69.0F);
            if(this.subMode == 0) {
                if(this.mode2 == 0) {
                    g.drawText("残り", 134.0F, 69.0F);
                    if(this.isCompact()) {
                        g.drawText("価格", 185.0F, 69.0F);
                    } else {
                        g.drawText("価格", 179.0F, 69.0F);
                    }
                } else if(this.isCompact()) {
                    g.drawText("所持", 185.0F, 69.0F);
                } else {
                    g.drawText("所持", 175.0F, 69.0F);
                }
            } else if(this.subMode == 1) {
                if(this.isCompact()) {
                    g.drawText("所持", 134.0F, 69.0F);
                    g.drawText("価格", 185.0F, 69.0F);
                } else {
                    g.drawText("所持", 125.0F, 69.0F);
                    g.drawText("価格", 179.0F, 69.0F);
                }
            }

            // At most 5 rows are drawn, starting at scrollOffset, 19 px apart. With scrollOffset
            // 3, index 5 becomes row 2 at y = 135.
            for(int index = this.scrollOffset; index < this.items.size(); ++index) {
                int row = index - this.scrollOffset;
                if(row >= 5) {
                    break;
                }

                Item item = (Item)this.items.elementAt(index);
                int y = row * 19 + 97;
                if(index == this.cursor2) {
                    g.setColor(colorOrange);
                    g.fillRect(23.0F, y - 2, 191.0F, 16.0F);
                }

                SpriteDrawer.addAreaWith(g, 11, 23, y - 2, 191, 16, 131072 | index, TouchArea.of(16).expand(29, 29, 0, 0));
                if(!item.seen) {
                    g.drawImage(this.state.sprites.images[147], 10.0F, y + 2);
                }

                if(index == this.cursor2) {
                    this.state.sprites.cells[21].draw(g, 21.0F, y + 8, this.state.sprites.images);
                }

                this.drawIcon(g, 30, y - 2, 1, item.icon);
                g.setColor(colorBrown);
                if(this.isCompact()) {
                    g.drawText(item.name, 50.0F, y);
                } else {
                    this.setFontSize(g, 10);
                    g.drawText(item.name, 50.0F, y + 1);
                    resetFontSize(g);
                }

                // Stock appears only on buy page 1. The sell list shows owned counts here instead.
                if(this.subMode == 0) {
                    if(this.mode2 == 0) {
                        int stock = item.stock;
                        this.state.drawCount(g, 158, y + 1, stock);
                    }
                } else if(this.subMode == 1) {
                    int owned = item.owned;
                    this.state.drawCount(g, 158, y + 1, owned);
                }

                int price;
                if(this.subMode == 0) {
                    price = item.price;
                } else if(this.subMode == 1) {
                    // Selling pays half the price, rounded down by integer division: a price of 15
                    // sells for 7.
                    price = item.price / 2;
                } else {
                    price = 0;
                }

                // Buy page 2 shows the owned count in the price column. On buy page 1,
                // affordability is tested on the full price and chooses draw style 19 or 15.
                if(this.subMode == 0 && this.mode2 == 1) {
                    this.state.drawCount(g, 210, y + 1, item.owned);
                } else if(this.subMode == 0 && !this.state.canAfford(item.price)) {
                    this.state.drawMoney(g, 210, y + 1, (long)price, 19);
                } else {
                    this.state.drawMoney(g, 210, y + 1, (long)price, 15);
                }
            }

            // The scroll bar takes the last index, size - 1, together with 5 visible rows.
            GameState.drawScrollBar(g, 221, 85, 110, this.items.size() - 1, 5);
            if(bestValue > 0) {
                g.setColor(colorBrown);
                g.drawString(emptyText, 54.0F, 199.0F, 1);
                this.drawHintIcon(g, 30, 195);
                if(this.subMode == 0) {
                    this.state.drawGold(g, 201, 200, frameTickB);
                    GameState.drawSprite(g, 201, 200, this.state.sprites.cells[19], this.state.sprites.images[109], 20);
                } else if(this.subMode == 1) {
                    this.state.drawSignedMoney(g, 201, 200, (long)frameTickB, 12);
                    GameState.drawSprite(g, 201, 200, this.state.sprites.cells[12], this.state.sprites.images[103], 20);
                }
            } else {
                // With no footer amount, the description of the item under cursor2 is shown.
                // cursor2 must index into items, because an empty list or an out-of-range cursor
                // makes elementAt throw.
                Item.drawDescription(g, (Item)this.items.elementAt(this.cursor2));
            }
        } else if(this.mode == 85) {
            this.state.drawTitle(g, 220, 168, "施設の購入");
            this.state.drawPanel(g, 17, 74, 219, 184);
            g.setColor(colorBrown);
            g.drawText("施設", 51.0F, 69.0F);
            String priceLabel = this.translate("価格");
            if(this.isCompact()) {
                g.drawText(priceLabel, 162.0F, 69.0F);
            } else {
                g.drawText(priceLabel, 158.0F, 69.0F);
            }

            // The icon's x follows the measured width of the translated price label, plus 4, from
            // a base of 162.
            GameState.drawSprite(g, font.stringWidth(priceLabel) + 162 + 4, 67, this.state.sprites.cells[44], this.state.sprites.images[31], 4);

            // Facilities are listed 3 at a time, in rows 34 px tall.
            for(int index = this.scrollOffset; index < this.items.size(); ++index) {
                int row = index - this.scrollOffset;
                if(row >= 3) {
                    break;
                }

                Board board = (Board)this.items.elementAt(index);
                int y = row * 34 + 89;
                g.setColor(Graphics.rgb(0, 255, 128));
                g.drawRect(21.0F, y, 89.0F, 34.0F);
                // The preview is clipped to the inside of the 89×34 frame so it cannot paint over
                // the border.
                g.setClip(22.0F, y + 1, 88.0F, 33.0F);
                GaugeRenderer.draw(g, 65, y + 11, board.imageId);
                g.resetClip();
                if(!board.seen) {
                    g.drawImage(this.state.sprites.images[147], 22.0F, y + 25);
                }

                g.setColor(Graphics.rgb(0, 255, 128));
                g.drawRect(110.0F, y, 105.0F, 34.0F);
                if(index == this.cursor2) {
                    g.setColor(colorOrange);
                    g.fillRect(111.0F, y + 1, 104.0F, 33.0F);
                }

                SpriteDrawer.addAreaWith(g, 11, 110, y, 106, 35, 131072 | index, TouchArea.of(16).expand(29, 29, 0, 0));
                g.setColor(colorBrown);
                g.drawText(board.name, 116.0F, y + 5);
                // The price style is 20 when the player has enough points and 19 otherwise.
                if(this.player.hasPoints(board.price)) {
                    this.state.drawNumber(g, 20, board.price, 206, y + 20, 0, 4);
                } else {
                    this.state.drawNumber(g, 19, board.price, 206, y + 20, 0, 4);
                }
            }

            GameState.drawScrollBar(g, 221, 85, 110, this.items.size() - 1, 3);
            g.setColor(colorBrown);
            g.drawString("街ポイントで購入できます。", 45.0F, 199.0F, 1);
            this.drawHintIcon(g, 21, 195);
        } else if(this.mode == 86) {
            this.state.drawTitle(g, 170, 125, "ショップ");
            this.state.drawPanel(g, 42, 95, 197, 162);
            Item item = this.selectedItem;
            g.setColor(colorBrown);
            int icon = item.icon;
            String name = item.name;
            g.setColor(colorBrown);
            g.drawText("所持金", 47.0F, 91.0F);
            if(this.subMode == 0) {
                int price = item.price;
                this.state.drawGold(g, 184, 92, price);
                GameState.drawSprite(g, 185, 92, this.state.sprites.cells[19], this.state.sprites.images[109], 20);
            } else if(this.subMode == 1) {
                // The sell amount shown is half the price, rounded down, matching the sell list.
                int price = item.price / 2;
                this.state.drawSignedMoney(g, 184, 92, (long)price, 12);
                GameState.drawSprite(g, 185, 92, this.state.sprites.cells[12], this.state.sprites.images[103], 20);
            }

            // The icon and name are centred around x = 116. A 60 px name gives width 80, the icon
            // at x = 76 and the name at x = 96.
            int width = font.stringWidth(name) + 20;
            this.drawIcon(g, 120 - width / 2 - 4, 119, 1, icon);
            g.drawText(name, 120 - width / 2 + 18 + 2 - 4, 122.0F);
            if(this.subMode == 0) {
                g.setColor(colorBrown);
                g.drawString("を購入しました", 120.0F, 146.0F, 2);
            } else if(this.subMode == 1) {
                g.setColor(colorBrown);
                g.drawString("を売却しました", 120.0F, 146.0F, 2);
            }

            this.drawButton(g, "了解", 175, true, true);
        } else if(this.mode == 87) {
            // The ceremony list has three pages, mode2 0..2, shown as <mode2+1>/3.
            this.state.drawTitle(g, 220, 168, this.translateFormat("勲章授与式 <0>/3", this.mode2 + 1));
            this.state.drawPanel(g, 17, 74, 219, 184);
            this.drawPageArrows(g, 220, 168);
            g.setColor(colorBrown);
            g.drawText("名前", 30.0F, 69.0F);
            if(this.mode2 == 0) {
                if(this.isCompact()) {
                    g.drawString("貢献", 149.0F, 69.0F, 2);
                    g.drawString("がんばり", 196.0F, 69.0F, 2);
                } else {
                    this.setFontSize(g, 10);
                    g.drawString("貢献", 149.0F, 70.0F, 2);
                    g.drawString("がんばり", 201.0F, 70.0F, 2);
                    resetFontSize(g);
                }
            } else if(this.mode2 == 1) {
                if(this.isCompact()) {
                    GameState.drawSprite(g, 128, 67, this.state.sprites.cells[44], this.state.sprites.images[31], 4);
                    g.drawString("獲得", 146.0F, 69.0F, 1);
                    g.drawString("消費", 196.0F, 69.0F, 2);
                } else {
                    this.setFontSize(g, 10);
                    GameState.drawSprite(g, 116, 67, this.state.sprites.cells[44], this.state.sprites.images[31], 4);
                    g.drawString("獲得", 134.0F, 70.0F, 1);
                    g.drawString("消費", 201.0F, 70.0F, 2);
                    resetFontSize(g);
                }
            } else if(this.mode2 == 2) {
                if(this.isCompact()) {
                    g.drawText("住居", 132.0F, 69.0F);
                    g.drawString("勲章", 196.0F, 69.0F, 2);
                } else {
                    this.setFontSize(g, 10);
                    g.drawText("住居", 132.0F, 70.0F);
                    g.drawString("勲章", 196.0F, 70.0F, 2);
                    resetFontSize(g);
                }
            }

            for(int index = this.scrollOffset; index < this.items.size(); ++index) {
                int row = index - this.scrollOffset;
                if(row >= 5) {
                    break;
                }

                Adventurer2 resident = (Adventurer2)this.items.elementAt(index);
                Job job = this.state.jobs[resident.jobIndex];
                int y = row * 19 + 97;
                if(index == this.cursor2) {
                    g.setColor(colorOrange);
                    g.fillRect(23.0F, y - 2, 191.0F, 16.0F);
                }

                // The touch area spans x 3..234, wider than the 23..214 highlight, so taps near
                // the edges still select the row.
                SpriteDrawer.addArea(g, 11, 3, y - 2, 231, 16, 131072 | index);
                this.drawPortraitFrame(g, 29, y - 2);
                drawPortrait(g, 29, y - 1, job.spriteOf(resident));
                if(index == this.cursor2) {
                    this.state.sprites.cells[21].draw(g, 21.0F, y + 8, this.state.sprites.images);
                }

                g.setColor(colorBrown);
                this.setFontSize(g, 11);
                g.drawText(resident.getName(), 48.0F, y);
                resetFontSize(g);
                if(this.mode2 == 0) {
                    this.state.drawNumber(g, 12, resident.contribution, 154, y + 1, 0, 4);
                    if(this.isCompact()) {
                        GameState.drawSprite(g, 155, y, this.state.sprites.cells[13], this.state.sprites.images[104], 13);
                    } else {
                        GameState.drawSprite(g, 155, y + 2, this.state.sprites.cells[13], this.state.sprites.images[104], 13);
                    }

                    this.state.drawNumber(g, 12, resident.effort, 212, y + 1, 0, 4);
                } else if(this.mode2 == 1) {
                    if(this.isCompact()) {
                        this.state.drawNumber(g, 20, resident.points[1], 154, y + 1, 0, 4);
                    } else {
                        this.state.drawNumber(g, 20, resident.points[1], 158, y + 1, 0, 4);
                    }

                    this.state.drawMoney(g, 212, y + 1, (long)resident.points[2], 15);
                } else if(this.mode2 == 2) {
                    // A house icon is drawn only when flags[2] equals 1.
                    if(resident.flags[2] == 1) {
                        this.drawIcon(g, 137, y - 2, 9, 5);
                    }

                    this.state.drawMedals(g, 180, y, resident.medals);
                }
            }

            GameState.drawScrollBar(g, 221, 85, 111, this.items.size() - 1, 5);
            if(this.isCompact()) {
                g.setColor(colorBrown);
                g.drawText("あと", 81.0F, 200.0F);
                this.drawIcon(g, 107, 198, 6, 1);
                g.drawString(this.translateFormat("<0>個", this.player.count), 153.0F, 200.0F, 4);
            } else {
                String countText = this.translateFormat("<0>個", this.player.count);
                String restText = this.translate("あと");
                // The total width is the count text, 20 for the icon, an 8 px gap and the rest
                // text. The icon starts at the left edge and the rest text is anchored at the
                // right edge of the centred width.
                int width = font.stringWidth(countText) + 20 + 8 + font.stringWidth(restText);
                g.setColor(colorBrown);
                this.drawIcon(g, 120 - width / 2, 198, 6, 1);
                g.drawText(countText, 120 - width / 2 + 20, 200.0F);
                g.drawString(restText, width / 2 + 120, 200.0F, 4);
            }
        } else if(this.mode == 88) {
            this.state.drawTitle(g, 222, 170, "勲章授与式");
            this.state.drawPanel(g, 15, 139, 224, 202);
            // Each ceremony page lasts layoutOffsetsC[4] = 135 frames, so elapsed is the frame
            // count within the current page; frame 150 on page 1 gives elapsed 15.
            int elapsed = this.frame - this.mode2 * layoutOffsetsC[layoutOffsetsC.length - 1];
            g.drawImage(this.state.icons.images[13], 30.0F, 67.0F);
            int pose = 0;
            if(this.mode2 == 0) {
                // On page 0 the mascot pose is 3 for elapsed 30..59 and 1 for 95..134, and 0
                // otherwise, including past 135. Later pages always use pose 1.
                if(elapsed < layoutOffsetsC[0]) {
                    pose = 0;
                } else if(elapsed < layoutOffsetsC[1]) {
                    pose = 3;
                } else if(elapsed < layoutOffsetsC[2]) {
                    pose = 0;
                } else if(elapsed < layoutOffsetsC[3]) {
                    pose = 0;
                } else if(elapsed < layoutOffsetsC[4]) {
                    pose = 1;
                }
            } else {
                pose = 1;
            }

            drawMascot(g, 108, 139, 2, pose, 0, this.frame);
            // The mascot's speech shows only on page 0, for elapsed 30..59.
            if(elapsed >= layoutOffsetsC[0] && elapsed < layoutOffsetsC[1] && this.mode2 == 0) {
                this.state.drawSpeech(g, "おめでとう!", 112, 96);
            }

            Adventurer2 resident = this.character;
            Job job = resident.getJob();
            int action = 0;
            if(this.mode2 == 0) {
                if(elapsed < layoutOffsetsC[0]) {
                    action = 0;
                } else if(elapsed < layoutOffsetsC[1]) {
                    action = 0;
                } else if(elapsed < layoutOffsetsC[2]) {
                    action = 10;
                } else if(elapsed < layoutOffsetsC[3] || elapsed < layoutOffsetsC[4]) {
                    action = 4;
                }
            } else {
                action = 4;
            }

            Town.setupCharacter(action, job.spriteOf(resident), 0, 2, this.frame);
            Town.drawCharacterPose(g, 136, 139, -1, 0);
            // The resident's reply shows only on page 0, for elapsed 95..134.
            if(elapsed >= layoutOffsetsC[3] && elapsed < layoutOffsetsC[4] && this.mode2 == 0) {
                this.state.drawSpeech(g, "やったー!", 138, 85);
            }

            int markX = 128;
            int markY = 108;
            // The mark sits at 111,123 for elapsed 30..59 and at 121,123 for 60..74. From 75 on,
            // and on every other page, it sits at 128,108. Before 30 it is hidden through the -1
            // marker checked below.
            if(this.mode2 == 0) {
                if(elapsed < layoutOffsetsC[0]) {
                    markX = -1;
                    markY = -1;
                } else if(elapsed < layoutOffsetsC[1]) {
                    markX = 111;
                    markY = 123;
                } else if(elapsed < layoutOffsetsC[2]) {
                    markX = 121;
                    markY = 123;
                }
            }

            if(markX != -1 && markY != -1) {
                this.drawIcon(g, markX, markY, 6, 1);
            }

            int[][] positions = new int[][]{{158, 134}, {176, 135}, {192, 140}};
            // The blink stays at 0 until elapsed reaches 95, unless the page is 1. After that it
            // flips every 4 frames, because frame % 8 / 4 gives 0 for frames 0..3 and 1 for 4..7.
            // Each position uses sprite frames index*2 and index*2+1.
            int blink = elapsed < layoutOffsetsC[3] && this.mode2 != 1 ? 0 : this.frame % 8 / 4;

            for(int index = 0; index < positions.length; ++index) {
                GameState.drawSprite(g, positions[index][0], positions[index][1], this.state.icons.cells[6], this.state.icons.images[12], index * 2 + blink);
            }

            this.player.drawCeremony(g, this.mode2, elapsed, this.character);
            SpriteDrawer.addScreenArea(TouchArea.of(2));
        } else if(this.mode == 89) {
            this.state.drawTitle(g, 222, 170, "新種ﾓﾝｽﾀｰ");
            this.state.drawPanel(g, 15, 139, 224, 202);
            Candidate monster = this.inputHandler;
            g.drawRegion(this.state.sprites.images[39], 30.0F, 67.0F, 0, 0, 93, 82);
            g.drawRegion(this.state.sprites.images[39], 109.0F, 67.0F, 1, 0, 91, 82);
            g.drawRegion(this.state.sprites.images[39], 189.0F, 67.0F, 1, 0, 20, 82);
            g.setColor(Graphics.rgb(148, 148, 148));
            g.drawRect(30.0F, 67.0F, 179.0F, 81.0F);
            GameState.drawSprite(g, 120, 133, this.state.sprites.cells[25], this.state.sprites.images[3], monster.shadow);
            // This is a four-step animation, advancing every 4 frames: frame 13 gives 13 % 16 / 4
            // = 3.
            int animation = this.frame % 16 / 4;
            Town.monsterSprite.kind = monster.kind;
            // The sprite id packs 30 slots per kind: kind 2 with variant 5 gives 65. Ids stay
            // distinct only while variant is below 30.
            Town.monsterSprite.spriteId = Town.monsterSprite.kind * 30 + monster.variant;
            Town.setupMonster(Town.monsterSprite.spriteId, animation, 2, this.frame);
            Town.drawMonster(g, 120, 132);
            g.setClip(0.0F, 158.0F, 240.0F, Rng.tween(this.frame, 5, 40, 0, 48, true));
            g.setColor(colorBrown);
            g.drawString(this.formatText("<0>が", monster.name), 120.0F, 165.0F, 2);
            g.drawString("出現しました!!", 120.0F, 187.0F, 2);
            g.resetClip();
            // Starting at frame 40, drawFrame receives a count that starts from 0.
            if(this.frame >= 40) {
                this.drawFrame(g, this.frame - 40);
            }

            SpriteDrawer.addScreenArea(TouchArea.of(2));
        } else if(this.mode == 90) {
            this.state.drawTitle(g, 220, 168, "税金収入");
            this.state.drawPanel(g, 17, 74, 219, 184);
            if(this.mode2 == 0) {
                g.setColor(colorBrown);
                g.drawText("住居所有者", 30.0F, 69.0F);
                g.setColor(colorBrown);
                if(this.isCompact()) {
                    g.drawText("収入", 179.0F, 69.0F);
                } else {
                    g.drawText("収入", 154.0F, 69.0F);
                }

                // The column headers are drawn only on page 0.
                this.state.sprites.cells[12].drawWith(g, 204.0F, 70.0F, this.state.sprites.images, 20);
            }

            for(int index = this.scrollOffset; index < this.items.size(); ++index) {
                int row = index - this.scrollOffset;
                if(row >= 5) {
                    break;
                }

                Adventurer2 resident = (Adventurer2)this.items.elementAt(index);
                Job job = resident.getJob();
                int y = row * 19 + 97;
                if(index == this.cursor2) {
                    g.setColor(colorOrange);
                    g.fillRect(23.0F, y - 3, 191.0F, 18.0F);
                }

                SpriteDrawer.addArea(g, 11, 3, y - 3, 231, 18, 131072 | index);
                g.setColor(Graphics.rgb(196, 236, 169));
                g.fillRect(29.0F, y - 2, 16.0F, 16.0F);
                g.setColor(Graphics.rgb(204, 204, 204));
                g.drawRect(29.0F, y - 2, 15.0F, 15.0F);
                // The portrait is clipped to the 15×15 box. The character is drawn with its base
                // at y+21, below the box, so the clip keeps it inside the box.
                g.setClip(29.0F, y - 2, 15.0F, 15.0F);
                Town.setupCharacter(0, job.spriteOf(resident), 0, 1, 0);
                Town.drawCharacter(g, 37, y + 20 + 1);
                g.resetClip();
                if(index == this.cursor2) {
                    this.state.sprites.cells[21].draw(g, 21.0F, y + 8, this.state.sprites.images);
                }

                if(this.mode2 == 0) {
                    g.setColor(colorBrown);
                    g.drawText(resident.getName(), 48.0F, y);
                }

                if(this.mode2 == 0) {
                    this.state.drawMoney(g, 212, y + 1, (long)resident.tax, 15);
                }
            }

            GameState.drawScrollBar(g, 221, 85, 111, this.items.size() - 1, 5);
            // The total adds tax over every resident in items, not just the 5 visible rows.
            int total = 0;

            for(int index = 0; index < this.items.size(); ++index) {
                total += ((Adventurer2)this.items.elementAt(index)).tax;
            }

            g.setColor(colorBrown);
            g.drawText("合計", 30.0F, 200.0F);
            this.state.drawMoney(g, 212, 201, (long)total, 12);
            SpriteDrawer.addScreenArea(TouchArea.of(2));
        } else if(this.mode == 91) {
            this.state.drawTitle(g, 220, 186, "はじめから");
            this.state.drawPanel(g, 17, 48, 219, 193);
            // The hero is always adventurers[0]. Nothing on this screen is drawn while
            // Job.selected is null.
            Adventurer2 hero = this.state.adventurers[0];
            Job job = Job.selected;
            if(job != null) {
                g.drawRegion(this.state.icons.images[9], 30.0F, 65.0F, 0, 9, 180, 63);
                g.setColor(Graphics.rgb(52, 133, 255));
                g.drawRect(30.0F, 65.0F, 179.0F, 62.0F);
                // Each row: label x, label y, width of the highlighted value field.
                int[][] rows = new int[][]{{27, 135, 94}, {27, 157, 82}, {27, 178, 82}};
                int offset = 0;
                // On large screens the labels move down 1 px.
                if(isLargeScreen()) {
                    offset = 1;
                }

                this.setFontSize(g, 9);
                g.setColor(colorBlue);
                g.drawText("街の名前", rows[0][0], rows[0][1] + offset);
                g.drawText("冒険者の名前", rows[1][0], rows[1][1] + offset);
                int genderX = rows[2][0];
                int genderY = rows[2][1];
                g.drawText("性別", genderX, offset + genderY);
                if(hero.gender == 0) {
                    g.setColor(colorBrown);
                } else {
                    g.setColor(colorRed);
                }

                resetFontSize(g);
                if(this.isCompact()) {
                    String genderName = Adventurer2.genders[hero.gender];
                    genderX += 24;
                    g.drawText(genderName, genderX + 11, genderY);
                } else {
                    String genderName = Adventurer2.genders[hero.gender];
                    genderX += 24;
                    g.drawText(genderName, genderX + 11 + 3, genderY);
                }

                g.setColor(colorOrange);
                if(this.cursor2 == 0) {
                    // The field highlight is centred at x = 163. Row 0, 94 wide, covers 116..210.
                    // Only rows 0 and 1 are highlighted.
                    g.fillRect(rows[0][0] + 136 - rows[0][2] / 2, rows[0][1] - 2, rows[0][2], 16.0F);
                } else if(this.cursor2 == 1) {
                    g.fillRect(rows[1][0] + 136 - rows[1][2] / 2, rows[1][1] - 2, rows[1][2], 16.0F);
                }

                // cursor2 3 is the start button, which has no arrow. The arrow uses row 0's x with
                // the current row's width. For cursor 1 it lands at x = 118, and on the gender row
                // it moves 18 further right.
                if(this.cursor2 != 3) {
                    int cursorX = rows[0][0] + 136 - rows[this.cursor2][2] / 2 - 4;
                    int arrowX = this.cursor2 == 2 ? cursorX + 18 : cursorX;
                    int arrowY = rows[this.cursor2][1] + 8;
                    this.state.sprites.cells[21].draw(g, arrowX, arrowY, this.state.sprites.images);
                }

                this.setFontSize(g, 11);
                g.setColor(colorBrown);
                int townX = rows[0][0] + 136;
                int townY = rows[0][1];
                g.drawString(this.state.owner.name, townX, townY, 2);
                int heroX = rows[1][0] + 136;
                int heroY = rows[1][1];
                g.drawString(hero.getName(), heroX, heroY, 2);
                int charX = rows[2][0] + 136;
                int charY = rows[2][1];
                resetFontSize(g);
                int animation = this.frame % 16 / 4;
                Town.setupCharacter(0, job.spriteOf(hero), animation, 2, this.frame);
                Town.drawCharacterPose(g, charX, charY + 17, 0, animation);
                if(this.cursor2 == 3) {
                    this.drawButtonAt(g, "ゲームを開始する", 120, 206, true, true, 3);
                } else {
                    this.drawButtonAt(g, "ゲームを開始する", 120, 206, false, false, 3);
                }

                // Each row's touch area is 20 px wider and about 10 px taller than its field, with
                // ids 131072|index.
                for(int index = 0; index < 3; ++index) {
                    SpriteDrawer.addArea(g, 11, rows[index][0] + 136 - rows[index][2] / 2 - 10, rows[index][1] - 2 - 5,
                            rows[index][2] + 20, 26, 131072 | index);
                }

                int centerX = rows[0][0] + 136;
                // Two arrow sprites sit either side of the centre on the gender row, each with its
                // hit area enlarged outwards.
                SpriteDrawer.addSpriteArea(g, 18, centerX - 40 - 5, rows[2][1] + 7, this.state.sprites.cells[3], 3, 16,
                        TouchArea.create().expand(30, 5, 20, 20));
                SpriteDrawer.addSpriteArea(g, 18, centerX + 40 + 7, rows[2][1] + 7, this.state.sprites.cells[3], 0, 18,
                        TouchArea.create().expand(5, 20, 20, 20));
            }
        } else if(this.mode == 92) {
            this.state.drawTitle(g, 220, 168, "モンスター情報");
            this.state.drawPanel(g, 17, 74, 219, 184);
            Candidate monster = this.inputHandler;
            g.setColor(colorBrown);
            g.drawString(monster.name, 26.0F, 69.0F, 1);
            int rank;
            // Flag 4 selects bossRank over rank for the displayed rank.
            if(Flags.has(monster.flags, 4)) {
                rank = BattleUnit.bossRank(monster, 0, 2);
            } else {
                rank = BattleUnit.rank(monster, 0, 2);
            }

            // The rank badge appears only for rank 2 or higher, placed just after the measured
            // name.
            if(rank >= 2) {
                int x = font.stringWidth(monster.name) + 26 + 3;
                g.drawImage(this.state.sprites.images[38], x + 2, 70.0F);
                this.state.drawNumber(g, 12, rank, x + 20, 70, 0, 1);
            }

            if(this.isCompact()) {
                GameState.drawSprite(g, 142, 67, this.state.sprites.cells[44], this.state.sprites.images[31], 4);
                g.drawString("支給", 160.0F, 69.0F, 1);
                this.state.drawNumber(g, 12, monster.reward, 210, 70, 0, 4);
            } else {
                GameState.drawSprite(g, 166, 67, this.state.sprites.cells[44], this.state.sprites.images[31], 4);
                this.state.drawSignedMoney(g, 210, 70, (long)monster.reward, 12);
            }

            g.drawImage(this.state.sprites.images[39], 23.0F, 89.0F);
            GameState.drawSprite(g, 70, 158, this.state.sprites.cells[25], this.state.sprites.images[3], monster.shadow);
            // The animation step runs 0..3, each step held for frameDelays[kind] frames; with a
            // delay of 5, frame 17 gives 17 % 20 / 5 = 3. A delay of 0 would throw
            // ArithmeticException.
            int animation = this.frame % (BattleUnit.frameDelays[monster.kind] * 4) / BattleUnit.frameDelays[monster.kind];
            Town.monsterSprite.kind = monster.kind;
            Town.monsterSprite.spriteId = Town.monsterSprite.kind * 30 + monster.variant;
            Town.setupMonster(Town.monsterSprite.spriteId, animation, 1, this.frame);
            Town.drawMonster(g, 70, 157);
            if(this.isCompact()) {
                g.setColor(colorBrown);
                g.drawText("倒した数…", 125.0F, 95.0F);
                this.state.drawKills(g, 210, 110, monster.kills);
                g.setColor(colorBrown);
                g.drawText("倒された人数…", 125.0F, 129.0F);
                this.state.drawDefeats(g, 210, 144, monster.defeats);
            } else {
                this.setFontSize(g, 10);
                // The translated label must contain a space, because both halves are drawn on
                // separate lines; a label with no space leaves only one element and killLines[1]
                // throws ArrayIndexOutOfBoundsException.
                String[] killLines = Strings.split(this.translate("倒した数…"), " ");
                String[] defeatLines = Strings.split(this.translate("倒された人数…"), " ");
                g.setColor(colorBrown);
                g.drawText(killLines[0], 125.0F, 98.0F);
                g.drawText(killLines[1], 125.0F, 112.0F);
                this.state.drawKills(g, 210, 104, monster.kills);
                g.setColor(colorBrown);
                g.drawText(defeatLines[0], 125.0F, 132.0F);
                g.drawText(defeatLines[1], 125.0F, 146.0F);
                this.state.drawDefeats(g, 210, 138, monster.defeats);
                resetFontSize(g);
            }

            GameState.drawSprite(g, 42, 178, this.state.sprites.cells[60], this.state.sprites.images[50], 0);
            this.state.drawNumber(g, 12, monster.getLevel(), 95, 177, 0, 4);
            GameState.drawSprite(g, 147, 189, this.state.frames.cells[0], this.state.frames.images[1], 1);
            this.state.drawMoney(g, 200, 177, (long)monster.getGold(), 12);
            g.setColor(colorBrown);
            g.drawString(monster.description, 120.0F, 198.0F, 2);
            SpriteDrawer.addScreenArea(TouchArea.of(2));
        } else if(this.mode != 93 && this.mode != 94 && this.mode != 95) {
            if(this.mode == 96) {
                this.state.drawTitle(g, 222, 170, "マイホーム完成");
                this.state.drawPanel(g, 15, 139, 224, 202);
                if(this.mode2 == 0) {
                    g.setClip(0.0F, 158.0F, 240.0F, Rng.tween(this.frame, 5, 40, 0, 48, true));
                    Adventurer2 owner = this.character;
                    g.setColor(colorBrown);
                    g.drawRichString(this.formatText("<0>さんの", owner.getName()), 120.0F, 165.0F, 2);
                    g.drawString("ﾏｲﾎｰﾑが完成しました!", 120.0F, 187.0F, 2);
                    g.resetClip();
                    // The tap prompt waits for the last effectSteps entry, 50.
                    if(this.frame >= effectSteps[effectSteps.length - 1]) {
                        this.drawTapPrompt(g);
                    }
                } else {
                    this.player.drawCeremony(g, this.mode2, this.frame, this.character);
                }

                g.drawRegion(this.state.sprites.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
                g.drawRegion(this.state.sprites.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
                g.drawRegion(this.state.sprites.images[39], 189.0F, 66.0F, 1, 0, 20, 82);
                g.setColor(Graphics.rgb(148, 148, 148));
                g.drawRect(30.0F, 66.0F, 179.0F, 81.0F);
                GaugeRenderer.draw(g, 120, 113, this.anchor.imageId);
                Adventurer2 resident = this.character;
                GameState.drawSprite(g, 175, 142, this.state.sprites.cells[25], this.state.sprites.images[3], 0);
                // This is a 26-tick cycle. For phase 0..9 the character stands. For 10..25 it uses
                // action 6 and rises by Rng.arc, with phase - 10 running 0..15.
                int phase = this.tick % 26;
                int lift = 0;
                int action;
                if(phase < 10) {
                    action = 0;
                } else {
                    action = 6;
                    lift = -(int) Rng.arc(8.0F, 16, phase - 10);
                }

                Town.setupCharacter(action, resident.getJob().spriteOf(resident), 0, 2, this.tick);
                // lift turns into the draw y: 142 plus the negative rise.
                lift += 142;
                Town.drawCharacter(g, 175, lift);
                SpriteDrawer.addScreenArea(TouchArea.of(2));
            } else if(this.mode == 99) {
                this.state.drawTitle(g, 222, 170, "ボス出現！");
                this.state.drawPanel(g, 15, 139, 224, 202);
                Candidate monster = this.inputHandler;
                g.drawRegion(this.state.sprites.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
                g.drawRegion(this.state.sprites.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
                g.drawRegion(this.state.sprites.images[39], 189.0F, 66.0F, 1, 0, 20, 82);
                g.setColor(Graphics.rgb(148, 148, 148));
                g.drawRect(30.0F, 66.0F, 179.0F, 81.0F);
                Town.drawBoss(g, monster, this.frame);
                g.setClip(0.0F, 158.0F, 240.0F, Rng.tween(this.frame, 5, 40, 0, 48, true));
                g.setColor(colorBrown);
                g.drawString(this.formatText("<0>が", monster.name), 120.0F, 164.0F, 2);
                g.drawString("出現しました!!", 120.0F, 188.0F, 2);
                g.resetClip();
                if(this.frame >= 40) {
                    this.drawFrame(g, this.frame - 40);
                }

                SpriteDrawer.addScreenArea(TouchArea.of(2));
            } else if(this.mode == 100) {
                this.player.drawBossBattle(g, this.inputHandler, this.frame);
                SpriteDrawer.addScreenArea(TouchArea.of(2));
            }
        } else {
            this.state.drawTitle(g, 222, 170, "イベント");
            this.state.drawPanel(g, 15, 139, 224, 202);
            int top = 68;
            g.drawImage(this.state.icons.images[14], 30.0F, 68.0F);
            // The illustration sets the base line top. Kinds 4..8 and 10 use icon 15 with top 83.
            // Kinds 0, 1, 3, 9 and 11 use icon 16 with top 73. Kind 2 keeps 68.
            if(this.actionKind != 5 && this.actionKind != 6 && this.actionKind != 7 && this.actionKind != 8 && this.actionKind != 4 && this.actionKind != 10) {
                if(this.actionKind == 3 || this.actionKind == 9 || this.actionKind == 11 || this.actionKind == 0 || this.actionKind == 1) {
                    top = 73;
                    g.drawImage(this.state.icons.images[16], 77.0F, 73.0F);
                }
            } else {
                g.drawImage(this.state.icons.images[15], 96.0F, 83.0F);
                top = 83;
            }

            if(this.actionKind == 0) {
                // The money width is estimated as 8/6 of the font width plus 10, and the amount is
                // placed half of that right of centre.
                int width = font.stringWidth("" + this.actionIndex) * 8 / 6 + 10;
                this.state.drawMoney(g, width / 2 + 120, top + 23, (long)this.actionIndex, 12);
                this.drawIcon(g, 112, top + 33, 0, 40);
            } else if(this.actionKind == 1) {
                int width = font.stringWidth("" + this.actionIndex) * 7 / 6 + 20;
                GameState.drawSprite(g, 120 - width / 2, top + 28 - 2, this.state.sprites.cells[44], this.state.sprites.images[31], 4);
                this.state.drawNumber(g, 20, this.actionIndex, width / 2 + 120, top + 30, 0, 4);
            } else if(this.actionKind == 2) {
                // actionIndex is an amount for kinds 0 and 1, and an index into the matching state
                // array for the other kinds.
                Adventurer2 visitor = this.state.adventurers[this.actionIndex];
                int animation = this.frame % 16 / 4;
                Town.setupCharacter(0, visitor.getJob().spriteOf(visitor), animation, 2, this.frame);
                Town.drawCharacter(g, 120, top + 40 + 17);
            } else if(this.actionKind == 3) {
                g.setClip(80.0F, 76.0F, 80.0F, 64.0F);
                GaugeRenderer.draw(g, 120, 113, this.state.boards[this.actionIndex].imageId);
                g.resetClip();
            } else if(this.actionKind == 4) {
                Job job = this.state.jobs[this.actionIndex];
                GameState.drawSprite(g, 120, 119, this.state.sprites.cells[25], this.state.sprites.images[3], 0);
                Town.setupCharacter(0, job.sprites[this.category], 0, 2, this.frame);
                Town.drawCharacter(g, 120, 119);
            } else if(this.actionKind == 5) {
                this.drawIcon(g, 111, 99, 2, this.state.characters[this.actionIndex].icon);
            } else if(this.actionKind == 6) {
                this.drawIcon(g, 111, 99, 3, this.state.accessories2[this.actionIndex].icon);
            } else if(this.actionKind == 7) {
                this.drawIcon(g, 111, 99, 4, this.state.accessories[this.actionIndex].icon);
            } else if(this.actionKind == 8) {
                this.drawIcon(g, 112, 99, 1, this.state.items2[this.actionIndex].icon);
            } else if(this.actionKind == 9) {
                g.drawImage(this.state.sprites.images[119], 89.0F, 93.0F);
            } else if(this.actionKind == 10) {
                this.drawIcon(g, 113, 100, 6, 1);
            } else if(this.actionKind == 11) {
                this.drawIcon(g, 100, 80, 13, this.state.adventurerList[this.actionIndex].icon);
            }

            // Mode 94 shows the introducing resident and mode 95 shows the mascot. Mode 93 shows
            // neither.
            if(this.mode == 94) {
                Adventurer2 resident = this.character;
                GameState.drawSprite(g, 175, 145, this.state.sprites.cells[25], this.state.sprites.images[3], 0);
                Town.setupCharacter(0, resident.getJob().spriteOf(resident), 0, 2, this.frame);
                Town.drawCharacter(g, 175, 145);
                if(this.frame >= 40) {
                    if(this.actionKind == 4) {
                        this.state.drawSpeech(g, "注目!", 175, 102);
                    } else {
                        this.state.drawSpeech(g, "どうぞ", 175, 102);
                    }
                }
            } else if(this.mode == 95) {
                GameState.drawSprite(g, 175, 145, this.state.sprites.cells[25], this.state.sprites.images[3], 0);
                drawMascot(g, 175, 145, 4, 0, 1, this.frame);
                if(this.frame >= 40) {
                    this.state.drawSpeech(g, "どうぞ", 175, 102);
                }
            }

            // The message text is limited to a band from y = 152, with its height tweened up to 58
            // by frame.
            g.clipRect(0.0F, 152.0F, 240.0F, Rng.tween(this.frame, 5, 40, 0, 58, true));
            if(this.actionKind == 0) {
                g.setColor(colorBrown);
                g.drawRichString(this.formatText("<co=0065FF><0></co>を", this.translateAmount("Ｇ", (long)this.actionIndex)), 120.0F, 166.0F, 2);
                g.drawString("手に入れました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 1) {
                g.setColor(colorBrown);
                g.drawRichString(this.translateFormat("街ポイント <co=0065FF><0></co> を", this.actionIndex), 120.0F, 166.0F, 2);
                g.drawString("手に入れました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 2) {
                Adventurer2 visitor = this.state.adventurers[this.actionIndex];
                g.setColor(colorBrown);
                if(this.mode == 93) {
                    g.drawString("新しく", 120.0F, 158.0F, 2);
                    g.drawRichString(this.formatText("<co=0065FF><0></co>さんが", visitor.getName()), 120.0F, 175.0F, 2);
                    g.drawString("訪れるようになりました。", 120.0F, 192.0F, 2);
                } else if(this.mode == 94) {
                    g.setColor(colorBrown);
                    g.drawRichString(this.formatText("<co=0065FF><0></co>さんを", visitor.getName()), 120.0F, 166.0F, 2);
                    g.drawString("紹介してもらいました。", 120.0F, 184.0F, 2);
                }
            } else if(this.actionKind == 3) {
                Board board = this.state.boards[this.actionIndex];
                g.setColor(colorBrown);
                // Modes 93 and 95 share the "newly available" wording, while 94 uses the
                // "introduced" wording. For kind 2 only modes 93 and 94 draw text.
                if(this.mode != 93 && this.mode != 95) {
                    if(this.mode == 94) {
                        g.setColor(colorBrown);
                        g.drawRichString(this.formatText("「<co=0065FF><0></co>」を", board.name), 120.0F, 166.0F, 2);
                        g.drawString("紹介してもらいました。", 120.0F, 184.0F, 2);
                    }
                } else {
                    g.drawString("新しく", 120.0F, 158.0F, 2);
                    g.drawRichString(this.formatText("「<co=0065FF><0></co>」が", board.name), 120.0F, 175.0F, 2);
                    g.drawString("建設可能になりました。", 120.0F, 192.0F, 2);
                }
            } else if(this.actionKind == 4) {
                Job job = this.state.jobs[this.actionIndex];
                g.setColor(colorBrown);
                if(this.mode != 93 && this.mode != 95) {
                    if(this.mode == 94) {
                        g.drawString(this.formatText("<0>さんの紹介で", this.character.getName()), 120.0F, 158.0F, 2);
                        g.drawRichString(this.formatText("「<co=0065FF><0></co>」に", job.name), 120.0F, 175.0F, 2);
                        g.drawString("転職可能になりました。", 120.0F, 192.0F, 2);
                    }
                } else {
                    g.drawString("新しく", 120.0F, 158.0F, 2);
                    g.drawRichString(this.formatText("「<co=0065FF><0></co>」に", job.name), 120.0F, 175.0F, 2);
                    g.drawString("転職可能になりました。", 120.0F, 192.0F, 2);
                }
            } else if(this.actionKind == 5) {
                Character character = this.state.characters[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.formatText("「<co=0065FF><0></co>」を", character.name), 120.0F, 166.0F, 2);
                g.drawString("入手しました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 6) {
                Accessory2 accessory2 = this.state.accessories2[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.formatText("「<co=0065FF><0></co>」を", accessory2.name), 120.0F, 166.0F, 2);
                g.drawString("入手しました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 7) {
                Accessory accessory = this.state.accessories[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.formatText("「<co=0065FF><0></co>」を", accessory.name), 120.0F, 166.0F, 2);
                g.drawString("入手しました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 8) {
                Item item = this.state.items2[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.formatText("「<co=0065FF><0></co>」を", item.name), 120.0F, 166.0F, 2);
                g.drawString("入手しました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 9) {
                g.setColor(colorBrown);
                g.drawRichString("「<co=0065FF>" + this.translate("配置替え") + "</co>」を", 120.0F, 166.0F, 2);
                g.drawString("実行できるようになりました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 10) {
                g.setColor(colorBrown);
                if(this.isCompact()) {
                    g.drawRichString("「<co=0065FF>勲章</co>」を", 120.0F, 166.0F, 2);
                    g.drawString("入手しました。", 120.0F, 184.0F, 2);
                } else {
                    // The non-compact layout joins both lines into one, centred at y = 176.
                    g.drawRichString("<co=0065FF>" + this.translate("勲章") + "</co> "
                            + this.translate("入手しました。"), 120.0F, 176.0F, 2);
                }
            } else if(this.actionKind == 11) {
                Adventurer unlocked = this.state.adventurerList[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.formatText("「<co=0065FF><0></co>」を", unlocked.name), 120.0F, 166.0F, 2);
                // Flag 8 chooses between the two completion wordings.
                if(!Flags.has(unlocked.flags, 8)) {
                    g.drawString("開催できるようになりました。", 120.0F, 184.0F, 2);
                } else {
                    g.drawString("実行できるようになりました。", 120.0F, 184.0F, 2);
                }
            }

            g.resetClip();
            // The tap prompt appears once the frame reaches 40.
            if(this.frame >= 40) {
                this.drawTapPrompt(g);
            }

            SpriteDrawer.addScreenArea(TouchArea.of(2));
        }

    }

}
