package game;

import kairo.android.ui.Graphics;

/**
 * Key state: 0x10000 left, 0x20000 up, 0x40000 right, 0x80000 down, 0x100000 confirm (a tap).
 */
public final class Keys {
	public static boolean isPressed(int mask) { throw new UnsupportedOperationException("TODO"); }
	public static boolean isRepeated(int mask) { throw new UnsupportedOperationException("TODO"); }
	public static boolean isHeld(int mask) { throw new UnsupportedOperationException("TODO"); }
	/** Presses mask for this frame. */
	public static void press(int mask) { throw new UnsupportedOperationException("TODO"); }
	/** Sets the held state of mask (from the keyboard). */
	public static void setHeld(int mask, boolean down) { throw new UnsupportedOperationException("TODO"); }
	/** Ends a frame: presses are forgotten, held keys repeat. */
	public static void next() { throw new UnsupportedOperationException("TODO"); }
	public static void clear() { throw new UnsupportedOperationException("TODO"); }
	/** Begins drawing into g; endDraw restores its clip and blend. */
	public static Graphics beginDraw(Graphics g) { throw new UnsupportedOperationException("TODO"); }
	public static void endDraw(Graphics g) { throw new UnsupportedOperationException("TODO"); }
}
