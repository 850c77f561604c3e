package asteroids.behaviours;

import asteroids.Behaviour;
import asteroids.GameWorld;
import asteroids.Target;

/**
 * Turns toward the target that will hit the ship first, above the greedy behaviour's priority.
 */
public class DefenseBehaviour implements Behaviour {

	public static final int PRIORITY = 50;

	@Override
	public void action(GameWorld world) {
		// Null when no target is on collision; then this behaviour asks for nothing.
		Target t = world.getTargetMonitor().getTargetOnCollision(world);
		if (t != null) {
			// Only turns and never fires; PRIORITY 50 lies above GreedyBehaviour.PRIORITY 10.
			world.turn(t.getHitDirection(), PRIORITY);
		}
	}
}
