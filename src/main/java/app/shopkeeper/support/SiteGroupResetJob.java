/*
 * Resets one site group. For every cell number in the chosen row, it logs the value, clears that
 * cell's entry in MainService.pendingFlags and sends a login request for the cell through
 * LoginRequester, using the job service's application context.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.SKJobService;

import d.c.a.database.LoginRequester;
import app.util.text.TextBuilders;

public class SiteGroupResetJob implements Runnable {

    public final SKJobService service;
    public final int[][] siteGroupCellNos;
    /**
     * Row of siteGroupCellNos to process; it must be a valid row index, and each cell number in
     * that row must be a valid index into pendingFlags.
     */
    public final int groupIndex;

    public SiteGroupResetJob(SKJobService service, int[][] siteGroupCellNos, int groupIndex) {
        this.service = service;
        this.siteGroupCellNos = siteGroupCellNos;
        this.groupIndex = groupIndex;
    }

    @Override
    public void run() {
        for (int j=0; j<siteGroupCellNos[groupIndex].length; j++) {
            TextBuilders.appendIntAndLog(TextBuilders.builderOf("siteGrpCellNos[").append(groupIndex).append("][").append(j).append("] = "),siteGroupCellNos[groupIndex][j],SiteGroupResetJob.class.getSimpleName());
            // The flag is cleared before the request, so the value passed on the next line is
            // always false.
            MainService.pendingFlags[siteGroupCellNos[groupIndex][j]] = false;
            LoginRequester.request(service.getApplicationContext(), siteGroupCellNos[groupIndex][j], MainService.pendingFlags[siteGroupCellNos[groupIndex][j]], false, false);
        }
    }
}
