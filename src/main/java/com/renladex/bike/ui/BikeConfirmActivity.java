/*
 * Shows a confirmation screen for the bike code and billing code passed in the launching intent.
 * It prices the ride against the user's balance. On confirm it either hands off to another unlock
 * screen or posts a pending order. The launchers store the bike code, billing code, unlock flag
 * and request code as extras, and onCreate reads them back; the request code alone picks the
 * confirm path. refresh runs on every resume and on each user-info update event: it recomputes
 * price and balance, and enables the confirm button only when both the balance and the rules
 * checkbox allow it.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

public class BikeConfirmActivity extends UserInfoBaseActivity {

    /**
     * Intent extra keys shared by the launchers and onCreate; CREATEORDER's value is also the
     * literal key used when the billing code is forwarded from the confirm click.
     */
    private static final String BIKECODE = "BIKECODE";
    public static final String CREATEORDER = "CREATEORDER";
    private static final String SHOULDUNLOCK = "SHOULDUNLOCK";
    private static final String REQUESTCODE = "REQUESTCODE";
    /**
     * Compared against the request code the caller passed in; any other value, including the -1
     * that onCreate reads when launchForm set none, makes the confirm button post the order from
     * this screen.
     */
    public static int REQUESTCODE_SCAN = 1;
    public static int REQUESTCODE_BLUETOOTH = 2;
    @BindView(R.id.tv_rent_explain)
    TextView tvDailyRentIntro;
    @BindView(R.id.laindou_balance)
    TextView tvBalance;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.cb_has_read_rule)
    CheckBox hasReadRules;
    @BindView(R.id.btn_confirm)
    Button btn_confirm;
    @BindView(R.id.tv_bikecode)
    TextView tvBikeCode;
    /**
     * Both are read from the intent in onCreate; bikeCode also keys the unit-price lookup in
     * refresh.
     */
    String bikeCode;
    String createOrderBillinCode;
    @BindView(R.id.tv_wallet_balance)
    TextView tvWalletBalance;
    @BindView(R.id.tv_package_time_type)
    TextView tvPackageTimeType;
    @BindView(R.id.tv_unloked_time)
    TextView tvUnlockTime;
    private int requestCode;
    /**
     * Written by refresh and read by the checkbox listener each time it decides whether the
     * confirm button is enabled.
     */
    private double balance;

    /**
     * Sets neither billing code nor request code, so requestCode reads as -1 and confirm takes the
     * order-posting path.
     */
    public static void launchForm(Context context, String bikeCode) {
        Intent intent = new Intent(context, BikeConfirmActivity.class);
        intent.putExtra(BIKECODE, bikeCode);
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument overload with shouldUnlock false.
     */
    public static void launchFormForResult(Activity activity, String bikeCode, String createOrderBillinCode, int requestCode) {
        launchFormForResult(activity, bikeCode, createOrderBillinCode, false, requestCode);
    }

    /**
     * The request code goes both into an extra and into startActivityForResult, so the started
     * screen can branch on the same value the caller will receive the result under.
     */
    public static void launchFormForResult(Activity activity, String bikeCode, String createOrderBillinCode, boolean shouldUnlock, int requestCode) {
        Intent intent = new Intent(activity, BikeConfirmActivity.class);
        intent.putExtra(BIKECODE, bikeCode);
        intent.putExtra(CREATEORDER, createOrderBillinCode);
        intent.putExtra(SHOULDUNLOCK, shouldUnlock);
        intent.putExtra(REQUESTCODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_daily_confirm);
        ButterKnife.bind(this, this);
        // This title is replaced below by one of two titles chosen by the unlock flag.
        navigationBar.setTitleText(R.string.P1_6_S1_1);
        // The right-hand navigation action opens the recharge screen; coming back resumes this
        // screen, and onResume re-runs refresh.
        navigationBar.addRightView(getString(R.string.P1_6_S1_2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiandouRechargeActivity.launchFrom(getContext());
            }
        }).setTextColor(getResources().getColor(R.color.yellow_2));

        // These string resources hold HTML markup, which is rendered into styled text here.
        tvDailyRentIntro.setText(Html.fromHtml(getString(R.string.P1_6_S1_8)));
        hasReadRules.setText(Html.fromHtml(getString(R.string.P1_6_S1_9)));

        requestCode = getIntent().getIntExtra(REQUESTCODE, -1);
        bikeCode = getIntent().getStringExtra(BIKECODE);
        // With no bike code, the whole parent row holding the code label is hidden, not only the
        // text.
        if (!TextUtils.isEmpty(bikeCode)) {
            tvBikeCode.setText(bikeCode);
        } else {
            ((View) tvBikeCode.getParent()).setVisibility(View.GONE);
        }

        createOrderBillinCode = getIntent().getStringExtra(CREATEORDER);

        // The unlock flag changes only the button and title text; the action taken on click
        // depends on requestCode alone.
        if (getIntent().getBooleanExtra(SHOULDUNLOCK, false)) {
            btn_confirm.setText(R.string.P1_6_S1_14);
            navigationBar.setTitleText(R.string.P1_6_S4_1);
        } else {
            btn_confirm.setText(R.string.P1_6_S1_10);
            navigationBar.setTitleText(R.string.package_subscribe_confirm);
        }

        // Bluetooth and scan request codes forward the billing code to their own screens and close
        // this one without setting a result; any other code posts the order here.
        RxView.clicks(btn_confirm).subscribe(aVoid -> {
            if (requestCode == REQUESTCODE_BLUETOOTH) {
                Intent intent = new Intent(BikeConfirmActivity.this, BluetoothShakeActivity.class);
                intent.putExtra("CREATEORDER", createOrderBillinCode);
                startActivity(intent);
                finish();
            } else if (requestCode == REQUESTCODE_SCAN) {
                Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
                intent.putExtra("bike_code_purpose", 1);
                intent.putExtra("CREATEORDER", createOrderBillinCode);
                startActivity(intent);
                finish();
            } else {
                subscribe();
            }
        });

        // Makes the link inside the rules checkbox text open the day-rental rules article, drawn
        // in the given colour.
        SpanableUtil.addHrefClick(hasReadRules, getResources().getColor(R.color.purple_4), new MyURLSpan("1111"));
    }

    /**
     * Builds a pending order from the bike and billing codes, adds the current map location when
     * MainActivity holds one, and posts it behind a loading dialog; both the success handler and
     * the error handler dismiss that dialog.
     */
    private void subscribe() {
        Order order = new Order();
        order.bikeCode = bikeCode;
        order.status = OrderStatus.Pending;
        order.billingCode = createOrderBillinCode;
        LatLngAddress mMyLocationPoint = MainActivity.getInstance().mMyLocationPoint;
        // Without a known location the coordinates keep whatever values a new Order has.
        if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
            order.longitude = mMyLocationPoint.getLatLng().longitude;
            order.latitude = mMyLocationPoint.getLatLng().latitude;
        }

        showLoadingDialog(getContext());
        ApiClient.requestPostOrder(this,order).subscribe(new Action1<PutAndPostOrderResponse>() {
            @Override
            public void call(PutAndPostOrderResponse putAndPostOrderResponse) {
                dismisLoading();
                Intent intent = new Intent();
                intent.putExtra("bike_code", putAndPostOrderResponse.data.bikeCode);
                // The caller gets the bike code echoed in the server response under "bike_code",
                // not the one this screen was started with.
                setResult(RESULT_OK, intent);
                finish();
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable pThrowable, boolean notHandled) {
                // The base action handles the throwable first; the message of a ServiceThrowable
                // is toasted here only when notHandled is false.
                super.call(pThrowable, notHandled);
                dismisLoading();
                if (!notHandled && pThrowable instanceof ServiceThrowable) {
                    ToastUtil.showToast(pThrowable.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Recomputes the shown price and balance from BikeManager and the cached user info. It then
     * ties the confirm button to balance >= price together with the checkbox state. When the price
     * exceeds the balance, it appends a recharge link.
     */
    private void refresh() {
        double price;

        //是不是季卡会员，是的话单价不显示
        if (BikeManager.getInstance().isSeasonTickUser()) {
            // A zero price still needs a non-negative balance for the button to enable, since
            // balance can go below zero through overdraft.
            price = 0;
        } else {
            price = BikeManager.getInstance().getBikeUnitPrice(bikeCode);
        }
        // Zero or negative prices get the free-bike icon beside the price text.
        if (price <= 0) {//免费自行车
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bike_finish_season, 0, 0, 0);
        }
        String priceShow = NumericUtil.doubleRemovedTrailZero(price);
        tvPrice.setText(GoBikeHtml.fromHtml(getContext(), R.string.daily_confirm_need_price, priceShow));

        //链豆余额
        balance = NumericUtil.parseDoubleFromString(MainApplication.getApplication().getUserInfo().creditAmount, 0) - NumericUtil.parseDoubleFromString(MainApplication.getApplication().getUserInfo().overdraft, 0);
        // The balance computed just above is credit amount minus overdraft; for example, credit
        // "10" and overdraft "3" give 7.
        tvBalance.setText(getResources().getString(R.string.daily_confirm_liandou, NumericUtil.doubleRemovedTrailZero(balance)));

        //只有阅读协议了  按钮才能用
        final double finalPrice = price;
        // Every change of the checkbox recomputes the button state from balance and price.
        RxCompoundButton.checkedChanges(hasReadRules).
                subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isChecked) {
                        btn_confirm.setEnabled(balance >= finalPrice && isChecked);
                    }
                });
        // Forces the box to checked on every refresh, so the rules agreement starts pre-set each
        // time the screen resumes or user info updates.
        RxCompoundButton.checked(hasReadRules).call(true);
        // Example: price 3 with balance 2 appends a red clickable recharge link to the wallet
        // text; price 2 with balance 2 shows the plain text.
        if (price > balance) {
            SpannableStringBuilder spanableInfo = new SpannableStringBuilder(getString(R.string.P2_2_W2));
            spanableInfo.append(Html.fromHtml(getString(R.string.P1_6_S2_1)));
            tvWalletBalance.setText(spanableInfo);
            SpanableUtil.addHrefClick(tvWalletBalance, getResources().getColor(R.color.text_red), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LiandouRechargeActivity.launchFrom(getContext());
                }
            });
        } else {
            tvWalletBalance.setText(getString(R.string.P2_2_W2));
        }
    }

    /**
     * Runs refresh when user info changes, so the balance and the button state follow the updated
     * account.
     */
    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refresh();
    }

    /**
     * Link span for the rules checkbox text; a click opens the terms article titled by a string
     * resource.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the base span's colouring but drops its underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            SDKArticleActivity.launchFrom(widget.getContext(), widget.getContext().getString(R.string.gongbai_package_time_day_rentrules), SDKArticleFragment.ArticleCode.Terms);
        }
    }
}
