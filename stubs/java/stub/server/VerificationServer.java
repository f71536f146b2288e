package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor's verification server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that the tests and the example start, the SDK reaching it through
 * {@code ConfigUrls.setRequestUrl(server.getUrl())}. Each call is a POST of a JSON object, answered
 * with a JSON object computed by its route from what it is sent and what the server holds.
 */
public class VerificationServer {

    /** One call of the server: the answer to a request. */
    public interface Route {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public VerificationServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(executor);
        // The server's calls, one group a file beside this one, each installing its routes.
        AgreementRoutes.install(this);
        LicenseRoutes.install(this);
        OcrRoutes.install(this);
        LivenessRoutes.install(this);
        AuthTwoRoutes.install(this);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The paths of the calls received so far, in order. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public VerificationServer route(final String path, final Route route) {
        http.createContext("/" + path, exchange -> {
            received.add(path);
            int status = HttpURLConnection.HTTP_OK;
            String body;
            try {
                body = route.answer(new JSONObject(read(exchange))).toString();
            } catch (Exception e) {
                status = HttpURLConnection.HTTP_BAD_REQUEST;
                body = "{\"success\":false,\"errorCode\":\"S9999\",\"errorMsg\":\"" + e + "\"}";
            }
            send(exchange, status, body);
        });
        return this;
    }

    /** A failed answer in the server's shape. */
    public static JSONObject failure(String code, String msg) throws Exception {
        return new JSONObject().put("success", false).put("errorCode", code).put("errorMsg", msg);
    }

    /** A successful answer in the server's shape, carrying data. */
    public static JSONObject success(Object data) throws Exception {
        return new JSONObject().put("success", true).put("data", data).put("errorCode", "00000");
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            String text = out.toString("UTF-8");
            return text.isEmpty() ? "{}" : text;
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
