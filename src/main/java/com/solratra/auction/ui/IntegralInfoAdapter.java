/*
 * Backs a RecyclerView with a JSONArray. setData swaps in a new array and redraws, and each row
 * binds the title, time and score strings of the object at its position.
 */
package com.solratra.auction.ui;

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
 * Rows of api/score/detail: what the points were for, when, and the signed amount.
 */
public class IntegralInfoAdapter extends RecyclerView.Adapter<IntegralInfoAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts empty, so getItemCount is 0 before any data arrives.
     */
    private JSONArray array = new JSONArray();

    public IntegralInfoAdapter(Context context) {
        this.context = context;
    }

    public void setData(JSONArray array) {
        // A null array becomes an empty one, which clears the list instead of failing in
        // getItemCount.
        this.array = array == null ? new JSONArray() : array;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_integral_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject obj = array.optJSONObject(position);
        holder.titleTv.setText(obj.optString("title"));
        holder.timeTv.setText(obj.optString("time"));
        // The score is shown exactly as received, with no formatting added.
        holder.scoreTv.setText(obj.optString("score"));
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.score_tv)
        TextView scoreTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
