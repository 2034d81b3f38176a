/*
 * Keeps a local SQLite copy of per-site settings and of an alliance discount list in step with a
 * remote server, and reads rows back out of it. syncDatabase compares a stored version number with
 * the server's. It then either empties and refills ten site tables, or inserts, updates and
 * deletes rows only for the site numbers the server reports as changed, moving the splash progress
 * bar between steps. syncAlliancesDiscount makes a similar check against a saved preference,
 * refills its table and downloads one file per row. Every public method except getDbHelper is
 * static synchronized, so they all share one class lock.
 */
package d.c.a.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixrodex.shopkeeper.splash;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.SiteDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use the class directly and never make an instance. The static
 * synchronized methods take the monitor of this class object, so while a long syncDatabase run is
 * in progress every read helper below waits for it to finish.
 */
public class ShopDatabase {

    /**
     * Progress target for syncDatabase. Each progress call goes through this field inside its own
     * try/catch, so a null value or a failing update is swallowed and the sync carries on without
     * reporting progress.
     */
    public static splash splashScreen;
    /**
     * Handshake flag between getTable and the worker thread it starts. getTable sets it true
     * before starting the thread, the thread clears it when its query ends, and the caller polls
     * it. Because the field is volatile, the worker's final write is visible to the polling loop,
     * and the map writes made before it are visible to the caller.
     */
    public static volatile boolean loading = false;

