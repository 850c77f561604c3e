package asteroids;

import de.heise.anniversary.contest.asteroids.Ship;

/**
 * Works out for every target how to turn the ship to hit it, aiming where the target will be when
 * the shot arrives.
 */
public class TargetAnalyzer {

	public void updateTargets(GameWorld world) {
		Ship ship = world.getGameStatus().getShip();
		// Without a ship the targets keep the hit values from the last frame that had one.
		if (ship == null) return;
		double heading = world.getAngleMonitor().getAngleRadian();
		for (Target t : world.getTargetMonitor().getTargets()) {
			// Integer division rounds the flight time down.
			int shotFrames = t.getDistance() / AsteroidsConstants.SHOT_VELOCITY;
			int dx = Tools.correctDistX(t.estimateX(shotFrames) - ship.getX());
			int dy = Tools.correctDistY(t.estimateY(shotFrames) - ship.getY());
			// positive: the aim lies counter-clockwise of the heading
			double diff = Tools.calcAngleDiff(Tools.calcAngle(dx, dy), heading);
			// Also rounded down, so less than one step counts as no turn; 45 degrees at 4.21875
			// degrees a step gives 10.
			int turnFrames = (int) (Math.abs(diff) / AsteroidsConstants.ANGLE_RASTER_RADIAN);
			t.setHitShotFrames(shotFrames);
			t.setHitTurnFrames(turnFrames);
			if (turnFrames == 0) {
				t.setHitDirection(TurnDirection.STILL);
			} else {
				t.setHitDirection(diff > 0 ? TurnDirection.LEFT : TurnDirection.RIGHT);
			}
		}
	}
}
