/*
 * Plays the player against a local GameServer and against a scripted loopback peer. For the full
 * game, a ServerConnection subclass looks at the player's state just before each new frame is
 * passed on. It counts frames with a ship and frames whose angle counter agrees with the screen,
 * and notes any asteroid that is not big. The run must end with a "game over" IOException after
 * exactly FRAMES frames. The scripted peer sends chosen frame numbers so that frame-loss detection
 * can be checked across the byte wrap.
 */
package asteroids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.heise.anniversary.contest.asteroids.Asteroid;
import de.heise.anniversary.contest.asteroids.FramePacket;
import de.heise.anniversary.contest.asteroids.GameStatus;
import de.heise.anniversary.contest.asteroids.ServerConnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

import server.GameServer;

public class AsteroidsPlayerTest {

	private static final int FRAMES = 900;

	/** Checks the player's state after each frame it handled, before the next one arrives. */
	private static class CheckedConnection extends ServerConnection {
		/**
		 * Set after construction, because the player is built from this connection.
		 */
		AsteroidsPlayer player;
		int shipFrames, consistentFrames;
		boolean splitSeen;

		CheckedConnection(int port) throws IOException {
			super("localhost", port);
		}

		@Override
		public void receive(FramePacket frame) throws IOException {
			// Runs before super.receive, so it sees the state left by the previous frame, together
			// with the turn made for it.
			GameStatus game = player.getGameStatus();
			if (game.getShip() != null) {
				shipFrames++;
				if (player.getAngleMonitor().isConsistent(game, player.getLastTurn())) consistentFrames++;
			}
			for (Asteroid a : game.getAsteroids()) {
				// Any medium or small asteroid means a big one was shot apart.
				splitSeen |= a.getSize() != Asteroid.Size.BIG;
			}
			super.receive(frame);
		}
	}

	private static DatagramSocket loopbackSocket() throws IOException {
		return new DatagramSocket(0, InetAddress.getLoopbackAddress());
	}

	@Test
	public void playsAGameAgainstTheServer() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a free port number for the server.
		try (DatagramSocket s = loopbackSocket()) {
			port = s.getLocalPort();
		}
		GameServer server = new GameServer(port, FRAMES);
		Thread t = new Thread(() -> {
			try {
				server.run();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		// A daemon thread does not keep the JVM alive if the server loop never returns.
		t.setDaemon(true);
		t.start();
		CheckedConnection con = new CheckedConnection(port);
		con.player = new AsteroidsPlayer(con);
		try {
			con.player.play();
			fail("play() ends only at game over");
		} catch (IOException e) {
			// play returns only by throwing, and game over is reported through the message.
			assertEquals("game over", e.getMessage());
		}
		assertEquals(FRAMES, con.player.getFrameNo());
		assertTrue(con.shipFrames > FRAMES / 2);
		// Integer division, for example 500 ship frames require more than 475 consistent ones.
		assertTrue(con.consistentFrames > con.shipFrames * 95 / 100);
		assertTrue("no asteroid was shot", con.splitSeen);
	}

	/** Plays against a peer that answers the first key packet with these frame numbers. */
	private static AsteroidsPlayer playFrames(int... frameNos) throws Exception {
		try (DatagramSocket peer = loopbackSocket()) {
			AsteroidsPlayer player = new AsteroidsPlayer(new ServerConnection("localhost", peer.getLocalPort()));
			Thread t = new Thread(() -> {
				try {
					// Waits for the player's first key packet to learn its address.
					DatagramPacket p = new DatagramPacket(new byte[8], 8);
					peer.receive(p);
					for (int no : frameNos) {
						byte[] frame = new byte[FramePacket.SIZE];
						// Byte 1024 carries the frame number, truncated to a signed byte.
						frame[1024] = (byte) no;
						peer.send(new DatagramPacket(frame, frame.length, p.getSocketAddress()));
					}
					peer.send(new DatagramPacket("game over".getBytes(), 9, p.getSocketAddress()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			t.start();
			try {
				player.play();
			} catch (IOException e) {
				assertEquals("game over", e.getMessage());
			}
			// Joining before the try block closes the socket keeps the peer from sending on a
			// closed socket.
			t.join();
			return player;
		}
	}

	@Test
	public void frameLoss() throws Exception {
		// 126, 127 and -128 follow each other across the wrap of a signed byte, while 3 then 5
		// skips 4.
		assertFalse(playFrames(126, 127, -128).isFrameLost());
		assertTrue(playFrames(3, 5).isFrameLost());
	}
}
