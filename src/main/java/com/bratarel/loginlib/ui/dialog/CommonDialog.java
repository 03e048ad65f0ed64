/*
 * An OK/cancel dialog configured by a Params object built with Params.Builder. newInstance stores
 * the params, and onCreate, which runs when the dialog is first shown, binds the views and applies
 * those params, so params have to be set before show. Clicks on close, cancel and OK each dismiss
 * the dialog and then call the matching listener from the params. getObservable also offers the OK
 * and cancel clicks as an Observable that emits one RxDialogButton and completes.
 */
package com.bratarel.loginlib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.util.ViewUtil;

import rx.Observable;
import rx.Subscriber;

public class CommonDialog extends Dialog implements View.OnClickListener {


  private ViewGroup titleContainer;
  private TextView title;
  private View close;
  private TextView message;
  private TextView cancel;
  private TextView ok;
  private View buttonSeparator;

  /**
   * Read by onCreate and by every click handler.
   */
  private Params mParams;


  public static CommonDialog newInstance(Context context, Params params) {
    CommonDialog commonDialog = new CommonDialog(context);
    commonDialog.setParams(params);
    return commonDialog;
  }

  /**
   * Builds and shows the dialog in one call. The returned dialog can still be used for
   * getObservable or dismiss.
   */
  public static CommonDialog show(Context context, Params params) {
    CommonDialog commonDialog = newInstance(context, params);
    commonDialog.show();
    return commonDialog;
  }

  public static Params.Builder paramsBuilder(Context context) {
    return new Params.Builder(context);
  }

  public CommonDialog(Context context) {
    this(context, R.style.LLLoginSDK_dialog);
  }

  public CommonDialog(Context context, int theme) {
    super(context, theme);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Every view lookup depends on this layout, and ok and cancel stay null until this method
    // runs.
    setContentView(R.layout.llloginsdk_dialog_ok_cancel);
    titleContainer = (ViewGroup) findViewById(R.id.title_container);
    title = (TextView) titleContainer.findViewById(android.support.v4.R.id.title);
    close = titleContainer.findViewById(R.id.close);
    message = (TextView) findViewById(R.id.content);
    cancel = (TextView) findViewById(R.id.llloginsdk_cancel);
    // Default button texts, which are replaced below whenever params are set.
    cancel.setText(R.string.P1_0_W19);
    ok = (TextView) findViewById(R.id.llloginsdk_ok);
    ok.setText(R.string.P0_2_W11);
    buttonSeparator = findViewById(R.id.line2);
    close.setOnClickListener(this);
    cancel.setOnClickListener(this);
    ok.setOnClickListener(this);
    if (mParams != null) {
      setCancelable(mParams.cancelable);
      // INVISIBLE rather than GONE keeps the close button's space in the title row.
      close.setVisibility(mParams.showClose ? View.VISIBLE : View.INVISIBLE);
      // An empty or null title hides the whole title container. An empty cancel text hides both
      // the cancel button and its separator, leaving only OK.
      ViewUtil.setVisibility(TextUtils.isEmpty(mParams.title) ? View.GONE : View.VISIBLE, titleContainer);
      ViewUtil.setVisibility(TextUtils.isEmpty(mParams.cancelText) ? View.GONE : View.VISIBLE, cancel, buttonSeparator);

      title.setText(mParams.title);
      message.setText(mParams.message);
      cancel.setText(mParams.cancelText);
      ok.setText(mParams.okText);
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.close) {
      // Each branch dismisses first and then calls the listener, so a listener that shows another
      // dialog runs after this one is gone.
      dismiss();
      if (mParams.onCloseClickListener != null) {
        mParams.onCloseClickListener.onClick(view);
      }
    } else if (id == R.id.llloginsdk_cancel) {
      dismiss();
      if (mParams.onCancelClickListener != null) {
        mParams.onCancelClickListener.onClick(view);
      }

    } else if (id == R.id.llloginsdk_ok) {
      dismiss();
      if (mParams.onOkClickListener != null) {
        mParams.onOkClickListener.onClick(view);
      }

    }
  }

  public void setParams(Params params) {
    mParams = params;
  }

  public static class Params {
    private boolean cancelable;
    private boolean showClose;

    private CharSequence title;
    private CharSequence message;

    private CharSequence cancelText;
    private View.OnClickListener onCancelClickListener;

    private CharSequence okText;
    private View.OnClickListener onOkClickListener;

    private View.OnClickListener onCloseClickListener;

    /**
     * Each setter writes into one Params instance that build returns as is, so calling build twice
     * yields the same object and later setters still change it.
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

      /**
       * Resource overloads resolve the text at once through the builder's context with getText,
       * which keeps styled spans.
       */
      public Builder setTitle(@StringRes int titleResId) {
        mParams.title = mContext.getText(titleResId);
        return this;
      }

      public Builder setTitle(CharSequence title) {
        mParams.title = title;
        return this;
      }

      public Builder setMessage(@StringRes int messageResId) {
        mParams.message = mContext.getText(messageResId);
        return this;
      }

      public Builder setMessage(CharSequence message) {
        mParams.message = message;
        return this;
      }


      /**
       * Text and listener are set together. With a null listener the button is still shown and a
       * tap only dismisses the dialog.
       */
      public Builder setCancelButton(@StringRes int textResId, View.OnClickListener listener) {
        mParams.cancelText = mContext.getText(textResId);
        mParams.onCancelClickListener = listener;
        return this;
      }

      public Builder setCancelButton(CharSequence text, View.OnClickListener listener) {
        mParams.cancelText = text;
        mParams.onCancelClickListener = listener;
        return this;
      }

      public Builder setOkButton(@StringRes int textResId, View.OnClickListener listener) {
        mParams.okText = mContext.getText(textResId);
        mParams.onOkClickListener = listener;
        return this;
      }

      public Builder setOkButton(CharSequence text, View.OnClickListener listener) {
        mParams.okText = text;
        mParams.onOkClickListener = listener;
        return this;
      }

      public Builder setCloseClickListener(View.OnClickListener listener) {
        mParams.onCloseClickListener = listener;
        return this;
      }

      public Params build() {
        return mParams;
      }
    }
  }

  /**
   * Runs once per subscription. RxView.clicks sets its own click listener on ok and cancel,
   * replacing onClick for those two buttons while close keeps it. Either click dismisses the
   * dialog, calls the params listener, emits one RxDialogButton holding OK or CANCEL, and
   * completes.
   */
  private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable.OnSubscribe<RxDialogButton>() {
    @Override
    public void call(final Subscriber<? super RxDialogButton> subscriber) {
      RxView.clicks(ok).subscribe(aVoid -> {
        dismiss();
        if (mParams.onOkClickListener != null) {
          mParams.onOkClickListener.onClick(ok);
        }
        RxDialogButton rxDialogButton = new RxDialogButton();
        rxDialogButton.state = RxDialogButton.ButtonState.OK;
        subscriber.onNext(rxDialogButton);
        subscriber.onCompleted();
      });

      RxView.clicks(cancel).subscribe(aVoid -> {
        dismiss();
        if (mParams.onCancelClickListener != null) {
          mParams.onCancelClickListener.onClick(cancel);
        }
        RxDialogButton rxDialogButton = new RxDialogButton();
        rxDialogButton.state = RxDialogButton.ButtonState.CANCEL;
        subscriber.onNext(rxDialogButton);
        subscriber.onCompleted();
      });
    }
  };


  /**
   * Subscribe only after the dialog has been shown, since ok and cancel are assigned in onCreate.
   */
  public Observable<RxDialogButton> getObservable() {
    return Observable.create(onSubscribe);
  }


}
