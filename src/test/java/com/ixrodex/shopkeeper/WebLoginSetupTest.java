package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import host.Device;

/** Job: web login setup: the "web check" page of a shop, and the credentials saved for the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginSetupTest {
    Device device;

    /** The main screen after the terms, with cell 0 on site 901 (seller1). */
    void openMain() throws Exception {
        device = new Device();
        device.acceptTermsWithShops("901/seller1/alpha-pass1");
        assertEquals(shopkeeperMain.class, device.launch().getClass());
    }

    @Test
    public void webCheckLoadsTheShopsLoginPageAndAsksToCheckTheMainScreenOnce() throws Exception {
        openMain();
        device.view("main_button1").performClick();
        ManageMallActivity manage = (ManageMallActivity) device.settle();
        int gamma = 0;
        while (manage.siteCatalog.get(gamma).siteNo != 903) gamma++;
        manage.siteListView.getAdapter().getView(gamma, null, manage.siteListView).findViewById(R.id.key).performClick();
        device.settle();
        ((EditText) device.view("etShopID")).setText("demo");
        device.view("tv_web_check").performClick();
        loginCheckActivity2 check = (loginCheckActivity2) device.settleUntil(() -> device.current() instanceof loginCheckActivity2);
        String url = shadowOf(check.webView).getLastLoadedUrl();
        assertEquals("https://demo.gammashop.example/login", url);
        // the login page, with its bridge, takes no http content
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, check.webView.getSettings().getMixedContentMode());

        // the WebView's part: the page loads, then the user signs in by hand and the next page loads
        assertTrue(Device.browse(url, null, null)[0].contains("mb_password"));
        shadowOf(check.webView).getWebViewClient().onPageFinished(check.webView, url);
        AlertDialog dialog = (AlertDialog) device.dialog();
        assertEquals(device.app.getString(R.string.msg_check_login_main_screen), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        shadowOf(check.webView).getWebViewClient().onPageFinished(check.webView, "https://demo.gammashop.example/");
        assertNull(device.dialog());

        // the page closes its own window, with no pop-up ever opened
        shadowOf(check.webView).getWebChromeClient().onCloseWindow(check.webView);
        assertEquals(check, device.settle());
    }

    @Test
    public void browserCredentialsAreFilledIntoThePageAndSaved() throws Exception {
        openMain();
        // as the browser's key button does for the shown cell
        device.app.startActivity(new Intent(device.app, WebviewLoginActivity.class).putExtra("position", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        WebviewLoginActivity login = (WebviewLoginActivity) device.settle();
        assertEquals("seller1", login.idEditText.getText().toString());
        assertEquals("alpha-pass1", login.passwordEditText.getText().toString());
        login.idEditText.setText("web-user");
        login.passwordEditText.setText("it's");
        shadowOf(login).clickMenuItem(R.id.use_this);
        device.settleUntil(() -> device.current() != login);
        String script = shadowOf(shopkeeperMain.webBrowser).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("objInput[num1].value = 'web-user';")
                && script.contains("objInput[num2].value = 'it\\'s';"));
        assertEquals("web-user", AppUtils.getLoginId(device.app, 901, 0));
        assertEquals("it's", AppUtils.getLoginPassword(device.app, 0));
        assertNotEquals("it's", AppUtils.getPrefString(device.app, 0, "pwd2"));
        assertTrue(AppUtils.getPrefString(device.app, 0, "pwd2").length() > 0);
    }
}
