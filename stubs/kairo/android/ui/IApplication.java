// Stand-in for the maker's in-house framework class kairo.android.ui.IApplication (no registry serves it).
package kairo.android.ui;

public abstract class IApplication {
	public static IApplication getApplication() {
		throw new UnsupportedOperationException("TODO");
	}

	public abstract String getPackageName();
}
