/*
 * Starts and stops map location tracking and, during a ride, uploads the bike's position every 30
 * seconds. Callers use the static helpers, which send an intent with one of four private actions;
 * onStartCommand makes sure a GLocationProviderImpl exists and then dispatches on the action.
 * Track upload is a self-reposting Runnable on a Handler. startUploadTrackPolling records the bike
 * code and runs it once; each run posts the last known location with that code through ApiClient
 * and schedules itself again. stopUploadTrackPolling sends one final point and removes the pending
 * repost, while mIsUploadTrackPolling and mCurrentBikeCode record which bike is being tracked.
 */
package com.renladex.bike.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.gmap.GLocationProviderImpl;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LocationProvider;
import com.renladex.bike.model.request.BikeTrack;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;

import rx.functions.Action1;

public class MapLocationService extends Service {

    private static final String INTENT_ACTION_START_LOCATION = "action_start_location";
    private static final String INTENT_ACTION_STOP_LOCATION = "action_stop_location";
    private static final String INTENT_ACTION_START_UPLOAD_TRACK = "action_start_upload_track";
    private static final String INTENT_ACTION_STOP_UPLOAD_TRACK = "action_stop_upload_track";

    /**
     * Created when the service is constructed, which is on the main thread, so the upload runnable
     * runs on the main looper.
     */
    private Handler mHandler = new Handler();
    private LocationProvider mLocationProvider;

    /**
     * True from startUploadTrackPolling until stopUploadTrackPolling or onDestroy; it keeps a
     * second chain from being scheduled.
     */
    private boolean mIsUploadTrackPolling;
    /**
     * 当前正在上传轨迹的车辆编号
     */
    private String mCurrentBikeCode;

    /*=================重写Android API===============*/

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Done before dispatch so every action finds mLocationProvider non-null.
        initLocationClient();

        if (intent != null) {
            if (INTENT_ACTION_START_LOCATION.equals(intent.getAction())) {
                mLocationProvider.startLocation();
            } else if (INTENT_ACTION_STOP_LOCATION.equals(intent.getAction())) {
                mLocationProvider.stopLocation();
            } else if (INTENT_ACTION_START_UPLOAD_TRACK.equals(intent.getAction())) {
                // A missing or empty "bike_code" extra is logged and ignored in
                // startUploadTrackPolling.
                startUploadTrackPolling(intent.getStringExtra("bike_code"));
            } else if (INTENT_ACTION_STOP_UPLOAD_TRACK.equals(intent.getAction())) {
                stopUploadTrackPolling();
            } else {
                DebugLog.v("Unknown action: " + intent.getAction());
            }
        }

        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Removes the next scheduled upload so the 30-second chain ends with the service.
        mHandler.removeCallbacks(mUploadTrackRunnable);
        mIsUploadTrackPolling = false;
        mCurrentBikeCode = null;
        super.onDestroy();
    }

    /*=============定位相关=============*/

    private void initLocationClient() {
        if (mLocationProvider == null) {
            mLocationProvider = new GLocationProviderImpl();
        }
    }

    /*==================上报车辆轨迹===============================*/

    private Runnable mUploadTrackRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses the provider's last known fix rather than a fresh one; a null fix skips the
            // upload, but the runnable still reschedules.
            Location lastKnownLocation = mLocationProvider.getLastKnownLocation();
            if (lastKnownLocation != null) {
                // Both the response and any error are ignored, so a failed point is simply lost
                // and the next run sends a new one.
                ApiClient.requestPostBikeTrack(MapLocationService.this.toString(), BikeTrack.newInstance(mCurrentBikeCode, new LLYLatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())))
                        .subscribe(new Action1<ResponseModel>() {
                            @Override
                            public void call(ResponseModel responseModel) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
            } else {
                DebugLog.w("定位不成功, 无法上报轨迹");
            }
            // Reposts itself, so every run, including the ones from start and stop, schedules the
            // next run 30 000 ms later.
            mHandler.postDelayed(this, 30 * 1000);
        }
    };

    private void startUploadTrackPolling(String bikeCode) {
        if (TextUtils.isEmpty(bikeCode)) {
            DebugLog.w("bikeCode为空, 无法上报轨迹");
            return;
        }

        // For the same bike the existing chain continues; for a different bike the old chain sends
        // its last point and stops before the new one starts.
        if (mIsUploadTrackPolling) {
            if (bikeCode.equals(mCurrentBikeCode)) {
                DebugLog.i("已经规划了上报轨迹任务.");
                return;
            } else {
                DebugLog.d("bikeId有变, 停止之前的轨迹上报.");
                //清理上一个bikeId的上报轨迹
                stopUploadTrackPolling();
            }
        }

        mIsUploadTrackPolling = true;
        mCurrentBikeCode = bikeCode;
        DebugLog.d("订单开始, 上传第一个轨迹点");
        // Runs at once on the calling thread to upload the first point, and this run also
        // schedules the repeat.
        mUploadTrackRunnable.run();
    }

    private void stopUploadTrackPolling() {
        if (mIsUploadTrackPolling) {
            DebugLog.d("订单结束, 上传最后一个轨迹点");
            // This final run schedules another repost, which the removeCallbacks below cancels;
            // running it after removeCallbacks would leave the chain going.
            mUploadTrackRunnable.run();

            mHandler.removeCallbacks(mUploadTrackRunnable);
            mIsUploadTrackPolling = false;
            // Cleared only after the final run, because that run reads the bike code.
            mCurrentBikeCode = null;
        }
    }

    /*===========对外暴露的静态方法=============*/

    /**
     * 启动定位
     */
    public static void startLocation(Context context) {
        Intent intent = new Intent(new Intent(context, MapLocationService.class));
        intent.setAction(INTENT_ACTION_START_LOCATION);
        // Each helper only starts the service with an action; the work happens in onStartCommand.
        context.startService(intent);
    }

    /**
     * 关闭定位
     */
    public static void stopLocation(Context context) {
        Intent intent = new Intent(new Intent(context, MapLocationService.class));
        intent.setAction(INTENT_ACTION_STOP_LOCATION);
        context.startService(intent);
    }

    /**
     * 开启骑车期间车辆轨迹上报
     */
    public static void startUploadTrack(Context context, String bikeCode) {
        Intent intent = new Intent(new Intent(context, MapLocationService.class));
        intent.setAction(INTENT_ACTION_START_UPLOAD_TRACK);
        intent.putExtra("bike_code", bikeCode);
        context.startService(intent);
    }

    /**
     * 关闭骑车期间车辆轨迹上报
     */
    public static void stopUploadTrack(Context context) {
        Intent intent = new Intent(new Intent(context, MapLocationService.class));
        intent.setAction(INTENT_ACTION_STOP_UPLOAD_TRACK);
        context.startService(intent);
    }
}
