/*
 * Base activity that wraps its context and resources, reports resume and pause to the analytics
 * agent, and on destroy cancels API calls tagged with its toString. It can overlay a loading view
 * on the content frame. While that view is attached, dispatchTouchEvent and onKeyDown swallow
 * input, except touches inside views registered through showLoadingDialog. It also starts camera
 * capture into a cache file and checks permissions, requesting missing ones (with a rationale
 * dialog when the platform asks for one), and onRequestPermissionsResult shows a toast with the
 * outcome.
 */
package com.bratarel.loginlib.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.globalization.RestringContextWrapper;
import com.renladex.bike.globalization.RestringResources;
import com.renladex.bike.globalization.ViewTransformerManager;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WelcomeActivity;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/***
 * Activity的基类
 *
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {

    /**
     * 加载页view
     */
    protected View loadingView;
    /**
     * The animated image inside loadingView; it is looked up again and its animation restarted on
     * every showLoadingDialog call.
     */
    protected ImageView progressView;

    /**
     * Set by the three-argument showLoadingDialog and cleared by dismisLoading; null means no view
     * is exempt.
     */
    private View[] acceptEventView; //LoadingView显示时，能够接收Touch事件的View
    /**
     * dismisLoading resets this to true, so by default keys are blocked while loading.
     */
    private boolean shieldPhysicalKey = true; //LoadingView显示时，是否屏蔽物理按。

    /**
     * Created lazily in getResources and then reused for the activity's lifetime.
     */
    private RestringResources wrappedResources;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The restring wrapper is the outermost layer and the Calligraphy wrapper sits directly on
        // the base context, so calls reach the restring layer first.
        super.attachBaseContext(RestringContextWrapper
                .wrap( //
                        CalligraphyContextWrapper.wrap(newBase), //
                        ViewTransformerManager.default4Bike()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        DebugLog.v("savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // 友盟统计
        MobclickAgent.onResume(this);
        DebugLog.d("BaseActivity----------------------------start"+this);

        // While the app's locale-changed flag is set, the app relaunches: an activity other than
        // MainActivity first launches MainActivity, then WelcomeActivity is started from
        // MainActivity's instance and MainActivity is finished. This repeats on every resume for
        // as long as the flag stays set; nothing here clears it.
        if (MainApplication.getApplication().currentLocaleChanged) {
            if (!(this instanceof MainActivity)) {
                MainActivity.launchFrom(this);
            }
            Intent intent = new Intent(this, WelcomeActivity.class);
            MainActivity.getInstance().startActivity(intent);
            MainActivity.getInstance().finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // toString serves as the request tag, so a request is cancelled here only if it was issued
        // with this same tag.
        SDKApiClient.getInstance().cancelAll(toString());
    }


    /**
     * Returns the activity itself so it can be passed wherever a context is needed.
     */
    protected Context getContext() {
        return this;
    }






    /***
     * 显示加载View (不能接受手指操作)
     */
    public void showLoadingDialog(final Context context) {
        // The loading view is inflated only on first use and kept for later calls.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
        }
        progressView = (ImageView) loadingView.findViewById(R.id.loadingImg);
        // The animation restarts on every call, even when the view is already attached; the linear
        // interpolator keeps its speed constant.
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        progressView.startAnimation(operatingAnim);

        // Attaching only when the view has no parent stops repeated calls from adding it twice,
        // which would throw because a view can have only one parent.
        if (loadingView.getParent() == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // Added centered on top of the android.R.id.content frame, so it overlays the current
            // layout without replacing it.
            getBaseRootView().addView(loadingView, layoutParams);
        }
    }


    /***
     * 显示加载View
     *
     * @param shieldPhysicalKey  是否屏蔽物理按键(如：Back 键)
     * @param acceptEventView   需要能够接收touch事件的View
     */
    public void showLoadingDialog(final Context context, boolean shieldPhysicalKey, View... acceptEventView) {
        // The exemptions last until dismisLoading resets them; a later one-argument call keeps
        // whatever was set here.
        showLoadingDialog(context);
        this.acceptEventView = acceptEventView;
        this.shieldPhysicalKey = shieldPhysicalKey;
    }

    /***
     * 隐藏加载View
     */
    public void dismisLoading() {
        // Detaching the view is what makes loadingIsShow false; the view object is kept for reuse.
        // The exemptions and the key flag then return to their defaults.
        getBaseRootView().removeView(loadingView);
        this.acceptEventView = null;
        this.shieldPhysicalKey = true;
    }


    /***
     * 获取android.R.id.content对应的Layout
     */
    public FrameLayout getBaseRootView() {
        // The content frame is the FrameLayout that holds the layout set by setContentView; the
        // cast relies on this.
        return (FrameLayout) this.findViewById(android.R.id.content);
    }


    /**
     * Replaces the fragments in the content frame without adding to the back stack, so Back does
     * not return to them. commit throws IllegalStateException if called after state is saved,
     * unlike the commitAllowingStateLoss that BaseFragment uses.
     */
    protected void showFullscreenFragment(Fragment fragment, String fragmentTagName) {
        FragmentManager mng = getSupportFragmentManager();
        FragmentTransaction transaction = mng.beginTransaction();
        transaction.replace(android.R.id.content, fragment, fragmentTagName);
        transaction.commit();
    }


    protected void clearFragmentBackStack(){
        // The count check skips the pop when the back stack is empty.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }




    /**
     * 程序设计 UI层起始点，往下传递，分发 事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While loading, any multi-touch gesture is swallowed, even one inside an exempt view,
        // because this check runs first.
        if (ev.getPointerCount() > 1 && loadingIsShow()) {// 加载页显示时是否屏蔽多触点事件
            return true;
        }

        // Raw screen coordinates are used so they match the on-screen location that
        // isTouchPointInView compares against.
        int touchPointX = (int) ev.getRawX();
        int touchPointY = (int) ev.getRawY();
        // Exempt views receive their events whether or not loading is showing; this array is
        // non-null only after the three-argument call.
        if (acceptEventView != null) {
            for (View view : acceptEventView) {
                if (isTouchPointInView(view, touchPointX, touchPointY)) {
                    return super.dispatchTouchEvent(ev);
                }
            }
        }

        // Returning true consumes the event, so nothing under the overlay receives it.
        if (loadingIsShow()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 程序设计 win层Call此方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys such as Back are consumed only when shielding is on and loading is showing;
        // otherwise normal key handling runs.
        if (shieldPhysicalKey && loadingIsShow()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    private boolean loadingIsShow() {
        // The loading view counts as shown when it is attached to a parent, not merely when it
        // exists.
        return loadingView != null && loadingView.getParent() != null;
    }

    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        // Uses the measured size, so a view that has not been measured has zero size and only its
        // top-left point matches. Edges are inclusive: a view 100 px wide at x=20 accepts x from
        // 20 to 120.
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }


    // -------------------------------------------------------------------------------- 新增替换资源
    @Override
    public Resources getResources() {
        // The framework resources are wrapped once, and the same wrapper is returned on every
        // later call.
        if (wrappedResources == null) {
            wrappedResources = new RestringResources(super.getResources());
        }
        return wrappedResources;
    }


    //--------------------------------------------------------------------------------权限相关
    protected static final int REQUEST_CAMERA = 0;// 相机
    /**
     * These request codes tell the three permission flows apart in onRequestPermissionsResult; any
     * other code is passed to the superclass.
     */
    protected static final int REQUEST_CALL = 1;// 打电话
    protected static final int REQUEST_LOCATION = 2;// 定位

    @Nullable
    public File takePhoto(final int requestCode) {
        // Without camera permission, a permission request is started and null is returned, so the
        // caller has to try again after the grant.
        if (checkCameraPermission()) {
            Intent imageCaptureIntent = new Intent();
            // The file name is the current time in milliseconds plus .jpg, such as
            // 1500000000000.jpg, inside the upload-image cache directory.
            File photoSaveFile = new File(DiskCacheUtil.getUploadImage(getApplicationContext()),
                    String.format("%s.jpg", System.currentTimeMillis()));
            DebugLog.v("拍照时的照片路径: " + photoSaveFile.getPath());
            // The authority must match a declared FileProvider; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(BaseActivity.this, "com.renladex.bike.uk.esp.provider", photoSaveFile);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // On API 21 and below, the output URI is also placed in ClipData with read and write
            // grant flags so the camera app is allowed to write to it.
            if (Build.VERSION.SDK_INT <= 21) {
                imageCaptureIntent.setClipData(ClipData.newRawUri("", uri));
                imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(imageCaptureIntent, requestCode);
            // The caller gets the file path right away; the camera app writes the photo, and the
            // result arrives in onActivityResult under requestCode.
            return photoSaveFile;
        } else {
            return null;
        }
    }


    public boolean checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {// 无相机权限
            requestPermission(new String[]{Manifest.permission.CAMERA}, R.string.Auth_W16, REQUEST_CAMERA);
            return false;
        }
        return true;
    }

    public boolean checkPhoneCallPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {// 无打电话权限
            requestPermission(new String[]{Manifest.permission.CALL_PHONE}, R.string.Auth_W12, REQUEST_CALL);
            return false;
        }
        return true;
    }

    public boolean checkLocationPermission() {
        // 定位 还需要考虑到 定位服务是否开启
        if (!Util.isLocationEnabled(this)) {
            CommonDialog.show(this, new CommonDialog.Params.Builder(this)
                    .setMessage(R.string.Auth_W8)
                    .setCancelButton(R.string.Auth_W9, null)
                    .setOkButton(R.string.Auth_W10, view -> //
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))// 直接打开 定位服务 设置
                    .build());
            return false;
        } else {
            String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // Returns true only when both fine and coarse location are granted; if either is
            // missing, both are requested.
            if (ActivityCompat.checkSelfPermission(this, locationPermissions[0]) != PackageManager.PERMISSION_GRANTED // 无精确定位权限
                    || ActivityCompat.checkSelfPermission(this, locationPermissions[1]) != PackageManager.PERMISSION_GRANTED // 无近似定位权限
                    ) {
                requestPermission(locationPermissions, R.string.Auth_W8, REQUEST_LOCATION);
                return false;
            } else {
                return true;
            }
        }
    }

    private void requestPermission(String[] permissions, @StringRes int message,int requestCode) {
        // Whether to show the rationale is decided from the first permission only. When the dialog
        // appears, permissions are requested only if the user presses OK; cancel requests nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])) { // 曾经禁止 拥有功能权限 的提醒
            CommonDialog.show(this, new CommonDialog.Params.Builder(this)
                    .setMessage(message)
                    .setCancelButton(R.string.Auth_W9, null)
                    .setOkButton(R.string.Auth_W10, view -> //
                            ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode))
                    .build());// 直接打开 策略对话框
        } else {
            ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);// 直接请求 拥有功能权限 申请
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {// 相机
            // A single-permission request expects exactly one result; an empty array, which a
            // cancelled request produces, counts as denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast(R.string.Auth_W19);
            } else {
                ToastUtil.showToast(R.string.Auth_W7);
            }
        } else if (requestCode == REQUEST_CALL) {// 打电话
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast(R.string.Auth_W15);
            } else {
                ToastUtil.showToast(R.string.Auth_W7);
            }
        } else if (requestCode == REQUEST_LOCATION) {// 定位
            // The result array follows the order of the request, fine location first and coarse
            // second.
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 精确或者或模糊定位权限 任选其一
                ToastUtil.showToast(R.string.Auth_W11);
            } else {
                ToastUtil.showToast(R.string.Auth_W7);
            }
        } else {
            // Codes not handled here are passed to the superclass handler.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //--------------------------------------------------------------------------------权限相关结束
}
