/*
 * Pays an exchange order with score points on PayDouActivity against a local Backend, then follows
 * the success screen's two buttons. Orders are made in the store through exchange, priced in
 * points. They are opened through open with the extras the order list passes. The member logs in
 * before each test.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.mine.MineOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayDouActivityTest {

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

    /** The pay screen of an unpaid exchange of score points for 5 coins, as the order list opens it. */
    private PayDouActivity open(Store.Order o) {
        // The coin amount is set before the screen is built, so it is read together with the
        // order.
        o.coin = 5;
        Intent intent = new Intent().putExtra("order_id", o.order_id).putExtra("position", 0);
        PayDouActivity pay = Robolectric.buildActivity(PayDouActivity.class, intent).setup().get();
        // pay_tv turning visible marks the order as loaded.
        Wait.until("the order", () -> pay.findViewById(R.id.pay_tv).getVisibility() == View.VISIBLE);
        return pay;
    }

    private Store.Order exchange(int score) {
        Store.Order o = backend.store.order("1", "exchange_order", "1", "5拍币", "uploads/coin.png", new BigDecimal("5.00"));
        // score is the order's price in points, which is weighed against the member's 1200.
        o.score = score;
        return o;
    }

    @Test
    public void payingWithPointsThenPaySuccsButtons() {
        Store.Order o = exchange(500);
        PayDouActivity pay = open(o);
        assertEquals("500积分", ((TextView) pay.findViewById(R.id.sfkuan_tv)).getText().toString());
        pay.findViewById(R.id.pay_tv).performClick();
        Wait.until("the payment", pay::isFinishing);
        Store.Member m = backend.store.byId("1");
        // Member 1 goes from 1200 points to 700 after the 500 charged, and its coins rise by the
        // order's 5 to 55.
        assertEquals(700, m.score);
        assertEquals(55, m.coin);
        // The order is marked paid with pay_status 1 and moved on to process 2.
        assertEquals(1, o.pay_status);
        assertEquals(2, o.process);

        Intent started = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccActivity.class.getName(), started.getComponent().getClassName());
        PaySuccActivity succ = Robolectric.buildActivity(PaySuccActivity.class, started).setup().get();
        succ.findViewById(R.id.ckdd_tv).performClick();
        Intent orders = shadowOf(succ).getNextStartedActivity();
        assertEquals(MineOrderActivity.class.getName(), orders.getComponent().getClassName());
        // Together, these flags bring back an order list already on the stack to the top instead
        // of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, orders.getFlags());
        // Idling the main looper lets the first tap settle before fhsy_tv is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        succ.findViewById(R.id.fhsy_tv).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(succ).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooFewPointsIsRefused() {
        // 1500 points is more than the member's 1200, so the payment is refused and neither the
        // order nor the points change.
        Store.Order o = exchange(1500);
        PayDouActivity pay = open(o);
        pay.findViewById(R.id.pay_tv).performClick();
        Wait.until("the refusal", () -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(0, o.pay_status);
        assertEquals(1200, backend.store.byId("1").score);
    }
}
