// Replacement for the contest framework, which can't be had here: decodes a frame's vector RAM
// into the objects on screen.
package de.heise.anniversary.contest.asteroids;

import java.util.ArrayList;
import java.util.List;

/**
 * The ship, asteroids, saucer and shots of the last interpreted frame.
 */
public class GameStatus {

	private static final int[] ASTEROID_SHAPES = { 0x8F3, 0x8FF, 0x90D, 0x91A };
	private static final int SAUCER_SHAPE = 0x929;

	Ship ship;
	Saucer saucer;
	final List<Asteroid> asteroids = new ArrayList<Asteroid>();
	final List<Position> shots = new ArrayList<Position>();

	private static int word(byte[] d, int i) {
		return (d[2 * i] & 0xFF) | (d[2 * i + 1] & 0xFF) << 8;
	}

	/** A 10-bit magnitude with the sign in bit 10. */
	private static int signed(int w) {
		return (w & 0x400) != 0 ? -(w & 0x3FF) : w & 0x3FF;
	}

	public void interpretScreen(FramePacket frame, int frameNo) {
		ship = null;
		saucer = null;
		asteroids.clear();
		shots.clear();
		byte[] d = frame.data;
		if (word(d, 0) != 0xE001 && word(d, 0) != 0xE201) return;
		int x = 0, y = 0, scale = 0;
		// ship vectors seen in a row since the last LABS: 0, 1 (first held in dx1/dy1) or done
		int shipVectors = 0, dx1 = 0, dy1 = 0;
		for (int pc = 1; pc < 512;) {
			int w = word(d, pc);
			int op = w >> 12;
			if (op == 0xB || op == 0xD || op == 0xE) return;
			if (op == 0xF) {
				pc++;
				shipVectors = 2;
			} else if (op == 0xC) {
				pc++;
				shipVectors = 2;
				int addr = w & 0xFFF;
				if (addr == SAUCER_SHAPE) {
					saucer = new Saucer(x, y, scale == 15 ? Saucer.Size.BIG : Saucer.Size.SMALL);
				}
				for (int t = 0; t < ASTEROID_SHAPES.length; t++) {
					if (addr == ASTEROID_SHAPES[t]) {
						Asteroid.Size size = scale == 0 ? Asteroid.Size.BIG
								: scale == 15 ? Asteroid.Size.MIDDLE : Asteroid.Size.SMALL;
						asteroids.add(new Asteroid(x, y, size, Asteroid.Type.values()[t]));
					}
				}
			} else if (pc + 1 < 512) {
				int w2 = word(d, pc + 1);
				pc += 2;
				if (op == 0xA) {
					y = w & 0x3FF;
					x = w2 & 0x3FF;
					scale = w2 >> 12;
					shipVectors = 0;
					continue;
				}
				int dy = signed(w), dx = signed(w2), brightness = w2 >> 12;
				if (dx == 0 && dy == 0 && brightness == 15) {
					shots.add(new Position(x, y));
				}
				if (op == 6 && brightness == 12 && dx != 0 && dy != 0 && shipVectors < 2) {
					if (shipVectors == 1 && ship == null) {
						ship = new Ship(x, y, dx1 - dx, dy1 - dy);
					}
					dx1 = dx;
					dy1 = dy;
					shipVectors++;
				} else {
					shipVectors = 2;
				}
			} else {
				return;
			}
		}
	}

	/** Null when no ship is on screen. */
	public Ship getShip() {
		return ship;
	}

	/** In drawn order. */
	public List<Asteroid> getAsteroids() {
		return asteroids;
	}

	/** Null when no saucer is on screen. */
	public Saucer getSaucer() {
		return saucer;
	}

	public List<Position> getShots() {
		return shots;
	}
}
