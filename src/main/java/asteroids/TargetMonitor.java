/*
 * Keeps a list of Target objects that mirrors the asteroids in each GameStatus, in the same order,
 * with one saucer target appended last while a saucer is present. sync is the per-frame entry.
 * When the asteroid count and kinds still match, it only moves the existing targets. Otherwise
 * reset rebuilds the list, reusing an old target whose predicted position lies near an asteroid of
 * the same kind and type. The ufo flag and the saucer's last-slot position are shared state that
 * sync, reset and getUfo all rely on.
 */
package asteroids;

import de.heise.anniversary.contest.asteroids.Asteroid;
import de.heise.anniversary.contest.asteroids.GameStatus;
import de.heise.anniversary.contest.asteroids.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TargetMonitor {


	private List<Target> targets = new ArrayList<Target>();
	private boolean ufo;

	private static Target addNewTarget( List<Target> ts, Position pos, TargetKind kind,Asteroid subject ) {
		Target t = new Target( kind, subject );
		t.setPosition( pos.getX(), pos.getY() );
		ts.add( t );
		return t;
	}

	private void addTarget( Position pos, TargetKind kind,Asteroid subject ) {
		addNewTarget(targets,pos,kind,subject);
	}

	/**
	 * The prediction is the last position plus the rounded speed, and only targets with positive
	 * estimation accuracy count. For example, a target at (100,50) with speed (2.4,-1.6) predicts
	 * (102,48), so an asteroid at (104,46) matches, but one at (106,48) does not. The first match
	 * wins, and null means no match.
	 */
	private Target findAsteroid( Asteroid a, TargetKind kind ) {
		for ( Target t : targets )
			if ( t.getKind() == kind && t.getAsteroidType() == a.getType() && t.getEstimationAccuracy() > 0 ) {
				// expected position in the next frame
				int x = t.getX() + Math.round( t.getSpeedX() );
				int y = t.getY() + Math.round( t.getSpeedY() );
				final int POS_TOLERANCE = 3;
				if ( Math.abs( a.getX() - x ) <= POS_TOLERANCE
						&& Math.abs( a.getY() - y ) <= POS_TOLERANCE )
					return t;
			}
		return null;
	}

	/**
	 * Builds a fresh list in asteroid order, so index i of targets stays paired with asteroid i.
	 * Old targets that match no asteroid are dropped.
	 */
	private void reset( GameStatus game ) {
		List<Target> newTargets = new ArrayList<Target>();

		// add new targets
		List<Asteroid> asteroids = game.getAsteroids();
		for ( Asteroid a : asteroids ) {
			TargetKind kind = TargetKind.getAsteroidKind( a );

			Target t = findAsteroid( a, kind );
			if ( t != null ) {
				newTargets.add( t );
			} else {
				addNewTarget(newTargets,a,kind,a);
			}
		}
		assert newTargets.size() == asteroids.size();

		// saucer
		if ( game.getSaucer() != null ) {
			if ( ufo ) {
				// just copy old ufo:
				Target old = targets.get( targets.size() - 1 );
				assert old.getKind().isUfo();
				newTargets.add( old );
			} else {
				// add new ufo (last in list)
					TargetKind kind = TargetKind.getUfoKind( game.getSaucer() );
					addNewTarget(newTargets,game.getSaucer(), kind,null );
			}
			ufo = true;
			assert newTargets.size() == asteroids.size() + 1;
		} else {
			ufo = false;
		}
		targets = newTargets;
		assert isConsistent(asteroids);
	}

	/**
	 * Walks targets and asteroids in step, skipping the saucer target, and fails on the first kind
	 * mismatch. Callers ensure the non-saucer target count equals the asteroid count; with fewer
	 * asteroids, next() would throw.
	 */
	private boolean isConsistent( List<Asteroid> asteroids ) {
		Iterator<Asteroid> it = asteroids.iterator();
		for ( Target t : targets ) {
			if ( t.getKind().isUfo() )
				continue;
			Asteroid a = it.next();
			if ( t.getKind() != TargetKind.getAsteroidKind( a ) )
				return false;
		}
		return true;

	}

	private void updateDistances( GameStatus game ) {
		Position ship = game.getShip();
		// Distances keep their old values while there is no ship.
		if ( ship == null )
			return;
		for ( Target t : targets )
			t.updateDistance( ship );

	}

	public void sync(GameStatus game) {
		// The saucer target sits last, so it is left out of the count compared with the asteroid
		// list.
		final int sizeWithoutUfo = ufo ? targets.size()-1 : targets.size();
		List<Asteroid> asteroids = game.getAsteroids();

		if ( asteroids.size() != sizeWithoutUfo ) {
			reset(game);
		} else {
			if ( isConsistent( asteroids ) ) {
				// The counts and kinds match, so positions are copied by index and each Target
				// keeps its identity and history.
				int i = 0;
				for ( Asteroid a2 : asteroids )
					targets.get( i++ ).setPosition( a2.getX(), a2.getY());

				if ( ufo && game.getSaucer() != null )
					targets.get( i ).setPosition( game.getSaucer().getX(),game.getSaucer().getY());

				// A saucer appearing or vanishing is handled here without a full rebuild.
				if ( ufo != ( game.getSaucer() != null ) ) {
					if ( ufo ) {
						targets.remove( targets.size() - 1 );
						ufo = false;
					} else {
						// ufo brand new
						addTarget( game.getSaucer(), TargetKind.getUfoKind( game.getSaucer()),null);
						ufo = true;
						assert targets.size() == asteroids.size() + 1;
					}
				}
			} else {
				System.out.println("* not consistent *");
				reset(game);
			}

		}

		updateDistances(game);
	}

	public int getTargetCount() {
		return targets.size();
	}

	public int getTargetCount( TargetKind kind ) {
		int count = 0;
		for ( Target t : targets )
			if ( t.getKind() == kind )
				count++;
		return count;
	}

	public boolean isUfo() {
		return ufo;
	}

	/**
	 * Returns the internal list itself. reset replaces it, so a list obtained earlier stops
	 * receiving updates.
	 */
	public List<Target> getTargets() {
		return targets;
	}

	public Target getTarget( int index ) {
		return targets.get( index );
	}

	/**
	 * Compares by identity, so a target dropped in reset counts as dead even if a new target now
	 * tracks the same asteroid.
	 */
	public boolean isAlive( Target target ) {
		for ( Target t : targets )
			if ( t == target )
				return true;
		return false;
	}

	public Target getUfo() {
		assert ufo;
		Target t = targets.get( targets.size() - 1 );
		assert t.getKind().isUfo();
		return t;
	}

	public int getTargetsOnCollisionCount() {
		int count = 0;
		for ( Target t : targets )
			if ( t.isOnCollision() )
				count++;
		return count;
	}

	/**
	 * Picks the colliding target with the fewest frames left. On a tie the earlier one is kept,
	 * and the result is null when nothing is on collision.
	 */
	public Target getTargetOnCollision( GameWorld world ) {
		Target ct = null;
		for ( Target t : targets )
			if ( t.isOnCollision() )
				if ( ct == null || t.getEtcFramesLeft( world ) < ct.getEtcFramesLeft( world ) )
					ct = t;
		return ct;
	}
}
