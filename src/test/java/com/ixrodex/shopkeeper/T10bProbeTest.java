package com.ixrodex.shopkeeper;

import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.shopkeeper.support.AppUtils;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class T10bProbeTest {
    @Test
    public void probe() throws Exception {
        Device device = new Device();
        device.launch();
        Map<String, String> row = d.c.a.database.ShopDatabase.getRow(device.app, "mainLogin", 21);
        System.out.println("PROBE row " + row);
        String xml = row.get("setHeader").replace("xxxRUNAMExxx", "YOUR_EBAY_RUNAME");
        String reply = AppUtils.postApiCall("https://api.ebay.com/ws/api.dll", xml, "GetSessionID", "3");
        System.out.println("PROBE reply " + reply);
        System.out.println("PROBE parsed " + AppUtils.parseXmlResult(reply, "Ack", "SessionID", "ShortMessage"));
    }
}
