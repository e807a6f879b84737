/*
 * Runs the profile screen against a local backend as the seeded member and checks that leaving
 * with back sends only what changed. Cases open the screen and wait for the nickname to load. They
 * change fields through the edits and through the action sheet that choose picks from, then press
 * back and wait for the screen to finish. Finally they read the member straight from the store. An
 * avatar change goes through an upload that the backend records, and the stored thumb must match
 * the one User keeps.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.bean.User;
import com.solratra.auction.ui.UpdatePassActivity;
import com.solratra.auction.widget.ActionSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.RegisterActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Member.logIn("13800138000", "123456");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** Picks the index-th choice of the action sheet the screen shows. */
    static void choose(FragmentActivity activity, int index) {
        // The sheet is found by its "ActionSheet" fragment tag, and its choices are the children
        // of the first view in the dialog's content, so index 1 is the second choice.
        ActionSheet sheet = (ActionSheet) activity.getSupportFragmentManager().findFragmentByTag("ActionSheet");
        ViewGroup content = sheet.getDialog().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
        // Idling the main looper runs whatever the click posted, so callers can read the outcome
        // right after choose returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MineInfoActivity open() {
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        // A non-empty nickname shows that the profile request has answered.
        Wait.until("the profile", () -> ((EditText) info.findViewById(R.id.nick_edit)).length() > 0);
        return info;
    }

    @Test
    public void changesNameSexAndAvatarAndOpensPasswordAndPhone() {
        MineInfoActivity info = open();
        EditText nick = info.findViewById(R.id.nick_edit);
        TextView sex = info.findViewById(R.id.sex_tv);
        assertEquals("竞拍达人", nick.getText().toString());
        assertEquals("男", sex.getText().toString());

        click(info, R.id.pass_view);
        Intent pass = shadowOf(info).getNextStartedActivity();
        assertEquals(UpdatePassActivity.class.getName(), pass.getComponent().getClassName());
        // The password row opens the password screen with isResetPass set.
        assertTrue(pass.getBooleanExtra("isResetPass", false));
        click(info, R.id.bind_view);
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        nick.setText("拍拍");
        click(info, R.id.sex_view);
        // The second choice of the sex sheet is 女.
        choose(info, 1);
        assertEquals("女", sex.getText().toString());
        ImageView header = info.findViewById(R.id.header_img);
        click(info, R.id.header_view);
        // The second choice of the avatar sheet ends with a new image in the header, and the wait
        // holds until Glide has drawn it.
        choose(info, 1);
        Wait.until("the new avatar", () -> header.getDrawable() instanceof GlideDrawable);
        info.onBackPressed();
        // Back sends the changes, and the screen finishes only afterwards, hence the wait.
        Wait.until("the update", info::isFinishing);

        Store.Member m = backend.store.byPhone("13800138000");
        assertEquals("拍拍", m.name);
        assertEquals("女", m.sex);
        // The new thumb is a path the backend stored as an upload, and User keeps that same path.
        assertTrue(backend.store.uploads.containsKey(m.thumb));
        assertEquals(m.thumb, User.getThumb());
        MineInfoActivity again = open();
        assertEquals("拍拍", ((EditText) again.findViewById(R.id.nick_edit)).getText().toString());
        assertEquals("女", ((TextView) again.findViewById(R.id.sex_tv)).getText().toString());

        ((EditText) again.findViewById(R.id.nick_edit)).setText("拍拍二");
        // Only the name changes this time, so the thumb must stay as it was.
        again.onBackPressed();
        Wait.until("the name change", again::isFinishing);
        assertEquals("拍拍二", m.name);
        assertEquals(m.thumb, User.getThumb());
    }

    /** Native graphics, so that a photo file that is not there decodes to nothing, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeReadEndsTheWaitAndIsNotSent() {
        MineInfoActivity info = open();
        // Hands the screen a taken photo whose file does not exist, as the photo library's success
        // callback would.
        info.takeSuccess(new TResult(new TImage(new File(info.getCacheDir(), "missing.jpg").getPath())));
        // The progress dialog closes even though the photo cannot be decoded, and the failure
        // toast shows.
        Wait.until("the failed photo", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上传图片失败", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.nick_edit)).setText("拍拍");
        // The photo that was never sent does not block the name change that back sends.
        info.onBackPressed();
        Wait.until("the update", info::isFinishing);
        assertEquals("拍拍", backend.store.byPhone("13800138000").name);
    }

    @Test
    public void aFailedLoadSendsNoEmptyNickname() {
        // A stored token that no longer matches the app's makes the profile load fail, which
        // leaves the nickname field empty.
        backend.store.byPhone("13800138000").token = "";
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        Wait.until("the failed load", () -> "获取我的信息失败".equals(ShadowToast.getTextOfLatestToast()));
        click(info, R.id.sex_view);
        choose(info, 1);
        // Only the sex goes out: the store keeps the old name instead of an empty one.
        info.onBackPressed();
        Wait.until("the update", info::isFinishing);
        Store.Member m = backend.store.byPhone("13800138000");
        assertEquals("竞拍达人", m.name);
        assertEquals("女", m.sex);
    }

    @Test
    public void leavingUnchangedSendsNothing() {
        MineInfoActivity info = open();
        // The name is changed behind the screen, so if back resent the loaded values, the store
        // would be overwritten.
        backend.store.byPhone("13800138000").name = "改过";
        info.onBackPressed();
        // With nothing changed, the screen finishes at once, so no wait is needed.
        assertTrue(info.isFinishing());
        assertEquals("改过", backend.store.byPhone("13800138000").name);
        assertEquals("男", backend.store.byPhone("13800138000").sex);
    }
}
