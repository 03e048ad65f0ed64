/*
 * Shows a full-screen help dialog whose content is either a drawable in a default layout or a
 * caller-supplied layout, with a close control and one action button. Factory methods put the
 * image or layout id and the button text into the arguments Bundle, onCreate reads them back, and
 * onCreateView picks the layout and wires the views. Click, global-layout and dismiss listeners
 * are held only in fields, not in the Bundle, so they must be set on the instance before it is
 * shown.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;

public class HelpDialogFragment extends OnDismissDialogFragment {

    /**
     * A fragment from newInstance0 stores only the layout key and one from newInstance only the
     * image key, so the absent key reads back as 0 in onCreate.
     */
    protected static final String INTENT_KEY_IMAGE_RESOURCE  = "image_resource";
    protected static final String INTENT_KEY_LAYOUT_RESOURCE = "layout_resource";
    protected static final String INTENT_KEY_BUTTON_TEXT     = "button_text";

    /**
     * Zero means unset: layoutRes 0 selects the default layout, and imageRes is applied only in
     * that case.
     */
    @DrawableRes int imageRes;
    @LayoutRes int  layoutRes;

    private String buttonText;
    private DialogInterface.OnDismissListener dismissListener;
    private TextView mButton;

    private View.OnClickListener onButtonClickListener;

    /**
     * The dialog is dismissed before the caller's listener runs, and the listener is called only
     * for the view with id R.id.button.
     */
    private final View.OnClickListener buttonClickHandler = new View.OnClickListener() {
        @Override public void onClick(View v) {
            dismiss();
            if (v.getId() == R.id.button && onButtonClickListener != null) {
                onButtonClickListener.onClick(v);
            }
        }
    };

    /**
     * show commits the transaction without running it at once, so the returned fragment has no
     * view yet and enableButton does nothing until onCreateView has run.
     */
    public static HelpDialogFragment showDialog0(FragmentManager fm, @LayoutRes int layoutRes, String buttonText, View.OnClickListener listener) {
        HelpDialogFragment dialogFragment = newInstance0(layoutRes, buttonText);
        dialogFragment.setOnButtonClickListener(listener);
        dialogFragment.show(fm, null);
        return dialogFragment;
    }

    public static HelpDialogFragment showDialog0(FragmentManager fm, @LayoutRes int layoutRes, String buttonText, View.OnClickListener listener, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        HelpDialogFragment dialogFragment = newInstance0(layoutRes, buttonText);
        dialogFragment.setOnButtonClickListener(listener);
        dialogFragment.setOnGlobalLayoutListener(layoutListener);
        dialogFragment.show(fm, null);
        return dialogFragment;
    }

    /**
     * Resolves the string through the application's resources, so it can be called before the
     * fragment is attached.
     */
    public static HelpDialogFragment newInstance0(@LayoutRes int layoutRes, @StringRes int textResId) {
        return newInstance0(layoutRes, MainApplication.getApplication().getResources().getString(textResId));
    }

    public static HelpDialogFragment newInstance0(@LayoutRes int layoutRes, String text) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        Bundle args = new Bundle();
        args.putInt(INTENT_KEY_LAYOUT_RESOURCE, layoutRes);
        args.putString(INTENT_KEY_BUTTON_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public static HelpDialogFragment showDialog(FragmentManager fm, @DrawableRes int imageRes, String buttonText, View.OnClickListener listener) {
        HelpDialogFragment dialogFragment = newInstance(imageRes, buttonText);
        dialogFragment.setOnButtonClickListener(listener);
        dialogFragment.show(fm, null);
        return dialogFragment;
    }

    public static HelpDialogFragment showDialog(FragmentManager fm, @DrawableRes int imageRes, String buttonText, View.OnClickListener listener,  ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        HelpDialogFragment dialogFragment = newInstance(imageRes, buttonText);
        dialogFragment.setOnButtonClickListener(listener);
        dialogFragment.setOnGlobalLayoutListener(layoutListener);
        dialogFragment.show(fm, null);
        return dialogFragment;
    }

    public static HelpDialogFragment newInstance(@DrawableRes int imageRes, @StringRes int textResId) {
        return newInstance(imageRes, MainApplication.getApplication().getResources().getString(textResId));
    }

    public static HelpDialogFragment newInstance(@DrawableRes int imageRes, String text) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        Bundle args = new Bundle();
        args.putInt(INTENT_KEY_IMAGE_RESOURCE, imageRes);
        args.putString(INTENT_KEY_BUTTON_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDim80Percent);

        // With no arguments both ids stay 0, which falls back to the default layout with image id
        // 0.
        imageRes = getArguments() != null ? getArguments().getInt(INTENT_KEY_IMAGE_RESOURCE) : 0;
        layoutRes = getArguments() != null ? getArguments().getInt(INTENT_KEY_LAYOUT_RESOURCE) : 0;
        // With arguments but no text key, getString returns null; the string-resource fallback
        // applies only when there are no arguments at all.
        buttonText = getArguments() != null ? getArguments().getString(INTENT_KEY_BUTTON_TEXT) : getString(R.string.P0_2_W11);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // For example, newInstance(someImage, "OK") leaves layoutRes 0, so dialog_common_help is
        // inflated and its R.id.image gets someImage. A custom layout must still contain
        // R.id.close and R.id.button.
        View view = inflater.inflate(layoutRes == 0 ? R.layout.dialog_common_help : layoutRes, container, false);

        if (layoutRes == 0) {
            ((ImageView) view.findViewById(R.id.image)).setImageResource(imageRes);
        }
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        // The field is read on every layout pass, so a listener set after the view exists still
        // gets later callbacks.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (onGlobalLayoutListener != null) {
                onGlobalLayoutListener.onGlobalLayout();
            }
        });
        mButton = (TextView) view.findViewById(R.id.button);
        mButton.setText(buttonText);
        mButton.setOnClickListener(buttonClickHandler);
        return view;
    }

    @Override public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * mButton is assigned only in onCreateView, so earlier calls are ignored.
     */
    public void enableButton(boolean enable) {
        if (mButton != null)
            mButton.setEnabled(enable);
    }

    /**
     * Base dismissal runs first, then the listener stored by setOnDismissListener is notified.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;


    public void setOnButtonClickListener(View.OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public void setOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        this.onGlobalLayoutListener = onGlobalLayoutListener;
    }
}
