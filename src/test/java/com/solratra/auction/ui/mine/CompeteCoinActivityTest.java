/*
 * Tests four record screens that share one layout, a recycler inside refreshLayout: competition
 * coins, free coins, score and commissions. shows() compares a screen's first row with the first
 * entry of the matching member log in the backend. The paging test uses a synthetic drag on the
 * refresh layout: dragging up loads the next page of 10, and pulling down starts over from the
 * first page.
 */
package com.solratra.auction.ui.mine;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompeteCoinActivityTest {

    private Backend backend;
    private Store.Member member;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        member = backend.store.byPhone("13800138000");
        Member.logIn("13800138000", "123456");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private static int rows(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    /** The text of the row's view with this id, once the list has drawn the row. */
    private static String row(Activity screen, int position, int id) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down, a move and an up at the view's centre 50 ms apart, moved by dy. A negative dy
     * drags up to load more, and a positive one pulls down to refresh.
     */
    private static void swipe(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * The amount field's key is passed in because commission entries keep their amount under
     * "coin" and the other logs under "num".
     */
    private static void shows(Activity screen, List<JSONObject> log, String amount) {
        Wait.until("the rows", () -> rows(screen) == log.size());
        assertEquals(log.get(0).getString("title"), row(screen, 0, R.id.title_tv));
        assertEquals(log.get(0).getString(amount), row(screen, 0, R.id.num_tv));
        assertEquals(log.get(0).getString("time"), row(screen, 0, R.id.time_tv));
    }

    @Test
    public void eachLogShowsTheMembersRows() {
        // Makes sure the coin log has at least one entry to show.
        member.addCoin(-1, "竞拍出价");
        shows(Robolectric.buildActivity(CompeteCoinActivity.class).setup().get(), member.coinLog, "num");
        shows(Robolectric.buildActivity(IncreaseCoinActivity.class).setup().get(), member.freeCoinLog, "num");
        shows(Robolectric.buildActivity(IntegralListActivity.class).setup().get(), member.scoreLog, "num");
        shows(Robolectric.buildActivity(CommissionInfoActivity.class).setup().get(), member.commissions, "coin");
    }

    @Test
    public void pagesLoadOnAndPullingDownStartsOver() {
        // With the one entry already in the log these make 12: a first page of 10 and a second of
        // 2.
        for (int i = 0; i < 11; i++) {
            member.addCoin(-1, "竞拍出价");
        }
        CompeteCoinActivity coins = Robolectric.buildActivity(CompeteCoinActivity.class).setup().get();
        View refresh = coins.findViewById(R.id.refreshLayout);
        Wait.until("the first page", () -> rows(coins) == 10);

        swipe(refresh, -300);
        Wait.until("the second page", () -> rows(coins) == 12);
        swipe(refresh, -300);
        // The third child of the refresh layout is the footer, whose text says when there are no
        // more pages.
        TextView footer = (TextView) ((ViewGroup) refresh).getChildAt(2);
        Wait.until("the end", () -> footer.getText().toString().equals("没有更多了"));
        assertEquals(12, rows(coins));

        // A new +100 entry goes to the top of the log. The list is scrolled to the top so the
        // pull-down refreshes, and the reload must show 10 rows with this entry first.
        member.addCoin(100, "充值");
        ((RecyclerView) coins.findViewById(R.id.recycler)).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        swipe(refresh, 300);
        Wait.until("the first page again", () -> rows(coins) == 10 && row(coins, 0, R.id.num_tv).equals("+100"));
    }
}
