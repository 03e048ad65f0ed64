/*
 * Builds or reuses one shared custom toast directly on the caller's thread, with no handler
 * involved. The resource-id overload first turns the id into a string, using the MainActivity
 * instance or the application, and then passes it to the text overload.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;

public class ToastUtil_old {

    private static Toast toast;

    public static void showToast(CharSequence text) {
        if (TextUtils.isEmpty(text)) return;
        MainApplication app = MainApplication.getApplication();
        // The first call builds a LONG toast. Later calls reuse that same toast, replace its text
        // and shorten it to LENGTH_SHORT.
        if (toast == null) {
            toast = makeCustomToast(app, R.layout.normal_toast, R.id.llloginsdk_toast_text, text);
        } else {
            TextView tvMsg = (TextView) toast.getView().findViewById(R.id.llloginsdk_toast_text);
            tvMsg.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToast(@StringRes int resId){
        MainActivity mainActivity= MainActivity.getInstance();
        String msgStr;
        // The activity instance is preferred for resolving the string; the application is used
        // when it is null.
        if(null!=mainActivity){
            msgStr = mainActivity.getString(resId);
        }else{
            msgStr = MainApplication.getApplication().getString(resId);
        }

        showToast(msgStr);
    }

    private static Toast makeCustomToast(Context applicationContext, @LayoutRes int layoutResId, @IdRes int textViewId, CharSequence text) {
        View view = LayoutInflater.from(applicationContext).inflate(layoutResId, null);
        TextView tvMsg = (TextView) view.findViewById(textViewId);
        tvMsg.setText(text);
        Toast toast = new Toast(applicationContext);

        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DimenUtil.dpToPx(applicationContext, 64.0F));
        toast.setDuration(Toast.LENGTH_LONG);
        // Unlike the handler-based ToastUtil, this sets the inflated view without checking whether
        // the toast already has one.
        toast.setView(view);
        return toast;
    }

}
