// Stand-in for the maker's in-house framework class kairo.android.ui.UiCommands (no registry serves it).
package kairo.android.ui;

/** Runs a command of the platform's own interface; the stand-in's window has none of them. */
public final class UiCommands {
	public static void run(int command) {
	}
}
