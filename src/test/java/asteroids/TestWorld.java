package asteroids;

import de.heise.anniversary.contest.asteroids.GameStatus;

/**
 * The player as the behaviours' world, with the frame, frame number and last turn set by the
 * test instead of the server.
 */
class TestWorld extends AsteroidsPlayer {

	final GameStatus game = new GameStatus();
	int frameNo = 100;
	TurnDirection lastTurn = TurnDirection.STILL;
	TurnDirection turned;

	TestWorld() {
		// No connection: the test sets the frame through game.
		super(null);
	}

	@Override
	public GameStatus getGameStatus() {
		return game;
	}

	@Override
	public int getFrameNo() {
		return frameNo;
	}

	@Override
	public TurnDirection getLastTurn() {
		return lastTurn;
	}

	@Override
	public void turn(TurnDirection direction, int priority) {
		// Records the direction instead of sending keys; the priority is ignored.
		turned = direction;
	}

	/** Syncs the targets and bullets with the frame, and aims at the targets. */
	void sync() {
		// Targets first, so the analyzer and the bullets see this frame's targets.
		getTargetMonitor().sync(game);
		new TargetAnalyzer().updateTargets(this);
		getBulletMonitor().sync(this);
	}
}
