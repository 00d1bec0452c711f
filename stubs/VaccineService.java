/*
 * Stands in for the PHP web service that AddVaccine talks to (vaccine/ServiceAndroid/...), JDK only.
 * Houses come from stubs/houses.tsv; each saved record is appended to stubs/saved.tsv.
 * Run from the project root: java stubs/VaccineService.java [port]   (port 8080 by default)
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
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class VaccineService {

    static final Path HOUSES = Path.of("stubs", "houses.tsv");
    static final Path SAVED = Path.of("stubs", "saved.tsv");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/vaccine/ServiceAndroid/editVillage.php", VaccineService::editVillage);
        server.createContext("/vaccine/ServiceAndroid/saveVaccine.php", VaccineService::saveVaccine);
        server.start();
        System.out.println("Vaccine web service stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Replies the house with the posted h_id as a one-object JSON array, or [] if there is none. */
    static void editVillage(HttpExchange exchange) throws IOException {
        String h_id = form(exchange).get("h_id");
        String json = "[]";
        for (String line : Files.readAllLines(HOUSES, StandardCharsets.UTF_8)) {
            String[] h = line.split("\t");
            if (h[0].equals(h_id)) {
                json = "[{\"h_name_number\":" + quote(h[1]) + ",\"h_name\":" + quote(h[2])
                        + ",\"h_moo\":" + quote(h[3]) + ",\"h_name_private\":" + quote(h[4]) + "}]";
            }
        }
        reply(exchange, json);
    }

    /** Appends h_id and the four vaccines as one line of stubs/saved.tsv. */
    static void saveVaccine(HttpExchange exchange) throws IOException {
        Map<String, String> f = form(exchange);
        String line = String.join("\t", f.get("h_id"), f.get("v_dog"), f.get("v_mav"), f.get("v_ko"),
                f.get("v_kay")) + "\n";
        Files.writeString(SAVED, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        reply(exchange, "{\"show_data\":\"บันทึกการรับวัคซีนเรียบร้อยแล้ว\"}");
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
