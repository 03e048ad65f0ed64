/*
 * Sends a verification code to a mobile number or email, counts down before a resend is allowed,
 * and checks the code the user types before moving on to the password screen. onCreate reads the
 * account and business kind from the arguments, then compares the time since the last send, stored
 * in shared preferences, with the 120-second window: it either requests a new code or resumes the
 * countdown for the seconds left. The countdown is a chain: startCountBack posts a delayed message
 * carrying the current count, and TimeHandler updates the resend button and calls startCountBack
 * again until a 0 arrives. The next button is enabled only while the field holds exactly six
 * characters, and a successful server check pushes InputPasswordFragment.
 */
package com.bratarel.loginlib.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.R;
import com.android.volley.Response;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码界面
 */

public class VeriCodeFragment extends BaseUiFragment implements View.OnClickListener {

    /**
     * Also the window onCreate checks against the saved send time: within it, the countdown
     * resumes instead of sending a new code.
     */
    private static final int COUNT_DOWN_SECONDS = 120; // 验证码倒计时秒数

    /**
     * The next button is enabled only at exactly this length, and onClickNext rejects any shorter
     * trimmed input.
     */
    private static final int VALID_VERI_CODE_LENGTH = 6; //验证码长度为6位

    public static final String TAG = "VeriCodeFragment";

    private EditText veriCodeField;

    private TextView introductionView; //介绍页面

    private TextView nextStepBtn; //下一步按钮

    private TextView btn_vfcode;

    private String mobile; //手机号码
    private MemberVeriCodeBusinessKind businessKind; // 进入业务类型，注册或者找密码

    /**
     * Holds the value the next posted message will carry; startCountBack decrements it after each
     * post.
     */
    private int count = COUNT_DOWN_SECONDS;

    /**
     * Its pending messages are cleared in onDestroy so no tick runs after the fragment is gone.
     */
    private Handler handler = new TimeHandler();

    public VeriCodeFragment() {
    }

