package game;

import core.GameState;

import kairo.android.res.Archive;
import kairo.android.ui.SpriteSet;

/** Startup loader: the sprite sets the screens draw with. */
public final class Resources {
	/** Loads the common sprites and the map markers once. */
	public static void load() {
		GameState gs = GameState.current();
		if (gs.sprites == null) {
			gs.sprites = new SpriteSet();
			gs.sprites.load(Archive.open(0, 0));
		}
		if (gs.markers == null) {
			gs.markers = new SpriteSet();
			gs.markers.load(Archive.open(0, 1));
		}
	}
}
