package game;

import engine.Game;
import java.util.Vector;

import kairo.android.ui.Graphics;
import kairo.android.ui.Launcher;
import kairo.android.ui.TextBox;
import kairo.android.util.Bits;
import kairo.android.util.Strings;
import kairo.core.app.AppConfig;
import model.Accessory;
import model.Accessory2;
import model.Adventurer2;
import model.Board;
import model.Character;
import model.Entry;
import model.Item;
import model.Job;
import model.Relic;
import world.BattleUnit;
import world.Hero;
import world.Monster;
import world.Town;

/**
 * One form class serves every dialog, chosen by mode. update2 handles most modes and passes the
 * rest to updateExtra. A child form's result is read from its choice field on a later update
 * through parentScreen or nextScreen, and that reference is cleared so the result is handled only
 * once.
 */
public final class DialogForm extends BaseForm {
    public static int bestValue;
    public static int scrollOffsetX;
    public static int scoreCount;
    public static int extraCount;
    protected static final String[] labels = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
    /**
     * These are setting keys for getSetting and setValue, indexed by cursor2. labels, menuCosts,
     * cycleFlags and menuLevels must stay parallel by row. menuLevels is the number of values a
     * row cycles through.
     */
    protected static final int[] menuCosts = {393216, 458752, 524288, 589824, 720896};
    /**
     * On rows marked true, the stored value is the displayed value flipped mod 2. The flip is
     * applied when reading and applied again before writing. For example, stored 0 shows as 1;
     * stepping the display to 0 writes (0 + 1) % 2 = 1. The array is indexed by cursor2, so only
     * the first five entries are reached.
     */
    protected static final boolean[] cycleFlags = {true, true, false, false, false, false};
    protected static final int[] menuLevels = {2, 2, 6, 6, 2};
    protected static final String[] altLabels = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
    protected static final int[] altOptionKeys = {393216, 458752, 524288, 589824, 720896};
    protected static final boolean[] altCycleFlags = {true, true, false, false, false};
    protected static final int[] altTabWeights = {2, 2, 6, 6, 2};
    public static final int COLOR_DARK = Graphics.rgb(68, 58, 21);
    public static final int colorOrange = Graphics.rgb(255, 153, 55);
    public static final int[] defaultCosts = {3000, 500, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] offsets = {80, 110, 130};
    public static final int[] barOffsets = {2, 32, 34, 49, 55};
    public static final int[] confirmSteps = {60, 70};
    public static final int[] insetsC = {12, 52, 62, 77, 83};
    public static final int[] segmentRanges = {15, 36, 36, 99};
    public static final int[] sizesD = {130, 105};
    /**
     * Each entry builds on the last phaseTimes value. If that value is P, the entries are 2, P+2,
     * P+12, P+52 and P+58. Mode 28 uses the last entry to start the quest, the second-to-last as
     * the cap for fast-forward, and entry 1 as the earliest frame a press can speed things up.
     */
    public static final int[] gaugeOffsets = {2, DialogForm.phaseTimes[DialogForm.phaseTimes.length - 1] + 2,
            DialogForm.phaseTimes[DialogForm.phaseTimes.length - 1] + 2 + 10,
            DialogForm.phaseTimes[DialogForm.phaseTimes.length - 1] + 2 + 10 + 40,
            DialogForm.phaseTimes[DialogForm.phaseTimes.length - 1] + 2 + 10 + 40 + 6};
    public static final int[] columnOffsets2 = {2, DialogForm.phaseTimes[DialogForm.phaseTimes.length - 1] + 2,
            DialogForm.phaseTimes[DialogForm.phaseTimes.length - 1] + 2 + 10};
    /**
     * In the alt layout, submenus are shifted right by this amount: left becomes 28 + 68 = 96
     * instead of 68.
     */
    private static int baseCount = 28;
    public static final int[] cellSizes = {75, 75, 45, 45, 65, 45, 65, 9999};
    public int waitFrames;
    public Vector[] itemLists;
    public Vector items;
    public Vector choices;
    public Vector[] itemLists2;
    public Hero dataSource;
    public Item selectedItem;
    public Relic rendererB;
    private int debugStage;
    private Town player;
    private int scrollOffset;
    private int frameCounter;
    private TextBox dayDialog;
    private String[] dialogLines;
    private String saveMessage;
    private int lastIndexCount;
    private int pageCount;
    private DialogForm parentScreen;
    private DialogForm nextScreen;
    private String keyName;
    private int lastIndex;
    private int[] cursorRows;
    public long startTime;
    private int optionIndex;
    private int saveState;
    public int frame;
    public int tick;
    public int subMode;
    public int changedValue;
    public String[] textLines;
    public int mode2;
    public int displayWidth;
    public int cursor3;
    public BattleUnit creature;
    public Adventurer2 character;
    public Monster entryList;
    public Board anchor;
    public Job resources;
    public Entry currentQuest;
    public int actionKind;
    public int actionIndex;
    public int count;
    public boolean active;
    private String trace = "";
    public int cost = 0;
    public int hoverIndex = -1;
    public int choice = -1;
    public int buttonMode = 0;
    public boolean finished;
    public int mode;
    public int cursor2;
    private int baseX;
    private int baseY;

