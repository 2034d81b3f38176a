/*
 * Checks the billing request helpers against a local server that answers exactly one connection
 * with a reply built from that request's head. serveOnce binds a loopback port, returns its
 * address at once and serves on a background thread. Each test therefore gets a fresh server it
 * may call once, and HttpHelperTest builds its cut-off server on the same method.
 */
package app.net.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request helpers against a one-shot local server that answers with a given reply. */
@RunWith(RobolectricTestRunner.class)
public class BillingHttpUtilTest {
    /** Serves one request: reply(head of the request) is written back and the socket closed. */
    public static String serveOnce(java.util.function.Function<String, String> reply) throws Exception {
        // Port 0 lets the system pick a free port, a backlog of 1 covers the single connection,
        // and binding to the loopback address keeps the server local to the test machine.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The server socket is also a resource of this try, so it closes after the one accept
            // and any later connection to the port fails.
            try (ServerSocket s = server; Socket socket = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                StringBuilder head = new StringBuilder();
                // Reads header lines up to the blank line that ends them and leaves any request
                // body unread; the lines are joined again with CRLF so the reply function gets the
                // head as header text.
                for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                    head.append(line).append("\r\n");
                }
                OutputStream out = socket.getOutputStream();
                out.write(reply.apply(head.toString()).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (Exception ignored) {
            }
        }).start();
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/";
    }

    @Test
    public void aSuccessfulResponseCutShortFailsTheCall() throws Exception {
        // The reply promises 100 body bytes but sends the 7 of "partial" and then closes, so the
        // helper must report error code -11 instead of returning the short body.
        String url = serveOnce(head -> "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\npartial");
        HashMap reply = BillingHttpUtil.executeRequest(new DefaultHttpClient(), url, "get", null, null, null, null, "UTF-8");
        assertEquals("-11", reply.get("error_code"));
    }

    @Test
    public void theEucKrRequestSendsTheGivenHeaders() throws Exception {
        // Echoes the request head as the body, and its length in chars equals its byte count in
        // ISO-8859-1, so the test can read back which headers were sent.
        String url = serveOnce(head -> "HTTP/1.1 200 OK\r\nContent-Length: " + head.length() + "\r\n\r\n" + head);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Shop", "alpha");
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("X-Extra", "beta");
        String result = BillingHttpUtil.requestEucKr(url, "get", null, headers, extraHeaders, false);
        assertTrue(result, result.contains("X-Shop: alpha") && result.contains("X-Extra: beta"));
    }
}
