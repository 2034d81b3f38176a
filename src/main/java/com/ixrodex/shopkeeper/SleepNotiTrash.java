/*
 * Lets stored sleep notification entries be checked and deleted in a batch. Each resume reads
 * sleep_noti_count and sleep_noti_1 upwards from preferences into a TrashAdapter, with every row
 * unchecked; here a row's enabled flag means checked for deletion. The home button toggles
 * select-all. Its icon and menu item 1 follow the checked rows through the allChecked and menu
 * fields, which the activity and the checkbox listener share. Confirming delete removes every
 * stored key, writes the unchecked entries back from key 1 with the new count, and finishes the
 * activity.
 */
package com.ixrodex.shopkeeper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.shopkeeper.support.SleepTrashAdListener;
import app.shopkeeper.support.ShopCopy;
import app.shopkeeper.support.AppUtils;
import app.util.text.TextBuilders;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SleepNotiTrash extends AppCompatActivity {
    public ActionBar actionBar = null;
    public ListView listView = null;
    public TrashAdapter adapter = null;
    /**
     * True when every row is checked. It sets the home icon and decides whether the next home tap
     * checks or clears all rows.
     */
    public boolean allChecked = false;
    /**
     * Count read in onResume; the select-all and delete loops assume it equals the adapter size.
     */
    public int notiCount;
    public Menu menu = null;

    public AdView adView;
    public FrameLayout adViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_noti_trash);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The home-as-up button acts as the select-all toggle, so its icon is swapped here and
        // again whenever the checked state changes.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_select_all);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        adViewContainer = findViewById(R.id.ad_view_container_sleep_noti_trash);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_setting_ad_unit_id));
        adViewContainer.addView(adView);
        loadBanner();

        adapter = new TrashAdapter(this);

        listView = (ListView)findViewById(R.id.SleepNotiTrashListView);
        listView.setAdapter(adapter);
        
    }

    @Override
    public void onResume(){
        try {
            AppUtils.log("SleepNotiTrash onResume", "------------------------- begin");
            super.onResume();

            // Replaces the adapter made in onCreate, so each resume rereads prefs from scratch and
            // all checks are cleared, along with select-all and the delete item.
            adapter = new TrashAdapter(this);
            listView.setAdapter(adapter);
            allChecked = false;
            actionBar.setHomeAsUpIndicator(R.drawable.ic_select_all);
            // Null on the first resume, before onCreateOptionsMenu; on later resumes the menu item
            // is reset to disabled and dimmed, matching the cleared checks.
            if (menu != null) {
                menu.getItem(1).setEnabled(false);
                menu.getItem(1).getIcon().setAlpha(80);
            }

            notiCount = AppUtils.getPrefInt(this.getApplicationContext(), 10000, "sleep_noti_count");
            AppUtils.log("SleepNotiTrash onResume", "------------------------- count=" + notiCount);

            String tmpStr;
            String tmpStrSplit[];
            String tmpStrMerged;

            // No count guard is needed: with 0 the loop body never runs and the list stays empty.
            for (int i = 1; i <= notiCount; i++){
                tmpStr = AppUtils.getPrefString(this.getApplicationContext(), 10000, "sleep_noti_" + i);
                AppUtils.log("SleepNotiTrash onResume", "------------------------- tmpStr : " + i + " : " + tmpStr);

                tmpStrSplit = AppUtils.splitString(tmpStr, ",");
                tmpStrMerged = AppUtils.joinStrings(this.getApplicationContext(), tmpStrSplit);
                // false is the checked state, not the entry's stored on/off field, so every row
                // starts unchecked.
                adapter.add(tmpStrMerged, tmpStr, false);
            }
            adapter.notifyDataSetChanged();

            AppUtils.log("SleepNotiTrash onResume", "------------------------- end");
        }catch (Exception e) {
            TextBuilders.appendErrorAndWriteLog("SleepNotiTrash.onResume", e, TextBuilders.printStackAndBuild(e, "-1, "));
        }

    }


    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    private void loadBanner() {
        AppUtils.log("NoticeViewActivity loadBanner", "called!!!");

        // Same early exit as the list screen: no ad while debugMode or cookiesEnabled is set on
        // the application.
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

        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        adView.setAdListener(new SleepTrashAdListener(this));
    }


    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = TextBuilders.getDisplayMetrics(display);
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        AppUtils.log( getClass().getSimpleName(), "getAdSize widthPixels = " + widthPixels );

        // Width for the adaptive banner call in dp, derived from the pixel width and density and
        // truncated to an int.
        int adWidth = (int) TextBuilders.logAndDivide("getAdSize density = ", density, getClass().getSimpleName(), widthPixels, density);
        AppUtils.log( getClass().getSimpleName(), "getAdSize adWidth = " + adWidth );

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sleep_noti_trash, menu);

        // Item 1 starts disabled and dimmed because no row is checked yet. Returning true lets the
        // menu show.
        menu.getItem(1).setEnabled(false);
        menu.getItem(1).getIcon().setAlpha(80);
        this.menu = menu;

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        try {
            switch (item.getItemId()){
                case android.R.id.home:
                    // Flips select-all. From false it checks every row and enables item 1; from
                    // true it clears every row and disables item 1.
                    allChecked = !allChecked;

                    if(allChecked){
                        actionBar.setHomeAsUpIndicator(R.drawable.ic_deselect_all);
                        menu.getItem(1).setEnabled(true);
                        menu.getItem(1).getIcon().setAlpha(255);
                    } else{
                        actionBar.setHomeAsUpIndicator(R.drawable.ic_select_all);
                        menu.getItem(1).setEnabled(false);
                        menu.getItem(1).getIcon().setAlpha(80);
                    }
                    // After onResume notiCount equals the row count, so this loop covers each row.
                    // notifyDataSetChanged then rebinds the checkboxes to the new flags.
                    for (int i = 0; i < notiCount; i++) {
                        ((ShopCopy) adapter.getItem(i)).enabled = allChecked;
                    }
                    adapter.notifyDataSetChanged();
                break;

                case R.id.delete_menu:
                    // Nothing is removed until the positive button is pressed, and the negative
                    // button only dismisses the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();

                    alertDialog.setTitle(getString(R.string.delete));
                    alertDialog.setMessage(getString(R.string.delete_msg));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id){
                                    // drop every stored entry, then store the unchecked ones again from 1
                                    AppUtils.removePref(SleepNotiTrash.this.getApplicationContext(), 10000, "sleep_noti_count");
                                    TextBuilders.appendIntAndLog(new StringBuilder().append("------------------------- sleep_noti_count deleted : "), notiCount, "SleepNotiTrash onOptionsItemSelected");
                                    // Every old key from 1 to notiCount is removed first, so no
                                    // key above the new count survives. For example, deleting one
                                    // of three entries leaves no stale sleep_noti_3.
                                    for (int i = 1; i <= notiCount; i++) {
                                        AppUtils.removePref(SleepNotiTrash.this.getApplicationContext(), 10000, "sleep_noti_" + i);
                                        AppUtils.log("SleepNotiTrash onOptionsItemSelected", "------------------------- sleep_noti_" + i + " deleted");
                                    }

                                    // Walks from the end, so removing index i never shifts an
                                    // index still to be visited. Example: rows A, B, C with B
                                    // checked; i=2 keeps C, i=1 removes B and i=0 keeps A, leaving
                                    // A, C.
                                    for (int i = notiCount - 1; i >= 0; i--) {
                                        ShopCopy copy = (ShopCopy) adapter.getItem(i);
                                        if (copy.enabled){
                                            AppUtils.log("SleepNotiTrash onOptionsItemSelected", "------------------------- i : " + i );
                                            adapter.items.remove(i);
                                        }
                                        listView.clearChoices();
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The new count is the number of rows left. With A, C left it
                                    // stores 2, then writes A's raw label as sleep_noti_1 and C's
                                    // as sleep_noti_2.
                                    notiCount = adapter.getCount();
                                    AppUtils.putPrefInt(SleepNotiTrash.this.getApplicationContext(), 10000, "sleep_noti_count", notiCount);
                                    TextBuilders.appendIntAndLog(new StringBuilder().append("------------------------- sleep_noti_count set : "), notiCount, "SleepNotiTrash onOptionsItemSelected");

                                    for (int i = 0; i < notiCount; i++) {
                                        ShopCopy copy = (ShopCopy) adapter.getItem(i);
                                        AppUtils.putPrefString(SleepNotiTrash.this.getApplicationContext(), 10000, "sleep_noti_" + (i+1), copy.label);
                                        TextBuilders.appendAndLog(new StringBuilder().append("------------------------- sleep_noti_").append(i + 1).append(" set : "), copy.label, "SleepNotiTrash onOptionsItemSelected");
                                    }
                                    dialog.dismiss();
                                    // The activity closes right after the rewrite, so this screen
                                    // never shows the reduced list.
                                    finish();
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id){
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                break;

                case R.id.cancel_menu:
                    // Leaves without touching any stored entry.
                    finish();
                break;
            }
        }catch (Exception e){
            TextBuilders.appendErrorAndWriteLog("SleepNotiTable.onOptionsItemSelected", e, TextBuilders.printStackAndBuild(e, "-1, "));
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Rows mirror the stored entries in key order. enabled marks a row as checked for deletion,
     * and label keeps the raw stored string that delete writes back.
     */
    public class TrashAdapter extends BaseAdapter {
        public Context context = null;
        public ArrayList<ShopCopy> items = new ArrayList<ShopCopy>();

        public TrashAdapter(Context context) {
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
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            TrashHolder holder = null;

            // Read before the view branch and bound below for new and recycled views alike.
            ShopCopy copy = items.get(position);

            if (v == null) {
                holder = new TrashHolder();

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.sleep_noti_trash_item, null);

                holder.textView = (TextView) v.findViewById(R.id.sleepNotiTrashItemText);
                holder.checkBox = (CheckBox) v.findViewById(R.id.trashCheckBox);
                // Attached once per inflated view; it finds its row through the position tag that
                // is reset at each bind.
                holder.checkBox.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        int tmpTag = (int)v.getTag();
                        // The CheckBox has already toggled itself on click. Flipping the item's
                        // flag keeps the two matched, since each bind sets the box from the flag.
                        adapter.items.get(tmpTag).enabled = !adapter.items.get(tmpTag).enabled;

                        // Rescans all rows after each tap. For example, 3 rows with 2 checked give
                        // anyChecked true and isAllChecked false, so item 1 is enabled and the
                        // select-all icon stays.
                        boolean isAllChecked = true;
                        boolean anyChecked = false;
                        int itemCount = adapter.getCount();

                        for (int i = 0; i < itemCount; i++) {
                            if (adapter.items.get(i).enabled) anyChecked = true;
                            else isAllChecked = false;
                        }

                        if (anyChecked){
                            menu.getItem(1).setEnabled(true);
                            menu.getItem(1).getIcon().setAlpha(255);
                        } else {
                            menu.getItem(1).setEnabled(false);
                            menu.getItem(1).getIcon().setAlpha(80);
                        }

                        // Kept in sync so that after every row is checked by hand, the next home
                        // tap clears all rows instead of checking them.
                        allChecked = isAllChecked;
                        actionBar.setHomeAsUpIndicator(allChecked ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
                    }
                });

                v.setTag(holder);
            } else {
                holder = (TrashHolder) v.getTag();
            }

            holder.textView.setText(copy.name);
            holder.checkBox.setChecked(copy.enabled);
            holder.checkBox.setTag(position);

            return v;
        }

    }


    /**
     * Caches a row's checkbox and text view and is kept as the row view's tag for reuse.
     */
    public class TrashHolder {
        public CheckBox checkBox = null;
        public TextView textView = null;
    }

}
