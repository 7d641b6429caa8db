package game;

import core.GameState;

import java.io.IOException;

import kairo.android.input.TouchEvent;
import kairo.android.scene.Scene;
import kairo.android.ui.Graphics;

/**
 * 画面の基底クラス。フォームスタックに積まれ、上にあるものだけが更新される。
 */
public abstract class BaseForm extends Scene {
	/** Font size that restoreFont goes back to. */
	public static final int defaultFontSize = 12;

	public GameState gameState;
	/** Soft-key commands of this form, left and right; 0 is none. */
	public int leftCommand;
	public int rightCommand;
	/** The device the game runs on: its screen rotation. */
	public final Screen device = new Screen();

	protected BaseForm(int id) {
		super(id);
		gameState = GameState.current();
	}

	/** Opens f above the forms on the stack; forms opened in one frame show in that order. */
	public boolean openForm(DialogForm f) {
		Forms.open(f);
		return true;
	}

	/** Closes this form. */
	public boolean close() {
		Forms.remove(this);
		return true;
	}

	/** Sets the soft-key pair: the commands GameState.isPressed answers for. */
	public void setSoftKeys(int left, int right) {
		leftCommand = left;
		rightCommand = right;
	}

	public static void applyFontSize(Graphics g, int size) {
		g.setFontSize(size);
	}

	public static void restoreFont(Graphics g) {
		g.setFontSize(defaultFontSize);
	}

	/** The value of setting key (its high 16 bits index GameState.settings). */
	public int getSetting(int key, int i) {
		return gameState.settings[key >>> 16 & 15];
	}

	/** Stores value under setting key; GameState.saveSettings keeps it. */
	public void setValue(int key, int value) {
		gameState.settings[key >>> 16 & 15] = value;
	}

	/**
	 * A tap on touch area id with the key mask of that area; the mask is pressed. Ids from 0x10000 on
	 * carry a value in their low 16 bits: 0x10000 | n presses the key of bit n (16 left, 18 right);
	 * others set their key to the value (setValue), and a tap on the row (0x20000) already chosen
	 * confirms it.
	 */
	public int handleInput(int id, int mask) {
		if (mask != 0) {
			Keys.press(mask);
		} else if (id >>> 16 == 1) {
			Keys.press(1 << (id & 0xffff));
		} else if (id >= 0x10000) {
			int key = id & 0xffff0000;
			int value = (short) id;
			if (key == 0x20000 && getSetting(key, 0) == value)
				Keys.press(0x100000);
			else
				setValue(key, value);
		}
		return mask;
	}

	/** Runs once as the form opens, before it is drawn or updated; false closes it again. */
	protected boolean prepare() {
		return true;
	}

	public boolean onEnter() throws IOException {
		if (!prepare())
			close();
		return true;
	}

	/** Touch events on the areas this form registered; false when handled. */
	public boolean onTouchEvent(TouchEvent event) {
		return true;
	}

	public void onPointerMoveAt(int pointerId, int pointerIndex) {
	}

	public boolean onUpdate() throws IOException {
		return update();
	}

	/** Closes the form when confirm is pressed. */
	public boolean update() {
		if (Keys.isPressed(0x100000))
			close();
		return true;
	}

	public void render(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
	}

	/** Whether a press may skip this form's waits; the frame loop does not ask. */
	public boolean isSkippable() {
		return false;
	}

	/** Whether this form takes input; the frame loop does not ask. */
	public boolean isInteractive() {
		return false;
	}

	public boolean canLeave() {
		return true;
	}

	public boolean onLeave() {
		return true;
	}
}
