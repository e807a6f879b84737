/*
 * Checks the team screen against a local backend that is started before each test and stopped
 * after it. A member who invited one other member sees exactly one row, showing that invitee's
 * name and join time. The invitee, whose own team is empty, sees the empty view in place of the
 * refreshable list. Each test logs in first, then builds the activity, then waits for the
 * asynchronous load before asserting.
 */
package com.solratra.auction.ui.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MineTeamActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void showsTheMembersTheMemberInvited() {
        Member.logIn("13800138000", "123456");
        MineTeamActivity team = Robolectric.buildActivity(MineTeamActivity.class).setup().get();
        RecyclerView recycler = team.findViewById(R.id.recycler);
        // Two waits are needed. The adapter count changes when the response arrives, but the row
        // view exists only after the RecyclerView lays it out, so getChildAt(0) could still be
        // null after the first wait.
        Wait.until("the team", () -> recycler.getAdapter().getItemCount() == 1);
        Wait.until("the row", () -> recycler.getChildCount() == 1);

        View row = recycler.getChildAt(0);
        assertEquals("小李", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        // The expected text is built from the invitee's stored join time in milliseconds,
        // formatted with the same minute-precision pattern. The assertion therefore follows
        // whatever value the backend seeded.
        String joined = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(backend.store.byPhone("13900139000").joined));
        assertEquals(joined, ((TextView) row.findViewById(R.id.time_tv)).getText().toString());
        // When a row is present, the empty view must stay hidden.
        assertEquals(View.GONE, team.findViewById(R.id.toast_view).getVisibility());
    }

    @Test
    public void anEmptyTeamShowsTheEmptyView() {
        Member.logIn("13900139000", "123456");
        MineTeamActivity team = Robolectric.buildActivity(MineTeamActivity.class).setup().get();
        Wait.until("the empty view", () -> team.findViewById(R.id.toast_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, team.findViewById(R.id.refreshLayout).getVisibility());
    }
}
