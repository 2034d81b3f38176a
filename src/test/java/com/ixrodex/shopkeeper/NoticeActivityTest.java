/*
 * Runs the notice list in a Korean locale against the test server's notices and checks their
 * order, dates and emergency marking. The list loads in the background, so each check first waits
 * until the adapter holds the expected count. Opening the emergency notice and coming back shows
 * its title without the "<!>" mark. The second test starts from a stored list of read numbers and
 * expects the mark to stay.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.shopkeeper.support.AppUtils;
import host.Device;

/** Notices from the blog: newest first, emergency notices on top and marked until read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class NoticeActivityTest {
    /**
     * Builds a fresh row view from the adapter, with no recycled view, so the text comes from the
     * item data and not from a drawn row.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.noticeItemText)).getText().toString();
    }

    @Test
    public void listMarksUnreadEmergencyOnTop() throws Exception {
        Device device = new Device();
        // Adds one notice through the server's admin channel, which makes four rows where the
        // second test, with no added row, sees three.
        Device.admin("put", "section", "notice", "row", "223005,17,,2024. 3. 10.,앱 업데이트 안내,새 버전이 나왔습니다.");
        device.launch();
        device.view("cbTerms").performClick();
        device.view("btnConfirm").performClick();
        device.settle();
        shadowOf(device.current()).clickMenuItem(R.id.menu_notice_bell);
        assertTrue(device.settle() instanceof NoticeActivity);
        ListView list = (ListView) device.view("noticeList");
        // The adapter fills after the server reply, so the test waits on the count and not on a
        // fixed delay.
        device.settleUntil(() -> list.getAdapter().getCount() == 4);
        // The unread emergency notice is first and prefixed with "<!>"; the others follow newest
        // first.
        assertEquals("<!>[긴급] 서버 점검 안내", title(list, 0));
        assertEquals("앱 업데이트 안내", title(list, 1));
        assertEquals("새 쇼핑몰 지원 안내", title(list, 2));
        assertEquals("알림 설정 도움말", title(list, 3));
        TextView date = list.getAdapter().getView(3, null, list).findViewById(R.id.noticeDateItemText);
        // The list shows month and day with two digits even when the server's date string has one.
        assertEquals("2024. 01. 08.", date.getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(device.settle() instanceof NoticeViewActivity);
        device.current().onBackPressed();
        assertTrue(device.settle() instanceof NoticeActivity);
        ListView again = (ListView) device.view("noticeList");
        device.settleUntil(() -> again.getAdapter().getCount() == 4);
        // After the emergency notice has been opened once, the list drawn again shows its title
        // without the mark.
        assertEquals("[긴급] 서버 점검 안내", title(again, 0));
    }

    @Test
    public void anEmergencyNoticeCountsAsReadOnlyByItsOwnNumber() throws Exception {
        Device device = new Device();
        // Neither stored number is the emergency notice's own number, though both share digits
        // with it, so the notice must still count as unread.
        AppUtils.putPrefString(device.app, 20000, "noticeEmergencyNumbers", "2230015,22300");
        device.app.startActivity(new Intent(device.app, NoticeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        ListView list = (ListView) device.view("noticeList");
        device.settleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("<!>[긴급] 서버 점검 안내", title(list, 0));
    }
}
