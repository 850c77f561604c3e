// Replacement for the contest framework, which can't be had here: a decoded screen position.
package de.heise.anniversary.contest.asteroids;

/**
 * A point on the play field, x 0..1023 and y 128..895 with y upwards.
 */
public class Position {

	private final int x, y;

	Position(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
