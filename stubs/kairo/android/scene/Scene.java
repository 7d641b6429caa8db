// Stand-in for the maker's in-house framework class kairo.android.scene.Scene (no registry serves it).
package kairo.android.scene;

/** A screen on the form stack, known by its id (4 dialogs, 9 the town map). */
public abstract class Scene {
	private final int id;

	protected Scene(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
