/*
 * Confirmation screen after sign-up or password reset. It shows the matching title and message,
 * then closes the host activity by itself after DISPLAY_TIME, or earlier when the navigation bar's
 * back button is pressed. onDestroyView cancels the pending close.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;

public class SuccessFragment extends BaseUiFragment implements View.OnClickListener {

    public static final String TAG = "SuccessFragment";

    /**
     * Delay in milliseconds before the automatic finish; 1000 is one second.
     */
    private static long DISPLAY_TIME = 1000;

    private View contentView;

    private TextView successView;

    private MemberVeriCodeBusinessKind businessKind;

    public static SuccessFragment newInstance(MemberVeriCodeBusinessKind businessKind){
        SuccessFragment registerSuccessFragment = new SuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("businessKind", businessKind);
        registerSuccessFragment.setArguments(bundle);
        return registerSuccessFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle!=null){
            businessKind = (MemberVeriCodeBusinessKind) bundle.getSerializable("businessKind");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, container, savedInstanceState);
        navigationBar.setOnBackClickListener(this);
        // Attached to containerView, so contentView is the content frame, which also carries the
        // delayed close.
        contentView = inflater.inflate(R.layout.llloginsdk_fragment_success, containerView, true);

        successView = (TextView) contentView.findViewById(R.id.llloginsdk_success_text);

        // Any value other than SignUp, including a missing argument, shows the password-reset
        // texts.
        if(businessKind == MemberVeriCodeBusinessKind.SignUp){
            navigationBar.setTitleText(R.string.P0_4_W1);
            successView.setText(R.string.P0_4_2_W6);
        }else{
            navigationBar.setTitleText(R.string.P0_5_W1);
            successView.setText(R.string.llloginsdk_success_reset_password);
        }

        contentView.postDelayed(runnable, DISPLAY_TIME);

        return baseView;
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getActivity().finish();
        }
    };

    @Override
    public void onDestroyView() {
        // Removing the callback keeps the delayed close from running after the view is gone, when
        // getActivity() could return null.
        contentView.removeCallbacks(runnable);

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        getActivity().finish();
    }

}
