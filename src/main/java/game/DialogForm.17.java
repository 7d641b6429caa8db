package game;

import core.GameState;
import model.Board;
import model.BoardRenderer;
import model.CharacterLook;
import model.ClassData;
import model.Entry;
import model.Hero;
import model.SmallMan;
import town.Monster;
import town.QuestEntry;
import town.Rng;
import town.Town;
import view.SpriteDrawer;

import java.util.Vector;

import kairo.android.app.Form;
import kairo.android.touch.HitArea;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.Image;
import kairo.android.ui.TextBox;
import kairo.android.util.Bits;
import kairo.android.util.Lang;

/**
 * Paints one of many dialog layouts chosen by mode, in a 240x240 coordinate space offset to the
 * screen center.
 */
public final class DialogForm extends BaseForm {
    public static int frameTick;
    public static int frameTickB;
    protected static final boolean[] altCycleFlags = {true, true, false, false, false};
    public static final int COLOR_PALE = Graphics.rgb(247, 253, 247);
    public static final int COLOR_TEXT = Graphics.rgb(92, 51, 31);
    public static final int COLOR_DARK = Graphics.rgb(68, 58, 21);
    public static final int COLOR_BLUE = Graphics.rgb(0, 100, 255);
    public static final int COLOR_HIGHLIGHT = Graphics.rgb(255, 153, 55);
    public static final int[] sizeSteps = {40, 50};
    /**
     * Both heights derive from the last entry of baseHeights; the second is 10 px taller.
     */
    public static final int[] dialogHeights = {DialogForm.baseHeights[DialogForm.baseHeights.length - 1],
            DialogForm.baseHeights[DialogForm.baseHeights.length - 1] + 10};
    public static final int[] photoXpos = {30, 60, 75, 95, 135};
    // duration of each score-announcement phase, in frames
    public static final int[] questData = {75, 75, 45, 45, 65, 45, 65, 9999};
    private static final int BASE_WIDTH = 240;
    private static final int TIME_FADE = 500;
    public int waitCount;
    public Vector[] itemLists;
    public Vector items;
    private int debugStage;
    private Town town;
    private int scrollOffset;
    private String title;
    private TextBox itemView;
    private String[] choiceLabels;
    private String detailText;
    private int pageCount;
    private int[] eventKinds;
    public long timer;
    public int stageTimer;
    public int awardIndex;
    public long pointsCurrent;
    public long highScore;
    private String[] eventTexts;
    private int choiceMode;
    public int frame;
    public int tick;
    public int pageIndex;
    public int speakerType;
    public int speaker;
    public Monster partyData;
    public Board board;
    public ClassData classData;
    public Entry equipment;
    public int level;
    public int exp;
    public int gold;
    public String text;
    private String debugState = "";
    /**
     * Per-step y offsets for event kind 0; after 27 entries (54 frames) the last value 0 holds.
     */
    private final int[] falpha = {13, 11, 10, 9, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 3, 2, 2, 1, 1, 0, 0};

    /**
     * Per-step y offsets for event kind 1; 25 entries, holding at 3 after 50 frames.
     */
    private final int[] zpos = {0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3};
    private final int colorSelected = Graphics.rgb(42, 98, 4);
    private final int colorNormal = Graphics.rgb(76, 126, 66);
    private final int colorText = Graphics.rgb(33, 36, 51);
    private final int colorDim = Graphics.rgb(99, 101, 112);
    private final int alertColor = Graphics.rgb(210, 0, 0);
    public int phase = 0;
    public boolean finished;
    public int mode;
    public int cursor;
    private int baseX;
    private int baseY;

