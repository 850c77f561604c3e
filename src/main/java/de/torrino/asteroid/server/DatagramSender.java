package de.torrino.asteroid.server;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Sends datagrams to the game server.
 */
public interface DatagramSender {
    /**
     * An IOException means the datagram did not go out.
     */
    void sendDatagram(DatagramPacket datagram) throws IOException;
}
