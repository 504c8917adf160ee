/*
 * Drives the running app from test threads. start launches it once on a generated image, call and
 * waitFor run tasks and checks on the JavaFX thread, and the other helpers find nodes and windows
 * and send real mouse input through Robot. The tests take index 0 of stages() as the home view, 1
 * as the dialog and 2 as a window the dialog opens.
 */
package app.screenshot;

import com.cloudease.animation.AnimationApplication;
import com.gluonhq.charm.glisten.application.MobileApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Starts the program once on a 40 x 30 test image and drives it as a user does. */
final class Fx {
    static final int WIDTH = 40, HEIGHT = 30;
    static final File ROOT = AnimationApplication.getRootDir();

    private Fx() {
    }

    /** The test image's colour at (x, y), as ARGB: no two pixels alike, none white. */
    static int argb(int x, int y) {
        // Red grows 5 per column and green 6 per row, over blue 90. So (10, 25) gives red 70 and
        // green 170, and the largest values, 215 and 194, stay below 255.
        return 0xFF00005A | (20 + x * 5) << 16 | (20 + y * 6) << 8;
    }

    static synchronized void start() throws Exception {
        // Application.launch may run only once per JVM, so later test classes reuse the running
        // app; synchronized keeps two callers from both launching.
        if (MobileApplication.getInstance() != null) return;
        File image = new File(ROOT, "test-image.png");
        BufferedImage png = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) png.setRGB(x, y, argb(x, y));
        }
        ImageIO.write(png, "png", image);
        // launch blocks until the app exits, so it gets its own thread; the loop then waits for
        // start to set the instance.
        new Thread(() -> Application.launch(AnimationApplication.class, image.getPath())).start();
        while (MobileApplication.getInstance() == null) Thread.sleep(20);
        waitFor(() -> !stages().isEmpty());
    }

    static <T> T call(Callable<T> task) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(task.call());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future.get(20, TimeUnit.SECONDS);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Polls every 30 ms for up to 15 s, with each check run on the JavaFX thread.
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(30);
        }
    }

    static List<Stage> stages() {
        List<Stage> stages = new ArrayList<>();
        for (Window w : Window.getWindows()) if (w instanceof Stage) stages.add((Stage) w);
        return stages;
    }

    /** Waits until a toast that starts with the text is on screen. */
    static void waitForToast(String text) throws Exception {
        waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof PopupWindow
                && all(w.getScene().getRoot(), Labeled.class).stream().anyMatch(l -> l.getText().startsWith(text))));
    }

    static <T> List<T> all(Node node, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Searches depth-first, visiting a node before its children, so get(0) is the first match
        // in tree order; unmodifiable children include those of control skins.
        if (type.isInstance(node)) found.add(type.cast(node));
        if (node instanceof Parent) for (Node child : ((Parent) node).getChildrenUnmodifiable()) found.addAll(all(child, type));
        return found;
    }

    static Button button(Window window, String text) {
        return all(window.getScene().getRoot(), Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
    }

    /** Presses the button and waits for what it does, or until it opens a window that waits. */
    static void press(Window window, String text) throws Exception {
        // Button.fire does nothing on a disabled button. The empty call is queued after the fire,
        // so it returns once the handler is done. If the handler opens a window with showAndWait,
        // the nested loop runs the empty call, so press returns while that window is open.
        Platform.runLater(() -> button(window, text).fire());
        call(() -> null);
    }

    /** Opens the mark-up dialog from the home view and waits until it is shown. */
    static Stage openDialog() throws Exception {
        press(stages().get(0), "标注图片");
        // A positive canvas width shows the dialog has been laid out before any mouse positions
        // are computed on it.
        waitFor(() -> stages().size() == 2 && canvas(stages().get(1)).getWidth() > 0);
        return stages().get(1);
    }

    static void cancel(Stage dialog) throws Exception {
        press(dialog, "取消");
        waitFor(() -> stages().size() == 1);
    }

    /** The home view's line with the dialog's result. */
    static Label result() {
        return all(stages().get(0).getScene().getRoot(), Label.class).get(0);
    }

    static Canvas canvas(Stage dialog) {
        return all(dialog.getScene().getRoot(), Canvas.class).get(0);
    }

    /** The dialog's image view; its parent is the pane that holds the outline and the pieces. */
    static ImageView imageView(Stage dialog) {
        return all(dialog.getScene().getRoot(), ImageView.class).get(0);
    }

    /** Presses the mouse at the first point of node and moves it through the others. */
    static void move(Node node, double... xy) throws Exception {
        for (int i = 0; i < xy.length; i += 2) {
            // step is a final copy of i for the lambda. Each point is converted to screen
            // coordinates on the JavaFX thread when it is reached, and only the first point
            // presses the button.
            int step = i;
            robot(robot -> {
                robot.mouseMove(node.localToScreen(xy[step], xy[step + 1]));
                if (step == 0) robot.mousePress(MouseButton.PRIMARY);
            });
        }
    }

    /** As move, then releases the mouse: one point is a click. */
    static void drag(Node node, double... xy) throws Exception {
        move(node, xy);
        robot(robot -> robot.mouseRelease(MouseButton.PRIMARY));
    }

    static void robot(Consumer<Robot> action) throws Exception {
        call(() -> {
            // JavaFX's Robot must be created and used on the JavaFX thread.
            action.accept(new Robot());
            return null;
        });
    }
}
