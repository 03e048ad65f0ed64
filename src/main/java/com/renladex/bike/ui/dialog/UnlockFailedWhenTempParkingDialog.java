/*
 * Shows a dialog with a title, a single commit button and a close icon, configured through a
 * Params object built by its Builder and stored with setParams before showing. onCreate wires both
 * clicks to dismiss the dialog and then call the optional Params listener. It also copies the
 * cancelable flag, commit text and title onto the views. Params is read only in onCreate, so
 * changes made after the dialog is first shown are not applied.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;

public class UnlockFailedWhenTempParkingDialog extends Dialog {
    private TextView tvCommit;
    private Params params;
    private TextView tvTitle;
    private View ivClose;

    public static UnlockFailedWhenTempParkingDialog newInstance(Context context, Params params) {
        UnlockFailedWhenTempParkingDialog dialog = new UnlockFailedWhenTempParkingDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    /**
     * Dialog.show runs onCreate before returning, so the returned dialog already has its views in
     * place.
     */
    public static UnlockFailedWhenTempParkingDialog show(Context context, Params params) {
        UnlockFailedWhenTempParkingDialog dialog = newInstance(context, params);
        dialog.show();

        return dialog;
    }

    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    public UnlockFailedWhenTempParkingDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public UnlockFailedWhenTempParkingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock_failed_when_temp_parking);
        tvCommit = (TextView) findViewById(R.id.tvCommit);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivClose = findViewById(R.id.ivClose);
        // Click handlers are attached even without Params, so both buttons dismiss in every case,
        // and the null checks make the listeners optional.
        tvCommit.setOnClickListener(v -> {
            dismiss();
            if (params != null && params.onCommitClickListener != null) {
                params.onCommitClickListener.onClick(v);
            }
        });
        ivClose.setOnClickListener(v -> {
            dismiss();
            if (params != null && params.onCloseClickListener != null) {
                params.onCloseClickListener.onClick(v);
            }
        });
        // Without Params the dialog keeps the platform default of being cancelable, and the texts
        // come from the layout.
        if (null != params) {
            // cancelable defaults to false in Params, so a dialog built without setCancelable
            // closes only through its buttons, not with back or an outside touch.
            this.setCancelable(params.cancelable);
            tvCommit.setText(params.commitText);
            tvTitle.setText(params.title);
        }
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params {
        private boolean cancelable;
        private CharSequence title;
        private CharSequence tipText;
        private CharSequence commitText;
        private View.OnClickListener onCommitClickListener;
        private View.OnClickListener onCloseClickListener;

        public static class Builder {
            private Params mParams;
            private Context mContext;

            public Builder(Context context) {
                mContext = context;
                mParams = new Params();
            }

            public Builder setCancelable(boolean cancelable) {
                mParams.cancelable = cancelable;
                return this;
            }

            /**
             * Text and listener are set together; a null listener leaves the button as a plain
             * dismiss.
             */
            public Builder setCommitButton(@StringRes int resId, View.OnClickListener listener) {
                mParams.commitText = mContext.getText(resId);
                mParams.onCommitClickListener = listener;
                return this;
            }

            public Builder setCommitButton(CharSequence text, View.OnClickListener listener) {
                mParams.commitText = text;
                mParams.onCommitClickListener = listener;
                return this;
            }

            public Builder setTip(@StringRes int resId) {
                mParams.tipText = mContext.getText(resId);
                return this;
            }

            public Builder setTip(CharSequence text) {
                mParams.tipText = text;
                return this;
            }

            public Builder setTitle(@StringRes int resId) {
                mParams.title = mContext.getText(resId);
                return this;
            }

            public Builder setTitle(CharSequence text) {
                mParams.title = text;
                return this;
            }

            /**
             * The close icon dismisses in every case; this listener only adds work after that.
             */
            public Builder setCloseListener(View.OnClickListener listener) {
                mParams.onCloseClickListener = listener;
                return this;
            }

            /**
             * Returns the builder's own Params instance, not a copy, so later setter calls still
             * change it.
             */
            public Params build() {
                return mParams;
            }
        }
    }
}
