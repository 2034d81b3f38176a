package app.shopkeeper.support;

import android.content.Context;

public final class PrefStringLoader extends Thread {
    public final Context context;
    public final int index;
    public final String key;

    public PrefStringLoader(Context context, int index, String key) {
        this.context = context;
        this.index = index;
        this.key = key;
    }

    @Override
    public void run() {
        // The loaded value is published through AppUtils, then the loading flag is cleared
        AppUtils.prefResult = context.getSharedPreferences("shopkeeper_pref", Context.MODE_MULTI_PROCESS)
                .getString("PREF_" + index + "_" + key, "");
        AppUtils.prefLoading = false;
    }
}
