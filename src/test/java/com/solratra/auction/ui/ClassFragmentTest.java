/*
 * Exercises the category tab of the main screen against a backend started for each test, with a
 * WebSocketService created alongside. classTab opens MainActivity, switches to tab 1 and waits
 * until the right-hand list holds every running auction. It stores that list in a field that row
 * then searches by auction id, so classTab must run before row. One test picks a category, pages
 * to the end with a swipe up, refreshes with a swipe down, and taps a row while logged out. The
 * other edits the store, then checks that pushed messages change one row's price and countdown
 * while other rows keep counting down.
 */
package com.solratra.auction.ui;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.websocket.WebSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import backend.Backend;

import static com.solratra.auction.ui.DetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassFragmentTest {

    private Backend backend;
    /**
     * Only created here; tearDown destroys it after the activity.
     */
    private ServiceController<WebSocketService> service;
    private ActivityController<MainActivity> main;
    private RecyclerView right;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        service = Robolectric.buildService(WebSocketService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        try {
            Wait.until("idle", () -> true);
            // main is set only by classTab, so every test must call classTab before tearDown
            // reaches this line.
            main.destroy();
            service.destroy();
        } finally {
            // In finally, so the backend stops even when destroying the activity or service
            // throws.
            backend.stop();
        }
    }

    /** The category tab, once it shows the running auctions of all categories. */
    private ClassFragment classTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.tab(main.get(), 1);
        ClassFragment tab = MainActivityTest.fragment(main.get(), ClassFragment.class);
        right = tab.getView().findViewById(R.id.right_recycle);
        // Counted from the same store the backend answers from, so the wait ends only once the
        // whole first answer is shown.
        long running = backend.store.auctions.stream().filter(a -> !a.ended()).count();
        Wait.until("the auctions", () -> right.getAdapter().getItemCount() == running);
        return tab;
    }

    /**
     * Walks the adapter's beans in order and returns the laid-out item view of the first one with
     * this auction id, or null when no bean has it.
     */
    private View row(String auctionId) {
        ClassRightAdapter adapter = (ClassRightAdapter) right.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getBean(i).getAuction_id().equals(auctionId)) {
                return right.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    /** A swipe on the view from fromY to toY: up ends in a load-more, down in a refresh. */
    public static void swipe(View view, int fromY, int toY) {
        // The three events share down time 0, with event times 0, 10 and 20 ms at x 100, so the
        // view sees one vertical drag; a fromY larger than toY moves the finger up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void aCategoryShowsItsAuctionsPagedToTheEnd() {
        ClassFragment tab = classTab();
        RecyclerView left = tab.getView().findViewById(R.id.left_recycle);
        // One more than the stored categories, because position 0 is the extra "全部" entry placed
        // ahead of them.
        assertEquals(backend.store.categories.size() + 1, left.getAdapter().getItemCount());
        assertEquals("全部", text(left.findViewHolderForAdapterPosition(0).itemView, R.id.item_tv));

        // After a tap on position 2, the wait below expects exactly the running auctions with cid
        // 2.
        left.findViewHolderForAdapterPosition(2).itemView.performClick();
        long appliances = backend.store.auctions.stream().filter(a -> !a.ended() && a.cid == 2).count();
        Wait.until("家电", () -> right.getAdapter().getItemCount() == appliances && row("3") != null);

        SmartRefreshLayout refresh = tab.getView().findViewById(R.id.refreshLayout);
        TextView footer = (TextView) refresh.getChildAt(refresh.getChildCount() - 1);
        // The load-more swipe finds nothing new, because the first answer already held every
        // auction of the category; the footer ends on its no-more text and the count stays the
        // same.
        swipe(refresh, 300, 100);
        Wait.until("the end", () -> footer.isShown() && footer.getText().toString().equals("没有更多了"));
        assertEquals(appliances, right.getAdapter().getItemCount());

        // Advances the main looper 200 ms before the opposite swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        swipe(refresh, 100, 300);
        // After the refresh the footer shows its loading text again, and the row count is
        // unchanged.
        Wait.until("the refresh", () -> footer.getText().toString().equals("正在加载..."));
        assertEquals(appliances, right.getAdapter().getItemCount());

        row("3").performClick();
        // This test never logs in, so tapping a row opens the login screen rather than the
        // auction.
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushUpdatesItsRowAndEveryRowCountsDown() {
        // Locked on the store, which the backend also reads; the auction at index 3, shown as row
        // "4", is set to start two hours from now.
        synchronized (backend.store) {
            backend.store.auctions.get(3).start_time = System.currentTimeMillis() + 2 * 3600000L;
        }
        classTab();
        // Two hours ahead, less the time spent loading, shows as 01:59 in the not-started
        // countdown, and the bid field says it has not started.
        assertTrue(text(row("4"), R.id.time_tv).startsWith("距开始 01:59:"));
        assertEquals("未开始", text(row("4"), R.id.bid_tv));
        String before = text(row("1"), R.id.time_tv);

        // The %d is filled with an expire in seconds: 3601 is just over an hour, so the row
        // reaches 00:59:59 only after counting down, and 0 ends the auction.
        String push = "{\"code\":1,\"msg\":\"出价成功\",\"data\":{\"auction\":{\"auction_id\":\"3\",\"current_price\":\"9.90\",\"expire\":%d}}}";
        // Sending inside the condition repeats the push on every check until the price shows, so a
        // push sent before the client is listening does not stall the test.
        Wait.until("the push", () -> {
            backend.push(String.format(push, 3601));
            return text(row("3"), R.id.price_tv).equals("￥9.90");
        });
        Wait.until("the countdown", () -> text(row("3"), R.id.time_tv).equals("00:59:59"));
        // Row 1 keeps the price from the store, untouched by the push for auction 3.
        assertEquals("￥0.20", text(row("1"), R.id.price_tv));
        // Times in the same format compare correctly as strings, so a smaller one means row 1 has
        // counted down too.
        assertTrue(text(row("1"), R.id.time_tv).compareTo(before) < 0);

        // An expire of 0 marks the auction ended in both its time field and its bid field.
        backend.push(String.format(push, 0));
        Wait.until("the end", () -> text(row("3"), R.id.time_tv).equals("已结束"));
        assertEquals("已结束", text(row("3"), R.id.bid_tv));
    }
}
