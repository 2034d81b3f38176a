package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement server (stubs/): it stands in for hosts that can't be had (the app's
 * backend, its file host and the third-party sites it calls). Small request/answer helpers shared
 * by the handlers: the query and form fields of a request, its body, cookies, and the answer.
 */
public class Http {

    /** The body of the request being handled on this thread, read once by the router. */
    static final ThreadLocal<byte[]> BODY = new ThreadLocal<>();

    static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    public static byte[] bytes(HttpExchange ex) throws IOException {
        byte[] body = BODY.get();
        return body != null ? body : read(ex);
    }

    public static String body(HttpExchange ex) throws IOException {
        return new String(bytes(ex), StandardCharsets.UTF_8);
    }

    /** Every value of the query string and of a form body (urlencoded, or sent without a type). */
    public static Map<String, List<String>> paramsAll(HttpExchange ex) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            decode(body(ex), map);
        }
        return map;
    }

    /** The first value of each name; a name without a value gives "". */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : paramsAll(ex).entrySet()) {
            map.put(e.getKey(), e.getValue().get(0));
        }
        return map;
    }

    static void decode(String text, Map<String, List<String>> map) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /** The value of the named request cookie, or null. */
    public static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // No keep-alive: the client's TLS socket can wait on an idle kept-alive connection for
        // more bytes than the reply holds (a Conscrypt engine-socket read), so every reply closes.
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A 200 plain-text answer, the form of every backend reply. */
    public static void text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/plain; charset=UTF-8", body);
    }

    public static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", body);
    }

    public static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", "not found");
    }

    /** Escapes text for an HTML page or an XML element. */
    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
