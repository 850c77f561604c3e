/*
 * Screen bounds, per-step turn angle, and shot and asteroid limits; WIDTH and HEIGHT count the
 * inclusive bounds, giving 1024 by 768.
 */
package asteroids;

public interface AsteroidsConstants {
	public final static int X_MIN = 0;
	public final static int X_MAX = 1023;
	public final static int Y_MIN = 128;
	public final static int Y_MAX = 895;
	public final static int WIDTH = X_MAX - X_MIN + 1;
	public final static int HEIGHT = Y_MAX - Y_MIN + 1;
	
	/**
	 * Read by AngleMonitor in hundred-thousandths of a degree per counter step, 4.21875 degrees.
	 */
	public final static int ANGLE_RASTER = 421875;
	public final static double ANGLE_RASTER_RADIAN = 0.07363107781851078;

	public final static int SHOT_MAX = 4;
	public final static int SHOT_VELOCITY  = 8;
	public final static int SHOT_LAG  = 1;
	
	public final static int ASTEROID_MAX  = 30;
}
