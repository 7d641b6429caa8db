// Stand-in for the maker's in-house framework class kairo.android.input.InputSource (no registry serves it).
package kairo.android.input;

/** The touch area an event came from: its id and its flags. */
public final class InputSource {
	public int id;
	public int flags;
}
