/*
 * Robolectric tests of the main screen's shopping tab, whose ViewPager holds a coupon shop (page
 * 0, ShopFragment) and a points exchange (page 1, IntegralToDouFragment), each with a recycler.
 * The tests select rows, change quantities and check totals, then follow the started intent into
 * the payment screens and read the created orders from backend.store. setUp puts the coin name and
 * the exchange title into the backend texts, and the tab's labels show them. started() waits for
 * the next intent the host activity started and consumes it, so each call returns a new one.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.mine.MineOrderActivityTest;
import com.solratra.auction.ui.shop.IntegralToDouFragment;
import com.solratra.auction.ui.shop.ShopFragment;
import com.solratra.auction.widget.UseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.DetailActivityTest.text;
import static com.solratra.auction.ui.RegisterActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShoppingFragmentTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // The coin name shows as a suffix in labels such as huode_tv, so "0金豆" proves this text
        // reached the screen.
        backend.store.texts.put("virtual_name", "金豆");
        backend.store.texts.put("score_exchange_name", "积分换金豆");
    }

    @After
    public void tearDown() throws Exception {
        Wait.until("idle", () -> true);
        backend.stop();
    }

    /** The shopping tab of the main screen, with the given page's rows loaded. */
    private ShoppingFragment open(int page, int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 2 holds the ShoppingFragment.
        MainActivityTest.tab(main, 2);
        ShoppingFragment shopping = MainActivityTest.fragment(main, ShoppingFragment.class);
        ((ViewPager) shopping.getView().findViewById(R.id.viewpager)).setCurrentItem(page);
        // The page's adapter must reach exactly rows items, so callers pass the count the backend
        // serves for that page.
        Wait.until("the rows", () -> list(shopping, page).getAdapter().getItemCount() == rows);
        return shopping;
    }

    private static RecyclerView list(ShoppingFragment shopping, int page) {
        // Finds the page's child fragment by class, not by position in the fragment list. It
        // returns null if no such fragment exists yet.
        Class<?> type = page == 0 ? ShopFragment.class : IntegralToDouFragment.class;
        for (android.support.v4.app.Fragment f : shopping.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.recycler);
        }
        return null;
    }

    @Test
    public void buyingCouponsCreatesAnOrderThatPaysUnpaid() {
        Member.logIn("13800138000", "123456");
        ShoppingFragment shopping = open(0, 3);
        View page = shopping.getView();
        Wait.until("the names", () -> text(page, R.id.huode_tv).equals("0金豆"));
        assertEquals("积分换金豆", text(shopping.getView(), R.id.tv_2));
        RecyclerView list = list(shopping, 0);
        // Checks the second coupon, and add_tv raises its quantity to 2, so the total is 2 × 50.00
        // = 100.00; the 110 coins come from the backend's coupon data.
        MineOrderActivityTest.view(list, 1).findViewById(R.id.check_view).performClick();
        click(page.findViewById(R.id.add_tv));
        assertEquals("2", text(page, R.id.num_tv));
        assertEquals("100.00", text(page, R.id.heji_tv));
        assertEquals("110金豆", text(page, R.id.huode_tv));
        // No idle here, because started() does the waiting.
        page.findViewById(R.id.jiesuan_tv).performClick();
        Intent started = started(shopping);
        assertEquals(PayVoucherActivity.class.getName(), started.getComponent().getClassName());
        // The order_id extra names the order the backend created for the checkout.
        Store.Order o = backend.store.orderById(started.getStringExtra("order_id"));
        assertEquals("securities_order", o.order_type);
        assertEquals("50元竞买券", o.title);
        assertEquals(2, o.num);
        PayVoucherActivity pay = Robolectric.buildActivity(PayVoucherActivity.class, started).setup().get();
        Wait.until("the order", () -> text(pay.getWindow().getDecorView(), R.id.yfze_tv).equals("￥100.00"));
        assertEquals("x2", text(pay.getWindow().getDecorView(), R.id.num_tv));
        click(pay.findViewById(R.id.zhifb_view));
        // Paying through Alipay ends in the failure toast, and the order is left at pay_status 0.
        click(pay.findViewById(R.id.pay_tv));
        Wait.until("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, o.pay_status);

        // Clicking the row itself, not its check box or buy button, opens a UseDialog that
        // describes that coupon.
        click(MineOrderActivityTest.view(list, 0));
        UseDialog dialog = (UseDialog) ShadowDialog.getLatestDialog();
        assertEquals("10元竞买券", text(dialog.getWindow().getDecorView(), R.id.title_tv));
        assertEquals("售价：￥10.00\n赠送：10金豆\n有效期：30天", text(dialog.getWindow().getDecorView(), R.id.content_tv));
    }

    @Test
    public void buyingAnotherCouponOutrightLeavesTheSelectionToCheckout() {
        Member.logIn("13800138000", "123456");
        ShoppingFragment shopping = open(0, 3);
        View page = shopping.getView();
        RecyclerView list = list(shopping, 0);
        MineOrderActivityTest.view(list, 1).findViewById(R.id.check_view).performClick();
        click(page.findViewById(R.id.add_tv));
        // Buying row 0 outright orders only that coupon, while the selection of 2 × the second
        // coupon and its 100.00 total stay in place for checkout.
        click(MineOrderActivityTest.view(list, 0).findViewById(R.id.buy_view));
        assertEquals("10元竞买券", order(started(shopping)).title);
        assertEquals("100.00", text(page, R.id.heji_tv));
        click(page.findViewById(R.id.jiesuan_tv));
        Store.Order o = order(started(shopping));
        assertEquals("50元竞买券", o.title);
        assertEquals(2, o.num);
    }

    private Store.Order order(Intent started) {
        return backend.store.orderById(started.getStringExtra("order_id"));
    }

    /** The screen the shopping tab started once the stand-in answered. */
    private static Intent started(ShoppingFragment shopping) {
        // peek waits without consuming the intent; get then removes it, so a later call sees the
        // next intent.
        Wait.until("the next screen", () -> shadowOf(shopping.getActivity()).peekNextStartedActivity() != null);
        return shadowOf(shopping.getActivity()).getNextStartedActivity();
    }

    @Test
    public void exchangingPointsCreatesAnOrderPaidWithPoints() {
        Member.logIn("13800138000", "123456");
        ShoppingFragment shopping = open(1, 2);
        RecyclerView list = list(shopping, 1);
        // sming_tv on the first exchange row opens its description dialog: 500 points for 5 coins.
        click(MineOrderActivityTest.view(list, 0).findViewById(R.id.sming_tv));
        UseDialog dialog = (UseDialog) ShadowDialog.getLatestDialog();
        assertEquals("消耗积分：500\n获得：5金豆\n有效期：2030-12-31", text(dialog.getWindow().getDecorView(), R.id.content_tv));
        dialog.dismiss();

        // Selecting the second row enables duihuan_tv, which sits outside the list in the root
        // view.
        click(MineOrderActivityTest.view(list, 1));
        View duihuan = list.getRootView().findViewById(R.id.duihuan_tv);
        assertTrue(duihuan.isEnabled());
        click(duihuan);
        Intent started = started(shopping);
        assertEquals(PayDouActivity.class.getName(), started.getComponent().getClassName());
        Store.Order o = backend.store.orderById(started.getStringExtra("order_id"));
        assertEquals("exchange_order", o.order_type);

        PayDouActivity pay = Robolectric.buildActivity(PayDouActivity.class, started).setup().get();
        // The points payment screen shows the order's cost of 1000 points.
        Wait.until("the order", () -> text(pay.getWindow().getDecorView(), R.id.sfkuan_tv).equals("1000积分"));
        click(pay.findViewById(R.id.pay_tv));
        Wait.until("the payment", pay::isFinishing);
        // Balances of member "1" after the points payment; the expected numbers depend on the
        // backend's starting values.
        Store.Member m = backend.store.byId("1");
        assertEquals(200, m.score);
        assertEquals(62, m.coin);
    }

    @Test
    public void exchangeOrdersTheRowShownSelected() {
        // Adds 8 clones of the first exchange with ids 3 to 10; together with the two stored rows
        // that makes the 10 rows open waits for.
        for (int i = 3; i <= 10; i++) {
            JSONObject row = (JSONObject) backend.store.exchanges.get(0).clone();
            row.put("id", String.valueOf(i));
            backend.store.exchanges.add(row);
        }
        Member.logIn("13800138000", "123456");
        ShoppingFragment shopping = open(1, 10);
        RecyclerView list = list(shopping, 1);
        // Row 0 is selected, but row 1's own buy button orders row 1 (1000 points), and duihuan_tv
        // then orders the selected row 0 (500).
        click(MineOrderActivityTest.view(list, 0));
        click(MineOrderActivityTest.view(list, 1).findViewById(R.id.buy_view));
        assertEquals(1000, order(started(shopping)).score);
        click(list.getRootView().findViewById(R.id.duihuan_tv));
        assertEquals(500, order(started(shopping)).score);

        // Rows scrolled into the views of rows gone by show only their own selection.
        int rowHeight = MineOrderActivityTest.view(list, 0).getHeight();
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, rowHeight);
            for (int i = 0; i < list.getChildCount(); i++) {
                assertEquals(list.getChildAdapterPosition(list.getChildAt(i)) == 0, list.getChildAt(i).isSelected());
            }
        }
    }

    @Test
    public void buyingLoggedOutOpensLoginAndOrdersNothing() {
        // No member is logged in here, so buying sends the user to login.
        ShoppingFragment shopping = open(0, 3);
        click(MineOrderActivityTest.view(list(shopping, 0), 0).findViewById(R.id.buy_view));
        assertEquals(LoginActivity.class.getName(), started(shopping).getComponent().getClassName());
        // No coupon order reached the store.
        assertTrue(backend.store.orders.stream().noneMatch(o -> o.order_type.equals("securities_order")));
    }
}
