/*
 * Lists help articles held in a JSONArray, showing each element's "title" in a row. setData
 * replaces the whole array, and a tap hands the row's position to the listener, which can then
 * call getObj with it to read the full article object. Until setData runs the list has no rows.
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

import com.solratra.auction.R;
import com.solratra.auction.utils.OnItemClickListener;
import com.zhy.autolayout.utils.AutoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Help article rows from helpList's data array: each shows its title, and a tap reports the row.
 */
public class NewPeopleHelpAdapter extends RecyclerView.Adapter<NewPeopleHelpAdapter.ViewHolder> {

    private Context context;
    /**
     * Null until setData; getItemCount guards against that, while getObj and binding rely on it
     * being set.
     */
    private JSONArray array;
    private OnItemClickListener onItemClickListener;

    public NewPeopleHelpAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(JSONArray array) {
        // The array is kept as given and not copied, so changes made to it later only show after
        // another setData.
        this.array = array;
        notifyDataSetChanged();
    }

    public JSONObject getObj(int position) {
        // optJSONObject yields null for an index out of range or an element that is not an object;
        // binding expects an object at every index below length().
        return array.optJSONObject(position);
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so binding can never run before setData.
        return array == null ? 0 : array.length();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_new_people_help, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleTv.setText(getObj(position).optString("title"));
        // The listener is read when the tap happens, so one set after binding still works; the
        // position captured here stays correct because every setData rebinds all rows.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title_tv)
        TextView titleTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
        }
    }
}
