package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.Locale;

public class AboutActivity extends BaseUiActivity {

    @BindView(R.id.name_and_icon)
    TextView tvNameIcon;

    @BindView(R.id.paragraph_1)
    TextView tvAppDesc;

    @BindView(R.id.paragraph_4)
    TextView tvCustomerService;

    @BindView(R.id.copyright)
    TextView copyright;

    public static void launchFrom(Context from) {
        Intent intent = new Intent(from, AboutActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_4_W1);
        setContentView(R.layout.activity_about);

        // This must come after setContentView, because the bindings look the views up in the
        // inflated layout.
        ButterKnife.bind(this);
        //设置应用描述
        tvAppDesc.setText(R.string.P2_8_4_W4);

        //设置版权信息
        String copyright = getString(R.string.P2_8_4_W6) + System.getProperty("line.separator") + getString(R.string.P2_8_4_W7);
        this.copyright.setText(copyright);
        // The version label is fixed text appended to the app name and is not read from the
        // package info.
        tvNameIcon.setText(getString(R.string.app_name) + " V1.5.1");
        displayCustomerServiceInfo();
        setMultiClickListener();
    }

    /*
    * 设置客服电话信息
    * */
    private void displayCustomerServiceInfo() {
        //获取
        String customerServicePhone = AppSettings.getInstance().getAppSettings().tel;

        // The literal {0} in the resource string is replaced with link markup built from the phone
        // number, and the result is parsed as HTML. A string without {0} would show no number.
        tvCustomerService.setText(Html.fromHtml(getString(R.string.P2_8_4_W5).replace("{0}", StringFormatHelper.getLinkFormat(customerServicePhone))));

        // Runs after setText, so it works on the link already in the text view and colours it with
        // purple_4.
        SpanableUtil.addHrefClickCustomTel(this, tvCustomerService, getResources().getColor(R.color.purple_4));
    }

    private void setMultiClickListener() {
        // The helper is not kept in a field; the click listener it installs on the view holds the
        // only reference, which keeps it alive.
        new ChannelEasterEgg(this.copyright, new Runnable() {
            @Override
            public void run() {
                String channel = MainApplication.getAppChannel();
                String msg = getString(R.string.channel, channel);
                // With these fixed arguments the suffix is "(13PR)", appended right after the
                // channel text.
                String xme = String.format(Locale.getDefault(), "(%d%s%s)", 13, "P", "R");
                msg += xme;
                DialogUtil.showDialogOk(getContext(), msg, getString(R.string.P0_2_W11), true, null);
            }
        });
    }

    /**
     * Counts taps on a view and runs the runnable when the seventh tap in a row arrives, each
     * within 800 ms of the one before.
     */
    static final class ChannelEasterEgg {
        /**
         * Milliseconds, compared against differences of System.currentTimeMillis().
         */
        private static final long MAX_TAP_INTERVAL = 800;
        private static final int DO_STUFF_TAP = 7;
        private int tapCount;
        private long lastTapTime;
        private Runnable mRunnable;

        public ChannelEasterEgg(View view, Runnable runnable) {
            init(view, runnable);
        }

        private void init(View view, Runnable runnable) {
            // With a null view nothing is registered and the runnable is dropped.
            if (view == null) {
                return;
            }

            // A null runnable removes any click listener already on the view.
            if (runnable == null) {
                view.setOnClickListener(null);
                return;
            }

            this.mRunnable = runnable;
            tapCount = 0;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    // lastTapTime is 0 only before the first tap or after a reset, so the first
                    // tap of a sequence is never judged late.
                    if (lastTapTime > 0) {
                        // A late tap restarts the count and then counts as tap 1. For example, six
                        // taps 500 ms apart followed by one 900 ms later leave tapCount at 1.
                        if (now - lastTapTime > MAX_TAP_INTERVAL) {
                            reset();
                        }
                    }
                    lastTapTime = now;
                    tapCount++;
                    DebugLog.v("After: lastTapTime = " + lastTapTime + ", tapCount = " + tapCount + "\n");
                    //reach DO_STUFF_TAP
                    if (tapCount == DO_STUFF_TAP) {
                        mRunnable.run();
                        // After firing, another seven taps are needed before the runnable runs
                        // again.
                        reset();
                    }
                }
            });
        }

        private void reset() {
            lastTapTime = 0;
            tapCount = 0;
        }
    }
}
