/*
 * A menu panel of nine entries that inflates its layout into itself and binds each entry. The
 * charge-bike entry starts hidden, and the billing-problem entry can be shown or hidden later. All
 * entries share one click listener given by the caller, who tells entries apart by view id through
 * the public constants.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;

public class HomMapMenuPopView extends LinearLayout {

    /**
     * These constants equal the entries' view ids, so a shared listener can switch on
     * view.getId().
     */
    public static final int VIEW_ID_SEASON_TICKET = R.id.season_ticket;//月卡
    public static final int VIEW_ID_CHARGE_BIKE = R.id.charge_the_bike;//给车充电
    public static final int VIEW_ID_CHARGE_PHONE = R.id.charge_my_phone;//给手机充电
    public static final int VIEW_ID_MONEY_INCORRECT = R.id.money_incorrect;//计费异常
    public static final int VIEW_ID_TIPOFF = R.id.tipoff;//举报
    public static final int VIEW_ID_FAILURE = R.id.failure;//故障报修
    public static final int VIEW_ID_HELP = R.id.help;//帮助
    public static final int VIEW_ID_SEARCH_LOCATION = R.id.searchLocation;//位置搜索
    public static final int VIEW_ID_FEEDBACK = R.id.feedback;//意见反馈

    @BindView(R.id.season_ticket)
    View seasonTicket;
    @BindView(R.id.charge_the_bike)
    View chargeBike;
    @BindView(R.id.charge_my_phone)
    View chargePhone;
    @BindView(R.id.money_incorrect)
    View moneyIncorrect;
    @BindView(R.id.tipoff)
    View tipoff;
    @BindView(R.id.failure)
    View failure;
    @BindView(R.id.help)
    View help;
    @BindView(R.id.searchLocation)
    View searchLocation;
    @BindView(R.id.feedback)
    View feedback;


    public HomMapMenuPopView(Context context) {
        super(context);
        init(context, null);
    }

    public HomMapMenuPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.pop_window_home_map_menu, this);
        // The layout is inflated into this view, so the view is both the bind target and the
        // source.
        ButterKnife.bind(this, this);
        // Hidden at startup, but setOnItemClickListener still gives it the listener in case it is
        // shown.
        chargeBike.setVisibility(GONE);
    }

    /**
     * Gives one listener to all nine entries and replaces any listener they had before. The fields
     * are bound in init, so this works right after construction.
     */
    public void setOnItemClickListener(OnClickListener onClickListener) {
        seasonTicket.setOnClickListener(onClickListener);
        chargeBike.setOnClickListener(onClickListener);
        chargePhone.setOnClickListener(onClickListener);
        moneyIncorrect.setOnClickListener(onClickListener);
        tipoff.setOnClickListener(onClickListener);
        failure.setOnClickListener(onClickListener);
        help.setOnClickListener(onClickListener);
        searchLocation.setOnClickListener(onClickListener);
        feedback.setOnClickListener(onClickListener);
    }

    public void showMoneyIncorrectButton() {
        // The null check keeps this call harmless after the bindings are cleared.
        if (moneyIncorrect != null) {
            moneyIncorrect.setVisibility(VISIBLE);
        }
    }

    public void hideMoneyIncorrectButton() {
        if (moneyIncorrect != null) {
            moneyIncorrect.setVisibility(GONE);
        }
    }
}
