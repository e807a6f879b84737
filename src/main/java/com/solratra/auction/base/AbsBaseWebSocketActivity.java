/*
 * Base for screens that talk over a websocket held in a service chosen by the subclass. onCreate
 * starts and binds that service and registers with EventBus. Once connected, the service's binder
 * carries outgoing text, while incoming JSON and send errors return as EventBus events handed to
 * the two abstract callbacks. onDestroy undoes all three steps.
 */
package com.solratra.auction.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.solratra.auction.websocket.AbsBaseWebSocketService;
import com.solratra.auction.websocket.event.WebSocketSendDataErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Starts and binds the websocket service for its lifetime, receives the service's messages and
 * send errors from EventBus on the main thread, and sends text through the service.
 */
public abstract class AbsBaseWebSocketActivity extends IBaseActivity {

    /**
     * Null until the asynchronous bind completes and again after a disconnect; sendText checks it
     * on every call.
     */
    private AbsBaseWebSocketService.WebSocketBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only if the service named by getWebSocketClass returns a
            // WebSocketBinder from onBind.
            binder = (AbsBaseWebSocketService.WebSocketBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    protected abstract Class<? extends AbsBaseWebSocketService> getWebSocketClass();

    protected abstract void onCommonResponse(JSONObject response);

    protected abstract void onErrorResponse(WebSocketSendDataErrorEvent response);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, getWebSocketClass());
        // Starting before binding keeps the service alive as a started service too, so unbinding
        // alone does not end it; the stopService in onDestroy does.
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);
    }

    /**
     * Any JSONObject posted on the default bus reaches this subscriber, whichever thread posted
     * it, and is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(JSONObject response) {
        onCommonResponse(response);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(WebSocketSendDataErrorEvent event) {
        onErrorResponse(event);
    }

    /**
     * Sends text over the websocket; before the service is bound it fails like a lost send.
     */
    public void sendText(String text) {
        if (binder != null) {
            binder.sendText(text);
        } else {
            onErrorResponse(new WebSocketSendDataErrorEvent(text, null, "出价失败"));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps events from reaching a screen that is being torn down.
        EventBus.getDefault().unregister(this);
        unbindService(connection);
        stopService(new Intent(this, getWebSocketClass()));
        super.onDestroy();
    }
}
