/*
 * Screen for editing the user's nickname. The confirm button is enabled only while the field holds
 * text, and input is capped at 30 characters. A click sends the trimmed nickname as a profile
 * update while a loading dialog shows. On success it refreshes user info, stores the nickname
 * locally, shows the server's message and closes the screen. On either kind of failure it shows a
 * toast and dismisses the dialog.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.ui.widget.ClearEditText;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

import rx.functions.Action1;

public class ChangeNicknameActivity extends BaseUiActivity {

    @BindView(R.id.cet_changenickname)
    ClearEditText cetChangenickname;

    @BindView(R.id.btn_bottom)
    TextView tvConfirm;

    public static void launchFrom(Context from) {

        Intent intent = new Intent(from, ChangeNicknameActivity.class);

        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNavigationBar().setTitleText(R.string.P2_8_1_1_W1);

        setContentView(R.layout.activity_change_nickname);

        // This must follow setContentView so the bound views exist.
        ButterKnife.bind(this);

        tvConfirm.setText(R.string.P2_8_1_1_W2);
        //设置EditText的hint
        cetChangenickname.setHint(R.string.P2_8_1_1_W3);
        // RxTextView emits the current text on subscribe, so the button starts disabled when the
        // field is empty.
        RxTextView.textChanges(cetChangenickname).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // This checks the raw length, so a field holding only spaces enables the button
                // while the click handler then sends an empty trimmed nickname.
                tvConfirm.setEnabled(cetChangenickname.getText().length() > 0);
            }
        });
        //设置最大长度为30
       cetChangenickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View view) {
        // Only nickname is filled in on the new Profile.
        final Profile profile = new Profile();

        // profile is final, so onSuccess stores locally the same trimmed value that was sent.
        profile.nickname = cetChangenickname.getEditableText().toString().trim();

        // Each of the three callback paths below dismisses this dialog.
        showLoadingDialog(getContext());

        SDKApiClient.getInstance().requestPutProfile(profile, new ApiCallback<PutProfileResponse>() {
            @Override
            public void onFailure(int responseCode, Map<String, String> responseHeaders, Throwable error, String content) {
                // Transport-level failure: the HTTP response code and the throwable pick the
                // toast.
                ResponseErrorHandler.showNetworkFailureToast(responseCode, error);
                dismisLoading();
            }

            @Override
            public void onApiStatusCode(int apiStatus, Map<String, String> responseHeaders, String responseMessage) {
                // The server answered but reported a non-success API status, whose message is
                // shown.
                ResponseErrorHandler.showApiStatusToast(apiStatus, responseMessage);
                dismisLoading();
            }

            @Override
            public void onSuccess(Map<String, String> responseHeaders, PutProfileResponse responseBody) {
                //更新用户信息
                UserInfoRequester.refreshUserInfo();

                //更新本地用户信息
                LoginLibrary.getInstance().setNicknameLocal(profile.nickname);

                //Toast提示
                ToastUtil.showToast(responseBody.message);

                //退出
                finish();

                // finish() does not destroy the activity at once, so the dismiss still runs on
                // this instance.
                dismisLoading();
            }
        });
    }
}
