package game;

import world.Town;
import java.util.Vector;
import kairo.android.touch.TouchInfo;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.util.BitUtil;
import kairo.android.util.Lang;

public final class DialogForm extends BaseForm {
    protected final static String[] optionNames = {"画面", "ｽﾋﾟｰﾄﾞ", "BGM",
            "効果音", "画面回転"};
    protected final static String[][] optionChoices = {{"描画優先", "速度優先"},
            {"高速", "普通"}, {}, {}, {"自動", "固定"}};
    protected final static int[] optionKeys = {6 << 16, 7 << 16, 8 << 16, 9 << 16, 11 << 16};
    /* 値を反転して表示する項目 */
    protected final static boolean[] invertedOptions =
            {true, true, false, false, false, false};
    protected final static String[] altOptionNames = {"画面", "ｽﾋﾟｰﾄﾞ", "BGM",
            "効果音", "画面回転"};
    protected final static String[][] altOptionChoices = {{"描画優先", "速度優先"},
            {"高速", "普通"}, {}, {}, {"自動", "固定"}};
    protected final static int[] altOptionKeys = {6 << 16, 7 << 16, 8 << 16, 9 << 16, 11 << 16};
    /* 値を反転して表示する項目 */
    protected final static boolean[] altInvertedOptions =
            {true, true, false, false, false};
    private static int backId = 12;

    public int cursor2;
    private int scrollOffset;
    public int frame;
    public int mode2;
    public int cursor3;
    private Town player;
    public world.BattleUnit creature;
    public model.Entry currentQuest;

    public Vector items;

    private void drawCursor(Graphics g) {
        drawBlinkIcon(g);
    }

    private void drawBlinkIcon(Graphics g) {
        // The icon is visible for 15 of every 25 frames.
        if (frame % 25 < 15) {
            core.GameState.drawImage(g,
                    212,
                    204,
                    battleData.assets.images[2],
                    battleData.assets.regions[72],
                    0);
        }
    }

