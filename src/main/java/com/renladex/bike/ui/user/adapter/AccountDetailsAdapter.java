/*
 * RecyclerView adapter for account transaction rows that leaves the choice of text to subclasses.
 * onCreateViewHolder inflates item_account_detail into a VH, which looks up its four text views
 * once. Each bind looks up the transaction at the position and passes it, with the holder, to the
 * abstract three-argument overload.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;

public abstract class AccountDetailsAdapter extends BaseRecyclerViewAdapter<AccountTransaction, AccountDetailsAdapter.VH> {


    public AccountDetailsAdapter(Context context) {
        super(context);
    }

    /**
     * Final, so every subclass binds through the overload below and gets the item already taken
     * from getItem(position).
     */
    @Override
    public final void onBindViewHolderImp(VH holder, int position) {
        onBindViewHolderImp(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolderImp(VH holder, int position, AccountTransaction item);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // RecyclerView while leaving attachment to the RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.item_account_detail, parent, false);

        return new VH(v);
    }

    /**
     * The findViewById calls run once per holder rather than on every bind; subclasses write
     * straight into these public fields.
     */
    public static final class VH extends RecyclerView.ViewHolder {

        public TextView tvSummary;
        public TextView tvAmount;
        public TextView tvTime;
        public TextView tvExtraInfo;

        VH(View itemView) {
            super(itemView);
            tvSummary = (TextView) itemView.findViewById(R.id.tv_summary);
            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvExtraInfo = (TextView) itemView.findViewById(R.id.tv_extra_info);
        }
    }
}
