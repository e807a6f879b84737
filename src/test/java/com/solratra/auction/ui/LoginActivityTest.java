/*
 * Drives the login screen against a local Backend in three cases: a login started from
 * MainActivity's mine tab, the refusal of empty fields and a wrong password, and a WeChat login
 * where no WeChat app is installed. Typing, clicking and toast checks come from
 * RegisterActivityTest's helpers. The Backend is started fresh before each test and stopped after
 * it.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.solratra.auction.ui.RegisterActivityTest.click;
import static com.solratra.auction.ui.RegisterActivityTest.toast;
import static com.solratra.auction.ui.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        // A condition that holds at once makes this a single pass of Wait.until, taken before the
        // Backend stops.
        Wait.until("idle", () -> true);
        backend.stop();
    }

    @Test
    public void logsInFromTheMineTabWhichThenShowsTheMember() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 4 of the bottom bar is the mine tab, whose login_tv starts the login screen.
        MainActivityTest.tab(main, 4);
        click(main, R.id.login_tv);
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        // The login screen is built from the very intent that main started, so the result it sets
        // can be handed back to main below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.edit_phone, "13800138000");
        type(login, R.id.edit_pass, "123456");
        click(login, R.id.login_tv);
        Wait.until("the login", login::isFinishing);

        assertTrue(User.isLogin());
        assertEquals(backend.store.byPhone("13800138000").token, User.getToken());
        // Passing the login's result code back to main lets main react to the finished login
        // before the mine tab's name and login_tv are read.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertEquals("竞拍达人", ((TextView) main.findViewById(R.id.register_tv)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.login_tv).getVisibility());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_tv);
        // The empty-field refusals are read straight after each click, while the wrong password is
        // checked with the shared toast helper.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_phone, "13800138000");
        click(login, R.id.login_tv);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_pass, "654321");
        click(login, R.id.login_tv);
        toast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(User.isLogin());
    }

    @Test
    public void weChatLoginEndsAtTheSdkWithNoWeChatApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits until the WeChat SDK has logged under its tag, so the WeChat setup has run before
        // the tap.
        Wait.until("the WeChat config", () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").size() > 0);
        click(login, R.id.weixin_iv);
        // With no WeChat app present, the SDK logs a failed sendReq and the screen starts no
        // activity.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq failed")));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
