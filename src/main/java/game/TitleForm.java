package game;

import java.io.IOException;

import core.GameState;

import kairo.android.ui.Graphics;

/**
 * The title screen (GameState.menuView): a plain picture under the title menu (DialogForm mode 20).
 * The menu closes with its choice: 0 continues the saved game, 1 opens the new game's setup (mode 91,
 * which goes on to the map), 2 deletes the save. The menu then opens again.
 */
public final class TitleForm extends BaseForm {
	private DialogForm menu;

	public TitleForm() {
		super(1);
	}

	public boolean onEnter() throws IOException {
		menu = null;
		return update();
	}

	/** Runs while this form is on top: the menu has closed, or the title has just opened. */
	public boolean update() {
		int choice = menu != null ? menu.choice : -1;
		if (choice == 0) {
			try {
				gameState.loadGame();
				Forms.changeScene(new GameForm());
				return true;
			} catch (Exception e) {
				openForm(DialogForm.createMessage("セーブデータを読み込めませんでした", null));
			}
		} else if (choice == 1) {
			gameState.newGame();
			openForm(new DialogForm(91));
		} else if (choice == 2) {
			GameState.deleteGame();
		}
		menu = new DialogForm(20, 78, 120);
		return openForm(menu);
	}

	public void paint(Graphics g) {
		g.setColor(Graphics.rgb(128, 200, 255));
		g.fillRect(0, 0, Screen.width(), Screen.height());
		g.setColor(Graphics.rgb(100, 160, 72));
		g.fillRect(0, Screen.height() * 2 / 3, Screen.width(), Screen.height() / 3);
	}
}
