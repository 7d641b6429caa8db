// Stand-in for the maker's in-house framework class kairo.common.data.Commands (no registry serves it).
package kairo.common.data;

/** Ids of the platform's commands (UiCommands.run). */
public final class Commands {
	/** The platform's menu. */
	public static final int menu = 1;
}
