/*
 * Robolectric tests of the password change screen, reached from the profile screen, with a member
 * logged in by setUp against a fresh Backend. One test tries a wrong old password and then the
 * right one, and checks the new password in the store; the other checks the order of the local
 * input checks.
 */
package com.solratra.auction.ui;

import android.view.View;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.mine.MineInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.solratra.auction.ui.RegisterActivityTest.click;
import static com.solratra.auction.ui.RegisterActivityTest.toast;
import static com.solratra.auction.ui.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatePassActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // 123456 is the old password the tests type as the correct one.
        Member.logIn("13800138000", "123456");
    }

    @After
    public void tearDown() throws Exception {
        Wait.until("idle", () -> true);
        backend.stop();
    }

    private UpdatePassActivity fromProfile() {
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        click(info, R.id.pass_view);
        return Robolectric.buildActivity(UpdatePassActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
    }

    @Test
    public void changesThePasswordOnceTheStandInAcceptsTheOldOne() {
        UpdatePassActivity update = fromProfile();
        // Opened from the profile, the screen shows the old-password field.
        assertEquals(View.VISIBLE, update.findViewById(R.id.pass_parent).getVisibility());
        type(update, R.id.edit_pass, "111111");
        type(update, R.id.edit_new, "654321");
        type(update, R.id.edit_confirm, "654321");
        click(update, R.id.ok_tv);
        // The backend rejects the wrong old password. The new and confirm fields keep their text,
        // so only edit_pass is typed again.
        toast("原密码错误");

        type(update, R.id.edit_pass, "123456");
        click(update, R.id.ok_tv);
        // The screen finishes itself once the change succeeds.
        Wait.until("the change", update::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", backend.store.byPhone("13800138000").password);
    }

    @Test
    public void checksRunInOrderOldNewConfirmAndMatch() {
        UpdatePassActivity update = fromProfile();
        click(update, R.id.ok_tv);
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(update, R.id.edit_pass, "123456");
        click(update, R.id.ok_tv);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(update, R.id.edit_new, "654321");
        click(update, R.id.ok_tv);
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        // 654322 differs from the new password 654321 in its last digit, which triggers the
        // mismatch check.
        type(update, R.id.edit_confirm, "654322");
        click(update, R.id.ok_tv);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // The stored password is unchanged after all four refusals.
        assertEquals("123456", backend.store.byPhone("13800138000").password);
    }
}
