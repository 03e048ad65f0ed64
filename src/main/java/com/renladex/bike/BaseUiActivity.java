/*
 * Every setContentView call goes into the shared container, not the window, so subclasses keep the
 * base chrome around their own layout. onCreate restores the Icepick-annotated fields of
 * subclasses from the saved bundle, and onSaveInstanceState writes them back.
 */
package com.renladex.bike;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;

import icepick.Icepick;

/**
 * Screen with the navigation bar, the top progress bar and a content frame. The frame is set in
 * onCreate, so subclasses may touch the navigation bar before their own setContentView, which
 * fills the content frame.
 */
public class BaseUiActivity extends BaseActivity {

    protected NavigationBar navigationBar;

    protected ProgressBar topProgressBar;

    protected FrameLayout containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass method is called directly, because this class's own override inflates
        // into containerView, which is still null at this point.
        super.setContentView(R.layout.llloginsdk_ui_base);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        topProgressBar = (ProgressBar) findViewById(R.id.topProgressBar);
        containerView = (FrameLayout) findViewById(R.id.llloginsdk_content);
        // Runs after the base views are found, so restored subclass fields are ready before the
        // subclass's onCreate continues.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes after the superclass, into the same bundle that onCreate later reads.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each call replaces what the container held, so a second setContentView leaves only the
        // second layout.
        containerView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, containerView, true);
    }

    @Override
    public void setContentView(View view) {
        // A view passed without params fills the container in both directions.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        containerView.removeAllViews();
        // Only the container's children change, so the navigation bar and the progress bar stay in
        // place.
        containerView.addView(view, params);
    }

    public NavigationBar getNavigationBar() {
        // Null until onCreate has run.
        return navigationBar;
    }
}
