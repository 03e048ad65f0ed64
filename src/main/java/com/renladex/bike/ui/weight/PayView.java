/*
 * Builds a single-choice list of payment methods from the app settings and reports which one is
 * checked. Construction inflates a container and adds one PayItem per payment, tagging each with
 * its payment code. Each item's check listener unchecks the other items when its box becomes
 * checked, then notifies the registered callback. The first item is checked during construction,
 * before any callback can be set, so setting a callback fires it once at once to report that
 * initial state.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.renladex.bike.R;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class PayView extends FrameLayout {


    /**
     * Inflated container from layout_payview; the PayItems are added here, not to this FrameLayout
     * directly.
     */
    LinearLayoutCompat rootView;

    private OnPayItemSelectChanaged onPayItemSelectChanaged;

    private List<PayItem> payItems = new ArrayList<>();


    public void setOnPayItemSelectChanaged(OnPayItemSelectChanaged onPayItemSelectChanaged) {
        this.onPayItemSelectChanaged = onPayItemSelectChanaged;
        // Fires immediately so the new listener sees the default selection made during
        // construction.
        onPayItemSelectChanaged.onSelectChanaged();
    }

    public PayView(Context context) {
        super(context);
        initView();
    }

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    private void initView() {
        payItems.clear();
        // Items are cleared first so the list and the inflated rows stay one to one.
        rootView = (LinearLayoutCompat) LayoutInflater.from(getContext()).inflate(R.layout.layout_payview, null);
        addView(rootView);
        setPayItem();
    }


    /**
     * Returns the code tag of the first checked item, or null when no item is checked or none
     * exist.
     */
    public Deposit.PaymentMehod getMethod() {

        for (PayItem payItem : payItems) {
            if (payItem.cbMethod.isChecked()) {
                return (Deposit.PaymentMehod) payItem.getTag();
            }
        }
        return null;
    }


    /**
     * Unchecking a checked box fires that box's own listener, which also notifies the callback.
     * Example with three items and item 0 checked: checking item 2 unchecks item 0, which notifies
     * once; item 1 was already unchecked, so it does not notify; then item 2 notifies, giving two
     * notifications.
     */
    private void setOtherUnChcecked(CompoundButton buttonView) {
        for (PayItem payItem : payItems) {
            if (payItem.cbMethod != buttonView) {
                payItem.cbMethod.setChecked(false);
            }
        }
    }


    private void setPayItem() {

        // The fully qualified name picks the settings singleton, since the imported AppSettings is
        // the response model whose Payment type is used here.
        List<AppSettings.Payment> payments = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().payments;

        //显示paypal
        if (payments == null) {
            // With no payment list in the settings, a single PayPal entry with an empty picture
            // URL is shown.
            AppSettings.Payment payment = new AppSettings.Payment();
            payment.code = Deposit.PaymentMehod.PayPal;
            payment.name = "PayPal";
            payment.pictureUrl = "";
            payments = new ArrayList<>();
            payments.add(payment);
        }


        for (AppSettings.Payment payment : payments) {
            PayItem payItem = new PayItem(getContext());
            payItem.setIconAndText(payment.pictureUrl, payment.name, getContext().getString(R.string.choose_paymethod, payment.name));
            payItem.setTag(payment.code);
            payItems.add(payItem);
            rootView.addView(payItem);
            payItem.cbMethod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        setOtherUnChcecked(buttonView);
                    }
                    if (onPayItemSelectChanaged != null) {
                        onPayItemSelectChanaged.onSelectChanaged();
                    }
                }
            });
        }

        // An empty list from the settings adds no items, so nothing is preselected and getMethod
        // returns null.
        if (!payments.isEmpty()) {
            payItems.get(0).cbMethod.setChecked(true);
        }
    }


    public interface OnPayItemSelectChanaged {
        void onSelectChanaged();
    }
}
