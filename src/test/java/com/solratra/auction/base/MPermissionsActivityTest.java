/*
 * Drives the service-center screen under Robolectric against a backend started for each test, to
 * check how a tap on the phone number handles the CALL_PHONE permission. With the permission
 * granted, the tap starts a call intent directly. Once the permission is denied, the same tap asks
 * for it with request code 100. The test then feeds the screen a denied result, which shows a
 * toast and starts nothing, and a granted result, which places the call. The backend is stopped
 * after every test.
 */
package com.solratra.auction.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.mine.ServiceCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MPermissionsActivityTest {

    /**
     * The one permission the screen checks and requests, used both to grant or deny it and as the
     * expected requested array.
     */
    private static final String[] CALL = {Manifest.permission.CALL_PHONE};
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
    public void theCallPermissionDialsWhenGrantedAndIsAskedForOtherwiseThenDialsOrSaysItWasRefused() {
        ServiceCenterActivity center = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
        TextView tel = center.findViewById(R.id.tel_tv);
        String number = backend.store.helpPages.getJSONObject("客服中心").getString("tel");
        // The number comes from the backend's help page after the screen loads, so a click before
        // this wait would act on an empty field; endsWith lets the field carry text ahead of the
        // number.
        Wait.until("the phone number", () -> tel.getText().toString().endsWith(number));
        ShadowActivity shadow = shadowOf(center);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        app.grantPermissions(CALL);
        tel.performClick();
        // When the permission is granted, no permission request is recorded and the click goes
        // straight to the call.
        assertNull(shadow.getLastRequestedPermission());
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());

        app.denyPermissions(CALL);
        // Runs the queued main-looper work so the screen sees the denied state before the next
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        tel.performClick();
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(CALL, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        center.onRequestPermissionsResult(100, CALL, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限取消不能使用打电话功能", ShadowToast.getTextOfLatestToast());
        // After a refusal nothing is started, so the queue of started activities is empty.
        assertNull(shadow.getNextStartedActivity());
        center.onRequestPermissionsResult(100, CALL, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:" + number, shadow.getNextStartedActivity().getDataString());
    }
}
