// Plain stand-in for the game server (an adapted arcade emulator that can't run here): just enough
// game over the server's UDP datagrams for the player and the library to run on.
package server;

import asteroids.AngleMonitor;
import asteroids.AsteroidsConstants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Sends its player a frame every 1/60 s, and applies the newest keys only after each frame is sent.
 */
public class GameServer {

	private static final long FRAME_NANOS = 1000000000L / 60;
	/**
	 * Only the fire and turn bits are read; the arcade game's thrust and hyperspace keys have no
	 * effect in this stub.
	 */
	private static final int FIRE = 0x02, RIGHT = 0x08, LEFT = 0x10;
	private static final int[] ASTEROID_SHAPES = { 0x8F3, 0x8FF, 0x90D, 0x91A };
	private static final int SAUCER_SHAPE = 0x929;
	// by size: big, middle, small
	private static final int[] ASTEROID_SCALES = { 0, 15, 14 };
	private static final int[] ASTEROID_RADII = { 36, 18, 8 };
	private static final int[] ASTEROID_SCORES = { 20, 50, 100 };
	// by size: big, small
	private static final int[] SAUCER_RADII = { 12, 8 };
	private static final int[] SAUCER_SCORES = { 200, 1000 };
	private static final int SHIP_RADIUS = 12;
	private static final int SHOT_LIFE = 72;
	private static final int MAX_ASTEROIDS = 27;
	private static final long SEED = 1979;

	/** An asteroid, shot, saucer or the ship: position, speed, and its size, type or life left. */
	private static class Thing {
		float x, y, vx, vy;
		int size, type, life;

		Thing(float x, float y, float vx, float vy) {
			this.x = x;
			this.y = y;
			this.vx = vx;
			this.vy = vy;
		}

		/** Moves one frame, wrapping at the field's edges. */
		void move() {
			x = (x + vx + 1024) % 1024;
			y = (y - 128 + vy + 768) % 768 + 128;
		}

		boolean touches(Thing t, int radius) {
			return Math.hypot(x - t.x, y - t.y) < radius;
		}
	}

	private final DatagramSocket socket;
	private final int framesPerGame;
	private SocketAddress player;
	private boolean running;
	private int framesLeft;
	private int frameNo;
	private byte keys, ping;
	private boolean firePressed;
	private Random random;
	private int score;
	private int wave;
	private int wavePause;

	private final Thing ship = new Thing(512, 512, 0, 0);
	private boolean shipAlive;
	private int counter;
	private int shipReturn;
	private final List<Thing> asteroids = new ArrayList<Thing>();
	private final List<Thing> shots = new ArrayList<Thing>();
	private Thing saucer;

	public GameServer(int port, int framesPerGame) throws SocketException {
		this.socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		this.framesPerGame = framesPerGame;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1979;
		int frames = args.length > 1 ? Integer.parseInt(args[1]) : 18000;
		System.out.println("Stand-in server on port " + port + ", " + frames + " frames per game");
		new GameServer(port, frames).run();
	}

	public void run() throws IOException {
		byte[] buf = new byte[64];
		DatagramPacket in = new DatagramPacket(buf, buf.length);
		long next = 0;
		for (;;) {
			long wait = (next - System.nanoTime() + 999999) / 1000000;
			if (running && wait <= 0) {
				tick();
				next += FRAME_NANOS;
				continue;
			}
			socket.setSoTimeout(running ? (int) wait : 0);
			in.setLength(buf.length);
			try {
				socket.receive(in);
			} catch (SocketTimeoutException e) {
				continue;
			}
			if (!running) next = System.nanoTime();
			receive(in);
		}
	}

	private void receive(DatagramPacket in) throws IOException {
		byte[] d = in.getData();
		String intro = new String(d, 0, Math.min(6, in.getLength()), StandardCharsets.US_ASCII);
		if (intro.equals("ctname") && in.getLength() == 38) {
			System.out.println("Player name: " + new String(d, 6, 32, StandardCharsets.UTF_8).trim());
		} else if (intro.equals("ctmame") && in.getLength() == 8) {
			if (!running) start(in.getSocketAddress());
			if (!in.getSocketAddress().equals(player)) {
				send(("busy " + framesLeft).getBytes(StandardCharsets.US_ASCII), in.getSocketAddress());
				return;
			}
			if ((d[6] & FIRE) != 0 && (keys & FIRE) == 0) firePressed = true;
			keys = d[6];
			ping = d[7];
		}
	}

	private void start(SocketAddress address) {
		System.out.println("New game for " + address);
		player = address;
		running = true;
		framesLeft = framesPerGame;
		random = new Random(SEED);
		score = 0;
		wave = 0;
		wavePause = 0;
		keys = 0;
		asteroids.clear();
		shots.clear();
		saucer = null;
		shipAlive = true;
		counter = 64;
		newWave();
	}

	private void send(byte[] data, SocketAddress to) throws IOException {
		socket.send(new DatagramPacket(data, data.length, to));
	}

	private void tick() throws IOException {
		if (framesLeft == 0) {
			send("game over".getBytes(StandardCharsets.US_ASCII), player);
			running = false;
			System.out.println("Game over, score " + score);
			return;
		}
		framesLeft--;
		sendFrame();
		applyKeys();
		move();
	}

