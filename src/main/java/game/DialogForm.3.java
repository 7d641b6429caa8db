package game;

import data.Accessory;
import data.Accessory2;
import data.Adventurer2;
import data.Character;
import data.Entry;
import data.Item;
import data.Job;
import logic.BattleUnit;
import logic.Hero;
import logic.Monster;
import logic.Rng;
import logic.Town;
import core.GameState;
import view.SpriteDrawer;
import java.util.Vector;
import kairo.android.ui.Graphics;

/**
 * Dialog form whose paintScreen draws a screen per mode value (23 to 32); any other mode falls
 * through to drawPage. Fields such as subMode, changedValue, mode2 and cursor2 change meaning from
 * one mode to the next.
 */
public final class DialogForm extends BaseForm {

    public static int applicantTotal;

    public static int counter;

    /**
     * Parallel to settingEnabled and settingChoiceCounts; all three must keep the same length (5)
     * and order.
     */
    protected static final String[] settingLabels = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};

    protected static final boolean[] settingEnabled = {true, true, false, false, false};

    protected static final int[] settingChoiceCounts = {2, 2, 6, 6, 2};

    public static final int colorBrown = Graphics.rgb(92, 51, 31);

    public static final int colorBlue = Graphics.rgb(0, 100, 255);

    public static final int colorOrange = Graphics.rgb(255, 153, 55);

    public static final int[] defaultValues = {3000, 500, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Progress thresholds for the walk-in animation in mode 24; must stay ascending because the
     * branches test them in order.
     */
    public static final int[] offsets = {80, 110, 130};

    /**
     * Holds each of 0 to 9 once, so it works as a reordering of a ten-entry list.
     */
    public static final int[] displayOrder = {6, 3, 0, 4, 7, 8, 1, 2, 5, 9};

    public static final int[] gaugeSizes = {6, 10, 16, 20, 34, 38};

    /**
     * Built from the last gaugeSizes entry (38), giving {2, 40, 50, 90, 96}. Frames 2 to 39 are
     * the pose phase, 40 to 49 a pause, and 50 to 90 the exit slide in mode 28.
     */
    public static final int[] gaugeOffsets = {2, gaugeSizes[gaugeSizes.length - 1] + 2,
            gaugeSizes[gaugeSizes.length - 1] + 2 + 10,
            gaugeSizes[gaugeSizes.length - 1] + 2 + 10 + 40,
            gaugeSizes[gaugeSizes.length - 1] + 2 + 10 + 40 + 6};

    /**
     * Each entry is {dx, dy, dw, dh} added to a button rectangle. Here they widen it by 20 on
     * every side; mode 28 reads only the first two entries.
     */
    public static final int[][] hitBoxes = {{-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40},
            {-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40}};

    public static String statusText = "";

    public Vector items, choices;

    public Hero dataSource;

    private Town player;

    private int scrollOffset;

    public long time;

    public int frame;

    public int tick;

    public int subMode;

    public int changedValue;

    public String[] messages;

    public int mode2;

    public int index;

    public BattleUnit creature;

    public Adventurer2 selectedAdventurer;

    public Monster monster;

    public Job resources;

    public Entry currentQuest;

    public int timer;

    public int amount;

    public String text;

    public boolean flag;

    public int mode;

    public int cursor2;

    // Draws the recruitment, party, quest start and quest result screens for the current mode.
    private void paintScreen(Graphics g) {

        // Taken before any font change in this call; modes 28 and 30 measure text with it.
        kairo.android.ui.Font metrics = g.getFont();

        if (this.mode == 23) {

            this.game.drawTitleWindow(g, 222, 170, "\u6c42\u3080\uff01\u5192\u967a\u8005");

            this.game.drawPanel(g, 15, 139, 224, 202);

            Entry quest = this.dataSource.getQuest();

            g.drawImage(this.game.bannerPack.images[0], 30.0F, 67.0F);

            g.setColor(colorBlue);
            g.drawString("\u8cbb\u7528", 46.0F, 164.0F);

            // Style 15 is used when the cost is affordable and 19 when it is not; the same rule
            // applies to fees in mode 27.
            if (this.game.canAfford(quest.cost)) {
                this.game.drawMoney(g, 194, 165, (long) quest.cost, 15);
            } else {
                this.game.drawMoney(g, 194, 165, (long) quest.cost, 19);
            }

            this.drawCenteredLabel(g, "\u5192\u967a\u8005\u3092\u52df\u96c6\u3059\u308b", 184);

        } else if (this.mode == 24) {

            this.game.drawTitleWindow(g, 222, 170, "\u6c42\u3080\uff01\u5192\u967a\u8005");

            this.game.drawPanel(g, 15, 139, 224, 202);

            g.drawImage(this.game.bannerPack.images[0], 30.0F, 67.0F);

            int beginX = 0, posY = 0;

            // Keeps walking figures inside the banner image area. The overlay image drawn after
            // the loop is clipped by the same rectangle.
            g.clipRect(30.0F, 67.0F, 180.0F, 80.0F);

            for (int i = 0; i < this.items.size(); i++) {

                // Slot layout is {adventurer index, progress, balloon index or -1}.
                int[] slot = (int[]) this.items.elementAt(i);

                // Progress outside [0, 130) is off-stage, so nothing is drawn for it.
                if (slot[1] < 0 || slot[1] >= offsets[offsets.length - 1]) {
                    continue;
                }

                // Path by progress. From 0 to 80 x goes 220 to 80 at y 142. From 80 to 110 x goes
                // 80 to 61 while y goes 142 to 121. From 110 to 130 x goes 61 to 20 at y 121.
                if (slot[1] < offsets[0]) {

                    beginX = Rng.interpolate(slot[1], 0, offsets[0], 220, 80, true);
                    posY = 142;

                } else if (slot[1] < offsets[1]) {

                    beginX = Rng.interpolate(slot[1], offsets[0], offsets[1], 80, 61, true);
                    posY = Rng
                            .interpolate(slot[1], offsets[0], offsets[1], 142, 121, true);

                } else if (slot[1] < offsets[2]) {

                    beginX = Rng.interpolate(slot[1], offsets[1], offsets[2], 61, 20, true);
                    posY = 121;

                }

                Adventurer2 adventurer = this.game.adventurers[slot[0]];

                Character figure = adventurer.getCharacter();

                Job job = adventurer.getJob();

                // Cycles 0, 1, 2, 3, changing every 4 frames.
                int dir = this.frame % 16 / 4;

                Town.setPose(0, job.getSpriteId(adventurer), dir, 2, this.frame);
                Town.drawPose(g, beginX, posY, figure.spriteId, dir);

                // A balloon shows only while progress is in [20, 55), which is offsets[0] minus 60
                // and minus 25, and only when the slot has one.
                if ((slot[2] != -1) && (slot[1] >= offsets[0] - 60)
                        && (slot[1] < offsets[0] - 25)) {

                    this.game.drawBalloon(g, Town.balloons[slot[2]], beginX,
                            posY - 45);
                }
            }

            // Drawn after the figures so this part of the banner covers them.
            g.drawImageRegion(this.game.bannerPack.images[0], 30.0F, 105.0F, 0, 38, 19, 22);

            g.resetClip();

            // Only the first entry of choices is shown in the detail area.
            if (this.choices.size() > 0) {

                Adventurer2 adventurer = (Adventurer2) this.choices.elementAt(0);
                Character figure = adventurer.getCharacter();
                Job job = adventurer.getJob();

                int dir = this.frame % 16 / 4;

                Town.setPose(0, job.getSpriteId(adventurer), dir, 1, this.frame);

                Town.drawPose(g, 48, 183, figure.spriteId, dir);

                g.setColor(colorBrown);

                g.drawAlignedString(kairo.android.util.TextUtil.convert(adventurer.getName()), 69.0F, 191.0F, 2);

                int beginY = 174;

                g.drawImage(this.game.commonPack.images[38], 71.0F, beginY);

                // Level 10 shows an image instead of digits.
                if (adventurer.getLevel() == 10) {

                    g.drawImage(this.game.commonPack.images[129], 90.0F, beginY + 2);

                } else {

                    this.game.drawNumber(g, 12, adventurer.getLevel(), 105,
                            beginY, 0, 4);
                }

                this.game.drawDetail(g, adventurer.score);
            }

            this.game.drawNumber(g, 10, applicantTotal, 188, 174, 0, 4);

            g.setColor(colorBrown);

            g.drawString("\u5408\u8a08", 132.0F, 175.0F);
            g.drawString("\u4eba", 190.0F, 175.0F);

            SpriteDrawer.addScreenTouchAt(5, 20, kairo.android.input.Touch.of(2));

        } else if (this.mode == 25 || this.mode == 26) {

            this.game.drawTitleWindow(g, 220, 168, "\u53c2\u52a0\u8005\u30ea\u30b9\u30c8");

            this.game.drawPanel(g, 17, 74, 219, 184);

            g.setColor(colorBrown);

            g.drawAlignedString(formatCount("<0>\u540d\u304c\u53c2\u52a0", this.player.members.size()),
                    74.0F, 69.0F, 2);

            if (this.mode2 == 0) {

                g.drawImage(this.game.commonPack.images[38], 140.0F, 70.0F);
                g.drawAlignedString("\u304c\u3093\u3070\u308a", 191.0F, 69.0F, 2);
            }

            // Lists show at most 5 rows starting at scrollOffset, 19 px apart. Row 0 is at y 97,
            // so row 4 is at y 173.
            for (int i = this.scrollOffset; i < this.items.size(); i++) {

                int row = i - this.scrollOffset;

                if (row >= 5) {
                    break;
                }

                int y = row * 19 + 97;

                int cid = ((Integer) this.items.elementAt(i)).intValue();

                // Button id carries the list index in its low bits, so the touch maps back to
                // items[i]; the same encoding is used in modes 27 and 28.
                SpriteDrawer.addButton(g, 11, 10, y, 230, 16,
                        0x00020000 | i);

                // An entry of -1 is a text row rather than an adventurer, and it has no level or
                // effort columns.
                if (cid == -1) {

                    g.setColor(colorBrown);
                    g.drawString("\u8ffd\u52a0\u3067\u53c2\u52a0\u4f9d\u983c\u3059\u308b", 29.0F, y);

                    if (i == this.cursor2) {

                        this.game.commonPack.sprites[21].draw(g, 21.0F, y + 8,
                                this.game.commonPack.images);
                    }

                } else {

                    Adventurer2 adventurer = this.game.adventurers[cid];

                    Job job = this.game.jobs[adventurer.jobId];

                    drawIconBox(g, 29, y - 2);
                    drawFace(g, 29, y - 1 + 1, job.getSpriteId(adventurer));

                    if (i == this.cursor2) {

                        this.game.commonPack.sprites[21].draw(g, 21.0F, y + 8,
                                this.game.commonPack.images);
                    }

                    g.setColor(colorBrown);

                    g.drawString(kairo.android.util.TextUtil.convert(adventurer.getName()), 48.0F, y);

                    if (adventurer.getLevel() == 10) {

                        g.drawImage(this.game.commonPack.images[129], 140.0F, y + 2);

                    } else {

                        this.game.drawNumber(g, 11, adventurer.getLevel(), 155, y, 0, 4);
                    }

                    this.game.drawNumber(g, 12, adventurer.effort, 207, y, 0, 4);
                }

            }

            // Passes the last index, not the count, along with the 5 visible rows.
            GameState.drawScrollBar(g, 221, 85, 111, this.items.size() - 1, 5);

            g.setColor(colorBrown);

            // Mode 26 shows the running task's quest name only while the player is running; mode
            // 25 always shows the start prompt.
            if (this.mode == 26) {

                if (this.player.isRunning()) {
                    g.drawAlignedString(formatText("<0>\u3092\u5b9f\u884c\u4e2d",
                                    this.player.task.getQuest().getName()), 120.0F, 200.0F, 2);
                }

            } else {

                g.drawAlignedString("[\u958b\u59cb]\u3067\u51fa\u767a\uff01", 120.0F, 200.0F, 2);
            }

        } else if (this.mode == 27) {

            // mode2 is the zero-based page, so 0 shows as 1 in the page counter.
            this.game.drawTitleWindow(g, 220, 168, formatCount("\u53c2\u52a0\u4f9d\u983c <0>/2", this.mode2 + 1));

            this.game.drawPanel(g, 17, 74, 219, 184);
            drawPageButtons(g, 220, 168);

            if (this.mode2 == 0) {

                g.setColor(colorBrown);

                g.drawString("\u540d\u524d", 30.0F, 69.0F);
                g.drawAlignedString("\u53c2\u52a0\u8cbb\u7528", 184.0F, 69.0F, 2);

                g.drawImage(this.game.commonPack.images[38], 129.0F, 70.0F);

            } else if (this.mode2 == 1) {

                // Stat columns are 36 px apart; the header icons at 53 + 36i sit 27 px left of the
                // numbers at 80 + 36j.
                for (int i = 0; i < Adventurer2.statNames.length; i++) {

                    drawIcon(g, i * 36 + 53, 67, 8, i);
                }

                drawIcon(g, 199, 67, 6, 1);
            }

            for (int i = this.scrollOffset; i < this.items.size(); i++) {

                int row = i - this.scrollOffset;

                if (row >= 5) {
                    break;
                }

                int y = row * 19 + 97;

                int cid = ((Integer) this.items.elementAt(i)).intValue();

                if (i == this.cursor2) {

                    // The highlight is filled before the row's content so text and icon draw on
                    // top of it.
                    g.setColor(colorOrange);
                    g.fillRect(23.0F, y - 2, 191.0F, 16.0F);
                }

                SpriteDrawer.addButtonWithMargin(g, 11, 23, y - 2, 191, 16,
                        0x00020000 | i, kairo.android.input.Touch.of(16).withPadding(29, 29, 0, 0));

                Adventurer2 adventurer = this.game.adventurers[cid];

                Job job = this.game.jobs[adventurer.jobId];

                drawIconBox(g, 29, y - 2);
                drawPortrait(g, 29, y - 1, job.getSpriteId(adventurer));

                if (i == this.cursor2) {

                    this.game.commonPack.sprites[21].draw(g, 21.0F, y + 8,
                            this.game.commonPack.images);
                }

                if (this.mode2 == 0) {

                    g.setColor(colorBrown);

                    g.drawString(kairo.android.util.TextUtil.convert(adventurer.getName()), 48.0F, y);

                    if (adventurer.getLevel() == 10) {

                        g.drawImage(this.game.commonPack.images[129], 130.0F, y + 2);

                    } else {

                        this.game.drawNumber(g, 11, adventurer.getLevel(), 145, y, 0, 4);
                    }

                    if (this.game.canAfford(adventurer.fee)) {

                        this.game.drawMoney(g, 212, y + 1, (long) adventurer.fee,
                                15);

                    } else {

                        this.game.drawMoney(g, 212, y + 1, (long) adventurer.fee,
                                19);
                    }

                } else if (this.mode2 == 1) {

                    for (int j = 0; j < Adventurer2.statNames.length; j++) {

                        this.game.drawNumber(g, 15, adventurer.stats[j], j * 36
                                + 80, y + 1 + 1, 0, 4);
                    }

                    this.game.drawNumber(g, 12, adventurer.score, 211, y + 1, 0, 4);
                }

            }

            GameState.drawScrollBar(g, 221, 85, 111, this.items.size() - 1, 5);

            g.setColor(colorBrown);
            g.drawAlignedString("\u5192\u967a\u8005\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044", 120.0F, 200.0F, 2);

        } else if (this.mode == 28) {

            this.game.drawTitleWindow(g, 222, 170, "\u30af\u30a8\u30b9\u30c8\u958b\u59cb");

            this.game.drawPanel(g, 15, 139, 224, 202);

            Entry quest = this.currentQuest;

            g.drawImageRegion(this.game.commonPack.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
            g.drawImageRegion(this.game.commonPack.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
            g.drawImageRegion(this.game.commonPack.images[39], 189.0F, 66.0F, 1, 0, 20, 82);

            g.setColor(Graphics.rgb(148, 148, 148));

            g.drawRect(30.0F, 66.0F, 179.0F, 81.0F);

            g.clipRect(30.0F, 66.0F, 180.0F, 82.0F);

            // Spread of the party depends on member count: 3 members span x 80 to 160, 10 members
            // span 50 to 190.
            int prevX = Rng.interpolate(this.player.members.size(), 3, 10, 80, 50, true);
            int nextX = Rng.interpolate(this.player.members.size(), 3, 10, 160, 190, true);

            for (int i = 0; i < this.player.members.size(); i++) {

                int cid = ((Integer) this.player.members.elementAt(i)).intValue();

                Adventurer2 adventurer = this.game.adventurers[cid];

                // Members are spaced evenly by index between prevX and nextX.
                int x = Rng.interpolate(i, 0, this.player.members.size() - 1,
                        prevX, nextX, true);

                int offsetX = 0;

                int pose = 0;

                // Default facing cycles every 4 ticks; the mode2 == 1 branch below may override it
                // and the pose.
                int directionType = this.tick % 16 / 4;

                if (this.mode2 == 0) {

                } else if (this.mode2 == 1) {

                    // Frame is counted from gaugeOffsets[0] (2). Pose 4 facing 0 is held for local
                    // frames 0 to 5, 10 to 15 and 20 to 33. The remaining frames before 38 keep
                    // the default pose and facing.
                    if (this.frame >= gaugeOffsets[0]) {

                        if (this.frame < gaugeOffsets[1]) {

                            int frame = this.frame - gaugeOffsets[0];

                            if (frame < gaugeSizes[0]) {

                                directionType = 0;

                                pose = 4;

                            } else if (frame >= gaugeSizes[1]) {

                                if (frame < gaugeSizes[2]) {

                                    directionType = 0;

                                    pose = 4;

                                } else if (frame >= gaugeSizes[3]) {

                                    if (frame < gaugeSizes[4]) {

                                        directionType = 0;

                                        pose = 4;
                                    }
                                }
                            }

                        } else if (this.frame >= gaugeOffsets[2]) {

                            offsetX = Rng.interpolate(this.frame, gaugeOffsets[2], gaugeOffsets[3],
                                            0, -180, true);
                        }
                    }
                }

                // The shadow sprite is drawn before the figure and shares its x offset, so it
                // moves with it.
                GameState.drawSprite(g, x + offsetX, 134, this.game.commonPack.sprites[25],
                        this.game.commonPack.images[3], 0);

                Town.setPose(pose, adventurer.getJob().getSpriteId(adventurer), directionType, 2,
                        this.tick);
                Town.drawPose(g, x + offsetX, 134,
                        adventurer.spriteIds[0], directionType);

            }

            g.resetClip();

            if (this.mode2 == 0) {

                // The icon and text are centred as one block about x 120. The text is 20 px
                // narrower than the block, and the icon sits 5 px left of the block's left edge.
                int width = metrics.stringWidth(Town.optionNames[this.subMode])
                        + 20;

                int iconX = 120 - width / 2;

                drawIconBox(g, iconX - 5, 161);
                g.drawImageRegion(this.game.commonPack.images[126], iconX - 5, 161.0F, 0, 0, 16, 16);

                int textX = width / 2 + 120;

                g.setColor(colorBrown);
                g.drawAlignedString(Town.optionNames[this.subMode], textX, 164.0F, 4);

                // cursor2 picks which of the two labels is highlighted; any other value draws
                // neither label.
                if (this.cursor2 == 0) {

                    drawFramedLabel(g, "\u958b\u59cb\u3059\u308b", 80, 187, true, true);
                    drawFramedLabel(g, "\u8003\u3048\u76f4\u3059", 160, 187, false, false);

                } else if (this.cursor2 == 1) {

                    drawFramedLabel(g, "\u958b\u59cb\u3059\u308b", 80, 187, false, false);
                    drawFramedLabel(g, "\u8003\u3048\u76f4\u3059", 160, 187, true, true);
                }

                for (int i = 0; i < 2; i++) {

                    // With hitBoxes the buttons become i = 0: (31, 167, 98, 56) and i = 1: (121,
                    // 167, 98, 56).
                    SpriteDrawer.addButton(g, 3, 51 + i * 90 + hitBoxes[i][0], 187
                                    + hitBoxes[i][1], 58 + hitBoxes[i][2], 16 + hitBoxes[i][3],
                            0x00020000 | i);
                }

            } else if (this.mode2 == 1) {

                g.setColor(colorBrown);

                g.drawAlignedString(quest.getName(), 120.0F, 165.0F, 2);

                g.drawAlignedString("\u306b\u51fa\u767a\u3057\u307e\u3059\uff01", 120.0F, 185.0F, 2);

                SpriteDrawer.addScreenTouch(kairo.android.input.Touch.of(2));

            }

        } else if (this.mode == 29) {

            Hero hero = this.dataSource;

            GameState gameState = GameState.getInstance();

            Entry quest = hero.getQuest();

            GameState.drawFrame(g, 17, 40, 219, 60);

            g.setColor(colorBrown);

            // Types other than 0 and 1 leave the name and value empty but still show the cost.
            if (quest.type == 0) {

                g.drawAlignedString(quest.getName(), 120.0F, 56.0F, 2);

            } else if (quest.type == 1) {

                g.drawAlignedString(quest.getName(), 120.0F, 56.0F, 2);
            }

            GameState.drawFrame(g, 17, 150, 219, 200);

            if (quest.type == 0) {

                GameState
                        .drawSprite(g, 44, 184, gameState.commonPack.sprites[27], gameState.commonPack.images[6], 2);

                gameState.drawNumber(g, 11, hero.points, 66, 172, 0, 4);

            } else if (quest.type == 1) {

                g.drawImage(gameState.commonPack.images[38], 37.0F, 174.0F);

                // The level is stored zero-based and shown one-based.
                gameState.drawNumber(g, 11, quest.level + 1, 66, 172, 0, 4);
            }

            g.setColor(colorBlue);

            g.drawString("\u8cbb\u7528", 136.0F, 172.0F);

            gameState.drawMoney(g, 208, 173, (long) quest.cost, 15);

            this.drawCenteredLabel(g, "\u4e86\u89e3", 190);

        } else if (this.mode == 30) {

            this.game.drawTitleWindow(g, 222, 170, "\u52dd\u5229\uff01");

            this.game.drawPanel(g, 15, 139, 224, 202);

            Entry quest = this.currentQuest;

            g.drawImageRegion(this.game.commonPack.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
            g.drawImageRegion(this.game.commonPack.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
            g.drawImageRegion(this.game.commonPack.images[39], 189.0F, 66.0F, 1, 0, 20, 82);

            g.setColor(Graphics.rgb(148, 148, 148));

            g.drawRect(30.0F, 66.0F, 179.0F, 81.0F);

            {
                // Here subMode is a count, not an option index.
                int count = this.subMode;

                String text = "" + count;

                int textWidth = g.getFont().stringWidth(text);

                // Converts the font width of the digits (6 px each) to the number sprite's 8 px
                // per digit. For example 123 gives 18 / 6 * 8 = 24, a box 46 wide starting at x
                // 97, with digits at 119.
                int digitsWidth = (textWidth / 6) * 8;

                int boxWidth = digitsWidth + 22;

                GameState
                        .drawSprite(
                                g,
                                120 - boxWidth / 2,
                                74,
                                this.game.commonPack.sprites[60],
                                this.game.commonPack.images[50],
                                0);

                {
                    this.game.drawNumber(g, 12, count, 120 - boxWidth / 2
                            + 17 + 5, 73, 0, 1);
                }
            }

            int prevX = Rng.interpolate(this.player.members.size(), 3, 10, 80, 50, true);
            int nextX = Rng.interpolate(this.player.members.size(), 3, 10, 160, 190, true);

            for (int i = 0; i < this.player.members.size(); i++) {

                int cid = ((Integer) this.player.members.elementAt(i)).intValue();

                Adventurer2 adventurer = this.game.adventurers[cid];

                int x = Rng.interpolate(i, 0, this.player.members.size() - 1, prevX,
                        nextX, true);

                GameState.drawSprite(g, x, 134, this.game.commonPack.sprites[25], this.game.commonPack.images[3],
                        0);

                // 26-tick cycle: stand for 10 ticks, then jump during ticks 10 to 25 using
                // Rng.bounce with height 8 over 16 steps.
                int s = this.tick % 26;

                int offsetY = 0;

                int directionType = 0;

                if (s < 10) {

                    directionType = 0;

                } else {

                    directionType = 6;

                    offsetY = -(int) Rng.bounce(8.0F, 16, s - 10);
                }

                Town.setPose(directionType, adventurer.getJob().getSpriteId(adventurer), 0, 2, this.tick);
                Town.drawPose(g, x, offsetY + 134,
                        adventurer.getCharacter().spriteId, 0);
            }

            // The clip height grows from 0 at frame 5 to 48 at frame 40, revealing the text from
            // the top down.
            g.clipRect(0.0F, 158.0F, 240.0F, Rng.interpolate(this.frame, 5, 40, 0, 48, true));

            if (this.mode2 == 0) {

                g.setColor(colorBrown);

                g.drawAlignedString(quest.getTitle(true), 120.0F, 164.0F, 2);

                g.drawAlignedString("\u3092\u30af\u30ea\u30a2\u3057\u307e\u3057\u305f!!", 120.0F, 188.0F, 2);

            } else {

                g.setColor(colorBrown);

                g.drawAlignedString("\u30af\u30a8\u30b9\u30c8\u30af\u30ea\u30a2\u306b\u3088\u308a", 120.0F, 158.0F, 2);

                g.drawAlignedString("\u8857\u306e\u4eba\u6c17\u304c", 120.0F, 176.0F, 2);

                int popularity = quest.popularity;

                int numberWidth = metrics.stringWidth("" + popularity);

                // The same 6-px font to sprite conversion as above, at 10 px per digit. The suffix
                // starts 2 px after the digits, and the whole line is centred on 120.
                int digitsWidth = (numberWidth / 6) * 10;

                int suffixWidth = 2 + metrics.stringWidth("\u4e0a\u6607\u3057\u307e\u3057\u305f!");
                int totalWidth = digitsWidth + suffixWidth;

                this.game.drawNumber(g, 16, popularity, 120 - totalWidth / 2, 194, 0, 1);

                g.drawAlignedString("\u4e0a\u6607\u3057\u307e\u3057\u305f!",
                        120 - totalWidth / 2 + (numberWidth / 6) * 10 + 2, 194.0F, 1);
            }

            g.resetClip();

            // The blink icon appears only once the reveal has finished.
            if (this.frame >= 40) {

                this.drawBlinkIcon(g);
            }

            SpriteDrawer.addScreenTouch(kairo.android.input.Touch.of(2));

        } else if (this.mode == 31) {

            this.game.drawTitleWindow(g, 220, 168, "\u6210\u679c");

            this.game.drawPanel(g, 17, 74, 219, 184);

            Entry quest = this.currentQuest;

            g.setColor(colorBrown);

            g.drawString("\u540d\u524d", 30.0F, 69.0F);

            g.drawString("\u5012\u3057\u305f\u6570", 127.0F, 69.0F);

            g.drawString("\uff80\uff9e\uff73\uff9d", 185.0F, 69.0F);

            for (int i = this.scrollOffset; i < this.items.size(); i++) {

                int row = i - this.scrollOffset;

                if (row >= 5) {
                    break;
                }

                int cid = ((Integer) this.items.elementAt(i)).intValue();

                Adventurer2 adventurer = this.game.adventurers[cid];

                int y = row * 19 + 97;

                g.setColor(Graphics.rgb(196, 236, 169));

                g.fillRect(29.0F, y - 2, 16.0F, 16.0F);

                g.setColor(Graphics.rgb(204, 204, 204));
                g.drawRect(29.0F, y - 2, 15.0F, 15.0F);

                // A 15 px square clip around the row's face box. The pose is drawn 23 px below the
                // box top, so only its upper part shows.
                g.clipRect(29.0F, y - 2, 15.0F, 15.0F);

                Town.setPose(0, adventurer.getJob().getSpriteId(adventurer), 0, 1, 0);

                Town.drawCurrentPose(g, 37, y + 20 + 1);
                g.resetClip();

                if (i == this.cursor2) {

                    this.game.commonPack.sprites[21].draw(g, 21.0F, y + 8,
                            this.game.commonPack.images);
                }

                g.setColor(colorBrown);
                g.drawString(adventurer.getName(), 48.0F, y);

                // These read defeatCount and downCount under the kill and down column headers
                // drawn above.
                this.game.drawKillCount(g, 162, y + 1, adventurer.defeatCount);

                this.game.drawDownCount(g, 210, y + 1, adventurer.downCount);

            }

            GameState.drawScrollBar(g, 221, 85, 110, this.items.size() - 1, 5);

            // The title text is drawn one of two ways depending on text size; the smaller path
            // sets font size 10 before drawing.
            if (kairo.android.util.TextUtil.isNormalSize()) {

                this.drawCenteredTitle(g, this.formatText("<0>\u3092\u30af\u30ea\u30a2!",
                        quest.getTitle(true)), 197, false, false);

            } else {

                g.setColor(colorBrown);
                this.applyFontSize(g, 10);

                g.drawAlignedString(this.formatText("<0>\u3092\u30af\u30ea\u30a2!", quest.getTitle(true)),
                        120.0F, 200.0F, 2);

                this.drawTitleBar(g);
            }

            // In modes 31 and 32, subMode and changedValue hold adventurer indices for the two
            // faces beside the title. Both must be valid indices into adventurers.
            Adventurer2 adventurer = this.game.adventurers[this.subMode];
            Adventurer2 adventurer2 = this.game.adventurers[this.changedValue];

            g.clipRect(13.0F, 197.0F, 15.0F, 15.0F);

            Town.setPose(0, adventurer.getJob().getSpriteId(adventurer), 0, 1, 0);
            Town.drawCurrentPose(g, 21, 220);

            g.resetClip();

            g.clipRect(210.0F, 197.0F, 15.0F, 15.0F);

            Town.setPose(0, adventurer2.getJob().getSpriteId(adventurer2), 0, 2, 0);
            Town.drawCurrentPose(g, 218, 220);

            g.resetClip();

            SpriteDrawer.addScreenTouch(kairo.android.input.Touch.of(2));

        } else if (this.mode == 32) {

            this.game.drawTitleWindow(g, 220, 168, "\u6210\u679c");

            this.game.drawPanel(g, 17, 74, 219, 184);

            Hero hero = this.dataSource;

            Entry quest = this.currentQuest;

            g.setColor(colorBrown);

            g.drawString(quest.getTitle(true), 34.0F, 69.0F);

            GameState.drawSprite(g, 186, 81,
                    this.game.commonPack.sprites[27], this.game.commonPack.images[6], 2);

            this.game.drawNumber(g, 11, hero.points, 208, 69, 0, 4);

            for (int i = this.scrollOffset; i < this.items.size(); i++) {

                int row = i - this.scrollOffset;

                if (row >= 5) {
                    break;
                }

                // Each entry is {kind, id}. Kinds 0 to 3 select the item, character, accessory2
                // and accessory lists; any other kind leaves the row blank but still uses a row
                // slot.
                int[] data = (int[]) this.items.elementAt(i);

                int kind = data[0];
                int id = data[1];

                int y = row * 19 + 97;

                if (kind == 0) {

                    Item offhandItem = this.game.itemList[id];

                    drawIcon(g, 30, y - 3, 1,
                            offhandItem.iconId);
                    g.setColor(colorBrown);
                    g.drawString(offhandItem.name, 50.0F, y);
                    this.game.drawMoney(g, 210, y + 1, (long) offhandItem.price, 15);

                } else if (kind == 1) {

                    Character clo = this.game.characterList[id];

                    drawIcon(g, 30, y - 3, 2,
                            clo.iconId);
                    g.setColor(colorBrown);
                    g.drawString(clo.name, 50.0F, y);
                    this.game.drawMoney(g, 210, y + 1, (long) clo.price, 15);

                } else if (kind == 2) {

                    Accessory2 accessory2 = this.game.accessory2List[id];

                    drawIcon(g, 30, y - 3, 3,
                            accessory2.iconId);
                    g.setColor(colorBrown);
                    g.drawString(accessory2.name, 50.0F, y);
                    this.game.drawMoney(g, 210, y + 1, (long) accessory2.price, 15);

                } else if (kind == 3) {

                    Accessory acc = this.game.accessoryList[id];

                    drawIcon(g, 30, y - 3, 4,
                            acc.iconId);
                    g.setColor(colorBrown);
                    g.drawString(acc.name, 50.0F, y);
                    this.game.drawMoney(g, 210, y + 1, (long) acc.price, 15);
                }
            }

            GameState.drawScrollBar(g, 221, 85, 110, this.items.size() - 1, 5);

            this.drawCenteredTitle(g, "\u304a\u5b9d\u3092\uff79\uff9e\uff6f\uff84\u3057\u307e\u3057\u305f!", 197, false, false);

            Adventurer2 adventurer = this.game.adventurers[this.subMode];
            Adventurer2 adventurer2 = this.game.adventurers[this.changedValue];

            g.clipRect(34.0F, 197.0F, 15.0F, 15.0F);

            Town.setPose(0, adventurer.getJob().getSpriteId(adventurer), 0, 1, 0);

            Town.drawCurrentPose(g, 42, 220);
            g.resetClip();

            g.clipRect(188.0F, 197.0F, 15.0F, 15.0F);

            Town.setPose(0, adventurer2.getJob().getSpriteId(adventurer2), 0, 2, 0);

            Town.drawCurrentPose(g, 196, 220);
            g.resetClip();

            SpriteDrawer.addScreenTouch(kairo.android.input.Touch.of(2));

        } else {

            this.drawPage(g);
        }

    }

}
