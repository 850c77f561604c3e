/*
 * Draws every Explosion type into a black 100×100 image and checks that it leaves only gray
 * pixels, at least one per type, and restores the caller's colour; a second test checks the
 * scale-to-size table, the text form, the bounds and the property map.
 */
package de.torrino.asteroid;

import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Checks the drawing and description that Explosion's comments give.
 */
public class ExplosionTest {
    @Test
    public void drawsEachTypeInGrayWithoutChangingTheCallersColor() {
        for (Explosion.Type type : Explosion.Type.values()) {
            BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.RED);
            new Explosion(50, 50, 14, type).draw(g);
            assertEquals(Color.RED, g.getColor());
            int gray = 0;
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    // For an RGB image getRGB always sets the alpha byte, so it is masked off
                    // before comparing with black and gray.
                    int rgb = image.getRGB(x, y) & 0xFFFFFF;
                    if (rgb != 0) assertEquals(0x808080, rgb);
                    if (rgb != 0) gray++;
                }
            }
            assertTrue(type + " drew nothing", gray > 0);
        }
    }

    @Test
    public void describesSizeBoundsPropertiesAndText() {
        // Each pair is a scale and the size it must give: 11 to 15 double from 1 up to 16, while 0
        // and 7 both give 32.
        int[][] scaleToSize = {{0, 32}, {11, 1}, {12, 2}, {13, 4}, {14, 8}, {15, 16}, {7, 32}};
        for (int[] c : scaleToSize) {
            assertEquals("scale " + c[0], c[1], new Explosion(0, 0, c[0], Explosion.Type.XXL).getSize());
        }
        Explosion e = new Explosion(100, 200, 15, Explosion.Type.XXL);
        assertEquals("Explosion(XXL)@(100,200)*16", e.toString());
        // The bounds reach the size, 16 at scale 15, on each side of the position: 100 − 16 = 84,
        // 200 − 16 = 184, width 2 × 16 = 32.
        assertEquals(new Rectangle(84, 184, 32, 32), e.getBounds());
        Map<String, Object> props = new HashMap<String, Object>();
        for (Property p : e.getProperties()) props.put(p.getName(), p.getValue());
        assertEquals(Map.of("Type", "Explosion", "Position", new Point(100, 200),
                "Explosion Type", Explosion.Type.XXL, "Scale", 2), props);
    }
}
