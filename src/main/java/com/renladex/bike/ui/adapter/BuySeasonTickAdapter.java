/*
 * Shows season ticket offers in a list, each row with its price, its period in days and a fixed
 * label, and highlights the row whose index equals selectPos. Selection is an index into the
 * ticket list, and -1 means none. setSelectPos and clear redraw the list, and getSelectSeasonTick
 * reads the selected item. Each getView inflates a fresh row and sets every styled view for either
 * the selected or the normal state.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;

import java.util.ArrayList;
import java.util.List;

public class BuySeasonTickAdapter extends BaseAdapter {
    private Context context;
    /**
     * -1 means no row is selected. Any other value is an index into seasonTicks.
     */
    private int selectPos = -1;
    private List<QuerySeasonTicketReponse.Item> seasonTicks;

    public BuySeasonTickAdapter(Context context){
        this.context = context;
        this.seasonTicks = new ArrayList<>();
    }

    public void clear(){
        // 重置选择行为
        selectPos = -1;
        seasonTicks.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current tickets without changing the selection, then redraws.
     */
    public void addAll(List<QuerySeasonTicketReponse.Item> list){
        seasonTicks.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectPos(int pos){
        this.selectPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectPos(){
        return selectPos;
    }

    /**
     * Call only while selectPos is a valid index. At -1 the list lookup throws
     * IndexOutOfBoundsException.
     */
    public QuerySeasonTicketReponse.Item getSelectSeasonTick(){
        return seasonTicks.get(selectPos);
    }

    @Override
    public int getCount() {
        return seasonTicks.size();
    }

    /**
     * Returns no item and an id of 0. Callers get ticket data through getSelectSeasonTick instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused. Each call inflates a new row, so no styling carries over
        // between positions.
        View v = LayoutInflater.from(context).inflate(R.layout.item_buy_season_ticket,parent,false);
        bindView(v,seasonTicks.get(position));
        TextView ticks = (TextView) v.findViewById(R.id.tv_ticks);
        // The label text is the same for every row; only its colour changes with selection.
        ticks.setText(R.string.P2_2_1_W4);
        // The selected row gets the selected drawables, a checked checkbox, and white text on the
        // day, price and label views.
        if (position == selectPos){
            //设置背景
            v.findViewById(R.id.vg_top).setBackgroundResource(R.drawable.buy_season_ticket_item_top_selected);
            ImageView middle = (ImageView) v.findViewById(R.id.iv_middle);
            middle.setImageResource(R.drawable.buy_season_ticket_item_middle_selected);
            v.findViewById(R.id.vg_bottom).setBackgroundResource(R.drawable.buy_season_ticket_item_bottom_selected);
            ((ImageView)v.findViewById(R.id.iv_checkbox)).setImageResource(R.drawable.season_ticks_checkbox_checked);
            ((ImageView)v.findViewById(R.id.iv_icon)).setImageResource(R.drawable.route_detail_icon);
            ((TextView)v.findViewById(R.id.tv_day)).setTextColor(0xffffffff);
            ((TextView)v.findViewById(R.id.seasontick_day)).setTextColor(0xffffffff);
            ((TextView)v.findViewById(R.id.tv_liandou_price)).setBackgroundResource(R.drawable.shape_liandou_recharge_item_price_container_selected);
            ((TextView)v.findViewById(R.id.tv_liandou_price)).setTextColor(0xffffffff);
            ((TextView)v.findViewById(R.id.tv_ticks)).setTextColor(0xffffffff);
        }else{
            //设置背景
            v.findViewById(R.id.vg_top).setBackgroundResource(R.drawable.buy_season_ticket_item_top_normal);
            // The normal branch sets each view the selected branch touches back to its normal
            // drawable or to the purple_3 colour.
            ImageView middle = (ImageView) v.findViewById(R.id.iv_middle);
            middle.setImageResource(R.drawable.buy_season_ticket_item_middle_normal);
            v.findViewById(R.id.vg_bottom).setBackgroundResource(R.drawable.buy_season_ticket_item_bottom_normal);
            ((ImageView)v.findViewById(R.id.iv_checkbox)).setImageResource(R.drawable.season_ticks_chebox_unchecked);
            ((ImageView)v.findViewById(R.id.iv_checkbox)).setImageResource(R.drawable.season_ticks_chebox_unchecked);
            ((ImageView)v.findViewById(R.id.iv_icon)).setImageResource(R.drawable.season_ticks_icon);
            ((TextView)v.findViewById(R.id.tv_day)).setTextColor(v.getResources().getColor(R.color.purple_3));
            ((TextView)v.findViewById(R.id.seasontick_day)).setTextColor(v.getResources().getColor(R.color.purple_3));
            ((TextView)v.findViewById(R.id.tv_liandou_price)).setBackgroundResource(R.drawable.shape_liandou_recharge_item_price_container_normal);
            ((TextView)v.findViewById(R.id.tv_liandou_price)).setTextColor(v.getResources().getColor(R.color.purple_3));
            ((TextView)v.findViewById(R.id.tv_ticks)).setTextColor(v.getResources().getColor(R.color.purple_3));

        }

        return v;
    }

    /**
     * Fills the price and day text. The price uses string resource P2_10_S1_5 with three
     * arguments: the P2_2_W4 text, the currency's customFormatting, and the price passed through
     * NumericUtil.doubleRemovedTrailZero.
     */
    private void bindView(View v,QuerySeasonTicketReponse.Item item){
        TextView price = (TextView) v.findViewById(R.id.tv_liandou_price);
        TextView day = (TextView) v.findViewById(R.id.seasontick_day);
        price.setText(GoBikeHtml.fromHtml(context,R.string.P2_10_S1_5,
                new Object[]{context.getString(R.string.P2_2_W4),AppSettings.getInstance().getAppSettings().getCurrency().customFormatting,
                NumericUtil.doubleRemovedTrailZero(item.price)}));

        // The period goes through the same NumericUtil formatting as the price.
        day.setText(NumericUtil.doubleRemovedTrailZero(item.period) );
    }
}
