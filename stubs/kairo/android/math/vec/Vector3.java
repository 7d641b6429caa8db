// Stand-in for the maker's in-house framework class kairo.android.math.vec.Vector3 (no registry serves it).
package kairo.android.math.vec;

public final class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	public Vector3 copyFrom(Vector3 v) {
		return set(v.x, v.y, v.z);
	}
}
