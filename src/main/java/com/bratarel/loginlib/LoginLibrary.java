/*
 * A process-wide singleton that holds the login SDK's sign-in state and opens its screens and
 * network calls. init must run first and runs only once. It captures the application context,
 * opens SecurePreferences, restores the last saved sign-in data, validates the application_type
 * manifest meta-data and installs a global uncaught-exception handler. Most other methods call
 * checkInitialized and throw if init has not run. Requests go through SDKApiClient and report
 * results as SignedInEvent, RenewEvent or SignedOutEvent on SDKEventBus, or through caller
 * callbacks. The session and profile getters all read signInResponseData, which is kept in memory
 * and persisted through SDKSharedPreferencesUtil.
 */
package com.bratarel.loginlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.crash.SDKUncaughtExceptionHandler;
import com.bratarel.loginlib.event.RenewEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.securepreferences.SecurePreferences;
import com.squareup.leakcanary.RefWatcher;

import java.util.Map;

@SuppressWarnings("ALL")
public class LoginLibrary {

    private static final String META_DATA_KEY_APPLICATION_TYPE = "application_type";
    /**
     * The only values loadApplicationTypeMetaData accepts for application_type; the match is exact
     * and case-sensitive.
     */
    private static final String[] VALID_APPLICATION_TYPE_VALUE = new String[]{"WiFi", "LiCai", "Life", "LianDou", "Bike", "GlobalBike", "BikeGlobal"};

    private static final String TAG = "LoginLibrary";
    /**
     * Volatile so that the double-checked locking in getInstance does not hand another thread a
     * partly constructed object.
     */
    private static volatile LoginLibrary instance;
    private SecurePreferences mPreferences;

    /**
     * true if already init
     */
    private boolean initialized;

    public static final boolean MOCK_VERI_CODE = false;

    private Context applicationContext;
    /**
     * Null until sign-in data is restored or saved. Volatile so that a replacement written on one
     * thread is seen by readers on other threads.
     */
    private volatile SignInResponse.Data signInResponseData;
    private MemberCredentialKind memberCredentialKind;
    private RefWatcher refWatcher;
    /**
     * The application_type string taken from the manifest meta-data; it stays null if the package
     * lookup failed.
     */
    public String sApplication;
    public long lRequestId;

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static LoginLibrary getInstance() {
        if (instance == null) {
            synchronized (LoginLibrary.class) {
                if (instance == null) {
                    instance = new LoginLibrary();
                }
            }
        }
        return instance;
    }

    /**
     * init login library
     *
     * @param context              context
     * @param memberCredentialKind username type
     */
    public void init(Context context
            , MemberCredentialKind memberCredentialKind) {

        //only init once
        if (initialized) {
            // A repeat call is ignored entirely, so a different context or credential kind passed
            // later has no effect.
            return;
        }

        this.initialized = true;
        // Keeping only the application context lets the singleton outlive any activity passed in.
        this.applicationContext = context.getApplicationContext();
        this.memberCredentialKind = memberCredentialKind;
        this.mPreferences = new SecurePreferences(this.applicationContext, "", "lllogin_sdk_prefs");

        // Brings back the session last persisted by saveSignInResponseData, so the getters have
        // data before any new sign-in.
        this.signInResponseData = SDKSharedPreferencesUtil.getLatestSignInResponseData();

        // Throws if application_type is missing or not one of the accepted values, which stops
        // init at this point.
        loadApplicationTypeMetaData(context);

        // Replaces the process-wide default handler, which Java uses for any thread that has no
        // handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new SDKUncaughtExceptionHandler(context));
    }

    /**
     * Guards most public methods so that none of them runs against a null context, null
     * preferences or an unset credential kind.
     */
    private void checkInitialized() {
        if (!this.initialized) {
            throw new RuntimeException("The init(Context) method must be called before all operations.");
        }

    }

    private LoginLibrary() {
    }

