/*
 * Shows a bottom-anchored, full-width share sheet with two WeChat targets, a chat session and
 * moments. Click handlers are wired by ButterKnife from the @OnClick methods, and each one
 * dismisses the sheet and calls the listener the caller passed to show.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;

public class ShareDialog extends DialogFragment{

    /**
     * Sets both listeners before show so they exist when a target is tapped.
     */
    public static ShareDialog show(FragmentManager fragmentManager,View.OnClickListener onWeChatSessionClickLister,View.OnClickListener onWeChatTimeLineClickListener){
        ShareDialog dialog = new ShareDialog();
        dialog.setWeChatTimeLineClickListener(onWeChatTimeLineClickListener);
        dialog.setWeChatSessionClickLister(onWeChatSessionClickLister);
        dialog.show(fragmentManager,null);
        return dialog;
    }

    private View.OnClickListener weChatSessionClickLister;
    private View.OnClickListener weChatTimeLineClickListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,R.style.DialogShare);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_invite, container, false);
        ButterKnife.bind(this,view);
        return view;
    }

    /**
     * Sizing happens in onStart because the dialog and its window exist by then.
     */
    @Override public void onStart() {
        super.onStart();
        setDialogSizeAndPosition();
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Anchors the window to the bottom center at full screen width; with no window the dialog is
     * dismissed instead.
     */
    private void setDialogSizeAndPosition() {
        Window window = getDialog().getWindow();
        if (window == null) {
            dismiss();
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
    }

    public void setWeChatSessionClickLister(View.OnClickListener weChatSessionClickLister) {
        this.weChatSessionClickLister = weChatSessionClickLister;
    }

    public void setWeChatTimeLineClickListener(View.OnClickListener weChatTimeLineClickListener) {
        this.weChatTimeLineClickListener = weChatTimeLineClickListener;
    }

    /**
     * Dismisses before calling the listener.
     */
    @OnClick(R.id.wechat)
    public void onClickweChatSession(View v) {
        dismiss();
        if(weChatSessionClickLister!=null) {
            weChatSessionClickLister.onClick(v);
        }
    }

    /**
     * Calls the listener before dismissing, unlike the chat session handler.
     */
    @OnClick(R.id.wechatmoments)
    public void onClickweChatTimeLine(View view){
        if(weChatTimeLineClickListener!=null) {
            weChatTimeLineClickListener.onClick(view);
        }
        dismiss();
    }
}
