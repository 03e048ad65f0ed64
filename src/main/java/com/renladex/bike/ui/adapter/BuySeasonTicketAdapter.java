/*
 * Shows season ticket offers in a list with price and period text. It marks the selected row
 * through the row view's selected state instead of restyling each child. setData, clear and
 * setSelectedPosition change the data and the selected index without redrawing, so the caller
 * calls notifyDataSetChanged afterwards. getSelectedItemData returns the chosen item, or null.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;

import java.util.ArrayList;
import java.util.List;

public class BuySeasonTicketAdapter extends BaseAdapter {
    private final Context mContext;
    private List<QuerySeasonTicketReponse.Item> mData = new ArrayList<>();
    /**
     * -1 means nothing is selected.
     */
    private int mSelectedPosition = -1;

    public BuySeasonTicketAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public QuerySeasonTicketReponse.Item getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_buy_season_ticket, parent, false);

        boolean selected = position == getSelectedPosition();
        // The selected flag is applied through post, so it is set on the UI thread after getView
        // has returned the row, not during inflation.
        view.post(() -> view.setSelected(selected));

        bindView(view, getItem(position));

        return view;
    }

    private void bindView(View view, QuerySeasonTicketReponse.Item item) {
        TextView priceTV = (TextView) view.findViewById(R.id.tv_liandou_price);
        TextView dayTV = (TextView) view.findViewById(R.id.seasontick_day);
        // Uses the same three arguments as the other season ticket adapter, but with string
        // resource P2_10_S1_4.
        priceTV.setText(GoBikeHtml.fromHtml(mContext, R.string.P2_10_S1_4,
                new Object[]{mContext.getString(R.string.P2_2_W4),
                AppSettings.getInstance().getAppSettings().getCurrency().customFormatting,
                NumericUtil.doubleRemovedTrailZero(item.price)}));
        dayTV.setText(NumericUtil.doubleRemovedTrailZero(item.period));
    }

    /**
     * A null list leaves the adapter empty. The selected index is left unchanged.
     */
    public void setData(List<QuerySeasonTicketReponse.Item> items) {
        mData.clear();

        if (items != null) {
            mData.addAll(items);
        }
    }

    public void clear() {
        mData.clear();
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Nullable
    public QuerySeasonTicketReponse.Item getSelectedItemData() {
        // An out-of-range index, including the unselected -1, gives null. With 3 items, index 3
        // gives null and index 2 gives the third item.
        if (getSelectedPosition() < 0 || getSelectedPosition() >= getCount()) {
            return null;
        }
        return getItem(getSelectedPosition());
    }

}
