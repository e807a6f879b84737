/*
 * Exercises the orders screen against a local backend as the seeded member. It also holds the row
 * helpers that the bids and posts screens' tests reuse. open waits for the all tab to load, and
 * list finds a tab's RecyclerView by its pager fragment tag. view scrolls a row into place and
 * returns its item view, from which row reads the status and shown buttons and click presses a
 * button. Rows list orders newest first, so the three seeded orders (shipped, received and unpaid,
 * in store order) show as unpaid, received and shipped, after any orders a case adds.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.bean.PaySucc;
import com.solratra.auction.ui.IntegralShopPayActivity;
import com.solratra.auction.ui.LogisticsActivity;
import com.solratra.auction.ui.OrderDetailActivity;
import com.solratra.auction.ui.PayDouActivity;
import com.solratra.auction.ui.PayProductActivity;
import com.solratra.auction.ui.PayVoucherActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.ClassFragmentTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineOrderActivityTest {

    /**
     * Replaced when a case restarts the backend, so tearDown stops the current one.
     */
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

    /** The orders screen with its first tab's rows loaded: seeded shipped, received, and the won auction unpaid. */
    private MineOrderActivity open(int rows) {
        MineOrderActivity orders = Robolectric.buildActivity(MineOrderActivity.class).setup().get();
        Wait.until("the orders", () -> list(orders, 0).getAdapter().getItemCount() == rows);
        return orders;
    }

    static RecyclerView list(MineOrderActivity orders, int tab) {
        // Uses the same FragmentPagerAdapter tag scheme as the other screens, here with the
        // view_pager id, so a tab is found only after the pager has created its page.
        return orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView().findViewById(R.id.recycler);
    }

    /** The row's status and the texts of its shown buttons. */
    public static String row(RecyclerView list, int position) {
        View row = view(list, position);
        StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.status_tv)).getText());
        for (int id : new int[]{R.id.btn_1, R.id.btn_2}) {
            TextView b = row.findViewById(id);
            // Every shown button counts, btn_1 first; e.g. the unpaid row reads "待付款 取消订单 立即支付".
            if (b.getVisibility() == View.VISIBLE) s.append(" ").append(b.getText());
        }
        return s.toString();
    }

    public static void click(RecyclerView list, int position, int button) {
        view(list, position).findViewById(button).performClick();
    }

    /** The laid-out row, scrolled to. */
    public static View view(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Running the main looper for 100 ms lays the row out after the scroll; without it,
        // findViewHolderForAdapterPosition may find no holder for the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Asks for the next page from the list's last row, once an earlier load-more has finished. */
    public static void loadMore(RecyclerView list) {
        // The 300 ms idle lets an earlier load-more finish before the next one is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view(list, list.getAdapter().getItemCount() - 1);
        // From the last row, this swipes the opposite way to the 100-to-300 swipe that refreshes
        // the list in the empty-view case.
        swipe((View) list.getParent(), 300, 100);
    }

    private Store.Order order(String type) {
        // Adds an order for member "1" that uses the type as its title and image name too, priced
        // 10.00.
        return backend.store.order("1", type, "1", type, "uploads/" + type + ".png", new BigDecimal("10.00"));
    }

    @Test
    public void eachStateOffersItsActionsAndEachTabListsItsStates() {
        backend.store.settle();
        // Three orders are added after the seeded ones: one paid, one received and already posted
        // (is_sunburn 1), and one cancelled.
        Store.Order paid = order("supermarket_order"), posted = order("auction_order"), cancelled = order("auction_order");
        paid.pay_status = posted.pay_status = 1;
        posted.process = 2;
        posted.is_sunburn = 1;
        cancelled.process = -1;
        // 3 seeded + 3 added = 6 rows, newest first, so the cancelled order comes first.
        MineOrderActivity orders = open(6);
        RecyclerView all = list(orders, 0);
        assertEquals("已取消", row(all, 0));
        assertEquals("已完成", row(all, 1));
        assertEquals("待发货", row(all, 2));
        assertEquals("待付款 取消订单 立即支付", row(all, 3));
        // The seeded received order still offers 晒单, while the added one with is_sunburn 1 does
        // not.
        assertEquals("已完成 晒单", row(all, 4));
        assertEquals("待收货 查看物流 确认收货", row(all, 5));

        String[] tabs = {"待付款", "待发货", "待收货"};
        // Tabs 1 to 3 (unpaid, to ship, to receive) each hold exactly one order, whose status is
        // the tab's state.
        for (int tab = 1; tab <= 3; tab++) {
            RecyclerView rows = list(orders, tab);
            assertEquals(1, rows.getAdapter().getItemCount());
            assertEquals(tabs[tab - 1], row(rows, 0).split(" ")[0]);
        }
    }

    @Test
    public void loadingMoreAfterAFailedLoadAddsTheNextPage() throws Exception {
        backend.store.settle();
        for (int i = 0; i < 10; i++) order("supermarket_order");
        // 3 seeded + 10 added = 13 orders, of which the first page shows 10.
        MineOrderActivity orders = open(10);
        RecyclerView all = list(orders, 0);
        backend.stop();
        loadMore(all);
        Wait.until("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));

        // The restarted backend starts from a fresh store, so the same orders are added again
        // before the retry.
        backend = Backend.start();
        backend.store.settle();
        for (int i = 0; i < 10; i++) order("supermarket_order");
        loadMore(all);
        // The retried load-more adds the remaining 3, making 13.
        Wait.until("the next page", () -> all.getAdapter().getItemCount() == 13);
    }

    @Test
    public void refreshingWhenNoOrdersAreLeftShowsTheEmptyView() {
        MineOrderActivity orders = open(3);
        RecyclerView all = list(orders, 0);
        // The store is changed under its own lock while the backend is running.
        synchronized (backend.store) {
            backend.store.settle();
            // Moving every order to member "2" leaves member "1" with none.
            for (Store.Order o : backend.store.orders) o.member_id = "2";
        }
        // Swiping from 100 to 300 refreshes the list.
        swipe((View) all.getParent(), 100, 300);
        Wait.until("the empty list", () -> all.getAdapter().getItemCount() == 0);
        // The empty view sits two parents up from the list, beside it.
        assertEquals(View.VISIBLE, ((View) all.getParent().getParent()).findViewById(R.id.toast_view).getVisibility());
    }

    @Test
    public void cancellingAnUnpaidOrder() {
        MineOrderActivity orders = open(3);
        RecyclerView all = list(orders, 0);
        // Row 0 is the seeded unpaid order, store index 2, and its btn_1 cancels it.
        click(all, 0, R.id.btn_1);
        Wait.until("the cancel", () -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消", row(all, 0));
        assertEquals(-1, backend.store.orders.get(2).process);
    }

    @Test
    public void confirmingReceiptInTheOrderDetail() {
        MineOrderActivity orders = open(3);
        RecyclerView all = list(orders, 0);
        // Row 2 is the seeded shipped order, store index 0, and its btn_2 opens the order detail
        // for a result.
        click(all, 2, R.id.btn_2);
        ShadowActivity.IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(OrderDetailActivity.class.getName(), started.intent.getComponent().getClassName());

        // The detail is built from the started intent, as if the system had launched it.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started.intent).setup().get();
        TextView status = detail.findViewById(R.id.status);
        Wait.until("the detail", () -> status.getText().length() > 0);
        assertEquals("机械键盘", ((TextView) detail.findViewById(R.id.product_tv)).getText().toString());
        assertEquals("快递公司：顺丰速运", ((TextView) detail.findViewById(R.id.kuaid_tv)).getText().toString());
        detail.findViewById(R.id.confirm_tv).performClick();
        Wait.until("the receipt", detail::isFinishing);
        assertEquals(2, backend.store.orders.get(0).process);

        // Handing the detail's result back to the list makes row 2 show as received, with 晒单.
        shadowOf(orders).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("已完成 晒单", row(all, 2));
    }

    @Test
    public void stateMovesTheOrderIsNotInAreRefused() {
        MineOrderActivity orders = open(3);
        RecyclerView all = list(orders, 0);
        // Tapping the unpaid row opens its detail, where confirming receipt is refused.
        view(all, 0).performClick();
        Intent started = shadowOf(orders).getNextStartedActivityForResult().intent;
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started).setup().get();
        Wait.until("the detail", () -> ((TextView) detail.findViewById(R.id.product_tv)).getText().length() > 0);
        detail.findViewById(R.id.confirm_tv).performClick();
        Wait.until("the refusal", () -> "订单未发货".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.store.orders.get(2).process);

        // The order is marked paid only in the store, so the row still offers cancel, and the
        // backend refuses it, leaving process at 0.
        backend.store.orders.get(2).pay_status = 1;
        click(all, 0, R.id.btn_1);
        Wait.until("the refusal", () -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.store.orders.get(2).process);
    }

    @Test
    public void logisticsOfAShippedOrder() {
        MineOrderActivity orders = open(3);
        // Row 2 is the shipped order, and its btn_1 opens the logistics screen.
        click(list(orders, 0), 2, R.id.btn_1);
        Intent started = shadowOf(orders).getNextStartedActivity();
        assertEquals(LogisticsActivity.class.getName(), started.getComponent().getClassName());

        LogisticsActivity logistics = Robolectric.buildActivity(LogisticsActivity.class, started).setup().get();
        TextView company = logistics.findViewById(R.id.company_tv);
        Wait.until("the courier", () -> company.getText().length() > 0);
        assertEquals("顺丰速运", company.getText().toString());
        assertEquals("SF1234567890", ((TextView) logistics.findViewById(R.id.order_tv)).getText().toString());
        assertEquals("已发货", ((TextView) logistics.findViewById(R.id.status_text)).getText().toString());
        assertEquals("收件人：竞拍达人", ((TextView) logistics.findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void payingFromTheListOpensThePayScreenOfTheOrderType() {
        backend.store.settle();
        // The orders are added as voucher, exchange, supermarket, so newest first the rows are
        // supermarket, exchange, voucher, then the seeded unpaid order "3".
        String voucher = order("securities_order").order_id, exchange = order("exchange_order").order_id;
        String[] ids = {order("supermarket_order").order_id, exchange, voucher, "3"};
        MineOrderActivity orders = open(6);
        Class<?>[] screens = {IntegralShopPayActivity.class, PayDouActivity.class, PayVoucherActivity.class, PayProductActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(list(orders, 0), i, R.id.btn_2);
            Intent started = shadowOf(orders).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The integral-shop pay screen takes the id as "orderId" and the others take it as
            // "order_id"; each screen also gets its row position.
            assertEquals(ids[i], started.getStringExtra(i == 0 ? "orderId" : "order_id"));
            assertEquals(i, started.getIntExtra("position", -1));
        }
    }

    @Test
    public void aPaySuccEventMarksTheRowPaidOnAllAndDropsItFromUnpaid() {
        MineOrderActivity orders = open(3);
        // Row 0 on the all tab turns to-ship at once, without a reload.
        EventBus.getDefault().post(new PaySucc(0));
        assertEquals("待发货", row(list(orders, 0), 0));

        ((android.support.v4.view.ViewPager) orders.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Showing the unpaid tab makes it load its one row before the event.
        RecyclerView unpaid = list(orders, 1);
        Wait.until("the unpaid tab", () -> unpaid.getAdapter().getItemCount() == 1);
        EventBus.getDefault().post(new PaySucc(0));
        // On the unpaid tab, the same event removes the row.
        assertEquals(0, unpaid.getAdapter().getItemCount());
    }
}