    /**
     * Refreshes the alliances_discount table and its downloaded files when the server's version
     * number differs from, or is newer than, the one saved in preferences. It returns 0 when
     * nothing needed doing, 1 after a refresh, and -1 when any step throws. Rows and files written
     * before an exception stay in place, but the saved version is not advanced, so the next call
     * repeats the whole refresh.
     */
    public synchronized static int syncAlliancesDiscount(Context con) {
        int returnValue = 0;
        try {

            if (AppUtils.isNetworkAvailable(con) == false)
                returnValue = -9;

            int serverAlliancesDiscountVersion = 0;
            int localAlliancesDiscountVersion = 0;
            // Integer.parseInt throws on an empty or non-numeric reply. That lands in the catch
            // and yields -1 before the table or the directory is touched.
            serverAlliancesDiscountVersion = Integer.parseInt(AppUtils.requestServerWithParams(con, "getServerAppVersion", "alliancesDiscount", ""));
            // The local version comes from the same preference that this method writes after a
            // successful refresh. The two debug lines below print both numbers side by side.
            localAlliancesDiscountVersion = AppUtils.getPrefInt(con, 20000, "alliancesDiscountVersion");
            AppUtils.debugLog("checkAlliancesDiscountDBVersion serverAlliancesDiscountVersion", "" + serverAlliancesDiscountVersion);
            AppUtils.debugLog("checkAlliancesDiscountDBVersion localAlliancesDiscountVersion", "" + localAlliancesDiscountVersion);

            // The helper is created before the branch so that both branches can close it.
            SiteDbHelper dbHelper = getDbHelper(con);
            // The refresh is skipped only when the local version is at least the server's and is
            // not -1. For example, local 7 with server 7 returns 0, local 6 with server 7
            // refreshes, and a stored -1 refreshes whatever the server reports.
            if ((localAlliancesDiscountVersion >= serverAlliancesDiscountVersion) && (localAlliancesDiscountVersion != -1)) {
                returnValue = 0;
                dbHelper.close();
            } else {

                // The writable handle is opened only on the refresh path, and it is closed before
                // the helper is.
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String s = AppUtils.requestServer(con, "getAlliancesDiscountInfo");
                AppUtils.debugLog("checkAlliancesDiscountDBVersion getAlliancesDiscountInfo s", "------------------------- " + s);
                // The reply is one flat '|'-separated list with no header field. Each row takes 13
                // consecutive fields, starting at index 0.
                String info[] = AppUtils.splitString(s, "|");
                AppUtils.debugLog("checkAlliancesDiscountDBVersion info.length", "------------------------- " + info.length);
                // Integer division drops one element and any partial row. For example, 27 fields
                // give (27 - 1) / 13 = 2 rows at offsets 0 and 13, while exactly 13 fields give 0
                // rows.
                int no = (info.length - 1) / 13;
                AppUtils.debugLog("checkAlliancesDiscountDBVersion no", "------------------------- " + no);

                // Downloaded files live in a fixed subdirectory of the app's private files
                // directory, which is created on first use.
                File basePath = con.getFilesDir();

                File dirFile1 = new File(basePath, "alliancesDiscount");
                if (!dirFile1.exists())
                    dirFile1.mkdirs();

                // Old rows and old files are both removed before any new row is written, so a
                // discount dropped on the server leaves neither a row nor a file behind. An
                // exception after this point leaves a partly filled table and directory until the
                // next successful call.
                db.execSQL("delete from alliances_discount;");
                AppUtils.clearDirectory(con, dirFile1);
                for (int i = 0; i < no; i++) {
                    // Field 6 is a server-side path. Replacing each '/' with '_' flattens it into
                    // a single file name under the subdirectory, so a path such as a/b.png is
                    // stored as ALLIANCES_DISCOUNT_a_b.png, and that same name goes into the
                    // table.
                    String fileName = "ALLIANCES_DISCOUNT_" + info[i * 13 + 6].replace("/", "_");
                    File saveFile = new File(dirFile1, fileName);
                    String sql = insertSql("alliances_discount", 13);
                    // Values bind in column order. Fields 0 and 1 go through AppUtils.toInt, the
                    // locally built file name takes the place of field 6, and every other field is
                    // the raw string from the reply. The table therefore needs exactly 13 columns
                    // in this order.
                    Object[] args = new Object[]{AppUtils.toInt(info[i * 13]), AppUtils.toInt(info[i * 13 + 1]), info[i * 13 + 2],
                            info[i * 13 + 3], info[i * 13 + 4], info[i * 13 + 5],
                            fileName, info[i * 13 + 7], info[i * 13 + 8],
                            info[i * 13 + 9], info[i * 13 + 10], info[i * 13 + 11],
                            info[i * 13 + 12]};
                    AppUtils.debugLog("checkAlliancesDiscountDBVersion 최초실행 insert", i + "====================" + sql);
                    db.execSQL(sql, args);

                    // The download URL uses the original, unflattened field 6, while the file on
                    // disk and the name in the table use the flattened form.
                    String fileURL = AppUtils.getUrlPrefix() + "files.example/shopkeeper/alliances_discount/" + info[i * 13 + 6];
                    // The download runs once per inserted row, and its result only goes to the
                    // debug log. A failed download therefore does not stop the loop or the version
                    // update.
                    AppUtils.debugLog("checkAlliancesDiscountDBVersion 최초실행 writeFileResult : ", fileName + "====================" + AppUtils.downloadFile(fileURL, saveFile));
                }
                // The new version is saved only after every row has been inserted. If an exception
                // occurs inside the loop, this line is skipped and the comparison above forces
                // another refresh next time.
                AppUtils.putPrefInt(con, 20000, "alliancesDiscountVersion", serverAlliancesDiscountVersion);
                // The database handle is closed before the helper, and 1 tells the caller that new
                // data was loaded.
                db.close();
                returnValue = 1;

                dbHelper.close();
            }

        } catch (Exception e) {
            // Any exception from the requests, parsing, SQL or file work ends here with -1.
            // Nothing written before it is undone.
            returnValue = -1;
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Brings the site configuration tables up to date with the server. It returns -1 when offline
     * or when anything throws, 0 after a full rebuild or when the data is already current, and 1
     * after an incremental update. Passing databaseSync as true forces the full rebuild even when
     * a version is stored. AppUtils.dbVersion is set to the version that ends up in the local
     * database.
     */
    public synchronized static int syncDatabase(Context con, boolean databaseSync) {

        // This block takes the same class monitor that the static synchronized modifier already
        // holds. Java monitors are reentrant, so the thread enters it at once.
        synchronized (ShopDatabase.class) {
            int returnValue = 0;
            try {

                // Returns before any request or database access, so the local tables are left
                // exactly as they are.
                if (AppUtils.isNetworkAvailable(con) == false)
                    return -1;

                // Locals are declared once and reused by every section. Each section assigns every
                // variable it binds before building its args array, so values from one table do
                // not carry into the next table's statements.
                String sql;
                Object[] args;
                SQLiteDatabase db;
                Cursor cursor;
                int siteNo;
                String siteName;
                String authMethod;
                String authMethod2;
                String domainName;
                int syncType;
                String url1;
                String url2;
                String urlb;
                String login_chk_str;
                String id;
                String pwd;
                String param1_name;
                String param1_value;
                String param2_name;
                String param2_value;
                String param3_name;
                String param3_value;
                String param4_name;
                String param4_value;
                String param5_name;
                String param5_value;
                String param6_name;
                String param6_value;
                String param7_name;
                String param7_value;
                int ikey;
                int ikeysub1;
                int ikeysub2;
                String str1;
                String str2;
                String str3;
                int new_order_type;
                int qa_type1;
                int qa_type2;
                String qa_url;
                String qa1_skey;
                int qa1_ikey;
                String qa1_keysign;
                int qa1_ikeysub1;
                int qa1_ikeysub2;
                String qa1_str1;
                String qa1_str2;
                String qa1_str3;
                String qa2_skey;
                int qa2_ikey;
                String qa2_keysign;
                int qa2_ikeysub1;
                int qa2_ikeysub2;
                String qa2_str1;
                String qa2_str2;
                String qa2_str3;
                int site_ajax_type;
                int login_type;
                String qry_site;
                String charSet;
                int order_seq;
                String s;
                String info[];
                int no;
                String html;
                String url;
                String setHeader;
                String addHeader;
                String param_name;
                String param_value;
                String skey;
                String skey_new;
                String keysign;
                String ikeysub;
                String elem_str;
                String ajax_type;
                int next_site_no;
                String etc;
                String YN;

                // Filled only on the incremental path. There it holds a parenthesised list such as
                // (3,7), which is both sent with each server request and used in an SQL IN clause.
                String siteNos = new String();
                String site_nos = new String();

                // The server's highest version is fetched before either path is chosen, but it is
                // compared only on the incremental path. The full rebuild takes the version it
                // stores from the getdbVersion reply instead.
                int serverDBVersion = getServerDbVersion(con);
                // splash progress; the value is only advanced while the splash screen is reachable
                int progressValue = 61;
                try {
                    // When the splash screen is reachable, this reports 62. Each later checkpoint
                    // adds two: one increment outside the try and one inside the call. Both paths
                    // therefore report 64 through 82 in steps of two, and there is no checkpoint
                    // just before the cancel table.
                    splashScreen.startupTask.updateProgress(++progressValue);
                } catch (Exception e) {
                }

                SiteDbHelper dbHelper = getDbHelper(con);
                SQLiteDatabase dbtemp = dbHelper.getReadableDatabase();
                // Counts stored version rows. An empty dbVersion table means the database has
                // never been completely filled, which selects the full rebuild. The readable
                // handle and this cursor stay open for the rest of the method.
                cursor = dbtemp.rawQuery("SELECT count(*) FROM dbVersion", null);
                cursor.moveToNext();
                int cou = cursor.getInt(0);

                // The full rebuild runs when no version row exists or the caller forces it.
                // Otherwise the stored and server versions are compared.
                if ((cou == 0) || (databaseSync)) { ///////////////////////////// 최초실행
                    db = dbHelper.getWritableDatabase();

                    AppUtils.debugLog("delete siteInfo", "===================================" + "delete from siteInfo;");
                    // Every site table is emptied before the server lists are fetched. dbVersion
                    // is either emptied as well or was already empty, and it is refilled only at
                    // the very end. So if a later request or parse throws, the next call sees zero
                    // version rows and takes this path again.
                    db.execSQL("delete from siteInfo;");
                    AppUtils.debugLog("delete beforeLogin", "===================================" + "delete from beforeLogin;");
                    db.execSQL("delete from beforeLogin;");
                    AppUtils.debugLog("delete mainLogin", "===================================" + "delete from mainLogin;");
                    db.execSQL("delete from mainLogin;");
                    AppUtils.debugLog("delete afterLogin", "===================================" + "delete from afterLogin;");
                    db.execSQL("delete from afterLogin;");
                    AppUtils.debugLog("delete getOrder", "===================================" + "delete from getOrder;");
                    db.execSQL("delete from getOrder;");
                    AppUtils.debugLog("delete getQA", "===================================" + "delete from getQA;");
                    db.execSQL("delete from getQA;");
                    AppUtils.debugLog("delete getCancel", "===================================" + "delete from getCancel;");
                    db.execSQL("delete from getCancel;");
                    AppUtils.debugLog("delete getBeforeDelivery", "===================================" + "delete from getBeforeDelivery;");
                    db.execSQL("delete from getBeforeDelivery;");
                    AppUtils.debugLog("delete getSales", "===================================" + "delete from getSales;");
                    db.execSQL("delete from getSales;");
                    AppUtils.debugLog("delete errorMsg", "===================================" + "delete from errorMsg;");
                    db.execSQL("delete from errorMsg;");

                    // Only a forced rebuild needs this, because on a first run the count above
                    // already found the table empty.
                    if (databaseSync) {
                        AppUtils.debugLog("delete dbVersion", "===================================" + "delete from dbVersion;");
                        db.execSQL("delete from dbVersion;");
                    }

                    // Each list reply is split on commas into one flat array. Index 1 holds the
                    // row count, and rows start at index 2, each with a fixed number of fields for
                    // its table.
                    s = AppUtils.requestServer(con, "getAllSite");
                    AppUtils.debugLog("splsh getAllSite s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    // The row count drives the loop, so a count larger than the number of rows
                    // actually present runs past the end of the array. The resulting exception
                    // ends the sync with -1.
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("splsh no", "------------------------- " + no);

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }
                    // siteInfo rows are 61 fields wide, and row i starts at 2 + i * 61. Its Y/N
                    // flag sits 34 fields in, so row 2 starts at 124 and has its flag at 158.
                    for (int i = 0; i < no; i++) {
                        int pos = 2 + i * 61;
                        YN = info[pos + 34];
                        AppUtils.debugLog("getAllSite_최초실행 YN", i + "====================" + YN);
                        // On a full rebuild only rows flagged exactly Y are stored, and the
                        // comparison is case-sensitive. Any other flag simply leaves that site out
                        // of the fresh table.
                        if (YN.equals("Y")) {
                            // Fields are copied in reply order. Offsets 0, 5, 27, 29, 30, 36 to
                            // 38, 41, 43, 44, 49, 51, 52, 56, 57 and 60 go through AppUtils.toInt,
                            // and the rest stay strings.
                            siteNo = AppUtils.toInt(info[pos]);
                            siteName = info[pos + 1];
                            authMethod = info[pos + 2];
                            authMethod2 = info[pos + 3];
                            domainName = info[pos + 4];
                            syncType = AppUtils.toInt(info[pos + 5]);
                            url1 = info[pos + 6];
                            url2 = info[pos + 7];
                            urlb = info[pos + 8];
                            login_chk_str = info[pos + 9];
                            id = info[pos + 10];
                            pwd = info[pos + 11];
                            param1_name = info[pos + 12];
                            param1_value = info[pos + 13];
                            param2_name = info[pos + 14];
                            param2_value = info[pos + 15];
                            param3_name = info[pos + 16];
                            param3_value = info[pos + 17];
                            param4_name = info[pos + 18];
                            param4_value = info[pos + 19];
                            param5_name = info[pos + 20];
                            param5_value = info[pos + 21];
                            param6_name = info[pos + 22];
                            param6_value = info[pos + 23];
                            param7_name = info[pos + 24];
                            param7_value = info[pos + 25];
                            skey = info[pos + 26];
                            ikey = AppUtils.toInt(info[pos + 27]);
                            keysign = info[pos + 28];
                            ikeysub1 = AppUtils.toInt(info[pos + 29]);
                            ikeysub2 = AppUtils.toInt(info[pos + 30]);
                            str1 = info[pos + 31];
                            str2 = info[pos + 32];
                            str3 = info[pos + 33];
                            YN = info[pos + 34];
                            etc = info[pos + 35];
                            new_order_type = AppUtils.toInt(info[pos + 36]);
                            qa_type1 = AppUtils.toInt(info[pos + 37]);
                            qa_type2 = AppUtils.toInt(info[pos + 38]);
                            qa_url = info[pos + 39];
                            qa1_skey = info[pos + 40];
                            qa1_ikey = AppUtils.toInt(info[pos + 41]);
                            qa1_keysign = info[pos + 42];
                            qa1_ikeysub1 = AppUtils.toInt(info[pos + 43]);
                            qa1_ikeysub2 = AppUtils.toInt(info[pos + 44]);
                            qa1_str1 = info[pos + 45];
                            qa1_str2 = info[pos + 46];
                            qa1_str3 = info[pos + 47];
                            qa2_skey = info[pos + 48];
                            qa2_ikey = AppUtils.toInt(info[pos + 49]);
                            qa2_keysign = info[pos + 50];
                            qa2_ikeysub1 = AppUtils.toInt(info[pos + 51]);
                            qa2_ikeysub2 = AppUtils.toInt(info[pos + 52]);
                            qa2_str1 = info[pos + 53];
                            qa2_str2 = info[pos + 54];
                            qa2_str3 = info[pos + 55];
                            site_ajax_type = AppUtils.toInt(info[pos + 56]);
                            login_type = AppUtils.toInt(info[pos + 57]);
                            qry_site = info[pos + 58];
                            charSet = info[pos + 59];
                            order_seq = AppUtils.toInt(info[pos + 60]);
                            // insertSql builds 61 positional placeholders, so the args array below
                            // must list all 61 values in the table's column order. Adding a column
                            // means changing the count, the reply offsets and this array together.
                            sql = insertSql("siteInfo", 61);
                            args = new Object[]{siteNo, siteName, authMethod, authMethod2, domainName, syncType,
                                    url1, url2, urlb, login_chk_str, id, pwd,
                                    param1_name, param1_value, param2_name, param2_value,
                                    param3_name, param3_value, param4_name, param4_value,
                                    param5_name, param5_value, param6_name, param6_value,
                                    param7_name, param7_value, skey, ikey, keysign,
                                    ikeysub1, ikeysub2, str1, str2, str3, YN, etc,
                                    new_order_type, qa_type1, qa_type2, qa_url, qa1_skey,
                                    qa1_ikey, qa1_keysign, qa1_ikeysub1, qa1_ikeysub2, qa1_str1, qa1_str2, qa1_str3,
                                    qa2_skey, qa2_ikey, qa2_keysign, qa2_ikeysub1, qa2_ikeysub2, qa2_str1, qa2_str2, qa2_str3,
                                    site_ajax_type, login_type, qry_site, charSet, order_seq};
                            AppUtils.debugLog("getAllSite_최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }
                    }

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }
                    s = AppUtils.requestServer(con, "getAllSite_beforeLogin");
                    AppUtils.debugLog("splsh getAllSite_beforeLogin s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("splsh getAllSite_beforeLogin no", "------------------------- " + no);

                    for (int i = 0; i < no; i++) {
                        // beforeLogin rows are 13 fields wide, with the flag at offset 11. For
                        // example, row 1 starts at 15 and has its flag at 26.
                        int pos = 2 + i * 13;
                        YN = info[pos + 11];
                        AppUtils.debugLog("getAllSite_beforeLogin 최초실행 YN", i + "====================" + YN);
                        if (YN.equals("Y")) {
                            siteNo = AppUtils.toInt(info[pos]);
                            authMethod = info[pos + 1];
                            url = info[pos + 2];
                            setHeader = info[pos + 3];
                            addHeader = info[pos + 4];
                            param_name = info[pos + 5];
                            param_value = info[pos + 6];
                            skey = info[pos + 7];
                            keysign = info[pos + 8];
                            ikeysub = info[pos + 9];
                            elem_str = info[pos + 10];
                            YN = info[pos + 11];
                            etc = info[pos + 12];
                            sql = insertSql("beforeLogin", 13);
                            args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                    skey, keysign, ikeysub, elem_str, YN, etc};
                            AppUtils.debugLog("getAllSite_beforeLogin 최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }
                    }

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }
                    s = AppUtils.requestServer(con, "getAllSite_mainLogin");
                    AppUtils.debugLog("splsh getAllSite_mainLogin s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("splsh getAllSite_mainLogin no", "------------------------- " + no);
                    for (int i = 0; i < no; i++) {
                        // mainLogin rows are 16 fields wide, with the flag at offset 14. Unlike
                        // the other 16-field lists, they carry html at offset 1 and id and pwd at
                        // offsets 4 and 5, and they have no ajax_type or next_site_no. Row 1
                        // starts at 18 and has its flag at 32.
                        int pos = 2 + i * 16;
                        YN = info[pos + 14];
                        AppUtils.debugLog("getAllSite_mainLogin 최초실행 YN", i + "====================" + YN);
                        if (YN.equals("Y")) {
                            siteNo = AppUtils.toInt(info[pos]);
                            html = info[pos + 1];
                            authMethod = info[pos + 2];
                            url = info[pos + 3];
                            id = info[pos + 4];
                            pwd = info[pos + 5];
                            setHeader = info[pos + 6];
                            addHeader = info[pos + 7];
                            param_name = info[pos + 8];
                            param_value = info[pos + 9];
                            skey = info[pos + 10];
                            keysign = info[pos + 11];
                            ikeysub = info[pos + 12];
                            elem_str = info[pos + 13];
                            YN = info[pos + 14];
                            etc = info[pos + 15];
                            sql = insertSql("mainLogin", 16);
                            args = new Object[]{siteNo, html, authMethod, url, id, pwd, setHeader, addHeader,
                                    param_name, param_value, skey, keysign, ikeysub, elem_str, YN, etc};
                            AppUtils.debugLog("getAllSite_mainLogin 최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }
                    }

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }
                    s = AppUtils.requestServer(con, "getAllSite_afterLogin");
                    AppUtils.debugLog("splsh getAllSite_afterLogin s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("splsh getAllSite_afterLogin no", "------------------------- " + no);
                    for (int i = 0; i < no; i++) {
                        // afterLogin uses the same 13-field layout and flag offset 11 as
                        // beforeLogin, and binds the same 13 values in the same order.
                        int pos = 2 + i * 13;
                        YN = info[pos + 11];
                        AppUtils.debugLog("getAllSite_afterLogin 최초실행 YN", i + "====================" + YN);
                        if (YN.equals("Y")) {
                            siteNo = AppUtils.toInt(info[pos]);
                            authMethod = info[pos + 1];
                            url = info[pos + 2];
                            setHeader = info[pos + 3];
                            addHeader = info[pos + 4];
                            param_name = info[pos + 5];
                            param_value = info[pos + 6];
                            skey = info[pos + 7];
                            keysign = info[pos + 8];
                            ikeysub = info[pos + 9];
                            elem_str = info[pos + 10];
                            YN = info[pos + 11];
                            etc = info[pos + 12];

                            sql = insertSql("afterLogin", 13);
                            args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                    skey, keysign, ikeysub, elem_str, YN, etc};
                            AppUtils.debugLog("getAllSite_afterLogin 최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }
                    }

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }
                    s = AppUtils.requestServer(con, "getAllSite_getOrder");
                    AppUtils.debugLog("splsh getAllSite_getOrder s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("splsh getAllSite_getOrder no", "------------------------- " + no);
                    for (int i = 0; i < no; i++) {
                        // getOrder rows are 16 fields wide, with the flag at offset 13,
                        // next_site_no at 14 converted to int, and etc at 15. For example, row 3
                        // starts at 50 and has its flag at 63.
                        int pos = 2 + i * 16;
                        YN = info[pos + 13];
                        AppUtils.debugLog("getAllSite_getOrder 최초실행 YN", i + "====================" + YN);
                        if (YN.equals("Y")) {
                            siteNo = AppUtils.toInt(info[pos]);
                            authMethod = info[pos + 1];
                            url = info[pos + 2];
                            setHeader = info[pos + 3];
                            addHeader = info[pos + 4];
                            param_name = info[pos + 5];
                            param_value = info[pos + 6];
                            skey = info[pos + 7];
                            skey_new = info[pos + 8];
                            keysign = info[pos + 9];
                            ikeysub = info[pos + 10];
                            elem_str = info[pos + 11];
                            ajax_type = info[pos + 12];
                            YN = info[pos + 13];
                            next_site_no = AppUtils.toInt(info[pos + 14]);
                            etc = info[pos + 15];

                            sql = insertSql("getOrder", 16);
                            args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                    skey, skey_new, keysign, ikeysub, elem_str, ajax_type, YN, next_site_no, etc};
                            AppUtils.debugLog("getAllSite_getOrder 최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }
                    }

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }
                    s = AppUtils.requestServer(con, "getAllSite_getQA");
                    AppUtils.debugLog("splsh getAllSite_getQA s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("splsh getAllSite_getQA no", "------------------------- " + no);
                    for (int i = 0; i < no; i++) {
                        // getQA shares getOrder's 16-field layout, so the same offsets and the
                        // same 16 bound values apply.
                        int pos = 2 + i * 16;
                        YN = info[pos + 13];
                        AppUtils.debugLog("getAllSite_getQA 최초실행 YN", i + "====================" + YN);
                        if (YN.equals("Y")) {
                            siteNo = AppUtils.toInt(info[pos]);
                            authMethod = info[pos + 1];
                            url = info[pos + 2];
                            setHeader = info[pos + 3];
                            addHeader = info[pos + 4];
                            param_name = info[pos + 5];
                            param_value = info[pos + 6];
                            skey = info[pos + 7];
                            skey_new = info[pos + 8];
                            keysign = info[pos + 9];
                            ikeysub = info[pos + 10];
                            elem_str = info[pos + 11];
                            ajax_type = info[pos + 12];
                            YN = info[pos + 13];
                            next_site_no = AppUtils.toInt(info[pos + 14]);
                            etc = info[pos + 15];

                            sql = insertSql("getQA", 16);
                            args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                    skey, skey_new, keysign, ikeysub, elem_str, ajax_type, YN, next_site_no, etc};
                            AppUtils.debugLog("getAllSite_getQA 최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }
                    }

                    // getCancel uses the same 16-field layout. No progress checkpoint comes before
                    // it, so the bar moves straight from the getQA value to the getBeforeDelivery
                    // value.
                    s = AppUtils.requestServer(con, "getAllSite_getCancel");
                    AppUtils.debugLog("splsh getAllSite_getCancel s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("splsh getAllSite_getCancel no", "------------------------- " + no);
                    for (int i = 0; i < no; i++) {
                        int pos = 2 + i * 16;
                        YN = info[pos + 13];
                        AppUtils.debugLog("getAllSite_getCancel 최초실행 YN", i + "====================" + YN);
                        if (YN.equals("Y")) {
                            siteNo = AppUtils.toInt(info[pos]);
                            authMethod = info[pos + 1];
                            url = info[pos + 2];
                            setHeader = info[pos + 3];
                            addHeader = info[pos + 4];
                            param_name = info[pos + 5];
                            param_value = info[pos + 6];
                            skey = info[pos + 7];
                            skey_new = info[pos + 8];
                            keysign = info[pos + 9];
                            ikeysub = info[pos + 10];
                            elem_str = info[pos + 11];
                            ajax_type = info[pos + 12];
                            YN = info[pos + 13];
                            next_site_no = AppUtils.toInt(info[pos + 14]);
                            etc = info[pos + 15];

                            sql = insertSql("getCancel", 16);
                            args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                    skey, skey_new, keysign, ikeysub, elem_str, ajax_type, YN, next_site_no, etc};
                            AppUtils.debugLog("getAllSite_getCancel 최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }
                    }

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }
                    s = AppUtils.requestServer(con, "getAllSite_getBeforeDelivery");
                    AppUtils.debugLog("splsh getAllSite_getBeforeDelivery s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("splsh getAllSite_getBeforeDelivery no", "------------------------- " + no);
                    for (int i = 0; i < no; i++) {
                        // getBeforeDelivery is the last list with the 16-field layout, with its
                        // flag at offset 13.
                        int pos = 2 + i * 16;
                        YN = info[pos + 13];
                        AppUtils.debugLog("getAllSite_getBeforeDelivery 최초실행 YN", i + "====================" + YN);
                        if (YN.equals("Y")) {
                            siteNo = AppUtils.toInt(info[pos]);
                            authMethod = info[pos + 1];
                            url = info[pos + 2];
                            setHeader = info[pos + 3];
                            addHeader = info[pos + 4];
                            param_name = info[pos + 5];
                            param_value = info[pos + 6];
                            skey = info[pos + 7];
                            skey_new = info[pos + 8];
                            keysign = info[pos + 9];
                            ikeysub = info[pos + 10];
                            elem_str = info[pos + 11];
                            ajax_type = info[pos + 12];
                            YN = info[pos + 13];
                            next_site_no = AppUtils.toInt(info[pos + 14]);
                            etc = info[pos + 15];

                            sql = insertSql("getBeforeDelivery", 16);
                            args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                    skey, skey_new, keysign, ikeysub, elem_str, ajax_type, YN, next_site_no, etc};
                            AppUtils.debugLog("getAllSite_getBeforeDelivery 최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }
                    }

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }
                    s = AppUtils.requestServer(con, "getAllSite_getSales");
                    AppUtils.debugLog("dbutil getAllSite_getSales s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("dbutil getAllSite_getSales no", "------------------------- " + no);
                    for (int i = 0; i < no; i++) {
                        // getSales rows are 14 fields wide, with the flag at offset 12. They carry
                        // ajax_type but no skey_new or next_site_no. For example, row 1 starts at
                        // 16 and has its flag at 28.
                        int pos = 2 + i * 14;
                        YN = info[pos + 12];
                        AppUtils.debugLog("getAllSite_getSales 최초실행 YN", i + "====================" + YN);
                        if (YN.equals("Y")) {
                            siteNo = AppUtils.toInt(info[pos]);
                            authMethod = info[pos + 1];
                            url = info[pos + 2];
                            setHeader = info[pos + 3];
                            addHeader = info[pos + 4];
                            param_name = info[pos + 5];
                            param_value = info[pos + 6];
                            skey = info[pos + 7];
                            keysign = info[pos + 8];
                            ikeysub = info[pos + 9];
                            elem_str = info[pos + 10];
                            ajax_type = info[pos + 11];
                            YN = info[pos + 12];
                            etc = info[pos + 13];

                            sql = insertSql("getSales", 14);
                            args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                    skey, keysign, ikeysub, elem_str, ajax_type, YN, etc};
                            AppUtils.debugLog("getAllSite_getSales 최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }
                    }

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }
                    s = AppUtils.requestServer(con, "getAllSite_errorMsg");
                    AppUtils.debugLog("dbutil getAllSite_errorMsg s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    no = AppUtils.toInt(info[1]);
                    AppUtils.debugLog("dbutil getAllSite_errorMsg no", "------------------------- " + no);
                    // errorMsg rows are 5 fields wide and have no Y/N flag, so every row is
                    // inserted. Row i occupies indices i * 5 + 2 to i * 5 + 6, so row 1 uses 7 to
                    // 11, and only its first field is converted to int.
                    for (int i = 0; i < no; i++) {
                        sql = insertSql("errorMsg", 5);
                        args = new Object[]{AppUtils.toInt(info[i * 5 + 2]), info[i * 5 + 3], info[i * 5 + 4], info[i * 5 + 5], info[i * 5 + 6]};
                        AppUtils.debugLog("getAllSite_errorMsg 최초실행 insert", i + "====================" + sql);
                        db.execSQL(sql, args);
                    }

                    progressValue++;
                    try {
                        splashScreen.startupTask.updateProgress(++progressValue);
                    } catch (Exception e) {
                    }

                    // The version row is written last, after every table has been filled, so its
                    // presence marks a completed rebuild.
                    s = AppUtils.requestServer(con, "getdbVersion");
                    AppUtils.debugLog("splsh getdbVersion s", "------------------------- " + s);
                    info = AppUtils.splitString(s, ",");
                    sql = insertSql("dbVersion", 3);
                    // Reply index 1 is the version number, and indices 2 and 3 fill the other two
                    // columns. The same number is copied into AppUtils.dbVersion below.
                    args = new Object[]{AppUtils.toInt(info[1]), info[2], info[3]};
                    AppUtils.debugLog("getdbVersion_최초실행 insert", "=======================" + sql);
                    db.execSQL(sql, args);

                    // The full path closes its cursor and writable handle here. The shared tail
                    // after the branch then closes the cursor again, along with the readable
                    // handle and the helper.
                    cursor.close();
                    db.close();
                    AppUtils.dbVersion = AppUtils.toInt(info[1]);
                    // A full rebuild reports 0, the same code the incremental path uses when no
                    // update was needed.
                    returnValue = 0;
                } else {
                    int phonedbVersion = 0;
                    cursor.close();
                    // Incremental updates add one version row each, so max(ver) gives the current
                    // local version. It is copied into AppUtils.dbVersion before the comparison,
                    // so callers see it even when no update follows.
                    cursor = dbtemp.rawQuery("SELECT max(ver) FROM dbVersion", null);
                    cursor.moveToNext();
                    phonedbVersion = cursor.getInt(0);
                    AppUtils.dbVersion = phonedbVersion;
                    AppUtils.debugLog("dbUtil phonedbVersion", "" + phonedbVersion);
                    AppUtils.debugLog("dbUtil serverdbVersion", "" + serverDBVersion);

                    // Updates only when the server is strictly ahead. Local 12 with server 15
                    // updates the changed sites and records 15, while local 15 with server 15
                    // returns 0 without writing anything.
                    if (phonedbVersion < serverDBVersion) {
                        db = dbHelper.getWritableDatabase();

                        // Asks the server which site numbers changed after the local version. The
                        // code treats the reply as a '|'-separated list whose last character is a
                        // trailing separator.
                        s = AppUtils.requestServerWithParam(con, "getdbVersion_new", String.valueOf(phonedbVersion));
                        AppUtils.debugLog("dbUtil getdbVersion", s);
                        site_nos = s.replace("|", ",");
                        // A reply of 3|7| becomes 3,7, after the replace, 3,7 once the last
                        // character is dropped, and (3,7) after toSiteNoList. An empty reply makes
                        // substring(0, -1) throw, which ends the sync with -1.
                        siteNos = toSiteNoList(site_nos.substring(0, site_nos.length() - 1));
                        AppUtils.debugLog("dbUtil siteNos : ", siteNos);

                        // The same site list goes with every list request on this path, so each
                        // reply covers only the changed sites. The loops below therefore work per
                        // site_no instead of emptying tables.
                        s = AppUtils.requestServerWithParams(con, "getAllSite", "", siteNos);
                        AppUtils.debugLog("dbUtil getAllSite" + siteNos, s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);

                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }

                        // Uses the same 61-field layout as the full path, but every returned row
                        // is acted on. Rows flagged Y are inserted or updated, and any other flag
                        // deletes the stored row.
                        for (int i = 0; i < no; i++) {
                            int pos = 2 + i * 61;
                            // siteNo is read before the flag check because the delete branch needs
                            // it as well.
                            siteNo = AppUtils.toInt(info[pos]);
                            YN = info[pos + 34];
                            AppUtils.debugLog("getAllSite_최초실행 YN", i + "====================" + YN);
                            if (YN.equals("Y")) {

                                // The previous cursor is closed before the variable is reused. The
                                // existence check reads through the readable handle, while the
                                // writes go through db.
                                cursor.close();
                                cursor = dbtemp.rawQuery("SELECT count(*) FROM siteInfo where site_no=" + siteNo, null);
                                cursor.moveToNext();
                                // A count of 0 means the site is new locally, so it gets a full
                                // insert. Otherwise the stored row is updated in place, keyed by
                                // site_no.
                                if (cursor.getInt(0) == 0) {
                                    siteNo = AppUtils.toInt(info[pos]);
                                    siteName = info[pos + 1];
                                    authMethod = info[pos + 2];
                                    authMethod2 = info[pos + 3];
                                    domainName = info[pos + 4];
                                    syncType = AppUtils.toInt(info[pos + 5]);
                                    url1 = info[pos + 6];
                                    url2 = info[pos + 7];
                                    urlb = info[pos + 8];
                                    login_chk_str = info[pos + 9];
                                    id = info[pos + 10];
                                    pwd = info[pos + 11];
                                    param1_name = info[pos + 12];
                                    param1_value = info[pos + 13];
                                    param2_name = info[pos + 14];
                                    param2_value = info[pos + 15];
                                    param3_name = info[pos + 16];
                                    param3_value = info[pos + 17];
                                    param4_name = info[pos + 18];
                                    param4_value = info[pos + 19];
                                    param5_name = info[pos + 20];
                                    param5_value = info[pos + 21];
                                    param6_name = info[pos + 22];
                                    param6_value = info[pos + 23];
                                    param7_name = info[pos + 24];
                                    param7_value = info[pos + 25];
                                    skey = info[pos + 26];
                                    ikey = AppUtils.toInt(info[pos + 27]);
                                    keysign = info[pos + 28];
                                    ikeysub1 = AppUtils.toInt(info[pos + 29]);
                                    ikeysub2 = AppUtils.toInt(info[pos + 30]);
                                    str1 = info[pos + 31];
                                    str2 = info[pos + 32];
                                    str3 = info[pos + 33];
                                    YN = info[pos + 34];
                                    etc = info[pos + 35];
                                    new_order_type = AppUtils.toInt(info[pos + 36]);
                                    qa_type1 = AppUtils.toInt(info[pos + 37]);
                                    qa_type2 = AppUtils.toInt(info[pos + 38]);
                                    qa_url = info[pos + 39];
                                    qa1_skey = info[pos + 40];
                                    qa1_ikey = AppUtils.toInt(info[pos + 41]);
                                    qa1_keysign = info[pos + 42];
                                    qa1_ikeysub1 = AppUtils.toInt(info[pos + 43]);
                                    qa1_ikeysub2 = AppUtils.toInt(info[pos + 44]);
                                    qa1_str1 = info[pos + 45];
                                    qa1_str2 = info[pos + 46];
                                    qa1_str3 = info[pos + 47];
                                    qa2_skey = info[pos + 48];
                                    qa2_ikey = AppUtils.toInt(info[pos + 49]);
                                    qa2_keysign = info[pos + 50];
                                    qa2_ikeysub1 = AppUtils.toInt(info[pos + 51]);
                                    qa2_ikeysub2 = AppUtils.toInt(info[pos + 52]);
                                    qa2_str1 = info[pos + 53];
                                    qa2_str2 = info[pos + 54];
                                    qa2_str3 = info[pos + 55];
                                    site_ajax_type = AppUtils.toInt(info[pos + 56]);
                                    login_type = AppUtils.toInt(info[pos + 57]);
                                    qry_site = info[pos + 58];
                                    charSet = info[pos + 59];
                                    order_seq = AppUtils.toInt(info[pos + 60]);

                                    sql = insertSql("siteInfo", 61);
                                    args = new Object[]{siteNo, siteName, authMethod, authMethod2, domainName, syncType,
                                            url1, url2, urlb, login_chk_str, id, pwd,
                                            param1_name, param1_value, param2_name, param2_value,
                                            param3_name, param3_value, param4_name, param4_value,
                                            param5_name, param5_value, param6_name, param6_value,
                                            param7_name, param7_value, skey, ikey, keysign,
                                            ikeysub1, ikeysub2, str1, str2, str3, YN, etc,
                                            new_order_type, qa_type1, qa_type2, qa_url, qa1_skey,
                                            qa1_ikey, qa1_keysign, qa1_ikeysub1, qa1_ikeysub2, qa1_str1, qa1_str2, qa1_str3,
                                            qa2_skey, qa2_ikey, qa2_keysign, qa2_ikeysub1, qa2_ikeysub2, qa2_str1, qa2_str2, qa2_str3,
                                            site_ajax_type, login_type, qry_site, charSet, order_seq};
                                    AppUtils.debugLog("getAllSite_insert", i + "====================" + sql);
                                } else {
                                    // The update branch reads the same offsets as the insert,
                                    // except site_no, which keeps the value read above and becomes
                                    // the last WHERE argument.
                                    syncType = AppUtils.toInt(info[pos + 5]);
                                    siteName = info[pos + 1];
                                    authMethod = info[pos + 2];
                                    authMethod2 = info[pos + 3];
                                    domainName = info[pos + 4];
                                    url1 = info[pos + 6];
                                    url2 = info[pos + 7];
                                    urlb = info[pos + 8];
                                    login_chk_str = info[pos + 9];
                                    id = info[pos + 10];
                                    pwd = info[pos + 11];
                                    param1_name = info[pos + 12];
                                    param1_value = info[pos + 13];
                                    param2_name = info[pos + 14];
                                    param2_value = info[pos + 15];
                                    param3_name = info[pos + 16];
                                    param3_value = info[pos + 17];
                                    param4_name = info[pos + 18];
                                    param4_value = info[pos + 19];
                                    param5_name = info[pos + 20];
                                    param5_value = info[pos + 21];
                                    param6_name = info[pos + 22];
                                    param6_value = info[pos + 23];
                                    param7_name = info[pos + 24];
                                    param7_value = info[pos + 25];
                                    skey = info[pos + 26];
                                    ikey = AppUtils.toInt(info[pos + 27]);
                                    keysign = info[pos + 28];
                                    ikeysub1 = AppUtils.toInt(info[pos + 29]);
                                    ikeysub2 = AppUtils.toInt(info[pos + 30]);
                                    str1 = info[pos + 31];
                                    str2 = info[pos + 32];
                                    str3 = info[pos + 33];
                                    YN = info[pos + 34];
                                    etc = info[pos + 35];
                                    new_order_type = AppUtils.toInt(info[pos + 36]);
                                    qa_type1 = AppUtils.toInt(info[pos + 37]);
                                    qa_type2 = AppUtils.toInt(info[pos + 38]);
                                    qa_url = info[pos + 39];
                                    qa1_skey = info[pos + 40];
                                    qa1_ikey = AppUtils.toInt(info[pos + 41]);
                                    qa1_keysign = info[pos + 42];
                                    qa1_ikeysub1 = AppUtils.toInt(info[pos + 43]);
                                    qa1_ikeysub2 = AppUtils.toInt(info[pos + 44]);
                                    qa1_str1 = info[pos + 45];
                                    qa1_str2 = info[pos + 46];
                                    qa1_str3 = info[pos + 47];
                                    qa2_skey = info[pos + 48];
                                    qa2_ikey = AppUtils.toInt(info[pos + 49]);
                                    qa2_keysign = info[pos + 50];
                                    qa2_ikeysub1 = AppUtils.toInt(info[pos + 51]);
                                    qa2_ikeysub2 = AppUtils.toInt(info[pos + 52]);
                                    qa2_str1 = info[pos + 53];
                                    qa2_str2 = info[pos + 54];
                                    qa2_str3 = info[pos + 55];
                                    site_ajax_type = AppUtils.toInt(info[pos + 56]);
                                    login_type = AppUtils.toInt(info[pos + 57]);
                                    qry_site = info[pos + 58];
                                    charSet = info[pos + 59];
                                    order_seq = AppUtils.toInt(info[pos + 60]);
                                    // The SET list names each column explicitly, so its order must
                                    // match the args array exactly. The value held in
                                    // site_ajax_type goes to the ajax_type column, and qry_site
                                    // goes to the country column.
                                    sql = "update siteInfo set site_name=?, auth_method=?, auth_method2=?, domain_name=?, sync_type=?" +
                                            ", url1=?, url2=?, urlb=?, login_chk_str=?, id=?, pwd=?, param1_name=?, param1_value=?" +
                                            ", param2_name=?, param2_value=?, param3_name=?, param3_value=?" +
                                            ", param4_name=?, param4_value=?, param5_name=?, param5_value=?" +
                                            ", param6_name=?, param6_value=?, param7_name=?, param7_value=?, skey=?, ikey=?" +
                                            ", keysign=?, ikeysub1=?, ikeysub2=?, str1=?, str2=?, str3=?, YN=?, etc=?" +
                                            ", new_order_type=?, qa_type1=?, qa_type2=?, qa_url=?, qa1_skey=?, qa1_ikey=?" +
                                            ", qa1_keysign=?, qa1_ikeysub1=?, qa1_ikeysub2=?, qa1_str1=?, qa1_str2=?, qa1_str3=?" +
                                            ", qa2_skey=?, qa2_ikey=?, qa2_keysign=?, qa2_ikeysub1=?, qa2_ikeysub2=?" +
                                            ", qa2_str1=?, qa2_str2=?, qa2_str3=?, ajax_type=?, login_type=?" +
                                            ", country=?, charSet=?, order_seq=?" +
                                            " where site_no=?;";
                                    // Binds 60 SET values in column order followed by siteNo for
                                    // the WHERE clause, 61 values in all to match the 61
                                    // placeholders.
                                    args = new Object[]{siteName, authMethod, authMethod2, domainName, syncType,
                                            url1, url2, urlb, login_chk_str, id, pwd, param1_name, param1_value,
                                            param2_name, param2_value, param3_name, param3_value,
                                            param4_name, param4_value, param5_name, param5_value,
                                            param6_name, param6_value, param7_name, param7_value, skey, ikey,
                                            keysign, ikeysub1, ikeysub2, str1, str2, str3, YN, etc,
                                            new_order_type, qa_type1, qa_type2, qa_url, qa1_skey, qa1_ikey,
                                            qa1_keysign, qa1_ikeysub1, qa1_ikeysub2, qa1_str1, qa1_str2, qa1_str3,
                                            qa2_skey, qa2_ikey, qa2_keysign, qa2_ikeysub1, qa2_ikeysub2,
                                            qa2_str1, qa2_str2, qa2_str3, site_ajax_type, login_type,
                                            qry_site, charSet, order_seq,
                                            siteNo};
                                    AppUtils.debugLog("getAllSite_update", i + "===================================" + sql);
                                }
                                // Both branches have prepared sql and args, so this one call runs
                                // whichever statement was chosen.
                                db.execSQL(sql, args);
                            } else {
                                // Rows not flagged Y remove the site locally. siteNo is an int at
                                // this point, so the statement is built by concatenation without
                                // bound arguments.
                                sql = "delete from siteInfo where site_no=" + siteNo + ";";
                                AppUtils.debugLog("getAllSite_delete siteInfo", i + "===================================" + sql);
                                db.execSQL(sql);
                            }
                        }

                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }
                        // beforeLogin follows the same insert, update or delete pattern, using the
                        // 13-field layout with its flag at offset 11.
                        s = AppUtils.requestServerWithParams(con, "getAllSite_beforeLogin", "", siteNos);
                        AppUtils.debugLog("splash getAllSite_beforeLogin", s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);

                        for (int i = 0; i < no; i++) {
                            int pos = 2 + i * 13;
                            siteNo = AppUtils.toInt(info[pos]);
                            YN = info[pos + 11];
                            AppUtils.debugLog("getAllSite_beforeLogin최초실행 YN", i + "====================" + YN);
                            if (YN.equals("Y")) {
                                cursor.close();
                                cursor = dbtemp.rawQuery("SELECT count(*) FROM beforeLogin where site_no=" + siteNo, null);
                                cursor.moveToNext();
                                if (cursor.getInt(0) == 0) {
                                    siteNo = AppUtils.toInt(info[pos]);
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    keysign = info[pos + 8];
                                    ikeysub = info[pos + 9];
                                    elem_str = info[pos + 10];
                                    YN = info[pos + 11];
                                    etc = info[pos + 12];

                                    sql = insertSql("beforeLogin", 13);
                                    args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                            skey, keysign, ikeysub, elem_str, YN, etc};
                                    AppUtils.debugLog("getAllSite_beforeLogin insert", i + "====================" + sql);
                                } else {
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    keysign = info[pos + 8];
                                    ikeysub = info[pos + 9];
                                    elem_str = info[pos + 10];
                                    YN = info[pos + 11];
                                    etc = info[pos + 12];
                                    // Updates every column except site_no. The 12 SET values plus
                                    // siteNo make the 13 bound arguments.
                                    sql = "update beforeLogin set auth_method=?, url=?, setHeader=?, addHeader=?" +
                                            ", param_name=?, param_value=?, skey=?, keysign=?" +
                                            ", ikeysub=?, elem_str=?, yn=?, etc=? where site_no=?;";
                                    args = new Object[]{authMethod, url, setHeader, addHeader,
                                            param_name, param_value, skey, keysign,
                                            ikeysub, elem_str, YN, etc, siteNo};
                                    AppUtils.debugLog("getAllSite_beforeLogin update", i + "===================================" + sql);
                                }
                                db.execSQL(sql, args);
                            } else {
                                sql = "delete from beforeLogin where site_no=" + siteNo + ";";
                                AppUtils.debugLog("getAllSite_beforeLogin delete beforeLogin", i + "===================================" + sql);
                                db.execSQL(sql);
                            }
                        }

                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }
                        // mainLogin follows the same per-site pattern, using the 16-field layout
                        // with its flag at offset 14.
                        s = AppUtils.requestServerWithParams(con, "getAllSite_mainLogin", "", siteNos);
                        AppUtils.debugLog("splash getAllSite_mainLogin", s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);
                        for (int i = 0; i < no; i++) {
                            int pos = 2 + i * 16;
                            siteNo = AppUtils.toInt(info[pos]);
                            YN = info[pos + 14];
                            AppUtils.debugLog("getAllSite_mainLogin 최초실행 YN", i + "====================" + YN);
                            if (YN.equals("Y")) {
                                cursor.close();
                                cursor = dbtemp.rawQuery("SELECT count(*) FROM mainLogin where site_no=" + siteNo, null);
                                cursor.moveToNext();
                                if (cursor.getInt(0) == 0) {
                                    siteNo = AppUtils.toInt(info[pos]);
                                    html = info[pos + 1];
                                    authMethod = info[pos + 2];
                                    url = info[pos + 3];
                                    id = info[pos + 4];
                                    pwd = info[pos + 5];
                                    setHeader = info[pos + 6];
                                    addHeader = info[pos + 7];
                                    param_name = info[pos + 8];
                                    param_value = info[pos + 9];
                                    skey = info[pos + 10];
                                    keysign = info[pos + 11];
                                    ikeysub = info[pos + 12];
                                    elem_str = info[pos + 13];
                                    YN = info[pos + 14];
                                    etc = info[pos + 15];

                                    sql = insertSql("mainLogin", 16);
                                    args = new Object[]{siteNo, html, authMethod, url, id, pwd, setHeader, addHeader,
                                            param_name, param_value, skey, keysign, ikeysub, elem_str, YN, etc};
                                    AppUtils.debugLog("getAllSite_mainLogin insert", i + "====================" + sql);
                                } else {
                                    html = info[pos + 1];
                                    authMethod = info[pos + 2];
                                    url = info[pos + 3];
                                    id = info[pos + 4];
                                    pwd = info[pos + 5];
                                    setHeader = info[pos + 6];
                                    addHeader = info[pos + 7];
                                    param_name = info[pos + 8];
                                    param_value = info[pos + 9];
                                    skey = info[pos + 10];
                                    keysign = info[pos + 11];
                                    ikeysub = info[pos + 12];
                                    elem_str = info[pos + 13];
                                    YN = info[pos + 14];
                                    etc = info[pos + 15];
                                    // Binds 15 SET values, then siteNo. html, id and pwd are
                                    // refreshed together with the request settings.
                                    sql = "update mainLogin set html=?, auth_method=?, url=?, id=?, pwd=?" +
                                            ", setHeader=?, addHeader=?, param_name=?, param_value=?, skey=?" +
                                            ", keysign=?, ikeysub=?, elem_str=?, yn=?, etc=? where site_no=?;";
                                    args = new Object[]{html, authMethod, url, id, pwd,
                                            setHeader, addHeader, param_name, param_value, skey,
                                            keysign, ikeysub, elem_str, YN, etc, siteNo};
                                    AppUtils.debugLog("getAllSite_mainLogin update", i + "===================================" + sql);
                                }
                                db.execSQL(sql, args);
                            } else {
                                sql = "delete from mainLogin where site_no=" + siteNo + ";";
                                AppUtils.debugLog("getAllSite_mainLogin delete mainLogin", i + "===================================" + sql);
                                db.execSQL(sql);
                            }
                        }

                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }
                        // afterLogin follows the per-site pattern, using the 13-field layout with
                        // its flag at offset 11.
                        s = AppUtils.requestServerWithParams(con, "getAllSite_afterLogin", "", siteNos);
                        AppUtils.debugLog("splash getAllSite_afterLogin", s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);
                        for (int i = 0; i < no; i++) {
                            int pos = 2 + i * 13;
                            siteNo = AppUtils.toInt(info[pos]);
                            YN = info[pos + 11];
                            AppUtils.debugLog("getAllSite_afterLogin 최초실행 YN", i + "====================" + YN);
                            if (YN.equals("Y")) {
                                cursor.close();
                                cursor = dbtemp.rawQuery("SELECT count(*) FROM afterLogin where site_no=" + siteNo, null);
                                cursor.moveToNext();
                                if (cursor.getInt(0) == 0) {
                                    siteNo = AppUtils.toInt(info[pos]);
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    keysign = info[pos + 8];
                                    ikeysub = info[pos + 9];
                                    elem_str = info[pos + 10];
                                    YN = info[pos + 11];
                                    etc = info[pos + 12];

                                    sql = insertSql("afterLogin", 13);
                                    args = new Object[]{siteNo, authMethod, url, setHeader, addHeader,
                                            param_name, param_value, skey, keysign, ikeysub, elem_str, YN, etc};
                                    AppUtils.debugLog("getAllSite_afterLogin insert", i + "====================" + sql);
                                } else {
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    keysign = info[pos + 8];
                                    ikeysub = info[pos + 9];
                                    elem_str = info[pos + 10];
                                    YN = info[pos + 11];
                                    etc = info[pos + 12];
                                    // Binds 12 SET values plus siteNo, the same shape as the
                                    // beforeLogin update.
                                    sql = "update afterLogin set auth_method=?, url=?, setHeader=?, addHeader=?, param_name=?" +
                                            ", param_value=?, skey=?, keysign=?, ikeysub=?, elem_str=?" +
                                            ", YN=?, etc=? where site_no=?;";
                                    args = new Object[]{authMethod, url, setHeader, addHeader, param_name,
                                            param_value, skey, keysign, ikeysub, elem_str,
                                            YN, etc, siteNo};
                                    AppUtils.debugLog("getAllSite_afterLogin update", i + "===================================" + sql);
                                }
                                db.execSQL(sql, args);
                            } else {
                                sql = "delete from afterLogin where site_no=" + siteNo + ";";
                                AppUtils.debugLog("getAllSite_afterLogin delete", i + "===================================" + sql);
                                db.execSQL(sql);
                            }
                        }

                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }
                        // getOrder follows the per-site pattern, using the 16-field layout with
                        // its flag at offset 13.
                        s = AppUtils.requestServerWithParams(con, "getAllSite_getOrder", "", siteNos);
                        AppUtils.debugLog("splash getAllSite_getOrder", s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);
                        for (int i = 0; i < no; i++) {
                            int pos = 2 + i * 16;
                            siteNo = AppUtils.toInt(info[pos]);
                            YN = info[pos + 13];
                            AppUtils.debugLog("getAllSite_getOrder 최초실행 YN", i + "====================" + YN);
                            if (YN.equals("Y")) {
                                cursor.close();
                                cursor = dbtemp.rawQuery("SELECT count(*) FROM getOrder where site_no=" + siteNo, null);
                                cursor.moveToNext();
                                if (cursor.getInt(0) == 0) {
                                    siteNo = AppUtils.toInt(info[pos]);
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    skey_new = info[pos + 8];
                                    keysign = info[pos + 9];
                                    ikeysub = info[pos + 10];
                                    elem_str = info[pos + 11];
                                    ajax_type = info[pos + 12];
                                    YN = info[pos + 13];
                                    next_site_no = AppUtils.toInt(info[pos + 14]);
                                    etc = info[pos + 15];
                                    sql = insertSql("getOrder", 16);
                                    args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                            skey, skey_new, keysign, ikeysub, elem_str, ajax_type, YN, next_site_no, etc};
                                    AppUtils.debugLog("getAllSite_getOrder insert", i + "====================" + sql);
                                } else {
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    skey_new = info[pos + 8];
                                    keysign = info[pos + 9];
                                    ikeysub = info[pos + 10];
                                    elem_str = info[pos + 11];
                                    ajax_type = info[pos + 12];
                                    YN = info[pos + 13];
                                    next_site_no = AppUtils.toInt(info[pos + 14]);
                                    etc = info[pos + 15];
                                    // Binds 15 SET values, including skey_new and next_site_no,
                                    // then siteNo for the WHERE clause.
                                    sql = "update getOrder set auth_method=?, url=?, setHeader=?, addHeader=?, param_name=?" +
                                            ", param_value=?, skey=?, skey_new=?, keysign=?, ikeysub=?" +
                                            ", elem_str=?, ajax_type=?, YN=?, next_site_no=?, etc=? where site_no=?;";
                                    args = new Object[]{authMethod, url, setHeader, addHeader, param_name,
                                            param_value, skey, skey_new, keysign, ikeysub,
                                            elem_str, ajax_type, YN, next_site_no, etc, siteNo};
                                    AppUtils.debugLog("getAllSite_getOrder update", i + "===================================" + sql);
                                }
                                db.execSQL(sql, args);
                            } else {
                                sql = "delete from getOrder where site_no=" + siteNo + ";";
                                AppUtils.debugLog("getAllSite_getOrder delete", i + "===================================" + sql);
                                db.execSQL(sql);
                            }
                        }

                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }
                        // getQA follows the per-site pattern with getOrder's layout and the same
                        // update columns.
                        s = AppUtils.requestServerWithParams(con, "getAllSite_getQA", "", siteNos);
                        AppUtils.debugLog("splash getAllSite_getQA", s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);
                        for (int i = 0; i < no; i++) {
                            int pos = 2 + i * 16;
                            siteNo = AppUtils.toInt(info[pos]);
                            YN = info[pos + 13];
                            AppUtils.debugLog("getAllSite_getQA 최초실행 YN", i + "====================" + YN);
                            if (YN.equals("Y")) {
                                cursor.close();
                                cursor = dbtemp.rawQuery("SELECT count(*) FROM getQA where site_no=" + siteNo, null);
                                cursor.moveToNext();
                                if (cursor.getInt(0) == 0) {
                                    siteNo = AppUtils.toInt(info[pos]);
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    skey_new = info[pos + 8];
                                    keysign = info[pos + 9];
                                    ikeysub = info[pos + 10];
                                    elem_str = info[pos + 11];
                                    ajax_type = info[pos + 12];
                                    YN = info[pos + 13];
                                    next_site_no = AppUtils.toInt(info[pos + 14]);
                                    etc = info[pos + 15];
                                    sql = insertSql("getQA", 16);
                                    args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                            skey, skey_new, keysign, ikeysub, elem_str, ajax_type, YN, next_site_no, etc};
                                    AppUtils.debugLog("getAllSite_getQA insert", i + "====================" + sql);
                                } else {
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    skey_new = info[pos + 8];
                                    keysign = info[pos + 9];
                                    ikeysub = info[pos + 10];
                                    elem_str = info[pos + 11];
                                    ajax_type = info[pos + 12];
                                    YN = info[pos + 13];
                                    next_site_no = AppUtils.toInt(info[pos + 14]);
                                    etc = info[pos + 15];
                                    sql = "update getQA set auth_method=?, url=?, setHeader=?, addHeader=?, param_name=?" +
                                            ", param_value=?, skey=?, skey_new=?, keysign=?, ikeysub=?" +
                                            ", elem_str=?, ajax_type=?, YN=?, next_site_no=?, etc=? where site_no=?;";
                                    args = new Object[]{authMethod, url, setHeader, addHeader, param_name,
                                            param_value, skey, skey_new, keysign, ikeysub,
                                            elem_str, ajax_type, YN, next_site_no, etc, siteNo};
                                    AppUtils.debugLog("getAllSite_getQA update", i + "===================================" + sql);
                                }
                                db.execSQL(sql, args);
                            } else {
                                sql = "delete from getQA where site_no=" + siteNo + ";";
                                AppUtils.debugLog("getAllSite_getQA delete afterLogin", i + "===================================" + sql);
                                db.execSQL(sql);
                            }
                        }

                        // getCancel follows the same pattern and layout. As on the full path, no
                        // progress checkpoint comes before it.
                        s = AppUtils.requestServerWithParams(con, "getAllSite_getCancel", "", siteNos);
                        AppUtils.debugLog("splash getAllSite_getCancel", s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);
                        for (int i = 0; i < no; i++) {
                            int pos = 2 + i * 16;
                            siteNo = AppUtils.toInt(info[pos]);
                            YN = info[pos + 13];
                            AppUtils.debugLog("getAllSite_getCancel 최초실행 YN", i + "====================" + YN);
                            if (YN.equals("Y")) {
                                cursor.close();
                                cursor = dbtemp.rawQuery("SELECT count(*) FROM getCancel where site_no=" + siteNo, null);
                                cursor.moveToNext();
                                if (cursor.getInt(0) == 0) {
                                    siteNo = AppUtils.toInt(info[pos]);
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    skey_new = info[pos + 8];
                                    keysign = info[pos + 9];
                                    ikeysub = info[pos + 10];
                                    elem_str = info[pos + 11];
                                    ajax_type = info[pos + 12];
                                    YN = info[pos + 13];
                                    next_site_no = AppUtils.toInt(info[pos + 14]);
                                    etc = info[pos + 15];
                                    sql = insertSql("getCancel", 16);
                                    args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                            skey, skey_new, keysign, ikeysub, elem_str, ajax_type, YN, next_site_no, etc};
                                    AppUtils.debugLog("getAllSite_getCancel insert", i + "====================" + sql);
                                } else {
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    skey_new = info[pos + 8];
                                    keysign = info[pos + 9];
                                    ikeysub = info[pos + 10];
                                    elem_str = info[pos + 11];
                                    ajax_type = info[pos + 12];
                                    YN = info[pos + 13];
                                    next_site_no = AppUtils.toInt(info[pos + 14]);
                                    etc = info[pos + 15];
                                    sql = "update getCancel set auth_method=?, url=?, setHeader=?, addHeader=?, param_name=?" +
                                            ", param_value=?, skey=?, skey_new=?, keysign=?, ikeysub=?" +
                                            ", elem_str=?, ajax_type=?, YN=?, next_site_no=?, etc=? where site_no=?;";
                                    args = new Object[]{authMethod, url, setHeader, addHeader, param_name,
                                            param_value, skey, skey_new, keysign, ikeysub,
                                            elem_str, ajax_type, YN, next_site_no, etc, siteNo};
                                    AppUtils.debugLog("getAllSite_getCancel update", i + "===================================" + sql);
                                }
                                db.execSQL(sql, args);
                            } else {
                                sql = "delete from getCancel where site_no=" + siteNo + ";";
                                AppUtils.debugLog("getAllSite_getCancel delete afterLogin", i + "===================================" + sql);
                                db.execSQL(sql);
                            }
                        }

                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }
                        // getBeforeDelivery follows the per-site pattern, using the 16-field
                        // layout with its flag at offset 13.
                        s = AppUtils.requestServerWithParams(con, "getAllSite_getBeforeDelivery", "", siteNos);
                        AppUtils.debugLog("splash getAllSite_getBeforeDelivery", s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);
                        for (int i = 0; i < no; i++) {
                            int pos = 2 + i * 16;
                            siteNo = AppUtils.toInt(info[pos]);
                            YN = info[pos + 13];
                            AppUtils.debugLog("getAllSite_getBeforeDelivery 최초실행 YN", i + "====================" + YN);
                            if (YN.equals("Y")) {
                                cursor.close();
                                cursor = dbtemp.rawQuery("SELECT count(*) FROM getBeforeDelivery where site_no=" + siteNo, null);
                                cursor.moveToNext();
                                if (cursor.getInt(0) == 0) {
                                    siteNo = AppUtils.toInt(info[pos]);
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    skey_new = info[pos + 8];
                                    keysign = info[pos + 9];
                                    ikeysub = info[pos + 10];
                                    elem_str = info[pos + 11];
                                    ajax_type = info[pos + 12];
                                    YN = info[pos + 13];
                                    next_site_no = AppUtils.toInt(info[pos + 14]);
                                    etc = info[pos + 15];
                                    sql = insertSql("getBeforeDelivery", 16);
                                    args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                            skey, skey_new, keysign, ikeysub, elem_str, ajax_type, YN, next_site_no, etc};
                                    AppUtils.debugLog("getAllSite_getBeforeDelivery insert", i + "====================" + sql);
                                } else {
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    skey_new = info[pos + 8];
                                    keysign = info[pos + 9];
                                    ikeysub = info[pos + 10];
                                    elem_str = info[pos + 11];
                                    ajax_type = info[pos + 12];
                                    YN = info[pos + 13];
                                    next_site_no = AppUtils.toInt(info[pos + 14]);
                                    etc = info[pos + 15];
                                    sql = "update getBeforeDelivery set auth_method=?, url=?, setHeader=?, addHeader=?, param_name=?" +
                                            ", param_value=?, skey=?, skey_new=?, keysign=?, ikeysub=?" +
                                            ", elem_str=?, ajax_type=?, YN=?, next_site_no=?, etc=? where site_no=?;";
                                    args = new Object[]{authMethod, url, setHeader, addHeader, param_name,
                                            param_value, skey, skey_new, keysign, ikeysub,
                                            elem_str, ajax_type, YN, next_site_no, etc, siteNo};
                                    AppUtils.debugLog("getAllSite_getBeforeDelivery update", i + "===================================" + sql);
                                }
                                db.execSQL(sql, args);
                            } else {
                                sql = "delete from getBeforeDelivery where site_no=" + siteNo + ";";
                                AppUtils.debugLog("getAllSite_getBeforeDelivery delete", i + "===================================" + sql);
                                db.execSQL(sql);
                            }
                        }

                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }
                        // getSales follows the per-site pattern, using the 14-field layout with
                        // its flag at offset 12.
                        s = AppUtils.requestServerWithParams(con, "getAllSite_getSales", "", siteNos);
                        AppUtils.debugLog("dbUtil getAllSite_getSales", s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);
                        for (int i = 0; i < no; i++) {
                            int pos = 2 + i * 14;
                            siteNo = AppUtils.toInt(info[pos]);
                            YN = info[pos + 12];
                            AppUtils.debugLog("getAllSite_getSales 최초실행 YN", i + "====================" + YN);
                            if (YN.equals("Y")) {
                                cursor.close();
                                cursor = dbtemp.rawQuery("SELECT count(*) FROM getSales where site_no=" + siteNo, null);
                                cursor.moveToNext();
                                if (cursor.getInt(0) == 0) {
                                    siteNo = AppUtils.toInt(info[pos]);
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    keysign = info[pos + 8];
                                    ikeysub = info[pos + 9];
                                    elem_str = info[pos + 10];
                                    ajax_type = info[pos + 11];
                                    YN = info[pos + 12];
                                    etc = info[pos + 13];

                                    sql = insertSql("getSales", 14);
                                    args = new Object[]{siteNo, authMethod, url, setHeader, addHeader, param_name, param_value,
                                            skey, keysign, ikeysub, elem_str, ajax_type, YN, etc};
                                    AppUtils.debugLog("getAllSite_getSales insert", i + "====================" + sql);
                                } else {
                                    authMethod = info[pos + 1];
                                    url = info[pos + 2];
                                    setHeader = info[pos + 3];
                                    addHeader = info[pos + 4];
                                    param_name = info[pos + 5];
                                    param_value = info[pos + 6];
                                    skey = info[pos + 7];
                                    keysign = info[pos + 8];
                                    ikeysub = info[pos + 9];
                                    elem_str = info[pos + 10];
                                    ajax_type = info[pos + 11];
                                    YN = info[pos + 12];
                                    etc = info[pos + 13];
                                    // Binds 13 SET values, then siteNo. getSales has ajax_type but
                                    // neither skey_new nor next_site_no.
                                    sql = "update getSales set auth_method=?, url=?, setHeader=?, addHeader=?, param_name=?" +
                                            ", param_value=?, skey=?, keysign=?, ikeysub=?, elem_str=?, ajax_type=?" +
                                            ", YN=?, etc=? where site_no=?;";
                                    args = new Object[]{authMethod, url, setHeader, addHeader, param_name,
                                            param_value, skey, keysign, ikeysub, elem_str, ajax_type,
                                            YN, etc, siteNo};
                                    AppUtils.debugLog("getAllSite_getSales update", i + "===================================" + sql);
                                }
                                db.execSQL(sql, args);
                            } else {
                                sql = "delete from getSales where site_no=" + siteNo + ";";
                                AppUtils.debugLog("getAllSite_getSales delete afterLogin", i + "===================================" + sql);
                                db.execSQL(sql);
                            }
                        }


                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }
                        // errorMsg rows carry no flag and are not checked for existence. Every
                        // stored message for the changed sites is deleted first, and the server's
                        // current messages are then inserted afresh. With siteNos (3,7), this
                        // becomes delete from errorMsg where site_no in (3,7).
                        sql = "delete from errorMsg where site_no in " + siteNos + ";";
                        AppUtils.debugLog("getAllSite_errorMsg delete errorMsg", "===================================" + sql);
                        db.execSQL(sql);

                        s = AppUtils.requestServerWithParams(con, "getAllSite_errorMsg", "", siteNos);
                        AppUtils.debugLog("dbutil getAllSite_errorMsg s", "------------------------- " + s);
                        info = AppUtils.splitString(s, ",");
                        no = AppUtils.toInt(info[1]);
                        AppUtils.debugLog("dbutil getAllSite_errorMsg no", "------------------------- " + no);
                        // Uses the same 5-field layout as the full path, and every returned row is
                        // inserted.
                        for (int i = 0; i < no; i++) {
                            sql = insertSql("errorMsg", 5);
                            args = new Object[]{AppUtils.toInt(info[i * 5 + 2]),
                                    info[i * 5 + 3], info[i * 5 + 4], info[i * 5 + 5], info[i * 5 + 6]};
                            AppUtils.debugLog("getAllSite_errorMsg 최초실행 insert", i + "====================" + sql);
                            db.execSQL(sql, args);
                        }

                        progressValue++;
                        try {
                            splashScreen.startupTask.updateProgress(++progressValue);
                        } catch (Exception e) {
                        }

                        // A new row is added rather than the old one replaced, and the max(ver)
                        // query will pick it up next time. The two text columns are left empty
                        // here, whereas the full path copies them from the server.
                        sql = "insert into dbVersion values(" + serverDBVersion + ", '','');";
                        db.execSQL(sql);

                        db.close();
                        // Set only after every write has succeeded, and 1 tells the caller that
                        // the changed sites were applied.
                        AppUtils.dbVersion = serverDBVersion;
                        returnValue = 1;
                    } else {
                        // The local version already matches or exceeds the server's, so nothing is
                        // written.
                        returnValue = 0;
                    }
                }
                // Shared tail for all three outcomes, closing the cursor, the readable handle and
                // the helper. It is skipped when an exception jumps to the catch.
                cursor.close();

                dbtemp.close();

                dbHelper.close();
            } catch (Exception e) {
                // Any failure in the requests, parsing or SQL ends here. Writes made before it are
                // not undone, and the exception is also written to the app log with a label naming
                // the caller.
                returnValue = -1;
                e.printStackTrace();
                AppUtils.writeLog("-1, " + AppUtils.formatException("splash.checkdbVersion", e));
            }
            return returnValue;
        }
    }

