/*
 * An immutable pair of doubles, set once in the constructor; LassoShape keeps its outline points
 * in it.
 */
package com.cloudease.animation.paint.dto;

/** A point, or a width and height. */
public class XYDto {
    private final double x;
    private final double y;

    public XYDto(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
