/*
 * Checks the home view and the dialog's buttons on the shared running app that Fx starts.
 */
package app.screenshot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnimationApplicationTest {

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
    }

    @Test
    void startShowsTheImageAndOpensTheDialogWithNineButtons() throws Exception {
        Stage home = Fx.stages().get(0);
        // The shown image is the 40-pixel-wide test image, compared with no tolerance.
        assertEquals(Fx.WIDTH, Fx.call(() -> Fx.all(home.getScene().getRoot(), ImageView.class).get(0).getImage().getWidth()), 0);
        Stage dialog = Fx.openDialog();
        // The dialog's buttons, in tree search order.
        assertEquals(List.of("重选", "放大", "缩小", "截图", "删除", "复制", "剪切", "确定", "取消"),
                Fx.call(() -> Fx.all(dialog.getScene().getRoot(), Button.class).stream().map(Button::getText).toList()));
        Fx.cancel(dialog);
    }

    @Test
    void cancelClosesTheDialogWithoutResult() throws Exception {
        Fx.call(() -> {
            // Clearing the label first makes the wait prove that this cancel wrote 已取消, not an
            // earlier test.
            Fx.result().setText("");
            return null;
        });
        Fx.cancel(Fx.openDialog());
        Fx.waitFor(() -> Fx.result().getText().equals("已取消"));
    }
}
