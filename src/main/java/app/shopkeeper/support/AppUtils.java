package app.shopkeeper.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.ManageMallActivity;
import com.ixrodex.shopkeeper.ShopkeeperAlarmReciever;
import com.ixrodex.shopkeeper.shopkeeper;
import com.ixrodex.shopkeeper.shopkeeperMain;

import app.net.billing.BillingHttpUtil;
import app.shopkeeper.support.billing.Purchase;
import d.c.a.database.LoginRequester;
import d.c.a.database.ShopDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;


import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The app's helper: preferences, logs, server requests, cookies, alarms, sounds and the state the
 * screens and the service share. Every member is static. com.ixrodex.shopkeeper.ShopUtil extends
 * this class and declares nothing, so ShopUtil.x and AppUtils.x are the same member and the same
 * state. Some names below are one-line aliases of the member they call: the callers use several
 * names for one operation, and the VIP expiry, alarm quota and app-version checks keep theirs.
 */
public class AppUtils {

    protected AppUtils() {
    }

    /** One preference file for both names; keys are "PREF_" + group + "_" + key. */
    private static final String PREF_NAME = "shopkeeper_pref";
    private static final String SERVER_HOST = "shop-server.example";
    private static final String FILES_HOST = "files.example";
    private static final String DB_NAME = "shopKeeper.db";

    /** The application Context, kept by init/initialize and by every helper given a Context. */
    private static Context appContext;
    /** True for a debuggable build; log() writes when this or MainService.debugLogging is set. */
    private static boolean debuggable;

    // ---------------------------------------------------------------------------------------------
    // State shared by the screens and the service

    /** A leftover read into unused locals; any value works. */
    public static int userPayState;

    /** The server's isValidUser verdict: 0 means "update required", so it starts at -1 until a server says so. */
    public static int isValidUser = -1;
    /** MainService stops itself when this is 0; only the isValidUser reply sets it (parseUser). */
    public static int serviceState = 1;

    /** 0 = not loaded. */
    public static double serverAppVersion = 0;
    public static double localAppVersion = 0;
    public static int versionCode;

    /** 0 = not loaded; -1 no db; -2 query failed. */
    public static int phoneDbVersion = 0;
    public static int dbVersion = 0;
    public static int dbVersionData = 0;
    /** 0 keeps the database update check on every resume of the main screen. */
    public static int runMode = 0;
    /** JobScheduler id of the background job. */
    public static int jobId = 1000;

    public static boolean isSettingSites, isStarted, startupChecked, vipScreenOpen, suppressRewardedAd;
    public static boolean vipMonthly, vipYearly, vipLifetime;
    public static boolean hasMonthlyVip, hasYearlyVip, hasLifetimeVip;

    public static String serverNoticeEmergencyNumbers = "";
    /** User-Agent of the HTTP clients; MainService replaces it with the WebView's. */
    public static String userAgent = System.getProperty("http.agent");

    /**
     * Vibration patterns by the radio position of the vibration dialog: 0 is the default mode,
     * 1 is "no vibration", the others are distinct patterns.
     */
    public static long[][] vibrationPatterns = {
            {0, 250, 250, 250},
            {0},
            {0, 500},
            {0, 1000},
            {0, 200, 100, 200, 100, 200},
            {0, 500, 200, 500, 200, 500},
            {0, 1000, 300, 1000},
            {0, 100, 100, 100, 100, 100, 100, 100, 100, 100}
    };

    public static Activity mainActivity;
    /** The activity that dialogs from list rows attach to; afterCreate sets it to mainActivity. */
    public static Activity currentActivity;
    /** The shop list screen, set by ManageMallActivity.onCreate. */
    public static ManageMallActivity manageMallActivity;

    /** Channel ids written by the sound and vibration settings listeners. */
    public static String channelId, orderChannelId, qnaChannelId, cancelChannelId, soundChannelId;
    /** Channel ids that MainService posts alarms to; prepareAlarm keeps them in step. */
    public static String NOTIFICATION_CHANNEL_ORDER = "com.ixrodex.shopkeeper.MainService.soundChannel_order_new6_0_0";
    public static String NOTIFICATION_CHANNEL_QNA = "com.ixrodex.shopkeeper.MainService.soundChannel_qna_new6_0_0";
    public static String NOTIFICATION_CHANNEL_CANCEL = "com.ixrodex.shopkeeper.MainService.soundChannel_cancel_new6_0_0";

    /**
     * Handshake with PrefIntLoader/PrefStringLoader: the waiter sets prefLoading, the loader
     * stores prefResult or prefIntResult and clears prefLoading.
     */
    public static volatile boolean prefLoading;
    public static volatile String prefResult = "";
    public static volatile int prefIntResult = -1;

    // ---------------------------------------------------------------------------------------------
    // Lifecycle

    /**
     * Keeps the application Context, whether the build is debuggable and the version code.
     * Called first by splash and by the service, so it may run more than once.
     */
    public static void init(Context ctx) {
        try {
            remember(ctx);
            ApplicationInfo info = ctx.getApplicationInfo();
            debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Throwable t) {
            Log.d("AppUtils", "init : " + t);
        }
    }

    /**
     * Splash start-up, on a background thread: reads the local version and asks the server,
     * asynchronously, whether this user and version may run and which version is current.
     */
    public static void prepare(Context ctx) {
        init(ctx);
        localAppVersion = toDouble(getAppVersion(ctx));
        requestServerAsync(ctx, "isValidUser", "", "");
        requestServerAsync(ctx, "getServerAppVersion", "", "");
    }

