package d.c.a.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.ShopUtil;
import com.ixrodex.shopkeeper.shopkeeper;
import com.ixrodex.shopkeeper.shopkeeperMain;

import app.net.billing.BillingHttpUtil;
import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.SiteDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's own polling engine: it logs a cell into its mall's admin site and reads the counts of
 * new orders, Q&A, cancellations and orders before delivery, then answers MainService.handler.
 * Every check goes through {@link #request}.
 *
 * <h3>How a site's rows are read</h3>
 * The rows are those of the site tables synced from the backend (siteInfo, beforeLogin, mainLogin,
 * afterLogin, getOrder, getQA, getCancel, getBeforeDelivery, getSales: one row per site_no;
 * errorMsg: several). The sync splits records on ",", so no field holds a comma and the lists
 * inside a field are separated by "|".
 * <p>
 * <b>A row is one HTTP request</b> on the cell's client, whose cookies carry the session. A row
 * without url, or with yn "N", is absent.
 * <ul>
 * <li>auth_method: "get" (also when empty) or "post", in any case. GET sends the parameters as the
 * query string (the url then carries none of its own); POST sends them as a form, or, when
 * param_name is empty and param_value is not, sends param_value as the raw body.</li>
 * <li>url: the address.</li>
 * <li>setHeader, addHeader: "Name:Value|Name:Value", split at the first ':'. setHeader replaces a
 * header of that name, addHeader adds one; without a User-Agent the WebView's is sent.</li>
 * <li>param_name, param_value: the parameters' names and values, "|"-separated, in order.
 * mainLogin's id and pwd columns name the form fields of the login id and the password.</li>
 * <li>ajax_type (the count and sales rows; siteInfo's for the login rows): anything but "", "0" and
 * "N" makes the request an AJAX call (X-Requested-With: XMLHttpRequest, Accept: JSON).</li>
 * <li>siteInfo.charSet: the charset of the parameters and of the reply (UTF-8 when empty).</li>
 * <li>Placeholders in url, headers, parameter values and body: xxxIDxxx login id, xxxPWDxxx
 * password, xxxPWD2xxx second password or secret key, xxxACCESSKEYxxx access key, xxxshopidxxx and
 * xxxSHOPIDxxx shop id (a shop id with a dot replaces a whole host xxxshopidxxx.com, .godomall.com,
 * .godo.co.kr or .firstmall.kr), xxxSHOPNOxxx the chosen store, xxxDomainPostfixxxx,
 * xxxRUNAMExxx, xxxTOKENxxx the cell's session token, xxxRTNxxx the value the previous row read.</li>
 * </ul>
 * <b>The value a row reads</b> from its reply (skey, skey_new, keysign, ikeysub, elem_str): take the
 * ikeysub-th occurrence (the first when ikeysub is empty or 0) of skey, or of skey_new (the site's
 * newer page) when skey is not there; from its end skip past the next keysign when one is given;
 * the value runs to the next elem_str, or without elem_str to the first of {@code < , } ] "} or a
 * line end, and is trimmed. A row without skey reads nothing. Rows that list entries (afterLogin's
 * stores, getSales' days) read every occurrence from the ikeysub-th on, each value holding
 * ":"-separated parts.
 * <p>
 * <b>Login</b> ({@link #doLogin}): beforeLogin, mainLogin and afterLogin in this order.
 * beforeLogin's value (e.g. a form token) becomes xxxRTNxxx. mainLogin's reply fails the login with
 * the error_code and error_msg of the first errorMsg row whose chk_str it holds; its value is the
 * session token (the cell's "token", xxxTOKENxxx). afterLogin runs after that, is checked the same
 * way, and its values are the stores, "no:name[:channelNo]" (shopInfo: shopNo or kakaoGroupId and
 * shopName; storesInfo: roleNo, channelName, channelNo; shopId: the first no). The cell is logged in
 * ("1") when the last reply holds siteInfo.login_chk_str (or that is empty), otherwise "-3". A reply
 * other than 200 gives "-1" (site unavailable), no answer "-34". Login type 5 (token sites) sends no
 * request and is logged in while it has a token; login type 11 is handed to the cell's hidden
 * WebView, whose page client fills mainLogin.html and hands the cookies back.
 * <p>
 * <b>Counts</b> ({@link #request}): the value of getOrder, getQA, getCancel and getBeforeDelivery,
 * with ',' and spaces dropped, is the count; next_site_no adds the same table's row of that site.
 * A site without the row gives -99999. A missing value means the session is lost and the reply was
 * the login page (-13), an empty reply -14, a value that is no number -15. The cell then logs in
 * again: through the handler while the main screen is up (it sets loginErrorFlags and asks again),
 * otherwise at once; a session lost right after a login gives -3. A cell whose client holds no
 * cookie logs in first. getSales' values "yyyyMMdd:sales:cnt" go into sales_day (user_id = the
 * cell's login id, closed = Y for past days).
 */
public class LoginRequester {

    /** The last result of doLogin; LoginCheckThread reads it even when doLogin threw. */
    public static HashMap<String, Object> lastResult = new HashMap<String, Object>();

    /** Code of a count whose request got no answer. */
    private static final int NO_ANSWER = -11;
    /** Code of a count whose request was answered with a status other than 200. */
    private static final int NOT_OK = -1;

    private static final HashMap<Integer, Object> cellLocks = new HashMap<Integer, Object>();

    /**
     * Checks one cell and posts the result to MainService.handler. Called on the main thread it
     * runs on MainService.executor; elsewhere it runs on the calling thread, so that the cells of a
     * site group are checked one after another. A check that is not manual is skipped (what=2)
     * inside an enabled quiet period of the alarm settings and, with Wi-Fi only set, off Wi-Fi.
     * Below Android O the cell's next check is set as an alarm to ShopkeeperAlarmReciever.
     */
    public static void request(Context ctx, final int cellNo, final boolean isManual, boolean unused, final boolean forBrowser) {
        final Context context = ctx.getApplicationContext();
        Runnable check = new Runnable() {
            @Override
            public void run() {
                if (MainService.siteNos == null || cellNo < 0 || cellNo >= MainService.siteNos.length) {
                    return;
                }
                synchronized (lockOf(cellNo)) {
                    try {
                        if (!isManual && (isSleepTime(context) || (MainService.wifiSetting == 1 && !isOnWifi(context)))) {
                            AppUtils.log("LoginRequester", "check skipped (quiet hours or Wi-Fi only) : " + cellNo);
                            post(2, cellNo, "0|");
                        } else {
                            if (isManual) {
                                post(1, cellNo, "0|");
                            }
                            post(0, cellNo, check(context, cellNo));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.writeLog("-1, " + AppUtils.formatException("LoginRequester.request", e));
                        post(0, cellNo, "-11|" + clean(e.toString()) + "|0|0|0|0");
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || AppUtils.getTargetSdkVersion(context) <= Build.VERSION_CODES.N) {
                        ShopUtil.setWakeupAlarm(context, MainService.checkIntervalMs, cellNo, cellNo);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MainService.executor.execute(check);
        } else {
            check.run();
        }
    }

    /** One check of a cell: logs in when needed and returns "err|msg|orders|qna|cancel|beforeDelivery". */
    private static String check(Context ctx, int cell) {
        int siteNo = MainService.siteNos[cell];
        Map<String, Object> siteInfo = ShopDatabase.getRowWithTypes(ctx, "siteInfo", siteNo);
        if (siteInfo == null || siteInfo.isEmpty()) {
            return "-3|site " + siteNo + " missing|0|0|0|0";
        }
        shopkeeper app = (shopkeeper) ctx.getApplicationContext();
        DefaultHttpClient client = MainService.clients != null && cell < MainService.clients.length ? MainService.clients[cell] : null;
        if (client == null) {
            client = app.httpClients[cell] != null ? app.httpClients[cell] : AppUtils.createHttpClient();
        }
        Map<String, String> values = accountValues(ctx, cell, siteNo);
        String charSet = charSet(siteInfo);

        boolean loggedIn = false;
        boolean needsLogin = MainService.loginErrorFlags[cell] || client.getCookieStore().getCookies().isEmpty();
        String[] tables = {"getOrder", "getQA", "getCancel", "getBeforeDelivery"};
        int[] counts = new int[tables.length];
        while (true) {
            if (needsLogin) {
                HashMap<String, Object> rtn = login(ctx, client, app.webViews[cell], cell, siteNo, siteInfo,
                        ShopDatabase.getRow(ctx, "beforeLogin", siteNo), ShopDatabase.getRow(ctx, "mainLogin", siteNo),
                        ShopDatabase.getRow(ctx, "afterLogin", siteNo), ShopDatabase.getRowList(ctx, "errorMsg", siteNo), values, false);
                String result = (String) rtn.get("result");
                if (!"1".equals(result)) {
                    return ("-34".equals(result) ? "-11" : result) + "|" + clean((String) rtn.get("error_msg")) + "|0|0|0|0";
                }
                client = (DefaultHttpClient) rtn.get("client");
                loggedIn = true;
            }
            int lost = 0;
            for (int i = 0; i < tables.length && lost == 0; i++) {
                counts[i] = readCount(ctx, client, tables[i], siteNo, values, charSet, 0);
                if (counts[i] == NO_ANSWER || counts[i] == NOT_OK) {
                    return counts[i] + "|" + (counts[i] == NO_ANSWER ? "" : "site not available") + "|0|0|0|0";
                }
                lost = counts[i] <= -13 && counts[i] >= -15 ? counts[i] : 0;
            }
            if (lost == 0) {
                break;
            }
            // A session lost right after a login is not a lost session: the site's setup is. The
            // handler logs in again on -13 to -15 only while the main screen is up; otherwise the
            // login is done here at once.
            if (loggedIn || shopkeeperMain.siteAdapter != null) {
                return (loggedIn ? -3 : lost) + "|session lost|0|0|0|0";
            }
            needsLogin = true;
        }
        readSales(ctx, client, siteNo, values.get("xxxIDxxx"), values, charSet);
        return "0||" + counts[0] + "|" + counts[1] + "|" + counts[2] + "|" + counts[3];
    }

    /**
     * Logs into the site with its beforeLogin, mainLogin and afterLogin rows (see the class
     * comment) and returns result ("1" logged in, "-34" no answer, else a failure code),
     * error_code, error_msg, client, resultHtml, targetUtlFromRtn and, where the site lists them,
     * shopInfo, storesInfo and shopId. A null client is made new; webView takes a login type 11
     * login; isTest leaves the cell's stored state alone (a test login from the settings).
     */
    public static HashMap<String, Object> doLogin(Context ctx, DefaultHttpClient client, WebView webView, int clientIndex, int siteNo,
                                                  String userId, String password, String password2, String shopId,
                                                  Map<String, Object> siteInfo, Map<String, String> beforeLogin,
                                                  Map<String, String> mainLogin, Map<String, String> afterLogin,
                                                  ArrayList<Map<String, String>> errorMsgs, boolean isTest, String extraOne, String extraTwo) {
        Map<String, String> values = isTest ? new HashMap<String, String>() : accountValues(ctx, clientIndex, siteNo);
        String[][] given = {{"xxxIDxxx", userId}, {"xxxPWDxxx", password}, {"xxxPWD2xxx", password2},
                {"xxxshopidxxx", shopId}, {"xxxTOKENxxx", extraOne}};
        for (String[] value : given) {
            if (value[1] != null) {
                values.put(value[0], value[1]);
            }
        }
        return login(ctx, client == null ? AppUtils.createHttpClient() : client, webView, clientIndex, siteNo, siteInfo,
                beforeLogin, mainLogin, afterLogin, errorMsgs, values, isTest);
    }

    private static HashMap<String, Object> login(Context ctx, DefaultHttpClient client, WebView webView, int cell, int siteNo,
                                                 Map<String, Object> siteInfo, Map<String, String> beforeLogin,
                                                 Map<String, String> mainLogin, Map<String, String> afterLogin,
                                                 List<Map<String, String>> errorMsgs, Map<String, String> values, boolean isTest) {
        HashMap<String, Object> rtn = new HashMap<String, Object>();
        rtn.put("result", "-3");
        rtn.put("error_code", "-3");
        rtn.put("error_msg", "");
        rtn.put("client", client);
        rtn.put("resultHtml", "");
        rtn.put("targetUtlFromRtn", "");
        if (siteInfo == null) {
            return rtn;
        }
        client.setRedirectStrategy(new LaxRedirectStrategy());
        String charSet = charSet(siteInfo);
        String ajaxType = str(siteInfo.get("ajax_type"));
        int loginType = AppUtils.toInt(str(siteInfo.get("login_type")));

        if (loginType == 5) {
            return finish(ctx, rtn, str(values.get("xxxTOKENxxx")).length() > 0 ? "1" : "-3", "", cell, siteNo, client, isTest);
        }
        if (loginType == 11) {
            return webViewLogin(ctx, rtn, webView, cell, siteNo, siteInfo, values, isTest);
        }

        String reply = "";
        if (present(beforeLogin)) {
            HashMap sent = send(client, beforeLogin, null, values, charSet, ajaxType);
            if (!"0".equals(sent.get("error_code"))) {
                return failure(rtn, sent);
            }
            reply = sent.get("result").toString();
            values.put("xxxRTNxxx", str(readValue(reply, beforeLogin)));
        }
        if (!present(mainLogin)) {
            return rtn;
        }
        Map<String, String> loginFields = new LinkedHashMap<String, String>();
        loginFields.put(str(mainLogin.get("id")), str(values.get("xxxIDxxx")));
        loginFields.put(str(mainLogin.get("pwd")), str(values.get("xxxPWDxxx")));
        HashMap sent = send(client, mainLogin, loginFields, values, charSet, ajaxType);
        if (!"0".equals(sent.get("error_code"))) {
            return failure(rtn, sent);
        }
        reply = sent.get("result").toString();
        rtn.put("resultHtml", reply);
        rtn.put("targetUtlFromRtn", sent.get("targetUrl"));
        if (matchError(rtn, reply, errorMsgs)) {
            return rtn;
        }
        String token = readValue(reply, mainLogin);
        if (token != null) {
            values.put("xxxTOKENxxx", token);
            values.put("xxxRTNxxx", token);
            if (!isTest) {
                AppUtils.putPrefString(ctx, cell, "token", token);
            }
        }

        if (present(afterLogin)) {
            sent = send(client, afterLogin, null, values, charSet, ajaxType);
            if (!"0".equals(sent.get("error_code"))) {
                return failure(rtn, sent);
            }
            reply = sent.get("result").toString();
            rtn.put("resultHtml", reply);
            rtn.put("targetUtlFromRtn", sent.get("targetUrl"));
            if (matchError(rtn, reply, errorMsgs)) {
                return rtn;
            }
            putStores(rtn, readValues(reply, afterLogin));
        }

        String loginCheck = str(siteInfo.get("login_chk_str"));
        return finish(ctx, rtn, loginCheck.length() == 0 || reply.contains(loginCheck) ? "1" : "-3", "", cell, siteNo, client, isTest);
    }

    /**
     * Login type 11: the cell's hidden WebView loads siteInfo.url1; its page client (shopkeeperMain)
     * injects mainLogin.html with the account filled in, copies the cookies into the cell's client
     * and clears hiddenFlags. Without the main screen nobody answers and the login times out.
     */
    private static HashMap<String, Object> webViewLogin(Context ctx, HashMap<String, Object> rtn, final WebView webView, int cell, int siteNo,
                                                        Map<String, Object> siteInfo, Map<String, String> values, boolean isTest) {
        if (webView == null || isTest || MainService.hiddenFlags == null || cell >= MainService.hiddenFlags.length) {
            return rtn;
        }
        final String url = fill(str(siteInfo.get("url1")), values);
        if (AppUtils.mainActivity instanceof shopkeeperMain && MainService.browsedSiteIndex == -1) {
            // The page client fills in the script of the main screen while no browser is open.
            ((shopkeeperMain) AppUtils.mainActivity).loginScript = fill(ShopDatabase.getRow(ctx, "mainLogin", siteNo).get("html"), values);
        }
        MainService.hiddenFlags[cell] = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        for (int waited = 0; waited < 30000 && MainService.hiddenFlags[cell]; waited += 500) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (MainService.hiddenFlags[cell]) {
            MainService.hiddenFlags[cell] = false;
            rtn.put("error_msg", "web login timed out");
            return rtn;
        }
        rtn.put("result", "1");
        rtn.put("error_code", "0");
        rtn.put("client", ((shopkeeper) ctx.getApplicationContext()).httpClients[cell]);
        return rtn;
    }

    /** Sets the result; a login keeps the client for the cell and stores its cookies. */
    private static HashMap<String, Object> finish(Context ctx, HashMap<String, Object> rtn, String result, String msg,
                                                  int cell, int siteNo, DefaultHttpClient client, boolean isTest) {
        rtn.put("result", result);
        rtn.put("error_code", "1".equals(result) ? "0" : result);
        rtn.put("error_msg", msg);
        if ("1".equals(result) && !isTest && cell >= 0) {
            if (MainService.clients != null && cell < MainService.clients.length) {
                MainService.clients[cell] = client;
            }
            ((shopkeeper) ctx.getApplicationContext()).httpClients[cell] = client;
            AppUtils.putPrefString(ctx, 20000, "cookies_" + cell, AppUtils.cookiesToString(client));
            AppUtils.putPrefString(ctx, siteNo, "lastLoginTime_" + cell, String.valueOf(System.currentTimeMillis()));
        }
        return rtn;
    }

    /** A request that was not answered (-34) or not answered with 200 (-1). */
    private static HashMap<String, Object> failure(HashMap<String, Object> rtn, HashMap sent) {
        String code = "-11".equals(sent.get("error_code")) ? "-34" : "-1";
        rtn.put("result", code);
        rtn.put("error_code", code);
        rtn.put("error_msg", str(sent.get("error_msg")));
        return rtn;
    }

    /** The first errorMsg row whose chk_str the reply holds sets the result. */
    private static boolean matchError(HashMap<String, Object> rtn, String reply, List<Map<String, String>> errorMsgs) {
        if (errorMsgs == null) {
            return false;
        }
        for (Map<String, String> error : errorMsgs) {
            String chk = str(error.get("chk_str"));
            if (chk.length() > 0 && reply.contains(chk)) {
                rtn.put("result", str(error.get("error_code")));
                rtn.put("error_code", str(error.get("error_code")));
                rtn.put("error_msg", str(error.get("error_msg")));
                return true;
            }
        }
        return false;
    }

    /** afterLogin's values "no:name[:channelNo]" in the three forms the settings screen reads. */
    private static void putStores(HashMap<String, Object> rtn, List<String> stores) {
        ArrayList<Map<String, Object>> shopInfo = new ArrayList<Map<String, Object>>();
        JSONArray storesInfo = new JSONArray();
        try {
            for (String store : stores) {
                String[] part = (store + "::").split(":", -1);
                Map<String, Object> shop = new HashMap<String, Object>();
                shop.put("shopNo", part[0]);
                shop.put("kakaoGroupId", part[0]);
                shop.put("shopName", part[1]);
                shopInfo.add(shop);
                JSONObject channel = new JSONObject();
                channel.put("roleNo", part[0]);
                channel.put("channelName", part[1]);
                channel.put("channelNo", part[2]);
                storesInfo.put(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rtn.put("shopInfo", shopInfo);
        rtn.put("storesInfo", storesInfo);
        rtn.put("shopId", stores.isEmpty() ? "" : (stores.get(0) + ":").split(":")[0]);
    }

    /**
     * One count: the value of the site's row in table, plus that of the row of next_site_no. No
     * row gives -99999; no answer NO_ANSWER, a status other than 200 NOT_OK; a lost session -13
     * to -15.
     */
    private static int readCount(Context ctx, DefaultHttpClient client, String table, int siteNo, Map<String, String> values, String charSet, int depth) {
        Map<String, String> row = ShopDatabase.getRow(ctx, table, siteNo);
        if (!present(row)) {
            return -99999;
        }
        HashMap sent = send(client, row, null, values, charSet, str(row.get("ajax_type")));
        if (!"0".equals(sent.get("error_code"))) {
            return "-11".equals(sent.get("error_code")) ? NO_ANSWER : NOT_OK;
        }
        String reply = sent.get("result").toString();
        if (reply.trim().length() == 0) {
            return -14;
        }
        String value = readValue(reply, row);
        if (value == null) {
            return -13;
        }
        int count;
        try {
            count = Integer.parseInt(value.replace(",", "").replace(" ", ""));
        } catch (NumberFormatException e) {
            return -15;
        }
        int next = AppUtils.toInt(str(row.get("next_site_no")));
        if (next > 0 && next != siteNo && depth < 5) {
            int more = readCount(ctx, client, table, next, values, charSet, depth + 1);
            if (more < 0 && more != -99999) {
                return more;
            }
            count += Math.max(more, 0);
        }
        return count;
    }

    /** The getSales row's days "yyyyMMdd:sales:cnt" into sales_day; a failure only logs. */
    private static void readSales(Context ctx, DefaultHttpClient client, int siteNo, String userId, Map<String, String> values, String charSet) {
        Map<String, String> row = ShopDatabase.getRow(ctx, "getSales", siteNo);
        if (!present(row)) {
            return;
        }
        HashMap sent = send(client, row, null, values, charSet, str(row.get("ajax_type")));
        if (!"0".equals(sent.get("error_code"))) {
            return;
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
        synchronized (ShopDatabase.class) {
            SiteDbHelper helper = ShopDatabase.getDbHelper(ctx);
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                for (String day : readValues(sent.get("result").toString(), row)) {
                    String[] part = (day + "::").split(":", -1);
                    if (part[0].trim().length() != 8) {
                        continue;
                    }
                    db.execSQL("INSERT OR REPLACE INTO sales_day (site_no, user_id, day, sales, cnt, closed) VALUES (?, ?, ?, ?, ?, ?)",
                            new Object[]{siteNo, userId, part[0].trim(), AppUtils.toInt(part[1].trim()), AppUtils.toInt(part[2].trim()),
                                    part[0].trim().compareTo(today) < 0 ? "Y" : "N"});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
                helper.close();
            }
        }
    }

    /** Builds and sends one row's request (see the class comment); extra holds the login fields. */
    private static HashMap send(DefaultHttpClient client, Map<String, String> row, Map<String, String> extra, Map<String, String> values,
                                String charSet, String ajaxType) {
        String method = str(row.get("auth_method")).toLowerCase(Locale.US).equals("post") ? "post" : "get";
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        if (extra != null) {
            params.putAll(extra);
        }
        String[] names = AppUtils.splitString(str(row.get("param_name")), "|");
        String[] paramValues = AppUtils.splitString(str(row.get("param_value")), "|");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0) {
                params.put(names[i], fill(i < paramValues.length ? paramValues[i] : "", values));
            }
        }
        StringEntity body = null;
        if (method.equals("post") && str(row.get("param_name")).length() == 0 && str(row.get("param_value")).length() > 0) {
            try {
                body = new StringEntity(fill(str(row.get("param_value")), values), charSet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HashMap<String, String> setHeaders = headers(str(row.get("setHeader")), values);
        HashMap<String, String> addHeaders = headers(str(row.get("addHeader")), values);
        if (ajaxType.length() > 0 && !ajaxType.equals("0") && !ajaxType.equalsIgnoreCase("N")) {
            setHeaders.put("X-Requested-With", "XMLHttpRequest");
            setHeaders.put("Accept", "application/json, text/javascript, */*");
        }
        return BillingHttpUtil.executeRequest(client, fill(str(row.get("url")), values), method, params, setHeaders, addHeaders, body, charSet);
    }

    private static HashMap<String, String> headers(String list, Map<String, String> values) {
        HashMap<String, String> headers = new LinkedHashMap<String, String>();
        for (String header : AppUtils.splitString(list, "|")) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim(), fill(header.substring(colon + 1).trim(), values));
            }
        }
        return headers;
    }

    /** The row's single value (see the class comment), or null when the reply does not hold it. */
    private static String readValue(String reply, Map<String, String> row) {
        List<String> found = read(reply, row, false);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every value of a listing row. */
    private static List<String> readValues(String reply, Map<String, String> row) {
        return read(reply, row, true);
    }

    private static List<String> read(String reply, Map<String, String> row, boolean all) {
        List<String> found = new ArrayList<String>();
        String skey = str(row.get("skey"));
        if (skey.length() == 0) {
            return found;
        }
        if (!reply.contains(skey) && str(row.get("skey_new")).length() > 0) {
            skey = str(row.get("skey_new"));
        }
        String keysign = str(row.get("keysign"));
        String elemStr = str(row.get("elem_str"));
        int nth = Math.max(AppUtils.toInt(str(row.get("ikeysub"))), 1);
        int pos = -1;
        for (int n = 0; n < nth; n++) {
            pos = reply.indexOf(skey, pos + 1);
            if (pos < 0) {
                return found;
            }
        }
        while (pos >= 0) {
            int start = pos + skey.length();
            if (keysign.length() > 0) {
                start = reply.indexOf(keysign, start);
                if (start < 0) {
                    break;
                }
                start += keysign.length();
            }
            int end = reply.length();
            if (elemStr.length() > 0) {
                int at = reply.indexOf(elemStr, start);
                end = at < 0 ? end : at;
            } else {
                for (int i = start; i < reply.length(); i++) {
                    if ("<,}]\"\r\n".indexOf(reply.charAt(i)) >= 0) {
                        end = i;
                        break;
                    }
                }
            }
            found.add(reply.substring(start, end).trim());
            if (!all) {
                break;
            }
            pos = reply.indexOf(skey, end);
        }
        return found;
    }

    /** Replaces the placeholders; a shop id with a dot replaces the whole host it stands for. */
    private static String fill(String text, Map<String, String> values) {
        if (text == null) {
            return "";
        }
        String shopId = str(values.get("xxxshopidxxx"));
        if (shopId.contains(".")) {
            for (String host : new String[]{".com", ".godomall.com", ".godo.co.kr", ".firstmall.kr"}) {
                text = text.replace("xxxshopidxxx" + host, shopId).replace("xxxSHOPIDxxx" + host, shopId);
            }
        }
        text = text.replace("xxxSHOPIDxxx", shopId).replace("xxxRUNAMExxx", "YOUR_EBAY_RUNAME");
        for (Map.Entry<String, String> value : values.entrySet()) {
            text = text.replace(value.getKey(), str(value.getValue()));
        }
        return text;
    }

    /** The placeholder values of a cell's account, as the shop list screen stores them. */
    private static Map<String, String> accountValues(Context ctx, int cell, int siteNo) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("xxxIDxxx", AppUtils.getUserId(ctx, siteNo, cell));
        values.put("xxxPWDxxx", AppUtils.getPassword(ctx, cell));
        values.put("xxxPWD2xxx", AppUtils.getPrefString(ctx, cell, "secondPwd"));
        values.put("xxxACCESSKEYxxx", AppUtils.getPrefString(ctx, cell, "accessKey"));
        values.put("xxxshopidxxx", ShopUtil.getShopDomain(ctx, siteNo, cell));
        values.put("xxxSHOPNOxxx", ShopUtil.getShopNo(ctx, cell, "1"));
        values.put("xxxDomainPostfixxxx", AppUtils.getPrefString(ctx, cell, "domainPostfix"));
        values.put("xxxTOKENxxx", AppUtils.getPrefString(ctx, cell, "token"));
        return values;
    }

    /**
     * True inside an enabled quiet period that SleepNotiSetting stores as sleep_noti_1..count:
     * "sun,mon,...,sat,startHour,startMin,stopHour,stopMin,enabled". A period whose stop is not
     * after its start runs into the next day and belongs to the day it starts on.
     */
    public static boolean isSleepTime(Context ctx) {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int count = AppUtils.getPrefInt(ctx, 10000, "sleep_noti_count");
        for (int i = 1; i <= count; i++) {
            String[] f = AppUtils.splitString(AppUtils.getPrefString(ctx, 10000, "sleep_noti_" + i), ",");
            if (f.length < 12 || !Boolean.parseBoolean(f[11])) {
                continue;
            }
            int start = AppUtils.toInt(f[7]) * 60 + AppUtils.toInt(f[8]);
            int stop = AppUtils.toInt(f[9]) * 60 + AppUtils.toInt(f[10]);
            if (start < stop) {
                if (Boolean.parseBoolean(f[today]) && minute >= start && minute < stop) {
                    return true;
                }
            } else if ((Boolean.parseBoolean(f[today]) && minute >= start)
                    || (Boolean.parseBoolean(f[(today + 6) % 7]) && minute < stop)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOnWifi(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void post(int what, int cell, String obj) {
        MainService.MyHandler handler = MainService.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, cell, 0, obj));
        }
    }

    private static synchronized Object lockOf(int cell) {
        Object lock = cellLocks.get(cell);
        if (lock == null) {
            lock = new Object();
            cellLocks.put(cell, lock);
        }
        return lock;
    }

    private static boolean present(Map<String, String> row) {
        return row != null && str(row.get("url")).length() > 0 && !"N".equalsIgnoreCase(str(row.get("yn")));
    }

    private static String charSet(Map<String, Object> siteInfo) {
        String charSet = str(siteInfo.get("charSet"));
        return charSet.length() > 0 ? charSet : "UTF-8";
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** A message fit for the handler's "|"-separated answer. */
    private static String clean(String msg) {
        return str(msg).replace("|", "/").replace("\n", " ");
    }
}