    private void loadApplicationTypeMetaData(Context context) {
        boolean valid = true;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // info.metaData is null when the manifest declares no meta-data, so this call throws
            // the NullPointerException that is rethrown below with a clearer message.
            sApplication = bundle.getString(META_DATA_KEY_APPLICATION_TYPE);
        } catch (PackageManager.NameNotFoundException e) {
            //Keep the application from crashing.
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            throw new NullPointerException("\"application_type\" meta-data must be defined in AndroidManifest.xml");
        }
        // valid ends true only if some entry matches, because each mismatch sets it false and a
        // match sets it true and stops the loop. For example, "Bike" fails on WiFi, LiCai, Life
        // and LianDou, then matches. "Foo", or a null left by the NameNotFound branch, fails all
        // seven entries and throws.
        for (String value : VALID_APPLICATION_TYPE_VALUE) {
            if (value.equals(sApplication)) {
                valid = true;
                break;
            }
            valid = false;
        }
        if (!valid) {
            throw new IllegalArgumentException(
                    "\"application_type\" value must be one of the following: " +
                            "\"" + VALID_APPLICATION_TYPE_VALUE[0] + "\", " +
                            "\"" + VALID_APPLICATION_TYPE_VALUE[1] + "\", " +
                            "\"" + VALID_APPLICATION_TYPE_VALUE[2] + "\".\n");
        }
    }

    /**
     * Start sign-in activity
     */
    public void goSignIn() {
        checkInitialized();
        // Passes the application context, which works because launchFrom adds
        // FLAG_ACTIVITY_NEW_TASK.
        LoginEntryActivity.launchFrom(this.applicationContext);
    }

    /**
     * start register activity
     */
    public void goRegister() {
        checkInitialized();
        LoginEntryActivity.launchFrom(this.applicationContext, true);
    }

    /**
     * start change password activity
     */
    public void goChangePassword() {
        checkInitialized();
        ChangePasswordActivity.launchFrom(this.applicationContext);
    }

    /**
     * Sign in anonymously
     */
    public void requestAnonymousSignIn() {
        checkInitialized();

        // Success only broadcasts the response as SignedInEvent; this method does not call
        // saveSignInResponseData itself.
        SDKApiClient.getInstance().requestAnonymousSignIn(new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, final SignInResponse response) {
                SDKEventBus.getDefault().post(new SignedInEvent(response));
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String rawResponse) {
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }

            @Override
            public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String rawJson) {
                ResponseErrorHandler.showApiStatusToast(apiStatusCode, rawJson);
            }
        });
    }

    public void requestRenew() {
        checkInitialized();
        // Sends the current session id, which is "" when no sign-in data exists. Both failure
        // callbacks are empty, so a failed renew shows no toast and posts no event.
        SDKApiClient.getInstance().requestRenew(LoginLibrary.getInstance().getSessionId(), new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, final SignInResponse response) {
                SDKEventBus.getDefault().post(new RenewEvent(response));
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMsg) {

            }

            @Override
            public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String errorMsg) {

            }
        });
    }

    /**
     * Sign out
     */
    public void requestSignedOut() {
        requestSignedOut(null);
    }

    public void requestSignedOut(SignOutCallback callback) {
        checkInitialized();
        // The wrapper runs the library's own sign-out handling before forwarding to the optional
        // caller callback.
        SDKApiClient.getInstance().requestSignedOut(new MySignOutCallback(callback));
    }

    /**
     * Update ll user profile.
     *
     * @param requestParam Parameter
     */
    public void requestPutProfile(Profile requestParam, final ResultCallbackListener callbackListener) {
        checkInitialized();
        // A null profile makes no request and reports success at once with an empty ResponseModel.
        if (requestParam != null) {
            SDKApiClient.getInstance().requestPutProfile(requestParam, new ApiCallback<PutProfileResponse>() {
                @Override
                public void onSuccess(Map<String, String> headers, final PutProfileResponse response) {
                    // Success passes a new ResponseModel and both failure paths pass null, so a
                    // listener tells the outcomes apart by null.
                    sendCallback(new ResponseModel());
                }
                @Override
                public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String rawResponse) {
                    ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
                    sendCallback(null);
                }
                @Override
                public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String rawJson) {
                    ResponseErrorHandler.showApiStatusToast(apiStatusCode, rawJson);
                    sendCallback(null);
                }

                // Lets every outcome report through one place while tolerating a null listener.
                void sendCallback(ResponseModel resp){
                    if (callbackListener != null) {
                        callbackListener.onResultCallbackListener(resp);
                    }
                }
            });
        } else {
            if (callbackListener != null) {
                callbackListener.onResultCallbackListener(new ResponseModel());
            }
        }
    }

    public MemberCredentialKind getMemberCredentialKind() {
        checkInitialized();
        return memberCredentialKind;
    }

    public boolean isMemberCredentialKindMobile() {
        checkInitialized();

        // Calling equals on the constant keeps this false, rather than throwing, when init
        // received a null kind.
        return MemberCredentialKind.Mobile.equals(memberCredentialKind);
    }

    public boolean isMemberCredentialKindEmail() {
        checkInitialized();

        return MemberCredentialKind.Email.equals(memberCredentialKind);
    }

    /**
     * Get SignInResponse data
     *
     * @return data
     */
    public SignInResponse.Data getSignInResponseData() {
        checkInitialized();

        return this.signInResponseData;
    }

    /**
     * Get sessionId
     *
     * @return sessionId
     */
    public String getSessionId() {
        checkInitialized();

        // Returns "" rather than null when no data is loaded; hasSessionId depends on this.
        return this.signInResponseData != null ? this.signInResponseData.getSessionId() : "";
    }

    /**
     * Get LoginMobile
     *
     * @return mobile
     */
    public String getUserLoginMobile() {
        checkInitialized();

        return this.signInResponseData != null ? this.signInResponseData.getUserLoginMobile() : "";
    }

    /**
     * Get LoginName
     *
     * @return LoginName
     */
    public String getUserLoginName() {
        checkInitialized();

        if (this.signInResponseData != null && this.signInResponseData.getProfile() != null) {
            // Uses the email only when the credential kind is Email and the email is non-empty,
            // otherwise the mobile. For example, an Email kind with an empty email returns the
            // mobile.
            return getInstance().getMemberCredentialKind() == MemberCredentialKind.Email && !TextUtils.isEmpty(this.signInResponseData.getProfile().email) ? this.signInResponseData.getProfile().email : this.signInResponseData.getProfile().mobile;
        }

        return "";
    }

    /**
     * Get NickName
     *
     * @return NickName
     */
    public String getNickName() {
        checkInitialized();

        if (this.signInResponseData != null && this.signInResponseData.getProfile() != null) {
            return this.signInResponseData.getProfile().nickname;
        }

        return "";
    }

    /**
     * Get Portrait
     *
     * @return Portrait
     */
    public String getPortrait() {
        checkInitialized();

        if (this.signInResponseData != null && this.signInResponseData.getProfile() != null) {
            return this.signInResponseData.getProfile().portrait;
        }
        return "";
    }

    public void setNicknameLocal(String nicknameStr) {
        checkInitialized();

        // Edits the cached profile in place and then persists the whole sign-in data; does nothing
        // when no profile is loaded.
        if (this.signInResponseData != null && this.signInResponseData.getProfile() != null) {
            this.signInResponseData.getProfile().nickname = nicknameStr;
            saveSignInResponseData(this.signInResponseData);
        }
    }

    public void setPortraitLocal(String portraitStr) {
        checkInitialized();

        // Same in-place edit and persist as setNicknameLocal, applied to the portrait.
        if (this.signInResponseData != null && this.signInResponseData.getProfile() != null) {
            this.signInResponseData.getProfile().portrait = portraitStr;
            saveSignInResponseData(this.signInResponseData);
        }
    }

    public boolean isUserSignedIn() {
        checkInitialized();

        // Requires both loaded data and that data's own signed-in flag, so holding a session alone
        // is not enough.
        return this.signInResponseData != null && this.signInResponseData.isUserSignedIn();
    }

    public boolean hasSessionId() {
        // Still throws before init because getSessionId checks it; an empty id counts as no
        // session.
        String sessionId = getSessionId();
        return !TextUtils.isEmpty(sessionId);
    }

    public void saveSignInResponseData(SignInResponse.Data signInResponseData) {
        checkInitialized();

        // Memory is updated before persisting, and passing null clears the in-memory session that
        // every getter reads.
        this.signInResponseData = signInResponseData;

        SDKSharedPreferencesUtil.saveLatestSignInResponseData(signInResponseData);
    }

    @Deprecated
    public void saveSessionId(String sessionId, String mobile) {
    }

    public Context getApplicationContext() {
        checkInitialized();

        return applicationContext;
    }

    public SharedPreferences getLoginLibrarySharedPreferences() {
        checkInitialized();

        return mPreferences;
    }

    public void watchObject(Object object) {
        // Returns before the init check when refWatcher is null, so the call is then a no-op
        // rather than an exception.
        if (refWatcher == null) return;
        checkInitialized();
        refWatcher.watch(object);
    }

    /**
     * Wraps the caller's optional SignOutCallback so that the library reacts to a successful
     * sign-out even when the caller passes null.
     */
    private class MySignOutCallback extends SignOutCallback {
        private SignOutCallback mCallback;

        public MySignOutCallback(SignOutCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onSignOutSuccess(Map<String, String> headers, SignOutResponse response) {

            // Runs in this order: announce the sign-out, request a fresh anonymous session, then
            // notify the caller.
            SDKEventBus.getDefault().post(new SignedOutEvent());
            requestAnonymousSignIn();

            if (mCallback != null) {
                mCallback.onSignOutSuccess(headers, response);
            }
        }

        @Override
        public void onSignOutFailure(int statusCode, String rawResponse) {
            if (mCallback != null) {
                mCallback.onSignOutFailure(statusCode, rawResponse);
            }
        }

        @Override
        public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String rawResponse) {
            if (mCallback != null) {
                mCallback.onFailure(statusCode, headers, throwable, rawResponse);
            }
        }
    }

    /**
     * Used by requestPutProfile, which passes a non-null model on success or when there is nothing
     * to update, and null on failure.
     */
    public interface ResultCallbackListener {
        public void onResultCallbackListener(ResponseModel resp);
    }
}
