/*
 * Lets a signed-in user view their profile and replace their avatar. Tapping the avatar opens the
 * gallery picker, and the chosen image goes to a square crop activity that writes into a file
 * reserved by selectPhoto. That file is then compressed on an IO thread and uploaded, and the
 * returned URL is put into the profile as the new portrait. The fields filePath and imageUri carry
 * the file between these steps, so selectPhoto must run before cropPhoto and before the crop
 * result arrives. Profile text is drawn from the application's cached UserInfo on create and
 * redrawn on each UserInfoUpdatedEvent.
 */
package com.renladex.bike.ui.user.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonalInfoActivity extends UserInfoBaseActivity {

    /**
     * Request code for the crop step; onActivityResult uses it to start compression and upload.
     */
    private static final int CROP_PHOTO = 2001;
    /**
     * Request code for the gallery pick; its result starts the crop.
     */
    private final int SELECT_PHOTO = 1000;
    /**
     * Size limit in bytes for the uploaded image: 10 * 1024 = 10240.
     */
    private final int IMG_MAX_SIZE = 10 * 1024;

    @BindView(R.id.avatar) SimpleDraweeView avatar;
    @BindView(R.id.tvAvatar) TextView tvAvatar;
    @BindView(R.id.tvNickName) TextView tvNickNameLabel;
    @BindView(R.id.nick_name) TextView tvNickName;
    @BindView(R.id.tvUserName) TextView tvUserName;
    @BindView(R.id.change_password) TextView tvChangePwd;
    @BindView(R.id.mobile) TextView tvMobile;

    /**
     * Local image path: selectPhoto sets it, the crop writes into that file, and the upload step
     * replaces it with the path of the compressed copy.
     */
    private String filePath;
    /**
     * FileProvider content URI for the file reserved in selectPhoto; it is the crop output and the
     * target of the permission grant and revoke.
     */
    private Uri imageUri;

    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, PersonalInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_1_W1);
        setContentView(R.layout.activity_personal_info);
        ButterKnife.bind(this);

        tvAvatar.setText(R.string.P2_8_1_W2);
        tvNickNameLabel.setText(R.string.P2_8_1_W3);
        tvUserName.setText(R.string.P2_8_1_W4);
        tvChangePwd.setText(R.string.P2_8_1_W5);

        // Draws whatever user info the application already holds; later changes arrive through
        // onEvent.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    private void reset() {
        ImageLoader.displayImage(avatar, null);
    }

    private void refreshUserInfoDisplay(UserInfo userInfo) {
        // Blanks the avatar before filling in fields, so a null userInfo leaves no portrait from
        // an earlier user on screen.
        reset();
        if (null == userInfo) {
            return;
        }

        ImageLoader.displayImage(avatar, userInfo.getPortraitUrl());
        // The mobile row shows credentialCode.
        tvMobile.setText(userInfo.credentialCode);
        tvNickName.setText(userInfo.getNickName());
    }

    @OnClick(R.id.nick_name)
    public void onClickNickname(View view) {
        ChangeNicknameActivity.launchFrom(getContext());
    }

    @OnClick(R.id.change_password)
    public void onClickChangePassword(View view) {
        ChangePasswordActivity.launchFrom(getContext());
    }


    @OnClick(R.id.avatar)
    public void onClickAvatar(View view) {
        selectPhoto();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SELECT_PHOTO arrives first, because its handler starts the crop that later returns
        // CROP_PHOTO.
        switch (requestCode) {
            case CROP_PHOTO:
                // A cancelled crop skips the upload but still reaches the revoke below.
                if (RESULT_OK == resultCode) {
                    showLoadingDialog(getContext());
                    // Compression runs on an IO thread, while the flatMap and both callbacks run
                    // on the main thread; the compressor's emitted string becomes the path that is
                    // uploaded.
                    BitmapUtil.compressBitmapObservable(getContext(), filePath, IMG_MAX_SIZE)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                                @Override
                                public Observable<UploadFileResponse> call(String s) {
                                    // The upload reads the compressed file the compressor emitted.
                                    filePath = s;
                                    return requestUploadPhotoObservable();
                                }
                            })
                            .subscribe(new Action1<UploadFileResponse>() {
                                @Override
                                public void call(UploadFileResponse uploadFileResponse) {
                                    // On a successful upload the returned URL becomes the new
                                    // portrait; requestUpgradeProfile opens its own loading
                                    // dialog.
                                    requestUpgradeProfile(uploadFileResponse.data.url);
                                    dismisLoading();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    ToastUtil.showToast(throwable.getMessage());
                                    dismisLoading();
                                }
                            });
                }
                // Withdraws the read and write grants that cropPhoto gave on imageUri, whether or
                // not the crop succeeded.
                doUriPermission(new Intent("com.android.camera.action.CROP"), imageUri, false);
                break;
            case SELECT_PHOTO:
                // data is null when the picker is cancelled, so no crop starts.
                if (null != data) {
                    Uri u = data.getData();
                    // 256 becomes both outputX and outputY, asking for a 256 by 256 crop.
                    cropPhoto(u, 256);
                }
                break;
        }

    }

    private void selectPhoto() {
        // The flow needs disk storage for the cropped file; if DiskCacheUtil reports none, it
        // stops with a toast.
        if (!DiskCacheUtil.isSdcardEnable(this)) {
            ToastUtil.showToast(R.string.error_no_sdcard);
            return;
        }

        // Reserves a fresh file for this attempt and wraps it in a content URI under the
        // FileProvider authority, so other apps can be granted access to it.
        this.filePath = DiskCacheUtil.getNewPhotoFilePath(getContext());
        final File file = new File(filePath);
        imageUri = FileProvider.getUriForFile(getContext(), "com.renladex.bike.uk.esp.provider", file);

        final Intent intent = new Intent(Intent.ACTION_PICK, imageUri);
        // setDataAndType replaces the data passed to the constructor, so the picker targets the
        // external images collection; imageUri is used only later, as the crop output.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SELECT_PHOTO);
    }

    //Grants or revokes the file provider uri permission for every activity that handles the intent
    @TargetApi(Build.VERSION_CODES.O)
    private void doUriPermission(Intent intent, Uri uri, Boolean b) {
        // Finds every activity that would handle the intent under default matching; when b is
        // true, each one's package is granted read and write access to uri.
        List<ResolveInfo> resolvedIntentActivities = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
            String packageName = resolvedIntentInfo.activityInfo.packageName;
            if (null != packageName) {
                // When b is false, revokeUriPermission removes the read and write grants on uri
                // from every package; that call needs API 21 and is skipped below it.
                if (b) {
                    getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getContext().revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
    }


    /**
     * Starts the crop activity on the picked image and asks for a square JPEG, output pixels per
     * side, written to imageUri rather than returned in the result intent. Access to imageUri is
     * granted before the start because the crop app writes into a file this app owns.
     */
    private void cropPhoto(Uri uri, int output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);// 裁剪框比例
        intent.putExtra("outputX", output);
        // output * 1 / 1 equals output, so with aspectX and aspectY both 1 the result is square.
        intent.putExtra("outputY", output * 1 / 1);// 输出图片大小

        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        doUriPermission(intent, imageUri, true);
        startActivityForResult(intent, CROP_PHOTO);
    }


    /**
     * Emits a path for upload. A missing file, or one at or below IMG_MAX_SIZE, passes through
     * unchanged. A larger file is decoded and re-encoded as JPEG into a new file, whose path
     * replaces filePath.
     */
    private Observable<String> compressBitmapObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                File file = new File(filePath);
                DebugLog.d("compressBitmap +  " + filePath);
                if (file.exists()) {
                    long fileSize = file.length();
                    DebugLog.d("compressBitmap---- " + fileSize);

                    if (fileSize > IMG_MAX_SIZE) {//大于10k
                        // JPEG quality is 1024000 / fileSize: a 20480-byte file gives 50, a
                        // 102400-byte file gives 10, and anything over 1024000 bytes gives 0.
                        int options = (int) (100 * 1024 * 10 / fileSize);
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (null != bitmap && !bitmap.isRecycled()) {
                            String name = DiskCacheUtil.getNewPhotoFilePath(getContext());
                            File outputFile = new File(name);
                            try {
                                FileOutputStream out = new FileOutputStream(outputFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
                                out.close();
                                // filePath changes only after the new file is written and closed;
                                // if an exception occurs, the old path is emitted.
                                filePath = name;
                                DebugLog.d("compressBitmap---- " + filePath);
                            } catch (Exception e) {
                                DebugLog.e(e.getMessage());
                            }
                            bitmap.recycle();
                        }
                    }
                }
                // Emits nothing once the subscriber has unsubscribed.
                if(!subscriber.isUnsubscribed()){
                    subscriber.onNext(filePath);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Uploads the single file at filePath, so filePath must already point at the image to send.
     */
    private Observable<UploadFileResponse> requestUploadPhotoObservable() {
        UploadImageRequest uploadImageRequest = new UploadImageRequest();
        List<File> fileList = new ArrayList<>();
        fileList.add(new File(filePath));
        return ApiClient.requestUploadImage(uploadImageRequest, fileList);
    }

    /**
     * Sends a new Profile whose portrait is url. Both failure callbacks show the same toast. On
     * success, the user info is refreshed through UserInfoRequester and the login library's local
     * portrait is set to url.
     */
    private void requestUpgradeProfile(final String url) {
        showLoadingDialog(getContext());
        Profile profile = new Profile();
        profile.portrait = url;
        SDKApiClient.getInstance().requestPutProfile(profile, new ApiCallback<PutProfileResponse>() {
            @Override
            public void onFailure(int i, Map<String, String> map, Throwable throwable, String s) {
                dismisLoading();
                ToastUtil.showToast(R.string.All_W8);
            }

            @Override
            public void onApiStatusCode(int i, Map<String, String> map, String s) {
                dismisLoading();
                ToastUtil.showToast(R.string.All_W8);
            }

            @Override
            public void onSuccess(Map<String, String> map, PutProfileResponse putProfileResponse) {
                dismisLoading();
                ToastUtil.showToast(R.string.All_W7);
                UserInfoRequester.refreshUserInfo();
                LoginLibrary.getInstance().setPortraitLocal(url);
            }
        });
    }

}
