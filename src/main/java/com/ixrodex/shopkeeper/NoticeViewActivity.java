package com.ixrodex.shopkeeper;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.NoticeWebChromeClient;

/**
 * Shows one notice post chosen in NoticeActivity. Opening an emergency notice adds its log number
 * to "noticeEmergencyNumbers", which the main screen compares with the server's list to light
 * its bell.
 */
public class NoticeViewActivity extends AppCompatActivity {

    /** Driven by NoticeWebChromeClient; set before the page loads. */
    public static ProgressBar progressBar;
    public WebView webView;
    public String title;
    public String logNo;
    public String categoryNo;
    public String parentCategoryNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_view);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        logNo = intent.getStringExtra("logNo");
        categoryNo = intent.getStringExtra("categoryNo");
        parentCategoryNo = intent.getStringExtra("parentCategoryNo");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        actionBar.setTitle(title);

        progressBar = (ProgressBar) findViewById(R.id.pb_notice_view);
        webView = (WebView) findViewById(R.id.wv_notice_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new NoticeWebChromeClient(this));

        String url = "https://blog.naver.com/PostView.nhn?blogId=sampleblog&logNo=" + logNo
                + "&categoryNo=" + (categoryNo == null ? "" : categoryNo)
                + "&parentCategoryNo=" + (parentCategoryNo == null ? "" : parentCategoryNo);
        AppUtils.log("NoticeViewActivity onCreate", "url = " + url);
        webView.loadUrl(url);

        markEmergencyRead(intent.getStringExtra("readEmergencyLogNoString"));
    }

    /**
     * An emergency notice is one whose title starts with the emergency keyword, as NoticeActivity
     * marks it. Its log number joins the comma list of read ones.
     */
    public void markEmergencyRead(String readEmergencyLogNos) {
        if (title == null || logNo == null || !title.startsWith(getString(R.string.str_emergency))) {
            return;
        }
        String read = readEmergencyLogNos == null ? "" : readEmergencyLogNos;
        if (!("," + read + ",").contains("," + logNo + ",")) {
            read = read.length() == 0 ? logNo : read + "," + logNo;
            AppUtils.putPrefString(getApplicationContext(), 20000, "noticeEmergencyNumbers", read);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
