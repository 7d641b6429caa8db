// Stand-in for the maker's in-house framework class kairo.android.anim.Tween (no registry serves it).
package kairo.android.anim;

public final class Tween {
	/** Value between from and to after step of duration steps; mode 0 is linear. */
	public static int interpolate(int from, int to, int duration, int step, int mode) {
		if (step <= 0)
			return from;
		if (step >= duration)
			return to;
		return from + (to - from) * step / duration;
	}
}
