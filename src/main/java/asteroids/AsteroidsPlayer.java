/*
 * Plays the game against a server frame by frame: it sends a key packet, reads the next frame,
 * interprets the screen, updates the monitors and behaviours, then sends the chosen keys back. The
 * loop's state update runs under this object's lock, and this object is also handed to the debug
 * painter as its game world. Behaviours act only through the GameWorld callbacks. fire() and
 * turn() record requests for the current frame. The fire request becomes a key press after the
 * lock is released, and turn requests are resolved by priority.
 */
package asteroids;

import asteroids.behaviours.AdjustBehaviour;
import asteroids.behaviours.DefenseBehaviour;
import asteroids.behaviours.GreedyBehaviour;
import asteroids.behaviours.SquareBehaviour;
import asteroids.behaviours.TestShotBehaviour;
import asteroids.gui.DebugPainter;

import de.heise.anniversary.contest.asteroids.FramePacket;
import de.heise.anniversary.contest.asteroids.GameStatus;
import de.heise.anniversary.contest.asteroids.KeysPacket;
import de.heise.anniversary.contest.asteroids.Position;
import de.heise.anniversary.contest.asteroids.ServerConnection;

import java.io.IOException;

public class AsteroidsPlayer implements GameWorld {
	
	private ServerConnection con;
	private boolean started;
	/**
	 * True when this frame's number is not the previous frame's number plus one, compared in byte
	 * range.
	 */
	private boolean frameLost;
	
	private GameStatus game = new GameStatus();
	private FramePacket frame = new FramePacket();
	private KeysPacket keys = new KeysPacket();

	private AngleMonitor angle = new AngleMonitor();
	private TargetMonitor targets = new TargetMonitor();
	private TargetAnalyzer analyzer = new TargetAnalyzer();
	private TargetDetector detector = new TargetDetector();
	private BulletMonitor bullets = new BulletMonitor();
		
	/**
	 * fire is the request made during this frame; firePressed records that the previous packet
	 * sent the fire key.
	 */
	private boolean fire;
	private boolean firePressed;
	private byte lastFrameByte;
	private int frameCounter;
	private TurnDirection lastTurn = TurnDirection.STILL;
	/**
	 * Highest turn priority accepted this frame; reset to Integer.MIN_VALUE before the behaviours
	 * run, so the first request always wins.
	 */
	private int turnPrio;
	/**
	 * Tracks the ship's presence between frames, so the disappearance of the ship is handled once.
	 */
	private boolean shipAlive;
	
	private AdjustBehaviour adjustBehaviour = new AdjustBehaviour();
	private SquareBehaviour squareBehaviour = new SquareBehaviour();
	private TestShotBehaviour testShotBehaviour = new TestShotBehaviour();
	private DefenseBehaviour defenseBehaviour = new DefenseBehaviour();
	private GreedyBehaviour greedyBehaviour = new GreedyBehaviour();
	
	private int level;
	/**
	 * Starts true so that the empty screen before the first targets appear is not counted as a
	 * cleared level.
	 */
	private boolean levelSwitched = true;
	
	public AsteroidsPlayer(ServerConnection con) {
		this.con = con;
	}
	
	public boolean isFrameLost() {
		return frameLost;
	}

	public AngleMonitor getAngleMonitor() {
		return angle;
	}
	
	public GameStatus getGameStatus() {
		return game;
	}

	public TargetMonitor getTargetMonitor() {
		return targets;
	}

	public TargetDetector getTargetDetector() {
		return detector;
	}

	public BulletMonitor getBulletMonitor() {
		return bullets;
	}

	/**
	 * Refuses while the previous packet pressed fire, so fire is sent at most every other frame;
	 * an accepted request is applied to the keys only after action() returns.
	 */
	public boolean fire() {
		if (!firePressed) {
			this.fire = true;
			return true;
		}
		return false;
	}
	
	/**
	 * A lower priority than the best one so far this frame is ignored, and an equal or higher one
	 * replaces it. STILL raises the priority without touching the keys, so lower turns after it
	 * are blocked and any turn already set stays.
	 */
	public void turn(TurnDirection dir, int prio) {
		if (prio<turnPrio) return;
		turnPrio = prio;
		switch (dir) {
		case LEFT:
			keys.left(true);
			keys.right(false);
			break;
		case RIGHT:
			keys.right(true);
			keys.left(false);
			break;
		case STILL:
			break;
		}
	}
	
