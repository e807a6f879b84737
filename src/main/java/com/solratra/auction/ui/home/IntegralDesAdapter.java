/*
 * Shows each entry of a JSONArray, given at construction, as one row of the shared text layout.
 * The array is held as given, and the adapter has no way to replace it or to handle taps.
 */
package com.solratra.auction.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solratra.auction.R;
import com.zhy.autolayout.utils.AutoUtils;

import org.json.JSONArray;

/**
 * One row per string of the array it is given.
 */
public class IntegralDesAdapter extends RecyclerView.Adapter<IntegralDesAdapter.ViewHolder> {

    private Context context;
    private JSONArray data;

    /**
     * data must not be null: getItemCount calls length() on it without a check.
     */
    public IntegralDesAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // optString also renders non-string entries, e.g. the number 5 shows as 5.
        holder.itemTv.setText(data.optString(position));
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_tv)
        TextView itemTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }
    }
}
