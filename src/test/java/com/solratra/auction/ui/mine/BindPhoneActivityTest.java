/*
 * Tests binding a WeChat account to a phone number. The bind screen is built from the intent that
 * the profile screen starts, with or without a wxinfo JSON extra added. bind() types the phone and
 * password and taps the button, leaving each caller to wait for its own toast or for the screen to
 * finish. The test then checks the member's stored openid and the app's login token.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.widget.EditText;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.solratra.auction.ui.RegisterActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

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
     * Returns without waiting, since the outcome may come from a backend answer.
     */
    private static BindPhoneActivity bind(Intent intent, String phone, String pass) {
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) bind.findViewById(R.id.edit_pass)).setText(pass);
        click(bind, R.id.login_tv);
        return bind;
    }

    @Test
    public void bindsTheWeChatAccountItCarriesToAPhone() {
        Member.logIn("13800138000", "123456");
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        click(info, R.id.bind_view);
        Intent fromProfile = shadowOf(info).getNextStartedActivity();
        //the profile passes no WeChat account, so the screen refuses
        bind(fromProfile, "13800138000", "123456");
        // Without wxinfo the screen refuses; the toast is checked here with no wait.
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());

        // A copy of the profile's intent with the WeChat data added as a JSON string.
        Intent withWx = new Intent(fromProfile).putExtra("wxinfo",
                "{\"openid\":\"o1\",\"unionid\":\"u1\",\"nickname\":\"微信用户\",\"sex\":\"1\",\"headimgurl\":\"\"}");
        bind(withWx, "13800138000", "000000");
        Wait.until("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the member's openid empty.
        assertEquals("", backend.store.byPhone("13800138000").openid);

        BindPhoneActivity bind = bind(withWx, "13800138000", "123456");
        Wait.until("the binding", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful bind stores the openid and logs the app in with the member's backend token.
        assertEquals("o1", backend.store.byPhone("13800138000").openid);
        assertTrue(User.isLogin());
        assertEquals(backend.store.byPhone("13800138000").token, User.getToken());
    }
}
