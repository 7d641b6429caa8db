package model;

import kairo.android.ui.Graphics;

/** The ghost of a facility being placed. */
public final class Marker {
	public static void draw(Graphics g, int x, int y, int slot, int facing) { throw new UnsupportedOperationException("TODO"); }
}
