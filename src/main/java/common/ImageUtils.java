/*
 * Converts between JavaFX images and PNG files. removeBackground makes a copy with white turned
 * transparent, and save copies the pixels into an ARGB BufferedImage that ImageIO writes. Both
 * walk every pixel row by row, using width and height cut to whole numbers.
 */
package common;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

public final class ImageUtils {

    private static final int WHITE = 0xFFFFFFFF;

    private ImageUtils() {
    }

    /** A copy of the image with its pure white pixels, a snapshot's fill, made transparent. */
    public static Image removeBackground(Image image) {
        int width = (int) image.getWidth();
        int height = (int) image.getHeight();
        PixelReader reader = image.getPixelReader();
        WritableImage result = new WritableImage(width, height);
        PixelWriter writer = result.getPixelWriter();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = reader.getArgb(x, y);
                // Only exact opaque white matches; a pixel one shade off, or white with any
                // transparency, is kept, and matches become 0, fully transparent.
                writer.setArgb(x, y, argb == WHITE ? 0 : argb);
            }
        }
        return result;
    }

    /** Writes the image to the file as a PNG. */
    public static void save(Image image, File file) {
        int width = (int) image.getWidth();
        int height = (int) image.getHeight();
        PixelReader reader = image.getPixelReader();
        // TYPE_INT_ARGB keeps the alpha, so transparent pixels stay transparent in the PNG.
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                png.setRGB(x, y, reader.getArgb(x, y));
            }
        }
        try {
            ImageIO.write(png, "png", file);
        } catch (IOException e) {
            // Write failures reach callers as unchecked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
