/*
 * Runs WebSocketService against a local Backend and checks how the service routes each pushed
 * frame by its code field. The test subscribes itself on the default EventBus, collects what is
 * posted in events, and listens for the local broadcast separately. connect() runs first; the test
 * then pushes a code 2 frame, a code -1 frame and a non-JSON frame in turn, waiting for each
 * effect.
 */
package com.solratra.auction.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.solratra.auction.Wait;
import com.solratra.auction.ui.LoginActivity;
import com.solratra.auction.websocket.event.WebSocketSendDataErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebSocketServiceTest {

    private Backend backend;
    private ServiceController<WebSocketService> service;
    /**
     * CopyOnWriteArrayList lets received() and the Wait conditions iterate the list while a
     * subscriber appends to it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * EventBus matches subscribers by parameter type, so only JSONObject and
     * WebSocketSendDataErrorEvent posts land in events.
     */
    @Subscribe
    public void onResponse(JSONObject response) {
        events.add(response);
    }

    @Subscribe
    public void onError(WebSocketSendDataErrorEvent error) {
        events.add(error);
    }

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Registering before the service is created means nothing the service posts can go out
        // ahead of the subscription.
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(WebSocketService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    /** Pushes until the socket is open and the first message arrives. */
    private void connect() {
        Wait.until("the socket", () -> {
            backend.push("{\"code\":1,\"msg\":\"hello\"}");
            // Repeated pushes can leave several hello messages in events; only the first is
            // checked.
            return !events.isEmpty();
        });
    }

    private boolean received(String msg) {
        for (Object e : events) {
            if (e instanceof JSONObject && msg.equals(((JSONObject) e).optString("msg"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPushedMessageReachesEventBusAsItsCodeRoutesIt() throws Exception {
        connect();
        assertEquals("hello", ((JSONObject) events.get(0)).getString("msg"));

        // A one-element array, because the anonymous receiver can only capture effectively final
        // variables.
        String[] notices = new String[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices[0] = intent.getStringExtra("msg");
            }
        }, new IntentFilter("notifity"));
        backend.push("{\"code\":2,\"msg\":\"成交了\",\"data\":{}}");
        Wait.until("the notice", () -> notices[0] != null);
        assertEquals("成交了", notices[0]);
        // A code 2 frame is both broadcast with its msg and posted to EventBus.
        Wait.until("the event", () -> received("成交了"));

        backend.push("{\"code\":-1,\"msg\":\"登录失效\"}");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        Wait.until("login", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A code -1 frame opens the login screen, and its message is not posted.
        assertFalse(received("登录失效"));

        backend.push("not json");
        // Only the newest event is checked, because the earlier JSONObjects stay in the list.
        Wait.until("the error", () -> events.get(events.size() - 1) instanceof WebSocketSendDataErrorEvent);
    }
}
