/*
 * Sign-in screen: the user enters a mobile number or email user name and a password, and a login
 * request goes through SDKApiClient. The account field is prefilled from the arguments or from the
 * last saved account. Two text-change subscriptions keep validMobile and validPassword current, so
 * the login button is enabled only when both hold. Success finishes the host activity and posts a
 * sticky SignedInEvent, and an unknown-user error offers registration. Register and
 * forgot-password both push RegisterFirstStepFragment and differ only in its boolean flag.
 */
package com.bratarel.loginlib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.ui.register.RegisterFirstStepFragment;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.bratarel.loginlib.util.SoftKeyboardStateHelper;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

public class LoginFragment extends BaseUiFragment implements View.OnClickListener {

    public static final String TAG = "LoginFragment";
    /**
     * Passed as the back-stack name whenever this fragment pushes the next registration step.
     */
    public static final String BACK_STATE_NAME = "STATE_LoginFragment";

    private View contentView;
    private EditText mobileField;
    private PasswordEditText passwordLayout;
    private TextView loginBtn;
    private TextView registerSnBtn;

    /**
     * The mobile passed to newInstance. It is null from the no-argument factory, which makes
     * onCreateView fall back to the saved latest account.
     */
    private String mobileByIntent;

    /**
     * Written by the subscriptions in setupInputRestrictions and read by setButtonStatus.
     * validMobile is also true for a valid email user name.
     */
    private boolean validMobile;
    private boolean validPassword;
    private CheckBox cbViewPwd;

    public static LoginFragment newInstance() {
        return newInstance(null);
    }

    public static LoginFragment newInstance(String mobile) {
        LoginFragment fragment = new LoginFragment();

        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            mobileByIntent = getArguments().getString("mobile");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted so it runs after the view is attached. It relies on the view's context being the
        // Activity, since it casts it to reach the window's decor view.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                new SoftKeyboardStateHelper(((Activity) contentView.getContext()).getWindow().getDecorView())
                        .addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        // The top icon is hidden while the keyboard is open and shown again once
                        // it closes.
                        contentView.findViewById(R.id.topIcon).setVisibility(View.GONE);
                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        contentView.findViewById(R.id.topIcon).setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, container, savedInstanceState);
        // Attaches the login layout into containerView and returns containerView, so contentView
        // is the content frame and lookups stay within it.
        contentView = inflater.inflate(R.layout.llloginsdk_fragment_login, containerView);

        mobileField = (EditText) contentView.findViewById(R.id.mobileField);
        mobileField.setHint(R.string.P0_W2);

        passwordLayout = (PasswordEditText) contentView.findViewById(R.id.passwordLayout);

        loginBtn = (TextView) contentView.findViewById(R.id.loginClick);
        loginBtn.setText(R.string.P0_W6);
        loginBtn.setOnClickListener(this);
        registerSnBtn = (TextView) contentView.findViewById(R.id.registerSn);
        registerSnBtn.setText(R.string.P0_W4);
        registerSnBtn.setOnClickListener(this);

        TextView forgetPasswordView = (TextView) contentView.findViewById(R.id.forgetPassword);
        forgetPasswordView.setText(R.string.P0_W5);
        contentView.findViewById(R.id.forgetPassword).setOnClickListener(this);

        cbViewPwd = (CheckBox) contentView.findViewById(R.id.cb_view_pwd);

        passwordLayout.getClearEditText().setHintTextColor(getResources().getColor(R.color.text_dark_purple));
        passwordLayout.getClearEditText().setHint(R.string.P0_W3);
        mobileField.setHintTextColor(getResources().getColor(R.color.text_dark_purple));

        // Prefill order: a mobile from the arguments wins, then the latest account saved in shared
        // preferences, otherwise the field stays empty. This runs before setupInputRestrictions,
        // so the first emission of the text-change stream already sees the prefilled value.
        if (!TextUtils.isEmpty(mobileByIntent)) {
            mobileField.setText(mobileByIntent);
        } else {
            String latestAccount = SDKSharedPreferencesUtil.getLatestAccount(LoginLibrary.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(latestAccount)) {
                mobileField.setText(latestAccount);
            }
        }
        if (LoginLibrary.getInstance().isMemberCredentialKindEmail()) {
            mobileField.setHint(getResources().getString(R.string.P0_W2));
        }

        navigationBar.setTitleText(R.string.P0_W1);

        // A boolean resource decides whether the account introduction block is shown at all.
        boolean shouldShowIntroduction = getResources().getBoolean(R.bool.login_fragment_lianlian_account_intro_visible);
        baseView.findViewById(R.id.lianlian_account_intro_container).setVisibility(shouldShowIntroduction ? View.VISIBLE : View.GONE);

