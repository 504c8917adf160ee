/*
 * Shows a piece of image stretched over a box kept in four shared properties, with a border
 * rectangle on the same box. Every position is bound to those properties, so the mouse handlers
 * move the piece only by setting them. Selecting and scaling both restyle the border through
 * NodeStyle with the current pair of values.
 */
package app.screenshot;

import javafx.beans.property.DoubleProperty;
import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import shape.NodeStyle;
import shape.ScalableNode;

/**
 * A piece lifted from the image, shown in the box that minX, minY, maxX and maxY give. Pressing
 * on it selects it (a dashed border) and dragging moves it by moving that box.
 */
public class ImageNode extends Group implements SelectableNode, ScalableNode {
    private final NodeStyle style;
    private final Rectangle border = new Rectangle();
    private boolean selected;
    private double scale = 1;
    private double lastX, lastY;

    public ImageNode(NodeStyle style, DoubleProperty minX, DoubleProperty minY, DoubleProperty maxX,
            DoubleProperty maxY, Image image) {
        this.style = style;
        ImageView view = new ImageView(image);
        view.xProperty().bind(minX);
        view.yProperty().bind(minY);
        // Width and height follow the box, so the image is stretched to fit it; moving both ends
        // by the same step keeps the size.
        view.fitWidthProperty().bind(maxX.subtract(minX));
        view.fitHeightProperty().bind(maxY.subtract(minY));
        border.xProperty().bind(minX);
        border.yProperty().bind(minY);
        border.widthProperty().bind(view.fitWidthProperty());
        border.heightProperty().bind(view.fitHeightProperty());
        border.setFill(null);
        getChildren().addAll(view, border);
        // Hides the border and styles it once, so a new piece starts unselected.
        setSelected(false);

        setOnMousePressed(e -> {
            setSelected(true);
            lastX = e.getX();
            lastY = e.getY();
        });
        setOnMouseDragged(e -> {
            // Steps are measured from the last event, so dragging from (10, 10) to (20, 15) shifts
            // a box at (5, 5) to (15, 10).
            double dx = e.getX() - lastX;
            double dy = e.getY() - lastY;
            minX.set(minX.get() + dx);
            maxX.set(maxX.get() + dx);
            minY.set(minY.get() + dy);
            maxY.set(maxY.get() + dy);
            lastX = e.getX();
            lastY = e.getY();
        });
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        border.setVisible(selected);
        style.applyTo(border, selected, scale);
    }

    @Override
    public Shape getShape() {
        return border;
    }

    @Override
    public void applyScale(double scale) {
        this.scale = scale;
        style.applyTo(border, selected, scale);
    }
}
