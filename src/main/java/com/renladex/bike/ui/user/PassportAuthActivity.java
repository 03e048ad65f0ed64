/*
 * Lets a user submit passport details: a name, a passport number and one photo taken with the
 * camera or picked from the gallery. Two text watchers and the photo result each keep a flag, and
 * the commit button is enabled only when all three flags are true. A chosen photo is compressed
 * off the main thread and the compressed file is stored in mPhoto. Committing uploads that file
 * first, then sends the returned URL with the trimmed name and number as a user-info update. The
 * camera's target file is annotated for saved state so a camera result can still find it after the
 * activity is recreated.
 */
package com.renladex.bike.ui.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.SelectDialog;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 护照认证
 */
public class PassportAuthActivity extends BaseUiActivity {
    /**
     * These views are assigned by ButterKnife.bind in onCreate and are null before it runs, so
     * nothing may touch them earlier.
     */
    @BindView(R.id.etName) EditText mETName;
    @BindView(R.id.etId) EditText mETId;
    @BindView(R.id.rlPhoto) RelativeLayout mRLPhoto;
    @BindView(R.id.sdvPassport) SimpleDraweeView mSDVPhoto;
    @BindView(R.id.ivTakePhoto) ImageView mIVTakePhoto;
    @BindView(R.id.tvTakePhoto) TextView mTVTakePhoto;
    @BindView(R.id.btnCommit) TextView mTVCommit;
    @BindView(R.id.llCallService) LinearLayout mLLCallService;
    @BindView(R.id.tvPhoneNumber) TextView mTVPhone;
    /**
     * Kept in saved state so the camera result can still find its file if the activity is
     * recreated while the camera is open. Holds the camera's target file.
     */
    @State File mImage;
    /**
     * The compressed copy that is shown and uploaded. A cancelled camera leaves it unchanged.
     */
    private File mPhoto;
    private String mRemotePhotoUrl;
    /**
     * onActivityResult compares against these codes to tell a camera result from a gallery pick,
     * so the two values must stay different.
     */
    private final int REQUEST_CODE_FROM_CAMERA = 6;
    private final int REQUEST_CODE_FROM_ALBUM = 7;

