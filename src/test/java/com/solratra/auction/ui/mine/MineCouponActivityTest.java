/*
 * Opens the coupon screen without a backend and checks its four tabs and the first tab's rows. It
 * then checks that a usable coupon's use view starts the use-coupon screen, and that a row click
 * reports the coupon type and row position to the adapter's listener.
 */
package com.solratra.auction.ui.mine;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solratra.auction.R;
import com.solratra.auction.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineCouponActivityTest {

    @Test
    public void showsTheCouponTabsAndTheUsableCouponOpensItsUse() {
        MineCouponActivity coupons = Robolectric.buildActivity(MineCouponActivity.class).setup().get();
        ViewPager pager = coupons.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());

        RecyclerView recycler = pager.getChildAt(0).findViewById(R.id.recycler);
        // Waiting for more than one laid-out child makes rows 0 and 1 reachable through getChildAt
        // below.
        Wait.until("the coupons", () -> recycler.getChildCount() > 1);
        assertEquals(10, recycler.getAdapter().getItemCount());
        // Row 0 hides its stamp image while row 1 shows the used icon, which makes row 0 the
        // usable coupon.
        assertEquals(View.GONE, recycler.getChildAt(0).findViewById(R.id.img_view).getVisibility());
        ImageView used = recycler.getChildAt(1).findViewById(R.id.img_view);
        assertEquals(R.drawable.have_use_icon, shadowOf(used.getDrawable()).getCreatedFromResId());

        recycler.getChildAt(0).findViewById(R.id.use_view).performClick();
        assertEquals(UseCouponActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        // Builds the use-coupon screen with no extras to check that it starts up.
        Robolectric.buildActivity(UseCouponActivity.class).setup();

        int[] tapped = new int[2];
        ((CouponAdapter) recycler.getAdapter()).setOnCouponsClickListener((type, position) -> {
            tapped[0] = type;
            tapped[1] = position;
        });
        // Row 1's coupon has type 3, so the listener receives 3 and position 1.
        recycler.getChildAt(1).performClick();
        assertArrayEquals(new int[]{3, 1}, tapped);
    }
}
