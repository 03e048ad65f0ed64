/*
 * Shows a dialog with a title, message, image and two text buttons, all configured through a
 * Params object that a Builder fills and setParams stores before the dialog is shown. onCreate
 * inflates the layout and copies each Params value onto its view, so Params must be set before the
 * first show, and later changes to it are not reapplied. Button clicks go either through the plain
 * onClick listener or, once getObservable is subscribed, through RxView click streams. Those
 * streams dismiss the dialog, run the caller's listener and report which button was pressed.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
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

public class TextImageDialog extends Dialog implements View.OnClickListener {
    private TextView title;
    private TextView message;
    private View close;
    private TextView left;
    private TextView right;
    private Params mParams;
    /**
     * Shows either a remote URL or a drawable resource, and sends its clicks to the Params image
     * listener without closing the dialog.
     */
    private SimpleDraweeView mSDVAd;

    /**
     * Creates the dialog and stores params without showing it, so the caller can still adjust it;
     * its views do not exist until show triggers onCreate.
     */
    public static TextImageDialog newInstance(Context context, Params params) {
        TextImageDialog dialog = new TextImageDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    /**
     * Dialog.show runs onCreate before returning, so the returned dialog already has its views and
     * getObservable can be subscribed right away.
     */
    public static TextImageDialog show(Context context, Params params) {
        TextImageDialog dialog = newInstance(context, params);
        dialog.show();

        return dialog;
    }

    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    public TextImageDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public TextImageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_image);
        title = (TextView) findViewById(R.id.title);
        close = findViewById(R.id.close);
        message = (TextView) findViewById(R.id.content);
        mSDVAd = (SimpleDraweeView) findViewById(R.id.sdvAd);
        left = (TextView) findViewById(R.id.tvLeft);
        // These default captions survive only when no Params were set; otherwise the Params texts
        // below replace them, even when those texts are null.
        left.setText(R.string.P1_0_W19);
        right = (TextView) findViewById(R.id.tvRight);
        right.setText(R.string.P0_2_W11);
        close.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        mSDVAd.setOnClickListener(this);
        if (mParams != null) {
            setCancelable(mParams.cancelable);
            // INVISIBLE, unlike GONE, keeps the space the close button occupies in the layout.
            close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);
            // An empty or null title or left caption removes that view from the layout entirely,
            // while the right button stays visible in every case.
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE,
                    title);
            ViewUtil.setVisibility(TextUtils.isEmpty(mParams.leftText) ? View.GONE : View.VISIBLE,
                    left);
            title.setText(mParams.title);
            message.setText(mParams.message);
            left.setText(mParams.leftText);
            right.setText(mParams.rightText);

            // The URL is loaded first and a non-zero drawable id is applied after it, so when both
            // are set the drawable replaces the URL image.
            if (!TextUtils.isEmpty(mParams.imageUrl)) {
                ImageLoader.displayImage(mSDVAd, mParams.imageUrl);
            }
            // A drawableId of 0 means no drawable was chosen, because an unset int field defaults
            // to 0.
            if (0 != mParams.drawableId) {
                Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/" + mParams.drawableId);
                mSDVAd.setImageURI(uri);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The close button only dismisses, left and right dismiss first and then call their
        // listener, and the image keeps the dialog open. mParams is read here without a null
        // check, so this path requires setParams to have been called.
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.tvLeft) {
            dismiss();
            if (mParams.onLeftClickListener != null) {
                mParams.onLeftClickListener.onClick(v);
            }
        } else if (id == R.id.tvRight) {
            dismiss();
            if (mParams.onRightClickListener != null) {
                mParams.onRightClickListener.onClick(v);
            }
        } else if (id == R.id.sdvAd) {
            if (mParams.onImageClickListener != null) {
                mParams.onImageClickListener.onClick(v);
            }
        }
    }

    /**
     * Only stores the reference, so it must be called before onCreate, because values are copied
     * onto views there and nowhere else.
     */
    public void setParams(Params params) {
        mParams = params;
    }
    /**
     * Holds display values and listeners, set only through Builder. The booleans default to false,
     * so without setCancelable the dialog ignores back and outside touches, and without
     * setShowClose the close button is hidden.
     */
    public static class Params {
        private CharSequence title;
        private boolean cancelable;
        private boolean showClose;

        private CharSequence message;
        private CharSequence leftText;
        private CharSequence rightText;
        private View.OnClickListener onLeftClickListener;
        private View.OnClickListener onRightClickListener;
        private View.OnClickListener onImageClickListener;
        private String imageUrl;
        private int drawableId;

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

            public Builder setTitle(@StringRes int resId) {
                mParams.title = mContext.getText(resId);
                return this;
            }

            public Builder setTitle(CharSequence title) {
                mParams.title = title;
                return this;
            }

            public Builder setMessage(@StringRes int resId) {
                mParams.message = mContext.getText(resId);
                return this;
            }

            public Builder setMessage(CharSequence message) {
                mParams.message = message;
                return this;
            }

            /**
             * The URL and drawable setters share onImageClickListener, so whichever is called last
             * decides the listener.
             */
            public Builder setImageUrl(String url, View.OnClickListener listener){
                mParams.imageUrl = url;
                mParams.onImageClickListener = listener;
                return this;
            }

            public Builder setImageId(@DrawableRes int drawableId, View.OnClickListener listener) {
                mParams.drawableId = drawableId;
                mParams.onImageClickListener = listener;
                return this;
            }

            public Builder setLeftButton(@StringRes int resId, View.OnClickListener listener) {
                mParams.leftText = mContext.getText(resId);
                mParams.onLeftClickListener = listener;
                return this;
            }

            public Builder setLeftButton(CharSequence text, View.OnClickListener listener) {
                mParams.leftText = text;
                mParams.onLeftClickListener = listener;
                return this;
            }

            public Builder setRightButton(@StringRes int resId, View.OnClickListener listener) {
                mParams.rightText = mContext.getText(resId);
                mParams.onRightClickListener = listener;
                return this;
            }

            public Builder setRightButton(CharSequence text, View.OnClickListener listener) {
                mParams.rightText = text;
                mParams.onRightClickListener = listener;
                return this;
            }

            /**
             * Returns the same Params instance the builder keeps writing to, so calling a setter
             * after build still changes it.
             */
            public Params build() {
                return mParams;
            }
        }
    }

    /**
     * Emits one RxDialogButton per subscription, OK for the right button and CANCEL for the left,
     * and then completes; an image click completes without emitting. RxView.clicks installs its
     * own click listener on each view, replacing the one set in onCreate, so while subscribed
     * these lambdas handle the clicks. The views are read when call runs, so subscription must
     * happen after the dialog has been shown.
     */
    private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable
            .OnSubscribe<RxDialogButton>() {
        @Override
        public void call(Subscriber<? super RxDialogButton> subscriber) {
            RxView.clicks(right).subscribe(v -> {
                // Same order as onClick: dismiss, then the caller's listener, then the result for
                // the subscriber.
                dismiss();
                if (mParams.onRightClickListener != null) {
                    mParams.onRightClickListener.onClick(right);
                }
                RxDialogButton rxDlgBtn = new RxDialogButton();
                rxDlgBtn.state = RxDialogButton.ButtonState.OK;
                subscriber.onNext(rxDlgBtn);
                subscriber.onCompleted();
            });
            RxView.clicks(left).subscribe(v -> {
                dismiss();
                if (mParams.onLeftClickListener != null) {
                    mParams.onLeftClickListener.onClick(left);
                }
                RxDialogButton rxDlgBtn = new RxDialogButton();
                rxDlgBtn.state = RxDialogButton.ButtonState.CANCEL;
                subscriber.onNext(rxDlgBtn);
                subscriber.onCompleted();
            });
            RxView.clicks(mSDVAd).subscribe(v -> {
                if (mParams.onImageClickListener != null) {
                    mParams.onImageClickListener.onClick(mSDVAd);
                }
                // No onNext here, so an image click ends the stream without any button state;
                // subscribers see only completion.
                subscriber.onCompleted();
            });
        }
    };

    /**
     * Each subscription runs onSubscribe again and registers fresh click streams on the same
     * views.
     */
    public Observable<RxDialogButton> getObservable() {
        return Observable.create(onSubscribe);
    }
}
