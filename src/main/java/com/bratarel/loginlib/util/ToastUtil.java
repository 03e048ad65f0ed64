/*
 * Shows a custom toast from any thread by posting the text, or a string resource id, to a handler
 * on the main looper. That handler resolves the id to a string and then creates or reuses one
 * shared Toast. Each public call first cancels and drops the current toast, so the posted message
 * normally builds a fresh one. Calls that arrive before the handler runs can share the toast built
 * by the first of them.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

public class ToastUtil {

    /**
     * Message "what" codes: with code 1, obj holds the text itself; with code 2, obj holds a boxed
     * string resource id.
     */
    private static final int CONTENT_CHAR_SEQUENCE = 1;
    private static final int CONTENT_STRING_ID = 2;
    /**
     * The single toast shared by every call; it is read and written only inside the synchronized
     * methods, which lock on the class.
     */
    private static Toast toast;

    /**
     * Bound to the main looper, so building and showing the toast run on the UI thread even when
     * showToast is called from a worker thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==CONTENT_CHAR_SEQUENCE){
                if(msg.obj instanceof CharSequence){
                    doShowToast((CharSequence) msg.obj);
                }
            }else if(msg.what==CONTENT_STRING_ID){
                // The top activity is used to resolve the resource when one exists; otherwise the
                // application context is used.
                Context context = MainApplication.getApplication().getTopActivity();
                if(null == context){
                    context = MainApplication.getApplication();
                }
                String msgStr = context.getString((Integer) msg.obj);
                doShowToast(msgStr);
            }
        }
    };

    public static synchronized void showToast(CharSequence text) {
        if (TextUtils.isEmpty(text)) return;
        // Dropping the toast makes the next doShowToast build a new LONG toast. If two calls are
        // queued before the handler runs, the second message finds the first one's toast and
        // reuses it with LENGTH_SHORT.
        if(toast!=null){
            toast.cancel();
            toast = null;
        }
        Message msg = handler.obtainMessage(CONTENT_CHAR_SEQUENCE, text);
        handler.sendMessage(msg);
    }

    /**
     * Unlike the text overload, this one has no empty check; the id is only turned into a string
     * later, on the main thread.
     */
    public static synchronized void showToast(@StringRes int resId) {
        if(toast!=null){
            toast.cancel();
            toast = null;
        }
        Message msg = handler.obtainMessage(CONTENT_STRING_ID, resId);
        handler.sendMessage(msg);
    }

    private static synchronized void doShowToast(CharSequence text){
        try{
            MainApplication app = MainApplication.getApplication();
            if (toast == null) {
                toast = makeCustomToast(app, R.layout.normal_toast, R.id.llloginsdk_toast_text, text);
            } else {
                TextView tvMsg = (TextView) toast.getView().findViewById(R.id.llloginsdk_toast_text);
                tvMsg.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }catch (Exception e){
            DebugLog.e("show custom toast error "+e.getMessage());
            toast = null;
        }
    }

    private static Toast makeCustomToast(Context applicationContext, @LayoutRes int layoutResId, @IdRes int textViewId, CharSequence text) {
        View view = LayoutInflater.from(applicationContext).inflate(layoutResId, null);
        TextView tvMsg = (TextView) view.findViewById(textViewId);
        tvMsg.setText(text);
        Toast toast = new Toast(applicationContext);

        // The toast sits at the bottom centre, raised by 64 dp converted to pixels.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DimenUtil.dpToPx(applicationContext, 64.0F));
        toast.setDuration(Toast.LENGTH_LONG);
        // The inflated view is attached only while the new toast has no view of its own.
        if (toast.getView() == null) {
            toast.setView(view);
        }
        return toast;
    }

}
