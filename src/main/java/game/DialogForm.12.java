package game;

import core.GameState;
import model.Town;

public final class DialogForm extends BaseForm {
    public static final String[] currencyPrefixes = {"", "銅の", "銀の", "金の", "金のﾋｶﾘ"};
    public static final int[] cellSizes = {75, 75, 45, 45, 65, 45, 65, 9999};
    private Town player;
    private int[][] grid;
    public int chapterIndex;
    public long pointsCurrent;
    public long startTime;
    public int frame;
    public int mode2;
    public int choice = -1, phase = 0, cursor2, stageTimer;
    public int mode;

    private int[] advanceLayout() {
        // / 共通処理
        frame++;
        if (frame > 3)
            frame = 3;
        view.refresh();

        //// キー操作
        // 選択カーソル移動
        if (keys.isRepeated(131072)) {
            // Adding grid.length - 1 instead of subtracting 1 keeps the remainder non-negative, so
            // 0 wraps to the last row. An empty grid throws.
            cursor2 = (cursor2 + grid.length - 1) % grid.length;
        } else if (keys.isRepeated(524288)) {
            cursor2 = (cursor2 + 1) % grid.length;
        } else if (keys.isTriggered(1048576)
                || (mode == 3 || mode == 4 || mode == 5 || mode == 7 || mode == 10 || mode == 9 || mode == 8)
                && keys.isTriggered(262144)) {
            // 決定
            frame = 3;
            view.refresh();
            return grid[cursor2];
        } else if (GameState.isCommandPressed(2)
                || (mode == 3 || mode == 4 || mode == 5 || mode == 7
                || mode == 10 || mode == 9 || mode == 8) && keys.isTriggered(65536)) {
            // キャンセル
            choice = -1;

            view.dismiss();
        } else if (GameState.isCommandPressed(5)) {
            kairo.android.ui.UiCommands.run(kairo.common.data.Commands.menu);
        }
        return null;
    }

    private void stepStage() {
        // / 共通処理
        frame = (frame + 1) % Integer.MAX_VALUE;
        // cellSizes is indexed by phase 0 to 7, so each phase waits that many frames. Phase 7's
        // 9999 and its missing branch leave the form idle once results are shown.
        if (stageTimer < cellSizes[phase]) {
            stageTimer++;
            // 移行時の処理
            if (stageTimer == cellSizes[phase]) {
                if (phase == 3) {
                    // This runs only on the frame the timer reaches the phase 3 length, so each
                    // chapter adds its score exactly once.
                    pointsCurrent += player.scoreTable[chapterIndex][1];
                }
            }
        }

        // 各フェーズの待ち時間が終わった後の処理
        if (stageTimer >= cellSizes[phase]) {
            if (phase == 0) {
                // 決定キーで次へ
                if (keys.isTriggered(1048576)) {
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
                if (keys.isTriggered(1048576)) {
                    stageTimer = 0;
                    // The increment comes before the check, so chapters 0 to 5 are played. After
                    // the sixth, phase 5 is replaced by 4 or 6.
                    chapterIndex++;
                    phase = 5;

                    // 6章未満なら続行、それ以外は結果へ
                    if (chapterIndex < 6) {
                        phase = 5;
                    } else {
                        // 点数が startTime を上回った場合
                        if (pointsCurrent > startTime) {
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
                view.dismiss();

                gameState.reset();
                gameState.showMessage(6, null, null);

                // 点数が startTime を上回った場合
                if (pointsCurrent > startTime) {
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
                    gameState.showMessage(4, GameState.formatNumber(pointsCurrent) + "\t"
                            + currencyPrefixes[gameState.records.ranks[10]], null);

                    // 達成ポイントの記録
                    gameState.records.scores[0] = pointsCurrent;
                    gameState.records.values[0] = gameState.progress.values[0];
                }
                // 上回らなかった場合
                else {
                    gameState.showMessage(5, GameState.formatNumber(pointsCurrent), null);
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
}
