package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Part of the replacement server (stubs/): it stands in for the app's backend, shop-server.example,
 * which can't be had. POST /shopkeeper/request.php carries the command in "action" with "p1", "p2"
 * and the client fields (user_no, app_version ...); POST /shopkeeper/updateTerms.php records the
 * terms time; GET /shopkeeper/customer_service.php records the app's diagnostics and shows them.
 * Every reply of request.php is one line of plain text computed from the state and the request.
 */
public class Backend {

    static boolean handle(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = Http.params(ex);
        String user = p.getOrDefault("user_no", "");
        State s = State.get();
        if ("1".equals(s.config("down", "0"))) {
            Http.send(ex, 503, "text/plain; charset=UTF-8", "down");
            return true;
        }
        if (path.equals("/shopkeeper/updateTerms.php")) {
            s.put("terms", new String[]{user, String.valueOf(System.currentTimeMillis())});
            Http.text(ex, "1");
            return true;
        }
        if (path.equals("/shopkeeper/customer_service.php")) {
            s.log("customerService", user, p.getOrDefault("app_version", ""), ex.getRequestURI().getRawQuery());
            StringBuilder rows = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                rows.append("<tr><td>").append(Http.escape(e.getKey())).append("</td><td>").append(Http.escape(e.getValue())).append("</td></tr>");
            }
            Http.html(ex, "<html><head><meta charset=\"UTF-8\"><title>Customer service</title></head><body><h3>Customer service</h3>"
                    + "<p>Your request was received.</p><table>" + rows + "</table></body></html>");
            return true;
        }
        if (!path.equals("/shopkeeper/request.php")) {
            return false;
        }
        String reply = reply(s, p.getOrDefault("action", ""), p.getOrDefault("p1", ""), p.getOrDefault("p2", ""), user, p);
        if (reply == null) {
            Http.send(ex, 400, "text/plain; charset=UTF-8", "unknown action");
        } else {
            Http.text(ex, reply);
        }
        return true;
    }

    /** The reply to one command, or null when the command is unknown. */
    static String reply(State s, String action, String p1, String p2, String user, Map<String, String> p) {
        synchronized (s) {
            if (action.startsWith("getAllSite")) {
                String table = action.equals("getAllSite") ? "siteInfo" : action.substring("getAllSite_".length());
                return State.CATALOG.contains(table) ? catalog(s, table, p2) : null;
            }
            switch (action) {
                case "getMaxdbVersion":
                    return String.valueOf(s.version());
                case "getdbVersion": {
                    String[] row = s.row("dbVersion", String.valueOf(s.version()));
                    return row == null ? "0,0,," : "0," + String.join(",", row);
                }
                case "getdbVersion_new": {
                    StringBuilder sb = new StringBuilder();
                    for (int site : s.changedSince(toInt(p1))) {
                        sb.append(site).append('|');
                    }
                    return sb.toString();
                }
                case "getServerAppVersion":
                    return "alliancesDiscount".equals(p1) ? s.config("alliancesVersion", "0") : s.config("appVersion", "0");
                case "getMaxTestdbVersion":
                    return s.config("testDbVersion", "0");
                case "getAlliancesDiscountInfo": {
                    StringBuilder sb = new StringBuilder();
                    for (String[] row : s.rows("alliance")) {
                        sb.append(String.join("|", row)).append('|');
                    }
                    return sb.toString();
                }
                case "isValidUser":
                    return s.row("blocked", user) != null
                            || toDouble(p.get("app_version")) < toDouble(s.config("minAppVersion", "0")) ? "0" : "1";
                case "getNoticeEmergencyNumbers": {
                    StringBuilder sb = new StringBuilder();
                    String keyword = s.config("emergencyKeyword", "");
                    for (String[] n : s.rows("notice")) {
                        if (!keyword.isEmpty() && n[4].contains(keyword)) {
                            sb.append(sb.length() > 0 ? "," : "").append(n[0]);
                        }
                    }
                    return sb.length() > 0 ? sb.toString() : "-1";
                }
                case "getAlertCount": {
                    String[] row = s.row("alertCount", user);
                    return row != null ? row[1] : s.config("alertCount", "0");
                }
                case "registerPurchase":
                    return register(s, user, p1.split("\\|", -1), p2.split("\\|", -1));
                case "verifyPurchase":
                    return verify(s, user, p1, p2);
                case "saveLoginInfo":
                    s.log(action, user, p1, "");
                    return "1";
                case "log":
                case "event":
                case "adClick":
                case "allianceClick":
                    s.log(action, user, p1, p2);
                    return "1";
                default:
                    return null;
            }
        }
    }

    /** "0,<n>,<records>": the table's rows, only those of the sites in p2 "(3,7)" when given. */
    static String catalog(State s, String table, String p2) {
        Set<String> only = null;
        if (!p2.trim().isEmpty()) {
            only = new TreeSet<>();
            for (String site : p2.replaceAll("[()\\s]", "").split(",")) {
                only.add(String.valueOf(toInt(site)));
            }
        }
        StringBuilder records = new StringBuilder();
        int n = 0;
        for (String[] row : s.rows(table)) {
            if (only == null || only.contains(String.valueOf(toInt(row[0])))) {
                records.append(',').append(String.join(",", row));
                n++;
            }
        }
        return "0," + n + records;
    }

    /**
     * Stores a purchase, p1 "orderId|sku|purchaseTime|mode" and p2 "token|signature", as the row
     * orderId,sku,purchaseTime,token,user_no,state (Y; N once revoked, which a re-register keeps).
     */
    static String register(State s, String user, String[] p1, String[] p2) {
        if (p1.length < 2 || p1[0].isEmpty() || p1[1].isEmpty()) {
            return "0";
        }
        String time = p1.length > 2 && toLong(p1[2]) > 0 ? p1[2].trim() : String.valueOf(System.currentTimeMillis());
        String[] old = s.row("purchase", p1[0]);
        s.put("purchase", new String[]{p1[0], p1[1], time, p2[0].replace(",", ""), user, old != null ? old[5] : "Y"});
        s.log("registerPurchase", user, p1[0], p1[1] + " " + (p1.length > 3 ? p1[3] : ""));
        return "1";
    }

    /**
     * "&lt;code&gt;,&lt;flag&gt;": 0,N when the server does not know the purchase, 1,Y while it is
     * valid, 1,N when it was revoked or its period (from the sku) has run out. The purchase is
     * found by its token, or without one by the user's latest purchase of the sku.
     */
    static String verify(State s, String user, String sku, String token) {
        String[] found = null;
        for (String[] row : s.rows("purchase")) {
            if (row[1].equals(sku) && (token.isEmpty() ? row[4].equals(user) && (found == null || toLong(row[2]) > toLong(found[2]))
                    : row[3].equals(token))) {
                found = row;
            }
        }
        if (found == null) {
            return "0,N";
        }
        String[] period = s.row("sku", found[1]);
        if (!"Y".equals(found[5]) || period == null) {
            return "1,N";
        }
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(toLong(found[2]));
        switch (period[1]) {
            case "lifetime":
                return "1,Y";
            case "month":
                end.add(Calendar.MONTH, 1);
                break;
            case "year":
                end.add(Calendar.YEAR, 1);
                break;
            default:
                return "1,N";
        }
        return System.currentTimeMillis() < end.getTimeInMillis() ? "1,Y" : "1,N";
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
