/*
 * First step of both sign-up and password recovery: it collects a mobile number or an email and
 * asks the server about it. The next button is enabled only while the input passes the format
 * check for the current mode and the agreement box is checked. The mode flag from the arguments
 * selects the title, the input rules, and where the server answer leads: the verification-code
 * fragment, a toast, or a dialog that opens the login screen. Validation state lives in two
 * booleans written by Rx text and checkbox subscriptions, and setNextButtonStatus combines them
 * after each change.
 */
package com.bratarel.loginlib.ui.register;

import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.spannable.NoLineCllikcSpan;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.ui.VeriCodeFragment;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

public class RegisterFirstStepFragment extends BaseUiFragment implements View.OnClickListener {

    public static final String TAG = "RegisterFirstStepFragment";

    /**
     * Used both as the input length filter and as the exact length a valid mobile number must
     * have.
     */
    public static final int MAX_PHONE_LENGTH = 11;
    private EditText mobileField;
    private CheckBox checkBox;
    private TextView nextStepBtn;

    private boolean acceptAgreement;
    private boolean validMobile;
    /**
     * True for sign-up and false for password recovery, read from the "registerorForgetPwd"
     * argument.
     */
    private boolean bRegisterNoForgetPwd;

    public static RegisterFirstStepFragment newInstance(String mobile, boolean registerOrForgetPwd) {
        RegisterFirstStepFragment fragment = new RegisterFirstStepFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putBoolean("registerorForgetPwd", registerOrForgetPwd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // The form is inflated into containerView from the base class, while parentView, the base
        // layout, is what gets returned.
        View childView = inflater.inflate(R.layout.llloginsdk_fragment_register_first, containerView);

        mobileField = (EditText) childView.findViewById(R.id.mobileField);
        mobileField.setHint(R.string.P0_W2);
        String mobile = getArguments().getString("mobile");
        // A prefilled value puts the cursor at its end; for example, an 11-character value leaves
        // the selection at 11.
        if (StringUtils.isNotEmpty(mobile)) {
            mobileField.setText(mobile);
            mobileField.setSelection(mobile.length());
        }
        bRegisterNoForgetPwd = getArguments().getBoolean("registerorForgetPwd");

        checkBox = (CheckBox) childView.findViewById(R.id.checkBox);
        checkBox.setText(R.string.P0_4_W3);
        nextStepBtn = (TextView) childView.findViewById(R.id.nextClick);
        nextStepBtn.setText(R.string.P0_4_W4);
        nextStepBtn.setOnClickListener(this);

        // Recovery uses its own title and hides the licence layout.
        if (bRegisterNoForgetPwd) {
            navigationBar.setTitleText(R.string.P0_4_W1);
        } else {
            navigationBar.setTitleText(R.string.P0_5_W1);
            containerView.findViewById(R.id.licenseLayout).setVisibility(View.GONE);
        }

        // checkedChanges emits the current checked state on subscribe, so acceptAgreement starts
        // in sync with the box.
        RxCompoundButton.checkedChanges(checkBox).subscribe((Boolean checked) -> {
            acceptAgreement = checked;
            setNextButtonStatus();
        });

        // 输入框Intro文案配置
        boolean showIntro = getResources().getBoolean(R.bool.reset_password_first_step_intro_visible);
        // The intro text shows only in recovery, and only when the boolean resource allows it.
        parentView.findViewById(R.id.reset_password_first_step_intro).setVisibility((!bRegisterNoForgetPwd && showIntro) ? View.VISIBLE : View.GONE);
        ((TextView) parentView.findViewById(R.id.reset_password_first_step_intro)).setText(R.string.P0_5_W4);

        setupInputRestrictions();

        // The checkbox label is run through the agreement formatter as HTML, and a click span that
        // opens the terms article is then attached to it.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String agreement = checkBox.getText().toString();
        spannableStringBuilder.append(Html.fromHtml(StringFormatHelper.getAgreementText(getContext(), agreement)));
        checkBox.setText(spannableStringBuilder);

        NoLineCllikcSpan noLineClickSpan = new NoLineCllikcSpan() {
            @Override
            public void onClick(View widget) {
                goArticleActivity(getString(R.string.P0_4_3_W1), SDKArticleFragment.ArticleCode.Terms);
            }
        };
        SpanableUtil.addHrefClick(checkBox, getResources().getColor(R.color.purple_4), noLineClickSpan);

        return parentView;
    }

    private void setupInputRestrictions() {
        // Recovery accepts either form: 11 characters passing isMobileNO, or any text that
        // checkEmailUserName accepts.
        if (!bRegisterNoForgetPwd) {
            mobileField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            RxTextView.textChanges(mobileField).map((CharSequence charSequence) -> {
                        return (charSequence.length() == MAX_PHONE_LENGTH
                                && StringUtils.isMobileNO(charSequence.toString()))
                                || StringUtils.checkEmailUserName(charSequence.toString());
                    }
            ).subscribe((Boolean valid) -> {
                validMobile = valid;
                setNextButtonStatus();
            });
            mobileField.setHint(getResources().getString(R.string.P0_4_W2));
        } else {
            // Sign-up follows the library's credential kind. When the kind is neither mobile nor
            // email, no watcher is attached, validMobile stays false and the button stays
            // disabled.
            if (LoginLibrary.getInstance().isMemberCredentialKindMobile()) {
                InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MAX_PHONE_LENGTH);
                mobileField.setFilters(new InputFilter[]{lengthFilter});
                mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);

                // The pair holds (exact length reached, passes isMobileNO), and the toast step
                // sees it before it is collapsed to one boolean. An 11-digit entry that fails the
                // format check shows the toast and leaves the button disabled, while a 7-digit
                // entry stays silent.
                RxTextView.textChanges(mobileField).map((CharSequence charSequence) -> {
                    return new Pair<>(charSequence.length() == MAX_PHONE_LENGTH
                            , StringUtils.isMobileNO(charSequence.toString()));
                }).doOnNext((Pair<Boolean, Boolean> isValidPair) -> {
                    showToastIfInvalidMobile(isValidPair);
                }).map((Pair<Boolean, Boolean> isValidPair) -> {
                    return isValidPair.first && isValidPair.second;
                }).subscribe((Boolean valid) -> {
                    validMobile = valid;
                    setNextButtonStatus();
                });
            } else if (LoginLibrary.getInstance().isMemberCredentialKindEmail()) {
                mobileField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                RxTextView.textChanges(mobileField).map((CharSequence charSequence) -> {
                    return StringUtils.checkEmailUserName(charSequence.toString());
                }).subscribe((Boolean valid) -> {
                    validMobile = valid;
                    setNextButtonStatus();
                });
                mobileField.setHint(getResources().getString(R.string.P0_4_W2));
            }
        }
    }

    private void setNextButtonStatus() {
        // Both flags start false, so the button stays disabled until both subscriptions have
        // reported true.
        nextStepBtn.setEnabled(acceptAgreement && validMobile);
    }

    private void showToastIfInvalidMobile(Pair<Boolean, Boolean> isValidPair) {
        // Warns only once the full length is reached, so partial typing never shows the toast.
        if (isValidPair.first && !isValidPair.second) {
            ToastUtil.showToast(R.string.P0_4_W5);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextClick) {
            onClickNext();
        }
    }

    private void onClickNext() {
        final String mobile = mobileField.getText().toString();
        // Format is re-checked at click time only for sign-up with the mobile credential kind.
        // Email input, and recovery (which takes a mobile or an email), go straight to the request.
        if (bRegisterNoForgetPwd && LoginLibrary.getInstance().isMemberCredentialKindMobile() && !StringUtils.isMobileNO(mobile)) {
            ToastUtil.showToast(R.string.P0_W10);
            return;
        }

        requestMemberCredentials(mobile);
    }

    private void requestMemberCredentials(final String mobile) {
        // The loading dialog is closed in each of the three callback paths below.
        showLoadingDialog(getActivity());
        SDKApiClient.getInstance().requestMemberCredentials(mobile, new ApiCallback<MemberCredentialsResponse>() {
            @Override
            public void onSuccess(Map<String, String> requestHeaders, MemberCredentialsResponse entity) {
                dismisLoading();
                // The response can arrive after the fragment has left its activity; the loading
                // dialog is closed first and the rest is skipped.
                if (getActivity() == null) {
                    return;
                }
                // With the data flag set, sign-up offers to open the login screen with the entered
                // value, and recovery moves on to the code step. With the flag cleared, sign-up
                // moves on and recovery only shows a toast.
                if (entity.data) {
                    if (bRegisterNoForgetPwd) {
                        DialogUtil.showDialogOkCancel(getContext(), getString(R.string.P0_4_W6),
                                getString(R.string.P0_4_W7), getString(R.string.P0_4_W8), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog can be confirmed after the fragment has
                                        // detached, so the activity is checked again here.
                                        if (getActivity() != null) {
                                            Bundle extras = new Bundle();
                                            extras.putString("mobile", mobile);
                                            LoginEntryActivity.launchFrom(getActivity(), extras); // 转到登录页
                                        }
                                    }
                                });
                    } else {
                        goNextStep(mobile);
                    }
                } else {
                    if (!bRegisterNoForgetPwd) {
                        if (StringUtils.checkEmailUserName(mobile)) {
                            ToastUtil.showToast(getString(R.string.P0_5_W6));
                        } else {
                            ToastUtil.showToast(getString(R.string.P0_5_W6));
                        }
                    } else {
                        goNextStep(mobile);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable error, String responseBody) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode, error);
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String responseBody) {
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, responseBody);
            }

        });
    }

    private void goNextStep(String mobile) {
        // The business kind follows the mode, so the code screen receives SignUp for sign-up and
        // PasswordRecovery for recovery.
        pushFragmentToStack(VeriCodeFragment.newInstance(mobile
                , bRegisterNoForgetPwd ? MemberVeriCodeBusinessKind.SignUp : MemberVeriCodeBusinessKind.PasswordRecovery), "VeriCodeFragment", null);
    }

    private void goArticleActivity(String title, SDKArticleFragment.ArticleCode articleCode) {
        SDKArticleActivity.launchFrom(getActivity(), title, articleCode);
    }
}
