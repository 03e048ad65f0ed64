/*
 * Shows a dialog that tells the user no station is nearby, with an optional title, a message, a
 * fee amount ("portage") with its own title and warning, a service phone link, an image and
 * cancel/OK buttons. Callers fill a Params object through Params.Builder and hand it to the dialog
 * before it is shown, because onCreate reads that Params only once to fill the inflated views.
 * Clicks reach the listeners stored in Params, either through the dialog's own onClick or, for
 * callers who subscribe to getObservable, through RxView click streams that also report which
 * button ended the dialog.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.util.ViewUtil;

import rx.Observable;
import rx.Subscriber;

public class NoStationDialog extends Dialog implements View.OnClickListener{

    /**
     * Stores params before the dialog is shown, so they are in place when onCreate builds the
     * views.
     */
    public static NoStationDialog newInstance(Context context, Params params) {
        NoStationDialog dialog = new NoStationDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    /**
     * Builds and shows the dialog at once; params must already be complete, since later changes to
     * the views are not re-read.
     */
    public static NoStationDialog show(Context context,Params params) {
        NoStationDialog dialog = newInstance(context, params);
        dialog.show();
        return dialog;
    }

    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    private TextView title;
    private View close;
    private TextView message;
    private TextView portageTitle;
    private TextView portageWarning;
    private TextView portage;
    private TextView callService;
    private TextView phoneNumber;
    private View buttonSeparator;
    private TextView cancel;
    private TextView ok;
    private SimpleDraweeView mSDVAd;

    private Params mParams;

    /**
     * Uses the R.style.LLLoginSDK_dialog theme when no theme is given.
     */
    public NoStationDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public NoStationDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Binds every view and attaches this dialog as click listener, then applies mParams only if
     * setParams ran first; otherwise the layout keeps its defaults plus the two button labels set
     * here.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_station);
        title = (TextView) findViewById(R.id.title);
        close = findViewById(R.id.close);
        message = (TextView) findViewById(R.id.content);
        callService = (TextView) findViewById(R.id.tvCallService);
        phoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        portageTitle = (TextView) findViewById(R.id.tvPortageTitle);
        portage = (TextView) findViewById(R.id.tvPortage);
        portageWarning = (TextView) findViewById(R.id.tvPortageWarning);
        cancel = (TextView) findViewById(R.id.tvCancel);
        // Default labels from resources; both are overwritten below whenever mParams is present,
        // even with null text.
        cancel.setText(R.string.P1_0_W19);
        ok = (TextView) findViewById(R.id.tvOK);
        ok.setText(R.string.P0_2_W11);
        buttonSeparator = findViewById(R.id.line2);
        mSDVAd = (SimpleDraweeView) findViewById(R.id.sdvAd);
        close.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        phoneNumber.setOnClickListener(this);
        mSDVAd.setOnClickListener(this);
        if (mParams != null) {
            setCancelable(mParams.cancelable);
            // INVISIBLE rather than GONE keeps the close button's space in the layout when it is
            // hidden.
            close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE, title);
            // Hiding the cancel button also hides the separator line, so no separator is left
            // beside a lone OK button.
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.cancelText) ? View.GONE : View.VISIBLE, cancel, buttonSeparator);
            title.setText(mParams.title);
            // The text to highlight is customFormatting followed by portage, e.g. "¥" and "5" give
            // "¥5", which is colored wherever it first appears in the message.
            SpannableStringBuilder message = buildFormattedMessage(mParams.customFormatting + "" + mParams.portage, mParams.message + "");
            this.message.setText(message);
            callService.setText(mParams.callService);
            phoneNumber.setText(mParams.phoneNumber);
            // ORs in the underline flag so the paint's existing flags are kept.
            phoneNumber.getPaint().setFlags(phoneNumber.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG );
            cancel.setText(mParams.cancelText);
            ok.setText(mParams.okText);
            // The URL is loaded first and a non-zero drawable id is applied after it, so when both
            // are set the local drawable is what the view is finally given.
            if(!TextUtils.isEmpty(mParams.imageUrl)){
                ImageLoader.displayImage(mSDVAd,mParams.imageUrl);
            }
            if(mParams.drawableId!=0){
                Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/" + mParams.drawableId);
                mSDVAd.setImageURI(uri);
            }

            portageTitle.setText(mParams.portageTitle);

            portageWarning.setText(mParams.portageWarning);

            // The fee line shows the formatting prefix in normal size and the amount enlarged.
            portage.setText(getFormattedPortage(mParams.customFormatting, mParams.portage));
        }

    }

    /**
     * Joins prefix and amount and sizes only the amount part. Example: "¥" and "20" give "¥20"
     * with a 60 px AbsoluteSizeSpan over indexes 1 to 3; INCLUSIVE_EXCLUSIVE means text inserted
     * at the span's start takes the size, text added at its end does not.
     */
    private SpannableStringBuilder getFormattedPortage(CharSequence customFormatting, CharSequence portage) {
        String customFormatStr = String.valueOf(customFormatting);
        String portageStr = String.valueOf(portage);
        String showText = customFormatStr + portageStr;

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(showText);
        strBuilder.setSpan(new AbsoluteSizeSpan(60), customFormatStr.length(), customFormatStr.length() + portageStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return strBuilder;
    }

    /**
     * Returns the message with the first occurrence of matchingText colored yellow_1. An empty
     * matchingText gives the plain message, an empty message gives null, and a message not
     * containing the text is returned unstyled. Example: "Fee ¥5 applies" with "¥5" finds index 4
     * and colors indexes 4 to 6.
     */
    private SpannableStringBuilder buildFormattedMessage(String matchingText, String message) {
        if (TextUtils.isEmpty(matchingText)) {
            return new SpannableStringBuilder(message);
        }

        if (TextUtils.isEmpty(message)) {
            return null;
        }

        int index = message.indexOf(matchingText);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(message);

        if(index < 0) {
            return strBuilder;
        }
        strBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)), index, index
                + matchingText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return strBuilder;

    }


    /**
     * Close only dismisses. Cancel and OK dismiss first and then call their listener; the phone
     * link and image call their listener and leave the dialog open.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.close){
            dismiss();
        } else if( id == R.id.tvCancel){
            dismiss();
            if (mParams.onCancelClickListener != null) {
                mParams.onCancelClickListener.onClick(v);
            }
        } else if( id == R.id.tvOK){
            dismiss();
            if (mParams.onOkClickListener != null) {
                mParams.onOkClickListener.onClick(v);
            }
        }else if( id == R.id.tvPhoneNumber){
            if (mParams.onPhoneClickListener != null) {
                mParams.onPhoneClickListener.onClick(v);
            }
        }else if( id == R.id.sdvAd){
            if (mParams.onImageClickListener != null) {
                mParams.onImageClickListener.onClick(v);
            }
        }
    }

    /**
     * Has effect only when called before the dialog is first shown, since onCreate is where
     * mParams is applied.
     */
    public void setParams(Params params) {
        this.mParams = params;
    }

    /**
     * Holds every text, flag and listener the dialog reads; fields are written directly by the
     * nested Builder and read by the outer dialog.
     */
    public static class Params {

        private boolean cancelable;
        private boolean showClose;
        private CharSequence title;
        private CharSequence message;
        private CharSequence callService;
        private CharSequence phoneNumber;

        /**
         * Prefix shown before the fee amount; it is also part of the text highlighted in the
         * message.
         */
        private CharSequence customFormatting;
        private CharSequence portage;
        private CharSequence portageTitle;
        private CharSequence portageWarning;

        private CharSequence cancelText;
        private View.OnClickListener onCancelClickListener;

        private CharSequence okText;
        private View.OnClickListener onOkClickListener;

        private View.OnClickListener onPhoneClickListener;

        private String imageUrl;
        /**
         * Zero means no local drawable; onCreate only loads it when non-zero.
         */
        private int drawableId;
        private View.OnClickListener onImageClickListener;

        /**
         * Each setter writes straight into one Params instance and returns the builder for
         * chaining; resource-id overloads resolve text via the context at call time.
         */
        public static class Builder {
            private Context mContext;
            private Params mParams;

            public Builder(Context context) {
                mContext = context;
                mParams = new Params();
            }

            public Builder setCancelable(boolean cancelable) {
                mParams.cancelable = cancelable;
                return this;
            }

            public Builder setShowClose(boolean showClose) {
                mParams.showClose = showClose;
                return this;
            }

            public Builder setTitle(@StringRes int titleId) {
                mParams.title = mContext.getText(titleId);
                return this;
            }

            public Builder setTitle(CharSequence title) {
                mParams.title = title;
                return this;
            }

            public Builder setMessage(@StringRes int messageId) {
                mParams.message = mContext.getText(messageId);
                return this;
            }

            public Builder setMessage(CharSequence message) {
                mParams.message = message;
                return this;
            }

            public Builder setCallService(@StringRes int callServiceId) {
                mParams.callService = mContext.getText(callServiceId);
                return this;
            }

            public Builder setCallService(CharSequence callService) {
                mParams.callService = callService;
                return this;
            }

            public Builder setPhoneNumber(@StringRes int phoneNumberId,View.OnClickListener onPhoneClickListener) {
                mParams.phoneNumber = mContext.getText(phoneNumberId);
                mParams.onPhoneClickListener = onPhoneClickListener;
                return this;
            }

            public Builder setPhoneNumber(CharSequence phoneNumber,View.OnClickListener onPhoneClickListener) {
                mParams.phoneNumber = phoneNumber;
                mParams.onPhoneClickListener = onPhoneClickListener;
                return this;
            }

            /**
             * Shares onImageClickListener with setImageId, so whichever of the two is called last
             * decides the image's listener.
             */
            public Builder setImageUrl(String imageUrl,View.OnClickListener onImageClickListener){
                mParams.imageUrl = imageUrl;
                mParams.onImageClickListener = onImageClickListener;
                return this;
            }

            public Builder setImageId(@DrawableRes int drawableId,View.OnClickListener onImageClickListener){
                mParams.drawableId = drawableId;
                mParams.onImageClickListener = onImageClickListener;
                return this;
            }

            public Builder setPortageTitle(CharSequence portageTitle) {
                mParams.portageTitle = portageTitle;
                return this;
            }

            public Builder setPortageWarning(CharSequence portageWarning) {
                mParams.portageWarning = portageWarning;
                return this;
            }

            public Builder setPortage(CharSequence customFormatting,CharSequence portage){
                mParams.customFormatting = customFormatting;
                mParams.portage = portage;
                return this;
            }

            public Builder setCancelButton(@StringRes int cancelTextId, View.OnClickListener onCancelClickListener) {
                mParams.cancelText = mContext.getText(cancelTextId);
                mParams.onCancelClickListener = onCancelClickListener;
                return this;
            }

            public Builder setCancelButton(CharSequence cancelText, View.OnClickListener onCancelClickListener) {
                mParams.cancelText = cancelText;
                mParams.onCancelClickListener = onCancelClickListener;
                return this;
            }

            public Builder setOkButton(@StringRes int okTextId, View.OnClickListener onOkClickListener) {
                mParams.okText = mContext.getText(okTextId);
                mParams.onOkClickListener = onOkClickListener;
                return this;
            }

            public Builder setOkButton(CharSequence okText, View.OnClickListener onOkClickListener) {
                mParams.okText = okText;
                mParams.onOkClickListener = onOkClickListener;
                return this;
            }

            /**
             * Returns the same instance the setters wrote to, not a copy, so builder calls made
             * after build still change it.
             */
            public Params build() {
                return mParams;
            }

        }
    }

    /**
     * Runs once per subscription to getObservable and needs ok, cancel, phoneNumber and mSDVAd,
     * which onCreate assigns, so the dialog must have been created before subscribing. OK and
     * cancel dismiss, call their listener, emit a button with OK or CANCEL state and complete.
     * Phone and image call their listener and complete without emitting.
     */
    private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable.OnSubscribe<RxDialogButton>(){
        @Override
        public void call(Subscriber<? super RxDialogButton> subscriber) {
            RxView.clicks(ok).subscribe(onClick -> {
                NoStationDialog.this.dismiss();
                if (mParams.onOkClickListener != null) {
                    mParams.onOkClickListener.onClick(ok);
                }
                RxDialogButton rxButton = new RxDialogButton();
                rxButton.state = RxDialogButton.ButtonState.OK;
                subscriber.onNext(rxButton);
                subscriber.onCompleted();
            });
            RxView.clicks(cancel).subscribe(onClick -> {
                NoStationDialog.this.dismiss();
                if (mParams.onCancelClickListener != null) {
                    mParams.onCancelClickListener.onClick(cancel);
                }
                RxDialogButton rxButton = new RxDialogButton();
                rxButton.state = RxDialogButton.ButtonState.CANCEL;
                subscriber.onNext(rxButton);
                subscriber.onCompleted();
            });
            RxView.clicks(phoneNumber).subscribe(onClick -> {
                if (mParams.onPhoneClickListener != null) {
                    mParams.onPhoneClickListener.onClick(phoneNumber);
                }
                subscriber.onCompleted();
            });
            RxView.clicks(mSDVAd).subscribe(onClick -> {
                if (mParams.onImageClickListener != null) {
                    mParams.onImageClickListener.onClick(mSDVAd);
                }
                subscriber.onCompleted();
            });
        }
    };

    /**
     * Each subscriber gets its own set of click subscriptions, because Observable.create re-runs
     * onSubscribe per subscription.
     */
    public Observable<RxDialogButton> getObservable() {
        return Observable.create(onSubscribe);
    }
}
