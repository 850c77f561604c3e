/*
 * Draws the player's game world in a Swing window for debugging. One shared panel, reached through
 * get, is given a world by setGameWorld. setGameWorld stores the world in a volatile field and, on
 * the event thread, opens the window once and starts a repaint timer. Each paint reads that field
 * once, locks the world and draws every target, shot and ship, plus the level and frame number.
 * screenX and screenY turn field coordinates into pixels by dividing by SCALE and flipping y.
 */
package asteroids.gui;

import asteroids.AsteroidsConstants;
import asteroids.GameWorld;
import asteroids.Target;

import de.heise.anniversary.contest.asteroids.GameStatus;
import de.heise.anniversary.contest.asteroids.Position;
import de.heise.anniversary.contest.asteroids.Ship;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A window that shows the player's world a few times a second, with y upwards.
 */
public class DebugPainter extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Field units per pixel.
	 */
	private static final int SCALE = 2;

	private static final DebugPainter PAINTER = new DebugPainter();

	/**
	 * Volatile because the event thread reads it while paintComponent runs, but it is set from the
	 * caller's thread.
	 */
	private volatile GameWorld world;

	public static DebugPainter get() {
		return PAINTER;
	}

	/**
	 * The first call opens the window; later calls only switch the world it shows.
	 */
	public void setGameWorld(GameWorld world) {
		this.world = world;
		SwingUtilities.invokeLater(() -> {
			// This check runs on the event thread, so when two calls queue before the window
			// exists, the second finds the panel already added and leaves.
			if (getParent() != null) return;
			JFrame frame = new JFrame("Asteroids player");
			// With SCALE 2, each pixel covers a 2 by 2 block of field units.
			setPreferredSize(new Dimension(AsteroidsConstants.WIDTH / SCALE, AsteroidsConstants.HEIGHT / SCALE));
			setBackground(Color.WHITE);
			frame.add(this);
			frame.pack();
			frame.setVisible(true);
			// A 200 ms period gives five repaints a second.
			new Timer(200, e -> repaint()).start();
		});
	}

	private static int screenX(int x) {
		// Shifts by X_MIN first, so X_MIN maps to column 0.
		return (x - AsteroidsConstants.X_MIN) / SCALE;
	}

	private static int screenY(int y) {
		// Counts down from Y_MAX, so Y_MAX maps to row 0 and larger field y lands higher on
		// screen.
		return (AsteroidsConstants.Y_MAX - y) / SCALE;
	}

	/**
	 * Holds the world's lock, so the player does not change it halfway through.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Read once, so a world switched in mid-paint cannot mix two worlds in one picture.
		GameWorld w = world;
		synchronized (w) {
			GameStatus game = w.getGameStatus();
			for (Target t : w.getTargetMonitor().getTargets()) {
				// The oval's box starts r left of and r above the centre, so r is half of the
				// scaled diameter.
				int r = t.getKind().getMaxRadius() / SCALE;
				g.setColor(t.getColor());
				g.drawOval(screenX(t.getX()) - r, screenY(t.getY()) - r, 2 * r, 2 * r);
			}
			g.setColor(Color.RED);
			for (Position s : game.getShots()) {
				g.fillRect(screenX(s.getX()) - 1, screenY(s.getY()) - 1, 3, 3);
			}
			Ship ship = game.getShip();
			if (ship != null) {
				int x = screenX(ship.getX()), y = screenY(ship.getY());
				Position o = ship.getOrientation();
				g.setColor(Color.BLUE);
				g.drawOval(x - 5, y - 5, 10, 10);
				// Orientation components are scaled down by 64 for the heading line, and y is
				// subtracted because screen rows grow downward.
				g.drawLine(x, y, x + o.getX() / 64, y - o.getY() / 64);
			}
			g.setColor(Color.BLACK);
			g.drawString("Level " + w.getLevel() + "   Frame " + w.getFrameNo(), 5, 15);
		}
	}
}
