/*
 * Stand-in for the app's upload server, which can't be had here: plain JDK HTTP on loopback.
 * POST /upload/NAME stores the body as NAME in the folder and answers JSON with a status of
 * SUCCESS, FAIL (empty upload, or it can't be stored) or NOTLOGIN (started with a token and the
 * upload's "Authorization: Bearer TOKEN" header doesn't carry it).
 * Start: java stubs/server/UploadServer.java PORT FOLDER [TOKEN]   (port 0 takes a free one)
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class UploadServer {

    private UploadServer() {
    }

    public static HttpServer start(int port, File folder, String token) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            String name = new File(URLDecoder.decode(path.substring("/upload/".length()), StandardCharsets.UTF_8)).getName();
            byte[] data = exchange.getRequestBody().readAllBytes();
            String answer;
            if (token != null && !("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer = json("NOTLOGIN", "errorMessage", "请先登录");
            } else if (data.length == 0 || name.isEmpty()) {
                answer = json("FAIL", "errorMessage", "上传的文件是空的");
            } else {
                try {
                    Files.write(new File(folder, name).toPath(), data);
                    answer = json("SUCCESS", "message", "已上传 " + name);
                } catch (IOException e) {
                    answer = json("FAIL", "errorMessage", "无法保存 " + name + ": " + e.getMessage());
                }
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String json(String status, String key, String text) {
        String quoted = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"status\":\"" + status + "\",\"" + key + "\":\"" + quoted + "\"}";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("upload server on http://localhost:" + server.getAddress().getPort()
                + ", storing in " + new File(args[1]).getAbsolutePath());
    }
}
