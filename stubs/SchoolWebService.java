/*
 * Stand-in for the school's web service, which can't be had here: a small JDK-only server that answers
 * the app's three calls (notification.php, school_gallery.php, school_video.php) from the '|'-separated
 * tables in its data folder, and serves the files under that folder (the gallery's photos).
 * Run: java stubs/SchoolWebService.java <port> [data folder]; the app reaches it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so a request arrives with its absolute URI.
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SchoolWebService {

    static Path data;

    public static void main(String[] args) throws IOException {
        data = Paths.get(args.length > 1 ? args[1] : "stubs/data").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", SchoolWebService::handle);
        server.start();
        System.out.println("School web service stand-in on 127.0.0.1:" + args[0] + ", data " + data);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/webservices/", "");
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);
        byte[] body;
        String type = "application/json";
        if (name.equals("notification.php")) {
            body = notification(form).getBytes(StandardCharsets.UTF_8);
        } else if (name.equals("school_gallery.php")) {
            body = gallery(form).getBytes(StandardCharsets.UTF_8);
        } else if (name.equals("school_video.php")) {
            body = video(form).getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = data.resolve(name).normalize();
            if (!file.startsWith(data) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
            type = Files.probeContentType(file);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Type get_student: the student's notifications, rows Start (included) to End (not)
    static String notification(Map<String, String> form) throws IOException {
        if (!"get_student".equals(form.get("Type"))) return reply(false, "Unknown Type", null);
        List<Map<String, String>> rows = table("notifications.txt").stream()
                .filter(row -> row.get("student_id").equals(form.get("StudentID")))
                .collect(Collectors.toList());
        return page(rows, form, "Notifications found", "No notification found");
    }

    // Action get: the photos of the given Status, newest first, id and url from the named columns
    static String gallery(Map<String, String> form) throws IOException {
        if (!"get".equals(form.get("Action"))) return reply(false, "Unknown Action", null);
        List<Map<String, String>> rows = table("gallery.txt").stream()
                .filter(row -> row.get("Status").equals(form.get("Status")))
                .sorted(Comparator.comparing((Map<String, String> row) -> row.get(form.get("CreateDateField"))).reversed())
                .map(row -> item("id", row.get(form.get("IDField")), "url", row.get(form.get("URLField"))))
                .collect(Collectors.toList());
        return page(rows, form, "Photos found", "No photo found");
    }

    // Action get: the videos of the given Status
    static String video(Map<String, String> form) throws IOException {
        if (!"get".equals(form.get("Action"))) return reply(false, "Unknown Action", null);
        List<Map<String, String>> rows = table("videos.txt").stream()
                .filter(row -> row.get("Status").equals(form.get("Status")))
                .map(row -> item("id", row.get(form.get("IDField")), "video_path", row.get("video_path")))
                .collect(Collectors.toList());
        return rows.isEmpty() ? reply(false, "No video found", null) : reply(true, "Videos found", rows);
    }

    static String page(List<Map<String, String>> rows, Map<String, String> form, String found, String none) {
        int start = Math.min(Integer.parseInt(form.get("Start")), rows.size());
        List<Map<String, String>> page = rows.subList(start, Math.max(start, Math.min(Integer.parseInt(form.get("End")), rows.size())));
        return page.isEmpty() ? reply(false, none, null) : reply(true, found, page);
    }

    static List<Map<String, String>> table(String file) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(file));
        String[] columns = lines.get(0).split("\\|");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) row.put(columns[i], values[i]);
            rows.add(row);
        }
        return rows;
    }

    static Map<String, String> item(String... keysAndValues) {
        Map<String, String> item = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) item.put(keysAndValues[i], keysAndValues[i + 1]);
        return item;
    }

    static String reply(boolean success, String message, List<Map<String, String>> rows) {
        StringBuilder json = new StringBuilder("{\"success\":\"" + success + "\",\"message\":" + quote(message));
        if (rows != null) {
            json.append(",\"data\":").append(rows.stream()
                    .map(row -> row.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                            .collect(Collectors.joining(",", "{", "}")))
                    .collect(Collectors.joining(",", "[", "]")));
        }
        return json.append("}").toString();
    }

    static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
