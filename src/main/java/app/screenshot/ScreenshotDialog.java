/*
 * Shows an image in a dialog where the user draws lasso outlines with the mouse. The user can then
 * crop to an outline, delete or cut its pixels, copy them into a movable node, zoom in around a
 * clicked point, and finally save and upload the result. A canvas and the image pane share one
 * AnchorPane, and whichever is in front receives the mouse. Drawing happens on the canvas; on
 * release the stroke becomes a LassoShape on the image pane, which is raised above the canvas. The
 * crop helpers read that shape's dots and build CropResult images, which the button handlers put
 * back into the view or into a new ImageNode. clearSelection raises the canvas again and empties
 * the point list so the next outline starts fresh.
 */
package app.screenshot;

import com.cloudease.animation.AnimationApplication;
import com.cloudease.animation.paint.dto.XYDto;
import com.cloudease.animation.slide.ImageStreams;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.Alert;
import com.gluonhq.charm.glisten.control.Dialog;
import com.gluonhq.charm.glisten.control.Toast;

import common.AppResources;
import common.ImageUtils;
import shape.NodeStyle;
import shape.ScalableNode;
import service.ImageUploader;
import api.ResponseStatus;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.util.Pair;

/**
 * The dialog result pairs the saved PNG's file name with the width and height of the saved image,
 * or is null on cancel or failure.
 */
public final class ScreenshotDialog extends Dialog<Pair<String, XYDto>> {

    /**
     * Used only for the upload failure toasts.
     */
    private ResourceBundle resourceBundle = AppResources.getBundle();

    /**
     * End point of the latest drag event; each drag draws a segment from startX/startY to here.
     */
    private double lastX,lastY;
    /**
     * Start of the next stroke segment: set on press, then moved to each drag point, so the
     * outline is drawn as a chain of short lines.
     */
    private double startX, startY;
    /**
     * Canvas coordinates of the outline being drawn. Press and drag append to it, the release
     * handler hands it to a LassoShape, and clearSelection empties it.
     */
    private List<Point2D> points = new ArrayList<>();
    /**
     * Milliseconds of the last zoom-in. The hint toast shows only when more than 10 seconds have
     * passed; starting at 0 makes the first press always show it.
     */
    private long lastZoomTime = 0;
    /**
     * Scene coordinates of the last click on the image pane; the zoom-in button zooms around this
     * point.
     */
    private double zoomCenterX;
    private double zoomCenterY;
    /**
     * Scene bounds of the image pane before the first zoom. zoomAt captures them once and uses
     * them to size the clip.
     */
    private Bounds unzoomedBounds = null;
    /**
     * Current lasso on the image pane, or null when no outline is active; both crop helpers return
     * null while it is null.
     */
    private LassoShape selectionShape;
    /**
     * True between the first and second press of the copy button, while the copied node is being
     * placed. Its listener disables the other buttons during that time.
     */
    private BooleanProperty copyActive = new SimpleBooleanProperty(false);
    /**
     * Same as copyActive, but for the cut button.
     */
    private BooleanProperty cutActive = new SimpleBooleanProperty(false);

