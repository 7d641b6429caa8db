package model;

import kairo.android.ui.Graphics;

/** Draws the picture of a facility (Board.slot); the art is a blank placeholder. */
public final class GaugeRenderer {
	/** The picture at animation frame; the placeholder art has one frame. */
	public static void draw(Graphics g, int x, int y, int id, int frame) {
		draw(g, x, y, id);
	}

	/** A plain house centred at (x, y), coloured by picture id. */
	public static void draw(Graphics g, int x, int y, int id) {
		int[] colors = { Graphics.rgb(200, 150, 80), Graphics.rgb(120, 170, 220),
			Graphics.rgb(230, 120, 100), Graphics.rgb(150, 100, 200), Graphics.rgb(110, 180, 90) };
		g.setColor(colors[Math.abs(id) % colors.length]);
		g.fillRect(x - 20, y - 10, 40, 24);
		g.setColor(Graphics.rgb(33, 36, 51));
		g.drawRect(x - 20, y - 10, 40, 24);
		for (int i = 0; i < 10; i++) {
			g.drawLine(x - 24 + i * 2, y - 10 - i * 2, x + 24 - i * 2, y - 10 - i * 2);
		}
	}
}
