/*
 * Passes the dismissal of a dialog fragment to an optional listener, after the fragment's own
 * dismiss handling has run.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * Dialog fragment that tells a listener when it is dismissed.
 */
public class OnDismissDialogFragment extends DialogFragment {

    /**
     * Optional. When it is null, the dismissal is simply not reported.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