	private void sendFrame() throws IOException {
		ByteBuffer vram = ByteBuffer.allocate(1026).order(ByteOrder.LITTLE_ENDIAN);
		vram.putShort((short) 0xE001);
		for (Thing a : asteroids) {
			labs(vram, a, ASTEROID_SCALES[a.size]);
			vram.putShort((short) (0xC000 | ASTEROID_SHAPES[a.type]));
		}
		if (saucer != null) {
			labs(vram, saucer, saucer.size == 0 ? 15 : 14);
			vram.putShort((short) (0xC000 | SAUCER_SHAPE));
		}
		for (Thing s : shots) {
			labs(vram, s, 0);
			vctr(vram, 7, 0, 0, 15);
		}
		if (shipAlive) {
			// first - second = o; p is perpendicular to o, so both vectors have non-zero parts
			int[] o = AngleMonitor.DATA[counter];
			int px = -o[1] / 4, py = o[0] / 4;
			labs(vram, ship, 0);
			vctr(vram, 6, o[0] / 2 + px, o[1] / 2 + py, 12);
			vctr(vram, 6, -o[0] / 2 + px, -o[1] / 2 + py, 12);
		}
		vram.putShort((short) 0xB000);
		vram.put(1024, (byte) frameNo++);
		vram.put(1025, ping);
		send(vram.array(), player);
	}

	private static void labs(ByteBuffer vram, Thing t, int scale) {
		vram.putShort((short) (0xA000 | (int) t.y));
		vram.putShort((short) (scale << 12 | (int) t.x));
	}

	private static void vctr(ByteBuffer vram, int op, int dx, int dy, int brightness) {
		vram.putShort((short) (op << 12 | (dy < 0 ? 0x400 | -dy : dy)));
		vram.putShort((short) (brightness << 12 | (dx < 0 ? 0x400 | -dx : dx)));
	}

	private void applyKeys() {
		if (shipAlive) {
			if ((keys & LEFT) != 0) {
				counter = (counter + 255) % 256;
			} else if ((keys & RIGHT) != 0) {
				counter = (counter + 1) % 256;
			}
			if (firePressed && shots.size() < AsteroidsConstants.SHOT_MAX) {
				double heading = Math.toRadians(360 - counter * 4.21875 % 360);
				Thing shot = new Thing(ship.x, ship.y, (float) (AsteroidsConstants.SHOT_VELOCITY * Math.cos(heading)),
						(float) (AsteroidsConstants.SHOT_VELOCITY * Math.sin(heading)));
				shot.life = SHOT_LIFE;
				shots.add(shot);
			}
		}
		firePressed = false;
	}

	private void move() {
		for (Thing a : asteroids) a.move();
		if (saucer != null) {
			saucer.x += saucer.vx;
			if (saucer.x < 0 || saucer.x > 1023) saucer = null;
		} else if (random.nextInt(900) == 0) {
			boolean small = random.nextBoolean();
			boolean fromLeft = random.nextBoolean();
			// This stub's saucer flies straight across at one height and never shoots, unlike the
			// arcade saucer, which changes course and fires at the ship.
			saucer = new Thing(fromLeft ? 0 : 1023, 200 + random.nextInt(620), (fromLeft ? 1 : -1) * (small ? 2 : 1), 0);
			saucer.size = small ? 1 : 0;
		}
		for (Iterator<Thing> it = shots.iterator(); it.hasNext();) {
			Thing s = it.next();
			s.move();
			if (--s.life == 0 || hit(s)) it.remove();
		}
		if (shipAlive) {
			for (Thing a : asteroids) {
				if (a.touches(ship, ASTEROID_RADII[a.size] + SHIP_RADIUS)) shipAlive = false;
			}
			if (saucer != null && saucer.touches(ship, SAUCER_RADII[saucer.size] + SHIP_RADIUS)) shipAlive = false;
			if (!shipAlive) {
				System.out.println("Ship lost");
				// The ship always comes back once the centre is clear, so a game here ends only
				// when framesLeft runs out, while the arcade game ends when the last ship is lost.
				shipReturn = 120;
			}
		} else if (--shipReturn <= 0 && isCentreClear()) {
			shipAlive = true;
			counter = 64;
		}
		if (asteroids.isEmpty() && ++wavePause > 90) {
			wavePause = 0;
			newWave();
		}
	}

	/** Destroys what the shot touches, splitting an asteroid in two smaller ones. */
	private boolean hit(Thing shot) {
		for (Thing a : asteroids) {
			if (shot.touches(a, ASTEROID_RADII[a.size])) {
				asteroids.remove(a);
				for (int i = 0; i < 2 && a.size < 2 && asteroids.size() < MAX_ASTEROIDS; i++) {
					addAsteroid(a.x, a.y, a.size + 1);
				}
				addScore(ASTEROID_SCORES[a.size]);
				return true;
			}
		}
		if (saucer != null && shot.touches(saucer, SAUCER_RADII[saucer.size])) {
			addScore(SAUCER_SCORES[saucer.size]);
			saucer = null;
			return true;
		}
		return false;
	}

	private void addScore(int points) {
		score += points;
		System.out.println("Score: " + score);
	}

	private boolean isCentreClear() {
		for (Thing a : asteroids) {
			if (a.touches(ship, 100)) return false;
		}
		return true;
	}

	private void newWave() {
		int count = Math.min(4 + 2 * wave++, 11);
		while (asteroids.size() < count) {
			float x = random.nextInt(1024), y = 128 + random.nextInt(768);
			if (Math.hypot(x - ship.x, y - ship.y) > 250) addAsteroid(x, y, 0);
		}
	}

	/** New asteroids go to the end of the drawn list, at a random slow speed in any direction. */
	private void addAsteroid(float x, float y, int size) {
		double direction = random.nextDouble() * 2 * Math.PI;
		double speed = (0.5 + random.nextDouble()) * (1 + size * 0.5);
		Thing a = new Thing(x, y, (float) (speed * Math.cos(direction)), (float) (speed * Math.sin(direction)));
		a.size = size;
		a.type = random.nextInt(ASTEROID_SHAPES.length);
		asteroids.add(a);
	}
}
