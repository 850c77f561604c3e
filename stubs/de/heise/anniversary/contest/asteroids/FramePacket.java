// Replacement for the contest framework, which can't be had here: one frame datagram.
package de.heise.anniversary.contest.asteroids;

/**
 * 1024 bytes of vector RAM, then the frame number and the echoed ping.
 */
public class FramePacket {

	public static final int SIZE = 1026;

	final byte[] data = new byte[SIZE];

	public byte getFrameNo() {
		return data[1024];
	}

	public byte getPing() {
		return data[1025];
	}
}
