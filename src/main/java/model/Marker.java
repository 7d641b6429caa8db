package model;

import core.GameState;

import kairo.android.ui.Graphics;

/** The ghost of a facility being placed. */
public final class Marker {
	/** Outlines the footprint of the facility being placed, its anchor tile's centre at (x, y). */
	public static void draw(Graphics g, int x, int y, int slot, int facing) {
		Board b = GameState.current().boards[Board.selectedBuildingIndex];
		int[][] shape = Board.shapeOffsets[b.shapeIndex][facing];
		g.setColor(Graphics.rgb(255, 255, 255));
		for (int i = 0; i < shape.length; i++) {
			outline(g, x + (shape[i][0] - shape[i][1]) * 30, y + (shape[i][0] + shape[i][1]) * 15);
		}
	}

	/** Outlines one tile's diamond centred at (x, y) in the current colour. */
	public static void outline(Graphics g, int x, int y) {
		g.drawLine(x - 30, y, x, y - 15);
		g.drawLine(x, y - 15, x + 30, y);
		g.drawLine(x + 30, y, x, y + 15);
		g.drawLine(x, y + 15, x - 30, y);
	}
}
