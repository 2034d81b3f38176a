/*
 * Handles a single group of siteGroupCellNos. It walks every cell number, logs it, sets
 * MainService.pendingFlags at that cell to false and requests a login for the cell via
 * LoginRequester, using the job service's application context.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.SKJobService;

import d.c.a.database.LoginRequester;
import app.util.text.TextBuilders;

public class SiteGroupResetWorker implements Runnable {

    public final SKJobService service;

    /**
     * Stored by reference, not copied, so changes made to the array elsewhere are seen when run
     * executes.
     */
    public final int[][] siteGroupCellNos;
    public final int groupIndex;

    public SiteGroupResetWorker(SKJobService service, int[][] siteGroupCellNos, int groupIndex) {
        this.service = service;
        this.siteGroupCellNos = siteGroupCellNos;
        this.groupIndex = groupIndex;
    }

    @Override
    public void run() {
        for (int j=0; j<siteGroupCellNos[groupIndex].length; j++) {
            TextBuilders.appendIntAndLog(TextBuilders.builderOf("siteGrpCellNos[").append(groupIndex).append("][").append(j).append("] = "),
                    siteGroupCellNos[groupIndex][j], SiteGroupResetWorker.class.getSimpleName());
            // Because the flag is reset first, the request below always gets false as its third
            // argument.
            MainService.pendingFlags[siteGroupCellNos[groupIndex][j]] = false;
            LoginRequester.request(service.getApplicationContext(), siteGroupCellNos[groupIndex][j],
                    MainService.pendingFlags[siteGroupCellNos[groupIndex][j]], false, false);
        }
    }
}
