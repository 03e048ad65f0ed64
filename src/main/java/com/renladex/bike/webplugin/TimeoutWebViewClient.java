/*
 * Adds a load timeout and a listener to the base WebView client. setStartLoading must be called
 * when a load begins: it clears the error flag and posts a timeout message for mTimeoutMillis.
 * Page start, finish and error callbacks post messages to a Handler 16 ms later, and that handler
 * calls the listener's start, success or error method. An expired timeout is fed back through
 * onReceivedError and stops the load, and the error flag keeps a failed page from also being
 * reported as a success.
 */
package com.renladex.bike.webplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratarel.loginlib.util.DebugLog;

import java.lang.ref.WeakReference;

public class TimeoutWebViewClient extends BaseWebViewClient {

    /**
     * 15 seconds; setTimeoutMillis affects only timers armed by later setStartLoading calls.
     */
    private static final long DEFAULT_TIMEOUT_MILLIS = 15000;
    private static final int MINOR_DELAY = 16;

    private WebViewTimeoutHandler mHandler;
    private WebView mWebView;
    private long mTimeoutMillis;
    /**
     * Set by onReceivedError and cleared only by setStartLoading, so it covers the whole load
     * attempt.
     */
    private boolean mIsOnReceivedErrorCalled;
    private OnWebViewLoadResultListener mListener;

    public TimeoutWebViewClient(Activity activity, WebView webView) {
        super(activity);
        if (webView == null) {
            throw new IllegalArgumentException("WebView must not be null.");
        }

        mWebView = webView;
        // Handler() with no looper argument binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one; all listener calls then happen on that
        // thread.
        mHandler = new WebViewTimeoutHandler(this);
        mTimeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    }

    public void setStartLoading() {
        mIsOnReceivedErrorCalled = false;
        // Each call posts another timeout without removing earlier ones; removeMessages in
        // onPageFinished or onReceivedError clears every pending one at once.
        mHandler.sendEmptyMessageDelayed(WebViewTimeoutHandler.WHAT_TIMEOUT, mTimeoutMillis);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = super.shouldOverrideUrlLoading(view, url);
        DebugLog.v("result = " + result + ", url = " + url);
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DebugLog.v(url);

        // The base class keeps the page URL; its SSL error dialog names the failing URL's host.
        super.setUrl(url);

        // Dropping a queued start message means several starts within 16 ms report only the last
        // URL.
        mHandler.removeMessages(WebViewTimeoutHandler.WHAT_SET_STATE_START);
        Message msg = Message.obtain();
        msg.what = WebViewTimeoutHandler.WHAT_SET_STATE_START;
        msg.obj = url;
        mHandler.sendMessageDelayed(msg, MINOR_DELAY);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DebugLog.d(url);

        // After an error, including a timeout, the following finish is not reported as success and
        // the error message already queued stands.
        if (!mIsOnReceivedErrorCalled) {
            mHandler.removeMessages(WebViewTimeoutHandler.WHAT_TIMEOUT);
            mHandler.removeMessages(WebViewTimeoutHandler.WHAT_SET_STATE_NORMAL);

            Message msg = Message.obtain();
            msg.what = WebViewTimeoutHandler.WHAT_SET_STATE_NORMAL;
            msg.obj = url;
            mHandler.sendMessageDelayed(msg, MINOR_DELAY);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DebugLog.w("errorCode = " + errorCode +
                ", description = " + description +
                ", failingUrl = " + failingUrl);

        // Setting the flag before posting keeps a later onPageFinished for this load from queuing
        // a success.
        mIsOnReceivedErrorCalled = true;
        mHandler.removeMessages(WebViewTimeoutHandler.WHAT_TIMEOUT);

        Message msg = Message.obtain();
        msg.what = WebViewTimeoutHandler.WHAT_SET_STATE_ERROR;
        msg.arg1 = errorCode;
        // A Message has one object slot, so description and failing URL travel as a Pair and the
        // error code in arg1.
        msg.obj = new Pair<String, String>(description, failingUrl);
        mHandler.sendMessageDelayed(msg, MINOR_DELAY);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public long getTimeoutMillis() {
        return mTimeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        mTimeoutMillis = timeoutMillis;
    }

    public OnWebViewLoadResultListener getOnWebViewLoadResultListener() {
        return mListener;
    }

    public void setOnWebViewLoadResultListener(OnWebViewLoadResultListener listener) {
        mListener = listener;
    }

    public boolean isIsOnReceivedErrorCalled() {
        return mIsOnReceivedErrorCalled;
    }

    public static interface OnWebViewLoadResultListener {

        void onWebViewLoadStart(String url);

        void onWebViewLoadError(int errorCode, String description, String failingUrl);

        void onWebViewLoadSuccess(String url);

    }

    static class WebViewTimeoutHandler extends Handler {
        static final int WHAT_SET_STATE_NORMAL = 2;
        static final int WHAT_SET_STATE_START = 4;
        static final int WHAT_SET_STATE_ERROR = 3;
        static final int WHAT_TIMEOUT = 1;

        /**
         * Weak so pending messages do not keep the client alive; once it is collected,
         * handleMessage drops every message.
         */
        private WeakReference<TimeoutWebViewClient> weakReference;

        public WebViewTimeoutHandler(TimeoutWebViewClient webViewClient) {
            this.weakReference = new WeakReference<TimeoutWebViewClient>(webViewClient);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.v(msg.toString());
            if (weakReference.get() == null) {
                return;
            }

            switch (msg.what) {
                case WHAT_TIMEOUT:
                    // report the timeout as a load error and stop the pending load
                    WebView webView = weakReference.get().getWebView();
                    // Going through onReceivedError sets the error flag and queues the error
                    // message, so the listener sees a timeout as an ordinary load error with code
                    // ERROR_TIMEOUT.
                    weakReference.get().onReceivedError(
                            webView,
                            WebViewClient.ERROR_TIMEOUT,
                            "Connection timed out.",
                            webView.getUrl());
                    webView.stopLoading();
                    break;
                case WHAT_SET_STATE_NORMAL: {
                    String url = (String) msg.obj;
                    OnWebViewLoadResultListener listener = weakReference.get().getOnWebViewLoadResultListener();
                    if (listener != null) {
                        listener.onWebViewLoadSuccess(url);
                    }
                    break;
                }
                case WHAT_SET_STATE_START:
                    OnWebViewLoadResultListener listener = weakReference.get().getOnWebViewLoadResultListener();
                    if (listener != null) {
                        listener.onWebViewLoadStart((String) msg.obj);
                    }
                    break;
                case WHAT_SET_STATE_ERROR:
                    int errorCode = msg.arg1;
                    // Both casts match the Pair built in onReceivedError.
                    String description = ((Pair<String, String>) msg.obj).first;
                    String failingUrl = ((Pair<String, String>) msg.obj).second;

                    listener = weakReference.get().getOnWebViewLoadResultListener();
                    if (listener != null) {
                        listener.onWebViewLoadError(errorCode, description, failingUrl);
                    }
                    break;
            }
        }
    }
}
