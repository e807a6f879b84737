/*
 * Pays the order of a won auction on PayProductActivity against a local Backend in four ways:
 * through Alipay, through WeChat with and without its config, and after first adding an address.
 * Each test logs in, takes the order of the store's fifth auction and opens the pay screen through
 * open. It taps through click, which runs one Wait.until pass after every tap. Results are read
 * from the toast, the WeChat SDK log and the order in the store.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.mine.AddAddressActivity;
import com.solratra.auction.ui.mine.MineAddressActivity;
import com.solratra.auction.wxapi.WeiXApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayProductActivityTest {

    private Backend backend;
    private Store.Order won;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Member.logIn("13800138000", "123456");
        // won is the store's order for auctions.get(4); the tests read its address and pay status
        // after paying.
        won = backend.store.orderOf(backend.store.auctions.get(4));
    }

    @After
    public void tearDown() throws Exception {
        Wait.until("idle", () -> true);
        backend.stop();
    }

    /** The pay screen of the won auction's order, as my bids and the order list open it. */
    private ActivityController<PayProductActivity> open() {
        Intent intent = new Intent().putExtra("order_id", won.order_id).putExtra("position", 0);
        ActivityController<PayProductActivity> pay = Robolectric.buildActivity(PayProductActivity.class, intent).setup();
        TextView number = pay.get().findViewById(R.id.orderNum_tv);
        // A filled order number marks the order as loaded.
        Wait.until("the order", () -> number.getText().length() > 0);
        return pay;
    }

    private void click(PayProductActivity pay, int id) {
        pay.findViewById(id).performClick();
        // An always-true condition gives each tap one pass of Wait.until before the next step.
        Wait.until("idle", () -> true);
    }

    @Test
    public void alipayToTheDefaultAddressEndsUnpaid() {
        PayProductActivity pay = open().get();
        TextView name = pay.findViewById(R.id.name_tv);
        Wait.until("the default address", () -> name.getText().length() > 0);
        assertEquals("收件人：竞拍达人", name.getText().toString());
        assertEquals("扫地机器人", ((TextView) pay.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("0.20", ((TextView) pay.findViewById(R.id.yfze_tv)).getText().toString());
        // Tapping the address opens the address list so another address can be chosen.
        click(pay, R.id.address_view);
        assertEquals(MineAddressActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // zhifb_view picks Alipay. The payment fails here, yet the order ends up holding the
        // default address while it stays unpaid.
        click(pay, R.id.zhifb_view);
        click(pay, R.id.pay_tv);
        Wait.until("the answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("浙江省杭州市西湖区文三路90号", won.address);
        assertEquals(0, won.pay_status);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void weChatPayEndsAtTheSdkWithNoWeChatHere() {
        PayProductActivity pay = open().get();
        Wait.until("the default address", () -> pay.findViewById(R.id.address_view).getVisibility() == View.VISIBLE);
        // No method is chosen, so pay_tv goes the WeChat way, and with no WeChat app the SDK logs
        // a failed sendReq.
        click(pay, R.id.pay_tv);
        Wait.until("the SDK's answer", () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.contains("sendReq failed")));
        assertEquals(0, won.pay_status);
    }

    @Test
    public void weChatPayWithoutItsConfigSaysSoAndLetsGo() {
        // Both the static app id and the store's id are cleared, so the screen cannot get WeChat's
        // settings. It shows a toast, and no dialog is left showing.
        WeiXApp.APP_ID = null;
        backend.store.wxAppId = "";
        PayProductActivity pay = open().get();
        Wait.until("the default address", () -> pay.findViewById(R.id.address_view).getVisibility() == View.VISIBLE);
        click(pay, R.id.pay_tv);
        Wait.until("the answer", () -> "获取微信信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAnAddressOneIsAddedAndUsed() {
        backend.store.addresses.clear();
        ActivityController<PayProductActivity> controller = open();
        PayProductActivity pay = controller.get();
        // With the store's addresses cleared, add_tv shows in place of an address.
        Wait.until("no address", () -> pay.findViewById(R.id.add_tv).getVisibility() == View.VISIBLE);
        click(pay, R.id.pay_tv);
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.add_tv);
        Intent add = shadowOf(pay).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("flag", false));
        assertEquals(PayProductActivity.class.getName(), add.getStringExtra("className"));

        // The address is made in the store and then handed to the pay screen as JSON through
        // newIntent, as a return from the add screen would be. Its address field joins the region
        // and the street.
        Store.Address d = backend.store.newAddress("1");
        d.name = "小王";
        d.phone = "13700137000";
        d.region = "上海市浦东新区";
        d.address = "世纪大道1号";
        controller.newIntent(new Intent().putExtra("address", "{\"address_id\":\"" + d.address_id
                + "\",\"name\":\"小王\",\"phone\":\"13700137000\",\"address\":\"上海市浦东新区世纪大道1号\"}"));
        assertEquals("收件人：小王", ((TextView) pay.findViewById(R.id.name_tv)).getText().toString());
        click(pay, R.id.zhifb_view);
        click(pay, R.id.pay_tv);
        Wait.until("the answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The order records the new address even though the Alipay payment fails.
        assertEquals("上海市浦东新区世纪大道1号", won.address);
    }
}
