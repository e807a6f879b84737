/*
 * Checks that the message screen, opened without a backend, hides its list and has no rows.
 */
package com.solratra.auction.ui.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solratra.auction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MineMsgActivityTest {

    @Test
    public void showsNoMessages() {
        MineMsgActivity msg = Robolectric.buildActivity(MineMsgActivity.class).setup().get();
        RecyclerView recycler = msg.findViewById(R.id.recycler);
        // Both hold right after setup, with no wait.
        assertEquals(View.GONE, recycler.getVisibility());
        assertEquals(0, recycler.getAdapter().getItemCount());
    }
}
