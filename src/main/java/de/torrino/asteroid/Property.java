package de.torrino.asteroid;

/**
 * A named value describing a game object.
 */
public class Property<T> {
    /**
     * Set once; null is not rejected.
     */
    private final String name;
    private final T value;

    public Property(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
