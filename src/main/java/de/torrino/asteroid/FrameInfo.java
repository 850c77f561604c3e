package de.torrino.asteroid;

import de.torrino.util.Tools;

/**
 * One received frame. Only the frame number and ping bytes are copied from the datagram, whose
 * buffer is reused for the next one.
 */
public class FrameInfo {
    private final int index;
    private final byte id;
    private final byte ping;
    private final PingKeyProvider provider;
    private final long receiveTime;

    public FrameInfo(int index, byte[] data, PingKeyProvider provider, long receiveTime) {
        this.index = index;
        // Bytes 1024 and 1025 follow the 1024 bytes of vector RAM; an array shorter than 1026
        // bytes throws here.
        this.id = data[1024];
        this.ping = data[1025];
        this.provider = provider;
        this.receiveTime = receiveTime;
    }

    /**
     * Counts the received frames from 0.
     */
    public int getIndex() {
        return index;
    }

    /**
     * The server's frame number byte, which wraps.
     */
    public byte getId() {
        return id;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    /**
     * The ping of the newest key packet the server had when it sent this frame, 0 to 255.
     */
    public int getPing() {
        return Tools.byteToUnsigned(ping);
    }

    /**
     * The keys sent with this frame's ping, or 0 when they are no longer known.
     */
    public int getKeys() {
        // Asked anew on each call, so the answer turns to 0 once the provider no longer knows this
        // ping.
        return provider.getKeysForPing(index, getPing());
    }
}
