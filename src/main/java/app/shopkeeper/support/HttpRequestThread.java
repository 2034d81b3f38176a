/*
 * Performs one HTTP request when started as a thread and leaves its outcome in the public result
 * field, using the same timeouts, header handling and form encoding as HttpHelper. For a 200 reply
 * the body is also passed to AppUtils according to action: "isValidUser" stores parseUser's answer
 * in AppUtils.isValidUser, "getServerAppVersion" parses the body as a double into
 * AppUtils.serverAppVersion, and "getMaxTestdbVersion" calls parseUser and discards its answer.
 * Each exception is printed and swallowed, so a caller learns of a failure only through result.
 */
package app.shopkeeper.support;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * Performs an HttpUrlConnection request on its own thread.
 */
public class HttpRequestThread extends Thread {
    /**
     * Set once by the constructor and read by run; method is already upper-cased there.
     */
    public String url;
    public String method;
    public HashMap<String, String> postParams;
    public HashMap<String, String> headers;
    public HashMap<String, String> extraHeaders;
    public String charset;

    /**
     * Compared with equals in run after a 200 reply; any value other than the three handled names
     * skips the AppUtils step.
     */
    public String action;

    /**
     * Null until run ends, and still null if an exception occurs before or while reading the
     * response. It is "-1" for a non-200 status and the body for 200. Read it after join().
     */
    public String result = null;
    /**
     * Per-instance streams for the form body, closed before the response is read.
     */
    public OutputStream outputStream;
    public BufferedWriter writer;

    public HttpRequestThread(String targetUrl, String method, HashMap<String, String> postParams,
                             HashMap<String, String> headers, HashMap<String, String> extraHeaders,
                             String charset, String actionCall) {
        this.url = targetUrl;
        this.method = method.toUpperCase(Locale.getDefault());
        this.postParams = postParams;
        this.headers = headers;
        this.extraHeaders = extraHeaders;
        this.charset = charset;
        this.action = actionCall;
    }

    /**
     * Encodes the same way as HttpHelper.buildQuery: {id: "a&b"} gives "id=a%26b", and pairs are
     * joined with "&" in the map's iteration order.
     */
    public final String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet()) {
            String value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            if (null != value)
                result.append(URLEncoder.encode(value, "UTF-8"));
            else
                result.append(value);
        }

        return result.toString();
    }

    @Override
    public void run() {
        HttpURLConnection connection;
        int nCount = 0;
        int nRepeatCnt = 1;

        try {
            result = null;
            AppUtils.log("ShopkeeperHttpUrlConnection", "Thread start--------------------");

            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            // Allows up to 15 seconds to connect and 10 per read; a timeout lands in the outer
            // catch with result still null.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod(method);

            // set headers
            if (null != headers && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    AppUtils.log("ShopkeeperHttpUrlConnection setHeader", "key : " + key + ", value : " + value);
                    connection.setRequestProperty(key, value);
                }
            }

            // addRequestProperty keeps any value already set from headers for the same key, so
            // both values are sent.
            if (null != extraHeaders && extraHeaders.size() > 0) {
                for (String key : extraHeaders.keySet()) {
                    String value = extraHeaders.get(key);
                    AppUtils.log("ShopkeeperHttpUrlConnection addHeader", "key : " + key + ", value : " + value);
                    connection.addRequestProperty(key, value);
                }
            }

            // Only a non-empty postParams turns on output and writes a body.
            if (null != postParams && postParams.size() > 0) {
                connection.setDoOutput(true);
                outputStream = connection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(outputStream, charset));
                writer.write(buildQuery(postParams));

                writer.flush();
                writer.close();
                outputStream.close();
            }

            // read the response
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder builder = new StringBuilder();
                try {
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(in, charset));
                    String line;
                    while ((line = bufReader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body cut short is no answer: result stays null and no action handling runs.
                    throw e;
                }
                // Set before the action handling, so a body that parseDouble rejects still leaves
                // result holding the body while serverAppVersion keeps its old value.
                result = builder.toString();
                AppUtils.log("ShopkeeperHttpUrlConnection", "result = " + result);

                if (action.equals("isValidUser")) {
                    AppUtils.isValidUser = AppUtils.parseUser(result);
                } else if (action.equals("getServerAppVersion")) {
                    AppUtils.serverAppVersion = Double.parseDouble(result);
                } else if (action.equals("getMaxTestdbVersion")) {
                    AppUtils.parseUser(result);
                }
            } else {
                // With nRepeatCnt fixed at 1 the log reads 1/1; no second attempt follows.
                nCount += 1;
                AppUtils.log("ShopkeeperHttpUrlConnection", "retry Failed  " + nCount + "/" + nRepeatCnt);
                result = "-1";
                AppUtils.log("ShopkeeperHttpUrlConnection", "getResponseCode = " + connection.getResponseCode());
            }

            AppUtils.log("ShopkeeperHttpUrlConnection", "Thread end--------------------");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
