/*
 * Carries out one scheduled job run for SKJobService and then fills two cached values in AppUtils.
 * A gate on debug mode, cookie support and the alcnt count may end the job early. Otherwise, when
 * the app is in the background, it starts one thread per site group, records the run's start time
 * in preferences and tells the system whether to retry. After jobFinished it loads the phone
 * database version and the local app version into AppUtils if they are still 0; this happens on
 * every path except the gate's early return.
 */
package app.shopkeeper.support;

import android.app.job.JobParameters;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import d.c.a.database.ShopDatabase;
import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.SKJobService;
import com.ixrodex.shopkeeper.shopkeeper;
import com.ixrodex.shopkeeper.shopkeeperMain;

import java.util.Arrays;

public class JobWorkRunnable implements Runnable {
    /**
     * service supplies the context, start time, isWorking flag and jobFinished; jobParams is
     * passed back to jobFinished and supplies the job id used when rescheduling.
     */
    public final SKJobService service;
    public final JobParameters jobParams;

    public JobWorkRunnable(SKJobService mJobService, JobParameters mJobParams) {
        this.service = mJobService;
        this.jobParams = mJobParams;
    }

    @Override
    public void run() {
        // The answer of this first call is discarded; the answer of the second call is stored in
        // cookiesEnabled.
        AppUtils.hasCookieSupport(this.service.getApplicationContext());
        ((shopkeeper) this.service.getApplicationContext()).cookiesEnabled = AppUtils.hasCookieSupport(this.service.getApplicationContext());
        // Outside debug mode, with no cookie support and an alcnt count of 0 or less, the run
        // stops here. The job is finished for the system to retry later, as when the app is in the
        // foreground; the versions below are not loaded.
        if (!((shopkeeper) this.service.getApplicationContext()).debugMode) {
            if (!((shopkeeper) this.service.getApplicationContext()).cookiesEnabled) {
                int mAlcntCount = AppUtils.countAlcnt(this.service.getApplicationContext());
                // The count is published to shopkeeperMain.alcntCount before the check, so it is
                // updated even when the run stops here.
                shopkeeperMain.alcntCount = mAlcntCount;
                if (mAlcntCount <= 0) {
                    this.service.jobFinished(this.jobParams, true);
                    return;
                }
            }
        }

        SKJobService sKJobService = this.service;
        JobParameters jobParameters = this.jobParams;
        String tag = SKJobService.TAG;
        AppUtils.log("SKJobService", "doWork.isAppIsInBackground? : " + AppUtils.isAppIsInBackground(sKJobService.getApplicationContext()));
        boolean needsReschedule;
        // A foreground run does no work and asks the system to retry. isWorking is cleared here
        // because the background branch clears it only at its end.
        if (!AppUtils.isAppIsInBackground(sKJobService.getApplicationContext())) {
            AppUtils.log(tag, "Job skipped!");
            sKJobService.isWorking = false;
            needsReschedule = true;
        } else {
            try {
                String savedStartTime = AppUtils.getPrefString(sKJobService.getApplicationContext(), 20000, "jobScheduleStartTime");
                // An empty saved start time means this is the first run: one
                // SiteGroupResetJob thread is started per site group, and none of them are
                // awaited.
                if (savedStartTime.length() == 0) {
                    // First run: start work for every site group and remember the start time
                    int[][] siteGrpCellNos = AppUtils.getSiteGroupCellNos();
                    for (int i = 0; i < siteGrpCellNos.length; i++) {
                        AppUtils.log(sKJobService.getClass().getSimpleName(),
                                "siteGrpCellNos[" + i + "]: " + Arrays.toString(siteGrpCellNos[i]));
                        new Thread(new SiteGroupResetJob(sKJobService, siteGrpCellNos, i)).start();
                    }
                    // Storing the start time makes the next run take the interval branch;
                    // needsReschedule true leaves retrying to the system.
                    String strStartTime = String.valueOf(sKJobService.startTime);
                    AppUtils.log(sKJobService.getClass().getSimpleName() + " doWork", "strStartTime: " + strStartTime);
                    AppUtils.putPrefString(sKJobService.getApplicationContext(), 20000, "jobScheduleStartTime", strStartTime);
                    needsReschedule = true;
                } else {
                    // A stored value that is not a number throws NumberFormatException, which is
                    // handled below as an error with a system retry. As a worked example, with
                    // checkIntervalMs at 900000 the gap must exceed 630000 ms, so a run 600000 ms
                    // after the last start does no work.
                    long lastStartTime = Long.parseLong(savedStartTime);
                    // Work only when at least 70% of the job interval has passed since the last start
                    if (sKJobService.startTime - lastStartTime > MainService.checkIntervalMs * 0.7) {
                        int[][] siteGrpCellNos = AppUtils.getSiteGroupCellNos();
                        for (int i = 0; i < siteGrpCellNos.length; i++) {
                            AppUtils.log(sKJobService.getClass().getSimpleName(),
                                    "siteGrpCellNos[" + i + "]: " + Arrays.toString(siteGrpCellNos[i]));
                            // Later runs start SiteGroupResetWorker rather than the
                            // SiteGroupResetJob used on the first run.
                            new Thread(new SiteGroupResetWorker(sKJobService, siteGrpCellNos, i)).start();
                        }
                        String strStartTime = String.valueOf(sKJobService.startTime);
                        AppUtils.log(sKJobService.getClass().getSimpleName() + " doWork", "strStartTime: " + strStartTime);
                        if (MainService.debugLogging) {
                            AppUtils.showNotification(sKJobService.getApplicationContext(), 997,
                                    "skJobScheduler Job work!(" + MainService.checkIntervalMs / 1000 + ")");
                        }
                        // The start time is saved only when work ran, so skipped runs keep
                        // measuring from the last run that did work.
                        AppUtils.putPrefString(sKJobService.getApplicationContext(), 20000, "jobScheduleStartTime", strStartTime);
                    } else if (MainService.debugLogging) {
                        AppUtils.showNotification(sKJobService.getApplicationContext(), 997,
                                "skJobScheduler Job do not work!(" + MainService.checkIntervalMs / 1000 + ")");
                    }
                    // This branch reschedules the job itself with the same job id on every pass,
                    // whether or not work ran, and so reports needsReschedule false.
                    shopkeeperMain.scheduleJob(sKJobService.getApplicationContext(), jobParameters.getJobId());
                    if (MainService.debugLogging) {
                        AppUtils.showNotification(sKJobService.getApplicationContext(), 997,
                                "skJobScheduler Job re-scheduled!(" + MainService.checkIntervalMs / 1000 + ")");
                    }
                    needsReschedule = false;
                }
            } catch (Exception e) {
                // Any failure in the branches above, including one from scheduleJob, asks the
                // system to retry.
                e.printStackTrace();
                if (MainService.debugLogging) {
                    AppUtils.showNotification(sKJobService.getApplicationContext(), 997,
                            "skJobScheduler Job error! : " + AppUtils.formatException("SKJobService.doWork", e));
                }
                needsReschedule = true;
            }
            sKJobService.isWorking = false;
            AppUtils.log(tag, "Job finished!");
        }
        // Reached on both the skip path and the work path; only the gate's early return avoids the
        // version loading below.
        sKJobService.jobFinished(jobParameters, needsReschedule);

        String methodTag = JobWorkRunnable.this.getClass().getSimpleName() + " startWorkOnNewThread";
        AppUtils.log(methodTag, "common.phonedbVersion = " + AppUtils.phoneDbVersion);
        // A value of 0 means the version is not loaded yet. The result is -1 when the database
        // does not exist, -2 when reading it throws, and otherwise max(ver) from dbVersion.
        if (AppUtils.phoneDbVersion==0) {
            Context applicationContext = this.service.getApplicationContext();
            int dbVersion;
            // Read the highest version stored in the local dbVersion table
            synchronized (ShopDatabase.class) {
                try {
                    if (!AppUtils.databaseExists(applicationContext)) {
                        dbVersion = -1;
                    } else {
                        // Locking on ShopDatabase.class serializes this read with other code that
                        // locks the same class; the cursor, database and helper are closed while
                        // the lock is still held.
                        SQLiteOpenHelper helper = ShopDatabase.getDbHelper(applicationContext);
                        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
                        Cursor cursor = readableDatabase.rawQuery("SELECT max(ver) FROM dbVersion", null);
                        cursor.moveToNext();
                        dbVersion = cursor.getInt(0);
                        cursor.close();
                        readableDatabase.close();
                        helper.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dbVersion = -2;
                }
            }
            AppUtils.phoneDbVersion = dbVersion;
            AppUtils.log(methodTag, "common.phonedbVersion = " + AppUtils.phoneDbVersion);
        }
        AppUtils.log(JobWorkRunnable.this.getClass().getSimpleName() + " startWorkOnNewThread", "common.localAppVersion = " + AppUtils.localAppVersion);
        // Filled only while the value is still 0. loadAppVersion's string is parsed as a double,
        // so "1.5" becomes 1.5.
        if (AppUtils.localAppVersion==0D) {
            AppUtils.localAppVersion = Double.parseDouble(AppUtils.loadAppVersion(this.service.getApplicationContext()));
            AppUtils.log(methodTag, "common.localAppVersion = " + AppUtils.localAppVersion);
        }
    }
}