    /**
     * Uses a plain explicit intent with no extras, so the screen needs no input from the caller.
     */
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, PassportAuthActivity.class));
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before binding, because ButterKnife looks the views up in it,
        // and initView relies on the bound fields.
        setContentView(R.layout.activity_passport_auth);
        ButterKnife.bind(PassportAuthActivity.this, PassportAuthActivity.this);
        initView();
    }

    /**
     * Each flag mirrors one required input, and each change recomputes the commit button as the
     * AND of all three. The button is only set from them after an input changes.
     */
    private boolean hasName = false, hasId = false, hasPhoto = false;
    private void initView() {
        this.navigationBar.setTitleText(R.string.auth_passport_title);
        this.mETName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            // This runs on every edit, so clearing the field sets hasName back to false and
            // disables commit at once. Whitespace-only text still counts as present here, and
            // onClickCommit rejects it after trimming.
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                PassportAuthActivity.this.hasName = s.length() > 0;
                mTVCommit.setEnabled(hasName && hasId && hasPhoto);
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        this.mETId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                PassportAuthActivity.this.hasId = s.length() > 0;
                mTVCommit.setEnabled(hasName && hasId && hasPhoto);
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        // throttleFirst lets the first click through and drops further clicks for 500 ms, so taps
        // at 0 ms and 300 ms open just one chooser dialog.
        RxView.clicks(mRLPhoto).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override public void call(final Void aVoid) {
                onClickPhoto();
            }
        });

        RxView.clicks(mTVCommit).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override public void call(final Void aVoid) {
                onClickCommit();
            }
        });

        RxView.clicks(this.mTVPhone).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override public void call(final Void aVoid) {
                Util.callServiceTel(getContext());
            }
        });
        // The call-service row shows only when the settings hold a phone number. The underline
        // flag is OR-ed into the paint's current flags so the flags already set stay in place.
        String tel = AppSettings.getInstance().getAppSettings().tel;
        if (TextUtils.isEmpty(tel)) {
            this.mLLCallService.setVisibility(View.GONE);
        } else {
            this.mLLCallService.setVisibility(View.VISIBLE);
            this.mTVPhone.getPaint().setFlags(this.mTVPhone.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            this.mTVPhone.setText(tel);
        }
    }

    private void onClickPhoto() {
        SelectDialog.Params.Builder builder = new SelectDialog.Params.Builder(PassportAuthActivity.this);
        String[] items = new String[] {
            getString(R.string.auth_passport_upload_photo_by_camera),
            getString(R.string.auth_passport_upload_photo_by_album),
        };
        // The position passed to onSelect follows the order of the items array: 0 is the camera
        // entry and 1 is the gallery entry.
        builder.setTitle(getString(R.string.auth_passport_upload_photo_title)).setItems(items)
            .setOnSelectItemListener(new SelectDialog.OnSelectItem() {
                @Override public void onSelect(final int position) {
                    if (position == 0) {
                        onClickUploadByCamera();
                    } else if (position == 1) {
                        onClickUploadByAlbum();
                    }
                }
            });
        SelectDialog dialog = SelectDialog.newInstance(PassportAuthActivity.this, builder.build());
        dialog.show();
    }

    private void onClickUploadByCamera() {
        // The file returned by takePhoto is kept in mImage so that onActivityResult can read the
        // camera output's path from it.
        mImage = takePhoto(REQUEST_CODE_FROM_CAMERA);
    }

    private void onClickUploadByAlbum() {
        // Without usable external storage the user gets a toast and the picker is not opened.
        if (!DiskCacheUtil.isSdcardEnable(this)) {
            ToastUtil.showToast(R.string.error_no_sdcard);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_FROM_ALBUM);
    }

    private void onClickCommit() {
        String name = null, id = null;
        if (this.mETName.getText() != null) {
            name = this.mETName.getText().toString();
        }
        if (this.mETId.getText() != null) {
            id = this.mETId.getText().toString();
        }
        // The raw checks catch empty fields. The trimmed checks below catch whitespace-only input:
        // a name of "  " passes here but trims to "" and shows the same empty-name tip.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_name_tip));
            return;
        }
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_id_tip));
            return;
        }
        final String realName = name.trim(), realId = id.trim();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_name_tip));
            return;
        }
        if (TextUtils.isEmpty(realId)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_id_tip));
            return;
        }
        // mPhoto is only set after a compression succeeds, so a photo that is still compressing
        // stops the commit here.
        if (mPhoto == null) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_photo_tip));
            return;
        }

        // The loading dialog stays up across both requests. Each success and error callback below
        // dismisses it.
        showLoadingDialog(PassportAuthActivity.this);
        UploadImageRequest uploadImageRequest = new UploadImageRequest();
        List<File> imgs = new ArrayList<>();
        imgs.add(mPhoto);
        // The user-info update starts only inside the upload's success callback, because it needs
        // the URL that the upload returns.
        ApiClient.requestUploadImage(uploadImageRequest, imgs)
            .subscribe(new Action1<UploadFileResponse>() {
                @Override public void call(final UploadFileResponse uploadFileResponse) {
                    PutUserInfo userInfo = new PutUserInfo();
                    userInfo.idCardNo = realId;
                    // This kind value is sent with every submission from this screen, next to the
                    // passport number held in idCardNo.
                    userInfo.IdKind = "Passport";
                    userInfo.realName = realName;
                    userInfo.photoUrl = uploadFileResponse.data.url;
                    ApiClient.modifyUserInfo(userInfo)
                        .subscribe(new Action1<UserInfoResponse>() {
                            @Override public void call(final UserInfoResponse userInfoResponse) {
                                dismisLoading();
                                // Only SUCCESS and ERROR_COMMON get a reaction. Any other status
                                // code just dismisses the loading dialog.
                                if (userInfoResponse.statusCode == StatusCode.SUCCESS) {    //提交成功
                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                            .setCancelable(true)
                                            .setTitle(R.string.auth_passport_commit_success_title)
                                            .setMessage(R.string.auth_passport_commit_success_content)
                                            .setOkButton(R.string.P2_7_W6, new View.OnClickListener() {
                                                @Override  public void onClick(View v) {
                                                    finish();
                                                }
                                            })
                                            .build();
                                    CommonDialog.show(getContext(), params);
                                } else if (userInfoResponse.statusCode == StatusCode.ERROR_COMMON) {    //提交失败
                                    ToastUtil.showToast(userInfoResponse.message);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override public void call(final Throwable throwable) {
                                dismisLoading();
                                // Only service errors carrying ERROR_COMMON show their message.
                                // Any other failure only closes the loading dialog.
                                if (throwable instanceof ServiceThrowable
                                        && ((ServiceThrowable) throwable).getCode() == StatusCode.ERROR_COMMON) {  //提交失败
                                    ToastUtil.showToast(throwable.getMessage());
                                }
                            }
                        });
                }
            }, new Action1<Throwable>() {
                @Override public void call(final Throwable throwable) {
                    // A failed upload shows one generic message whatever the cause, and no user
                    // info is sent.
                    dismisLoading();
                    ToastUtil.showToast(getString(R.string.auth_passport_photo_upload_failed));
                }
            });
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current photo, mPhoto and the button state unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        final String requestPath;
        // Request codes other than these two are ignored after the superclass call.
        if (REQUEST_CODE_FROM_CAMERA == requestCode || REQUEST_CODE_FROM_ALBUM == requestCode) {
            String filePath;
            if (REQUEST_CODE_FROM_ALBUM == requestCode) {
                // getUri throws, for example, when the result carries no data Uri. The exception
                // is printed and handled like a missing Uri, which ends processing.
                Uri uri = null;
                try {
                    uri = getUri(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null == uri) {
                    return;
                }
                try {
                    // Reads the file path from the media store's DATA column, so the compressor
                    // gets a plain path for both sources.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    //从系统表中查询指定Uri对应的照片
                    Cursor cursor = PassportAuthActivity.this.getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    try {
                        // An empty result makes the read below throw. The outer catch logs it and
                        // returns, so no photo is set.
                        cursor.moveToFirst();
                        //获取照片路径
                        filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    } finally {
                        // Closing in finally releases the cursor even when reading the path
                        // throws.
                        cursor.close();
                    }
                } catch (Exception e) {
                    DebugLog.e(e.getMessage());
                    return;
                }
            } else {
                // For the camera, the path comes from mImage. It was set when the camera was
                // launched, or restored from saved state if the activity was recreated meanwhile.
                filePath = mImage.getPath();
            }
            requestPath = filePath;
            // Compression is subscribed on the io scheduler and observed on the main thread,
            // because both callbacks change views.
            showLoadingDialog(getContext());
            BitmapUtil.compressBitmapObservable(getContext(), requestPath)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override public void call(final String path) {
                            DebugLog.v("压缩后的照片路径: " + path);
                            dismisLoading();
                            // The compressed file goes to mPhoto, so the upload sends the
                            // compressed copy.
                            mPhoto = new File(path);

                            mSDVPhoto.setImageURI(Uri.fromFile(mPhoto));
                            // A shown photo hides the camera icon and shows the retake text.
                            // Setting hasPhoto re-evaluates commit against the two text flags.
                            mIVTakePhoto.setVisibility(View.GONE);
                            mTVTakePhoto.setVisibility(View.VISIBLE);
                            hasPhoto = true;
                            mTVCommit.setEnabled(hasPhoto && hasId && hasName);
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(final Throwable throwable) {
                            dismisLoading();
                            // A failed compression resets the preview and icons to the empty state
                            // and clears hasPhoto, which disables commit.
                            mSDVPhoto.setImageURI((Uri) null);
                            mIVTakePhoto.setVisibility(View.VISIBLE);
                            mTVTakePhoto.setVisibility(View.GONE);
                            hasPhoto = false;
                            mTVCommit.setEnabled(hasPhoto && hasId && hasName);
                        }
                    });
        }
    }

    /**
     * 把 file:// 形式的图片 Uri 换成媒体库的 content Uri，查不到时返回原 Uri
     */
    private Uri getUri(final Intent intent) throws Exception {
        Uri data = intent.getData();
        Uri determinedUri;
        String type = intent.getType();
        // Only a file Uri whose type contains "image/" is looked up. Any other scheme or type is
        // returned as it came.
        if (!data.getScheme().equals("file") || !type.contains("image/")) {
            determinedUri = data;
        } else {
            String pathString = data.getEncodedPath();
            if (pathString == null) {
                determinedUri = data;
            } else {
                // The encoded path is decoded so it can match the stored DATA value; "%20" in the
                // Uri becomes a space.
                pathString = Uri.decode(pathString);
                ContentResolver cr = this.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // The selection matches rows whose DATA column equals the path. The path is passed
                // as a bind argument, so it is never parsed as SQL.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=?")
                        .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[] { pathString }, null);
                if (cur == null) {
                    // A null cursor returns null, and onActivityResult treats that as no pick.
                    return null;
                }
                int index = 0;
                // The loop keeps the _ID of the last matching row. With no match, index stays 0,
                // which below means not found.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                }
                cur.close();
                if (index != 0) {
                    // A found id is appended to the external images content path, so id 42 gives a
                    // Uri ending in /42.
                    determinedUri = Uri.parse("content://media/external/images/media" + "/" + index);
                } else{
                    determinedUri = data;
                }
            }
        }
        return determinedUri;
    }
}
