/*
 * Exercises the mark-up dialog's tools with real mouse input on the 40 x 30 test image. Each test
 * opens a new dialog and cancels it afterwards, so every test starts from the unchanged image.
 * pane is the parent of the image view and holds outlines and pieces; pixel checks compare against
 * Fx.argb, with 0 meaning transparent.
 */
package app.screenshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScreenshotDialogTest {

    private Stage dialog;
    private Canvas canvas;
    private Pane pane;

    @BeforeEach
    void open() throws Exception {
        Fx.start();
        dialog = Fx.openDialog();
        canvas = Fx.canvas(dialog);
        pane = (Pane) Fx.imageView(dialog).getParent();
    }

    @AfterEach
    void close() throws Exception {
        Fx.cancel(dialog);
    }

    private <T> List<T> onPane(Class<T> type) throws Exception {
        return Fx.call(() -> Fx.all(pane, type));
    }

    private PixelReader image() throws Exception {
        return Fx.call(() -> Fx.imageView(dialog).getImage().getPixelReader());
    }

    private static int argb(ImageNode piece, int x, int y) throws Exception {
        // Reads a pixel of the piece's own image, whose (0, 0) is the top-left corner of the
        // outline's bounds.
        return Fx.call(() -> Fx.all(piece, ImageView.class).get(0).getImage().getPixelReader().getArgb(x, y));
    }

    private boolean inFront(Node node) throws Exception {
        // Later children draw over earlier ones, so index 1 is above index 0.
        return Fx.call(() -> node.getParent().getChildrenUnmodifiable().indexOf(node) == 1);
    }

    /**
     * Before release, the trace is drawn on the canvas: (17, 5) lies on the line from (5, 5) to
     * (30, 5). After release the trace is cleared, and the outline sits on the pane, which is
     * brought in front.
     */
    @Test
    void drawingTracesInYellowThenLeavesASelectedOutline() throws Exception {
        Fx.move(canvas, 5, 5, 30, 5, 30, 25);
        assertEquals(Color.YELLOW, Fx.call(() -> canvas.snapshot(null, null).getPixelReader().getColor(17, 5)));
        Fx.robot(robot -> robot.mouseRelease(MouseButton.PRIMARY));
        LassoShape outline = onPane(LassoShape.class).get(0);
        assertTrue(outline.isSelected());
        assertEquals(List.of(5.0, 5.0, 30.0, 5.0, 30.0, 25.0), outline.getPoints());
        assertEquals(Color.WHITE, Fx.call(() -> canvas.snapshot(null, null).getPixelReader().getColor(17, 5)));
        assertTrue(inFront(pane));
    }

    /**
     * Pressing 截图 with no outline only shows a prompt, and a two-point line leaves no outline. The
     * triangle (5, 5), (25, 5), (5, 25) crops the image to its 20 x 20 bounds: new (2, 2) is old
     * (7, 7), and (18, 18), past the slanted side, is transparent.
     */
    @Test
    void clipKeepsOnlyTheOutlinedPart() throws Exception {
        Fx.press(dialog, "截图");
        Fx.waitForToast("请在图上画出需要保留的部分");
        Fx.drag(canvas, 5, 5, 25, 5);
        Fx.press(dialog, "截图");
        assertTrue(onPane(LassoShape.class).isEmpty());
        Fx.drag(canvas, 5, 5, 25, 5, 5, 25);
        Fx.press(dialog, "截图");
        assertEquals(new Point2D(20, 20), Fx.call(() -> new Point2D(Fx.imageView(dialog).getImage().getWidth(),
                Fx.imageView(dialog).getImage().getHeight())));
        assertEquals(Fx.argb(7, 7), image().getArgb(2, 2));
        assertEquals(0, image().getArgb(18, 18));
        assertTrue(onPane(LassoShape.class).isEmpty());
        assertTrue(inFront(canvas));
    }

    /**
     * Two copies are placed on the same square, one over the other. With a piece selected, 删除
     * removes only that piece even though an outline is present, and the image keeps its pixels.
     * With none selected, an outline touching a piece removes that piece. Only an outline touching
     * no piece erases pixels, here (27, 12) inside the last square.
     */
    @Test
    void deleteRemovesSelectedAndTouchedPiecesOrElseErasesTheOutlinedPixels() throws Exception {
        Fx.press(dialog, "删除");
        Fx.waitForToast("请在图上画出需要删除的部分");
        for (int piece = 0; piece < 2; piece++) {
            Fx.drag(canvas, 5, 5, 15, 5, 15, 15, 5, 15);
            Fx.press(dialog, "复制");
            Fx.press(dialog, "完成");
        }
        Fx.drag(canvas, 30, 20, 35, 20, 35, 25);
        // A click at (10, 10) selects one of the two stacked pieces.
        Fx.drag(pane, 10, 10);
        assertEquals(1, onPane(ImageNode.class).stream().filter(ImageNode::isSelected).count());
        Fx.press(dialog, "删除");
        assertEquals(1, onPane(ImageNode.class).size());
        Fx.drag(canvas, 10, 10, 30, 10, 30, 28, 10, 28);
        Fx.press(dialog, "删除");
        assertTrue(onPane(ImageNode.class).isEmpty());
        assertEquals(Fx.argb(33, 24), image().getArgb(33, 24));
        assertEquals(Fx.argb(20, 20), image().getArgb(20, 20));

        Fx.drag(canvas, 20, 5, 35, 5, 35, 20, 20, 20);
        Fx.press(dialog, "删除");
        assertEquals(0, image().getArgb(27, 12));
        assertEquals(Fx.argb(10, 25), image().getArgb(10, 25));
    }

    /**
     * While a piece is being placed, the pressed button reads 完成, and only it, 放大 and 缩小 stay
     * enabled. Dragging from (10, 10) to (20, 15) moves the box from (5, 5) to (15, 10). 完成 then
     * deselects the piece, keeps it on the pane, enables all nine buttons and leaves the image
     * unchanged.
     */
    @Test
    void copyPlacesAMovablePieceUntilDone() throws Exception {
        Fx.press(dialog, "复制");
        Fx.waitForToast("请在图上画出需要复制的部分");
        Fx.drag(canvas, 5, 5, 15, 5, 15, 15, 5, 15);
        Fx.press(dialog, "复制");
        ImageNode piece = onPane(ImageNode.class).get(0);
        assertTrue(piece.isSelected());
        assertEquals(Fx.argb(7, 7), argb(piece, 2, 2));
        assertEquals(List.of("完成", "放大", "缩小"), Fx.call(() -> Fx.all(dialog.getScene().getRoot(), Button.class)
                .stream().filter(b -> !b.isDisabled()).map(Button::getText).sorted().toList()));
        assertTrue(onPane(LassoShape.class).isEmpty());

        Fx.drag(piece, 10, 10, 20, 15);
        Rectangle box = (Rectangle) piece.getShape();
        assertEquals(new Point2D(15, 10), Fx.call(() -> new Point2D(box.getX(), box.getY())));
        Fx.press(dialog, "完成");
        assertFalse(piece.isSelected());
        assertTrue(Fx.call(() -> pane.getChildren().contains(piece)));
        assertEquals(9, Fx.call(() -> Fx.all(dialog.getScene().getRoot(), Button.class).stream()
                .filter(b -> !b.isDisabled()).count()));
        assertEquals(Fx.argb(10, 10), image().getArgb(10, 10));
    }

    /**
     * A single click followed by 剪切 leaves no outline. The square's pixels become transparent in
     * the image and reappear in the piece, offset by its (5, 5) corner. 复制 stays disabled while
     * placing, and 完成 restores the 剪切 label.
     */
    @Test
    void cutErasesTheOutlinedPixelsAndLiftsThemAsAPiece() throws Exception {
        Fx.press(dialog, "剪切");
        Fx.waitForToast("请在图上画出需要剪切的部分");
        Fx.drag(canvas, 5, 5);
        Fx.press(dialog, "剪切");
        assertTrue(onPane(LassoShape.class).isEmpty());
        Fx.drag(canvas, 5, 5, 15, 5, 15, 15, 5, 15);
        Fx.press(dialog, "剪切");
        assertEquals(0, image().getArgb(10, 10));
        assertEquals(Fx.argb(20, 20), image().getArgb(20, 20));
        ImageNode piece = onPane(ImageNode.class).get(0);
        assertEquals(Fx.argb(10, 10), argb(piece, 5, 5));
        assertTrue(Fx.call(() -> Fx.button(dialog, "复制").isDisabled()));
        Fx.press(dialog, "完成");
        assertFalse(Fx.call(() -> Fx.button(dialog, "复制").isDisabled()));
        assertEquals("剪切", Fx.call(() -> Fx.button(dialog, "剪切").getText()));
    }

    /**
     * On a fresh dialog, 放大 first opens a third window, whose OK closes it. After a click at (30,
     * 12), zooming by 1.05 keeps that point at the same screen place within 0.01 px. The outline's
     * width becomes 2 / 1.05, about 1.905, so it still shows 2 px wide. 缩小 restores scale 1, no
     * shift and width 2.
     */
    @Test
    void zoomKeepsTheClickedPointAndLineWidthsUntilZoomOut() throws Exception {
        Fx.press(dialog, "放大");
        Fx.waitFor(() -> Fx.stages().size() == 3);
        Fx.press(Fx.stages().get(2), "OK");
        Fx.waitFor(() -> Fx.stages().size() == 2);

        Fx.drag(canvas, 5, 5, 25, 5, 25, 25);
        Fx.drag(pane, 30, 12);
        Point2D clicked = Fx.call(() -> pane.localToScreen(30, 12));
        Fx.press(dialog, "放大");
        Fx.waitForToast("以画布上最后一次点击的位置为中心，放大画布。");
        assertEquals(1.05, pane.getScaleX(), 1e-9);
        assertEquals(0, clicked.distance(Fx.call(() -> pane.localToScreen(30, 12))), 0.01);
        LassoShape outline = onPane(LassoShape.class).get(0);
        assertEquals(2 / 1.05, outline.getStrokeWidth(), 1e-9);

        Fx.press(dialog, "缩小");
        assertEquals(1, Fx.call(pane::getScaleX), 0);
        assertEquals(0, Fx.call(pane::getTranslateX), 0);
        assertEquals(2, outline.getStrokeWidth(), 0);
    }

    /**
     * 重选 clears the outline and deselects the piece clicked at (10, 10); drawing afterwards gives
     * exactly one outline.
     */
    @Test
    void reselectDropsTheOutlineAndDeselectsPieces() throws Exception {
        Fx.drag(canvas, 5, 5, 15, 5, 15, 15, 5, 15);
        Fx.press(dialog, "复制");
        Fx.press(dialog, "完成");
        Fx.drag(canvas, 20, 5, 35, 5, 35, 20);
        Fx.drag(pane, 10, 10);
        ImageNode piece = onPane(ImageNode.class).get(0);
        assertTrue(piece.isSelected());
        Fx.press(dialog, "重选");
        assertTrue(onPane(LassoShape.class).isEmpty());
        assertFalse(piece.isSelected());
        Fx.drag(canvas, 20, 5, 35, 5, 35, 20);
        assertEquals(1, onPane(LassoShape.class).size());
    }
}
