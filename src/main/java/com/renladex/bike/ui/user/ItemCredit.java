/*
 * A row view for one credit transaction showing its summary, time and signed amount. Each
 * constructor inflates the row layout into this view and binds its three text views, and the two
 * setters fill them from an AccountTransaction. Amounts of zero or more get a leading plus sign;
 * one setter colours the amount with a caller-given colour, the other picks black or red by sign.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;

public class ItemCredit extends RelativeLayout {

    @BindView(R.id.tv_action)
    TextView tvAction;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_credit_num)
    TextView tvCreditNum;

    public ItemCredit(Context context) {
        super(context);
        init();
    }

    public ItemCredit(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemCredit(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ItemCredit(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here, so the fields are bound whichever constructor the layout
     * inflater uses.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_my_credit, this);
        ButterKnife.bind(this, this);
    }

    /**
     * The caller's colour is used for both positive and negative amounts; only the sign prefix
     * differs.
     */
    public void setAccoutTranstation(AccountTransaction item , @ColorInt int color) {
        tvTime.setText(TimeUtil.getFormattedTime(item.createdAt, "yyyy-MM-dd HH:mm:ss"));
        // Zero takes the non-negative branch and gets the plus sign, unlike the free ride details
        // list, where zero gets none.
        if (item.amount.doubleValue() >= 0) {
            tvCreditNum.setText(String.format("+%s", NumericUtil.doubleRemovedTrailZero(item.amount.doubleValue())));
            tvCreditNum.setTextColor(color);
        } else {
            // the formatted negative amount already carries its minus sign
            tvCreditNum.setText(NumericUtil.doubleRemovedTrailZero(item.amount.doubleValue()));
            tvCreditNum.setTextColor(color);
        }
        tvAction.setText(item.summary);
    }

    /**
     * Here the colour comes from the sign: black for zero or more, red below zero.
     */
    public void setAccoutTranstation(AccountTransaction item) {
        tvTime.setText(TimeUtil.getFormattedTime(item.createdAt, "yyyy-MM-dd HH:mm:ss"));
        if (item.amount.doubleValue() >= 0) {
            tvCreditNum.setText(String.format("+%s", NumericUtil.doubleRemovedTrailZero(item.amount.doubleValue())));
            tvCreditNum.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            tvCreditNum.setText(NumericUtil.doubleRemovedTrailZero(item.amount.doubleValue()));
            tvCreditNum.setTextColor(getResources().getColor(R.color.text_red));
        }
        tvAction.setText(item.summary);
    }

}
