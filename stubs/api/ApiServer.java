/*
 * Stand-in for the app's API server, JDK only: java stubs/api/ApiServer.java [port] [language folder]
 * (defaults 8080 and stubs/api/lang, from the project's root). It answers
 *   POST mobile/device/language  {"result":"ok","data":...} from lang/<posted language>.json, else lang/en.json
 *   POST mobile/device/token     records and prints the posted token with the posted uuid; {"result":"ok"}
 * and 404 to any other path.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    static final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path langs = Paths.get(args.length > 1 ? args[1] : "stubs/api/lang");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/mobile/device/language")) {
                Path file = langs.resolve(form.getOrDefault("language", "en").replaceAll("[^a-z]", "") + ".json");
                if (!Files.exists(file))
                    file = langs.resolve("en.json");
                answer(exchange, 200, "{\"result\":\"ok\",\"data\":" + Files.readString(file) + "}");
            } else if (path.equals("/mobile/device/token") && form.containsKey("token")) {
                tokens.put(form.getOrDefault("uuid", ""), form.get("token"));
                System.out.println("ApiServer: token " + form.get("token") + " recorded for uuid " + form.get("uuid"));
                answer(exchange, 200, "{\"result\":\"ok\"}");
            } else {
                answer(exchange, 404, "{\"result\":\"error\"}");
            }
        });
        server.start();
        System.out.println("ApiServer: listening on http://localhost:" + port + "/");
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
