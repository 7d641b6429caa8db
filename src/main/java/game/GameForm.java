/*
 * Runs the main town map screen as a state machine over `state` 0 to 7: normal play, building
 * mode, dispatch, a short wait, a quest list, and camera pans to a quest, a party or a monster.
 * onUpdate runs updateState once, or twice in state 0 when stats.ints[13] is 1. Each updateState
 * step handles the state's input, then shared updates, then in state 0 advances the calendar in
 * gs.stats and runs its yearly, monthly and weekly rules. onTouchEvent turns touches into camera
 * drags, pinch zoom, picks and presses of key 1048576 that the next updateState consumes, while
 * render draws a cached header, a scroll-aware terrain buffer and a composite buffer scaled by
 * zoomScale, then the mode overlays. Static view sizes, ViewState's camera and the shared
 * GameState tie these together, and onEnter must run first to set up the town, menu and header.
 */
package game;

import core.GameState;

import gfx.SpriteDrawer;

import model.Adventurer;
import model.Board;
import model.Building;
import model.Event;
import model.Guild;
import model.Ledger;
import model.Marker;
import model.Resident;

import world.Hero;
import world.MapData;
import world.Monster;
import world.Notifier;
import world.Party;
import world.Region;
import world.Rng;
import world.ScheduledEvent;
import world.SoundPlayer;
import world.Tile;
import world.Town;
import world.ViewState;

import java.io.IOException;
import java.util.Vector;

import kairo.android.anim.Tween;
import kairo.android.input.Style;
import kairo.android.input.TouchEvent;
import kairo.android.math.vec.Vector3;
import kairo.android.res.Archive;
import kairo.android.scene.Scene;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.Image;
import kairo.android.ui.Launcher;
import kairo.android.ui.SpriteSet;
import kairo.android.ui.Viewport;
import kairo.android.util.Bits;
import kairo.android.util.ObjectList;
import kairo.android.util.Text;

/**
 * ゲーム本体画面。マップ描画・建築モード・ターン進行などを担う。
 */
public final class GameForm extends BaseForm {
	/**
	 * startMillis and elapsedMillis are shared by all instances: markStartTime stamps the first,
	 * and markElapsed stores the time since that stamp in the second, so markElapsed only means
	 * something after markStartTime has run.
	 */
	public static long startMillis;
	public static long elapsedMillis;

	/**
	 * This table is indexed by state and holds, for each of the 8 states, the pair of indexes into
	 * GameState.softKeyIds of its left and right soft keys.
	 */
	public static final int[][] stateSoftKeys = new int[][] {
		new int[] { 3, 4 }, new int[] { 0, 2 }, new int[] { 0, 2 },
		new int[] { 0, 0 }, new int[] { 6, 2 }, new int[] { 0, 0 },
		new int[] { 0, 0 }, new int[] { 0, 0 } };

	/**
	 * overlayHeight is added to viewHeight when render tints the map under a dimmed dialog, so the
	 * tint also covers 22 px below the map area.
	 */
	public static int overlayHeight = 22;
	/**
	 * viewX and viewY are the map area's top-left corner on screen, and viewY is also the height
	 * of the header image that rebuildMenuBar builds. render overwrites viewWidth and viewHeight
	 * each frame with the screen size minus this origin, switches them to the zoomed source size
	 * while the map is drawn, and restores them in a finally block, so code reading them during
	 * map drawing sees the zoomed size.
	 */
	public static int viewX = 0;
	public static int viewY = 23;
	public static int viewWidth = 240;
	public static int viewHeight = 240 - GameForm.viewY;

	/** 0 のときスクロール時も全体を再描画する。 */
	public static int animationMode = 1;
	/** ダイアログ表示中にマップへ重ねる色 [A,R,G,B] */
	public static int[] overlayColor = new int[] { 0xa8, 255, 0xd6, 127 };

	public static int speedFactor = 1;
	public static int zoomLevel = 1;
	public static int tickCounter = 0;
	public static int selectedSlot = 0;
	public static int pendingCount = 0;
	public static int turnFlag = 1;
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int hoverIndex = 0;
	public static int cursorX = 0;
	public static int cursorY = 0;
	public static int lastActionCode = 0;

	/**
	 * tileBuffer, touchBuffer and touchResult are static scratch arrays reused to avoid allocating
	 * on each call; every instance shares them, so their contents hold only until the next call
	 * that fills them.
	 */
	private static int[] tileBuffer = new int[2];
	/** ドラッグ開始時のタッチ座標。 */
	private static int[] dragStartTouch = new int[2];
	private static int[] touchBuffer = new int[2];
	private static int[] touchResult = new int[2];
	/** ドラッグ開始時のカメラ座標。 */
	private static int[] dragStartCamera = new int[2];

	/**
	 * headerSlices is the {x, y, width, height} source rectangle in sprite image 0x4e that
	 * drawBarSegment uses for type 0.
	 */
	public static final int[] headerSlices = { 0, 0, 21, 22 };
	/**
	 * Each row of topBarSlices and bottomBarSlices is a {x, y, width, height} source rectangle in
	 * image 0x4e for the left cap, the stretchable middle and the right cap. The pieces sit side
	 * by side in the image (21 + 15 = 36, 36 + 62 = 98 for the top bar), so one region of the
	 * summed width starting at the left cap copies the whole bar unstretched.
	 */
	public static final int[][] topBarSlices = { { 21, 0, 15, 22 }, { 36, 0, 62, 22 },
		{ 98, 0, 13, 22 } };
	public static final int[][] bottomBarSlices = { { 111, 0, 6, 22 }, { 117, 0, 117, 22 },
		{ 234, 0, 6, 22 } };

	/**
	 * topBarWidth is 15 + 62 + 13 = 90 and bottomBarWidth is 6 + 117 + 6 = 129; drawBarSegment
	 * draws a bar at this natural width whenever the requested width does not exceed it.
	 */
	public static final int topBarWidth = topBarSlices[0][2] + topBarSlices[1][2]
		+ topBarSlices[2][2];
	public static final int bottomBarWidth = bottomBarSlices[0][2] + bottomBarSlices[1][2]
		+ bottomBarSlices[2][2];
	/**
	 * menuSlices holds {source x, width} pairs in sprite image 0x1a, drawn 24 px tall, for header
	 * slot pieces. menuSliceIndex picks the entry used by each of the seven header slots, and
	 * getMenuSlotX reads the widths of entries 0 to 3, 5 and 6 to place those slots.
	 */
	public static final int[][] menuSlices = { { 0, 2 }, { 2, 20 }, { 22, 89 },
		{ 111, 7 }, { 22, 89 }, { 118, 119 }, { 237, 3 } };
	/**
	 * menuSliceTail is the 89 px piece starting at source x 22 that rebuildMenuBar repeats to fill
	 * kind 2 and kind 4 slots wider than menuTailWidth.
	 */
	public static final int[][] menuSliceTail = { { menuSlices[2][0], menuSlices[2][1] } };
	/**
	 * barSlices split the kind-5 slot piece into a 13 px left cap, a 97 px tiled middle and a 9 px
	 * right cap. barWidth is 13 + 97 + 9 = 119, the same as menuSlices[5]'s width, so a slot of
	 * exactly that width is drawn in one piece.
	 */
	public static final int[][] barSlices = { { 118, 13 }, { 131, 97 }, { 228, 9 } };
	public static final int barWidth = barSlices[0][1] + barSlices[1][1]
		+ barSlices[2][1];
	public static final int menuTailWidth = menuSliceTail[0][1];
	public static final int[] menuSliceIndex = { 2, 1, 2, 3, 4, 5, 2 };
	/**
	 * These are the percentages of width beyond 240 px given to slots 0, 4 and 6 (the last), and
	 * they add up to 100.
	 */
	public static final int[] extraWidthShares = { 1, 98, 1 };

	/**
	 * touchDownX, touchDownY and touchPending form a 4 px jitter guard: onTouchEvent ignores moves
	 * closer than 4 px to the press point on both axes until one move passes it, and after that
	 * touchPending stays false for the rest of the touch.
	 */
	public int touchDownY;
	public boolean touchPending;
	/**
	 * holdFrames counts render frames while a tap on the build cursor is held in state 1; the
	 * arrow overlay is opaque for 20 frames and fades after that.
	 */
	public int holdFrames;
	/**
	 * pendingReposition is set when a hero spawn is due but town.findHero returns null, and it
	 * makes the next spawnHero call count as due.
	 */
	public boolean pendingReposition;
	/**
	 * state selects the mode that updateState, render and onTouchEvent handle (0 to 7, each with a
	 * stateSoftKeys row). Change it only through setState, which also resets frameCounter and the
	 * soft keys.
	 */
	public int state;
	/**
	 * renderPhase and updatePhase are read only by toString. render sets renderPhase to 2 and
	 * onUpdate sets it to 1 while working, each puts it back to -1 when it finishes normally, and
	 * both set updatePhase to 0.
	 */
	private int renderPhase;
	private int updatePhase;
	private Town town;
	/**
	 * pendingDialog is the last trial-end message, whose action 105 onUpdate reads.
	 * pendingResultDialog is the weekly payment dialog; onUpdate reads its choice and clears the
	 * field on the next update.
	 */
	private DialogForm pendingDialog;
	private DialogForm pendingResultDialog;
	private DialogForm menuForm;
	/**
	 * mapSurface keeps the terrain between frames so that only bands scrolled into view need
	 * repainting. miniSurface is the composite that receives terrain, units and cursors and is
	 * then scaled onto the screen. Both are sized for the smallest zoom, and render recreates them
	 * together.
	 */
	private Image mapSurface;
	private Graphics mapGraphics;
	private Image miniSurface;
	private Graphics miniGraphics;
	private int dragCooldown;
	/** 再描画が必要な場合に立てる。 */
	private boolean redrawNeeded;
	/**
	 * subMode is reset to 0 each time state 1 is entered.
	 */
	public int subMode;
	public boolean dragging;
	/**
	 * dragging and tapped are set when a touch starts. In state 1, pressing on the hover tile sets
	 * tapped and clears dragging, so finger moves re-aim the camera target instead of dragging the
	 * map; a pinch clears both.
	 */
	public boolean tapped;
	/**
	 * frameCounter counts updateState steps since the last setState and wraps at
	 * Integer.MAX_VALUE; tickCount counts onUpdate calls and drives the pulse in
	 * drawTileHighlight.
	 */
	public int frameCounter;
	public int tickCount;
	/**
	 * visibleEntries is the hero list that states 4 and 5 cycle through; selectUnit rebuilds it
	 * from gameState.heroes, and selectedIndex points into it.
	 */
	public Vector visibleEntries;
	/** 現在の選択インデックス。 */
	public int selectedIndex;
	public int focusIndex;
	/** 直近の onUpdate() にかかった処理時間。 */
	public long updateMillis;
	/** 直近の render() にかかった処理時間。 */
	public long renderMillis;
	public Vector eventQueue;
	public int scrollOffset;
	public int tickAccumulator;
	public int dayCounter;
	public long frameMillis;
	public int hintIndex;
	/**
	 * zoomScale is the map zoom in percent: 100 shows the view at natural size, and 200 shows half
	 * as many world pixels, each enlarged two times. zoomTarget accumulates pinch amounts, and
	 * onTouchEvent turns it into zoomScale.
	 */
	public int zoomScale;
	public int zoomTarget;
	public boolean panelOpen;
	public int touchDownX;
	public int[] dragOffset = new int[2];
	public int selectedTile = 0;
	public int updateCounter = 0;
	public final int timeStep;
	public Vector3 cameraVector;
	/**
	 * tileScreenPos, touchScreenPos and touchTile are reused output buffers for
	 * ViewState.tileToScreen and screenToTile; render also copies tileScreenPos into
	 * Board.touchScreen.
	 */
	public int[] tileScreenPos;
	public int[] touchScreenPos;
	public int[] touchTile;
	/**
	 * hostCandidates is cleared and refilled on each hero arrival so that one active adventurer
	 * can be drawn at random as the speaker.
	 */
	public Vector hostCandidates;
	/**
	 * lastGold and goldText cache the formatted gold, so GameState.formatNumber runs only when
	 * stats.longs[0] changes.
	 */
	private long lastGold;
	private String goldText;
	/**
	 * scrollBands is reused by render for the widths of the four bands a scroll exposes.
	 */
	private int[] scrollBands;
	/**
	 * prompt is reset to its build question each time state 1 is entered.
	 */
	public String prompt;
	/**
	 * zoomBounds is scratch space for updateZoom's lower and upper limits.
	 */
	private int[] zoomBounds;
	/**
	 * dragVector holds the release delta minus the newest recorded move. touchHistory holds up to
	 * five recent move deltas in zoomed units, newest first.
	 */
	public Vector3 dragVector;
	public Vector3 dragVectorPrev;
	public ObjectList touchHistory;
	/**
	 * cursorTiles is the end of the straight road preview, locked to the anchor's row or column;
	 * render passes it to gs.cursor.draw.
	 */
	private int[] cursorTiles;

	/**
	 * Stores itself in gameState.townView. The 9 passed to the base class is the id that isPlaying
	 * and render compare with Forms.current().getId().
	 */
	public GameForm() {
		super(9);
		gameState.townView = this;
		timeStep = 12;
		cameraVector = new Vector3();
		tileScreenPos = new int[2];
		touchScreenPos = new int[2];
		touchTile = new int[2];
		hostCandidates = new Vector();
		lastGold = 0L;
		goldText = "0";
		scrollBands = new int[4];
		prompt = "どこに建てますか";
		zoomBounds = new int[2];
		dragVector = new Vector3();
		dragVectorPrev = new Vector3();
		touchHistory = new ObjectList();
		cursorTiles = new int[2];
	}

	/**
	 * 指定されたタイルに対して、現在のアクションを実行できるか判定する。
	 * @param tx 判定対象となるタイルのX座標。
	 * @param ty 判定対象となるタイルのY座標。
	 * @param action 判定を行うアクションの種別ID。
	 * @return 実行可能であれば true、そうでなければ false。
	 */
	private boolean checkTileAction(int tx, int ty, int action) {
		// Packs the coordinates into the shared tileBuffer and calls canActOnTile with showMessage
		// true, so a refused tile also passes its reason to Board.showMessage.
		tileBuffer[0] = tx;
		tileBuffer[1] = ty;
		return canActOnTile(tileBuffer, action, true);
	}

	/** ズーム倍率を更新する。 */
	private void updateZoom(int value) {
		// The lower limit depends on the screen width (60 or 75) and the upper limit is 200: on a
		// 240 px screen, 230 becomes 200 and 50 becomes 60. Only a real change sets redrawNeeded,
		// which makes the next render repaint the whole terrain buffer.
		zoomBounds[0] = minZoom();
		zoomBounds[1] = 200;
		int clamped = GameState.clamp(value, zoomBounds[0],
			zoomBounds[1]);
		if (clamped != zoomScale) {
			zoomedViewWidth();
			zoomedViewHeight();
			zoomScale = clamped;
			redrawNeeded = true;
		}
	}

