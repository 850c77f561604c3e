package de.torrino.asteroid;

/**
 * The key byte to send, one bit per button. Set on the caller's thread and read by the
 * communication loop, so every access is synchronized.
 */
public class Buttons {
    private byte keys;

    public synchronized void setKey(int index, boolean pressed) {
        if (pressed) {
            // The compound assignment casts back to byte, so only indexes 0 to 7 have an effect.
            keys |= 1 << index;
        } else {
            keys &= ~(1 << index);
        }
    }

    public synchronized byte getKeys() {
        return keys;
    }

    public synchronized void setKeys(int keys) {
        // Only the low 8 bits are kept.
        this.keys = (byte) keys;
    }

    /**
     * The key byte for the packet being sent; the buttons stay as they are.
     */
    public synchronized byte extractKeys() {
        return keys;
    }
}
