package app.shopkeeper.support;

import android.content.Context;

/**
 * Swaps token, trader number, role number and channel number between two account slots.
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
        // All eight reads finish before any write, so each slot receives the other's original
        // values. Interleaving reads and writes would copy one value into both slots.
        String firstToken = AppUtils.loadAccountValue(this.context, this.firstSlot, "token");
        String secondToken = AppUtils.loadAccountValue(this.context, this.secondSlot, "token");
        String firstTrader = AppUtils.loadAccountValue(this.context, this.firstSlot, "traderNumber");
        String secondTrader = AppUtils.loadAccountValue(this.context, this.secondSlot, "traderNumber");
        String firstRoleNo = AppUtils.loadAccountValue(this.context, this.firstSlot, "storefarm_roleno");
        String secondRoleNo = AppUtils.loadAccountValue(this.context, this.secondSlot, "storefarm_roleno");
        String firstChannelNo = AppUtils.loadAccountValue(this.context, this.firstSlot, "storefarm_channelno");
        String secondChannelNo = AppUtils.loadAccountValue(this.context, this.secondSlot, "storefarm_channelno");
        // The writes are not atomic, so a failure partway leaves the slots with mixed values.
        // Equal slots end unchanged.
        AppUtils.saveAccountValue(this.context, this.firstSlot, "token", secondToken);
        AppUtils.saveAccountValue(this.context, this.secondSlot, "token", firstToken);
        AppUtils.saveAccountValue(this.context, this.firstSlot, "traderNumber", secondTrader);
        AppUtils.saveAccountValue(this.context, this.secondSlot, "traderNumber", firstTrader);
        AppUtils.saveAccountValue(this.context, this.firstSlot, "storefarm_roleno", secondRoleNo);
        AppUtils.saveAccountValue(this.context, this.secondSlot, "storefarm_roleno", firstRoleNo);
        AppUtils.saveAccountValue(this.context, this.firstSlot, "storefarm_channelno", secondChannelNo);
        AppUtils.saveAccountValue(this.context, this.secondSlot, "storefarm_channelno", firstChannelNo);
    }
}
