/*
 * Final step of sign-up or password recovery. It takes the mobile number and verification code
 * from the earlier step, collects a new password and submits it. newInstance stores the arguments,
 * onCreate reads them back, and onCreateView picks titles and button text from businessKind. After
 * a successful sign-up it keeps the SignInResponse, posts a BindRequestEvent and waits for a
 * BindResponseEvent on the SDK event bus. After a successful recovery it returns to sign-in.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.BindRequestEvent;
import com.bratarel.loginlib.event.BindResponseEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

public class InputPasswordFragment extends BaseUiFragment implements View.OnClickListener {

    public static final String TAG = "InputPasswordFragment";

    private String mobile;
    private String veriCode;
    /**
     * Decides both the texts shown and which request onClickFinish sends. Any value other than
     * SignUp or PasswordRecovery, including null, sends no request.
     */
    private MemberVeriCodeBusinessKind businessKind;

    private PasswordEditText passwordLayout;
    private TextView finishClickView;
    /**
     * Set only when the sign-up request succeeds, and later carried in the SignedInEvent posted
     * from onEventMainThread.
     */
    private SignInResponse signInResponse;

    public static InputPasswordFragment newInstance(String mobile, MemberVeriCodeBusinessKind businessKind, String veriCode){
        InputPasswordFragment registerThirdStepFragment = new InputPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putSerializable("businessKind", businessKind);
        bundle.putString("veriCode", veriCode);
        registerThirdStepFragment.setArguments(bundle);
        return registerThirdStepFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the three fields stay null, so neither branch in onCreateView runs and
        // the layout's own title remains.
        Bundle bundle = getArguments();
        if(bundle!=null){
            mobile = bundle.getString("mobile");
            businessKind = (MemberVeriCodeBusinessKind) bundle.getSerializable("businessKind");
            veriCode = bundle.getString("veriCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, container, savedInstanceState);
        // Because a root is given, the layout is attached to containerView and the call returns
        // containerView, so the lookups below search the inserted content.
        View parentView = inflater.inflate(R.layout.llloginsdk_fragment_register_third, containerView);

        passwordLayout = (PasswordEditText) parentView.findViewById(R.id.passwordLayout);
        passwordLayout.getClearEditText().setHint(R.string.P0_4_2_W3);

        finishClickView = (TextView) parentView.findViewById(R.id.finishClick);
        finishClickView.setText(R.string.P0_4_2_W4);
        finishClickView.setOnClickListener(this);

        if(businessKind==MemberVeriCodeBusinessKind.SignUp){
            navigationBar.setTitleText(R.string.P0_4_W1);
            finishClickView.setText(R.string.P0_4_2_W4);
        }else if(businessKind==MemberVeriCodeBusinessKind.PasswordRecovery){
            navigationBar.setTitleText(R.string.P0_5_W1);
            finishClickView.setText(R.string.P0_5_2_W4);
        }

        TextView introductionView = (TextView) parentView.findViewById(R.id.introductionView);
        introductionView.setText(Html.fromHtml(getString(R.string.P0_4_2_W2)));
        passwordLayout.getClearEditText().setHighlightColor(getResources().getColor(R.color.text_light_gray));
        passwordLayout.getClearEditText().setTextColor(getResources().getColor(R.color.text_black));
        // Enables the finish button only from six characters on: five characters disable it and
        // six enable it. The stricter StringUtils check still runs on click.
        RxTextView.textChanges(passwordLayout.getClearEditText())
                .map(t -> passwordLayout.getClearEditText().length() >= 6)
                .subscribe(finishClickView::setEnabled);

        // Registered here and unregistered in onDestroy, so BindResponseEvent reaches
        // onEventMainThread for as long as the fragment exists.
        SDKEventBus.getDefault().register(this);

        return baseView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKEventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finishClick:
                // Validates the untrimmed text, while onClickFinish submits the trimmed text. On
                // failure the password-rule text from the introduction is shown as a toast and
                // nothing is sent.
                if(!StringUtils.isValidPassword(passwordLayout.getClearEditText().getText().toString())){
                    ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_4_2_W2)));
                }else
                onClickFinish();
                break;
        }
    }

    private void onClickFinish(){
        InputMethodUtil.hideSoftKeyboard(passwordLayout);

        String passwordText = passwordLayout.getClearEditText().getText().toString().trim();
        if(businessKind==MemberVeriCodeBusinessKind.SignUp){
            requestPostMembers(passwordText);
        }else if(businessKind==MemberVeriCodeBusinessKind.PasswordRecovery){
            requestPostPasswordRecoveries(passwordText);
        }

    }

    /**
     * 注册
     */
    private void requestPostMembers(String passwordText) {
        // The error callbacks only show toasts, so the user stays on this screen and can press
        // finish again.
        SDKApiClient.getInstance().requestPostMembers(mobile, passwordText, veriCode, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse responseObject) {
                // Stored before goFinalStep so it is available when the bind response arrives.
                signInResponse = responseObject;
                goFinalStep();
            }

            @Override
            public void onApiStatusCode(int errorCode, Map<String, String> headers, String errorMessage) {
                ToastUtil.showToast(R.string.register_failure);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorResponse) {
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }
        });
    }

    /**
     * 找回密码
     */
    private void requestPostPasswordRecoveries(String passwordText){
        SDKApiClient.getInstance().requestPostPasswordRecoveries(mobile, passwordText, veriCode,
                new ApiCallback<PasswordRecoveriesResponse>() {

                    @Override
                    public void onSuccess(Map<String, String> headers, PasswordRecoveriesResponse responseObject) {
                        goFinalStep();
                    }

                    @Override
                    public void onApiStatusCode(int errorCode, Map<String, String> headers, String errorMessage) {
                        ToastUtil.showToast(R.string.modify_password_failure);
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorResponse) {
                        ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
                    }
                });
    }

    /**
     * Recovery goes straight back to sign-in. Sign-up instead asks, through BindRequestEvent, for
     * a binding step whose outcome arrives as a BindResponseEvent.
     */
    private void goFinalStep(){
        if(businessKind==MemberVeriCodeBusinessKind.PasswordRecovery){
            LoginLibrary.getInstance().goSignIn();
        }else {
            SDKEventBus.getDefault().post(new BindRequestEvent());
        }
    }

    /**
     * Called by the SDK event bus on the main thread for each BindResponseEvent while the fragment
     * is registered. On success it announces the sign-in with the stored response and closes the
     * activity; on failure it falls back to the sign-in screen.
     */
    public void onEventMainThread(BindResponseEvent event) {
        if(event.success){
            SDKEventBus.getDefault().post(new SignedInEvent(signInResponse));
            getActivity().finish();
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }
}
