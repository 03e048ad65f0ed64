/*
 * Hosts the bike code flow: it opens scanning or manual entry at start, then routes the bike that
 * either fragment hands back. Fragments reach it through FragmentCommunicateListener, which they
 * cast from the host when attached. Both unlock purposes launch the unlock screen; any other
 * purpose returns the bike to the caller as the activity result and finishes.
 */
package com.renladex.bike.ui.unlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.home.BikeManager;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class GetBikeCodeActivity extends BaseActivity implements FragmentCommunicateListener {

    public static final String INTENT_KEY_BIKE_CODE_PURPOSE = "bike_code_purpose";
    public static final String INTENT_KEY_SKIP_SCAN = "skip_scan";

    /**
     * These purpose values are passed into both fragments through newInstance. NONE (0) is the
     * fallback when the extra is missing.
     */
    public static final int BIKE_CODE_PURPOSE_UNLOCK_QR = 1;
    public static final int BIKE_CODE_PURPOSE_UNLOCK_BT = 2;

    public static final int BIKE_CODE_PURPOSE_NONE = 0;
    @Deprecated
    public static final int BIKE_CODE_PURPOSE_CHARGE = 3;

    private int mPurpose;
    private boolean mSkipScan;

    /**
     * Lint checks ints annotated with BikeCodePurpose against these four values. Source retention
     * means the annotation has no effect at runtime.
     */
    @IntDef({BIKE_CODE_PURPOSE_CHARGE, BIKE_CODE_PURPOSE_UNLOCK_BT, BIKE_CODE_PURPOSE_UNLOCK_QR, BIKE_CODE_PURPOSE_NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BikeCodePurpose {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取出Intent内容
        mPurpose = getIntent().getIntExtra(INTENT_KEY_BIKE_CODE_PURPOSE, BIKE_CODE_PURPOSE_NONE);
        mSkipScan = getIntent().getBooleanExtra(INTENT_KEY_SKIP_SCAN, false);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            if (mSkipScan) {
                // With skip_scan set, the scanner is never shown and manual entry opens directly.
                showFullscreenFragment(InputBikeCodeFragment.newInstance(mPurpose), InputBikeCodeFragment.class.getSimpleName());
            } else {
                showFullscreenFragment(FullScannerFragment.newInstance(mPurpose), FullScannerFragment.class.getSimpleName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCameraPermission();
    }

    @Override
    public void showInputBikeCodeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adding to the back stack lets Back return to the scanner. commitAllowingStateLoss lets
        // the replace go through even after state has been saved, though the change may then be
        // lost on restore.
        transaction.replace(android.R.id.content, InputBikeCodeFragment.newInstance(mPurpose), InputBikeCodeFragment.class.getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onScanBikeCodeSuccess(@NonNull Bike bike) {
        // Scanning and manual entry are routed the same way. Only the two unlock purposes go on to
        // the unlock screen.
        switch (mPurpose) {
            case BIKE_CODE_PURPOSE_UNLOCK_QR:
            case BIKE_CODE_PURPOSE_UNLOCK_BT:
                goUnlockActivity(bike);
                break;
            default:
                setResultAndFinish(bike);
                break;
        }
    }

    @Override
    public void onInputBikeCodeConfirmed(@NonNull Bike bike) {
        switch (mPurpose) {
            case BIKE_CODE_PURPOSE_UNLOCK_QR:
            case BIKE_CODE_PURPOSE_UNLOCK_BT:
                goUnlockActivity(bike);
                break;
            default:
                setResultAndFinish(bike);
                break;
        }
    }

    private void orderBeforeUnlockIfNecessary(@Nullable Bike bike, String bikeCode) {
        orderABikeObservable(bike != null ? bike.code : bikeCode).subscribe(new Action1<PutAndPostOrderResponse>() {
            @Override
            public void call(PutAndPostOrderResponse putAndPostOrderResponse) { }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable, boolean stickyHandled) {
                super.call(throwable, stickyHandled);
                dismisLoading();
                if (!stickyHandled && throwable instanceof ServiceThrowable) {
                    ToastUtil.showToast(throwable.getMessage());
                }
            }
        }, new Action0() {
            @Override
            public void call() {
                goUnlockActivity(bike);
            }
        });
    }

    private Observable<PutAndPostOrderResponse> orderABikeObservable(String bikeCode) {

        String createOrder = getIntent().getStringExtra("CREATEORDER");

        if(TextUtils.isEmpty(createOrder)) {
            return Observable.empty();
        }
        Order order = new Order();
        order.bikeCode = bikeCode;

        order.status = OrderStatus.Pending;
        order.billingCode = createOrder;

        showLoadingDialog(getContext());
        return BikeManager.getInstance().modifyOrder(order);
    }

    /**
     * Launches the unlock screen without finishing this activity.
     */
    private void goUnlockActivity(@NonNull Bike bike) {
         UnlockBikeActivity.launchFrom(getContext(), bike);
    }

    @Deprecated
    private void setResultAndFinish(String bikeCode) {
        Intent intent = new Intent();
        intent.putExtra("bike_code", bikeCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns RESULT_OK with the bike's code under "bike_code" and the whole bike under
     * "parcelable_bike", then closes.
     */
    private void setResultAndFinish(@NonNull Bike bike) {
        Intent intent = new Intent();
        intent.putExtra("bike_code", bike.code);
        intent.putExtra("parcelable_bike", bike);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
