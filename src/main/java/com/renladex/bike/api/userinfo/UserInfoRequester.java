/*
 * Fetches the signed-in user's profile from the server and, when it differs from the cached copy,
 * saves it to the cache, stores it on the application object and posts an update event. The
 * two-argument refreshUserInfo does the guarding and builds the Observable. The no-argument form
 * subscribes to it and discards the result, while refreshUserInfoObservable hands the unsubscribed
 * Observable to the caller. The static isRefreshing flag is shared by every call: it is set before
 * the Observable is returned and cleared on both the response path and the error path. Calls must
 * come from the main thread.
 */
package com.renladex.bike.api.userinfo;

import android.util.Log;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.ThreadUtil;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserInfoRequester {

    private static final String LOG_TAG = UserInfoRequester.class.getSimpleName();

    /**
     * Set when a request Observable is built and cleared when it emits a response or an error. It
     * only blocks new requests when the application already holds user info.
     */
    private static boolean isRefreshing = false;

    public static void refreshUserInfo() {
        // Both handlers are empty, so the request runs and its result is ignored. Passing an error
        // handler keeps RxJava from treating a failure as an unhandled error.
        refreshUserInfo(false, null).subscribe(new Action1<UserInfoResponse>() {
            @Override
            public void call(UserInfoResponse response) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public static Observable<UserInfoResponse> refreshUserInfoObservable() {
        return refreshUserInfo(false, null);
    }

    /**
     * Returns an empty Observable, which completes without emitting, in three cases: off the main
     * thread, with no signed-in user, or while a request is pending and user info is already
     * loaded. Otherwise it optionally shows a loading dialog and returns the request chain.
     */
    public static Observable<UserInfoResponse> refreshUserInfo(final boolean showLoading, final BaseUiActivity
            activity) {
        if (!ThreadUtil.isMainThread()) {
            Log.w(LOG_TAG, "refreshUserInfo() must be called on main thread.");
            return Observable.empty();
        }

        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            DebugLog.w("请先登录.");
            return Observable.empty();
        }

        // While no user info is loaded yet, a pending request does not block a new one.
        if (isRefreshing && MainApplication.getApplication().getUserInfo() != null) {
            DebugLog.w("Previous request pending, skip new request.");
            return Observable.empty();
        }

        if (showLoading && activity != null) {
            activity.showLoadingDialog(activity);
        }

        // Set before returning, so a second call made before the response arrives is skipped by
        // the check above.
        isRefreshing = true;
        return ApiClient.getUserInfo().flatMap(new Func1<UserInfoResponse, Observable<UserInfoResponse>>() {
            @Override
            public Observable<UserInfoResponse> call(UserInfoResponse userInfoResponse) {
                // Cleared as soon as a response arrives, before any cache work, so a new refresh
                // may start even if the steps below throw.
                isRefreshing = false;
                if (showLoading && activity != null) {
                    activity.dismisLoading();
                }
                // The fresh data is compared with the cached copy using UserInfo.equals. When they
                // are equal, the cache, the application object and subscribers are all left
                // untouched.
                UserInfo oldUserInfo = SnappyDBUtil.getUserInfoFromCache();
                    if (oldUserInfo != null && oldUserInfo.equals(userInfoResponse.data)) {
                        DebugLog.v("User info not changed, do not post event.");
                    } else {
                        // The countdown is computed before saving, so both the cached copy and the
                        // posted copy carry it.
                        UserInfo.calculatedSeasonTicketCountDown(userInfoResponse.data);
                        SnappyDBUtil.saveUserInfoToCache(userInfoResponse.data);
                        oldUserInfo = SnappyDBUtil.getUserInfoFromCache();
                        MainApplication.getApplication().setUserInfo(userInfoResponse.data);
                        UserInfoUpdatedEvent event = new UserInfoUpdatedEvent();
                        event.userInfo = userInfoResponse.data;
                        // Subscribers receive the same object that was just stored on the
                        // application.
                        EventBus.getDefault().post(event);
                    }
                // Emits the original response whether or not the user info changed.
                return Observable.just(userInfoResponse);
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The error path clears the flag and dismisses the dialog. The error then
                // continues on to the subscriber.
                isRefreshing = false;
                if (showLoading && activity != null) {
                    activity.dismisLoading();
                }
            }
        });
    }
}
