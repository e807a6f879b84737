/*
 * Builds the share screen without a backend and checks that the invitation text starts with a
 * phrase containing the app name. Tapping share then must end in a failure toast, because the
 * messaging SDK has no app to hand the request to.
 */
package com.solratra.auction.ui.mine;

import android.widget.TextView;

import com.solratra.auction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.solratra.auction.ui.RegisterActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void showsTheInvitationAndSharingEndsAtTheWeChatSdksAnswer() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        String text = ((TextView) share.findViewById(R.id.content_tv)).getText().toString();
        assertTrue(text.startsWith("我在" + share.getString(R.string.app_name)));

        //no WeChat app here, so the SDK refuses the request
        click(share, R.id.share_btn);
        // The toast is asserted without a wait, so the failure is reported within the click
        // itself.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
