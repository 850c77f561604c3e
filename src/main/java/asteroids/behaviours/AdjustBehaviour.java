/*
 * Resynchronises the world's angle counter with the ship's real heading. Each action call turns
 * right until the reported orientation equals the AngleMonitor.DATA row at index 64 or 192. It
 * then sets the counter to that index, minus one after a left turn or plus one after a right turn.
 * startAdjust clears the flag, and isAdjusted reports success.
 */
package asteroids.behaviours;

import asteroids.AngleMonitor;
import asteroids.Behaviour;
import asteroids.GameWorld;
import asteroids.TurnDirection;

import de.heise.anniversary.contest.asteroids.Position;

public class AdjustBehaviour implements Behaviour {

	private static final int FIXPOINT_ONE= 64;
	/**
	 * Expected orientation rows for the two fixpoint indices, read once when the class loads.
	 */
	private static final int[] FIXPOINT_ONE_DATA = AngleMonitor.DATA[FIXPOINT_ONE];
	private static final int FIXPOINT_TWO= 192;
	private static final int[] FIXPOINT_TWO_DATA = AngleMonitor.DATA[FIXPOINT_TWO];
	/**
	 * Starts true, so no adjustment runs until startAdjust.
	 */
	private boolean adjusted = true;
	
	public boolean isAdjusted() {
		return adjusted;
	}
	
	public void startAdjust() {
		System.out.println("ADJUST...");
		adjusted = false;
	}
	
	private void adjustAngleCounter( GameWorld world, int value ) {
		final AngleMonitor angle = world.getAngleMonitor();
		final int oldVal = angle.getAngleCounter();
		int newVal = value;
		switch ( world.getLastTurn() ) {
		case LEFT: 
			newVal--;
			break;
		case RIGHT:
			newVal++;
			break;
		default:
			break;
		}
		angle.setAngleCounter(newVal);
		System.out.println("ADJUSTED: "+oldVal+" -> "+newVal+" ("+value+")");
		adjusted = true;
	}

	@Override
	public void action(final GameWorld world) {
		
		Position o = world.getGameStatus().getShip().getOrientation();
		if ( (o.getX()==FIXPOINT_ONE_DATA[0]) && (o.getY()==FIXPOINT_ONE_DATA[1]) ) {
			adjustAngleCounter(world,FIXPOINT_ONE);
		} else if ( o.getX()==FIXPOINT_TWO_DATA[0] && o.getY()==FIXPOINT_TWO_DATA[1]) {
			adjustAngleCounter(world,FIXPOINT_TWO);
		} else {
			adjusted = false;
			// keep turning until a fixpoint orientation is reached
			world.turn(TurnDirection.RIGHT, 100);
		}
	}

}