    /**
     * Draws the settings panel, one row per entry in optionNames, registering touch areas for row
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
        for (int i = 0; i < optionNames.length; i++) {
            // 選択行の場合、選択パネルを設定
            int panelHeight2 = 36;
            // The BGM and sound effect rows get a wider highlight, and the rotation row a medium
            // one; panelHeight2 is passed as the highlight's width.
            if (i == 2 || i == 3) {
                panelHeight2 = 54;
            } else if (i == 4) {
                panelHeight2 = 48;
            }
            if (cursor2 == i) {
                g.setRgb(159, 189, 255);
                // Wide text gets the per-row width plus 2, while other text always uses 56
                // regardless of row.
                if (Lang.isWide()) {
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
            input.TouchPanel.add(g,
                    6,
                    -120,
                    y2 - 6,
                    x2 + width2 - 10 + 120,
                    24,
                    0x20000 | i);
            // オプション名表示
            g.setRgb(30, 30, 30);
            g.drawString(Lang.text(optionNames[i]),
                    x2,
                    y2);
            // 設定値を取得
            value2 = getSetting(optionKeys[i], 0);
            // Inverted rows swap the stored value so that 0 shows the second choice and 1 the
            // first.
            if (invertedOptions[i])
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
                input.TouchPanel.add(g,
                        21,
                        x2 + width2 - 10,
                        y2 - 6,
                        px2 + 20 - (x2 + width2 - 10),
                        24,
                        0x20000 | i,
                        TouchInfo.create().link(65552));
                input.TouchPanel.add(g,
                        20,
                        ex2 - 20,
                        y2 - 6,
                        240,
                        24,
                        0x20000 | i,
                        TouchInfo.create().link(65554));
                // ゲージ表示
                input.TouchPanel.add(g,
                        19,
                        px2 + 25,
                        y2 - 6,
                        ex2 - px2 - 50,
                        24,
                        optionKeys[i], TouchInfo.create(g.getOriginX() + px2 + 25,
                                g.getOriginY(),
                                ex2 - px2 - 50)
                                .step(4).link(0x20000 | i));
            } else {
                maxItems2 = optionChoices[i].length;
                for (int j = 0; j < maxItems2; j++) {
                    int[] s = battleData.columnBounds(px2,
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
                        if (battleData.records.flags[9] == 0) {
                            g.setRgb(128, 128, 128);
                        }
                    }
                    // The first rotation choice is always drawn grey, but unlike the speed row its
                    // touch area is still registered.
                    if (i == 4 && j == 0) {
                        g.setRgb(128, 128, 128);
                    }
                    g.drawString(Lang.text(optionChoices[i][j]),
                            s[0] + (s[1] - s[0]) / 2,
                            y2,
                            2);
                    // タッチ処理
                    // スキップ処理
                    if (i == 1 && j == 0) {
                        // The first speed choice gets no touch area until records.flags[9] is
                        // nonzero; it is still drawn, in grey.
                        if (battleData.records.flags[9] == 0) {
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
                            value3 = screen.getRotation();
                    } else {
                        // Must match the inversion applied when reading, so that tapping a column
                        // stores the value that will highlight that same column.
                        if (invertedOptions[i])
                            value3 = (j + 1) % 2;
                        else
                            value3 = j;
                    }
                    // The first choice's touch area starts just right of the option name so the
                    // gap between them also selects it; later choices start 2 pixels left of their
                    // column.
                    if (j == 0) // 最初の項目は項目名の右から
                        input.TouchPanel.add(g,
                                6,
                                x2 + width2 - 10,
                                y2 - 6,
                                s[1] + 2 - (x2 + width2 - 10),
                                24,
                                optionKeys[i] | ((short) value3 & 65535),
                                TouchInfo.create().link(0x20000 | i));
                    else // 後続はパネル間隔から求める
                        input.TouchPanel.add(g,
                                6,
                                s[0] - 2,
                                y2 - 6,
                                240,
                                24,
                                optionKeys[i] | ((short) value3 & 65535),
                                TouchInfo.create().link(0x20000 | i));
                }
            }
            // Each option row is 24 pixels below the previous one.
            y2 += 24;
        }
        // 説明
        y2 = coords2[6] + 4;
        if (cursor2 == 0) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawString(Lang.text("速度優先にすると一部の演出や"),
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawString(Lang.text("表示が削除されます"),
                    (float) (coords2[7] + 15),
                    y2 += 18,
                    17);
        } else if (cursor2 == 1) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawString("ゲームの動作速度を変更します",
                    coords2[7] + 15,
                    y2,
                    17);
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawString("ｹﾞｰﾑをｸﾘｱすると変更できます",
                    (float) (coords2[7] + 15),
                    y2 += 18);
        } else if (cursor2 == 2 || cursor2 == 3) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawString("ゲーム中のボリュームを",
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawString("設定します",
                    (float) (coords2[7] + 15),
                    y2 += 18,
                    17);
        } else if (cursor2 == 4) {
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawString("横画面モードは",
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawString("正式版でご利用頂けます!!",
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
        int[] coords2 = drawPanel(g, 210, 186, Lang.text("設定"), 4, 4, 39);
        int x2 = coords2[7] + 10;
        int y2 = coords2[4] + 10;
        int width2 = 40;
        int px2 = x2 + width2 + 25;
        int ex2 = coords2[5] - 15;
        // 選択項目数
        int maxItems2;
        // 選択値変数
        int value2;
        for (int i = 0; i < altOptionNames.length; i++) {
            // 選択行の場合、選択パネルを設定
            int panelHeight2 = 36;
            if (i == 2 || i == 3) {
                panelHeight2 = 54;
            } else if (i == 4) {
                panelHeight2 = 48;
            }
            if (cursor2 == i) {
                g.setRgb(159, 189, 255);
                if (Lang.isWide()) {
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
            input.TouchPanel.add(g,
                    6,
                    -120,
                    y2 - 6,
                    x2 + width2 - 10 + 120,
                    24,
                    0x20000 | i);
            // オプション名表示
            g.setRgb(30, 30, 30);
            g.drawString(Lang.text(altOptionNames[i]),
                    x2,
                    y2);
            // 設定値を取得
            value2 = getSetting(altOptionKeys[i], 0);
            if (altInvertedOptions[i])
                value2 = (value2 + 1) % 2;
            if (i == 2 || i == 3) {
                // BGM/効果音表示
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawNumber((long) value2,
                        (float) (px2 - 12),
                        (float) y2);
                // タッチ：値コントロールボタン
                input.TouchPanel.add(g,
                        21,
                        x2 + width2 - 10,
                        y2 - 6,
                        px2 + 20 - (x2 + width2 - 10),
                        24,
                        0x20000 | i,
                        TouchInfo.create().link(65552));
                input.TouchPanel.add(g,
                        20,
                        ex2 - 20,
                        y2 - 6,
                        240,
                        24,
                        0x20000 | i,
                        TouchInfo.create().link(65554));
                // ゲージ表示
                input.TouchPanel.add(g,
                        19,
                        px2 + 25,
                        y2 - 6,
                        ex2 - px2 - 50,
                        24,
                        optionKeys[i], TouchInfo.create(g.getOriginX() + px2 + 25,
                                g.getOriginY(),
                                ex2 - px2 - 50)
                                .step(4).link(0x20000 | i));
            } else {
                maxItems2 = altOptionChoices[i].length;
                for (int j = 0; j < maxItems2; j++) {
                    int[] s = battleData.columnBounds(px2,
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
                        if (battleData.records.flags[9] == 0) {
                            g.setRgb(128, 128, 128);
                        }
                    }
                    if (i == 4 && j == 0) {
                        g.setRgb(128, 128, 128);
                    }
                    g.drawString(Lang.text(altOptionChoices[i][j]),
                            s[0] + (s[1] - s[0]) / 2,
                            y2,
                            2);
                    // タッチ処理
                    // スキップ処理
                    if (i == 1 && j == 0) {
                        if (battleData.records.flags[9] == 0) {
                            continue;
                        }
                    }
                    // タッチ
                    int value3;
                    if (i == 4) {
                        if (j == 0)
                            value3 = -1;
                        else
                            value3 = screen.getRotation();
                    } else {
                        if (altInvertedOptions[i])
                            value3 = (j + 1) % 2;
                        else
                            value3 = j;
                    }
                    if (j == 0) // 最初の項目は項目名の右から
                        input.TouchPanel.add(g,
                                6,
                                x2 + width2 - 10,
                                y2 - 6,
                                s[1] + 2 - (x2 + width2 - 10),
                                24,
                                altOptionKeys[i] | ((short) value3 & 65535),
                                TouchInfo.create().link(0x20000 | i));
                    else // 後続はパネル間隔から求める
                        input.TouchPanel.add(g,
                                6,
                                s[0] - 2,
                                y2 - 6,
                                240,
                                24,
                                altOptionKeys[i] | ((short) value3 & 65535),
                                TouchInfo.create().link(0x20000 | i));
                }
            }
            y2 += 24;
        }
        // 説明
        y2 = coords2[6] + 4;
        if (cursor2 == 0) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawString(Lang.text("速度優先にすると一部の演出や"),
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawString(Lang.text("表示が削除されます"),
                    (float) (coords2[7] + 15),
                    y2 += 18,
                    17);
        } else if (cursor2 == 1) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawString("ゲームの動作速度を変更します",
                    coords2[7] + 15,
                    y2,
                    17);
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawString("ｹﾞｰﾑをｸﾘｱすると変更できます",
                    (float) (coords2[7] + 15),
                    y2 += 18);
        } else if (cursor2 == 2 || cursor2 == 3) {
            g.setColor(Graphics.rgb(30, 30, 30));
            g.drawString("ゲーム中のボリュームを",
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawString("設定します",
                    (float) (coords2[7] + 15),
                    y2 += 18,
                    17);
        } else if (cursor2 == 4) {
            g.setColor(Graphics.rgb(200, 0, 0));
            g.drawString("Landscape mode available",
                    coords2[7] + 15,
                    y2,
                    17);
            g.drawString("in the Full Version!",
                    (float) (coords2[7] + 15),
                    y2 += 18,
                    17);
        }

    }

    /**
     * Copies the player's item ids into items, then appends -1 as a final entry, so the list is
     * never empty after this.
     */
    private void rebuildItems() {
        if (items.size() > 0)
            items.removeAllElements();
        for (int i = 0; i < player.itemIds.size(); i++) {
            int itemId = ((Integer) player.itemIds.elementAt(i)).intValue();
            items.addElement(new
                    Integer(itemId));
        }
        items.addElement(new Integer(-1));
    }

