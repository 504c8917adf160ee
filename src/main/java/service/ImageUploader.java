/*
 * Posts image bytes to the server and passes the parsed answer to a callback. init must run first,
 * since upload reads the two static settings it stores; before that they are null and upload
 * throws.
 */
package service;

import api.Response;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * Uploads images to the app's server. Settings: upload.url, the server's address, and
 * upload.token, the signed-in user's token (none when empty).
 */
public final class ImageUploader {

    private static String serverUrl;
    private static String token;

    private ImageUploader() {
    }

    public static void init() {
        serverUrl = System.getProperty("upload.url", "http://localhost:8080");
        token = System.getProperty("upload.token", "");
    }

    /**
     * Sends the file in the background and hands the server's answer to the callback on the
     * JavaFX thread, or null when the server can't be reached or its answer can't be read.
     */
    public static void upload(String name, byte[] data, Consumer<Response> callback) {
        // The name is form-encoded, so a space becomes +: a b.png is posted to /upload/a+b.png.
        HttpRequest.Builder request = HttpRequest.newBuilder(
                URI.create(serverUrl + "/upload/" + URLEncoder.encode(name, StandardCharsets.UTF_8)))
                .POST(HttpRequest.BodyPublishers.ofByteArray(data));
        if (!token.isEmpty()) request.header("Authorization", "Bearer " + token);
        // Any HTTP status is parsed, so a failure answered in JSON still reaches the callback as a
        // Response. A send or parse error becomes null, and exceptionally comes before thenAccept,
        // so the callback runs either way.
        HttpClient.newHttpClient().sendAsync(request.build(), HttpResponse.BodyHandlers.ofString())
                .thenApply(answer -> new Gson().fromJson(answer.body(), Response.class))
                .exceptionally(error -> null)
                .thenAccept(response -> Platform.runLater(() -> callback.accept(response)));
    }
}