	/** カメラのターゲット座標を設定し、視界を更新する。 */
	private void setCameraTarget(int tx, int ty) {
		// Writes the static camera target shared through ViewState, then has the current ViewState
		// recompute its camera from it.
		ViewState.cameraTarget.x = tx;
		ViewState.cameraTarget.y = ty;
		gameState.viewState.updateCamera();
	}

	/**
	 * Returns the left edge of header slot 0 to 6; any higher slot gives the right end of slot 6.
	 * rebuildMenuBar uses two consecutive calls to get each slot's width, and render uses it to
	 * place the date, the gold and the week marker.
	 */
	private static int getMenuSlotX(int slot) {
		int extra = SpriteDrawer.getInstance().getWidth() - 240;
		int x = 0;

		if (slot == 0)
			return x;
		// Extra screen width beyond 240 px is shared out by the extraWidthShares percentages: 1%
		// after slot 0, 98% in slot 4 and 1% at the end. Example: a width of 340 gives extra =
		// 100, and slots 1 to 7 start at 3, 23, 112, 119, 217, 336 and 350. At exactly 240 px slot
		// 4 has zero width.
		x += menuSlices[0][1] + (extraWidthShares[0] * extra / 100);
		if (slot == 1)
			return x;
		x += menuSlices[1][1];
		if (slot == 2)
			return x;
		x += menuSlices[2][1];
		if (slot == 3)
			return x;
		x += menuSlices[3][1];
		if (slot == 4)
			return x;
		x += extraWidthShares[1] * extra / 100;
		if (slot == 5)
			return x;
		x += menuSlices[5][1];
		if (slot == 6)
			return x;
		x += menuSlices[6][1] + extra * extraWidthShares[2] / 100 + 10;
		return x;
	}

	/** 計測開始。 */
	public static void markStartTime() {
		startMillis = System.currentTimeMillis();
	}

	/** 計測終了。 */
	public static void markElapsed() {
		elapsedMillis = System.currentTimeMillis() - startMillis;
	}

