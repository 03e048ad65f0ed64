/*
 * Binds the logged-in member's ID as the JPush alias for this device's registration ID.
 * JPushReceiver calls startNotificationId, and the IntentService passes the ID to
 * handleSendNotification on its worker thread. A changed ID is stored in sLatestNotificationID
 * before bindAlias is scheduled. bindAlias runs five seconds later on the main looper: when both
 * IDs exist it resumes push and sets the alias; otherwise it stops push, and it also broadcasts
 * the clean-notifications action when no member is set. The static fields are shared by every
 * caller, so the retry counter and the last ID persist across service runs.
 */
package com.renladex.bike.jpush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renladex.bike.MainApplication;

import java.util.Set;

/**
 * 记录当前的NotificationId，并将登录用户的memberId绑定为JPush的alias。
 */
public class SendNotificationIdService extends IntentService {
    private static final String EXTRA_NOTIFICATION_ID = "com.renladex.bike.Notification_ID";
    /**
     * Result code treated as a timeout; only this code leads to a retry.
     */
    private static final int JPUSH_ERROR_TIMEOUT = 6002;

    private final static int MAX_RETRY_TIMES = 3;

    /**
     * Last registration ID seen; handleSendNotification compares against it, and
     * getsLatestNotificationID fills it lazily.
     */
    private static String sLatestNotificationID;
    /**
     * Reset to 0 whenever a chain ends, in success or failure, so the next bindAlias gets its
     * full retries.
     */
    public static int sTryTime = 0;

    /**
     * Main-looper handler, so the delayed bind runs on the main thread even when bindAlias is
     * called from the service's worker thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static String getsLatestNotificationID() {
        if (sLatestNotificationID == null) {
            // Falls back to the library's stored registration ID; if that is also null, the field
            // stays null and the next call asks again.
            sLatestNotificationID = JPushInterface.getRegistrationID(MainApplication.getApplication());
        }
        return sLatestNotificationID;
    }

    /*
     * 延迟5秒后绑定alias; 用户未登录时清除通知并停止推送。
     * 超时失败时最多重试三次。
     */
    public static void bindAlias() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getsLatestNotificationID() != null && MainApplication.getApplication().getMemberId() != null) {
                    resumeJPush();
                    JPushInterface.setAlias(MainApplication.getApplication(), MainApplication.getApplication().getMemberId(), new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String s, Set<String> set) {
                            if (code == 0) {
                                /* success */
                                sTryTime = 0;
                            } else {
                                // Any failure stops push; the next bind attempt resumes push
                                // before calling setAlias again.
                                stopJPush();

                                if (JPUSH_ERROR_TIMEOUT == code) {
                                    /* timeout */
                                    if (sTryTime < MAX_RETRY_TIMES) {
                                        // Across repeated timeouts the counter climbs from 0 to 3,
                                        // so with MAX_RETRY_TIMES at 3 there are at most four
                                        // setAlias calls, each scheduled 5 s after the previous
                                        // failure.
                                        sTryTime++;
                                        bindAlias();
                                    } else {
                                        sTryTime = 0;
                                    }
                                } else {
                                    sTryTime = 0;
                                }
                            }
                        }
                    });
                } else  {
                    // When no member is set, shown notifications are cleared through
                    // JPushReceiver's action before push stops; a member without a registration ID
                    // only stops push.
                    if (MainApplication.getApplication().getMemberId() == null) {
                        Intent intent = new Intent(JPushReceiver.ACTION_CLEAN_NOTIFICATIONS);
                        MainApplication.getApplication().sendBroadcast(intent);
                        stopJPush();
                    } else {
                        stopJPush();
                    }

                }
            }
        }, 5000);
    }

    private static void stopJPush() {
        JPushInterface.stopPush(MainApplication.getApplication());
    }

    private static void resumeJPush() {
        JPushInterface.resumePush(MainApplication.getApplication());
    }


    public static void startNotificationId(Context context, String id) {
        Intent intent = new Intent(context, SendNotificationIdService.class);
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        context.startService(intent);
    }

    public SendNotificationIdService() {
        super("SendNotificationIdService");
    }

    /**
     * 该Service是在新的线程里面执行的
     * 和上一次的NotificationId不一致时，记录新的Id并重新绑定alias。
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            handleSendNotification(notificationId);
        }
    }

    private void handleSendNotification(final String notificationId) {
        // An equal ID does not re-trigger binding.
        if (notificationId != null && !notificationId.equals(sLatestNotificationID)) {
            sLatestNotificationID = notificationId;
            bindAlias();
        }
    }
}
