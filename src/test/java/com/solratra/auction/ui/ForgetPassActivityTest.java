/*
 * Walks the forgotten-password flow against a backend started for each test, using
 * RegisterActivityTest's type, click and toast helpers. The login screen starts the forget screen,
 * which asks the backend for an SMS code. The test reads that code from the store and moves on to
 * the update screen, where it sets a new password. It then returns to the same login activity
 * through its intent and logs in with the new password. The second test checks that an unknown
 * phone and a wrong code are both refused.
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
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static com.solratra.auction.ui.RegisterActivityTest.click;
import static com.solratra.auction.ui.RegisterActivityTest.toast;
import static com.solratra.auction.ui.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Wait.until("idle", () -> true);
        backend.stop();
    }

    @Test
    public void setsANewPasswordAfterTheSmsCheckAndLogsInWithIt() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.forget_tv);
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup().get();
        type(forget, R.id.edit_phone, "13800138000");
        click(forget, R.id.code_tv);
        toast("验证码已发送");
        // The code is read from the store, where the backend keeps it by phone number.
        type(forget, R.id.code_phone, backend.store.smsCodes.get("13800138000"));
        click(forget, R.id.next_tv);
        Wait.until("the next screen", () -> shadowOf(forget).peekNextStartedActivity() != null);

        UpdatePassActivity update = Robolectric.buildActivity(UpdatePassActivity.class,
                shadowOf(forget).getNextStartedActivity()).setup().get();
        // Reached from the SMS check, the update screen hides pass_parent.
        assertEquals(View.GONE, update.findViewById(R.id.pass_parent).getVisibility());
        type(update, R.id.edit_new, "654321");
        type(update, R.id.edit_confirm, "654321");
        click(update, R.id.ok_tv);
        Wait.until("the login screen", update::isFinishing);
        // The stored password has changed, so the later login is checked against the new one.
        assertEquals("654321", backend.store.byPhone("13800138000").password);

        Intent back = shadowOf(update).getNextStartedActivity();
        // These flags bring the existing login screen to the front with the screens above it
        // cleared; newIntent hands the intent to that same login controller rather than a new one.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        login.newIntent(back);
        type(login.get(), R.id.edit_phone, "13800138000");
        type(login.get(), R.id.edit_pass, "654321");
        click(login.get(), R.id.login_tv);
        Wait.until("the login", login.get()::isFinishing);
        assertTrue(User.isLogin());
    }

    @Test
    public void anUnknownPhoneOrAWrongCodeIsRefused() {
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        TextView codeTv = forget.findViewById(R.id.code_tv);
        type(forget, R.id.edit_phone, "13700137000");
        click(forget, R.id.code_tv);
        toast("该手机号未注册");
        // A refused phone leaves the send button enabled with its label unchanged, so no countdown
        // has started.
        assertTrue(codeTv.isEnabled());
        assertEquals("发送", codeTv.getText().toString());

        type(forget, R.id.edit_phone, "13800138000");
        click(forget, R.id.code_tv);
        toast("验证码已发送");
        type(forget, R.id.code_phone, "0");
        click(forget, R.id.next_tv);
        toast("验证码错误");
        // A wrong code starts no next screen.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }
}
