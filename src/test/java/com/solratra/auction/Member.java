/*
 * Drives LoginActivity under Robolectric as a user would: it types into both fields, clicks login,
 * runs the main looper until the screen finishes, destroys it, and then checks the stored login
 * state.
 */
package com.solratra.auction;

import android.widget.EditText;

import com.solratra.auction.bean.User;
import com.solratra.auction.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Logs a member of the stand-in in through LoginActivity, as a user would.
 */
public final class Member {

    private Member() {
    }

    public static void logIn(String phone, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_pass)).setText(password);
        login.findViewById(R.id.login_tv).performClick();
        // Waits for isFinishing, so a login that never closes the screen fails on Wait's timeout
        // instead of at the check below.
        Wait.until("the login", login::isFinishing);
        controller.destroy();
        if (!User.isLogin()) {
            throw new AssertionError("not logged in");
        }
    }
}
