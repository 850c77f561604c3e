/*
 * Each frame, holds still or turns with even chance, with the turn direction flipping every ten
 * seconds of wall-clock time. Fires whenever the angle counter is a multiple of 64.
 */
package asteroids.behaviours;

import asteroids.Behaviour;
import asteroids.GameWorld;
import asteroids.TurnDirection;

public class SquareBehaviour implements Behaviour {

	public SquareBehaviour() {}

	@Override
	public void action(GameWorld world) {
		
		long t= System.currentTimeMillis();
		
		if ( Math.random() >= 0.5) {
			world.turn(TurnDirection.STILL, 0);
		} else {
			// turn direction alternates every 10 seconds
			if ( (t/10000) % 2 == 0)  {
				world.turn(TurnDirection.LEFT,0);
			} else {
				world.turn(TurnDirection.RIGHT,0);
			}
		}
		if ( world.getAngleMonitor().getAngleCounter() % 64 == 0 )
			world.fire();

	}
}
