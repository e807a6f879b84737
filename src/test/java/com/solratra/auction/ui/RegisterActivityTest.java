/*
 * Robolectric tests that drive the registration screen against a Backend started fresh for each
 * test, reading the SMS codes and members it records from backend.store. The full flow goes from
 * the main screen's tab 4 through login, the agreement page and registration, then back to login
 * with the fields filled in. The static helpers type, click and toast are reused by other test
 * classes, and click idles the main looper so that posted work runs before the next assertion.
 * Other tests cover a refused code send, the countdown reset, a wrong code, leaving mid-request
 * and the order of the input checks.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test works against its own store.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs before backend.stop(), so this wait still happens while the backend answers.
        Wait.until("idle", () -> true);
        backend.stop();
    }

    /**
     * Sets the text directly on the view, so no key events are involved. The view with this id
     * must be an EditText, or the cast throws.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(android.app.Activity a, int id) {
        click(a.findViewById(id));
    }

    /** A click, then the main looper idles (ButterKnife lets one click through a frame). */
    public static void click(android.view.View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the latest toast equals text exactly. If the latest toast already matches before
     * the action, it returns at once.
     */
    static void toast(String text) {
        Wait.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * setup() takes the activity through create, start, resume and visible, with no intent extras.
     */
    private RegisterActivity open() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void registersFromTheMineTabAndLandsOnLoginFilledIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.tab(main, 4);
        click(main, R.id.register_tv);
        // getNextStartedActivity removes the intent from the queue, so each screen is built from
        // the intent that the previous screen started.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        click(login.get(), R.id.more_view);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup().get();

        click(register, R.id.agree_view);
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        TextView text = agreement.findViewById(R.id.content_tv);
        // The agreement text arrives asynchronously, so the test waits for any content before it
        // goes back to the register screen.
        Wait.until("the agreement", () -> text.length() > 0);

        type(register, R.id.edit_phone, "13700137000");
        click(register, R.id.code_tv);
        TextView codeTv = register.findViewById(R.id.code_tv);
        // The button is already disabled right after the click, before the backend answers.
        assertFalse(codeTv.isEnabled());
        toast("验证码已发送");
        // Once the send succeeds, the button shows the countdown, starting at 60 seconds.
        assertEquals("60秒", codeTv.getText().toString());
        // The test types the code the backend stored for this phone, so verification passes.
        type(register, R.id.code_phone, backend.store.smsCodes.get("13700137000"));
        type(register, R.id.edit_pass, "abc123");
        click(register, R.id.register_tv);
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        Wait.until("the login screen", () -> shadowOf(register).peekNextStartedActivity() != null);

        Intent back = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // With both flags the existing login screen is reused, which is why the intent goes to the
        // same controller through newIntent.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        login.newIntent(back);
        assertEquals("13700137000", ((EditText) login.get().findViewById(R.id.edit_phone)).getText().toString());
        assertEquals("abc123", ((EditText) login.get().findViewById(R.id.edit_pass)).getText().toString());
        // Login then runs by itself with the prefilled fields, and it finishes the screen when it
        // succeeds.
        Wait.until("the login", login.get()::isFinishing);
        assertEquals("abc123", backend.store.byPhone("13700137000").password);
        assertEquals("13700137000", User.getPhone());
    }

    @Test
    public void refusedSendsResetTheCountdownAndRefusalsShowTheStandInsMessage() {
        RegisterActivity register = open();
        TextView codeTv = register.findViewById(R.id.code_tv);
        // This phone is already a member in the backend store (other tests log in with it), so the
        // send is refused.
        type(register, R.id.edit_phone, "13800138000");
        click(register, R.id.code_tv);
        toast("该手机号已注册");
        // A refused send re-enables the button and restores its label at once.
        assertTrue(codeTv.isEnabled());
        assertEquals("发送", codeTv.getText().toString());

        type(register, R.id.edit_phone, "13700137000");
        click(register, R.id.code_tv);
        toast("验证码已发送");
        // Advancing the main looper by 61 seconds runs out the whole 60-second countdown, after
        // which the button resets in the same way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeTv.isEnabled());
        assertEquals("发送", codeTv.getText().toString());

        // "0" does not match the stored code, so registration is refused and no member is created.
        type(register, R.id.code_phone, "0");
        type(register, R.id.edit_pass, "abc123");
        click(register, R.id.register_tv);
        toast("验证码错误");
        assertNull(backend.store.byPhone("13700137000"));
    }

    @Test
    public void leavingBeforeARefusedSendIsAnsweredDoesNotCrash() {
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(screen.get(), R.id.edit_phone, "13800138000");
        // performClick without idling leaves the request pending while the activity is destroyed;
        // the test passes if the later answer and its toast arrive without an exception.
        screen.get().findViewById(R.id.code_tv).performClick();
        screen.pause().stop().destroy();
        toast("该手机号已注册");
    }

    @Test
    public void checksRunInOrderAgreementPhoneCodePassword() {
        RegisterActivity register = open();
        // With the phone empty, the code button shows the phone prompt at once and stays enabled.
        click(register, R.id.code_tv);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.code_tv).isEnabled());

        // The box starts checked, so this click unchecks it and the agreement check fires first;
        // the second click checks it again.
        click(register, R.id.agree_check);
        click(register, R.id.register_tv);
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        click(register, R.id.agree_check);
        click(register, R.id.register_tv);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_phone, "13700137000");
        click(register, R.id.register_tv);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.code_phone, "123456");
        click(register, R.id.register_tv);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // No code was ever requested, so the store holds no SMS codes.
        assertTrue(backend.store.smsCodes.isEmpty());
    }
}
