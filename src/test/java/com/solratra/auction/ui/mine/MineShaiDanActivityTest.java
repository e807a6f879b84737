/*
 * Checks the my-posts screen, whose pager holds the member's published posts on tab 0 and their
 * received orders still to post on tab 1. Orders and a post are seeded straight into the store,
 * and then the screen is opened with both tabs loaded. Post rows are read as poster, remark, goods
 * and photo count, while to-post rows reuse the orders screen's row and click helpers.
 */
package com.solratra.auction.ui.mine;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.Arrays;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.mine.MineOrderActivityTest.click;
import static com.solratra.auction.ui.mine.MineOrderActivityTest.row;
import static com.solratra.auction.ui.mine.MineOrderActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineShaiDanActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Member.logIn("13800138000", "123456");
    }

    @After
    public void tearDown() throws Exception {
        Wait.until("idle", () -> true);
        backend.stop();
    }

    /** My posts, with both tabs loaded: posts rows on tab 0, to-post rows on tab 1. */
    static MineShaiDanActivity open(int posts, int toPost) {
        MineShaiDanActivity mine = Robolectric.buildActivity(MineShaiDanActivity.class).setup().get();
        // The wait ends only when both tabs hold their expected counts at once.
        Wait.until("both tabs", () -> list(mine, 0).getAdapter().getItemCount() == posts
                && list(mine, 1).getAdapter().getItemCount() == toPost);
        return mine;
    }

    static View tab(MineShaiDanActivity mine, int tab) {
        // Finds a page's fragment view by the FragmentPagerAdapter tag built from the viewpager
        // id.
        return mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
    }

    static RecyclerView list(MineShaiDanActivity mine, int tab) {
        return tab(mine, tab).findViewById(R.id.recycler);
    }

    static void showTab(MineShaiDanActivity mine, int tab) {
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(tab);
    }

    /** A post row: poster, remark, goods and the number of photos shown. */
    static String post(RecyclerView list, int position) {
        View row = view(list, position);
        int photos = 0;
        for (int id : new int[]{R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5}) {
            // Counts only the shown photo views out of five, so a post with two thumbs shows 2.
            if (row.findViewById(id).getVisibility() == View.VISIBLE) photos++;
        }
        return ((TextView) row.findViewById(R.id.name_tv)).getText() + " " + ((TextView) row.findViewById(R.id.remark_tv)).getText()
                + " " + ((TextView) row.findViewById(R.id.title_tv)).getText() + " " + photos;
    }

    /**
     * Adds a paid order at process 2, the received state, for the given member.
     */
    private Store.Order received(String member_id, String title) {
        Store.Order o = backend.store.order(member_id, "supermarket_order", "1", title, "uploads/x.png", new BigDecimal("9.90"));
        o.pay_status = 1;
        o.process = 2;
        return o;
    }

    @Test
    public void theTabsListTheMembersPostsAndReceivedOrdersAndAToPostRowOpensThePostScreen() {
        // Seeded under the store's lock while the backend is running.
        synchronized (backend.store) {
            // An order of member "2" must appear on neither tab.
            received("2", "台灯");
            Store.Order mug = received("1", "保温杯");
            // Marked as posted, the mug leaves the to-post list, and its post shows on tab 0.
            mug.is_sunburn = 1;
            backend.store.posts.add(new JSONObject().fluentPut("order_id", mug.order_id).fluentPut("name", "竞拍达人")
                    .fluentPut("head", "").fluentPut("time", "2024-05-01 10:00").fluentPut("score", 4).fluentPut("remark", "保温好")
                    .fluentPut("title", "保温杯").fluentPut("thumbs", Arrays.asList("uploads/p1.png", "uploads/p2.png")));
        }
        // One post, the mug, and one to-post row, the seeded received order of member "1".
        MineShaiDanActivity mine = open(1, 1);
        assertEquals("竞拍达人 保温好 保温杯 2", post(list(mine, 0), 0));

        showTab(mine, 1);
        RecyclerView toPost = list(mine, 1);
        // The to-post row reads like the orders screen's received row.
        assertEquals("已完成 晒单", row(toPost, 0));
        click(toPost, 0, R.id.btn_2);
        ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(ShaiDanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The post screen gets "2", the id of the seeded received order, and the row position 0.
        assertEquals("2", started.intent.getStringExtra("order_id"));
        assertEquals(0, started.intent.getIntExtra("position", -1));
    }
}
