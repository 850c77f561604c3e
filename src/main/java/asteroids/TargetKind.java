/*
 * Classifies targets into three asteroid sizes and two UFO sizes. Each kind records whether it is
 * a UFO and has a min and max radius. The detector uses the max radius for ship collisions and the
 * min radius for shot hits and estimate quality.
 */
package asteroids;

import de.heise.anniversary.contest.asteroids.Asteroid;
import de.heise.anniversary.contest.asteroids.Saucer;

public enum TargetKind {
	
	SMALL_ASTEROID(false, 5, 8),
	MEDIUM_ASTEROID(false, 18, 20),
	BIG_ASTEROID(false, 36, 40),
	SMALL_UFO(true, 6, 8),
	BIG_UFO(true, 10, 12);
	
	private boolean ufo;
	private int minRadius, maxRadius;
	
	private TargetKind(boolean ufo, int minRadius, int maxRadius) {
		this.ufo = ufo;
		this.minRadius = minRadius;
		this.maxRadius = maxRadius;
	}
	
	/**
	 * A size outside BIG, MIDDLE and SMALL throws an AssertionError.
	 */
	public static TargetKind getAsteroidKind(Asteroid a) {
		switch (a.getSize()) {
		case BIG:
			return BIG_ASTEROID;
		case MIDDLE:
			return MEDIUM_ASTEROID;
		case SMALL:
			return SMALL_ASTEROID;
		default:
			throw new AssertionError("Unkown kind: "+a.getSize());
		}
	}
	
	public static TargetKind getUfoKind(Saucer s) {
		return s.getSize() == Saucer.Size.SMALL ? SMALL_UFO : BIG_UFO; 
	}
	
	public boolean isUfo() {
		return ufo;
	}
	
	public int getMinRadius() {
		return minRadius;
	}
	
	public int getMaxRadius() {
		return maxRadius;
	}

}
