package de.torrino.asteroid;

/**
 * Knows which keys were sent with which ping.
 */
public interface PingKeyProvider {
    /**
     * Returns the keys sent with the ping that the given frame echoes.
     */
    int getKeysForPing(int frameNr, int ping);
}
