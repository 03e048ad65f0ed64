/*
 * Adapter that shows account transactions in ItemCredit views built in code rather than inflated
 * from a layout. Each bind passes the transaction at that position to the holder's setData, which
 * hands it to the ItemCredit and applies horizontal padding.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.user.ItemCredit;

public class CreditAdapter extends BaseRecyclerViewAdapter<AccountTransaction,CreditAdapter.ViewHoler>{
    public CreditAdapter(Context context) {
        super(context);
    }



    @Override
    public void onBindViewHolderImp(ViewHoler holder, int position) {
        AccountTransaction accountTransaction = getItem(position);
        holder.setData(accountTransaction);
    }

    @Override
    public ViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is built from the context alone, and parent and viewType are ignored, so every
        // row is the same kind of view.
        return new ViewHoler(new ItemCredit(context));
    }
    public static class ViewHoler extends RecyclerView.ViewHolder{
        public ViewHoler(View itemView){
            super(itemView);
        }

        public void setData(AccountTransaction item ){
           // If the holder wraps any other kind of view, setData does nothing.
           if(itemView instanceof ItemCredit){
               ItemCredit itemCredit = (ItemCredit)this.itemView;
               itemCredit.setAccoutTranstation(item);
               // Left and right padding equal the activity_horizontal_margin dimension, and top
               // and bottom padding are zero; this is reapplied on every bind.
               itemCredit.setPadding(itemView.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin),0,itemView.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin),0);
           }

        }
    }
}
