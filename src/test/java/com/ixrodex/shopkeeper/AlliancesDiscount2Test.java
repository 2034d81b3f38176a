/*
 * Drives the app from a fresh launch through the terms screen to the alliance-discount list and
 * checks the two rows the server supplies for it. The second row's image is checked. Its hidden
 * detail opens on a click, and its link opens WebviewActivity with the row's address and is
 * recorded in the click log. A holder created by hand and bound first to one entry and then to the
 * other shows the info link's visibility following each entry.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** Job: the alliance discounts synced from the server, a row expanding, its link opened and reported. */
@RunWith(RobolectricTestRunner.class)
public class AlliancesDiscount2Test {
    @Test
    public void serverItemsExpandAndTheirLinkOpensAndIsReported() throws Exception {
        Device device = new Device();
        device.launch();
        // Ticking the terms box and confirming leads to the main screen, whose sixth button must
        // be enabled before it is clicked.
        device.view("cbTerms").performClick();
        device.view("btnConfirm").performClick();
        device.settle();
        View button = device.view("main_button6");
        assertTrue(button.isEnabled());
        button.performClick();
        Activity screen = device.settle();
        assertEquals(AlliancesDiscount2.class, screen.getClass());

        RecyclerView list = screen.findViewById(R.id.recycler_alliances_discount);
        // The server supplies two entries, so two rows are laid out.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        Bitmap image = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_alliance)).getDrawable()).getBitmap();
        // The image is the decoded bitmap, checked by its top-left pixel against the colour the
        // test expects for the second entry.
        assertEquals(0xFF1565C0, image.getPixel(0, 0));
        View sub = row.findViewById(R.id.alliances_item_subLayout);
        assertEquals(View.GONE, sub.getVisibility());
        row.performClick();
        device.settle();
        assertEquals(View.VISIBLE, sub.getVisibility());

        row.findViewById(R.id.tv_alliance_link).performClick();
        Activity web = device.settle();
        assertEquals(WebviewActivity.class, web.getClass());
        assertEquals("https://pages.example/alliance/2", web.getIntent().getStringExtra("target_url"));
        // The click log must hold a tab-separated record with entry 2.
        assertTrue(Device.admin("logs?action=allianceClick").contains("\t2\ta"));

        web.finish();
        device.settle();
        // Coming back from the web page leaves both items in the adapter.
        assertEquals(2, list.getAdapter().getItemCount());

        // a row shown for an entry without an info link (login_yn N), then reused for one with it
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding entry 0 and then entry 1 into the same holder shows that a bind sets the info
        // link's visibility again and does not keep it from the earlier entry.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tv_alliances_discount_info).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_alliances_discount_info).getVisibility());
    }
}
