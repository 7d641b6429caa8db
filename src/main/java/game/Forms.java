package game;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

/** The form stack: only the top form is updated, all are drawn from the bottom up. */
public final class Forms {
	public static final Vector stack = new Vector();
	/** Forms opened during this frame, in the order they are to be shown. */
	public static final Vector queue = new Vector();
	public static boolean exited;

	/** The top form, or null when the stack is empty. */
	public static BaseForm current() {
		return stack.isEmpty() ? null : (BaseForm) stack.lastElement();
	}

	public static BaseForm getForm(int index) {
		return (BaseForm) stack.elementAt(index);
	}

	public static int size() {
		return stack.size();
	}

	/** Pushes f at once and enters it. */
	public static void push(BaseForm f) {
		stack.addElement(f);
		try {
			f.onEnter();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Queues f; flush() shows the queued forms so that the first queued is on top. A form already
	 * queued is not queued again (the hire list, mode 27, opens the message postEvent queued).
	 */
	public static void open(BaseForm f) {
		if (!queue.contains(f))
			queue.addElement(f);
	}

	public static void flush() {
		Object[] q = queue.toArray();
		queue.removeAllElements();
		for (int i = q.length - 1; i >= 0; i--)
			push((BaseForm) q[i]);
	}

	/** Asks for a redraw; the frame loop redraws every frame anyway. */
	public static void refresh() {
	}

	public static boolean pop() {
		if (stack.isEmpty())
			return false;
		BaseForm f = (BaseForm) stack.remove(stack.size() - 1);
		f.onLeave();
		return true;
	}

	public static void remove(BaseForm f) {
		if (stack.removeElement(f))
			f.onLeave();
	}

	/**
	 * Shows f: the forms above it leave, or when it is not on the stack every form leaves and f
	 * opens; forms queued this frame are dropped.
	 */
	public static void changeScene(BaseForm f) {
		queue.removeAllElements();
		if (stack.contains(f)) {
			while (current() != f)
				pop();
			return;
		}
		while (pop())
			;
		push(f);
	}

	/** Leaves every form; the frame loop ends. */
	public static void exit() {
		while (pop())
			;
		queue.removeAllElements();
		exited = true;
	}
}
