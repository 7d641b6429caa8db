// Stand-in for the maker's in-house framework class kairo.android.util.ObjectList (no registry serves it).
package kairo.android.util;

public final class ObjectList {
	public Object[] items = new Object[8];
	public int size;

	public void clear() { throw new UnsupportedOperationException("TODO"); }
	public void add(Object o) { throw new UnsupportedOperationException("TODO"); }
	public Object last() { throw new UnsupportedOperationException("TODO"); }
	public void removeAt(int index) { throw new UnsupportedOperationException("TODO"); }
	public void insertAt(Object o, int index) { throw new UnsupportedOperationException("TODO"); }
}
