/*
 * Hosts five MineCompeteFragment tabs in a scrollable TabLayout bound to a ViewPager. Each
 * fragment is built with a status filter string, and the empty string is used for the All tab. The
 * starting tab comes from the intent's position extra. currentPos tracks the selected tab so that
 * page changes refresh that fragment and payment events reach it. The activity registers with
 * EventBus in initData and unregisters in onDestroy.
 */
package com.solratra.auction.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.bean.PaySucc;
import com.solratra.auction.ui.home.ContentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//我的竞买
public class MineCompeteActivity extends IBaseActivity {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.vp)
    ViewPager vp;

    /**
     * Starting tab index from the intent, 0 by default; it also seeds currentPos.
     */
    public int position;//跳转位置

    private List<Fragment> tabFragments;
    private int currentPos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minecompete);
    }

    @Override
    public void initData() {
        setTitle("我的竞买");
        EventBus.getDefault().register(this);
        setTab();
    }

    private void setTab() {
        position = getIntent().getIntExtra("position", 0);
        currentPos = position;
        List<String> tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();
        tabIndicators.add("全部");
        tabIndicators.add("正在买");
        tabIndicators.add("已买到");
        tabIndicators.add("未买到");
        tabIndicators.add("待付款");

        // These filter keys match the tab titles by index, so both lists must keep the same order
        // and length; the loop below assumes five entries.
        List<String> types = new ArrayList<>();
        types.add("");
        types.add("buying");
        types.add("buyed");
        types.add("nobuyed");
        types.add("nopay");
        for (int i = 0; i < 5; i++) {
            tabFragments.add(MineCompeteFragment.newInstance(types.get(i)));
        }

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(vp);
        ContentPagerAdapter contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(),
                tabIndicators, tabFragments);
        // A limit of five keeps every page attached, so no tab's view is torn down while
        // switching.
        vp.setOffscreenPageLimit(5);
        vp.setAdapter(contentAdapter);
        // Called before the listener is added, so the starting tab is not refreshed through
        // onPageSelected.
        vp.setCurrentItem(position);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Records the selected tab for paySucc and reloads the fragment that just
                    // became visible; cast or index errors are ignored.
                    currentPos = position;
                    MineCompeteFragment f = (MineCompeteFragment) tabFragments.get(position);
                    f.refresh();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Receives PaySucc on the main thread. On the All tab the paid item is updated in place
     * through paySucc; on any filtered tab it is removed. Both use the position carried by the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucc(PaySucc pay) {
        try {
            if (pay != null) {
                MineCompeteFragment f = (MineCompeteFragment) tabFragments.get(currentPos);
                if (currentPos == 0) {
                    f.paySucc(pay.getPosition());
                } else {
                    f.remove(pay.getPosition());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
