/*
 * Shows a vertical list of alliance discount items built from a static list of maps, with an
 * optional native ad above or beside it. onCreate attaches an AllianceAdapter to the RecyclerView
 * and builds an ad request. When both of the application's debugMode and cookiesEnabled flags are
 * false, it also builds a native ad loader whose callbacks style and reveal the template view.
 * Each onStart runs a fresh LoadItemsTask: its background step calls loadItems, which turns every
 * map into an AdInfo and replaces adapter.items, and its UI-thread step then notifies the adapter.
 * The static list must be filled elsewhere before onStart for any rows to appear.
 */
package com.ixrodex.shopkeeper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shopkeeper.support.AdInfo;
import app.shopkeeper.support.AllianceAdapter;
import app.shopkeeper.support.AppUtils;
import app.util.text.TextBuilders;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.internal.ads.zzadz;

import d.d.b.c.a.x.b.n0;
import d.d.b.c.i.a.e5;
import d.d.b.c.i.a.ha;
import d.d.b.c.i.a.mj2;
import d.d.b.c.i.a.ni2;
import d.d.b.c.i.a.ti2;
import d.d.b.c.i.a.yi2;
import d.d.b.c.i.a.zh2;

import java.util.ArrayList;
import java.util.Map;

public class AlliancesDiscount2 extends AppCompatActivity
{
    public ActionBar actionBar = null;

    // AlliancesDiscount
    public AllianceAdapter adapter;
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to true each
     * time.
     */
    public static boolean shouldReload = true;

    /**
     * Shared source data read only by loadItems. If it is still null when loadItems runs, size()
     * throws, the exception is caught, and the adapter keeps whatever items it had.
     */
    public static ArrayList<Map<String, Object>> arrAlliancesDiscountItems;

