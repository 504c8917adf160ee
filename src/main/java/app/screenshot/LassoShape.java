/*
 * Holds a drawn outline twice: as the polygon's flat x, y list that JavaFX draws, and as XYDto
 * points that getDots hands out. Selection and scale restyle the line through NodeStyle with the
 * current pair of values.
 */
package app.screenshot;

import com.cloudease.animation.paint.dto.XYDto;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import shape.NodeStyle;
import shape.ScalableNode;

/** The outline drawn on the image, closed from its last point back to its first. */
public class LassoShape extends Polygon implements SelectableNode, ScalableNode {
    private final NodeStyle style;
    private final List<XYDto> dots = new ArrayList<>();
    private boolean selected;
    private double scale = 1;

    /** filled: the inside is shaded in the line's colour as well as outlined. */
    public LassoShape(NodeStyle style, List<Point2D> points, boolean filled) {
        this.style = style;
        for (Point2D point : points) {
            dots.add(new XYDto(point.getX(), point.getY()));
            getPoints().addAll(point.getX(), point.getY());
        }
        // Styling must come first, because it sets the Color stroke that the next line casts; the
        // fill keeps that colour at a fifth of its opacity.
        style.applyTo(this, false, scale);
        setFill(filled ? ((Color) getStroke()).deriveColor(0, 1, 1, 0.2) : null);
    }

    /** The outline's points, in the order they were drawn. */
    public List<XYDto> getDots() {
        // Returns the live list, not a copy; changing it does not move the polygon.
        return dots;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        style.applyTo(this, selected, scale);
    }

    @Override
    public Shape getShape() {
        return this;
    }

    @Override
    public void applyScale(double scale) {
        this.scale = scale;
        style.applyTo(this, selected, scale);
    }
}
