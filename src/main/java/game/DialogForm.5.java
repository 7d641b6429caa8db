package game;

import core.GameState;
import data.Accessory;
import data.Adventurer;
import data.Armor;
import data.Facility;
import data.FacilityRenderer;
import data.Job;
import data.Monster;
import data.Quest;
import data.Weapon;

import touch.TouchArea;
import world.Battler;
import world.Building;
import world.MathUtil;
import world.Party;
import world.Town;
import java.util.Vector;

import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.MessageView;
import kairo.android.util.Env;
import kairo.android.util.Strings;

public final class DialogForm extends BaseForm {
    public static int menuY;
    public static int bestValue;
    protected static final String[] OPTION_LABELS = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
    protected static final int[] OPTION_KEYS = {393216, 458752, 524288, 589824, 720896};
    protected static final boolean[] OPTION_ENABLED = {true, true, false, false, false, false};
    protected static final int[] OPTION_VALUE_COUNTS = {2, 2, 6, 6, 2};
    protected static final String[] OPTION_TITLES = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
    protected static final String[][] OPTION_VALUE_LABELS = {{"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
            {"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u81ea\u52d5", "\u56fa\u5b9a"}};
    protected static final int[] OPTION_STEPS = {2, 2, 6, 6, 2};
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int COLOR_DARK = Graphics.rgb(68, 58, 21);
    public static final int colorRed = Graphics.rgb(255, 14, 1);
    public static final int colorBlue = Graphics.rgb(0, 100, 255);
    public static final int colorHighlight = Graphics.rgb(255, 153, 55);
    public static final int colorGray = Graphics.rgb(156, 155, 155);
    public static final int[] ANIM_STEPS = {6, 10, 16, 20, 34, 38};
    /**
     * Later phases are offsets from the end of the ANIM_STEPS sequence. With the last step at 38
     * this gives {2, 40, 50, 90, 96}. Changing ANIM_STEPS moves every phase after the first.
     */
    public static final int[] PHASE_STARTS = {2, DialogForm.ANIM_STEPS[DialogForm.ANIM_STEPS.length - 1] + 2,
            DialogForm.ANIM_STEPS[DialogForm.ANIM_STEPS.length - 1] + 2 + 10,
            DialogForm.ANIM_STEPS[DialogForm.ANIM_STEPS.length - 1] + 2 + 10 + 40,
            DialogForm.ANIM_STEPS[DialogForm.ANIM_STEPS.length - 1] + 2 + 10 + 40 + 6};
    /**
     * These are the first three entries of PHASE_STARTS, {2, 40, 50}, used as upper bounds for the
     * cheer animation.
     */
    public static final int[] PHASE_LIMITS = {2, DialogForm.ANIM_STEPS[DialogForm.ANIM_STEPS.length - 1] + 2,
            DialogForm.ANIM_STEPS[DialogForm.ANIM_STEPS.length - 1] + 2 + 10};
    private static final String[] TOWN_STAT_LABELS = {"\u5192\u967a\u8005\u6570", "\u4f4f\u5c45\u6570", "\u65bd\u8a2d\u6570",
            "\uff78\uff74\uff7d\uff84\uff78\uff98\uff71", "\uff72\uff8d\uff9e\uff9d\uff84\u958b\u50ac"};
    private static final String[] statSuffixes = {"\u4eba", "", "", "", "\u56de"};
    /**
     * Offsets and extra size added to each button's base rectangle, so the touch area reaches 20
     * pixels past the drawn button on every side.
     */
    public static final int[][] hitBoxes = {{-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40},
            {-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40}};
    public static int messageDuration = 3000;
    public static final int[] cellSizes = {75, 75, 45, 45, 65, 45, 65, 9999};
    public int count;
    public Vector items;
    public Party dataSource;
    public Accessory accessory;
    public int conditionIndex;
    private Town town;
    private int scrollOffset;
    private MessageView itemView;
    private int cursor;
    private String keyName;
    private int lastIndex;
    public long startTime;
    public int tick;
    public int amount;
    public int cost;
    public int phase;
    public String[] textLines;
    public int page;
    public int selection;
    public Adventurer adventurer;
    public Building building;
    public Job job;
    public Quest quest;
    public int result;
    public int timer;
    public String caption;
    public boolean active;
    public int choice = -1;
    public int buttonMode = 0;
    public int mode;
    public int selectedRow;
    private int baseX;
    private int baseY;

    /**
     * Draws the dialog body for the current mode: 33 quest continuation, 34 town info, 40 and 35
     * adventurer lists, 36 income and expenses. Any other mode falls through to drawScreen. Every
     * branch returns after drawing, so only one layout is ever painted per call.
     */
    private void drawPage(Graphics canvas) {
        Font font = canvas.getFont();
        if (mode == 33) {
            // Quest continuation check
            this.provider.drawWindow(canvas, 220, 168, "\u30af\u30a8\u30b9\u30c8\u7d99\u7d9a\u78ba\u8a8d");
            this.provider.drawPanel(canvas, 17, 74, 219, 184);
            Party party = this.dataSource;
            Quest quest = this.quest;
            int cost = this.cost;
            canvas.setColor(colorBrown);
            if (Env.isDefaultFont()) {
                canvas.drawAligned(quest.getName(), 22.0F, 69.0F, 1);
            } else {
                applyFontSize(canvas, 9);
                canvas.drawAligned(quest.getName(), 22.0F, 71.0F, 1);
                restoreFontSize(canvas);
            }
            canvas.setColor(colorBlue);
            if (Env.isDefaultFont()) {
                canvas.drawString("\u8cbb\u7528", 139.0F, 69.0F);
            } else {
                applyFontSize(canvas, 11);
                canvas.drawString("\u8cbb\u7528", 139.0F, 69.0F);
                restoreFontSize(canvas);
            }
            if (this.provider.canAfford(cost)) {
                this.provider.drawMoney(canvas, 215, 70, (long) cost, 15);
            } else {
                this.provider.drawMoney(canvas, 215, 70, (long) cost, 19);
            }
            // The frame is also used later by the monster sprites. They get the value from the
            // last member drawn, or 0 when the party has no members.
            int frame = 0;
            // At most three members are drawn, at x = 49, 69 and 89. The loop stops early for a
            // smaller party.
            for (int slot = 0; slot < 3; slot++) {
                int x = slot * 20 + 49;
                if (slot >= town.memberIds.size()) {
                    break;
                }
                int memberId = (Integer) town.memberIds.elementAt(slot);
                // Walk cycle of four frames, each held for 4 ticks: ticks 0-3 give frame 0, ticks
                // 12-15 give frame 3.
                frame = this.tick % 16 / 4;
                Adventurer member = this.provider.adventurers[memberId];
                int index = 0;
                Battler battler;
                // Linear search for the battler belonging to this member. The result stays null
                // when the member is not in a battle, and later steps must allow for that.
                while (true) {
                    if (index >= this.provider.battlers.size()) {
                        battler = null;
                        break;
                    }
                    battler = (Battler) this.provider.battlers.elementAt(index);
                    if (battler.getMember().id == member.id) {
                        break;
                    }
                    index++;
                }
                int pose;
                // Only page 1 with choice 0 animates. Every other page/choice combination shows
                // the idle pose 0.
                if (page != 0) {
                    if (page == 1 && choice == 0) {
                        if (this.tick >= PHASE_LIMITS[0]) {
                            if (this.tick < PHASE_LIMITS[1]) {
                                // Elapsed ticks since phase 0 (tick - 2). Pose 4 with a still
                                // frame is shown for elapsed 0-5, 10-15 and 20-33, and pose 0 in
                                // the gaps, so the member jumps three times before tick 40.
                                int elapsed = this.tick - PHASE_STARTS[0];
                                if (elapsed < DialogForm.ANIM_STEPS[0]) {
                                    pose = 4;
                                    frame = 0;
                                } else if (elapsed >= DialogForm.ANIM_STEPS[1]) {
                                    if (elapsed < DialogForm.ANIM_STEPS[2]) {
                                        pose = 4;
                                        frame = 0;
                                    } else if (elapsed >= DialogForm.ANIM_STEPS[3]) {
                                        if (elapsed < DialogForm.ANIM_STEPS[4]) {
                                            pose = 4;
                                            frame = 0;
                                        } else {
                                            pose = 0;
                                        }
                                    } else {
                                        pose = 0;
                                    }
                                } else {
                                    pose = 0;
                                }
                            } else if (this.tick < PHASE_LIMITS[2]) {
                                pose = 0;
                            } else {
                                pose = 0;
                            }
                        } else {
                            pose = 0;
                        }
                    } else if (page == 1 && choice == 1) {
                        pose = 0;
                        frame = 0;
                    } else {
                        pose = 0;
                    }
                } else {
                    pose = 0;
                }
                // Battler state 7 overrides whatever pose the animation chose.
                if (battler != null && battler.state == 7) {
                    pose = 7;
                    frame = 0;
                }
                Town.prepareCharacter(pose, member.getJob().getSpriteId(), frame, 1, this.tick);
                Town.drawCharacter(canvas, x, 145, member.getWeapon().spriteId, frame);
                // Blink a warning icon while the member's HP is at or below 30%
                if (battler != null && this.tick % 12 / 6 == 0 && battler.params[3] * 100 / battler.getMaxHp() <= 30) {
                    GameState.drawSprite(canvas, x + Battler.HP_ICON_OFFSET[0][0], Battler.HP_ICON_OFFSET[0][1] + 145,
                            this.provider.assets.sprites[39], this.provider.assets.images[22], 0);
                }
            }
            // Down counts are summed over every member id, not just the three drawn above.
            int downCount = 0;
            for (int slot = 0; slot < town.memberIds.size(); slot++) {
                int memberId = (Integer) town.memberIds.elementAt(slot);
                downCount += this.provider.adventurers[memberId].downCount;
            }
            // Width of the count digits scaled by 8/6, plus 60 for the label. The pair is centred
            // on x = 69. A 12-pixel count gives 76, putting the label at 31 and the count at 107.
            int labelWidth = font.stringWidth("" + downCount) * 8 / 6 + 52 + 8;
            canvas.setColor(colorBrown);
            canvas.drawString("\uff80\uff9e\uff73\uff9d\u56de\u6570", 69 - labelWidth / 2, 157.0F);
            this.provider.drawCount(canvas, labelWidth / 2 + 69, 158, downCount);
            if (page == 1) {
                if (choice == 0) {
                    this.provider.drawBalloon(canvas, "\u304c\u3093\u3070\u308b\u305e!", 69, 96);
                } else if (choice == 1) {
                    this.provider.drawBalloon(canvas, "\u6b8b\u5ff5\u2026", 69, 96);
                }
            }
            // Kind 0 shows the first linked facility and a count. Kind 1 shows the remaining
            // monsters. Other kinds draw neither.
            if (quest.kind == 0) {
                // The facility image is clipped to the panel so large artwork cannot spill over
                // the frame.
                if (quest.facilityIds.length > 0) {
                    Facility facility = this.provider.facilities[quest.facilityIds[0]];
                    canvas.setClip(17.0F, 85.0F, 202.0F, 110.0F);
                    FacilityRenderer.draw(canvas, 130, 121, facility.imageId, 0);
                    canvas.resetClip();
                }
                GameState.drawSprite(canvas, 129, 154, this.provider.assets.sprites[75], this.provider.assets.images[84], 0);
                // With no party the count falls back to the fixed value 70.
                int partyCount = party != null ? Building.countFor(party.base.rank) : 70;
                this.provider.drawNumber(canvas, 10, partyCount, 178, 155, 0, 4);
                GameState.drawSprite(canvas, 180, 157, this.provider.assets.sprites[76], this.provider.assets.images[85], 0);
            } else if (quest.kind == 1) {
                GameState.drawSprite(canvas, 130, 154, this.provider.assets.sprites[75], this.provider.assets.images[84], 1);
                int remaining;
                if (party != null) {
                    if (party.battle != null) {
                        // Monsters still to face: the quest total minus those in the current
                        // battle that are not yet defeated. For 5 monsters with total 3 and
                        // defeated 1, this gives 5 - 2 = 3.
                        remaining = quest.getMonsterCount() - (party.battle.total - party.battle.defeated);
                    } else {
                        remaining = quest.getMonsterCount();
                    }
                } else {
                    remaining = GameState.limit(3, quest.getMonsterCount());
                }
                this.provider.drawNumber(canvas, 10, remaining, 187, 155, 0, 4);
                GameState.drawSprite(canvas, 189, 158, this.provider.assets.sprites[76], this.provider.assets.images[85], 1);
                int monsterX = 69;
                // Slots are drawn from 2 down to 0, so the boss in slot 0 is painted last and
                // overlaps the others. A slot is shown only while slot < remaining, so with one
                // remaining only the boss appears.
                for (int slot = 2; slot >= 0; slot--) {
                    if (slot < remaining) {
                        Monster monster;
                        if (slot == 0) {
                            monster = this.provider.monsters[quest.bossId];
                        } else if (slot != 1) {
                            if (slot != 2) {
                                monster = null;
                            } else if (quest.monsterIds.length >= 2) {
                                monster = this.provider.monsters[quest.monsterIds[1]];
                            } else {
                                monster = this.provider.monsters[quest.monsterIds[0]];
                            }
                        } else {
                            monster = this.provider.monsters[quest.monsterIds[0]];
                        }
                        if (slot == 0) {
                            monsterX = 165;
                        } else if (slot == 1) {
                            // Side monsters sit size*3 + 15 pixels from the boss at x = 165. A
                            // boss of size 2 puts them at 144 and 186.
                            monsterX = 165 - (this.provider.monsters[quest.bossId].size * 3 + 15);
                        } else if (slot == 2) {
                            monsterX = this.provider.monsters[quest.bossId].size * 3 + 15 + 165;
                        }
                        GameState.drawSprite(canvas, monsterX, 146, this.provider.assets.sprites[25],
                                this.provider.assets.images[3], monster.iconId);
                        Town.monsterSprite.sizeClass = monster.size;
                        // Each size class owns a block of 30 frames, offset by the variant. Size
                        // 1, variant 4 gives frame 34.
                        Town.monsterSprite.frameIndex = Town.monsterSprite.sizeClass * 30 + monster.variant;
                        Town.prepareSprite(Town.monsterSprite.frameIndex, frame, 2, this.tick);
                        Town.drawMonster(canvas, monsterX, 145);
                    }
                }
            }
            // The icon and the condition name are centred together on x = 120. The icon is drawn 5
            // pixels left of the block and the name is right-aligned at its right edge.
            int conditionWidth = font.stringWidth(Town.CONDITION_NAMES[conditionIndex]) + 20;
            int left = 120 - conditionWidth / 2;
            drawIconBackground(canvas, left - 5, 173);
            canvas.drawRegion(this.provider.assets.images[126], left - 5, 173.0F, 0, 0, 16, 16);
            int right = conditionWidth / 2 + 120;
            canvas.setColor(colorBrown);
            canvas.drawAligned(Town.CONDITION_NAMES[conditionIndex], right, 176.0F, 4);
            // Only selectedRow 1 highlights the second button. Any other value, including
            // out-of-range ones, highlights the first.
            boolean continueSelected = true;
            boolean continueFocused = true;
            if (selectedRow == 1) {
                continueSelected = false;
                continueFocused = false;
            }
            drawFramedLabel(canvas, "\u7d99\u7d9a\u3059\u308b", 80, 197, continueSelected, continueFocused);
            drawFramedLabel(canvas, "\u4e2d\u6b62\u3059\u308b", 160, 197, !continueSelected, !continueFocused);
            for (int button = 0; button < 2; button++) {
                // Button bases are x = 51 and 141. With hitBoxes this gives touch rectangles
                // starting at x 31 and 121, y 175, 98 by 56. Each area is tagged with 0x20000 or'd
                // with the button index.
                TouchArea.register(canvas, 3, hitBoxes[button][0] + (button * 90 + 51), hitBoxes[button][1] + 195,
                        hitBoxes[button][2] + 58, hitBoxes[button][3] + 16, 0x20000 | button);
            }
            return;
        }
        if (mode == 34) {
            // Town information
            this.provider.drawWindow(canvas, 220, 168, "\u8857\u60c5\u5831");
            this.provider.drawPanel(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString(this.provider.calendar.texts[0], 30.0F, 69.0F);
            GameState.drawTownLevel(canvas, town.level);
            int townSize = town.size;
            int questsCleared = town.questsCleared;
            int eventCount = town.eventCount;
            int adventurerCount = 0;
            for (int index = 0; index < this.provider.adventurers.length; index++) {
                // Counts adventurers whose active flag is exactly 1. Any other value is not
                // counted.
                adventurerCount = this.provider.adventurers[index].active == 1 ? adventurerCount + 1 : adventurerCount;
            }
            int residentCount = 0;
            for (int index = 0; index < this.provider.adventurers.length; index++) {
                residentCount = this.provider.adventurers[index].flags[2] == 1 ? residentCount + 1 : residentCount;
            }
            int facilityCount = 0;
            for (int index = 0; index < town.buildings.size(); index++) {
                Facility facility = ((Building) town.buildings.elementAt(index)).getFacility();
                // Only buildings whose facility type is 3 or 9 are counted.
                facilityCount = facility.type != 3 && facility.type != 9 ? facilityCount : facilityCount + 1;
            }
            for (int row = 0; row < TOWN_STAT_LABELS.length; row++) {
                int y = row * 20 + 95;
                canvas.setColor(colorBlue);
                if (Env.isDefaultFont()) {
                    canvas.drawString(TOWN_STAT_LABELS[row], 27.0F, y);
                } else {
                    // Non-default fonts draw each label at its own size. Rows 0 and 3 are smaller,
                    // and row 3 is shifted 2 pixels down to stay aligned.
                    int offsetY = 1;
                    int fontSize = 10;
                    if (row == 0) {
                        fontSize = 9;
                    } else if (row == 3) {
                        fontSize = 8;
                        offsetY = 2;
                    }
                    applyFontSize(canvas, fontSize);
                    canvas.drawString(TOWN_STAT_LABELS[row], 27.0F, offsetY + y);
                    restoreFontSize(canvas);
                }
                int value;
                if (row == 0) {
                    value = adventurerCount;
                } else if (row == 1) {
                    value = residentCount;
                } else if (row == 2) {
                    value = facilityCount;
                } else if (row == 3) {
                    value = questsCleared;
                } else if (row == 4) {
                    value = eventCount;
                } else {
                    value = 0;
                }
                // Row 0 shows its unit suffix only with the default font. All other cases draw a
                // plain number one pixel lower.
                if (row == 0) {
                    if (Env.isDefaultFont()) {
                        canvas.setColor(colorBrown);
                        canvas.drawAligned(value + Env.localize(statSuffixes[row]), 109.0F, y, 4);
                    } else {
                        y++;
                        this.provider.drawNumber(canvas, 12, value, 109, y, 0, 4);
                    }
                } else if (row == 1 || row == 2 || row == 3 || row == 4) {
                    y++;
                    this.provider.drawNumber(canvas, 12, value, 109, y, 0, 4);
                }
            }
            int itemCount = 0;
            for (int index = 0; index < this.provider.itemTypes.length; index++) {
                itemCount = this.provider.itemTypes[index].unlocked == 1 ? itemCount + 1 : itemCount;
            }
            int gearCount = 0;
            int specialGearCount = 0;
            for (int index = 0; index < this.provider.gearTypes.length; index++) {
                if (this.provider.gearTypes[index].unlocked == 1) {
                    // Gear in category 2 is tallied separately and shown on the second icon row.
                    // All other unlocked gear goes to the third row.
                    if (this.provider.gearTypes[index].category == 2) {
                        specialGearCount++;
                    } else {
                        gearCount++;
                    }
                }
            }
            int skillCount = 0;
            for (int index = 0; index < this.provider.skillTypes.length; index++) {
                skillCount = this.provider.skillTypes[index].unlocked == 1 ? skillCount + 1 : skillCount;
            }
            for (int category = 0; category < 4; category++) {
                int y = category * 20 + 91;
                if (Env.isDefaultFont()) {
                    GameState.drawSprite(canvas, 122, y, this.provider.assets.sprites[88], this.provider.assets.images[128],
                            Adventurer.CATEGORY_ICONS[category]);
                } else {
                    GameState.drawSprite(canvas, 121, y, this.provider.assets.sprites[88], this.provider.assets.images[128],
                            Adventurer.CATEGORY_ICONS[category]);
                }
                int total = 0;
                if (category == 0) {
                    total = itemCount;
                } else if (category == 1) {
                    total = specialGearCount;
                } else if (category == 2) {
                    total = gearCount;
                } else if (category == 3) {
                    total = skillCount;
                }
                canvas.setColor(colorBrown);
                if (Env.isDefaultFont()) {
                    // Only the default font gets the unit suffix. The scaled-font branch draws the
                    // bare number slightly further right and lower.
                    String text = format("<0>\u7a2e", total);
                    y += 2;
                    canvas.drawAligned(text, 211.0F, y, 4);
                } else {
                    applyFontSize(canvas, 11);
                    String text = format("<0>", total);
                    y += 2;
                    canvas.drawAligned(text, 213.0F, y + 1, 4);
                    restoreFontSize(canvas);
                }
            }
            drawCenteredTitle(canvas, "\u65bd\u8a2d\u306e\u53ce\u652f\u4e00\u89a7", 197, true, true);
        } else {
            if (mode == 40) {
                // Adventurer list, 4 pages
                this.provider.drawWindow(canvas, 220, 168, formatArgs("\u5192\u967a\u8005\u30ea\u30b9\u30c8 <0>/<1>", page + 1 + "\t3"));
                this.provider.drawPanel(canvas, 17, 74, 219, 184);
                drawCursor(canvas, 220, 168);
                if (page == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u540d\u524d", 30.0F, 69.0F);
                    canvas.setColor(colorBrown);
                    canvas.drawAligned("\u88c5\u5099", 172.0F, 69.0F, 2);
                } else if (page == 1) {
                    canvas.drawImage(this.provider.assets.images[38], 54.0F, 70.0F);
                    if (Env.isDefaultFont()) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("\u4f4f\u5c45", 88.0F, 69.0F);
                        canvas.setColor(colorBrown);
                        canvas.drawAligned("\u6e80\u8db3", 140.0F, 69.0F, 2);
                        canvas.drawAligned("\u304c\u3093\u3070\u308a", 187.0F, 69.0F, 2);
                    } else {
                        applyFontSize(canvas, 10);
                        canvas.setColor(colorBrown);
                        canvas.drawString("\u4f4f\u5c45", 88.0F, 71.0F);
                        canvas.setColor(colorBrown);
                        canvas.drawAligned("\u6e80\u8db3", 142.0F, 71.0F, 2);
                        canvas.drawAligned("\u304c\u3093\u3070\u308a", 187.0F, 71.0F, 2);
                        restoreFontSize(canvas);
                    }
                } else if (page == 2) {
                    int startX = 53;
                    if (Env.isFontScalable()) {
                        startX = 48;
                    }
                    for (int stat = 0; stat < Adventurer.STATS.length; stat++) {
                        drawIcon(canvas, stat * 36 + startX, 67, 8, stat);
                    }
                    drawIcon(canvas, 199, 67, 6, 1);
                } else if (page == 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawAligned("\u8ca2\u732e", 109.0F, 69.0F, 2);
                    GameState.drawSprite(canvas, 138, 67, this.provider.assets.sprites[44], this.provider.assets.images[31], 4);
                    canvas.drawAligned("\u6d88\u8cbb", 196.0F, 69.0F, 2);
                }
                // Five rows are visible from scrollOffset, 19 pixels apart starting at y = 97.
                // Rows past the list end are never drawn.
                for (int row = this.scrollOffset; row < items.size(); row++) {
                    int visibleRow = row - this.scrollOffset;
                    if (visibleRow >= 5) {
                        break;
                    }
                    Adventurer member = (Adventurer) items.elementAt(row);
                    Job job = member.getJob();
                    int y = visibleRow * 19 + 97;
                    if (row == selectedRow) {
                        canvas.setColor(colorHighlight);
                        canvas.fillRect(23.0F, y - 3, 191.0F, 18.0F);
                    }
                    // The touch tag carries the absolute list index, not the visible row, so taps
                    // stay correct when scrolled.
                    TouchArea.register(canvas, 11, 3, y - 3, 231, 18, 0x20000 | row);
                    canvas.setColor(Graphics.rgb(196, 236, 169));
                    canvas.fillRect(29.0F, y - 2, 16.0F, 16.0F);
                    canvas.setColor(Graphics.rgb(204, 204, 204));
                    canvas.drawRect(29.0F, y - 2, 15.0F, 15.0F);
                    // Clips the portrait to the 15-pixel frame so the character sprite does not
                    // spill into neighbouring rows.
                    canvas.setClip(29.0F, y - 2, 15.0F, 15.0F);
                    Town.prepareCharacter(0, job.getSpriteFor(member), 0, 1, 0);
                    Town.drawPortrait(canvas, 37, y + 20 + 1);
                    canvas.resetClip();
                    if (member.isNew) {
                        canvas.drawImage(this.provider.assets.images[147], 10.0F, y + 2);
                    }
                    if (row == selectedRow) {
                        this.provider.assets.sprites[21].draw(canvas, 21.0F, y + 8, this.provider.assets.images);
                    }
                    if (page == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString(member.getName(), 48.0F, y);
                    }
                    if (page == 0) {
                        Weapon weapon = member.getWeapon();
                        Armor[] armors = member.getArmors();
                        Accessory accessory = member.getAccessory();
                        // Slot 0 is the weapon, slots 1 and 2 map to armors[0] and armors[1], and
                        // slot 3 is the accessory. An empty armor or accessory slot shows the same
                        // placeholder icon.
                        for (int slot = 0; slot < 4; slot++) {
                            int iconX = slot * 18 + 141;
                            int iconY = y - 3;
                            if (slot == 0) {
                                drawIcon(canvas, iconX, iconY, 2, weapon.category);
                            } else if (slot != 1 && slot != 2) {
                                if (accessory == null) {
                                    drawIcon(canvas, iconX, iconY, 5, 7);
                                } else {
                                    drawIcon(canvas, iconX, iconY, 4, accessory.iconId);
                                }
                            } else {
                                Armor armor = armors[slot - 1];
                                if (armor == null) {
                                    drawIcon(canvas, iconX, iconY, 5, 7);
                                } else {
                                    drawIcon(canvas, iconX, iconY, 3, armor.iconId);
                                }
                            }
                        }
                    } else if (page == 1) {
                        // At level 10 an image replaces the number. The experience gauge below is
                        // also forced full at that level.
                        if (member.getLevel() == 10) {
                            canvas.drawImage(this.provider.assets.images[129], 52.0F, y + 2);
                        } else {
                            this.provider.drawNumber(canvas, 11, member.getLevel(), 67, y, 0, 4);
                        }
                        if (member.flags[2] == 1) {
                            drawIcon(canvas, 91, y - 2, 9, 5);
                        }
                        this.provider.drawNumber(canvas, 12, member.satisfaction, 151, y + 1, 0, 4);
                        this.provider.drawNumber(canvas, 12, member.effort, 193, y + 1, 0, 4);
                    } else if (page == 2) {
                        for (int stat = 0; stat < Adventurer.STATS.length; stat++) {
                            this.provider.drawNumber(canvas, 15, member.stats[stat], stat * 36 + 80, y + 1 + 1, 0, 4);
                        }
                        this.provider.drawNumber(canvas, 12, member.power, 211, y + 1, 0, 4);
                    } else if (page == 3) {
                        this.provider.drawNumber(canvas, 12, member.contribution, 102, y + 1, 0, 4);
                        this.provider.drawNumber(canvas, 20, member.records[1], 154, y + 1, 0, 4);
                        this.provider.drawMoney(canvas, 212, y + 1, (long) member.records[2], 15);
                    }
                }
                // The scroll bar gets the last index and the five-row page size.
                GameState.drawScrollBar(canvas, 221, 85, 111, items.size() - 1, 5);
                canvas.setColor(colorBrown);
                canvas.drawAligned("\u5192\u967a\u8005\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044", 120.0F, 200.0F, 2);
                return;
            }
            if (mode == 35) {
                // Visiting adventurers, 4 pages
                this.provider.drawWindow(canvas, 220, 168, formatArgs("\u5192\u967a\u8005\u30ea\u30b9\u30c8 <0>/<1>", page + 1 + "\t4"));
                this.provider.drawPanel(canvas, 17, 74, 219, 184);
                drawCursor(canvas, 220, 168);
                if (page == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u540d\u524d", 30.0F, 69.0F);
                    canvas.drawImage(this.provider.assets.images[38], 133.0F, 70.0F);
                    GameState.drawSprite(canvas, 179, 72, this.provider.assets.sprites[60], this.provider.assets.images[50], 0);
                } else if (page == 1) {
                    canvas.setColor(colorBrown);
                    canvas.drawAligned("\u6e80\u8db3", 67.0F, 69.0F, 2);
                    canvas.drawAligned("\u304c\u3093\u3070\u308a", 115.0F, 69.0F, 2);
                    canvas.setColor(colorBrown);
                    canvas.drawAligned("\u88c5\u5099", 172.0F, 69.0F, 2);
                } else if (page == 2) {
                    int startX = 53;
                    if (Env.isFontScalable()) {
                        startX = 48;
                    }
                    for (int stat = 0; stat < Adventurer.STATS.length; stat++) {
                        drawIcon(canvas, stat * 36 + startX, 67, 8, stat);
                    }
                    drawIcon(canvas, 199, 67, 6, 1);
                } else if (page == 3) {
                    if (Env.isDefaultFont()) {
                        canvas.setColor(colorBrown);
                        canvas.drawAligned("\u8ca2\u732e", 82.0F, 69.0F, 2);
                        GameState.drawSprite(canvas, 116, 67, this.provider.assets.sprites[44], this.provider.assets.images[31], 4);
                        canvas.setColor(colorBrown);
                        canvas.drawAligned("\u7372\u5f97", 136.0F, 69.0F, 1);
                        canvas.drawAligned("\u6d88\u8cbb", 196.0F, 69.0F, 2);
                    } else {
                        applyFontSize(canvas, 10);
                        canvas.setColor(colorBrown);
                        canvas.drawAligned("\u8ca2\u732e", 78.0F, 70.0F, 2);
                        GameState.drawSprite(canvas, 114, 67, this.provider.assets.sprites[44], this.provider.assets.images[31], 4);
                        canvas.setColor(colorBrown);
                        canvas.drawAligned("\u7372\u5f97", 132.0F, 70.0F, 1);
                        canvas.drawAligned("\u6d88\u8cbb", 199.0F, 70.0F, 2);
                        restoreFontSize(canvas);
                    }
                }
                for (int row = this.scrollOffset; row < items.size(); row++) {
                    int visibleRow = row - this.scrollOffset;
                    if (visibleRow >= 5) {
                        break;
                    }
                    Adventurer member = (Adventurer) items.elementAt(row);
                    Job job = member.getJob();
                    int y = visibleRow * 19 + 97;
                    if (row == selectedRow) {
                        canvas.setColor(colorHighlight);
                        canvas.fillRect(23.0F, y - 3, 191.0F, 18.0F);
                    }
                    TouchArea.register(canvas, 11, 3, y - 3, 231, 18, 0x20000 | row);
                    canvas.setColor(Graphics.rgb(196, 236, 169));
                    canvas.fillRect(29.0F, y - 2, 16.0F, 16.0F);
                    canvas.setColor(Graphics.rgb(204, 204, 204));
                    canvas.drawRect(29.0F, y - 2, 15.0F, 15.0F);
                    canvas.setClip(29.0F, y - 2, 15.0F, 15.0F);
                    Town.prepareCharacter(0, job.getSpriteFor(member), 0, 1, 0);
                    Town.drawPortrait(canvas, 37, y + 20 + 1);
                    canvas.resetClip();
                    if (member.isNew) {
                        canvas.drawImage(this.provider.assets.images[147], 10.0F, y + 2);
                    }
                    if (row == selectedRow) {
                        this.provider.assets.sprites[21].draw(canvas, 21.0F, y + 8, this.provider.assets.images);
                    }
                    if (page == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString(member.getName(), 48.0F, y);
                    }
                    if (page == 0) {
                        if (member.getLevel() == 10) {
                            canvas.drawImage(this.provider.assets.images[129], 132.0F, y + 2);
                        } else {
                            this.provider.drawNumber(canvas, 11, member.getLevel(), 147, y, 0, 4);
                        }
                        // Experience gauge
                        int gaugeY = y - 10;
                        // Gauge background, then a one-pixel end cap at the right edge.
                        canvas.drawRegion(this.provider.assets.images[87], 164.0F, gaugeY + 14, 0, 0, 44, 5);
                        canvas.drawRegion(this.provider.assets.images[87], 164.0F, gaugeY + 14, 82, 0, 1, 5);
                        int nextExperience = Adventurer.expForLevel(member.getLevel(), member.getJob());
                        // Experience is scaled from 0..nextExperience onto a fill of 0..42 pixels.
                        int gaugeWidth = MathUtil.scale(member.experience, 0, nextExperience, 0, 42, true);
                        if (member.getLevel() == 10) {
                            gaugeWidth = 42;
                        }
                        canvas.drawRegion(this.provider.assets.images[87], 165.0F, gaugeY + 14 + 1, 2, 5, gaugeWidth, 3);
                    } else if (page == 1) {
                        this.provider.drawNumber(canvas, 12, member.satisfaction, 80, y + 1, 0, 4);
                        this.provider.drawNumber(canvas, 12, member.effort, 119, y + 1, 0, 4);
                        Weapon weapon = member.getWeapon();
                        Armor[] armors = member.getArmors();
                        Accessory accessory = member.getAccessory();
                        for (int slot = 0; slot < 4; slot++) {
                            int iconX = slot * 18 + 141;
                            int iconY = y - 3;
                            if (slot == 0) {
                                drawIcon(canvas, iconX, iconY, 2, weapon.category);
                            } else if (slot != 1 && slot != 2) {
                                if (accessory == null) {
                                    drawIcon(canvas, iconX, iconY, 5, 7);
                                } else {
                                    drawIcon(canvas, iconX, iconY, 4, accessory.iconId);
                                }
                            } else {
                                Armor armor = armors[slot - 1];
                                if (armor == null) {
                                    drawIcon(canvas, iconX, iconY, 5, 7);
                                } else {
                                    drawIcon(canvas, iconX, iconY, 3, armor.iconId);
                                }
                            }
                        }
                    } else if (page == 2) {
                        for (int stat = 0; stat < Adventurer.STATS.length; stat++) {
                            this.provider.drawNumber(canvas, 15, member.stats[stat], stat * 36 + 80, y + 1 + 1, 0, 4);
                        }
                        this.provider.drawNumber(canvas, 12, member.power, 211, y + 1, 0, 4);
                    } else if (page == 3) {
                        this.provider.drawNumber(canvas, 12, member.contribution, 83, y + 1, 0, 4);
                        if (Env.isDefaultFont()) {
                            GameState.drawSprite(canvas, 84, y, this.provider.assets.sprites[13], this.provider.assets.images[104], 13);
                        } else {
                            GameState.drawSprite(canvas, 84, y + 2, this.provider.assets.sprites[13], this.provider.assets.images[104], 13);
                        }
                        this.provider.drawNumber(canvas, 20, member.records[1], 152, y + 1, 0, 4);
                        this.provider.drawMoney(canvas, 212, y + 1, (long) member.records[2], 15);
                    }
                }
                GameState.drawScrollBar(canvas, 221, 85, 111, items.size() - 1, 5);
                canvas.setColor(colorBrown);
                // The count is wrapped in a colour tag so it renders in blue inside the sentence.
                canvas.drawRichString(format("\u73fe\u5728 <co=0064FF><0></co> \u540d\u306e\u5192\u967a\u8005\u304c\u8a2a\u308c\u307e\u3059",
                        items.size()), 120.0F, 200.0F, 2);
                return;
            }
            if (mode == 36) {
                // Monthly / yearly income and expenses
                this.provider.drawWindow(canvas, 228, 176, format("\u53ce\u652f\u60c5\u5831 <0>/2", page + 1));
                this.provider.drawPanel(canvas, 12, 69, 227, 190);
                drawCursor(canvas, 228, 176);
                canvas.setColor(colorBrown);
                if (Env.isDefaultFont()) {
                    if (page == 0) {
                        canvas.drawString("\u6708\u9593", 28.0F, 65.0F);
                    } else {
                        canvas.drawString("\u5e74\u9593", 28.0F, 65.0F);
                    }
                    canvas.setColor(colorGray);
                    canvas.drawString("\u53ce\u5165", 121.0F, 65.0F);
                    canvas.drawString("\u652f\u51fa", 194.0F, 65.0F);
                } else {
                    if (page == 0) {
                        canvas.drawString("\u6708\u9593", 26.0F, 65.0F);
                    } else {
                        canvas.drawString("\u5e74\u9593", 26.0F, 65.0F);
                    }
                    canvas.setColor(colorGray);
                    applyFontSize(canvas, 10);
                    canvas.drawString("\u53ce\u5165", 108.0F, 65.0F);
                    canvas.drawString("\u652f\u51fa", 178.0F, 65.0F);
                    restoreFontSize(canvas);
                }
                int category = 0;
                int profit = 0;
                // Each category row is 18 pixels high starting at y = 90. Profit sums income minus
                // expense over all categories, so it follows whichever page (month or year) is
                // shown.
                while (category < Town.INCOME_CATEGORIES.length) {
                    int y = category * 18 + 90;
                    canvas.setColor(colorBrown);
                    canvas.drawString(Town.INCOME_CATEGORIES[category], 22.0F, y);
                    // No divider under category 4. The total line at y = 180 is drawn instead.
                    if (category != 4) {
                        canvas.setColor(Graphics.rgb(199, 223, 148));
                        canvas.drawLine(22.0F, y + 12 + 2, 220.0F, y + 12 + 2);
                    }
                    canvas.setColor(colorBlue);
                    int income;
                    if (page == 0) {
                        // The month page uses calendar.fields[2] as the month index into the
                        // ledger. The year page adds up all 12 months.
                        income = town.ledger[this.provider.calendar.fields[2]][category][0];
                    } else {
                        income = 0;
                        for (int month = 0; month < 12; month++) {
                            income = town.ledger[month][category][0] + income;
                        }
                    }
                    canvas.drawAligned(formatMoney("\uff27", (long) income), 143.0F, y, 4);
                    canvas.setColor(colorRed);
                    int expense;
                    if (page == 0) {
                        expense = town.ledger[this.provider.calendar.fields[2]][category][1];
                    } else {
                        expense = 0;
                        for (int month = 0; month < 12; month++) {
                            expense = town.ledger[month][category][1] + expense;
                        }
                    }
                    canvas.drawAligned(formatMoney("\uff27", (long) expense), 216.0F, y, 4);
                    category++;
                    profit += income - expense;
                }
                canvas.setColor(Graphics.rgb(146, 184, 247));
                canvas.drawLine(22.0F, 180.0F, 220.0F, 180.0F);
                canvas.setColor(colorBrown);
                canvas.drawString("\u5229\u76ca", 22.0F, 184.0F);
                // Zero or positive profit is blue, and a loss is red.
                if (profit >= 0) {
                    canvas.setColor(colorBlue);
                } else {
                    canvas.setColor(colorRed);
                }
                canvas.drawAligned(formatMoney("\uff27", (long) profit), 216.0F, 184.0F, 4);
                if (page == 0) {
                    drawFramedLabel(canvas, "\u6708\u9593\u306e\u53ce\u652f\u60c5\u5831\u3067\u3059", 120, 202, false, false);
                } else {
                    drawFramedLabel(canvas, "\u5e74\u9593\u306e\u53ce\u652f\u60c5\u5831\u3067\u3059", 120, 202, false, false);
                }
            } else {
                drawScreen(canvas);
            }
        }
    }

    private void updateStatus(int facilityId) {
        // A negative facility id skips the lookup and shows the default status pair.
        if (facilityId >= 0) {
            Facility facility = provider.facilities[facilityId];
            // Facility types 2, 3 and 13 use status label 7 instead of label 0.
            if (facility.type == 2 || facility.type == 3 || facility.type == 13) {
                showStatus(GameState.STATUS_LABELS[7], GameState.STATUS_LABELS[2]);
                return;
            }
        }
        showStatus(GameState.STATUS_LABELS[0], GameState.STATUS_LABELS[2]);
    }
}
