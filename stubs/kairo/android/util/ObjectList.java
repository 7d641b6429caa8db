// Stand-in for the maker's in-house framework class kairo.android.util.ObjectList (no registry serves it).
package kairo.android.util;

/** A small growable list. */
public final class ObjectList {
	public Object[] items = new Object[8];
	public int size;

	public void clear() {
		for (int i = 0; i < size; i++)
			items[i] = null;
		size = 0;
	}

	public void add(Object o) {
		insertAt(o, size);
	}

	public Object last() {
		return items[size - 1];
	}

	public void removeAt(int index) {
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		items[--size] = null;
	}

	public void insertAt(Object o, int index) {
		if (size == items.length) {
			Object[] a = new Object[size * 2];
			System.arraycopy(items, 0, a, 0, size);
			items = a;
		}
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = o;
		size++;
	}
}
