/*
 * Sales summary screen. onStart launches LoadItemsTask each time the screen becomes visible; its
 * background loadItems builds one SalesAmountItem per configured shop, and onPostExecute swaps
 * them into the adapter on the UI thread. loadItems works out the yyyyMMdd date bounds once, then
 * for each shop opens the database, runs several range queries through sum and closes it in a
 * finally block. A failed load logs the error and leaves an empty list instead of the previous
 * rows.
 */
package com.ixrodex.shopkeeper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.SalesAmountAdapter;
import app.shopkeeper.support.SalesAmountItem;
import app.shopkeeper.support.SiteDbHelper;
import d.c.a.database.ShopDatabase;

/**
 * Sales of each configured shop from the sales_day rows that the checks store: today, yesterday,
 * this month and last month, each compared with the period before it. The income figures are the
 * summed sales amounts and the money figures the summed order counts.
 */
public class SalesAmount extends AppCompatActivity {

    public SalesAmountAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_amount);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        actionBar.setTitle(R.string.sales_amount_title);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_sales_amount);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SalesAmountAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting the load on every onStart refreshes the figures after the user returns from
        // another screen.
        new LoadItemsTask().execute();
    }

    public class LoadItemsTask extends AsyncTask<Void, Void, ArrayList<SalesAmountItem>> {
        @Override
        protected ArrayList<SalesAmountItem> doInBackground(Void... params) {
            try {
                return loadItems();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.log("SalesAmount LoadItemsTask", "-1, " + e.getMessage());
                // An empty list clears the screen instead of leaving stale rows.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SalesAmountItem> items) {
            // The adapter's list is replaced only here, on the UI thread.
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One item per cell of "usrSite", in the order of the main screen's list.
     */
    public ArrayList<SalesAmountItem> loadItems() {
        Context context = getApplicationContext();
        ArrayList<SalesAmountItem> items = new ArrayList<>();

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar day = Calendar.getInstance();
        // Saved before the calendar moves, for clamping last month's comparison day below.
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        String today = format.format(day.getTime());
        // Stepping by days crosses month bounds: on the 1st, yesterday is the last day of the
        // previous month.
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -1);
        String dayBefore = format.format(day.getTime());

        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        String monthStart = format.format(month.getTime());
        month.add(Calendar.MONTH, -1);
        String lastMonthStart = format.format(month.getTime());
        // This month so far is compared with the same days of last month.
        month.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // The clamp keeps the day valid: on the 31st after a 30-day month the base ends on the
        // 30th, and on the 30th after February it ends on February's last day.
        String lastMonthSameDay = format.format(month.getTime());
        // The calendar is in last month at this point, so this is last month's final day.
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        String lastMonthEnd = format.format(month.getTime());
        // Day 1 of last month, then one month back, gives the first day of the month before last.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        String twoMonthsStart = format.format(month.getTime());
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        String twoMonthsEnd = format.format(month.getTime());

        String[] siteNos = AppUtils.splitString(AppUtils.getPrefString(context, 9999, "usrSite"), ",");
        // A first element of length 0 counts as no shops, so an empty cell list yields no items.
        int count = siteNos[0].length() == 0 ? 0 : siteNos.length;

        for (int cell = 0; cell < count; cell++) {
            SalesAmountItem item = new SalesAmountItem();
            int siteNo = AppUtils.toInt(siteNos[cell]);
            String siteName = ShopDatabase.getSiteName(context, siteNo);
            // idx is 1-based, while the preference reads keep using the zero-based cell.
            item.idx = cell + 1;
            item.iSiteNo = siteNo;
            item.shopName = ShopUtil.getSiteDisplayName(context, cell, siteName == null ? "" : siteName);
            // getIdentifier returns 0 when no drawable of that name exists.
            item.logoResId = getResources().getIdentifier("logo_circle_" + siteNo, "drawable", getPackageName());
            // The account's login id, as ManageMallActivity keeps it for the cell.
            String userId = AppUtils.getPrefString(context, cell, "id");

            // Opened and closed once per shop; the finally closes them even when a query throws,
            // and the exception then reaches LoadItemsTask.
            SiteDbHelper dbHelper = ShopDatabase.getDbHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                // "0" to "99999999" spans every yyyyMMdd day, so a row count above zero means the
                // account has any stored sales.
                item.hasSalesData = sum(db, siteNo, userId, "0", "99999999")[0] > 0;
                long[] sums = sum(db, siteNo, userId, today, today);
                item.salesMoney = (int) sums[2];
                item.salesIncome = (int) sums[1];
                sums = sum(db, siteNo, userId, yesterday, yesterday);
                item.salesMoneyYesterday = (int) sums[2];
                item.salesIncomeYesterday = (int) sums[1];
                // The day before yesterday is the base for yesterday; only the income figures get
                // a base.
                item.salesIncomeYesterdayBase = (int) sum(db, siteNo, userId, dayBefore, dayBefore)[1];
                // This month runs from its first day through today, both included.
                sums = sum(db, siteNo, userId, monthStart, today);
                item.salesMoneyThisMonth = (int) sums[2];
                item.salesIncomeThisMonth = (int) sums[1];
                item.salesIncomeThisMonthBase = (int) sum(db, siteNo, userId, lastMonthStart, lastMonthSameDay)[1];
                sums = sum(db, siteNo, userId, lastMonthStart, lastMonthEnd);
                item.salesMoneyLastMonth = (int) sums[2];
                item.salesIncomeLastMonth = (int) sums[1];
                // Last month's base is the whole month before it.
                item.salesIncomeLastMonthBase = (int) sum(db, siteNo, userId, twoMonthsStart, twoMonthsEnd)[1];
            } finally {
                db.close();
                dbHelper.close();
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Returns {rows, sum of sales, sum of cnt} of one account's days from first to last
     * (yyyyMMdd, both included).
     */
    public static long[] sum(SQLiteDatabase db, int siteNo, String userId, String first, String last) {
        // Days compare as text, which orders correctly because yyyyMMdd has a fixed width; an
        // aggregate query yields one row even when no day matches, with count 0 and the sums NULL.
        Cursor cursor = db.rawQuery("SELECT count(*), sum(sales), sum(cnt) FROM sales_day WHERE site_no = ? AND user_id = ? AND day BETWEEN ? AND ?",
                new String[]{String.valueOf(siteNo), userId, first, last});
        // Stays all zeros if the cursor has no row.
        long[] sums = new long[3];
        if (cursor.moveToFirst()) {
            sums[0] = cursor.getLong(0);
            sums[1] = cursor.getLong(1);
            sums[2] = cursor.getLong(2);
        }
        cursor.close();
        return sums;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
