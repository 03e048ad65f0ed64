/*
 * Builds a network-error dialog with cancel and refresh buttons, shown either directly or only
 * when a failure is a ClientThrowable.
 */
package com.renladex.bike.ui.dialog;

import android.content.Context;
import android.view.View;

import com.renladex.bike.R;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.bratarel.loginlib.ui.dialog.CommonDialog;

public class NetWorkErrorDialog {

    public static CommonDialog shouldShowNetWorkErrorDialog(Throwable throwable, Context context,
        View.OnClickListener onCancelListener, View.OnClickListener onRefreshListener) {
        // Any other throwable, including null, shows nothing and returns null, so callers must
        // check the result before using the dialog.
        if (throwable instanceof ClientThrowable) {
            return showNetWorkErrorDialog(context, onCancelListener, onRefreshListener);
        }
        return null;
    }

    public static CommonDialog showNetWorkErrorDialog(Context context, View.OnClickListener onCancelListener,
        View.OnClickListener onRefreshListener) {
        // The OK button forwards to onRefreshListener only when it is non-null; the cancel button
        // to onCancelListener.
        CommonDialog.Params params = new CommonDialog.Params.Builder(context).setTitle(R.string.All_W28)
            .setMessage(R.string.All_W29)
            .setCancelButton(R.string.Auth_W9, onCancelListener)
                .setOkButton(R.string.All_W30, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onRefreshListener != null) {
                            onRefreshListener.onClick(view);
                        }
                    }
                })
            .build();
        return CommonDialog.show(context, params);
    }
}
