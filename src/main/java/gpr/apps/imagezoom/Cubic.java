/*
 * Cubic easing curves in which end is the change added to start, so time 0 gives start and time
 * equal to duration gives start plus end.
 */
package gpr.apps.imagezoom;

public class Cubic implements Easing {

	public double easeOut(double time, double start, double end, double duration) {
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}

	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time * time + start;
	}

	public double easeInOut(double time, double start, double end, double duration) {
		// Splits at the midpoint, so with duration 2 and time 1 the result is end/2 + start.
		if ((time /= duration / 2) < 1) return end / 2 * time * time * time + start;
		return end / 2 * ((time -= 2) * time * time + 2) + start;
	}
}
