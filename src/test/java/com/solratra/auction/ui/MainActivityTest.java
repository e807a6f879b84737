/*
 * Walks MainActivity's five bottom tabs and the free-coin claim against a local Backend, comparing
 * list sizes with the Backend's store. The static helpers fragment, rows and tab are shared with
 * the other screen tests. tab taps a bottom-bar button, fragment finds the fragment that now holds
 * a page, and rows counts the items of a shown list so that waits can poll it.
 */
package com.solratra.auction.ui;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /**
     * Returns the first fragment of the given class in main's fragment manager, or null if there
     * is none.
     */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The rows of the first shown list with this id under root. */
    static int rows(View root, int id) {
        // Only a shown RecyclerView counts, so a list with the same id on a hidden page is passed
        // over. A null adapter reads as 0 rows.
        if (root.getId() == id && root instanceof RecyclerView && root.isShown()) {
            RecyclerView.Adapter adapter = ((RecyclerView) root).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                int n = rows(((ViewGroup) root).getChildAt(i), id);
                // An empty match does not stop the search: with two shown lists of this id holding
                // 0 and 3 rows, the result is 3.
                if (n > 0) {
                    return n;
                }
            }
        }
        return 0;
    }

    static void tab(MainActivity main, int position) {
        // The bottom bar's second child holds the tab buttons in order, 0 for home through 4 for
        // mine, as the tests use them.
        ViewGroup bottom = main.findViewById(R.id.bottom_view);
        ((ViewGroup) bottom.getChildAt(1)).getChildAt(position).performClick();
    }

    @Test
    public void opensOnHomeAndTheBottomTabsShowEachTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The category's list is expected to hold every auction that has not ended.
        long running = backend.store.auctions.stream().filter(a -> !a.ended()).count();

        HomeFragment home = fragment(main, HomeFragment.class);
        assertTrue(home.isVisible());
        Wait.until("the home list", () -> rows(home.getView(), R.id.recycler) > 0);

        tab(main, 1);
        ClassFragment category = fragment(main, ClassFragment.class);
        assertTrue(category.isVisible());
        assertFalse(home.isVisible());
        // The left list is expected to hold one row more than the store has categories.
        Wait.until("the categories", () -> rows(category.getView(), R.id.left_recycle) == backend.store.categories.size() + 1);
        Wait.until("the category's auctions", () -> rows(category.getView(), R.id.right_recycle) == running);

        tab(main, 2);
        ShoppingFragment shopping = fragment(main, ShoppingFragment.class);
        assertTrue(shopping.isVisible());
        Wait.until("the coupons", () -> rows(shopping.getView(), R.id.recycler) == backend.store.coupons.size());

        tab(main, 3);
        TransactionFragment deals = fragment(main, TransactionFragment.class);
        assertTrue(deals.isVisible());
        Wait.until("the deals", () -> rows(deals.getView(), R.id.recycler) > 0);

        tab(main, 4);
        MineFragment mine = fragment(main, MineFragment.class);
        assertTrue(mine.isVisible());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.login_tv).getVisibility());
    }

    @Test
    public void aNewMemberClaimsTheFreeCoinsOnce() {
        Member.logIn("13800138000", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second MainActivity for the same member lets the test show that a claim made from one
        // screen is refused in the other.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until("the free coins", () -> main.zengbiView.isShown() && other.zengbiView.isShown());
        assertEquals("10", main.numTv.getText().toString());

        main.imgView.performClick();
        // The wait treats imgView turning enabled again as the end of the claim.
        Wait.until("the claim", () -> main.imgView.isEnabled());
        // 30 is the store's free-coin total after the claim of 10 shown in numTv.
        assertEquals(30, backend.store.byPhone("13800138000").free_coin);
        // A second tap on main closes the offer, and the success toast shows once the looper has
        // run.
        main.imgView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.zengbiView.isShown());
        assertEquals("您已成功领取10赠币", ShadowToast.getTextOfLatestToast());

        other.imgView.performClick();
        Wait.until("the refusal", () -> "您已领取过赠币".equals(ShadowToast.getTextOfLatestToast()));
        // The refused claim leaves the store's total at 30.
        assertEquals(30, backend.store.byPhone("13800138000").free_coin);
    }
}
