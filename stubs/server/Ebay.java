/*
 * Answers eBay Trading API XML calls and the sign-in pages from the shared state: GetSessionID
 * stores a session with no user, the sign-in form's POST fills in the user, and only after that do
 * FetchToken and ConsentAccept succeed; other calls and hosts go to MallSites.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the replacement server (stubs/): it stands in for eBay's Trading API (api.ebay.com) and
 * its sign-in pages (signin.ebay.com), which can't be had. POST /ws/api.dll answers GetSessionID
 * (a new session, row in "ebaySession": SessID,userId) and FetchToken (a token, row in "ebayToken":
 * token,userId,SessID, only for a session signed in through the sign-in page) in the Trading API's
 * XML shape (Ack, SessionID / eBayAuthToken, Errors/ShortMessage). The sign-in page
 * GET /ws/eBayISAPI.dll?SignIn&amp;SessID=... checks the user against "ebayAccount" (userId,password),
 * marks the session signed in, and asks to grant access; /ws/eBayISAPI.dll?ConsentAccept then
 * redirects with isAuthSuccessful=true. Other calls go to MallSites.
 */
public class Ebay {

    static final String NS = "urn:ebay:apis:eBLBaseComponents";

    static boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if (host.equals("api.ebay.com") && path.equals("/ws/api.dll")) {
            String xml = Http.body(ex);
            String call = ex.getRequestHeaders().getFirst("X-EBAY-API-CALL-NAME");
            // The Trading API requires the X-EBAY-API-CALL-NAME, X-EBAY-API-SITEID and
            // X-EBAY-API-COMPATIBILITY-LEVEL headers, but this stub checks none of them and, when
            // the call-name header is absent, takes the call from the request element's name
            // instead.
            if (call == null) {
                Matcher m = Pattern.compile("<(\\w+)Request\\b").matcher(xml);
                call = m.find() ? m.group(1) : "";
            }
            if (call.equals("GetSessionID")) {
                // This stub accepts any non-empty RuName, while eBay accepts only a RuName
                // registered to the calling application.
                if (tag(xml, "RuName").isEmpty()) {
                    failure(ex, call, "Missing RuName.");
                } else {
                    String session = UUID.randomUUID().toString().replace("-", "");
                    State.get().put("ebaySession", new String[]{session, ""});
                    success(ex, call, "<SessionID>" + session + "</SessionID>");
                }
                return true;
            }
            if (call.equals("FetchToken")) {
                String session = tag(xml, "SessionID");
                String[] row = State.get().row("ebaySession", session);
                if (row == null || row[1].isEmpty()) {
                    failure(ex, call, "The end user has not completed Auth & Auth sign in flow.");
                } else {
                    String token = "AgAAAA**" + UUID.randomUUID().toString().replace("-", "");
                    State.get().put("ebayToken", new String[]{token, row[1], session});
                    success(ex, call, "<eBayAuthToken>" + token + "</eBayAuthToken><HardExpirationTime>"
                            + Instant.now().plus(540, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS) + "</HardExpirationTime>");
                }
                return true;
            }
            return MallSites.handle(ex, host, path);
        }
        if (host.equals("signin.ebay.com") && path.equals("/ws/eBayISAPI.dll")) {
            String query = ex.getRequestURI().getRawQuery();
            query = query == null ? "" : query;
            Map<String, String> p = Http.params(ex);
            String session = p.getOrDefault("SessID", "");
            if (query.startsWith("ConsentAccept")) {
                if (session.isEmpty() && Http.cookie(ex, "ebay_sess") != null) {
                    session = Http.cookie(ex, "ebay_sess");
                }
                String[] row = State.get().row("ebaySession", session);
                boolean signed = row != null && !row[1].isEmpty();
                String to = "/ws/eBayISAPI.dll?ThirdPartyAuthSucessFailure&isAuthSuccessful=" + signed + "&SessID=" + session;
                ex.getResponseHeaders().set("Location", "https://signin.ebay.com" + to);
                Http.send(ex, 302, "text/html; charset=UTF-8", "");
                return true;
            }
            if (query.startsWith("ThirdPartyAuthSucessFailure")) {
                Http.html(ex, page("eBay", "true".equals(p.get("isAuthSuccessful"))
                        ? "<p>Authorization successfully completed.</p>" : "<p>Authorization failed.</p>"));
                return true;
            }
            if (query.startsWith("SignIn") && State.get().row("ebaySession", session) != null) {
                String user = p.getOrDefault("userid", "");
                String[] account = State.get().row("ebayAccount", user);
                if ("POST".equals(ex.getRequestMethod()) && account != null && account[1].equals(p.get("pass"))) {
                    State.get().put("ebaySession", new String[]{session, user});
                    ex.getResponseHeaders().add("Set-Cookie", "ebay_sess=" + session + "; Path=/");
                    Http.html(ex, page("Grant Application Access", "<h3>Grant Application Access</h3><p>" + Http.escape(user)
                            + "</p><a id=\"agree\" href=\"/ws/eBayISAPI.dll?ConsentAccept&amp;SessID=" + session + "\">I agree</a>"));
                } else {
                    String error = "POST".equals(ex.getRequestMethod()) ? "<p id=\"error\">Oops, that's not a match.</p>" : "";
                    Http.html(ex, page("Sign in or Register | eBay", "<h3>Sign In or Register</h3>" + error
                            + "<form id=\"SignInForm\" method=\"post\" action=\"/ws/eBayISAPI.dll?SignIn&amp;SessID=" + session + "\">"
                            + "<input id=\"userid\" name=\"userid\" type=\"text\"><input id=\"pass\" name=\"pass\" type=\"password\">"
                            + "<button id=\"sgnBt\" type=\"submit\">Sign in</button></form>"));
                }
                return true;
            }
        }
        return MallSites.handle(ex, host, path);
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    static void success(HttpExchange ex, String call, String body) throws IOException {
        xml(ex, call, "<Ack>Success</Ack>" + body);
    }

    static void failure(HttpExchange ex, String call, String message) throws IOException {
        xml(ex, call, "<Ack>Failure</Ack><Errors><ShortMessage>" + Http.escape(message) + "</ShortMessage><LongMessage>"
                + Http.escape(message) + "</LongMessage><SeverityCode>Error</SeverityCode></Errors>");
    }

    static void xml(HttpExchange ex, String call, String body) throws IOException {
        Http.send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + call + "Response xmlns=\"" + NS
                + "\"><Timestamp>" + Instant.now() + "</Timestamp>" + body + "</" + call + "Response>");
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + Http.escape(title) + "</title></head><body>" + body + "</body></html>";
    }
}
