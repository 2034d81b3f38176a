/*
 * Keeps per-site shop monitoring running as a foreground Android service, holding per-site counts,
 * flags and texts in public static arrays, turning status messages into list updates and alerts,
 * and draining a shared job queue. Startup runs in a fixed order: onCreate builds notification
 * channels from saved sound and vibration settings and calls startForeground. PreferenceLoadTask
 * then loads settings, site rows and HTTP clients off the main thread, and its onPostExecute calls
 * finishStartup to size and seed the count arrays. MyHandler splits each "|" separated status
 * string, compares the new counts with the stored ones, styles the site list, raises notifications
 * through showAlarmNotification, saves the counts, and finally calls runJobQueue. The ICalc binder
 * returned by onBind lets bound clients build a site's browser URL, login HTML and cookie sync.
 */
package com.ixrodex.shopkeeper;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.shopkeeper.support.CellGroupLoader;
import app.shopkeeper.support.ICalc;
import app.shopkeeper.support.PrefStringLoader;
import com.ixrodex.shopkeeper.ShopUtil;
import d.c.a.database.LoginRequester;
import d.c.a.database.ShopDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Started and bound at once: onStartCommand asks the system to redeliver its intent after a kill,
 * and onBind returns the ICalc binder defined below.
 */
public class MainService extends Service {

    // 작업 큐에서 꺼낸 현재 작업
    public int jobNo = 0;
    /**
     * Filled by runJobQueue from each polled entry; these job fields are instance state guarded by
     * synchronizing on the service, and each new entry overwrites them.
     */
    public String jobCode = new String();
    public String jobName = new String();
    public String jobArgs = new String();
    public int jobSiteIndex = 0;
    /**
     * jobValue1 to jobValue4 come from entry fields 4 to 7 and become 0 when a field is absent or
     * null; job 2 is the only job that passes them on.
     */
    public int jobValue1 = 0;
    public int jobValue2 = 0;
    public int jobValue3 = 0;
    public int jobValue4 = 0;

    // 알림
    public PendingIntent contentIntent = null;
    /**
     * mainNotification is the ongoing foreground notification; alarmNotification is rebuilt and
     * posted under a new id for every alert, while lastNotification carries the sound and
     * vibration and is posted under the fixed id 2.
     */
    public Notification mainNotification;
    public Notification alarmNotification;
    public Notification lastNotification;
    /**
     * Static and assigned in finishStartup; until then it is null, so showAlarmNotification's
     * notify call throws into its own catch and no alert appears.
     */
    public static NotificationManager notificationManager;
    /**
     * Id for the next alarmNotification; showAlarmNotification increments it per post and sets it
     * back to 10 once it passes 10,000,000, so successive alerts appear as separate entries.
     */
    public int notificationId = 10;

    // 채널
    public static NotificationChannel orderChannel;
    public static NotificationChannel qnaChannel;
    public static NotificationChannel cancelChannel;
    public static CharSequence orderChannelName;
    public static CharSequence qnaChannelName;
    public static CharSequence cancelChannelName;
    public static NotificationManager channelManager;

    // 공유
    public static Queue<String> jobQueue = new LinkedList<>();

    /**
     * When true, the handler sends a periodic log and shows raw error text, titles carry the check
     * interval and time, and rank-change alerts for sites numbered above 20000 up to 30000 are
     * enabled.
     */
    public static boolean debugLogging;
    /**
     * Sound codes: 0 plays the default notification sound, small codes select bundled sounds, 9999
     * means silent, and other values use the URI saved in the matching sound preference.
     */
    public static int orderSound = 0;
    public static int qnaSound = 0;
    public static int cancelSound = 0;
    /**
     * Alarm settings: a value of 0 lets the handler raise a notification when that kind of count
     * rises; any other value keeps that kind from triggering an alert.
     */
    public static int orderAlarm = 0;
    public static int qnaAlarm = 0;
    public static int cancelAlarm = 0;
    public static int wifiSetting = 0;
    /**
     * 0 uses system default vibration on older setups, 1 turns vibration off, and any other value
     * indexes ShopUtil.vibrationPatterns.
     */
    public static int vibrationMode = 0;
    /**
     * Number of monitored sites, set by loadSiteInfo; every per-site array is allocated with this
     * length, so it must be set before finishStartup runs.
     */
    public static int siteCount = 0;
    /**
     * Delay between site checks in milliseconds; 10 * 60 * 1000 = 600000 is used whenever the
     * "interval_value" preference holds -1.
     */
    public static int checkIntervalMs = 10 * 60 * 1000;
    /**
     * Alert duration setting in milliseconds: exactly 1000 makes the alert sound play once, any
     * other value makes it repeat.
     */
    public static int alarmTimeMs = 10000;
    /**
     * Running sum kept by addDelay.
     */
    public static long totalDelay = 0L;

    /**
     * Shared scratch slot for preference reads on both the main thread and PreferenceLoadTask's
     * background thread; read it only right after assigning it.
     */
    public static int tempValue = 0;
    /**
     * Created in onCreate on the main thread, so messages posted to it are handled there;
     * onDestroy clears its queue.
     */
    public static MyHandler handler = null;
    /**
     * One HTTP client per site index, filled by PreferenceLoadTask; syncCookie reads
     * clients[index].
     */
    public static DefaultHttpClient[] clients;
    public static int browsedSiteIndex = -1;
    public static ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Filled by PreferenceLoadTask from ShopUtil.loadPreferenceList.
     */
    public static ArrayList<Map<String, Object>> adList = null;
    /**
     * onCreate calls ShopUtil.restoreState only when this is non-null and empty.
     */
    public static String restartState;
    public static int adIndex = 0;

    // worker thread
    public static boolean workerRunning = false;
    public static Thread workerThread = null;

    // 사업자 정보
    public static String[] siteNameList, siteStatusCodes, siteExtras;
    /**
     * All per-site arrays are indexed by site position 0 to siteCount-1, not by site number;
     * loadSiteInfo allocates the flags, names, types and siteInfo arrays, and finishStartup
     * allocates the counts, status texts and alarm flags, so the handler needs both to have run.
     */
    public static boolean[] pendingFlags, siteErrorFlags, loginErrorFlags;
    public static String[][] siteInfoCache, siteInfoRows;
    /**
     * Last stored readings per site: -1000 means no reading yet and -99999 means the site reported
     * no information; the handler compares each new reading with these to detect new orders,
     * questions and cancellations.
     */
    public static int[] orderCounts, qnaCounts, cancelCounts, beforeDeliveryCounts, siteNos;
    public static ArrayList<Map<String, Object>> siteList;
    /**
     * Display texts per site built by the handler: orderStatusTexts holds "orders :
     * before-delivery", the question and cancel texts hold single counts, and statusTexts holds
     * the row title.
     */
    public static String[] statusTexts, orderStatusTexts, qnaStatusTexts, cancelStatusTexts, cancelSummaries;
    /**
     * The three alarm flag arrays are 1 when the last update marked new items of that kind;
     * newOrderTypes 0 shows totals and 1 shows "new / total"; a loginTypes value of 4 makes getUrl
     * append a suffix.
     */
    public static int[] orderAlarmFlags, qnaAlarmFlags, cancelAlarmFlags, loginFailCounts, retryCounts, newOrderTypes, loginTypes;
    public static boolean[] skipFlags;
    public static boolean[] browsedFlags;
    public static boolean[] hiddenFlags;

    public static String generalDonationPrice, largeDonationPrice, vipLifetimePrice, vipLifetimeTitle, vipLifetimeDescription, vipYearPrice, vipYearTitle, vipYearDescription, vipMonthPrice;
    public static String vipMonthTitle, vipMonthDescription;
    /**
     * Allocated and zeroed by finishStartup.
     */
    public static long[] lastOrderTimes, lastQnaTimes;
    public static int[] lastOrderCodes, lastQnaCodes, lastCancelCodes;
    /**
     * When false, finishStartup starts CellGroupLoader.
     */
    public static boolean justStarted;
    /**
     * Becomes true after lastNotification is first posted; nothing in this class sets it back, so
     * within this class the id-2 alert is posted once.
     */
    public static boolean bShowlastNotification = false;

