package de.heise.anniversary.contest.asteroids;

import asteroids.AngleMonitor;

/**
 * Sets a GameStatus as a decoded frame would leave it.
 */
public class Screens {

	public static void ship(GameStatus game, int x, int y, int angleCounter) {
		// The orientation row for that counter, so the ship shows exactly this heading.
		int[] o = AngleMonitor.DATA[angleCounter];
		game.ship = new Ship(x, y, o[0], o[1]);
	}

	/** Replaces the asteroids by ones of the given size at the x, y pairs, in that order. */
	public static void asteroids(GameStatus game, Asteroid.Size size, int... xy) {
		// Cleared first: asteroids replaces the field, addAsteroids appends to it.
		game.asteroids.clear();
		addAsteroids(game, size, xy);
	}

	public static void addAsteroids(GameStatus game, Asteroid.Size size, int... xy) {
		// xy must hold pairs; an odd length throws on the last x.
		for (int i = 0; i < xy.length; i += 2) {
			game.asteroids.add(new Asteroid(xy[i], xy[i + 1], size, Asteroid.Type.TYPE1));
		}
	}

	/** A small saucer at x, y, or none for null. */
	public static void saucer(GameStatus game, int[] xy) {
		game.saucer = xy == null ? null : new Saucer(xy[0], xy[1], Saucer.Size.SMALL);
	}
}
