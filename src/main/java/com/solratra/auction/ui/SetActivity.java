/*
 * Runs the settings screen: shows the app version and the cache size, opens the about page, clears
 * the cache and logs out. The cache size is computed on a background thread into the shared cache
 * field, and a message to the main-thread handler then copies it into cacheTv.
 */
package com.solratra.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.User;
import com.solratra.auction.utils.CacheUtil;
import com.solratra.auction.utils.Utils;

public class SetActivity extends IBaseActivity {


    @BindView(R.id.cache_tv)
    TextView cacheTv;
    @BindView(R.id.version_tv)
    TextView versionTv;

    /**
     * Shown when the size cannot be computed, because a failed read leaves this value unchanged.
     */
    private String cache = "0K";

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * cacheTv; what 0 means is "the cache text is ready".
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    cacheTv.setText(cache);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        whiteStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
    }

    @Override
    public void initData() {
        setTitle("设置");
        versionTv.setText("V"+ Utils.getVersionName(mContext));
        getCache();
    }

    @OnClick({R.id.gywm_tv, R.id.qlhc_view, R.id.exit_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gywm_tv:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.qlhc_view:
                clearCache();
                break;
            case R.id.exit_tv:
                // Logging out resets the user state, then returns to MainActivity and finishes
                // every activity above it in the task.
                User.setLogin(false);
                User.clear();
                Intent intent = new Intent(mContext,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    private void getCache(){
        new Thread(()->{
            try {
                cache = CacheUtil.getTotalCacheSize(mContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Sent even when the read throws, so the label is always refreshed, with the last
            // known value after a failure.
            handler.sendEmptyMessage(0);
        }).start();
    }
    private void clearCache(){
        new Thread(()->{
            try {
                // Clearing and re-measuring run on the same thread in order, so the size shown
                // afterwards reflects the cleared cache.
                CacheUtil.clearAllCache(mContext);
                cache = CacheUtil.getTotalCacheSize(mContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }).start();
    }
}
