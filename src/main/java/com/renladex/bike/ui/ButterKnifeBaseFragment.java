/*
 * Fragment base that binds ButterKnife views into a subclass's annotated fields right after
 * BaseFragment creates the root view, so those fields are set once onCreateView returns.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.bratarel.loginlib.ui.BaseFragment;

public class ButterKnifeBaseFragment extends BaseFragment {


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle pSavedInstanceState) {
		View view = super.onCreateView(inflater, container, pSavedInstanceState);
		ButterKnife.bind(this,view);
		return view;
	}
}
