/*
 * Adapter typed on ride-record items (Order.Item), with a ViewHolder that declares text views for
 * the route, bike number, time and distance. Those fields carry ButterKnife annotations whose ids
 * match the ones JourneyAdapter$ViewHolder_ViewBinding assigns.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;

/**
 * 骑行记录adapter
 */
public class JourneyAdapter extends BaseRecyclerViewAdapter<Order.Item, RecyclerView.ViewHolder> {

    public JourneyAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolderImp(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * The fields are package-private so the binding class in the same package can assign them
     * directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_bikeway)
        TextView tvBikeWay;

        @BindView(R.id.tv_bike_no)
        TextView tvBikeNo;

        @BindView(R.id.tv_bike_time)
        TextView tvBikeTime;

        @BindView(R.id.tv_distance)
        TextView tvDistance;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Takes one ride item; any display code for a row belongs here.
         */
        public void bindData(Order.Item data) {
        }
    }
}
