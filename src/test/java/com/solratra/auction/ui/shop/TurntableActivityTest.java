/*
 * Tests the prize wheel screen against a local backend. The logged-in member's stored record is
 * kept in a field, so tests can set its spin count and read its prizes and coins. Opening waits
 * for the wheel and the spin count label. Spinning taps the wheel's second child and advances the
 * main looper a second at a time until the prize dialog shows. Tests cover a spin that pays out
 * and fills the winners and my-prizes lists, each slice stopping under the pointer when forced by
 * rates, and refusals from the screen and from the backend when no spins remain.
 */
package com.solratra.auction.ui.shop;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.widget.MineAwardDialog;
import com.solratra.auction.widget.WinningDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TurntableActivityTest {

    private Backend backend;
    private Store.Member member;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // This is the backend's stored object itself, so the tests' changes reach the backend and
        // reads after a spin show what it paid.
        member = backend.store.byPhone("13800138000");
        Member.logIn("13800138000", "123456");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private TurntableActivity open() {
        TurntableActivity wheel = Robolectric.buildActivity(TurntableActivity.class).setup().get();
        Wait.until("the wheel", () -> wheel.findViewById(R.id.wheel_view).getVisibility() == View.VISIBLE);
        // The label shows the count followed by 次.
        Wait.until("the spins left", () -> text(wheel, R.id.num_tv).equals(member.wheel_count + "次"));
        return wheel;
    }

    private static String text(Object owner, int id) {
        // Resolves views in a dialog or in the activity, since prize text is read from the winning
        // dialog.
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((TurntableActivity) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Taps the wheel's go button and lets the spin run to its end. */
    private static void spin(TurntableActivity wheel) {
        ViewGroup view = wheel.findViewById(R.id.wheelSurfView);
        // Child 1 of the wheel layout is the go button; child 0 is the pan whose rotation is
        // checked below.
        view.getChildAt(1).performClick();
        Wait.until("the prize", () -> {
            // The spin animation advances only as the main looper's clock is idled forward, one
            // second per check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowDialog.getLatestDialog() instanceof WinningDialog && ShadowDialog.getLatestDialog().isShowing();
        });
    }

    @Test
    public void aSpinTurnsTheWheelToTheDrawnPrizeAndPaysIt() {
        TurntableActivity wheel = open();
        Wait.until("the rules", () -> text(wheel, R.id.rule_tv).contains("每次抽奖用掉一次抽奖次数")); // their own request
        int freeCoins = member.free_coin;

        spin(wheel);
        JSONObject prize = member.prizes.get(0);
        assertEquals(prize.getString("title"), text(ShadowDialog.getLatestDialog(), R.id.title_tv));
        // The count shown and stored drops by one, to 2.
        assertEquals("2次", text(wheel, R.id.num_tv));
        assertEquals(2, member.wheel_count);
        // Prize ids are 1-based positions in store.prizes, so id - 1 indexes the drawn prize's
        // coin value.
        int won = backend.store.prizes.get(prize.getIntValue("id") - 1).getIntValue("free_coin");
        assertEquals(freeCoins + won, member.free_coin);
        RecyclerView winners = wheel.findViewById(R.id.name_list);
        Wait.until("the winners", () -> winners.getAdapter().getItemCount() == 1);

        wheel.findViewById(R.id.mine_jp).performClick();
        // Searches all shown dialogs, since the winning dialog may still be the latest one.
        Dialog mine = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MineAwardDialog).findFirst().get();
        Wait.until("my prizes", () -> ((RecyclerView) mine.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void eachPrizeStopsUnderThePointer() {
        // Gives the member one spin per prize.
        member.wheel_count = backend.store.prizes.size();
        TurntableActivity wheel = open();
        View pan = ((ViewGroup) wheel.findViewById(R.id.wheelSurfView)).getChildAt(0);
        int n = backend.store.prizes.size();
        for (int k = 0; k < n; k++) {
            for (int i = 0; i < n; i++) {
                // Only slice k gets rate 1, which forces the draw onto it.
                backend.store.prizes.get(i).put("rate", i == k ? 1 : 0);
            }
            spin(wheel);
            // Slice k is drawn k slices clockwise from the top, so the pan turns it back to the pointer.
            assertEquals((360 - k * 360f / n) % 360, pan.getRotation() % 360, 0.01);
            assertEquals(backend.store.prizes.get(k).getString("title"), text(ShadowDialog.getLatestDialog(), R.id.title_tv));
            // Dismissing and idling makes the next spin's wait need a new WinningDialog, not the
            // one still showing.
            ShadowDialog.getLatestDialog().findViewById(R.id.know_tv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void noSpinsLeftIsRefused() {
        member.wheel_count = 0;
        TurntableActivity wheel = open();
        ((ViewGroup) wheel.findViewById(R.id.wheelSurfView)).getChildAt(1).performClick();
        // Asserted without a wait, so the screen refuses from its own count.
        assertEquals("没有抽奖次数", ShadowToast.getTextOfLatestToast());

        // Spins used up elsewhere after the screen counted them: the stand-in refuses the draw.
        member.wheel_count = 1;
        // The reload shows 1 spin. The stored count then drops to 0, so the screen lets the tap
        // through and the backend refuses the draw.
        wheel.findViewById(R.id.reload_btn).performClick();
        Wait.until("the spins left", () -> text(wheel, R.id.num_tv).equals("1次"));
        member.wheel_count = 0;
        ((ViewGroup) wheel.findViewById(R.id.wheelSurfView)).getChildAt(1).performClick();
        Wait.until("the refusal", () -> "抽奖失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A refused draw records no prize.
        assertTrue(member.prizes.isEmpty());
    }
}
