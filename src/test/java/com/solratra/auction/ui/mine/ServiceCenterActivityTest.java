/*
 * Opens the service center screen from the mine tab and checks it against the service page stored
 * in the local backend. The time, chat number and hotline are each shown after a fixed prefix.
 * Tapping the chat number starts a VIEW intent whose URI is built from that number.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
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
public class ServiceCenterActivityTest {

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
    public void serviceCenterFromTheMineTabShowsTheDetailsAndTheQqLinkOpensAChat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentItem(4);
        // Idles the main looper so the tab is in place before its entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.center_tv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceCenterActivity.class.getName(), intent.getComponent().getClassName());

        ServiceCenterActivity center = Robolectric.buildActivity(ServiceCenterActivity.class, intent).setup().get();
        // Expected values are read from the same stored page the backend serves, so the test
        // follows the seeded data.
        JSONObject service = backend.store.helpPages.getJSONObject("客服中心");
        TextView time = center.findViewById(R.id.time_tv);
        Wait.until("the service details", () -> time.getText().toString().equals("服务时间：" + service.getString("service_time")));
        // Only the time field is awaited, so the chat number and hotline must already be set when
        // the time appears.
        assertEquals("客服QQ：" + service.getString("qq"), ((TextView) center.findViewById(R.id.qq_tv)).getText().toString());
        assertEquals("客服热线：" + service.getString("tel"), ((TextView) center.findViewById(R.id.tel_tv)).getText().toString());

        center.findViewById(R.id.qq_tv).performClick();
        Intent chat = shadowOf(center).getNextStartedActivity();
        // The intent is only recorded, never resolved, so the test does not depend on any app
        // handling the chat scheme.
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + service.getString("qq"), chat.getDataString());
    }
}
