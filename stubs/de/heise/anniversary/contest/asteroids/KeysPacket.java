// Replacement for the contest framework, which can't be had here: the key datagram.
package de.heise.anniversary.contest.asteroids;

/**
 * "ctmame", the key byte and the ping byte that the server echoes.
 */
public class KeysPacket {

	private static final int FIRE = 0x02, RIGHT = 0x08, LEFT = 0x10;

	final byte[] data = { 'c', 't', 'm', 'a', 'm', 'e', 0, 0 };

	public void clear() {
		data[6] = 0;
	}

	private void set(int bit, boolean pressed) {
		data[6] = (byte) (pressed ? data[6] | bit : data[6] & ~bit);
	}

	public void left(boolean pressed) {
		set(LEFT, pressed);
	}

	public void right(boolean pressed) {
		set(RIGHT, pressed);
	}

	public void fire(boolean pressed) {
		set(FIRE, pressed);
	}

	public byte getKeyByte() {
		return data[6];
	}

	public void setPing(byte ping) {
		data[7] = ping;
	}
}
