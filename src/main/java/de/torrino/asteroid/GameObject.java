package de.torrino.asteroid;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Something on the play field at a position; subclasses draw it.
 */
public abstract class GameObject implements Drawable {
    /**
     * Protected so subclasses read and move the position directly.
     */
    protected int x, y;

    public GameObject(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A new list on each call, holding the type and position, to which subclasses add their own.
     */
    public Collection<Property> getProperties() {
        // Type first, then position; subclasses append after calling this.
        Collection<Property> props = new ArrayList<Property>();
        props.add(new Property<String>("Type", getObjectType()));
        props.add(new Property<Point>("Position", new Point(x, y)));
        return props;
    }

    public abstract Rectangle getBounds();

    public abstract String getObjectType();
}
