/*
 * Tests the home tab of the main screen against a backend started for each test: its banner, its
 * three list pages (the third holding the member's own auctions), paging and refresh, and its
 * entry buttons. home opens a MainActivity and records its controller, so tearDown destroys each
 * one before stopping the backend. page selects a list through its tab and waits for a first row.
 * scrollToBottom and settle advance the main looper so that delayed loads and late answers land
 * before counts are compared. moreRunningAuctions adds auctions directly to the store under its
 * lock, and other test classes can call it.
 */
package com.solratra.auction.ui;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.home.HelpActivity;
import com.solratra.auction.ui.home.IntegralShopActivity;
import com.solratra.auction.ui.home.SignInActivity;
import com.solratra.auction.ui.shop.TurntableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.DetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private Backend backend;
    /**
     * MainActivity controllers opened by home, destroyed together in tearDown; a test that
     * destroys one itself removes it from this list first.
     */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        try {
            Wait.until("idle", () -> true);
            for (ActivityController<MainActivity> screen : screens) {
                screen.destroy();
            }
        } finally {
            backend.stop();
        }
    }

    private HomeFragment home() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        return MainActivityTest.fragment(screen.get(), HomeFragment.class);
    }

    /** The home tab's list page at this position, shown through its tab, once it has rows. */
    private static View page(HomeFragment home, int position) {
        // position picks among view_1, view_2 and view_3, so it must be 0, 1 or 2.
        home.getView().findViewById(new int[]{R.id.view_1, R.id.view_2, R.id.view_3}[position]).performClick();
        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
        // Waits only for a first row to be laid out, so a page that stays empty never ends this
        // wait.
        Wait.until("the page", () -> list(page).findViewHolderForAdapterPosition(0) != null);
        return page;
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.recycler);
    }

    /** Adds n running auctions like 电饭煲, each with a bid of the member, so the lists get a second page. */
    public static void moreRunningAuctions(Store store, int n, String member) {
        synchronized (store) {
            // The auction at index 2 is the template; the copies get ids "100" upward.
            Store.Auction like = store.auctions.get(2);
            for (int i = 0; i < n; i++) {
                Store.Auction a = new Store.Auction();
                a.auction_id = String.valueOf(100 + i);
                a.title = like.title;
                a.thumb = like.thumb;
                a.images = like.images;
                a.cid = like.cid;
                a.start_price = like.start_price;
                a.per_price = like.per_price;
                a.market_price = like.market_price;
                a.start_time = like.start_time;
                a.end_time = like.end_time;
                // Each copy gets one bid of the member, so it also appears in that member's list.
                a.bids.add(new Store.Bid(member, new BigDecimal("0.10"), System.currentTimeMillis()));
                store.auctions.add(a);
            }
        }
    }

    /** Runs the main looper for a second, so answers still on their way arrive. */
    private static void settle() {
        // Polls until a second of wall-clock time has passed, running the wait's loop on each
        // check.
        long end = System.currentTimeMillis() + 1000;
        Wait.until("the answers", () -> System.currentTimeMillis() > end);
    }

    /** Scrolls the page's list to its bottom, which asks for the next page two seconds later. */
    private static void scrollToBottom(View page) {
        NestedScrollView scroll = page.findViewById(R.id.nestedScroll);
        // Scrolling to the top first means the next call always moves the view, even if it was
        // already at the bottom.
        scroll.scrollTo(0, 0);
        // The bottom offset is the content height minus the visible height.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // Runs only work that is due now; the delayed page load stays queued for later looper
        // time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHomeTabShowsTheBannerTheAuctionPagesAndMyAuctions() {
        Member.logIn("13800138000", "123456");
        HomeFragment home = home();
        ConvenientBanner banner = home.getView().findViewById(R.id.banner);
        Wait.until("the banner", () -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        // Two banner pages from the backend.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        View running = page(home, 0);
        // The first page lists running auctions whose for_new is 0.
        assertEquals(backend.store.auctions.stream().filter(a -> !a.ended() && a.for_new == 0).count(),
                list(running).getAdapter().getItemCount());
        // A page shorter than a full one ends the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, running.findViewById(R.id.tvTheEnd).getVisibility());

        RecyclerView newcomers = list(page(home, 1));
        // The second page holds a single auction, titled as checked below.
        assertEquals(1, newcomers.getAdapter().getItemCount());
        assertEquals("智能手表", text(newcomers.findViewHolderForAdapterPosition(0).itemView, R.id.title_tv));

        RecyclerView mine = list(page(home, 2));
        assertEquals(1, mine.getAdapter().getItemCount());
        View row = mine.findViewHolderForAdapterPosition(0).itemView;
        // Member 1 has bid once, on one running auction.
        assertEquals("蓝牙耳机 已出价1次", text(row, R.id.title_tv) + " " + text(row, R.id.bid_tv));
        row.performClick();
        assertEquals("1", shadowOf(home.getActivity()).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void myAuctionsReloadEachTimeTheirTabIsShown() {
        Member.logIn("13900139000", "123456");
        HomeFragment home = home();
        assertEquals(1, list(page(home, 2)).getAdapter().getItemCount());
        page(home, 0);
        synchronized (backend.store) {
            // Member 2 gains a bid on the auction at index 2 while another tab is shown, so the
            // third tab must reload to show 2 rows.
            backend.store.auctions.get(2).bids.add(new Store.Bid("2", new BigDecimal("0.10"), System.currentTimeMillis()));
        }
        RecyclerView mine = list(page(home, 2));
        Wait.until("the reload", () -> mine.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsLeavesThatPageToComeAndIsNotRepeatedLater() {
        moreRunningAuctions(backend.store, 10, "2"); // a full first page of 10 and a shorter second one, on both pages
        long running = backend.store.auctions.stream().filter(a -> !a.ended() && a.for_new == 0).count();
        // bidsOf counts the member's bids, so mine is the number of running auctions with at least
        // one bid of member 2.
        long mine = backend.store.auctions.stream().filter(a -> !a.ended() && a.bidsOf("2") > 0).count();
        Member.logIn("13900139000", "123456");
        HomeFragment home = home();
        View buying = page(home, 0);
        Wait.until("the first page", () -> list(buying).getAdapter().getItemCount() == 10);
        scrollToBottom(buying);
        // The refresh comes right after the scroll, while the delayed second-page load is still
        // pending.
        home.refresh();
        // Passes the two-second delay, so the pending load fires after the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Wait.until("the second page", () -> list(buying).getAdapter().getItemCount() > 10);
        settle();
        // Every running auction appears exactly once, so the refresh did not duplicate the second
        // page.
        assertEquals(running, list(buying).getAdapter().getItemCount());

        // On 我的竞买, a refresh drops the load its scroll asked for, so a later scroll's page comes once.
        View myAuctions = page(home, 2);
        Wait.until("the first page", () -> list(myAuctions).getAdapter().getItemCount() == 10);
        scrollToBottom(myAuctions);
        home.refresh();
        // A count back at 10 shows that the refresh replaced the list.
        Wait.until("the refresh", () -> list(myAuctions).getAdapter().getItemCount() == 10);
        scrollToBottom(myAuctions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // The count equals member 2's running auctions, so the dropped load did not add a second
        // copy of the page.
        assertEquals(mine, list(myAuctions).getAdapter().getItemCount());
    }

    @Test
    public void myAuctionsAnsweringAfterTheScreenIsGoneAreDropped() {
        // The store lock is held while the screen refreshes and is destroyed, so the backend can
        // answer only afterwards. settle then lets the late empty answer arrive with no screen,
        // and the test passes if nothing throws. remove keeps tearDown from destroying that screen
        // a second time.
        backend.store.register("13700137000", "123456");
        Member.logIn("13700137000", "123456"); // no auctions of his own: an empty answer
        synchronized (backend.store) { // the stand-in answers once the screen is gone
            HomeFragment home = home();
            home.refresh();
            screens.remove(0).destroy();
        }
        settle();
    }

    @Test
    public void theEntriesOpenTheirScreensTheGatedOnesOnlyForAMember() {
        Object[][] entries = {{R.id.qiand_view, SignInActivity.class}, {R.id.jfsc_view, IntegralShopActivity.class},
                {R.id.dzp_view, TurntableActivity.class}, {R.id.bangz_view, HelpActivity.class}};
        // The same four entries are tried first logged out and then logged in, each time on a new
        // main screen.
        for (boolean member : new boolean[]{false, true}) {
            if (member) {
                Member.logIn("13800138000", "123456");
            }
            HomeFragment home = home();
            for (Object[] e : entries) {
                home.getView().findViewById((int) e[0]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Logged out, every entry except HelpActivity leads to the login screen.
                Class<?> expected = member || e[1] == HelpActivity.class ? (Class<?>) e[1] : LoginActivity.class;
                assertEquals(expected.getName(), shadowOf(home.getActivity()).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
