package game;

import core.GameState;

import gfx.SpriteDrawer;

import model.Adventurer;
import model.Board;
import model.Guild;
import model.Job;
import model.Relic;

import world.Hero;
import world.Monster;
import world.Party;
import world.Town;
import java.util.Vector;

import kairo.android.input.Style;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextBox;
import kairo.android.util.Bits;
import kairo.android.util.Strings;
import kairo.android.util.Text;

public final class DialogForm extends BaseForm {
  /**
   * These view fields are static, so every dialog shares one view rectangle.
   */
  public static int viewX;
  public static int viewY;
  public static int viewWidth;
  public static int viewHeight;
  public static int pendingMessageState;
  public static int pendingMessageType;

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

  public static final String[] rankPrefixes = {
    "", "\u9285\u306e", "\u9280\u306e", "\u91d1\u306e",
    "\u91d1\u306e\uff76\uff72\uff9b"
  };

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

  // Digit shown on each key of the numeric keypad
  public static final int[] keypadDigits = {6, 3, 0, 4, 7, 8, 1, 2, 5, 9};

  // x, y, digit and style of each keypad key, lower row first
  public static final int[][] keypadButtons = {
    {109, 143, keypadDigits[0], 0, 0}, {123, 143, keypadDigits[1], 0, 0},
    {137, 143, keypadDigits[2], 3, 0}, {151, 143, keypadDigits[3], 3, 0}, {165, 143, keypadDigits[4], 3, 0},
    {109, 135, keypadDigits[keypadDigits.length / 2 + 0], 1, 1},
    {123, 135, keypadDigits[keypadDigits.length / 2 + 1], 1, 1},
    {137, 135, keypadDigits[keypadDigits.length / 2 + 2], 2, 1},
    {151, 135, keypadDigits[keypadDigits.length / 2 + 3], 2, 1},
    {165, 135, keypadDigits[keypadDigits.length / 2 + 4], 2, 1}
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

  public static final int[][] touchAreas = {
    {-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40}, {-20, -20, 40, 40},
    {-20, -20, 40, 40}, {-20, -20, 40, 40}
  };

  public static int messageWait = 3000;
  private static int panelGap = 28;
  /**
   * panelGap is copied into the array when the class loads, so the second rect starts at x 91, and
   * later changes to panelGap do not move it.
   */
  private static int[][] panelRects = {{63, 84, 42}, {panelGap + 63, 90, 42}};
  private static int[] panelState = new int[3];

  public static final int[] rankThresholds = {75, 75, 45, 45, 65, 45, 65, 9999};

  private static final int[] sheetImageIds = {31, 31, 38};
  private static final int[] sheetFrameIds = {172, 172, 173};

  public static String pendingMessage = "";

  public static final String[] tradePrompts = {
    "\u4f55\u3092\u8cb7\u3044\u307e\u3059\u304b",
    "\u4f55\u3092\u58f2\u308a\u307e\u3059\u304b"
  };

  private static int shopPageSize = 12;
  private static int backId = 12;

  public int targetIndex;
  public Vector[] pageLists;
  public Vector itemList;
  public Vector candidateList;
  public Vector[] categoryLists;
  public Hero hero;
  public model.Event facility;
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
  private Town town;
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
  public int rowCount;
  public int columnCount;
  public String label;
  public boolean confirmed;
  public boolean cancelled;
  private String inputText = "";
  public int blink = 0;
  private final int[] bounceCurve = {13, 11, 10, 9, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 3, 2, 2, 1, 1, 0, 0};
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
  public int flag;
  public int choice = -1;
  public int cost = 0;
  public int lastIndex;
  /** 105 marks the trial's last message; GameForm leaves the game after it. */
  public int action;
  private int baseX;
  private int baseY;
  public int frame;
  public int mode2;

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

  public DialogForm(int mode, int subMode, int subIndex) {
    super(4);
    this.mode = mode;
    this.baseX = subMode;
    this.baseY = subIndex;
    cursor = 0;
    visible = true;
    displayTime = 200;
    Town.frameWait = 6;
  }

  public static DialogForm createIndexed(int index) {
    DialogForm form = new DialogForm(16);
    form.targetIndex = index;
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
    String[] tmp = Strings.split(s, "\t", true, false);

    // Integer.parseInt throws NumberFormatException when a position or speaker field is not a
    // plain integer, so a malformed definition fails here at build time.
    int defaultX = Integer.parseInt(tmp[1]);
    int defaultY = Integer.parseInt(tmp[2]);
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
    form.speaker = Integer.parseInt(tmp[3]);
    form.pages = new String[tmp.length - 4];
    System.arraycopy(tmp, 4, form.pages, 0, tmp.length - 4);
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
    // -1 in selection and lastIndex marks that nothing has been chosen yet.
    form.selection = -1;
    form.lastIndex = -1;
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

  /** The amount as text followed by its unit, such as "1,200G". */
  public static String formatGold(String unit, long v) {
    return GameState.formatNumber(v) + unit;
  }

  /**
   * These are the modes whose input goes through advanceLayout.
   */
  public final boolean isMenuMode() {
    return mode == 3 || mode == 4 || mode == 5 || mode == 7 || mode == 10 || mode == 20 || mode == 9 || mode == 8;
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

  public static void drawBadge(Graphics canvas, int x, int y, int a) {
    // Limits the mark to a 15 by 14 area at x, y. The clearClip below must run so that later
    // drawing is not cut to this area.
    canvas.setClip(x, y, 15.0F, 14.0F);
    Town.prepareCharacter(0, a, 0, 1, 0);
    Town.drawCharacter(canvas, x + 8, y + 21);
    canvas.clearClip();
  }

  public static void drawFrame(Graphics canvas, int x, int y, int outer,
      int inner) {
    canvas.setColor(outer);
    canvas.fillRect(x, y, 16.0F, 16.0F);
    canvas.setColor(inner);
    canvas.drawRect(x, y, 15.0F, 15.0F);
  }

  // Picks image, frame set and frame for a sprite type and pose, animated by tick
  public static void drawSprite(Graphics canvas, int x, int y, int type,
      int pose, int base, int tick) {
    // frame starts at 3, and that value is only kept for type 5 with pose 0; every other path
    // assigns frame.
    int frame = 3;
    int offset = 0;
    int region = 0;
    int image;
    // Types 0 and 3 ignore pose and tick and always draw frame base.
    if (type == 0) {
      frame = base + 0;
      region = 126;
      image = 31;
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
      image = 31;
      region = 172;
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
      image = 46;
      region = 171;
    } else if (type == 3) {
      frame = base + 0;
      region = 173;
      image = 38;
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
      image = 72;
      region = 174;
    } else if (type != 5 && type != 6) {
      frame = 0;
      image = 0;
    } else if (type == 5) {
      if (pose == 0) {
        region = 93;
        image = 80;
      } else if (pose == 1) {
        frame = 5;
        image = 80;
        region = 93;
      } else if (pose == 2) {
        frame = 7;
        image = 80;
        region = 93;
      } else {
        frame = 0;
        image = 80;
        region = 93;
      }
    } else if (type == 6) {
      if (pose == 0) {
        frame = 2;
        region = 93;
        image = 80;
      } else if (pose == 1) {
        frame = 4;
        region = 93;
        image = 80;
      } else if (pose == 2) {
        frame = 6;
        image = 80;
        region = 93;
      } else {
        frame = 0;
        image = 80;
        region = 93;
      }
    } else {
      frame = 0;
      image = 80;
      region = 93;
    }
    GameState game = GameState.current();
    GameState.drawSprite(canvas, x, y, game.sprites.sheets[image], game.sprites.images[region], frame);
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
        int[] coords2 = drawPanel(g, 210, 186, "設定", 4, 4, 39);
        int x2 = coords2[7] + 10;
        int y2 = coords2[4] + 10;
        int width2 = 40;
        int px2 = x2 + width2 + 25;
        int ex2 = coords2[5] - 15;
        // 選択項目数
        int maxItems2;
        // 選択値変数
        int value2;
        for (int i = 0; i < settingNames.length; i++) {
            // 選択行の場合、選択パネルを設定
            int panelHeight2 = 36;
            // The BGM and sound effect rows get a wider highlight, and the rotation row a medium
            // one; panelHeight2 is passed as the highlight's width.
            if (i == 2 || i == 3) {
                panelHeight2 = 54;
            } else if (i == 4) {
                panelHeight2 = 48;
            }
            if (cursor == i) {
                g.setRgb(159, 189, 255);
                // Wide text gets the per-row width plus 2, while other text always uses 56
                // regardless of row.
                if (Text.isWide()) {
                    panelHeight2 += 2;
                    g.fillRect(x2 - 1,
                            y2 - 1,
                            panelHeight2,
                            14.0F);
                } else
                    g.fillRect(x2 - 1,
                            y2 - 1,
                            56.0F,
                            14.0F);
            }
            // タッチ：オプション名表示
            SpriteDrawer.drawFrame(g,
                    6,
                    -120,
                    y2 - 6,
                    x2 + width2 - 10 + 120,
                    24,
                    0x20000 | i);
            // オプション名表示
            g.setRgb(30, 30, 30);
            g.drawString(Text.format(settingNames[i]),
                    x2,
                    y2);
            // 設定値を取得
            value2 = getSetting(settingIds[i], 0);
            // Inverted rows swap the stored value so that 0 shows the second choice and 1 the
            // first.
            if (settingToggles[i])
                value2 = (value2 + 1) % 2;
            if (i == 2 || i == 3) {
                // BGM/効果音表示
                g.setColor(Graphics.rgb(30, 30, 30));
                // BGM and sound effect rows show their stored level as a number instead of a list
                // of choices.
                g.drawNumber((long) value2,
                        (float) (px2 - 12),
                        (float) y2);
                // タッチ：値コントロールボタン
                SpriteDrawer.drawLayer(g,
                        21,
                        x2 + width2 - 10,
                        y2 - 6,
                        px2 + 20 - (x2 + width2 - 10),
                        24,
                        0x20000 | i,
                        Style.get().link(65552));
                SpriteDrawer.drawLayer(g,
                        20,
                        ex2 - 20,
                        y2 - 6,
                        240,
                        24,
                        0x20000 | i,
                        Style.get().link(65554));
                // ゲージ表示
                SpriteDrawer.drawLayer(g,
                        19,
                        px2 + 25,
                        y2 - 6,
                        ex2 - px2 - 50,
                        24,
                        settingIds[i], Style.create(g.getTranslateX() + px2 + 25,
                                g.getTranslateY(),
                                ex2 - px2 - 50)
                                .step(4).link(0x20000 | i));
            } else {
                maxItems2 = settingOptions[i].length;
                for (int j = 0; j < maxItems2; j++) {
                    int[] s = gameState.columnBounds(px2,
                            ex2,
                            j);
                    // 選択項目の場合カーソルを表示
                    boolean selected = false;
                    switch (i) {
                        case 4:
                            // Any stored rotation other than -1 counts as fixed, so the second
                            // column is highlighted for every real rotation value.
                            if (j == 0 && value2 == -1) {
                                selected = true;
                            }
                            if (j == 1 &&
                                    value2 != -1) {
                                selected = true;
                            }
                            break;
                        default:
                            if (value2 == j) {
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
                    int value3;
                    // The rotation row stores -1 for automatic; choosing the fixed column stores
                    // the current screen rotation instead of a column index.
                    if (i == 4) {
                        if (j == 0)
                            value3 = -1;
                        else
                            value3 = device.getRotation();
                    } else {
                        // Must match the inversion applied when reading, so that tapping a column
                        // stores the value that will highlight that same column.
                        if (settingToggles[i])
                            value3 = (j + 1) % 2;
                        else
                            value3 = j;
                    }
                    // The first choice's touch area starts just right of the option name so the
                    // gap between them also selects it; later choices start 2 pixels left of their
                    // column.
                    if (j == 0) // 最初の項目は項目名の右から
                        SpriteDrawer.drawLayer(g,
                                6,
                                x2 + width2 - 10,
                                y2 - 6,
                                s[1] + 2 - (x2 + width2 - 10),
                                24,
                                settingIds[i] | ((short) value3 & 65535),
                                Style.get().link(0x20000 | i));
                    else // 後続はパネル間隔から求める
                        SpriteDrawer.drawLayer(g,
                                6,
                                s[0] - 2,
                                y2 - 6,
                                240,
                                24,
                                settingIds[i] | ((short) value3 & 65535),
                                Style.get().link(0x20000 | i));
                }
            }
            // Each option row is 24 pixels below the previous one.
            y2 += 24;
        }
        // 説明
        y2 = coords2[6] + 4;
        if (cursor == 0) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned(Text.format("速度優先にすると一部の演出や"),
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawStringAligned(Text.format("表示が削除されます"),
                    (float) (coords2[7] + 15),
                    y2 += 18,
                    17);
        } else if (cursor == 1) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned("ゲームの動作速度を変更します",
                    coords2[7] + 15,
                    y2,
                    17);
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawString("ｹﾞｰﾑをｸﾘｱすると変更できます",
                    (float) (coords2[7] + 15),
                    y2 += 18);
        } else if (cursor == 2 || cursor == 3) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned("ゲーム中のボリュームを",
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawStringAligned("設定します",
                    (float) (coords2[7] + 15),
                    y2 += 18,
                    17);
        } else if (cursor == 4) {
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawStringAligned("横画面モードは",
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawStringAligned("正式版でご利用頂けます!!",
                    (float) (coords2[7] + 15),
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
        int[] coords2 = drawPanel(g, 210, 186, Text.format("設定"), 4, 4, 39);
        int x2 = coords2[7] + 10;
        int y2 = coords2[4] + 10;
        int width2 = 40;
        int px2 = x2 + width2 + 25;
        int ex2 = coords2[5] - 15;
        // 選択項目数
        int maxItems2;
        // 選択値変数
        int value2;
        for (int i = 0; i < optionNames.length; i++) {
            // 選択行の場合、選択パネルを設定
            int panelHeight2 = 36;
            if (i == 2 || i == 3) {
                panelHeight2 = 54;
            } else if (i == 4) {
                panelHeight2 = 48;
            }
            if (cursor == i) {
                g.setRgb(159, 189, 255);
                if (Text.isWide()) {
                    panelHeight2 += 2;
                    g.fillRect(x2 - 1,
                            y2 - 1,
                            panelHeight2,
                            14.0F);
                } else
                    g.fillRect(x2 - 1,
                            y2 - 1,
                            56.0F,
                            14.0F);
            }
            // タッチ：オプション名表示
            SpriteDrawer.drawFrame(g,
                    6,
                    -120,
                    y2 - 6,
                    x2 + width2 - 10 + 120,
                    24,
                    0x20000 | i);
            // オプション名表示
            g.setRgb(30, 30, 30);
            g.drawString(Text.format(optionNames[i]),
                    x2,
                    y2);
            // 設定値を取得
            value2 = getSetting(optionIds[i], 0);
            if (optionToggles[i])
                value2 = (value2 + 1) % 2;
            if (i == 2 || i == 3) {
                // BGM/効果音表示
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawNumber((long) value2,
                        (float) (px2 - 12),
                        (float) y2);
                // タッチ：値コントロールボタン
                SpriteDrawer.drawLayer(g,
                        21,
                        x2 + width2 - 10,
                        y2 - 6,
                        px2 + 20 - (x2 + width2 - 10),
                        24,
                        0x20000 | i,
                        Style.get().link(65552));
                SpriteDrawer.drawLayer(g,
                        20,
                        ex2 - 20,
                        y2 - 6,
                        240,
                        24,
                        0x20000 | i,
                        Style.get().link(65554));
                // ゲージ表示
                SpriteDrawer.drawLayer(g,
                        19,
                        px2 + 25,
                        y2 - 6,
                        ex2 - px2 - 50,
                        24,
                        settingIds[i], Style.create(g.getTranslateX() + px2 + 25,
                                g.getTranslateY(),
                                ex2 - px2 - 50)
                                .step(4).link(0x20000 | i));
            } else {
                maxItems2 = optionChoices[i].length;
                for (int j = 0; j < maxItems2; j++) {
                    int[] s = gameState.columnBounds(px2,
                            ex2,
                            j);
                    // 選択項目の場合カーソルを表示
                    boolean selected = false;
                    switch (i) {
                        case 4:
                            if (j == 0 && value2 == -1) {
                                selected = true;
                            }
                            if (j == 1 &&
                                    value2 != -1) {
                                selected = true;
                            }
                            break;
                        default:
                            if (value2 == j) {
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
                    int value3;
                    if (i == 4) {
                        if (j == 0)
                            value3 = -1;
                        else
                            value3 = device.getRotation();
                    } else {
                        if (optionToggles[i])
                            value3 = (j + 1) % 2;
                        else
                            value3 = j;
                    }
                    if (j == 0) // 最初の項目は項目名の右から
                        SpriteDrawer.drawLayer(g,
                                6,
                                x2 + width2 - 10,
                                y2 - 6,
                                s[1] + 2 - (x2 + width2 - 10),
                                24,
                                optionIds[i] | ((short) value3 & 65535),
                                Style.get().link(0x20000 | i));
                    else // 後続はパネル間隔から求める
                        SpriteDrawer.drawLayer(g,
                                6,
                                s[0] - 2,
                                y2 - 6,
                                240,
                                24,
                                optionIds[i] | ((short) value3 & 65535),
                                Style.get().link(0x20000 | i));
                }
            }
            y2 += 24;
        }
        // 説明
        y2 = coords2[6] + 4;
        if (cursor == 0) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned(Text.format("速度優先にすると一部の演出や"),
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawStringAligned(Text.format("表示が削除されます"),
                    (float) (coords2[7] + 15),
                    y2 += 18,
                    17);
        } else if (cursor == 1) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned("ゲームの動作速度を変更します",
                    coords2[7] + 15,
                    y2,
                    17);
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawString("ｹﾞｰﾑをｸﾘｱすると変更できます",
                    (float) (coords2[7] + 15),
                    y2 += 18);
        } else if (cursor == 2 || cursor == 3) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawStringAligned("ゲーム中のボリュームを",
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawStringAligned("設定します",
                    (float) (coords2[7] + 15),
                    y2 += 18,
                    17);
        } else if (cursor == 4) {
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawStringAligned("Landscape mode available",
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawStringAligned("in the Full Version!",
                    (float) (coords2[7] + 15),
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
     * Only large layouts change the font, setting its size to backId.
     */
    public static void restoreFont(Graphics g) {
        if (Text.isLarge()) {
            Font tb = g.getFont();
            tb.setSize(backId);
            g.setFont(tb);
        }
    }

    /**
     * Rebuilds itemList from gameState.adventurerList, keeping only events with state 1 and skipping index 27.
     * Returns true when nothing qualifies, and then the cursor and scroll are left as they were.
     */
    private boolean filterItems() {
        boolean error = false;
        // 所持ユニット一覧作成
        itemList = new Vector();
        for (int i = 0; i < gameState.adventurerList.length; i++) {
            model.Event adventurer = gameState.adventurerList[i];
            if (i == 27)
                continue;
            if (adventurer.state != 1)
                continue;
            // Units with flag bit 2 are only listed while their count is zero.
            if (Bits.has(adventurer.flags, 2) && adventurer.count > 0)
                continue;
            if (Bits.has(adventurer.flags, 4))
                continue;
            itemList.addElement(adventurer);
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

    @Override
    public final int getSetting(int offset, int i) {
        // 上位16ビットで設定項目を判別する
        int key = offset & 65535 << 16;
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
}
