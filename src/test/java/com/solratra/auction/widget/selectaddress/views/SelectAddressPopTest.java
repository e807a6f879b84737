/*
 * Shows SelectAddressPop in a bare Activity with a preset address and drives its three ListViews
 * by clicks. The test checks that each level lists the children of the row checked above it, that
 * a new choice clears the checks below, and that the last pick reports three codes and dismisses
 * the popup.
 */
package com.solratra.auction.widget.selectaddress.views;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.solratra.auction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectAddressPopTest {

    /** Rows of the list and the checked one, e.g. "3@1". */
    private static String state(View pop, int id) {
        ListView list = pop.findViewById(id);
        return list.getAdapter().getCount() + "@" + list.getCheckedItemPosition();
    }

    @Test
    public void eachLevelListsTheChildrenOfTheOneChosenAbove() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] chosen = new String[1];
        SelectAddressPop pop = new SelectAddressPop();
        pop.setSelectAddresFinish((p, c, a) -> chosen[0] = p + " " + c + " " + a);
        pop.setAddress("440000", "440300", "440305");
        pop.show(host.getFragmentManager(), "address");
        // show() only commits a fragment transaction; idling the looper runs it, so getView()
        // returns the inflated view.
        shadowOf(Looper.getMainLooper()).idle();
        View view = pop.getView();
        // The preset is found and checked: 4 provinces with row 3 checked, 2 cities with row 1,
        // and 3 areas with row 2.
        assertEquals("4@3 2@1 3@2", state(view, R.id.province_list) + " " + state(view, R.id.city_list)
                + " " + state(view, R.id.area_list));

        ((ListView) view.findViewById(R.id.province_list)).performItemClick(null, 0, 0);
        // After province row 0, its one city is listed unchecked (-1 is
        // ListView.INVALID_POSITION), and the area list stays empty until a city is picked.
        assertEquals("1@-1 0@-1", state(view, R.id.city_list) + " " + state(view, R.id.area_list));
        ((ListView) view.findViewById(R.id.city_list)).performItemClick(null, 0, 0);
        assertEquals("4@-1", state(view, R.id.area_list));
        ((ListView) view.findViewById(R.id.area_list)).performItemClick(null, 2, 0);
        // Idling lets queued work finish before the reported codes for rows 0, 0 and 2 and the
        // popup's removal are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("110000 110100 110105", chosen[0]);
        assertFalse(pop.isAdded());
    }
}
