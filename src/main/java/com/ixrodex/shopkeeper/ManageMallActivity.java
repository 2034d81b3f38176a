package com.ixrodex.shopkeeper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Map;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.DismissDialogListener;
import app.shopkeeper.support.MallListAdapter;
import app.shopkeeper.support.MallLoginAdapter;
import app.shopkeeper.support.ShopEntry;
import app.shopkeeper.support.SiteDbHelper;
import d.c.a.database.ShopDatabase;

/**
 * The user's shops (one per cell, in "usrSite" order) above the catalog of sites that can be
 * added. The rows' own buttons rename, delete, move and open SettingLoginActivity. Leaving the
 * screen saves the list and each cell's account, then restarts MainService so that the service
 * and the main screen read the new cells.
 */
public class ManageMallActivity extends AppCompatActivity {

    /** The user's shops; MallListAdapter.shops is this same list. */
    public static ArrayList<ShopEntry> mySiteList = new ArrayList<>();
    public static MallListAdapter mySiteAdapter;
    /** The catalog of sites; MallLoginAdapter.shops is this same list. */
    public ArrayList<ShopEntry> siteCatalog = new ArrayList<>();
    public MallLoginAdapter siteAdapter;
    public MallListAdapter mallAdapter;
    public ScrollView scrollView;
    public ListView mySiteListView;
    public ListView siteListView;
    /** Set once LoadSitesTask has read the cells; until then leaving saves nothing. */
    public boolean sitesLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_mall);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        actionBar.setTitle(R.string.manage_mall_title);

        AppUtils.manageMallActivity = this;

        scrollView = (ScrollView) findViewById(R.id.sv_manage_mall);
        mySiteListView = (ListView) findViewById(R.id.lv_my_site);
        siteListView = (ListView) findViewById(R.id.lv_add_site);

        mySiteList = new ArrayList<>();
        mySiteAdapter = new MallListAdapter(this, this, R.layout.listview_my_site, mySiteList);
        mallAdapter = mySiteAdapter;
        mySiteListView.setAdapter(mySiteAdapter);
        // A delete or move in a row redraws through the adapter alone; the height follows it.
        mySiteAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                fitListHeight(mySiteListView);
            }
        });

        siteAdapter = new MallLoginAdapter(this, this, R.layout.listview_add_site, siteCatalog);
        siteListView.setAdapter(siteAdapter);

        new LoadSitesTask().execute();
    }

    /**
     * Redraws both lists. Each ListView sits in the ScrollView, so it is given the full height of
     * its rows. The ids are renumbered so that a shop added from the catalog (a clone of a catalog
     * entry) does not share its id with another row.
     */
    public void refreshMallList() {
        for (int i = 0; i < mySiteList.size(); i++) {
            mySiteList.get(i).id = i;
            mySiteList.get(i).siteIndex = i;
        }
        mySiteAdapter.notifyDataSetChanged();
        siteAdapter.notifyDataSetChanged();
        fitListHeight(siteListView);
    }

    public void fitListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        int width = listView.getWidth() > 0 ? listView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Reads the user's cells from "usrSite" and their accounts, and the catalog from siteInfo.
     */
    public class LoadSitesTask extends AsyncTask<Void, Void, Boolean> {
        public ArrayList<ShopEntry> mySites = new ArrayList<>();
        public ArrayList<ShopEntry> catalog = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            Context context = getApplicationContext();
            try {
                String[] siteNos = AppUtils.splitString(AppUtils.getPrefString(context, 9999, "usrSite"), ",");
                int count = siteNos[0].length() == 0 ? 0 : siteNos.length;
                for (int cell = 0; cell < count; cell++) {
                    int siteNo = AppUtils.toInt(siteNos[cell]);
                    Map<String, Object> row = ShopDatabase.getRowWithTypes(context, "siteInfo", siteNo);
                    ShopEntry entry = new ShopEntry();
                    entry.id = cell;
                    entry.siteIndex = cell;
                    entry.siteNo = siteNo;
                    entry.logo = siteNo;
                    entry.type = (row != null && row.get("login_type") != null) ? (Integer) row.get("login_type") : 0;
                    String alias = AppUtils.getPrefString(context, cell, "shopName");
                    entry.name = alias.length() > 0 ? alias : (row != null ? (String) row.get("site_name") : String.valueOf(siteNo));
                    entry.userId = AppUtils.getPrefString(context, cell, "id");
                    entry.password = AppUtils.getPrefString(context, cell, "pwd");
                    entry.password2 = AppUtils.getPrefString(context, cell, "secondPwd");
                    entry.shopId = AppUtils.getPrefString(context, cell, "shopId");
                    entry.accessKey = AppUtils.getPrefString(context, cell, "accessKey");
                    entry.shopGroupId = AppUtils.getPrefString(context, cell, groupKey(siteNo));
                    entry.roleNo = AppUtils.getPrefString(context, cell, "storefarm_roleno");
                    entry.channelNo = AppUtils.getPrefString(context, cell, "storefarm_channelno");
                    entry.extraOne = AppUtils.getPrefString(context, cell, "token");
                    entry.extraTwo = AppUtils.getPrefString(context, cell, "apiCountryID");
                    entry.domainPostfix = AppUtils.getPrefString(context, cell, "domainPostfix");
                    mySites.add(entry);
                }

                SiteDbHelper dbHelper = ShopDatabase.getDbHelper(context);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = db.rawQuery("SELECT site_no, site_name, login_type FROM siteInfo ORDER BY order_seq, site_no", null);
                while (cursor.moveToNext()) {
                    ShopEntry entry = new ShopEntry();
                    entry.id = catalog.size();
                    entry.siteIndex = catalog.size();
                    entry.siteNo = cursor.getInt(0);
                    entry.logo = entry.siteNo;
                    entry.name = cursor.getString(1);
                    entry.type = cursor.getInt(2);
                    catalog.add(entry);
                }
                cursor.close();
                db.close();
                dbHelper.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.log("ManageMallActivity LoadSitesTask", "-1, " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            mySiteList.clear();
            mySiteList.addAll(mySites);
            siteCatalog.clear();
            siteCatalog.addAll(catalog);
            refreshMallList();
            sitesLoaded = loaded;
            if (!loaded) {
                new AlertDialog.Builder(ManageMallActivity.this)
                        .setMessage(R.string.manage_mall_load_error)
                        .setPositiveButton(R.string.ok, new DismissDialogListener(this))
                        .show();
            }
        }
    }

    /** The account key under which SettingLoginActivity keeps a site's chosen store. */
    public static String groupKey(int siteNo) {
        return (siteNo == 67 || siteNo == 70 || siteNo == 71) ? "kakao_shopId" : "shopNo";
    }

    /**
     * Writes "usrSite" and every cell's account from the list, so that cell i holds the shop now
     * in row i.
     */
    public void saveSites() {
        Context context = getApplicationContext();
        StringBuilder usrSite = new StringBuilder();
        for (int cell = 0; cell < mySiteList.size(); cell++) {
            ShopEntry entry = mySiteList.get(cell);
            if (cell > 0) usrSite.append(",");
            usrSite.append(entry.siteNo);
            AppUtils.putPrefString(context, cell, "shopName", valueOf(entry.name));
            AppUtils.putPrefString(context, cell, "id", valueOf(entry.userId));
            AppUtils.putPrefString(context, cell, "pwd", valueOf(entry.password));
            AppUtils.putPrefString(context, cell, "secondPwd", valueOf(entry.password2));
            AppUtils.putPrefString(context, cell, "shopId", valueOf(entry.shopId));
            AppUtils.putPrefString(context, cell, "accessKey", valueOf(entry.accessKey));
            AppUtils.putPrefString(context, cell, groupKey(entry.siteNo), valueOf(entry.shopGroupId));
            AppUtils.putPrefString(context, cell, "storefarm_roleno", valueOf(entry.roleNo));
            AppUtils.putPrefString(context, cell, "storefarm_channelno", valueOf(entry.channelNo));
            AppUtils.putPrefString(context, cell, "token", valueOf(entry.extraOne));
            AppUtils.putPrefString(context, cell, "apiCountryID", valueOf(entry.extraTwo));
            AppUtils.putPrefString(context, cell, "domainPostfix", valueOf(entry.domainPostfix));
        }
        AppUtils.putPrefString(context, 9999, "usrSite", usrSite.toString());
        AppUtils.log("ManageMallActivity saveSites", "usrSite = " + usrSite);
        AppUtils.isSettingSites = true;
        restartMainService(context);
    }

    public static String valueOf(String s) {
        return s == null ? "" : s;
    }

    /**
     * Stops MainService and starts it again, the way shopkeeperMain starts it. The main screen's onStop
     * has set justStarted, so it is cleared first: the new service then checks its shops at once.
     */
    public static void restartMainService(Context context) {
        MainService.justStarted = false;
        Intent intent = new Intent(context, MainService.class);
        context.stopService(intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || AppUtils.getTargetSdkVersion(context) <= Build.VERSION_CODES.N) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Back, home and finish() all leave the screen through here.
        if (isFinishing() && sitesLoaded) {
            saveSites();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
