/*
 * Robolectric tests of the settings screen, each against a fresh Backend: the version label, the
 * cache size that is shown and then cleared, the about page text compared with the backend's help
 * page content, and logging out.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static com.solratra.auction.ui.RegisterActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Wait.until("idle", () -> true);
        backend.stop();
    }

    @Test
    public void showsTheVersionAndTheCacheSizeAndClearsTheCache() throws Exception {
        // Writes a 3 KiB file (3 * 1024 zero bytes) under the app cache dir, so the screen has a
        // known size to show as "3K".
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3 * 1024]);
        }
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        TextView cache = set.findViewById(R.id.cache_tv);
        assertEquals("V1.0", ((TextView) set.findViewById(R.id.version_tv)).getText().toString());
        // The size is filled in asynchronously, so the test waits for the label rather than
        // reading it at once.
        Wait.until("the cache size", () -> "3K".equals(cache.getText().toString()));

        // Clearing resets the label to "0K" and deletes the file that was written above.
        click(set, R.id.qlhc_view);
        Wait.until("the cleared cache", () -> "0K".equals(cache.getText().toString()));
        assertFalse(file.exists());
    }

    @Test
    public void aboutUsOpensAndShowsTheStandInsText() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(set, R.id.gywm_tv);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        TextView text = about.findViewById(R.id.content_tv);
        Wait.until("the text", () -> text.length() > 0);
        // The expected text is the backend's about page content passed through Html.fromHtml, so
        // markup in the content does not break the comparison.
        String content = backend.store.helpPages.getJSONObject("关于我们").getString("content");
        assertEquals(Html.fromHtml(content).toString(), text.getText().toString());
    }

    @Test
    public void logOutClearsTheMemberAndReturnsToMain() {
        // Logs in first, so logging out has a member to clear.
        Member.logIn("13800138000", "123456");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(set, R.id.exit_tv);
        assertFalse(User.isLogin());
        // After logout the member id reads as an empty string, not null.
        assertEquals("", User.getMemberId());
        Intent main = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Both flags return to the existing main screen instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
    }
}
