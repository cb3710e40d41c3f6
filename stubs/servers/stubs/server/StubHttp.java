/*
 * Stand-in servers (not the real ones): plain HTTP servers on 127.0.0.1 with a free port, for the
 * tests and the example. This is their shared part: it serves registered files (with Range, for
 * resumed downloads), logs each request and hands the rest to answer().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class StubHttp implements HttpHandler {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    protected final AtomicInteger ids = new AtomicInteger(1000);
    /** Each request as "path?query body", in order of arrival. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    protected StubHttp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves data at the returned URL. */
    public String putFile(String name, byte[] data) {
        files.put("/files/" + name, data);
        return url() + "/files/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    /** The reply to a request, or null for 404. */
    protected abstract String answer(String path, String query, String body) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        try {
            byte[] file = files.get(path);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (file != null) {
                // Only the digits of the Range header are read, as one start offset, so
                // "bytes=500-" serves the file from byte 500 to its end. The 206 reply then
                // carries no Content-Range header, although HTTP requires that header on a 206
                // answer to a single range.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                reply = Arrays.copyOfRange(file, from, file.length);
                status = range == null ? 200 : 206;
            } else {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                received.add(exchange.getRequestURI() + " " + body);
                String answer = answer(path, exchange.getRequestURI().getQuery(), body);
                status = answer == null ? 404 : 200;
                reply = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
