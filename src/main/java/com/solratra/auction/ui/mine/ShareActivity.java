package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;

/**
 * 邀请好友：把邀请文字交给系统的分享面板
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
        contentTv.setText("我在" + getString(R.string.app_name) + "参与竞拍，好物低价拍回家，快来和我一起吧！");
    }

    @OnClick(R.id.share_btn)
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, contentTv.getText().toString());
        startActivity(Intent.createChooser(intent, "分享到"));
    }
}
