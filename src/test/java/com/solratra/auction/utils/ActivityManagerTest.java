/*
 * Checks that ActivityManager's shared instance counts each activity from creation until it is
 * destroyed, and that finishActivity with a class finishes only activities of that class. Counts
 * are compared with the size taken at the start rather than with fixed numbers.
 */
package com.solratra.auction.utils;

import com.solratra.auction.ui.LoginActivity;
import com.solratra.auction.ui.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    @Test
    public void screensAreCountedUntilTheyGoAndOneClassCanBeClosed() {
        ActivityManager manager = ActivityManager.getActivityManager();
        int before = manager.getActivitySize();
        ActivityController<SetActivity> set = Robolectric.buildActivity(SetActivity.class).setup();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(before + 2, manager.getActivitySize());

        // Finishing alone leaves the count unchanged; it drops only after destroy, so an activity
        // stays registered until it is destroyed.
        ActivityManager.finishActivity(LoginActivity.class);
        assertTrue(login.get().isFinishing());
        assertFalse(set.get().isFinishing());
        login.destroy();
        assertEquals(before + 1, manager.getActivitySize());

        set.destroy();
        assertEquals(before, manager.getActivitySize());
    }
}
