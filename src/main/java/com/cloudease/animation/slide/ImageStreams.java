/*
 * Turns an input stream into a byte array; the try-with-resources closes the stream even when
 * reading throws.
 */
package com.cloudease.animation.slide;

import java.io.IOException;
import java.io.InputStream;

public final class ImageStreams {

    private ImageStreams() {
    }

    /** Reads all the stream's bytes and closes it. */
    public static byte[] read(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
