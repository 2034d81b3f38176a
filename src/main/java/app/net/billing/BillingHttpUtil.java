/*
 * Verifies signed purchase data against an RSA public key, runs blocking HTTP GET and POST calls
 * on a caller-supplied client, offers wrapper entry points that delegate to other request helpers,
 * and reads a color from the current theme. executeRequest builds the URL or form body from the
 * parameter map, applies two header maps and a default User-Agent, then executes and packs the
 * outcome into a map of result, client, target URL, error code, error message and response
 * headers. The request wrappers either pass a null body to executeRequest or hand off to a thread
 * or a helper. The methods share no state; each keeps its data in locals.
 */
package app.net.billing;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.HttpHelper;
import app.shopkeeper.support.HttpRequestThread;
import app.util.text.TextBuilders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Static helpers only; it holds no fields, so calls from different threads share nothing here.
 */
public final class BillingHttpUtil {
    /**
     * Returns true only when signature, decoded from Base64, is a valid SHA1withRSA signature over
     * signedData under the X.509-encoded key in publicKeyBase64. An unparseable key spec throws
     * instead of returning false.
     */
    public static boolean verifyPurchase(String publicKeyBase64, String signedData, String signature) {
        // Any null or empty argument fails verification before any key or signature work is done.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKeyBase64) || TextUtils.isEmpty(signature)) {
            Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey tmpKey = null;
        try {
            // Base64 flag 0 is the default alphabet with line breaks allowed; a malformed key
            // string throws here and is not caught by either handler below.
            tmpKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, 0)));
        } catch (InvalidKeySpecException je) {
            Log.e("IABUtil/Security", "Invalid key specification.");
            // A bad key is treated as a caller or configuration error, so it is thrown as
            // IllegalArgumentException rather than reported as a failed check.
            throw new IllegalArgumentException(je);
        } catch (NoSuchAlgorithmException nae) {
            throw new RuntimeException(nae);
        }
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 is reported as a failed verification, not
            // thrown.
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e4) {
            Log.e("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }
        try {
            Signature tmpSignature = Signature.getInstance("SHA1withRSA");
            tmpSignature.initVerify(tmpKey);
            // The bytes signed are signedData in the platform default charset, so the signer must
            // have used the same encoding.
            tmpSignature.update(signedData.getBytes());
            if (tmpSignature.verify(signatureBytes)) {
                return true;
            }
            Log.e("IABUtil/Security", "Signature verification failed.");
            return false;
        } catch (NoSuchAlgorithmException e) {
            Log.e("IABUtil/Security", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e2) {
            Log.e("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e3) {
            Log.e("IABUtil/Security", "Signature exception.");
        }
        // Reached only after one of the three crypto exceptions above, so each of them ends in
        // false.
        return false;
    }

    /**
     * Blocks the calling thread until a final result, so it must not run on a UI thread. Returns a
     * map with "result" (a StringBuffer), "client", "targetUrl", "error_code" and "error_msg",
     * plus "response_" entries for response headers. error_code is "0" on HTTP 200, the status
     * code as text on other statuses, and "-11" on any exception.
     */
    public static HashMap executeRequest(DefaultHttpClient client, String url, String requestMethod, HashMap<String, String> params, HashMap<String, String> headers, HashMap<String, String> extraHeaders, StringEntity postBody, String encoding) {
        HttpPost postConnection = new HttpPost();
        HttpGet getConnection = new HttpGet();
        HttpResponse res = null;
        StringBuffer result = new StringBuffer("");
        String reqUrl = url;
        ArrayList<BasicNameValuePair> postParams = new ArrayList();
        // Null maps are replaced by empty ones so the loops below can iterate without null checks.
        if (params == null) {
            AppUtils.logDebug("ShopkeeperHttpClientNoThread", "null error test : params is null");
            params = new HashMap();
        }
        if (headers == null) {
            AppUtils.logDebug("ShopkeeperHttpClientNoThread", "null error test : setHeader is null");
            headers = new HashMap();
        }
        if (extraHeaders == null) {
            AppUtils.logDebug("ShopkeeperHttpClientNoThread", "null error test : addHeader is null");
            extraHeaders = new HashMap();
        }
        HashMap headerResult = new HashMap();
        String errorMsg = null;
        // retryCnt reaches 1 on success or on any counted failure, which ends the loop;
        // naverRetryCnt caps the uncounted 401 retries at two, so at most three attempts are made.
        int retryCnt = 0;
        int naverRetryCnt = 0;
        boolean retrying = false;
        while (true) {
            // wait before sending the request again after a failed attempt
            if (retrying) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    AppUtils.logDebug("HttpClientNoThread", TextBuilders.builderOf("Exception = ").append(e.toString()).toString());
                    e.printStackTrace();
                    headerResult.put("error_code", "-11");
                    headerResult.put("error_msg", "HttpClientNoThread ShopkeeperHttpClientNoThread Exception");
                    headerResult.put("result", new StringBuffer("-11"));
                    headerResult.put("client", null);
                    headerResult.put("targetUrl", url);
                    AppUtils.logDebug("HttpClientNoThread rtn : ", headerResult.toString());
                    return headerResult;
                }
            }
            // The URL and form pairs are rebuilt from scratch on each attempt, so a retry does not
            // append the query string a second time.
            reqUrl = url;
            postParams.clear();
            try {
                AppUtils.logDebug("ShopkeeperHttpClientNoThread", "1bungle begin--------------------" + requestMethod);
                // Both the connect timeout and the socket read timeout are 15 seconds, set on the
                // shared client's parameters, so they stay in effect for later uses of that
                // client.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
                HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
                if (params.size() > 0) {
                    int cnt = 0;
                    Set<String> keySet = params.keySet();
                    for (String key : keySet) {
                        // Entries with an empty key are skipped. requestMethod must be exactly
                        // "post" or "get"; with any other value no request is built, res stays
                        // null, and the resulting exception returns "-11".
                        if (key.length() != 0) {
                            String value = params.get(key);
                            AppUtils.logDebug("HttpClientNoThread params", "key : " + key + ", value : " + value);
                            if (requestMethod.equals("post")) {
                                postParams.add(new BasicNameValuePair(key, value));
                            } else if (requestMethod.equals("get")) {
                                // Key and value are URL-encoded separately; a null value becomes
                                // the text "null". Pair order follows HashMap iteration order.
                                String encodedPair = encodeQueryComponent(key, encoding) + "=" + encodeQueryComponent(String.valueOf(value), encoding);
                                if (cnt == 0) {
                                    reqUrl = reqUrl + "?" + encodedPair;
                                    cnt++;
                                } else {
                                    reqUrl = reqUrl + "&" + encodedPair;
                                    cnt++;
                                }
                            }
                        }
                    }
                }
                if (requestMethod.equals("post")) {
                    postConnection = new HttpPost(reqUrl);
                } else if (requestMethod.equals("get")) {
                    AppUtils.logDebug("HttpClientNoThread", "targetUrl : " + reqUrl);
                    getConnection = new HttpGet(reqUrl);
                }
                // headers uses setHeader, which replaces any header of the same name, while
                // extraHeaders below uses addHeader, which appends.
                if (headers.size() > 0) {
                    for (String key2 : headers.keySet()) {
                        String value2 = headers.get(key2);
                        AppUtils.logDebug("HttpClientNoThread setHeader", "key : " + key2 + ", value : " + value2);
                        if (requestMethod.equals("post")) {
                            postConnection.setHeader(key2, value2);
                        } else if (requestMethod.equals("get")) {
                            getConnection.setHeader(key2, value2);
                        }
                    }
                }
                // Only extraHeaders is checked for a User-Agent, case-insensitively; one supplied
                // through headers does not suppress the default added below.
                boolean agent_skip = false;
                if (extraHeaders.size() > 0) {
                    for (String key3 : extraHeaders.keySet()) {
                        String value3 = extraHeaders.get(key3);
                        if (key3.toLowerCase().equals("user-agent")) {
                            agent_skip = true;
                        }
                        AppUtils.logDebug("HttpClientNoThread addHeader", "key : " + key3 + ", value : " + value3);
                        if (requestMethod.equals("post")) {
                            postConnection.addHeader(key3, value3);
                        } else if (requestMethod.equals("get")) {
                            getConnection.addHeader(key3, value3);
                        }
                    }
                }
                if (!agent_skip) {
                    if (requestMethod.equals("post")) {
                        postConnection.addHeader("User-Agent", AppUtils.userAgent);
                    } else if (requestMethod.equals("get")) {
                        getConnection.addHeader("User-Agent", AppUtils.userAgent);
                    }
                }
                // A supplied body replaces the form encoding of params, and only POST sends it;
                // GET ignores it.
                if (postBody != null) {
                    AppUtils.logDebug("HttpClientNoThread", "body = " + postBody.getContent().toString());
                    if (requestMethod.equals("post")) {
                        postConnection.setEntity(postBody);
                    }
                }
                if (requestMethod.equals("post")) {
                    // With no explicit body, the POST entity is the form-urlencoded params in the
                    // given encoding; an empty params map sends an empty form.
                    UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(postParams, encoding);
                    AppUtils.logDebug("HttpClientNoThread", "httpParams = " + postParams.toString());
                    if (postBody == null) {
                        AppUtils.logDebug("ShopkeeperHttpClientNoThread", "null error test : body is null");
                        postConnection.setEntity(entityRequest);
                    }
                    // Any User-Agent header whose value is null is reset to the default agent
                    // before sending; the GET branch repeats this.
                    Header[] tmpHeader = postConnection.getAllHeaders();
                    for (int x = 0; x < tmpHeader.length; x++) {
                        AppUtils.logDebug("HttpClientNoThread", "tmpHeader[" + x + "] : " + tmpHeader[x].getName() + "=" + tmpHeader[x].getValue());
                        if (tmpHeader[x].getName().equals("User-Agent") && tmpHeader[x].getValue() == null) {
                            postConnection.setHeader("User-Agent", AppUtils.userAgent);
                        }
                    }
                    res = client.execute(postConnection);
                } else if (requestMethod.equals("get")) {
                    Header[] tmpHeader2 = getConnection.getAllHeaders();
                    for (int x2 = 0; x2 < tmpHeader2.length; x2++) {
                        AppUtils.logDebug("HttpClientNoThread", "tmpHeader[" + x2 + "] : " + tmpHeader2[x2].getName() + "=" + tmpHeader2[x2].getValue());
                        if (tmpHeader2[x2].getName().equals("User-Agent") && tmpHeader2[x2].getValue() == null) {
                            getConnection.setHeader("User-Agent", AppUtils.userAgent);
                        }
                    }
                    res = client.execute(getConnection);
                }
                AppUtils.logDebug("HttpClientNoThread before client cookies : ", client.getCookieStore().getCookies().toString());
                // Only 200 counts as success; every other status, including other 2xx codes and
                // redirects the client returns, takes the error branch.
                int getStatusCode = res.getStatusLine().getStatusCode();
                String getReasonPhrase = res.getStatusLine().getReasonPhrase();
                AppUtils.logDebug("HttpClientNoThread", "1responseCode = " + getStatusCode);
                String errorCode;
                if (getStatusCode == 200) {
                    try {
                        Header[] headers2 = res.getAllHeaders();
                        for (int x3 = 0; x3 < headers2.length; x3++) {
                            AppUtils.logDebug("HttpClientNoThread", "headers : " + headers2[x3].toString());
                            // Each header's text is split on ":", stored under "response_" plus
                            // the first piece, with the second piece as its value. Headers from
                            // earlier attempts stay in the map unless a later one has the same
                            // name.
                            String[] splitString = AppUtils.splitString(headers2[x3].toString(), ":");
                            headerResult.put("response_" + splitString[0], splitString[1]);
                        }
                        HttpEntity resEntity = res.getEntity();
                        result = new StringBuffer(EntityUtils.toString(resEntity, encoding));
                        if (resEntity != null) {
                            resEntity.consumeContent();
                        }
                        AppUtils.logDebug("HttpClientNoThread", "cs = " + encoding);
                        AppUtils.logDebug("HttpClientNoThread", "1result = [\n" + result.toString() + "\n]");
                    } catch (Exception e) {
                        // a failure while reading a successful response fails the call as "-11"
                        e.printStackTrace();
                        AppUtils.logDebug("HttpClientNoThread", "Exception = " + e.toString());
                        throw e;
                    }
                    // Carriage returns are removed, so CRLF line endings in the body become LF.
                    result = new StringBuffer(result.toString().replaceAll("\r", ""));
                    errorCode = "0";
                    // Setting the counter to 1 makes the check below return on success whatever
                    // happened before.
                    retryCnt = 1;
                    errorMsg = "";
                } else {
                    HttpEntity resEntity2 = res.getEntity();
                    result = new StringBuffer(EntityUtils.toString(resEntity2, encoding));
                    if (resEntity2 != null) {
                        resEntity2.consumeContent();
                    }
                    AppUtils.logDebug("HttpClientNoThread not ok return", "cs = " + encoding);
                    AppUtils.logDebug("HttpClientNoThread not ok return", "2result = [\n" + result.toString() + "\n]");
                    // A counted failure brings retryCnt to 1 and ends the call at once; only the
                    // uncounted 401 case below loops again.
                    retryCnt++;
                    // a 401 from naver is retried up to twice without counting as a failure
                    if (getStatusCode == 401 && naverRetryCnt < 2 && reqUrl.contains("naver")) {
                        retryCnt--;
                        naverRetryCnt++;
                    }
                    // Error responses also contribute their headers, so callers can inspect them
                    // even when error_code is not "0".
                    Header[] headers3 = res.getAllHeaders();
                    for (int x4 = 0; x4 < headers3.length; x4++) {
                        AppUtils.logDebug("HttpClientNoThread", "headers : " + headers3[x4].toString());
                        String[] splitString2 = AppUtils.splitString(headers3[x4].toString(), ":");
                        headerResult.put("response_" + splitString2[0], splitString2[1]);
                    }
                    AppUtils.logDebug("HttpClientNoThread", "retry Failed  " + retryCnt + "/1(" + naverRetryCnt + ") : " + reqUrl);
                    AppUtils.logDebug("HttpClientNoThread", "responseMeg : " + getReasonPhrase);
                    String errorMsg2 = getReasonPhrase;
                    // For URLs containing this substring the body is parsed as JSON and its
                    // "message" is put before the reason phrase, e.g. {"message":"x"} with 400
                    // gives "x (Bad Request)". A body that is not JSON or lacks "message" throws
                    // and ends the call with "-11".
                    if (reqUrl.contains("coupang")) {
                        errorMsg2 = new JSONObject(result.toString()).getString("message") + " (" + getReasonPhrase + ")";
                    }
                    // On error the body text is dropped; result becomes "-1" and the detail goes
                    // to error_msg and error_code.
                    result = new StringBuffer("-1");
                    errorMsg = errorMsg2;
                    AppUtils.logDebug("HttpClientNoThread", "getStatusCode = " + getStatusCode);
                    errorCode = String.valueOf(Math.abs(getStatusCode));
                    retrying = true;
                }
                AppUtils.logDebug("HttpClientNoThread", "retry = " + retryCnt);
                // Below 1 only after an uncounted 401, which loops with retrying set so the next
                // attempt waits 500 ms first.
                if (retryCnt >= 1) {
                    headerResult.put("result", result);
                    headerResult.put("client", client);
                    headerResult.put("targetUrl", reqUrl);
                    headerResult.put("error_code", errorCode);
                    headerResult.put("error_msg", errorMsg);
                    AppUtils.logDebug("ShopkeeperHttpClientNoThread1", "1bungle end--------------------");
                    return headerResult;
                }
            } catch (Exception e2) {
                // Any failure in building, sending or reading ends the call without a retry;
                // client is null and targetUrl is the URL of the attempt that failed.
                AppUtils.logDebug("HttpClientNoThread", TextBuilders.builderOf("Exception = ").append(e2.toString()).toString());
                e2.printStackTrace();
                headerResult.put("error_code", "-11");
                headerResult.put("error_msg", "HttpClientNoThread ShopkeeperHttpClientNoThread Exception");
                headerResult.put("result", new StringBuffer("-11"));
                headerResult.put("client", null);
                headerResult.put("targetUrl", reqUrl);
                AppUtils.logDebug("HttpClientNoThread rtn : ", headerResult.toString());
                return headerResult;
            }
        }
    }

    /**
     * A null encoding falls back to HttpCore's default content charset, ISO-8859-1.
     */
    private static String encodeQueryComponent(String component, String encoding) throws UnsupportedEncodingException {
        return URLEncoder.encode(component, encoding != null ? encoding : HTTP.DEFAULT_CONTENT_CHARSET);
    }

    /**
     * Passes a null body, so a POST sends params as a form and the call blocks until
     * executeRequest returns its map.
     */
    public static HashMap<String, Object> requestWithoutBody(DefaultHttpClient client, String url, String requestMethod, HashMap<String, String> params, HashMap<String, String> headers, HashMap<String, String> extraHeaders, boolean useAsync, String encoding) {
        return executeRequest(client, url, requestMethod, params, headers, extraHeaders, null, encoding);
    }

    /**
     * Fixes the charset to EUC-KR and the request type to "normal" and returns sendRequest's
     * string result.
     */
    public static String requestEucKr(String url, String requestMethod, HashMap<String, String> params, HashMap<String, String> headers, HashMap<String, String> extraHeaders, boolean useAsync) {
        return sendRequest(url, requestMethod, params, headers, extraHeaders, useAsync, "EUC-KR", "normal");
    }

    /**
     * In async mode the request runs on a new HttpRequestThread and this method returns null
     * without waiting. Otherwise it blocks and returns the "result" entry as text. Any exception,
     * including a missing "result" entry, is caught and also yields null.
     */
    public static String sendRequest(String url, String requestMethod, HashMap<String, String> params, HashMap<String, String> headers, HashMap<String, String> extraHeaders, boolean useAsync, String charset, String requestType) {
        HttpRequestThread httpRequestThread;
        String result = null;
        try {
            if (useAsync) {
                httpRequestThread = new HttpRequestThread(url, requestMethod, params, headers, extraHeaders, charset, requestType);
                httpRequestThread.start();
            } else {
                HashMap<String, Object> returnValue = new HashMap();
                // A null first argument is passed where a client would go, so HttpHelper decides
                // which client is used.
                returnValue = HttpHelper.sendRequest(null, url, requestMethod, params, headers, extraHeaders, charset);
                result = returnValue.get("result").toString();
                AppUtils.logDebug("ShopkeeperHttpUrlConnectionNoThread", "result--------------------[" + result + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves attrId against the context's current theme rather than a fixed style.
     */
    public static int getThemeColor(Context context, int attrId) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attrId});
        try {
            // Returns 0, which is fully transparent, when the theme does not define the attribute.
            int color = a.getColor(0, 0);
            return color;
        } finally {
            // Recycling in finally returns the TypedArray even if reading the color throws; it
            // must not be used after this point.
            a.recycle();
        }
    }
}