    /**
     * Binder handed to bound clients; calls from another process arrive on binder threads, and
     * each method reads siteList and the per-site arrays, so loadSiteInfo must have run before a
     * client calls in.
     */
    public ICalc.Stub binder = new ICalc.Stub() {
        // Builds the browser URL for a site index from the row's "urlb" template: login type 4
        // gets a suffix, the shop-id placeholder is resolved from the stored shop domain, and the
        // domain-postfix placeholder from a preference. Example: with the stored domain "myshop",
        // a template host "xxxshopidxxx.com" becomes "myshop.com"; a stored domain containing a
        // dot replaces the whole placeholder host instead.
        @Override
        public String getUrl(int index) {
            String strURL = (String) siteList.get(index).get("urlb");

            if (loginTypes[index] == 4) {
                strURL += ShopUtil.getUrlSuffix(getApplicationContext(), index);
            }

            String strDomain = ShopUtil.getShopDomain(getApplicationContext(), (Integer) siteList.get(index).get("site_no"), index);

            // 로더 스레드가 "domainPostfix" 값을 읽을 때까지 대기
            String strPostfix;
            // Holds the ShopUtil class lock so only one caller at a time uses the shared
            // prefLoading and prefResult pair; the loop polls every 50 ms with no time limit and
            // ends only once prefLoading turns false.
            synchronized (ShopUtil.class) {
                ShopUtil.prefLoading = true;
                new PrefStringLoader(getApplicationContext(), index, "domainPostfix").start();
                while (ShopUtil.prefLoading) {
                    try {
                        ShopUtil.log("common getPreferenceStr Thread",
                                "------------------------- wait..." + index + ":domainPostfix");
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Read while the lock is still held, so another caller cannot start a new load and
                // overwrite prefResult first.
                strPostfix = ShopUtil.prefResult;
            }

            // A null or empty stored domain skips every host substitution and leaves the shop-id
            // placeholder in the URL.
            if (strDomain != null && strDomain.length() != 0) {
                // The whole-host swap needs both one of the four placeholder hosts in the template
                // and a dot in the stored domain; a bare name falls through to the plain token
                // replacement.
                if (
                        (strURL.contains("xxxshopidxxx.com") ||
                                strURL.contains("xxxshopidxxx.godomall.com") ||
                                strURL.contains("xxxshopidxxx.godo.co.kr") ||
                                strURL.contains("xxxshopidxxx.firstmall.kr")
                        ) && strDomain.contains(".")) {
                    // 도메인 전체가 저장된 경우 호스트 부분을 통째로 교체
                    strURL = strURL.replace("xxxshopidxxx.com", strDomain);
                    strURL = strURL.replace("xxxshopidxxx.godomall.com", strDomain);
                    strURL = strURL.replace("xxxshopidxxx.godo.co.kr", strDomain);
                    strURL = strURL.replace("xxxshopidxxx.firstmall.kr", strDomain);
                } else if (siteNos[index] == 0
                        && Float.parseFloat(ShopUtil.getAppVersion(getApplicationContext())) >= 1.95F) {
                    // For site number 0 on an app version at or above the threshold, a shop-number
                    // path segment is inserted after the admin php path and filled from getShopNo
                    // with default "1"; a non-numeric version string makes parseFloat throw out of
                    // getUrl.
                    strURL = strURL.replace("http://xxxshopidxxx.cafe24.com/admin/php/", "http://xxxshopidxxx.cafe24.com/admin/php/shopxxxSHOPNOxxx/");
                    String sFirst = ShopUtil.getShopNo(getApplicationContext(), index, "1");
                    ShopUtil.log("getClass().getSimpleName()", "getBrowserUrl ===================================shopNo : " + sFirst);
                    strURL = strURL.replace("xxxSHOPNOxxx", sFirst);
                    strURL = strURL.replace("xxxshopidxxx", strDomain);
                } else {
                    strURL = strURL.replace("xxxshopidxxx", strDomain);
                }
            }

            // The postfix step is independent of the domain step and runs even when no domain is
            // stored.
            if (strPostfix != null && strPostfix.length() != 0) {
                strURL = strURL.replace("xxxDomainPostfixxxx", strPostfix);
            }

            ShopUtil.log("getBrowserUrl", "browserUrl= " + strURL);
            return strURL;
        }

        @Override
        public void syncCookie(int index) {
            // This uses the same host rule as getUrl, but without the shop-number and postfix
            // steps. The resulting host is handed to syncCookie with that site's client.
            String strURL = (String) siteList.get(index).get("domain_name");
            ShopUtil.log("syncCookie", "1.domain= " + strURL);
            // Starts from the row's "domain_name" rather than "urlb", so the string handed on is a
            // host built by the same placeholder rules.
            String strDomain = ShopUtil.getShopDomain(getApplicationContext(), (Integer) siteList.get(index).get("site_no"), index);
            if (
                    (strURL.contains("xxxshopidxxx.com") ||
                            strURL.contains("xxxshopidxxx.godomall.com") ||
                            strURL.contains("xxxshopidxxx.godo.co.kr") ||
                            strURL.contains("xxxshopidxxx.firstmall.kr")
                    ) && strDomain.contains(".")) {
                strURL = strURL.replace("xxxshopidxxx.com", strDomain);
                strURL = strURL.replace("xxxshopidxxx.godomall.com", strDomain);
                strURL = strURL.replace("xxxshopidxxx.godo.co.kr", strDomain);
                strURL = strURL.replace("xxxshopidxxx.firstmall.kr", strDomain);
            } else {
                strURL = strURL.replace("xxxshopidxxx", strDomain);
            }
            ShopUtil.log("syncCookie", "2.domain= " + strURL);

            ShopUtil.syncCookie(strURL, clients[index], (Integer) siteList.get(index).get("site_no"));
        }

        // Returns the site row's "sync_type"; a missing row, an absent value or a non-Integer
        // value throws inside the try and yields 0.
        @Override
        public int getBrowseMode(int index) {
            try {
                try {
                    return (Integer) siteList.get(index).get("sync_type");
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            } catch (Throwable t) {
            }
            return 0;
        }

        // Ignores index and posts through showAlarmNotification with type 0, so the alert uses the
        // order sound and channel; alarmable false clears this app's alerts instead.
        @Override
        public void notifyBrowsing(boolean alarmable, int index, String strMsg,
                                String strTitle) {
            showAlarmNotification(alarmable, strMsg, strTitle, 0);
        }

        // Takes the "mainLogin" row for the site number, then fills the URL, login id and password
        // placeholders in its "html" template; a missing row or html value makes this throw to the
        // caller.
        @Override
        public String getHtml(int index) {
            HashMap<String, String> mapEtc = (HashMap) ShopDatabase.getRow(
                    getApplicationContext(), "mainLogin",
                    siteNos[index]);

            String strURL = mapEtc.get("html");
            ShopUtil.log("getBrowserHtml", "browserHtml= " + strURL);

            // Each replace swaps every occurrence of its token, so a template may use a token more
            // than once.
            strURL = strURL.replace("xxxSURLxxx", mapEtc.get("url"));
            strURL = strURL.replace("xxxID2xxx", ShopUtil.getLoginId(getApplicationContext(), siteNos[index], index));
            strURL = strURL.replace("xxxPWD2xxx", ShopUtil.getLoginPassword(getApplicationContext(), index));

            ShopUtil.log("getBrowserHtml", "browserHtml= " + strURL);
            return strURL;
        }
    };

    // 작업 큐 처리
    public static void runJobQueue(MainService service) {
        // Locks on the service so only one drain runs at a time and the shared job fields are not
        // overwritten mid-job; the handler calls this after every message. Entry layout from
        // pollJob: [0] code, [1] job number, [2] args, [3] site index, [4..7] values. Example:
        // {"c","2","","1","5"} gives jobArgs equal to the job name, jobSiteIndex 1, jobValue1 5
        // and the other values 0.
        synchronized (service) {
            try {
                // The loop stops when the network check fails or jobQueue is empty; entries left
                // queued wait for the next call.
                while (ShopUtil.isNetworkAvailable(service.getApplicationContext()) && !jobQueue.isEmpty()) {
                    String[] strQueue = ShopUtil.pollJob();
                    int iQueueLength = strQueue.length;
                    service.jobCode = strQueue[0];
                    service.jobNo = ShopUtil.toInt(strQueue[1]);
                    service.jobName = ShopUtil.getJobName(service.jobNo);

                    if (iQueueLength > 2) {
                        service.jobArgs = strQueue[2];

                        // An absent or empty args field falls back to the job name, so jobArgs
                        // never keeps the previous job's value.
                        if (strQueue[2] == null || strQueue[2].length() == 0) {
                            service.jobArgs = service.jobName;
                        }
                    } else {
                        service.jobArgs = service.jobName;
                    }

                    if (iQueueLength > 3 && strQueue[3] != null) {
                        service.jobSiteIndex = ShopUtil.toInt(strQueue[3]);
                    } else {
                        service.jobSiteIndex = 0;
                    }

                    if (iQueueLength > 4 && strQueue[4] != null) {
                        service.jobValue1 = ShopUtil.toInt(strQueue[4]);
                    } else {
                        service.jobValue1 = 0;
                    }

                    if (iQueueLength > 5 && strQueue[5] != null) {
                        service.jobValue2 = ShopUtil.toInt(strQueue[5]);
                    } else {
                        service.jobValue2 = 0;
                    }

                    if (iQueueLength > 6 && strQueue[6] != null) {
                        service.jobValue3 = ShopUtil.toInt(strQueue[6]);
                    } else {
                        service.jobValue3 = 0;
                    }

                    if (iQueueLength > 7 && strQueue[7] != null) {
                        service.jobValue4 = ShopUtil.toInt(strQueue[7]);
                    } else {
                        service.jobValue4 = 0;
                    }

                    ShopUtil.log("shopkeeperMain", "Thread start-------------------- piJobNo=" + service.jobNo);
                    ShopUtil.log("shopkeeperMain", "Thread start-------------------- piQnA=" + service.jobValue2);
                    ShopUtil.log("shopkeeperMain", "Thread start-------------------- piAuto=" + service.jobValue4);

                    // Only jobs 1, 2, 5, 6 and 10 do work. The others do nothing.
                    switch (service.jobNo) {
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                        case 0:
                        case 3:
                        case 4: {
                            break;
                        }
                        case 1: { // 문의 체크
                            ShopUtil.checkQna(service.getApplicationContext());
                            break;
                        }
                        case 2: { // 새로고침
                            ShopUtil.refreshSite(service.getApplicationContext(), service.jobSiteIndex, service.jobValue1, service.jobValue2, service.jobValue3, service.jobValue4);
                            break;
                        }
                        case 5: {
                            ShopUtil.openExtensionPage(service.getApplicationContext());
                            break;
                        }
                        case 6: {
                            // Args must hold "first:second"; for example "12:34" passes "12" and
                            // "34", while args without a colon throw, which the catch below turns
                            // into a recoverJobs call that ends this drain.
                            String[] qna = service.jobArgs.split(":");
                            ShopUtil.markQnaAnswered(service.getApplicationContext(), qna[0], qna[1]);
                            break;
                        }
                        case 10: {
                            String siteName = (String) siteList.get(service.jobSiteIndex).get("site_name");
                            // Reloads checkIntervalMs from preferences; the site index is looked
                            // up first, so an out-of-range index throws before the reload.
                            service.loadCheckInterval(service.jobSiteIndex);
                            break;
                        }
                        case 11: {
                            Map<String, Object> site = siteList.get(service.jobSiteIndex);
                            String siteName = (String) site.get("site_name");
                            break;
                        }
                        case 12: {
                            Map<String, Object> site = siteList.get(service.jobSiteIndex);
                            String siteName = (String) site.get("site_name");
                            break;
                        }
                        default:
                            break;
                    }
                    ShopUtil.log("shopkeeperMain", "Thread end--------------------");
                }
            } catch (Exception e) {
                // Any exception ends the whole drain, not just the failing job, and
                // ShopUtil.recoverJobs runs afterwards.
                e.printStackTrace();
                ShopUtil.logError("MainService.doingJob", e);
                ShopUtil.recoverJobs();
            }
        }
    }

    /**
     * Runs on the main thread from PreferenceLoadTask.onPostExecute after loadSiteInfo has set
     * siteCount. It warns when notification volume is 0, allocates and seeds the per-site count,
     * text and alarm arrays, cancels the pending restart broadcast, stores the notification
     * manager, sends a start log, and starts CellGroupLoader unless justStarted is true. Handler
     * messages that arrive before this find these arrays null and end in the handler's catch.
     */
    public static void finishStartup(MainService service) {
        try {
            AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) {
                Toast toast = Toast.makeText(service.getApplicationContext(), R.string.toast_volumn_zero, Toast.LENGTH_LONG);
                toast.show();
            }

            try {
                int i;
                ShopUtil.log("MainService onCreate", "-------------------------piNumberOfSites: " + siteCount);

                // Each array is replaced, so any earlier readings are discarded and the next
                // successful check of every site starts from scratch.
                siteStatusCodes = new String[siteCount];

                orderCounts = new int[siteCount]; //주문신규
                qnaCounts = new int[siteCount];
                cancelCounts = new int[siteCount];
                beforeDeliveryCounts = new int[siteCount];  //배송전

                orderAlarmFlags = new int[siteCount];
                qnaAlarmFlags = new int[siteCount];
                cancelAlarmFlags = new int[siteCount];

                orderStatusTexts = new String[siteCount]; //상태 메시지
                qnaStatusTexts = new String[siteCount];
                cancelStatusTexts = new String[siteCount];
                cancelSummaries = new String[siteCount]; //배송전
                statusTexts = new String[siteCount]; //상태 메시지

                lastCancelCodes = new int[siteCount];

                lastOrderTimes = new long[siteCount];
                lastQnaTimes = new long[siteCount];

                lastOrderCodes = new int[siteCount];
                lastQnaCodes = new int[siteCount];

                retryCounts = new int[siteCount];
                skipFlags = new boolean[siteCount];

                // Counts start at -1000, meaning no reading yet: every new-item test in the
                // handler requires a previous value other than -1000, so the first successful
                // reading is stored without raising an alert.
                for (i = 0; i < siteCount; i++) {
                    siteStatusCodes[i] = "";
                    orderCounts[i] = -1000;
                    qnaCounts[i] = -1000;
                    cancelCounts[i] = -1000;
                    beforeDeliveryCounts[i] = -1000;

                    orderAlarmFlags[i] = 0;
                    qnaAlarmFlags[i] = 0;
                    cancelAlarmFlags[i] = 0;

                    retryCounts[i] = 0;
                    skipFlags[i] = false;
                    lastCancelCodes[i] = 0;
                }
                ShopUtil.log("222", "unregisterRestartAlarm");
                // AlarmManager.cancel removes any alarm whose PendingIntent matches this broadcast
                // to RestartService with this action and request code 0, so the restart alarm is
                // dropped once startup gets here.
                Intent intent = new Intent(service, RestartService.class);
                intent.setAction("ACTION.Restart.PersistentService");
                PendingIntent sender = PendingIntent.getBroadcast(service, 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(sender);

                // Fills the static field that showAlarmNotification posts through; alerts raised
                // before this point throw and are lost.
                service.notificationManager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);

                try {
                    // Both values come from preference group 20000; empty strings become "0" so
                    // Long.parseLong below gets a number, e.g. an empty expiry is formatted as
                    // time 0.
                    String vipmembershopSku = ShopUtil.getPrefString(service.getApplicationContext(), 20000, "vipmembershopSku");
                    String vipmembershopExpiryDate = ShopUtil.getPrefString(service.getApplicationContext(), 20000, "vipmembershopExpiryDate");
                    if (vipmembershopSku.length() == 0) {
                        vipmembershopSku = "0";
                    }

                    if (vipmembershopExpiryDate.length() == 0) {
                        vipmembershopExpiryDate = "0";
                    }

                    String tmpCommStr;
                    // With all three flags false a fixed text is logged; otherwise the log lists
                    // the sku, the formatted expiry and Y or N per flag, plus R or N for
                    // cookiesEnabled, under log code 994.
                    if (((shopkeeper) service.getApplicationContext()).sslEnabled == false && ((shopkeeper) service.getApplicationContext()).cacheEnabled == false && ((shopkeeper) service.getApplicationContext()).offlineMode == false) {
                        tmpCommStr = "service start log android";
                    } else {
                        tmpCommStr = "s.a. " + vipmembershopSku + "(" + ShopUtil.formatDate(Long.parseLong(vipmembershopExpiryDate), "yyyy.MM.dd HH:mm") + ") " + (((shopkeeper) service.getApplicationContext()).sslEnabled ? 'Y' : 'N') + " / " + (((shopkeeper) service.getApplicationContext()).cacheEnabled ? 'Y' : 'N') + " / " + (((shopkeeper) service.getApplicationContext()).offlineMode ? 'Y' : 'N') + " / " + (((shopkeeper) service.getApplicationContext()).cookiesEnabled ? 'R' : 'N');
                    }
                    ShopUtil.sendLog(service.getApplicationContext(), 994, tmpCommStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // A failure while allocating returns at once, so CellGroupLoader is not started.
                e.printStackTrace();
                return;
            }

            try {
                ShopUtil.log("MainService afterOnCreateBackAsyncTask", "------------------------- shopkeeperMain.isSettingSites : " + ShopUtil.isSettingSites);
                ShopUtil.log("MainService afterOnCreateBackAsyncTask", "------------------------- shopkeeperMain.isStarted : " + ShopUtil.isStarted);
                ShopUtil.log("MainService afterOnCreateBackAsyncTask", "------------------------- shopkeeperMain.justStarted : " + justStarted);

                if (justStarted == false)
                    new CellGroupLoader(service).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises or clears an alert. With alarmable false it cancels this app's posted alerts.
     * Otherwise it builds two notifications: alarmNotification from mainBuilder with the title and
     * message, posted under a fresh id, and lastNotification from notiBuilder carrying sound and
     * vibration, posted under id 2. iNewType 0 is an order, 1 a question, 2 a cancellation; any
     * other value, such as 9 for a login error, uses the general notiChannel on newer Android and
     * the default sound on older.
     */
    public void showAlarmNotification(boolean alarmable, String strMsg, String strTitle, int iNewType) {
        try {
            if (alarmable) {
                Notification.Builder mainBuilder;
                Notification.Builder notiBuilder;

                ShopUtil.prepareAlarm();
                lastNotification = new Notification();

                // Only order alerts start AlarmCountTask, and only when compareDate is
                // non-negative and both debugMode and cookiesEnabled are false.
                if (ShopUtil.compareDate("2019-05-01") >= 0 && ((shopkeeper) getApplicationContext()).debugMode == false && ((shopkeeper) getApplicationContext()).cookiesEnabled == false) {
                    if (iNewType == 0) {
                        new AlarmCountTask().execute();
                    }
                }

                // 0 : 주문, 1 : 문의, 2 : 취소
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ShopUtil.getTargetSdkVersion(getApplicationContext()) > Build.VERSION_CODES.N) {
                    // On Android O and later with a target above N, channels decide sound and
                    // vibration: mainBuilder uses msgChannel, whose sound is cleared in onCreate,
                    // and notiBuilder gets the channel for the alert type.
                    mainBuilder = new Notification.Builder(this, "com.ixrodex.shopkeeper.MainService.msgChannel").setAutoCancel(true).setContentTitle(strTitle).setContentText(strMsg).setSmallIcon(R.drawable.bell8_48_white).setTicker(strTitle).setContentIntent(contentIntent);
                    notiBuilder = new Notification.Builder(this, (String) null).setAutoCancel(true).setContentTitle(this.getString(R.string.shopkeeper_alarm)).setSmallIcon(R.drawable.bell8_48_white_notify).setContentIntent(contentIntent);

                    if (iNewType == 1) {
                        notiBuilder.setChannelId(ShopUtil.NOTIFICATION_CHANNEL_QNA);
                    } else if (iNewType == 2) {
                        notiBuilder.setChannelId(ShopUtil.NOTIFICATION_CHANNEL_CANCEL);
                    } else if (iNewType == 0) {
                        notiBuilder.setChannelId(ShopUtil.NOTIFICATION_CHANNEL_ORDER);
                    } else {
                        notiBuilder.setChannelId("com.ixrodex.shopkeeper.MainService.notiChannel");
                    }
                } else {
                    mainBuilder = new Notification.Builder(this).setAutoCancel(true).setContentTitle(strTitle).setContentText(strMsg).setSmallIcon(R.drawable.bell8_48_white).setTicker(strTitle).setContentIntent(contentIntent);
                    notiBuilder = new Notification.Builder(this).setAutoCancel(true).setContentTitle(this.getString(R.string.shopkeeper_alarm)).setSmallIcon(R.drawable.bell8_48_white_notify).setContentIntent(contentIntent);
                }

                // iSound is chosen before orderSound is refreshed from preferences just below, so
                // an order alert uses the value loaded earlier.
                int iSound = 0;
                if (iNewType == 1) {
                    iSound = qnaSound;
                } else if (iNewType == 2) {
                    iSound = cancelSound;
                } else if (iNewType == 0) {
                    iSound = orderSound;
                }
                // -1 from "sound_value" means unset and becomes 0, the default sound.
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "sound_value");
                if (tempValue != -1) {
                    orderSound = tempValue;
                } else {
                    orderSound = 0;
                }

                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                int ringer_l = audioManager.getRingerMode();
                // Builder-level sound and vibration apply on devices before O or when the target
                // is below N_MR1; the other setups rely on the channel settings made in onCreate.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ShopUtil.getTargetSdkVersion(getApplicationContext()) < Build.VERSION_CODES.N_MR1) {
                    // An out-of-range vibrationMode makes this index throw into the outer catch,
                    // and no notification is posted.
                    long[] vib1 = ShopUtil.vibrationPatterns[vibrationMode];
                    long[] vib2 = {0};
                    ShopUtil.log("getClass().getSimpleName()", "noti ===================================piVibration : " + vibrationMode);

                    // Normal ringer: sound 0 uses the default, 9999 sets no sound, order codes 1
                    // to 3 use bundled resources, and other codes use the saved URI for the alert
                    // type. A silent ringer matches no case, so neither sound nor vibration is
                    // set.
                    switch (ringer_l) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            ShopUtil.log("alarmTime", "===================================" + alarmTimeMs);
                            if (iSound == 0) {
                                notiBuilder.setDefaults(Notification.DEFAULT_SOUND);
                            } else if (iSound != 9999) {
                                Uri soundUri;
                                if (iNewType == 0 && (iSound == 1 || iSound == 2 || iSound == 3)) {
                                    soundUri = Uri.parse("android.resource://com.ixrodex.shopkeeper/" + ShopUtil.getSoundResId(iSound));
                                } else if (iNewType == 1) {
                                    soundUri = Uri.parse(ShopUtil.getPrefString(getApplicationContext(), 10000, "sound_qna"));
                                } else if (iNewType == 2) {
                                    soundUri = Uri.parse(ShopUtil.getPrefString(getApplicationContext(), 10000, "sound_cancel"));
                                } else {
                                    soundUri = Uri.parse(ShopUtil.getPrefString(getApplicationContext(), 10000, "sound"));
                                }
                                notiBuilder.setSound(soundUri);
                            }

                            // Mode 0 puts all defaults on the visible notification, mode 1 gives
                            // the empty pattern {0}, and other modes put their pattern on the
                            // alerting one.
                            if (vibrationMode == 0) {
                                mainBuilder.setDefaults(Notification.DEFAULT_ALL);
                            } else if (vibrationMode != 1) {
                                notiBuilder.setVibrate(vib1);
                            } else {
                                notiBuilder.setVibrate(vib2);
                            }
                            break;

                        // Vibrate ringer: no sound is set and only the vibration choice applies,
                        // with mode 1 clearing vibration on both notifications.
                        case AudioManager.RINGER_MODE_VIBRATE:
                            if (vibrationMode == 0) {
                                mainBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                            } else if (vibrationMode != 1) {
                                notiBuilder.setVibrate(vib1);
                            } else {
                                mainBuilder.setVibrate(vib2);
                                notiBuilder.setVibrate(vib2);
                            }
                            break;
                    }
                }

                alarmNotification = mainBuilder.build();
                lastNotification = notiBuilder.build();

                // FLAG_INSISTENT repeats the alert sound until the notification is dismissed or
                // opened; exactly 1000 asks for a single alert instead.
                if (alarmTimeMs != 1000) {
                    lastNotification.flags |= Notification.FLAG_INSISTENT;
                } else {
                    lastNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                }

                //Play Notification
                notificationManager.notify(notificationId++, alarmNotification);
                // Wraps the id long before it could overflow an int.
                if (notificationId > 10000000)
                    notificationId = 10;

                // Posted only when the ringer is not silent and only the first time; since id 2 is
                // fixed, a repost would replace the earlier one rather than add a new entry.
                if (ringer_l != AudioManager.RINGER_MODE_SILENT && bShowlastNotification == false) {
                    notificationManager.notify(2, lastNotification);  //한번 실행
                    bShowlastNotification = true;
                }

                // The wake-up alarm is scheduled alarmTimeMs later, for example 10000 ms. A value
                // of 1000 schedules it at 3000.
                if (alarmTimeMs != 1000) {
                    ShopUtil.setWakeupAlarm(getApplicationContext(), alarmTimeMs, 999, -2);
                    ShopUtil.log("MainService", " setWakeupAlarm noti off" + alarmTimeMs);
                } else {
                    ShopUtil.setWakeupAlarm(getApplicationContext(), (alarmTimeMs * 3), 999, -2);
                }
            } else {
                // When alarmable is false nothing is built; cancelAll clears this app's posted
                // alerts, and a null manager before finishStartup means nothing is cleared.
                if (notificationManager != null) {
                    ShopUtil.log("MainService", "notifier is not null" + alarmable + "," + strMsg + "," + strTitle);
                    notificationManager.cancelAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in order: cancels each site's alarm, stops the worker, drops queued handler
     * messages, leaves the foreground and marks shopkeeperMain.serviceRunning false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ShopUtil.log("MainService onDestroy", "------------------------- start");
        try {
            // ShopUtil.cancelAlarm receives the site index as both arguments.
            for (int i = 0; i < siteCount; i++) {
                ShopUtil.cancelAlarm(getApplicationContext(), i, i);
            }

            if (workerRunning) {
                workerRunning = false;
                workerThread.interrupt();
            }

            // Drops every pending message and callback so no status update runs after teardown; a
            // failure here is caught, and the steps after the try still run.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
            ShopUtil.log("MainService.onDestroy", "-1, " + e.getMessage());
        }

        // Passing true also removes the foreground notification.
        stopForeground(true);
        shopkeeperMain.serviceRunning = false;
    }

    /**
     * Adds to the static running total; a negative argument reduces it.
     */
    public static void addDelay(long adding) {
        totalDelay += adding;
    }

    /**
     * Reads the comma-separated site numbers in "usrSite" (group 9999), sets siteCount, allocates
     * the site arrays and loads each site's "siteInfo" row. Example: "101,205" gives siteCount 2
     * and siteNos {101, 205}. An exception anywhere stops the loop, leaving later sites unloaded
     * while the arrays are already sized.
     */
    public void loadSiteInfo() {
        try {
            String[] info = ShopUtil.splitString(ShopUtil.getPrefString(getApplicationContext(), 9999, "usrSite"), ",");

            // An empty first element counts as zero sites, not one.
            if (info[0].length() == 0)
                siteCount = 0;
            else
                siteCount = info.length;

            siteNos = new int[siteCount];
            siteList = new ArrayList<>();
            siteNameList = new String[siteCount];
            newOrderTypes = new int[siteCount];
            loginTypes = new int[siteCount];
            pendingFlags = new boolean[siteCount];
            siteExtras = new String[siteCount];

            siteErrorFlags = new boolean[siteCount];
            loginErrorFlags = new boolean[siteCount];
            loginFailCounts = new int[siteCount];
            siteInfoRows = new String[siteCount][7];
            siteInfoCache = new String[siteCount][7];
            browsedFlags = new boolean[siteCount];
            hiddenFlags = new boolean[siteCount];

            ShopUtil.log("getUserSiteInfo", "size=" + siteCount);

            int i;
            Map<String, Object> row = new HashMap<String, Object>();
            for (i = 0; i < siteCount; i++) {
                // Both 7-column rows of this site are cleared before loading.
                for (int j = 0; j < 7; j++) {
                    siteInfoRows[i][j] = null;
                    siteInfoCache[i][j] = null;
                }

                ShopUtil.log("getUserSiteInfo", "info[" + i + "]= " + info[i]);
                siteNos[i] = ShopUtil.toInt(info[i]);

                ShopUtil.log("getUserSiteInfo", "piSiteNo[" + i + "]= " + siteNos[i]);

                row = ShopDatabase.getRowWithTypes(
                        getApplicationContext(), "siteInfo", siteNos[i]);

                // The row is added at position i even when null, keeping list positions equal to
                // site indexes; a null row leaves that site's name, types and flags at their
                // defaults.
                siteList.add(i, row);

                if (row != null) {
                    siteNameList[i] = ShopUtil.getSiteDisplayName(getApplicationContext(), i, (String) siteList.get(i).get("site_name"));

                    // A null new_order_type or login_type fails the Integer unboxing and ends the
                    // loop through the catch.
                    newOrderTypes[i] = (Integer) siteList.get(i).get("new_order_type");
                    loginTypes[i] = (Integer) siteList.get(i).get("login_type");
                    pendingFlags[i] = false;

                    browsedFlags[i] = false;
                    hiddenFlags[i] = false;
                    siteErrorFlags[i] = false;
                    loginErrorFlags[i] = false;
                    loginFailCounts[i] = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShopUtil.log("MainService.getUserSiteInfo", "-1, " + e.getMessage());
        }
    }

    /**
     * Refreshes checkIntervalMs from "interval_value", using 600000 ms when the preference holds
     * -1.
     */
    public void loadCheckInterval(int index) {
        try {
            // interval 단위는 msec
            int piLoadEvery = ShopUtil.getPrefInt(getApplicationContext(), 10000, "interval_value");
            tempValue = piLoadEvery;

            if (tempValue != -1) {
                checkIntervalMs = tempValue;
            } else {
                checkIntervalMs = 10 * 60 * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShopUtil.log("MainService.Thread Restart", "-1, " + e.getMessage());
        }
    }

    /**
     * Every bind receives the same binder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ShopUtil.log("MainService onBind", "------------------------- start");
        return binder;
    }

    /**
     * Runs on the main thread: builds the content intent, rebuilds notification channels on newer
     * Android, enters the foreground with id 1000, records the start time, creates the handler,
     * stops itself when there is no network, and otherwise initialises ShopUtil, reads the WebView
     * user agent and starts PreferenceLoadTask.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Notification notification;
        ShopUtil.log("MainService onCreate", "------------------------- start");

        // Tapping a notification opens splash in a fresh task, clearing any existing one.
        Intent notificationIntent = new Intent(getApplicationContext(), splash.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ShopUtil.getTargetSdkVersion(getApplicationContext()) > Build.VERSION_CODES.N) {
            try {
                channelManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Deletes every channel of this app first. Channel sound and vibration cannot be
                // changed after creation, so the order, question and cancel channel ids embed the
                // vibration mode and sound code; e.g. vibrationMode 2 and orderSound 1 give an id
                // ending "_2_1", and changing either setting yields a new channel.
                for (NotificationChannel channel : channelManager.getNotificationChannels()) {
                    ShopUtil.log("MainService onCreate", "------------------------- sound channel.getId(): " + channel.getId());
                    channelManager.deleteNotificationChannel(channel.getId());
                }

                CharSequence name = getString(R.string.app_name);
                CharSequence msgName = getString(R.string.alarm_msg);
                CharSequence notiName = getString(R.string.alarm_noti);

                orderChannelName = getString(R.string.order_alarm);
                qnaChannelName = getString(R.string.qna_alarm);
                cancelChannelName = getString(R.string.cancel_alarm);

                // Low importance without a badge, used for the ongoing foreground notification.
                NotificationChannel mainChannel = new NotificationChannel("com.ixrodex.shopkeeper.MainService.mainChannel", name, NotificationManager.IMPORTANCE_LOW);
                mainChannel.setShowBadge(false);

                // Low importance with its sound cleared below, used by mainBuilder for the visible
                // alert text so that notification makes no sound of its own.
                NotificationChannel msgChannel = new NotificationChannel("com.ixrodex.shopkeeper.MainService.msgChannel", msgName, NotificationManager.IMPORTANCE_LOW);

                // Default importance, used for alert types other than 0, 1 and 2.
                NotificationChannel notiChannel = new NotificationChannel("com.ixrodex.shopkeeper.MainService.notiChannel", notiName, NotificationManager.IMPORTANCE_DEFAULT);

                // These attributes accompany every channel sound set below.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                msgChannel.setSound(null, null);

                ShopUtil.log("MainService onCreate", "------------------------- sound: " + ShopUtil.getPrefString(getApplicationContext(), 10000, "sound"));
                ShopUtil.log("MainService onCreate", "------------------------- sound_value: " + ShopUtil.getPrefInt(getApplicationContext(), 10000, "sound_value"));
                ShopUtil.log("MainService onCreate", "------------------------- sound_qna: " + ShopUtil.getPrefString(getApplicationContext(), 10000, "sound_qna"));
                ShopUtil.log("MainService onCreate", "------------------------- sound_cancel: " + ShopUtil.getPrefString(getApplicationContext(), 10000, "sound_cancel"));

                // -1 means unset and becomes 0.
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "vibration_value");
                ShopUtil.log("MainService onCreate", "iTmp_vibration_value = " + tempValue);
                if (tempValue != -1) {
                    vibrationMode = tempValue;
                } else {
                    vibrationMode = 0;
                }

                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "sound_value");
                ShopUtil.log("MainService onCreate", "iTmp_sound_value = " + tempValue);
                if (tempValue != -1) {
                    orderSound = tempValue;
                } else {
                    orderSound = 0;
                }
                ShopUtil.NOTIFICATION_CHANNEL_ORDER = "com.ixrodex.shopkeeper.MainService.soundChannel_order_new6_" + vibrationMode + "_" + orderSound;

                orderChannel = new NotificationChannel(ShopUtil.NOTIFICATION_CHANNEL_ORDER, orderChannelName, NotificationManager.IMPORTANCE_DEFAULT);

                Uri sound;
                // 0 uses the system notification sound, 1 to 3 bundled resources, 9999 lowers
                // importance so the channel makes no sound, and other codes use the URI saved
                // under "sound".
                switch (orderSound) {
                    case 0:
                        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + ShopUtil.getSoundResId(orderSound));
                        break;
                    case 9999:
                        orderChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                        sound = null;
                        break;
                    default:
                        String selectedSound = ShopUtil.getPrefString(getApplicationContext(), 10000, "sound");
                        sound = Uri.parse(selectedSound);
                        break;
                }

                if (sound != null) {
                    ShopUtil.log("MainService onCreate", "------------------------- sound: " + sound.toString());
                    orderChannel.setSound(sound, audioAttributes);
                }

                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "sound_qna_value");
                ShopUtil.log("MainService onCreate", "iTmp_sound_qna_value = " + tempValue);
                if (tempValue != -1) {
                    qnaSound = tempValue;
                } else {
                    qnaSound = 0;
                }
                ShopUtil.NOTIFICATION_CHANNEL_QNA = "com.ixrodex.shopkeeper.MainService.soundChannel_qna_new6_" + vibrationMode + "_" + qnaSound;

                qnaChannel = new NotificationChannel(ShopUtil.NOTIFICATION_CHANNEL_QNA, qnaChannelName, NotificationManager.IMPORTANCE_DEFAULT);

                // Unlike orders, only 1 and 2 map to bundled resources here; a question code of 3
                // falls to the saved "sound_qna" URI.
                switch (qnaSound) {
                    case 0:
                        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 1:
                    case 2:
                        sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + ShopUtil.getSoundResId(qnaSound));
                        break;
                    case 9999:
                        qnaChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                        sound = null;
                        break;
                    default:
                        String qnaSelectedSound = ShopUtil.getPrefString(getApplicationContext(), 10000, "sound_qna");
                        sound = Uri.parse(qnaSelectedSound);
                        break;
                }

                if (sound != null) {
                    ShopUtil.log("MainService onCreate", "------------------------- sound_qna: " + sound.toString());
                    qnaChannel.setSound(sound, audioAttributes);
                }

                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "sound_cancel_value");
                ShopUtil.log("MainService onCreate", "iTmp_ssound_cancel_value = " + tempValue);
                if (tempValue != -1) {
                    cancelSound = tempValue;
                } else {
                    cancelSound = 0;
                }
                ShopUtil.NOTIFICATION_CHANNEL_CANCEL = "com.ixrodex.shopkeeper.MainService.soundChannel_cancel_new6_" + vibrationMode + "_" + cancelSound;

                cancelChannel = new NotificationChannel(ShopUtil.NOTIFICATION_CHANNEL_CANCEL, cancelChannelName, NotificationManager.IMPORTANCE_DEFAULT);

                // Same mapping as questions, using the saved "sound_cancel" URI for other codes.
                switch (cancelSound) {
                    case 0:
                        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 1:
                    case 2:
                        sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + ShopUtil.getSoundResId(cancelSound));
                        break;
                    case 9999:
                        cancelChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                        sound = null;
                        break;
                    default:
                        String cancelSelectedSound = ShopUtil.getPrefString(getApplicationContext(), 10000, "sound_cancel");
                        sound = Uri.parse(cancelSelectedSound);
                        break;
                }

                if (sound != null) {
                    ShopUtil.log("MainService onCreate", "------------------------- sound_cancel: " + sound.toString());
                    cancelChannel.setSound(sound, audioAttributes);
                }

                // Mode 1 disables vibration on the three alert channels; other modes enable it
                // with ShopUtil.vibrationPatterns[vibrationMode], so on channels mode 0 selects
                // the first pattern rather than a system default.
                if (vibrationMode == 1) {
                    orderChannel.enableVibration(false);
                    qnaChannel.enableVibration(false);
                    cancelChannel.enableVibration(false);
                } else {
                    orderChannel.enableVibration(true);
                    qnaChannel.enableVibration(true);
                    cancelChannel.enableVibration(true);
                    orderChannel.setVibrationPattern(ShopUtil.vibrationPatterns[vibrationMode]);
                    qnaChannel.setVibrationPattern(ShopUtil.vibrationPatterns[vibrationMode]);
                    cancelChannel.setVibrationPattern(ShopUtil.vibrationPatterns[vibrationMode]);
                }

                // Register the channel with the system
                channelManager.createNotificationChannel(mainChannel);
                // Creating a channel whose id already exists keeps its earlier sound and
                // vibration, which is why the alert channel ids change with the preferences.
                channelManager.createNotificationChannel(msgChannel);
                channelManager.createNotificationChannel(notiChannel);

                channelManager.createNotificationChannel(orderChannel);
                channelManager.createNotificationChannel(qnaChannel);
                channelManager.createNotificationChannel(cancelChannel);

                // Marked ongoing so it cannot be swiped away while the service runs.
                mainNotification = new Notification.Builder(this, "com.ixrodex.shopkeeper.MainService.mainChannel").setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.app_running)).setSmallIcon(R.drawable.sk_white_32).setTicker(getString(R.string.app_starting)).setContentIntent(contentIntent).setOngoing(true).build();

            } catch (Exception e) {
                // A failure anywhere in channel setup is only printed and leaves mainNotification
                // unset before startForeground.
                e.printStackTrace();
            }
        } else {
            // Without channels, the same object is both the local and the field, so setting
            // FLAG_ONGOING_EVENT afterwards applies to mainNotification.
            notification = new Notification.Builder(this).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.app_running)).setSmallIcon(R.drawable.sk_white_32).setTicker(getString(R.string.app_starting)).setContentIntent(contentIntent).build();

            mainNotification = notification;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        // Uses id 1000; the start time is then saved as "restartService" in group 20000.
        startForeground(1000, mainNotification);
        ShopUtil.putPrefString(getApplicationContext(), 20000, "restartService", String.valueOf(System.currentTimeMillis()));

        // The handler is created before the network check because onDestroy, which follows the
        // stopSelf call below, clears its callbacks.
        handler = new MyHandler(this);

        // Without a network the service stops at once after a toast asking the user to check the
        // connection.
        if (!ShopUtil.isNetworkAvailable(this)) {
            ShopUtil.log("MainService onCreate", "------------------------- check_network");
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_LONG).show();
            // The service stops; onDestroy runs the teardown steps, and nothing below runs.
            stopSelf();
            return;
        }

        if (MainService.restartState != null && MainService.restartState.length() == 0) {
            ShopUtil.restoreState(this);
        }

        ShopUtil.init(getApplicationContext());

        ShopUtil.writeLog("5");

        // A WebView must be created on the main thread, which onCreate runs on; only its default
        // user agent string is kept.
        ShopUtil.userAgent = new WebView(this).getSettings().getUserAgentString();

        try {
            // Settings and site data load off the main thread, and finishStartup runs from this
            // task's onPostExecute.
            PreferenceLoadTask pt = new PreferenceLoadTask();
            pt.execute();
        } catch (Exception e) {
            e.printStackTrace();
            ShopUtil.log("MainService start", "-1, " + e.getMessage());
        }
    }

    /**
     * START_REDELIVER_INTENT asks the system to restart the service after a kill and deliver the
     * last intent again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        super.onStartCommand(intent, flags, startID);
        ShopUtil.log("MainService onStartCommand", "------------------------- start");
        return START_REDELIVER_INTENT;
    }

    /**
     * The background step lowers the stored "alarmCountNumber" by 8, never below 0, and saves it
     * with the current time; onPostExecute shows the count divided by 8 on the main screen.
     * Example: 20 becomes 12 and the label shows 1.
     */
    public class AlarmCountTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            try {
                ShopUtil.log("MainService", "AlarmCountBackAsyncTask Thread start--------------------");

                shopkeeperMain.alcntCount = ShopUtil.getPrefInt(getApplicationContext(), 20000, "alarmCountNumber");
                shopkeeperMain.alcntCount -= 8;
                if (shopkeeperMain.alcntCount < 0)
                    shopkeeperMain.alcntCount = 0;

                ShopUtil.log("MainService onCreate", "ALARM_COUNT_NUMBER = " + shopkeeperMain.alcntCount);

                ShopUtil.putPrefInt(getApplicationContext(), 20000, "alarmCountNumber", shopkeeperMain.alcntCount);
                ShopUtil.putPrefString(getApplicationContext(), 20000, "alarmCountNumberDate", String.valueOf(System.currentTimeMillis()));

                ShopUtil.log("MainService", "AlarmCountBackAsyncTask Thread end--------------------");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // Runs on the main thread; a missing main screen label throws and is only printed.
                shopkeeperMain.alcntText.setText(String.valueOf(shopkeeperMain.alcntCount / 8));
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * The background step loads the saved list, every alert and interval setting, the site info
     * and the per-site HTTP clients; onPostExecute then calls finishStartup on the main thread, so
     * the arrays it seeds are sized from the siteCount set here.
     */
    public class PreferenceLoadTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            try {
                // In its own try so a failure here does not stop the settings load below.
                adList = ShopUtil.loadPreferenceList(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ShopUtil.log("MainService", "getPreference Thread start--------------------");
                // Each read treats -1 as unset and falls back to its default: 600000 ms interval,
                // sound 0, alarm time 10000 ms, and 0 for the rest.
                int piLoadEvery = ShopUtil.getPrefInt(getApplicationContext(), 10000, "interval_value");
                tempValue = piLoadEvery;

                if (tempValue != -1) {
                    checkIntervalMs = tempValue;
                } else {
                    checkIntervalMs = 10 * 60 * 1000;
                }
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "sound_value");
                if (tempValue != -1) {
                    orderSound = tempValue;
                } else {
                    orderSound = 0;
                }
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "sound_qna_value");
                if (tempValue != -1) {
                    qnaSound = tempValue;
                } else {
                    qnaSound = 0;
                }
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "sound_cancel_value");
                if (tempValue != -1) {
                    cancelSound = tempValue;
                } else {
                    cancelSound = 0;
                }
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "alarm_time_value");
                if (tempValue != -1) {
                    alarmTimeMs = tempValue;
                } else {
                    alarmTimeMs = 10000;
                }

                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "order_alarm_value");
                if (tempValue != -1) {
                    orderAlarm = tempValue;
                } else {
                    orderAlarm = 0;
                }
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "qna_alarm_value");
                if (tempValue != -1) {
                    qnaAlarm = tempValue;
                } else {
                    qnaAlarm = 0;
                }
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "cancel_alarm_value");
                if (tempValue != -1) {
                    cancelAlarm = tempValue;
                } else {
                    cancelAlarm = 0;
                }
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "wifi_value");
                if (tempValue != -1) {
                    wifiSetting = tempValue;
                } else {
                    wifiSetting = 0;
                }
                tempValue = ShopUtil.getPrefInt(getApplicationContext(), 10000, "vibration_value");
                if (tempValue != -1) {
                    vibrationMode = tempValue;
                } else {
                    vibrationMode = 0;
                }

                // Must run before the clients array is allocated, since both depend on siteCount.
                loadSiteInfo();

                clients = new DefaultHttpClient[siteCount];
                ShopUtil.log(getClass().getSimpleName(), " client 변수 초기화");
                shopkeeper common = (shopkeeper) MainService.this.getApplicationContext();
                for (int i = 0; i < siteCount; i++) {
                    try {
                        // Reuses the client the application object holds for this index; if
                        // reading it throws, as when that array is shorter, a new client is
                        // created instead.
                        clients[i] = common.httpClients[i];
                        ShopUtil.log("MainService", "client from common--------------------");
                        ShopUtil.log("MainService BackAsyncTask strCookiesTmp2 : ", ShopUtil.cookiesToString(clients[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                        clients[i] = ShopUtil.createHttpClient();
                    }
                }
                ShopUtil.log("MainService", "getPreference Thread end--------------------");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // Seeds the per-site arrays on the main thread once the background load has
                // finished.
                finishStartup(MainService.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    // ui 스레드 메시지 처리
    public static class MyHandler extends Handler {

        /**
         * Last toast shown by this handler; reset at the start of each message.
         */
        public Toast toast;
        /**
         * Weak reference so queued messages do not keep a destroyed service alive; messages
         * arriving after it is collected are dropped.
         */
        public final WeakReference<MainService> mService;

        /**
         * Built in onCreate on the main thread, so the handler uses the main looper.
         */
        public MyHandler(MainService s) {
            mService = new WeakReference<MainService>(s);
        }

        /**
         * Handles status messages: arg1 is the site index, what is 0 for a check result, 1 for
         * waiting and 2 for no action, and obj is
         * "code|message|orders|questions|cancels|before-delivery". The string is split before the
         * switch, so every message, even what 1 or 2, needs at least two fields or it ends in the
         * catch. After the switch the list is refreshed and runJobQueue drains pending jobs.
         */
        @Override
        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) {

            final MainService service = mService.get();
            toast = null;
            if (service == null)
                return;

            try {
                // Each message for site index 0 also sends the optional debug log and stops the
                // service when ShopUtil.serviceState is 0.
                if (msg.arg1 == 0) {
                    try {
                        if (debugLogging) {
                            ShopUtil.sendLog(service.getApplicationContext(), 997, "periodic log android");
                        }

                        if (ShopUtil.serviceState == 0) {
                            ShopUtil.sendLog(service.getApplicationContext(), 992, "service stop");

                            service.stopService(new Intent(service, MainService.class));
                        }

                        ShopUtil.writeLog("11, handleMessage," + msg.arg1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The interval is reloaded on every message, so a changed setting takes effect
                // without a restart.
                int piLoadEvery = ShopUtil.getPrefInt(service.getApplicationContext(), 10000, "interval_value");
                tempValue = piLoadEvery;

                if (piLoadEvery != -1) {
                    checkIntervalMs = piLoadEvery;
                } else {
                    checkIntervalMs = 10 * 60 * 1000;
                }

                // 에러코드|메시지|주문|문의|취소|배송전
                String[] strSiteStatus = ShopUtil.splitString((String) msg.obj, "|");

                int iErrorCode = ShopUtil.toInt(strSiteStatus[0]);
                String sErrorMsg = strSiteStatus[1];

                ShopUtil.log("MainService MyHandler", "iErrorCode = " + iErrorCode);
                ShopUtil.log("MainService MyHandler", "sErrorMsg = " + sErrorMsg + msg.what);

                switch (msg.what) {
                    case 0:
                        // The raw code string is kept for the site before it is acted on.
                        siteStatusCodes[msg.arg1] = strSiteStatus[0];
                        // Codes below 20 map to specific texts: -11 network, -1 inspection in
                        // blue, -2 password change, -3 basic info, -5 the sent message, -12 wrong
                        // id or password plus an alert, and -13 to -15 a login request. Other
                        // codes below 20 keep the previous text; codes of 20 and above show the
                        // raw message in debug mode or a generic id and password hint.
                        if (iErrorCode != 0) {
                            if (iErrorCode < 20 && shopkeeperMain.siteAdapter != null) {
                                if (iErrorCode == -11) {
                                    // A message of one character or less counts as absent and the
                                    // network text is used.
                                    if (sErrorMsg.length() > 1)
                                        shopkeeperMain.siteAdapter.setMsgText(msg.arg1, sErrorMsg);
                                    else
                                        shopkeeperMain.siteAdapter.setMsgText(msg.arg1, service.getApplicationContext().getString(R.string.check_network));
                                    shopkeeperMain.siteAdapter.setMsgColor(msg.arg1, Color.RED);
                                } else if (iErrorCode == -1) {
                                    shopkeeperMain.siteAdapter.setMsgText(msg.arg1, service.getApplicationContext().getString(R.string.site_inspection));
                                    shopkeeperMain.siteAdapter.setMsgColor(msg.arg1, Color.BLUE);
                                } else if (iErrorCode == -2) {
                                    shopkeeperMain.siteAdapter.setMsgText(msg.arg1, service.getApplicationContext().getString(R.string.site_check_change_password));
                                    shopkeeperMain.siteAdapter.setMsgColor(msg.arg1, Color.RED);
                                } else if (iErrorCode == -3) {
                                    shopkeeperMain.siteAdapter.setMsgText(msg.arg1, service.getApplicationContext().getString(R.string.site_check_basic_info));
                                    shopkeeperMain.siteAdapter.setMsgColor(msg.arg1, Color.RED);
                                } else if (iErrorCode == -5) {
                                    shopkeeperMain.siteAdapter.setMsgText(msg.arg1, strSiteStatus[1]);
                                    shopkeeperMain.siteAdapter.setMsgColor(msg.arg1, Color.RED);
                                } else if (iErrorCode == -12) {
                                    // Length checks keep the index within the array.
                                    if (siteErrorFlags.length > msg.arg1)
                                        siteErrorFlags[msg.arg1] = true;

                                    shopkeeperMain.siteAdapter.setMsgText(msg.arg1, service.getApplicationContext().getString(R.string.check_idpwd3));
                                    shopkeeperMain.siteAdapter.setMsgColor(msg.arg1, Color.RED);
                                    // Type 9 is none of 0, 1 or 2, so the alert uses the general
                                    // channel.
                                    service.showAlarmNotification(true, service.getApplicationContext().getString(R.string.check_idpwd3), (String) siteList.get(msg.arg1).get("site_name"), 9);
                                } else if (iErrorCode == -13 || iErrorCode == -14 || iErrorCode == -15) {
                                    if (loginErrorFlags.length > msg.arg1)
                                        loginErrorFlags[msg.arg1] = true;

                                    if (debugLogging) {
                                        ShopUtil.sendLog(service.getApplicationContext(), 1001, "login required " + (String) siteList.get(msg.arg1).get("site_name") + "[" + iErrorCode + "]");
                                    }
                                    // Asks for a fresh login of this site and counts the failure.
                                    LoginRequester.request(service.getApplicationContext(), msg.arg1, false, false, false);
                                    if (loginFailCounts.length > msg.arg1)
                                        loginFailCounts[msg.arg1]++;
                                }
                            } else if (shopkeeperMain.siteAdapter != null) {
                                if (debugLogging) {
                                    shopkeeperMain.siteAdapter.setMsgText(msg.arg1, sErrorMsg);
                                    shopkeeperMain.siteAdapter.setMsgColor(msg.arg1, Color.RED);
                                } else {
                                    shopkeeperMain.siteAdapter.setMsgText(msg.arg1, service.getApplicationContext().getString(R.string.check_idpwd2));
                                    shopkeeperMain.siteAdapter.setMsgColor(msg.arg1, Color.RED);
                                }
                            }

                            // Any error hides the three count columns and shows the message row
                            // instead.
                            if (shopkeeperMain.siteAdapter != null) {
                                shopkeeperMain.siteAdapter.setOrderVisibility(msg.arg1, View.INVISIBLE);
                                shopkeeperMain.siteAdapter.setQnaVisibility(msg.arg1, View.INVISIBLE);
                                shopkeeperMain.siteAdapter.setCancelVisibility(msg.arg1, View.INVISIBLE);
                                shopkeeperMain.siteAdapter.setMsgVisibility(msg.arg1, View.VISIBLE);
                            }
                        } else {
                            //사업자별 로그인 오류 해제
                            try {
                                // A successful check clears the site's error state; the try
                                // absorbs a failure if these arrays are not yet allocated.
                                siteErrorFlags[msg.arg1] = false;
                                loginErrorFlags[msg.arg1] = false;
                                loginFailCounts[msg.arg1] = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //로그인 성공
                            ShopUtil.putPrefString(service.getApplicationContext(), siteNos[msg.arg1], "lastLoginTime", String.valueOf(System.currentTimeMillis()));

                            if (shopkeeperMain.siteAdapter != null) {
                                shopkeeperMain.siteAdapter.setMsgText(msg.arg1, "");
                                shopkeeperMain.siteAdapter.setOrderVisibility(msg.arg1, View.VISIBLE);
                                shopkeeperMain.siteAdapter.setQnaVisibility(msg.arg1, View.VISIBLE);
                                shopkeeperMain.siteAdapter.setCancelVisibility(msg.arg1, View.VISIBLE);
                                shopkeeperMain.siteAdapter.setMsgVisibility(msg.arg1, View.INVISIBLE);
                            }

                            // Fields 2 to 5; a short status string throws here and the catch ends
                            // this message.
                            int iOrderCount = ShopUtil.toInt(strSiteStatus[2]);
                            int iQnaCount = ShopUtil.toInt(strSiteStatus[3]);
                            int iCancelCount = ShopUtil.toInt(strSiteStatus[4]);
                            int iBeforeDeliveryCount = ShopUtil.toInt(strSiteStatus[5]);

                            orderAlarmFlags[msg.arg1] = 0;
                            qnaAlarmFlags[msg.arg1] = 0;
                            cancelAlarmFlags[msg.arg1] = 0;

                            ShopUtil.log(getClass().getSimpleName() + " MyHandler", "-------------------------arrSite.get(" + msg.arg1 + "): " + siteList.get(msg.arg1));

                            // 상태 표시
                            String sOrderAlarmData;

                            // new_order_type 0 shows the total; 1 shows "new / total", where new
                            // is the rise since the stored count, or the total when nothing is
                            // stored or the count fell. Example: stored 5, now 8 gives "3 / 8";
                            // stored -1000 gives "8 / 8". Other types show nothing.
                            if (((Integer) siteList.get(msg.arg1).get("new_order_type")).intValue() == 0) {
                                sOrderAlarmData = Integer.toString(iOrderCount);  //신규주문총수
                            } else if (((Integer) siteList.get(msg.arg1).get("new_order_type")).intValue() == 1) {
                                if (orderCounts[msg.arg1] != -1000 && iOrderCount - orderCounts[msg.arg1] >= 0) {
                                    tempValue = iOrderCount - orderCounts[msg.arg1];
                                } else {
                                    tempValue = iOrderCount;
                                }
                                sOrderAlarmData = tempValue + " / " + iOrderCount;  //신규주문총수
                            } else {
                                sOrderAlarmData = "";
                            }

                            // -99999 : 정보 없음
                            String sBeforeDeliveryAlarmData = "-";
                            String sQnaAlarmData = iQnaCount == -99999 ? "-" : Integer.toString(iQnaCount); //신규문의
                            String sCancelAlarmData = iCancelCount == -99999 ? "-" : Integer.toString(iCancelCount); //신규취소
                            if (iBeforeDeliveryCount != -99999) {
                                sBeforeDeliveryAlarmData = Integer.toString(iBeforeDeliveryCount);
                            }

                            // Debug titles add the interval in seconds and the time, e.g. 600000
                            // ms shows "(600)". Otherwise negative readings show "?", except
                            // -99999, which keeps "-".
                            if (debugLogging) {
                                statusTexts[msg.arg1] = ShopUtil.getSiteDisplayName(service.getApplicationContext(), msg.arg1, (String) siteList.get(msg.arg1).get("site_name")) + "(" + checkIntervalMs / 1000 + ")" + "\n" + ShopUtil.getTimeString();
                            } else {
                                statusTexts[msg.arg1] = ShopUtil.getSiteDisplayName(service.getApplicationContext(), msg.arg1, (String) siteList.get(msg.arg1).get("site_name"));
                                if (iOrderCount < 0) {
                                    sOrderAlarmData = "?";
                                }
                                if (iQnaCount != -99999 && iQnaCount < 0) {
                                    sQnaAlarmData = "?";
                                }
                                if (iCancelCount != -99999 && iCancelCount < 0) {
                                    sCancelAlarmData = "?";
                                }
                                if (iBeforeDeliveryCount != -99999 && iBeforeDeliveryCount < 0) {
                                    sBeforeDeliveryAlarmData = "?";
                                }
                            }

                            // The order column combines both values, e.g. "3 / 8 : 2".
                            orderStatusTexts[msg.arg1] = sOrderAlarmData + " : " + sBeforeDeliveryAlarmData;
                            qnaStatusTexts[msg.arg1] = sQnaAlarmData;

                            cancelStatusTexts[msg.arg1] = sCancelAlarmData;
                            cancelSummaries[msg.arg1] = sBeforeDeliveryAlarmData;

                            ShopUtil.log("2. MyHandler[" + msg.arg1 + "]", "iResult[msg.arg1] = " + orderCounts[msg.arg1]);

                            boolean bOrder = false;
                            boolean bQna = false;
                            boolean bCancel = false;
                            // An order alert needs a positive count and a stored previous value,
                            // and either a rise or, for type 1, a fall treated as a counter reset.
                            // Example: stored 5, now 7 is new; type 1 stored 9, now 2 is new too.
                            // Question and cancel alerts need a rise from a stored value that is
                            // neither -1000 nor -99999.
                            if (iOrderCount > 0 && ((orderCounts[msg.arg1] < iOrderCount || ((newOrderTypes[msg.arg1] == 1) && (orderCounts[msg.arg1] > iOrderCount))) && orderCounts[msg.arg1] != -1000)) {
                                bOrder = true;
                            }
                            if (iQnaCount > 0 && ((qnaCounts[msg.arg1] < iQnaCount) && qnaCounts[msg.arg1] != -1000 && qnaCounts[msg.arg1] != -99999)) {
                                bQna = true;
                            }
                            if (iCancelCount > 0 && ((cancelCounts[msg.arg1] < iCancelCount) && cancelCounts[msg.arg1] != -1000 && cancelCounts[msg.arg1] != -99999)) {
                                bCancel = true;
                            }

                            ShopUtil.log("2. MyHandler[" + msg.arg1 + "]", "bOrder,bQna,bCancel = " + bOrder + "," + bQna + "," + bCancel);
                            ShopUtil.log("2. MyHandler[" + msg.arg1 + "]", "iOrder,iResult[msg.arg1],piNewOrderType[msg.arg1] = " + iOrderCount + "," + orderCounts[msg.arg1] + "," + newOrderTypes[msg.arg1]);
                            if (bOrder == false && bQna == false && bCancel == false) {
                                // 순위형 사이트(20000~30000): 순위가 올라간 경우 알림
                                if (debugLogging == true && siteNos[msg.arg1] > 20000 && siteNos[msg.arg1] <= 30000 && orderCounts[msg.arg1] > iOrderCount && orderCounts[msg.arg1] != -1000 && iOrderCount != -35 && iOrderCount != 0 && iOrderCount != -1) {
                                    shopkeeperMain.siteAdapter.setTitle(msg.arg1, statusTexts[msg.arg1]);

                                    String strTitle = service.getString(R.string.new_order_coming);
                                    String strMsg = siteNameList[msg.arg1] + " " + orderCounts[msg.arg1] + "위 -> " + iOrderCount + "위로 변경됨.";
                                    shopkeeperMain.siteAdapter.setTitleColor(msg.arg1, Color.BLUE);
                                    shopkeeperMain.siteAdapter.setPriceText(msg.arg1, orderStatusTexts[msg.arg1]);
                                    shopkeeperMain.siteAdapter.setQnaText(msg.arg1, qnaStatusTexts[msg.arg1]);
                                    service.showAlarmNotification(true, strMsg, strTitle, 0);

                                    ShopUtil.writeLog("2,," + siteNos[msg.arg1] + "," + (iOrderCount - orderCounts[msg.arg1]));

                                    orderCounts[msg.arg1] = iOrderCount;
                                    shopkeeperMain.siteAdapter.setBackgroundRes(msg.arg1, R.drawable.site_form_background_bggi);
                                    shopkeeperMain.siteAdapter.setEnabled(msg.arg1, true);
                                    shopkeeperMain.siteAdapter.setUpdateState(msg.arg1, 0);

                                    ShopUtil.log("4. MyHandler[" + msg.arg1 + "]", "iResult[msg.arg1] = " + orderCounts[msg.arg1]);

                                    // Leaves the switch, so the list refresh and runJobQueue after
                                    // it still run, while the save step of the other branch is
                                    // skipped.
                                    break;
                                } else {
                                    // 새로운 값은 무조건 적용
                                    if (iOrderCount >= 0 && (iQnaCount >= 0 || iQnaCount == -99999) && (iCancelCount >= 0 || iCancelCount == -99999)) {
                                        // Valid readings with no new items are stored and saved; a
                                        // -99999 question or cancel reading keeps the older stored
                                        // value.
                                        ShopUtil.log("mHandler", "r = " + iOrderCount);
                                        ShopUtil.log("mHandler", "iResult[msg.arg1] = " + orderCounts[msg.arg1]);
                                        ShopUtil.log("mHandler", "msg.arg1 = " + msg.arg1);
                                        if (shopkeeperMain.siteAdapter != null) {
                                            shopkeeperMain.siteAdapter.setTitle(msg.arg1, statusTexts[msg.arg1]);
                                            shopkeeperMain.siteAdapter.setTitleColor(msg.arg1, Color.BLACK);
                                            shopkeeperMain.siteAdapter.setPriceText(msg.arg1, orderStatusTexts[msg.arg1]);
                                            shopkeeperMain.siteAdapter.setQnaText(msg.arg1, qnaStatusTexts[msg.arg1]);
                                            shopkeeperMain.siteAdapter.setCancelText(msg.arg1, cancelStatusTexts[msg.arg1]);
                                            shopkeeperMain.siteAdapter.setPrefixColor(msg.arg1, Color.BLACK);
                                            shopkeeperMain.siteAdapter.setQnaColor(msg.arg1, Color.BLACK);
                                            shopkeeperMain.siteAdapter.setCancelColor(msg.arg1, Color.BLACK);
                                            shopkeeperMain.siteAdapter.setPrefixStyle(msg.arg1, 0);
                                            shopkeeperMain.siteAdapter.setQnaTypeface(msg.arg1, 0);
                                            shopkeeperMain.siteAdapter.setCancelTypeface(msg.arg1, 0);
                                        }
                                        orderCounts[msg.arg1] = iOrderCount;
                                        if (iQnaCount != -99999)
                                            qnaCounts[msg.arg1] = iQnaCount;
                                        if (iCancelCount != -99999)
                                            cancelCounts[msg.arg1] = iCancelCount;

                                        if (shopkeeperMain.siteAdapter != null) {
                                            shopkeeperMain.siteAdapter.setBackgroundRes(msg.arg1, R.drawable.site_form_background_bggi);
                                            shopkeeperMain.siteAdapter.setEnabled(msg.arg1, true);
                                        }

                                        // Saved under the site index with keys "ordr", "qna" and
                                        // "cancel".
                                        ShopUtil.putPrefInt(service.getApplicationContext(), msg.arg1, "ordr", orderCounts[msg.arg1]);
                                        ShopUtil.putPrefInt(service.getApplicationContext(), msg.arg1, "qna", qnaCounts[msg.arg1]);
                                        ShopUtil.putPrefInt(service.getApplicationContext(), msg.arg1, "cancel", cancelCounts[msg.arg1]);

                                        ShopUtil.log("6. MyHandler[" + msg.arg1 + "]", "iResult[msg.arg1] = " + orderCounts[msg.arg1]);
                                    } else {
                                        // Order codes -24 and -34 mark a network error in the
                                        // title and show a toast; stored counts stay unchanged on
                                        // this path.
                                        if (iOrderCount == -24 || iOrderCount == -34) {
                                            statusTexts[msg.arg1] = ShopUtil.getSiteDisplayName(service.getApplicationContext(), msg.arg1, siteNameList[msg.arg1]) + "  N/W err!!!";
                                            toast = Toast.makeText(service, R.string.check_your_network, Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                        if (shopkeeperMain.siteAdapter != null) {
                                            shopkeeperMain.siteAdapter.setTitle(msg.arg1, statusTexts[msg.arg1]);
                                            shopkeeperMain.siteAdapter.setTitleColor(msg.arg1, Color.GRAY);
                                            shopkeeperMain.siteAdapter.setPriceText(msg.arg1, orderStatusTexts[msg.arg1]);
                                            shopkeeperMain.siteAdapter.setQnaText(msg.arg1, qnaStatusTexts[msg.arg1]);
                                            shopkeeperMain.siteAdapter.setCancelText(msg.arg1, cancelStatusTexts[msg.arg1]);
                                            if (iOrderCount < 0) {
                                                shopkeeperMain.siteAdapter.setPrefixColor(msg.arg1, Color.GRAY);
                                            }

                                            if (iQnaCount < 0) {
                                                shopkeeperMain.siteAdapter.setQnaColor(msg.arg1, Color.GRAY);
                                            }

                                            if (iCancelCount < 0) {
                                                shopkeeperMain.siteAdapter.setCancelColor(msg.arg1, Color.GRAY);
                                            }
                                        }

                                        // With no saved password the counts are hidden and the
                                        // user is asked for an id and password.
                                        if (ShopUtil.getLoginPassword(service.getApplicationContext(), msg.arg1).length() == 0) {
                                            if (shopkeeperMain.siteAdapter != null) {
                                                shopkeeperMain.siteAdapter.setMsgText(msg.arg1, service.getApplicationContext().getString(R.string.check_id_pwd));
                                                shopkeeperMain.siteAdapter.setOrderVisibility(msg.arg1, View.INVISIBLE);
                                                shopkeeperMain.siteAdapter.setQnaVisibility(msg.arg1, View.INVISIBLE);
                                                shopkeeperMain.siteAdapter.setCancelVisibility(msg.arg1, View.INVISIBLE);
                                                shopkeeperMain.siteAdapter.setMsgVisibility(msg.arg1, View.VISIBLE);
                                                shopkeeperMain.siteAdapter.setMsgColor(msg.arg1, Color.RED);
                                            }
                                        } else {
                                            if (shopkeeperMain.siteAdapter != null) {
                                                shopkeeperMain.siteAdapter.setMsgText(msg.arg1, "");
                                                shopkeeperMain.siteAdapter.setOrderVisibility(msg.arg1, View.VISIBLE);
                                                shopkeeperMain.siteAdapter.setQnaVisibility(msg.arg1, View.VISIBLE);
                                                shopkeeperMain.siteAdapter.setCancelVisibility(msg.arg1, View.VISIBLE);
                                                shopkeeperMain.siteAdapter.setMsgVisibility(msg.arg1, View.INVISIBLE);
                                            }
                                        }

                                        ShopUtil.log("5. MyHandler[" + msg.arg1 + "]", "iResult[msg.arg1] = " + orderCounts[msg.arg1]);
                                    }
                                }
                            } else {

                                // Type 1 sites whose count fell reset the stored value to 0, so
                                // the rise below counts the whole new total; e.g. stored 9, now 2
                                // gives 2 new orders.
                                if (newOrderTypes[msg.arg1] == 1) {
                                    if (orderCounts[msg.arg1] > iOrderCount) {
                                        orderCounts[msg.arg1] = 0;  //리셋
                                    }
                                }

                                if (shopkeeperMain.siteAdapter != null) {
                                    shopkeeperMain.siteAdapter.setTitle(msg.arg1, statusTexts[msg.arg1]);
                                    shopkeeperMain.siteAdapter.setPriceText(msg.arg1, orderStatusTexts[msg.arg1]);
                                    shopkeeperMain.siteAdapter.setQnaText(msg.arg1, qnaStatusTexts[msg.arg1]);
                                    shopkeeperMain.siteAdapter.setCancelText(msg.arg1, cancelStatusTexts[msg.arg1]);
                                }

                                ShopUtil.log(" result[" + msg.arg1 + "]", "1 iResult,iQnaResult,iCancelResult = " + orderCounts[msg.arg1] + "," + qnaCounts[msg.arg1] + "," + cancelCounts[msg.arg1]);
                                ShopUtil.log(" result[" + msg.arg1 + "]", "piOrderAlarm,iResult[msg.arg1],iOrder-iResult[msg.arg1] = " + orderAlarm + "," + orderCounts[msg.arg1] + "," + (iOrderCount - orderCounts[msg.arg1]));
                                int iNew = 0;
                                int iNewQna = 0;
                                int iNewCancel = 0;
                                // An alert is raised only when a kind whose alarm setting is 0
                                // rose from a stored value; a rise in a kind whose alarm is off
                                // still updates the list but raises nothing. Once raised, the
                                // message counts all three kinds.
                                if ((orderAlarm == 0 && (orderCounts[msg.arg1] != -1000 && iOrderCount - orderCounts[msg.arg1] > 0)) || (qnaAlarm == 0 && (qnaCounts[msg.arg1] != -1000 && iQnaCount - qnaCounts[msg.arg1] > 0)) || (cancelAlarm == 0 && (cancelCounts[msg.arg1] != -1000 && iCancelCount - cancelCounts[msg.arg1] > 0))) {
                                    // Sentinels become 0 so the differences below count the full
                                    // current value, e.g. a question count of 3 over -99999 gives
                                    // 3 new.
                                    if (orderCounts[msg.arg1] == -1000 || orderCounts[msg.arg1] == -99999) {
                                        orderCounts[msg.arg1] = 0;  //리셋
                                    }
                                    if (qnaCounts[msg.arg1] == -1000 || qnaCounts[msg.arg1] == -99999) {
                                        qnaCounts[msg.arg1] = 0;  //리셋
                                    }
                                    if (cancelCounts[msg.arg1] == -1000 || cancelCounts[msg.arg1] == -99999) {
                                        cancelCounts[msg.arg1] = 0;  //리셋
                                    }

                                    ShopUtil.log(" result[" + msg.arg1 + "]", "2 iResult,iQnaResult,iCancelResult = " + orderCounts[msg.arg1] + "," + qnaCounts[msg.arg1] + "," + cancelCounts[msg.arg1]);

                                    // A fall clamps to 0 so no negative count reaches the message.
                                    if (iOrderCount - orderCounts[msg.arg1] < 0) {
                                        iNew = 0;
                                    } else {
                                        iNew = iOrderCount - orderCounts[msg.arg1]; //신규주문
                                    }

                                    if (iQnaCount - qnaCounts[msg.arg1] < 0) {
                                        iNewQna = 0;
                                    } else {
                                        iNewQna = iQnaCount - qnaCounts[msg.arg1]; //신규문의
                                    }

                                    if (iCancelCount - cancelCounts[msg.arg1] < 0) {
                                        iNewCancel = 0;
                                    } else {
                                        iNewCancel = iCancelCount - cancelCounts[msg.arg1]; //신규취소
                                    }

                                    String strTitle = service.getString(R.string.new_alarm_coming);
                                    String strMsg = "";
                                    // The message joins the non-zero kinds after the site name,
                                    // e.g. "<site> <order text> 2, <question text> 1".
                                    if (iNew > 0) {
                                        strMsg = siteNameList[msg.arg1] + " " + service.getString(R.string.text_order) + " " + iNew;
                                    }
                                    if (iNewQna > 0) {
                                        if (strMsg.length() > 0) {
                                            strMsg += ", ";
                                        } else {
                                            strMsg = siteNameList[msg.arg1] + " ";
                                        }
                                        strMsg += service.getString(R.string.text_qna) + " " + iNewQna;
                                    }
                                    if (iNewCancel > 0) {
                                        if (strMsg.length() > 0) {
                                            strMsg += ", ";
                                        } else {
                                            strMsg = siteNameList[msg.arg1] + " ";
                                        }
                                        strMsg += service.getString(R.string.text_cancel) + " " + iNewCancel;
                                    }
                                    // A single type picks the sound and channel: orders first,
                                    // then questions, then cancellations.
                                    int iNewType = 0;
                                    if (iNew > 0) {  //하나만 표시  //0 : 주문 알람, 1:문의 알람, 2 : 취소 알람
                                        iNewType = 0;
                                    } else if (iNewQna > 0) {
                                        iNewType = 1;
                                    } else if (iNewCancel > 0) {
                                        iNewType = 2;
                                    }

                                    ShopUtil.log(" result[" + msg.arg1 + "]", "piOrderAlarm,iOrder = " + orderAlarm + "," + iOrderCount);
                                    service.showAlarmNotification(true, strMsg, strTitle, iNewType);
                                    // Logs the three counts with 1 when the site's pending flag is
                                    // false and 0 otherwise.
                                    ShopUtil.writeLog("2,," + siteNos[msg.arg1] + "," + iNew + "," + iNewQna + "," + iNewCancel + "," + ((pendingFlags[msg.arg1] == false) ? 1 : 0));
                                }

                                // New items are drawn highlighted and flagged; when no alert was
                                // raised the three counters here are 0 and the styling returns to
                                // normal.
                                if (shopkeeperMain.siteAdapter != null) {
                                    shopkeeperMain.siteAdapter.setTitleColor(msg.arg1, Color.BLACK);

                                    if (iNew > 0) {
                                        shopkeeperMain.siteAdapter.setPrefixColor(msg.arg1, Color.RED);
                                        shopkeeperMain.siteAdapter.setPrefixStyle(msg.arg1, 1);
                                        orderAlarmFlags[msg.arg1] = 1;

                                        ShopUtil.log(" result[" + msg.arg1 + "]", "before iResult[msg.arg1],iOrder = " + orderCounts[msg.arg1] + "," + iOrderCount);
                                        orderCounts[msg.arg1] = iOrderCount; //중복 알림 방지
                                        ShopUtil.log(" result[" + msg.arg1 + "]", "after iResult[msg.arg1],iOrder = " + orderCounts[msg.arg1] + "," + iOrderCount);
                                    } else {
                                        shopkeeperMain.siteAdapter.setPrefixColor(msg.arg1, Color.BLACK);
                                        shopkeeperMain.siteAdapter.setPrefixStyle(msg.arg1, 0);
                                    }

                                    if (iNewQna > 0) {
                                        shopkeeperMain.siteAdapter.setQnaColor(msg.arg1, Color.BLUE);
                                        shopkeeperMain.siteAdapter.setQnaTypeface(msg.arg1, 1);
                                        qnaAlarmFlags[msg.arg1] = 1;
                                        qnaCounts[msg.arg1] = iQnaCount; //중복 알림 방지
                                    } else {
                                        shopkeeperMain.siteAdapter.setQnaColor(msg.arg1, Color.BLACK);
                                        shopkeeperMain.siteAdapter.setQnaTypeface(msg.arg1, 0);
                                    }

                                    if (iNewCancel > 0) {
                                        shopkeeperMain.siteAdapter.setCancelTypeface(msg.arg1, 1);
                                        cancelAlarmFlags[msg.arg1] = 1;
                                        cancelCounts[msg.arg1] = iCancelCount; //중복 알림 방지
                                    } else {
                                        shopkeeperMain.siteAdapter.setCancelTypeface(msg.arg1, 0);
                                    }
                                }

                                // All four readings are stored here unconditionally, including
                                // -99999. Later comparisons reject that value as a previous
                                // reading.
                                orderCounts[msg.arg1] = iOrderCount;
                                qnaCounts[msg.arg1] = iQnaCount;
                                cancelCounts[msg.arg1] = iCancelCount;
                                beforeDeliveryCounts[msg.arg1] = iBeforeDeliveryCount;
                                if (shopkeeperMain.siteAdapter != null) {
                                    shopkeeperMain.siteAdapter.setBackgroundRes(msg.arg1, R.drawable.site_form_background_bggi);
                                    shopkeeperMain.siteAdapter.setEnabled(msg.arg1, true);
                                    shopkeeperMain.siteAdapter.setUpdateState(msg.arg1, 0);
                                }

                                // Saves the new readings, including before-delivery, under the
                                // site index.
                                ShopUtil.putPrefInt(service.getApplicationContext(), msg.arg1, "ordr", orderCounts[msg.arg1]);
                                ShopUtil.putPrefInt(service.getApplicationContext(), msg.arg1, "qna", qnaCounts[msg.arg1]);
                                ShopUtil.putPrefInt(service.getApplicationContext(), msg.arg1, "cancel", cancelCounts[msg.arg1]);
                                ShopUtil.putPrefInt(service.getApplicationContext(), msg.arg1, "beforeDelivery", beforeDeliveryCounts[msg.arg1]);

                                ShopUtil.log("3. MyHandler[" + msg.arg1 + "]", "iResult[msg.arg1] = " + orderCounts[msg.arg1]);
                            }
                        }
                        break;
                    // Shows the site as waiting, with its last texts in normal colours.
                    case 1:
                        if (debugLogging) {
                            statusTexts[msg.arg1] = siteNameList[msg.arg1] + " : " + service.getString(R.string.waiting) + "\n" + ShopUtil.getTimeString();
                        } else {
                            statusTexts[msg.arg1] = siteNameList[msg.arg1] + " : " + service.getString(R.string.waiting);
                        }

                        if (shopkeeperMain.siteAdapter != null) {
                            shopkeeperMain.siteAdapter.setTitle(msg.arg1, statusTexts[msg.arg1]);
                            shopkeeperMain.siteAdapter.setTitleColor(msg.arg1, Color.BLACK);
                            shopkeeperMain.siteAdapter.setPriceText(msg.arg1, orderStatusTexts[msg.arg1]);
                            shopkeeperMain.siteAdapter.setQnaText(msg.arg1, qnaStatusTexts[msg.arg1]);
                            shopkeeperMain.siteAdapter.setCancelText(msg.arg1, cancelStatusTexts[msg.arg1]);
                            shopkeeperMain.siteAdapter.setPrefixColor(msg.arg1, Color.BLACK);
                            shopkeeperMain.siteAdapter.setQnaColor(msg.arg1, Color.BLACK);
                            shopkeeperMain.siteAdapter.setCancelColor(msg.arg1, Color.BLACK);
                            shopkeeperMain.siteAdapter.setPrefixStyle(msg.arg1, 0);
                            shopkeeperMain.siteAdapter.setQnaTypeface(msg.arg1, 0);
                            shopkeeperMain.siteAdapter.setCancelTypeface(msg.arg1, 0);
                        }
                        break;
                    // Only writes a log line, and only in debug mode.
                    case 2:
                        if (debugLogging)
                            ShopUtil.writeLog("12, DO Nothing!!!," + msg.arg1);

                        break;
                }

                // Redraws the list once per message after all the row changes.
                if (shopkeeperMain.siteAdapter != null)
                    shopkeeperMain.siteAdapter.notifyDataSetChanged();

                // Queued jobs run here on the main thread after each handled message; an exception
                // earlier in this method skips the drain.
                runJobQueue(service);

                ShopUtil.log("7. MyHandler[" + msg.arg1 + "]", "iResult[msg.arg1] = " + orderCounts[msg.arg1]);
            } catch (NullPointerException e) {
                e.printStackTrace();
                ShopUtil.log("mHandler", "MainService " + ShopUtil.logError("MainService.handleMessage", e));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
