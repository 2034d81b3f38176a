/*
 * Builds the settings screen: it picks a layout by API level, loads an adaptive banner ad when the
 * application's debugMode and cookiesEnabled flags are both off, and wires each settings row to a
 * handler. Interval, Wi-Fi-only and auto-start choices are saved as integer preferences, and a
 * read of -1 is treated as no saved value. Picking an interval also updates
 * MainService.checkIntervalMs, reschedules the job on newer platforms and starts a login request
 * for each cell number from ShopUtil.getSiteGroupCellNos. The about dialog's refresh button runs
 * RefreshDbTask, which syncs the database off the UI thread and reports the outcome through
 * progressBar, a dialog or a toast.
 */
package com.ixrodex.shopkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.shopkeeper.support.DismissDialogListener2;
import app.shopkeeper.support.NewSettingAdListener;
import app.shopkeeper.support.PrefIntLoader;
import com.ixrodex.shopkeeper.ShopUtil;
import d.c.a.database.LoginRequester;
import d.c.a.database.ShopDatabase;
import app.util.text.TextBuilders;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

/**
 * Settings activity whose whole setup happens in onCreate; the listeners it registers there read
 * and write the fields below after onCreate returns.
 */
public class NewSettingActivity extends AppCompatActivity
{
    public ActionBar actionBar = null;
    /**
     * Holds this activity so anonymous listeners and RefreshDbTask can pass it as a Context
     * without qualifying NewSettingActivity.this.
     */
    public Activity activity;
    /**
     * Indeterminate spinner shown by RefreshDbTask.onPreExecute and hidden again in onPostExecute.
     */
    public ProgressBar progressBar;
    /**
     * Parallel to intervalValues: index i holds the label for the interval of intervalValues[i]
     * milliseconds, and the saved "interval_tag" preference is an index into both arrays.
     */
    public String[] intervalLabels;
    public int[] intervalValues;
    /**
     * Shows the label of the current interval; the interval dialog's listener rewrites it after
     * each choice.
     */
    public TextView intervalText;

    /**
     * Container the banner AdView is added to; the view is attached even when no ad request is
     * made.
     */
    public FrameLayout adContainer;
    public AdView adView;

