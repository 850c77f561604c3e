// Replacement for the contest framework, which can't be had here: a decoded asteroid.
package de.heise.anniversary.contest.asteroids;

/**
 * An asteroid: its size comes from the position's scale, its type from the shape it calls.
 */
public class Asteroid extends Position {

	public enum Size { BIG, MIDDLE, SMALL }

	/** One value for each of the four asteroid shapes. */
	public enum Type { TYPE1, TYPE2, TYPE3, TYPE4 }

	private final Size size;
	private final Type type;

	Asteroid(int x, int y, Size size, Type type) {
		super(x, y);
		this.size = size;
		this.type = type;
	}

	public Size getSize() {
		return size;
	}

	public Type getType() {
		return type;
	}
}