	/**
	 * 各モードのゲーム状態をひとフレーム進める。
	 * @return 画面遷移などでこのフレームの更新を打ち切る場合は true。
	 */
	private boolean updateState() throws IOException {
		// Runs one simulation step: the current state's own logic, then the shared updates, then
		// in state 0 the calendar. It returns false on ordinary ends and on early exits after an
		// event, so onUpdate may still run its second step, and it returns true only when openForm
		// does.
		GameState gs = this.gameState;
		ViewState vs = gs.viewState;
		// setState resets frameCounter, so the counter measures steps spent in the current state:
		// state 0 forces a full map redraw on its first step, and state 3 ignores key 1048576 for
		// its first nine steps.
		frameCounter = (frameCounter + 1) % Integer.MAX_VALUE;
		gs.tick();
		if (state == 0) {
			if (frameCounter == 1)
				redrawNeeded = true;
			// While gold in stats.longs[0] is negative, event 161 is posted once. After that,
			// event 164 is posted once when the year index in stats.ints[1] is at least 3 and the
			// capacities of built buildings add up to 20 or more; the loop stops as soon as the
			// sum reaches 20.
			if (gs.stats.longs[0] < 0L) {
				if (!gs.hasFlag(161)) {
					gs.postEvent(161, null, null);
				} else if (!gs.hasFlag(164) && gs.stats.ints[1] >= 3) {
					int cap = 0;
					for (int bi = 0; bi < gs.buildings.length; bi++) {
						Building building = gs.buildings[bi];
						if (building.built == 0)
							continue;
						cap += building.capacity;
						if (cap >= 20) {
							gs.postEvent(164, null, null);
							break;
						}
					}
				}
			}
			// Triggers whose id is already flagged are skipped. Only the first remaining trigger
			// whose condition holds fires in a step, and the step ends right after it.
			for (int ti = 0; ti < gs.triggers.length; ti++) {
				if (gs.triggers[ti] == null)
					continue;
				if (gs.hasFlag(gs.triggers[ti].id))
					continue;
				if (gs.checkTrigger(gs.triggers[ti].condition)) {
					gs.postEvent(gs.triggers[ti].id, null, null);
					return false;
				}
			}
			// Each scheduled event counts down by one per step. The first to reach zero is
			// removed, its amount is placed in stats.ints[9], it is fired, and the step returns at
			// once. Entries after it therefore skip this step's countdown, and the removal cannot
			// shift an index that is still in use.
			for (int ei = 0; ei < gs.scheduledEvents.size(); ei++) {
				ScheduledEvent ev = (ScheduledEvent) gs.scheduledEvents.elementAt(ei);
				ev.remaining--;
				if (ev.remaining > 0)
					continue;
				gs.scheduledEvents.removeElementAt(ei);
				gs.stats.ints[9] = ev.amount;
				gs.triggerEvent(gs.findEvent(ev.kind), ev.arg1, ev.arg2, ev.x);
				return false;
			}
			town.updateUnits();
			// onTouchEvent also presses key 1048576 on a tap, so both lead here. The picks are
			// tried in a fixed order (selected party, hovered party, selected monster, hovered
			// hero), and only the first non-null one acts.
			if (Keys.isPressed(1048576)) {
				if (vs.selectedParty != null) {
					Adventurer.resetAll();
					// With a non-zero selectMode, the party's dialog opens directly. Otherwise
					// state 6 starts panning the camera to the party, and cursor mode 1 is set.
					if (vs.selectMode != 0) {
						DialogForm df = new DialogForm(60);
						df.party = vs.selectedParty;
						df.adventurer = vs.selectedParty.getAdventurer();
						df.canDismiss = 1;
						return openForm(df);
					}
					setState(6);
					vs.setCursorMode(1);
				} else if (vs.hoveredParty != null) {
					DialogForm df = new DialogForm(92);
					df.payload = vs.hoveredParty.getSummary();
					return openForm(df);
				} else if (vs.selectedMonster != null) {
					Monster m = vs.selectedMonster;
					Board board = m.getBoard();
					// A highlighted board opens dialog 81. Otherwise only a monster with non-zero
					// status reacts: a type-12 board with a worker opens that adventurer's dialog,
					// and any other board posts a one-time event chosen by board type, category or
					// subtype before opening dialog 74. A status of 0 does nothing.
					if (board.highlighted) {
						DialogForm df = new DialogForm(81);
						df.monster = vs.selectedMonster;
						df.board = board;
						return openForm(df);
					}
					if (m.status != 0) {
						if (board.type == 12 && m.workerIndex != -1) {
							Adventurer a = gs.adventurers[m.workerIndex];
							DialogForm df = new DialogForm(60);
							df.adventurer = a;
							df.canDismiss = 1;
							return openForm(df);
						}
						if (board.type == 13) {
							if (!gs.hasFlag(81))
								gs.postEvent(81, null, null);
						} else if (board.category == 2) {
							if (!gs.hasFlag(87))
								gs.postEvent(87, null, null);
						} else if (board.subtype == 1) {
							if (!gs.hasFlag(84))
								gs.postEvent(84, null, null);
						} else if (board.subtype == 4) {
							if (!gs.hasFlag(85))
								gs.postEvent(85, null, null);
						} else if (board.subtype == 5 && !gs.hasFlag(86)) {
							gs.postEvent(86, null, null);
						}
						DialogForm df = new DialogForm(74);
						df.monster = vs.selectedMonster;
						df.board = vs.selectedMonster.getBoard();
						df.subMode = 0;
						return openForm(df);
					}
				} else if (vs.hoveredHero != null) {
					// If the town already has a selected hero, event 62 is posted with that hero's
					// resident name and dialog 26 opens. Otherwise the hovered hero is looked up
					// in gs.heroes by id and selectUnit starts panning to it; nothing happens when
					// no id matches.
					if (town.hasSelectedHero()) {
						Resident r = town.selectedHero.getResident();
						gs.postEvent(62, r.getName(), null);
						openForm(new DialogForm(26));
					} else {
						Hero h = vs.hoveredHero;
						int idx = -1;
						for (int i = 0; i < gs.heroes.size(); i++) {
							Hero other = ((Hero) gs.heroes
								.elementAt(i));
							if (h.id == other.id) {
								idx = i;
								break;
							}
						}
						if (idx != -1) {
							selectUnit(idx);
						}
					}
				}
			} else {
				if (GameState.isPressed(4)) {
					return openForm(menuForm);
				}
				if (GameState.isPressed(3)) {
					return openForm(new DialogForm(14));
				}
			}
		} else if (state == 1) {
			// Building mode. Board.pendingAction chooses the sub-mode: 0 places, 1 and 2 lay a
			// road from an anchor, 3 to 5 remove, and 6 and 7 pick up and move a building.
			// Monsters keep updating while the player chooses.
			Board.updatePreview();
			for (int mi = 0; mi < town.monsters.size(); mi++) {
				((Monster) town.monsters.elementAt(mi)).update();
			}
			int[] hoverTile = ViewState.hoverTile;
			if (Keys.isPressed(1048576)) {
				Board building = gs.boards[Board.selectedBuildingIndex];
				boolean buildable = true;
				// Each footprint cell from Board.shapeOffsets for the shape and facing is checked
				// relative to the hover tile. For actions 3, 4 and 5, each check uses the hover
				// tile itself, so only that tile counts. The first failing cell stops the loop,
				// and canActOnTile has already shown the reason.
				for (int i = 0; i < Board.shapeOffsets[building.shapeIndex][Board.facing].length; i++) {
					int cx = hoverTile[0] + Board.shapeOffsets[building.shapeIndex][Board.facing][i][0];
					int cy = hoverTile[1] + Board.shapeOffsets[building.shapeIndex][Board.facing][i][1];
					if (Board.pendingAction == 4
						|| Board.pendingAction == 5
						|| Board.pendingAction == 3) {
						cx = hoverTile[0];
						cy = hoverTile[1];
					}
					if (!checkTileAction(cx, cy, Board.pendingAction)) {
						buildable = false;
						break;
					}
				}
				if (buildable) {
					// Moves (actions 6 and 7) cost a flat 300, removals (3 to 5) are free, and
					// everything else costs the board's price. A positive cost above current gold
					// posts event 11 and ends the step. For roads this compares one tile's price,
					// while the road branch charges the tile count times that price.
					int cost = building.getCost();
					if (Board.pendingAction == 6
						|| Board.pendingAction == 7) {
						cost = 300;
					} else if (Board.pendingAction == 4
						|| Board.pendingAction == 5) {
						cost = 0;
					} else if (Board.pendingAction == 3) {
						cost = 0;
					}
					if (cost > 0 && cost > gs.stats.longs[0]) {
						gs.postEvent(11, null, null);
						return false;
					}
					int dir = Board.facing;
					Tile targetTile = gs.tiles[hoverTile[1]][hoverTile[0]];
					if (Board.pendingAction == 0) {
						// Placing charges the board's cost. A type-12 board takes the first active
						// adventurer whose attributes[2] is 2 as its worker and opens dialog 96
						// about that adventurer. If the board's remaining count is then 0 or less,
						// building mode ends and flag 1 is cleared on every tile.
						Monster m = Board.placeBuilding(hoverTile,
							Board.selectedBuildingIndex, dir, true, true);
						Board placed = gs.boards[Board.selectedBuildingIndex];
						Board.showMessage("建設しました");
						gs.playFeedback(11);
						gs.spendGold(placed.getCost(), 0);
						if (placed.type == 12) {
							Adventurer worker = null;
							for (int ai = 0; ai < gs.adventurers.length; ai++) {
								Adventurer adv = gs.adventurers[ai];
								if (adv.active != 0
									&& adv.attributes[2] == 2) {
									worker = adv;
									break;
								}
							}
							m.cooldown = 0;
							if (worker != null) {
								Board.selectBuilding(placed.id);
								Board.assignWorker(m, worker);
								DialogForm home = new DialogForm(96);
								home.adventurer = worker;
								home.board = placed;
								openForm(home);
							}
							if (placed.remaining <= 0) {
								placed.remaining = 0;
								setState(0);
								for (int ty = 0; ty < gs.tiles.length; ty++) {
									for (int tx = 0; tx < gs.tiles[ty].length; tx++) {
										Tile tile = gs.tiles[ty][tx];
										tile.flags = Bits.clear(tile.flags, 1);
									}
								}
							}
						}

						// Effect 3 carries {hover x, hover y, board slot} as its data.
						SoundPlayer.get().playCue();
						int id = gs.boards[Board.selectedBuildingIndex].slot;
						Screen.addEffect(3, 0, 0, -1, null).data = new int[] {
							ViewState.hoverTile[0], ViewState.hoverTile[1], id };
					} else if (Board.pendingAction != 1
						&& Board.pendingAction != 2) {
						// Removal. A type-12 building first loses its worker; when it has one,
						// events 135 (spoken by that adventurer) and 136 are posted. Tiles of kind
						// 1 or 2 are cleared at once. A kind-3 tile starts a removal selection and
						// switches to action 5, which the next press completes.
						if (Board.pendingAction == 3) {
							Monster m = targetTile.getMonster();
							if (m != null && m.getBoard().type == 12) {
								if (m.workerIndex != -1) {
									Adventurer a = gs.adventurers[m.workerIndex];
									DialogForm df = gs.postEvent(135, null, null);
									df.speaker = a.id;
									df.speakerKind = 1;
									gs.postEvent(136, null, null);
								}
								Board.detachWorker(m);
							}
							if (targetTile.kind != 1 && targetTile.kind != 2) {
								if (targetTile.kind == 3) {
									Board.startRemoval(hoverTile);
									Board.setAction(5);
								}
							} else {
								Board.removeBuilding(m);
								Board.markFootprint(hoverTile, true);
								Board.showMessage("撤去しました");
								gs.playFeedback(21);
								gs.spendGold(0, 0);
								if (vs.selectedMonster != null) {
									vs.selectedMonster = null;
								}
								SoundPlayer.get().playCue();
							}
						} else if (Board.pendingAction == 5) {
							// The press in action 5 removes the road at the hover tile and returns
							// to action 3.
							int removed = Board.removeRoadAt(hoverTile);
							Board.setAction(3);
							Board.showMessage("撤去しました");
							gs.spendGold(removed * 0, 0);
							gs.playFeedback(21);
							Board.finishAction(true);
						} else if (Board.pendingAction == 6
							|| Board.pendingAction == 7) {
							// Action 6 picks a building up. Only boards of type 2, 3, 12 or 13
							// qualify; their index, anchor tile and facing are copied into Board,
							// and action 7 starts. Boards with flag 32 get the same left soft key
							// that setState gives them on entering state 1.
							if (Board.pendingAction == 6) {
								Monster m = targetTile.getMonster();
								if (m != null) {
									Board.facing = m.facing;
									Board board = m.getBoard();
									if (board.type == 3
										|| board.type == 12
										|| board.type == 13
										|| board.type == 2) {
										Board.selectedBuildingIndex = board.id;
										Board.selectTile(hoverTile);
										Board.setAction(7);
										if (Bits.has(board.flags, 32)) {
											setSoftKeys(
												GameState.softKeyIds[9],
												GameState.softKeyIds[stateSoftKeys[state][1]]);
										}
									}
								}
							} else {
								// Action 7 drops the picked building. Each cell of the new
								// footprint must lie outside the building's current footprint and
								// pass canActOnTile mode 0, so an overlap of even one cell with
								// where it stands refuses the move. On success the old footprint
								// is released, the building is placed again with the new facing,
								// the mode returns to 6, and 300 gold is charged.
								Board board = gs.boards[Board.selectedBuildingIndex];
								Monster m = gs.tiles[Board.anchorTile[1]][Board.anchorTile[0]]
									.getMonster();
								if (m != null) {
									boolean canMove = true;
									for (int i = 0; i < Board.shapeOffsets[board.shapeIndex][Board.facing].length; i++) {
										int tx = hoverTile[0]
											+ Board.shapeOffsets[board.shapeIndex][Board.facing][i][0];
										int ty = hoverTile[1]
											+ Board.shapeOffsets[board.shapeIndex][Board.facing][i][1];
										boolean inFootprint = false;
										for (int j = 0; j < Board.shapeOffsets[board.shapeIndex][m.facing].length; j++) {
											int sx = m.tile[0]
												+ Board.shapeOffsets[board.shapeIndex][m.facing][j][0];
											int sy = m.tile[1]
												+ Board.shapeOffsets[board.shapeIndex][m.facing][j][1];
											if (tx == sx && ty == sy) {
												inFootprint = true;
												break;
											}
										}
										if (inFootprint || !checkTileAction(tx, ty, 0)) {
											canMove = false;
											break;
										}
									}
									if (canMove) {
										m.facing = Board.facing;
										Board.attachMonster(m);
										Board.markFootprint(
											Board.anchorTile, false);
										Board.releaseMonster(Board.placeBuilding(
											hoverTile,
											Board.selectedBuildingIndex,
											dir, true, true));
										Board.setAction(6);
										int[] softKeys = stateSoftKeys[state];
										if (softKeys != null) {
											setSoftKeys(GameState.softKeyIds[softKeys[0]],
												GameState.softKeyIds[softKeys[1]]);
										}
										gs.playFeedback(11);
										SoundPlayer.get().playCue();
										gs.spendGold(300, 0);
									}
								}
							}
						}
					} else if (Board.pendingAction == 1) {
						// Roads take two presses. In action 1 the hover tile becomes the anchor
						// and action 2 starts. In action 2, Board.layRoad lays tiles from the
						// anchor, the charge is the tile count times the road's price, and action
						// 1 resumes.
						Board.previewAt(hoverTile);
						Board.setAction(2);
						setSoftKeys(GameState.softKeyIds[0],
							GameState.softKeyIds[10]);
					} else {
						int laid = Board.layRoad(hoverTile,
							Board.selectedBuildingIndex);
						Board.setAction(1);
						Board road = gs.boards[Board.selectedBuildingIndex];
						gs.spendGold(laid * road.getCost(), 0);
						Board.showMessage("道を敷きました");
						gs.playFeedback(11);
						Board.finishAction(true);
						int[] softKeys = stateSoftKeys[state];
						if (softKeys != null) {
							setSoftKeys(GameState.softKeyIds[softKeys[0]],
								GameState.softKeyIds[softKeys[1]]);
						}
					}
				}
			} else if (!GameState.isPressed(2)
				&& !GameState.isPressed(10)) {
				if (GameState.isPressed(9)) {
					Board.facing = 1 - Board.facing;
				}
			} else if (Board.pendingAction == 0 || Board.pendingAction == 1
				|| Board.pendingAction == 3 || Board.pendingAction == 4
				|| Board.pendingAction == 6) {
				setState(0);
				for (int y = 0; y < gs.tiles.length; y++) {
					for (int x = 0; x < gs.tiles[y].length; x++) {
						Tile tile = gs.tiles[y][x];
						tile.flags = Bits.clear(tile.flags, 1);
					}
				}
			} else if (Board.pendingAction == 2) {
				Board.setAction(1);
				int[] softKeys = stateSoftKeys[state];
				if (softKeys != null) {
					setSoftKeys(GameState.softKeyIds[softKeys[0]],
						GameState.softKeyIds[softKeys[1]]);
				}
			} else if (Board.pendingAction == 5) {
				Board.setAction(3);
			} else if (Board.pendingAction == 7) {
				Board.setAction(6);
				int[] softKeys = stateSoftKeys[state];
				if (softKeys != null) {
					setSoftKeys(GameState.softKeyIds[softKeys[0]],
						GameState.softKeyIds[softKeys[1]]);
				}
			}
		} else if (state == 2) {
			// Dispatch mode: units, dispatch and the dispatcher update each step. A press sends
			// the dispatcher along a route to the party from Town.dispatcher.findTarget, or to a
			// random party from gs.partyPool when that is null, and announces it.
			// GameState.isPressed(2) returns to state 0.
			town.updateUnits();
			town.updateDispatch();
			Town.dispatcher.update();
			if (Keys.isPressed(1048576)) {
				Party dispatch = Town.dispatcher.findTarget();
				if (dispatch == null) {
					dispatch = (Party) gs.partyPool
						.elementAt(Rng.nextInt(gs.partyPool.size()));
				}
				Town.dispatcher.route = Party
					.findRoute(Town.dispatcher, dispatch);
				Notifier.announce(0, Town.dispatcher, dispatch);
			} else if (GameState.isPressed(2)) {
				setState(0);
			}
		} else if (state == 3) {
			// The frameCounter check keeps a press in the first nine steps after entering state 3
			// from closing it.
			if (frameCounter >= 10 && Keys.isPressed(1048576)) {
				setState(0);
			}
		} else if (state == 4) {
			int count = visibleEntries.size();
			int previous = selectedIndex;
			// The selection wraps around: with 5 entries, moving left from 0 gives 4. Any change
			// switches to state 5, which pans to the entry and returns to 4; a quest tapped on the
			// map gives way to the one shown, so the view's label names it.
			if (Keys.isRepeated(65536))
				selectedIndex = (selectedIndex - 1 + count) % count;
			if (Keys.isRepeated(262144))
				selectedIndex = (selectedIndex + 1 + count) % count;
			if (previous != selectedIndex) {
				if (vs.hoveredHero != null)
					vs.hoveredHero = (Hero) visibleEntries.elementAt(selectedIndex);
				setState(5);
			}
			// The chosen quest's resident cost is checked with canAfford before dialog 23 opens
			// for that hero; short funds post event 11 instead. GameState.isPressed(2) returns to
			// state 0 and opens dialog 22 unless a hero was hovered, in which case the view
			// updates and the hover is cleared. isPressed(6) returns to state 0 and opens dialog
			// 22.
			if (Keys.isPressed(1048576)) {
				Resident resident = ((Hero) visibleEntries
					.elementAt(selectedIndex)).getResident();
				if (!gs.canAfford(resident.cost)) {
					gs.postEvent(11, null, null);
					return false;
				}
				DialogForm df = new DialogForm(23);
				df.hero = (Hero) visibleEntries
					.elementAt(selectedIndex);
				openForm(df);
			} else if (GameState.isPressed(2)) {
				setState(0);
				if (vs.hoveredHero == null) {
					openForm(new DialogForm(22));
				} else {
					vs.update();
					vs.hoveredHero = null;
				}
			} else if (GameState.isPressed(6)) {
				setState(0);
				openForm(new DialogForm(22));
			}
		} else if (state == 5) {
			// Targets a point offset from the selected hero's tile center, at x + 30 and y − 30 +
			// 25 = y − 5, and returns to state 4 once the camera gets there.
			int[] pt = ((Hero) visibleEntries.elementAt(selectedIndex)).position;
			ViewState.markerScreen[0] = MapData.tileCenters[pt[1]][pt[0]][0]
				+ 30;
			ViewState.markerScreen[1] = MapData.tileCenters[pt[1]][pt[0]][1] - 30
				+ 25;
			int[] end = ViewState.markerScreen;
			Vector3 start = ViewState.camera;
			Vector3 mv = vs.moveVector;
			// Each step moves the camera and its target together by step along the unit direction
			// to the goal, where step comes from Rng.mapRange of the distance with the ranges
			// 10–150 and 5–26. For a gap of (30, 40) the distance is 50 and the move is (0.6 ×
			// step, 0.8 × step). When the distance is smaller than step, both snap onto the goal,
			// so the pan never overshoots.
			float dist = (float) Math.sqrt((end[0] - start.x)
				* (end[0] - start.x) + (end[1] - start.y)
				* (end[1] - start.y));
			float step = Rng.mapRange(dist, 10.0F, 150.0F, 5.0F, 26.0F, true);
			if (dist < step) {
				ViewState.camera.x = end[0];
				ViewState.camera.y = end[1];
				ViewState.cameraTarget.x = end[0];
				ViewState.cameraTarget.y = end[1];
				setState(4);
			} else {
				mv.x = (end[0] - start.x) * step / dist;
				mv.y = step * (end[1] - start.y) / dist;
				ViewState.camera.add(mv);
				ViewState.cameraTarget.add(mv);
			}
		} else if (state == 6) {
			// Follows the selected party. The camera target is set to its position each step, and
			// the camera approaches with the same stepping as state 5. State 0 resumes on arrival
			// or when no party is selected. A press opens the party dialog, and Town.followFrames
			// counts the steps spent following.
			if (vs.selectedParty == null) {
				setState(0);
				return false;
			}
			int[] pos = vs.selectedParty.position;
			Vector3 start = ViewState.camera;
			Vector3 mv = vs.moveVector;
			float dist = (float) Math.sqrt((pos[0] - start.x)
				* (pos[0] - start.x) + (pos[1] - start.y)
				* (pos[1] - start.y));
			float step = Rng.mapRange(dist, 10.0F, 150.0F, 5.0F, 26.0F, true);
			ViewState.cameraTarget.x = pos[0];
			ViewState.cameraTarget.y = pos[1];
			if (dist < step) {
				ViewState.camera.x = pos[0];
				ViewState.camera.y = pos[1];
				ViewState.cameraTarget.x = pos[0];
				ViewState.cameraTarget.y = pos[1];
				setState(0);
			} else {
				mv.x = (pos[0] - start.x) * step / dist;
				mv.y = step * (pos[1] - start.y) / dist;
				ViewState.camera.add(mv);
				ViewState.cameraTarget.add(mv);
			}
			if (Keys.isPressed(1048576)) {
				setState(0);
				DialogForm df = new DialogForm(60);
				df.party = vs.selectedParty;
				df.adventurer = vs.selectedParty.getAdventurer();
				df.canDismiss = 1;
				return openForm(df);
			}
			Town.followFrames++;
		} else if (state == 7) {
			// Pans to the selected monster with the same stepping, and returns to state 0 on
			// arrival or when no monster is selected.
			if (vs.selectedMonster == null) {
				setState(0);
				return false;
			}
			int[] target = vs.selectedMonster.getPosition();
			Vector3 from = ViewState.camera;
			Vector3 mv = vs.moveVector;
			float dist = (float) Math.sqrt((target[0] - from.x)
				* (target[0] - from.x) + (target[1] - from.y)
				* (target[1] - from.y));
			float step = Rng.mapRange(dist, 10.0F, 150.0F, 5.0F, 26.0F, true);
			if (dist < step) {
				ViewState.camera.x = target[0];
				ViewState.camera.y = target[1];
				ViewState.cameraTarget.x = target[0];
				ViewState.cameraTarget.y = target[1];
				setState(0);
			} else {
				mv.x = (target[0] - from.x) * step / dist;
				mv.y = step * (target[1] - from.y) / dist;
				ViewState.camera.add(mv);
				ViewState.cameraTarget.add(mv);
			}
		}
		// These run in every state after the state's own step. The GameState.isPressed(4) check
		// here applies in all states; it clears the hovered hero and opens menuForm.
		gs.update();
		Town.refreshMarkets();
		if (GameState.isPressed(4)) {
			vs.hoveredHero = null;
			return openForm(menuForm);
		} else if (state == 0) {
			// The calendar advances only in state 0, by GameState.timeStep per step, and the
			// previous counter is kept in stats.ints[5]. With two steps per onUpdate it therefore
			// runs twice as fast.
			int elapsed = GameState.timeStep;
			int oldYear = gs.stats.ints[1];
			int oldMonth = gs.stats.ints[2];
			int oldWeek = gs.stats.ints[3];
			gs.stats.ints[5] = gs.stats.ints[4];
			gs.stats.ints[4] += elapsed;
			// When the counter in stats.ints[4] crosses 10800, it is set back to its value before
			// this step while nextWeek(true) runs, so nextWeek sees the old value. Afterwards it is
			// restored so the carry loop below can consume it.
			if (gs.stats.ints[4] >= 10800) {
				int saved = gs.stats.ints[4];
				gs.stats.ints[4] = gs.stats.ints[5];
				gs.nextWeek(true);
				gs.stats.ints[4] = saved;
			}
			// town.turns counts steps in the current month; the month block below resets it to 0.
			town.turns++;
			// Carries the step counter into ints[3], ints[3] into ints[2] every 4, and ints[2]
			// into ints[1] every 12; the header draws these three plus one as year, month and
			// week. Example: ints[4] = 10795 plus 12 gives 10807, so ints[3] goes up by one and
			// ints[4] becomes 7.
			while (gs.stats.ints[4] >= 10800) {
				gs.stats.ints[3]++;
				gs.stats.ints[4] -= 10800;
				if (gs.stats.ints[3] >= 4) {
					gs.stats.ints[3] = 0;
					gs.stats.ints[2]++;
					if (gs.stats.ints[2] >= 12) {
						gs.stats.ints[2] = 0;
						gs.stats.ints[1]++;
					}
				}
			}
			// The oldYear, oldMonth and oldWeek snapshots were taken before the carry, so each
			// block below runs once per boundary crossed in this step.
			if (oldYear != gs.stats.ints[1]) {
				// A year change refreshes every adventurer, every monster and the town tiles.
				town.onMonthChange();
				for (int ai = 0; ai < gs.adventurers.length; ai++) {
					gs.adventurers[ai].refresh();
				}
				for (int mi = 0; mi < town.monsters.size(); mi++) {
					((Monster) town.monsters.elementAt(mi)).refresh();
				}
				town.refreshTiles();
			}
			if (oldMonth != gs.stats.ints[2]) {
				// A month change runs these rules in order: the trial-end check, the year-15
				// event, the month-11 event, the reset of turns and guild visits, the Ledger level
				// check, recovery, idle counts, deals, phase resets, cooldowns, aging, wages and
				// the employee check, and finally town.endDay.
				System.gc();
				// 体験版の期限に達したら終了メッセージを出し、マーケットへ誘導する
				if (gs.stats.ints[1] + 1 >= 2 && gs.stats.ints[2] + 1 >= 4) {
					// The check first passes at year index 1 and month index 3, which the header
					// shows as year 2, month 4. The five messages open in order, the last one
					// keeps action 105 for onUpdate to act on the next time it runs, and the step
					// ends right after.
					openForm(DialogForm.createMessage(
						Text.format("おつかれさまでした。<br>ここで体験版は終了となります"),
						null));
					openForm(
						DialogForm
							.createMessage(
								Text.format("なお製品版では年数制限なく心ゆくまでゲームが遊べ、冒険者が集まる素敵な村を作ることができます。"),
								null));
					openForm(
						DialogForm
							.createMessage(
								Text.format("魔法使いや勇者たちと、数々の街を恐怖に陥れるという強敵…ドラゴン一家を退治してみてください!!"),
								null));
					openForm(
						DialogForm
							.createMessage(
								Text.format("このあと正式版のサイトにアクセスすることができます。"),
								null));
					pendingDialog = DialogForm
						.createMessage(
							Text.format("それではまた会いましょう。"),
							null);
					pendingDialog.action = 105;
					openForm(pendingDialog);
					return false;
				}
				// Year index 15 with month index 3 posts event 3 with "15", pushes dialog 17, sets
				// stats.ints[14] and progress.ints[9] to 1, and resets dispatch.
				if (gs.stats.ints[1] == 15
					&& gs.stats.ints[2] == 3) {
					gs.postEvent(3, "15", null);
					GameState.pushForm(new DialogForm(17));
					gs.stats.ints[14] = 1;
					gs.progress.ints[9] = 1;
					Town.resetDispatch();
				}
				if (gs.stats.ints[2] == 11) {
					gs.postEvent(26, null, null);
				}
				town.turns = 0;
				for (int ii = 0; ii < gs.guilds.length; ii++) {
					gs.guilds[ii].visits = 0;
				}
				if (Ledger.checkLevel(town.townLevel)) {
					gs.postEvent(36, null, null);
					DialogForm df = new DialogForm(48);
					GameState.pushForm(df);
				}
				// Recovery counts down by one per month for active adventurers and stops at 0.
				for (int ai = 0; ai < gs.adventurers.length; ai++) {
					Adventurer adv = gs.adventurers[ai];
					if (adv.active != 0 && adv.recovery > 0) {
						adv.recovery--;
					}
				}
				// idleDays goes back to 0 for an active adventurer who is the adventurer of any
				// party in gs.parties, and grows by one per month otherwise.
				for (int ai = 0; ai < gs.adventurers.length; ai++) {
					Adventurer adv = gs.adventurers[ai];
					if (adv.active == 0)
						continue;
					boolean busy = false;
					for (int pi = 0; pi < gs.parties.size(); pi++) {
						Party party = ((Party) gs.parties
							.elementAt(pi));
						if (party.getAdventurer().id == adv.id) {
							busy = true;
							break;
						}
					}
					if (busy) {
						adv.idleDays = 0;
					} else {
						adv.idleDays++;
					}
				}
				// This matches months 1, 4, 7 and 10, the last month before each phase change.
				if ((gs.stats.ints[2] + 1) % 3 == 2 && town.hasFlag(16)) {
					town.rebuildDeals();
				}
				// Months 2, 5, 8 and 11 are the first months of the four phases drawn in the
				// header.
				if (gs.stats.ints[2] == 2
					|| gs.stats.ints[2] == 5
					|| gs.stats.ints[2] == 8
					|| gs.stats.ints[2] == 11) {
					// At the start of each header phase, the town's eventsLeft is reset to
					// Town.baseInterval + 3 and flag 4 is cleared on every event.
					town.eventsLeft = Town.baseInterval + 3;
					for (int ai = 0; ai < gs.events.length; ai++) {
						Event event = gs.events[ai];
						event.flags = Bits.clear(
							event.flags, 4);
					}
				}
				// Each cooldown of an active adventurer drops by one per month and never goes
				// below 0. Then Board.advanceDay runs, and each monster's ages[1] grows by one.
				for (int ai = 0; ai < gs.adventurers.length; ai++) {
					Adventurer adv = gs.adventurers[ai];
					if (adv.active == 0)
						continue;
					for (int ci = 0; ci < adv.cooldowns.length; ci++) {
						if (adv.cooldowns[ci] > 0)
							adv.cooldowns[ci]--;
					}
				}
				Board.advanceDay();
				for (int mi = 0; mi < town.monsters.size(); mi++) {
					((Monster) town.monsters.elementAt(mi)).ages[1]++;
				}
				// In month index 3 of every year after the first, wages are set for active
				// adventurers whose attributes[2] is 1: 60 % of baseWage for job kind 7, 30 %
				// otherwise, rounded down to a multiple of 10. A baseWage of 1050 gives 630 or 315
				// → 310. The sum goes into event 123, after event 122 and dialog 90.
				if (gs.stats.ints[2] == 3 && gs.stats.ints[1] > 0) {
					boolean hasLivingWorkers = false;
					int totalWages = 0;
					for (int ai = 0; ai < gs.adventurers.length; ai++) {
						Adventurer adv = gs.adventurers[ai];
						if (adv.active == 0
							|| adv.attributes[2] != 1)
							continue;
						hasLivingWorkers = true;
						adv.wage = 0;
						if (adv.getJob().kind == 7) {
							adv.wage = adv.baseWage * 60 / 100;
						} else {
							adv.wage = adv.baseWage * 30 / 100;
						}
						adv.wage -= adv.wage % 10;
						totalWages += adv.wage;
					}
					if (hasLivingWorkers) {
						gs.postEvent(122, null, null);
						GameState.pushForm(new DialogForm(90));
						gs.postEvent(123,
							GameState.formatNumber(totalWages), null);
					}
				}
				// Event 203 is posted once when every adventurer, active or not, has attributes[2]
				// equal to 1; an empty array also passes.
				if (!gs.hasFlag(203)) {
					boolean hasEmployeesOnly = true;
					for (int ai = 0; ai < gs.adventurers.length; ai++) {
						if (gs.adventurers[ai].attributes[2] != 1) {
							hasEmployeesOnly = false;
							break;
						}
					}
					if (hasEmployeesOnly) {
						gs.postEvent(203, null, null);
					}
				}
				town.endDay();
			}
			if (oldWeek != gs.stats.ints[3]) {
				// A week change updates the heroes, and while the town has a selected hero its
				// daysSinceSelect grows by one.
				System.gc();
				town.updateHeroes(true);
				if (town.hasSelectedHero()) {
					town.daysSinceSelect++;
					// Once the count reaches 12, a result dialog is pushed every week until
					// onUpdate resets the counter after payment. The message at 8 fires once as the
					// count passes it.
					if (town.daysSinceSelect >= 12) {
						// The payment is the sum of goldValue over town.selectedHeroIds after
						// refreshCost on each. It is stored in pendingResultDialog.subMode, and
						// onUpdate later adds up the same goldValue fields to charge it.
						int cost = 0;
						for (int si = 0; si < town.selectedHeroIds.size(); si++) {
							int advIndex = ((Integer) town.selectedHeroIds
								.elementAt(si)).intValue();
							Adventurer adv = gs.adventurers[advIndex];
							adv.refreshCost();
							cost += adv.goldValue;
						}
						gs.postEvent(65, "3", null);
						pendingResultDialog = new DialogForm(33);
						pendingResultDialog.subMode = cost;
						pendingResultDialog.hero = town.selectedHero;
						pendingResultDialog.quest = town.selectedHero
							.getResident();
						GameState.pushForm(pendingResultDialog);
					}
					if (town.daysSinceSelect == 8) {
						gs.pushEvent(27, null);
					}
				}
				// In week index 2, the first hero whose resident has flag 2 launches an event for
				// its guild and lowers threat by 10. The loop sets hero back to null on each miss,
				// so hero is non-null only after a break.
				if (gs.stats.ints[3] == 2) {
					Hero hero = null;
					for (int hi = 0; hi < gs.heroes.size(); hi++) {
						hero = ((Hero) gs.heroes.elementAt(hi));
						if (Bits.has(hero.getResident().flags, 2))
							break;
						hero = null;
					}
					if (hero != null) {
						Resident resident = hero.getResident();
						gs.launchEvent(new int[] { resident.guildIndex });
						town.adjustThreat(-10, true, 3);
					}
				}
				// Week indexes 1 and 3 call spawnHero, so it runs at most twice a month.
				if (gs.stats.ints[3] == 1 || gs.stats.ints[3] == 3) {
					spawnHero();
				}
				// In week index 3 at town level 3, event 163 is posted once when monsters on
				// type-3 boards number fewer than 1.5 per built board. For 4 built boards and 5
				// such monsters, 500 / 4 = 125 < 150, so it posts. Its text is stats.strings[0], a
				// tab and that count.
				if (gs.stats.ints[3] == 3 && !gs.hasFlag(163)
					&& town.townLevel == 3) {
					int boardCount = 0;
					for (int bi = 0; bi < gs.boards.length; bi++) {
						boardCount += gs.boards[bi].built != 0 ? 1 : 0;
					}
					int monsterCount = 0;
					for (int mi = 0; mi < town.monsters.size(); mi++) {
						monsterCount += ((Monster) town.monsters
							.elementAt(mi)).getBoard().type == 3 ? 1 : 0;
					}
					if (boardCount > 0 && monsterCount * 100 / boardCount < 150) {
						gs.postEvent(
							163,
							gs.stats.strings[0] + "\t" + monsterCount,
							null);
					}
				}
			}
		}
		return false;
	}