    /**
     * Builds the layout, action bar, optional banner ad, interval arrays and every row listener in
     * one pass; the listeners do the later work when the user taps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final int sdk = Build.VERSION.SDK_INT;
        // API levels above P (28) get the separate activity_new_setting_10 layout; the auto-start
        // switch further down is looked up only on P and below.
        if (sdk > Build.VERSION_CODES.P)
        {
            setContentView(R.layout.activity_new_setting_10);
        }
        else
        {
            setContentView(R.layout.activity_new_setting);
        }

        activity = NewSettingActivity.this;

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The action bar gets a plain white background drawable.
        final int myColor = Color.WHITE;
        ColorDrawable colorDrawable = new ColorDrawable(myColor);
        actionBar.setBackgroundDrawable(colorDrawable);

        this.adContainer = findViewById(R.id.ad_view_container_setting);
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.banner_setting_ad_unit_id));

        adContainer.addView(adView);

        String TAG = "NoticeViewActivity loadBanner";
        ShopUtil.log(TAG, "called!!!");
        // The ad request and its listener are made only when the application object has neither
        // debugMode nor cookiesEnabled set; otherwise the AdView stays empty.
        if (!((shopkeeper) getApplicationContext()).debugMode && !((shopkeeper) getApplicationContext()).cookiesEnabled)
        {
            AdRequest.Builder adReqBuilder =
                    new AdRequest.Builder();
            adReqBuilder.a.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
            adReqBuilder.a.d.add("E74B2F6D0BB585CA619D211835551E96");
            adReqBuilder.a.d.add("D76C6AF5443FF5E484B27090058F5010");
            AdRequest adRequest = new AdRequest(adReqBuilder);

            // The display's width in pixels and its density go through TextBuilders.logAndDivide,
            // and its result, cast to int, is the width passed to the adaptive banner size call,
            // which takes its width in dp.
            DisplayMetrics outMetrics       = TextBuilders.getDisplayMetrics(getWindowManager().getDefaultDisplay());
            float widthPixels = outMetrics.widthPixels;
            ShopUtil.log(getClass().getSimpleName(), "getAdSize widthPixels = " + widthPixels);
            float density = outMetrics.density;
            int ms = (int) TextBuilders.logAndDivide("getAdSize density = ", density, getClass().getSimpleName(), widthPixels, density);
            ShopUtil.log(getClass().getSimpleName(), "getAdSize adWidth = " + ms);

            // Anchored adaptive sizing picks a banner height for that width in the current
            // orientation; the size must be set before loadAd is called.
            AdSize adSize =
                    AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, ms);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
            adView.setAdListener(new NewSettingAdListener(this));
        }

        // The spinner's indeterminate drawable is tinted red by multiplying its colours with the
        // red resource.
        progressBar = findViewById(R.id.new_setting_progress);
        int color = getResources().getColor(R.color.red);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // With MainService.debugLogging set, four shorter intervals are appended after the three
        // standard ones, so indices 0 to 2 (10 min, 30 min, 1 h) mean the same in both modes and a
        // saved tag from normal mode stays valid in debug mode.
        if (MainService.debugLogging)
        {
            intervalLabels = new String[7];
            intervalLabels[0] = getString(R.string.i10m);
            intervalLabels[1] = getString(R.string.i30m);
            intervalLabels[2] = getString(R.string.i1h);
            intervalLabels[3] = getString(R.string.i5m);
            intervalLabels[4] = getString(R.string.i3m);
            intervalLabels[5] = getString(R.string.i1m);
            intervalLabels[6] = getString(R.string.i30s);
            intervalValues = new int[7];
            // Values are milliseconds: 600000 is 10 minutes, 1800000 is 30 minutes and 3600000 is
            // one hour.
            intervalValues[0] = 600000;
            intervalValues[1] = 1800000;
            intervalValues[2] = 3600000;
            intervalValues[3] = 300000;
            intervalValues[4] = 180000;
            intervalValues[5] = 60000;
            intervalValues[6] = 30000;
        }
        else
        {
            intervalLabels = new String[3];
            intervalLabels[0] = getString(R.string.i10m);
            intervalLabels[1] = getString(R.string.i30m);
            intervalLabels[2] = getString(R.string.i1h);
            intervalValues = new int[3];
            intervalValues[0] = 600000;
            intervalValues[1] = 1800000;
            intervalValues[2] = 3600000;
        }

        RelativeLayout rltIntervaLayout = findViewById(R.id.rl_reload_interval);
        this.intervalText = findViewById(R.id.tv_interval);
        // A saved tag of -1 falls back to index 0, the 10-minute label; any other value is used
        // directly as an index into intervalLabels.
        int intervalTag = ShopUtil.getPrefInt(getApplicationContext(),
                10000, "interval_tag");
        if (intervalTag == -1)
        {
            intervalText.setText(intervalLabels[0]);
        }
        else
        {
            intervalText.setText(intervalLabels[intervalTag]);
        }
        // Tapping the interval row builds a fresh radio dialog each time, preselects the saved
        // interval and applies a new choice as soon as a button is checked, with no confirm
        // button.
        rltIntervaLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v1)
            {
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.setting_interval_dialog, null);

                // In debug mode the debug layout, which has the extra short-interval buttons,
                // replaces the standard one before any lookups, so the group and buttons below
                // come from the layout actually shown.
                if (MainService.debugLogging)
                {
                    v = inflater.inflate(R.layout.setting_interval_dialog_debug, null);
                }
                // Every child of the group is cast to RadioButton, so the layout must hold only
                // radio buttons directly under radioGroup_interval.
                RadioGroup radioGroup = v.findViewById(R.id.radioGroup_interval);
                int count = radioGroup.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                    ShopUtil.styleRadioButton(radioButton);
                }

                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                        NewSettingActivity.this);

                // The tag is read again here instead of trusting intervalText, so the preselection
                // matches the stored preference.
                int defaultIntervalTagIndex = 0;
                int intervalTag = ShopUtil.getPrefInt(getApplicationContext(),
                        10000, "interval_tag");

                if (intervalTag != -1)
                {
                    defaultIntervalTagIndex = intervalTag;
                }

                // Selects by child position, which assumes the layout lists its buttons in
                // intervalLabels order. The check happens before the change listener is attached,
                // so preselecting does not save or reschedule anything.
                radioGroup.check(radioGroup.getChildAt(defaultIntervalTagIndex).getId());

                dialogBuilder.setTitle(R.string.interval);
                dialogBuilder.setView(v);
                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();

                // The rounded background drawable is applied only from Lollipop up, where
                // Context.getDrawable exists.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    Window window = alertDialog.getWindow();
                    window.setBackgroundDrawable(getDrawable(R.drawable.bg_dialog_radius));
                }

                alertDialog.show();
                // AlertDialog creates its buttons when shown, so the Cancel button can only be
                // fetched and greyed after show().
                final android.widget.Button NegativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                NegativeButton.setTextColor(Color.GRAY);

                // Runs once per new selection: maps the checked button to an index, applies and
                // stores the interval, reschedules the job, dismisses the dialog and starts login
                // requests.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        // No case sets 0, so the 10-minute button and any unmatched id both fall
                        // through to index 0. Example: checking the 30M button gives index 1, so
                        // intervalValues[1] = 1800000 ms is applied.
                        int intervalTagIndex = 0;
                        switch (checkedId)
                        {
                            case R.id.interval_radio_30S:
                            {
                                intervalTagIndex = 6;
                                break;
                            }
                            case R.id.interval_radio_1M:
                            {
                                intervalTagIndex = 5;
                                break;
                            }
                            case R.id.interval_radio_3M:
                            {
                                intervalTagIndex = 4;
                                break;
                            }
                            case R.id.interval_radio_5M:
                            {
                                intervalTagIndex = 3;
                                break;
                            }
                            case R.id.interval_radio_30M:
                            {
                                intervalTagIndex = 1;
                                break;
                            }
                            case R.id.interval_radio_1H:
                            {
                                intervalTagIndex = 2;
                                break;
                            }
                        }
                        StringBuilder stringBuilder;
                        String TAG = TextBuilders.appendSimpleName(getClass(), new StringBuilder(), " setOnClickListener");
                        StringBuilder stringBuilderbegin = TextBuilders.builderOf("intervals ------------");
                        TextBuilders.appendAndLog(stringBuilderbegin, intervalLabels[intervalTagIndex], TAG);
                        // Updates the static interval before the job is built and the preferences
                        // are written, so both use the new value.
                        MainService.checkIntervalMs = intervalValues[intervalTagIndex];

                        int sdk = Build.VERSION.SDK_INT;
                        // The job path runs only on Android O (26) or later and when the app's
                        // target SDK is above N.
                        if (sdk >= Build.VERSION_CODES.O && ShopUtil.getTargetSdkVersion(getApplicationContext()) > Build.VERSION_CODES.N)
                        {
                            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                            // If a job with ShopUtil.jobId is pending, every job of this app's
                            // scheduler is cancelled, not only that one.
                            if (jobScheduler.getPendingJob(ShopUtil.jobId) != null)
                            {
                                jobScheduler.cancelAll();
                                ShopUtil.log("NewSettingActivity setOnClickListener", "job cancel");
                            }
                            ComponentName componentName = new ComponentName(activity, SKJobService.class);
                            // The new JobInfo is one-off with a minimum latency equal to the
                            // chosen interval in milliseconds; it is stored in
                            // shopkeeperMain.jobInfo and scheduled only after the preferences are
                            // saved below.
                            shopkeeperMain.jobInfo = new JobInfo.Builder(
                                    ShopUtil.jobId,
                                    componentName).setMinimumLatency(intervalValues[intervalTagIndex]).build();
                        }

                        // Both the raw milliseconds and the index are stored: "interval_value"
                        // holds the duration, "interval_tag" the position used to restore the
                        // label and radio selection.
                        ShopUtil.putPrefInt(getApplicationContext(),
                                10000, "interval_value",
                                MainService.checkIntervalMs);
                        ShopUtil.putPrefInt(getApplicationContext(),
                                10000, "interval_tag",
                                intervalTagIndex);
                        intervalText.setText(intervalLabels[intervalTagIndex]);

                        alertDialog.dismiss();
                        // Same platform check as above, so shopkeeperMain.jobInfo has just been
                        // rebuilt whenever it is scheduled here.
                        if (sdk >= Build.VERSION_CODES.O && ShopUtil.getTargetSdkVersion(getApplicationContext()) > Build.VERSION_CODES.N)
                        {
                            shopkeeperMain.jobScheduler.cancelAll();
                            // cancelAll first removes anything still queued, so only the new job
                            // remains; schedule returns RESULT_SUCCESS or a failure code that is
                            // only logged.
                            int resultCode = shopkeeperMain.jobScheduler.schedule(shopkeeperMain.jobInfo);
                            String TAG2 = "JobScheduler";
                            if (resultCode == JobScheduler.RESULT_SUCCESS)
                            {
                                // Logs the interval in whole seconds, e.g. 1800000 ms is logged as
                                // 1800.
                                stringBuilder = TextBuilders.builderOf("Job scheduled! : ")
                                        .append(MainService.checkIntervalMs / 1000);
                                ShopUtil.log(TAG2, stringBuilder.toString());
                            } else
                            {
                                ShopUtil.log(TAG2, "Job not scheduled");
                            }

                        }

                        // The catch covers only fetching the cell numbers and starting threads; an
                        // exception thrown inside a worker thread's run does not reach it.
                        try
                        {
                            int[][] siteGrpCellNos = ShopUtil.getSiteGroupCellNos();

                            // One worker thread per group row. For example, {{3,5},{7}} starts two
                            // threads: the first handles cells 3 then 5, the second cell 7, and
                            // the two run concurrently.
                            for (int c = 0; c < siteGrpCellNos.length; c++)
                            {
                                ShopUtil.log(getClass().getSimpleName(), "siteGrpCellNos[" + c + "]: " + Arrays.toString(siteGrpCellNos[c]));

                                // The loop variable is copied into a final local because the
                                // anonymous Runnable can only capture effectively final values.
                                final int finalC = c;
                                Thread thread = new Thread(new Runnable()
                                {
                                    @Override
                                   public void run()
                                    {
                                        for (int g = 0; g < siteGrpCellNos[finalC].length; g++)
                                        {
                                            StringBuilder sOut = TextBuilders.builderOf("siteGrpCellNos[");
                                            final String TAG = getClass().getSimpleName();
                                            StringBuilder sOut2 = sOut.append(finalC).append("][").append(g).append("] = ");
                                            TextBuilders.appendIntAndLog(sOut2,
                                                    siteGrpCellNos[finalC][g],
                                                    TAG);
                                            // The cell's pending flag is set before
                                            // LoginRequester.request is called, so the request
                                            // receives true; each cell number must be a valid
                                            // index into MainService.pendingFlags.
                                            MainService.pendingFlags[siteGrpCellNos[finalC][g]] = true;
                                            LoginRequester.request(
                                                    getApplicationContext(),
                                                    siteGrpCellNos[finalC][g],
                                                    MainService.pendingFlags[siteGrpCellNos[finalC][g]],
                                                    false,
                                                    false);
                                        }
                                    }
                                });
                                thread.start();
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        // Writes a line such as "6, interval_time : 1" for the 30-minute choice;
                        // the stored index is logged, not the milliseconds.
                        final String tag = String.valueOf(intervalTagIndex);
                        final String log_msg = "6, interval_time : ";
                        ShopUtil.writeLog(log_msg + tag);
                    }
                });
            }
        });

        // The alarm row only opens NewSettingAlarmActivity; those settings are handled there.
        RelativeLayout rltAlarmLayout = findViewById(R.id.rl_alarm_settings);
        rltAlarmLayout.setOnClickListener(view -> {
            Intent intent = new Intent(NewSettingActivity.this, NewSettingAlarmActivity.class);
            startActivity(intent);

        });

        Switch wifiSwitch = findViewById(R.id.switch_wifi_only);
        int wifiTag = ShopUtil.getPrefInt(getApplicationContext(),
                10000, "wifi_tag");
        // Only a stored 1 turns the Wi-Fi-only switch on; -1 (nothing saved) and 0 both leave it
        // off.
        if (wifiTag == -1 || wifiTag == 0)
        {
            wifiSwitch.setChecked(false);
        }
        else
        {
            wifiSwitch.setChecked(true);
        }
        // The listener is attached after setChecked, so restoring the saved state does not write
        // preferences or log.
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The Wi-Fi-only state is stored as 1 or 0 in MainService.wifiSetting,
                // "wifi_value" and "wifi_tag", and logged as "6, opt2 : 1" or "6, opt2 : 0".
                MainService.wifiSetting = isChecked ? 1 : 0;
                ShopUtil.putPrefInt(getApplicationContext(),
                        10000, "wifi_value",
                        MainService.wifiSetting);
                ShopUtil.putPrefInt(getApplicationContext(),
                        10000, "wifi_tag",
                        isChecked ? 1 : 0);

                final String tag = String.valueOf(isChecked ? 1 : 0);
                final String log_msg = "6, opt2 : ";
                ShopUtil.writeLog(log_msg + tag);
            }
        });

        // The auto-start switch is set up only on P and below, matching the layout choice at the
        // top of onCreate.
        if (sdk <= Build.VERSION_CODES.P)
        {
            Switch autostartSwitch = findViewById(R.id.switch_auto_start);
            Context applicationContext = getApplicationContext();
            int autostartTag;
            // Load the preference on a worker thread and block until it has been read
            synchronized (ShopUtil.class)
            {
                // prefLoading is raised before the loader thread starts, so the loop below cannot
                // see a stale false; holding the ShopUtil.class lock keeps other code that locks
                // it from using prefLoading and prefIntResult at the same time.
                ShopUtil.prefLoading = true;
                new PrefIntLoader(applicationContext, 10000, "autostart_tag").start();
                // Polls every 50 ms on the UI thread until PrefIntLoader clears prefLoading; an
                // interrupt is printed and polling simply continues.
                while (ShopUtil.prefLoading)
                {
                    try
                    {
                        ShopUtil.log("common getPreferenceStr Thread", "------------------------- wait...");
                        Thread.sleep(50L);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                // prefIntResult is read only after the loader has cleared the flag, and still
                // inside the lock.
                autostartTag = ShopUtil.prefIntResult;
            }
            // Auto-start uses inverted values: a stored 0 means on, while 1 or -1 (nothing saved)
            // means off.
            if (autostartTag == -1 || autostartTag == 1)
            {
                autostartSwitch.setChecked(false);
            }
            else
            {
                autostartSwitch.setChecked(true);
            }
            autostartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Checked is saved as 0 and unchecked as 1, the inverse of the Wi-Fi switch,
                    // and the same value is written to both preferences and logged as "6, opt3 : "
                    // followed by it.
                    int autostartTag2 = isChecked ? 0 : 1;
                    ShopUtil.putPrefInt(getApplicationContext(),
                            10000, "autostart_value",
                            autostartTag2);
                    ShopUtil.putPrefInt(getApplicationContext(),
                            10000, "autostart_tag",
                            autostartTag2);

                    final String tag = String.valueOf(autostartTag2);
                    final String log_msg = "6, opt3 : ";
                    ShopUtil.writeLog(log_msg + tag);
                }
            });
        }

        // The backup row only starts BackupRestoreActivity.
        final RelativeLayout rltResetLayout = findViewById(R.id.rl_backup_restore);
        rltResetLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(NewSettingActivity.this, BackupRestoreActivity.class);
                startActivity(intent);
            }
        });

        // Tapping the about row builds the about view, fills its version, restart-state and link
        // text, and shows it in a dialog whose second button starts a database refresh.
        final RelativeLayout rltViewLayout = findViewById(R.id.rl_about);
        rltViewLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final d.a.a.a.a_2 builder =
                        new d.a.a.a.a_2(activity);

                builder.b = getString(R.string.about);

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layoutname = new LinearLayout(activity);
                View v = inflater.inflate(R.layout.about, layoutname, false);

                TextView versionText = v.findViewById(R.id.tvVersionText);
                TextView idText = v.findViewById(R.id.tvIDText);
                TextView blogText = v.findViewById(R.id.tvBlogText);
                TextView cacaoText = v.findViewById(R.id.tvCacaoText);

                final double aboutServerAppVersion = 0.0;
                int versionCode = ShopUtil.versionCode;
                ShopUtil.log(getClass().getSimpleName(), "onCreate common.aboutServerAppVersion = " + aboutServerAppVersion);
                ShopUtil.log(getClass().getSimpleName(), "onCreate common.localAppVersion = " + ShopUtil.localAppVersion);

                TextView v2New = v.findViewById(R.id.tvVersionNewLabel);
                TextView v2NewUpdate = v.findViewById(R.id.tvVersionNewUpdateLabel);

                // The update labels and link are made visible only when the local version is below
                // aboutServerAppVersion; otherwise both are hidden.
                if (ShopUtil.localAppVersion < aboutServerAppVersion)
                {
                    String needUpdateAppVersionText = getString(R.string.version_new) + " " + aboutServerAppVersion;
                    SpannableString updLinkText = new SpannableString(getText(R.string.about_update_new));
                    v2New.setVisibility(View.VISIBLE);
                    v2New.setText(needUpdateAppVersionText);

                    v2NewUpdate.setVisibility(View.VISIBLE);
                    v2NewUpdate.setText(updLinkText);
                    v2NewUpdate.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else
                {
                    v2New.setVisibility(View.GONE);
                    v2NewUpdate.setVisibility(View.GONE);
                }

                // For example, localAppVersion 1.2 and versionCode 40 give the text "1.2 (65.40)";
                // it is made selectable so it can be copied.
                String localAppVersionText = ShopUtil.localAppVersion + " " + "(65." + ShopUtil.versionCode + ")";

                versionText.setText(localAppVersionText);
                versionText.setTextIsSelectable(true);

                // The ID line shows MainService.restartState as its text.
                idText.setText(MainService.restartState);

                SpannableString homePage = new SpannableString(getText(R.string.about_homepage_link));
                blogText.setText(homePage);
                blogText.setLinkTextColor(Color.BLUE);

                SpannableString cacaoHomePage = new SpannableString(getText(R.string.about_cacao_plus_link));
                cacaoText.setText(cacaoHomePage);
                cacaoText.setLinkTextColor(Color.BLUE);

                idText.setTextIsSelectable(true);

                // LinkMovementMethod makes the link spans in these resource strings respond to
                // taps.
                blogText.setMovementMethod(LinkMovementMethod.getInstance());
                cacaoText.setMovementMethod(LinkMovementMethod.getInstance());

                builder.f = v;
                builder.g(R.string.ok);
                builder.f(R.color.red);
                builder.e(R.string.button_refresh_db);
                // The shown callback a starts a new RefreshDbTask and dismisses the dialog;
                // callback b only dismisses it.
                builder.h = new d.a.a.a.b_2()
                {
                    @Override
                    public void a(d.a.a.a dialog)
                    {
                        // A new task is created on each tap because an AsyncTask instance can be
                        // executed only once.
                        RefreshDbTask refreshDbTask =
                                new RefreshDbTask();
                        refreshDbTask.execute(null, null, null);
                        dialog.dismiss();
                    }

                    @Override
                    public void b(d.a.a.a dialog)
                    {
                        dialog.dismiss();
                    }
                };

                AlertDialog aboutDialog = new d.a.a.a(builder);
                aboutDialog.show();

                // Unlike the interval dialog, this background is applied after show(), once the
                // dialog's window is in use.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    Window window = aboutDialog.getWindow();
                    window.setBackgroundDrawable(getDrawable(R.drawable.bg_dialog_radius));
                }
            }
        });
    }

    /**
     * The Up button finishes this activity; every item, handled or not, is reported as consumed by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            final int itemId = item.getItemId();
            switch (itemId)
            {
                case android.R.id.home:
                {
                    finish();
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Inner task, so it reaches the activity's progressBar, activity and application context.
     * Order: onPreExecute shows the spinner on the UI thread, doInBackground syncs, and
     * onPostExecute hides the spinner and reports.
     */
    public class RefreshDbTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes values written in the
         * background visible to onPostExecute. 0 means success and -1 marks an exception.
         */
        public int resultCode;

