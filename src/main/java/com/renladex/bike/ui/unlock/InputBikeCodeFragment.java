/*
 * Lets the user enter a bike code, looks the bike up on the server and, if it passes the checks
 * for the current purpose, hands it to the host activity. The purpose integer is stored by
 * newInstance and read in onCreate. It picks the title and intro in setupViews, and it decides
 * whether requestBike compares the rider's location with the bike's. Filling every PIN slot
 * triggers requestBike after a short delay. A hit stores the bike in mBike and enables the bottom
 * button, whose click passes mBike to the listener captured in onAttach. A barcode scanner camera
 * view sits under the form; it starts in onResume and stops in onPause, and a navigation bar item
 * toggles its flash.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindString;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.home.BikeManager;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.philio.pinentry.PinEntryView;

import rx.functions.Action1;

public class InputBikeCodeFragment extends BaseUiFragment {
    static final String TAG = "InputBikeCodeFragment";

    /**
     * Filled from string resources by InputBikeCodeFragment_ViewBinding, not by a view lookup.
     */
    @BindString(R.string.please_input_bikecode_10) String please_input_bike_code;

    private TextView btnBottom;
    private TextView tvCodeError;
    private PinEntryView pinEntryView;
    private ViewSwitcher viewSwitcher;
    /**
     * The host activity itself, cast in onAttach; every confirmed bike is delivered through it.
     */
    private FragmentCommunicateListener mFragmentListener;
    private ZBarScannerView mScannerView;
    private TextView mRightView;
    /**
     * Flash state mirrored by the right navigation view's text and colour. onPause resets it to
     * false, so each resume starts with the flash off.
     */
    private boolean mFlash;
    /**
     * Set only after a lookup returns a bike. The confirm button does nothing while it is null.
     */
    private Bike mBike;
    /**
     * 1 and 2 show the unlock intro with different images, 3 uses the charge title, and anything
     * else gets the default title. Only 1, 2 and 3 run the distance check.
     */
    private int mPurpose;

    /**
     * The key written here must match the one read in onCreate, or the purpose silently becomes 0.
     */
    public static InputBikeCodeFragment newInstance(int bikeCodePurpose) {
        InputBikeCodeFragment inputBikeCodeFragment = new InputBikeCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bike_code_purpose", bikeCodePurpose);
        inputBikeCodeFragment.setArguments(bundle);
        return inputBikeCodeFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a message naming
        // the context, rather than later on the first confirmation.
        try {
            mFragmentListener = (FragmentCommunicateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FragmentCommunicateListener");
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key give 0, which falls into the default branches: the
        // default title and no distance check.
        mPurpose = getArguments() != null ? getArguments().getInt("bike_code_purpose", 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The click handler uses mScannerView, which is assigned a few lines below; clicks can
        // only arrive after onCreateView has returned, so it is set by then.
        mRightView = getNavigationBar().addRightView(getString(R.string.P1_2_1_W7), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFlash) {
                    mFlash = false;
                    TextView textView = (TextView) v;
                    textView.setText(R.string.P1_2_1_W7);
                    textView.setTextColor(ContextCompat.getColor(v.getContext(), R.color.text_light_purple));
                } else {
                    mFlash = true;
                    TextView textView = (TextView) v;
                    textView.setText(R.string.P1_2_1_W8);
                    textView.setTextColor(ContextCompat.getColor(v.getContext(), R.color.yellow_2));
                }
                mScannerView.setFlash(mFlash);
            }
        });

        // containerView is inherited from BaseUiFragment; the form is inflated into it, beneath
        // the navigation bar that super.onCreateView set up.
        View contentView = inflater.inflate(R.layout.activity_input_to_unlock, containerView);

        // Has to follow the inflation because it looks views up in contentView, and it relies on
        // mPurpose already having been set in onCreate.
        setupViews(contentView);

        mScannerView = new ZBarScannerView(getContext());
        ViewGroup contentFrame = (ViewGroup) contentView.findViewById(R.id.content_frame);
        contentFrame.addView(mScannerView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera is restarted on every resume because onPause stops it; the flash is applied
        // after the start so the stored state takes effect on the new camera session.
        mScannerView.setResultHandler(null);
        mScannerView.startCamera(-1);
        mScannerView.setFlash(mFlash);

        // Posted so that focus and the keyboard are requested after the view is laid out and
        // attached.
        pinEntryView.post(new Runnable() {
            @Override
            public void run() {
                pinEntryView.editText.requestFocus();
                InputMethodUtil.showSoftKeyboard(pinEntryView.editText);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clicking the toggle turns the flash off and restores its label and colour before the
        // camera stops, keeping mFlash and the UI in step.
        if (mFlash) {
            mRightView.performClick();
        }
        mScannerView.stopCamera();
    }

    private void setupViews(View contentView) {
        getNavigationBar().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The keyboard is hidden first, and the back press is delayed 100 ms. The null
                // check covers the fragment being detached during that delay.
                InputMethodUtil.hideSoftKeyboard(pinEntryView);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }
                }, 100);
            }
        });

        pinEntryView = (PinEntryView) contentView.findViewById(R.id.pin_entry_view);
        pinEntryView.setOnPinTextChangedListener(new PinEntryView.OnPinTextChangedListener() {
            @Override
            public void onPinTextChanged(final String text, final boolean allFilled) {
                // Any incomplete code disables confirmation. After the user edits a code, the
                // earlier mBike cannot be confirmed until a new lookup enables the button again.
                if (!allFilled) {
                    btnBottom.setEnabled(false);
                } else {
                    InputMethodUtil.hideSoftKeyboard(pinEntryView);
                    // The full text is captured in the lambda and looked up 800 ms after the
                    // keyboard is hidden.
                    pinEntryView.postDelayed(() -> {
                        InputBikeCodeFragment.this.requestBike(text);
                    }, 800);
                }
            }
        });

        btnBottom = (TextView) contentView.findViewById(R.id.btn_bottom);
        btnBottom.setText(R.string.P0_2_W11);
        // throttleFirst passes only the first tap in each 1000 ms window, so a fast double tap
        // confirms once.
        RxView.clicks(btnBottom)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(v -> {
                    if (mBike != null) mFragmentListener.onInputBikeCodeConfirmed(mBike);
                });

        viewSwitcher = (ViewSwitcher) contentView.findViewById(R.id.view_switcher);
        TextView tvIntro = (TextView) contentView.findViewById(R.id.tv_unlock_intro);
        TextView tipInputNo = (TextView) contentView.findViewById(R.id.tipInputNo);
        tipInputNo.setText(R.string.P1_2_1_W2);
        tvCodeError = (TextView) contentView.findViewById(R.id.tv_code_error);

        switch (mPurpose) {
            case 1:
            case 2:
                getNavigationBar().setTitleText(R.string.P1_2_1_W1);
                tvIntro.setVisibility(View.VISIBLE);
                ImageView iv_input_intro = (ImageView) contentView.findViewById(R.id.iv_input_intro);
                // Purpose 1 shows the QR intro image and purpose 2 shows the bluetooth intro
                // image; both share the same title.
                iv_input_intro.setImageResource(mPurpose == 1 ? R.drawable.input_to_unlock_qr_intro : R.drawable.input_to_unlock_bt_intro);
                break;
            case 3:
                getNavigationBar().setTitleText(R.string.title_input_to_charge);
                tvIntro.setVisibility(View.GONE);
                break;
            default:
                getNavigationBar().setTitleText(R.string.P1_3_1_W1);
                tvIntro.setVisibility(View.GONE);
                break;
        }
    }

    private static final boolean SKIP_DISTANCE_CHECK = false;

    /**
     * Shows a loading dialog, asks the server for bikes matching the code, and updates the error
     * view and confirm button from the reply. Both the success and the error path dismiss the
     * loading dialog first.
     */
    private void requestBike(String bikeCode) {
        showLoadingDialog(getContext());

        // The request model shares the name Bike with the imported response model, so it is fully
        // qualified here. Only bikeCode is filled in.
        com.renladex.bike.model.request.Bike request = new com.renladex.bike.model.request.Bike();
        request.bikeCode = bikeCode;

        ApiClient.requestGetBikes(String.valueOf(getContext()), request)
                .subscribe(new Action1<GetBikesResponse>() {
                    @Override public void call(GetBikesResponse getBikesResponse) {
                        dismisLoading();

                        // Only the first item is used. An empty list gives null, which shows the
                        // error child (index 1) with the not-found text and disables the button.
                        Bike bike = ListUtil.getFirst(getBikesResponse.getData().items);
                        if (bike == null) {
                            viewSwitcher.setDisplayedChild(1);
                            tvCodeError.setText(R.string.P1_2_1_W5);
                            btnBottom.setEnabled(false);
                            return;
                        }

                        // The price is cached under the bike's code before the distance check, so
                        // it is stored even for a bike that is then rejected as too far away.
                        BikeManager.getInstance().setBikePrice(bike.code, bike.price);

                        // The button is enabled and mBike stored before the distance check. A
                        // failing check disables the button again, but mBike keeps the rejected
                        // bike.
                        btnBottom.setEnabled(true);
                        mBike = bike;

                        switch (mPurpose) {
                            case 1:
                            case 2:
                            case 3:
                                LocationInfo appLocation = MainApplication.getApplication().getAppLocation();
                                // With no known location the distance check is skipped, and the
                                // bike stays confirmable because the button was already enabled
                                // above.
                                if (appLocation == null) {
                                    DebugLog.d("没有获取到定位, 不判断距离.");
                                    viewSwitcher.setDisplayedChild(0);
                                } else if (SKIP_DISTANCE_CHECK) {
                                    viewSwitcher.setDisplayedChild(0);
                                    btnBottom.setEnabled(true);
                                } else {
                                    LLYLatLng bikeDest = new LLYLatLng(bike.latitude, bike.longitude, false);
                                    LLYLatLng appDest = new LLYLatLng(appLocation.getLatitude(), appLocation.getLongitude());
                                    double distance = LLYMapUtil.calculateLineDistance(bikeDest, appDest);
                                    double maxDistance = AppSettings.getInstance().getAppSettings().distanceBetweenPeopleAndBike;
                                    // The comparison is strict: with a limit of 50 a distance of
                                    // 50 passes, while 80 shows the too-far error child and
                                    // disables the button.
                                    if (distance > maxDistance) {
                                        viewSwitcher.setDisplayedChild(1);
                                        tvCodeError.setText(R.string.P1_2_1_W6);
                                        btnBottom.setEnabled(false);
                                        return;
                                    } else {
                                        viewSwitcher.setDisplayedChild(0);
                                        btnBottom.setEnabled(true);
                                    }
                                }
                                break;
                            default:
                                // Other purposes show the normal child with no location check; the
                                // button stays enabled from above.
                                viewSwitcher.setDisplayedChild(0);
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        dismisLoading();

                        // The server or network error text is shown as a toast, and confirmation
                        // is blocked until a later lookup succeeds.
                        ToastUtil.showToast(throwable.getMessage());

                        btnBottom.setEnabled(false);
                    }
                });
    }

}