    @Override
    public final boolean update2() {
        trace = "update()";
        // The remainder keeps the counter from going negative: at Integer.MAX_VALUE - 1 the next
        // step gives MAX_VALUE % MAX_VALUE = 0 and starts over.
        frame = (frame + 1) % Integer.MAX_VALUE;
        tick = (tick + 1) % Integer.MAX_VALUE;
        FormStack forms = FormStack.getInstance();
        finished = false;
        // While waitFrames is positive the form only refreshes. The update that brings it to zero
        // goes on to handle input in that same frame.
        if (waitFrames > 0) {
            screen.refresh();
            waitFrames--;
            if (waitFrames > 0)
                return true;
        }
        if (buttonMode > 0) {
            buttonMode--;
            if (buttonMode == 0)
                screen.refresh();
        }
        frameCounter = (frameCounter + 1) % Integer.MAX_VALUE;
        // optionIndex holds a sound to play once on the next update; -1 means none.
        if (optionIndex != -1)
            game.playSound(optionIndex);
        optionIndex = -1;
        game.animations.entries[22].step();
        game.animations.entries[21].step();
        game.animations.entries[23].step();
        // The cursor wraps in both directions. choice is stored before the pop so the opener can
        // read it.
        if (mode == 1 || mode == 19 || mode == 2) {
            // Plain choice list
            if (input.isRepeated(0x40000)) {
                cursor2 = (cursor2 + 1) % dialogLines.length;
            } else if (input.isRepeated(0x10000)) {
                cursor2 = (cursor2 - 1 + dialogLines.length) % dialogLines.length;
            } else if (input.isPressed(0x100000)) {
                choice = cursor2;
                forms.pop();
                if (mode == 19 && choice == 0)
                    Launcher.open(Game.LINK);
            } else if (Game.isCommand(2)) {
                forms.pop();
            }
        } else if (mode == 3) {
            if (layoutId == Game.STATES[3])
                relayout(Game.STATES[5], Game.STATES[2]);
            // A child that closed with choice -1 made no pick. The input is consumed so the same
            // press does not also act on this menu.
            if (parentScreen != null) {
                int result = parentScreen.choice;
                parentScreen = null;
                if (result == -1)
                    return Game.consumeInput();
            }
            int left = 68;
            if (usesAltLayout())
                left = baseCount + 68;
            // advanceLayout returns null until a row is picked, and selected[0] is then the item
            // id. Submenus open beside the picked row, 28 pixels per row. For example, cursor2 = 2
            // opens them at baseY + 56.
            int[] selected = advanceLayout();
            if (selected != null) {
                int item = selected[0];
                if (item == 0) {
                    if (!game.isShown(114))
                        game.showMessage(114, null, null);
                    open(new DialogForm(21));
                } else {
                    if (item == 1)
                        return open(new DialogForm(4, left + baseX, baseY + cursor2 * 28));
                    if (item == 2)
                        return open(new DialogForm(7, left + baseX, baseY + cursor2 * 28));
                    if (item == 4)
                        return open(new DialogForm(83));
                    if (item == 3) {
                        player.refreshStock();
                        player.refreshItems();
                        return open(new DialogForm(41));
                    }
                    if (item == 5)
                        return open(new DialogForm(9, left + baseX, baseY + cursor2 * 28));
                    if (item == 6)
                        return open(new DialogForm(10, left + baseX, baseY + cursor2 * 28));
                }
                return Game.consumeInput();
            }
            // This form is popped before form 14 opens, so form 14 replaces it rather than
            // stacking on top.
            if (Game.isCommand(3)) {
                forms.pop();
                return open(new DialogForm(14));
            }
            if (Game.isCommand(5))
                Launcher.open(AppConfig.LINK);
        } else if (mode == 4) {
            // A confirmed cancel ends the quest, costs 10 reputation and posts event 26. Any other
            // answer only clears the reference.
            if (parentScreen != null) {
                if (parentScreen.choice == 0) {
                    player.cancelQuest();
                    parentScreen = null;
                    game.showMessage(80, null, null);
                    player.changeReputation(-10);
                    if (!game.isShown(162))
                        game.showMessage(162, null, null);
                    game.postEvent(26, null);
                    return Game.consumeInput();
                }
                parentScreen = null;
            }
            int[] selected = advanceLayout();
            if (selected != null) {
                int item = selected[0];
                if (item == 7) {
                    if (player.isOnQuest()) {
                        open(new DialogForm(58));
                        Entry entry = player.currentHero.getEntry();
                        game.showMessage(62, entry.getName(), null);
                        open(new DialogForm(26));
                    } else {
                        open(new DialogForm(22));
                    }
                } else {
                    if (item == 8) {
                        parentScreen = confirmForm(
                                "\u5b9f\u884c\u4e2d\u306e\u30af\u30a8\u30b9\u30c8\u3092<br>\u4e2d\u6b62\u3057\u307e\u3059\u304b",
                                "\u306f\u3044\t\u3044\u3044\u3048");
                        return open(parentScreen);
                    }
                    if (item == 9)
                        open(new DialogForm(40));
                }
                return Game.consumeInput();
            }
        } else if (mode == 7) {
            int[] selected = advanceLayout();
            if (selected != null) {
                int item = selected[0];
                if (item == 10) {
                    DialogForm uiform = new DialogForm(48);
                    uiform.subMode = 1;
                    open(uiform);
                } else if (item == 11) {
                    if (!game.isShown(97))
                        game.showMessage(97, null, null);
                    open(new DialogForm(83));
                } else if (item == 12) {
                    open(new DialogForm(51));
                }
                return Game.consumeInput();
            }
        } else if (mode == 5) {
            int[] selected = advanceLayout();
            if (selected != null) {
                if (selected[0] == 13) {
                    player.refreshItems();
                    open(new DialogForm(41));
                }
                return Game.consumeInput();
            }
        } else if (mode == 8) {
            if (parentScreen != null) {
                if (parentScreen.choice == 0)
                    forms.pop();
                parentScreen = null;
                return false;
            }
            if (advanceLayout() != null)
                return Game.consumeInput();
        } else if (mode == 9) {
            int[] selected = advanceLayout();
            if (selected != null) {
                int item = selected[0];
                if (item == 14)
                    open(new DialogForm(34));
                else if (item == 15)
                    open(new DialogForm(35));
                else if (item == 16)
                    open(new DialogForm(36));
                else if (item == 17)
                    open(new DialogForm(37));
                else if (item == 18)
                    open(new DialogForm(38));
                return Game.consumeInput();
            }
        } else if (mode == 10) {
            // A confirmed child exits the screen unless its hoverIndex is 99; in that case
            // Game.LINK is opened instead.
            if (parentScreen != null) {
                if (parentScreen.choice == 0) {
                    if (parentScreen.hoverIndex != 99)
                        return screen.exit();
                    parentScreen = null;
                    Launcher.open(Game.LINK);
                }
                parentScreen = null;
            }
            int[] selected = advanceLayout();
            if (selected != null) {
                int item = selected[0];
                if (item == 20) {
                    open(new DialogForm(14));
                } else if (item == 21) {
                    open(new DialogForm(12));
                } else if (item == 22) {
                    open(new DialogForm(13));
                } else {
                    if (item == 23)
                        return open(messageForm(format(
                                "\u30cf\u30a4\u30b9\u30b3\u30a2\u306f<br>\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!"),
                                null));
                    if (item == 24) {
                        parentScreen = askForm("\u30b2\u30fc\u30e0\u3092\u7d42\u4e86\u3057\u307e\u3059",
                                "\u306f\u3044\t\u3044\u3044\u3048");
                        return open(parentScreen);
                    }
                    if (item == 28)
                        return screen.show(game.menuView);
                }
                return Game.consumeInput();
            }
            if (Game.isCommand(5))
                Launcher.open(AppConfig.LINK);
        } else if (mode == 20) {
            // choice is set before the confirmation, so the caller sees 1 or 2 only if the child
            // answered 0. A declined confirm leaves this form open with choice still set.
            if (parentScreen != null) {
                if (parentScreen.choice == 0)
                    return close();
                parentScreen = null;
            }
            int[] selected = advanceLayout();
            if (selected != null) {
                int item = selected[0];
                if (item == 25) {
                    choice = 0;
                    return close();
                }
                if (item == 26) {
                    choice = 1;
                    parentScreen = askForm(
                            "\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b<br>\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059",
                            "\u306f\u3044\t\u3044\u3044\u3048");
                    return open(parentScreen);
                }
                if (item == 27) {
                    choice = 2;
                    parentScreen = askForm(
                            "\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f<br>\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059",
                            "\u306f\u3044\t\u3044\u3044\u3048");
                    return open(parentScreen);
                }
            }
        } else if (mode == 0) {
            // Each press either finishes the typing of the current page or moves to the next page.
            // After the last page, the chain follows lastIndex to the next script, and -1 pops the
            // form.
            dayDialog.update();
            if (input.isPressed(0x100000)) {
                if (dayDialog.isFinished()) {
                    lastIndexCount++;
                    if (lastIndexCount < textLines.length) {
                        dayDialog.setText(textLines[lastIndexCount]);
                    } else {
                        if (lastIndex == -1)
                            return forms.pop();
                        String script = Game.SCRIPTS[lastIndex];
                        // Each script line: unused, next line index, then the pages, separated by tabs
                        String[] parts = Strings.split(keyName != null ? Strings.replace(script, keyName) : script, "\t");
                        lastIndex = Integer.parseInt(parts[1]);
                        textLines = new String[parts.length - 2];
                        System.arraycopy(parts, 2, textLines, 0, parts.length - 2);
                        lastIndexCount = 0;
                        dayDialog.setText(textLines[lastIndexCount]);
                    }
                } else {
                    dayDialog.skip();
                }
            }
        } else if (mode == 11) {
            // The row picks the sound on frame 1. A press before frame 40 skips to 40; a press at
            // or after 40 pops the form.
            int row = cursorRows[mode2];
            if (frame == 1) {
                if (row == 0)
                    game.playSound(4);
                else if (row == 1)
                    game.playSound(6);
            }
            if (input.isPressed(0x100000)) {
                if (frame < 40)
                    frame = 40;
                else if (frame >= 40)
                    forms.pop();
            } else if (Game.isCommand(2)) {
                forms.pop();
            }
        } else if (mode == 12) {
            // frame was already advanced at the top of update2, so this second step makes it move
            // by two and wrap at 20. From 18 it goes to 19 and then to 0, so it takes only even
            // values.
            frame = (frame + 1) % 20;
            if (usesMainLayout()) {
                if (input.isRepeated(0x20000))
                    cursor2 = (cursor2 - 1 + labels.length) % labels.length;
                if (input.isRepeated(0x80000))
                    cursor2 = (cursor2 + 1) % labels.length;
                int current = getSetting(menuCosts[cursor2], 0);
                if (cycleFlags[cursor2]) {
                    current++;
                    current %= 2;
                }
                // On the rotation row, a stored -1 shows as 0 and any other stored value shows as
                // 1. When writing, 0 stores -1 and 1 stores the device's current rotation.
                if (cursor2 == 4) {
                    if (current == -1)
                        current = 0;
                    else
                        current = 1;
                }
                int next;
                // Row 1 cannot be changed while game.record.flags[9] is 0. next stays equal to
                // current, so nothing is written.
                if (cursor2 == 1 && game.record.flags[9] == 0) {
                    next = current;
                } else {
                    // Both direction keys are checked. If both repeat in the same update, -1 and
                    // +1 cancel and no value is written.
                    if (input.isRepeated(0x10000))
                        next = (current - 1 + menuLevels[cursor2]) % menuLevels[cursor2];
                    else
                        next = current;
                    if (input.isRepeated(0x40000)) {
                        next++;
                        next %= menuLevels[cursor2];
                    }
                }
                // A value is written only when it changed. The cycleFlags flip is undone first, so
                // the stored form stays inverted.
                if (current != next) {
                    if (cycleFlags[cursor2])
                        next = (next + 1) % 2;
                    if (cursor2 == 4) {
                        if (next == 0)
                            next = -1;
                        else
                            next = device.getRotation();
                    }
                    setValue(menuCosts[cursor2], next);
                }
                // Errors from saving are swallowed, so the back command always closes the form.
                if (Game.isCommand(2)) {
                    try {
                        game.saveSettings();
                    } catch (Exception ignored) {
                    }
                    return close();
                }
            } else if (usesAltLayout()) {
                if (input.isRepeated(0x20000))
                    cursor2 = (cursor2 - 1 + altLabels.length) % altLabels.length;
                if (input.isRepeated(0x80000))
                    cursor2 = (cursor2 + 1) % altLabels.length;
                int current = getSetting(altOptionKeys[cursor2], 0);
                if (altCycleFlags[cursor2]) {
                    current++;
                    current %= 2;
                }
                int value = 0;
                if (cursor2 == 4) {
                    if (current != -1)
                        value = 1;
                } else {
                    value = current;
                }
                int next;
                if (cursor2 == 1 && game.record.flags[9] == 0) {
                    next = value;
                } else {
                    if (input.isRepeated(0x10000))
                        next = (value - 1 + altTabWeights[cursor2]) % altTabWeights[cursor2];
                    else
                        next = value;
                    if (input.isRepeated(0x40000)) {
                        next++;
                        next %= altTabWeights[cursor2];
                    }
                }
                if (value != next) {
                    if (altCycleFlags[cursor2]) {
                        next++;
                        next %= 2;
                    }
                    if (cursor2 == 4) {
                        if (next == 0)
                            next = -1;
                        else
                            next = device.getRotation();
                    }
                    setValue(altOptionKeys[cursor2], next);
                }
                if (Game.isCommand(2)) {
                    try {
                        game.saveSettings();
                        game.townView.refresh();
                    } catch (Exception ignored) {
                    }
                    return close();
                }
            }
        } else if (mode == 13) {
            int previous = mode2;
            int pageTotal = game.helpPages.length + 1;
            if (input.isPressed(0x100000) || input.isRepeated(0x40000))
                mode2 = (mode2 + 1) % pageTotal;
            if (input.isRepeated(0x10000))
                mode2 = (mode2 - 1 + pageTotal) % pageTotal;
            // The extra last page has no help text
            if (previous != mode2 && mode2 != pageTotal - 1) {
                dayDialog.setText(game.helpPages[mode2]);
                dayDialog.skip();
            }
            if (Game.isCommand(2, 0x100000))
                return forms.pop();
        } else if (mode == 14) {
            // State 0 only moves to state 1, so the save never runs on the form's first update.
            if (saveState == 0) {
                saveState = 1;
            } else if (saveState == 1) {
                try {
                    game.saveGame();
                    saveMessage = "\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u5b8c\u4e86";
                } catch (Exception exception) {
                    saveMessage = format("\u30bb\u30fc\u30d6\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3010<0>\u3011",
                            game.saveName) + exception;
                    // Each failure is appended to texts[10], and only the last 1024 characters are
                    // kept. For example, 1100 characters are cut to characters 76 to 1099.
                    String[] texts = game.record.texts;
                    texts[10] = texts[10] + exception.toString() + ":" + saveMessage;
                    if (game.record.texts[10].length() > 1024)
                        game.record.texts[10] = game.record.texts[10].substring(game.record.texts[10].length() - 1024);
                    try {
                        game.saveSettings();
                    } catch (Exception ignored) {
                    }
                }
                // State 2 is reached after success or failure alike, and only then does input
                // close the form.
                saveState = 2;
            } else if (saveState == 2) {
                if (Game.isCommand(2, 0x100000))
                    return forms.pop();
            }
        } else if (mode == 15) {
            frame = (frame + 1) % 20;
            if (input.isRepeated(0x10000))
                mode2 = (mode2 - 1 + pageCount) % pageCount;
            if (input.isRepeated(0x40000))
                mode2 = (mode2 + 1 + pageCount) % pageCount;
            if (input.isPressed(0x100000)) {
                mode2++;
                if (mode2 >= pageCount)
                    return forms.pop();
            }
            if (Game.isCommand(2))
                return forms.pop();
        } else if (mode == 16) {
            // subMode is used as a countdown here. A start value of 0 or less pops the form on its
            // first update.
            subMode--;
            if (subMode <= 0)
                return forms.pop();
        } else if (mode == 17) {
            stepStage();
        } else if (mode == 21) {
            screen.refresh();
            // Input is ignored until frame 3. There are three tabs in mode2, and changing tabs
            // resets the cursor and the scroll.
            if (frame >= 3) {
                int previousId = cursor2 < itemLists[mode2].size()
                        ? ((Integer) itemLists[mode2].elementAt(cursor2)).intValue() : -99;
                int lastRow = 4;
                // The cursor always spans at least five rows, so lastRow is at least 4. Rows past
                // the list give id -99. For example, size 3 gives lastRow 4 and size 8 gives 7.
                if (itemLists[mode2].size() - 1 > 4)
                    lastRow = itemLists[mode2].size() - 1;
                if (input.isRepeated(0x20000))
                    cursor2--;
                if (input.isRepeated(0x80000))
                    cursor2++;
                if (cursor2 == -1) {
                    cursor2 = lastRow;
                    scrollOffset = cursor2 % lastRow;
                } else if (cursor2 == lastRow + 1) {
                    cursor2 = 0;
                    scrollOffset = 0;
                }
                int tabStep;
                if (input.isRepeated(0x10000))
                    tabStep = -1;
                else
                    tabStep = 0;
                if (input.isRepeated(0x40000))
                    tabStep = 1;
                if (tabStep != 0) {
                    mode2 = (tabStep + mode2 + 3) % 3;
                    scrollOffset = 0;
                    cursor2 = 0;
                }
                int row = cursor2;
                // This is a 5-row window. For example, row 7 with offset 2 moves the offset to 3,
                // showing rows 3 to 7.
                if (row >= scrollOffset + 5)
                    scrollOffset = row - 4;
                if (row < scrollOffset)
                    scrollOffset = row;
                int id;
                if (cursor2 < itemLists[mode2].size())
                    id = ((Integer) itemLists[mode2].elementAt(cursor2)).intValue();
                else
                    id = -99;
                if (previousId != id)
                    updateStatus(id);
                if (input.isPressed(0x100000)) {
                    if (cursor2 < itemLists[mode2].size()) {
                        int price;
                        // Ids -1 and -2 are special entries priced 0 and 300. A zero price is
                        // never refused.
                        if (id == -1)
                            price = 0;
                        else if (id == -2)
                            price = 300;
                        else
                            price = game.buildings[id].getPrice();
                        if (price > 0 && price > game.status.values[0]) {
                            game.showMessage(11, null, null);
                            return false;
                        }
                        if (id == -1) {
                            Board.setPlaceMode(3);
                            game.townView.setMode(1);
                            screen.show(game.townView);
                            game.townView.moveTo(Game.STATES[0], Game.STATES[GameForm.actionSounds[1][1]]);
                        } else if (id == -2) {
                            Board.setPlaceMode(6);
                            game.townView.setMode(1);
                            screen.show(game.townView);
                        } else {
                            Board board = game.buildings[id];
                            // Kind 6 selects placement mode 1 and flag 4 selects mode 0. Any other
                            // building keeps the mode already set. Each tutorial message shows
                            // once, tracked by tutorialFlags bit 64 or 128.
                            if (board.kind == 6)
                                Board.setPlaceMode(1);
                            else if (Bits.has(board.flags, 4))
                                Board.setPlaceMode(0);
                            Board.placingId = board.id;
                            Board.placingStep = 0;
                            game.townView.setMode(1);
                            screen.show(game.townView);
                            board.isNew = false;
                            player.beginPlacement();
                            if (board.kind == 6) {
                                if (!Bits.has(player.tutorialFlags, 64)) {
                                    player.tutorialFlags = Bits.set(player.tutorialFlags, 64);
                                    open(messageForm(
                                            "\u3053\u308c\u304b\u3089\u9053\u3092\u6577\u304d\u307e\u3059!!<br>\u6577\u304d\u59cb\u3081\u305f\u3044\u5834\u6240\u3092\u30bf\u30c3\u30c1\u3067\u6c7a\u3081\u308b\u3068\u3001\u305d\u306e\u307e\u307e\u30c9\u30e9\u30c3\u30b0\u3067\u9053\u3092\u4f38\u3070\u305b\u307e\u3059\u3002",
                                            ""));
                                }
                            } else if (Bits.has(board.flags, 4) && !Bits.has(player.tutorialFlags, 128)) {
                                player.tutorialFlags = Bits.set(player.tutorialFlags, 128);
                                open(messageForm(
                                        "\u753b\u9762\u3092\u30b9\u30af\u30ed\u30fc\u30eb\u3057\u306a\u304c\u3089\u5efa\u3066\u308b\u5834\u6240\u3092\u9078\u3073\u307e\u3059\u3002\u5efa\u7269\u3092\u30bf\u30c3\u30c1\u3057\u306a\u304c\u3089\u52d5\u304b\u305b\u3070\u7d30\u304b\u3044\u8abf\u6574\u3082\u3067\u304d\u307e\u3059\u3002",
                                        ""));
                            }
                        }
                    }
                } else if (Game.isCommand(2)) {
                    close();
                } else if (Game.isCommand(7) && id >= 0) {
                    Board board = game.buildings[id];
                    DialogForm uiform = new DialogForm(74);
                    uiform.subMode = 1;
                    uiform.anchor = board;
                    open(uiform);
                }
            }
        } else if (mode == 22) {
            // The wrap divides by the list size, so the list must not be empty when a move key
            // repeats.
            int size = items.size();
            if (input.isRepeated(0x20000))
                cursor2 = (cursor2 - 1 + size) % size;
            if (input.isRepeated(0x80000))
                cursor2 = (cursor2 + 1) % size;
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            // This keeps the cursor inside 5 rows. For example, cursor 6 with offset 1 moves the
            // offset to 2.
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            // Every exit from this list calls Town.resetSelection first.
            if (input.isPressed(0x100000)) {
                Town.resetSelection();
                DialogForm uiform = new DialogForm(23);
                uiform.dataSource = (Hero) items.elementAt(cursor2);
                return open(uiform);
            }
            if (Game.isCommand(2)) {
                Town.resetSelection();
                close();
            } else if (Game.isCommand(6)) {
                Town.resetSelection();
                game.townView.select(cursor2);
                screen.show(game.townView);
            }
        } else if (mode == 23) {
            if (input.isRepeated(0x10000))
                cursor2 = (cursor2 - 1 + 2) % 2;
            if (input.isRepeated(0x40000))
                cursor2 = (cursor2 + 1) % 2;
            if (input.isPressed(0x100000)) {
                Hero hero = dataSource;
                Entry entry = hero.getEntry();
                // The cost is checked and then spent with tag 4. Form 24 opens before this form
                // closes.
                if (!game.canAfford(entry.cost)) {
                    game.showMessage(11, null, null);
                    return false;
                }
                game.spend(entry.cost, 4);
                game.townView.setMode(0);
                DialogForm uiform = new DialogForm(24);
                uiform.dataSource = hero;
                open(uiform);
                close();
            } else if (Game.isCommand(2)) {
                close();
            }
        } else if (mode == 24) {
            // Holding the confirm key doubles the speed: frame, tick and every slot counter move
            // by two per update. A slot's second field counts up from a negative delay, and its
            // adventurer arrives when the count crosses zero. The test compares the value before
            // and after the step, so a jump from -1 to 1 at double speed still counts as crossing.
            boolean fast = input.isHeld(0x100000);
            if (fast) {
                frame++;
                tick++;
            }
            for (int index = 0; index < items.size(); index++) {
                int[] slot = (int[]) items.elementAt(index);
                int before = slot[1];
                slot[1]++;
                if (fast)
                    slot[1]++;
                if (before < 0 && slot[1] >= 0) {
                    Adventurer2 adventurer = game.adventurers[slot[0]];
                    choices.addElement(adventurer);
                    // scrollOffsetX is a 10-step display timer. The first arrival starts it and
                    // counts once. Each time the timer runs out while more than one adventurer is
                    // queued, the oldest is dropped and counted. scoreCount and scrollOffsetX are
                    // static, so their values carry over between forms.
                    if (scoreCount == 0) {
                        scoreCount++;
                        scrollOffsetX = 10;
                    }
                }
            }
            if (scrollOffsetX > 0) {
                scrollOffsetX--;
                if (fast)
                    scrollOffsetX--;
                if (scrollOffsetX <= 0) {
                    if (choices.size() > 1) {
                        choices.removeElementAt(0);
                        scoreCount++;
                    }
                    if (choices.size() > 1)
                        scrollOffsetX = 10;
                }
            } else if (choices.size() > 1) {
                scrollOffsetX = 10;
            }
            // When frame reaches bestValue, the party is rebuilt from scratch with every slot's
            // adventurer. Message 9 is shown only the first time and message 8 after that; both
            // get the count. Form 25 opens before this form closes.
            if (frame >= bestValue) {
                if (!game.isShown(9))
                    game.showMessage(9, "" + scoreCount, null);
                else
                    game.showMessage(8, "" + scoreCount, null);
                if (player.party.size() > 0)
                    player.party.removeAllElements();
                for (int index = 0; index < items.size(); index++) {
                    int[] slot = (int[]) items.elementAt(index);
                    Adventurer2 adventurer = game.adventurers[slot[0]];
                    adventurer.join();
                    player.party.addElement(new Integer(adventurer.id));
                }
                DialogForm uiform = new DialogForm(25);
                uiform.dataSource = dataSource;
                open(uiform);
                close();
                return false;
            }
        } else if (mode == 25 || mode == 26) {
            // Party list: the last row adds a member
            if (nextScreen != null) {
                if (nextScreen.choice == 0) {
                    refreshParty();
                    // This puts the cursor on the add row. For example, after adding to make a
                    // party of 3, it lands on row 3.
                    cursor2 = player.party.size() + 1 - 1;
                }
                nextScreen = null;
            }
            int rows = player.party.size() + 1;
            if (input.isRepeated(0x20000))
                cursor2 = (cursor2 - 1 + rows) % rows;
            if (input.isRepeated(0x80000))
                cursor2 = (cursor2 + 1) % rows;
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            boolean pressed = input.isPressed(0x100000);
            boolean back = Game.isCommand(2);
            boolean depart = Game.isCommand(12);
            if (pressed) {
                if (cursor2 < player.party.size()) {
                    // Mode 26 only views the party, so pressing on a member closes the form.
                    if (mode == 26)
                        return close();
                    Hero hero = dataSource;
                    Entry entry = hero.getEntry();
                    DialogForm uiform = new DialogForm(28);
                    uiform.dataSource = hero;
                    uiform.currentQuest = entry;
                    open(uiform);
                } else if (pressed) {
                    // A party holds at most 9 members.
                    if (player.party.size() >= 9) {
                        game.showMessage(63, null, null);
                        return false;
                    }
                    nextScreen = new DialogForm(27);
                    return open(nextScreen);
                }
            } else if (depart) {
                Hero hero = dataSource;
                Entry entry = hero.getEntry();
                DialogForm uiform = new DialogForm(28);
                uiform.dataSource = hero;
                uiform.currentQuest = entry;
                open(uiform);
            } else if (Game.isCommand(7)) {
                if (cursor2 < player.party.size()) {
                    DialogForm uiform = new DialogForm(60);
                    int id = ((Integer) player.party.elementAt(cursor2)).intValue();
                    uiform.character = game.adventurers[id];
                    uiform.cost = 0;
                    return open(uiform);
                }
            } else if (back) {
                return close();
            }
        } else if (mode == 27) {
            int size = items.size();
            if (input.isRepeated(0x20000))
                cursor2 = (cursor2 - 1 + size) % size;
            if (input.isRepeated(0x80000))
                cursor2 = (cursor2 + 1) % size;
            if (input.isRepeated(0x10000))
                mode2 = (mode2 - 1 + 2) % 2;
            if (input.isRepeated(0x40000))
                mode2 = (mode2 + 1) % 2;
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            if (input.isPressed(0x100000)) {
                int id = ((Integer) items.elementAt(cursor2)).intValue();
                Adventurer2 adventurer = game.adventurers[id];
                if (!game.canAfford(adventurer.hireCost)) {
                    game.showMessage(11, null, null);
                    return false;
                }
                game.spend(adventurer.hireCost, 4);
                adventurer.join();
                player.party.addElement(new Integer(id));
                // Hired adventurers get flag bit 2. choice 0 tells the party list to refresh.
                adventurer.flags = Bits.set(adventurer.flags, 2);
                DialogForm uiform = game.showMessage(64, null, null);
                uiform.displayWidth = 1;
                uiform.cursor3 = id;
                open(uiform);
                choice = 0;
                close();
            } else if (Game.isCommand(2)) {
                choice = 1;
                close();
            } else if (Game.isCommand(7)) {
                int id = ((Integer) items.elementAt(cursor2)).intValue();
                Adventurer2 adventurer = game.adventurers[id];
                DialogForm uiform = new DialogForm(60);
                uiform.character = adventurer;
                uiform.cost = 0;
                return open(uiform);
            }
        } else if (mode == 28) {
            if (input.isRepeated(0x10000))
                cursor2 = (cursor2 - 1 + 2) % 2;
            if (input.isRepeated(0x40000))
                cursor2 = (cursor2 + 1) % 2;
            // After a press sets changedValue to 1, frame gains 5 extra per update, 6 in all,
            // until the second-to-last gauge offset. After that it moves by one until the last
            // offset.
            if (changedValue == 1 && frame < gaugeOffsets[gaugeOffsets.length - 2])
                frame += 5;
            // Starting a quest first clears flag bit 2 on every adventurer and then sets it only
            // on party members. Each party member's condition is reset to 0. The order matters:
            // clearing after setting would unmark the party.
            if (mode2 == 1 && frame >= gaugeOffsets[gaugeOffsets.length - 1]) {
                Hero hero = dataSource;
                Entry entry = hero.getEntry();
                screen.show(game.townView);
                player.startQuest(hero);
                Monster monster = hero.getMonster();
                if (monster != null)
                    monster.setState(1);
                for (int index = 0; index < game.adventurers.length; index++) {
                    Adventurer2 adventurer = game.adventurers[index];
                    adventurer.flags = Bits.clear(adventurer.flags, 2);
                }
                for (int index = 0; index < player.party.size(); index++) {
                    int id = ((Integer) player.party.elementAt(index)).intValue();
                    Adventurer2 adventurer = game.adventurers[id];
                    adventurer.condition = 0;
                    adventurer.flags = Bits.set(adventurer.flags, 2);
                }
                game.postEvent(15, entry.getName());
                player.progress = 0;
                return close();
            }
            if (input.isPressed(0x100000)) {
                if (mode2 == 0) {
                    if (cursor2 != 0)
                        return close();
                    mode2 = 1;
                    frame = 0;
                } else if (mode2 == 1 && frame >= gaugeOffsets[1]) {
                    changedValue = 1;
                }
            } else if (Game.isCommand(2) && mode2 == 0) {
                return close();
            }
        } else if (mode == 29) {
            if (!input.isPressed(0x100000)) {
                if (!Game.isCommand(2))
                    return true;
            }
            close();
        } else if (mode == 30) {
            // Two stages. The first press jumps to frame 40, the next starts stage 1 at frame 0,
            // and the stage 1 press after frame 40 closes the form.
            if (frame == 1 && mode2 == 0)
                game.playSound(4);
            if (!input.isPressed(0x100000)) {
                if (!Game.isCommand(2))
                    return true;
            }
            if (frame < 40) {
                frame = 40;
            } else if (mode2 == 0) {
                mode2 = 1;
                frame = 0;
            } else {
                close();
            }
        } else if (mode == 31) {
            int size = items.size();
            if (input.isRepeated(0x20000))
                cursor2 = (cursor2 - 1 + size) % size;
            if (input.isRepeated(0x80000))
                cursor2 = (cursor2 + 1) % size;
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            if (input.isPressed(0x100000))
                close();
            else if (Game.isCommand(2))
                close();
        } else if (mode == 32) {
            // The scroll positions number size - 5 + 1. For example, 8 items give offsets 0 to 3;
            // with 5 or fewer items the list does not scroll.
            int pages = Game.max(items.size() - 5 + 1, 0);
            if (pages > 0) {
                if (input.isRepeated(0x20000))
                    scrollOffset = (scrollOffset - 1 + pages) % pages;
                if (input.isRepeated(0x80000))
                    scrollOffset = (scrollOffset + 1) % pages;
            }
            if (input.isPressed(0x100000))
                close();
            else if (Game.isCommand(2))
                close();
        } else if (mode == 33) {
            if (mode2 == 0) {
                if (input.isRepeated(0x10000))
                    cursor2 = (cursor2 - 1 + 2) % 2;
                if (input.isRepeated(0x40000))
                    cursor2 = (cursor2 + 1) % 2;
            } else if (mode2 == 1 && frame >= columnOffsets2[columnOffsets2.length - 1]) {
                return close();
            }
            if (input.isPressed(0x100000)) {
                // subMode holds the price, and it is checked only for option 0. A press during the
                // animation jumps to its end, and the form closes once frame reaches the last
                // columnOffsets2 entry.
                int price = subMode;
                if (mode2 == 0) {
                    if (cursor2 == 0 && !game.canAfford(price)) {
                        game.showMessage(11, null, null);
                        return false;
                    }
                    choice = cursor2;
                    mode2 = 1;
                    frame = 0;
                } else {
                    frame = columnOffsets2[columnOffsets2.length - 1];
                }
            }
        } else if (mode == 34) {
            if (input.isPressed(0x100000))
                return open(new DialogForm(39));
            if (Game.isCommand(2))
                return close();
        } else if (mode == 40 || mode == 35) {
            int size = items.size();
            if (input.isRepeated(0x20000))
                cursor2 = (cursor2 - 1 + size) % size;
            if (input.isRepeated(0x80000))
                cursor2 = (cursor2 + 1) % size;
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            // Mode 40 has 3 tabs and mode 35 has 4. Every item's isNew mark is cleared however the
            // list is left.
            int tabs = 3;
            if (mode == 35)
                tabs = 4;
            if (input.isRepeated(0x10000))
                mode2 = (mode2 - 1 + tabs) % tabs;
            if (input.isRepeated(0x40000))
                mode2 = (mode2 + 1) % tabs;
            if (input.isPressed(0x100000)) {
                Adventurer2 adventurer = (Adventurer2) items.elementAt(cursor2);
                for (int index = 0; index < items.size(); index++)
                    ((Adventurer2) items.elementAt(index)).isNew = false;
                if (mode == 40) {
                    DialogForm uiform = new DialogForm(64);
                    uiform.character = adventurer;
                    return open(uiform);
                }
                if (mode == 35) {
                    DialogForm uiform = new DialogForm(60);
                    uiform.character = adventurer;
                    // A cost of 1 marks details opened from this list; the party and hire lists
                    // pass 0.
                    uiform.cost = 1;
                    return open(uiform);
                }
            } else if (Game.isCommand(2)) {
                for (int index = 0; index < items.size(); index++)
                    ((Adventurer2) items.elementAt(index)).isNew = false;
                close();
            }
        } else if (mode == 36) {
            if (input.isRepeated(0x10000))
                mode2 = (mode2 - 1 + 2) % 2;
            if (input.isRepeated(0x40000))
                mode2 = (mode2 + 1) % 2;
            if (input.isPressed(0x100000))
                return close();
            if (Game.isCommand(2))
                return close();
        } else if (mode == 37) {
            int size = items.size();
            if (input.isRepeated(0x20000))
                cursor2 = (cursor2 - 1 + size) % size;
            if (input.isRepeated(0x80000))
                cursor2 = (cursor2 + 1) % size;
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            if (input.isPressed(0x100000)) {
                Town.resetMarks();
                close();
            } else if (Game.isCommand(2)) {
                Town.resetMarks();
                close();
            }
        } else if (mode == 38) {
            int previousTab = mode2;
            if (input.isRepeated(0x10000))
                mode2 = (mode2 - 1 + itemLists2.length) % itemLists2.length;
            if (input.isRepeated(0x40000))
                mode2 = (mode2 + 1) % itemLists2.length;
            // Changing tabs resets the cursor and the scroll. This list shows 4 rows, not 5.
            if (previousTab != mode2) {
                cursor2 = 0;
                scrollOffset = 0;
            }
            int size = itemLists2[mode2].size();
            if (size > 0) {
                if (input.isRepeated(0x20000))
                    cursor2 = (cursor2 - 1 + size) % size;
                if (input.isRepeated(0x80000))
                    cursor2 = (cursor2 + 1) % size;
            }
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 4 <= cursor2)
                scrollOffset = cursor2 - 4 + 1;
            if (input.isPressed(0x100000)) {
                close();
            } else {
                if (Game.isCommand(2))
                    return close();
                if (Game.isCommand(7)) {
                    // The tab decides the element type: 0 is Character, 1 and 2 are Accessory2, 3
                    // is Accessory. subMode passes the tab to form 73.
                    if (mode2 == 0) {
                        Character character = (Character) itemLists2[mode2].elementAt(cursor2);
                        DialogForm uiform = new DialogForm(73);
                        uiform.subMode = 0;
                        uiform.changedValue = character.id;
                        return open(uiform);
                    }
                    if (mode2 == 1 || mode2 == 2) {
                        Accessory2 accessory = (Accessory2) itemLists2[mode2].elementAt(cursor2);
                        DialogForm uiform = new DialogForm(73);
                        if (mode2 == 1)
                            uiform.subMode = 1;
                        else
                            uiform.subMode = 2;
                        uiform.changedValue = accessory.id;
                        return open(uiform);
                    }
                    if (mode2 == 3) {
                        Accessory accessory = (Accessory) itemLists2[mode2].elementAt(cursor2);
                        DialogForm uiform = new DialogForm(73);
                        uiform.subMode = 3;
                        uiform.changedValue = accessory.id;
                        return open(uiform);
                    }
                }
            }
        } else if (mode == 39) {
            int size = items.size();
            if (input.isRepeated(0x20000))
                cursor2 = (cursor2 - 1 + size) % size;
            if (input.isRepeated(0x80000))
                cursor2 = (cursor2 + 1) % size;
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            // The battle starts with townView in mode 7. This form stays open.
            if (input.isPressed(0x100000)) {
                screen.show(game.townView);
                Monster monster = (Monster) items.elementAt(cursor2);
                game.townView.setMode(7);
                game.battleView.target = monster;
                game.battleView.setMode(0);
            } else if (Game.isCommand(2)) {
                return close();
            }
        } else if (mode == 41) {
            if (input.isRepeated(0x10000))
                cursor2 = (cursor2 - 1 + 2) % 2;
            if (input.isRepeated(0x40000))
                cursor2 = (cursor2 + 1) % 2;
            if (input.isPressed(0x100000)) {
                if (cursor2 == 0) {
                    // New items are refused once player.stats[1] reaches the limit that
                    // Town.itemLimits gives for player.stats[11].
                    if (player.stats[1] >= Town.itemLimits[player.stats[11]]) {
                        game.showMessage(19, null, null);
                        return false;
                    }
                    return open(new DialogForm(42));
                }
                return open(new DialogForm(43));
            }
            if (Game.isCommand(2))
                close();
        } else if (mode == 42) {
            // The list closes at once when it is empty or the limit is reached. Message 105
            // appears only once and only if at least one item was used.
            if (items.size() == 0 || player.stats[1] >= Town.itemLimits[player.stats[11]]) {
                if (player.stats[1] > 0 && !game.isShown(105))
                    game.showMessage(105, null, null);
                return close();
            }
            int size = items.size();
            if (input.isRepeated(0x20000))
                cursor2 = (cursor2 - 1 + size) % size;
            if (input.isRepeated(0x80000))
                cursor2 = (cursor2 + 1) % size;
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            if (input.isPressed(0x100000)) {
                DialogForm uiform = new DialogForm(44);
                Item item = uiform.selectedItem = (Item) items.elementAt(cursor2);
                uiform.selectedItem.use();
                // An item whose count falls to 0 is removed. The cursor and the 5-row window are
                // then clamped to the shorter list before rebuildList runs.
                if (item.count == 0)
                    items.removeElementAt(cursor2);
                if (cursor2 >= items.size())
                    cursor2 = items.size() - 1;
                if (scrollOffset > cursor2)
                    scrollOffset = cursor2;
                if (scrollOffset + 5 <= cursor2)
                    scrollOffset = cursor2 - 5 + 1;
                rebuildList(items);
                Town.useItem(uiform.selectedItem);
                return open(uiform);
            }
            if (Game.isCommand(2)) {
                if (player.stats[1] > 0 && !game.isShown(105))
                    game.showMessage(105, null, null);
                return close();
            }
        } else if (mode == 43) {
            int size = items.size();
            if (input.isRepeated(0x20000))
                cursor2 = (cursor2 - 1 + size) % size;
            if (input.isRepeated(0x80000))
                cursor2 = (cursor2 + 1) % size;
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            if (input.isRepeated(0x10000))
                mode2 = (mode2 - 1 + 2) % 2;
            if (input.isRepeated(0x40000))
                mode2 = (mode2 + 1) % 2;
            if (input.isPressed(0x100000)) {
                Relic relic = (Relic) items.elementAt(cursor2);
                // A relic with state 0 ignores the press. Category 0 is never blocked. Categories
                // 1 to 3 are blocked while the target has state 1, and category 4 while the
                // building has state 2. The blocking name is passed to message 106.
                if (relic.state != 0) {
                    String name = "";
                    boolean available = true;
                    int category = relic.category;
                    int index = relic.index;
                    if (category != 0) {
                        if (category == 1) {
                            Character character = game.characters[index];
                            if (character.state == 1) {
                                name = character.name;
                                available = false;
                            }
                        } else if (category == 2) {
                            Accessory2 accessory = game.equipment[index];
                            if (accessory.state == 1) {
                                name = accessory.name;
                                available = false;
                            }
                        } else if (category == 3) {
                            Accessory accessory = game.accessories[index];
                            if (accessory.state == 1) {
                                name = accessory.name;
                                available = false;
                            }
                        } else if (category == 4) {
                            Board board = game.buildings[index];
                            if (board.state == 2) {
                                name = board.name;
                                available = false;
                            }
                        }
                    }
                    if (!available) {
                        game.showMessage(106, name, null);
                        return false;
                    }
                    DialogForm uiform = new DialogForm(47);
                    uiform.rendererB = relic;
                    return open(uiform);
                }
                return false;
            }
            if (Game.isCommand(2))
                return close();
        } else if (mode == 44) {
            // Frames are measured from segmentRanges[2]. In the window barOffsets[0] to
            // barOffsets[1], slot n is shown from offset n*6 for 12 frames. If no slot shown at
            // that moment has a nonzero count, frame jumps 6 more. For example, at offset 8 slots
            // 0 (0..11) and 1 (6..17) are shown.
            int elapsed = frame - segmentRanges[2];
            if (elapsed >= barOffsets[0] && elapsed < barOffsets[1]) {
                int offset = elapsed - barOffsets[0];
                boolean waiting = false;
                // Each slot is shown from slot * 6 for 12 frames
                for (int slot = 0; slot < 4; slot++) {
                    int start = slot * 6;
                    if (offset >= start) {
                        start += 12;
                        if (offset < start && Town.counts[2][slot] != 0) {
                            waiting = true;
                            break;
                        }
                    }
                }
                if (!waiting)
                    frame += 6;
            }
            if (input.isPressed(0x100000)) {
                if (frame >= segmentRanges[segmentRanges.length - 1]) {
                    close();
                } else if (frame >= segmentRanges[2]) {
                    // A press before the end moves frame forward to the next stop: barOffsets[3],
                    // then the last barOffsets entry, both relative to segmentRanges[2]. A press
                    // at or past the last segmentRanges entry closes the form.
                    int skipped = frame - segmentRanges[2];
                    if (skipped < barOffsets[3])
                        skipped = barOffsets[3];
                    else if (skipped < barOffsets[barOffsets.length - 1])
                        skipped = barOffsets[barOffsets.length - 1];
                    frame = skipped + segmentRanges[2];
                }
            } else if (Game.isCommand(2)) {
                close();
            }
        } else if (mode == 45) {
            // This uses the same slot timing as mode 44, but over the five kinds in Town.order and
            // measured from insetsC[0]. A press before the second-to-last entry jumps to it. Only
            // a press at or after the last entry closes; there is no back command here.
            int current = frame;
            if (current >= insetsC[0] && current < insetsC[1]) {
                int offset = current - insetsC[0];
                boolean waiting = false;
                for (int slot = 0; slot < 5; slot++) {
                    int kind = Town.order[slot];
                    int amount = Town.counts[2][kind];
                    int start = slot * 6;
                    if (offset >= start) {
                        start += 12;
                        if (offset < start && amount != 0) {
                            waiting = true;
                            break;
                        }
                    }
                }
                if (!waiting)
                    frame += 6;
            }
            if (input.isPressed(0x100000)) {
                if (frame < insetsC[insetsC.length - 2])
                    frame = insetsC[insetsC.length - 2];
                else if (frame >= insetsC[insetsC.length - 1])
                    close();
            }
        } else if (mode == 46 || mode == 47) {
            // Presses in the first 6 frames are ignored, so a press carried over from the opener
            // cannot confirm.
            if (input.isPressed(0x100000)) {
                if (mode == 46) {
                    if (frame > 6) {
                        rendererB.use();
                        return close();
                    }
                } else if (mode == 47 && frame > 6) {
                    Relic relic = rendererB;
                    // If canUse refuses, the form closes without using the relic.
                    if (!player.canUse(relic))
                        return close();
                    player.useRelic(relic);
                    game.showMessage(107, relic.name, null);
                    int category = relic.category;
                    int index = relic.index;
                    if (category == 0) {
                        game.specials[index].unlock();
                    } else if (category == 1) {
                        game.characters[index].unlock();
                    } else if (category == 2) {
                        game.equipment[index].unlock();
                    } else if (category == 3) {
                        game.accessories[index].unlock();
                    } else if (category == 4) {
                        // A category 4 relic opens form 93 for the building before this form
                        // closes.
                        Board board = game.buildings[index];
                        DialogForm uiform = new DialogForm(93);
                        uiform.actionKind = 3;
                        uiform.actionIndex = board.id;
                        open(uiform);
                    }
                    return close();
                }
            } else if (Game.isCommand(2)) {
                return close();
            }
        } else {
            // Modes not handled here go to updateExtra, and its result is returned as is.
            return updateExtra();
        }
        return true;
    }

    @Override
    public final boolean isSkippable() {
        return true;
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final String toString() {
        // trace names the last method entered and is kept for this text.
        return "SubForm:" + mode + "," + trace + "," + debugStage;
    }
}
