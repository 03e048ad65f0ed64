/*
 * Receives push broadcasts from the JPush library and turns them into app actions, branching in
 * onReceive on the intent action. A registration ID goes to SendNotificationIdService, which binds
 * the user alias. Custom messages and notifications both hand their EXTRA JSON to
 * processOrderPush, which posts order updates on EventBus, starts or stops track upload, and
 * records riding-speed-zero events. Tapping a notification brings the app forward only for a
 * speed-zero event, as judged by isSpeedZeroOrder. The clean-notifications action, which
 * SendNotificationIdService broadcasts when no member is logged in, cancels the order
 * notification.
 */
package com.renladex.bike.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * Fixed ID shared by showNotification and clearNotification, so each new notification replaces
     * the previous one and a cancel removes whichever one is shown.
     */
    private static final int NOTIFICATION_ID_ORDER = 1;
    /**
     * Custom action broadcast by SendNotificationIdService when getMemberId is null, and handled
     * as the last case in onReceive.
     */
    public static final String ACTION_CLEAN_NOTIFICATIONS= "com.renladex.bike.CLEAN_NOTIFICATIONS";
    /**
     * One parser, reused by processOrderPush and isSpeedZeroOrder.
     */
    private final Gson gson = new Gson();

    /**
     * Cached per receiver instance; showNotification fills it lazily, and the clean-notifications
     * branch sets it just before clearNotification runs.
     */
    private NotificationManager mNotificationManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        DebugLog.d("[JPush] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            DebugLog.d("[JPush] 接收Registration Id : " + regId);
            // The service keeps the ID only if it differs from the last one, and then schedules
            // alias binding.
            SendNotificationIdService.startNotificationId(context, regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            DebugLog.d("[JPush] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            DebugLog.d("[JPush] 接收到推送下来的自定义消息的ID: " + bundle.getString("cn.jpush.android.MSG_ID"));
            String json = bundle.getString("cn.jpush.android.EXTRA");
            DebugLog.d("[JPush] 自定义JSON: " + json);
            // Custom messages and the notification branch below share processOrderPush, so a
            // payload has the same effect whichever way it arrives.
            processOrderPush(json);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            DebugLog.d("[JPush] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            String json = bundle.getString("cn.jpush.android.EXTRA");
            DebugLog.d("[JPush] 接收到推送下来的通知的ID: " + notifactionId);
            DebugLog.d("[JPush] 自定义JSON: " + json);
            processOrderPush(json);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            DebugLog.d("[JPush] 用户点击打开了通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            String json = bundle.getString("cn.jpush.android.EXTRA");
            DebugLog.d("[JPush] 用户点击通知的ID: " + notifactionId);
            DebugLog.d("[JPush] 用户点击的JSON: " + json);
            // Any other payload, or one that fails to parse, leaves the app where it is.
            boolean shouldOpenApp = isSpeedZeroOrder(json);
            DebugLog.i("shouldOpenApp: " + shouldOpenApp);
            if (shouldOpenApp) {
                MainApplication.getApplication().bringAppToForeground();
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            DebugLog.d("[JPush] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            DebugLog.d("[JPush] " + intent.getAction() + " connected state change to " + connected);
        } else if (ACTION_CLEAN_NOTIFICATIONS.equals(intent.getAction())){
            DebugLog.d("[JPush] 用户退出登录,关闭所有通知");
            // Looked up here because clearNotification returns without cancelling while this field
            // is null.
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            clearNotification();
        } else {
            DebugLog.d("[JPush]  Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Parses the EXTRA JSON into OrderPush and acts on its kind. kind must equal "Order" exactly,
     * while "Event" and "RidingSpeedZero" match ignoring case, so "event" and "ridingspeedzero"
     * still count. Any exception, such as malformed JSON or a null data object, silently skips the
     * remaining steps.
     */
    private void processOrderPush(String json) {
        try {
            OrderPush orderPush = gson.fromJson(json, OrderPush.class);
            if ("Order".equals(orderPush.kind)) {
                //  订单状态推送
                EventBus.getDefault().post(new OrderPushEvent(orderPush.data));
                // A locked bike stops track upload; any other order update starts it for the bike
                // code in the payload.
                if (orderPush.data.bikeLocked) {
                    MapLocationService.stopUploadTrack(MainApplication.getApplication());
                } else {
                    MapLocationService.startUploadTrack(MainApplication.getApplication(), orderPush.data.bikeCode);
                }
            } else if ("Event".equalsIgnoreCase(orderPush.kind)
                    && "RidingSpeedZero".equalsIgnoreCase(orderPush.data.eventCode)) {
                // Prefers data.id and falls back to data.orderId when id is null or empty; for
                // example, id "" with orderId "A1" saves "A1".
                String orderId = TextUtils.isEmpty(orderPush.data.id) ? orderPush.data.orderId : orderPush.data.id;
                SharedPreferencesUtil.saveRideSpeedZeroOrder(MainApplication.getApplication(), orderId);
                MainApplication.getApplication().setHasSpeedZeroOrder(true);
                MainApplication.getApplication().checkOrderState();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Applies the same speed-zero test as processOrderPush but has no side effects; returns false
     * for unparsable JSON or a missing data object.
     */
    private boolean isSpeedZeroOrder(String json) {
        try {
            OrderPush orderPush = gson.fromJson(json, OrderPush.class);
            return "Event".equalsIgnoreCase(orderPush.kind)
                    && "RidingSpeedZero".equalsIgnoreCase(orderPush.data.eventCode);
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }

    /**
     * Posts with auto-cancel, so a tap dismisses the notification; the manager is fetched once and
     * then reused from the field.
     */
    private void showNotification(Context context, String title, String content) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.llloginsdk_ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content);
        mNotificationManager.notify(NOTIFICATION_ID_ORDER, builder.build());
    }

    private void clearNotification(){
        // Does nothing if this instance has not looked up the manager.
        if (mNotificationManager != null){
            mNotificationManager.cancel(NOTIFICATION_ID_ORDER);
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // A null bundle logs as an empty string, and so does an empty one.
        if (bundle == null){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These two keys hold an int and a boolean, and reading them with getString would log
            // null, so they get typed getters.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
