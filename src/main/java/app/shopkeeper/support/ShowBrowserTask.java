package app.shopkeeper.support;

import android.util.Base64;
import android.view.View;

import app.util.text.TextBuilders;
import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.shopkeeperMain;

/**
 * Switches the main screen to the browser view for one index. It changes views, so it must run on
 * the UI thread.
 */
public class ShowBrowserTask implements Runnable {

    public final shopkeeperMain main;
    public final int index;

    public ShowBrowserTask(shopkeeperMain main, int index) {
        this.main = main;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            shopkeeperMain.actionBar.setHomeAsUpIndicator(R.drawable.browser);

            AppUtils.logEvent(main, "ShowBrowser");
            shopkeeperMain.webLayout.setVisibility(View.VISIBLE);
            main.bottomButtons.setVisibility(View.GONE);
            shopkeeperMain.upperAdLayout.setVisibility(View.GONE);
            shopkeeperMain.webBrowser.setVisibility(View.VISIBLE);

            // The HTML for this index is loaded as data, with no base URL. It goes as base64, since
            // other data is read as URL-encoded and a '#' or '%' in the page would cut or garble it.
            shopkeeperMain.webBrowser.loadData(Base64.encodeToString(shopkeeperMain.calcService.getHtml(index).getBytes("UTF-8"), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");

            // The main content is hidden last. If an exception occurs, the visibility changes
            // already made stay in place.
            shopkeeperMain.mainContentLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            TextBuilders.appendErrorAndWriteLog("shopkeeperMain.showBrowser", e, TextBuilders.printStackAndBuild(e, "-1, "));
        }
    }
}
