/*
 * Binds a JSONArray of auction objects straight into NewHomeTabAdapter's card, reading image,
 * title, current price and the start and end counters by key. setData swaps the whole array, and
 * getObj returns the raw object at a tapped position. The price, time and state label come from
 * NewHomeTabAdapter.setTime, so both grids label states the same way.
 */
package com.solratra.auction.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.solratra.auction.R;
import com.solratra.auction.utils.OnItemClickListener;
import com.solratra.auction.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Auction grid on raw indexList rows; its owner reloads it every second, so the countdown comes
 * fresh from each reply and no thread counts it down here.
 */
public class HomeTabAdapter extends RecyclerView.Adapter<NewHomeTabAdapter.ViewHolder> {

    private Context context;
    /**
     * Null until the first setData; getItemCount treats that as an empty grid.
     */
    private JSONArray data;
    private OnItemClickListener onItemClick;

    public HomeTabAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public JSONObject getObj(int position) {
        // optJSONObject returns null instead of throwing for an index out of range or an entry
        // that is not an object.
        return data.optJSONObject(position);
    }

    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public NewHomeTabAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewHomeTabAdapter.ViewHolder holder = new NewHomeTabAdapter.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.adapter_home_tab, parent, false));
        // Attached once per created holder. It reads onItemClick at tap time, so a later
        // setOnItemClickListener still applies.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClick != null) {
                onItemClick.onItemClick(holder.getLayoutPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(NewHomeTabAdapter.ViewHolder holder, int position) {
        // Entries must be JSON objects: optJSONObject gives null for anything else, and the reads
        // below need an object.
        JSONObject obj = data.optJSONObject(position);
        // Both img_url and thumb go to Utils.getImgUrl; a missing key arrives as optString's
        // default.
        Glide.with(context).load(Utils.getImgUrl(obj.optString("img_url"), obj.optString("thumb"))).into(holder.imgView);
        holder.titleTv.setText(obj.optString("title"));
        // A missing active_time or expire reads as 0. With both at 0, setTime skips the
        // not-started branch and shows the card as ended.
        NewHomeTabAdapter.setTime(holder, obj.optString("current_price"), obj.optLong("active_time"), obj.optLong("expire"));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.length();
    }
}
