/*
 * Checks the target bookkeeping on a TestWorld whose frames are set through Screens. It covers
 * TargetMonitor keeping the same Target objects while asteroids move and dropping those that
 * vanish, and speed averaging across the field wrap and over a full buffer. It also covers fire
 * permission as bullets are registered, age and miss, TargetAnalyzer choosing the turn direction,
 * turn frames and shot frames, and TargetDetector picking the target in the line of fire and
 * marking one on collision. Each sync runs the monitor, the analyzer and the bullet monitor in
 * that order.
 */
package asteroids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.heise.anniversary.contest.asteroids.Asteroid.Size;
import de.heise.anniversary.contest.asteroids.Screens;

import org.junit.Test;

public class TargetTrackingTest {

	@Test
	public void monitorKeepsTargetsWhileTheSaucerComesAndGoes() {
		TestWorld world = new TestWorld();
		TargetMonitor targets = world.getTargetMonitor();
		Screens.asteroids(world.game, Size.BIG, 100, 200, 300, 400);
		world.sync();
		// The first sync creates targets in the order the asteroids are listed.
		Target a = targets.getTarget(0), b = targets.getTarget(1);
		Screens.asteroids(world.game, Size.BIG, 101, 200, 302, 400);
		Screens.saucer(world.game, new int[] { 0, 500 });
		world.sync();
		assertEquals(3, targets.getTargetCount());
		assertSame(a, targets.getTarget(0));
		assertSame(b, targets.getTarget(1));
		assertTrue(targets.getUfo().getKind().isUfo());
		// b moved from x 300 to 302 in one frame, a speed of 2.
		assertEquals(2f, b.getSpeedX(), 0.001f);
		Screens.asteroids(world.game, Size.BIG, 102, 200, 304, 400);
		Screens.saucer(world.game, null);
		world.sync();
		assertEquals(2, targets.getTargetCount());
		assertFalse(targets.isUfo());
		// a is shot: it is gone, b keeps its place in the new order, the pieces are new
		Screens.asteroids(world.game, Size.BIG, 306, 400);
		Screens.addAsteroids(world.game, Size.MIDDLE, 103, 200, 103, 201);
		Screens.saucer(world.game, new int[] { 4, 500 });
		world.sync();
		assertEquals(4, targets.getTargetCount());
		assertSame(b, targets.getTarget(0));
		assertFalse(targets.isAlive(a));
		assertEquals(TargetKind.MEDIUM_ASTEROID, targets.getTarget(1).getKind());
		assertTrue(targets.getTarget(3).getKind().isUfo());
	}

	@Test
	public void speedIsAveragedAcrossTheWrapAndTheFullBuffer() {
		Target t = new Target(TargetKind.SMALL_UFO, null);
		t.setPosition(1010, 300);
		t.setPosition(1018, 302);
		// 1010 to 1018 is +8, and 1018 to 2 must also count as +8 across the right edge, so the
		// average stays 8.
		t.setPosition(2, 304);
		assertEquals(8f, t.getSpeedX(), 0.001f);
		assertEquals(2f, t.getSpeedY(), 0.001f);
		// After more than BUFFER_SIZE positions, the earlier steps have left the buffer and only
		// steps of +3 and -1 remain.
		for (int i = 0; i < Target.BUFFER_SIZE + 5; i++) {
			t.setPosition(5 + 3 * i, 304 - i);
		}
		assertEquals(3f, t.getSpeedX(), 0.001f);
		assertEquals(-1f, t.getSpeedY(), 0.001f);
	}

	@Test
	public void firePermissionEndsWithFreshBulletsAndReturnsWhenTheyMiss() {
		TestWorld world = new TestWorld();
		Screens.ship(world.game, 512, 512, 64);
		Screens.asteroids(world.game, Size.BIG, 100, 200, 300, 400, 500, 800);
		Screens.addAsteroids(world.game, Size.SMALL, 600, 300);
		world.sync();
		// Index 3 because the small asteroid was appended after the three big ones.
		Target small = world.getTargetMonitor().getTarget(3);
		Target big = world.getTargetMonitor().getTarget(0);
		assertTrue(small.isFirePermission(world));
		world.getBulletMonitor().registerFire(small, world);
		world.getBulletMonitor().registerFire(big, world);
		world.getBulletMonitor().registerFire(big, world);
		assertFalse("a small one takes one shot", small.isFirePermission(world));
		assertTrue("a big one takes more", big.isFirePermission(world));
		// At age 4 no bullet counts as missed yet, since that needs an age above shotFrames + 3.
		world.frameNo += 4;
		world.sync();
		assertFalse("no shot after the first ones are under way", big.isFirePermission(world));
		// The small target's bullet is now shotFrames + 8 old, past shotFrames + MISS_MARGIN while
		// its target is still alive, so it is missed.
		world.frameNo += small.getHitShotFrames() + 4;
		world.sync();
		assertTrue("the shot missed", small.isFirePermission(world));
		assertEquals(2, big.getFireCount());
		// Leaving out the asteroid at 100, 200 kills big, so its bullets expire on sync.
		Screens.asteroids(world.game, Size.BIG, 300, 400, 500, 800);
		Screens.addAsteroids(world.game, Size.SMALL, 600, 300);
		world.sync();
		assertEquals("the target is gone", 0, big.getFireCount());
	}