	/** 新しい冒険者をタウンに参加させる。 */
	private void spawnHero() {
		GameState gs = this.gameState;
		// A spawn is due on even months, after a spawn that found no hero, or when there are no
		// heroes. It is never due in year 0 up to month 5.
		boolean dueSpawn = (gs.stats.ints[2] % 2 == 0) || pendingReposition;
		// The flag is cleared on each call that reads it, and a search that fails again sets it
		// again.
		if (pendingReposition)
			pendingReposition = false;
		if (gs.heroes.size() == 0)
			dueSpawn = true;
		if (gs.stats.ints[1] == 0 && gs.stats.ints[2] + 1 <= 6)
			dueSpawn = false;
		if (dueSpawn) {
			// Counts heroes whose resident kind is 0 and those whose kind is 1. Spawning happens
			// only below Town.heroCapacity for the town level.
			int total = gs.heroes.size();
			int freeCount = 0;
			int guildCount = 0;
			for (int idx = 0; idx < gs.heroes.size(); idx++) {
				Resident resident = ((Hero) gs.heroes.elementAt(idx))
					.getResident();
				if (resident.kind == 0)
					freeCount++;
				else if (resident.kind == 1)
					guildCount++;
			}
			if (total < Town.heroCapacity[town.townLevel]) {
				// The new kind leans toward the smaller group: more kind 0 than kind 1 gives 1,
				// and fewer gives 0. A tie is a coin flip that becomes 1 if the town lacks flag
				// 16. A threat of 500 or more picks 1, and the early-year rule below can still
				// override it.
				int kind;
				if (freeCount > guildCount)
					kind = 1;
				else if (freeCount < guildCount)
					kind = 0;
				else {
					kind = Rng.nextInt(100) < 50 ? 0 : 1;
					if (!town.hasFlag(16))
						kind = 1;
				}
				if (town.threat >= 500)
					kind = 1;
				// In year 0 up to month 7, only a first kind-0 hero may join; otherwise the spawn
				// is skipped.
				if (gs.stats.ints[1] == 0 && gs.stats.ints[2] + 1 <= 8) {
					if (freeCount == 0)
						kind = 0;
					else
						kind = -1;
				}
				if (kind != -1) {
					Hero hero = town.findHero(kind);
					if (hero != null) {
						// The camera pans to the new quest (55) before its news shows.
						ViewState.markerScreen[0] = MapData.tileCenters[hero.tile[1]][hero.tile[0]][0];
						ViewState.markerScreen[1] = MapData.tileCenters[hero.tile[1]][hero.tile[0]][1];
						GameState.pushForm(new DialogForm(55));
						Resident res = hero.getResident();
						// Event kind + 13 (13 or 14) announces the arrival with the resident's
						// name and Town.labelTable[13].
						gs.postEvent(kind + 13, res.getName(),
							Town.labelTable[13]);
						if (!Bits.has(town.flags, 4))
							town.setFlag(4);
						if (hostCandidates.size() > 0)
							hostCandidates.removeAllElements();
						// hostCandidates is refilled with active adventurers so one can be picked
						// at random as host.
						for (int idx = 0; idx < gs.adventurers.length; idx++) {
							Adventurer adv = gs.adventurers[idx];
							if (adv.active != 0)
								hostCandidates.addElement(adv);
						}
						// The host is picked uniformly from the active adventurers and speaks the
						// arrival line as speaker kind 1.
						Adventurer host = (Adventurer) hostCandidates
							.elementAt(Rng.nextInt(hostCandidates.size()));
						// Kind 0 posts event 59 the first time and event 132 after that. For kind
						// 1, a resident with flag 2 brings its guild: dialog 99, the guild's
						// one-time event at index + 139, event 138, events 165 and 166 by
						// strength, and a threat reset to 0. Flag 4 brings dialog 100 and, for
						// levels above 0, event 167. Otherwise event 60 is posted the first time
						// and event 133 after that.
						if (kind == 0) {
							if (!gs.hasFlag(59))
								gs.postEvent(59, null, null);
							else {
								DialogForm df = gs
									.postEvent(
										132,
										res.labelText, null);
								df.speaker = host.id;
								df.speakerKind = 1;
							}
						} else if (kind == 1) {
							if (Bits.has(res.flags, 2)) {
								DialogForm df = gs
									.postEvent(
										134,
										null, null);
								df.speaker = host.id;
								df.speakerKind = 1;
								Guild gi = gs.guilds[res.guildIndex];
								DialogForm df2 = new DialogForm(99);
								df2.payload = gi;
								GameState.pushForm(df2);
								if (!gs.hasFlag(gi.index + 139))
									gs.postEvent(gi.index + 139, null, null);
								gs.postEvent(138, gi.title, null);
								if (!gs.hasFlag(165) && gi.strength > 0) {
									df = gs.postEvent(
										165, null, null);
									df.speaker = gi.id;
									df.speakerKind = 2;
								}
								if (!gs.hasFlag(166) && gi.strength >= 9) {
									df = gs.postEvent(
										166, null, null);
									df.speaker = gi.id;
									df.speakerKind = 2;
								}
								town.threat = 0;
							} else if (Bits.has(
								res.flags, 4)) {
								DialogForm df = gs
									.postEvent(
										133,
										res.labelText,
										null);
								df.speaker = host.id;
								df.speakerKind = 1;
								Guild gi = gs.guilds[res.guildIndex];
								DialogForm df2 = new DialogForm(100);
								df2.payload = gi;
								GameState.pushForm(df2);
								if (res.level > 0 && !gs.hasFlag(167)) {
									df = gs.postEvent(
										167, null, null);
									df.speaker = gi.id;
									df.speakerKind = 2;
								}
							} else if (!gs.hasFlag(60))
								gs.postEvent(60, null, null);
							else {
								DialogForm df = gs
									.postEvent(
										133,
										res.labelText,
										null);
								df.speaker = host.id;
								df.speakerKind = 1;
							}
						}
					} else {
						// No hero was found, so the next call retries regardless of the month.
						pendingReposition = true;
					}
				}
			}
		}
	}

