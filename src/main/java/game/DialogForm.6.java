package game;

import gfx.SpriteDrawer;
import java.util.Vector;
import kairo.android.ui.o;
import kairo.android.ui.p;
import model.Accessory;
import model.Accessory2;
import model.Adventurer2;
import model.Character;
import model.Facility;
import model.Item;
import model.Recipe;
import town.Monster;
import town.Town;

/** 
 * シーンに被せて表示する付加的画面
 */

public final class DialogForm extends BaseForm {

	/**
	 * 周期
	 */
	public int tick;

	/**
	 * フレーム数
	 */
	public int frame;

	/**
	 * カーソル位置。フォームによって意味が異なる
	 */
	public int cursor2;

	/**
	 * ボタンモード
	 */
	public int buttonMode = 0;

	/**
	 * フォームのモード。フォームによって意味が異なる
	 */
	public int mode;

	/**
	 * フォームのモード2。フォームによって意味が異なる
	 */
	public int mode2;

	private int baseX, baseY;

	/**
	 * 一覧の表示開始位置
	 */
	private int scrollOffset;

	/**
	 * 一覧の項目
	 */
	public Vector items;

	/**
	 * 種類ごとの一覧
	 */
	public Vector[] itemLists;

	public Item selectedItem;

	private Town player;

