// Stand-in host program: replaces the product, its plug-in and the delivery service, which can't be had here.
package standin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in host program, not the real product: it serves on 127.0.0.1, with no credentials checked
 * and all state in memory, what the test kit and the runner talk to:
 * <ul>
 * <li>{@code <context>/rest/whisper-backdoor/1/}: the plug-in's REST backdoor ({@link PluginBackdoor}),
 * and {@code <context>/rest/whisper/1/} its message override;</li>
 * <li>{@code <context>/rest/analytics/1.0/}: the analytics REST ({@link Analytics});</li>
 * <li>{@code /delivery/}: the delivery mock ({@link DeliveryMock});</li>
 * <li>{@code <context>/qunit/}: QUnit pages for a folder of QUnit test files ({@link QUnitPages}).</li>
 * </ul>
 * Settings, as system properties of {@link #main}: {@code port} (5990), {@code context} ({@code /refapp})
 * and {@code qunit.dir} ({@code qunit}).
 */
public final class StandInHost {

    static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    record Request(String method, String path, Map<String, String> query, String body) {
        String param(String name) {
            return query.get(name);
        }
    }

    record Reply(int status, String type, byte[] body) {
        static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object value) throws IOException {
            return new Reply(200, "application/json", JSON.writeValueAsBytes(value));
        }
    }

    interface Route {
        Reply serve(Request request) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String context;

    private StandInHost(String context, int port, Path qunitDir) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.context = context;
        Analytics analytics = new Analytics();
        PluginBackdoor backdoor = new PluginBackdoor(deliveryUrl());
        route(context + "/rest/whisper-backdoor/1/", request -> {
            analytics.record(request.path());
            return backdoor.serve(request);
        });
        route(context + "/rest/whisper/1/", backdoor::serveOverride);
        route(context + "/rest/analytics/1.0/", analytics::serve);
        route(context + "/qunit/", new QUnitPages(context, qunitDir)::serve);
        route("/delivery/", new DeliveryMock()::serve);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the host; port 0 takes a free one.
     */
    public static StandInHost start(int port, String context, Path qunitDir) throws IOException {
        return new StandInHost(context, port, qunitDir);
    }

    public static void main(String[] args) throws Exception {
        StandInHost host = start(Integer.getInteger("port", 5990), System.getProperty("context", "/refapp"),
                Path.of(System.getProperty("qunit.dir", "qunit")));
        System.out.println("Stand-in host at " + host.baseUrl() + ", delivery mock at " + host.deliveryUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + context;
    }

    public String deliveryUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/delivery";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void route(String base, Route route) {
        server.createContext(base, exchange -> {
            try {
                Request request = new Request(exchange.getRequestMethod(),
                        exchange.getRequestURI().getPath().substring(base.length()),
                        query(exchange.getRequestURI().getRawQuery()),
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Reply reply;
                try {
                    reply = route.serve(request);
                } catch (Exception e) {
                    reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                send(exchange, reply);
            } finally {
                exchange.close();
            }
        });
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        exchange.getResponseBody().write(reply.body());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
