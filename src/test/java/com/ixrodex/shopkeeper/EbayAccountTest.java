/*
 * Follows the shop with site number 21 being registered through SettingLoginActivity and its token
 * being renewed through SettingAccountActivity and ApiWebviewActivity. The test plays the
 * WebView's part itself. signIn fetches the sign-in page with Device.browse and posts the user's
 * credentials, and the test then hands the resulting pages to the activity's WebViewClient and
 * JavaScript bridge. Each round must end with the shop's token in extraOne, listed in the server
 * state with the user id. The country chosen in the spinner must decide extraTwo and
 * domainPostfix.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import host.Device;

/** Job: an eBay account: a session from the look-alike, the user's sign-in, the token fetched and stored on the shop. */
@RunWith(RobolectricTestRunner.class)
public class EbayAccountTest {

    /** The WebView's part on the look-alike: the sign-in page at url and the user's sign-in; returns "cookie|granting page". */
    static String signIn(String url) throws Exception {
        // A browse without cookie or form data must show the sign-in form, and a second browse
        // posting the credentials must reach the grant page.
        assertTrue(Device.browse(url, null, null)[0].contains("Sign In or Register"));
        String[] granted = Device.browse(url, null, "userid=ebayseller&pass=ebay-pass1");
        assertTrue(granted[0].contains("Grant Application Access"));
        // Keeps the first name=value pair of the cookie in field 2 and puts the page text after
        // the bar, which is why callers split only at the first bar.
        return granted[2].split(";")[0] + "|" + granted[0];
    }

    @Test
    public void registeringAnEbayShopStoresItsTokenAndSettingItsAccountRenewsIt() throws Exception {
        Device device = new Device();
        device.acceptTermsWithShops();
        device.launch();
        device.view("main_button1").performClick();
        ManageMallActivity manage = (ManageMallActivity) device.settle();
        // Scans the catalog for the entry with siteNo 21, and the loop expects that entry to be
        // present.
        int ebay = 0;
        while (manage.siteCatalog.get(ebay).siteNo != 21) ebay++;
        manage.siteListView.getAdapter().getView(ebay, null, manage.siteListView).findViewById(R.id.key).performClick();
        SettingLoginActivity login = (SettingLoginActivity) device.settle();

        // SettingLoginActivity: country, Register (SessionLoginThread's GetSessionID), sign-in, consent
        ((Spinner) device.view("siteID")).setSelection(2);
        device.settle();
        device.view("bt_regist").performClick();
        device.settle();
        String page = shadowOf(login.webView).getLastLoadedUrl();
        // The address must carry a session id of 32 lowercase hex characters.
        assertTrue(page, page.matches("https://signin\\.ebay\\.com/.*SessID=[0-9a-f]{32}"));
        String[] cookieAndPage = signIn(page).split("\\|", 2);
        SettingLoginActivity.LoginJsInterface js = (SettingLoginActivity.LoginJsInterface) shadowOf(login.webView).getJavascriptInterface("Android");
        // Reporting the page as finished and passing the grant page's HTML to the bridge makes the
        // activity load the consent address once the main looper has run its posted work.
        shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, page);
        js.getHtml(cookieAndPage[1]);
        shadowOf(Looper.getMainLooper()).idle();
        String consent = shadowOf(login.webView).getLastLoadedUrl();
        assertEquals("https://signin.ebay.com/ws/eBayISAPI.dll?ConsentAccept", consent);
        // Following the consent address with the session cookie gives the final address in field
        // 1, which is then reported as finished to complete the registration.
        String done = Device.browse(consent, cookieAndPage[0], null)[1];
        shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, done);
        device.settleUntil(() -> device.current() == manage);
        assertEquals(1, ManageMallActivity.mySiteList.size());
        String token = ManageMallActivity.mySiteList.get(0).extraOne;
        // The token must appear at the start of a line of the server state, followed by the user
        // id.
        assertTrue(token, Device.admin("state").contains("\n" + token + ",ebayseller,"));
        assertEquals("3", ManageMallActivity.mySiteList.get(0).extraTwo);
        assertEquals("co.uk", ManageMallActivity.mySiteList.get(0).domainPostfix);

        // SettingAccountActivity (no caller in the app: started for the shop as ManageMall would) and ApiWebviewActivity
        device.app.startActivity(new Intent(device.app, SettingAccountActivity.class).putExtra("position", 0).putExtra("siteNo", 21)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Position 0 and site 21 in the intent point the account screen at the shop just
        // registered.
        SettingAccountActivity account = (SettingAccountActivity) device.settle();
        ((Spinner) device.view("siteID")).setSelection(4);
        device.settle();
        // With a country chosen, the Next menu item is enabled.
        assertTrue(account._menu.findItem(R.id.setting_account_next).isEnabled());
        shadowOf(account).clickMenuItem(R.id.setting_account_next);
        ApiWebviewActivity api = (ApiWebviewActivity) device.settleUntil(() -> device.current() instanceof ApiWebviewActivity);
        page = shadowOf(api.webView).getLastLoadedUrl();
        assertTrue(page, page.matches("https://signin\\.ebay\\.com/.*SessID=[0-9a-f]{32}"));
        // Only the cookie is needed here, since the consent address is known and is browsed
        // directly.
        String cookie = signIn(page).split("\\|", 2)[0];
        done = Device.browse("https://signin.ebay.com/ws/eBayISAPI.dll?ConsentAccept", cookie, null)[1];
        // Done stays disabled until the final page has been reported as finished.
        assertFalse(api.menu.findItem(R.id.done).isEnabled());
        shadowOf(api.webView).getWebViewClient().onPageFinished(api.webView, done);
        assertTrue(api.menu.findItem(R.id.done).isEnabled());
        shadowOf(api).clickMenuItem(R.id.done);
        // Waits until the activity is finishing and the shop's token differs from the first one.
        device.settleUntil(() -> api.isFinishing() && !token.equals(ManageMallActivity.mySiteList.get(0).extraOne));
        String renewed = ManageMallActivity.mySiteList.get(0).extraOne;
        assertTrue(renewed, Device.admin("state").contains("\n" + renewed + ",ebayseller,"));
        assertEquals("15", ManageMallActivity.mySiteList.get(0).extraTwo);
        assertEquals("com.au", ManageMallActivity.mySiteList.get(0).domainPostfix);

        account.finish();
        device.settle();
        manage.finish();
        device.settle();
        // After both screens close, the renewed token is the one stored under group 0 and key
        // token.
        assertEquals(renewed, AppUtils.getPrefString(device.app, 0, "token"));
    }
}