	protected static final String [] labels = new String[]{
		"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "画面回転"};


	/**
	 * 色
	 */
	public static final int colorBrown = p.a(92, 51, 31);
	public static final int colorRed = p.a(255, 14, 1);
	public static final int  colorBlue = p.a(0, 100, 255);
	public static final int  colorOrange = p.a(255, 153, 55);
	public static final int  colorGray = p.a(156, 155, 155);

	private String [] choiceLabels;

	/**
	 * 選択肢（リスト）と 選択肢（数）１対１
	 */
	private int [] cursorRows;


	/**
	 * タブ区切りの選択肢表からフォームを作る。
	 * 各行は「数&ラベル」の形
	 */
	public static DialogForm parseTable(String initString, String selectString){
		
		initString = kairo.android.i.m.a(initString, selectString);
		
		// list
		String [] rowArray = kairo.android.i.m.a(initString, "\t", true, false);

		DialogForm form = new DialogForm();
		
		// The two arrays are parallel: cursorRows[i] and choiceLabels[i] come from the same row.
		form.cursorRows = new int[rowArray.length];
		form.choiceLabels  = new String[rowArray.length];
		// Each row needs an integer first field and a second field after "&". Otherwise indexing
		// throws ArrayIndexOutOfBoundsException or parseInt throws NumberFormatException, and no
		// form is returned.
		for(int i = 0; i < rowArray.length; i++){
			
			String [] cols = kairo.android.i.m.a(rowArray[i], "&", false, false);

			form.cursorRows[i] = Integer.parseInt(cols[0]);
			form.choiceLabels[i] = cols[1];
		}
		
		// No branch of drawScreen handles mode 11, so a parsed table is always drawn by
		// drawOtherForm.
		form.mode = 11;
		form.baseX = 0;
		form.baseY = 0;
		form.cursor2 = 0;

		return form;
	}

	/**
	 * Draws the dialog for the current mode. Modes 37, 38, 39 and 41 to 45 are drawn here, and
	 * every other mode goes to drawOtherForm.
	 */
	private void drawScreen(p g) {
		o font = g.h();

		if (this.mode == 37) // 所持アイテム一覧
		{
			this.state.drawTitleWindow(g, 220, 168, "所持ｱｲﾃﾑ");

			this.state.drawPanel(g, 17, 74, 219, 184);

			//- 内容表示 ----------------
			g.a(DialogForm.colorBrown);

			g.a("名前", 30.0F, 69.0F);

			if(kairo.android.i.h.a())
			g.a("所持", 185.0F, 69.0F);
			else
			g.a("所持", 175.0F, 69.0F);

			for (int i = this.scrollOffset; i < this.items.size(); i++) {

				// Only five rows fit. Row y of the window sits at y*19+97; for example,
				// scrollOffset 4 and i 6 give y 2, drawn at 135.
				int y = (i - this.scrollOffset);

				if (y >= 5) break;

				Item item = (Item) this.items.elementAt(i);

				int y2 = y * 19 + 97;

				if (i == this.cursor2)
					g.a(DialogForm.colorOrange);

				//--------
				SpriteDrawer.addRegion(g, 11, 3, y2 - 2, 231, 16, 0x20000 | i);

				// 情報変化
				if (item.updated) g.a(this.state.sprites.images[147], 10.0F, y2 + 2);

				if (i == this.cursor2) this.state.sprites.frames[21].draw(g, 21.0F, y2 + 8, this.state.sprites.images);

				// 名前アイコン
				this.drawIcon(g, 30, y2 - 2, 1, item.iconId);

				// 名前
				g.a(DialogForm.colorBrown);
				g.a(item.name, 50.0F, y2);

				// 所持数
				int count = item.count;
				this.state.drawCount(g, 210, y2 + 1, count);
			}

			//--------------------
			// スクロールバー
			this.state.drawScrollBar(g, 221, 85, 110, this.items.size() - 1, 5);
			g.a(DialogForm.colorBrown);

			// 選択項目の説明
			Item item = (Item) this.items.elementAt(this.cursor2);
			g.a(item.description, 120.0F, 200.0F, 2);

		} else if (this.mode == 38) // 装備一覧
		{
			this.state.drawTitleWindow(g, 220, 168, formatArgs("装備一覧 <0>/<1>", (this.mode2 + 1) + "\t"
					+ this.itemLists.length));

			this.state.drawPanel(g, 17, 74, 219, 184);

			this.drawPageArrows(g, 220, 168);

			//- 種類名表示
			g.a(DialogForm.colorBrown);
			this.state.drawLabelPlate(g, 25, 66, this.state.sprites.frames[88],
					this.state.sprites.images[128], Adventurer2.categoryTitles[this.mode2]);

			if (this.mode2 == 0) {
				this.drawIcon(g, 137, 67, 8, 1);
				this.drawIcon(g, 180, 67, 8, 3);
			} else {
				this.drawIcon(g, 137, 67, 8, 0);
				this.drawIcon(g, 180, 67, 8, 2);
			}


			// An empty category is allowed here. The loop below draws no rows, and unlike modes 37
			// and 42 nothing on this page reads the entry at cursor2.
			if (this.itemLists[this.mode2].size() == 0) {
				g.a(DialogForm.colorBrown);
				g.a("アイテムを所持していません", 120.0F, 97.0F, 2);
			}

			for (int i = this.scrollOffset; i < this.itemLists[this.mode2]
					.size(); i++) {

				// This list shows four rows spaced 24 pixels apart, so the fourth row is at 169.
				// The touch region stays 16 pixels high.
				int y = i - this.scrollOffset;

				if (y >= 4) break;
				int y2 = y * 24 + 97;

				if (i == this.cursor2) g.a(DialogForm.colorOrange);

				//--------
				// 選択箱(タッチの範囲)
				SpriteDrawer.addRegion(g, 11, 3, y2 - 2, 231, 16, 0x20000 | i);

				// The element type depends on the page: 4 holds Item, 0 Character, 1 and 2
				// Accessory2, and 3 Accessory. Any other type on a page throws ClassCastException.
				// A page number above 4 draws only the cursor arrow.
				if (this.mode2 == 4) {
					Item item = (Item) this.itemLists[this.mode2].elementAt(i);

					// 情報変化
					if (item.updated) g.a(this.state.sprites.images[147], 10.0F, y2 + 2);

					// 名前アイコン
					this.drawIcon(g, 30, y2 - 3, 1, item.iconId);

					// 名前
					g.a(DialogForm.colorBrown);
					g.a(item.name, 50.0F, y2);

					// 所持数
					int count = item.count;
					this.state.drawCountCompact(g, 210, y2 + 1, count);

				} else if (this.mode2 == 0) {
					Character c = (Character) this.itemLists[this.mode2]
							.elementAt(i);

					if (c.status == 1) {
						if (c.updated) g.a(this.state.sprites.images[148], 10.0F, y2 + 2);

						// 立ち絵
						this.drawIcon(g, 30, y2 - 3, 2, c.iconId);

						// 名前
						g.a(DialogForm.colorBrown);

						if(kairo.android.i.h.a())
						g.a(c.name, 50.0F, y2);
						else
						{
							setFontSize(g, 11);
							g.a(c.name, 50.0F, y2);
							restoreFont(g);
						}

						// Stats of zero or less are left blank rather than drawn as 0.
						if (c.stats[1] > 0) this.state.drawValue(g, 164, y2 + 1,
								(long) c.stats[1], 12);

						if (c.stats[3] > 0) this.state.drawValue(g, 207, y2 + 1,
								(long) c.stats[3], 12);

					} else {
						// 未獲得
						g.a(DialogForm.colorGray);
						g.a("？？？？？", 30.0F, y2);
					}

				} else if (this.mode2 == 1
						|| this.mode2 == 2) {
					Accessory2 auto = (Accessory2) this.itemLists[this.mode2]
							.elementAt(i);

					if (auto.status == 1) {
						if (auto.updated) g.a(this.state.sprites.images[148], 10.0F, y2 + 2);

						// 立ち絵
						this.drawIcon(g, 30, y2 - 3, 3, auto.iconId);

						// 名前
						g.a(DialogForm.colorBrown);

						if(kairo.android.i.h.a())
						g.a(auto.name, 50.0F, y2);
						else
						{
							setFontSize(g, 11);
							g.a(auto.name, 50.0F, y2);
							restoreFont(g);
						}

						if (auto.stats[0] > 0) this.state.drawValue(g, 164, y2 + 1, (long) auto.stats[0], 12);
						if (auto.stats[2] > 0) this.state.drawValue(g, 207, y2 + 1, (long) auto.stats[2], 12);

					} else {
						// 未獲得
						g.a(DialogForm.colorGray);
						g.a("？？？？？", 30.0F, y2);
					}

				} else if (this.mode2 == 3) {
					Accessory eq = (Accessory) this.itemLists[this.mode2]
							.elementAt(i);
					if (eq.status == 1) {
						if (eq.updated) g.a(this.state.sprites.images[148], 10.0F, y2 + 2);

						// 立ち絵
						this.drawIcon(g, 30, y2 - 3, 4, eq.iconId);

						// 名前
						g.a(DialogForm.colorBrown);
						
						if(kairo.android.i.h.a())
						g.a(eq.name, 50.0F, y2);
						else
						{
							setFontSize(g, 11);
							g.a(eq.name, 50.0F, y2);
							restoreFont(g);
						}

						if (eq.stats[0] > 0) this.state.drawValue(g, 164, y2 + 1, (long) eq.stats[0], 12);
						if (eq.stats[2] > 0) this.state.drawValue(g, 207, y2 + 1, (long) eq.stats[2], 12);
					} else {
						// 未獲得
						g.a(DialogForm.colorGray);
						g.a("？？？？？", 30.0F, y2);
					}
				}

				if (i == this.cursor2) this.state.sprites.frames[21].draw(g, 21.0F, y2 + 8, this.state.sprites.images);
			}

			//--------------------
			// スクロールバー
			this.state.drawScrollBar(g, 221, 85, 110, this.itemLists[this.mode2]
					.size() - 1, 4);

			// 獲得済みの種類数
			int count = 0;
			for (int i = 0; i < this.itemLists[this.mode2].size(); i++) {
				if (this.mode2 == 0) {
					if (((Character) this.itemLists[this.mode2].elementAt(i)).status == 1) count++;
				} else if (this.mode2 == 1 || this.mode2 == 2) {
					if (((Accessory2) this.itemLists[this.mode2].elementAt(i)).status == 1) count++;
				} else if (this.mode2 == 3) {
					if (((Accessory) this.itemLists[this.mode2].elementAt(i)).status == 1) count++;
				}
			}
			g.a(DialogForm.colorBrown);
			g.b(format("現在 <co=0064FF><0></co> 種類を所持", count), 120.0F, 200.0F, 2);

		} else if (this.mode == 39) // 施設一覧
		{
			this.state.drawTitleWindow(g, 220, 168, "施設一覧");

			this.state.drawPanel(g, 17, 74, 219, 184);
			// -------------
			g.a(DialogForm.colorBrown);

			// 項目名
			if(kairo.android.i.h.a())
			{
				g.a("名前", 26.0F, 69.0F);
				// 利益ラベル
				g.a("利益", 185.0F, 69.0F);
			}
			else
			{
				g.a("名前", 28.0F, 69.0F);
				// 利益ラベル
				g.a("利益", 179.0F, 69.0F);
			}

			for (int i = this.scrollOffset; i < this.items.size(); i++) {
				int y = i - this.scrollOffset;
				if (y >= 5) break;

				Monster m = (Monster) this.items.elementAt(i);
				Facility sc = m.getFacility();

				int y2 = y * 19 + 97;

				if (i == this.cursor2) {
					g.a(DialogForm.colorOrange);
					g.f(23.0F, y2 - 2, 191.0F, 16.0F);
				}

				//---------
				SpriteDrawer.addRegion(g, 11, 3, y2 - 2, 231, 16, 0x20000 | i);

				if (i == this.cursor2)  this.state.sprites.frames[21].draw(g, 21.0F, y2 + 8, this.state.sprites.images);

				// 名前アイコン
				this.drawIcon(g, 30, y2 - 2, 9, sc.iconId);

				// 名前
				g.a(DialogForm.colorBrown);
				// m.number is zero-based, so number 0 is shown as その1.
				g.a(formatArgs("<0> その<1>", sc.name + "\t"
						+ (m.number + 1)), 48.0F, y2);

				// 利益
				int profit = m.getProfit();
				// 負の利益は符号を外して別のフォントで表示
				if (profit >= 0)
					this.state.drawAmount(g, 210, y2 + 1, (long) profit, 12);
				else
					this.state.drawAmount(g, 210, y2 + 1, (long) -profit, 19);
			}

			//--------------------
			// スクロールバー
			this.state.drawScrollBar(g, 221, 85, 110, this.items.size() - 1, 5);

			g.a(DialogForm.colorBlue);
			g.a("タッチでお店に移動します", 120.0F, 198.0F, 2);

		} else if (this.mode == 41) // マジックポット
		{
			this.state.drawTitleWindow(g, 220, 168, "マジックポット");

			this.state.drawPanel(g, 17, 74, 219, 184);

			g.a(DialogForm.colorBrown);
			if(kairo.android.i.h.a())
			{
			g.a("素材", 26.0F, 70.0F);
			// values[11] indexes Town.maxMaterials and must stay below its length. The same lookup
			// appears again in mode 42.
			this.state.drawMaterialRatio(g, (long) this.player.values[1], (long) Town.maxMaterials[this.player.values[11]]);
			}
			else
			{
				setFontSize(g, 10);
				g.a("素材", 23.0F, 71.0F);
				restoreFont(g);

				int mat1 = this.player.values[1];
				int mat2 = Town.maxMaterials[this.player.values[11]];

				String s = ""+mat2;
				// The division runs before the multiplication, so 18 becomes 24 but 17 becomes 16.
				// With mat2l at 24, mat1 is drawn at 88 and the separator one pixel to its left,
				// at 87.
				int mat2l = g.h().a(s)/6*8;

				this.state.drawNumber(g, 12, (long) mat2, 120, 71);
				this.state.sprites.frames[76].drawTransformed(g, 122-mat2l-10-1, 71.0F, this.state.sprites.images, 3);
				this.state.drawNumber(g, 12, (long) mat1, 122-mat2l-10, 71);

			}

			g.a(DialogForm.colorBrown);
			if(kairo.android.i.h.a())
			{
			g.a("知識", 148.0F, 70.0F);
			this.state.drawNumberAligned(g, 16, this.player.values[0], 208, 69, 0, 4);
			}
			else
			{
				setFontSize(g, 10);
				g.a("知識", 126.0F, 71.0F);
				restoreFont(g);
				this.state.drawNumberAligned(g, 16, this.player.values[0], 210, 69, 0, 4);
			}

			Town.drawPot(g, 21, 88, this.player.values[11], this.frame, 0);
			g.a(this.state.sprites.images[38], 23.0F, 158.0F);

			this.state.drawNumberAligned(g, 12, this.player.values[11], 50, 158, 0, 4);

			this.state.drawSubPanel(g);			

			// 属性ごとの値
			for (int key = 0; key < 4; key++) {
				int y = key * 18 + 97;
				if(kairo.android.i.h.a())
				{
				this.drawIcon(g, 127, y - 2, 14, key);
				g.a(colorBlue);
				g.a(Town.attributeNames[key], 146.0F, y);
				this.state.drawNumberAligned(g, 12, this.player.values[key + 3], 205, y + 1, 0, 4);
				}
				else
				{
					this.drawIcon(g, 124, y - 2, 14, key);
					g.a(colorBlue);
					setFontSize(g, 10);
					g.a(Town.attributeNames[key], 143.0F, y+1);
					restoreFont(g);
					this.state.drawNumberAligned(g, 12, this.player.values[key + 3], 207, y + 1, 0, 4);
				}
			}

			boolean decided = false;
			// Only cursor2 values 0 and 1 are meaningful here. A value of 1 highlights the recipe
			// button, and any value other than 0 also selects the recipe caption below.
			if (this.cursor2 == 1) decided = true;
			this.drawButton(g, "ｱｲﾃﾑを投下", 74, 174, !decided, !decided, 0);
			this.drawButton(g, "ﾚｼﾋﾟを見る", 166, 174, decided, decided, 1);

			String c = "";

			if (this.cursor2 == 0) {
				c = "ｱｲﾃﾑを投下して魔法ﾎﾟｲﾝﾄｹﾞｯﾄ";
			} else {
				c = "魔法ﾎﾟｲﾝﾄを使用してｱｲﾃﾑを生成";
			}

			this.drawCaption(g, c, 197, false, false);

		} else if (this.mode == 42) // マジックポットに投下するアイテム選択
		{
			this.state.drawTitleWindow(g, 220, 168, "マジックポット");

			this.state.drawPanel(g, 17, 74, 219, 184);

			if(kairo.android.i.h.a())
			{
				g.a(DialogForm.colorBrown);
				g.a("名前", 26.0F, 69.0F);

				g.a(DialogForm.colorBrown);
				g.a("素材", 85.0F, 69.0F);
				this.state.drawNumber(g, 12, (long) this.player.values[1], 126, 70);

				this.state.sprites.frames[76].drawTransformed(g, 129.0F, 70.0F,
					this.state.sprites.images, 3);

				//所持
				this.state.drawNumber(g, 12,
					(long) Town.maxMaterials[this.player.values[11]], 156, 70);

				g.a("残り", 185.0F, 69.0F);
			}
			else
			{
				setFontSize(g, 10);
				g.a(DialogForm.colorBrown);
				g.a("名前", 26.0F, 70.0F);
				restoreFont(g);

				setFontSize(g, 10);
				g.a(DialogForm.colorBrown);
				g.a(kairo.android.i.h.b("素材") + " Left", 77.0F, 70.0F);
				restoreFont(g);

				int mat1 = this.player.values[1];
				int mat2 = Town.maxMaterials[this.player.values[11]];

				this.state.drawNumber(g, 12, (long) mat1, 180, 70);

				this.state.sprites.frames[76].drawTransformed(g, 181.0F, 70.0F,
						this.state.sprites.images, 3);

				this.state.drawNumber(g, 12, (long) mat2, 207, 70);
			}

			for (int i = this.scrollOffset; i < this.items.size(); i++) {
				int y = (i - this.scrollOffset);

				if (y >= 5) break;

				Item item = (Item) this.items.elementAt(i);

				int y2 = y * 19 + 97;

				if (i == this.cursor2) {
					g.a(DialogForm.colorOrange);
					g.f(23.0F, y2 - 2, 191.0F, 16.0F);
				}

				// ----------------------------------------------

				// 選択箱(タッチの範囲)
				SpriteDrawer.addRegionWithEffect(g, 11, 23, y2 - 2, 191, 16, 0x20000 | i,
						kairo.android.h.h.a(16).a(29, 29, 0, 0));

				//------
				if (i == this.cursor2)  this.state.sprites.frames[21].draw(g, 21.0F, y2 + 8, this.state.sprites.images);

				// 名前アイコン
				this.drawIcon(g, 30, y2 - 3, 1, item.iconId);

				// 名前
				g.a(DialogForm.colorBrown);
				g.a(item.name, 50.0F, y2);

				// 所持数
				int count = item.count;
				this.state.drawCount(g, 210, y2 + 1, count);
			}

			//--------------------
			// スクロールバー
			this.state.drawScrollBar(g, 221, 85, 110, this.items.size() - 1, 5);

			g.a(DialogForm.colorBrown);

			// Same rule as the owned-item list: an empty items vector or an out-of-range cursor2
			// throws here, even though the loop above then draws nothing.
			Item item = (Item) this.items.elementAt(this.cursor2);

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
				this.state.drawLevelMark(g, x + 16 + 2, num);

			}

			// buttonMode 0 registers two touch areas, at y 48 and y 223. Any other value draws the
			// two sprites instead.
			if (this.buttonMode == 0) 
			{
				kairo.android.h.h fc = kairo.android.h.h.a();
				kairo.android.h.h fc2 = kairo.android.h.h.a();

				SpriteDrawer.addRegionWithEffect(g, 2, 90, 48, 70, 30, 786632, fc);
				SpriteDrawer.addRegionWithEffect(g, 2, 90, 223, 70, 30, 786632, fc2);

			} else {
				kairo.android.h.h fc = kairo.android.h.h.a();
				kairo.android.h.h fc2 = kairo.android.h.h.a();

				SpriteDrawer.drawSprite(g, 23, 120, 85, this.state.sprites.frames[3],
						0, 17, fc.a(40, 40, 45, 0));
				SpriteDrawer.drawSprite(g, 23, 120, 200, this.state.sprites.frames[3],
						1, 19, fc2.a(40, 40, -15, 60));
			}

		} else if (this.mode == 43) // レシピ選択
		{
			// The recipe list always has two pages. mode2 0 shows names with counts or obtained
			// status, and mode2 1 shows material costs.
			this.state.drawTitleWindow(g, 220, 168, format("レシピ選択 <0>/2", this.mode2 + 1));

			this.state.drawPanel(g, 17, 74, 219, 184);

			//-----
			drawPageArrows(g, 220, 168);

			// -------------
			g.a(DialogForm.colorBrown);

			// 項目名
			setFontSize(g, 11);
			g.a("つくるもの", 26.0F, 69.0F);
			restoreFont(g);

			if (this.mode2 == 0) {
				setFontSize(g, 11);
				g.a("所持数", 168.0F, 69.0F);
				restoreFont(g);
			} else if (this.mode2 == 1) {
				// 属性アイコン
				for (int k = 0; k < 4; k++) {
					this.drawIcon(g, 115 + k * 28 - 8,
							67, 14, k);
				}
			}

			for (int i = this.scrollOffset; i < this.items.size(); i++) {
				int y = i - this.scrollOffset;
				if (y >= 5) break;

				Recipe rc = (Recipe) this.items.elementAt(i);
				int dataclass = rc.category;
				int dataid = rc.dataId;

				int x = 30;

				int y2 = y * 19 + 97;

				if (i == this.cursor2) {
					g.a(DialogForm.colorOrange);
					if(kairo.android.i.h.a())
					g.f(19.0F, y2 - 2, 191.0F, 16.0F);
					else
					g.f(21.0F, y2 - 2, 194.0F, 16.0F);
				}

				SpriteDrawer.addRegion(g, 11, -1, y2 - 2, 231, 16, 0x20000 | i);

				if (i == this.cursor2) this.state.sprites.frames[21].draw(g, 17.0F, y2 + 8, this.state.sprites.images);

				// --
				int dc = 0;
				int di = 0;
				String name = "";
				int doneflag = 0;

				// dataclass selects both the lookup array and the icon set. A value outside 0 to 4
				// leaves the name empty and the icon at 0. For items, doneflag holds the owned
				// count; for the other kinds it is 1 once obtained.
				if (dataclass == 0) {
					Item item = this.state.allItems[dataid];
					dc = 1;
					di = item.iconId;
					name = item.name;
					doneflag = item.count;
				} else if (dataclass == 1) {

					Character c = this.state.allCharacters[dataid];
					dc = 10;
					di = c.iconId;
					name = c.name;

					if (c.status == 1) doneflag = 1;

				} else if (dataclass == 2) {
					Accessory2 auto = this.state.allAccessories2[dataid];
					dc = 11;
					di = auto.iconId;
					name = auto.name;

					if (auto.status == 1) doneflag = 1;

				} else if (dataclass == 3) {
					Accessory eq = this.state.allAccessories[dataid];
					dc = 12;
					di = eq.iconId;
					name = eq.name;

					if (eq.status == 1) doneflag = 1;

				} else if (dataclass == 4) {
					Facility sc = this.state.allFacilities[dataid];
					dc = 9;
					di = sc.iconId;
					name = sc.name;

					// Facilities count as obtained at status 2, not at 1 like the other kinds.
					if (sc.status == 2) doneflag = 1;

				}

				if (rc.status == 1) {
					// 名前アイコン
					this.drawIcon(g, x - 4, y2 - 2, dc, di);

					// 基本モードなら名前＆所持数
					if (this.mode2 == 0) {
						// 作れず未取得なら赤く
						if (this.player.canCreate(rc)
								|| doneflag == 1)
							g.a(DialogForm.colorBrown);
						else
							g.a(DialogForm.colorRed);

						g.a(name, x + 16, y2);

						if (dataclass == 0) {
							this.state.drawCountCompact(g, 206, y2 + 1, doneflag);

						} else if(kairo.android.i.h.a()) {
							if (doneflag == 0) {
								g.a(DialogForm.colorGray);
								g.a("未取得", 186.0F, y2, 2);
							} else {
								g.a(DialogForm.colorBrown);
								g.a("取得済み", 186.0F, y2, 2);
							}
						} else {
							if (doneflag == 0) {
								g.a(DialogForm.colorGray);
								setFontSize(g, 10);
								g.a("未取得", 182.0F, y2, 2);
								restoreFont(g);
							} else {
								g.a(DialogForm.colorBrown);
								setFontSize(g, 10);
								g.a("取得済み", 183.0F, y2, 2);
								restoreFont(g);
							}
						}
					}
					// mode 1は素材表示
					else if (this.mode2 == 1) {
						for (int k = 0; k < rc.materials.length; k++) {
							int x2 = k * 28 + 123;

							// 足りている素材と足りない素材でフォントを変える
							if(this.player.values[3+k] >= rc.materials[k])
							this.state.drawNumberAligned(g, 15, rc.materials[k], x2, y2 + 1, 0, 4);
							else
							this.state.drawNumberAligned(g, 19, rc.materials[k], x2, y2 + 1, 0, 4);
						}
					}
				} else {
					// 名前
					g.a(DialogForm.colorGray);
					g.a("？？？？？", 30 - 4, y2, 1);
				}
			}
			//--------------------
			// スクロールバー
			this.state.drawScrollBar(g, 221, 85, 110, this.items.size() - 1, 5);

			//-----------------
			// アイテム素材表示
			for (int k = 0; k < 4; k++) {
				int x2 = k * 50 + 27;

				this.drawIcon(g, x2 - 8,
						197, 14, k);
				this.state.drawNumberAligned(g, 15, this.player.values[3+k], x2+34, 197+4, 0, 4);
			}

		} else if (this.mode == 44) 
		{
			// アイテム説明
			this.player.drawItemInfo(g, selectedItem, frame, tick);

			SpriteDrawer.applyEffect(kairo.android.h.h.a(2));
		}else if (this.mode == 45) 
		{
			this.state.drawTitleWindow(g, 220, 168, "研究報告");
			this.state.drawPanel(g, 17, 74, 219, 184);

			// ---- //
			
		if(kairo.android.i.h.a())
		{
			g.a(DialogForm.colorBrown);
			g.a("素材", 94.0F, 70.0F, 2);

			// 消費
			g.a(DialogForm.colorBrown);
			g.a("消費", 146.0F, 70.0F, 2);

			this.state.drawNumberAligned(g, 19,
					this.player.values[2], 120, 71, 0, 2);
		} else {
		int jd = this.player.values[2];

		// Here the multiplication runs first, unlike the material width in mode 41, so 17 becomes
		// 22 rather than 16.
		int l = font.a("" + jd)*8/6;

		setFontSize(g, 11);

		// 素材ラベル
		int allw = font.a("素材")+5+ font.a("消費")+5+l;
		g.a(DialogForm.colorBrown);
		g.a("素材", 120-allw/2, 69.0F, 1);
		// 消費
		g.a(DialogForm.colorBrown);
		g.a("消費", 120-allw/2+font.a("素材")+5, 69.0F, 1);
		
		this.state.drawNumberAligned(g, 19,
				jd, allw/2+120, 70, 0, 4);
		restoreFont(g);
		}

			////

			Town.drawPot(g, 21, 88, this.player.values[11], this.frame, 0);

			g.a(this.state.sprites.images[38], 23.0F, 158.0F);

			this.state.drawNumberAligned(g, 12, this.player.values[11], 50, 158, 0, 4);

			// ---- //

			this.state.drawPanel(g, 117, 77, 215, 159);

			Town.drawBrewing(g, this.frame);

			g.a(DialogForm.colorBrown);
			g.a("ぐつぐつ煮込んでます", 120.0F, 199.0F, 2);

			SpriteDrawer.applyEffect(kairo.android.h.h.a(2));
		}else {

			// Every mode not handled above, including 11 from parseTable, is drawn by
			// drawOtherForm.
			drawOtherForm(g);
		}
	}

}
