/*
 * Checks the points-history screen against a local Backend. The test seeds score entries in the
 * store for the logged-in member, opens the screen and waits for the first tab's list. It then
 * switches to the second tab and reads its single row. Each test starts a fresh Backend, logs in
 * the seeded member before any screen is built, and stops the Backend afterwards.
 */
package com.solratra.auction.ui;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegralInfoActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Member.logIn("13800138000", "123456");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** The list of the tab whose fragment was made for this type. */
    private static RecyclerView list(IntegralInfoActivity info, String type) {
        // Fragments are matched by their "type" argument: "" for the first tab and "out" for the
        // second, as the test uses them. Null comes back when no fragment has that type.
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type"))) {
                return f.getView().findViewById(R.id.recycler);
            }
        }
        return null;
    }

    @Test
    public void theTabsShowPointsInAndOut() {
        Store.Member member = backend.store.byPhone("13800138000");
        // One deduction and one gain are added, so the out tab is expected to list only the -500
        // entry.
        member.addScore(-500, "积分兑换");
        member.addScore(15, "签到第3天");
        IntegralInfoActivity info = Robolectric.buildActivity(IntegralInfoActivity.class).setup().get();
        ViewPager pager = info.findViewById(R.id.viewPager);
        RecyclerView in = list(info, "");
        Wait.until("the points in", () -> in.getAdapter().getItemCount() == 2);

        info.findViewById(R.id.tv_2).performClick();
        // Idling the main looper runs the work the click posted before the page index is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView out = list(info, "out");
        // Waiting on the child count as well makes sure a row view exists before getChildAt(0) is
        // read.
        Wait.until("the points out", () -> out.getAdapter().getItemCount() == 1 && out.getChildCount() == 1);
        assertEquals("积分兑换", ((TextView) out.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        assertEquals("-500", ((TextView) out.getChildAt(0).findViewById(R.id.score_tv)).getText().toString());
    }
}
