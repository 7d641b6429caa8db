package world;

/** Sound cues; sound is silent here. */
public final class SoundPlayer {
	public static SoundPlayer get() { throw new UnsupportedOperationException("TODO"); }
	public void playCue() { throw new UnsupportedOperationException("TODO"); }
}