    private static boolean isLargeScreen() {
        return Lang.isLarge();
    }

    /**
     * Only large layouts change the font, setting its size to backId.
     */
    private static void drawTitleBar(Graphics g) {
        if (Lang.isLarge()) {
            Font tb = g.getFont();
            tb.setSize(backId);
            g.setFont(tb);
        }
    }

    /**
     * Rebuilds items from battleData.units, keeping only units with state 1 and skipping index 27.
     * Returns true when nothing qualifies, and then the cursor and scroll are left as they were.
     */
    private boolean filterItems() {
        boolean error = false;
        // 所持ユニット一覧作成
        items = new Vector();
        for (int i = 0; i < battleData.units.length; i++) {
            model.Adventurer adventurer = battleData.units[i];
            if (i == 27)
                continue;
            if (adventurer.state != 1)
                continue;
            // Units with flag bit 2 are only listed while their count is zero.
            if (BitUtil.has(adventurer.flags, 2) && adventurer.count > 0)
                continue;
            if (BitUtil.has(adventurer.flags, 4))
                continue;
            items.addElement(adventurer);
        }
        if (items.size() == 0)
            error = true;
        else {
            // カーソル位置見直し
            if (cursor2 >= items.size())
                cursor2 = 0;
            // スクロールオフセット見直し
            if (scrollOffset > cursor2)
                scrollOffset = cursor2;
            if (scrollOffset + 5 <= cursor2)
                scrollOffset = cursor2 - 5 + 1;
            // A list shorter than 5 makes size - 5 negative, so the offset is clamped to 0; with 4
            // items the window starts at 0.
            if (scrollOffset > items.size() - 5) {
                scrollOffset = core.GameState.max(items.size() - 5, 0);
                cursor2 = core.GameState.clamp(cursor2, 0,
                        items.size() - 1);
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
                return cursor2;
            case 262144:
                return scrollOffset;
            case 327680:
                return mode2;
        }
        return super.getSetting(key, i);
    }
}
