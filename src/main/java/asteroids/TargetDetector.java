/*
 * Looks for a target that a shot fired at the ship's current angle would hit. It copies each
 * target's position and speed, then advances them in quarter-frame steps beside the shot path that
 * ShotData records for the angle counter. Along the way it marks targets predicted to come within
 * collision range of the ship. It returns the first target that passes the fire checks and that
 * the shot path meets. If none is found, well-tracked targets that were not predicted to collide
 * lose their collision mark.
 */
package asteroids;

import asteroids.data.ShotData;

import de.heise.anniversary.contest.asteroids.GameStatus;

public class TargetDetector {
	
	private static final int SHIP_RADIUS = 20;
	private static final int VECTOR_SIZE = 30;
	private static final int INTER_CYCLES = 4;
	private static final int RANGE_SHOOT = 68;
	private static final int RANGE_SCAN = 180;
	
	/**
	 * Working copies of the targets' positions and speeds, advanced in place during a scan. They
	 * index targets directly, so at most VECTOR_SIZE targets fit.
	 */
	private float[] x = new float[VECTOR_SIZE];
	private float[] y = new float[VECTOR_SIZE];
	private float[] vx = new float[VECTOR_SIZE];
	private float[] vy = new float[VECTOR_SIZE];
	
	
	private boolean[] onCollision = new boolean[VECTOR_SIZE];
	
	private static boolean isHit(int x1, int y1, int x2, int y2, int r) {
		int dist = Tools.calcDistance(x1, y1, x2, y2);
		if (dist <= r) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Holds fire when the target returned by getTargetOnCollision collides within 80 frames and 3
	 * or more shots are already on screen, unless this target is itself a predicted collider.
	 */
	private boolean isAmmoAvailable(Target t, GameWorld world, TargetMonitor targets, int shotCount) {
		if (t.isOnCollision()) return true;
		Target col = targets.getTargetOnCollision(world);
		if (col != null && col.getEtcFramesLeft(world) < 80 && shotCount >= 3) {
			return false;
		}
		return true;
	}

	public Target detect(GameWorld world) {
		GameStatus game = world.getGameStatus();
		TargetMonitor targets = world.getTargetMonitor();

		if (game.getShip() == null) return null;
		if (targets.getTargetCount() == 0) return null;
		
		int shipX = game.getShip().getX();
		int shipY = game.getShip().getY();
		
		int count = targets.getTargetCount();
		
		for (int i=0; i<count; i++) {
			Target t = targets.getTarget(i);
			onCollision[i] = false;
			x[i] = t.getX();
			y[i] = t.getY();
			vx[i] = t.getSpeedX();
			vy[i] = t.getSpeedY();
		}
		
		int ac = world.getAngleMonitor().getAngleCounter();
		// Offsets of the recorded shot path from the ship for the current angle counter, one row
		// per frame.
		int[][] slot = ShotData.getData(ac);
		if (slot == null) {
			System.out.println ("********************* EMPTY SLOT *************************> "+ac);
			return null;
		}
		
		// Each frame is split into INTER_CYCLES substeps. Collisions are checked up to RANGE_SCAN
		// frames ahead, and shots only from frame 1 to RANGE_SHOOT-2, the last recorded step.
		for (int cycle = 0; cycle<RANGE_SCAN; cycle++) {
			boolean shotRecorded = cycle >= 1 && cycle < RANGE_SHOOT-1;
			for (int interCycle = 0; interCycle<INTER_CYCLES; interCycle++) {
				int sx = 0, sy = 0;
				// interpolated shot position between two recorded frames
				if (shotRecorded) {
					// dx is the step from row cycle-1 to row cycle. The substeps start half a step
					// before row cycle-1 and advance by a quarter step each. Example: dx 8 gives
					// offsets -2, 0, 2 and 4.
					int dx = slot[cycle-1+1][0] - slot[cycle-1][0];
					int dy = slot[cycle-1+1][1] - slot[cycle-1][1];
					sx = shipX + slot[cycle-1][0] - dx/2 + dx*(interCycle+1)/INTER_CYCLES;
					sy = shipY + slot[cycle-1][1] - dy/2 + dy*(interCycle+1)/INTER_CYCLES;
				}
				for (int i=0; i<count; i++) {
					// Targets with zero speed, including those with fewer than 2 samples, get
					// neither collision nor shot checks.
					if (vx[i] ==0f && vy[i] == 0f) continue;
					x[i] += vx[i]/INTER_CYCLES;
					x[i] = Tools.correctX(x[i]);
					y[i] += vy[i]/INTER_CYCLES;
					y[i] = Tools.correctY(y[i]);
					Target target = targets.getTarget(i);
					// The collision radius is the kind's max radius plus 20 for the ship. Each
					// later hit overwrites the stored frame with frame number + cycle.
					if (isHit(shipX, shipY, (int) x[i], (int) y[i], target.getKind().getMaxRadius() + SHIP_RADIUS)) {
						int etc = world.getFrameNo()+cycle;
						target.setOnCollision(etc);
						onCollision[i] = true;
					}
					if (!shotRecorded) continue;

					if ((target.isGoodEstimation() || target.isOnCollision())
							&& target.isFirePermission(world)
							&& target.isDistanceOk(world)) {
						
						int shotCount = game.getShots().size();
						if (isAmmoAvailable(target, world, targets, shotCount)) {
							
							// The shot must come within the kind's min radius, capped at 10: 5 for
							// a small asteroid and 10 for a big one.
							int r = Math.min(target.getKind().getMinRadius(), 10);
							if (isHit(sx, sy, (int) x[i], (int) y[i], r)) {
								return target;
							}
							
						}
					}
				}
			}
		}
		
		// Reached only when no target is returned. Collision marks are cleared only for targets
		// with at least 8 samples, so poorly tracked targets keep theirs.
		for (int i=0; i<count; i++) {
			Target t = targets.getTarget(i);
			if (!onCollision[i] && t.isBufferSuitableFilled()) {
				t.setOnCollision(0);
			}
		}
		
		return null;
	}

}
