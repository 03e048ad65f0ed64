/*
 * Feeds a list view with one row per ride ticket, reusing inflated rows through a Holder kept in
 * each row's tag. getView reads the item through getItem and fills in the name, the amount
 * formatted as money, and the code. It then picks one date line from the ticket's status. The list
 * is shared with its owner and read on every call, so changes made in place show up when the rows
 * are drawn again.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.RideTicketItem;
import com.renladex.bike.util.StringFormatHelper;
import com.renladex.bike.util.TimeUtil;

import java.util.List;

/**
 * Rows of ride tickets: name, amount, code, and the date it was used or expires.
 */
public class MyRideTicketAdapter extends LLYListViewBaseAdapter {

    private Context mCtx;
    /**
     * Held by reference; the screen fills it in place.
     */
    private List<RideTicketItem> mData;

    public MyRideTicketAdapter(Context context, List<RideTicketItem> data) {
        mCtx = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row then.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // The row is inflated against the parent without attaching it, so the list view adds
            // the row itself with the parent's layout params.
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_my_ride_ticket, parent, false);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvCode = (TextView) convertView.findViewById(R.id.tv_code);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its Holder, which skips the four findViewById
            // lookups.
            holder = (Holder) convertView.getTag();
        }

        RideTicketItem item = (RideTicketItem) getItem(position);
        holder.tvName.setText(item.name);
        holder.tvAmount.setText(StringFormatHelper.getCostMoneyText(mCtx, item.amount));
        holder.tvCode.setText(item.code);
        // The used date shows only for status "Used" with a usedAt time. A used ticket without one
        // falls through to its expiry date.
        if ("Used".equals(item.status) && item.usedAt != null) {
            holder.tvDate.setText(mCtx.getString(R.string.my_ride_ticket_used_at,
                    TimeUtil.getFormattedTime(item.usedAt, TimeUtil.FORMAT_PATTERN_2)));
        } else if (item.expiredAt != null) {
            holder.tvDate.setText(mCtx.getString(R.string.my_ride_ticket_expired_at,
                    TimeUtil.getFormattedTime(item.expiredAt, TimeUtil.FORMAT_PATTERN_2)));
        } else {
            // Clearing matters because a recycled row would otherwise keep the previous ticket's
            // date.
            holder.tvDate.setText("");
        }
        return convertView;
    }

    /**
     * View lookups cached per row and stored as the row's tag.
     */
    static class Holder {
        TextView tvName;
        TextView tvAmount;
        TextView tvCode;
        TextView tvDate;
    }
}
