/*
 * Tests the daily sign-in screen, where seven tiles stand for the days of a streak. Each test
 * edits the member's streak fields in the backend store before open() builds the screen. open()
 * waits for two things: the seventh day's points to appear, and the streak text to change from the
 * value it was set to beforehand. signedTiles then checks that the signed tiles form one run
 * starting at the first tile.
 */
package com.solratra.auction.ui.home;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.bean.User;
import com.solratra.auction.widget.SignRuleDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.DetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * The seven day tiles in order; signedTiles reads them from view_1 onwards.
     */
    private static final int[] TILES = {R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_4, R.id.view_5, R.id.view_6, R.id.view_7};

    private Backend backend;
    private Store.Member member;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        member = backend.store.byPhone("13800138000");
        Member.logIn("13800138000", "123456");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private SignInActivity open() {
        // With the streak set to -1 the screen shows 连续-1天, which the second wait in open() uses
        // to tell that the real state has arrived.
        User.setNum(-1); // shown until the stand-in tells the streak
        SignInActivity sign = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // jf7_tv is the seventh day's reward, 50 points.
        Wait.until("the points per day", () -> text(sign, R.id.jf7_tv).equals("积分＋50"));
        Wait.until("today's state", () -> !text(sign, R.id.sing_num).equals("连续-1天"));
        return sign;
    }

    /** How many tiles, from the first, are signed (disabled); the rest must all be open. */
    private static int signedTiles(SignInActivity sign) {
        // Counts disabled tiles from the first one and stops at the first enabled tile. Any
        // disabled tile after that fails the assert, so a streak of 2 must mean exactly view_1 and
        // view_2 disabled.
        int n = 0;
        while (n < 7 && !sign.findViewById(TILES[n]).isEnabled()) n++;
        for (int i = n; i < 7; i++) assertTrue(sign.findViewById(TILES[i]).isEnabled());
        return n;
    }

    @Test
    public void signingAddsTheDaysPointsOnceADay() {
        SignInActivity sign = open();
        assertEquals("未签到", text(sign, R.id.sign_tv));
        // The seeded member has a two-day streak and has not signed today.
        assertEquals("连续2天", text(sign, R.id.sing_num));
        assertEquals(2, signedTiles(sign));

        // The third tile is the next day of the streak and is worth 15 points, so the score goes
        // from 1200 to 1215.
        sign.findViewById(R.id.view_3).performClick();
        Wait.until("the sign-in", () -> sign.findViewById(R.id.toast_view).getVisibility() == View.VISIBLE);
        assertEquals("已成功获得15积分", text(sign, R.id.hdjf_tv));
        assertEquals("已成功签到3天", text(sign, R.id.sign_num));
        assertEquals("已签到", text(sign, R.id.sign_tv));
        assertEquals("我的积分：1215", text(sign, R.id.ingegral_tv));
        assertEquals(3, signedTiles(sign));
        assertEquals(1215, member.score);
        // The newest score log entry is at index 0.
        assertEquals("+15", member.scoreLog.get(0).getString("num"));

        // The result popup is closed, and the looper is run, before the second tap.
        sign.findViewById(R.id.close_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second sign-in on the same day is refused with a toast, and the score stays 1215.
        sign.findViewById(R.id.view_4).performClick();
        Wait.until("the refusal", () -> "今天已签到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1215, member.score);

        sign.findViewById(R.id.rule_view).performClick();
        // Picks the SignRuleDialog out of all shown dialogs, then waits for its list to load seven
        // rows.
        Dialog rules = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SignRuleDialog).findFirst().get();
        Wait.until("the rules", () -> ((RecyclerView) rules.findViewById(R.id.recycler)).getAdapter() != null
                && ((RecyclerView) rules.findViewById(R.id.recycler)).getAdapter().getItemCount() == 7);
    }

    @Test
    public void theTilesFollowTheStreak() {
        // Signed today after a full week: every tile is signed.
        member.sign_num = 7;
        // sign_day is compared as an ISO date string, which is what LocalDate.toString gives.
        member.sign_day = LocalDate.now().toString();
        SignInActivity sign = open();
        assertEquals(7, signedTiles(sign));
        assertEquals("已签到", text(sign, R.id.sign_tv));

        // A week that ended yesterday, or a missed day, starts over at day one.
        member.sign_day = LocalDate.now().minusDays(1).toString();
        // Each open() reads the store again, so changing the member's fields between opens changes
        // what the next screen shows.
        assertEquals(0, signedTiles(open()));
        member.sign_num = 4;
        // A four-day streak last signed two days ago has been broken, so the screen shows 连续0天 and
        // no signed tiles.
        member.sign_day = LocalDate.now().minusDays(2).toString();
        sign = open();
        assertEquals("连续0天", text(sign, R.id.sing_num));
        assertEquals(0, signedTiles(sign));
        // Day one of a new streak is worth 5 points.
        sign.findViewById(R.id.view_1).performClick();
        // The copy is needed because sign is reassigned above and so cannot be captured by the
        // lambda.
        SignInActivity signed = sign;
        Wait.until("the sign-in", () -> text(signed, R.id.hdjf_tv).equals("已成功获得5积分"));
        assertEquals(1, signedTiles(sign));
    }
}
