/*
 * Models an explosion game object at an x, y position, drawn as one of four glyph outlines. A
 * scale code from the constructor picks a divisor, and the glyph is shrunk by that divisor and
 * moved to the position. Drawing, bounds and size all derive from that one transformed shape. The
 * four glyphs are built from byte tables in static blocks when the class is initialized, and each
 * Type constant holds the path of one of them.
 */
package de.torrino.asteroid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Collection;

public class Explosion extends GameObject {
    public enum Type {
        XXL(XXL_GLYPH),
        XL(XL_GLYPH),
        L(L_GLYPH),
        S(S_GLYPH);

        private final Shape shape;

        /**
         * Each constant reads one of Explosion's glyph fields, which the static blocks at the end
         * of the class fill.
         */
        Type(Glyph glyph) {
            shape = glyph.getPath();
        }

        public Shape getShape() {
            return shape;
        }
    }

    private static final Color EXPLOSION_COLOR = new Color(128, 128, 128);

    public static final Glyph XXL_GLYPH;
    public static final Glyph XL_GLYPH;
    public static final Glyph L_GLYPH;
    public static final Glyph S_GLYPH;

    private Type type;
    /**
     * Holds the divisor chosen in the constructor, not the raw scale code.
     */
    private int scale;

    public Explosion(int x, int y, int scale, Type type) {
        super(x, y);
        this.type = type;
        // Codes 11 to 15 map to divisors 32, 16, 8, 4 and 2, so code 11 draws at 1/32 size and
        // code 15 at half size. Code 0 and any unknown code (which is also logged) use 1, full
        // size.
        switch (scale) {
        case 0:
            this.scale = 1;
            break;
        case 11:
            this.scale = 32;
            break;
        case 12:
            this.scale = 16;
            break;
        case 13:
            this.scale = 8;
            break;
        case 14:
            this.scale = 4;
            break;
        case 15:
            this.scale = 2;
            break;
        default:
            System.out.println("Unexpected explosion scaling: " + scale);
            this.scale = 1;
        }
    }

    public Type getType() {
        return type;
    }

    public int getSize() {
        // Half the unscaled shape width divided by the divisor: a shape 64 units wide at divisor 2
        // gives 64 / 4 = 16, in integer division.
        return type.getShape().getBounds().width / (2 * scale);
    }

    @Override
    public String toString() {
        return String.format("Explosion(%s)@(%d,%d)*%d", type, x, y, getSize());
    }

    public void draw(Graphics2D g) {
        // Draws on a copy of the graphics context, so the color change doesn't reach the caller's
        // context; the copy is disposed afterwards.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(EXPLOSION_COLOR);
        g2.draw(getExplosionShape());
        g2.dispose();
    }

    public Shape getExplosionShape() {
        // Scales the glyph by 1/scale in both directions, then moves its origin to (x, y).
        AffineTransform trafo = new AffineTransform(1. / scale, 0, 0, 1. / scale,
            x, y);
        return trafo.createTransformedShape(type.getShape());
    }

    /**
     * Reports the divisor under "Scale", not the raw code passed to the constructor.
     */
    @Override
    public Collection<Property> getProperties() {
        Collection<Property> props = super.getProperties();
        props.add(new Property<Type>("Explosion Type", getType()));
        props.add(new Property<Integer>("Scale", scale));
        return props;
    }

    /**
     * The integer rectangle that encloses the scaled and placed shape, so it matches what draw
     * paints.
     */
    @Override
    public Rectangle getBounds() {
        return getExplosionShape().getBounds();
    }

    @Override
    public String getObjectType() {
        return "Explosion";
    }

    static {
        // Each static block builds one glyph from its byte table with the Glyph constructor.
        byte[] xxlData = {
            16, 0, 0, 16, 0, 7,
            32, 16, 0, 32, 16, 7,
            16, 32, 0, 16, 32, 7,
            -8, 24, 0, -8, 24, 7,
            -24, 32, 0, -24, 32, 7,
            -24, 16, 0, -24, 16, 7,
            -32, -8, 0, -32, -8, 7,
            -24, -32, 0, -24, -32, 7,
            8, -24, 0, 8, -24, 7,
            32, -32, 0, 32, -32, 7,
        };
        XXL_GLYPH = new Glyph(xxlData);
    };

    static {
        byte[] xlData = {
            14, 0, 0, 14, 0, 7,
            28, 14, 0, 28, 14, 7,
            14, 28, 0, 14, 28, 7,
            -7, 21, 0, -7, 21, 7,
            -21, 28, 0, -21, 28, 7,
            -21, 14, 0, -21, 14, 7,
            -28, -7, 0, -28, -7, 7,
            -21, -28, 0, -21, -28, 7,
            7, -21, 0, 7, -21, 7,
            28, -28, 0, 28, -28, 7,
        };
        XL_GLYPH = new Glyph(xlData);
    };

    static {
        byte[] lData = {
            12, 0, 0, 12, 0, 7,
            24, 12, 0, 24, 12, 7,
            12, 24, 0, 12, 24, 7,
            -6, 18, 0, -6, 18, 7,
            -18, 24, 0, -18, 24, 7,
            -18, 12, 0, -18, 12, 7,
            -24, -6, 0, -24, -6, 7,
            -18, -24, 0, -18, -24, 7,
            6, -18, 0, 6, -18, 7,
            24, -24, 0, 24, -24, 7,
        };
        L_GLYPH = new Glyph(lData);
    };

    static {
        byte[] sData = {
            10, 0, 0, 10, 0, 7,
            20, 10, 0, 20, 10, 7,
            10, 20, 0, 10, 20, 7,
            -5, 15, 0, -5, 15, 7,
            -15, 20, 0, -15, 20, 7,
            -15, 10, 0, -15, 10, 7,
            -20, -5, 0, -20, -5, 7,
            -15, -20, 0, -15, -20, 7,
            5, -15, 0, 5, -15, 7,
            20, -20, 0, 20, -20, 7,
        };
        S_GLYPH = new Glyph(sData);
    }
}
