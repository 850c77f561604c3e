// Replacement for the contest framework, which can't be had here: the decoded ship.
package de.heise.anniversary.contest.asteroids;

/**
 * The player's ship; its orientation is the first of its two vectors minus the second.
 */
public class Ship extends Position {

	private final Position orientation;

	Ship(int x, int y, int ox, int oy) {
		super(x, y);
		orientation = new Position(ox, oy);
	}

	public Position getOrientation() {
		return orientation;
	}
}
