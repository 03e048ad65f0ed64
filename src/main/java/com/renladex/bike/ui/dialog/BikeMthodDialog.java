/*
 * Presents a dialog the user cannot cancel, where they pick one rental billing rule from a list
 * and then confirm or cancel. The rules travel in the arguments Bundle and are read in onCreate.
 * onCreateView builds a RecyclerView whose adapter appends one extra row holding a read-the-rules
 * checkbox and a link to the terms. Confirm stays disabled until a rule row is selected and the
 * checkbox is checked, and both listeners re-evaluate that condition. Each button handler reports
 * to the ButtonOnClickListener, when one is set, and then dismisses.
 */
package com.renladex.bike.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class BikeMthodDialog extends OnDismissDialogFragment {
    private static final String KEY_RULES = "key_rules";

    /**
     * The rules go into the arguments so onCreate can read them, while the listener is set
     * directly on the instance. The dialog is shown with no tag before it is returned.
     */
    public static BikeMthodDialog showDialog(FragmentManager fm, ArrayList<RentalBillingRules.Item> rules, ButtonOnClickListener listener) {
        BikeMthodDialog dialog = new BikeMthodDialog();
        dialog.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_RULES, rules);
        dialog.setArguments(bundle);
        dialog.show(fm, null);
        return dialog;
    }

    public interface ButtonOnClickListener {
        void onClickConfirm(RentalBillingRules.Item curRule);
        void onClickCancel();
    }

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.btn_confirm)
    View confirm;

    @BindView(R.id.btn_cancel)
    View canceled;

    BikeMethodAdapter adapter;

    private RentalBillingRules.Item curRule;

    /**
     * Starts true to match the rules checkbox, which the rules row checks when it is created.
     */
    private boolean hasReadRules = true;

    private ButtonOnClickListener listener;

    List<RentalBillingRules.Item> rules;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches do nothing, so the only way out is one of the two
        // buttons.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDim80Percent);
        // Without arguments, rules stays null.
        rules = getArguments() != null ? getArguments().<RentalBillingRules.Item>getParcelableArrayList(KEY_RULES) : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bikemethod, container, false);
        ButterKnife.bind(this, view);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .margin(1)
                        .showLastDivider()
                        .color(Color.parseColor("#e6e5e6"))
                        .build());
        adapter = new BikeMethodAdapter(getContext());
        adapter.addItems(rules);
        recyclerview.setAdapter(adapter);
        // Disabled at first because no rule is selected yet and curRule is still null.
        confirm.setEnabled(false);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The last position is the rules row, so a click on it neither selects a row nor
                // changes curRule.
                if (position == adapter.getItemCount() - 1)
                    return;
                curRule = adapter.getItem(position);
                adapter.setSelectPos(position);
                // Both conditions are needed: picking a rule while the checkbox is unchecked keeps
                // confirm disabled until the box is checked again.
                confirm.setEnabled(hasReadRules && adapter.getSelectedPos() >= 0);
            }
        });
        adapter.setRulesOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasReadRules = isChecked;
                confirm.setEnabled(hasReadRules && adapter.getSelectedPos() >= 0);
            }
        });
        return view;
    }

    @OnClick(R.id.btn_confirm)
    protected void onClickConfirm() {
        if (listener != null) {
            // curRule is the item last clicked; confirm starts disabled, so it can only be pressed
            // after such a click.
            listener.onClickConfirm(curRule);
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    protected void onClickCancel() {
        if (listener != null) {
            listener.onClickCancel();
        }
        dismiss();
    }

    /**
     * Adapter over the billing rules plus one trailing rules row. It keeps the chosen position
     * itself and re-renders every row when that changes.
     */
    public static class BikeMethodAdapter extends BaseRecyclerViewAdapter<RentalBillingRules.Item, RecyclerView.ViewHolder> {

        public BikeMethodAdapter(Context context) {
            super(context);
        }

        private CompoundButton.OnCheckedChangeListener rulesOnCheckedChangeListener;

        public void setRulesOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener rulesOnCheckedChangeListener) {
            this.rulesOnCheckedChangeListener = rulesOnCheckedChangeListener;
        }

        private static final int TYPE_RULES = 1;

        /**
         * Rule rows get their item and checked state from selectedPos. The rules row only receives
         * the checkbox listener, attached after its constructor has already checked the box, so
         * that first check never reaches the dialog.
         */
        @Override
        public void onBindViewHolderImp(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder) {
                RentalBillingRules.Item item = getItem(position);
                boolean isSelected = position == selectedPos;
                if (isSelected) {
                    selectedPos = position;
                }
                ((ViewHolder) holder)
                        .bindData(item, isSelected);
            } else {
                ((ReadRulesViewHolder) holder).cbRules.setOnCheckedChangeListener(rulesOnCheckedChangeListener);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the data size, for the rules row: with three rules, positions 0-2 are
            // rules and 3 is the rules row.
            return super.getItemCount() + 1;
        }

        /**
         * -1 means nothing is selected, which the dialog's confirm check tests with >= 0.
         */
        private int selectedPos = -1;

        public void setSelectPos(int pos) {
            this.selectedPos = pos;
            // A full refresh rebinds every row, which clears the check on the previously chosen
            // rule.
            notifyDataSetChanged();
        }

        public int getSelectedPos() {
            return selectedPos;
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same last-position test as the dialog's click handler, so both agree on
            // which row is the rules row.
            if (position == getItemCount() - 1) {
                return TYPE_RULES;
            }
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_RULES) {
                // The rules type gets the explanation layout; every other type gets a rule item.
                return new ReadRulesViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_bike_method_explain, parent, false));
            }
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bike_method, parent, false));
        }

        public static class ReadRulesViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.cb_has_read_rule)
            public CheckBox cbRules;
            @BindView(R.id.tv_text)
            TextView tvText;

            public ReadRulesViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // The string resource is parsed as HTML before the click span is applied.
                tvText.setText(Html.fromHtml(itemView.getContext().getString(R.string.P1_6_S1_9)));

                SpanableUtil.addHrefClick(tvText, itemView.getContext().getResources().getColor(R.color.purple_4), new MyURLSpan("1111"));
                // Starts checked, which is why the dialog's hasReadRules defaults to true.
                cbRules.setChecked(true);
            }

            private static class MyURLSpan extends ClickableSpan {

                private String mUrl;

                MyURLSpan(String url) {
                    mUrl = url;
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Opens the terms article page, passing a string resource and the Terms
                    // article code.
                    SDKArticleActivity.launchFrom(widget.getContext(), widget.getContext().getString(R.string.gongbai_package_time_day_rentrules), SDKArticleFragment.ArticleCode.Terms);
                }
            }

        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_name)
            TextView tvName;
            @BindView(R.id.cb_bike_method)
            CheckBox cbBikeMethod;
            @BindView(R.id.tv_original_price)
            TextView tvOriginalPrice;
            @BindView(R.id.tv_display_price)
            TextView tvDisplayPrice;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // The checkbox only mirrors the selection; touches pass to the row, so the
                // adapter's item click handler controls the state.
                cbBikeMethod.setClickable(false);
            }

            public void bindData(RentalBillingRules.Item item, boolean selected) {
                tvName.setText(item.name);
                // The prices are compared exactly as doubles. When they differ, displayPrice is
                // shown struck through and unitPrice becomes the main price with a bargain icon;
                // for example, displayPrice 3 and unitPrice 2 show 3 crossed out beside 2. When
                // they are equal, only unitPrice shows.
                if (item.displayPrice != item.unitPrice) {
                    tvOriginalPrice.setVisibility(View.VISIBLE);
                    tvOriginalPrice.setText(tvDisplayPrice.getResources().getString(R.string.yuanjialiandou, NumericUtil.doubleRemovedTrailZero(item.displayPrice)));
                    tvDisplayPrice.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(tvDisplayPrice.getContext(), R.drawable.bike_method_bargain_price), null, null, null);
                    tvOriginalPrice.getPaint().setAntiAlias(true);//抗锯齿
                    // OR-ing keeps the paint's existing flags while adding the strike-through.
                    tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tvOriginalPrice.setVisibility(View.GONE);
                    tvDisplayPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                tvDisplayPrice.setText(tvDisplayPrice.getResources().getString(R.string.jiageliandou, NumericUtil.doubleRemovedTrailZero(item.unitPrice)));
                cbBikeMethod.setChecked(selected);
            }
        }
    }
}
