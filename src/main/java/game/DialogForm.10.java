package game;

import core.GameApp;
import field.BattleUnit;
import field.Hero;
import field.MapData;
import field.Monster;
import field.Rng;
import field.Town;
import field.ViewState;
import java.util.Vector;
import kairo.android.engine.geom.Vec2;
import kairo.android.ui.Graphics;
import kairo.android.util.BitUtil;
import kairo.android.util.TextUtil;
import model.Accessory;
import model.Accessory2;
import model.Adventurer2;
import model.Board;
import model.Character;
import model.Condition;
import model.Facility;
import model.Item;
import model.Job;
import model.Record;

public final class DialogForm extends BaseForm {
    public static int animationCounter;
    public static int lastSelection;
    /**
     * This is static and shared by every form. A positive value makes the next shop confirm reload
     * the list.
     */
    public static int shopRefreshPending;
    protected static final String[] SETTING_NAMES = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
    protected static final String[][] SETTING_VALUES = {{"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
            {"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u81ea\u52d5", "\u56fa\u5b9a"}};
    /**
     * Each key is an index shifted left 16 bits: 393216 is 6 << 16 and 720896 is 11 << 16. The
     * array is parallel to SETTING_NAMES and SETTING_VALUE_COUNTS.
     */
    protected static final int[] SETTING_KEYS = {393216, 458752, 524288, 589824, 720896};
    /**
     * Entries with no value labels still have six steps.
     */
    protected static final int[] SETTING_VALUE_COUNTS = {2, 2, 6, 6, 2};
    protected static final String[] OPTION_NAMES = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
    protected static final String[][] OPTION_VALUES = {{"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
            {"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u81ea\u52d5", "\u56fa\u5b9a"}};
    /**
     * The OPTION arrays hold the same data as the SETTING arrays and must be kept in step.
     */
    protected static final int[] OPTION_KEYS = {393216, 458752, 524288, 589824, 720896};
    protected static final int[] OPTION_VALUE_COUNTS = {2, 2, 6, 6, 2};
    public static final int COLOR_LIGHT = Graphics.getColor(44, 54, 105);
    public static final int colorBrown = Graphics.getColor(92, 51, 31);
    public static final int COLOR_DARK = Graphics.getColor(68, 58, 21);
    public static final int COLOR_RED = Graphics.getColor(255, 14, 1);
    public static int cursorStep = 12;
    public static final int[] layoutOffsetsC = {30, 60, 75, 95, 135};
    public static final int[] rowHeights = {10, 37, 47, 67, 77};
    public static final int[] columnOffsets = {0, 0, 15, 29, 39, 39, 49};
    public static final int[] barOffsets = {2, 32, 34, 49, 55};
    public static final int[] introSteps = {40, 50};
    /**
     * This evaluates to {55, 65}: the last bar offset, then 10 frames past it.
     */
    public static final int[] introEndSteps = {barOffsets[barOffsets.length - 1], barOffsets[barOffsets.length - 1] + 10};
    public static final int[] confirmSteps = {60, 70};
    public static final int[] heightsA = {10, 40, 75};
    /**
     * This evaluates to {75, 85, 162}: the last heightsA value, 10 frames later, then that plus
     * the last row height of 77.
     */
    public static final int[] heightEnds = {heightsA[heightsA.length - 1], heightsA[heightsA.length - 1] + 10,
            heightsA[heightsA.length - 1] + 10 + rowHeights[rowHeights.length - 1]};
    public static final int[] heightEndsB = {heightsB[heightsB.length - 1], heightsB[heightsB.length - 1] + 10,
            heightsB[heightsB.length - 1] + 10 + rowHeights[rowHeights.length - 1]};
    public static final int[] insetsA = {2, 42, 52, 67, 73};
    public static final int[] detailSteps = {2, 14, 24, 39, 45};
    public static final int[] insetsC = {12, 52, 62, 77, 83};
    public static final int[] phaseTimes = {60, 70, 110, 120};
    public static final int[] effectSteps = {40, 50};
    /**
     * This evaluates to {77, 87}.
     */
    public static final int[] rowEnds = {rowHeights[rowHeights.length - 1], rowHeights[rowHeights.length - 1] + 10};
    public static final int[][] gridSteps = {{iconOffsets[iconOffsets.length - 1]}, {10, 20},
            {iconSpans[iconSpans.length - 1]}};
    /**
     * With a last gauge size of g, this is {2, g + 2, g + 12, g + 52, g + 58}.
     */
    public static final int[] gaugeOffsets = {2, gaugeSizes[gaugeSizes.length - 1] + 2,
            gaugeSizes[gaugeSizes.length - 1] + 2 + 10, gaugeSizes[gaugeSizes.length - 1] + 2 + 10 + 40,
            gaugeSizes[gaugeSizes.length - 1] + 2 + 10 + 40 + 6};
    public static final int[] columnOffsets2 = {2, gaugeSizes[gaugeSizes.length - 1] + 2,
            gaugeSizes[gaugeSizes.length - 1] + 2 + 10};
    public static final int[] cellSizes = {75, 75, 45, 45, 65, 45, 65, 9999};
    public static String emptyText = "";
    public static final String[] SHOP_PROMPTS = {"\u4f55\u3092\u8cb7\u3044\u307e\u3059\u304b",
            "\u4f55\u3092\u58f2\u308a\u307e\u3059\u304b"};
    public int lineCount;
    public Vector items;
    public Vector choices;
    public Vector[] itemLists2;
    public Item selectedItem;
    public Facility facility;
    private Town player;
    private int scrollOffset;
    private String[] dialogLines;
    private String detailText;
    private DialogForm parentScreen;
    private DialogForm childScreen;
    private DialogForm nextScreen;
    public long startTime;
    public int chapterIndex;
    public long endTime;
    public int frame;
    public int style;
    public int subMode;
    public int changedValue;
    public String[] menuLabels;
    public int mode2;
    public int displayWidth;
    public int hero;
    public BattleUnit creature;
    public Adventurer2 character;
    public Monster entryList;
    public Board anchor;
    public Job resources;
    public Record record;
    public int actionKind;
    public int actionIndex;
    public int actionParam;
    public int actionValue;
    public String caption;
    public boolean active;
    public boolean enabled;
    /**
     * A cost of 1 allows the dismiss command in mode 60.
     */
    public int cost = 0;
    /**
     * -1 means no answer yet. Parents treat 0 as yes, and declining sets 1.
     */
    public int choice = -1;
    public int stepCount = 0;
    public boolean finished;
    public int mode;
    public int cursor2;
    private int baseX;
    private int baseY;

    // Handles input and timing for the dialog's current mode.
    private boolean updateLogic() {
        // Modes 48 and 49 share the confirm handling. Only 48 moves the cursor, which wraps over 0
        // to 4.
        if (mode == 48 || mode == 49) {
            if (mode == 48) {
                if (keys.isRepeated(0x20000)) {
                    if (cursor2 == 0) {
                        cursor2 = 4;
                    } else {
                        cursor2--;
                    }
                }
                if (keys.isRepeated(0x80000)) {
                    if (cursor2 == 4) {
                        cursor2 = 0;
                    } else {
                        cursor2++;
                    }
                }
            }
            if (keys.isPressed(0x100000)) {
                // Cursor 0 is the promotion entry. Cursors 1 to 4 show events taken from the
                // rank's eventIds, offset by 154.
                if (cursor2 != 0) {
                    int eventId = app.rankInfo[player.rank].eventIds[cursor2 - 1];
                    app.showEvent(eventId + 154, null, null);
                    return false;
                }
                if (!BitUtil.isSet(player.flags, 8)) {
                    player.setFlag(8);
                }
                int clearedCount;
                boolean allCleared;
                // In test mode the clear conditions count as all met.
                if (Town.testMode == 0) {
                    clearedCount = 0;
                    allCleared = true;
                    for (int k1 = 0; k1 < Condition.cleared.length; k1++) {
                        if (!Condition.cleared[k1]) {
                            allCleared = false;
                        } else {
                            clearedCount++;
                        }
                    }
                } else {
                    clearedCount = 0;
                    allCleared = true;
                }
                // Promotion happens only in mode 48 with every condition cleared. Condition.reset
                // then clears the conditions for the next rank.
                if (allCleared && mode == 48) {
                    if (subMode == 1) {
                        app.showEvent(37, null, null);
                    }
                    Condition.reset();
                    for (int k1 = 0; k1 < app.milestones.length; k1++) {
                        // At most one milestone news item is added per promotion, however many
                        // milestones match the rank.
                        if (app.milestones[k1].level == player.rank) {
                            app.addNews(18, null);
                            break;
                        }
                    }
                    // Every facility whose rank equals the player's rank is unlocked and
                    // announced.
                    for (int k1 = 0; k1 < app.facilities.length; k1++) {
                        Facility unlocked = app.facilities[k1];
                        if (unlocked.rank == player.rank) {
                            unlocked.unlock();
                            app.addNews(6, unlocked.name);
                        }
                    }
                    onEvent(new DialogForm(50));
                    // Event ids follow the rank: rank 1 gives 53, rank 5 gives 57.
                    app.showEvent(player.rank - 1 + 53, null, null);
                    if (player.rank == 5) {
                        app.showEvent(47, null, null);
                    }
                    if (player.rank < 5) {
                        // Below rank 5, the event text is the first name and the rank joined by a
                        // tab.
                        app.showEvent(player.rank - 1 + 42, app.session.names[0] + "\t" + player.rank, null);
                        app.showEvent(41, null, null);
                    } else if (player.rank == 5) {
                        app.showEvent(46, null, null);
                    }
                    if (player.rank == 1 || player.rank == 3 || player.rank == 5) {
                        app.showEvent(player.rank - 1 + 206, null, null);
                    }
                    close();
                    return true;
                }
                if (mode == 48) {
                    // Exactly three cleared conditions picks event 39; any other count picks event
                    // 38.
                    if (clearedCount == 3) {
                        app.showEvent(39, null, null);
                    } else {
                        app.showEvent(38, null, null);
                    }
                } else if (mode == 49) {
                    close();
                }
            } else if (GameApp.isCommand(2)) {
                close();
            }
        } else if (mode == 50) {
            // There are three timed phases, and the music cue starts on frame 1. Confirm is
            // accepted only in the last phase, once its length has passed.
            if (mode2 == 0 && frame == 1) {
                app.playMusicCue(3);
            }
            if (mode2 == 0) {
                if (frame >= gridSteps[0][gridSteps[0].length - 1]) {
                    mode2 = 1;
                    frame = 0;
                }
            } else if (mode2 == 1 && frame >= gridSteps[1][gridSteps[1].length - 1]) {
                mode2 = 2;
                frame = 0;
            }
            if (keys.isPressed(0x100000) && mode2 == 2 && frame >= gridSteps[2][gridSteps[2].length - 1]) {
                app.resumeMusic();
                return close();
            }
        } else if (mode == 51) {
            // nextScreen is confirm form 52. Its choice 0 means a facility was used, so the list
            // is reloaded.
            if (nextScreen != null) {
                if (nextScreen.choice == 0) {
                    reloadFacilities();
                }
                nextScreen = null;
            }
            // Closing on an empty list must come before the modulo below, which would divide by
            // zero with size 0.
            if (items.size() == 0) {
                return close();
            }
            int size = items.size();
            // The cursor wraps: with 7 entries, moving back from 0 gives (0 - 1 + 7) % 7 = 6.
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            // A five-row window is kept around the cursor. Cursor 7 moves the window start to 7 -
            // 5 + 1 = 3, showing rows 3 to 7.
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            if (scrollOffset + 5 <= cursor2) {
                scrollOffset = cursor2 - 5 + 1;
            }
            if (keys.isPressed(0x100000)) {
                // Action points are checked before cost, so with none left the cost message never
                // shows.
                if (player.actionPoints <= 0) {
                    app.showEvent(50, null, null);
                    return false;
                }
                Facility selected = (Facility) items.elementAt(cursor2);
                if (!player.canPay(selected.cost)) {
                    app.showEvent(12, null, null);
                    return false;
                }
                nextScreen = new DialogForm(52);
                nextScreen.facility = selected;
                onEvent(nextScreen);
                // The new mark is cleared as soon as the facility is picked, even if the
                // confirmation is later declined.
                selected.isNew = false;
            } else if (GameApp.isCommand(2)) {
                close();
            }
        } else if (mode == 52) {
            if (keys.isRepeated(0x10000)) {
                cursor2 = (cursor2 - 1 + 2) % 2;
            }
            if (keys.isRepeated(0x40000)) {
                cursor2 = (cursor2 + 1) % 2;
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            if (scrollOffset + 5 <= cursor2) {
                scrollOffset = cursor2 - 5 + 1;
            }
            if (keys.isPressed(0x100000)) {
                // Only choice 0 pays and runs the facility. The other choice, or cancel, sets
                // choice 1 for the parent.
                if (cursor2 == 0) {
                    Facility selected = facility;
                    player.pay(selected.cost);
                    DialogForm form = new DialogForm(53);
                    form.facility = selected;
                    onEvent(form);
                    // Use count, flag bit 4 and the player's facility count are updated when the
                    // result form is queued, before it plays.
                    selected.useCount++;
                    selected.flags = BitUtil.set(selected.flags, 4);
                    player.facilityUses++;
                    choice = 0;
                } else {
                    choice = 1;
                }
                return close();
            }
            if (GameApp.isCommand(2)) {
                choice = 1;
                close();
            }
        } else if (mode == 53) {
            // The sound plays on frame 70, and confirm is accepted only from frame 120.
            if (frame == phaseTimes[1]) {
                app.playSound(5);
            }
            if (keys.isPressed(0x100000) && frame >= phaseTimes[phaseTimes.length - 1]) {
                // The action point is spent when the result is dismissed, not when the cost is
                // paid.
                player.actionPoints--;
                Facility used = facility;
                if (used.type == 0) {
                    for (int k1 = 0; k1 < app.adventurers.length; k1++) {
                        Adventurer2 adventurer = app.adventurers[k1];
                        if (adventurer.partyState != 0) {
                            used.apply(adventurer);
                        }
                    }
                    player.addFame(used.amount, true, 4);
                } else if (used.type == 1) {
                    for (int k1 = 0; k1 < app.adventurers.length; k1++) {
                        Adventurer2 adventurer = app.adventurers[k1];
                        if (adventurer.partyState != 0) {
                            used.apply(adventurer);
                        }
                    }
                } else if (used.type == 2) {
                    player.addFame(used.amount, true, 5);
                } else if (used.type == 3) {
                    app.townStatus.upgrade();
                } else if (used.type != 4) {
                    if (used.type == 5) {
                        // params[11] is capped at 3.
                        player.params[11] = GameApp.min(player.params[11] + 1, 3);
                    } else if (used.type == 6) {
                        player.setFlag(1);
                        player.setFlag(2);
                        app.showEvent(104, null, null);
                        // Event 219 is shown only the first time.
                        if (!app.isEventShown(219)) {
                            app.showEvent(219, null, null);
                        }
                    }
                }
                // Only types 0 and 1 get the follow-up form. Its two party members are drawn
                // independently, so both can be the same adventurer.
                if (used.type == 0 || used.type == 1) {
                    items = new Vector();
                    for (int k1 = 0; k1 < app.adventurers.length; k1++) {
                        Adventurer2 adventurer = app.adventurers[k1];
                        if (adventurer.partyState != 0) {
                            items.addElement(adventurer);
                        }
                    }
                    Adventurer2 first = (Adventurer2) items.elementAt(Rng.nextInt(items.size()));
                    Adventurer2 second = (Adventurer2) items.elementAt(Rng.nextInt(items.size()));
                    DialogForm form = new DialogForm(54);
                    form.facility = used;
                    // Here subMode and changedValue carry adventurer ids.
                    form.subMode = first.id;
                    form.changedValue = second.id;
                    onEvent(form);
                }
                return close();
            }
        } else if (mode == 54) {
            int size = items.size();
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            if (scrollOffset + 5 <= cursor2) {
                scrollOffset = cursor2 - 5 + 1;
            }
            if (keys.isPressed(0x100000)) {
                return close();
            }
            if (GameApp.isCommand(2)) {
                return close();
            }
        } else if (mode == 55) {
            Game.clearKeys();
            int[] targetPos = app.scene.cursorPos;
            Vec2 cameraPos = ViewState.position;
            // The delta vector belongs to the field view and is overwritten each frame.
            Vec2 delta = app.fieldView.delta;
            // This is a camera pan: position and target move together by one step toward the goal
            // each frame. With dx 30 and dy 40 the distance is 50, and a step of 10 gives a delta
            // of (6, 8).
            float distance = (float) Math.sqrt((targetPos[0] - cameraPos.x) * (targetPos[0] - cameraPos.x)
                    + (targetPos[1] - cameraPos.y) * (targetPos[1] - cameraPos.y));
            float step = Rng.stepSize(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
            // When the remaining distance is below one step, the camera snaps to the goal and
            // closes instead of overshooting.
            if (distance < step) {
                ViewState.position.x = targetPos[0];
                ViewState.position.y = targetPos[1];
                ViewState.target.x = targetPos[0];
                ViewState.target.y = targetPos[1];
                return close();
            }
            delta.x = (targetPos[0] - cameraPos.x) * step / distance;
            delta.y = step * (targetPos[1] - cameraPos.y) / distance;
            ViewState.position.add(delta);
            ViewState.target.add(delta);
        } else if (mode == 56) {
            Game.clearKeys();
            BattleUnit enemy;
            int[] targetPos;
            if (app.enemies.size() > 0) {
                // Only the first enemy is followed, and with no enemies the pan ends at once.
                enemy = (BattleUnit) app.enemies.elementAt(0);
                targetPos = enemy.position;
            } else {
                enemy = null;
                targetPos = null;
            }
            if (enemy == null) {
                return close();
            }
            Vec2 cameraPos = ViewState.position;
            Vec2 delta = app.fieldView.delta;
            float distance = (float) Math.sqrt((targetPos[0] - cameraPos.x) * (targetPos[0] - cameraPos.x)
                    + (targetPos[1] - cameraPos.y) * (targetPos[1] - cameraPos.y));
            float step = Rng.stepSize(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
            if (distance < step) {
                ViewState.position.x = targetPos[0];
                ViewState.position.y = targetPos[1];
                ViewState.target.x = targetPos[0];
                ViewState.target.y = targetPos[1];
                return close();
            }
            delta.x = (targetPos[0] - cameraPos.x) * step / distance;
            delta.y = step * (targetPos[1] - cameraPos.y) / distance;
            ViewState.position.add(delta);
            ViewState.target.add(delta);
        } else if (mode == 57 || mode == 58) {
            Game.clearKeys();
            int[] targetPos;
            if (mode == 57) {
                Monster monster = null;
                if (app.heroes.size() > 0) {
                    Hero firstHero = (Hero) app.heroes.elementAt(0);
                    // Mode 57 follows the first hero's monster, and only while that hero has a
                    // route.
                    if (firstHero.route != null) {
                        monster = firstHero.getMonster();
                    }
                }
                if (monster == null) {
                    return close();
                }
                targetPos = monster.getPosition();
            } else if (mode == 58) {
                Hero guide = player.guide;
                if (guide == null) {
                    return close();
                }
                // Mode 58 aims at the guide's tile position with 30 added to x and 15 taken from
                // y. TILE_POSITIONS is indexed by cell[1] first, then cell[0].
                targetPos = new int[]{MapData.TILE_POSITIONS[guide.cell[1]][guide.cell[0]][0] + 30,
                        MapData.TILE_POSITIONS[guide.cell[1]][guide.cell[0]][1] - 15};
            } else {
                targetPos = null;
            }
            Vec2 cameraPos = ViewState.position;
            Vec2 delta = app.fieldView.delta;
            float distance = (float) Math.sqrt((targetPos[0] - cameraPos.x) * (targetPos[0] - cameraPos.x)
                    + (targetPos[1] - cameraPos.y) * (targetPos[1] - cameraPos.y));
            float step = Rng.stepSize(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
            if (distance < step) {
                ViewState.position.x = targetPos[0];
                ViewState.position.y = targetPos[1];
                ViewState.target.x = targetPos[0];
                ViewState.target.y = targetPos[1];
                return close();
            }
            delta.x = (targetPos[0] - cameraPos.x) * step / distance;
            delta.y = step * (targetPos[1] - cameraPos.y) / distance;
            ViewState.position.add(delta);
            ViewState.target.add(delta);
        } else if (mode == 59) {
            if (frame == 1) {
                app.playSound(5);
            }
            if (keys.isPressed(0x100000) && frame >= confirmSteps[confirmSteps.length - 1]) {
                ((Adventurer2) items.elementAt(0)).motivation = 10;
                close();
            }
        } else if (mode == 60) {
            // mode2 is restored each frame from scrollOffset, which holds this form's row. Row 2
            // is a horizontal strip whose cursor runs 0 to 3.
            int previous = mode2;
            mode2 = scrollOffset;
            // Entering row 2 puts the strip cursor on the side it was entered from: 0 from row 1,
            // 3 from row 3.
            if (mode2 == 2 && mode2 != previous) {
                if (previous == 1) {
                    cursor2 = 0;
                } else if (previous == 3) {
                    cursor2 = 3;
                }
            }
            if (mode2 != 0 && mode2 != 1 && mode2 != 3) {
                if (mode2 == 2) {
                    // In row 2 the keys move along the strip and leave it at either end, to row 1
                    // below 0 and to row 3 above 3.
                    if (keys.isRepeated(0x20000)) {
                        if (cursor2 == 0) {
                            mode2 = 1;
                        } else {
                            cursor2--;
                        }
                    }
                    if (keys.isRepeated(0x80000)) {
                        if (cursor2 == 3) {
                            mode2 = 3;
                        } else {
                            cursor2++;
                        }
                    }
                }
            } else {
                int before = mode2;
                if (keys.isRepeated(0x20000)) {
                    // Rows 0, 1 and 3 cycle through all four rows with wrap, so row 2 can also be
                    // reached from here.
                    mode2 = (mode2 - 1 + 4) % 4;
                }
                if (keys.isRepeated(0x80000)) {
                    mode2 = (mode2 + 1) % 4;
                }
                if (before != mode2 && mode2 == 2) {
                    if (before == 1) {
                        cursor2 = 0;
                    } else if (before == 3) {
                        cursor2 = 3;
                    }
                }
            }
            scrollOffset = mode2;
            if (keys.isPressed(0x100000)) {
                if (mode2 == 0) {
                    BattleUnit unit = Town.findUnit(character);
                    if (unit != null) {
                        // In battle, a unit under half its max HP or in state 7 opens the
                        // equipment form on tab 4 with a preset cursor.
                        if (Town.isBattleActive() && (unit.getHp() < unit.getMaxHp() / 2 || unit.state == 7)) {
                            DialogForm healForm = new DialogForm(64);
                            healForm.character = character;
                            healForm.mode2 = 4;
                            // The preset cursor counts the stocked entries that come before the
                            // first entry with recovery above 0. With stocks {2, 0, 1} ahead of
                            // it, the cursor is 2. If no entry has recovery, every stocked entry
                            // is counted.
                            int index = 0;
                            for (int k1 = 0; k1 < app.itemCatalog.length; k1++) {
                                Item item = app.itemCatalog[k1];
                                if (item.recovery > 0) {
                                    break;
                                }
                                if (item.stock > 0) {
                                    index++;
                                }
                            }
                            healForm.cursor2 = index;
                            return onEvent(healForm);
                        }
                    }
                    DialogForm form = new DialogForm(64);
                    form.character = character;
                    return onEvent(form);
                }
                if (mode2 == 1) {
                    if (!app.isEventShown(112)) {
                        app.showEvent(112, null, null);
                    }
                    DialogForm form = new DialogForm(61);
                    form.character = character;
                    return onEvent(form);
                }
                if (mode2 == 2) {
                    DialogForm form = new DialogForm(64);
                    form.character = character;
                    // The strip position picks the starting tab of the equipment form.
                    if (mode2 == 2) {
                        form.mode2 = cursor2;
                    }
                    return onEvent(form);
                }
            } else {
                if (GameApp.isCommand(2)) {
                    return close();
                }
                if (GameApp.isCommand(11)) {
                    if (!app.isEventShown(112)) {
                        app.showEvent(112, null, null);
                    }
                    DialogForm form = new DialogForm(61);
                    form.character = character;
                    return onEvent(form);
                }
                // Dismissal works only when the opener set cost to 1. The medal ceremony opens
                // this form with cost 0.
                if (GameApp.isCommand(8) && cost == 1) {
                    player.dismiss(character);
                }
            }
        } else if (mode == 61) {
            if (nextScreen != null) {
                if (nextScreen.choice == 0) {
                    nextScreen = null;
                    return close();
                }
                nextScreen = null;
            }
            int size = items.size();
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            if (scrollOffset + 5 <= cursor2) {
                scrollOffset = cursor2 - 5 + 1;
            }
            if (keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + 2) % 2;
            }
            if (keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % 2;
            }
            if (keys.isPressed(0x100000)) {
                Job job = (Job) items.elementAt(cursor2);
                if (job.id == character.getJob().id) {
                    app.showEvent(20, job.name, null);
                    return false;
                }
                if (!player.canPay(job.cost)) {
                    app.showEvent(12, null, null);
                    return false;
                }
                for (int k1 = 0; k1 < items.size(); k1++) {
                    ((Job) items.elementAt(k1)).isNew = false;
                }
                nextScreen = new DialogForm(62);
                nextScreen.character = character;
                nextScreen.resources = job;
                return onEvent(nextScreen);
            }
            if (GameApp.isCommand(2)) {
                for (int k1 = 0; k1 < items.size(); k1++) {
                    ((Job) items.elementAt(k1)).isNew = false;
                }
                return close();
            }
        } else if (mode == 62) {
            int size = items.size();
            int previous = mode2;
            if (keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % size;
            }
            // The preview is refreshed only when the highlighted job changes, not every frame.
            if (previous != mode2) {
                Job job = (Job) items.elementAt(mode2);
                Adventurer2.previewJob(character, job);
            }
            if (keys.isPressed(0x100000)) {
                Job job = (Job) items.elementAt(mode2);
                // The level check comes first, and the required level is passed as the event text.
                if (character.level < job.requiredLevel) {
                    app.showEvent(27, "" + job.requiredLevel, null);
                    return false;
                }
                choice = 0;
                if (job.id == character.getJob().id) {
                    app.showEvent(20, job.name, null);
                    return false;
                }
                if (!player.canPay(job.cost)) {
                    app.showEvent(12, null, null);
                    return false;
                }
                // Payment happens before the job-change and stat-up forms are queued. Both forms
                // open on top of this one before it closes.
                player.pay(job.cost);
                DialogForm form = new DialogForm(63);
                form.character = character;
                form.resources = job;
                onEvent(form);
                // jobChanges is read before the increment at the end, so it counts earlier changes
                // to this job. The first change gives the JOB_STAT_BONUS pair, the second gives 2
                // and 1, and any later one gives 1 and 0.
                int jobChanges = character.jobChanges[job.id];
                int firstGain = 2;
                int secondGain = 0;
                if (jobChanges == 0) {
                    firstGain = Town.JOB_STAT_BONUS[0];
                    secondGain = Town.JOB_STAT_BONUS[1];
                } else if (jobChanges == 1) {
                    secondGain = 1;
                } else {
                    firstGain = 1;
                }
                DialogForm statForm = Town.createStatUp(character, firstGain, secondGain);
                if (statForm != null) {
                    statForm.character = character;
                    onEvent(statForm);
                }
                character.jobChanges[job.id]++;
                close();
            } else if (GameApp.isCommand(2)) {
                choice = 1;
                return close();
            }
        } else if (mode == 63) {
            // The job itself changes halfway through the first phase, at frame heightEndsB[0] / 2,
            // rounded down by integer division.
            if (frame == heightEndsB[0] / 2) {
                Adventurer2.changeJob(character, resources.id);
            }
            if (keys.isPressed(0x100000) && frame >= heightEndsB[heightEndsB.length - 1]) {
                // Stats are recalculated and boards refreshed before job experience and gauge are
                // cleared.
                character.recalc();
                Board.refreshAll();
                close();
                character.jobExp = 0;
                character.jobGauge = 0;
            }
        } else if (mode == 64) {
            // nextScreen is the confirmation opened below, and its choice 0 means the purchase was
            // accepted.
            if (nextScreen != null) {
                if (nextScreen.choice == 0) {
                    int price;
                    if (mode2 == 0) {
                        price = ((Character) itemLists2[mode2].elementAt(cursor2)).getPrice();
                    } else if (mode2 == 1 || mode2 == 2) {
                        price = ((Accessory2) itemLists2[mode2].elementAt(cursor2)).getPrice();
                    } else if (mode2 == 3) {
                        price = ((Accessory) itemLists2[mode2].elementAt(cursor2)).getPrice();
                    } else {
                        price = 0;
                    }
                    // A price of -1 marks an entry paid from stock instead of money. Stock is
                    // taken only while it is above zero.
                    if (price == -1) {
                        if (mode2 == 0) {
                            Character weapon = (Character) itemLists2[mode2].elementAt(cursor2);
                            if (weapon.stock > 0) {
                                weapon.stock--;
                            }
                        } else if (mode2 == 1 || mode2 == 2) {
                            Accessory2 gear = (Accessory2) itemLists2[mode2].elementAt(cursor2);
                            if (gear.stock > 0) {
                                gear.stock--;
                            }
                        } else if (mode2 == 3) {
                            Accessory accessory = (Accessory) itemLists2[mode2].elementAt(cursor2);
                            if (accessory.stock > 0) {
                                accessory.stock--;
                            }
                        }
                    } else {
                        app.spendMoney(price, 2);
                    }
                    // Lists are rebuilt after the purchase so the new stock shows.
                    reloadLists();
                    Town.refreshStatus();
                    nextScreen = null;
                    return false;
                }
                nextScreen = null;
            }
            int previousTab = mode2;
            if (keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + itemLists2.length) % itemLists2.length;
            }
            if (keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % itemLists2.length;
            }
            // Changing tabs resets cursor and scroll. Tab 4 uses a different list area from the
            // other tabs.
            if (previousTab != mode2) {
                cursor2 = 0;
                scrollOffset = 0;
                if (mode2 == 4) {
                    setListArea(GameApp.LAYOUT[0], GameApp.LAYOUT[2]);
                } else {
                    setListArea(GameApp.LAYOUT[7], GameApp.LAYOUT[2]);
                }
            }
            int size = itemLists2[mode2].size();
            if (size > 0) {
                if (keys.isRepeated(0x20000)) {
                    cursor2 = (cursor2 - 1 + size) % size;
                }
                if (keys.isRepeated(0x80000)) {
                    cursor2 = (cursor2 + 1) % size;
                }
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            // This list shows four rows, so with cursor 6 the window starts at 3.
            if (scrollOffset + 4 <= cursor2) {
                scrollOffset = cursor2 - 4 + 1;
            }
            if (keys.isPressed(0x100000)) {
                // Confirm is ignored on an empty tab or with the cursor past the end.
                if (itemLists2[mode2].size() == 0 || itemLists2[mode2].size() <= cursor2) {
                    return false;
                }
                if (mode2 == 4) {
                    // The list is reloaded before the item is read, so cursor2 indexes fresh
                    // contents. After use, cursor and window are pulled back inside the possibly
                    // shorter list.
                    reloadLists();
                    Item item = (Item) itemLists2[mode2].elementAt(cursor2);
                    Town.useItem(item, itemLists2[mode2]);
                    if (itemLists2[mode2].size() > 0) {
                        if (cursor2 >= itemLists2[mode2].size()) {
                            cursor2 = 0;
                        }
                        if (scrollOffset > cursor2) {
                            scrollOffset = cursor2;
                        }
                        if (scrollOffset + 4 <= cursor2) {
                            scrollOffset = cursor2 - 4 + 1;
                        }
                        if (cursor2 >= itemLists2[mode2].size()) {
                            cursor2 = 0;
                        }
                        // For example, 6 items with the window at 3 leave the window at max(6 - 4,
                        // 0) = 2.
                        if (scrollOffset > itemLists2[mode2].size() - 4) {
                            scrollOffset = GameApp.max(itemLists2[mode2].size() - 4, 0);
                            cursor2 = GameApp.clamp(cursor2, 0, itemLists2[mode2].size() - 1);
                        }
                    }
                    Town.refreshStatus();
                } else {
                    int price;
                    int targetId;
                    Character weapon;
                    Accessory2 gear;
                    Accessory accessory;
                    if (mode2 == 0) {
                        weapon = (Character) itemLists2[mode2].elementAt(cursor2);
                        price = weapon.getPrice();
                        targetId = weapon.id;
                        gear = null;
                        accessory = null;
                    } else if (mode2 == 1 || mode2 == 2) {
                        gear = (Accessory2) itemLists2[mode2].elementAt(cursor2);
                        price = gear.getPrice();
                        targetId = gear.id;
                        weapon = null;
                        accessory = null;
                    } else if (mode2 == 3) {
                        accessory = (Accessory) itemLists2[mode2].elementAt(cursor2);
                        price = accessory.getPrice();
                        targetId = accessory.id;
                        weapon = null;
                        gear = null;
                    } else {
                        accessory = null;
                        price = 0;
                        targetId = 0;
                        weapon = null;
                        gear = null;
                    }
                    // A -1 price skips the money check.
                    if (price != -1 && !app.canAfford(price)) {
                        app.showEvent(11, null, null);
                        return false;
                    }
                    if (mode2 != 4) {
                        if (weapon != null) {
                            weapon.isNew = false;
                        }
                        if (gear != null) {
                            gear.isNew = false;
                        }
                        if (accessory != null) {
                            accessory.isNew = false;
                        }
                        nextScreen = new DialogForm(65);
                        nextScreen.character = character;
                        nextScreen.subMode = mode2;
                        nextScreen.changedValue = targetId;
                        return onEvent(nextScreen);
                    }
                }
            } else {
                if (GameApp.isCommand(2)) {
                    Town.refreshStatus();
                    return close();
                }
                if (GameApp.isCommand(7)) {
                    // Command 7 opens detail form 73, carrying the tab as subMode and the entry id
                    // as changedValue.
                    if (mode2 == 0) {
                        Character weapon = (Character) itemLists2[mode2].elementAt(cursor2);
                        DialogForm form = new DialogForm(73);
                        form.subMode = 0;
                        form.changedValue = weapon.id;
                        return onEvent(form);
                    }
                    if (mode2 == 1 || mode2 == 2) {
                        Accessory2 gear = (Accessory2) itemLists2[mode2].elementAt(cursor2);
                        DialogForm form = new DialogForm(73);
                        if (mode2 == 1) {
                            form.subMode = 1;
                        } else {
                            form.subMode = 2;
                        }
                        form.changedValue = gear.id;
                        return onEvent(form);
                    }
                    if (mode2 == 3) {
                        Accessory accessory = (Accessory) itemLists2[mode2].elementAt(cursor2);
                        DialogForm form = new DialogForm(73);
                        form.subMode = 3;
                        form.changedValue = accessory.id;
                        return onEvent(form);
                    }
                }
            }
        } else if (mode == 65) {
            if (keys.isPressed(0x100000)) {
                choice = 0;
                return close();
            }
            if (GameApp.isCommand(2)) {
                choice = 1;
                return close();
            }
        } else if (mode == 66) {
            // Elapsed is measured from heightEnds[1], which is 85 (75 + 10).
            int elapsed = frame - heightEnds[1];
            if (mode2 == 0 && frame >= layoutOffsetsC[layoutOffsetsC.length - 1]) {
                mode2 = 1;
            }
            // Healing happens once, on exactly frame 75. From then on the matching unit is updated
            // every frame so its recovery plays out.
            if (selectedItem != null && selectedItem.recovery > 0 && frame >= heightEnds[0]) {
                Adventurer2 target = character;
                BattleUnit unit = null;
                // The unit is found by matching adventurer ids. With no match, nothing is healed
                // or updated.
                for (int k1 = 0; k1 < app.units.size(); k1++) {
                    BattleUnit candidate = (BattleUnit) app.units.elementAt(k1);
                    if (candidate.getAdventurer().id == target.id) {
                        unit = candidate;
                        break;
                    }
                }
                if (unit != null) {
                    if (frame == heightEnds[0]) {
                        // A unit in state 7 with no target gets timer 900 and is reset before the
                        // heal is applied.
                        if (unit.state == 7 && unit.target == null) {
                            unit.timer = 900;
                            unit.setAction(0);
                            unit.reset();
                        }
                        unit.heal(selectedItem.recovery);
                    }
                    unit.update();
                }
            }
            if (keys.isPressed(0x100000)) {
                // A press before frame 40 skips the opening to frame 40.
                if (frame < heightsA[2] && frame < heightsA[1]) {
                    frame = heightsA[1];
                }
                // A press during the closing span jumps to one frame before its end. At elapsed
                // 10, frame rises by 67 - 10 - 1 = 56 to 151, leaving elapsed 66. That same press
                // therefore never closes, and a later press is needed once mode2 is 1.
                if (elapsed >= 0) {
                    if (elapsed < rowHeights[3]) {
                        frame += rowHeights[3] - elapsed - 1;
                    }
                    if (frame - heightEnds[1] >= rowHeights[3] && mode2 == 1) {
                        close();
                    }
                }
            }
        } else if (mode == 67) {
            // During frames 2 to 41 the animation fast-forwards. The window is split into four
            // slots, starting every 6 frames and lasting 12 each. When no slot flagged in
            // STAT_ANIMATION covers the current elapsed frame, six frames are skipped.
            if (frame >= insetsA[0] && frame < insetsA[1]) {
                int elapsed = frame - insetsA[0];
                boolean animating = false;
                for (int k1 = 0; k1 < 4; k1++) {
                    int flag = Adventurer2.STAT_ANIMATION[0][2][k1];
                    int start = k1 * 6;
                    // Slots overlap: slot 1 covers elapsed 6 to 17 and slot 2 covers 12 to 23.
                    if (elapsed >= start && elapsed < start + 12 && flag != 0) {
                        animating = true;
                        break;
                    }
                }
                if (!animating) {
                    frame += 6;
                }
            }
            if (keys.isPressed(0x100000)) {
                // The first press jumps to frame 67, and a press at frame 73 or later closes. A
                // press between 67 and 72 does nothing.
                if (frame < insetsA[insetsA.length - 2]) {
                    frame = insetsA[insetsA.length - 2];
                } else if (frame >= insetsA[insetsA.length - 1]) {
                    close();
                }
            }
        } else if (mode == 68) {
            if (frame >= insetsA[0] && frame < insetsA[1]) {
                int elapsed = frame - insetsA[0];
                boolean animating = false;
                for (int k1 = 0; k1 < 4; k1++) {
                    int start = k1 * 6;
                    if (elapsed >= start && elapsed < start + 12 && Adventurer2.STAT_ANIMATION[1][2][k1] != 0) {
                        animating = true;
                        break;
                    }
                }
                if (!animating) {
                    frame += 6;
                }
            }
            if (keys.isPressed(0x100000)) {
                if (frame < insetsA[insetsA.length - 2]) {
                    frame = insetsA[insetsA.length - 2];
                } else if (frame >= insetsA[insetsA.length - 1]) {
                    close();
                }
            }
        } else if (mode == 69) {
            if (keys.isPressed(0x100000)) {
                // Same two-stage skip as the stat screens, using frames 39 and 45.
                if (frame < detailSteps[detailSteps.length - 2]) {
                    frame = detailSteps[detailSteps.length - 2];
                } else if (frame >= detailSteps[detailSteps.length - 1]) {
                    close();
                }
            }
        } else if (mode == 70) {
            if (mode2 == 2) {
                if (keys.isRepeated(0x10000)) {
                    cursor2 = (cursor2 - 1 + 2) % 2;
                }
                if (keys.isRepeated(0x40000)) {
                    cursor2 = (cursor2 + 1 + 2) % 2;
                }
            }
            // Cancel advances the phases just like confirm.
            if (!keys.isPressed(0x100000)) {
                if (!GameApp.isCommand(2)) {
                    return true;
                }
            }
            if (frame < 40) {
                frame = 40;
            } else if (mode2 == 0) {
                mode2 = 1;
                frame = 0;
            } else if (mode2 == 1) {
                // Event 119 is shown only once, with the job name.
                mode2 = 2;
                frame = 0;
                if (!app.isEventShown(119)) {
                    Job job = character.getJob();
                    app.showEvent(119, job.name, null);
                }
            } else {
                Adventurer2 adventurer = character;
                Job job = adventurer.getJob();
                // Skills are learned only for ids below 10.
                if (job.skillId < 10) {
                    adventurer.learnSkill(job.skillId, job.skillLevel);
                }
                adventurer.recalc();
                // Strip choice 0 goes straight on to job list form 61.
                if (cursor2 == 0) {
                    DialogForm form = new DialogForm(61);
                    form.character = character;
                    onEvent(form);
                    close();
                } else {
                    close();
                }
            }
        } else if (mode == 71 || mode == 72 || mode == 73) {
            if (keys.isRepeated(0x10000)) {
                // These detail forms page sideways over items with wrap. Confirm and cancel both
                // close.
                mode2 = (mode2 - 1 + items.size()) % items.size();
            }
            if (keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % items.size();
            }
            if (keys.isPressed(0x100000)) {
                close();
            } else if (GameApp.isCommand(2)) {
                return close();
            }
        } else if (mode == 74) {
            // The choices list scrolls only while mode2 is 1.
            if (mode2 == 1 && choices.size() > 0) {
                int size = choices.size();
                if (keys.isRepeated(0x20000)) {
                    cursor2 = (cursor2 - 1 + size) % size;
                }
                if (keys.isRepeated(0x80000)) {
                    cursor2 = (cursor2 + 1) % size;
                }
                if (scrollOffset > cursor2) {
                    scrollOffset = cursor2;
                }
                if (scrollOffset + 5 <= cursor2) {
                    scrollOffset = cursor2 - 5 + 1;
                }
            }
            Monster monster = entryList;
            Board board = anchor;
            int menuType;
            // Category 12 is tested before type, so a category-12 board never reaches the
            // type-based menus.
            if (board.category == 12) {
                menuType = 0;
            } else if (board.type == 1 || board.type == 4 || board.type == 5) {
                menuType = 1;
            } else if (board.type == 6) {
                menuType = 2;
            } else if (board.category == 2) {
                menuType = 4;
            } else {
                menuType = 3;
            }
            // Only menu type 3 with subMode 0 lets the player switch mode2.
            if (menuType == 3 && subMode == 0) {
                if (keys.isRepeated(0x10000)) {
                    mode2 = (mode2 - 1 + 2) % 2;
                }
                if (keys.isRepeated(0x40000)) {
                    mode2 = (mode2 + 1) % 2;
                }
            }
            if (keys.isPressed(0x100000)) {
                // subMode 1 is view-only, so confirm just closes. The board list opens the form
                // this way.
                if (subMode == 1) {
                    return close();
                }
                // With mode2 at 1, confirm does nothing.
                if (mode2 == 1) {
                    return false;
                }
                if (board.category == 12) {
                    for (int k1 = 0; k1 < app.units.size(); k1++) {
                        BattleUnit unit = (BattleUnit) app.units.elementAt(k1);
                        Adventurer2 adventurer = unit.getAdventurer();
                        // Focus moves to the unit whose adventurer matches the monster's target.
                        // The form closes whether or not a match is found.
                        if (monster.targetId == adventurer.id) {
                            app.fieldView.focusUnit = unit;
                            app.fieldView.focusTarget = null;
                            app.scene.setMode(6);
                            app.fieldView.setState(1);
                            return close();
                        }
                    }
                    return close();
                }
                if (board.type == 1 || board.type == 4 || board.type == 5) {
                    DialogForm form = new DialogForm(79);
                    form.subMode = board.type;
                    return onEvent(form);
                }
                if (board.type == 6) {
                    DialogForm form = new DialogForm(80);
                    form.entryList = entryList;
                    form.anchor = anchor;
                    return onEvent(form);
                }
                // Category 2 has no confirm action.
                if (board.category != 2) {
                    DialogForm form = new DialogForm(75);
                    form.entryList = entryList;
                    form.anchor = anchor;
                    return onEvent(form);
                }
            } else if (GameApp.isCommand(2)) {
                return close();
            }
        } else if (mode == 75) {
            int size = items.size();
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            if (scrollOffset + 5 <= cursor2) {
                scrollOffset = cursor2 - 5 + 1;
            }
            // Using an item also counts one use against entryList. Once the quota is reached,
            // every counter returns to 0.
            if (keys.isPressed(0x100000)) {
                Item item = (Item) items.elementAt(cursor2);
                Town.useItem(item, items);
                refreshList(items);
                DialogForm form = new DialogForm(76);
                form.entryList = entryList;
                form.anchor = anchor;
                form.selectedItem = item;
                onEvent(form);
                entryList.counters[0]++;
                if (Town.isQuotaReached(entryList)) {
                    for (int k1 = 0; k1 < entryList.counters.length; k1++) {
                        entryList.counters[k1] = 0;
                    }
                }
                // The form closes when the last item is used up.
                if (items.size() == 0) {
                    return close();
                }
            } else if (GameApp.isCommand(2)) {
                return close();
            }
        } else if (mode == 76) {
            // After 49 frames this form passes its item on to result form 77.
            if (frame >= columnOffsets[columnOffsets.length - 1]) {
                DialogForm form = new DialogForm(77);
                form.anchor = anchor;
                form.selectedItem = selectedItem;
                onEvent(form);
                return close();
            }
        } else if (mode == 77) {
            if (keys.isPressed(0x100000)) {
                // The first press skips to frame 49, and a press from frame 55 closes.
                if (frame < barOffsets[barOffsets.length - 2]) {
                    frame = barOffsets[barOffsets.length - 2];
                } else if (frame >= barOffsets[barOffsets.length - 1]) {
                    return close();
                }
            }
        } else if (mode == 79) {
            int size = items.size();
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            // The shop and hire lists show four rows.
            if (scrollOffset + 4 <= cursor2) {
                scrollOffset = cursor2 - 4 + 1;
            }
            // mode2 toggles between two views. Town.closeShopList runs on both confirm and cancel.
            if (keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + 2) % 2;
            }
            if (keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % 2;
            }
            if (keys.isPressed(0x100000)) {
                Town.closeShopList(subMode);
                close();
            } else if (GameApp.isCommand(2)) {
                Town.closeShopList(subMode);
                close();
            } else if (GameApp.isCommand(7)) {
                // For the detail form, shop 1 maps to tab 0, shop 4 to tab 1, and shop 5 to tab 3.
                DialogForm form = new DialogForm(72);
                if (subMode == 1) {
                    form.subMode = 0;
                    form.changedValue = ((Character) items.elementAt(cursor2)).id;
                } else if (subMode == 4) {
                    form.subMode = 1;
                    form.changedValue = ((Accessory2) items.elementAt(cursor2)).id;
                } else if (subMode == 5) {
                    form.subMode = 3;
                    form.changedValue = ((Accessory) items.elementAt(cursor2)).id;
                }
                onEvent(form);
            }
        } else if (mode == 80) {
            int size = items.size();
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            if (scrollOffset + 4 <= cursor2) {
                scrollOffset = cursor2 - 4 + 1;
            }
            if (keys.isPressed(0x100000)) {
                Adventurer2 adventurer = (Adventurer2) items.elementAt(cursor2);
                // Money is checked before anything changes and is spent only after the check
                // passes.
                if (!app.canAfford(adventurer.price)) {
                    app.showEvent(11, null, null);
                    return false;
                }
                app.spendMoney(adventurer.price, 2);
                Monster monster = entryList;
                // Clearing gets a copy of the position, while spawn gets the monster's own array.
                Board.clearArea(new int[]{monster.position[0], monster.position[1]}, false);
                Board firstBoard = (Board) Board.boards.elementAt(0);
                // The hired adventurer is placed at the monster's cell under the first board's id.
                Monster spawned = Board.spawn(monster.position, firstBoard.id, 0, true, true);
                spawned.state = 1;
                Board.assign(spawned, adventurer);
                player.setActive(false);
                Game.changeScene(app.scene);
            } else if (GameApp.isCommand(2)) {
                close();
            }
        } else if (mode == 81) {
            if (mode2 == 0 && frame == 1) {
                app.playSound(20);
            }
            if (keys.isPressed(0x100000)) {
                if (mode2 == 0) {
                    // There are two phases. In phase 0, a press before frame 40 skips to 40 and
                    // the next press starts phase 1. In phase 1, a press before frame 55 skips
                    // there, and a press from 55 clears the board highlight and closes.
                    if (frame < introSteps[0]) {
                        frame = introSteps[0];
                    } else {
                        mode2 = 1;
                        frame = 0;
                    }
                } else if (mode2 == 1) {
                    if (frame >= introEndSteps[0]) {
                        anchor.highlighted = false;
                        return close();
                    }
                    frame = introEndSteps[0];
                }
            }
        } else if (mode == 82) {
            if (frame == 1 && mode2 == 0) {
                app.playSound(4);
            }
            if (!keys.isPressed(0x100000)) {
                if (!GameApp.isCommand(2)) {
                    return true;
                }
            }
            // A press before frame 40 skips to 40, and the next press starts phase 1. A press in
            // phase 1 awards 20 fame and closes. Cancel acts like confirm here.
            if (frame < 40) {
                frame = 40;
            } else if (mode2 == 0) {
                mode2 = 1;
                frame = 0;
            } else {
                player.addFame(20, true, 6);
                close();
            }
        } else if (mode == 83) {
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + 3) % 3;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % 3;
            }
            if (keys.isPressed(0x100000)) {
                if (cursor2 == 0) {
                    DialogForm form = new DialogForm(84);
                    form.subMode = 0;
                    return onEvent(form);
                }
                if (cursor2 == 1) {
                    DialogForm form = new DialogForm(84);
                    form.subMode = 1;
                    return onEvent(form);
                }
                if (cursor2 == 2) {
                    return onEvent(new DialogForm(85));
                }
            } else if (GameApp.isCommand(2)) {
                return close();
            }
        } else if (mode == 84) {
            // The shop list is reloaded every frame, before the cursor is used.
            loadShopItems(subMode);
            int size = items.size();
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            if (subMode == 0) {
                if (keys.isRepeated(0x10000)) {
                    mode2 = (mode2 - 1 + 2) % 2;
                }
                if (keys.isRepeated(0x40000)) {
                    mode2 = (mode2 + 1) % 2;
                }
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            if (scrollOffset + 5 <= cursor2) {
                scrollOffset = cursor2 - 5 + 1;
            }
            if (keys.isPressed(0x100000)) {
                // shopRefreshPending is static and shared by every form. The next confirm here is
                // spent on reloading the shop instead of buying.
                if (shopRefreshPending > 0) {
                    shopRefreshPending = 0;
                    reloadShop(subMode);
                    return false;
                }
                Item item = (Item) items.elementAt(cursor2);
                // Money is checked only when buying.
                if (subMode == 0 && !app.canAfford(item.price)) {
                    app.showEvent(11, null, null);
                    return false;
                }
                if (subMode == 0) {
                    Town.buyItem(item, items);
                } else if (subMode == 1) {
                    Town.sellItem(item, items);
                }
                // A buy or sale can shorten the list. A cursor past the end returns to 0, and the
                // five-row window is pulled back: 8 items with the window at 4 become 7, and the
                // window moves to max(7 - 5, 0) = 2.
                if (cursor2 >= items.size()) {
                    cursor2 = 0;
                }
                if (scrollOffset > cursor2) {
                    scrollOffset = cursor2;
                }
                if (scrollOffset + 5 <= cursor2) {
                    scrollOffset = cursor2 - 5 + 1;
                }
                if (scrollOffset > items.size() - 5) {
                    scrollOffset = GameApp.max(items.size() - 5, 0);
                    cursor2 = GameApp.clamp(cursor2, 0, items.size() - 1);
                }
                DialogForm form = new DialogForm(86);
                form.selectedItem = item;
                form.subMode = subMode;
                onEvent(form);
                app.playCue(GameApp.CUE_IDS[app.cueIndex]);
                if (items.size() == 0) {
                    if (subMode == 0) {
                        app.showEvent(13, null, null);
                    } else if (subMode == 1) {
                        app.showEvent(14, null, null);
                    }
                    for (int k1 = 0; k1 < items.size(); k1++) {
                        ((Item) items.elementAt(k1)).checked = true;
                    }
                    return close();
                }
                // Half price uses integer division, so a price of 125 sells for 62.
                int price = item.price;
                // Selling pays back half the price.
                showPrice("\u307e\u3044\u3069\u3042\u308a!", subMode == 1 ? price / 2 : price);
            } else if (GameApp.isCommand(2)) {
                // Cancel marks every listed item as checked before closing.
                for (int k1 = 0; k1 < items.size(); k1++) {
                    ((Item) items.elementAt(k1)).checked = true;
                }
                close();
            }
        } else if (mode == 85) {
            int size = items.size();
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            // This list shows three rows.
            if (scrollOffset + 3 <= cursor2) {
                scrollOffset = cursor2 - 3 + 1;
            }
            if (keys.isPressed(0x100000)) {
                Board board = (Board) items.elementAt(cursor2);
                if (!player.canPay(board.cost)) {
                    app.showEvent(12, null, null);
                    return false;
                }
                // The cost is paid before unlock form 93 is queued. The unlock itself happens in
                // that form under actionKind 3.
                player.pay(board.cost);
                DialogForm form = new DialogForm(93);
                form.actionKind = 3;
                form.actionIndex = board.id;
                onEvent(form);
                close();
                // Entries are marked checked on this form's own list after close is called.
                for (int k1 = 0; k1 < items.size(); k1++) {
                    ((Board) items.elementAt(k1)).checked = true;
                }
            } else {
                if (GameApp.isCommand(2)) {
                    for (int k1 = 0; k1 < items.size(); k1++) {
                        ((Board) items.elementAt(k1)).checked = true;
                    }
                    return close();
                }
                if (GameApp.isCommand(7)) {
                    // Command 7 opens the board menu in view-only mode.
                    DialogForm form = new DialogForm(74);
                    form.subMode = 1;
                    form.anchor = (Board) items.elementAt(cursor2);
                    return onEvent(form);
                }
            }
        } else if (mode == 86) {
            return close();
        } else if (mode == 87) {
            // The music cue starts on frame 1. The first time, active is only set. After an award
            // resets frame to 0, frame 1 comes round again and event 23 reports the remaining
            // medals.
            if (frame == 1) {
                app.playMusicCue(3);
                if (player.medals > 0 && active) {
                    app.showEvent(23, "" + player.medals, null);
                    return false;
                }
                active = true;
            }
            // parentScreen is the cancel confirmation, and its choice 0 ends the ceremony.
            if (parentScreen != null) {
                if (parentScreen.choice == 0) {
                    app.showEvent(22, null, null);
                    app.resumeMusic();
                    return close();
                }
                parentScreen = null;
            }
            // childScreen is the award question. Choice 0 spends one medal, then queues award form
            // 88 and, if one is returned, the stat-up form.
            if (childScreen != null) {
                if (childScreen.choice == 0) {
                    Adventurer2 adventurer = (Adventurer2) items.elementAt(cursor2);
                    player.medals--;
                    DialogForm statForm = Town.createMedalStatUp(adventurer, Town.MEDAL_STAT_BONUS[0],
                            Town.MEDAL_STAT_BONUS[1], true);
                    DialogForm form = new DialogForm(88);
                    form.character = adventurer;
                    onEvent(form);
                    if (statForm != null) {
                        statForm.character = adventurer;
                        onEvent(statForm);
                    }
                    frame = 0;
                    childScreen = null;
                    return false;
                }
                childScreen = null;
            }
            // The ceremony ends by itself when no medals are left.
            if (player.medals <= 0) {
                app.resumeMusic();
                app.showEvent(22, null, null);
                return close();
            }
            int size = items.size();
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            if (scrollOffset + 5 <= cursor2) {
                scrollOffset = cursor2 - 5 + 1;
            }
            // mode2 cycles over three views.
            if (keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + 3) % 3;
            }
            if (keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % 3;
            }
            if (keys.isPressed(0x100000)) {
                childScreen = createQuestion(formatMessage("<0>\u3055\u3093\u306b<br>\u52f2\u7ae0\u3092\u6388\u4e0e\u3057\u307e\u3059\u3002",
                        ((Adventurer2) items.elementAt(cursor2)).getName()), "\u306f\u3044\t\u3044\u3044\u3048");
                onEvent(childScreen);
            } else {
                if (GameApp.isCommand(10)) {
                    parentScreen = createConfirm("\u52f2\u7ae0\u6388\u4e0e\u5f0f\u3092\u4e2d\u6b62\u3057\u307e\u3059\u304b",
                            "\u306f\u3044\t\u3044\u3044\u3048");
                    return onEvent(parentScreen);
                }
                if (GameApp.isCommand(7)) {
                    DialogForm form = new DialogForm(60);
                    form.character = (Adventurer2) items.elementAt(cursor2);
                    form.cost = 0;
                    return onEvent(form);
                }
            }
        } else if (mode == 88) {
            // Elapsed counts frames since the current phase began. mode2 is 0 or 1, so in phase 1
            // this is frame - 135.
            int elapsed = frame - mode2 * layoutOffsetsC[layoutOffsetsC.length - 1];
            if (mode2 == 0 && frame >= layoutOffsetsC[layoutOffsetsC.length - 1]) {
                mode2 = 1;
            }
            // Each press advances one step. Elapsed below 67 jumps to 67 (frame 202); otherwise it
            // jumps to 77 (frame 212). The close test uses elapsed from before the jump, so
            // closing always takes a separate press made once elapsed is already 77 or more.
            if (mode2 == 1 && keys.isPressed(0x100000)) {
                if (elapsed < rowHeights[rowHeights.length - 2]) {
                    frame = rowHeights[rowHeights.length - 2] + layoutOffsetsC[layoutOffsetsC.length - 1];
                } else {
                    frame = rowHeights[rowHeights.length - 1] + layoutOffsetsC[layoutOffsetsC.length - 1];
                }
                if (elapsed >= rowHeights[rowHeights.length - 1] && mode2 == 1) {
                    int eventId = Rng.nextInt(2) + 24;
                    DialogForm form = app.showEvent(eventId, null, null);
                    form.displayWidth = 1;
                    form.hero = character.id;
                    close();
                }
            }
        } else if (mode == 89) {
            if (keys.isPressed(0x100000)) {
                if (frame >= 40) {
                    close();
                } else {
                    frame = 40;
                }
            }
        } else if (mode == 90) {
            int size = items.size();
            if (keys.isRepeated(0x20000)) {
                cursor2 = (cursor2 - 1 + size) % size;
            }
            if (keys.isRepeated(0x80000)) {
                cursor2 = (cursor2 + 1) % size;
            }
            if (scrollOffset > cursor2) {
                scrollOffset = cursor2;
            }
            if (scrollOffset + 5 <= cursor2) {
                scrollOffset = cursor2 - 5 + 1;
            }
            if (keys.isPressed(0x100000)) {
                close();
            }
        } else if (mode == 91) {
            // Presses of these four keys are swallowed on this screen.
            if (keys.isPressed(0x2) || keys.isPressed(0x8) || keys.isPressed(0x80) || keys.isPressed(0x200)) {
                return false;
            }
            if (keys.isPressed(0x20000)) {
                // The four entries wrap on single presses, not on repeats.
                cursor2 = (cursor2 - 1 + 4) % 4;
            }
            if (keys.isPressed(0x80000)) {
                cursor2 = (cursor2 + 1) % 4;
            }
            Adventurer2 leader = app.adventurers[0];
            int previousGender = leader.gender;
            if (keys.isRepeated(0x10000)) {
                // Gender toggles between 0 and 1.
                leader.gender = (leader.gender - 1 + 2) % 2;
            }
            if (keys.isRepeated(0x40000)) {
                leader.gender = (leader.gender + 1 + 2) % 2;
            }
            // Follow the default name of the new gender until the player types a name.
            if (previousGender != leader.gender && !enabled) {
                leader.setName(Adventurer2.DEFAULT_NAMES[leader.gender]);
            }
            if (keys.isPressed(0x100000)) {
                if (cursor2 == 0) {
                    // The last argument is the maximum input length: 14 for the town name, 12 for
                    // the hero name. A null result keeps the old value.
                    String townName = app.profile.inputText("\u8857\u306e\u540d\u524d(\u5168\u89d2\uff17\u6587\u5b57)",
                            app.profile.townName, 14);
                    if (townName != null) {
                        app.profile.townName = new String(townName);
                    }
                    // Keys are cleared after text input so the press that opened it is not seen
                    // again.
                    Game.clearKeys();
                } else if (cursor2 == 1) {
                    String heroName = app.profile.inputText("\u5192\u967a\u8005\u306e\u540d\u524d(\u5168\u89d2\uff16\u6587\u5b57)",
                            leader.getName(), 12);
                    if (heroName != null) {
                        leader.setName(heroName);
                        // enabled records that a name was typed, which stops a gender switch from
                        // overwriting it.
                        enabled = true;
                    }
                    Game.clearKeys();
                } else if (cursor2 != 2 && cursor2 == 3) {
                    try {
                        // If the start fails, the session is dropped and an error message form is
                        // shown.
                        app.startNewGame(app.profile.settings, app.profile.townName);
                        Game.changeScene(app.scene);
                    } catch (Exception e1) {
                        app.session = null;
                        app.session = null;
                        onEvent(createMessage("\u30b2\u30fc\u30e0\u958b\u59cb\u306b\u5931\u6557\u3057\u307e\u3057\u305f"));
                    }
                }
            } else if (GameApp.isCommand(2)) {
                choice = -1;
                return close();
            }
        } else if (mode == 92) {
            if (keys.isPressed(0x100000)) {
                return close();
            }
            if (GameApp.isCommand(2)) {
                return close();
            }
        } else if (mode == 93) {
            if (frame == 1) {
                app.playSound(5);
            }
            if (keys.isPressed(0x100000)) {
                if (frame < 40) {
                    frame = 40;
                } else if (frame >= 40) {
                    // The reward is applied by the dismissing press at frame 40 or later. For kind
                    // 0, actionIndex is an amount of money; for other kinds it indexes the named
                    // array.
                    if (actionKind == 0) {
                        app.addMoney(actionIndex, 4);
                    } else if (actionKind == 1) {
                        player.unlock(actionIndex);
                    } else if (actionKind == 2) {
                        app.adventurers[actionIndex].recruit();
                    } else if (actionKind == 3) {
                        Board.unlock(actionIndex);
                    } else if (actionKind == 4) {
                        app.weapons[actionIndex].unlock();
                    } else if (actionKind == 5) {
                        app.jobs[actionIndex].unlock();
                    } else if (actionKind == 6) {
                        app.armors[actionIndex].unlock();
                    } else if (actionKind == 7) {
                        app.accessories[actionIndex].unlock();
                    } else if (actionKind == 8) {
                        app.itemCatalog[actionIndex].unlock();
                    }
                    return close();
                }
            }
        } else if (mode == 94 || mode == 95) {
            if (frame == 1) {
                app.playSound(5);
            }
            if (keys.isPressed(0x100000)) {
                if (frame < 40) {
                    frame = 40;
                } else if (frame >= 40) {
                    // These are the same rewards as mode 93, plus kinds 9 to 11.
                    if (actionKind == 0) {
                        app.addMoney(actionIndex, 4);
                    } else if (actionKind == 1) {
                        player.unlock(actionIndex);
                    } else if (actionKind == 2) {
                        app.adventurers[actionIndex].recruit();
                    } else if (actionKind == 3) {
                        Board.unlock(actionIndex);
                    } else if (actionKind == 4) {
                        app.weapons[actionIndex].unlock();
                    } else if (actionKind == 5) {
                        app.jobs[actionIndex].unlock();
                    } else if (actionKind == 6) {
                        app.armors[actionIndex].unlock();
                    } else if (actionKind == 7) {
                        app.accessories[actionIndex].unlock();
                    } else if (actionKind == 8) {
                        app.itemCatalog[actionIndex].unlock();
                    } else if (actionKind == 9) {
                        player.setFlag(32);
                    } else if (actionKind == 10) {
                        player.medals++;
                    } else if (actionKind == 11) {
                        app.facilities[actionIndex].unlock();
                    }
                    return close();
                }
            }
        } else if (mode == 96) {
            if (frame == 1 && mode2 == 0) {
                app.playSound(5);
            }
            if (keys.isPressed(0x100000)) {
                if (mode2 == 0) {
                    // rowEnds[0] is 77. In phase 1, the first press skips there and the next press
                    // closes.
                    if (frame < effectSteps[0]) {
                        frame = effectSteps[0];
                    } else {
                        mode2 = 1;
                        frame = 0;
                    }
                } else if (mode2 == 1) {
                    if (frame >= rowEnds[0]) {
                        return close();
                    }
                    frame = rowEnds[0];
                }
            }
        } else if (mode == 97) {
            // This mode acts on its first update and closes at once.
            player.alert = false;
            return close();
        } else if (mode == 98) {
            int income = Town.collectIncome();
            // Income is added and announced before each adventurer's earned and spent totals are
            // cleared.
            app.addMoney(income, 4);
            app.addNews(28, formatAmount("G", (long) income));
            for (int k1 = 0; k1 < app.adventurers.length; k1++) {
                Adventurer2 adventurer = app.adventurers[k1];
                adventurer.earned = 0;
                adventurer.spent = 0;
            }
            return close();
        } else if (mode == 99) {
            if (keys.isPressed(0x100000) && frame >= 40) {
                return close();
            }
        } else if (mode == 100) {
            // updateDaily runs on every frame this form is open, not just once.
            Town.updateDaily();
            if (keys.isPressed(0x100000) && frame >= 40) {
                return close();
            }
        }
        return true;
    }
}
