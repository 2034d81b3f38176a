/*
 * Shows the stored sleep notification entries as a list, each row with a text and an on/off
 * switch, and places an adaptive banner ad in its own container. onCreate sets up the action bar,
 * the ad view and the list. Each onResume reads sleep_noti_count and the comma-separated entries
 * sleep_noti_1 upwards from preferences into a fresh NotiTableAdapter. Tapping a row's text opens
 * SleepNotiSetting for that row, and the plus item opens it with position -1. The trash item opens
 * SleepNotiTrash. Flipping a switch rewrites field 11 of that entry and saves it back under the
 * same key.
 */
package com.ixrodex.shopkeeper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.shopkeeper.support.SleepNotiAdListener;
import app.shopkeeper.support.ShopCopy;
import app.shopkeeper.support.AppUtils;
import app.util.text.TextBuilders;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SleepNotiTable extends AppCompatActivity {
    public ActionBar actionBar = null;
    public ListView listView = null;
    /**
     * Rebuilt on every onResume, and the switch listeners reach the current rows through this
     * field rather than through the adapter that bound them.
     */
    public NotiTableAdapter adapter = null;
    /**
     * Entry count from the last onResume; both onResume and onCreateOptionsMenu use it to enable
     * or dim the first menu item.
     */
    public int notiCount;
    /**
     * Null until onCreateOptionsMenu runs, which is why onResume checks it before touching the
     * menu.
     */
    public Menu menu = null;

    public AdView adView;
    public FrameLayout adViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_noti_table);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // The AdView is built in code and added to the layout's container, and its unit id is set
        // before loadBanner because loadAd needs the id and size already in place.
        adViewContainer = findViewById(R.id.ad_view_container_noti_table);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_setting_ad_unit_id));
        adViewContainer.addView(adView);
        loadBanner();

        // Only looked up here; the list gets its adapter in onResume, which always follows
        // onCreate.
        listView= (ListView)findViewById(R.id.sleepNotiList);

    }

    @Override
    public void onResume(){
        try {
            AppUtils.log("SleepNotiTable onResume", "------------------------- begin");
            super.onResume();

            // A new adapter on every resume, so entries changed in SleepNotiSetting or removed in
            // SleepNotiTrash show up on return.
            adapter = new NotiTableAdapter(this);
            listView.setAdapter(adapter);

            notiCount = AppUtils.getPrefInt(this.getApplicationContext(), 10000, "sleep_noti_count");
            AppUtils.log("SleepNotiTable onResume", "------------------------- count=" + notiCount);

            if (notiCount > 0) {
                String tmpStr;
                String tmpStrSplit[];
                String tmpStrMerged;

                // Stored keys are 1-based (sleep_noti_1 to sleep_noti_<count>) while adapter rows
                // are 0-based, so row r maps to key r+1. With a count of 0 or less the block is
                // skipped and the list stays empty.
                for (int i = 1; i <= notiCount; i++) {
                    tmpStr = AppUtils.getPrefString(this.getApplicationContext(), 10000, "sleep_noti_" + i);
                    AppUtils.log("SleepNotiTable onResume", "------------------------- tmpStr : " + i + " : " + tmpStr);

                    // The raw string is kept as the row's label so it can be rewritten later, and
                    // joinStrings of the split fields gives the display text. An entry with fewer
                    // than 12 fields throws at index 11, and the catch below logs it, skipping the
                    // rest of onResume including the menu update.
                    tmpStrSplit = AppUtils.splitString(tmpStr, ",");
                    tmpStrMerged = AppUtils.joinStrings(this.getApplicationContext(), tmpStrSplit);
                    // field 11 of a stored entry is its on/off flag
                    adapter.add(tmpStrMerged, tmpStr, Boolean.parseBoolean(tmpStrSplit[11]));
                }
                adapter.notifyDataSetChanged();
            }

            // Same rule as onCreateOptionsMenu: the first item is usable only with at least one
            // entry, and alpha 80 of 255 dims its icon.
            if (menu != null) {
                if (notiCount > 0) {
                    menu.getItem(0).setEnabled(true);
                    menu.getItem(0).getIcon().setAlpha(255);
                } else {
                    menu.getItem(0).setEnabled(false);
                    menu.getItem(0).getIcon().setAlpha(80);
                }
            }

            AppUtils.log("SleepNotiTable onResume", "------------------------- end");
        }catch (Exception e){
            TextBuilders.appendErrorAndWriteLog("SleepNotiTable.onResume", e, TextBuilders.printStackAndBuild(e, "-1, "));
        }

    }


    @Override
    public void onDestroy() {
        // Releases the AdView made in onCreate, which exists even when loadBanner returned early.
        adView.destroy();
        super.onDestroy();
    }


    private void loadBanner() {
        AppUtils.log("NoticeViewActivity loadBanner", "called!!!");

        // No ad is requested while the application's debugMode or cookiesEnabled flag is set, and
        // the AdView then stays empty in its container.
        if (((shopkeeper) getApplicationContext()).debugMode || ((shopkeeper) getApplicationContext()).cookiesEnabled) return;

        AdRequest.Builder adRequestBuilder =
                new AdRequest.Builder();
        adRequestBuilder.a.d.add(
                "D8E469F26CE3FEECDFCFC6B27391D5F2");
        adRequestBuilder.a.d.add(
                "E74B2F6D0BB585CA619D211835551E96");
        adRequestBuilder.a.d.add(
                "D76C6AF5443FF5E484B27090058F5010");

        AdRequest adRequest = new AdRequest(adRequestBuilder);

        AdSize adSize = getAdSize();

        // setAdSize must stay ahead of loadAd, since the AdView needs both size and unit id before
        // loading.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        adView.setAdListener(new SleepNotiAdListener(this));
    }


    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = TextBuilders.getDisplayMetrics(display);
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        AppUtils.log( getClass().getSimpleName(), "getAdSize widthPixels = " + widthPixels );

        // The anchored adaptive banner call expects a width in dp. It is computed here from the
        // display's pixel width and density and truncated to an int.
        int adWidth = (int) TextBuilders.logAndDivide("getAdSize density = ", density, getClass().getSimpleName(), widthPixels, density);
        AppUtils.log( getClass().getSimpleName(), "getAdSize adWidth = " + adWidth );

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sleep_noti_menu, menu);
        this.menu = menu;

        // Repeats the rule in onResume, so the first item is right whichever of the two runs
        // later.
        if(notiCount > 0) {
            this.menu.getItem(0).setEnabled(true);
            this.menu.getItem(0).getIcon().setAlpha(255);
        }else {
            this.menu.getItem(0).setEnabled(false);
            this.menu.getItem(0).getIcon().setAlpha(80);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        try {
            Intent intent = null;
            // The method returns true for every item, matched or not, so the event always counts
            // as handled.
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;

                case R.id.plus:
                    intent = new Intent(this.getApplicationContext(), SleepNotiSetting.class);
                    // -1 is the position sent for a new entry, while row taps send the row's
                    // 0-based position.
                    intent.putExtra("position", -1);
                    this.startActivity(intent);
                    break;

                case R.id.trash:
                    intent = new Intent(this, SleepNotiTrash.class);
                    this.startActivity(intent);
                    break;
            }
        }catch (Exception e){
            TextBuilders.appendErrorAndWriteLog("SleepNotiTable.onOptionsItemSelected", e, TextBuilders.printStackAndBuild(e, "-1, "));
        }

        return true;
    }


    /**
     * One ShopCopy per stored entry, in key order. name is the display text, label is the raw
     * stored string, and enabled is that entry's on/off field.
     */
    public class NotiTableAdapter extends BaseAdapter {
        public Context context = null;
        public ArrayList<ShopCopy> items = new ArrayList<ShopCopy>();

        public NotiTableAdapter(Context context) {
            this.context = context;
        }


        public void add(String name, String label, boolean enabled) {
            ShopCopy copy = new ShopCopy();
            copy.name = name;
            copy.enabled = enabled;
            copy.label = label;
            items.add(copy);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift whenever the list is rebuilt.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            NotiTableHolder holder = null;

            // Listeners are attached only when a row view is first inflated and stay on recycled
            // views. They find their row through the position tags reset at each bind below.
            if (v == null) {
                holder = new NotiTableHolder();

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.sleep_noti_table_item, null);

                holder.textView = (TextView) v.findViewById(R.id.sleepNotiTableItemText);
                holder.switchView = (Switch) v.findViewById(R.id.onOff);

                holder.textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag holds the row's 0-based position, set at bind time.
                        int tmpTag = (int)v.getTag();
                        AppUtils.log("SleepNotiTable mListViewClickListener", "------------------------- tmpTag : " + tmpTag + " clicked !");
                        Intent intent = new Intent(getApplicationContext(), SleepNotiSetting.class);
                        intent.putExtra("position", tmpTag);
                        startActivity(intent);
                    }
                });

                holder.switchView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int tmpTag = (int)v.getTag();
                        String tmpStr = "";
                        // Works from the stored label, not the switch widget. Boolean.parseBoolean
                        // gives true only for "true" in any case, so "true" becomes "false" and
                        // any other text in field 11 becomes "true".
                        String[] tmpStrSplit = AppUtils.splitString(adapter.items.get(tmpTag).label, ",");
                        tmpStrSplit[11] = TextBuilders.builderOf("").append(!Boolean.parseBoolean(tmpStrSplit[11])).toString();

                        // Rejoins every field with single commas in the original order, so only
                        // field 11 differs from the old label.
                        for(int j=0; j < tmpStrSplit.length; j++){
                            if(j == 0)
                                tmpStr = tmpStrSplit[j];
                            else
                                tmpStr = TextBuilders.builderOfTwo(tmpStr, ",").append(tmpStrSplit[j]).toString();
                        }
                        AppUtils.log("SleepNotiTable setOnClickListener", TextBuilders.builderOf("------------------------- ").append(tmpTag + 1).append(".tmpStr : ").append(tmpStr).toString());

                        // The in-memory label, flag and the stored string are updated together, so
                        // a later tap flips from the new value and a rebound row shows it.
                        adapter.items.get(tmpTag).label = tmpStr;
                        adapter.items.get(tmpTag).enabled = Boolean.parseBoolean(tmpStrSplit[11]);
                        // The key is tmpTag+1 because stored keys start at 1, so row 0 is saved as
                        // sleep_noti_1. sleep_noti_count is left unchanged.
                        AppUtils.putPrefString(getApplicationContext(), 10000, "sleep_noti_" + (tmpTag + 1), tmpStr);
                    }
                });

                v.setTag(holder);
            } else {
                holder = (NotiTableHolder) v.getTag();
            }

            // Runs for fresh and recycled views alike, so the text, the switch state and both tags
            // always match the item at this position.
            ShopCopy copy = items.get(position);

            holder.textView.setText(copy.name);
            holder.switchView.setChecked(copy.enabled);
            holder.textView.setTag(position);
            holder.switchView.setTag(position);

            return v;
        }

    }


    /**
     * Caches a row's text and switch views and is kept as the row view's tag, so recycled rows
     * skip findViewById.
     */
    public class NotiTableHolder {
        public TextView textView = null;
        public Switch switchView = null;
    }


}
