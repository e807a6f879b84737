/*
 * Robolectric tests of the main screen's deals tab (tab index 3), a recycler of auctions loaded
 * from a fresh Backend. openDeals fills the main and deals fields that the tests and ended() read
 * afterwards, so it must run first. The tests cover opening a deal from its row and from its go
 * button, the login requirement, the notice strip fed by local broadcasts, and paging with the
 * backend stopped and then restarted.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

import static com.solratra.auction.ui.HomeFragmentTest.moreRunningAuctions;
import static com.solratra.auction.ui.mine.MineOrderActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionFragmentTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Wait.until("idle", () -> true);
        backend.stop();
    }

    /**
     * Both fields are set by openDeals and are null until it runs.
     */
    private MainActivity main;
    private RecyclerView deals;

    private void openDeals() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.tab(main, 3);
        deals = MainActivityTest.fragment(main, TransactionFragment.class).getView().findViewById(R.id.recycler);
        Wait.until("the deals", () -> deals.getAdapter().getItemCount() > 0);
    }

    /** The first row of an ended period: the deals come newest end first. */
    private int ended() {
        // Checks rows from 0 upward and returns the first whose price label starts with the
        // deal-price prefix. The loop has no upper bound, so it relies on such a row existing.
        for (int i = 0; ; i++) {
            if (((TextView) view(deals, i).findViewById(R.id.price_tv)).getText().toString().startsWith("成交价")) return i;
        }
    }

    @Test
    public void aDealOpensItsAuctionScreen() {
        Member.logIn("13800138000", "123456");
        openDeals();
        int row = ended();
        assertTrue(((TextView) view(deals, row).findViewById(R.id.title_tv)).getText().toString().endsWith("扫地机器人"));
        // The row opens DetailActivity for auction 5, period 1, flagged as a past transaction and
        // not active.
        view(deals, row).performClick();
        Intent period = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), period.getComponent().getClassName());
        assertEquals("5", period.getStringExtra("id"));
        assertEquals("1", period.getStringExtra("period"));
        assertTrue(period.getBooleanExtra("pastTransaction", false));
        assertFalse(period.getBooleanExtra("isActive", true));

        // go_tv opens the same auction with no period extra.
        view(deals, row).findViewById(R.id.go_tv).performClick();
        Intent running = shadowOf(main).getNextStartedActivity();
        assertEquals("5", running.getStringExtra("id"));
        assertNull(running.getStringExtra("period"));
    }

    @Test
    public void aDealNeedsALogin() {
        openDeals();
        // No member is logged in here, so the row sends the user to login instead.
        view(deals, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWebsocketsNoticesFillTheStrip() {
        openDeals();
        View page = MainActivityTest.fragment(main, TransactionFragment.class).getView();
        View strip = page.findViewById(R.id.notify_view);
        assertEquals(View.GONE, strip.getVisibility());
        // Sends six notices with the action "notifity". The flipper keeps five, so the first
        // notice drops out and the children hold notices 2 to 6.
        for (int i = 1; i <= 6; i++) {
            Intent notice = new Intent("notifity").putExtra("msg", "成交公告" + i);
            LocalBroadcastManager.getInstance(main).sendBroadcast(notice);
        }
        Wait.until("the notices", () -> strip.getVisibility() == View.VISIBLE);
        ViewFlipper flipper = page.findViewById(R.id.notify_tv);
        assertEquals(5, flipper.getChildCount());
        assertEquals("成交公告2", ((TextView) flipper.getChildAt(0)).getText().toString());
        assertEquals("成交公告6", ((TextView) flipper.getChildAt(4)).getText().toString());
    }

    @Test
    public void aFailedPageLoadsOnTheNextPullAndAnEmptyRefreshEmptiesTheList() throws Exception {
        moreRunningAuctions(backend.store, 10, "2"); // the deals take two pages
        openDeals();
        // The first page shows 10 rows; the rest need a second load.
        Wait.until("the first page", () -> deals.getAdapter().getItemCount() == 10);
        View deal = MainActivityTest.fragment(main, TransactionFragment.class).getView();
        View refresh = deal.findViewById(R.id.refreshLayout);

        // With the backend stopped, the pull for the second page fails and shows the network
        // toast.
        backend.stop();
        // Dragging from y 300 to 100 pulls up to load more; the drag from 100 to 300 further down
        // pulls down to refresh.
        ClassFragmentTest.swipe(refresh, 300, 100);
        Wait.until("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // Gives the refresh layout 200 ms of main-looper time before the next pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The new backend starts with a fresh store, so the extra auctions are added again; all is
        // the full count the second page must bring the list to.
        backend = Backend.start();
        moreRunningAuctions(backend.store, 10, "2");
        int all = backend.store.auctions.size();
        ClassFragmentTest.swipe(refresh, 300, 100);
        Wait.until("the second page", () -> deals.getAdapter().getItemCount() == all);

        // Clears the list while holding the store's monitor, the same lock other code on the store
        // can take.
        synchronized (backend.store) {
            backend.store.auctions.clear();
        }
        // Back at the top, a downward drag triggers a refresh instead of loading more.
        deals.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ClassFragmentTest.swipe(refresh, 100, 300);
        // An empty refresh shows toast_view and leaves the adapter with 0 items.
        Wait.until("the empty view", () -> deal.findViewById(R.id.toast_view).getVisibility() == View.VISIBLE);
        assertEquals(0, deals.getAdapter().getItemCount());
    }
}
