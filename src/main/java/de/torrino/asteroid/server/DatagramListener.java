package de.torrino.asteroid.server;

import java.net.DatagramPacket;

/**
 * Told of the datagrams exchanged with the game server.
 */
public interface DatagramListener {
    /**
     * A datagram came in; the sender can send datagrams back to the server.
     */
    void datagramReceived(DatagramPacket datagram, DatagramSender sender);

    /**
     * Called for datagrams sent through the communication, including those given to sendDatagram.
     */
    void datagramSent(DatagramPacket datagram);
}
