/*
 * Shows a frameless confirm dialog with an optional title, a message and ok/cancel buttons. The
 * newInstance factories put the texts into the argument bundle, onCreate reads them back into
 * fields, and onCreateView pushes them into the inflated views. Button presses are reported in two
 * ways: through plain click listeners set with the setters, or through an Observable that emits
 * one RxDialogButton and completes. Every button press dismisses the dialog before the caller's
 * listener runs. The observable reads the ok and cancel views, so it must be subscribed after
 * onCreateView has run.
 */
package com.bratarel.loginlib.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.rx.RxDialogButton;
import com.bratarel.loginlib.util.StringUtils;

import rx.Observable;
import rx.Subscriber;

public class DialogFragmentOkCancel extends DialogFragment {

    /**
     * Argument bundle keys shared by the factories and onCreate. Only the four-argument factory
     * writes the title key, so the other factories leave titleText null and the title row hidden.
     */
    private static final String INTENTKEY_TITLE = "title_content";
    private static final String INTENT_KEY_CONTENT = "content_text";
    private static final String INTENT_KEY_CANCEL = "cancel_text";
    private static final String INTENT_KEY_OK = "ok_text";

    private String titleText;
    private String contentText;
    private String cancelText;
    private String okText;
    private TextView title;
    private ViewGroup titleContainer;
    private View close;
    private TextView content;
    private TextView ok;
    private TextView cancel;
    private View.OnClickListener onClickListenerOk;
    private View.OnClickListener onClickListenerCancel;

    /**
     * Resolves the ids through the library's application context, because a fragment that has just
     * been constructed has no context of its own, then delegates to the untitled string factory.
     */
    public static DialogFragmentOkCancel newInstance(@StringRes int contentStringRes, @StringRes int cancelStringRes, @StringRes int okStringRes) {
        Resources resource = LoginLibrary.getInstance().getApplicationContext().getResources();
        return newInstance(resource.getString(contentStringRes), resource.getString(cancelStringRes), resource.getString(okStringRes));
    }

    public static DialogFragmentOkCancel newInstance(String content, String cancel, String ok) {
        DialogFragmentOkCancel fragmentOkCancel = new DialogFragmentOkCancel();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_CONTENT, content);
        bundle.putString(INTENT_KEY_CANCEL, cancel);
        bundle.putString(INTENT_KEY_OK, ok);
        fragmentOkCancel.setArguments(bundle);
        return fragmentOkCancel;
    }

    public static DialogFragmentOkCancel newInstance(String title, String content, String cancel, String ok) {
        DialogFragmentOkCancel fragmentOkCancel = new DialogFragmentOkCancel();
        Bundle bundle = new Bundle();
        bundle.putString(INTENTKEY_TITLE, title);
        bundle.putString(INTENT_KEY_CONTENT, content);
        bundle.putString(INTENT_KEY_CANCEL, cancel);
        bundle.putString(INTENT_KEY_OK, ok);
        fragmentOkCancel.setArguments(bundle);
        return fragmentOkCancel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the platform dialog frame, so the look comes only from the inflated
        // layout and the given theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LLLoginSDK_dialog);

        // Texts come from the arguments; a missing entry, such as the title from the three-text
        // factories, stays null and is handled in onCreateView.
        if (getArguments() != null) {
            titleText = getArguments() != null ? getArguments().getString(INTENTKEY_TITLE) : getString(R.string.llloginsdk_dialog_default_title);
            contentText = getArguments() != null ? getArguments().getString(INTENT_KEY_CONTENT) : getString(R.string.llloginsdk_dialog_default_title);
            cancelText = getArguments() != null ? getArguments().getString(INTENT_KEY_CANCEL) : getString(R.string.P1_0_W19);
            okText = getArguments() != null ? getArguments().getString(INTENT_KEY_OK) : getString(R.string.P0_2_W11);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.llloginsdk_dialog_ok_cancel, null);
        titleContainer = (ViewGroup) view.findViewById(R.id.title_container);
        title = (TextView) titleContainer.findViewById(android.support.v4.R.id.title);
        close = titleContainer.findViewById(R.id.close);
        // An empty or null title hides the whole title container, and the close view is found
        // inside it, so the dialog then has only the two buttons.
        if (!StringUtils.isEmpty(titleText)) {
            titleContainer.setVisibility(View.VISIBLE);
            title.setText(titleText);
        } else {
            titleContainer.setVisibility(View.GONE);
        }
        content = (TextView) view.findViewById(R.id.content);
        content.setText(contentText);
        // One shared listener handles close, cancel and ok by switching on the view id.
        close.setOnClickListener(buttonClickListener);

        cancel = (TextView) view.findViewById(R.id.llloginsdk_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(buttonClickListener);
        ok = (TextView) view.findViewById(R.id.llloginsdk_ok);
        ok.setText(okText);
        ok.setOnClickListener(buttonClickListener);

        return view;
    }

    public View.OnClickListener getOnClickListenerOk() {
        return onClickListenerOk;
    }

    public void setOnClickListenerOk(View.OnClickListener onClickListenerOk) {
        this.onClickListenerOk = onClickListenerOk;
    }

    public View.OnClickListener getOnClickListenerCancel() {
        return onClickListenerCancel;
    }

    public void setOnClickListenerCancel(View.OnClickListener onClickListenerCancel) {
        this.onClickListenerCancel = onClickListenerCancel;
    }

    /**
     * Nothing is wired until the caller subscribes, and at that point the ok and cancel views must
     * already be inflated.
     */
    public Observable<RxDialogButton> getObservable() {
        return Observable.create(onSubscribe);
    }

    private Observable.OnSubscribe<RxDialogButton> onSubscribe = new Observable.OnSubscribe<RxDialogButton>() {
        @Override
        public void call(final Subscriber<? super RxDialogButton> subscriber) {
            // RxView.clicks installs its own click listener on the view and so replaces
            // buttonClickListener. That is why this lambda repeats the dismiss and the listener
            // call before emitting.
            RxView.clicks(ok).subscribe((v) -> {
                dismiss();
                if (onClickListenerOk != null) {
                    onClickListenerOk.onClick(ok);
                }
                RxDialogButton ok = new RxDialogButton();
                ok.state = RxDialogButton.ButtonState.OK;
                subscriber.onNext(ok);
                // Ok and cancel feed the same subscriber and each completes it, so whichever
                // button is pressed first ends the stream.
                subscriber.onCompleted();
            });

            RxView.clicks(cancel).subscribe((v) -> {
                dismiss();
                if (onClickListenerCancel != null) {
                    onClickListenerCancel.onClick(cancel);
                }
                RxDialogButton cancel = new RxDialogButton();
                cancel.state = RxDialogButton.ButtonState.CANCEL;
                subscriber.onNext(cancel);
                subscriber.onCompleted();
            });
        }
    };

    /**
     * Used for presses when no observable has been subscribed; close only dismisses and calls
     * neither listener.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.close) {
                dismiss();
            } else if (id == R.id.llloginsdk_cancel) {
                dismiss();
                if (onClickListenerCancel != null) {
                    onClickListenerCancel.onClick(v);
                }
            } else if (id == R.id.llloginsdk_ok) {
                dismiss();
                if (onClickListenerOk != null) {
                    onClickListenerOk.onClick(v);
                }
            }
        }
    };
}
