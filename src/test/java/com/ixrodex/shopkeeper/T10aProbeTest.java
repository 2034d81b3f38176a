package com.ixrodex.shopkeeper;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class T10aProbeTest {
    @Test
    public void probe() throws Exception {
        long t0 = System.currentTimeMillis();
        Device device = new Device();
        Activity screen = device.launch();
        System.out.println("PROBE started: " + device.started + " " + (System.currentTimeMillis() - t0));
        device.view("cbTerms").performClick();
        device.view("btnConfirm").performClick();
        screen = device.settle();
        System.out.println("PROBE after terms: " + device.started + " " + screen + " " + (System.currentTimeMillis() - t0));
        if (screen instanceof NoticePopupActivity) {
            device.view("btn_do_not_show").performClick();
            screen = device.settle();
        }
        System.out.println("PROBE now: " + screen + " " + (System.currentTimeMillis() - t0));
        device.view("main_button3").performClick();
        screen = device.settle();
        System.out.println("PROBE settings: " + screen + " " + (System.currentTimeMillis() - t0));
        device.view("rl_reload_interval").performClick();
        device.settle();
        System.out.println("PROBE dialog: " + device.dialog());
        ((android.widget.RadioButton) device.view("interval_radio_30M")).performClick();
        device.settle();
        System.out.println("PROBE interval: " + ShopUtil.getPrefInt(device.app, 10000, "interval_value"));
        System.out.println("PROBE logs: " + Device.admin("logs"));
        device.view("rl_about").performClick();
        device.settle();
        System.out.println("PROBE about: " + device.dialog());
        device.dialog().findViewById(android.R.id.button2).performClick();
        device.settle();
        System.out.println("PROBE after refresh: " + device.dialog() + " " + (System.currentTimeMillis() - t0));
        System.out.println("PROBE toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
