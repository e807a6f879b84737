/*
 * initData reads the path list and the start index from the launching intent. It builds one
 * Glide-loaded ImageView per page and keeps the title in the form current/total. The delete action
 * does not change the list; it only reports the shown position back in the activity result.
 */
package com.solratra.auction.widget.imagepager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.solratra.auction.R;
import com.solratra.auction.base.IBaseActivity;

import java.util.ArrayList;

/**
 * Full-screen photos: pages through "image_urls" (local paths or URLs), starting at
 * "image_index". The action bar's 删除 closes the screen with result 30 and the shown photo's
 * index as "item", for the caller to drop it.
 */
public class ImagePagerActivity extends IBaseActivity {

    @BindView(R.id.pager)
    ViewPager pager;
    /**
     * Used by the adapter, the page listener and the titles; it is never changed here, so the page
     * count stays fixed.
     */
    private ArrayList<String> urls;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
        setActionMoreContent("删除");
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(mContext);
                Glide.with(mContext).load(urls.get(position)).into(img);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based and the title is 1-based: the third of five photos reads
                // 3/5.
                setTitle((position + 1) + "/" + urls.size());
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        // Moving to index 0 selects no new page, so no callback fires; the title for the start
        // page is therefore set directly.
        pager.setCurrentItem(index);
        setTitle((index + 1) + "/" + urls.size());
    }

    @Override
    public void moreListener() {
        // Only the 0-based position is returned; the caller owns the list and removes the photo.
        setResult(30, new Intent().putExtra("item", pager.getCurrentItem()));
        finish();
    }
}
