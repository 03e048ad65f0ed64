/*
 * Runs a full-screen QR scanner that turns a scanned code into a bike record and hands it to the
 * host activity. The camera starts in onResume and stops in onPause. Lookup-failure and help
 * dialogs stop the camera while they show, and their dismiss listeners restart it through
 * setupScanner. handleResult extracts a bike code and passes it to requestBike, which queries the
 * server. On a match it stores the price in BikeManager and calls the listener that onAttach took
 * from the host. The purpose argument from newInstance picks the title, the help behaviour and
 * whether the billing choice is shown.
 */
package com.renladex.bike.ui.unlock;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.BikeCodeUtil;
import com.renladex.bike.util.GlobalStuff;
import com.bratarel.loginlib.ui.BaseFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import rx.functions.Action1;

public class FullScannerFragment extends BaseFragment implements ZBarScannerView.ResultHandler {

    final static String TAG = FullScannerFragment.class.getSimpleName();

    private static final int REQUEST_CODE_INPUT_BIKE_CODE = GlobalStuff.getFreshInt();
    @Deprecated
    private static final String INTENT_KEY_SCAN_RESULT = "scan_result";
    /**
     * Bundle keys that onCreate reads to restore the flash, autofocus, format and camera settings.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";
    private static final boolean RESUME_PREVIEW_AFTER_HANDLE_RESULT = true;

    private ZBarScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    private ArrayList<Integer> mSelectedIndices;
    /**
     * Stays -1 unless restored from saved state. It is passed unchanged to startCamera on every
     * resume and every restart after a dialog.
     */
    private int mCameraId = -1;
    private View cropViewGrid;
    private ObjectAnimator gridAnimator;

    private TextView helpView;
    private CheckBox cbTorch;
    private TextView tvTitle;
    private TextView tvInputCode;
    private View previewMask;

    private FragmentCommunicateListener mFragmentListener;

    private int mPurpose;
    private View bikeMethod;

