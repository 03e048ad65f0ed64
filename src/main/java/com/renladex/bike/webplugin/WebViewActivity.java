/*
 * Shows a web page in a pull-to-refresh WebView inside a request-status layout, and gives the
 * page's script native features through one bridge object named "proxyBridge". onCreate runs a
 * fixed order: initView finds the WebView, configWebView installs the load listener, the chrome
 * client and the bridge, configDefaultSettings applies the launch extras, and loadUrl starts the
 * first load. Each script call reaches a handler registered on a single LLYJavascriptInterface;
 * the handler does the native work (new page, clipboard, payment, sharing, session, sign-in,
 * location, title bar) and answers through the callback executor it was handed. The sign-in and
 * location handlers stay on the event bus until onDestroy removes them.
 */
package com.renladex.bike.webplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.common.InternalTargetParameters;
import com.renladex.bike.model.common.ShowNativePageData;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.pay.WXPay;
import com.renladex.bike.service.LocationService;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.ClipboardManagerUtil;
import com.renladex.bike.util.OpenAdsIntent;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bratarel.lib.hybrid.jsinterface.LLYJavascriptInterface;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionAddToClipBoardHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionBackHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionDoShareHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionGetCoordsHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionGetUserTokenHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionHandlerWithCallback;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionOpenPageHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionUserLoginHandler;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetCoordsExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetUserTokenExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultJsonExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackUserLoginExecutor;
import com.bratarel.lib.hybrid.jsinterface.model.DoShareData;
import com.bratarel.lib.hybrid.jsinterface.model.OpenPageData;
import com.bratarel.lib.hybrid.jsinterface.model.PayData;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebViewActivity extends BaseUiActivity {
    /**
     * Only this request code is handled in onRequestPermissionsResult; any other code falls
     * through to the superclass.
     */
    private static final int REQUEST_CODE_REQUEST_LOCATION_PERMISSION = 3;

    protected WebView mWebView;

    /**
     * Set from the launching intent in configDefaultSettings; loadUrl and WebChromeClientImpl read
     * it, so it must be set before the first load starts.
     */
    private WebViewIntentExtras mIntentExtras;

    /**
     * Shared by loadUrl and reload, which both call setStartLoading on it before handing the load
     * to the WebView.
     */
    private TimeoutWebViewClient mWebViewClient;
    private RequestStatusLayout statusLayout;
    private PullToRefreshWebView pullToRefreshWebView;

    private LLYJavascriptInterface mJsInterface;

    /**
     * Kept as a field, not only handed to the bridge, so onDestroy can take it off the event bus.
     */
    private LLYJsFunctionUserLoginHandler userLoginJsFunctionHandler;
    /**
     * Kept as a field for the same reason as the sign-in handler: onDestroy unregisters it.
     */
    private LLYJsFunctionGetCoordsHandler getCoordsHandler;


    /**
     * Wraps the bare url with WebViewIntentExtras.newInstance and leaves every other option at
     * what that factory sets.
     */
    public static void launchFrom(Context c, String url) {
        launchFrom(c, WebViewIntentExtras.newInstance(url));
    }

    public static void launchFrom(Context c, WebViewIntentExtras intentExtras) {
        c.startActivity(launchFromIntent(c, intentExtras));
    }

    /**
     * The extra key must match the one read in configDefaultSettings, or the new activity finds no
     * extras.
     */
    public static Intent launchFromIntent(Context c, WebViewIntentExtras intentExtras) {
        Intent intent = new Intent(c, WebViewActivity.class);
        intent.putExtra("web_view_intent_extras", intentExtras);

        return intent;
    }

    /**
     * True when the url's host is that of one of the app's own web addresses.
     */
    private static boolean isOwnHost(String url) {
        // getHost gives null for a url with no host part, and the null check in the loop then
        // makes the method return false.
        String host = Uri.parse(url).getHost();
        // Only hosts are compared, ignoring case, so scheme, port, path and query of either url
        // have no effect on the result.
        for (String own : new String[]{ApiClient.SHARE_URL, ApiClient.H5_LIANDOU_URL, ApiClient.ABOUT_PORTAGE_URL, SDKApiClient.BASE_SYSTEM_URL}) {
            if (host != null && host.equalsIgnoreCase(Uri.parse(own).getHost())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status layout is the content view; the web layout is only its normal layout, set in
        // initView, so findViewById works only after that call.
        statusLayout = new RequestStatusLayout(this);
        setContentView(statusLayout);

        // The order matters: initView assigns mWebView, which configWebView uses, and
        // configDefaultSettings fills mIntentExtras, whose url loadUrl reads.
        initView();
        configWebView();
        configDefaultSettings();
        loadUrl();
    }

    private void initView() {
        statusLayout.setNormalLayoutRes(R.layout.fragment_webview);
        statusLayout.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a current url the page is reloaded; with none, the first load is started
                // again from the intent extras.
                if (!TextUtils.isEmpty(mWebView.getUrl())) {
                    reload();

                } else {
                    loadUrl();
                }
            }
        });
        pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_to_refresh_web_view);
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // The pull indicator is dismissed at once rather than when loading ends; this
                // reload goes straight to the WebView, so setStartLoading is not called for it.
                refreshView.onRefreshComplete();

                refreshView.getRefreshableView().reload();
            }
        });

        // Every later method uses this reference to the inner WebView of the pull-to-refresh
        // widget.
        mWebView = pullToRefreshWebView.getRefreshableView();
    }

    @SuppressLint("AddJavascriptInterface")
    private void configWebView() {
        // Config WebViewSettings
        WebSettings webSettings = mWebView.getSettings();
        WebViewUtils.setDefaultWebSettings(getContext(), webSettings);

        mWebViewClient = new TimeoutWebViewClient(this, mWebView);
        mWebViewClient.setOnWebViewLoadResultListener(new TimeoutWebViewClient.OnWebViewLoadResultListener() {
            @Override
            public void onWebViewLoadStart(String url) {
                // topProgressBar and navigationBar come from BaseUiActivity.
                topProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWebViewLoadError(int errorCode, String description, String url) {
                topProgressBar.setVisibility(View.GONE);
                // No dialog is attached to an activity that is already closing; the dialog's one
                // button finishes the activity.
                if (!isFinishing()) {
                    DialogUtil.showDialogOk(getContext(), getString(R.string.P1_2_3_W12), getString(R.string.P1_2_3_W13),
                            getResources().getString(R.string.P1_2_3_W14), false, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void onWebViewLoadSuccess(String url) {
                // Switches the status layout to the web content once a load succeeds.
                statusLayout.setStateNormal();
                topProgressBar.setVisibility(View.GONE);

                // Rebuilt after each successful load because the page's back history can change
                // between loads.
                showOrHideCloseButton();
            }

            private void showOrHideCloseButton() {
                // 初始状态；
                getNavigationBar().removeLeftView();

                // The close button appears only with back history, because then the back key walks
                // that history and the button is the one-tap way to leave.
                if (mWebView.canGoBack()) {
                    View closeButton = initCloseButton();
                    getNavigationBar().addLeftView(closeButton, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }

            // Builds the close icon in code; 10 dp of padding on each side enlarges its touch
            // area.
            private View initCloseButton() {
                ImageView closeButton = new ImageView(getContext());
                int padding = DimenUtil.dpToPx(getContext(), 10);
                closeButton.setPadding(padding, padding, padding, padding);
                closeButton.setImageResource(R.drawable.common_close_dialog);
                return closeButton;
            }
        });
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClientImpl());

        initJavascriptInterface();
        // Script in the page reaches the handlers through the global object named "proxyBridge".
        mWebView.addJavascriptInterface(mJsInterface, "proxyBridge");
    }

    private void configDefaultSettings() {
        // The activity must be started with this extra, as launchFromIntent does; the lines below
        // read its fields directly.
        mIntentExtras = getIntent().getParcelableExtra("web_view_intent_extras");

        navigationBar.setVisibility(mIntentExtras.showTitleBar ? View.VISIBLE : View.GONE);
        topProgressBar.setVisibility(View.VISIBLE);

        // An empty default title leaves the title to the page, through onReceivedTitle in
        // WebChromeClientImpl.
        if (!TextUtils.isEmpty(mIntentExtras.defaultTitle)) {
            navigationBar.setTitleText(mIntentExtras.defaultTitle);
        }

        // Pull-to-refresh works only from the top edge, and only when the extras enable it.
        pullToRefreshWebView.setMode(mIntentExtras.isPtrEnabled ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
    }

    private void initJavascriptInterface() {
        LLYJavascriptInterface.setLoggingEnabled(false);

        // All handlers below are added to this one interface, which is bound to mWebView.
        mJsInterface = new LLYJavascriptInterface(mWebView);

        mJsInterface.addJsHandler(new LLYJsFunctionBackHandler() {
            @Override
            protected void handleJsFunctionBack() {
                finish();
            }
        });

        mJsInterface.addJsHandler(new LLYJsFunctionOpenPageHandler() {
            @Override
            protected void handleJsFunctionOpenPage(@NonNull OpenPageData data) {
                // An empty url opens nothing.
                if (!TextUtils.isEmpty(data.url)) {
                    // Only the app's own hosts get the session; another page's "@token" stays as it is.
                    String url = isOwnHost(data.url) ? data.url.replace("@token", LoginLibrary.getInstance().getSessionId()) : data.url;
                    // Opens another instance of this activity on top of the current one, with the
                    // page's header and title.
                    WebViewActivity.launchFrom(getContext(),
                            WebViewIntentExtras.newInstance(url, data.header, false, data.title, true));
                }
            }
        });

        mJsInterface.addJsHandler(new LLYJsFunctionAddToClipBoardHandler() {
            @Override
            protected void handleJsFunctionAddToClipBoard(String data, LLYJsCallbackResultIntegerExecutor callbackExecutor) {
                ClipboardManagerUtil.saveTextToClipboard(data);

                Toast.makeText(getContext(), R.string.copy_to_Clipboard, Toast.LENGTH_LONG).show();
                // The page always gets a success reply once the text has been handed to the
                // clipboard helper.
                callbackExecutor.executeCallback(true);
            }
        });

        // Answers the script function "pay" with a boolean result.
        mJsInterface.addJsHandler(new LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultIntegerExecutor>("pay", LLYJsCallbackResultIntegerExecutor.class) {

            private final Gson gson = new Gson();

            @Override
            protected void handleJsFunction(Map<String, Object> params, final LLYJsCallbackResultIntegerExecutor
                    callbackExecutor) throws Throwable {
                Object data = params.get("data");
                // The untyped map value is turned back into JSON to bind it to PayData; with no
                // "data" key toJson gives "null", fromJson gives null, and the handler returns
                // without a reply.
                String dataStr = gson.toJson(data);
                PayData payData = gson.fromJson(dataStr, PayData.class);
                if (payData == null) {
                    return;
                }

                Observable<Alipay.PayResult> payResult;
                // Service names match exactly and with case; any other service gives an empty
                // observable, which completes without onNext, so the page gets no reply.
                if ("Alipay".equals(payData.service)) {
                    payResult = Alipay.createObservable(WebViewActivity.this, payData.getOrderString());
                } else if ("WeChatApp".equals(payData.service)) {
                    // Both payment helpers emit Alipay.PayResult, so one subscriber serves either
                    // service.
                    payResult = WXPay.createObservable(WebViewActivity.this, payData.getOrderString());
                } else {
                    payResult = Observable.empty();
                }

                // The payment runs on a new thread, while results come back on the main thread,
                // where the callback reaches the WebView.
                payResult.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Alipay.PayResult>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mWebView != null) {
                                    // A payment error is reported to the page as failure.
                                    callbackExecutor.executeCallback(false);
                                }
                            }

                            @Override
                            public void onNext(Alipay.PayResult payResult) {
                                if (mWebView != null) {
                                    // Each result emitted passes its isPaySuccess flag to the
                                    // page.
                                    callbackExecutor.executeCallback(payResult.isPaySuccess);
                                }
                            }
                        });


            }

        });

        mJsInterface.addJsHandler(new LLYJsFunctionDoShareHandler() {
            @Override
            protected void handleJsFunctionDoShare(final LLYJsCallbackResultIntegerExecutor callbackExecutor, @NonNull final DoShareData data) {
                // The first listener shares to a WeChat chat session, the second to the timeline;
                // both send the page's url, title and description.
                ShareDialog.show(getSupportFragmentManager(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareToWeChat(
                                        SendMessageToWX.Req.WXSceneSession,
                                        data.url,
                                        data.pic,
                                        data.title,
                                        data.desp,
                                        callbackExecutor);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareToWeChat(
                                        SendMessageToWX.Req.WXSceneTimeline,
                                        data.url,
                                        data.pic,
                                        data.title,
                                        data.desp,
                                        callbackExecutor);
                            }
                        });
            }

            private void shareToWeChat(int scene,
                                       String url,
                                       String pic,
                                       String title,
                                       String content,
                                       LLYJsCallbackResultIntegerExecutor callbackExecutor) {
                WXWebpageObject webpage = new WXWebpageObject();
                // The link is attached only for a signed-in user; otherwise the message carries
                // title, description and thumbnail without a link.
                if (LoginLibrary.getInstance().isUserSignedIn()) {
                    webpage.webpageUrl = url;
                }

                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = content;

                // The launcher icon is the thumbnail; it is turned into bytes before recycle frees
                // its pixels.
                Bitmap thumb = BitmapFactory.decodeResource(WebViewActivity.this.getResources(), R.mipmap.ic_launcher);
                msg.thumbData = BitmapUtil.Bitmap2Bytes(thumb);
                thumb.recycle();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "1";
                req.message = msg;
                req.scene = scene;

                IWXAPI api = WXAPIFactory.createWXAPI(WebViewActivity.this, "YOUR_WECHAT_APP_ID", true);
                // The boolean from sendReq drives both the toast text and the reply to the page.
                final boolean result = api.sendReq(req);

                if (mWebView != null) {
                    Toast.makeText(getContext(), result ? "分享成功！" : "分享失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    callbackExecutor.executeCallback(result);
                }
            }
        });

        // Answers the script function "showNativePage" by opening an in-app screen.
        mJsInterface.addJsHandler(new LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultJsonExecutor>("showNativePage", LLYJsCallbackResultJsonExecutor.class) {

            private final Gson gson = new Gson();

            @Override
            public void handleJsFunction(Map<String, Object> params, LLYJsCallbackResultJsonExecutor callbackExecutor)
                    throws Throwable {
                // A null here means parsing failed and was logged; the page then gets no reply.
                ShowNativePageData data = parseShowNativePageData(params);
                if (data == null) {
                    return;
                }

                // Target and parameters are passed unchanged to OpenAdsIntent, which picks the
                // screen.
                OpenAdsIntent.openInternalIntent(getContext(), data.target, data.parameters);
                callbackExecutor.executeCallback(true);
            }

            private ShowNativePageData parseShowNativePageData(Map<String, Object> params) {
                ShowNativePageData data = new ShowNativePageData();
                try {
                    // A target that is not a String throws a ClassCastException, which the catch
                    // below logs before returning null.
                    data.target = (String) params.get("target");
                    // As in the pay handler, the untyped "parameters" value is turned back into
                    // JSON to bind it to InternalTargetParameters.
                    String parametersStr = gson.toJson(params.get("parameters"));
                    data.parameters = gson.fromJson(parametersStr, InternalTargetParameters.class);
                } catch (Throwable throwable) {
                    DebugLog.w(Log.getStackTraceString(throwable));
                    return null;
                }

                return data;
            }

        });

        mJsInterface.addJsHandler(new LLYJsFunctionGetUserTokenHandler() {
            @Override
            protected void handleJsFunctionGetUserToken(final LLYJsCallbackGetUserTokenExecutor callbackExecutor, final String fromJsSessionId) {

                final String sessionId = LoginLibrary.getInstance().getSessionId();
                // Renewal is asked for when the page holds the app's own session: both empty, or
                // equal. For example, page "abc" with app "abc" renews, while page "abc" with app
                // "xyz" gets "xyz" at once.
                final boolean isAskSessionExpired =
                        (TextUtils.isEmpty(fromJsSessionId) && TextUtils.isEmpty(sessionId)) ||
                                (!TextUtils.isEmpty(fromJsSessionId) && fromJsSessionId.equals(sessionId));

                if (isAskSessionExpired) {
                    requestRenew(sessionId, callbackExecutor);

                } else {
                    executeCallback(callbackExecutor);
                }
            }

            private void requestRenew(String sessionId, final LLYJsCallbackGetUserTokenExecutor callbackExecutor) {
                // The page is answered after success or a not-expired status, and on a failed
                // request with whatever session is current; any other status code leaves it
                // unanswered.
                SDKApiClient.getInstance().requestRenew(sessionId, new ApiCallback<SignInResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> requestParamsWithSign, SignInResponse data) {
                        int statusCode = data.statusCode;
                        if (StatusCode.SUCCESS == statusCode || StatusCode.ERROR_SESSION_NOT_EXPIRED == statusCode) {
                            executeCallback(callbackExecutor);
                        }
                    }

                    @Override
                    public void onFailure(int httpStatusCode, Map<String, String> requestParamsWithSign, Throwable e, String errorMessage) {
                        executeCallback(callbackExecutor);
                    }

                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> requestParamsWithSign, String errorMessage) {
                        if (StatusCode.SUCCESS == statusCode || StatusCode.ERROR_SESSION_NOT_EXPIRED == statusCode) {
                            executeCallback(callbackExecutor);
                        }
                    }
                });
            }

            // The session id and sign-in state are read when the reply is sent, so a renewal
            // already stored in LoginLibrary is included.
            private void executeCallback(final LLYJsCallbackGetUserTokenExecutor callbackExecutor) {
                callbackExecutor.executeCallback(
                        LoginLibrary.getInstance().getSessionId(),
                        LoginLibrary.getInstance().isUserSignedIn(),
                        "1.5.1",
                        MainApplication.getAppChannel());
            }

        });

        userLoginJsFunctionHandler = new LLYJsFunctionUserLoginHandler() {
            // Stored because the reply comes later, from onEvent, not from this call.
            private LLYJsCallbackUserLoginExecutor callbackExecutor;

            @Override
            protected void handleJsFunctionUserLogin(LLYJsCallbackUserLoginExecutor callbackExecutor) {
                this.callbackExecutor = callbackExecutor;
                // Unregistering first lets repeated calls re-register without a duplicate
                // subscription.
                if (SDKEventBus.getDefault().isRegistered(this)) {
                    SDKEventBus.getDefault().unregister(this);
                }
                SDKEventBus.getDefault().registerSticky(this);
                // The sign-in result arrives later as a SignedInEvent on the event bus.
                LoginLibrary.getInstance().goSignIn();
            }

            // Event processing
            public void onEvent(SignedInEvent signedInEvent) {
                // Only a signed-in result is answered, with its session id; any other result
                // leaves the page waiting.
                if (signedInEvent.signInResponseData.isUserSignedIn()) {
                    callbackExecutor.executeCallback(signedInEvent.signInResponseData.getSessionId());
                }
            }
        };
        mJsInterface.addJsHandler(userLoginJsFunctionHandler);

        getCoordsHandler = new LLYJsFunctionGetCoordsHandler() {
            private LLYJsCallbackGetCoordsExecutor callbackExecutor;

            @Override
            protected void handleJsFunctionGetCoords(LLYJsCallbackGetCoordsExecutor callbackExecutor) {
                // Stored for onEvent, which sends the reply once a location arrives.
                this.callbackExecutor = callbackExecutor;
                // Same unregister-then-register order as the sign-in handler, so repeated calls
                // leave one subscription.
                if (SDKEventBus.getDefault().isRegistered(this)) {
                    SDKEventBus.getDefault().unregister(this);
                }

                SDKEventBus.getDefault().registerSticky(this);

                // The location arrives later as a LocationUpdateEvent; onRequestPermissionsResult
                // also restarts this lookup.
                LocationService.getCurrentLocation(WebViewActivity.this);
            }

            // Event processing
            public void onEvent(LocationService.LocationUpdateEvent event) {
                // Longitude is passed before latitude.
                final LLYJsCallbackGetCoordsExecutor.LocationCallbackParam param = LLYJsCallbackGetCoordsExecutor.LocationCallbackParam.newInstance(
                        event.location.getLongitude(), event.location.getLatitude());
                callbackExecutor.executeCallback(param);
            }
        };
        mJsInterface.addJsHandler(getCoordsHandler);

        // Answers the script function "configure", which sets title-bar visibility and title from
        // the page's "data" map.
        mJsInterface.addJsHandler(new LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultJsonExecutor>("configure", LLYJsCallbackResultJsonExecutor.class) {

            private final Gson gson = new Gson();

            @Override
            public void handleJsFunction(Map<String, Object> params, final LLYJsCallbackResultJsonExecutor callbackExecutor) throws Throwable {
                Map dataMap = (Map) params.get("data");
                if (dataMap.containsKey("header")) {
                    // The "header" value must be a Boolean; it shows or hides the navigation bar.
                    navigationBar.setVisibility((boolean) dataMap.get("header") ? View.VISIBLE : View.GONE);
                }

                String title = null;
                if (dataMap.containsKey("title")) {
                    title = (String) dataMap.get("title");
                }

                // An absent or empty title keeps the current title.
                if (!TextUtils.isEmpty(title)) {
                    navigationBar.setTitleText(title);
                }

                // The page is told the settings were applied.
                callbackExecutor.executeCallback(true);
            }

        });
    }


    private void loadUrl() {
        // setStartLoading comes first so the timeout client tracks this load.
        mWebViewClient.setStartLoading();
        mWebView.loadUrl(mIntentExtras.url);
    }

    private void reload() {
        // Same order as loadUrl: the timeout client is told before the WebView starts.
        mWebViewClient.setStartLoading();
        mWebView.reload();
    }

    private final class WebChromeClientImpl extends WebChromeClient {
        /**
         * A value of 100 marks a finished load.
         */
        private static final int MAX_PROGRESS = 100;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress below 100 is shown as is, and 100 resets the bar: 40 shows 40, while 100
            // shows 0.
            topProgressBar.setProgress(newProgress < MAX_PROGRESS ? newProgress : 0);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page's own title is used only when the extras give no default title.
            if (TextUtils.isEmpty(mIntentExtras.defaultTitle)) {
                navigationBar.setTitleText(title);
            }
        }
    }

    /* Pause or resume the embedded webView together with the activity. */

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView after the activity, matching onPause.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity.
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the handlers cleared, later script calls from the page reach no handler on this
        // activity.
        mJsInterface.clearJsHandlers();

        // Both handlers are removed from the event bus so they get no more events after the
        // activity is gone.
        if (SDKEventBus.getDefault().isRegistered(userLoginJsFunctionHandler)) {
            SDKEventBus.getDefault().unregister(userLoginJsFunctionHandler);
        }

        if (SDKEventBus.getDefault().isRegistered(getCoordsHandler)) {
            SDKEventBus.getDefault().unregister(getCoordsHandler);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroys the WebView when the activity's window is detached.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key walks the page's history first and leaves the activity only when there is
        // none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_LOCATION_PERMISSION:
                // An empty result array means the request was interrupted, and it is treated like
                // a refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs the location lookup again now that permission is granted, so a waiting
                    // getCoords call can get its reply.
                    LocationService.getCurrentLocation(this);

                } else {
                    ToastUtil.showToast(R.string.llloginsdk_toast_permission_location_denied);
                }

                // Returns so this request code never reaches the superclass.
                return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
