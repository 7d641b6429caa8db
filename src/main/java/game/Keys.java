package game;

import kairo.android.ui.Graphics;

/**
 * Key state: 0x10000 left, 0x20000 up, 0x40000 right, 0x80000 down, 0x100000 confirm (a tap).
 */
public final class Keys {
	/** Keys pressed this frame, keys held down, and the frames the held keys have been held. */
	private static int pressed;
	private static int held;
	private static int heldFrames;
	/** The top form's soft-key pair when a soft key was pressed: the commands the press acts on. */
	public static int leftCommand;
	public static int rightCommand;

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	/** True on the frame mask is pressed, then every 4 frames while it is held. */
	public static boolean isRepeated(int mask) {
		return isPressed(mask) || isHeld(mask) && heldFrames > 0 && heldFrames % 4 == 0;
	}

	public static boolean isHeld(int mask) {
		return (held & mask) != 0;
	}

	/** Presses mask for this frame. */
	public static void press(int mask) {
		pressed |= mask;
		if ((mask & 3 << 21) != 0 && Forms.current() != null) {
			leftCommand = Forms.current().leftCommand;
			rightCommand = Forms.current().rightCommand;
		}
	}

	/** Sets the held state of mask (from the keyboard). */
	public static void setHeld(int mask, boolean down) {
		if (down)
			held |= mask;
		else
			held &= ~mask;
		heldFrames = 0;
	}

	/** Ends a frame: presses are forgotten, held keys repeat. */
	public static void next() {
		pressed = 0;
		heldFrames = held != 0 ? heldFrames + 1 : 0;
	}

	public static void clear() {
		pressed = 0;
		held = 0;
		heldFrames = 0;
	}

	/** Uses the input up (clear); true, so that a form's update can return it. */
	public static boolean consume() {
		clear();
		return true;
	}

	/** Begins drawing into g; endDraw restores its clip and blend. */
	public static Graphics beginDraw(Graphics g) {
		g.save();
		return g;
	}

	public static void endDraw(Graphics g) {
		g.restore();
	}
}
