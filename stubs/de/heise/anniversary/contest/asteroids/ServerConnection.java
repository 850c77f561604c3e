// Replacement for the contest framework, which can't be had here: the UDP link to the game server.
package de.heise.anniversary.contest.asteroids;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends key packets to the server and receives its frames.
 */
public class ServerConnection {

	private final DatagramSocket socket = new DatagramSocket();
	private final DatagramPacket in = new DatagramPacket(new byte[2048], 2048);

	public ServerConnection(String host, int port) throws IOException {
		socket.connect(new InetSocketAddress(host, port));
	}

	public void send(KeysPacket keys) throws IOException {
		socket.send(new DatagramPacket(keys.data, keys.data.length));
	}

	/**
	 * Waits for the next datagram; a status text such as "game over" ends in an IOException
	 * carrying that text.
	 */
	public void receive(FramePacket frame) throws IOException {
		in.setLength(in.getData().length);
		socket.receive(in);
		if (in.getLength() != FramePacket.SIZE) {
			throw new IOException(new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII).trim());
		}
		System.arraycopy(in.getData(), 0, frame.data, 0, FramePacket.SIZE);
	}
}
