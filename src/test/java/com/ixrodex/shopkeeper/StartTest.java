package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartEndsOnTheTerms() throws Exception {
        Device device = new Device();
        Activity screen = device.launch();
        System.out.println("started: " + device.started);
        assertEquals(TermsActivity.class, screen.getClass());
    }
}
