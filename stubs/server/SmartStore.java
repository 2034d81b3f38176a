package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the replacement server (stubs/): it stands in for the seller centre
 * sell.smartstore.naver.com, which can't be had. POST /api/login takes {"id","pw","url"} (JSON, or
 * a form from its own login page), checks them against "smartstoreAccount" (id,pw) and answers with
 * a session cookie and the X-NCP-LOGIN-INFO header: the URL-encoded JSON whose redirectUrl the app
 * loads. GET / is the dashboard for a signed-in session and a 401 login page otherwise. Other paths
 * go to MallSites, which can read the signed-in user with SmartStore.user(ex).
 */
public class SmartStore {

    static final String HOME = "https://sell.smartstore.naver.com/";

    static boolean handle(HttpExchange ex, String path) throws IOException {
        if (path.equals("/api/login") && "POST".equals(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String id;
            String pw;
            if (type != null && type.contains("json")) {
                String body = Http.body(ex);
                id = field(body, "id");
                pw = field(body, "pw");
            } else {
                Map<String, String> p = Http.params(ex);
                id = p.getOrDefault("id", "");
                pw = p.getOrDefault("pw", "");
            }
            String[] account = State.get().row("smartstoreAccount", id);
            boolean ok = account != null && account[1].equals(pw);
            String redirect = ok ? HOME + "#/home/dashboard" : HOME + "#/login";
            if (ok) {
                String sid = UUID.randomUUID().toString().replace("-", "");
                State.get().put("smartstoreSession", new String[]{sid, id});
                ex.getResponseHeaders().add("Set-Cookie", "NSI=" + sid + "; Path=/");
            }
            String info = URLEncoder.encode("{\"loginStatus\":\"" + (ok ? "SUCCESS" : "FAIL")
                    + "\",\"redirectUrl\":\"" + redirect + "\"}", StandardCharsets.UTF_8);
            // The app looks this header up by its exact name, but the JDK server writes every header
            // name it is given as "X-ncp-login-info". So the line goes out after another header's
            // value: the JDK 17 server writes each char of a value as its low byte, and U+010D U+010A
            // end that header line as CR LF.
            ex.getResponseHeaders().set("X-Login", (ok ? "1" : "0") + "\u010d\u010aX-NCP-LOGIN-INFO: " + info);
            if (type == null || !type.contains("json")) {
                ex.getResponseHeaders().set("Location", redirect);
                Http.send(ex, 302, "text/html; charset=UTF-8", "");
            } else {
                Http.send(ex, ok ? 200 : 401, "application/json; charset=UTF-8", "{\"loginStatus\":\"" + (ok ? "SUCCESS" : "FAIL") + "\"}");
            }
            return true;
        }
        if (path.equals("/")) {
            String user = user(ex);
            if (user == null) {
                Http.send(ex, 401, "text/html; charset=UTF-8", Ebay.page("스마트스토어센터", "<form id=\"login\" method=\"post\" action=\"/api/login\">"
                        + "<input id=\"id\" name=\"id\" type=\"text\"><input id=\"pw\" name=\"pw\" type=\"password\">"
                        + "<button type=\"submit\">로그인</button></form>"));
            } else {
                Http.html(ex, Ebay.page("스마트스토어센터", "<div id=\"dashboard\">" + Http.escape(user)
                        + "</div><a id=\"logout\" href=\"/logout\">로그아웃</a>"));
            }
            return true;
        }
        if (path.equals("/logout")) {
            String sid = Http.cookie(ex, "NSI");
            if (sid != null) {
                State.get().remove("smartstoreSession", sid);
            }
            ex.getResponseHeaders().set("Location", HOME);
            Http.send(ex, 302, "text/html; charset=UTF-8", "");
            return true;
        }
        return MallSites.handle(ex, "sell.smartstore.naver.com", path);
    }

    /** The id signed in with this request's session cookie, or null. */
    public static String user(HttpExchange ex) {
        String sid = Http.cookie(ex, "NSI");
        String[] row = sid == null ? null : State.get().row("smartstoreSession", sid);
        return row == null ? null : row[1];
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : "";
    }
}
