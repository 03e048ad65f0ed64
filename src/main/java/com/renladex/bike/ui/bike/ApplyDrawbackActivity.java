/*
 * Screen for appealing a fine. It reads the bike code, order id, fine id and amount from its
 * launch intent and shows them with the service phone number. The user can take photos and write a
 * remark. Each photo goes through compression and upload in onActivityResult, and the uploaded URL
 * is stored against the compressed file's path. commit() gathers the remark and the URLs of the
 * photos still in the picker, posts them as a refund against the fine, and closes the screen on
 * success. launchFrom fills the extras that onCreate reads.
 */
package com.renladex.bike.ui.bike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.model.enums.RefundReferenceKind;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Appeal against a parking fine: shows the ride's bike and order numbers, takes up to three
 * photos and a remark, and asks for the fine back through a refund request on it.
 */
public class ApplyDrawbackActivity extends BaseUiActivity {
    private static final String BIKE_CODE = "bike_code";
    private static final String ORDER_ID = "order_id";
    private static final String FINE_ID = "fine_id";
    private static final String AMOUNT = "amount";
    private static final String IMAGE_PATH = "image_path";
    /**
     * Request code for the camera. onActivityResult ignores every other code.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 3;
    /**
     * Remark length limit, handed to the remark field.
     */
    private static final int MAX_REMARK = 140;

    @BindView(R.id.tvBikeNO) TextView mTVBikeNO;
    @BindView(R.id.lvDrawbackReason) TextView lvDrawbackReason;
    @BindView(R.id.tvOrderNO) TextView mTVOrderNO;
    @BindView(R.id.pplPhoto) PickPictureLayout mPPLPhoto;
    @BindView(R.id.btn_commit) TextView mTVCommit;
    @BindView(R.id.tvPhoneNumber) TextView mTVPhoneNumber;
    @BindView(R.id.etRemark) CharacterEditext mETRemark;
    @BindView(R.id.llCallService) LinearLayout mLLCallService;

    private long fineId;
    private double amount;
    /**
     * File the camera writes the next photo to, later replaced by its compressed copy. It is kept
     * across recreation through saved state.
     */
    private File imagePath;
    /**
     * Local compressed path to the uploaded photo's URL, in the order the photos were taken.
     */
    private final Map<String, String> urlPathMap = new HashMap<>();

    /**
     * Extras not set here fall back in onCreate to 0 for the fine id and amount, and to null text
     * for the two codes.
     */
    public static void launchFrom(Context context, String bikeCode, String orderId, long fineId, double actualAmount) {
        Intent intent = new Intent(context, ApplyDrawbackActivity.class);
        intent.putExtra(BIKE_CODE, bikeCode);
        intent.putExtra(ORDER_ID, orderId);
        intent.putExtra(FINE_ID, fineId);
        intent.putExtra(AMOUNT, actualAmount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_drawback);
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.apply_drawback_title);

        // Restores the pending photo's path, so a result that arrives after the activity was
        // recreated while the camera was open can still be found.
        if (savedInstanceState != null) {
            imagePath = (File) savedInstanceState.getSerializable(IMAGE_PATH);
        }
        fineId = getIntent().getLongExtra(FINE_ID, 0);
        amount = getIntent().getDoubleExtra(AMOUNT, 0);
        mTVBikeNO.setText(getIntent().getStringExtra(BIKE_CODE));
        mTVOrderNO.setText(getIntent().getStringExtra(ORDER_ID));
        lvDrawbackReason.setText(R.string.apply_drawback_reason);
        mTVPhoneNumber.setText(AppSettings.getInstance().getAppSettings().tel);
        mETRemark.setMax(MAX_REMARK);
        mETRemark.getEditext().setHint(R.string.apply_drawback_remark_hint);
        mTVCommit.setText(R.string.apply_drawback_commit);

        // The file takePhoto returns becomes the target that onActivityResult later reads.
        mPPLPhoto.setAddclickListsner(v -> imagePath = takePhoto(REQUEST_CODE_TAKE_PHOTO));
        // Drops the URL stored under the removed photo's tag, so that photo is not sent on commit.
        // Nothing is dropped if the tag differs from the stored path.
        mPPLPhoto.setRemoveClickListener(v -> urlPathMap.remove(v.getTag()));
        mLLCallService.setOnClickListener(v -> Util.callServiceTel(getContext()));
        mTVCommit.setOnClickListener(v -> commit());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(IMAGE_PATH, imagePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips results for other requests, cancelled captures and a lost target file.
        if (requestCode != REQUEST_CODE_TAKE_PHOTO || resultCode != Activity.RESULT_OK || imagePath == null) {
            return;
        }
        // Compression runs on an io thread. The flatMap then switches to the main thread because
        // it touches the picker and shows the loading dialog before the upload starts.
        BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(compressedPath -> {
                    DebugLog.v("压缩后的照片路径: " + compressedPath);
                    // From here imagePath is the compressed file, and both the success and error
                    // branches key on its path.
                    imagePath = new File(compressedPath);
                    mPPLPhoto.addFile(compressedPath);
                    List<File> files = new ArrayList<>();
                    files.add(imagePath);
                    showLoadingDialog(getContext());
                    return ApiClient.requestUploadImage(new UploadImageRequest(), files);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Maps the compressed path to the server URL that commit() looks up later.
                    urlPathMap.put(imagePath.getPath(), response.data.url);
                    dismisLoading();
                }, throwable -> {
                    // A failed upload takes the photo back out of the picker, so the picker keeps
                    // only photos that can have a URL.
                    mPPLPhoto.removeUrl(imagePath.getPath());
                    ToastUtil.showToast(throwable.getMessage());
                    dismisLoading();
                });
    }

    /**
     * Sends the remark (or the reason line when there is none) and the uploaded photos' URLs as a
     * refund of the fine.
     */
    private void commit() {
        // A remark of only spaces counts as empty and is replaced by the fixed reason text.
        String reason = mETRemark.getEditext().getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            reason = lvDrawbackReason.getText().toString();
        }
        List<String> photoUrls = new ArrayList<>();
        // Walks the picker's paths, so the URLs follow the picker's order. Photos with no URL yet,
        // such as one still uploading, are left out.
        for (String path : mPPLPhoto.getFilePathList()) {
            if (urlPathMap.containsKey(path)) {
                photoUrls.add(urlPathMap.get(path));
            }
        }
        showLoadingDialog(getContext());
        // The fine id is sent as a string, with the Bill kind and the amount from the launch
        // intent.
        ApiClient.requestPostRefund(getContext().toString(),
                Refund.newInstance(String.valueOf(fineId), RefundReferenceKind.Bill, amount, reason, photoUrls))
                .subscribe(response -> {
                    dismisLoading();
                    ToastUtil.showToast(R.string.apply_drawback_success);
                    finish();
                }, throwable -> {
                    dismisLoading();
                    // Service errors show their own message in a dialog. Other failures get a
                    // generic toast.
                    if (throwable instanceof ServiceThrowable) {
                        DialogUtil.showDialogOk(getContext(), throwable.getMessage(),
                                getString(R.string.P0_2_W11), false, null);
                    } else {
                        ToastUtil.showToast(R.string.P2_1_W18);
                    }
                });
    }
}
