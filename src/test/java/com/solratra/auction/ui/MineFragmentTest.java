/*
 * Checks MainActivity's mine tab against a local Backend in three states: logged out, logged in,
 * and after logging out in the settings. Each entry is tapped through tap, which reads the screen
 * that the tap started. assertOpens compares that screen with the GATED and OPEN tables; logged
 * out, every gated entry must start LoginActivity instead of its own screen. Store data such as
 * texts and the member's avatar path is set before login and before MainActivity is built.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.bean.User;
import com.solratra.auction.ui.home.SignInActivity;
import com.solratra.auction.ui.mine.CommissionInfoActivity;
import com.solratra.auction.ui.mine.CompeteCoinActivity;
import com.solratra.auction.ui.mine.IncreaseCoinActivity;
import com.solratra.auction.ui.mine.MineAddressActivity;
import com.solratra.auction.ui.mine.MineCompeteActivity;
import com.solratra.auction.ui.mine.MineCouponActivity;
import com.solratra.auction.ui.mine.MineInfoActivity;
import com.solratra.auction.ui.mine.MineMsgActivity;
import com.solratra.auction.ui.mine.MineOrderActivity;
import com.solratra.auction.ui.mine.MineShaiDanActivity;
import com.solratra.auction.ui.mine.MineTeamActivity;
import com.solratra.auction.ui.mine.NameAuthenticationActivity;
import com.solratra.auction.ui.mine.NewPeopleHelpActivity;
import com.solratra.auction.ui.mine.ServiceCenterActivity;
import com.solratra.auction.ui.mine.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** The entries behind the login check, with the screen each opens; the five bid rows give their tab. */
    private static final Object[][] GATED = {
            {R.id.adress_tv, MineAddressActivity.class}, {R.id.all_view, MineCompeteActivity.class},
            {R.id.buying_view, MineCompeteActivity.class}, {R.id.buyed_view, MineCompeteActivity.class},
            {R.id.nobuy_view, MineCompeteActivity.class}, {R.id.pay_view, MineCompeteActivity.class},
            {R.id.paibi_view, CompeteCoinActivity.class}, {R.id.jifen_view, IntegralInfoActivity.class},
            {R.id.zengbi_view, IncreaseCoinActivity.class}, {R.id.info_tv, CommissionInfoActivity.class},
            {R.id.shaidan_tv, MineShaiDanActivity.class}, {R.id.order_tv, MineOrderActivity.class},
            {R.id.msg, MineMsgActivity.class}, {R.id.qiandao_tv, SignInActivity.class},
            {R.id.sjq_tv, MineCouponActivity.class}, {R.id.share_tv, ShareActivity.class},
            {R.id.team_tv, MineTeamActivity.class}, {R.id.login_tv, LoginActivity.class},
            {R.id.header_img, MineInfoActivity.class}};
    /** The entries that open without a login. */
    private static final Object[][] OPEN = {
            {R.id.center_tv, ServiceCenterActivity.class}, {R.id.set, SetActivity.class},
            {R.id.help_tv, NewPeopleHelpActivity.class}, {R.id.renzheng_tv, NameAuthenticationActivity.class}};

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private static MineFragment mineTab(MainActivity main) {
        // Selecting page 4 brings up the mine tab before its fragment is looked up.
        main.setCurrentItem(4);
        return MainActivityTest.fragment(main, MineFragment.class);
    }

    private static String text(MineFragment mine, int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    /** Taps the entry and answers the screen it started, or null. */
    private static Intent tap(MainActivity main, MineFragment mine, int id) {
        mine.getView().findViewById(id).performClick();
        //ButterKnife takes the next tap only after the main looper has run
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each tap reads only
        // what it started itself, and null when it started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(MainActivity main, MineFragment mine, Object[][] entries, boolean loggedIn) {
        for (Object[] e : entries) {
            Intent started = tap(main, mine, (int) e[0]);
            // Logged out, every entry in the table is expected to lead to LoginActivity. A tap
            // that starts nothing leaves started null, and the test fails there.
            Class<?> expected = loggedIn ? (Class<?>) e[1] : LoginActivity.class;
            assertEquals(expected.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutShowsTheLoginPromptAndEveryGatedEntryAsksForALogin() {
        // The coin name is put into the store's texts before main is built, and the wait below
        // looks for it on the tab.
        backend.store.texts.put("virtual_name", "竞币");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MineFragment mine = mineTab(main);

        Wait.until("the coin names", () -> text(mine, R.id.jingbi_text).equals("竞币"));
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.login_tv).getVisibility());
        assertEquals("登录/", text(mine, R.id.login_tv));
        assertEquals("注册", text(mine, R.id.register_tv));
        assertEquals("0", text(mine, R.id.paibi_tv));
        // renzheng_tv is disabled while logged out, yet it is still tapped below as an OPEN entry.
        assertFalse(mine.getView().findViewById(R.id.renzheng_tv).isEnabled());

        assertOpens(main, mine, GATED, false);
        // OPEN entries are expected to open their own screen even when logged out, hence true.
        assertOpens(main, mine, OPEN, true);
        // gouquan_tv starts no screen; instead it switches main to the shopping tab.
        tap(main, mine, R.id.gouquan_tv);
        assertTrue(MainActivityTest.fragment(main, ShoppingFragment.class).isVisible());
    }

    @Test
    public void loggedInShowsTheMembersFiguresAndEveryEntryOpensItsScreen() {
        // Setting the avatar path before the login lets the header image load it, which the
        // GlideDrawable wait below watches for.
        backend.store.byPhone("13800138000").thumb = "uploads/head.png";
        Member.logIn("13800138000", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MineFragment mine = mineTab(main);

        // The figures arrive after the tab is shown, so the first one is awaited before the rest
        // are read at once.
        Wait.until("the member's figures", () -> text(mine, R.id.paibi_tv).equals("50"));
        assertEquals(View.GONE, mine.getView().findViewById(R.id.login_tv).getVisibility());
        assertEquals("竞拍达人", text(mine, R.id.register_tv));
        assertEquals("20", text(mine, R.id.zengbi_tv));
        assertEquals("1200", text(mine, R.id.jifen_tv));
        assertEquals("0.00", text(mine, R.id.all_tv));
        assertEquals("未认证", text(mine, R.id.real_tv));
        assertTrue(mine.getView().findViewById(R.id.renzheng_tv).isEnabled());
        ImageView header = mine.getView().findViewById(R.id.header_img);
        Wait.until("the avatar", () -> header.getDrawable() instanceof GlideDrawable);

        assertOpens(main, mine, GATED, true);
        assertOpens(main, mine, OPEN, true);
        // nobuy_view opens the bid screen on tab 3, passed as the position extra.
        assertEquals(3, tap(main, mine, R.id.nobuy_view).getIntExtra("position", -1));
    }

    @Test
    public void loggingOutInTheSettingsResetsTheMineTab() {
        backend.store.byPhone("13800138000").thumb = "uploads/head.png";
        Member.logIn("13800138000", "123456");
        // The controller is kept so that the intent SetActivity starts can later be delivered to
        // this same main.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MineFragment mine = mineTab(main);
        ImageView header = mine.getView().findViewById(R.id.header_img);
        // Both the figures and the avatar must have loaded, so the reset below has real values to
        // clear.
        Wait.until("the member's figures", () -> text(mine, R.id.jifen_tv).equals("1200"));
        Wait.until("the avatar", () -> header.getDrawable() instanceof GlideDrawable);

        Intent settings = tap(main, mine, R.id.set);
        SetActivity set = Robolectric.buildActivity(SetActivity.class, settings).setup().get();
        set.findViewById(R.id.exit_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // newIntent hands main the intent that the logout started, and this is what brings the
        // mine tab back to its logged-out state.
        controller.newIntent(shadowOf(set).getNextStartedActivity());

        assertFalse(User.isLogin());
        for (int id : new int[]{R.id.paibi_tv, R.id.zengbi_tv, R.id.jifen_tv, R.id.all_tv, R.id.today_tv}) {
            assertEquals("0", text(mine, id));
        }
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.login_tv).getVisibility());
        assertEquals("注册", text(mine, R.id.register_tv));
        // The header falls back to the normal_header drawable.
        assertEquals(R.drawable.normal_header, shadowOf(header.getDrawable()).getCreatedFromResId());
    }
}
