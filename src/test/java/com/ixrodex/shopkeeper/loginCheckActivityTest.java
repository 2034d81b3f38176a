package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Device;

/** The login check of a site from its built-in table: the shop's login page, and the answer the page gives. */
@RunWith(RobolectricTestRunner.class)
public class loginCheckActivityTest {
    @Test
    public void aShopsLoginPageIsItsOwnAndAFailedLoginIsToldFromThePagesReport() throws Exception {
        Device device = new Device();
        Intent intent = new Intent(device.app, loginCheckActivity.class)
                .putExtra("siteNo", 30).putExtra("userId", "manager").putExtra("passwd", "secret").putExtra("shopId", "demo");
        loginCheckActivity check = Robolectric.buildActivity(loginCheckActivity.class, intent).setup().get();
        assertEquals("http://gdadmin.demo.godomall.com/base/login.php", shadowOf(check.webView).getLastLoadedUrl());

        // the page reports its HTML through the bridge, on the WebView's own thread: the login page, then the failed login
        Object bridge = shadowOf(check.webView).getJavascriptInterface("Android");
        for (String html : new String[] {"<form name=\"frmLogin\"></form>", "<p>로그인 정보 오류로 접속 실패하였습니다.</p>"}) {
            Thread page = new Thread(() -> ((loginCheckActivity.JsBridge) bridge).getHtml(html));
            page.start();
            page.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(device.app.getString(R.string.check_id_pwd), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.isFinishing());
    }
}
