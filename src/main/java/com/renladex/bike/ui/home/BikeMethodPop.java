/*
 * A full-width popup that shows billing options in a fixed-height list under a header, with a scan
 * tab and a Bluetooth tab above it. The constructor inflates the layout, and initView binds the
 * views, sets up the list and the tip text, and dismisses the popup when the content view itself
 * is clicked. setRentalBillRule keeps the rules, sizes the list and resets the tabs to the scan
 * state. Item lookup, selection and row clicks are forwarded to the nested adapter, which draws
 * each row with its prices and a checkbox for the selected position.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.RentalBillingRules.Item;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.util.NumericUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.DimenUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class BikeMethodPop extends PopupWindow {
    BikeMethodAdapte adapte;
    private List<Item> rules;

    @BindView(R.id.rv_bike_method) XRecyclerView rvBikeMethod;
    @BindView(R.id.tv_tip) TextView tvTip;

    @BindView(R.id.tv_bluetooth_bike) TextView tvBTbike;
    @BindView(R.id.tv_scan_bike) TextView tvScanBike;

    @BindView(R.id.line_scan) View scanLine;
    @BindView(R.id.line_bt) View btLine;

    public BikeMethodPop(Context context) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_bike_method, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        // A half-transparent black fill dims the whole popup area behind the inner panel.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7f000000")));
        setOutsideTouchable(true);
        // Focusable lets the popup take key events, so the back key can dismiss it.
        setFocusable(true);

        // The @BindView fields stay null until this bind, so it must run before any of them is
        // used below.
        ButterKnife.bind(this, getContentView());
        adapte = new BikeMethodAdapte(getContentView().getContext());
        rvBikeMethod.addHeaderView(LayoutInflater.from(getContentView().getContext()).inflate(R.layout.header_bikemethod, null));
        rvBikeMethod.setAdapter(adapte);
        rvBikeMethod.setLayoutManager(new LinearLayoutManager(getContentView().getContext()));
        // Load-more and pull-to-refresh are both turned off, so the list only shows the rows it is
        // given.
        rvBikeMethod.setLoadingMoreEnabled(false);
        rvBikeMethod.setPullRefreshEnabled(false);
        // A 1-pixel-margin divider is also drawn after the last row.
        rvBikeMethod.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContentView().getContext()).margin(1).showLastDivider().color(Color.parseColor("#e6e5e6")).build());
        // The tip is an HTML string resource turned into styled text by GoBikeHtml before it is
        // set.
        SpannableString spannableString = new SpannableString(GoBikeHtml.fromHtml(getContentView().getContext(), getContentView().getResources().getString(R.string.home_package_time_explain)));
        tvTip.setText(spannableString);
        // This listener sits on the root view only. Clicks that child views handle themselves do
        // not reach it, so only taps on the bare background dismiss the popup.
        getContentView().setOnClickListener((View view) -> {
            dismiss();
        });
    }

    public void setRentalBillRule(List<Item> rules) {
        this.rules = rules;
        // The cast requires the list's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rvBikeMethod.getLayoutParams();
        // The list is made tall enough for four 60dp rows plus a 30dp strip, whatever the rule
        // count.
        layoutParams.height = DimenUtil.dpToPx(getContentView().getContext(), 60f) * 4 + DimenUtil.dpToPx(getContentView().getContext(), 30f);
        rvBikeMethod.setLayoutParams(layoutParams);
        // Each new rule list puts the tab highlight back on scan.
        onClickScan();
    }

    /**
     * Styles the Bluetooth tab as chosen: yellow text and selected icon on Bluetooth, gray text
     * and unselected icon on scan, and the underline moves to Bluetooth. onClickScan is the exact
     * mirror, so any style change must be made in both methods.
     */
    @OnClick(R.id.ll_bluetooth_bike) public void onClickBt() {
        tvScanBike.setTextColor(getContentView().getContext().getResources().getColor(R.color.text_gray));
        tvBTbike.setTextColor(getContentView().getContext().getResources().getColor(R.color.yellow_1));
        tvBTbike.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContentView().getContext(), R.drawable.tab_home_top_bike_method_bt_selected), null, null, null);
        tvScanBike.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContentView().getContext(), R.drawable.tab_home_top_bike_method_scan_unselected), null, null, null);
        scanLine.setVisibility(View.GONE);
        btLine.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.ll_scan_bike) public void onClickScan() {
        tvScanBike.setTextColor(getContentView().getContext().getResources().getColor(R.color.yellow_1));
        tvBTbike.setTextColor(getContentView().getContext().getResources().getColor(R.color.text_gray));
        tvBTbike.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContentView().getContext(), R.drawable.tab_home_top_bike_method_bt_unselected), null, null, null);
        tvScanBike.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContentView().getContext(), R.drawable.tab_home_top_bike_method_scan_selected), null, null, null);
        scanLine.setVisibility(View.VISIBLE);
        btLine.setVisibility(View.GONE);
    }

    public Item getItem(int position) {
        return adapte.getItem(position);
    }

    /**
     * Only stores the index and does not refresh the list, so the checkbox changes when rows are
     * next bound.
     */
    public void setSelected(int position) {
        adapte.setSelectPos(position);
    }

    public void setOnItemClickListener(BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener itemClickListener) {
        adapte.setOnItemClickListener(itemClickListener);
    }

    public static class BikeMethodAdapte extends BaseRecyclerViewAdapter<Item, BikeMethodAdapte.ViewHolder> {
        /**
         * -1 matches no position, so no row is checked until setSelectPos is called.
         */
        private int selectedPos = -1;

        public BikeMethodAdapte(Context context) {
            super(context);
        }

        @Override public void onBindViewHolderImp(BikeMethodAdapte.ViewHolder holder, int position) {
            holder.bindData(getItem(position), position == selectedPos ? true : false);
        }

        public void setSelectPos(int pos) {
            this.selectedPos = pos;
        }

        @Override public BikeMethodAdapte.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // and leaves attaching to RecyclerView.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bike_method, parent, false));
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_name) TextView tvName;
            @BindView(R.id.cb_bike_method) CheckBox cbBikeMethod;
            @BindView(R.id.tv_original_price) TextView tvOriginalPrice;
            @BindView(R.id.tv_display_price) TextView tvDisplayPrice;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // The checkbox ignores taps, so its checked state comes only from bindData and the
                // row click goes to the row.
                cbBikeMethod.setClickable(false);
            }

            public void bindData(Item item, boolean isSelected) {
                tvName.setText(item.name);
                // Exact double comparison. When the prices differ, displayPrice is shown struck
                // through as the old price and unitPrice gets the bargain icon; for example
                // displayPrice 2 and unitPrice 1.5 shows a struck "2" beside 1.5.
                if (item.displayPrice != item.unitPrice) {
                    tvOriginalPrice.setVisibility(View.VISIBLE);
                    tvOriginalPrice.setText(tvDisplayPrice.getResources().getString(R.string.yuanjialiandou, NumericUtil.doubleRemovedTrailZero(item.displayPrice)));
                    tvDisplayPrice.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(tvDisplayPrice.getContext(), R.drawable.bike_method_bargain_price), null, null, null);

                    tvOriginalPrice.getPaint().setAntiAlias(true);
                    // The strike flag is ORed into the paint's existing flags, so antialiasing and
                    // other settings are kept.
                    tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // Holders are recycled, so the equal-price branch must hide the old price and
                    // drop the icon left over from an earlier row.
                    tvOriginalPrice.setVisibility(View.GONE);
                    tvDisplayPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // The main price always shows unitPrice, in both branches.
                tvDisplayPrice.setText(tvDisplayPrice.getResources().getString(R.string.jiageliandou, NumericUtil.doubleRemovedTrailZero(item.unitPrice)));
                cbBikeMethod.setChecked(isSelected);
            }

        }
    }
}
