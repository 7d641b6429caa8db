package world;

import core.GameState;

/** Tells the player about a dispatch: event 171 + kind, <0> = the target's species. */
public final class Notifier {
	/** kind 0: the dispatcher from set out for to (which becomes its quarry); 1: it drove to off. */
	public static void announce(int kind, Party from, Party to) {
		if (kind == 0)
			from.target = to;
		GameState.current().postEvent(171 + kind, to.getSummary().title, null);
	}
}
