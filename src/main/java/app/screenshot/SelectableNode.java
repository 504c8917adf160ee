/*
 * Implemented by ImageNode, which returns its border as the shape, and LassoShape, which returns
 * itself.
 */
package app.screenshot;

import javafx.scene.shape.Shape;

/** A node on the image that can be selected; a selected node shows it. */
public interface SelectableNode {
    boolean isSelected();

    void setSelected(boolean selected);

    /** The shape whose bounds in its parent are the node's place on the image. */
    Shape getShape();
}
