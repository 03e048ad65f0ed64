/*
 * Steers a WebView hosted by an activity: result-page URLs close the activity, http and https load
 * in place, other schemes go to the system as VIEW intents, form resubmissions are sent again, and
 * SSL errors ask the user through a dialog. The activity is held weakly so the client does not
 * keep it alive, and each use reads it again from the reference.
 */
package com.renladex.bike.webplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renladex.bike.R;
import com.bratarel.loginlib.ui.dialog.CommonDialog;

import java.lang.ref.WeakReference;

public class BaseWebViewClient extends WebViewClient {

    private WeakReference<Activity> activityRef;
    private String url;

    /**
     * True only when the URL names the redirection result page and carries one of four Kind
     * values; for example ".../RedirectionResult.html?Kind=Deposit" matches, while the same page
     * with Kind=Refund does not.
     */
    private boolean checkPayPalResult(String url) {

        return url.contains("RedirectionResult.html")
                && (url.contains("Kind=Deposit")
                || url.contains("Kind=LianBean")
                || url.contains("Kind=Foregift")
                || url.contains("Kind=ParkingFine"));

    }

    public BaseWebViewClient(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL falls through to return true, so nothing is loaded.
        if (url != null) {
            if (checkPayPalResult(url)) {
                if (activityRef.get() != null) {
                    activityRef.get().finish();
                }
                return true;
            }

            // Returning false lets the WebView load http and https pages itself; any other scheme
            // is handed to the system below.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            // If the activity is gone or no app handles the intent, the exception is caught; both
            // paths return true, so the WebView does not try to load the scheme.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                activityRef.get().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        resend.sendToTarget();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        try {
            String host=error.getUrl().split("/")[2];
            String mags=activityRef.get().getString(R.string.P0_2_W13).replace("{0}",host);
            CommonDialog.Params params = new CommonDialog.Params.Builder(activityRef.get())
                    .setTitle(R.string.P0_2_W12)
                    .setMessage(mags)
                    .setCancelButton(R.string.P0_2_W14, v -> {
                        handler.cancel();
                        activityRef.get().finish();
                    })
                    .setOkButton(R.string.P0_2_W15, v -> {
                        handler.proceed();
                    }).build();
            CommonDialog.show(activityRef.get(), params);
        }catch (Exception e){
            // the user could not be asked, so the untrusted certificate is refused
            handler.cancel();
        }
    }

}
