/*
 * Runtime-permission helper: subclasses call requestPermission and override the two empty hooks.
 * The answer comes at once when everything is already granted, or later through the system's
 * onRequestPermissionsResult.
 */
package com.solratra.auction.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: requestPermission asks only for those not yet granted and answers through
 * permissionSuccess or permissionFail with the request code.
 */
public class MPermissionsActivity extends AppCompatActivity {

    public void requestPermission(String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // Also taken for an empty permissions array, which succeeds without showing any dialog.
        if (denied.isEmpty()) {
            permissionSuccess(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, starts
        // false and so counts as failure.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // One denial is enough to fail: results [GRANTED, DENIED] give true, then false.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionSuccess(requestCode);
        } else {
            permissionFail(requestCode);
        }
    }

    /**
     * Empty hooks; a subclass overrides the ones it needs and tells requests apart by requestCode.
     */
    public void permissionSuccess(int requestCode) {
    }

    public void permissionFail(int requestCode) {
    }
}