	/** ズーム後の表示幅。 */
	private int zoomedViewWidth() {
		// Width of the world area shown at the current zoom: a 240 px screen gives 200 at zoom 120
		// and 400 at zoom 60.
		return (Screen.width() - viewX) * 100 / zoomScale;
	}

	/** ズーム後の表示高さ。 */
	private int zoomedViewHeight() {
		// The same for height: with viewY 23 on a 240 px tall screen at zoom 60, (240 − 23) × 100
		// / 60 = 361.
		return (Screen.height() - viewY) * 100 / zoomScale;
	}

	/** 画面幅に応じた最小ズーム倍率。 */
	private int minZoom() {
		// Gives 60 on screens up to 240 px wide and 75 on wider ones. miniSurface is sized for
		// zoom 60, so no zoom at or above 60 needs a larger source than the buffers hold.
		return Screen.width() > 240 ? 75 : 60;
	}

	@Override
	public final int handleInput(
		int handler, int mask) {
		return super.handleInput(handler, mask);
	}

	/** 画面のモードを切り替える。 */
	public final void setState(int newState) {
		// Applies the new state's soft keys, resets frameCounter and clears any selected monster
		// on every call, including a call with the current state. State 1 refreshes the prompt and
		// subMode, shows softKeyIds[0] on the left when no building is chosen (-1), and shows
		// softKeyIds[9] for boards with flag 32; index -2 skips that check. State 2 calls
		// Town.prepare.
		int[] softKeys = stateSoftKeys[newState];
		if (softKeys != null) {
			setSoftKeys(GameState.softKeyIds[softKeys[0]],
				GameState.softKeyIds[softKeys[1]]);
		}
		state = newState;
		frameCounter = 0;
		if (gameState.viewState.selectedMonster != null) {
			gameState.viewState.selectedMonster = null;
		}
		if (state == 0)
			return;
		if (state == 1) {
			prompt = "どこに建てますか";
			subMode = 0;
			if (Board.selectedBuildingIndex == -1) {
				setSoftKeys(GameState.softKeyIds[0],
					GameState.softKeyIds[softKeys[1]]);
			} else if (Board.selectedBuildingIndex != -2
				&& Bits.has(
					gameState.boards[Board.selectedBuildingIndex].flags, 32)) {
				setSoftKeys(GameState.softKeyIds[9],
					GameState.softKeyIds[softKeys[1]]);
			}
			redrawNeeded = true;
		} else if (state == 2) {
			Town.prepare();
		}
	}

