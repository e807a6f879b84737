/*
 * Tests the points shop screen: the member's points, the banner, one tab per category with a paged
 * list of goods in each, and refresh and load-more on those lists. open() waits for the category
 * pager to get its adapter, and list() finds a tab's fragment and waits until its list has rows.
 * The tests change backend.store before or during a test to shape what the backend answers. One
 * test holds the store's lock to delay the backend's answers, so that a refresh and a load-more
 * overlap.
 */
package com.solratra.auction.ui.home;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.mine.MineOrderActivity;
import com.solratra.auction.ui.mine.MineOrderActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

import static com.solratra.auction.ui.ClassFragmentTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegralShopActivityTest {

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

    /** Nine more goods like the first: 12 in all, a full first page and a second one. */
    private void moreGoods() {
        // Ids 4 to 12 give nine copies of the first item, 12 goods with the three seeded ones;
        // each copy keeps the first item's fields, its cid included, apart from market_id.
        for (int i = 4; i <= 12; i++) {
            JSONObject g = new JSONObject();
            g.putAll(backend.store.market.get(0));
            g.put("market_id", String.valueOf(i));
            backend.store.market.add(g);
        }
    }

    private IntegralShopActivity open() {
        IntegralShopActivity shop = Robolectric.buildActivity(IntegralShopActivity.class).setup().get();
        // The pager gets its adapter only once the categories have come back, so after this wait
        // the tabs exist.
        Wait.until("the categories", () -> ((ViewPager) shop.findViewById(R.id.vp)).getAdapter() != null);
        return shop;
    }

    /**
     * Finds a tab's page by the tag that FragmentPagerAdapter gives each page, "android:switcher:"
     * plus the pager id and the position. It then waits for at least one row, so it cannot be used
     * on a page that is expected to stay empty.
     */
    static RecyclerView list(IntegralShopActivity shop, int tab) {
        RecyclerView list = shop.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp + ":" + tab).getView().findViewById(R.id.recycler);
        Wait.until("the goods", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void showsPointsBannerAndACategoryTabPerCategoryAndOpensAnItem() {
        // Set before opening, so the score the screen loads is 900.
        backend.store.byId("1").score = 900;
        IntegralShopActivity shop = open();
        TextView points = shop.findViewById(R.id.integral_tv);
        Wait.until("the points", () -> points.getText().toString().equals("900"));
        ConvenientBanner banner = shop.findViewById(R.id.banner);
        Wait.until("the banner", () -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertEquals(1, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        TabLayout tabs = shop.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("家居日用", tabs.getTabAt(2).getText().toString());
        // Tab 0 lists all three seeded goods, while the third tab, 家居日用, holds only item 3.
        assertEquals(3, list(shop, 0).getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        RecyclerView home = list(shop, 2);
        assertEquals(1, home.getAdapter().getItemCount());
        android.view.View row = MineOrderActivityTest.view(home, 0);
        assertEquals("不锈钢锅具", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("1500积分", ((TextView) row.findViewById(R.id.integral_tv)).getText().toString());
        assertEquals("￥199.00", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        row.performClick();
        Intent item = shadowOf(shop).getNextStartedActivity();
        assertEquals(IntegralDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("3", item.getStringExtra("market_id"));

        shop.findViewById(R.id.order_tv).performClick();
        // Runs the main looper's pending work, so the order screen's start is recorded before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MineOrderActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadingMoreAddsTheNextPage() {
        moreGoods();
        IntegralShopActivity shop = open();
        RecyclerView all = list(shop, 0);
        // Of the 12 goods only the first 10 are shown, so a page holds 10 and the second page
        // brings the 2 left.
        assertEquals(10, all.getAdapter().getItemCount());
        SmartRefreshLayout refresh = shop.findViewById(R.id.refreshLayout);
        // This swipe asks for the next page; the wait passes when the count goes from 10 to 12.
        swipe(refresh, 150, 20);
        Wait.until("the next page", () -> all.getAdapter().getItemCount() == 12);
    }

    @Test
    public void aRefreshWhileMoreIsLoadingShowsTheFirstPageOnly() {
        moreGoods();
        IntegralShopActivity shop = open();
        RecyclerView all = list(shop, 0);
        SmartRefreshLayout refresh = shop.findViewById(R.id.refreshLayout);
        // The title change is made while the lock is held, so the answers served after it is
        // released carry the new title, and the test can tell the refreshed list apart.
        synchronized (backend.store) { // both lists are answered only after the refresh
            swipe(refresh, 150, 20);
            shop.stopRefresh(); // as the screen's other answers do, so a pull down is taken
            // Moves the main looper on by 200 ms between the two opposite swipes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            swipe(refresh, 20, 150);
            backend.store.market.get(0).put("title", "充电宝 2");
        }
        Wait.until("the refresh", () -> ((IntegralShopAdapter) all.getAdapter()).getObj(0).getTitle().equals("充电宝 2"));
        // Waits one real second past the refresh, so that the delayed load-more answer has
        // arrived. The count must still be 10: a late next page must not be appended to the
        // refreshed first page.
        long end = System.currentTimeMillis() + 1000;
        Wait.until("the other answers", () -> System.currentTimeMillis() > end);
        assertEquals(10, all.getAdapter().getItemCount());
    }

    @Test
    public void reloadingACategoryThatWasEmptyShowsItsGoods() {
        // A fourth category, cid 3, with no goods, so its tab opens on the empty layout.
        JSONObject sport = new JSONObject();
        sport.put("cid", "3");
        sport.put("name", "运动户外");
        backend.store.marketCategories.add(sport);
        IntegralShopActivity shop = open();
        ((TabLayout) shop.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // The fragment for tab 3 exists only after the tab is selected, and list() cannot be used
        // here because this page starts empty.
        Wait.until("the tab", () -> shop.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":3") != null);
        android.view.View tab = shop.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":3").getView();
        Wait.until("the empty page", () -> tab.findViewById(R.id.empty_layout).getVisibility() == android.view.View.VISIBLE);
        JSONObject ball = new JSONObject();
        // A copy of the first item moved into category 3 with market_id 4, added after the empty
        // page was shown, so only the reload can bring it in.
        ball.putAll(backend.store.market.get(0));
        ball.put("market_id", "4");
        ball.put("cid", "3");
        backend.store.market.add(ball);
        tab.findViewById(R.id.reload_tv).performClick();
        RecyclerView goods = list(shop, 3);
        assertEquals(android.view.View.VISIBLE, goods.getVisibility());
        assertEquals(android.view.View.GONE, tab.findViewById(R.id.empty_layout).getVisibility());
        // After the reload the most recent dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
