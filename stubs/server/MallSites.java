package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Part of the replacement server (stubs/): it stands in for the mall admin sites that the app logs
 * into and polls, which can't be had. The router hands it every request whose Host is none of the
 * server's fixed names; it answers true when it has sent a reply.
 * <p>
 * A mall is a "mallHost" row (host,site_no,style html|json,state open|maintenance) whose site has
 * its rows in the catalog; the pages are made from the catalog rows as LoginRequester reads them:
 * the login form's fields are mainLogin's id and pwd, the login page carries the first marker of
 * siteInfo.param2_name, a signed-in page siteInfo.login_chk_str, and a refused login the chk_str of
 * the site's errorMsg row (-12 wrong id or password, -1 maintenance). Accounts are "mallAccount"
 * rows (site_no/user_id,password,shop_id,shop_name): a shop id binds the account to the host
 * "shop_id.rest". Items are "mallItem" rows (item_id,site_no/user_id,kind,amount,day) with kind
 * order (new order), delivery (paid, before delivery), done, qna or cancel, and day yyyyMMdd or an
 * offset in days from today (0, -1, ...). Sessions are "mallSession" rows (sid,site_no/user_id):
 * the cookie MALLSID carries the sid, a json mall also takes it as "Authorization: Bearer sid".
 * <ul>
 * <li>GET /login: the login form (json malls: with a one-time csrf field, "mallCsrf" rows);
 * POST /login (json: /api/login): the sign-in; GET /logout; GET /: the dashboard.</li>
 * <li>GET /count?kind=order|qna|cancel|delivery (json: /api/count): the account's number of items
 * of that kind; GET /sales (json: /api/sales): "yyyyMMdd:sales:cnt" of every day with sales since
 * the first of last month. Without a live session each answers the login page.</li>
 * <li>sell.smartstore.naver.com (site 16) signs in through SmartStore and its session counts here;
 * api.ebay.com (site 21) answers GetMyeBaySelling and GetMemberMessages for a fetched token.</li>
 * <li>Admin: POST /_mall/item (account, kind, amount, day; account defaults to the host's first)
 * adds an item and answers its id; POST /_mall/expire [account] ends the sessions.</li>
 * </ul>
 */
public class MallSites {

    public static boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (host.equals("api.ebay.com") && path.equals("/ws/api.dll")) {
            return ebay(ex);
        }
        String[] mall = State.get().row("mallHost", host);
        if (mall == null) {
            return false;
        }
        String site = mall[1];
        boolean json = "json".equals(mall[2]);
        Map<String, String> p = Http.params(ex);
        boolean post = "POST".equals(ex.getRequestMethod());

        if (path.equals("/_mall/item") && post) {
            String account = p.getOrDefault("account", firstAccount(site));
            String id;
            synchronized (State.get()) {
                id = String.valueOf(State.get().rows("mallItem").size() + 1);
                while (State.get().row("mallItem", id) != null) {
                    id = String.valueOf(Integer.parseInt(id) + 1);
                }
                State.get().put("mallItem", new String[]{id, account, p.getOrDefault("kind", "order"),
                        p.getOrDefault("amount", "10000"), p.getOrDefault("day", "0")});
            }
            Http.text(ex, id);
            return true;
        }
        if (path.equals("/_mall/expire") && post) {
            synchronized (State.get()) {
                for (String[] session : State.get().rows(site.equals("16") ? "smartstoreSession" : "mallSession")) {
                    session = site.equals("16") ? new String[]{session[0], "16/" + session[1]} : session;
                    if (session[1].startsWith(site + "/") && session[1].equals(p.getOrDefault("account", session[1]))) {
                        State.get().remove(site.equals("16") ? "smartstoreSession" : "mallSession", session[0]);
                    }
                }
            }
            Http.text(ex, "1");
            return true;
        }

        String prefix = json ? "/api" : "";
        if (path.equals("/login") && !post) {
            loginPage(ex, site, json, "", json);
            return true;
        }
        if (path.equals(prefix + "/login") && post) {
            signIn(ex, host, site, mall[3], json, p);
            return true;
        }
        if (path.equals("/logout")) {
            String sid = Http.cookie(ex, "MALLSID");
            if (sid != null) {
                State.get().remove("mallSession", sid);
            }
            loginPage(ex, site, json, "", false);
            return true;
        }
        if (!path.equals("/") && !path.equals(prefix + "/count") && !path.equals(prefix + "/sales")) {
            return false;
        }
        String account = account(ex, site);
        if (account == null) {
            loginPage(ex, site, json, "", false);
            return true;
        }
        if (path.equals(prefix + "/count")) {
            String kind = p.getOrDefault("kind", "order");
            int count = count(account, kind);
            if (json) {
                Http.send(ex, 200, "application/json; charset=UTF-8", "{\"kind\":\"" + kind + "\",\"count\":" + count + "}");
            } else {
                Http.html(ex, page(site, "<p>" + kind + ": <span id=\"" + kind + "-count\">" + count + "</span></p>" + logout(site)));
            }
            return true;
        }
        if (path.equals(prefix + "/sales")) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, int[]> day : sales(account).entrySet()) {
                String entry = day.getKey() + ":" + day.getValue()[0] + ":" + day.getValue()[1];
                if (json) {
                    sb.append(sb.length() == 0 ? "" : ",").append("{\"day\":\"").append(entry).append("\"}");
                } else {
                    sb.append("<li class=\"day\">").append(entry).append("</li>");
                }
            }
            if (json) {
                Http.send(ex, 200, "application/json; charset=UTF-8", "{\"days\":[" + sb + "]}");
            } else {
                Http.html(ex, page(site, "<ul>" + sb + "</ul>" + logout(site)));
            }
            return true;
        }
        String[] row = State.get().row("mallAccount", account);
        StringBuilder sb = new StringBuilder("<h1>" + Http.escape(row[3]) + "</h1><ul>");
        for (String kind : new String[]{"order", "delivery", "qna", "cancel"}) {
            sb.append("<li>").append(kind).append(": <span id=\"").append(kind).append("-count\">")
                    .append(count(account, kind)).append("</span></li>");
        }
        Http.html(ex, page(site, sb + "</ul>" + logout(site)));
        return true;
    }

    /**
     * The Trading API calls of a signed-in token (site 21, account "21/user"): GetMyeBaySelling
     * (SoldList = new orders, DeletedFromSoldList = cancellations) and GetMemberMessages (open
     * questions); an unknown token gets the API's failure.
     */
    static boolean ebay(HttpExchange ex) throws IOException {
        String xml = Http.body(ex);
        String call = ex.getRequestHeaders().getFirst("X-EBAY-API-CALL-NAME");
        if (!"GetMyeBaySelling".equals(call) && !"GetMemberMessages".equals(call)) {
            return false;
        }
        String[] token = State.get().row("ebayToken", Ebay.tag(xml, "eBayAuthToken"));
        if (token == null) {
            Ebay.failure(ex, call, "Invalid IAF token.");
        } else if (call.equals("GetMyeBaySelling")) {
            Ebay.success(ex, call, "<SoldList><PaginationResult><TotalNumberOfEntries>" + count("21/" + token[1], "order")
                    + "</TotalNumberOfEntries></PaginationResult></SoldList><DeletedFromSoldList><PaginationResult><TotalNumberOfEntries>"
                    + count("21/" + token[1], "cancel") + "</TotalNumberOfEntries></PaginationResult></DeletedFromSoldList>");
        } else {
            Ebay.success(ex, call, "<PaginationResult><TotalNumberOfEntries>" + count("21/" + token[1], "qna")
                    + "</TotalNumberOfEntries></PaginationResult>");
        }
        return true;
    }

    /** Checks the login form against the accounts; a session cookie on success. */
    static void signIn(HttpExchange ex, String host, String site, String state, boolean json, Map<String, String> p) throws IOException {
        String[] login = State.get().row("mainLogin", site);
        String user = p.getOrDefault(login == null ? "id" : login[4], "");
        String account = site + "/" + user;
        String[] row = State.get().row("mallAccount", account);
        String refusal = null;
        if ("maintenance".equals(state)) {
            refusal = errorText(site, "-1");
        } else if (json && State.get().row("mallCsrf", p.getOrDefault("csrf", "")) == null) {
            refusal = "The form has expired";
        } else if (row == null || !row[1].equals(p.getOrDefault(login == null ? "pw" : login[5], ""))
                || (!row[2].isEmpty() && !host.startsWith(row[2] + "."))) {
            refusal = errorText(site, "-12");
        }
        if (json) {
            State.get().remove("mallCsrf", p.getOrDefault("csrf", ""));
        }
        if (refusal != null) {
            if (json) {
                Http.send(ex, 200, "application/json; charset=UTF-8", "{\"result\":\"fail\",\"message\":\"" + refusal + "\"}");
            } else {
                loginPage(ex, site, false, "<p class=\"error\">" + Http.escape(refusal) + "</p>", false);
            }
            return;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        State.get().put("mallSession", new String[]{sid, account});
        ex.getResponseHeaders().add("Set-Cookie", "MALLSID=" + sid + "; Path=/");
        if (json) {
            Http.send(ex, 200, "application/json; charset=UTF-8", "{\"result\":\"success\",\"token\":\"" + sid
                    + "\",\"name\":\"" + row[3] + "\"}");
        } else {
            Http.html(ex, page(site, "<h1>" + Http.escape(row[3]) + "</h1>" + logout(site)));
        }
    }

    /** The signed-in account of the request (cookie, or a json mall's bearer token) on this site. */
    static String account(HttpExchange ex, String site) {
        if (site.equals("16")) {
            String user = SmartStore.user(ex);
            return user == null ? null : "16/" + user;
        }
        String sid = Http.cookie(ex, "MALLSID");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            sid = auth.substring("Bearer ".length()).trim();
        }
        String[] session = sid == null ? null : State.get().row("mallSession", sid);
        return session == null || !session[1].startsWith(site + "/") ? null : session[1];
    }

    static void loginPage(HttpExchange ex, String site, boolean json, String message, boolean withCsrf) throws IOException {
        String[] login = State.get().row("mainLogin", site);
        String[] info = State.get().row("siteInfo", site);
        String marker = info == null ? "Find ID" : info[14].split("\\|")[0];
        String csrf = "";
        if (withCsrf) {
            String token = UUID.randomUUID().toString().replace("-", "");
            State.get().put("mallCsrf", new String[]{token});
            csrf = "<input type=\"hidden\" name=\"csrf\" value=\"" + token + "\">";
        }
        Http.html(ex, page(site, message + "<form method=\"post\" action=\"" + (json ? "/api/login" : "/login") + "\">" + csrf
                + "<input type=\"text\" name=\"" + (login == null ? "id" : login[4]) + "\">"
                + "<input type=\"password\" name=\"" + (login == null ? "pw" : login[5]) + "\">"
                + "<button type=\"submit\">Sign in</button></form><a href=\"/find\">" + Http.escape(marker) + "</a>"));
    }

    static String page(String site, String body) {
        String[] info = State.get().row("siteInfo", site);
        String name = info == null ? site : info[1];
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + Http.escape(name) + "</title></head><body>"
                + body + "</body></html>";
    }

    static String logout(String site) {
        String[] info = State.get().row("siteInfo", site);
        return "<a href=\"/logout\">" + Http.escape(info == null ? "Logout" : info[9]) + "</a>";
    }

    /** The chk_str of the site's errorMsg row with this code. */
    static String errorText(String site, String code) {
        String[] row = State.get().row("errorMsg", site + "," + code);
        return row == null ? "login failed" : row[2];
    }

    static String firstAccount(String site) {
        for (String[] row : State.get().rows("mallAccount")) {
            if (row[0].startsWith(site + "/")) {
                return row[0];
            }
        }
        return site + "/";
    }

    static int count(String account, String kind) {
        int count = 0;
        for (String[] item : State.get().rows("mallItem")) {
            if (item[1].equals(account) && item[2].equals(kind)) {
                count++;
            }
        }
        return count;
    }

    /** Sales and order count per day (orders, deliveries and done items) since the first of last month. */
    static TreeMap<String, int[]> sales(String account) {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        String from = new SimpleDateFormat("yyyyMMdd").format(first.getTime());
        TreeMap<String, int[]> days = new TreeMap<>();
        for (String[] item : State.get().rows("mallItem")) {
            String day = day(item[4]);
            if (item[1].equals(account) && !item[2].equals("qna") && !item[2].equals("cancel") && day.compareTo(from) >= 0) {
                int[] sum = days.computeIfAbsent(day, k -> new int[2]);
                sum[0] += Integer.parseInt(item[3].trim().isEmpty() ? "0" : item[3].trim());
                sum[1]++;
            }
        }
        return days;
    }

    /** yyyyMMdd of a day field: a date, or an offset in days from today. */
    static String day(String field) {
        String f = field.trim();
        if (f.length() == 8) {
            return f;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, f.isEmpty() ? 0 : Integer.parseInt(f));
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }
}
