/*
 * Creates and recreates the app's SQLite schema through SQLiteOpenHelper. onCreate builds every
 * table for a new database: per-site settings, one table per request step keyed by site_no, error
 * messages, version records, tables prefixed a_test, daily sales, ads, popups and alliance
 * discounts. onUpgrade drops each of these tables and calls onCreate, so a version change discards
 * all stored rows rather than migrating them. The two methods must list the same tables, because a
 * table created in onCreate but never dropped would make the next upgrade fail with a
 * table-already-exists error.
 */
package app.shopkeeper.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * All tables except errorMsg and sales_day are keyed by a single integer column. errorMsg is keyed
 * by (site_no, error_code) and sales_day by (site_no, user_id, day), so one site can hold many
 * error codes and many users' daily rows. A single INTEGER PRIMARY KEY column aliases SQLite's
 * rowid, so an insert that leaves it out is given a new number.
 */
public class SiteDbHelper extends SQLiteOpenHelper
{
	/**
	 * SQLiteOpenHelper opens the named file on first access. It calls onCreate when the file has
	 * no version yet and onUpgrade when the given version is higher than the stored one.
	 */
	public SiteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, null, version);
	}

	/**
	 * Runs once for a new database, inside the transaction SQLiteOpenHelper opens around it, so a
	 * failing statement leaves no partial schema. getOrder, getQA, getCancel and getBeforeDelivery
	 * share one column layout with skey_new, ajax_type and next_site_no. getSales has the same
	 * layout without skey_new and next_site_no. beforeLogin and afterLogin also lack ajax_type,
	 * and mainLogin adds html, id and pwd.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 쇼핑몰정보
		db.execSQL("CREATE TABLE siteInfo ("
				+ "site_no INTEGER PRIMARY KEY,"
				+ "site_name TEXT,"
				+ "auth_method TEXT,"
				+ "auth_method2 TEXT,"
				+ "domain_name TEXT,"
				+ "sync_type INTEGER,"
				+ "url1 TEXT,"
				+ "url2 TEXT,"
				+ "urlb TEXT,"
				+ "login_chk_str TEXT,"
				+ "id TEXT,"
				+ "pwd TEXT,"
				+ "param1_name TEXT,"
				+ "param1_value TEXT,"
				+ "param2_name TEXT,"
				+ "param2_value TEXT,"
				+ "param3_name TEXT,"
				+ "param3_value TEXT,"
				+ "param4_name TEXT,"
				+ "param4_value TEXT,"
				+ "param5_name TEXT,"
				+ "param5_value TEXT,"
				+ "param6_name TEXT,"
				+ "param6_value TEXT,"
				+ "param7_name TEXT,"
				+ "param7_value TEXT,"
				+ "skey TEXT,"
				+ "ikey INTEGER,"
				+ "keysign TEXT,"
				+ "ikeysub1 INTEGER,"
				+ "ikeysub2 INTEGER,"
				+ "str1 TEXT,"
				+ "str2 TEXT,"
				+ "str3 TEXT,"
				+ "yn TEXT,"
				+ "etc TEXT,"
				+ "new_order_type INTEGER,"
				+ "qa_type1 INTEGER,"
				+ "qa_type2 INTEGER,"
				+ "qa_url TEXT,"
				+ "qa1_skey TEXT,"
				+ "qa1_ikey INTEGER,"
				+ "qa1_keysign TEXT,"
				+ "qa1_ikeysub1 INTEGER,"
				+ "qa1_ikeysub2 INTEGER,"
				+ "qa1_str1 TEXT,"
				+ "qa1_str2 TEXT,"
				+ "qa1_str3 TEXT,"
				+ "qa2_skey TEXT,"
				+ "qa2_ikey INTEGER,"
				+ "qa2_keysign TEXT,"
				+ "qa2_ikeysub1 INTEGER,"
				+ "qa2_ikeysub2 INTEGER,"
				+ "qa2_str1 TEXT,"
				+ "qa2_str2 TEXT,"
				+ "qa2_str3 TEXT,"
				+ "ajax_type INTEGER, "
				+ "login_type INTEGER, "
				+ "country TEXT, "
				+ "charSet TEXT, "
				+ "order_seq INTEGER"
				+ ");");

		//beforeLogin
		db.execSQL("CREATE TABLE beforeLogin (" +
				"site_no INTEGER PRIMARY KEY," +
				"auth_method TEXT," +
				"url TEXT," +
				"setHeader TEXT," +
				"addHeader TEXT," +
				"param_name TEXT," +
				"param_value TEXT," +
				"skey TEXT," +
				"keysign TEXT," +
				"ikeysub TEXT," +
				"elem_str TEXT," +
				"yn TEXT," +
				"etc TEXT" +
				");"
		);

		//mainLogin
		db.execSQL("CREATE TABLE mainLogin ("
				+ "site_no INTEGER PRIMARY KEY,"
				+ "html TEXT,"
				+ "auth_method TEXT,"
				+ "url TEXT,"
				+ "id TEXT,"
				+ "pwd TEXT,"
				+ "setHeader TEXT,"
				+ "addHeader TEXT,"
				+ "param_name TEXT,"
				+ "param_value TEXT,"
				+ "skey TEXT,"
				+ "keysign TEXT,"
				+ "ikeysub TEXT,"
				+ "elem_str TEXT,"
				+ "yn TEXT,"
				+ "etc TEXT"
				+ ");"
		);

		//afterLogin
		db.execSQL("CREATE TABLE afterLogin ("
				+ "site_no INTEGER PRIMARY KEY,"
				+ "auth_method TEXT,"
				+ "url TEXT,"
				+ "setHeader TEXT,"
				+ "addHeader TEXT,"
				+ "param_name TEXT,"
				+ "param_value TEXT,"
				+ "skey TEXT,"
				+ "keysign TEXT,"
				+ "ikeysub TEXT,"
				+ "elem_str TEXT,"
				+ "yn TEXT,"
				+ "etc TEXT"
				+ ");"
		);

		//getOrder
		db.execSQL("CREATE TABLE getOrder ("
				+ "site_no INTEGER PRIMARY KEY,"
				+ "auth_method TEXT,"
				+ "url TEXT,"
				+ "setHeader TEXT,"
				+ "addHeader TEXT,"
				+ "param_name TEXT,"
				+ "param_value TEXT,"
				+ "skey TEXT,"
				+ "skey_new TEXT,"
				+ "keysign TEXT,"
				+ "ikeysub TEXT,"
				+ "elem_str TEXT,"
				+ "ajax_type TEXT,"
				+ "yn TEXT,"
				+ "next_site_no INTEGER,"
				+ "etc TEXT"
				+ ");"
		);

		//getQA
		db.execSQL("CREATE TABLE getQA ("
				+ "site_no INTEGER PRIMARY KEY,"
				+ "auth_method TEXT,"
				+ "url TEXT,"
				+ "setHeader TEXT,"
				+ "addHeader TEXT,"
				+ "param_name TEXT,"
				+ "param_value TEXT,"
				+ "skey TEXT,"
				+ "skey_new TEXT,"
				+ "keysign TEXT,"
				+ "ikeysub TEXT,"
				+ "elem_str TEXT,"
				+ "ajax_type TEXT,"
				+ "yn TEXT,"
				+ "next_site_no INTEGER,"
				+ "etc TEXT"
				+ ");"
		);

		//getCancel
		db.execSQL("CREATE TABLE getCancel ("
				+ "site_no INTEGER PRIMARY KEY,"
				+ "auth_method TEXT,"
				+ "url TEXT,"
				+ "setHeader TEXT,"
				+ "addHeader TEXT,"
				+ "param_name TEXT,"
				+ "param_value TEXT,"
				+ "skey TEXT,"
				+ "skey_new TEXT,"
				+ "keysign TEXT,"
				+ "ikeysub TEXT,"
				+ "elem_str TEXT,"
				+ "ajax_type TEXT,"
				+ "yn TEXT,"
				+ "next_site_no INTEGER,"
				+ "etc TEXT"
				+ ");"
		);

		//getBeforeDelivery
		db.execSQL("CREATE TABLE getBeforeDelivery ("
				+ "site_no INTEGER PRIMARY KEY,"
				+ "auth_method TEXT,"
				+ "url TEXT,"
				+ "setHeader TEXT,"
				+ "addHeader TEXT,"
				+ "param_name TEXT,"
				+ "param_value TEXT,"
				+ "skey TEXT,"
				+ "skey_new TEXT,"
				+ "keysign TEXT,"
				+ "ikeysub TEXT,"
				+ "elem_str TEXT,"
				+ "ajax_type TEXT,"
				+ "yn TEXT,"
				+ "next_site_no INTEGER,"
				+ "etc TEXT"
				+ ");"
		);

		//getSales
		db.execSQL("CREATE TABLE getSales ("
				+ "site_no INTEGER PRIMARY KEY,"
				+ "auth_method TEXT,"
				+ "url TEXT,"
				+ "setHeader TEXT,"
				+ "addHeader TEXT,"
				+ "param_name TEXT,"
				+ "param_value TEXT,"
				+ "skey TEXT,"
				+ "keysign TEXT,"
				+ "ikeysub TEXT,"
				+ "elem_str TEXT,"
				+ "ajax_type TEXT,"
				+ "yn TEXT,"
				+ "etc TEXT"
				+ ");"
		);

		//errorMsg
		db.execSQL("CREATE TABLE errorMsg ("
				+ "site_no INTEGER,"
				+ "error_code TEXT,"
				+ "chk_str TEXT,"
				+ "error_msg TEXT,"
				+ "etc TEXT,"
				+ "PRIMARY KEY (site_no, error_code)"
				+ ");"
		);

		//dbVersion
		db.execSQL("CREATE TABLE dbVersion ("
				+ "ver INTEGER PRIMARY KEY,"
				+ "descr TEXT,"
				+ "insert_date TEXT"
				+ ");"
		);

		//a_testdbVersion
		db.execSQL("CREATE TABLE a_testdbVersion ("
				+ "ver INTEGER PRIMARY KEY,"
				+ "descr TEXT,"
				+ "insert_date TEXT"
				+ ");"
		);

		//a_testSiteInfo
		db.execSQL("CREATE TABLE a_testSiteInfo ("
				+ "seq INTEGER PRIMARY KEY,"
				+ "url TEXT,"
				+ "html TEXT,"
				+ "etc TEXT"
				+ ");"
		);

		//a_testKeyword
		db.execSQL("CREATE TABLE a_testKeyword ("
				+ "no INTEGER PRIMARY KEY,"
				+ "seq INTEGER,"
				+ "text1 TEXT,"
				+ "etc TEXT"
				+ ");"
		);

		//a_testSetting
		db.execSQL("CREATE TABLE a_testSetting ("
				+ "no INTEGER PRIMARY KEY,"
				+ "key INTEGER"
				+ ");"
		);

		//sales_day
		db.execSQL("CREATE TABLE sales_day ("
				+ "site_no INTEGER,"
				+ "user_id TEXT,"
				+ "day TEXT,"
				+ "sales INTEGER,"
				+ "cnt INTEGER,"
				+ "closed TEXT,"
				+ "PRIMARY KEY (site_no, user_id, day)"
				+ ");"
		);

		//upper_ad
		db.execSQL("CREATE TABLE upper_ad ("
				+ "seq_no INTEGER PRIMARY KEY,"
				+ "url TEXT,"
				+ "img_logo_name TEXT,"
				+ "img_main_name TEXT,"
				+ "txt_main TEXT,"
				+ "txt_sub TEXT,"
				+ "country_code TEXT,"
				+ "etc TEXT"
				+ ");"
		);

		//notice_popup
		db.execSQL("CREATE TABLE notice_popup ("
				+ "seq_no INTEGER PRIMARY KEY,"
				+ "url TEXT,"
				+ "img_main_name TEXT,"
				+ "txt_main TEXT,"
				+ "txt_sub TEXT,"
				+ "country_code TEXT,"
				+ "etc TEXT"
				+ ");"
		);

		// Holds link and login URLs, a login_yn flag, an image name, main, sub and description
		// texts, and three etc columns per seq_no.
		db.execSQL("CREATE TABLE alliances_discount ("
				+ "seq_no INTEGER PRIMARY KEY,"
				+ "type_no INTEGER,"
				+ "type_name TEXT,"
				+ "url_link TEXT,"
				+ "url_login TEXT,"
				+ "login_yn TEXT,"
				+ "img_name TEXT,"
				+ "txt_main TEXT,"
				+ "txt_sub TEXT,"
				+ "txt_desc TEXT,"
				+ "etc1 TEXT,"
				+ "etc2 TEXT,"
				+ "etc3 TEXT"
				+ ");"
		);

		// Logs a copy of the statement above under the dbManager tag; a change to that statement
		// needs the same change here, or the log no longer matches the table.
		AppUtils.debugLog("dbManager", "======================= create table called : " + "CREATE TABLE alliances_discount ("
				+ "seq_no INTEGER PRIMARY KEY,"
				+ "type_no INTEGER,"
				+ "type_name TEXT,"
				+ "url_link TEXT,"
				+ "url_login TEXT,"
				+ "login_yn TEXT,"
				+ "img_name TEXT,"
				+ "txt_main TEXT,"
				+ "txt_sub TEXT,"
				+ "txt_desc TEXT,"
				+ "etc1 TEXT,"
				+ "etc2 TEXT,"
				+ "etc3 TEXT"
				+ ");");
	}

	/**
	 * Called by SQLiteOpenHelper when the requested version is higher than the stored one, e.g.
	 * stored 3 and requested 4. The same full rebuild happens whatever the two versions are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// IF EXISTS keeps the drop from failing when a table is absent, e.g. one that was added to
		// onCreate after the old file was made.
		db.execSQL("DROP TABLE IF EXISTS siteInfo");
		db.execSQL("DROP TABLE IF EXISTS beforeLogin");
		db.execSQL("DROP TABLE IF EXISTS mainLogin");
		db.execSQL("DROP TABLE IF EXISTS afterLogin");
		db.execSQL("DROP TABLE IF EXISTS getOrder");
		db.execSQL("DROP TABLE IF EXISTS getQA");
		db.execSQL("DROP TABLE IF EXISTS getCancel");
		db.execSQL("DROP TABLE IF EXISTS getBeforeDelivery");
		db.execSQL("DROP TABLE IF EXISTS getSales");
		db.execSQL("DROP TABLE IF EXISTS errorMsg");
		// Version records are dropped with the rest, and onCreate leaves the new dbVersion table
		// empty.
		db.execSQL("DROP TABLE IF EXISTS dbVersion");
		db.execSQL("DROP TABLE IF EXISTS a_testdbVersion");
		db.execSQL("DROP TABLE IF EXISTS a_testSiteInfo");
		db.execSQL("DROP TABLE IF EXISTS a_testKeyword");
		db.execSQL("DROP TABLE IF EXISTS a_testSetting");
		// Stored daily sales are lost here as well.
		db.execSQL("DROP TABLE IF EXISTS sales_day");
		db.execSQL("DROP TABLE IF EXISTS upper_ad");
		db.execSQL("DROP TABLE IF EXISTS notice_popup");
		db.execSQL("DROP TABLE IF EXISTS alliances_discount");
		AppUtils.debugLog("dbManager", "======================= drop table called");

		// Recreates every table inside the same upgrade transaction, so a failure here also rolls
		// back the drops.
		onCreate(db);
	}
}
