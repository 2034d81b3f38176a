package com.ixrodex.shopkeeper;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class T9ProbeTest {
    @Test
    public void probe() throws Exception {
        Device device = new Device();
        AppUtils.writePreference(device.app, 20000, "termsConfirm", String.valueOf(System.currentTimeMillis()));
        Activity screen = device.launch();
        System.out.println("PROBE started: " + device.started + " current " + screen);
        device.view("main_button1").performClick();
        screen = device.settle();
        System.out.println("PROBE started: " + device.started + " current " + screen);
        ManageMallActivity mm = (ManageMallActivity) screen;
        System.out.println("PROBE catalog " + mm.siteCatalog.size() + " my " + ManageMallActivity.mySiteList.size());
        for (app.shopkeeper.support.ShopEntry e : mm.siteCatalog) System.out.println("PROBE cat " + e.siteNo + " " + e.name + " " + e.type);
    }
}
