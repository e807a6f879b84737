/*
 * Drives the my-bids screen under Robolectric against a local backend, logged in as the seeded
 * member, and checks which buttons each bid row shows on each tab and where each button leads.
 * Each case opens the screen at a tab through the "position" extra and waits for that tab's list
 * to fill. It then reads rows as text through row and acts on them through the orders screen's
 * click, view and loadMore helpers. The won order is fetched in setUp, and cases both change it
 * and check what the screen did to it.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.bean.PaySucc;
import com.solratra.auction.bean.User;
import com.solratra.auction.ui.DetailActivity;
import com.solratra.auction.ui.LogisticsActivity;
import com.solratra.auction.ui.PayProductActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.HomeFragmentTest.moreRunningAuctions;
import static com.solratra.auction.ui.mine.MineOrderActivityTest.click;
import static com.solratra.auction.ui.mine.MineOrderActivityTest.loadMore;
import static com.solratra.auction.ui.mine.MineOrderActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineCompeteActivityTest {

    /**
     * Replaced inside the failed-load case, so tearDown stops whichever backend is current.
     */
    private Backend backend;
    private Store.Order won;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Member.logIn("13800138000", "123456");
        // The order behind the fifth seeded auction, which is the unpaid won row on tab 4.
        won = backend.store.orderOf(backend.store.auctions.get(4));
    }

    @After
    public void tearDown() throws Exception {
        Wait.until("idle", () -> true);
        backend.stop();
    }

    /** My bids opened from the mine tab at this tab, once its rows are in. */
    private MineCompeteActivity open(int position, int rows) {
        Intent intent = new Intent().putExtra("position", position);
        MineCompeteActivity bids = Robolectric.buildActivity(MineCompeteActivity.class, intent).setup().get();
        // The wait ends only on the exact row count, so a tab with more or fewer rows than
        // expected never satisfies it.
        Wait.until("my bids", () -> list(bids, position).getAdapter().getItemCount() == rows);
        return bids;
    }

    private static RecyclerView list(MineCompeteActivity bids, int tab) {
        // This is the tag FragmentPagerAdapter gives each page's fragment, built from the pager id
        // and the page index, so it finds a tab only after the pager has created that page.
        return bids.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp + ":" + tab).getView().findViewById(R.id.recycler);
    }

    /** The row's title and the texts of its shown buttons. */
    private static String row(RecyclerView list, int position) {
        View row = view(list, position);
        StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.name_tv)).getText());
        for (int id : new int[]{R.id.btn_1, R.id.btn_2}) {
            TextView b = row.findViewById(id);
            // A button counts only when both it and btn_view are shown, btn_1 first; e.g. the
            // unpaid won row reads "扫地机器人 取消订单 待支付".
            if (b.getVisibility() == View.VISIBLE && row.findViewById(R.id.btn_view).getVisibility() == View.VISIBLE) {
                s.append(" ").append(b.getText());
            }
        }
        return s.toString();
    }

    @Test
    public void payingOrCancellingAWonAuction() {
        MineCompeteActivity bids = open(4, 1);
        RecyclerView unpaid = list(bids, 4);
        assertEquals("扫地机器人 取消订单 待支付", row(unpaid, 0));
        // btn_2 ("待支付") opens the pay screen with the order's id and the row's position, 0.
        click(unpaid, 0, R.id.btn_2);
        Intent pay = shadowOf(bids).getNextStartedActivity();
        assertEquals(PayProductActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(won.order_id, pay.getStringExtra("order_id"));
        assertEquals(0, pay.getIntExtra("position", -1));

        // btn_1 cancels: after the success toast the row is gone from the unpaid tab and the store
        // holds process -1 for the order.
        click(unpaid, 0, R.id.btn_1);
        Wait.until("the cancel", () -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, unpaid.getAdapter().getItemCount());
        assertEquals(-1, won.process);
    }

    @Test
    public void eachRowOffersTheActionsOfItsState() {
        // Tab 0 lists all three bids: a running auction, the won unpaid one, and one won by
        // another member, which shows no buttons but names the winner.
        MineCompeteActivity bids = open(0, 3);
        RecyclerView all = list(bids, 0);
        assertEquals("蓝牙耳机 继续竞买", row(all, 0));
        assertEquals("扫地机器人 取消订单 待支付", row(all, 1));
        assertEquals("空气炸锅", row(all, 2));
        assertEquals("成交人：小李", ((TextView) view(all, 2).findViewById(R.id.chengj_tv)).getText().toString());
        // The running row's btn_2 ("继续竞买") opens the auction detail with the auction id "1".
        click(all, 0, R.id.btn_2);
        Intent detail = shadowOf(bids).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));

        // Once it is paid with process 2, the won order belongs on tab 2, and a fresh screen
        // opened there shows it with the logistics and post buttons.
        won.pay_status = 1;
        won.process = 2;
        MineCompeteActivity paid = open(2, 1);
        RecyclerView bought = list(paid, 2);
        assertEquals("扫地机器人 查看物流 晒单", row(bought, 0));
        click(bought, 0, R.id.btn_1);
        Intent logistics = shadowOf(paid).getNextStartedActivity();
        assertEquals(LogisticsActivity.class.getName(), logistics.getComponent().getClassName());
        assertEquals(won.order_id, logistics.getStringExtra("order_id"));
        click(bought, 0, R.id.btn_2);
        ShadowActivity.IntentForResult post = shadowOf(paid).getNextStartedActivityForResult();
        assertEquals(ShaiDanActivity.class.getName(), post.intent.getComponent().getClassName());
        // Passing back result code 50 with the row's position makes the screen drop the 晒单 button
        // from that row.
        shadowOf(paid).receiveResult(post.intent, 50, new Intent().putExtra("position", 0));
        assertEquals("扫地机器人 查看物流", row(bought, 0));
    }

    @Test
    public void loadingMoreAfterAFailedLoadAddsTheNextPage() throws Exception {
        moreRunningAuctions(backend.store, 8, "1"); // 11 rows: a full first page and one more
        // Only the first page of 10 rows arrives, leaving one row for the next page.
        MineCompeteActivity bids = open(0, 10);
        RecyclerView all = list(bids, 0);
        // With the backend stopped, the next-page request fails with the network toast.
        backend.stop();
        loadMore(all);
        Wait.until("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));

        // The restarted backend has a new store, so its auctions are seeded again and member "1"
        // gets the token the app still holds, which lets the retried request through.
        backend = Backend.start();
        moreRunningAuctions(backend.store, 8, "1");
        backend.store.byId("1").token = User.getToken();
        loadMore(all);
        // The retry from the same list adds the one remaining row: 10 + 1 = 11.
        Wait.until("the next page", () -> all.getAdapter().getItemCount() == 11);
    }

    @Test
    public void aPaySuccEventMarksTheRowBoughtOnAllAndDropsItFromUnpaid() {
        MineCompeteActivity bids = open(0, 3);
        // The event carries a row position: row 1 on the all tab, the won auction, at once shows
        // as bought with only the logistics button.
        EventBus.getDefault().post(new PaySucc(1));
        assertEquals("扫地机器人 查看物流", row(list(bids, 0), 1));

        MineCompeteActivity unpaid = open(4, 1);
        // On the unpaid tab, the same event for position 0 removes the row instead.
        EventBus.getDefault().post(new PaySucc(0));
        assertEquals(0, list(unpaid, 4).getAdapter().getItemCount());
    }
}