	@Test
	public void analyzerTurnsTheShorterWayToTheTarget() {
		TestWorld world = new TestWorld();
		Screens.ship(world.game, 512, 512, 64);
		world.getAngleMonitor().setAngleCounter(64);
		// Seen from 512, 512 with heading 64 (up), 512, 700 lies straight ahead, 300, 600 lies up
		// and to the left, and 700, 700 lies 45 degrees to the right.
		Screens.asteroids(world.game, Size.BIG, 512, 700, 300, 600, 700, 700);
		world.sync();
		new TargetAnalyzer().updateTargets(world);
		TargetMonitor targets = world.getTargetMonitor();
		assertEquals(TurnDirection.STILL, targets.getTarget(0).getHitDirection());
		assertEquals(TurnDirection.LEFT, targets.getTarget(1).getHitDirection());
		assertEquals(TurnDirection.RIGHT, targets.getTarget(2).getHitDirection());
		// 45 degrees at 4.21875 degrees a step
		assertEquals(10, targets.getTarget(2).getHitTurnFrames());
		// 700 - 512 = 188 away, divided by SHOT_VELOCITY with integer division as the analyzer
		// does.
		assertEquals(188 / AsteroidsConstants.SHOT_VELOCITY, targets.getTarget(0).getHitShotFrames());
	}

	@Test
	public void detectorMarksCollisionsAndPicksTheTargetInTheLineOfFire() {
		TestWorld world = new TestWorld();
		TargetDetector detector = world.getTargetDetector();
		Screens.ship(world.game, 512, 512, 64);
		world.getAngleMonitor().setAngleCounter(64);
		// Four frames build speed: the first asteroid moves 2 a frame toward the ship along its
		// row, and the second climbs 1 a frame straight above it.
		for (int i = 0; i < 4; i++) {
			Screens.asteroids(world.game, Size.BIG, 600 - 2 * i, 512, 512, 800 + i);
			world.sync();
		}
		Target coming = world.getTargetMonitor().getTarget(0);
		Target above = world.getTargetMonitor().getTarget(1);
		// Heading 64 points up, at the asteroid above.
		assertSame(above, detector.detect(world));
		// 82 away at 2 a frame, first touching at 40 + 20
		assertTrue(coming.isOnCollision());
		assertTrue(coming.getEtcFramesLeft(world) >= 10);
		assertSame(coming, world.getTargetMonitor().getTargetOnCollision(world));
		world.getAngleMonitor().setAngleCounter(128);
		// Reversing the first asteroid's motion for SUITABLE_BUFFER_FILL frames replaces its
		// recorded speed, so it no longer heads for the ship.
		for (int i = 0; i < Target.SUITABLE_BUFFER_FILL; i++) {
			Screens.asteroids(world.game, Size.BIG, 596 + 2 * i, 512, 512, 804 + i);
			world.sync();
		}
		// At heading 128 no tracked target lies in the line of fire.
		assertNull(detector.detect(world));
		assertFalse(coming.isOnCollision());
	}

	@Test
	public void detectorAimsNoShotPastTheRecordedPath() {
		TestWorld world = new TestWorld();
		Screens.ship(world.game, 512, 512, 192);
		world.getAngleMonitor().setAngleCounter(192);
		// at 1 a frame it is at x 4, y 768, by the wrap 4 from (0, 0), in the scan's last shot cycle
		for (int i = 0; i < 10; i++) {
			// Moves 1 a frame in x, so the recorded path covers only ten positions short of the
			// wrap.
			Screens.asteroids(world.game, Size.BIG, 951 + i, 768);
			world.sync();
		}
		assertNull(world.getTargetDetector().detect(world));
	}
}
