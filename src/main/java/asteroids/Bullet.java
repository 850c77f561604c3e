package asteroids;

/**
 * One shot fired at one target; BulletMonitor.sync keeps its state up to date.
 */
public class Bullet {

	/**
	 * Frames past the expected hit before the shot counts as missed.
	 */
	private static final int MISS_MARGIN = 3;

	private Target target;
	private int fireFrame;
	private int shotFrames;
	private boolean expired;
	private boolean missed;

	public Bullet(Target target, GameWorld world) {
		this.target = target;
		this.fireFrame = world.getFrameNo();
		this.shotFrames = target.getHitShotFrames();
	}

	void sync(GameWorld world) {
		int age = getFrameAge(world);
		boolean alive = world.getTargetMonitor().isAlive(target);
		// Once the target is gone the bullet expires at any age, and BulletMonitor then drops it.
		expired = age > Target.SHOT_LIVE || !alive;
		// Counts only while the target lives; with shotFrames 10 it is missed from age 14.
		missed = alive && age > shotFrames + MISS_MARGIN;
	}

	public boolean isExpired() {
		return expired;
	}

	public boolean isMissed() {
		return missed;
	}

	public int getFrameAge(GameWorld world) {
		return world.getFrameNo() - fireFrame;
	}
}
