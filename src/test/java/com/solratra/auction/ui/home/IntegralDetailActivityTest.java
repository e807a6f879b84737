/*
 * Tests the points-shop item screen against a backend that each test starts and stops, logged in
 * as the member with phone 13800138000. open() starts the screen for one market_id and waits for
 * its title to be filled. The buying test follows each started intent by hand: the item screen
 * leads to the pay screen, and the pay screen leads to the address screen, whose answer is fed
 * back as an activity result. The assertions then read the backend's order and the member's record
 * directly.
 */
package com.solratra.auction.ui.home;

import android.content.Intent;
import android.view.View;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.IntegralShopPayActivity;
import com.solratra.auction.ui.PaySuccActivity;
import com.solratra.auction.ui.ProductDetailActivity;
import com.solratra.auction.ui.mine.AddAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.DetailActivityTest.text;
import static com.solratra.auction.ui.RegisterActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegralDetailActivityTest {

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

    /**
     * Builds the screen with the market_id extra and waits until title_tv has text, which only
     * happens after the item's data has been shown, so callers can assert on it at once.
     */
    private IntegralDetailActivity open(String marketId) {
        Intent intent = new Intent().putExtra("market_id", marketId);
        IntegralDetailActivity item = Robolectric.buildActivity(IntegralDetailActivity.class, intent).setup().get();
        Wait.until("the item", () -> text(item, R.id.title_tv).length() > 0);
        return item;
    }

    @Test
    public void buyingAnItemThenPayingItWithPoints() {
        IntegralDetailActivity item = open("2");
        assertEquals("蓝牙音箱", text(item, R.id.title_tv));
        assertEquals("800积分", text(item, R.id.integral_tv));
        assertEquals("￥129.00", text(item, R.id.price_tv));
        // getNextStartedActivity removes the detail intent from the queue, so the later check
        // after buying sees the order's intent and not this one.
        click(item.findViewById(R.id.detail_tv));
        Intent detail = shadowOf(item).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("<p>便携防水，续航12小时。</p>", detail.getStringExtra("content"));

        click(item.findViewById(R.id.buy_tv));
        // The order is created by a backend call, so the test waits with peek, which leaves the
        // intent in the queue, and only then takes it.
        Wait.until("the order", () -> shadowOf(item).peekNextStartedActivity() != null);
        Intent started = shadowOf(item).getNextStartedActivity();
        assertEquals(IntegralShopPayActivity.class.getName(), started.getComponent().getClassName());
        // The order is looked up by the orderId extra the item screen passed on; the checks after
        // payment read this same object again.
        Store.Order o = backend.store.orderById(started.getStringExtra("orderId"));
        assertEquals("supermarket_order", o.order_type);
        assertEquals("2", o.goods_id);

        IntegralShopPayActivity pay = Robolectric.buildActivity(IntegralShopPayActivity.class, started).setup().get();
        Wait.until("the pay order", () -> text(pay, R.id.jifen_tv).equals("800积分"));
        // The first tap on pay with no address chosen must not pay; it makes add_tv visible
        // instead.
        click(pay.findViewById(R.id.pay_tv));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.add_tv).getVisibility());
        click(pay.findViewById(R.id.add_tv));
        Intent add = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        // Result code 50 is the code the address screens finish with, and the address extra is
        // JSON with address_id, name, phone and address.
        shadowOf(pay).receiveResult(add, 50, new Intent().putExtra("address",
                "{\"address_id\":\"1\",\"name\":\"竞拍达人\",\"phone\":\"13800138000\",\"address\":\"浙江省杭州市西湖区文三路90号\"}"));
        click(pay.findViewById(R.id.pay_tv));
        Wait.until("the payment", pay::isFinishing);
        assertEquals(PaySuccActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, o.pay_status);
        assertEquals("浙江省杭州市西湖区文三路90号", o.address);
        // Paying 800 points leaves member 1 with 400, so the member starts at 1200: 1200 − 800 =
        // 400.
        assertEquals(400, backend.store.byId("1").score);
    }

    @Test
    public void tooFewPointsShowsTheNoticeAndOrdersNothing() {
        // Item 3 costs 1500 points, more than this member holds, so buying shows toast_view and
        // the order count must stay the same.
        IntegralDetailActivity item = open("3");
        int orders = backend.store.orders.size();
        click(item.findViewById(R.id.buy_tv));
        assertEquals(View.VISIBLE, item.findViewById(R.id.toast_view).getVisibility());
        assertEquals(orders, backend.store.orders.size());
    }
}
