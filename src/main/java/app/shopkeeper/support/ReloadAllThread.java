/*
 * Background refresh started from the main screen. It clears main's reload flag and starts one
 * worker thread per site group; each worker sends a login request for each cell number in its
 * group. The thread then sleeps ten seconds before setting the flag again. The outer thread does
 * not wait for the workers, so the flag comes back after a fixed delay whether or not the requests
 * have finished.
 */
package app.shopkeeper.support;

import d.c.a.database.LoginRequester;
import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.shopkeeperMain;

import java.util.Arrays;

public class ReloadAllThread extends Thread {
    public final shopkeeperMain main;
    public ReloadAllThread(shopkeeperMain main) {
        this.main = main;
    }
    @Override
    public void run() {
        try {
            AppUtils.logDebug("shopkeeperMain", "refresh button click start");

            this.main.reloadEnabled = false;
            final int[][] siteGroupCellNos = AppUtils.getSiteGroupCellNos();
            for (int k = 0; k < siteGroupCellNos.length; k++) {
                AppUtils.logDebug(this.getClass().getSimpleName(), "siteGrpCellNos[" + k + "]: "
                        + Arrays.toString(siteGroupCellNos[k]));
                // A final copy of k is needed because the anonymous Runnable can only capture
                // effectively final locals.
                final int grp = k;
                // 사이트 그룹마다 별도 스레드에서 다시 불러오기
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < siteGroupCellNos[grp].length; i++) {
                            AppUtils.logDebug(getClass().getSimpleName() + " reloadAll", "siteGrpCellNos[" + grp + "][" + i + "] = " + siteGroupCellNos[grp][i]);
                            // The pending flag is set before the request, so the value passed to
                            // request is always true.
                            MainService.pendingFlags[siteGroupCellNos[grp][i]] = true;
                            LoginRequester.request(main.getApplicationContext(), siteGroupCellNos[grp][i],
                                    MainService.pendingFlags[siteGroupCellNos[grp][i]],
                                    false, false);
                        }
                    }
                }).start();
            }
            // The fixed 10000 ms pause acts as the cooldown; if the sleep is interrupted, the
            // catch block skips re-enabling reload.
            Thread.sleep(10000);

            this.main.reloadEnabled = true;
            AppUtils.logDebug("shopkeeperMain", "refresh button click end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
