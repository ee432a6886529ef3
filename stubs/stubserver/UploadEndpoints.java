/*
 * Stand-in for the upload servers (the pages' file upload servers and the app's image server,
 * R.string.image_upload_URL): takes a file posted as multipart/form-data (part "file") to any path
 * under /upload/, keeps it in memory and answers where it is, as SlitteDataConnector reads it:
 * {"url", "name", "mimeType", "size"}; GET /upload/files/<n>/<name> serves it back. A post without
 * a file part is a 400.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadEndpoints {

    private static final String FILES = "/upload/files/";

    private final Map<String, byte[]> m_files = new ConcurrentHashMap<>();
    private final Map<String, String> m_types = new ConcurrentHashMap<>();
    private final AtomicInteger m_next = new AtomicInteger(1);

    public static void register(StubServer _server) {
        _server.register("/upload/", new UploadEndpoints()::handle);
    }

    private void handle(HttpExchange _exchange) throws IOException {
        String path = _exchange.getRequestURI().getPath();
        if ("GET".equals(_exchange.getRequestMethod()) && path.startsWith(FILES) && m_files.containsKey(path.substring(FILES.length()))) {
            String key = path.substring(FILES.length());
            send(_exchange, 200, m_types.get(key), m_files.get(key));
        } else if ("POST".equals(_exchange.getRequestMethod())) {
            upload(_exchange);
        } else {
            StubServer.respond(_exchange, 404, "text/plain", "not found");
        }
    }

    private void upload(HttpExchange _exchange) throws IOException {
        String contentType = _exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType != null ? contentType : "");
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes come through as sent
        String body = new String(readAll(_exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        if (boundary.find()) {
            for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(headerEnd > 0 ? part.substring(0, headerEnd) : "");
                if (name.find()) {
                    Matcher type = Pattern.compile("(?i)Content-Type: *([^\\r\\n]+)").matcher(part.substring(0, headerEnd));
                    byte[] data = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    String key = m_next.getAndIncrement() + "/" + (name.group(1).isEmpty() ? "file" : name.group(1));
                    m_files.put(key, data);
                    m_types.put(key, type.find() ? type.group(1).trim() : "application/octet-stream");

                    JsonObject answer = new JsonObject();
                    answer.addProperty("url", StubServer.url(FILES.substring(1) + key));
                    answer.addProperty("name", name.group(1));
                    answer.addProperty("mimeType", m_types.get(key));
                    answer.addProperty("size", data.length);
                    StubServer.respond(_exchange, 200, "application/json", answer.toString());
                    return;
                }
            }
        }
        StubServer.respond(_exchange, 400, "application/json", "{\"error\":\"no file\"}");
    }

    private static byte[] readAll(InputStream _in) throws IOException {
        try (InputStream in = _in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange _exchange, int _status, String _contentType, byte[] _data) throws IOException {
        _exchange.getResponseHeaders().set("Content-Type", _contentType);
        _exchange.sendResponseHeaders(_status, _data.length == 0 ? -1 : _data.length);
        try (OutputStream out = _exchange.getResponseBody()) {
            out.write(_data);
        }
    }
}
