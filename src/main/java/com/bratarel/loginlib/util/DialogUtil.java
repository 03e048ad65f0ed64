/*
 * Static helpers for dialogs. One group manages a single shared loading dialog whose dismissal is
 * gated by a shared counter. Another group builds CommonDialog instances with OK or OK/Cancel
 * buttons through CommonDialog.paramsBuilder. All the state is static, so every caller in the
 * process shares one loadingDialog reference and one loadingCount.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.view.View;

import com.renladex.bike.BaseUiActivity;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.LoadingDialog;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

public class DialogUtil {
    /**
     * Count of outstanding loading requests; dismissal goes through only once it drops to zero or
     * below, or when forced.
     */
    private static final AtomicInteger loadingCount = new AtomicInteger(0);
    /**
     * Static reference to the most recent LoadingDialog; setLoadingDialogNull clears it.
     */
    private static LoadingDialog loadingDialog;

    public static void dismisLoading() {
        dismissLoadingDialog();
    }

    public static void showLoadingDialog(Context context) {
        if (context == null) {
            return;
        }
        // For a BaseUiActivity, the activity's own showLoadingDialog is also invoked.
        if (context instanceof BaseUiActivity) {
            ((BaseUiActivity) context).showLoadingDialog(context);
        }
        // Overwrites any earlier reference, so later dismiss calls act only on this newest dialog.
        loadingDialog = new LoadingDialog(context);
    }

    public static void dismissLoadingDialog() {
        dismissLoadingDialog(false);
    }

    /**
     * The counter is decremented on every call, even a forced one. From 2 it becomes 1 and the
     * method returns early. From 1 or 0 it becomes 0 or -1, is reset to 0, and the dialog is
     * dismissed if it is showing. force=true skips the early return regardless of the count.
     */
    public static void dismissLoadingDialog(boolean force) {
        if (loadingCount.decrementAndGet() > 0 && !force) {
            return;
        }
        // Resetting to 0 keeps repeated dismiss calls from driving the counter further negative.
        loadingCount.set(0);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public static void setLoadingDialogNull() {
        loadingDialog = null;
    }

    public static CommonDialog showDialogOk(Context context,
                                            CharSequence message,
                                            CharSequence okText,
                                            boolean cancelable,
                                            View.OnClickListener okClickListener) {
        return CommonDialog.show(context, CommonDialog.paramsBuilder(context)
                .setCancelable(cancelable)
                .setMessage(message)
                .setOkButton(okText, okClickListener)
                .build());
    }

    public static CommonDialog showDialogOk(Context context,
                                            CharSequence title,
                                            CharSequence message,
                                            CharSequence okText,
                                            boolean cancelable,
                                            View.OnClickListener okClickListener) {
        return CommonDialog.show(context, CommonDialog.paramsBuilder(context)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(message)
                .setOkButton(okText, okClickListener)
                .build());
    }

    public static CommonDialog showDialogOkCancel(Context context,
                                                  CharSequence message,
                                                  CharSequence cancelText,
                                                  CharSequence okText,
                                                  View.OnClickListener okClickListener) {
        // Defaults to cancelable with no cancel listener.
        return showDialogOkCancel(context, message, cancelText, okText, true, null, okClickListener);
    }

    public static CommonDialog showDialogOkCancel(Context context,
                                                  CharSequence message,
                                                  CharSequence cancelText, CharSequence okText,
                                                  boolean cancelable,
                                                  View.OnClickListener cancelClickListener,
                                                  View.OnClickListener okClickListener) {
        return CommonDialog.show(context, CommonDialog.paramsBuilder(context)
                .setCancelable(cancelable)
                .setMessage(message)
                .setCancelButton(cancelText, cancelClickListener)
                .setOkButton(okText, okClickListener)
                .build());

    }

    /**
     * Unlike the other overloads, this one returns the dialog's observable of RxDialogButton.
     * Callers can then react to button presses as a stream rather than holding the CommonDialog.
     */
    public static Observable<RxDialogButton> showDialogOkCancel(Context context,
                                                                CharSequence title,
                                                                CharSequence message,
                                                                CharSequence cancelText, CharSequence okText,
                                                                boolean cancelable,
                                                                View.OnClickListener cancelClickListener,
                                                                View.OnClickListener okClickListener) {
        return CommonDialog.show(context, CommonDialog.paramsBuilder(context)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(message)
                .setCancelButton(cancelText, cancelClickListener)
                .setOkButton(okText, okClickListener)
                .build()).getObservable();

    }
}
