/*
 * Checks AngleMonitor's angle counter and AdjustBehaviour's re-adjustment without a server. The
 * first test covers counting turns only while a ship exists, wrapping at 256 and undoing one step.
 * The second covers comparing the counter with the heading on screen after undoing the turn that
 * the screen does not yet show. The third covers adjusting until the screen shows a fixed heading
 * and then counting the pending turn.
 */
package asteroids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import asteroids.behaviours.AdjustBehaviour;

import de.heise.anniversary.contest.asteroids.GameStatus;
import de.heise.anniversary.contest.asteroids.Screens;

import org.junit.Test;

public class AngleTrackingTest {

	@Test
	public void movementWrapsAndOneStepIsUndone() {
		AngleMonitor angle = new AngleMonitor();
		GameStatus game = new GameStatus();
		angle.registerMovement(TurnDirection.LEFT, game);
		assertEquals("no ship, no turn", 0, angle.getAngleCounter());
		Screens.ship(game, 512, 512, 0);
		angle.registerMovement(TurnDirection.LEFT, game);
		// LEFT lowers the counter, and from 0 it wraps to 255.
		assertEquals(255, angle.getAngleCounter());
		angle.registerMovement(TurnDirection.RIGHT, game);
		angle.registerMovement(TurnDirection.RIGHT, game);
		assertEquals(1, angle.getAngleCounter());
		// Undoes only the second RIGHT step.
		angle.ignoreLastMovement();
		assertEquals(0, angle.getAngleCounter());
	}

	@Test
	public void consistencyUndoesTheTurnNotYetShown() {
		AngleMonitor angle = new AngleMonitor();
		GameStatus game = new GameStatus();
		assertTrue("no ship", angle.isConsistent(game, TurnDirection.STILL));
		Screens.ship(game, 512, 512, 65);
		angle.setAngleCounter(64);
		// Undoing the LEFT step raises 64 to 65, the heading shown. With STILL nothing is undone
		// and 64 differs from 65.
		assertTrue(angle.isConsistent(game, TurnDirection.LEFT));
		assertFalse(angle.isConsistent(game, TurnDirection.STILL));
		angle.setAngleCounter(0);
		Screens.ship(game, 512, 512, 255);
		// Undoing RIGHT lowers 0, which wraps to 255.
		assertTrue(angle.isConsistent(game, TurnDirection.RIGHT));
	}

	@Test
	public void adjustingTurnsToAFixpointAndCountsTheLastTurn() {
		TestWorld world = new TestWorld();
		AdjustBehaviour adjust = new AdjustBehaviour();
		adjust.startAdjust();
		Screens.ship(world.game, 512, 512, 10);
		adjust.action(world);
		assertFalse(adjust.isAdjusted());
		assertEquals(TurnDirection.RIGHT, world.turned);
		Screens.ship(world.game, 512, 512, 192);
		world.lastTurn = TurnDirection.RIGHT;
		adjust.action(world);
		assertTrue(adjust.isAdjusted());
		// The 192 on screen plus the RIGHT step that is not yet shown gives 193.
		assertEquals(193, world.getAngleMonitor().getAngleCounter());
	}
}
