// Stand-in for the taxi server, its geocoder and router: an in-memory HTTP server on 127.0.0.1 speaking
// the app's Api (com.tx.passenger.api.Api), a Yandex-shaped /geocode over the named places of data.json,
// straight-line routes, and an operator endpoint that moves orders along as a dispatcher would.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Gson GSON = new Gson();
    private static final List<String> STATES = Arrays.asList("CREATED", "SEARCHING_DRIVER", "ACCEPTED",
            "WAIT_CLIENT", "WITH_CLIENT", "DONE", "CANCELED", "EXPIRED", "RESERVED");
    private static final List<String> FINAL = Arrays.asList("DONE", "CANCELED", "EXPIRED");
    private static final Pattern ORDER = Pattern.compile("/orders/(\\d+)(/.*)?");
    private static final Pattern OPERATOR = Pattern.compile("/operator/orders/(\\d+)");
    private static final Pattern LNG_LAT = Pattern.compile("\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*");
    private static final double KMH = 30;

    /** An order with what the server keeps beside its JSON. */
    private static class Trip {
        String client;
        JsonObject json, driver, location, evaluation;
        int reasonId;
    }

    /** Ends a request with an HTTP error status. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> clients = new HashSet<>();
    private final TreeMap<Integer, Trip> trips = new TreeMap<>();

    private StubServer(int port, String dataPath) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8),
                JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port, System.getProperty("stubserver.data", "stubs/stubserver/data.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("stub taxi server listening on http://127.0.0.1:" + port);
    }

    /** The last code sent to that phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            synchronized (this) {
                body = route(ex);
            }
        } catch (Fail f) {
            status = f.status;
            body = error(f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = error(String.valueOf(e.getMessage()));
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonElement route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = form(type != null && type.startsWith("application/x-www-form") ? body : null);
        if (method.equals("GET") && path.equals("/geocode")) {
            return geocode(query.getOrDefault("geocode", ""));
        }
        Matcher op = OPERATOR.matcher(path);
        if (method.equals("POST") && op.matches()) {
            return operator(trip(Integer.parseInt(op.group(1)), null), form);
        }
        if (!data.get("apiKey").getAsString().equals(ex.getRequestHeaders().getFirst("X-Api-Key"))) {
            throw new Fail(401, "bad api key");
        }
        switch (method + " " + path) {
            case "GET /companies":
                return data.get("companies");
            case "POST /phone/code":
                return requestCode(form.get("phone"));
            case "POST /phone/confirm":
                return confirmPhone(form.get("phone"), form.get("code"));
            case "GET /cancel-reasons":
                return data.get("cancelReasons");
            case "GET /phones":
                return data.get("phones");
            case "GET /about":
                JsonObject about = new JsonObject();
                about.addProperty("content", data.get("about").getAsString());
                return about;
            case "GET /route":
                return route(Arrays.asList(latLng(query.get("from")), latLng(query.get("to"))));
            default:
        }
        if (!path.equals("/orders") && !path.startsWith("/orders/")) {
            throw new Fail(404, "not found");
        }
        String client = ex.getRequestHeaders().getFirst("X-Client-Uuid");
        if (client == null || !clients.contains(client)) {
            throw new Fail(403, "unknown client");
        }
        switch (method + " " + path) {
            case "GET /orders/status":
                return status(client);
            case "POST /orders/price":
                JsonObject priced = GSON.fromJson(body, JsonObject.class);
                priced.addProperty("price", price(priced));
                return priced;
            case "POST /orders":
                return createOrder(client, GSON.fromJson(body, JsonObject.class));
            case "GET /orders/archive":
                return archive(client, query);
            default:
        }
        Matcher m = ORDER.matcher(path);
        if (!m.matches()) {
            throw new Fail(404, "not found");
        }
        Trip trip = trip(Integer.parseInt(m.group(1)), client);
        switch (method + " " + (m.group(2) == null ? "" : m.group(2))) {
            case "GET ":
                return trip.json;
            case "GET /state":
                return trip.json.get("state");
            case "GET /driver":
                return found(trip.driver);
            case "GET /driver/location":
                return found(trip.location);
            case "GET /route":
                List<double[]> points = new ArrayList<>();
                for (JsonElement address : addresses(trip.json)) {
                    points.add(point(address));
                }
                return route(points);
            case "POST /cancel":
                trip.reasonId = Integer.parseInt(form.get("reason_id"));
                trip.json.addProperty("state", "CANCELED");
                touch(trip);
                return new JsonObject();
            case "POST /evaluation":
                trip.evaluation = GSON.fromJson(body, JsonObject.class);
                return new JsonObject();
            default:
                throw new Fail(404, "not found");
        }
    }

    private JsonElement requestCode(String phone) {
        if (phone == null) {
            throw new Fail(400, "no phone");
        }
        if (data.getAsJsonArray("blackList").contains(new JsonPrimitive(phone))) {
            throw new Fail(403, "phone is black-listed");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("code for " + phone + ": " + code);
        return new JsonObject();
    }

    private JsonElement confirmPhone(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Fail(400, "wrong code");
        }
        String uuid = UUID.randomUUID().toString();
        clients.add(uuid);
        return new JsonPrimitive(uuid);
    }

    private JsonElement status(String client) {
        for (Trip trip : trips.descendingMap().values()) {
            if (trip.client.equals(client) && !FINAL.contains(trip.json.get("state").getAsString())) {
                JsonObject status = new JsonObject();
                status.add("order", trip.json);
                return status;
            }
        }
        throw new Fail(404, "no running order");
    }

    private JsonElement createOrder(String client, JsonObject order) {
        Trip trip = new Trip();
        trip.client = client;
        trip.json = order;
        // Keeps only the addresses with coordinates: an empty trailing row is no stop.
        JsonArray located = new JsonArray();
        for (JsonElement address : addresses(order)) {
            if (point(address) != null) {
                located.add(address);
            }
        }
        order.add("addresses", located);
        int id = trips.isEmpty() ? 1 : trips.lastKey() + 1;
        order.addProperty("id", id);
        order.addProperty("uuid", UUID.randomUUID().toString());
        order.addProperty("state", "CREATED");
        order.addProperty("price", price(order));
        order.addProperty("timeUpdated", System.currentTimeMillis());
        trips.put(id, trip);
        return order;
    }

    private JsonElement archive(String client, Map<String, String> query) {
        List<JsonObject> done = new ArrayList<>();
        for (Trip trip : trips.descendingMap().values()) {
            if (trip.client.equals(client) && FINAL.contains(trip.json.get("state").getAsString())) {
                done.add(trip.json);
            }
        }
        int offset = Math.min(done.size(), Integer.parseInt(query.getOrDefault("offset", "0")));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(done.size())));
        JsonArray page = new JsonArray();
        for (JsonObject order : done.subList(offset, Math.min(done.size(), offset + limit))) {
            page.add(order);
        }
        return page;
    }

    private JsonElement operator(Trip trip, Map<String, String> form) {
        String state = form.get("state");
        if (state != null) {
            if (!STATES.contains(state)) {
                throw new Fail(400, "unknown state " + state);
            }
            trip.json.addProperty("state", state);
        }
        for (String field : new String[] {"driver_name", "driver_phone", "car"}) {
            if (form.containsKey(field)) {
                if (trip.driver == null) {
                    trip.driver = new JsonObject();
                }
                trip.driver.addProperty(field.replace("driver_", ""), form.get(field));
            }
        }
        if (form.containsKey("lat") && form.containsKey("lng")) {
            trip.location = new JsonObject();
            trip.location.addProperty("latitude", Double.parseDouble(form.get("lat")));
            trip.location.addProperty("longitude", Double.parseDouble(form.get("lng")));
        }
        touch(trip);
        return trip.json;
    }

    /**
     * In this stub /geocode is answered before the API-key check and reads only the geocode
     * parameter, always replying with JSON in the Yandex geocoder's shape. The real Yandex
     * geocoder needs an apikey and replies with XML unless format=json is given.
     */
    private JsonElement geocode(String text) {
        JsonArray members = new JsonArray();
        JsonArray places = data.getAsJsonArray("places");
        Matcher m = LNG_LAT.matcher(text);
        // Text of the form "lng,lat" is read longitude first, as Yandex reads it. It yields the
        // one nearest named place by haversine distance, with no distance cutoff, where Yandex can
        // return several objects for a point. An empty places list gives no member.
        if (m.matches()) {
            double[] at = {Double.parseDouble(m.group(2)), Double.parseDouble(m.group(1))};
            JsonObject nearest = null;
            for (JsonElement place : places) {
                if (nearest == null || km(at, place(place)) < km(at, place(nearest))) {
                    nearest = place.getAsJsonObject();
                }
            }
            if (nearest != null) {
                members.add(member(nearest));
            }
        } else {
            // Any other text is matched as a case-insensitive substring of the place names alone,
            // so a blank query matches every place. Yandex instead geocodes free-form addresses.
            for (JsonElement place : places) {
                String name = place.getAsJsonObject().get("name").getAsString();
                if (name.toLowerCase().contains(text.trim().toLowerCase())) {
                    members.add(member(place.getAsJsonObject()));
                }
            }
        }
        JsonObject collection = new JsonObject();
        collection.add("featureMember", members);
        JsonObject response = new JsonObject();
        response.add("GeoObjectCollection", collection);
        JsonObject root = new JsonObject();
        root.add("response", response);
        return root;
    }

    /**
     * Each member holds only name, description and a Point whose pos is "lng lat". Yandex
     * GeoObjects also carry a metaDataProperty with GeocoderMetaData, which this stub leaves out.
     */
    private static JsonObject member(JsonObject place) {
        JsonObject point = new JsonObject();
        point.addProperty("pos", place.get("lng").getAsDouble() + " " + place.get("lat").getAsDouble());
        JsonObject geo = new JsonObject();
        geo.add("name", place.get("name"));
        geo.add("description", place.get("description"));
        geo.add("Point", point);
        JsonObject member = new JsonObject();
        member.add("GeoObject", geo);
        return member;
    }

    /** A straight-line route through the points, driven at KMH. */
    private static JsonElement route(List<double[]> points) {
        JsonArray poly = new JsonArray();
        double km = 0;
        for (int i = 0; i < points.size(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("latitude", points.get(i)[0]);
            p.addProperty("longitude", points.get(i)[1]);
            poly.add(p);
            km += i > 0 ? km(points.get(i - 1), points.get(i)) : 0;
        }
        JsonObject route = new JsonObject();
        route.addProperty("time", (int) Math.round(km / KMH * 3600));
        route.add("poly", poly);
        return route;
    }

    /** Tariff base plus per km between the first two addresses; 0 unless both have coordinates. */
    private double price(JsonObject order) {
        JsonArray addresses = addresses(order);
        double[] from = addresses.size() > 1 ? point(addresses.get(0)) : null;
        double[] to = addresses.size() > 1 ? point(addresses.get(1)) : null;
        if (from == null || to == null) {
            return 0;
        }
        JsonArray companies = data.getAsJsonArray("companies");
        JsonObject company = companies.get(0).getAsJsonObject();
        for (JsonElement c : companies) {
            if (order.has("companyId") && c.getAsJsonObject().get("id").equals(order.get("companyId"))) {
                company = c.getAsJsonObject();
            }
        }
        JsonObject tariff = company.getAsJsonObject("tariff");
        double price = tariff.get("base").getAsDouble() + tariff.get("perKm").getAsDouble() * km(from, to);
        return Math.round(price * 100) / 100.0;
    }

    private static JsonArray addresses(JsonObject order) {
        JsonElement addresses = order.get("addresses");
        return addresses != null && addresses.isJsonArray() ? addresses.getAsJsonArray() : new JsonArray();
    }

    /** An address's {lat, lng}, or null when it has no coordinates. */
    private static double[] point(JsonElement address) {
        JsonObject a = address.getAsJsonObject();
        double lat = a.has("latitude") ? a.get("latitude").getAsDouble() : 0;
        double lng = a.has("longitude") ? a.get("longitude").getAsDouble() : 0;
        return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
    }

    private static double[] place(JsonElement place) {
        JsonObject p = place.getAsJsonObject();
        return new double[] {p.get("lat").getAsDouble(), p.get("lng").getAsDouble()};
    }

    private static double[] latLng(String text) {
        Matcher m = LNG_LAT.matcher(text == null ? "" : text);
        if (!m.matches()) {
            throw new Fail(400, "expected lat,lng");
        }
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
    }

    /** Haversine distance in km between two {lat, lng}. */
    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The order of that client (any client when null), else 404. */
    private Trip trip(int id, String client) {
        Trip trip = trips.get(id);
        if (trip == null || client != null && !trip.client.equals(client)) {
            throw new Fail(404, "no order " + id);
        }
        return trip;
    }

    private static void touch(Trip trip) {
        long previous = trip.json.has("timeUpdated") ? trip.json.get("timeUpdated").getAsLong() : 0;
        trip.json.addProperty("timeUpdated", Math.max(System.currentTimeMillis(), previous + 1));
    }

    private static JsonElement found(JsonElement element) {
        if (element == null) {
            throw new Fail(404, "not yet");
        }
        return element;
    }

    private static JsonElement error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