    /**
     * onCreate throws if these arguments are missing, so create the fragment through this factory.
     */
    public static VeriCodeFragment newInstance(String mobile, MemberVeriCodeBusinessKind businessKind) {
        VeriCodeFragment fragment = new VeriCodeFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putSerializable("businessKind", businessKind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("need mobilenumber");
        } else {
            mobile = bundle.getString("mobile");
            businessKind = (MemberVeriCodeBusinessKind) bundle.getSerializable("businessKind");
            // Example: a code sent 50 seconds ago gives count 70, so the countdown continues
            // without sending another code.
            long seconds = secondsSinceLastVeriCode();
            if (seconds >= COUNT_DOWN_SECONDS) {
                requestPostVeriCodes(mobile, businessKind);
            } else {
                count = (int) (COUNT_DOWN_SECONDS - seconds);
                startCountBack();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued countdown ticks, which would otherwise keep touching btn_vfcode after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Posts the current count for one second later and then decrements, so the handler shows 120,
     * 119 and so on down to 0. When a 0 has just been posted, count is reset to the full window so
     * the next send starts a fresh countdown.
     */
    private void startCountBack() {
        Message message = Message.obtain();
        message.arg1 = count;
        handler.sendMessageDelayed(message, 1000);
        if (count == 0)
            count = COUNT_DOWN_SECONDS;
        count--;
    }

    /**
     * 上次获取验证码的时间距离现在过了多少秒
     */
    private long secondsSinceLastVeriCode() {
        long lastTimestamp = SDKSharedPreferencesUtil.getVeriCodeTimestamp(getActivity(), mobile, businessKind);
        long delta = System.currentTimeMillis() - lastTimestamp;
        // Truncates toward zero: 119999 ms gives 119 seconds, which is still inside the window.
        return TimeUnit.MILLISECONDS.toSeconds(delta);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a non-null root attaches the layout to containerView and returns that
        // root, so lookups go through it while the base class's view is returned.
        View fragmentView = inflater.inflate(R.layout.llloginsdk_fragment_register_second, containerView);
        veriCodeField = (EditText) fragmentView.findViewById(R.id.veriCodeField);
        veriCodeField.setHint(R.string.P0_4_1_W3);
        introductionView = (TextView) fragmentView.findViewById(R.id.introductionView);
        btn_vfcode = ((TextView) fragmentView.findViewById(R.id.tv_countdown));
        btn_vfcode.setText(R.string.P0_4_1_W6);
        nextStepBtn = (TextView) fragmentView.findViewById(R.id.nextClick);
        nextStepBtn.setText(R.string.P0_4_W4);
        nextStepBtn.setOnClickListener(this);
        btn_vfcode.setOnClickListener(this);
        fragmentView.findViewById(R.id.veriCodeNotReceived).setOnClickListener(this);
        // SignUp gets its own title; every other business kind uses the second one.
        int titleRes = businessKind == MemberVeriCodeBusinessKind.SignUp ? R.string.P0_4_W1 : R.string.P0_5_W1;
        navigationBar.setTitleText(titleRes);
        introductionView.setText(Html.fromHtml(getFormattedInstruction()));
        // Maps each text change to whether the length is exactly six and enables or disables the
        // next button to match.
        RxTextView.textChanges(veriCodeField).map(value -> value.length() == VALID_VERI_CODE_LENGTH).subscribe(complete -> nextStepBtn.setEnabled(complete));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextClick:
                onClickNext();
                break;
            case R.id.veriCodeNotReceived:
                break;
            case R.id.tv_countdown:
                // The countdown handler disables this button while ticking, so a resend is only
                // possible after it reaches 0.
                requestPostVeriCodes(mobile, businessKind);
                break;
        }
    }

    /**
     * 下一步按钮
     */
    private void onClickNext() {
        String vericode = veriCodeField.getText().toString().trim();
        // Returns silently, with no request, when the account is empty or the trimmed code has
        // fewer than six characters.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(vericode) ||
                vericode.length() < VALID_VERI_CODE_LENGTH) {
            return;
        }
        requestGetVeriCodes(vericode);
    }

    /**
     * 获取验证码请求
     */
    private void requestPostVeriCodes(final String mobile, final MemberVeriCodeBusinessKind businessKind) {
        showLoadingDialog(getActivity());
        // The same field holds either an email or a phone number, and the request type follows
        // whichever the account looks like.
        VeriCodes veriCodes = StringUtils.checkEmailUserName(mobile) ? VeriCodes.newEmailInstance(mobile, businessKind)
                : VeriCodes.newMobileInstance(mobile, businessKind);
        SDKApiClient.getInstance().requestPostVeriCodes(mobile, veriCodes, new ApiCallback<VeriCodesResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, VeriCodesResponse response) {
                dismisLoading();
                ToastUtil.showToast(R.string.P0_4_1_W7);
                // This timestamp is what onCreate reads to resume, rather than resend, when the
                // screen is opened again within the window.
                SDKSharedPreferencesUtil.saveVeriCodeTimestamp(getActivity(), mobile, businessKind, System.currentTimeMillis());
                // If the fragment has been detached by the time the response arrives, the
                // countdown is not started.
                if (getActivity() == null) {
                    return;
                }
                startCountBack();
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                // Each outcome dismisses the loading dialog shown before the request.
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, message);
            }

            @Override
            public void onFailure(int statusCode,
                                  Map<String, String> headers,
                                  Throwable error, String message) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode, error);
            }
        });

    }

    /**
     * 请求 Mock 验证码接口，自动获取验证码
     */
    private void requestMockVeriCode() {
        // Reads data.veriCode from the response, fills the field with it and puts the cursor at
        // the end. A malformed response is only logged.
        SDKApiClient.getInstance().getMockVeriCode(mobile, businessKind, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    String veriCode = data.getString("veriCode");
                    ToastUtil.showToast(getString(R.string.recived_vericode) + veriCode);
                    veriCodeField.setText(veriCode);
                    veriCodeField.setSelection(veriCode.length());
                } catch (JSONException e) {
                    DebugLog.w(Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * 校验验证码
     */
    private void requestGetVeriCodes(final String vericode) {
        showLoadingDialog(getActivity());
        // Validation tells the server which account kind is used, with the same email check as
        // when sending.
        boolean isEmail = StringUtils.checkEmailUserName(mobile);
        SDKApiClient.getInstance().requestGetVeriCodes(mobile, isEmail, businessKind, vericode, new ApiCallback<ValidateVeriCodesResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, ValidateVeriCodesResponse response) {
                dismisLoading();
                // Only after a successful check, and only while still attached, does the flow pass
                // the account and code to the password screen.
                if (getActivity() == null) {
                    return;
                }
                goNextStep(mobile, vericode);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable error, String message) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode, error);
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, message);
            }
        });
    }

    /**
     * 获取要显示的介绍内容，11位手机号会做脱敏处理
     */
    private String getFormattedInstruction() {
        // An empty account gives an empty instruction.
        if (TextUtils.isEmpty(mobile))
            return "";
        String message;
        String account = mobile;
        // Only 11-character accounts are masked; an email or other length is shown unchanged.
        if (mobile.length() == 11) {
            account = StringUtils.getSafeMobileNumber(mobile);
        }
        LoginLibrary instance = LoginLibrary.getInstance();
        boolean isMobile = instance.isMemberCredentialKindMobile();
        // The message holds one %s, so the account is formatted in for either credential kind.
        if (isMobile) {
            message = getString(R.string.P0_4_1_W2, account);
        } else {
            message = getString(R.string.P0_4_1_W2, account);
        }
        return message;
    }

    /**
     * 进入下一步
     */
    private void goNextStep(String mobile, String vericode) {
        // The business kind travels on with the account and the validated code.
        pushFragmentToStack(InputPasswordFragment.newInstance(mobile, businessKind, vericode), "InputPasswordFragment", null);
    }

    /**
     * Runs on the thread that created the fragment's handler field. Each message's arg1 is the
     * seconds left to display.
     */
    @SuppressLint("HandlerLeak")
    private class TimeHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            int count = msg.arg1;
            if (count > 0) {
                // Swaps the time-unit key in the template for the unit word, then {0} for the
                // seconds; with 45 left the button shows the template with 45 in it.
                String replaceValue = getString(R.string.P0_4_1_W4).replace(getString(R.string.TimeUnitKey), getString(R.string.All_W14));
                btn_vfcode.setText(replaceValue.replace("{0}", String.valueOf(count)));
                btn_vfcode.setEnabled(false);
                // Chains the next tick, which keeps the countdown going until a 0 message arrives.
                startCountBack();
            } else {
                btn_vfcode.setText(R.string.P0_4_1_W6);
                btn_vfcode.setEnabled(true);
                // On 0, clears any pending ticks and re-enables the button with a listener that
                // sends a new code directly.
                removeCallbacksAndMessages(null);
                btn_vfcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPostVeriCodes(mobile, businessKind);
                    }
                });
            }
        }
    }

}