        private RefreshDbTask()
        {
        }


        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                ShopUtil.log(getClass().getSimpleName(), "doInBackground begin !");
                // Whatever code syncDatabase returns becomes the result; onPostExecute treats only
                // 0 as success.
                resultCode = ShopDatabase.syncDatabase(getApplicationContext(), true);
                ShopUtil.log(getClass().getSimpleName(), "doInBackground end !");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // An exception during the sync is reported the same way as any non-zero result,
                // with the failure toast.
                resultCode = -1;
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ShopUtil.log(RefreshDbTask.class.getSimpleName(), "onPreExecute !");
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * after executing the code in the thread
         */
        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                ShopUtil.log(getClass().getSimpleName(), "onPostExecute !");
                // The spinner is hidden before either outcome is reported.
                progressBar.setVisibility(View.INVISIBLE);
                // On 0 a notice dialog confirms the refresh, with DismissDialogListener2 as its
                // button callback; any other code, including -1, shows the failure toast.
                if (resultCode == 0)
                {
                    final d.a.a.a.a_2 dialogBuilder = new d.a.a.a.a_2(activity);
                    dialogBuilder.h(R.string.notice);
                    dialogBuilder.c(R.string.msg_refresh_db_ok);
                    dialogBuilder.g(R.string.ok);
                    dialogBuilder.f(R.color.red);
                    dialogBuilder.h = new DismissDialogListener2(this);
                    d.a.a.a alertDialog = new d.a.a.a(dialogBuilder);
                    alertDialog.show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.msg_refresh_db_not_ok, Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // The superclass call runs last, after the result has been reported, even if building
            // the dialog threw.
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }
    }
}
