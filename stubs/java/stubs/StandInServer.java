package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's remote services (the member API, the travel service and the quote
 * service), which can't be had here: one HTTP server on 127.0.0.1 with a free port. It answers in
 * the shapes the app's own code reads (the PBCResponse envelope, field names without their leading
 * "m", the date format of the app's converters) and does the work on its own data, loaded from the
 * JSON files in stubs/data and changed by what the app sends.
 *
 * {@link #start()} starts it once per process and sets the system property "caresnet.server",
 * which the app reads where it builds its service URLs. {@link #reset()} reloads the data;
 * {@link #reset(String)} loads a named server-wide state over it.
 * Each area registers its endpoints from its own class (MemberApi and the others). It also stands
 * in for the static map image of Contact us.
 */
public final class StandInServer {
    /** Path prefixes of the member API and of the travel and quote service. */
    public static final String API = "/nightingaleapi/2026-R04/nightingale.svc/";
    public static final String SERVICE = "/TravelKitService.svc/rest/";

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static StandInServer instance;

    private final HttpServer http;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> data = new LinkedHashMap<>();
    /** Every request received, oldest first, for tests that check what the app sent. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();

    /** Thrown by a handler to answer with an error. */
    public static final class Refusal extends Exception {
        final int status;
        final JsonObject body;

        Refusal(int status, JsonObject body) {
            super(body == null ? "HTTP " + status : body.toString());
            this.status = status;
            this.body = body;
        }
    }

    /** One request as a handler sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        /** The HTTP status answered, once the answer is sent. */
        public volatile int status;
        Matcher match;

        Call(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The n-th group of the route's path pattern, URL-decoded. */
        public String arg(int n) {
            return decode(match.group(n));
        }

        public String param(String name) {
            return query.get(name);
        }

        public JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        /** The user name and password of the Basic credential, or null without one. */
        public String[] basic() {
            String auth = headers.get("authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                return null;
            }
            String decoded = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            return colon < 0 ? null : new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
        }

        /** The pbc-credential-type header: "Insured" or "Spouse". */
        public String credentialType() {
            return headers.get("pbc-credential-type");
        }
    }

    public interface Handler {
        /** Returns the Value of a successful envelope, or a {@link Raw} body. */
        Object handle(Call call) throws Refusal;
    }

    /** A body sent as it is, without the envelope. */
    public static final class Raw {
        final JsonElement json;

        public Raw(JsonElement json) {
            this.json = json;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.createContext("/maps/api/staticmap", this::map);
        http.start();
    }

    /** Starts the server once per process, loads its data and points the app at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            instance.reset();
            MemberApi.register(instance);
            AccountApi.register(instance);
            BenefitsApi.register(instance);
            ClaimsApi.register(instance);
            QuoteApi.register(instance);
            TravelApi.register(instance);
            System.setProperty("caresnet.server", instance.url());
        }
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Reloads every data file in stubs/data and forgets the recorded calls. */
    public synchronized void reset() {
        data.clear();
        calls.clear();
        Path dir = Paths.get(System.getProperty("caresnet.stubs", "stubs/data"));
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".json")) {
                    data.put(name.substring(0, name.length() - 5),
                            JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not readable in " + dir.toAbsolutePath(), e);
        }
    }

    /**
     * Reloads the data, then merges the server-wide state stubs/data/states/&lt;state&gt;.json over
     * it: the state names the data files it changes and holds only what differs, its objects merged
     * key by key and its other values taking the place of the loaded ones ("about" says what it is).
     */
    public synchronized void reset(String state) {
        reset();
        Path file = Paths.get(System.getProperty("caresnet.stubs", "stubs/data"), "states", state + ".json");
        try {
            JsonObject changes = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            changes.remove("about");
            for (String name : changes.keySet()) {
                merge(data.get(name), changes.getAsJsonObject(name));
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in state not readable: " + file.toAbsolutePath(), e);
        }
    }

    private static void merge(JsonObject loaded, JsonObject changes) {
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            JsonElement value = loaded.get(change.getKey());
            if (value != null && value.isJsonObject() && change.getValue().isJsonObject()) {
                merge(value.getAsJsonObject(), change.getValue().getAsJsonObject());
            } else {
                loaded.add(change.getKey(), change.getValue());
            }
        }
    }

    /** The data file stubs/data/&lt;name&gt;.json as loaded (and changed since). */
    public JsonObject data(String name) {
        return data.get(name);
    }

    public void on(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    /** The calls whose path matches the pattern, in order. */
    public List<Call> callsTo(String method, String pathPattern) {
        List<Call> found = new ArrayList<>();
        Pattern pattern = Pattern.compile(pathPattern);
        for (Call call : calls) {
            if (call.method.equals(method) && pattern.matcher(call.path).matches()) {
                found.add(call);
            }
        }
        return found;
    }

    /** An error answered with this HTTP status and no body. */
    public static Refusal status(int status) {
        return new Refusal(status, null);
    }

    /** An unsuccessful envelope with one error, answered with HTTP 200. */
    public static Refusal error(String number, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Message", message);
        error.addProperty("ErrorNumber", number);
        error.addProperty("Severity", "Error");
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.addProperty("Successful", false);
        body.add("Value", JsonNull.INSTANCE);
        body.add("Errors", errors);
        return new Refusal(200, body);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Call call = new Call(exchange.getRequestMethod(), rawPath, Collections.unmodifiableMap(query), headers, body);
        calls.add(call);

        int status = 200;
        JsonElement answer;
        try {
            answer = dispatch(call);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = refusal.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = null;
        }
        call.status = status;
        // A bare error status carries a short text page, as a web server's does (Volley's
        // HurlStack fails on an error without a body).
        boolean page = answer == null && status >= 400;
        byte[] bytes = page ? ("HTTP " + status).getBytes(StandardCharsets.UTF_8)
                : answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The static map image that Contact us shows, from a map service that can't be had here: a
     * plain placeholder of the size asked for ("size=WxH", times "scale"), with a dot for the marker.
     */
    private void map(HttpExchange exchange) throws IOException {
        Matcher size = Pattern.compile("size=(\\d+)x(\\d+).*?(?:scale=(\\d+))?$").matcher(exchange.getRequestURI().getRawQuery());
        int scale = size.find() && size.group(3) != null ? Integer.parseInt(size.group(3)) : 1;
        int width = Math.max(1, Integer.parseInt(size.group(1)) * scale);
        int height = Math.max(1, Integer.parseInt(size.group(2)) * scale);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xC8E6C9));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0xC62828));
        int dot = Math.max(4, Math.min(width, height) / 10);
        g.fillOval((width - dot) / 2, (height - dot) / 2, dot, dot);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private synchronized JsonElement dispatch(Call call) throws Refusal {
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(call.path);
            if (route.method.equals(call.method) && matcher.matches()) {
                call.match = matcher;
                Object value = route.handler.handle(call);
                if (value instanceof Raw) {
                    return ((Raw) value).json;
                }
                JsonObject envelope = new JsonObject();
                envelope.addProperty("Successful", true);
                envelope.add("Value", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
                envelope.add("Errors", JsonNull.INSTANCE);
                return envelope;
            }
        }
        throw status(404);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
