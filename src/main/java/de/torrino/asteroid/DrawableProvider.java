/*
 * Paints, onto a Java 2D graphics context, what belongs to a frame.
 */
package de.torrino.asteroid;

import java.awt.Graphics2D;

public interface DrawableProvider {
    void draw(Graphics2D g2d, FrameInfo frame);
}
