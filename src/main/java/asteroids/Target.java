/*
 * Tracks one asteroid or UFO across frames. Positions are kept in ring buffers, from which an
 * average speed and extrapolated positions are derived, and the estimate quality grows as the
 * buffer fills. It also holds the predicted collision frame and the bullets fired at it. From
 * these it decides whether more shots, or a shot at the current distance, are allowed. The aiming
 * fields are only stored here.
 */
package asteroids;

import de.heise.anniversary.contest.asteroids.Asteroid;
import de.heise.anniversary.contest.asteroids.Position;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Target {
	
	/**
	 * The ring holds 32 positions; 8 positions count as a suitably filled buffer.
	 */
	public static final int BUFFER_SIZE = 32;
	public static final int SUITABLE_BUFFER_FILL = 8;
	public static final int SHOT_LIVE = 60;
	
	public static final Color DEFAULT_COLOR = Color.DARK_GRAY;
	
	@SuppressWarnings("unused")
	private static int failures;
	
	private TargetKind kind;
	private int x, y;
	private Asteroid.Type asteroidType;
	
	private int[] xBuf = new int[BUFFER_SIZE];
	private int[] yBuf = new int[BUFFER_SIZE];
	
	/**
	 * bufNextPos is the slot for the next write, bufPrevPos is the slot of the latest write, and
	 * bufFill counts the valid entries up to BUFFER_SIZE.
	 */
	private int bufNextPos, bufPrevPos, bufFill;
	
	private int distance;
	/**
	 * Frame number of the predicted collision with the ship; 0 means no collision is predicted.
	 */
	private int etcFrame;
	private TurnDirection hitDirection;
	private int hitTurnFrames;
	private int hitShotFrames;
	
	private List<Bullet> fire = new ArrayList<Bullet>();
	
	private Color color = DEFAULT_COLOR;

	public Target(TargetKind kind, Asteroid subject) {
		this.kind = kind;
		if (!kind.isUfo()) this.asteroidType = subject.getType();
	}
	
	private void clearBuffer() {
		bufPrevPos = 0;
		bufNextPos = 0;
		bufFill = 0;
	}
	
	/**
	 * For a small UFO with at least 3 samples, a one-frame step under 3 on both axes that differs
	 * from the averaged speed by more than 0.7 clears the history. Example: averaged speed 1.0 and
	 * a new step of 2 gives a difference of 1.0, so the buffer restarts with this position. The
	 * check uses the old x and y, since they are updated only afterwards.
	 */
	public void setPosition(int x, int y) {
		
		if (this.getKind() == TargetKind.SMALL_UFO && bufFill >= 3) {
			// check for really strange straight UFO move
			float sx = getSpeedX();
			int esx = x - xBuf[bufPrevPos];
			float sy = getSpeedY();
			int esy = y - yBuf[bufPrevPos];
			if (esx != 0 || esy != 0) {
				if (Math.abs(esx)<3 && Math.abs(esy)<3) {
					if (Math.abs(sx-esx)>0.7 || Math.abs(sy-esy)>0.7) {
						System.out.println ("* UFO changed direction *  " 
								+ esx + "/" + esy + "  " + Math.abs(sx-esx) + "/" + Math.abs(sy-esy));
						clearBuffer();
					}
				}
			}
		}
		
		this.x = x;
		this.y = y;
		xBuf[bufNextPos] = x;
		yBuf[bufNextPos] = y;
		bufPrevPos = bufNextPos;
		bufNextPos++;
		if (bufNextPos==BUFFER_SIZE) bufNextPos = 0;
		if (bufFill<BUFFER_SIZE) bufFill++;
	}
	
	public TargetKind getKind() {
		return kind;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public Asteroid.Type getAsteroidType() {
		return asteroidType;
	}

	public int getDistance() {
		return distance;
	}

	public void updateDistance(Position pos) {
		this.distance = Tools.calcDistance(pos.getX(), pos.getY(), x, y);
	}

	public boolean isBufferSuitableFilled() {
		if (bufFill >= SUITABLE_BUFFER_FILL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Level 3 is a full buffer of 32, level 2 is at least 8 samples, level 1 is at least 3, and
	 * level 0 is fewer.
	 */
	public int getEstimationAccuracy() {
		if (bufFill >= BUFFER_SIZE) {
			return 3;
		} else if (bufFill >= SUITABLE_BUFFER_FILL) {
			return 2;
		} else if (bufFill >= 3) {
			return 1;
		} else {
			return 0;
		}
		
	}
	
	/**
	 * Needs at least distance / minRadius / 2 samples (integer division), capped at 32. Example: a
	 * medium asteroid with minRadius 18 at distance 360 needs 10 samples. The distance is the one
	 * from the last updateDistance call.
	 */
	public boolean isGoodEstimation() {
		int ea = getEstimationAccuracy();
		if (ea == 3) return true;
		if (ea == 0) return false;
		if (bufFill >= Math.min(distance / this.getKind().getMinRadius() / 2, BUFFER_SIZE)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Once the ring has wrapped, the slot about to be overwritten holds the oldest sample; before
	 * that, writes began at slot 0.
	 */
	private int getOldestBufferIndex() {
		if (bufFill >= BUFFER_SIZE) {
			return bufNextPos;
		} else {
			return 0;
		}
	}
	
	/**
	 * Averages the motion from the oldest to the newest sample over bufFill - 1 intervals.
	 * Example: oldest x 100, current x 108, and bufFill 5 give 8 / 4 = 2.0 per sample. With fewer
	 * than 2 samples the speed is 0.
	 */
	public float getSpeedX() {
		if (bufFill < 2) return 0f;
		int p1 = getOldestBufferIndex();
		int diffX = x - xBuf[p1];
		diffX = Tools.correctDistX(diffX);
		if (Math.abs(diffX)>512) {
			throw new AssertionError("Illegal DiffX: "+diffX);
		}
		float speed = (float) (diffX) / (bufFill-1);
		if (Math.abs(speed)>10) {
			System.out.println ("!!! WRONG SPEED: "+speed);
		}
		return speed;
	}

	public float getSpeedY() {
		if (bufFill < 2) return 0f;
		int p1 = getOldestBufferIndex();
		int diffY = y - yBuf[p1];
		diffY = Tools.correctDistY(diffY); 
		if (Math.abs(diffY)>384) {
			throw new AssertionError("Illegal DiffY: "+diffY);
		}
		float speed = (float) (diffY) / (bufFill-1);
		if (Math.abs(speed)>10) {
			System.out.println ("!!! WRONG SPEED: "+speed);
		}
		return speed;
	}
	
	/**
	 * Linear extrapolation by the average speed. The product is truncated to int before
	 * Tools.correctX is applied.
	 */
	public int estimateX(int frames) {
		int ex = x + (int) (getSpeedX() * frames);
		return Tools.correctX(ex);
	}
	
	public int estimateY(int frames) {
		int ey = y + (int) (getSpeedY() * frames);
		return Tools.correctY(ey);
	}
	
	public boolean isOnCollision() {
		if (etcFrame != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setOnCollision(int frame) {
		etcFrame = frame;
	}
	
	/**
	 * Becomes negative once the predicted frame has passed.
	 */
	public int getEtcFramesLeft(GameWorld world) {
		return etcFrame - world.getFrameNo();
	}
	
	public void registerFire(Bullet bullet) {
		fire.add(bullet);
	}
	
	/**
	 * Counts the registered bullets that are neither expired nor missed; bullets are never removed
	 * from the list in this class.
	 */
	public int getFireCount() {
		int fc = 0;
		for (Bullet b : fire) {
			if (!b.isExpired() && !b.isMissed()) {
				fc++;
			}
		}
		return fc;
	}
	
	/**
	 * Age of the youngest bullet registered, expired ones included; Integer.MAX_VALUE if none was
	 * fired.
	 */
	public int getFireFrameAge(GameWorld world) {
		int fa = Integer.MAX_VALUE;
		for (Bullet b : fire) {
			int a = b.getFrameAge(world);
			if (a < fa) {
				fa = a;
			}
		}
		return fa;
	}

	/**
	 * tc weighs each small asteroid as 1 and every other target as 2. Example: one big and one
	 * small asteroid give 2*2 - 1 = 3, so one extra shot is allowed. A predicted collider with no
	 * active bullet may always be shot. With active bullets, firing is refused once the youngest
	 * is older than 3 frames. Otherwise the active count may reach a base of 0 for small, 1 for
	 * medium, 3 for big and 1 for UFOs, plus the extra shots.
	 */
	public boolean isFirePermission(GameWorld world) {
		int extraShots = 0;
		int tc = world.getTargetMonitor().getTargetCount()*2 
				- world.getTargetMonitor().getTargetCount(TargetKind.SMALL_ASTEROID);
		if (tc <= 3) {
			extraShots = 1;
			if (tc <= 2) extraShots = 2;
		}
		int fc = getFireCount();
		if (isOnCollision() && fc == 0) return true;
		if (fc > 0 && getFireFrameAge(world) > 3) return false;
		switch (this.getKind()) {
		case SMALL_ASTEROID:
			if (fc <= (0+extraShots)) return true; else return false;
		case MEDIUM_ASTEROID:
			if (fc <= (1+extraShots)) return true; else return false;
		case BIG_ASTEROID:
			if (fc <= (3+extraShots)) return true; else return false;
		default:
			if (fc <= (1+extraShots)) return true; else return false;
		}
	}

	/**
	 * Only big asteroids are limited, to 2400 / (small + medium + 1) with a floor of 200. Example:
	 * 5 small or medium asteroids give 400, and 15 give 150, which is raised to 200.
	 */
	public boolean isDistanceOk(GameWorld world) {
		if (this.getFireCount() > 0) return true;
		if (this.isOnCollision()) return true;
		if (this.getKind().isUfo()) return true;
		if (this.getKind() == TargetKind.BIG_ASTEROID) {
			int smc = world.getTargetMonitor().getTargetCount(TargetKind.SMALL_ASTEROID)
					+ world.getTargetMonitor().getTargetCount(TargetKind.MEDIUM_ASTEROID);
			int maxDist = 2400/(smc+1);
			if (this.getDistance() <= Math.max(maxDist, 200)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public TurnDirection getHitDirection() {
		return hitDirection;
	}

	public void setHitDirection(TurnDirection hitDirection) {
		this.hitDirection = hitDirection;
	}

	public int getHitTurnFrames() {
		return hitTurnFrames;
	}

	public void setHitTurnFrames(int hitTurnFrames) {
		this.hitTurnFrames = hitTurnFrames;
	}

	public int getHitShotFrames() {
		return hitShotFrames;
	}

	public void setHitShotFrames(int hitShotFrames) {
		this.hitShotFrames = hitShotFrames;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

}
