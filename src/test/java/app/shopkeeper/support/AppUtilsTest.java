/*
 * Checks the preference store behind AppUtils, where values are keyed by a numeric group and a
 * key. Missing values give -1 for ints and an empty string for strings, and a number stored as one
 * type can be read as the other. The loader runnables publish what they read into ShopUtil's
 * static fields. A second test covers how splitString splits and keeps its tokens, and how toInt
 * falls back to 0.
 */
package app.shopkeeper.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixrodex.shopkeeper.ShopUtil;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theStoreKeysEachValueByGroupAndKeyWithItsDefaults() throws Exception {
        assertEquals(-1, AppUtils.getPrefInt(context, 10000, "interval_value"));
        assertEquals("", AppUtils.getPrefString(context, 3, "domainPostfix"));

        // the loaders of MainService's binder and of the settings read the same keys
        AppUtils.putPrefString(context, 3, "domainPostfix", "co.kr");
        AppUtils.putPrefInt(context, 10000, "autostart_tag", 0);
        // prefLoading is set beforehand so the next assertion shows that the loader cleared it
        // after publishing its result.
        ShopUtil.prefLoading = true;
        new PrefStringLoader(context, 3, "domainPostfix").run();
        assertFalse(ShopUtil.prefLoading);
        assertEquals("co.kr", ShopUtil.prefResult);
        new PrefIntLoader(context, 10000, "autostart_tag").run();
        assertEquals(0, ShopUtil.prefIntResult);
        // Group 30 is a separate slot from group 3, so the same key there is still empty.
        assertEquals("", AppUtils.getPrefString(context, 30, "domainPostfix"));

        // a number stored under one type is read under the other
        assertEquals("0", AppUtils.getPrefString(context, 10000, "autostart_tag"));
        AppUtils.putPrefString(context, 10000, "interval_value", "60000");
        assertEquals(60000, AppUtils.getPrefInt(context, 10000, "interval_value"));
        AppUtils.putPrefString(context, 10000, "interval_value", "soon");
        // A stored string that does not parse as an int gives the -1 default.
        assertEquals(-1, AppUtils.getPrefInt(context, 10000, "interval_value"));
    }

    @Test
    public void splitKeepsEmptyAndTrailingTokensAndToIntGivesZeroForBadInput() {
        assertArrayEquals(new String[] {""}, AppUtils.splitString("", ","));
        // Empty tokens between separators are kept: "0||2|1|0|0" gives six tokens, the second of
        // them empty.
        assertArrayEquals(new String[] {"0", "", "2", "1", "0", "0"}, AppUtils.splitString("0||2|1|0|0", "|"));
        // Trailing empty tokens are kept too, so "1|url||" gives four tokens.
        assertArrayEquals(new String[] {"1", "url", "", ""}, ShopUtil.splitString("1|url||", "|"));
        // A separator of several characters is matched as a whole, and the "." inside a token is
        // not treated as a separator.
        assertArrayEquals(new String[] {"a.b", "c"}, AppUtils.splitString("a.b||c", "||"));

        // Surrounding spaces are trimmed before parsing, while null, empty, letters and decimals
        // all give 0.
        assertEquals(901, AppUtils.toInt(" 901 "));
        assertEquals(0, AppUtils.toInt("abc"));
        assertEquals(0, AppUtils.toInt(""));
        assertEquals(0, AppUtils.toInt(null));
        assertEquals(0, AppUtils.toInt("12.5"));
    }
}
