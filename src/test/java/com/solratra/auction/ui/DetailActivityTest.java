/*
 * Drives the auction detail screen against a backend started for each test. It also uses a
 * WebSocketService whose binder is registered, so MainActivity's bind reaches it. Every screen
 * opened through open is kept and destroyed in tearDown before the service, and the backend is
 * stopped in a finally block. detail returns only once a price shows. The static text helpers are
 * shared with other test classes. The tests cover bids from this client and from a second raw
 * WebSocket client, refused bids, the winner when the countdown ends, the screen's tabs and linked
 * screens, and a bid page that failed to load while the backend was down.
 */
package com.solratra.auction.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.utils.SysConstant;
import com.solratra.auction.websocket.WebSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Store;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private Backend backend;
    private ServiceController<WebSocketService> service;
    /**
     * Every controller opened by open, in opening order, so tearDown can destroy all of them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // The service MainActivity binds, as Android would run it.
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(WebSocketService.class).create();
        // Robolectric hands this binder to whatever binds the named component, so the app talks to
        // the service created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        try {
            Wait.until("idle", () -> true);
            for (ActivityController<?> screen : screens) {
                // Destroyed in opening order and before the service, which they may be bound to.
                screen.destroy();
            }
            service.destroy();
        } finally {
            // Runs even if a destroy throws, so the backend is stopped and the next test can start
            // one.
            backend.stop();
        }
    }

    /**
     * Builds the activity and runs it through setup, recording its controller for tearDown; intent
     * may be null, as it is for MainActivity.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Reads the TextView with this id anywhere in the activity's window; the cast fails if that
     * view is not a TextView.
     */
    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private DetailActivity detail(Intent intent) {
        DetailActivity detail = open(DetailActivity.class, intent);
        // The price begins with ￥ only once the auction has loaded, so callers can read its fields
        // at once.
        Wait.until("the auction", () -> text(detail, R.id.price_tv).startsWith("￥"));
        return detail;
    }

    private static Intent auction(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", id);
    }

    /**
     * Returns the first attached fragment that is an instance of type, or null when none is
     * attached yet, which callers poll for.
     */
    private static <T extends Fragment> T page(DetailActivity detail, Class<T> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recycler);
    }

    /** The home tab's first page, the running auctions. */
    private static View homeList(MainActivity main) {
        ViewPager pager = MainActivityTest.fragment(main, HomeFragment.class).getView().findViewById(R.id.viewpager);
        // Takes the view of the pager's first page, the running-auction list.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    /** The auction screen of the first row of the home tab's running auctions. */
    private DetailActivity fromHome(MainActivity main) {
        View buying = homeList(main);
        RecyclerView list = list(buying);
        Wait.until("the home list", () -> list.findViewHolderForAdapterPosition(0) != null);
        // The first row must be laid out before it can be clicked, and the screen it starts is
        // then opened and awaited as a detail screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return detail(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aBidRaisesThePriceForEveryClient() {
        Member.logIn("13800138000", "123456");
        MainActivity main = open(MainActivity.class, null);
        DetailActivity detail = fromHome(main);
        Store.Auction a = backend.store.auctions.get(0);
        assertEquals("蓝牙耳机", text(detail, R.id.title_tv));
        // The first auction before any bid in this test, at ￥0.20.
        assertEquals("￥0.20", text(detail, R.id.price_tv));

        detail.findViewById(R.id.chujia_tv).performClick();
        // One bid adds the 0.10 step, taking 0.20 to 0.30.
        Wait.until("the first bid", () -> text(detail, R.id.price_tv).equals("￥0.30"));
        assertEquals("138****8000", text(detail, R.id.phone_tv1));
        assertEquals(49, backend.store.byId("1").coin);
        // A bid pulls the end to no more than per_countdown seconds from now; it is multiplied by
        // 1000 to compare with milliseconds.
        assertTrue(a.end_time - System.currentTimeMillis() <= a.per_countdown * 1000);

        // The second member bids from another client with the message the app sends.
        synchronized (backend.store) {
            // Giving member 2 this token lets the raw message below carry a token the store holds.
            backend.store.byId("2").token = "second";
        }
        // A plain OkHttp socket to the same ws_url acts as another client; its listener ignores
        // every event.
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder().url(SysConstant.ws_url).build(),
                new WebSocketListener() {
                });
        // The JSON the app sends for a bid, naming auction 1, member 2 and the token set above.
        other.send("{\"type\":\"bid\",\"auction_id\":\"1\",\"member_id\":\"2\",\"token\":\"second\"}");
        Wait.until("the second bid", () -> text(detail, R.id.price_tv).equals("￥0.40"));
        other.close(1000, null);
        // phone_tv1 shows the latest bidder masked, and phone_tv2 shows the one before.
        assertEquals("139****9000", text(detail, R.id.phone_tv1));
        assertEquals("138****8000", text(detail, R.id.phone_tv2));
        // Four bids in all: the two this test made on top of the two already stored for auction 1.
        assertEquals("4次", text(detail, R.id.cjnum_tv));
        assertEquals("2", a.last().member_id);
        assertEquals(29, backend.store.byId("2").coin);
        // The home list's row followed the pushes.
        View buying = homeList(main);
        // The home list's row is changed by the same pushes, without the list being reloaded.
        Wait.until("the home row", () -> text(list(buying).findViewHolderForAdapterPosition(0).itemView,
                R.id.price_tv).equals("￥0.40"));
    }

    @Test
    public void aRefusedBidIsAnsweredToItsScreenOnly() {
        // Logged out, tapping the bid button opens the login screen instead of bidding.
        DetailActivity loggedOut = detail(auction("1"));
        loggedOut.findViewById(R.id.chujia_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        Member.logIn("13800138000", "123456");
        open(MainActivity.class, null);
        DetailActivity detail = detail(auction("1"));
        Store.Member me = backend.store.byId("1");
        synchronized (backend.store) {
            // With no coins the backend refuses the bid, and the refusal comes back as a toast on
            // this screen.
            me.coin = 0;
        }
        detail.findViewById(R.id.chujia_tv).performClick();
        Wait.until("the refusal", () -> "拍币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));

        synchronized (backend.store) {
            me.coin = 5;
            // Coins are restored, but the stored token no longer matches the client's, so the next
            // bid leads to the login screen; it is started through the application, so the
            // application's shadow is polled.
            me.token = "signed in elsewhere";
        }
        detail.findViewById(R.id.chujia_tv).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Wait.until("the login", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Neither refused bid was stored: auction 1 keeps its two bids, the coins stay at 5 and
        // the price stays at ￥0.20.
        assertEquals(2, backend.store.auctions.get(0).bids.size());
        assertEquals(5, me.coin);
        assertEquals("￥0.20", text(detail, R.id.price_tv));
    }

    @Test
    public void whenTheCountdownRunsOutTheLastBidderWins() {
        Member.logIn("13800138000", "123456");
        MainActivity main = open(MainActivity.class, null);
        DetailActivity detail = detail(auction("1"));
        detail.findViewById(R.id.chujia_tv).performClick();
        Wait.until("the bid", () -> text(detail, R.id.price_tv).equals("￥0.30"));
        Store.Auction a = backend.store.auctions.get(0);
        synchronized (backend.store) {
            // An end_time of now makes the auction due; the test then waits for the screen to show
            // it as ended.
            a.end_time = System.currentTimeMillis();
        }
        Wait.until("the end", () -> text(detail, R.id.chujia_tv).equals("已结束"));
        assertTrue(detail.findViewById(R.id.end_toast).isShown());
        // The winner is the last bidder, shown masked, at the final price.
        assertEquals("本期竞拍已结束\n恭喜 138****8000 以 ￥0.30 拍得", text(detail, R.id.end_toast));
        assertFalse(detail.findViewById(R.id.chujia_tv).isEnabled());
        assertEquals("00:00:00", text(detail, R.id.minute_tv) + ":" + text(detail, R.id.second_tv) + ":" + text(detail, R.id.mill_tv));
        assertEquals("1", a.winner);
        assertEquals(1, backend.store.byId("2").free_coin);
        // notifityMsg carries the main screen's announcement, built from the same bidder, price
        // and title.
        assertEquals("恭喜138****8000以￥0.30拍得蓝牙耳机", main.notifityMsg);
        synchronized (backend.store) {
            Store.Auction next = backend.store.auctions.get(backend.store.auctions.size() - 1);
            // The last stored auction is the next period, with the same auction_id "1", period 2,
            // and not ended.
            assertEquals(Arrays.asList("1", 2, false), Arrays.asList(next.auction_id, next.period, next.ended()));
        }
    }

    @Test
    public void theScreenShowsItsRulesPastPeriodsPostsBidRecordAndProduct() {
        synchronized (backend.store) {
            // The order of the auction at index 4 (id 5); the post is tied to it by order_id so
            // that auction's screen lists it.
            Store.Order won = backend.store.orderOf(backend.store.auctions.get(4));
            backend.store.posts.add(new JSONObject().fluentPut("order_id", won.order_id).fluentPut("name", "竞拍达人")
                    .fluentPut("head", "").fluentPut("time", "2024-05-01 10:00").fluentPut("score", 5)
                    .fluentPut("remark", "很好用").fluentPut("title", "扫地机器人").fluentPut("thumbs", Arrays.asList("uploads/post1.png")));
        }
        DetailActivity detail = detail(auction("5"));
        // Seven fields joined with spaces, so a single assert covers them all.
        assertEquals("第2期 ￥1299.00 ￥0.00 ￥0.10 1拍币 10秒 100%", text(detail, R.id.productn_tv) + " " + text(detail, R.id.scj_tv)
                + " " + text(detail, R.id.qpj_tv) + " " + text(detail, R.id.jjfd_tv) + " " + text(detail, R.id.dcxh_tv)
                + " " + text(detail, R.id.djs_tv) + " " + text(detail, R.id.fbl_tv));
        assertTrue(text(page(detail, RuleFragment.class).getView(), R.id.content_tv).startsWith("起拍价￥0.00，每次出价加价￥0.10"));
        detail.findViewById(R.id.view_3).performClick();
        // The posts page is attached only after its tab is clicked, so the wait first checks that
        // it exists.
        Wait.until("the posts", () -> page(detail, DetailShaiDanedFragment.class) != null
                && list(page(detail, DetailShaiDanedFragment.class).getView()).getAdapter().getItemCount() == 1);
        RecyclerView periods = list(page(detail, PastTransactionFragment.class).getView());
        // Two periods are listed for auction 5: the current second one and the ended first one.
        Wait.until("the periods", () -> periods.getAdapter().getItemCount() == 2);

        periods.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing a past period finishes this screen and starts a new detail screen for that
        // period.
        assertTrue(detail.isFinishing());
        DetailActivity past = detail(shadowOf(detail).getNextStartedActivity());
        assertEquals("第1期", text(past, R.id.productn_tv));
        assertEquals("￥0.20", text(past, R.id.price_tv));
        // Period 1 ended at ￥0.20, won by the same masked member.
        assertEquals("本期竞拍已结束\n恭喜 138****8000 以 ￥0.20 拍得", text(past, R.id.end_toast));

        past.findViewById(R.id.ljck_tv).performClick();
        OfferListActivity record = open(OfferListActivity.class, shadowOf(past).getNextStartedActivity());
        Wait.until("the bids", () -> list(record.getWindow().getDecorView()).getAdapter().getItemCount() == 2);
        View leader = list(record.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView;
        // The top row of the bid record is the winning bid, at the final price and marked as
        // leading.
        assertEquals("竞拍达人 ￥0.20 领先", text(leader, R.id.name_tv) + " " + text(leader, R.id.price_tv) + " " + text(leader, R.id.status_tv));

        past.findViewById(R.id.detail_tv).performClick();
        ProductDetailActivity product = open(ProductDetailActivity.class, shadowOf(past).getNextStartedActivity());
        assertEquals("扫地机器人\n市场价￥1299.00", text(product, R.id.content_tv).trim());
    }

    /** Ten more early bids on the ended first period of 5, so its record takes two pages. */
    private void moreBids() {
        synchronized (backend.store) {
            Store.Auction first = backend.store.auctions.get(4);
            for (int i = 0; i < 10; i++) {
                // Each bid is by member 2 at 0.10, three hours before the end, inserted ahead of
                // the stored bids; the test repeats the call after each Backend.start.
                first.bids.add(0, new Store.Bid("2", new BigDecimal("0.10"), first.end_time - 3 * 3600000L));
            }
        }
    }

    @Test
    public void aBidPageThatFailedToLoadLoadsOnTheNextPull() throws Exception {
        moreBids();
        OfferListActivity record = open(OfferListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OfferListActivity.class).putExtra("auction_id", "5").putExtra("period", "1"));
        RecyclerView bids = list(record.getWindow().getDecorView());
        // A page holds ten bids, so the first page shows 10 of the 12.
        Wait.until("the first page", () -> bids.getAdapter().getItemCount() == 10);
        View refresh = record.findViewById(R.id.refreshLayout);

        // With the backend stopped, the load-more fails and the app shows its network-failure
        // toast.
        backend.stop();
        ClassFragmentTest.swipe(refresh, 300, 100);
        Wait.until("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // 200 ms of main-looper time pass before the next pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        backend = Backend.start();
        moreBids();
        ClassFragmentTest.swipe(refresh, 300, 100);
        // The retry loads the page that failed, bringing the list to all 12 bids instead of
        // skipping that page.
        Wait.until("the second page", () -> bids.getAdapter().getItemCount() == 12);
    }
}
