/*
 * Feeds an AdapterView with activity rows, each showing a title and an image that ImageLoader
 * loads from the item's nested data. getView reuses row views through a holder stored as the view
 * tag, so findViewById runs only when a new row is inflated. A null list behaves as an empty one.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.ActivityItem;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 活动中心adapter
 */
public class ActCenterAdapter extends BaseAdapter {

    private Context mCtx;
    /**
     * This is the caller's list itself, not a copy. A null list gives a count of zero and null
     * items.
     */
    private List<ActivityItem> mActList;

    public ActCenterAdapter(Context context, List<ActivityItem> data) {
        mCtx = context;
        mActList = data;
    }

    @Override
    public int getCount() {
        return mActList == null ? 0 : mActList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mActList == null) {
            return null;
        }

        return mActList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ActCenterAdapter.Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_activity_center, null);
            holder = new ActCenterAdapter.Holder();
            holder.ivActivity = (SimpleDraweeView) convertView.findViewById(R.id.ivActivity);
            holder.tvActivity = (TextView) convertView.findViewById(R.id.tvActivity);

            // Storing the holder on the row lets the else branch below reuse the views it looked
            // up when this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ActCenterAdapter.Holder) convertView.getTag();
        }

        ActivityItem act = (ActivityItem) getItem(position);
        // Items without a nested data object are not bound, so the row keeps the text and image it
        // already had.
        if (act == null || act.data == null) {
            return convertView;
        }

        String url = act.data.imageUrl;
        String title = act.data.title;

        holder.tvActivity.setText(title);
        ImageLoader.displayImage(holder.ivActivity, url);

        return convertView;
    }

    class Holder {
        public SimpleDraweeView ivActivity;
        public TextView tvActivity;
    }
}