    /**
     * Stores the purpose in the fragment arguments so it survives recreation of the fragment.
     * onCreate reads it back.
     */
    public static FullScannerFragment newInstance(int bikeCodePurpose) {
        FullScannerFragment fragment = new FullScannerFragment();
        Bundle args = new Bundle();
        args.putInt(GetBikeCodeActivity.INTENT_KEY_BIKE_CODE_PURPOSE, bikeCodePurpose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentCommunicateListener. A failed cast is rethrown with a
        // message naming the context, at attach time and before any scan result can need the
        // listener.
        try {
            mFragmentListener = (FragmentCommunicateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FragmentCommunicateListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state, the scanner starts with the flash off and autofocus on.
        if (savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }
        // A missing argument falls back to 0, the same value as BIKE_CODE_PURPOSE_NONE, so
        // setupViews takes its default branch.
        mPurpose = getArguments() != null ? getArguments().getInt(GetBikeCodeActivity.INTENT_KEY_BIKE_CODE_PURPOSE, 0) : 0;
    }

    @Override
    protected void afterViews() {
        cropViewGrid = findViewById(R.id.capture_crop_view_grid);
        ViewGroup contentFrame = (ViewGroup) rootView.findViewById(R.id.content_frame);
        // Replaces the library's view finder with one that draws nothing, so only the layout's own
        // animated crop grid is visible over the preview.
        mScannerView = new ZBarScannerView(getContext()) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new EmptyViewFinderView(context);
            }
        };
        // Must run after mScannerView is assigned; setupFormats does nothing while mScannerView is
        // null.
        setupFormats();
        contentFrame.addView(mScannerView);
        // setupViews assigns bikeMethod, previewMask and cbTorch. The billing check below and
        // onResume use them, so this call has to come first.
        setupViews();

        ifHasOrderOrFromBtHideBillingType();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts so that the first decoded code reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
        // Keeps the preview covered for 500 ms while the camera starts.
        previewMask.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewMask.setVisibility(View.INVISIBLE);
            }
        }, 500L);
        // Posting waits until layout has finished, so getHeight returns the real height. For
        // example, a 300 px grid moves its y from -300 to 0 over 5000 ms and restarts from -300
        // indefinitely.
        cropViewGrid.post(new Runnable() {
            @Override
            public void run() {
                int sHeight = cropViewGrid.getHeight();
                ObjectAnimator animator = ObjectAnimator.ofFloat(cropViewGrid, "y", -sHeight, 0).setDuration(5000);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setRepeatMode(ObjectAnimator.RESTART);
                animator.start();
                // Kept so that onPause can cancel the endless animation.
                gridAnimator = animator;
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Covers the preview again and cancels the grid animation before the camera is released.
        previewMask.setVisibility(View.VISIBLE);
        if (gridAnimator != null) {
            gridAnimator.cancel();
            gridAnimator = null;
        }
        stopScanner();
    }

    /**
     * The billing choice shows only when there is no current order or that order is still Pending,
     * and the purpose is UNLOCK_QR. In that case the once-time button is selected and callOnClick
     * runs its click listener as if it were tapped. Otherwise the choice is hidden and the scan
     * icon is shown.
     */
    private void ifHasOrderOrFromBtHideBillingType() {
        if ((BikeManager.getInstance().getCurOrder() == null
                || BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending)
                && mPurpose == GetBikeCodeActivity.BIKE_CODE_PURPOSE_UNLOCK_QR) {
            rootView.findViewById(R.id.btn_once_time).setSelected(true);
            rootView.findViewById(R.id.btn_package).setSelected(false);
            bikeMethod.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.icon_bike_scan).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_once_time).callOnClick();
        } else {
            bikeMethod.setVisibility(View.GONE);
            rootView.findViewById(R.id.icon_bike_scan).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // The notification sound is best effort; any failure is ignored so that the scan is still
        // processed.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getContext().getApplicationContext(), notification);
            r.play();
        } catch (Exception ignore) { }

        DebugLog.d("Contents = " + rawResult.getContents() +
                ", Format = " + rawResult.getBarcodeFormat().getName());

        // An empty or null result means the scanned content held no bike code. The dialog's OK
        // button then closes the whole activity.
        String bikeCode = BikeCodeUtil.parseBikeCodeFromScanResult(rawResult.getContents());

        if (!TextUtils.isEmpty(bikeCode)) {
            requestBike(bikeCode);
        } else {
            DialogUtil.showDialogOk(getContext(), getString(R.string.P1_2_W6), getString(R.string.P1_2_W7), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        // Hands this fragment back to the scanner as the result handler after 2000 ms, whatever
        // the outcome, so the same code is not processed again straight away.
        mScannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(FullScannerFragment.this);
            }
        }, 2000);
    }

    /**
     * Shows a loading dialog and queries bikes by code. Both the success and the error callback
     * dismiss the loading dialog before anything else.
     */
    private void requestBike(String bikeCode) {
        showLoadingDialog(getContext());
        Bike request = new Bike();
        request.bikeCode = bikeCode;
        ApiClient.requestGetBikes(getContext().toString(), request).subscribe(new Action1<GetBikesResponse>() {
            @Override
            public void call(GetBikesResponse response) {
                dismisLoading();
                // The first listed bike is taken as the match; null means the server returned no
                // bike for this code.
                com.renladex.bike.model.response.Bike bike = ListUtil.getFirst(response.getData().items);
                if (bike != null) {
                    // The price is cached under the bike's code before the host is told, so later
                    // screens can look it up.
                    BikeManager.getInstance().setBikePrice(bike.code, bike.price);
                    mFragmentListener.onScanBikeCodeSuccess(bike);
                } else {
                    // Stops the camera while the not-found dialog is open. Dismissing the dialog
                    // restarts it, so the user can scan again without leaving.
                    stopScanner();
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(getString(R.string.P1_2_W11))
                            .setOkButton(R.string.P1_2_W12, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).build();
                    CommonDialog.show(getContext(), params).setOnDismissListener(di -> setupScanner());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a request error the camera stops. The dialog's OK button finishes the
                // activity if the fragment is still attached, and the dismiss listener restarts
                // the scanner.
                dismisLoading();
                stopScanner();
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setCancelable(false)
                        .setMessage(R.string.P1_0_6_W8)
                        .setOkButton(R.string.i_konw, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }).build();
                CommonDialog.show(getContext(), params).setOnDismissListener(di -> setupScanner());
            }
        });
    }

    /**
     * Limits decoding to QR codes.
     */
    private void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QRCODE);
        if (mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    /**
     * Repeats the camera start from onResume. It is used when a dialog that stopped the camera is
     * dismissed.
     */
    public void setupScanner() {
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    /**
     * Unchecking the torch first makes the checkbox listener set mFlash to false and switch the
     * flash off when it was on. A later setupScanner therefore restarts with the flash off.
     */
    public void stopScanner() {
        cbTorch.setChecked(false);
        mScannerView.stopCamera();
    }

    private void setupViews() {

        previewMask = rootView.findViewById(R.id.preview_mask);

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        bikeMethod = rootView.findViewById(R.id.bike_method);

        cbTorch = (CheckBox) rootView.findViewById(R.id.check_box_scan_torch);
        cbTorch.setText(R.string.P1_2_W4);
        cbTorch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips redundant updates, for example when stopScanner unchecks a box that is
                // already unchecked.
                if(mFlash!=isChecked) {
                    mFlash = isChecked;
                    buttonView.setText(isChecked ? R.string.P1_2_W15 : R.string.P1_2_W4);
                    mScannerView.setFlash(mFlash);
                }
            }
        });

        tvTitle = (TextView) rootView.findViewById(R.id.llloginsdk_nav_title);


        helpView = (TextView) rootView.findViewById(R.id.help);
        helpView.setText(R.string.P1_2_W2);

        tvInputCode = (TextView) rootView.findViewById(R.id.btn_input_code);
        TextView tvScanIntro = (TextView) rootView.findViewById(R.id.icon_scan_intro);
        tvScanIntro.setText(R.string.P1_2_W3);

        // The camera is stopped while the packaging help dialog is open and restarted when it is
        // dismissed.
        rootView.findViewById(R.id.tv_how_to_package).setOnClickListener(view -> {
                stopScanner();
                HelpDialogFragment.showDialog(getFragmentManager(), R.drawable.help_package_bike, getString(R.string.i_konw), null)
                        .setOnDismissListener(di -> {
                            setupScanner();
                        });
        });

        tvInputCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentListener.showInputBikeCodeFragment();
            }
        });


        // Both unlock purposes share the title, the input label and the help dialog, and the
        // Bluetooth one also changes the scan icon. CHARGE shows the help view with no click
        // action. Any other value, including NONE, hides the help view.
        switch (mPurpose) {
            case GetBikeCodeActivity.BIKE_CODE_PURPOSE_UNLOCK_QR:
            case GetBikeCodeActivity.BIKE_CODE_PURPOSE_UNLOCK_BT:
                tvTitle.setText(R.string.P1_2_W1);
                tvInputCode.setText(R.string.P1_2_W5);
                helpView.setVisibility(View.VISIBLE);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopScanner();
                        HelpLockBtAfterOpenWifiDialogFragment.showDialog0(getFragmentManager(), R.layout.dialog_unlock_qr_help, getString(R.string.P1_2_W8), null)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        setupScanner();
                                    }
                                });
                    }
                });
                if (mPurpose == GetBikeCodeActivity.BIKE_CODE_PURPOSE_UNLOCK_BT)
                    ((ImageView) rootView.findViewById(R.id.icon_bike_scan)).setImageResource(R.drawable.icon_bike_scan_bt);
                break;
            case GetBikeCodeActivity.BIKE_CODE_PURPOSE_CHARGE:
                tvTitle.setText(R.string.title_scan_to_charge);
                helpView.setVisibility(View.VISIBLE);
                helpView.setOnClickListener(null);
                break;
            default:
                tvTitle.setText(R.string.P1_3_W1);
                tvInputCode.setText(R.string.P1_3_W4);
                helpView.setVisibility(View.INVISIBLE);
                ((ImageView) rootView.findViewById(R.id.icon_bike_scan)).setImageResource(R.drawable.icon_bike_scan_bt);
                break;
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_full_scanner;
    }

    /**
     * onDraw is left empty so the scanner's default frame overlay is never drawn. The two
     * constructors match ViewFinderView's.
     */
    private static class EmptyViewFinderView extends ViewFinderView {
        public EmptyViewFinderView(Context context) {
            super(context);
        }

        public EmptyViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onDraw(Canvas canvas) {
        }
    }
}
