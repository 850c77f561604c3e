package de.torrino.asteroid;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A vector shape read from triples (x, y, brightness): brightness 0 moves the pen to the point,
 * any other brightness draws a line to it.
 */
public class Glyph {
    private final GeneralPath path = new GeneralPath();

    public Glyph(byte[] data) {
        // The test i + 2 < length skips a trailing partial triple.
        for (int i = 0; i + 2 < data.length; i += 3) {
            if (data[i + 2] == 0) {
                // Bytes are signed, so coordinates range from -128 to 127.
                path.moveTo(data[i], data[i + 1]);
            } else {
                path.lineTo(data[i], data[i + 1]);
            }
        }
    }

    public Shape getPath() {
        return path;
    }
}
