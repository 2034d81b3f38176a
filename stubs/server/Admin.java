package server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement server (stubs/): the admin requests that change and show its state, on
 * any host under /_admin/. POST reset | put (section, row...) | delete (section, key) | revoke
 * (orderId) | image (path and color RRGGBB, or the PNG bytes as the body with path in the query);
 * GET state (all in seed format) | rows?section= | logs[?action=].
 */
public class Admin {

    static boolean handle(HttpExchange ex, String path) throws Exception {
        State s = State.get();
        String name = path.substring("/_admin/".length());
        if ("GET".equals(ex.getRequestMethod())) {
            Map<String, String> p = Http.params(ex);
            StringBuilder sb = new StringBuilder();
            if (name.equals("state")) {
                sb.append(s.dump());
            } else if (name.equals("rows")) {
                for (String[] row : s.rows(p.getOrDefault("section", ""))) {
                    sb.append(String.join(",", row)).append('\n');
                }
            } else if (name.equals("terms") || name.equals("purchases")) {
                for (String[] row : s.rows(name.equals("terms") ? "terms" : "purchase")) {
                    sb.append(String.join("\t", row)).append('\n');
                }
            } else if (name.equals("logs")) {
                for (String line : s.logs()) {
                    if (!p.containsKey("action") || line.split("\t")[1].equals(p.get("action"))) {
                        sb.append(line).append('\n');
                    }
                }
            } else {
                return false;
            }
            Http.text(ex, sb.toString());
            return true;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            return false;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (name.equals("image") && type != null && type.startsWith("image/")) {
            String imagePath = Http.params(ex).getOrDefault("path", "");
            synchronized (s) {
                s.images.put(imagePath, Http.bytes(ex));
                s.put("image", new String[]{imagePath, "000000"});
            }
            Http.text(ex, "1");
            return true;
        }
        Map<String, List<String>> all = Http.paramsAll(ex);
        Map<String, String> p = Http.params(ex);
        String section = p.getOrDefault("section", "");
        try {
            switch (name) {
                case "reset":
                    State.load(Paths.get(System.getProperty("server.seed", "stubs/server/seed.txt")));
                    break;
                case "put": {
                    List<String[]> rows = new ArrayList<>();
                    for (String row : all.getOrDefault("row", new ArrayList<>())) {
                        rows.add(row.split(",", -1));
                    }
                    s.put(section, rows);
                    break;
                }
                case "delete":
                    if (!s.remove(section, p.getOrDefault("key", ""))) {
                        Http.send(ex, 404, "text/plain; charset=UTF-8", "no such row");
                        return true;
                    }
                    break;
                case "revoke": {
                    synchronized (s) {
                        String[] row = s.row("purchase", p.getOrDefault("orderId", ""));
                        if (row == null) {
                            Http.send(ex, 404, "text/plain; charset=UTF-8", "no such purchase");
                            return true;
                        }
                        row[5] = "N";
                    }
                    break;
                }
                case "image":
                    synchronized (s) {
                        s.images.remove(p.getOrDefault("path", ""));
                        s.put("image", new String[]{p.getOrDefault("path", ""), p.getOrDefault("color", "808080")});
                    }
                    break;
                default:
                    return false;
            }
        } catch (IllegalArgumentException e) {
            Http.send(ex, 400, "text/plain; charset=UTF-8", e.getMessage());
            return true;
        }
        Http.text(ex, "1");
        return true;
    }
}