    public ScreenshotDialog(Image image) {
        points.clear();
        Label label = new Label("在图上勾画出需要修改的部位");
        label.setStyle("-fx-font-family: 'Microsoft YaHei'; -fx-font-size: 12pt");
        setTitle(label);

        ImageView iv = new ImageView(image);
        // The image view and every added node live in this pane, so the snapshot taken on confirm
        // includes pasted copies and cuts.
        AnchorPane imagePane = new AnchorPane(iv);
        imagePane.setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID,
                CornerRadii.EMPTY, BorderWidths.DEFAULT)));


        // the last clicked scene position is used as the zoom center
        imagePane.setOnMouseClicked(e -> {
            zoomCenterX = e.getSceneX();
            zoomCenterY = e.getSceneY();
        });

        // Drawing surface for the outline; it gets the image's size only once the dialog is shown.
        Canvas customizeCanvas = new Canvas();
        GraphicsContext gc = customizeCanvas.getGraphicsContext2D();
        customizeCanvas.setOnMousePressed(e -> {
            startX = e.getX();
            startY = e.getY();
            points.add(new Point2D(e.getX(),e.getY()));
        });
        customizeCanvas.setOnMouseDragged(e -> {
            lastX = e.getX();
            lastY = e.getY();

            gc.setLineWidth(2);
            gc.setStroke(Color.YELLOW);
            gc.strokeLine(startX, startY, lastX, lastY);
            startX = lastX;
            startY = lastY;
            points.add(new Point2D(lastX,lastY));
        });

        customizeCanvas.setOnMouseReleased(e->{
            // Builds the selection from every point gathered since the last clear. The yellow
            // strokes are then erased, since the lasso now shows the outline.
            selectionShape = new LassoShape(new NodeStyle(),points,false);
            imagePane.getChildren().add(selectionShape);
            gc.clearRect(0,0,customizeCanvas.getWidth(),customizeCanvas.getHeight());
            // Raising the pane above the canvas stops further drawing and lets the lasso and other
            // nodes take mouse input, until clearSelection puts the canvas back in front.
            imagePane.toFront();
            selectionShape.setSelected(true);
        });

        // The canvas is added first, so the pane starts on top; the shown handler then raises the
        // canvas so the first press draws.
        VBox vbox = new VBox(new AnchorPane(customizeCanvas, imagePane));
        setContent(vbox);

        // The image view's bounds are read after the dialog is shown, so the canvas covers exactly
        // the image area.
        this.setOnShown(e->{
            Bounds bound = iv.getBoundsInLocal();
            customizeCanvas.setHeight(bound.getHeight());
            customizeCanvas.setWidth(bound.getWidth());
            customizeCanvas.toFront();
        });

        Button clipButton = new Button("截图");
        clipButton.setOnAction(e -> {
            // cropKeep returns null when there is no outline or the outline is empty or has zero
            // size. In that case the selection is still cleared before the hint toast.
            CropResult rs = cropKeep(iv.getImage());
            if(rs == null) {
                clearSelection(imagePane, customizeCanvas);
                new Toast("请在图上画出需要保留的部分").show();
                return;
            }
            // Only the pixels inside the outline remain, and the new image has the bounding box's
            // size, so the picture shrinks to that box.
            iv.setImage(rs.inside);
            clearSelection(imagePane, customizeCanvas);
        });

        Button deleteButton = new Button("删除");
        deleteButton.setOnAction(e -> {
            List<Node> arr = new ArrayList<>();
            // Built from the lasso dots only to test which added nodes the outline touches.
            Polygon polygon = null;
            if(selectionShape != null) {
                List<XYDto> dots = selectionShape.getDots();
                if(dots.size() > 0) {
                    polygon = new Polygon();
                    for(XYDto dot: dots) {
                        polygon.getPoints().add(dot.getX());
                        polygon.getPoints().add(dot.getY());
                    }
                }
            }
            // remove selected nodes and nodes touched by the drawn outline
            for (Node c: imagePane.getChildren()) {
                // The lasso itself is skipped. A node is removed when it is selected, or when its
                // shape's bounds in the pane overlap the polygon with non-zero width and height. A
                // node that meets both tests is listed twice, and removeAll copes with the
                // duplicate.
                if (c != selectionShape && c instanceof SelectableNode) {
                    SelectableNode n = (SelectableNode)c;
                    if (n.isSelected()) arr.add(c);
                    if(polygon != null) {
                        Bounds bounds = n.getShape().getBoundsInParent();
                        Shape intersection = Shape.intersect(polygon, new Rectangle( bounds.getMinX(),
                                bounds.getMinY(),bounds.getWidth(), bounds.getHeight() ));
                        if(intersection.getLayoutBounds().getHeight() > 0 && intersection.getLayoutBounds().getWidth() > 0) arr.add(c);
                    }
                }
            }

            imagePane.getChildren().removeAll(arr);
            points.clear();
            // Removing nodes takes priority: pixels are erased only when no node was removed, so
            // one press never removes both nodes and image pixels.
            if (arr.size() > 0) {
                clearSelection(imagePane, customizeCanvas);
                return;
            }

            // With no node removed, the pixels under the outline are erased instead, keeping the
            // outside image at the original size.
            CropResult rs = cropCut(iv.getImage());
            if(rs == null) {
                clearSelection(imagePane, customizeCanvas);
                new Toast("请在图上画出需要删除的部分").show();
                return;
            }
            iv.setImage(rs.outside);
            clearSelection(imagePane, customizeCanvas);
        });

        Button confirmButton = new Button("确定");
        confirmButton.setOnAction(e -> {
            // The selection and the border are removed first, so neither the lasso nor the frame
            // appears in the snapshot.
            clearSelection(imagePane, customizeCanvas);
            imagePane.setBorder(null);
            // Snapshot of the whole pane, so pasted nodes and other children are merged into the
            // saved image.
            WritableImage snapshot = imagePane.snapshot(null, null);
            Image img = ImageUtils.removeBackground(snapshot);
            // The file name is the current time in milliseconds plus .png, so each confirm writes
            // a new file in the app's root directory.
            File f = new File(AnimationApplication.getRootDir(), System.currentTimeMillis() + ".png");
            ImageUtils.save(img,f );
            try {
                ImageUploader.init();
                // The callback only reports the outcome with toasts; a not-logged-in reply also
                // switches to the home view.
                ImageUploader.upload(f.getName(), ImageStreams.read(new FileInputStream(f)), response -> {
                    if (response == null) {
                        new Toast(resourceBundle.getString("response.fail.null")).show();
                        return;
                    }
                    if (response.getStatus() == ResponseStatus.FAIL) {
                        new Toast(response.getErrorMessage()).show();
                        return;
                    }
                    if (response.getStatus() == ResponseStatus.NOTLOGIN) {
                        MobileApplication.getInstance()
                                .switchView(MobileApplication.HOME_VIEW);
                        new Toast(resourceBundle.getString("response.fail.notlogin")).show();
                        return;
                    }
                    new Toast(response.getMessage()).show();
                });

                // The result does not depend on what the callback reports; only an exception
                // thrown in this block makes it null. The size comes from the background-removed
                // image.
                this.setResult(new Pair<>(f.getName(),
                        new XYDto(img.getWidth(), img.getHeight())));
            } catch (Exception e1) {
                e1.printStackTrace();
                this.setResult(null);
            }
            // Runs on both paths, so confirm always closes the dialog.
            this.hide();
        });

        Button cancelButton = new Button("取消");
        cancelButton.setOnAction(e -> {
            this.setResult(null);
            this.hide();
        });

        Button enlargeButton = new Button("放大");
        enlargeButton.setOnAction(e -> {
            // The fields start at zero, so zero means no click has been recorded yet.
            if(zoomCenterX == 0 || zoomCenterY == 0) {
                new Alert(javafx.scene.control.Alert.AlertType.ERROR,
                        "请在画布上点击以确定一个位置，\n"
                        + "然后以该位置为中心放大画布。").showAndWait();
                return;
            }
            if(System.currentTimeMillis() - lastZoomTime > 10 * 1000) {
                new Toast("以画布上最后一次点击的位置为中心，放大画布。").show();
            }
            lastZoomTime = System.currentTimeMillis();
            zoomAt(imagePane, zoomCenterX, zoomCenterY);
        });

        Button zoomOutButton = new Button("缩小");
        zoomOutButton.setOnAction(e -> {
            // Undoes every zoom step at once: translation and scale go back to identity, and each
            // ScalableNode is given scale 1.
            imagePane.setTranslateX(0);
            imagePane.setTranslateY(0);
            imagePane.setScaleX(1);
            imagePane.setScaleY(1);
            for(Node n : imagePane.getChildren()) {
                if(n instanceof ScalableNode) {
                    ScalableNode cn = (ScalableNode)n;
                    cn.applyScale(1);
                }
            }
        });

        Button copyButton = new Button("复制");
        copyButton.setOnAction(e -> {
            // A second press ends placement: the flag goes false, its listener re-enables the
            // buttons, and clearSelection deselects the pasted node.
            if(copyActive.get()) {
                copyActive.set(false);
                clearSelection(imagePane, customizeCanvas);
                return;
            }
            CropResult rs = cropKeep(iv.getImage());
            if(rs == null) {
                clearSelection(imagePane, customizeCanvas);
                new Toast("请在图上画出需要复制的部分").show();
                return;
            }
            // The copy is placed at the outline's bounding box in pane coordinates, over the
            // original pixels, which stay in the image.
            ImageNode node = new ImageNode(new NodeStyle(),
                    new SimpleDoubleProperty(rs.minX),new SimpleDoubleProperty(rs.minY),
                    new SimpleDoubleProperty(rs.maxX),new SimpleDoubleProperty(rs.maxY),rs.inside);
            imagePane.getChildren().add(node);
            gc.clearRect(0,0,customizeCanvas.getWidth(),customizeCanvas.getHeight());
            imagePane.toFront();
            node.setSelected(true);
            // The lasso is removed, so the new node is the only selection left.
            if(this.selectionShape != null) {
                imagePane.getChildren().remove(selectionShape);
                this.selectionShape = null;
            }
            this.copyActive.setValue(true);
        });

        Button cutButton = new Button("剪切");
        cutButton.setOnAction(e -> {
            // A second press ends cut placement, in the same way as copy.
            if(cutActive.get()) {
                cutActive.set(false);
                clearSelection(imagePane, customizeCanvas);
                return;
            }
            CropResult rs = cropCut(iv.getImage());
            if(rs == null) {
                clearSelection(imagePane, customizeCanvas);
                new Toast("请在图上画出需要剪切的部分").show();
                return;
            }
            // Unlike copy, the base image loses the pixels inside the outline, and the new node
            // carries them.
            iv.setImage(rs.outside);
            ImageNode node = new ImageNode(new NodeStyle(),
                    new SimpleDoubleProperty(rs.minX),new SimpleDoubleProperty(rs.minY),
                    new SimpleDoubleProperty(rs.maxX),new SimpleDoubleProperty(rs.maxY),rs.inside);
            imagePane.getChildren().add(node);
            gc.clearRect(0,0,customizeCanvas.getWidth(),customizeCanvas.getHeight());
            imagePane.toFront();
            node.setSelected(true);
            if(this.selectionShape != null) {
                imagePane.getChildren().remove(selectionShape);
                this.selectionShape = null;
            }
            this.cutActive.setValue(true);
        });

        Button resetButton = new Button("重选");
        resetButton.setOnAction(e -> {
            clearSelection(imagePane, customizeCanvas);
        });

        // while a copy is being placed only the copy button stays enabled
        copyActive.addListener((observable,oldValue,newValue) -> {
            // Only the false-to-true and true-to-false transitions change the buttons.
            if(!oldValue && newValue) {
                copyButton.setText("完成");
                clipButton.setDisable(true);
                deleteButton.setDisable(true);
                copyButton.setDisable(false);
                cutButton.setDisable(true);
                confirmButton.setDisable(true);
                cancelButton.setDisable(true);
                resetButton.setDisable(true);
                return;
            }
            if(oldValue && !newValue) {
                copyButton.setText("复制");
                clipButton.setDisable(false);
                deleteButton.setDisable(false);
                copyButton.setDisable(false);
                cutButton.setDisable(false);
                confirmButton.setDisable(false);
                cancelButton.setDisable(false);
                resetButton.setDisable(false);
            }
        });

        // while a cut is being placed only the cut button stays enabled
        cutActive.addListener((observable,oldValue,newValue) -> {
            if(!oldValue && newValue) {
                cutButton.setText("完成");
                clipButton.setDisable(true);
                deleteButton.setDisable(true);
                copyButton.setDisable(true);
                cutButton.setDisable(false);
                confirmButton.setDisable(true);
                cancelButton.setDisable(true);
                resetButton.setDisable(true);
                return;
            }
            if(oldValue && !newValue) {
                cutButton.setText("剪切");
                clipButton.setDisable(false);
                deleteButton.setDisable(false);
                copyButton.setDisable(false);
                cutButton.setDisable(false);
                confirmButton.setDisable(false);
                cancelButton.setDisable(false);
                resetButton.setDisable(false);
            }
        });


        getButtons().addAll(resetButton, enlargeButton, zoomOutButton,clipButton, deleteButton, copyButton, cutButton, confirmButton, cancelButton);
    }

    /**
     * Zooms the pane in by 5% per call while keeping the given scene point roughly fixed. JavaFX
     * scales a node about the center of its bounds, so a point offsetX from the center moves out
     * by actualFactor times offsetX; the translation subtracts that amount. Example: going from
     * scale 1 to 1.05 gives an actualFactor of 0.05, so a click 100 px right of center moves the
     * pane 5 px left.
     */
    private void zoomAt(AnchorPane imagePane, double x, double y) {
        double factor = 1.05;
        double oldScale = imagePane.getScaleX();
        double scale = imagePane.getScaleX() * factor;
        // About 0.05 on every call, since scale is oldScale times the factor.
        double actualFactor = scale / oldScale - 1.0d;

        // Taken in scene coordinates so they compare directly with the click position, which is
        // also a scene position.
        Bounds bounds = imagePane.localToScene(imagePane.getBoundsInLocal());

        // Captured only on the first zoom, so later zooms keep the original size.
        if(this.unzoomedBounds == null) this.unzoomedBounds = new BoundingBox( bounds.getMinX(),
                bounds.getMinY(),bounds.getWidth(), bounds.getHeight());

        double centerX = bounds.getWidth() / 2 + bounds.getMinX();
        double centerY = bounds.getHeight() / 2 + bounds.getMinY();
        double offsetX = x - centerX;
        double offsetY = y - centerY;
        imagePane.setTranslateX(imagePane.getTranslateX()- actualFactor * offsetX);
        imagePane.setTranslateY(imagePane.getTranslateY()- actualFactor * offsetY);

        imagePane.setScaleX(imagePane.getScaleX() * factor);
        imagePane.setScaleY(imagePane.getScaleY() * factor);
        for(Node n : imagePane.getChildren()) {
            if(n instanceof ScalableNode) {
                ScalableNode cn = (ScalableNode)n;
                // Each ScalableNode gets the inverse of the pane's total scale; after two zooms
                // the scale is 1.1025, giving about 0.907.
                cn.applyScale(1 / scale);
            }
        }
        // clip the parent to the pane's original size
        if(this.unzoomedBounds != null) {
            // The clip starts at the parent's origin and has the pre-zoom width and height, so the
            // enlarged pane is cut to its original area.
            imagePane.getParent().setClip(new Rectangle(0, 0, this.unzoomedBounds.getWidth(), this.unzoomedBounds.getHeight()));
        }
    }

    /**
     * Ends any selection: removes every LassoShape child, deselects all SelectableNode children,
     * empties the point list and raises the canvas. Lassos are collected first and removed after
     * the loop, so the child list does not change while it is being iterated.
     */
    private void clearSelection(AnchorPane imagePane, Canvas customizeCanvas) {
        List<Node> arr = new ArrayList<>();
        for (Node c: imagePane.getChildren()) {
            if (c instanceof LassoShape) arr.add(c);
            if (c instanceof SelectableNode ) ((SelectableNode)c).setSelected(false);
        }
        imagePane.getChildren().removeAll(arr);
        points.clear();
        customizeCanvas.toFront();
        // The loop already removed the lasso if it was a child; this also drops the reference so
        // the crop helpers see no outline.
        if(this.selectionShape != null) {
            imagePane.getChildren().remove(selectionShape);
            this.selectionShape = null;
        }
    }

    // copies the pixels inside the drawn outline into a new image of the outline's bounding box
    private CropResult cropKeep(Image image) {
        // Needs an outline from a finished stroke; with none, callers show a hint.
        if(this.selectionShape == null) return null;

        List<XYDto> dots = this.selectionShape.getDots();
        if(dots.size() <= 0) return null;

        // Bounding box in whole pixels, truncated by the int cast. Maxima start at 0, so they
        // never go below 0. Example: dots (10.7, 5.2) and (40.3, 30.9) give minX 10, maxX 40, minY
        // 5 and maxY 30.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = 0;
        int maxY = 0;
        Polygon polygon = new Polygon();
        for(XYDto dot: dots) {
            polygon.getPoints().add(dot.getX());
            polygon.getPoints().add(dot.getY());

            if(dot.getX() < minX) minX = (int) dot.getX();
            if(dot.getX() > maxX) maxX = (int) dot.getX();
            if(dot.getY() < minY) minY = (int) dot.getY();
            if(dot.getY() > maxY) maxY = (int) dot.getY();
        }
        // The minima are clamped to the image's left and top edges. The maxima are not clamped, so
        // the box may reach past the right or bottom edge.
        if(minX < 0) minX = 0;
        if(minY < 0) minY = 0;
        // An outline that lies entirely left of or above the image, or that has no width or
        // height (a tap or a straight stroke), gives no result.
        if(maxX <= minX || maxY <= minY) return null;
        PixelReader reader = image.getPixelReader();
        // Continuing the example, the inside image is 30 by 25 pixels, and box pixel (x, y) is
        // written at (x − 10, y − 5).
        WritableImage inside = new WritableImage(maxX - minX, maxY - minY);
        PixelWriter writer = inside.getPixelWriter();
        for(int y = minY; y < maxY; y++)  {
            for(int x = minX; x < maxX; x++) {
                // A pixel counts as inside when a tiny circle at its coordinates has a non-empty
                // intersection with the polygon. This costs one shape intersection per box pixel,
                // and pixels that fail the test are left unwritten.
                Circle point = new Circle(x, y, 0.001);
                Shape intersection = Shape.intersect(polygon, point);
                if(intersection.getLayoutBounds().getHeight() > 0 && intersection.getLayoutBounds().getWidth() > 0) {
                    // Skips box pixels beyond the image's right or bottom edge, which the
                    // unclamped maxima allow.
                    if(x < image.getWidth() && y < image.getHeight()) {
                        Color color = reader.getColor(x, y);
                        writer.setColor(x - minX, y - minY, color);
                    }
                }
            }
        }
        // No outside image is built, since keeping the inside leaves the rest unused.
        return new CropResult(minX, minY, maxX, maxY, inside, null);
    }

    // splits the image into the part inside the drawn outline and the rest
    private CropResult cropCut(Image image) {
        if(this.selectionShape == null) return null;

        List<XYDto> dots = this.selectionShape.getDots();
        if(dots.size() <= 0) return null;

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = 0;
        int maxY = 0;
        Polygon polygon = new Polygon();
        for(XYDto dot: dots) {
            polygon.getPoints().add(dot.getX());
            polygon.getPoints().add(dot.getY());

            if(dot.getX() < minX) minX = (int) dot.getX();
            if(dot.getX() > maxX) maxX = (int) dot.getX();
            if(dot.getY() < minY) minY = (int) dot.getY();
            if(dot.getY() > maxY) maxY = (int) dot.getY();
        }
        if(minX < 0) minX = 0;
        if(minY < 0) minY = 0;
        // Same rules as cropKeep: null for a missing, empty or zero-size outline.
        if(maxX <= minX || maxY <= minY) return null;

        PixelReader reader = image.getPixelReader();
        // The outside image matches the source size so it can replace the source in the view.
        int width = (int) image.getWidth();
        int height = (int) image.getHeight();
        WritableImage outside = new WritableImage(width, height);
        PixelWriter outWriter = outside.getPixelWriter();
        WritableImage inside = new WritableImage(maxX - minX, maxY - minY);
        PixelWriter inWriter = inside.getPixelWriter();
        // Unlike cropKeep, every image pixel is tested, not just the box, because the outside
        // image needs every pixel outside the outline.
        for(int y = 0; y < height; y++)  {
            for(int x = 0; x < width; x++) {
                Circle point = new Circle(x, y, 0.001);
                Shape intersection = Shape.intersect(polygon, point);
                // Pixels outside the polygon are copied to the same position in the outside image;
                // pixels inside are left unwritten there.
                if(intersection.getLayoutBounds().getHeight() <= 0 || intersection.getLayoutBounds().getWidth() <= 0) {
                    Color color = reader.getColor(x, y);
                    outWriter.setColor(x, y, color);
                    continue;
                }
                // An inside pixel goes into the inside image only when it lies strictly within the
                // bounding box, at its box-relative position.
                if(!(x > minX && x < maxX && y > minY && y < maxY)) continue;
                Color color = reader.getColor(x, y);
                inWriter.setColor(x - minX, y - minY, color);
            }
        }
        return new CropResult(minX, minY, maxX, maxY, inside, outside);
    }
}
