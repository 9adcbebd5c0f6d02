/*
 * Stand-in for the backup server that BackupManager talks to, which cannot be had here. A small
 * working replacement on the JDK's HTTP server: POST /storage/setData.php with the multipart
 * fields mail, lang and backup_zip stores the zip as <folder>/storage_backup/<lang>/<mail>.zip,
 * and GET /storage_backup/<lang>/<mail>.zip serves it back (404 when absent).
 * Run: java stubs/server/backup/StorageServer.java <port> <folder>
 */
package backup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StorageServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Backup server on http://127.0.0.1:" + args[0] + ", folder " + args[1]);
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/storage/setData.php", exchange -> store(exchange, folder));
        server.createContext("/storage_backup/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if ("GET".equals(exchange.getRequestMethod()) && file.isFile()) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void store(HttpExchange exchange, File folder) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            reply(exchange, 400, "Expected a multipart POST".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // ISO-8859-1 maps each byte to one char, so the zip's bytes pass through unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            fields.put(name, part.substring(headerEnd + 4, part.length() - 2));
        }
        if (!fields.containsKey("mail") || !fields.containsKey("lang") || !fields.containsKey("backup_zip")) {
            reply(exchange, 400, "Missing mail, lang or backup_zip".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String mail = new String(fields.get("mail").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        File file = new File(folder, "storage_backup/" + fields.get("lang") + "/" + mail + ".zip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), fields.get("backup_zip").getBytes(StandardCharsets.ISO_8859_1));
        reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
