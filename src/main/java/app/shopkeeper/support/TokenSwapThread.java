/*
 * Swaps the token, traderNumber, storefarm_roleno and storefarm_channelno preferences between two
 * preference slots on a background thread.
 */
package app.shopkeeper.support;

import android.content.Context;

/**
 * Start it with start(); calling run() directly does the preference reads and writes on the
 * caller's thread.
 */
public final class TokenSwapThread extends Thread {
    public final Context context;
    public final int firstSlot;
    public final int secondSlot;

    public TokenSwapThread(Context context, int firstSlot, int secondSlot) {
        this.context = context;
        this.firstSlot = firstSlot;
        this.secondSlot = secondSlot;
    }

    @Override
    public void run() {
        // All eight values are read before any write, so the local variables are the only
        // temporary storage the swap needs. If both slots are equal, each value is written back
        // unchanged.
        String firstToken = AppUtils.getPrefString(this.context, this.firstSlot, "token");
        String secondToken = AppUtils.getPrefString(this.context, this.secondSlot, "token");
        String firstTrader = AppUtils.getPrefString(this.context, this.firstSlot, "traderNumber");
        String secondTrader = AppUtils.getPrefString(this.context, this.secondSlot, "traderNumber");
        String firstRoleNo = AppUtils.getPrefString(this.context, this.firstSlot, "storefarm_roleno");
        String secondRoleNo = AppUtils.getPrefString(this.context, this.secondSlot, "storefarm_roleno");
        String firstChannelNo = AppUtils.getPrefString(this.context, this.firstSlot, "storefarm_channelno");
        String secondChannelNo = AppUtils.getPrefString(this.context, this.secondSlot, "storefarm_channelno");
        // If something else writes these keys between the reads above and these puts, that write
        // is overwritten by the swapped values.
        AppUtils.putPrefString(this.context, this.firstSlot, "token", secondToken);
        AppUtils.putPrefString(this.context, this.secondSlot, "token", firstToken);
        AppUtils.putPrefString(this.context, this.firstSlot, "traderNumber", secondTrader);
        AppUtils.putPrefString(this.context, this.secondSlot, "traderNumber", firstTrader);
        AppUtils.putPrefString(this.context, this.firstSlot, "storefarm_roleno", secondRoleNo);
        AppUtils.putPrefString(this.context, this.secondSlot, "storefarm_roleno", firstRoleNo);
        AppUtils.putPrefString(this.context, this.firstSlot, "storefarm_channelno", secondChannelNo);
        AppUtils.putPrefString(this.context, this.secondSlot, "storefarm_channelno", firstChannelNo);
    }
}
