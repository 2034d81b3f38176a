/*
 * Exercises shop management on a simulated device, where the helper stores the given shops and
 * opens the management screen from the main screen's first button. Tests add a shop from the
 * catalog through its login screen, first with a refused password and then with a working one, and
 * then go back so that the main screen and the service pick up the new cell. Other tests move a
 * new shop and check that its HTTP client and saved cookies move with it, and rename, move and
 * delete shops, then check what is stored and what shows on reopening.
 * ManageMallActivity.mySiteList, MainService's arrays and shopkeeperMain's adapter are static and
 * are read across screens.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.shopkeeper.support.AppUtils;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ManageMallActivityTest {
    /**
     * Set by openManageMall; the tests reach the current screen, its views and its dialogs through
     * it.
     */
    Device device;

    /** The main screen after the terms were accepted, with the given shops (site_no/id/password) set up. */
    ManageMallActivity openManageMall(String... shops) throws Exception {
        device = new Device();
        device.acceptTermsWithShops(shops);
        device.launch();
        device.view("main_button1").performClick();
        // settle runs pending work and returns the activity in front, which here is the management
        // screen.
        return (ManageMallActivity) device.settle();
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a fresh row view with nothing to recycle, so clicks reach the
        // listeners the adapter set on that row.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A shop added through its test login takes the next cell, with its own session: the other cells
     * keep their counts, and leaving shop management checks the new shop at once, without a pull.
     */
    @Test
    public void shopAddedFromTheCatalogWithAWorkingLoginIsCheckedInItsOwnCell() throws Exception {
        // The third cell is a second seller at site 901, so the new login for site 901 becomes a
        // fourth cell at index 3.
        ManageMallActivity manage = openManageMall("902/seller2/beta-pass2", "903/owner3/gamma-pass3/demo", "901/seller9/alpha-pass9");
        // Scans the catalog from the top for site 901's row; the next assert needs that position
        // to be below 3.
        int alpha = 0;
        while (manage.siteCatalog.get(alpha).siteNo != 901) alpha++;
        assertTrue("the catalog row of the new shop is one of the cells", alpha < 3);
        // The key view on a catalog row opens the login screen for that site.
        row(manage.siteListView, alpha).findViewById(R.id.key).performClick();
        assertEquals(SettingLoginActivity.class, device.settle().getClass());

        ((EditText) device.view("etID")).setText("seller1");
        ((EditText) device.view("etPassword")).setText("wrong-pass");
        device.view("bt_regist").performClick();
        String refused = device.app.getString(R.string.check_id_pwd);
        // The refusal arrives later, so the test waits for the toast text instead of settling
        // once.
        device.settleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // A refused login leaves the login screen open.
        assertEquals(SettingLoginActivity.class, device.current().getClass());

        ((EditText) device.view("etPassword")).setText("alpha-pass1");
        device.view("bt_regist").performClick();
        // On success the login screen closes back to the same management instance, which now lists
        // four shops with the new one last.
        assertEquals(manage, device.settleUntil(() -> device.current() == manage));
        assertEquals(4, ManageMallActivity.mySiteList.size());
        assertEquals("seller1", ManageMallActivity.mySiteList.get(3).userId);

        manage.onBackPressed();
        // The wait covers the service's site list, the main list's row count and the new row's
        // text, because each of them is updated only after the management screen is left.
        device.settleUntil(() -> MainService.siteNos != null && MainService.siteNos.length == 4
                && shopkeeperMain.siteAdapter.getCount() == 4 && shopkeeperMainTest.row(3, R.id.order).equals("2 : 1"));
        assertEquals(shopkeeperMain.class, device.current().getClass());
        // usrSite keeps site numbers in cell order, so 901 appears twice, and per-cell keys such
        // as id are stored under the cell's index, here 3.
        assertEquals("902,903,901,901", AppUtils.getPrefString(device.app, 9999, "usrSite"));
        assertEquals("seller1", AppUtils.getPrefString(device.app, 3, "id"));
        assertEquals("2 : 1", shopkeeperMainTest.row(3, R.id.order));
        assertEquals("seller9 keeps its own (empty) counts", "0 : 0", shopkeeperMainTest.row(2, R.id.order));
        // Cell 0 (site 902) holds 1 and cell 3 holds the 2 that shows as "2 : 1", while cell 2
        // stays at 0, so the new login did not take seller9's counts.
        assertEquals(1, MainService.orderCounts[0]);
        assertEquals(0, MainService.orderCounts[2]);
        assertEquals(2, MainService.orderCounts[3]);
    }

    /** A shop that asks for a shop id keeps it when added through its test login, and is checked with it. */
    @Test
    public void shopAddedWithAShopIdKeepsIt() throws Exception {
        ManageMallActivity manage = openManageMall("901/seller1/alpha-pass1");
        int gamma = 0;
        while (manage.siteCatalog.get(gamma).siteNo != 903) gamma++;
        // This reads catalog index 1, the position the new shop will take in mySiteList, not the
        // gamma row that is clicked, and needs that row's type to differ from 3.
        assertTrue("the catalog row at the new cell asks for no shop id", manage.siteCatalog.get(1).type != 3);
        row(manage.siteListView, gamma).findViewById(R.id.key).performClick();
        device.settle();
        ((EditText) device.view("etShopID")).setText("demo");
        ((EditText) device.view("etID")).setText("owner3");
        ((EditText) device.view("etPassword")).setText("gamma-pass3");
        device.view("bt_regist").performClick();
        assertEquals(manage, device.settleUntil(() -> device.current() == manage));
        // The shop id typed on the login screen is kept on the new cell at index 1.
        assertEquals("demo", ManageMallActivity.mySiteList.get(1).shopId);

        manage.onBackPressed();
        device.settleUntil(() -> MainService.siteNos != null && MainService.siteNos.length == 2
                && shopkeeperMain.siteAdapter.getCount() == 2 && shopkeeperMainTest.row(1, R.id.order).equals("1 : 1"));
        // Per-cell preferences are keyed by the cell index, so the shop id is read under 1.
        assertEquals("demo", AppUtils.getPrefString(device.app, 1, "shopId"));
        assertEquals("1 : 1", shopkeeperMainTest.row(1, R.id.order));
    }

    /** A shop added just now (the service's flags don't cover it yet) moves up and down with its session. */
    @Test
    public void shopAddedJustNowMovesWithItsSession() throws Exception {
        ManageMallActivity manage = openManageMall("901/seller1/alpha-pass1");
        int beta = 0;
        while (manage.siteCatalog.get(beta).siteNo != 902) beta++;
        row(manage.siteListView, beta).findViewById(R.id.key).performClick();
        device.settle();
        ((EditText) device.view("etID")).setText("seller2");
        ((EditText) device.view("etPassword")).setText("beta-pass2");
        device.view("bt_regist").performClick();
        assertEquals(manage, device.settleUntil(() -> device.current() == manage));
        assertEquals(2, ManageMallActivity.mySiteList.size());

        shopkeeper app = (shopkeeper) device.app;
        // Both client objects are kept so that the moves can be checked by identity with
        // assertSame.
        DefaultHttpClient alpha = app.httpClients[0], added = app.httpClients[1];
        // Distinct cookie values per cell index show whether the saved cookies follow the shop
        // when it moves.
        AppUtils.putPrefString(device.app, 20000, "cookies_0", "alpha=1");
        AppUtils.putPrefString(device.app, 20000, "cookies_1", "beta=1");
        // Moving index 1 up swaps it with index 0, so site 902 goes first and the clients and
        // cookie entries swap with it.
        row(manage.mySiteListView, 1).findViewById(R.id.ib_arrow_up).performClick();
        device.settle();
        assertEquals(902, ManageMallActivity.mySiteList.get(0).siteNo);
        assertSame(added, app.httpClients[0]);
        assertSame(alpha, app.httpClients[1]);
        assertEquals("beta=1", AppUtils.getPrefString(device.app, 20000, "cookies_0"));

        // Moving the shop back down restores the first order, clients and cookies.
        row(manage.mySiteListView, 0).findViewById(R.id.ib_arrow_down).performClick();
        device.settle();
        assertEquals(901, ManageMallActivity.mySiteList.get(0).siteNo);
        assertSame(alpha, app.httpClients[0]);
        assertSame(added, app.httpClients[1]);
        assertEquals("alpha=1", AppUtils.getPrefString(device.app, 20000, "cookies_0"));
    }

    @Test
    public void renameMoveAndDeleteAreKept() throws Exception {
        ManageMallActivity manage = openManageMall("901/seller1/alpha-pass1", "902/seller2/beta-pass2", "903/owner3/gamma-pass3");
        assertEquals(3, ManageMallActivity.mySiteList.size());

        // The edit_name view on row 0 opens a dialog whose view is an EditText holding the current
        // name.
        row(manage.mySiteListView, 0).findViewById(R.id.edit_name).performClick();
        AlertDialog rename = (AlertDialog) device.dialog();
        EditText name = (EditText) shadowOf(rename).getView();
        assertEquals("Alpha Mall", name.getText().toString());
        name.setText("My Alpha");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();

        // Moving row 0 down puts site 902 first, so the order becomes 902, 901, 903.
        row(manage.mySiteListView, 0).findViewById(R.id.ib_arrow_down).performClick();
        device.settle();
        assertEquals(902, ManageMallActivity.mySiteList.get(0).siteNo);

        // the delete confirmation: its texts, "no" keeps the shop, "yes" removes it
        row(manage.mySiteListView, 2).findViewById(R.id.trash_can).performClick();
        AlertDialog confirm = (AlertDialog) device.dialog();
        assertEquals(device.app.getString(R.string.delete), shadowOf(confirm).getTitle().toString());
        assertEquals(device.app.getString(R.string.delete_msg), shadowOf(confirm).getMessage().toString());
        assertEquals(device.app.getString(R.string.button_yes), confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(device.app.getString(R.string.button_no), confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.settle();
        assertEquals(3, ManageMallActivity.mySiteList.size());
        // After the move, row 2 is site 903, so confirming with yes removes it.
        row(manage.mySiteListView, 2).findViewById(R.id.trash_can).performClick();
        ((AlertDialog) device.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(2, ManageMallActivity.mySiteList.size());

        manage.onBackPressed();
        device.settle();
        // Leaving with back writes the order 902 then 901, and each cell's id and password follow
        // their new index.
        assertEquals("902,901", AppUtils.getPrefString(device.app, 9999, "usrSite"));
        assertEquals("seller2", AppUtils.getPrefString(device.app, 0, "id"));
        assertEquals("seller1", AppUtils.getPrefString(device.app, 1, "id"));
        assertEquals("alpha-pass1", AppUtils.getPrefString(device.app, 1, "pwd"));

        device.view("main_button1").performClick();
        ManageMallActivity again = (ManageMallActivity) device.settle();
        // A fresh screen shows the new name on row 1, which is site 901 after the move.
        assertEquals("My Alpha", ((TextView) row(again.mySiteListView, 1).findViewById(R.id.text)).getText().toString());
        assertEquals(2, again.mySiteListView.getAdapter().getCount());
    }
}
