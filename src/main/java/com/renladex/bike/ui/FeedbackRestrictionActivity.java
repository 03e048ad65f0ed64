/*
 * Screen for reporting a restriction: the user takes photos and enters a comment, and the report
 * button sends the comment together with the uploaded photo URLs. Each photo goes from camera to
 * compression to upload. On success its URL is added to imageUrl, and urlMap maps the compressed
 * file's path to that URL, so removing a preview can find the URL to drop. imageUrl, urlMap and
 * imagePath are kept across recreation by Icepick, and onResume enables the report button only
 * while at least one URL is held.
 */
package com.renladex.bike.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.bundle.SerializableListBundler;
import com.renladex.bike.model.request.FeedbackRestrictionRequest;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeedbackRestrictionActivity extends BaseUiActivity {

    @BindView(R.id.layout_pick_pic)
    PickPictureLayout pickPictureLayout;
    @BindView(R.id.character_editext)
    CharacterEditext characterEditext;
    @State(SerializableBundler.class)
    File imagePath;
    EditText etLable;
    /**
     * Request code passed to takePhoto and matched in onActivityResult to recognise the camera
     * result.
     */
    private final int REQUESTCODE_TAKEPHOTO = 0x03;
    @State(SerializableListBundler.class)
    List<String> imageUrl = new ArrayList<>();
    @BindView(R.id.tv_feedback_restriction)
    TextView tvFeedbackRestriTips;
    @State(MapBundler.class)
    Map<String, String> urlMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackrestriction);
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.P2_8_5_S1_1);

        // The restriction tip is formatted with the credit point value from the app settings.
        tvFeedbackRestriTips.setText(getResources().getString(R.string.P2_8_5_S1_2, AppSettings.getInstance().getAppSettings().feedbackRestrictionCreditPoint));

        characterEditext.setMax(60);
        etLable = characterEditext.getEditext();
        characterEditext.getEditext().setHint(R.string.P2_8_5_S1_4);

        pickPictureLayout.setAddclickListsner(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Remembers the file the camera will write to; onActivityResult reads it, which is
                // why it is saved in state in case the activity is recreated while the camera is
                // open.
                imagePath = takePhoto(REQUESTCODE_TAKEPHOTO);
            }
        });

        // When a preview is removed, its view tag is used as the local-path key: the URL found in
        // urlMap is removed from imageUrl by value, and then the map entry is dropped. Once no
        // URLs remain, the report button is disabled.
        pickPictureLayout.setRemoveClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将数据在重本地路径队列里面干掉
                imageUrl.remove(urlMap.get(view.getTag()));
                urlMap.remove(view.getTag());
                if (imageUrl.size() == 0)
                    findViewById(R.id.btn_report).setEnabled(false);
            }
        });


        RxView.clicks(findViewById(R.id.btn_report))
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Submitting with no uploaded photo only shows a message; no request is
                        // sent.
                        if (imageUrl.size() <= 0) {
                            ToastUtil.showToast(R.string.please_upload_image);
                            return;
                        }

                        showLoadingDialog(getContext());

                        FeedbackRestrictionRequest request = new FeedbackRestrictionRequest();
                        request.comments = etLable.getText().toString();
                        request.photoUrls = imageUrl;

                        // On success the server's message is shown and the screen closes. On
                        // failure the error message is shown and the screen stays open, so the
                        // user can try again. The loading dialog is dismissed in both cases.
                        ApiClient.feedbackRestrictions(request).subscribe(new Action1<ResponseModel>() {
                            @Override
                            public void call(ResponseModel responseModel) {
                                dismisLoading();
                                ToastUtil.showToast(responseModel.message);
                                finish();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                ToastUtil.showToast(throwable.getMessage());
                                dismisLoading();
                            }
                        });
                    }
                });

        // Restored last, after the views and listeners are set up, so the saved imagePath,
        // imageUrl and urlMap replace the initial empty values before onResume syncs the button.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen returns, so the button state also matches lists restored from
        // saved state.
        if (imageUrl != null && imageUrl.size() > 0)
            findViewById(R.id.btn_report).setEnabled(true);
        else
            findViewById(R.id.btn_report).setEnabled(false);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the photo request is handled; any other result does
        // nothing.
        if (requestCode == REQUESTCODE_TAKEPHOTO && resultCode == RESULT_OK) {

            // Compression is subscribed on an io thread and its result is delivered on the main
            // thread. There the flatMap replaces imagePath with the compressed file, adds its
            // preview and starts the upload.
            BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                        @Override
                        public Observable<UploadFileResponse> call(String filepath) {
                            imagePath = new File(filepath);
                            UploadImageRequest request = new UploadImageRequest();
                            List<File> files = new ArrayList<File>();
                            files.add(imagePath);
                            pickPictureLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingDialog(getContext());
                                }
                            });
                            pickPictureLayout.addFile(filepath);
                            return ApiClient.requestUploadImage(request, files);
                        }
                    })
                    .subscribe(new Action1<UploadFileResponse>() {
                        @Override
                        public void call(UploadFileResponse uploadFileResponce) {
                            findViewById(R.id.btn_report).setEnabled(true);

                            imageUrl.add(uploadFileResponce.data.url);
                            // The key is the compressed file's path, the same path given to
                            // addFile, so a later removal can find this URL by that path.
                            urlMap.put(imagePath.getPath(), uploadFileResponce.data.url);
                            dismisLoading();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the preview for imagePath is taken out again, so no
                            // preview is left without an uploaded URL behind it.
                            pickPictureLayout.removeUrl(imagePath.getPath());
                            throwable.printStackTrace();
                            ToastUtil.showToast(throwable.getMessage());
                            dismisLoading();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still showing, since a compression, upload or report may
        // still be running when the screen is destroyed.
        dismisLoading();
    }
}
