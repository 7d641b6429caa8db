// Stand-in for the maker's in-house framework class kairo.core.app.AppConfig (no registry serves it).
package kairo.core.app;

/** The application's settings: the page its menus link to (Launcher.open only prints it). */
public final class AppConfig {
	public static final String LINK = "http://www.example.com/";
}
