package game;

import kairo.android.ui.Graphics;
import engine.GameState;
import data.Item;

public final class DialogForm extends BaseForm {
  public static int bestValue;

  /**
   * Read in step with borderImageIds, at the same index.
   */
  private static final int[] borderBitmapIds = {31, 31, 38};

  private static final int[] borderImageIds = {172, 172, 173};

  public int cursor2;

  // Blinks: visible for 15 of every 25 ticks.
  private void drawFrame(Graphics g, int ticks) {
    if (ticks % 25 < 15) {
      GameState.drawSprite(g, 212, 204, this.gameState.assets.sprites[2], this.gameState.assets.images[72], 0);
    }
  }

  private static void drawItemFrame(Graphics g, int x, int y) {
    g.beginRegion(x, y, 18.0F, 18.0F);
    GameState state = GameState.getInstance();
    GameState.getInstance();
    GameState.drawSprite(g, x + 9, y + 28, state.assets.sprites[borderBitmapIds[2]],
        state.assets.images[borderImageIds[2]], 0);
    g.endRegion();
  }

  /**
   * Any type not listed here draws nothing.
   */
  public static void drawIcon(Graphics g, int x, int y, int type, int index) {
    GameState state = GameState.getInstance();
    int bmp_index;
    if (type == 5) {
      g.drawRegion(state.assets.images[24], x, y, index * 18, 0, 18, 18);
    } else if (type == 0) {
      // The sheet holds 15 icons of 16 px per row, so index 17 gives srcX 32, srcY 16.
      bmp_index = index / 15 * 16;
      int srcX = index % 15 * 16;
      g.drawRegion(state.assets.images[9], x, y, srcX, bmp_index, 16, 16);
    } else if (type == 1) {
      int category = Item.itemCategory[index];
      int frameX = Item.categoryIcon[category] * 18;
      // The 18 px frame is drawn one pixel up and left so it surrounds the 16 px icon by one
      // pixel.
      g.drawRegion(state.assets.images[24], x - 1, y - 1, frameX, 0, 18, 18);
      int srcY = index / 15 * 16;
      int srcX = index % 15 * 16;
      g.drawRegion(state.assets.images[9], x, y, srcX, srcY, 16, 16);
    } else if (type == 2 || type == 10) {
      // Types 2, 3 and 4 and their pairs 10, 11 and 12 all use the last category's frame.
      int frameX = Item.categoryIcon[Item.categoryIcon.length - 1] * 18;
      g.drawRegion(state.assets.images[24], x, y, frameX, 0, 18, 18);
      // Here there are 10 icons of 18 px per row, so index 23 gives srcX 54, srcY 36.
      bmp_index = index / 10 * 18;
      int srcX = index % 10 * 18;
      g.drawRegion(state.assets.images[12], x, y, srcX, bmp_index, 18, 18);
    } else if (type == 3 || type == 11) {
      int frameX = Item.categoryIcon[Item.categoryIcon.length - 1] * 18;
      g.drawRegion(state.assets.images[24], x, y, frameX, 0, 18, 18);
      bmp_index = index / 10 * 18;
      int srcX = index % 10 * 18;
      g.drawRegion(state.assets.images[20], x, y, srcX, bmp_index, 18, 18);
    } else if (type == 4 || type == 12) {
      int frameX = Item.categoryIcon[Item.categoryIcon.length - 1] * 18;
      g.drawRegion(state.assets.images[24], x, y, frameX, 0, 18, 18);
      bmp_index = index / 10 * 18;
      int srcX = index % 10 * 18;
      g.drawRegion(state.assets.images[21], x, y, srcX, bmp_index, 18, 18);
    } else if (type == 6) {
      // Only index % 10 counts, so indices wrap within a single row.
      int srcX = index % 10 * 14;
      g.drawRegion(state.assets.images[35], x, y, srcX, 0, 14, 14);
    } else if (type == 7) {
      int srcX = index % 10 * 16;
      if (index == 5) {
        srcX = 96;
      }
      g.drawRegion(state.assets.images[37], x, y, srcX, 16, 16, 16);
    } else if (type == 8) {
      GameState.drawSprite(g, x, y, state.assets.sprites[98], state.assets.images[37], index);
    } else if (type == 9) {
      int srcX = index % 10 * 16;
      g.drawRegion(state.assets.images[91], x, y, srcX, 0, 16, 16);
    } else if (type == 13) {
      // Cells are 40 by 55 px, four per row, so index 6 gives srcX 80, srcY 55.
      int srcY = index / 4 * 55;
      int srcX = index % 4 * 40;
      g.drawRegion(state.assets.images[117], x, y, srcX, srcY, 40, 55);
    } else if (type == 14) {
      int srcX = index % 10 * 16;
      g.drawRegion(state.assets.images[118], x, y, srcX, 0, 16, 16);
    } else if (type == 15) {
      int srcX = index % 10 * 16;
      g.drawRegion(state.assets.images[131], x, y, srcX, 0, 16, 16);
    } else if (type == 16) {
      int srcX = index % 10 * 16;
      g.drawRegion(state.assets.images[152], x, y, srcX, 0, 16, 16);
    }
  }

  public static DialogForm create2(String title, String text) {
    DialogForm dialog = create(title, text);
    dialog.cursor2 = 1;
    return dialog;
  }

  // Counts down and shows the question once the counter reaches zero.
  private static void countdown(int id) {
    // The decrement runs only while the counter is positive, so the question shows once, on the
    // step from 1 to 0. A counter of zero or below stays unchanged and never shows it.
    if ((bestValue > 0) && (--bestValue <= 0)) {
      showQuestion(id);
    }
  }
}
