/*
 * Runs on its own thread, reads the site groups of cell numbers and starts one more thread per
 * group. Each of those threads clears MainService.pendingFlags for every cell in its group and
 * then sends a login request for that cell through LoginRequester, using the service's application
 * context.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.MainService;

import java.util.Arrays;

import d.c.a.database.LoginRequester;
import app.util.text.TextBuilders;

public class CellGroupLoader extends Thread {

    public final MainService service;

    public CellGroupLoader(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // Each row is one group, and each value is a cell number that also indexes
            // MainService.pendingFlags, so every value must lie inside that array.
            int[][] siteGroupCellNos = AppUtils.getSiteGroupCellNos();

            for (int i=0; i<siteGroupCellNos.length; i++) {

                AppUtils.logDebug(this.getClass().getSimpleName(), "siteGrpCellNos[" + i + "]: " + Arrays.toString(siteGroupCellNos[i]));

                // Copied into a final local so the anonymous Runnable can capture it.
                final int groupIndex = i;

                // Groups run in parallel and this thread does not wait for them; the catch below
                // covers fetching, logging and starting, not exceptions raised later inside these
                // threads.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int j=0; j<siteGroupCellNos[groupIndex].length; j++) {

                            TextBuilders.appendIntAndLog(
                                    TextBuilders.builderOf("siteGrpCellNos[").append(groupIndex).append("][").append(j)
                                            .append("] = "),
                                    siteGroupCellNos[groupIndex][j], this.getClass().getSimpleName());

                            // The flag is cleared first and then read back on the next line, so
                            // the request always gets false as its third argument.
                            MainService.pendingFlags[siteGroupCellNos[groupIndex][j]] = false;
                            LoginRequester.request(service.getApplicationContext(), siteGroupCellNos[groupIndex][j], MainService.pendingFlags[siteGroupCellNos[groupIndex][j]], false, false);
                        }
                    }
                }).start();
            }

        } catch (Exception e) {

            TextBuilders.appendErrorAndWriteLog("MainService.Thread start", e, TextBuilders.printStackAndBuild(e, "-1, "));
        }
    }
}