	/**
	 * Monitors are synced even when there is no ship. If the measured angle no longer matches the
	 * last turn, adjustment restarts and a test shot is armed. Until adjusted, only
	 * adjustBehaviour acts; after that, defense runs before greedy, so defense's turn requests are
	 * placed first.
	 */
	private void action() {
		targets.sync(game);
		bullets.sync(this);
		if (game.getShip() == null) {
			return;
		}
		if (adjustBehaviour.isAdjusted() && !angle.isConsistent(game, lastTurn)) {
			adjustBehaviour.startAdjust();
			testShotBehaviour.setState(TestShotBehaviour.TestShotState.TRIGGER);
		}
		
		if (!adjustBehaviour.isAdjusted()) {
			adjustBehaviour.action(this);
			return;
		}
		defenseBehaviour.action(this);
		greedyBehaviour.action(this);
	}
	
	
	/**
	 * Bit 0x10 means left and bit 0x08 means right; if both are set, left wins.
	 */
	private TurnDirection getTurnDirection(byte keyByte) {
		if ((keyByte & 0x10)>0) {
			return TurnDirection.LEFT;
		} else if ((keyByte & 0x08)>0) {
			return TurnDirection.RIGHT;
		}
		return TurnDirection.STILL;
	}
	
	private void setLastTurn(FramePacket frame) {
		// Every packet sent carries its own key byte as the ping, so the ping read from a frame is
		// decoded as the turn keys.
		byte keyByte = frame.getPing();
		lastTurn = getTurnDirection(keyByte);
	}
	
	public TurnDirection getLastTurn() {
		return lastTurn;
	}
	
	public int getFrameNo() {
		return frameCounter;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * frameCounter counts received frames rather than server numbers. The byte cast makes 127
	 * followed by -128 count as consecutive, and the first frame is never reported as lost.
	 */
	private void receiveNextFrame() throws IOException {
		con.receive(frame);
		frameCounter++;
		byte no = frame.getFrameNo();
		if (started) {
			frameLost = no != (byte) (lastFrameByte+1);
		} else {
			started = true;
		}
		if (frameLost) {
			System.out.println ("************* FRAME LOST / " + no);
		}
		lastFrameByte = no;
	}

	@SuppressWarnings("unused")
	private static boolean isGoodShipPos(Position pos) {
		int dx = 400;
		int dy = 300;
		if (pos.getX() > AsteroidsConstants.X_MIN+dx && pos.getX() < AsteroidsConstants.X_MAX-dx) return false;
		if (pos.getY() > AsteroidsConstants.Y_MIN+dy && pos.getY() < AsteroidsConstants.Y_MAX-dy) return false;
		return true;
	}
	
	/**
	 * Plays against the server at host (default localhost) and port (default 1979) until it ends
	 * the game.
	 */
	public static void main(String[] args) {
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1979;
		try {
			new AsteroidsPlayer(new ServerConnection(host, port)).play();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		// the debug window would keep the program running
		System.exit(0);
	}

	public void play() throws IOException {
		DebugPainter.get().setGameWorld(this);
		// One packet is sent and one frame read before the loop. The loop reads again before
		// interpreting, so the first frame received only seeds the frame numbering.
		con.send(keys);
		receiveNextFrame();
		
		for (;;) {
			receiveNextFrame();
			synchronized (this) {
				setLastTurn(frame);
				// The target count still reflects the previous frame, because the targets sync
				// inside action(). The level rises once when the count drops to zero after being
				// positive, and levelSwitched keeps further empty frames from counting again.
				if (this.targets.getTargetCount() == 0 && !levelSwitched) {
					this.level++;
					System.out.println("===================================== Level: "+this.level);
					levelSwitched = true;
					System.gc();
				}
				if (this.targets.getTargetCount() > 0) levelSwitched = false;
				game.interpretScreen(frame, frameCounter);

				// The keys are cleared every frame, so the behaviours must request turns and fire
				// anew each time.
				keys.clear();
				if (shipAlive && game.getShip() == null) {
					shipAlive = false;
					// When the ship vanishes, the angle monitor drops its last registered
					// movement.
					angle.ignoreLastMovement();
				} else if (!shipAlive && game.getShip() != null) {
					shipAlive = true;
				}
				// The angle and the target analysis are updated from the new screen before the
				// behaviours run, since action() depends on both.
				angle.registerMovement(lastTurn, game);
				analyzer.updateTargets(this);
				turnPrio = Integer.MIN_VALUE;
				action();
			}
			// A fire request made this frame presses the key and marks it pressed; a frame without
			// a request releases that mark so the next fire() is accepted.
			if (fire) {
				keys.fire(true);
				firePressed = true;
				fire = false;
			} else {
				firePressed = false;
			}
			keys.setPing(keys.getKeyByte());
			con.send(keys);
		}
		
	}
	
}
