/*
 * Styles any shape's line in dodger blue, 2 wide, and dashed 6 on, 6 off when selected, all
 * multiplied by scale.
 */
package shape;

import java.util.List;

import javafx.scene.paint.Color;
import javafx.scene.shape.Shape;

/** The look of a drawn node: its line's colour and width, and the dashes that mark a selected one. */
public class NodeStyle {
    private final Color stroke = Color.DODGERBLUE;
    private final double strokeWidth = 2;
    private final double dash = 6;

    /** Draws the shape's line in this style, dashed when selected, its width times scale. */
    public void applyTo(Shape shape, boolean selected, double scale) {
        shape.setStroke(stroke);
        shape.setStrokeWidth(strokeWidth * scale);
        // setAll replaces the old dashes, so restyling never adds to them; an empty list draws a
        // solid line.
        shape.getStrokeDashArray().setAll(selected ? List.of(dash * scale, dash * scale) : List.of());
    }
}
