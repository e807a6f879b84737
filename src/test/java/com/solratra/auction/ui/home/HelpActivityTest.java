/*
 * A Robolectric test that opens help from the home tab's bangz_view and checks that its list shows
 * the b4_help string array. It then adds a RecyclerViewFragment made with newInstance(0) to the
 * same activity and checks that it shows the same entries.
 */
package com.solratra.auction.ui.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solratra.auction.R;
import com.solratra.auction.base.RecyclerViewFragment;
import com.solratra.auction.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private static String row(RecyclerView list, int position) {
        // The row must already be laid out, or the view holder lookup finds nothing, and its item
        // view must be a TextView.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void helpFromTheHomeTabListsTheHelpEntries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bangz_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // Idling the main looper lets the list get its adapter and lay out its rows before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] entries = help.getResources().getStringArray(R.array.b4_help);
        assertEquals("帮助", ((TextView) help.findViewById(R.id.action_title)).getText().toString());
        RecyclerView list = help.findViewById(R.id.recycler);
        assertEquals(entries.length, list.getAdapter().getItemCount());
        assertEquals(entries[2], row(list, 2));

        RecyclerViewFragment other = RecyclerViewFragment.newInstance(0);
        // commitNow attaches the fragment over the activity content at once; the idle that follows
        // lets its list load.
        help.getSupportFragmentManager().beginTransaction().add(android.R.id.content, other).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView otherList = other.getView().findViewById(R.id.recycler);
        // The same count and first entry show that this fragment lists the b4_help entries too.
        assertEquals(entries.length, otherList.getAdapter().getItemCount());
        assertEquals(entries[0], row(otherList, 0));
    }
}
