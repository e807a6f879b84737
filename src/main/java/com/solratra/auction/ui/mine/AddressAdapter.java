/*
 * Lists delivery address objects and reports which control of which row was tapped. setData
 * replaces the list reference, and getObj returns the object at a reported position. The default
 * mark is shown through default_view's selected state, which is on when the "default" field is 1.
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
import com.zhy.autolayout.utils.AutoUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * The member's delivery addresses. A tap reports the row and what was tapped: -1 the row, 0 the
 * default mark, 1 delete, 2 edit.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    private Context context;
    /**
     * Null until setData; getItemCount treats that as empty. The list is held as given, not
     * copied, so changes the caller makes show up after the next notify.
     */
    private List<JSONObject> list;
    private OnItemClickListener onItemClickListener;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Takes position first and type second, the reverse of TransactionAdapter's listener.
         */
        void OnItemClick(int position, int type);
    }

    public JSONObject getObj(int position) {
        return list.get(position);
    }

    public void setData(List<JSONObject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_address, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject obj = list.get(position);
        holder.nameTv.setText(obj.optString("name"));
        holder.phoneTv.setText(obj.optString("phone"));
        // The whole address, region names and street, as the paying screens show it when picked.
        holder.addressTv.setText(obj.optString("address"));
        // Only the value 1 selects the mark; a missing key or any other value leaves it
        // unselected.
        holder.defaultView.setSelected(obj.optInt("default") == 1);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.phone_tv)
        TextView phoneTv;
        @BindView(R.id.address_tv)
        TextView addressTv;
        @BindView(R.id.default_view)
        View defaultView;
        @BindView(R.id.edit_tv)
        View editTv;
        @BindView(R.id.del_tv)
        View delTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AutoUtils.auto(itemView);
            // A child with its own listener consumes its own tap, so a tap on delete reports only
            // type 1 and not also -1.
            itemView.setOnClickListener(v -> click(-1));
            defaultView.setOnClickListener(v -> click(0));
            delTv.setOnClickListener(v -> click(1));
            editTv.setOnClickListener(v -> click(2));
        }

        private void click(int type) {
            if (onItemClickListener != null) {
                // getAdapterPosition counts adapter changes not yet laid out. It is -1 once the
                // row has left the data set, and getObj(-1) would throw.
                onItemClickListener.OnItemClick(getAdapterPosition(), type);
            }
        }
    }
}
