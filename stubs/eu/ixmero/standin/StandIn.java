package eu.ixmero.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in server for the outside servers the app talks to (not the real ones), all on loopback:
 * <ul>
 * <li>a Climatix controller: {@code /JSON.HTML}, {@code /jsongen.html} and the scan page {@code /}
 * (port {@code standin.controller.port}, default 8088), and the same controller over the touch
 * panel's FT1.2 serial link, framed on a TCP socket (port {@code standin.serial.port}, default
 * 8089; the app-side serial port stand-in connects to 127.0.0.1 on that port);</li>
 * <li>the clouds on one port ({@code standin.cloud.port}, default 8091), told apart by path: the
 * product cloud API ({@code /2/...}), the remote hub ({@code /2/ap/<ap>/<port>/...}), OTS
 * ({@code /app/...}) and the Siemens IC cloud ({@code /api/...}, {@code /Site/RemoteWeb/...});</li>
 * <li>the hub's REST API ({@code /api/network/...}, {@code /api/wifi/...}) on port
 * {@code standin.hub.port} (default 8080, the port the app names).</li>
 * </ul>
 * State is kept in memory and in the folder given (first argument or {@code standin.folder},
 * default target/standin); see the README for its files. Port 0 takes a free port. Activation
 * always refuses; nothing here holds a key or signs anything.
 */
public final class StandIn {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final File folder;
    final ControllerModel controller = new ControllerModel();
    private final List<HttpServer> servers = new ArrayList<>();
    private Ft12Link serial;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in trend sampler");
        t.setDaemon(true);
        return t;
    });
    private int controllerPort, serialPort, cloudPort, hubPort;

    public StandIn(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : System.getProperty("standin.folder", "target/standin"));
        StandIn s = new StandIn(folder);
        s.start(Integer.getInteger("standin.controller.port", 8088), Integer.getInteger("standin.serial.port", 8089),
                Integer.getInteger("standin.cloud.port", 8091), Integer.getInteger("standin.hub.port", 8080));
        System.out.println("Stand-in server on 127.0.0.1, folder " + folder.getAbsolutePath());
        System.out.println("  controller http  " + s.controllerPort() + "  (user/password: " + s.controller.users + ")");
        System.out.println("  controller FT1.2 " + s.serialPort());
        System.out.println("  clouds           " + s.cloudPort());
        System.out.println("  hub REST         " + s.hubPort());
        Thread.currentThread().join();
    }

    /** Starts every part; a port of 0 takes a free one (see the port getters). */
    public synchronized void start(int controllerPort, int serialPort, int cloudPort, int hubPort) throws IOException {
        folder.mkdirs();
        controller.users.put(System.getProperty("standin.user", "ADMIN"), System.getProperty("standin.password", "standin"));
        List<JsonElement> configs = new ArrayList<>();
        File[] files = new File(folder, "configs").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            for (File f : files) configs.add(readJson(f));
        }
        JsonElement seed = readJson(new File(folder, "controller.json"));
        controller.load(seed != null ? seed.getAsJsonObject() : null, configs);

        this.controllerPort = serve(controllerPort, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equalsIgnoreCase("/JSON.HTML") || path.equalsIgnoreCase("/jsongen.html")) {
                ControllerModel.Reply r = controller.handle(path, exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Authorization"), false);
                send(exchange, r.status, r.body);
            } else if (path.equals("/")) {
                send(exchange, 200, "text/html", "<html><head><title>Siemens Building Technologies Climatix WEB Server</title></head>"
                        + "<body>Stand-in controller</body></html>");
            } else {
                send(exchange, 404, "{\"success\":false,\"message\":\"Not found\"}");
            }
        });
        serial = new Ft12Link(serialPort, controller);
        this.serialPort = serial.port();
        Thread t = new Thread(serial, "stand-in FT1.2 link");
        t.setDaemon(true);
        t.start();
        CloudApi cloud = new CloudApi(this);
        this.cloudPort = serve(cloudPort, cloud::handle);
        HubApi hub = new HubApi(readJson(new File(folder, "hub.json")));
        this.hubPort = serve(hubPort, hub::handle);
        long seconds = Long.getLong("standin.trend.seconds", 60);
        timer.scheduleAtFixedRate(() -> controller.trendKeys().forEach(controller::sample), seconds, seconds, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        timer.shutdownNow();
        try {
            if (serial != null) serial.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public int controllerPort() {
        return controllerPort;
    }

    public int serialPort() {
        return serialPort;
    }

    public int cloudPort() {
        return cloudPort;
    }

    public int hubPort() {
        return hubPort;
    }

    interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private int serve(int port, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "{\"success\":false,\"message\":" + GSON.toJson(String.valueOf(e)) + "}");
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers shared by the parts

    static JsonElement readJson(File f) {
        try {
            return f.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + f, e);
        }
    }

    static void writeJson(File f, Object json) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, GSON.toJson(body));
    }

    /** The request body, un-gzipped when the client compressed it. */
    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A form body or query string as an ordered map. */
    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static JsonObject status(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        if (message != null) o.addProperty("message", message);
        return o;
    }
}