        setupInputRestrictions();
        return baseView;
    }

    private void setupInputRestrictions() {
        // RxBinding emits the current text on subscribe, so both flags are computed at once. Any
        // non-empty password counts here: one character is enough.
        RxTextView.textChanges(passwordLayout.getClearEditText()).map(CharSequence::length).map(i -> i >= 1).subscribe(b -> {
            validPassword = b;
            setButtonStatus();
        });
        mobileField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // valid when it is an 11-digit mobile number or an email user name
        RxTextView.textChanges(mobileField)
                .map(s -> s.length() == 11 && StringUtils.isMobileNO(s.toString())
                        || StringUtils.checkEmailUserName(s.toString()))
                .subscribe(b -> {
                    // && binds before ||, so a 10-character entry can only pass through
                    // checkEmailUserName.
                    validMobile = b;
                    setButtonStatus();
                });
    }

    /**
     * Pairs "exactly 11 characters" with "passes StringUtils.isMobileNO". isLengthAndFormatValid
     * needs both to be true.
     */
    private static Pair toMobileLengthAndFormatPair(CharSequence str) {
        return Pair.create(str.length() == 11, StringUtils.isMobileNO(str.toString()));
    }

    private void showToastForPair(Pair p) {
        showToastIfInvalidMobile(p);
    }

    private static Boolean isLengthAndFormatValid(Pair p) {
        return (Boolean) p.first && (Boolean) p.second;
    }

    /**
     * updateMobileValidity and updateEmailValidity both write the single validMobile flag, so
     * whichever runs last decides it.
     */
    private void updateMobileValidity(Boolean b) {
        validMobile = b;
        setButtonStatus();
    }

    private static Boolean isEmailUserName(CharSequence s) {
        return StringUtils.checkEmailUserName(s.toString());
    }

    private void updateEmailValidity(Boolean b) {
        validMobile = b;
        setButtonStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginClick:
                onClickLogin();
                break;
            case R.id.registerSn:
                onClickRegister();
                break;
            case R.id.forgetPassword:
                onClickResetPassword();
                break;
        }
    }

    /**
     * 登录单击事件
     */
    private void onClickLogin(){
        String phoneNumber = mobileField.getText().toString().trim();
        String password = passwordLayout.getClearEditText().getText().toString().trim();

        InputMethodUtil.hideSoftKeyboard(passwordLayout);

        requestSignIn(phoneNumber, password);
    }

    /**
     * 注册单击事件
     */
    private void onClickRegister(){
        // The trimmed field text is handed on to the next step. The boolean is true here and false
        // in onClickResetPassword, which is the only difference between the two paths.
        pushFragmentToStack(RegisterFirstStepFragment.newInstance(mobileField.getText().toString().trim(), true), "RegisterFirstStepFragment", BACK_STATE_NAME);
    }

    /**
     * 重置密码
     */
    private void onClickResetPassword(){
        pushFragmentToStack(RegisterFirstStepFragment.newInstance(mobileField.getText().toString().trim(), false), "RegisterFirstStepFragment", BACK_STATE_NAME);
    }

    private void requestSignIn(String mobile, final String password) {
        // Each callback below dismisses this dialog first, so it closes on success, API error and
        // network failure alike.
        showLoadingDialog(getActivity());

        SDKApiClient.getInstance().requestSignIn(mobile, password, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse responseObject) {
                dismisLoading();
                // The response may arrive after the fragment is detached, when getActivity()
                // returns null.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                // Posted as sticky, so a subscriber that registers after the activity has finished
                // can still receive it.
                SDKEventBus.getDefault().postSticky(new SignedInEvent(responseObject));
            }

            @Override
            public void onApiStatusCode(int errorCode, Map<String, String> headers, String errorMessage) {
                dismisLoading();
                if (errorCode == StatusCode.ERROR_USER_NOT_EXIST) {
                    // Skips the dialog once detached, because getString needs an attached
                    // fragment. Confirming the dialog opens the registration step with the current
                    // field text.
                    if (getActivity() == null) {
                        return;
                    }
                    DialogUtil.showDialogOkCancel(getContext(), getString(R.string.P0_W7), getString(R.string.P0_W8), getString(R.string.P0_W9), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickRegister();
                        }
                    });
                } else {
                    ResponseErrorHandler.showApiStatusToast(errorCode, errorMessage);
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorResponse) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }
        });
    }

    /**
     * Toasts only for an 11-character entry that fails the mobile format. A 10-character entry or
     * a valid number shows nothing.
     */
    private void showToastIfInvalidMobile(Pair<Boolean, Boolean> p) {
        if (p.first && !p.second) {
            ToastUtil.showToast(R.string.P0_4_W5);
        }
    }

    /**
     * Runs after every change of either flag; for example, a valid mobile with an empty password
     * keeps the button disabled.
     */
    private void setButtonStatus() {
        loginBtn.setEnabled(validMobile && validPassword);
    }
}
