package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;

/**
 * The loading dialog with a line of text under the image.
 */
public class LoadingDialogWithText extends LoadingDialog {

    public LoadingDialogWithText(Context context) {
        super(context);
    }

    public void setText(@StringRes int text) {
        getTextView().setText(text);
        getTextView().setVisibility(View.VISIBLE);
    }
}
