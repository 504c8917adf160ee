/*
 * ImageNode and LassoShape keep the value and restyle their line.
 */
package shape;

/**
 * A node whose lines keep their width on screen while its parent is scaled: applyScale gets the
 * inverse of the parent's scale.
 */
public interface ScalableNode {
    void applyScale(double scale);
}
