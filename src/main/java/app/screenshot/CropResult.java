/*
 * Holds one lasso crop: its whole-pixel bounding box, the pixels inside the outline, and
 * optionally the remaining image.
 */
package app.screenshot;

import javafx.scene.image.Image;

final class CropResult {
    double minX, minY, maxX, maxY;
    Image inside;
    Image outside;

    public CropResult(double minX, double minY, double maxX, double maxY, Image inside, Image outside) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.inside = inside;
        this.outside = outside;
    }
}
