/*
 * Runs on its own thread and cycles through MainService.adList, posting each display step to the
 * main activity's UI thread and waiting sixty seconds between ads. MainService.adIndex is the
 * shared cursor, and this thread resets, wraps and advances it.
 */
package app.shopkeeper.support;

import android.content.Context;

import com.ixrodex.shopkeeper.MainService;

import app.util.text.TextBuilders;

/**
 * Shows the next ad on the UI thread once a minute while MainService.workerRunning stays true.
 * Clearing that flag is the only way out of the loop.
 */
public final class AdRotationThread extends Thread {
    public final Context context;

    public AdRotationThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Because workerRunning is set here, a stop request made before the thread starts is
        // overwritten.
        MainService.adIndex = 0;
        MainService.workerRunning = true;
        AppUtils.log(AdRotationThread.class.getSimpleName(), TextBuilders.builderOf("afterOnCreateBackAsyncTask Ad Thread =================================== start , arrAdSize = ").append(MainService.adList.size()).toString());
        while (MainService.workerRunning) {
            try {
                // Wraps the cursor at the end of the list; with an empty list it stays 0, and
                // showNextAd is still posted every minute.
                if (MainService.adIndex >= MainService.adList.size()) {
                    MainService.adIndex = 0;
                }
                AppUtils.mainActivity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        try {
                            AppUtils.log(getClass().getSimpleName(), "afterOnCreateBackAsyncTask Ad Thread =================================== loop , iAdNum = " + MainService.adIndex);
                            AppUtils.showNextAd(AdRotationThread.this.context);
                            return;
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                            return;
                        }
                    }
                });
                AppUtils.log(getClass().getSimpleName(), "afterOnCreateBackAsyncTask Ad Thread =================================== wait...");
                // The cursor advances only after the sleep; if sleep throws, the catch below skips
                // the increment and the same index is posted again at once.
                AdRotationThread.sleep(60000L);
                ++MainService.adIndex;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

}
