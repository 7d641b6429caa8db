package game;

import core.GameState;

import java.nio.file.Path;
import java.util.Arrays;

import kairo.android.ui.IApplication;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The start's frame loop, driven as a player would: the host's keys and taps, then frames. */
abstract class Frames {
	static final int CONFIRM = 0x100000;
	static final int UP = 0x20000;
	static final int RIGHT = 0x40000;
	static final int DOWN = 0x80000;
	static final int LEFT_SOFT = 1 << 21;
	static final int RIGHT_SOFT = 1 << 22;

	GameState gs;
	IApplication app = IApplication.getApplication();

	@BeforeEach
	void files(@TempDir Path dir) {
		GameState.saveName = dir.resolve("save.dat").toString();
		GameState.saveFile = dir.resolve("records.txt").toString();
	}

	/** Starts as the program does: a fresh state, then the title. */
	void start() throws Exception {
		Forms.exit();
		Forms.exited = false;
		while (app.poll() != null) {
		}
		Keys.clear();
		GameState.setCurrent(new GameState());
		gs = GameState.current();
		Main.start();
		step(1);
	}

	/** Then a new game on the map; every one-time event counts as seen, so no message covers it. */
	GameForm startMap() throws Exception {
		start();
		gs.newGame();
		GameForm form = new GameForm();
		Forms.changeScene(form);
		Arrays.fill(gs.flags, true);
		step(1);
		return form;
	}

	void step(int frames) throws Exception {
		for (int i = 0; i < frames; i++)
			Main.step();
	}

	void key(int mask) throws Exception {
		app.key(mask, true);
		step(1);
		app.key(mask, false);
		step(1);
	}

	void tap(int x, int y) throws Exception {
		app.mousePress(x, y);
		app.mouseRelease(x, y);
		step(1);
	}
}
