package asteroids.behaviours;

import asteroids.Behaviour;
import asteroids.GameWorld;
import asteroids.Target;

/**
 * Fires when a shot now would hit a target, and turns toward the target that is quickest to aim
 * at among those that may be shot at.
 */
public class GreedyBehaviour implements Behaviour {

	public static final int PRIORITY = 10;

	@Override
	public void action(GameWorld world) {
		Target hit = world.getTargetDetector().detect(world);
		// fire() can refuse, and a bullet is registered only for a shot actually granted.
		if (hit != null && world.fire()) {
			world.getBulletMonitor().registerFire(hit, world);
		}
		// Targets that appeared in this frame's sync have no hit direction yet.
		Target best = null;
		for (Target t : world.getTargetMonitor().getTargets()) {
			if (t.getHitDirection() != null && t.isFirePermission(world) && t.isDistanceOk(world)
					&& (best == null || t.getHitTurnFrames() < best.getHitTurnFrames())) {
				best = t;
			}
		}
		if (best != null) {
			world.turn(best.getHitDirection(), PRIORITY);
		}
	}
}
