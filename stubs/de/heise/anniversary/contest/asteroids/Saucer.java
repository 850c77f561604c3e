// Replacement for the contest framework, which can't be had here: the decoded saucer.
package de.heise.anniversary.contest.asteroids;

/**
 * The saucer, big or small by the position's scale.
 */
public class Saucer extends Position {

	public enum Size { BIG, SMALL }

	private final Size size;

	Saucer(int x, int y, Size size) {
		super(x, y);
		this.size = size;
	}

	public Size getSize() {
		return size;
	}
}
