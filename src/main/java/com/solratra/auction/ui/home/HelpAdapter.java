/*
 * Shows each string of the b4_help array resource as a text row. The array is read once in the
 * constructor, so the rows stay fixed for the adapter's life and no notify call is ever needed.
 * Rows use the shared adapter_text layout, and this adapter handles no taps.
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

/**
 * The fixed help entries (R.array.b4_help), one row each.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> {

    private Context context;
    private String[] items;

    public HelpAdapter(Context context) {
        this.context = context;
        // Read from the context's resources at construction, so the strings are in whatever locale
        // is current at that moment.
        items = context.getResources().getStringArray(R.array.b4_help);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemTv.setText(items[position]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_tv)
        TextView itemTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Applies the autolayout library's screen scaling to the row once, when the holder is
            // created, not on each bind.
            AutoUtils.auto(itemView);
        }
    }
}
