/*
 * Shows published 晒单 posts from a list of ShaiDanBean that grows as pages are appended and is
 * emptied by clear. Binding loads the avatar and photos with Glide, fills the text fields and
 * passes the score to the StarView. The five photo ImageViews are fixed slots bound as one list
 * and filled in order from the post's thumbs, with unused slots hidden.
 */
package com.solratra.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.solratra.auction.R;
import com.solratra.auction.bean.ShaiDanBean;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.CircleImageView;
import com.solratra.auction.widget.StarView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of published 晒单 posts: the poster's avatar, name and time, the score, the remark, the
 * goods title and up to five photos. setData appends, so paged callers add page after page.
 */
public class ShaiDanedAdapter extends RecyclerView.Adapter<ShaiDanedAdapter.ViewHolder> {

    private Context context;
    /**
     * Owned here and empty at start; clear followed by setData is how a fresh first page replaces
     * old rows.
     */
    private List<ShaiDanBean> list = new ArrayList<>();

    public ShaiDanedAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike the other list adapters, a null page is skipped here, though the rows are still
     * redrawn.
     */
    public void setData(List<ShaiDanBean> list) {
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_shaidaned, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShaiDanBean bean = list.get(position);
        // If the avatar cannot be loaded the default header drawable is shown in the circle view.
        Glide.with(context).load(Utils.getImgUrl(bean.getHead())).error(R.drawable.normal_header)
                .into(holder.headImg);
        holder.nameTv.setText(bean.getName());
        holder.timeTv.setText(bean.getTime());
        holder.starView.setStar(bean.getScore(), 0);
        holder.remarkTv.setText(bean.getRemark());
        holder.titleTv.setText(bean.getTitle());
        List<String> thumbs = bean.getThumbs();
        // The loop walks the slots, not the thumbs, so a post with seven thumbs shows only the
        // first five, and one with two fills img_1 and img_2 and hides the other three.
        for (int i = 0; i < holder.imgs.size(); i++) {
            ImageView img = holder.imgs.get(i);
            if (thumbs != null && i < thumbs.size()) {
                img.setVisibility(View.VISIBLE);
                Glide.with(context).load(Utils.getImgUrl(thumbs.get(i))).centerCrop().into(img);
            } else {
                // Hiding matters for recycled holders, which would otherwise still show a previous
                // post's extra photos.
                img.setVisibility(View.GONE);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.head_img)
        CircleImageView headImg;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.star_view)
        StarView starView;
        @BindView(R.id.remark_tv)
        TextView remarkTv;
        @BindView(R.id.title_tv)
        TextView titleTv;
        /**
         * BindViews keeps the ids in the order given, so imgs index i is the view img_(i+1).
         */
        @BindViews({R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5})
        List<ImageView> imgs;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }
    }
}
