/*
 * Shows an invitation sentence built from the app name, and on the share button sends that text
 * through the WeChat SDK to a chat session. The text view is the one source of the message:
 * onClick reads back whatever initData put there.
 */
package com.solratra.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.wxapi.WeiXApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 邀请好友：把邀请文字经微信 SDK 分享给微信好友
 */
public class ShareActivity extends IBaseActivity {
    @BindView(R.id.content_tv)
    TextView contentTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }

    @Override
    public void initData() {
        setTitle("邀请好友");
        // The app name comes from string resources, so the sentence follows the name the app is
        // built with.
        contentTv.setText("我在" + getString(R.string.app_name) + "参与竞拍，好物低价拍回家，快来和我一起吧！");
    }

    @OnClick(R.id.share_btn)
    public void onClick(View view) {
        // The same string serves as the text object's content and as the message description.
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(contentTv.getText().toString()));
        msg.description = contentTv.getText().toString();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneSession sends to a single chat rather than to Moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //没有装微信时 SDK 答 false
        if (!WXAPIFactory.createWXAPI(mContext, WeiXApp.APP_ID, true).sendReq(req)) {
            // Only a false return from sendReq shows this toast; nothing is shown when it returns
            // true.
            CustomToast.showToast(mContext, "分享失败");
        }
    }
}
