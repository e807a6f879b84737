/*
 * Lists the wheel's recent winners from a JSONArray given by setData, which replaces any earlier
 * array. Each row reads the element's "name" and "title", and the row count is 0 while no array is
 * set.
 */
package com.solratra.auction.ui.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solratra.auction.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wheel's latest winners, one row per winningList entry: the winner's name and the prize.
 */
public class RewardListAdapter extends RecyclerView.Adapter<RewardListAdapter.ViewHolder> {

    private Context context;
    /**
     * Null until setData and kept by reference, not copied.
     */
    private JSONArray data;

    public RewardListAdapter(Context context) {
        this.context = context;
    }

    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_reward, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding expects each element within range to be a JSON object, since optJSONObject gives
        // null otherwise.
        JSONObject obj = data.optJSONObject(position);
        holder.leftTv.setText(obj.optString("name"));
        // A title of, say, "50积分" is shown as "获得 50积分"; a missing title gives an empty string
        // after the prefix.
        holder.rightTv.setText("获得 " + obj.optString("title"));
    }

    @Override
    public int getItemCount() {
        // A null array means zero rows, so binding never runs before setData.
        return data == null ? 0 : data.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.left_tv)
        TextView leftTv;
        @BindView(R.id.right_tv)
        TextView rightTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Unlike the other adapters here, the row is bound without AutoUtils.auto, so its
            // sizes are not adapted.
            ButterKnife.bind(this, itemView);
        }
    }
}
