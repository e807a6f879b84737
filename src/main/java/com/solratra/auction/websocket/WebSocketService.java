/*
 * Routes each text response from the web socket by its integer "code" field. Positive codes are
 * posted on EventBus as the parsed JSONObject, codes -1, -2 and -11 open the login screen, and any
 * other code shows its "msg" as a toast. Codes 2 and 3 also send a local "notifity" broadcast
 * carrying "msg". A null response or a parse failure is posted as a WebSocketSendDataErrorEvent.
 */
package com.solratra.auction.websocket;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solratra.auction.ui.LoginActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.websocket.event.WebSocketSendDataErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WebSocketService extends AbsBaseWebSocketService {

    @Override
    protected String getConnectUrl() {
        return com.solratra.auction.utils.SysConstant.ws_url;
    }

    @Override
    protected void dispatchResponse(final String response) {
        try {
            // A null response cannot be parsed, so it is reported as an error event straight away.
            if (response == null) {
                EventBus.getDefault().post(new WebSocketSendDataErrorEvent("", response, "出价失败"));
                return;
            }
            JSONObject obj = new JSONObject(response);
            // optInt gives 0 when "code" is missing or not a number, so such a message falls
            // through to the toast branch.
            int code = obj.optInt("code");

            // This is not exclusive with the branch below: codes 2 and 3 are broadcast and then
            // also posted on EventBus.
            if (code == 3 || code == 2) {
                Intent intent = new Intent("notifity");
                intent.putExtra("msg", obj.optString("msg"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }

            if (code > 0) {
                EventBus.getDefault().post(obj);
            } else if (-1 == code || -2 == code || -11 == code) {  // 用户登录失效
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // The toast is posted to the main looper, so it shows on the UI thread whichever
                // thread called dispatchResponse.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showToast(WebSocketService.this.getApplicationContext(), obj.optString("msg"));
                    }
                });
            }
        } catch (Exception e) {
            // Catches JSONException from malformed text as well as anything thrown while
            // dispatching.
            EventBus.getDefault().post(new WebSocketSendDataErrorEvent("", response, "出价失败"));
        }
    }
}
