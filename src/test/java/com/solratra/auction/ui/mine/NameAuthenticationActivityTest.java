/*
 * Drives the real-name verification screen against a local backend, with a member logged in before
 * each test. The main test reaches the screen from the mine tab, uploads two ID photos through the
 * chooser and fills in name and number. It then checks what the backend stored, and how the tab's
 * label and button follow the stored review state from under review to passed. The second test
 * walks the screen's checks in their order: name, number, front photo, back photo, and finally the
 * number format.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.MainActivity;
import com.solratra.auction.ui.MineFragment;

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

import static com.solratra.auction.ui.RegisterActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NameAuthenticationActivityTest {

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

    /**
     * Sets both fields and taps commit. The caller checks the toast or finish that the tap causes.
     */
    private void fill(NameAuthenticationActivity auth, String name, String card) {
        ((EditText) auth.findViewById(R.id.name_edit)).setText(name);
        ((EditText) auth.findViewById(R.id.card_edit)).setText(card);
        click(auth, R.id.commit_tv);
    }

    /** Takes a photo for the slot and waits for its upload. */
    private void photo(NameAuthenticationActivity auth, int slot) {
        // The upload count is taken before tapping, so the wait can tell a new upload from those
        // already stored.
        int before = backend.store.uploads.size();
        click(auth, slot);
        // Picks chooser option 0 through the helper shared with MineInfoActivityTest.
        MineInfoActivityTest.choose(auth, 0);
        // The wait also requires the latest dialog to be closed, so the screen has finished
        // handling the upload response before the next step runs.
        Wait.until("the upload", () -> backend.store.uploads.size() > before && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void submitsFromTheMineTabWhichThenShowsUnderReview() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentItem(4);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        // The button is clicked only once it is enabled, which happens after the member's info has
        // loaded.
        Wait.until("the member's info", () -> mine.getView().findViewById(R.id.renzheng_tv).isEnabled());
        mine.getView().findViewById(R.id.renzheng_tv).performClick();
        // Robolectric records the started intent but does not launch it, so the test builds the
        // screen from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();

        NameAuthenticationActivity auth = Robolectric.buildActivity(NameAuthenticationActivity.class, intent).setup().get();
        photo(auth, R.id.positive_view);
        photo(auth, R.id.opposite_view);
        fill(auth, "张三", "11010519491231002X");
        Wait.until("the submission", auth::isFinishing);
        // The same result code 10 is fed back to the main activity below, as Android would do when
        // this screen finishes.
        assertEquals(10, shadowOf(auth).getResultCode());

        Store.Member m = backend.store.byPhone("13800138000");
        // A stored value of 2 is what the tab shows as under review; setting 1 later makes it show
        // as passed.
        assertEquals(2, m.is_real);
        assertEquals("张三", m.real_name);
        assertEquals("11010519491231002X", m.id_card);
        // Both photo fields must name files that the backend actually received.
        assertTrue(backend.store.uploads.containsKey(m.card_img1) && backend.store.uploads.containsKey(m.card_img2));
        TextView real = mine.getView().findViewById(R.id.real_tv);
        // The label is asserted right after the result is delivered, with no wait, so the tab
        // updates it when it receives the result.
        shadowOf(main).receiveResult(intent, 10, null);
        assertEquals("审核中", real.getText().toString());
        assertFalse(mine.getView().findViewById(R.id.renzheng_tv).isEnabled());
        //the review passes; the tab shows what the stand-in reports
        m.is_real = 1;
        // setInfo makes the tab reload the changed stored state; the wait covers the asynchronous
        // reply.
        mine.setInfo();
        Wait.until("the new state", () -> real.getText().toString().equals("认证通过"));
    }

    @Test
    public void refusesMissingFieldsPhotosAndABadIdNumber() {
        // The screen has no photos yet, so each tap stops at the next missing input in turn.
        NameAuthenticationActivity auth = Robolectric.buildActivity(NameAuthenticationActivity.class).setup().get();
        fill(auth, "", "");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        fill(auth, "张三", "");
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        // A three-digit number passes the empty check but stops at the photo check. This shows the
        // photos are checked before the number's format.
        fill(auth, "张三", "123");
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
        photo(auth, R.id.positive_view);
        fill(auth, "张三", "123");
        assertEquals("请上传身份证反面照片", ShadowToast.getTextOfLatestToast());
        photo(auth, R.id.opposite_view);
        fill(auth, "张三", "123");
        // Unlike the earlier refusals, this one is awaited rather than asserted at once. It leaves
        // the screen open and the stored is_real at 0.
        Wait.until("the refusal", () -> "身份证号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertEquals(0, backend.store.byPhone("13800138000").is_real);
    }
}
