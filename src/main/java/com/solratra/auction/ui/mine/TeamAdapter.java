/*
 * Shows team members in a RecyclerView, one TeamBean per row with avatar, name and join time.
 * setData swaps in a whole new list rather than appending, and getItemCount treats a missing list
 * as empty, so the adapter can be attached before any data arrives.
 */
package com.solratra.auction.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.solratra.auction.R;
import com.solratra.auction.bean.TeamBean;
import com.solratra.auction.utils.Utils;
import com.solratra.auction.widget.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Team member rows: avatar, name and the time they joined. setData replaces the rows.
 */
public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.ViewHolder> {

    private Context context;
    /**
     * Null until setData; the caller's list is kept by reference, so changes to it show only after
     * another setData or notify call.
     */
    private List<TeamBean> list;

    public TeamAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the previous rows; passing null leaves the list empty.
     */
    public void setData(List<TeamBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_team, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TeamBean bean = list.get(position);
        // Utils.getImgUrl turns the bean's thumb into the address Glide loads; if that fails the
        // default header drawable is shown.
        Glide.with(context).load(Utils.getImgUrl(bean.getThumb())).error(R.drawable.normal_header)
                .into(holder.headImg);
        holder.nameTv.setText(bean.getName());
        holder.timeTv.setText(bean.getTime());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.head_img)
        CircleImageView headImg;
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.time_tv)
        TextView timeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Fields are bound before AutoUtils.auto adapts the row's sizes to the screen.
            AutoUtils.auto(itemView);
        }
    }
}
