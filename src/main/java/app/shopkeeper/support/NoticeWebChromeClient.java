/*
 * Mirrors WebView loading progress on NoticeViewActivity's static progressBar, keeping it visible
 * and in front while the page loads and hiding it once progress reaches 100.
 */
package app.shopkeeper.support;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixrodex.shopkeeper.NoticeViewActivity;

public class NoticeWebChromeClient extends WebChromeClient {

    /**
     * The activity argument is ignored; the bar is reached statically.
     */
    public NoticeWebChromeClient(NoticeViewActivity noticeViewActivity) {
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        NoticeViewActivity.progressBar.setProgress(progress);
        NoticeViewActivity.progressBar.bringToFront();
        NoticeViewActivity.progressBar.setVisibility(View.VISIBLE);

        if (progress >= 100) NoticeViewActivity.progressBar.setVisibility(View.INVISIBLE);
    }
}
