// Stand-in for the app's fuel-price web service, for local runs and tests: the HTTP server.
package fuelserver;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Answers the service and page URLs the app builds in de.pelrira.libs.serverConnection.Server
 * (all below "/app/"), computed from the stations of the data file.
 */
public class FuelPriceServer {

    /** Data file, relative to the working directory (Maven's basedir). */
    public static final String DEFAULT_DATA_FILE = "stubs/server/tankstellen.csv";

    /** Non-ASCII characters are escaped, so the app reads the JSON right with any charset. */
    private static final ObjectMapper JSON = JsonMapper.builder()
            .enable(JsonWriteFeature.ESCAPE_NON_ASCII).build();

    /** Time format of offen_von and offen_bis (java.sql.Time.valueOf in the app). */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final List<Station> stations;
    private final Set<String> clientIds = ConcurrentHashMap.newKeySet();
    private final Set<String> sessionIds = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Pages pages;

    private FuelPriceServer(int port, List<Station> stations) throws IOException {
        this.stations = stations;
        this.pages = new Pages(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on 127.0.0.1 with the default data file; port 0 takes a free port. */
    public static FuelPriceServer start(int port) throws IOException {
        return start(port, Path.of(DEFAULT_DATA_FILE));
    }

    /** Starts the server on 127.0.0.1 with the given data file; port 0 takes a free port. */
    public static FuelPriceServer start(int port, Path dataFile) throws IOException {
        return new FuelPriceServer(port, Station.load(dataFile));
    }

    /** The value for the system property pelrira.server, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Creates a valid session as session_init.php does and returns its ses_id (for tests). */
    public String createSession() {
        String sessionId = UUID.randomUUID().toString();
        sessionIds.add(sessionId);
        return sessionId;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs until killed; port from args[0], default 8080. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FuelPriceServer server = start(port);
        System.out.println("Fuel-price stand-in server at " + server.baseUrl());
    }

    List<Station> stations() {
        return stations;
    }

    Station station(int id) {
        for (Station station : stations) {
            if (station.id() == id) {
                return station;
            }
        }
        return null;
    }

    /** Stations within radiusKm of the point, nearest first. */
    List<Station> near(double lat, double lng, double radiusKm) {
        List<Station> result = new ArrayList<>();
        for (Station station : stations) {
            if (station.distanceKm(lat, lng) <= radiusKm) {
                result.add(station);
            }
        }
        result.sort(Comparator.comparingDouble(s -> s.distanceKm(lat, lng)));
        return result;
    }

    /**
     * Stations for a comma separated id list, in its order; an entry may also be a station link
     * such as http://www.fuelapp.example/tankstelle/42.html.
     */
    List<Station> byIds(String ids) {
        List<Station> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (String entry : ids.split(",")) {
            String id = entry.replaceAll("[?#].*$", "").replaceAll("^.*/", "").replace(".html", "").trim();
            Station station = id.matches("\\d{1,9}") ? station(Integer.parseInt(id)) : null;
            if (station != null && !result.contains(station)) {
                result.add(station);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/app/marke/") && path.endsWith("/logo.png")) {
                logo(exchange, path.substring("/app/marke/".length(), path.length() - "/logo.png".length()));
            } else if (path.equals("/app/json/uuid.php")) {
                String clientId = UUID.randomUUID().toString();
                clientIds.add(clientId);
                sendJson(exchange, 200, Map.of("id", clientId));
            } else if (path.equals("/app/json/session_init.php")) {
                sessionInit(exchange, query.get("app_id"));
            } else if (!path.matches("/app/(json/tankstellen_umkreis|start|tankstelle_details|feedback|ads)\\.php")) {
                send(exchange, 404, "text/plain", "not found");
            } else if (!sessionIds.contains(String.valueOf(query.get("ses_id")))) {
                if (path.startsWith("/app/json/")) {
                    sendJson(exchange, 403, Map.of("error", "invalid session"));
                } else {
                    sendHtml(exchange, 403, Pages.page("Session ungültig", "<p>Session ungültig</p>"));
                }
            } else if (path.equals("/app/json/tankstellen_umkreis.php")) {
                umkreis(exchange, query);
            } else {
                sendHtml(exchange, 200, pages.render(path.substring("/app/".length()), query,
                        exchange.getRequestMethod().equals("POST")));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void sessionInit(HttpExchange exchange, String clientId) throws IOException {
        if (clientId == null || !clientIds.contains(clientId)) {
            sendJson(exchange, 200, Map.of("error", "unknown client id"));
            return;
        }
        String sessionId = UUID.randomUUID().toString();
        sessionIds.add(sessionId);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("ses_id", sessionId);
        answer.put("status", "1");
        sendJson(exchange, 200, answer);
    }

    /** tankstellen_umkreis.php for the typ values umkreis, liste, favorit and reload. */
    private void umkreis(HttpExchange exchange, Map<String, String> query) throws IOException {
        String typ = String.valueOf(query.get("typ"));
        Double lat = number(query.get("lat"));
        Double lng = number(query.get("lng"));
        List<Station> result;
        if (typ.equals("umkreis") || typ.equals("liste")) {
            Double radius = number(query.get("umkreis"));
            if (lat == null || lng == null || radius == null) {
                sendJson(exchange, 400, Map.of("error", "lat, lng and umkreis needed"));
                return;
            }
            Double limit = number(query.get("limit"));
            result = near(lat, lng, radius);
            if (limit != null && limit >= 0 && limit < result.size()) {
                result = result.subList(0, limit.intValue());
            }
        } else if (typ.equals("favorit") || typ.equals("reload")) {
            result = byIds(query.get("fav_ids"));
        } else {
            sendJson(exchange, 400, Map.of("error", "unknown typ"));
            return;
        }
        String sorte = sorte(query.get("sorte"));
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Station station : result) {
            answer.add(toJson(station, sorte, lat, lng));
        }
        sendJson(exchange, 200, answer);
    }

    /**
     * A station with the keys both app readers know: Tankstelle(JSONObject) and Jackson
     * (Tankstelle.create plus its annotated setters).
     */
    private static Map<String, Object> toJson(Station station, String sorte, Double lat, Double lng) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", station.id());
        json.put("tankstelle", station.name());
        json.put("kennung", station.kennung());
        if (station.label() != null) {
            json.put("marke", station.label());
            json.put("markeLabel", station.label());
        }
        json.put("strasse", station.strasse());
        json.put("plz", station.plz());
        json.put("ort", station.ort());
        json.put("lat", station.lat());
        json.put("lng", station.lng());
        json.put("image", station.label() != null ? station.kennung() : "");
        json.put("spritpreis", station.price(sorte));
        if (lat != null && lng != null) {
            json.put("entfernung", Math.round(station.distanceKm(lat, lng) * 1000) / 1000.0);
        }
        json.put("offen_von", station.opens() != null ? TIME.format(station.opens()) : "");
        json.put("offen_bis", station.closes() != null ? TIME.format(station.closes()) : "");
        json.put("sonderangebot", station.offer() ? "1" : "0");
        json.put("sortiment", station.shop() ? "1" : "0");
        return json;
    }

    /** A small square PNG in a colour per brand; 404 for unknown brands. */
    private void logo(HttpExchange exchange, String kennung) throws IOException {
        if (!Station.LABELS.containsKey(kennung)) {
            send(exchange, 404, "text/plain", "unknown brand");
            return;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(kennung.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** The fuel type as ESpritArt names it, or null when unknown. */
    static String sorte(String value) {
        String sorte = value == null ? "" : value.toUpperCase();
        return Station.SORTEN.contains(sorte) ? sorte : null;
    }

    /** A number from the query, or null when missing, "null" or not a number. */
    static Double number(String value) {
        try {
            return value == null ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** JSON on one line (DoJson.loadSimple reads only the first line). */
    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
    }

    private static void sendHtml(HttpExchange exchange, int status, String html) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", html);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
