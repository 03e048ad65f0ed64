/*
 * Builds the shared frame for the login-library screens. onCreateView inflates a base layout
 * holding a navigation bar, a top progress bar and a content frame. Subclasses call it first, then
 * inflate their own layout into containerView and set titles through navigationBar.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renladex.bike.R;
import com.bratarel.loginlib.ui.widget.NavigationBar;

public abstract class BaseUiFragment extends BaseFragment {

    /**
     * These three fields stay null until onCreateView has run.
     */
    protected NavigationBar navigationBar;

    protected ProgressBar topProgressBar;

    protected FrameLayout containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment system adds the returned view to container
        // itself.
        View baseView = inflater.inflate(R.layout.llloginsdk_ui_base, container, false);

        navigationBar = (NavigationBar) baseView.findViewById(R.id.navigationBar);
        topProgressBar = (ProgressBar) baseView.findViewById(R.id.topProgressBar);
        containerView = (FrameLayout) baseView.findViewById(R.id.llloginsdk_content);

        return baseView;
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public ProgressBar getTopProgressBar() {
        return topProgressBar;
    }
}
