/*
 * Customer-service menu with two entries: an inquiry that opens WebviewActivity on the service
 * page, and a donation entry that opens DonationActivity. onCreate sets up the action bar and a
 * code-built banner, then routes both entries to onClick, which dispatches on the tapped view's
 * id.
 */
package com.ixrodex.shopkeeper;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.WebviewAdListener;

/**
 * Customer service: opens the service page in WebviewActivity, which appends the device and app
 * diagnostics for cs_type 1, and the donation screen.
 */
public class CustomServiceActivity extends AppCompatActivity implements View.OnClickListener {

    public FrameLayout adContainer;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_service);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        actionBar.setTitle(R.string.custom_service_title);

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container_custom_service);
        // Built in code and placed in the container before loadBanner, which may return without
        // loading anything.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_custom_service_ad_unit_id));
        adContainer.addView(adView);
        loadBanner();

        findViewById(R.id.tv_custom_service_inquiry).setOnClickListener(this);
        findViewById(R.id.tv_custom_service_donation).setOnClickListener(this);
    }

    /** Banners load only for users who see ads, as in the other screens. */
    public void loadBanner() {
        shopkeeper app = (shopkeeper) getApplicationContext();
        // In debug mode or with cookiesEnabled no request is made and the AdView stays empty in
        // the container.
        if (app.debugMode || app.cookiesEnabled) {
            return;
        }
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = new AdRequest(adRequestBuilder);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width in dp is pixel width over density, truncated: 1440 px at 3.5 gives 411.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (metrics.widthPixels / metrics.density)));
        adView.loadAd(adRequest);
        adView.setAdListener(new WebviewAdListener(this));
    }

    @Override
    public void onClick(View view) {
        // Only these two ids are registered in onCreate; any other view falls through both
        // branches and does nothing.
        if (view.getId() == R.id.tv_custom_service_inquiry) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("site_no", -1);
            intent.putExtra("target_url", AppUtils.getUrlPrefix() + "shop-server.example/shopkeeper/customer_service.php");
            intent.putExtra("script_string", "");
            intent.putExtra("site_name", getString(R.string.custom_service_inquiry));
            intent.putExtra("cs_type", 1);
            startActivity(intent);
        } else if (view.getId() == R.id.tv_custom_service_donation) {
            startActivity(new Intent(this, DonationActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
