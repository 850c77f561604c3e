package asteroids.data;

import asteroids.AngleMonitor;
import asteroids.AsteroidsConstants;

/**
 * The shot's {x, y} offset from the ship for every angle counter, one row per frame after it
 * appears: row k lies k * SHOT_VELOCITY along the counter's heading.
 */
public class ShotData {

	/**
	 * TargetDetector reads rows up to index RANGE_SHOOT - 2 = 66.
	 */
	private static final int ROWS = 67;

	private static final int[][][] DATA = new int[256][ROWS][2];

	static {
		AngleMonitor angle = new AngleMonitor();
		for (int ac = 0; ac < 256; ac++) {
			float[] arc = angle.getArcVector(ac);
			for (int k = 0; k < ROWS; k++) {
				// Row 0 is the ship's own position, offset 0 for every counter.
				DATA[ac][k][0] = Math.round(k * AsteroidsConstants.SHOT_VELOCITY * arc[0]);
				DATA[ac][k][1] = Math.round(k * AsteroidsConstants.SHOT_VELOCITY * arc[1]);
			}
		}
	}

	public static int[][] getData(int angleCounter) {
		// Returns the shared rows, so a caller that writes into them changes them for all; a
		// counter outside 0 to 255 throws.
		return DATA[angleCounter];
	}
}
