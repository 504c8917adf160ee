/*
 * Runs the dialog's confirm path end to end against UploadServer instances. It checks the saved
 * PNG, the result text, and the toast shown for each kind of upload answer.
 */
package app.screenshot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import common.AppResources;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.UploadServer;

class ConfirmTest {

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
    }

    /** Points the app at the server, marks up the image (erasing a square) and presses 确定. */
    private static String confirm(HttpServer server) throws Exception {
        // Each call points uploads at the given server, using the port read back from the server's
        // address.
        System.setProperty("upload.url", "http://localhost:" + server.getAddress().getPort());
        String before = Fx.call(() -> Fx.result().getText());
        Stage dialog = Fx.openDialog();
        // Outlines the square from (20, 5) to (35, 20) and erases it before pressing 确定.
        Fx.drag(Fx.canvas(dialog), 20, 5, 35, 5, 35, 20, 20, 20);
        Fx.press(dialog, "删除");
        Fx.press(dialog, "确定");
        // Done once only the home stage is left and the result text has changed.
        Fx.waitFor(() -> Fx.stages().size() == 1 && !Fx.result().getText().equals(before));
        return Fx.call(() -> Fx.result().getText());
    }

    @Test
    void confirmSavesThePngAndUploadsIt(@TempDir File uploads) throws Exception {
        HttpServer server = UploadServer.start(0, uploads, null);
        try {
            String result = confirm(server);
            // Takes the name between the prefix and the full-width comma: 已保存 a.png，40 × 30 像素
            // gives a.png.
            String name = result.substring("已保存 ".length(), result.indexOf('，'));
            Fx.waitForToast("已上传 " + name);
            File saved = new File(Fx.ROOT, name);
            assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(new File(uploads, name).toPath()));
            BufferedImage png = ImageIO.read(saved);
            assertEquals("已保存 " + name + "，" + png.getWidth() + " × " + png.getHeight() + " 像素", result);
            // (10, 25) lies outside the erased square and keeps its colour; (27, 12), inside it,
            // is transparent.
            assertEquals(Fx.argb(10, 25), png.getRGB(10, 25));
            assertEquals(0, png.getRGB(27, 12));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void failedUploadsAreReported(@TempDir File dir) throws Exception {
        File notAFolder = new File(dir, "file");
        notAFolder.createNewFile();
        // This server gets a plain file where the first test passes a folder. The other is started
        // with a token, and its answer must bring up the not-logged-in message.
        HttpServer failing = UploadServer.start(0, notAFolder, null);
        HttpServer signedIn = UploadServer.start(0, dir, "token");
        try {
            confirm(failing);
            Fx.waitForToast("无法保存");
            confirm(signedIn);
            Fx.waitForToast(AppResources.getBundle().getString("response.fail.notlogin"));
        } finally {
            failing.stop(0);
            signedIn.stop(0);
        }
        // Both servers are stopped now, so nothing answers; the upload's null answer must bring up
        // its own message.
        confirm(failing);
        Fx.waitForToast(AppResources.getBundle().getString("response.fail.null"));
    }
}
