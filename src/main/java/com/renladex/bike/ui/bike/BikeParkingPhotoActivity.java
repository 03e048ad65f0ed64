/*
 * Shows a bike's parking photo and comment, and lets the user like the photo once. The bike
 * arrives as a parcelable extra set by launchFrom. onCreate hides all content when the extra is
 * missing and otherwise calls refreshDisplay. refreshDisplay fills the comment, loads the photo
 * into a zoomable view and sets the like button state. A like click posts to the API and updates
 * both the local bike object and the button on success.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.response.Bike;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ViewUtil;

import java.util.Map;

import me.relex.photodraweeview.PhotoDraweeView;

public class BikeParkingPhotoActivity extends BaseUiActivity {

    @BindView(R.id.parking_photo)
    PhotoDraweeView photoDraweeView;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.btn_like_parking_photo)
    TextView tvLikeParkingPhoto;
    /**
     * Null when the activity was started without the extra; every method that reads it returns
     * early on null.
     */
    @Nullable
    private Bike mBike;

    public static void launchFrom(Context context, Bike bike) {
        Intent intent = new Intent(context, BikeParkingPhotoActivity.class);
        intent.putExtra("parcelable_bike", bike);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before the content view; the navigation bar is used before the layout
        // is inflated.
        getNavigationBar().setTitleText(R.string.P1_7_S1_1);
        setContentView(R.layout.activity_bike_parking_photo);
        ButterKnife.bind(this);

        mBike = getIntent().getParcelableExtra("parcelable_bike");
        // With no bike, all children of the content container are hidden so an empty screen is
        // shown rather than blank placeholders.
        if (mBike == null) {
            // show nothing
            ViewUtil.hideAllChildrenViews((ViewGroup) findViewById(R.id.content_view_bike_parking_photo));
        }

        refreshDisplay();
    }


    private void refreshDisplay() {
        if (mBike == null) return;
        // The comment is prefixed with a label string and left unset when empty or null.
        if (!TextUtils.isEmpty(mBike.comments)) {
            tvComment.setText(getString(R.string.P1_7_S1_3) + mBike.comments);
        }
        if (!TextUtils.isEmpty(mBike.photoUrl)) {
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(Uri.parse(mBike.photoUrl));
            // Passing the old controller lets Fresco reuse the existing one for this view rather
            // than building everything anew.
            controller.setOldController(photoDraweeView.getController());

            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    if (imageInfo == null) return;
                    // PhotoDraweeView is told the loaded image's real size so its zoom and fit
                    // work on the true dimensions; a null info is skipped.
                    photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });

            photoDraweeView.setController(controller.build());
        }
        setLikePhotoButtonStatus(mBike.likedByMe);
    }

    private void setLikePhotoButtonStatus(boolean isLiked) {
        // Selected state and label both follow the liked flag.
        tvLikeParkingPhoto.setSelected(isLiked);
        tvLikeParkingPhoto.setText(getString(isLiked ? R.string.P1_7_S2_1 : R.string.P1_7_S1_2));
    }

    @OnClick(R.id.btn_like_parking_photo)
    public void onClickLikeParkingPhoto(View view) {
        // like photo
        if (mBike == null) return;
        // Likes cannot be withdrawn, so an already liked photo sends no request.
        if (mBike.likedByMe) {
            DebugLog.d("已赞, 不可取消.");
            return;
        }
        // Each of the three callbacks dismisses the loading dialog, whichever way the request
        // ends.
        showLoadingDialog(getContext());
        ApiClient.requestPostPhotoLike(getContext(), mBike.photoId, new ApiCallback<ResponseModel>() {
            @Override
            public void onSuccess(Map<String, String> requestHeaders, ResponseModel responseModel) {
                dismisLoading();
                // The flag is set on the local bike copy only, so a second click is blocked
                // without reloading.
                mBike.likedByMe = true;
                setLikePhotoButtonStatus(true);
            }

            @Override
            public void onFailure(int errorCode, Map<String, String> requestHeaders, Throwable e, String errorMessage) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(errorCode, e);
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> requestHeaders, String errorMessage) {
                dismisLoading();
                // A non-success API status shows its own message and leaves the like state
                // unchanged.
                ResponseErrorHandler.showApiStatusToast(statusCode, errorMessage);
            }
        });
    }

}
