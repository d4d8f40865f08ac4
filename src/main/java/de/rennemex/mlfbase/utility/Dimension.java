/*
 * Holds a pixel width and height as public ints. The getters return them widened to double.
 */
package de.rennemex.mlfbase.utility;

/**
 * A width and height in pixels.
 */
public class Dimension {
    public int width;
    public int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
