/*
 * Exercises the main screen's in-app browser for shops set up as cells. open clicks a cell and
 * waits until MainService records it as browsed and the WebView has loaded an address, and close
 * taps the home menu item and waits for browsedSiteIndex to return to -1. The tests therefore pair
 * each open with a close. change edits a catalog row in the server state so a test can give sites
 * other sync types. The tests cover how each sync type opens a shop, cookies passing between the
 * WebView and a cell's client, the login script, WebView settings, a hidden browser's bridge, and
 * the back key and the quit dialog.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.shopkeeper.support.AppUtils;
import host.Device;

/** Job: the main screen's in-app browser by sync_type, its cookies and login script, the back key and the quit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainBrowserTest {
    /**
     * Set at the start of each test, and open and close work on them.
     */
    Device device;
    shopkeeperMain main;

    /** Puts the server's catalog row of site in section again with one field changed. */
    static void change(String section, String site, int field, String value) throws Exception {
        String state = Device.admin("state");
        // Searches only from the section's header onward for the first line that starts with the
        // site number and a comma; multiline mode lets ^ and $ match at each line.
        Matcher m = Pattern.compile("(?m)^" + site + ",.*$").matcher(state.substring(state.indexOf("[" + section + "]\n")));
        assertTrue(m.find());
        // The -1 limit keeps trailing empty fields, so the joined row has as many fields as the
        // original.
        String[] row = m.group().split(",", -1);
        row[field] = value;
        // For example change("siteInfo", "902", 5, "2") sets field 5 of site 902's row to 2 and
        // puts the whole row back.
        Device.admin("put", "section", section, "row", String.join(",", row));
    }

    /** The main screen after the terms, with the shops (site_no/id/password[/shop id]) set up as cells. */
    void openMain(String... shops) throws Exception {
        device.acceptTermsWithShops(shops);
        main = (shopkeeperMain) device.launch();
    }

    static boolean logged(String line) {
        try {
            // An IO error counts as not logged, so a caller polling with settleUntil simply tries
            // again.
            return Device.admin("logs?action=log").contains(line);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    WebView open(int cell) {
        ListView list = shopkeeperMain.siteListView;
        // Waits until the list has a click listener, because a click before that would do nothing.
        device.settleUntil(() -> list.getOnItemClickListener() != null);
        // The adapter's view for the cell is passed as the clicked view, with the cell number as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(cell, null, list), cell, cell);
        device.settleUntil(() -> MainService.browsedSiteIndex == cell && shadowOf(shopkeeperMain.webBrowser).getLastLoadedUrl() != null);
        return shopkeeperMain.webBrowser;
    }

    void close() {
        shadowOf(main).clickMenuItem(android.R.id.home);
        device.settleUntil(() -> MainService.browsedSiteIndex == -1);
    }

    @Test
    public void eachSyncTypeOpensItsWay() throws Exception {
        device = new Device();
        // Site 902 gets sync type 2 with a login form whose address, id and password are
        // placeholders, and site 21 gets sync type 3.
        change("siteInfo", "902", 5, "2");
        change("mainLogin", "902", 1, "<form method=\"post\" action=\"xxxSURLxxx\"><input name=\"loginId\" value=\"xxxID2xxx\">"
                + "<input name=\"loginPw\" type=\"password\" value=\"xxxPWD2xxx\"></form>");
        change("siteInfo", "21", 5, "3");
        openMain("903/owner3/gamma-pass3/demo", "901/seller1/alpha-pass1", "16/storeseller/store-pass1", "902/seller2/beta-pass2",
                "21/ebayseller/ebay-pass1");
        // Waits until cell 1's client holds a MALLSID session cookie from its own sign-in.
        device.settleUntil(() -> AppUtils.cookiesToString(MainService.clients[1]).contains("MALLSID"));

        // sync_type 0: the shop's address from urlb and the cell's shop id, with the cell's session handed to the WebView
        WebView web = open(0);
        // The shop id demo becomes the first label of the host name.
        assertEquals("https://demo.gammashop.example/", shadowOf(web).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie("https://demo.gammashop.example/");
        // The MALLSID pair taken from the WebView's cookie must be one of cell 0's client cookies.
        assertTrue(cookie, AppUtils.cookiesToString(MainService.clients[0]).contains(cookie.replaceAll(".*(MALLSID=[^;]*).*", "$1")));
        // That cookie alone must be enough to open the demo shop's page.
        assertTrue(Device.browse("https://demo.gammashop.example/", cookie, null)[0].contains("Gamma Demo Shop"));
        close();

        // the signed-in page hands the WebView's cookies back to the cell's client
        String url = "https://admin.alphamall.example/";
        web = open(1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String page = Device.browse(url, CookieManager.getInstance().getCookie(url), null)[0];
        // A cookie set in the WebView after the page loads must reach cell 1's client and be saved
        // under cookies_1 once the page has finished and its HTML has reached the bridge.
        CookieManager.getInstance().setCookie(url, "seen=1");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        ((shopkeeperMain.HtmlJsInterface) shadowOf(web).getJavascriptInterface("Android")).getHtml(page);
        assertTrue(AppUtils.cookiesToString(MainService.clients[1]).contains("seen=1"));
        assertTrue(AppUtils.getPrefString(device.app, 20000, "cookies_1").contains("seen=1"));
        // the back key in the browser closes its popup windows only
        web.addView(new WebView(main));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, web.getChildCount());
        assertEquals(1, MainService.browsedSiteIndex);
        close();

        // a web-login site: its login page gets the login script with the cell's id and password
        web = open(2);
        page = Device.browse(shadowOf(web).getLastLoadedUrl(), null, null)[0];
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ((shopkeeperMain.HtmlJsInterface) shadowOf(web).getJavascriptInterface("Android")).getHtml(page);
        // Three seconds on the main looper give the delayed login script time to load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("'storeseller'") && script.contains("'store-pass1'"));
        close();

        // sync_type 2: the login page is loaded as data, filled with the address and the cell's id and password
        web = open(3);
        // The placeholders are filled with the login address, the id and the password, and the
        // form is loaded as base64 data decoded here with flags 0.
        assertEquals("<form method=\"post\" action=\"https://seller.betamarket.example/api/login\"><input name=\"loginId\" value=\"seller2\">"
                + "<input name=\"loginPw\" type=\"password\" value=\"beta-pass2\"></form>",
                new String(android.util.Base64.decode(shadowOf(web).getLastLoadData().data, 0), "UTF-8"));
        assertEquals("base64", shadowOf(web).getLastLoadData().encoding);
        close();

        // sync_type 3: the row's link button opens the shop in the external browser
        ListView list = shopkeeperMain.siteListView;
        // Cell 4 is site 21 with sync type 3: its link button starts the shop's sign-in address
        // outside the app, and a toast says the default browser is used.
        list.getAdapter().getView(4, null, list).findViewById(R.id.link).performClick();
        device.settle();
        assertEquals("https://signin.ebay.com/ws/eBayISAPI.dll?SignIn", device.started.get(device.started.size() - 1));
        assertEquals(device.app.getString(R.string.using_default_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSiteWithoutALoginScriptGetsNoneOfTheSiteOpenedBefore() throws Exception {
        device = new Device();
        openMain("16/storeseller/store-pass1", "901/seller1/alpha-pass1");
        // Cell 0 has a login script and cell 1 has none, so after cell 0 has been opened, cell 1's
        // login page must not be filled with cell 0's id or password.
        open(0);
        close();
        WebView web = open(1);
        // the browser shows Alpha Mall's login page (its session has ended)
        String page = Device.browse("https://admin.alphamall.example/login", null, null)[0];
        ((shopkeeperMain.HtmlJsInterface) shadowOf(web).getJavascriptInterface("Android")).getHtml(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // String.valueOf turns a null address into "null" so the contains checks still run.
        String loaded = String.valueOf(shadowOf(web).getLastLoadedUrl());
        assertFalse(loaded, loaded.contains("storeseller") || loaded.contains("store-pass1"));
        close();
    }

    @Test
    public void aShopsPageTakesNoHttpContentAndItsFileUrlsNoOtherFiles() throws Exception {
        device = new Device();
        openMain("901/seller1/alpha-pass1");
        device.settleUntil(() -> AppUtils.cookiesToString(MainService.clients[0]).contains("MALLSID"));
        WebSettings settings = open(0).getSettings();
        // The shop's page may not load http content inside https, and its file URLs may not read
        // other files or other origins.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        close();
    }

    @Test
    public void aHiddenBrowsersPageWhileAnotherShopIsBrowsedLeavesItsBridgeOnItsCell() throws Exception {
        device = new Device();
        openMain("901/seller1/alpha-pass1", "902/seller2/beta-pass2");
        device.settleUntil(() -> AppUtils.cookiesToString(MainService.clients[0]).contains("MALLSID"));
        String url = "https://admin.alphamall.example/";
        String page = Device.browse(url, AppUtils.cookiesToString(MainService.clients[0]), null)[0];
        // Cell 0's bridge is taken before cell 1 is opened, so its getHtml runs while another cell
        // is being browsed.
        shopkeeperMain.HtmlJsInterface hidden = main.jsInterfaces[0];
        open(1);
        // Handing it the page while cell 1 is open must not move the bridge away from cell 0.
        hidden.getHtml(page);
        close();
        // later the hidden browser of cell 0 shows its signed-in page again: the cell takes the WebView's cookies
        CookieManager.getInstance().setCookie(url, "later=1");
        hidden.getHtml(page);
        assertTrue(AppUtils.cookiesToString(MainService.clients[0]).contains("later=1"));
    }

    @Test
    public void backTwiceMovesTheAppBackAndTheQuitDialogQuits() throws Exception {
        device = new Device();
        openMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast asking for a second press, and the second press moves
        // the task to the back.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(device.app.getString(R.string.back_twice_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        shadowOf(main).clickMenuItem(R.id.exit);
        AlertDialog quit = (AlertDialog) device.dialog();
        assertEquals(device.app.getString(R.string.app_name), shadowOf(quit).getTitle().toString());
        assertEquals(device.app.getString(R.string.alert_msg_exit), shadowOf(quit).getMessage().toString());
        assertEquals(device.app.getString(R.string.button_no), quit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.settle();
        // No keeps the screen open and MainService running.
        assertFalse(main.isFinishing());
        assertTrue(device.services.containsKey(MainService.class.getName()));

        shadowOf(main).clickMenuItem(R.id.exit);
        quit = (AlertDialog) device.dialog();
        assertEquals(device.app.getString(R.string.button_yes), quit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Yes records a quit log entry, starts an intent with the MAIN action, stops MainService
        // and finishes the screen; the log is polled until the entry appears.
        device.settleUntil(() -> logged("\t994\tquit log android"));
        assertTrue(logged("\t994\tquit log android"));
        assertTrue(device.started.contains("android.intent.action.MAIN"));
        assertFalse(device.services.containsKey(MainService.class.getName()));
        assertTrue(main.isFinishing() || main.isDestroyed());
    }
}
