/*
 * Shows the member's wheel prizes in a dialog sized to the screen width. onCreate binds the views,
 * attaches AwardAdapter and then requests the member's winnings. The adapter reads the outer data
 * field on every count and bind, so a successful answer only has to replace that field and call
 * notifyDataSetChanged to switch from the rows given to the constructor to the server's rows. A
 * loading dialog is shown before the request and dismissed on either answer.
 */
package com.solratra.auction.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solratra.auction.R;
import com.solratra.auction.bean.User;
import com.solratra.auction.net.NetHelper;
import com.solratra.auction.utils.CustomToast;
import com.solratra.auction.utils.DeviceUtils;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's wheel prizes: shows the rows it is given, then the ones the server returns.
 */
public class MineAwardDialog extends Dialog {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    private Context context;
    /**
     * Read directly by AwardAdapter rather than copied; null counts as an empty list.
     */
    private JSONArray data;
    private AwardAdapter adapter;

    public MineAwardDialog(Context context, JSONArray data) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mine_award);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Truncated to int: on a 1080-pixel-wide screen the dialog is 918 pixels wide.
        lp.width = (int) (DeviceUtils.getScreenWidth(context) * 0.85);
        getWindow().setAttributes(lp);
        adapter = new AwardAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(adapter);
        // Runs after the adapter is attached, so the constructor's rows are shown while the
        // request is pending.
        getAward();
    }

    private void getAward() {
        LoadDialog.show(context);
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        map.put("token", User.getToken());
        NetHelper.rawPost("api/wheelsurf/myWinningList", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(context);
                    ResponseBody body = response.body();
                    // An error body is parsed the same way, so a server msg in an unsuccessful
                    // HTTP reply can still reach the toast.
                    if (body == null) {
                        body = response.errorBody();
                    }
                    if (body != null) {
                        JSONObject jsonObject = new JSONObject(body.string());
                        // Any other code, including a missing one that optInt reads as 0, keeps
                        // the current rows and only shows msg.
                        if (jsonObject.optInt("code") == 1) {
                            data = jsonObject.optJSONArray("data");
                            adapter.notifyDataSetChanged();
                        } else {
                            CustomToast.showToast(context, jsonObject.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // Unparsable JSON or a failed read ends here; the loading dialog is already
                    // dismissed and the list is unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                LoadDialog.dismiss(context);
                // Only a connection failure is reported to the user; other failures just dismiss
                // the loading dialog.
                if (throwable instanceof ConnectException) {
                    CustomToast.showToast(context, "网络连接失败");
                }
            }
        });
    }

    @OnClick(R.id.know_tv)
    public void onClick(View view) {
        dismiss();
    }

    class AwardAdapter extends RecyclerView.Adapter<AwardAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_reward, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row is an object, with title in the left cell and create_time in the right; a
            // missing key shows as an empty string.
            JSONObject obj = data.optJSONObject(position);
            holder.leftTv.setText(obj.optString("title"));
            holder.rightTv.setText(obj.optString("create_time"));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.left_tv)
            TextView leftTv;
            @BindView(R.id.right_tv)
            TextView rightTv;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
