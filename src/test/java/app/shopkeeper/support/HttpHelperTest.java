package app.shopkeeper.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.billing.BillingHttpUtilTest;

/** A 200 answer whose connection drops partway through the body is a failed request, not a short answer. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    /** Serves one request: a 200 whose body ("1" and a line break, then part of a chunk) is cut off. */
    static String droppingServer() throws Exception {
        return BillingHttpUtilTest.serveOnce(head -> "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nTransfer-Encoding: chunked\r\n\r\n"
                + "2\r\n1\n\r\n8\r\nabc");
    }

    @Test
    public void aBodyCutShortIsAnError() throws Exception {
        HashMap reply = HttpHelper.sendRequest(null, droppingServer(), "GET", null, null, null, "UTF-8");
        assertEquals("-11", reply.get("error_code"));
        assertEquals("-11", reply.get("result").toString());

        HttpRequestThread thread = new HttpRequestThread(droppingServer(), "GET", null, null, null, "UTF-8", "isValidUser");
        thread.start();
        thread.join();
        assertNull(thread.result);
    }
}
