package game;

import java.util.Vector;

/** The form stack: only the top form is updated, all are drawn from the bottom up. */
public final class Forms {
	public static final Vector stack = new Vector();
	/** Forms opened during this frame, in the order they are to be shown. */
	public static final Vector queue = new Vector();
	public static boolean exited;

	public static BaseForm current() { throw new UnsupportedOperationException("TODO"); }
	public static BaseForm getForm(int index) { throw new UnsupportedOperationException("TODO"); }
	public static int size() { throw new UnsupportedOperationException("TODO"); }
	/** Pushes f at once and enters it. */
	public static void push(BaseForm f) { throw new UnsupportedOperationException("TODO"); }
	/** Queues f; flush() shows the queued forms so that the first queued is on top. */
	public static void open(BaseForm f) { throw new UnsupportedOperationException("TODO"); }
	public static void flush() { throw new UnsupportedOperationException("TODO"); }
	public static boolean pop() { throw new UnsupportedOperationException("TODO"); }
	public static void remove(BaseForm f) { throw new UnsupportedOperationException("TODO"); }
	/** Leaves every form; the frame loop ends. */
	public static void exit() { throw new UnsupportedOperationException("TODO"); }
}