    /**
     * Builds a new helper for the site database on every call. Each method here opens its own
     * helper this way instead of sharing one, and closes it when done.
     */
    public static SiteDbHelper getDbHelper(Context con) {
        SiteDbHelper dbHelper = new SiteDbHelper(con, "shopKeeper.db", null, 65);
        return dbHelper;
    }

    /**
     * Builds a parameterised INSERT with one placeholder per column, in table order. For table
     * errorMsg and 5 columns, the result is insert into errorMsg values(?, ?, ?, ?, ?); and a
     * count of 0 gives values();.
     */
    private static String insertSql(String table, int columnCount) {
        StringBuilder sb = new StringBuilder("insert into ").append(table).append(" values(");
        for (int i = 0; i < columnCount; i++) {
            // A comma goes before every placeholder except the first, so no trailing separator is
            // left.
            if (i > 0)
                sb.append(", ");
            sb.append('?');
        }
        return sb.append(");").toString();
    }

    /**
     * Turns a comma-separated list of site numbers into a parenthesised list for SQL IN clauses
     * and request parameters. Each part is trimmed and blank parts are skipped, so ' 3, ,7'
     * becomes (3,7). A non-numeric part throws NumberFormatException, and input with no numbers
     * gives ().
     */
    private static String toSiteNoList(String siteNoCsv) {
        StringBuilder list = new StringBuilder("(");
        int count = 0;
        for (String part : siteNoCsv.split(",")) {
            String trimmed = part.trim();
            if (trimmed.length() == 0)
                continue;
            // count++ yields its old value, so the separator is added before every number except
            // the first.
            if (count++ > 0)
                list.append(",");
            // Writing out the parsed int instead of the original text means the result holds only
            // digits, an optional minus sign and the separators.
            list.append(Integer.parseInt(trimmed));
        }
        return list.append(")").toString();
    }

