package com.solratra.auction.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Holds one websocket to getConnectUrl() while the service lives and connects again a few seconds
 * after it fails or is closed by the server. Each text message goes to dispatchResponse on
 * OkHttp's reader thread. Clients bind and send through WebSocketBinder; text that cannot be sent
 * (also while waiting to reconnect) gives dispatchResponse(null).
 */
public abstract class AbsBaseWebSocketService extends Service {

    private static final long RECONNECT_DELAY = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private WebSocket webSocket;
    private boolean destroyed;

    protected abstract String getConnectUrl();

    protected abstract void dispatchResponse(String response);

    public class WebSocketBinder extends Binder {
        public void sendText(String text) {
            if (webSocket == null || !webSocket.send(text)) {
                dispatchResponse(null);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new WebSocketBinder();
    }

    private void connect() {
        webSocket = client.newWebSocket(new Request.Builder().url(getConnectUrl()).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                dispatchResponse(text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                reconnect(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                reconnect(ws);
            }
        });
    }

    /**
     * Only the current socket reconnects, once, and never after onDestroy.
     */
    private void reconnect(WebSocket ws) {
        handler.post(() -> {
            if (!destroyed && ws == webSocket) {
                webSocket = null;
                handler.postDelayed(this::connect, RECONNECT_DELAY);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }
}
