package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.shopkeeper.support.AppUtils;
import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR") // the notice list holds the emergency category on a Korean device
public class NoticeViewActivityTest {
    Device device;

    int bell() {
        return shadowOf(shopkeeperMain.optionsMenu.findItem(R.id.menu_notice_bell).getIcon()).getCreatedFromResId();
    }

    NoticeActivity openNotices() {
        shadowOf(device.current()).clickMenuItem(R.id.menu_notice_bell);
        return (NoticeActivity) device.settleUntil(() -> device.current() instanceof NoticeActivity && emergency((NoticeActivity) device.current()) >= 0);
    }

    /** The row of the emergency notice, -1 while the list does not hold it. */
    int emergency(NoticeActivity notices) {
        for (int i = 0; notices.adapter != null && i < notices.adapter.items.size(); i++) {
            if (notices.adapter.items.get(i).title.startsWith(device.app.getString(R.string.str_emergency))) return i;
        }
        return -1;
    }

    @Test
    public void openingTheEmergencyNoticeClearsTheBell() throws Exception {
        device = new Device();
        device.acceptTermsWithShops();
        // a read notice whose number holds the emergency notice's
        AppUtils.putPrefString(device.app, 20000, "noticeEmergencyNumbers", "2230015");
        device.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first frame makes the action bar's menu

        // the server lists an emergency notice that was never opened: the bell turns red
        openNotices().onBackPressed();
        device.settle();
        assertEquals(R.drawable.bell_background, bell());

        NoticeActivity notices = openNotices();
        ListView list = notices.findViewById(R.id.noticeList);
        int emergency = emergency(notices);
        list.performItemClick(list.getAdapter().getView(emergency, null, list), emergency, emergency);
        NoticeViewActivity view = (NoticeViewActivity) device.settle();
        assertTrue(shadowOf((WebView) view.findViewById(R.id.wv_notice_view)).getLastLoadedUrl()
                .startsWith("https://blog.naver.com/PostView.nhn?blogId=sampleblog&logNo=223001&"));
        assertEquals("2230015,223001", AppUtils.getPrefString(device.app, 20000, "noticeEmergencyNumbers"));

        view.onBackPressed();
        device.settle().onBackPressed();
        assertEquals(shopkeeperMain.class, device.settle().getClass());
        assertEquals(R.drawable.ic_bell, bell());
    }
}