	/**
	 * マップ画面を描画する。
	 * <p>
	 * 地形は縮小前のバッファに描き、移動分だけずらして差分のみ塗り直す。
	 * その上に建物・ユニットを重ねたバッファを拡大して画面へ転送する。
	 * </p>
	 */
	@Override
	public final void render(Graphics g) {
		// Drawing order: the cached header and week marker onto the screen; terrain into
		// mapSurface; terrain plus town, units and mode cursors into miniSurface, which is then
		// scaled onto the map area; then touch feedback, the footer, touch areas, overlays,
		// panels, the HUD, the dialog tint and effects.
		GameState gs = this.gameState;
		GameForm.viewWidth = Screen.width() - viewX;
		GameForm.viewHeight = Screen.height() - viewY;
		renderPhase = 2;
		updatePhase = 0;
		// The zoom is clamped to minZoom before drawing, for example when a wider screen raises
		// minZoom from 60 to 75; updateZoom then applies its own limit of 200.
		int clampZoom = GameState.clamp(zoomScale, minZoom(), 240);
		if (clampZoom != zoomScale)
			updateZoom(clampZoom);
		try {
			long startTime = System.currentTimeMillis();
			ViewState.setViewport(viewX, viewY,
				GameForm.viewWidth, GameForm.viewHeight);
			// The buffers are sized for zoom 60: a 240 px wide screen gives 240 × 100 / 60 + 1 =
			// 401 px. They are recreated, filled with the sky color and fully redrawn only when
			// the screen size changes.
			int miniW = Screen.width() * 100 / 60 + 1;
			int miniH = Screen.height() * 100 / 60 + 1;
			if (miniSurface == null || miniSurface.getWidth() != miniW
				|| miniSurface.getHeight() != miniH) {
				if (miniSurface != null) {
					miniGraphics.dispose();
					miniSurface.dispose();
					mapGraphics.dispose();
					mapSurface.dispose();
				}
				miniSurface = Image.createBuffer(miniW,
					miniH);
				miniGraphics = miniSurface.getGraphics();
				miniGraphics.setRgb(128, 210, 255);
				miniGraphics.fillRect(0.0F, 0.0F, miniW, miniH);
				mapSurface = Image.createBuffer(miniW, miniH);
				mapGraphics = mapSurface.getGraphics();
				mapGraphics.setRgb(128, 210, 255);
				mapGraphics.fillRect(0.0F, 0.0F, miniW, miniH);
				redrawNeeded = true;
			}
			// A width change rebuilds the header image, which also forces every cached header
			// value below to redraw.
			if (Screen.width() != gs.topSurface.getWidth()) {
				rebuildMenuBar();
			}
			Graphics tg = gs.topGraphics;
			Font font = tg.getFont();
			// Months 2–4, 5–7 and 8–10 give phases 0–2; months 11, 0 and 1 give phase 3.
			int month = gs.stats.ints[2];
			int phase;
			if (month >= 2 && month < 5)
				phase = 0;
			else if (month >= 5 && month < 8)
				phase = 1;
			else if (month >= 8 && month < 11)
				phase = 2;
			else
				phase = 3;
			// Each header value is redrawn only when it differs from its cached copy. The old
			// digits are erased by copying the matching rectangle of sprite image 26 over them,
			// and then the new value is drawn. rebuildMenuBar sets the caches to -1 and
			// Integer.MIN_VALUE, so every value redraws once after a rebuild.
			if (gs.cachedPhase != phase) {
				int x = getMenuSlotX(1);
				gs.cachedPhase = phase;
				tg.drawRegion(gs.sprites.images[26], x + 1,
					2.0F, 3, 2, 0x12, 0x12);
				GameState.drawSprite(tg, x + 1, 2, gs.sprites.sheets[24],
					gs.sprites.images[95], gs.cachedPhase);
			}
			if (gs.cachedYear != gs.stats.ints[1] + 1) {
				int x = getMenuSlotX(2);
				gs.cachedYear = gs.stats.ints[1] + 1;
				tg.drawRegion(gs.sprites.images[26], x,
					9.0F, 22, 9, 25, 12);
				gs.drawNumber(tg, 8, "", gs.cachedYear,
					"", x + 23, 9, 1, 4);
			}
			if (gs.cachedMonth != gs.stats.ints[2] + 1) {
				int x = getMenuSlotX(2);
				gs.cachedMonth = gs.stats.ints[2] + 1;
				tg.drawRegion(gs.sprites.images[26], x + 38,
					9.0F, 60, 9, 0x10, 12);
				gs.drawNumber(tg, 8, "", gs.cachedMonth, "",
					x + 54, 9, 0, 4);
			}
			if (gs.cachedWeek != gs.stats.ints[3] + 1) {
				int x = getMenuSlotX(2);
				gs.cachedWeek = gs.stats.ints[3] + 1;
				tg.drawRegion(gs.sprites.images[26], x + 68,
					9.0F, 90, 9, 8, 12);
				gs.drawNumber(tg, 8, "", gs.cachedWeek, "",
					x + 76, 9, 0, 4);
			}
			if (lastGold != gs.stats.longs[0]) {
				goldText = GameState.formatNumber(gs.stats.longs[0]);
				lastGold = gs.stats.longs[0];
			}
			// Gold is drawn right-aligned so that it ends 5 px left of header slot 6, in red when
			// negative.
			if (gs.cachedGold != gs.stats.longs[0]) {
				int x = getMenuSlotX(5);
				gs.cachedGold = gs.stats.longs[0];
				tg.drawRegion(gs.sprites.images[26], x,
					3.0F, 118, 3, 118, 16);
				x = getMenuSlotX(6);
				if (gs.stats.longs[0] >= 0L)
					tg.setColor(Graphics.rgb(0x59, 84, 67));
				else
					tg.setColor(Graphics.rgb(255, 0, 0));
				String gold = DialogForm.formatGold("Ｇ",
					gs.cachedGold);
				x -= 5;
				tg.drawString(gold, x - font.stringWidth(gold), 6.0F);
			}
			g.drawRegion(gs.topSurface, 0.0F, 0.0F, 0, 0,
				gs.topSurface.getWidth(), GameForm.viewY);
			// This maps ints[4] from 0–10800 onto 0–10, so the marker moves 2 px down per tenth of
			// the week.
			int weekProgress = Rng.scale(gs.stats.ints[4], 0, 10800, 0, 10, true);
			int ax = getMenuSlotX(3);
			g.setColor(Graphics.rgb(255, 255, 0));
			g.fillRect(ax + 2, weekProgress * 2 + 2, 3.0F, 1.0F);
			// The real view size is saved because the map is drawn at the zoomed source size. The
			// finally block restores it, resets the viewport and scales miniSurface's zoomed
			// rectangle onto the real map area, even when drawing throws. At zoom 120 on a 240 ×
			// 217 view, a 200 × 180 source is stretched to 240 × 217.
			int oldViewWidth = GameForm.viewWidth;
			int oldViewHeight = GameForm.viewHeight;
			Graphics op = g;
			try {
				op = Keys.beginDraw(miniGraphics);
				GameForm.viewWidth = zoomedViewWidth();
				GameForm.viewHeight = zoomedViewHeight();
				ViewState.setViewport(viewX, viewY,
					GameForm.viewWidth, GameForm.viewHeight);
				// redrawMode 2 repaints the whole terrain; redrawNeeded forces it, and so does any
				// camera move when animationMode is 0. Otherwise the terrain buffer is shifted by
				// the camera's movement since the last frame, and only the exposed bands are
				// handed to mapCache.
				int redrawMode = 0;
				if (ViewState.prevCamera.x != ViewState.camera.x
					|| ViewState.prevCamera.y != ViewState.camera.y) {
					redrawMode = 1;
					if (animationMode == 0) {
						redrawMode = 2;
					}
				}
				if (redrawNeeded) {
					redrawNeeded = false;
					redrawMode = 2;
				}
				Graphics mg = Keys.beginDraw(mapGraphics);
				int oldX2 = GameForm.viewWidth;
				int oldY2 = GameForm.viewHeight;
				GameForm.viewWidth = zoomedViewWidth();
				GameForm.viewHeight = zoomedViewHeight();
				mg.setClip(viewX, viewY,
					GameForm.viewWidth, GameForm.viewHeight);
				Viewport.begin(viewX, viewY,
					GameForm.viewWidth, GameForm.viewHeight);
				gs.prepareMap();
				int sky = Graphics.rgb(128, 210, 255);
				mg.setColor(sky);
				mg.fillRect(viewX, viewY, GameForm.viewWidth,
					GameForm.viewHeight);
				if (redrawMode == 2) {
					mg.setColor(sky);
					mg.fillRect(viewX, viewY, GameForm.viewWidth,
						GameForm.viewHeight);
					gs.mapCache.invalidate();
					ViewState.prevCamera.x = ViewState.camera.x;
					ViewState.prevCamera.y = ViewState.camera.y;
				} else {
					// 移動量だけ既存の描画をずらし、空いた帯を塗り直す
					int scrollDx = -(int) (ViewState.camera.x - ViewState.prevCamera.x);
					int scrollDy = (int) (ViewState.camera.y - ViewState.prevCamera.y);
					ViewState.prevCamera.x = ViewState.camera.x;
					ViewState.prevCamera.y = ViewState.camera.y;
					mg.scrollArea(viewX, viewY,
						GameForm.viewWidth, GameForm.viewHeight,
						scrollDx, scrollDy);
					// scrollBands holds the widths of the bands exposed by the scroll as [top,
					// right, bottom, left]. Each band is repainted with sky and then passed to
					// mapCache.scroll. At most one of top or bottom, and one of left or right, is
					// non-zero.
					for (int idx = 0; idx < scrollBands.length; idx++) {
						scrollBands[idx] = 0;
					}
					if (scrollDx > 0)
						scrollBands[3] = scrollDx;
					else
						scrollBands[1] = -scrollDx;
					if (scrollDy > 0)
						scrollBands[0] = scrollDy;
					else
						scrollBands[2] = -scrollDy;
					if (scrollBands[0] > 0) {
						mg.setColor(sky);
						mg.fillRect(viewX, viewY,
							GameForm.viewWidth, scrollBands[0]);
					}
					if (scrollBands[1] > 0) {
						mg.setColor(sky);
						mg.fillRect(
							GameForm.viewWidth - scrollBands[1],
							viewY, scrollBands[1],
							GameForm.viewHeight);
					}
					if (scrollBands[2] > 0) {
						mg.setColor(sky);
						mg.fillRect(
							viewX,
							viewY + GameForm.viewHeight
								- scrollBands[2],
							GameForm.viewWidth, scrollBands[2]);
					}
					if (scrollBands[3] > 0) {
						mg.setColor(sky);
						mg.fillRect(viewX, viewY,
							scrollBands[3], GameForm.viewHeight);
					}
					gs.mapCache.scroll(scrollBands);
				}
				gs.drawMap(mg);
				Viewport.end();
				mg.flush();
				Keys.endDraw(mg);
				GameForm.viewWidth = oldX2;
				GameForm.viewHeight = oldY2;
				// The finished terrain is copied into miniSurface. The town map, the dispatch
				// overlay in state 2, markers and units are then drawn over it, clipped to the
				// view.
				op.drawRegion(mapSurface, viewX, viewY,
					viewX, viewY, GameForm.viewWidth,
					GameForm.viewHeight);
				op.clipRect(viewX, viewY,
					GameForm.viewWidth, GameForm.viewHeight);
				gs.prepareMap();
				gs.mapCache.invalidate();
				town.drawMap(op);
				if (state == 2) {
					Town.drawDispatch(frameCounter);
				}
				gs.drawMap(op);
				town.drawMarkers(op);
				gs.drawUnits(op);
				// State 0 draws the view state's selection, and state 1 draws the cursor for the
				// current pendingAction. In actions 0 and 7 the building marker blinks, shown for
				// 10 frames out of every 20.
				if (state == 0) {
					gs.viewState.draw(op);
				} else if (state == 1) {
					if (Board.pendingAction == 0) {
						int[] tp = ViewState.hoverTile;
						if (gs.mapCache.containsTile(tp)) {
							ViewState.tileToScreen(
								MapData.tileCenters[tp[1]][tp[0]],
								tileScreenPos);
							GameState.drawSprite(op,
								tileScreenPos[0],
								tileScreenPos[1],
								gs.sprites.sheets[35],
								gs.sprites.images[15], 0);
							drawTileHighlight(op,
								tp[0], tp[1]);
							if ((frameCounter % 20) < 10) {
								int id = gs.boards[Board.selectedBuildingIndex].slot;
								Marker.draw(op,
									tileScreenPos[0],
									tileScreenPos[1], id,
									Board.facing);
							}
						}
					} else if (Board.pendingAction == 1) {
						int[] tp = ViewState.hoverTile;
						if (gs.mapCache.containsTile(tp)) {
							ViewState.tileToScreen(
								MapData.tileCenters[tp[1]][tp[0]],
								tileScreenPos);
							GameState.drawSprite(op,
								tileScreenPos[0],
								tileScreenPos[1],
								gs.sprites.sheets[35],
								gs.sprites.images[15], 0);
						}
					} else if (Board.pendingAction == 2) {
						int[] a = Board.anchorTile;
						int[] cursor = ViewState.hoverTile;
						cursorTiles[0] = cursor[0];
						cursorTiles[1] = cursor[1];
						// The road preview follows the longer axis from the anchor, and a tie
						// picks the column. For anchor (5, 5) and cursor (7, 10), the column x = 5
						// from y 5 to 10 is marked and cursorTiles becomes (5, 10). Tiles of kind
						// 1 and positions outside the map are skipped.
						if (Math.abs(a[1] - cursor[1]) >= Math
							.abs(a[0] - cursor[0])) {
							cursorTiles[0] = a[0];
							int lo = a[1] <= cursor[1] ? a[1]
								: cursor[1];
							int hi = a[1] <= cursor[1] ? cursor[1]
								: a[1];
							for (int y = lo; y <= hi; y++) {
								if (y < 0
									|| y >= gs.tiles.length
									|| gs.tiles[y][a[0]].kind == 1)
									continue;
								ViewState.tileToScreen(
									MapData.tileCenters[y][a[0]],
									tileScreenPos);
								GameState.drawSprite(op,
									tileScreenPos[0],
									tileScreenPos[1],
									gs.markers.sheets[4],
									gs.markers.images[4], 7);
							}
						} else {
							cursorTiles[1] = a[1];
							int lo = a[0] <= cursor[0] ? a[0]
								: cursor[0];
							int hi = a[0] <= cursor[0] ? cursor[0]
								: a[0];
							for (int x = lo; x <= hi; x++) {
								if (x < 0
									|| x >= gs.tiles[a[1]].length
									|| gs.tiles[a[1]][x].kind == 1)
									continue;
								ViewState.tileToScreen(
									MapData.tileCenters[a[1]][x],
									tileScreenPos);
								GameState.drawSprite(op,
									tileScreenPos[0],
									tileScreenPos[1],
									gs.markers.sheets[4],
									gs.markers.images[4], 7);
							}
						}
						gs.cursor.draw(op,
							cursorTiles[0], cursorTiles[1]);
						int[] sp = ViewState.hoverTile;
						if (gs.mapCache.containsTile(sp)) {
							ViewState.tileToScreen(
								MapData.tileCenters[sp[1]][sp[0]],
								tileScreenPos);
							GameState.drawSprite(op,
								tileScreenPos[0],
								tileScreenPos[1],
								gs.sprites.sheets[35],
								gs.sprites.images[15], 0);
						}
					} else if (Board.pendingAction == 6) {
						int[] tp = ViewState.hoverTile;
						if (gs.mapCache.containsTile(tp)) {
							ViewState.tileToScreen(
								MapData.tileCenters[tp[1]][tp[0]],
								tileScreenPos);
							GameState.drawSprite(op,
								tileScreenPos[0],
								tileScreenPos[1],
								gs.sprites.sheets[35],
								gs.sprites.images[15], 0);
						}
					} else if (Board.pendingAction == 7) {
						int[] tp = ViewState.hoverTile;
						if (gs.mapCache.containsTile(tp)) {
							ViewState.tileToScreen(
								MapData.tileCenters[tp[1]][tp[0]],
								tileScreenPos);
							GameState.drawSprite(op,
								tileScreenPos[0],
								tileScreenPos[1],
								gs.sprites.sheets[35],
								gs.sprites.images[15], 0);
							drawTileHighlight(op,
								tp[0], tp[1]);
							if ((frameCounter % 20) < 10) {
								int id = gs.boards[Board.selectedBuildingIndex].slot;
								Marker.draw(op,
									tileScreenPos[0],
									tileScreenPos[1], id,
									Board.facing);
							}
						}
					} else if (Board.pendingAction == 3
						|| Board.pendingAction == 4
						|| Board.pendingAction == 5) {
						int[] tp = ViewState.hoverTile;
						if (Board.pendingAction == 5
							&& gs.mapCache.containsTile(tp)) {
							Board.drawSelection(op, tp);
						}
						if (gs.mapCache.containsTile(tp)) {
							ViewState.tileToScreen(
								MapData.tileCenters[tp[1]][tp[0]],
								tileScreenPos);
							GameState.drawSprite(op,
								tileScreenPos[0],
								tileScreenPos[1],
								gs.markers.sheets[4],
								gs.markers.images[4], 0);
						}
					}
					// Board.touchScreen receives whatever tileScreenPos holds after the branch
					// above.
					Board.touchScreen[0] = tileScreenPos[0];
					Board.touchScreen[1] = tileScreenPos[1];
					if (Board.pendingAction == 1
						|| Board.pendingAction == 6) {
						drawTileHighlight(op,
							ViewState.hoverTile[0],
							ViewState.hoverTile[1]);
					}
					gs.viewState.draw(op);
				}
				op.clearClip();
			} finally {
				Keys.endDraw(op);
				GameForm.viewWidth = oldViewWidth;
				GameForm.viewHeight = oldViewHeight;
				ViewState.setViewport(viewX, viewY,
					GameForm.viewWidth, GameForm.viewHeight);
				g.drawScaled(miniSurface, viewX, viewY,
					GameForm.viewWidth, GameForm.viewHeight, viewX, viewY,
					zoomedViewWidth(), zoomedViewHeight());
			}
			g.clipRect(viewX, viewY,
				GameForm.viewWidth, GameForm.viewHeight);
			// While a tap on the build cursor is held in state 1, four arrow cells are drawn
			// around the hover tile. They are opaque for the first 20 frames, then take their
			// alpha from Tween.interpolate, and are no longer drawn once it reaches 0.
			if (state == 1 && Screen.isTouchDown(17)
				&& !panelOpen && tapped) {
				holdFrames++;
				int[] tp = ViewState.hoverTile;
				if (gs.mapCache.containsTile(tp)) {
					int alpha = 255;
					if (holdFrames > 20) {
						alpha = Tween.interpolate(255, 0, 20,
							holdFrames - 20, 0);
					}
					if (alpha > 0) {
						g.setBlend(1, alpha);
						ViewState.tileToScreen(
							MapData.tileCenters[tp[1]][tp[0]],
							touchScreenPos);
						int tx = touchScreenPos[0] + 30;
						int ty = touchScreenPos[1] + 15;
						gs.markers.drawCell(g, tx + 60,
							ty - 30, 7, 0);
						gs.markers.drawCell(g, tx + 60,
							ty + 30, 7, 1);
						gs.markers.drawCell(g, tx - 60,
							ty + 30, 7, 2);
						gs.markers.drawCell(g, tx - 60
							- 2, ty - 30 - 7,
							7, 3);
						g.resetBlend();
					}
				}
				// Edge indicators appear when the pointer is within 24 px of a map edge; the
				// bottom edge used here is 22 px above the view's bottom.
				int wx = Screen.pointerX;
				int wy = Screen.pointerY;
				int vw = GameForm.viewWidth;
				int vh = GameForm.viewHeight - 22;
				if (wy < viewY + 24) {
					GameState.drawFrame(g, viewX, viewY,
						gs.markers.sheets[5], 0, vw, -1);
					gs.markers.drawCell(g, viewX + vw / 2,
						viewY, 6, 0);
				}
				if (wx > viewX + vw - 24) {
					GameState.drawFrame(g, viewX + vw,
						viewY, gs.markers.sheets[5], 1, -1, vh);
					gs.markers.drawCell(g, viewX + vw,
						viewY + vh / 2, 6, 1);
				}
				if (wy > viewY + vh - 24) {
					GameState.drawFrame(g, viewX, viewY
						+ vh, gs.markers.sheets[5], 2, vw,
						-1);
					gs.markers.drawCell(g, viewX + vw / 2,
						viewY + vh, 6, 2);
				}
				if (wx < viewX + 24) {
					GameState.drawFrame(g, viewX, viewY,
						gs.markers.sheets[5], 3, -1, vh);
					gs.markers.drawCell(g, viewX,
						viewY + vh / 2, 6, 3);
				}
			}
			g.clearClip();
			town.drawFooter(g);
			// Touch area 17 is the only one onTouchEvent accepts. While it is pressed it is
			// registered over a 2000 px square, so a drag keeps working beyond the map; otherwise
			// it covers only the map area.
			if (Screen.isTouchDown(17)) {
				SpriteDrawer.addArea(g, 17,
					-1000, -1000, 2000, 2000, 0,
					Style.get().withAlpha(40));
			} else {
				SpriteDrawer.addArea(g, 17, viewX,
					viewY, GameForm.viewWidth, GameForm.viewHeight, 0,
					Style.get());
			}
			// In state 0, area 4 covers the header strip, from 200 px above the screen to 10 px
			// below viewY.
			if (state == 0) {
				SpriteDrawer.addArea(g, 4, viewX, -200,
					GameForm.viewWidth, viewY + 200 + 10, 22,
					Style.of(32));
			}
			gs.viewState.drawOverlay(g);
			town.drawHeroPanel(g);
			if (state == 0) {
				// The rank is drawn only while this form (id 9) is the current one.
				if (Forms.current().getId() == 9) {
					int rank = town.getRank(2);
					gs.drawRank(g, rank);
				}
				town.drawDialogs(g);
				if (town.shakeTimer != 0)
					SpriteDrawer.shake();
			} else if (state == 1) {
				gs.drawPrompt(g, Board.message, viewY
					+ GameForm.viewHeight - 22);
			} else if (state == 4) {
				// The quest panel is laid out in a 240 × 240 box centered on the map area, so on a
				// 240 × 240 screen both left and top are 0. The arrows appear only with more than
				// one hero and shift by 0 or 3 px as cursor.frame % 16 / 8 changes every 8 frames.
				// The price uses style 15 when affordable and 19 when not.
				Hero hero = (Hero) visibleEntries.elementAt(selectedIndex);
				int left = (viewX + GameForm.viewWidth) / 2 - 120;
				int top = (viewY + GameForm.viewHeight) / 2 - 120;
				GameState current = GameState.current();
				Resident resident = hero.getResident();
				int nameX = left + 17;
				int nameY = top + 40;
				GameState.drawPanel(g, nameX, nameY, nameX + 202, nameY + 20);
				g.setColor(DialogForm.colorBrown);
				applyFontSize(g, 11);
				if (resident.kind == 0) {
					g.drawStringAligned(resident.getName(), nameX + 103, nameY + 16, 2);
				} else if (resident.kind == 1) {
					g.drawStringAligned(resident.getName(), nameX + 103, nameY + 16, 2);
				}
				restoreFont(g);
				if (current.heroes.size() > 1) {
					SpriteDrawer.drawArrow(g, nameX + 103 - 90 + 16
						- current.cursor.frame % 16 / 8 * 3, nameY + 21,
						current.sprites.sheets[3], 3, 16);
					SpriteDrawer.drawArrow(g, current.cursor.frame % 16 / 8 * 3
						+ (nameX + 103 + 90 - 16), nameY + 21,
						current.sprites.sheets[3], 0, 18);
				}
				int infoX = left + 44;
				int infoY = top + 150;
				GameState.drawPanel(g, infoX - 27, infoY, infoX - 27 + 202, infoY + 50);
				int rowY = top + 172;
				if (resident.kind == 0) {
					GameState.drawSprite(g, infoX, rowY + 12,
						current.sprites.sheets[27], current.sprites.images[6], 2);
					current.drawDigits(g, 11, hero.level, infoX + 22, rowY, 0, 4);
				} else if (resident.kind == 1) {
					g.drawImage(current.sprites.images[38], infoX - 7, rowY + 2);
					current.drawDigits(g, 11, resident.grade + 1, infoX + 22, rowY, 0, 4);
				}
				int costX = left + 136;
				g.setColor(DialogForm.colorBlue);
				g.drawString("費用", costX, rowY);
				if (current.canAfford(resident.cost)) {
					current.drawPrice(g, costX + 72, rowY + 1, resident.cost, 15);
				} else {
					current.drawPrice(g, costX + 72, rowY + 1, resident.cost, 19);
				}
				int buttonTop = top + 150;
				int labelW = g.getFont().stringWidth("攻略する");
				left += 120;
				int buttonY = buttonTop + 40;
				g.setColor(DialogForm.colorOrange);
				g.fillRect(left - (labelW + 16) / 2, buttonY, labelW + 16, 16.0F);
				int buttonX = left - (labelW + 16) / 2;
				// Touch area 4 is registered over the button rectangle, padded by
				// DialogForm.touchAreas[0].
				SpriteDrawer.addArea(g, 4, DialogForm.touchAreas[0][0] + buttonX,
					buttonY + DialogForm.touchAreas[0][1],
					DialogForm.touchAreas[0][2] + (labelW + 16),
					DialogForm.touchAreas[0][3] + 16, 20);
				g.setColor(DialogForm.colorBrown);
				g.drawStringAligned("攻略する", left, buttonY + 2, 2);
				current.sprites.sheets[21].draw(g, left - (labelW + 16) / 2 - 4,
					buttonY + 9, current.sprites.images);
			}
			if (state == 4 || state == 5) {
				gs.drawPrompt(
					g,
					"クエストを選択してください",
					viewY + GameForm.viewHeight
						- 22);
			}
			drawHud(g, GameForm.viewWidth, viewY);
			Scene topForm = Forms.current();
			// When a dimmed dialog (id 4) is on top, the map area plus overlayHeight is tinted
			// with overlayColor.
			if (topForm.getId() == 4 && ((DialogForm) topForm).isDimmed()) {
				g.setColor(Graphics.argb(
					overlayColor[0],
					overlayColor[1], overlayColor[2],
					overlayColor[3]));
				g.fillRect(viewX, viewY,
					GameForm.viewWidth, GameForm.viewHeight
						+ overlayHeight);
				g.setColor(Graphics.argb(0, 0, 0, 255));
			}
			renderMillis = System.currentTimeMillis() - startTime;
			g.clearClip();
			town.drawEffects(g);
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
		renderPhase = -1;
	}

	/** タイルカーソルを点滅させながら描画する。 */
	public final void drawTileHighlight(Graphics g, int tx, int ty) {
		GameState gs = this.gameState;
		// The pulse repeats every 20 ticks, starting 14 ticks ahead. The scale rises from 1.1 by
		// 0.02 per tick, and alpha comes from Tween.interpolate(128, 0, 20, phase, 0). The
		// enlarged frame stays centered on the tile: a 60 px wide frame at phase 10 has scale 1.3,
		// so it becomes 78 px wide with an x offset of −9.
		int phase = (tickCount + 14) % 20;
		SpriteSet spriteSet = gs.sprites;
		int cellIdx;
		int sheetIdx;
		// Removal actions 3 to 5 use cell 8 of marker sheet 4, and the other actions use cell 0 of
		// sprite sheet 35. Elements 4 and 5 of frameRect serve as the frame's width and height.
		if (Board.pendingAction != 3 && Board.pendingAction != 4
			&& Board.pendingAction != 5) {
			cellIdx = 0;
			sheetIdx = 35;
		} else {
			spriteSet = gs.markers;
			cellIdx = 8;
			sheetIdx = 4;
		}
		int[] src = spriteSet.sheets[sheetIdx].frameRect(cellIdx, 0);
		float scale = 1.1F + phase * 0.02F;
		int alpha = Tween.interpolate(128, 0, 20, phase, 0);
		int scaledW = (int) (src[4] * scale);
		int scaledH = (int) (scale * src[5]);
		g.setBlend(1, alpha);
		if (gs.mapCache.containsCell(tx, ty)) {
			ViewState.tileToScreen(MapData.tileCenters[ty][tx],
				tileScreenPos);
			int px = (src[4] - scaledW) / 2 + tileScreenPos[0];
			int py = (src[5] - scaledH) / 2 + tileScreenPos[1];
			GameState.drawFrame(g, px, py, spriteSet.sheets[sheetIdx],
				cellIdx, scaledW, scaledH);
		}
		g.resetBlend();
	}

	/** 横に伸縮するバーを、両端と中央の繰り返しで描画する。 */
	public final void drawBarSegment(Graphics g, int type, int x, int y, int width) {
		// Type 0 draws the fixed header piece. Types 1 and 2 stretch a three-piece bar by
		// repeating its middle in chunks no wider than the middle piece. For type 1 at width 200,
		// the middle needs 200 − 28 = 172 px, drawn as 62, 62 and 48, and the right cap lands at
		// offset 187.
		if (type == 0) {
			g.drawRegion(gameState.sprites.images[0x4e],
				x, y, headerSlices[0],
				headerSlices[1], headerSlices[2], headerSlices[3]);
		} else if (type == 1) {
			// A width no larger than the natural bar draws the whole bar at its natural width
			// rather than cropping it to width.
			if (width <= topBarWidth) {
				g.drawRegion(gameState.sprites.images[0x4e],
					x, y, topBarSlices[0][0],
					topBarSlices[0][1], topBarWidth, topBarSlices[0][3]);
				return;
			}
			g.drawRegion(gameState.sprites.images[0x4e], x,
				y, topBarSlices[0][0], topBarSlices[0][1],
				topBarSlices[0][2], topBarSlices[0][3]);
			int remaining = width
				- (topBarSlices[0][2] + topBarSlices[2][2]);
			int offset = topBarSlices[0][2];
			int step;
			for (; remaining > 0; remaining -= step) {
				step = GameState.clamp(remaining, 1, topBarSlices[1][2]);
				g.drawRegion(
					gameState.sprites.images[0x4e],
					x + offset,
					y,
					topBarSlices[1][0],
					topBarSlices[1][1],
					step, topBarSlices[1][3]);
				offset += step;
			}
			g.drawRegion(gameState.sprites.images[0x4e], x + offset,
				y, topBarSlices[2][0], topBarSlices[2][1],
				topBarSlices[2][2], topBarSlices[2][3]);
		} else if (type == 2) {
			if (width <= bottomBarWidth) {
				g.drawRegion(gameState.sprites.images[0x4e],
					x, y, bottomBarSlices[0][0],
					bottomBarSlices[0][1], bottomBarWidth, bottomBarSlices[0][3]);
			} else {
				g.drawRegion(gameState.sprites.images[0x4e], x,
					y, bottomBarSlices[0][0], bottomBarSlices[0][1],
					bottomBarSlices[0][2], bottomBarSlices[0][3]);
				int remaining = width
					- (bottomBarSlices[0][2] + bottomBarSlices[2][2]);
				int offset = bottomBarSlices[0][2];
				int step;
				for (; remaining > 0; remaining -= step) {
					step = GameState.clamp(remaining, 1, bottomBarSlices[1][2]);
					g.drawRegion(
						gameState.sprites.images[0x4e],
						x + offset,
						y,
						bottomBarSlices[1][0],
						bottomBarSlices[1][1],
						step, bottomBarSlices[1][3]);
					offset += step;
				}
				g.drawRegion(gameState.sprites.images[0x4e],
					x + offset, y, bottomBarSlices[2][0],
					bottomBarSlices[2][1], bottomBarSlices[2][2],
					bottomBarSlices[2][3]);
			}
		}
	}

	@Override
	public final boolean onEnter() throws IOException {
		super.onEnter();
		// A continued game (GameState.loadGame) keeps its town; a new game has none yet.
		town = gameState.town != null ? gameState.town : Town.create();
		visibleEntries = new Vector();
		selectedIndex = 0;
		focusIndex = 0;
		// menuForm is created once per entry and reopened whenever GameState.isPressed(4) holds in
		// updateState.
		menuForm = new DialogForm(3, 0, 25);
		Keys.clear();
		// Any overlay sprite set left from an earlier entry is released before the new one is
		// loaded from archive entry (1, 2).
		if (gameState.overlayUi != null) {
			gameState.overlayUi.release();
		}
		gameState.overlayUi = new SpriteSet();
		gameState.overlayUi.load(Archive.open(1, 2));
		// setState(0) restarts frameCounter. zoomScale 100 and zoomTarget 120 agree because the
		// pinch mapping turns any target from 100 to 140 into a scale of 100.
		setState(0);
		redrawNeeded = true;
		zoomScale = 100;
		zoomTarget = 120;
		rebuildMenuBar();
		eventQueue = new Vector();
		gameState.reset();
		Resources.load();
		redrawNeeded = true;
		return true;
	}

	/**
	 * タッチイベント入力処理。
	 * ドラッグ・タップ判定、ズーム、カメラ移動、タイル選択を扱う。
	 */
	@Override
	public final boolean onTouchEvent(
		TouchEvent event) {
		// Events from areas other than 17, the one render registers over the map, are passed on by
		// returning true, and states 4 and 5 ignore touches.
		if (event.source.id != 17)
			return true;
		int action = event.action;
		if (state == 5 || state == 4) return false;
		// rx and ry turn the event delta into world units. tx and ty turn the touch point into
		// world coordinates around the camera, with Y flipped because world Y grows upward. On a
		// 240 px screen, a touch at x 170 gives camera.x + 50 at zoom 100 and camera.x + 25 at
		// zoom 200.
		float rx = event.dx * 100 / zoomScale;
		float ry = event.dy * 100 / zoomScale;
		int tx = (int) (ViewState.camera.x + (event.x - Screen.width() / 2)
			* 100
			/ zoomScale);
		int ty = (int) (ViewState.camera.y - (event.y - Screen.height() / 2)
			* 100
			/ zoomScale);
		// zx and zy are the touch point in zoomed map-area pixels; drags compare them with
		// dragStartTouch.
		int zx = event.x * 100 / zoomScale;
		int zy = (event.y - viewY) * 100 / zoomScale;
		ViewState vs = gameState.viewState;
		// The previous picks are saved first so the cases below can tell when a touch lands on a
		// party of another group.
		vs.lastParty = vs.selectedParty;
		vs.lastHoveredParty = vs.hoveredParty;
		vs.lastMonster = vs.selectedMonster;
		vs.lastHero = vs.hoveredHero;
		switch (action) {
			// Starting a touch resets the move history and drag state and records the touch and
			// camera positions. In state 0, the camera target jumps to the touch point, whatever
			// is there is picked, and an effect is attached to the picked party. In state 1,
			// touching the hover tile counts as a cursor tap: in actions 1 and 6 it presses key
			// 1048576 at once, and the dummy history entry keeps the later case 5 from pressing it
			// again.
			case 0: {
				touchHistory.clear();
				dragVector.set(0.0F, 0.0F, 0.0F);
				dragging = true;
				tapped = false;
				dragCooldown = 40;
				touchDownX = event.x;
				touchDownY = event.y;
				panelOpen = false;
				touchPending = true;
				holdFrames = 0;
				dragStartTouch[0] = zx;
				dragStartTouch[1] = zy;
				dragStartCamera[0] = (int) ViewState.camera.x;
				dragStartCamera[1] = (int) ViewState.camera.y;
				if (state == 0) {
					setCameraTarget(tx, ty);
					vs.selectedParty = null;
					vs.hoveredParty = null;
					vs.pick(tx, ty);
					if (vs.lastParty != null
						&& vs.selectedParty != null
						&& vs.lastParty.groupId != vs.selectedParty.groupId) {
						vs.setCursorMode(0);
					}
					Party hit = vs.selectedParty != null ? vs.selectedParty
						: vs.hoveredParty;
					if (hit != null) {
						Screen.addEffect(2, 0, 0, -1, null).data = hit;
					}
				}
				else if (state == 1) {
					touchBuffer[0] = tx;
					touchBuffer[1] = ty;
					ViewState.screenToTile(touchBuffer, touchResult);
					if (touchResult[0] == ViewState.hoverTile[0]
						&& touchResult[1] == ViewState.hoverTile[1]) {
						dragging = false;
						tapped = true;
						if (Board.pendingAction == 1
							|| Board.pendingAction == 6) {
							Keys.press(1048576);
							touchHistory.add(new int[] { 0, 0 });
						}
					}
				}
				vs.moveRequested = false;
				break;
			}
			// Clears moveSpeed and, during a drag with recorded moves, stores in dragVector the
			// final delta minus the newest recorded one.
			case 1: {
				vs.moveRequested = true;
				vs.moveSpeed = 0;
				if (touchHistory.size > 0 && dragging) {
					int[] newest = ((int[]) touchHistory.items[0]);
					dragVector.set((int) rx - newest[0], 0.0F,
						(int) ry - newest[1]);
					dragVectorPrev.set(0.0F, 0.0F, 0.0F);
				}
				break;
			}
			// Acts only when no move was recorded during the touch and the hover tile is inside
			// the map. It picks again at the touch point and presses key 1048576 when anything is
			// hit. In state 1, touching the hover tile counts as a hit, while touching elsewhere
			// switches to cursor mode 2 and stores the point in ViewState.pressPos. In state 6, a
			// party from another group does not count.
			case 5: {
				vs.moveRequested = true;
				if (touchHistory.size != 0
					|| !MapData.isInside(ViewState.hoverTile[0],
						ViewState.hoverTile[1])) {
					break;
				}
				vs.selectedParty = null;
				vs.hoveredParty = null;
				vs.selectedMonster = null;
				vs.hoveredHero = null;
				vs.pick(tx, ty);
				boolean hit = !(vs.selectedParty == null
					&& vs.hoveredParty == null
					&& vs.selectedMonster == null
					&& vs.hoveredHero == null);
				if (state == 1) {
					touchScreenPos[0] = tx;
					touchScreenPos[1] = ty;
					ViewState.screenToTile(touchScreenPos, touchTile);
					if (touchTile[0] == ViewState.hoverTile[0]
						&& touchTile[1] == ViewState.hoverTile[1]) {
						hit = true;
					} else {
						vs.setCursorMode(2);
						ViewState.pressPos[0] = tx;
						ViewState.pressPos[1] = ty;
					}
				}
				if (state == 6
					&& vs.lastParty != null
					&& vs.selectedParty != null
					&& vs.lastParty.groupId != vs.selectedParty.groupId) {
					hit = false;
				}
				if (vs.lastParty != null
					&& vs.selectedParty != null
					&& vs.lastParty.groupId != vs.selectedParty.groupId) {
					vs.setCursorMode(0);
				}
				if (hit) {
					Keys.press(1048576);
				}
				break;
			}
			// Moves under 4 px from the press point on both axes are ignored until one passes that
			// distance. A drag sets the camera and its target to the start camera minus the
			// finger's zoomed travel on X and plus it on Y: moving 30 px right and 10 px down
			// gives camera x − 30 and y + 10 at zoom 100, and half of that at zoom 200.
			case 8: {
				if (touchPending
					&& Math.abs(touchDownX - event.x) < 4
					&& Math.abs(touchDownY - event.y) < 4)
					break;
				touchPending = false;
				vs.selectedParty = null;
				vs.hoveredParty = null;
				vs.selectedMonster = null;
				vs.hoveredHero = null;
				if (dragging) {
					dragCooldown = 0;
					int dx = dragStartCamera[0] - (zx - dragStartTouch[0]);
					int dy = dragStartCamera[1] + (zy - dragStartTouch[1]);
					ViewState.cameraTarget.x = dx;
					ViewState.cameraTarget.y = dy;
					ViewState.camera.copyFrom(ViewState.cameraTarget);
					vs.updateCamera();
				}
				// After a cursor tap, the camera target follows the finger instead.
				if (tapped) {
					setCameraTarget(tx, ty);
				}
				// The history keeps the five newest deltas with the newest at index 0; once it is
				// full, the oldest array is reused for the new entry.
				int[] rec;
				if (touchHistory.size < 5) {
					rec = new int[] { (int) rx, (int) ry };
				}
				else {
					rec = ((int[]) touchHistory.last());
					rec[0] = (int) rx;
					rec[1] = (int) ry;
					touchHistory.removeAt(touchHistory.size - 1);
				}
				touchHistory.insertAt(rec, 0);
				break;
			}
			// Pinch. zoomTarget is clamped to minZoom–240, then any value above 100 loses 40 but
			// never drops below 100, so 120 gives 100, 180 gives 140 and 240 gives 200. Pinching
			// also ends dragging and tapping.
			case 12: {
				tapped = false;
				zoomTarget = GameState.clamp(zoomTarget
					+ event.zoom,
					minZoom(), 240);
				int scale = zoomTarget;
				if (scale > 100) {
					scale -= 40;
					scale = GameState.max(scale, 100);
				}
				updateZoom(scale);
				dragging = false;
				break;
			}
			default:
				break;
		}
		return false;
	}

	public final boolean canActOnTile(
		int[] tile, int mode, boolean showMessage) {
		// Falls back to GameState.current() when the form has no game state yet. Mode 2 and any
		// mode other than 0, 1 and 3 pass once the tile is inside mapCache.
		if (gameState == null)
			gameState = GameState.current();
		if (!gameState.mapCache.containsTile(tile))
			return false;
		Tile tt = gameState.tiles[tile[1]][tile[0]];
		// Mode 0 rejects tiles of kind 1, 2 or 10 and any tile where isStreet is false; modes 1
		// and 3 need isStreet only. Tiles outside mapCache fail silently, and messages appear only
		// when showMessage is true.
		if (mode == 0) {
			if (tt.kind == 1 || tt.kind == 10
				|| tt.kind == 2) {
				if (showMessage)
					Board.showMessage("建設物があります");
				return false;
			}
			if (!MapData.isStreet(tile[0], tile[1])) {
				if (showMessage)
					Board.showMessage("街内を選択してください");
				return false;
			}
		} else if (mode != 1 && mode != 2) {
			if (mode == 3
				&& !MapData.isStreet(tile[0], tile[1])) {
				if (showMessage)
					Board.showMessage("街内を選択してください");
				return false;
			}
		} else if (mode == 1
			&& !MapData.isStreet(tile[0], tile[1])) {
			if (showMessage)
				Board.showMessage("街内を選択してください");
			return false;
		}
		return true;
	}

	public final void selectUnit(int index) {
		// Rebuilds visibleEntries from all heroes in order, resets an index past the end to 0, and
		// enters state 5, which pans to that hero and then hands over to the quest list in state
		// 4.
		selectedIndex = index;
		if (visibleEntries.size() > 0)
			visibleEntries.removeAllElements();
		for (int i = 0; i < gameState.heroes.size(); i++) {
			Hero hero = ((Hero) gameState.heroes.elementAt(i));
			visibleEntries.addElement(hero);
		}
		if (selectedIndex >= visibleEntries.size())
			selectedIndex = 0;
		setState(5);
	}

	@Override
	public final void onPointerMoveAt(
		int pointerId, int pointerIndex) {
		super.onPointerMoveAt(pointerId, pointerIndex);
	}

	/**
	 * Draws at the map area's top right with x as its right edge. While the selected hero has no
	 * target, a box 77 px left of x shows its remaining duration (less partner.slot − partner.id
	 * when it has a partner), and the town.gold row moves 18 px down. Without Japanese text, the
	 * digits shift 7 px left and the suffix sprite 6 px left.
	 */
	public final void drawHud(Graphics g, int x, int y) {
		if (town.hasSelectedHero()) {
			Hero hero = town.selectedHero;
			if (hero.getTarget() == null) {
				int left = x - 77;
				g.drawImage(gameState.sprites.images[0x56], left,
					y);
				GameState.drawSprite(g, left + 3, y + 2,
					gameState.sprites.sheets[0x4b], gameState.sprites.images[0x54], 1);
				int num;
				if (hero.partner != null) {
					num = hero.getResident().getDuration()
						- (hero.partner.slot
							- hero.partner.id);
				}
				else {
					num = hero.getResident().getDuration();
				}
				if (Text.isJapanese()) {
					gameState.drawDigits(g, 10, num, x - 23 + 3,
						y + 3, 0, 2);
				}
				else {
					gameState.drawDigits(g, 10, num, x - 23 + 3 - 7,
						y + 3, 0, 2);
				}
				if (Text.isJapanese()) {
					GameState.drawSprite(g, x - 12, y + 6,
						gameState.sprites.sheets[0x4c], gameState.sprites.images[0x55], 1);
				}
				else {
					GameState.drawSprite(g, x - 12 - 6, y + 6,
						gameState.sprites.sheets[0x4b], gameState.sprites.images[0x54], 3);
				}
				y += 18;
			}
		}
		GameState.drawSprite(g, x - 58 + 1, y,
			gameState.sprites.sheets[0x4b], gameState.sprites.images[0x54], 2);
		gameState.drawCount(g, 20, town.gold, x - 3 + 1, y + 5);
	}

	@Override
	public final boolean onUpdate() throws IOException {
		if (gameState.progress.ints[13] != 1) {
			gameState.progress.ints[13] = 1;
		}
		// Action 105 marks the last trial-end message: the form stack is exited, Launcher opens a
		// page built from the package name with its last character dropped, and the update ends
		// there.
		if (pendingDialog != null) {
			if (pendingDialog.action == 105) {
				Forms.exit();
				String pn = IApplication.getApplication().getPackageName();
				Launcher
					.open("market://details?id="
						+ pn.substring(0, pn.length() - 1));
				return true;
			}
			pendingDialog = null;
		}
		// A result of 0 with enough gold pays and restarts the week count. Anything else cancels
		// the target; if the result was 0 but gold was short, the shortage event is posted too.
		if (pendingResultDialog != null) {
			int choice = pendingResultDialog.choice;
			pendingResultDialog = null;
			// The cost is summed again from goldValue as the last weekly refreshCost left it.
			int cost = 0;
			for (int i = 0; i < town.selectedHeroIds.size(); i++) {
				int advIndex = ((Integer) town.selectedHeroIds
					.elementAt(i)).intValue();
				cost += gameState.adventurers[advIndex].goldValue;
			}
			if (choice == 0 && gameState.canAfford(cost)) {
				town.daysSinceSelect = 0;
				gameState.spendGold(cost, 4);
				gameState.pushEvent(25, null);
			} else {
				if (choice == 0 && !gameState.canAfford(cost)) {
					gameState.postEvent(11, null, null);
				}
				town.cancelTarget();
				gameState.postEvent(80, null, null);
				town.applyCost(-10);
				if (!gameState.hasFlag(162))
					gameState.postEvent(162, null, null);
				gameState.pushEvent(26, null);
			}
		}
		long startTime = System.currentTimeMillis();
		tickCount = (tickCount + 1) % Integer.MAX_VALUE;
		// Two simulation steps run per update when stats.ints[13] is 1, but only in state 0, and
		// the loop stops early when updateState returns true.
		int steps = gameState.stats.ints[13] == 1 ? 2 : 1;
		if (state != 0)
			steps = 1;
		renderPhase = 1;
		updatePhase = 0;
		// Before the steps, states 4 and 5 animate sprite sheet 0x15, the sheet render draws
		// beside the quest button; states 0 and 1 update the view state; and state 2 locks the
		// camera onto the dispatcher's tile.
		if (state == 4 || state == 5) {
			gameState.sprites.sheets[0x15].animate();
		}
		else if (state == 0 || state == 1) {
			gameState.viewState.update();
		}
		else if (state == 2) {
			ViewState.tileToScreen(Town.dispatcher.tile, ViewState.markerScreen);
			ViewState.camera.x = ViewState.markerScreen[0];
			ViewState.camera.y = ViewState.markerScreen[1];
		}
		for (int ssi = 0; ssi < steps; ssi++) {
			if (updateState()) break;
		}
		renderPhase = -1;
		updateMillis = System.currentTimeMillis() - startTime;
		return true;
	}

	@Override
	public final boolean canLeave() {
		return true;
	}

	@Override
	public final boolean onLeave() {
		// Releases the overlay sprites and the header graphics; onEnter loads new overlay sprites
		// and calls rebuildMenuBar when the form is entered again.
		if (gameState.overlayUi != null) {
			gameState.overlayUi.release();
		}
		gameState.overlayUi = null;
		if (gameState.topGraphics != null) {
			gameState.topGraphics.dispose();
		}
		gameState.topGraphics = null;
		System.gc();
		return true;
	}

	/** Draws the map and its header anew on the next frame (after the settings changed). */
	public void refresh() {
		redrawNeeded = true;
		rebuildMenuBar();
	}

	/** 上部のメニューバーをキャッシュイメージに描き直す。 */
	public final void rebuildMenuBar() {
		// Recreates the header image at screen width × viewY, fills it with the sky color, and
		// resets every cached header value so render redraws the date and gold on the next frame.
		GameState gs = this.gameState;
		if (gs.topGraphics != null) {
			gs.topGraphics.dispose();
		}
		gs.topGraphics = null;
		if (gs.topSurface != null) {
			gs.topSurface.dispose();
		}
		gs.topSurface = null;
		gs.topSurface = Image.create(
			Screen.width(),
			viewY);
		gs.topGraphics = gs.topSurface.getGraphics();
		gs.cachedPhase = -1;
		gs.cachedYear = -1;
		gs.cachedMonth = -1;
		gs.cachedWeek = -1;
		gs.cachedHeaderI = -1;
		gs.cachedHeaderJ = -1;
		gs.cachedGold = Integer.MIN_VALUE;
		Graphics tg = gs.topGraphics;
		tg.setColor(Graphics.rgb(128, 210, 255));
		tg.fillRect(0.0F, 0.0F,
			gs.topSurface.getWidth(),
			gs.topSurface.getHeight());
		// Each of the seven slots is drawn from sprite image 0x1a according to its menuSliceIndex
		// kind: kinds 1 and 3 as one piece, kind 5 as a capped bar, and kinds 2 and 4 by repeating
		// menuSliceTail. Zero-width slots are skipped, and a failure in one slot is printed
		// without stopping the others. At 340 px, slot 4 spans 119 to 217, which is 98 px drawn as
		// 89 + 9.
		for (int mi = 0; mi < menuSliceIndex.length; mi++) {
			try {
				int si = menuSliceIndex[mi];
				int x = getMenuSlotX(mi);
				int xw = getMenuSlotX(mi + 1) - x;
				if (xw <= 0)
					continue;
				if (si != 5 && si != 2 && si != 4) {
					tg.drawRegion(
						gs.sprites.images[0x1a],
						x,
						0.0F,
						menuSlices[si][0],
						0, menuSlices[si][1], 24);
					continue;
				}
				if (si == 5) {
					if (xw <= GameForm.barWidth) {
						tg.drawRegion(
							gs.sprites.images[0x1a],
							x,
							0.0F,
							menuSlices[si][0],
							0, GameForm.barWidth,
							24);
						continue;
					}
					tg.drawRegion(
						gs.sprites.images[0x1a],
						x,
						0.0F,
						barSlices[0][0],
						0, barSlices[0][1], 24);
					int len = xw - (barSlices[0][1] + barSlices[2][1]);
					int xx2 = barSlices[0][1];
					int len2;
					for (; len > 0; len -= len2) {
						len2 = GameState.clamp(len, 1, barSlices[1][1]);
						tg.drawRegion(
							gs.sprites.images[0x1a],
							x + xx2,
							0.0F,
							barSlices[1][0],
							0,
							len2, 24);
						xx2 += len2;
					}
					tg.drawRegion(
						gs.sprites.images[0x1a],
						x + xx2,
						0.0F,
						barSlices[2][0], 0,
						barSlices[2][1], 24);
					continue;
				}
				if (si == 2 || si == 4) {
					// A slot no wider than the piece gets the whole 89 px piece, and slots drawn
					// later to its right paint over any overflow.
					if (xw <= GameForm.menuTailWidth) {
						tg.drawRegion(
							gs.sprites.images[0x1a],
							x,
							0.0F,
							menuSlices[si][0],
							0, GameForm.menuTailWidth,
							24);
						continue;
					}
					int xx2 = 0;
					int len2;
					for (; xw > 0; xw -= len2) {
						len2 = GameState.clamp(xw, 1,
							menuSliceTail[0][1]);
						tg.drawRegion(
							gs.sprites.images[0x1a],
							x + xx2,
							0.0F,
							menuSliceTail[0][0],
							0,
							len2, 24);
						xx2 += len2;
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		// The three labels sit 2, 1 and 2 px right of the x positions where render draws the year,
		// month and week numbers.
		int xp = getMenuSlotX(2);
		gs.sprites.sheets[8].drawIndexed(tg, xp + 25,
			9.0F, gs.sprites.images, 10);
		gs.sprites.sheets[8].drawIndexed(tg, xp + 55,
			9.0F, gs.sprites.images, 11);
		gs.sprites.sheets[8].drawIndexed(tg, xp + 78,
			9.0F, gs.sprites.images, 12);
	}

	/** 次の描画でマップ全体を描き直させる。 */
	public final void requestRedraw() {
		redrawNeeded = true;
	}

	/**
	 * Clears tile flag 2 everywhere, then sets it on each in-map, unoccupied neighbor (by
	 * Rng.NEIGHBOR_OFFSETS) of the center of every region of kind 0 or 3.
	 */
	public final void resetTileFlags() {
		GameState gs = this.gameState;
		for (int y = 0; y < gs.tiles.length; y++) {
			for (int x = 0; x < gs.tiles[y].length; x++) {
				Tile tile = gs.tiles[y][x];
				tile.flags = Bits.clear(tile.flags, 2);
			}
		}
		for (int rd = 0; rd < gs.regions.size(); rd++) {
			Region ra = ((Region) gs.regions.elementAt(rd));
			if (ra.kind == 0 || ra.kind == 3) {
				for (int nd = 0; nd < Rng.NEIGHBOR_OFFSETS.length; nd++) {
					int tx = ra.center[0] + Rng.NEIGHBOR_OFFSETS[nd][0];
					int ty = ra.center[1] + Rng.NEIGHBOR_OFFSETS[nd][1];
					if (MapData.isInside(tx, ty)
						&& !MapData.isOccupied(tx, ty)) {
						Tile tile = gs.tiles[ty][tx];
						tile.flags = Bits.set(tile.flags, 2);
					}
				}
			}
		}
	}

	/**
	 * 現在の画面がゲーム画面かどうかを判定する。
	 * @return ゲーム画面なら true。
	 */
	public final boolean isPlaying() {
		// Compares with the id 9 that this form passes to its base class.
		return Forms.current().getId() == 9;
	}

	@Override
	public final String toString() {
		return "GameForm:" + state + "," + renderPhase + "," + updatePhase;
	}

}
