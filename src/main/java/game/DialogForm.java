package game;

import core.GameState;

import gfx.SpriteDrawer;

import model.Accessory;
import model.Accessory2;
import model.Adventurer;
import model.Board;
import model.Character;
import model.Condition;
import model.Event;
import model.GaugeRenderer;
import model.Guild;
import model.Item;
import model.Job;
import model.Record;
import model.Relic;
import model.Resident;

import world.Hero;
import world.MapData;
import world.Monster;
import world.Party;
import world.Rng;
import world.Town;
import world.ViewState;
import java.io.IOException;
import java.util.Vector;

import kairo.android.input.Style;
import kairo.android.math.vec.Vector3;
import kairo.android.scene.Scene;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.Launcher;
import kairo.android.ui.SpriteFrame;
import kairo.android.ui.TextBox;
import kairo.android.ui.Viewport;
import kairo.android.util.Bits;
import kairo.android.util.Strings;
import kairo.android.util.Text;
import kairo.android.util.Values;
import kairo.core.app.AppConfig;

/** 
 * シーンに被せて表示する付加的画面
 */
public final class DialogForm extends BaseForm {
  /**
   * These view fields are static, so every dialog shares one view rectangle.
   */
  public static int viewX;
  public static int viewY;
  public static int viewWidth;
  public static int viewHeight;
  /**
   * Set to 20 by showMessage and to 0 by showTradePrompt; only countdown, which nothing calls,
   * counts it down. When positive, the shop list footer shows pendingMessage and
   * pendingMessageAmount in place of the selected item's description, and the next shop confirm
   * only restores the prompt instead of buying. This is static and shared by every form.
   */
  public static int pendingMessageState;
  /**
   * Amount drawn in the shop footer when pendingMessageState is positive. On the sell list it is
   * shown as signed money.
   */
  public static int pendingMessageAmount;

  private static final int[][] commandStyles = {
    {0, 0}, {0, 2}, {0, 2}, {3, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2},
    {5, 2}, {0, 0}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {7, 2}, {6, 2},
    {0, 2}, {0, 0}, {7, 12}, {7, 2}, {7, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 2}, {0, 2},
    {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 2}, {0, 2},
    {0, 0}, {0, 0}, {0, 2}, {0, 2}, {0, 0}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {8, 2}, {0, 2},
    {0, 2}, {0, 0}, {7, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 2}, {2, 2}, {2, 2}, {0, 2},
    {0, 2}, {0, 0}, {0, 0}, {0, 2}, {7, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {7, 2}, {0, 0}, {7, 10},
    {0, 0}, {0, 0}, {0, 0}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}
  };

  private static final String[] menuLabels = {
    "\u5efa\u8a2d", "\u5192\u967a", "\u5f79\u5834", "\u958b\u767a", "\u53d6\u5f15",
    "\u60c5\u5831", "\uff7c\uff7d\uff83\uff91", "\u30af\u30a8\u30b9\u30c8",
    "\u30af\u30a8\u30b9\u30c8\u4e2d\u6b62", "\u30d7\u30ec\u30bc\u30f3\u30c8",
    "\u8857\u306e\uff97\uff9d\uff78\uff71\uff6f\uff8c\uff9f", "\u30b7\u30e7\u30c3\u30d7",
    "\u30a4\u30d9\u30f3\u30c8\u958b\u50ac", "\uff8f\uff7c\uff9e\uff6f\uff78\uff8e\uff9f\uff6f\uff84",
    "\u8857\u60c5\u5831", "\u5192\u967a\u8005", "\u53ce\u652f\u60c5\u5831",
    "\u6240\u6301\uff71\uff72\uff83\uff91", "\u88c5\u5099\u4e00\u89a7", "\u8077\u696d\u4e00\u89a7",
    "\u30bb\u30fc\u30d6", "\u8a2d\u5b9a\u5909\u66f4", "\u904a\u3073\u65b9", "\u30cf\u30a4\u30b9\u30b3\u30a2",
    "\uff79\uff9e\uff70\uff91\u7d42\u4e86", "\u7d9a\u304d\u304b\u3089", "\u6700\u521d\u304b\u3089",
    "\u524a\u9664\u3059\u308b", "\u30bf\u30a4\u30c8\u30eb\u3078"
  };

  protected static final String[] settingNames = {
    "\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
    "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"
  };

  protected static final String[][] settingOptions = {
    {"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
    {"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u81ea\u52d5", "\u56fa\u5b9a"}
  };

  protected static final int[] settingIds = {393216, 458752, 524288, 589824, 720896};

  protected static final boolean[] settingToggles = {true, true, false, false, false, false};

  protected static final int[] settingLevels = {2, 2, 6, 6, 2};

  protected static final String[] optionNames = {
    "\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
    "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"
  };

  protected static final String[][] optionChoices = {
    {"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
    {"\u9ad8\u901f", "\u666e\u901a"}, new String[0], new String[0], {"\u81ea\u52d5", "\u56fa\u5b9a"}
  };

  protected static final int[] optionIds = {393216, 458752, 524288, 589824, 720896};

  protected static final boolean[] optionToggles = {true, true, false, false, false};

  protected static final int[] optionLevels = {2, 2, 6, 6, 2};

  public static final int colorWhite = Graphics.rgb(247, 253, 247);
  public static final int colorNavy = Graphics.rgb(44, 54, 105);
  public static final int colorBrown = Graphics.rgb(92, 51, 31);
  public static final int colorOlive = Graphics.rgb(68, 58, 21);
  public static final int colorPink = Graphics.rgb(255, 227, 217);
  public static final int colorRed = Graphics.rgb(255, 14, 1);
  public static final int colorBlue = Graphics.rgb(0, 100, 255);
  public static final int colorOrange = Graphics.rgb(255, 153, 55);
  public static final int colorGray = Graphics.rgb(156, 155, 155);

  public static final String[] rankPrefixes = {"", "銅の", "銀の", "金の", "金のﾋｶﾘ"};

  /**
   * Matches the twelve entries of rewardTypeNames and rewardDefaults. It is not final, and nothing
   * here checks a new value against those arrays.
   */
  public static int rewardTypeCount = 12;

  public static final String[] rewardTypeNames = {
    "\u304a\u91d1", "\u8857\uff8e\uff9f\uff72\uff9d\uff84", "\u30ad\u30e3\u30e9",
    "\u65bd\u8a2d", "\u8077\u696d", "\u6b66\u5668", "\u9632\u5177", "\uff71\uff78\uff7e\uff7b\uff98\uff70",
    "\uff71\uff72\uff83\uff91", "\u65bd\u8a2d\u79fb\u52d5", "\u52f2\u7ae0",
    "\u30a4\u30d9\u30f3\u30c8\u958b\u50ac"
  };

  public static final int[] rewardDefaults = {3000, 500, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0};

  public static final int[] statusColumns = {80, 110, 130};
  public static final int[] heroListColumns = {5, 40, 48, 60, 80};
  public static final int[] itemListColumns = {5, 37, 57, 69, 99};
  public static final int[] weaponListColumns = {30, 60, 75, 95, 135};
  public static final int[] armorListColumns = {10, 37, 47, 67, 77};
  public static final int[] jobListColumns = {0, 0, 15, 29, 39, 39, 49};
  public static final int[] facilityListColumns = {2, 32, 34, 49, 55};
  public static final int[] facilityDetailColumns = {40, 50};
  /**
   * Evaluates to {55, 65}. This must stay below facilityListColumns, because a static initializer
   * cannot read a static field declared later by its simple name.
   */
  public static final int[] facilityExtraColumns = {
    facilityListColumns[facilityListColumns.length - 1],
    facilityListColumns[facilityListColumns.length - 1] + 10
  };
  public static final int[] questColumns = {60, 70};
  public static final int[] questRewardColumns = {60, 90};
  public static final int[] eventColumns = {10, 40, 75};
  /**
   * Evaluates to {75, 85, 162}; the last value adds the final armor column, 77, so
   * armorListColumns must stay declared above this line.
   */
  public static final int[] eventExtraColumns = {
    eventColumns[eventColumns.length - 1], eventColumns[eventColumns.length - 1] + 10,
    eventColumns[eventColumns.length - 1] + 10 + armorListColumns[armorListColumns.length - 1]
  };
  public static final int[] shopColumns = {26, 30, 80, 84, 110};
  /**
   * Evaluates to {110, 120, 197}.
   */
  public static final int[] shopExtraColumns = {
    shopColumns[shopColumns.length - 1], shopColumns[shopColumns.length - 1] + 10,
    shopColumns[shopColumns.length - 1] + 10 + armorListColumns[armorListColumns.length - 1]
  };
  public static final int[] priceColumns = {61, 81};
  public static final int[] residentColumns = {2, 42, 52, 67, 73};
  public static final int[] monsterColumns = {2, 14, 24, 39, 45};
  public static final int[] equipColumns = {12, 52, 62, 77, 83};
  public static final int[] statColumns = {60, 70, 110, 120};
  public static final int[] skillColumns = {15, 36, 36, 99};
  public static final int[] medalColumns = {40, 50};
  /**
   * Evaluates to {77, 87}.
   */
  public static final int[] armorExtraColumns = {
    armorListColumns[armorListColumns.length - 1], armorListColumns[armorListColumns.length - 1] + 10
  };
  public static final int[] accessoryColumns = {30, 60, 75, 95, 135};
  public static final int[] incomeColumns = {10, 50, 70, 110, 140};
  /**
   * Evaluates to {{135}, {10, 20}, {140}}.
   */
  public static final int[][] summaryColumns = {
    {accessoryColumns[accessoryColumns.length - 1]}, {10, 20},
    {incomeColumns[incomeColumns.length - 1]}
  };
  public static final int[] dialogInsets = {14, 40};
  public static final int[] dialogSize = {130, 105};

  // The order in which the shuffled adventurers fill the rank-up screen's places (mode 50)
  public static final int[] rankUpOrder = {6, 3, 0, 4, 7, 8, 1, 2, 5, 9};

  // x, y, fill order and two style columns of each place on the rank-up screen, lower row first
  public static final int[][] rankUpPlaces = {
    {109, 143, rankUpOrder[0], 0, 0}, {123, 143, rankUpOrder[1], 0, 0},
    {137, 143, rankUpOrder[2], 3, 0}, {151, 143, rankUpOrder[3], 3, 0}, {165, 143, rankUpOrder[4], 3, 0},
    {109, 135, rankUpOrder[rankUpOrder.length / 2 + 0], 1, 1},
    {123, 135, rankUpOrder[rankUpOrder.length / 2 + 1], 1, 1},
    {137, 135, rankUpOrder[rankUpOrder.length / 2 + 2], 2, 1},
    {151, 135, rankUpOrder[rankUpOrder.length / 2 + 3], 2, 1},
    {165, 135, rankUpOrder[rankUpOrder.length / 2 + 4], 2, 1}
  };

  public static final int[] rowOffsets = {6, 10, 16, 20, 34, 38};
  /**
   * With rowOffsets ending at 38 this is {2, 40, 50, 90, 96}; rankingShortColumns repeats its
   * first three entries.
   */
  public static final int[] rankingColumns = {
    2, rowOffsets[rowOffsets.length - 1] + 2, rowOffsets[rowOffsets.length - 1] + 2 + 10,
    rowOffsets[rowOffsets.length - 1] + 2 + 10 + 40, rowOffsets[rowOffsets.length - 1] + 2 + 10 + 40 + 6
  };
  public static final int[] rankingShortColumns = {
    2, rowOffsets[rowOffsets.length - 1] + 2, rowOffsets[rowOffsets.length - 1] + 2 + 10
  };

  private static final String[] townStatLabels = {
    "\u5192\u967a\u8005\u6570", "\u4f4f\u5c45\u6570", "\u65bd\u8a2d\u6570",
    "\uff78\uff74\uff7d\uff84\uff78\uff98\uff71", "\uff72\uff8d\uff9e\uff9d\uff84\u958b\u50ac"
  };

  private static final String[] townStatUnits = {"\u4eba", "", "", "", "\u56de"};
    public static final int colorHighlight = Graphics.rgb(255, 153, 55);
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
    public static int arrivalCount;

    /**
     * Progress thresholds for the walk-in animation in mode 24; must stay ascending because the
     * branches test them in order.
     */
    public static final int[] offsets = {80, 110, 130};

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
   * Each entry is {dx, dy, dw, dh} added to a label box, growing it by 20 px on every side.
   */
  public static final int[][] touchAreas = {
    {-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40},
    {-20, -20, 40, 40}, {-20, -20, 40, 40}
  };

  public static int messageWait = 3000;
  private static int panelGap = 28;
  /**
   * Menu widths by layout: the first row for narrow text, the second for wide text. panelGap is
   * copied into the array when the class loads, so the wide row's first width is 91, and later
   * changes to panelGap do not change it.
   */
  private static int[][] panelRects = {{63, 84, 42}, {panelGap + 63, 90, 42}};
  private static int[] panelState = new int[3];

  public static final int[] rankThresholds = {75, 75, 45, 45, 65, 45, 65, 9999};
    public static final int[] defaultCosts = {3000, 500, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0};
    // Frame thresholds of the upgrade animation
    public static final int[] upgradeFrames = {0, 0, 15, 29, 39, 39, 49};
    public static final int[] cellSizes = {75, 75, 45, 45, 65, 45, 65, 9999};
    public static int animationCounter;
    public static int lastSelection;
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
    public static final int COLOR_LIGHT = Graphics.rgb(44, 54, 105);
    public static final int COLOR_DARK = Graphics.rgb(68, 58, 21);
    public static final int COLOR_RED = Graphics.rgb(255, 14, 1);
    public static int cursorStep = 12;
    public static final int[] rowHeights = {10, 37, 47, 67, 77};
    public static final int[] barOffsets = {2, 32, 34, 49, 55};
    /**
     * This evaluates to {55, 65}: the last bar offset, then 10 frames past it.
     */
    public static final int[] introEndSteps = {barOffsets[barOffsets.length - 1], barOffsets[barOffsets.length - 1] + 10};
    public static final int[] insetsA = {2, 42, 52, 67, 73};
    public static final int[] detailSteps = {2, 14, 24, 39, 45};
    public static final int[] insetsC = {12, 52, 62, 77, 83};
    public static final int[] phaseTimes = {60, 70, 110, 120};
    /**
     * This evaluates to {77, 87}.
     */
    public static final int[] rowEnds = {rowHeights[rowHeights.length - 1], rowHeights[rowHeights.length - 1] + 10};
    public static final int[][] gridSteps = {{accessoryColumns[accessoryColumns.length - 1]}, {10, 20},
            {incomeColumns[incomeColumns.length - 1]}};
    public static final int[] columnOffsets2 = {2, gaugeSizes[gaugeSizes.length - 1] + 2,
            gaugeSizes[gaugeSizes.length - 1] + 2 + 10};
    public static String emptyText = "";
    public static final String[] SHOP_PROMPTS = {"\u4f55\u3092\u8cb7\u3044\u307e\u3059\u304b",
            "\u4f55\u3092\u58f2\u308a\u307e\u3059\u304b"};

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
     * Frames of the home-complete screen (mode 96): a confirm before frame effectSteps[0] skips
     * ahead to that frame, and the last entry is the frame at which the tap prompt shows.
     */
    public static final int[] effectSteps = new int[]{40, 50};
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

	// プレゼント演出の区切りフレーム
	public static final int[] heightsA = new int[] { 10, 40, 75 };

	/**
	 * With heightsA ending at 75 this is {75, 85, 85 + last armorListColumns}: the message ends, result
	 * part 0 runs for 10 frames, then result part 1 begins.
	 */
	public static final int[] heightEnds = new int[] {
			heightsA[heightsA.length - 1],
			heightsA[heightsA.length - 1] + 10,
			heightsA[heightsA.length - 1] + 10
					+ armorListColumns[armorListColumns.length - 1], };

	// 転職演出の区切りフレーム
	public static final int[] heightsB = new int[] { 26, 30, 80, 84, 110 };

	/**
	 * With heightsB ending at 110 this is {110, 120, 120 + last armorListColumns}, in the same pattern
	 * as heightEnds.
	 */
	public static final int[] heightEndsB = new int[] {
			heightsB[heightsB.length - 1], heightsB[heightsB.length - 1] + 10,
			heightsB[heightsB.length - 1] + 10
					+ armorListColumns[armorListColumns.length - 1], };

  private static final int[] sheetImageIds = {31, 31, 38};
  private static final int[] sheetFrameIds = {172, 172, 173};

  /** Shared message text; set by showMessage and showTradePrompt. */
  public static String pendingMessage = "";

  public static final String[] tradePrompts = {
    "\u4f55\u3092\u8cb7\u3044\u307e\u3059\u304b",
    "\u4f55\u3092\u58f2\u308a\u307e\u3059\u304b"
  };

  private static int shopPageSize = 12;
  private static int savedFontSize = 12;
    public static int arrivalEndFrame;
    public static int arrivalTimer;
    public static int extraCount;
    protected static final String[] labels = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
    /**
     * These are setting keys for getSetting and setValue, indexed by cursor. labels, menuKeys,
     * cycleFlags and menuLevels must stay parallel by row. menuLevels is the number of values a
     * row cycles through.
     */
    protected static final int[] menuKeys = {393216, 458752, 524288, 589824, 720896};
    /**
     * On rows marked true, the stored value is the displayed value flipped mod 2. The flip is
     * applied when reading and applied again before writing. For example, stored 0 shows as 1;
     * stepping the display to 0 writes (0 + 1) % 2 = 1. The array is indexed by cursor, so only
     * the first five entries are reached.
     */
    protected static final boolean[] cycleFlags = {true, true, false, false, false, false};
    protected static final int[] menuLevels = {2, 2, 6, 6, 2};
    protected static final String[] altLabels = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
    protected static final int[] altOptionKeys = {393216, 458752, 524288, 589824, 720896};
    protected static final boolean[] altCycleFlags = {true, true, false, false, false};
    protected static final int[] altLevels = {2, 2, 6, 6, 2};
    public static final int[] segmentRanges = {15, 36, 36, 99};
    public static final int[] sizesD = {130, 105};
    /**
     * In the alt layout, submenus are shifted right by this amount: left becomes 28 + 68 = 96
     * instead of 68.
     */
    private static int altMenuShift = 28;
    public static final int[] sizeSteps = {40, 50};
    /**
     * Both heights derive from the last entry of armorListColumns; the second is 10 px taller.
     */
    public static final int[] dialogHeights = {DialogForm.armorListColumns[DialogForm.armorListColumns.length - 1],
            DialogForm.armorListColumns[DialogForm.armorListColumns.length - 1] + 10};
    public static final int[] photoXpos = {30, 60, 75, 95, 135};
    // duration of each score-announcement phase, in frames
    public static final int[] phaseFrames = {75, 75, 45, 45, 65, 45, 65, 9999};
    private static final int BASE_WIDTH = 240;
    private static final int TIME_FADE = 500;

  public int waitFrames;
  public Vector[] pageLists;
  public Vector itemList;
  public Vector candidateList;
  public Vector[] categoryLists;
  public Hero hero;
  public model.Event townEvent;
  public model.Resident quest;
  public model.Character weapon;
  public model.Accessory2 armor;
  public model.Accessory accessory;
  public Relic relic;
  public data.Medal medal;
  public int amount;
  public int price;
  public int total;
  private int animFrame;
  private Town town = GameState.current().town;
  private int scrollTop;
  private int pageIndex;
  private String title;
  private TextBox textBox;
  private int[][] buttonRects;
  private String[] choices;
  private String caption;
  private int pageNo;
  private int lastPage;
  private DialogForm parentForm;
  private DialogForm childForm;
  private DialogForm nextForm;
  private String param;
  public int speaker;
  private int[] values;
  public long money;
  public int points;
  public int bonus;
  public long income;
  public long expense;
  private String[] lines;
  private int lineCount;
  private int timer;
  public int left;
  public int top;
  public int width;
  public int height;
  public String[] pages;
  public int selection;
  public int posX;
  public int posY;
  public model.Resident resident;
  public model.Item item;
  public Monster monster;
  public Board board;
  public Job job;
  public model.Event event;
  public int rowIndex;
  public int columnIndex;
    public int cursorY2;
  public int rowCount;
  public int columnCount;
  public String label;
  public boolean confirmed;
  public boolean cancelled;
  private String inputText = "";
  public int blink = 0;
  /**
   * Per-step y offsets for event kind 0; after 27 entries (54 frames) the last value 0 holds.
   */
  private final int[] bounceCurve = {13, 11, 10, 9, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 3, 2, 2, 1, 1, 0, 0};
  /**
   * Per-step y offsets for event kind 1; 25 entries, holding at 3 after 50 frames.
   */
  private final int[] swayCurve = {0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3};
  public int touchX = -1;
  public int touchY = -1;
  private final int colorFrame = Graphics.rgb(76, 58, 50);
  private final int colorPaper = Graphics.rgb(255, 242, 220);
  private final int colorGreen = Graphics.rgb(42, 98, 4);
  private final int colorLightGreen = Graphics.rgb(76, 126, 66);
  private final int colorDark = Graphics.rgb(33, 36, 51);
  private final int colorSlate = Graphics.rgb(99, 101, 112);
  private final int colorAlert = Graphics.rgb(210, 0, 0);
  public int displayTime = 0;
  public int elapsed = 0;
  public boolean visible;
  public int mode;
  public int cursor;
  public int subMode;
  public Party party;
  public Adventurer adventurer;
  public Guild payload;
  public int speakerKind;
  /**
   * -1 means no answer yet. Parents treat 0 as yes, and declining sets 1.
   */
  public int choice = -1;
  /**
   * 1 allows the dismiss command in mode 60.
   */
  public int canDismiss = 0;
  public int nextScript;
  /** 105 marks the trial's last message; GameForm leaves the game after it. */
  public int action;
  private int baseX;
  private int baseY;
    public long endTime;
    public int style;
    public Record record;
    public int actionParam;
    public int actionValue;
    public boolean nameTyped;
    public int stepCount = 0;
    public boolean finished;
    public boolean active;
    public int actionKind;
  /** Animation frame counter; rows are drawn once it reaches 3. */
  public int frame;
  public int mode2;
  /** Menu rows, each {entry id, 1}. */
  private int[][] grid;
  private String detailText;
  private int pageCount;
  public long elapsedTime;
  public int changedValue;
  public int tick;
  public int step;
  public int selectedColumn;
  public int chapterIndex;
  public long pointsCurrent;
  public long highScore;
  public int phase = 0, stageTimer;
  public int actionIndex;
  public int category;
  public int count;
    public int conditionIndex;
  /** The build list's soft-key labels (showStatus). */
  private String[] statusLabels = new String[2];
  public int buttonMode;
  { buttonMode = 0; }
    private int debugStage;
    private int frameCounter;
    public int level;
    public int exp;
    public int gold;
    public String text;
    private String debugState = "";
    private int pendingSound;
    private int saveState;
    private String trace = "";
    public int hoverIndex = -1;

  public DialogForm() {
    super(4);
    visible = true;
    displayTime = 200;
    // Every constructor sets the shared Town.frameWait to 6, so creating any dialog, even one that
    // is never shown, changes it for all users of Town.
    Town.frameWait = 6;
  }

  public DialogForm(int mode) {
    super(4);
    this.mode = mode;
    cursor = 0;
    visible = true;
    displayTime = 200;
    Town.frameWait = 6;
  }

  public DialogForm(int mode, int baseX, int baseY) {
    super(4);
    this.mode = mode;
    this.baseX = baseX;
    this.baseY = baseY;
    cursor = 0;
    visible = true;
    displayTime = 200;
    Town.frameWait = 6;
  }

  public static DialogForm createIndexed(int index) {
    DialogForm form = new DialogForm(16);
    form.waitFrames = index;
    return form;
  }

  public static DialogForm build(int kind, String param) {
    return build(kind, param, -1, -1);
  }

  public static DialogForm build(int kind, String param, int x, int y) {
    String s = GameState.dialogDefs[kind];
    // A null param leaves the definition text unchanged. Replacement happens before the split, so
    // a param that contains a tab adds extra fields.
    if (param != null) {
      s = Strings.format(s, param);
    }
    // Fields are tab separated. Index 1 and 2 hold the default x and y, index 3 the speaker, and
    // every field from index 4 on is one page; field 0 is not read here. A definition with fewer
    // than five fields leaves pages empty, and setText below then throws on pages[0].
    String[] fields = Strings.split(s, "\t", true, false);

    // Integer.parseInt throws NumberFormatException when a position or speaker field is not a
    // plain integer, so a malformed definition fails here at build time.
    int defaultX = Integer.parseInt(fields[1]);
    int defaultY = Integer.parseInt(fields[2]);
    // -1 means "use the definition's position" and is checked for each axis separately, so a
    // caller cannot place a dialog at coordinate -1.
    if (x == -1) {
      x = defaultX;
    }
    if (y == -1) {
      y = defaultY;
    }
    DialogForm form = new DialogForm();
    form.param = param;
    form.mode = 0;
    form.baseX = 0;
    form.baseY = 0;
    form.cursor = 0;
    form.posX = x;
    form.posY = y;
    form.speaker = Integer.parseInt(fields[3]);
    // Field 3 is the speaker, not a next script: the message ends after its last page.
    form.nextScript = -1;
    form.pages = new String[fields.length - 4];
    System.arraycopy(fields, 4, form.pages, 0, fields.length - 4);
    form.pageNo = 0;
    form.textBox = new TextBox(true);
    form.textBox.setSize(172.0F, 60.0F);
    // messageWait is read once here, so changing it later only affects dialogs built afterwards.
    form.textBox.setWaitTime(messageWait);
    form.textBox.setTextColor(Graphics.rgb(37, 35, 54));
    form.textBox.setPadding(4);
    form.textBox.setText(form.pages[form.pageNo]);
    return form;
  }

  public static DialogForm createMessage(String text, String keyName) {
    // Without a key name the text is used unformatted.
    if (keyName != null) {
      text = Strings.format(text, keyName);
    }
    DialogForm form = new DialogForm();
    form.param = keyName;
    form.mode = 0;
    form.baseX = 0;
    form.baseY = 0;
    form.cursor = 0;
    // nextScript -1 means no script follows, so the message ends after its last page.
    form.selection = -1;
    form.nextScript = -1;
    // Tab-separated lines are kept for paging, and the text box shows the first one.
    form.pages = Strings.split(text, "\t", true, false);
    form.pageNo = 0;
    form.textBox = new TextBox(true);
    form.textBox.setSize(172.0F, 60.0F);
    // Uses the shared messageWait, so changing the static affects every message created
    // afterwards.
    form.textBox.setWaitTime(messageWait);
    form.textBox.setTextColor(Graphics.rgb(37, 35, 54));
    form.textBox.setPadding(4);
    form.textBox.setText(form.pages[form.pageNo]);
    return form;
  }

	/**
	 * タブ区切りの選択肢表からフォームを作る。
	 * 各行は「数&ラベル」の形
	 */
	public static DialogForm parseTable(String initString, String selectString){
		
		initString = Strings.format(initString, selectString);
		
		// list
		String [] rowArray = Strings.split(initString, "\t", true, false);

		DialogForm form = new DialogForm();
		
		// The two arrays are parallel: values[i] and lines[i] come from the same row.
		form.values = new int[rowArray.length];
		form.lines  = new String[rowArray.length];
		// Each row needs an integer first field and a second field after "&". Otherwise indexing
		// throws ArrayIndexOutOfBoundsException or parseInt throws NumberFormatException, and no
		// form is returned.
		for(int i = 0; i < rowArray.length; i++){
			
			String [] cols = Strings.split(rowArray[i], "&", false, false);

			form.values[i] = Integer.parseInt(cols[0]);
			form.lines[i] = cols[1];
		}
		
		// No branch of drawScreen handles mode 11, so a parsed table is always drawn by
		// drawPage2.
		form.mode = 11;
		form.baseX = 0;
		form.baseY = 0;
		form.cursor = 0;

		return form;
	}

  /** The amount as text followed by its unit, such as "1,200G". */
  public static String formatGold(String unit, long v) {
    return GameState.formatNumber(v) + unit;
  }

  /**
   * These are the modes whose input goes through updateMenu.
   */
  public final boolean isMenuMode() {
    return mode == 3 || mode == 4 || mode == 5 || mode == 7 || mode == 10 || mode == 20 || mode == 9 || mode == 8;
  }

  /** tmpl (a UI literal, translated) with each <n> replaced by the n-th tab-separated field of args. */
  public String format(String tmpl, String args) {
    return Strings.format(Text.format(tmpl), args);
  }

  public String format(String tmpl, int n) {
    return format(tmpl, String.valueOf(n));
  }

  /** A UI literal in the player's language, as Text.format. */
  public String format(String s) {
    return Text.format(s);
  }

  /** A UI literal in the player's language. */
  public String translate(String s) {
    return Text.format(s);
  }

  /** True in the Japanese layout, whose labels are short; other languages take wider ones. */
  public boolean isCompact() {
    return Text.isJapanese();
  }

  /** The main settings layout (mode 12) is the Japanese one; usesAltLayout the other languages'. */
  public boolean usesMainLayout() {
    return Text.isJapanese();
  }

  public boolean usesAltLayout() {
    return Text.isForeign();
  }

  /** The page arrows (keys 16 and 18) on the title bar of the centred w x h window. */
  private void drawPageArrows(Graphics g, int w, int h) {
    int shift = frame % 20 / 5;
    int y = 128 - h / 2;
    SpriteDrawer.drawArrow(g, 120 - w / 2 + 14 - shift, y, gameState.sprites.sheets[3], 3, 16);
    SpriteDrawer.drawArrow(g, 120 + w / 2 - 30 + shift, y, gameState.sprites.sheets[3], 0, 18);
  }

  /** The small mark before a footer text. */
  private void drawHintIcon(Graphics g, int x, int y) {
    gameState.sprites.sheets[21].drawIndexed(g, x, y, gameState.sprites.images, 0);
  }

  /** True while this dialog darkens the map: not for menus, the wait (16) or the camera pans (55 to 58). */
  public boolean isDimmed() {
    return !isMenuMode() && mode != 16 && (mode < 55 || mode > 58);
  }

  /**
   * Draws a w x h window with its title, centred in the 240 x 240 layout, and a white panel in it
   * that ends helpHeight px above the window's bottom, where the help text goes. mx and my are the
   * panel's margins. Returns {left, top, right, bottom, panel top, panel right, help y, panel left}.
   */
  private int[] drawPanel(Graphics g, int w, int h, String title, int mx, int my, int helpHeight) {
    int left = (240 - w) / 2;
    int top = (240 - h) / 2;
    GameState.drawPanel(g, left, top, left + w, top + h);
    g.setColor(colorBrown);
    g.drawStringAligned(title, 120, top + 4, 2);
    int[] r = {left, top, left + w, top + h, top + 20 + my, left + w - mx - 2, top + h - my - helpHeight,
      left + mx + 2};
    g.setColor(colorWhite);
    g.fillRect(r[7], r[4], r[5] - r[7], r[6] - r[4]);
    return r;
  }

  // Keeps the cursor inside the list and the five visible rows around it
  private void clampScroll(Vector itemVector) {
    // A cursor past the end wraps to the first row instead of stopping at the last one.
    if (cursor >= itemVector.size()) {
      cursor = 0;
    }
    if (scrollTop > cursor) {
      scrollTop = cursor;
    }
    // Scrolls down just enough to put the cursor on the bottom row: with cursor 7 and scrollTop 0,
    // scrollTop becomes 3 and rows 3 to 7 are shown.
    if (scrollTop + 5 <= cursor) {
      scrollTop = cursor - 5 + 1;
    }
    // Pulls scrollTop back so the last window stays full: with 8 items and scrollTop 5 it becomes
    // 3. A list of five items or fewer always starts at 0.
    if (scrollTop > itemVector.size() - 5) {
      scrollTop = GameState.max(itemVector.size() - 5, 0);
      cursor = GameState.clamp(cursor, 0, itemVector.size() - 1);
    }
  }

  public static void drawIcon(Graphics canvas, int x, int y) {
    drawFrame(canvas, x, y, Graphics.rgb(196, 236, 169), Graphics.rgb(204, 204, 204));
  }

  public static void drawBadge(Graphics canvas, int x, int y, int spriteId) {
    // Limits the mark to a 15 by 14 area at x, y. The clearClip below must run so that later
    // drawing is not cut to this area.
    canvas.setClip(x, y, 15.0F, 14.0F);
    Town.prepareCharacter(0, spriteId, 0, 1, 0);
    Town.drawCharacter(canvas, x + 8, y + 21);
    canvas.clearClip();
  }

  public static void drawFrame(Graphics canvas, int x, int y, int fill,
      int border) {
    canvas.setColor(fill);
    canvas.fillRect(x, y, 16.0F, 16.0F);
    canvas.setColor(border);
    canvas.drawRect(x, y, 15.0F, 15.0F);
  }

  // Picks image, frame set and frame for a sprite type and pose, animated by tick
  public static void drawSprite(Graphics canvas, int x, int y, int type,
      int pose, int base, int tick) {
    // frame starts at 3, and that value is only kept for type 5 with pose 0; every other path
    // assigns frame.
    int frame = 3;
    int offset = 0;
    int image = 0;
    int sheet;
    // Types 0 and 3 ignore pose and tick and always draw frame base.
    if (type == 0) {
      frame = base;
      image = 126;
      sheet = 31;
    } else if (type == 1) {
      if (pose != 0) {
        if (pose == 2) {
          // Alternates between base and base+2 every 6 ticks: ticks 0 to 5 give 0, ticks 6 to 11
          // give 2.
          offset = tick % 12 / 6 * 2;
        } else if (pose == 1) {
          // Alternates between base+4 and base+6 every 4 ticks. In Java a negative tick gives a
          // negative remainder, which pushes the offset below these values.
          offset = tick % 8 / 4 * 2 + 4;
        } else if (pose == 3) {
          offset = 8;
        }
      }
      frame = offset + base;
      sheet = 31;
      image = 172;
    } else if (type == 2) {
      if (pose != 0) {
        if (pose == 2) {
          offset = tick % 12 / 6 * 2;
        } else if (pose == 1) {
          offset = tick % 8 / 4 * 2 + 4;
        } else if (pose == 3) {
          offset = 8;
        }
      }
      frame = offset + base;
      sheet = 46;
      image = 171;
    } else if (type == 3) {
      frame = base;
      image = 173;
      sheet = 38;
    } else if (type == 4) {
      if (pose != 0) {
        if (pose == 1) {
          offset = tick % 8 / 4 * 2 + 4;
        } else if (pose == 3) {
          offset = 2;
        } else if (pose == 4) {
          // sub runs 0 to 3, advancing once per 4 ticks. Steps 0 and 2 keep offset 0, step 1 uses
          // 8 and step 3 uses 10, so the pose returns to the base frame between the two.
          int sub = tick % 16 / 4;
          if (sub != 0 && sub != 2) {
            if (sub == 1) {
              offset = 8;
            } else if (sub == 3) {
              offset = 10;
            }
          }
        }
      }
      frame = offset + base;
      sheet = 72;
      image = 174;
    } else if (type != 5 && type != 6) {
      frame = 0;
      sheet = 0;
    } else if (type == 5) {
      if (pose == 0) {
        image = 93;
        sheet = 80;
      } else if (pose == 1) {
        frame = 5;
        sheet = 80;
        image = 93;
      } else if (pose == 2) {
        frame = 7;
        sheet = 80;
        image = 93;
      } else {
        frame = 0;
        sheet = 80;
        image = 93;
      }
    } else {
      // type 6
      if (pose == 0) {
        frame = 2;
        image = 93;
        sheet = 80;
      } else if (pose == 1) {
        frame = 4;
        image = 93;
        sheet = 80;
      } else if (pose == 2) {
        frame = 6;
        sheet = 80;
        image = 93;
      } else {
        frame = 0;
        sheet = 80;
        image = 93;
      }
    }
    GameState game = GameState.current();
    GameState.drawSprite(canvas, x, y, game.sprites.sheets[sheet], game.sprites.images[image], frame);
  }

    private void drawTapPrompt(Graphics g) {
        drawBlinkIcon(g);
    }

    private void drawBlinkIcon(Graphics g) {
        // The icon is visible for 15 of every 25 frames.
        if (frame % 25 < 15) {
            core.GameState.drawSprite(g,
                    212,
                    204,
                    gameState.sprites.sheets[2],
                    gameState.sprites.images[72],
                    0);
        }
    }

    /**
     * Draws the settings panel, one row per entry in settingNames, registering touch areas for row
     * selection and each value choice.
     */
    private void drawDisplayOptions(Graphics g) {
        // パネル表示
        int[] panel = drawPanel(g, 210, 186, "設定", 4, 4, 39);
        int x2 = panel[7] + 10;
        int y2 = panel[4] + 10;
        int labelWidth = 40;
        int valueLeft = x2 + labelWidth + 25;
        int valueRight = panel[5] - 15;
        // 選択項目数
        int choiceCount;
        // 選択値変数
        int value;
        for (int i = 0; i < settingNames.length; i++) {
            // 選択行の場合、選択パネルを設定
            int highlightWidth = 36;
            // The BGM and sound effect rows get a wider highlight, and the rotation row a medium
            // one.
            if (i == 2 || i == 3) {
                highlightWidth = 54;
            } else if (i == 4) {
                highlightWidth = 48;
            }
            if (cursor == i) {
                g.setRgb(159, 189, 255);
                // Wide text gets the per-row width plus 2, while other text always uses 56
                // regardless of row.
                if (Text.isWide()) {
                    highlightWidth += 2;
                    g.fillRect(x2 - 1,
                            y2 - 1,
                            highlightWidth,
                            14.0F);
                } else
                    g.fillRect(x2 - 1,
                            y2 - 1,
                            56.0F,
                            14.0F);
            }
            // タッチ：オプション名表示
            SpriteDrawer.addArea(g,
                    6,
                    -120,
                    y2 - 6,
                    x2 + labelWidth - 10 + 120,
                    24,
                    0x20000 | i);
            // オプション名表示
            g.setRgb(30, 30, 30);
            g.drawString(Text.format(settingNames[i]),
                    x2,
                    y2);
            // 設定値を取得
            value = getSetting(settingIds[i], 0);
            // Inverted rows swap the stored value so that 0 shows the second choice and 1 the
            // first.
            if (settingToggles[i])
                value = (value + 1) % 2;
            if (i == 2 || i == 3) {
                // BGM/効果音表示
                g.setColor(Graphics.rgb(30, 30, 30));
                // BGM and sound effect rows show their stored level as a number instead of a list
                // of choices.
                g.drawNumber(value,
                        valueLeft - 12,
                        y2);
                // タッチ：値コントロールボタン
                SpriteDrawer.addArea(g,
                        21,
                        x2 + labelWidth - 10,
                        y2 - 6,
                        valueLeft + 20 - (x2 + labelWidth - 10),
                        24,
                        0x20000 | i,
                        Style.get().link(65552));
                SpriteDrawer.addArea(g,
                        20,
                        valueRight - 20,
                        y2 - 6,
                        240,
                        24,
                        0x20000 | i,
                        Style.get().link(65554));
                // ゲージ表示
                SpriteDrawer.addArea(g,
                        19,
                        valueLeft + 25,
                        y2 - 6,
                        valueRight - valueLeft - 50,
                        24,
                        settingIds[i], Style.create(g.getTranslateX() + valueLeft + 25,
                                g.getTranslateY(),
                                valueRight - valueLeft - 50)
                                .step(4).link(0x20000 | i));
            } else {
                choiceCount = settingOptions[i].length;
                for (int j = 0; j < choiceCount; j++) {
                    int[] s = gameState.columnBounds(valueLeft,
                            valueRight,
                            j);
                    // 選択項目の場合カーソルを表示
                    boolean selected = false;
                    switch (i) {
                        case 4:
                            // Any stored rotation other than -1 counts as fixed, so the second
                            // column is highlighted for every real rotation value.
                            if (j == 0 && value == -1) {
                                selected = true;
                            }
                            if (j == 1 &&
                                    value != -1) {
                                selected = true;
                            }
                            break;
                        default:
                            if (value == j) {
                                selected = true;
                            }
                    }
                    if (selected) {
                        g.setRgb(159, 189, 255);
                        // The highlight is 54 wide and centred on the column: with s = {100, 160}
                        // the midpoint is 130 and the box spans 103 to 157.
                        g.fillRect(s[0] + (s[1] - s[0]) / 2 - 26 - 1,
                                y2 - 1,
                                24 + 15 + 15,
                                14.0F);
                    }
                    // 選択項目表示
                    g.setRgb(30, 30, 30);
                    if (i == 1 && j == 0) {
                        if (gameState.records.flags[9] == 0) {
                            g.setRgb(128, 128, 128);
                        }
                    }
                    // The first rotation choice is always drawn grey, but unlike the speed row its
                    // touch area is still registered.
                    if (i == 4 && j == 0) {
                        g.setRgb(128, 128, 128);
                    }
                    g.drawStringAligned(Text.format(settingOptions[i][j]),
                            s[0] + (s[1] - s[0]) / 2,
                            y2,
                            2);
                    // タッチ処理
                    // スキップ処理
                    if (i == 1 && j == 0) {
                        // The first speed choice gets no touch area until records.flags[9] is
                        // nonzero; it is still drawn, in grey.
                        if (gameState.records.flags[9] == 0) {
                            continue;
                        }
                    }
                    // タッチ
                    int newValue;
                    // The rotation row stores -1 for automatic; choosing the fixed column stores
                    // the current screen rotation instead of a column index.
                    if (i == 4) {
                        if (j == 0)
                            newValue = -1;
                        else
                            newValue = device.getRotation();
                    } else {
                        // Must match the inversion applied when reading, so that tapping a column
                        // stores the value that will highlight that same column.
                        if (settingToggles[i])
                            newValue = (j + 1) % 2;
                        else
                            newValue = j;
                    }
                    // The first choice's touch area starts just right of the option name so the
                    // gap between them also selects it; later choices start 2 pixels left of their
                    // column.
                    if (j == 0) // 最初の項目は項目名の右から
                        SpriteDrawer.addArea(g,
                                6,
                                x2 + labelWidth - 10,
                                y2 - 6,
                                s[1] + 2 - (x2 + labelWidth - 10),
                                24,
                                settingIds[i] | (newValue & 65535),
                                Style.get().link(0x20000 | i));
                    else // 後続はパネル間隔から求める
                        SpriteDrawer.addArea(g,
                                6,
                                s[0] - 2,
                                y2 - 6,
                                240,
                                24,
                                settingIds[i] | (newValue & 65535),
                                Style.get().link(0x20000 | i));
                }
            }
            // Each option row is 24 pixels below the previous one.
            y2 += 24;
        }
        // 説明
        y2 = panel[6] + 4;
        if (cursor == 0) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned(Text.format("速度優先にすると一部の演出や"),
                    panel[7] + 15,
                    y2,
                    17);
            g.drawStringAligned(Text.format("表示が削除されます"),
                    panel[7] + 15,
                    y2 += 18,
                    17);
        } else if (cursor == 1) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned("ゲームの動作速度を変更します",
                    panel[7] + 15,
                    y2,
                    17);
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawString("ｹﾞｰﾑをｸﾘｱすると変更できます",
                    panel[7] + 15,
                    y2 += 18);
        } else if (cursor == 2 || cursor == 3) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned("ゲーム中のボリュームを",
                    panel[7] + 15,
                    y2,
                    17);
            g.drawStringAligned("設定します",
                    panel[7] + 15,
                    y2 += 18,
                    17);
        } else if (cursor == 4) {
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawStringAligned("横画面モードは",
                    panel[7] + 15,
                    y2,
                    17);
            g.drawStringAligned("正式版でご利用頂けます!!",
                    panel[7] + 15,
                    y2 += 18,
                    17);
        }

    }

    /**
     * Same layout as drawDisplayOptions but driven by the alt tables, with English help text on
     * the rotation row.
     */
    private void drawAltOptions(Graphics g) {
        // パネル表示
        int[] panel = drawPanel(g, 210, 186, Text.format("設定"), 4, 4, 39);
        int x2 = panel[7] + 10;
        int y2 = panel[4] + 10;
        int labelWidth = 40;
        int valueLeft = x2 + labelWidth + 25;
        int valueRight = panel[5] - 15;
        // 選択項目数
        int choiceCount;
        // 選択値変数
        int value;
        for (int i = 0; i < optionNames.length; i++) {
            // 選択行の場合、選択パネルを設定
            int highlightWidth = 36;
            if (i == 2 || i == 3) {
                highlightWidth = 54;
            } else if (i == 4) {
                highlightWidth = 48;
            }
            if (cursor == i) {
                g.setRgb(159, 189, 255);
                if (Text.isWide()) {
                    highlightWidth += 2;
                    g.fillRect(x2 - 1,
                            y2 - 1,
                            highlightWidth,
                            14.0F);
                } else
                    g.fillRect(x2 - 1,
                            y2 - 1,
                            56.0F,
                            14.0F);
            }
            // タッチ：オプション名表示
            SpriteDrawer.addArea(g,
                    6,
                    -120,
                    y2 - 6,
                    x2 + labelWidth - 10 + 120,
                    24,
                    0x20000 | i);
            // オプション名表示
            g.setRgb(30, 30, 30);
            g.drawString(Text.format(optionNames[i]),
                    x2,
                    y2);
            // 設定値を取得
            value = getSetting(optionIds[i], 0);
            if (optionToggles[i])
                value = (value + 1) % 2;
            if (i == 2 || i == 3) {
                // BGM/効果音表示
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawNumber(value,
                        valueLeft - 12,
                        y2);
                // タッチ：値コントロールボタン
                SpriteDrawer.addArea(g,
                        21,
                        x2 + labelWidth - 10,
                        y2 - 6,
                        valueLeft + 20 - (x2 + labelWidth - 10),
                        24,
                        0x20000 | i,
                        Style.get().link(65552));
                SpriteDrawer.addArea(g,
                        20,
                        valueRight - 20,
                        y2 - 6,
                        240,
                        24,
                        0x20000 | i,
                        Style.get().link(65554));
                // ゲージ表示
                SpriteDrawer.addArea(g,
                        19,
                        valueLeft + 25,
                        y2 - 6,
                        valueRight - valueLeft - 50,
                        24,
                        settingIds[i], Style.create(g.getTranslateX() + valueLeft + 25,
                                g.getTranslateY(),
                                valueRight - valueLeft - 50)
                                .step(4).link(0x20000 | i));
            } else {
                choiceCount = optionChoices[i].length;
                for (int j = 0; j < choiceCount; j++) {
                    int[] s = gameState.columnBounds(valueLeft,
                            valueRight,
                            j);
                    // 選択項目の場合カーソルを表示
                    boolean selected = false;
                    switch (i) {
                        case 4:
                            if (j == 0 && value == -1) {
                                selected = true;
                            }
                            if (j == 1 &&
                                    value != -1) {
                                selected = true;
                            }
                            break;
                        default:
                            if (value == j) {
                                selected = true;
                            }
                    }
                    if (selected) {
                        g.setRgb(159, 189, 255);
                        g.fillRect(s[0] + (s[1] - s[0]) / 2 - 26 - 1,
                                y2 - 1,
                                24 + 15 + 15,
                                14.0F);
                    }
                    // 選択項目表示
                    g.setRgb(30, 30, 30);
                    if (i == 1 && j == 0) {
                        if (gameState.records.flags[9] == 0) {
                            g.setRgb(128, 128, 128);
                        }
                    }
                    if (i == 4 && j == 0) {
                        g.setRgb(128, 128, 128);
                    }
                    g.drawStringAligned(Text.format(optionChoices[i][j]),
                            s[0] + (s[1] - s[0]) / 2,
                            y2,
                            2);
                    // タッチ処理
                    // スキップ処理
                    if (i == 1 && j == 0) {
                        if (gameState.records.flags[9] == 0) {
                            continue;
                        }
                    }
                    // タッチ
                    int newValue;
                    if (i == 4) {
                        if (j == 0)
                            newValue = -1;
                        else
                            newValue = device.getRotation();
                    } else {
                        if (optionToggles[i])
                            newValue = (j + 1) % 2;
                        else
                            newValue = j;
                    }
                    if (j == 0) // 最初の項目は項目名の右から
                        SpriteDrawer.addArea(g,
                                6,
                                x2 + labelWidth - 10,
                                y2 - 6,
                                s[1] + 2 - (x2 + labelWidth - 10),
                                24,
                                optionIds[i] | (newValue & 65535),
                                Style.get().link(0x20000 | i));
                    else // 後続はパネル間隔から求める
                        SpriteDrawer.addArea(g,
                                6,
                                s[0] - 2,
                                y2 - 6,
                                240,
                                24,
                                optionIds[i] | (newValue & 65535),
                                Style.get().link(0x20000 | i));
                }
            }
            y2 += 24;
        }
        // 説明
        y2 = panel[6] + 4;
        if (cursor == 0) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned(Text.format("速度優先にすると一部の演出や"),
                    panel[7] + 15,
                    y2,
                    17);
            g.drawStringAligned(Text.format("表示が削除されます"),
                    panel[7] + 15,
                    y2 += 18,
                    17);
        } else if (cursor == 1) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned("ゲームの動作速度を変更します",
                    panel[7] + 15,
                    y2,
                    17);
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawString("ｹﾞｰﾑをｸﾘｱすると変更できます",
                    panel[7] + 15,
                    y2 += 18);
        } else if (cursor == 2 || cursor == 3) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned("ゲーム中のボリュームを",
                    panel[7] + 15,
                    y2,
                    17);
            g.drawStringAligned("設定します",
                    panel[7] + 15,
                    y2 += 18,
                    17);
        } else if (cursor == 4) {
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawStringAligned("Landscape mode available",
                    panel[7] + 15,
                    y2,
                    17);
            g.drawStringAligned("in the Full Version!",
                    panel[7] + 15,
                    y2 += 18,
                    17);
        }

    }

    /**
     * Copies the town's item ids into itemList, then appends -1 as a final entry, so the list is
     * never empty after this.
     */
    private void rebuildItems() {
        if (itemList.size() > 0)
            itemList.removeAllElements();
        for (int i = 0; i < town.itemIds.size(); i++) {
            int itemId = ((Integer) town.itemIds.elementAt(i)).intValue();
            itemList.addElement(new
                    Integer(itemId));
        }
        itemList.addElement(new Integer(-1));
    }

    private static boolean isLargeScreen() {
        return Text.isLarge();
    }

    /**
     * Only large layouts change the font, setting its size back to defaultFontSize.
     */
    public static void restoreFont(Graphics g) {
        if (Text.isLarge()) {
            Font font = g.getFont();
            font.setSize(defaultFontSize);
            g.setFont(font);
        }
    }

    /**
     * Rebuilds itemList from gameState.events, keeping only events with state 1 and skipping index 27.
     * Returns true when nothing qualifies, and then the cursor and scroll are left as they were.
     */
    private boolean filterItems() {
        boolean error = false;
        // 開催できるイベント一覧作成
        itemList = new Vector();
        for (int i = 0; i < gameState.events.length; i++) {
            model.Event event = gameState.events[i];
            if (i == 27)
                continue;
            if (event.state != 1)
                continue;
            // Events with flag bit 2 (hosted once only) are only listed while their count is zero.
            if (Bits.has(event.flags, 2) && event.count > 0)
                continue;
            if (Bits.has(event.flags, 4))
                continue;
            itemList.addElement(event);
        }
        if (itemList.size() == 0)
            error = true;
        else {
            // カーソル位置見直し
            if (cursor >= itemList.size())
                cursor = 0;
            // スクロールオフセット見直し
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            // A list shorter than 5 makes size - 5 negative, so the offset is clamped to 0; with 4
            // items the window starts at 0.
            if (scrollTop > itemList.size() - 5) {
                scrollTop = core.GameState.max(itemList.size() - 5, 0);
                cursor = core.GameState.clamp(cursor, 0,
                        itemList.size() - 1);
            }
        }
        return error;
    }

    /** A tap's value: 0x20000 the row under the cursor, 0x40000 the first row shown, 0x50000 the tab (its first row); other keys are settings. */
    @Override
    public void setValue(int key, int value) {
        if (key == 0x20000) {
            cursor = value;
        } else if (key == 0x40000) {
            scrollTop = value;
        } else if (key == 0x50000) {
            mode2 = value;
            cursor = 0;
            scrollTop = 0;
        } else {
            super.setValue(key, value);
        }
    }

    @Override
    public final int getSetting(int id, int i) {
        // 上位16ビットで設定項目を判別する
        int key = id & 65535 << 16;
        switch (key) {
            // 0x20000 is the key used by the row touch links (0x20000 | row), so reading it
            // returns the highlighted row.
            case 131072:
                return cursor;
            case 262144:
                return scrollTop;
            case 327680:
                return mode2;
        }
        return super.getSetting(key, i);
    }

	private static void drawCenteredLabel(Graphics g, String text, int y) {
		drawCenteredTitle(g, text, y, true, true);
	}

	private static void drawFramedLabel(Graphics g, String text, int x, int y, boolean highlighted, boolean withCursor) {
		int textWidth = g.getFont().stringWidth(text);
		GameState gameState = GameState.current();

		if (highlighted) {
			g.setColor(colorOrange);
			// The pill is the text width plus 16, centred on x. A 40 px text gives 56 px
			// starting at x - 28.
			g.fillRect(x - (textWidth + 16) / 2, y, textWidth + 16, 16.0F);
		}

		g.setColor(colorBrown);
		g.drawStringAligned(text, x, y + 2, 2);
		if (withCursor) {
			SpriteFrame sprite = gameState.sprites.sheets[21];
			textWidth += 16;
			sprite.draw(g, x - textWidth / 2 - 4, y + 9, gameState.sprites.images);
		}
	}

	private static void drawIndexedLabel(Graphics g, String text, int x, int y, boolean highlighted, boolean withCursor, int boxIndex) {
		drawIconLabel(g, text, x, y, highlighted, withCursor, boxIndex, null);
	}

	private static void drawIconLabel(Graphics g, String text, int x, int y, boolean highlighted, boolean withCursor, int boxIndex, Style hit) {
		int textWidth = g.getFont().stringWidth(text);
		GameState gameState = GameState.current();

		if (highlighted) {
			g.setColor(colorOrange);
			g.fillRect(x - (textWidth + 16) / 2, y, textWidth + 16, 16.0F);
		}

		int pillLeft = x - (textWidth + 16) / 2;
		// The hit area is the pill grown by touchAreas[boxIndex], so boxIndex must be 0 to 5. A 40
		// px text gives a 56 px pill, and a 96 px hit area starting 20 px further left.
		SpriteDrawer.addArea(g, 3, touchAreas[boxIndex][0] + pillLeft, y + touchAreas[boxIndex][1], touchAreas[boxIndex][2] + (textWidth + 16), touchAreas[boxIndex][3] + 16, 0x20000 | boxIndex, hit);
		g.setColor(colorBrown);
		g.drawStringAligned(text, x, y + 2, 2);
		if (withCursor)
			gameState.sprites.sheets[21].draw(g, x - (textWidth + 16) / 2 - 4, y + 9, gameState.sprites.images);
	}

	private static void drawCenteredTitle(Graphics g, String text, int y, boolean highlighted, boolean withCursor) {
		int textWidth = g.getFont().stringWidth(text);
		GameState gameState = GameState.current();

		if (highlighted) {
			g.setColor(colorOrange);
			g.fillRect(120 - (textWidth + 16) / 2, y, textWidth + 16, 16.0F);
			int pillLeft = 120 - (textWidth + 16) / 2;
			// The label is centred on x 120 and becomes a button with id 20 only when the pill is
			// drawn.
			SpriteDrawer.addArea(g, 4, touchAreas[0][0] + pillLeft, y + touchAreas[0][1], touchAreas[0][2] + (textWidth + 16), touchAreas[0][3] + 16, 20);
		}

		g.setColor(colorBrown);
		g.drawStringAligned(text, 120.0F, y + 2, 2);
		if (withCursor)
			gameState.sprites.sheets[21].draw(g, 120 - (textWidth + 16) / 2 - 4, y + 9, gameState.sprites.images);
	}

	/**
	 * Creates the paged text dialog (mode 15) of text textId, with description put in its <0>.
	 */
	public static DialogForm createPagedText(int textId, String description) {
		GameState gameState = GameState.current();
		// A null description becomes the first default name before being formatted into the
		// text.
		description = description == null ? gameState.stats.strings[0] : description;
		description = Strings.format(gameState.newsTexts[textId], description);
		DialogForm dialog = new DialogForm();
		dialog.mode = 15;
		dialog.baseX = 0;
		dialog.baseY = 0;
		dialog.cursor = 0;
		dialog.title = gameState.titles[textId];
		dialog.detailText = description;
		dialog.textBox = new TextBox(false);
		dialog.textBox.setSize(159.0F, 106.0F);
		dialog.textBox.setTextColor(Graphics.rgb(37, 35, 54));
		dialog.textBox.setLineSpacing(6);
		dialog.textBox.setText(description);
		dialog.textBox.layout();
		dialog.mode2 = 0;
		// The text is counted in 18 px lines (the line spacing of 6 included) and grouped six to a
		// page, rounding up. Height 102 gives (108 / 18 + 5) / 6 = 1 page, and height 210 gives 2.
		// A height of 0 gives 0 pages.
		dialog.pageCount = ((dialog.textBox.getHeight() + 6) / 18 + 5) / 6;
		return dialog;
	}

	public static DialogForm createMessage(String text) {
		return askForm(text, "");
	}

	/**
	 * A dialog opens: the soft-key pair of its mode (commandStyles), the rows of a menu and the lists
	 * of the modes below 48 (prepare fills those of 48 to 100). A list with nothing to show does not
	 * open.
	 */
	public boolean onEnter() throws IOException {
		setSoftKeys(commandStyles[mode][0], commandStyles[mode][1]);
		if (isMenuMode()) {
			int[] rows = menuRows(mode);
			grid = null;
			for (int i = 0; i < rows.length; i++)
				addEntry(rows[i]);
			cursor = GameState.min(cursor, rows.length - 1);
		}
		if (!openLists())
			return close();
		return super.onEnter();
	}

	/** The rows (menuLabels indexes) of menu mode m; the title (20) offers continue and delete only with a save. */
	private static int[] menuRows(int m) {
		switch (m) {
		case 3:
			return new int[] { 0, 1, 2, 3, 4, 5, 6 };
		case 4:
			return new int[] { 7, 8, 9 };
		case 5:
			return new int[] { 13 };
		case 7:
			return new int[] { 10, 11, 12 };
		case 8:
			return new int[] { 19 };
		case 9:
			return new int[] { 14, 15, 16, 17, 18 };
		case 10:
			return new int[] { 20, 21, 22, 23, 24, 28 };
		default:
			return GameState.hasSave() ? new int[] { 25, 26, 27 } : new int[] { 26 };
		}
	}

	/** The text and lists of the modes below 48 as they open; false when a list is empty. */
	private boolean openLists() {
		Vector list = new Vector();
		switch (mode) {
		case 13:
			textBox = new TextBox(false);
			textBox.setSize(150.0F, 110.0F);
			textBox.setTextColor(Graphics.rgb(37, 35, 54));
			textBox.setText(gameState.helpPages[0]);
			// The last page's gallery shows the roster's first four.
			itemList = new Vector();
			for (int i = 0; i < gameState.adventurers.length; i++) {
				if (gameState.adventurers[i].active == 1)
					itemList.addElement(gameState.adventurers[i]);
			}
			return true;
		case 21:
			// Tabs: 0 the town's facilities and roads (and removing, -1, and moving, -2), 1 parks, 2 shops.
			pageLists = new Vector[] { new Vector(), new Vector(), new Vector() };
			for (int i = 0; i < 3; i++)
				Town.newFlags[i] = false;
			for (int i = 0; i < gameState.boards.length; i++) {
				Board b = gameState.boards[i];
				int tab = b.category == 5 ? 2 : b.category == 2 ? 1 : 0;
				if (b.status == 2) {
					pageLists[tab].addElement(new Integer(i));
					Town.newFlags[tab] = Town.newFlags[tab] || !b.checked;
				}
			}
			pageLists[0].addElement(new Integer(-1));
			pageLists[0].addElement(new Integer(-2));
			return true;
		case 22:
			list = (Vector) gameState.heroes.clone();
			break;
		case 24:
			// The adventurers of the roster answer the call one after another, 9 at most (a party's
			// size); the party forms 30 frames after the last.
			for (int i = 0; i < gameState.adventurers.length; i++) {
				if (gameState.adventurers[i].active == 1 && list.size() < 9)
					list.addElement(new int[] { i, -10 - 10 * list.size(), list.size() % Town.balloons.length });
			}
			arrivalEndFrame = 30 + 10 * list.size();
			arrivalCount = 0;
			arrivalTimer = 0;
			candidateList = new Vector();
			break;
		case 17:
			// The score is counted as the final score opens; the best so far is what it is held against.
			town.countAwards();
			highScore = gameState.records.scores[0];
			return true;
		case 25:
		case 26:
			refreshParty();
			return true;
		case 27:
			for (int i = 0; i < gameState.adventurers.length; i++) {
				if (gameState.adventurers[i].active == 0)
					list.addElement(new Integer(i));
			}
			break;
		case 35:
		case 40:
			for (int i = 0; i < gameState.adventurers.length; i++) {
				if (gameState.adventurers[i].active == 1)
					list.addElement(gameState.adventurers[i]);
			}
			break;
		case 37:
		case 42:
			for (int i = 0; i < gameState.items.length; i++) {
				if (gameState.items[i].count > 0)
					list.addElement(gameState.items[i]);
			}
			break;
		case 38:
			categoryLists = new Vector[] { new Vector(), new Vector(), new Vector(), new Vector() };
			for (int i = 0; i < gameState.characters.length; i++) {
				if (gameState.characters[i].status == 1)
					categoryLists[0].addElement(gameState.characters[i]);
			}
			for (int i = 0; i < gameState.accessories2.length; i++) {
				if (gameState.accessories2[i].status == 1)
					categoryLists[gameState.accessories2[i].slotType == 2 ? 1 : 2].addElement(gameState.accessories2[i]);
			}
			for (int i = 0; i < gameState.accessories.length; i++) {
				if (gameState.accessories[i].status == 1)
					categoryLists[3].addElement(gameState.accessories[i]);
			}
			return true;
		case 39:
			list = (Vector) town.monsters.clone();
			break;
		case 91:
			// The new game's setup shows the hero with its job.
			Job.selected = gameState.adventurers[0].getJob();
			return true;
		case 43:
			for (int i = 0; i < gameState.relics.length; i++)
				list.addElement(gameState.relics[i]);
			break;
		default:
			return true;
		}
		itemList = list;
		return list.size() > 0;
	}

	/**
	 * The array grows by one row per call, so each call copies all rows added before it.
	 */
	private void addEntry(int entryId) {
		if (this.grid == null)
			this.grid = new int[0][];

		int[][] rows = new int[this.grid.length + 1][];
		if (this.grid.length > 0)
			System.arraycopy(this.grid, 0, rows, 0, this.grid.length);
		rows[rows.length - 1] = new int[]{entryId, 1};
		this.grid = rows;
	}

	private static void showMessage(String text, int amount) {
		pendingMessage = text;
		pendingMessageState = 20;
		pendingMessageAmount = amount;
	}

	private void drawIcons(Graphics g, int layout) {
		// This is the menu height in pixels, at 28 px per row plus 5. Four rows give 117, which is
		// used to pull the menu up when it would run past the bottom.
		int menuHeight = grid.length * 28 + 5;

		// The row is copied into a shared static buffer, so layout must be 0 to 2. The narrow row
		// gives layout 0 a width of 63 and the wide row gives 91.
		if (Text.isNarrow()) {
			for (int idx = 0; idx < panelState.length; idx++)
				panelState[idx] = panelRects[0][idx];
		} else {
			for (int idx = 0; idx < panelState.length; idx++)
				panelState[idx] = panelRects[1][idx];
		}

		int frameWidth = panelState[layout];
		SpriteDrawer display = SpriteDrawer.getInstance();
		int containerOffsetX;
		int containerOffsetY;
		// Keep the menu inside the visible area
		if (g.getTranslateX() + frameWidth > display.getWidth())
			containerOffsetX = display.getWidth() - frameWidth - g.getTranslateX();
		else
			containerOffsetX = 0;
		if (g.getTranslateY() + menuHeight > display.getHeight())
			containerOffsetY = display.getHeight() - menuHeight - g.getTranslateY();
		else
			containerOffsetY = 0;
		Scene topForm = Forms.current();
		// The cast assumes that a current form of kind 4 is a DialogForm.
		boolean mainMenuOnTop = topForm.getId() == 4 && ((DialogForm)topForm).mode == 3;

		for (int i = 0; i < grid.length; i++) {
			int type = this.grid[i][0];
			// The animation progress is in thousandths and reaches 1000 at frame 3, so frame 1
			// gives 333.
			int scale = this.frame * 1000 / 3;
			// Each layout uses an odd frame, and the row under the cursor uses the even frame
			// below it. For example, layout 1 draws frame 3, and frame 2 when that row is
			// selected.
			int cell = (layout * 2) + 1;

			if (i == this.cursor)
				cell--;

			if (Text.isNarrow())
				GameState.drawAnimation(g, containerOffsetX + 1, i * 28 + (containerOffsetY + 1), this.gameState.sprites.sheets[0], this.gameState.sprites.images, cell, scale, scale);
			else
				GameState.drawAnimation(g, containerOffsetX + 1, i * 28 + (containerOffsetY + 1), this.gameState.sprites.sheets[0], this.gameState.sprites.images, cell, scale, scale);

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

				GameState.drawAnimation(g, containerOffsetX + 6 - 2, containerOffsetY + 5 + i * 28 - 1 + 2, this.gameState.sprites.sheets[7], this.gameState.sprites.images, frameIndex, scale, scale);
			}

			// In mode 3, rows become touch buttons only while the current form is itself in mode
			// 3. Every other mode registers them as kind 9. The id carries the row index in its
			// low bits.
			if (this.mode == 3 && mainMenuOnTop)
				SpriteDrawer.addArea(g, 8, containerOffsetX, containerOffsetY + i * 28, frameWidth, 28, 0x20000 | i);
			else if (this.mode != 3)
				SpriteDrawer.addArea(g, 9, containerOffsetX, containerOffsetY + i * 28, frameWidth, 28, 0x20000 | i);

			int frameX = containerOffsetX + 10;
			if (layout == 0)
				frameX += 10;
			int frameY = containerOffsetY + 7 + i * 28;
			int frameDrawX = frameX;
			if (this.mode == 3) {
				frameDrawX += 8;
				if (Text.isWide())
					frameDrawX -= 2;
			} else {
				frameDrawX -= 3;
			}

			if (i == this.cursor)
				g.setColor(this.colorFrame);
			else
				g.setColor(this.colorPaper);

				if (frame >= 3) {
					int labelWidth = g.getFont().stringWidth(menuLabels[type]);
					// Only layout 1 shrinks a label, and only when it is wider than the frame less
					// 10 px.
					boolean shrink = layout == 1 && labelWidth > frameWidth - 10;
					if (shrink)
						applyFontSize(g, 11);

					g.drawString(menuLabels[type], frameDrawX, frameY + 2);
					if (shrink)
						restoreFont(g);
				}

				if (frame >= 3) {
					if (mode == 3) {
						if (type == 0 && Town.hasMenuNotice())
							g.drawImage(this.gameState.sprites.images[147], frameX + 27 + (Text.isWide() ? panelGap : 0), frameY + 7 + 2);

						// The member notice is hidden while exploring. In that case, or when there
						// is no notice, the warning icon can show instead.
						if (type == 1 && Town.hasMemberNotice() && !this.town.hasSelectedHero()) {
							g.drawImage(this.gameState.sprites.images[147], frameX + 27 + (Text.isWide() ? panelGap : 0), frameY + 7 + 2);
						} else if (type == 1 && Town.hasWarning()) {
							int iconShift = Text.isWide() ? panelGap : 0;
							if (Text.isNarrow())
								g.drawImage(this.gameState.sprites.images[148], frameX + 27 + iconShift, frameY + 7 + 2);
							else
								g.drawImage(this.gameState.sprites.images[148], frameX + 27 + iconShift - 3, frameY + 7 + 2);
						}

						if (type == 2 && this.town.hasFlag(16) && (Town.hasEventNotice() || this.town.isEventRunning()))
							g.drawImage(this.gameState.sprites.images[147], frameX + 27 + (Text.isWide() ? panelGap : 0), frameY + 7 + 2);
						else if (type == 2 && Town.hasItemNotice())
							g.drawImage(this.gameState.sprites.images[147], frameX + 27 + (Text.isWide() ? panelGap : 0), frameY + 7 + 2);

						if (type == 5 && Town.hasRecordNotice())
							g.drawImage(this.gameState.sprites.images[147], frameX + 27 + (Text.isWide() ? panelGap : 0), frameY + 7 + 2);

						if (type == 3 && this.town.hasFlag(2))
							g.drawImage(this.gameState.sprites.images[147], frameX + 27 + (Text.isWide() ? panelGap : 0), frameY + 7 + 2);
					} else if (mode == 4) {
						if (type == 7 && Town.hasMemberNotice() && !this.town.hasSelectedHero())
							g.drawImage(this.gameState.sprites.images[147], frameX + 58 + (Text.isWide() ? 6 : 0), frameY + 7 + 2);

						if (type == 9 && Town.hasWarning()) {
							int iconShift = Text.isWide() ? 6 : 0;
							if (Text.isNarrow())
								g.drawImage(this.gameState.sprites.images[148], frameX + 58 + iconShift, frameY + 7 + 2);
							else
								g.drawImage(this.gameState.sprites.images[148], frameX + 58 + iconShift - 3, frameY + 7 + 2);
						}
					} else if (mode == 7) {
						if (type == 11 && (Town.hasEventNotice() || this.town.isEventRunning()))
							g.drawImage(this.gameState.sprites.images[147], frameX + 58 + (Text.isWide() ? 6 : 0), frameY + 7 + 2);

						if (type == 12 && Town.hasItemNotice())
							g.drawImage(this.gameState.sprites.images[147], frameX + 58 + (Text.isWide() ? 6 : 0), frameY + 7 + 2);
					} else if (mode == 9) {
						if (type == 15 && Town.hasRecordNotice())
							g.drawImage(this.gameState.sprites.images[147], frameX + 58 + (Text.isWide() ? 6 : 0), frameY + 7 + 2);
					}

					if (mode == 3) {
						int stock = town.getStock();
						// The stock and capacity[1] figures appear only on the type 3 row, and
						// only while stock is positive.
						if (stock > 0 && type == 3) {
							int shift = Text.isWide() ? panelGap : 0;
							g.drawImage(gameState.icons.images[0], frameX + 49 + shift, (frameY - 5) + 2);
							gameState.drawDigits(g, 15, stock, frameX + 49 + 35 + shift, frameY + 1 + 2, 0, 2);
							GameState.drawSprite(g, frameX + 49 + 43 + shift, frameY + 1 + 2,
								gameState.sprites.sheets[76], gameState.sprites.images[85], 5);
							gameState.drawDigits(g, 15, town.capacity[1], frameX + 49 + 59 + shift, frameY + 1 + 2, 0, 2);
						}
					}

					if (i == cursor && GameState.isFocused(this)) {
						// The arrow shift is 7 for layout 2, 0 for layout 3 and 4 otherwise.
						int arrowShift = 0;
						if (layout == 2)
							arrowShift = 3;
						if (layout != 3)
							arrowShift += 4;

							// A menu left of x 120 gets the arrow on its right side. Otherwise the
							// arrow is drawn at its left edge.
							if (containerOffsetX < 120)
								gameState.sprites.sheets[22].draw(g, arrowShift + (containerOffsetX + frameWidth) + 2, containerOffsetY + 5 + i * 28 + 8, gameState.sprites.images);
							else
								gameState.sprites.sheets[21].draw(g, containerOffsetX - 2, containerOffsetY + 5 + i * 28 + 8, gameState.sprites.images);
						}
				}
			}

		// The HUD is drawn in every mode except 20.
		if (mode != 20) {
			gameState.hud.draw(g, Screen.width() - g.getTranslateX(), Screen.height() - g.getTranslateY());
		}

		// Status panel that slides in from the right edge
		int panelX = Rng.scale(frame, 0, 3, Screen.width(), Screen.width() - 58, true);
		int firstRowY = 18;
		// The rows are 18 px tall and start one row lower while the hero status frame is 1.
		if (town.hasSelectedHero() && town.selectedHero.getStatus().frame == 1)
			firstRowY = 18 + 18;

		// The panel rows are only drawn while exploring.
		for (int r = 0; r < 4; r++) {
			if (town.hasSelectedHero()) {
				int rowY = firstRowY + r * 18;
				g.drawRegion(gameState.sprites.images[86], panelX, rowY, 0, 0, 58, 18);
				if (this.frame >= 3) {
					if (r == 0) {
						int leaderId = 0;
						int digits = 0;
						// With an empty party, the leader falls back to adventurer 0 and the shown
						// count is 0.
						if (this.gameState.parties.size() > 0) {
							leaderId = ((Party)this.gameState.parties.elementAt(0)).getAdventurer().id;
							digits = this.gameState.parties.size();
						}
						Adventurer adventurer = this.gameState.adventurers[leaderId];
						drawIcon(g, panelX + 7 - 1, rowY + 3 - 2);
						drawBadge(g, panelX + 7 - 1, rowY + 3 - 1, adventurer.getJob().getSpriteId(adventurer));
						this.gameState.drawPartySize(g, panelX + 58 - 3, rowY + 5, digits);
					} else if (r == 1) {
						GameState.drawSprite(g, panelX + 7 - 1, rowY + 1, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 3);
						this.gameState.drawInventorySize(g, panelX + 58 - 3, rowY + 5, this.gameState.inventory.size());
					} else if (r == 2) {
						drawIcon(g, panelX + 7 - 1, rowY + 1, 9, 5);
						int count = 0;

						for (int k = 0; k < this.town.monsters.size(); ++k) {
							// Only monsters whose board type is 12 are counted.
							if (((Monster)this.town.monsters.elementAt(k)).getBoard().type == 12)
								count++;
						}

						this.gameState.drawDigits(g, 12, count, panelX + 58 - 3, rowY + 5, 0, 4);
					} else if (r == 3) {
						int iconX = panelX + 7 - 1;
						int iconY = rowY + 1;
						drawIcon(g, iconX, iconY, 16, 1 - this.town.selectedHero.getStatus().frame);
						this.gameState.drawDigits(g, 12, 12 - this.town.townLevel, iconX + 38, iconY + 3, 0, 4);
						g.drawImage(this.gameState.sprites.images[151], iconX + 38, iconY + 2);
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
	 * @param spriteId Sprite id (look) passed on to the portrait setup
	 */
	public static void drawTab(Graphics g, int x, int y, int spriteId) {
		// The clip is set before the portrait is drawn and reset afterwards, so only a 15 by 14
		// box of it shows.
		g.setClip(x, y - 1, 15.0F, 14.0F);
		Town.prepareCharacter(0, spriteId, 0, 1, 0);
		Town.drawCharacter(g, x + 8, y + 21);
		g.clearClip();
	}

	public static void drawPortrait(Graphics g, int x, int y, int guildIndex, int palette) {
		GameState gameState = GameState.current();
		Guild candidate = gameState.guilds[guildIndex];
		// Each candidate kind owns 4 sheets and 30 images. Kind 2 with palette 1 uses sheet 9,
		// and with variant 4 uses image 64.
		int sheetIndex = candidate.kind * 4 + palette;
		int firstImage = candidate.kind * 30;
		int imageIndex = candidate.variant + firstImage;
		GameState.drawSprite(g, x, y, gameState.portraits.sheets[sheetIndex], gameState.portraits.images[imageIndex], 0);
	}

	public static DialogForm askForm(String text, String buttons) {
		DialogForm dialog = new DialogForm();
		dialog.mode = 1;
		dialog.initDialog(text, buttons);
		return dialog;
	}

	/**
	 * Clearing the timer means a pending message countdown stops. index must be 0 or 1.
	 */
	private static void showTradePrompt(int index) {
		pendingMessage = tradePrompts[index];
		pendingMessageState = 0;
	}

  // Blinks: visible for 15 of every 25 ticks.
  private void drawBlinkIcon(Graphics g, int ticks) {
    if (ticks % 25 < 15) {
      GameState.drawSprite(g, 212, 204, this.gameState.sprites.sheets[2], this.gameState.sprites.images[72], 0);
    }
  }

  private static void drawItemFrame(Graphics g, int x, int y) {
    g.setClip(x, y, 18.0F, 18.0F);
    GameState state = GameState.current();
    GameState.drawSprite(g, x + 9, y + 28, state.sprites.sheets[sheetImageIds[2]],
        state.sprites.images[sheetFrameIds[2]], 0);
    g.clearClip();
  }

  /**
   * Any type not listed here draws nothing.
   */
  public static void drawIcon(Graphics g, int x, int y, int type, int index) {
    GameState state = GameState.current();
    if (type == 5) {
      g.drawRegion(state.sprites.images[24], x, y, index * 18, 0, 18, 18);
    } else if (type == 0) {
      // The sheet holds 15 icons of 16 px per row, so index 17 gives srcX 32, srcY 16.
      int srcY = index / 15 * 16;
      int srcX = index % 15 * 16;
      g.drawRegion(state.sprites.images[9], x, y, srcX, srcY, 16, 16);
    } else if (type == 1) {
      int category = Item.itemCategory[index];
      int frameX = Item.categoryIcon[category] * 18;
      // The 18 px frame is drawn one pixel up and left so it surrounds the 16 px icon by one
      // pixel.
      g.drawRegion(state.sprites.images[24], x - 1, y - 1, frameX, 0, 18, 18);
      int srcY = index / 15 * 16;
      int srcX = index % 15 * 16;
      g.drawRegion(state.sprites.images[9], x, y, srcX, srcY, 16, 16);
    } else if (type == 2 || type == 10) {
      // Types 2, 3 and 4 and their pairs 10, 11 and 12 all use the last category's frame.
      int frameX = Item.categoryIcon[Item.categoryIcon.length - 1] * 18;
      g.drawRegion(state.sprites.images[24], x, y, frameX, 0, 18, 18);
      // Here there are 10 icons of 18 px per row, so index 23 gives srcX 54, srcY 36.
      int srcY = index / 10 * 18;
      int srcX = index % 10 * 18;
      g.drawRegion(state.sprites.images[12], x, y, srcX, srcY, 18, 18);
    } else if (type == 3 || type == 11) {
      int frameX = Item.categoryIcon[Item.categoryIcon.length - 1] * 18;
      g.drawRegion(state.sprites.images[24], x, y, frameX, 0, 18, 18);
      int srcY = index / 10 * 18;
      int srcX = index % 10 * 18;
      g.drawRegion(state.sprites.images[20], x, y, srcX, srcY, 18, 18);
    } else if (type == 4 || type == 12) {
      int frameX = Item.categoryIcon[Item.categoryIcon.length - 1] * 18;
      g.drawRegion(state.sprites.images[24], x, y, frameX, 0, 18, 18);
      int srcY = index / 10 * 18;
      int srcX = index % 10 * 18;
      g.drawRegion(state.sprites.images[21], x, y, srcX, srcY, 18, 18);
    } else if (type == 6) {
      // Only index % 10 counts, so indices wrap within a single row.
      int srcX = index % 10 * 14;
      g.drawRegion(state.sprites.images[35], x, y, srcX, 0, 14, 14);
    } else if (type == 7) {
      int srcX = index % 10 * 16;
      if (index == 5) {
        srcX = 96;
      }
      g.drawRegion(state.sprites.images[37], x, y, srcX, 16, 16, 16);
    } else if (type == 8) {
      GameState.drawSprite(g, x, y, state.sprites.sheets[98], state.sprites.images[37], index);
    } else if (type == 9) {
      int srcX = index % 10 * 16;
      g.drawRegion(state.sprites.images[91], x, y, srcX, 0, 16, 16);
    } else if (type == 13) {
      // Cells are 40 by 55 px, four per row, so index 6 gives srcX 80, srcY 55.
      int srcY = index / 4 * 55;
      int srcX = index % 4 * 40;
      g.drawRegion(state.sprites.images[117], x, y, srcX, srcY, 40, 55);
    } else if (type == 14) {
      int srcX = index % 10 * 16;
      g.drawRegion(state.sprites.images[118], x, y, srcX, 0, 16, 16);
    } else if (type == 15) {
      int srcX = index % 10 * 16;
      g.drawRegion(state.sprites.images[131], x, y, srcX, 0, 16, 16);
    } else if (type == 16) {
      int srcX = index % 10 * 16;
      g.drawRegion(state.sprites.images[152], x, y, srcX, 0, 16, 16);
    }
  }

  public static DialogForm create2(String text, String buttons) {
    DialogForm dialog = askForm(text, buttons);
    dialog.cursor = 1;
    return dialog;
  }

  // Counts down and shows the question once the counter reaches zero.
  private static void countdown(int id) {
    // The decrement runs only while the counter is positive, so the question shows once, on the
    // step from 1 to 0. A counter of zero or below stays unchanged and never shows it.
    if ((pendingMessageState > 0) && (--pendingMessageState <= 0)) {
      showTradePrompt(id);
    }
  }

    /**
     * Only scalable fonts are resized. The previous size is kept in savedFontSize, but nothing
     * reads it: restoreFont sets the size back to defaultFontSize (12), and only in large layouts.
     */
    public static void applyFontSize(Graphics canvas, int size) {
        if (Text.isFontScalable()) {
            Font font = canvas.getFont();
            savedFontSize = font.getSize();
            font.setSize(size);
            canvas.setFont(font);
        }
    }

    /**
     * Resets the origin and cursor and splits the button labels at tabs, one entry per button.
     */
    private void initDialog(String text, String buttons) {
        baseX = 0;
        baseY = 0;
        cursor = 0;
        detailText = text;
        // Without button labels the dialog shows a single acknowledge button.
        choices = Strings.split(buttons.length() == 0 ? "\u4e86\u89e3" : buttons, "\t", true, false);
    }

    private int[] updateMenu() {
        // / 共通処理
        frame++;
        if (frame > 3)
            frame = 3;
        Forms.refresh();

        //// キー操作
        // 選択カーソル移動
        if (Keys.isRepeated(131072)) {
            // Adding grid.length - 1 instead of subtracting 1 keeps the remainder non-negative, so
            // 0 wraps to the last row. An empty grid throws.
            cursor = (cursor + grid.length - 1) % grid.length;
        } else if (Keys.isRepeated(524288)) {
            cursor = (cursor + 1) % grid.length;
        } else if (Keys.isPressed(1048576)
                || (mode == 3 || mode == 4 || mode == 5 || mode == 7 || mode == 10 || mode == 9 || mode == 8)
                && Keys.isPressed(262144)) {
            // 決定
            frame = 3;
            Forms.refresh();
            return grid[cursor];
        } else if (GameState.isPressed(2)
                || (mode == 3 || mode == 4 || mode == 5 || mode == 7
                || mode == 10 || mode == 9 || mode == 8) && Keys.isPressed(65536)) {
            // キャンセル
            choice = -1;

            close();
        } else if (GameState.isPressed(5)) {
            kairo.android.ui.UiCommands.run(kairo.common.data.Commands.menu);
        }
        return null;
    }

    private void stepStage() {
        // / 共通処理
        frame = (frame + 1) % Integer.MAX_VALUE;
        // phaseFrames is indexed by phase 0 to 7, so each phase waits that many frames. Phase 7's
        // 9999 and its missing branch leave the form idle once results are shown.
        if (stageTimer < phaseFrames[phase]) {
            stageTimer++;
            // 移行時の処理
            if (stageTimer == phaseFrames[phase]) {
                if (phase == 3) {
                    // This runs only on the frame the timer reaches the phase 3 length, so each
                    // chapter adds its score exactly once.
                    pointsCurrent += town.awardPoints[chapterIndex][1];
                }
            }
        }

        // 各フェーズの待ち時間が終わった後の処理
        if (stageTimer >= phaseFrames[phase]) {
            if (phase == 0) {
                // 決定キーで次へ
                if (Keys.isPressed(1048576)) {
                    stageTimer = 0;
                    phase = 1;
                }
            }
            else if (phase == 1) {
                stageTimer = 0;
                phase = 2;
            }
            else if (phase == 2) {
                stageTimer = 0;
                phase = 3;
            }
            else if (phase == 3) {
                // 次の章へ
                if (Keys.isPressed(1048576)) {
                    stageTimer = 0;
                    // The increment comes before the check, so chapters 0 to 5 are played. After
                    // the sixth, phase 5 is replaced by 4 or 6.
                    chapterIndex++;
                    phase = 5;

                    // 6章未満なら続行、それ以外は結果へ
                    if (chapterIndex < 6) {
                        phase = 5;
                    } else {
                        // 点数が highScore を上回った場合
                        if (pointsCurrent > highScore) {
                            phase = 4;
                        } else {
                            phase = 6;
                        }
                    }
                }
            }
            else if (phase == 4) {
                stageTimer = 0;
                phase = 6;
            }
            else if (phase == 5) {
                stageTimer = 0;
                phase = 1;
            }
            // 結果処理
            else if (phase == 6) {
                close();

                gameState.reset();
                gameState.postEvent(6, null, null);

                // 点数が highScore を上回った場合
                if (pointsCurrent > highScore) {
                    // 点数に応じて評価を決める
                    if (pointsCurrent >= 100000L)
                        gameState.records.ranks[10] = 4;
                    else if (pointsCurrent >= 75000L)
                        gameState.records.ranks[10] = 3;
                    else if (pointsCurrent >= 50000L)
                        gameState.records.ranks[10] = 2;
                    else
                        gameState.records.ranks[10] = 1;
                    // ranks[10] is 1 to 4 here. For example, 80000 points gives 3.
                    gameState.postEvent(4, GameState.formatNumber(pointsCurrent) + "\t"
                            + rankPrefixes[gameState.records.ranks[10]], null);

                    // 達成ポイントの記録
                    gameState.records.scores[0] = pointsCurrent;
                    gameState.records.values[0] = gameState.progress.longs[0];
                }
                // 上回らなかった場合
                else {
                    gameState.postEvent(5, GameState.formatNumber(pointsCurrent), null);
                }

                // Moving to phase 7 keeps the phase 6 branch from dismissing, scoring and saving
                // again on the next frame.
                stageTimer = 0;
                phase = 7;

                // ゲームを保存する
                try {
                    // A failed save is only printed. Phase is already 7, so it is never retried.
                    gameState.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void givePresent() {
        // Cleared so that only the field matching mode2 is set below. The null checks that follow
        // rely on this.
        this.item = null;
        this.weapon = null;
        this.armor = null;
        this.accessory = null;
        DialogForm resultForm = new DialogForm(66);
        resultForm.party = party;
        resultForm.adventurer = this.adventurer;
        if (this.mode2 == 4) item = (Item)categoryLists[mode2].elementAt(cursor);
        else if (this.mode2 == 0) weapon = (model.Character)categoryLists[mode2].elementAt(cursor);
        else if (this.mode2 == 1 || this.mode2 == 2) armor = (model.Accessory2)categoryLists[mode2].elementAt(cursor);
        else if (this.mode2 == 3) accessory = (model.Accessory)categoryLists[mode2].elementAt(cursor);
        // Snapshot the equipment slots so a change can be detected below
        int[] before = new int[4];
        for (int i = 0; i < before.length; i++) before[i] = this.adventurer.equipment[i];
        // Read before any equip call, so scoring uses the maximum HP as it was before the change.
        int oldHpMax = this.adventurer.getStats().hpMax;
        int itemScore = 0;
        DialogForm reactionForm = null;
        if (item != null) {
            resultForm.item = item;
            itemScore = town.scoreItem(this.adventurer.getStats().aptitudes[item.typeIndex], item.value);
            int[] reaction = town.toReaction(itemScore);
            reactionForm = town.createReactionForm(adventurer, reaction[0], reaction[1]);
            if (item.kind == 9) this.adventurer.itemFlags[item.flagIndex] = true;
        }
        // Starts from the item score so that resultForm.count still carries it when no equipment
        // was chosen.
        int score = itemScore;
        if (weapon != null) {
            resultForm.weapon = weapon;
            // A slot value of -1 means the slot is empty, and it scores as power 0.
            int oldPower = (this.adventurer.equipment[0] == -1) ? 0 : gameState.characters[this.adventurer.equipment[0]].power;
            score = town.scoreEquipment(oldPower, weapon.power, oldHpMax, weapon.rank);
            int[] reaction = town.toReaction(score);
            reactionForm = town.createReactionForm(adventurer, reaction[0], reaction[1]);
            Adventurer.equipWeapon(this.party, this.adventurer, weapon.id);
        }
        if (armor != null) {
            resultForm.armor = armor;
            // Armour with slotType 2 goes into equipment slot 1. Any other armour goes into slot
            // 2.
            int slot = (armor.slotType == 2) ? 1 : 2;
            int oldPower = (this.adventurer.equipment[slot] == -1) ? 0 : gameState.accessories2[this.adventurer.equipment[slot]].power;
            score = town.scoreEquipment(oldPower, armor.power, oldHpMax, armor.rank);
            int[] reaction = town.toReaction(score);
            reactionForm = town.createReactionForm(adventurer, reaction[0], reaction[1]);
            Adventurer.equip(this.adventurer, slot, armor.id);
        }
        if (accessory != null) {
            resultForm.accessory = accessory;
            int oldPower = (this.adventurer.equipment[3] == -1) ? 0 : gameState.accessories[this.adventurer.equipment[3]].power;
            score = town.scoreEquipment(oldPower, accessory.power, oldHpMax, accessory.rank);
            int[] reaction = town.toReaction(score);
            reactionForm = town.createReactionForm(adventurer, reaction[0], reaction[1]);
            Adventurer.equip(this.adventurer, 3, accessory.id);
        }
        resultForm.count = score;
        resultForm.caption = town.getReactionText(score);
        this.openForm(resultForm);
        // Find the first equipment slot whose content changed
        int changedSlot = 0;
        int newId = 0;
        boolean slotChanged = false;
        // Only the first changed slot is reported. Changes in later slots get no notice form.
        for (int j = 0; j < before.length; j++) {
            if (before[j] != this.adventurer.equipment[j]) {
                changedSlot = j;
                newId = this.adventurer.equipment[j];
                slotChanged = true;
                break;
            }
        }
        if (slotChanged) {
            DialogForm changeForm = new DialogForm(68);
            changeForm.adventurer = this.adventurer;
            changeForm.subMode = changedSlot;
            changeForm.changedValue = newId;
            // Copies the slots after equipping, so applyEquipmentChange receives the before and
            // after arrays.
            int[] after = new int[4];
            for (int j2 = 0; j2 < after.length; j2++) after[j2] = this.adventurer.equipment[j2];
            Adventurer.applyEquipmentChange(this.adventurer, before, after);
            this.openForm(changeForm);
        } else if (this.mode2 == 4 && this.item.kind < 6) {
            DialogForm useForm = new DialogForm(69);
            useForm.item = item;
            Adventurer.useItem(this.adventurer, this.item);
            this.openForm(useForm);
        }
        // Pushed last, after the result and change forms. At most one selection branch runs, so at
        // most one reaction form exists.
        if (reactionForm != null) {
            reactionForm.adventurer = this.adventurer;
            this.openForm(reactionForm);
        }
        // Keeps the battle unit's weaponId in step with the weapon slot. The loop stops at the
        // first unit whose adventurer id matches.
        for (int k = 0; k < gameState.parties.size(); ++k) {
            Party unit = (Party)gameState.parties.elementAt(k);
            Adventurer member = unit.getAdventurer();
            if (member.id != this.adventurer.id) continue;
            unit.weaponId = member.equipment[0];
            break;
        }
    }

    // Draws the dialog screen that belongs to the current mode.
    private void drawScreen2(Graphics g) {
        Font font = g.getFont();
        if(this.mode == 81) {
            this.gameState.drawWindow(g, 222, 170, "レベルアップ");
            this.gameState.drawPanel(g, 15, 139, 224, 202);
            Board facility = this.board;
            if(this.mode2 == 0) {
                // Text is clipped to a band starting at y = 158, with a height taken from
                // Rng.scale of the frame. The clip must be reset before the facility and mascots
                // are drawn.
                g.setClip(0.0F, 158.0F, 240.0F, Rng.scale(this.frame, 5, 40, 0, 48, true));
                if(this.isCompact()) {
                    g.setColor(colorBrown);
                    g.drawStringAligned(this.format("<0>が", facility.name), 120.0F, 158.0F, 2);
                    g.drawStringAligned("レベル", 85.0F, 176.0F, 1);
                    this.gameState.drawDigits(g, 16, facility.level, 130, 175, 0, 2);
                    g.drawStringAligned("に", 141.0F, 176.0F, 1);
                    g.drawStringAligned("ﾚﾍﾞﾙｱｯﾌﾟしました!", 120.0F, 194.0F, 2);
                } else {
                    g.setColor(colorBrown);
                    g.drawStringAligned(this.format("<0>", facility.name), 120.0F, 166.0F, 2);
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
                    g.drawStringAligned(levelLabel, 120 - width / 2, 184.0F, 1);
                    // The number starts right after the label, including its 4 px gap. The mark is
                    // anchored at the right end of the centred width.
                    this.gameState.drawDigits(g, 16, facility.level, 120 - width / 2 + labelWidth, 183, 0, 1);
                    g.drawStringAligned(mark, width / 2 + 120, 184.0F, 4);
                }

                g.clearClip();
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
            // This is a 30-tick cycle. For the first 20 ticks the mascots rise by Rng.jumpHeight and get
            // bounce and shadow 1. For the last 10 ticks they rest at lift 0.
            int phase = this.tick % 30;
            int lift;
            if(phase < 20) {
                lift = (int) Rng.jumpHeight(6.0F, 20, phase);
                bounce = 1;
                shadow = 1;
            } else {
                lift = 0;
            }

            // The shadow stays at the base y of 144 while only the mascot is raised by lift.
            GameState.drawSprite(g, 52, 144, this.gameState.sprites.sheets[80], this.gameState.sprites.images[93], shadow);
            drawSprite(g, 52, 144 - lift, 5, bounce, 0, 0);
            GameState.drawSprite(g, 188, 144, this.gameState.sprites.sheets[80], this.gameState.sprites.images[93], shadow);
            drawSprite(g, 188, 144 - lift, 6, bounce, 0, 0);
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if(this.mode == 82) {
            Town.drawFacilityList(g, this.board, this.itemList, this.frame, this.tick, this.mode2);
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if(this.mode == 83) {
            this.gameState.drawWindow(g, 220, 168, "ﾊﾟﾝﾌﾟｷﾝ商会");
            this.gameState.drawPanel(g, 17, 74, 219, 184);
            g.drawImage(this.gameState.sprites.images[38], 181.0F, 71.0F);
            // The displayed level is one above town.townLevel.
            this.gameState.drawDigits(g, 10, this.town.townLevel + 1, 202, 69, 0, 1);
            g.setColor(colorBrown);
            g.drawStringAligned("いらっしゃいませ", 45.0F, 70.0F, 1);
            this.drawHintIcon(g, 21, 66);
            String[] menu = new String[]{"ｱｲﾃﾑの購入", "ｱｲﾃﾑの売却", "施設の購入"};

            for(int index = 0; index < menu.length; ++index) {
                int y = index * 26 + 101;
                if(index == this.cursor) {
                    g.drawRegion(this.gameState.sprites.images[19], 53.0F, y, 0, 0, 134, 26);
                } else {
                    g.drawRegion(this.gameState.sprites.images[19], 53.0F, y, 0, 26, 134, 26);
                }

                // Each touch id is the row index ORed into 131072 (1 << 17). Ids stay distinct
                // only while the index is below 131072.
                SpriteDrawer.addArea(g, 11, 33, y, 174, 26, 131072 | index);
                if(this.isCompact()) {
                    g.setColor(colorBrown);
                    g.drawStringAligned(menu[index], 127.0F, y + 7, 2);
                    // && binds tighter than ||, so the new-marker shows on row 0 when Town has new
                    // items, or on row 2 when the player has new facilities.
                    if(index == 0 && Town.hasNewItems() || index == 2 && this.town.hasNewFacilities()) {
                        g.drawImage(this.gameState.sprites.images[147], 164.0F, y + 14);
                    }

                    GameState.drawSprite(g, 77, y + 4, this.gameState.frames.sheets[1], this.gameState.frames.images[2], index);
                    if(index == this.cursor) {
                        this.gameState.sprites.sheets[21].draw(g, 68.0F, y + 13, this.gameState.sprites.images);
                    }
                } else {
                    applyFontSize(g, 11);
                    g.setColor(colorBrown);
                    g.drawStringAligned(menu[index], 129.0F, y + 7, 2);
                    restoreFont(g);
                    if(index == 0 && Town.hasNewItems() || index == 2 && this.town.hasNewFacilities()) {
                        g.drawImage(this.gameState.sprites.images[147], 164.0F, y + 14);
                    }

                    GameState.drawSprite(g, 75, y + 4, this.gameState.frames.sheets[1], this.gameState.frames.images[2], index);
                    if(index == this.cursor) {
                        this.gameState.sprites.sheets[21].draw(g, 66.0F, y + 13, this.gameState.sprites.images);
                    }
                }
            }

            g.setColor(colorBrown);
            if(this.cursor == 0) {
                g.drawStringAligned("アイテムを購入します", 120.0F, 198.0F, 2);
            } else if(this.cursor == 1) {
                g.drawStringAligned("アイテムを売却します", 120.0F, 198.0F, 2);
            } else if(this.cursor == 2) {
                g.drawStringAligned("施設を購入します", 120.0F, 198.0F, 2);
            }
        } else if(this.mode == 84) {
            if(this.subMode == 0) {
                // The buy list has two pages, shown as <mode2+1>/2. The sell list has no page
                // arrows.
                this.gameState.drawWindow(g, 220, 168, this.format("ﾊﾟﾝﾌﾟｷﾝ商会 <0>/2", this.mode2 + 1));
            } else {
                this.gameState.drawWindow(g, 220, 168, "ﾊﾟﾝﾌﾟｷﾝ商会");
            }

            this.gameState.drawPanel(g, 17, 74, 219, 184);
            if(this.subMode == 0) {
                this.drawPageArrows(g, 220, 168);
            }

            g.setColor(colorBrown);
            g.drawString("名前", 30.0F, 69.0F);
            if(this.subMode == 0) {
                if(this.mode2 == 0) {
                    g.drawString("残り", 134.0F, 69.0F);
                    if(this.isCompact()) {
                        g.drawString("価格", 185.0F, 69.0F);
                    } else {
                        g.drawString("価格", 179.0F, 69.0F);
                    }
                } else if(this.isCompact()) {
                    g.drawString("所持", 185.0F, 69.0F);
                } else {
                    g.drawString("所持", 175.0F, 69.0F);
                }
            } else if(this.subMode == 1) {
                if(this.isCompact()) {
                    g.drawString("所持", 134.0F, 69.0F);
                    g.drawString("価格", 185.0F, 69.0F);
                } else {
                    g.drawString("所持", 125.0F, 69.0F);
                    g.drawString("価格", 179.0F, 69.0F);
                }
            }

            // At most 5 rows are drawn, starting at scrollTop, 19 px apart. With scrollTop
            // 3, index 5 becomes row 2 at y = 135.
            for(int index = this.scrollTop; index < this.itemList.size(); ++index) {
                int row = index - this.scrollTop;
                if(row >= 5) {
                    break;
                }

                Item item = (Item)this.itemList.elementAt(index);
                int y = row * 19 + 97;
                if(index == this.cursor) {
                    g.setColor(colorOrange);
                    g.fillRect(23.0F, y - 2, 191.0F, 16.0F);
                }

                SpriteDrawer.addArea(g, 11, 23, y - 2, 191, 16, 131072 | index, Style.of(16).expand(29, 29, 0, 0));
                if(!item.checked) {
                    g.drawImage(this.gameState.sprites.images[147], 10.0F, y + 2);
                }

                if(index == this.cursor) {
                    this.gameState.sprites.sheets[21].draw(g, 21.0F, y + 8, this.gameState.sprites.images);
                }

                this.drawIcon(g, 30, y - 2, 1, item.iconId);
                g.setColor(colorBrown);
                if(this.isCompact()) {
                    g.drawString(item.name, 50.0F, y);
                } else {
                    applyFontSize(g, 10);
                    g.drawString(item.name, 50.0F, y + 1);
                    restoreFont(g);
                }

                // Stock appears only on buy page 1. The sell list shows owned counts here instead.
                if(this.subMode == 0) {
                    if(this.mode2 == 0) {
                        int stock = item.reserve;
                        this.gameState.drawCount(g, 158, y + 1, stock);
                    }
                } else if(this.subMode == 1) {
                    int owned = item.count;
                    this.gameState.drawCount(g, 158, y + 1, owned);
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
                    this.gameState.drawCount(g, 210, y + 1, item.count);
                } else if(this.subMode == 0 && !this.gameState.canAfford(item.price)) {
                    this.gameState.drawPrice(g, 210, y + 1, price, 19);
                } else {
                    this.gameState.drawPrice(g, 210, y + 1, price, 15);
                }
            }

            // The scroll bar takes the last index, size - 1, together with 5 visible rows.
            GameState.drawScrollBar(g, 221, 85, 110, this.itemList.size() - 1, 5);
            if(pendingMessageState > 0) {
                g.setColor(colorBrown);
                g.drawStringAligned(pendingMessage, 54.0F, 199.0F, 1);
                this.drawHintIcon(g, 30, 195);
                if(this.subMode == 0) {
                    this.gameState.drawGold(g, 201, 200, pendingMessageAmount);
                    GameState.drawSprite(g, 201, 200, this.gameState.sprites.sheets[19], this.gameState.sprites.images[109], 20);
                } else if(this.subMode == 1) {
                    this.gameState.drawSignedMoney(g, 201, 200, pendingMessageAmount, 12);
                    GameState.drawSprite(g, 201, 200, this.gameState.sprites.sheets[12], this.gameState.sprites.images[103], 20);
                }
            } else {
                // While no footer message is pending, the description of the item under cursor is
                // shown. cursor must index into itemList, because an empty list or an out-of-range
                // cursor makes elementAt throw.
                Item.drawDescription(g, (Item)this.itemList.elementAt(this.cursor));
            }
        } else if(this.mode == 85) {
            this.gameState.drawWindow(g, 220, 168, "施設の購入");
            this.gameState.drawPanel(g, 17, 74, 219, 184);
            g.setColor(colorBrown);
            g.drawString("施設", 51.0F, 69.0F);
            String priceLabel = this.translate("価格");
            if(this.isCompact()) {
                g.drawString(priceLabel, 162.0F, 69.0F);
            } else {
                g.drawString(priceLabel, 158.0F, 69.0F);
            }

            // The icon's x follows the measured width of the translated price label, plus 4, from
            // a base of 162.
            GameState.drawSprite(g, font.stringWidth(priceLabel) + 162 + 4, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);

            // Facilities are listed 3 at a time, in rows 34 px tall.
            for(int index = this.scrollTop; index < this.itemList.size(); ++index) {
                int row = index - this.scrollTop;
                if(row >= 3) {
                    break;
                }

                Board board = (Board)this.itemList.elementAt(index);
                int y = row * 34 + 89;
                g.setColor(Graphics.rgb(0, 255, 128));
                g.drawRect(21.0F, y, 89.0F, 34.0F);
                // The preview is clipped to the inside of the 89×34 frame so it cannot paint over
                // the border.
                g.setClip(22.0F, y + 1, 88.0F, 33.0F);
                GaugeRenderer.draw(g, 65, y + 11, board.slot);
                g.clearClip();
                if(!board.checked) {
                    g.drawImage(this.gameState.sprites.images[147], 22.0F, y + 25);
                }

                g.setColor(Graphics.rgb(0, 255, 128));
                g.drawRect(110.0F, y, 105.0F, 34.0F);
                if(index == this.cursor) {
                    g.setColor(colorOrange);
                    g.fillRect(111.0F, y + 1, 104.0F, 33.0F);
                }

                SpriteDrawer.addArea(g, 11, 110, y, 106, 35, 131072 | index, Style.of(16).expand(29, 29, 0, 0));
                g.setColor(colorBrown);
                g.drawString(board.name, 116.0F, y + 5);
                // The price style is 20 when the player has enough points and 19 otherwise.
                if(this.town.canPay(board.cost)) {
                    this.gameState.drawDigits(g, 20, board.cost, 206, y + 20, 0, 4);
                } else {
                    this.gameState.drawDigits(g, 19, board.cost, 206, y + 20, 0, 4);
                }
            }

            GameState.drawScrollBar(g, 221, 85, 110, this.itemList.size() - 1, 3);
            g.setColor(colorBrown);
            g.drawStringAligned("街ポイントで購入できます。", 45.0F, 199.0F, 1);
            this.drawHintIcon(g, 21, 195);
        } else if(this.mode == 86) {
            this.gameState.drawWindow(g, 170, 125, "ショップ");
            this.gameState.drawPanel(g, 42, 95, 197, 162);
            Item item = this.item;
            int icon = item.iconId;
            String name = item.name;
            g.setColor(colorBrown);
            g.drawString("所持金", 47.0F, 91.0F);
            if(this.subMode == 0) {
                int price = item.price;
                this.gameState.drawGold(g, 184, 92, price);
                GameState.drawSprite(g, 185, 92, this.gameState.sprites.sheets[19], this.gameState.sprites.images[109], 20);
            } else if(this.subMode == 1) {
                // The sell amount shown is half the price, rounded down, matching the sell list.
                int price = item.price / 2;
                this.gameState.drawSignedMoney(g, 184, 92, price, 12);
                GameState.drawSprite(g, 185, 92, this.gameState.sprites.sheets[12], this.gameState.sprites.images[103], 20);
            }

            // The icon and name are centred around x = 116. A 60 px name gives width 80, the icon
            // at x = 76 and the name at x = 96.
            int width = font.stringWidth(name) + 20;
            this.drawIcon(g, 120 - width / 2 - 4, 119, 1, icon);
            g.drawString(name, 120 - width / 2 + 18 + 2 - 4, 122.0F);
            if(this.subMode == 0) {
                g.setColor(colorBrown);
                g.drawStringAligned("を購入しました", 120.0F, 146.0F, 2);
            } else if(this.subMode == 1) {
                g.setColor(colorBrown);
                g.drawStringAligned("を売却しました", 120.0F, 146.0F, 2);
            }

            this.drawCenteredTitle(g, "了解", 175, true, true);
        } else if(this.mode == 87) {
            // The ceremony list has three pages, mode2 0..2, shown as <mode2+1>/3.
            this.gameState.drawWindow(g, 220, 168, this.format("勲章授与式 <0>/3", this.mode2 + 1));
            this.gameState.drawPanel(g, 17, 74, 219, 184);
            this.drawPageArrows(g, 220, 168);
            g.setColor(colorBrown);
            g.drawString("名前", 30.0F, 69.0F);
            if(this.mode2 == 0) {
                if(this.isCompact()) {
                    g.drawStringAligned("貢献", 149.0F, 69.0F, 2);
                    g.drawStringAligned("がんばり", 196.0F, 69.0F, 2);
                } else {
                    applyFontSize(g, 10);
                    g.drawStringAligned("貢献", 149.0F, 70.0F, 2);
                    g.drawStringAligned("がんばり", 201.0F, 70.0F, 2);
                    restoreFont(g);
                }
            } else if(this.mode2 == 1) {
                if(this.isCompact()) {
                    GameState.drawSprite(g, 128, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
                    g.drawStringAligned("獲得", 146.0F, 69.0F, 1);
                    g.drawStringAligned("消費", 196.0F, 69.0F, 2);
                } else {
                    applyFontSize(g, 10);
                    GameState.drawSprite(g, 116, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
                    g.drawStringAligned("獲得", 134.0F, 70.0F, 1);
                    g.drawStringAligned("消費", 201.0F, 70.0F, 2);
                    restoreFont(g);
                }
            } else if(this.mode2 == 2) {
                if(this.isCompact()) {
                    g.drawString("住居", 132.0F, 69.0F);
                    g.drawStringAligned("勲章", 196.0F, 69.0F, 2);
                } else {
                    applyFontSize(g, 10);
                    g.drawString("住居", 132.0F, 70.0F);
                    g.drawStringAligned("勲章", 196.0F, 70.0F, 2);
                    restoreFont(g);
                }
            }

            for(int index = this.scrollTop; index < this.itemList.size(); ++index) {
                int row = index - this.scrollTop;
                if(row >= 5) {
                    break;
                }

                Adventurer resident = (Adventurer)this.itemList.elementAt(index);
                Job job = this.gameState.jobs[resident.jobIndex];
                int y = row * 19 + 97;
                if(index == this.cursor) {
                    g.setColor(colorOrange);
                    g.fillRect(23.0F, y - 2, 191.0F, 16.0F);
                }

                // The touch area spans x 3..234, wider than the 23..214 highlight, so taps near
                // the edges still select the row.
                SpriteDrawer.addArea(g, 11, 3, y - 2, 231, 16, 131072 | index);
                this.drawIcon(g, 29, y - 2);
                drawBadge(g, 29, y - 1, job.getSpriteId(resident));
                if(index == this.cursor) {
                    this.gameState.sprites.sheets[21].draw(g, 21.0F, y + 8, this.gameState.sprites.images);
                }

                g.setColor(colorBrown);
                applyFontSize(g, 11);
                g.drawString(resident.getName(), 48.0F, y);
                restoreFont(g);
                if(this.mode2 == 0) {
                    this.gameState.drawDigits(g, 12, resident.contribution, 154, y + 1, 0, 4);
                    if(this.isCompact()) {
                        GameState.drawSprite(g, 155, y, this.gameState.sprites.sheets[13], this.gameState.sprites.images[104], 13);
                    } else {
                        GameState.drawSprite(g, 155, y + 2, this.gameState.sprites.sheets[13], this.gameState.sprites.images[104], 13);
                    }

                    this.gameState.drawDigits(g, 12, resident.effort, 212, y + 1, 0, 4);
                } else if(this.mode2 == 1) {
                    if(this.isCompact()) {
                        this.gameState.drawDigits(g, 20, resident.points[1], 154, y + 1, 0, 4);
                    } else {
                        this.gameState.drawDigits(g, 20, resident.points[1], 158, y + 1, 0, 4);
                    }

                    this.gameState.drawPrice(g, 212, y + 1, resident.points[2], 15);
                } else if(this.mode2 == 2) {
                    // A house icon is drawn only when attributes[2] equals 1.
                    if(resident.attributes[2] == 1) {
                        this.drawIcon(g, 137, y - 2, 9, 5);
                    }

                    this.gameState.drawMedals(g, 180, y, resident.medals);
                }
            }

            GameState.drawScrollBar(g, 221, 85, 111, this.itemList.size() - 1, 5);
            if(this.isCompact()) {
                g.setColor(colorBrown);
                g.drawString("あと", 81.0F, 200.0F);
                this.drawIcon(g, 107, 198, 6, 1);
                g.drawStringAligned(this.format("<0>個", this.town.medals), 153.0F, 200.0F, 4);
            } else {
                String countText = this.format("<0>個", this.town.medals);
                String restText = this.translate("あと");
                // The total width is the count text, 20 for the icon, an 8 px gap and the rest
                // text. The icon starts at the left edge and the rest text is anchored at the
                // right edge of the centred width.
                int width = font.stringWidth(countText) + 20 + 8 + font.stringWidth(restText);
                g.setColor(colorBrown);
                this.drawIcon(g, 120 - width / 2, 198, 6, 1);
                g.drawString(countText, 120 - width / 2 + 20, 200.0F);
                g.drawStringAligned(restText, width / 2 + 120, 200.0F, 4);
            }
        } else if(this.mode == 88) {
            this.gameState.drawWindow(g, 222, 170, "勲章授与式");
            this.gameState.drawPanel(g, 15, 139, 224, 202);
            // Each ceremony page lasts layoutOffsetsC[4] = 135 frames, so elapsed is the frame
            // count within the current page; frame 150 on page 1 gives elapsed 15.
            int elapsed = this.frame - this.mode2 * layoutOffsetsC[layoutOffsetsC.length - 1];
            g.drawImage(this.gameState.icons.images[13], 30.0F, 67.0F);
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

            drawSprite(g, 108, 139, 2, pose, 0, this.frame);
            // The mascot's speech shows only on page 0, for elapsed 30..59.
            if(elapsed >= layoutOffsetsC[0] && elapsed < layoutOffsetsC[1] && this.mode2 == 0) {
                this.gameState.drawBalloon(g, "おめでとう!", 112, 96);
            }

            Adventurer resident = this.adventurer;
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

            Town.prepareCharacter(action, job.getSpriteId(resident), 0, 2, this.frame);
            Town.drawCharacter(g, 136, 139, -1, 0);
            // The resident's reply shows only on page 0, for elapsed 95..134.
            if(elapsed >= layoutOffsetsC[3] && elapsed < layoutOffsetsC[4] && this.mode2 == 0) {
                this.gameState.drawBalloon(g, "やったー!", 138, 85);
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
                GameState.drawSprite(g, positions[index][0], positions[index][1], this.gameState.icons.sheets[6], this.gameState.icons.images[12], index * 2 + blink);
            }

            this.town.drawCeremony(g, this.mode2, elapsed, this.adventurer);
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if(this.mode == 89) {
            this.gameState.drawWindow(g, 222, 170, "新種ﾓﾝｽﾀｰ");
            this.gameState.drawPanel(g, 15, 139, 224, 202);
            Guild monster = this.payload;
            g.drawRegion(this.gameState.sprites.images[39], 30.0F, 67.0F, 0, 0, 93, 82);
            g.drawRegion(this.gameState.sprites.images[39], 109.0F, 67.0F, 1, 0, 91, 82);
            g.drawRegion(this.gameState.sprites.images[39], 189.0F, 67.0F, 1, 0, 20, 82);
            g.setColor(Graphics.rgb(148, 148, 148));
            g.drawRect(30.0F, 67.0F, 179.0F, 81.0F);
            GameState.drawSprite(g, 120, 133, this.gameState.sprites.sheets[25], this.gameState.sprites.images[3], monster.shadow);
            // This is a four-step animation, advancing every 4 frames: frame 13 gives 13 % 16 / 4
            // = 3.
            int animation = this.frame % 16 / 4;
            Town.monsterSprite.kind = monster.kind;
            // The sprite id packs 30 slots per kind: kind 2 with variant 5 gives 65. Ids stay
            // distinct only while variant is below 30.
            Town.monsterSprite.spriteId = Town.monsterSprite.kind * 30 + monster.variant;
            Town.prepareSprite(Town.monsterSprite.spriteId, animation, 2, this.frame);
            Town.drawMonster(g, 120, 132);
            g.setClip(0.0F, 158.0F, 240.0F, Rng.scale(this.frame, 5, 40, 0, 48, true));
            g.setColor(colorBrown);
            g.drawStringAligned(this.format("<0>が", monster.title), 120.0F, 165.0F, 2);
            g.drawStringAligned("出現しました!!", 120.0F, 187.0F, 2);
            g.clearClip();
            // Starting at frame 40, drawBlinkIcon receives a count that starts from 0.
            if(this.frame >= 40) {
                this.drawBlinkIcon(g, this.frame - 40);
            }

            SpriteDrawer.addScreenArea(Style.of(2));
        } else if(this.mode == 90) {
            this.gameState.drawWindow(g, 220, 168, "税金収入");
            this.gameState.drawPanel(g, 17, 74, 219, 184);
            if(this.mode2 == 0) {
                g.setColor(colorBrown);
                g.drawString("住居所有者", 30.0F, 69.0F);
                g.setColor(colorBrown);
                if(this.isCompact()) {
                    g.drawString("収入", 179.0F, 69.0F);
                } else {
                    g.drawString("収入", 154.0F, 69.0F);
                }

                // The column headers are drawn only on page 0.
                this.gameState.sprites.sheets[12].drawIndexed(g, 204.0F, 70.0F, this.gameState.sprites.images, 20);
            }

            for(int index = this.scrollTop; index < this.itemList.size(); ++index) {
                int row = index - this.scrollTop;
                if(row >= 5) {
                    break;
                }

                Adventurer resident = (Adventurer)this.itemList.elementAt(index);
                Job job = resident.getJob();
                int y = row * 19 + 97;
                if(index == this.cursor) {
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
                Town.prepareCharacter(0, job.getSpriteId(resident), 0, 1, 0);
                Town.drawCharacter(g, 37, y + 20 + 1);
                g.clearClip();
                if(index == this.cursor) {
                    this.gameState.sprites.sheets[21].draw(g, 21.0F, y + 8, this.gameState.sprites.images);
                }

                if(this.mode2 == 0) {
                    g.setColor(colorBrown);
                    g.drawString(resident.getName(), 48.0F, y);
                }

                if(this.mode2 == 0) {
                    this.gameState.drawPrice(g, 212, y + 1, resident.wage, 15);
                }
            }

            GameState.drawScrollBar(g, 221, 85, 111, this.itemList.size() - 1, 5);
            // The total adds tax over every resident in itemList, not just the 5 visible rows.
            int total = 0;

            for(int index = 0; index < this.itemList.size(); ++index) {
                total += ((Adventurer)this.itemList.elementAt(index)).wage;
            }

            g.setColor(colorBrown);
            g.drawString("合計", 30.0F, 200.0F);
            this.gameState.drawPrice(g, 212, 201, total, 12);
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if(this.mode == 91) {
            this.gameState.drawWindow(g, 220, 186, "はじめから");
            this.gameState.drawPanel(g, 17, 48, 219, 193);
            // The hero is always adventurers[0]. Nothing inside the panel is drawn while
            // Job.selected is null.
            Adventurer hero = this.gameState.adventurers[0];
            Job job = Job.selected;
            if(job != null) {
                g.drawRegion(this.gameState.icons.images[9], 30.0F, 65.0F, 0, 9, 180, 63);
                g.setColor(Graphics.rgb(52, 133, 255));
                g.drawRect(30.0F, 65.0F, 179.0F, 62.0F);
                // Each row: label x, label y, width of the highlighted value field.
                int[][] rows = new int[][]{{27, 135, 94}, {27, 157, 82}, {27, 178, 82}};
                int offset = 0;
                // On large screens the labels move down 1 px.
                if(isLargeScreen()) {
                    offset = 1;
                }

                applyFontSize(g, 9);
                g.setColor(colorBlue);
                g.drawString("街の名前", rows[0][0], rows[0][1] + offset);
                g.drawString("冒険者の名前", rows[1][0], rows[1][1] + offset);
                int genderX = rows[2][0];
                int genderY = rows[2][1];
                g.drawString("性別", genderX, offset + genderY);
                if(hero.gender == 0) {
                    g.setColor(colorBrown);
                } else {
                    g.setColor(colorRed);
                }

                restoreFont(g);
                if(this.isCompact()) {
                    String genderName = Adventurer.genders[hero.gender];
                    genderX += 24;
                    g.drawString(genderName, genderX + 11, genderY);
                } else {
                    String genderName = Adventurer.genders[hero.gender];
                    genderX += 24;
                    g.drawString(genderName, genderX + 11 + 3, genderY);
                }

                g.setColor(colorOrange);
                if(this.cursor == 0) {
                    // The field highlight is centred at x = 163. Row 0, 94 wide, covers 116..210.
                    // Only rows 0 and 1 are highlighted.
                    g.fillRect(rows[0][0] + 136 - rows[0][2] / 2, rows[0][1] - 2, rows[0][2], 16.0F);
                } else if(this.cursor == 1) {
                    g.fillRect(rows[1][0] + 136 - rows[1][2] / 2, rows[1][1] - 2, rows[1][2], 16.0F);
                }

                // cursor 3 is the start button, which has no arrow. The arrow uses row 0's x with
                // the current row's width. For cursor 1 it lands at x = 118, and on the gender row
                // it moves 18 further right.
                if(this.cursor != 3) {
                    int cursorX = rows[0][0] + 136 - rows[this.cursor][2] / 2 - 4;
                    int arrowX = this.cursor == 2 ? cursorX + 18 : cursorX;
                    int arrowY = rows[this.cursor][1] + 8;
                    this.gameState.sprites.sheets[21].draw(g, arrowX, arrowY, this.gameState.sprites.images);
                }

                applyFontSize(g, 11);
                g.setColor(colorBrown);
                int townX = rows[0][0] + 136;
                int townY = rows[0][1];
                g.drawStringAligned(this.gameState.profile.townName, townX, townY, 2);
                int heroX = rows[1][0] + 136;
                int heroY = rows[1][1];
                g.drawStringAligned(hero.getName(), heroX, heroY, 2);
                int charX = rows[2][0] + 136;
                int charY = rows[2][1];
                restoreFont(g);
                int animation = this.frame % 16 / 4;
                Town.prepareCharacter(0, job.getSpriteId(hero), animation, 2, this.frame);
                Town.drawCharacter(g, charX, charY + 17, 0, animation);
                if(this.cursor == 3) {
                    this.drawIndexedLabel(g, "ゲームを開始する", 120, 206, true, true, 3);
                } else {
                    this.drawIndexedLabel(g, "ゲームを開始する", 120, 206, false, false, 3);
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
                SpriteDrawer.addSpriteArea(g, 18, centerX - 40 - 5, rows[2][1] + 7, this.gameState.sprites.sheets[3], 3, 16,
                        Style.get().expand(30, 5, 20, 20));
                SpriteDrawer.addSpriteArea(g, 18, centerX + 40 + 7, rows[2][1] + 7, this.gameState.sprites.sheets[3], 0, 18,
                        Style.get().expand(5, 20, 20, 20));
            }
        } else if(this.mode == 92) {
            this.gameState.drawWindow(g, 220, 168, "モンスター情報");
            this.gameState.drawPanel(g, 17, 74, 219, 184);
            Guild monster = this.payload;
            g.setColor(colorBrown);
            g.drawStringAligned(monster.title, 26.0F, 69.0F, 1);
            int rank;
            // Flag 4 selects bossRank over rank for the displayed rank.
            if(Bits.has(monster.flags, 4)) {
                rank = Party.bossRank(monster, 0, 2);
            } else {
                rank = Party.rank(monster, 0, 2);
            }

            // The rank badge appears only for rank 2 or higher, placed just after the measured
            // name.
            if(rank >= 2) {
                int x = font.stringWidth(monster.title) + 26 + 3;
                g.drawImage(this.gameState.sprites.images[38], x + 2, 70.0F);
                this.gameState.drawDigits(g, 12, rank, x + 20, 70, 0, 1);
            }

            if(this.isCompact()) {
                GameState.drawSprite(g, 142, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
                g.drawStringAligned("支給", 160.0F, 69.0F, 1);
                this.gameState.drawDigits(g, 12, monster.reward, 210, 70, 0, 4);
            } else {
                GameState.drawSprite(g, 166, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
                this.gameState.drawSignedMoney(g, 210, 70, monster.reward, 12);
            }

            g.drawImage(this.gameState.sprites.images[39], 23.0F, 89.0F);
            GameState.drawSprite(g, 70, 158, this.gameState.sprites.sheets[25], this.gameState.sprites.images[3], monster.shadow);
            // The animation step runs 0..3, each step held for frameDelays[kind] frames; with a
            // delay of 5, frame 17 gives 17 % 20 / 5 = 3. A delay of 0 would throw
            // ArithmeticException.
            int animation = this.frame % (Party.frameDelays[monster.kind] * 4) / Party.frameDelays[monster.kind];
            Town.monsterSprite.kind = monster.kind;
            Town.monsterSprite.spriteId = Town.monsterSprite.kind * 30 + monster.variant;
            Town.prepareSprite(Town.monsterSprite.spriteId, animation, 1, this.frame);
            Town.drawMonster(g, 70, 157);
            if(this.isCompact()) {
                g.setColor(colorBrown);
                g.drawString("倒した数…", 125.0F, 95.0F);
                this.gameState.drawKills(g, 210, 110, monster.kills);
                g.setColor(colorBrown);
                g.drawString("倒された人数…", 125.0F, 129.0F);
                this.gameState.drawDefeats(g, 210, 144, monster.defeats);
            } else {
                applyFontSize(g, 10);
                // The translated label must contain a space, because both halves are drawn on
                // separate lines; a label with no space leaves only one element and killLines[1]
                // throws ArrayIndexOutOfBoundsException.
                String[] killLines = Strings.split(this.translate("倒した数…"), " ");
                String[] defeatLines = Strings.split(this.translate("倒された人数…"), " ");
                g.setColor(colorBrown);
                g.drawString(killLines[0], 125.0F, 98.0F);
                g.drawString(killLines[1], 125.0F, 112.0F);
                this.gameState.drawKills(g, 210, 104, monster.kills);
                g.setColor(colorBrown);
                g.drawString(defeatLines[0], 125.0F, 132.0F);
                g.drawString(defeatLines[1], 125.0F, 146.0F);
                this.gameState.drawDefeats(g, 210, 138, monster.defeats);
                restoreFont(g);
            }

            GameState.drawSprite(g, 42, 178, this.gameState.sprites.sheets[60], this.gameState.sprites.images[50], 0);
            this.gameState.drawDigits(g, 12, monster.getLevel(), 95, 177, 0, 4);
            GameState.drawSprite(g, 147, 189, this.gameState.frames.sheets[0], this.gameState.frames.images[1], 1);
            this.gameState.drawPrice(g, 200, 177, monster.getGold(), 12);
            g.setColor(colorBrown);
            g.drawStringAligned(monster.description, 120.0F, 198.0F, 2);
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if(this.mode != 93 && this.mode != 94 && this.mode != 95) {
            if(this.mode == 96) {
                this.gameState.drawWindow(g, 222, 170, "マイホーム完成");
                this.gameState.drawPanel(g, 15, 139, 224, 202);
                if(this.mode2 == 0) {
                    g.setClip(0.0F, 158.0F, 240.0F, Rng.scale(this.frame, 5, 40, 0, 48, true));
                    Adventurer owner = this.adventurer;
                    g.setColor(colorBrown);
                    g.drawRichString(this.format("<0>さんの", owner.getName()), 120.0F, 165.0F, 2);
                    g.drawStringAligned("ﾏｲﾎｰﾑが完成しました!", 120.0F, 187.0F, 2);
                    g.clearClip();
                    // The tap prompt waits for the last effectSteps entry, 50.
                    if(this.frame >= effectSteps[effectSteps.length - 1]) {
                        this.drawTapPrompt(g);
                    }
                } else {
                    this.town.drawCeremony(g, this.mode2, this.frame, this.adventurer);
                }

                g.drawRegion(this.gameState.sprites.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
                g.drawRegion(this.gameState.sprites.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
                g.drawRegion(this.gameState.sprites.images[39], 189.0F, 66.0F, 1, 0, 20, 82);
                g.setColor(Graphics.rgb(148, 148, 148));
                g.drawRect(30.0F, 66.0F, 179.0F, 81.0F);
                GaugeRenderer.draw(g, 120, 113, this.board.slot);
                Adventurer resident = this.adventurer;
                GameState.drawSprite(g, 175, 142, this.gameState.sprites.sheets[25], this.gameState.sprites.images[3], 0);
                // This is a 26-tick cycle. For phase 0..9 the character stands. For 10..25 it uses
                // action 6 and rises by Rng.jumpHeight, with phase - 10 running 0..15.
                int phase = this.tick % 26;
                int lift = 0;
                int action;
                if(phase < 10) {
                    action = 0;
                } else {
                    action = 6;
                    lift = -(int) Rng.jumpHeight(8.0F, 16, phase - 10);
                }

                Town.prepareCharacter(action, resident.getJob().getSpriteId(resident), 0, 2, this.tick);
                // lift turns into the draw y: 142 plus the negative rise.
                lift += 142;
                Town.drawCharacter(g, 175, lift);
                SpriteDrawer.addScreenArea(Style.of(2));
            } else if(this.mode == 99) {
                this.gameState.drawWindow(g, 222, 170, "ボス出現！");
                this.gameState.drawPanel(g, 15, 139, 224, 202);
                Guild monster = this.payload;
                g.drawRegion(this.gameState.sprites.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
                g.drawRegion(this.gameState.sprites.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
                g.drawRegion(this.gameState.sprites.images[39], 189.0F, 66.0F, 1, 0, 20, 82);
                g.setColor(Graphics.rgb(148, 148, 148));
                g.drawRect(30.0F, 66.0F, 179.0F, 81.0F);
                Town.drawBoss(g, monster, this.frame);
                g.setClip(0.0F, 158.0F, 240.0F, Rng.scale(this.frame, 5, 40, 0, 48, true));
                g.setColor(colorBrown);
                g.drawStringAligned(this.format("<0>が", monster.title), 120.0F, 164.0F, 2);
                g.drawStringAligned("出現しました!!", 120.0F, 188.0F, 2);
                g.clearClip();
                if(this.frame >= 40) {
                    this.drawBlinkIcon(g, this.frame - 40);
                }

                SpriteDrawer.addScreenArea(Style.of(2));
            } else if(this.mode == 100) {
                this.town.drawBossBattle(g, this.payload, this.frame);
                SpriteDrawer.addScreenArea(Style.of(2));
            }
        } else {
            this.gameState.drawWindow(g, 222, 170, "イベント");
            this.gameState.drawPanel(g, 15, 139, 224, 202);
            int top = 68;
            g.drawImage(this.gameState.icons.images[14], 30.0F, 68.0F);
            // The illustration sets the base line top. Kinds 4..8 and 10 use icon 15 with top 83.
            // Kinds 0, 1, 3, 9 and 11 use icon 16 with top 73. Kind 2 keeps 68.
            if(this.actionKind != 5 && this.actionKind != 6 && this.actionKind != 7 && this.actionKind != 8 && this.actionKind != 4 && this.actionKind != 10) {
                if(this.actionKind == 3 || this.actionKind == 9 || this.actionKind == 11 || this.actionKind == 0 || this.actionKind == 1) {
                    top = 73;
                    g.drawImage(this.gameState.icons.images[16], 77.0F, 73.0F);
                }
            } else {
                g.drawImage(this.gameState.icons.images[15], 96.0F, 83.0F);
                top = 83;
            }

            if(this.actionKind == 0) {
                // The money width is estimated as 8/6 of the font width plus 10, and the amount is
                // placed half of that right of centre.
                int width = font.stringWidth("" + this.actionIndex) * 8 / 6 + 10;
                this.gameState.drawPrice(g, width / 2 + 120, top + 23, this.actionIndex, 12);
                this.drawIcon(g, 112, top + 33, 0, 40);
            } else if(this.actionKind == 1) {
                int width = font.stringWidth("" + this.actionIndex) * 7 / 6 + 20;
                GameState.drawSprite(g, 120 - width / 2, top + 28 - 2, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
                this.gameState.drawDigits(g, 20, this.actionIndex, width / 2 + 120, top + 30, 0, 4);
            } else if(this.actionKind == 2) {
                // actionIndex is an amount for kinds 0 and 1, and an index into the matching state
                // array for the other kinds.
                Adventurer visitor = this.gameState.adventurers[this.actionIndex];
                int animation = this.frame % 16 / 4;
                Town.prepareCharacter(0, visitor.getJob().getSpriteId(visitor), animation, 2, this.frame);
                Town.drawCharacter(g, 120, top + 40 + 17);
            } else if(this.actionKind == 3) {
                g.setClip(80.0F, 76.0F, 80.0F, 64.0F);
                GaugeRenderer.draw(g, 120, 113, this.gameState.boards[this.actionIndex].slot);
                g.clearClip();
            } else if(this.actionKind == 4) {
                Job job = this.gameState.jobs[this.actionIndex];
                GameState.drawSprite(g, 120, 119, this.gameState.sprites.sheets[25], this.gameState.sprites.images[3], 0);
                Town.prepareCharacter(0, job.sprites[this.category], 0, 2, this.frame);
                Town.drawCharacter(g, 120, 119);
            } else if(this.actionKind == 5) {
                this.drawIcon(g, 111, 99, 2, this.gameState.characters[this.actionIndex].iconId);
            } else if(this.actionKind == 6) {
                this.drawIcon(g, 111, 99, 3, this.gameState.accessories2[this.actionIndex].iconId);
            } else if(this.actionKind == 7) {
                this.drawIcon(g, 111, 99, 4, this.gameState.accessories[this.actionIndex].iconId);
            } else if(this.actionKind == 8) {
                this.drawIcon(g, 112, 99, 1, this.gameState.items[this.actionIndex].iconId);
            } else if(this.actionKind == 9) {
                g.drawImage(this.gameState.sprites.images[119], 89.0F, 93.0F);
            } else if(this.actionKind == 10) {
                this.drawIcon(g, 113, 100, 6, 1);
            } else if(this.actionKind == 11) {
                this.drawIcon(g, 100, 80, 13, this.gameState.events[this.actionIndex].iconId);
            }

            // Mode 94 shows the introducing resident and mode 95 shows the mascot. Mode 93 shows
            // neither.
            if(this.mode == 94) {
                Adventurer resident = this.adventurer;
                GameState.drawSprite(g, 175, 145, this.gameState.sprites.sheets[25], this.gameState.sprites.images[3], 0);
                Town.prepareCharacter(0, resident.getJob().getSpriteId(resident), 0, 2, this.frame);
                Town.drawCharacter(g, 175, 145);
                if(this.frame >= 40) {
                    if(this.actionKind == 4) {
                        this.gameState.drawBalloon(g, "注目!", 175, 102);
                    } else {
                        this.gameState.drawBalloon(g, "どうぞ", 175, 102);
                    }
                }
            } else if(this.mode == 95) {
                GameState.drawSprite(g, 175, 145, this.gameState.sprites.sheets[25], this.gameState.sprites.images[3], 0);
                drawSprite(g, 175, 145, 4, 0, 1, this.frame);
                if(this.frame >= 40) {
                    this.gameState.drawBalloon(g, "どうぞ", 175, 102);
                }
            }

            // The message text is limited to a band from y = 152, with its height tweened up to 58
            // by frame.
            g.clipRect(0.0F, 152.0F, 240.0F, Rng.scale(this.frame, 5, 40, 0, 58, true));
            if(this.actionKind == 0) {
                g.setColor(colorBrown);
                g.drawRichString(this.format("<co=0065FF><0></co>を", formatGold("Ｇ", this.actionIndex)), 120.0F, 166.0F, 2);
                g.drawStringAligned("手に入れました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 1) {
                g.setColor(colorBrown);
                g.drawRichString(this.format("街ポイント <co=0065FF><0></co> を", this.actionIndex), 120.0F, 166.0F, 2);
                g.drawStringAligned("手に入れました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 2) {
                Adventurer visitor = this.gameState.adventurers[this.actionIndex];
                g.setColor(colorBrown);
                if(this.mode == 93) {
                    g.drawStringAligned("新しく", 120.0F, 158.0F, 2);
                    g.drawRichString(this.format("<co=0065FF><0></co>さんが", visitor.getName()), 120.0F, 175.0F, 2);
                    g.drawStringAligned("訪れるようになりました。", 120.0F, 192.0F, 2);
                } else if(this.mode == 94) {
                    g.setColor(colorBrown);
                    g.drawRichString(this.format("<co=0065FF><0></co>さんを", visitor.getName()), 120.0F, 166.0F, 2);
                    g.drawStringAligned("紹介してもらいました。", 120.0F, 184.0F, 2);
                }
            } else if(this.actionKind == 3) {
                Board board = this.gameState.boards[this.actionIndex];
                g.setColor(colorBrown);
                // Modes 93 and 95 share the "newly available" wording, while 94 uses the
                // "introduced" wording. For kind 2 only modes 93 and 94 draw text.
                if(this.mode != 93 && this.mode != 95) {
                    if(this.mode == 94) {
                        g.setColor(colorBrown);
                        g.drawRichString(this.format("「<co=0065FF><0></co>」を", board.name), 120.0F, 166.0F, 2);
                        g.drawStringAligned("紹介してもらいました。", 120.0F, 184.0F, 2);
                    }
                } else {
                    g.drawStringAligned("新しく", 120.0F, 158.0F, 2);
                    g.drawRichString(this.format("「<co=0065FF><0></co>」が", board.name), 120.0F, 175.0F, 2);
                    g.drawStringAligned("建設可能になりました。", 120.0F, 192.0F, 2);
                }
            } else if(this.actionKind == 4) {
                Job job = this.gameState.jobs[this.actionIndex];
                g.setColor(colorBrown);
                if(this.mode != 93 && this.mode != 95) {
                    if(this.mode == 94) {
                        g.drawStringAligned(this.format("<0>さんの紹介で", this.adventurer.getName()), 120.0F, 158.0F, 2);
                        g.drawRichString(this.format("「<co=0065FF><0></co>」に", job.name), 120.0F, 175.0F, 2);
                        g.drawStringAligned("転職可能になりました。", 120.0F, 192.0F, 2);
                    }
                } else {
                    g.drawStringAligned("新しく", 120.0F, 158.0F, 2);
                    g.drawRichString(this.format("「<co=0065FF><0></co>」に", job.name), 120.0F, 175.0F, 2);
                    g.drawStringAligned("転職可能になりました。", 120.0F, 192.0F, 2);
                }
            } else if(this.actionKind == 5) {
                Character character = this.gameState.characters[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.format("「<co=0065FF><0></co>」を", character.name), 120.0F, 166.0F, 2);
                g.drawStringAligned("入手しました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 6) {
                Accessory2 accessory2 = this.gameState.accessories2[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.format("「<co=0065FF><0></co>」を", accessory2.name), 120.0F, 166.0F, 2);
                g.drawStringAligned("入手しました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 7) {
                Accessory accessory = this.gameState.accessories[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.format("「<co=0065FF><0></co>」を", accessory.name), 120.0F, 166.0F, 2);
                g.drawStringAligned("入手しました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 8) {
                Item item = this.gameState.items[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.format("「<co=0065FF><0></co>」を", item.name), 120.0F, 166.0F, 2);
                g.drawStringAligned("入手しました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 9) {
                g.setColor(colorBrown);
                g.drawRichString("「<co=0065FF>" + this.translate("配置替え") + "</co>」を", 120.0F, 166.0F, 2);
                g.drawStringAligned("実行できるようになりました。", 120.0F, 184.0F, 2);
            } else if(this.actionKind == 10) {
                g.setColor(colorBrown);
                if(this.isCompact()) {
                    g.drawRichString("「<co=0065FF>勲章</co>」を", 120.0F, 166.0F, 2);
                    g.drawStringAligned("入手しました。", 120.0F, 184.0F, 2);
                } else {
                    // The non-compact layout joins both lines into one, centred at y = 176.
                    g.drawRichString("<co=0065FF>" + this.translate("勲章") + "</co> "
                            + this.translate("入手しました。"), 120.0F, 176.0F, 2);
                }
            } else if(this.actionKind == 11) {
                Event unlocked = this.gameState.events[this.actionIndex];
                g.setColor(colorBrown);
                g.drawRichString(this.format("「<co=0065FF><0></co>」を", unlocked.name), 120.0F, 166.0F, 2);
                // Flag 8 chooses between the two completion wordings.
                if(!Bits.has(unlocked.flags, 8)) {
                    g.drawStringAligned("開催できるようになりました。", 120.0F, 184.0F, 2);
                } else {
                    g.drawStringAligned("実行できるようになりました。", 120.0F, 184.0F, 2);
                }
            }

            g.clearClip();
            // The tap prompt appears once the frame reaches 40.
            if(this.frame >= 40) {
                this.drawTapPrompt(g);
            }

            SpriteDrawer.addScreenArea(Style.of(2));
        }

    }

    /**
     * Draws the recruitment, party, quest start and quest result screens (modes 23 to 32); any other
     * mode falls through to drawPage. Fields such as subMode, changedValue, mode2 and cursor change
     * meaning from one mode to the next.
     */
    private void paintScreen(Graphics g) {

        // Taken before any font change in this call; modes 28 and 30 measure text with it.
        Font metrics = g.getFont();

        if (this.mode == 23) {

            this.gameState.drawWindow(g, 222, 170, "\u6c42\u3080\uff01\u5192\u967a\u8005");

            this.gameState.drawPanel(g, 15, 139, 224, 202);

            Resident quest = this.hero.getResident();

            g.drawImage(this.gameState.bannerPack.images[0], 30.0F, 67.0F);

            g.setColor(colorBlue);
            g.drawString("\u8cbb\u7528", 46.0F, 164.0F);

            // Style 15 is used when the cost is affordable and 19 when it is not; the same rule
            // applies to fees in mode 27.
            if (this.gameState.canAfford(quest.cost)) {
                this.gameState.drawPrice(g, 194, 165, quest.cost, 15);
            } else {
                this.gameState.drawPrice(g, 194, 165, quest.cost, 19);
            }

            this.drawCenteredLabel(g, "\u5192\u967a\u8005\u3092\u52df\u96c6\u3059\u308b", 184);

        } else if (this.mode == 24) {

            this.gameState.drawWindow(g, 222, 170, "\u6c42\u3080\uff01\u5192\u967a\u8005");

            this.gameState.drawPanel(g, 15, 139, 224, 202);

            g.drawImage(this.gameState.bannerPack.images[0], 30.0F, 67.0F);

            int beginX = 0, posY = 0;

            // Keeps walking figures inside the banner image area. The overlay image drawn after
            // the loop is clipped by the same rectangle.
            g.clipRect(30.0F, 67.0F, 180.0F, 80.0F);

            for (int i = 0; i < this.itemList.size(); i++) {

                // Slot layout is {adventurer index, progress, balloon index or -1}.
                int[] slot = (int[]) this.itemList.elementAt(i);

                // Progress outside [0, 130) is off-stage, so nothing is drawn for it.
                if (slot[1] < 0 || slot[1] >= offsets[offsets.length - 1]) {
                    continue;
                }

                // Path by progress. From 0 to 80 x goes 220 to 80 at y 142. From 80 to 110 x goes
                // 80 to 61 while y goes 142 to 121. From 110 to 130 x goes 61 to 20 at y 121.
                if (slot[1] < offsets[0]) {

                    beginX = Rng.scale(slot[1], 0, offsets[0], 220, 80, true);
                    posY = 142;

                } else if (slot[1] < offsets[1]) {

                    beginX = Rng.scale(slot[1], offsets[0], offsets[1], 80, 61, true);
                    posY = Rng
                            .scale(slot[1], offsets[0], offsets[1], 142, 121, true);

                } else if (slot[1] < offsets[2]) {

                    beginX = Rng.scale(slot[1], offsets[1], offsets[2], 61, 20, true);
                    posY = 121;

                }

                Adventurer adventurer = this.gameState.adventurers[slot[0]];

                Character weapon = adventurer.getCharacter();

                Job job = adventurer.getJob();

                // Cycles 0, 1, 2, 3, changing every 4 frames.
                int dir = this.frame % 16 / 4;

                Town.prepareCharacter(0, job.getSpriteId(adventurer), dir, 2, this.frame);
                Town.drawCharacter(g, beginX, posY, weapon.spriteId, dir);

                // A balloon shows only while progress is in [20, 55), which is offsets[0] minus 60
                // and minus 25, and only when the slot has one.
                if ((slot[2] != -1) && (slot[1] >= offsets[0] - 60)
                        && (slot[1] < offsets[0] - 25)) {

                    this.gameState.drawBalloon(g, Town.balloons[slot[2]], beginX,
                            posY - 45);
                }
            }

            // Drawn after the figures so this part of the banner covers them.
            g.drawRegion(this.gameState.bannerPack.images[0], 30.0F, 105.0F, 0, 38, 19, 22);

            g.clearClip();

            // Only the first entry of candidateList is shown in the detail area.
            if (this.candidateList.size() > 0) {

                Adventurer adventurer = (Adventurer) this.candidateList.elementAt(0);
                Character weapon = adventurer.getCharacter();
                Job job = adventurer.getJob();

                int dir = this.frame % 16 / 4;

                Town.prepareCharacter(0, job.getSpriteId(adventurer), dir, 1, this.frame);

                Town.drawCharacter(g, 48, 183, weapon.spriteId, dir);

                g.setColor(colorBrown);

                g.drawStringAligned(Text.format(adventurer.getName()), 69.0F, 191.0F, 2);

                int beginY = 174;

                g.drawImage(this.gameState.sprites.images[38], 71.0F, beginY);

                // Level 10 shows an image instead of digits.
                if (adventurer.getLevel() == 10) {

                    g.drawImage(this.gameState.sprites.images[129], 90.0F, beginY + 2);

                } else {

                    this.gameState.drawDigits(g, 12, adventurer.getLevel(), 105,
                            beginY, 0, 4);
                }

                this.gameState.drawDetail(g, adventurer.getPower());
            }

            this.gameState.drawDigits(g, 10, arrivalCount, 188, 174, 0, 4);

            g.setColor(colorBrown);

            g.drawString("\u5408\u8a08", 132.0F, 175.0F);
            g.drawString("\u4eba", 190.0F, 175.0F);

            SpriteDrawer.setSoftkeys(5, 20, Style.of(2));

        } else if (this.mode == 25 || this.mode == 26) {

            this.gameState.drawWindow(g, 220, 168, "\u53c2\u52a0\u8005\u30ea\u30b9\u30c8");

            this.gameState.drawPanel(g, 17, 74, 219, 184);

            g.setColor(colorBrown);

            g.drawStringAligned(format("<0>\u540d\u304c\u53c2\u52a0", this.town.selectedHeroIds.size()),
                    74.0F, 69.0F, 2);

            if (this.mode2 == 0) {

                g.drawImage(this.gameState.sprites.images[38], 140.0F, 70.0F);
                g.drawStringAligned("\u304c\u3093\u3070\u308a", 191.0F, 69.0F, 2);
            }

            // Lists show at most 5 rows starting at scrollTop, 19 px apart. Row 0 is at y 97,
            // so row 4 is at y 173.
            for (int i = this.scrollTop; i < this.itemList.size(); i++) {

                int row = i - this.scrollTop;

                if (row >= 5) {
                    break;
                }

                int y = row * 19 + 97;

                int cid = ((Integer) this.itemList.elementAt(i)).intValue();

                // Button id carries the list index in its low bits, so the touch maps back to
                // itemList[i]; the same encoding is used in modes 27 and 28.
                SpriteDrawer.addArea(g, 11, 10, y, 230, 16,
                        0x00020000 | i);

                // An entry of -1 is a text row rather than an adventurer, and it has no level or
                // effort columns.
                if (cid == -1) {

                    g.setColor(colorBrown);
                    g.drawString("\u8ffd\u52a0\u3067\u53c2\u52a0\u4f9d\u983c\u3059\u308b", 29.0F, y);

                    if (i == this.cursor) {

                        this.gameState.sprites.sheets[21].draw(g, 21.0F, y + 8,
                                this.gameState.sprites.images);
                    }

                } else {

                    Adventurer adventurer = this.gameState.adventurers[cid];

                    Job job = this.gameState.jobs[adventurer.jobIndex];

                    drawIcon(g, 29, y - 2);
                    drawTab(g, 29, y, job.getSpriteId(adventurer));

                    if (i == this.cursor) {

                        this.gameState.sprites.sheets[21].draw(g, 21.0F, y + 8,
                                this.gameState.sprites.images);
                    }

                    g.setColor(colorBrown);

                    g.drawString(Text.format(adventurer.getName()), 48.0F, y);

                    if (adventurer.getLevel() == 10) {

                        g.drawImage(this.gameState.sprites.images[129], 140.0F, y + 2);

                    } else {

                        this.gameState.drawDigits(g, 11, adventurer.getLevel(), 155, y, 0, 4);
                    }

                    this.gameState.drawDigits(g, 12, adventurer.effort, 207, y, 0, 4);
                }

            }

            // Passes the last index, not the count, along with the 5 visible rows.
            GameState.drawScrollBar(g, 221, 85, 111, this.itemList.size() - 1, 5);

            g.setColor(colorBrown);

            // Mode 26 shows the selected hero's quest name only while the town has a selected hero;
            // mode 25 always shows the start prompt.
            if (this.mode == 26) {

                if (this.town.hasSelectedHero()) {
                    g.drawStringAligned(format("<0>\u3092\u5b9f\u884c\u4e2d",
                                    this.town.selectedHero.getResident().getName()), 120.0F, 200.0F, 2);
                }

            } else {

                g.drawStringAligned("[\u958b\u59cb]\u3067\u51fa\u767a\uff01", 120.0F, 200.0F, 2);
            }

        } else if (this.mode == 27) {

            // mode2 is the zero-based page, so 0 shows as 1 in the page counter.
            this.gameState.drawWindow(g, 220, 168, format("\u53c2\u52a0\u4f9d\u983c <0>/2", this.mode2 + 1));

            this.gameState.drawPanel(g, 17, 74, 219, 184);
            drawPageArrows(g, 220, 168);

            if (this.mode2 == 0) {

                g.setColor(colorBrown);

                g.drawString("\u540d\u524d", 30.0F, 69.0F);
                g.drawStringAligned("\u53c2\u52a0\u8cbb\u7528", 184.0F, 69.0F, 2);

                g.drawImage(this.gameState.sprites.images[38], 129.0F, 70.0F);

            } else if (this.mode2 == 1) {

                // Stat columns are 36 px apart; the header icons at 53 + 36i sit 27 px left of the
                // numbers at 80 + 36j.
                for (int i = 0; i < Adventurer.statNames.length; i++) {

                    drawIcon(g, i * 36 + 53, 67, 8, i);
                }

                drawIcon(g, 199, 67, 6, 1);
            }

            for (int i = this.scrollTop; i < this.itemList.size(); i++) {

                int row = i - this.scrollTop;

                if (row >= 5) {
                    break;
                }

                int y = row * 19 + 97;

                int cid = ((Integer) this.itemList.elementAt(i)).intValue();

                if (i == this.cursor) {

                    // The highlight is filled before the row's content so text and icon draw on
                    // top of it.
                    g.setColor(colorOrange);
                    g.fillRect(23.0F, y - 2, 191.0F, 16.0F);
                }

                SpriteDrawer.addArea(g, 11, 23, y - 2, 191, 16,
                        0x00020000 | i, Style.of(16).expand(29, 29, 0, 0));

                Adventurer adventurer = this.gameState.adventurers[cid];

                Job job = this.gameState.jobs[adventurer.jobIndex];

                drawIcon(g, 29, y - 2);
                drawBadge(g, 29, y - 1, job.getSpriteId(adventurer));

                if (i == this.cursor) {

                    this.gameState.sprites.sheets[21].draw(g, 21.0F, y + 8,
                            this.gameState.sprites.images);
                }

                if (this.mode2 == 0) {

                    g.setColor(colorBrown);

                    g.drawString(Text.format(adventurer.getName()), 48.0F, y);

                    if (adventurer.getLevel() == 10) {

                        g.drawImage(this.gameState.sprites.images[129], 130.0F, y + 2);

                    } else {

                        this.gameState.drawDigits(g, 11, adventurer.getLevel(), 145, y, 0, 4);
                    }

                    if (this.gameState.canAfford(adventurer.fee)) {

                        this.gameState.drawPrice(g, 212, y + 1, adventurer.fee,
                                15);

                    } else {

                        this.gameState.drawPrice(g, 212, y + 1, adventurer.fee,
                                19);
                    }

                } else if (this.mode2 == 1) {

                    for (int j = 0; j < Adventurer.statNames.length; j++) {

                        this.gameState.drawDigits(g, 15, adventurer.stats[j], j * 36
                                + 80, y + 1 + 1, 0, 4);
                    }

                    this.gameState.drawDigits(g, 12, adventurer.getPower(), 211, y + 1, 0, 4);
                }

            }

            GameState.drawScrollBar(g, 221, 85, 111, this.itemList.size() - 1, 5);

            g.setColor(colorBrown);
            g.drawStringAligned("\u5192\u967a\u8005\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044", 120.0F, 200.0F, 2);

        } else if (this.mode == 28) {

            this.gameState.drawWindow(g, 222, 170, "\u30af\u30a8\u30b9\u30c8\u958b\u59cb");

            this.gameState.drawPanel(g, 15, 139, 224, 202);

            Resident quest = this.quest;

            g.drawRegion(this.gameState.sprites.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
            g.drawRegion(this.gameState.sprites.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
            g.drawRegion(this.gameState.sprites.images[39], 189.0F, 66.0F, 1, 0, 20, 82);

            g.setColor(Graphics.rgb(148, 148, 148));

            g.drawRect(30.0F, 66.0F, 179.0F, 81.0F);

            g.clipRect(30.0F, 66.0F, 180.0F, 82.0F);

            // Spread of the party depends on member count: 3 members span x 80 to 160, 10 members
            // span 50 to 190.
            int leftX = Rng.scale(this.town.selectedHeroIds.size(), 3, 10, 80, 50, true);
            int rightX = Rng.scale(this.town.selectedHeroIds.size(), 3, 10, 160, 190, true);

            for (int i = 0; i < this.town.selectedHeroIds.size(); i++) {

                int cid = ((Integer) this.town.selectedHeroIds.elementAt(i)).intValue();

                Adventurer adventurer = this.gameState.adventurers[cid];

                // Members are spaced evenly by index between leftX and rightX.
                int x = Rng.scale(i, 0, this.town.selectedHeroIds.size() - 1,
                        leftX, rightX, true);

                int offsetX = 0;

                int pose = 0;

                // Default facing cycles every 4 ticks; the mode2 == 1 branch below may override it
                // and the pose.
                int directionType = this.tick % 16 / 4;

                if (this.mode2 == 1) {

                    // elapsed counts frames from gaugeOffsets[0] (2). Pose 4 facing 0 is held for
                    // elapsed 0 to 5, 10 to 15 and 20 to 33. The remaining frames before 38 keep
                    // the default pose and facing.
                    if (this.frame >= gaugeOffsets[0]) {

                        if (this.frame < gaugeOffsets[1]) {

                            int elapsed = this.frame - gaugeOffsets[0];

                            if (elapsed < gaugeSizes[0]) {

                                directionType = 0;

                                pose = 4;

                            } else if (elapsed >= gaugeSizes[1]) {

                                if (elapsed < gaugeSizes[2]) {

                                    directionType = 0;

                                    pose = 4;

                                } else if (elapsed >= gaugeSizes[3]) {

                                    if (elapsed < gaugeSizes[4]) {

                                        directionType = 0;

                                        pose = 4;
                                    }
                                }
                            }

                        } else if (this.frame >= gaugeOffsets[2]) {

                            offsetX = Rng.scale(this.frame, gaugeOffsets[2], gaugeOffsets[3],
                                            0, -180, true);
                        }
                    }
                }

                // The shadow sprite is drawn before the figure and shares its x offset, so it
                // moves with it.
                GameState.drawSprite(g, x + offsetX, 134, this.gameState.sprites.sheets[25],
                        this.gameState.sprites.images[3], 0);

                Town.prepareCharacter(pose, adventurer.getJob().getSpriteId(adventurer), directionType, 2,
                        this.tick);
                Town.drawCharacter(g, x + offsetX, 134,
                        adventurer.getCharacter().spriteId, directionType);

            }

            g.clearClip();

            if (this.mode2 == 0) {

                // The icon and text are centred as one block about x 120. The text is 20 px
                // narrower than the block, and the icon sits 5 px left of the block's left edge.
                int width = metrics.stringWidth(Town.CONDITION_NAMES[this.subMode])
                        + 20;

                int iconX = 120 - width / 2;

                drawIcon(g, iconX - 5, 161);
                g.drawRegion(this.gameState.sprites.images[126], iconX - 5, 161.0F, 0, 0, 16, 16);

                int textX = width / 2 + 120;

                g.setColor(colorBrown);
                g.drawStringAligned(Town.CONDITION_NAMES[this.subMode], textX, 164.0F, 4);

                // cursor picks which of the two labels is highlighted; any other value draws
                // neither label.
                if (this.cursor == 0) {

                    drawFramedLabel(g, "\u958b\u59cb\u3059\u308b", 80, 187, true, true);
                    drawFramedLabel(g, "\u8003\u3048\u76f4\u3059", 160, 187, false, false);

                } else if (this.cursor == 1) {

                    drawFramedLabel(g, "\u958b\u59cb\u3059\u308b", 80, 187, false, false);
                    drawFramedLabel(g, "\u8003\u3048\u76f4\u3059", 160, 187, true, true);
                }

                for (int i = 0; i < 2; i++) {

                    // With touchAreas the buttons become i = 0: (31, 167, 98, 56) and i = 1: (121,
                    // 167, 98, 56).
                    SpriteDrawer.addArea(g, 3, 51 + i * 90 + touchAreas[i][0], 187
                                    + touchAreas[i][1], 58 + touchAreas[i][2], 16 + touchAreas[i][3],
                            0x00020000 | i);
                }

            } else if (this.mode2 == 1) {

                g.setColor(colorBrown);

                g.drawStringAligned(quest.getName(), 120.0F, 165.0F, 2);

                g.drawStringAligned("\u306b\u51fa\u767a\u3057\u307e\u3059\uff01", 120.0F, 185.0F, 2);

                SpriteDrawer.addScreenArea(Style.of(2));

            }

        } else if (this.mode == 29) {

            Hero hero = this.hero;

            GameState gameState = GameState.current();

            Resident quest = hero.getResident();

            GameState.drawPanel(g, 17, 40, 219, 60);

            g.setColor(colorBrown);

            // Types other than 0 and 1 leave the name and value empty but still show the cost.
            if (quest.kind == 0) {

                g.drawStringAligned(quest.getName(), 120.0F, 56.0F, 2);

            } else if (quest.kind == 1) {

                g.drawStringAligned(quest.getName(), 120.0F, 56.0F, 2);
            }

            GameState.drawPanel(g, 17, 150, 219, 200);

            if (quest.kind == 0) {

                GameState
                        .drawSprite(g, 44, 184, gameState.sprites.sheets[27], gameState.sprites.images[6], 2);

                gameState.drawDigits(g, 11, hero.level, 66, 172, 0, 4);

            } else if (quest.kind == 1) {

                g.drawImage(gameState.sprites.images[38], 37.0F, 174.0F);

                // The level is stored zero-based and shown one-based.
                gameState.drawDigits(g, 11, quest.grade + 1, 66, 172, 0, 4);
            }

            g.setColor(colorBlue);

            g.drawString("\u8cbb\u7528", 136.0F, 172.0F);

            gameState.drawPrice(g, 208, 173, quest.cost, 15);

            this.drawCenteredLabel(g, "\u4e86\u89e3", 190);

        } else if (this.mode == 30) {

            this.gameState.drawWindow(g, 222, 170, "\u52dd\u5229\uff01");

            this.gameState.drawPanel(g, 15, 139, 224, 202);

            Resident quest = this.quest;

            g.drawRegion(this.gameState.sprites.images[39], 30.0F, 66.0F, 0, 0, 93, 82);
            g.drawRegion(this.gameState.sprites.images[39], 109.0F, 66.0F, 1, 0, 91, 82);
            g.drawRegion(this.gameState.sprites.images[39], 189.0F, 66.0F, 1, 0, 20, 82);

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
                                this.gameState.sprites.sheets[60],
                                this.gameState.sprites.images[50],
                                0);

                this.gameState.drawDigits(g, 12, count, 120 - boxWidth / 2
                        + 17 + 5, 73, 0, 1);
            }

            int leftX = Rng.scale(this.town.selectedHeroIds.size(), 3, 10, 80, 50, true);
            int rightX = Rng.scale(this.town.selectedHeroIds.size(), 3, 10, 160, 190, true);

            for (int i = 0; i < this.town.selectedHeroIds.size(); i++) {

                int cid = ((Integer) this.town.selectedHeroIds.elementAt(i)).intValue();

                Adventurer adventurer = this.gameState.adventurers[cid];

                int x = Rng.scale(i, 0, this.town.selectedHeroIds.size() - 1, leftX,
                        rightX, true);

                GameState.drawSprite(g, x, 134, this.gameState.sprites.sheets[25], this.gameState.sprites.images[3],
                        0);

                // 26-tick cycle: stand for 10 ticks, then jump during ticks 10 to 25 using
                // Rng.jumpHeight with height 8 over 16 steps.
                int phase = this.tick % 26;

                int offsetY = 0;

                int action = 0;

                if (phase < 10) {

                    action = 0;

                } else {

                    action = 6;

                    offsetY = -(int) Rng.jumpHeight(8.0F, 16, phase - 10);
                }

                Town.prepareCharacter(action, adventurer.getJob().getSpriteId(adventurer), 0, 2, this.tick);
                Town.drawCharacter(g, x, offsetY + 134,
                        adventurer.getCharacter().spriteId, 0);
            }

            // The clip height grows from 0 at frame 5 to 48 at frame 40, revealing the text from
            // the top down.
            g.clipRect(0.0F, 158.0F, 240.0F, Rng.scale(this.frame, 5, 40, 0, 48, true));

            if (this.mode2 == 0) {

                g.setColor(colorBrown);

                g.drawStringAligned(quest.getTitle(true), 120.0F, 164.0F, 2);

                g.drawStringAligned("\u3092\u30af\u30ea\u30a2\u3057\u307e\u3057\u305f!!", 120.0F, 188.0F, 2);

            } else {

                g.setColor(colorBrown);

                g.drawStringAligned("\u30af\u30a8\u30b9\u30c8\u30af\u30ea\u30a2\u306b\u3088\u308a", 120.0F, 158.0F, 2);

                g.drawStringAligned("\u8857\u306e\u4eba\u6c17\u304c", 120.0F, 176.0F, 2);

                int popularity = quest.popularity;

                int numberWidth = metrics.stringWidth("" + popularity);

                // The same 6-px font to sprite conversion as above, at 10 px per digit. The suffix
                // starts 2 px after the digits, and the whole line is centred on 120.
                int digitsWidth = (numberWidth / 6) * 10;

                int suffixWidth = 2 + metrics.stringWidth("\u4e0a\u6607\u3057\u307e\u3057\u305f!");
                int totalWidth = digitsWidth + suffixWidth;

                this.gameState.drawDigits(g, 16, popularity, 120 - totalWidth / 2, 194, 0, 1);

                g.drawStringAligned("\u4e0a\u6607\u3057\u307e\u3057\u305f!",
                        120 - totalWidth / 2 + (numberWidth / 6) * 10 + 2, 194.0F, 1);
            }

            g.clearClip();

            // The blink icon appears only once the reveal has finished.
            if (this.frame >= 40) {

                this.drawBlinkIcon(g);
            }

            SpriteDrawer.addScreenArea(Style.of(2));

        } else if (this.mode == 31) {

            this.gameState.drawWindow(g, 220, 168, "\u6210\u679c");

            this.gameState.drawPanel(g, 17, 74, 219, 184);

            Resident quest = this.quest;

            g.setColor(colorBrown);

            g.drawString("\u540d\u524d", 30.0F, 69.0F);

            g.drawString("\u5012\u3057\u305f\u6570", 127.0F, 69.0F);

            g.drawString("\uff80\uff9e\uff73\uff9d", 185.0F, 69.0F);

            for (int i = this.scrollTop; i < this.itemList.size(); i++) {

                int row = i - this.scrollTop;

                if (row >= 5) {
                    break;
                }

                int cid = ((Integer) this.itemList.elementAt(i)).intValue();

                Adventurer adventurer = this.gameState.adventurers[cid];

                int y = row * 19 + 97;

                g.setColor(Graphics.rgb(196, 236, 169));

                g.fillRect(29.0F, y - 2, 16.0F, 16.0F);

                g.setColor(Graphics.rgb(204, 204, 204));
                g.drawRect(29.0F, y - 2, 15.0F, 15.0F);

                // A 15 px square clip around the row's face box. The pose is drawn 23 px below the
                // box top, so only its upper part shows.
                g.clipRect(29.0F, y - 2, 15.0F, 15.0F);

                Town.prepareCharacter(0, adventurer.getJob().getSpriteId(adventurer), 0, 1, 0);

                Town.drawCharacter(g, 37, y + 20 + 1);
                g.clearClip();

                if (i == this.cursor) {

                    this.gameState.sprites.sheets[21].draw(g, 21.0F, y + 8,
                            this.gameState.sprites.images);
                }

                g.setColor(colorBrown);
                g.drawString(adventurer.getName(), 48.0F, y);

                // These read defeatCount and downCount under the kill and down column headers
                // drawn above.
                this.gameState.drawKills(g, 162, y + 1, adventurer.defeatCount);

                this.gameState.drawDownCount(g, 210, y + 1, adventurer.downCount);

            }

            GameState.drawScrollBar(g, 221, 85, 110, this.itemList.size() - 1, 5);

            // The title text is drawn one of two ways depending on the language; the non-Japanese
            // path sets font size 10 before drawing.
            if (Text.isJapanese()) {

                this.drawCenteredTitle(g, this.format("<0>\u3092\u30af\u30ea\u30a2!",
                        quest.getTitle(true)), 197, false, false);

            } else {

                g.setColor(colorBrown);
                this.applyFontSize(g, 10);

                g.drawStringAligned(this.format("<0>\u3092\u30af\u30ea\u30a2!", quest.getTitle(true)),
                        120.0F, 200.0F, 2);

                this.restoreFont(g);
            }

            // In modes 31 and 32, subMode and changedValue hold adventurer indices for the two
            // faces beside the title. Both must be valid indices into adventurers.
            Adventurer adventurer = this.gameState.adventurers[this.subMode];
            Adventurer adventurer2 = this.gameState.adventurers[this.changedValue];

            g.clipRect(13.0F, 197.0F, 15.0F, 15.0F);

            Town.prepareCharacter(0, adventurer.getJob().getSpriteId(adventurer), 0, 1, 0);
            Town.drawCharacter(g, 21, 220);

            g.clearClip();

            g.clipRect(210.0F, 197.0F, 15.0F, 15.0F);

            Town.prepareCharacter(0, adventurer2.getJob().getSpriteId(adventurer2), 0, 2, 0);
            Town.drawCharacter(g, 218, 220);

            g.clearClip();

            SpriteDrawer.addScreenArea(Style.of(2));

        } else if (this.mode == 32) {

            this.gameState.drawWindow(g, 220, 168, "\u6210\u679c");

            this.gameState.drawPanel(g, 17, 74, 219, 184);

            Hero hero = this.hero;

            Resident quest = this.quest;

            g.setColor(colorBrown);

            g.drawString(quest.getTitle(true), 34.0F, 69.0F);

            GameState.drawSprite(g, 186, 81,
                    this.gameState.sprites.sheets[27], this.gameState.sprites.images[6], 2);

            this.gameState.drawDigits(g, 11, hero.level, 208, 69, 0, 4);

            for (int i = this.scrollTop; i < this.itemList.size(); i++) {

                int row = i - this.scrollTop;

                if (row >= 5) {
                    break;
                }

                // Each entry is {kind, id}. Kinds 0 to 3 select the item, character, accessory2
                // and accessory lists; any other kind leaves the row blank but still uses a row
                // slot.
                int[] data = (int[]) this.itemList.elementAt(i);

                int kind = data[0];
                int id = data[1];

                int y = row * 19 + 97;

                if (kind == 0) {

                    Item item = this.gameState.items[id];

                    drawIcon(g, 30, y - 3, 1,
                            item.iconId);
                    g.setColor(colorBrown);
                    g.drawString(item.name, 50.0F, y);
                    this.gameState.drawPrice(g, 210, y + 1, item.price, 15);

                } else if (kind == 1) {

                    Character weapon = this.gameState.characters[id];

                    drawIcon(g, 30, y - 3, 2,
                            weapon.iconId);
                    g.setColor(colorBrown);
                    g.drawString(weapon.name, 50.0F, y);
                    this.gameState.drawPrice(g, 210, y + 1, weapon.price, 15);

                } else if (kind == 2) {

                    Accessory2 accessory2 = this.gameState.accessories2[id];

                    drawIcon(g, 30, y - 3, 3,
                            accessory2.iconId);
                    g.setColor(colorBrown);
                    g.drawString(accessory2.name, 50.0F, y);
                    this.gameState.drawPrice(g, 210, y + 1, accessory2.price, 15);

                } else if (kind == 3) {

                    Accessory accessory = this.gameState.accessories[id];

                    drawIcon(g, 30, y - 3, 4,
                            accessory.iconId);
                    g.setColor(colorBrown);
                    g.drawString(accessory.name, 50.0F, y);
                    this.gameState.drawPrice(g, 210, y + 1, accessory.price, 15);
                }
            }

            GameState.drawScrollBar(g, 221, 85, 110, this.itemList.size() - 1, 5);

            this.drawCenteredTitle(g, "\u304a\u5b9d\u3092\uff79\uff9e\uff6f\uff84\u3057\u307e\u3057\u305f!", 197, false, false);

            Adventurer adventurer = this.gameState.adventurers[this.subMode];
            Adventurer adventurer2 = this.gameState.adventurers[this.changedValue];

            g.clipRect(34.0F, 197.0F, 15.0F, 15.0F);

            Town.prepareCharacter(0, adventurer.getJob().getSpriteId(adventurer), 0, 1, 0);

            Town.drawCharacter(g, 42, 220);
            g.clearClip();

            g.clipRect(188.0F, 197.0F, 15.0F, 15.0F);

            Town.prepareCharacter(0, adventurer2.getJob().getSpriteId(adventurer2), 0, 2, 0);

            Town.drawCharacter(g, 196, 220);
            g.clearClip();

            SpriteDrawer.addScreenArea(Style.of(2));

        } else {

            this.drawPage(g);
        }

    }

    /**
     * Draws the dialog body for the current mode: 33 quest continuation, 34 town info, 40 and 35
     * adventurer lists, 36 income and expenses. Any other mode falls through to drawScreen. Only
     * one layout is painted per call.
     */
    private void drawPage(Graphics canvas) {
        Font font = canvas.getFont();
        if (mode == 33) {
            // Quest continuation check
            this.gameState.drawWindow(canvas, 220, 168, "\u30af\u30a8\u30b9\u30c8\u7d99\u7d9a\u78ba\u8a8d");
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            Hero hero = this.hero;
            Resident quest = this.quest;
            int cost = this.subMode;
            canvas.setColor(colorBrown);
            if (Text.isJapanese()) {
                canvas.drawStringAligned(quest.getName(), 22.0F, 69.0F, 1);
            } else {
                applyFontSize(canvas, 9);
                canvas.drawStringAligned(quest.getName(), 22.0F, 71.0F, 1);
                restoreFont(canvas);
            }
            canvas.setColor(colorBlue);
            if (Text.isJapanese()) {
                canvas.drawString("\u8cbb\u7528", 139.0F, 69.0F);
            } else {
                applyFontSize(canvas, 11);
                canvas.drawString("\u8cbb\u7528", 139.0F, 69.0F);
                restoreFont(canvas);
            }
            if (this.gameState.canAfford(cost)) {
                this.gameState.drawPrice(canvas, 215, 70, cost, 15);
            } else {
                this.gameState.drawPrice(canvas, 215, 70, cost, 19);
            }
            // The frame is also used later by the monster sprites. They get the value from the
            // last member drawn, or 0 when the party has no members.
            int frame = 0;
            // At most three members are drawn, at x = 49, 69 and 89. The loop stops early for a
            // smaller party.
            for (int slot = 0; slot < 3; slot++) {
                int x = slot * 20 + 49;
                if (slot >= town.selectedHeroIds.size()) {
                    break;
                }
                int memberId = (Integer) town.selectedHeroIds.elementAt(slot);
                // Walk cycle of four frames, each held for 4 ticks: ticks 0-3 give frame 0, ticks
                // 12-15 give frame 3.
                frame = this.tick % 16 / 4;
                Adventurer member = this.gameState.adventurers[memberId];
                int index = 0;
                Party battler;
                // Linear search for the battler belonging to this member. The result stays null
                // when the member is not in a battle, and later steps must allow for that.
                while (true) {
                    if (index >= this.gameState.parties.size()) {
                        battler = null;
                        break;
                    }
                    battler = (Party) this.gameState.parties.elementAt(index);
                    if (battler.getAdventurer().id == member.id) {
                        break;
                    }
                    index++;
                }
                int pose;
                // Only mode2 1 with choice 0 animates. Every other mode2/choice combination shows
                // the idle pose 0.
                if (mode2 != 0) {
                    if (mode2 == 1 && choice == 0) {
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
                    } else if (mode2 == 1 && choice == 1) {
                        pose = 0;
                        frame = 0;
                    } else {
                        pose = 0;
                    }
                } else {
                    pose = 0;
                }
                // Party state 7 overrides whatever pose the animation chose.
                if (battler != null && battler.state == 7) {
                    pose = 7;
                    frame = 0;
                }
                Town.prepareCharacter(pose, member.getJob().getSpriteId(), frame, 1, this.tick);
                Town.drawCharacter(canvas, x, 145, member.getCharacter().spriteId, frame);
                // Blink a warning icon while the member's HP is at or below 30%
                if (battler != null && this.tick % 12 / 6 == 0 && battler.getHp() * 100 / battler.getMaxHp() <= 30) {
                    GameState.drawSprite(canvas, x + Party.HP_ICON_OFFSET[0][0], Party.HP_ICON_OFFSET[0][1] + 145,
                            this.gameState.sprites.sheets[39], this.gameState.sprites.images[22], 0);
                }
            }
            // Down counts are summed over every member id, not just the three drawn above.
            int downCount = 0;
            for (int slot = 0; slot < town.selectedHeroIds.size(); slot++) {
                int memberId = (Integer) town.selectedHeroIds.elementAt(slot);
                downCount += this.gameState.adventurers[memberId].downCount;
            }
            // Width of the count digits scaled by 8/6, plus 60 for the label. The pair is centred
            // on x = 69. A 12-pixel count gives 76, putting the label at 31 and the count at 107.
            int blockWidth = font.stringWidth("" + downCount) * 8 / 6 + 52 + 8;
            canvas.setColor(colorBrown);
            canvas.drawString("\uff80\uff9e\uff73\uff9d\u56de\u6570", 69 - blockWidth / 2, 157.0F);
            this.gameState.drawCount(canvas, blockWidth / 2 + 69, 158, downCount);
            if (mode2 == 1) {
                if (choice == 0) {
                    this.gameState.drawBalloon(canvas, "\u304c\u3093\u3070\u308b\u305e!", 69, 96);
                } else if (choice == 1) {
                    this.gameState.drawBalloon(canvas, "\u6b8b\u5ff5\u2026", 69, 96);
                }
            }
            // Kind 0 shows the first linked facility and a count. Kind 1 shows the remaining
            // monsters. Other kinds draw neither.
            if (quest.kind == 0) {
                // The facility image is clipped to the panel so large artwork cannot spill over
                // the frame.
                if (quest.facilityIds.length > 0) {
                    Board facility = this.gameState.boards[quest.facilityIds[0]];
                    canvas.setClip(17.0F, 85.0F, 202.0F, 110.0F);
                    GaugeRenderer.draw(canvas, 130, 121, facility.slot, 0);
                    canvas.clearClip();
                }
                GameState.drawSprite(canvas, 129, 154, this.gameState.sprites.sheets[75], this.gameState.sprites.images[84], 0);
                // With no hero the count falls back to the fixed value 70.
                int visitorCount = hero != null ? Monster.countFor(hero.base.rank) : 70;
                this.gameState.drawDigits(canvas, 10, visitorCount, 178, 155, 0, 4);
                GameState.drawSprite(canvas, 180, 157, this.gameState.sprites.sheets[76], this.gameState.sprites.images[85], 0);
            } else if (quest.kind == 1) {
                GameState.drawSprite(canvas, 130, 154, this.gameState.sprites.sheets[75], this.gameState.sprites.images[84], 1);
                int remaining;
                if (hero != null) {
                    if (hero.battle != null) {
                        // Monsters still to face: the quest's count minus those driven off, the
                        // fights fought (total) less those lost (defeated). For 5 monsters with
                        // total 3 and defeated 1, this gives 5 - 2 = 3.
                        remaining = quest.getMonsterCount() - (hero.battle.total - hero.battle.defeated);
                    } else {
                        remaining = quest.getMonsterCount();
                    }
                } else {
                    remaining = GameState.min(3, quest.getMonsterCount());
                }
                this.gameState.drawDigits(canvas, 10, remaining, 187, 155, 0, 4);
                GameState.drawSprite(canvas, 189, 158, this.gameState.sprites.sheets[76], this.gameState.sprites.images[85], 1);
                int monsterX = 69;
                // Slots are drawn from 2 down to 0, so the boss in slot 0 is painted last and
                // overlaps the others. A slot is shown only while slot < remaining, so with one
                // remaining only the boss appears.
                for (int slot = 2; slot >= 0; slot--) {
                    if (slot < remaining) {
                        Guild monster;
                        if (slot == 0) {
                            monster = this.gameState.guilds[quest.guildIndex];
                        } else if (slot != 1) {
                            if (slot != 2) {
                                monster = null;
                            } else if (quest.monsterIds.length >= 2) {
                                monster = this.gameState.guilds[quest.monsterIds[1]];
                            } else {
                                monster = this.gameState.guilds[quest.monsterIds[0]];
                            }
                        } else {
                            monster = this.gameState.guilds[quest.monsterIds[0]];
                        }
                        if (slot == 0) {
                            monsterX = 165;
                        } else if (slot == 1) {
                            // Side monsters sit size*3 + 15 pixels from the boss at x = 165. A
                            // boss of size 2 puts them at 144 and 186.
                            monsterX = 165 - (this.gameState.guilds[quest.guildIndex].kind * 3 + 15);
                        } else if (slot == 2) {
                            monsterX = this.gameState.guilds[quest.guildIndex].kind * 3 + 15 + 165;
                        }
                        GameState.drawSprite(canvas, monsterX, 146, this.gameState.sprites.sheets[25],
                                this.gameState.sprites.images[3], monster.shadow);
                        Town.monsterSprite.kind = monster.kind;
                        // Each size class owns a block of 30 frames, offset by the variant. Size
                        // 1, variant 4 gives frame 34.
                        Town.monsterSprite.spriteId = Town.monsterSprite.kind * 30 + monster.variant;
                        Town.prepareSprite(Town.monsterSprite.spriteId, frame, 2, this.tick);
                        Town.drawMonster(canvas, monsterX, 145);
                    }
                }
            }
            // The icon and the condition name are centred together on x = 120. The icon is drawn 5
            // pixels left of the block and the name is right-aligned at its right edge.
            int conditionWidth = font.stringWidth(Town.CONDITION_NAMES[conditionIndex]) + 20;
            int left = 120 - conditionWidth / 2;
            drawIcon(canvas, left - 5, 173);
            canvas.drawRegion(this.gameState.sprites.images[126], left - 5, 173.0F, 0, 0, 16, 16);
            int right = conditionWidth / 2 + 120;
            canvas.setColor(colorBrown);
            canvas.drawStringAligned(Town.CONDITION_NAMES[conditionIndex], right, 176.0F, 4);
            // Only cursor 1 highlights the second button. Any other value, including
            // out-of-range ones, highlights the first.
            boolean continueSelected = true;
            boolean continueFocused = true;
            if (cursor == 1) {
                continueSelected = false;
                continueFocused = false;
            }
            drawFramedLabel(canvas, "\u7d99\u7d9a\u3059\u308b", 80, 197, continueSelected, continueFocused);
            drawFramedLabel(canvas, "\u4e2d\u6b62\u3059\u308b", 160, 197, !continueSelected, !continueFocused);
            for (int button = 0; button < 2; button++) {
                // Button bases are x = 51 and 141. With touchAreas this gives touch rectangles
                // starting at x 31 and 121, y 175, 98 by 56. Each area is tagged with 0x20000 or'd
                // with the button index.
                SpriteDrawer.addArea(canvas, 3, touchAreas[button][0] + (button * 90 + 51), touchAreas[button][1] + 195,
                        touchAreas[button][2] + 58, touchAreas[button][3] + 16, 0x20000 | button);
            }
            return;
        }
        if (mode == 34) {
            // Town information
            this.gameState.drawWindow(canvas, 220, 168, "\u8857\u60c5\u5831");
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString(this.gameState.stats.strings[0], 30.0F, 69.0F);
            GameState.drawRankBadge(canvas, town.townLevel);
            int questsCleared = town.questsCleared;
            int eventCount = town.eventCount;
            int adventurerCount = 0;
            for (int index = 0; index < this.gameState.adventurers.length; index++) {
                // Counts adventurers whose active flag is exactly 1. Any other value is not
                // counted.
                if (this.gameState.adventurers[index].active == 1) {
                    adventurerCount++;
                }
            }
            int residentCount = 0;
            for (int index = 0; index < this.gameState.adventurers.length; index++) {
                if (this.gameState.adventurers[index].attributes[2] == 1) {
                    residentCount++;
                }
            }
            int facilityCount = 0;
            for (int index = 0; index < town.monsters.size(); index++) {
                Board facility = ((Monster) town.monsters.elementAt(index)).getBoard();
                // Only buildings whose facility type is 3 or 9 are counted.
                if (facility.type == 3 || facility.type == 9) {
                    facilityCount++;
                }
            }
            for (int row = 0; row < TOWN_STAT_LABELS.length; row++) {
                int y = row * 20 + 95;
                canvas.setColor(colorBlue);
                if (Text.isJapanese()) {
                    canvas.drawString(TOWN_STAT_LABELS[row], 27.0F, y);
                } else {
                    // Other languages draw each label at its own size. Rows 0 and 3 are smaller,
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
                    restoreFont(canvas);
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
                // Row 0 shows its unit suffix only in Japanese. All other cases draw a plain
                // number one pixel lower.
                if (row == 0) {
                    if (Text.isJapanese()) {
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned(value + Text.format(statSuffixes[row]), 109.0F, y, 4);
                    } else {
                        y++;
                        this.gameState.drawDigits(canvas, 12, value, 109, y, 0, 4);
                    }
                } else if (row == 1 || row == 2 || row == 3 || row == 4) {
                    y++;
                    this.gameState.drawDigits(canvas, 12, value, 109, y, 0, 4);
                }
            }
            int itemCount = 0;
            for (int index = 0; index < this.gameState.items.length; index++) {
                if (this.gameState.items[index].count > 0) {
                    itemCount++;
                }
            }
            int gearCount = 0;
            int specialGearCount = 0;
            for (int index = 0; index < this.gameState.accessories2.length; index++) {
                if (this.gameState.accessories2[index].status == 1) {
                    // Gear in category 2 is tallied separately and shown on the second icon row.
                    // All other unlocked gear goes to the third row.
                    if (this.gameState.accessories2[index].slotType == 2) {
                        specialGearCount++;
                    } else {
                        gearCount++;
                    }
                }
            }
            int skillCount = 0;
            for (int index = 0; index < this.gameState.jobs.length; index++) {
                if (this.gameState.jobs[index].status == 1) {
                    skillCount++;
                }
            }
            for (int category = 0; category < 4; category++) {
                int y = category * 20 + 91;
                if (Text.isJapanese()) {
                    GameState.drawSprite(canvas, 122, y, this.gameState.sprites.sheets[88], this.gameState.sprites.images[128],
                            Adventurer.CATEGORY_ICONS[category]);
                } else {
                    GameState.drawSprite(canvas, 121, y, this.gameState.sprites.sheets[88], this.gameState.sprites.images[128],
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
                if (Text.isJapanese()) {
                    // Only Japanese gets the unit suffix. The other branch draws the bare number
                    // slightly further right and lower.
                    String text = format("<0>\u7a2e", total);
                    y += 2;
                    canvas.drawStringAligned(text, 211.0F, y, 4);
                } else {
                    applyFontSize(canvas, 11);
                    String text = format("<0>", total);
                    y += 2;
                    canvas.drawStringAligned(text, 213.0F, y + 1, 4);
                    restoreFont(canvas);
                }
            }
            drawCenteredTitle(canvas, "\u65bd\u8a2d\u306e\u53ce\u652f\u4e00\u89a7", 197, true, true);
        } else {
            if (mode == 40) {
                // Adventurer list, 3 pages
                this.gameState.drawWindow(canvas, 220, 168, format("\u5192\u967a\u8005\u30ea\u30b9\u30c8 <0>/<1>", mode2 + 1 + "\t3"));
                this.gameState.drawPanel(canvas, 17, 74, 219, 184);
                drawPageArrows(canvas, 220, 168);
                if (mode2 == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u540d\u524d", 30.0F, 69.0F);
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("\u88c5\u5099", 172.0F, 69.0F, 2);
                } else if (mode2 == 1) {
                    canvas.drawImage(this.gameState.sprites.images[38], 54.0F, 70.0F);
                    if (Text.isJapanese()) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("\u4f4f\u5c45", 88.0F, 69.0F);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("\u6e80\u8db3", 140.0F, 69.0F, 2);
                        canvas.drawStringAligned("\u304c\u3093\u3070\u308a", 187.0F, 69.0F, 2);
                    } else {
                        applyFontSize(canvas, 10);
                        canvas.setColor(colorBrown);
                        canvas.drawString("\u4f4f\u5c45", 88.0F, 71.0F);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("\u6e80\u8db3", 142.0F, 71.0F, 2);
                        canvas.drawStringAligned("\u304c\u3093\u3070\u308a", 187.0F, 71.0F, 2);
                        restoreFont(canvas);
                    }
                } else if (mode2 == 2) {
                    int startX = 53;
                    if (Text.isFontScalable()) {
                        startX = 48;
                    }
                    for (int stat = 0; stat < Adventurer.statNames.length; stat++) {
                        drawIcon(canvas, stat * 36 + startX, 67, 8, stat);
                    }
                    drawIcon(canvas, 199, 67, 6, 1);
                } else if (mode2 == 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("\u8ca2\u732e", 109.0F, 69.0F, 2);
                    GameState.drawSprite(canvas, 138, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
                    canvas.drawStringAligned("\u6d88\u8cbb", 196.0F, 69.0F, 2);
                }
                // Five rows are visible from scrollTop, 19 pixels apart starting at y = 97.
                // Rows past the list end are never drawn.
                for (int row = this.scrollTop; row < itemList.size(); row++) {
                    int visibleRow = row - this.scrollTop;
                    if (visibleRow >= 5) {
                        break;
                    }
                    Adventurer member = (Adventurer) itemList.elementAt(row);
                    Job job = member.getJob();
                    int y = visibleRow * 19 + 97;
                    if (row == cursor) {
                        canvas.setColor(colorHighlight);
                        canvas.fillRect(23.0F, y - 3, 191.0F, 18.0F);
                    }
                    // The touch tag carries the absolute list index, not the visible row, so taps
                    // stay correct when scrolled.
                    SpriteDrawer.addArea(canvas, 11, 3, y - 3, 231, 18, 0x20000 | row);
                    canvas.setColor(Graphics.rgb(196, 236, 169));
                    canvas.fillRect(29.0F, y - 2, 16.0F, 16.0F);
                    canvas.setColor(Graphics.rgb(204, 204, 204));
                    canvas.drawRect(29.0F, y - 2, 15.0F, 15.0F);
                    // Clips the portrait to the 15-pixel frame so the character sprite does not
                    // spill into neighbouring rows.
                    canvas.setClip(29.0F, y - 2, 15.0F, 15.0F);
                    Town.prepareCharacter(0, job.getSpriteId(member), 0, 1, 0);
                    Town.drawCharacter(canvas, 37, y + 20 + 1);
                    canvas.clearClip();
                    if (member.isNew) {
                        canvas.drawImage(this.gameState.sprites.images[147], 10.0F, y + 2);
                    }
                    if (row == cursor) {
                        this.gameState.sprites.sheets[21].draw(canvas, 21.0F, y + 8, this.gameState.sprites.images);
                    }
                    if (mode2 == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString(member.getName(), 48.0F, y);
                    }
                    if (mode2 == 0) {
                        Character weapon = member.getCharacter();
                        Accessory2[] armors = member.getAccessories();
                        Accessory accessory = member.getAccessory();
                        // Slot 0 is the weapon, slots 1 and 2 map to armors[0] and armors[1], and
                        // slot 3 is the accessory. An empty armor or accessory slot shows the same
                        // placeholder icon.
                        for (int slot = 0; slot < 4; slot++) {
                            int iconX = slot * 18 + 141;
                            int iconY = y - 3;
                            if (slot == 0) {
                                drawIcon(canvas, iconX, iconY, 2, weapon.iconId);
                            } else if (slot != 1 && slot != 2) {
                                if (accessory == null) {
                                    drawIcon(canvas, iconX, iconY, 5, 7);
                                } else {
                                    drawIcon(canvas, iconX, iconY, 4, accessory.iconId);
                                }
                            } else {
                                Accessory2 armor = armors[slot - 1];
                                if (armor == null) {
                                    drawIcon(canvas, iconX, iconY, 5, 7);
                                } else {
                                    drawIcon(canvas, iconX, iconY, 3, armor.iconId);
                                }
                            }
                        }
                    } else if (mode2 == 1) {
                        // At level 10 an image replaces the number.
                        if (member.getLevel() == 10) {
                            canvas.drawImage(this.gameState.sprites.images[129], 52.0F, y + 2);
                        } else {
                            this.gameState.drawDigits(canvas, 11, member.getLevel(), 67, y, 0, 4);
                        }
                        if (member.attributes[2] == 1) {
                            drawIcon(canvas, 91, y - 2, 9, 5);
                        }
                        this.gameState.drawDigits(canvas, 12, member.satisfaction, 151, y + 1, 0, 4);
                        this.gameState.drawDigits(canvas, 12, member.effort, 193, y + 1, 0, 4);
                    } else if (mode2 == 2) {
                        for (int stat = 0; stat < Adventurer.statNames.length; stat++) {
                            this.gameState.drawDigits(canvas, 15, member.stats[stat], stat * 36 + 80, y + 1 + 1, 0, 4);
                        }
                        this.gameState.drawDigits(canvas, 12, member.getPower(), 211, y + 1, 0, 4);
                    } else if (mode2 == 3) {
                        this.gameState.drawDigits(canvas, 12, member.contribution, 102, y + 1, 0, 4);
                        this.gameState.drawDigits(canvas, 20, member.points[1], 154, y + 1, 0, 4);
                        this.gameState.drawPrice(canvas, 212, y + 1, member.points[2], 15);
                    }
                }
                // The scroll bar gets the last index and the five-row page size.
                GameState.drawScrollBar(canvas, 221, 85, 111, itemList.size() - 1, 5);
                canvas.setColor(colorBrown);
                canvas.drawStringAligned("\u5192\u967a\u8005\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044", 120.0F, 200.0F, 2);
                return;
            }
            if (mode == 35) {
                // Visiting adventurers, 4 pages
                this.gameState.drawWindow(canvas, 220, 168, format("\u5192\u967a\u8005\u30ea\u30b9\u30c8 <0>/<1>", mode2 + 1 + "\t4"));
                this.gameState.drawPanel(canvas, 17, 74, 219, 184);
                drawPageArrows(canvas, 220, 168);
                if (mode2 == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("\u540d\u524d", 30.0F, 69.0F);
                    canvas.drawImage(this.gameState.sprites.images[38], 133.0F, 70.0F);
                    GameState.drawSprite(canvas, 179, 72, this.gameState.sprites.sheets[60], this.gameState.sprites.images[50], 0);
                } else if (mode2 == 1) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("\u6e80\u8db3", 67.0F, 69.0F, 2);
                    canvas.drawStringAligned("\u304c\u3093\u3070\u308a", 115.0F, 69.0F, 2);
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("\u88c5\u5099", 172.0F, 69.0F, 2);
                } else if (mode2 == 2) {
                    int startX = 53;
                    if (Text.isFontScalable()) {
                        startX = 48;
                    }
                    for (int stat = 0; stat < Adventurer.statNames.length; stat++) {
                        drawIcon(canvas, stat * 36 + startX, 67, 8, stat);
                    }
                    drawIcon(canvas, 199, 67, 6, 1);
                } else if (mode2 == 3) {
                    if (Text.isJapanese()) {
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("\u8ca2\u732e", 82.0F, 69.0F, 2);
                        GameState.drawSprite(canvas, 116, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("\u7372\u5f97", 136.0F, 69.0F, 1);
                        canvas.drawStringAligned("\u6d88\u8cbb", 196.0F, 69.0F, 2);
                    } else {
                        applyFontSize(canvas, 10);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("\u8ca2\u732e", 78.0F, 70.0F, 2);
                        GameState.drawSprite(canvas, 114, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("\u7372\u5f97", 132.0F, 70.0F, 1);
                        canvas.drawStringAligned("\u6d88\u8cbb", 199.0F, 70.0F, 2);
                        restoreFont(canvas);
                    }
                }
                for (int row = this.scrollTop; row < itemList.size(); row++) {
                    int visibleRow = row - this.scrollTop;
                    if (visibleRow >= 5) {
                        break;
                    }
                    Adventurer member = (Adventurer) itemList.elementAt(row);
                    Job job = member.getJob();
                    int y = visibleRow * 19 + 97;
                    if (row == cursor) {
                        canvas.setColor(colorHighlight);
                        canvas.fillRect(23.0F, y - 3, 191.0F, 18.0F);
                    }
                    SpriteDrawer.addArea(canvas, 11, 3, y - 3, 231, 18, 0x20000 | row);
                    canvas.setColor(Graphics.rgb(196, 236, 169));
                    canvas.fillRect(29.0F, y - 2, 16.0F, 16.0F);
                    canvas.setColor(Graphics.rgb(204, 204, 204));
                    canvas.drawRect(29.0F, y - 2, 15.0F, 15.0F);
                    canvas.setClip(29.0F, y - 2, 15.0F, 15.0F);
                    Town.prepareCharacter(0, job.getSpriteId(member), 0, 1, 0);
                    Town.drawCharacter(canvas, 37, y + 20 + 1);
                    canvas.clearClip();
                    if (member.isNew) {
                        canvas.drawImage(this.gameState.sprites.images[147], 10.0F, y + 2);
                    }
                    if (row == cursor) {
                        this.gameState.sprites.sheets[21].draw(canvas, 21.0F, y + 8, this.gameState.sprites.images);
                    }
                    if (mode2 == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString(member.getName(), 48.0F, y);
                    }
                    if (mode2 == 0) {
                        if (member.getLevel() == 10) {
                            canvas.drawImage(this.gameState.sprites.images[129], 132.0F, y + 2);
                        } else {
                            this.gameState.drawDigits(canvas, 11, member.getLevel(), 147, y, 0, 4);
                        }
                        // Experience gauge
                        int gaugeY = y - 10;
                        // Gauge background, then a one-pixel cap (image x 82) over its left column.
                        canvas.drawRegion(this.gameState.sprites.images[87], 164.0F, gaugeY + 14, 0, 0, 44, 5);
                        canvas.drawRegion(this.gameState.sprites.images[87], 164.0F, gaugeY + 14, 82, 0, 1, 5);
                        int nextExperience = Adventurer.calcMax(member.getLevel(), member.getJob());
                        // Experience is scaled from 0..nextExperience onto a fill of 0..42 pixels.
                        int gaugeWidth = Rng.scale(member.exp, 0, nextExperience, 0, 42, true);
                        if (member.getLevel() == 10) {
                            gaugeWidth = 42;
                        }
                        canvas.drawRegion(this.gameState.sprites.images[87], 165.0F, gaugeY + 14 + 1, 2, 5, gaugeWidth, 3);
                    } else if (mode2 == 1) {
                        this.gameState.drawDigits(canvas, 12, member.satisfaction, 80, y + 1, 0, 4);
                        this.gameState.drawDigits(canvas, 12, member.effort, 119, y + 1, 0, 4);
                        Character weapon = member.getCharacter();
                        Accessory2[] armors = member.getAccessories();
                        Accessory accessory = member.getAccessory();
                        for (int slot = 0; slot < 4; slot++) {
                            int iconX = slot * 18 + 141;
                            int iconY = y - 3;
                            if (slot == 0) {
                                drawIcon(canvas, iconX, iconY, 2, weapon.iconId);
                            } else if (slot != 1 && slot != 2) {
                                if (accessory == null) {
                                    drawIcon(canvas, iconX, iconY, 5, 7);
                                } else {
                                    drawIcon(canvas, iconX, iconY, 4, accessory.iconId);
                                }
                            } else {
                                Accessory2 armor = armors[slot - 1];
                                if (armor == null) {
                                    drawIcon(canvas, iconX, iconY, 5, 7);
                                } else {
                                    drawIcon(canvas, iconX, iconY, 3, armor.iconId);
                                }
                            }
                        }
                    } else if (mode2 == 2) {
                        for (int stat = 0; stat < Adventurer.statNames.length; stat++) {
                            this.gameState.drawDigits(canvas, 15, member.stats[stat], stat * 36 + 80, y + 1 + 1, 0, 4);
                        }
                        this.gameState.drawDigits(canvas, 12, member.getPower(), 211, y + 1, 0, 4);
                    } else if (mode2 == 3) {
                        this.gameState.drawDigits(canvas, 12, member.contribution, 83, y + 1, 0, 4);
                        if (Text.isJapanese()) {
                            GameState.drawSprite(canvas, 84, y, this.gameState.sprites.sheets[13], this.gameState.sprites.images[104], 13);
                        } else {
                            GameState.drawSprite(canvas, 84, y + 2, this.gameState.sprites.sheets[13], this.gameState.sprites.images[104], 13);
                        }
                        this.gameState.drawDigits(canvas, 20, member.points[1], 152, y + 1, 0, 4);
                        this.gameState.drawPrice(canvas, 212, y + 1, member.points[2], 15);
                    }
                }
                GameState.drawScrollBar(canvas, 221, 85, 111, itemList.size() - 1, 5);
                canvas.setColor(colorBrown);
                // The count is wrapped in a colour tag so it renders in blue inside the sentence.
                canvas.drawRichString(format("\u73fe\u5728 <co=0064FF><0></co> \u540d\u306e\u5192\u967a\u8005\u304c\u8a2a\u308c\u307e\u3059",
                        itemList.size()), 120.0F, 200.0F, 2);
                return;
            }
            if (mode == 36) {
                // Monthly / yearly income and expenses
                this.gameState.drawWindow(canvas, 228, 176, format("\u53ce\u652f\u60c5\u5831 <0>/2", mode2 + 1));
                this.gameState.drawPanel(canvas, 12, 69, 227, 190);
                drawPageArrows(canvas, 228, 176);
                canvas.setColor(colorBrown);
                if (Text.isJapanese()) {
                    if (mode2 == 0) {
                        canvas.drawString("\u6708\u9593", 28.0F, 65.0F);
                    } else {
                        canvas.drawString("\u5e74\u9593", 28.0F, 65.0F);
                    }
                    canvas.setColor(colorGray);
                    canvas.drawString("\u53ce\u5165", 121.0F, 65.0F);
                    canvas.drawString("\u652f\u51fa", 194.0F, 65.0F);
                } else {
                    if (mode2 == 0) {
                        canvas.drawString("\u6708\u9593", 26.0F, 65.0F);
                    } else {
                        canvas.drawString("\u5e74\u9593", 26.0F, 65.0F);
                    }
                    canvas.setColor(colorGray);
                    applyFontSize(canvas, 10);
                    canvas.drawString("\u53ce\u5165", 108.0F, 65.0F);
                    canvas.drawString("\u652f\u51fa", 178.0F, 65.0F);
                    restoreFont(canvas);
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
                    if (mode2 == 0) {
                        // The month page uses stats.ints[2] as the month index into the
                        // ledger. The year page adds up all 12 months.
                        income = town.ledger[this.gameState.stats.ints[2]][category][0];
                    } else {
                        income = 0;
                        for (int month = 0; month < 12; month++) {
                            income = town.ledger[month][category][0] + income;
                        }
                    }
                    canvas.drawStringAligned(formatGold("\uff27", income), 143.0F, y, 4);
                    canvas.setColor(colorRed);
                    int expense;
                    if (mode2 == 0) {
                        expense = town.ledger[this.gameState.stats.ints[2]][category][1];
                    } else {
                        expense = 0;
                        for (int month = 0; month < 12; month++) {
                            expense = town.ledger[month][category][1] + expense;
                        }
                    }
                    canvas.drawStringAligned(formatGold("\uff27", expense), 216.0F, y, 4);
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
                canvas.drawStringAligned(formatGold("\uff27", profit), 216.0F, 184.0F, 4);
                if (mode2 == 0) {
                    drawFramedLabel(canvas, "\u6708\u9593\u306e\u53ce\u652f\u60c5\u5831\u3067\u3059", 120, 202, false, false);
                } else {
                    drawFramedLabel(canvas, "\u5e74\u9593\u306e\u53ce\u652f\u60c5\u5831\u3067\u3059", 120, 202, false, false);
                }
            } else {
                drawScreen(canvas);
            }
        }
    }

    /** Sets the build list's soft-key labels (mode 21), left and right. */
    private void showStatus(String left, String right) {
        statusLabels[0] = left;
        statusLabels[1] = right;
    }

    private void updateStatus(int facilityId) {
        // A negative facility id skips the lookup and shows the default status pair.
        if (facilityId >= 0) {
            Board facility = gameState.boards[facilityId];
            // Facility types 2, 3 and 13 use status label 7 instead of label 0.
            if (facility.type == 2 || facility.type == 3 || facility.type == 13) {
                showStatus(GameState.STATUS_LABELS[7], GameState.STATUS_LABELS[2]);
                return;
            }
        }
        showStatus(GameState.STATUS_LABELS[0], GameState.STATUS_LABELS[2]);
    }

	/**
	 * Draws the dialog for the current mode. Modes 37, 38, 39 and 41 to 45 are drawn here, and
	 * every other mode goes to drawPage2.
	 */
	private void drawScreen(Graphics g) {
		Font font = g.getFont();

		if (this.mode == 37) // 所持アイテム一覧
		{
			this.gameState.drawWindow(g, 220, 168, "所持ｱｲﾃﾑ");

			this.gameState.drawPanel(g, 17, 74, 219, 184);

			//- 内容表示 ----------------
			g.setColor(DialogForm.colorBrown);

			g.drawString("名前", 30.0F, 69.0F);

			if(Text.isJapanese())
			g.drawString("所持", 185.0F, 69.0F);
			else
			g.drawString("所持", 175.0F, 69.0F);

			for (int i = this.scrollTop; i < this.itemList.size(); i++) {

				// Only five rows fit. A visible row sits at y = row*19+97; for example,
				// scrollTop 4 and i 6 give row 2, drawn at 135.
				int row = (i - this.scrollTop);

				if (row >= 5) break;

				Item item = (Item) this.itemList.elementAt(i);

				int y = row * 19 + 97;

				if (i == this.cursor)
					g.setColor(DialogForm.colorOrange);

				//--------
				SpriteDrawer.addArea(g, 11, 3, y - 2, 231, 16, 0x20000 | i);

				// 情報変化
				if (item.marked) g.drawImage(this.gameState.sprites.images[147], 10.0F, y + 2);

				if (i == this.cursor) this.gameState.sprites.sheets[21].draw(g, 21.0F, y + 8, this.gameState.sprites.images);

				// 名前アイコン
				this.drawIcon(g, 30, y - 2, 1, item.iconId);

				// 名前
				g.setColor(DialogForm.colorBrown);
				g.drawString(item.name, 50.0F, y);

				// 所持数
				int count = item.count;
				this.gameState.drawCount(g, 210, y + 1, count);
			}

			//--------------------
			// スクロールバー
			this.gameState.drawScrollBar(g, 221, 85, 110, this.itemList.size() - 1, 5);
			g.setColor(DialogForm.colorBrown);

			// 選択項目の説明
			Item item = (Item) this.itemList.elementAt(this.cursor);
			g.drawStringAligned(item.description, 120.0F, 200.0F, 2);

		} else if (this.mode == 38) // 装備一覧
		{
			this.gameState.drawWindow(g, 220, 168, format("装備一覧 <0>/<1>", (this.mode2 + 1) + "\t"
					+ this.categoryLists.length));

			this.gameState.drawPanel(g, 17, 74, 219, 184);

			this.drawPageArrows(g, 220, 168);

			//- 種類名表示
			g.setColor(DialogForm.colorBrown);
			this.gameState.drawLabelPlate(g, 25, 66, this.gameState.sprites.sheets[88],
					this.gameState.sprites.images[128], Adventurer.categoryTitles[this.mode2]);

			if (this.mode2 == 0) {
				this.drawIcon(g, 137, 67, 8, 1);
				this.drawIcon(g, 180, 67, 8, 3);
			} else {
				this.drawIcon(g, 137, 67, 8, 0);
				this.drawIcon(g, 180, 67, 8, 2);
			}


			// An empty category is allowed here. The loop below draws no rows, and unlike modes 37
			// and 42 nothing on this page reads the entry at cursor.
			if (this.categoryLists[this.mode2].size() == 0) {
				g.setColor(DialogForm.colorBrown);
				g.drawStringAligned("アイテムを所持していません", 120.0F, 97.0F, 2);
			}

			for (int i = this.scrollTop; i < this.categoryLists[this.mode2]
					.size(); i++) {

				// This list shows four rows spaced 24 pixels apart, so the fourth row is at 169.
				// The touch region stays 16 pixels high.
				int y = i - this.scrollTop;

				if (y >= 4) break;
				int y2 = y * 24 + 97;

				if (i == this.cursor) g.setColor(DialogForm.colorOrange);

				//--------
				// 選択箱(タッチの範囲)
				SpriteDrawer.addArea(g, 11, 3, y2 - 2, 231, 16, 0x20000 | i);

				// The element type depends on the page: 4 holds Item, 0 Character, 1 and 2
				// Accessory2, and 3 Accessory. Any other type on a page throws ClassCastException.
				// A page number above 4 draws only the cursor arrow.
				if (this.mode2 == 4) {
					Item item = (Item) this.categoryLists[this.mode2].elementAt(i);

					// 情報変化
					if (item.marked) g.drawImage(this.gameState.sprites.images[147], 10.0F, y2 + 2);

					// 名前アイコン
					this.drawIcon(g, 30, y2 - 3, 1, item.iconId);

					// 名前
					g.setColor(DialogForm.colorBrown);
					g.drawString(item.name, 50.0F, y2);

					// 所持数
					this.gameState.drawCountCompact(g, 210, y2 + 1, item.count);

				} else if (this.mode2 == 0) {
					Character c = (Character) this.categoryLists[this.mode2]
							.elementAt(i);

					if (c.status == 1) {
						if (c.marked) g.drawImage(this.gameState.sprites.images[148], 10.0F, y2 + 2);

						// 立ち絵
						this.drawIcon(g, 30, y2 - 3, 2, c.iconId);

						// 名前
						g.setColor(DialogForm.colorBrown);

						if(Text.isJapanese())
						g.drawString(c.name, 50.0F, y2);
						else
						{
							applyFontSize(g, 11);
							g.drawString(c.name, 50.0F, y2);
							restoreFont(g);
						}

						// Stats of zero or less are left blank rather than drawn as 0.
						if (c.stats[1] > 0) this.gameState.drawBonusValue(g, 164, y2 + 1,
								c.stats[1], 12);

						if (c.stats[3] > 0) this.gameState.drawBonusValue(g, 207, y2 + 1,
								c.stats[3], 12);

					} else {
						// 未獲得
						g.setColor(DialogForm.colorGray);
						g.drawString("？？？？？", 30.0F, y2);
					}

				} else if (this.mode2 == 1
						|| this.mode2 == 2) {
					Accessory2 armor = (Accessory2) this.categoryLists[this.mode2]
							.elementAt(i);

					if (armor.status == 1) {
						if (armor.marked) g.drawImage(this.gameState.sprites.images[148], 10.0F, y2 + 2);

						// 立ち絵
						this.drawIcon(g, 30, y2 - 3, 3, armor.iconId);

						// 名前
						g.setColor(DialogForm.colorBrown);

						if(Text.isJapanese())
						g.drawString(armor.name, 50.0F, y2);
						else
						{
							applyFontSize(g, 11);
							g.drawString(armor.name, 50.0F, y2);
							restoreFont(g);
						}

						if (armor.stats[0] > 0) this.gameState.drawBonusValue(g, 164, y2 + 1, armor.stats[0], 12);
						if (armor.stats[2] > 0) this.gameState.drawBonusValue(g, 207, y2 + 1, armor.stats[2], 12);

					} else {
						// 未獲得
						g.setColor(DialogForm.colorGray);
						g.drawString("？？？？？", 30.0F, y2);
					}

				} else if (this.mode2 == 3) {
					Accessory eq = (Accessory) this.categoryLists[this.mode2]
							.elementAt(i);
					if (eq.status == 1) {
						if (eq.marked) g.drawImage(this.gameState.sprites.images[148], 10.0F, y2 + 2);

						// 立ち絵
						this.drawIcon(g, 30, y2 - 3, 4, eq.iconId);

						// 名前
						g.setColor(DialogForm.colorBrown);
						
						if(Text.isJapanese())
						g.drawString(eq.name, 50.0F, y2);
						else
						{
							applyFontSize(g, 11);
							g.drawString(eq.name, 50.0F, y2);
							restoreFont(g);
						}

						if (eq.stats[0] > 0) this.gameState.drawBonusValue(g, 164, y2 + 1, eq.stats[0], 12);
						if (eq.stats[2] > 0) this.gameState.drawBonusValue(g, 207, y2 + 1, eq.stats[2], 12);
					} else {
						// 未獲得
						g.setColor(DialogForm.colorGray);
						g.drawString("？？？？？", 30.0F, y2);
					}
				}

				if (i == this.cursor) this.gameState.sprites.sheets[21].draw(g, 21.0F, y2 + 8, this.gameState.sprites.images);
			}

			//--------------------
			// スクロールバー
			this.gameState.drawScrollBar(g, 221, 85, 110, this.categoryLists[this.mode2]
					.size() - 1, 4);

			// 獲得済みの種類数
			int count = 0;
			for (int i = 0; i < this.categoryLists[this.mode2].size(); i++) {
				if (this.mode2 == 0) {
					if (((Character) this.categoryLists[this.mode2].elementAt(i)).status == 1) count++;
				} else if (this.mode2 == 1 || this.mode2 == 2) {
					if (((Accessory2) this.categoryLists[this.mode2].elementAt(i)).status == 1) count++;
				} else if (this.mode2 == 3) {
					if (((Accessory) this.categoryLists[this.mode2].elementAt(i)).status == 1) count++;
				}
			}
			g.setColor(DialogForm.colorBrown);
			g.drawRichString(format("現在 <co=0064FF><0></co> 種類を所持", count), 120.0F, 200.0F, 2);

		} else if (this.mode == 39) // 施設一覧
		{
			this.gameState.drawWindow(g, 220, 168, "施設一覧");

			this.gameState.drawPanel(g, 17, 74, 219, 184);
			// -------------
			g.setColor(DialogForm.colorBrown);

			// 項目名
			if(Text.isJapanese())
			{
				g.drawString("名前", 26.0F, 69.0F);
				// 利益ラベル
				g.drawString("利益", 185.0F, 69.0F);
			}
			else
			{
				g.drawString("名前", 28.0F, 69.0F);
				// 利益ラベル
				g.drawString("利益", 179.0F, 69.0F);
			}

			for (int i = this.scrollTop; i < this.itemList.size(); i++) {
				int y = i - this.scrollTop;
				if (y >= 5) break;

				Monster m = (Monster) this.itemList.elementAt(i);
				Board sc = m.getBoard();

				int y2 = y * 19 + 97;

				if (i == this.cursor) {
					g.setColor(DialogForm.colorOrange);
					g.fillRect(23.0F, y2 - 2, 191.0F, 16.0F);
				}

				//---------
				SpriteDrawer.addArea(g, 11, 3, y2 - 2, 231, 16, 0x20000 | i);

				if (i == this.cursor)  this.gameState.sprites.sheets[21].draw(g, 21.0F, y2 + 8, this.gameState.sprites.images);

				// 名前アイコン
				this.drawIcon(g, 30, y2 - 2, 9, sc.iconId);

				// 名前
				g.setColor(DialogForm.colorBrown);
				// m.number is zero-based, so number 0 is shown as その1.
				g.drawString(format("<0> その<1>", sc.name + "\t"
						+ (m.number + 1)), 48.0F, y2);

				// 利益
				int profit = m.getProfit();
				// 負の利益は符号を外して別のフォントで表示
				if (profit >= 0)
					this.gameState.drawPrice(g, 210, y2 + 1, profit, 12);
				else
					this.gameState.drawPrice(g, 210, y2 + 1, -profit, 19);
			}

			//--------------------
			// スクロールバー
			this.gameState.drawScrollBar(g, 221, 85, 110, this.itemList.size() - 1, 5);

			g.setColor(DialogForm.colorBlue);
			g.drawStringAligned("タッチでお店に移動します", 120.0F, 198.0F, 2);

		} else if (this.mode == 41) // マジックポット
		{
			this.gameState.drawWindow(g, 220, 168, "マジックポット");

			this.gameState.drawPanel(g, 17, 74, 219, 184);

			g.setColor(DialogForm.colorBrown);
			if(Text.isJapanese())
			{
			g.drawString("素材", 26.0F, 70.0F);
			// stats[11] indexes Town.itemLimits and must stay below its length. The same lookup
			// appears again in mode 42.
			this.gameState.drawMaterialRatio(g, this.town.stats[1], Town.itemLimits[this.town.stats[11]]);
			}
			else
			{
				applyFontSize(g, 10);
				g.drawString("素材", 23.0F, 71.0F);
				restoreFont(g);

				int materialCount = this.town.stats[1];
				int materialLimit = Town.itemLimits[this.town.stats[11]];

				String s = ""+materialLimit;
				// The division runs before the multiplication, so 18 becomes 24 but 17 becomes 16.
				// With limitWidth at 24, materialCount is drawn at 88 and the separator one pixel to
				// its left, at 87.
				int limitWidth = g.getFont().stringWidth(s)/6*8;

				this.gameState.drawCount(g, 12, materialLimit, 120, 71);
				this.gameState.sprites.sheets[76].drawIndexed(g, 122-limitWidth-10-1, 71.0F, this.gameState.sprites.images, 3);
				this.gameState.drawCount(g, 12, materialCount, 122-limitWidth-10, 71);

			}

			g.setColor(DialogForm.colorBrown);
			if(Text.isJapanese())
			{
			g.drawString("知識", 148.0F, 70.0F);
			this.gameState.drawDigits(g, 16, this.town.stats[0], 208, 69, 0, 4);
			}
			else
			{
				applyFontSize(g, 10);
				g.drawString("知識", 126.0F, 71.0F);
				restoreFont(g);
				this.gameState.drawDigits(g, 16, this.town.stats[0], 210, 69, 0, 4);
			}

			Town.drawPot(g, 21, 88, this.town.stats[11], this.frame, 0);
			g.drawImage(this.gameState.sprites.images[38], 23.0F, 158.0F);

			this.gameState.drawDigits(g, 12, this.town.stats[11], 50, 158, 0, 4);

			this.gameState.drawSubPanel(g);			

			// 属性ごとの値
			for (int key = 0; key < 4; key++) {
				int y = key * 18 + 97;
				if(Text.isJapanese())
				{
				this.drawIcon(g, 127, y - 2, 14, key);
				g.setColor(colorBlue);
				g.drawString(Town.materialNames[key], 146.0F, y);
				this.gameState.drawDigits(g, 12, this.town.stats[key + 3], 205, y + 1, 0, 4);
				}
				else
				{
					this.drawIcon(g, 124, y - 2, 14, key);
					g.setColor(colorBlue);
					applyFontSize(g, 10);
					g.drawString(Town.materialNames[key], 143.0F, y+1);
					restoreFont(g);
					this.gameState.drawDigits(g, 12, this.town.stats[key + 3], 207, y + 1, 0, 4);
				}
			}

			boolean decided = false;
			// Only cursor values 0 and 1 are meaningful here. A value of 1 highlights the recipe
			// button, and any value other than 0 also selects the recipe caption below.
			if (this.cursor == 1) decided = true;
			this.drawIndexedLabel(g, "ｱｲﾃﾑを投下", 74, 174, !decided, !decided, 0);
			this.drawIndexedLabel(g, "ﾚｼﾋﾟを見る", 166, 174, decided, decided, 1);

			String c = "";

			if (this.cursor == 0) {
				c = "ｱｲﾃﾑを投下して魔法ﾎﾟｲﾝﾄｹﾞｯﾄ";
			} else {
				c = "魔法ﾎﾟｲﾝﾄを使用してｱｲﾃﾑを生成";
			}

			this.drawCenteredTitle(g, c, 197, false, false);

		} else if (this.mode == 42) // マジックポットに投下するアイテム選択
		{
			this.gameState.drawWindow(g, 220, 168, "マジックポット");

			this.gameState.drawPanel(g, 17, 74, 219, 184);

			if(Text.isJapanese())
			{
				g.setColor(DialogForm.colorBrown);
				g.drawString("名前", 26.0F, 69.0F);

				g.setColor(DialogForm.colorBrown);
				g.drawString("素材", 85.0F, 69.0F);
				this.gameState.drawCount(g, 12, this.town.stats[1], 126, 70);

				this.gameState.sprites.sheets[76].drawIndexed(g, 129.0F, 70.0F,
					this.gameState.sprites.images, 3);

				//所持
				this.gameState.drawCount(g, 12,
					Town.itemLimits[this.town.stats[11]], 156, 70);

				g.drawString("残り", 185.0F, 69.0F);
			}
			else
			{
				applyFontSize(g, 10);
				g.setColor(DialogForm.colorBrown);
				g.drawString("名前", 26.0F, 70.0F);
				restoreFont(g);

				applyFontSize(g, 10);
				g.setColor(DialogForm.colorBrown);
				g.drawString(Text.format("素材") + " Left", 77.0F, 70.0F);
				restoreFont(g);

				int materialCount = this.town.stats[1];
				int materialLimit = Town.itemLimits[this.town.stats[11]];

				this.gameState.drawCount(g, 12, materialCount, 180, 70);

				this.gameState.sprites.sheets[76].drawIndexed(g, 181.0F, 70.0F,
						this.gameState.sprites.images, 3);

				this.gameState.drawCount(g, 12, materialLimit, 207, 70);
			}

			for (int i = this.scrollTop; i < this.itemList.size(); i++) {
				int y = (i - this.scrollTop);

				if (y >= 5) break;

				Item item = (Item) this.itemList.elementAt(i);

				int y2 = y * 19 + 97;

				if (i == this.cursor) {
					g.setColor(DialogForm.colorOrange);
					g.fillRect(23.0F, y2 - 2, 191.0F, 16.0F);
				}

				// ----------------------------------------------

				// 選択箱(タッチの範囲)
				SpriteDrawer.addArea(g, 11, 23, y2 - 2, 191, 16, 0x20000 | i,
						Style.of(16).expand(29, 29, 0, 0));

				//------
				if (i == this.cursor)  this.gameState.sprites.sheets[21].draw(g, 21.0F, y2 + 8, this.gameState.sprites.images);

				// 名前アイコン
				this.drawIcon(g, 30, y2 - 3, 1, item.iconId);

				// 名前
				g.setColor(DialogForm.colorBrown);
				g.drawString(item.name, 50.0F, y2);

				// 所持数
				this.gameState.drawCount(g, 210, y2 + 1, item.count);
			}

			//--------------------
			// スクロールバー
			this.gameState.drawScrollBar(g, 221, 85, 110, this.itemList.size() - 1, 5);

			g.setColor(DialogForm.colorBrown);

			// Same rule as the owned-item list: an empty itemList vector or an out-of-range cursor
			// throws here, even though the loop above then draws nothing.
			Item item = (Item) this.itemList.elementAt(this.cursor);

			// 属性ごとの段階（0, 5未満, 10未満, それ以上）
			for (int i = 0; i < 4; i++) {
				int x = i * 50 + 30;
				int num = 0;

				// For example, 0 gives level 0, 3 gives 1, 7 gives 2 and 12 gives 3; a negative
				// value also gives 1. The four marks sit at x 30, 80, 130 and 180.
				if (item.attributes[i]== 0) num = 0;
				else if (item.attributes[i]< 5) num = 1;
				else if (item.attributes[i]< 10) num = 2;
				else
					num = 3;

				this.drawIcon(g, x, 197, 14, i);
				this.gameState.drawRank(g, x + 16 + 2, num);

			}

			// buttonMode 0 registers two touch areas, at y 48 and y 223. Any other value draws the
			// two sprites instead.
			if (this.buttonMode == 0) 
			{
				Style topStyle = Style.get();
				Style bottomStyle = Style.get();

				SpriteDrawer.addArea(g, 2, 90, 48, 70, 30, 786632, topStyle);
				SpriteDrawer.addArea(g, 2, 90, 223, 70, 30, 786632, bottomStyle);

			} else {
				Style topStyle = Style.get();
				Style bottomStyle = Style.get();

				SpriteDrawer.addSpriteArea(g, 23, 120, 85, this.gameState.sprites.sheets[3],
						0, 17, topStyle.expand(40, 40, 45, 0));
				SpriteDrawer.addSpriteArea(g, 23, 120, 200, this.gameState.sprites.sheets[3],
						1, 19, bottomStyle.expand(40, 40, -15, 60));
			}

		} else if (this.mode == 43) // レシピ選択
		{
			// The recipe list always has two pages. mode2 0 shows names with counts or obtained
			// status, and mode2 1 shows material costs.
			this.gameState.drawWindow(g, 220, 168, format("レシピ選択 <0>/2", this.mode2 + 1));

			this.gameState.drawPanel(g, 17, 74, 219, 184);

			//-----
			drawPageArrows(g, 220, 168);

			// -------------
			g.setColor(DialogForm.colorBrown);

			// 項目名
			applyFontSize(g, 11);
			g.drawString("つくるもの", 26.0F, 69.0F);
			restoreFont(g);

			if (this.mode2 == 0) {
				applyFontSize(g, 11);
				g.drawString("所持数", 168.0F, 69.0F);
				restoreFont(g);
			} else if (this.mode2 == 1) {
				// 属性アイコン
				for (int k = 0; k < 4; k++) {
					this.drawIcon(g, 115 + k * 28 - 8,
							67, 14, k);
				}
			}

			for (int i = this.scrollTop; i < this.itemList.size(); i++) {
				int y = i - this.scrollTop;
				if (y >= 5) break;

				Relic rc = (Relic) this.itemList.elementAt(i);
				int kind = rc.category;
				int slot = rc.index;

				int x = 30;

				int y2 = y * 19 + 97;

				if (i == this.cursor) {
					g.setColor(DialogForm.colorOrange);
					if(Text.isJapanese())
					g.fillRect(19.0F, y2 - 2, 191.0F, 16.0F);
					else
					g.fillRect(21.0F, y2 - 2, 194.0F, 16.0F);
				}

				SpriteDrawer.addArea(g, 11, -1, y2 - 2, 231, 16, 0x20000 | i);

				if (i == this.cursor) this.gameState.sprites.sheets[21].draw(g, 17.0F, y2 + 8, this.gameState.sprites.images);

				// --
				int iconKind = 0;
				int iconId = 0;
				String name = "";
				int owned = 0;

				// kind selects both the lookup array and the icon set. A value outside 0 to 4
				// leaves the name empty and the icon at 0. For items, owned holds the
				// count; for the other kinds it is 1 once obtained.
				if (kind == 0) {
					Item item = this.gameState.items[slot];
					iconKind = 1;
					iconId = item.iconId;
					name = item.name;
					owned = item.count;
				} else if (kind == 1) {

					Character c = this.gameState.characters[slot];
					iconKind = 10;
					iconId = c.iconId;
					name = c.name;

					if (c.status == 1) owned = 1;

				} else if (kind == 2) {
					Accessory2 armor = this.gameState.accessories2[slot];
					iconKind = 11;
					iconId = armor.iconId;
					name = armor.name;

					if (armor.status == 1) owned = 1;

				} else if (kind == 3) {
					Accessory eq = this.gameState.accessories[slot];
					iconKind = 12;
					iconId = eq.iconId;
					name = eq.name;

					if (eq.status == 1) owned = 1;

				} else if (kind == 4) {
					Board sc = this.gameState.boards[slot];
					iconKind = 9;
					iconId = sc.iconId;
					name = sc.name;

					// Facilities count as obtained at status 2, not at 1 like the other kinds.
					if (sc.status == 2) owned = 1;

				}

				if (rc.status == 1) {
					// 名前アイコン
					this.drawIcon(g, x - 4, y2 - 2, iconKind, iconId);

					// 基本モードなら名前＆所持数
					if (this.mode2 == 0) {
						// 作れず未取得なら赤く
						if (this.town.canUse(rc)
								|| owned == 1)
							g.setColor(DialogForm.colorBrown);
						else
							g.setColor(DialogForm.colorRed);

						g.drawString(name, x + 16, y2);

						if (kind == 0) {
							this.gameState.drawCountCompact(g, 206, y2 + 1, owned);

						} else if(Text.isJapanese()) {
							if (owned == 0) {
								g.setColor(DialogForm.colorGray);
								g.drawStringAligned("未取得", 186.0F, y2, 2);
							} else {
								g.setColor(DialogForm.colorBrown);
								g.drawStringAligned("取得済み", 186.0F, y2, 2);
							}
						} else {
							if (owned == 0) {
								g.setColor(DialogForm.colorGray);
								applyFontSize(g, 10);
								g.drawStringAligned("未取得", 182.0F, y2, 2);
								restoreFont(g);
							} else {
								g.setColor(DialogForm.colorBrown);
								applyFontSize(g, 10);
								g.drawStringAligned("取得済み", 183.0F, y2, 2);
								restoreFont(g);
							}
						}
					}
					// mode 1は素材表示
					else if (this.mode2 == 1) {
						for (int k = 0; k < rc.materials.length; k++) {
							int x2 = k * 28 + 123;

							// 足りている素材と足りない素材でフォントを変える
							if(this.town.stats[3+k] >= rc.materials[k])
							this.gameState.drawDigits(g, 15, rc.materials[k], x2, y2 + 1, 0, 4);
							else
							this.gameState.drawDigits(g, 19, rc.materials[k], x2, y2 + 1, 0, 4);
						}
					}
				} else {
					// 名前
					g.setColor(DialogForm.colorGray);
					g.drawStringAligned("？？？？？", 30 - 4, y2, 1);
				}
			}
			//--------------------
			// スクロールバー
			this.gameState.drawScrollBar(g, 221, 85, 110, this.itemList.size() - 1, 5);

			//-----------------
			// アイテム素材表示
			for (int k = 0; k < 4; k++) {
				int x2 = k * 50 + 27;

				this.drawIcon(g, x2 - 8,
						197, 14, k);
				this.gameState.drawDigits(g, 15, this.town.stats[3+k], x2+34, 197+4, 0, 4);
			}

		} else if (this.mode == 44) 
		{
			// アイテム説明
			this.town.drawItemInfo(g, this.item, frame, tick);

			SpriteDrawer.addScreenArea(Style.of(2));
		}else if (this.mode == 45) 
		{
			this.gameState.drawWindow(g, 220, 168, "研究報告");
			this.gameState.drawPanel(g, 17, 74, 219, 184);

			// ---- //
			
		if(Text.isJapanese())
		{
			g.setColor(DialogForm.colorBrown);
			g.drawStringAligned("素材", 94.0F, 70.0F, 2);

			// 消費
			g.setColor(DialogForm.colorBrown);
			g.drawStringAligned("消費", 146.0F, 70.0F, 2);

			this.gameState.drawDigits(g, 19,
					this.town.stats[2], 120, 71, 0, 2);
		} else {
		int consumed = this.town.stats[2];

		// Here the multiplication runs first, unlike the material width in mode 41, so 17 becomes
		// 22 rather than 16.
		int numberWidth = font.stringWidth("" + consumed)*8/6;

		applyFontSize(g, 11);

		// 素材ラベル
		int totalWidth = font.stringWidth("素材")+5+ font.stringWidth("消費")+5+numberWidth;
		g.setColor(DialogForm.colorBrown);
		g.drawStringAligned("素材", 120-totalWidth/2, 69.0F, 1);
		// 消費
		g.setColor(DialogForm.colorBrown);
		g.drawStringAligned("消費", 120-totalWidth/2+font.stringWidth("素材")+5, 69.0F, 1);
		
		this.gameState.drawDigits(g, 19,
				consumed, totalWidth/2+120, 70, 0, 4);
		restoreFont(g);
		}

			////

			Town.drawPot(g, 21, 88, this.town.stats[11], this.frame, 0);

			g.drawImage(this.gameState.sprites.images[38], 23.0F, 158.0F);

			this.gameState.drawDigits(g, 12, this.town.stats[11], 50, 158, 0, 4);

			// ---- //

			this.gameState.drawPanel(g, 117, 77, 215, 159);

			Town.drawBrewing(g, this.frame);

			g.setColor(DialogForm.colorBrown);
			g.drawStringAligned("ぐつぐつ煮込んでます", 120.0F, 199.0F, 2);

			SpriteDrawer.addScreenArea(Style.of(2));
		}else {

			// Every mode not handled above is drawn by drawPage2.
			drawPage2(g);
		}
	}

    // Draws the dialog of the current mode: recipes, town rank-up and events.
    private void drawPage2(Graphics canvas) {
        Font font = canvas.getFont();
        // Mode 46 announces a newly craftable recipe, and mode 47 asks to craft it.
        if (this.mode == 46 || this.mode == 47) {
            this.gameState.drawWindow(canvas, 220, 135, "レシピ作成");
            this.gameState.drawPanel(canvas, 17, 73, 219, 169);
            Relic recipe = this.relic;
            canvas.setColor(colorBrown);
            int kind = recipe.category;
            int slot = recipe.index;
            int iconKind = 0;
            int iconId = 0;
            String name = "";
            if (kind == 0) {
                Item item = this.gameState.items[slot];
                iconKind = 1;
                iconId = item.iconId;
                name = item.name;
            } else if (kind == 1) {
                Character weapon = this.gameState.characters[slot];
                iconKind = 10;
                iconId = weapon.iconId;
                name = weapon.name;
            } else if (kind == 2) {
                Accessory2 armor = this.gameState.accessories2[slot];
                iconKind = 11;
                iconId = armor.iconId;
                name = armor.name;
            } else if (kind == 3) {
                Accessory accessory = this.gameState.accessories[slot];
                iconKind = 12;
                iconId = accessory.iconId;
                name = accessory.name;
            } else if (kind == 4) {
                Board board = this.gameState.boards[slot];
                iconKind = 9;
                iconId = board.iconId;
                name = board.name;
            }
            boolean canCraft = true;
            if (this.mode == 47) {
                // Affordability only matters when asking to craft. Mode 46 just announces the
                // recipe, so it keeps canCraft true.
                canCraft = this.town.canUse(recipe);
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
            } else if (this.mode == 47 && this.town.canUse(recipe)) {
                canvas.drawString("を", (totalWidth / 2) + 120 + (-12), 93.0f);
            }
            canvas.setColor(colorBrown);
            if (this.mode == 46) {
                canvas.drawStringAligned("作成可能になりました!", 120.0f, 113.0f, 2);
            } else if (this.mode == 47) {
                if (canCraft) {
                    canvas.drawStringAligned("作成しますか", 120.0f, 113.0f, 2);
                } else {
                    canvas.drawStringAligned("魔法ﾎﾟｲﾝﾄがたりません", 120.0f, 113.0f, 2);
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
                    if (recipe.materials[i] > 0) {
                        // The four recipe materials are held in town material slots 3 to 6.
                        // Style 15 means the stock covers the cost, style 19 means it falls short,
                        // and zero costs are not drawn.
                        if (this.town.stats[i + 3] >= recipe.materials[i]) {
                            this.gameState.drawDigits(canvas, 15, recipe.materials[i], x + 60, y - 1, 0, 4);
                        } else {
                            this.gameState.drawDigits(canvas, 19, recipe.materials[i], x + 60, y - 1, 0, 4);
                        }
                    }
                } else if (this.mode == 47 && recipe.materials[i] > 0) {
                    if (this.town.stats[i + 3] >= recipe.materials[i]) {
                        this.gameState.drawDigits(canvas, 15, recipe.materials[i], x + 60, y - 1, 0, 4);
                    } else {
                        this.gameState.drawDigits(canvas, 19, recipe.materials[i], x + 60, y - 1, 0, 4);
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
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString(this.gameState.stats.strings[0], 30.0f, 69.0f);
            GameState.drawRankBadge(canvas, this.town.townLevel);
            // The title block is the badge, the next rank number at +13, and the text ending at
            // the block's right edge, centred on x 120.
            int titleWidth = font.stringWidth("のランクアップ条件") + 24 + 3;
            GameState.drawSprite(canvas, 120 - (titleWidth / 2), 95, this.gameState.sprites.sheets[33], this.gameState.sprites.images[13], 0);
            // Shows the rank being applied for, one above the current rank.
            this.gameState.drawDigits(canvas, 11, this.town.townLevel + 1, (120 - (titleWidth / 2)) + 13, 95, 0, 1);
            canvas.setColor(colorBrown);
            canvas.drawStringAligned("のランクアップ条件", (titleWidth / 2) + 120, 95.0f, 4);
            // Conditions for the next rank are looked up by the current rank, so the rank must
            // stay below the length of rankConditions.
            Condition condition = this.gameState.rankConditions[this.town.townLevel];
            for (int row = 0; row < condition.types.length; row++) {
                int rowY = 116 + (row * 19);
                // cursor is 1-based for condition rows, because 0 selects the button below them.
                if (row + 1 == this.cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(22.0f, rowY - 2, 192.0f, 16.0f);
                }
                if (this.mode == 48) {
                    // Hit areas exist only in mode 48. The tag is the 1-based row ORed with
                    // 0x20000.
                    SpriteDrawer.addArea(canvas, 11, 2, rowY - 2, 232, 16, (row + 1) | 0x20000);
                }
                // Condition.currentValues and Condition.cleared are read by row in step with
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
                String caption = Strings.format(Text.format(Condition.labels[type][0]), label);
                String valueText = GameState.formatNumber(amount) + Condition.labels[type][1];
                // Type 0 is an amount in Ｇ, drawn with drawPrice instead of the plain number
                // styles.
                if (type == 0) {
                    valueText = formatGold("Ｇ", amount);
                } else if (type == 3) {
                    valueText = "";
                }
                canvas.setColor(colorBlue);
                applyFontSize(canvas, 11);
                canvas.drawStringAligned(caption, 26.0f, rowY, 1);
                restoreFont(canvas);
                if (type == 2) {
                    if (Text.isJapanese()) {
                        drawIcon(canvas, 64, rowY - 2, 9, 5);
                    } else {
                        drawIcon(canvas, 67, rowY - 2, 9, 5);
                    }
                }
                if (row + 1 == this.cursor) {
                    this.gameState.sprites.sheets[21].draw(canvas, 20.0f, rowY + 8, this.gameState.sprites.images);
                }
                if (type == 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned(valueText, 196.0f, rowY, 4);
                } else if (type == 0) {
                    this.gameState.drawPrice(canvas, 133, rowY + 1, base, Condition.numberStyles[type][0]);
                    this.gameState.drawPrice(canvas, 197, rowY + 1, amount, Condition.numberStyles[type][1]);
                } else if (type == 5) {
                    this.gameState.drawDigits(canvas, Condition.numberStyles[type][0], base, 132, rowY + 1, 0, 4);
                    this.gameState.drawDigits(canvas, Condition.numberStyles[type][1], amount, 196, rowY + 1, 0, 4);
                } else {
                    this.gameState.drawCount(canvas, Condition.numberStyles[type][0], base, 132, rowY + 1);
                    this.gameState.drawCount(canvas, Condition.numberStyles[type][1], amount, 196, rowY + 1);
                }
                if (type != 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("/", 136.0f, rowY);
                }
                if (Condition.cleared[row]) {
                    canvas.setColor(colorBlue);
                    canvas.drawStringAligned("○", 208.0f, rowY, 2);
                } else {
                    canvas.setColor(colorRed);
                    canvas.drawStringAligned("×", 208.0f, rowY, 2);
                }
            }
            boolean canRankUp = true;
            // A nonzero Town.testMode bypasses the check. Otherwise every entry of
            // Condition.cleared must be true, and an empty array also allows rank-up.
            if (Town.testMode == 0) {
                int index = 0;
                while (true) {
                    if (index >= Condition.cleared.length) {
                        break;
                    } else if (Condition.cleared[index]) {
                        index++;
                    } else {
                        canRankUp = false;
                        break;
                    }
                }
            }
            boolean selected = this.cursor == 0;
            // Mode 48 offers rank-up or application depending on the check. Mode 49 only shows an
            // acknowledgement.
            if (canRankUp) {
                if (this.mode == 48) {
                    drawIconLabel(canvas, "ランクアップする!", 120, 197, selected, selected, 0, Style.get().expand(0, 0, -20, 0));
                } else if (this.mode == 49) {
                    drawCenteredTitle(canvas, "了解", 197, selected, selected);
                }
            } else if (this.mode == 48) {
                drawIconLabel(canvas, "申請する", 120, 197, selected, selected, 0, Style.get().expand(0, 0, -10, 0));
            } else if (this.mode == 49) {
                drawCenteredTitle(canvas, "了解", 197, selected, selected);
            }
        } else if (this.mode == 50) {
            this.town.drawScreen(canvas, this.frame, this.tick, this.mode2, this.itemList);
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if (this.mode == 51) {
            this.gameState.drawWindow(canvas, 220, 168, "イベント開催");
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            // Seasons 0 to 3 map to spring through winter. Any other value leaves the name empty.
            int season = this.gameState.getSeason();
            GameState.drawSprite(canvas, 45, 65, this.gameState.sprites.sheets[24], this.gameState.sprites.images[95], season);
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
            if (Text.isJapanese()) {
                canvas.drawString("あと", 79.0f, 69.0f);
                this.gameState.drawDigits(canvas, 16, this.town.eventsLeft, 105, 68, 0, 1);
                canvas.drawString("回", 118.0f, 69.0f);
                canvas.drawString("価格", 162.0f, 69.0f);
                GameState.drawSprite(canvas, 190, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
            } else {
                canvas.drawString("あと", 114.0f, 69.0f);
                this.gameState.drawDigits(canvas, 16, this.town.eventsLeft, 100, 68, 0, 1);
                canvas.drawString("価格", 158.0f, 69.0f);
                GameState.drawSprite(canvas, 190, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
            }
            // At most 5 rows are drawn, starting at scrollTop, 19 px apart from y 97.
            for (int index = this.scrollTop; index < this.itemList.size(); index++) {
                int rowIndex = index - this.scrollTop;
                if (rowIndex >= 5) {
                    break;
                }
                Event event = (Event) this.itemList.elementAt(index);
                int rowY = 97 + (rowIndex * 19);
                if (index == this.cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0f, rowY - 2, 191.0f, 16.0f);
                }
                // The tag carries the absolute list index, not the visible row, so it still
                // identifies the event after scrolling.
                SpriteDrawer.addArea(canvas, 11, 3, rowY - 2, 231, 16, 0x20000 | index);
                if (event.isNew) {
                    canvas.drawImage(this.gameState.sprites.images[147], 10.0f, rowY + 2);
                }
                drawIcon(canvas, 30, rowY - 2, 15, event.iconId);
                canvas.setColor(colorBrown);
                if (index == this.cursor) {
                    this.gameState.sprites.sheets[21].draw(canvas, 21.0f, rowY + 8, this.gameState.sprites.images);
                }
                canvas.setColor(colorBrown);
                canvas.drawString(event.name, 50.0f, rowY);
                // Price style 20 when affordable, 19 otherwise.
                if (this.town.canPay(event.cost)) {
                    this.gameState.drawDigits(canvas, 20, event.cost, 210, rowY, 0, 4);
                } else {
                    this.gameState.drawDigits(canvas, 19, event.cost, 210, rowY, 0, 4);
                }
            }
            GameState.drawScrollBar(canvas, 221, 85, 111, this.itemList.size() - 1, 5);
            // Reads the event under cursor with no bounds check, so itemList must be non-empty and
            // cursor a valid index.
            Event current = (Event) this.itemList.elementAt(this.cursor);
            if (current.type == 0 || current.type == 1 || current.type == 2) {
                canvas.setColor(colorBrown);
                applyFontSize(canvas, 11);
                if (current.type == 0) {
                    canvas.drawRichString("冒険者の<co=0065FF>満足</co>が上昇します", 120.0f, 199.0f, 2);
                } else if (current.type == 2) {
                    canvas.drawRichString("街の<co=0065FF>人気</co>が上昇します", 120.0f, 199.0f, 2);
                } else if (current.type == 1) {
                    int widthA = font.stringWidth("冒険者の");
                    // Width is the prefix, 2 px, the 16 px stat icon, 2 px, the stat name, 2 px,
                    // and the suffix. The suffix is anchored at the right edge of that centred
                    // span.
                    int totalWidth = widthA + 2 + 16 + 2 + font.stringWidth(Adventurer.skillNames[current.statIndex]) + 2 + font.stringWidth("が上昇します");
                    canvas.drawString("冒険者の", 120 - (totalWidth / 2), 199.0f);
                    drawIcon(canvas, (120 - (totalWidth / 2)) + widthA + 2, 197, 7, current.statIndex);
                    canvas.drawRichString(format("<co=0065FF><0></co>", Adventurer.skillNames[current.statIndex]), (120 - (totalWidth / 2)) + widthA + 2 + 16 + 2, 199.0f, 1);
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("が上昇します", (totalWidth / 2) + 120, 199.0f, 4);
                }
                restoreFont(canvas);
            } else {
                canvas.setColor(colorBrown);
                canvas.drawStringAligned(current.description, 120.0f, 199.0f, 2);
            }
            this.town.drawStatus(canvas, this.columnIndex, this.cursorY2);
            // buttonMode picks which pair of touch areas is registered for this screen.
            if (this.buttonMode == 0) {
                Style topStyle = Style.of(2);
                Style bottomStyle = Style.of(2);
                SpriteDrawer.addArea(canvas, 2, 90, 48, 70, 30, 786632, topStyle);
                SpriteDrawer.addArea(canvas, 2, 90, 223, 70, 30, 786632, bottomStyle);
            } else {
                Style topStyle = Style.of(2);
                Style bottomStyle = Style.of(2);
                SpriteDrawer.addSpriteArea(canvas, 23, 120, 85, this.gameState.sprites.sheets[3], 0, 17, topStyle.expand(40, 40, 45, 0));
                SpriteDrawer.addSpriteArea(canvas, 23, 120, 200, this.gameState.sprites.sheets[3], 1, 19, bottomStyle.expand(40, 40, -15, 60));
            }
        } else if (this.mode == 52) {
            Event target = this.townEvent;
            this.gameState.drawWindow(canvas, 222, 170, target.name);
            this.gameState.drawPanel(canvas, 15, 139, 224, 202);
            canvas.drawImage(this.gameState.sprites.images[135], 78.0f, 66.0f);
            drawIcon(canvas, 98, 79, 13, target.iconId);
            GameState.drawSprite(canvas, 48, 140, this.gameState.sprites.sheets[80], this.gameState.sprites.images[93], 0);
            drawSprite(canvas, 48, 140, 5, 0, 0, 0);
            GameState.drawSprite(canvas, 192, 140, this.gameState.sprites.sheets[80], this.gameState.sprites.images[93], 0);
            drawSprite(canvas, 192, 140, 6, 0, 0, 0);
            drawCenteredTitle(canvas, target.message, 162, false, false);
            boolean leftHighlight = true;
            boolean leftCursor = true;
            // cursor 1 highlights the right button; any other value highlights the left.
            if (this.cursor == 1) {
                leftHighlight = false;
                leftCursor = false;
            }
            // Only the wording changes with flag 8, from hold to execute. Button indices stay 0
            // and 1.
            if (!Bits.has(target.flags, 8)) {
                drawIndexedLabel(canvas, "開催する", 80, 186, leftHighlight, leftCursor, 0);
                drawIndexedLabel(canvas, "開催しない", 160, 186, !leftHighlight, !leftCursor, 1);
            } else {
                drawIndexedLabel(canvas, "実行する", 80, 186, leftHighlight, leftCursor, 0);
                drawIndexedLabel(canvas, "実行しない", 160, 186, !leftHighlight, !leftCursor, 1);
            }
        } else if (this.mode == 53) {
            Event event = this.townEvent;
            this.gameState.drawWindow(canvas, 222, 170, event.name);
            this.gameState.drawPanel(canvas, 15, 139, 224, 202);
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
                int barWidth = Rng.scale(this.frame, 0, executeSteps[0], 0, 96, true);
                canvas.setColor(Graphics.rgb(76, 233, 68));
                canvas.fillRect(72.0f, 167.0f, barWidth, 10.0f);
                canvas.setColor(colorBrown);
                canvas.drawStringAligned(format("<0>を実行中", event.name), 120.0f, 190.0f, 2);
            } else {
                // The clip height grows from 0 to 48 px between frames 70 and 110, so the result
                // text is revealed top-down from y 158, covering both lines at 164 and 188.
                canvas.pushClip(0.0f, 158.0f, 240.0f, Rng.scale(this.frame, executeSteps[1], executeSteps[2], 0, 48, true));
                if (event.type == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("冒険者達の満足が", 120.0f, 164.0f, 2);
                    canvas.drawStringAligned("上昇しました！", 120.0f, 188.0f, 2);
                } else if (event.type == 1) {
                    if (Text.isJapanese()) {
                        canvas.setColor(colorBrown);
                        int totalWidth = font.stringWidth("冒険者たちの") + 2 + 16 + 2 + font.stringWidth(Adventurer.skillNames[event.statIndex]) + 2 + 12;
                        canvas.drawStringAligned("冒険者たちの", 120 - (totalWidth / 2), 164.0f, 1);
                        drawIcon(canvas, (120 - (totalWidth / 2)) + font.stringWidth("冒険者たちの") + 2, 162, 7, event.statIndex);
                        canvas.drawString(Adventurer.skillNames[event.statIndex], (120 - (totalWidth / 2)) + font.stringWidth("冒険者たちの") + 2 + 16 + 2, 164.0f);
                        canvas.drawString("が", (totalWidth / 2) + 120 - 12, 164.0f);
                        canvas.drawStringAligned("上昇しました", 120.0f, 188.0f, 2);
                    } else {
                        canvas.setColor(colorBrown);
                        int totalWidth = font.stringWidth("冒険者たちの") + 2 + 16 + 2 + font.stringWidth(Adventurer.skillNames[event.statIndex]) + 2 + font.stringWidth("が") + (-2);
                        canvas.drawStringAligned("冒険者たちの", 120 - (totalWidth / 2), 164.0f, 1);
                        drawIcon(canvas, (120 - (totalWidth / 2)) + font.stringWidth("冒険者たちの") + 2, 162, 7, event.statIndex);
                        canvas.drawString(Adventurer.skillNames[event.statIndex], (120 - (totalWidth / 2)) + font.stringWidth("冒険者たちの") + 2 + 16 + 2, 164.0f);
                        canvas.drawString("が", (totalWidth / 2) + 120 - 12, 164.0f);
                        canvas.drawStringAligned("上昇しました", 120.0f, 188.0f, 2);
                    }
                } else if (event.type == 2) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("街の人気が", 120.0f, 164.0f, 2);
                    // Converts the font width of the number to the drawn digit width at 10 px per
                    // 6 px, dividing first. A font width of 12 gives 20, and so does 13. The sum
                    // is then centred together with the text.
                    int totalWidth = (font.stringWidth("" + event.amount) / 6 * 10) + 2 + font.stringWidth("上昇しました!");
                    this.gameState.drawDigits(canvas, 16, event.amount, 120 - (totalWidth / 2), 188, 0, 1);
                    canvas.drawStringAligned("上昇しました!", (120 - (totalWidth / 2)) + ((font.stringWidth("" + event.amount) / 6) * 10) + 2, 188.0f, 1);
                } else if (event.type == 3) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("街の拡張が完了しました!", 120.0f, 176.0f, 2);
                } else if (event.type != 4) {
                    if (event.type == 5) {
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("ﾏｼﾞｯｸﾎﾟｯﾄの拡張が", 120.0f, 164.0f, 2);
                        canvas.drawStringAligned("完了しました!", 120.0f, 188.0f, 2);
                    } else if (event.type == 6) {
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("ﾏｼﾞｯｸﾎﾟｯﾄの導入が", 120.0f, 164.0f, 2);
                        canvas.drawStringAligned("完了しました!", 120.0f, 188.0f, 2);
                    }
                }
                canvas.popClip();
                if (this.frame >= executeSteps[executeSteps.length - 1]) {
                    drawBlinkIcon(canvas);
                }
            }
            canvas.drawImage(this.gameState.sprites.images[135], 78.0f, 66.0f);
            drawIcon(canvas, 98, 79, 13, event.iconId);
            int highlight = 0;
            int iconFrame = 0;
            int offsetY = 0;
            // both figures hop for 20 of every 30 frames once the result is shown
            if (this.frame >= executeSteps[1]) {
                int phase = (this.frame - executeSteps[1]) % 30;
                if (phase < 20) {
                    offsetY = (int) Rng.jumpHeight(6.0f, 20, phase);
                    highlight = 1;
                    iconFrame = 1;
                }
            }
            GameState.drawSprite(canvas, 48, 140, this.gameState.sprites.sheets[80], this.gameState.sprites.images[93], iconFrame);
            // The bounce offset is subtracted from y, so a positive value lifts the figure.
            drawSprite(canvas, 48, 140 - offsetY, 5, highlight, 0, 0);
            GameState.drawSprite(canvas, 192, 140, this.gameState.sprites.sheets[80], this.gameState.sprites.images[93], iconFrame);
            drawSprite(canvas, 192, 140 - offsetY, 6, highlight, 0, 0);
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if (this.mode == 54) {
            this.gameState.drawWindow(canvas, 220, 168, "イベント開催終わり");
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            Event event = this.townEvent;
            // mode2 0 adds the header row and member names. Other values show only faces and
            // numbers.
            if (this.mode2 == 0) {
                if (Text.isJapanese()) {
                    canvas.setColor(colorBrown);
                    canvas.drawString("名前", 30.0f, 69.0f);
                    canvas.setColor(colorBrown);
                    canvas.drawString("上昇", 139.0f, 69.0f);
                    if (event.type == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("満足", 186.0f, 69.0f);
                    } else if (event.type == 1) {
                        drawIcon(canvas, 172, 67, 7, event.statIndex);
                        canvas.drawString(Adventurer.skillNames[event.statIndex], 190.0f, 69.0f);
                    }
                } else {
                    applyFontSize(canvas, 10);
                    canvas.setColor(colorBrown);
                    canvas.drawString("名前", 30.0f, 70.0f);
                    canvas.setColor(colorBrown);
                    canvas.drawString("上昇", 129.0f, 70.0f);
                    if (event.type == 0) {
                        canvas.setColor(colorBrown);
                        canvas.drawString("満足", 194.0f, 70.0f);
                    } else if (event.type == 1) {
                        drawIcon(canvas, 182, 67, 7, event.statIndex);
                        canvas.drawString(Adventurer.skillNames[event.statIndex], 200.0f, 70.0f);
                    }
                    restoreFont(canvas);
                }
            }
            // Same 5-row window as the event list, with absolute indices in the hit tags.
            for (int index = this.scrollTop; index < this.itemList.size(); index++) {
                int rowIndex = index - this.scrollTop;
                if (rowIndex >= 5) {
                    break;
                }
                Adventurer member = (Adventurer) this.itemList.elementAt(index);
                Job job = member.getJob();
                int rowY = 97 + (rowIndex * 19);
                if (index == this.cursor) {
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
                Town.prepareCharacter(0, job.getSpriteId(member), 0, 1, 0);
                Town.drawCharacter(canvas, 37, rowY + 20 + 1);
                canvas.popClip();
                if (index == this.cursor) {
                    this.gameState.sprites.sheets[21].draw(canvas, 21.0f, rowY + 8, this.gameState.sprites.images);
                }
                if (this.mode2 == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawString(member.getName(), 48.0f, rowY);
                }
                if (event.type == 0) {
                    // The gain shown is the current value minus startValue, so startValue must be
                    // recorded before the event is applied.
                    this.gameState.drawBonusValue(canvas, 161, rowY + 1, member.satisfaction - member.startValue, 12);
                    this.gameState.drawDigits(canvas, 12, member.satisfaction, 208, rowY + 1, 0, 4);
                } else if (event.type == 1) {
                    this.gameState.drawBonusValue(canvas, 161, rowY + 1, member.skills[event.statIndex] - member.startValue, 12);
                    this.gameState.drawDigits(canvas, 12, member.skills[event.statIndex], 208, rowY + 1, 0, 4);
                }
            }
            GameState.drawScrollBar(canvas, 221, 85, 111, this.itemList.size() - 1, 5);
            canvas.setColor(colorBrown);
            canvas.drawStringAligned("おつかれさまでした", 120.0f, 200.0f, 2);
            // subMode and changedValue are indices into gameState.adventurers, not into
            // itemList.
            Adventurer left = this.gameState.adventurers[this.subMode];
            Adventurer right = this.gameState.adventurers[this.changedValue];
            canvas.pushClip(34.0f, 197.0f, 15.0f, 15.0f);
            Town.prepareCharacter(0, left.getJob().getSpriteId(left), 0, 1, 0);
            Town.drawCharacter(canvas, 42, 220);
            canvas.popClip();
            canvas.pushClip(188.0f, 197.0f, 15.0f, 15.0f);
            Town.prepareCharacter(0, right.getJob().getSpriteId(right), 0, 2, 0);
            Town.drawCharacter(canvas, 196, 220);
            canvas.popClip();
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if (this.mode == 59) {
            this.gameState.drawWindow(canvas, 222, 170, "イベント");
            this.gameState.drawPanel(canvas, 15, 139, 224, 202);
            canvas.drawImage(this.gameState.icons.images[9], 30.0f, 67.0f);
            canvas.pushClip(30.0f, 67.0f, 180.0f, 80.0f);
            for (int index = 0; index < this.itemList.size(); index++) {
                // Each member slides from x 220 to 120 over frames 0 to 60, spaced 16 px apart.
                // The clip hides them outside the picture.
                int iconX = (index * 16) + Rng.scale(this.frame, 0, confirmSteps[0], 220, 120, true);
                Adventurer member = (Adventurer) this.itemList.elementAt(index);
                Job job = this.gameState.jobs[member.jobIndex];
                // Walk pose cycles through 0 to 3, changing every 4 frames.
                int pose = (this.frame % 16) / 4;
                Town.prepareCharacter(0, job.getSpriteId(member), pose, 2, this.frame);
                Town.drawCharacter(canvas, iconX, 144, member.getCharacter().spriteId, pose);
            }
            canvas.popClip();
            if (this.frame >= confirmSteps[0]) {
                this.gameState.drawBalloon(canvas, "よろしく", 120, 104);
            }
            // The first member names the job and visitor, so itemList must hold at least one
            // Adventurer.
            Adventurer first = (Adventurer) this.itemList.elementAt(0);
            // The three text lines are revealed from frame 5 to frame 40 as the clip grows to 48
            // px.
            canvas.pushClip(0.0f, 158.0f, 240.0f, Rng.scale(this.frame, 5, 40, 0, 48, true));
            canvas.setColor(colorBrown);
            canvas.drawStringAligned(format("<0>の", first.getJob().name), 120.0f, 158.0f, 2);
            canvas.drawStringAligned(format("<0>さんが", first.getName()), 120.0f, 176.0f, 2);
            canvas.drawStringAligned("訪れるようになりました!", 120.0f, 194.0f, 2);
            canvas.popClip();
            if (this.frame >= confirmSteps[confirmSteps.length - 1]) {
                drawBlinkIcon(canvas);
            }
            SpriteDrawer.addScreenArea(Style.of(2));
        } else {
            drawJob(canvas);
        }
    }

	//冒険者情報・職業一覧・転職画面の描画
	private void drawJob(Graphics canvas) {
		Font font = canvas.getFont();

		if (mode == 60) {  //冒険者情報
			this.gameState.drawWindow(canvas, 220, 175, "冒険者情報");
			this.gameState.drawPanel(canvas, 17, 52, 219, 190);  //枠

			Adventurer adventurer = this.adventurer;
			Job job = this.gameState.jobs[adventurer.jobIndex];
			model.Character weapon = adventurer.getCharacter();
			Accessory2[] armors = adventurer.getAccessories();
			Accessory accessory = adventurer.getAccessory();
			Party unit = Town.findUnit(adventurer);

			canvas.setColor(colorBrown);
			canvas.drawStringAligned(adventurer.getName(), 124, 71, 1);

			//職業名
			canvas.setColor(Graphics.rgb(215, 249, 214));
			canvas.fillRect(119, 84, 91, 25);

			//職業レベル
			canvas.setColor(Graphics.rgb(172, 235, 169));
			canvas.fillRect(119, 109, 91, 13);

			canvas.setColor(colorBrown);
			if (Text.isJapanese()) {
				canvas.drawString(job.name, 123, 87);
			} else {
				int nameDy = 1;
				int fontSize = 9;
				// Long job names get a smaller font and drop one extra pixel (nameDy 2) so they
				// stay inside the 91 px name box.
				if (font.stringWidth(job.name) >= 53) {
					fontSize = 8;
					nameDy = 2;
					if (font.stringWidth(job.name) >= 53) {
						fontSize = 7;
					}
				}
				applyFontSize(canvas, fontSize);
				canvas.drawString(job.name, 123, 87 + nameDy);
				restoreFont(canvas);
			}

			//Lv
			int level = adventurer.getLevel();
			if (Text.isJapanese()) {
				canvas.drawImage(this.gameState.sprites.images[38], 172, 88); //Lv
				// Level 10 is the cap, so the MAX image replaces the number.
				if (level == 10)
					canvas.drawImage(this.gameState.sprites.images[129], 191, 90); //MAX
				else
					this.gameState.drawDigits(canvas, 12, adventurer.getLevel(), 206, 88, 0, 4);
			} else {
				canvas.drawImage(this.gameState.sprites.images[38], 177, 88); //Lv
				if (level == 10)
					canvas.drawImage(this.gameState.sprites.images[129], 195, 90); //MAX
				else
					this.gameState.drawDigits(canvas, 12, adventurer.getLevel(), 208, 88, 0, 4);
			}

			//経験値ゲージ
			canvas.drawRegion(this.gameState.sprites.images[87], 123, 102, 1, 0, 81, 5);

			int max = Adventurer.calcMax(adventurer.getLevel(), adventurer.getJob());
			int barWidth = Rng.scale(adventurer.exp, 0, max, 0, 79, true);
			// At the level cap the bar is forced full, whatever exp holds. The fill starts at x
			// 124, so 79 px ends at 202, just inside the 81 px frame drawn from 123.
			int gaugeWidth = level == 10 ? 79 : barWidth;
			canvas.drawRegion(this.gameState.sprites.images[87], 124, 103, 2, 5, gaugeWidth, 3);

			GameState.drawSprite(canvas, 130, 112, this.gameState.sprites.sheets[60], this.gameState.sprites.images[50], 0);

			if (Text.isJapanese()) {
				canvas.drawImage(this.gameState.sprites.images[88], 148, 112);
			} else {
				canvas.drawImage(this.gameState.sprites.images[88], 149, 113);
			}

			// The exp still needed (max - exp) is shown only below the cap.
			if (level != 10)
				this.gameState.drawDigits(canvas, 15, max - adventurer.exp, 201, 110, 0, 4);

			//顔グラの枠
			canvas.drawRegion(this.gameState.sprites.images[39], 25, 69, 0, 5, 90, 57);
			canvas.setColor(Graphics.rgb(148, 148, 148));
			canvas.drawRect(25, 69, 89, 56);

			if (adventurer.attributes[2] == 1)
				canvas.drawImage(this.gameState.sprites.images[94], 27, 82);

			this.gameState.drawCount(canvas, 83, 70, adventurer.level);

			// Kind 7 is the down state. It is only checked when a battle unit exists for this
			// adventurer.
			if (unit != null && unit.state == 7) {  //ダウン中
				Town.prepareCharacter(7, job.getSpriteId(adventurer), 0, 1, 0);
				Town.drawCharacter(canvas, 75, 121);
				this.gameState.drawBalloon(canvas, "ﾀﾞｳﾝ中", 75, 79);
			} else {
				Town.drawUnit(canvas, unit, adventurer, frame);
			}

			if (mode2 == 0) {  //状態
				canvas.setColor(Graphics.rgb(193, 238, 247));
				canvas.fillRect(25, 153, 89, 36);
				canvas.setColor(colorBrown);
				canvas.drawString("満足", 30, 157);
				if (Text.isJapanese()) {
					GameState.drawSprite(canvas, 68, 169, this.gameState.sprites.sheets[84], this.gameState.sprites.images[115], 0);
				} else {
					GameState.drawSprite(canvas, 60, 169, this.gameState.sprites.sheets[84], this.gameState.sprites.images[115], 0);
				}
				this.gameState.drawDigits(canvas, 12, adventurer.satisfaction, 108, 158, 0, 4);
				canvas.setColor(colorBrown);
				canvas.drawString("がんばり", 30, 175);
				this.gameState.drawDigits(canvas, 12, adventurer.effort, 108, 176, 0, 4);

				//装備アイコン
				for (int i = 0; i < 4; i++) {
					int iconX = i * 18 + 32;
					if (i == 0) {
						drawIcon(canvas, iconX, 129, 2, weapon.iconId);
					} else if (i != 1 && i != 2) {
						if (accessory == null) {
							drawIcon(canvas, iconX, 129, 5, 7);
						} else {
							drawIcon(canvas, iconX, 129, 4, accessory.iconId);
						}
					} else {
						// armors must hold at least two entries.
						Accessory2 armor = armors[i - 1];
						if (armor == null) {
							drawIcon(canvas, iconX, 129, 5, 7);
						} else {
							drawIcon(canvas, iconX, 129, 3, armor.iconId);
						}
					}
				}

				for (int i = 0; i < Adventurer.statNames.length; i++) {
					int rowY = i * 18 + 125;
					canvas.setColor(Graphics.rgb(173, 209, 221));
					canvas.drawRect(119, rowY - 2, 47, 18);
					canvas.drawRect(166, rowY - 2, 40, 18);
					drawIcon(canvas, 128, rowY, 8, i);
					this.gameState.drawDigits(canvas, 15, adventurer.stats[i], 203, rowY + 3, 0, 4);
				}
			} else if (mode2 == 1) {  //スキル
				for (int i = 0; i < Adventurer.skillNames.length; i++) {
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
					canvas.drawString(Adventurer.skillNames[i], cellX + 18, cellY + 2);
					this.gameState.drawDigits(canvas, 15, adventurer.skills[i], cellX + 83, cellY + 3, 0, 4);
				}
			} else if (mode2 == 2) {  //装備
				for (int i = 0; i < 4; i++) {
					int rowY = i * 17 + 128;
					canvas.setColor(Graphics.rgb(208, 242, 249));
					canvas.fillRect(25, rowY, 185, 18);
					canvas.setColor(Graphics.rgb(149, 206, 217));
					canvas.drawRect(25, rowY, 184, 17);
					SpriteDrawer.addArea(canvas, 10, 5, rowY, 225, 18, 0x20000 | i);
					canvas.setColor(colorBlue);
					if (Text.isJapanese()) {
						canvas.drawString(Adventurer.equipLabels[i], 37, rowY + 3);
					} else {
						applyFontSize(canvas, 10);
						canvas.drawString(Adventurer.equipLabels[i], 29, rowY + 4);
						restoreFont(canvas);
					}
					if (i == 0) {
						drawIcon(canvas, 79, rowY, 2, weapon.iconId);
						canvas.setColor(colorBrown);
						canvas.drawString(weapon.name, 112, rowY + 3);
					} else if (i != 1 && i != 2) {
						if (accessory == null) {
							drawIcon(canvas, 79, rowY, 5, 7);
							canvas.setColor(colorBrown);
							canvas.drawString("装備なし", 112, rowY + 3);
						} else {
							drawIcon(canvas, 79, rowY, 4, accessory.iconId);
							canvas.setColor(colorBrown);
							canvas.drawString(accessory.name, 112, rowY + 3);
						}
					} else {
						Accessory2 armor = armors[i - 1];
						if (armor == null) {
							drawIcon(canvas, 79, rowY, 5, 7);
							canvas.setColor(colorBrown);
							canvas.drawString("装備なし", 112, rowY + 3);
						} else {
							drawIcon(canvas, 79, rowY, 3, armor.iconId);
							canvas.setColor(colorBrown);
							canvas.drawString(armor.name, 112, rowY + 3);
						}
					}
				}
			} else if (mode2 == 3) {  //魔法
				canvas.setColor(colorBrown);
				canvas.drawStringAligned("習得魔法", 120, 134, 2);
				for (int i = 0; i < Adventurer.spellNames.length; i++) {
					// Grid of 2 rows per column. Example: i = 3 gives x = 121 and y = 172. Spells
					// not yet learned leave their cell empty.
					int cellX = i / 2 * 92 + 29;
					int cellY = i % 2 * 19 + 153;
					canvas.setColor(Graphics.rgb(208, 242, 249));
					canvas.fillRect(cellX - 4, cellY - 2, 93, 20);
					canvas.setColor(Graphics.rgb(149, 206, 217));
					canvas.drawRect(cellX - 4, cellY - 2, 92, 19);
					if (adventurer.itemFlags[i]) {
						drawIcon(canvas, cellX, cellY, 14, i == 3 ? 4 : i);
						canvas.setColor(colorBlue);
						if (Text.isJapanese()) {
							canvas.drawString(Adventurer.spellNames[i], cellX + 18, cellY + 2);
						} else {
							applyFontSize(canvas, 9);
							canvas.drawString(Adventurer.spellNames[i], cellX + 18, cellY + 3);
							restoreFont(canvas);
						}
					}
				}
			}

			//下部の表示
			if (mode2 != 0 && mode2 != 1 && mode2 != 3) {
				if (mode2 == 2) {
					int cursorX = Text.isAltLayout() ? 21 : 24;
					// Follows the 17 px row spacing of the equip rows, drawn 10 px below each
					// row's top.
					int cursorY = this.cursor * 17 + 138;
					this.gameState.sprites.sheets[21].draw(canvas, cursorX, cursorY, this.gameState.sprites.images);
					int bonus1 = 0;
					int bonus2;
					// For the weapon slot the bonuses come from stats[1] and [3]. For the other
					// slots they come from stats[0] and [2].
					if (this.cursor == 0) {
						drawIcon(canvas, 31, 202, 8, 1);
						drawIcon(canvas, 132, 202, 8, 3);
						model.Character current = adventurer.getCharacter();
						bonus1 = current.stats[1];
						bonus2 = current.stats[3];
					} else if (this.cursor != 1 && this.cursor != 2) {
						if (this.cursor == 3) {
							Accessory equipped = adventurer.getAccessory();
							if (equipped != null) {
								drawIcon(canvas, 31, 202, 8, 0);
								drawIcon(canvas, 132, 202, 8, 2);
								bonus1 = equipped.stats[0];
								bonus2 = equipped.stats[2];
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
						Accessory2 armor;
						if (this.cursor == 1) {
							armor = equippedItems[0];
						} else {
							armor = equippedItems[1];
						}
						if (armor != null) {
							drawIcon(canvas, 31, 202, 8, 0);
							drawIcon(canvas, 132, 202, 8, 2);
							bonus1 = armor.stats[0];
							bonus2 = armor.stats[2];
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
							this.gameState.drawBonusValue(canvas, 108, 205, bonus1, 12);
						}
						if (bonus2 > 0) {
							this.gameState.drawBonusValue(canvas, 209, 205, bonus2, 12);
						}
					}
				}
			} else if (mode2 == 0) {
				if (unit != null) {
					// The recovery-item prompt appears only if such an item is held and the unit
					// is below half HP (integer halving: max 15 means HP 6 or less) or is down.
					if (Town.hasRecoveryItem() && (unit.getHp() < unit.getMaxHp() / 2 || unit.state == 7)) {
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
				// count from 0 to itemFlags.length. Entry 0 is the centered "none" text.
				int learned = 0;
				for (int i = 0; i < adventurer.itemFlags.length; i++) {
					if (adventurer.itemFlags[i]) {
						learned++;
					}
				}
				if (learned == 0) {
					drawCenteredTitle(canvas, Adventurer.spellMessages[0], 202, false, false);
				} else {
					canvas.setColor(colorBrown);
					canvas.drawStringAligned(Adventurer.spellMessages[learned], 120, 204, 2);
				}
			}

			GameState.drawScrollBar(canvas, 221, 69, 127, 3, 1);
		} else if (mode == 61) {  //職業一覧
			// Page number is one-based: mode2 0 shows "1/2".
			this.gameState.drawWindow(canvas, 220, 168, format("職業一覧 <0>/2", mode2 + 1));
			this.gameState.drawPanel(canvas, 17, 74, 219, 184);  //枠

			Adventurer adventurer = this.adventurer;

			//ヘッダー
			canvas.setColor(colorBrown);
			drawIcon(canvas, 29, 67);
			drawTab(canvas, 29, 69, adventurer.getJob().getSpriteId(adventurer));
			canvas.setColor(colorBrown);
			canvas.drawString(adventurer.getJob().name, 50, 69);

			if (mode2 == 0) {  //Lv・費用
				canvas.drawImage(this.gameState.sprites.images[38], 137, 70); //Lv
				canvas.setColor(colorBrown);
				canvas.drawString("費用", 167, 69);
				GameState.drawSprite(canvas, 195, 67, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
			} else if (mode2 == 1) {  //人数・給料/月
				canvas.setColor(colorBrown);
				if (Text.isJapanese()) {
					canvas.drawStringAligned("人数", 153, 69, 4);
					canvas.drawStringAligned("給料/月", 213, 69, 4);
				} else {
					applyFontSize(canvas, 10);
					canvas.drawStringAligned("人数", 153, 70, 4);
					restoreFont(canvas);
					applyFontSize(canvas, 9);
					canvas.drawStringAligned("給料/月", 217, 71, 4);
					restoreFont(canvas);
				}
			}

			drawPageArrows(canvas, 220, 168);
			// At most 5 rows are shown, starting at scrollTop. Row 4 sits at y = 173.
			for (int i = scrollTop; i < itemList.size(); i++) {
				int row = i - scrollTop;
				if (row >= 5) {
					break;
				}
				Job entry = (Job) itemList.elementAt(i);

				int rowY = row * 19 + 97;

				// cursor is an index into itemList, not a screen row, so the highlight appears only
				// while that entry is scrolled into view.
				if (i == cursor) {  //カーソル行
					canvas.setColor(colorOrange);
					canvas.fillRect(23, rowY - 2, 191, 16);
				}
				SpriteDrawer.addArea(canvas, 11, 3, rowY - 2, 231, 18, 0x20000 | i);

				//選択アイコン
				if (entry.isNew) {
					canvas.drawImage(this.gameState.sprites.images[147], 10, rowY + 2);
				}

				//カーソル
				if (i == cursor) {
					this.gameState.sprites.sheets[21].draw(canvas, 21, rowY + 8, this.gameState.sprites.images);
				}

				//アイコン
				drawIcon(canvas, 29, rowY - 2);
				drawTab(canvas, 29, rowY, entry.getSpriteId(adventurer));
				canvas.setColor(colorBrown);

				if (Text.isJapanese()) {
					canvas.drawString(entry.name, 48, rowY);
				} else {
					applyFontSize(canvas, 11);
					canvas.drawString(entry.name, 48, rowY);
					restoreFont(canvas);
				}

				if (mode2 == 0) {
					//レベル
					if (adventurer.jobLevels[entry.id] == 10)
						canvas.drawImage(this.gameState.sprites.images[129], 138, rowY + 2); //MAX
					else
						this.gameState.drawDigits(canvas, 11, adventurer.jobLevels[entry.id], 153, rowY, 0, 4);

					//費用
					if (this.town.canPay(entry.cost))
						this.gameState.drawDigits(canvas, 20, entry.cost, 212, rowY + 1, 0, 4);
					else
						this.gameState.drawDigits(canvas, 19, entry.cost, 212, rowY + 1, 0, 4);
				} else if (mode2 == 1) {
					//人数
					int count = 0;
					for (int j = 0; j < this.gameState.adventurers.length; j++) {
						Adventurer member = this.gameState.adventurers[j];
						// Counts adventurers with a non-zero active whose current job matches.
						// Every entry of adventurers must be non-null.
						if (member.active != 0 && member.getJob().id == entry.id)
							count++;
					}
					this.gameState.drawCount(canvas, 153, rowY + 1, count);

					//給料/月
					int salary = Rng.scale(adventurer.jobLevels[entry.id], 1, 10, entry.wageRange[0], entry.wageRange[1], true);
					this.gameState.drawPrice(canvas, 212, rowY + 1, salary, 15);
				}
			}
			GameState.drawScrollBar(canvas, 221, 85, 110, itemList.size() - 1, 5);

			//職業ボーナス
			Job cursorJob = (Job) itemList.elementAt(cursor);
			if (Text.isJapanese()) {
				canvas.setColor(colorBlue);
				canvas.drawString("職業ﾎﾞｰﾅｽ", 24, 199);

				// Kinds 0 and 1 get fixed shop-price text with an icon. Every other kind shows its
				// own description.
				if (cursorJob.kind == 0 || cursorJob.kind == 1) {
					if (cursorJob.kind == 0) {
						drawIcon(canvas, 87, 197, 9, 3);
						canvas.setColor(colorBrown);
						canvas.drawStringAligned("販売店の価格UP", 105, 199, 1);
					} else if (cursorJob.kind == 1) {
						drawIcon(canvas, 87, 197, 9, 2);
						canvas.setColor(colorBrown);
						canvas.drawStringAligned("飲食店の価格UP", 105, 199, 1);
					}
				} else {
					canvas.setColor(colorBrown);
					canvas.drawStringAligned(cursorJob.description, 87, 199, 1);
				}
			} else {
				applyFontSize(canvas, 10);
				canvas.setColor(colorBlue);
				canvas.drawString("職業ﾎﾞｰﾅｽ", 24, 200);

				if (cursorJob.kind == 0 || cursorJob.kind == 1) {
					if (cursorJob.kind == 0) {
						drawIcon(canvas, 84, 197, 9, 3);
						canvas.setColor(colorBrown);
						canvas.drawStringAligned("販売店の価格UP", 102, 200, 1);
					} else if (cursorJob.kind == 1) {
						drawIcon(canvas, 84, 197, 9, 2);
						canvas.setColor(colorBrown);
						canvas.drawStringAligned("飲食店の価格UP", 102, 200, 1);
					}
				} else {
					canvas.setColor(colorBrown);
					canvas.drawStringAligned(cursorJob.description, 84, 200, 1);
				}
				restoreFont(canvas);
			}
		} else if (mode == 62) {  //転職確認
			// Both values go in one tab-separated string. Example: mode2 2 with 5 jobs passes
			// "3\t5".
			this.gameState.drawWindow(canvas, 220, 168, format("職業一覧 <0>/<1>", mode2 + 1 + "\t" + itemList.size()));
			this.gameState.drawPanel(canvas, 17, 74, 219, 184);  //枠

			drawPageArrows(canvas, 220, 168);
			Adventurer adventurer = this.adventurer;
			Job oldJob = adventurer.getJob();

			// mode2 must be a valid index into itemList.
			Job newJob = (Job) itemList.elementAt(mode2);

			drawIcon(canvas, 38, 67);
			drawBadge(canvas, 38, 68, oldJob.getSpriteId(adventurer));
			canvas.setColor(colorBrown);
			if (Text.isJapanese()) {
				canvas.drawStringAligned(oldJob.name, 59, 70, 1);
			} else {
				applyFontSize(canvas, 9);
				canvas.drawStringAligned(oldJob.name, 59, 71, 1);
				restoreFont(canvas);
			}

			drawIcon(canvas, 139, 67);
			drawBadge(canvas, 139, 68, newJob.getSpriteId(adventurer));
			canvas.setColor(colorBrown);
			if (Text.isJapanese()) {
				canvas.drawStringAligned(newJob.name, 160, 70, 1);
			} else {
				applyFontSize(canvas, 9);
				canvas.drawStringAligned(newJob.name, 160, 71, 1);
				restoreFont(canvas);
			}

			Town.prepareCharacter(0, oldJob.getSpriteId(adventurer), 0, 1, frame);
			Town.drawCharacter(canvas, 67, 115, -1, 0);  //歩くアニメーション
			canvas.drawImage(this.gameState.sprites.images[38], 51, 116); //Lv
			if (adventurer.getLevel() == 10)
				canvas.drawImage(this.gameState.sprites.images[129], 70, 118); //MAX
			else
				this.gameState.drawDigits(canvas, 12, adventurer.getLevel(), 85, 116, 0, 4);

			// prepareCharacter is called again before the second draw so the new job's value is
			// used. The first call set the old job's.
			Town.prepareCharacter(0, newJob.getSpriteId(adventurer), 0, 1, frame);
			Town.drawCharacter(canvas, 168, 115, -1, 0);  //歩くアニメーション
			canvas.drawImage(this.gameState.sprites.images[38], 152, 116); //Lv
			// The right side shows the adventurer's level in the new job, while the left side
			// shows the current level.
			if (adventurer.jobLevels[newJob.id] == 10)
				canvas.drawImage(this.gameState.sprites.images[129], 171, 118); //MAX
			else
				this.gameState.drawDigits(canvas, 12, adventurer.jobLevels[newJob.id], 186, 116, 0, 4);

			//矢印
			int arrowFrame = frame % 48 / 16;
			for (int i = 0; i < 3; i++) {
				int arrowX = i * 7 + 109;
				if (arrowFrame == i)
					this.gameState.sprites.sheets[3].drawIndexed(canvas, arrowX, 109, this.gameState.sprites.images, 3);
				else
					this.gameState.sprites.sheets[3].drawIndexed(canvas, arrowX, 109, this.gameState.sprites.images, 1);
			}

			for (int i = 0; i < Adventurer.skillNames.length; i++) {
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
				canvas.drawString(Adventurer.skillNames[i], cellX + 18, cellY + 2);

				//増減値
				int modifier = Adventurer.skillModifiers[2][i];
				// Negative modifiers are drawn as a loss of their magnitude.
				if (modifier >= 0)
					this.gameState.drawBonusValue(canvas, cellX + 83, cellY + 3, modifier, 12);
				else
					this.gameState.drawLoss(canvas, cellX + 83, cellY + 3, -modifier);
			}

			// The requirement counts as met when the level is at least requiredLevel.
			if (adventurer.level >= newJob.requiredLevel)
				this.gameState.drawRequirement(canvas, newJob.requiredLevel, true);
			else
				this.gameState.drawRequirement(canvas, newJob.requiredLevel, false);

			Job target = (Job) itemList.elementAt(mode2);
			// Checks run in order: current job first, then whether the town can pay the cost, and
			// only then the change prompt.
			if (adventurer.getJob().id == target.id) {
				drawCenteredTitle(canvas, "現在の職業です", 197, false, false);
			} else if (!this.town.canPay(target.cost)) {
				int offset = Text.isAltLayout() ? 2 : 0;
				// The +18 makes room for the icon. The icon starts at 120 - width/2 and the text
				// is placed from 120 + width/2, centering the pair on x 120. Example: a width of
				// 150 puts the icon at 45 and the text at 195.
				int messageWidth = font.stringWidth("街ポイントが足りません") + 18;
				GameState.drawSprite(canvas, 120 - messageWidth / 2, offset + 195, this.gameState.sprites.sheets[44], this.gameState.sprites.images[31], 4);
				canvas.setColor(colorBrown);
				canvas.drawStringAligned("街ポイントが足りません", messageWidth / 2 + 120, offset + 197, 4);
			} else {
				drawCenteredTitle(canvas, "転職する", 197, true, true);
			}
		} else {
			drawMode(canvas);
		}
	}

	/**
	 * Draws one frame of the current mode; frame and tick are the animation counters that the
	 * staged effects below are timed against.
	 */
	private void drawMode(Graphics g) {
		Font font = g.getFont();
		if (mode == 63) {
			gameState.drawWindow(g, 222, 170, "職業変更");
			gameState.drawPanel(g, 15, 139, 224, 202);
			Adventurer member = adventurer;
			Job oldJob = member.getJob();
			Job newJob = job;
			g.drawImage(gameState.icons.images[13], 30.0F, 67.0F);
			GameState.drawSprite(g, 120, 139,
					gameState.sprites.sheets[77], gameState.sprites.images[89], 0);
			// The look switches from the old job to the new one halfway through the text phase, at
			// frame 55.
			if (frame < heightEndsB[0] / 2) {
				Town.prepareCharacter(4, oldJob.getSpriteId(member), 0, 2, frame);
			} else {
				Town.prepareCharacter(4, newJob.getSpriteId(member), 0, 2, frame);
			}
			Town.drawCharacter(g, 120, 139, -1, 0);
			int overlayFrame = -1;
			// Overlay timing from heightsB: none before 26, frame 1 for 26 to 29, frame 2 for 30
			// to 79, frame 1 again for 80 to 83, and none from 84 on.
			if (frame >= heightsB[0]) {
				if (frame < heightsB[1]) {
					overlayFrame = 1;
				} else if (frame < heightsB[2]) {
					// From frame 40 to 69 the overlay alternates between frames 3 and 4 every 6
					// frames; blinkStep % 12 / 6 is 0 or 1.
					int blinkStep = frame - (heightsB[1] + 10);
					if (0 <= blinkStep && frame < heightsB[2] - 10) {
						overlayFrame = blinkStep % 12 / 6 + 3;
					} else {
						overlayFrame = 2;
					}
				} else if (frame < heightsB[3]) {
					overlayFrame = 1;
				}
			}
			if (overlayFrame != -1) {
				GameState.drawSprite(g, 120, 139,
						gameState.sprites.sheets[77], gameState.sprites.images[89], overlayFrame);
			}
			if (frame >= heightEndsB[0]) {
				gameState.drawIconAt(g, Town.iconId, 120, 92);
			}

			// Phases in order: message text until 110, result part 0 until 120, then result part
			// 1; each part gets a frame count that starts at 0.
			if (frame < heightEndsB[0]) {
				g.setColor(colorBrown);
				// The two lines swap for non-Japanese text so that the localized verb comes first.
				if (Text.isJapanese()) {
					g.drawStringAligned(format("<0>に", newJob.name),
							120.0F, 166.0F, 2);
					g.drawStringAligned(Text.format("転職します"), 120.0F, 186.0F, 2);
				} else {
					g.drawStringAligned(Text.format("転職します"), 120.0F, 166.0F, 2);
					g.drawStringAligned(format("<0>に",
							newJob.name), 120.0F, 186.0F, 2);
				}
			} else if (frame < heightEndsB[1]) {
				town.drawResult(g, 0, frame - heightEndsB[0], adventurer);
			} else {
				town.drawResult(g, 1, frame - heightEndsB[1], adventurer);
			}

			SpriteDrawer.addScreenArea(Style.of(2));

		} else if (mode == 64) {
			Town.drawSelection(g, cursor, mode2, adventurer, categoryLists,
					scrollTop, this);

		} else if (mode == 65) {
			gameState.drawWindow(g, 220, 136, "プレゼント");
			gameState.drawPanel(g, 17, 90, 219, 168);
			// subMode picks the slot: 0 weapon, 1 and 2 the two sub-equipment slots, 3 accessory;
			// changedValue indexes the matching gameState table for the new item.
			int slot = subMode;
			Adventurer member = adventurer;
			Character oldWeapon = member.getCharacter();
			Accessory2[] oldSubs = member.getAccessories();
			Accessory oldAccessory = member.getAccessory();

			g.setColor(colorBrown);
			g.drawStringAligned("プレゼントで装備変更", 120.0F, 85.0F, 2);
			String oldName = "装備なし";
			int oldIconKind = 0;
			int[] oldStats = null;
			int oldIconId = -1;

			String newName = "";
			int newIconKind = 0;
			int[] newStats = null;
			int newIconId = -1;

			if (slot == 0) {
				if (oldWeapon != null) {
					oldName = oldWeapon.name;
					oldIconKind = 2;
					oldIconId = oldWeapon.iconId;
					oldStats = oldWeapon.stats;
				}

				Character w = gameState.characters[changedValue];
				newName = w.name;
				newIconKind = 2;
				newIconId = w.iconId;
				newStats = w.stats;

			} else if (slot == 1) {
				if (oldSubs[0] != null) {
					oldName = oldSubs[0].name;
					oldIconKind = 3;
					oldIconId = oldSubs[0].iconId;
					oldStats = oldSubs[0].stats;
				}

				Accessory2 w = gameState.accessories2[changedValue];
				newName = w.name;
				newIconKind = 3;
				newIconId = w.iconId;
				newStats = w.stats;

			} else if (slot == 2) {
				if (oldSubs[1] != null) {
					oldName = oldSubs[1].name;
					oldIconKind = 3;
					oldIconId = oldSubs[1].iconId;
					oldStats = oldSubs[1].stats;
				}

				Accessory2 w = gameState.accessories2[changedValue];
				newName = w.name;
				newIconKind = 3;
				newIconId = w.iconId;
				newStats = w.stats;

			} else if (slot == 3) {
				if (oldAccessory != null) {
					oldName = oldAccessory.name;
					oldIconKind = 4;
					oldIconId = oldAccessory.iconId;
					oldStats = oldAccessory.stats;
				}

				Accessory w = gameState.accessories[changedValue];
				newName = w.name;
				newIconKind = 4;
				newIconId = w.iconId;
				newStats = w.stats;
			}

			applyFontSize(g, 10);
			int dy = Text.isAltFont() ? 1 : 0;
			// Each label is centred on x 65 (current) or x 169 (new); the extra 20 px is the icon
			// in front of the text.
			int width1 = font.stringWidth(oldName) + 20;
			int x1 = 65 - width1 / 2;
			// oldIconId stays -1 when the slot is empty, so the placeholder icon is shown beside
			// "装備なし".
			if (oldIconId == -1) {
				drawIcon(g, x1, 108, 5, 7);
				g.setColor(colorBrown);
				g.drawString(oldName, x1 + 20,
						dy + 111);
			} else {
				drawIcon(g, x1, 108,
						oldIconKind, oldIconId);
				g.setColor(colorBrown);
				g.drawString(oldName, x1 + 20,
						dy + 111);
			}
			int width2 = font.stringWidth(newName) + 20;
			int x2 = 169 - width2 / 2;
			if (newIconId == -1) {
				drawIcon(g, x2, 108, 5, 7);
			} else {
				drawIcon(g, x2, 108,
						newIconKind, newIconId);
				g.setColor(colorBrown);
				g.drawString(newName, x2 + 20,
						dy + 111);
			}
			restoreFont(g);

			// Weapons compare stat rows 1 and 3; every other slot compares rows 0 and 2.
			int[][] statRows = new int[][] { new int[] { 1, 3 }, new int[] { 0, 2 }, };
			for (int i = 0; i < 2; i++) {
				int rowY = 137 + i * 20;
				int stat = 0;
				if (slot == 0) {
					stat = statRows[0][i];
				} else {
					stat = statRows[1][i];
				}
				drawIcon(g, 34, rowY, 8, stat);
				drawIcon(g, 138, rowY, 8, stat);

				int oldValue = 0;
				if (oldStats != null) {
					oldValue = oldStats[stat];
				}
				gameState.drawDigits(g, 15, oldValue, 96, rowY + 3, 0, 4);
				if (newStats != null) {
					// The new gauge's colour shows the change from the current value: 12 if it
					// rises, 19 if it falls, 15 if unchanged.
					int newStyle = 15;
					if (oldValue < newStats[stat]) {
						newStyle = 12;
					} else if (oldValue > newStats[stat]) {
						newStyle = 19;
					}
					gameState.drawDigits(g, newStyle, newStats[stat], 200, rowY + 3, 0, 4);
				}
			}

			// Cycles 0, 1, 2 every 16 frames (48-frame period) to light one of the three arrow
			// dots in turn.
			int arrowFrame = frame % 48 / 16;
			for (int i = 0; i < 3; i++) {
				int dx = 109 + i * 7;
				if (arrowFrame == i) {
					gameState.sprites.sheets[3].drawIndexed(g, dx, 153.0F, gameState.sprites.images, 3);
				} else {
					gameState.sprites.sheets[3].drawIndexed(g, dx, 153.0F, gameState.sprites.images, 1);
				}
			}
			drawCenteredTitle(g, "プレゼントする", 181, true, true);

		} else if (mode == 66) {
			gameState.drawWindow(g, 222, 170, "プレゼント");
			gameState.drawPanel(g, 15, 139, 224, 202);
			g.drawImage(gameState.icons.images[13], 30.0F, 67.0F);
			// Only when mode2 is 0: the giver uses sprite frame 3 during frames 10 to 19, and the
			// character takes pose 10 during frames 25 to 34.
			drawSprite(g, 134, 139, 2, mode2 == 0 ? frame >= heightsA[0]
					&& frame < heightsA[0] + 10 ? 3 : 0 : 0, 1, frame);
			Adventurer member = adventurer;
			Town.prepareCharacter(mode2 == 0 ? frame >= heightsA[0] + 15
					&& frame < heightsA[0] + 15 + 10 ? 10 : 0 : 0, member.getJob()
					.getSpriteId(member), 0, 1, frame);
			Town.drawCharacter(g, 106, 139, -1, 0);
			// Recovery items play their effect for 40 frames from frame 75 (75 to 114), then show
			// the HP message.
			if (item != null && item.recovery > 0) {
				if (frame >= heightEnds[0]
						&& frame < heightEnds[0] + 40) {
					Party unit = null;
					// Looks up the battle unit with the same adventurer id; unit stays null if there
					// is none.
					for (int i = 0; i < gameState.parties.size(); i++) {
						Party candidate = (Party) gameState.parties
								.elementAt(i);
						Adventurer unitMember = candidate.getAdventurer();
						if (unitMember.id == member.id) {
							unit = candidate;
							break;
						}
					}
					Town.drawItemEffect(g, 106, 139,
							item, unit, true, frame);
				} else {
					if (frame >= heightEnds[0] + 40) {
						gameState.drawBalloon(g, "HP回復!", 108, 90);
					}
				}
			} else {
				if (frame >= heightEnds[0]) {
					if (item != null
							&& item.kind == 9) {
						gameState.drawBalloon(g, format("<0>習得",
								Text.format(Adventurer.spellNames[item.flagIndex])),
								108, 90);
					} else {
						gameState.drawBalloon(g, caption, 108, 90);
					}
				}
			}
			// slideStep counts from frame 13: for 20 frames the present box slides from x 126 to
			// 114 while doing a 6 px hop, then stays at 114.
			int slideStep = frame - (heightsA[0] + 3);
			int boxX = -1;
			int boxY = -1;
			if (slideStep < 0) {
				boxX = 126;
				boxY = 137;
			} else if (slideStep < 20) {
				boxX = Rng.scale(slideStep, 0, 20,
						126, 114, true);
				boxY = 137 - (int) Rng.jumpHeight(6.0F, 20, slideStep);
			} else {
				boxX = 114;
				boxY = 137;
			}
			int boxFrame = frame >= heightsA[1] + 5 ? 1 : 0;
			GameState.drawSprite(g, boxX, boxY,
					gameState.sprites.sheets[73], gameState.sprites.images[82], boxFrame);
			// The gift rises from y 117 to 92 over frames 45 to 60 and stays visible until frame
			// 75.
			if (frame >= heightsA[1] + 5
					&& frame < heightEnds[0]) {
				int giftY = Rng.scale(frame,
						heightsA[1] + 5, heightsA[1] + 20, 117, 92, true);
				if (item != null) {
					drawIcon(g, 106, giftY, 1,
							item.iconId);
				}
				if (weapon != null) {
					drawIcon(g, 105, giftY, 2, weapon.iconId);
				}
				if (armor != null) {
					drawIcon(g, 105, giftY, 3, armor.iconId);
				}
				if (accessory != null) {
					drawIcon(g, 105, giftY, 4, accessory.iconId);
				}
				// The sparkle shows frames 0 to 2 for three frames each, covering frames 45 to 53.
				int sparkleFrame = (frame - (heightsA[1] + 5)) / 3;
				if (sparkleFrame <= 2) {
					GameState.drawSprite(g, 114, giftY,
							gameState.icons.sheets[6], gameState.icons.images[6], sparkleFrame);
				}
				// The sound plays only on the exact frame 45, so once per pass.
				if (frame == heightsA[1] + 5) {
					gameState.playSound(8);
				}
			}
			// All four names are drawn at the same spot, so if more than one is set they overlap.
			if (frame < heightEnds[0]) {
				g.setColor(colorBrown);
				if (item != null) {
					g.drawStringAligned(format("<0>を",
							item.name), 120.0F, 166.0F, 2);
				}
				if (weapon != null) {
					g.drawStringAligned(format("<0>を", weapon.name), 120.0F, 166.0F, 2);
				}
				if (armor != null) {
					g.drawStringAligned(format("<0>を", armor.name), 120.0F, 166.0F, 2);
				}
				if (accessory != null) {
					g.drawStringAligned(format("<0>を",
							accessory.name), 120.0F, 166.0F, 2);
				}
				if (Text.isJapanese()) {
					g.drawStringAligned("プレゼント", 120.0F, 186.0F, 2);
				} else {
					g.drawStringAligned(Text.format("given as a present!")
							, 120.0F, 186.0F, 2);
				}
			} else if (frame < heightEnds[1]) {
				town.drawResult(g, 0, frame - heightEnds[0],
						adventurer);
			} else {
				town.drawResult(g, 1, frame - heightEnds[1],
						adventurer);
			}
			if (frame >= heightEnds[0]) {
				// Slot 0 faces direction 1, slot 1 direction 0, the others direction 2; slots 1
				// and 2 also bob up 1 px every 4 frames.
				int col = Town.slotOf(count);
				int dir = col == 0 ? 1 : col == 1 ? 0 : 2;
				int y = col == 1 || col == 2 ? frame % 8 / 4 * -1 : 0;
				GameState.drawSprite(g, 63, 157 + y,
						gameState.sprites.sheets[29], gameState.sprites.images[11], dir);
			}

			SpriteDrawer.addScreenArea(Style.of(2));
		} else if (mode == 67) {
			gameState.drawWindow(g, 220, 168, "がんばりボーナス");
			gameState.drawPanel(g, 17, 74, 219, 184);
			Adventurer member = adventurer;
			drawIcon(g, 30, 67);
			drawBadge(g, 30, 68, member.getJob().getSpriteId(member));
			g.setColor(colorBrown);
			g.drawString(format("<0>の能力アップ", member.getName()), 50.0F, 70.0F);
			Town.drawStats(g, frame, 0);

			g.setColor(colorBrown);
			if (Text.isJapanese()) {
				g.drawString("基礎能力", 33.0F, 199.0F);
			} else {
				applyFontSize(g, 9);
				g.drawString("基礎能力", 27.0F, 200.0F);
				restoreFont(g);

			}
			g.setColor(colorBrown);
			// The gauge shows the value rounded down to a multiple of 10 plus 100; for example, 37
			// shows as 130. subMode holds the old value and changedValue the new one.
			gameState.drawDigits(g, 12, (subMode / 10) * 10 + 100, 126, 200, 0, 4);
			GameState.drawSprite(g, 127, 200,
					gameState.sprites.sheets[76], gameState.sprites.images[85], 0);
			g.setColor(colorBrown);
			g.drawString("→", 149.0F, 199.0F);

			g.setColor(colorBrown);
			gameState.drawDigits(g, 12, (changedValue / 10) * 10 + 100, 190,
					200, 0, 4);
			GameState.drawSprite(g, 191, 200,
					gameState.sprites.sheets[76], gameState.sprites.images[85], 0);
			SpriteDrawer.addScreenArea(Style.of(2));
		} else if (mode == 68) {
			gameState.drawWindow(g, 220, 168, "装備変更");
			gameState.drawPanel(g, 17, 74, 219, 184);
			int iconId = 0;
			int iconType = 0;
			String name = "";
			int idx = changedValue;
			if (subMode == 0) {
				Character w = gameState.characters[idx];
				iconId = w.iconId;
				iconType = 10;
				name = w.name;
			} else if (subMode == 1) {
				Accessory2 w = gameState.accessories2[idx];
				iconId = w.iconId;
				iconType = 11;
				name = w.name;
			} else if (subMode == 2) {
				Accessory2 w = gameState.accessories2[idx];
				iconId = w.iconId;
				iconType = 11;
				name = w.name;
			} else if (subMode == 3) {
				Accessory w = gameState.accessories[idx];
				iconId = w.iconId;
				iconType = 12;
				name = w.name;
			}
			if (Text.isJapanese()) {
				// The Japanese layout reserves a fixed 36 px for "を装備"; the other branch measures
				// it at font size 11. The 20 px and 6 px cover the icon and a gap.
				int w0 = font.stringWidth(name) + 20 + 6 + 36;
				drawIcon(g, 120 - w0 / 2, 67, iconType, iconId);
				g.setColor(colorBrown);
				g.drawString(name, 120 - w0 / 2 + 18 + 2, 70.0F);
				g.drawString("を装備", w0 / 2 + 120 - 36, 70.0F);
			} else {
				applyFontSize(g, 11);
				int w0 = font.stringWidth(name) + 20 + 6 + font.stringWidth("を装備");
				drawIcon(g, 120 - w0 / 2, 67, iconType, iconId);
				g.setColor(colorBrown);
				g.drawString(name, 120 - w0 / 2 + 18 + 2, 70.0F);
				g.drawStringAligned("を装備", w0 / 2 + 120, 70.0F, 4);
				restoreFont(g);
			}

			Town.drawStats(g, frame, 1);

			g.setColor(colorBrown);
			g.drawStringAligned("装備の変更で能力上昇", 120.0F, 198.0F, 2);
			SpriteDrawer.addScreenArea(Style.of(2));
		} else if (mode == 69) {
			gameState.drawWindow(g, 220, 168, "能力上昇");
			gameState.drawPanel(g, 17, 74, 219, 184);
			Item item = this.item;
			String name = item.name;
			int w0 = font.stringWidth(name) + 18 + 6 + font.stringWidth("をプレゼント");
			drawIcon(g, 120 - w0 / 2, 67, 1,
					item.iconId);
			g.setColor(colorBrown);
			g.drawString(name, 120 - w0 / 2 + 18 + 2, 70.0F);
			g.drawStringAligned("をプレゼント", w0 / 2 + 120, 70.0F, 4);
			Town.drawBonus(g, frame, item.kind);
			g.setColor(colorBrown);
			g.drawStringAligned("アイテムで能力上昇", 120.0F, 198.0F, 2);
			SpriteDrawer.addScreenArea(Style.of(2));
		} else if (mode == 70) {
			gameState.drawWindow(g, 222, 170, "職業マスター");
			gameState.drawPanel(g, 15, 139, 224, 202);
			Adventurer member = adventurer;
			Job masteredJob = member.getJob();
			g.drawImage(gameState.icons.images[13], 30.0F, 67.0F);
			drawSprite(g, 120 + 44, 139, 2,
					1, 1, frame);
			drawSprite(g, 120 - 44, 139, 1,
					1, 0, frame);
			GameState.drawSprite(g, 120, 139,
					gameState.sprites.sheets[25], gameState.sprites.images[3], 0);
			// A 26-tick loop: pose 0 for 10 ticks, then pose 6 with an 8 px jump over 16 ticks.
			int loopTick = tick % 26;
			int charY = 0;
			int pose = -1;
			if (loopTick < 10) {
				pose = 0;
			} else {
				pose = 6;
				charY = -(int) Rng.jumpHeight(8.0F, 16,
						loopTick - 10);
			}
			Town.prepareCharacter(pose, member.getJob()
					.getSpriteId(member), 0, 1, tick);

			charY += 139;
			Town.drawCharacter(g, 120, charY);
			if (mode2 == 0 || mode2 == 1) {
				// The text strip below y 158 is revealed by growing the clip height from 0 to 48
				// over frames 5 to 40; the clip is restored before the blink icon is drawn.
				g.clipRect(0.0F, 158.0F, 240.0F, Rng.scale(frame,
						5, 40, 0, 48, true));
				if (mode2 == 0) {
					g.setColor(colorBrown);
					g.drawStringAligned(format("<0>が", member.getName()), 120.0F, 165.0F, 2);
					g.drawStringAligned(format("<0>をマスターしました!", masteredJob.name), 120.0F, 187.0F, 2);
				} else if (Text.isJapanese()) {
					g.setColor(colorBrown);
					g.drawStringAligned("マスターボーナスで", 120.0F, 158.0F, 2);
					// A bonus below 10 raises a skill by masterBonusAmount; from 10 on the adventurer
					// learns a spell. Both use masterBonus % 10 as the index.
					if (masteredJob.masterBonus < 10) {
						int skill = masteredJob.masterBonus % 10;
						int gain = masteredJob.masterBonusAmount;
						int lineWidth = font.stringWidth(Adventurer.skillNames[skill]) + 18 + 2 + 12;
						drawIcon(g, 120 - lineWidth / 2, 174, 7, skill);
						g.setColor(colorBlue);
						g.drawString(Adventurer.skillNames[skill], 120 - lineWidth / 2 + 16 + 2, 176.0F);
						g.setColor(colorBrown);
						int x = 120 - lineWidth / 2 + 16 + 2;
						g.drawString("が", font.stringWidth(Adventurer.skillNames[skill]) + x + 2,
								176.0F);
						int valueWidth = font.stringWidth("" + gain) / 6 * 10 + 2
								+ font.stringWidth("上昇しました!");
						gameState.drawDigits(g, 16, gain, 120 - valueWidth / 2, 193, 0, 1);
						g.drawStringAligned("上昇しました!", valueWidth / 2 + 120, 194.0F, 4);
					} else {
						int spell = masteredJob.masterBonus % 10;
						// Spell 3 uses icon 4.
						int icon = spell == 3 ? 4 : spell;
						int lineWidth = font.stringWidth(Adventurer.spellNames[spell]) + 18 + 2 + 12;
						drawIcon(g, 120 - lineWidth / 2, 174, 14, icon);
						g.setColor(colorBlue);
						g.drawString(Adventurer.spellNames[spell], 120 - lineWidth / 2 + 16 + 2, 176.0F);
						g.setColor(colorBrown);
						int x = 120 - lineWidth / 2 + 16 + 2;
						g.drawString("を", font.stringWidth(Adventurer.spellNames[spell]) + x + 2,
								176.0F);
						g.drawStringAligned("習得しました!", 120.0F, 194.0F, 2);
					}
				} else {
					if (masteredJob.masterBonus < 10) {
						g.setColor(colorBrown);
						g.drawStringAligned("マスターボーナスで", 120.0F, 166.0F, 2);
						int skill = masteredJob.masterBonus % 10;
						int gain = masteredJob.masterBonusAmount;
						int lineWidth = font.stringWidth(Adventurer.skillNames[skill]) + 18 + 4
								+ font.stringWidth("" + gain) * 10 / 6 + 2
								+ font.stringWidth("上昇しました!");
						drawIcon(g, 120 - lineWidth / 2, 182, 7, skill);
						g.setColor(colorBlue);
						g.drawString(Adventurer.skillNames[skill], 120 - lineWidth / 2 + 16 + 2, 184.0F);
						int x = 120 - lineWidth / 2 + 16 + 2;
						gameState.drawDigits(g, 16, gain, font.stringWidth(Adventurer.skillNames[skill])
								+ x + 4, 183, 0, 1);
						g.drawStringAligned("上昇しました!", lineWidth / 2 + 120, 184.0F, 4);
					} else {
						g.setColor(colorBrown);
						g.drawStringAligned("マスターボーナスで", 120.0F, 158.0F, 2);
						int spell = masteredJob.masterBonus % 10;
						int icon = spell == 3 ? 4 : spell;
						int lineWidth = font.stringWidth(Adventurer.spellNames[spell]) + 18 + 2 + 12;
						drawIcon(g, 120 - lineWidth / 2, 174, 14, icon);
						g.setColor(colorBlue);
						g.drawString(Adventurer.spellNames[spell], 120 - lineWidth / 2 + 16 + 2, 176.0F);
						g.setColor(colorBrown);
						int x = 120 - lineWidth / 2 + 16 + 2;
						g.drawString("を", font.stringWidth(Adventurer.spellNames[spell]) + x + 2,
								176.0F);
						g.drawStringAligned("習得しました!", 120.0F, 194.0F, 2);
					}
				}

				g.clearClip();
				if (frame >= 40) {
					drawBlinkIcon(g);
				}
				SpriteDrawer.addScreenArea(Style.of(2));
			} else if (mode2 == 2) {
				boolean leftCursor = true;
				boolean leftHighlight = true;
				// cursor 1 highlights "このまま"; any other value highlights "転職する".
				if (cursor == 1) {
					leftHighlight = false;
					leftCursor = false;
				}
				drawIndexedLabel(g, "転職する", 80, 174, leftHighlight, leftCursor, 0);
				drawIndexedLabel(g, "このまま", 160, 174, !leftHighlight, !leftCursor, 1);
			}
		} else if (mode == 71 || mode == 72 || mode == 73) {
			// Modes 71 and 73 show the page counter and cursor only when there is more than one
			// item; mode 72 always shows them.
			if (mode == 71 || mode == 73) {
				if (itemList.size() == 1) {
					gameState.drawWindow(g, 170, 125, "装備情報");
					gameState.drawPanel(g, 42, 95, 197, 177);
				} else {
					// Both format arguments go in one string, separated by a tab.
					gameState.drawWindow(g, 170, 125, format("装備情報 <0>/<1>",
							"" + (mode2 + 1) + "\t" + itemList.size()));
					gameState.drawPanel(g, 42, 95, 197, 177);
					drawPageArrows(g, 170, 125);
				}
			} else {
				gameState.drawWindow(g, 170, 125, format("装備情報 <0>/<1>", "" + (mode2 + 1)
						+ "\t" + itemList.size()));
				gameState.drawPanel(g, 42, 95, 197, 177);
				drawPageArrows(g, 170, 125);
			}

			// Each entry is {type, index}: type 0 indexes characters, 1 or 2 accessories2, 3
			// accessories.
			int[] entry = (int[]) itemList.elementAt(mode2);
			int type = entry[0];
			int index = entry[1];

			int[] stats = null;
			int price = 0;

			g.setColor(colorBrown);
			if (type == 0) {
				Character r = gameState.characters[index];
				drawIcon(g, 49, 88, 2, r.iconId);
				g.drawString(r.name, 69.0F, 91.0F);
				stats = r.stats;
				price = r.price;
			} else if (type == 1 || type == 2) {
				Accessory2 r = gameState.accessories2[index];
				drawIcon(g, 49, 88, 3, r.iconId);
				g.drawString(r.name, 69.0F, 91.0F);
				stats = r.stats;
				price = r.price;
			} else if (type == 3) {
				Accessory r = gameState.accessories[index];
				drawIcon(g, 49, 88, 4, r.iconId);
				g.drawString(r.name, 69.0F, 91.0F);
				stats = r.stats;
				price = r.price;
			}
			gameState.drawPrice(g, 189, 92, price, 15);

			for (int r = 0; r < Adventurer.statNames.length; r++) {
				int dy = 88 + 24 + r * 18;
				drawIcon(g, 49 + 4, dy, 8, r);
				// Only positive stats get a number; zero or negative rows show just the icon.
				if (stats[r] > 0) {
					gameState.drawBonusValue(g, 189 - 5, dy + 3, stats[r], 15);
				}
			}

			SpriteDrawer.addScreenArea(Style.of(2));
		} else {
			drawDetail(g);
		}
	}

    // Draws the facility info, upgrade, shop and tenant screens depending on the mode
    private void drawDetail(Graphics canvas) {
        canvas.reset();
        if (this.mode == 74) {
            Monster entry = this.monster;
            Board board = this.board;
            int imageIndex = 0;
            // The tests run in this order, so type 12 wins over any subtype, and subtype wins
            // over category 2. imageIndex then picks the layout: 0 residence, 1 seller (subtype 1,
            // 4, 5), 2 tenant applicants (subtype 6), 4 category 2 bonus facility, 3 everything else,
            // which shows price, quality, appeal and level.
            if (board.type == 12) {
                imageIndex = 0;
            } else if (board.subtype == 1 || board.subtype == 4 || board.subtype == 5) {
                imageIndex = 1;
            } else if (board.subtype == 6) {
                imageIndex = 2;
            } else if (board.category == 2) {
                imageIndex = 4;
            } else {
                imageIndex = 3;
            }
            // Only layout 3 in subMode 0 has a second page. Only it gets the "<0>/2" counter and
            // the page cursor; for example, mode2 0 shows 1/2.
            if (imageIndex == 3 && this.subMode == 0) {
                this.gameState.drawWindow(canvas, 220, 168, format("施設情報 <0>/2", this.mode2 + 1));
                this.gameState.drawPanel(canvas, 17, 74, 219, 184);
                drawPageArrows(canvas, 220, 168);
            } else {
                this.gameState.drawWindow(canvas, 220, 168, "施設情報");
                this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            }
            if (this.mode2 == 0) {
                drawIcon(canvas, 21, 66, 9, board.iconId);
                canvas.setColor(colorBrown);
                if (Text.isJapanese()) {
                    canvas.drawStringAligned(board.name, 41.0f, 69.0f, 1);
                } else {
                    // Outside the default layout, each applyFontSize is followed by restoreFont
                    // once the smaller text is drawn. Keep that pairing when adding text here.
                    applyFontSize(canvas, 11);
                    canvas.drawStringAligned(board.name, 41.0f, 69.0f, 1);
                    restoreFont(canvas);
                }
                if (imageIndex == 3) {
                    canvas.setColor(colorBlue);
                    if (Text.isJapanese()) {
                        canvas.drawString("価格", 136.0f, 69.0f);
                    } else {
                        applyFontSize(canvas, 10);
                        canvas.drawString("価格", 133.0f, 70.0f);
                        restoreFont(canvas);
                    }
                    int priceValue = 0;
                    int priceMax = 0;
                    // SubMode 0 shows the live value through the monster and marks it once it
                    // reaches getMaxStat. SubMode 1 shows the base value with no mark. The quality
                    // and appeal rows below follow the same rule.
                    if (this.subMode == 0) {
                        priceValue = board.getStat(0, entry);
                        priceMax = board.getMaxStat(0);
                        if (priceValue >= priceMax) {
                            canvas.drawImage(this.gameState.sprites.images[129], 160.0f, 72.0f);
                        }
                    } else {
                        priceValue = board.getBaseStat(0);
                    }
                    this.gameState.drawPrice(canvas, 223, 70, priceValue, 15);
                } else if (imageIndex == 1) {
                    canvas.setColor(colorBlue);
                    canvas.drawString("種類", 140.0f, 69.0f);
                    this.gameState.drawDigits(canvas, 15, this.itemList.size(), 214, 70, 0, 4);
                }
            } else if (this.mode2 == 1) {
                canvas.setColor(colorBrown);
                canvas.drawStringAligned("施設ボーナス", 27.0f, 69.0f, 1);
                canvas.setColor(colorBlue);
                canvas.drawString("維持費", 132.0f, 69.0f);
                // Page 2 shows the maintenance cost, which is getStat index 3 with the monster.
                int upkeep = board.getStat(3, entry);
                this.gameState.drawPrice(canvas, 214, 70, upkeep, 15);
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
                GaugeRenderer.draw(canvas, barStartX, 125, board.slot);
                canvas.clearClip();
                if (imageIndex == 3) {
                    canvas.drawImage(this.gameState.sprites.images[38], 25.0f, 151.0f);
                    if (Text.isJapanese()) {
                        // Level 5 is the top level. Image 129, the same one used for maxed stats,
                        // replaces the number, and the footer below skips the remaining exp.
                        if (board.level == 5) {
                            canvas.drawImage(this.gameState.sprites.images[129], 44.0f, 154.0f);
                        } else {
                            this.gameState.drawDigits(canvas, 12, board.level, 53, 151, 0, 4);
                        }
                    } else if (board.level == 5) {
                        canvas.drawImage(this.gameState.sprites.images[129], 46.0f, 154.0f);
                    } else {
                        this.gameState.drawDigits(canvas, 12, board.level, 55, 151, 0, 4);
                    }
                }
                if (imageIndex == 0) {
                    // Residence boards need a resident. Its workerIndex picks the adventurer
                    // whose sprite and name are shown.
                    Adventurer worker = this.gameState.adventurers[entry.workerIndex];
                    // pose cycles 0 to 3, changing every 4 frames; for example, frame 13 gives 3.
                    // Both character calls get the same pose so they stay on one step.
                    int pose = (this.frame % 16) / 4;
                    Town.prepareCharacter(0, worker.getJob().getSpriteId(worker), pose, 1, this.frame);
                    Town.drawCharacter(canvas, 145, 155, worker.getCharacter().spriteId, pose);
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
                        if (Text.isJapanese()) {
                            canvas.drawString(statLabels[s], 136.0f, scoreY);
                        } else {
                            applyFontSize(canvas, 8);
                            canvas.drawString(statLabels[s], 130.0f, scoreY + 2);
                            restoreFont(canvas);
                        }
                        int scoreVal = 0;
                        if (this.subMode == 0) {
                            if (s == 0) {
                                scoreVal = board.getStat(1, entry);
                            } else if (s == 1) {
                                scoreVal = board.getStat(2, entry);
                            }
                        } else if (this.subMode == 1) {
                            if (s == 0) {
                                scoreVal = board.getBaseStat(1);
                            } else if (s == 1) {
                                scoreVal = board.getBaseStat(2);
                            }
                        }
                        if (this.subMode == 0) {
                            int scoreMax = 0;
                            if (s == 0) {
                                scoreMax = board.getMaxStat(1);
                            } else if (s == 1) {
                                scoreMax = board.getMaxStat(2);
                            }
                            if (scoreVal >= scoreMax) {
                                canvas.drawImage(this.gameState.sprites.images[129], 160.0f, scoreY + 3);
                            }
                        }
                        if (Text.isJapanese()) {
                            this.gameState.drawDigits(canvas, 15, scoreVal, 205, scoreY, 0, 4);
                        } else {
                            this.gameState.drawDigits(canvas, 15, scoreVal, 207, scoreY, 0, 4);
                        }
                    }
                    // Trait rows are 17 px apart, starting at y 127. traitLevels is read at the
                    // same index as traitIcons, so it must be at least as long. Pips run leftward
                    // 8 px apart from x 192; for example, level 3 draws at 192, 184 and 176.
                    for (int s2 = 0; s2 < board.traitIcons.length; s2++) {
                        int traitY = (s2 * 17) + 127;
                        drawIcon(canvas, 136, traitY, 7, board.traitIcons[s2]);
                        for (int inner = 0; inner < board.traitLevels[s2]; inner++) {
                            this.gameState.sprites.sheets[15].drawIndexed(canvas, (200 - (inner * 8)) - 8, traitY + 3, this.gameState.sprites.images, 14);
                        }
                    }
                }
                if (imageIndex == 0) {
                    Adventurer resident = this.gameState.adventurers[entry.workerIndex];
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned(format("<0>さんの住居です", resident.getName()), 120.0f, 172.0f, 2);
                } else if (imageIndex == 5) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("冒険者の休憩場所です", 120.0f, 172.0f, 2);
                } else if (imageIndex == 1) {
                    String typeLabel = "";
                    if (board.subtype == 1) {
                        typeLabel = Text.format("武器");
                    } else if (board.subtype == 4) {
                        typeLabel = Text.format("防具");
                    } else if (board.subtype == 5) {
                        typeLabel = Text.format("ｱｸｾｻﾘｰ");
                    }
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned(format("<0>を販売しています", typeLabel), 120.0f, 172.0f, 2);
                } else if (imageIndex == 2) {
                    canvas.setColor(colorBrown);
                    // An empty applicant list gets its own message instead of a count of 0.
                    if (this.itemList.size() == 0) {
                        canvas.drawStringAligned("現在入居希望者はいません", 120.0f, 172.0f, 2);
                    } else {
                        canvas.drawStringAligned(format("現在<0>名の入居希望者がいます", this.itemList.size()), 120.0f, 172.0f, 2);
                    }
                } else if (imageIndex == 4) {
                    if (Text.isJapanese()) {
                        applyFontSize(canvas, 11);
                        canvas.setColor(colorBlue);
                        canvas.drawString("価格", 54.0f, 172.0f);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("+" + formatGold("G", board.bonus[0]), 118.0f, 172.0f, 4);
                        canvas.setColor(colorBlue);
                        canvas.drawString("品質", 134.0f, 172.0f);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("+" + board.bonus[1], 187.0f, 172.0f, 4);
                        restoreFont(canvas);
                    } else {
                        applyFontSize(canvas, 10);
                        canvas.setColor(colorBlue);
                        canvas.drawString("価格", 58.0f, 173.0f);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("+" + formatGold("G", board.bonus[0]), 108.0f, 173.0f, 4);
                        canvas.setColor(colorBlue);
                        canvas.drawString("品質", 128.0f, 173.0f);
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("+" + board.bonus[1], 181.0f, 173.0f, 4);
                        restoreFont(canvas);
                    }
                } else if (imageIndex == 3) {
                    int expToNext = 0;
                    if (board.level == 5) {
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("最高レベルに達しています", 45.0f, 172.0f, 1);
                    } else {
                        canvas.setColor(colorBrown);
                        canvas.drawStringAligned("次のレベルまであと", 45.0f, 172.0f, 1);
                        // The exp still needed is getNextExp() minus the current exp.
                        expToNext = board.getNextExp() - board.exp;
                        this.gameState.drawDigits(canvas, 16, expToNext, 188, 172, 0, 4);
                        GameState.drawSprite(canvas, 189, 175, this.gameState.sprites.sheets[12], this.gameState.sprites.images[103], 18);
                        if (Text.showsMarker()) {
                            canvas.drawImage(this.gameState.sprites.images[178], 191.0f, 174.0f);
                        }
                    }
                }
            } else if (this.mode2 == 1) {
                if (this.candidateList.size() == 0) {
                    canvas.setColor(colorBrown);
                    canvas.drawStringAligned("ボーナスはありません", 120.0f, 97.0f, 2);
                }
                // At most five rows of 19 px show, starting at scrollTop (y 97, 116, ...). Each
                // entry is an int[]: a board index, and a number shown one-based after that
                // board's name.
                for (int j = this.scrollTop; j < this.candidateList.size(); j++) {
                    int row = j - this.scrollTop;
                    if (row >= 5) {
                        break;
                    }
                    int[] bonusEntry = (int[])this.candidateList.elementAt(j);
                    Board bonusBoard = this.gameState.boards[bonusEntry[0]];
                    int rowY = (row * 19) + 97;
                    if (j == this.cursor) {
                        this.gameState.sprites.sheets[21].draw(canvas, 17.0f, rowY + 8, this.gameState.sprites.images);
                    }
                    // Touch ids are 131072 | j. 131072 is 1 << 17, so a row index below 131072
                    // stays in the low bits; for example, row 3 gives 131075. The lists in modes
                    // 75, 79 and 80 use the same scheme.
                    SpriteDrawer.addArea(canvas, 11, -1, rowY - 2, 231, 18, 131072 | j);
                    drawIcon(canvas, 26, rowY - 2, 9, bonusBoard.iconId);
                    canvas.setColor(colorBrown);
                    if (Text.isJapanese()) {
                        canvas.drawString(bonusBoard.name + (bonusEntry[1] + 1), 44.0f, rowY);
                    } else {
                        applyFontSize(canvas, 10);
                        canvas.drawString(bonusBoard.name + (bonusEntry[1] + 1), 44.0f, rowY + 1);
                        restoreFont(canvas);
                    }
                    canvas.setColor(colorBrown);
                    if (Text.isJapanese()) {
                        // Category 2 boards add price and quality (bonus[0] and bonus[1]). Any other
                        // category adds appeal from bonus[0].
                        if (bonusBoard.category == 2) {
                            canvas.drawRichString("<co=0065FF>" + Text.format("価格") + "</co>+" + bonusBoard.bonus[0], 121.0f, rowY);
                            canvas.drawRichString("<co=0065FF>" + Text.format("品質") + "</co>+" + bonusBoard.bonus[1], 171.0f, rowY);
                        } else {
                            canvas.drawRichString("<co=0065FF>" + Text.format("魅力") + "</co>+" + bonusBoard.bonus[0], 147.0f, rowY);
                        }
                    } else {
                        applyFontSize(canvas, 9);
                        if (bonusBoard.category == 2) {
                            canvas.drawRichString("<co=0065FF>" + Text.format("価格") + "</co>+" + bonusBoard.bonus[0], 130.0f, rowY + 2);
                            canvas.drawRichString("<co=0065FF>" + Text.format("品質") + "</co>+" + bonusBoard.bonus[1], 168.0f, rowY + 2);
                        } else {
                            canvas.drawRichString("<co=0065FF>" + Text.format("魅力") + "</co>+" + bonusBoard.bonus[0], 151.0f, rowY + 2);
                        }
                        restoreFont(canvas);
                    }
                }
                GameState.drawScrollBar(canvas, 221, 85, 110, this.candidateList.size() - 1, 5);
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
                        canvas.drawStringAligned("周囲に好影響を与えます", 120.0f, 199.0f, 2);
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
                SpriteDrawer.addScreenArea(Style.of(2));
            }
        } else if (this.mode == 75) {
            this.gameState.drawWindow(canvas, 220, 168, "施設強化");
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString("名前", 30.0f, 69.0f);
            canvas.drawString("残り", 185.0f, 69.0f);
            for (int k = this.scrollTop; k < this.itemList.size(); k++) {
                int row2 = k - this.scrollTop;
                if (row2 >= 5) {
                    break;
                }
                Item item = (Item)this.itemList.elementAt(k);
                int rowY2 = (row2 * 19) + 97;
                if (k == this.cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0f, rowY2 - 2, 191.0f, 16.0f);
                }
                SpriteDrawer.addArea(canvas, 11, 23, rowY2 - 2, 191, 16, 131072 | k, Style.of(16).expand(29, 29, 0, 0));
                if (k == this.cursor) {
                    this.gameState.sprites.sheets[21].draw(canvas, 21.0f, rowY2 + 8, this.gameState.sprites.images);
                }
                drawIcon(canvas, 30, rowY2 - 2, 1, item.iconId);
                canvas.setColor(colorBrown);
                canvas.drawString(item.name, 50.0f, rowY2);
                int remaining = item.count;
                this.gameState.drawDigits(canvas, 12, remaining, 210, rowY2 + 1, 0, 4);
            }
            GameState.drawScrollBar(canvas, 221, 85, 110, this.itemList.size() - 1, 5);
            // The footer reads the item at cursor, so this mode needs a non-empty itemList with
            // cursor inside it. Otherwise Vector.elementAt throws ArrayIndexOutOfBoundsException.
            Item item2 = (Item)this.itemList.elementAt(this.cursor);
            if (Text.isJapanese()) {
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
                applyFontSize(canvas, 8);
                canvas.drawString("価格", 30.0f, 201.0f);
                int priceRank = 0;
                if (item2.effects[0] == 0) {
                    priceRank = 0;
                } else if (item2.effects[0] < 50) {
                    priceRank = 1;
                } else if (item2.effects[0] < 100) {
                    priceRank = 2;
                } else {
                    priceRank = 3;
                }
                this.gameState.drawRank(canvas, 60, priceRank);
                canvas.setColor(colorBrown);
                canvas.drawString("品質", 94.0f, 201.0f);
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
                this.gameState.drawRank(canvas, 124, qualRank);
                canvas.setColor(colorBrown);
                canvas.drawString("魅力", 158.0f, 201.0f);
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
                this.gameState.drawRank(canvas, 188, attRank);
                restoreFont(canvas);
            }
            // In buttonMode 0 both areas are registered under the same id, 786632.
            if (this.buttonMode == 0) {
                Style upStyle = Style.of(2);
                Style downStyle = Style.of(2);
                SpriteDrawer.addArea(canvas, 2, 90, 48, 70, 30, 786632, upStyle);
                SpriteDrawer.addArea(canvas, 2, 90, 223, 70, 30, 786632, downStyle);
            } else {
                Style upStyle = Style.of(2);
                Style downStyle = Style.of(2);
                SpriteDrawer.addSpriteArea(canvas, 23, 120, 85, this.gameState.sprites.sheets[3], 0, 17, upStyle.expand(40, 40, 45, 0));
                SpriteDrawer.addSpriteArea(canvas, 23, 120, 200, this.gameState.sprites.sheets[3], 1, 19, downStyle.expand(40, 40, -15, 60));
            }
        } else if (this.mode == 76) {
            this.gameState.drawWindow(canvas, 222, 170, "施設強化");
            this.gameState.drawPanel(canvas, 15, 139, 224, 202);
            Board board = this.board;
            Item item = this.item;
            canvas.drawImage(this.gameState.icons.images[14], 30.0f, 68.0f);
            canvas.drawImage(this.gameState.icons.images[16], 77.0f, 71.0f);
            canvas.setClip(80.0f, 74.0f, 80.0f, 64.0f);
            GaugeRenderer.draw(canvas, 120, 105, board.slot);
            canvas.clearClip();
            // The adventurer at index 0 performs the animation here and is the one shown in mode
            // 77.
            Adventurer adventurer = this.gameState.adventurers[0];
            Job job = adventurer.getJob();
            int itemX = 0;
            int itemY = 0;
            int step;
            int pose;
            int x;
            // Pose and x follow upgradeFrames {0, 0, 15, 29, 39, 39, 49}. Frames 0 to 14 stand at
            // x 198 with pose 8, frames 15 to 28 use pose 10, and from frame 29 on pose 0.
            // Changing a threshold also moves the item path and the sound below, which read the
            // same table.
            if (this.frame < upgradeFrames[0]) {
                step = 0;
                pose = 8;
                x = 240;
            } else if (this.frame < upgradeFrames[1]) {
                step = (this.frame % 16) / 4;
                x = Rng.scale(this.frame, upgradeFrames[0], upgradeFrames[1], 240, 198, true);
                pose = 8;
            } else if (this.frame < upgradeFrames[2]) {
                step = 0;
                pose = 8;
                x = 198;
            } else if (this.frame < upgradeFrames[3]) {
                step = 0;
                pose = 10;
                x = 198;
            } else if (this.frame < upgradeFrames[4]) {
                step = 0;
                pose = 0;
                x = 198;
            } else if (this.frame < upgradeFrames[5]) {
                step = (this.frame % 12) / 3;
                x = 198;
                pose = 0;
            } else {
                step = 0;
                pose = 0;
                x = 198;
            }
            // Before frame 15 the item rides with the character at its x, bouncing above y 144.
            // From frame 15 to 48 it follows its own path, with animT = frame - 15.
            if (this.frame < upgradeFrames[2]) {
                itemX = x;
                itemY = Party.bounceOffset(step) + 144;
            } else if (this.frame < upgradeFrames[6]) {
                int animT = this.frame - upgradeFrames[2];
                // Only animT 0 to 20 (frames 15 to 35) moves the item. The interpolation runs over
                // 26 frames from x 198 toward 90, so the item stops short of 90, and after animT
                // 20 the icon leaves the clip.
                if (animT >= 0 && animT <= 20) {
                    itemX = Rng.scale(animT, 0, 26, 198, 90, true);
                    itemY = 128 - (int)Rng.jumpHeight(28.0f, 26, animT);
                }
                // AnimT 23 to 33 (frames 38 to 48) draw the effect at the point the path reaches
                // at animT 20. That point is computed with end x 96 and base y 126 instead of 90
                // and 128. effectFrame steps 0, 1, 2, changing every four frames.
                if (animT >= 23 && animT < 35) {
                    int effectFrame = ((animT - 23) % 12) / 4;
                    int toX = Rng.scale(20, 0, 26, 198, 96, true);
                    int toY = 126 - (int)Rng.jumpHeight(28.0f, 26, 20);
                    GameState.drawSprite(canvas, toX, toY, this.gameState.frames.sheets[6], this.gameState.frames.images[6], effectFrame);
                    // The sound is tied to the single value animT 23 (frame 38), so it starts once
                    // per pass, on the draw where frame is 38.
                    if (animT == 23) {
                        this.gameState.playSound(8);
                    }
                }
            }
            // The clip spans x 30 to 210. It hides the character while it stands at x 240. It also
            // hides the item whenever itemX and itemY are still 0, because the shift below then puts
            // the icon at (-8, -16). That happens from animT 21 on and from frame 49 on.
            canvas.setClip(30.0f, 0.0f, 180.0f, 240.0f);
            Town.prepareCharacter(pose, job.getSpriteId(adventurer), step, 2, this.frame);
            Town.drawCharacter(canvas, x, 144, -1, step);
            itemX -= 8;
            itemY -= 16;
            drawIcon(canvas, itemX, itemY, 1, item.iconId);
            canvas.clearClip();
            // Stat rows are 18 px apart, starting at y 158. Values come from row 0 of
            // Board.statTable, and the max mark compares each one with board.getMaxStat. Stat 0 is
            // drawn as money; the rest are drawn as plain numbers.
            for (int i2 = 0; i2 < Board.statNames.length; i2++) {
                int statY = (i2 * 18) + 158;
                canvas.setColor(colorBlue);
                if (Text.isJapanese()) {
                    canvas.drawString(Board.statNames[i2], 48.0f, statY);
                } else {
                    applyFontSize(canvas, 9);
                    canvas.drawString(Board.statNames[i2], 39.0f, statY + 1);
                    restoreFont(canvas);
                }
                int statVal = Board.statTable[0][i2];
                int statMax = board.getMaxStat(i2);
                if (statVal >= statMax) {
                    canvas.drawImage(this.gameState.sprites.images[129], 72.0f, statY + 3);
                }
                if (i2 == 0) {
                    this.gameState.drawPrice(canvas, 134, statY, statVal, 15);
                } else {
                    this.gameState.drawDigits(canvas, 15, statVal, 134, statY, 0, 4);
                }
            }
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if (this.mode == 77) {
            this.gameState.drawWindow(canvas, 222, 170, "施設強化");
            this.gameState.drawPanel(canvas, 15, 139, 224, 202);
            Board board = this.board;
            Town.drawFacility(canvas, board, this.frame, true);
            Adventurer adventurer = this.gameState.adventurers[0];
            Job job = adventurer.getJob();
            Town.prepareCharacter(0, job.getSpriteId(adventurer), 0, 2, this.frame);
            Town.drawCharacter(canvas, 198, 144, -1, 0);
            SpriteDrawer.addScreenArea(Style.of(2));
        } else if (this.mode == 79) {
            if (this.subMode == 1) {
                this.gameState.drawWindow(canvas, 220, 168, format("売り物 <0>/2", this.mode2 + 1));
            } else if (this.subMode == 4) {
                this.gameState.drawWindow(canvas, 220, 168, format("売り物 <0>/2", this.mode2 + 1));
            } else if (this.subMode == 5) {
                this.gameState.drawWindow(canvas, 220, 168, format("売り物 <0>/2", this.mode2 + 1));
            }
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            drawPageArrows(canvas, 220, 168);
            canvas.setColor(colorBrown);
            canvas.drawString("名前", 30.0f, 69.0f);
            if (this.mode2 == 0) {
                canvas.drawStringAligned("価格", 193.0f, 69.0f, 2);
            } else if (this.mode2 == 1) {
                if (this.subMode == 1) {
                    drawIcon(canvas, 134, 67, 8, 1);
                    drawIcon(canvas, 181, 67, 8, 3);
                } else if (this.subMode == 4) {
                    drawIcon(canvas, 134, 67, 8, 0);
                    drawIcon(canvas, 181, 67, 8, 2);
                } else if (this.subMode == 5) {
                    drawIcon(canvas, 134, 67, 8, 0);
                    drawIcon(canvas, 181, 67, 8, 2);
                }
            }
            // subMode picks the element type: 1 reads Character, 4 Accessory2, 5 Accessory.
            // itemList must hold only that type. subMode must also be one of these three, since
            // the row code dereferences the matching variable.
            Character itemC = null;
            Accessory2 itemA2 = null;
            Accessory itemA3 = null;
            // Four rows of 24 px show, starting at scrollTop. The scroll bar below is given 4 as
            // the visible count to match.
            for (int j = this.scrollTop; j < this.itemList.size(); j++) {
                int row = j - this.scrollTop;
                if (row >= 4) {
                    break;
                }
                if (this.subMode == 1) {
                    itemC = (Character)this.itemList.elementAt(j);
                } else if (this.subMode == 4) {
                    itemA2 = (Accessory2)this.itemList.elementAt(j);
                } else if (this.subMode == 5) {
                    itemA3 = (Accessory)this.itemList.elementAt(j);
                }
                int rowY = (row * 24) + 98;
                if (j == this.cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0f, rowY - 2, 191.0f, 16.0f);
                }
                SpriteDrawer.addArea(canvas, 11, 1, rowY - 2, 233, 16, 131072 | j);
                if (this.subMode == 1) {
                    if (itemC.marked) {
                        canvas.drawImage(this.gameState.sprites.images[148], 10.0f, rowY + 2);
                    }
                    drawIcon(canvas, 30, rowY - 3, 2, itemC.iconId);
                } else if (this.subMode == 4) {
                    if (itemA2.marked) {
                        canvas.drawImage(this.gameState.sprites.images[148], 10.0f, rowY + 2);
                    }
                    drawIcon(canvas, 30, rowY - 3, 3, itemA2.iconId);
                } else if (this.subMode == 5) {
                    if (itemA3.marked) {
                        canvas.drawImage(this.gameState.sprites.images[148], 10.0f, rowY + 2);
                    }
                    drawIcon(canvas, 30, rowY - 3, 4, itemA3.iconId);
                }
                if (j == this.cursor) {
                    this.gameState.sprites.sheets[21].draw(canvas, 19.0f, rowY + 8, this.gameState.sprites.images);
                }
                canvas.setColor(colorBrown);
                if (Text.isJapanese()) {
                    if (this.subMode == 1) {
                        canvas.drawString(itemC.name, 50.0f, rowY);
                    } else if (this.subMode == 4) {
                        canvas.drawString(itemA2.name, 50.0f, rowY);
                    } else if (this.subMode == 5) {
                        canvas.drawString(itemA3.name, 50.0f, rowY);
                    }
                } else {
                    applyFontSize(canvas, 10);
                    if (this.subMode == 1) {
                        canvas.drawString(itemC.name, 50.0f, rowY + 1);
                    } else if (this.subMode == 4) {
                        canvas.drawString(itemA2.name, 50.0f, rowY + 1);
                    } else if (this.subMode == 5) {
                        canvas.drawString(itemA3.name, 50.0f, rowY + 1);
                    }
                    restoreFont(canvas);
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
                    this.gameState.drawPrice(canvas, 211, rowY + 1, itemCost, 15);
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
                        this.gameState.drawBonusValue(canvas, 160, rowY + 1, leftBonus, 12);
                    }
                    if (rightBonus > 0) {
                        this.gameState.drawBonusValue(canvas, 206, rowY + 1, rightBonus, 12);
                    }
                }
            }
            GameState.drawScrollBar(canvas, 221, 85, 111, this.itemList.size() - 1, 4);
            String typeName = "";
            if (this.subMode == 1) {
                typeName = Text.format("武器");
            } else if (this.subMode == 4) {
                typeName = Text.format("防具");
            } else if (this.subMode == 5) {
                typeName = Text.format("ｱｸｾｻﾘｰ");
            }
            drawCenteredTitle(canvas, format("<0>種類の<1>を販売中", this.itemList.size() + "\t" + typeName), 197, false, false);
        } else if (this.mode == 80) {
            this.gameState.drawWindow(canvas, 220, 168, "入居者選択");
            this.gameState.drawPanel(canvas, 17, 74, 219, 184);
            canvas.setColor(colorBrown);
            canvas.drawString("名前", 30.0f, 69.0f);
            canvas.drawStringAligned("費用", 192.0f, 69.0f, 2);
            for (int j = this.scrollTop; j < this.itemList.size(); j++) {
                int row = j - this.scrollTop;
                if (row >= 5) {
                    break;
                }
                Adventurer applicant = (Adventurer)this.itemList.elementAt(j);
                Job job = this.gameState.jobs[applicant.jobIndex];
                int rowY = (row * 19) + 97;
                if (j == this.cursor) {
                    canvas.setColor(colorOrange);
                    canvas.fillRect(23.0f, rowY - 2, 191.0f, 16.0f);
                }
                SpriteDrawer.addArea(canvas, 11, 23, rowY - 2, 191, 16, 131072 | j, Style.of(16).expand(29, 29, 0, 0));
                drawIcon(canvas, 29, rowY - 2);
                drawBadge(canvas, 29, rowY - 1, job.getSpriteId(applicant));
                if (j == this.cursor) {
                    this.gameState.sprites.sheets[21].draw(canvas, 21.0f, rowY + 8, this.gameState.sprites.images);
                }
                canvas.setColor(colorBrown);
                canvas.drawString(applicant.getName(), 48.0f, rowY);
                // The fee is drawn in color 15 when canAfford holds and in color 19 otherwise.
                if (this.gameState.canAfford(applicant.fee)) {
                    this.gameState.drawPrice(canvas, 212, rowY + 1, applicant.fee, 15);
                } else {
                    this.gameState.drawPrice(canvas, 212, rowY + 1, applicant.fee, 19);
                }
            }
            GameState.drawScrollBar(canvas, 221, 85, 111, this.itemList.size() - 1, 5);
            canvas.setColor(colorBrown);
            drawCenteredTitle(canvas, "入居希望者を選択してください", 197, false, false);
        } else {
            drawScreen2(canvas);
        }
    }

	// Builds the lists the current mode works on; returns false when the stage is aborted.
	protected boolean prepare() {
		Vector list;
		int[] slot;
		int i;
		Adventurer adventurer;
		Job job;
		Item item;
		Character chara;
		Accessory2 accessory2;
		Accessory accessory;
		Accessory2[] accessories2;
		Board board;

		switch (mode) {
		case 48:
		case 49:
			// Level 5 or higher refuses modes 48 and 49 with message 48, so Condition.apply only
			// ever sees levels below 5.
			if (town.townLevel >= 5) {
				gameState.postEvent(48, null, null);
				return abortStage();
			}
			Condition.apply(town.townLevel);
			break;
		case 50:
			list = new Vector();
			for (i = 0; i < gameState.adventurers.length; i++) {
				adventurer = gameState.adventurers[i];
				if (adventurer.active == 1) {
					list.addElement(adventurer);
				}
			}
			// shuffle the candidates
			for (i = 0; i < list.size(); i++) {
				adventurer = (Adventurer) list.elementAt(i);
				int idx = Rng.nextInt(list.size());
				if (idx != i) {
					list.setElementAt(list.elementAt(idx), i);
					list.setElementAt(adventurer, idx);
				}
			}
			itemList = new Vector();
			for (i = 0; i < list.size(); i++) {
				adventurer = (Adventurer) list.elementAt(i);
				// layout entry whose position column matches this index
				slot = null;
				// rankUpPlaces needs a row whose column 2 equals every index reached. Without one,
				// slot stays null and building the entry throws.
				for (int j = 0; j < rankUpPlaces.length; j++) {
					if (rankUpPlaces[j][2] == i) {
						slot = rankUpPlaces[j];
						break;
					}
				}
				// Each entry is {id, column 0 + 150, column 1, column 3, column 4} of the matching
				// layout row. For example, a row starting with 10 gives an x of 160.
				itemList.addElement(new int[] {
					adventurer.id,
					slot[0]+150,
					slot[1],
					slot[3],
					slot[4]
				});
				// Caps the entries at rankUpPlaces.length: at most ten adventurers get a place.
				if (itemList.size() >= rankUpPlaces.length) {
					break;
				}
			}
			break;
		case 51:
			filterItems();
			if (itemList.size() == 0) {
				gameState.postEvent(49, null, null);
				return abortStage();
			}
			if (!gameState.hasFlag(100)) {
				gameState.postEvent(100, null, null);
			}
			columnIndex = 0;
			cursorY2 = 0;
			candidateList = new Vector();
			for (i = 0; i < gameState.adventurers.length; i++) {
				adventurer = gameState.adventurers[i];
				if (adventurer.active != 0) {
					candidateList.addElement(adventurer);
				}
			}
			if (candidateList.size() > 0) {
				// The two ids are drawn independently, so both can name the same adventurer. With
				// no active adventurers, both stay 0.
				i = Rng.nextInt(candidateList.size());
				columnIndex = ((Adventurer) candidateList.elementAt(i)).id;
				i = Rng.nextInt(candidateList.size());
				cursorY2 = ((Adventurer) candidateList.elementAt(i)).id;
			}
			break;
		case 54:
			itemList = new Vector();
			for (i = 0; i < gameState.adventurers.length; i++) {
				adventurer = gameState.adventurers[i];
				if (adventurer.active != 0) {
					itemList.addElement(adventurer);
				}
			}
			break;
		case 59:
			itemList = new Vector();
			// subMode is used directly as an adventurers index here.
			itemList.addElement(gameState.adventurers[subMode]);
			break;
		case 60:
			if (!gameState.hasFlag(111)) {
				gameState.postEvent(111, null, null);
			}
			// The soft keys are set only while canDismiss is 0 (no dismiss).
			if (canDismiss == 0) {
				setSoftKeys(GameState.softKeyIds[0], GameState.softKeyIds[2]);
			}
			if (this.adventurer != null) {
				this.adventurer.update();
			}
			break;
		case 61:
			adventurer = this.adventurer;
			itemList = new Vector();
			for (i = 0; i < gameState.jobs.length; i++) {
				job = gameState.jobs[i];
				if (job.status == 0) {
				  continue;
				}
				// A classId of -1 makes the job open to every class. Otherwise it must match the
				// adventurer's classId.
				if (job.classId == -1 || job.classId == adventurer.classId) {
					itemList.addElement(job);
				}
			}
			if (itemList.size() == 0) {
				openForm(createMessage("職業がありません"));
				return abortStage();
			}
			// Exchange sort by ascending order: after pass i, position i holds the smallest
			// remaining key. Equal keys are never swapped.
			for (i = 0; i < itemList.size()-1; i++) {
				for (int j = itemList.size()-1; j > i; j--) {
					Job earlier = (Job) itemList.elementAt(i);
					Job later = (Job) itemList.elementAt(j);
					if (later.order < earlier.order) {
						itemList.setElementAt(later, i);
						itemList.setElementAt(earlier, j);
					}
				}
			}
			break;
		case 62:
			adventurer = this.adventurer;
			itemList = new Vector();
			for (i = 0; i < gameState.jobs.length; i++) {
				job = gameState.jobs[i];
				if (job.status == 0) {
				  continue;
				}
				if (job.classId == -1 || job.classId == adventurer.classId) {
					itemList.addElement(job);
				}
			}
			if (itemList.size() == 0) {
				openForm(createMessage("職業がありません"));
				return abortStage();
			}
			for (i = 0; i < itemList.size()-1; i++) {
				for (int j = itemList.size()-1; j > i; j--) {
					Job earlier = (Job) itemList.elementAt(i);
					Job later = (Job) itemList.elementAt(j);
					if (later.order < earlier.order) {
						itemList.setElementAt(later, i);
						itemList.setElementAt(earlier, j);
					}
				}
			}
			// indexOf gives -1 when job is not among the listed jobs. The assignment below
			// runs either way.
			mode2 = itemList.indexOf(this.job);
			Adventurer.assignJob(adventurer, this.job);
			break;
		case 63:
			Town.iconId = Values.convert(Town.heightEnds[Rng.nextInt(Town.heightEnds.length)]);
			break;
		case 64:
			if (!gameState.hasFlag(99)) {
				gameState.postEvent(99, null, null);
			}
			// Lists 0 to 3 hold characters, type-2 accessories2, other accessories2 and
			// accessories. List 4 holds items in stock and keeps table order, since only lists 0
			// to 3 are sorted.
			categoryLists = new Vector[5];
			for (i = 0; i < categoryLists.length; i++) {
				categoryLists[i] = new Vector();
				if (i == 4) {
					for (int j = 0; j < gameState.items.length; j++) {
						item = gameState.items[j];
						if (item.count > 0) {
							categoryLists[i].addElement(item);
						}
					}
				} else if (i == 0) {
					for (int j = 0; j < gameState.characters.length; j++) {
						chara = gameState.characters[j];
						if (chara.status != 0) {
							categoryLists[i].addElement(chara);
						}
					}
				} else if (i == 1) {
					for (int j = 0; j < gameState.accessories2.length; j++) {
						accessory2 = gameState.accessories2[j];
						if (accessory2.status != 0 && accessory2.slotType == 2) {
							categoryLists[i].addElement(accessory2);
						}
					}
				} else if (i == 2) {
					for (int j = 0; j < gameState.accessories2.length; j++) {
						accessory2 = gameState.accessories2[j];
						if (accessory2.status != 0 && accessory2.slotType != 2) {
							categoryLists[i].addElement(accessory2);
						}
					}
				} else if (i == 3) {
					for (int j = 0; j < gameState.accessories.length; j++) {
						accessory = gameState.accessories[j];
						if (accessory.status != 0) {
							categoryLists[i].addElement(accessory);
						}
					}
				}
			}
			for (i = 0; i < categoryLists[0].size()-1; i++) {
				for (int j = categoryLists[0].size()-1; j > i; j--) {
					Character earlier = (Character) categoryLists[0].elementAt(i);
					Character later = (Character) categoryLists[0].elementAt(j);
					if (later.sortKey < earlier.sortKey) {
						categoryLists[0].setElementAt(later, i);
						categoryLists[0].setElementAt(earlier, j);
					}
				}
			}
			for (i = 0; i < categoryLists[1].size()-1; i++) {
				for (int j = categoryLists[1].size()-1; j > i; j--) {
					Accessory2 earlier = (Accessory2) categoryLists[1].elementAt(i);
					Accessory2 later = (Accessory2) categoryLists[1].elementAt(j);
					if (later.sortKey < earlier.sortKey) {
						categoryLists[1].setElementAt(later, i);
						categoryLists[1].setElementAt(earlier, j);
					}
				}
			}
			for (i = 0; i < categoryLists[2].size()-1; i++) {
				for (int j = categoryLists[2].size()-1; j > i; j--) {
					Accessory2 earlier = (Accessory2) categoryLists[2].elementAt(i);
					Accessory2 later = (Accessory2) categoryLists[2].elementAt(j);
					if (later.sortKey < earlier.sortKey) {
						categoryLists[2].setElementAt(later, i);
						categoryLists[2].setElementAt(earlier, j);
					}
				}
			}
			for (i = 0; i < categoryLists[3].size()-1; i++) {
				for (int j = categoryLists[3].size()-1; j > i; j--) {
					Accessory earlier = (Accessory) categoryLists[3].elementAt(i);
					Accessory later = (Accessory) categoryLists[3].elementAt(j);
					if (later.sortKey < earlier.sortKey) {
						categoryLists[3].setElementAt(later, i);
						categoryLists[3].setElementAt(earlier, j);
					}
				}
			}
			break;
		case 71:
			itemList = new Vector();
			adventurer = this.adventurer;
			chara = adventurer.getCharacter();
			accessories2 = adventurer.getAccessories();
			accessory = adventurer.getAccessory();
			// Entries are {slot kind, id}, with kind 0 for the character, 1 and 2 for the two
			// accessories2 slots, and 3 for the accessory. Empty slots add nothing.
			if (chara != null) {
				itemList.addElement(new int[] {
					0,
					chara.id
				});
			}
			if (accessories2[0] != null) {
				itemList.addElement(new int[] {
					1,
					accessories2[0].id
				});
			}
			if (accessories2[1] != null) {
				itemList.addElement(new int[] {
					2,
					accessories2[1].id
				});
			}
			if (accessory != null) {
				itemList.addElement(new int[] {
					3,
					accessory.id
				});
			}
			// mode2 moves to the entry whose kind equals subMode. If that slot is empty, mode2
			// keeps its previous value.
			for (i = 0; i < itemList.size(); i++) {
				if (((int[]) itemList.elementAt(i))[0] != subMode) {
					continue;
				}
				mode2 = i;
				break;
			}
			return true;
		case 72:
		case 73:
			// Entries are {subMode, table index}, not ids. Mode 72 lists every owned accessories2
			// for subMode 1 and 2. Mode 73 gives type 2 to subMode 1 and the rest to subMode 2.
			itemList = new Vector();
			if (subMode == 0) {
				for (i = 0; i < gameState.characters.length; i++) {
					if (gameState.characters[i].status != 0) {
						itemList.addElement(new int[] {
							subMode,
							i
						});
					}
				}
			} else if (subMode == 1 || subMode == 2) {
				if (mode == 72) {
					for (i = 0; i < gameState.accessories2.length; i++) {
						if (gameState.accessories2[i].status != 0) {
							itemList.addElement(new int[] {
								subMode,
								i
							});
						}
					}
				} else {
					for (i = 0; i < gameState.accessories2.length; i++) {
						accessory2 = gameState.accessories2[i];
						if (accessory2.status != 0) {
							if (subMode == 1) {
								if (accessory2.slotType == 2) {
									itemList.addElement(new int[] {
										subMode,
										i
									});
								}
							} else {
								if (accessory2.slotType != 2) {
									itemList.addElement(new int[] {
										subMode,
										i
									});
								}
							}
						}
					}
				}
			} else {
				// Only subMode 3 reads the accessories table. A subMode above 3 leaves the list
				// empty.
				if (subMode == 3) {
					for (i = 0; i < gameState.accessories.length; i++) {
						if (gameState.accessories[i].status != 0) {
							itemList.addElement(new int[] {
								subMode,
								i
							});
						}
					}
				}
			}
			if (subMode == 0) {
				for (i = 0; i < itemList.size()-1; i++) {
					for (int j = itemList.size()-1; j > i; j--) {
						slot = (int[]) itemList.elementAt(i);
						int[] later = (int[]) itemList.elementAt(j);
						int earlierKey = gameState.characters[slot[1]].sortKey;
						int laterKey = gameState.characters[later[1]].sortKey;
						if (laterKey < earlierKey) {
							itemList.setElementAt(later, i);
							itemList.setElementAt(slot, j);
						}
					}
				}
			} else if (subMode == 1 || subMode == 2) {
				for (i = 0; i < itemList.size()-1; i++) {
					for (int j = itemList.size()-1; j > i; j--) {
						slot = (int[]) itemList.elementAt(i);
						int[] later = (int[]) itemList.elementAt(j);
						int earlierKey = gameState.accessories2[slot[1]].sortKey;
						int laterKey = gameState.accessories2[later[1]].sortKey;
						if (laterKey < earlierKey) {
							itemList.setElementAt(later, i);
							itemList.setElementAt(slot, j);
						}
					}
				}
			} else if (subMode == 3) {
				for (i = 0; i < itemList.size()-1; i++) {
					for (int j = itemList.size()-1; j > i; j--) {
						slot = (int[]) itemList.elementAt(i);
						int[] later = (int[]) itemList.elementAt(j);
						int earlierKey = gameState.accessories[slot[1]].sortKey;
						int laterKey = gameState.accessories[later[1]].sortKey;
						if (laterKey < earlierKey) {
							itemList.setElementAt(later, i);
							itemList.setElementAt(slot, j);
						}
					}
				}
			}
			// cursor on the entry holding the current value, first entry otherwise
			mode2 = 0;
			for (int j = 0; j < itemList.size(); j++) {
				// The comparison is against the table index in column 1, so changedValue must be
				// an index into the table chosen by subMode.
				if (((int[]) itemList.elementAt(j))[1] == changedValue) {
					mode2 = j;
					break;
				}
			}
			return true;
		case 74:
			itemList = new Vector();
			board = this.board;
			// Subtypes 1, 4 and 5 list characters, accessories2 and accessories. Subtype 6 collects
			// through Board. Any other subtype leaves itemList empty without aborting.
			if (board.subtype == 1 || board.subtype == 4 || board.subtype == 5) {
				if (board.subtype == 1) {
					for (i = 0; i < gameState.characters.length; i++) {
						if (gameState.characters[i].status != 0) {
							itemList.addElement(gameState.characters[i]);
						}
					}
				} else if (board.subtype == 4) {
					for (i = 0; i < gameState.accessories2.length; i++) {
						if (gameState.accessories2[i].status != 0) {
							itemList.addElement(gameState.accessories2[i]);
						}
					}
				} else if (board.subtype == 5) {
					for (i = 0; i < gameState.accessories.length; i++) {
						if (gameState.accessories[i].status != 0) {
							itemList.addElement(gameState.accessories[i]);
						}
					}
				}
			} else if (board.subtype == 6) {
				Board.collect(itemList);
			}
			// When monster is null, candidateList keeps whatever an earlier mode left in it.
			if (monster != null) {
				candidateList = new Vector();
				for (i = 0; i < monster.entries.size(); i++) {
					slot = (int[]) monster.entries.elementAt(i);
					candidateList.addElement(slot);
				}
			}
			break;
		case 75:
			itemList = new Vector();
			for (i = 0; i < gameState.items.length; i++) {
				item = gameState.items[i];
				if (item.count > 0) {
					itemList.addElement(item);
				}
			}
			if (itemList.size() == 0) {
				gameState.postEvent(15, null, null);
				return abortStage();
			}
			break;
		case 76:
			Board.apply(this.board, this.item, monster);
			break;
		case 79:
			itemList = new Vector();
			// subMode uses the same numbering as board subtypes: 1, 4 and 5. Any other value yields
			// an empty, unsorted list.
			if (subMode == 1) {
				for (i = 0; i < gameState.characters.length; i++) {
					if (gameState.characters[i].status != 0) {
						itemList.addElement(gameState.characters[i]);
					}
				}
			} else if (subMode == 4) {
				for (i = 0; i < gameState.accessories2.length; i++) {
					if (gameState.accessories2[i].status != 0) {
						itemList.addElement(gameState.accessories2[i]);
					}
				}
			} else if (subMode == 5) {
				for (i = 0; i < gameState.accessories.length; i++) {
					if (gameState.accessories[i].status != 0) {
						itemList.addElement(gameState.accessories[i]);
					}
				}
			}
			if (subMode == 1) {
				for (i = 0; i < itemList.size()-1; i++) {
					for (int j = itemList.size()-1; j > i; j--) {
						Character earlier = (Character) itemList.elementAt(i);
						Character later = (Character) itemList.elementAt(j);
						if (later.sortKey < earlier.sortKey) {
							itemList.setElementAt(later, i);
							itemList.setElementAt(earlier, j);
						}
					}
				}
			} else if (subMode == 4) {
				for (i = 0; i < itemList.size()-1; i++) {
					for (int j = itemList.size()-1; j > i; j--) {
						Accessory2 earlier = (Accessory2) itemList.elementAt(i);
						Accessory2 later = (Accessory2) itemList.elementAt(j);
						if (later.sortKey < earlier.sortKey) {
							itemList.setElementAt(later, i);
							itemList.setElementAt(earlier, j);
						}
					}
				}
			} else if (subMode == 5) {
				for (i = 0; i < itemList.size()-1; i++) {
					for (int j = itemList.size()-1; j > i; j--) {
						Accessory earlier = (Accessory) itemList.elementAt(i);
						Accessory later = (Accessory) itemList.elementAt(j);
						if (later.sortKey < earlier.sortKey) {
							itemList.setElementAt(later, i);
							itemList.setElementAt(earlier, j);
						}
					}
				}
			}
			break;
		case 80:
			itemList = new Vector();
			Board.collect(itemList);
			if (itemList.size() == 0) {
				gameState.postEvent(16, null, null);
				return abortStage();
			}
			break;
		case 81:
			Board.apply(this.board, monster);
			break;
		case 82:
			itemList = new Vector();
			if (subMode == 0) {
				for (i = 0; i < gameState.adventurers.length; i++) {
					adventurer = gameState.adventurers[i];
					if (adventurer.active != 0) {
						// getRelic must not return null for an active adventurer. The cap is
						// checked after each active one, so at most 3 are listed.
						if (adventurer.getRelic().category == 1) {
							itemList.addElement(adventurer);
						}
						if (itemList.size() >= 3) {
							break;
						}
					}
				}
				// Falls back to the first adventurer whatever its status. That means the abort
				// below is reached only for a subMode other than 0 and 1.
				if (itemList.size() == 0) {
					itemList.addElement(gameState.adventurers[0]);
				}
			} else if (subMode == 1) {
				for (i = 0; i < gameState.adventurers.length; i++) {
					adventurer = gameState.adventurers[i];
					if (adventurer.active != 0) {
						if (adventurer.getRelic().category == 0) {
							itemList.addElement(adventurer);
						}
						if (itemList.size() >= 3) {
							break;
						}
					}
				}
				if (itemList.size() == 0) {
					itemList.addElement(gameState.adventurers[0]);
				}
			}
			if (itemList.size() == 0) {
				return abortStage();
			}
			break;
		case 84:
			itemList = new Vector();
			if (subMode == 0) {
				for (i = 0; i < gameState.items.length; i++) {
					item = gameState.items[i];
					if (item.reserve > 0) {
						itemList.addElement(item);
					}
				}
			} else if (subMode == 1) {
				for (i = 0; i < gameState.items.length; i++) {
					item = gameState.items[i];
					if (item.count > 0) {
						itemList.addElement(item);
					}
				}
			}
			// A subMode other than 0 and 1 aborts with no message. showTradePrompt runs only when the
			// list is non-empty.
			if (itemList.size() == 0) {
				if (subMode == 0) {
					gameState.postEvent(13, null, null);
				} else if (subMode == 1) {
					gameState.postEvent(15, null, null);
				}
				return abortStage();
			}
			showTradePrompt(subMode);
			break;
		case 85:
			itemList = new Vector();
			for (i = 0; i < gameState.boards.length; i++) {
				board = gameState.boards[i];
				if (board.status != 2) {
					// A board is listed only if its status is not 2 and its unlock level is
					// neither -1 nor above the town level. At level 3, a board unlocking at 3 is
					// shown and one at 4 is skipped.
					if (board.unlockLevel == -1 || board.unlockLevel > town.townLevel) {
					  continue;
					}
					itemList.addElement(board);
				}
			}
			if (itemList.size() == 0) {
				gameState.postEvent(13, null, null);
				return abortStage();
			}
			break;
		case 87:
			itemList = new Vector();
			for (i = 0; i < gameState.adventurers.length; i++) {
				adventurer = gameState.adventurers[i];
				if (adventurer.active != 0) {
					itemList.addElement(adventurer);
				}
			}
			// The turn count advances and refreshRanks runs before sorting, so the sort reads rank
			// values after refresh.
			town.turns++;
			Adventurer.refreshRanks();
			// highest rank first
			for (i = 0; i < itemList.size()-1; i++) {
				for (int j = itemList.size()-1; j > i; j--) {
					Adventurer earlier = (Adventurer) itemList.elementAt(i);
					Adventurer later = (Adventurer) itemList.elementAt(j);
					if (later.rank > earlier.rank) {
						itemList.setElementAt(later, i);
						itemList.setElementAt(earlier, j);
					}
				}
			}
			active = false;
			break;
		case 90:
			itemList = new Vector();
			for (i = 0; i < gameState.adventurers.length; i++) {
				adventurer = gameState.adventurers[i];
				// Only active adventurers with attributes[2] equal to 1 are listed. An empty list does
				// not abort.
				if (adventurer.active != 0 && adventurer.attributes[2] == 1) {
					itemList.addElement(adventurer);
				}
			}
			break;
		case 100:
			Town.reset();
			break;
		default:
			break;
		}
		// Every mode not aborted above, including unknown ones, reports success.
		return true;
	}

	/** Cancels the open: the dialog closes before it is shown, and prepare returns false. */
	private boolean abortStage() {
		close();
		return false;
	}

    // Handles input and timing for the dialog's current mode.
    boolean updateLogic() {
        // Modes 48 and 49 share the confirm handling. Only 48 moves the cursor, which wraps over 0
        // to 4.
        if (mode == 48 || mode == 49) {
            if (mode == 48) {
                if (Keys.isRepeated(0x20000)) {
                    if (cursor == 0) {
                        cursor = 4;
                    } else {
                        cursor--;
                    }
                }
                if (Keys.isRepeated(0x80000)) {
                    if (cursor == 4) {
                        cursor = 0;
                    } else {
                        cursor++;
                    }
                }
            }
            if (Keys.isPressed(0x100000)) {
                // Cursor 0 is the promotion entry. Cursors 1 to 4 show events taken from the
                // rank's eventIds, offset by 154.
                if (cursor != 0) {
                    int eventId = gameState.rankConditions[town.townLevel].eventIds[cursor - 1];
                    gameState.postEvent(eventId + 154, null, null);
                    return false;
                }
                if (!Bits.has(town.flags, 8)) {
                    town.setFlag(8);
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
                        gameState.postEvent(37, null, null);
                    }
                    Condition.reset();
                    for (int k1 = 0; k1 < gameState.milestones.length; k1++) {
                        // At most one milestone news item is added per promotion, however many
                        // milestones match the rank.
                        if (gameState.milestones[k1].level == town.townLevel) {
                            gameState.addNews(18, null);
                            break;
                        }
                    }
                    // Every facility whose rank equals the town's rank is unlocked and
                    // announced.
                    for (int k1 = 0; k1 < gameState.events.length; k1++) {
                        Event unlocked = gameState.events[k1];
                        if (unlocked.rank == town.townLevel) {
                            unlocked.unlock();
                            gameState.addNews(6, unlocked.name);
                        }
                    }
                    openForm(new DialogForm(50));
                    // Event ids follow the rank: rank 1 gives 53, rank 5 gives 57.
                    gameState.postEvent(town.townLevel - 1 + 53, null, null);
                    if (town.townLevel == 5) {
                        gameState.postEvent(47, null, null);
                    }
                    if (town.townLevel < 5) {
                        // Below rank 5, the event text is the first name and the rank joined by a
                        // tab.
                        gameState.postEvent(town.townLevel - 1 + 42, gameState.stats.strings[0] + "\t" + town.townLevel, null);
                        gameState.postEvent(41, null, null);
                    } else if (town.townLevel == 5) {
                        gameState.postEvent(46, null, null);
                    }
                    if (town.townLevel == 1 || town.townLevel == 3 || town.townLevel == 5) {
                        gameState.postEvent(town.townLevel - 1 + 206, null, null);
                    }
                    // The next rank's conditions follow (at the top rank 49 refuses with event 48).
                    openForm(new DialogForm(49));
                    close();
                    return true;
                }
                if (mode == 48) {
                    // Exactly three cleared conditions picks event 39; any other count picks event
                    // 38.
                    if (clearedCount == 3) {
                        gameState.postEvent(39, null, null);
                    } else {
                        gameState.postEvent(38, null, null);
                    }
                } else if (mode == 49) {
                    close();
                }
            } else if (GameState.isPressed(2)) {
                close();
            }
        } else if (mode == 50) {
            // There are three timed phases, and the music cue starts on frame 1. Confirm is
            // accepted only in the last phase, once its length has passed.
            if (mode2 == 0 && frame == 1) {
                gameState.playMusicCue(3);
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
            if (Keys.isPressed(0x100000) && mode2 == 2 && frame >= gridSteps[2][gridSteps[2].length - 1]) {
                gameState.resumeMusic();
                return close();
            }
        } else if (mode == 51) {
            // nextForm is confirm form 52. Its choice 0 means a facility was used, so the list
            // is reloaded.
            if (nextForm != null) {
                if (nextForm.choice == 0) {
                    filterItems();
                }
                nextForm = null;
            }
            // Closing on an empty list must come before the modulo below, which would divide by
            // zero with size 0.
            if (itemList.size() == 0) {
                return close();
            }
            int size = itemList.size();
            // The cursor wraps: with 7 entries, moving back from 0 gives (0 - 1 + 7) % 7 = 6.
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            // A five-row window is kept around the cursor. Cursor 7 moves the window start to 7 -
            // 5 + 1 = 3, showing rows 3 to 7.
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            if (scrollTop + 5 <= cursor) {
                scrollTop = cursor - 5 + 1;
            }
            if (Keys.isPressed(0x100000)) {
                // Action points are checked before cost, so with none left the cost message never
                // shows.
                if (town.eventsLeft <= 0) {
                    gameState.postEvent(50, null, null);
                    return false;
                }
                Event selected = (Event) itemList.elementAt(cursor);
                if (!town.canPay(selected.cost)) {
                    gameState.postEvent(12, null, null);
                    return false;
                }
                nextForm = new DialogForm(52);
                nextForm.townEvent = selected;
                openForm(nextForm);
                // The new mark is cleared as soon as the facility is picked, even if the
                // confirmation is later declined.
                selected.isNew = false;
            } else if (GameState.isPressed(2)) {
                close();
            }
        } else if (mode == 52) {
            if (Keys.isRepeated(0x10000)) {
                cursor = (cursor - 1 + 2) % 2;
            }
            if (Keys.isRepeated(0x40000)) {
                cursor = (cursor + 1) % 2;
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            if (scrollTop + 5 <= cursor) {
                scrollTop = cursor - 5 + 1;
            }
            if (Keys.isPressed(0x100000)) {
                // Only choice 0 pays and runs the facility. The other choice, or cancel, sets
                // choice 1 for the parent.
                if (cursor == 0) {
                    Event selected = townEvent;
                    town.pay(selected.cost);
                    DialogForm form = new DialogForm(53);
                    form.townEvent = selected;
                    openForm(form);
                    // Use count, flag bit 4 and the town's facility count are updated when the
                    // result form is queued, before it plays.
                    selected.count++;
                    selected.flags = Bits.set(selected.flags, 4);
                    town.eventCount++;
                    choice = 0;
                } else {
                    choice = 1;
                }
                return close();
            }
            if (GameState.isPressed(2)) {
                choice = 1;
                close();
            }
        } else if (mode == 53) {
            // The sound plays on frame 70, and confirm is accepted only from frame 120.
            if (frame == phaseTimes[1]) {
                gameState.playSound(5);
            }
            if (Keys.isPressed(0x100000) && frame >= phaseTimes[phaseTimes.length - 1]) {
                // The action point is spent when the result is dismissed, not when the cost is
                // paid.
                town.eventsLeft--;
                Event used = townEvent;
                if (used.type == 0) {
                    for (int k1 = 0; k1 < gameState.adventurers.length; k1++) {
                        Adventurer adventurer = gameState.adventurers[k1];
                        if (adventurer.active != 0) {
                            used.apply(adventurer);
                        }
                    }
                    town.addFame(used.amount, true, 4);
                } else if (used.type == 1) {
                    for (int k1 = 0; k1 < gameState.adventurers.length; k1++) {
                        Adventurer adventurer = gameState.adventurers[k1];
                        if (adventurer.active != 0) {
                            used.apply(adventurer);
                        }
                    }
                } else if (used.type == 2) {
                    town.addFame(used.amount, true, 5);
                } else if (used.type == 3) {
                    town.upgrade();
                } else if (used.type != 4) {
                    if (used.type == 5) {
                        // stats[11] is capped at 3.
                        town.stats[11] = GameState.min(town.stats[11] + 1, 3);
                    } else if (used.type == 6) {
                        town.setFlag(1);
                        town.setFlag(2);
                        gameState.postEvent(104, null, null);
                        // Event 219 is shown only the first time.
                        if (!gameState.hasFlag(219)) {
                            gameState.postEvent(219, null, null);
                        }
                    }
                }
                // Only types 0 and 1 get the follow-up form. Its two party members are drawn
                // independently, so both can be the same adventurer.
                if (used.type == 0 || used.type == 1) {
                    itemList = new Vector();
                    for (int k1 = 0; k1 < gameState.adventurers.length; k1++) {
                        Adventurer adventurer = gameState.adventurers[k1];
                        if (adventurer.active != 0) {
                            itemList.addElement(adventurer);
                        }
                    }
                    Adventurer first = (Adventurer) itemList.elementAt(Rng.nextInt(itemList.size()));
                    Adventurer second = (Adventurer) itemList.elementAt(Rng.nextInt(itemList.size()));
                    DialogForm form = new DialogForm(54);
                    form.townEvent = used;
                    // Here subMode and changedValue carry adventurer ids.
                    form.subMode = first.id;
                    form.changedValue = second.id;
                    openForm(form);
                }
                return close();
            }
        } else if (mode == 54) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            if (scrollTop + 5 <= cursor) {
                scrollTop = cursor - 5 + 1;
            }
            if (Keys.isPressed(0x100000)) {
                return close();
            }
            if (GameState.isPressed(2)) {
                return close();
            }
        } else if (mode == 55) {
            Keys.clear();
            int[] targetPos = ViewState.markerScreen;
            Vector3 cameraPos = ViewState.camera;
            // The delta vector belongs to the field view and is overwritten each frame.
            Vector3 delta = gameState.viewState.moveVector;
            // This is a camera pan: position and target move together by one step toward the goal
            // each frame. With dx 30 and dy 40 the distance is 50, and a step of 10 gives a delta
            // of (6, 8).
            float distance = (float) Math.sqrt((targetPos[0] - cameraPos.x) * (targetPos[0] - cameraPos.x)
                    + (targetPos[1] - cameraPos.y) * (targetPos[1] - cameraPos.y));
            float step = Rng.mapRange(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
            // When the remaining distance is below one step, the camera snaps to the goal and
            // closes instead of overshooting.
            if (distance < step) {
                ViewState.camera.x = targetPos[0];
                ViewState.camera.y = targetPos[1];
                ViewState.cameraTarget.x = targetPos[0];
                ViewState.cameraTarget.y = targetPos[1];
                return close();
            }
            delta.x = (targetPos[0] - cameraPos.x) * step / distance;
            delta.y = step * (targetPos[1] - cameraPos.y) / distance;
            ViewState.camera.add(delta);
            ViewState.cameraTarget.add(delta);
        } else if (mode == 56) {
            Keys.clear();
            Party enemy;
            int[] targetPos;
            if (town.visitors.size() > 0) {
                // Only the first enemy is followed, and with no enemies the pan ends at once.
                enemy = (Party) town.visitors.elementAt(0);
                targetPos = enemy.position;
            } else {
                enemy = null;
                targetPos = null;
            }
            if (enemy == null) {
                return close();
            }
            Vector3 cameraPos = ViewState.camera;
            Vector3 delta = gameState.viewState.moveVector;
            float distance = (float) Math.sqrt((targetPos[0] - cameraPos.x) * (targetPos[0] - cameraPos.x)
                    + (targetPos[1] - cameraPos.y) * (targetPos[1] - cameraPos.y));
            float step = Rng.mapRange(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
            if (distance < step) {
                ViewState.camera.x = targetPos[0];
                ViewState.camera.y = targetPos[1];
                ViewState.cameraTarget.x = targetPos[0];
                ViewState.cameraTarget.y = targetPos[1];
                return close();
            }
            delta.x = (targetPos[0] - cameraPos.x) * step / distance;
            delta.y = step * (targetPos[1] - cameraPos.y) / distance;
            ViewState.camera.add(delta);
            ViewState.cameraTarget.add(delta);
        } else if (mode == 57 || mode == 58) {
            Keys.clear();
            int[] targetPos;
            if (mode == 57) {
                Party party = null;
                if (town.selectedHero != null) {
                    Hero hero = town.selectedHero;
                    // Mode 57 follows the party sent to the quest taken, and only while it is
                    // on its way.
                    if (hero.getTarget() != null) {
                        party = hero.getTarget();
                    }
                }
                if (party == null) {
                    return close();
                }
                targetPos = party.position;
            } else if (mode == 58) {
                Hero hero = town.selectedHero;
                if (hero == null) {
                    return close();
                }
                // Mode 58 aims at the hero's tile position with 30 added to x and 15 taken from
                // y. tileCenters is indexed by position[1] first, then position[0].
                targetPos = new int[]{MapData.tileCenters[hero.position[1]][hero.position[0]][0] + 30,
                        MapData.tileCenters[hero.position[1]][hero.position[0]][1] - 15};
            } else {
                targetPos = null;
            }
            Vector3 cameraPos = ViewState.camera;
            Vector3 delta = gameState.viewState.moveVector;
            float distance = (float) Math.sqrt((targetPos[0] - cameraPos.x) * (targetPos[0] - cameraPos.x)
                    + (targetPos[1] - cameraPos.y) * (targetPos[1] - cameraPos.y));
            float step = Rng.mapRange(distance, 10.0F, 150.0F, 5.0F, 26.0F, true);
            if (distance < step) {
                ViewState.camera.x = targetPos[0];
                ViewState.camera.y = targetPos[1];
                ViewState.cameraTarget.x = targetPos[0];
                ViewState.cameraTarget.y = targetPos[1];
                return close();
            }
            delta.x = (targetPos[0] - cameraPos.x) * step / distance;
            delta.y = step * (targetPos[1] - cameraPos.y) / distance;
            ViewState.camera.add(delta);
            ViewState.cameraTarget.add(delta);
        } else if (mode == 59) {
            if (frame == 1) {
                gameState.playSound(5);
            }
            if (Keys.isPressed(0x100000) && frame >= confirmSteps[confirmSteps.length - 1]) {
                ((Adventurer) itemList.elementAt(0)).satisfaction = 10;
                close();
            }
        } else if (mode == 60) {
            // mode2 is restored each frame from scrollTop, which holds this form's row. Row 2
            // is a horizontal strip whose cursor runs 0 to 3.
            int previous = mode2;
            mode2 = scrollTop;
            // Entering row 2 puts the strip cursor on the side it was entered from: 0 from row 1,
            // 3 from row 3.
            if (mode2 == 2 && mode2 != previous) {
                if (previous == 1) {
                    cursor = 0;
                } else if (previous == 3) {
                    cursor = 3;
                }
            }
            if (mode2 != 0 && mode2 != 1 && mode2 != 3) {
                if (mode2 == 2) {
                    // In row 2 the keys move along the strip and leave it at either end, to row 1
                    // below 0 and to row 3 above 3.
                    if (Keys.isRepeated(0x20000)) {
                        if (cursor == 0) {
                            mode2 = 1;
                        } else {
                            cursor--;
                        }
                    }
                    if (Keys.isRepeated(0x80000)) {
                        if (cursor == 3) {
                            mode2 = 3;
                        } else {
                            cursor++;
                        }
                    }
                }
            } else {
                int before = mode2;
                if (Keys.isRepeated(0x20000)) {
                    // Rows 0, 1 and 3 cycle through all four rows with wrap, so row 2 can also be
                    // reached from here.
                    mode2 = (mode2 - 1 + 4) % 4;
                }
                if (Keys.isRepeated(0x80000)) {
                    mode2 = (mode2 + 1) % 4;
                }
                if (before != mode2 && mode2 == 2) {
                    if (before == 1) {
                        cursor = 0;
                    } else if (before == 3) {
                        cursor = 3;
                    }
                }
            }
            scrollTop = mode2;
            if (Keys.isPressed(0x100000)) {
                if (mode2 == 0) {
                    Party unit = Town.findUnit(adventurer);
                    if (unit != null) {
                        // In battle, a unit under half its max HP or in state 7 opens the
                        // equipment form on tab 4 with a preset cursor.
                        if (Town.isBattleActive() && (unit.getHp() < unit.getMaxHp() / 2 || unit.state == 7)) {
                            DialogForm healForm = new DialogForm(64);
                            healForm.adventurer = adventurer;
                            healForm.mode2 = 4;
                            // The preset cursor counts the stocked entries that come before the
                            // first entry with recovery above 0. With stocks {2, 0, 1} ahead of
                            // it, the cursor is 2. If no entry has recovery, every stocked entry
                            // is counted.
                            int index = 0;
                            for (int k1 = 0; k1 < gameState.items.length; k1++) {
                                Item item = gameState.items[k1];
                                if (item.recovery > 0) {
                                    break;
                                }
                                if (item.count > 0) {
                                    index++;
                                }
                            }
                            healForm.cursor = index;
                            return openForm(healForm);
                        }
                    }
                    DialogForm form = new DialogForm(64);
                    form.adventurer = adventurer;
                    return openForm(form);
                }
                if (mode2 == 1) {
                    if (!gameState.hasFlag(112)) {
                        gameState.postEvent(112, null, null);
                    }
                    DialogForm form = new DialogForm(61);
                    form.adventurer = adventurer;
                    return openForm(form);
                }
                if (mode2 == 2) {
                    DialogForm form = new DialogForm(64);
                    form.adventurer = adventurer;
                    // The strip position picks the starting tab of the equipment form.
                    form.mode2 = cursor;
                    return openForm(form);
                }
            } else {
                if (GameState.isPressed(2)) {
                    return close();
                }
                if (GameState.isPressed(11)) {
                    if (!gameState.hasFlag(112)) {
                        gameState.postEvent(112, null, null);
                    }
                    DialogForm form = new DialogForm(61);
                    form.adventurer = adventurer;
                    return openForm(form);
                }
                // Dismissal works only when the opener set cost to 1. The medal ceremony opens
                // this form with cost 0.
                if (GameState.isPressed(8) && canDismiss == 1) {
                    town.dismiss(adventurer);
                }
            }
        } else if (mode == 61) {
            if (nextForm != null) {
                if (nextForm.choice == 0) {
                    nextForm = null;
                    return close();
                }
                nextForm = null;
            }
            int size = itemList.size();
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            if (scrollTop + 5 <= cursor) {
                scrollTop = cursor - 5 + 1;
            }
            if (Keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + 2) % 2;
            }
            if (Keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % 2;
            }
            if (Keys.isPressed(0x100000)) {
                Job job = (Job) itemList.elementAt(cursor);
                if (job.id == adventurer.getJob().id) {
                    gameState.postEvent(20, job.name, null);
                    return false;
                }
                if (!town.canPay(job.cost)) {
                    gameState.postEvent(12, null, null);
                    return false;
                }
                for (int k1 = 0; k1 < itemList.size(); k1++) {
                    ((Job) itemList.elementAt(k1)).isNew = false;
                }
                nextForm = new DialogForm(62);
                nextForm.adventurer = adventurer;
                nextForm.job = job;
                return openForm(nextForm);
            }
            if (GameState.isPressed(2)) {
                for (int k1 = 0; k1 < itemList.size(); k1++) {
                    ((Job) itemList.elementAt(k1)).isNew = false;
                }
                return close();
            }
        } else if (mode == 62) {
            int size = itemList.size();
            int previous = mode2;
            if (Keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + size) % size;
            }
            if (Keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % size;
            }
            // The preview is refreshed only when the highlighted job changes, not every frame.
            if (previous != mode2) {
                Job job = (Job) itemList.elementAt(mode2);
                Adventurer.previewJob(adventurer, job);
            }
            if (Keys.isPressed(0x100000)) {
                Job job = (Job) itemList.elementAt(mode2);
                // The level check comes first, and the required level is passed as the event text.
                if (adventurer.level < job.requiredLevel) {
                    gameState.postEvent(27, "" + job.requiredLevel, null);
                    return false;
                }
                choice = 0;
                if (job.id == adventurer.getJob().id) {
                    gameState.postEvent(20, job.name, null);
                    return false;
                }
                if (!town.canPay(job.cost)) {
                    gameState.postEvent(12, null, null);
                    return false;
                }
                // Payment happens before the job-change and stat-up forms are queued. Both forms
                // open on top of this one before it closes.
                town.pay(job.cost);
                DialogForm form = new DialogForm(63);
                form.adventurer = adventurer;
                form.job = job;
                openForm(form);
                // jobChanges is read before the increment at the end, so it counts earlier changes
                // to this job. The first change gives the JOB_STAT_BONUS pair, the second gives 2
                // and 1, and any later one gives 1 and 0.
                int jobChanges = adventurer.jobChanges[job.id];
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
                DialogForm statForm = Town.createStatUp(adventurer, firstGain, secondGain);
                if (statForm != null) {
                    statForm.adventurer = adventurer;
                    openForm(statForm);
                }
                adventurer.jobChanges[job.id]++;
                close();
            } else if (GameState.isPressed(2)) {
                choice = 1;
                return close();
            }
        } else if (mode == 63) {
            // The job itself changes halfway through the first phase, at frame heightEndsB[0] / 2,
            // rounded down by integer division.
            if (frame == heightEndsB[0] / 2) {
                Adventurer.changeJob(adventurer, job.id);
            }
            if (Keys.isPressed(0x100000) && frame >= heightEndsB[heightEndsB.length - 1]) {
                // Stats are recalculated and boards refreshed before job experience and gauge are
                // cleared.
                adventurer.recalc();
                Board.refreshAll();
                close();
                adventurer.exp = 0;
                adventurer.jobGauge = 0;
            }
        } else if (mode == 64) {
            // nextForm is the confirmation opened below, and its choice 0 means the purchase was
            // accepted.
            if (nextForm != null) {
                if (nextForm.choice == 0) {
                    int price;
                    if (mode2 == 0) {
                        price = ((Character) categoryLists[mode2].elementAt(cursor)).getPrice();
                    } else if (mode2 == 1 || mode2 == 2) {
                        price = ((Accessory2) categoryLists[mode2].elementAt(cursor)).getPrice();
                    } else if (mode2 == 3) {
                        price = ((Accessory) categoryLists[mode2].elementAt(cursor)).getPrice();
                    } else {
                        price = 0;
                    }
                    // A price of -1 marks an entry paid from stock instead of money. Stock is
                    // taken only while it is above zero.
                    if (price == -1) {
                        if (mode2 == 0) {
                            Character weapon = (Character) categoryLists[mode2].elementAt(cursor);
                            if (weapon.count > 0) {
                                weapon.count--;
                            }
                        } else if (mode2 == 1 || mode2 == 2) {
                            Accessory2 gear = (Accessory2) categoryLists[mode2].elementAt(cursor);
                            if (gear.count > 0) {
                                gear.count--;
                            }
                        } else if (mode2 == 3) {
                            Accessory accessory = (Accessory) categoryLists[mode2].elementAt(cursor);
                            if (accessory.count > 0) {
                                accessory.count--;
                            }
                        }
                    } else {
                        gameState.spendGold(price, 2);
                    }
                    // The chosen gear is given while the cursor still points at it.
                    givePresent();
                    // Lists are rebuilt after the purchase so the new stock shows.
                    reloadLists();
                    Town.refreshStatus();
                    nextForm = null;
                    return false;
                }
                nextForm = null;
            }
            int previousTab = mode2;
            if (Keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + categoryLists.length) % categoryLists.length;
            }
            if (Keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % categoryLists.length;
            }
            // Changing tabs resets cursor and scroll. Tab 4 uses a different list area from the
            // other tabs.
            if (previousTab != mode2) {
                cursor = 0;
                scrollTop = 0;
                if (mode2 == 4) {
                    setListArea(GameState.LAYOUT[0], GameState.LAYOUT[2]);
                } else {
                    setListArea(GameState.LAYOUT[7], GameState.LAYOUT[2]);
                }
            }
            int size = categoryLists[mode2].size();
            if (size > 0) {
                if (Keys.isRepeated(0x20000)) {
                    cursor = (cursor - 1 + size) % size;
                }
                if (Keys.isRepeated(0x80000)) {
                    cursor = (cursor + 1) % size;
                }
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            // This list shows four rows, so with cursor 6 the window starts at 3.
            if (scrollTop + 4 <= cursor) {
                scrollTop = cursor - 4 + 1;
            }
            if (Keys.isPressed(0x100000)) {
                // Confirm is ignored on an empty tab or with the cursor past the end.
                if (categoryLists[mode2].size() == 0 || categoryLists[mode2].size() <= cursor) {
                    return false;
                }
                if (mode2 == 4) {
                    // The list is reloaded before the item is read, so cursor indexes fresh
                    // contents. After use, cursor and window are pulled back inside the possibly
                    // shorter list.
                    reloadLists();
                    Item item = (Item) categoryLists[mode2].elementAt(cursor);
                    givePresent();
                    Town.useItem(item, categoryLists[mode2]);
                    if (categoryLists[mode2].size() > 0) {
                        if (cursor >= categoryLists[mode2].size()) {
                            cursor = 0;
                        }
                        if (scrollTop > cursor) {
                            scrollTop = cursor;
                        }
                        if (scrollTop + 4 <= cursor) {
                            scrollTop = cursor - 4 + 1;
                        }
                        if (cursor >= categoryLists[mode2].size()) {
                            cursor = 0;
                        }
                        // For example, 6 items with the window at 3 leave the window at max(6 - 4,
                        // 0) = 2.
                        if (scrollTop > categoryLists[mode2].size() - 4) {
                            scrollTop = GameState.max(categoryLists[mode2].size() - 4, 0);
                            cursor = GameState.clamp(cursor, 0, categoryLists[mode2].size() - 1);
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
                        weapon = (Character) categoryLists[mode2].elementAt(cursor);
                        price = weapon.getPrice();
                        targetId = weapon.id;
                        gear = null;
                        accessory = null;
                    } else if (mode2 == 1 || mode2 == 2) {
                        gear = (Accessory2) categoryLists[mode2].elementAt(cursor);
                        price = gear.getPrice();
                        targetId = gear.id;
                        weapon = null;
                        accessory = null;
                    } else if (mode2 == 3) {
                        accessory = (Accessory) categoryLists[mode2].elementAt(cursor);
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
                    if (price != -1 && !gameState.canAfford(price)) {
                        gameState.postEvent(11, null, null);
                        return false;
                    }
                    if (mode2 != 4) {
                        if (weapon != null) {
                            weapon.marked = false;
                        }
                        if (gear != null) {
                            gear.marked = false;
                        }
                        if (accessory != null) {
                            accessory.marked = false;
                        }
                        nextForm = new DialogForm(65);
                        nextForm.adventurer = adventurer;
                        nextForm.subMode = mode2;
                        nextForm.changedValue = targetId;
                        return openForm(nextForm);
                    }
                }
            } else {
                if (GameState.isPressed(2)) {
                    Town.refreshStatus();
                    return close();
                }
                if (GameState.isPressed(7)) {
                    // Command 7 opens detail form 73, carrying the tab as subMode and the entry id
                    // as changedValue.
                    if (mode2 == 0) {
                        Character weapon = (Character) categoryLists[mode2].elementAt(cursor);
                        DialogForm form = new DialogForm(73);
                        form.subMode = 0;
                        form.changedValue = weapon.id;
                        return openForm(form);
                    }
                    if (mode2 == 1 || mode2 == 2) {
                        Accessory2 gear = (Accessory2) categoryLists[mode2].elementAt(cursor);
                        DialogForm form = new DialogForm(73);
                        if (mode2 == 1) {
                            form.subMode = 1;
                        } else {
                            form.subMode = 2;
                        }
                        form.changedValue = gear.id;
                        return openForm(form);
                    }
                    if (mode2 == 3) {
                        Accessory accessory = (Accessory) categoryLists[mode2].elementAt(cursor);
                        DialogForm form = new DialogForm(73);
                        form.subMode = 3;
                        form.changedValue = accessory.id;
                        return openForm(form);
                    }
                }
            }
        } else if (mode == 65) {
            if (Keys.isPressed(0x100000)) {
                choice = 0;
                return close();
            }
            if (GameState.isPressed(2)) {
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
            if (item != null && item.recovery > 0 && frame >= heightEnds[0]) {
                Adventurer target = adventurer;
                Party unit = null;
                // The unit is found by matching adventurer ids. With no match, nothing is healed
                // or updated.
                for (int k1 = 0; k1 < gameState.parties.size(); k1++) {
                    Party candidate = (Party) gameState.parties.elementAt(k1);
                    if (candidate.getAdventurer().id == target.id) {
                        unit = candidate;
                        break;
                    }
                }
                if (unit != null) {
                    if (frame == heightEnds[0]) {
                        // A unit in state 7 with no target stays 900 steps and is reset before the
                        // heal is applied.
                        if (unit.state == 7 && unit.target == null) {
                            unit.stay = 900;
                            unit.setAction(0);
                            unit.reset();
                        }
                        unit.heal(item.recovery);
                    }
                    unit.update();
                }
            }
            if (Keys.isPressed(0x100000)) {
                // A press before frame 40 skips the opening to frame 40.
                if (frame < heightsA[1]) {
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
                    int flag = Adventurer.STAT_ANIMATION[0][2][k1];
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
            if (Keys.isPressed(0x100000)) {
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
                    if (elapsed >= start && elapsed < start + 12 && Adventurer.STAT_ANIMATION[1][2][k1] != 0) {
                        animating = true;
                        break;
                    }
                }
                if (!animating) {
                    frame += 6;
                }
            }
            if (Keys.isPressed(0x100000)) {
                if (frame < insetsA[insetsA.length - 2]) {
                    frame = insetsA[insetsA.length - 2];
                } else if (frame >= insetsA[insetsA.length - 1]) {
                    close();
                }
            }
        } else if (mode == 69) {
            if (Keys.isPressed(0x100000)) {
                // Same two-stage skip as the stat screens, using frames 39 and 45.
                if (frame < detailSteps[detailSteps.length - 2]) {
                    frame = detailSteps[detailSteps.length - 2];
                } else if (frame >= detailSteps[detailSteps.length - 1]) {
                    close();
                }
            }
        } else if (mode == 70) {
            if (mode2 == 2) {
                if (Keys.isRepeated(0x10000)) {
                    cursor = (cursor - 1 + 2) % 2;
                }
                if (Keys.isRepeated(0x40000)) {
                    cursor = (cursor + 1) % 2;
                }
            }
            // Cancel advances the phases just like confirm.
            if (!Keys.isPressed(0x100000)) {
                if (!GameState.isPressed(2)) {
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
                if (!gameState.hasFlag(119)) {
                    Job job = adventurer.getJob();
                    gameState.postEvent(119, job.name, null);
                }
            } else {
                Adventurer adventurer = this.adventurer;
                Job job = adventurer.getJob();
                // Below 10 a skill rises; from 10 on, spell rank % 10 is learnt.
                if (job.masterBonus < 10) {
                    adventurer.learnSkill(job.masterBonus, job.masterBonusAmount);
                } else {
                    adventurer.itemFlags[job.masterBonus % 10] = true;
                }
                adventurer.recalc();
                // Strip choice 0 goes straight on to job list form 61.
                if (cursor == 0) {
                    DialogForm form = new DialogForm(61);
                    form.adventurer = this.adventurer;
                    openForm(form);
                    close();
                } else {
                    close();
                }
            }
        } else if (mode == 71 || mode == 72 || mode == 73) {
            if (Keys.isRepeated(0x10000)) {
                // These detail forms page sideways over items with wrap. Confirm and cancel both
                // close.
                mode2 = (mode2 - 1 + itemList.size()) % itemList.size();
            }
            if (Keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % itemList.size();
            }
            if (Keys.isPressed(0x100000)) {
                close();
            } else if (GameState.isPressed(2)) {
                return close();
            }
        } else if (mode == 74) {
            // The candidateList list scrolls only while mode2 is 1.
            if (mode2 == 1 && candidateList.size() > 0) {
                int size = candidateList.size();
                if (Keys.isRepeated(0x20000)) {
                    cursor = (cursor - 1 + size) % size;
                }
                if (Keys.isRepeated(0x80000)) {
                    cursor = (cursor + 1) % size;
                }
                if (scrollTop > cursor) {
                    scrollTop = cursor;
                }
                if (scrollTop + 5 <= cursor) {
                    scrollTop = cursor - 5 + 1;
                }
            }
            Monster monster = this.monster;
            Board board = this.board;
            int menuType;
            // Type 12 is tested before subtype, so a type-12 board never reaches the
            // subtype-based menus.
            if (board.type == 12) {
                menuType = 0;
            } else if (board.subtype == 1 || board.subtype == 4 || board.subtype == 5) {
                menuType = 1;
            } else if (board.subtype == 6) {
                menuType = 2;
            } else if (board.type == 2) {
                menuType = 4;
            } else {
                menuType = 3;
            }
            // Only menu type 3 with subMode 0 lets the player switch mode2.
            if (menuType == 3 && subMode == 0) {
                if (Keys.isRepeated(0x10000)) {
                    mode2 = (mode2 - 1 + 2) % 2;
                }
                if (Keys.isRepeated(0x40000)) {
                    mode2 = (mode2 + 1) % 2;
                }
            }
            if (Keys.isPressed(0x100000)) {
                // subMode 1 is view-only, so confirm just closes. The board list opens the form
                // this way.
                if (subMode == 1) {
                    return close();
                }
                // With mode2 at 1, confirm does nothing.
                if (mode2 == 1) {
                    return false;
                }
                if (board.type == 12) {
                    for (int k1 = 0; k1 < gameState.parties.size(); k1++) {
                        Party unit = (Party) gameState.parties.elementAt(k1);
                        Adventurer adventurer = unit.getAdventurer();
                        // Focus moves to the unit whose adventurer is the monster's worker.
                        // The form closes whether or not a match is found.
                        if (monster.workerIndex == adventurer.id) {
                            gameState.viewState.selectedParty = unit;
                            gameState.viewState.selectedMonster = null;
                            gameState.townView.setState(6);
                            gameState.viewState.setCursorMode(1);
                            return close();
                        }
                    }
                    return close();
                }
                if (board.subtype == 1 || board.subtype == 4 || board.subtype == 5) {
                    DialogForm form = new DialogForm(79);
                    form.subMode = board.subtype;
                    return openForm(form);
                }
                if (board.subtype == 6) {
                    DialogForm form = new DialogForm(80);
                    form.monster = this.monster;
                    form.board = this.board;
                    return openForm(form);
                }
                // Type 2 has no confirm action.
                if (board.type != 2) {
                    DialogForm form = new DialogForm(75);
                    form.monster = this.monster;
                    form.board = this.board;
                    return openForm(form);
                }
            } else if (GameState.isPressed(2)) {
                return close();
            }
        } else if (mode == 75) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            if (scrollTop + 5 <= cursor) {
                scrollTop = cursor - 5 + 1;
            }
            // Using an item also counts one use against monster. Once the quota is reached,
            // every counter returns to 0.
            if (Keys.isPressed(0x100000)) {
                Item item = (Item) itemList.elementAt(cursor);
                Town.useItem(item, itemList);
                refreshList(itemList);
                DialogForm form = new DialogForm(76);
                form.monster = monster;
                form.board = board;
                form.item = item;
                openForm(form);
                monster.counters[0]++;
                if (Town.isQuotaReached(monster)) {
                    for (int k1 = 0; k1 < monster.counters.length; k1++) {
                        monster.counters[k1] = 0;
                    }
                }
                // The form closes when the last item is used up.
                if (itemList.size() == 0) {
                    return close();
                }
            } else if (GameState.isPressed(2)) {
                return close();
            }
        } else if (mode == 76) {
            // After 49 frames this form passes its item on to result form 77.
            if (frame >= upgradeFrames[upgradeFrames.length - 1]) {
                DialogForm form = new DialogForm(77);
                form.board = board;
                form.item = item;
                openForm(form);
                return close();
            }
        } else if (mode == 77) {
            if (Keys.isPressed(0x100000)) {
                // The first press skips to frame 49, and a press from frame 55 closes.
                if (frame < barOffsets[barOffsets.length - 2]) {
                    frame = barOffsets[barOffsets.length - 2];
                } else if (frame >= barOffsets[barOffsets.length - 1]) {
                    return close();
                }
            }
        } else if (mode == 79) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            // The shop and hire lists show four rows.
            if (scrollTop + 4 <= cursor) {
                scrollTop = cursor - 4 + 1;
            }
            // mode2 toggles between two views. Town.closeShopList runs on both confirm and cancel.
            if (Keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + 2) % 2;
            }
            if (Keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % 2;
            }
            if (Keys.isPressed(0x100000)) {
                Town.closeShopList(subMode);
                close();
            } else if (GameState.isPressed(2)) {
                Town.closeShopList(subMode);
                close();
            } else if (GameState.isPressed(7)) {
                // For the detail form, shop 1 maps to tab 0, shop 4 to tab 1, and shop 5 to tab 3.
                DialogForm form = new DialogForm(72);
                if (subMode == 1) {
                    form.subMode = 0;
                    form.changedValue = ((Character) itemList.elementAt(cursor)).id;
                } else if (subMode == 4) {
                    form.subMode = 1;
                    form.changedValue = ((Accessory2) itemList.elementAt(cursor)).id;
                } else if (subMode == 5) {
                    form.subMode = 3;
                    form.changedValue = ((Accessory) itemList.elementAt(cursor)).id;
                }
                openForm(form);
            }
        } else if (mode == 80) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            if (scrollTop + 4 <= cursor) {
                scrollTop = cursor - 4 + 1;
            }
            if (Keys.isPressed(0x100000)) {
                Adventurer adventurer = (Adventurer) itemList.elementAt(cursor);
                // Money is checked before anything changes and is spent only after the check
                // passes.
                if (!gameState.canAfford(adventurer.fee)) {
                    gameState.postEvent(11, null, null);
                    return false;
                }
                gameState.spendGold(adventurer.fee, 2);
                Monster monster = this.monster;
                // Clearing gets a copy of the position, while spawn gets the monster's own array.
                Board.clearArea(new int[]{monster.tile[0], monster.tile[1]}, false);
                Board firstBoard = (Board) Board.boards.elementAt(0);
                // The hired adventurer is placed at the monster's cell under the first board's id.
                Monster spawned = Board.placeBuilding(monster.tile, firstBoard.id, 0, true, true);
                spawned.status = 1;
                Board.assignWorker(spawned, adventurer);
                town.setActive(false);
                Forms.changeScene(gameState.townView);
            } else if (GameState.isPressed(2)) {
                close();
            }
        } else if (mode == 81) {
            if (mode2 == 0 && frame == 1) {
                gameState.playSound(20);
            }
            if (Keys.isPressed(0x100000)) {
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
                        board.highlighted = false;
                        return close();
                    }
                    frame = introEndSteps[0];
                }
            }
        } else if (mode == 82) {
            if (frame == 1 && mode2 == 0) {
                gameState.playSound(4);
            }
            if (!Keys.isPressed(0x100000)) {
                if (!GameState.isPressed(2)) {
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
                town.addFame(20, true, 6);
                close();
            }
        } else if (mode == 83) {
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + 3) % 3;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % 3;
            }
            if (Keys.isPressed(0x100000)) {
                if (cursor == 0) {
                    DialogForm form = new DialogForm(84);
                    form.subMode = 0;
                    return openForm(form);
                }
                if (cursor == 1) {
                    DialogForm form = new DialogForm(84);
                    form.subMode = 1;
                    return openForm(form);
                }
                if (cursor == 2) {
                    return openForm(new DialogForm(85));
                }
            } else if (GameState.isPressed(2)) {
                return close();
            }
        } else if (mode == 84) {
            // The shop list is reloaded every frame, before the cursor is used.
            loadShopItems(subMode);
            int size = itemList.size();
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            if (subMode == 0) {
                if (Keys.isRepeated(0x10000)) {
                    mode2 = (mode2 - 1 + 2) % 2;
                }
                if (Keys.isRepeated(0x40000)) {
                    mode2 = (mode2 + 1) % 2;
                }
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            if (scrollTop + 5 <= cursor) {
                scrollTop = cursor - 5 + 1;
            }
            if (Keys.isPressed(0x100000)) {
                // pendingMessageState is static and shared by every form. The next confirm here is
                // spent on reloading the shop instead of buying.
                if (pendingMessageState > 0) {
                    pendingMessageState = 0;
                    showTradePrompt(subMode);
                    return false;
                }
                Item item = (Item) itemList.elementAt(cursor);
                // Money is checked only when buying.
                if (subMode == 0 && !gameState.canAfford(item.price)) {
                    gameState.postEvent(11, null, null);
                    return false;
                }
                if (subMode == 0) {
                    Town.buyItem(item, itemList);
                } else if (subMode == 1) {
                    Town.sellItem(item, itemList);
                }
                // A buy or sale can shorten the list. A cursor past the end returns to 0, and the
                // five-row window is pulled back: 8 items with the window at 4 become 7, and the
                // window moves to max(7 - 5, 0) = 2.
                if (cursor >= itemList.size()) {
                    cursor = 0;
                }
                if (scrollTop > cursor) {
                    scrollTop = cursor;
                }
                if (scrollTop + 5 <= cursor) {
                    scrollTop = cursor - 5 + 1;
                }
                if (scrollTop > itemList.size() - 5) {
                    scrollTop = GameState.max(itemList.size() - 5, 0);
                    cursor = GameState.clamp(cursor, 0, itemList.size() - 1);
                }
                DialogForm form = new DialogForm(86);
                form.item = item;
                form.subMode = subMode;
                openForm(form);
                gameState.playCue(GameState.CUE_IDS[gameState.cueIndex]);
                if (itemList.size() == 0) {
                    if (subMode == 0) {
                        gameState.postEvent(13, null, null);
                    } else if (subMode == 1) {
                        gameState.postEvent(14, null, null);
                    }
                    for (int k1 = 0; k1 < itemList.size(); k1++) {
                        ((Item) itemList.elementAt(k1)).checked = true;
                    }
                    return close();
                }
                // Half price uses integer division, so a price of 125 sells for 62.
                int price = item.price;
                // Selling pays back half the price.
                showMessage("\u307e\u3044\u3069\u3042\u308a!", subMode == 1 ? price / 2 : price);
            } else if (GameState.isPressed(2)) {
                // Cancel marks every listed item as checked before closing.
                for (int k1 = 0; k1 < itemList.size(); k1++) {
                    ((Item) itemList.elementAt(k1)).checked = true;
                }
                close();
            }
        } else if (mode == 85) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            // This list shows three rows.
            if (scrollTop + 3 <= cursor) {
                scrollTop = cursor - 3 + 1;
            }
            if (Keys.isPressed(0x100000)) {
                Board board = (Board) itemList.elementAt(cursor);
                if (!town.canPay(board.cost)) {
                    gameState.postEvent(12, null, null);
                    return false;
                }
                // The cost is paid before unlock form 93 is queued. The unlock itself happens in
                // that form under actionKind 3.
                town.pay(board.cost);
                DialogForm form = new DialogForm(93);
                form.actionKind = 3;
                form.actionIndex = board.id;
                openForm(form);
                close();
                // Entries are marked checked on this form's own list after close is called.
                for (int k1 = 0; k1 < itemList.size(); k1++) {
                    ((Board) itemList.elementAt(k1)).checked = true;
                }
            } else {
                if (GameState.isPressed(2)) {
                    for (int k1 = 0; k1 < itemList.size(); k1++) {
                        ((Board) itemList.elementAt(k1)).checked = true;
                    }
                    return close();
                }
                if (GameState.isPressed(7)) {
                    // Command 7 opens the board menu in view-only mode.
                    DialogForm form = new DialogForm(74);
                    form.subMode = 1;
                    form.board = (Board) itemList.elementAt(cursor);
                    return openForm(form);
                }
            }
        } else if (mode == 86) {
            return close();
        } else if (mode == 87) {
            // The music cue starts on frame 1. The first time, active is only set. After an award
            // resets frame to 0, frame 1 comes round again and event 23 reports the remaining
            // medals.
            if (frame == 1) {
                gameState.playMusicCue(3);
                if (town.medals > 0 && active) {
                    gameState.postEvent(23, "" + town.medals, null);
                    return false;
                }
                active = true;
            }
            // parentForm is the cancel confirmation, and its choice 0 ends the ceremony.
            if (parentForm != null) {
                if (parentForm.choice == 0) {
                    gameState.postEvent(22, null, null);
                    gameState.resumeMusic();
                    return close();
                }
                parentForm = null;
            }
            // childForm is the award question. Choice 0 spends one medal, then queues award form
            // 88 and, if one is returned, the stat-up form.
            if (childForm != null) {
                if (childForm.choice == 0) {
                    Adventurer adventurer = (Adventurer) itemList.elementAt(cursor);
                    town.medals--;
                    DialogForm statForm = Town.createMedalStatUp(adventurer, Town.MEDAL_STAT_BONUS[0],
                            Town.MEDAL_STAT_BONUS[1], true);
                    DialogForm form = new DialogForm(88);
                    form.adventurer = adventurer;
                    openForm(form);
                    if (statForm != null) {
                        statForm.adventurer = adventurer;
                        openForm(statForm);
                    }
                    frame = 0;
                    childForm = null;
                    return false;
                }
                childForm = null;
            }
            // The ceremony ends by itself when no medals are left.
            if (town.medals <= 0) {
                gameState.resumeMusic();
                gameState.postEvent(22, null, null);
                return close();
            }
            int size = itemList.size();
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            if (scrollTop + 5 <= cursor) {
                scrollTop = cursor - 5 + 1;
            }
            // mode2 cycles over three views.
            if (Keys.isRepeated(0x10000)) {
                mode2 = (mode2 - 1 + 3) % 3;
            }
            if (Keys.isRepeated(0x40000)) {
                mode2 = (mode2 + 1) % 3;
            }
            if (Keys.isPressed(0x100000)) {
                childForm = askForm(format("<0>\u3055\u3093\u306b<br>\u52f2\u7ae0\u3092\u6388\u4e0e\u3057\u307e\u3059\u3002",
                        ((Adventurer) itemList.elementAt(cursor)).getName()), "\u306f\u3044\t\u3044\u3044\u3048");
                openForm(childForm);
            } else {
                if (GameState.isPressed(10)) {
                    parentForm = askForm("\u52f2\u7ae0\u6388\u4e0e\u5f0f\u3092\u4e2d\u6b62\u3057\u307e\u3059\u304b",
                            "\u306f\u3044\t\u3044\u3044\u3048");
                    return openForm(parentForm);
                }
                if (GameState.isPressed(7)) {
                    DialogForm form = new DialogForm(60);
                    form.adventurer = (Adventurer) itemList.elementAt(cursor);
                    form.canDismiss = 0;
                    return openForm(form);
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
            if (mode2 == 1 && Keys.isPressed(0x100000)) {
                if (elapsed < rowHeights[rowHeights.length - 2]) {
                    frame = rowHeights[rowHeights.length - 2] + layoutOffsetsC[layoutOffsetsC.length - 1];
                } else {
                    frame = rowHeights[rowHeights.length - 1] + layoutOffsetsC[layoutOffsetsC.length - 1];
                }
                if (elapsed >= rowHeights[rowHeights.length - 1] && mode2 == 1) {
                    int eventId = Rng.nextInt(2) + 24;
                    DialogForm form = gameState.postEvent(eventId, null, null);
                    form.speakerKind = 1;
                    form.speaker = adventurer.id;
                    close();
                }
            }
        } else if (mode == 89) {
            if (Keys.isPressed(0x100000)) {
                if (frame >= 40) {
                    close();
                } else {
                    frame = 40;
                }
            }
        } else if (mode == 90) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (Keys.isRepeated(0x80000)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollTop > cursor) {
                scrollTop = cursor;
            }
            if (scrollTop + 5 <= cursor) {
                scrollTop = cursor - 5 + 1;
            }
            if (Keys.isPressed(0x100000)) {
                close();
            }
        } else if (mode == 91) {
            // Presses of these four keys are swallowed on this screen.
            if (Keys.isPressed(0x2) || Keys.isPressed(0x8) || Keys.isPressed(0x80) || Keys.isPressed(0x200)) {
                return false;
            }
            if (Keys.isPressed(0x20000)) {
                // The four entries wrap on single presses, not on repeats.
                cursor = (cursor - 1 + 4) % 4;
            }
            if (Keys.isPressed(0x80000)) {
                cursor = (cursor + 1) % 4;
            }
            Adventurer leader = gameState.adventurers[0];
            int previousGender = leader.gender;
            if (Keys.isRepeated(0x10000)) {
                // Gender toggles between 0 and 1.
                leader.gender = (leader.gender - 1 + 2) % 2;
            }
            if (Keys.isRepeated(0x40000)) {
                leader.gender = (leader.gender + 1 + 2) % 2;
            }
            // Follow the default name of the new gender until the player types a name.
            if (previousGender != leader.gender && !nameTyped) {
                leader.setName(Adventurer.DEFAULT_NAMES[leader.gender]);
            }
            if (Keys.isPressed(0x100000)) {
                if (cursor == 0) {
                    // The last argument is the maximum input length: 14 for the town name, 12 for
                    // the hero name. A null result keeps the old value.
                    String townName = gameState.profile.inputText("\u8857\u306e\u540d\u524d(\u5168\u89d2\uff17\u6587\u5b57)",
                            gameState.profile.townName, 14);
                    if (townName != null) {
                        gameState.profile.townName = new String(townName);
                    }
                    // Keys are cleared after text input so the press that opened it is not seen
                    // again.
                    Keys.clear();
                } else if (cursor == 1) {
                    String heroName = gameState.profile.inputText("\u5192\u967a\u8005\u306e\u540d\u524d(\u5168\u89d2\uff16\u6587\u5b57)",
                            leader.getName(), 12);
                    if (heroName != null) {
                        leader.setName(heroName);
                        // nameTyped records that a name was typed, which stops a gender switch from
                        // overwriting it.
                        nameTyped = true;
                    }
                    Keys.clear();
                } else if (cursor == 3) {
                    try {
                        // If the start fails, the session is dropped and an error message form is
                        // shown.
                        gameState.startNewGame(gameState.profile.settings, gameState.profile.townName);
                        Forms.changeScene(gameState.townView);
                    } catch (Exception e1) {
                        gameState.town = null;
                        openForm(createMessage("\u30b2\u30fc\u30e0\u958b\u59cb\u306b\u5931\u6557\u3057\u307e\u3057\u305f"));
                    }
                }
            } else if (GameState.isPressed(2)) {
                choice = -1;
                return close();
            }
        } else if (mode == 92) {
            if (Keys.isPressed(0x100000)) {
                return close();
            }
            if (GameState.isPressed(2)) {
                return close();
            }
        } else if (mode == 93) {
            if (frame == 1) {
                gameState.playSound(5);
            }
            if (Keys.isPressed(0x100000)) {
                if (frame < 40) {
                    frame = 40;
                } else {
                    // The reward is applied by the dismissing press at frame 40 or later. For kind
                    // 0, actionIndex is an amount of money; for other kinds it indexes the named
                    // array.
                    if (actionKind == 0) {
                        gameState.addMoney(actionIndex, 4);
                    } else if (actionKind == 1) {
                        town.unlock(actionIndex);
                    } else if (actionKind == 2) {
                        gameState.adventurers[actionIndex].recruit();
                    } else if (actionKind == 3) {
                        Board.unlock(actionIndex);
                    } else if (actionKind == 4) {
                        gameState.characters[actionIndex].unlock();
                    } else if (actionKind == 5) {
                        gameState.jobs[actionIndex].unlock();
                    } else if (actionKind == 6) {
                        gameState.accessories2[actionIndex].unlock();
                    } else if (actionKind == 7) {
                        gameState.accessories[actionIndex].unlock();
                    } else if (actionKind == 8) {
                        gameState.items[actionIndex].unlock();
                    }
                    return close();
                }
            }
        } else if (mode == 94 || mode == 95) {
            if (frame == 1) {
                gameState.playSound(5);
            }
            if (Keys.isPressed(0x100000)) {
                if (frame < 40) {
                    frame = 40;
                } else {
                    // These are the same rewards as mode 93, plus kinds 9 to 11.
                    if (actionKind == 0) {
                        gameState.addMoney(actionIndex, 4);
                    } else if (actionKind == 1) {
                        town.unlock(actionIndex);
                    } else if (actionKind == 2) {
                        gameState.adventurers[actionIndex].recruit();
                    } else if (actionKind == 3) {
                        Board.unlock(actionIndex);
                    } else if (actionKind == 4) {
                        gameState.characters[actionIndex].unlock();
                    } else if (actionKind == 5) {
                        gameState.jobs[actionIndex].unlock();
                    } else if (actionKind == 6) {
                        gameState.accessories2[actionIndex].unlock();
                    } else if (actionKind == 7) {
                        gameState.accessories[actionIndex].unlock();
                    } else if (actionKind == 8) {
                        gameState.items[actionIndex].unlock();
                    } else if (actionKind == 9) {
                        town.setFlag(32);
                    } else if (actionKind == 10) {
                        town.medals++;
                    } else if (actionKind == 11) {
                        gameState.events[actionIndex].unlock();
                    }
                    return close();
                }
            }
        } else if (mode == 96) {
            if (frame == 1 && mode2 == 0) {
                gameState.playSound(5);
            }
            if (Keys.isPressed(0x100000)) {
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
            town.alert = false;
            return close();
        } else if (mode == 98) {
            int income = Town.collectIncome();
            // Income is added and announced before each adventurer's earned and spent totals are
            // cleared.
            gameState.addMoney(income, 4);
            gameState.addNews(28, formatGold("G", income));
            for (int k1 = 0; k1 < gameState.adventurers.length; k1++) {
                Adventurer adventurer = gameState.adventurers[k1];
                adventurer.points[1] = 0;
                adventurer.points[2] = 0;
            }
            return close();
        } else if (mode == 99) {
            if (Keys.isPressed(0x100000) && frame >= 40) {
                return close();
            }
        } else if (mode == 100) {
            // updateDaily runs on every frame this form is open, not just once.
            Town.updateDaily();
            if (Keys.isPressed(0x100000) && frame >= 40) {
                return close();
            }
        }
        return true;
    }

    /** Rebuilds the shop's list for page kind: 0 what the shop has left to sell, 1 what the town owns. */
    private void loadShopItems(int kind) {
        itemList = new Vector();
        for (int i = 0; i < gameState.items.length; i++) {
            Item it = gameState.items[i];
            if (kind == 0 && it.reserve > 0 || kind == 1 && it.count > 0) {
                itemList.addElement(it);
            }
        }
    }

    /** Rebuilds the present tabs (mode 64) from what the town owns now, as they were built on opening. */
    private void reloadLists() {
        prepare();
    }

    /** The list area of the present tabs (the item tab is laid out apart from the gear tabs). */
    private void setListArea(int x, int width) {
        viewX = x;
        viewWidth = width;
    }

    /** The party's rows (modes 25 and 26): the members' ids, then -1, the row that adds one. */
    private void refreshParty() {
        itemList = new Vector();
        for (int i = 0; i < town.selectedHeroIds.size(); i++) {
            itemList.addElement(town.selectedHeroIds.elementAt(i));
        }
        itemList.addElement(new Integer(-1));
    }

    /** After an item was used from list: drops what is used up, and keeps the cursor inside it. */
    private void refreshList(Vector list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (((Item) list.elementAt(i)).count <= 0) {
                list.removeElementAt(i);
            }
        }
        if (cursor >= list.size())
            cursor = list.size() - 1;
        if (scrollTop > cursor)
            scrollTop = cursor;
    }

    @Override
    public final boolean update() {
        trace = "update()";
        // The remainder keeps the counter from going negative: at Integer.MAX_VALUE - 1 the next
        // step gives MAX_VALUE % MAX_VALUE = 0 and starts over.
        frame = (frame + 1) % Integer.MAX_VALUE;
        tick = (tick + 1) % Integer.MAX_VALUE;
        finished = false;
        // While waitFrames is positive the form only refreshes. The update that brings it to zero
        // goes on to handle input in that same frame.
        if (waitFrames > 0) {
            Forms.refresh();
            waitFrames--;
            if (waitFrames > 0)
                return true;
        }
        if (buttonMode > 0) {
            buttonMode--;
            if (buttonMode == 0)
                Forms.refresh();
        }
        frameCounter = (frameCounter + 1) % Integer.MAX_VALUE;
        // pendingSound holds a sound to play once on the next update; -1 means none.
        if (pendingSound != -1)
            gameState.playSound(pendingSound);
        pendingSound = -1;
        gameState.sprites.sheets[22].animate();
        gameState.sprites.sheets[21].animate();
        gameState.sprites.sheets[23].animate();
        // The cursor wraps in both directions. choice is stored before the pop so the opener can
        // read it.
        if (mode == 1 || mode == 19 || mode == 2) {
            // Plain choice list
            if (Keys.isRepeated(0x40000)) {
                cursor = (cursor + 1) % choices.length;
            } else if (Keys.isRepeated(0x10000)) {
                cursor = (cursor - 1 + choices.length) % choices.length;
            } else if (Keys.isPressed(0x100000)) {
                choice = cursor;
                Forms.pop();
                if (mode == 19 && choice == 0)
                    Launcher.open(GameState.LINK);
            } else if (GameState.isPressed(2)) {
                Forms.pop();
            }
        } else if (mode == 3) {
            if (leftCommand == GameState.softKeyIds[3])
                setSoftKeys(GameState.softKeyIds[5], GameState.softKeyIds[2]);
            // A child that closed with choice -1 made no pick. The input is consumed so the same
            // press does not also act on this menu.
            if (parentForm != null) {
                int result = parentForm.choice;
                parentForm = null;
                if (result == -1)
                    return Keys.consume();
            }
            int left = 68;
            if (usesAltLayout())
                left = altMenuShift + 68;
            // updateMenu returns null until a row is picked, and selected[0] is then the item
            // id. Submenus open beside the picked row, 28 pixels per row. For example, cursor = 2
            // opens them at baseY + 56.
            int[] selected = updateMenu();
            if (selected != null) {
                int item = selected[0];
                if (item == 0) {
                    if (!gameState.hasFlag(114))
                        gameState.postEvent(114, null, null);
                    openForm(new DialogForm(21));
                } else {
                    if (item == 1)
                        return openForm(new DialogForm(4, left + baseX, baseY + cursor * 28));
                    if (item == 2)
                        return openForm(new DialogForm(7, left + baseX, baseY + cursor * 28));
                    if (item == 4)
                        return openForm(new DialogForm(83));
                    if (item == 3) {
                        town.refreshStock();
                        town.refreshItems();
                        return openForm(new DialogForm(41));
                    }
                    if (item == 5)
                        return openForm(new DialogForm(9, left + baseX, baseY + cursor * 28));
                    if (item == 6)
                        return openForm(new DialogForm(10, left + baseX, baseY + cursor * 28));
                }
                return Keys.consume();
            }
            // This form is popped before form 14 opens, so form 14 replaces it rather than
            // stacking on top.
            if (GameState.isPressed(3)) {
                Forms.pop();
                return openForm(new DialogForm(14));
            }
            if (GameState.isPressed(5))
                Launcher.open(AppConfig.LINK);
        } else if (mode == 4) {
            // A confirmed cancel ends the quest, costs 10 reputation and posts event 26. Any other
            // answer only clears the reference.
            if (parentForm != null) {
                if (parentForm.choice == 0) {
                    town.cancelTarget();
                    parentForm = null;
                    gameState.postEvent(80, null, null);
                    town.applyCost(-10);
                    if (!gameState.hasFlag(162))
                        gameState.postEvent(162, null, null);
                    gameState.pushEvent(26, null);
                    return Keys.consume();
                }
                parentForm = null;
            }
            int[] selected = updateMenu();
            if (selected != null) {
                int item = selected[0];
                if (item == 7) {
                    if (town.hasSelectedHero()) {
                        openForm(new DialogForm(58));
                        Resident entry = town.selectedHero.getResident();
                        gameState.postEvent(62, entry.getName(), null);
                        openForm(new DialogForm(26));
                    } else {
                        openForm(new DialogForm(22));
                    }
                } else {
                    if (item == 8) {
                        parentForm = askForm(
                                "\u5b9f\u884c\u4e2d\u306e\u30af\u30a8\u30b9\u30c8\u3092<br>\u4e2d\u6b62\u3057\u307e\u3059\u304b",
                                "\u306f\u3044\t\u3044\u3044\u3048");
                        return openForm(parentForm);
                    }
                    if (item == 9)
                        openForm(new DialogForm(40));
                }
                return Keys.consume();
            }
        } else if (mode == 7) {
            int[] selected = updateMenu();
            if (selected != null) {
                int item = selected[0];
                if (item == 10) {
                    DialogForm uiform = new DialogForm(48);
                    uiform.subMode = 1;
                    openForm(uiform);
                } else if (item == 11) {
                    if (!gameState.hasFlag(97))
                        gameState.postEvent(97, null, null);
                    openForm(new DialogForm(83));
                } else if (item == 12) {
                    openForm(new DialogForm(51));
                }
                return Keys.consume();
            }
        } else if (mode == 5) {
            int[] selected = updateMenu();
            if (selected != null) {
                if (selected[0] == 13) {
                    town.refreshItems();
                    openForm(new DialogForm(41));
                }
                return Keys.consume();
            }
        } else if (mode == 8) {
            if (parentForm != null) {
                if (parentForm.choice == 0)
                    Forms.pop();
                parentForm = null;
                return false;
            }
            if (updateMenu() != null)
                return Keys.consume();
        } else if (mode == 9) {
            int[] selected = updateMenu();
            if (selected != null) {
                int item = selected[0];
                if (item == 14)
                    openForm(new DialogForm(34));
                else if (item == 15)
                    openForm(new DialogForm(35));
                else if (item == 16)
                    openForm(new DialogForm(36));
                else if (item == 17)
                    openForm(new DialogForm(37));
                else if (item == 18)
                    openForm(new DialogForm(38));
                return Keys.consume();
            }
        } else if (mode == 10) {
            // A confirmed child exits the screen unless its hoverIndex is 99; in that case
            // GameState.LINK is opened instead.
            if (parentForm != null) {
                if (parentForm.choice == 0) {
                    if (parentForm.hoverIndex != 99) {
                        Forms.exit();
                        return true;
                    }
                    parentForm = null;
                    Launcher.open(GameState.LINK);
                }
                parentForm = null;
            }
            int[] selected = updateMenu();
            if (selected != null) {
                int item = selected[0];
                if (item == 20) {
                    openForm(new DialogForm(14));
                } else if (item == 21) {
                    openForm(new DialogForm(12));
                } else if (item == 22) {
                    openForm(new DialogForm(13));
                } else {
                    if (item == 23)
                        return openForm(createMessage(format(
                                "\u30cf\u30a4\u30b9\u30b3\u30a2\u306f<br>\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!"),
                                null));
                    if (item == 24) {
                        parentForm = askForm("\u30b2\u30fc\u30e0\u3092\u7d42\u4e86\u3057\u307e\u3059",
                                "\u306f\u3044\t\u3044\u3044\u3048");
                        return openForm(parentForm);
                    }
                    if (item == 28) {
                        Forms.changeScene(gameState.menuView);
                        return true;
                    }
                }
                return Keys.consume();
            }
            if (GameState.isPressed(5))
                Launcher.open(AppConfig.LINK);
        } else if (mode == 20) {
            // choice is set before the confirmation, so the caller sees 1 or 2 only if the child
            // answered 0. A declined confirm leaves this form open with choice still set.
            if (parentForm != null) {
                if (parentForm.choice == 0)
                    return close();
                parentForm = null;
            }
            int[] selected = updateMenu();
            if (selected != null) {
                int item = selected[0];
                if (item == 25) {
                    choice = 0;
                    return close();
                }
                if (item == 26) {
                    choice = 1;
                    parentForm = askForm(
                            "\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b<br>\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059",
                            "\u306f\u3044\t\u3044\u3044\u3048");
                    return openForm(parentForm);
                }
                if (item == 27) {
                    choice = 2;
                    parentForm = askForm(
                            "\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f<br>\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059",
                            "\u306f\u3044\t\u3044\u3044\u3048");
                    return openForm(parentForm);
                }
            }
        } else if (mode == 0) {
            // Each press either finishes the typing of the current page or moves to the next page.
            // After the last page, the chain follows nextScript to the next script, and -1 pops the
            // form.
            textBox.update();
            if (Keys.isPressed(0x100000)) {
                if (textBox.isFinished()) {
                    pageNo++;
                    if (pageNo < pages.length) {
                        textBox.setText(pages[pageNo]);
                    } else {
                        if (nextScript == -1)
                            return Forms.pop();
                        String script = GameState.SCRIPTS[nextScript];
                        // Each script line: unused, next line index, then the pages, separated by tabs
                        String[] parts = Strings.split(param != null ? Strings.format(script, param) : script, "\t");
                        nextScript = Integer.parseInt(parts[1]);
                        pages = new String[parts.length - 2];
                        System.arraycopy(parts, 2, pages, 0, parts.length - 2);
                        pageNo = 0;
                        textBox.setText(pages[pageNo]);
                    }
                } else {
                    textBox.skip();
                }
            }
        } else if (mode == 11) {
            // The page kind picks the sound on frame 1. A press before frame 40 skips to 40; a press
            // at or after 40 pops the form.
            int kind = values[mode2];
            if (frame == 1) {
                if (kind == 0)
                    gameState.playSound(4);
                else if (kind == 1)
                    gameState.playSound(6);
            }
            if (Keys.isPressed(0x100000)) {
                if (frame < 40)
                    frame = 40;
                else
                    Forms.pop();
            } else if (GameState.isPressed(2)) {
                Forms.pop();
            }
        } else if (mode == 12) {
            // frame was already advanced at the top of update, so this second step makes it move
            // by two and wrap at 20. From 18 it goes to 19 and then to 0, so it takes only even
            // values.
            frame = (frame + 1) % 20;
            if (usesMainLayout()) {
                if (Keys.isRepeated(0x20000))
                    cursor = (cursor - 1 + labels.length) % labels.length;
                if (Keys.isRepeated(0x80000))
                    cursor = (cursor + 1) % labels.length;
                int current = getSetting(menuKeys[cursor], 0);
                if (cycleFlags[cursor]) {
                    current++;
                    current %= 2;
                }
                // On the rotation row, a stored -1 shows as 0 and any other stored value shows as
                // 1. When writing, 0 stores -1 and 1 stores the device's current rotation.
                if (cursor == 4) {
                    if (current == -1)
                        current = 0;
                    else
                        current = 1;
                }
                int next;
                // Row 1 cannot be changed while gameState.records.flags[9] is 0. next stays equal to
                // current, so nothing is written.
                if (cursor == 1 && gameState.records.flags[9] == 0) {
                    next = current;
                } else {
                    // Both direction keys are checked. If both repeat in the same update, -1 and
                    // +1 cancel and no value is written.
                    if (Keys.isRepeated(0x10000))
                        next = (current - 1 + menuLevels[cursor]) % menuLevels[cursor];
                    else
                        next = current;
                    if (Keys.isRepeated(0x40000)) {
                        next++;
                        next %= menuLevels[cursor];
                    }
                }
                // A value is written only when it changed. The cycleFlags flip is undone first, so
                // the stored form stays inverted.
                if (current != next) {
                    if (cycleFlags[cursor])
                        next = (next + 1) % 2;
                    if (cursor == 4) {
                        if (next == 0)
                            next = -1;
                        else
                            next = device.getRotation();
                    }
                    setValue(menuKeys[cursor], next);
                }
                // Errors from saving are swallowed, so the back command always closes the form.
                if (GameState.isPressed(2)) {
                    try {
                        gameState.saveSettings();
                    } catch (Exception ignored) {
                    }
                    return close();
                }
            } else if (usesAltLayout()) {
                if (Keys.isRepeated(0x20000))
                    cursor = (cursor - 1 + altLabels.length) % altLabels.length;
                if (Keys.isRepeated(0x80000))
                    cursor = (cursor + 1) % altLabels.length;
                int current = getSetting(altOptionKeys[cursor], 0);
                if (altCycleFlags[cursor]) {
                    current++;
                    current %= 2;
                }
                int value = 0;
                if (cursor == 4) {
                    if (current != -1)
                        value = 1;
                } else {
                    value = current;
                }
                int next;
                if (cursor == 1 && gameState.records.flags[9] == 0) {
                    next = value;
                } else {
                    if (Keys.isRepeated(0x10000))
                        next = (value - 1 + altLevels[cursor]) % altLevels[cursor];
                    else
                        next = value;
                    if (Keys.isRepeated(0x40000)) {
                        next++;
                        next %= altLevels[cursor];
                    }
                }
                if (value != next) {
                    if (altCycleFlags[cursor]) {
                        next++;
                        next %= 2;
                    }
                    if (cursor == 4) {
                        if (next == 0)
                            next = -1;
                        else
                            next = device.getRotation();
                    }
                    setValue(altOptionKeys[cursor], next);
                }
                if (GameState.isPressed(2)) {
                    try {
                        gameState.saveSettings();
                        gameState.townView.refresh();
                    } catch (Exception ignored) {
                    }
                    return close();
                }
            }
        } else if (mode == 13) {
            int previous = mode2;
            int pageTotal = gameState.helpPages.length + 1;
            if (Keys.isPressed(0x100000) || Keys.isRepeated(0x40000))
                mode2 = (mode2 + 1) % pageTotal;
            if (Keys.isRepeated(0x10000))
                mode2 = (mode2 - 1 + pageTotal) % pageTotal;
            // The extra last page has no help text
            if (previous != mode2 && mode2 != pageTotal - 1) {
                textBox.setText(gameState.helpPages[mode2]);
                textBox.skip();
            }
            if (GameState.isPressed(2, 0x100000))
                return Forms.pop();
        } else if (mode == 14) {
            // State 0 only moves to state 1, so the save never runs on the form's first update.
            if (saveState == 0) {
                saveState = 1;
            } else if (saveState == 1) {
                try {
                    gameState.saveGame();
                    detailText = "\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u5b8c\u4e86";
                } catch (Exception exception) {
                    detailText = format("\u30bb\u30fc\u30d6\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3010<0>\u3011",
                            gameState.saveName) + exception;
                    // Each failure is appended to texts[10], and only the last 1024 characters are
                    // kept. For example, 1100 characters are cut to characters 76 to 1099.
                    String[] texts = gameState.records.texts;
                    texts[10] = texts[10] + exception.toString() + ":" + detailText;
                    if (gameState.records.texts[10].length() > 1024)
                        gameState.records.texts[10] = gameState.records.texts[10].substring(gameState.records.texts[10].length() - 1024);
                    try {
                        gameState.saveSettings();
                    } catch (Exception ignored) {
                    }
                }
                // State 2 is reached after success or failure alike, and only then does input
                // close the form.
                saveState = 2;
            } else if (saveState == 2) {
                if (GameState.isPressed(2, 0x100000))
                    return Forms.pop();
            }
        } else if (mode == 15) {
            frame = (frame + 1) % 20;
            if (Keys.isRepeated(0x10000))
                mode2 = (mode2 - 1 + pageCount) % pageCount;
            if (Keys.isRepeated(0x40000))
                mode2 = (mode2 + 1 + pageCount) % pageCount;
            if (Keys.isPressed(0x100000)) {
                mode2++;
                if (mode2 >= pageCount)
                    return Forms.pop();
            }
            if (GameState.isPressed(2))
                return Forms.pop();
        } else if (mode == 16) {
            // subMode is used as a countdown here. A start value of 0 or less pops the form on its
            // first update.
            subMode--;
            if (subMode <= 0)
                return Forms.pop();
        } else if (mode == 17) {
            stepStage();
        } else if (mode == 21) {
            Forms.refresh();
            // Input is ignored until frame 3. There are three tabs in mode2, and changing tabs
            // resets the cursor and the scroll.
            if (frame >= 3) {
                int previousId = cursor < pageLists[mode2].size()
                        ? ((Integer) pageLists[mode2].elementAt(cursor)).intValue() : -99;
                int lastRow = 4;
                // The cursor always spans at least five rows, so lastRow is at least 4. Rows past
                // the list give id -99. For example, size 3 gives lastRow 4 and size 8 gives 7.
                if (pageLists[mode2].size() - 1 > 4)
                    lastRow = pageLists[mode2].size() - 1;
                if (Keys.isRepeated(0x20000))
                    cursor--;
                if (Keys.isRepeated(0x80000))
                    cursor++;
                if (cursor == -1) {
                    cursor = lastRow;
                    scrollTop = cursor % lastRow;
                } else if (cursor == lastRow + 1) {
                    cursor = 0;
                    scrollTop = 0;
                }
                int tabStep;
                if (Keys.isRepeated(0x10000))
                    tabStep = -1;
                else
                    tabStep = 0;
                if (Keys.isRepeated(0x40000))
                    tabStep = 1;
                if (tabStep != 0) {
                    mode2 = (tabStep + mode2 + 3) % 3;
                    scrollTop = 0;
                    cursor = 0;
                }
                int row = cursor;
                // This is a 5-row window. For example, row 7 with offset 2 moves the offset to 3,
                // showing rows 3 to 7.
                if (row >= scrollTop + 5)
                    scrollTop = row - 4;
                if (row < scrollTop)
                    scrollTop = row;
                int id;
                if (cursor < pageLists[mode2].size())
                    id = ((Integer) pageLists[mode2].elementAt(cursor)).intValue();
                else
                    id = -99;
                if (previousId != id)
                    updateStatus(id);
                if (Keys.isPressed(0x100000)) {
                    if (cursor < pageLists[mode2].size()) {
                        int price;
                        // Ids -1 and -2 are special entries priced 0 and 300. A zero price is
                        // never refused.
                        if (id == -1)
                            price = 0;
                        else if (id == -2)
                            price = 300;
                        else
                            price = gameState.boards[id].getCost();
                        if (price > 0 && price > gameState.stats.longs[0]) {
                            gameState.postEvent(11, null, null);
                            return false;
                        }
                        if (id == -1) {
                            Board.setPlaceMode(3);
                            gameState.townView.setState(1);
                            Forms.changeScene(gameState.townView);
                            gameState.townView.setSoftKeys(GameState.softKeyIds[0], GameState.softKeyIds[GameForm.stateSoftKeys[1][1]]);
                        } else if (id == -2) {
                            Board.setPlaceMode(6);
                            gameState.townView.setState(1);
                            Forms.changeScene(gameState.townView);
                        } else {
                            Board board = gameState.boards[id];
                            // Kind 6 selects placement mode 1 and flag 4 selects mode 0. Any other
                            // building keeps the mode already set. Each tutorial message shows
                            // once, tracked by tutorialFlags bit 64 or 128.
                            if (board.type == 6)
                                Board.setPlaceMode(1);
                            else if (Bits.has(board.flags, 4))
                                Board.setPlaceMode(0);
                            Board.selectedBuildingIndex = board.id;
                            Board.placingStep = 0;
                            gameState.townView.setState(1);
                            Forms.changeScene(gameState.townView);
                            board.checked = true;
                            town.beginPlacement();
                            if (board.type == 6) {
                                if (!Bits.has(town.tutorialFlags, 64)) {
                                    town.tutorialFlags = Bits.set(town.tutorialFlags, 64);
                                    openForm(createMessage(
                                            "\u3053\u308c\u304b\u3089\u9053\u3092\u6577\u304d\u307e\u3059!!<br>\u6577\u304d\u59cb\u3081\u305f\u3044\u5834\u6240\u3092\u30bf\u30c3\u30c1\u3067\u6c7a\u3081\u308b\u3068\u3001\u305d\u306e\u307e\u307e\u30c9\u30e9\u30c3\u30b0\u3067\u9053\u3092\u4f38\u3070\u305b\u307e\u3059\u3002",
                                            ""));
                                }
                            } else if (Bits.has(board.flags, 4) && !Bits.has(town.tutorialFlags, 128)) {
                                town.tutorialFlags = Bits.set(town.tutorialFlags, 128);
                                openForm(createMessage(
                                        "\u753b\u9762\u3092\u30b9\u30af\u30ed\u30fc\u30eb\u3057\u306a\u304c\u3089\u5efa\u3066\u308b\u5834\u6240\u3092\u9078\u3073\u307e\u3059\u3002\u5efa\u7269\u3092\u30bf\u30c3\u30c1\u3057\u306a\u304c\u3089\u52d5\u304b\u305b\u3070\u7d30\u304b\u3044\u8abf\u6574\u3082\u3067\u304d\u307e\u3059\u3002",
                                        ""));
                            }
                        }
                    }
                } else if (GameState.isPressed(2)) {
                    close();
                } else if (GameState.isPressed(7) && id >= 0) {
                    Board board = gameState.boards[id];
                    DialogForm uiform = new DialogForm(74);
                    uiform.subMode = 1;
                    uiform.board = board;
                    openForm(uiform);
                }
            }
        } else if (mode == 22) {
            // The wrap divides by the list size, so the list must not be empty when a move key
            // repeats.
            int size = itemList.size();
            if (Keys.isRepeated(0x20000))
                cursor = (cursor - 1 + size) % size;
            if (Keys.isRepeated(0x80000))
                cursor = (cursor + 1) % size;
            if (scrollTop > cursor)
                scrollTop = cursor;
            // This keeps the cursor inside 5 rows. For example, cursor 6 with offset 1 moves the
            // offset to 2.
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            // Every exit from this list calls Town.resetSelection first.
            if (Keys.isPressed(0x100000)) {
                Town.resetSelection();
                DialogForm uiform = new DialogForm(23);
                uiform.hero = (Hero) itemList.elementAt(cursor);
                return openForm(uiform);
            }
            if (GameState.isPressed(2)) {
                Town.resetSelection();
                close();
            } else if (GameState.isPressed(6)) {
                Town.resetSelection();
                gameState.townView.selectUnit(cursor);
                Forms.changeScene(gameState.townView);
            }
        } else if (mode == 23) {
            if (Keys.isRepeated(0x10000))
                cursor = (cursor - 1 + 2) % 2;
            if (Keys.isRepeated(0x40000))
                cursor = (cursor + 1) % 2;
            if (Keys.isPressed(0x100000)) {
                Hero hero = this.hero;
                Resident entry = hero.getResident();
                // The cost is checked and then spent with tag 4. Form 24 opens before this form
                // closes.
                if (!gameState.canAfford(entry.cost)) {
                    gameState.postEvent(11, null, null);
                    return false;
                }
                gameState.spendGold(entry.cost, 4);
                gameState.townView.setState(0);
                DialogForm uiform = new DialogForm(24);
                uiform.hero = hero;
                openForm(uiform);
                close();
            } else if (GameState.isPressed(2)) {
                close();
            }
        } else if (mode == 24) {
            // Holding the confirm key doubles the speed: frame, tick and every slot counter move
            // by two per update. A slot's second field counts up from a negative delay, and its
            // adventurer arrives when the count crosses zero. The test compares the value before
            // and after the step, so a jump from -1 to 1 at double speed still counts as crossing.
            boolean fast = Keys.isHeld(0x100000);
            if (fast) {
                frame++;
                tick++;
            }
            for (int index = 0; index < itemList.size(); index++) {
                int[] slot = (int[]) itemList.elementAt(index);
                int before = slot[1];
                slot[1]++;
                if (fast)
                    slot[1]++;
                if (before < 0 && slot[1] >= 0) {
                    Adventurer adventurer = gameState.adventurers[slot[0]];
                    candidateList.addElement(adventurer);
                    // arrivalTimer is a 10-step display timer. The first arrival starts it and
                    // counts once. Each time the timer runs out while more than one adventurer is
                    // queued, the oldest is dropped and counted. arrivalCount and arrivalTimer are
                    // static, so their values carry over between forms.
                    if (arrivalCount == 0) {
                        arrivalCount++;
                        arrivalTimer = 10;
                    }
                }
            }
            if (arrivalTimer > 0) {
                arrivalTimer--;
                if (fast)
                    arrivalTimer--;
                if (arrivalTimer <= 0) {
                    if (candidateList.size() > 1) {
                        candidateList.removeElementAt(0);
                        arrivalCount++;
                    }
                    if (candidateList.size() > 1)
                        arrivalTimer = 10;
                }
            } else if (candidateList.size() > 1) {
                arrivalTimer = 10;
            }
            // When frame reaches arrivalEndFrame, the party is rebuilt from scratch with every slot's
            // adventurer. Message 9 is shown only the first time and message 8 after that; both
            // get the count. Form 25 opens before this form closes.
            if (frame >= arrivalEndFrame) {
                if (!gameState.hasFlag(9))
                    gameState.postEvent(9, "" + arrivalCount, null);
                else
                    gameState.postEvent(8, "" + arrivalCount, null);
                if (town.selectedHeroIds.size() > 0)
                    town.selectedHeroIds.removeAllElements();
                for (int index = 0; index < itemList.size(); index++) {
                    int[] slot = (int[]) itemList.elementAt(index);
                    Adventurer adventurer = gameState.adventurers[slot[0]];
                    adventurer.join();
                    town.selectedHeroIds.addElement(new Integer(adventurer.id));
                }
                DialogForm uiform = new DialogForm(25);
                uiform.hero = hero;
                openForm(uiform);
                close();
                return false;
            }
        } else if (mode == 25 || mode == 26) {
            // Party list: the last row adds a member
            if (nextForm != null) {
                if (nextForm.choice == 0) {
                    refreshParty();
                    // This puts the cursor on the add row. For example, after adding to make a
                    // party of 3, it lands on row 3.
                    cursor = town.selectedHeroIds.size();
                }
                nextForm = null;
            }
            int rows = town.selectedHeroIds.size() + 1;
            if (Keys.isRepeated(0x20000))
                cursor = (cursor - 1 + rows) % rows;
            if (Keys.isRepeated(0x80000))
                cursor = (cursor + 1) % rows;
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            boolean pressed = Keys.isPressed(0x100000);
            boolean back = GameState.isPressed(2);
            boolean depart = GameState.isPressed(12);
            if (pressed) {
                if (cursor < town.selectedHeroIds.size()) {
                    // Mode 26 only views the party, so pressing on a member closes the form.
                    if (mode == 26)
                        return close();
                    Hero hero = this.hero;
                    Resident entry = hero.getResident();
                    DialogForm uiform = new DialogForm(28);
                    uiform.hero = hero;
                    uiform.quest = entry;
                    openForm(uiform);
                } else {
                    // A party holds at most 9 members.
                    if (town.selectedHeroIds.size() >= 9) {
                        gameState.postEvent(63, null, null);
                        return false;
                    }
                    nextForm = new DialogForm(27);
                    return openForm(nextForm);
                }
            } else if (depart) {
                Hero hero = this.hero;
                Resident entry = hero.getResident();
                DialogForm uiform = new DialogForm(28);
                uiform.hero = hero;
                uiform.quest = entry;
                openForm(uiform);
            } else if (GameState.isPressed(7)) {
                if (cursor < town.selectedHeroIds.size()) {
                    DialogForm uiform = new DialogForm(60);
                    int id = ((Integer) town.selectedHeroIds.elementAt(cursor)).intValue();
                    uiform.adventurer = gameState.adventurers[id];
                    uiform.canDismiss = 0;
                    return openForm(uiform);
                }
            } else if (back) {
                return close();
            }
        } else if (mode == 27) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000))
                cursor = (cursor - 1 + size) % size;
            if (Keys.isRepeated(0x80000))
                cursor = (cursor + 1) % size;
            if (Keys.isRepeated(0x10000))
                mode2 = (mode2 - 1 + 2) % 2;
            if (Keys.isRepeated(0x40000))
                mode2 = (mode2 + 1) % 2;
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            if (Keys.isPressed(0x100000)) {
                int id = ((Integer) itemList.elementAt(cursor)).intValue();
                Adventurer adventurer = gameState.adventurers[id];
                if (!gameState.canAfford(adventurer.fee)) {
                    gameState.postEvent(11, null, null);
                    return false;
                }
                gameState.spendGold(adventurer.fee, 4);
                adventurer.join();
                town.selectedHeroIds.addElement(new Integer(id));
                // Hired adventurers get flag bit 2. choice 0 tells the party list to refresh.
                adventurer.flags = Bits.set(adventurer.flags, 2);
                DialogForm uiform = gameState.postEvent(64, null, null);
                uiform.speakerKind = 1;
                uiform.speaker = id;
                openForm(uiform);
                choice = 0;
                close();
            } else if (GameState.isPressed(2)) {
                choice = 1;
                close();
            } else if (GameState.isPressed(7)) {
                int id = ((Integer) itemList.elementAt(cursor)).intValue();
                Adventurer adventurer = gameState.adventurers[id];
                DialogForm uiform = new DialogForm(60);
                uiform.adventurer = adventurer;
                uiform.canDismiss = 0;
                return openForm(uiform);
            }
        } else if (mode == 28) {
            if (Keys.isRepeated(0x10000))
                cursor = (cursor - 1 + 2) % 2;
            if (Keys.isRepeated(0x40000))
                cursor = (cursor + 1) % 2;
            // After a press sets changedValue to 1, frame gains 5 extra per update, 6 in all,
            // until the second-to-last gauge offset. After that it moves by one until the last
            // offset.
            if (changedValue == 1 && frame < rankingColumns[rankingColumns.length - 2])
                frame += 5;
            // Starting a quest first clears flag bit 2 on every adventurer and then sets it only
            // on party members. Each party member's condition is reset to 0. The order matters:
            // clearing after setting would unmark the party.
            if (mode2 == 1 && frame >= rankingColumns[rankingColumns.length - 1]) {
                Hero hero = this.hero;
                Resident entry = hero.getResident();
                Forms.changeScene(gameState.townView);
                town.startQuest(hero);
                Monster monster = hero.getMonster();
                if (monster != null)
                    monster.setState(1);
                for (int index = 0; index < gameState.adventurers.length; index++) {
                    Adventurer adventurer = gameState.adventurers[index];
                    adventurer.flags = Bits.clear(adventurer.flags, 2);
                }
                for (int index = 0; index < town.selectedHeroIds.size(); index++) {
                    int id = ((Integer) town.selectedHeroIds.elementAt(index)).intValue();
                    Adventurer adventurer = gameState.adventurers[id];
                    adventurer.condition = 0;
                    adventurer.flags = Bits.set(adventurer.flags, 2);
                }
                gameState.pushEvent(15, entry.getName());
                town.progress = 0;
                return close();
            }
            if (Keys.isPressed(0x100000)) {
                if (mode2 == 0) {
                    if (cursor != 0)
                        return close();
                    mode2 = 1;
                    frame = 0;
                } else if (mode2 == 1 && frame >= rankingColumns[1]) {
                    changedValue = 1;
                }
            } else if (GameState.isPressed(2) && mode2 == 0) {
                return close();
            }
        } else if (mode == 29) {
            if (!Keys.isPressed(0x100000)) {
                if (!GameState.isPressed(2))
                    return true;
            }
            close();
        } else if (mode == 30) {
            // Two stages. The first press jumps to frame 40, the next starts stage 1 at frame 0,
            // and the stage 1 press after frame 40 closes the form.
            if (frame == 1 && mode2 == 0)
                gameState.playSound(4);
            if (!Keys.isPressed(0x100000)) {
                if (!GameState.isPressed(2))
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
            int size = itemList.size();
            if (Keys.isRepeated(0x20000))
                cursor = (cursor - 1 + size) % size;
            if (Keys.isRepeated(0x80000))
                cursor = (cursor + 1) % size;
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            if (Keys.isPressed(0x100000))
                close();
            else if (GameState.isPressed(2))
                close();
        } else if (mode == 32) {
            // The scroll positions number size - 5 + 1. For example, 8 items give offsets 0 to 3;
            // with 5 or fewer items the list does not scroll.
            int positions = GameState.max(itemList.size() - 5 + 1, 0);
            if (positions > 0) {
                if (Keys.isRepeated(0x20000))
                    scrollTop = (scrollTop - 1 + positions) % positions;
                if (Keys.isRepeated(0x80000))
                    scrollTop = (scrollTop + 1) % positions;
            }
            if (Keys.isPressed(0x100000))
                close();
            else if (GameState.isPressed(2))
                close();
        } else if (mode == 33) {
            if (mode2 == 0) {
                if (Keys.isRepeated(0x10000))
                    cursor = (cursor - 1 + 2) % 2;
                if (Keys.isRepeated(0x40000))
                    cursor = (cursor + 1) % 2;
            } else if (mode2 == 1 && frame >= rankingShortColumns[rankingShortColumns.length - 1]) {
                return close();
            }
            if (Keys.isPressed(0x100000)) {
                // subMode holds the price, and it is checked only for option 0. A press during the
                // animation jumps to its end, and the form closes once frame reaches the last
                // rankingShortColumns entry.
                int price = subMode;
                if (mode2 == 0) {
                    if (cursor == 0 && !gameState.canAfford(price)) {
                        gameState.postEvent(11, null, null);
                        return false;
                    }
                    choice = cursor;
                    mode2 = 1;
                    frame = 0;
                } else {
                    frame = rankingShortColumns[rankingShortColumns.length - 1];
                }
            }
        } else if (mode == 34) {
            if (Keys.isPressed(0x100000))
                return openForm(new DialogForm(39));
            if (GameState.isPressed(2))
                return close();
        } else if (mode == 40 || mode == 35) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000))
                cursor = (cursor - 1 + size) % size;
            if (Keys.isRepeated(0x80000))
                cursor = (cursor + 1) % size;
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            // Mode 40 has 3 tabs and mode 35 has 4. Every item's isNew mark is cleared however the
            // list is left.
            int tabs = 3;
            if (mode == 35)
                tabs = 4;
            if (Keys.isRepeated(0x10000))
                mode2 = (mode2 - 1 + tabs) % tabs;
            if (Keys.isRepeated(0x40000))
                mode2 = (mode2 + 1) % tabs;
            if (Keys.isPressed(0x100000)) {
                Adventurer adventurer = (Adventurer) itemList.elementAt(cursor);
                for (int index = 0; index < itemList.size(); index++)
                    ((Adventurer) itemList.elementAt(index)).isNew = false;
                if (mode == 40) {
                    DialogForm uiform = new DialogForm(64);
                    uiform.adventurer = adventurer;
                    return openForm(uiform);
                }
                if (mode == 35) {
                    DialogForm uiform = new DialogForm(60);
                    uiform.adventurer = adventurer;
                    // Details opened from this list may dismiss; the party and hire lists
                    // pass 0.
                    uiform.canDismiss = 1;
                    return openForm(uiform);
                }
            } else if (GameState.isPressed(2)) {
                for (int index = 0; index < itemList.size(); index++)
                    ((Adventurer) itemList.elementAt(index)).isNew = false;
                close();
            }
        } else if (mode == 36) {
            if (Keys.isRepeated(0x10000))
                mode2 = (mode2 - 1 + 2) % 2;
            if (Keys.isRepeated(0x40000))
                mode2 = (mode2 + 1) % 2;
            if (Keys.isPressed(0x100000))
                return close();
            if (GameState.isPressed(2))
                return close();
        } else if (mode == 37) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000))
                cursor = (cursor - 1 + size) % size;
            if (Keys.isRepeated(0x80000))
                cursor = (cursor + 1) % size;
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            if (Keys.isPressed(0x100000)) {
                Town.resetMarks();
                close();
            } else if (GameState.isPressed(2)) {
                Town.resetMarks();
                close();
            }
        } else if (mode == 38) {
            int previousTab = mode2;
            if (Keys.isRepeated(0x10000))
                mode2 = (mode2 - 1 + categoryLists.length) % categoryLists.length;
            if (Keys.isRepeated(0x40000))
                mode2 = (mode2 + 1) % categoryLists.length;
            // Changing tabs resets the cursor and the scroll. This list shows 4 rows, not 5.
            if (previousTab != mode2) {
                cursor = 0;
                scrollTop = 0;
            }
            int size = categoryLists[mode2].size();
            if (size > 0) {
                if (Keys.isRepeated(0x20000))
                    cursor = (cursor - 1 + size) % size;
                if (Keys.isRepeated(0x80000))
                    cursor = (cursor + 1) % size;
            }
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 4 <= cursor)
                scrollTop = cursor - 4 + 1;
            if (Keys.isPressed(0x100000)) {
                close();
            } else {
                if (GameState.isPressed(2))
                    return close();
                if (GameState.isPressed(7)) {
                    // The tab decides the element type: 0 is Character, 1 and 2 are Accessory2, 3
                    // is Accessory. subMode passes the tab to form 73.
                    if (mode2 == 0) {
                        Character character = (Character) categoryLists[mode2].elementAt(cursor);
                        DialogForm uiform = new DialogForm(73);
                        uiform.subMode = 0;
                        uiform.changedValue = character.id;
                        return openForm(uiform);
                    }
                    if (mode2 == 1 || mode2 == 2) {
                        Accessory2 accessory = (Accessory2) categoryLists[mode2].elementAt(cursor);
                        DialogForm uiform = new DialogForm(73);
                        if (mode2 == 1)
                            uiform.subMode = 1;
                        else
                            uiform.subMode = 2;
                        uiform.changedValue = accessory.id;
                        return openForm(uiform);
                    }
                    if (mode2 == 3) {
                        Accessory accessory = (Accessory) categoryLists[mode2].elementAt(cursor);
                        DialogForm uiform = new DialogForm(73);
                        uiform.subMode = 3;
                        uiform.changedValue = accessory.id;
                        return openForm(uiform);
                    }
                }
            }
        } else if (mode == 39) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000))
                cursor = (cursor - 1 + size) % size;
            if (Keys.isRepeated(0x80000))
                cursor = (cursor + 1) % size;
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            // The battle starts with townView in mode 7. This form stays open.
            if (Keys.isPressed(0x100000)) {
                Forms.changeScene(gameState.townView);
                Monster monster = (Monster) itemList.elementAt(cursor);
                gameState.townView.setState(7);
                gameState.viewState.selectedMonster = monster;
                gameState.viewState.setCursorMode(0);
            } else if (GameState.isPressed(2)) {
                return close();
            }
        } else if (mode == 41) {
            if (Keys.isRepeated(0x10000))
                cursor = (cursor - 1 + 2) % 2;
            if (Keys.isRepeated(0x40000))
                cursor = (cursor + 1) % 2;
            if (Keys.isPressed(0x100000)) {
                if (cursor == 0) {
                    // New items are refused once town.stats[1] reaches the limit that
                    // Town.itemLimits gives for town.stats[11].
                    if (town.stats[1] >= Town.itemLimits[town.stats[11]]) {
                        gameState.postEvent(19, null, null);
                        return false;
                    }
                    return openForm(new DialogForm(42));
                }
                return openForm(new DialogForm(43));
            }
            if (GameState.isPressed(2))
                close();
        } else if (mode == 42) {
            // The list closes at once when it is empty or the limit is reached. Message 105
            // appears only once and only if at least one item was used.
            if (itemList.size() == 0 || town.stats[1] >= Town.itemLimits[town.stats[11]]) {
                if (town.stats[1] > 0 && !gameState.hasFlag(105))
                    gameState.postEvent(105, null, null);
                return close();
            }
            int size = itemList.size();
            if (Keys.isRepeated(0x20000))
                cursor = (cursor - 1 + size) % size;
            if (Keys.isRepeated(0x80000))
                cursor = (cursor + 1) % size;
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            if (Keys.isPressed(0x100000)) {
                DialogForm uiform = new DialogForm(44);
                Item item = uiform.item = (Item) itemList.elementAt(cursor);
                uiform.item.use();
                // An item whose count falls to 0 is removed. The cursor and the 5-row window are
                // then clamped to the shorter list before refreshList runs.
                if (item.count == 0)
                    itemList.removeElementAt(cursor);
                if (cursor >= itemList.size())
                    cursor = itemList.size() - 1;
                if (scrollTop > cursor)
                    scrollTop = cursor;
                if (scrollTop + 5 <= cursor)
                    scrollTop = cursor - 5 + 1;
                refreshList(itemList);
                Town.useItem(uiform.item);
                openForm(uiform);
                // An emptied list cannot be drawn under the result, so it closes now as the next
                // update would have.
                if (itemList.size() == 0) {
                    if (!gameState.hasFlag(105))
                        gameState.postEvent(105, null, null);
                    close();
                }
                return true;
            }
            if (GameState.isPressed(2)) {
                if (town.stats[1] > 0 && !gameState.hasFlag(105))
                    gameState.postEvent(105, null, null);
                return close();
            }
        } else if (mode == 43) {
            int size = itemList.size();
            if (Keys.isRepeated(0x20000))
                cursor = (cursor - 1 + size) % size;
            if (Keys.isRepeated(0x80000))
                cursor = (cursor + 1) % size;
            if (scrollTop > cursor)
                scrollTop = cursor;
            if (scrollTop + 5 <= cursor)
                scrollTop = cursor - 5 + 1;
            if (Keys.isRepeated(0x10000))
                mode2 = (mode2 - 1 + 2) % 2;
            if (Keys.isRepeated(0x40000))
                mode2 = (mode2 + 1) % 2;
            if (Keys.isPressed(0x100000)) {
                Relic relic = (Relic) itemList.elementAt(cursor);
                // A relic with state 0 ignores the press. Category 0 is never blocked. Categories
                // 1 to 3 are blocked while the target has state 1, and category 4 while the
                // building has state 2. The blocking name is passed to message 106.
                if (relic.status != 0) {
                    String name = "";
                    boolean available = true;
                    int category = relic.category;
                    int index = relic.index;
                    if (category != 0) {
                        if (category == 1) {
                            Character character = gameState.characters[index];
                            if (character.status == 1) {
                                name = character.name;
                                available = false;
                            }
                        } else if (category == 2) {
                            Accessory2 accessory = gameState.accessories2[index];
                            if (accessory.status == 1) {
                                name = accessory.name;
                                available = false;
                            }
                        } else if (category == 3) {
                            Accessory accessory = gameState.accessories[index];
                            if (accessory.status == 1) {
                                name = accessory.name;
                                available = false;
                            }
                        } else if (category == 4) {
                            Board board = gameState.boards[index];
                            if (board.status == 2) {
                                name = board.name;
                                available = false;
                            }
                        }
                    }
                    if (!available) {
                        gameState.postEvent(106, name, null);
                        return false;
                    }
                    DialogForm uiform = new DialogForm(47);
                    uiform.relic = relic;
                    return openForm(uiform);
                }
                return false;
            }
            if (GameState.isPressed(2))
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
            if (Keys.isPressed(0x100000)) {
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
            } else if (GameState.isPressed(2)) {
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
            if (Keys.isPressed(0x100000)) {
                if (frame < insetsC[insetsC.length - 2])
                    frame = insetsC[insetsC.length - 2];
                else if (frame >= insetsC[insetsC.length - 1])
                    close();
            }
        } else if (mode == 46 || mode == 47) {
            // Presses in the first 6 frames are ignored, so a press carried over from the opener
            // cannot confirm.
            if (Keys.isPressed(0x100000)) {
                if (mode == 46) {
                    if (frame > 6) {
                        relic.use();
                        return close();
                    }
                } else if (mode == 47 && frame > 6) {
                    Relic relic = this.relic;
                    // If canUse refuses, the form closes without using the relic.
                    if (!town.canUse(relic))
                        return close();
                    town.useRelic(relic);
                    gameState.postEvent(107, relic.name, null);
                    int category = relic.category;
                    int index = relic.index;
                    if (category == 0) {
                        gameState.items[index].unlock();
                    } else if (category == 1) {
                        gameState.characters[index].unlock();
                    } else if (category == 2) {
                        gameState.accessories2[index].unlock();
                    } else if (category == 3) {
                        gameState.accessories[index].unlock();
                    } else if (category == 4) {
                        // A category 4 relic opens form 93 for the building before this form
                        // closes.
                        Board board = gameState.boards[index];
                        DialogForm uiform = new DialogForm(93);
                        uiform.actionKind = 3;
                        uiform.actionIndex = board.id;
                        openForm(uiform);
                    }
                    return close();
                }
            } else if (GameState.isPressed(2)) {
                return close();
            }
        } else {
            // Modes not handled here go to updateLogic, and its result is returned as is.
            return updateLogic();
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
        // trace is set by update and kept for this text.
        return "SubForm:" + mode + "," + trace + "," + debugStage;
    }

    @Override
    public final void paint(Graphics g) {
        int x = baseX;
        int y = baseY;
        // center the 240x240 layout on larger screens
        if (((Screen.width() > BASE_WIDTH) || (Screen.height() > BASE_WIDTH))
                && !((Forms.getForm(0).getId() == 9)
                && isMenuMode())) {
            x += ((Screen.width() - BASE_WIDTH) / 2);
            y += ((Screen.height() - BASE_WIDTH) / 2);
        }
        g.setOrigin(x, y);
        try {
            debugState = "_draw()";
            // Nothing is drawn once finished is set or while waitFrames is still positive.
            if (!finished
                    && (waitFrames <= 0)) {
                Forms.current().getId();
                // Outside menu mode, a false canDraw always stops drawing; in menu mode it stops
                // only when the current form is a non-menu form with id 4.
                if (!isMenuMode()) {
                    if (!GameState.canDraw(this)) {
                        return;
                    }
                }
                if (isMenuMode()) {
                    if (!GameState.canDraw(this)) {
                        Scene curform = Forms.current();
                        // The cast assumes that a form with id 4 is always a DialogForm.
                        if (curform.getId() == 4 && !((DialogForm) curform).isMenuMode()) {
                            return;
                        }
                    }
                }
                Font currentFont = g.getFont();
                if ((mode == 1) || (mode == 14) || (mode == 19)) {
                    debugStage = 205;
                    // message window
                    gameState.drawWindow(g, 210, 110, "\u30e1\u30c3\u30bb\u30fc\u30b8");
                    GameState.drawPanel(g, 26, 90, 213, 148);
                    if (detailText != null) {
                        TextBox.drawText(g, detailText, 26.0F, 115.0F, 187.0F, 32.0F, colorBrown, 34);
                    }
                    // selection
                    debugStage = 206;
                    // In mode 14 options appear only when saveState is 2 and labels and font
                    // exist; modes 1 and 19 draw them unconditionally, so choices and the
                    // font must be set there.
                    if ((mode != 14)
                            || ((saveState == 2) && (choices != null)
                            && (currentFont != null))) {
                        // widest option decides the highlight width
                        float maxw = 0.0F;
                        debugStage = 2061;
                        for (int i = 0; i < choices.length; i++) {
                            float w;
                            if (choices[i] != null) {
                                w = currentFont.stringWidth(choices[i]);
                                if (maxw < w) {
                                    maxw = w;
                                }
                            }
                        }
                        // Two pixels of padding so the highlight is not flush with the widest
                        // label.
                        maxw += 2.0F;
                        debugStage = 2062;
                        for (int i = 0; i < choices.length; i++) {
                            if (choices[i] != null) {
                                // Options sit 72 px apart, centered on x = 120: with three options
                                // x1 is 48, 120 and 192; with two it is 84 and 156.
                                int x1 = 120 - (choices.length - 1) * 72 / 2 + i * 72;
                                // emphasize selected option
                                if (i == cursor) {
                                    g.setColor(colorOrange);
                                    g.fillRect(x1 - maxw / 2.0F - 5.0F, 164.0F, 10.0F + maxw, 17.0F);
                                }
                                // option text
                                g.setColor(colorBrown);
                                g.drawStringAligned(choices[i], x1, 167.0F, 2);
                                // virtual button
                                SpriteDrawer.addArea(g, 3, (int) (x1 - maxw / 2.0F - 5.0F - 100.0F), 64,
                                        (int) (10.0F + maxw + 200.0F), 217, 0x20000 | i);
                            }
                        }
                    }
                    debugStage = 207;
                } else if (mode == 3) {
                    drawIcons(g, 0);
                    SpriteDrawer.setSoftkeys(4, 22, Style.of(2));
                } else if ((mode == 4) || (mode == 5) || (mode == 7)
                        || (mode == 8) || (mode == 9) || (mode == 10) || (mode == 20)) {
                    drawIcons(g, 1);
                    SpriteDrawer.setSoftkeys(4, 22, Style.of(2));
                } else if (mode == 0) {
                    gameState.drawWindow(g, 202, 122, "\u4f1a\u8a71\u30a6\u30a3\u30f3\u30c9\u30a6");
                    // border
                    GameState.drawPanel(g, 27, 82, 214, 159);
                    // icon
                    g.drawImage(gameState.sprites.images[143], 174.0F, 169.0F);
                    // text
                    g.setColor(colorBrown);
                    textBox.draw(g, 37.0F, 100.0F);
                    int yb;
                    // Foreign text uses font size 10 and sits 1 px lower; restoreFont below
                    // follows, as on the other non-Japanese paths.
                    if (Text.isForeign()) {
                        applyFontSize(g, 10);
                        yb = 1;
                    } else {
                        yb = 0;
                    }
                    // speaker portrait and name
                    if (speakerKind == 0) {
                        // Only -1, 2 and 3 have fixed portraits; other values draw nothing here.
                        if (speaker == -1) {
                            GameState.drawSprite(g, 193, 189,
                                    gameState.sprites.sheets[87], gameState.sprites.images[126],
                                    1);
                            g.setColor(colorBrown);
                            g.drawString("\u753a\u6751\u307e\u3061\u5b50", 84.0F, yb + 174);
                        } else if (speaker == 2) {
                            GameState.drawSprite(g, 193, 189,
                                    gameState.sprites.sheets[38], gameState.sprites.images[173],
                                    1);
                            g.setColor(colorBrown);
                            g.drawString("\uff8a\uff9f\uff9d\uff8c\uff9f\uff77\uff9d\u5546\u4f1a", 84.0F, yb + 174);
                        } else if (speaker == 3) {
                            GameState.drawSprite(g, 193, 189,
                                    gameState.sprites.sheets[95], gameState.sprites.images[176],
                                    1);
                            g.setColor(colorBrown);
                            if (Text.isJapanese()) {
                                g.drawString("\u8857\u5354\u4f1a\u306e\u5927\u81e3", 84.0F, yb + 174);
                            } else {
                                g.drawString("\u8857\u5354\u4f1a\u306e\u5927\u81e3", 64.0F, yb + 174);
                            }
                        }
                    } else if (speakerKind == 1) {
                        // A negative speaker draws nothing.
                        if (speaker >= 0) {
                            Adventurer adventurer = gameState.adventurers[speaker];
                            Job job = adventurer.getJob();
                            Character weapon = adventurer.getCharacter();
                            Town.prepareCharacter(0, job.getSpriteId(adventurer), 0, 2, frame);
                            Town.drawCharacter(g, 193, 189, weapon.spriteId, 0);
                            g.setColor(colorBrown);
                            g.drawString(adventurer.getName(), 84.0F, yb + 174);
                        }
                    } else if (speakerKind == 2) {
                        // speaker must be a valid guilds index here; there is no range check.
                        Guild guild = gameState.guilds[speaker];
                        // With flag bit 4 set the icon is drawn 11 px further right.
                        if (Bits.has(guild.flags, 4)) {
                            drawPortrait(g, 188, 188, speaker, 2);
                        } else {
                            drawPortrait(g, 177, 188, speaker, 2);
                        }
                        g.setColor(colorBrown);
                        g.drawString(guild.title, 84.0F, yb + 174);
                    }
                    if (Text.isForeign()) {
                        restoreFont(g);
                    }
                    // reset softkeys
                    SpriteDrawer.clearSoftkeys();
                } else if (mode == 11) {
                    // values and lines are both indexed by mode2, so they must be at
                    // least as long as the number of pages.
                    int which = values[mode2];
                    gameState.drawWindow(g, 222, 170, "\u30a4\u30d9\u30f3\u30c8");
                    GameState.drawPanel(g, 15, 139, 224, 202);
                    // draw picture
                    if (which == 0) {
                        g.drawImage(gameState.eventImages.images[9], 30.0F, 67.0F);
                    } else {
                        g.drawImage(gameState.eventImages.images[10], 30.0F, 67.0F);
                    }
                    // text slides open over time
                    g.setClip(0.0F, 159.0F, 240.0F, Rng.scale(frame, 5, 40, 0, 48, true));
                    if (Text.isJapanese()) {
                        TextBox.drawText(g, lines[mode2], 28.0F, 159.0F, 182.0F, 49.0F, colorBrown, 2);
                    } else {
                        TextBox.drawText(g, lines[mode2], 28.0F, 159.0F, 182.0F, 46.0F, colorBrown, 34);
                    }
                    g.clearClip();
                    // After frame 40 the prompt blinks, shown on frames 21 to 39 of every 40.
                    if (frame >= 40 && frame % 40 > 20) {
                        GameState.drawSprite(g, 213, 204, gameState.sprites.sheets[2], gameState.sprites.images[72], 0);
                    }
                    g.setClip(0.0F, 67.0F, 240.0F, 79.0F);
                    // The figures advance one table step every two frames.
                    int ft = frame / 2;
                    int[] xpos = {65, 120, 175};
                    if (which == 0) {
                        // Clamped so the figures rest on the last offset once the table runs out.
                        int idx = ft > bounceCurve.length - 1 ? bounceCurve.length - 1 : ft;
                        int y1 = bounceCurve[idx] + 148;
                        GameState.drawSprite(g, xpos[0], y1,
                                gameState.eventImages.sheets[0],
                                gameState.eventImages.images[1], 0);
                        GameState.drawSprite(g, xpos[1], y1,
                                gameState.eventImages.sheets[1],
                                gameState.eventImages.images[2], 0);
                        GameState.drawSprite(g, xpos[2], y1,
                                gameState.eventImages.sheets[2],
                                gameState.eventImages.images[3], 0);
                    } else if (which == 1) {
                        int idx = ft > swayCurve.length - 1 ? swayCurve.length - 1 : ft;
                        // Kind 1 figures sit 3 px higher than kind 0.
                        int y1 = swayCurve[idx] + 148 - 3;
                        GameState.drawSprite(g, xpos[0], y1,
                                gameState.eventImages.sheets[3],
                                gameState.eventImages.images[4], 0);
                        GameState.drawSprite(g, xpos[1], y1,
                                gameState.eventImages.sheets[4],
                                gameState.eventImages.images[5], 0);
                        GameState.drawSprite(g, xpos[2], y1,
                                gameState.eventImages.sheets[5],
                                gameState.eventImages.images[6], 0);
                    }
                    if (which == 0) {
                        // The banner alternates between the two 24 px rows of sprite 7 every 10
                        // frames.
                        if (frame % 20 / 10 == 0) {
                            g.drawRegion(gameState.eventImages.images[7], 30.0F, 67.0F, 0, 0, 180, 24);
                        } else {
                            g.drawRegion(gameState.eventImages.images[7], 30.0F, 67.0F, 0, 24, 180, 24);
                        }
                    }
                    g.clearClip();
                    // reset softkeys
                    SpriteDrawer.clearSoftkeys();
                } else if (mode == 12) {
                    if (Text.isJapanese()) {
                        drawDisplayOptions(g);
                    } else if (Text.isForeign()) {
                        this.drawAltOptions(g);
                    }
                } else if (mode == 13) {
                    int xo;
                    // Non-Japanese layouts widen the panel by 20 px on each side.
                    if (!Text.isJapanese()) {
                        xo = 40;
                    } else {
                        xo = 0;
                    }
                    if (Text.isJapanese()) {
                        // The page total is helpPages.length + 1 because the final page is the
                        // credits page.
                        gameState.drawWindow(g, xo + 180, 166,
                                "\u904a\u3073\u65b9 " + (mode2 + 1) + "/" + (gameState.helpPages.length + 1));
                    } else if (Text.isForeign()) {
                        gameState.drawWindow(g, xo + 180, 166,
                                Text.format("\u904a\u3073\u65b9") + " " + (mode2 + 1) + "/"
                                + (gameState.helpPages.length + 1));
                    }
                    // frame % 20 / 5 runs 0 to 3, so the arrows shift by up to 3 px.
                    SpriteDrawer.drawArrow(g, 44 - frame % 20 / 5 - xo / 2, 56, gameState.sprites.sheets[3], 3, 16);
                    SpriteDrawer.drawArrow(g, frame % 20 / 5 + 193 + xo / 2, 56, gameState.sprites.sheets[3], 0, 18);
                    GameState.drawPanel(g, 37 - xo / 2, 60, xo / 2 + 203, 197);
                    // the last page shows the credits
                    if (mode2 == gameState.helpPages.length) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawStringAligned("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066", 120.0F, 80.0F, 2);
                        g.drawStringAligned(Text.format("\u5192\u967a\u30c0\u30f3\u30b8\u30e7\u30f3\u6751") + "Lite",
                                120.0F, 166.0F, 2);
                        g.drawStringAligned("(C)\u30b5\u30f3\u30d7\u30eb\u5de5\u623f", 120.0F, 182.0F, 2);
                        // gallery
                        g.setClip(43.0F, 101.0F, 154.0F, 56.0F);
                        g.drawRegion(gameState.sprites.images[39], 30.0F, 90.0F, 0, 0, 93, 82);
                        g.drawRegion(gameState.sprites.images[39], 109.0F, 90.0F, 1, 0, 91, 82);
                        g.drawRegion(gameState.sprites.images[39], 189.0F, 90.0F, 1, 0, 20, 82);
                        // At most four characters; in this mode itemList must hold Adventurer entries.
                        int count = GameState.min(4, this.itemList.size());
                        for (int i = 0; i < count; i++) {
                            int cx = Rng.scale(i, 0, 3, 80, 160, true);
                            Adventurer adventurer = (Adventurer) this.itemList.elementAt(i);
                            Character weapon = adventurer.getCharacter();
                            Job job = adventurer.getJob();
                            // Walk frame 0 to 3, changing every 4 frames.
                            int fr = (frame % 16) / 4;
                            Town.prepareCharacter(0, job.getSpriteId(adventurer), fr, 2, frame);
                            Town.drawCharacter(g, cx, 148, weapon.spriteId, fr);
                        }
                        g.clearClip();
                        g.setColor(Graphics.rgb(43, 116, 190));
                        g.drawRect(43.0F, 101.0F, 153.0F, 55.0F);
                    } else {
                        // explanation text
                        textBox.draw(g, 48 - xo / 2, 80.0F);
                    }

                    // softkeys
                    SpriteDrawer.addScreenArea(Style.of(2));
                } else if (mode == 15) {
                    if (Text.isJapanese()) {
                        gameState.drawWindow(g, 194, 186,
                                "\u307f\u3093\u306a\u306e\u5192\u967a\u901a\u4fe1 " + (mode2 + 1) + "/" + pageCount);
                    } else if (Text.isForeign()) {
                        gameState.drawWindow(g, 194, 186,
                                Text.format("\u307f\u3093\u306a\u306e\u5192\u967a\u901a\u4fe1") + " "
                                + (mode2 + 1) + "/" + pageCount);
                    }
                    // headline
                    g.drawImage(gameState.sprites.images[125], 29.0F, 62.0F);
                    g.setColor(colorBlue);
                    if (Text.isJapanese()) {
                        g.drawStringAligned(title, 120.0F, 69.0F, 2);
                    } else {
                        applyFontSize(g, 11);
                        g.drawStringAligned(title, 120.0F, 69.0F, 2);
                        restoreFont(g);
                    }
                    // Arrows only when there is more than one page to flip to.
                    if (pageCount > 1) {
                        SpriteDrawer.drawArrow(g, 44 - frame % 20 / 5, 46, gameState.sprites.sheets[3], 3, 16);
                        SpriteDrawer.drawArrow(g, frame % 20 / 5 + 193, 46, gameState.sprites.sheets[3], 0, 18);
                    }
                    // border
                    GameState.drawPanel(g, 31, 82, 210, 209);
                    // Each page moves the text by 18 * 6 = 108, so page 2 starts 216 in.
                    textBox.drawFrom(g, 41.0F, 106.0F, mode2 * 18 * 6);
                    // softkeys
                    SpriteDrawer.addScreenArea(Style.of(2));
                } else if (mode == 16) {
                    // nothing is drawn in this mode
                } else if (mode == 17) {
                    // score announcement
                    Font font = g.getFont();
                    gameState.drawWindow(g, 222, 155, "\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u767a\u8868");
                    GameState.drawPanel(g, 17, 81, 224, 177);
                    g.drawImage(gameState.eventImages.images[13], 30.0F, 105.0F);
                    GameState.drawPanel(g, 21, 85, 218, 137);
                    // Phase 4 draws both figures in their alternate pose.
                    if (phase == 4) {
                        drawSprite(g, 190, 181, 2, 1, 1, frame);
                        drawSprite(g, 51, 181, 1, 1, 0, frame);
                    } else {
                        drawSprite(g, 190, 181, 2, 0, 1, frame);
                        drawSprite(g, 51, 181, 1, 0, 0, frame);
                    }
                    // Each phase shows its first line after 15 frames and its second line halfway
                    // to the end, e.g. phase 0: (75 + 15) / 2 = 45.
                    if (phase == 0) {
                        if (stageTimer >= 15) {
                            g.setColor(colorBrown);
                            g.drawStringAligned("\u305d\u308c\u3067\u306f\u3055\u3063\u305d\u304f", 120.0F, 105.0F, 2);
                            if (stageTimer >= (phaseFrames[phase] + 15) / 2) {
                                g.drawStringAligned("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306e\u8a08\u7b97\u306b\u5165\u308a\u307e\u3059\u3002",
                                        120.0F, 127.0F, 2);
                            }
                        }
                        // press button?
                        if (stageTimer == phaseFrames[phase] && frame % 40 > 20) {
                            GameState.drawSprite(g, 213, 179, gameState.sprites.sheets[2], gameState.sprites.images[72], 0);
                        }
                    } else if (phase == 1) {
                        if (stageTimer >= 15) {
                            g.setColor(colorBrown);
                            g.drawStringAligned(Town.awardTexts[chapterIndex][0], 120.0F, 105.0F, 2);
                            if (stageTimer >= (phaseFrames[phase] + 15) / 2) {
                                g.drawStringAligned(format("<0><1>",
                                        GameState.formatNumber(town.awardPoints[chapterIndex][0]) + "\t"
                                        + Text.format(Town.awardTexts[chapterIndex][1])),
                                        120.0F, 127.0F, 2);
                            }
                        }
                    } else if (phase == 2) {
                        if (stageTimer >= 15) {
                            g.setColor(colorBrown);
                            g.drawStringAligned("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306b\u2026", 120.0F, 117.0F,
                                    2);
                        }
                    } else if (phase == 3) {
                        // points added
                        if (stageTimer >= 15) {
                            String pointsText = GameState.formatNumber(town.awardPoints[chapterIndex][1]);
                            // Centers the number plus a 48 px suffix on x = 120: a 30 px number
                            // gives 120 - 39 = 81.
                            int ofx = 120 - (font.stringWidth(pointsText) + 48) / 2;
                            g.setColor(colorBlue);
                            g.drawString(pointsText, ofx, 117.0F);
                            int xg = font.stringWidth(pointsText) + ofx;
                            g.setColor(colorBrown);
                            g.drawString("\u70b9\u8ffd\u52a0!!", xg, 117.0F);
                        }
                        // press button?
                        if (stageTimer == phaseFrames[phase] && frame % 40 > 20) {
                            GameState.drawSprite(g, 213, 179, gameState.sprites.sheets[2], gameState.sprites.images[72], 0);
                        }
                    } else if (phase == 4) {
                        g.setColor(colorBlue);
                        g.drawStringAligned("\u30cf\u30a4\u30b9\u30b3\u30a2\u66f4\u65b0\uff01", 120.0F, 117.0F, 2);
                    } else if (phase == 5) {
                        if (stageTimer >= 15) {
                            g.setColor(colorBrown);
                            g.drawStringAligned("\u3064\u3065\u304d\u307e\u3057\u3066\u2026", 120.0F, 117.0F, 2);
                        }
                    } else if (phase == 6) {
                        if (stageTimer >= 15) {
                            g.setColor(colorBrown);
                            g.drawStringAligned("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306e\u8a08\u7b97\u306f",
                                    120.0F, 105.0F, 2);
                            if (stageTimer >= (phaseFrames[phase] + 15) / 2) {
                                g.drawStringAligned("\u4ee5\u4e0a\u3068\u306a\u308a\u307e\u3059\u3002", 120.0F, 127.0F, 2);
                            }
                        }
                        // press button?
                        if (stageTimer == phaseFrames[phase] && frame % 40 > 20) {
                            GameState.drawSprite(g, 213, 167, gameState.sprites.sheets[2], gameState.sprites.images[72], 0);
                        }
                    }

                    // score
                    g.setColor(colorBrown);
                    if (!Text.isForeign()) {
                        g.drawStringAligned("\u73fe\u5728\uff8e\uff9f\uff72\uff9d\uff84:", 93.0F, 78.0F, 4);
                    } else {
                        g.drawStringAligned("\u73fe\u5728\uff8e\uff9f\uff72\uff9d\uff84:", 33.0F, 78.0F, 1);
                    }
                    g.drawStringAligned(format("<0>\u70b9", GameState.formatNumber(this.pointsCurrent)), 213.0F, 78.0F, 4);
                    g.setColor(colorBlue);
                    g.drawStringAligned("\uff8a\uff72\uff7d\uff7a\uff71  :", 93.0F, 192.0F, 4);
                    g.drawStringAligned(format("<0>\u70b9", GameState.formatNumber(this.highScore)), 213.0F, 192.0F, 4);

                    // softkeys
                    SpriteDrawer.addScreenArea(Style.of(2));
                } else if (mode == 18) {
                    // nothing is drawn in this mode
                } else if (mode == 21) {
                    // facility list with three category tabs
                    this.frame++;
                    if (this.frame > 3) {
                        this.frame = 3;
                    }
                    // Centers the 175x210 box on the viewport; subtracting the translation cancels
                    // the origin set above, e.g. a 0..240 viewport gives ox = 33 before that
                    // subtraction.
                    int ox = (Viewport.left + Viewport.right) / 2 - 87 - g.getTranslateX();
                    int oy = (Viewport.top + Viewport.bottom) / 2 - 104 - g.getTranslateY();
                    g.setColor(Graphics.rgb(79, 72, 48));
                    g.drawRect(ox, oy, 175.0F, 210.0F);
                    g.setColor(Graphics.rgb(193, 234, 94));
                    g.drawRect(ox + 1, oy + 1, 173.0F, 208.0F);
                    g.setColor(Graphics.rgb(235, 241, 132));
                    g.drawLine(ox + 2, oy + 2, ox + 2, oy + 208);
                    String[] tabLabels = {"\u8a2d\u5099", "\u4e00\u822c", "\u98f2\u98df"};
                    for (int i = 0; i < 3; i++) {
                        // Tabs are 56 px wide on a 57 px pitch, starting at ox + 3.
                        int tx = ox + 3 + i * 57;
                        int ty = oy + 2;
                        if (i == this.mode2) {
                            g.setColor(Graphics.rgb(59, 119, 0));
                            g.drawRect(tx, ty, 56.0F, 16.0F);
                            g.setColor(Graphics.rgb(3, 255, 133));
                            g.fillRect(tx + 1, ty + 1, 55.0F, 15.0F);
                        } else {
                            g.setColor(Graphics.rgb(60, 109, 0));
                            g.drawRect(tx, ty, 56.0F, 16.0F);
                            g.setColor(Graphics.rgb(223, 255, 67));
                            g.fillRect(tx + 1, ty + 1, 55.0F, 15.0F);
                        }
                        if (i == this.mode2) {
                            g.setColor(this.colorGreen);
                        } else {
                            g.setColor(this.colorLightGreen);
                        }
                        if (Text.isJapanese()) {
                            g.drawStringAligned(tabLabels[i], tx + 28, ty + 3, 2);
                        } else {
                            applyFontSize(g, 9);
                            g.drawStringAligned(tabLabels[i], tx + 28, ty + 3 + 1, 2);
                            restoreFont(g);
                        }

                        // The badge is drawn 36 px right and 7 px down from the tab corner.
                        if (Town.newFlags[i]) {
                            tx += 36;
                            ty += 7;
                            g.drawImage(gameState.sprites.images[147], tx, ty);
                        }
                    }
                    // liner
                    int lx = ox + 2;
                    int ly = oy + 16 + 4;
                    g.setColor(Graphics.rgb(232, 237, 166));
                    g.drawLine(lx, ly - 1, lx + 171, ly - 1);
                    g.drawLine(lx, ly + 1, lx + 171, ly + 1);
                    g.setColor(Graphics.rgb(100, 135, 71));
                    g.drawLine(lx, ly, lx + 171, ly);
                    // item content
                    int bx = ox + 2;
                    int by = oy + 16 + 6;
                    g.setColor(Graphics.rgb(235, 241, 132));
                    g.drawRect(bx, by, 165.0F, 186.0F);
                    g.setColor(Graphics.rgb(5, 184, 2));
                    g.drawRect(bx + 1, by, 163.0F, 185.0F);
                    g.setColor(Graphics.rgb(251, 253, 249));
                    g.fillRect(bx + 2, by + 1, 162.0F, 184.0F);
                    g.setColor(Graphics.rgb(5, 184, 2));
                    for (int i = 0; i < 4; i++) {
                        g.drawLine(bx + 2, by + 37 + i * 37, bx + 2 + 162, by + 37 + i * 37);
                    }
                    // Row of the cursor within the five visible rows; it matches no row when the
                    // cursor is scrolled out of view.
                    int cursorRow = cursor - this.scrollTop;
                    // At most five rows of 37 px; stops early at the end of the current tab's
                    // list.
                    for (int i = 0; i < 5; i++) {
                        int i2 = this.scrollTop + i;
                        if (i2 >= this.pageLists[this.mode2].size()) {
                            break;
                        }
                        int cx = ox + 2 + 8;
                        int cy = oy + 16 + 6 + 3 + i * 37;
                        g.setColor(Graphics.rgb(190, 242, 230));
                        g.fillRect(cx, cy, 64.0F, 32.0F);
                        g.pushClip(cx, cy, 64.0F, 32.0F);
                        // Elements are boxed ints: a board index, or -1 or -2 for the two fixed
                        // entries below.
                        int id = (Integer) this.pageLists[this.mode2].elementAt(i2);
                        // -1 is "remove", -2 is "rearrange"
                        if (id == -1) {
                            g.drawImage(gameState.sprites.images[17], cx + 4, cy + 3);
                        } else if (id == -2) {
                            g.drawImage(gameState.sprites.images[119], cx + 1, cy);
                        } else {
                            Board board = gameState.boards[id];
                            GaugeRenderer.draw(g, cx + 2, cy + 10, board.slot, 0);
                            // Kind 12 shows a level; unowned boards of kind 2 or 3 get the badge
                            // instead.
                            if (board.type == 12) {
                                gameState.drawLevel(g, cx + 2 + 63, cy + 10 + 12, board.level);
                            } else if (board.built == 0 && (board.type == 3 || board.type == 2)) {
                                g.drawImage(gameState.sprites.images[147], cx, cy + 23);
                            }
                            // Kind 13 gets a marker when at least one board is active.
                            if (board.type == 13) {
                                boolean anyHighlighted = false;
                                for (int j = 0; j < gameState.boards.length; j++) {
                                    if (gameState.boards[j].highlighted) {
                                        anyHighlighted = true;
                                        break;
                                    }
                                }
                                if (anyHighlighted) {
                                    gameState.sprites.sheets[81].drawIndexed(g, cx + 2 + 30, cy + 10 + 5, gameState.sprites.images, 0);
                                }
                            }
                        }
                        g.popClip();
                        String rowLabel;
                        int cost;
                        if (id == -1) {
                            rowLabel = "\u64a4\u53bb";
                            cost = 0;
                        } else if (id == -2) {
                            rowLabel = "\u914d\u7f6e\u66ff\u3048";
                            // Rearranging costs 300; removing is free.
                            cost = 300;
                        } else {
                            Board board = gameState.boards[id];
                            rowLabel = board.name;
                            cost = board.getCost();
                        }
                        // The highlight width follows the measured label, so long names get a
                        // wider bar.
                        if (Text.isJapanese()) {
                            if (cursorRow == i) {
                                g.setColor(Graphics.rgb(248, 193, 108));
                                g.fillRect(cx + 64 + 13 - 8,
                                        cy + 2 - 2,
                                        g.getFont().stringWidth(rowLabel) + 20 - 1, 15.0F);
                            }
                            g.setColor(this.colorDark);
                            g.drawString(rowLabel, cx + 64 + 13, cy + 2);
                        } else {
                            applyFontSize(g, 10);
                            if (cursorRow == i) {
                                g.setColor(Graphics.rgb(248, 193, 108));
                                g.fillRect(cx + 64 + 9 - 4,
                                        cy + 2 - 2,
                                        g.getFont().stringWidth(rowLabel) + 8 + 1, 15.0F);
                            }
                            g.setColor(this.colorDark);
                            g.drawString(rowLabel, cx + 64 + 9, cy + 2 + 1);
                            restoreFont(g);
                        }
                        // Costs above stats.longs[0] are shown in the alert color; zero cost is
                        // always dim.
                        if (cost != 0) {
                            if (cost > this.gameState.stats.longs[0]) {
                                g.setColor(this.colorAlert);
                            } else {
                                g.setColor(this.colorSlate);
                            }
                            g.drawStringAligned(formatGold("\uff27", cost), cx + 167 - 13, cy + 18,
                                    4);
                        } else {
                            g.setColor(this.colorSlate);
                            g.drawStringAligned(formatGold("\uff27", cost), cx + 167 - 13,
                                    cy + 18, 4);
                        }
                    }
                    // touch areas for the rows
                    for (int i = 0; i < 5; i++) {
                        // Areas are registered for all five rows even when the list is shorter, so
                        // an id can exceed the last valid index.
                        SpriteDrawer.addArea(g, 11, ox + 2 + 8 - 8, oy + 16 + 6 + 3 + i * 37 - 3, 165, 37,
                                this.scrollTop + i | 0x20000, Style.of(16).expand(10, 10, 0, 0));
                    }
                    // scroll bar
                    int kx = ox + 170;
                    int ky = oy + 21;
                    g.setColor(Graphics.rgb(235, 241, 132));
                    g.drawLine(kx - 1, ky, kx - 1, ky + 187);
                    g.setColor(Graphics.rgb(235, 241, 132));
                    g.drawLine(kx - 2, ky, kx - 2, ky + 187);
                    // Passes the last index (size - 1) with five rows visible.
                    GameState.drawScrollBar(g, kx, ky, 189, this.pageLists[this.mode2].size() - 1, 5);
                    // touch areas for the tabs
                    for (int i = 0; i < 3; i++) {
                        // Tab ids use 0x50000 so they are kept apart from row ids, which use
                        // 0x20000.
                        SpriteDrawer.addArea(g, 3, ox + 3 + i * 57, oy + 2, 54, 20, 0x50000 | i,
                                Style.get().expand(0, 0, 30, 0));
                    }
                    // These arrows bob with tick, not frame, because frame is capped at 3 in this
                    // mode and would freeze them.
                    SpriteDrawer.addSpriteArea(g, 18, 37 - tick % 20 / 5, oy + 9, gameState.sprites.sheets[3], 3, 16,
                            Style.get().expand(40, 5, 20, 20));
                    SpriteDrawer.addSpriteArea(g, 18, tick % 20 / 5 + 200, oy + 9, gameState.sprites.sheets[3], 0, 18,
                            Style.get().expand(5, 40, 20, 20));
                    // cursor on the selected row
                    gameState.sprites.sheets[21].draw(g, ox + 2 + 8 + 64 - 3, (cursor - this.scrollTop) * 37 + (oy + 33), gameState.sprites.images);
                } else if (mode == 22) {
                    // quest selection
                    gameState.drawWindow(g, 220, 168, "\uff78\uff74\uff7d\uff84\u9078\u629e");
                    GameState.drawPanel(g, 17, 74, 219, 184);
                    // column description
                    g.setColor(colorBrown);
                    g.drawString("\u540d\u524d", 30.0F, 69.0F);
                    g.drawString("\u8cbb\u7528", 185.0F, 69.0F);
                    // content
                    for (int i2 = this.scrollTop; i2 < this.itemList.size(); i2++) {
                        int i = i2 - this.scrollTop;
                        if (i >= 5) {
                            break;
                        }
                        Hero hero = (Hero) this.itemList.elementAt(i2);
                        Resident entry = hero.getResident();
                        int y1 = i * 19 + 97;
                        if (i2 == cursor) {
                            g.setColor(colorOrange);
                            g.fillRect(23.0F, y1 - 2, 191.0F, 16.0F);
                        }

                        SpriteDrawer.addArea(g, 11, 10, y1, 230, 16, 0x20000 | i2);
                        if (hero.isNew) {
                            g.drawImage(gameState.sprites.images[147], 10.0F, y1 + 2);
                        }
                        if (i2 == cursor) {
                            gameState.sprites.sheets[21].draw(g, 21.0F, y1 + 8, gameState.sprites.images);
                        }

                        String name = entry.getName();
                        g.setColor(colorBrown);
                        if (Text.isJapanese()) {
                            g.drawString(name, 29.0F, y1 + 1);
                        } else {
                            applyFontSize(g, 9);
                            g.drawString(name, 29.0F, y1 + 1 + 1);
                            restoreFont(g);
                        }
                        // Only entries of kind 0 show a level.
                        if (entry.kind == 0) {
                            // level
                            GameState.drawSprite(g, 136, y1 + 12, gameState.sprites.sheets[27],
                                    gameState.sprites.images[6], 2);
                            gameState.drawDigits(g, 11, hero.level, 156, y1, 0, 4);
                        }
                        // The price is drawn 1 px lower, with style 15 when affordable and 19
                        // otherwise.
                        if (gameState.canAfford(entry.cost)) {
                            y1++;
                            gameState.drawPrice(g, 214, y1, entry.cost, 15);
                        } else {
                            y1++;
                            gameState.drawPrice(g, 214, y1, entry.cost, 19);
                        }

                    }

                    // Passes the last index (size - 1) with five rows visible.
                    GameState.drawScrollBar(g, 221, 85, 111, this.itemList.size() - 1, 5);
                    drawCenteredTitle(g, "\uff78\uff74\uff7d\uff84\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044",
                            197, false, false);
                } else {
                    paintScreen(g);
                }
            }
        } finally {
            // Reset in finally so the centering offset never leaks into later drawing, including
            // after the early returns above.
            g.setOrigin(0, 0);
            // Keep requesting repaints for TIME_FADE (500) ms after elapsedTime is set, so a fade
            // keeps animating even when nothing else asks for a redraw; an elapsedTime of 0
            // switches this off.
            if ((elapsedTime != 0L) && ((System.currentTimeMillis() - elapsedTime) < TIME_FADE)) {
                SpriteDrawer.getCanvas().invalidate();
            }
        }
    }
}
