// A small working replacement of the monitoring service for local runs and tests: serves its v1 and v2 calls on localhost:18080 from data.json, state in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    public static final int PORT = 18080;
    private static final String DATA = "stubs/server/stubserver/data.json";
    private static final String LOGIN_KEY = "DES_KEY_PLACEHOLDER";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final long HOUR = 3600_000L;
    private static ApiServer running;

    private final long start = System.currentTimeMillis();
    private final JsonObject data;
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, JsonObject> alertSettings = new HashMap<>();
    private final Map<Integer, List<JsonObject>> acks = new HashMap<>();
    private final Map<String, Set<String>> deviceTokens = new HashMap<>();
    private int lastAckId;

    /** Error answers: the status code and a short message. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized ApiServer start() {
        if (running == null) {
            try {
                running = new ApiServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    private ApiServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), UTF_8)).getAsJsonObject();
        double swing = data.get("process_swing").getAsDouble();
        for (JsonElement e : data.getAsJsonArray("hosts")) {
            JsonObject host = e.getAsJsonObject();
            if (host.has("alert")) {
                alertSettings.put(host.get("guid").getAsString(), host.getAsJsonObject("alert"));
            }
            // Process series follow the host's processes: base = the process's value, swing a share of it.
            JsonObject series = host.getAsJsonObject("series");
            String[][] keys = {{"process_cpu", "CPUUsage"}, {"process_memory", "MemoryUsage"}, {"process_count", "Count"}};
            for (String[] key : keys) {
                JsonObject named = new JsonObject();
                for (JsonElement p : host.getAsJsonArray("processes")) {
                    double v = p.getAsJsonObject().get(key[1]).getAsDouble();
                    JsonArray baseSwing = new JsonArray();
                    baseSwing.add(v);
                    baseSwing.add(v * swing);
                    named.add(p.getAsJsonObject().get("Name").getAsString(), baseSwing);
                }
                series.add(key[0], named);
            }
        }
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            events.add(event);
            if (event.has("ack")) {
                JsonObject ack = event.getAsJsonObject("ack");
                addAck(event.get("Id").getAsInt(), ack.get("Email").getAsString(), ack.get("Message").getAsString(), at(ack));
            }
        }
        events.sort(Comparator.comparingLong(this::at).reversed());

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts the server, so a daemon starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The device tokens registered and not deregistered since the server started. */
    public synchronized Set<String> deviceTokens() {
        Set<String> all = new HashSet<>();
        deviceTokens.values().forEach(all::addAll);
        return all;
    }

    /** The device tokens one user's account has registered: each account registers and deregisters its own. */
    public synchronized Set<String> deviceTokens(String email) {
        return new HashSet<>(deviceTokens.getOrDefault(email, new HashSet<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement body;
        try {
            body = route(ex);
        } catch (Fail f) {
            code = f.code;
            JsonObject error = new JsonObject();
            error.addProperty("error", f.getMessage());
            body = error;
        }
        byte[] out = new Gson().toJson(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized JsonElement route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();

        // Route key: method, path with the org or guid segment as "*", and a bare query key (?login).
        String[] p = path.split("/");
        String id = p.length > 3 && p[1].equals("v1") && (p[2].equals("org") || p[2].equals("host")) ? p[3] : null;
        if (id != null) {
            p[3] = "*";
        }
        String key = method + " " + String.join("/", p) + (rawQuery != null && !rawQuery.contains("=") ? "?" + rawQuery : "");
        if (key.equals("POST /v1/account?login")) {
            return login(body);
        }

        String apiKey = path.startsWith("/v1") ? ex.getRequestHeaders().getFirst("X-Api-Key") : ex.getRequestHeaders().getFirst("Authorization");
        if (!path.startsWith("/v1") && apiKey != null) {
            apiKey = apiKey.startsWith("APIToken ") ? apiKey.substring(9) : null;
        }
        JsonObject user = null;
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("api_key").getAsString().equals(apiKey)) {
                user = u.getAsJsonObject();
            }
        }
        if (user == null) {
            throw new Fail(401, "invalid api key");
        }
        JsonObject host = null;
        if (id != null && p[2].equals("org")) {
            checkOrg(user, id);
        } else if (id != null) {
            host = host(user, id);
        }

        switch (key) {
            case "GET /v1/org/*/host-list": {
                JsonArray hosts = new JsonArray();
                for (JsonElement h : data.getAsJsonArray("hosts")) {
                    if (org(h).equals(id)) {
                        hosts.add(serverData(h.getAsJsonObject()));
                    }
                }
                JsonObject result = new JsonObject();
                result.add("hosts", hosts);
                return result;
            }
            case "POST /v1/org/*/event-list":
            case "POST /v1/host/*/event": {
                List<JsonElement> list = new ArrayList<>();
                for (JsonObject e : events) {
                    JsonObject h = hostByGuid(e.get("HostGuid").getAsString());
                    if (host == null ? org(h).equals(id) : h == host) {
                        list.add(alertData(e));
                    }
                }
                return page(list, num(body, "page_index", 0), num(body, "page_size", 20));
            }
            case "POST /v1/org/*/user-list": {
                List<JsonElement> list = new ArrayList<>();
                JsonArray contacts = data.getAsJsonObject("contacts").getAsJsonArray(id);
                if (contacts != null) {
                    contacts.forEach(list::add);
                }
                return page(list, num(body, "page_index", 0), num(body, "page_size", 100));
            }
            case "GET /v1/host/*":
                return serverData(host);
            case "GET /v1/host/*/process":
                return host.getAsJsonArray("processes");
            case "GET /v1/host/*/last-event":
                for (JsonObject e : events) {
                    if (e.get("HostGuid").getAsString().equals(id)) {
                        return alertData(e);
                    }
                }
                throw new Fail(404, "no event");
            case "GET /v1/host/*/alert": {
                JsonObject settings = alertSettings.get(id);
                if (settings == null) {
                    throw new Fail(404, "no alert settings");
                }
                JsonObject result = new JsonObject();
                for (String item : q.getOrDefault("Item", String.join(",", settings.keySet())).split(",")) {
                    if (settings.has(item)) {
                        result.add(item, settings.get(item));
                    }
                }
                return result;
            }
            case "POST /v1/host/*/alert":
                alertSettings.put(id, body.getAsJsonObject("Rules"));
                return new JsonObject();
            case "POST /v1?updateAcknowledge": {
                JsonObject event = event(user, num(body, "EventHistoryId", 0));
                addAck(event.get("Id").getAsInt(), body.get("Email").getAsString(), body.get("Message").getAsString(), System.currentTimeMillis());
                return new JsonObject();
            }
            case "POST /v1?getAcknowledgedList": {
                JsonObject event = event(user, num(body, "EventHistoryId", 0));
                List<JsonElement> list = new ArrayList<>(acks.getOrDefault(event.get("Id").getAsInt(), new ArrayList<>()));
                JsonObject result = new JsonObject();
                result.addProperty("total_num", list.size());
                result.add("resources", page(list, num(body, "PageIndex", 0), num(body, "PageSize", 20)));
                return result;
            }
            case "POST /v1/account/register-device":
            case "POST /v1/account/deregister-device": {
                String token = body.has("device_token") && !body.get("device_token").isJsonNull() ? body.get("device_token").getAsString() : "";
                boolean register = path.endsWith("/register-device");
                Set<String> tokens = deviceTokens.computeIfAbsent(user.get("email").getAsString(), k -> new HashSet<>());
                if (register && !token.isEmpty()) {
                    tokens.add(token);
                } else {
                    tokens.remove(token);
                }
                JsonObject result = new JsonObject();
                result.addProperty("result", !register || !token.isEmpty());
                return result;
            }
            case "GET /urls": {
                checkOrg(user, q.get("organization"));
                JsonArray urls = new JsonArray();
                for (JsonElement u : data.getAsJsonArray("urls")) {
                    if (org(u).equals(q.get("organization"))) {
                        JsonObject url = u.getAsJsonObject().deepCopy();
                        url.remove("org");
                        url.remove("series");
                        urls.add(url);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("data", urls);
                return result;
            }
            case "GET /url_histories": {
                checkOrg(user, q.get("organization"));
                JsonObject history = new JsonObject();
                for (JsonElement u : data.getAsJsonArray("urls")) {
                    JsonObject url = u.getAsJsonObject();
                    if (org(url).equals(q.get("organization")) && url.has("series")) {
                        history.add(url.get("guid").getAsString(), history(url.getAsJsonObject("series"), q, url.get("interval").getAsLong() * 60_000L));
                    }
                }
                JsonObject result = new JsonObject();
                result.add("HostHistory", history);
                return result;
            }
            case "GET /alerts/host": {
                JsonObject url = urlByGuid(q.get("guid"));
                checkOrg(user, org(url));
                List<JsonElement> list = new ArrayList<>();
                if ("Url".equalsIgnoreCase(q.get("type"))) {
                    for (JsonElement a : data.getAsJsonArray("url_alerts")) {
                        if (a.getAsJsonObject().get("guid").getAsString().equals(q.get("guid"))) {
                            JsonObject alert = a.getAsJsonObject().deepCopy();
                            String time = time(at(alert));
                            alert.remove("guid");
                            alert.remove("minutes_ago");
                            alert.addProperty("time_stamp", time);
                            alert.addProperty("update_time", time);
                            alert.addProperty("source_type", "Url");
                            list.add(alert);
                        }
                    }
                }
                list.sort(Comparator.comparing((JsonElement a) -> a.getAsJsonObject().get("time_stamp").getAsString()).reversed());
                int from = Integer.parseInt(q.getOrDefault("start", "0"));
                JsonObject result = new JsonObject();
                result.add("data", slice(list, from, from + Integer.parseInt(q.getOrDefault("length", "20"))));
                return result;
            }
            case "GET /histories":
            case "GET /histories_ex": {
                JsonObject h = host(user, q.get("guid"));
                JsonObject result = new JsonObject();
                result.add("HostHistory", history(h.getAsJsonObject("series"), q, data.get("sample_step_minutes").getAsLong() * 60_000L));
                return result;
            }
            default:
                throw new Fail(404, "unknown path");
        }
    }

    private JsonObject login(JsonObject body) {
        JsonObject user = null;
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("email").getAsString().equals(body.get("id").getAsString())) {
                user = u.getAsJsonObject();
            }
        }
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(LOGIN_KEY.getBytes(UTF_8))));
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(body.get("password").getAsString().trim())), UTF_8);
        } catch (Exception e) {
            throw new Fail(401, "password not readable");
        }
        // "<password>,<yyyyMMddHHmmss>": the password is everything before the last comma.
        int comma = plain.lastIndexOf(',');
        if (user == null || comma < 0 || !plain.substring(0, comma).equals(user.get("password").getAsString())) {
            throw new Fail(401, "wrong id or password");
        }
        JsonObject result = new JsonObject();
        result.add("api_key", user.get("api_key"));
        result.add("utc_offset", user.get("utc_offset"));
        result.add("organization", user.get("organization"));
        return result;
    }

    private void checkOrg(JsonObject user, String org) {
        for (JsonElement o : user.getAsJsonArray("organization")) {
            if (o.getAsJsonObject().get("instance_number").getAsString().equals(org)) {
                return;
            }
        }
        throw new Fail(403, "organization not allowed");
    }

    private JsonObject host(JsonObject user, String guid) {
        JsonObject host = hostByGuid(guid);
        if (host == null) {
            throw new Fail(404, "unknown host");
        }
        checkOrg(user, org(host));
        return host;
    }

    private JsonObject hostByGuid(String guid) {
        for (JsonElement h : data.getAsJsonArray("hosts")) {
            if (h.getAsJsonObject().get("guid").getAsString().equals(guid)) {
                return h.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject urlByGuid(String guid) {
        for (JsonElement u : data.getAsJsonArray("urls")) {
            if (u.getAsJsonObject().get("guid").getAsString().equals(guid)) {
                return u.getAsJsonObject();
            }
        }
        throw new Fail(404, "unknown url");
    }

    private JsonObject event(JsonObject user, int id) {
        for (JsonObject e : events) {
            if (e.get("Id").getAsInt() == id) {
                host(user, e.get("HostGuid").getAsString());
                return e;
            }
        }
        throw new Fail(404, "unknown event");
    }

    private static String org(JsonElement o) {
        return o.getAsJsonObject().get("org").getAsString();
    }

    /** ServerData: the host's fields, with informations read from its series at the latest sample. */
    private JsonObject serverData(JsonObject host) {
        JsonObject result = new JsonObject();
        for (String k : new String[] {"guid", "name", "os", "ip_address", "status", "order"}) {
            result.add(k, host.get(k));
        }
        JsonObject series = host.getAsJsonObject("series");
        long i = Math.floorDiv(System.currentTimeMillis() - start, data.get("sample_step_minutes").getAsLong() * 60_000L);
        double cpu = 0;
        for (String k : new String[] {"cpu_user_time", "cpu_system", "cpu_steal", "cpu_iowait"}) {
            cpu += series.has(k) ? value(k, "default", series.getAsJsonArray(k), i) : 0;
        }
        double disk = 0;
        for (Map.Entry<String, JsonElement> d : series.getAsJsonObject("disk_pused").entrySet()) {
            disk = Math.max(disk, value("disk_pused", d.getKey(), d.getValue().getAsJsonArray(), i));
        }
        JsonObject traffic = series.getAsJsonObject("traffic_total");
        JsonObject info = new JsonObject();
        info.addProperty("cpu", json(Math.round(cpu * 100) / 100.0));
        info.addProperty("memory", json(value("memory_pused", "default", series.getAsJsonArray("memory_pused"), i)));
        info.addProperty("fullest_disk", json(disk));
        info.add("network_delay", host.get("network_delay"));
        info.addProperty("network_in_bps", json(value("traffic_total", "in", traffic.getAsJsonArray("in"), i)));
        info.addProperty("network_out_bps", json(value("traffic_total", "out", traffic.getAsJsonArray("out"), i)));
        result.add("informations", info);
        return result;
    }

    /** AlertData: the event's fields, with host name and OS, times and the acknowledged flag. */
    private JsonObject alertData(JsonObject event) {
        JsonObject result = event.deepCopy();
        result.remove("minutes_ago");
        result.remove("ack");
        JsonObject host = hostByGuid(event.get("HostGuid").getAsString());
        result.add("DisplayName", host.get("name"));
        result.add("OS", host.get("os"));
        result.addProperty("CreateTime", time(at(event)));
        List<JsonObject> eventAcks = acks.get(event.get("Id").getAsInt());
        result.addProperty("UpdateTime", eventAcks == null ? time(at(event)) : eventAcks.get(0).get("UpdateTime").getAsString());
        result.addProperty("Acknowledged", eventAcks == null ? 0 : 1);
        return result;
    }

    private void addAck(int eventId, String email, String message, long when) {
        JsonObject ack = new JsonObject();
        ack.addProperty("id", ++lastAckId);
        ack.addProperty("Message", message);
        ack.addProperty("UpdateTime", time(when));
        ack.addProperty("Email", email);
        acks.computeIfAbsent(eventId, k -> new ArrayList<>()).add(0, ack);
    }

    /** HostHistory for the asked item_textkeys: {key: {seriesName: [[epoch_ms, value]...]}} within from_date..to_date (s). */
    private JsonObject history(JsonObject series, Map<String, String> q, long step) {
        long from = Long.parseLong(q.get("from_date")) * 1000L;
        long to = Long.parseLong(q.get("to_date")) * 1000L;
        // Samples lie on a grid of step from the server's start, over its last 25 hours up to now.
        long first = -Math.floorDiv(start - Math.max(from, start - 25 * HOUR), step);
        long last = Math.floorDiv(Math.min(to, System.currentTimeMillis()) - start, step);
        JsonObject result = new JsonObject();
        for (String key : q.get("item_textkeys").split(",")) {
            JsonElement described = series.get(key);
            if (described == null) {
                continue;
            }
            JsonObject named = new JsonObject();
            if (described.isJsonArray()) {
                named.add("default", described);
            } else {
                named = described.getAsJsonObject();
            }
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> s : named.entrySet()) {
                JsonArray points = new JsonArray();
                // An empty description, [], is a series without samples.
                for (long i = first; i <= last && s.getValue().getAsJsonArray().size() > 0; i++) {
                    JsonArray point = new JsonArray();
                    point.add(start + i * step);
                    point.add(json(value(key, s.getKey(), s.getValue().getAsJsonArray(), i)));
                    points.add(point);
                }
                out.add(s.getKey(), points);
            }
            result.add(key, out);
        }
        return result;
    }

    /** Sample i of a series [base, swing(, phase)]: base + swing * sin(i / 6 + phase), never below 0; phase defaults to one from the name. */
    private static double value(String key, String name, JsonArray baseSwing, long i) {
        double phase = baseSwing.size() > 2 ? baseSwing.get(2).getAsDouble() : (key + name).hashCode() % 7;
        double v = baseSwing.get(0).getAsDouble() + baseSwing.get(1).getAsDouble() * Math.sin(i / 6.0 + phase);
        v = Math.max(0, v);
        if (key.equals("process_count") || key.equals("url_uptime") || key.equals("response_time") || key.equals("process_memory")) {
            return Math.round(v);
        }
        return Math.round(v * 100) / 100.0;
    }

    /** Whole numbers as integers, so large ones are not written in exponent form. */
    private static Number json(double v) {
        return v == Math.rint(v) ? (Number) (long) v : v;
    }

    private static JsonArray page(List<JsonElement> list, int index, int size) {
        return slice(list, index * size, (index + 1) * size);
    }

    private static JsonArray slice(List<JsonElement> list, int from, int to) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(to, list.size()); i++) {
            result.add(list.get(i));
        }
        return result;
    }

    private static int num(JsonObject body, String key, int fallback) {
        return body.has(key) ? body.get(key).getAsInt() : fallback;
    }

    /** The moment an entry's "minutes_ago" names, counted back from the server's start. */
    private long at(JsonObject o) {
        return start - o.get("minutes_ago").getAsLong() * 60_000L;
    }

    private static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis));
    }
}
