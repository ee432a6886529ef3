/*
 * Stand-in for the servers the app talks to, which are out of reach here: a small HTTP server on
 * localhost that does their work for the app from the data files in stubs/stubserver/data and keeps
 * what the app saves (in memory, so that a later read returns it). Each area registers its endpoints
 * in start(). Started by the start command and by the tests.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** The port; the app's server settings point at http://localhost:PORT. */
    public static final int PORT = Integer.getInteger("stubserver.port", 8089);

    private static StubServer RUNNING;

    private final HttpServer m_server;
    private final File m_dataDir;
    private final Map<String, String> m_saved = new ConcurrentHashMap<>();

    private StubServer(int _port, File _dataDir) throws IOException {
        m_dataDir = _dataDir;
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), _port), 0);
        m_server.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * The process-wide key of the server that holds the port: each Robolectric sandbox (e.g. one with
     * native graphics) loads this class anew, and the last one to start its server takes the port over.
     */
    private static final String PORT_HOLDER = "stubserver.running";

    /** Starts the server once per process (and sandbox) and returns it. */
    public static synchronized StubServer start() {
        Object holder = System.getProperties().get(PORT_HOLDER);
        if (RUNNING == null || holder != RUNNING.m_server) {
            if (holder instanceof HttpServer) {
                ((HttpServer) holder).stop(0);
            }
            try {
                File data = new File(System.getProperty("stubserver.data", "stubs/stubserver/data"));
                StubServer server = new StubServer(PORT, data);
                // each area's endpoints
                ApiEndpoints.register(server);
                LoginEndpoints.register(server);
                PageEndpoints.register(server);
                PushEndpoints.register(server);
                AccountEndpoints.register(server);
                FlicEndpoints.register(server);
                LocationEndpoints.register(server);
                UploadEndpoints.register(server);
                server.m_server.start();
                RUNNING = server;
                System.getProperties().put(PORT_HOLDER, server.m_server);
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start on port " + PORT, e);
            }
        }
        return RUNNING;
    }

    public static void main(String[] _args) throws InterruptedException {
        start();
        System.out.println("stub server on " + url(""));
        Thread.currentThread().join();
    }

    public static String url(String _path) {
        return "http://localhost:" + PORT + "/" + _path;
    }

    public void register(String _path, HttpHandler _handler) {
        m_server.createContext(_path, _handler);
    }

    /** What the app saved under _key, or null. */
    public String getSaved(String _key) {
        return m_saved.get(_key);
    }

    public void save(String _key, String _value) {
        m_saved.put(_key, _value);
    }

    /** A data file's text, or null when there is none. */
    public String readData(String _name) throws IOException {
        File file = new File(m_dataDir, _name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public static String readBody(HttpExchange _exchange) throws IOException {
        try (InputStream in = _exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public static void respond(HttpExchange _exchange, int _status, String _contentType, String _body) throws IOException {
        byte[] bytes = _body == null ? new byte[0] : _body.getBytes(StandardCharsets.UTF_8);
        _exchange.getResponseHeaders().set("Content-Type", _contentType + "; charset=utf-8");
        _exchange.sendResponseHeaders(_status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = _exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
