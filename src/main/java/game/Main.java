package game;

import core.GameState;

import gfx.SpriteDrawer;

import java.io.IOException;

import kairo.android.input.TouchEvent;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;

import world.Town;

/** The start: the settings and records kept, the title, and the frame loop at about 30 frames a second. */
public final class Main {
	/** The area the current touch started on, or null. */
	private static SpriteDrawer.Area touchArea;

	public static void main(String[] args) throws Exception {
		IApplication app = IApplication.getApplication();
		try {
			start();
			while (!Forms.exited && !app.isClosed()) {
				long t = System.currentTimeMillis();
				step();
				Thread.sleep(Math.max(1, 33 - (System.currentTimeMillis() - t)));
			}
		} finally {
			app.close();
		}
	}

	/** The settings and records kept, the sprites, an empty town, and the title on the form stack. */
	public static void start() throws IOException {
		GameState gs = GameState.current();
		gs.load();
		Resources.load();
		// The title's menu draws over a town as the game's do: an empty one until a game starts.
		Town.create();
		gs.menuView = new TitleForm();
		Forms.push(gs.menuView);
		// The title's menu, which it opens as it enters, shows before the first frame.
		Forms.flush();
	}

	/** One frame: input, the top form's update, the queued forms, drawing, and the keys. */
	public static void step() throws IOException {
		IApplication app = IApplication.getApplication();
		Object in;
		while ((in = app.poll()) != null) {
			if (in instanceof TouchEvent) {
				touch((TouchEvent) in);
			} else {
				int[] k = (int[]) in;
				if (k[1] != 0)
					Keys.press(k[0]);
				Keys.setHeld(k[0], k[1] != 0);
			}
		}
		if (Forms.current() != null)
			Forms.current().onUpdate();
		Forms.flush();
		SpriteDrawer.reset();
		Graphics g = app.getFrame(Screen.width(), Screen.height()).getGraphics();
		g.setColor(0xff000000);
		g.fillRect(0, 0, Screen.width(), Screen.height());
		for (int i = 0; i < Forms.size(); i++) {
			SpriteDrawer.owner = Forms.getForm(i);
			Forms.getForm(i).render(g);
		}
		g.dispose();
		int shake = SpriteDrawer.shakeFrames > 0 ? SpriteDrawer.shakeFrames-- % 2 * 4 - 2 : 0;
		app.present(shake, 0);
		Keys.next();
	}

	/** A touch on the map goes to the top form; a tap elsewhere presses its area's key. */
	private static void touch(TouchEvent e) {
		Screen.pointerX = e.x;
		Screen.pointerY = e.y;
		SpriteDrawer.Area a = SpriteDrawer.hit(e.x, e.y);
		if (e.action == 0) {
			touchArea = a;
			Screen.touchKind = a != null ? a.kind : -1;
		} else if (e.action != 12) {
			a = touchArea;
		}
		if (e.action == 1)
			Screen.touchKind = -1;
		BaseForm top = Forms.current();
		if (top == null)
			return;
		if (a != null && a.kind == 17) {
			e.source.id = 17;
			top.onTouchEvent(e);
		} else if (e.action == 5) {
			if (a == null) {
				Keys.press(0x100000);
			} else {
				int id = a.id;
				// A gauge (a style with a width) takes the value under the tap: steps + 1 across it.
				if (a.style != null && a.style.width > 0)
					id |= GameState.clamp((e.x - a.style.x) * (a.style.steps + 1) / a.style.width, 0, a.style.steps);
				top.handleInput(id, id < 32 ? 1 << id : 0);
				// The area's link: the row it belongs to, or a key it presses too.
				if (a.style != null && a.style.link != 0)
					top.handleInput(a.style.link, 0);
			}
		}
	}
}
