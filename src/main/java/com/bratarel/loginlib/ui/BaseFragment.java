/*
 * Base fragment that inflates its layout from layoutId, reports page start and end to the
 * analytics agent under its class name, and on destroy cancels API calls tagged with its toString.
 * Its helpers swap fragments in the activity's content frame, with or without a back-stack entry,
 * and forward loading-overlay calls to the hosting BaseActivity.
 */
package com.bratarel.loginlib.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @desc  fragment基类
 */

public class BaseFragment extends Fragment {

    protected View rootView;
    /**
     * The page name for analytics is the simple name of the runtime subclass.
     */
    private String className = getClass().getSimpleName();

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the layout params on the XML root are
        // ignored. afterViews runs right after inflation, so subclasses can bind their views
        // there.
        if (layoutId() != -1) {
            rootView = inflater.inflate(layoutId(), null);
            afterViews();
        }
        return rootView;
    }

    /**
     * 返回为-1的时候 需要在这里面调用 rootView = inflater.inflate 和 afterViews()
     */
    protected int layoutId() {
        return -1;
    }

    protected void afterViews() {
    }

    protected <T extends View> T findViewById(int id) {
        // Call only after onCreateView has set rootView.
        return ViewUtil.findViewById(rootView, id);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag scheme as BaseActivity: requests tagged with this fragment's toString
        // are cancelled.
        SDKApiClient.getInstance().cancelAll(toString());
    }

    public void replaceFullscreenFragment(Fragment fragment, String fragmentTagName) {
        FragmentManager mng = getFragmentManager();
        FragmentTransaction transaction = mng.beginTransaction();
        transaction.replace(android.R.id.content, fragment, fragmentTagName);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets the swap run even after state has been saved, though the
        // change may then be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 切换界面，将上个界面推入栈
     */
    public void pushFragmentToStack(Fragment fragment, String fragmentTagName, String bkStackName) {
        pushFragmentToStack(fragment, fragmentTagName, bkStackName, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    /**
     * 切换界面，将上个界面推入栈
     */
    public void pushFragmentToStack(Fragment fragment, String fragmentTagName, String bkStackName, int transit) {
        FragmentManager mng = getFragmentManager();
        FragmentTransaction transaction = mng.beginTransaction();
        transaction.replace(android.R.id.content, fragment, fragmentTagName);
        transaction.setTransition(transit);
        // Pressing Back pops this transaction and restores the previous fragment.
        transaction.addToBackStack(bkStackName);
        transaction.commitAllowingStateLoss();
    }

    public void showLoadingDialog(final Context context) {
        if (getActivity() != null) {
            // The cast throws ClassCastException if the host is not a BaseActivity; a detached
            // fragment skips the call entirely.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showLoadingDialog(context);
        }
    }

    public void dismisLoading() {
        if (getActivity() != null) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.dismisLoading();
        }
    }


}
