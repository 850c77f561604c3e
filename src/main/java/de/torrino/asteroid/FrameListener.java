package de.torrino.asteroid;

/**
 * Told of each received frame.
 */
public interface FrameListener {
    /**
     * The FrameInfo holds no reference to the datagram buffer, so it may be kept.
     */
    void frameReceived(FrameInfo frameInfo);
}