    @Override
    public final void paint(Graphics g) {
        int x = baseX;
        int y = baseY;
        // center the 240x240 layout on larger screens
        if (((Display.getWidth() > BASE_WIDTH) || (Display.getHeight() > BASE_WIDTH))
                && !((Game.getForm(0).getFormId() == 9)
                && isMenuMode())) {
            x += ((Display.getWidth() - BASE_WIDTH) / 2);
            y += ((Display.getHeight() - BASE_WIDTH) / 2);
        }
        g.setOrigin(x, y);
        try {
            debugState = "_draw()";
            // Nothing is drawn once finished is set or while waitCount is still positive.
            if (!finished
                    && (waitCount <= 0)) {
                Game.getCurrentForm().getFormId();
                // Outside menu mode, a false canDraw always stops drawing; in menu mode it stops
                // only when the current form is a non-menu form with id 4.
                if (!isMenuMode()) {
                    if (!GameState.canDraw(this)) {
                        return;
                    }
                }
                if (isMenuMode()) {
                    if (!GameState.canDraw(this)) {
                        Form curform = Game.getCurrentForm();
                        // The cast assumes that a form with id 4 is always a DialogForm.
                        if (curform.getFormId() == 4 && !((DialogForm) curform).isMenuMode()) {
                            return;
                        }
                    }
                }
                Font sz = g.getFont();
                if ((mode == 1) || (mode == 14) || (mode == 19)) {
                    debugStage = 205;
                    // message window
                    battleData.drawWindow(g, 210, 110, "\u30e1\u30c3\u30bb\u30fc\u30b8");
                    battleData.drawPanel(g, 26, 90, 213, 148);
                    if (detailText != null) {
                        TextBox.drawText(g, detailText, 26.0F, 115.0F, 187.0F, 32.0F, COLOR_TEXT, 34);
                    }
                    // selection
                    debugStage = 206;
                    // In mode 14 options appear only when choiceMode is 2 and labels and font
                    // exist; modes 1 and 19 draw them unconditionally, so choiceLabels and the
                    // font must be set there.
                    if ((mode != 14)
                            || ((choiceMode == 2) && (choiceLabels != null)
                            && (sz != null))) {
                        // widest option decides the highlight width
                        float maxw = 0.0F;
                        debugStage = 2061;
                        for (int i = 0; i < choiceLabels.length; i++) {
                            float w;
                            if (choiceLabels[i] != null) {
                                w = sz.measure(choiceLabels[i]);
                                if (maxw < w) {
                                    maxw = w;
                                }
                            }
                        }
                        // Two pixels of padding so the highlight is not flush with the widest
                        // label.
                        maxw += 2.0F;
                        debugStage = 2062;
                        for (int i = 0; i < choiceLabels.length; i++) {
                            if (choiceLabels[i] != null) {
                                // Options sit 72 px apart, centered on x = 120: with three options
                                // x1 is 48, 120 and 192; with two it is 84 and 156.
                                int x1 = 120 - (choiceLabels.length - 1) * 72 / 2 + i * 72;
                                // emphasize selected option
                                if (i == cursor) {
                                    g.setColor(COLOR_HIGHLIGHT);
                                    g.fillRect(x1 - maxw / 2.0F - 5.0F, 164.0F, 10.0F + maxw, 17.0F);
                                }
                                // option text
                                g.setColor(COLOR_TEXT);
                                g.drawStringAligned(choiceLabels[i], x1, 167.0F, 2);
                                // virtual button
                                SpriteDrawer.addButton(g, 3, (int) (x1 - maxw / 2.0F - 5.0F - 100.0F), 64,
                                        (int) (10.0F + maxw + 200.0F), 217, 0x20000 | i);
                            }
                        }
                    }
                    debugStage = 207;
                } else if (mode == 3) {
                    drawRows(g, 0);
                    SpriteDrawer.setSoftkeys(4, 22, HitArea.of(2));
                } else if ((mode == 4) || (mode == 5) || (mode == 7)
                        || (mode == 8) || (mode == 9) || (mode == 10) || (mode == 20)) {
                    drawRows(g, 1);
                    SpriteDrawer.setSoftkeys(4, 22, HitArea.of(2));
                } else if (mode == 0) {
                    battleData.drawWindow(g, 202, 122, "\u4f1a\u8a71\u30a6\u30a3\u30f3\u30c9\u30a6");
                    // border
                    battleData.drawPanel(g, 27, 82, 214, 159);
                    // icon
                    g.drawImage(battleData.images.sprites[143], 174.0F, 169.0F);
                    // text
                    g.setColor(COLOR_TEXT);
                    itemView.draw(g, 37.0F, 100.0F);
                    int yb;
                    // Foreign text uses font size 10 and sits 1 px lower; drawTitleBar below
                    // follows, as on the other non-Japanese paths.
                    if (Lang.isForeign()) {
                        applyFontSize(g, 10);
                        yb = 1;
                    } else {
                        yb = 0;
                    }
                    // speaker portrait and name
                    if (speakerType == 0) {
                        // Only -1, 2 and 3 have fixed portraits; other values draw nothing here.
                        if (speaker == -1) {
                            GameState.drawFrame(g, 193, 189,
                                    battleData.images.frames[87], battleData.images.sprites[126],
                                    1);
                            g.setColor(COLOR_TEXT);
                            g.drawString("\u753a\u6751\u307e\u3061\u5b50", 84.0F, yb + 174);
                        } else if (speaker == 2) {
                            GameState.drawFrame(g, 193, 189,
                                    battleData.images.frames[38], battleData.images.sprites[173],
                                    1);
                            g.setColor(COLOR_TEXT);
                            g.drawString("\uff8a\uff9f\uff9d\uff8c\uff9f\uff77\uff9d\u5546\u4f1a", 84.0F, yb + 174);
                        } else if (speaker == 3) {
                            GameState.drawFrame(g, 193, 189,
                                    battleData.images.frames[95], battleData.images.sprites[176],
                                    1);
                            g.setColor(COLOR_TEXT);
                            if (Lang.isJapanese()) {
                                g.drawString("\u8857\u5354\u4f1a\u306e\u5927\u81e3", 84.0F, yb + 174);
                            } else {
                                g.drawString("\u8857\u5354\u4f1a\u306e\u5927\u81e3", 64.0F, yb + 174);
                            }
                        }
                    } else if (speakerType == 1) {
                        // A negative speaker draws nothing.
                        if (speaker >= 0) {
                            SmallMan up = battleData.members[speaker];
                            ClassData cl = up.getClassData();
                            CharacterLook qCls = up.getLook();
                            Town.prepareSprite(0, cl.getSpriteIndex(up), 0, 2, frame);
                            Town.drawCharacter(g, 193, 189, qCls.spriteId, 0);
                            g.setColor(COLOR_TEXT);
                            g.drawString(up.getName(), 84.0F, yb + 174);
                        }
                    } else if (speakerType == 2) {
                        // speaker must be a valid heroes index here; there is no range check.
                        Hero newItem = battleData.heroes[speaker];
                        // With flag bit 4 set the icon is drawn 11 px further right.
                        if (Bits.test(newItem.flags, 4)) {
                            drawItemIcon(g, 188, 188, speaker, 2);
                        } else {
                            drawItemIcon(g, 177, 188, speaker, 2);
                        }
                        g.setColor(COLOR_TEXT);
                        g.drawString(newItem.name, 84.0F, yb + 174);
                    }
                    if (Lang.isForeign()) {
                        drawTitleBar(g);
                    }
                    // reset softkeys
                    SpriteDrawer.clearSoftkeys();
                } else if (mode == 11) {
                    // eventKinds and eventTexts are both indexed by pageIndex, so they must be at
                    // least as long as the number of pages.
                    int which = eventKinds[pageIndex];
                    battleData.drawWindow(g, 222, 170, "\u30a4\u30d9\u30f3\u30c8");
                    battleData.drawPanel(g, 15, 139, 224, 202);
                    // draw picture
                    if (which == 0) {
                        g.drawImage(battleData.eventImages.sprites[9], 30.0F, 67.0F);
                    } else {
                        g.drawImage(battleData.eventImages.sprites[10], 30.0F, 67.0F);
                    }
                    // text slides open over time
                    g.setClip(0.0F, 159.0F, 240.0F, Rng.interpolate(frame, 5, 40, 0, 48, true));
                    if (Lang.isJapanese()) {
                        TextBox.drawText(g, eventTexts[pageIndex], 28.0F, 159.0F, 182.0F, 49.0F, COLOR_TEXT, 2);
                    } else {
                        TextBox.drawText(g, eventTexts[pageIndex], 28.0F, 159.0F, 182.0F, 46.0F, COLOR_TEXT, 34);
                    }
                    g.resetClip();
                    // After frame 40 the prompt blinks, shown on frames 21 to 39 of every 40.
                    if (frame >= 40 && frame % 40 > 20) {
                        GameState.drawFrame(g, 213, 204, battleData.images.frames[2], battleData.images.sprites[72], 0);
                    }
                    g.setClip(0.0F, 67.0F, 240.0F, 79.0F);
                    // The figures advance one table step every two frames.
                    int ft = frame / 2;
                    int[] xpos = {65, 120, 175};
                    if (which == 0) {
                        // Clamped so the figures rest on the last offset once the table runs out.
                        int idx = ft > falpha.length - 1 ? falpha.length - 1 : ft;
                        int y1 = falpha[idx] + 148;
                        GameState.drawFrame(g, xpos[0], y1,
                                battleData.eventImages.frames[0],
                                battleData.eventImages.sprites[1], 0);
                        GameState.drawFrame(g, xpos[1], y1,
                                battleData.eventImages.frames[1],
                                battleData.eventImages.sprites[2], 0);
                        GameState.drawFrame(g, xpos[2], y1,
                                battleData.eventImages.frames[2],
                                battleData.eventImages.sprites[3], 0);
                    } else if (which == 1) {
                        int idx = ft > zpos.length - 1 ? zpos.length - 1 : ft;
                        // Kind 1 figures sit 3 px higher than kind 0.
                        int y1 = zpos[idx] + 148 - 3;
                        GameState.drawFrame(g, xpos[0], y1,
                                battleData.eventImages.frames[3],
                                battleData.eventImages.sprites[4], 0);
                        GameState.drawFrame(g, xpos[1], y1,
                                battleData.eventImages.frames[4],
                                battleData.eventImages.sprites[5], 0);
                        GameState.drawFrame(g, xpos[2], y1,
                                battleData.eventImages.frames[5],
                                battleData.eventImages.sprites[6], 0);
                    }
                    if (which == 0) {
                        // The banner alternates between the two 24 px rows of sprite 7 every 10
                        // frames.
                        if (frame % 20 / 10 == 0) {
                            g.drawImageRegion(battleData.eventImages.sprites[7], 30.0F, 67.0F, 0, 0, 180, 24);
                        } else {
                            g.drawImageRegion(battleData.eventImages.sprites[7], 30.0F, 67.0F, 0, 24, 180, 24);
                        }
                    }
                    g.resetClip();
                    // reset softkeys
                    SpriteDrawer.clearSoftkeys();
                } else if (mode == 12) {
                    if (Lang.isJapanese()) {
                        drawDisplayOptions(g);
                    } else if (Lang.isForeign()) {
                        this.drawAltOptions(g);
                    }
                } else if (mode == 13) {
                    int xo;
                    // Non-Japanese layouts widen the panel by 20 px on each side.
                    if (!Lang.isJapanese()) {
                        xo = 40;
                    } else {
                        xo = 0;
                    }
                    if (Lang.isJapanese()) {
                        // The page total is howToPages.length + 1 because the final page is the
                        // credits page.
                        battleData.drawWindow(g, xo + 180, 166,
                                "\u904a\u3073\u65b9 " + (pageIndex + 1) + "/" + (battleData.howToPages.length + 1));
                    } else if (Lang.isForeign()) {
                        battleData.drawWindow(g, xo + 180, 166,
                                Lang.translate("\u904a\u3073\u65b9") + " " + (pageIndex + 1) + "/"
                                + (battleData.howToPages.length + 1));
                    }
                    // frame % 20 / 5 runs 0 to 3, so the arrows shift by up to 3 px.
                    SpriteDrawer.drawArrow(g, 44 - frame % 20 / 5 - xo / 2, 56, battleData.images.frames[3], 3, 16);
                    int arrowX = frame % 20 / 5 + 193;
                    SpriteDrawer.drawArrow(g, xo / 2 + arrowX, 56, battleData.images.frames[3], 0, 18);
                    battleData.drawPanel(g, 37 - xo / 2, 60, xo / 2 + 203, 197);
                    // the last page shows the credits
                    if (pageIndex == battleData.howToPages.length + 1 - 1) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawStringAligned("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066", 120.0F, 80.0F, 2);
                        g.drawStringAligned(Lang.translate("\u5192\u967a\u30c0\u30f3\u30b8\u30e7\u30f3\u6751") + "Lite",
                                120.0F, 166.0F, 2);
                        g.drawStringAligned("(C)\u30b5\u30f3\u30d7\u30eb\u5de5\u623f", 120.0F, 182.0F, 2);
                        // gallery
                        g.setClip(43.0F, 101.0F, 154.0F, 56.0F);
                        g.drawImageRegion(battleData.images.sprites[39], 30.0F, 90.0F, 0, 0, 93, 82);
                        g.drawImageRegion(battleData.images.sprites[39], 109.0F, 90.0F, 1, 0, 91, 82);
                        g.drawImageRegion(battleData.images.sprites[39], 189.0F, 90.0F, 1, 0, 20, 82);
                        // At most four characters; in this mode items must hold SmallMan entries.
                        int count = GameState.min(4, this.items.size());
                        for (int i = 0; i < count; i++) {
                            int cx = Rng.interpolate(i, 0, 3, 80, 160, true);
                            SmallMan up = (SmallMan) this.items.elementAt(i);
                            CharacterLook qCls = up.getLook();
                            ClassData cl = up.getClassData();
                            // Walk frame 0 to 3, changing every 4 frames.
                            int fr = (frame % 16) / 4;
                            Town.prepareSprite(0, cl.getSpriteIndex(up), fr, 2, frame);
                            Town.drawCharacter(g, cx, 148, qCls.spriteId, fr);
                        }
                        g.resetClip();
                        g.setColor(Graphics.rgb(43, 116, 190));
                        g.drawRect(43.0F, 101.0F, 153.0F, 55.0F);
                    } else {
                        // explanation text
                        itemView.draw(g, 48 - xo / 2, 80.0F);
                    }

                    // softkeys
                    SpriteDrawer.setSoftkeyArea(HitArea.of(2));
                } else if (mode == 15) {
                    if (Lang.isJapanese()) {
                        battleData.drawWindow(g, 194, 186,
                                "\u307f\u3093\u306a\u306e\u5192\u967a\u901a\u4fe1 " + (pageIndex + 1) + "/" + pageCount);
                    } else if (Lang.isForeign()) {
                        battleData.drawWindow(g, 194, 186,
                                Lang.translate("\u307f\u3093\u306a\u306e\u5192\u967a\u901a\u4fe1") + " "
                                + (pageIndex + 1) + "/" + pageCount);
                    }
                    // headline
                    g.drawImage(battleData.images.sprites[125], 29.0F, 62.0F);
                    g.setColor(COLOR_BLUE);
                    if (Lang.isJapanese()) {
                        g.drawStringAligned(title, 120.0F, 69.0F, 2);
                    } else {
                        applyFontSize(g, 11);
                        g.drawStringAligned(title, 120.0F, 69.0F, 2);
                        drawTitleBar(g);
                    }
                    // Arrows only when there is more than one page to flip to.
                    if (pageCount > 1) {
                        SpriteDrawer.drawArrow(g, 44 - frame % 20 / 5, 46, battleData.images.frames[3], 3, 16);
                        SpriteDrawer.drawArrow(g, frame % 20 / 5 + 193, 46, battleData.images.frames[3], 0, 18);
                    }
                    // border
                    battleData.drawPanel(g, 31, 82, 210, 209);
                    // Each page moves the text by 18 * 6 = 108, so page 2 starts 216 in.
                    itemView.drawFrom(g, 41.0F, 106.0F, pageIndex * 18 * 6);
                    // softkeys
                    SpriteDrawer.setSoftkeyArea(HitArea.of(2));
                } else if (mode == 16) {
                    // nothing is drawn in this mode
                } else if (mode == 17) {
                    // score announcement
                    Font font = g.getFont();
                    battleData.drawWindow(g, 222, 155, "\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u767a\u8868");
                    battleData.drawPanel(g, 17, 81, 224, 177);
                    g.drawImage(battleData.eventImages.sprites[13], 30.0F, 105.0F);
                    battleData.drawPanel(g, 21, 85, 218, 137);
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
                            g.setColor(COLOR_TEXT);
                            g.drawStringAligned("\u305d\u308c\u3067\u306f\u3055\u3063\u305d\u304f", 120.0F, 105.0F, 2);
                            if (stageTimer >= (questData[phase] + 15) / 2) {
                                g.drawStringAligned("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306e\u8a08\u7b97\u306b\u5165\u308a\u307e\u3059\u3002",
                                        120.0F, 127.0F, 2);
                            }
                        }
                        // press button?
                        if (stageTimer == questData[phase] && frame % 40 > 20) {
                            GameState.drawFrame(g, 213, 179, battleData.images.frames[2], battleData.images.sprites[72], 0);
                        }
                    } else if (phase == 1) {
                        if (stageTimer >= 15) {
                            g.setColor(COLOR_TEXT);
                            g.drawStringAligned(Town.awardTexts[awardIndex][0], 120.0F, 105.0F, 2);
                            if (stageTimer >= (questData[phase] + 15) / 2) {
                                g.drawStringAligned(format("<0><1>",
                                        GameState.formatNumber(town.awardPoints[awardIndex][0]) + "\t"
                                        + Lang.translate(Town.awardTexts[awardIndex][1])),
                                        120.0F, 127.0F, 2);
                            }
                        }
                    } else if (phase == 2) {
                        if (stageTimer >= 15) {
                            g.setColor(COLOR_TEXT);
                            g.drawStringAligned("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306b\u2026", 120.0F, 117.0F,
                                    2);
                        }
                    } else if (phase == 3) {
                        // points added
                        if (stageTimer >= 15) {
                            String icetxt = GameState.formatNumber(town.awardPoints[awardIndex][1]);
                            // Centers the number plus a 48 px suffix on x = 120: a 30 px number
                            // gives 120 - 39 = 81.
                            int ofx = 120 - (font.stringWidth(icetxt) + 48) / 2;
                            g.setColor(COLOR_BLUE);
                            g.drawString(icetxt, ofx, 117.0F);
                            int xg = font.stringWidth(icetxt) + ofx;
                            g.setColor(COLOR_TEXT);
                            g.drawString("\u70b9\u8ffd\u52a0!!", xg, 117.0F);
                        }
                        // press button?
                        if (stageTimer == questData[phase] && frame % 40 > 20) {
                            GameState.drawFrame(g, 213, 179, battleData.images.frames[2], battleData.images.sprites[72], 0);
                        }
                    } else if (phase == 4) {
                        g.setColor(COLOR_BLUE);
                        g.drawStringAligned("\u30cf\u30a4\u30b9\u30b3\u30a2\u66f4\u65b0\uff01", 120.0F, 117.0F, 2);
                    } else if (phase == 5) {
                        if (stageTimer >= 15) {
                            g.setColor(COLOR_TEXT);
                            g.drawStringAligned("\u3064\u3065\u304d\u307e\u3057\u3066\u2026", 120.0F, 117.0F, 2);
                        }
                    } else if (phase == 6) {
                        if (stageTimer >= 15) {
                            g.setColor(COLOR_TEXT);
                            g.drawStringAligned("\uff78\uff98\uff71\uff8e\uff9f\uff72\uff9d\uff84\u306e\u8a08\u7b97\u306f",
                                    120.0F, 105.0F, 2);
                            if (stageTimer >= (questData[phase] + 15) / 2) {
                                g.drawStringAligned("\u4ee5\u4e0a\u3068\u306a\u308a\u307e\u3059\u3002", 120.0F, 127.0F, 2);
                            }
                        }
                        // press button?
                        if (stageTimer == questData[phase] && frame % 40 > 20) {
                            GameState.drawFrame(g, 213, 167, battleData.images.frames[2], battleData.images.sprites[72], 0);
                        }
                    }

                    // score
                    g.setColor(COLOR_TEXT);
                    if (!Lang.isForeign()) {
                        g.drawStringAligned("\u73fe\u5728\uff8e\uff9f\uff72\uff9d\uff84:", 93.0F, 78.0F, 4);
                    } else {
                        g.drawStringAligned("\u73fe\u5728\uff8e\uff9f\uff72\uff9d\uff84:", 33.0F, 78.0F, 1);
                    }
                    g.drawStringAligned(format("<0>\u70b9", GameState.formatNumber(this.pointsCurrent)), 213.0F, 78.0F, 4);
                    g.setColor(COLOR_BLUE);
                    g.drawStringAligned("\uff8a\uff72\uff7d\uff7a\uff71  :", 93.0F, 192.0F, 4);
                    g.drawStringAligned(format("<0>\u70b9", GameState.formatNumber(this.highScore)), 213.0F, 192.0F, 4);

                    // softkeys
                    SpriteDrawer.setSoftkeyArea(HitArea.of(2));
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
                    g.drawRect(ox + 0, oy + 0, 175.0F, 210.0F);
                    g.setColor(Graphics.rgb(193, 234, 94));
                    g.drawRect(ox + 1, oy + 1, 173.0F, 208.0F);
                    g.setColor(Graphics.rgb(235, 241, 132));
                    g.drawLine(ox + 2, oy + 2, ox + 2, oy + 208);
                    String[] fSub = {"\u8a2d\u5099", "\u4e00\u822c", "\u98f2\u98df"};
                    for (int i = 0; i < 3; i++) {
                        // Tabs are 56 px wide on a 57 px pitch, starting at ox + 3.
                        int tx = ox + 3 + i * 57;
                        int ty = oy + 2;
                        if (i == this.pageIndex) {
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
                        if (i == this.pageIndex) {
                            g.setColor(this.colorSelected);
                        } else {
                            g.setColor(this.colorNormal);
                        }
                        if (Lang.isJapanese()) {
                            g.drawStringAligned(fSub[i], tx + 28, ty + 3, 2);
                        } else {
                            applyFontSize(g, 9);
                            g.drawStringAligned(fSub[i], tx + 28, ty + 3 + 1, 2);
                            drawTitleBar(g);
                        }

                        // The badge is drawn 36 px right and 7 px down from the tab corner.
                        if (Town.newFlags[i]) {
                            Image ss = battleData.images.sprites[147];
                            tx += 36;
                            ty += 7;
                            g.drawImage(ss, tx, ty);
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
                    int list_line = cursor - this.scrollOffset;
                    // At most five rows of 37 px; stops early at the end of the current tab's
                    // list.
                    for (int i = 0; i < 5; i++) {
                        int i2 = this.scrollOffset + i;
                        if (i2 >= this.itemLists[this.pageIndex].size()) {
                            break;
                        }
                        int cx = ox + 2 + 8;
                        int cy = oy + 16 + 6 + 3 + i * 37;
                        g.setColor(Graphics.rgb(190, 242, 230));
                        g.fillRect(cx, cy, 64.0F, 32.0F);
                        g.pushClip(cx, cy, 64.0F, 32.0F);
                        // Elements are boxed ints: a board index, or -1 or -2 for the two fixed
                        // entries below.
                        int ii = (Integer) this.itemLists[this.pageIndex].elementAt(i2);
                        // -1 is "remove", -2 is "rearrange"
                        if (ii == -1) {
                            g.drawImage(battleData.images.sprites[17], cx + 4, cy + 3);
                        } else if (ii == -2) {
                            g.drawImage(battleData.images.sprites[119], cx + 1, cy + 0);
                        } else {
                            Board rr = battleData.boards[ii];
                            BoardRenderer.draw(g, cx + 2, cy + 10, battleData.boardLooks[rr.lookIndex].spriteId, 0);
                            // Kind 12 shows a level; unowned boards of kind 2 or 3 get the badge
                            // instead.
                            if (rr.kind == 12) {
                                battleData.drawLevel(g, cx + 2 + 63, cy + 10 + 12, rr.level);
                            } else if (!rr.owned && (rr.kind == 3 || rr.kind == 2)) {
                                g.drawImage(battleData.images.sprites[147], cx, cy + 23);
                            }
                            // Kind 13 gets a marker when at least one board is active.
                            if (rr.kind == 13) {
                                int ki = 0;
                                for (int j = 0; j < battleData.boards.length; j++) {
                                    if (battleData.boards[j].active) {
                                        ki = 1;
                                        break;
                                    }
                                }
                                if (ki != 0) {
                                    battleData.images.frames[81].drawFrame(g, cx + 2 + 30, cy + 10 + 5, battleData.images.sprites, 0);
                                }
                            }
                        }
                        g.popClip();
                        String st;
                        int cost;
                        if (ii == -1) {
                            st = "\u64a4\u53bb";
                            cost = 0;
                        } else if (ii == -2) {
                            st = "\u914d\u7f6e\u66ff\u3048";
                            // Rearranging costs 300; removing is free.
                            cost = 300;
                        } else {
                            Board rr = battleData.boards[ii];
                            st = rr.name;
                            cost = rr.getCost();
                        }
                        // The highlight width follows the measured label, so long names get a
                        // wider bar.
                        if (Lang.isJapanese()) {
                            if (list_line == i) {
                                g.setColor(Graphics.rgb(248, 193, 108));
                                g.fillRect(cx + 64 + 13 - 8,
                                        cy + 2 - 2,
                                        g.getFont().stringWidth(st) + 20 - 1, 15.0F);
                            }
                            g.setColor(this.colorText);
                            g.drawString(st, cx + 64 + 13, cy + 2);
                        } else {
                            applyFontSize(g, 10);
                            if (list_line == i) {
                                g.setColor(Graphics.rgb(248, 193, 108));
                                g.fillRect(cx + 64 + 9 - 4,
                                        cy + 2 - 2,
                                        g.getFont().stringWidth(st) + 8 + 1, 15.0F);
                            }
                            g.setColor(this.colorText);
                            g.drawString(st, cx + 64 + 9, cy + 2 + 1);
                            drawTitleBar(g);
                        }
                        // Costs above stats.values[0] are shown in the alert color; zero cost is
                        // always dim.
                        if (cost != 0) {
                            if (cost > this.battleData.stats.values[0]) {
                                g.setColor(this.alertColor);
                            } else {
                                g.setColor(this.colorDim);
                            }
                            g.drawStringAligned(formatAmount("\uff27", (long) cost), cx + 167 - 13, cy + 18,
                                    4);
                        } else {
                            g.setColor(this.colorDim);
                            g.drawStringAligned(formatAmount("\uff27", (long) cost), cx + 167 - 13,
                                    cy + 18, 4);
                        }
                    }
                    // touch areas for the rows
                    for (int i = 0; i < 5; i++) {
                        // Areas are registered for all five rows even when the list is shorter, so
                        // an id can exceed the last valid index.
                        SpriteDrawer.addButtonArea(g, 11, ox + 2 + 8 - 8, oy + 16 + 6 + 3 + i * 37 - 3, 165, 37,
                                this.scrollOffset + i | 0x20000, HitArea.of(16).expand(10, 10, 0, 0));
                    }
                    // scroll bar
                    int kx = ox + 170;
                    int ky = oy + 21;
                    g.setColor(Graphics.rgb(235, 241, 132));
                    g.drawLine(kx - 1, ky, kx - 1, ky + 187);
                    g.setColor(Graphics.rgb(235, 241, 132));
                    g.drawLine(kx - 2, ky, kx - 2, ky + 187);
                    // Passes the last index (size - 1) with five rows visible.
                    GameState.drawScrollBar(g, kx, ky, 189, this.itemLists[this.pageIndex].size() - 1, 5);
                    // touch areas for the tabs
                    for (int i = 0; i < 3; i++) {
                        // Tab ids use 0x50000 so they are kept apart from row ids, which use
                        // 0x20000.
                        SpriteDrawer.addButtonArea(g, 3, ox + 3 + i * 57, oy + 2, 54, 20, 0x50000 | i,
                                HitArea.create().expand(0, 0, 30, 0));
                    }
                    // These arrows bob with tick, not frame, because frame is capped at 3 in this
                    // mode and would freeze them.
                    SpriteDrawer.drawArrowButton(g, 18, 37 - tick % 20 / 5, oy + 9, battleData.images.frames[3], 3, 16,
                            HitArea.create().expand(40, 5, 20, 20));
                    SpriteDrawer.drawArrowButton(g, 18, tick % 20 / 5 + 200, oy + 9, battleData.images.frames[3], 0, 18,
                            HitArea.create().expand(5, 40, 20, 20));
                    // cursor on the selected row
                    int stack_8 = cursor - this.scrollOffset;
                    battleData.images.frames[21].draw(g, ox + 2 + 8 + 64 - 3, stack_8 * 37 + (oy + 33), battleData.images.sprites);
                } else if (mode == 22) {
                    // quest selection
                    battleData.drawWindow(g, 220, 168, "\uff78\uff74\uff7d\uff84\u9078\u629e");
                    battleData.drawPanel(g, 17, 74, 219, 184);
                    // column description
                    g.setColor(COLOR_TEXT);
                    g.drawString("\u540d\u524d", 30.0F, 69.0F);
                    g.drawString("\u8cbb\u7528", 185.0F, 69.0F);
                    // content
                    for (int i2 = this.scrollOffset; i2 < this.items.size(); i2++) {
                        int i = i2 - this.scrollOffset;
                        if (i >= 5) {
                            break;
                        }
                        QuestEntry up = (QuestEntry) this.items.elementAt(i2);
                        Entry event = up.getEntry();
                        int y1 = i * 19 + 97;
                        if (i2 == cursor) {
                            g.setColor(COLOR_HIGHLIGHT);
                            g.fillRect(23.0F, y1 - 2, 191.0F, 16.0F);
                        }

                        SpriteDrawer.addButton(g, 11, 10, y1, 230, 16, 0x20000 | i2);
                        if (up.isNew) {
                            g.drawImage(battleData.images.sprites[147], 10.0F, y1 + 2);
                        }
                        if (i2 == cursor) {
                            battleData.images.frames[21].draw(g, 21.0F, y1 + 8, battleData.images.sprites);
                        }

                        String st = event.getName();
                        g.setColor(COLOR_TEXT);
                        if (Lang.isJapanese()) {
                            g.drawString(st, 29.0F, y1 + 1);
                        } else {
                            applyFontSize(g, 9);
                            g.drawString(st, 29.0F, y1 + 1 + 1);
                            drawTitleBar(g);
                        }
                        // Only entries of type 0 show a cost.
                        if (event.type == 0) {
                            // cost
                            GameState.drawFrame(g, 136, y1 + 12, battleData.images.frames[27],
                                    battleData.images.sprites[6], 2);
                            battleData.drawDigits(g, 11, up.cost, 156, y1, 0, 4);
                        }
                        // The price is drawn 1 px lower, with style 15 when affordable and 19
                        // otherwise.
                        if (battleData.canAfford(event.price)) {
                            y1++;
                            battleData.drawPrice(g, 214, y1, (long) event.price, 15);
                        } else {
                            y1++;
                            battleData.drawPrice(g, 214, y1, (long) event.price, 19);
                        }

                    }

                    // Passes the last index (size - 1) with five rows visible.
                    GameState.drawScrollBar(g, 221, 85, 111, this.items.size() - 1, 5);
                    drawCenteredTitle(g, "\uff78\uff74\uff7d\uff84\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044",
                            197, false, false);
                } else {
                    drawPage(g);
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            // Reset in finally so the centering offset never leaks into later drawing, including
            // after the early returns above.
            g.setOrigin(0, 0);
            // Keep requesting repaints for TIME_FADE (500) ms after timer is set, so a fade keeps
            // animating even when nothing else asks for a redraw; a timer of 0 switches this off.
            if ((timer != 0L) && ((System.currentTimeMillis() - timer) < TIME_FADE)) {
                SpriteDrawer.getCanvas().invalidate();
            }
        }
    }
}
