// Stand-in for the maker's in-house framework class kairo.android.ui.Launcher (no registry serves it).
package kairo.android.ui;

/** Opens nothing: it prints the address it is given. */
public final class Launcher {
	public static void open(String address) {
		System.out.println("Launcher.open " + address);
	}
}
