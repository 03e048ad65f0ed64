/*
 * Shows the user authentication screen: it reads which flow to run from the launch intent or saved
 * state, styles the navigation bar and step view, then requests fresh app settings before showing
 * anything else. Only after the settings request succeeds does a non-AUTH type switch to the
 * recharge step and insert a RechargeFragment. On an unhandled failure a network error dialog
 * offers to close the screen or to repeat the whole request.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.weight.AuthenticationStepView;

import icepick.State;

import rx.functions.Action1;

/**
 * 用户认证界面
 * - 进入此界面时，先请求最新配置设置
 */
public class AuthenticationActivity extends BaseUiActivity{

    /**
     * Intent extra key shared by launchForm, which writes the type, and onCreate, which reads it.
     */
    private static final String AUTHTYPE = "AUTHTYPE";

    public enum AuthType {
        AUTH,
        RECHARGE
    }

    @BindView(R.id.stepview)
    AuthenticationStepView stepView;
    /**
     * Kept across recreation by the generated Icepick saver, using the key "authType".
     */
    @State(SerializableBundler.class) AuthType authType;

    public static void launchForm(Context context, AuthType type) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra(AUTHTYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        ButterKnife.bind(this, this);
        // A value already present, for instance from restored state, wins over the intent extra;
        // the extra is read only when nothing was restored.
        if (authType == null) {
            authType = (AuthType) getIntent().getSerializableExtra(AUTHTYPE);
        }
        navigationBar.setBackgroundColor(this.getResources().getColor(R.color.purple_2));
        stepView.setImageViewBackgroudColor(this.getResources().getColor(R.color.purple_1));
        stepView.setSelectedDrawable(R.drawable.auth_drawable);
        // Runs on every onCreate, including after recreation, so the step and fragment are set up
        // again from fresh settings.
        requetAppSettings();
    }

    private void requetAppSettings() {
        showLoadingDialog(this);
        com.renladex.bike.settings.AppSettings.getInstance().requetAppSettings().subscribe(new Action1<AppSettings>() {
            @Override
            public void call(AppSettings appSettings) {
                dismisLoading();
                // Any type other than AUTH, including null, takes this branch; for AUTH the
                // container is left empty here.
                if (authType != AuthType.AUTH) {
                    navigationBar.setTitleText(R.string.P0_2_W1);
                    setStepViewSelected(2);
                    // Skips adding when a fragment is already in the container, such as one
                    // restored by the fragment manager or added by an earlier successful request,
                    // so retries never stack a second RechargeFragment.
                    if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_container,
                                new RechargeFragment()).commit();
                    }
                }
            }
        }, new ErrorCodeAction(this) {
            @Override
            public void call(Throwable throwable, boolean hasHandled) {
                super.call(throwable, hasHandled);
                if (!hasHandled) {
                    // Unhandled errors show a dialog whose first listener closes the screen and
                    // whose second calls requetAppSettings again, which shows the loading dialog
                    // anew.
                    NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable, getContext(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requetAppSettings();
                                }
                            });
                }

            }

            @Override
            public void call(Throwable throwable) {
                super.call(throwable);
            }
        });
    }

    /**
     * Passes the position straight to the step view; the recharge path selects step 2.
     */
    public void setStepViewSelected(int position) {
        stepView.selected(position);
    }
}
