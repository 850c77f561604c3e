package de.torrino.util;

/**
 * Small helpers shared by the packages.
 */
public class Tools {
    /**
     * Reads a byte as a value from 0 to 255.
     */
    public static int byteToUnsigned(byte b) {
        // The mask undoes sign extension: (byte) -1 gives 255.
        return b & 0xFF;
    }
}
