package de.torrino.asteroid;

import java.nio.charset.StandardCharsets;

/**
 * Constants of the datagrams exchanged with the game server.
 */
public interface GameData {
    /** Starts every key packet. */
    byte[] KEY_PACKET_INTRO = "ctmame".getBytes(StandardCharsets.US_ASCII);
    /** Starts the name packet. */
    byte[] NAME_PACKET_INTRO = "ctname".getBytes(StandardCharsets.US_ASCII);

    /**
     * Byte 6 holds the key bits, byte 7 the ping the server echoes in byte 1025 of its frames.
     */
    int KEY_MASK_INDEX = 6;
    int KEY_PING_INDEX = 7;

    /** Starts the status message sent while another game runs; the frames to wait follow. */
    byte[] MAME_BUSY_PREFIX = "busy ".getBytes(StandardCharsets.US_ASCII);
    /**
     * The whole datagram sent at game over, not just a prefix.
     */
    byte[] MAME_GAME_OVER_DATA = "game over".getBytes(StandardCharsets.US_ASCII);

    /** Button indexes: button i is bit i of the key byte. */
    int BUTTON_HYPERSPACE = 0;
    int BUTTON_FIRE = 1;
    int BUTTON_THRUST = 2;
    int BUTTON_RIGHT = 3;
    int BUTTON_LEFT = 4;
}
