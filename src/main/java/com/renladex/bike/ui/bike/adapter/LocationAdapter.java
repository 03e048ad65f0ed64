/*
 * Binds place suggestions to RecyclerView rows and sends each row click to one of two listener
 * methods, chosen by a history flag. In history mode with at least one item, the count grows by
 * one. A null item is drawn as a clear-history row with its second line hidden. enableHistory
 * redraws every row because both the row count and the click routing change.
 */
package com.renladex.bike.ui.bike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.map.LLYTip;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;

/**
 * Rows of place suggestions. In history mode the rows are past picks, followed by one last row
 * that clears the history; clicks then go to onHistoryClick.
 */
public class LocationAdapter extends BaseRecyclerViewAdapter<LLYTip, LocationAdapter.ViewHolder> {

    /**
     * Decides both the extra row and which listener method a click reaches.
     */
    private boolean history;
    private OnLocationItemClickListener onLocationItemClickListener;

    public LocationAdapter(Context context) {
        super(context);
    }

    public void enableHistory(boolean enable) {
        history = enable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnLocationItemClickListener listener) {
        onLocationItemClickListener = listener;
    }

    /**
     * In history mode with history rows, one more row clears the history.
     */
    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // Example: 3 history tips give 4 rows, with the clear row at position 3. With no tips
        // nothing is shown, not even the clear row.
        return history && count > 0 ? count + 1 : count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_location, parent, false));
    }

    @Override
    public void onBindViewHolderImp(ViewHolder holder, final int position) {
        LLYTip tip = getItem(position);
        if (tip == null) {
            holder.tvPrimary.setText(R.string.search_location_clear_history);
            // The second line is hidden for the clear row and shown again for tip rows, since
            // holders are reused between both kinds.
            holder.tvSecondary.setVisibility(View.GONE);
        } else {
            holder.tvPrimary.setText(tip.primaryText);
            holder.tvSecondary.setText(tip.secondaryText);
            holder.tvSecondary.setVisibility(View.VISIBLE);
        }
        // The position is captured at bind time and passed on as is. In history mode the clear row
        // also goes to onHistoryClick, with a position equal to the number of tips.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLocationItemClickListener == null) {
                    return;
                }
                // The flag is read at click time, so switching modes changes where an already
                // bound row's click goes.
                if (history) {
                    onLocationItemClickListener.onHistoryClick(position);
                } else {
                    onLocationItemClickListener.onNormalClick(position);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All binding goes through onBindViewHolderImp.
        onBindViewHolderImp(holder, position);
    }

    public interface OnLocationItemClickListener {
        void onNormalClick(int position);

        void onHistoryClick(int position);
    }

    /**
     * Holds the two text lines, found once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPrimary;
        TextView tvSecondary;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPrimary = (TextView) itemView.findViewById(R.id.tv_primary);
            tvSecondary = (TextView) itemView.findViewById(R.id.tv_secondary);
        }
    }
}
