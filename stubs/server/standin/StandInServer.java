/*
 * Stand-in for the SDK's servers, which can't be had here. It keeps what it receives and answers
 * from it: POST /sdk/heart takes the reporter's uploads ({"report_type": ..., "data": [...]});
 * POST /sdk/crash takes the crash reporter's signed form and refuses a wrong or missing sign or
 * a report with no exception name;
 * POST /sdk/verify stands in for the real-name service: it refuses an id_card that is not 18
 * characters with a valid birth date at 6..13 and otherwise answers the age from that date;
 * GET /game/... serves a small page for each path and counts the requests for it.
 * Run alone: see README; tests and the example start it in-process on a free localhost port.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class StandInServer {

    /** The salt the crash reporter signs with. */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private final HttpServer server;
    private final List<Map<String, String>> crashes = new ArrayList<>();
    private final Map<String, Integer> gameHits = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sdk/heart", this::heart);
        server.createContext("/sdk/crash", this::crash);
        server.createContext("/sdk/verify", this::verify);
        server.createContext("/game/", this::game);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The report entries received so far of one report_type, in order. */
    public synchronized List<JsonObject> reports(String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject report : reports) {
            if (type.equals(report.get("report_type").getAsString())) {
                found.add(report);
            }
        }
        return found;
    }

    /** Every crash report received, refused ones too, in order. */
    public synchronized List<Map<String, String>> crashes() {
        return new ArrayList<>(crashes);
    }

    /** How many times a /game/ path has been requested. */
    public synchronized int gameHits(String path) {
        return gameHits.getOrDefault(path, 0);
    }

    private void game(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            gameHits.merge(path, 1, Integer::sum);
        }
        send(exchange, 200, "text/html", "<html><body><h1>" + path + "</h1></body></html>");
    }

    private void verify(HttpExchange exchange) throws IOException {
        String id = form(exchange).getOrDefault("id_card", "");
        JsonObject answer = new JsonObject();
        try {
            if (id.length() != 18) {
                throw new DateTimeException("not 18 characters");
            }
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.isAfter(LocalDate.now())) {
                throw new DateTimeException("born in the future");
            }
            JsonObject data = new JsonObject();
            data.addProperty("age", Period.between(birth, LocalDate.now()).getYears());
            answer.addProperty("ret", 0);
            answer.add("data", data);
        } catch (DateTimeException e) {
            answer.addProperty("ret", 1);
            answer.addProperty("msg", "invalid id number: " + e.getMessage());
        }
        send(exchange, 200, answer);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void crash(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String refusal = crashRefusal(form);
        JsonObject answer = new JsonObject();
        synchronized (this) {
            crashes.add(form);
            answer.addProperty("ret", refusal == null ? 0 : 1);
            answer.addProperty("msg", refusal == null ? "ok" : refusal);
            answer.addProperty("id", crashes.size());
        }
        send(exchange, 200, answer);
    }

    /** Rebuilds key=value&... from api_params_string (key:value|...), sorted, adds the salt and checks the MD5. */
    private static String crashRefusal(Map<String, String> form) {
        String params = form.get("api_params_string");
        if (params == null || form.get("sign") == null) {
            return "missing sign";
        }
        List<String> pairs = new ArrayList<>(List.of(params.split("\\|")));
        Collections.sort(pairs, Comparator.comparing(pair -> pair.substring(0, Math.max(pair.indexOf(':'), 0))));
        StringJoiner origin = new StringJoiner("&");
        for (String pair : pairs) {
            origin.add(pair.replaceFirst(":", "="));
        }
        if (!md5(origin + SIGN_SALT).equals(form.get("sign"))) {
            return "wrong sign";
        }
        if (form.get("exceptionname") == null) {
            return "no exception name";
        }
        return null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void heart(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            JsonObject upload = JsonParser.parseString(body(exchange)).getAsJsonObject();
            String type = upload.get("report_type").getAsString();
            int items = upload.getAsJsonArray("data").size();
            synchronized (this) {
                for (JsonElement item : upload.getAsJsonArray("data")) {
                    JsonObject report = item.getAsJsonObject();
                    report.addProperty("report_type", type);
                    reports.add(report);
                }
                Map<String, Integer> counts = new TreeMap<>();
                for (JsonObject report : reports) {
                    counts.merge(report.get("report_type").getAsString(), 1, Integer::sum);
                }
                answer.addProperty("code", 0);
                answer.addProperty("report_type", type);
                answer.addProperty("items", items);
                answer.add("received", new Gson().toJsonTree(counts));
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "bad report: " + e.getMessage());
            send(exchange, 400, answer);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json", answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.url());
    }
}
