/*
 * Backs up and restores the "shopkeeper_pref" preferences. Backup writes them as a JSON file
 * grouped by value type, and restore reads that file back, rewrites the preferences, reschedules
 * the check job and restarts MainService. Each button tap runs its work on the UI thread and
 * reports the boolean result in a toast. backupFile and preferences are the one place that names
 * the file and the store, so both directions always use the same pair.
 */
package com.ixrodex.shopkeeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.BannerAdListener;

/**
 * Backs the "shopkeeper_pref" settings up to a file in the app's external files folder and
 * restores them from it. Group 20000 (app-wide state: terms, cookies, the alarm quota, membership
 * and reward expiry, notices) is neither saved nor restored, so a restore brings back the user's
 * settings and shops and leaves those checks as they are.
 */
public class BackupRestoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * File name inside the app's external files folder; a new backup replaces the old one because
     * the stream is opened without append.
     */
    public static final String BACKUP_FILE = "shopkeeper_pref_backup.json";
    /**
     * Checked in three places: skipped when writing, skipped when reading the file, and left in
     * the store when restore clears it.
     */
    public static final String GLOBAL_PREFIX = "PREF_20000_";

    public FrameLayout adContainer;
    public AdView bannerAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        actionBar.setTitle(R.string.backup_restore_title);

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container_backup_restore);
        // The AdView is built in code and added to the container before loadBanner, so it is
        // present even when loadBanner returns without requesting an ad.
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_setting_ad_unit_id));
        adContainer.addView(bannerAdView);
        loadBanner();

        findViewById(R.id.btn_backup).setOnClickListener(this);
        findViewById(R.id.btn_restore).setOnClickListener(this);
    }

    /** Banners load only for users who see ads, as in the other screens. */
    public void loadBanner() {
        shopkeeper app = (shopkeeper) getApplicationContext();
        if (app.debugMode || app.cookiesEnabled) {
            return;
        }
        AdRequest adRequest = new AdRequest(new AdRequest.Builder());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The adaptive size takes the width in dp: 1080 px at density 3.0 gives 360.
        bannerAdView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (metrics.widthPixels / metrics.density)));
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new BannerAdListener(this));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_backup) {
            // The result of backup() picks the message, so any exception inside it shows the
            // failure toast rather than crashing the screen.
            Toast.makeText(this, backup() ? R.string.backup_restore_backup_done : R.string.backup_restore_backup_failed, Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.btn_restore) {
            Toast.makeText(this, restore() ? R.string.backup_restore_restore_done : R.string.backup_restore_restore_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public File backupFile() {
        // Shared by backup and restore, so restore always reads the file that backup last wrote.
        return new File(getExternalFilesDir(null), BACKUP_FILE);
    }

    public SharedPreferences preferences() {
        return getSharedPreferences("shopkeeper_pref", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Writes {"Integer":{key:value,...},"String":{...},...}: the values grouped by their type, so
     * that each is put back with the same type.
     */
    public boolean backup() {
        try {
            JSONObject backup = new JSONObject();
            for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
                // A null value has no class to name a group after, so it is left out of the file.
                if (entry.getKey().startsWith(GLOBAL_PREFIX) || entry.getValue() == null) continue;
                // The simple class name becomes the group key; restore maps Integer, Long, Boolean
                // and Float to their own setters and any other name to putString.
                String type = entry.getValue().getClass().getSimpleName();
                // A group is created on its first value, so a type with no values never appears in
                // the file.
                if (!backup.has(type)) backup.put(type, new JSONObject());
                backup.getJSONObject(type).put(entry.getKey(), entry.getValue());
            }
            FileOutputStream out = new FileOutputStream(backupFile());
            // Encoded as UTF-8 to match the decoding in restore.
            out.write(backup.toString().getBytes("UTF-8"));
            out.close();
            AppUtils.log("BackupRestoreActivity backup", backupFile().getPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.log("BackupRestoreActivity backup", "-1, " + e.getMessage());
            return false;
        }
    }

    /**
     * Replaces the settings outside group 20000 with the backup's, schedules the check job with the
     * restored interval, then restarts MainService so that it and the main screen read them.
     */
    public boolean restore() {
        try {
            // A missing file throws here, before any edit, so the failure toast shows and the
            // settings stay as they were.
            FileInputStream in = new FileInputStream(backupFile());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
            // The whole file is parsed before the editor is opened, so malformed JSON fails
            // without touching the preferences.
            JSONObject backup = new JSONObject(bytes.toString("UTF-8"));

            SharedPreferences preferences = preferences();
            SharedPreferences.Editor editor = preferences.edit();
            // Removing every non-20000 key first means settings absent from the backup do not
            // survive; removals and puts share one editor and land together at commit.
            for (String key : preferences.getAll().keySet()) {
                if (!key.startsWith(GLOBAL_PREFIX)) editor.remove(key);
            }
            for (Iterator<String> types = backup.keys(); types.hasNext(); ) {
                String type = types.next();
                JSONObject values = backup.getJSONObject(type);
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Skipped here too, so a file that does contain such keys still cannot
                    // overwrite them.
                    if (key.startsWith(GLOBAL_PREFIX)) continue;
                    // JSON numbers carry no int, long or float kind, so the group name picks the
                    // setter; a Float comes back through getDouble and is cast down.
                    if (type.equals("Integer")) editor.putInt(key, values.getInt(key));
                    else if (type.equals("Long")) editor.putLong(key, values.getLong(key));
                    else if (type.equals("Boolean")) editor.putBoolean(key, values.getBoolean(key));
                    else if (type.equals("Float")) editor.putFloat(key, (float) values.getDouble(key));
                    else editor.putString(key, values.getString(key));
                }
            }
            // commit returns only once the values are written, so the interval read below and the
            // restarted service see the restored settings.
            editor.commit();
            // The restored check interval applies as a choice on the settings screen does: the shared
            // interval first, then the job built anew with it.
            int interval = AppUtils.getPrefInt(getApplicationContext(), 10000, "interval_value");
            // A stored value of -1 gives way to the default of 10 × 60 × 1000 = 600000 ms.
            MainService.checkIntervalMs = interval != -1 ? interval : 10 * 60 * 1000;
            shopkeeperMain.jobInfo = null;
            shopkeeperMain.scheduleJob(getApplicationContext(), AppUtils.jobId);
            // Raised before the restart, as saveSites does after changing the shops.
            AppUtils.isSettingSites = true;
            ManageMallActivity.restartMainService(getApplicationContext());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.log("BackupRestoreActivity restore", "-1, " + e.getMessage());
            return false;
        }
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
