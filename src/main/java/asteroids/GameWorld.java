/*
 * Gives behaviours read access to game state, monitors and frame info, plus two controls: fire
 * requests and prioritized turns.
 */
package asteroids;

import de.heise.anniversary.contest.asteroids.GameStatus;

public interface GameWorld {

	GameStatus getGameStatus();
	boolean isFrameLost();
	int getFrameNo();
	int getLevel();
	TurnDirection getLastTurn();
	AngleMonitor getAngleMonitor();
	TargetMonitor getTargetMonitor();
	TargetDetector getTargetDetector();
	BulletMonitor getBulletMonitor();
	boolean fire();
	void turn(TurnDirection direction, int priority);
}
