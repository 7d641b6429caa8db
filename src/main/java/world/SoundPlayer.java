package world;

/** Sound cues; sound is silent here. */
public final class SoundPlayer {
	private static final SoundPlayer instance = new SoundPlayer();

	public static SoundPlayer get() {
		return instance;
	}

	/** Silent. */
	public void playCue() {
	}
}
