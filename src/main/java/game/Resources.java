package game;

import core.GameState;

import kairo.android.res.Archive;
import kairo.android.ui.SpriteSet;

/** Startup loader: the sprite sets the screens draw with. */
public final class Resources {
	/** Loads the common sprites, the map markers, the event pictures and the dialogs' icons and frames once. */
	public static void load() {
		GameState gs = GameState.current();
		if (gs.sprites == null) {
			gs.sprites = new SpriteSet();
			gs.sprites.load(Archive.open(0, 0));
		}
		if (gs.bannerPack == null) {
			gs.bannerPack = new SpriteSet();
			gs.bannerPack.load(Archive.open(0, 4));
		}
		if (gs.portraits == null) {
			gs.portraits = new SpriteSet();
			gs.portraits.load(Archive.open(0, 2));
		}
		if (gs.markers == null) {
			gs.markers = new SpriteSet();
			gs.markers.load(Archive.open(0, 1));
		}
		if (gs.eventImages == null) {
			gs.eventImages = new SpriteSet();
			gs.eventImages.load(Archive.open(0, 5));
		}
		if (gs.icons == null) {
			gs.icons = new SpriteSet();
			gs.icons.load(Archive.open(0, 2));
			gs.frames = new SpriteSet();
			gs.frames.load(Archive.open(0, 3));
		}
	}
}
