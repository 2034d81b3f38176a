/*
 * Sends one HTTP request on the calling thread and reports the outcome as a map instead of
 * throwing. sendRequest opens the connection, applies the headers, writes postParams through
 * buildQuery as a form body, then reads the status and, for a 200 reply, the body and the cookies
 * from getCookies. The outcome is stored in the static lastResult and in a map with the keys
 * result, cookies, error_code and error_msg, plus targetUrl when an exception occurred. The method
 * is synchronized on the class, so concurrent callers wait for one another, since they share
 * lastResult and the static stream fields.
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Performs an HttpUrlConnection request on the calling thread.
 */
public class HttpHelper {

    /**
     * These are shared static fields, not locals; they point at the streams of the latest request
     * that had a body, and are closed before its response is read.
     */
    public static OutputStream outputStream = null;
    public static BufferedWriter writer = null;

    /**
     * A 200 reply gives the body as a StringBuffer, the cookies or null, error_code "0" and an
     * empty message. Any other status gives "-1" with that status and its message. An exception
     * gives "-11" and adds targetUrl. charset is used both to write the body and to read the
     * reply.
     */
    public static synchronized HashMap sendRequest(String actionCall, String targetUrl, String method, HashMap<String, String> postParams,
                                                   HashMap<String, String> headers, HashMap<String, String> extraHeaders,
                                                   String charset) {
        HashMap resultMap = new HashMap();
        HttpURLConnection connection;
        String cookies = null;
        String error_code = "0";
        String error_msg = "";
        int nCount = 0;
        int nRepeatCnt = 1;
        String mMethod = method.toUpperCase(Locale.getDefault());

        try {
            // Cleared first so a failed call can never leave the previous request's body in
            // lastResult.
            lastResult = null;
            AppUtils.log("ShopkeeperHttpUrlConnectionNoThread", "Thread start--------------------");

            URL url = new URL(targetUrl);
            connection = (HttpURLConnection) url.openConnection();
            // A read may stall for up to 10 seconds and a connect for up to 15 seconds before a
            // timeout exception, which ends in the "-11" answer.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod(mMethod);

            // set headers
            if (null != headers && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    AppUtils.log("ShopkeeperHttpUrlConnectionNoThread setHeader", "key : " + key + ", value : " + value);
                    connection.setRequestProperty(key, value);
                }
            }

            // extraHeaders are added after headers, so a key present in both maps is sent with
            // both values rather than replaced.
            if (null != extraHeaders && extraHeaders.size() > 0) {
                for (String key : extraHeaders.keySet()) {
                    String value = extraHeaders.get(key);
                    AppUtils.log("ShopkeeperHttpUrlConnectionNoThread addHeader", "key : " + key + ", value : " + value);
                    connection.addRequestProperty(key, value);
                }
            }

            // A body is written only for a non-empty postParams; a null or empty map sends no
            // body, whatever the method.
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
            error_code = String.valueOf(Math.abs(connection.getResponseCode()));
            error_msg = connection.getResponseMessage();

            // getResponseCode returns the status already read above. Math.abs there turns the -1
            // reported for a reply with no valid status line into "1".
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
                    // A body cut short is a failed request, answered as "-11" below.
                    throw e;
                }
                // Lines are joined with their line breaks dropped, so a body of "a\nb" is stored
                // as "ab".
                lastResult = new StringBuffer(builder.toString());
                AppUtils.log("ShopkeeperHttpUrlConnectionNoThread", "result = " + lastResult);
                error_code = "0";
                error_msg = "";

                cookies = getCookies(connection);
            } else {
                // nCount becomes 1 and nRepeatCnt stays 1, so the log reads "retry Failed 1/1" and
                // no second attempt follows.
                nCount += 1;
                AppUtils.log("ShopkeeperHttpUrlConnectionNoThread", "retry Failed  " + nCount + "/" + nRepeatCnt);
                lastResult = new StringBuffer("-1");
                AppUtils.log("ShopkeeperHttpUrlConnectionNoThread", "getResponseCode = " + connection.getResponseCode());
            }
            AppUtils.log("ShopkeeperHttpUrlConnectionNoThread", "Thread end--------------------");

        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("error_code", "-11");
            resultMap.put("error_msg", "HttpClientNoThread ShopkeeperHttpUrlConnectionNoThread Exception");
            resultMap.put("result", new StringBuffer("-11"));
            resultMap.put("cookies", null);
            resultMap.put("targetUrl", targetUrl);
            return resultMap;
        }

        resultMap.put("result", lastResult);
        resultMap.put("cookies", cookies);
        resultMap.put("error_code", error_code);
        resultMap.put("error_msg", error_msg);

        return resultMap;
    }

    /**
     * Joins URL-encoded key=value pairs with "&" in the map's iteration order. For example, {q: "a
     * b"} gives "q=a+b", while a null value is appended as the text "null", giving "q=null".
     */
    public static String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (String key : params.keySet()) {
            String value = params.get(key);

            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            if (null != value)
                result.append(URLEncoder.encode(value, "UTF-8"));
            else
                result.append(value);
        }
        return result.toString();
    }

    /**
     * Joins every Set-Cookie value directly, with no separator, so "a=1" and "b=2" become
     * "a=1b=2". Returns null when the header is absent or reading the headers throws.
     */
    public static String getCookies(HttpURLConnection connection) {
        String cookies = null;

        try {
            Map<String, List<String>> headerFields = connection.getHeaderFields();


            if (headerFields.containsKey("Set-Cookie")) {
                List<String> listCookies = headerFields.get("Set-Cookie");

                for (int i = 0; i < listCookies.size(); i++) {
                    cookies = (cookies == null) ? listCookies.get(i) : cookies + listCookies.get(i);
                }

                AppUtils.log("ShopkeeperHttpUrlConnectionNoThread", "--------------------cookies : " + cookies);

            } else {
                cookies = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cookies = null;
        }
        return cookies;
    }

    /**
     * Static and overwritten by each call, so code outside sendRequest sees only the latest
     * request's result.
     */
    public static StringBuffer lastResult;

}
