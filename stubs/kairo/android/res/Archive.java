// Stand-in for the maker's in-house framework class kairo.android.res.Archive (no registry serves it).
package kairo.android.res;

/** A packed resource file: here it only names the pack, and its art is a blank placeholder. */
public final class Archive {
	public final int group;
	public final int index;

	private Archive(int group, int index) {
		this.group = group;
		this.index = index;
	}

	public static Archive open(int group, int index) {
		return new Archive(group, index);
	}
}
