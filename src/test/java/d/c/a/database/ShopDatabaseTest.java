/*
 * Compares the app's local ShopDatabase tables with the server's catalog and checks the alliance
 * sync. rows() parses the admin state text into sections, and assertTablesMatchTheCatalog walks
 * every table and site, expecting local rows exactly where the catalog row's Y/N flag is Y. The
 * first test runs the first-launch sync, renames one site and deletes site 903 on the server, then
 * confirms the terms so the main screen's resume syncs incrementally. The second test waits for
 * the alliance list and compares each item's text, image name and stored image bytes with the
 * server's.
 */
package d.c.a.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixrodex.shopkeeper.AlliancesDiscount2;
import com.ixrodex.shopkeeper.R;
import com.ixrodex.shopkeeper.shopkeeperMain;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ShopDatabaseTest {
    /**
     * TABLES and FLAG are parallel arrays, so FLAG[i] is the flag column of TABLES[i], and
     * reordering one requires reordering the other.
     */
    static final List<String> TABLES = Arrays.asList("siteInfo", "beforeLogin", "mainLogin", "afterLogin",
            "getOrder", "getQA", "getCancel", "getBeforeDelivery", "getSales", "errorMsg");
    /** The position of each table's Y/N flag (errorMsg has none). */
    static final int[] FLAG = {34, 11, 14, 11, 13, 13, 13, 13, 12, -1};

    /** The rows of one section of the server's state (GET /_admin/state, seed format). */
    static List<String[]> rows(String state, String section) {
        List<String[]> rows = new ArrayList<>();
        boolean in = false;
        for (String line : state.split("\n")) {
            // A "[name]" header line switches collection on only for the matching section; the
            // split with limit -1 keeps trailing empty fields so column indexes stay aligned, e.g.
            // "1,a," yields three fields.
            if (line.startsWith("[")) in = line.equals("[" + section + "]");
            else if (in) rows.add(line.split(",", -1));
        }
        return rows;
    }

    /** Each table holds the rows of the server's catalog, site by site (siteInfo: by name too). */
    static void assertTablesMatchTheCatalog(Context ctx) throws Exception {
        String state = Device.admin("state");
        for (String table : TABLES) {
            for (String[] row : rows(state, table)) {
                int site = Integer.parseInt(row[0]);
                int flag = FLAG[TABLES.indexOf(table)];
                // A negative flag, as for errorMsg, keeps every row; otherwise only "Y" at the
                // flag column, e.g. column 34 in siteInfo, means local rows must exist, and
                // anything else means none may exist.
                boolean kept = flag < 0 || row[flag].equals("Y");
                List<Map<String, String>> local = ShopDatabase.getRowList(ctx, table, site);
                assertEquals(table + " " + site, kept, !local.isEmpty());
                // For siteInfo, column 1 is the site name, which must also match the local copy.
                if (kept && table.equals("siteInfo")) assertEquals(row[1], ShopDatabase.getSiteName(ctx, site));
            }
        }
    }

    @Test
    public void siteSyncFillsTheTablesAndALaterChangeArrivesIncrementally() throws Exception {
        Device device = new Device();
        device.launch(); // splash: the first run fills every table
        assertTablesMatchTheCatalog(device.app);

        // Takes the first siteInfo row, renames it in column 1 and puts it back under the same
        // site number in column 0.
        String[] alpha = rows(Device.admin("state"), "siteInfo").get(0);
        alpha[1] = "Alpha Mall Renamed";
        Device.admin("put", "section", "siteInfo", "row", String.join(",", alpha));
        // Site 903 is deleted from siteInfo only, yet after the sync its errorMsg rows must also
        // be gone.
        Device.admin("delete", "section", "siteInfo", "key", "903");

        // confirming the terms opens the main screen, whose resume runs the incremental sync
        device.view("cbTerms").performClick();
        device.view("btnConfirm").performClick();
        assertEquals(shopkeeperMain.class, device.settle().getClass());
        // The toast confirms that the incremental sync found and applied changes.
        assertTrue(ShadowToast.showedToast(device.app.getString(R.string.msg_after_check_db_updated)));
        assertEquals("Alpha Mall Renamed", ShopDatabase.getSiteName(device.app, Integer.parseInt(alpha[0])));
        assertTrue(ShopDatabase.getRowList(device.app, "errorMsg", 903).isEmpty());
        // A full comparison against the changed catalog covers both the renamed and the deleted
        // site, along with every untouched row.
        assertTablesMatchTheCatalog(device.app);
    }

    @Test
    public void allianceSyncStoresTheRowsAndTheirImages() throws Exception {
        // Clears the static list so the wait below sees this launch's result and not one left from
        // an earlier test.
        AlliancesDiscount2.arrAlliancesDiscountItems = null;
        Device device = new Device();
        device.launch();
        // Polls every 100 ms for up to 20 s; if the list is still null, items.size() below throws
        // a NullPointerException.
        for (long end = System.currentTimeMillis() + 20000; AlliancesDiscount2.arrAlliancesDiscountItems == null
                && System.currentTimeMillis() < end; ) Thread.sleep(100);
        List<String[]> alliances = rows(Device.admin("state"), "alliance");
        List<Map<String, Object>> items = AlliancesDiscount2.arrAlliancesDiscountItems;
        assertEquals(alliances.size(), items.size());
        for (int i = 0; i < items.size(); i++) {
            String[] row = alliances.get(i);
            // Column 6 is the image path and column 7 the main text; a path "a/b.png" gives the
            // image name "ALLIANCES_DISCOUNT_a_b.png".
            String path = row[6];
            assertEquals(row[7], items.get(i).get("txt_main"));
            assertEquals("ALLIANCES_DISCOUNT_" + path.replace("/", "_"), items.get(i).get("img_name"));
            File file = new File(new File(device.app.getFilesDir(), "alliancesDiscount"), (String) items.get(i).get("img_name"));
            // The stored file under filesDir/alliancesDiscount must equal, byte for byte, what the
            // file server serves for that path.
            try (InputStream served = new URL("https://files.example/shopkeeper/alliances_discount/" + path).openStream()) {
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
            }
        }
    }
}
