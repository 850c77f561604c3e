/*
 * Something that paints itself onto a Java 2D graphics context.
 */
package de.torrino.asteroid;

import java.awt.Graphics2D;

public interface Drawable {
    void draw(Graphics2D g);
}
