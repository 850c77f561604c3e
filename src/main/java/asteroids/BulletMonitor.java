package asteroids;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the bullets in flight and drops them once expired.
 */
public class BulletMonitor {

	private List<Bullet> bullets = new ArrayList<Bullet>();

	public void sync(GameWorld world) {
		for (Iterator<Bullet> it = bullets.iterator(); it.hasNext();) {
			Bullet b = it.next();
			b.sync(world);
			// Removed through the iterator, since removing from the list inside the loop would
			// throw ConcurrentModificationException.
			if (b.isExpired()) it.remove();
		}
	}

	/**
	 * Creates the bullet for a shot just granted at the target and registers it there.
	 */
	public void registerFire(Target target, GameWorld world) {
		Bullet b = new Bullet(target, world);
		bullets.add(b);
		target.registerFire(b);
	}
}
