/*
 * Lets the user photograph a bike for an order, compresses the picture and uploads it with a
 * comment. launchForm passes the order id as an intent extra. onCreate restores saved fields,
 * binds views and routes taps on the camera icon and the retake text to takePhotoAction, which
 * keeps the File returned by takePhoto in imagePath. onActivityResult compresses that file off the
 * main thread and stores the result in photoPath, which enables submit. onClickSubmit sends
 * photoPath, the comment text and orderId through ApiClient.uploadBike and finishes the activity
 * on success.
 */
package com.renladex.bike.ui.bike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.RentalPhotoRequest;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.util.BitmapUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpLoadBikeActivity extends BaseUiActivity {
    private static final String ORDERID = "orderId";
    /**
     * Passed to takePhoto and matched in onActivityResult; a result with any other code is
     * ignored.
     */
    private final int REQUESTCODE_TAKEPHOTO = 3;
    @BindView(R.id.bike_image)
    public SimpleDraweeView bikeImageView;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.cet_add_lable)
    CharacterEditext ceAddLableEditext;
    @State
    File imagePath;
    @State
    File photoPath;
    @State
    String orderId;
    EditText etLable;
    /**
     * Caps the comment at 60 characters; both the counter widget and the input filter read this
     * value, so the two match.
     */
    private static int maxText = 60;
    private Action1 takePhotoAction = new Action1<Void>() {
        @Override
        public void call(Void event) {
            // onActivityResult reads imagePath to find the raw capture, so it must be set before
            // the camera result arrives.
            imagePath = takePhoto(REQUESTCODE_TAKEPHOTO);
        }

    };

    /**
     * 跳转到上传界面
     *
     * @param context
     * @param orderId
     */
    public static void launchForm(Context context, String orderId) {
        // The order id travels as an extra under ORDERID, which onCreate reads back.
        Intent intent = new Intent(context, UpLoadBikeActivity.class);
        intent.putExtra(ORDERID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_bike);
        // Restore must come before photoPath is checked below. Otherwise a photo taken before the
        // activity was recreated would be lost and submit would stay disabled.
        Icepick.restoreInstanceState(this, savedInstanceState);
        ButterKnife.bind(this, this);
        ceAddLableEditext.setMax(maxText);
        etLable = ceAddLableEditext.getEditext();
        etLable.setHint(R.string.P1_4_1_S1_4);
        navigationBar.setTitleText(R.string.P1_4_1_S1_1);
        etLable.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxText)});
        tvTip.setText(Html.fromHtml(getResources().getString(R.string.P1_4_1_S1_2)));
        // This runs after the restore, so the intent extra replaces any orderId restored from
        // state.
        orderId = getIntent().getStringExtra(ORDERID);
        // The camera icon and the retake text share one action, so either one starts a new capture
        // and overwrites imagePath.
        RxView.clicks(ivTakePhoto).subscribe(takePhotoAction);
        RxView.clicks(findViewById(R.id.tv_takephoto)).subscribe(takePhotoAction);
        // With no compressed photo yet, the retake text is hidden and submit stays disabled; with
        // a restored photoPath the preview is shown again and submit is re-enabled.
        if (photoPath == null) {
            findViewById(R.id.tv_takephoto).setVisibility(View.GONE);
            findViewById(R.id.btn_submit).setEnabled(false);
        } else {
            findViewById(R.id.tv_takephoto).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_submit).setEnabled(true);
            bikeImageView.setImageURI(Uri.fromFile(photoPath));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes fall through, leaving photoPath and the
        // submit state as they were.
        if (requestCode == REQUESTCODE_TAKEPHOTO && Activity.RESULT_OK == resultCode) {
            // Compression runs on the io scheduler, and the result is observed on the main thread
            // because the callback updates views.
            BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            //set compressedImagePath
                            DebugLog.v("压缩后的照片路径: " + s);
                            // The compressed file, not the raw capture, is the one saved in state
                            // and uploaded.
                            photoPath = new File(s);
                            bikeImageView.setImageURI(Uri.fromFile(photoPath));
                            // The icon is hidden once a photo exists, so retaking goes through the
                            // tv_takephoto text instead.
                            ivTakePhoto.setVisibility(View.GONE);
                            findViewById(R.id.tv_takephoto).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_submit).setEnabled(true);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On a compression failure photoPath keeps its previous value, so an
                            // earlier photo can still be submitted.
                            ToastUtil.showToast(throwable.getMessage());
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves imagePath, photoPath and orderId so they survive the activity being recreated
        // during the camera round trip.
        Icepick.saveInstanceState(this, outState);
    }

    @OnClick(R.id.btn_submit)
    void onClickSubmit() {
        if (photoPath == null) {
            ToastUtil.showToast(R.string.please_choose_pic);
            return;
        }
        showLoadingDialog(this);
        UploadImageRequest request = new UploadImageRequest();
        request.UploadFile = photoPath;
        RentalPhotoRequest rentalPhotoRequest = new RentalPhotoRequest();
        // An empty field gives an empty comment string; the input filter keeps the text to at most
        // maxText characters.
        rentalPhotoRequest.comments = etLable.getText().toString();
        rentalPhotoRequest.orderId = orderId;
        // The same compressed file goes into both the request object and the file list passed to
        // uploadBike.
        List<File> fils = new ArrayList<>();
        fils.add(request.UploadFile);
        ApiClient.uploadBike(request, rentalPhotoRequest, fils)
                .subscribe(new Action1<ResponseModel>() {
                    @Override
                    public void call(ResponseModel responseModel) {
                        // Loading is dismissed before finish, and the server's message is shown as
                        // a toast.
                        dismisLoading();
                        ToastUtil.showToast(responseModel.message);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtil.showToast(throwable.getMessage());
                        throwable.printStackTrace();
                        // On failure the activity stays open with its photo and comment, so the
                        // user can submit again.
                        dismisLoading();
                    }
                });

    }


}