    /** Runs after the main screen is set up: list rows attach their dialogs to it. */
    public static void afterCreate(Context ctx) {
        remember(ctx);
        currentActivity = mainActivity;
    }

    /** Writes the WebView cookies to storage, so that shop sessions survive a restart. */
    public static void saveState(Context ctx) {
        try {
            CookieManager.getInstance().flush();
        } catch (Throwable t) {
            log("saveState", String.valueOf(t));
        }
    }

    /** Nothing is kept across a service restart beyond the preferences the service reads itself. */
    public static void restoreState(Context service) {
        log("restoreState", "restartState = " + MainService.restartState);
    }

    // ---------------------------------------------------------------------------------------------
    // Logs (local) and coded log lines (also sent to the server)

    /** Debug output; local only, since the HTTP helpers call it themselves. Never throws. */
    public static void log(String tag, String msg) {
        try {
            if (!MainService.debugLogging && !debuggable) {
                return;
            }
            String t = String.valueOf(tag);
            String m = String.valueOf(msg);
            for (int i = 0; i < m.length() || i == 0; i += 4000) {
                Log.d(t, m.substring(i, Math.min(m.length(), i + 4000)));
            }
        } catch (Throwable t) {
            // logging must never break the caller
        }
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void debugLog(String tag, String msg) {
        log(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        log(tag, msg);
    }

    public static void logTrace(String tag, String msg) {
        log(tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        log(tag, msg);
    }

    /**
     * Writes a coded line "code, text" (-1 errors, 6 setting changes, 5/11/2/12 service status)
     * to the log and sends it to the server as action "log" without waiting.
     */
    public static void writeLog(String line) {
        log("writeLog", line);
        try {
            String s = String.valueOf(line);
            int comma = s.indexOf(',');
            String code = comma < 0 ? s.trim() : s.substring(0, comma).trim();
            String text = comma < 0 ? "" : s.substring(comma + 1).trim();
            if (appContext != null) {
                requestServerAsync(appContext, "log", String.valueOf(toInt(code)), text);
            }
        } catch (Throwable t) {
            log("writeLog", String.valueOf(t));
        }
    }

    public static void logError(String line) {
        writeLog(line);
    }

    public static void writeErrorLog(String line) {
        writeLog(line);
    }

    /** "where : exception at first frame"; never null. */
    public static String formatException(String where, Throwable e) {
        try {
            StringBuilder sb = new StringBuilder().append(where).append(" : ").append(e);
            StackTraceElement[] trace = e == null ? null : e.getStackTrace();
            if (trace != null && trace.length > 0) {
                sb.append(" at ").append(trace[0]);
            }
            return sb.toString();
        } catch (Throwable t) {
            return String.valueOf(where);
        }
    }

    /** Formats the exception, writes it as an error line and returns the text. */
    public static String logError(String where, Throwable e) {
        String s = formatException(where, e);
        writeLog("-1, " + s);
        return s;
    }

    /** Sends a coded message to the server as action "log" without waiting. */
    public static void sendLog(Context ctx, int code, String msg) {
        log("sendLog", code + ", " + msg);
        requestServerAsync(ctx, "log", String.valueOf(code), msg);
    }

    public static void logMessage(Context ctx, int code, String msg) {
        sendLog(ctx, code, msg);
    }

    public static void writeErrorLog(Context ctx, int code, String msg) {
        sendLog(ctx, code, msg);
    }

    public static void logEvent(Context ctx, int code, String msg) {
        sendLog(ctx, code, msg);
    }

    /** An analytics event (a click, a screen): sent as action "event". */
    public static void trackEvent(Context ctx, String event) {
        log("trackEvent", event);
        requestServerAsync(ctx, "event", event, "");
    }

    public static void logEvent(Context ctx, String event) {
        trackEvent(ctx, event);
    }

    /** Counts a click on the top banner ad. */
    public static void sendAdClick(Context ctx, int adSeqNo, String platform) {
        log("sendAdClick", adSeqNo + ", " + platform);
        requestServerAsync(ctx, "adClick", String.valueOf(adSeqNo), platform);
    }

    /** Counts a click on an alliance discount item. */
    public static void recordClick(Context ctx, int itemNo, String kind) {
        log("recordClick", itemNo + ", " + kind);
        requestServerAsync(ctx, "allianceClick", String.valueOf(itemNo), kind);
    }

    /** A debug notification of the background job, shown only with MainService.debugLogging. */
    public static void showNotification(Context ctx, int id, String text) {
        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel = "com.ixrodex.shopkeeper.MainService.msgChannel";
                if (nm.getNotificationChannel(channel) == null) {
                    nm.createNotificationChannel(new NotificationChannel(channel, "shopkeeper", NotificationManager.IMPORTANCE_LOW));
                }
                builder = new Notification.Builder(ctx, channel);
            } else {
                builder = new Notification.Builder(ctx);
            }
            builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("shopkeeper").setContentText(text).setAutoCancel(true);
            nm.notify(id, builder.build());
        } catch (Throwable t) {
            log("showNotification", String.valueOf(t));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Preferences

    private static SharedPreferences getPrefs(Context ctx) {
        remember(ctx);
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    private static String prefKey(int group, String key) {
        return "PREF_" + group + "_" + key;
    }

    /** An int setting, -1 when missing; a number stored as text is parsed. */
    public static int getPrefInt(Context ctx, int group, String key) {
        try {
            SharedPreferences prefs = getPrefs(ctx);
            try {
                return prefs.getInt(prefKey(group, key), -1);
            } catch (ClassCastException e) {
                return Integer.parseInt(String.valueOf(prefs.getAll().get(prefKey(group, key))).trim());
            }
        } catch (Throwable t) {
            return -1;
        }
    }

    public static void putPrefInt(Context ctx, int group, String key, int value) {
        try {
            getPrefs(ctx).edit().putInt(prefKey(group, key), value).commit();
        } catch (Throwable t) {
            log("putPrefInt", key + " : " + t);
        }
    }

    /** A text setting, "" when missing, never null; a number stored as an int is given as text. */
    public static String getPrefString(Context ctx, int group, String key) {
        try {
            SharedPreferences prefs = getPrefs(ctx);
            try {
                return prefs.getString(prefKey(group, key), "");
            } catch (ClassCastException e) {
                return String.valueOf(prefs.getAll().get(prefKey(group, key)));
            }
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getStoredValue(Context ctx, int group, String key) {
        return getPrefString(ctx, group, key);
    }

    public static String getStringPref(Context ctx, int group, String key) {
        return getPrefString(ctx, group, key);
    }

    public static void putPrefString(Context ctx, int group, String key, String value) {
        try {
            getPrefs(ctx).edit().putString(prefKey(group, key), value).commit();
        } catch (Throwable t) {
            log("putPrefString", key + " : " + t);
        }
    }

    public static void putStringPref(Context ctx, int group, String key, String value) {
        putPrefString(ctx, group, key, value);
    }

    public static void saveStoredValue(Context ctx, int group, String key, String value) {
        putPrefString(ctx, group, key, value);
    }

    public static void removePref(Context ctx, int group, String key) {
        try {
            getPrefs(ctx).edit().remove(prefKey(group, key)).commit();
        } catch (Throwable t) {
            log("removePref", key + " : " + t);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Text, numbers, dates

    /**
     * Splits on a literal delimiter and keeps every empty token, trailing ones included:
     * "a||b|" gives ["a", "", "b", ""], "" gives [""].
     */
    public static String[] splitString(String s, String delim) {
        if (s == null) {
            return new String[]{""};
        }
        if (delim == null || delim.length() == 0) {
            return new String[]{s};
        }
        return s.split(Pattern.quote(delim), -1);
    }

    /** Trimmed decimal int; null, "" or anything else gives 0. */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "1,234,567"; the sign is the caller's. */
    public static String formatNumber(double n) {
        return new DecimalFormat("#,##0").format(n);
    }

    public static String padNumber(int n) {
        return String.format(Locale.US, "%02d", n);
    }

    /**
     * The label of a quiet-hours entry from its 12 stored fields (Sunday..Saturday flags, start
     * hour and minute, stop hour and minute, on/off): "Mon Tue Wed 18:00 ~ 06:00".
     */
    public static String joinStrings(Context ctx, String[] f) {
        String[] days = DateFormatSymbols.getInstance().getShortWeekdays();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (Boolean.parseBoolean(f[i])) {
                sb.append(days[Calendar.SUNDAY + i]).append(' ');
            }
        }
        return sb.append(padNumber(toInt(f[7]))).append(':').append(padNumber(toInt(f[8])))
                .append(" ~ ").append(padNumber(toInt(f[9]))).append(':').append(padNumber(toInt(f[10]))).toString();
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatCurrentDate(String pattern) {
        return formatDate(System.currentTimeMillis(), pattern);
    }

    /** Today as "yyyy.MM.dd" (kind 1). */
    public static String getDateString(int kind) {
        return formatCurrentDate("yyyy.MM.dd");
    }

    public static String formatTime(long millis) {
        return formatDate(millis, "HH:mm:ss");
    }

    public static String getTimeString() {
        return formatTime(System.currentTimeMillis());
    }

    /** Sign of today minus the "yyyy-MM-dd" date: 0 on that day, 1 after it, -1 before it. */
    public static int compareToday(String date) {
        String today = formatCurrentDate("yyyy-MM-dd");
        return Integer.signum(today.compareTo(String.valueOf(date)));
    }

    public static int compareDate(String date) {
        return compareToday(date);
    }

    // ---------------------------------------------------------------------------------------------
    // Device and app

    public static int getTargetSdkVersion(Context ctx) {
        return ctx.getApplicationInfo().targetSdkVersion;
    }

    /** versionName, e.g. "2.31"; "0" when unknown. Also brings dbVersionData up to date. */
    public static String getAppVersion(Context ctx) {
        dbVersionData = Math.max(dbVersion, phoneDbVersion);
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "0" : name;
        } catch (Throwable t) {
            return "0";
        }
    }

    public static String getVersionName(Context ctx) {
        return getAppVersion(ctx);
    }

    public static String loadAppVersion(Context ctx) {
        return getAppVersion(ctx);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    /** True when no process of this app shows an activity in the foreground. */
    public static boolean isAppIsInBackground(Context ctx) {
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return true;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(ctx.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            log("isAppIsInBackground", String.valueOf(t));
        }
        return true;
    }

    /**
     * A name-based UUID of ANDROID_ID, e.g. "cb425239-ec0b-31fc-b6c4-9eff26ce0d32": the user number
     * the server knows this installation by.
     */
    public static String getDeviceId(Context ctx) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            log("getDeviceId", String.valueOf(t));
        }
        try {
            return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes("utf8")).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * For the customer-service page: one record per configured shop, "cell:siteNo:login id;". The
     * records end with ';', since the page's caller removes line breaks.
     */
    public static String getEtcData(Context ctx) {
        StringBuilder sb = new StringBuilder();
        String[] sites = splitString(getPrefString(ctx, 9999, "usrSite"), ",");
        for (int cell = 0; cell < sites.length; cell++) {
            if (sites[cell].length() > 0) {
                sb.append(cell).append(':').append(sites[cell]).append(':').append(getUserId(ctx, toInt(sites[cell]), cell)).append(';');
            }
        }
        return sb.toString();
    }

    public static boolean databaseExists(Context ctx) {
        return ctx.getDatabasePath(DB_NAME).exists();
    }

    /** Only the scheme; callers append host and path. */
    public static String getUrlPrefix() {
        return "https://";
    }

    // ---------------------------------------------------------------------------------------------
    // Server requests (one form POST per command; see getServerUrl)

    private static String getServerUrl() {
        return getUrlPrefix() + SERVER_HOST + "/shopkeeper/request.php";
    }

    /** The form of a command: action, p1, p2 and the client fields TermsActivity also sends. */
    private static HashMap<String, String> serverParams(Context ctx, String action, String p1, String p2) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("p1", p1 == null ? "" : p1);
        params.put("p2", p2 == null ? "" : p2);
        params.put("is_debug_mode", String.valueOf(MainService.debugLogging));
        params.put("client", "YOUR_APP_SECRET");
        params.put("user_no", getDeviceId(ctx));
        params.put("device", "android");
        params.put("app_version", getAppVersion(ctx));
        return params;
    }

    /**
     * Sends a command and waits for the one-line reply: the body, "-1" for a non-200 status,
     * "-11" for an I/O error. Only for background threads.
     */
    public static String requestServerWithParams(Context ctx, String cmd, String p1, String p2) {
        remember(ctx);
        return BillingHttpUtil.sendRequest(getServerUrl(), "POST", serverParams(ctx, cmd, p1, p2), null, null, false, "UTF-8", cmd);
    }

    public static String requestServer(Context ctx, String cmd) {
        return requestServerWithParams(ctx, cmd, "", "");
    }

    public static String requestServerWithParam(Context ctx, String cmd, String p1) {
        return requestServerWithParams(ctx, cmd, p1, "");
    }

    /** Sends a command on its own thread (HttpRequestThread) and returns at once. Never throws. */
    private static void requestServerAsync(Context ctx, String cmd, String p1, String p2) {
        try {
            if (ctx == null) {
                return;
            }
            remember(ctx);
            BillingHttpUtil.sendRequest(getServerUrl(), "POST", serverParams(ctx, cmd, p1, p2), null, null, true, "UTF-8", cmd);
        } catch (Throwable t) {
            log("requestServerAsync", cmd + " : " + t);
        }
    }

    /**
     * The isValidUser reply as an int: 0 = blocked, update required. An unreadable reply gives -1
     * (proceed). The reply also decides whether the monitor service may keep running.
     */
    public static int parseUser(String reply) {
        try {
            int value = Integer.parseInt(reply.trim());
            serviceState = value;
            return value;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Re-asks the server whether this user and version may run, and refills the top banner ads
     * (table upper_ad, images under files/upperAd) that MainService loads with loadPreferenceList.
     */
    public static void syncServer(Context ctx) {
        requestServerAsync(ctx, "isValidUser", "", "");
        requestServerAsync(ctx, "getServerAppVersion", "", "");
        try {
            String reply = requestServer(ctx, "getUpperAd");
            String[] info = splitString(reply, "|");
            if (reply == null || reply.startsWith("-1")) {
                return;
            }
            File dir = new File(ctx.getFilesDir(), "upperAd");
            dir.mkdirs();
            synchronized (ShopDatabase.class) {
                SQLiteDatabase db = ShopDatabase.getDbHelper(ctx).getWritableDatabase();
                try {
                    db.beginTransaction();
                    db.execSQL("delete from upper_ad;");
                    for (int i = 0; i + 8 <= info.length; i += 8) {
                        db.execSQL("insert into upper_ad values(?, ?, ?, ?, ?, ?, ?, ?);", new Object[]{toInt(info[i]), info[i + 1],
                                localName(info[i + 2]), localName(info[i + 3]), info[i + 4], info[i + 5], info[i + 6], info[i + 7]});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
            for (int i = 0; i + 8 <= info.length; i += 8) {
                for (int k = 2; k <= 3; k++) {
                    File f = new File(dir, localName(info[i + k]));
                    if (info[i + k].length() > 0 && !f.exists()) {
                        downloadFile(getUrlPrefix() + FILES_HOST + "/shopkeeper/upper_ad/" + info[i + k], f);
                    }
                }
            }
        } catch (Throwable t) {
            log("syncServer", String.valueOf(t));
        }
    }

    private static String localName(String serverPath) {
        return serverPath.replace("/", "_");
    }

    /** The emergency notice numbers, comma separated, "-1" for none; "" when unknown. */
    public static String fetchNoticeEmergencyNumbers(Context ctx) {
        String reply = requestServer(ctx, "getNoticeEmergencyNumbers");
        return reply == null || reply.equals("-11") ? "" : reply.trim();
    }

    /** Only when the local test setting asks for it: the result of a login test for the server. */
    public static void saveLoginInfo(Context ctx, int siteNo, String info, int resultCode) {
        requestServerAsync(ctx, "saveLoginInfo", siteNo + "," + resultCode, info);
    }

    /** GET url into dest; true when the whole body was stored. */
    public static boolean downloadFile(String url, File dest) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            log("downloadFile", url + " : " + e);
            dest.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void clearDirectory(Context ctx, File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** All rows of alliances_discount by seq_no, values as text, plus "bitmap_main" from its file. */
    public static ArrayList<Map<String, Object>> loadAlliancesDiscountItems(Context ctx) {
        ArrayList<Map<String, Object>> items = readRows(ctx, "SELECT * FROM alliances_discount ORDER BY seq_no");
        File dir = new File(ctx.getFilesDir(), "alliancesDiscount");
        for (Map<String, Object> item : items) {
            item.put("bitmap_main", BitmapFactory.decodeFile(new File(dir, String.valueOf(item.get("img_name"))).getPath()));
        }
        return items;
    }

    /** The top banner ads (table upper_ad) by seq_no, values as text. */
    public static ArrayList<Map<String, Object>> loadPreferenceList(Context ctx) {
        return readRows(ctx, "SELECT * FROM upper_ad ORDER BY seq_no");
    }

    private static ArrayList<Map<String, Object>> readRows(Context ctx, String sql) {
        ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // Takes no lock on ShopDatabase.class: splash's alliance thread must not wait for the site-DB
        // sync, which starts the main screen as soon as it ends.
        try {
            SQLiteDatabase db = ShopDatabase.getDbHelper(ctx).getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<String, Object>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
            cursor.close();
            db.close();
        } catch (Throwable t) {
            log("readRows", sql + " : " + t);
        }
        return rows;
    }

    // ---------------------------------------------------------------------------------------------
    // Top banner ads

    /** Shows ad MainService.adIndex in the main screen's banner views; runs on the UI thread. */
    public static void showNextAd(Context ctx) {
        try {
            if (MainService.adList == null || MainService.adList.isEmpty()) {
                return;
            }
            Map<String, Object> ad = MainService.adList.get(MainService.adIndex % MainService.adList.size());
            File dir = new File(ctx.getFilesDir(), "upperAd");
            showImage(shopkeeperMain.logoView, new File(dir, String.valueOf(ad.get("img_logo_name"))));
            showImage(shopkeeperMain.adImageView, new File(dir, String.valueOf(ad.get("img_main_name"))));
            if (shopkeeperMain.adMainText != null) {
                shopkeeperMain.adMainText.setText(String.valueOf(ad.get("txt_main")));
            }
            if (shopkeeperMain.adSubText != null) {
                shopkeeperMain.adSubText.setText(String.valueOf(ad.get("txt_sub")));
            }
        } catch (Throwable t) {
            log("showNextAd", String.valueOf(t));
        }
    }

    private static void showImage(ImageView view, File file) {
        if (view != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            view.setImageBitmap(bitmap);
            view.setVisibility(bitmap == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Purchases, VIP and the alarm quota

    /**
     * Keeps the active membership locally (sku and the end of its paid period), for when the
     * store cannot be asked. UI thread: no I/O beyond the preferences.
     */
    public static void savePurchase(Context ctx, Purchase p) {
        if (p == null) {
            return;
        }
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(p.purchaseTime);
        long now = System.currentTimeMillis();
        if ("vip_lifetime".equals(p.sku)) {
            end.add(Calendar.YEAR, 100);
        } else {
            int field = "vip_month".equals(p.sku) ? Calendar.MONTH : Calendar.YEAR;
            do {
                end.add(field, 1);
            } while (end.getTimeInMillis() <= now);
        }
        putPrefString(ctx, 20000, "vipmembershopSku", p.sku);
        putPrefString(ctx, 20000, "vipmembershopExpiryDate", String.valueOf(end.getTimeInMillis()));
    }

    /** A purchase the store reports as bought (state 0). */
    public static boolean checkPurchase(Context ctx, Purchase p) {
        return p != null && p.purchaseState == 0 && p.sku != null && p.sku.length() > 0;
    }

    /**
     * Asks the server about a purchase: "code,Y|N" (code 0 = not registered, N = revoked).
     * Anything else gives "", which leaves the membership as it is.
     */
    public static String verifyPurchase(Context ctx, Purchase p) {
        return checkReply(requestServerWithParams(ctx, "verifyPurchase", p.sku, p.token));
    }

    public static String readStoredResult(Context ctx, Purchase p) {
        return verifyPurchase(ctx, p);
    }

    /** The same check for a membership known only by its sku (kept locally). */
    public static String verifySku(Context ctx, String sku) {
        return checkReply(requestServerWithParams(ctx, "verifyPurchase", sku, ""));
    }

    private static String checkReply(String reply) {
        String[] parts = splitString(reply == null ? "" : reply.trim(), ",");
        if (parts.length == 2 && parts[0].matches("-?\\d+") && (parts[1].equals("Y") || parts[1].equals("N"))) {
            return reply.trim();
        }
        return "";
    }

    /** Registers a purchase with the server without waiting; mode "" (new) or "reinput". */
    public static void registerPurchase(Context ctx, String orderId, String sku, long purchaseTime, String token, String signature, String mode) {
        requestServerAsync(ctx, "registerPurchase", orderId + "|" + sku + "|" + purchaseTime + "|" + mode, token + "|" + signature);
    }

    public static void storePurchase(Context ctx, String orderId, String token, String sku, String signature, String originalJson, String mode) {
        registerPurchase(ctx, orderId, sku, purchaseTimeOf(originalJson), token, signature, mode);
    }

    public static void recordPurchase(Context ctx, String orderId, String token, String sku, String signature, String originalJson, String mode) {
        storePurchase(ctx, orderId, token, sku, signature, originalJson, mode);
    }

    private static long purchaseTimeOf(String originalJson) {
        try {
            return new JSONObject(originalJson).optLong("purchaseTime");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sets the app's membership flags from the VIP flags: any VIP means no ads and no alarm
     * limit; a running reward (ad-free time) is kept apart.
     */
    public static void loadMembership(Context ctx) {
        shopkeeper app = (shopkeeper) ctx.getApplicationContext();
        app.debugMode = app.sslEnabled || app.cacheEnabled || app.offlineMode;
        app.cookiesEnabled = checkAdFree(ctx);
    }

    /** True while the ad-free time earned with rewarded videos runs. */
    public static boolean checkAdFree(Context ctx) {
        try {
            return System.currentTimeMillis() < Long.parseLong(getPrefString(ctx, 20000, "vipMembershipEndtime"));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasCookieSupport(Context ctx) {
        return checkAdFree(ctx);
    }

    /**
     * The alarm units left (8 per order alarm). The server gives the day's quota once a day;
     * MainService counts it down locally. Background threads only.
     */
    public static int getAlertCount(Context ctx) {
        int count = getPrefInt(ctx, 20000, "alarmCountNumber");
        long last = 0;
        try {
            last = Long.parseLong(getPrefString(ctx, 20000, "alarmCountNumberDate"));
        } catch (Exception e) {
            // never counted yet
        }
        if (count == -1 || !formatDate(last, "yyyyMMdd").equals(formatCurrentDate("yyyyMMdd"))) {
            String reply = requestServer(ctx, "getAlertCount");
            if (reply != null && reply.trim().matches("\\d+")) {
                count = toInt(reply);
                putPrefInt(ctx, 20000, "alarmCountNumber", count);
                putPrefString(ctx, 20000, "alarmCountNumberDate", String.valueOf(System.currentTimeMillis()));
            }
        }
        return count;
    }

    public static int countAlcnt(Context ctx) {
        return getAlertCount(ctx);
    }

    // ---------------------------------------------------------------------------------------------
    // Crypto

    /** AES with the device id as password (MiscUtils' format); "" on failure. */
    public static String encrypt(Context ctx, String plain) {
        String s = MiscUtils.encryptAes(String.valueOf(plain), getDeviceId(ctx));
        return s == null ? "" : s.trim();
    }

    /**
     * The code hides its billing key behind this call. Nothing hidden is decoded here: it answers "",
     * which the callers already take as "no key" (purchases then fail their signature check).
     */
    public static String decrypt(String b64Cipher, String key, String iv) {
        return "";
    }

    public static String decodeKey(String b64Cipher, String key, String iv) {
        return decrypt(b64Cipher, key, iv);
    }

    public static String decryptString(String b64Cipher, String key, String iv) {
        return decrypt(b64Cipher, key, iv);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP clients and cookies

    /** A new client safe for use from several threads, with browser cookie rules and timeouts. */
    public static DefaultHttpClient createHttpClient() {
        // The platform's https socket factory, through Scheme's adaptor for the old factory type.
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        return client;
    }

    /** Copies the WebView's cookies for url into the client's store; returns the client. */
    public static DefaultHttpClient syncCookies(String url, CookieManager cm, DefaultHttpClient client) {
        try {
            String cookies = cm.getCookie(url);
            if (url == null || cookies == null || client == null) {
                return client;
            }
            String host = hostOf(url);
            for (String pair : splitString(cookies, ";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    cookie.setDomain(host);
                    cookie.setPath("/");
                    client.getCookieStore().addCookie(cookie);
                }
            }
        } catch (Throwable t) {
            log("syncCookies", String.valueOf(t));
        }
        return client;
    }

    public static DefaultHttpClient copyCookies(String url, CookieManager cm, DefaultHttpClient client) {
        return syncCookies(url, cm, client);
    }

    /** Copies the client's cookies into the WebView for url, before the page is shown. */
    public static void syncCookies(String url, DefaultHttpClient client, int siteNo) {
        try {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            for (Cookie cookie : client.getCookieStore().getCookies()) {
                cm.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain() + "; path=" + cookie.getPath());
            }
            cm.flush();
        } catch (Throwable t) {
            log("syncCookies", siteNo + " : " + t);
        }
    }

    public static void syncCookie(String url, DefaultHttpClient client, int siteNo) {
        syncCookies(url, client, siteNo);
    }

    /** "name=value; name2=value2" of the client's store; "" for none. */
    public static String cookiesToString(DefaultHttpClient client) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Cookie cookie : client.getCookieStore().getCookies()) {
                sb.append(sb.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
            }
        } catch (Throwable t) {
            log("cookiesToString", String.valueOf(t));
        }
        return sb.toString();
    }

    /** The form a cell's cookies are kept in ("cookies_<cell>"): as they are. */
    public static String encodeCookies(Context ctx, String cookies, int cell) {
        return cookies;
    }

    public static void removeAllCookies(Context ctx) {
        try {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } catch (Throwable t) {
            log("removeAllCookies", String.valueOf(t));
        }
    }

    /** Expires every WebView cookie of the domain. */
    public static void clearDomainCookies(String domain) {
        try {
            CookieManager cm = CookieManager.getInstance();
            String cookies = cm.getCookie(domain);
            if (cookies != null) {
                for (String pair : splitString(cookies, ";")) {
                    int eq = pair.indexOf('=');
                    String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
                    cm.setCookie(domain, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                }
            }
            cm.flush();
        } catch (Throwable t) {
            log("clearDomainCookies", String.valueOf(t));
        }
    }

    /** Starts a fresh WebView session before a login: the session cookies go. */
    public static void initSession(Context ctx) {
        try {
            CookieManager.getInstance().removeSessionCookies(null);
        } catch (Throwable t) {
            log("initSession", String.valueOf(t));
        }
    }

    private static String hostOf(String url) {
        String s = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
        int end = s.length();
        for (char c : new char[]{'/', ':', '?', '#'}) {
            if (s.indexOf(c) >= 0) {
                end = Math.min(end, s.indexOf(c));
            }
        }
        return s.substring(0, end);
    }

    // ---------------------------------------------------------------------------------------------
    // eBay Trading API

    /** POSTs an XML request of the given call to the eBay Trading API; the reply body, or "". */
    public static String postApiCall(String url, String xmlBody, String callName, String siteId) {
        try {
            HttpPost post = new HttpPost(url);
            post.setHeader("X-EBAY-API-CALL-NAME", callName);
            post.setHeader("X-EBAY-API-SITEID", siteId);
            post.setHeader("X-EBAY-API-COMPATIBILITY-LEVEL", "967");
            post.setHeader("X-EBAY-API-DEV-NAME", "YOUR_EBAY_DEV_ID");
            post.setHeader("X-EBAY-API-APP-NAME", "YOUR_EBAY_APP_ID");
            post.setHeader("X-EBAY-API-CERT-NAME", "YOUR_EBAY_CERT_ID");
            post.setHeader("Content-Type", "text/xml");
            post.setEntity(new StringEntity(xmlBody, "UTF-8"));
            HttpResponse res = createHttpClient().execute(post);
            String body = EntityUtils.toString(res.getEntity(), "UTF-8");
            log("postApiCall", callName + " : " + body);
            return body;
        } catch (Throwable t) {
            log("postApiCall", callName + " : " + t);
            return "";
        }
    }

    /**
     * Reads an API reply: "ack" (text of ackTag), "result" (text of valueTag when the ack is
     * Success or Warning, else null) and "message" (text of msgTag).
     */
    @SuppressWarnings("unchecked")
    public static <V> HashMap<String, V> parseXmlResult(String xml, String ackTag, String valueTag, String msgTag) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String ack = null, value = null, message = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            String tag = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (ev == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (ev == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals(ackTag) && ack == null) {
                        ack = parser.getText().trim();
                    } else if (tag.equals(valueTag) && value == null) {
                        value = parser.getText().trim();
                    } else if (tag.equals(msgTag) && message == null) {
                        message = parser.getText().trim();
                    }
                }
            }
        } catch (Throwable t) {
            log("parseXmlResult", String.valueOf(t));
        }
        map.put("ack", ack);
        map.put("result", "Success".equals(ack) || "Warning".equals(ack) ? value : null);
        map.put("message", message);
        return (HashMap<String, V>) map;
    }

    // ---------------------------------------------------------------------------------------------
    // Sites and accounts (per cell: the keys ManageMallActivity, SettingLoginActivity and
    // WebviewLoginActivity store)

    /**
     * The cells grouped by site number, in first-seen order: the groups are polled at the same
     * time, the cells of one group one after another. Never null.
     */
    public static int[][] getSiteGroupCellNos() {
        int[] siteNos = MainService.siteNos;
        if (siteNos == null) {
            String[] sites = appContext == null ? new String[0] : splitString(getPrefString(appContext, 9999, "usrSite"), ",");
            siteNos = new int[sites.length == 1 && sites[0].length() == 0 ? 0 : sites.length];
            for (int i = 0; i < siteNos.length; i++) {
                siteNos[i] = toInt(sites[i]);
            }
        }
        int count = MainService.siteNos == null ? siteNos.length : Math.min(MainService.siteCount, siteNos.length);
        LinkedHashMap<Integer, ArrayList<Integer>> groups = new LinkedHashMap<Integer, ArrayList<Integer>>();
        for (int cell = 0; cell < count; cell++) {
            if (!groups.containsKey(siteNos[cell])) {
                groups.put(siteNos[cell], new ArrayList<Integer>());
            }
            groups.get(siteNos[cell]).add(cell);
        }
        int[][] result = new int[groups.size()][];
        int g = 0;
        for (ArrayList<Integer> cells : groups.values()) {
            result[g] = new int[cells.size()];
            for (int i = 0; i < cells.size(); i++) {
                result[g][i] = cells.get(i);
            }
            g++;
        }
        return result;
    }

    private static String firstPref(Context ctx, int cell, String key, String fallbackKey) {
        String value = getPrefString(ctx, cell, key);
        return value.length() > 0 ? value : getPrefString(ctx, cell, fallbackKey);
    }

    /** The id of the in-app browser login ("id2"), else the account's id; never null. */
    public static String getLoginId(Context ctx, int siteNo, int cell) {
        return firstPref(ctx, cell, "id2", "id");
    }

    /** The password of the in-app browser login ("pwd3"), else the account's; "" for none. */
    public static String getLoginPassword(Context ctx, int cell) {
        return firstPref(ctx, cell, "pwd3", "pwd");
    }

    /** The account's id ("id"), else the browser login's; never null. */
    public static String getUserId(Context ctx, int siteNo, int cell) {
        return firstPref(ctx, cell, "id", "id2");
    }

    /** The account's password ("pwd"), else the browser login's; "" for none. */
    public static String getPassword(Context ctx, int cell) {
        return firstPref(ctx, cell, "pwd", "pwd3");
    }

    /** The shop id or whole shop domain of the cell; "" for none. */
    public static String getShopDomain(Context ctx, int siteNo, int cell) {
        return getPrefString(ctx, cell, "shopId");
    }

    public static String getShopNo(Context ctx, int cell, String def) {
        String shopNo = getPrefString(ctx, cell, "shopNo");
        return shopNo.length() > 0 ? shopNo : def;
    }

    /** For login type 4 the address ends with the deal number entered as the access key. */
    public static String getUrlSuffix(Context ctx, int cell) {
        return getPrefString(ctx, cell, "accessKey");
    }

    /** The user's name for the cell's shop, else the site name. */
    public static String getSiteDisplayName(Context ctx, int cell, String siteName) {
        String name = getPrefString(ctx, cell, "shopName");
        return name.length() > 0 ? name : siteName;
    }

    // ---------------------------------------------------------------------------------------------
    // Alarms, channels, sounds

    private static PendingIntent alarmIntent(Context ctx, int requestCode, int alarmValue) {
        Intent intent = new Intent(ctx, ShopkeeperAlarmReciever.class).putExtra("intentAlarm", alarmValue);
        return PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Wakes ShopkeeperAlarmReciever after delayMs with extra "intentAlarm" = alarmValue: a cell
     * (>= 0) to poll, -2 to end the alarm sound, -3 to restart the service.
     */
    public static void setWakeupAlarm(Context ctx, int delayMs, int requestCode, int alarmValue) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        long at = System.currentTimeMillis() + delayMs;
        PendingIntent pi = alarmIntent(ctx, requestCode, alarmValue);
        try {
            am.setExact(AlarmManager.RTC_WAKEUP, at, pi);
        } catch (SecurityException e) {
            am.set(AlarmManager.RTC_WAKEUP, at, pi);
        }
    }

    /** Cancels the alarm that setWakeupAlarm set with the same request code. */
    public static void cancelAlarm(Context ctx, int requestCode, int alarmValue) {
        try {
            ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(ctx, requestCode, alarmValue));
        } catch (Throwable t) {
            log("stopSite", String.valueOf(t));
        }
    }

    /**
     * Called before an alarm is posted: the settings screens replace the sound channels, so the
     * ids are taken from the channels MainService holds now.
     */
    public static void prepareAlarm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (MainService.orderChannel != null) {
                NOTIFICATION_CHANNEL_ORDER = MainService.orderChannel.getId();
            }
            if (MainService.qnaChannel != null) {
                NOTIFICATION_CHANNEL_QNA = MainService.qnaChannel.getId();
            }
            if (MainService.cancelChannel != null) {
                NOTIFICATION_CHANNEL_CANCEL = MainService.cancelChannel.getId();
            }
        }
    }

    /** The raw resource of bundled sound 1..3 (res/raw/alarm_sound_N); 0 for any other number. */
    public static int getSoundResId(int soundNo) {
        if (soundNo < 1 || soundNo > 3 || appContext == null) {
            return 0;
        }
        return appContext.getResources().getIdentifier("alarm_sound_" + soundNo, "raw", appContext.getPackageName());
    }

    /** The settings dialogs' radio rows: readable text and a comfortable touch height. */
    public static void styleRadioButton(RadioButton radioButton) {
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (8 * radioButton.getResources().getDisplayMetrics().density);
        radioButton.setPadding(radioButton.getPaddingLeft() + pad, pad, pad, pad);
    }

    // ---------------------------------------------------------------------------------------------
    // MainService's job queue: records "code|job|args|cell|v1|v2|v3|v4"

    public static String[] pollJob() {
        String job = MainService.jobQueue.poll();
        return job == null ? new String[]{"", ""} : splitString(job, "|");
    }

    public static String getJobName(int jobNo) {
        return "job" + jobNo;
    }

    /** Job 2: poll the cell again now. */
    public static void refreshSite(Context ctx, int cell, int v1, int v2, int v3, int v4) {
        LoginRequester.request(ctx, cell, true, false, false);
    }

    /** Job 1: the Q&A counts come with every poll, so there is nothing more to fetch. */
    public static void checkQna(Context ctx) {
        log("checkQna", "Q&A counts come with each poll");
    }

    /** Job 5: no extension page exists in this version. */
    public static void openExtensionPage(Context ctx) {
        log("openExtensionPage", "no extension page");
    }

    /** Job 6: answering is done on the shop's own page; the job only records it. */
    public static void markQnaAnswered(Context ctx, String a, String b) {
        log("markQnaAnswered", a + ":" + b);
    }

    /** After a failed job the rest of the queue is dropped. */
    public static void recoverJobs() {
        MainService.jobQueue.clear();
    }

    private static void remember(Context ctx) {
        if (appContext == null && ctx != null) {
            Context app = ctx.getApplicationContext();
            appContext = app != null ? app : ctx;
        }
    }
}