    /**
     * Asks the server for its highest version number and converts the reply with AppUtils.toInt.
     * syncDatabase calls this once, before choosing a path.
     */
    public synchronized static int getServerDbVersion(Context con) {
        int serverdbVersion = AppUtils.toInt(AppUtils.requestServer(con, "getMaxdbVersion"));
        return serverdbVersion;
    }

    /**
     * Looks up a site's name in siteInfo. If several rows match, the last one read wins. No match
     * or any exception returns null, and the exception is written to the app log.
     */
    public synchronized static String getSiteName(Context con, int siteNo) {
        SiteDbHelper dbHelper;
        SQLiteDatabase db;
        Cursor cursor;
        String site_name = null;
        try {
            dbHelper = getDbHelper(con);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT site_name FROM siteInfo WHERE site_no = " + siteNo, null);
            while (cursor.moveToNext()) {
                site_name = cursor.getString(0);
            }
            cursor.close();

            db.close();

            dbHelper.close();

        } catch (Exception e) {
            AppUtils.writeLog("-1, " + AppUtils.formatException("common.getSiteName", e));
        }
        return site_name;
    }

    /**
     * Reads every column of the rows for siteNo from tableName into a map, running the query on a
     * new thread while the calling thread waits for it. Values are stored as strings keyed by
     * column name, so with several matching rows the last row's values win. No match gives an
     * empty map, and a failure is logged and returns whatever was read before it.
     */
    public synchronized static Map<String, String> getTable(final Context con, final String tableName, final int siteNo) {
        final Map<String, String> row = new HashMap<String, String>();
        // The flag must be set before start(). If the worker finished first and the flag were set
        // afterwards, the wait loop below would never end.
        loading = true;
        // The worker fills the final map captured from the enclosing method. Only this thread
        // writes to the map, until it clears loading.
        new Thread() {
            @Override
            public void run() {
                SiteDbHelper dbHelper;
                SQLiteDatabase db;
                Cursor cursor;
                try {
                    dbHelper = getDbHelper(con);
                    db = dbHelper.getReadableDatabase();
                    // The table name and site number are concatenated into the query. An unknown
                    // table name makes rawQuery throw, which is logged and leaves the map empty.
                    cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE site_no = " + siteNo, null);
                    int colCount = cursor.getColumnCount();
                    while (cursor.moveToNext()) {
                        for (int i = 0; i < colCount; i++) {
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    }
                    cursor.close();

                    db.close();

                    dbHelper.close();


                } catch (Exception e) {
                    AppUtils.writeLog("-1, " + AppUtils.formatException("common.getTable", e));
                }
                // The flag is cleared after the catch, so the caller is released after a success
                // or a logged exception alike. This volatile write also makes the map contents
                // visible to the waiting thread.
                loading = false;
            }
        }.start();
        // Polls every 50 ms until the worker clears the flag, logging each pass. An interrupt has
        // its stack trace printed, and the loop keeps waiting.
        while (loading) {
            try {
                AppUtils.debugLog("common getTable Thread", "------------------------- wait..." + siteNo + ":" + tableName);
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return row;
    }

    /**
     * Returns one map per matching row, in cursor order, with every column read as a string. An
     * exception prints its stack trace and returns the rows collected so far, which may be none.
     */
    public synchronized static ArrayList<Map<String, String>> getRowList(Context con, String tableName, int siteNo) {
        ArrayList<Map<String, String>> rowList = new ArrayList<Map<String, String>>();
        SiteDbHelper dbHelper;
        SQLiteDatabase db;
        Cursor cursor;
        try {
            dbHelper = getDbHelper(con);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE site_no = " + siteNo, null);
            int colCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < colCount; i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rowList.add(row);
            }

            cursor.close();

            db.close();

            dbHelper.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowList;
    }

    /**
     * Runs the same query as getRowList, but merges all rows into one map, so later rows overwrite
     * earlier ones column by column. No match returns an empty map.
     */
    public synchronized static Map<String, String> getRow(Context con, String tableName, int siteNo) {
        Map<String, String> row = new HashMap<String, String>();
        SiteDbHelper dbHelper;
        SQLiteDatabase db;
        Cursor cursor;
        try {
            dbHelper = getDbHelper(con);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE site_no = " + siteNo, null);
            int colCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                for (int i = 0; i < colCount; i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            cursor.close();

            db.close();

            dbHelper.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * The annotation silences lint's API-level warning for Cursor.getType, which this method uses
     * to keep integer columns as Integer.
     */
    @SuppressLint("NewApi")
    public synchronized static Map<String, Object> getRowWithTypes(Context con, String tableName, int siteNo) {
        Map<String, Object> row = new HashMap<String, Object>();
        SiteDbHelper dbHelper;
        SQLiteDatabase db;
        Cursor cursor;
        try {
            dbHelper = getDbHelper(con);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE site_no = " + siteNo, null);
            int colCount = cursor.getColumnCount();
            // getCount is checked before any row is read, so the empty case returns null. This
            // lets callers tell "no row" apart from the possibly empty map returned after an
            // exception.
            if (cursor.getCount() == 0) {
                cursor.close();
                db.close();
                dbHelper.close();
                return null;
            }

            while (cursor.moveToNext()) {
                for (int i = 0; i < colCount; i++) {
                    // Only the INTEGER storage type is kept numeric; REAL and TEXT values both
                    // come back as strings.
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER)
                        row.put(cursor.getColumnName(i), cursor.getInt(i));
                    else
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            cursor.close();

            db.close();

            dbHelper.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Reads the key column of the a_testSetting row numbered testNo. With several matches the last
     * one wins, and no match or an exception returns 0.
     */
    public synchronized static int getTestSetting(Context con, int testNo) {
        SiteDbHelper dbHelper;
        SQLiteDatabase db;
        Cursor cursor;
        int key = 0;
        try {
            dbHelper = getDbHelper(con);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT key FROM a_testSetting WHERE no=" + testNo, null);
            while (cursor.moveToNext()) {
                key = cursor.getInt(0);
            }
            cursor.close();

            db.close();

            dbHelper.close();

        } catch (Exception e) {
            AppUtils.writeLog("-1, " + AppUtils.formatException("dbUtil.getTestSetting", e));
        }
        return key;
    }

}