    // 애드몹
    public AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alliances_discount2);

        // 제목줄
        actionBar = getSupportActionBar(); // 액션바 얻어오기
        // The resulting up button is handled by the android.R.id.home case in
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // 액션바 배경을 흰색으로
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        shouldReload = true;

        // Any exception during list or ad setup is caught and printed, so the activity still opens
        // without the ad.
        try {
            // 상권할인
            RecyclerView recyclerAlliancesDiscount = (RecyclerView) findViewById(R.id.recycler_alliances_discount);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerAlliancesDiscount.setLayoutManager(layoutManager);
            // 어댑터 및 객체 초기화
            adapter = new AllianceAdapter();
            // The adapter starts out with its own default items; rows come from loadItems once
            // onStart's task finishes.
            recyclerAlliancesDiscount.setAdapter(adapter);

            // 에드몹
            AdRequest.Builder builder = new AdRequest.Builder();

            // 테스트기기
            builder.a.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
            builder.a.d.add("E74B2F6D0BB585CA619D211835551E96");
            builder.a.d.add("D76C6AF5443FF5E484B27090058F5010");

            // Kept in a field so the loadAd call at the end of the ad block can use it.
            adRequest = new AdRequest(builder);

            // 에드몹 네이티브 광고
            final TemplateView templateView = (TemplateView) findViewById(R.id.alliances_discount_ad_native_template);
            // The ad is requested only when both flags on the shopkeeper application object are
            // false; otherwise the template view keeps the visibility set in its layout.
            if(!(((shopkeeper) getApplicationContext()).debugMode) && !(((shopkeeper) getApplicationContext()).cookiesEnabled)){
                Context context = getApplicationContext();
                n0.j(context, "context cannot be null");
                ni2 clientFactory = yi2.j.b;
                ha adapterCreator = new ha();
                // The loaderBuilder made here is configured by the three try blocks below and then
                // passed through u6 into the AdLoader, so configuration must come before that
                // final step.
                mj2 loaderBuilder = new ti2(clientFactory, context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adapterCreator).b(context, false);

                UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAppInstallAdListenerB;

                nativeAppInstallAdListenerB = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
                    {
                        NativeTemplateStyle styles = new NativeTemplateStyle();
                        // The style is applied before setNativeAd so the ad is drawn on the white
                        // background from the gnt_white color resource.
                        styles.mainBackgroundColor = new ColorDrawable(getResources().getColor(R.color.gnt_white));

                        templateView.setStyles(styles);
                        templateView.setNativeAd(unifiedNativeAd);
                    }
                };

                // Each configuration step has its own try, so a RemoteException in one is logged
                // and the later steps still run.
                try {
                    loaderBuilder.i6(new e5(nativeAppInstallAdListenerB));
                } catch (RemoteException e) {
                    d.d.b.c.c.a.c3("Failed to add google native ad listener", e);
                }


                // Register a callback for when an ad has been loaded.

                AdListener adListenerB;

                adListenerB = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        AppUtils.log("AlliancesDiscount2 AdLoader", "------------------------- onAdLoaded : ");
                        // The template view is made visible only after a successful load; a
                        // failure only logs its integer error code.
                        templateView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        AppUtils.log("AlliancesDiscount2 AdLoader onAdFailedToLoad", "------------------------- errorCode : " + i);
                    }
                };

                try {
                    loaderBuilder.z5(new zh2(adListenerB));
                } catch (RemoteException e) {
                    d.d.b.c.c.a.c3("Failed to set AdListener.", e);
                }

                NativeAdOptions.Builder adOptionsB;
                adOptionsB = new NativeAdOptions.Builder();

                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                NativeAdOptions adOptionsTempB = adOptionsB.build();
                // n3 : SetNativeAdOptions
                try {
                    loaderBuilder.n3(new zzadz(adOptionsTempB));
                } catch (RemoteException e) {
                    d.d.b.c.c.a.c3("Failed to specify native ad options", e);
                }

                AdLoader adLoader;
                try {
                    adLoader = new AdLoader(context, loaderBuilder.u6());
                } catch (RemoteException e) {
                    adLoader = null;
                    d.d.b.c.c.a.S2("Failed to build AdLoader.", e);
                }
                adLoader.loadAd(adRequest);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inner, non-static class, so it can reach the enclosing activity's adapter and loadItems. The
     * string passed to execute travels through doInBackground's return value into onPostExecute.
     */
    public class LoadItemsTask extends AsyncTask<String, Void, String> { //  <TaskParams, TaskProgress, TaskResult>

        public String tag;

        @Override
        public String doInBackground(String... strings) {

            // Read outside the try, so execute must be given at least one string.
            tag = strings[0];

            String logTag = TextBuilders.appendSimpleName(LoadItemsTask.class, new StringBuilder(), " AsyncTask");
            TextBuilders.appendAndLog(TextBuilders.builderOf("result ------------:"), tag, logTag);

            try{

                // Runs on the background thread. Any exception is logged and the tag is still
                // returned, so onPostExecute runs in either case.
                loadItems();

            } catch (Exception e){
                AppUtils.logError(TextBuilders.printStackAndBuild(e, "-1, ")
                        .append(AppUtils.formatException(LoadItemsTask.class.getSimpleName() + " doInBackground", e)).toString());
            }

            return tag;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String result) {

            try{
                // Both "onCreate" and "onStart" refresh the list; any other tag leaves the
                // RecyclerView unrefreshed. In this class only onStart starts the task, and it
                // passes "onStart".
                if (result.equals("onCreate")) {
                    // 목록 새로고침
                    adapter.notifyDataSetChanged();
                } else  if (result.equals("onStart")) { //
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e){
                AppUtils.logError(TextBuilders.printStackAndBuild(e, "-1, ")
                        .append(AppUtils.formatException(LoadItemsTask.class.getSimpleName() + " onPostExecute", e)).toString());
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Builds a complete new AdInfo list and swaps it into adapter.items in one assignment. Each
     * item's list position is passed as AdInfo's first argument, so with three maps the items get
     * 0, 1 and 2. The adapter is not notified here; LoadItemsTask.onPostExecute does that on the
     * UI thread.
     */
    public void loadItems()
    {
        Bitmap bitmap_main = null;

        try {
            // Each map needs "seq_no" and "type_no" as integer strings. A missing or malformed
            // value throws, which stops the loop; the adapter then keeps its previous items.
            int items_number = arrAlliancesDiscountItems.size();
            ArrayList<AdInfo> arrAdInfoItems = new ArrayList<>();
            AdInfo adInfo;

            // 최초로 보여줄 아이템들로 items 를 꾸밈
            for(int i = 0; i < items_number; i++){

                // 로그 보기 싫으면 search 창에서 제외 시킬 것.
                AppUtils.log(getClass().getSimpleName() + " onCreate", "arrAlliancesDiscountItems[" + i + "] ------------:" + arrAlliancesDiscountItems.get(i).toString());


                // Get returns null when the map has no "bitmap_main" entry, and AdInfo then
                // receives null for the image.
                bitmap_main = (Bitmap) arrAlliancesDiscountItems.get(i).get("bitmap_main");

                adInfo = new AdInfo(i,
                        Integer.parseInt((String) arrAlliancesDiscountItems.get(i).get("seq_no")),
                        Integer.parseInt((String) arrAlliancesDiscountItems.get(i).get("type_no")),
                        (String) arrAlliancesDiscountItems.get(i).get("type_name"),
                        (String) arrAlliancesDiscountItems.get(i).get("url_link"),
                        (String) arrAlliancesDiscountItems.get(i).get("url_login"),
                        (String) arrAlliancesDiscountItems.get(i).get("login_yn"),
                        bitmap_main,
                        (String) arrAlliancesDiscountItems.get(i).get("txt_main"),
                        (String) arrAlliancesDiscountItems.get(i).get("txt_sub"),
                        (String) arrAlliancesDiscountItems.get(i).get("txt_desc"),
                        (String) arrAlliancesDiscountItems.get(i).get("etc1"),
                        (String) arrAlliancesDiscountItems.get(i).get("etc2"),
                        (String) arrAlliancesDiscountItems.get(i).get("etc3"));

                arrAdInfoItems.add(adInfo);
            }
            // Reached only after every map has been converted, so the adapter never sees a partly
            // built list.
            adapter.items = arrAdInfoItems;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 선택한 액션별 분기 처리하기
        try {
            // 선택한 메뉴 항목의 ID참조, 분기처리 준비
            int id = item.getItemId();
            switch (id) {
                case android.R.id.home:
                    // Closes this activity when the action bar's up or home button is pressed.
                    AlliancesDiscount2.this.finish();
                    break;
                // .. 처리할 항목이 더 있으면 내부에 case를 추가한다. ..
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true for every menu item, including IDs that no case handles.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            AppUtils.log("SalesAmount onStart", "-------------------------1");

            // A new task is created on every start because an AsyncTask instance can run only
            // once. This also rebuilds the list each time the activity comes back to the
            // foreground.
            new AlliancesDiscount2.LoadItemsTask().execute("onStart");

        } catch (Exception e) {
            TextBuilders.appendErrorAndWriteLog("SalesAmount.onStart", e,
                    TextBuilders.printStackAndBuild(e, "-1, "));
        }

        AppUtils.log("SalesAmount onStart", "------------------------- end");
    }

}
